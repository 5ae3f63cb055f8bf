/*
 * Tests a typed stream link and a playlist as the sound of alarm channel 0. The test walks through
 * the sound settings, radio and playlist screens, then checks what is saved in the app preferences
 * and what the shadow players play. The list screen is edited by real touch events after rows()
 * lays it out on a phone-sized screen: dragging by the handle, removing by button or by swipe,
 * naming and shuffling. It reuses AlarmEditJobsTest's screen and pick helpers and
 * MainScreenJobsTest's alarm saving and time shifting. raw() installs a DataSource file-descriptor
 * transform that tearDown resets.
 */
package com.gallatra.gentlewakeup;

import static com.gallatra.gentlewakeup.AlarmEditJobsTest.alarmScreen;
import static com.gallatra.gentlewakeup.AlarmEditJobsTest.find;
import static com.gallatra.gentlewakeup.AlarmEditJobsTest.open;
import static com.gallatra.gentlewakeup.AlarmEditJobsTest.paid;
import static com.gallatra.gentlewakeup.AlarmEditJobsTest.pick;
import static com.gallatra.gentlewakeup.AlarmEditJobsTest.pickValue;
import static com.gallatra.gentlewakeup.AlarmEditJobsTest.playing;
import static com.gallatra.gentlewakeup.AlarmEditJobsTest.players;
import static com.gallatra.gentlewakeup.AlarmEditJobsTest.returnTo;
import static com.gallatra.gentlewakeup.AlarmEditJobsTest.savedAlarm;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import com.gallatra.gentlewakeup.SettingsStuff.PlayListActivity;
import com.gallatra.gentlewakeup.SettingsStuff.SelectRadioActivity;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.SoundSettingsActivity;
import app.settings2.SettingsUtils;
import app.sound.PlaylistSound;
import app.sound.SoundSpec;

/**
 * Issue 15, jobs 5 and 6: a typed stream link and a playlist as an alarm's sound, and the list screen they use.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistJobsTest {
    /**
     * Typed into the add dialogs of the radio screen; the stored sound name must equal it exactly.
     */
    static final String LINK = "http://127.0.0.1:9/morning.mp3";

    /** Waits until the radio screen shows the stand-in directory's stations. */
    static RecyclerView stations(Activity radio) throws InterruptedException {
        RecyclerView list = radio.findViewById(R.id.recycler_view);
        // Polls up to 100 times at 100 ms, about ten seconds, idling the main looper so posted
        // results reach the adapter; it returns the list even if it is still empty.
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return list;
    }

    /** Types text into the latest dialog's field and presses OK. */
    static void enter(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) find(dialog.getWindow().getDecorView(), EditText.class, null)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void typedStreamLinkIsSavedAsTheAlarmSoundAndPlayed() throws Exception {
        paid(SettingsUtils.getAppPreferences(RuntimeEnvironment.getApplication()).edit());
        List<ShadowMediaPlayer> players = players();
        SoundSettingsActivity sound = alarmScreen(SoundSettingsActivity.class, "soundSettings");
        pickValue(sound, "soundProvider0", "selectRadio");
        SelectRadioActivity radio = open(sound, SelectRadioActivity.class);
        int count = stations(radio).getAdapter().getItemCount();
        radio.findViewById(R.id.addListButton).performClick();
        // Surrounding blanks and a newline are added so that the saved name shows they were
        // stripped.
        enter(" " + LINK + "\n");
        // The typed link is added as one more station, and the newest player already has it as its
        // data source.
        assertEquals(count + 1, stations(radio).getAdapter().getItemCount());
        assertEquals(DataSource.toDataSource(LINK), players.get(players.size() - 1).getDataSource());
        radio.findViewById(R.id.selectButton).performClick();
        returnTo(sound, radio);
        // Channel 0 of the stored alarm must now be an external link with the link as its name.
        SoundSpec saved = savedAlarm(0).soundChannels[0];
        assertEquals(SoundSpec.ProviderType.EXTERN, saved.providerType);
        assertEquals(LINK, saved.name);
        assertEquals(DataSource.toDataSource(LINK), players.get(players.size() - 1).getDataSource());
    }

    static void yes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays the list out and draws it on a phone-sized screen, and returns its rows' labels. */
    static List<String> rows(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.draw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)));
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) labels.add(((TextView) list.getChildAt(i).findViewById(R.id.text)).getText().toString());
        return labels;
    }

    /** One touch event; after the finger is lifted the list's animations run to their end. */
    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        // A lifted finger gets one second of looper time so that move and removal animations
        // finish before rows are read; other events only run the tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(action == MotionEvent.ACTION_UP ? 1 : 0));
    }

    /** Drags the first row by its handle down through the given numbers of rows, then lets go. */
    static void drag(RecyclerView rows, float... steps) {
        View first = rows.getChildAt(0), handle = first.findViewById(R.id.move);
        // The finger goes down at the centre of the handle and the middle of the first row; each
        // step is counted in row heights, so steps 0.5, 1, 1.5 end one and a half rows lower,
        // where the finger is lifted.
        float x = handle.getLeft() + handle.getWidth() / 2f, y = first.getTop() + first.getHeight() / 2f;
        touch(rows, MotionEvent.ACTION_DOWN, x, y);
        for (float step : steps) touch(rows, MotionEvent.ACTION_MOVE, x, y + step * first.getHeight());
        touch(rows, MotionEvent.ACTION_UP, x, y + steps[steps.length - 1] * first.getHeight());
    }

    /** Adds through the playlist's "add" button: the category, then the sound(s). */
    static void add(PlayListActivity list, int category, int... sounds) {
        list.findViewById(R.id.addListButton).performClick();
        pick(category);
        // sounds may be empty, as for a category that opens another screen instead of a list.
        pick(sounds);
    }

    @Test
    public void playlistIsBuiltEditedAndSavedAsTheAlarmSound() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        paid(SettingsUtils.getAppPreferences(context).edit());
        // Grants audio read access and inserts one music entry; opening and closing its output
        // stream creates the file behind the content URI, and song keeps that URI as a string.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        ContentValues row = new ContentValues();
        row.put("title", "Sunrise Song");
        row.put("is_music", 1);
        String song = context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row).toString();
        context.getContentResolver().openOutputStream(Uri.parse(song)).close();
        List<ShadowMediaPlayer> players = players();
        SoundSettingsActivity sound = alarmScreen(SoundSettingsActivity.class, "soundSettings");
        pickValue(sound, "soundProvider0", "playlist11");
        PlayListActivity list = open(sound, PlayListActivity.class);
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        // The playlist starts with these two entries.
        assertEquals(Arrays.asList("Ocean waves", "Birds"), rows(rows));

        add(list, 0, 1);
        add(list, 3, 0);
        pick(0);
        // After the picks in category 3 the newest player plays the inserted song.
        assertEquals(DataSource.toDataSource(song), players.get(players.size() - 1).getDataSource());
        // Category 4 opens the radio screen, where the link is added and selected as the next
        // entry.
        add(list, 4);
        SelectRadioActivity radio = open(list, SelectRadioActivity.class);
        stations(radio);
        radio.findViewById(R.id.addListButton).performClick();
        enter(LINK);
        radio.findViewById(R.id.selectButton).performClick();
        returnTo(list, radio);
        assertEquals(Arrays.asList("Ocean waves", "Birds", "Forest", "Sunrise Song", LINK), rows(rows));

        list.findViewById(R.id.editListButton).performClick();
        rows(rows);
        // Dragging the first row down by one and a half rows swaps it with the second.
        drag(rows, 0.5f, 1f, 1.5f);
        assertEquals(Arrays.asList("Birds", "Ocean waves", "Forest", "Sunrise Song", LINK), rows(rows));
        // Removes the third row, Forest, which asks for confirmation first.
        touch(rows.getChildAt(2).findViewById(R.id.remove), MotionEvent.ACTION_DOWN, 1, 1);
        yes();
        assertEquals(Arrays.asList("Birds", "Ocean waves", "Sunrise Song", LINK), rows(rows));
        float y = rows.getChildAt(1).getTop() + rows.getChildAt(1).getHeight() / 2f;
        touch(rows, MotionEvent.ACTION_DOWN, 300, y);
        // The finger moves to x = 400, 750 and then 1100, beyond the 1080-pixel width, so the
        // second row is swiped out without a dialog.
        for (int dx = 100; dx <= 800; dx += 350) touch(rows, MotionEvent.ACTION_MOVE, 300 + dx, y);
        touch(rows, MotionEvent.ACTION_UP, 1100, y);
        assertEquals(Arrays.asList("Birds", "Sunrise Song", LINK), rows(rows));
        list.findViewById(R.id.nameButton).performClick();
        enter("Morning");
        list.findViewById(R.id.shuffleButton).performClick();
        List<String> shown = rows(rows);
        // Shuffling keeps the same three entries; only their order can change.
        assertEquals(new HashSet<>(Arrays.asList("Birds", "Sunrise Song", LINK)), new HashSet<>(shown));

        // Leaving the list saves it. Below, the display names must follow the shown order, and the
        // song's and the link's stored names must sit at their shown positions.
        list.onBackPressed();
        returnTo(sound, list);
        SharedPreferences prefs = SettingsUtils.getAppPreferences(context);
        assertEquals("Morning", prefs.getString("playlist11_listName", null));
        assertEquals(3, prefs.getInt("playlist11_numList", 0));
        for (int i = 0; i < 3; i++) assertEquals(shown.get(i), prefs.getString("soundDisplayNameplaylist11_" + i, null));
        assertEquals(song, prefs.getString("soundNameplaylist11_" + shown.indexOf("Sunrise Song"), null));
        assertEquals(LINK, prefs.getString("soundNameplaylist11_" + shown.indexOf(LINK), null));
        SoundSpec saved = savedAlarm(0).soundChannels[0];
        assertEquals(SoundSpec.ProviderType.PLAYLIST, saved.providerType);
        assertEquals("playlist11", saved.name);
    }

    /**
     * Set only by the alarm test; tearDown passes null to close() in the other tests.
     */
    private AppHost host;

    @After
    public void tearDown() {
        MainScreenJobsTest.close(host);
        // Removes the file-descriptor transform that raw() installs, so later tests compare data
        // sources unchanged.
        DataSource.reset();
    }

    /** A raw sound as the shadow player sees it: the start offset of its bytes in the resource table. */
    static DataSource raw(String name) throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        // Every file descriptor data source becomes "raw@" plus its offset, so a sound in the raw
        // resources is identified by where its bytes start. The expected value is built the same
        // way from the resource's own descriptor.
        DataSource.setFileDescriptorTransform((fd, offset) -> "raw@" + offset);
        try (AssetFileDescriptor file = context.getResources().openRawResourceFd(SettingsUtils.getRawResourceId(context, name))) {
            return DataSource.toDataSource("raw@" + file.getStartOffset());
        }
    }

    @Test
    public void alarmPlaysThePlaylistsSoundAndMovesOnByOneAtTheFinalSound() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = SettingsUtils.getAppPreferences(context);
        paid(prefs.edit());
        MainScreenJobsTest.saveAlarm(alarm -> {
            alarm.soundChangeFinal = true;
            alarm.soundChannels[0] = new SoundSpec(SoundSpec.ProviderType.PLAYLIST, "playlist10", "Water", "soundPlaylist");
        });
        // as if the wake-up time had been a minute ago
        MainScreenJobsTest.wakeTimeAgo(1);
        List<ShadowMediaPlayer> players = players();
        DataSource brook = raw("brook");
        host = AppHost.start("AlarmManStart");
        host.run(2);
        // One minute after the wake time the first playlist entry plays.
        assertEquals(brook, playing(players).getDataSource());
        // five minutes on: the sound ramp ends and the final sound takes over
        ShadowMediaPlayer first = playing(players);
        MainScreenJobsTest.later(host, 5);
        // Steps until a different player plays, at most 60 times.
        for (int i = 0; i < 60 && playing(players) == first; i++) host.run(1);
        assertEquals(raw("melody"), playing(players).getDataSource());
        // The final sound plays the next entry, and the playlist's stored current index moves from
        // 0 to 1.
        assertEquals(1, prefs.getInt("playlist10_currentIndex", 0));
    }

    @Test
    public void fastDragMovesTheRowAndRemovingTheCurrentSoundStartsTheListAgain() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = SettingsUtils.getAppPreferences(context);
        PlaylistSound water = new PlaylistSound("playlist10", "", context);
        // The current sound is entry 11, which is removed further down.
        water.currentIndex = 11;
        SharedPreferences.Editor editor = prefs.edit();
        water.save(editor);
        paid(editor);
        SoundSettingsActivity sound = alarmScreen(SoundSettingsActivity.class, "soundSettings");
        pickValue(sound, "soundProvider0", "playlist10");
        PlayListActivity list = open(sound, PlayListActivity.class);
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        list.findViewById(R.id.editListButton).performClick();
        List<String> before = rows(rows);
        // A quick drag from 0.2 to 2.6 rows moves the first row to third place; rows 3 and on keep
        // their places, so entry 11 is still the current sound.
        drag(rows, 0.2f, 2.6f);
        List<String> moved = Arrays.asList(before.get(1), before.get(2), before.get(0), before.get(3));
        assertEquals(moved, rows(rows).subList(0, 4));
        // Removing the row at index 11 takes out the current sound.
        touch(rows.getChildAt(11).findViewById(R.id.remove), MotionEvent.ACTION_DOWN, 1, 1);
        yes();
        list.onBackPressed();
        // Twelve entries minus one leave eleven, and removing the current sound sets the index
        // back to the start of the list.
        assertEquals(11, prefs.getInt("playlist10_numList", 0));
        assertEquals(0, prefs.getInt("playlist10_currentIndex", -1));
        for (int i = 0; i < 4; i++) assertEquals(moved.get(i), prefs.getString("soundDisplayNameplaylist10_" + i, null));
    }
}
