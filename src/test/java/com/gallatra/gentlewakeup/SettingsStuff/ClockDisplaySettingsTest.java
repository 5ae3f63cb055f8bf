/*
 * Robolectric tests of ClockDisplaySettings persistence. One test saves flags under a key suffix
 * and loads them for two displays, showing that each suffix keeps its own values and that a
 * display with nothing saved gets the defaults. The other test round-trips the flags through the
 * set of enabled keys and shows that keys missing from the set turn flags off.
 */
package com.gallatra.gentlewakeup.SettingsStuff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class ClockDisplaySettingsTest {

    @Test
    public void eachDisplayKeepsItsOwnFlags() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("test", Context.MODE_PRIVATE);
        ClockDisplaySettings night = new ClockDisplaySettings();
        night.showSeconds = true;
        night.showDate = false;
        SharedPreferences.Editor editor = prefs.edit();
        night.save(editor, "_nightMode");
        // apply updates the in-memory preferences at once, so the loads right after see the saved
        // values.
        editor.apply();

        ClockDisplaySettings loadedNight = new ClockDisplaySettings();
        loadedNight.load(prefs, "_nightMode");
        ClockDisplaySettings loadedMain = new ClockDisplaySettings();
        // Nothing was saved without a suffix, so this load gets the defaults: seconds off and date
        // on.
        loadedMain.load(prefs, "");

        assertTrue(loadedNight.showSeconds);
        assertFalse(loadedNight.showDate);
        assertFalse(loadedMain.showSeconds);
        assertTrue(loadedMain.showDate);
    }

    @Test
    public void keysRoundTripAndMissingKeysTurnFlagsOff() {
        ClockDisplaySettings settings = new ClockDisplaySettings();
        settings.showTimeLeft = false;
        ClockDisplaySettings copy = new ClockDisplaySettings();
        copy.setFromKeys(settings.enabledKeys());
        // The toString output is compared because it reflects every flag, so one check covers them
        // all.
        assertEquals(settings.toString(), copy.toString());

        copy.setFromKeys(new HashSet());
        // Unlike load, setFromKeys gives no defaults, so an empty set switches even the time and
        // date flags off.
        assertFalse(copy.showTime || copy.showDate || copy.showNextAlarm || copy.showDayOfWeek);
    }
}
