package com.gallatra.gentlewakeup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.gallatra.gentlewakeup.SettingsStuff.BaseSettingsActivity;
import com.gallatra.gentlewakeup.SettingsStuff.PremiumPreferenceActivity;
import com.gallatra.gentlewakeup.WakeupShow.WakeupShow;

import app.settings.AppSettings;
import app.settings2.SettingsUtils;

@RunWith(RobolectricTestRunner.class)
public class WeatherJobsTest {

    static Activity next(Intent intent) throws Exception {
        return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    static Intent tap(Activity screen, String key) {
        Preference pref = ((BaseSettingsActivity) screen).fragment.findPreference(key);
        pref.getOnPreferenceClickListener().onPreferenceClick(pref);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(screen).getNextStartedActivity();
    }

    static void change(Activity screen, String key, Object value) {
        Preference pref = ((BaseSettingsActivity) screen).fragment.findPreference(key);
        pref.getOnPreferenceChangeListener().onPreferenceChange(pref, value);
    }

    static void enter(String value) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText field = find(dialog.getWindow().getDecorView());
        field.setText(value);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static EditText find(android.view.View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                EditText e = find(((android.view.ViewGroup) view).getChildAt(i));
                if (e != null) return e;
            }
        return null;
    }

    static AppSettings saved() {
        Context context = RuntimeEnvironment.getApplication();
        AppSettings settings = new AppSettings(context);
        settings.load(SettingsUtils.getAppPreferences(context));
        return settings;
    }

    @Test
    public void weatherSettingsAreSaved() throws Exception {
        WakeupShowJobsTest.placeDevice();
        WakeupShow show = WakeupShowJobsTest.open(shadowOf(AppHost.start("startWeather").activity).getNextStartedActivity()).get();
        WakeupShowJobsTest.click(show, R.id.settingsImage);
        Activity hub = next(shadowOf(show).getNextStartedActivity());
        Activity easy = next(tap(hub, "weatherSettings"));
        Activity choose = next(tap(easy, "change"));
        tap(choose, "weather_only");
        assertTrue(choose.isFinishing());
        assertFalse(saved().weatherSettings.showClothesSymbols);
        assertEquals("weather_only", saved().weatherSettings.weatherIconFile);

        Activity settings = next(tap(easy, "settings"));
        change(settings, "temperatureUnit", "celsius");
        change(settings, "showClothesSymbols", true);
        assertEquals("celsius", saved().weatherSettings.temperatureUnit);
        assertTrue(saved().weatherSettings.showClothesSymbols);

        Intent symbolsIntent = tap(settings, "weatherSymbols");
        assertEquals(PremiumPreferenceActivity.class.getName(), tap(next(symbolsIntent), "feelsLikeMinDiff").getComponent().getClassName());
        AppSettings trial = saved();
        SettingsUtils.setTimestampInDays(trial.weatherFeature.id, 3, show, trial);
        tap(next(symbolsIntent), "feelsLikeMinDiff");
        enter("7");
        assertEquals(7, saved().weatherSettings.feelsLikeMinDiff, 0.01);
        tap(next(tap(settings, "clothesSymbols")), "jacketMaxTemp");
        enter("12");
        AppSettings after = saved();
        assertEquals(12, after.weatherSettings.clothingSettings[after.weatherSettings.clothIndex].jacketMaxTemp, 0.01);
    }
}
