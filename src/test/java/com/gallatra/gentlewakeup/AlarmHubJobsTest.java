/*
 * Drives the per-alarm settings hub through Robolectric the way a user would, using
 * AlarmEditJobsTest's helpers: clickPref and open enter a screen, onBackPressed and returnTo hand
 * its result back to the parent, and savedAlarm reads what was stored. One test covers the name
 * row, the missing vibration row when there is no vibrator, and the reduced hub reached from the
 * power nap's wake-up alarm. The other sets a launchable app and a zero wake-up limit, runs the
 * alarm through AppHost, and checks that the app is launched after the alarm ends.
 */
package com.gallatra.gentlewakeup;

import static com.gallatra.gentlewakeup.AlarmEditJobsTest.alarmSettings;
import static com.gallatra.gentlewakeup.AlarmEditJobsTest.clickPref;
import static com.gallatra.gentlewakeup.AlarmEditJobsTest.hub;
import static com.gallatra.gentlewakeup.AlarmEditJobsTest.open;
import static com.gallatra.gentlewakeup.AlarmEditJobsTest.paid;
import static com.gallatra.gentlewakeup.AlarmEditJobsTest.pick;
import static com.gallatra.gentlewakeup.AlarmEditJobsTest.pickValue;
import static com.gallatra.gentlewakeup.AlarmEditJobsTest.returnTo;
import static com.gallatra.gentlewakeup.AlarmEditJobsTest.savedAlarm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.ListPreference;
import android.preference.PreferenceGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import com.gallatra.gentlewakeup.SettingsStuff.AppSettingsActivity;
import com.gallatra.gentlewakeup.SettingsStuff.PowerNapEasyActivity;
import com.gallatra.gentlewakeup.SettingsStuff.PowerNapSettingsActivity;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.AlarmChooseActivity;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.AlarmNoTimeEasyActivity;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.AlarmEasyActivity;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.AlarmSettingsActivity;
import app.settings2.SettingsUtils;

/**
 * Issue 15: the rows of the per-alarm settings hub (main screen -> settings -> alarm -> settings) and what they do
 * when the alarm runs.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmHubJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same preferences the settings screens write to, so the paid flag set here is seen by
     * those screens and the warning flag they clear can be read back.
     */
    private final SharedPreferences prefs = SettingsUtils.getAppPreferences(app);

    @Test
    public void nameIsShownInTheAlarmListAndVibrationNeedsAVibrator() {
        // Set before any screen is opened, so the alarm settings screen is built without its
        // vibration row; the assertNull below depends on this.
        shadowOf(app.getSystemService(Vibrator.class)).setHasVibrator(false);
        AppSettingsActivity hub = hub();
        clickPref(hub, "AlarmPreference");
        AlarmEasyActivity easy = open(hub, AlarmEasyActivity.class);
        clickPref(easy, "settings");
        AlarmSettingsActivity settings = open(easy, AlarmSettingsActivity.class);
        assertNull(settings.fragment.findPreference("vibrationSettings"));
        clickPref(settings, "alarmName");
        PlaylistJobsTest.enter("Work");
        assertEquals("Work", savedAlarm(0).name);
        // Each back press is followed by returnTo so the parent receives its child's result; the
        // hub's alarm list is read only after the whole chain has unwound.
        settings.onBackPressed();
        returnTo(easy, settings);
        easy.onBackPressed();
        returnTo(hub, easy);
        // Only the end of the row title is compared: the name follows four spaces, and the start
        // of the title is not checked.
        String row = ((PreferenceGroup) hub.fragment.findPreference("alarms")).getPreference(0).getTitle().toString();
        assertTrue(row, row.endsWith("    Work"));

        // the power nap's wake-up alarm opens the hub in simple mode: no name, sundial or time shift
        clickPref(hub, "powerNapSettings");
        PowerNapEasyActivity napEasy = open(hub, PowerNapEasyActivity.class);
        clickPref(napEasy, "settings");
        PowerNapSettingsActivity nap = open(napEasy, PowerNapSettingsActivity.class);
        clickPref(nap, "powerNapWakeupSettings");
        AlarmNoTimeEasyActivity wake = open(nap, AlarmNoTimeEasyActivity.class);
        clickPref(wake, "settings");
        settings = open(wake, AlarmSettingsActivity.class);
        // In simple mode these rows are left out, not merely disabled, so findPreference returns
        // null for each key.
        for (String key : new String[]{"alarmName", "sundialSettings", "timeShiftSettings"}) assertNull(key, settings.fragment.findPreference(key));
        // the wake-up alarm's own preset goes back through the power nap's settings
        clickPref(wake, "change");
        // The preset chooser is opened from the wake-up screen, and its choice reaches storage
        // only after every screen back to the hub has returned.
        AlarmChooseActivity choose = open(wake, AlarmChooseActivity.class);
        clickPref(choose, "wakeup_owl");
        returnTo(wake, choose);
        wake.onBackPressed();
        returnTo(nap, wake);
        nap.onBackPressed();
        returnTo(napEasy, nap);
        napEasy.onBackPressed();
        returnTo(hub, napEasy);
        // The owl preset lands in the power nap's own wake-up alarm settings, not in the alarm
        // list.
        assertEquals("owl", WeatherJobsTest.saved().powerNapWakeupAlarmSettings.soundChannels[0].name);
    }

    @Test
    public void maxWakeUpWarnsAndEndsTheAlarmThenTheChosenAppStarts() {
        // The paid state is written before the settings screen is opened below, so that screen is
        // built with it.
        paid(prefs.edit());
        // An installed package with a label and a MAIN/LAUNCHER activity, so it is listed as
        // "News" in the start-app picker and its component can be matched when it is launched.
        PackageInfo news = new PackageInfo();
        news.packageName = "org.example.news";
        news.applicationInfo = new ApplicationInfo();
        news.applicationInfo.packageName = news.packageName;
        news.applicationInfo.nonLocalizedLabel = "News";
        ComponentName main = new ComponentName(news.packageName, "org.example.news.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).installPackage(news);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        AlarmSettingsActivity settings = alarmSettings();

        clickPref(settings, "startAppEnabled");
        clickPref(settings, "startApp");
        // The index of "News" is read from the picker dialog's items, so the test does not rely on
        // where other apps appear in the list.
        pick(Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()).indexOf("News"));
        assertTrue(savedAlarm(0).startAppEnabled);
        assertEquals(news.packageName, savedAlarm(0).startApp);
        assertEquals("News", settings.fragment.findPreference("startApp").getSummary());

        // Choosing 0 minutes brings up a warning. The negative button cancels it, and after the
        // looper idles, both the stored limit and the list row show 120 minutes.
        pickValue(settings, "maxWakeUpMinutes", "0");
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.alarm_off_before_max), shadowOf(warning).getMessage().toString());
        warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(120, savedAlarm(0).maxWakeUpMinutes);
        ListPreference maxWakeUp = (ListPreference) settings.fragment.findPreference("maxWakeUpMinutes");
        assertEquals("120", maxWakeUp.getValue());
        assertEquals("The alarm stops after 120 minutes.", maxWakeUp.getSummary());
        pickValue(settings, "maxWakeUpMinutes", "0");
        // Confirming the same choice stores 0 and writes WarnMaxWakeUpMinutes as false; the read
        // uses true as its default, so the assertion shows that the key was written.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, savedAlarm(0).maxWakeUpMinutes);
        assertFalse(prefs.getBoolean("WarnMaxWakeUpMinutes", true));

        // the alarm is a minute ahead: its light has begun; a minute on, the limit of 0 minutes ends it
        MainScreenJobsTest.wakeTimeAgo(-1);
        // AppHost is started with the "AlarmManStart" action. Because wakeTimeAgo(-1) set the wake
        // time one minute ahead, the screen is expected to be in WAKEUP mode already.
        AppHost host = AppHost.start("AlarmManStart");
        host.run(2);
        assertEquals(FullscreenActivity.ScreenMode.WAKEUP, FullscreenActivity.screenMode);
        // One more minute passes the wake time, and with a limit of 0 minutes the alarm is over,
        // so the screen returns to the night clock.
        MainScreenJobsTest.later(host, 1);
        assertEquals(FullscreenActivity.ScreenMode.NIGHT_CLOCK, FullscreenActivity.screenMode);
        Intent started = shadowOf(app).getNextStartedActivity();
        while (started != null && !main.equals(started.getComponent())) started = shadowOf(app).getNextStartedActivity();
        assertTrue("the chosen app starts after the alarm", started != null);
    }
}
