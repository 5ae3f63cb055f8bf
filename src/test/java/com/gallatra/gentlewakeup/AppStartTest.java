package com.gallatra.gentlewakeup;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (README): -DstartFrom=<value> -Dseconds=<n> -Dpng=<file>. It also checks that the main
 * screen shows the clock and the next alarm saved in the settings.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void startShowsClockAndSavedNextAlarm() throws Exception {
        MainScreenJobsTest.saveAlarm(null);

        AppHost host = AppHost.start(System.getProperty("startFrom"));
        host.run(Integer.getInteger("seconds", 3));
        String texts = host.texts();
        System.out.println(texts);
        host.savePng(new File(System.getProperty("png", "target/screen.png")));

        assertTrue(texts, texts.matches("(?s)\\d{1,2}:\\d{2}.*"));
        if (System.getProperty("startFrom") == null) assertTrue(texts, texts.contains("6:30") || texts.contains("06:30"));
    }
}
