/*
 * Sound source that wraps an ordered list of other sound sources and plays the one at
 * currentIndex. The constructor builds a default list from bundled sound arrays, chosen by the
 * playlist key in soundName. getSettings then replaces that list with any list stored in shared
 * preferences under keys prefixed by soundName. putSettings writes those same keys, and
 * onMenuAction opens PlayListActivity for editing and reloads from preferences when it returns.
 * getResId and getUri delegate to the current entry and give 0 or null when the index is out of
 * range.
 */
package com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.soundProvider;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.gallatra.gentlewakeup.R;
import com.gallatra.gentlewakeup.SettingsStuff.BaseSettingsActivity;
import com.gallatra.gentlewakeup.SettingsStuff.PlayListActivity;
import com.gallatra.gentlewakeup.Tools.StartActivityProxy.StartActivityProvider;
import com.gallatra.gentlewakeup.Tools.StartActivityProxy.StartActivityResponse;
import com.gallatra.gentlewakeup.Tools.Tools;

import java.util.ArrayList;

public class SoundPlaylist implements SoundProvider{
    public String name;  //display name of the list
    public String soundName;  //value of the list
    public String soundDisplayName = "";
    /**
     * Position in playList of the sound to play; it is loaded from preferences and range-checked
     * only in getResId and getUri.
     */
    public int currentIndex;
    /**
     * Defaults are all SoundInternal, but a stored list may hold any SoundProvider type that
     * SoundProviderHandler rebuilds.
     */
    public ArrayList<SoundProvider> playList = new ArrayList<>();

    public SoundPlaylist(String soundName, String soundDisplayName, Context context){
        this.soundName = soundName;
        this.soundDisplayName = soundDisplayName;
        // Kept so the list can be reloaded from preferences after editing in onMenuAction.
        settings = Tools.getSettings(context);

        // Each key selects a category and is matched exactly, so playlist1 or any unknown key
        // falls through to the default list at the end.
        if (soundName.equals("playlist2")){
            name = context.getResources().getStringArray(R.array.soundCategoryEntries)[1];
            addPlayList(context,R.array.soundNaturalWakeupValues,R.array.soundNaturalWakeupEntries);

        }else if (soundName.equals("playlist3")){
            name = context.getResources().getStringArray(R.array.soundCategoryEntries)[2];
            addPlayList(context,R.array.soundInstrumentalWakeupValues,R.array.soundInstrumentalWakeupEntries);

        }else if (soundName.equals("playlist4")){
            name = context.getResources().getStringArray(R.array.soundCategoryEntries)[3];
            addPlayList(context,R.array.soundNaturalSleepValues,R.array.soundNaturalSleepEntries);

        }else if (soundName.equals("playlist5")){
            name = context.getResources().getStringArray(R.array.soundCategoryEntries)[5];
            addPlayList(context,R.array.soundHomeSleepValues,R.array.soundHomeSleepEntries);

        }else if (soundName.equals("playlist6")){
            name = context.getResources().getStringArray(R.array.soundCategoryEntries)[6];
            addPlayList(context,R.array.soundTravelingSleepValues,R.array.soundTravelingSleepEntries);

        }else if (soundName.equals("playlist7")){   //natural sounds
            // Combined lists join categories in order, so playlist7 holds all the wake-up nature
            // sounds followed by all the sleep nature sounds.
            name = context.getString(R.string.natural_sounds);
            addPlayList(context,R.array.soundNaturalWakeupValues,R.array.soundNaturalWakeupEntries);
            addPlayList(context,R.array.soundNaturalSleepValues,R.array.soundNaturalSleepEntries);

        }else if (soundName.equals("playlist8")){   //natural instrumental sounds
            name = context.getString(R.string.natural_instrumental_sounds);
            addPlayList(context,R.array.soundNaturalWakeupValues,R.array.soundNaturalWakeupEntries);
            addPlayList(context,R.array.soundNaturalSleepValues,R.array.soundNaturalSleepEntries);
            addPlayList(context,R.array.soundInstrumentalWakeupValues,R.array.soundInstrumentalWakeupEntries);

        }else if (soundName.equals("playlist9")){   //Home- and traveling sounds
            name = context.getString(R.string.home_journey_sounds);
            addPlayList(context,R.array.soundHomeSleepValues,R.array.soundHomeSleepEntries);
            addPlayList(context,R.array.soundTravelingSleepValues,R.array.soundTravelingSleepEntries);

        }else if (soundName.equals("playlist10")){
            // A fixed selection by array position; each index must exist in both the value and the
            // entry array, or reading it throws.
            name = context.getString(R.string.water_sounds);
            playList.add(new SoundInternal(context.getResources().getStringArray(R.array.soundNaturalWakeupValues)[4]
                    ,context.getResources().getStringArray(R.array.soundNaturalWakeupEntries)[4]));
            playList.add(new SoundInternal(context.getResources().getStringArray(R.array.soundNaturalWakeupValues)[5]
                    ,context.getResources().getStringArray(R.array.soundNaturalWakeupEntries)[5]));
            playList.add(new SoundInternal(context.getResources().getStringArray(R.array.soundNaturalWakeupValues)[11]
                    ,context.getResources().getStringArray(R.array.soundNaturalWakeupEntries)[11]));
            playList.add(new SoundInternal(context.getResources().getStringArray(R.array.soundNaturalWakeupValues)[12]
                    ,context.getResources().getStringArray(R.array.soundNaturalWakeupEntries)[12]));
            playList.add(new SoundInternal(context.getResources().getStringArray(R.array.soundNaturalSleepValues)[1]
                    ,context.getResources().getStringArray(R.array.soundNaturalSleepEntries)[1]));
            playList.add(new SoundInternal(context.getResources().getStringArray(R.array.soundNaturalSleepValues)[2]
                    ,context.getResources().getStringArray(R.array.soundNaturalSleepEntries)[2]));
            playList.add(new SoundInternal(context.getResources().getStringArray(R.array.soundNaturalSleepValues)[3]
                    ,context.getResources().getStringArray(R.array.soundNaturalSleepEntries)[3]));
            playList.add(new SoundInternal(context.getResources().getStringArray(R.array.soundNaturalSleepValues)[4]
                    ,context.getResources().getStringArray(R.array.soundNaturalSleepEntries)[4]));
            playList.add(new SoundInternal(context.getResources().getStringArray(R.array.soundNaturalSleepValues)[5]
                    ,context.getResources().getStringArray(R.array.soundNaturalSleepEntries)[5]));
            playList.add(new SoundInternal(context.getResources().getStringArray(R.array.soundNaturalSleepValues)[6]
                    ,context.getResources().getStringArray(R.array.soundNaturalSleepEntries)[6]));
            playList.add(new SoundInternal(context.getResources().getStringArray(R.array.soundNaturalSleepValues)[7]
                    ,context.getResources().getStringArray(R.array.soundNaturalSleepEntries)[7]));
            playList.add(new SoundInternal(context.getResources().getStringArray(R.array.soundNaturalSleepValues)[8]
                    ,context.getResources().getStringArray(R.array.soundNaturalSleepEntries)[8]));

        }else if (soundName.equals("playlist11")){
            // Starts with two sounds; once a stored version exists, getSettings replaces them.
            name = context.getString(R.string.custom_playlist);
            //use this as default
            playList.add(new SoundInternal(context.getResources().getStringArray(R.array.soundNaturalSleepValues)[1]
                    ,context.getResources().getStringArray(R.array.soundNaturalSleepEntries)[1]));
            playList.add(new SoundInternal(context.getResources().getStringArray(R.array.soundNaturalWakeupValues)[0]
                    ,context.getResources().getStringArray(R.array.soundNaturalWakeupEntries)[0]));

        }else{  //default
            name = context.getString(R.string.birds_waves_motivational_music);
            playList.add(new SoundInternal(context.getResources().getStringArray(R.array.soundNaturalSleepValues)[1]
                    ,context.getResources().getStringArray(R.array.soundNaturalSleepEntries)[1]));
            playList.add(new SoundInternal(context.getResources().getStringArray(R.array.soundNaturalWakeupValues)[0]
                    ,context.getResources().getStringArray(R.array.soundNaturalWakeupEntries)[0]));
            playList.add(new SoundInternal(context.getResources().getStringArray(R.array.soundInstrumentalWakeupValues)[0]
                    ,context.getResources().getStringArray(R.array.soundInstrumentalWakeupEntries)[0]));
        }

        //obtain saved version
        getSettings(settings);
    }

    /**
     * Appends every sound of one category, pairing value i with entry i, so the entry array must
     * be at least as long as the value array.
     */
    void addPlayList(Context context, int soundValuesRes, int soundEntriesRes){
        String[] soundValues = context.getResources().getStringArray(soundValuesRes);
        String[] soundEntries = context.getResources().getStringArray(soundEntriesRes);
        for (int i=0; i<soundValues.length; i++){
            playList.add(new SoundInternal(soundValues[i],soundEntries[i]));
        }
    }

    /**
     * Stores the list under keys prefixed with soundName: _numList, _listName and _currentIndex,
     * plus one entry group per sound at soundName_0, soundName_1 and so on. For example, a
     * three-sound playlist2 writes playlist2_numList = 3 and entries under playlist2_0 to
     * playlist2_2.
     */
    public void putSettings(SharedPreferences.Editor settingsEditor){
        final String SETTINGS_PLAY_LIST_NUM_LIST = soundName+"_numList";
        final String SETTINGS_PLAY_LIST_CURRENT_INDEX = soundName+"_currentIndex";
        final String SETTINGS_PLAY_LIST_NAME = soundName+"_listName";

        settingsEditor.putInt(SETTINGS_PLAY_LIST_NUM_LIST, playList.size());
        settingsEditor.putString(SETTINGS_PLAY_LIST_NAME, name);
        settingsEditor.putInt(SETTINGS_PLAY_LIST_CURRENT_INDEX, currentIndex);

        // One handler is reused for every entry; each setSoundProvider call replaces the previous
        // sound before that sound's data is written.
        SoundProviderHandler soundProviderHandler = new SoundProviderHandler();
        //loop through playlist
        for (int i=0; i<playList.size(); i++){
            //put sound name and sound displayName
            soundProviderHandler.setSoundProvider(playList.get(i));
            soundProviderHandler.putSettings(settingsEditor,soundName +"_"+String.valueOf(i));
        }

    }

    /**
     * Preferences captured by the constructor and reused when PlayListActivity returns.
     */
    SharedPreferences settings;


    @Override
    public String getDisplayName() {
        return soundDisplayName;
    }

    @Override
    public String getEntryValue() {
        return soundName;
    }

    @Override
    public String toString() {
        return ", playListName='" + soundName + '\'';
    }



    /**
     * Reads back what putSettings wrote, using the list name as the presence marker. Without it,
     * the constructor's defaults stay untouched. With it, the default list is cleared and exactly
     * numList entries are rebuilt, so a stored count of 0 leaves the playlist empty.
     */
    public void getSettings(SharedPreferences settings){
        final String SETTINGS_PLAY_LIST_NUM_LIST = soundName+"_numList";
        final String SETTINGS_PLAY_LIST_CURRENT_INDEX = soundName+"_currentIndex";
        final String SETTINGS_PLAY_LIST_NAME = soundName+"_listName";

        String tempName = settings.getString(SETTINGS_PLAY_LIST_NAME,null);
        if (tempName != null){  //only if data from user defined list is available, overwrite defaults
            //load name
            name = tempName;

            int numList = settings.getInt(SETTINGS_PLAY_LIST_NUM_LIST, 0);
            // Taken as stored and not corrected against the rebuilt list's size; an index past the
            // end makes getResId and getUri return 0 or null.
            currentIndex = settings.getInt(SETTINGS_PLAY_LIST_CURRENT_INDEX, 0);
            SoundProviderHandler soundProviderHandler = new SoundProviderHandler();

            //remove default list
            playList.clear();

            //loop through stored list
            for (int i=0; i<numList; i++){
                //get sound name and sound displayName
                soundProviderHandler.getSettings(settings,soundName +"_"+String.valueOf(i));

                //make SoundProvider
                SoundProvider soundProvider = soundProviderHandler.getSoundProvider(null /*context*/);

                //add title
                playList.add(soundProvider);
            }
        }
    }

    /**
     * A negative or too-large index, including any index on an empty list, gives 0.
     */
    @Override
    public int getResId(Context context) {
        //return the selected sound
        if (currentIndex>=0 && currentIndex < playList.size()){
            return playList.get(currentIndex).getResId(context);
        }else{
            return 0;
        }
    }

    /**
     * Same range rule as getResId, returning null when out of range; for an internal entry the
     * delegated call gives null as well.
     */
    @Override
    public Uri getUri() {
        //return the selected sound
        if (currentIndex>=0 && currentIndex < playList.size()){
            return playList.get(currentIndex).getUri();
        }else{
            return null;
        }
    }

    /**
     * Passes this playlist to PlayListActivity in a SoundProviderHandler extra, then uses
     * preferences as the return path. The result intent is ignored, and the list is reloaded by
     * getSettings before the listener is told.
     */
    @Override
    public void onMenuAction(BaseSettingsActivity activity, Context context
            , StartActivityProvider startActivityProvider, final SoundProviderListener listener) {
        //start editing the playlist
        Intent intent = activity.mPrefFragment.createIntentForSubSettings(PlayListActivity.class);

        //build SoundProviderHandler instance
        SoundProviderHandler soundProviderHandler = new SoundProviderHandler();
        // Wrapping this object lets the editor receive the current list together with its
        // soundName key.
        soundProviderHandler.setSoundProvider(this);

        //add data to intent
        intent.putExtra("soundProviderHandler", soundProviderHandler);

        //call back needed
        startActivityProvider.startActivity(intent, new StartActivityResponse() {
            @Override
            public void onActivityResult(int requestCode, Intent returnIntent) {
                //get updated data (list) from settings
                getSettings(settings);
                listener.onMenuActionFinished();
            }
        });
    }
}
