/*
 * Dark variant that swaps the layout, the off-state icon and the off-state text colour; the
 * on-state colour is the base value unchanged.
 */
package com.gallatra.gentlewakeup.widgets;

import com.gallatra.gentlewakeup.R;

/**
 * Implementation of App Widget functionality.
 */
public class NextAlarmWidgetDark extends NextAlarmWidget {

    @Override
    protected int getAlarmOnTextColor() {
        return super.getAlarmOnTextColor();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.next_alarm_widget_dark;
    }

    @Override
    protected int getAlarmOffIcon() {
        return R.drawable.alarmoff_n;
    }

    @Override
    protected int getAlarmOffTextColor() {
        return 0xffb0b0b0;
    }
}
