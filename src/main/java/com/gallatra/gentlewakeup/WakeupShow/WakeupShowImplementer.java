/*
 * Interface for an animated wakeup show. init hands over preferences, the activity and context, a
 * permission requester, the settings, a callback and the pixels-per-dp scale. The other methods
 * report how many sub-animations exist, show one by id in a given window size, and clear it.
 */
package com.gallatra.gentlewakeup.WakeupShow;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.gallatra.gentlewakeup.SettingsStuff.AppSettings;
import com.gallatra.gentlewakeup.Tools.PermissionProxy.PermissionRequester;

public interface WakeupShowImplementer {
    void init(SharedPreferences kioskPrefs, Activity activity, Context context, PermissionRequester permissionRequester, AppSettings appSettings, WakeupShowCallback wakeupShowCallback, float pixelPerDp);
    int numSubAnimations();
    void showSubAnimation(int subAnimationID, int windowWidth, int windowHeight);
    void clearSubAnimation();
}
