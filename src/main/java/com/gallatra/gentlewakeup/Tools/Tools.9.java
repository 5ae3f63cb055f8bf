package com.gallatra.gentlewakeup.Tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.gallatra.gentlewakeup.FullscreenActivity;
import com.gallatra.gentlewakeup.R;
import com.gallatra.gentlewakeup.SettingsStuff.AppSettings;
import com.gallatra.gentlewakeup.SettingsStuff.Countdown.CountdownListHandler;
import com.gallatra.gentlewakeup.Tools.ToolsBasePackage.ToolsBase;
import com.gallatra.gentlewakeup.WakeupShow.WakeupShow;
import com.gallatra.gentlewakeup.WakeupShow.WakeupShowData;
import com.google.firebase.analytics.FirebaseAnalytics;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class Tools extends ToolsBase{

    public static boolean isSubscription(SkuDetails skuDetails) {
        return skuDetails.getType().equals("subs");
    }

    public static double priceValue(SkuDetails skuDetails) {
        // Google Play reports prices in micros, so 1990000 becomes 1.99.
        return (double) skuDetails.getPriceAmountMicros() / 1000000.0;
    }


    public static void getAllListingDetailsInApp(BillingClient billingClient, AppSettings appSettings, SkuDetailsResponseListener skuDetailsResponseListener) {
        List<String> skuList = new ArrayList<> ();
        for (InAppInfo i: appSettings.ALL_PRODUCTS) {
            skuList.add(i.productId);
            // Each product is also queried under its discount ID, so both the regular and the
            // discounted listing come back in one response.
            skuList.add(appSettings.addDiscountID(i.productId));

        }
        // Bundles are queried only under their own ID, without a discount variant.
        for (InAppInfo i: appSettings.ALL_BUNDLES) {
            skuList.add(i.productId);
        }
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        // Specify a list of SKUs of in-app or subscription items and specify the `skuType` as either `SkuType.INAPP` or `SkuType.SUBS`.
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(), skuDetailsResponseListener);
    }

    public static void getAllListingDetailsSubs(BillingClient billingClient, AppSettings appSettings, SkuDetailsResponseListener skuDetailsResponseListener) {
        List<String> skuList = new ArrayList<> ();
        // Subscriptions need their own SUBS query; an INAPP query does not return them.
        for (InAppInfo i: appSettings.allSubscriptions) {
            skuList.add(i.productId);
            skuList.add(appSettings.addDiscountID(i.productId));
        }
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        // Specify a list of SKUs of in-app or subscription items and specify the `skuType` as either `SkuType.INAPP` or `SkuType.SUBS`.
        params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
        billingClient.querySkuDetailsAsync(params.build(), skuDetailsResponseListener);
    }

    public static void showUnlockMessage(final Context context, AppSettings appSettings) {
        String str = appSettings.getUnlockedFeatureNames(context);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(R.string.new_unlocked_feature)
                + "\n"
                + str
                + "\n"
                + context.getString(R.string.close_settings_once)
        );
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog alert = builder.create();
        alert.show();


    }

    /**
     * Every owned product or subscription not yet marked unlocked is stored as unlocked, each with
     * its own synchronous commit, and a single message lists the unlocked features if at least one
     * was new.
     */
    public static boolean checkForNewUnlocks(BillingClient billingClient, AppSettings appSettings, Context context) {
        List<Purchase> ownedList = listOwnedProducts(billingClient);
        List<String> skuList = skuList(ownedList);
        skuList.addAll(skuList(listOwnedSubscriptions(billingClient)));
        SharedPreferences settings = Tools.getSettings(context);
        boolean aNewUnlock = false;
        for (String sku : skuList) {
            // Already unlocked SKUs are skipped, so rerunning this does not reopen the dialog for
            // the same purchase.
            if (appSettings.isUnlocked(sku, settings) == false) {
                SharedPreferences.Editor editor = settings.edit();
                appSettings.setUnlocked(sku, editor, true);
                editor.commit();
                aNewUnlock = true;
            }
        }
        if (aNewUnlock) {
            showUnlockMessage(context, appSettings);
        }
        return aNewUnlock;
    }
    /**
     * Whole days only, truncated toward zero: 47 hours counts as 1 day.
     */
    public static long getDaysSinceInstallation(SharedPreferences settings) {
        long elapsedTime = System.currentTimeMillis() - getInitialDate(settings);
        return TimeUnit.MILLISECONDS.toDays(elapsedTime);
    }
    public static Bundle getBundleDaysSinceInstallation(Context context) {
        Bundle bundle = new Bundle();
        // The cast to int is fine here because a day count stays far below the int range.
        bundle.putInt("install_days", (int) getDaysSinceInstallation(getSettings(context)));
        return bundle;
    }


    /**
     * Drops everything up to and including the first dot, then turns every remaining dot into an
     * underscore, e.g. "a.b.c" gives "b_c"; a string without a dot only has no dots to replace.
     */
    public static String removeFirstPart(String s) {
        int pos = s.indexOf('.');
        if (pos >= 0) {
            s = s.substring(pos + 1);
        }
        pos = s.indexOf('.');
        s = s.replace('.', '_');
        return s;
    }
    public static String productIDForFirebaseEvent(String productID) {
        productID = removeFirstPart(productID);
        return productID;
    }

    public static void firebaseLogDialogAnswer(Context context, String name, int answer) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putInt("answer", answer);
        mFirebaseAnalytics.logEvent("my_answer_" + name, bundle);
    }



    /**
     * Depth-first search that matches by identity rather than equals, returning the direct parent
     * group of the preference, or null when it is not in the tree.
     */
    private static PreferenceGroup getParent(PreferenceGroup preferenceGroup, Preference preference) {
        int cnt = preferenceGroup.getPreferenceCount();
        for (int i = 0; i < cnt; ++i) {
            Preference current = preferenceGroup.getPreference(i);
            if (current == preference) {
                return preferenceGroup;
            } else if (current instanceof PreferenceGroup) {
                PreferenceGroup result = getParent((PreferenceGroup) current, preference);
                if (result != null) {
                    return result;
                }
            }

        }
        return null;
    }

    public static void removePreference(PreferenceFragment preferenceFragment, Preference preference) {
        PreferenceGroup rootPreferenceGroup = preferenceFragment.getPreferenceScreen();
        PreferenceGroup result = getParent(rootPreferenceGroup, preference);
        if (result == null) {
            // A preference missing from the screen is treated as a programming error rather than
            // ignored.
            throw new RuntimeException("Couldn't find preference");
        } else {
            result.removePreference(preference);
        }
    }


    public static boolean flavorWithoutSystemVolume() {
        return isSeperateApp();
    }

    public static void removeSoundCategoriesForNightClockApp(ListPreference soundPlaylistPreference) {
        if (isSeperateApp()) {
            CharSequenceArrayPair sc = new CharSequenceArrayPair(soundPlaylistPreference.getEntryValues(), soundPlaylistPreference.getEntries());
            removeSoundCategory(sc, "soundCustom");
            removeSoundCategory(sc, "soundInstrumentalWakeup");
            soundPlaylistPreference.setEntries(sc.entries);
            soundPlaylistPreference.setEntryValues(sc.entryValues);
        }
    }

    /**
     * Rebuilds both arrays together so entries and entryValues stay aligned by index; the arrays
     * must have the same length.
     */
    public static void removeSoundCategory(CharSequenceArrayPair sc, String category) {
        ArrayList<String> ll1 = new ArrayList<>();
        ArrayList<String> ll2 = new ArrayList<>();
        for (int i = 0; i < sc.entries.length; i++) {
            String w = sc.entryValues[i].toString();
            if (w.equals(category) == false) {
                ll1.add(sc.entries[i].toString());
                ll2.add(w);
            }
        }
        sc.entries = ll1.toArray(new CharSequence[ll1.size()]);
        sc.entryValues = ll2.toArray(new CharSequence[ll2.size()]);
    }

    public static CharSequenceArrayPair removeSoundCategoriesForPlaylist(CharSequence[] entries, CharSequence[] entryValues) {
        CharSequenceArrayPair sc= new  CharSequenceArrayPair(entries, entryValues);
        removeSoundCategory(sc, "soundPlaylist");
        removeSoundCategory(sc, "soundAll");
        return sc;
    }

    public static void generateAllSounds(boolean premiumMelodies, String playlistString, boolean exclude, Context context, Activity activity, boolean hasPremium, ArrayList<String> entries, ArrayList<String> entryValues) {
        String[] romantic = context.getResources().getStringArray(R.array.soundCategoryValues);
        for (int j = 0; j < romantic.length; j++) {
            String s = romantic[j].toString();
            if (s.equals("soundAll")) {
                continue;
            }
            // With exclude true the category equal to playlistString is skipped; with exclude
            // false only that one category is kept, so one call can gather "everything but" or
            // "only" that category.
            if (exclude && s.equals(playlistString) || exclude == false && s.equals(playlistString) == false) {
                continue;
            }
            // Each category value s must have matching resource arrays named s + "Entries" and s +
            // "Values" of equal length; for a missing name getIdentifier returns 0 and
            // getStringArray throws.
            String[] list3Entries = activity.getResources().getStringArray(activity.getResources().getIdentifier(s + "Entries", "array", activity.getPackageName()));
            String[] list3Values = activity.getResources().getStringArray(activity.getResources().getIdentifier(s + "Values", "array", activity.getPackageName()));
            for (int i = 0; i < list3Values.length; i++) {
                // Only sounds whose premium status equals premiumMelodies are added, so
                // non-premium and premium sounds land in separate calls.
                if (isPremiumMelody(list3Values[i].toString(), hasPremium) == premiumMelodies) {
                    entries.add(list3Entries[i].toString());
                    entryValues.add(list3Values[i].toString());
                }
            }
        }
    }


    public static void setAllSoundsForArrayList(Context context, Activity activity, boolean hasPremium, String playlistString, ArrayList<String> entries, ArrayList<String> entryValues) {
        // Order sets the list layout: all non-premium sounds first, then the premium sounds of the
        // playlist category, then the premium sounds of every other category. "soundAll" is always
        // left out.
        generateAllSounds(false, "", true, context, activity, hasPremium, entries, entryValues);
        generateAllSounds(true, playlistString, false, context, activity, hasPremium, entries, entryValues);
        generateAllSounds(true, playlistString, true, context, activity, hasPremium, entries, entryValues);
    }


    public static void setAllSoundsForPreference(Context context, Activity activity, ListPreference soundList, boolean hasPremium, String playlistString) {
        ArrayList<String> entries = new ArrayList<>();
        ArrayList<String> entryValues = new ArrayList<>();
        setAllSoundsForArrayList(context, activity, hasPremium, playlistString, entries, entryValues);
        soundList.setEntries(entries.toArray(new CharSequence[entries.size()]));
        soundList.setEntryValues(entryValues.toArray(new CharSequence[entryValues.size()]));


    }


    /**
     * Returns the size in pixels before scaling, so a later setTextSize with COMPLEX_UNIT_PX can
     * restore it exactly; getTextSize is already in px, e.g. 40 px with factor 1.5 becomes 60 px.
     */
    public static float scaleAndSaveTextView(TextView view, float factor) {
        float savedTextSize = view.getTextSize();
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX,  view.getTextSize() * factor);
        return savedTextSize;
    }

    public static ViewGroup.LayoutParams scaleAndSaveLayoutParams(View view, float factor) {
        ViewGroup.LayoutParams oldLayoutParams;
        ViewGroup.LayoutParams mLayoutParams= view.getLayoutParams();
        // The old values are copied into fresh LayoutParams before scaling because the view's own
        // object is changed in place below; returning it uncopied would make restore a no-op.
        if (mLayoutParams instanceof ViewGroup.MarginLayoutParams) {
            oldLayoutParams = new ViewGroup.MarginLayoutParams(mLayoutParams.width, mLayoutParams.height);
            ((ViewGroup.MarginLayoutParams) oldLayoutParams).leftMargin = ((ViewGroup.MarginLayoutParams) mLayoutParams).leftMargin;
            ((ViewGroup.MarginLayoutParams) oldLayoutParams).rightMargin = ((ViewGroup.MarginLayoutParams) mLayoutParams).rightMargin;
            ((ViewGroup.MarginLayoutParams) oldLayoutParams).topMargin = ((ViewGroup.MarginLayoutParams) mLayoutParams).topMargin;
            ((ViewGroup.MarginLayoutParams) oldLayoutParams).bottomMargin = ((ViewGroup.MarginLayoutParams) mLayoutParams).bottomMargin;
        } else {
            oldLayoutParams = new ViewGroup.LayoutParams(mLayoutParams.width, mLayoutParams.height);
        }

        if (mLayoutParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) mLayoutParams).leftMargin = (int) (factor * ((ViewGroup.MarginLayoutParams) mLayoutParams).leftMargin);
            ((ViewGroup.MarginLayoutParams) mLayoutParams).rightMargin = (int) (factor * ((ViewGroup.MarginLayoutParams) mLayoutParams).rightMargin);
            ((ViewGroup.MarginLayoutParams) mLayoutParams).topMargin = (int) (factor * ((ViewGroup.MarginLayoutParams) mLayoutParams).topMargin);
            ((ViewGroup.MarginLayoutParams) mLayoutParams).bottomMargin = (int) (factor * ((ViewGroup.MarginLayoutParams) mLayoutParams).bottomMargin);
        }

        // Width and height are scaled as raw ints, so negative constants such as MATCH_PARENT (-1)
        // or WRAP_CONTENT (-2) would also be multiplied; with factor 2, -1 becomes -2. Truncation
        // applies too: 15 * 0.5 gives 7.
        mLayoutParams.width = (int) (mLayoutParams.width * factor);
        mLayoutParams.height = (int) (mLayoutParams.height * factor);
        view.setLayoutParams(mLayoutParams);
        return oldLayoutParams;
    }
    /**
     * Expects savedLayoutParams from scaleAndSaveLayoutParams on the same view, so a
     * MarginLayoutParams view always has margins saved in a MarginLayoutParams to cast back.
     */
    public static void restoreSavedLayoutParams(View view, ViewGroup.LayoutParams savedLayoutParams) {
        ViewGroup.LayoutParams mLayoutParams= view.getLayoutParams();
        mLayoutParams.width = savedLayoutParams.width;
        mLayoutParams.height = savedLayoutParams.height;
        if (mLayoutParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) mLayoutParams).leftMargin = ((ViewGroup.MarginLayoutParams) savedLayoutParams).leftMargin;
            ((ViewGroup.MarginLayoutParams) mLayoutParams).rightMargin = ((ViewGroup.MarginLayoutParams) savedLayoutParams).rightMargin;
            ((ViewGroup.MarginLayoutParams) mLayoutParams).topMargin = ((ViewGroup.MarginLayoutParams) savedLayoutParams).topMargin;
            ((ViewGroup.MarginLayoutParams) mLayoutParams).bottomMargin = ((ViewGroup.MarginLayoutParams) savedLayoutParams).bottomMargin;
        }
        view.setLayoutParams(mLayoutParams);
    }

    public static void updateClothesProfiles(ListPreference clothesProfile, AppSettings appSettings) {
        ArrayList<String> df12 = new ArrayList<>();
        ArrayList<String> df13 = new ArrayList<>();
        // Entry values are the handler indices as strings, so the stored value is a position in
        // clothSettingsHandler and goes stale if that array is reordered.
        for (int i = 0; i < appSettings.weatherSettingsHandler.clothSettingsHandler.length; i++ ) {
            df13.add(String.valueOf(i));
            df12.add(appSettings.weatherSettingsHandler.clothSettingsHandler[i].weatherActivity);
        }
        clothesProfile.setEntries((CharSequence[]) df12.toArray(new CharSequence[df12.size()]));
        clothesProfile.setEntryValues((CharSequence[]) df13.toArray(new CharSequence[df13.size()]));
    }

    public static void showToastRelView(Context context, View view, String s, int dx, int dy) {
        Toast toast = Toast.makeText(context, s, Toast.LENGTH_SHORT);
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Positions the toast in absolute screen coordinates, offset by dx and dy from the view's
        // top-left corner.
        toast.setGravity(Gravity.TOP | Gravity.LEFT, location[0] + dx, location[1] + dy);
        toast.show();
    }

    public static void showFirstUserInfo(Context context, String key, String m_title, String m_msg, ListenerEvent listenerEvent) {
        final SharedPreferences settings = Tools.getSettings(context);
        // Skips the dialog and fires the listener at once if tips were turned off, this key was
        // already seen, or the recorded initial version is below 436; listenerEvent therefore runs
        // exactly once on every path, including both buttons.
        if (settings.getBoolean("noMoreTips", false) || settings.getBoolean(key, false) || hasInitialVersion(settings) && Tools.getInitialVersion(settings) < 436) {
            listenerEvent.onEvent();
            return;
        }
        AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
        alertbox.setTitle(m_title);
        alertbox.setMessage(m_msg);
        // Not cancelable, so back or an outside tap cannot close the dialog without running a
        // button handler and the listener.
        alertbox.setCancelable(false);
        alertbox.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean(key, true);
                editor.apply();
                listenerEvent.onEvent();
            }
        });
        alertbox.setNegativeButton(R.string.no_more_tips, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("noMoreTips", true);
                editor.apply();
                listenerEvent.onEvent();
            }
        });
        alertbox.create().show();
    }

    public static boolean soundUriValid(Context context, Uri mediaPath) {
        boolean validResult = false;
        // Reads the DATA column, the file path, so the URI counts as valid only if the row exists
        // and the file is still on disk.
        final String[] selection = {MediaStore.Audio.Media.DATA};
        Cursor cursor;
        try {
            cursor = context.getContentResolver().query(mediaPath, selection, null, null, null);
        } catch (SecurityException e) {
            debugLogger.addException(e);
            return false;
        }
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                final String filePath = cursor.getString(0);
                File validFile = new File(filePath);
                validResult = validFile.exists();
            } else {
                validResult = false;
            }
            cursor.close();
        }
        return validResult;
    }

    public static WakeupShowData createWakeupShowData(boolean autoSlide, boolean weatherAnimation, int weatherPresentDuration, boolean weatherCompactView, int forecastResolution, boolean countdownCompactView, boolean showClothesSymbols, int clothIndex, boolean showGoodMorning, String goodMorningText, int goodMorningPresentDuration, boolean showCountdowns, int countdownsPresentDuration, float brightness, int selectCountdown, String currentCountdown,  CountdownListHandler countdownListHandler, boolean showWorkout, int workoutPresentDuration, boolean autoStartWorkout, InAppInfo inAppInfo) {
        WakeupShowData wakeupShowData = new WakeupShowData();
        wakeupShowData.showClothesSymbols = showClothesSymbols;
        wakeupShowData.clothIndex = clothIndex;
        wakeupShowData.weatherAnimation = weatherAnimation;
        wakeupShowData.showGoodMorning = showGoodMorning;
        wakeupShowData.showWorkout = showWorkout;
        wakeupShowData.goodMorningText = goodMorningText;
        wakeupShowData.goodMorningPresentDuration = goodMorningPresentDuration;
        wakeupShowData.showCountdowns = showCountdowns;
        wakeupShowData.selectCountdown = selectCountdown;
        wakeupShowData.currentCountdown = currentCountdown;
        wakeupShowData.countdownListHandler = countdownListHandler;
        wakeupShowData.autoSlide = autoSlide;
        wakeupShowData.weatherPresentDuration = weatherPresentDuration;
        wakeupShowData.countdownsPresentDuration = countdownsPresentDuration;
        wakeupShowData.weatherCompactView = weatherCompactView;
        wakeupShowData.forecastResolution = forecastResolution;
        wakeupShowData.countdownCompactView = countdownCompactView;
        wakeupShowData.brightness = brightness;
        wakeupShowData.workoutPresentDuration = workoutPresentDuration;
        wakeupShowData.autoStartWorkout = autoStartWorkout;
        wakeupShowData.inAppInfo = inAppInfo;

        return wakeupShowData;
    }

    public static void showWakeupShow(Activity activity, int requestCode, AppSettings appSettings, WakeupShowData wakeupShowData) {
        Intent intent10 = new Intent(activity, WakeupShow.class);
        intent10.putExtra("appSettings", appSettings);

        // The lamp brightness takes priority; in night clock mode the moon alpha applies, and
        // otherwise the caller's brightness stays as given.
        if (FullscreenActivity.lampOn) {
            //flashlight is switched on
            wakeupShowData.brightness = appSettings.lightAlpha;
        } else if (FullscreenActivity.mode == FullscreenActivity.Mode.NIGHT_CLOCK) {
            wakeupShowData.brightness = appSettings.nightModeHandler.infoAlphaNightModeMoon;
        }
        // requestCode goes into the data as well as into startActivityForResult, so the shown
        // activity can read it.
        wakeupShowData.requestCode = requestCode;
        wakeupShowData.toIntent(intent10);
        activity.startActivityForResult(intent10, requestCode);
    }





    public static String getLocaleStringResource(Locale requestedLocale, int resourceId, Context context)
    {
        String result;


        // From API 17, a copied configuration gives a separate context, leaving the app's shared
        // Resources untouched.
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.JELLY_BEAN_MR1) { // jellybean
            Configuration config = new Configuration(context.getResources().getConfiguration());
            config.setLocale(requestedLocale);
            result=  context.createConfigurationContext(config).getText(resourceId).toString();
        }
        else{ // Older

            // Older devices change the shared Resources locale for a moment and then put it back,
            // so other code reading resources during this call could see the requested locale.
            Resources resources = context.getResources();
            Configuration config = resources.getConfiguration();
            Locale savedLocale = config.locale;
            config.locale = requestedLocale;
            resources.updateConfiguration(config, null);

            // retrieve resources from desired locale
            result = resources.getString(resourceId);

            // restore original locale
            config.locale = savedLocale;
            resources.updateConfiguration(config, null);
        }

        return result;
    }

    public static void askCheckNewVersion(final Context context, int titleResID, int msgResID) {
        AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
        alertbox.setTitle(titleResID);
        alertbox.setMessage(context.getString(msgResID) + " " + context.getString(R.string.check_for_new_version));
        alertbox.setCancelable(false);
        alertbox.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                //go to download Site of app
                Tools.openURL(context, Tools.getDownloadLink(context));
            }
        });

        alertbox.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });
        alertbox.create().show();

    }

    public static String decodeURLString(String str){
        // Returns null if UTF-8 is reported as unsupported, so callers receive null instead of an
        // exception.
        String result = null;
        try {
            result = URLDecoder.decode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String decodeURL(Uri uri) {
        return decodeURLString(uri.toString());
    }

}
