/*
 * Static helpers for the settings screens, covering preference migration, promotion and rating
 * dialogs, alarm list persistence, analytics events, interpolation and small formatting checks.
 * Most methods read or write SharedPreferences: migrateSettings upgrades stored keys step by step,
 * and checkAlarmKillerOs and the promotion chain use stored flags so each prompt or migration runs
 * once. showPromotionDialogs tries its dialogs in a fixed priority order and stops at the first
 * one shown, then passes the outcome to an AlarmCheckCallback. The static fields defaultOption and
 * pendingChoice are shared, mutable state that other code sets before buildPlaybackInfo or
 * showPromotionDialogs read them.
 */
package app.settings2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceFragment;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import location.StoredLocation;
import com.gallatra.gentlewakeup.R;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.AlarmSettings;
import com.gallatra.gentlewakeup.SettingsStuff.FallSettings.FallSettingsFragment;
import com.gallatra.gentlewakeup.alarm.AlarmManagement;
import com.google.firebase.analytics.FirebaseAnalytics;

import actions.ActionState;
import alarms.AlarmState;
import breath.AlarmProfileIntent;
import breath.BreathSettings;
import app.countdown.CountdownConfig;
import app.countdown.CountdownList;
import modules.ModuleInstaller;
import app.wakeup.pages.WakeupPageState;
import session.AlarmSession;
import app.settings.AppSettings;
import app.settings.AlarmBundle;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import app.sound.SoundSpec;
import weather.LocationList;

import common.Action;
import common.AppLog;

/**
 * Has only static members. Unqualified helpers such as isManufacturer, showMessageDialog and
 * getAppPreferences resolve through the AppLog superclass.
 */
public abstract class SettingsUtils extends AppLog {


    /**
     * Runs only on devices of the given manufacturer. It stores the SDK level at the first call,
     * then clears the "checkedAlarmKiller" flag once the OS has crossed requiredSdkVersion, so the
     * alarm-killer check is requested again.
     */
    public static void checkAlarmKillerOs(Context context, SharedPreferences sp, String manufacturer, int requiredSdkVersion) {
        if (isManufacturer(context, manufacturer)) {
            // The SDK level is written only when the key is absent, so it keeps the level of the
            // first call. Nothing here updates it afterwards.
            if (!sp.contains("checkedAlarmKillerOS")) {
                SharedPreferences.Editor editor = sp.edit();
                editor.putInt("checkedAlarmKillerOS", android.os.Build.VERSION.SDK_INT);
                editor.apply();
            }

            // if the OS was updated, request the check for the alarm killer again
            if (sp.getBoolean("checkedAlarmKiller", false)) {
                // Example: requiredSdkVersion 28, stored level 26 and current level 28 clears the
                // flag. A stored level of 28 or higher, or a current level below 28, leaves it
                // set.
                int cdi = android.os.Build.VERSION.SDK_INT;
                int checkedOsVersion = sp.getInt("checkedAlarmKillerOS", cdi);
                if (checkedOsVersion < requiredSdkVersion && cdi >= requiredSdkVersion) {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean("checkedAlarmKiller", false);
                    editor.apply();
                }
            }

        }
    }

    public static void showGpsError(final Context context) {
        showMessageDialog(context.getString(R.string.could_not_detect) + "\n\n" + context.getString(R.string.gps_only), context);
    }

    /**
     * Preference key for the "never rate" choice of the rating prompt. It is passed to
     * showRatingPrompt.
     */
    static String neverRateKey = "neverRate2";

    /**
     * Shared mutable value passed as the option argument of createDisplayOptions in
     * buildPlaybackInfo.
     */
    public static int defaultOption;

    /**
     * When true, showPromotionDialogs may offer the feature survey. When false, that step is
     * skipped.
     */
    public static boolean pendingChoice;

    /**
     * Manufacturer strings checked one by one with isManufacturer by hasAlarmKillerDevice. The
     * mixed casing is kept as written.
     */
    static String[] manufacturers = new String[] {
            "HUAWEI",
            "samsung",
            "OnePlus",
            "HTC",
            "xiaomi",
            "Meizu",
            "Nokia",
            "LGE",
            "Sony",
            "Lenovo",
            "OPPO",
            "WIKO",
            "asus",
            "TCL",
            "vivo",
            "Blackview"
    };


    /**
     * ORs every manufacturer check together without stopping early. The result is true if any
     * entry matches and false for an empty array.
     */
    public static boolean hasAlarmKillerDevice(final Context context) {
        boolean result = false;

        for (String manufacturer: manufacturers) {
            result |= isManufacturer(context, manufacturer);
        }

        return result;
    }

    /**
     * Only the weather compact view, forecast resolution, countdown compact view and list, info
     * alpha and defaultOption come from the inputs. All other display options are fixed false, 0
     * or empty-string defaults.
     */
    public static WakeupPageState buildPlaybackInfo(AppSettings appSettings) {
        return createDisplayOptions(false, false, 0, appSettings.weatherSettings.weatherCompactView, appSettings.weatherSettings.forecastResolution, appSettings.countdownList.compactView, false, 0, false, "", 0, false, 0, appSettings.infoAlphaWakeupShow, defaultOption, "", appSettings.countdownList, true, 0, false);
    }

    /**
     * Linear search over an untyped list, cast to f_2 elements. Returns the first element for
     * which b() equals productId, or null if none matches or the list is empty.
     */
    public static com.android.billingclient.api.f_2 findProductById(String productId, List productDetails) {
        for (com.android.billingclient.api.f_2 pd : (List<com.android.billingclient.api.f_2>)productDetails) {
            if (pd.b().equals(productId))
                return pd;
        }
        return null;
    }


    /**
     * Linear ramp from startValue to endValue over interpolationTime, clamped at both ends.
     * Example: start 0, time 1000, values 0 to 1 and curTime 250 gives 0.25. Before the start the
     * result is startValue; at or after the end it is endValue.
     */
    public static float interpolateFloat(long curTime, long startTime, int interpolationTime, float startValue, float endValue) {
        long relTime = curTime - startTime;
        if (relTime <= 0)
            return startValue;

        if (relTime >= interpolationTime)
            return endValue;

        // The multiplication runs in float, because relTime is promoted when multiplied by the
        // float difference.
        return (startValue + relTime * (endValue - startValue) / interpolationTime);
    }

    public static void logAnalyticsEvent(final Context context, String eventName, String value, FirebaseAnalytics mFirebaseAnalytics) {
        // Starts from the common install bundle built by createInstallBundle and adds the value
        // under "id" before logging it with the given analytics instance.
        Bundle bundle = createInstallBundle(context);
        bundle.putString("id", value);
        mFirebaseAnalytics.logEvent(eventName, bundle);
    }

    public static int roundToInt(double value) {
        return (int) Math.round(value);
    }

    public static void showToast(Context context, String tutorialVideo) {
        // Forwards the argument to playYoutubeVideo with true and 0. No Toast is created here.
        playYoutubeVideo(context, tutorialVideo, true, 0);
    }

    /**
     * Runs two steps in order. requestOverlayPermission goes first, and only its callback starts
     * ensureUnlockedThen, which receives that step's success flag together with the caller's
     * callback.
     */
    public static void checkAlarmAndRun(final Context context, final AlarmManagement mAlarms, final AppSettings appSettings, final ActionState state, final AlarmState alarmState, final Action action, final AlarmCheckCallback callback) {
        requestOverlayPermission(context, mAlarms, appSettings, new AlarmCheckCallback() {
            @Override
            public void onToggled(boolean success) {
                ensureUnlockedThen(context, mAlarms, appSettings, state, alarmState, action, callback, success);
            }
        });
    }

    public static void showTutorialToast(Context context) {
        // Delegates to showToast with a fixed identifier.
        showToast(context, "jf-K3NGYMJg");
    }

    /**
     * Builds a copy of the current configuration, so the locale change does not touch the
     * context's own resources. The text is resolved through a separate configuration context.
     */
    public static String getLocalizedString(Locale locale, int textId, Context context) {
        Configuration conf = new Configuration(context.getResources().getConfiguration());
        conf.setLocale(locale);
        Context ctx = context.createConfigurationContext(conf);
        return ctx.getText(textId).toString();
    }

    /**
     * Integer version of interpolateFloat. The division truncates: start 0, time 4, values 0 to 10
     * and curTime 3 gives 30 / 4 = 7.
     */
    public static int interpolateInt(int curTime, int startTime, int interpolationTime, int startValue, int endValue) {
        int relTime = curTime - startTime;
        if (relTime <= 0)
            return startValue;

        if (relTime >= interpolationTime)
            return endValue;

        return (startValue + relTime * (endValue - startValue) / interpolationTime);
    }

    public static void logArticleOpened(Context context, String articleId) {
        FirebaseAnalytics mFirebaseAnalytics;
        // Fetches the analytics instance on every call instead of taking it as a parameter like
        // logAnalyticsEvent.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = createInstallBundle(context);
        bundle.putString("article", articleId);
        // Logged as "my_article" with the article id, on top of the install bundle fields.
        mFirebaseAnalytics.logEvent("my_article", bundle);
    }

    /**
     * Math.round(float) returns int, so no cast is needed, unlike roundToInt.
     */
    public static int roundFloat(float value) {
        return Math.round(value);
    }

    public static void openFallSettings(PreferenceFragment fragment, AlarmBundle settings, BreathSettings templateSettings, int fallSettingsRequestCode, Class SettingsActivity) {
        // Wraps the template settings in a new AlarmProfileIntent. Only its template field is set
        // before it is handed to FallSettingsFragment.
        AlarmProfileIntent profileIntent = new AlarmProfileIntent();
        profileIntent.template = templateSettings;

        FallSettingsFragment.openFallSettings(fragment, settings, profileIntent, fallSettingsRequestCode, SettingsActivity);
    }

    /**
     * Counts as scheduled either through a valid alarm index (0 or greater) or a manual schedule.
     * An index of -1 without a manual schedule gives false.
     */
    public static boolean isScheduled(AlarmSession session) {
        return ((session.alarmIndex >= 0) || session.scheduledManually);
    }

    public static boolean isScreenOn(PowerManager powerManager) {
        return powerManager.isInteractive();
    }

    /**
     * Returns the "all" string when every day is selected. Otherwise it lists the selected numbers
     * 1 to 31 in parentheses, joined by "; ". For example, days 1 and 15 give "(1; 15)", and no
     * selected days give "()".
     */
    public static String getRepeatDaysText(Context context, AlarmSettings settings) {
        String weekDaysText = "";
        if (settings.allDaysSelected()) {
            weekDaysText = context.getString(R.string.all);
        } else {
            for (int i = 1; i <= 31; i++) {
                if (settings.isDaySelected(i)) {
                    if (!weekDaysText.isEmpty())
                        weekDaysText += "; ";

                    weekDaysText += String.valueOf(i);
                }
            }
            weekDaysText = "("+weekDaysText+")";
        }
        return weekDaysText;
    }

    // true if the sound is none of the built-in sounds
    public static boolean isNotBuiltInSound(String soundId, boolean isNightMode) {
        // Uses non-short-circuit & and &=, so every comparison runs. soundId must be non-null or
        // equals throws.
        boolean required = !soundId.equals("birds") & !soundId.equals("waves");
        required &= !soundId.equals("owl") & !soundId.equals("fan") & !soundId.equals("highway");
        required &= !soundId.equals("playlist1");
        required &= !soundId.equals("whitenoise");
        return required;
    }

    /**
     * Each migration step runs only if the stored initial version is below its threshold and its
     * own done flag is unset. It then sets that flag, so repeated calls are no-ops.
     */
    public static void migrateSettings(final Context context) {

        // Preferences are not read before the user has unlocked the device. The method logs and
        // returns, and the check is retried on a later call.
        if (!isUserUnlocked2(context)) {
            AppLog.logger.log("", "no migration check because not unlocked");
            return;
        }

        AppLog.logger.log("", "migration check");
        {
            SharedPreferences cp = getAppPreferences(context);
            // Both values are read once here and used by every step below, before any legacy copy.
            boolean definedInitialVersion = hasInitialVersion(cp);
            int initialVersion = getInitialVersion(cp);

            // moveSharedPreferencesFrom and device-protected storage exist only from API 24 (N),
            // so this step is skipped on older versions.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                SharedPreferences dp = context.getSharedPreferences("com.gallatra.gentlewakeup", Context.MODE_PRIVATE);
                boolean definedInitialVersion2 = hasInitialVersion(dp);
                int initialVersion2 = getInitialVersion(dp);

                // move the settings into the protected storage context
                if (definedInitialVersion2 && initialVersion2 < 604) {
                    // The done flag is written to the preferences read before the move. If the
                    // move fails, the flag stays false and the move is retried on the next call.
                    boolean done = dp.getBoolean("encryptionMigrate", false);
                    if (!done) {
                        Context deviceContext = getProtectedContext(context);
                        done = deviceContext.moveSharedPreferencesFrom(context, "com.gallatra.gentlewakeup");
                        if (done) {
                            SharedPreferences.Editor editor = dp.edit();
                            editor.putBoolean("encryptionMigrate", true);
                            editor.apply();
                            AppLog.logger.log("", "encryptionMigrate success");
                        } else {
                            AppLog.logger.log("error", "encryptionMigrate failed");
                        }
                    }
                }
            }

            // take over the settings from the former preferences file
            if (!definedInitialVersion) {
                SharedPreferences gcp = getNamedPreferences(context, "GentleWakeup");
                boolean definedInitialVersion3 = hasInitialVersion(gcp);
                int initialVersion3 = getInitialVersion(gcp);

                if (definedInitialVersion3 && initialVersion3 <= 201) {
                    copyAllPreferences(gcp, cp);
                }
            }


            // repeat alarm migration
            if (definedInitialVersion && initialVersion < 200) {
                boolean done = cp.getBoolean("repeatMigrate", false);
                if (!done) {
                    SharedPreferences.Editor cpe = cp.edit();
                    // With no stored alarm count the loop does nothing, but the done flag is still
                    // set.
                    int num = cp.getInt("numAlarmSettings", 0);

                    // add property of periodic repetition and adapt weekday repetition
                    for (int alarmSettingsIndex = 0; alarmSettingsIndex < num; alarmSettingsIndex++) {
                        String suffix = String.valueOf(alarmSettingsIndex);

                        // Each old per-weekday boolean adds one bit. Example: Monday and Friday
                        // give 4 | 0x40 = 0x44. Alarms with no weekday set get no new keys.
                        int value = 0;
                        if (cp.getBoolean("repeatMondays_" + suffix, false))
                            value |= 4;

                        if (cp.getBoolean("repeatTuesdays_" + suffix, false))
                            value |= 8;

                        if (cp.getBoolean("repeatWednesdays_" + suffix, false))
                            value |= 0x10;

                        if (cp.getBoolean("repeatThursdays_" + suffix, false))
                            value |= 0x20;

                        if (cp.getBoolean("repeatFridays_" + suffix, false))
                            value |= 0x40;

                        if (cp.getBoolean("repeatSaturdays_" + suffix, false))
                            value |= 0x80;

                        if (cp.getBoolean("repeatSundays_" + suffix, false))
                            value |= 2;

                        if (value != 0) {
                            cpe.putString("repeatProfile_" + suffix, "individualWeekdays");
                            cpe.putString("repeatFrequency_" + suffix, "weekly");
                            cpe.putInt("repeatWeekdaysBits_" + suffix, value);
                        }
                    }

                    cpe.putBoolean("repeatMigrate", true);
                    cpe.apply();
                }
            }

            // sound setting for final and initial
            if (definedInitialVersion && initialVersion < 240) {
                boolean done = cp.getBoolean("sameMigrate", false);

                if (!done) {
                    SharedPreferences.Editor cpe = cp.edit();

                    int numAlarms = cp.getInt("numAlarmSettings", 0);
                    for (int alarmSettingsIndex=0; alarmSettingsIndex<numAlarms; alarmSettingsIndex++) {
                        // The old single sound becomes the final sound (slot _0). The initial
                        // sound (slot _1) is replaced by "melody" only if it was "same" from the
                        // internal provider.
                        String oldSoundName = cp.getString("soundName_"+alarmSettingsIndex, "birds");
                        String initialSoundName = cp.getString("soundInternalName_"+alarmSettingsIndex+"_1", "same");
                        int providerType = cp.getInt("soundProviderType_"+alarmSettingsIndex+"_1", SoundSpec.ProviderType.INTERN.ordinal());
                        if (initialSoundName.equals("same") && providerType == SoundSpec.ProviderType.INTERN.ordinal()) {
                            initialSoundName = "melody";
                            providerType = SoundSpec.ProviderType.INTERN.ordinal();
                            cpe.putInt("soundProviderType_"+alarmSettingsIndex+"_1", providerType);
                            // soundChangeFinal is false when the initial sound was filled in with
                            // "melody", and true when a distinct initial sound was already set.
                            cpe.putBoolean("soundChangeFinal_"+alarmSettingsIndex, false);
                        } else {
                            cpe.putBoolean("soundChangeFinal_"+alarmSettingsIndex, true);
                        }
                        // store final sound name
                        cpe.putString("soundInternalName_"+alarmSettingsIndex+"_0", oldSoundName);
                        // store initial sound name
                        cpe.putString("soundInternalName_"+alarmSettingsIndex+"_1", initialSoundName);

                        // Display names come from lookupEntryLabel matched against the parallel
                        // soundNameEntries and soundNameValues arrays.
                        cpe.putString("soundInternalDisplayName_"+alarmSettingsIndex+"_0", lookupEntryLabel(oldSoundName, context.getResources().getStringArray(R.array.soundNameEntries), context.getResources().getStringArray(R.array.soundNameValues)));
                        cpe.putString("soundInternalDisplayName_"+alarmSettingsIndex+"_1", lookupEntryLabel(initialSoundName, context.getResources().getStringArray(R.array.soundNameEntries), context.getResources().getStringArray(R.array.soundNameValues)));
                    }

                    String nightModeSoundKey = "nightModeSoundInternalDisplayName";
                    String nightModeSoundName = cp.getString("nightModeSoundInternalName", "owl");
                    cpe.putString(nightModeSoundKey, lookupEntryLabel(nightModeSoundName, context.getResources().getStringArray(R.array.soundNameEntries), context.getResources().getStringArray(R.array.soundNameValues)));

                    cpe.putBoolean("sameMigrate", true);
                    cpe.apply();
                }
            }

            // sound name to sound id (app dependent id)
            if (definedInitialVersion && initialVersion < 250) {
                boolean done = cp.getBoolean("soundNameMigrate", false);

                if (!done) {
                    SharedPreferences.Editor editor = cp.edit();

                    // migrate all alarm sound keys
                    int num = cp.getInt("numAlarmSettings", 0);

                    for (int alarmIndex=0; alarmIndex<num; alarmIndex++) {

                        // sound index 0 for the final and 1 for the initial alarm sound
                        for (int soundIndex=0; soundIndex<=1; soundIndex++) {
                            // Copies each alarm's final (0) and initial (1) sound keys with
                            // copySoundSettings, using the same suffix for source and target.
                            copySoundSettings(cp, editor, "soundProviderType", "soundInternalName", "soundInternalDisplayName", "soundExternalName", "soundExternalDisplayName", "soundCategory", "_"+alarmIndex+"_"+soundIndex, "_"+alarmIndex+"_"+soundIndex);
                        }

                        int snoozeLengthMinutes = cp.getInt("snoozeLengthMinutes_" + alarmIndex, 5);
                        int rampDurationMinutesAfterSnooze = cp.getInt("rampDurationMinutesAfterSnooze_" + alarmIndex, 5);
                        // Folds the ramp duration into the snooze length. Example: 5 + 5 stores
                        // 10, which the step below reduces again.
                        editor.putInt("snoozeLengthMinutes_" + alarmIndex, snoozeLengthMinutes + rampDurationMinutesAfterSnooze);

                    }

                    // migrate night sound key
                    copySoundSettings(cp, editor, "nightModeSoundProviderType", "nightModeSoundInternalName", "nightModeSoundInternalDisplayName", "nightModeSoundExternalName", "nightModeSoundExternalDisplayName", "nightModeSoundCategory", "", "_nightMode");

                    editor.putBoolean("soundNameMigrate", true);
                    editor.apply();
                }
            }


            // create meaningful snooze length setting
            if (definedInitialVersion && initialVersion < 431) {
                boolean done = cp.getBoolean("snoozeMigrate", false);

                if (!done) {
                    SharedPreferences.Editor editor = cp.edit();

                    // migrate the snooze lengths of all alarms
                    int num = cp.getInt("numAlarmSettings", 0);

                    for (int alarmIndex=0; alarmIndex<num; alarmIndex++) {
                        int snoozeDuration = cp.getInt("snoozeLengthMinutes_" + alarmIndex, 10); // 5 + ramp duration min minutes
                        int rampDurationMinutesAfterSnooze = cp.getInt("rampDurationMinutesAfterSnooze_" + alarmIndex, 5);
                        // Subtracts the ramp again and keeps at least 1 minute. Example: 10 - 5
                        // stores 5, and 3 - 5 stores 1.
                        editor.putInt("snoozeLengthMinutes_" + alarmIndex, Math.max(1, snoozeDuration - rampDurationMinutesAfterSnooze));
                    }

                    editor.putBoolean("snoozeMigrate", true);
                    editor.apply();
                }

            }


            // switch on memorial anniversaries
            if (definedInitialVersion && initialVersion < 468) {
                boolean done = cp.getBoolean("remembranceMigrate", false);
                if (!done) {
                    SharedPreferences.Editor editor = cp.edit();
                    CountdownList countdownList = new CountdownList();
                    // Loads the whole countdown list, changes it in memory, and writes it back
                    // through the same editor before the done flag.
                    countdownList.load(cp);

                    // set none filter instead of memorial
                    if ("memorial".equals(countdownList.filter))
                        countdownList.filter = "none";

                    // add anniversaries flag
                    for (int i=0; i<countdownList.countdowns.size(); i++) {
                        CountdownConfig countdownConfig = (CountdownConfig) countdownList.countdowns.get(i);
                        // Only countdowns with a positive memorialMask also get
                        // FLAG_ANNIVERSARIES.
                        if (countdownConfig.memorialMask > 0)
                            countdownConfig.addMemorial(CountdownConfig.FLAG_ANNIVERSARIES);
                    }

                    countdownList.save(editor);
                    editor.putBoolean("remembranceMigrate", true);
                    editor.apply();
                }
            }


            // multi-locations
            if (definedInitialVersion && initialVersion < 771) {
                boolean done = cp.getBoolean("locationMigrate", false);
                if (!done) {
                    SharedPreferences.Editor editor = cp.edit();

                    // store former quick location in list
                    StoredLocation quickLocation = StoredLocation.load(cp, "Location");
                    // A null quick location writes no list, and only the done flag is set.
                    if (quickLocation != null) {
                        LocationList list = new LocationList();
                        list.locations.add(quickLocation);
                        list.save(editor);
                    }

                    editor.putBoolean("locationMigrate", true);
                    editor.apply();
                }
            }


        }
    }


    /**
     * Compares calendar day, month and year in the default time zone of Calendar.getInstance. Two
     * times on the same local date give true whatever their clock times.
     */
    public static boolean isSameDay(long startTime, long sleepStart) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTimeInMillis(startTime);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTimeInMillis(sleepStart);
        return (cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH)) && (cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH)) && (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR));
    }

    public static void showToastAtView(Context context, View view, String info, int xOffset, int yOffset) {
        final Toast toast = Toast.makeText(context, info, Toast.LENGTH_SHORT);
        int[] location = new int[2];
        // getLocationOnScreen fills the view's top-left corner in absolute screen coordinates.
        // With TOP|LEFT gravity the offsets are measured from that corner.
        view.getLocationOnScreen(location);
        toast.setGravity(Gravity.TOP|Gravity.LEFT, location[0]+xOffset, location[1]+yOffset);
        toast.show();
    }


    // shows the next due promotion or purchase dialog; reports false to the callback if none was shown
    public static void showPromotionDialogs(final Context context, Activity activity, SharedPreferences sp, AppSettings appSettings, AlarmCheckCallback callback) {
        // Each step below runs only while shownDialog is false, so at most one prompt appears per
        // call. The order sets priority: birthday prompts, rating, survey, premium offer,
        // articles, purchase, recommend, then the timed purchase checks.
        boolean shownDialog = false;
        double minChance = 0.8; // probability of proposing feedback form (0.0 - 1.0f)

        if (!shownDialog) {
            String message = context.getString(R.string.birthday_dev_today);
            shownDialog = showBirthdayPrompt(11,6, context.getString(R.string.dev_birthday), message, "birthdayNeverRate", context, sp, callback);
        }

        if (!shownDialog) {
            int cMonth = 2;
            int cDay = 22;
            int cYear = Calendar.getInstance().get(Calendar.YEAR);
            // Years since a fixed base year, inserted into the anniversary message.
            int years = cYear - 2016;
            String message = String.format(context.getString(R.string.apps_birthday_today), years);
            shownDialog = showBirthdayPrompt(cMonth,cDay, context.getString(R.string.apps_birthday), message, "appBirthdayNeverRate", context, sp, callback);
        }

        if (!shownDialog) {
            // The rating prompt is considered only once the delay checked by isDueAfterDays with 7
            // has passed.
            boolean dueAfterWeek = isDueAfterDays(sp, 7);
            if (dueAfterWeek)
                shownDialog = showRatingPrompt(context, sp, minChance, "firstStart", neverRateKey, appSettings);
        }

        if (!shownDialog && pendingChoice) {
            // The survey prompt depends on the shared pendingChoice flag. Its button callback
            // reports true to the caller whichever button was pressed.
            shownDialog = showPromotionIfDue(context, sp, minChance, 0, context.getString(R.string.survey), context.getString(R.string.feature_improvement), context.getString(R.string.ok), "firstStart", "voteFeatureNeverRate4", new IntCallback() {
                @Override
                public void onIntValue(int buttonId) {
                    if (buttonId == DialogInterface.BUTTON_POSITIVE)
                        openFeedbackForm(context);

                    if (callback != null)
                        callback.onToggled(true);
                }
            });
        }

        // The full-app offer is shown only while isPremiumLocked is true. The in-app purchase
        // prompt below needs the opposite state.
        if (!shownDialog && isPremiumLocked()) {
            shownDialog = showPromotionIfDue(context, sp, minChance, R.drawable.gentle_wakeup, context.getString(R.string.get_full_app), buildPremiumMessage(context), "Play Store", "firstStart", "downloadNeverRate", new IntCallback() {
                @Override
                public void onIntValue(int buttonId) {
                    if (buttonId == DialogInterface.BUTTON_POSITIVE) {
                        openPlayStoreListing(context);
                    }
                    if (callback != null)
                        callback.onToggled(true);
                }
            });
        }

        if (!shownDialog) {
            shownDialog = showPromotionIfDue(context, sp, minChance, R.drawable.read_articles, context.getString(R.string.read_articles), context.getString(R.string.read_articles_text), context.getString(R.string.website), "firstStart", "RAneverRate", new IntCallback() {
                @Override
                public void onIntValue(int buttonId) {
                    if (buttonId == DialogInterface.BUTTON_POSITIVE)
                        openArticles(context);

                    if (callback != null)
                        callback.onToggled(true);
                }
            });
        }

        if (!shownDialog && !isPremiumLocked())
            shownDialog = checkNeverAskPurchase(shownDialog, 1, appSettings.alarmsFeature, context, activity, sp, minChance, "AlarmPurchaseNeverAsk", callback, appSettings);

        if (!shownDialog)
            shownDialog = showPromotionIfDue(context, sp, minChance, R.drawable.recommend, context.getString(R.string.recommendFriends), context.getString(R.string.help_market), context.getString(R.string.share), "firstStart", "OneverRate", new IntCallback() {
                @Override
                public void onIntValue(int buttonId) {
                    if (buttonId == DialogInterface.BUTTON_POSITIVE)
                        shareApp(context);

                    if (callback != null)
                        callback.onToggled(true);
                }
            });

        // These purchase checks take shownDialog and return the updated value, so they run after
        // every other prompt and can still show one.
        shownDialog = shouldAskForPurchases(shownDialog, 1, 7.0, context, activity, sp, appSettings, callback);
        shownDialog = shouldAskForPurchases(shownDialog, 2, 30.0, context, activity, sp, appSettings, callback);

        // The callback hears false only when no prompt was shown. When a prompt was shown, its
        // button handler reports true.
        if (!shownDialog) {
            // last call to allow options dialog
            if (callback != null)
                callback.onToggled(false);
        }
    }

    public static boolean isDynamicResourcesInstalled(Context context) {
        // True only if the installed module names include "dynamicResources".
        return ModuleInstaller.get(context).getInstalledModules().contains("dynamicResources");
    }

    public static String buildTestPremiumMessage(Context context) {
        return context.getString(R.string.test_premium_free) + ".\n\n" + context.getString(R.string.part_bigger_app) + "\n\n" + context.getString(R.string.download_full_app_desc);
    }


    public static boolean isNonZero(int value) {
        return value != 0;
    }

    public static boolean isSnoozeExpired(long now, AlarmSession session) {
        // Casts the millisecond difference to int before dividing, then converts to whole minutes.
        // Example: 15 minutes elapsed with a limit of 15 gives true.
        int snoozeTimeMinutes = (int)(now-session.startTime)/1000/60;
        // A session without alarm settings never counts as expired.
        if (session.alarmSettings != null && snoozeTimeMinutes >= session.alarmSettings.snoozeLimitMinutes) {
            return  true;
        }
        return false;
    }

    /**
     * An index in range replaces the entry, or removes it when the settings are null, which shifts
     * later indices down. An index out of range appends non-null settings. Out-of-range null
     * changes nothing. The whole list is saved in every case.
     */
    public static void saveAlarmSettings(Context context, AlarmManagement mAlarms, AlarmSettings alarmSettings3, int alarmSettingsIndex) {
        AppLog.logger.log("", "saveAlarmSettings alarmSettingsIndex: "+alarmSettingsIndex);
        if (alarmSettingsIndex >= 0 && alarmSettingsIndex < mAlarms.alarmSettings.size()) {
            if (alarmSettings3 != null) {
                mAlarms.alarmSettings.set(alarmSettingsIndex, alarmSettings3);
            } else {
                mAlarms.alarmSettings.remove(alarmSettingsIndex);
            }
        } else {
            if (alarmSettings3 != null) {
                mAlarms.alarmSettings.add(alarmSettings3);
            }
        }

        SharedPreferences cp = getAppPreferences(context);
        SharedPreferences.Editor e = cp.edit();
        // Saves the complete alarm list through one editor, so the stored list mirrors
        // mAlarms.alarmSettings after any change.
        mAlarms.saveAlarms(e);
        e.apply();
    }

    public static void showUnlockedFeatureDialog(Context context, AppSettings appSettings, Action action) {
        String msg = context.getString(R.string.new_unlocked_feature);
        String newFeatureNames = appSettings.getUnlockedFeatureNames(context);
        AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
        // The message joins a heading, the unlocked feature names and a closing hint on separate
        // lines.
        builder1.setMessage(msg +"\n" + newFeatureNames + "\n" + context.getString(R.string.close_settings_once));
        builder1.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The action runs only from the positive button and may be null.
                if (action != null)
                    action.run();
            }
        });
        AlertDialog alertDialog = builder1.create();
        alertDialog.show();
    }

    static boolean isNotTriggered(AppSettings appSettings, SharedPreferences sp) {
        // True when the stored preferences grant no access to the workouts feature key.
        return !appSettings.hasAccess(appSettings.workoutsFeature.featureKey, sp);
    }
}
