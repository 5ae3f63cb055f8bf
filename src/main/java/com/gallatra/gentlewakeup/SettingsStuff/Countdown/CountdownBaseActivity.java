/*
 * Hosts one countdown settings fragment and carries its config through the activity's life. On
 * creation the config is filled from the saved bundle or else from the launching intent. It is
 * written to the bundle on save, and into the result intent with RESULT_OK on back.
 */
package com.gallatra.gentlewakeup.SettingsStuff.Countdown;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.gallatra.gentlewakeup.SettingsStuff.BaseSettingsActivity;

public abstract class CountdownBaseActivity extends BaseSettingsActivity {
    public void setupFragment(CountdownFragmentBase cfb, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.countdownFragment=cfb;
        showFragment(cfb, savedInstanceState);
        if (savedInstanceState != null) {
            cfb.data.restoreState(savedInstanceState);
        } else {
            cfb.data.readIntent(getIntent(), this);
        }
        countdownFragment.updateStyle();
    }
    @Override
    public void onBackPressed() {
        // The launching intent is reused as the result, so its extras go back to the caller along
        // with the config that writeIntent adds.
        Intent returnIntent = getIntent();
        countdownFragment.data.writeIntent(returnIntent);
        setResult(Activity.RESULT_OK, returnIntent);
        super.onBackPressed();
    }
    CountdownFragmentBase countdownFragment;
    @Override
    public void onSaveInstanceState(Bundle b) {
        countdownFragment.data.saveState(b);
        super.onSaveInstanceState(b);
    }
}
