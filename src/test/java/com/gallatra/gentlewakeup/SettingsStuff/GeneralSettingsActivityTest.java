/*
 * Drives the general settings screen the way a user would: it opens it from the hub, feeds values
 * into each row's change listener, answers the battery dialog, then loads a fresh AppSettings from
 * the app preferences to check what was stored. The locked rows are checked last: each has no
 * change listener, and a tap on it sends the screen to the premium activity with request code 901.
 */
package com.gallatra.gentlewakeup.SettingsStuff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.HashSet;

import app.settings.AppSettings;
import app.settings2.SettingsUtils;

@RunWith(RobolectricTestRunner.class)
public class GeneralSettingsActivityTest {

    /**
     * Calls the row's change listener directly and fails, labelled with the key, unless the
     * listener accepts the value; the main looper is then idled so work the listener posts
     * finishes before anything reads the stored settings.
     */
    public static void change(BaseSettingsActivity screen, String key, Object value) {
        Preference pref = screen.fragment.findPreference(key);
        assertTrue(key, pref.getOnPreferenceChangeListener().onPreferenceChange(pref, value));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void generalSettingsAreSavedAndReadBack() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        AppSettingsActivity hub = AppSettingsActivityTest.openHub();
        GeneralSettingsActivity general = Robolectric.buildActivity(GeneralSettingsActivity.class,
                AppSettingsActivityTest.tap(hub, "generalSettings")).setup().get();
        // Only showTime is in the set, so showDate must come back false.
        change(general, "clockInfo", new HashSet<>(Arrays.asList("showTime")));
        change(general, "show24hours", true);
        change(general, "infoAlpha", 0.5f);
        change(general, "offAlpha", 0.2f);
        change(general, "sliderMinAlpha", 0.3f);
        change(general, "osNotification", true);
        AppSettingsActivityTest.tap(general, "batteryLowPercentage");
        LinearLayout layout = (LinearLayout) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        ((EditText) layout.getChildAt(0)).setText("14.6");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppSettingsActivityTest.tap(general, "consentRevocation");

        // A new AppSettings loaded from the preferences shows what was persisted, not what the
        // screen holds in memory.
        AppSettings saved = new AppSettings(general);
        saved.load(SettingsUtils.getAppPreferences(general));
        assertTrue(saved.generalSettings.showTime);
        assertFalse(saved.generalSettings.showDate);
        assertTrue(saved.show24Hours);
        assertEquals(0.5f, saved.reminderSettings.infoAlpha, 0.001f);
        // The 0.2 off alpha is stored as a 0 to 255 brightness: 0.2 × 255 = 51.
        assertEquals(51, saved.offBrightness);
        assertEquals(0.3f, saved.sliderMinAlpha, 0.001f);
        assertTrue(saved.osNotification);
        // The dialog text 14.6 comes back as 15, a rounded whole percentage.
        assertEquals(15, saved.batteryLowPercentage);

        for (String locked : new String[]{"alarmOffBy", "snoozeBy", "removeAds"}) {
            Preference pref = general.fragment.findPreference(locked);
            assertEquals(locked, null, pref.getOnPreferenceChangeListener());
            AppSettingsActivityTest.tap(general, locked);
            org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(general).getNextStartedActivityForResult();
            assertEquals(locked, 901, request.requestCode);
            assertEquals(PremiumPreferenceActivity.class.getName(), request.intent.getComponent().getClassName());
        }
    }
}
