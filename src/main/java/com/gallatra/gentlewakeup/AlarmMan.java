/*
 * Broadcast receiver that hands every delivered broadcast to SettingsUtils.
 */
package com.gallatra.gentlewakeup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.settings2.SettingsUtils;

public class AlarmMan extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent's contents are ignored; only the context and this receiver are passed on.
        SettingsUtils.startAppWithWakeLock(context, this);
    }
}
