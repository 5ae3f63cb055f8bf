/*
 * Draws a countdown image into each instance of the concrete widget subclass and schedules that
 * widget's next redraw. drawWidget loads a CountdownConfig from preferences keyed by the widget
 * id, has SettingsUtils.showCountdownImage render it, and takes both the bitmap and the next
 * trigger time from its callback. The trigger time becomes a one-shot alarm that broadcasts
 * COUNTDOWN_UPDATE to the same subclass, and onReceive turns that back into drawWidget for the id.
 * Time, boot and update-all broadcasts redraw every instance, and deleting a widget cancels its
 * alarm.
 */
package app.widget;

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
import com.gallatra.gentlewakeup.widgets.CountdownWidget_1_1;
import com.gallatra.gentlewakeup.widgets.CountdownWidget_2_1;
import com.gallatra.gentlewakeup.widgets.CountdownWidget_3_1;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import app.countdown.CountdownConfig;

import app.settings2.BitmapCallback;
import app.settings2.SettingsUtils;

public abstract class CountdownWidgetBase extends AppWidgetProvider {

    /**
     * Rebuilds the same PendingIntent that onDurationChanged scheduled, so AlarmManager matches
     * and cancels that widget's alarm.
     */
    private void cancelAlarm(Context context, int appWidgetId, Class thisClass) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent intent = buildUpdateIntent(context, appWidgetId, thisClass);
        alarmManager.cancel(intent);
    }

    /**
     * Equal arguments yield an equal PendingIntent, which scheduling and cancelling both rely on;
     * a different widget id or subclass yields a distinct one.
     */
    private static PendingIntent buildUpdateIntent(Context context, int appWidgetId, Class thisClass) {
        // The intent which is broadcast when the next update triggers.
        Intent intent = new Intent(context, thisClass);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Intent extras don't get compared for the purpose of identifying
        // different PendingIntents so the appWidgetId goes into the URI as well.
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        // The action is set after the URI is built, so the URI carries the component and the
        // widget id but not the action.
        intent.setAction("com.gallatra.gentlewakeup.ACTION.COUNTDOWN_UPDATE");
        return PendingIntent.getBroadcast(context, 0, intent, SettingsUtils.withImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));
    }

	private void updateAll(Context context) {
		Log.d("","onUpdateAll");
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		// Ids are looked up for the runtime subclass, so each size redraws only its own instances;
		// an empty array draws nothing.
		ComponentName componentName = new ComponentName(context.getPackageName(), getClass().getName());
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
        onUpdate(context, appWidgetManager, appWidgetIds);
	}

	private void updateWidget(Context context, int appWidgetId) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		ComponentName componentName = new ComponentName(context.getPackageName(), getClass().getName());
        drawWidget(context, appWidgetManager, appWidgetId, getClass());
    }

	/**
	 * Each provider class gets its own broadcast and, when the user is unlocked, redraws only its
	 * instances.
	 */
	public static void updateAllCountdownWidgets(Context context) {
        sendUpdateAllBroadcast(context, CountdownWidget_1_1.class);
        sendUpdateAllBroadcast(context, CountdownWidget_2_1.class);
        sendUpdateAllBroadcast(context, CountdownWidget_3_1.class);
    }

	public static void sendUpdateAllBroadcast(Context context, Class thisClass) {
        Intent intent = new Intent(context, thisClass);
        intent.setAction("com.gallatra.gentlewakeup.ACTION.COUNTDOWN_UPDATE_ALL");
        context.sendBroadcast(intent);
    }

	static void drawWidget(Context context, AppWidgetManager appWidgetManager, int myWidgetId, Class thisClass) {

        SettingsUtils.installSplitCompat(context);

        // The config is constructed with the subclass's simple name, e.g. CountdownWidget_2_1.
        CountdownConfig countdownConfig = new CountdownConfig(thisClass.getSimpleName());

		SharedPreferences prefs = SettingsUtils.getAppPreferences(context);

		// Per-widget preference key, e.g. widget 42 uses countWidget42.
		String propertyName = "countWidget" + String.valueOf(myWidgetId);

        long thisTime = System.currentTimeMillis();
		// With no saved state under the key, the same key holds the time of the last analytics
		// event, logged at most once per whole day: a missing value reads 0 so the first draw
		// logs, 25 hours gives toDays 1 and logs, 23 hours gives 0 and skips.
		if (!countdownConfig.hasSavedState(prefs, propertyName)) {
			long lastTime = prefs.getLong(propertyName, 0);
			long diff = thisTime - lastTime;
			if (TimeUnit.MILLISECONDS.toDays(diff) >= 1) {
				Bundle bundle = new Bundle();
				bundle.putString("countdownStyle", countdownConfig.countdownStyle);
				FirebaseAnalytics.getInstance(context).logEvent("my_widget_countdown", bundle);

				SharedPreferences.Editor editor = prefs.edit();
				Log.d("","updateAppWidget");
				editor.putLong(propertyName, thisTime);
				editor.apply();
			}
		}

        countdownConfig.loadState(prefs, propertyName);

        Calendar alarmCalendar = Calendar.getInstance();
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.image_countdown);

        // The callback writes bitmaps into the same views object that is pushed to the widget at
        // the end of this method.
        SettingsUtils.showCountdownImage(context, alarmCalendar, countdownConfig, myWidgetId, false, SettingsUtils.defaultOption, new BitmapCallback() {
            @Override
            public void onBitmapReady(int viewId, Bitmap bitmap) {
                views.setImageViewBitmap(viewId, bitmap);
            }

            @Override
            public void onDurationChanged(long triggerTime) {
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // Without an AlarmManager no next redraw is scheduled; the widget keeps its image
                // until another broadcast arrives.
                if (alarmManager == null) {
                    Log.d("","Error: setNextTriggerTime AlarmManager null");
                    return;
                }
                PendingIntent pendingIntent = buildUpdateIntent(context, myWidgetId, thisClass);
                if (pendingIntent != null) {
                    // Cancelling first leaves at most one pending alarm per widget; RTC uses
                    // wall-clock time and does not wake the device.
                    alarmManager.cancel(pendingIntent);
                    alarmManager.set(AlarmManager.RTC, triggerTime, pendingIntent);

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                    Log.d("","nextTriggerTime: " + sdf.format(triggerTime) + " for app id:" + myWidgetId);
                }
            }
        });

        Intent configIntent = new Intent(context, CountdownEasyActivity.class);
        configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, myWidgetId);
        configIntent.putExtra("thisClass", thisClass.getSimpleName());
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // addFlags keeps FLAG_ACTIVITY_NEW_TASK and adds FLAG_ACTIVITY_CLEAR_TOP.
        configIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The widget id is the request code because extras are ignored when PendingIntents are
        // matched; with one shared code, FLAG_UPDATE_CURRENT would overwrite every widget's id and
        // class extras with the last one drawn.
        PendingIntent configPendingIntent = PendingIntent.getActivity(context, myWidgetId, configIntent, SettingsUtils.withImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));

        views.setOnClickPendingIntent(R.id.countdownLayout, configPendingIntent);

		appWidgetManager.updateAppWidget(myWidgetId, views);
	}

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
			drawWidget(context, appWidgetManager, appWidgetId, getClass());
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // Cancels the pending redraw of each removed widget so no update broadcast arrives for it
        // later.
        for (int appWidgetId : appWidgetIds) {
            cancelAlarm(context, appWidgetId, getClass());
        }
    }

    @Override
    public void onEnabled(Context context) {
    }

    @Override
    public void onDisabled(Context context) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A single-widget update request is handled here, time changes and update-all
        // requests redraw every widget; anything else goes to the superclass.
        if ("com.gallatra.gentlewakeup.ACTION.COUNTDOWN_UPDATE".equals(intent.getAction())) {
            // A missing extra reads as -1 and is only logged.
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
            if (appWidgetId >= 0) {
                updateWidget(context, appWidgetId);
            } else {
                Log.d("","onReceive: no widget id");
            }
        } else if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())
                || Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())
                || Intent.ACTION_TIME_CHANGED.equals(intent.getAction())
                || "com.gallatra.gentlewakeup.ACTION.COUNTDOWN_UPDATE_ALL".equals(intent.getAction())
        ) {
            // Reboots drop alarms and time changes shift wall-clock trigger times, so all
            // instances are redrawn, which reschedules them; nothing happens while
            // SettingsUtils.isUserUnlocked is false.
            if (SettingsUtils.isUserUnlocked(context))
                updateAll(context);
        } else {
            // The superclass dispatches standard widget broadcasts to onUpdate, onDeleted,
            // onEnabled and onDisabled.
            super.onReceive(context, intent);
        }
    }
}
