/*
 * Drives the alarm editing screens end to end under Robolectric. It opens the app, follows each
 * started activity, clicks preferences and dialog items, and hands results back to the parent. It
 * then reloads the saved alarms from preferences and reads the scheduled AlarmManager entry to
 * check what was stored. The helpers idle the main looper around each step, so posted work has run
 * before the next step inspects the screen. Tests run in name order, and several unlock paid
 * features first with paid().
 */
package com.gallatra.gentlewakeup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.provider.Settings;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import android.content.ContentValues;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import com.gallatra.gentlewakeup.SettingsStuff.AppSettingsActivity;
import com.gallatra.gentlewakeup.SettingsStuff.PremiumPreferenceActivity;
import com.gallatra.gentlewakeup.SettingsStuff.SelectRadioActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.AlarmChooseActivity;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.AlarmEasyActivity;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.AlarmNoTimeEasyActivity;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.AlarmEditRequest;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.AlarmSettings;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.AlarmSettingsActivity;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.SnoozeSettingsActivity;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.SundialSettingsActivity;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.LightSettingsActivity;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.TimeShiftSettingsActivity;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.VibrationSettingsActivity;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.AlarmDisplaySettingsActivity;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.AlarmWakeupShowSettingsActivity;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.SoundSettingsActivity;
import com.gallatra.gentlewakeup.alarm.AlarmManagement;
import app.alarm.device.SoundManager;
import app.settings.AppSettings;
import app.sound.SoundSpec;
import app.settings2.SettingsUtils;

@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AlarmEditJobsTest {

    /**
     * Follows the last startActivityForResult of from. It checks the target class, then brings a
     * new activity with that intent through full start-up before returning it. It fails if the
     * screen started something else.
     */
    static <T extends Activity> T open(Activity from, Class<T> cls) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T next = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return next;
    }

    /**
     * Matches a preference by key, title or class simple name, skipping groups, and clicks its row
     * as a tap would. It fails when nothing matches.
     */
    static void clickPref(Activity activity, String key) {
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Preference && !(item instanceof PreferenceGroup) && (key.equals(((Preference) item).getKey())
                    || key.equals(String.valueOf(((Preference) item).getTitle())) || key.equals(item.getClass().getSimpleName()))) {
                list.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no preference " + key);
    }

    /**
     * Buttons sit inside row views, so each row is inflated from the adapter and searched for a
     * Button with exactly that text.
     */
    static void clickButton(Activity activity, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View view = list.getAdapter().getView(i, null, list);
            Button button = (Button) find(view, Button.class, text);
            if (button != null) {
                button.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    static View find(View view, Class<?> cls, String text) {
        // Searches depth-first. A null text matches any view of the class, which is how a SeekBar,
        // which is not a TextView, is found without the cast.
        if (cls.isInstance(view) && (text == null || text.contentEquals(((TextView) view).getText()))) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), cls, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Clicks the given indexes in the latest alert dialog. A single-choice list closes itself,
     * while a multi-choice list is still showing and is confirmed with OK.
     */
    static void pick(int... items) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        for (int i : items) dialog.getListView().performItemClick(null, i, i);
        if (dialog.isShowing()) dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ListPreference listPref(Activity activity, String key) {
        ListView list = activity.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof ListPreference && key.equals(((Preference) list.getAdapter().getItem(i)).getKey())) {
                return (ListPreference) list.getAdapter().getItem(i);
            }
        }
        return null;
    }

    /**
     * Opens the preference first so its dialog exists. Only a ListPreference gets an item picked
     * by its value's index.
     */
    static void pickValue(Activity activity, String key, String value) {
        clickPref(activity, key);
        ListPreference pref = listPref(activity, key);
        if (pref != null) pick(pref.findIndexOfValue(value));
    }

    /**
     * Resets the shared player so a new one is created, and gives every source a 60-second length.
     * Each created player is recorded so a test can find the one playing.
     */
    static List<ShadowMediaPlayer> players() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        SoundManager.mediaPlayer = null;
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        return players;
    }

    /**
     * Returns the first player in STARTED state, or null.
     */
    static ShadowMediaPlayer playing(List<ShadowMediaPlayer> players) {
        for (ShadowMediaPlayer player : players) if (player.getState() == ShadowMediaPlayer.State.STARTED) return player;
        return null;
    }

    /** Main screen -> settings -> the first alarm -> its settings hub. */
    static AlarmSettingsActivity alarmSettings() {
        // Each step must open the next activity, or open() fails.
        AppSettingsActivity hub = hub();
        clickPref(hub, "AlarmPreference");
        AlarmEasyActivity easy = open(hub, AlarmEasyActivity.class);
        clickPref(easy, "settings");
        return open(easy, AlarmSettingsActivity.class);
    }

    /**
     * Opens one screen from the alarm settings hub by clicking key.
     */
    static <T extends Activity> T alarmScreen(Class<T> cls, String key) {
        AlarmSettingsActivity settings = alarmSettings();
        clickPref(settings, key);
        return open(settings, cls);
    }

    /**
     * Stores the alarms feature as unlocked and commits, so premium-only settings can be changed.
     */
    static void paid(SharedPreferences.Editor editor) {
        AppSettings paid = new AppSettings(RuntimeEnvironment.getApplication());
        paid.saveUnlocked(paid.alarmsFeature.id, editor, true);
        editor.commit();
    }

    /**
     * Delivers the child's result code and data to the parent as if the child had finished.
     */
    static void returnTo(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Grants overlays, exact alarms, a battery-optimization exemption and notifications before
     * start-up. It then opens settings from the main screen.
     */
    static AppSettingsActivity hub() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        shadowOf((PowerManager) context.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(context.getPackageName(), true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        AppHost host = AppHost.start(null);
        host.activity.findViewById(R.id.settingsButton).performClick();
        return open(host.activity, AppSettingsActivity.class);
    }

    @Test
    public void plusChoosesPresetSavesSchedulesAndOpensEditor() {
        AppSettingsActivity hub = hub();
        // "+" starts the preset chooser; picking a preset finishes the chooser with RESULT_OK.
        clickButton(hub, "+");
        AlarmChooseActivity choose = open(hub, AlarmChooseActivity.class);
        clickPref(choose, "wakeup_owl");
        assertTrue(choose.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        returnTo(hub, choose);

        // The new alarm is saved right away at index 1, after the default at index 0, and no other
        // alarm is added.
        assertEquals("wakeup_owl", savedAlarm(1).iconFile);
        assertEquals(null, savedAlarm(2));
        AlarmEasyActivity easy = open(hub, AlarmEasyActivity.class);
        // The request passed to the easy editor carries that alarm, its index 1 and the added
        // mark.
        AlarmEditRequest request = new AlarmEditRequest();
        request.readFromIntent(easy.getIntent());
        assertEquals("wakeup_owl", request.alarm.iconFile);
        assertEquals("owl", request.alarm.soundChannels[0].name);
        assertEquals(1, request.index);
        assertTrue(request.added);
    }

    /**
     * Reloads from preferences on every call, so the asserts see only what was saved. Returns null
     * past the end.
     */
    static AlarmSettings savedAlarm(int index) {
        Context context = RuntimeEnvironment.getApplication();
        AlarmManagement saved = new AlarmManagement();
        saved.loadAlarms(SettingsUtils.getAppPreferences(context), context);
        return index < saved.alarmSettings.size() ? (AlarmSettings) saved.alarmSettings.get(index) : null;
    }

    /**
     * Returns the trigger time of the alarm whose intent targets AlarmManagement, and fails if
     * none is scheduled.
     */
    static long scheduled() {
        Context context = RuntimeEnvironment.getApplication();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
            if (AlarmManagement.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) return alarm.triggerAtTime;
        throw new AssertionError("no alarm scheduled");
    }

    @Test
    public void easyEditorEditsTimeRepeatPresetAndRemoves() {
        AppSettingsActivity hub = hub();
        clickPref(hub, "AlarmPreference");
        AlarmEasyActivity easy = open(hub, AlarmEasyActivity.class);

        clickPref(easy, "wakeupTime");
        // The latest dialog is the time picker. Confirming it saves 7:45 at once, activates the
        // alarm and schedules it.
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(7, 45);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(7, savedAlarm(0).wakeUpHour);
        assertEquals(45, savedAlarm(0).wakeUpMinute);
        assertTrue(savedAlarm(0).alarmActive);
        long first = scheduled();

        clickPref(easy, easy.getString(R.string.repeat));
        // Repeat item 9 is the custom repeat and frequency item 1 is weekly. Day items 0 and 4 map
        // to Monday and Friday: 1<<2 | 1<<6 = 68.
        pick(9);
        clickPref(easy, easy.getString(R.string.frequency));
        pick(1);
        clickPref(easy, easy.getString(R.string.days_of_week));
        pick(0, 4);
        AlarmSettings alarm = savedAlarm(0);
        assertEquals("customRepeat", alarm.repeatProfile);
        assertEquals("weekly", alarm.repeatFrequency);
        assertEquals((1 << Calendar.MONDAY) | (1 << Calendar.FRIDAY), alarm.repeatWeekdaysBits);

        clickPref(easy, easy.getString(R.string.interval));
        // Enters an interval of 2.
        PlaylistJobsTest.enter("2");
        clickPref(easy, easy.getString(R.string.start_date));
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 0 is January, so the repeat starts on January 14, 2030.
        date.updateDate(2030, 0, 14);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        clickPref(easy, easy.getString(R.string.frequency));
        // Frequency item 2 is monthly. Day items 0 and 14 give bits 1 | 1<<14 = 16385.
        pick(2);
        clickPref(easy, easy.getString(R.string.days_of_month));
        pick(0, 14);
        alarm = savedAlarm(0);
        assertEquals(2, alarm.repeatInterval);
        assertEquals(2030, alarm.repeatStartYear);
        assertEquals(14, alarm.repeatStartDay);
        assertEquals("monthly", alarm.repeatFrequency);
        assertEquals(1 | (1 << 14), alarm.repeatMonthDaysBits);
        // Because the repeat starts in 2030, the scheduled time moves to that year and differs
        // from the first one.
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(scheduled());
        assertTrue(scheduled() != first && next.get(Calendar.YEAR) == 2030);

        // Changing the preset replaces the sound but keeps the time and the repeat. Back then
        // returns RESULT_OK to the hub.
        clickPref(easy, "change");
        AlarmChooseActivity choose = open(easy, AlarmChooseActivity.class);
        clickPref(choose, "wakeup_owl");
        returnTo(easy, choose);
        easy.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(easy).getResultCode());
        returnTo(hub, easy);
        alarm = savedAlarm(0);
        assertEquals("owl", alarm.soundChannels[0].name);
        assertEquals(45, alarm.wakeUpMinute);
        assertEquals(1 | (1 << 14), alarm.repeatMonthDaysBits);

        clickPref(hub, "AlarmPreference");
        easy = open(hub, AlarmEasyActivity.class);
        // Remove asks for confirmation; after OK, no alarm is saved at index 0.
        clickButton(easy, easy.getString(R.string.remove));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, savedAlarm(0));
    }

    @Test
    public void soundScreenPicksBuiltInSoundAndPreviewsVolumeLive() {
        List<ShadowMediaPlayer> players = players();
        // Picking a category narrows the providers: the natural-sleep list holds surf but not
        // melody.
        SoundSettingsActivity sound = alarmScreen(SoundSettingsActivity.class, "soundSettings");
        pickValue(sound, "soundCategory0", "soundNaturalSleep");
        assertEquals("soundNaturalSleep", savedAlarm(0).soundChannels[0].category);
        List<CharSequence> providers = Arrays.asList(listPref(sound, "soundProvider0").getEntryValues());
        assertTrue(providers.contains("surf") && !providers.contains("melody"));
        pickValue(sound, "soundCategory0", "soundAll");
        // A locked sound opens the premium screen instead of being saved.
        pickValue(sound, "soundProvider0", "forest");
        assertEquals(PremiumPreferenceActivity.class.getName(), shadowOf(sound).getNextStartedActivity().getComponent().getClassName());
        // A free sound is saved, keeps the alarm active and starts a preview.
        pickValue(sound, "soundProvider0", "waves");
        assertEquals("waves", savedAlarm(0).soundChannels[0].name);
        assertTrue(savedAlarm(0).alarmActive);
        assertNotNull(playing(players));

        clickPref(sound, "soundFinalVolume");
        AlertDialog slider = ShadowAlertDialog.getLatestAlertDialog();
        SeekBar seekBar = (SeekBar) find(slider.getWindow().getDecorView(), SeekBar.class, null);
        // Progress 3000 is volume 0.3, so the slider's full scale is 10000. The listener is called
        // by hand with fromUser true, as a drag would, and the preview volume follows before OK
        // saves it.
        seekBar.setProgress(3000);
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 3000, true);
        assertEquals(0.3f, playing(players).getLeftVolume(), 0.01f);
        slider.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0.3f, savedAlarm(0).soundFinalVolume, 0.01f);
    }

    @Test
    public void lightScreenPreviewsBrightnessAndPicksTheFlashlightCamera() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Two cameras with a flash, so the camera list has a choice.
        for (String id : new String[]{"0", "1"}) {
            CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
            shadowOf(camera).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
            shadowOf(context.getSystemService(CameraManager.class)).addCamera(id, camera);
        }
        // Automatic brightness at 100, so the test can see the preview change it and the screen
        // restore both afterwards.
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
        LightSettingsActivity light = alarmScreen(LightSettingsActivity.class, "lightSettings");
        clickPref(light, "lightFinalAlpha");
        // Opening the slider sets full brightness. Progress 4000 is alpha 0.4, and 0.4 × 255 =
        // 102.
        assertEquals(255, Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        AlertDialog slider = ShadowAlertDialog.getLatestAlertDialog();
        SeekBar seekBar = (SeekBar) find(slider.getWindow().getDecorView(), SeekBar.class, null);
        seekBar.setProgress(4000);
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 4000, true);
        assertEquals(102, Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        slider.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling one second runs delayed work. After that, brightness 100 and automatic mode are
        // back, and 0.4 and 102 are saved.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(0.4f, savedAlarm(0).lightFinalAlpha, 0.01f);
        assertEquals(102, savedAlarm(0).lightFinalBrightness);
        assertEquals(100, Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        assertEquals("the automatic mode is given back", Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC,
                Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));

        // The first click turns the flashlight off; the second turns it on again before camera 1
        // is picked.
        clickPref(light, "lightUseFlashlight");
        assertTrue(!savedAlarm(0).lightUseFlashlight);
        clickPref(light, "lightUseFlashlight");
        pickValue(light, "flashLightCameraId", "1");
        assertTrue(savedAlarm(0).lightUseFlashlight);
        assertEquals("1", savedAlarm(0).flashLightCameraId);
    }

    @Test
    public void radioListComesFromTheDirectoryAndPicksWithPreview() throws Exception {
        List<ShadowMediaPlayer> players = players();
        SoundSettingsActivity sound = alarmScreen(SoundSettingsActivity.class, "soundSettings");
        // The radio entry opens the station list, which has 19 rows.
        pickValue(sound, "soundProvider0", "selectRadio");
        SelectRadioActivity radio = open(sound, SelectRadioActivity.class);
        RecyclerView list = PlaylistJobsTest.stations(radio);
        assertEquals(19, list.getAdapter().getItemCount());
        String first = PlaylistJobsTest.rows(list).get(0);
        // Tapping the first row previews it. Select returns one sound: the row text begins with
        // its display name, and its stream URL is the source of the last created player.
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        radio.findViewById(R.id.selectButton).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(radio).getResultCode());
        Intent result = shadowOf(radio).getResultIntent();
        assertEquals(1, result.getIntExtra("numList", 0));
        assertTrue(first, first.startsWith(result.getStringExtra("soundDisplayName0")));
        assertTrue(result.getStringExtra("soundName0").startsWith("http://stream.example.org/"));
        assertEquals(DataSource.toDataSource(result.getStringExtra("soundName0")), players.get(players.size() - 1).getDataSource());
        returnTo(sound, radio);
        // Once the result reaches the sound screen, the premium screen is started.
        assertEquals(PremiumPreferenceActivity.class.getName(), shadowOf(sound).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void manualSunriseEditorChangesPresetAndPinsTheSunriseShortcut() {
        Context context = RuntimeEnvironment.getApplication();
        // Pinning must be reported as supported, or no shortcut can be pinned.
        shadowOf(context.getSystemService(ShortcutManager.class)).setIsRequestPinShortcutSupported(true);
        AppSettingsActivity hub = hub();
        clickPref(hub, "manualSunriseSettings");
        AlarmNoTimeEasyActivity sunrise = open(hub, AlarmNoTimeEasyActivity.class);
        clickPref(sunrise, "change");
        AlarmChooseActivity choose = open(sunrise, AlarmChooseActivity.class);
        clickPref(choose, "wakeup_owl");
        returnTo(sunrise, choose);
        sunrise.onBackPressed();
        returnTo(hub, sunrise);
        // The new preset appears in the stored manual sunrise alarm.
        assertEquals("owl", WeatherJobsTest.saved().manualSunriseAlarmSettings.soundChannels[0].name);

        clickPref(hub, "manualSunriseSettings");
        sunrise = open(hub, AlarmNoTimeEasyActivity.class);
        clickPref(sunrise, "shortcutSunrise");
        // The pinned shortcut starts the app with startFrom "startSunrise", and starting that way
        // loads the owl preset.
        List<ShortcutInfo> pinned = context.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals("startSunrise", pinned.get(0).getIntent().getStringExtra("startFrom"));
        AppHost host = AppHost.start("startSunrise");
        assertEquals("owl", host.activity.alarmState.alarmSettings.soundChannels[0].name);
    }

    @Test
    public void soundNotHeldAsksForTheSoundModuleAndReportsTheOutcome() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AlarmManagement alarms = new AlarmManagement();
        // The default alarm gets a second channel with a built-in sound, saved in the same commit
        // as the unlock.
        alarms.setDefaultAlarm(context);
        ((AlarmSettings) alarms.alarmSettings.get(0)).soundChannels[1] = new SoundSpec(SoundSpec.ProviderType.INTERN, "gong", "Gong", "soundAll");
        SharedPreferences.Editor editor = SettingsUtils.getAppPreferences(context).edit();
        alarms.saveAlarms(editor);
        paid(editor);
        editor.commit();
        SoundSettingsActivity sound = alarmScreen(SoundSettingsActivity.class, "soundSettings");
        // Turning the option on first asks to download extra files and leaves the setting off.
        clickPref(sound, "soundChangeFinal");
        AlertDialog download = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(sound.getString(R.string.download_additional_files_desc), shadowOf(download).getMessage().toString());
        assertTrue(!savedAlarm(0).soundChangeFinal);
        download.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls up to 50 times 100 ms (5 seconds), idling each time, until a toast appears. The
        // toast must report that the download failed.
        for (int i = 0; i < 50 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith(sound.getString(R.string.download_failed)));
    }

    @Test
    public void soundFromTheMediaStorePlaysAndIsSaved() {
        Context context = RuntimeEnvironment.getApplication();
        paid(SettingsUtils.getAppPreferences(context).edit());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        // One music row in the media store, for the file list to show.
        ContentValues row = new ContentValues();
        row.put("artist", "Band");
        row.put("title", "Sunrise Song");
        row.put("_display_name", "sunrise.mp3");
        row.put("is_music", 1);
        String song = context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row).toString();
        List<ShadowMediaPlayer> players = players();
        SoundSettingsActivity sound = alarmScreen(SoundSettingsActivity.class, "soundSettings");
        pickValue(sound, "soundProvider0", "selectFile");
        // The first item of the file list is chosen. It is saved as an external sound under its
        // content URI and plays.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        SoundSpec saved = savedAlarm(0).soundChannels[0];
        assertEquals(SoundSpec.ProviderType.EXTERN, saved.providerType);
        assertEquals(song, saved.name);
        assertEquals(DataSource.toDataSource(saved.name), playing(players).getDataSource());
    }

    @Test
    public void snoozeScreenSavesFreeValuesAndLocksPaidOnes() {
        SnoozeSettingsActivity snooze = alarmScreen(SnoozeSettingsActivity.class, "snoozeSettings");
        // A free value is saved, while the locked length opens the premium screen.
        pickValue(snooze, "snoozePossibleMinutes", "30");
        assertEquals(30, savedAlarm(0).snoozePossibleMinutes);
        clickPref(snooze, "snoozeLengthMinutes");
        assertEquals(PremiumPreferenceActivity.class.getName(), shadowOf(snooze).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void otherAlarmScreensSaveTheirValues() {
        Context context = RuntimeEnvironment.getApplication();
        paid(SettingsUtils.getAppPreferences(context).edit());
        // Each sub-screen saves on a single click or pick; the alarm settings hub stays open
        // between them.
        AlarmSettingsActivity settings = alarmSettings();
        clickPref(settings, "lightSettings");
        LightSettingsActivity light = open(settings, LightSettingsActivity.class);
        clickPref(light, "lightActive");
        assertTrue(!savedAlarm(0).lightActive);

        clickPref(settings, "vibrationSettings");
        VibrationSettingsActivity vibration = open(settings, VibrationSettingsActivity.class);
        pickValue(vibration, "vibrationRampDurationMinutes", "5");
        assertEquals(5, savedAlarm(0).vibrationRampDurationMinutes);

        clickPref(settings, "displaySettings");
        AlarmDisplaySettingsActivity display = open(settings, AlarmDisplaySettingsActivity.class);
        clickPref(display, "showInfo");
        assertTrue(!savedAlarm(0).showInfo);

        clickPref(settings, "wakeupShowSettings");
        AlarmWakeupShowSettingsActivity show = open(settings, AlarmWakeupShowSettingsActivity.class);
        clickPref(show, "showGoodMorning");
        assertTrue(!savedAlarm(0).showGoodMorning);

        clickPref(settings, "timeShiftSettings");
        TimeShiftSettingsActivity shift = open(settings, TimeShiftSettingsActivity.class);
        // In this screen the option sets TIME_SHIFT mode.
        clickPref(shift, "gentleTimeShift");
        assertEquals(AlarmSettings.AdjustMode.TIME_SHIFT, savedAlarm(0).adjustWakeupTime);
    }

    @Test
    @Config(shadows = WeatherJobsTest.PlaceNames.class)
    public void sundialScreenMovesTheNextAlarmToSunriseAtTheTypedCity() {
        paid(SettingsUtils.getAppPreferences(RuntimeEnvironment.getApplication()).edit());
        // a place on the meridian of the device's zone, so its sunrise falls in the local morning
        double longitude = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 240000.0;
        // Registers the city for the PlaceNames shadow configured on this test.
        WeatherJobsTest.place("Dawnville", 48, longitude);
        Activity sundial = alarmScreen(SundialSettingsActivity.class, "sundialSettings");
        clickPref(sundial, "sundialSunrise");
        // no place yet: the city dialog opens and looks the typed city up
        PlaylistJobsTest.enter("Dawnville");
        // Clicked again once the place is set, then followed by a 30-minute displacement.
        clickPref(sundial, "sundialSunrise");
        pickValue(sundial, "sundialDisplaceMinutes", "30");
        AlarmSettings alarm = savedAlarm(0);
        assertEquals(AlarmSettings.AdjustMode.SUNRISE, alarm.adjustWakeupTime);
        assertEquals(48, alarm.sundialSettings.latitude, 1e-6);
        assertEquals(30, alarm.sundialDisplaceMinutes);
        Calendar wake = Calendar.getInstance();
        // Expected wake time in local minutes: the computed sunrise hour times 60, plus the 30
        // minutes and the zone offset, within one minute.
        wake.setTimeInMillis(alarm.removeLightOffset(scheduled()));
        double sunrise = SettingsUtils.computeSunTime(wake.get(Calendar.DAY_OF_YEAR), 48, longitude, true, SettingsUtils.sunriseAltitude) * 60
                + 30 + TimeZone.getDefault().getOffset(wake.getTimeInMillis()) / 60000;
        assertEquals(sunrise, wake.get(Calendar.HOUR_OF_DAY) * 60 + wake.get(Calendar.MINUTE), 1);
    }

    @Test
    public void daylightSavingScreenMovesTheNextAlarmInSteps() {
        // ShadowAlarmManager keeps the zone it first sees and sets it back after each test
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // a zone whose clocks go forward one hour three days from now
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Summer time starts three days ahead and ends 63 days before that (60 days ago), so now
        // is standard time.
        day.add(Calendar.DATE, 3);
        int month = day.get(Calendar.MONTH), date = day.get(Calendar.DAY_OF_MONTH);
        day.add(Calendar.DATE, -63);
        // Raw offset 0. Day-of-week 0 makes each rule an exact day of the month, switching at 2:00
        // with the default one-hour saving.
        TimeZone.setDefault(new SimpleTimeZone(0, "Test", month, date, 0, 7200000, day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH), 0, 7200000));
        paid(SettingsUtils.getAppPreferences(RuntimeEnvironment.getApplication()).edit());
        TimeShiftSettingsActivity change = alarmScreen(TimeShiftSettingsActivity.class, "timeChangeSettings");
        // Turns on time-change mode, turns useSleepHours off and sets 15-minute steps.
        clickPref(change, "gentleTimeShift");
        clickPref(change, "useSleepHours");
        clickPref(change, "timeShiftStep");
        PlaylistJobsTest.enter("15");
        AlarmSettings alarm = savedAlarm(0);
        assertEquals(AlarmSettings.AdjustMode.TIME_CHANGE, alarm.adjustWakeupTime);
        assertEquals(15, alarm.timeChangeMinutes);
        assertTrue(!alarm.useSleepHours);
        Calendar wake = Calendar.getInstance();
        wake.setTimeInMillis(alarm.removeLightOffset(scheduled()));
        // 4 steps of 15 minutes make the hour: each day nearer the change wakes 15 minutes earlier
        long daysLeft = Math.round((SettingsUtils.findNextTimeZoneChange(alarm) - wake.getTimeInMillis()) / 86400000.0);
        assertEquals(alarm.wakeUpHour * 60 + alarm.wakeUpMinute - 15 * (4 - daysLeft), wake.get(Calendar.HOUR_OF_DAY) * 60 + wake.get(Calendar.MINUTE));
    }
}
