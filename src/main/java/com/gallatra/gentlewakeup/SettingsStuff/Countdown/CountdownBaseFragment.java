/*
 * Base preference fragment for countdown settings screens, built around one BaseCountdownData.
 * updateUI saves the current settings under their suffix and tells the matching widget to refresh.
 * openCountdownSubSettings launches a sub-screen with the state in the intent. onActivityResult
 * reads the returned state, re-inflates the style layout and saves again.
 */
package com.gallatra.gentlewakeup.SettingsStuff.Countdown;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;

import com.gallatra.gentlewakeup.SettingsStuff.BaseSettingsData;
import com.gallatra.gentlewakeup.SettingsStuff.BaseSettingsFragment;
import com.gallatra.gentlewakeup.Tools.Tools;

public class CountdownBaseFragment extends BaseSettingsFragment {

    BaseCountdownData baseCountdownData = new BaseCountdownData();
    View checkIds;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void updateStyle() {
        LayoutInflater li = LayoutInflater.from(context);
        // Requires countdownSettings to be non-null. The layout is inflated without a parent, so
        // it is never attached to the screen.
        checkIds = li.inflate(Tools.getLayoutResource(context, baseCountdownData.countdownSettings.countdownStyle), null);
    }

    @Override
    public void updateUI() {
        SharedPreferences settings = Tools.getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        baseCountdownData.countdownSettings.putSettings(editor, baseCountdownData.countdownPostFix);
        // commit writes synchronously, so the preferences are saved before the broadcast below
        // reaches the widget.
        editor.commit();

        //send broadcast to updated widget
        Class<?> widgetClass = baseCountdownData.getCountdownWidgetClass();
        if (widgetClass != null) {
            // Explicit intent to the widget class with a custom action, carrying mAppWidgetId so
            // the widget can tell which instance to redraw.
            Intent intentUpdate = new Intent(context, widgetClass);
            intentUpdate.setAction("com.changemystle.action.COUNTDOWN_UPDATE");
            intentUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, baseCountdownData.mAppWidgetId);
            context.sendBroadcast(intentUpdate);
        }
    }

    public static void openCountdownSubSettings(PreferenceFragment prefFragment, BaseSettingsData baseSettingsData, BaseCountdownData baseCountdownData, int requestCode, Class<?> countdownActivity) {
        Intent intent = new Intent(prefFragment.getActivity(), countdownActivity);
        baseSettingsData.toIntent(intent);
        baseCountdownData.toIntent(intent);
        prefFragment.startActivityForResult(intent, requestCode);
    }

    void openCountdownSubSettings(Class<?> countdownActivity) {
        // Always uses request code 1, which onActivityResult handles because it is neither 900 nor
        // 901.
        openCountdownSubSettings(this, baseSettingsData, baseCountdownData, 1, countdownActivity);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with request codes 900 and 901 are left to the superclass. The order matters:
        // fromIntent loads the returned state before updateStyle and updateUI use it.
        if (requestCode != 901 && requestCode != 900 && resultCode == Activity.RESULT_OK) {
            baseCountdownData.fromIntent(data, context);
            updateStyle();
            updateUI();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
