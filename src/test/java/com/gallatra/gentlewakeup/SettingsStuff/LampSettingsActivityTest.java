/*
 * Checks that the lamp settings need the trial and then persist. A first tap on the locked level
 * row leads to takeTrial, and the screen is rebuilt with access. The level, swipe and shortcut
 * rows are then driven and read back.
 */
package com.gallatra.gentlewakeup.SettingsStuff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.settings.AppSettings;
import app.settings2.SettingsUtils;
import com.gallatra.gentlewakeup.Tools.SliderPreference;

@RunWith(RobolectricTestRunner.class)
public class LampSettingsActivityTest {

    @Test
    public void lampLevelSwipeAndShortcutAreSetBehindTheTrial() {
        AppSettingsActivity hub = AppSettingsActivityTest.openHub();
        Intent intent = AppSettingsActivityTest.tap(hub, "lampSettings");
        LampSettingsActivity lamp = Robolectric.buildActivity(LampSettingsActivity.class, intent).setup().get();
        AppSettingsActivityTest.tap(lamp, "lightAlpha");
        AppSettingsActivityTest.takeTrial(lamp);

        // Rebuilt from the same intent so the fresh screen sees the access the trial granted.
        lamp = Robolectric.buildActivity(LampSettingsActivity.class, intent).setup().get();
        GeneralSettingsActivityTest.change(lamp, "lightAlpha", 0.6f);
        GeneralSettingsActivityTest.change(lamp, "lightSwipe", true);
        SliderPreference slider = (SliderPreference) lamp.fragment.findPreference("lightAlpha");
        AppSettingsActivityTest.tap(lamp, "lightAlpha");
        // The slider dialog previews the level as grey: 0.6 × 255 = 153 in each channel, the same
        // value stored as lightBrightness.
        assertEquals(Color.rgb(153, 153, 153), ((ColorDrawable) slider.dialogView.getBackground()).getColor());
        AppSettings saved = new AppSettings(lamp);
        saved.load(SettingsUtils.getAppPreferences(lamp));
        assertEquals(0.6f, saved.lightAlpha, 0.001f);
        assertEquals(153, saved.lightBrightness);
        assertTrue(saved.lightSwipe);

        AppSettingsActivityTest.tap(lamp, "shortcutSoftLight");
        // The first pinned shortcut must start the app with startFrom set to startSoftLight.
        Intent shortcut = lamp.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0).getIntent();
        assertEquals("startSoftLight", shortcut.getStringExtra("startFrom"));
    }
}
