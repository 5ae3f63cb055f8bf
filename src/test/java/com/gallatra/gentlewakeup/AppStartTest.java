package com.gallatra.gentlewakeup;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import app.settings.AppSettings;
import app.settings2.SettingsUtils;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.AlarmSettings;
import com.gallatra.gentlewakeup.alarm.AlarmManagement;
import state.AlarmState;

/**
 * The start command (README): -DstartFrom=<value> -Dseconds=<n> -Dpng=<file>. It also checks that the main
 * screen shows the clock and the next alarm saved in the settings.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void startShowsClockAndSavedNextAlarm() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = SettingsUtils.getAppPreferences(context);
        AlarmManagement alarms = new AlarmManagement();
        alarms.setDefaultAlarm(context);
        ((AlarmSettings) alarms.alarmSettings.get(0)).alarmActive = true;
        SharedPreferences.Editor editor = prefs.edit();
        alarms.saveAlarms(editor);
        editor.commit();
        AppSettings appSettings = new AppSettings(context);
        appSettings.load(prefs);
        SettingsUtils.updateAlarms(context, true, false, alarms, appSettings, new AlarmState(), false, false);

        AppHost host = AppHost.start(System.getProperty("startFrom"));
        host.run(Integer.getInteger("seconds", 3));
        String texts = host.texts();
        System.out.println(texts);
        host.savePng(new File(System.getProperty("png", "target/screen.png")));

        assertTrue(texts, texts.matches("(?s)\\d{1,2}:\\d{2}.*"));
        if (System.getProperty("startFrom") == null) assertTrue(texts, texts.contains("6:30") || texts.contains("06:30"));
    }
}
