/*
 * Static helpers for the settings screens: opening store pages and websites, permission and
 * battery prompts, starting purchases, small view helpers, building workout lists and rescheduling
 * alarms. Most prompt helpers follow one pattern. They either show an AlertDialog and report the
 * user's choice later through a callback, or they call the callback at once with false when no
 * prompt is needed. Flags such as "batteryOptMenuAsked" and "youtubeAgree" are kept in
 * SharedPreferences so that a prompt is not repeated. updateAlarms is the central path: it reloads
 * the alarm configs, picks the next active alarm or a pending power nap, schedules it, and writes
 * the resulting AlarmState and management data through one editor that is applied once at the end.
 */
package app.settings2;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.gallatra.gentlewakeup.R;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.AlarmConfig;
import com.gallatra.gentlewakeup.SettingsStuff.BaseSettingsActivity;
import com.gallatra.gentlewakeup.Tools.ReferrerReceiver;
import com.gallatra.gentlewakeup.alarm.AlarmManagement;

import app.attrs.AlarmState;
import app.settings.AppSettings;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import v2.AppLog;

/**
 * Holds no instance state and is used only through its static methods.
 */
public abstract class SettingsUtils extends AppLog {

    /**
     * Invalidates the view, then draws it into a new ARGB_8888 bitmap of its current size. The
     * view must already be laid out, because a width or height of 0 makes Bitmap.createBitmap
     * throw IllegalArgumentException.
     */
    public static Bitmap captureView(View view) {
        view.invalidate();
        Bitmap result = Bitmap.createBitmap(view.getWidth(),
                view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(result);
        view.draw(c);
        return result;
    }

    /**
     * Starts the general system settings screen and calls onConfirm straight after startActivity
     * returns, without waiting for the user to come back.
     */
    private static void openSystemSettings(final Context context, final PromptListener listener,
                                           final DialogInterface dialog, int which) {
        context.startActivity(new Intent(Settings.ACTION_SETTINGS));
        listener.onConfirm();
    }

    /**
     * Tries the market scheme first. When no installed app handles it, ActivityNotFoundException
     * sends the user to the web address through openWebsite instead.
     */
    public static void openPlayStore(Context context) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.gallatra.gentlewakeup")));
        } catch (android.content.ActivityNotFoundException anfe) {
            openWebsite(context, "https://play.google.com/store/apps/details?id=com.gallatra.gentlewakeup");
        }
    }

    /**
     * The same referrer parameters are appended to both addresses. Any Exception, not only a
     * missing activity, triggers the web fallback. If the fallback also fails, both exceptions are
     * logged and a dialog names the market address with its parameters. For example, market_url
     * "m" and params "&r=x" put "m&r=x" in the message.
     */
    public static void openUrlWithReferrer(final Context context, final String market_url, final String web_url) {
        String referrer_params = ReferrerReceiver.getReferrerParams(context);
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(market_url + referrer_params)));
        } catch (Exception e) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(web_url + referrer_params)));
            } catch (Exception e2) {
                AppLog.logger.logException(e);
                AppLog.logger.logException(e2);
                showMessageDialog(String.format(context.getString(R.string.could_not_load_website), market_url + referrer_params), context);
            }
        }
    }

    /**
     * Uses the referrer-aware opener, so store visits started here carry the install referrer
     * parameters.
     */
    public static void openPlayStoreListing(final Context context) {
        openUrlWithReferrer(context, "market://details?id=com.gallatra.gentlewakeup", "https://play.google.com/store/apps/details?id=com.gallatra.gentlewakeup");
    }

    public static void openArticles(final Context context) {
        openWebsite(context, "http://www.appvendor.example/wakeup/articles");
    }

    public static String getStoreUrl(Context context) {
        return "https://play.google.com/store/apps/details?id=com.gallatra.gentlewakeup";
    }

    /**
     * The dialog is not cancelable, so the user can only continue with OK, which hands the
     * callback on to requestExactAlarmPermission. When no exact-alarm permission is needed, the
     * callback gets false right away, meaning no prompt was shown.
     */
    public static void askAlarmPermission(final Context context, final PermissionCallback callback) {
        if (needsExactAlarmPermission(context)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            builder.setTitle(R.string.accessRequired);
            builder.setMessage(R.string.set_alarm_permission_desc);
            builder.setCancelable(false);

            builder.setPositiveButton(R.string.ok, (dialog, which) -> requestExactAlarmPermission(context, callback, dialog, which));

            builder.create().show();
        } else {
            if (callback != null) {
                callback.onToggled(false);
            }
        }
    }

    /**
     * Looks up the product in the queried details list and starts the billing flow for it. Returns
     * the launch response code. If the product is not found, it logs the list, shows an error
     * dialog and returns 0. The purchase outcome itself arrives through the billing client's
     * purchase listener, not through this return value.
     */
    public static int launchPurchase(BillingClient billingClient, final BaseSettingsActivity activity, final String productID,
                                     List<ProductDetails> productDetailsList) {
        ProductDetails productDetails = findProductById(productID, productDetailsList);

        AppLog.logger.log("InApp", "purchase productID: " + productID + " list size: " + productDetailsList.size());

        BillingFlowParams.ProductDetailsParams.Builder productDetailsParamsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails);

        // A subscription purchase needs an offer token, and the first offer in
        // getSubscriptionOfferDetails is always the one chosen. One-time products get no token.
        if (isSubscriptionPurchase(productDetails))
            productDetailsParamsBuilder.setOfferToken(productDetails.getSubscriptionOfferDetails().get(0).getOfferToken());

        BillingFlowParams.ProductDetailsParams productDetailsParams = productDetailsParamsBuilder.build();

        // The billing flow takes a list of products, but only this single product is ever put in
        // it.
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<BillingFlowParams.ProductDetailsParams>();
        productDetailsParamsList.add(productDetailsParams);

        if (productDetails != null) {
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .build();

            BillingResult result = billingClient.launchBillingFlow(activity, billingFlowParams);
            return result.getResponseCode();
        } else {
            // The message records whether the list was null and, when it wasn't, the list
            // contents, to help diagnose why the product was missing.
            String message = "purchase, productDetails null, productID: " + productID + " list!=null:" + (productDetailsList!=null);
            if (productDetailsList!=null) {
                message = message + " " + productDetailsList.toString();
            }
            AppLog.logger.log("Error", message);
            showMessageDialog("Sorry but there was an error in preparing the purchase. Do you have the Play Store installed? If you keep getting this error please use 'Send Feedback' to contact the developer.",
                    activity);
            return 0;
        }
    }

    /**
     * Calls setText only when the content differs. contentEquals compares characters, so a styled
     * CharSequence with the same characters counts as unchanged, and the view skips a needless
     * text update.
     */
    public static void setTextIfChanged(TextView textView, String newText) {
        CharSequence currentText = textView.getText();
        if (newText == null && currentText != null || newText != null && currentText == null || !newText.contentEquals(currentText))
            textView.setText(newText);
    }

    public static void removeDrawables(Button button) {
        button.setCompoundDrawables(null, null, null, null);
    }

    /**
     * Hiding uses INVISIBLE rather than GONE, so the view keeps its space in the layout and nearby
     * views don't shift.
     */
    public static void setVisibleOrHidden(View view, boolean visible) {
        if (visible)
            view.setVisibility(View.VISIBLE);
        else
            view.setVisibility(View.INVISIBLE);
    }

    public static void showVideoDemonstrationDialog(final Context context,
                                                    final SharedPreferences preferences,
                                                    final v2.Action action) {
        // showPromotionIfDue returns false when the prompt is not due, and then the action runs
        // directly. When the prompt is shown, the callback logs the answer, shows the tutorial
        // toast when the answer is -1, and then runs the action.
        if (!showPromotionIfDue(context, preferences, -2,
                R.drawable.video,
                context.getString(R.string.video_demonstration),
                context.getString(R.string.ask_video_demonstration),
                context.getString(R.string.yes),
                "DfirstStart", "DneverRate",
                new IntCallback() {
            @Override
            public void onIntValue(int ret) {
                logAnswer(context, "video", ret);
                if (ret == -1)
                    showTutorialToast(context);
                action.run();
            }
        }))
            action.run();
    }

    public static void showSilverAward(ImageView imageView, TextView textView) {
        imageView.setImageResource(R.drawable.medal_silver);
        textView.setText(R.string.silver_award_title);
    }

    /**
     * Checks the combined patterns first: every day, then weekend, then workdays. Otherwise it
     * lists single days Monday through Sunday. Day numbers start at Sunday = 1, which is why
     * Sunday's check (1) comes last. For example, with days 2 and 4 active it appends Mondays and
     * then Wednesdays through appendItem.
     */
    public static String getDaysDescription(Context context, AlarmConfig alarmConfig) {
        String description;
        if (alarmConfig.isEveryDay()) {
            description = context.getString(R.string.all);
        } else if (alarmConfig.isWeekend()) {
            description = context.getString(R.string.Weekend);
        } else if (alarmConfig.isWorkdays()) {
            description = context.getString(R.string.Workdays);
        } else {
            String days = "";
            if (alarmConfig.isDayActive(2))
                days = appendItem(days, context.getString(R.string.Mondays));
            if (alarmConfig.isDayActive(3))
                days = appendItem(days, context.getString(R.string.Tuesdays));
            if (alarmConfig.isDayActive(4))
                days = appendItem(days, context.getString(R.string.Wednesdays));
            if (alarmConfig.isDayActive(5))
                days = appendItem(days, context.getString(R.string.Thursdays));
            if (alarmConfig.isDayActive(6))
                days = appendItem(days, context.getString(R.string.Fridays));
            if (alarmConfig.isDayActive(7))
                days = appendItem(days, context.getString(R.string.Saturdays));
            if (alarmConfig.isDayActive(1))
                days = appendItem(days, context.getString(R.string.Sundays));
            description = days;
        }
        return description;
    }

    /**
     * Records the key as true only when keepAsking is false, and notifies the listener of the
     * dismissal either way.
     */
    private static void dismissPrompt(boolean keepAsking, SharedPreferences preferences, String key,
                                      PromptListener listener, DialogInterface dialog, int which) {
        if (!keepAsking) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(key, true);
            editor.apply();
        }
        listener.onDismiss();
    }

    /**
     * Only writes into the given editor. The caller must apply or commit it, as updateAlarms does
     * after also saving the management data.
     */
    public static void saveAlarmState(AlarmState state, SharedPreferences.Editor editor) {
        AppLog.logger.log("", "putInt mAlarmSettingsIndex: " + String.valueOf(state.alarmSettingsIndex));
        editor.putInt("mAlarmSettingsIndex", state.alarmSettingsIndex);
        editor.putLong("wakeUpStartTime", state.wakeUpStartTime);
        editor.putLong("wakeUpTime", state.wakeUpTime);
        editor.putBoolean("powerNapAlarm", state.powerNapAlarm);
    }

    /**
     * The prompt appears only on API 23 and later, while the app is still battery-optimized, and
     * only if an earlier attempt to open the settings screen didn't fail and the user didn't
     * choose Ignore. A callback value of true means the dialog was shown and a button was pressed.
     * False means no dialog was shown.
     */
    public static void askBatteryOptimization(final Context context, final PermissionCallback callback) {
        final SharedPreferences preferences = getAppPreferences(context);

        final int asked = preferences.getInt("batteryOptMenuAsked", 0);
        final PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Short-circuit evaluation ensures isIgnoringBatteryOptimizations, which exists only from
        // API 23, is never called on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                !powerManager.isIgnoringBatteryOptimizations(context.getPackageName()) &&
                !preferences.getBoolean("batteryOptMenuFailed", false) &&
                !preferences.getBoolean("batteryOptMenuIgnored", false)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            builder.setTitle(R.string.accessRequired);
            String body = context.getString(R.string.disable_energy_optimization);
            // From the third time shown onward (asked is 2 or more), an extra note is added to the
            // message. For example, the first call sees asked = 0, the second sees 1, and the
            // third sees 2 and gets both the note and the Ignore button.
            if (asked >= 2)
                body += "\n\n" + context.getString(R.string.battery_opt_ask_once_msg);
            builder.setMessage(body);
            builder.setCancelable(false);

            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                    // If the device has no such settings screen, batteryOptMenuFailed is stored so
                    // the prompt never appears again. The callback still receives true.
                    try {
                        context.startActivity(intent);
                    } catch (android.content.ActivityNotFoundException anfe) {
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("batteryOptMenuFailed", true);
                        editor.apply();
                        showMessageDialog(context.getString(R.string.battery_opt_menu_failed), context);
                    }
                    if (callback != null) {
                        callback.onToggled(true);
                    }
                }
            });
            if (asked >= 2) {
                // Choosing Ignore stops all future prompts in the same way a failed launch does,
                // and shows the same message.
                builder.setNegativeButton(R.string.ignore, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("batteryOptMenuIgnored", true);
                        editor.apply();
                        showMessageDialog(context.getString(R.string.battery_opt_menu_failed), context);
                        if (callback != null) {
                            callback.onToggled(true);
                        }
                    }
                });
            }

            builder.create().show();

            // The counter is raised as soon as the dialog is shown, before any button is pressed.
            // Showing the dialog alone counts as asking.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("batteryOptMenuAsked", asked + 1);
            editor.apply();
        } else {
            if (callback != null) {
                callback.onToggled(false);
            }
        }
    }

    /**
     * After the user accepts, youtubeAgree is stored, so later calls skip the dialog and report
     * true immediately. Because the dialog is cancelable, dismissing it with Back runs neither
     * button listener, and the callback receives no call.
     */
    public static void showYoutubeDisclaimer(final SharedPreferences preferences, final Context context, final PermissionCallback callback) {
        if (!preferences.getBoolean("youtubeAgree", false)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            builder.setTitle(R.string.disclaimer);
            builder.setMessage(R.string.youtube_disclaimer);
            builder.setCancelable(true);

            builder.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("youtubeAgree", true);
                    editor.apply();

                    if (callback != null) {
                        callback.onToggled(true);
                    }
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (callback != null) {
                        callback.onToggled(false);
                    }
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        } else {
            callback.onToggled(true);
        }
    }

    public static int getDrawableId(final Context context, final String drawableName) {
        return findResourceId(context, "drawable", drawableName);
    }

    /**
     * Builds the workout list for one name in one of three ways: the favorites list, a list
     * collected by body target from every plain category, or a single category's items.
     */
    public static ArrayList<o2.WorkoutItem> getWorkoutEntries(final Context context, final String workoutName,
                                                 final String readableWorkoutName, AppSettings settings) {
        ArrayList<o2.WorkoutItem> workoutEntries;
        String[] valueArray = context.getResources().getStringArray(R.array.workout_my_activitiesValues);

        if (workoutName.equals("workout_favorites")) {
            // Returns the favorites list held in the settings itself, not a new list, so changes
            // to the result also change the settings.
            workoutEntries = settings.workoutSettings.favorites;
        } else if (workoutName.startsWith("workout_target_")) {
            workoutEntries = new ArrayList<o2.WorkoutItem>();
            // "workout_target_" is 15 characters long, so index 15 is the single digit that
            // follows it. For example, "workout_target_3" gives target 3. Only one digit is read.
            final int target = Integer.parseInt(String.valueOf(workoutName.charAt(15)));

            final String[] workoutCategoryValues = context.getResources().getStringArray(R.array.workoutCategoryValues);
            final String[] workoutCategoryEntries = context.getResources().getStringArray(R.array.workoutCategoryEntries);
            // Starts at index 1, so the first category value is never scanned. Aggregate
            // categories (favorites, 28 days, my activities, targets) are skipped so that only
            // concrete categories supply items.
            for (int i = 1; i < workoutCategoryValues.length; i++) {
                String workoutCategory = workoutCategoryValues[i].toString();
                if (!workoutCategory.equals("workout_favorites") && !workoutCategory.equals("workout_28_days") &&
                        !workoutCategory.equals("workout_my_activities") &&
                        !workoutCategory.startsWith("workout_target_")) {
                    String arrayName = workoutCategory + "Values";
                    // Each category's item names come from the string array named after the
                    // category plus "Values", looked up by name at runtime.
                    int id = context.getResources().getIdentifier(arrayName, "array", context.getPackageName());

                    final String[] workoutValueArray = context.getResources().getStringArray(id);
                    // items with difficulty 1 first, then the harder ones
                    for (int j = 0; j < workoutValueArray.length; j++) {
                        String plainWorkoutName = workoutValueArray[j].toString();
                        o2.WorkoutItem workoutItem = new o2.WorkoutItem(plainWorkoutName,
                                workoutCategory, workoutCategoryEntries[i].toString(), j);
                        if (workoutItem.targets[target] && workoutItem.getDifficulty() == 1)
                            workoutEntries.add(workoutItem);
                    }
                    // This second pass adds the harder items. Easy-first ordering therefore holds
                    // within each category, not across the whole list.
                    for (int j = 0; j < workoutValueArray.length; j++) {
                        String plainWorkoutName = workoutValueArray[j].toString();
                        o2.WorkoutItem workoutItem = new o2.WorkoutItem(plainWorkoutName,
                                workoutCategory, workoutCategoryEntries[i].toString(), j);
                        if (workoutItem.targets[target] && workoutItem.getDifficulty() > 1)
                            workoutEntries.add(workoutItem);
                    }
                }
            }
        } else {
            String[] valueArrayCategory;
            // A locked workout shows the items of the currently selected category instead, but
            // each item still carries workoutName and its readable name.
            if (isWorkoutLocked(workoutName, settings))
                valueArrayCategory =
                        context.getResources().getStringArray(
                                context.getResources().getIdentifier(settings.workoutSettings.selectedCategory + "Values", "array", context.getPackageName()));
            else
                valueArrayCategory =
                        context.getResources().getStringArray(
                                context.getResources().getIdentifier(workoutName + "Values", "array", context.getPackageName()));
            workoutEntries = new ArrayList<o2.WorkoutItem>(valueArrayCategory.length);
            String[] entryArray = context.getResources().getStringArray(R.array.workout_28_daysEntries);

            for (int i = 0; i < valueArrayCategory.length; i++) {
                o2.WorkoutItem workoutItem = new o2.WorkoutItem(valueArrayCategory[i].toString(), workoutName, readableWorkoutName, i);
                // Unlockable workouts take their display names from workout_28_daysEntries by
                // position, so that array must be at least as long as the category's values.
                if (isWorkoutUnlockable(workoutName, settings))
                    workoutItem.displayName = entryArray[i].toString();
                else if (workoutName.equals("workout_my_activities")) {
                    // Entries in workout_my_activitiesValues start with the item name followed by
                    // "|". The first entry with that prefix gives the index of the display name in
                    // the Entries array. For example, name "run" matches a value starting with
                    // "run|".
                    String searchFor = workoutItem.name + "|";
                    for (int j = 0; j < valueArray.length; j++) {
                        if (valueArray[j].startsWith(searchFor)) {
                            workoutItem.displayName = context.getResources().getStringArray(R.array.workout_my_activitiesEntries)[j];
                            break;
                        }
                    }
                }

                workoutEntries.add(workoutItem);
            }
        }
        return workoutEntries;
    }

    /**
     * Stores the key as true regardless of which button led here, then reports onNeverAgain.
     */
    private static void neverAskAgain(SharedPreferences preferences, String key, PromptListener listener,
                                      DialogInterface dialog, int which) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, true);
        editor.apply();
        listener.onNeverAgain();
    }

    /**
     * Does nothing when the view doesn't contain viewId. Otherwise it shows the view only for
     * non-null, non-empty text, then sets the text.
     */
    private static void setTextAndVisibility(View view, int viewId, String text, VisibilityListener listener) {
        if (view.findViewById(viewId) != null) {
            showView(view, viewId, text != null && !text.isEmpty(), listener);
            ((TextView) view.findViewById(viewId)).setText(text);
        }
    }

    /**
     * Whole hours print as integers and mixed values as decimal hours. For example, 120 gives "2
     * h", 90 gives "1.5 h" and 45 gives "45 min". String.format uses the default locale, so the
     * decimal separator can be a comma.
     */
    public static String formatMinutes(int minutes) {
        int hours = minutes / 60;
        int remainingMinutes = minutes - hours * 60;
        if (hours > 0 && remainingMinutes == 0)
            return String.format("%d h", hours);
        else if (hours > 0 && remainingMinutes > 0)
            return String.format("%.1f h", minutes / 60.0f);
        else
            return "" + String.format("%d min", minutes);
    }

    /**
     * The number is shown only when enabled is true and the view exists. Otherwise the view is
     * left exactly as it was.
     */
    private static void setNumberIfEnabled(View view, int viewId, boolean enabled, long number, VisibilityListener listener) {
        if (view.findViewById(viewId) != null && enabled) {
            setTextAndVisibility(view, viewId, String.valueOf(number), listener);
        }
    }

    /**
     * Does nothing beyond a possible notification update unless a reschedule was requested or the
     * settings changed. In that case it cancels the existing alarms, reloads the configs, chooses
     * the next alarm and writes everything in one apply at the end.
     */
    public static void updateAlarms(Context context, boolean rescheduleRequested, boolean settingsChanged,
                                    AlarmManagement management, AppSettings settings, AlarmState state,
                                    boolean suppressNotification, boolean resetIfStartChanged) {
        if (settingsChanged && settings.showNotification) {
            updateNotification(context, settings, state);
        }
        if (rescheduleRequested || settingsChanged) {
            SharedPreferences.Editor editor = getAppPreferences(context).edit();
            resetAlarms(context, management);
            management.reload(context);
            if (settingsChanged) {
                AlarmConfig currentAlarm = state.alarmSettings;
                if (currentAlarm != null) {
                    // When settings change, the current alarm is disabled if it is a one-time
                    // alarm, and then refreshed.
                    if (currentAlarm.isOneTime()) {
                        state.alarmSettings.enabled = false;
                    }
                    state.alarmSettings.refresh();
                }
            }
            if (settingsChanged) {
                settings.resetSkipTime(editor);
            }
            state.alarmActive = false;
            long now = System.currentTimeMillis();
            // The search for the next regular alarm starts at the time resolveStartTime returns
            // for the skip timestamp. nowIndex below repeats the search from the real current
            // time, so the two results can be compared.
            long from = resolveStartTime(now, settings.skipTimeStamp);
            AppLog.logger.log("", "getNextActiveAlarmIndex from: " + String.valueOf(from) + " now: " + now
                    + " skipTimeStamp: " + settings.skipTimeStamp);
            int previousIndex = state.alarmSettingsIndex;
            state.alarmSettingsIndex = management.getNextActiveAlarmIndex(from, settingsChanged, -1, 0);
            int nowIndex = management.getNextActiveAlarmIndex(now, settingsChanged, -1, 0);
            AlarmConfig nowAlarm;
            if (nowIndex >= 0)
                nowAlarm = (AlarmConfig) management.alarmSettingsList.get(nowIndex);
            else
                nowAlarm = null;
            // Shift and skip are reset and the search is repeated in three cases: no alarm is
            // found; the alarm due from now differs from the previous one and its wake time (start
            // minus duration) falls before the skip timestamp; or the same alarm's shifted start
            // no longer matches the stored wakeUpStartTime.
            if (resetIfStartChanged && (state.alarmSettingsIndex < 0
                    || (nowIndex != previousIndex && state.alarmSettings != null
                        && nowAlarm.getNextStartTime(now, 0) - 60000 * nowAlarm.getDurationMinutes() < settings.skipTimeStamp
                    || nowIndex == previousIndex && state.alarmSettings != null
                        && nowAlarm.getNextStartTime(from, settings.shiftMinutes) != state.wakeUpStartTime))) {
                settings.resetShiftMinutes(editor);
                settings.resetSkipTime(editor);
                AppLog.logger.log("", "start time changed, resetting shiftMinutes and skipTimeChange");
                from = resolveStartTime(now, settings.skipTimeStamp);
                state.alarmSettingsIndex = management.getNextActiveAlarmIndex(from, settingsChanged, -1, 0);
            }
            AlarmConfig powerNap = settings.powerNapSettings;
            boolean refreshNeeded;
            // The power nap wins while it is enabled and still within its window (now before
            // powerNapWakeTime plus duration), and when either no regular alarm exists or the nap
            // starts before the next regular alarm.
            if (powerNap.enabled && now < state.powerNapWakeTime + powerNap.duration
                    && (state.alarmSettingsIndex < 0 || state.powerNapStartTime
                        < ((AlarmConfig) management.alarmSettingsList.get(state.alarmSettingsIndex)).getNextStartTime(from, 0))) {
                AppLog.logger.log("", "schedule powernap alarm");
                state.alarmSettings = settings.powerNapSettings;
                long startTime = state.wakeUpStartTime = state.powerNapStartTime;
                state.wakeUpTime = state.powerNapWakeTime;
                // An index of -1 together with powerNapAlarm = true marks the nap as the active
                // alarm. refreshNeeded stays false, so no change notice is sent.
                state.alarmSettingsIndex = -1;
                state.powerNapAlarm = true;
                management.scheduleAlarm(context, 0, startTime);
                refreshNeeded = false;
            } else {
                if (state.alarmSettingsIndex >= 0) {
                    AppLog.logger.log("", "schedule alarm");
                    state.alarmSettings = (AlarmConfig) management.alarmSettingsList.get(state.alarmSettingsIndex);
                    // The chosen config is also stored under the suffix "_0", next to the index
                    // saved by saveAlarmState.
                    state.alarmSettings.save(editor, "_0");
                    AppLog.logger.log("", "wakeUpStartTime before next: " + String.valueOf(state.wakeUpStartTime)
                            + " wakeUpTime: " + state.wakeUpTime
                            + " wakeUpStartTime: " + state.alarmSettings.getDurationMinutes());
                    state.wakeUpStartTime = state.alarmSettings.getNextStartTime(from, settings.shiftMinutes);
                    // The wake time is the start minus the alarm's duration. For example, a start
                    // of 07:00 with 30 minutes gives a wakeUpTime of 06:30.
                    state.wakeUpTime = state.wakeUpStartTime - TimeUnit.MINUTES.toMillis(state.alarmSettings.getDurationMinutes());
                    AppLog.logger.log("", "getNextStartTime from: " + String.valueOf(from)
                            + " wakeUpStartTime: " + state.wakeUpStartTime
                            + " wakeUpTime: " + state.wakeUpTime);
                    management.scheduleWakeUp(context, now, state.alarmSettings,
                            settings.showNotification && !suppressNotification, settings, state);
                    state.powerNapAlarm = false;
                } else {
                    // With no alarm left, both times are cleared to 0, and the notification is
                    // cancelled if notifications are on.
                    state.alarmSettings = null;
                    AppLog.logger.log("", "setting alarmSettings to null");
                    state.wakeUpStartTime = 0L;
                    state.wakeUpTime = 0L;
                    if (settings.showNotification) {
                        cancelNotification(context);
                    }
                    state.powerNapAlarm = false;
                }
                refreshNeeded = true;
            }
            // Every earlier reset of skip time and shift used this same editor, so all of those
            // changes are persisted only by this single apply.
            saveAlarmState(state, editor);
            management.save(editor);
            editor.apply();
            if (refreshNeeded) {
                notifyAlarmChanged(context);
            }
        }
    }

    /**
     * Returns false when isNotTriggered reports false, or for the my-activities workout. Every
     * other case returns true.
     */
    public static boolean isVisibleWorkout(final String workoutName, AppSettings settings, SharedPreferences preferences) {
        boolean ret = true;

        if (!isNotTriggered(settings, preferences)) {
            ret = false;
        } else if (workoutName.equals("workout_my_activities")) {
            ret = false;
        }

        return ret;
    }

    /**
     * currentDay 0 means there is no current day, so the result is false. Otherwise the list is
     * built for the zero-based index currentDay - 1, and the result is true if any of its workouts
     * is contained in the settings.
     */
    public static boolean hasMatchingActivity(Context context, AppSettings settings) {
        if (settings.workoutSettings.currentDay == 0)
            return false;

        boolean hasMatching = false;

        ArrayList<o2.WorkoutItem> workoutDays = SettingsUtils.buildWorkoutDays(context, settings, settings.workoutSettings.currentDay - 1);
        for (int j = 0; j < workoutDays.size(); j++) {
            o2.WorkoutItem day = workoutDays.get(j);
            if (settings.workoutSettings.containsWorkout(day))
                hasMatching = true;
        }

        return hasMatching;
    }

    /**
     * Always reads the name from English resources, so the result is the same whatever the device
     * language is.
     */
    public static String getAppName(Context context) {
        return getLocalizedString(new Locale("en"), R.string.app_name, context);
    }

    public static void shareApp(final Context context) {
        String message = context.getString(R.string.Irecommend) + " " + getAppLabel(context) + "\n" +
                context.getString(R.string.store_short_description) + "\n" +
                "\n" +
                "Play Store - " + context.getString(R.string.downloadAndroidText) + " ";;
        // The store address carries a referrer suffix tagged "recommend", so installs from shared
        // links can be told apart.
        shareText(context, message + getStoreUrl(context) + buildReferrerSuffix("recommend"),
                context.getString(R.string.share),
                context.getString(R.string.app_recommendation));
    }
}
