/*
 * Shows the next scheduled alarm in a home-screen widget. For each widget id, updateWidget reloads
 * settings and alarms from preferences, asks SettingsUtils for the next alarm, then sets the icon,
 * text colour, date and sound texts, and a click that opens a fullscreen activity. The protected
 * getters are hooks a subclass overrides to change layout and appearance.
 */
package com.gallatra.gentlewakeup.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

import com.gallatra.gentlewakeup.R;
import com.gallatra.gentlewakeup.alarm.AlarmManagement;

import state.AlarmState;

import app.settings.AppSettings;

import app.settings2.SettingsUtils;

public class NextAlarmWidget extends AppWidgetProvider {

    /**
     * Opaque ARGB text colour while an alarm is scheduled.
     */
    protected int getAlarmOnTextColor() {
        return 0xffff5050;
    }

    protected int getLayoutId() {
        return R.layout.next_alarm_widget;
    }

    protected int getAlarmOffIcon() {
        return R.drawable.alarmoff;
    }

    protected int getAlarmOffTextColor() {
        return 0xff000000;
    }

    void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {

        // Settings are migrated before any preference is read, and nothing is cached, so every
        // draw reflects the currently stored alarms.
        SettingsUtils.migrateSettings(context);
        SharedPreferences prefs = SettingsUtils.getAppPreferences(context);

        AppSettings appSettings = new AppSettings(context);
        appSettings.load(prefs);

        AlarmState nextAlarm = new AlarmState();
        AlarmManagement alarmManagement = new AlarmManagement();
        alarmManagement.setDefaultAlarm(context);
        alarmManagement.loadAlarms(prefs, context);
        SettingsUtils.loadNextAlarmSettings(context, alarmManagement, nextAlarm, appSettings);

        boolean alarmOn = SettingsUtils.isScheduled(nextAlarm);
        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId());

        // Defaults stay when a flag is off: a scheduled alarm with showNextAlarm false still gets
        // the on icon and colour but the text no alarm, and the sound line stays empty unless
        // showNextAlarmStartMinutes is set.
        String datestring = "no alarm";
        String sound = "";
        if (alarmOn) {
            if (appSettings.generalSettings.showNextAlarm)
                datestring = SettingsUtils.formatAlarmDate(context, nextAlarm.wakeUpTime, appSettings);
            if (appSettings.generalSettings.showNextAlarmStartMinutes)
                sound = SettingsUtils.formatAlarmSoundName(context, nextAlarm.alarmSettings);

            views.setImageViewResource(R.id.alarm, R.drawable.alarm);
            views.setTextColor(R.id.nextAlarmText, getAlarmOnTextColor());
        } else {
            views.setImageViewResource(R.id.alarm, getAlarmOffIcon());
            views.setTextColor(R.id.nextAlarmText, getAlarmOffTextColor());
        }
        views.setTextViewText(R.id.nextAlarmText, datestring);
        views.setTextViewText(R.id.startMinutes, sound);

        Intent intent = SettingsUtils.createFullscreenIntent(context, "NextAlarmWidget");
        // Request code 0 and the same intent for every instance, so all instances share one
        // PendingIntent that FLAG_UPDATE_CURRENT refreshes.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, SettingsUtils.withImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));
        views.setOnClickPendingIntent(R.id.nextAlarmLayout, pendingIntent);

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Each instance repeats the full preference and alarm load.
        for(int appWidgetId: appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onEnabled(Context context) {
    }

    @Override
    public void onDisabled(Context context) {
    }
}
