package com.gallatra.gentlewakeup.Tools;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.gallatra.gentlewakeup.HardwareManager.BrightnessManager;
import com.gallatra.gentlewakeup.R;
import com.gallatra.gentlewakeup.SettingsStuff.AppSettings;
import com.gallatra.gentlewakeup.SettingsStuff.BaseSettingsActivity;
import com.gallatra.gentlewakeup.SettingsStuff.BaseSettingsData;
import com.gallatra.gentlewakeup.SettingsStuff.BaseSettingsFragment;
import com.gallatra.gentlewakeup.SettingsStuff.Countdown.BaseCountdownData;
import com.gallatra.gentlewakeup.SettingsStuff.Countdown.CountdownListHandler;
import com.gallatra.gentlewakeup.SettingsStuff.Countdown.CountdownSettings;
import com.gallatra.gentlewakeup.Tools.StartActivityProxy.StartActivityProvider;
import com.gallatra.gentlewakeup.Tools.StartActivityProxy.StartActivityResponse;
import com.gallatra.gentlewakeup.Tools.ToolsBasePackage.ToolsBase;
import com.gallatra.gentlewakeup.WakeupShow.WakeupShowData;
import com.gallatra.gentlewakeup.alarm.AlarmManagement;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Tools extends ToolsBase{

    public static int SELECT_COUNTDOWN_NO;

    public static void setCountDownUI(Context c, Calendar now, CountdownSettings countdownSettings, int width, boolean noText, int textColor, CountDownUIHandler countDownUIHandler) {
            Bitmap bitmap = renderCountdown(c, now, countdownSettings, width, noText, textColor, countDownUIHandler);
            if (bitmap != null)
                countDownUIHandler.setBitmap(R.id.countdownImageFit, bitmap);
        // A garbage collection is requested after every render, whether or not a bitmap was
        // produced.
        System.gc();
    }

    public static void showCountdownPreview(final BaseSettingsActivity activity, int requestCode, BaseSettingsData settingsData, BaseCountdownData countdownData) {
        final CountdownListHandler countdownListHandler = new CountdownListHandler();
        CountdownSettings countdownSettings = countdownData.countdownSettings.clone();
        // Memorial entries are removed from a clone only, so the stored countdown settings are
        // left unchanged by the preview.
        countdownSettings.removeMemorial(CountdownSettings.MEMORIAL_lastMonth);
        countdownSettings.removeMemorial(CountdownSettings.MEMORIAL_last4Weeks);
        countdownSettings.removeMemorial(CountdownSettings.MEMORIAL_last3Weeks);
        countdownSettings.removeMemorial(CountdownSettings.MEMORIAL_last2Weeks);
        countdownSettings.removeMemorial(CountdownSettings.MEMORIAL_lastWeek);
        countdownSettings.removeMemorial(CountdownSettings.MEMORIAL_last10Days);
        countdownSettings.removeMemorial(CountdownSettings.MEMORIAL_showAnniversaryDay);
        countdownListHandler.countdownList.add(countdownSettings);
        showWakeupShow(activity, requestCode, settingsData.mAppSettings,
                createWakeupShowData(false, false, 0, false, settingsData.mAppSettings.weatherSettingsHandler.forecastResolution, false, false, 0, false, "", 0,
                        true, 0, settingsData.mAppSettings.infoAlphaWakeupShow,
                        SELECT_COUNTDOWN_NO, "", countdownListHandler, false, 0, false, null));
    }


    public static Map<String, String> getHashMapFromQuery(String str) throws UnsupportedEncodingException {
        String str2 = "UTF-8";
        String str3;
        Map<String, String> query_pairs = new LinkedHashMap<>();
        // The input is percent-decoded twice, so a value encoded twice (e.g. "%253D") ends up as a
        // plain "=" and "%2526" as "&". After the second pass, an encoded "&" or "=" inside a
        // value is indistinguishable from a separator.
        str3 = URLDecoder.decode(str, str2);
        str3 = URLDecoder.decode(str3, str2);
        // Splitting happens after decoding, so any "&" produced by decoding also splits pairs. An
        // empty input yields one empty pair.
        String[] pairs = str3.split("&");
        for (String pair : pairs) {
            // A pair without "=" gives idx -1, and substring(0, -1) throws
            // StringIndexOutOfBoundsException. Only the first "=" separates key from value, so
            // "a=b=c" maps "a" to "b=c".
            int idx = pair.indexOf("=");
            // Later duplicates of a key overwrite earlier values, while LinkedHashMap keeps the
            // key at its first insertion position.
            query_pairs.put(pair.substring(0, idx), pair.substring(idx + 1));
        }
        return query_pairs;
    }

    public static DynamicLink createDynamicLink(Uri uri) {
        return FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(uri)
                .setDomainUriPrefix("https://" + "alarm-links" + ".example")
                // Open links with this app on Android
                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder("com.gallatra." + "gentlewakeup").build())
                .buildDynamicLink();
    }

    // PERMISSION
    public static boolean needsOverlayPermission(Context context) {
        // Overlay permission is only required from Android Q on, and never for the separate app.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Tools.isSeperateApp() && !Settings.canDrawOverlays(context);
    }

    public static void grantIntentIfNeedsOverlayPermission(final Context context, final AlarmManagement alarmManagement, final AppSettings mAppSettings, final ListenerDecision needsPermission) {
        if (needsOverlayPermission(context)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.accessRequired);
            builder.setMessage(R.string.overlay_permission_desc);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    Intent grantIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                    grantIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
                    try {
                        context.startActivity(grantIntent);
                    } catch (ActivityNotFoundException anf) {
                        if (notifyExceptionFixed()) sendExceptionWithAllInfos(context, new Exception(), "startActivity ACTION_MANAGE_OVERLAY_PERMISSION", anf.getMessage(), alarmManagement, mAppSettings, false);
                    }
                    // onDecided(true) fires after the user taps OK, even if the settings screen
                    // could not be opened. The dialog is not cancelable, so OK is the only way to
                    // continue.
                    if (needsPermission != null) needsPermission.onDecided(true);
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            // No dialog is shown here and the callback fires immediately with false.
            if (needsPermission != null) needsPermission.onDecided(false);
        }
    }

    static void nextCheckNotificationKillers(final Context context) {
        checkForNotificationKillers(context, null);
    }

    static void nextCheckAlarmKillers(final Context context) {
        // All three dialog outcomes lead to the notification-killer check, so the two checks
        // always run in sequence.
        checkForAlarmKillersAndWarn(context, new AlertResult() {
            @Override
            public void onPositive() { nextCheckNotificationKillers(context); }
            @Override
            public void onNegative() { nextCheckNotificationKillers(context); }
            @Override
            public void onNeutral() { nextCheckNotificationKillers(context); }
        });
    }

    public static void alarmSettingsPermissionsCheck(final Context context, final AlarmManagement mAlarmManagement, final AppSettings mAppSettings, final StartActivityProvider startActivityProvider, final ListenerDecision needsAPermission) {
        grantIntentIfNeedsOverlayPermission(context, mAlarmManagement, mAppSettings, new ListenerDecision() {
            @Override
            public void onDecided(final boolean needsOverLayPermission) {
            // Brightness permission is only requested for the non-separate app. Either way
            // needsAPermission is called once, carrying the overlay result OR-ed with the
            // write-settings result.
            if (!isSeperateApp())
                grantIntentIfUsesAnyDeviceBrightnessNotAllowed(context, mAlarmManagement, mAppSettings, new GrantIntentListener() {
                    @Override
                    public void intentIfNeeded(boolean needsPermission, Intent intent) {
                        if (needsPermission) {
                            try {
                                startActivityProvider.startActivity(intent, new StartActivityResponse() {
                                    @Override
                                    public void onActivityResult(int resultCode, Intent data) {
                                        // Brightness access is only rechecked when the settings
                                        // screen returns RESULT_OK.
                                        if (resultCode == Activity.RESULT_OK) BrightnessManager.checkAllowed(context);
                                    }
                                });
                            } catch (ActivityNotFoundException anf) {
                                if (notifyExceptionFixed()) sendExceptionWithAllInfos(context, new Exception(), "startActivityForResult ACTION_MANAGE_WRITE_SETTINGS", anf.getMessage(), mAlarmManagement, mAppSettings, false);
                            }
                        }
                        // The alarm-killer check runs whether or not the settings activity was
                        // started or failed. Its result is not awaited before needsAPermission
                        // fires.
                        nextCheckAlarmKillers(context);
                        if (needsAPermission != null) needsAPermission.onDecided(needsOverLayPermission || needsPermission);
                    }
                });
            else if (needsAPermission != null) needsAPermission.onDecided(needsOverLayPermission);
            }
        });
    }

    public static void osNotifyIfNeedsOverlayPermission(Context context) {
        if (needsOverlayPermission(context)) {
            NotificationManager notificationManager = Tools.getNotificationManager(context);
            NotificationCompat.Builder notificationBuilder = Tools.getAppNotifyBuilder(context, context.getString(R.string.overlay_permission_notify), 5, notificationManager);
            notificationBuilder.setContentTitle(context.getString(R.string.warning));
            notificationBuilder.setAutoCancel(true);
            if (notificationManager != null) {
                debugLogger.addLog("notify", "osNotifyIfNeedsOverlayPermission " + context.getString(R.string.overlay_permission_notify));
                // Notification id 3 is fixed, so a repeated warning replaces the earlier one
                // instead of stacking.
                notificationManager.notify(3, notificationBuilder.build());
            }
        }
    }

	// DISPLAY
    public static boolean displayIsOn(PowerManager powerManager) {
        // isInteractive is used from API 20 on; older devices fall back to isScreenOn.
        if (Build.VERSION.SDK_INT >= 20)
            return powerManager.isInteractive();
        else return powerManager.isScreenOn();
    }

    // CALENDAR
    public static Calendar getCalendarInstance(Context c) {
        return Calendar.getInstance();
    }

    // PREMIUM
    public static void launchKidDay(Context context) {
        openURL(context, "https://play.google.com/store/apps/details?id=com.gallatra.kidOfTheDay");
    }

    public static void showDownloadFullAppDialog(final Context context, String text) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.get_full_app);
        builder.setMessage(text);
        builder.setIcon(R.drawable.gentle_wakeup);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                launchFreeVersion(context);
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    // TIME
    public static boolean sameDay(long time1, long time2) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTimeInMillis(time1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTimeInMillis(time2);

        // The calendars are compared by day, month and year in the default time zone, so two
        // instants 24 hours apart can still count as the same day across a DST change. Each field
        // is compared separately, so the same day in different years never matches.
        return cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH)
                && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH)
                && cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
    }

    public static void removePremiumTextFromCategory(BaseSettingsFragment fragment, Context context, BaseSettingsData baseSettingsData) {
        // Once the app is unlocked, the "premium" preference title is blanked.
        if (baseSettingsData.mAppSettings.isUnlocked(baseSettingsData.mInAppInfo.productId, getSettings(context)))
            fragment.findPreference("premium").setTitle("");
    }

    public static WakeupShowData createCountdownShowData(AppSettings mAppSettings) {
        return createWakeupShowData(false, false, 0, mAppSettings.weatherSettingsHandler.weatherCompactView, mAppSettings.weatherSettingsHandler.forecastResolution, mAppSettings.countdownListHandler.countdownCompactView, false, 0, false, "", 0,
                true, 0, mAppSettings.infoAlphaWakeupShow,
                SELECT_COUNTDOWN_NO, "", mAppSettings.countdownListHandler, false, 0, false, mAppSettings.PRODUCT_COUNTDOWNS);
    }

    public static WakeupShowData createWorkoutShowData(AppSettings mAppSettings) {
        return createWakeupShowData(false, false, 0, mAppSettings.weatherSettingsHandler.weatherCompactView, mAppSettings.weatherSettingsHandler.forecastResolution, mAppSettings.countdownListHandler.countdownCompactView, false, 0, false, "", 0,
                false, 0, mAppSettings.infoAlphaWakeupShow,
                SELECT_COUNTDOWN_NO, "", mAppSettings.countdownListHandler, true, 0, false, null);
    }


    public static WakeupShowData createWeatherShowData(AppSettings mAppSettings) {
        return createWakeupShowData(false, true, 0, mAppSettings.weatherSettingsHandler.weatherCompactView, mAppSettings.weatherSettingsHandler.forecastResolution,
                mAppSettings.countdownListHandler.countdownCompactView, mAppSettings.weatherSettingsHandler.showClothesSymbols, mAppSettings.weatherSettingsHandler.clothIndex, false, "", 0,
                false, 0, mAppSettings.infoAlphaWakeupShow,
                SELECT_COUNTDOWN_NO, "", null, false, 0, false,  mAppSettings.PRODUCT_WEATHER);
    }

    // ADS
    public static void checkPersonalizedAdsMessage(Context context, final SharedPreferences settings, final AppSettings mAppSettings, final ListenerEvent onFinished) {
        // The ads dialog shows only when no-ads is not unlocked, the user has not accepted before,
        // and the first installed version is unknown or at least 479. Existing users who installed
        // an earlier version are skipped.
        if (!mAppSettings.isUnlocked(mAppSettings.PRODUCT_NOADS.productId, settings) && !settings.getBoolean("personalizedAdsChecked", false)
                && (!hasInitialVersion(settings) || getInitialVersion(settings) >= 479)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(String.format(context.getString(R.string.thanks_for_using), getAppName(context)));
            builder.setMessage(R.string.personalized_ads_desc);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // commit() writes synchronously, so the flag is stored before onFinished runs.
                    // There is no negative button, so accepting is the only path forward.
                    settings.edit().putBoolean("personalizedAdsChecked", true).commit();
                    if (onFinished != null) onFinished.onEvent();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            // onFinished is called on both paths, so callers can chain work without checking
            // whether the dialog appeared.
            if (onFinished != null) onFinished.onEvent();
        }
    }

    public static List<Purchase> listOwnedSubscriptions(BillingClient billingClient) {
        List<Purchase> list = billingClient.queryPurchases(BillingClient.SkuType.SUBS).getPurchasesList();
        // A null purchase list is normalized to an empty list, so callers can iterate without
        // checking for null.
        if (list == null) list = new ArrayList<>();
        return list;
    }

    public static List<Purchase> listOwnedProducts(BillingClient billingClient) {
        List<Purchase> list = billingClient.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList();
        if (list == null) list = new ArrayList<>();
        return list;
    }

    public static List<String> skuList(List<Purchase> purchases) {
        List<String> list = new ArrayList<>();
        for (Purchase purchase : purchases) list.add(purchase.getSku());
        return list;
    }

    /**
     * A product is re-locked when it is stored as unlocked but missing from ownedProducts. The
     * returned text holds one title per removed product, each followed by a newline, and is empty
     * if nothing was removed.
     */
    public static String removeExpiredProducts(BaseSettingsData baseSettingsData, SharedPreferences sharedPreferences, ArrayList<InAppInfo> INAPP_LISTINGS, List<String> ownedProducts, List<SkuDetails> productDetails) {
        String message = "";
        for (InAppInfo inAppInfo : INAPP_LISTINGS) {
            if (baseSettingsData.mAppSettings.isUnlocked(inAppInfo.productId, sharedPreferences) && !baseSettingsData.mAppSettings.containsWithoutDiscount(ownedProducts, inAppInfo.productId)) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                baseSettingsData.mAppSettings.setUnlocked(inAppInfo.productId, editor, false);
                // Each product's change is committed separately, so earlier removals persist even
                // if a later getListingDetails lookup fails.
                editor.commit();
                message += getListingDetails(inAppInfo.productId, productDetails).getTitle() + "\n";
            }
        }
        return message;
    }

    public static int purchase(BillingClient billingClient, BaseSettingsActivity mAppCompatActivity, String sku, List<SkuDetails> productDetails) {
        // The return value is the billing response code from starting the flow, not the outcome of
        // the purchase.
        BillingResult billingResult = billingClient.launchBillingFlow(mAppCompatActivity, BillingFlowParams.newBuilder().setSkuDetails(getListingDetails(sku, productDetails)).build());
        return billingResult.getResponseCode();
    }

	// VIEW STUFF
    /**
     * Scales a view and its children so that it fits into the bounds of another view.
     *
     * @param scalingRef  The view that should get scaled.
     * @param boundsRef The view that the first view should fill after scaling.
     */
    private void scaleContents(View scalingRef, View boundsRef) {
        // Compute the scaling ratio
        float xScale = (float) boundsRef.getWidth() / scalingRef.getWidth();
        float yScale = (float) boundsRef.getHeight() / scalingRef.getHeight();
        // The smaller ratio is used so the scaled view fits inside the bounds on both axes.
        float scale = Math.min(xScale, yScale);

        scaleViewAndChildren(scalingRef, scale);
    }

    public static void setViewSizeDp(View v, int width, int height, DisplayMetrics metrics, int padding) {
        ViewGroup.LayoutParams params = v.getLayoutParams();
        // The dp values are converted to px and truncated. For example, 10dp at density 2.75 gives
        // 27px. The padding argument is applied as raw pixels.
        params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, metrics);
        params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, metrics);
        v.setLayoutParams(params);
        v.setPadding(padding, padding, padding, padding);
    }

    public static void setMargin(View v, int left, int right, int top, int bottom, DisplayMetrics metrics) {
        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
        // This cast throws ClassCastException if the parent's layout params are not
        // MarginLayoutParams.
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams)layoutParams;
        marginLayoutParams.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, left, metrics);
        marginLayoutParams.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, right, metrics);
        marginLayoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, top, metrics);
        marginLayoutParams.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bottom, metrics);
        v.setLayoutParams(layoutParams);
    }

    /**
     * Scale a view and all its descendants by the passed in ratio. Note that margins and padding will not be exactly the same as the original zoomed out view due
     * to rounding.
     * @param view View to scale.
     * @param ratio Scale ratio.
     */
    public static void scaleViewAndChildren(View view, float ratio) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

        // Scale width.
        if (layoutParams.width != ViewGroup.LayoutParams.MATCH_PARENT && layoutParams.width != ViewGroup.LayoutParams.WRAP_CONTENT) {
            // Compound assignment truncates toward zero: for example, width 101 at ratio 0.5
            // becomes 50.
            layoutParams.width *= ratio;
        }

        // Scale height.
        if (layoutParams.height != ViewGroup.LayoutParams.MATCH_PARENT && layoutParams.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
            layoutParams.height *= ratio;
        }

        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
            marginLayoutParams.leftMargin = (int) (marginLayoutParams.leftMargin * ratio);
            marginLayoutParams.rightMargin = (int) (marginLayoutParams.rightMargin * ratio);
            marginLayoutParams.topMargin = (int) (marginLayoutParams.topMargin * ratio);
            marginLayoutParams.bottomMargin = (int) (marginLayoutParams.bottomMargin * ratio);
        }

        view.setLayoutParams(layoutParams);

        // Each padding is truncated separately, so repeated scaling drifts away from the original
        // values.
        view.setPadding((int) (ratio * view.getPaddingLeft()), (int) (ratio * view.getPaddingTop()), (int) (ratio * view.getPaddingRight()),
                (int) (ratio * view.getPaddingBottom()));

        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // getTextSize returns pixels, so the new size is set in px to avoid a second density
            // conversion.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() * ratio);
        }

        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                scaleViewAndChildren(group.getChildAt(i), ratio);
            }
        }
    }

    public static void setTextAlphaAllChildren(View view, float value) {
        // Only the alpha of TextViews changes. Containers keep their own alpha and are only walked
        // for children.
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setAlpha(value);
        }

        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setTextAlphaAllChildren(group.getChildAt(i), value);
            }
        }
    }

    public static void shareText(Context context, String text, String title, String subject) {
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT, text);
        // EXTRA_TITLE is set to the text, not to title, while title is used only as the chooser
        // heading.
        share.putExtra(Intent.EXTRA_TITLE, text);
        share.putExtra(Intent.EXTRA_SUBJECT, subject);
        share.setType("text/plain");
        context.startActivity(Intent.createChooser(share, title));
    }
}
