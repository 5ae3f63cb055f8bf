/*
 * Taps each preset of the hub's "+" chooser, answers whatever dialog or screen it raises, and
 * checks the alarm that gets saved. Every tap goes through preset: it opens the chooser from hub,
 * runs the answer, and idles the main looper. It then checks that the chooser returned RESULT_OK
 * and that the hub started the easy editor, and reads the alarm at index count, advancing count.
 * So hub must be set, and count must equal the number of alarms already saved, before the first
 * call. The second test saves a source alarm and checks the copy preset.
 */
package com.gallatra.gentlewakeup;

import static com.gallatra.gentlewakeup.AlarmEditJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import com.gallatra.gentlewakeup.SettingsStuff.AppSettingsActivity;
import com.gallatra.gentlewakeup.SettingsStuff.PlayListActivity;
import com.gallatra.gentlewakeup.SettingsStuff.PremiumPreferenceActivity;
import com.gallatra.gentlewakeup.SettingsStuff.SelectRadioActivity;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.AlarmChooseActivity;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.AlarmEasyActivity;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.AlarmSettings;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.AlarmSettings.AdjustMode;
import com.gallatra.gentlewakeup.alarm.AlarmManagement;
import app.settings2.SettingsUtils;
import app.sound.SoundSpec;

/**
 * Issue 15, job 1: every preset of the hub's "+" chooser, as a new user taps it and answers what it asks.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmPresetsTest {
    AppSettingsActivity hub;
    /**
     * Kept as fields so the answer runnables can open screens from the chooser of the current
     * call.
     */
    AlarmChooseActivity choose;
    /**
     * The index the next preset's alarm is read from. It starts at 1, leaving index 0 to the alarm
     * already present; the copy test sets it to 2 after saving one more alarm.
     */
    int count = 1;

    /** "+", the preset, its answer; the chooser returns, the hub appends the alarm and opens the editor. */
    AlarmSettings preset(String key, String icon, Runnable answer) {
        clickButton(hub, "+");
        choose = open(hub, AlarmChooseActivity.class);
        clickPref(choose, key);
        if (answer != null) answer.run();
        // Idling runs whatever the answer posted to the main looper before the chooser's result
        // code is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(key, Activity.RESULT_OK, shadowOf(choose).getResultCode());
        returnTo(hub, choose);
        // getNextStartedActivityForResult removes this start from the queue, so the next call sees
        // only the editor it opened.
        assertEquals(AlarmEasyActivity.class.getName(), shadowOf(hub).getNextStartedActivityForResult().intent.getComponent().getClassName());
        AlarmSettings alarm = savedAlarm(count++);
        // The icon file equals the preset key unless an icon is passed in, as the playlist presets
        // do because they share one icon.
        assertEquals(icon == null ? key : icon, alarm.iconFile);
        return alarm;
    }

    AlarmSettings preset(String key, Runnable answer) {
        return preset(key, null, answer);
    }

    String sound(String key, Runnable answer) {
        // A preset's chosen sound shows up as the name of its first sound channel.
        return preset(key, null, answer).soundChannels[0].name;
    }

    /** Picks the first station of the stand-in radio directory. */
    void radio() {
        // pick(0) answers the radio dialog; after it, the chooser is expected to have opened the
        // station picker.
        pick(0);
        SelectRadioActivity radio = open(choose, SelectRadioActivity.class);
        try {
            // The row helper can throw InterruptedException, which is rethrown as an
            // AssertionError because a Runnable cannot declare it.
            PlaylistJobsTest.rows(PlaylistJobsTest.stations(radio));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        ((RecyclerView) radio.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        radio.findViewById(R.id.selectButton).performClick();
        returnTo(choose, radio);
    }

    @Test
    public void everyPresetFillsSavesAndOpensItsAlarm() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Allows exact alarms, so the sun presets at the end can be scheduled.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // clocks go forward in 30 days, so the time change preset is offered
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        day.add(Calendar.DATE, 30);
        // For example, if today is 1 March UTC, day is 31 March. The zone, at offset 0, then
        // starts summer time on 31 March at 02:00 (7,200,000 ms) and ends it on 1 September. A
        // day-of-week of 0 makes SimpleTimeZone use the exact day of the month.
        TimeZone.setDefault(new SimpleTimeZone(0, "Test", day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH), 0, 7200000,
                (day.get(Calendar.MONTH) + 6) % 12, 1, 0, 7200000));
        Vibrator vibrator = context.getSystemService(Vibrator.class);
        shadowOf(vibrator).setHasVibrator(false);
        hub = hub();
        clickButton(hub, "+");
        choose = open(hub, AlarmChooseActivity.class);
        // With no vibrator, the vibration-only preset is not offered.
        assertNull(choose.fragment.findPreference("wakeup_vibration_only"));
        // Before the paid state is written, tapping a sun preset starts the premium screen instead
        // of asking anything.
        clickPref(choose, "sunrise_time");
        assertEquals(PremiumPreferenceActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        // The vibrator is back before the presets run, so wakeup_vibration_only is listed when it
        // is tapped below, since the chooser is rebuilt on each call.
        shadowOf(vibrator).setHasVibrator(true);

        // Paid state and the audio and location permissions are set once, before any preset is
        // tapped.
        paid(SettingsUtils.getAppPreferences(context).edit());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        ContentValues row = new ContentValues();
        row.put("title", "Sunrise Song");
        row.put("is_music", 1);
        // A music row in the media store gives the own-sound preset a song; the saved channel name
        // must equal this row's content URI.
        String song = context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row).toString();
        // another launchable app, listed before this one by its name
        ComponentName clock = new ComponentName("org.example.clock", "Main");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(clock);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(clock, launcher);
        // Only gps has a last location, at latitude 48, and network is turned off, so Detect in
        // the city dialog fills the sundial from that fix.
        Location place = new Location("gps");
        place.setLatitude(48);
        LocationManager locations = context.getSystemService(LocationManager.class);
        shadowOf(locations).setProviderEnabled("network", false);
        shadowOf(locations).setLastKnownLocation("gps", place);
        // the city dialog's Detect button
        Runnable detect = () -> ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();

        assertEquals("birds", sound("wakeup_nature", null));
        assertEquals("waves", sound("wakeup_beach", null));
        assertEquals("rain", sound("wakeup_rain", null));
        assertEquals("owl", sound("wakeup_owl", null));
        assertEquals("melody", sound("wakeup_motivational_music", null));
        assertEquals(false, preset("wakeup_sun_only", null).soundActive);
        assertEquals(false, preset("wakeup_sound_only", null).lightActive);
        assertEquals(false, preset("wakeup_vibration_only", null).soundActive);
        // For presets that ask one question, the index picked selects the sound: here 1 gives
        // forest and 2 gives surf.
        assertEquals("forest", sound("wakeup_high_nature_sounds", () -> pick(1)));
        assertEquals("surf", sound("wakeup_deep_nature_sounds", () -> pick(2)));
        assertEquals("melody", sound("wakeup_instrumental_sounds", () -> pick(0)));
        // The own-sound preset asks twice; taking the first item both times leads to the inserted
        // song.
        assertEquals(song, sound("wakeup_own", () -> { pick(0); pick(0); }));
        assertEquals("soundRadio", preset("wakeup_radio", this::radio).soundChannels[0].category);
        // The awake preset also picks a radio station, and it lowers the final volume to about
        // 0.3.
        AlarmSettings awake = preset("wakeup_awake", this::radio);
        assertEquals("soundRadio", awake.soundChannels[0].category);
        assertEquals(0.3f, awake.soundFinalVolume, 0.01f);
        assertEquals("playlist4", preset("wakeup_playlist_natural_sounds", "wakeup_playlist", null).soundChannels[0].name);
        assertEquals("playlist3", preset("wakeup_playlist_instrumental_sounds", "wakeup_playlist", null).soundChannels[0].name);
        assertEquals("playlist8", preset("wakeup_playlist_nature_instrumental", "wakeup_playlist", null).soundChannels[0].name);
        assertEquals("playlist10", preset("wakeup_playlist_water_sounds", "wakeup_playlist", null).soundChannels[0].name);
        // The custom playlist opens the playlist editor; backing out of it still completes the
        // preset with playlist11.
        assertEquals("playlist11", preset("wakeup_playlist_custom_sounds", "wakeup_playlist", () -> {
            PlayListActivity list = open(choose, PlayListActivity.class);
            list.onBackPressed();
            returnTo(choose, list);
        }).soundChannels[0].name);
        assertEquals("wakeup", sound("wakeup_meditation", null));
        assertEquals(true, preset("wakeup_final_sound", null).soundChangeFinal);
        assertEquals(true, preset("wakeup_pulsed", null).lightFinalPulse);
        assertEquals(-5, preset("wakeup_timing", null).soundStartMinutes);
        // The first entry in the app list is the clock app added above, so its package is the one
        // saved.
        assertEquals(clock.getPackageName(), preset("wakeup_start_app", () -> pick(0)).startApp);
        AlarmSettings shift = preset("wakeup_time_shift", () -> {
            // The zone is found by its label in the dialog's list, and then a second dialog is
            // confirmed with its positive button.
            pick(Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()).indexOf("Japan"));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        });
        assertEquals(AdjustMode.TIME_SHIFT, shift.adjustWakeupTime);
        assertEquals("Japan", shift.targetTimeZoneShift);
        assertEquals(AdjustMode.TIME_CHANGE, preset("wakeup_time_change", null).adjustWakeupTime);
        // Each sun preset answers the city dialog with Detect; only the two sunset keys give
        // SUNSET mode, the other three give SUNRISE.
        for (String sun : new String[]{"ramadan_sunrise", "sunrise_time", "sunrise_window", "sunset_time", "sunset_window"}) {
            AlarmSettings alarm = preset(sun, detect);
            assertEquals(sun.startsWith("sunset") ? AdjustMode.SUNSET : AdjustMode.SUNRISE, alarm.adjustWakeupTime);
            assertEquals(48, alarm.sundialSettings.latitude, 1e-6);
        }
        // the sun presets are on at once, so the hub has scheduled one of them
        scheduled();
        // count - 5 is the index of the first sun preset, ramadan_sunrise, whose displacement puts
        // the alarm 60 minutes before the event.
        assertEquals(-60, savedAlarm(count - 5).sundialDisplaceMinutes);
    }

    @Test
    public void copyPresetCopiesTheChosenAlarm() {
        Context context = RuntimeEnvironment.getApplication();
        // Sets up what the copy preset reads: the default alarm and a weekly Monday 5 o'clock owl
        // alarm, committed to app preferences before the hub opens.
        AlarmManagement alarms = new AlarmManagement();
        alarms.setDefaultAlarm(context);
        AlarmSettings source = new AlarmSettings();
        source.loadDefaults(context);
        source.wakeUpHour = 5;
        source.repeatFrequency = "weekly";
        // One bit per weekday, indexed by Calendar's constants; Calendar.MONDAY is 2, so the mask
        // is 4.
        source.repeatWeekdaysBits = 1 << Calendar.MONDAY;
        source.soundChannels[0] = new SoundSpec(SoundSpec.ProviderType.INTERN, "owl", "Owl", "soundAll");
        source.iconFile = "wakeup_owl";
        alarms.alarmSettings.add(source);
        SharedPreferences.Editor editor = SettingsUtils.getAppPreferences(context).edit();
        alarms.saveAlarms(editor);
        editor.commit();
        hub = hub();
        // Two alarms are stored now, so the copy is read from index 2.
        count = 2;
        // pick(1) chooses the owl alarm as the source, and the copy keeps its wakeup_owl icon.
        AlarmSettings copy = preset("wakeup_copy", "wakeup_owl", () -> pick(1));
        // Comparing toString output checks that every field it prints matches the source alarm.
        assertEquals(savedAlarm(1).toString(), copy.toString());
    }
}
