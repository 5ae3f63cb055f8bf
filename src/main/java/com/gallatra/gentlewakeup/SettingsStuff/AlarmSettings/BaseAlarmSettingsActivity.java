/*
 * Hosts an alarm settings fragment and moves its alarm data in and out. The data is filled from
 * saved state or the launching intent before the fragment is added, and it is saved into the state
 * bundle. On back press it is written into the launching intent, which is returned as a RESULT_OK
 * result. mPrefFragment must be a BaseAlarmSettingsFragment, because both overrides cast it.
 */
package com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.gallatra.gentlewakeup.SettingsStuff.BaseSettingsActivity;

public class BaseAlarmSettingsActivity extends BaseSettingsActivity {

    public void addAlarmSettingsFragment(BaseAlarmSettingsFragment alarmSettingsFragment, Bundle savedInstanceState){
        // Saved state is checked first so that a recreated activity keeps the fragment's current
        // data rather than the values it was started with.
        if (savedInstanceState != null){  //get data from saved instance
            alarmSettingsFragment.baseAlarmSettingsData.fromSavedInstance(savedInstanceState);
        }else{  //get data from intent
            Intent intent = getIntent();
            alarmSettingsFragment.baseAlarmSettingsData.fromIntent(intent);
        }

        addSettingsFragment(alarmSettingsFragment, savedInstanceState);
    }



    @Override
    public void onSaveInstanceState(Bundle outState) {

        BaseAlarmSettingsFragment alarmSettingsFragment = (BaseAlarmSettingsFragment) mPrefFragment;
        alarmSettingsFragment.baseAlarmSettingsData.toSavedInstance(outState);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {

        Intent returnIntent = getIntent();
        BaseAlarmSettingsFragment alarmSettingsFragment = (BaseAlarmSettingsFragment) mPrefFragment;
        alarmSettingsFragment.baseAlarmSettingsData.toIntent(returnIntent);
        setResult(Activity.RESULT_OK,returnIntent);

        super.onBackPressed();
    }

}
