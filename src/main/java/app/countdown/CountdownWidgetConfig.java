/*
 * Carries one countdown widget's configuration: the countdown being edited, the preference prefix
 * it is stored under, the widget id, a position and the provider class name as a string.
 * readIntent fills these from launch extras. When an appWidgetId extra is given but the countdown
 * or prefix is missing, it loads the countdown from app preferences under "countWidget" plus the
 * id. saveState, restoreState and writeIntent move the same five values through a Bundle or Intent
 * under shared keys. Style choices are built from string arrays with a size suffix chosen by
 * widgetClass, and the same string selects the provider class.
 */
package app.countdown;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.gallatra.gentlewakeup.R;
import com.gallatra.gentlewakeup.widgets.CountdownWidget_1_1;
import com.gallatra.gentlewakeup.widgets.CountdownWidget_2_1;
import com.gallatra.gentlewakeup.widgets.CountdownWidget_3_1;

import java.util.ArrayList;

import app.settings2.SettingsUtils;

public class CountdownWidgetConfig {
    
    // countdown settings
    public CountdownConfig countdown;
    /**
     * Preference key prefix for the countdown; readIntent builds it as "countWidget" followed by
     * the widget id.
     */
    public String postFix;
    public int appWidgetId = 0;		// homescreen widget
    /**
     * Copied unchanged through intents and bundles; nothing in this class reads it otherwise.
     */
    public int position;
    /**
     * Simple provider class name; only CountdownWidget_1_1, _2_1 and _3_1 are recognised here.
     */
    public String widgetClass;

    /**
     * Appends the widget size of the given widget class to every entry,
     * e.g. " (4x1)" for display names or "_4_1" for internal values.
     */
    CharSequence[] addSizeSuffix(CharSequence[] entries, boolean human, String widgetClass) {
        // An unknown class keeps the empty suffix, so its entries come back unchanged;
        // CountdownWidget_3_1 maps to the 4x1 suffix.
        String postfix = "";
        if (human && "CountdownWidget_1_1".equals(widgetClass))
            postfix = " (1x1)";
        else if (human && "CountdownWidget_2_1".equals(widgetClass))
            postfix = " (2x1)";
        else if (human && "CountdownWidget_3_1".equals(widgetClass))
            postfix = " (4x1)";
        else if (!human && "CountdownWidget_1_1".equals(widgetClass))
            postfix = "_1_1";
        else if (!human && "CountdownWidget_2_1".equals(widgetClass))
            postfix = "_2_1";
        else if (!human && "CountdownWidget_3_1".equals(widgetClass))
            postfix = "_4_1";
        
        ArrayList<String> entryList = SettingsUtils.toStringList(entries);
        // For the 3_1 class with human false, a value such as countdown_beach becomes
        // countdown_beach_4_1.
        for (int i = 0; i < entryList.size(); i++) {
            String value = entryList.get(i);
            value += postfix;
            entryList.set(i, value);
        }
        
        return entryList.toArray(new CharSequence[entryList.size()]);
    }
    
    public void readIntent(Intent intent, Context context) {
        // A missing int extra keeps the current field value, while missing strings and a missing
        // countdown become null.
        widgetClass = intent.getStringExtra("thisClass");
    	appWidgetId = intent.getIntExtra("mAppWidgetId", appWidgetId);
    	countdown = (CountdownConfig) intent.getSerializableExtra("countdownSettings");
        postFix = intent.getStringExtra("countdownPostFix");
        position = intent.getIntExtra("position", position);
        // Falls back to stored settings only when the appWidgetId extra is nonzero and the
        // countdown or prefix is missing; this key differs from the mAppWidgetId key that
        // writeIntent uses.
        if (intent.getIntExtra("appWidgetId", 0) != 0 && (countdown == null || postFix == null)) {
            appWidgetId = intent.getIntExtra("appWidgetId", 0); 
            postFix = "countWidget" + String.valueOf(appWidgetId);
            
            // widgetClass must already be read because it is passed to the new CountdownConfig;
            // e.g. id 42 loads from prefix countWidget42.
            countdown = new CountdownConfig(widgetClass);
            countdown.loadState(SettingsUtils.getAppPreferences(context), postFix);
        }
    }
    
    public void saveState(Bundle savedInstanceState) {
        // Keys match those readIntent reads, so a saved bundle and a forwarded intent carry the
        // same values.
        savedInstanceState.putSerializable("countdownSettings", countdown);
        savedInstanceState.putString("countdownPostFix", postFix);
        savedInstanceState.putInt("mAppWidgetId", appWidgetId);
    	savedInstanceState.putInt("position", position);
        savedInstanceState.putString("thisClass", widgetClass);
    }
    
    public void restoreState(Bundle savedInstanceState) {
    	countdown = (CountdownConfig) savedInstanceState.getSerializable("countdownSettings");
        postFix = savedInstanceState.getString("countdownPostFix");
        // getInt returns 0 when the key is absent.
        appWidgetId = savedInstanceState.getInt("mAppWidgetId");
        position = savedInstanceState.getInt("position");
        widgetClass = savedInstanceState.getString("thisClass");
    }
    
    public void writeIntent(Intent intent) {
        intent.putExtra("countdownSettings", countdown);
        intent.putExtra("countdownPostFix", postFix);
        intent.putExtra("mAppWidgetId", appWidgetId);
        intent.putExtra("position", position);
        intent.putExtra("thisClass", widgetClass);
    }
    
    public CharSequence[] getStyleEntries(Context context, int id, boolean human) {
        CharSequence[] entries;
        
        // A known widget class gets only its own size suffix on every entry.
        if ("CountdownWidget_1_1".equals(widgetClass) || "CountdownWidget_2_1".equals(widgetClass) || "CountdownWidget_3_1".equals(widgetClass)) {
            entries = context.getResources().getStringArray(id);
            entries = addSizeSuffix(entries, human, widgetClass);
        }
        else { // no specific widget size: interleave the entries of all sizes
            CharSequence[] entries1x1 = get1x1Entries(context, id, human);
            CharSequence[] entries2x1 = get2x1Entries(context, id, human);
            CharSequence[] entries4x1 = get4x1Entries(context, id, human);
            
            ArrayList<String> entriesList1x1 = SettingsUtils.toStringList(entries1x1);
            ArrayList<String> entriesList2x1 = SettingsUtils.toStringList(entries2x1);
            ArrayList<String> entriesList4x1 = SettingsUtils.toStringList(entries4x1);
            
            ArrayList<String> entryListSorted = new ArrayList<String>(entriesList1x1.size() + entriesList2x1.size() + entriesList4x1.size());
            
            // Interleaves by position in 4x1, 2x1, 1x1 order; e.g. values A and B give A_4_1,
            // A_2_1, A_1_1, B_4_1, B_2_1, B_1_1. A shorter list simply drops out.
            for (int i = 0; i < Math.max(Math.max(entriesList1x1.size(), entriesList2x1.size()), entriesList4x1.size()); i++) {
                if (i < entriesList4x1.size())
                    entryListSorted.add(entriesList4x1.get(i));
                if (i < entriesList2x1.size())
                    entryListSorted.add(entriesList2x1.get(i));
                if (i < entriesList1x1.size())
                    entryListSorted.add(entriesList1x1.get(i));
            }
            
            entries = entryListSorted.toArray(new CharSequence[entryListSorted.size()]);
        }
        
        return entries;
    }
    
    public CharSequence[] get4x1Entries(Context context, int id, boolean human) {
        CharSequence[] entries4x1 = context.getResources().getStringArray(id);
        // The 3_1 class name produces the 4x1 suffix.
        return addSizeSuffix(entries4x1, human, "CountdownWidget_3_1");
    }
    
    public CharSequence[] get2x1Entries(Context context, int id, boolean human) {
        CharSequence[] entries2x1 = context.getResources().getStringArray(id);
        return addSizeSuffix(entries2x1, human, "CountdownWidget_2_1");
    }
    
    public CharSequence[] get1x1Entries(Context context, int id, boolean human) {
        CharSequence[] entries1x1 = context.getResources().getStringArray(id);
        return addSizeSuffix(entries1x1, human, "CountdownWidget_1_1");
    }
    
    /**
     * Returns null for any other or missing class name.
     */
    public Class getWidgetProviderClass() {
        if ("CountdownWidget_1_1".equals(widgetClass))
            return CountdownWidget_1_1.class;
        else if ("CountdownWidget_2_1".equals(widgetClass))
            return CountdownWidget_2_1.class;
        if ("CountdownWidget_3_1".equals(widgetClass))
            return CountdownWidget_3_1.class;
        else
            return null;
    }
    
    /**
     * Returns human-readable style names
     */
    public CharSequence[] getStyleEntryNames(Context context) {
        // Uses the same interleaving as getStyleEntryValues, so index i matches in both results
        // only if the two string arrays are in the same order.
        return getStyleEntries(context, R.array.countdownStylesEntries, true);
    }
    
    /**
     * Returns internal style names with the widget size suffix
     */
    public CharSequence[] getStyleEntryValues(Context context) {
        return getStyleEntries(context, R.array.countdownStylesValues, false);
    }
}
