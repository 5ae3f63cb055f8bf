/*
 * Runs one settings screen by hosting a single BaseSettingsFragment and routing the activity's
 * lifecycle, back navigation, launches and permission results through it. A subclass builds its
 * fragment in onCreate and passes it to showFragment, which loads the fragment's activityLauncher
 * state and then shows it. After that, back navigation writes that launcher state into the
 * launching intent as the result, and onSaveInstanceState stores it for a rebuild. Permission
 * requests keep one pending listener, which gets the next result the system delivers.
 */
package com.gallatra.gentlewakeup.SettingsStuff;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.core.app.ActivityCompat;

import app.settings.BaseSettingsFragment;

import app.settings2.BaseActivity;
import app.settings2.SettingsUtils;

import com.gallatra.gentlewakeup.Tools.PermissionProxyPackage.PermissionRequesterPackage.PermissionRequester;
import com.gallatra.gentlewakeup.Tools.PermissionProxyPackage.PermissionRequesterPackage.PermissionResultListener;

import app.launcher.ActionState;
import app.launcher.ActivityResultListener;

import logging.AppLog;

/**
 * Base activity for the settings screens; hosts one settings fragment.
 *
 */
public abstract class BaseSettingsActivity extends BaseActivity implements PermissionRequester, ActionState {

    /**
     * Set only by showFragment; onBackPressed, launch and onSaveInstanceState dereference it, so
     * each subclass must call showFragment from onCreate before any of these can run.
     */
    public BaseSettingsFragment fragment;
    /**
     * Loads the launcher state from the saved bundle on a rebuild, or else from the launching
     * intent. It wires the fragment's context fields before commit() schedules the transaction, so
     * the fragment's own onCreate can already read activityLauncher.appSettings, appContext and
     * settingsActivity. replace() swaps out whatever fragment the content view held before.
     */
    public void showFragment(BaseSettingsFragment fragment, Bundle savedInstanceState) {
        this.fragment = fragment;
        if(savedInstanceState !=null){
            fragment.activityLauncher.restoreState(savedInstanceState);
        }else{ // take from intent
            fragment.activityLauncher.readFromIntent(getIntent() , this);
        }
        this.fragment.appContext = this;
        this.fragment.settingsActivity = this;
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(android.R.id.content, fragment);
        transaction.commit();
    }

    SharedPreferences preferences;

    /* Back navigation without writing the settings into the result intent */
    public void superBackPressed(){
        super.onBackPressed();
    }

    @Override
    public void launch(Intent intent, ActivityResultListener callback){
        fragment.launch(intent, callback);
    }

    /**
     * Copies the edited settings back into the same intent that started this screen and returns it
     * with RESULT_OK, so the caller gets the changes even when the user leaves with the back key
     * or the home button.
     */
    public void onBackPressed() {
        Intent intent = getIntent();
        fragment.activityLauncher.writeToIntent(intent);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class receives null, so a rebuild restores settings only through the bundle
        // that subclasses pass on to showFragment.
        super.onCreate(null);
        this.preferences = SettingsUtils.getAppPreferences(this);
        ActionBar actionBar = this.getActionBar();
        if(actionBar!=null) actionBar.setDisplayShowHomeEnabled(false);
    }

    /* The home button of the action bar acts like the back button */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // ------------------ Forward permission results to the waiting caller ---
    PermissionResultListener permissionCallback;
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A permission result can arrive with no listener stored; it is logged and dropped.
        if (this.permissionCallback == null) {
            AppLog.ErrorLog.log("","Error: Null in onRequestPermissionsResult");
        } else {
            permissionCallback.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    // ------------------ Save the settings when it goes down ------------------
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the launcher state in the bundle that showFragment reads back when the activity
        // is recreated.
        fragment.activityLauncher.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    // ------------------ Permission requests ----------

    @Override
    public void requestPermissions(String[] permissions, int requestCode, PermissionResultListener caller) {
        // Only one listener is kept, so a second request made before the first answer arrives
        // takes over the callback for both results.
        this.permissionCallback = caller;
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }
}
