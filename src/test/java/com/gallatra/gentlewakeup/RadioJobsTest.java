/*
 * Robolectric tests that drive the radio station picker through its request, filter and sort
 * dialogs, reaching it once from a playlist and once from an alarm's sound settings. settle
 * advances the main looper and polls while a progress dialog shows. choose calls settle and then
 * taps a labelled row in the newest choice dialog. tap clicks a screen button and hands each label
 * to choose in turn, so a chain of dialogs can be answered in one call. The screen-opening helpers
 * come from AlarmEditJobsTest and PlaylistJobsTest.
 */
package com.gallatra.gentlewakeup;

import static com.gallatra.gentlewakeup.AlarmEditJobsTest.alarmScreen;
import static com.gallatra.gentlewakeup.AlarmEditJobsTest.open;
import static com.gallatra.gentlewakeup.AlarmEditJobsTest.paid;
import static com.gallatra.gentlewakeup.AlarmEditJobsTest.pick;
import static com.gallatra.gentlewakeup.AlarmEditJobsTest.pickValue;
import static com.gallatra.gentlewakeup.AlarmEditJobsTest.returnTo;
import static com.gallatra.gentlewakeup.PlaylistJobsTest.add;
import static com.gallatra.gentlewakeup.PlaylistJobsTest.enter;
import static com.gallatra.gentlewakeup.PlaylistJobsTest.rows;
import static com.gallatra.gentlewakeup.PlaylistJobsTest.stations;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import com.gallatra.gentlewakeup.SettingsStuff.PlayListActivity;
import com.gallatra.gentlewakeup.SettingsStuff.SelectRadioActivity;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.SoundSettingsActivity;
import app.settings2.SettingsUtils;

/**
 * Issue 15, job 5: the radio screen's sort, filters and multiple pick.
 */
@RunWith(RobolectricTestRunner.class)
public class RadioJobsTest {

    /** Waits while the screen's progress dialog shows (a directory request on its worker thread). */
    static void settle() throws InterruptedException {
        // Runs at most 100 rounds with a 100 ms sleep each, so it gives up after about ten seconds
        // without failing; a later assertion then reports the unfinished list.
        for (int i = 0; i < 100; i++) {
            // Idling first lets posted results run, which is what dismisses the progress dialog
            // once a request ends.
            shadowOf(Looper.getMainLooper()).idle();
            Dialog latest = ShadowDialog.getLatestDialog();
            // Returns at once when no dialog was ever shown, or when the newest one is a choice
            // dialog rather than a progress dialog.
            if (!(latest instanceof ProgressDialog) || !latest.isShowing()) return;
            Thread.sleep(100);
        }
    }

    /** Taps the row of the latest choice dialog whose label starts with the given text. */
    static void choose(String label) throws InterruptedException {
        // Settling first makes sure the newest dialog is the one built after any pending request,
        // not the loading dialog.
        settle();
        ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
        for (int i = 0; i < items.getCount(); i++) {
            // Matching by prefix lets a label such as "english (8)" be found as "english" plus its
            // count, and the first matching row wins.
            if (items.getItemAtPosition(i).toString().startsWith(label)) {
                pick(i);
                // A pick can start a new directory request, so the list is settled again before
                // the caller asserts on it.
                settle();
                return;
            }
        }
        // The label is put in the message so a missing row names itself.
        throw new AssertionError("no row " + label);
    }

    /** Taps a button of the radio screen and chooses the given rows in the dialogs it opens. */
    static void tap(SelectRadioActivity radio, int button, String... labels) throws InterruptedException {
        radio.findViewById(button).performClick();
        // Each label answers the dialog that is newest at that moment, so "By language" then
        // "english (8)" answers the menu first and then the list that the menu opens.
        for (String label : labels) choose(label);
    }

    @Test
    public void sortAndFiltersShapeTheListAndSeveralStationsGoToThePlaylist() throws Exception {
        // The preference editor is handed to paid before any screen opens, so the checks below run
        // with the app's paid state.
        paid(SettingsUtils.getAppPreferences(RuntimeEnvironment.getApplication()).edit());
        SoundSettingsActivity sound = alarmScreen(SoundSettingsActivity.class, "soundSettings");
        // Setting the first sound provider to playlist11 is what lets the sound settings open the
        // playlist screen.
        pickValue(sound, "soundProvider0", "playlist11");
        PlayListActivity list = open(sound, PlayListActivity.class);
        add(list, 4);
        SelectRadioActivity radio = open(list, SelectRadioActivity.class);
        RecyclerView rows = stations(radio);
        tap(radio, R.id.extraButton, "By language", "english (8)");
        // The count in the chosen row's label matches the rows left after the language request:
        // eight.
        assertEquals(8, rows(rows).size());
        tap(radio, R.id.extraButton2, "Country", "US (3)");
        // With no sort chosen, the three US rows come in descending order of their trailing
        // number: 530, 355, 240.
        assertEquals(Arrays.asList("Rock Valley (US - 530)", "Bay News Talk (US - 355)", "Prairie Country (US - 240)"), rows(rows));
        tap(radio, R.id.sortButton, "Name");
        // After sorting by Name, the number after the country is empty, so the second field of a
        // row follows the active sort.
        List<String> byName = Arrays.asList("Bay News Talk (US - )", "Prairie Country (US - )", "Rock Valley (US - )");
        assertEquals(byName, rows(rows));
        // The first and third rows of the name-sorted list are picked, Bay News Talk and Rock
        // Valley, and both come back, as numList 2 shows.
        rows.getChildAt(0).performClick();
        rows.getChildAt(2).performClick();
        radio.findViewById(R.id.selectButton).performClick();
        assertEquals(2, shadowOf(radio).getResultIntent().getIntExtra("numList", 0));
        returnTo(list, radio);
        // The two new stations follow the playlist's two earlier entries, in the order of the
        // sorted list rather than the order they were tapped.
        assertEquals(Arrays.asList("Ocean waves", "Birds", "Bay News Talk", "Rock Valley"), rows(list.findViewById(R.id.recycler_view)));

        add(list, 4);
        radio = open(list, SelectRadioActivity.class);
        // Reopening the picker keeps both the name sort and the country filter, and the filter
        // button shows the filter as its caption.
        assertEquals(byName, rows(stations(radio)));
        assertEquals("Filter: Country (US)", ((TextView) radio.findViewById(R.id.extraButton2)).getText().toString());
    }

    @Test
    public void requestsFiltersAndSortsEachFollowTheirFieldAndTheAlarmGetsOneStation() throws Exception {
        SoundSettingsActivity sound = alarmScreen(SoundSettingsActivity.class, "soundSettings");
        pickValue(sound, "soundProvider0", "selectRadio");
        // Opened from the alarm's sound settings with the selectRadio provider, this is the mode
        // in which only one station can be returned.
        SelectRadioActivity radio = open(sound, SelectRadioActivity.class);
        RecyclerView rows = stations(radio);
        tap(radio, R.id.extraButton, "By country", "DE (3)");
        // extraButton chooses what the directory is asked for, and extraButton2 narrows those
        // results; here the country request alone gives three DE rows.
        assertEquals(Arrays.asList("Silent Station (DE - 999)", "Morning Meadow FM (DE - 412)", "Harbour Jazz (DE - 187)"), rows(rows));
        tap(radio, R.id.extraButton2, "Tag", "ambient (2)");
        // The tag filter works within the country results, so the DE list goes from three rows to
        // two.
        assertEquals(Arrays.asList("Silent Station (DE - 999)", "Morning Meadow FM (DE - 412)"), rows(rows));
        tap(radio, R.id.extraButton, "By tag", "jazz (2)");
        tap(radio, R.id.extraButton2, "Language", "german (1)");
        // A new tag request replaces the country results, and the language filter then leaves one
        // row.
        assertEquals(Arrays.asList("Harbour Jazz (DE - 187)"), rows(rows));
        tap(radio, R.id.extraButton, "Most voted");
        // The Name filter opens a text prompt instead of a list, and its OK button stays disabled
        // until something is typed.
        tap(radio, R.id.extraButton2, "Name");
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        enter("JAZZ");
        // Typing "JAZZ" still matches "Jazz", so the name filter ignores case.
        assertEquals(Arrays.asList("Harbour Jazz (DE - 187)", "Canal Jazz Amsterdam (NL - 143)"), rows(rows));
        tap(radio, R.id.extraButton2, "No filter");
        // Clearing the filter shows the whole most-voted result again, 19 rows.
        assertEquals(19, rows.getAdapter().getItemCount());
        String[] sorts = {"Tag", "Most listened", "Country", "State", "Language", "Trend"};
        // Each expected first row shows the field of that sort in parentheses, for example the
        // tags for Tag and the state for State.
        String[] firsts = {"Northern Lights Ambient (NO - ambient,electronic)", "Sunrise Pop Radio (GB - 4410)", "Alpine Classics (AT)",
                "Onda Latina (ES - Andalusia)", "Canal Jazz Amsterdam (NL - dutch)", "Sunrise Pop Radio (GB - 40)"};
        for (int i = 0; i < sorts.length; i++) {
            tap(radio, R.id.sortButton, sorts[i]);
            assertEquals(firsts[i], rows(rows).get(0));
        }
        rows.getChildAt(0).performClick();
        // Two rows are tapped, but numList is 1 and the display name matches the second row, so in
        // this mode a later tap replaces the earlier pick.
        rows.getChildAt(1).performClick();
        radio.findViewById(R.id.selectButton).performClick();
        assertEquals(1, shadowOf(radio).getResultIntent().getIntExtra("numList", 0));
        assertTrue(rows(rows).get(1).startsWith(shadowOf(radio).getResultIntent().getStringExtra("soundDisplayName0")));
    }
}
