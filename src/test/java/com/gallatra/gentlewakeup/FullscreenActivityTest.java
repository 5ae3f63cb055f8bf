package com.gallatra.gentlewakeup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FullscreenActivityTest {

    @Test
    public void startShowsTheClock() {
        FullscreenActivity activity = Robolectric.buildActivity(FullscreenActivity.class).setup().get();
        TextView clock = activity.findViewById(R.id.clockText);
        assertFalse(clock.getText().toString().isEmpty());
        assertEquals(FullscreenActivity.ScreenMode.NIGHT_CLOCK, FullscreenActivity.screenMode);
    }
}
