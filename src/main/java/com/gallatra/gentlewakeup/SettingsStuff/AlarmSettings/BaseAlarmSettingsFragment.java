/*
 * Alarm-specific base fragment holding one BaseAlarmSettingsData. It opens sub-settings screens
 * with the general and alarm data packed into an intent, and reads the alarm data back from their
 * OK results. When a setting changes, it refreshes the UI and, for an existing alarm, runs a
 * permission check before storing the alarm.
 */
package com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceFragment;

import com.gallatra.gentlewakeup.SettingsStuff.BaseSettingsData;
import com.gallatra.gentlewakeup.SettingsStuff.BaseSettingsFragment;
import com.gallatra.gentlewakeup.Tools.ListenerDecision;
import com.gallatra.gentlewakeup.Tools.Tools;

public abstract class BaseAlarmSettingsFragment extends BaseSettingsFragment {

    public BaseAlarmSettingsData baseAlarmSettingsData = new BaseAlarmSettingsData();

    /**
     * Writes the general data and then the alarm data into an explicit intent for
     * settingsActivityClass, and starts it on the given fragment so the result returns to that
     * fragment's onActivityResult.
     */
    public static void openAlarmSubSettings(PreferenceFragment preferenceFragment, BaseSettingsData baseSettingsData
            , BaseAlarmSettingsData baseAlarmSettingsData
            , int requestCode, Class<?> settingsActivityClass){
        //Internal Call Parameters
        Context context = preferenceFragment.getActivity();
        Intent intent = new Intent(context, settingsActivityClass);
        baseSettingsData.toIntent(intent);
        baseAlarmSettingsData.toIntent(intent);

        //Start Activity
        preferenceFragment.startActivityForResult(intent, requestCode);

    }

    /**
     * Always uses request code 1, which onActivityResult reads as an alarm data result.
     */
    void openAlarmSubSettings(Class<?> settingsActivityClass){
        openAlarmSubSettings(this, baseSettingsData
                ,baseAlarmSettingsData, 1, settingsActivityClass);
    }



    public void onAlarmSettingChanged(){
        updateUI();

        // With a negative index only the UI refresh above happens and nothing is stored.
        if (baseAlarmSettingsData.mAlarmSettingsIndex>=0){   //change existing alarmSettings
            //permission required?
            Tools.alarmSettingsPermissionsCheck(context,baseSettingsData.mAlarmManagement
                            ,baseSettingsData.mAppSettings, BaseAlarmSettingsFragment.this
                    , new ListenerDecision() {
                        @Override
                        public void onDecided(boolean realResponse) {
                            // The update below runs whichever way the decision goes; only the
                            // alarmActive flag depends on it.
                            if (!realResponse){
                                //in this case the changed alarm is activated
                                baseAlarmSettingsData.mAlarmSettings.alarmActive = true;
                            }

                            Tools.updateAlarmSettings(context, baseSettingsData, baseAlarmSettingsData);

                        }
                    });
        }
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {
        // Non-OK results are dropped without reaching the superclass. Codes 900 and 901 carry
        // permission results rather than alarm data, so their intents are not parsed, but they
        // still go to the superclass.
        if (resultCode == Activity.RESULT_OK){
            //do not accept results from permission
            if (requestCode != 901
                    && requestCode != 900){
                //get alarmSettings from returnIntent
                baseAlarmSettingsData.fromIntent(returnIntent);
            }


            //action done elsewhere (BaseSettingsFragment)
            super.onActivityResult(requestCode, resultCode, returnIntent);
        }

    }
}
