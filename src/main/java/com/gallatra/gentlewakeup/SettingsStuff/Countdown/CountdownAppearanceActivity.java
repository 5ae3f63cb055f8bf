/*
 * Hosts a settings screen that edits how a countdown is displayed, writing every change straight
 * into the fields of data.countdown. The fragment's onCreate loads the preference XML, then checks
 * each preference against the preview view: if the layout lacks the element that preference
 * affects, the preference is removed from the screen. Otherwise it is seeded from data.countdown
 * and given a listener that stores the new value and calls refreshUi. refreshUi then recomputes
 * which preferences are enabled and what their summaries say, before handing off to the base
 * class. The view, data, appContext, settingsActivity and activityLauncher fields come from the
 * base classes and are read right after super.onCreate, so they must be ready by then.
 */
package com.gallatra.gentlewakeup.SettingsStuff.Countdown;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.preference.TwoStatePreference;
import android.util.Log;

import com.gallatra.gentlewakeup.R;

import java.util.HashSet;
import java.util.Set;

import app.countdown.CountdownConfig;

import app.settings2.SettingsUtils;

/**
 * Activity shell whose only job is to create the appearance fragment and pass it to the base
 * activity's setupFragment.
 */
public class CountdownAppearanceActivity extends CountdownBaseActivity {

    /**
     * Kept so the activity holds a reference to the fragment it installed.
     */
    AppearancePreferences appearanceFragment;

    @Override
    protected void onCreate(Bundle instance) {
        super.onCreate(instance);
        Log.d("", "CountdownAppearanceActivity");
        appearanceFragment =
                new AppearancePreferences();
        // The saved-state bundle is passed along with the fragment so setupFragment can tell a
        // fresh start from a recreation.
        setupFragment(appearanceFragment,instance);
    }


    //===========================
    // AppearancePreferences
    //===========================
    public static class AppearancePreferences extends CountdownFragmentBase {


        /**
         * Each preference block follows the same order: look it up, decide from the layout whether
         * to keep it, set its state from the model, then attach its listener.
         */
        @Override
        public void onCreate(Bundle instance) {

            super.onCreate(instance);
            // Must run before any findPreference call, since the keys below only exist once this
            // XML is inflated.
            addPreferencesFromResource(R.xml.pref_countdown_appearance);

// === multi unit preference
            multiUnitPref = (MultiSelectListPreference) findPreference("countdownMultiUnit");
            // The multi-unit list only matters when the layout shows separate unit fields, which
            // is detected through the years element.
            if(view.findViewById(R.id.years) == null) {
                SettingsUtils.removePreferenceFromScreen(this, multiUnitPref);
            } else {
                // A nonzero appWidgetId means widget mode, where seconds are not offered as a
                // unit.
                if(data.appWidgetId != 0) {
                    SettingsUtils.removeMultiSelectEntry(multiUnitPref, "seconds");
                }
                // Turns the unit bit mask into the entry values the list checks; for example, a
                // mask with only days and hours set gives {"days","hours"}.
                Set<String> val = new HashSet<String>();
                if(data.countdown.isUnitSet(CountdownConfig.UNIT_YEARS))   val.add("years");
                if(data.countdown.isUnitSet(CountdownConfig.UNIT_MONTHS))  val.add("months");
                if(data.countdown.isUnitSet(CountdownConfig.UNIT_WEEKS))   val.add("weeks");
                if(data.countdown.isUnitSet(CountdownConfig.UNIT_DAYS))    val.add("days");
                if(data.countdown.isUnitSet(CountdownConfig.UNIT_HOURS))   val.add("hours");
                if(data.countdown.isUnitSet(CountdownConfig.UNIT_MINUTES)) val.add("minutes");
                if(data.countdown.isUnitSet(CountdownConfig.UNIT_SECONDS)) val.add("seconds");
                multiUnitPref.setValues(val);
                // Unlike the plain bindings further down, this listener goes through
                // applyPremiumLock with request code 901, as do auto-unit and single-unit.
                SettingsUtils.applyPremiumLock(multiUnitPref,appContext,settingsActivity,activityLauncher,901,
                        new Preference.OnPreferenceChangeListener() {
                            public boolean onPreferenceChange(Preference preference, Object newValue) {
                                HashSet hash = (HashSet) newValue;
                                // The mask is cleared first and then rebuilt from the selected
                                // set, so units the user unticked drop out; an empty selection
                                // leaves the mask at 0.
                                data.countdown.multiUnitMask = 0;
                                if (hash.contains("years")) data.countdown.addUnit(CountdownConfig.UNIT_YEARS);
                                if (hash.contains("months")) data.countdown.addUnit(CountdownConfig.UNIT_MONTHS);
                                if (hash.contains("weeks")) data.countdown.addUnit(CountdownConfig.UNIT_WEEKS);
                                if (hash.contains("days")) data.countdown.addUnit(CountdownConfig.UNIT_DAYS);
                                if (hash.contains("hours")) data.countdown.addUnit(CountdownConfig.UNIT_HOURS);
                                if (hash.contains("minutes")) data.countdown.addUnit(CountdownConfig.UNIT_MINUTES);
                                if (hash.contains("seconds")) data.countdown.addUnit(CountdownConfig.UNIT_SECONDS);
                                // Refreshing here updates the multi-unit summary from
                                // describeRepeat; returning true accepts the change.
                                refreshUi();
                                return true;
                            }
                        },null
                );
            }

// === auto unit preference
            autoUnitPref = (SwitchPreference) findPreference("countdownAutoUnit");
            // Auto-unit and the single-unit list are kept or removed together, since both depend
            // on the single-value element.
            if(view.findViewById(R.id.countdownSingleValue) == null) {
                SettingsUtils.removePreferenceFromScreen(this, autoUnitPref);
            } else {
                autoUnitPref.setChecked(data.countdown.autoUnit);
                SettingsUtils.applyPremiumLock(autoUnitPref,appContext,settingsActivity,activityLauncher,901,
                        new Preference.OnPreferenceChangeListener() {
                            public boolean onPreferenceChange(Preference preference, Object newValue) {
                                // Turning auto-unit on makes refreshUi disable the single-unit
                                // list.
                                data.countdown.autoUnit = (boolean) newValue;
                                refreshUi();
                                return true;
                            }
                        },null
                );
            }

// === show zeros preference
            showZerosPref = (SwitchPreference) findPreference("countdownShowZeros");
            // Show-zeros applies to the multi-unit display, so it uses the same years check as the
            // multi-unit list.
            if(view.findViewById(R.id.years) == null) {
                SettingsUtils.removePreferenceFromScreen(this, showZerosPref);
            } else {
                showZerosPref.setChecked(data.countdown.showZeros);
                SettingsUtils.bindChangeListener(appContext, showZerosPref,(Preference pref,Object newValue)->
                {return(setShowZeros(pref,newValue));});
            }

// === show date preference
            showDatePref = (SwitchPreference) findPreference("countdownShowDate");
            // The date option stays if either the short or the long target view exists, and is
            // removed only when both are missing.
            if( (view.findViewById(R.id.countdownTargetShort) == null)
                && (view.findViewById(R.id.countdownTargetLong) == null)) {
                SettingsUtils.removePreferenceFromScreen(this, showDatePref);
            } else {
                showDatePref.setChecked(data.countdown.showDate);
                SettingsUtils.bindChangeListener(appContext, showDatePref,(Preference pref,Object newValue)->
                {return(setShowDate(pref,newValue));});
            }

// === arrow up
            arrowUpPref = (SwitchPreference) findPreference("countdownArrowUp");
            // The up and down arrow options both hinge on the same arrow element, so they are
            // always kept or removed together.
            if(view.findViewById(R.id.countdownArrow) == null) {
                SettingsUtils.removePreferenceFromScreen(this, arrowUpPref);
            } else {
                arrowUpPref.setChecked(data.countdown.arrowUp);
                SettingsUtils.bindChangeListener(appContext, arrowUpPref,(Preference pref,Object newValue)->
                {return(setArrowUp(pref,newValue));});
            }

// === arrow down
            arrowDownPref = (SwitchPreference) findPreference("countdownArrowDown");
            if(view.findViewById(R.id.countdownArrow) == null) {
                SettingsUtils.removePreferenceFromScreen(this, arrowDownPref);
            } else {
                arrowDownPref.setChecked(data.countdown.arrowDown);
                SettingsUtils.bindChangeListener(appContext, arrowDownPref,(Preference pref,Object newValue)->
                {return(setArrowDown(pref,newValue));});
            }

// === show units preference
            showUnitsPref = (SwitchPreference) findPreference("countdownShowUnits");
            // Show-units stays if any one of the three unit label views is present.
            if((view.findViewById(R.id.yearsUnit) == null)
                    && (view.findViewById(R.id.countdownSingleUnitShort) == null)
                    && (view.findViewById(R.id.countdownSingleUnitLong) == null)) {
                SettingsUtils.removePreferenceFromScreen(this, showUnitsPref);
            } else {
                showUnitsPref.setChecked(data.countdown.showUnits);
                SettingsUtils.bindChangeListener(appContext, showUnitsPref,(Preference pref,Object newValue)->
                {return(setShowUnits(pref,newValue));});
            }

// === count forward/backward preference
            TwoStatePreference forwardPref = (SwitchPreference) findPreference("countdownForward");
            // Direction applies to every layout, so there is no removal check, and it is kept in a
            // local because refreshUi never reads the preference itself.
            forwardPref.setChecked(data.countdown.forward);
            SettingsUtils.bindChangeListener(appContext, forwardPref,(Preference pref,Object newValue)->
            {return(setForward(pref,newValue));});

// === single unit preference
            singleUnitPref = (ListPreference) findPreference("countdownSingleUnit");
            if(view.findViewById(R.id.countdownSingleValue) == null) {
                SettingsUtils.removePreferenceFromScreen(this, singleUnitPref);
            } else {
                // As with the multi-unit list, seconds are dropped in widget mode.
                if(data.appWidgetId != 0) {
                    SettingsUtils.removeListEntry(singleUnitPref,"seconds");
                }
                // The stored value selects the matching entry; its label becomes the summary in
                // refreshUi.
                singleUnitPref.setValue(data.countdown.countdownSingleUnit);
                SettingsUtils.applyPremiumLock(singleUnitPref,appContext,settingsActivity,activityLauncher,901,
                        new Preference.OnPreferenceChangeListener() {
                            public boolean onPreferenceChange(Preference preference, Object newValue) {
                                data.countdown.countdownSingleUnit = (String) newValue;
                                refreshUi();
                                return true;
                            }
                        },null
                );
            }

// === preview preference
            Preference preview = (Preference) findPreference("preview");
            // The preview entry holds no value; clicking it only opens the preview.
            SettingsUtils.bindClickListener(appContext,preview,(Preference pref)->
            {return(openPreview(pref));});

// === end of preferences

            refreshUi();
        }


        //====================================================================================
        // setters
        //====================================================================================
        private boolean setShowZeros(Preference preference, Object newValue) {
            // Each setter below works the same way: it casts the switch's Boolean value into one
            // countdown field, refreshes, and returns true so the switch keeps the new state.
            data.countdown.showZeros = (boolean) newValue;
            refreshUi();
            return true;
        }

        private boolean setShowDate(Preference preference, Object newValue) {
            data.countdown.showDate = (boolean) newValue;
            refreshUi();
            return true;
        }

        private boolean setArrowUp(Preference preference, Object newValue) {
            data.countdown.arrowUp = (boolean) newValue;
            refreshUi();
            return true;
        }

        private boolean setArrowDown(Preference preference, Object newValue) {
            data.countdown.arrowDown = (boolean) newValue;
            refreshUi();
            return true;
        }

        private boolean setShowUnits(Preference preference, Object newValue) {
            data.countdown.showUnits = (boolean) newValue;
            refreshUi();
            return true;
        }

        private boolean setForward(Preference preference, Object newValue) {
            // The direction flag also controls whether arrowUpPref is enabled, so refreshUi greys
            // out that switch when counting backward.
            data.countdown.forward = (boolean) newValue;
            refreshUi();
            return true;
        }


        //====================================================================================
        // openPreview
        //====================================================================================
        private boolean openPreview(Preference preference) {
            // Launches the settings activity through activityLauncher with request code 1, handing
            // over the current data so the preview reflects unsaved edits.
            SettingsUtils.launchSettingsWithDefaults(settingsActivity,1,activityLauncher,data);
            return true;
        }

        //====================================================================================
        // preference fields
        //====================================================================================
        SwitchPreference autoUnitPref;
        /**
         * These fields are assigned in onCreate even when their preference is then removed from
         * the screen, so refreshUi can still call methods on them.
         */
        SwitchPreference showZerosPref;
        SwitchPreference arrowUpPref;
        SwitchPreference arrowDownPref;
        SwitchPreference showUnitsPref;
        SwitchPreference showDatePref;
        MultiSelectListPreference multiUnitPref;
        ListPreference singleUnitPref;

        //====================================================================================
        // refreshUi
        //====================================================================================
        @Override
        public void refreshUi( ) {
            // The single-unit list is enabled only when the layout has a single-value element and
            // auto-unit is off; for example, with autoUnit true it is greyed out even though it is
            // shown.
            singleUnitPref.setEnabled((view.findViewById(R.id.countdownSingleValue) != null) && (!data.countdown.autoUnit));
            String moreText = "";
            // A nonzero appWidgetId (widget mode) means seconds were removed from the unit lists in onCreate, so
            // the summary carries a note explaining why.
            if(data.appWidgetId != 0) {
                moreText = "\n\n" + appContext.getString(R.string.no_seconds_note);
            }
            // Only one summary is rewritten per refresh: the single-unit label when that list is
            // enabled, otherwise the multi-unit description, and in both cases the widget note is
            // appended.
            if(singleUnitPref.isEnabled()) {
                // lookupEntryLabel maps the stored unit value to its display label using the
                // list's parallel entry and value arrays.
                singleUnitPref.setSummary(SettingsUtils.lookupEntryLabel(data.countdown.countdownSingleUnit,singleUnitPref.getEntries(),singleUnitPref.getEntryValues()) + moreText);
            } else {
                multiUnitPref.setSummary(data.countdown.describeRepeat(appContext) + moreText);
            }
            arrowUpPref.setEnabled(data.countdown.forward);
            // The base refresh runs last, after this class has set its enabled states and
            // summaries.
            super.refreshUi();
        }
    }
}
