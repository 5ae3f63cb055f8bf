/*
 * Holds the state of one countdown being configured: its CountdownSettings, the preference-key
 * suffix, the widget id, a list position and the widget class name in thisClass. thisClass selects
 * the widget class to notify and which style arrays are offered. toIntent/fromIntent and
 * toSavedInstance/fromSavedInstance move this state between activities and across recreation. When
 * a widget launches the screen without full state, fromIntent also loads the settings from
 * preferences.
 */
package com.gallatra.gentlewakeup.SettingsStuff.Countdown;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.gallatra.gentlewakeup.R;
import com.gallatra.gentlewakeup.Tools.Tools;
import com.gallatra.gentlewakeup.widgets.CountdownWidget_1_1;
import com.gallatra.gentlewakeup.widgets.CountdownWidget_2_1;
import com.gallatra.gentlewakeup.widgets.CountdownWidget_3_1;

import java.util.ArrayList;

public class BaseCountdownData {

    public CountdownSettings countdownSettings;
    public String countdownPostFix;
    /**
     * 0 means no widget id is known.
     */
    public int mAppWidgetId = 0;
    public int position;
    /**
     * Simple widget class name such as "CountdownWidget_2_1". Any other value, including null,
     * makes the style lists offer all three sizes.
     */
    public String thisClass;

    /**
     * Returns null for any unrecognised name, and callers such as updateUI then skip the widget
     * broadcast.
     */
    public Class<?> getCountdownWidgetClass() {
        Class<?> thisClass = null;
        if ("CountdownWidget_1_1".equals(this.thisClass)) {
            thisClass = CountdownWidget_1_1.class;
        }
        else if ("CountdownWidget_2_1".equals(this.thisClass)) {
            thisClass = CountdownWidget_2_1.class;
        }
        else if ("CountdownWidget_3_1".equals(this.thisClass)) {
            thisClass = CountdownWidget_3_1.class;
        }
        return thisClass;
    }


    /**
     * The suffix depends on both getEntries and comparingString, and CountdownWidget_3_1 maps to
     * "(4x1)" and "_4_1". For example, values ["beach"] with getEntries false and
     * "CountdownWidget_3_1" become ["beach_4_1"]. An unknown comparingString leaves add empty, so
     * the items come back unchanged.
     */
    CharSequence[] addSequenceText(CharSequence[] array, boolean getEntries, String comparingString) {
        String add = "";
        //if getEntries
        if (getEntries && "CountdownWidget_1_1".equals(comparingString)) {
            add = " (1x1)";
        }
        else if (getEntries && "CountdownWidget_2_1".equals(comparingString)) {
            add = " (2x1)";
        }
        else if (getEntries && "CountdownWidget_3_1".equals(comparingString)) {
            add = " (4x1)";
        }
        //if getValues
        else if (!getEntries && "CountdownWidget_1_1".equals(comparingString)) {
            add = "_1_1";
        }
        else if (!getEntries && "CountdownWidget_2_1".equals(comparingString)) {
            add = "_2_1";
        }
        else if (!getEntries && "CountdownWidget_3_1".equals(comparingString)) {
            add = "_4_1";
        }
        ArrayList<String> arrayList = Tools.charSequencesToArrayList(array);

        for (int b = 0; b < arrayList.size(); b++) {
            arrayList.set(b, arrayList.get(b) + add);
        }
        return arrayList.toArray(new CharSequence[arrayList.size()]);
    }
    public CharSequence[] getCountdownStylesShort(Context context, int newId, boolean getEntries) {
        CharSequence[] array = context.getResources().getStringArray(newId);
        return addSequenceText(array, getEntries, "CountdownWidget_1_1");
    }
    public CharSequence[] getCountdownStylesMedium(Context context, int newId, boolean getEntries) {
        CharSequence[] array = context.getResources().getStringArray(newId);
        return addSequenceText(array, getEntries, "CountdownWidget_2_1");
    }
    public CharSequence[] getCountdownStylesLong(Context context, int newId, boolean getEntries) {
        CharSequence[] array = context.getResources().getStringArray(newId);
        return addSequenceText(array, getEntries, "CountdownWidget_3_1");
    }

    public CharSequence[] getArrayEntryOrValues(Context context, int newId, boolean getEntries) {
        CharSequence[] newArray;
        // Inside one widget, only that widget's size is offered.
        if ("CountdownWidget_1_1".equals(thisClass) || "CountdownWidget_2_1".equals(thisClass) || "CountdownWidget_3_1".equals(thisClass)) {
            CharSequence[] array = context.getResources().getStringArray(newId);
            newArray = addSequenceText(array, getEntries, thisClass);
        }
        else {
            CharSequence[] arrayShort = getCountdownStylesShort(context, newId, getEntries);
            CharSequence[] arrayMedium = getCountdownStylesMedium(context, newId, getEntries);
            CharSequence[] arrayLong = getCountdownStylesLong(context, newId, getEntries);

            ArrayList<String> arrayListShort = Tools.charSequencesToArrayList(arrayShort);
            ArrayList<String> arrayListMedium = Tools.charSequencesToArrayList(arrayMedium);
            ArrayList<String> arrayListLong = Tools.charSequencesToArrayList(arrayLong);

            // All three lists are read from the same resource, so they have equal lengths, and the
            // bound checks below only matter if that changes.
            ArrayList<String> arrayListNew = new ArrayList<>(arrayListShort.size() + arrayListMedium.size() + arrayListLong.size());

            // Interleaves by index, in the order long, medium, short. For example, values
            // ["a","b"] become ["a_4_1","a_2_1","a_1_1","b_4_1","b_2_1","b_1_1"].
            for (int i = 0; i < Math.max(Math.max(arrayListShort.size(), arrayListMedium.size()), arrayListLong.size()); i++) {
                if (i < arrayListLong.size()) arrayListNew.add(arrayListLong.get(i));
                if (i < arrayListMedium.size()) arrayListNew.add(arrayListMedium.get(i));
                if (i < arrayListShort.size()) arrayListNew.add(arrayListShort.get(i));
            }
            newArray = arrayListNew.toArray(new CharSequence[arrayListNew.size()]);
        }

        return newArray;
    }
    /**
     * Entries and values go through the same path, so index i in both refers to the same style as
     * long as the two resource arrays line up.
     */
    public CharSequence[] getEntryValues(Context context) {
        return getArrayEntryOrValues(context, R.array.countdownStylesValues, false);
    }
    public CharSequence[] getEntries(Context context) {
        return getArrayEntryOrValues(context, R.array.countdownStylesEntries, true);
    }

    public void toIntent(Intent intent) {
        // The keys must match those read in fromIntent, and countdownSettings travels as a
        // Serializable extra.
        intent.putExtra("countdownSettings", countdownSettings);
        intent.putExtra("countdownPostFix", countdownPostFix);
        intent.putExtra("mAppWidgetId", mAppWidgetId);
        intent.putExtra("position", position);
        intent.putExtra("thisClass", thisClass);
    }
    public void fromIntent(Intent intent, Context context) {
        // mAppWidgetId and position keep their current values when their extras are missing, while
        // the string and settings fields become null.
        thisClass = intent.getStringExtra("thisClass");
        mAppWidgetId = intent.getIntExtra("mAppWidgetId", mAppWidgetId);
        countdownSettings = (CountdownSettings) intent.getSerializableExtra("countdownSettings");
        countdownPostFix = intent.getStringExtra("countdownPostFix");
        position = intent.getIntExtra("position", position);

        //called from widget
        if (intent.getIntExtra("appWidgetId", 0) != 0 && (countdownSettings == null || countdownPostFix == null)) {
            mAppWidgetId = intent.getIntExtra("appWidgetId", 0);
            countdownPostFix = "countWidget" + String.valueOf(mAppWidgetId);
            countdownSettings = new CountdownSettings(thisClass);

            SharedPreferences settings = Tools.getSettings(context);
            countdownSettings.getSettings(settings, countdownPostFix);
        }

    }
    public void toSavedInstance(Bundle savedInstanceState) {
        savedInstanceState.putSerializable("countdownSettings", countdownSettings);
        savedInstanceState.putString("countdownPostFix", countdownPostFix);
        savedInstanceState.putInt("mAppWidgetId", mAppWidgetId);
        savedInstanceState.putInt("position", position);
        savedInstanceState.putString("thisClass", thisClass);
    }
    public void fromSavedInstance(Bundle savedInstanceState) {
        // Missing int keys read as 0 here, unlike fromIntent, which keeps the previous value.
        countdownSettings = (CountdownSettings) savedInstanceState.getSerializable("countdownSettings");
        countdownPostFix = savedInstanceState.getString("countdownPostFix");
        mAppWidgetId = savedInstanceState.getInt("mAppWidgetId");
        position = savedInstanceState.getInt("position");
        thisClass = savedInstanceState.getString("thisClass");
    }
}
