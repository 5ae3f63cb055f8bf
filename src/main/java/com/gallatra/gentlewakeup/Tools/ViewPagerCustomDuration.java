/*
 * ViewPager that makes every page-change animation last scrollDuration milliseconds, 250 by
 * default, which setScrollDuration can change.
 */
package com.gallatra.gentlewakeup.Tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/**
 * A ViewPager whose page change animation lasts the duration set with setScrollDuration (ms).
 */
public class ViewPagerCustomDuration extends ViewPager {
    int scrollDuration = 250;

    public ViewPagerCustomDuration(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
            interpolator.setAccessible(true);
            // Keeps ViewPager's own static interpolator, read with get(null), so only the timing
            // changes, not the easing.
            scroller.set(this, new Scroller(context, (Interpolator) interpolator.get(null)) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int duration) {
                    // The requested duration is dropped; scrollDuration is read on each scroll, so
                    // a new value applies from the next page change.
                    super.startScroll(startX, startY, dx, dy, scrollDuration);
                }
            });
        } catch (Exception e) {
            // If either reflective lookup fails, the stock scroller stays and setScrollDuration
            // has no effect.
            e.printStackTrace();
        }
    }

    public void setScrollDuration(int scrollDuration) {
        this.scrollDuration = scrollDuration;
    }
}
