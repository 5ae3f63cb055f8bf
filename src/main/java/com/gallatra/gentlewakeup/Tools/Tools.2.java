package com.gallatra.gentlewakeup.Tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.util.Log;
import android.widget.EditText;
import com.gallatra.gentlewakeup.R;
import com.gallatra.gentlewakeup.SettingsStuff.AppSettings;
import com.gallatra.gentlewakeup.SettingsStuff.BaseSettingsActivity;
import com.gallatra.gentlewakeup.SettingsStuff.BaseSettingsData;
import com.gallatra.gentlewakeup.SettingsStuff.BaseSettingsFragment;
import com.gallatra.gentlewakeup.SettingsStuff.PremiumPreferenceActivity;
import com.gallatra.gentlewakeup.Tools.ToolsBasePackage.ToolsBase;
import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.google.firebase.analytics.FirebaseAnalytics;
import java.util.Calendar;

import net.lantavik.android.preference.SliderPreference;

public class Tools extends ToolsBase {

    public static boolean lockPreference(final Preference pref, PreferenceFragment prefFrag, final Context context, final BaseSettingsActivity activity,
                                         final BaseSettingsData baseSettingsData, final InAppInfo inAppInfo, final int requestCode,
                                         Preference.OnPreferenceChangeListener onPreferenceChangeListener, Preference.OnPreferenceClickListener onPreferenceClickListener) {
        // Locked features get a lock icon, or a title suffix if an icon is already set, and a
        // click handler that sends to the premium offer; the caller's listeners are attached only
        // when unlocked.
        if (!baseSettingsData.mAppSettings.isUnlocked(inAppInfo.productId, getSettings(context))) {
            if (pref.getIcon() == null) {
                pref.setIcon(com.gallatra.gentlewakeup.R.drawable.lock);
            } else {
                pref.setTitle(pref.getTitle() + context.getString(R.string.premiumNote));
            }

            pref.setOnPreferenceClickListener(new Tools.OnPreferenceClickListenerInApp(inAppInfo) {
                @Override
                public boolean onPreferenceClick(Preference _preference) {
                    firebaseLogLockedPreference(context, _preference);
                    // A click on a dialog preference has already opened its dialog; closing it
                    // here keeps the locked value from being edited.
                    if (_preference instanceof ListPreference) {
                        ((ListPreference) _preference).getDialog().dismiss();
                    }
                    if (_preference instanceof MultiSelectListPreference) {
                        ((MultiSelectListPreference) _preference).getDialog().dismiss();
                    }
                    if (_preference instanceof EditTextPreference) {
                        ((EditTextPreference) _preference).getDialog().dismiss();
                    }
                    if (_preference instanceof SliderPreference) {
                        ((SliderPreference) _preference).getDialog().dismiss();
                    }
                    // The switch has already toggled by the time the click arrives, so toggling
                    // again restores the old state.
                    if (_preference instanceof SwitchPreference) {
                        ((SwitchPreference) _preference).setChecked(!((SwitchPreference) _preference).isChecked());
                    }

                    // Stored before the sub-settings open so the premium screen knows which
                    // product it offers.
                    baseSettingsData.mInAppInfo = inAppInfo;
                    if (!isSeperateApp())
                        ((BaseSettingsActivity) activity).mPrefFragment.openSubSettings(requestCode, PremiumPreferenceActivity.class);
                    else {
                        showDownloadFullAppDialog(context, getMsgTestPremiumDownloadFullApp(context));
                    }
                    return true;
                }
            });
            // True means the preference is locked and the caller's listeners were not attached.
            return true;
        }
        // Not locked:
        if (onPreferenceChangeListener != null) {
            pref.setOnPreferenceChangeListener(onPreferenceChangeListener);
        }
        if (onPreferenceClickListener != null) {
            pref.setOnPreferenceClickListener(onPreferenceClickListener);
        }
        return false;

    }

    public static String getMsgTestPremiumDownloadFullApp(Context context) {
        return context.getString(R.string.test_premium_free) + ".\n" + context.getString(R.string.download_full_app_desc);
    }


    static String neverRateRefresh = "neverRate2";

    public static void firebaseLogLockedPreference(Context context, Preference preference) {
        Bundle bundle = getBundleDaysSinceInstallation(context);
        bundle.putString("preference_key", preference.getKey());
        FirebaseAnalytics.getInstance(context).logEvent("my_lock", bundle);
    }

    public static void logInstallDaysAndProductId(Context context, String event, String productId, FirebaseAnalytics firebaseAnalytics) {
        Bundle bundle = getBundleDaysSinceInstallation(context);
        bundle.putString("id", productId);
        firebaseAnalytics.logEvent(event, bundle);
    }

    public static void logReadArticle(Context context, String shortName) {
        Bundle bundle = getBundleDaysSinceInstallation(context);
        bundle.putString("article", shortName);
        FirebaseAnalytics.getInstance(context).logEvent("my_article", bundle);
    }

    public static void launchFunnelApp(Context context, String urlPrimary, String urlSecondary) {
        // The stored UTM parameters are appended to both store links so either one carries the
        // referrer.
        String utm_params = ReferrerReceiver.generateUTM_ParamsFromStoredValues(context);

        // The store scheme link goes first; if no activity can handle it, the web link is tried,
        // and only when both fail is an error shown, naming the first link.
        try {
            context.startActivity(
                    new Intent(Intent.ACTION_VIEW,
                            Uri.parse(urlPrimary + utm_params)));
        } catch (Exception ex) {
            try {
                context.startActivity(
                        new Intent(Intent.ACTION_VIEW,
                                Uri.parse(urlSecondary + utm_params)));
            } catch (Exception ex2) {
                debugLogger.addException(ex);
                debugLogger.addException(ex2);
                showMessage(String.format(context.getString(R.string.could_not_load_website), urlPrimary + utm_params), context);
            }
        }
    }


    public static void launchProPageFromFreeVersion(Context context) {
        launchFunnelApp(context, "market://details?id=com.gallatra.gentlewakeuppro",
                "https://play.google.com/store/apps/details?id=com.gallatra.gentlewakeuppro");
    }

    public static void launchFreeVersion(Context context) {
        launchFunnelApp(context, "market://details?id=com.gallatra.gentlewakeup",
                "https://play.google.com/store/apps/details?id=com.gallatra.gentlewakeup");
    }


    public static void promoUnlockMessage(final Context context, AppSettings mAppSettings) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(com.gallatra.gentlewakeup.R.string.congrats_unlock) + "\n\n" +
                context.getString(R.string.close_settings_once) + "\n\n" +
                context.getString(com.gallatra.gentlewakeup.R.string.happyReview));
        builder.setCancelable(false);
        builder.setPositiveButton(com.gallatra.gentlewakeup.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                askForRatePromotionDirectly(context, context.getString(R.string.five_star_rating_desc));
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public static void askForRatePromotionDirectly(final Context context, String msg) {
        // A threshold of -1 makes the rate prompt due at once unless it was answered with "yes" or
        // "no" earlier.
        checkAndAskPromotion(context, getSettings(context), -1, com.gallatra.gentlewakeup.R.drawable.rate,
                context.getString(R.string.five_star_rating), msg,
                context.getString(com.gallatra.gentlewakeup.R.string.five_star_rating),
                "firstStart", neverRateRefresh, new ListenerSelection() {
                    @Override
                    public void onSelection(int value) {
                        if (value == DialogInterface.BUTTON_POSITIVE) {
                            rateApp(context);
                        }
                    }
                });
    }

    public static void unlockForDaysStore(String productID, int days, final Context context, AppSettings mAppSettings) {
        SharedPreferences.Editor editor = getSettings(context).edit();
        // 86400 s/day × 1000 ms, all in long so a large day count cannot overflow int; e.g. 7 days
        // adds 604,800,000 ms to now.
        mAppSettings.setEndDate(productID, editor, System.currentTimeMillis() + (long) 86400 * (long) 1000 * (long) days);
        editor.commit();
    }

    public static void unlockForDays(final String productID,
                                     final int days,
                                     final Context context,
                                     final AppSettings mAppSettings,
                                     final boolean happyReview) {
        unlockForDaysStore(productID, days, context, mAppSettings);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(String.format(context.getString(R.string.now_unlocked_three_days), days) + "\n" +
                context.getString(R.string.close_settings_once));
        builder.setPositiveButton(com.gallatra.gentlewakeup.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Asks for a rating only when the caller asks for it; the 31-day code does, the
                // 7-day code does not.
                if (happyReview) askForRatePromotionDirectly(context, context.getString(R.string.likeus));
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public static void enterUnlockCode(final String productID, final Context context, final AppSettings mAppSettings, final OnUnlockedListener unlockedListener) {
        final EditText txt = new EditText(context);

        new AlertDialog.Builder(context)
                .setMessage(R.string.enterUnlock)
                .setView(txt)
                .setCancelable(false)
                .setPositiveButton(com.gallatra.gentlewakeup.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String code = txt.getText().toString();
                        // Codes are compared after trimming and ignoring case, so surrounding
                        // spaces and letter case do not matter.
                        if (code.trim().compareToIgnoreCase("wakeup2604") == 0) {
                            if (!isSeperateApp()) {
                                // An empty product id means the code was entered outside a premium
                                // feature, so there is nothing to unlock for seven days.
                                if (!productID.isEmpty()) {
                                    FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
                                    logInstallDaysAndProductId(context, "my_unlock7", productIDForFirebaseEvent(productID), firebaseAnalytics);

                                    unlockForDays(productID, 7, context, mAppSettings, false);
                                    if (unlockedListener != null) unlockedListener.onUnlocked();
                                } else {
                                    showMessage("Please enter this code in the menu of a premium function you want to unlock.", context);
                                }
                            } else {
                                unlockAdsPromoMessage(context, mAppSettings, unlockedListener);
                            }
                        } else if (code.trim().compareToIgnoreCase("adda2604") == 0) {
                            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
                            firebaseAnalytics.logEvent("my_unlock_adda", getBundleDaysSinceInstallation(context));
                            SharedPreferences.Editor editor = getSettings(context).edit();
                            // Sets the "unlocked" preference directly rather than going through
                            // AppSettings for a single product.
                            editor.putBoolean("unlocked", true);
                            editor.commit();

                            promoUnlockMessage(context, mAppSettings);
                            if (unlockedListener != null) unlockedListener.onUnlocked();
                        } else if (code.trim().compareToIgnoreCase("unlock2604") == 0) {
                            if (!isSeperateApp()) {
                                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
                                // This code always unlocks the no-ads product for 31 days,
                                // whatever productID was passed in.
                                logInstallDaysAndProductId(context, "my_unlock31", productIDForFirebaseEvent(mAppSettings.PRODUCT_NOADS.productId), firebaseAnalytics);

                                unlockForDays(mAppSettings.PRODUCT_NOADS.productId, 31, context, mAppSettings, true);

                                if (unlockedListener != null) unlockedListener.onUnlocked();
                            } else {
                                unlockAdsPromoMessage(context, mAppSettings, unlockedListener);
                            }
                        }
                    }
                })
                .setNegativeButton(com.gallatra.gentlewakeup.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    public static void unlockAds(Context context, AppSettings mAppSettings) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        firebaseAnalytics.logEvent("my_remove_ads_free", getBundleDaysSinceInstallation(context));

        SharedPreferences.Editor editor = getSettings(context).edit();
        mAppSettings.setUnlocked(mAppSettings.PRODUCT_NOADS.productId, editor, true);
        editor.commit();
    }

    private static void unlockAdsPromoMessage(final Context context, AppSettings mAppSettings, OnUnlockedListener unlockedListener) {
        unlockAds(context, mAppSettings);
        promoUnlockMessage(context, mAppSettings);
        if (unlockedListener != null) unlockedListener.onUnlocked();
    }


    public static void rateApp(Context context) {

        try {
            context.startActivity(
                    new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.gallatra.gentlewakeup")));
        } catch (ActivityNotFoundException a) {
            openURL(context, "https://play.google.com/store/apps/details?id=com.gallatra.gentlewakeup");
        }
    }

    public static String getAppNameAndVersion(Context context, Boolean isPro, AppSettings mAppSettings) {
        return getAppNameAndVariant(context, isPro, mAppSettings) + " " + context.getString(R.string.v) + getAppVersionName(context);
    }

    public static int initFirstStart(SharedPreferences settings, String firstStart) {
        int firstStartDate = settings.getInt(firstStart, 0);
        // Zero is the "not set" marker; a stored zero is replaced with the current time.
        if (firstStartDate == 0) {
            SharedPreferences.Editor editor = settings.edit();
            // Seconds since the epoch kept as an int, so it fits the int preference.
            firstStartDate = (int) (System.currentTimeMillis() / 1000L);
            Log.d("PROMOTION", "Setting " + firstStart + " to now: " + firstStartDate);
            editor.putInt(firstStart, firstStartDate);
            editor.commit();
        }
        return firstStartDate;
    }

    public static boolean canAsk(SharedPreferences settings, double minDaysAfter12oClock, String firstStart, String neverRate) {
        int now = (int) (System.currentTimeMillis() / 1000L);
        SharedPreferences.Editor editor = settings.edit();
        int hours = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);


        // Writes the current time as the first start when none is stored yet, so the first call
        // ever starts the count from now.
        int firstStartDate = initFirstStart(settings, firstStart);

        Log.d("PROMOTION", "now: " + now + " firstStart: " + firstStartDate);
        // Elapsed seconds over 86,400 as a double, so a first start 36 hours ago gives numDays
        // 1.5.
        double numDays = (now - firstStartDate) / (3600 * 24d);
        Log.d("PROMOTION", " numDays: " + numDays + " minDaysAfter12oClock: " + minDaysAfter12oClock);
        boolean ask = false;
        // Once this flag is true the prompt never returns for this key; askPromotion sets it on
        // "yes" and "no", but not on "later".
        boolean neverRateMe = settings.getBoolean(neverRate, false);
        editor.commit();
        if (!neverRateMe) {
            // The threshold may be negative, which makes the prompt due before the stored first
            // start; with -2 a fresh first start already gives 2 here.
            double numDaysAfter12oClock = (numDays - minDaysAfter12oClock);
            // Ask once more than a full day past the threshold, or on the day past it but only
            // after noon; at exactly 12 o'clock the hour check still fails.
            if ((numDaysAfter12oClock > 1 || (numDaysAfter12oClock > 0 && hours > 12))
            ) {
                ask = true;
            }
        }
        return ask;
    }

    public static void askPromotion(final Context context,
                                    final SharedPreferences settings,
                                    double minDaysAfter12oClock,
                                    int dialogIcon,
                                    String title,
                                    String message,
                                    String buttonText,
                                    String firstStart,
                                    final String neverRate,
                                    final ListenerSelection listenerSelection
    ) {
        // One editor is shared by the three button listeners, so the first-start write above goes
        // in with whichever button commits.
        final SharedPreferences.Editor editor = settings.edit();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Restarts the waiting period for this prompt, but it is saved only when a button calls
        // commit; every button does, including "later", so choosing "later" pushes the next ask
        // out by the full threshold again.
        editor.putInt(firstStart, (int) (System.currentTimeMillis() / 1000L));
        builder.setTitle(title);
        builder.setMessage(message);
        if (dialogIcon != 0) builder.setIcon(dialogIcon);
        // Not cancelable, so the dialog closes only through a button and the first-start and
        // never-ask writes always happen.
        builder.setCancelable(false);

        debugLogger.addLog("", "AskPromotion: " + message);

        builder.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                firebaseLogDialogAnswer(context, neverRate, DialogInterface.BUTTON_POSITIVE);
                editor.putBoolean(neverRate, true);
                editor.commit();
                if (listenerSelection != null) listenerSelection.onSelection(DialogInterface.BUTTON_POSITIVE);
            }
        });
        builder.setNegativeButton(com.gallatra.gentlewakeup.R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                firebaseLogDialogAnswer(context, neverRate, DialogInterface.BUTTON_NEGATIVE);
                editor.putBoolean(neverRate, true);
                editor.commit();
                if (listenerSelection != null) listenerSelection.onSelection(DialogInterface.BUTTON_NEGATIVE);
            }
        });
        builder.setNeutralButton(R.string.later, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                firebaseLogDialogAnswer(context, neverRate, DialogInterface.BUTTON_NEUTRAL);
                editor.commit();
                if (listenerSelection != null) listenerSelection.onSelection(DialogInterface.BUTTON_NEUTRAL);

            }
        });
        AlertDialog alert = builder.create();
        alert.show();

    }

    public static boolean checkAndAskPromotion(Context context,
                                               SharedPreferences settings,
                                               double minDaysAfter12oClock,
                                               int dialogIcon,
                                               String title,
                                               String message,
                                               String positiveButtonText,
                                               String firstStart,
                                               String neverRate,
                                               ListenerSelection listenerSelection) {
        boolean ask = false;
        // The dialog is shown only when canAsk allows it; the return value tells the caller
        // whether it was shown.
        if (canAsk(settings, minDaysAfter12oClock, firstStart, neverRate)) {
            ask = true;
            askPromotion(context, settings, minDaysAfter12oClock, dialogIcon, title, message, positiveButtonText, firstStart, neverRate, listenerSelection);
        }
        return ask;
    }

    public static boolean checkAndAskRatePromotion(final Context context, final SharedPreferences settings, double minDaysAfter12oClock, String firstStart, String neverRate, AppSettings mAppSettings) {
        SharedPreferences.Editor editor = settings.edit();
        boolean ask = false;
        if (canAsk(settings, minDaysAfter12oClock, firstStart, neverRate)) {
            ask = true;
            String msg = context.getString(R.string.five_star_rating_desc) + "\n\n" +
                    context.getString(R.string.trouble_desc) + "\n" + context.getString(R.string.feedback_desc);

            askPromotion(context, settings, minDaysAfter12oClock, R.drawable.rate,
                    context.getString(R.string.five_star_rating), msg,
                    context.getString(R.string.five_star_rating),
                    firstStart, neverRate,
                    new ListenerSelection() {
                        @Override
                        public void onSelection(int value) {
                            if (value == DialogInterface.BUTTON_POSITIVE) {
                                rateApp(context);
                            }
                        }
                    });
        }
        return ask;
    }

    public static boolean checkAndAskPurchasePromotion(final int i, final InAppInfo productID,
                                                       final Context context, final Activity activity, final SharedPreferences settings,
                                                       double minDaysAfter12oClock, String neverRatePrefix,
                                                       final ListenerDecision onPromotionShown, final AppSettings mAppSettings) {

        boolean ask = false;

        if (!mAppSettings.isUnlocked(productID.productId, settings)) {
            // The discount prompt appears only while the product is locked and no discount date
            // was stored for this product and index i; answering with any button stores that date,
            // so each index is offered once.
            if (mAppSettings.getDiscountDate(productID.productId + String.valueOf(i), settings) == 0) {
                if (checkAndAskPromotion(context, settings, minDaysAfter12oClock,
                        R.drawable.discount,
                        context.getString(R.string.discount_offer),
                        String.format(context.getString(R.string.feature_discount_today), productID.title),
                        context.getString(R.string.view_offer),
                        "firstStart", neverRatePrefix + String.valueOf(i),
                        new ListenerSelection() {
                            @Override
                            public void onSelection(int value) {
                                SharedPreferences.Editor editor = settings.edit();
                                mAppSettings.setDiscountDate(productID.productId + String.valueOf(i), editor, System.currentTimeMillis());
                                // The date is also stored under the bare product id, besides the
                                // indexed one.
                                mAppSettings.setDiscountDate(productID.productId, editor, System.currentTimeMillis());
                                editor.commit();

                                firebaseLogDialogAnswer(context, "discount_" + productIDForFirebaseEvent(productID.productId), value);

                                if (value == DialogInterface.BUTTON_POSITIVE) {
                                    BaseSettingsData mBaseSettingsData = new BaseSettingsData();
                                    mBaseSettingsData.mAppSettings = mAppSettings;
                                    mBaseSettingsData.mInAppInfo = productID;
                                    BaseSettingsFragment.openSubSettings(activity, mBaseSettingsData, 901, PremiumPreferenceActivity.class);
                                }
                                if (value == DialogInterface.BUTTON_NEUTRAL) {
                                    showMessage(context.getString(R.string.later_offer), context);
                                }

                                // Called for every answer, so the caller learns the offer was
                                // shown whichever button was picked.
                                if (onPromotionShown != null) onPromotionShown.onDecided(true);
                            }
                        }
                )) {
                    ask = true;
                }
            }
        }
        return ask;
    }


    private static void showVideo(Context context, String videoID, boolean fullscreen) {
        if (YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(context).equals(YouTubeInitializationResult.SUCCESS)) {

            //checks if YouTube App is installed or not
            String YouTubeDeveloperKey = "YOUR_YOUTUBE_API_KEY";
            // The context is cast to Activity, so this path needs an Activity context.
            Intent intent = YouTubeStandalonePlayer.createVideoIntent((Activity) context, YouTubeDeveloperKey, videoID, 0, true, fullscreen);
            context.startActivity(intent);

        } else {
            // Fallback when the YouTube service is not available: opens the video's web link in a
            // browser.
            openURL(context, "https://youtu.be/" + videoID + "?rel=0&autoplay=1");
        }
    }

    public static void showOwnVideo(Context context, String code) {
        showVideo(context, code, true);
    }

    public static void showExternalVideo(Context context, String code) {
        showVideo(context, code, true);
    }


    public static void demoVideo(Context context) {
        showOwnVideo(context, "jf-K3NGYMJg");
    }

    public static void checkVideo(final Context context, final SharedPreferences settings,
                                  final ListenerEvent listenerEvent) {

        // If no prompt is shown, the event fires at once; if it is shown, it fires from the
        // answer, so listenerEvent runs exactly once either way.
        if (!Tools.checkAndAskPromotion(context, settings, -2, R.drawable.video,
                context.getString(R.string.video_demonstration),
                context.getString(R.string.ask_video_demonstration),
                context.getString(R.string.yes),
                "DfirstStart", "DneverRate", new ListenerSelection() {
                    @Override
                    public void onSelection(int value) {
                        firebaseLogDialogAnswer(context, "video", value);

                        if (value == DialogInterface.BUTTON_POSITIVE) {
                            demoVideo(context);
                        }
                        listenerEvent.onEvent();
                    }
                })) {
            listenerEvent.onEvent();
        }
    }

    public static void openSurvey(Context context) {
        openURL(context, "https://docs.google.com/forms/d/e/1FAIpQLSdlBkJKwQvE1UnMYwDpY7FN14kjY-cGD3d_fWhQiIpp_dnfjQ/viewform?usp=sf_link");
    }

    public static void openTranslationSupport(Context context) {
        openURL(context,
                "https://docs.google.com/spreadsheets/d/1QV0Jomdlkysjjsixoc7Kt5eenZPAbP_Uvw1Cl4N4TEM/edit?usp=sharing");
    }



}
