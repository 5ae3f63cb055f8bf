/*
 * Bundles every setting the wakeup show needs into one object and copies it to and from an Intent,
 * for the launch, and a Bundle, for saved instance state. toIntent pairs with fromIntent, and
 * toSavedInstance pairs with fromSavedInstance; each pair uses the field name as the key. The read
 * methods overwrite fields in place. Primitive fields fall back to their current value when a key
 * is missing, so they should be called on an instance that already holds sensible defaults.
 */
package com.gallatra.gentlewakeup.WakeupShow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.gallatra.gentlewakeup.SettingsStuff.Countdown.CountdownListHandler;
import com.gallatra.gentlewakeup.Tools.InAppInfo;

import java.io.Serializable;

/**
 * This class holds all the data that is relevant for showing the WakeupShowActivity
 */

public class WakeupShowData implements Serializable {

    /**
     * All fields are public and are copied one by one by the four methods below. A new field needs
     * a matching key written and read in both pairs, or it is lost across the launch intent or a
     * recreation of the activity.
     */
    public float brightness;

    public boolean showClothesSymbols;
    public int clothIndex;
    public boolean weatherAnimation;

    public boolean showGoodMorning;
    public String goodMorningText;
    /**
     * Returned unchanged by the good-morning page's getPresentationTime, so whatever unit it holds
     * goes straight to the show.
     */
    public int goodMorningPresentDuration;

    public boolean showCountdowns;

    public int selectCountdown;
    public String currentCountdown;
    /**
     * Stored via putExtra and putSerializable and read back with a cast after
     * getSerializableExtra, so CountdownListHandler must be Serializable for this class to
     * compile.
     */
    public CountdownListHandler countdownListHandler;

    public boolean autoSlide;
    public int weatherPresentDuration;
    public int countdownsPresentDuration;

    public boolean weatherCompactView;
    public boolean countdownCompactView;

    public int forecastResolution;

    public int requestCode;

    public boolean showWorkout;
    public int workoutPresentDuration;
    public boolean autoStartWorkout;

    public InAppInfo inAppInfo;

    /**
     * Each value goes in under a key equal to its field name, and fromIntent reads the same keys.
     * Renaming a key here without renaming it there makes the reader fall back to its default.
     */
    public void toIntent(Intent intent) {

        intent.putExtra("brightness", brightness);

        intent.putExtra("showClothesSymbols",showClothesSymbols);
        intent.putExtra("clothIndex", clothIndex);
        intent.putExtra("weatherAnimation", weatherAnimation);

        intent.putExtra("showGoodMorning",showGoodMorning);
        intent.putExtra("goodMorningText", goodMorningText);
        intent.putExtra("goodMorningPresentDuration", goodMorningPresentDuration);

        intent.putExtra("showCountdowns",showCountdowns);

        intent.putExtra("selectCountdown", selectCountdown);
        intent.putExtra("countdownListHandler", countdownListHandler);
        intent.putExtra("currentCountdown", currentCountdown);

        intent.putExtra("autoSlide",autoSlide);
        intent.putExtra("weatherPresentDuration", weatherPresentDuration);
        intent.putExtra("countdownsPresentDuration", countdownsPresentDuration);

        intent.putExtra("weatherCompactView", weatherCompactView);

        intent.putExtra("forecastResolution", forecastResolution);

        intent.putExtra("countdownCompactView", countdownCompactView);

        intent.putExtra("requestCode", requestCode);

        intent.putExtra("showWorkout", showWorkout);
        intent.putExtra("workoutPresentDuration", workoutPresentDuration);
        intent.putExtra("autoStartWorkout", autoStartWorkout);

        intent.putExtra("inAppInfo",inAppInfo);


    }

    /**
     * Primitive reads pass the current field value as the default. For example, if the intent has
     * no "clothIndex" and the field already holds 3, it stays 3. String and Serializable reads
     * have no default, so those fields become null when their extra is absent.
     */
    public void fromIntent(Intent intent, Context context) {

        brightness = intent.getFloatExtra("brightness", brightness);

        showClothesSymbols = intent.getBooleanExtra("showClothesSymbols",showClothesSymbols);
        clothIndex = intent.getIntExtra("clothIndex", clothIndex);
        weatherAnimation = intent.getBooleanExtra("weatherAnimation", weatherAnimation);

        showGoodMorning = intent.getBooleanExtra("showGoodMorning", showGoodMorning);
        // Unlike the primitive fields above, a missing extra leaves this null rather than keeping
        // the previous text. The good-morning page sets this value directly as its title.
        goodMorningText = intent.getStringExtra("goodMorningText");
        goodMorningPresentDuration = intent.getIntExtra("goodMorningPresentDuration", goodMorningPresentDuration);

        showCountdowns = intent.getBooleanExtra("showCountdowns",showCountdowns);

        selectCountdown = intent.getIntExtra("selectCountdown", selectCountdown);
        currentCountdown = intent.getStringExtra("currentCountdown");
        // The cast succeeds on null, so a missing extra gives a null handler rather than an
        // exception.
        countdownListHandler = (CountdownListHandler)intent.getSerializableExtra("countdownListHandler");

        autoSlide = intent.getBooleanExtra("autoSlide",autoSlide);
        weatherPresentDuration = intent.getIntExtra("weatherPresentDuration", weatherPresentDuration);
        countdownsPresentDuration = intent.getIntExtra("countdownsPresentDuration", countdownsPresentDuration);

        weatherCompactView = intent.getBooleanExtra("weatherCompactView", weatherCompactView);
        countdownCompactView = intent.getBooleanExtra("countdownCompactView", countdownCompactView);

        forecastResolution = intent.getIntExtra("forecastResolution", forecastResolution);

        requestCode = intent.getIntExtra("requestCode",requestCode);

        showWorkout = intent.getBooleanExtra("showWorkout", showWorkout);
        workoutPresentDuration = intent.getIntExtra("workoutPresentDuration", workoutPresentDuration);
        autoStartWorkout = intent.getBooleanExtra("autoStartWorkout", autoStartWorkout);

        // As with countdownListHandler, an absent extra sets inAppInfo to null.
        inAppInfo = (InAppInfo)intent.getSerializableExtra("inAppInfo");

    }

    /**
     * Writes the same keys as toIntent, but into the activity's saved-state Bundle, so
     * fromSavedInstance can restore the show after recreation.
     */
    public void toSavedInstance(Bundle savedInstanceState) {

        savedInstanceState.putFloat("brightness", brightness);

        savedInstanceState.putBoolean("showClothesSymbols",showClothesSymbols);
        savedInstanceState.putInt("clothIndex", clothIndex);
        savedInstanceState.putBoolean("weatherAnimation", weatherAnimation);

        savedInstanceState.putBoolean("showGoodMorning",showGoodMorning);
        savedInstanceState.putString("goodMorningText", goodMorningText);
        savedInstanceState.putInt("goodMorningPresentDuration", goodMorningPresentDuration);

        savedInstanceState.putBoolean("showCountdowns",showCountdowns);

        savedInstanceState.putInt("selectCountdown", selectCountdown);
        savedInstanceState.putString("currentCountdown", currentCountdown);
        savedInstanceState.putSerializable("countdownListHandler", countdownListHandler);

        savedInstanceState.putBoolean("autoSlide", autoSlide);
        savedInstanceState.putInt("weatherPresentDuration", weatherPresentDuration);
        savedInstanceState.putInt("countdownsPresentDuration", countdownsPresentDuration);

        savedInstanceState.putBoolean("weatherCompactView", weatherCompactView);
        savedInstanceState.putBoolean("countdownCompactView", countdownCompactView);

        savedInstanceState.putInt("requestCode", requestCode);

        savedInstanceState.putInt("forecastResolution", forecastResolution);

        savedInstanceState.putBoolean("showWorkout", showWorkout);
        savedInstanceState.putInt("workoutPresentDuration", workoutPresentDuration);

        savedInstanceState.putBoolean("autoStartWorkout", autoStartWorkout);

        savedInstanceState.putSerializable("inAppInfo", inAppInfo);
    }

    /**
     * Mirrors fromIntent, and most primitive reads again keep the current value when a key is
     * missing. The Serializable fields and goodMorningText become null if their keys are absent.
     */
    public void fromSavedInstance(Bundle savedInstanceState) {

        brightness = savedInstanceState.getFloat("brightness", brightness);

        showClothesSymbols = savedInstanceState.getBoolean("showClothesSymbols", showClothesSymbols);
        clothIndex = savedInstanceState.getInt("clothIndex", clothIndex);
        weatherAnimation = savedInstanceState.getBoolean("weatherAnimation", weatherAnimation);

        showGoodMorning = savedInstanceState.getBoolean("showGoodMorning", showGoodMorning);
        // Without a fallback argument, a missing key sets the text to null.
        goodMorningText = savedInstanceState.getString("goodMorningText");
        goodMorningPresentDuration = savedInstanceState.getInt("goodMorningPresentDuration", goodMorningPresentDuration);

        showCountdowns = savedInstanceState.getBoolean("showCountdowns", showCountdowns);

        selectCountdown = savedInstanceState.getInt("selectCountdown", selectCountdown);
        // This read passes the current value as a fallback, so a missing key keeps the old
        // countdown string, whereas goodMorningText above would become null.
        currentCountdown = savedInstanceState.getString("currentCountdown", currentCountdown);
        countdownListHandler = (CountdownListHandler)savedInstanceState.getSerializable("countdownListHandler");

        autoSlide = savedInstanceState.getBoolean("autoSlide", autoSlide);
        weatherPresentDuration = savedInstanceState.getInt("weatherPresentDuration", weatherPresentDuration);
        countdownsPresentDuration = savedInstanceState.getInt("countdownsPresentDuration", countdownsPresentDuration);

        weatherCompactView = savedInstanceState.getBoolean("weatherCompactView", weatherCompactView);
        countdownCompactView = savedInstanceState.getBoolean("countdownCompactView", countdownCompactView);

        requestCode = savedInstanceState.getInt("requestCode", requestCode);

        // This read has no fallback argument, so Bundle.getInt returns 0 when the key is missing
        // instead of keeping the current value.
        forecastResolution = savedInstanceState.getInt("forecastResolution");

        showWorkout = savedInstanceState.getBoolean("showWorkout", showWorkout);
        workoutPresentDuration = savedInstanceState.getInt("workoutPresentDuration", workoutPresentDuration);

        autoStartWorkout = savedInstanceState.getBoolean("autoStartWorkout", autoStartWorkout);

        inAppInfo = (InAppInfo)savedInstanceState.getSerializable("inAppInfo");

    }

}
