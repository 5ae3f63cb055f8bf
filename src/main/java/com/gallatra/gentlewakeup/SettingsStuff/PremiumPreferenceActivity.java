/*
 * Builds a purchase screen that offers one feature, feature bundles, and monthly or yearly
 * subscriptions through Google Play Billing. The fragment's onCreate inflates the static
 * preferences, works out the product id (switching to its discounted variant when a discount
 * applies today), hides the three-day trial when it does not apply, binds the click handlers and
 * opens a billing connection. When setup succeeds, subscription details are queried first and then
 * in-app details, and showPurchaseOptions adds the priced preferences. Clicking a priced option
 * launches the Play purchase flow with the matching details list, and results arrive in
 * onPurchasesUpdated.
 */
package com.gallatra.gentlewakeup.SettingsStuff;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;

import com.android.billingclient.api.BillingResult;
import com.gallatra.gentlewakeup.R;
import com.google.firebase.analytics.FirebaseAnalytics;

import core.Alarmable;
import logging.AppLog;
import app.settings.BaseSettingsFragment;
import app.settings2.FeatureBundle;
import util.FeatureBundleClickListener;
import util.PurchasePreference;
import app.settings2.SettingsUtils;
import app.settings2.UnlockListener;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the premium fragment, which holds all the screen's logic.
 */
public class PremiumPreferenceActivity extends BaseSettingsActivity {
    PremiumPreferenceFragment premiumFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The fragment is kept in a field so the activity holds a reference to the instance it
        // shows.
        premiumFragment = new PremiumPreferenceFragment();
        showFragment(premiumFragment,savedInstanceState);
    }

    /**
     * Acts as its own billing listener, so connection and purchase callbacks come back into this
     * fragment.
     */
    public static class PremiumPreferenceFragment extends BaseSettingsFragment implements PurchasesUpdatedListener, BillingClientStateListener
    {
        /**
         * Feature whose id is sold as the monthly subscription.
         */
        Alarmable subscriptionFeature;
        /**
         * Product id sold as the yearly option, passed through the same title and purchase paths
         * as any other product.
         */
        String autoDiscountId;
        /**
         * True when the screen was opened without inAppInfo; it then offers no single-feature
         * purchase, and every bundle is eligible for listing.
         */
        boolean noAlarm;

        com.android.billingclient.api.BillingClient billingClient;
        Preference monthlyPref;
        Preference yearlyPref;
        /**
         * Stays null when noAlarm is true, because it is only created in addPurchaseOptions under
         * that condition.
         */
        Preference purchaseFunctionPref;

        PreferenceCategory allFeaturesCategory, purchaseFunctionCategory, purchaseBundleCategory;
        Preference unlockByProVersion;
        FirebaseAnalytics analytics;
        /**
         * Empty until inAppInfo supplies an id, so the discount checks and the analytics calls
         * still receive a non-null string.
         */
        String productId = "";


        @Override
        public void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);

            addPreferencesFromResource(R.xml.pref_premium);
            subscriptionFeature = activityLauncher.appSettings.subscriptionFeature;
            autoDiscountId = "gentlewakeup.subscription.auto_discount";

            if(activityLauncher.inAppInfo!=null) {
                // Prefixes the feature's display name to the existing activity title.
                settingsActivity.setTitle(activityLauncher.inAppInfo.displayName + settingsActivity.getTitle());
                productId = activityLauncher.inAppInfo.id;
            }

            // When a discount is active today, every later use of productId (trial check, title,
            // purchase, unlock) refers to the discounted variant rather than the base product.
            if(this.activityLauncher.appSettings.isDiscountedToday(productId,SettingsUtils.getAppPreferences(appContext)))
                productId = this.activityLauncher.appSettings.withDiscountSuffix(productId);

            analytics = FirebaseAnalytics.getInstance(appContext);
            SettingsUtils.logAnalyticsEvent(appContext, "my_view_purchase", SettingsUtils.toDisplayText(productId),analytics);



            PreferenceGroup threeDaysCat = (PreferenceGroup) findPreference("testThreeDaysCategory");

            noAlarm = activityLauncher.inAppInfo == null;
            // The && short-circuit keeps inAppInfo from being dereferenced when it is null.
            // baseName strips any suffix before comparing with the no-ads id.
            boolean noAds = !noAlarm && activityLauncher.appSettings.baseName(activityLauncher.inAppInfo.id).equals(activityLauncher.appSettings.noAdsFeature.id);

            // The trial counts as used if a discount is running or a trial end date has been
            // recorded (a value above 0).
            boolean testCompleted = activityLauncher.appSettings.isDiscountedToday(productId,SettingsUtils.getAppPreferences(appContext)) || (activityLauncher.appSettings.getTestEndDate(productId,SettingsUtils.getAppPreferences(appContext)) > 0);
            boolean invisible = noAlarm || noAds || testCompleted; // hide "three days" purchase

            // The trial preference is removed here and its category a few lines below, so an empty
            // header is not left on screen.
            if(invisible)
                threeDaysCat.removePreference(findPreference("unlockForThreeDays"));
            else
                SettingsUtils.bindClickListener(appContext,findPreference("unlockForThreeDays"),preference -> onUnlockThreeDaysClicked(preference));

            SettingsUtils.bindClickListener(appContext, findPreference("unlock"), preference -> onUnlockClicked(preference));

            if(invisible)
                getPreferenceScreen().removePreference(threeDaysCat);

            // show "unlock by pro version" option
            unlockByProVersion = findPreference("unlockByProVersion");
            // The pro-version option is shown only when SettingsUtils reports it available.
            if(!SettingsUtils.isAvailable())
                SettingsUtils.removePreferenceFromScreen(this, unlockByProVersion);
            else {
                SettingsUtils.bindClickListener(appContext, unlockByProVersion, preference -> onProVersionClicked(preference));
            }

            SettingsUtils.bindClickListener(appContext, findPreference("listPurchases"), preference -> onListPurchasesClicked(preference));
            SettingsUtils.bindClickListener(appContext, findPreference("restorePurchases"), preference -> onRestoreClicked(preference));

            Preference manage = findPreference("manageSubscriptions");
            SettingsUtils.bindClickListener(appContext, manage, preference -> onManageSubscriptionsClicked(preference));

            allFeaturesCategory = (PreferenceCategory) findPreference("allFeatures");

            // Pending purchases are enabled on the builder; the client is built, and then
            // startConnection reports back through onBillingSetupFinished.
            billingClient = com.android.billingclient.api.BillingClient.newBuilder(settingsActivity)
                    .setListener(this)
                    .enablePendingPurchases()
                    .setListener(this)
                    .build();
            billingClient.startConnection(this);
        }


        @Override
        public void onDestroy() {
            super.onDestroy();

            // The connection is ended only if it reached the ready state.
            if(billingClient != null && billingClient.isReady())
                billingClient.endConnection();
        }

        @Override
        public void onPurchasesUpdated(BillingResult purchaseResult, List purchases)
        {
            // Delegates to the overload that takes the client and analytics, so handling is shared
            // with other screens.
            AppLog.errorLog.log("InApp", "PremiumPreference onPurchasesUpdated");
            onPurchasesUpdated(purchaseResult,purchases,billingClient,analytics);
        }

        /**
         * Called to notify that setup is done.
         */
        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            int responseCode = billingResult.getResponseCode();

            AppLog.errorLog.log("InApp", "onBillingSetupFinished responseCode: " + responseCode + " activity.isFinishing: "+ settingsActivity.isFinishing());
            // Setup completes asynchronously, and the activity may already be finishing; building
            // preferences then would target a dead screen.
            if (SettingsUtils.isActivityGone(settingsActivity)) {
                return;
            }

            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(appContext);
            Bundle params = new Bundle();
            params.putInt("responseCode", responseCode);
            analytics.logEvent("my_billing", params);

            // While premium is locked, no purchase options are built and no errors are shown.
            if(!SettingsUtils.isPremiumLocked()) {

                // A response code of 0 is Play Billing's OK. Details load in two steps:
                // subscriptions first, then in-app products via onSubscriptionsLoaded.
                if (responseCode == 0) {
                    SettingsUtils.querySubscriptionDetails(billingClient,activityLauncher.appSettings, (result, details) -> onSubscriptionsLoaded(analytics, result, details));
                } else if (!SettingsUtils.isAvailable()) {
                    if (responseCode == 3)
                        SettingsUtils.showMessageDialog(appContext.getString(R.string.play_store_installed),appContext);
                    else if(billingResult.getResponseCode()!= 1)
                        SettingsUtils.showMessageDialog(String.format(appContext.getString(R.string.billing_error), responseCode), appContext);
                }
            }
        }

        /**
         * Holds the subscription details and forwards them, together with the in-app details, to
         * showPurchaseOptions. A non-OK result stops the chain silently.
         */
        private void onSubscriptionsLoaded(FirebaseAnalytics analytics, BillingResult billingResult, List subscriptions) {
            if(billingResult.getResponseCode() == 0)
                SettingsUtils.queryInAppDetails(billingClient, activityLauncher.appSettings, (result, details) -> showPurchaseOptions(subscriptions, analytics, result, details));
        }

        /**
         * Called to notify that connection to billing service was lost.
         */
        @Override
        public void onBillingServiceDisconnected() {

        }

        @Override
        public void refreshUi() {

        }


        /**
         * Replaces the title with the product's formatted price. The old title follows in quotes,
         * e.g. "€2.99 / month - "Updates included"". If the product is not in the list, the title
         * is left unchanged.
         */
        void updatePreferenceTitle(Preference pref, String productId, List newPurchases) {
            com.android.billingclient.api.ProductDetails productDetails = SettingsUtils.findProductById(productId, newPurchases);
            com.android.billingclient.api.ProductDetails productDetailsDiscount = null;
            // For an auto-discount id, the base-name product supplies the original price used for
            // comparison.
            if(this.activityLauncher.appSettings.isAutoDiscount(productId))
                productDetailsDiscount = SettingsUtils.findProductById(this.activityLauncher.appSettings.baseName(productId), newPurchases);

            if (productDetails != null) {
                String deviceDependent = "";
                if(pref.getTitle()!=null)
                    deviceDependent =  " - \"" + pref.getTitle().toString() + "\"";
                String newTitle = "";
                // The discount branch applies only to one-time products. Discounted subscriptions
                // fall through to the billing-period branch.
                if (productDetailsDiscount != null && !SettingsUtils.isSubscription(productDetails)) {
                    newTitle = productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice() + " - \"" + pref.getTitle().toString() + " (" + appContext.getString(R.string.discount) + ")\"";
                    String newSummary = "";
                    newSummary = productDetailsDiscount.getOneTimePurchaseOfferDetails().getFormattedPrice() + " -> " + productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
                    // Percent saved is round((original − discounted) × 100 / original). For
                    // example, original 1000 and discounted 700 give round(300 × 100 / 1000) = 30,
                    // shown as "30% discount".
                    newSummary += " = " + String.format("%d", Math.round(((double)SettingsUtils.getPurchasePrice(productDetailsDiscount) - (double)SettingsUtils.getPurchasePrice(productDetails))*100 / (double)SettingsUtils.getPurchasePrice(productDetailsDiscount))) + "% " + appContext.getString(R.string.discount);
                    pref.setSummary(newSummary);
                }
                else if (SettingsUtils.isSubscription(productDetails)) {
                    String suffix = "";
                    // The billing period is an ISO 8601 duration. P1M and P1Y become localized
                    // month and year words; any other period is shown raw after the slash.
                    if(SettingsUtils.getFirstPurchase(productDetails).getBillingPeriod().equalsIgnoreCase("P1M"))
                        suffix = " / " + appContext.getString(R.string.month);
                    else if(SettingsUtils.getFirstPurchase(productDetails).getBillingPeriod().equalsIgnoreCase("P1Y"))
                        suffix = " / " + appContext.getString(R.string.year);
                    else
                        suffix = " / " + SettingsUtils.getFirstPurchase(productDetails).getBillingPeriod();

                    newTitle = SettingsUtils.getFirstPurchase(productDetails).getFormattedPrice() + suffix + deviceDependent;
                }
                else
                    newTitle = productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice() + deviceDependent;
                pref.setTitle(newTitle);
            }
        }

        /**
         * newPurchases holds the subscription details, which are used for the monthly and yearly
         * options. productDetailsList holds the in-app details, which are used for the
         * single-feature and bundle options.
         */
        private void showPurchaseOptions(List newPurchases, FirebaseAnalytics analytics, BillingResult billingResult, List productDetailsList) {
            AppLog.errorLog.log("InApp","onBillingSetupFinished list size: " + productDetailsList.size());
            if (billingResult.getResponseCode() == 0) {

                // If no in-app details come back, nothing is added, not even the subscription
                // options.
                if (productDetailsList.size() > 0) {

                    addPurchaseOptions(productDetailsList, newPurchases);

                    monthlyPref = new PurchasePreference(appContext);
                    monthlyPref.setTitle(R.string.updates_included);
                    monthlyPref.setSummary(describeSubscription(appContext.getString(R.string.renew_every_month)));
                    monthlyPref.setIcon(R.drawable.unlock);
                    // Orders 1 and 2 place the monthly option above the yearly one within the
                    // all-features category.
                    monthlyPref.setOrder(1);
                    allFeaturesCategory.addPreference(monthlyPref);
                    monthlyPref.setKey("unlockAllFutureMonthly");
                    SettingsUtils.bindClickListener(appContext, monthlyPref, preference -> onMonthlyClicked(analytics, newPurchases, preference));

                    yearlyPref = new PurchasePreference(appContext);
                    yearlyPref.setTitle(R.string.updates_included);
                    yearlyPref.setSummary(describeSubscription(appContext.getString(R.string.renew_every_year)));
                    yearlyPref.setIcon(R.drawable.unlock);
                    yearlyPref.setOrder(2);
                    allFeaturesCategory.addPreference(yearlyPref);
                    yearlyPref.setKey("unlockAllFutureYearly");
                    SettingsUtils.bindClickListener(appContext, yearlyPref, preference -> onYearlyClicked(analytics, newPurchases, preference));

                    // Titles are set after the preferences are added, overwriting the placeholder
                    // title with prices from the subscription list.
                    updatePreferenceTitle(monthlyPref,subscriptionFeature.id, newPurchases);
                    updatePreferenceTitle(yearlyPref, autoDiscountId, newPurchases);

                }
            }
        }



        /**
         * Builds the shared subscription summary: the premium description, a blank line, then the
         * cancel note followed by the renewal period.
         */
        private String describeSubscription(String validityPeriod) {
            String desc = appContext.getString(R.string.always_latest_premium);
            desc += "\n\n";
            desc += appContext.getString(R.string.cancel_anytime) + " " + validityPeriod;
            return desc;
        }

        /**
         * Launches the subscription purchase for subscriptionFeature.id using the subscription
         * details list it was given.
         */
        private boolean onMonthlyClicked(FirebaseAnalytics analytics, List productDetailsList, Preference preference) {
            SettingsUtils.logAnalyticsEvent(appContext, "my_google_purchase_show", SettingsUtils.toDisplayText(subscriptionFeature.id),analytics);
            SettingsUtils.launchPurchase(billingClient,settingsActivity,subscriptionFeature.id, productDetailsList);
            return true;
        }

        private boolean onYearlyClicked(FirebaseAnalytics analytics, List productDetailsList, Preference preference) {
            SettingsUtils.logAnalyticsEvent(appContext, "my_google_purchase_show", SettingsUtils.toDisplayText(autoDiscountId),analytics);
            SettingsUtils.launchPurchase(billingClient,settingsActivity,autoDiscountId, productDetailsList);
            return true;
        }

        /**
         * Buys productId, which may carry the discount suffix, using the in-app details list.
         */
        private boolean onUnlockFunctionOnlyClicked(List productDetailsList, Preference preference) {
            SettingsUtils.logAnalyticsEvent(appContext, "my_google_purchase_show", SettingsUtils.toDisplayText(productId),analytics);
            SettingsUtils.launchPurchase(billingClient,settingsActivity, productId, productDetailsList);
            return true;
        }

        /**
         * false means the query worked but found nothing new; true means the purchases could not
         * be retrieved.
         */
        private void showRestoreResult(boolean retrievalFailed)
        {
            if(!retrievalFailed) {
                SettingsUtils.showMessageDialog(appContext.getString(R.string.no_new_purchases),appContext);
            }
            else {
                SettingsUtils.showMessageDialog(appContext.getString(R.string.could_not_retrieve_purchases),appContext);
            }

        }

        private boolean onManageSubscriptionsClicked(Preference preference) {
            SettingsUtils.openWebsite(appContext,"https://play.google.com/store/account/subscriptions");
            return true;
        }

        private boolean onRestoreClicked(Preference preference) {
            // If the client is not ready, the click does nothing, but it is still reported as
            // handled.
            if(billingClient.isReady()) {
				SettingsUtils.queryPurchases(billingClient,activityLauncher.appSettings, appContext, settingsActivity, retrievalFailed -> showRestoreResult(retrievalFailed));
            }
            return true;
        }

        private boolean onListPurchasesClicked(Preference preference) {
            String featureNames = activityLauncher.appSettings.getUnlockedFeatureNames(appContext);
            // A null result from getUnlockedFeatureNames means no features are unlocked.
            if(featureNames==null) {
                SettingsUtils.showMessageDialog(appContext.getString(R.string.no_features_unlocked),appContext);
            }
            else {
                SettingsUtils.showMessageDialog(appContext.getString(R.string.unlocked_features)+ "\n\n" + featureNames,appContext);
            }
            return true;
        }

        private boolean onProVersionClicked(Preference preference) {
            analytics.logEvent("my_launch_pro", SettingsUtils.createInstallBundle(appContext));
            SettingsUtils.openProStorePage(appContext);
            return true;
        }

        private boolean onUnlockClicked(Preference preference) {
            // After a successful unlock, the settings are reloaded so the screen reflects the new
            // state.
            SettingsUtils.showUnlockDialog(productId, appContext, activityLauncher.appSettings, new UnlockListener() {
                @Override
                public void onUnlocked() {
                    AppLog.errorLog.log("", "onUnlocked: " + activityLauncher.appSettings.toString());
                    reloadSettings();
                }
            });
            return true;
        }

        private boolean onUnlockThreeDaysClicked(Preference preference) {
            AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
            String message = appContext.getString(R.string.unlock_function_3_days);
            // A note about downloading extra files is added when a dynamic install is needed.
            if(isDynamicInstallNeeded())
                message += "\n\n" + appContext.getString(R.string.download_additional_files_desc);
            builder.setMessage(message);

            builder.setPositiveButton(R.string.unlock_three_days, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    SettingsUtils.logAnalyticsEvent(appContext, "my_unlock3", SettingsUtils.toDisplayText(productId), analytics);
                    // Grants the feature for 3 days, then reloads settings so the unlocked state
                    // shows on the screen.
                    SettingsUtils.showUnlockedDialog(productId, 3, appContext, activityLauncher.appSettings, false, isDynamicInstallNeeded());
                    reloadSettings();
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
            return true;
        }

        /**
         * Adds the single-feature category at order 2 and the bundle category at order 3, then
         * fills the bundle category from appSettings.bundles.
         */
        private void addPurchaseOptions(List productDetailsList, List newPurchases)
        {
            if(!noAlarm) {
                purchaseFunctionCategory = new PreferenceCategory(appContext);
                purchaseFunctionCategory.setTitle(R.string.purchase_function_only);
                purchaseFunctionCategory.setOrder(2);
                getPreferenceScreen().addPreference(purchaseFunctionCategory);

                purchaseFunctionPref = new Preference(appContext);
                purchaseFunctionPref.setIcon(R.drawable.unlock);
                purchaseFunctionCategory.addPreference(purchaseFunctionPref);

                purchaseFunctionPref.setTitle(activityLauncher.inAppInfo.displayName);
                // The advertising note appears only while no-ads is still locked and the product
                // on offer is not no-ads itself.
                if(!activityLauncher.appSettings.isFeatureUnlocked(activityLauncher.appSettings.noAdsFeature.id,SettingsUtils.getAppPreferences(appContext)) && !activityLauncher.appSettings.noAdsFeature.id.equalsIgnoreCase(activityLauncher.inAppInfo.id))
                    purchaseFunctionPref.setSummary(R.string.note_advertising);

                purchaseFunctionPref.setKey("unlockFunctionOnly");
                SettingsUtils.bindClickListener(appContext,purchaseFunctionPref, preference -> onUnlockFunctionOnlyClicked(productDetailsList,preference));
            }

			purchaseBundleCategory = new PreferenceCategory(appContext);
            purchaseBundleCategory.setTitle(R.string.purchase_bundle);
            purchaseBundleCategory.setOrder(3);
            getPreferenceScreen().addPreference(purchaseBundleCategory);
            if(purchaseFunctionPref!=null)
                updatePreferenceTitle(purchaseFunctionPref, productId, productDetailsList);

			boolean bundleFound = false;
            for (final FeatureBundle bundle : activityLauncher.appSettings.bundles) {
				// Without a feature (noAlarm), every bundle is considered; otherwise only bundles
				// containing the base product.
				if(noAlarm || activityLauncher.appSettings.bundleContains(bundle,activityLauncher.appSettings.baseName(productId))) {
                    int lockedFunctionsCount = 0;
                    for (Alarmable feature : bundle.features) {
                        if (!activityLauncher.appSettings.isFeatureUnlocked(feature.id,SettingsUtils.getAppPreferences(appContext)))
                            lockedFunctionsCount++;
                    }
                    // A bundle is listed only if more than one of its features is still locked.
                    // For example, a three-feature bundle with two already unlocked has a count of
                    // 1 and is skipped.
                    if (lockedFunctionsCount > 1) {
						bundleFound = true;
                        Preference pref = new Preference(appContext);
                        pref.setTitle(bundle.name);
                        pref.setIcon(R.drawable.unlock);
                        pref.setSummary(describeFeatures(bundle.features, true));
                        updatePreferenceTitle(pref,bundle.id, productDetailsList);
                        // The key is productId, while the click handler buys bundle.id captured
                        // from the loop.
                        pref.setKey(productId);

                        SettingsUtils.bindClickListener(appContext,pref, new FeatureBundleClickListener(bundle) {
                            @Override
                            public boolean onPreferenceClick(Preference preference) {
                                SettingsUtils.logAnalyticsEvent(appContext, "my_google_purchase_show", SettingsUtils.toDisplayText(bundle.id),analytics);
                                SettingsUtils.launchPurchase(billingClient,settingsActivity,bundle.id, productDetailsList);
                                return true;
                            }
                        });
                        purchaseBundleCategory.addPreference(pref);
                    }
                }
            }
			// The bundle category is dropped when no bundle qualified, so no empty header remains.
			if(!bundleFound)
				getPreferenceScreen().removePreference(purchaseBundleCategory);
        }

        // joins the feature names, each prefixed with "+ "; one per line or separated by commas
        String describeFeatures(ArrayList features, boolean multiLine) {
            String desc = "";
            for (Alarmable feature : (ArrayList<Alarmable>) features) {
                // Only the first name gets the leading "+ ". With names A and B, multiLine gives
                // "+ A\n+ B"; otherwise it gives "+ A, B".
                if (desc.isEmpty())
                    desc += "+ ";
                else if (multiLine)
                    desc += "\n+ ";
                else
                    desc += ", ";
                desc += feature.displayName;
            }
            return desc;
        }

    } // PremiumPreferenceFragment


}
