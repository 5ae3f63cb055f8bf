/*
 * Supplies the app with a named location, taken either from a copy saved in shared preferences
 * under "Location" or from a fresh fix from Android's location services. getLocation stores the
 * delegate, context, activity and settings in fields that later callbacks read, so it must run
 * before any permission or listener callback arrives. When runtime permission is missing, the
 * permission requester takes over and onRequestPermissionsResult resumes the flow.
 * getLocationFromSystem then uses the last known fix or requests a single update guarded by a
 * five-second timeout. Results reach the delegate through respondeLocation, and that result may be
 * null.
 */
package com.gallatra.gentlewakeup.Weather.LocationProvider;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.gallatra.gentlewakeup.Tools.PermissionProxy.PermissionRequester;
import com.gallatra.gentlewakeup.Tools.PermissionProxy.PermissionResponse;
import com.gallatra.gentlewakeup.Tools.Tools;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationProvider implements LocationListener, PermissionResponse {
    /**
     * Delegate used to communicate back with the calling class
     */
    LocationResponse mLocationDelegate;
    Context mContext;
    Activity mActivity;
    SharedPreferences mSettings;

    LocationWithName currentLocation;

    /**
     * When true, a fresh single update is requested even if a last known fix exists; as false, the
     * system's cached fix is used whenever one is available.
     */
    final boolean forceSingleUpdateIfGetLocation = false;

    /**
     * Request code passed to the permission requester and matched again in
     * onRequestPermissionsResult.
     */
    final int PERMISSION_LOCATION = 1;
    /**
     * Set by onLocationChanged or onProviderDisabled so the timeout runnable knows an answer was
     * already delivered and does not also report null.
     */
    boolean singleUpdateResponded;

    /**
     * Uses the stored location, or asks for permission and then the system for a new one
     */
    public void getLocation(LocationResponse delegate, Activity activity, Context context, PermissionRequester permissionRequester,
                            SharedPreferences settings, boolean forceGetNew) {
        mLocationDelegate = delegate;
        mContext = context;
        mActivity = activity;
        mSettings = settings;
        // With forceGetNew the saved location is ignored and the system is always queried;
        // otherwise a saved location short-circuits everything below.
        if (forceGetNew)
            currentLocation = null;
        else
            currentLocation = LocationWithName.loadLocation(settings, "Location");
        if (currentLocation == null) {
            // Runtime permissions exist only from Android M on, so older versions go straight to
            // the system; on newer ones a missing coarse or fine grant requests both.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                if ((ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) ||
                        (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                    permissionRequester.requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_LOCATION, this);
                } else
                    getLocationFromSystem();
            else
                getLocationFromSystem();
        } else
            respondeLocation(currentLocation, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Only the first grant result, coarse location, is checked. On denial currentLocation
            // is reported, and it is null here because the request is only made when no saved
            // location existed.
            case PERMISSION_LOCATION:
            {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    getLocationFromSystem();
                else
                    respondeLocation(currentLocation, false);
            }
        }
    }

    /**
     * Report location back to the delegate
     */
    private void respondeLocation(LocationWithName mLocation, boolean saveLocation) {
        // Only fresh system fixes are saved; a reused saved location and every null answer pass
        // false, so storage is never overwritten by them.
        if (saveLocation)
            mLocation.saveLocation(mSettings, "Location");
        if (mLocationDelegate != null)
            mLocationDelegate.locationResponse(mLocation);
    }

    private void getLocationFromSystem() {
        // Obtain the best location provider
        final LocationManager locationManager = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        criteria.setCostAllowed(false);
        String location_provider;
        // Providers are tried in order: network only when the internet is reachable, then GPS,
        // then passive, and finally the best enabled provider matching the coarse, low-power,
        // no-cost criteria, which may be null.
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) && Tools.isInternetConnected(mContext))
            location_provider = LocationManager.NETWORK_PROVIDER;
        else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            location_provider = LocationManager.GPS_PROVIDER;
        else if (locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER))
            location_provider = LocationManager.PASSIVE_PROVIDER;
        else
            location_provider = locationManager.getBestProvider(criteria, true);

        if (location_provider != null) {
            Location location;

            // First try to read last saved location
            location = locationManager.getLastKnownLocation(location_provider);

            // getLastKnownLocation returns null when the provider has no cached fix, which forces
            // a live request.
            if ((location == null) || forceSingleUpdateIfGetLocation) {
                // Else request new location
                Log.d("SwA", "Request location");
                singleUpdateResponded = false;
                final LocationProvider listener = this;
                // The handler binds to the calling thread's looper, so this path must run on a
                // thread that has one.
                final Handler handler = new Handler();
                // Give up after a timeout if no update has arrived
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // If no answer came within 5000 ms, report null and cancel the pending
                        // request so a late fix cannot produce a second response.
                        if (!singleUpdateResponded) {
                            respondeLocation(null, false);
                            locationManager.removeUpdates(listener);
                        }
                    }
                }, 5000);
                // A null looper delivers the listener callbacks on the calling thread.
                locationManager.requestSingleUpdate(location_provider, this, null);
            } else
                respondeLocation(new LocationWithName(location, getLocality(location, mContext)), true);
        } else
            respondeLocation(null, false);
    }

    /**
     * Asks the Geocoder for at most one English address. An IOException leaves addresses null and
     * falls through to the coordinate text. For example, latitude 48.85 and longitude 2.35 become
     * "48.850000 2.350000", formatted with the default locale's decimal separator.
     */
    public static String getLocality(Location location, Context context) {
        String locality = "";
        Geocoder geocoder = new Geocoder(context, Locale.ENGLISH);
        List<Address> addresses = null;
        try {
            addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
        } catch (IOException e) {
        }
        if (addresses != null) {
            if (addresses.size() > 0) {
                Address mAddress = addresses.get(0);
                locality = mAddress.getLocality();
            }
        }

        // Fall back to the coordinates when no locality name is known
        if ((locality == null) || (locality.isEmpty())) {
            locality = String.format("%f %f", location.getLatitude(), location.getLongitude());
        }
        return locality;
    }

    @Override
    public void onLocationChanged(Location location) {
        // The flag is set before responding so the timeout runnable will not later report null as
        // well.
        singleUpdateResponded = true;
        respondeLocation(new LocationWithName(location, getLocality(location, mContext)), true);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Log.d("", "onStatusChanged: onStatusChanged");
    }

    @Override
    public void onProviderEnabled(String provider) {
        Log.d("", "onStatusChanged: onProviderEnabled");
    }

    @Override
    public void onProviderDisabled(String provider) {
        Log.d("", "onStatusChanged: onProviderDisabled");
        // A provider turned off mid-request ends the request: the flag stops the timeout, updates
        // are removed, and null is reported.
        singleUpdateResponded = true;
        ((LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
        respondeLocation(null, false);
    }

}
