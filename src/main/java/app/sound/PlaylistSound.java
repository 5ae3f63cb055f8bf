/*
 * Holds an ordered list of sounds plus a current position, and acts as a single sound by passing
 * playback lookups to the entry at that position. The constructor seeds the list from built-in
 * resource arrays chosen by playlist id. load then replaces the name, index and entries with
 * whatever was saved under that id in the app preferences, if a saved list name exists. save
 * writes the same keys back, flattening each entry through SoundSpec. selectSound opens the
 * playlist editor and reloads from preferences when it returns, so the editor and this object
 * share state only through those preferences.
 */
package app.sound;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.gallatra.gentlewakeup.R;
import com.gallatra.gentlewakeup.SettingsStuff.BaseSettingsActivity;
import com.gallatra.gentlewakeup.SettingsStuff.PlayListActivity;

import java.util.ArrayList;

import app.settings2.SettingsUtils;

import app.launcher.ActionState;
import app.launcher.ActivityResultListener;

public class PlaylistSound implements SoundItem {

    public String displayName;
    public String playlistId;
    public String listName;
    /**
     * Position of the entry to play; it starts at 0 and may be overwritten by load. load does not
     * range-check it, so getResId and getUri check bounds themselves.
     */
    public int currentIndex;
    /**
     * Raw list of SoundItem entries that callers cast on read; its order matters because
     * currentIndex points into it.
     */
    public ArrayList sounds = new ArrayList();

    /**
     * App preferences taken at construction and reused by selectSound to reload after the editor
     * closes.
     */
    SharedPreferences prefs;

    public PlaylistSound(String playlistId, String displayName, Context context) {
        this.playlistId = playlistId;
        this.displayName = displayName;
        prefs = SettingsUtils.getAppPreferences(context);

        // Each preset id picks a label and one or more resource arrays. Presets with several
        // arrays join them in the order written; for example, playlist8 lists natural wakeup
        // sounds, then natural sleep, then instrumental wakeup.
        if (playlistId.equals("playlist2")) {
            listName = context.getResources().getStringArray(R.array.soundCategoryEntries)[1];
            addEntries(context, R.array.soundNaturalWakeupValues, R.array.soundNaturalWakeupEntries);
        }
        else
        if (playlistId.equals("playlist3")) {
            listName = context.getResources().getStringArray(R.array.soundCategoryEntries)[2];
            addEntries(context, R.array.soundInstrumentalWakeupValues, R.array.soundInstrumentalWakeupEntries);
        }
        else
        if (playlistId.equals("playlist4")) {
            listName = context.getResources().getStringArray(R.array.soundCategoryEntries)[3];
            addEntries(context, R.array.soundNaturalSleepValues, R.array.soundNaturalSleepEntries);
        }
        else
        if (playlistId.equals("playlist5")) {
            listName = context.getResources().getStringArray(R.array.soundCategoryEntries)[6];
            addEntries(context, R.array.soundHomeSleepValues, R.array.soundHomeSleepEntries);
        }
        else
        if (playlistId.equals("playlist6")) {
            listName = context.getResources().getStringArray(R.array.soundCategoryEntries)[7];
            addEntries(context, R.array.soundTravelingSleepValues, R.array.soundTravelingSleepEntries);
        }
        else
        if (playlistId.equals("playlist7")) {
            listName = context.getString(R.string.natural_sounds);
            addEntries(context, R.array.soundNaturalWakeupValues, R.array.soundNaturalWakeupEntries);
            addEntries(context, R.array.soundNaturalSleepValues, R.array.soundNaturalSleepEntries);
        }
        else
        if (playlistId.equals("playlist8")) {
            listName = context.getString(R.string.natural_instrumental_sounds);
            addEntries(context, R.array.soundNaturalWakeupValues, R.array.soundNaturalWakeupEntries);
            addEntries(context, R.array.soundNaturalSleepValues, R.array.soundNaturalSleepEntries);
            addEntries(context, R.array.soundInstrumentalWakeupValues, R.array.soundInstrumentalWakeupEntries);
        }
        else
        if (playlistId.equals("playlist9")) {
            listName = context.getString(R.string.home_journey_sounds);
            addEntries(context, R.array.soundHomeSleepValues, R.array.soundHomeSleepEntries);
            addEntries(context, R.array.soundTravelingSleepValues, R.array.soundTravelingSleepEntries);
        }
        else
        if (playlistId.equals("playlist10")) {
            // Picks single entries at fixed indexes, so the natural wakeup arrays need at least 13
            // items and the natural sleep arrays at least 9.
            listName = context.getString(R.string.water_sounds);
            sounds.add(new InternalSound(context.getResources().getStringArray(R.array.soundNaturalWakeupValues)[4], context.getResources().getStringArray(R.array.soundNaturalWakeupEntries)[4]));
            sounds.add(new InternalSound(context.getResources().getStringArray(R.array.soundNaturalWakeupValues)[5], context.getResources().getStringArray(R.array.soundNaturalWakeupEntries)[5]));
            sounds.add(new InternalSound(context.getResources().getStringArray(R.array.soundNaturalWakeupValues)[11], context.getResources().getStringArray(R.array.soundNaturalWakeupEntries)[11]));
            sounds.add(new InternalSound(context.getResources().getStringArray(R.array.soundNaturalWakeupValues)[12], context.getResources().getStringArray(R.array.soundNaturalWakeupEntries)[12]));

            sounds.add(new InternalSound(context.getResources().getStringArray(R.array.soundNaturalSleepValues)[1], context.getResources().getStringArray(R.array.soundNaturalSleepEntries)[1]));
            sounds.add(new InternalSound(context.getResources().getStringArray(R.array.soundNaturalSleepValues)[2], context.getResources().getStringArray(R.array.soundNaturalSleepEntries)[2]));
            sounds.add(new InternalSound(context.getResources().getStringArray(R.array.soundNaturalSleepValues)[3], context.getResources().getStringArray(R.array.soundNaturalSleepEntries)[3]));
            sounds.add(new InternalSound(context.getResources().getStringArray(R.array.soundNaturalSleepValues)[4], context.getResources().getStringArray(R.array.soundNaturalSleepEntries)[4]));
            sounds.add(new InternalSound(context.getResources().getStringArray(R.array.soundNaturalSleepValues)[5], context.getResources().getStringArray(R.array.soundNaturalSleepEntries)[5]));
            sounds.add(new InternalSound(context.getResources().getStringArray(R.array.soundNaturalSleepValues)[6], context.getResources().getStringArray(R.array.soundNaturalSleepEntries)[6]));
            sounds.add(new InternalSound(context.getResources().getStringArray(R.array.soundNaturalSleepValues)[7], context.getResources().getStringArray(R.array.soundNaturalSleepEntries)[7]));
            sounds.add(new InternalSound(context.getResources().getStringArray(R.array.soundNaturalSleepValues)[8], context.getResources().getStringArray(R.array.soundNaturalSleepEntries)[8]));
        }
        else
        if (playlistId.equals("playlist11")) {
            listName = context.getString(R.string.custom_playlist);
            sounds.add(new InternalSound(context.getResources().getStringArray(R.array.soundNaturalSleepValues)[1], context.getResources().getStringArray(R.array.soundNaturalSleepEntries)[1]));
            sounds.add(new InternalSound(context.getResources().getStringArray(R.array.soundNaturalWakeupValues)[0], context.getResources().getStringArray(R.array.soundNaturalWakeupEntries)[0]));
        }
        else {
            listName = context.getString(R.string.birds_waves);
            sounds.add(new InternalSound(context.getResources().getStringArray(R.array.soundNaturalSleepValues)[1], context.getResources().getStringArray(R.array.soundNaturalSleepEntries)[1]));
            sounds.add(new InternalSound(context.getResources().getStringArray(R.array.soundNaturalWakeupValues)[0], context.getResources().getStringArray(R.array.soundNaturalWakeupEntries)[0]));
        }

        // Saved data overrides the preset, so the preset is used only until something is first
        // saved under this id.
        load(prefs);
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public int getResId(Context context) {
        // An out-of-range index, including one into an empty list, yields 0 instead of throwing.
        if ((currentIndex >= 0) && (currentIndex < sounds.size())) {
            return ((SoundItem)sounds.get(currentIndex)).getResId(context);
        }
        else {
            return 0;
        }
    }

    @Override
    public String getName() {
        return playlistId;
    }

    @Override
    public void selectSound(BaseSettingsActivity activity, Context context, ActionState actionState, SoundCallback callback) {
        // Hands this playlist's type, id and label to the editor as a Serializable SoundSpec extra
        // under "soundProviderHandler".
        Intent intent = activity.fragment.createIntent(PlayListActivity.class);
        SoundSpec soundSpec = new SoundSpec();
        soundSpec.setFromSound(this);
        intent.putExtra("soundProviderHandler", soundSpec);

        // Reloads for every result code, so entries the editor saved to preferences are picked up
        // even when it returns without RESULT_OK.
        actionState.launch(intent, new ActivityResultListener() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                // load all candidates
                load(prefs);
                callback.onChanged();
            }
        });

    }

    @Override
    public Uri getUri() {
        // Same bounds rule as getResId, with null as the out-of-range result.
        if ((currentIndex >= 0) && (currentIndex < sounds.size())) {
            return ((SoundItem)sounds.get(currentIndex)).getUri();
        }
        else {
            return null;
        }
    }

    /**
     * Pairs values[i] as the name with entries[i] as the label. The entries array must be at least
     * as long as the values array, or indexing fails.
     */
    void addEntries(Context context, int valueRes, int entriesRes) {
        String[] sValues = context.getResources().getStringArray(valueRes);
        String[] sEntries = context.getResources().getStringArray(entriesRes);

        for (int i=0;i<sValues.length;i++) {
            sounds.add(new InternalSound(sValues[i], sEntries[i]));
        }
    }

    /**
     * The saved list name works as a presence marker: without it nothing changes and the preset
     * stays. Keys are prefixed by the id; for playlist7 the count is read from
     * "playlist7_numList", and entry 0 from keys such as "soundNameplaylist7_0".
     */
    public void load(SharedPreferences prefs) {
        String name = prefs.getString(playlistId + "_" + "listName", null);
        if (name != null) {
            listName = name;
            int numList = prefs.getInt(playlistId + "_" + "numList", 0);

            currentIndex = prefs.getInt(playlistId + "_" + "currentIndex", 0);

            // One SoundSpec is reused for every entry, and readFromPrefs falls back to its current
            // fields. A missing name, label or category key for entry i therefore carries entry
            // i-1's value.
            SoundSpec soundSpec = new SoundSpec();
            // The preset is cleared only once saved data is known to exist; a saved count of 0
            // leaves the list empty.
            sounds.clear();
            for (int i=0; i<numList; i++) {
                soundSpec.readFromPrefs(prefs, playlistId + "_" + String.valueOf(i));
                SoundItem sound = soundSpec.createSound(null);
                sounds.add(sound);
            }
        }
    }

    /**
     * Writes the count, name and index under the id-prefixed keys that load reads, then each entry
     * with suffix id + "_" + i; committing the editor is left to the caller. Old entries beyond a
     * smaller new count stay in preferences, but load ignores them because it reads only numList
     * entries.
     */
    public void save(SharedPreferences.Editor editor) {
        editor.putInt(playlistId + "_" + "numList", sounds.size());
        editor.putString(playlistId + "_" + "listName", listName);
        editor.putInt(playlistId + "_" + "currentIndex", currentIndex);

        SoundSpec soundSpec = new SoundSpec();
        for (int i=0; i<sounds.size(); i++) {
            soundSpec.setFromSound((SoundItem)sounds.get(i));
            soundSpec.writeToPrefs(editor, playlistId + "_" + String.valueOf(i));
        }
    }

    @Override
    public String toString() {
        return ", playListName='" + playlistId + '\'';
    }
}
