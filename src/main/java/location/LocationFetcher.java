/*
 * Serves a location request either from a stored StoredLocation or through a subclass's fetch.
 * Results go to the LocationListener2 that setup records.
 */
package location;

import android.app.Activity;
import android.content.Context;

import com.gallatra.gentlewakeup.Tools.PermissionProxyPackage.PermissionRequesterPackage.PermissionRequester;

public abstract class LocationFetcher {
  public Context context;
  public Activity activity;
  public LocationListener2 listener;
  public StoredLocation location;
  public final boolean allowCache = false;
  public final int priority = 1;

  /**
   * setup runs first so that a cached delivery below already reaches the new callback. With
   * skipCache true the stored location is dropped, so fetch runs every time.
   */
  public void request(LocationListener2 callback, Activity activity, Context context, PermissionRequester alarmState, StoredLocation locationStored, boolean skipCache, boolean fastFix) {
    setup(activity, context, callback);
    if(skipCache) locationStored = null;
    // When a fetch is pending, location stays null.
    location = locationStored;
    if(location == null)
      fetch(context, alarmState, fastFix);
    else
      deliver(location, false);
  }

  /**
   * Subclasses implement the actual lookup here. They receive the context, PermissionRequester and
   * fastFix flag unchanged.
   */
  public abstract void fetch(Context context, PermissionRequester alarmState, boolean fastFix);

  public void setup(Activity activity, Context context, LocationListener2 callback) {
    listener = callback;
    this.context = context;
    this.activity = activity;
  }

  /**
   * Results are dropped when no listener is set; cached deliveries always pass false for isNew,
   * a new fix that the listener should save passes true.
   */
  public void deliver(StoredLocation location, boolean isNew) {
    if(listener != null)
      listener.onLocationResult(location, isNew, false);
  }
}
