/*
 * Checks weather features end to end through the settings screens and the show. next builds
 * whatever activity an intent names, and tap fires a preference's click listener and returns the
 * intent it started. saved reloads AppSettings from the preferences, so each assertion reads what
 * was actually stored. PlaceNames stands in for the OS geocoder so that added locations resolve to
 * fixed places. The tests cover weather settings, the location list, the forecast source (server,
 * cache or error), and each forecast period.
 */
package com.gallatra.gentlewakeup;

import static com.gallatra.gentlewakeup.CountdownJobsTest.change;
import static com.gallatra.gentlewakeup.PlaylistJobsTest.enter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.view.MotionEvent;
import android.preference.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import location.StoredLocation;
import weather.LocationList;
import weather.WeatherSettings;

import com.gallatra.gentlewakeup.SettingsStuff.BaseSettingsActivity;
import com.gallatra.gentlewakeup.SettingsStuff.PremiumPreferenceActivity;
import com.gallatra.gentlewakeup.WakeupShow.WakeupShow;

import app.settings.AppSettings;
import app.settings2.SettingsUtils;

@RunWith(RobolectricTestRunner.class)
public class WeatherJobsTest {

    /**
     * setup runs the activity through create, start and resume with the given intent. An intent
     * naming an unknown class throws ClassNotFoundException.
     */
    static Activity next(Intent intent) throws Exception {
        return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    /**
     * Calls the listener directly instead of clicking a view, so the screen must be a
     * BaseSettingsActivity whose preference has a click listener. The return value is null if
     * nothing was started.
     */
    static Intent tap(Activity screen, String key) {
        Preference pref = ((BaseSettingsActivity) screen).fragment.findPreference(key);
        pref.getOnPreferenceClickListener().onPreferenceClick(pref);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(screen).getNextStartedActivity();
    }

    /**
     * A new instance each call, so earlier reads never hide later saves.
     */
    static AppSettings saved() {
        Context context = RuntimeEnvironment.getApplication();
        AppSettings settings = new AppSettings(context);
        settings.load(SettingsUtils.getAppPreferences(context));
        return settings;
    }

    @Test
    public void weatherSettingsAreSaved() throws Exception {
        WakeupShowJobsTest.placeDevice();
        // "startWeather" opens the show directly, with no alarm run first.
        WakeupShow show = WakeupShowJobsTest.open(shadowOf(AppHost.start("startWeather").activity).getNextStartedActivity()).get();
        WakeupShowJobsTest.click(show, R.id.settingsImage);
        Activity hub = next(shadowOf(show).getNextStartedActivity());
        Activity easy = next(tap(hub, "weatherSettings"));
        Activity choose = next(tap(easy, "change"));
        // Picking the weather-only style finishes the chooser. It also saves that icon file and
        // turns clothes symbols off.
        tap(choose, "weather_only");
        assertTrue(choose.isFinishing());
        assertFalse(saved().weatherSettings.showClothesSymbols);
        assertEquals("weather_only", saved().weatherSettings.weatherIconFile);

        Activity settings = next(tap(easy, "settings"));
        change(settings, "temperatureUnit", "celsius");
        change(settings, "showClothesSymbols", true);
        assertEquals("celsius", saved().weatherSettings.temperatureUnit);
        assertTrue(saved().weatherSettings.showClothesSymbols);

        Intent symbolsIntent = tap(settings, "weatherSymbols");
        // While the feature is locked, the feels-like preference leads to the premium screen.
        assertEquals(PremiumPreferenceActivity.class.getName(), tap(next(symbolsIntent), "feelsLikeMinDiff").getComponent().getClassName());
        AppSettings trial = saved();
        // Once the weather feature's timestamp is set with 3 days, the same preference opens an
        // input dialog instead.
        SettingsUtils.setTimestampInDays(trial.weatherFeature.id, 3, show, trial);
        tap(next(symbolsIntent), "feelsLikeMinDiff");
        enter("7");
        // The delta allows for floating-point storage of the entered value.
        assertEquals(7, saved().weatherSettings.feelsLikeMinDiff, 0.01);
        tap(next(tap(settings, "clothesSymbols")), "jacketMaxTemp");
        enter("12");
        AppSettings after = saved();
        // Clothing limits are kept per clothing set, and the value is read from the set that
        // clothIndex selects.
        assertEquals(12, after.weatherSettings.clothingSettings[after.weatherSettings.clothIndex].jacketMaxTemp, 0.01);
    }

    /** The place names the OS geocoder gives. */
    @Implements(Geocoder.class)
    public static class PlaceNames {
        /**
         * Static, so place can fill it before Robolectric creates the shadow. Both lookups return
         * this same list whatever coordinates or name they get.
         */
        static final List<Address> places = new ArrayList<>();

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            return places;
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            return places;
        }
    }

    /**
     * Clears the list first, so every lookup returns only the latest place.
     */
    static void place(String name, double latitude, double longitude) {
        Address address = new Address(Locale.ENGLISH);
        address.setLocality(name);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        PlaceNames.places.clear();
        PlaceNames.places.add(address);
    }

    static Activity weatherScreen() throws Exception {
        WakeupShow show = WakeupShowJobsTest.open(shadowOf(AppHost.start("startWeather").activity).getNextStartedActivity()).get();
        WakeupShowJobsTest.click(show, R.id.settingsImage);
        return next(tap(next(shadowOf(show).getNextStartedActivity()), "weatherSettings"));
    }

    @Test
    @Config(shadows = PlaceNames.class)
    public void locationsAreAddedPickedAndRemoved() throws Exception {
        // A one-entry demo list is committed before any screen opens, so the location screen
        // starts from stored data.
        SharedPreferences prefs = SettingsUtils.getAppPreferences(RuntimeEnvironment.getApplication());
        LocationList demo = new LocationList();
        StoredLocation hawaii = new StoredLocation("demo");
        hawaii.displayName = "Hawaii (Demo)";
        hawaii.latitude = 19.7;
        hawaii.longitude = -155.1;
        demo.locations.add(hawaii);
        SharedPreferences.Editor editor = prefs.edit();
        demo.save(editor);
        editor.commit();
        WakeupShowJobsTest.placeDevice();
        Activity easy = weatherScreen();
        Intent listIntent = tap(easy, "weatherLocation");
        Activity list = next(listIntent);

        place("Berlin", 52.52, 13.4);
        // The add dialog is filled with a typed name, and the geocoder answers Berlin.
        list.findViewById(R.id.addListButton).performClick();
        enter("Berlin");
        // The second add is confirmed with the neutral button and no text. The geocoder now
        // answers Munich, which matches the coordinates placeDevice set.
        place("Munich", 48.14, 11.58);
        list.findViewById(R.id.addListButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Two entries are expected, with Berlin current, even though the demo entry was stored
        // first.
        assertEquals("Berlin", saved().soundSettings.getCurrent().displayName);
        assertEquals(2, saved().soundSettings.locations.size());

        RecyclerView rows = list.findViewById(R.id.recycler_view);
        // Choosing the second row makes Munich current and closes the list.
        rows.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.isFinishing());
        assertEquals("Munich", saved().soundSettings.getCurrent().displayName);
        // Hands the list's result back to the weather screen, as the framework would.
        shadowOf(easy).receiveResult(listIntent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());

        list = next(tap(easy, "weatherLocation"));
        list.findViewById(R.id.editListButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        rows = list.findViewById(R.id.recycler_view);
        // The remove control reacts to a touch-down, not a click, and removal waits for the
        // dialog's positive button.
        rows.getChildAt(0).findViewById(R.id.remove).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Going back finishes the list with its result, which is then handed on as before.
        list.onBackPressed();
        shadowOf(easy).receiveResult(listIntent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // Munich stays current with one entry left, so the removed first row was Berlin.
        assertEquals(1, saved().soundSettings.locations.size());
        assertEquals("Munich", saved().soundSettings.getCurrent().displayName);
    }

    @Test
    public void forecastComesFromTheServerOrTheCacheElseItsErrorShows() throws Exception {
        // The same start intent is reused to open several shows in turn.
        Intent start = shadowOf(AppHost.start("startWeather").activity).getNextStartedActivity();
        WakeupShow show = WakeupShowJobsTest.open(start).get();
        ShadowActivity.PermissionsRequest asked = shadowOf(show).getLastRequestedPermission();
        // Both location permissions are denied, so no position is known and the show says so.
        show.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(WakeupShowJobsTest.texts(show), WakeupShowJobsTest.texts(show).contains("Your location could not be detected."));

        // With a position set, the next show gets a forecast in °F, and the fetch time is stored.
        WakeupShowJobsTest.placeDevice();
        String texts = WakeupShowJobsTest.texts(WakeupShowJobsTest.open(start).get());
        assertTrue(texts, texts.contains("°F") && !texts.contains("could not"));
        SharedPreferences prefs = SettingsUtils.getAppPreferences(show);
        long fetched = prefs.getLong("WeatherForecastTime", 0);
        assertTrue(fetched > 0);
        // Points the weather API at a local address the test expects to fail. A show opened right
        // afterwards still shows the cached forecast.
        prefs.edit().putString("weatherApiUrl", "http://127.0.0.1:9/").commit();
        texts = WakeupShowJobsTest.texts(WakeupShowJobsTest.open(start).get());
        assertTrue(texts, texts.contains("°F") && !texts.contains("could not"));

        // Makes the cache 11 minutes older. With the server unreachable, the cache is now too old
        // to use and the error text shows.
        prefs.edit().putLong("WeatherForecastTime", fetched - 11 * 60000).commit();
        texts = WakeupShowJobsTest.texts(WakeupShowJobsTest.open(start).get());
        assertTrue(texts, texts.contains("The weather forecast could not be retrieved."));
    }

    @Test
    public void eachPeriodSettingShowsItsForecastAndClothes() throws Exception {
        AppSettings trial = saved();
        SettingsUtils.setTimestampInDays(trial.weatherFeature.id, 3, RuntimeEnvironment.getApplication(), trial);
        WakeupShowJobsTest.placeDevice();
        WakeupShow show = WakeupShowJobsTest.open(shadowOf(AppHost.start("startWeather").activity).getNextStartedActivity()).get();
        ViewPager pager = show.findViewById(R.id.viewPager);
        // Both arrays are indexed by period, so index 0 is unused. Example: period 3 clicks dialog
        // item 4 and expects 24 rows and a label starting " 1 hour " followed by an hour range.
        int[] counts = {0, 7, 8, 24};
        String[] labels = {"", " Days .*\\d+/\\d+/\\d{4}", " 3 hours .*\\d+:00 [AP]M - \\d+:00 [AP]M", " 1 hour .*\\d+:00 [AP]M - \\d+:00 [AP]M"};
        for (int period = 3; period >= 1; period--) {
            WakeupShowJobsTest.click(show, R.id.periodButton);
            shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(period + 1);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView list = pager.findViewById(R.id.recycler_view);
            assertEquals(counts[period], list.getAdapter().getItemCount());
            String texts = WakeupShowJobsTest.texts(show);
            // (?s) lets .* cross line breaks, and matches needs the whole text to fit, so the
            // period label must come first.
            assertTrue(texts, texts.matches("(?s)" + labels[period] + ".*°F.*"));
        }
        WakeupShowJobsTest.click(show, R.id.activityImage);
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        AppSettings settings = saved();
        // Item 1 of the activity dialog maps through activityOrder to a clothing set, and that
        // set's activity name must appear on the page.
        String activity = settings.weatherSettings.clothingSettings[WeatherSettings.activityOrder[1]].activityName;
        assertTrue(WakeupShowJobsTest.texts(show).contains(activity));
    }
}
