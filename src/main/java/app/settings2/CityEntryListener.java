/*
 * Dialog button handler that geocodes the city typed into an EditText and passes the first match
 * to a LocationListener2 as a StoredLocation marked manual. When the lookup fails or finds
 * nothing, it shows a message asking for a city and reports no location.
 */
package app.settings2;

import android.content.Context;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.widget.EditText;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import com.gallatra.gentlewakeup.R;

import app.settings.BaseSettingsFragment;
import location.LocationListener2;
import location.StoredLocation;
import logging.AppLog;

public class CityEntryListener implements DialogInterface.OnClickListener {
    private final Context context;
    private final EditText editText;
    private final LocationListener2 listener;

    public CityEntryListener(Context context, EditText editText, BaseSettingsFragment fragment, LocationListener2 listener) {
        this.context = context;
        this.editText = editText;
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String city = editText.getText().toString().trim();
        List<Address> addresses = null;
        try {
            // Only one result is requested; Locale.ENGLISH sets the language the geocoder uses for
            // the returned addresses.
            addresses = new Geocoder(context, Locale.ENGLISH).getFromLocationName(city, 1);
        } catch (IOException e) {
            // An IOException is logged and leaves addresses null, so the message branch below
            // handles it the same as no match.
            AppLog.errorLog.logException(e);
        }
        if (addresses == null || addresses.isEmpty()) {
            SettingsUtils.showMessageDialog(context.getString(R.string.enter_city), context);
            return;
        }
        // The time is the moment of entry, and the trimmed text the user typed becomes the display
        // name instead of any name the geocoder returns.
        StoredLocation location = new StoredLocation("manual");
        location.time = System.currentTimeMillis();
        location.latitude = addresses.get(0).getLatitude();
        location.longitude = addresses.get(0).getLongitude();
        location.displayName = city;
        listener.onLocationResult(location, true, false);
    }
}
