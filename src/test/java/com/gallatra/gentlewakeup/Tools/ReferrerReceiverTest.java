/*
 * Checks that an install-referrer broadcast's utm values are stored in the app preferences and
 * then added to the Play Store link that the settings open. storeLink opens the listing from a
 * fresh activity and reads the data URI of the activity that call started. The link is compared
 * before and after the broadcast, and the main looper is idled in between so the receiver has run.
 */
package com.gallatra.gentlewakeup.Tools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.settings2.SettingsUtils;

@RunWith(RobolectricTestRunner.class)
public class ReferrerReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each call starts a new host activity, and the link is read from the next started activity
     * the application's shadow recorded.
     */
    private String storeLink() {
        SettingsUtils.openPlayStoreListing(Robolectric.setupActivity(Activity.class));
        return shadowOf(app).getNextStartedActivity().getDataString();
    }

    @Test
    public void installReferrerIsStoredAndAddedToStoreLinks() {
        // Before any referrer has arrived, the link carries only the default source with the
        // "_play" suffix.
        assertEquals("market://details?id=com.gallatra.gentlewakeup&referrer=utm_source%3D_play", storeLink());
        // Setting the package limits the broadcast to this app's own receiver. In the extra,
        // "other" and an extra-encoded medium sit among the utm pairs, and the assertion below
        // expects "other" to be dropped and the medium to come out as plain "mail".
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source%3Dnews%26utm_medium%253Dmail%26utm_campaign%3Dspring%26other%3Dx"));
        // The broadcast is delivered on the main looper, so the preference read would see nothing
        // unless the looper ran first.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("news", SettingsUtils.getAppPreferences(app).getString("utm_source", null));
        // The stored source gains the "_play" suffix, and the pairs come back in a different order
        // from the one in the extra.
        assertEquals("market://details?id=com.gallatra.gentlewakeup"
                + "&referrer=utm_campaign%3Dspring%26utm_source%3Dnews_play%26utm_medium%3Dmail", storeLink());
    }
}
