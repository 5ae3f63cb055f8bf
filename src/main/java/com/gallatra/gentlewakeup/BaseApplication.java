/*
 * Application subclass that adds a setup step while the base context is attached.
 */
package com.gallatra.gentlewakeup;

import android.content.Context;

import app.settings2.SettingsUtils;

import app.application.ApplicationBase;

public class BaseApplication extends ApplicationBase {


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super.attachBaseContext so that the base context is already set when this
        // application is passed on.
        SettingsUtils.installSplitCompat(this);
    }
}
