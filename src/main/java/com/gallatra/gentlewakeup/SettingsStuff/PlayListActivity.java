/*
 * Edits a playlist of sounds. The activity rebuilds the playlist from a SoundSpec taken from saved
 * state or the launching intent, hands it to the nested list fragment, and writes it to app
 * preferences on back press and when instance state is saved. The fragment shows the playlist's
 * sounds and name, previews a sound when its row is checked, and stops the preview when items
 * change. Adding starts with a category dialog that leads to a radio picker, a single-choice list
 * for custom sounds, or a multi-choice list, and each chosen sound goes in through addItem. The
 * fragment's player and playlist fields are assigned by the activity's onCreate right after
 * showFragment.
 */
package com.gallatra.gentlewakeup.SettingsStuff;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseBooleanArray;

import com.gallatra.gentlewakeup.R;

import app.list.BaseListFragment;
import app.settings2.SettingsUtils;
import app.settings2.SoundCategories;
import app.sound.ExternalSound;
import app.sound.PlaylistSound;
import app.sound.SoundCallback;
import app.sound.SoundItem;
import app.sound.SoundSpec;

import app.alarm.device.SoundManager;

import logging.AppLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PlayListActivity extends BaseSettingsActivity {
    /**
     * Created in onCreate. savePlaylist, onBackPressed and onDestroy reach the playlist and the
     * preview player through it.
     */
    PlayListFragment playListFragment;

    public static class PlayListFragment extends BaseListFragment {
        /**
         * Playlist being edited. Its sounds list is what the list shows, and listName is its
         * title. Assigned by the enclosing activity, not by the fragment.
         */
        PlaylistSound playlist;
        public SoundManager player;
        /**
         * Most recent sound-selection dialog. It is replaced each time a category is picked, and
         * the multi-choice listener reads it to update the OK button.
         */
        AlertDialog dialog;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public List getItems() {
            // Returns the playlist's own list rather than a copy, so this is the same list that
            // savePlaylist later persists.
            return playlist.sounds;
        }

        @Override
        public String getListName() {
            return playlist.listName;
        }

        @Override
        public void onExtraClicked() {

        }

        @Override
        public void renameList(String name) {
            // Only changes the name in memory. It reaches preferences when savePlaylist runs.
            playlist.listName = name;
        }

        @Override
        public String getExtraLabel() {
            return null;
        }

        @Override
        public void onAddClicked() {
            AppLog.Logger.log("", "Playlist newItemRequested");

            String[] categoryEntries = appContext.getResources().getStringArray(R.array.soundCategoryEntries);
            // Label and value arrays are paired by index, so the position tapped in the first
            // dialog selects the matching entry in category.values.
            final SoundCategories category = SettingsUtils.buildSoundEntries(appContext.getResources().getStringArray(R.array.soundCategoryValues), categoryEntries);

            AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
            builder.setTitle(R.string.make_selection);

            builder.setItems(category.labels, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface categoryDialog, int category1) {
                    AppLog.Logger.log("", "category builder onClick");

                    // The first else binds to the SDK check and the second to this category test.
                    // Radio goes to a stream-link dialog before Android N and to
                    // SelectRadioActivity from N on.
                    if (category.values[category1].toString().equalsIgnoreCase("soundRadio"))
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                            SettingsUtils.showStreamLinkDialog(appContext, sound -> addSoundItem(sound));
                        else {
                            Intent intent = settingsActivity.fragment.createIntent(SelectRadioActivity.class);
                            intent.putExtra("multiSelect", true);
                            // The picker may return several stations, which onRadioResult unpacks.
                            settingsActivity.fragment.launch(intent, (resultCode, data) -> onRadioResult(resultCode, data));
                        }
                    else {
                        // Labels and identifiers are kept as parallel lists. Position i in both
                        // lists describes the same sound, and findSound depends on that.
                        ArrayList<CharSequence> entries = new ArrayList<>();
                        final ArrayList<CharSequence> values = new ArrayList<>();
                        // "soundAll" gathers options from every source. Any other category reads
                        // resource arrays named after its value, so a value "soundX" reads
                        // soundXValues and soundXEntries.
                        if (category.values[category1].toString().equalsIgnoreCase("soundAll"))
                            SettingsUtils.collectOptions(appContext, settingsActivity, false, category.values[category1].toString(), entries, values);
                        else {
                            values.addAll(Arrays.asList(settingsActivity.getResources().getStringArray(
                                    settingsActivity.getResources().getIdentifier(category.values[category1].toString() + "Values",
                                            "array", settingsActivity.getPackageName()))));
                            entries.addAll(Arrays.asList(settingsActivity.getResources().getStringArray(
                                    settingsActivity.getResources().getIdentifier(category.values[category1].toString() + "Entries",
                                            "array", settingsActivity.getPackageName()))));
                        }

                        CharSequence[] filtered_entries = entries.toArray(new CharSequence[entries.size()]);
                        CharSequence[] filtered_values = values.toArray(new CharSequence[values.size()]);
                        entries.clear();
                        values.clear();
                        // The lists are copied into arrays and cleared, and filterEntries then
                        // refills the same lists with the kept pairs. From here on entries and
                        // values hold only filtered items, so dialog positions line up with
                        // findSound indexes.
                        SettingsUtils.filterEntries(activityLauncher, filtered_entries, filtered_values, (ArrayList) entries, (ArrayList) values, false, appContext);
                        // Only the labels are turned back into an array because the dialog
                        // displays labels. The values stay in the list for lookups.
                        filtered_entries = entries.toArray(new CharSequence[entries.size()]);

                        AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
                        builder.setTitle(R.string.make_selection);

                        // Custom sounds use a plain list, so each tap adds one sound straight away
                        // and the dialog needs no OK button.
                        if (category.values[category1].toString().equalsIgnoreCase("soundCustom"))
                            builder.setItems(filtered_entries, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int category2) {
                                    AppLog.Logger.log("", "sound builder onClick");
                                    player.stop();
                                    final SoundItem sound = findSound(entries, values, category2);

                                    // The sound is added only from the callback, after selectSound
                                    // reports a change.
                                    sound.selectSound(settingsActivity, appContext, settingsActivity, new SoundCallback() {
                                        @Override
                                        public void onChanged() {
                                            AppLog.Logger.log("", "soundProvider onMenuActionFinished");
                                            // Without access, a sound that is not built in opens
                                            // the premium screen with request 901 and is not
                                            // added. Built-in sounds are added either way.
                                            if (!activityLauncher.appSettings.hasAccess(activityLauncher.inAppInfo.id, SettingsUtils.getAppPreferences(appContext))) {
                                                if (SettingsUtils.isNotBuiltInSound((String) values.get(category2), false)) {
                                                    settingsActivity.fragment.startActivityWithRequest(901, PremiumPreferenceActivity.class);
                                                    return;
                                                }
                                            }
                                            // Single additions pass true. Multi-choice additions
                                            // pass false, and a radio batch passes true only for
                                            // its last sound.
                                            addItem(sound, true);
                                        }
                                    });
                                }
                            });
                        else {
                            // Checking a row only validates the sound. Nothing is added until OK
                            // is pressed, which reads whatever rows are still checked then.
                            builder.setMultiChoiceItems(filtered_entries, null, new DialogInterface.OnMultiChoiceClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialogInterface, final int item, boolean isChecked) {
                                    if (isChecked) {
                                        final SoundItem sound = findSound(entries, values, item);
                                        sound.selectSound(settingsActivity, appContext, settingsActivity, new SoundCallback() {
                                            @Override
                                            public void onChanged() {
                                                AppLog.Logger.log("", "soundProvider onMenuActionFinished");

                                                AlertDialog alert = (AlertDialog) dialogInterface;
                                                if (!activityLauncher.appSettings.hasAccess(activityLauncher.inAppInfo.id, SettingsUtils.getAppPreferences(appContext))) {
                                                    if (SettingsUtils.isNotBuiltInSound((String) values.get(item), false)) {
                                                        // Unchecking a sound that is not allowed keeps it
                                                        // out of the positions that the OK handler collects.
                                                        alert.getListView().setItemChecked(item, false);
                                                        settingsActivity.fragment.startActivityWithRequest(901, PremiumPreferenceActivity.class);
                                                    }
                                                }
                                            }
                                        });
                                    }
                                    // Uses the dialog field assigned below, which is this same
                                    // dialog, so OK is enabled only while a row is checked.
                                    updateOkButton(dialog);
                                }
                            });
                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    ArrayList<Integer> selectedPositions = new ArrayList<>();
                                    // The sparse array maps list positions to checked flags and
                                    // may contain unchecked entries. For example, rows 0 and 2
                                    // checked give two findSound calls with keys 0 and 2.
                                    SparseBooleanArray sp = ((AlertDialog) dialog).getListView().getCheckedItemPositions();
                                    if (sp != null) {
                                        for (int finc = 0; finc < sp.size(); finc++)
                                            if (sp.valueAt(finc)) {
                                                final SoundItem sound = findSound(entries, values, sp.keyAt(finc));
                                                addItem(sound, false);
                                            }
                                    }
                                }
                            });
                            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                        }

                        dialog = builder.create();
                        dialog.show();
                        // Called after show() because the dialog's buttons exist only once it is
                        // shown. With nothing checked, this starts OK disabled.
                        updateOkButton(dialog);
                    }
                }
            });

            AlertDialog alert11 = builder.create();
            alert11.show();
        }

        private void onRadioResult(int resultCode, Intent data) {
            if (resultCode == Activity.RESULT_OK) {
                // Each returned sound is stored under its index as a string key. With count 3 it
                // reads "0", "1" and "2", and only "2" is added with true. A missing count reads
                // as 0 and adds nothing.
                int count = data.getIntExtra("numList", 0);
                if (count > 0)
                    for (int finc = 0; finc < count; finc++) {
                        SoundSpec sp = new SoundSpec();
                        sp.readFromIntent(data, String.valueOf(finc));
                        addItem(sp.createSound(appContext), finc == count - 1);
                    }
            }
        }

        /**
         * Callback target for the stream-link dialog used before Android N.
         */
        private void addSoundItem(ExternalSound sound) {
            addItem(sound, true);
        }

        /**
         * Builds the sound from the value and label at the same position, so both lists must stay
         * in step after filtering.
         */
        public SoundItem findSound(ArrayList<CharSequence> entries, ArrayList<CharSequence> values, int item) {
            return SettingsUtils.createSoundItem(appContext, (String) values.get(item), (String) entries.get(item));
        }

        public void updateOkButton(AlertDialog dialog) {
            boolean enable = dialog.getListView().getCheckedItemCount() > 0;
            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(enable);
        }

        @Override
        public String getExtra2Label() {
            return null;
        }

        @Override
        public void onItemsChanged() {
            // Stops any preview so it does not keep playing a sound whose row may have moved or
            // been removed.
            player.stop();
        }

        @Override
        public void onExtra2Clicked() {

        }

        @Override
        public String getItemLabel(int index) {
            SoundItem itm = (SoundItem) playlist.sounds.get(index);
            return SettingsUtils.labelWithError(appContext, itm);
        }

        @Override
        public int compareItems(Object itm1, Object itm2) {
            // Treats every pair as equal, so no item ranks above another.
            return 0;
        }

        @Override
        public void onItemChecked(int index, boolean checked) {
            // Stopping first means at most one preview plays. Checking starts the tapped sound,
            // and unchecking only silences it.
            player.stop();

            if (checked)
                player.play(appContext, (float) 0.5, false, false, false, (SoundItem) playlist.sounds.get(index), 3, true);
            super.onItemChecked(index, checked);
        }
    }

    void savePlaylist() {
        SharedPreferences.Editor edt = SettingsUtils.getAppPreferences(this).edit();

        // Keeps the stored position inside the list after removals. For example, 3 sounds with
        // currentIndex 3 resets to 0, and an empty list also gives 0.
        if (playListFragment.playlist.currentIndex >= playListFragment.playlist.sounds.size())
            playListFragment.playlist.currentIndex = 0;
        playListFragment.playlist.save(edt);
        // apply() writes asynchronously, so the editor's changes are committed without blocking
        // the screen.
        edt.apply();
    }

    @Override
    public void onBackPressed() {
        // The preview stops and the playlist is saved before the superclass handles the back
        // press.
        playListFragment.player.stop();
        savePlaylist();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Stops a preview that is still playing however the screen is closed.
        playListFragment.player.stop();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A new fragment is created each time the activity is created, and its player and playlist
        // are then filled in directly.
        playListFragment = new PlayListFragment();
        showFragment(playListFragment, savedInstanceState);

        playListFragment.player = new SoundManager(this);
        SoundSpec sp;
        // After a restore the spec comes from saved state. That is the same spec the intent
        // carried, while edits reach preferences through savePlaylist.
        if (savedInstanceState != null)
            sp = (SoundSpec) savedInstanceState.getSerializable("soundProviderHandler");
        else
            sp = (SoundSpec) getIntent().getSerializableExtra("soundProviderHandler");
        // The spec must describe a playlist, because the result is cast to PlaylistSound.
        playListFragment.playlist = (PlaylistSound) sp.createSound(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saving here persists edits before the activity can be destroyed. The bundle then keeps
        // only the original spec from the intent, which onCreate uses to rebuild the playlist.
        savePlaylist();
        outState.putSerializable("soundProviderHandler", (SoundSpec) getIntent().getSerializableExtra("soundProviderHandler"));
        super.onSaveInstanceState(outState);
    }
}
