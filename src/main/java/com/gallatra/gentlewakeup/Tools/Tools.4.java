package com.gallatra.gentlewakeup.Tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.ListPreference;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import com.gallatra.gentlewakeup.FullscreenActivity;
import com.gallatra.gentlewakeup.FullscreenSettings;
import com.gallatra.gentlewakeup.R;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.AlarmSettings;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.soundProvider.SoundExternal;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.soundProvider.SoundInternal;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.soundProvider.SoundPlaylist;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.soundProvider.SoundProvider;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.soundProvider.SoundProviderHandler;
import com.gallatra.gentlewakeup.SettingsStuff.AppSettings;
import com.gallatra.gentlewakeup.SettingsStuff.BaseSettingsData;
import com.gallatra.gentlewakeup.Tools.ToolsBasePackage.ToolsBase;
import com.gallatra.gentlewakeup.alarm.AlarmManagement;
import com.gallatra.gentlewakeup.widgets.NextAlarmWidget;
import com.gallatra.gentlewakeup.widgets.NextAlarmWidgetDark;

import dalvik.system.DexFile;
import java.io.IOException;
import java.util.Enumeration;
import java.util.concurrent.TimeUnit;

public class Tools extends ToolsBase {
    /**
     * Builds a notification that opens FullscreenActivity when tapped. When nm is null, no channel
     * is registered.
     */
    public static NotificationCompat.Builder getAppNotifyBuilder(Context context, String text, int id, NotificationManager nm) {
        NotificationCompat.Builder builder;
        String channelId;
        // Each id gets its own channel id, so the same id always reuses the same channel on
        // Android O and later.
        channelId = "com.gallatra.gentlewakeup" + String.valueOf(id);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // the id is also used as the channel importance
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "com.gallatra.gentlewakeup", id);
            if(nm!=null) nm.createNotificationChannel(notificationChannel);
        }
        builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.smallicon);

        builder.setContentText(text);

        builder.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, FullscreenActivity.class), 0));
        return builder;
    }

    public static void osNotifyAlarm(Context context, AppSettings appSettings, FullscreenSettings fullscreenSettings) {
        NotificationManager nm = getNotificationManager(context);
        NotificationCompat.Builder builder;

        String text = getNextAlarmTextAndStartMinute(context, appSettings, appSettings.clockInfoHandler, fullscreenSettings);
        builder = getAppNotifyBuilder(context, text, 2, nm);
        debugLogger.addLog("notify", "osNotifyAlarm " + text);

        builder.setContentTitle(context.getString(R.string.nextWakeup));
        // If the sticky setting is on, the user cannot swipe the notification away.
        builder.setOngoing(appSettings.osNotificationSticky);
        // Notification id 1 holds the next alarm. osNotifyCancelAlarm removes it by that same id.
        if(nm!=null) nm.notify(1, builder.build());
    }

    public static void osNotifyCancelAlarm(Context context) {

        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        debugLogger.addLog("notify", "osNotifyCancelAlarm");
        nm.cancel(1);
    }

    public static void osNotifyMissedAlarm(Context context, AppSettings appSettings, FullscreenSettings fullscreenSettings) {
        NotificationManager nm = getNotificationManager(context);
        NotificationCompat.Builder builder;

        String text = getNextAlarmTextAndStartMinute(context, appSettings, appSettings.clockInfoHandler, fullscreenSettings);
        builder = getAppNotifyBuilder(context, text, 3, nm);

        debugLogger.addLog("notify", "osNotifyMissedAlarm " + text);

        builder.setContentTitle(context.getString(R.string.missed_alarm));
        // The missed alarm uses notification id 2, so it does not replace the next alarm
        // notification.
        if(nm!=null) nm.notify(2, builder.build());
    }

    public static void notifyWidgets(Context context) {
        notifyWidgets(context, NextAlarmWidget.class);
        notifyWidgets(context, NextAlarmWidgetDark.class);
    }

    /**
     * Sends an update broadcast to every placed instance of the given widget class. If none are
     * placed, the id array is empty.
     */
    public static void notifyWidgets(Context context, Class classType) {
        Intent intent = new Intent(context, classType);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int[] ids = AppWidgetManager.getInstance(context)
                .getAppWidgetIds(new ComponentName(context, classType));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        context.sendBroadcast(intent);
    }

    public static void communicateAnyMissedAndScheduleAnyNext(Context context, boolean alarmHidden, boolean silent, AlarmManagement alarmManagement, AppSettings appSettings, FullscreenSettings mSettings, boolean calledFromReceiver) {

        SharedPreferences.Editor mEditor = getSettings(context).edit();
        if (silent && appSettings.osNotification) {
            osNotifyMissedAlarm(context, appSettings, mSettings);
        }
        boolean widgetsChanged = false;
        // The pending alarm is recomputed only when the current one was hidden or went silent.
        // Otherwise the stored schedule is kept.
        if (alarmHidden || silent) {
            unscheduleAnySnoozeAlarm(context, alarmManagement);
            alarmManagement.unscheduleSingleAlarm(context);

            // A silent non-repeating alarm counts as used up, so it is deactivated before the next
            // alarm is searched for.
            if (silent && mSettings.mAlarmSettings != null && mSettings.mAlarmSettings.noRepeat()) {
                mSettings.mAlarmSettings.alarmActive = false;
            }
            if (silent) {
                appSettings.shiftMinutes = 0;
            }
            mSettings.startedOnTime = false; // do not put to mEditor
            long now = System.currentTimeMillis();
            // The search starts at the later of now and the skip time stamp, so alarms inside a
            // skipped period are passed over. A skip time stamp in the past has no effect.
            long time = Math.max(now, appSettings.skipTimeStamp);
            debugLogger.addLog("", "getNextActiveAlarmIndex from: " + String.valueOf(time) + " now: " + now + " skipTimeStamp: " + appSettings.skipTimeStamp);
            // The result is negative when no active alarm exists, and the branches below treat any
            // negative index as having no alarm.
            mSettings.mAlarmSettingsIndex = alarmManagement.getNextActiveAlarmIndex(time, silent, -1, 0);

            // A power nap alarm wins only if it is active, the nap window has not passed, and
            // either no regular alarm is pending or the nap starts before the next regular alarm.
            // If the index is negative, the short-circuit check stops before the list lookup, so
            // an empty list is never indexed.
            boolean powerNapNext = appSettings.powerNapWakeupSettings.alarmActive
                && now < mSettings.sleepWakeUpTime + appSettings.powerNapWakeupSettings.maxWakeUpMinutes
                && (mSettings.mAlarmSettingsIndex < 0
                    || mSettings.sleepWakeUpStartTime < alarmManagement.alarmSettingsList.get(mSettings.mAlarmSettingsIndex).getNextStartTime(time, 0 )
                );
            if (powerNapNext) {
                debugLogger.addLog("", "schedule powernap alarm");
                //start powernap alarm
                mSettings.mAlarmSettings = appSettings.powerNapWakeupSettings;
                mSettings.wakeUpStartTime = mSettings.sleepWakeUpStartTime;
                mSettings.wakeUpTime = mSettings.sleepWakeUpTime;
                mSettings.mAlarmSettingsIndex = -1;
                mSettings.powerNapAlarm = true;
                alarmManagement.scheduleSystemAlarm(context, 0, mSettings.wakeUpStartTime);
            } else {

                if (mSettings.mAlarmSettingsIndex >= 0) {
                    debugLogger.addLog("", "schedule alarm");
                    mSettings.mAlarmSettings = alarmManagement.alarmSettingsList.get(mSettings.mAlarmSettingsIndex);
                    // This stores the chosen alarm under the "_0" suffix, alongside the index and
                    // times written below.
                    mSettings.mAlarmSettings.putSettings(mEditor, "_0");
                    debugLogger.addLog("", "wakeUpStartTime before next: " + String.valueOf(mSettings.wakeUpStartTime) + " wakeUpTime: " + mSettings.wakeUpTime + " wakeUpStartTime: " + mSettings.mAlarmSettings.getMinStartMinutes());
                    // The shift minutes move the computed start. The shift was reset to 0 above
                    // when the alarm was silent.
                    mSettings.wakeUpStartTime = mSettings.mAlarmSettings.getNextStartTime(time, appSettings.shiftMinutes);
                    // The wake up time lies getMinStartMinutes before the start time. For example,
                    // a start at 07:00 with 30 minutes gives 06:30 in milliseconds.
                    mSettings.wakeUpTime = mSettings.wakeUpStartTime - TimeUnit.MINUTES.toMillis(mSettings.mAlarmSettings.getMinStartMinutes());
                    debugLogger.addLog("", "getNextStartTime from: " + String.valueOf(time) + " wakeUpStartTime: " + mSettings.wakeUpStartTime + " wakeUpTime: " + mSettings.wakeUpTime);
                    alarmManagement.scheduleSingleAlarm(context, now, mSettings.mAlarmSettings, appSettings.osNotification && !calledFromReceiver, appSettings, mSettings);
                    mSettings.powerNapAlarm = false;

                } else {
                    mSettings.mAlarmSettings = null;
                    debugLogger.addLog("", "setting alarmSettings to null");
                    mSettings.wakeUpStartTime = 0;
                    mSettings.wakeUpTime = 0;
                    if (appSettings.osNotification) {
                        osNotifyCancelAlarm(context);
                    }
                    mSettings.powerNapAlarm = false;
                }
                // The widgets are refreshed only for a regular alarm or for none. Scheduling a
                // power nap leaves them unchanged.
                widgetsChanged = true;
            }

            debugLogger.addLog("", "putInt mAlarmSettingsIndex: " + String.valueOf(mSettings.mAlarmSettingsIndex));
            mEditor.putInt("mAlarmSettingsIndex", mSettings.mAlarmSettingsIndex);
            mEditor.putLong("wakeUpStartTime", mSettings.wakeUpStartTime);
            mEditor.putLong("wakeUpTime", mSettings.wakeUpTime);
            mEditor.putBoolean("powerNapAlarm", mSettings.powerNapAlarm);
            alarmManagement.putSettings(mEditor);
        }
        // The app settings are written on every call, even when neither alarmHidden nor silent is
        // set and nothing else changed.
        appSettings.putSettings(mEditor);
        mEditor.commit();
        if (widgetsChanged) {
            notifyWidgets(context);
        }
    }

    public static boolean missedAlarmStart(long time, FullscreenSettings mSettings) {
        // A start time of 0 means nothing is scheduled, so it never counts as missed.
        return mSettings.wakeUpStartTime > 0 && time >= mSettings.wakeUpStartTime;
    }

    public static boolean missedAlarm(long time, FullscreenSettings mSettings) {
        // The difference is cast to int before dividing, then truncated to whole minutes. For
        // example, 125000 ms gives 2 minutes. A time before the wake up time gives a negative
        // value, which is never missed.
        int timeFromStart = (int) (time - mSettings.wakeUpTime);
        timeFromStart /= 1000;
        timeFromStart /= 60;
        // Without alarm settings this always returns false.
        return mSettings.mAlarmSettings != null && timeFromStart >= mSettings.mAlarmSettings.maxWakeUpMinutes;
    }

    public static void getSavedNextAlarmSettings(Context context, AlarmManagement alarmManagement, FullscreenSettings mAlarmPlayerState, AppSettings appSettings) {
        debugLogger.addLog("", "getSavedNextAlarmSettings");
        SharedPreferences mSettings = getSettings(context);
        // The default of -1 matches the "no alarm" value written by
        // communicateAnyMissedAndScheduleAnyNext.
        mAlarmPlayerState.mAlarmSettingsIndex = mSettings.getInt("mAlarmSettingsIndex", -1);
        mAlarmPlayerState.powerNapAlarm = mSettings.getBoolean("powerNapAlarm", false);
        // The power nap flag takes precedence over any stored index. The times are restored from
        // preferences in both of these branches.
        if (mAlarmPlayerState.powerNapAlarm) {
            mAlarmPlayerState.mAlarmSettings = appSettings.powerNapWakeupSettings;
            mAlarmPlayerState.wakeUpStartTime = mSettings.getLong("wakeUpStartTime", 0);
            mAlarmPlayerState.wakeUpTime = mSettings.getLong("wakeUpTime", 0);
        }else
        if (mAlarmPlayerState.mAlarmSettingsIndex >= 0) {
            // The stored index is used directly as a position in the list. The list must still
            // have the same order and length as when the index was saved.
            mAlarmPlayerState.mAlarmSettings = alarmManagement.alarmSettingsList.get(mAlarmPlayerState.mAlarmSettingsIndex);
            mAlarmPlayerState.wakeUpStartTime = mSettings.getLong("wakeUpStartTime", 0);
            mAlarmPlayerState.wakeUpTime = mSettings.getLong("wakeUpTime", 0);
        } else {
            mAlarmPlayerState.mAlarmSettings = null;
            mAlarmPlayerState.wakeUpStartTime = 0;
            mAlarmPlayerState.wakeUpTime = 0;
        }
    }

    public static void saveAlarmSettings(Context context, AlarmManagement alarmManagement, AlarmSettings alarmSettings, int alarmSettingsIndex) {
        debugLogger.addLog("", "saveAlarmSettings alarmSettingsIndex: " + alarmSettingsIndex);
        // An index outside the list appends the settings as a new alarm. Passing null together
        // with such an index changes nothing but still saves the list.
        if (alarmSettingsIndex < 0 || alarmSettingsIndex >= alarmManagement.alarmSettingsList.size()) {
            if (alarmSettings != null) {
                alarmManagement.alarmSettingsList.add(alarmSettings);
            }
        } else {
            if (alarmSettings != null) {
                alarmManagement.alarmSettingsList.set(alarmSettingsIndex, alarmSettings);
            } else {
                // Removing shifts every later alarm down by one, so stored indices above this one
                // then point to different alarms.
                alarmManagement.alarmSettingsList.remove(alarmSettingsIndex);
            }
        }
        SharedPreferences mSettings = getSettings(context);
        SharedPreferences.Editor mEditor = mSettings.edit();
        alarmManagement.putSettings(mEditor);
        mEditor.commit();
    }

    public static void saveAppSettings(Context context, AppSettings appSettings) {
        SharedPreferences mSettings = getSettings(context);
        SharedPreferences.Editor mEditor = mSettings.edit();
        appSettings.putSettings(mEditor);
        mEditor.commit();
    }


    public static SharedPreferences getSettings(Context context) {
        return context.getSharedPreferences("com.gallatra.gentlewakeup", 0);
    }


    public static Intent getStartAppIntent(Context context) {
        Intent startActivity = new Intent(context, FullscreenActivity.class);
        startActivity.putExtra("AlarmManStart", true);
        startActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        return startActivity;
    }

    public static void startApp(Context context) {
        Log.d("Lifecyle", "startApp: ");
        context.startActivity(getStartAppIntent(context));
    }

    public static void startAppFromBroadcastReceiver(Context context, BroadcastReceiver broadcastReceiver) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "GentleWakeup::startAppWakeLock");
        // The timeout releases the lock on its own if the delayed runnable never runs, so the
        // device can never be held awake indefinitely.
        wakeLock.acquire(10_000);
        Log.d("", "onReceive: wake lock acquired " + wakeLock.isHeld());


        Log.d("", "onReceive: starting app");
        startApp(context);



        Log.d("", "onReceive: going async");
        // goAsync keeps the broadcast alive after onReceive returns, so the process is not treated
        // as idle while the activity is starting. The pending result must be finished exactly
        // once, which the delayed runnable does.
        final BroadcastReceiver.PendingResult pendingResult = broadcastReceiver.goAsync();



        // The 9 second delay ends before the 10 second wake lock timeout, so the receiver is
        // finished while the lock still keeps the CPU awake. The isHeld check covers the case
        // where the timeout has already released it, because releasing a lock that is no longer
        // held throws.
        new Handler().postDelayed(() -> {
            Log.d("", "onReceive: handler started, wake lock held " + wakeLock.isHeld());
            Log.d("", "onReceive: finishing pendingResult");
            pendingResult.finish();
            Log.d("", "onReceive: releasing wake lock");
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }, 9_000);
    }

    /**
     * When the file cannot be read, the IOException is caught and only the header line is
     * returned.
     */
    public static String getClassesOfPackage(String packageName) {
        String classes = packageName + ":\n";
        try {
            DexFile df = new DexFile(packageName);
            for (Enumeration iter = df.entries(); iter.hasMoreElements(); ) {
                String className = (String) iter.nextElement();
                classes += className + "\n";
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return classes;
    }

    public static boolean checkAlarmKiller(Context context, String phoneModel) {
        // This matches when either the brand or the manufacturer equals the given name, ignoring
        // case. The context is not used.
        return android.os.Build.BRAND.equalsIgnoreCase(phoneModel)
                || android.os.Build.MANUFACTURER.equalsIgnoreCase(phoneModel);
    }

    /**
     * Returns true only when the dialog was shown. The dialog cannot be dismissed without choosing
     * one of its three buttons.
     */
    public static boolean checkAlarmKillerAndWarn(final Context context, String phoneTypeApp, final String brandFAQ, final SharedPreferences settings, final AlertResult alertResult) {
        if (checkAlarmKiller(context, phoneTypeApp)) {
            AlertDialog.Builder message = new AlertDialog.Builder(context);
            message.setTitle(R.string.warning);
            message.setMessage(R.string.warn_alarmkiller);
            message.setCancelable(false);
            message.setNeutralButton(R.string.website, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String url = "http://alarm-help.example/app-support/?Display_FAQ=" + brandFAQ;
                    Tools.openURL(context, url);
                    alertResult.onNeutral();
                }
            });
            message.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // "Done" records that the warning was confirmed and the SDK level at that
                    // time, so a later OS version can be told apart.
                    SharedPreferences.Editor mEditor = settings.edit();
                    mEditor.putBoolean("checkedAlarmKiller", true);
                    mEditor.putInt("checkedAlarmKillerOS", android.os.Build.VERSION.SDK_INT);
                    mEditor.commit();
                    alertResult.onPositive();
                }
            });
            message.setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    alertResult.onNegative();
                }
            });
            message.create().show();
            return true;
        }
        return false;
    }

    public static void unlockByRateApp(final Context context, final AppSettings appSettings, final String appNameAndLink) {
        AlertDialog.Builder message = new AlertDialog.Builder(context);
        message.setMessage(R.string.rateDescription);
        message.setCancelable(true);
        message.setNeutralButton("1." + context.getString(R.string.rate), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Tools.rateApp(context);
            }
        }).setPositiveButton("2." + context.getString(R.string.sendMail), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AlertDialog.Builder message = new AlertDialog.Builder(context);
                message.setCancelable(false);
                message.setMessage(R.string.enter_information);
                LinearLayout lay = new LinearLayout(context);
                lay.setOrientation(LinearLayout.VERTICAL);
                final EditText rating = new EditText(context);
                rating.setInputType(InputType.TYPE_CLASS_NUMBER);
                final EditText name = new EditText(context);
                TextView ratingT = new TextView(context);
                ratingT.setText(context.getString(R.string.rating_in_review));
                TextView nameT = new TextView(context);
                nameT.setText(context.getString(R.string.username_in_review));
                lay.addView(ratingT);
                lay.addView(rating);
                lay.addView(nameT);
                lay.addView(name);
                message.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String rev;
                        // Only the exact text "5" selects the first address. Any other number,
                        // including an empty field, selects the other.
                        if (rating.getText().toString().compareToIgnoreCase("5") == 0) {
                            rev = "reviewg@alarm-help.example";
                        } else {
                            rev = "reviewb@alarm-help.example";
                        }
                        Intent mailIntent = new Intent(Intent.ACTION_VIEW);
                        Uri data = Uri.parse("mailto:" + rev + "?subject=Review " + getAppNameAndVariant(context, false, appSettings) + "&body=My rating in review:"
                                + "\n->" + rating.getText() + "\n\n" + "My username in review:\n->" + name.getText()
                        );
                        mailIntent.setData(data);
                        context.startActivity(mailIntent);
                    }
                });
                message.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                message.setView(lay);
                final AlertDialog alert = message.create();
                rating.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // The button is enabled only while both rating and name are non-empty. The
                        // watcher on the name field below applies the same rule.
                        alert.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(s.length() > 0 && name.length() > 0);
                    }
                });
                name.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        alert.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(s.length() > 0 && rating.length() > 0);
                    }
                });
                alert.show();
                // The OK button exists only after show, so it is disabled here. It stays disabled
                // until both fields contain text.
                alert.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
            }
        });
        message.create().show();
    }

    public static SoundProvider getFinalSoundProvider(Context context, SoundProviderHandler soundProviderHandler, String selectedSoundEntryValue, ListPreference lp) {
        getSettings(context);
        SoundProvider finalSoundProvider = soundProviderHandler.getSoundProvider(context);
        // A new provider is built only when the selected value differs from the current one,
        // ignoring case. Otherwise the existing provider is returned.
        if (!finalSoundProvider.getEntryValue().equalsIgnoreCase(selectedSoundEntryValue)) {

            if (selectedSoundEntryValue.equalsIgnoreCase("select")) {
                finalSoundProvider = new SoundExternal("", "", "select");
            } else if (selectedSoundEntryValue.equalsIgnoreCase("selectByString")) {
                finalSoundProvider = new SoundExternal("", "", "selectByString");
            } else if (selectedSoundEntryValue.startsWith("playlist")) {
                finalSoundProvider = new SoundPlaylist(selectedSoundEntryValue, entryForValue(selectedSoundEntryValue,lp), context);
            
            } else {
                finalSoundProvider = new SoundInternal(selectedSoundEntryValue, entryForValue(selectedSoundEntryValue,lp));
            }
        }
        return finalSoundProvider;
    }

    public static void updateSoundNameListView(Context context, SoundProviderHandler soundProviderHandler, ListPreference lp, Activity activity, BaseSettingsData baseSettings, boolean isPremium, String secureString) {
        if (soundProviderHandler.soundCategory.equals("soundAll")) {
            setAllSoundsForPreference(context, activity, lp, isPremium, secureString);
        } else {
            // The array resources are looked up by name from the category plus "Values" or
            // "Entries". Both arrays must exist under these names for each category.
            lp.setEntryValues(activity.getResources().getIdentifier(soundProviderHandler.soundCategory + "Values", "array", activity.getPackageName()));
            lp.setEntries(activity.getResources().getIdentifier(soundProviderHandler.soundCategory + "Entries", "array", activity.getPackageName()));
        }
        // The selection is set after the entries are replaced, so it is matched against the new
        // list.
        lp.setValue(soundProviderHandler.getSoundProvider(context).getEntryValue());
        addPremiumNoteAndPlaylistToSoundNames(lp, context, baseSettings, isPremium);
    }
}
