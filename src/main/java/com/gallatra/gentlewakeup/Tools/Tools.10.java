package com.gallatra.gentlewakeup.Tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.widget.Button;
import androidx.core.content.ContextCompat;
import com.gallatra.gentlewakeup.R;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.AlarmSettings;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.soundProvider.SoundProviderHandler;
import com.gallatra.gentlewakeup.SettingsStuff.AppSettings;
import com.gallatra.gentlewakeup.SettingsStuff.Countdown.CountdownListHandler;
import com.gallatra.gentlewakeup.SettingsStuff.Countdown.CountdownSettings;
import com.gallatra.gentlewakeup.Tools.ToolsBasePackage.ToolsBase;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.zip.CRC32;

public class Tools extends ToolsBase {
    
    /**
     * Fills mCountdownSettings from a shared link's query parameters and returns true only after
     * the checksum, version and style checks pass. Numeric parameters are parsed with
     * Integer.valueOf or Long.valueOf and throw on malformed text, leaving earlier fields already
     * written.
     */
    public static boolean configureFromCountdownDeepLink(final Context context, int startDiff, final CountdownSettings mCountdownSettings, Uri deepLink, boolean bShowMessage) {

        boolean bOK = false;
        if (deepLink.getQueryParameter("c") != null) {
            long nQuery = Long.valueOf(deepLink.getQueryParameter("c"));
            // The checksum is the sum of per-value CRC32s over every query parameter except "c",
            // so reordering parameters does not change it, but any edited value does; a
            // non-numeric "c" throws from Long.valueOf before this check.
            if (getQueryCheckSumExcludeParamC(deepLink) == nQuery) {
                bOK = true;
            }
        }
        if (bOK == false) {
            showMessage(context.getString(R.string.countdown_link_invalid), context);
            return false;
        }
        // Links with a format version above 1 come from a newer release; they are refused before
        // any field is copied so the settings object stays untouched.
        if (deepLink.getQueryParameter("v") != null) {
            if (Integer.valueOf(deepLink.getQueryParameter("v")) > 1) {
                askCheckNewVersion(context, R.string.old_version, R.string.old_link_desc);
                return false;
            }
        }
        if (deepLink.getQueryParameter("st") != null) {
            // The style name must resolve to a layout in this build; a zero resource id means it
            // is unknown here, and the method returns before any later field is applied.
            if (getLayoutResource(context, deepLink.getQueryParameter("st")) == 0) {
                askCheckNewVersion(context, R.string.countdown_not_found, R.string.countdown_not_found_desc);
                return false;
            }
            mCountdownSettings.countdownStyle = deepLink.getQueryParameter("st");
        }
        if (deepLink.getQueryParameter("rd") != null) {
            mCountdownSettings.repeatStartDateDay = Integer.valueOf(deepLink.getQueryParameter("rd"));
        }
        if (deepLink.getQueryParameter("rm") != null) {
            mCountdownSettings.repeatStartDateMonth = Integer.valueOf(deepLink.getQueryParameter("rm"));
        }
        if (deepLink.getQueryParameter("ry") != null) {
            mCountdownSettings.repeatStartDateYear = Integer.valueOf(deepLink.getQueryParameter("ry"));
        }
        if (deepLink.getQueryParameter("wh") != null) {
            mCountdownSettings.wakeUpHour = Integer.valueOf(deepLink.getQueryParameter("wh"));
        }
        if (deepLink.getQueryParameter("wm") != null) {
            mCountdownSettings.wakeUpMinute = Integer.valueOf(deepLink.getQueryParameter("wm"));
        }
        // "ft" is epoch milliseconds and sets both the start date and start time from one instant.
        if (deepLink.getQueryParameter("ft") != null) {
            Calendar timePoint = Calendar.getInstance();
            timePoint.setTimeInMillis(Long.valueOf(deepLink.getQueryParameter("ft")));
            mCountdownSettings.setStartDate(timePoint);
            mCountdownSettings.setStartTime(timePoint);
        }
        if (deepLink.getQueryParameter("te") != null) {
            mCountdownSettings.countdownText = deepLink.getQueryParameter("te");
        }
        if (deepLink.getQueryParameter("si") != null) {
            mCountdownSettings.countdownSingleUnit = deepLink.getQueryParameter("si");
        }
        // The presence check keeps the current value when the key is absent;
        // getBooleanQueryParameter treats "false" and "0" as false and any other value as true.
        if (deepLink.getQueryParameter("sz") != null) {
            mCountdownSettings.countdownShowZeros = deepLink.getBooleanQueryParameter("sz", mCountdownSettings.countdownShowZeros);
        }
        if (deepLink.getQueryParameter("sd") != null) {
            mCountdownSettings.countdownShowDate = deepLink.getBooleanQueryParameter("sd", mCountdownSettings.countdownShowDate);
        }
        if (deepLink.getQueryParameter("up") != null) {
            mCountdownSettings.countdownArrowUp = deepLink.getBooleanQueryParameter("up", mCountdownSettings.countdownArrowUp);
        }
        if (deepLink.getQueryParameter("do") != null) {
            mCountdownSettings.countdownArrowDown = deepLink.getBooleanQueryParameter("do", mCountdownSettings.countdownArrowDown);
        }
        if (deepLink.getQueryParameter("fo") != null) {
            mCountdownSettings.countdownForward = deepLink.getBooleanQueryParameter("fo", mCountdownSettings.countdownForward);
        }
        if (deepLink.getQueryParameter("sh") != null) {
            mCountdownSettings.countdownShowUnits = deepLink.getBooleanQueryParameter("sh", mCountdownSettings.countdownShowUnits);
        }
        if (deepLink.getQueryParameter("au") != null) {
            mCountdownSettings.countdownAutoUnit = deepLink.getBooleanQueryParameter("au", mCountdownSettings.countdownAutoUnit);
        }
        if (deepLink.getQueryParameter("re") != null) {
            mCountdownSettings.countdownRepeat = deepLink.getQueryParameter("re");
        }
        if (deepLink.getQueryParameter("mu") != null) {
            mCountdownSettings.countdownMultiUnit = Integer.valueOf(deepLink.getQueryParameter("mu"));
            // A nonzero startDiff strips the seconds unit from the imported multi-unit mask; the
            // shared-link handler passes 0, so it keeps seconds.
            if (startDiff != 0) {
                mCountdownSettings.removeMultiUnit(CountdownSettings.UNIT_BIT_SECONDS);
            }
        }
        if (deepLink.getQueryParameter("me") != null) {
            mCountdownSettings.countdownMemorial = Integer.valueOf(deepLink.getQueryParameter("me"));
        }
        if (bShowMessage) {
            showMessage(context.getString(R.string.countdown_configured_by_link), context);
        }
        return true;
    }

    /**
     * Adds the CRC32 of each parameter value except "c"; names are not hashed and the sum is a
     * long, so it does not wrap the way a 32-bit CRC would. A link with only "c" yields 0.
     */
    public static long getQueryCheckSumExcludeParamC(Uri deepLink) {

        long crc = 0;
        for (String arg:deepLink.getQueryParameterNames()) {
            if (!arg.equals("c")) {
                CRC32 oCRC32 = new CRC32();
                // getBytes uses the platform default charset, so the sender must have hashed the
                // decoded values with the same encoding for the sums to match.
                oCRC32.update(deepLink.getQueryParameter(arg).getBytes());
                crc += oCRC32.getValue();
            }
        }
        return crc;
    }

    public static void openURL(Context context, String strUrl) {

        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl)));
        } catch (Exception ex) {
            debugLogger.addException(ex);
            showMessage(String.format(context.getString(R.string.could_not_load_website), strUrl), context);
        }
    }

    /**
     * Lists only packages with a launch intent, sorted case-insensitively by label, and stores the
     * chosen package name in startApp before firing listenerEvent.
     */
    public static void selectStartApp(final Context context, final AlarmSettings mAlarmSettings, final ListenerEvent listenerEvent) {

        final PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        // Sorting happens before filtering so packageNames and displayNames stay index-aligned
        // with the dialog items, which the click handler relies on via which.
        Collections.sort(packages, new Comparator<ApplicationInfo>() {
            @Override
            public int compare(ApplicationInfo o1, ApplicationInfo o2) {
                return o1.loadLabel(pm).toString().compareToIgnoreCase(o2.loadLabel(pm).toString());
            }
        });
        final List<String> packageNames = new ArrayList<String>();
        List<String> displayNames = new ArrayList<String>();
        for (ApplicationInfo packageInfo : packages) {
            // A package whose label or launch intent cannot be read is logged and skipped rather
            // than aborting the whole list.
            try {
                if (pm.getLaunchIntentForPackage(packageInfo.packageName) != null) {
                    packageNames.add(packageInfo.packageName);
                    displayNames.add(packageInfo.loadLabel(pm).toString());
                }
            } catch (Exception ex) {
                debugLogger.addLog("", "packageInfo " + packageInfo.packageName + " error " + ex.getMessage());
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.make_selection);
        final CharSequence[] items = displayNames.toArray(new CharSequence[displayNames.size()]);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mAlarmSettings.startApp = packageNames.get(which);
                listenerEvent.onEvent();
            }
        });
        AlertDialog.Builder dialogBuilder = builder;
        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }

    public static String getNeedMoreFeaturesDownloadFullAppSummary(Context context) {
        return context.getString(R.string.need_more_features_question) + " " + context.getString(R.string.part_bigger_app) + " " + context.getString(R.string.download_full_app_desc);
    }

    public static boolean translationHelpNeeded() {
        return false;
    }
    
    /**
     * Any nonzero period counts as premium; 0 is the only non-premium value.
     */
    public static boolean isPremiumTimePeriod(int nFinalPeriod) {
        return nFinalPeriod != 0;
    }

    public static boolean isSeperateApp() {
        return false;
    }

    class AlarmKillerData {
        public String manufacturer;
        public String infoSite;
        AlarmKillerData(String manufacturer, String infoSite) {
            this.manufacturer = manufacturer;
            this.infoSite = infoSite;
        }
    }

    /**
     * Runs each settings migration at most once. Every step is gated on the stored initial version
     * and, except the last, on its own done flag, so rerunning at startup does not reapply it.
     */
    public static void migration(Context context, Activity activity) {

        // The result is discarded; this call has no effect beyond what hasInitialVersion itself
        // does.
        hasInitialVersion(getSettings(context));

        // if hasInitialVersion(tempSettings) is false and the old preference file exists, copy the settings to recent version
        if (!hasInitialVersion(getSettings(context)) && hasInitialVersion(context.getSharedPreferences("GentleWakeup", Activity.MODE_PRIVATE))) {
            // Only settings first written at version 201 or earlier in the old "GentleWakeup" file
            // are copied, and only when the current settings have no initial version yet.
            if (getInitialVersion(context.getSharedPreferences("GentleWakeup", Activity.MODE_PRIVATE)) <= 201) {
                copySharedPreferences(context.getSharedPreferences("GentleWakeup",Activity.MODE_PRIVATE), getSettings(context));
            }
        }

        SharedPreferences tempSettings = getSettings(context);
        // Without an initial version there is nothing to migrate, so every later step is skipped.
        if (!hasInitialVersion(tempSettings)) {
            return;
        } else if (getInitialVersion(tempSettings) < 200) {
            if (!tempSettings.getBoolean("repeatMigrate", false)) {
                SharedPreferences.Editor editor = tempSettings.edit();
                int nNumAlarmSettings = tempSettings.getInt("numAlarmSettings", 0);
                String suffix;
                for (int f = 0; f < nNumAlarmSettings; ++f) {
                    suffix = String.valueOf(f);
                    // Weekday flags become a bitmask shifted by Calendar constants, e.g. Monday
                    // (2) and Friday (6) give 4 | 64 = 68.
                    int nWeekDaysBits = 0;

                    if (tempSettings.getBoolean("repeatMondays_" + suffix, false)) {
                        nWeekDaysBits |= 1 << Calendar.MONDAY;
                    }
                    if (tempSettings.getBoolean("repeatTuesdays_" + suffix, false)) {
                        nWeekDaysBits |= 1 << Calendar.TUESDAY;
                    }
                    if (tempSettings.getBoolean("repeatWednesdays_" + suffix, false)) {
                        nWeekDaysBits |= 1 << Calendar.WEDNESDAY;
                    }
                    if (tempSettings.getBoolean("repeatThursdays_" + suffix, false)) {
                        nWeekDaysBits |= 1 << Calendar.THURSDAY;
                    }
                    if (tempSettings.getBoolean("repeatFridays_" + suffix, false)) {
                        nWeekDaysBits |= 1 << Calendar.FRIDAY;
                    }
                    if (tempSettings.getBoolean("repeatSaturdays_" + suffix, false)) {
                        nWeekDaysBits |= 1 << Calendar.SATURDAY;
                    }
                    if (tempSettings.getBoolean("repeatSundays_" + suffix, false)) {
                        nWeekDaysBits |= 1 << Calendar.SUNDAY;
                    }
                    // Alarms with no repeat day keep their existing repeat profile and frequency.
                    if (nWeekDaysBits != 0) {
                        editor.putString("repeatProfile_" + suffix, "individualWeekdays");
                        editor.putString("repeatFrequency_" + suffix, "weekly");
                        editor.putInt("repeatWeekdaysBits_" + suffix, nWeekDaysBits);
                    }
                }
                editor.putBoolean("repeatMigrate", true);
                editor.commit();
            }
        }

        // split the single sound name into wake-up (_0) and sound (_1) entries with display names
        if (hasInitialVersion(tempSettings) && getInitialVersion(tempSettings) < 240) {

            if (!tempSettings.getBoolean("sameMigrate", false)) {
                SharedPreferences.Editor editor = tempSettings.edit();
                int nNumAlarmSettings = tempSettings.getInt("numAlarmSettings", 0);

                for (int f = 0; f < nNumAlarmSettings; ++f) {

                    String sIdx = String.valueOf(f);
                    String soundNameTemp = tempSettings.getString("soundName_" + sIdx, "birds");
                    String soundInternalNameWakeUpTemp = tempSettings.getString("soundInternalName_" + sIdx + "_1", "same");
                    int soundProviderTypeWakeUpTemp = tempSettings.getInt("soundProviderType_" + sIdx + "_1", SoundProviderHandler.SoundProviderType.INTERN.ordinal());

                    // An internal "same" wake-up sound is replaced by "melody" and marked not
                    // final; any other choice is kept and marked final.
                    if (soundInternalNameWakeUpTemp.equals("same") && soundProviderTypeWakeUpTemp == SoundProviderHandler.SoundProviderType.INTERN.ordinal()) {
                        soundInternalNameWakeUpTemp = "melody";
                        soundProviderTypeWakeUpTemp = SoundProviderHandler.SoundProviderType.INTERN.ordinal();
                        editor.putInt("soundProviderType_" + sIdx + "_1", soundProviderTypeWakeUpTemp);

                        editor.putBoolean("soundChangeFinal_" + sIdx, false);

                    } else {
                        editor.putBoolean("soundChangeFinal_" + sIdx, true);
                    }

                    editor.putString("soundInternalName_" + sIdx + "_0", soundNameTemp);
                    editor.putString("soundInternalName_" + sIdx + "_1", soundInternalNameWakeUpTemp);

                    editor.putString("soundInternalDisplayName_" + sIdx + "_0",
                            entryForValue(soundNameTemp, activity.getResources().getStringArray(R.array.soundNameEntries), activity.getResources().getStringArray(R.array.soundNameValues)));
                    editor.putString("soundInternalDisplayName_" + sIdx + "_1",
                            entryForValue(soundInternalNameWakeUpTemp, activity.getResources().getStringArray(R.array.soundNameEntries), activity.getResources().getStringArray(R.array.soundNameValues)));
                }
                editor.putString("nightModeSoundInternalDisplayName", entryForValue(tempSettings.getString("nightModeSoundInternalName", "owl"), activity.getResources().getStringArray(R.array.soundNameEntries), activity.getResources().getStringArray(R.array.soundNameValues)));

                editor.putBoolean("sameMigrate", true);
                editor.commit();
            }
        }

        // merge internal/external sound names into soundName/soundDisplayName/soundCategory
        // and add the ramp time after snooze to the snooze length
        if (hasInitialVersion(tempSettings) && getInitialVersion(tempSettings) < 250) {

            if (!tempSettings.getBoolean("soundNameMigrate", false)) {
                SharedPreferences.Editor editor = tempSettings.edit();
                int nNumAlarmSettings = tempSettings.getInt("numAlarmSettings", 0);

                for (int f = 0; f < nNumAlarmSettings; ++f) {

                    soundNameMigrate(tempSettings, editor, "soundProviderType", "soundInternalName", "soundInternalDisplayName", "soundExternalName", "soundExternalDisplayName", "soundCategory", "_" + f + "_0", "_" + f + "_0");
                    soundNameMigrate(tempSettings, editor, "soundProviderType", "soundInternalName", "soundInternalDisplayName", "soundExternalName", "soundExternalDisplayName", "soundCategory", "_" + f + "_1", "_" + f + "_1");

                    // The old snooze length absorbed the ramp time, e.g. 5 + 5 = 10 minutes with
                    // both defaults.
                    int nNewSnoozeLength = tempSettings.getInt("snoozeLengthMinutes_" + f, 5) + tempSettings.getInt("rampDurationMinutesAfterSnooze_" + f, 5);
                    editor.putInt("snoozeLengthMinutes_" + f, nNewSnoozeLength);
                }
                // The night-mode keys have no index suffix when read but are written with the
                // "_nightMode" suffix.
                soundNameMigrate(tempSettings, editor, "nightModeSoundProviderType", "nightModeSoundInternalName", "nightModeSoundInternalDisplayName", "nightModeSoundExternalName", "nightModeSoundExternalDisplayName", "nightModeSoundCategory", "", "_nightMode");

                editor.putBoolean("soundNameMigrate", true);
                editor.commit();
            }
        }

        // new snoozeLength without added rampTime
        if (hasInitialVersion(tempSettings) && getInitialVersion(tempSettings) < 431) {

            if (!tempSettings.getBoolean("snoozeMigrate", false)) {
                SharedPreferences.Editor editor = tempSettings.edit();
                int nNumAlarmSettings = tempSettings.getInt("numAlarmSettings", 0);

                // For settings older than 250, the earlier step added the ramp in this same run
                // before this one subtracts it, so the two cancel out for those alarms.
                for (int f = 0; f < nNumAlarmSettings; ++f) {

                    // Undoes the earlier addition, e.g. stored 10 minus ramp 5 gives 5; Math.max
                    // keeps the result at least 1 minute when the ramp exceeded the stored length.
                    int nNewSnoozeLength = tempSettings.getInt("snoozeLengthMinutes_" + f, 10) - tempSettings.getInt("rampDurationMinutesAfterSnooze_" + f, 5);
                    nNewSnoozeLength = Math.max(1, nNewSnoozeLength);
                    editor.putInt("snoozeLengthMinutes_" + f, nNewSnoozeLength);
                }
                editor.putBoolean("snoozeMigrate", true);
                editor.commit();
            }
        }

        // reset the memorial filter and show the anniversary day for memorial countdowns
        if (hasInitialVersion(tempSettings) && getInitialVersion(tempSettings) < 468) {

            // This step checks no done flag, so it reruns on every call for settings older than
            // 468; "remembranceMigrate" is written but never read here.
            SharedPreferences.Editor editor = tempSettings.edit();
            CountdownListHandler mCountdownListHandler = new CountdownListHandler();
            mCountdownListHandler.getSettings(tempSettings);
            if ("memorial".equals(mCountdownListHandler.countdownFilter)) {
                mCountdownListHandler.countdownFilter = "none";
            }
            for (int f = 0; f < mCountdownListHandler.countdownList.size(); ++f) {
                CountdownSettings mCountdownSettings = mCountdownListHandler.countdownList.get(f);
                // Only countdowns that already have a memorial value gain the anniversary-day
                // flag.
                if (mCountdownSettings.countdownMemorial > 0) {
                    mCountdownSettings.addMemorial(CountdownSettings.MEMORIAL_showAnniversaryDay);
                }
            }
            mCountdownListHandler.putSettings(editor);

            editor.putBoolean("remembranceMigrate", true);
            editor.commit();
        }
    }

    /**
     * Copies the internal or external name and display name, chosen by the provider type, into
     * soundName and soundDisplayName under idxFinal; empty source values leave the target key
     * unchanged. A missing provider type counts as internal.
     */
    public static void soundNameMigrate(SharedPreferences tempSettings, SharedPreferences.Editor editor, String soundProviderTypeTemp, String soundInternalNameTemp, String soundInternalDisplayNameTemp, String soundExternalNameTemp, String soundExternalDisplayNameTemp, String soundCategoryTemp, String idxInternalTemp, String idxFinal) {
        String soundNameTemp = tempSettings.getString(soundInternalNameTemp + idxInternalTemp, "");
        String soundDisplayNameTemp = tempSettings.getString(soundInternalDisplayNameTemp + idxInternalTemp, "");
        String soundExternalNameTemp2 = tempSettings.getString(soundExternalNameTemp + idxInternalTemp, "");
        String soundExternalDisplayNameTemp2 = tempSettings.getString(soundExternalDisplayNameTemp + idxInternalTemp, "");
        String soundCategoryTemp2 = tempSettings.getString(soundCategoryTemp + idxInternalTemp, "");
        if (tempSettings.getInt(soundProviderTypeTemp + idxInternalTemp, SoundProviderHandler.SoundProviderType.INTERN.ordinal()) == SoundProviderHandler.SoundProviderType.EXTERN.ordinal()) {
            if (!soundExternalNameTemp2.isEmpty()) {
                editor.putString("soundName" + idxFinal, soundExternalNameTemp2);
            }
            if (!soundExternalDisplayNameTemp2.isEmpty()) {
                editor.putString("soundDisplayName" + idxFinal, soundExternalDisplayNameTemp2);
            }
        } else {
            if (!soundNameTemp.isEmpty()) {
                editor.putString("soundName" + idxFinal, soundNameTemp);
            }
            if (!soundDisplayNameTemp.isEmpty()) {
                editor.putString("soundDisplayName" + idxFinal, soundDisplayNameTemp);
            }
        }
        if (!soundCategoryTemp2.isEmpty()) {
            editor.putString("soundCategory" + idxFinal, soundCategoryTemp2);
        }
    }

    /**
     * Shows an add, copy or cancel dialog when the launching intent carries a dynamic link; a null
     * link result does nothing. The dialog cannot be dismissed without picking a button.
     */
    public static void handleDynamicLinks(final Context context, final Activity activity, final AppSettings mAppSettings, final ListenerEvent listenerEventAdded) {

        try {
            FirebaseDynamicLinks.getInstance()
                    .getDynamicLink(activity.getIntent())
                    .addOnSuccessListener(activity, new OnSuccessListener<PendingDynamicLinkData>() {
                        @Override
                        public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                            if (pendingDynamicLinkData != null) {
                                final Uri deepLink = pendingDynamicLinkData.getLink();

                                AlertDialog.Builder builder = new AlertDialog.Builder(context)
                                        .setTitle(R.string.shared_countdown)
                                        .setCancelable(false)
                                        .setMessage(R.string.countdown_link_received_desc);
                                DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                CountdownSettings mCountdownSettingsTemp = new CountdownSettings("");
                                                if (configureFromCountdownDeepLink(context, 0, mCountdownSettingsTemp, deepLink, true)) {
                                                    // A link that passes validation is inserted at the
                                                    // front of the list and saved at once; a rejected
                                                    // link has already shown its own message and adds
                                                    // nothing.
                                                    mAppSettings.countdownListHandler.countdownList.add(0, mCountdownSettingsTemp);
                                                    saveAppSettings(context, mAppSettings);
                                                    firebaseLogDialogAnswer(context, "shared_countdown", DialogInterface.BUTTON_POSITIVE);
                                                    if (listenerEventAdded != null) {
                                                        listenerEventAdded.onEvent();
                                                    }
                                                }
                                                break;
                                            case DialogInterface.BUTTON_NEGATIVE:
                                                firebaseLogDialogAnswer(context, "shared_countdown", DialogInterface.BUTTON_NEGATIVE);
                                                break;
                                            case DialogInterface.BUTTON_NEUTRAL:
                                                // The neutral button rebuilds a dynamic link from
                                                // the deep link and copies its URI rather than the
                                                // raw deep link.
                                                DynamicLink dynamicLink = createDynamicLink(deepLink);
                                                ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
                                                ClipData clip = ClipData.newRawUri(activity.getString(R.string.countdown_link), dynamicLink.getUri());
                                                clipboard.setPrimaryClip(clip);
                                                showMessage(activity.getString(R.string.link_clipboard), context);
                                                firebaseLogDialogAnswer(context, "shared_countdown", DialogInterface.BUTTON_NEUTRAL);
                                                break;
                                        }
                                    }
                                };
                                builder.setPositiveButton(R.string.add, dialogListener);
                                builder.setNeutralButton(R.string.clipboard, dialogListener);
                                builder.setNegativeButton(R.string.cancel, dialogListener);
                                AlertDialog.Builder dialogBuilder = builder;
                                AlertDialog dialog = dialogBuilder.create();
                                dialog.show();
                            }
                        }
                    })
                    .addOnFailureListener(activity, new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            debugLogger.addLog("", "getDynamicLink:onFailure");
                        }
                    });
        } catch(java.lang.IllegalStateException ex) {
            debugLogger.addException(ex);
        }
    }

    /**
     * Both bounds are scaled by the same display factor; fineSize sets the height and size the
     * width of the left drawable.
     */
    public static void setImageForButtonWithScaleFraction(Context context, Button button, int imageResource, int size, int fineSize, DisplayMetrics metrics) {
        Drawable imgDrawable = ContextCompat.getDrawable(context, imageResource);
        imgDrawable.setBounds(0, 0, (int)(size * scaleFraction(metrics)), (int)(fineSize * scaleFraction(metrics)));
        button.setCompoundDrawables(imgDrawable, null, null, null);
    }

    public static void clearImageForButton(Button button) {
        button.setCompoundDrawables(null, null, null, null);
    }

    public static String getDownloadLink(Context context) {
        return "https://play.google.com/store/apps/details?id=com.gallatra.gentlewakeup";
    }

    public static String getGooglePackageName() {
        return "com.gallatra.gentlewakeup";
    }

    /**
     * Linear ramp from beginValue to finalValue over lengthTime, clamped outside the interval;
     * e.g. begin 0, length 1000, values 0 to 1, at 250 gives 0.25. The middle branch divides by
     * lengthTime, which is only reached when lengthTime is positive.
     */
    public static float interpolateWithClipping(long absTimeStamp, long beginTimeStamp, int lengthTime, float beginValue, float finalValue) {

        if (absTimeStamp <= beginTimeStamp) {
            return beginValue;
        } else if (absTimeStamp >= beginTimeStamp + lengthTime) {
            return finalValue;
        } else {
            // (y-beginValue)/(finalValue-beginValue) = (absTimeStamp-beginTimeStamp)/lengthTime
            // y = beginValue + (absTimeStamp-beginTimeStamp)*(finalValue-beginValue)/lengthTime;

            return beginValue + (absTimeStamp - beginTimeStamp)*(finalValue - beginValue)/lengthTime;
        }
    }

    /**
     * Maps pos_orig from the range ref1..ref2 linearly onto ref3..ref4, e.g. 5 in 0..10 onto
     * 100..200 gives 150; equal ref1 and ref2 divide by zero and give infinity or NaN.
     */
    public static float scl(float pos_orig, float ref1, float ref2, float ref3, float ref4) {
        return (pos_orig-ref1)*(ref4-ref3)/(ref2-ref1) + ref3;
    }

    /**
     * Only lowercase ASCII letters count; uppercase and non-ASCII letters return false.
     */
    public static boolean isLetter(char letter) {
        return letter >= 'a' && letter <= 'z';
    }

    public static boolean isNumber(char letter) {
        return letter >= '0' && letter <= '9';
    }


}
