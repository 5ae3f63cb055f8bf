/*
 * Robolectric tests of the settings hub opened from the main screen's Settings button, plus static
 * helpers that other test classes reuse. openHub builds the hub from the intent that the button
 * starts. tap clicks a preference by key and returns the next started intent. takeTrial follows a
 * locked row's request code 901 to the premium screen and confirms the three-day unlock there. The
 * tests check where each hub row leads, which rows are absent, and how an alarm row's switch
 * stores and schedules the alarm.
 */
package com.gallatra.gentlewakeup.SettingsStuff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceCategory;

import com.gallatra.gentlewakeup.AppHost;
import com.gallatra.gentlewakeup.FullscreenActivity;
import com.gallatra.gentlewakeup.R;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.AlarmChooseActivity;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.AlarmEasyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.settings2.AddAlarmPreference;
import app.settings2.AlarmPreference;
import app.settings2.SettingsUtils;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsActivityTest {

    /** The main screen's Settings button, then the hub it opens. */
    public static AppSettingsActivity openHub() {
        // AppHost.start(null) gives the main screen, and its Settings button must start the hub
        // rather than show it in place.
        FullscreenActivity main = AppHost.start(null).activity;
        main.findViewById(R.id.settingsButton).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AppSettingsActivity.class.getName(), intent.getComponent().getClassName());
        AppSettingsActivity hub = Robolectric.buildActivity(AppSettingsActivity.class, intent).setup().get();
        // Posted work from setup runs here, so the hub's preference rows exist before callers look
        // them up.
        shadowOf(Looper.getMainLooper()).idle();
        return hub;
    }

    /** Taps a row of a settings screen and returns the Intent it starts. */
    public static Intent tap(BaseSettingsActivity screen, String key) {
        // The fragment field is where each settings screen keeps its preferences, and the key is
        // used as the message when a row is missing.
        Preference pref = screen.fragment.findPreference(key);
        assertNotNull(key, pref);
        pref.performClick(screen.fragment.getPreferenceScreen());
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the intent it returns from the shadow's queue, and it
        // returns null when the tap started nothing.
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Takes the three-day trial on the premium screen that a locked row of the screen opened. */
    public static void takeTrial(BaseSettingsActivity screen) {
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        // 901 is the request code that a locked row uses to open the premium screen.
        assertEquals(901, request.requestCode);
        PremiumPreferenceActivity premium = Robolectric.buildActivity(PremiumPreferenceActivity.class, request.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        tap(premium, "unlockForThreeDays");
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The premium screen is finished by hand after the confirmation, because it was built
        // outside the activity that started it.
        premium.finish();
    }

    @Test
    public void hubOpensEveryFeatureScreenAndSendsItsLinks() {
        AppSettingsActivity hub = openHub();
        String[][] entries = {{"generalSettings", "GeneralSettingsActivity"}, {"backgroundSettings", "BackgroundChooseActivity"},
                {"powerNapSettings", "PowerNapEasyActivity"}, {"sleepTimerSettings", "SleepTimerEasyActivity"},
                {"lampSettings", "LampSettingsActivity"}, {"manualSunriseSettings", "AlarmNoTimeEasyActivity"},
                {"nightModeSettings", "NightModeEasyActivity"}, {"buyPremium", "PremiumPreferenceActivity"}};
        for (String[] entry : entries)
            assertTrue(entry[0], tap(hub, entry[0]).getComponent().getClassName().endsWith("." + entry[1]));
        for (String hidden : new String[]{"weatherSettings", "workoutSettings", "countdownSettings", "getGentleWakeup", "unlock"})
            assertNull(hidden, hub.fragment.findPreference(hidden));

        assertTrue(tap(hub, "moreApps").getData().toString().startsWith("market://search"));
        Intent share = tap(hub, "share");
        // A share can be wrapped in a chooser, so the wrapped intent is taken out of EXTRA_INTENT
        // before its text is read.
        Intent shared = share.getAction().equals(Intent.ACTION_CHOOSER) ? share.getParcelableExtra(Intent.EXTRA_INTENT) : share;
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.gallatra.gentlewakeup"));
        assertEquals("market://details?id=com.gallatra.gentlewakeup", tap(hub, "fiveStarRating").getDataString());
        assertTrue(tap(hub, "article").getDataString().contains("docs.google.com/spreadsheets"));
        assertTrue(tap(hub, "troubleshooting").getDataString().contains("app-support"));

        tap(hub, "feedback");
        // Feedback first shows a dialog, and only its positive button starts the mail intent.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent mail = shadowOf(hub).getNextStartedActivity();
        Intent sent = mail.getAction().equals(Intent.ACTION_CHOOSER) ? mail.getParcelableExtra(Intent.EXTRA_INTENT) : mail;
        assertTrue(sent.getAction(), sent.getAction().startsWith("android.intent.action.SEND"));
        // The attachment must be a content URI from the app's own provider, so the receiving mail
        // app can read it.
        assertTrue(String.valueOf(sent.getExtras()), String.valueOf(sent.getExtras().get(Intent.EXTRA_STREAM)).startsWith("content://com.gallatra.gentlewakeup.provider/"));
    }

    @Test
    public void alarmRowsOpenTheEditorSwitchAndAdd() {
        AppSettingsActivity hub = openHub();
        PreferenceCategory alarms = (PreferenceCategory) hub.fragment.findPreference("alarms");
        assertTrue(alarms.getPreference(alarms.getPreferenceCount() - 1) instanceof AddAlarmPreference);
        AlarmPreference row = (AlarmPreference) alarms.getPreference(0);
        // The row's click listener is called directly, as a tap on the row would.
        row.clickListener.onClick(row);
        assertEquals(AlarmEasyActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());

        android.app.AlarmManager am = (android.app.AlarmManager) hub.getSystemService(android.content.Context.ALARM_SERVICE);
        // These shadows report the overlay, exact-alarm, battery and app-op permissions as granted
        // before the switch is flipped.
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        org.robolectric.shadows.ShadowAlarmManager.setCanScheduleExactAlarms(true);
        shadowOf((android.os.PowerManager) hub.getSystemService(android.content.Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(hub.getPackageName(), true);
        shadowOf((android.app.AppOpsManager) hub.getSystemService(android.content.Context.APP_OPS_SERVICE)).setMode(23, android.os.Process.myUid(), hub.getPackageName(), android.app.AppOpsManager.MODE_ALLOWED);
        for (boolean on : new boolean[]{true, false}) {
            row.getOnPreferenceChangeListener().onPreferenceChange(row, on);
            shadowOf(Looper.getMainLooper()).idle();
            // The default is the opposite of the expected value, so a missing alarmActive_0 key
            // fails the check instead of passing it.
            assertEquals(on, SettingsUtils.getAppPreferences(hub).getBoolean("alarmActive_0", !on));
            // Switching on schedules an alarm with the AlarmManager, and switching off leaves no
            // alarm scheduled.
            assertEquals(on, shadowOf(am).getNextScheduledAlarm() != null);
        }

        Preference add = alarms.getPreference(alarms.getPreferenceCount() - 1);
        ((android.view.ViewGroup) add.getView(null, new android.widget.FrameLayout(hub))).getChildAt(0).performClick();
        // The add button sits in the first child of the add row's view, and it opens the alarm
        // type chooser.
        assertEquals(AlarmChooseActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }
}
