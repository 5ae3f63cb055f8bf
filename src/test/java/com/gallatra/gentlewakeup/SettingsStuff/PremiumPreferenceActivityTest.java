/*
 * Tests how locked features, the premium screen and the access checks fit together. A tap on a
 * locked preset opens the premium screen for result 901. Without a paid billing answer, neither a
 * purchase nor a restore grants access, while the three-day trial grants only the sleep timer
 * feature until the looper clock passes three days. A billing client subclass that answers every
 * flow as paid shows the one-feature purchase unlocking just that feature. The two helpers share
 * the route from the hub to the sleep timer chooser and the confirm step of dialogs.
 */
package com.gallatra.gentlewakeup.SettingsStuff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import app.settings.AppSettings;
import app.settings2.SettingsUtils;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(instrumentedPackages = {"com.gallatra.gentlewakeup", "app"})
public class PremiumPreferenceActivityTest {

    // Walks from the hub to the easy screen to the chooser, passing each tap's returned intent to
    // the next activity so the chooser starts with the extras that route gives it.
    static BaseSettingsActivity sleepTimerChooser() {
        AppSettingsActivity hub = AppSettingsActivityTest.openHub();
        Intent easyIntent = AppSettingsActivityTest.tap(hub, "sleepTimerSettings");
        SleepTimerEasyActivity easy = Robolectric.buildActivity(SleepTimerEasyActivity.class, easyIntent).setup().get();
        return Robolectric.buildActivity(SleepTimerChooseActivity.class, AppSettingsActivityTest.tap(easy, "change")).setup().get();
    }

    // Confirms the latest dialog and idles the looper so its posted effects land before the next
    // assertion.
    static void ok() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void lockedRowOpensPremiumWhereNothingIsBoughtAndTheTrialLastsThreeDays() {
        BaseSettingsActivity chooser = sleepTimerChooser();
        AppSettingsActivityTest.tap(chooser, "sleep_timer_long");
        // Still open: the locked preset did not return a result.
        assertFalse(chooser.isFinishing());
        ShadowActivity.IntentForResult request = shadowOf(chooser).getNextStartedActivityForResult();
        assertEquals(901, request.requestCode);
        PremiumPreferenceActivity premium = Robolectric.buildActivity(PremiumPreferenceActivity.class, request.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        AppSettings settings = premium.fragment.activityLauncher.appSettings;
        SharedPreferences prefs = SettingsUtils.getAppPreferences(premium);
        String id = settings.sleepTimerFeature.id;
        assertTrue(String.valueOf(premium.fragment.findPreference("unlockFunctionOnly").getTitle()).startsWith("$"));
        assertTrue(String.valueOf(premium.fragment.findPreference("unlockAllFutureMonthly").getTitle()).startsWith("$"));
        AppSettingsActivityTest.tap(premium, "unlockFunctionOnly");
        // No purchase completes with the default billing client, so access stays off.
        assertFalse(settings.hasAccess(id, prefs));
        AppSettingsActivityTest.tap(premium, "restorePurchases");
        assertEquals(premium.getString(com.gallatra.gentlewakeup.R.string.no_new_purchases),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(settings.hasAccess(id, prefs));

        // The trial asks for confirmation, which ok() accepts.
        AppSettingsActivityTest.tap(premium, "unlockForThreeDays");
        ok();
        assertTrue(settings.hasAccess(id, prefs));
        // The trial covers only the feature that led here; weather stays locked.
        assertFalse(settings.hasAccess(settings.weatherFeature.id, prefs));
        premium.finish();

        chooser = sleepTimerChooser();
        AppSettingsActivityTest.tap(chooser, "sleep_timer_long");
        // With access, the same preset is accepted at once: the chooser finishes with a 60 minute
        // timer.
        assertTrue(chooser.isFinishing());
        assertEquals(60, ((AppSettings) shadowOf(chooser).getResultIntent().getSerializableExtra("appSettings")).sleepTimerSound.durationMinutes);

        // Advancing the paused main looper by three days and one minute also moves the clock the
        // access check reads, so the trial has ended.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(3).plusMinutes(1));
        assertFalse(settings.hasAccess(id, prefs));
        premium = Robolectric.buildActivity(PremiumPreferenceActivity.class, request.intent).setup().get();
        // The trial row is gone once the trial has been used.
        assertNull(premium.fragment.findPreference("unlockForThreeDays"));
    }

    /** The billing stand-in set to paid: every purchase flow ends bought and acknowledged (OK is the stand-in's setup answer). */
    static class PaidBillingClient extends com.android.billingclient.api.BillingClient {
        /**
         * Listener the purchase flow reports to; in the test, the premium fragment.
         */
        final com.android.billingclient.api.PurchasesUpdatedListener listener;
        /**
         * Result handed to the setup callback and reused as the answer to every later flow and
         * acknowledgement, so it is null if setup has not answered yet.
         */
        com.android.billingclient.api.BillingResult ok;

        PaidBillingClient(com.android.billingclient.api.PurchasesUpdatedListener listener) {
            super(listener);
            this.listener = listener;
            startConnection(new com.android.billingclient.api.BillingClientStateListener() {
                public void onBillingSetupFinished(com.android.billingclient.api.BillingResult result) {
                    ok = result;
                }

                public void onBillingServiceDisconnected() {
                }
            });
        }

        @Override
        public com.android.billingclient.api.BillingResult launchBillingFlow(Activity activity, com.android.billingclient.api.BillingFlowParams params) {
            try {
                // Reports a single unacknowledged purchase of the sleep timer product before
                // returning, so the fragment handles it during the tap.
                listener.onPurchasesUpdated(ok, java.util.Collections.singletonList(
                        new com.android.billingclient.api.Purchase("{\"productId\":\"gentlewakeup.sleeptimer\",\"purchaseToken\":\"t\",\"acknowledged\":false}", "")));
            } catch (org.json.JSONException e) {
                // The purchase JSON is fixed, so a parse failure is a test error.
                throw new AssertionError(e);
            }
            return ok;
        }

        @Override
        public void acknowledgePurchase(com.android.billingclient.api.AcknowledgePurchaseParams params, com.android.billingclient.api.AcknowledgePurchaseResponseListener ackListener) {
            // Acknowledges at once with the setup result.
            ackListener.onAcknowledgePurchaseResponse(ok);
        }
    }

    @Test
    public void paidPurchaseUnlocksTheFeature() {
        BaseSettingsActivity chooser = sleepTimerChooser();
        AppSettingsActivityTest.tap(chooser, "sleep_timer_long");
        PremiumPreferenceActivity premium = Robolectric.buildActivity(PremiumPreferenceActivity.class,
                shadowOf(chooser).getNextStartedActivityForResult().intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Swapped in after setup so the premium screen's own client is replaced before any
        // purchase; the following idle lets pending main-thread work run before the tap.
        premium.premiumFragment.billingClient = new PaidBillingClient(premium.premiumFragment);
        shadowOf(Looper.getMainLooper()).idle();
        AppSettingsActivityTest.tap(premium, "unlockFunctionOnly");
        AppSettings settings = premium.fragment.activityLauncher.appSettings;
        assertTrue(settings.hasAccess(settings.sleepTimerFeature.id, SettingsUtils.getAppPreferences(premium)));
        assertFalse(settings.hasAccess(settings.weatherFeature.id, SettingsUtils.getAppPreferences(premium)));
    }
}
