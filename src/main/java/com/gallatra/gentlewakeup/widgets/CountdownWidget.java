package com.gallatra.gentlewakeup.widgets;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import com.gallatra.gentlewakeup.R;
import com.gallatra.gentlewakeup.SettingsStuff.Countdown.CountdownEasyActivity;
import com.gallatra.gentlewakeup.SettingsStuff.Countdown.CountdownSettings;
import com.gallatra.gentlewakeup.Tools.CountDownUIHandler;
import com.gallatra.gentlewakeup.Tools.Tools;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Implementation of App Widget functionality.
 */
public class CountdownWidget extends AppWidgetProvider {

    /**
     * The settings key is per widget id, e.g. id 42 gives "countWidget42"; the analytics event is
     * logged only when no settings exist yet for that key.
     */
    static void updateAppWidget(final Context context, AppWidgetManager appWidgetManager, int appWidgetId, final Class<?> thisClass) {
        SharedPreferences settings = Tools.getSettings(context);
        final CountdownSettings mCountdown = new CountdownSettings(thisClass.getSimpleName());
        String countdownStyle = mCountdown.countdownStyle;
        String key = "countWidget" + String.valueOf(appWidgetId);
        if (!mCountdown.exists(settings, key)) {
            Bundle bundle = new Bundle();
            bundle.putString("countdownStyle", countdownStyle);
            FirebaseAnalytics.getInstance(context).logEvent("my_widget_countdown", bundle);
        }

        mCountdown.getSettings(settings, key);


        Calendar alarmDateTime = Calendar.getInstance();

        final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.image_countdown);
        // The handler receives the rendered bitmap and the time at which the widget should next
        // redraw.
        Tools.setCountDownUI(context, alarmDateTime, mCountdown, appWidgetId, false, Tools.SELECT_COUNTDOWN_NO, new CountDownUIHandler() {
            @Override
            public void setBitmap(int imageViewId, Bitmap img) {
                views.setImageViewBitmap(imageViewId, img);
            }

            @Override
            public void setNextTriggerTime(long nextTriggerTime) {
                AlarmManager am=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
                if(am == null) {
                    Log.d("", "Error: setNextTriggerTime AlarmManager null");
                    return;
                }

                //cancel old if there is one
                PendingIntent pendingIntent = getPendingIntent(context, appWidgetId, thisClass);
                // Cancelling first keeps one pending alarm per widget; the new alarm is set only
                // when a PendingIntent was obtained.
                if (pendingIntent != null) {
                    am.cancel(pendingIntent);

                    //set new
                    am.set(AlarmManager.RTC, nextTriggerTime, pendingIntent);


                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                    Log.d("", "nextTriggerTime: " + sdf.format(nextTriggerTime) + " for app id:" + appWidgetId);
                }
            }
        });


        // Tapping the widget opens the countdown settings for this widget
        Intent setAlarm = new Intent(context, CountdownEasyActivity.class);
        setAlarm.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setAlarm.putExtra("thisClass", thisClass.getSimpleName());

        setAlarm.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // addFlags keeps the earlier flags, so both FLAG_ACTIVITY_NEW_TASK and FLAG_ACTIVITY_CLEAR_TOP stay set.
        setAlarm.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Using the widget id as request code gives each widget its own click intent.
        PendingIntent pendingIntentAlarm = PendingIntent.getActivity(context, appWidgetId,
                setAlarm,
                PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.countdownLayout, pendingIntentAlarm);

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onDisabled(Context context) {

    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId, getClass());
        }
    }

    @Override
    public void onEnabled(Context context) {

    }

    /**
     * Request code is always 0; the data URI built from the intent with its widget id extra keeps
     * intents of different widgets from matching each other.
     */
    private static PendingIntent getPendingIntent(Context context, int appwidgetID, Class<?> thisClass) {
        Intent intent = new Intent(context, thisClass);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appwidgetID);
        // The data URI makes the intent distinct per widget id
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

        // The action is set after the data URI is built, so it is not part of the URI.
        intent.setAction(ACTION_COUNTDOWN_UPDATE);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Must build the same PendingIntent as setNextTriggerTime, or the cancel misses the scheduled
     * alarm.
     */
    private void deleteAnyAlarm(Context context, int appWidgetId, Class<?> thisClass) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        //Pending intent sorgt dafür, dass beim Wiederholten setzen eines Alarms der alte gecancelt wird, der zugehörige pending intent muss also der selbe sein.
        //Dieser geht hier aber zum receiver.
        PendingIntent pendingIntent = getPendingIntent(context, appWidgetId, thisClass);

        alarmManager.cancel(pendingIntent);
    }

    /**
     * Called in response to the ACTION_APPWIDGET_DELETED broadcast when one
     * or more AppWidget instances have been deleted. Override this method to
     * implement your own clean-up operations.
     *
     * @param context        The Context in which this receiver is running.
     * @param appWidgetIds   The appWidgetIds of the AppWidget instances that were deleted.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            deleteAnyAlarm(context, appWidgetId, getClass());
        }
    }

    public static final String ACTION_COUNTDOWN_UPDATE = "com.changemystle.action.COUNTDOWN_UPDATE";

    /**
     * Redraws every widget of this provider class, as used after boot or a clock or timezone
     * change.
     */
    private void onUpdateAll(Context context) {
        final AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        final ComponentName cn = new ComponentName(context, getClass());

        onUpdate(context, mgr, mgr.getAppWidgetIds(cn));
    }

    private void onUpdateSingle(Context context, int appWidgetId) {
        final AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        final ComponentName cn = new ComponentName(context, getClass());

        updateAppWidget(context, mgr, appWidgetId, getClass());
    }

    /**
     * The custom update action redraws one widget; boot, time and timezone broadcasts redraw all;
     * everything else goes to the base provider.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_COUNTDOWN_UPDATE.equals(intent.getAction())) {
            int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
            // -1 is the default when the extra is missing, so negative ids are logged and ignored.
            if (widgetId >= 0) {
                onUpdateSingle(context, widgetId);
            } else {
                Log.d("", "onReceive: no widget id");
            }
        } else if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
            super.onReceive(context, intent);
        } else if(Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())
                || Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())
                || Intent.ACTION_TIME_CHANGED.equals(intent.getAction())) {
            onUpdateAll(context);
        } else {
            super.onReceive(context, intent);
        }
    }

}
