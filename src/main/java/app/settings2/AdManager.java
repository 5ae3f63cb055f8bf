// Stand-in for the ad network wrapper (the ad SDK cannot be had here): it shows no ad and runs a deferred action at once.
package app.settings2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.WindowManager;

import core.Action;

public class AdManager {
    public static void revokeConsent(Activity activity) {
    }

    public boolean canShowAd(Activity activity, SharedPreferences prefs, boolean banner) {
        return false;
    }

    public View createView(Context context, WindowManager windowManager) {
        return new View(context);
    }

    public void loadAd() {
    }

    public void showNow() {
    }

    public void runWhenReady(boolean adShown, Action action) {
        action.run();
    }

    public void onFocus(boolean adShown) {
    }

    public void start() {
    }

    public void stop() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
