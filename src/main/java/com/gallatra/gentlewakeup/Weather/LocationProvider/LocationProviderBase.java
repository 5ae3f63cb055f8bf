/*
 * Supplies a location to a LocationResponse callback, either from the copy cached in
 * SharedPreferences under the "Location" prefix or, when none is cached or an update is forced,
 * from the subclass's getLocationWithRequest. getLocation first stores the callback, activity,
 * context and settings, so that respondeLocation, called later by the subclass when its lookup
 * finishes, can save the result and reach the callback.
 */
package com.gallatra.gentlewakeup.Weather.LocationProvider;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.gallatra.gentlewakeup.Tools.PermissionProxyPackage.PermissionRequesterPackage.PermissionRequester;

public abstract class LocationProviderBase {
    public Context mContext;
    public Activity mActivity;
    public LocationResponse mLocationDelegate;
    public SharedPreferences mSettings;

    public LocationWithName currentLocation;

    public final boolean forceSingleUpdateIfGetLocation = false;

    public final int PERMISSION_LOCATION = 1;

    public abstract void getLocationWithRequest(Context context, PermissionRequester permissionRequester);

    public void getLocationInit(Activity activity, Context context, SharedPreferences settings, LocationResponse callback) {
        mLocationDelegate = callback;
        mContext = context;
        mActivity = activity;
        mSettings = settings;
    }

    public void getLocation(LocationResponse callback, Activity activity, Context context, PermissionRequester permissionRequester, SharedPreferences settings, boolean forceUpdate) {
        getLocationInit(activity, context, settings, callback);

        if(forceUpdate) {
            currentLocation = null;
        } else {
            // A null result here means no cached provider was stored, which sends control to the
            // subclass request below.
            currentLocation = LocationWithName.loadLocation(settings, "Location");
        }

        if (currentLocation == null) {
            getLocationWithRequest(context, permissionRequester);
        } else {
            respondeLocation(currentLocation, false);
        }
    }


    public void respondeLocation(LocationWithName locationWithName, boolean updateCachedValues) {
        if(updateCachedValues) {
            // This needs mSettings set by getLocationInit; cached locations are passed with false
            // so they are not rewritten.
            locationWithName.saveLocation(mSettings, "Location");
        }
        if (mLocationDelegate != null) {
            mLocationDelegate.locationResponse(locationWithName);
        }
    }

}
