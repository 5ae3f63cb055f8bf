/*
 * Holds a location fix (provider, time, coordinates and display label) in a Serializable form. It
 * converts to and from android.location.Location and round-trips through SharedPreferences under a
 * caller-chosen key prefix. save writes five keys and load reads the same five back. A non-empty
 * Provider value is taken as the sign that a location was stored.
 */
package location;

import android.content.SharedPreferences;
import android.location.Location;

import java.io.Serializable;

import logging.AppLog;

public class StoredLocation implements Serializable {
  public String provider;
  public long time;
  public double latitude;
  public double longitude;
  public String displayName = "";

  /**
   * Returns null when the Provider key is missing or empty. A missing time falls back to 0 and
   * missing coordinates to 0.0, the values of a freshly built object. A stored coordinate string
   * that is not numeric makes parseDouble throw NumberFormatException.
   */
  public static StoredLocation load(SharedPreferences settings, String prefix) {
    StoredLocation location = null;
    if (!settings.getString(prefix + "Provider", "").isEmpty()) {
      location = new StoredLocation(settings.getString(prefix + "Provider", ""));
      location.time = settings.getLong(prefix + "Time", location.time);
      // Coordinates are kept as strings because SharedPreferences has no double type, so they are
      // parsed back here.
      location.latitude = Double.parseDouble(settings.getString(prefix + "Latitude", String.valueOf(location.latitude)));
      location.longitude = Double.parseDouble(settings.getString(prefix + "Longitude", String.valueOf(location.longitude)));
      location.displayName = settings.getString(prefix + "weatherLocationDisplay", "");
    }
    return location;
  }

  public StoredLocation copy() {
    StoredLocation l = new StoredLocation(provider);
    l.latitude = latitude;
    l.longitude = longitude;
    l.displayName = displayName;
    l.time = time;
    return l;
  }

  public Location toLocation() {
    // The resulting Location gets displayName as its provider, not the provider field.
    Location l = new Location(displayName);
    l.setLatitude(latitude);
    l.setLongitude(longitude);
    l.setTime(time);
    return l;
  }

  public StoredLocation(String provider) {
    this.provider = provider;
    displayName = "";
  }

  /**
   * provider, coordinates and time come from the Location, and the label becomes displayName.
   */
  public StoredLocation(Location location, String label) {
    this.setFromLocation(location);
    displayName = label;
  }

  /**
   * Key names must match load exactly. For prefix "weather" they are weatherProvider, weatherTime,
   * weatherLatitude, weatherLongitude and weatherweatherLocationDisplay.
   */
  public void save(SharedPreferences.Editor settingsEditor, String prefix) {
    settingsEditor.putString(prefix + "Provider", provider);
    settingsEditor.putLong(prefix + "Time", time);
    settingsEditor.putString(prefix + "Latitude", String.valueOf(latitude));
    settingsEditor.putString(prefix + "Longitude", String.valueOf(longitude));
    settingsEditor.putString(prefix + "weatherLocationDisplay", displayName);
  }

  /**
   * save only stages the keys on the editor; apply then commits them, writing to disk in the
   * background.
   */
  public void persist(SharedPreferences settings, String prefix) {
    AppLog.logger.log("", "settings != null" + String.valueOf(settings != null));
    SharedPreferences.Editor editor = settings.edit();
    save(editor, prefix);
    editor.apply();
  }

  public void setFromLocation(Location location) {
    provider = location.getProvider();
    latitude = location.getLatitude();
    longitude = location.getLongitude();
    time = location.getTime();
  }

  @Override
  public String toString() {
    return "locationDisplayName " + displayName + ", location " + provider + " " + time + " " + latitude + " " + longitude;
  }
}
