/*
 * Keeps an ordered list of StoredLocation entries with one current position, and persists each
 * entry to SharedPreferences under the prefix locationListIndex plus its position. The
 * locationListName key marks that a list was saved, and load changes nothing when it is absent.
 */
package weather;

import android.content.SharedPreferences;

import java.io.Serializable;
import java.util.ArrayList;

import location.StoredLocation;

public class LocationList implements Serializable {
    /**
     * Raw list; getCurrent and save cast each element to StoredLocation.
     */
    public ArrayList locations;
    public int currentIndex;

    public LocationList() {
        locations = new ArrayList();
    }

    public void load(SharedPreferences p) {
        String name = p.getString("locationListName", null);
        if (name != null) {
            locations.clear();
            int size = p.getInt("locationListSize", 0);
            currentIndex = p.getInt("locationListCurrentIndex", 0);
            for (int t = 0; t < size; t++) {
                StoredLocation l = StoredLocation.load(p, "locationListIndex" + String.valueOf(t));
                locations.add(l);
            }
        }
    }

    public void save(SharedPreferences.Editor p) {
        p.putInt("locationListSize", locations.size());
        p.putString("locationListName", "locationList");
        p.putInt("locationListCurrentIndex", currentIndex);
        for (int t = 0; t < locations.size(); t++) {
            StoredLocation l = (StoredLocation) locations.get(t);
            l.save(p, "locationListIndex" + String.valueOf(t));
        }
    }

    /**
     * Returns null only for an empty list; otherwise currentIndex must be in range or get throws.
     */
    public StoredLocation getCurrent() {
        if (locations.size() == 0) return null;
        return (StoredLocation) locations.get(currentIndex);
    }

    /**
     * Replaces the entry at currentIndex, or appends when currentIndex equals the size.
     */
    public void setCurrent(StoredLocation l) {
        if (currentIndex < locations.size()) locations.remove(currentIndex);
        locations.add(currentIndex, l);
    }

    public String toString() {
        String s = ", locationListSize=" + locations.size();
        return s;
    }

}
