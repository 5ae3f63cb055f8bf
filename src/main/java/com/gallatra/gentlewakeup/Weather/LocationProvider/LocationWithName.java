/*
 * Pairs an Android Location with a display name and persists both in SharedPreferences under five
 * keys, each made by appending a fixed suffix to one caller-given prefix. putLocation writes them
 * into an editor, saveLocation commits that editor, and loadLocation reads them back.
 */
package com.gallatra.gentlewakeup.Weather.LocationProvider;

import android.content.SharedPreferences;
import android.location.Location;

import com.gallatra.gentlewakeup.Tools.Tools;

public class LocationWithName {
    public Location location;
    public String locationDisplayName;

    public LocationWithName(String source) {
        location = new Location(source);
        locationDisplayName = "";
    }

    public LocationWithName(Location loc, String s) {
        location = loc;
        locationDisplayName = s;
    }

    /**
     * With key "Location" the keys read are "LocationProvider", "LocationTime",
     * "LocationLatitude", "LocationLongitude" and "LocationweatherLocationDisplay". An empty or
     * missing provider returns null, so the provider string serves as the presence marker. Other
     * missing keys fall back to the new Location's own values, and Double.parseDouble throws on
     * unparseable stored text.
     */
    public static LocationWithName loadLocation(SharedPreferences settings, String key) {
        LocationWithName loc = null;
        String source = settings.getString(key + "Provider", "");
        if (!source.isEmpty()) {
            loc = new LocationWithName(source);
            loc.location.setTime(settings.getLong(key + "Time", loc.location.getTime()));
            loc.location.setLatitude(Double.parseDouble(settings.getString(key + "Latitude", String.valueOf(loc.location.getLatitude()))));
            loc.location.setLongitude(Double.parseDouble(settings.getString(key + "Longitude", String.valueOf(loc.location.getLongitude()))));
            loc.locationDisplayName = settings.getString(key + "weatherLocationDisplay", "");
        }
        return loc;
    }

    public void putLocation(SharedPreferences.Editor editor, String key) {
        editor.putString(key + "Provider", location.getProvider());
        editor.putLong(key + "Time", location.getTime());
        // Doubles are stored as strings via String.valueOf, which Double.parseDouble in
        // loadLocation reads back to the same value.
        editor.putString(key + "Latitude", String.valueOf(location.getLatitude()));
        editor.putString(key + "Longitude", String.valueOf(location.getLongitude()));
        editor.putString(key + "weatherLocationDisplay", locationDisplayName);
    }

    public void saveLocation(SharedPreferences settings, String key) {
        Tools.debugLogger.addLog("", "settings != null" + String.valueOf(settings != null));
        SharedPreferences.Editor settingsEditor = settings.edit();
        putLocation(settingsEditor, key);
        // commit writes synchronously, so the saved values are in place when this returns.
        settingsEditor.commit();
    }

    @Override
    public String toString() {
        return "locationDisplayName " + locationDisplayName + ", location" + location.toString();
    }
}
