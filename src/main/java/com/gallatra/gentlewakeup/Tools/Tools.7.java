package com.gallatra.gentlewakeup.Tools;
import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.SparseBooleanArray;
import android.widget.EditText;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import com.gallatra.gentlewakeup.R;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.BaseAlarmSettingsData;
import com.gallatra.gentlewakeup.SettingsStuff.BaseSettingsData;
import com.gallatra.gentlewakeup.Tools.PermissionProxyPackage.PermissionChecker;
import com.gallatra.gentlewakeup.Tools.PermissionProxyPackage.PermissionRequesterPackage.PermissionRequester;
import com.gallatra.gentlewakeup.Tools.PermissionProxyPackage.PermissionRequesterPackage.PermissionResponse;
import com.gallatra.gentlewakeup.Tools.ToolsBasePackage.ToolsBase;
import com.gallatra.gentlewakeup.Tools.httpClient.HttpClient;
import com.gallatra.gentlewakeup.Tools.httpClient.HttpClientResponse;
import com.gallatra.gentlewakeup.alarm.AlarmManagement;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class Tools extends ToolsBase
{
    public static void shareImageAndText(final PermissionChecker permissionChecker, final Context context, final String text, final Bitmap bmp, final String shareMenuTitle, final String emailSubject)
    {
        permissionChecker.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, new ListenerDecision()
        {
            @Override
            public void onDecided(boolean ok)
            {
                Intent shareIntent = new Intent();

                File file = new File(context.getExternalFilesDir(null) + File.separator + "gentle-wakeup-share.png");
                try
                {
                    OutputStream out = new FileOutputStream(file);
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                    out.close();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                final String AUTHORITY_STRING = ".provider";
                Uri shareImage = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + AUTHORITY_STRING, file);

                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
                shareIntent.putExtra(Intent.EXTRA_STREAM, shareImage);
                shareIntent.setType("image/*");
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(Intent.createChooser(shareIntent, shareMenuTitle));
            }
        });
    }

    public static String addReferrer(String referrer)
    {
        return "&referrer=utm_source%3Dar%26utm_campaign%3D" + referrer;
    }

    public static void recommendApp(Context context)
    {
        String text = context.getString(R.string.Irecommend) + " " + getAppName(context) + "\n" +
                context.getString(R.string.store_short_description) + "\n" +
                "\nPlay Store - " + context.getString(R.string.downloadAndroidText) + " ";

        shareText(context, text + getDownloadLink(context) + addReferrer("recommend"), context.getString(R.string.share), context.getString(R.string.app_recommendation));
    }

    public static boolean notifyException(int hour, int date, int month, int year)
    {
        boolean notify = false;
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        int thour = cal.get(Calendar.HOUR_OF_DAY);
        if (thour > hour)
        {
            cal.set(year, month - 1, date);
            long end = cal.getTimeInMillis() + DateUtils.DAY_IN_MILLIS;

            if (System.currentTimeMillis() < end)
                notify = true;
        }
        return notify;
    }

    public static boolean notifyExceptionFixed()
    {
        return notifyException(0, 1, 9, 2019);
    }
    public static void updateSelectContacts(AlertDialog dialog, int minContacts, Context context)
    {
        int numSelected = dialog.getListView().getCheckedItemCount();
        if (numSelected < minContacts)
        {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setText(String.format(context.getString(R.string.select_min_contacts), minContacts - numSelected));
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
        }
        else
        {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setText(R.string.ok);
        }
    }

    public static void selectEmailContacts(final Context context, final int minContacts, EmailContactsResult emailContactsResult)
    {
        final ArrayList<String> items = new ArrayList<>();
        final ArrayList<String> mails = new ArrayList<>();

        ContentResolver cr = context.getContentResolver();

        String ORDER_BY = "upper(" + ContactsContract.Contacts.DISPLAY_NAME + ") ASC";

        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, ORDER_BY);
        if (cur.getCount() > 0)
        {
            while (cur.moveToNext())
            {
                String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                Cursor cur2 = cr.query(
                        ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                        null,
                        ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                        new String[]{id}, null);
                while (cur2.moveToNext())
                {
                    String name = cur2.getString(cur2.getColumnIndex(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME));
                    String mail = cur2.getString(cur2.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                    if (mail != null)
                    {
                        String item = name.isEmpty() ? mail : (name + " (" + mail + ")");
                        items.add(item);
                        mails.add(mail);
                    }
                }
                cur2.close();
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.recommendFriends));
        builder.setMultiChoiceItems(items.toArray(new CharSequence[items.size()]), null, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i, boolean b) {
                AlertDialog dialog = (AlertDialog) dialogInterface;
                Tools.updateSelectContacts(dialog, minContacts, context);
            }
        });
        builder.setPositiveButton(R.string.recommendFriends, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ArrayList<String> selectedMails = new ArrayList<>();

                AlertDialog dialog = (AlertDialog) dialogInterface;

                SparseBooleanArray checked = dialog.getListView().getCheckedItemPositions();

                if (checked != null)
                {
                    for (int j = 0; j < checked.size(); j++)
                    {
                        if (checked.valueAt(j))
                            selectedMails.add(mails.get(checked.keyAt(j)));
                    }
                }

                emailContactsResult.onSelected(selectedMails);
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();

        Tools.updateSelectContacts(dialog, minContacts, context);
    }

    public static void sendToFriends(final Context context, final int minContacts, final SendToFriendsResponse sendToFriendsResponse, PermissionRequester permissionRequester)
    {
        EmailContactsResult emailContactsResult = new EmailContactsResult() {
            @Override
            public void onSelected(final ArrayList<String> selectedEmails)
            {
                final EditText input = new EditText(context);

                AlertDialog.Builder inputDialog = new AlertDialog.Builder(context);

                inputDialog.setCancelable(false);
                inputDialog.setMessage("Enter your name:");
                inputDialog.setView(input);
                inputDialog.setPositiveButton(R.string.sendMail, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String name = "User";
                        try {
                            name = URLEncoder.encode(input.getText().toString(), "UTF-8");
                        } catch (UnsupportedEncodingException e) {}
                        String body = getGooglePackageName();
                        String mails = "";


                        boolean isFirstMail = true;
                        for (int i = 0; i < selectedEmails.size(); i++)
                        {
                            if (!isFirstMail)
                                mails += ";";
                            else
                                isFirstMail = false;

                            String mail = selectedEmails.get(i);
                            try {
                                mail = URLEncoder.encode(mail, "UTF-8");
                            } catch (UnsupportedEncodingException e) {}
                            mails += mail;
                        }

                        try
                        {
                            HttpClientResponse clientResponse = new HttpClientResponse() {
                                @Override
                                public void onHttpResponse(String reply) {
                                    boolean success = false;
                                    String error = "";
                                    if (reply != null)
                                    {
                                        try {
                                            JSONObject jsonObject = new JSONObject(reply);

                                            int result = jsonObject.getInt("result");
                                            if (result == 0)
                                                error = jsonObject.getString("msg");
                                            success = result == 1;
                                            sendToFriendsResponse.onSendToFriendsResponse(success, error);
                                        }
                                        catch (JSONException e)
                                        {
                                            e.printStackTrace();
                                        }
                                    }
                                    else
                                        sendToFriendsResponse.onSendToFriendsResponse(false, context.getString(R.string.networkError));
                                }
                            };

                            URL url = new URL(String.format("%s?name=%s&body=%s&mails=%s", "http://cgi.app-maker.example/recommend_friends/recommend_friends.cgi", name, body, mails));
                            HttpClient httpClient = new HttpClient();
                            httpClient.delegate = clientResponse;
                            httpClient.execute(url);
                        }
                        catch (MalformedURLException e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
                inputDialog.setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        });
                AlertDialog alert = inputDialog.create();
                alert.show();

                input.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        alert.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(s.length() > 0);
                    }
                });
                alert.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
            }
        };

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)
        {
            PermissionResponse permissionResponse = new PermissionResponse() {
                @Override
                public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    {
                        selectEmailContacts(context, minContacts, emailContactsResult);
                    }
                }
            };

            permissionRequester.requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 0, permissionResponse);
        }
        else
        {
            selectEmailContacts(context, minContacts, emailContactsResult);
        }
    }

    public static boolean isInternetConnected(Context context)
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            for (Network network : cm.getAllNetworks())
            {
                NetworkInfo networkInfo = cm.getNetworkInfo(network);
                if (networkInfo.isConnected())
                    return true;
            }
        }
        else
        {
            NetworkInfo[] info = cm.getAllNetworkInfo();
            if (info != null)
            {
                for (int i = 0; i < info.length; i++)
                {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED)
                    {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    // Unschedules the snooze alarm remembered in the settings under "snoozeAlarm", if any.
    public static void unscheduleAnySnoozeAlarm(Context context, AlarmManagement alarmManagement)
    {
        SharedPreferences preferences = getSettings(context);
        int alarm = preferences.getInt("snoozeAlarm", -1);
        if (alarm >= 0)
        {
            alarmManagement.unscheduleSystemAlarm(context, alarm);
            debugLogger.addLog("snooze" ,"alarmManagement.unscheduleSystemAlarm " + String.valueOf(alarm));
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("snoozeAlarm", -1);
            editor.commit();
        }
    }

    public static int interpolateWithClipping(int value, int minValueClipping, int deltaValueClipping, int minValueOutput, int maxValueOutput)
    {
        if (value <= minValueClipping)
            return minValueOutput;
        else if (value >= minValueClipping + deltaValueClipping)
                return maxValueOutput;
        else
            return minValueOutput + (maxValueOutput - minValueOutput) * (value - minValueClipping) / deltaValueClipping;
    }


    public static void updateAlarmSettings(Context context, BaseSettingsData baseSettingsData, BaseAlarmSettingsData settings)
    {
        debugLogger.addLog("", "updateAlarmSettings alarmSettingsIndex:" + settings.mAlarmSettingsIndex);
        saveAlarmSettings(context, baseSettingsData.mAlarmManagement, settings.mAlarmSettings, settings.mAlarmSettingsIndex);
        baseSettingsData.mAppSettings.skipTimeStamp = 0;
        baseSettingsData.mAppSettings.shiftMinutes = 0;
        communicateAnyMissedAndScheduleAnyNext(context, true, false, baseSettingsData.mAlarmManagement, baseSettingsData.mAppSettings, baseSettingsData.mFullscreenSettings, false);
    }

    public static boolean isPremiumMelody(String entry, boolean fullVersion)
    {
        return !(entry.equals("birds") |
            entry.equals("melody") |
            entry.equals("waves") |
            entry.equals("owl") |
            entry.equals("fan") |
            entry.equals("highway") |
            entry.equals("playlist1") |
            (fullVersion ?
            (entry.equals("i811836_river") | entry.equals("rain") | entry.equals("whitenoise") | entry.equals("humming"))
                    :
            (entry.equals("relax") | entry.equals("sleep"))));

    }

    public static ArrayList<String> charSequencesToArrayList(CharSequence[] sequence)
    {
        ArrayList<String> result = new ArrayList<>();
        for (int i = 0; i < sequence.length; i++)
        {
            result.add(sequence[i].toString());
        }
        return result;
    }

    public static void removeEntryFromListPreference(ListPreference preference, String entryString)
    {
        ArrayList<String> entries = charSequencesToArrayList(preference.getEntries());
        ArrayList<String> entryValues = charSequencesToArrayList(preference.getEntryValues());

        int idx = entryValues.indexOf(entryString);

        entries.remove(idx);
        entryValues.remove(idx);

        preference.setEntries(entries.toArray(new CharSequence[entries.size()]));
        preference.setEntryValues(entryValues.toArray(new CharSequence[entryValues.size()]));
    }

    public static void removeEntryFromMultiSelectListPreference(MultiSelectListPreference preference, String entryString)
    {
        ArrayList<String> entries = charSequencesToArrayList(preference.getEntries());
        ArrayList<String> entryValues = charSequencesToArrayList(preference.getEntryValues());

        int idx = entryValues.indexOf(entryString);

        entries.remove(idx);
        entryValues.remove(idx);

        preference.setEntries(entries.toArray(new CharSequence[entries.size()]));
        preference.setEntryValues(entryValues.toArray(new CharSequence[entryValues.size()]));
    }

    static String[] alarmKillerManufacturer = {"HUAWEI", "samsung", "OnePlus", "HTC", "xiaomi", "Meizu", "Nokia", "LGE", "Sony", "Lenovo", "OPPO", "WIKO", "asus"};
    static String[] alarmKillerInfoSite = {"397", "412", "413", "424", "426", "428", "429", "430", "433", "558", "748", "812", "829"};

    static public boolean alarmKillerFound(Context context)
    {
        boolean result = false;
        for (String manufacturer : alarmKillerManufacturer)
        {
            if (checkAlarmKiller(context, manufacturer))
                result = true;
        }
        return result;
    }

    public static void resetAlarmKillerCheckOnOSChange(Context context, SharedPreferences preferences, String manufacturer, int androidOSVersion)
    {
        if (checkAlarmKiller(context, manufacturer))
        {
            if (!preferences.contains("checkedAlarmKillerOS"))
            {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("checkedAlarmKillerOS", android.os.Build.VERSION.SDK_INT);
                editor.commit();
            }

            if (preferences.getBoolean("checkedAlarmKiller", false) &&
                (preferences.getInt("checkedAlarmKillerOS", android.os.Build.VERSION.SDK_INT) < androidOSVersion) &&
                (android.os.Build.VERSION.SDK_INT >= androidOSVersion))
            {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("checkedAlarmKiller", false);
                editor.commit();
            }
        }
    }

    public static void checkForAlarmKillersAndWarn(Context context, AlertResult alertResult)
    {
        SharedPreferences preferences = getSettings(context);

        resetAlarmKillerCheckOnOSChange(context, preferences, "samsung", 30);

        if (!preferences.getBoolean("checkedAlarmKiller", false))
        {
            boolean alarmKillerFound = false;
            for (int i = 0; i < alarmKillerManufacturer.length && !alarmKillerFound; i++)
            {
                alarmKillerFound = checkAlarmKillerAndWarn(context, alarmKillerManufacturer[i], alarmKillerInfoSite[i], preferences, alertResult);
            }

            if (!alarmKillerFound)
                alertResult.onPositive();
        }
        else
            alertResult.onPositive();
    }

    public static boolean warnUser(Context context, final AlertResult alertResult, String appName, final String preferenceKeyConfirmed, final boolean showStopper)
    {
        final SharedPreferences settings = getSettings(context);
        boolean shown = false;
        if (!settings.getBoolean(preferenceKeyConfirmed, false))
        {
            AlertDialog.Builder builderSingle = new AlertDialog.Builder(context);
            builderSingle.setTitle(R.string.warning);

            builderSingle.setMessage(appName);
            builderSingle.setCancelable(false);
            builderSingle.setNeutralButton(R.string.open_settings, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    context.startActivity(new Intent(Settings.ACTION_SETTINGS));
                    alertResult.onNeutral();
                }
            });
            builderSingle.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (!showStopper)
                    {
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putBoolean(preferenceKeyConfirmed, true);
                        editor.commit();
                    }
                    alertResult.onPositive();
                }
            });

            if (showStopper)
            {
                builderSingle.setNegativeButton(R.string.ignore, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putBoolean(preferenceKeyConfirmed, true);
                        editor.commit();
                        alertResult.onNegative();
                    }
                });
            }
            else
            {
                builderSingle.setNegativeButton(R.string.later, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertResult.onNegative();
                    }
                });
            }

            AlertDialog dialog = builderSingle.create();
            dialog.show();

            shown = true;
        }

        return shown;
    }
}
