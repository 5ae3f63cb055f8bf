/*
 * Lets the user browse internet radio stations from a radio-browser server and pick one or more as
 * alarm sounds. The activity hosts a RadioSettingsPage, which on creation loads its saved
 * settings, finds the server address in the background and then fetches stations. Each fetch has
 * two stages: filterCategory and filterData choose the server query, whose result is kept in
 * fetched, and filterCategory2 and filterData2 narrow that result locally into stations.
 * sortCategory orders stations and picks the extra detail shown in each label. Dialogs put a typed
 * or picked value into pendingValue before a follow-up action copies it into the matching setting
 * and refreshes.
 */
package com.gallatra.gentlewakeup.SettingsStuff;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.gallatra.gentlewakeup.R;

import app.list.BaseListFragment;
import app.settings2.AlarmCheckCallback;
import app.settings2.SettingsUtils;
import app.sound.ExternalSound;
import app.sound.SoundItem;
import app.sound.SoundSpec;

import de.sfuhrm.radiobrowser4j.ConnectionParams;
import de.sfuhrm.radiobrowser4j.EndpointDiscovery;
import de.sfuhrm.radiobrowser4j.FieldName;
import de.sfuhrm.radiobrowser4j.Limit;
import de.sfuhrm.radiobrowser4j.ListParameter;
import de.sfuhrm.radiobrowser4j.Paging;
import de.sfuhrm.radiobrowser4j.RadioBrowser;
import de.sfuhrm.radiobrowser4j.SearchMode;
import de.sfuhrm.radiobrowser4j.Station;

import app.alarm.device.SoundManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import core.Action;
import logging.AppLog;

/**
 * Hosts the station page, stops its preview player when the screen closes, and saves the page's
 * request, filter and sort settings when leaving by back.
 */
public class SelectRadioActivity extends BaseSettingsActivity {

    RadioSettingsPage settings;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page is built fresh with sorting, selection and both extra buttons on: the first
        // button sets the server request and the second sets the local filter. Name, shuffle and
        // edit controls stay off.
        settings = new RadioSettingsPage();
        settings.nameEnabled = false;
        settings.shuffleEnabled = false;
        settings.extraEnabled = true;
        settings.extraButton2Enabled = true;
        settings.sortEnabled = true;
        settings.selectEnabled = true;
        settings.editEnabled = false;
        // The value read from the "multiSelect" extra is stored into multiSelect; when the extra
        // is missing, the current value is kept.
        settings.multiSelect = getIntent().getBooleanExtra("multiSelect", settings.multiSelect);
        showFragment(settings, savedInstanceState);
        // The page plays station previews through this player and stops it whenever the list
        // changes or another item is checked.
        settings.player = new SoundManager(this);
    }

    @Override
    public void onBackPressed() {
        // Stopping first keeps a preview from playing on after leaving; the settings are then
        // stored under keys ending in "Radio", the same prefix the page loads with.
        settings.player.stop();
        SharedPreferences.Editor editor = preferences.edit();
        settings.saveSettings(editor, "Radio");
        editor.apply();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Stops a preview that is still playing however the screen is closed.
        settings.player.stop();
        super.onDestroy();
    }

    /**
     * Keeps the raw server result and the filtered, sorted subset that is shown, together with the
     * request, filter and sort settings and the dialogs that change them.
     */
    public static class RadioSettingsPage extends BaseListFragment {
        public SoundManager player;
        /**
         * Assigned in onCreate, before discoverServer reads the stored server address from it.
         */
        SharedPreferences preferences;

        /**
         * Asks for a line of text: on OK, readInput stores the text in pendingValue and runs
         * action; on Cancel nothing happens.
         */
        private void promptText(Action action) {
            final EditText input = new EditText(appContext);
            input.setMaxLines(6);
            AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
            AlertDialog dialog;
            dialog = builder.setTitle(R.string.name).setView(input)
                    .setPositiveButton(R.string.ok, (dialogInterface, i) -> readInput(input, action, dialogInterface, i))
                    .setNegativeButton(R.string.cancel, RadioSettingsPage::doNothing)
                    .create();
            input.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    // Keeps OK disabled while the box is empty, so this dialog never passes an
                    // empty string on.
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(
                            !input.getText().toString().isEmpty());
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });
            dialog.show();
            // Dialog buttons exist only once the dialog is shown, so the initial disable must
            // follow show(); the box starts empty, so OK starts off.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        }

        /**
         * Builds "name (detail)", where the detail depends on sortCategory and starts with the
         * country code and " - " unless the code is null or the sort is by country. Sorting by
         * VOTES with code "DE" and 120 votes gives "Radio X (DE - 120)". Sorting by COUNTRY gives
         * "Radio X (DE)", or no parenthesis when the code is null. Sorting by NAME gives "Radio X
         * (DE - )".
         */
        @Override
        public String getItemLabel(int i) {
            Station station = stations.get(i);
            String name = station.getName();
            String label = name;
            String info2 = (station.getCountryCode() == null || "COUNTRY".equals(sortCategory)) ? "" : station.getCountryCode()+" - ";
            if ("VOTES".equals(sortCategory)) {
                info2 += station.getVotes();
            } else if ("CLICKCOUNT".equals(sortCategory)) {
                info2 += station.getClickcount();
            } else if ("TAG".equals(sortCategory)) {
                info2 += station.getTags();
            } else if ("COUNTRY".equals(sortCategory)) {
                info2 = station.getCountryCode();
            } else if ("STATE".equals(sortCategory)) {
                info2 += station.getState();
            } else if ("LANGUAGE".equals(sortCategory)) {
                info2 += station.getLanguage();
            } else if ("CLICKTREND".equals(sortCategory)) {
                info2 += station.getClicktrend();
            }

            if (info2 != null) {
                label += " ("+info2+")";
            }
            return label;
        }

        /**
         * Turns the station at index i of the shown list into a playable sound item from its
         * stream URL and name; both previews and the final selection use it.
         */
        public SoundItem createItem(int i) {
            Station station = stations.get(i);
            return SettingsUtils.createSoundItem(appContext, stations.get(i).getUrl(), station.getName());
        }

        /**
         * Key and count pairs for the request value dialog, filled by loadEntries on the worker
         * thread and read by showEntries afterwards on the UI thread.
         */
        List entries;
        private void showEntries(Action action) {
            // Tapping an entry stores its key in pendingValue, and setRequestValue then copies it
            // into filterData.
            showChoiceDialog(entries, () -> setRequestValue(action) );
        }



        /**
         * Caps the number of stations asked for in every server query and in the country scan.
         */
        Limit limit = Limit.of(10000);
        /**
         * Raw result of the last server query; sortItems filters it into stations again without
         * refetching.
         */
        ArrayList fetched = new ArrayList();
        /**
         * Stations currently listed after the local filter; indexes in labels, previews and
         * selections refer to this list.
         */
        ArrayList<Station> stations = new ArrayList();
        /**
         * Defaults for the first run, since loadSettings falls back to the current field values.
         */
        public String sortCategory = "VOTES";
        public String filterCategory = "mostVoted";
        public String filterData = "";
        public String filterCategory2 = "none";
        public String filterData2 = "";
        /**
         * Holds a typed or picked value until the follow-up action copies it into filterData or
         * filterData2.
         */
        String pendingValue = "";
        /**
         * Runs the follow-up handed to runDeferred once the new order is set.
         */
        private void onSortChosen(CharSequence[] values, Action action, DialogInterface dialogInterface, int i) {
            sortCategory = values[i].toString();
            action.run();
        }

        /**
         * Picks the local filter value: a name is typed, none clears it, and tag, language,
         * country and state offer the values found in fetched, each shown with the number of
         * fetched stations that have it.
         */
        private void chooseFilterValue(Action action) {
            if ("name".equals(filterCategory2)) {
                promptText(() -> setFilter2(action));
            } else if ("none".equals(filterCategory2)) {
                filterData2 = "";
                action.run();
            } else {
                Map<String, Integer> counts = new HashMap<>();
                // Tags and languages count once per listed value, so a station tagged jazz and
                // blues adds one to each.
                for (Station station : (ArrayList<Station>) fetched) {
                    if ("tag".equals(filterCategory2)) {
                        for (String tag : station.getTagList()) {
                            incrementCount(counts, tag);
                        }
                    } else if ("language".equals(filterCategory2)) {
                        for (String tag : station.getLanguageList()) {
                            incrementCount(counts, tag);
                        }
                    } else if ("country".equals(filterCategory2)) {
                        incrementCount(counts, station.getCountryCode());
                    } else if ("state".equals(filterCategory2)) {
                        incrementCount(counts, station.getState());
                    }
                }
                showChoiceDialog(new ArrayList(counts.entrySet()),  ()-> clearFilter2(action));
            }
        }

        /**
         * Stores the picked key as the local filter value, then runs the follow-up.
         */
        private void clearFilter2(Action action) {
            filterData2 = pendingValue;
            action.run();
        }

        /**
         * Stores the typed name as the local filter value, then runs the follow-up.
         */
        private void setFilter2(Action action) {
            filterData2 = pendingValue;
            action.run();
        }

        /**
         * Builds a button label as "tag: entry label (data)", where the entry label is the one
         * paired with category in the resource arrays; the parenthesis is left off when data is
         * null or empty.
         */
        private String describeSetting(String tag, String category, String data, CharSequence[] labels, CharSequence[] values) {
            String label = tag+": "+
                    SettingsUtils.lookupEntryLabel(category, labels, values);
            if (data != null && !data.isEmpty()) {
                label = label + " (" + data + ")";
            }
            return label;
        }

        private void setFilterData(Action action) {
            filterData = pendingValue;
            action.run();
        }



        /**
         * Set by discoverServer; every fetch and option load goes through it.
         */
        RadioBrowser browser;

        /**
         * Picks the server request value: name and state are typed, the two top lists need none,
         * and the other categories load their options from the server in the background before
         * offering them.
         */
        private void chooseRequestValue(Action action) {
            if ("name".equals(filterCategory) || "state".equals(filterCategory)) {
                promptText(() -> setFilterData(action));
            } else if ("mostVoted".equals(filterCategory) || "mostListened".equals(filterCategory)) {
                filterData = "";
                action.run();
            } else {
                runInBackground(this::loadEntries, () -> showEntries(action));
            }
        }

        private void loadEntries() {
            Map<String, Integer> options = null;
            if ("tag".equals(filterCategory)) {
                // Tags and languages come from the server with station counts.
                options = browser.listTags();
            } else if ("country".equals(filterCategory)) {
                // the country request searches by country code, and listCountries gives names
                options = new HashMap<>();
                // Only codes found among the first limit stations are offered, each with its count
                // in that sample.
                for (Station station : browser.listStations(Paging.at(0, limit.getSize()))) {
                    incrementCount(options, station.getCountryCode());
                }
            } else if ("language".equals(filterCategory)) {
                options = browser.listLanguages();
            }
            // Copied into a list so that showChoiceDialog can sort it.
            entries = new ArrayList<>(options.entrySet());
        }

        private void setRequestValue(Action action) {
            filterData = pendingValue;
            action.run();
        }

        /**
         * The text is read when OK is pressed; the dialog and button index are not used.
         */
        private void readInput(EditText input, Action action, DialogInterface dialogInterface, int i) {
            pendingValue = input.getText().toString();
            action.run();
        }

        private static void doNothing(DialogInterface dialogInterface, int i) {
        }

        /**
         * A user-entered stream link becomes a station that uses the link as both URL and name, so
         * its label shows the link.
         */
        private void addCustomStation(ExternalSound sound) {
            Station station = new Station();
            station.setUrl(sound.uri);
            station.setName(sound.uri);
            addItem(station, true);
        }

        /**
         * A stored "radioApiUrl" preference wins; otherwise endpoint discovery supplies the
         * address. Any failure is reported and swallowed, so runTask still runs the follow-up
         * reloadAll with whatever browser then holds.
         */
        private void discoverServer() {
            // select the Jersey client implementation for the REST calls
            System.setProperty("jakarta.ws.rs.client.ClientBuilder", "org.glassfish.jersey.client.JerseyClientBuilder");
            try {
                String apiUrl = preferences.getString("radioApiUrl", "");
                if (apiUrl.isEmpty()) {
                EndpointDiscovery endpointDiscovery = new EndpointDiscovery("https://github.com/sfuhrm/radiorecorder");
                Optional<String> endpointUrl = endpointDiscovery.discover();
                if (!endpointUrl.isPresent()) {
                    throw new Exception("Radiobrowser endpoint discovery failed");
                }
                apiUrl = endpointUrl.get();
                }
                ConnectionParams params = ConnectionParams
                        .builder()
                        .apiUrl(apiUrl) // a new discovered url
                        .userAgent("RadioClient.example/1.0")
                        .timeout(5000)
                        .build();

                browser = new RadioBrowser(params);
            } catch (Exception e) {
                AppLog.ErrorLog.report(e);
            }
        }


        /**
         * Offers the sort choices; entries and values are parallel arrays, so the tapped index
         * picks the matching value.
         */
        @Override
        public void runDeferred(Action action) {
            String[] entries = getResources().getStringArray(R.array.radioSortEntries);
            CharSequence[] values = getResources().getStringArray(R.array.radioSortValues);

            AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
            builder.setTitle(R.string.make_selection);
            builder.setItems(entries, (dialogInterface, i) -> onSortChosen(values, action, dialogInterface, i));
            builder.create().show();
        }

        /**
         * Applies the local filter to fetched again and re-sorts without a server call, then
         * redraws.
         */
        private void reloadStations() {
            updateButtons();
            sortItems();
            resetList();
        }

        /**
         * The category is set first so that chooseFilterValue knows how to ask for the value.
         */
        private void onFilter2Chosen(CharSequence[] values, DialogInterface dialogInterface, int i) {
            filterCategory2 = values[i].toString();
            chooseFilterValue( ()-> reloadStations() );
        }

        /**
         * Label of the second extra button, describing the local filter.
         */
        @Override
        public String getExtra2Label() {
            String[] labels = getResources().getStringArray(R.array.radioFilter2Entries);
            CharSequence[] values = getResources().getStringArray(R.array.radioFilter2Values);
            return describeSetting(appContext.getString(R.string.filter), filterCategory2, filterData2, labels, values);
        }

        /**
         * Label of the first extra button, describing the server request.
         */
        @Override
        public String getExtraLabel() {
            String[] labels = getResources().getStringArray(R.array.radioRequestEntries);
            String[] values = getResources().getStringArray(R.array.radioRequestValues);
            return describeSetting(appContext.getString(R.string.list), filterCategory, filterData, labels, values);
        }

        /**
         * Shows the entry paired with sortCategory in the same resource arrays that runDeferred
         * offers.
         */
        @Override
        public String getSortLabel() {
            String trackOrderEntries[] = getResources().getStringArray(R.array.radioSortEntries);
            String trackOrderValues[] = getResources().getStringArray(R.array.radioSortValues);

            return appContext.getString(R.string.sort)+": "+ SettingsUtils.lookupEntryLabel(sortCategory,trackOrderEntries, trackOrderValues);
        }

        /**
         * Station lists have no name: renaming does nothing and the name is empty.
         */
        @Override
        public void renameList(String newName) {

        }

        @Override
        public String getListName() {
            return "";
        }

        /**
         * A new request replaces fetched, so a local filter drawn from the old result is cleared
         * before the refetch.
         */
        private void resetFilter() {
            filterCategory2 = "none";
            filterData2 = "";
            updateButtons();
            reloadAll();
        }

        @Override
        public void confirmAction(AlarmCheckCallback alarmCheckCallback) {

        }

        /**
         * Once a request value is set, the follow-up clears the local filter and refetches from
         * the server.
         */
        private void onRequestChosen(CharSequence[] values, DialogInterface dialogInterface, int i) {
            filterCategory = values[i].toString();
            chooseRequestValue( ()-> {
                resetFilter();
            });
        }

        @Override
        public void onExtraClicked() {
            String[] labels = getResources().getStringArray(R.array.radioRequestEntries);
            CharSequence[] values = getResources().getStringArray(R.array.radioRequestValues);

            AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
            builder.setTitle(R.string.make_selection);
            builder.setItems(labels, (dialogInterface, i) -> onRequestChosen(values, dialogInterface, i));
            builder.create().show();
        }

        @Override
        public void onExtra2Clicked() {
            String[] labels = getResources().getStringArray(R.array.radioFilter2Entries);
            CharSequence[] values = getResources().getStringArray(R.array.radioFilter2Values);

            AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
            builder.setTitle(R.string.make_selection);
            builder.setItems(labels, (dialogInterface, i) -> onFilter2Chosen(values, dialogInterface, i));
            builder.create().show();
        }

        /**
         * Stops any preview whenever the list contents change.
         */
        @Override
        public void onItemsChanged() {
            player.stop();
        }

        /**
         * The base list shows the filtered list, not fetched.
         */
        @Override
        public List getItems() {
            return stations;
        }

        /**
         * Keys are the setting name plus the prefix, such as "sortCategoryRadio"; loadSettings
         * reads the same keys, so the two methods must change together.
         */
        public void saveSettings(SharedPreferences.Editor editor, String prefix) {
            editor.putString("sortCategory"+prefix, sortCategory);
            editor.putString("filterCategory"+prefix, filterCategory);
            editor.putString("filterData"+prefix, filterData);
            editor.putString("filterData2"+prefix, filterData2);
            editor.putString("filterCategory2"+prefix, filterCategory2);
        }
        /**
         * Missing keys keep each field's current value, so the first run uses the defaults
         * declared above.
         */
        public void loadSettings(SharedPreferences preferences, String prefix) {
            sortCategory = preferences.getString("sortCategory"+prefix, sortCategory);
            filterCategory = preferences.getString("filterCategory"+prefix, filterCategory);
            filterData = preferences.getString("filterData"+prefix, filterData);
            filterData2 = preferences.getString("filterData2"+prefix, filterData2);
            filterCategory2 = preferences.getString("filterCategory2"+prefix, filterCategory2);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // preferences is assigned here, before discoverServer reads the server address from it
            // on the worker thread.
            loadSettings(preferences = SettingsUtils.getAppPreferences(appContext), "Radio");
            // Discovery and the first fetch both use the network, so they run off the UI thread,
            // and the fetch starts only after discovery returns.
            runInBackground(this::discoverServer, this::reloadAll);
        }

        /**
         * Runs on the worker thread. The progress dialog is dismissed and the follow-up run on the
         * UI thread only when the action completes. If the action throws, the dialog is dismissed
         * and the follow-up is skipped. If postAction is null, the dialog is never dismissed here.
         */
        private void runTask(Action action, Action postAction, ProgressDialog progressDialog) {
            try {
                action.run();
                if (postAction != null) {
                    settingsActivity.runOnUiThread(() -> {
                        progressDialog.dismiss();
                        postAction.run();
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                settingsActivity.runOnUiThread(progressDialog::dismiss);
            }
        }

        /**
         * Shows the progress dialog on the calling UI thread, then starts a new thread for each
         * task.
         */
        void runInBackground(Action action, Action postAction) {
            ProgressDialog progressDialog = new ProgressDialog(appContext);
            progressDialog.show();
            new Thread(() -> runTask(action, postAction, progressDialog)).start();
        }

        /**
         * Refetches from the server, then redraws if the page is still attached.
         */
        void reloadAll() {
            runInBackground(this::fetchStations, this::refreshIfAdded);
        }

        private void refreshIfAdded() {
            // The fetch can outlast the page, so a detached fragment is not redrawn.
            if (isAdded()) {
                resetList();
            }
        }

        /**
         * Case-insensitive ascending with empty strings after non-empty ones: ("", "b") gives 1,
         * so "b" comes first; two empty strings compare equal.
         */
        int compareStrings(String s1, String s2) {
            return s1.isEmpty() && s2.isEmpty() ? 0 :
                    (s2.isEmpty() ? -1 : (s1.isEmpty() ? 1 :
                            s1.compareToIgnoreCase(s2)));
        }

        /**
         * Highest count first, with an empty key last: counts of 5 for e1 and 12 for e2 give 12 -
         * 5 = 7, so the entry with 12 comes first.
         */
        private static int compareEntries(Object o1, Object o2) {
            Map.Entry e1 = (Map.Entry) o1;
            String s1 = (String) e1.getKey();
            Map.Entry e2 =  (Map.Entry) o2;
            String s2 = (String) e2.getKey();

            return ("".equals(s1) && "".equals(s2)) ? 0 :
                    ("".equals(s1) ? 1 : ("".equals(s2) ? -1 :
                            ((Integer)e2.getValue()).intValue() - ((Integer)e1.getValue()).intValue()));
        }

        /**
         * finalEntries is the same sorted list the labels were built from, so index i is the
         * tapped entry.
         */
        private void onEntryChosen(List<Map.Entry> finalEntries, Action action, DialogInterface dialogInterface, int i) {
            pendingValue = (String) finalEntries.get(i).getKey();
            action.run();
        }

        /**
         * Sorts the given list in place, so the caller's list is reordered too, then labels each
         * entry as "key (count)", such as "jazz (42)".
         */
        private void showChoiceDialog(List list, Action action) {
            Collections.sort(list, (o1, o2) -> compareEntries(o1,o2));
            CharSequence[] charEntries = new CharSequence[list.size()];
            for (int i=0; i < list.size(); i++) {
                Map.Entry entry = (Map.Entry) list.get(i);
                charEntries[i] = (String) entry.getKey()+" ("+entry.getValue()+")";
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
            builder.setTitle(R.string.make_selection);
            builder.setItems(charEntries, (dialogInterface, i) -> onEntryChosen(list, action, dialogInterface, i));
            builder.create().show();
        }

        /**
         * Adds one to the count for k, starting from zero when k is absent; a HashMap also counts
         * a null k under its own key.
         */
        private void incrementCount(Map<String, Integer> updatedOptions, String k) {
            Integer v = updatedOptions.get(k);
            if (v == null) {
                v = 0;
            }
            v += 1;
            updatedOptions.put(k, v);
        }

        /**
         * The link dialog hands each entered stream link to addCustomStation.
         */
        @Override
        public void onAddClicked() {
            SettingsUtils.showStreamLinkDialog(appContext, x -> addCustomStation(x));
        }

        /**
         * Writes the count as "numList" and each selected station's sound spec with the suffix
         * "0", "1" and so on into this activity's intent, in selection order. Selecting indexes 4
         * and 9 writes numList 2, then station 4 with "0" and station 9 with "1". Leaving through
         * onBackPressed also saves the settings.
         */
        @Override
        public void onItemsSelected(List selected) {
            Intent intent = settingsActivity.getIntent();
            SoundSpec soundSpec = new SoundSpec();
            intent.putExtra("numList", selected.size());
            int counter = 0;
            for (int sel : (List<Integer>) selected) {
                soundSpec.setFromSound(createItem(sel));
                soundSpec.writeToIntent(intent, String.valueOf(counter));
                counter += 1;
            }
            settingsActivity.onBackPressed();
        }

        /**
         * Stopping first means only the newly checked station plays; unchecking just stops the
         * preview.
         */
        @Override
        public void onItemChecked(int key, boolean checked) {
            player.stop();
            if (checked) {
                player.play(appContext, 0.5f, false, false, false, createItem(key), 3, true);
            }
            super.onItemChecked(key, checked);
        }

        /**
         * Runs on the worker thread and replaces fetched with the query filterCategory names: a
         * top list, or a search by name, tag, exact country code, state or language using
         * filterData. Any other category leaves fetched unchanged. The local filter is then
         * applied.
         */
        void fetchStations() {
            if ("mostVoted".equals(filterCategory)) {
                fetched = new ArrayList<>(browser.listTopVoteStations(limit));
            } else if ("mostListened".equals(filterCategory)) {
                fetched = new ArrayList<>(browser.listTopClickStations(limit));
            } else if ("name".equals(filterCategory)) { // name
                fetched = searchStations(SearchMode.BYNAME);
            } else if ("tag".equals(filterCategory)) { // tag
                fetched = searchStations(SearchMode.BYTAG);
            } else if ("country".equals(filterCategory)) { // country
                fetched = searchStations(SearchMode.BYCOUNTRYCODEEXACT);
            } else if ("state".equals(filterCategory)) { // state
                fetched = searchStations(SearchMode.BYSTATE);
            } else if ("language".equals(filterCategory)) { // language
                fetched = searchStations(SearchMode.BYLANGUAGE);
            }
            sortItems();
        }

        /**
         * Asks for up to limit stations from the first result, ordered by name on the server.
         */
        ArrayList searchStations(SearchMode searchMode) {
            return new ArrayList<>(browser.listStationsBy(Paging.at(0, limit.getSize()), searchMode, filterData, ListParameter.create().order(FieldName.NAME)));
        }

        /**
         * Rebuilds stations from fetched. With none, every station passes; tag and language need
         * an exact entry in the station's list; name and state match a case-insensitive substring;
         * country needs a case-insensitive equal code. A name filter of "rock" keeps "Classic ROCK
         * FM". The base sort then runs.
         */
        @Override
        public void sortItems() {
            stations = new ArrayList<>();
            for (Station station : (ArrayList<Station>) fetched) {
                if ("none".equals(filterCategory2) ||
                        ("tag".equals(filterCategory2) && station.getTagList().contains(filterData2)) ||
                        ("language".equals(filterCategory2) && station.getLanguageList().contains(filterData2)) ||
                        ("name".equals(filterCategory2) && station.getName().toLowerCase().contains(filterData2.toLowerCase())) ||
                        ("country".equals(filterCategory2) && station.getCountryCode().equalsIgnoreCase(filterData2)) ||
                        ("state".equals(filterCategory2) && station.getState().toLowerCase().contains(filterData2.toLowerCase()))) {
                    stations.add(station);
                }
            }
            super.sortItems();
        }

        /**
         * Votes, clicks and click trend sort highest first; text fields sort by compareStrings,
         * ascending with empties last; any other category leaves all stations equal.
         */
        @Override
        public int compareItems(Object o1, Object o2) {
            Station station1 = (Station) o1;
            Station station2 = (Station) o2;
            // most votes first:
            return "VOTES".equals(sortCategory) ? station2.getVotes().compareTo(station1.getVotes()) :
                    "CLICKCOUNT".equals(sortCategory) ? station2.getClickcount().compareTo(station1.getClickcount()) :
                            "NAME".equals(sortCategory) ? compareStrings(station1.getName(), station2.getName()) :
                                    "TAG".equals(sortCategory) ? compareStrings(station1.getTags(), station2.getTags()) :
                                            "COUNTRY".equals(sortCategory) ? compareStrings(station1.getCountryCode(), station2.getCountryCode()) :
                                                    "STATE".equals(sortCategory) ? compareStrings(station1.getState(), station2.getState()) :
                                                            "LANGUAGE".equals(sortCategory) ? compareStrings(station1.getLanguage(), station2.getLanguage()) :
                                                                    "CLICKTREND".equals(sortCategory) ? station2.getClicktrend().compareTo(station1.getClicktrend()) :
                                                                            0;
        }
    }
}
