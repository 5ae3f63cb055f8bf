/*
 * Measures the user's breathing rate from taps and turns it into quick-start values for either the
 * sleep-timer or the power-nap breath settings, chosen by the isPowerNap extra. The AppSettings
 * object arrives as a serializable intent extra and is changed in place by each tap. When the
 * start button finishes the screen, the settings are put back into the same intent as the result.
 */
package com.gallatra.gentlewakeup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.settings.AppSettings;

import java.util.ArrayList;

import breath.BreathSettings;

import app.settings2.BaseActivity;
import app.settings2.SettingsUtils;

public class QuickSleepSetup extends BaseActivity {
    TextView measuredBreaths;
    float startBrightness;
    TextView startExplain;
    /**
     * Holds the 10 most recent tap intervals in milliseconds, stored as Long in a raw list;
     * lastBreathTime of -1 means the current measurement has no tap yet.
     */
    ArrayList breathTimes = new ArrayList(0);
    long lastBreathTime = -1;
    View timeOfDayFrame;
    AppSettings appSettings;
    boolean isPowerNap;

    private void updateLabels()
    {
        // After the first tap there is a timestamp but no interval, so a waiting message replaces
        // the rate.
        if (lastBreathTime > 0 && breathTimes.size() == 0)
        {
            measuredBreaths.setText(R.string.waiting_second_breath);
        }
        else
        {
            measuredBreaths.setText(String.format("%d %s", getActiveSettings().quickStartBreaths, getString(R.string.breaths_per_minute)));
        }
        startExplain.setText(String.format(getString(R.string.start_explain), getActiveSettings().quickStartMinutes, getActiveSettings().durationMinutes));
    }

    public BreathSettings getActiveSettings() {
        if (isPowerNap) return appSettings.powerNapSound;
        else return appSettings.sleepTimerSound;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quicksleep_setup);
        appSettings = (AppSettings) getIntent().getSerializableExtra("appSettings");
        // The appSettings extra must be present, because it supplies the default start brightness.
        startBrightness = getIntent().getFloatExtra("brightness", appSettings.reminderSettings.infoAlpha);
        isPowerNap = getIntent().getBooleanExtra("isPowerNap", false);
        timeOfDayFrame=findViewById(R.id.timeOfDayMainFrame);
        measuredBreaths = (TextView) findViewById(R.id.measured_breaths);
        startExplain = (TextView) findViewById(R.id.start_explain);
        timeOfDayFrame.setAlpha(startBrightness);
        SettingsUtils.getAppPreferences(this);
        updateLabels();
    }

    public void onDetermineBreath(View view)
    {
        long currentTime = System.currentTimeMillis();
        // a pause of more than 20 seconds starts a new measurement
        if (lastBreathTime > 0 && (currentTime - lastBreathTime) > 20000)
        {
            lastBreathTime = -1;
            breathTimes.clear();

        }
        // The first tap only sets the timestamp; each later tap adds an interval and recomputes
        // the rate.
        if (lastBreathTime < 0)
        {
            lastBreathTime = System.currentTimeMillis();
        }
        else {
            if (breathTimes.size() >= 10) breathTimes.remove(0);
            breathTimes.add(currentTime - lastBreathTime);
            long breathLength = 0;
            for (Object entry : breathTimes)
            {
                breathLength +=(long) entry;
            }
            // The rate is intervals per total time: 4000, 5000 and 6000 ms sum to 15000, giving 3
            // * 60000 / 15000 = 12 breaths per minute. That is clamped to 1..40, and
            // quickStartMinutes becomes 12 / 2 = 6, but never below 1.
            getActiveSettings().quickStartBreaths = (int)(breathTimes.size() * 60 * 1000 / breathLength);
            getActiveSettings().quickStartBreaths = Math.min(Math.max(getActiveSettings().quickStartBreaths, 1), 40);
            getActiveSettings().quickStartMinutes = Math.max(getActiveSettings().quickStartBreaths/2, 1);
            lastBreathTime = currentTime;
        }
        updateLabels();
    }

    public void onStart(View view)
    {
        Intent intent = getIntent();
        // Returns the launching intent itself, now carrying the changed settings.
        intent.putExtra("appSettings",appSettings);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    public void onSurvey(View view)
    {
        SettingsUtils.openWebsite(QuickSleepSetup.this, "https://forms.example/quick-sleep-survey");
    }

}
