/*
 * Holds a city search over a JSON city list, next to the settings and API key passed to
 * WeatherInfoBase. searchCity reads the list once as a stream, sorts every name that contains the
 * query into one of four ranked buckets, and merges the buckets into at most size results.
 */
package com.gallatra.gentlewakeup.Weather;

import android.content.SharedPreferences;
import android.util.JsonReader;

import com.gallatra.gentlewakeup.Weather.Handler.WeatherInfoBase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;

public class WeatherInfo extends WeatherInfoBase {


    public WeatherInfo(SharedPreferences mSettings, String apiKey) {
        super(mSettings, apiKey);
    }



    /**
     * Each entry must list its fields in the order id, name, country, then an object holding lat
     * and then lon, because field names are read and ignored. Matching ignores case after the
     * query is trimmed. Reading stops as soon as size whole-word prefix matches are found, so the
     * stream may be left partly read.
     */
    public static City[] searchCity(String str, InputStream citylist, int size) {
        str = str.trim().toLowerCase();
        InputStreamReader isReader = new InputStreamReader(citylist);
        BufferedReader reader = new BufferedReader(isReader);
        JsonReader jsonReader = new JsonReader(isReader);
        City[] citysearch = new City[size];
        City[] citysearch0 = new City[size];
        City[] citysearch1 = new City[size];
        City[] citysearch2 = new City[size];
        int currentsize0 = 0, currentsize1 = 0, currentsize2 = 0;
        int currentSize = 0;
        try {
            jsonReader.beginArray();
            while (jsonReader.hasNext() && currentSize < size) {
                while (jsonReader.hasNext() && currentSize < size) {
                    jsonReader.beginObject();
                    int id;
                    String name;
                    String country;
                    double lon, lat;
                    jsonReader.nextName();
                    id = jsonReader.nextInt();
                    jsonReader.nextName();
                    name = jsonReader.nextString();
                    jsonReader.nextName();
                    country = jsonReader.nextString();
                    jsonReader.nextName();
                    jsonReader.beginObject();
                    jsonReader.nextName();
                    lat = jsonReader.nextDouble();
                    jsonReader.nextName();
                    lon = jsonReader.nextDouble();
                    String oname = name.toLowerCase();
                    int pos = oname.indexOf(str);
                    // Query "york": "York" and "York Harbor" go straight into the result;
                    // "Yorkton" begins with it but runs into a longer word, so it goes to bucket
                    // 0.
                    if (pos == 0) {
                        if (oname.length() == str.length() || oname.charAt(str.length()) == ' ' || oname.charAt(str.length()) == '-') {
                            citysearch[currentSize] = new City(id, name, country, lat, lon);
                            currentSize++;
                        } else {
                            if (currentsize0 < size) {
                                citysearch0[currentsize0] = new City(id, name, country, lat, lon);
                                currentsize0++;
                            }
                        }
                    }
                    else if (pos > 0 && (oname.charAt(pos - 1) == ' ' || oname.charAt(pos - 1) == '-') &&
                            (oname.length() == str.length() + pos || oname.charAt(str.length() + pos) == ' '
                                    || oname.charAt(str.length() + pos) == '-')) {
                        if (currentsize1 < size) {
                            citysearch1[currentsize1] = new City(id, name, country, lat, lon);
                            currentsize1++;
                        }
                    }
                    else if (pos > 0) {
                        if (currentsize2 < size) {
                            citysearch2[currentsize2] = new City(id, name, country, lat, lon);
                            currentsize2++;
                        }
                    }
                    // The closing calls are skipped once the result is full, since the loops then
                    // exit without reading further.
                    if (currentSize < size) {
                        jsonReader.endObject();
                        jsonReader.endObject();
                    }
                }
                // Reached with room left only when the array is exhausted, so the array is closed
                // and the outer loop ends; when the result is full, the outer condition ends it
                // instead.
                if (currentSize < size) {
                    jsonReader.endArray();
                    break;
                }
            }
        } catch (IOException e) {
            // A read error keeps whatever was matched up to that point and still returns it.
            e.printStackTrace();
        }
        // Fill order is whole-word prefix, then inner whole word (bucket 1), then prefix of a
        // longer word (bucket 0), then any other inner substring (bucket 2), each in file order,
        // until size entries are filled.
        int j = 0, k = 0, l = 0;
        while (currentSize < size && j < currentsize1) { citysearch[currentSize] = citysearch1[j];currentSize++; j++;}
        while (currentSize < size && k < currentsize0) { citysearch[currentSize] = citysearch0[k];currentSize++; k++;}
        while (currentSize < size && l < currentsize2) { citysearch[currentSize] = citysearch2[l];currentSize++; l++;}
        // The array is trimmed to the number of entries filled, so no null slots are returned.
        return Arrays.copyOf(citysearch, currentSize);
    }
}
