package com.gallatra.gentlewakeup.Tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.format.DateUtils;
import androidx.core.content.FileProvider;
import com.gallatra.gentlewakeup.FullscreenActivity;
import com.gallatra.gentlewakeup.FullscreenSettings;
import com.gallatra.gentlewakeup.HardwareManager.BrightnessManager;
import com.gallatra.gentlewakeup.R;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.AlarmSettings;
import com.gallatra.gentlewakeup.SettingsStuff.AppSettings;
import com.gallatra.gentlewakeup.SettingsStuff.ClockInfoHandler;
import com.gallatra.gentlewakeup.Tools.PermissionProxyPackage.PermissionChecker;
import com.gallatra.gentlewakeup.Tools.ToolsBasePackage.DebugLogger;
import com.gallatra.gentlewakeup.Tools.ToolsBasePackage.ToolsBase;
import com.gallatra.gentlewakeup.alarm.AlarmManagement;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class Tools extends ToolsBase{

    static public boolean SURVEY = false;

    /**
     * Returns true when time falls on any calendar day from the start date through the end date,
     * both inclusive. Months are passed 1-based (1 = January), so one is subtracted for Calendar.
     * The end bound is midnight of the end day plus one day. For example, an end of 3/5/2024
     * accepts every instant up to, but not including, midnight starting 6 March.
     */
    static public boolean dayInRange(long time, int startDay, int startMonth, int startYear,
                                     int endDay, int endMonth, int endYear)
    {
        Calendar cal = Calendar.getInstance();
        cal.set(startYear, startMonth-1, startDay, 0, 0, 0);
        long starttime = cal.getTimeInMillis();

        cal.set(endYear, endMonth-1, endDay, 0, 0, 0);
        // The bound is exclusive, so adding a whole day keeps the entire end day inside the range.
        long endtime = cal.getTimeInMillis()+ TimeUnit.DAYS.toMillis(1);

        if (time>=starttime && time < endtime) return true;
        return false;
    }

    public static boolean checkProVersionGoneFreeToday(Context context, SharedPreferences settings)
    {
        // Only clears the first-check flag; the promotion itself is no longer active
        settings.getBoolean("ProVersionGoneFreeFirstCheck", true);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("ProVersionGoneFreeFirstCheck", false);
        editor.commit();
        return false;
    }


    static String neverRateRefresh = "neverRate2";


    /**
     * Shows a yearly birthday rating prompt during a seven-day window starting on the given day of
     * the given month (1-based). It stays silent for users who started the app seven days ago or
     * less. The never-ask key has the current year appended, so the prompt can return once per
     * year. For example, "birthdayNeverRate" becomes "birthdayNeverRate2024".
     */
    public static boolean checkBirthdayRate(int month, int day,
                                         String headline, String message, String firstBirhtday, final Context context,
                                         SharedPreferences settings, final ListenerDecision onPromotionShown)
    {
        Calendar cal = Calendar.getInstance();
        // Calendar.MONTH is 0-based, hence the +1. The window day..day+6 is checked only within
        // the same month, so it never spills into the next month.
        if (cal.get(Calendar.MONTH)+1==month &&
                cal.get(Calendar.DAY_OF_MONTH)>=day &&
                cal.get(Calendar.DAY_OF_MONTH)<=(day+6))
        {
            long elapsed = System.currentTimeMillis()-Tools.getInitialDate(settings);
            long elapsedDays = TimeUnit.MILLISECONDS.toDays(elapsed);

            // Whole days since the initial date are truncated. A user on day 7.9 still counts as 7
            // and sees nothing.
            if (elapsedDays>7)
            {
                message += " "+context.getString(R.string.congratulate);

                // Returns the result of checkAndAskPromotion, so the caller can stop trying
                // further promotions.
                return checkAndAskPromotion(context, settings, -1, R.drawable.birthday, headline, message, context.getString(R.string.rate), "firstStart", firstBirhtday+cal.get(Calendar.YEAR), new ListenerSelection() {
                    @Override
                    public void onSelection(int button) {
                        if (button==DialogInterface.BUTTON_POSITIVE) rateApp(context);
                        if (onPromotionShown!=null) onPromotionShown.onDecided(true);
                    }
                });
            }
        }

        return false;
    }

    /**
     * Tries the promotions in a fixed priority order and shows at most one per call. Each later
     * step runs only while shown is still false. The listener gets true from the selection
     * callback of whichever dialog was shown. It gets false only at the very end, when none was
     * shown.
     */
    public static void appPromotion(final Context context, final Activity activity, final SharedPreferences settings, final AppSettings mAppSettings, final ListenerDecision onPromotionShown)
    {
        boolean shown = checkBirthdayRate(11, 6, context.getString(R.string.dev_birthday), context.getString(R.string.birthday_dev_today), "birthdayNeverRate", context, settings, onPromotionShown);

        if (!shown)
        {
            Calendar cal = Calendar.getInstance();

            // The age passed into the message is the current year minus 2016. For example, in 2024
            // the value is 8.
            shown = checkBirthdayRate(2, 22, context.getString(R.string.apps_birthday), String.format(context.getString(R.string.apps_birthday_today), cal.get(Calendar.YEAR)-2016), "appBirthdayNeverRate", context, settings, onPromotionShown);
        }

        if (!shown)
        {

            // The rating prompt is offered only to users who have both a previous version and an
            // initial date at least seven days old.
            if (hasPreviousVersionAndInitialDateMinDays(settings, 7))
            {
                shown = checkAndAskRatePromotion(context, settings, 0.8, "firstStart", neverRateRefresh, mAppSettings);
            }


        }

        // The two isSeperateApp branches are exclusive: the weather share prompt appears only
        // outside the separate app, and the full-app download prompt appears only inside it.
        if (!shown &&  !isSeperateApp())
        {
            shown = checkAndAskPromotion(context, settings, 0.8, R.drawable.weatherproof, context.getString(R.string.weather_ios_headline), context.getString(R.string.weather_ios_news), context.getString(R.string.share), "firstStart", "weatherIosNeverRate", new ListenerSelection() {
                @Override
                public void onSelection(int button) {
                    if (button==DialogInterface.BUTTON_POSITIVE)
                    {
                        shareWeatherProofIOS(context);
                    }
                    if (onPromotionShown!=null) onPromotionShown.onDecided(true);
                }
            }); }

        // SURVEY is false by default, so this prompt is skipped unless the flag is switched on
        // elsewhere.
        if (!shown &&  SURVEY)
        {
            shown = checkAndAskPromotion(context, settings, 0.8, 0,  context.getString(R.string.survey), context.getString(R.string.feature_improvement), context.getString(R.string.ok), "firstStart", "voteFeatureNeverRate4", new ListenerSelection() {
                @Override
                public void onSelection(int button) {
                    if (button==DialogInterface.BUTTON_POSITIVE) openSurvey(context);
                    if (onPromotionShown!=null) onPromotionShown.onDecided(true);
                }
            }); }

        if (!shown && isSeperateApp())
        {
            shown = checkAndAskPromotion(context, settings, 0.8, R.drawable.gentle_wakeup, context.getString(R.string.get_full_app), getNeedMoreFeaturesDownloadFullAppSummary(context), context.getString(R.string.download), "firstStart", "downloadNeverRate", new ListenerSelection() {
                @Override
                public void onSelection(int button) {
                    if (button==DialogInterface.BUTTON_POSITIVE)
                    {
                        launchFreeVersion(context);
                    }
                    if (onPromotionShown!=null) onPromotionShown.onDecided(true);
                }
            }); }

        if (!shown)
        {
            shown = checkAndAskPromotion(context, settings, 0.8, R.drawable.read_articles, context.getString(R.string.read_articles), context.getString(R.string.read_articles_text), context.getString(R.string.website), "firstStart", "RAneverRate", new ListenerSelection() {
                @Override
                public void onSelection(int button) {
                    if (button==DialogInterface.BUTTON_POSITIVE) readArticles(context);
                    if (onPromotionShown!=null) onPromotionShown.onDecided(true);
                }
            }); }

        if (!shown && !isSeperateApp())
        {
            // This alarm discount uses promotion ID 1 with probability 0.8. It runs before the
            // generic discount passes below, which use probabilities 7 and 30.
            shown = checkDiscount(shown, 1, mAppSettings.PRODUCT_ALARM, context, activity, settings, 0.8, "AlarmPurchaseNeverAsk", onPromotionShown, mAppSettings);
        }

        if (!shown)
        {
            shown = checkAndAskPromotion(context, settings, 0.8, R.drawable.recommend, context.getString(R.string.recommendFriends), context.getString(R.string.help_market), context.getString(R.string.share), "firstStart", "OneverRate", new ListenerSelection() {
                @Override
                public void onSelection(int button) {
                    if (button==DialogInterface.BUTTON_POSITIVE) recommendApp(context);
                    if (onPromotionShown!=null) onPromotionShown.onDecided(true);
                }
            }); }

        // The shown flag is threaded through both calls. Once any product prompt appears, every
        // later product check in both passes is skipped.
        shown = checkDiscounts(shown, 1, 7, context, activity, settings, mAppSettings, onPromotionShown);
        shown = checkDiscounts(shown, 2, 30, context, activity, settings, mAppSettings, onPromotionShown);

        if (!shown && onPromotionShown!=null)
        {
            onPromotionShown.onDecided(false);
        }
    }

    static public void shareWeatherProofIOS(Context context)
    {
        String text = context.getString(R.string.Irecommend) + " " +context.getString(R.string.weatherproof_title) + "\n"+context.getString(R.string.weather_ios_details)+"\n\n";
        shareText(context, text, context.getString(R.string.share), context.getString(R.string.app_recommendation));
    }

    /**
     * Picks the store domain from the default locale's country and falls back to the .com store
     * for any country not listed. For example, a country of "GB" gives skills-store.amazon.co.uk.
     */
    static public void launchWeatherAlexa(Context context)
    {
        String countryCode = Locale.getDefault().getCountry();
        String store = "skills-store.amazon.";

        if (countryCode.equalsIgnoreCase("de")) store += "de";
        else if (countryCode.equalsIgnoreCase("in")) store += "in";
        else if (countryCode.equalsIgnoreCase("gb")) store += "co.uk";
        else if (countryCode.equalsIgnoreCase("ca")) store += "ca";
        else if (countryCode.equalsIgnoreCase("au")) store += "com.au";
        else store += "com";

        openURL(context, "https://"+store+"/deeplink/dp/SKILL_ID_PLACEHOLDER?deviceType=app&share&refSuffix=ss_copy");
    }

    /**
     * Passes shown through unchanged when a promotion was already shown, or when running as the
     * separate app. Otherwise it returns whether this purchase prompt was shown.
     */
    static public boolean checkDiscount(boolean shown, int promotionID, InAppInfo info, final Context context, Activity activity, SharedPreferences settings, double probability, String neverAskTag, final ListenerDecision onPromotionShown,AppSettings mAppSettings)
    {
        if (!shown && !Tools.isSeperateApp())
        {
            shown = checkAndAskPurchasePromotion(promotionID, info, context, activity, settings, probability, neverAskTag, onPromotionShown, mAppSettings);
        }

        return shown;
    }

    /**
     * Checks the products in the listed order. The first one whose prompt is shown blocks the
     * rest, so reordering these lines changes which discount users see.
     */
    static public boolean checkDiscounts(boolean shown, int promotionID, double probability, final Context context, Activity activity, SharedPreferences settings, AppSettings mAppSettings, final ListenerDecision onPromotionShown)
    {
        shown = checkDiscount(shown, promotionID, mAppSettings.PRODUCT_ALARM, context, activity, settings, probability, "AlarmPurchaseNeverAsk", onPromotionShown, mAppSettings);
        shown = checkDiscount(shown, promotionID, mAppSettings.PRODUCT_NOADS, context, activity, settings, probability, "NoAdsPurchaseNeverAsk", onPromotionShown, mAppSettings);
        shown = checkDiscount(shown, promotionID, mAppSettings.PRODUCT_NIGHT_MODE, context, activity, settings, probability, "NightModeNeverAsk", onPromotionShown, mAppSettings);
        shown = checkDiscount(shown, promotionID, mAppSettings.PRODUCT_SLEEP_TIMER, context, activity, settings, probability, "SleepTimerNeverAsk", onPromotionShown, mAppSettings);
        shown = checkDiscount(shown, promotionID, mAppSettings.PRODUCT_POWER_NAP, context, activity, settings, probability, "PowerNapPurchaseNeverAsk", onPromotionShown, mAppSettings);
        shown = checkDiscount(shown, promotionID, mAppSettings.PRODUCT_SOFT_LIGHT, context, activity, settings, probability, "SoftLightPurchaseNeverAsk", onPromotionShown, mAppSettings);
        shown = checkDiscount(shown, promotionID, mAppSettings.PRODUCT_WEATHER, context, activity, settings, probability, "WeatherPurchaseNeverAsk", onPromotionShown, mAppSettings);
        shown = checkDiscount(shown, promotionID, mAppSettings.PRODUCT_COUNTDOWNS, context, activity, settings, probability, "CountdownsPurchaseNeverAsk", onPromotionShown, mAppSettings);
        return shown;
    }

    static public void readArticles(Context context)
    {
        openURL(context, "http://www.wakeup-apps.example/gentlewakeup/articles");
    }

    static public void moreApps(Context context)
    {
        openURL(context, "market://search?q=pub:Sample Developer");
    }

    static public void helpOthers(Context context)
    {
        openURL(context, "http://www.wakeup-apps.example/gentlewakeup/help-others");
    }

    /**
     * Builds CSV text with a header row and one row per installed app. Apps without a launch
     * intent get the literal text "null" in the second column.
     */
    public static String getInstalledPackages(Context context)
    {
        PackageManager packageManager = context.getPackageManager();
        List<ApplicationInfo> apps = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);

        String erg = "Installed_package,Launch_Activity,Source_dir";

        for (ApplicationInfo app: apps)
        {
            String name = app.packageName;
            Intent leaintent = packageManager.getLaunchIntentForPackage(name);

            String str = leaintent==null?"null":leaintent.toString();

            erg += "\n"+name+","+str+","+app.sourceDir;
        }

        return erg;
    }


    public static String getDeviceInfo(Context context)
    {
        SharedPreferences settings = getSettings(context);

        String s="";
        s += "\nOSVersion="+Build.VERSION.SDK_INT;
        s += "\nBrand="+Build.BRAND;
        s += "\nModel="+Build.MODEL;
        s += "\nDevice="+Build.DEVICE;
        s += "\nManufacturer="+Build.MANUFACTURER;

        s += "\nCurrent Version="+ getAppVersionName(context)+" ("+getAppVersionCode(context)+")";
        s += "\nUpdate date="+getUpdateDate(settings);
        s += "\nPrevious Version="+getPreviousVersion(settings);
        s += "\nInitial Version="+getInitialVersion(settings);

        return s;
    }

    /**
     * Gathers the diagnostic text used both inline in feedback mail and in the attached log file.
     * It reads static state from FullscreenActivity, so it reflects the moment it is called.
     */
    public static String getFeedbackInfo(final Context context, AlarmManagement alarmManagement, AppSettings mAppSettings)
    {
        SharedPreferences settings = getSettings(context);

        String s = "App name: "+Tools.getAppNameAndVariant(context, false, mAppSettings);

        s += getDeviceInfo(context);
        s += "\nUTM="+ReferrerReceiver.generateUTM_ParamsFromStoredValues(context);

        s+= "\nBrightnessChangeAllowed="+BrightnessManager.checkAllowed(context);

        s+= "\nmode="+ FullscreenActivity.mode;
        s+= "\nlamp on="+ FullscreenActivity.lampOn;
        s+= "\nflashlight on="+ FullscreenActivity.flashLightOn;
        s+="\nAlarmSupressionFound="+Tools.alarmKillerFound(context);
        s+="\ncheckedAlarmSupression="+settings.getBoolean("checkedAlarmKiller", false);
        s+="\nneedsOverlayPermission="+Tools.needsOverlayPermission(context);
        s+="\nFLAVOR=playStoreFree";
        s += "\n\n"+mAppSettings.toString();

        s += "\n"+alarmManagement.alarmSettingsList.toString();

        s += "\n\n"+debugLogger.getAllLogs();

        return s;
    }

    /**
     * With a uri, the diagnostics travel as an attachment and the mail body holds only the prompt
     * text. With a null uri, the full diagnostics are appended to the body instead.
     */
    public static void sendFeedbackMail(final Context context,AlarmManagement alarmManagement,AppSettings mAppSettings, Uri uri)
    {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("vnd.android.cursor.dir/email");

        String to[] = {"support@wakeup-apps.example"};
        intent.putExtra(Intent.EXTRA_EMAIL, to);

        String subject = "Feedback "+Tools.getAppNameAndVariant(context, false, mAppSettings);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);

        String message = "Enter your message here in english or german:\n->      \n\n";
        message += "The developer can investigate the attached log file to understand what actions the app took. For this it is important that you send the feedback immediately after your issue occurred.\n Did this issue happened right before you used \"Send Feedback\"?\n->      \n\n\n\n\n";

        if (uri!=null) {
            String[] mimeTypes = new String[]{"text/plain"};
            // Putting the uri in ClipData as well as EXTRA_STREAM lets the read-permission flag
            // reach the receiving mail app.
            ClipData clipData = new ClipData("Log file for support", mimeTypes, new ClipData.Item(uri));
            intent.setClipData(clipData);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }else{
            message += getFeedbackInfo(context, alarmManagement,mAppSettings);
        }

        intent.putExtra(Intent.EXTRA_TEXT,   message   );

        context.startActivity(Intent.createChooser(intent, "Send email..."));
    }

    /**
     * Without a PermissionChecker, the mail is sent with diagnostics inline. When storage
     * permission is denied, uri stays null, which also yields inline diagnostics.
     */
    public static void sendFeedback(PermissionChecker pc, final Context context,final AlarmManagement alarmManagement,final AppSettings mAppSettings)
    {
        if (pc ==null)
        {
            sendFeedbackMail(context, alarmManagement, mAppSettings, null);
        }else{
            pc.checkPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, new ListenerDecision(){
                @Override
                public void onDecided(boolean result) {
                    Uri uri = null;
                    if (result)
                    {
                        {
                            // The file name is fixed, so each feedback overwrites the previous
                            // log.txt.
                            File logFile = new File(context.getExternalFilesDir(null)+File.separator+"log.txt");

                            try{
                                BufferedWriter write = new BufferedWriter(new FileWriter(logFile));
                                write.write(getFeedbackInfo(context, alarmManagement, mAppSettings));
                                write.close();
                            }catch (IOException e)
                            {
                                debugLogger.addLog("Error", "Could not create log file");
                            }

                            // The authority must match the FileProvider declared for this package
                            // with the ".provider" suffix.
                            uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", logFile);
                        }
                    }
                    sendFeedbackMail(context, alarmManagement,mAppSettings, uri);
                }
            });
        }
    }

    static public String getLaterExceptionMailTo(Context context)
    {
        return getSettings(context).getString("laterExceptionMailTo", null);
    }

    static public void setLaterExceptionMailTo(Context context, String mailto)
    {
        SharedPreferences settings = Tools.getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("laterExceptionMailTo", mailto);
        editor.commit();
    }

    /**
     * Sends a crash report saved earlier and clears it, so each stored report is offered only
     * once. Returns whether one was pending.
     */
    static public boolean sendAnyStoredException(Context context)
    {
        String mailto = getLaterExceptionMailTo(context);
        if (mailto != null)
        {
            sendException(context, mailto, false);
            setLaterExceptionMailTo(context, null);
            return true;
        }

        return false;
    }

    /**
     * Builds a mailto URI string. The tag becomes the subject, and the exception text plus message
     * form the body.
     */
    static String getExceptionMailToString(Context context, Exception another, String tag, String message)
    {
        return "mailto:support@wakeup-apps.example"+
                "?subject="+tag+
                "&body="+ DebugLogger.exceptionToString(another)+
                message;
    }

    /**
     * The body contains the caller's message, the full stack trace and the feedback diagnostics,
     * in that order.
     */
    static String getExceptionMailTo(Context context, Exception another, String tag, String message, AlarmManagement alarmManagement, AppSettings mAppSettings)
    {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        another.printStackTrace(pw);


        return getExceptionMailToString(context, another, tag, "\n\n"+message+"\n\n"+sw.toString()+"\n\n"+getFeedbackInfo(context, alarmManagement, mAppSettings));
    }

    public static void sendExceptionWithAllInfos(final Context context,final Exception another,String tag, String message, AlarmManagement alarmManagement, AppSettings mAppSettings, boolean later)
    {
        sendException(context, getExceptionMailTo(context, another, tag, message, alarmManagement, mAppSettings), later);
    }

    public static void sendExceptionDebugLogger(final Context context,final Exception another,String tag, boolean later)
    {

        String message = "";

        message += getDeviceInfo(context);
        message += "\n"+debugLogger.getAllLogs();

        sendException(context, getExceptionMailToString(context, another, tag, message), later);
    }

    /**
     * When later is true, the mailto is only stored, and an already stored report is kept rather
     * than replaced. Otherwise a non-cancelable dialog asks before opening the mail app.
     */
    static void sendException(final Context context,final String mailTo, boolean later)
    {
        if (later)
        {
            if (getLaterExceptionMailTo(context)==null)
                setLaterExceptionMailTo(context, mailTo);
        }else{

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage("There was a crash in the app. You can help the developer to fix it by sending an email with crash information.");
            builder.setCancelable(false);

            builder.setPositiveButton("Send Mail", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent mailIntent = new Intent(Intent.ACTION_VIEW);
                    mailIntent.setData(Uri.parse(mailTo));

                    context.startActivity(mailIntent);
                }
            });
            builder.setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }


    /**
     * Returns an empty string when the minimum start offset is zero, so callers can test with
     * isEmpty.
     */
    static public String getNextStartMinuteText(final Context context, AlarmSettings mAlarmSettings)
    {
        String timetext = "";
        long offsetminutes = mAlarmSettings.getMinStartMinutes();
        if (offsetminutes!=0)
        {
            timetext = getOffsetTimeString(context, offsetminutes);
        }

        return timetext;
    }

    /**
     * Always ends with the time in the user's configured format. A weekday, and for far alarms a
     * date and year, are prefixed unless the alarm falls within the next 24 hours on the same
     * weekday.
     */
    static public String getNextAlarmText(final Context context, long nextAlarmTime, AppSettings mAppSettings)
    {
        String text = "";
        long current = System.currentTimeMillis();

        Calendar nextcal = Calendar.getInstance();
        nextcal.setTimeInMillis(nextAlarmTime);
        int nextDay =  nextcal.get(Calendar.DAY_OF_WEEK);
        Calendar currentcal = Calendar.getInstance();
        currentcal.setTimeInMillis(current);
        int currentDay =  currentcal.get(Calendar.DAY_OF_WEEK);

        String format = mAppSettings.getNextTimeFormatString();

        SimpleDateFormat	sdf = new SimpleDateFormat(format);

        boolean doDisplayDate = true;

        if (nextDay==currentDay)
        {
            //We have to check if it is at least one day in future, as after midnight the day is equal
            long diff = nextAlarmTime - current;
            if (diff < TimeUnit.DAYS.toMillis(1)) doDisplayDate = false;
        }

        if (doDisplayDate)
        {
            int timeflags = DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_WEEKDAY;
            long diffTo = nextAlarmTime - current;
            // More than a week away adds the date. More than 365 days adds the year, otherwise the
            // year is suppressed. For example, an alarm ten days out shows weekday and date
            // without the year.
            if (diffTo>TimeUnit.DAYS.toMillis(7)) timeflags |= DateUtils.FORMAT_SHOW_DATE;
            if (diffTo>TimeUnit.DAYS.toMillis(365)) timeflags |= DateUtils.FORMAT_SHOW_YEAR;
            else timeflags |= DateUtils.FORMAT_NO_YEAR;

            text += DateUtils.formatDateTime(context, nextAlarmTime, timeflags);
            text += ", ";
        }

        text += sdf.format(nextAlarmTime);

        return text;
    }

    static public String getNextAlarmTextAndStartMinute(final Context context, AppSettings mAppSettings, ClockInfoHandler mClockInfoHandler, FullscreenSettings mFullscreenSettings)
    {
        String text = getNextAlarmText(context, mFullscreenSettings.wakeUpTime, mAppSettings);

        if (mClockInfoHandler.showNextAlarmStartMinutes)
        {
            String autoOffsetText = getNextStartMinuteText(context, mFullscreenSettings.mAlarmSettings);
            // The offset is appended in parentheses only when it is non-empty, which means the
            // minimum start minutes are non-zero.
            if (!autoOffsetText.isEmpty()) text += "     ("+autoOffsetText+")";
        }

        return text;
    }

    public static NotificationManager getNotificationManager(Context context) {

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return manager;
    }

}
