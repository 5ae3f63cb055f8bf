/*
 * Holds seven on/off flags for parts of the clock display. Each flag's field name is also its key,
 * both in SharedPreferences and in the string set used by enabledKeys and setFromKeys. load and
 * save add a caller-chosen suffix to each key, so one class can keep separate copies under
 * different suffixes.
 */
package com.gallatra.gentlewakeup.SettingsStuff;

import android.content.SharedPreferences;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * Which parts of the clock display are shown.
 */
public class ClockDisplaySettings implements Serializable {
    // Day of week and next alarm
    public boolean showDayOfWeek = true;
    public boolean showNextAlarm = true;
    public boolean showNextAlarmStartMinutes = true;

    // Time and seconds
    public boolean showTime = true;
    public boolean showSeconds = false;

    // Date and time left until next alarm
    public boolean showDate = true;
    public boolean showTimeLeft = true;

    /**
     * Gives each flag that is true as its field-name string. With the defaults this set has six
     * names and lacks only "showSeconds".
     */
    Set enabledKeys(){
        Set enabledKeys = new HashSet();
        if(showDate) enabledKeys.add("showDate");
        if(showDayOfWeek) enabledKeys.add("showDayOfWeek");
        if(showTime) enabledKeys.add("showTime");
        if(showSeconds) enabledKeys.add("showSeconds");
        if(showNextAlarm) enabledKeys.add("showNextAlarm");
        if(showNextAlarmStartMinutes) enabledKeys.add("showNextAlarmStartMinutes");
        if(showTimeLeft) enabledKeys.add("showTimeLeft");
        return enabledKeys;
    }

    /**
     * The current field values act as fallbacks, so a key missing from the preferences keeps its
     * present value. The keys are built by concatenation, e.g. suffix "_nightMode" reads
     * "showTime_nightMode".
     */
    public void load(SharedPreferences sharedPref, String suffix) {
        // Day of week and next alarm
        showDayOfWeek = sharedPref.getBoolean("showDayOfWeek" + suffix, showDayOfWeek);
        showNextAlarm = sharedPref.getBoolean("showNextAlarm" + suffix, showNextAlarm);
        showNextAlarmStartMinutes = sharedPref.getBoolean("showNextAlarmStartMinutes" + suffix, showNextAlarmStartMinutes);

        // Time and seconds
        showTime = sharedPref.getBoolean("showTime" + suffix, showTime);
        showSeconds = sharedPref.getBoolean("showSeconds" + suffix, showSeconds);

        // Date and time left until next alarm
        showDate = sharedPref.getBoolean("showDate" + suffix, showDate);
        showTimeLeft = sharedPref.getBoolean("showTimeLeft" + suffix, showTimeLeft);
    }
    /**
     * Only fills the editor; the caller must apply or commit it for anything to be stored.
     */
    public void save(SharedPreferences.Editor saver, String suffix) {
        // Day of week and next alarm
        saver.putBoolean("showDayOfWeek" + suffix, showDayOfWeek);
        saver.putBoolean("showNextAlarm" + suffix, showNextAlarm);
        saver.putBoolean("showNextAlarmStartMinutes" + suffix, showNextAlarmStartMinutes);

        // Time and seconds
        saver.putBoolean("showTime" + suffix, showTime);
        saver.putBoolean("showSeconds" + suffix, showSeconds);

        // Date and time left until next alarm
        saver.putBoolean("showDate" + suffix, showDate);
        saver.putBoolean("showTimeLeft" + suffix, showTimeLeft);
    }

    /**
     * The inverse of enabledKeys: any name absent from the set turns its flag off, so an empty set
     * clears all seven. A null set throws a NullPointerException.
     */
    void setFromKeys(Set enabledKeys){
        this.showDate = enabledKeys.contains("showDate");
        this.showDayOfWeek = enabledKeys.contains("showDayOfWeek");
        this.showTime = enabledKeys.contains("showTime");
        this.showSeconds = enabledKeys.contains("showSeconds");
        this.showNextAlarm = enabledKeys.contains("showNextAlarm");
        this.showNextAlarmStartMinutes = enabledKeys.contains("showNextAlarmStartMinutes");
        this.showTimeLeft = enabledKeys.contains("showTimeLeft");
    }

    /**
     * Starts with ", " so it can be appended straight onto another settings string, as
     * NightModeSettings.toString does.
     */
    public String toString(){
        return   ", showDayOfWeek="+ showDayOfWeek
                +", showNextAlarm="+ showNextAlarm
                +", showNextAlarmStartMinutes="+ showNextAlarmStartMinutes

                +", showTime="+ showTime
                +", showSeconds="+ showSeconds

                +", showDate="+ showDate
                +", showTimeLeft="+ showTimeLeft;
    }
}
