/*
 * Lists the stored weather locations held in the app settings and lets the user pick the current
 * one or add a new one. The nested fragment reads and changes the settings' location list
 * directly, so adding, removing or selecting an entry changes the same object that saveLocations
 * writes to preferences. A tap makes that entry current, saves and closes the screen. Adding goes
 * through a city entry dialog whose result is appended and saved.
 */
package com.gallatra.gentlewakeup.Weather;

import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.List;

import app.list.BaseListFragment;
import app.settings2.SettingsUtils;
import app.weather2.LocationFinder;
import com.gallatra.gentlewakeup.SettingsStuff.BaseSettingsActivity;
import location.StoredLocation;

public class LocationListActivity extends BaseSettingsActivity {

    /**
     * Created in onCreate, where its flags are set before showFragment receives it.
     */
    LocationPicker localCityListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The four base-list flags are cleared before the fragment is shown.
        localCityListFragment = new LocationPicker();
        localCityListFragment.nameEnabled = false;
        localCityListFragment.shuffleEnabled = false;
        localCityListFragment.extraEnabled = false;
        localCityListFragment.sortEnabled = false;

        showFragment(localCityListFragment, savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public static class LocationPicker extends BaseListFragment {

        public LocationPicker() {

        }

        /**
         * Handed to the city entry dialog in onAddClicked as its location source.
         */
        LocationFinder locationSource = new LocationFinder();

        @Override
        public List getItems() {
            // Returns the settings field itself, so list edits from the base fragment land in the
            // settings that saveLocations persists.
            return activityLauncher.appSettings.soundSettings.locations;
        }

        @Override
        public String getListName() {
            return "";
        }

        @Override
        public void renameList(String val) {

        }

        @Override
        public String getItemLabel(int i) {
            // Assumes every list element is a StoredLocation; any other element type throws
            // ClassCastException.
            return ((StoredLocation) getItems().get(i)).displayName;
        }

        @Override
        public int compareItems(Object item1, Object item2) {
            // Every pair compares equal.
            return 0;
        }

        @Override
        public void onItemsChanged() {
            // Resets the selection to 0 when it falls past the end: with 3 locations and
            // currentIndex 2, removing one leaves size 2, so the index becomes 0. Indices still in
            // range are left unchanged.
            if(activityLauncher.appSettings.soundSettings.currentIndex >= activityLauncher.appSettings.soundSettings.locations.size()) {
                activityLauncher.appSettings.soundSettings.currentIndex = 0;
            }
        }

        @Override
        public String getExtraLabel() {
            return null;
        }

        @Override
        public String getExtra2Label() {
            return null;
        }

        @Override
        public void onItemChecked(int i, boolean isChecked) {
            // Indices outside the list are ignored. The index is set before saving so the saved
            // settings carry it, and the screen closes only after the save.
            if(i < activityLauncher.appSettings.soundSettings.locations.size() && i>=0) {
                activityLauncher.appSettings.soundSettings.currentIndex = i;
                saveLocations();
                settingsActivity.onBackPressed();
            }
        }

        void saveLocations() {
            // Writes the whole sound settings block; apply() commits in the background.
            SharedPreferences.Editor editor = SettingsUtils.getAppPreferences(appContext).edit();
            activityLauncher.appSettings.soundSettings.save(editor);
            editor.apply();
        }

        @Override
        public void onExtraClicked() {

        }

        @Override
        public void onExtra2Clicked() {

        }

        private void onLocationChosen(StoredLocation location, boolean isCancelled, boolean shouldRemoveCurActivity) {
            // Does nothing once the fragment is detached; isCancelled and shouldRemoveCurActivity
            // are not read.
            if(isAdded()) {
                // A null location reports a GPS error and nothing is added.
                if(location == null) {
                    SettingsUtils.showGpsError(appContext);
                }
                else {
                    // The demo location is replaced by the first real one
                    if(getItems().size() == 1 && "Hawaii (Demo)".equalsIgnoreCase(((StoredLocation) getItems().get(0)).displayName)) {
                        removeItem(0);
                    }
                    addItem(location, false);
                    saveLocations();
                }
            }
        }

        @Override
        public void onAddClicked() {
            // Starts as a location with an empty name, passed to the dialog.
            StoredLocation newLocation = new StoredLocation("");

            SettingsUtils.showCityEntryDialog(appContext, settingsActivity, this, settingsActivity, locationSource,
                    newLocation,
                    (location, isCancelled, shouldRemoveCurActivity) -> onLocationChosen(location, isCancelled, shouldRemoveCurActivity));
        }


    }


}
