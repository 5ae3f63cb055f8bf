/*
 * Checks how many weather pages WeatherFragment reports in different forecast states. The states
 * are each time of day with and without the next day in the evening, the current-weather page,
 * each forecast resolution, compact view, and a failed forecast. The period arrays are created
 * with only their lengths.
 */
package app.weather2;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.gallatra.gentlewakeup.WakeupShow.WakeupShow;

import app.settings.AppSettings;
import app.wakeup.pages.WakeupPageState;
import app.weather.ForecastPeriod;
import app.weather.WeatherForecast;
import app.weather.WeatherPresenter;

@RunWith(RobolectricTestRunner.class)
public class WeatherPagesTest {

    @Test
    public void pageCountFollowsPeriodTimeOfDayAndFirstShow() {
        Context context = RuntimeEnvironment.getApplication();
        WeatherFragment pages = new WeatherFragment(null, false);
        pages.settings = new AppSettings(context);
        pages.state = new WakeupPageState();
        pages.callbacks = Robolectric.buildActivity(WakeupShow.class).get();
        pages.wakeupShowWeatherHandler = new WeatherPresenter();
        WeatherForecast forecast = pages.wakeupShowWeatherHandler.forecast = new WeatherForecast();
        forecast.daily = new ForecastPeriod[9];
        forecast.threeHourPeriods = new ForecastPeriod[8];
        forecast.hourly = new ForecastPeriod[48];

        pages.settings.weatherSettings.weatherShowCurrent = false;
        // Expected counts per TimeOfDay ordinal: first with weatherNextDayOnEvening off, then with
        // it on.
        int[][] timesOfDay = {{4, 3}, {7, 5}, {6, 4}, {5, 3}};
        for (WeatherForecast.TimeOfDay time : WeatherForecast.TimeOfDay.values()) {
            forecast.timeOfDay = time;
            pages.settings.weatherSettings.weatherNextDayOnEvening = false;
            assertEquals(time.name(), timesOfDay[time.ordinal()][0], pages.getCount());
            pages.settings.weatherSettings.weatherNextDayOnEvening = true;
            assertEquals(time.name(), timesOfDay[time.ordinal()][1], pages.getCount());
        }
        // The time of day is still the last value and the next-day option is still on, as the loop
        // left them.
        pages.settings.weatherSettings.weatherShowCurrent = true;
        assertEquals(4, pages.getCount());
        // Index 0 repeats the count just checked. Resolutions 1 to 3 give 7 pages, 8 pages (one
        // per three-hour block) and 24 pages.
        int[] perPeriod = {4, 7, 8, 24};
        for (int period = 1; period < 4; period++) {
            pages.state.forecastResolution = period;
            assertEquals(perPeriod[period], pages.getCount());
        }
        // Compact view and a failed forecast each collapse the pager to one page.
        pages.state.weatherCompactView = true;
        assertEquals(1, pages.getCount());
        pages.state.weatherCompactView = false;
        pages.wakeupShowWeatherHandler.forecastFailed = true;
        assertEquals(1, pages.getCount());
    }
}
