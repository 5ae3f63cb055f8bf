/*
 * Obtains one device location and reports it through the inherited deliver call, as a
 * StoredLocation with a place name on success or with a false flag otherwise. fetch checks both
 * location permissions on API 23 and up and either asks for them, with the answer arriving in
 * onRequestPermissionsResult, or goes straight to getLocationFromSystem. That method picks a
 * provider and delivers a cached fix at once, or asks for one update and races it against a
 * five-second timer. singleUpdateResponded is shared by the listener callbacks and the timer so
 * that the timer does not report a failure after an answer.
 */
package app.weather2;

import android.Manifest;
import android.content.Context;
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
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.gallatra.gentlewakeup.Tools.PermissionProxyPackage.PermissionRequesterPackage.PermissionRequester;
import com.gallatra.gentlewakeup.Tools.PermissionProxyPackage.PermissionRequesterPackage.PermissionResultListener;

import app.settings2.SettingsUtils;
import location.LocationFetcher;
import location.StoredLocation;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Gets the device location through the Android LocationManager and answers through
 * deliver, asking for runtime location permission first when it is needed.
 */
public class LocationFinder extends LocationFetcher implements LocationListener, PermissionResultListener {

    /**
     * Set false just before a single update is requested, and set true by onLocationChanged or
     * onProviderDisabled; the timeout runnable delivers a failure only while it is still false.
     */
    boolean singleUpdateResponded;

    /**
     * Both coarse and fine permission must be granted to skip the request; if either is missing,
     * both are requested together under request code 1, which onRequestPermissionsResult matches.
     */
    @Override
    public void fetch(final Context context, PermissionRequester permissionRequester, boolean fastFix) {
        if (Build.VERSION.SDK_INT >= 23) {
            // 6.0 Marshmallow +
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                permissionRequester.requestPermissions(new String[] {Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION}, 1, this);
                // will call onRequestPermissionsResult after user has allowed or denied
            } else {
                getLocationFromSystem();
            }
        } else {
            getLocationFromSystem();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, final int[] grantResults) {
        // Called from PermissionRequester
        switch (requestCode) {
            // Both grants are checked by index, in the order they were requested in fetch; an
            // empty or one-element result counts as a denial and is answered through deliver with
            // false.
            case 1:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    getLocationFromSystem();
                } else {
                    deliver(location, false);
                }
            default:
                break;
        }
    }

    /**
     * Uses the inherited context field rather than the context passed to fetch, and answers every
     * path through deliver, either immediately or from a later callback or the timer.
     */
    private void getLocationFromSystem() {

        // Get the location manager
        final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // Define the criteria how to select the locatioin provider
        Criteria criteria = new Criteria();
        // These criteria are used only by the final getBestProvider fallback; the explicit
        // provider chain above it ignores them.
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        criteria.setCostAllowed(false);
        String provider;

        // Network is preferred only when the internet is also reachable; otherwise GPS, then
        // passive, then whatever enabled provider best fits the criteria. getBestProvider with
        // true returns null when no enabled provider fits, which leads to the failure branch
        // below.
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) &&
                SettingsUtils.isInternetConnected(context)) {
            provider = LocationManager.NETWORK_PROVIDER;
        } else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        } else if (locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
            provider = LocationManager.PASSIVE_PROVIDER;
        } else {
            provider = locationManager.getBestProvider(criteria, true);
        }

        // Initialize the location fields
        if (provider != null) {
            // A cached fix from the chosen provider answers at once, so no listener or timer is
            // started.
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                deliver(new StoredLocation(location, getLocality(location, context)), true);
            }
            else {
                // No cached location, request a single update
                Log.d("SwA", "Request location");
                // Reset before the timer and the request are set up, so an answer from an earlier
                // request cannot suppress this request's timeout.
                singleUpdateResponded = false;
                final LocationListener locationListener = this;
                // The Handler posts to the calling thread's Looper, so the timer runs on the same
                // thread that requested the update. After 5000 ms without an answer it reports
                // failure and removes this listener, so a late fix cannot deliver a second time.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // After 5 sec if still no location is found
                        if (!singleUpdateResponded) {
                            deliver(null, false);
                            locationManager.removeUpdates(locationListener);
                        }
                    }
                }, 5000);
                // A null Looper makes the callbacks run on the calling thread's Looper, the same
                // thread as the timeout, so the flag is read and written from one thread.
                locationManager.requestSingleUpdate(provider, this, null);
            }
        }
        else {
            // No specific location provider found
            deliver(null, false);
        }
    }


    /**
     * Reverse-geocodes with an English locale and asks for at most one address. If that fails or
     * gives no locality, it falls back to the coordinates, e.g. 48.1, 11.5 gives "48.100000
     * 11.500000"; String.format uses the default locale, so the decimal separator can differ.
     */
    public static String getLocality(Location location, Context context) {
        Geocoder geocoder;
        List<Address> addresses = null;
        geocoder = new Geocoder(context, Locale.ENGLISH);
        try {
            // An IOException is swallowed and leaves addresses null, which routes to the
            // coordinate fallback below.
            addresses = geocoder.getFromLocation(
                    location.getLatitude(),
                    location.getLongitude(),
                    1);
        } catch (IOException ioException) {
        }
        String locationName = "";
        if (addresses != null && addresses.size() > 0)
            locationName = addresses.get(0).getLocality();
        // getLocality on the first address may itself be null, so both null and empty names fall
        // back to coordinates.
        if (locationName == null || locationName.isEmpty()) {
            // We will display the coordinates instead of the name
            locationName = String.format("%f %f", location.getLatitude(), location.getLongitude());
        }
        return locationName;
    }

    /**
     * Marks the request answered before delivering, so the pending timeout does nothing when it
     * fires.
     */
    @Override
    public void onLocationChanged(Location location) {
        singleUpdateResponded = true;
        deliver(new StoredLocation(location, getLocality(location, context)), true);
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
        // Counts as an answer, so the timeout will not report a second failure; the listener is
        // removed, so a later fix does not answer again.
        singleUpdateResponded = true;
        ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
        deliver(null, false);
    }
}
