/*
 * Holds the wake-up screen's options and its countdown list in one Serializable object that the
 * pages share. readFromIntent and readFromBundle fill it from launch extras or saved instance
 * state. writeToIntent and writeToBundle store each field under the same keys, so a write followed
 * by a read restores the values. Some keys differ from their field names, such as
 * "selectCountdown" and the "PresentDuration" suffix, so a new field needs matching keys in all
 * four methods.
 */
package app.wakeup.pages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;

import app.countdown.CountdownList;

public class WakeupPageState implements Serializable{
    public boolean showCountdowns;
    public boolean autoSlide;
    public boolean weatherAnimation;
    public boolean showGoodMorning;
    public String goodMorningText;
    public CountdownList countdownHandler;
    /**
     * The mode that the countdown pages compare against SettingsUtils constants such as
     * defaultOption, MODE_ALARM, MODE_SNOOZE and MODE_TIMER.
     */
    public int selectedCountdown;
    /**
     * Matched against each countdown's countdownStyle to find the page to start on.
     */
    public String currentCountdown;
    public int goodMorningDuration;
    public int workoutDuration;
    public boolean showWorkout;
    public int weatherDuration;
    public int countdownsDuration;
    public boolean weatherCompactView;
    /**
     * When true, every countdown goes on a single page.
     */
    public boolean countdownCompactView;
    public int requestCode;
    public boolean showClothesSymbols;
    public int clothIndex;
    public int forecastResolution;
    public float brightness;
    public boolean autoStartWorkout;

    public WakeupPageState() {
    }

    /**
     * Primitive fields keep their current value when the intent lacks the extra. goodMorningText,
     * currentCountdown and countdownHandler become null instead, because their getters take no
     * default.
     */
    public void readFromIntent(Intent intent, Context context) {
        brightness = intent.getFloatExtra("brightness", brightness);
        showClothesSymbols = intent.getBooleanExtra("showClothesSymbols", showClothesSymbols);
        clothIndex = intent.getIntExtra("clothIndex", clothIndex);
        weatherAnimation = intent.getBooleanExtra("weatherAnimation", weatherAnimation);
        showGoodMorning = intent.getBooleanExtra("showGoodMorning", showGoodMorning);
        goodMorningText = intent.getStringExtra("goodMorningText");
        goodMorningDuration = intent.getIntExtra("goodMorningPresentDuration", goodMorningDuration);
        showCountdowns = intent.getBooleanExtra("showCountdowns", showCountdowns);
        selectedCountdown = intent.getIntExtra("selectCountdown", selectedCountdown);
        currentCountdown = intent.getStringExtra("currentCountdown");
        // The extra must hold a CountdownList, or the cast throws ClassCastException.
        countdownHandler = (CountdownList) intent.getSerializableExtra("countdownListHandler");
        autoSlide =  intent.getBooleanExtra("autoSlide", autoSlide);
        weatherDuration = intent.getIntExtra("weatherPresentDuration", weatherDuration);
        countdownsDuration = intent.getIntExtra("countdownsPresentDuration", countdownsDuration);
        weatherCompactView = intent.getBooleanExtra("weatherCompactView", weatherCompactView);
        countdownCompactView = intent.getBooleanExtra("countdownCompactView", countdownCompactView);
        forecastResolution = intent.getIntExtra("forecastResolution", forecastResolution);
        requestCode = intent.getIntExtra("requestCode", requestCode);
        showWorkout = intent.getBooleanExtra("showWorkout", showWorkout);
        workoutDuration = intent.getIntExtra("workoutPresentDuration", workoutDuration);
        autoStartWorkout = intent.getBooleanExtra("autoStartWorkout", autoStartWorkout);
    }

    /**
     * Like readFromIntent, missing primitive keys keep the current value, except
     * forecastResolution, which is read without a default and becomes 0. currentCountdown keeps
     * its value here, while goodMorningText and countdownHandler become null.
     */
    public void readFromBundle(Bundle savedInstanceState) {
        brightness = savedInstanceState.getFloat("brightness", brightness);
        showClothesSymbols = savedInstanceState.getBoolean("showClothesSymbols", showClothesSymbols);
        clothIndex = savedInstanceState.getInt("clothIndex", clothIndex);
        weatherAnimation = savedInstanceState.getBoolean("weatherAnimation", weatherAnimation);
        showGoodMorning = savedInstanceState.getBoolean("showGoodMorning", showGoodMorning);
        goodMorningText = savedInstanceState.getString("goodMorningText");
        goodMorningDuration = savedInstanceState.getInt("goodMorningPresentDuration", goodMorningDuration);
        showCountdowns = savedInstanceState.getBoolean("showCountdowns", showCountdowns);
        selectedCountdown = savedInstanceState.getInt("selectCountdown", selectedCountdown);
        currentCountdown = savedInstanceState.getString("currentCountdown", currentCountdown);
        countdownHandler = (CountdownList) savedInstanceState.getSerializable("countdownListHandler");
        autoSlide =  savedInstanceState.getBoolean("autoSlide", autoSlide);
        weatherDuration = savedInstanceState.getInt("weatherPresentDuration", weatherDuration);
        countdownsDuration = savedInstanceState.getInt("countdownsPresentDuration", countdownsDuration);
        weatherCompactView = savedInstanceState.getBoolean("weatherCompactView", weatherCompactView);
        countdownCompactView = savedInstanceState.getBoolean("countdownCompactView", countdownCompactView);
        requestCode = savedInstanceState.getInt("requestCode", requestCode);
        forecastResolution = savedInstanceState.getInt("forecastResolution");
        showWorkout = savedInstanceState.getBoolean("showWorkout", showWorkout);
        workoutDuration = savedInstanceState.getInt("workoutPresentDuration", workoutDuration);
        autoStartWorkout = savedInstanceState.getBoolean("autoStartWorkout", autoStartWorkout);
    }

    /**
     * Writes every field, including null ones. countdownHandler goes in as a Serializable extra,
     * so the key "countdownListHandler" must stay the same as in both read methods.
     */
    public void writeToIntent(Intent intent) {
        intent.putExtra("brightness", brightness);
        intent.putExtra("showClothesSymbols", showClothesSymbols);
        intent.putExtra("clothIndex", clothIndex);
        intent.putExtra("weatherAnimation", weatherAnimation);
        intent.putExtra("showGoodMorning", showGoodMorning);
        intent.putExtra("goodMorningText", goodMorningText);
        intent.putExtra("goodMorningPresentDuration", goodMorningDuration);
        intent.putExtra("showCountdowns", showCountdowns);
        intent.putExtra("selectCountdown", selectedCountdown);
        intent.putExtra("countdownListHandler", countdownHandler);
        intent.putExtra("currentCountdown", currentCountdown);
        intent.putExtra("autoSlide", autoSlide);
        intent.putExtra("weatherPresentDuration", weatherDuration);
        intent.putExtra("countdownsPresentDuration", countdownsDuration);
        intent.putExtra("weatherCompactView", weatherCompactView);
        intent.putExtra("forecastResolution", forecastResolution);
        intent.putExtra("countdownCompactView", countdownCompactView);
        intent.putExtra("requestCode", requestCode);
        intent.putExtra("showWorkout", showWorkout);
        intent.putExtra("workoutPresentDuration", workoutDuration);
        intent.putExtra("autoStartWorkout", autoStartWorkout);
    }

    /**
     * Mirrors writeToIntent for saved instance state with the same keys, so readFromBundle can
     * restore what is written here.
     */
    public void writeToBundle(Bundle savedInstanceState) {
        savedInstanceState.putFloat("brightness", brightness);
        savedInstanceState.putBoolean("showClothesSymbols", showClothesSymbols);
        savedInstanceState.putInt("clothIndex", clothIndex);
        savedInstanceState.putBoolean("weatherAnimation", weatherAnimation);
        savedInstanceState.putBoolean("showGoodMorning", showGoodMorning);
        savedInstanceState.putString("goodMorningText", goodMorningText);
        savedInstanceState.putInt("goodMorningPresentDuration", goodMorningDuration);
        savedInstanceState.putBoolean("showCountdowns", showCountdowns);
        savedInstanceState.putInt("selectCountdown", selectedCountdown);
        savedInstanceState.putString("currentCountdown", currentCountdown);
        savedInstanceState.putSerializable("countdownListHandler", countdownHandler);
        savedInstanceState.putBoolean("autoSlide", autoSlide);
        savedInstanceState.putInt("weatherPresentDuration", weatherDuration);
        savedInstanceState.putInt("countdownsPresentDuration", countdownsDuration);
        savedInstanceState.putBoolean("weatherCompactView", weatherCompactView);
        savedInstanceState.putBoolean("countdownCompactView", countdownCompactView);
        savedInstanceState.putInt("requestCode", requestCode);
        savedInstanceState.putInt("forecastResolution", forecastResolution);
        savedInstanceState.putBoolean("showWorkout", showWorkout);
        savedInstanceState.putInt("workoutPresentDuration", workoutDuration);
        savedInstanceState.putBoolean("autoStartWorkout", autoStartWorkout);
    }

}
