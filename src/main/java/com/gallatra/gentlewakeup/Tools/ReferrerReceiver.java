/*
 * Stores the install referrer's UTM campaign parameters in the app preferences, logs them as an
 * analytics event, and forwards the broadcast to the campaign tracking receiver. getReferrerParams
 * later rebuilds the stored parameters into a query fragment that carries them all inside one
 * referrer parameter.
 */
package com.gallatra.gentlewakeup.Tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import app.settings2.SettingsUtils;

public class ReferrerReceiver extends BroadcastReceiver {

    public static final String[] utmParams = {"utm_campaign", "utm_source", "utm_medium", "utm_term", "utm_content"};

    public static String getReferrerParams(Context c) {
        SharedPreferences pref = SettingsUtils.getAppPreferences(c);
        String ret = "";
        for (String param : utmParams) {
            if (pref.contains(param) || param.equals("utm_source")) {
                // The first parameter opens with &referrer= and the later ones are joined with
                // %26, the percent-encoded &, so all of them stay inside the referrer value.
                // utm_source is always written, so with nothing stored the result is
                // "&referrer=utm_source%3D_play".
                ret += ret.isEmpty()?"&referrer=":"%26";

                String value = pref.getString(param, "");
                if (param.equals("utm_source")) {
                    value += "_play";
                }
                ret += param + "%3D" + value;
            }
        }
        return ret;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        try {
            String referrer = extras.getString("referrer");
            Map<String, String> paramsMap = SettingsUtils.parseQueryParams(referrer);
            SharedPreferences prefs = SettingsUtils.getAppPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            Bundle params = new Bundle();
            for (String param : utmParams) {
                String value = paramsMap.get(param);
                // Only UTM keys present in this referrer are written; keys absent now keep any
                // earlier stored values.
                if (value != null) {
                    editor.putString(param, value);
                    params.putString(param, value);
                }
            }
            editor.apply();
            FirebaseAnalytics fa = FirebaseAnalytics.getInstance(context);
            fa.logEvent("my_utm", params);
        } catch (UnsupportedEncodingException e) {
            // the campaign receiver is still notified in finally
        } catch (java.lang.NullPointerException e) {
            // missing extras or referrer
        } catch (Exception e) {
            // the campaign receiver is still notified in finally
        } finally {
            // This runs in finally, so the campaign receiver gets the intent even when parsing or
            // saving failed.
            new CampaignTrackingReceiver().onReceive(context, intent);
        }
    }
}
