package com.gallatra.gentlewakeup.Tools;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import com.gallatra.gentlewakeup.HardwareManager.BrightnessManager;
import com.gallatra.gentlewakeup.R;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.AlarmSettings;
import com.gallatra.gentlewakeup.SettingsStuff.AppSettings;
import com.gallatra.gentlewakeup.SettingsStuff.BaseSettingsActivity;
import com.gallatra.gentlewakeup.SettingsStuff.BaseSettingsData;
import com.gallatra.gentlewakeup.Tools.ToolsBasePackage.ToolsBase;
import com.gallatra.gentlewakeup.alarm.AlarmManagement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class Tools extends ToolsBase {

    public static final int COUNTDOWN_LINK_VERSION = 1;
    public static boolean SCREENSHOT;
    public static boolean SURVEY;
    public static int SELECT_COUNTDOWN_NO;
    public static int SELECT_COUNTDOWN_SINGLE = 1;
    public static int SELECT_COUNTDOWN_TRIPLE = 2;
    static String[] alarmKillerManufacturer = {"HUAWEI", "samsung", "OnePlus", "HTC", "xiaomi", "Meizu", "Nokia", "LGE",
            "Sony", "Lenovo", "OPPO", "WIKO", "asus"};
    static String[] alarmKillerInfoSite = {"397", "412", "413", "424", "426", "428", "429", "430", "433", "558", "748",
            "812", "829"};



    public static int screenFraction(int pSize, DisplayMetrics metrics)
    {
        // fraction should work relative on the small screen site
        int fraction = Math.min(metrics.widthPixels, metrics.heightPixels) * pSize / 700;
        return fraction;
    }

    public static float scaleFraction(DisplayMetrics metrics)
    {
        // portrait mode with fraction 1, 1.0 : 1400
        // fraction should work relative on the small screen site
        float portrait = Math.min(metrics.widthPixels, metrics.xdpi * 3.5f);
        float landscape = Math.min(metrics.heightPixels, metrics.ydpi * 3.5f);

        float fraction;
        if (metrics.widthPixels < metrics.heightPixels)
            fraction = portrait / 1400;
        else
            fraction = landscape / 1400;
        return fraction;
    }


    public static void setTextSize(TextView pView, int pSize, DisplayMetrics metrics)
    {
        pView.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenFraction(pSize, metrics));
    }


    public static void setImageSize(ImageView imageview, int width, int height, DisplayMetrics metrics)
    {
        ViewGroup.LayoutParams lp = imageview.getLayoutParams();
        lp.width = screenFraction(width, metrics);
        lp.height = screenFraction(height, metrics);
        imageview.setLayoutParams(lp);
    }



    public static int getRawResource(final Context context, String resourceName) {
        return context.getResources().getIdentifier(resourceName,
                "raw", context.getPackageName());
    }

    public static int getRawMp3Resource(final Context context, String resourceName) {
        return getRawResource(context, resourceName);
    }

    public static int getDrawableResource(final Context context, String resourceName) {
        return context.getResources().getIdentifier(resourceName,
                "drawable", context.getPackageName());
    }

    public static int getViewResource(final Context context, String resourceName) {
        return context.getResources().getIdentifier(resourceName,
                "id", context.getPackageName());
    }

    public static int getLayoutResource(final Context context, String resourceName) {
        return context.getResources().getIdentifier(resourceName,
                "layout", context.getPackageName());
    }



    public static void grantIntentIfUsesAnyDeviceBrightnessNotAllowed(final Context context, final AlarmManagement mAlarmManagement, AppSettings appSettings, final GrantIntentListener grantIntentListener) {
        if( appSettings.lightUseBrightness && !BrightnessManager.checkAllowed(context)) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            // set title
            alertDialogBuilder.setTitle(R.string.accessRequired);

            // set dialog message
            alertDialogBuilder
                    .setMessage(R.string.systemAccessDesc)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {

                            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            intent.setData(Uri.fromParts("package", context.getPackageName(), null));

                            grantIntentListener.intentIfNeeded(true, intent);
                        }
                    });

            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();

            // show it
            alertDialog.show();
        }
        else
            grantIntentListener.intentIfNeeded(false, null);
    }



    public static String entryForValue(String value, CharSequence[] entries, CharSequence[] entryValues)
    {
        String entry = null;
        for (int i = 0; i < entryValues.length; i++) {
            if (((String) entryValues[i]).equals(value))
                entry = (String) entries[i];
        }
        return entry;
    }


    public static String entryAsNumberForValue(int value, ListPreference pref)
    {
        return entryForValue(String.valueOf(value), pref.getEntries(), pref.getEntryValues());
    }

    public static String entryForValue(String value, ListPreference pref)
    {
        return entryForValue(value, pref.getEntries(), pref.getEntryValues());
    }

    public static String entriesForMultiValues(Set<String> values, MultiSelectListPreference pref)
    {
        String entries = "";
        Iterator<String> iterator = values.iterator();
        while (iterator.hasNext()) {
            entries = addCommaList(entries, entryForValue(iterator.next(), pref.getEntries(), pref.getEntryValues()));
        }
        return entries;
    }

    public static String getTimeString(AlarmSettings alarm, AppSettings appSettings) {
        final SimpleDateFormat sdf = new SimpleDateFormat(appSettings.getNextTimeFormatString());
        return sdf.format(alarm.getWakeUpTime(System.currentTimeMillis()));
    }

    public static String getOffsetTimeString(Context context, long offset) {
        return (offset < 0 ? "-" : "+") + String.valueOf(Math.abs(offset)) + " " + context.getString(R.string.min);
    }


    public static String addCommaList(String text, String addedString) {
        if(!text.isEmpty())
            text += ", ";
        text += addedString;
        return text;
    }

    public static String getWeekRepeatString(Context context, AlarmSettings alarm) {
        String repeatString = "";
        if(alarm.allRepeatWeek()) {
            repeatString = context.getString(R.string.all);
        }
        else if(alarm.repeatWeekend()) {
            repeatString = context.getString(R.string.Weekend);
        }
        else {
            if(alarm.repeatWorkdays()) {
                repeatString = context.getString(R.string.Workdays);
            }
            else {
                if(alarm.dayOfWeekActive(Calendar.MONDAY))
                    repeatString = addCommaList(repeatString, context.getString(R.string.Mondays));
                if(alarm.dayOfWeekActive(Calendar.TUESDAY))
                    repeatString = addCommaList(repeatString, context.getString(R.string.Tuesdays));
                if(alarm.dayOfWeekActive(Calendar.WEDNESDAY))
                    repeatString = addCommaList(repeatString, context.getString(R.string.Wednesdays));
                if(alarm.dayOfWeekActive(Calendar.THURSDAY))
                    repeatString = addCommaList(repeatString, context.getString(R.string.Thursdays));
                if(alarm.dayOfWeekActive(Calendar.FRIDAY))
                    repeatString = addCommaList(repeatString, context.getString(R.string.Fridays));
                if(alarm.dayOfWeekActive(Calendar.SATURDAY))
                    repeatString = addCommaList(repeatString, context.getString(R.string.Saturdays));
                if(alarm.dayOfWeekActive(Calendar.SUNDAY))
                    repeatString = addCommaList(repeatString, context.getString(R.string.Sundays));
            }
        }

        return repeatString;
    }


    public static String getMonthRepeatString(Context context, AlarmSettings alarm) {
        String repeatString = "";
        if(alarm.allRepeatMonth()) {
            repeatString = context.getString(R.string.all);
        }
        else {
            String repeatStr = "";
            for(int i = 1; i <= 31; i++) {
                if(alarm.dayOfMonthActive(i)) {
                    if(!repeatStr.isEmpty())
                        repeatStr += "; ";
                    repeatStr += String.valueOf(i);
                }
            }
            repeatString = "(" + repeatStr + ")";
        }
        return repeatString;
    }

    public static String addStartDateIfInFuture(String text, Context context, AlarmSettings alarm) {
        if(alarm.getRepeatStartDate() > System.currentTimeMillis()) {
            if(!text.isEmpty())
                text += " - ";
            text += DateUtils.formatDateTime(context, alarm.getRepeatStartDate(), 0);
        }
        return text;
    }

    public static String getAlarmTitleString(Context context, AlarmSettings alarm, AppSettings appSettings) {
        String offsetStr = "";
        int offset = alarm.getMinStartMinutes();
        if(offset != 0) {
            offsetStr = "    (" + Tools.getOffsetTimeString(context, offset) + ")";
        }
        String time = Tools.getTimeString(alarm, appSettings);

        String alarmText = "";
            alarmText += time + offsetStr + "    " + alarm.name;

        return alarmText;
    }

    public static String getRepeatString(Context context, AlarmSettings alarm) {
        String text = "";
        if(alarm.repeatFrequency.equals("daily")) {
            if(alarm.repeatInterval == 1)
                text += context.getString(R.string.daily);
            else
                text += String.format(context.getString(R.string.every_x_days), alarm.repeatInterval);
            text = addStartDateIfInFuture(text, context, alarm);
        }
        else if(alarm.repeatFrequency.equals("weekly")) {

            if(alarm.repeatInterval == 1 && alarm.allRepeatWeek()) {
                text += context.getString(R.string.daily);
            }
            else {
                if (alarm.repeatInterval != 1)
                    text += String.format(context.getString(R.string.every_x_weeks), alarm.repeatInterval);

                if (!alarm.allRepeatWeek()) {
                    if (!text.isEmpty())
                        text += " - ";
                    text += Tools.getWeekRepeatString(context, alarm);
                }
            }
            text = addStartDateIfInFuture(text, context, alarm);
        }
        else if(alarm.repeatFrequency.equals("monthly")) {
            if(alarm.repeatInterval == 1 && alarm.allRepeatMonth()) {
                text += context.getString(R.string.daily);
            }
            else {
                text += context.getString(R.string.monthly);
                if (alarm.repeatInterval != 1)
                    text += " - " + String.format(context.getString(R.string.every_x_months), alarm.repeatInterval);

                if (!alarm.allRepeatMonth()) {
                    text += " - " + Tools.getMonthRepeatString(context, alarm);
                }
            }
            text = addStartDateIfInFuture(text, context, alarm);
        }
        return text;
    }

    public static String getAppName(final Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getEnglishAppName(final Context context) {
        return getLocaleStringResource(new Locale("en"), R.string.app_name, context);
    }

    public static String getAppNameAndVariant(final Context context, boolean localizedName, AppSettings appSettings) {
        String name = Tools.getAppName(context);
        if(!localizedName)
            name = Tools.getEnglishAppName(context);

        return name;
    }

    public static String getAppVersionName(final Context context) {
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pInfo.versionName;
    }

    public static int getAppVersionCode(final Context context) {
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pInfo.versionCode;
    }

    public static int getInitialVersion(final SharedPreferences appPreferences) {
        return appPreferences.getInt(Initial_Version, -1);
    }

    public static long getInitialDate(final SharedPreferences appPreferences) {
        return appPreferences.getLong(InitialDate, 0);
    }


    public static int getPreviousVersion(final SharedPreferences appPreferences) {
        return appPreferences.getInt(PreviousVersion, -1);
    }

    public static String getUpdateDate(final SharedPreferences appPreferences) {
        return appPreferences.getString(updateDate, "");
    }


    public static boolean hasPreviousVersionAndInitialDateMinDays(final SharedPreferences appPreferences, int minDays) {
        final long currentDate = System.currentTimeMillis();
        long diff = currentDate - getInitialDate(appPreferences);
        return getPreviousVersion(appPreferences) < 0 ||
                TimeUnit.MILLISECONDS.toDays(diff) >= minDays;
    }


    static final String Initial_Version = "InitialVersion";
    static final String InitialDate = "InitialDate";
    static final String PreviousVersion = "PreviousVersion";
    static final String updateDate = "UpdateDate";
    static final String LastRunVersion = "LastRunVersion";


    public static boolean hasInitialVersion(final SharedPreferences appPreferences) {
        return getInitialVersion(appPreferences) >= 0;
    }

    public static void setInitialAppVersionAndDate(final Context context, final SharedPreferences appPreferences) {
        SharedPreferences.Editor appPreferencesEdit = appPreferences.edit();
        int appVersion = getAppVersionCode(context);
        int lastOwnRunVersion = appPreferences.getInt(LastRunVersion, -1);
        if(!hasInitialVersion(appPreferences)) {
            appPreferencesEdit.putInt(Initial_Version, appVersion);
            appPreferencesEdit.putLong(InitialDate, System.currentTimeMillis());
        }
        if(appVersion > appPreferences.getInt(LastRunVersion, -1)) {
            appPreferencesEdit.putInt(PreviousVersion, lastOwnRunVersion);
            final SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
            appPreferencesEdit.putString(updateDate, sdf.format(new Date()));
        }

        appPreferencesEdit.putInt(LastRunVersion, Tools.getAppVersionCode(context));
        appPreferencesEdit.commit();
    }

    public static int getChecksumNominal(char c) {
        if(isLetter(c))
            return (c - 'a' + 10);
        else if(isNumber(c))
            return (c - '0');
        return 0;
    }

    static public String OnlyLowerLettersAndNumbers(String instance) {
        instance = instance.toLowerCase();
        char[] sou = instance.toCharArray();
        String dest = "";
        for (int i = 0; i < sou.length; i++) {
            if (isLetter(sou[i]) || isNumber(sou[i]))
                dest += sou[i];
        }
        return dest;
    }


    public static int getCheckSum(ArrayList<String> ids, int len) {
        int checksum = 0;
        for(int i = 0; i < len; i++) {
            String id = OnlyLowerLettersAndNumbers(ids.get(i));
            for(int j = 0; j < id.length(); j++) {
                checksum += getChecksumNominal(id.charAt(j));
            }
        }
        return checksum % 1000;
    }


    static final String NOTIFICATION_CHANNEL_ID = "com.gallatra.gentlewakeup";
    static final int NOTIFICATION_ID_ALARM = 1;
    static final int NOTIFICATION_ID_MISSED = 2;
    static final int NOTIFICATION_ID_OVERLAY_PERMISSION = 3;
    static final int PERMISSION_WRITE_EXTERNAL_STORAGE = 3;


    public static String encodeUnlockCode(ArrayList<String> ids) {
        for(int i = 0; i < ids.size(); i++) {
            ids.set(i, Tools.OnlyLowerLettersAndNumbers(ids.get(i)));
        }

        String checksum = "a" + String.valueOf(Tools.getCheckSum(ids, ids.size()));
        ids.add(checksum);

        // each id is written as its length followed by the id itself
        String buffer = "";
        for(int j = 0; j < ids.size(); j++) {
            String id = ids.get(j);
            buffer += String.valueOf(id.length());
            buffer += id;
        }

        String dest = "";
        char[] sou = buffer.toCharArray();
        final int shift = 4;
        for (int j = 0; j < sou.length; j++) {
            if(isLetter(sou[j]))
                dest += (char) ((sou[j] - 'a' + 26 - shift) % 26 + 'a');
            else if(isNumber(sou[j]))
                dest += (char) ((sou[j] - '0' + 10 - shift) % 10 + '0');
        }


        return new String(dest);
    }

    public static ArrayList<String> decodeUnlockCode(String encoded) {
        ArrayList<String> ids = new ArrayList<String>();
        try {
            char[] sou = encoded.toLowerCase().toCharArray();
            String dest = "";
            final int shift = 4;
            for (int j = 0; j < sou.length; j++) {
                if (isLetter(sou[j]))
                    dest += (char) ((sou[j] - 'a' + shift) % 26 + 'a');
                else if (isNumber(sou[j]))
                    dest += (char) ((sou[j] - '0' + shift) % 10 + '0');
            }

            char[] buffer = dest.toCharArray();
            int start = 0;
            int i = 0;
            while (i < buffer.length) {
                // read the length prefix of the next id
                while (i < buffer.length && isNumber(buffer[i]))
                    i++;

                if (i <= start)
                    break;
                int len = Integer.valueOf(new String(buffer, start, i - start));

                start = i + len;
                if (start - 1 >= buffer.length)
                    break;
                ids.add(new String(buffer, i, len));

                i = start;
            }


            if(ids.size() <= 1) {
                ids.clear();
                return ids;
            }

            int checksum = Tools.getCheckSum(ids, ids.size() - 1);
            String checksum_str = ids.get(ids.size() - 1);
            if(checksum_str.length() > 1)
                checksum_str = checksum_str.substring(1);
            if(Integer.valueOf(checksum_str) != checksum)
                ids.clear();
        }
        catch(Exception e) {
        }
        return ids;
    }


    static String neverRateRefresh = "neverRate2";

    public static void showMessage(String message, Context context) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        // set dialog message
        alertDialogBuilder
                .setMessage(message)
                .setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }


    // return true, if locked
    public static boolean lockPreferenceWithImage(final Preference preference, PreferenceFragment pf, final Context context, BaseSettingsActivity baseSettingsActivity, BaseSettingsData baseSettingsData, int lockTextId, String imageId, Preference.OnPreferenceChangeListener onPreferenceChangeListener, Preference.OnPreferenceClickListener onPreferenceClickListener) {
        boolean locked = lockPreference(preference, pf, context, baseSettingsActivity, baseSettingsData, baseSettingsData.mInAppInfo, lockTextId, onPreferenceChangeListener, onPreferenceClickListener);
        if(locked)
            preference.setIcon(Tools.getDrawableResource(context, imageId));
        return locked;
    }

    public static boolean lockPreferenceWithImageFromKeyname(final Preference preference, PreferenceFragment pf, final Context context, BaseSettingsActivity baseSettingsActivity, BaseSettingsData baseSettingsData, int lockTextId, Preference.OnPreferenceChangeListener onPreferenceChangeListener, Preference.OnPreferenceClickListener onPreferenceClickListener) {
        return Tools.lockPreferenceWithImage(preference, pf, context, baseSettingsActivity, baseSettingsData, lockTextId, preference.getKey() + "_l", onPreferenceChangeListener, onPreferenceClickListener);
    }

    public static boolean lockPreference(final Preference preference, PreferenceFragment pf, final Context context, BaseSettingsActivity baseSettingsActivity, BaseSettingsData baseSettingsData, int lockTextId, Preference.OnPreferenceChangeListener onPreferenceChangeListener, Preference.OnPreferenceClickListener onPreferenceClickListener) {
        return lockPreference(preference, pf, context, baseSettingsActivity, baseSettingsData, baseSettingsData.mInAppInfo, lockTextId, onPreferenceChangeListener, onPreferenceClickListener);
    }


}
