package app.settings2;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutManager;
import android.os.Build;
import android.os.Bundle;
import android.os.UserManager;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.attrs.AlarmState;
import app.settings.AppSettings;
import app.settings.BaseSettingsFragment;
import settings.SoundPreferenceContext;
import app.sound.ExternalSound;
import app.sound.PlaylistSound;
import app.sound.SoundItem;
import app.sound.SoundSpec;
import app.wakeup.pages.WakeupPageState;

import com.gallatra.gentlewakeup.FullscreenActivity;
import com.gallatra.gentlewakeup.R;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.AlarmSettings;
import com.gallatra.gentlewakeup.SettingsStuff.ClockDisplaySettings;
import com.gallatra.gentlewakeup.SettingsStuff.PremiumPreferenceActivity;
import com.gallatra.gentlewakeup.WakeupShow.WakeupShow;
import com.google.firebase.analytics.FirebaseAnalytics;

import workouts.WorkoutItem;
import common.Action;
import common.AppLog;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

public abstract class SettingsUtils extends AppLog {

    static String neverRateKey = "neverRate2";
    public static int MODE_TIMER = 3;

    public static void showUnlockDialog(final String unlockCode, final Context context, final AppSettings appSettings, final UnlockListener unlockListener) {
        final EditText input = new EditText(context);
        android.app.AlertDialog.Builder alert2 = new android.app.AlertDialog.Builder(context)
                .setMessage(R.string.enterUnlock)
                .setView(input)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String val = input.getText().toString();
                        if (val.trim().compareToIgnoreCase("wakeup2604") == 0) {
                            if (!isPremiumLocked()) {
                                if (unlockCode.isEmpty()) {
                                    showMessageDialog("Please enter this code in the menu of a premium function you want to unlock.", context);
                                } else {
                                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
                                    logAnalyticsEvent(context, "my_unlock7", toDisplayText(unlockCode), mFirebaseAnalytics);
                                    showUnlockedDialog(unlockCode, 7, context, appSettings, false, false);

                                    if (unlockListener != null)
                                        unlockListener.onUnlocked();
                                }
                            } else {
                                finishAfterPurchase(context, appSettings, unlockListener);
                            }
                        } else if (val.trim().compareToIgnoreCase("adda2604") == 0) {
                            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
                            Bundle bundle = createInstallBundle(context);
                            mFirebaseAnalytics.logEvent("my_unlock_adda", bundle);

                            SharedPreferences.Editor se = getAppPreferences(context).edit();
                            se.putBoolean("unlocked", true);
                            se.apply();

                            showUnlockCongrats(context, appSettings);
                            if (unlockListener != null)
                                unlockListener.onUnlocked();
                        } else if (val.trim().compareToIgnoreCase("unlock2604") == 0) {
                            if (!isPremiumLocked()) {
                                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
                                logAnalyticsEvent(context, "my_unlock31", toDisplayText(appSettings.alarmSettings.name), mFirebaseAnalytics);
                                showUnlockedDialog(appSettings.alarmSettings.name, 31, context, appSettings, true, false);

                                if (unlockListener != null)
                                    unlockListener.onUnlocked();
                            } else {
                                finishAfterPurchase(context, appSettings, unlockListener);
                            }
                        }
                    }
                });

        alert2.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        }).show();
    }

    public static String getMoreFeaturesText(Context context) {
        return context.getString(R.string.need_more_features_question) + "\n\n"
                + context.getString(R.string.part_bigger_app) + "\n\n"
                + context.getString(R.string.download_full_app_desc);
    }

    public static boolean canPinShortcut(Context context) {
        boolean canPinShortcut = false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ShortcutManager scm = context.getSystemService(ShortcutManager.class);
                canPinShortcut = scm.isRequestPinShortcutSupported();
            }
        } catch (IllegalStateException e) {
            AppLog.logger.report(e);
        }
        return canPinShortcut;
    }

    public static void logAnswer(Context context, String id, int which) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putInt("answer", which);
        mFirebaseAnalytics.logEvent("my_answer_" + id, bundle);
    }

    public static void saveAppSettings(Context context, AppSettings appSettings) {
        SharedPreferences sp = getAppPreferences(context);
        SharedPreferences.Editor se = sp.edit();
        appSettings.save(se);
        se.apply();
    }

    public static boolean isPastDeadline(long time, AlarmState alarmState) {
        return alarmState.deadline > 0 && time >= alarmState.deadline;
    }

    private static void playYoutubeVideo(Context context, String id, boolean fullscreen, int startSec) {
        String url2 = "https://youtu.be/" + id + "?rel=0" +
                "&autoplay=1"
                + "&start=" + String.valueOf(startSec);
        openWebsite(context, url2);
    }

    public static boolean isHttpUrl(String uri) {
        return uri != null && uri.startsWith("http");
    }

    public static void showUpdateDialog(final Context context, int line1, int line2) {
        android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(context);
        alert.setTitle(line1);
        alert.setMessage(context.getString(line2) + " " + context.getString(R.string.check_for_new_version));
        alert.setCancelable(false)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        openWebsite(context, getStoreUrl(context));
                    }
                });
        alert.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });
        alert.create().show();
    }

    public static String joinSelectedEntries(Set<String> appInfo, MultiSelectListPreference mlp) {
        String result = "";
        for (String entryValue : appInfo) {
            String s = lookupEntryLabel(entryValue, mlp.getEntries(), mlp.getEntryValues());
            result = SettingsUtils.joinNonEmpty(result, s);
        }
        return result;
    }

    public static String formatAlarmDate(Context context, long alarmTime, AppSettings appSettings) {
        long millis = System.currentTimeMillis();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(alarmTime);
        int alarmdate = c.get(Calendar.DAY_OF_WEEK);
        c.setTimeInMillis(millis);
        int curdate = c.get(Calendar.DAY_OF_WEEK);

        String timeFormat = appSettings.getTimeFormat();
        java.text.Format formatter = new SimpleDateFormat(timeFormat);

        String result;
        if (alarmdate != curdate || alarmTime - millis >= 86400000) //if day != heute
        {
            int flags = DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_WEEKDAY;
            if (alarmTime - millis > 7 * 86400000L) flags |= DateUtils.FORMAT_SHOW_DATE;

            if (alarmTime - millis > 365 * 86400000L) flags |= DateUtils.FORMAT_SHOW_YEAR;
            else flags |= DateUtils.FORMAT_NO_YEAR;

            result = DateUtils.formatDateTime(context,
                    alarmTime,
                    flags
            ) + ", ";
        } else {
            result = "";
        }
        String time = formatter.format(alarmTime);
        return result + time;
    }

    public static void openDeveloperMarket(Context context) {
        openWebsite(context, "market://search?q=pub:Example Developer");
    }

    public static void showRatingDialog(final Context context, final String question) {
        showPromotionIfDue(context,
                SettingsUtils.getAppPreferences(context),
                -1,
                R.drawable.rate,
                context.getString(R.string.five_star_rating),
                question,
                context.getString(R.string.five_star_rating),
                "firstStart", neverRateKey,
                answer -> {
                    if (answer == DialogInterface.BUTTON_POSITIVE)
                        openPlayStore(context);
                });
    }

    public static String getEntryLabel(int resultCode, ListPreference somePreference) {
        return SettingsUtils.valueOrDefault(
                somePreference,
                lookupEntryLabel(String.valueOf(resultCode),
                        somePreference.getEntries(),
                        somePreference.getEntryValues()
                ));
    }

    public static String formatAlarmDescription(Context context, AppSettings appSettings, ClockDisplaySettings settings, AlarmState alarmState) {
        String alarmDate = formatAlarmDate(context, alarmState.alarmTime, appSettings);

        if (settings.showNextAlarmStartMinutes) {
            String text2 = formatAlarmSoundName(context, alarmState.alarm);
            if (!text2.isEmpty())
                alarmDate += "     (" + text2 + ")";
        }

        return alarmDate;
    }

    public static boolean isFreeBuild() {
        return false;
    }

    public static boolean isPremiumLocked() {
        return isFreeBuild();
    }

    public static boolean needsExactAlarmPermission(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        return lacksExactAlarmPermission(context, alarmManager);
    }

    public static boolean lacksExactAlarmPermission(Context context, AlarmManager alarmManager) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms();
    }

    public static boolean needsOverlayPermission(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && (!isPremiumLocked()
                || isFreeBuild())
                && !Settings.canDrawOverlays(context);
    }

    public static boolean startWakeupShow(
            Activity activity,
            int requestId,
            AppSettings appSettings,
            WakeupPageState wakeupPageState) {
        if (wakeupPageState.showCountdowns &&
                SettingsUtils.hasEnabledEntry(activity, wakeupPageState.countdownHandler)) {
            showDownloadDialog(activity);
            return false;
        }
        Intent i = new Intent(activity, WakeupShow.class);
        i.putExtra("appSettings", appSettings);

        if (FullscreenActivity.softLightOn)
            wakeupPageState.brightness = appSettings.lightAlpha;
        else if (FullscreenActivity.screenMode == FullscreenActivity.ScreenMode.NIGHT_CLOCK) {
            wakeupPageState.brightness = appSettings.displaySettings.nightBrightness;
        }

        wakeupPageState.requestCode = requestId;
        wakeupPageState.writeToIntent(i);
        activity.startActivityForResult(i, requestId);
        return true;
    }

    public static float computeScaleFactor(DisplayMetrics displayMetrics) {
        //scale the graphics by screen size, relative to a design size of 1400
        float scalex = 3.5f * displayMetrics.xdpi;
        float scaleaverage = (displayMetrics.widthPixels < displayMetrics.heightPixels)
                ? Math.min(displayMetrics.widthPixels, scalex)
                : Math.min(displayMetrics.heightPixels, 3.5f * displayMetrics.ydpi);
        final float design = 1400;
        return scaleaverage / design;
    }

    public static void trackWorkoutRun(Context context, WorkoutItem workoutItem, AppSettings appSettings) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = createInstallBundle(context);
        bundle.putString("workoutName", workoutItem.name);
        bundle.putString("workoutDisplayName", workoutItem.displayName);
        bundle.putString("workoutCategory", workoutItem.category);
        bundle.putString("workoutAward", appSettings.workoutSettings.getAward());
        mFirebaseAnalytics.logEvent("my_workout_run", bundle);

        showPremiumNotice(context, workoutItem.name, appSettings.workoutSettings.bonusEnabled
                ? workoutItem.bonus : 0);
    }

    public static void scaleViewTree(View v, float scale) {
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        int k = lp.width;
        if ((k != -1) && (k != -2)) lp.width = (int) ((k) * scale);

        k = lp.height;
        if ((k != -1) && (k != -2)) lp.height = (int) ((k) * scale);

        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) lp).leftMargin = (int) (((ViewGroup.MarginLayoutParams) lp).leftMargin * scale);
            ((ViewGroup.MarginLayoutParams) lp).rightMargin = (int) (((ViewGroup.MarginLayoutParams) lp).rightMargin * scale);
            ((ViewGroup.MarginLayoutParams) lp).topMargin = (int) (((ViewGroup.MarginLayoutParams) lp).topMargin * scale);
            ((ViewGroup.MarginLayoutParams) lp).bottomMargin = (int) (((ViewGroup.MarginLayoutParams) lp).bottomMargin * scale);
        }
        v.setLayoutParams(lp);
        v.setPadding((int) (v.getPaddingLeft() * scale), (int) (v.getPaddingTop() * scale), (int) (v.getPaddingRight() * scale), (int) (v.getPaddingBottom() * scale));

        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getTextSize() * scale);
        }
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int n = 0; n < vg.getChildCount(); n++) {
                scaleViewTree(vg.getChildAt(n), scale);
            }
        }
    }

    public static int scaleForScreen(int val, final DisplayMetrics displayMetrics) {
        return val * Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels) / 700;
    }

    public static String labelWithError(Context context, SoundItem sound) {
        String label = sound.getDisplayName();
        if (sound instanceof ExternalSound && (sound.getUri() == null || !isLocalFileUri(context, sound.getUri()))) {
            label = "(*" + context.getString(R.string.error) + ") " + label;
        }
        return label;
    }

    public static void installSplitCompat(Context context) {
        boolean installed = h6.a_2.a(unwrapContext(context));
        AppLog.logger.log("", "SplitCompat.install " + installed);
    }

    public static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static boolean isUserUnlocked(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.N
                || ((UserManager) context.getSystemService(Context.USER_SERVICE)).isUserUnlocked();
    }

    public static SimpleDateFormat createIsoDateFormat() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX");
        }
        // the "X" pattern letter is not available before Android 7
        return new CompatIsoDateFormat();
    }

    public static void showLaunchableAppPicker(final Context context,
                                               final AlarmSettings alarmSettings,
                                               final Action action) {

        final PackageManager packageManager = context.getPackageManager();
        //get a list of installed apps.
        List<ApplicationInfo> packages = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);


        Collections.sort(packages, new Comparator<ApplicationInfo>() {
            @Override
            public int compare(ApplicationInfo o1, ApplicationInfo o2) {
                return o1.loadLabel(packageManager).toString().compareToIgnoreCase(o2.loadLabel(packageManager).toString());
            }
        });

        final ArrayList<String> launchables = new ArrayList<>();
        final ArrayList<String> labels = new ArrayList<>();

        for (ApplicationInfo packageInfo : packages) {
            try {
                //only display apps which can be launched
                if (packageManager.getLaunchIntentForPackage(packageInfo.packageName) != null) {
                    launchables.add(packageInfo.packageName);
                    labels.add(packageInfo.loadLabel(packageManager).toString());
                }
            } catch (Exception ex) {
                AppLog.logger.log("", "packageInfo " + packageInfo.packageName + " error " + ex.getMessage());
            }
        }

        android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(context);
        alert.setTitle(R.string.make_selection);

        CharSequence[] charSequence = labels.toArray(new CharSequence[labels.size()]);
        alert.setItems(charSequence, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int select) {
                alarmSettings.startApp = launchables.get(select);
                action.run();
            }
        });
        android.app.AlertDialog alert2 = alert.create();
        alert2.show();
    }

    public static void copySoundSettings(SharedPreferences sp,
                                         SharedPreferences.Editor se,
                                         String providerTypeKey,
                                         String nameKey,
                                         String displayNameKey,
                                         String externalNameKey,
                                         String externalDisplayNameKey,
                                         String categoryKey,
                                         String sourceSuffix,
                                         String destSuffix) {

        String source = sp.getString(nameKey + sourceSuffix, "");
        String displayName = sp.getString(displayNameKey + sourceSuffix, "");
        String externalPath = sp.getString(externalNameKey + sourceSuffix, "");
        String externalDisplayName = sp.getString(externalDisplayNameKey + sourceSuffix, "");
        String category = sp.getString(categoryKey + sourceSuffix, "");
        int sourceType = sp.getInt(providerTypeKey + sourceSuffix, SoundSpec.ProviderType.INTERN.ordinal());

        if (sourceType == SoundSpec.ProviderType.EXTERN.ordinal()) {
            if (!externalPath.isEmpty())
                se.putString("soundName" + destSuffix, externalPath);
            if (!externalDisplayName.isEmpty())
                se.putString("soundDisplayName" + destSuffix, externalDisplayName);
        } else {
            if (!source.isEmpty())
                se.putString("soundName" + destSuffix, source);
            if (!displayName.isEmpty())
                se.putString("soundDisplayName" + destSuffix, displayName);
        }

        if (!category.isEmpty())
            se.putString("soundCategory" + destSuffix, category);

    }

    public static void showPromotionDialog(final Context context,
                                           SharedPreferences sp,
                                           double probability,
                                           int icon,
                                           String title,
                                           String message,
                                           String positiveText,
                                           String lastAskedKey,
                                           final String neverAskKey,
                                           final AnswerListener answerListener) {
        final SharedPreferences.Editor se = sp.edit();
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        se.putInt(lastAskedKey, (int) (System.currentTimeMillis() / 1000L));
        alert.setTitle(title);
        alert.setMessage(message);
        if (icon != 0)
            alert.setIcon(icon);
        alert.setCancelable(false);
        AppLog.logger.log("", "AskPromotion: " + message);
        alert.setPositiveButton(positiveText, (dialog, whichButton) -> {
            logAnswer(context, neverAskKey, DialogInterface.BUTTON_POSITIVE);
            se.putBoolean(neverAskKey, true);
            se.apply();
            if (answerListener != null)
                answerListener.onAnswer(DialogInterface.BUTTON_POSITIVE);
        });
        alert.setNegativeButton(R.string.no, (dialog, whichButton) -> {
            logAnswer(context, neverAskKey, DialogInterface.BUTTON_NEGATIVE);
            se.putBoolean(neverAskKey, true);
            se.apply();
            if (answerListener != null)
                answerListener.onAnswer(DialogInterface.BUTTON_NEGATIVE);
        });
        // "later" only stores the time of asking, so the question comes again
        alert.setNeutralButton(R.string.later, (dialog, whichButton) -> {
            logAnswer(context, neverAskKey, DialogInterface.BUTTON_NEUTRAL);
            se.apply();
            if (answerListener != null)
                answerListener.onAnswer(DialogInterface.BUTTON_NEUTRAL);
        });
        alert.create().show();
    }

    public static String getEntryForValue(String value, ListPreference hourPref) {
        return SettingsUtils.valueOrDefault(
                hourPref,
                lookupEntryLabel(
                        value,
                        hourPref.getEntries(),
                        hourPref.getEntryValues()));
    }

    public static String lookupEntryLabel(String value,
                                          CharSequence[] labels,
                                          CharSequence[] values) {
        String result = null;
        for (int i = 0; i < values.length; i++) {
            if (((String) values[i]).equals(value)) result = (String) labels[i];
        }
        return result;
    }

    public static long findNextTimeZoneChange(AlarmSettings alarmSettings) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, alarmSettings.hour);
        cal.set(Calendar.MINUTE, alarmSettings.minute);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        TimeZone zone = TimeZone.getDefault();
        int offset = zone.getOffset(System.currentTimeMillis());
        // look day by day, about a year ahead, for the first alarm time with another UTC offset
        for (int day = 0; day < 370; day++) {
            if (zone.getOffset(cal.getTimeInMillis()) != offset) {
                return cal.getTimeInMillis();
            }
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        return 0L;
    }

    public static boolean isSubscription(com.android.billingclient.api.f_2 details) {
        return details.c().equals("subs");
    }

    public static String formatAlarmSoundName(Context context, AlarmSettings alarmSettings) {
        String alarmDate = "";
        long minutes = alarmSettings.getMinOffsetMinutes();
        if (minutes != 0) {
            alarmDate = formatMinuteOffset(context, minutes);
        }
        return alarmDate;
    }

    public static void showTimeZoneRegionPicker(final Context context, String message, final StringCallback stringCallback) {
        final String[] ids = TimeZone.getAvailableIDs();

        ArrayList<String> regionsA = new ArrayList<>();
        for (String idi : ids) {
            String[] words = idi.split("/", 2);
            String s = (words.length >= 2) ? words[0] : idi;

            if (!regionsA.contains(s)) {
                regionsA.add(s);
            }
        }

        final CharSequence[] regions = regionsA.toArray(new CharSequence[regionsA.size()]);

        final ArrayList<String> seidsi = new ArrayList<>();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(message);
        builder.setItems(regions,
                (dialog, item) -> showMatchingChoices(ids, regions, seidsi, regionsA, stringCallback, context, dialog, item)
        );

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public static boolean applySoundSelection(Context context,
                                              SoundSpec soundSpec,
                                              SoundItem sound,
                                              Activity activity,
                                              ListPreference preference,
                                              BaseSettingsFragment settingsFragment,
                                              SoundPreferenceContext preferenceContext,
                                              boolean silent,
                                              String key) {
        boolean downloadNeeded = needsDownload(context, sound);
        boolean purchased = preferenceContext.billing.isPurchased(preferenceContext.settings.productId, getAppPreferences(context));
        boolean selected = true;
        if (!purchased && isPremiumSound(sound.getName(), true)) {
            settingsFragment.startSubActivity(901, PremiumPreferenceActivity.class, downloadNeeded);
            selected = false;
        } else if (!downloadNeeded) {
            updateSoundPreference(context, soundSpec, preference, activity, preferenceContext, silent, key);
            if (sound instanceof PlaylistSound) {
                ((PlaylistSound) sound).displayLabel = getEntryForValue(sound.getName(), preference);
            }
            soundSpec.setSound(sound);
        } else {
            showDownloadDialog(context);
            selected = false;
        }
        updateSoundPreference(context, soundSpec, preference, activity, preferenceContext, silent, key);
        return selected;
    }

    private static String boolToString(boolean b) {
        return b ? "1" : "0";
    }

    public static void logLockPreference(Context context, Preference preference) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = createInstallBundle(context);
        bundle.putString("preference_key", preference.getKey());
        mFirebaseAnalytics.logEvent("my_lock", bundle);
    }

    public static void showDownloadDialog(final Context context) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(R.string.download_additional_files);
        alert.setMessage(R.string.download_additional_files_desc);
        alert.setCancelable(false).setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                initDynamicResources(context, false);
            }
        });
        alert.setNegativeButton(R.string.cancel, null);
        AlertDialog dialog = alert.create();
        dialog.show();
    }
}
