/*
 * Robolectric test of the light and dark next-alarm widgets. It saves an active alarm through
 * MainScreenJobsTest.saveAlarm and creates one widget of each kind in the shadow widget manager.
 * It checks that both show 6:30 with a -20 min lead, and that clicking the light one opens
 * FullscreenActivity marked as started from NextAlarmWidget. It then turns the alarm off and
 * replays the recorded widget update broadcasts on the providers by hand. Finally it checks that
 * both widgets read no alarm, the dark one in grey.
 */
package com.gallatra.gentlewakeup.widgets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import com.gallatra.gentlewakeup.FullscreenActivity;
import com.gallatra.gentlewakeup.MainScreenJobsTest;
import com.gallatra.gentlewakeup.R;

@RunWith(RobolectricTestRunner.class)
public class NextAlarmWidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void saveAlarm(boolean active) {
        // Idling the main looper runs whatever the save posted there before the test reads views
        // or broadcasts.
        MainScreenJobsTest.saveAlarm(alarm -> alarm.alarmActive = active);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    @Test
    public void widgetsShowTheNextAlarmOpenTheMainScreenAndFollowChanges() {
        saveAlarm(true);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int lightId = widgets.createWidget(NextAlarmWidget.class, R.layout.next_alarm_widget);
        int darkId = widgets.createWidget(NextAlarmWidgetDark.class, R.layout.next_alarm_widget_dark);
        View light = widgets.getViewFor(lightId), dark = widgets.getViewFor(darkId);
        for (View widget : new View[]{light, dark}) {
            assertEquals(true, text(widget, R.id.nextAlarmText).contains("6:30"));
            assertEquals("-20 min", text(widget, R.id.startMinutes));
        }
        light.findViewById(R.id.nextAlarmLayout).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(FullscreenActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("NextAlarmWidget", started.getStringExtra("startFrom"));

        // Drops earlier broadcasts so the loop below replays only those sent when the alarm is
        // turned off.
        shadowOf(app).clearBroadcastIntents();
        saveAlarm(false);
        // Robolectric hands an explicit broadcast to every receiver whose filter matches; the OS gives it to the named one.
        for (Intent update : shadowOf(app).getBroadcastIntents()) {
            // contains matches both provider class names; intents with no component are skipped.
            if (update.getComponent() == null || !update.getComponent().getClassName().contains("NextAlarmWidget")) continue;
            // NextAlarmWidgetDark fits a NextAlarmWidget variable, so it is a subclass; the exact
            // light name gets the light provider and any other match gets the dark one.
            NextAlarmWidget provider = update.getComponent().getClassName().equals(NextAlarmWidget.class.getName()) ? new NextAlarmWidget() : new NextAlarmWidgetDark();
            provider.onReceive(app, update);
        }
        // Views are fetched again to see what the updates applied.
        light = widgets.getViewFor(lightId);
        dark = widgets.getViewFor(darkId);
        assertEquals("no alarm", text(light, R.id.nextAlarmText));
        assertEquals("no alarm", text(dark, R.id.nextAlarmText));
        // Opaque grey: alpha ff, with red, green and blue each b0.
        assertEquals(0xffb0b0b0, ((TextView) dark.findViewById(R.id.nextAlarmText)).getCurrentTextColor());
    }
}
