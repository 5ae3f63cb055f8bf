/*
 * Base fragment for countdown settings screens; it owns one CountdownWidgetConfig. The launch
 * helpers put the AlarmBundle and then the config into an intent for a subactivity. When a result
 * comes back with RESULT_OK, onActivityResult reads the config, re-inflates the style layout and
 * calls refreshUi. refreshUi saves the countdown to the app preferences and broadcasts an update
 * to the widget provider.
 */
package com.gallatra.gentlewakeup.SettingsStuff.Countdown;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import app.countdown.CountdownWidgetConfig;

import app.settings.AlarmBundle;
import app.settings.BaseSettingsFragment;

import app.settings2.SettingsUtils;

import logging.AppLog;

public class CountdownFragmentBase extends BaseSettingsFragment {
    CountdownWidgetConfig data = new CountdownWidgetConfig();
    /**
     * The AlarmBundle is written before the config in the same intent; here the result returns to
     * the activity, while launchFromFragment returns it to the fragment.
     */
    public static void launchFromActivity(Activity activity, AlarmBundle activityLauncher, CountdownWidgetConfig data, int requestCode, Class<?> subactivityClass) {
        Intent intent = new Intent(activity, subactivityClass);
        activityLauncher.writeToIntent(intent);
        data.writeIntent(intent);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void launchFromFragment(PreferenceFragment fragment, AlarmBundle activityLauncher, CountdownWidgetConfig data, int requestCode, Class<?> subactivityClass) {
        Intent intent = new Intent(fragment.getActivity(), subactivityClass);
        activityLauncher.writeToIntent(intent);
        data.writeIntent(intent);
        fragment.startActivityForResult(intent, requestCode);
    }

@Override
public void refreshUi(){
    SharedPreferences preferences = SettingsUtils.getAppPreferences(appContext);
    SharedPreferences.Editor edit = preferences.edit();
    // The countdown is saved with data.postFix passed along; apply() writes asynchronously, and
    // the widget update is sent right after.
    data.countdown.saveState(edit, data.postFix);
    edit.apply();
    Class<?> widgetClass=data.getWidgetProviderClass();
    // With no widget provider class there is nothing to notify, so only the preferences are
    // written.
    if (widgetClass != null) {
        Intent intent = new Intent(appContext, widgetClass);
        intent.setAction("com.gallatra.gentlewakeup.ACTION.COUNTDOWN_UPDATE");
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, data.appWidgetId);
        appContext.sendBroadcast(intent);
    }
}
    View view;
    void launchActivity(Class<?> subactivityClass){
        launchFromFragment(this, activityLauncher, data, 1, subactivityClass);
    }
    /**
     * Inflates the layout for the current countdownStyle into view. Any failure is caught and
     * logged with as much detail as the null checks allow, and view keeps its old value.
     */
    public void updateStyle(){
        try{
            Context context=
                    appContext.getApplicationContext();

            view = LayoutInflater.from(context).inflate(SettingsUtils.getLayoutResId(context, data.countdown.countdownStyle), null);
        }catch(Exception e){
            if (data!=null){
                if (data.countdown!=null){
                    AppLog.instance.log("error", "updateStyle: countdownStyle "+data.countdown.countdownStyle);
                }else{
                    AppLog.instance.log("error", "updateStyle: countdownSettings null "+ Log.getStackTraceString(e));
                }
            }else{
                AppLog.instance.log("error", "updateStyle: baseCountdownData null");
            }

        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Codes 901 and resultRequestCode are skipped, so only other RESULT_OK results reload the
        // config; the superclass still receives every result.
        if (requestCode!=901 && requestCode!=resultRequestCode && resultCode==Activity.RESULT_OK) {
            this.data.readIntent(data, this.appContext);
            updateStyle();
            refreshUi();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
