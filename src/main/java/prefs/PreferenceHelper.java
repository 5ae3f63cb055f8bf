/*
 * Static helpers for a preference-based settings UI, built on the platform preference framework
 * and an app-level shared preferences store. One group gates features behind premium access: when
 * access is missing it marks a preference with a lock icon or title note, then replaces its click
 * handling so that a click undoes the preference's own action and sends the user to a purchase
 * screen or a full-app dialog. Other helpers filter and relabel list entries, show one-time tips,
 * read install markers such as InitialDate and InitialVersion, migrate dynamic features and format
 * strings.
 */
package prefs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.SwitchPreference;
import android.preference.TwoStatePreference;
import android.util.Log;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import alarms.AlarmState;
import app.countdown.CountdownConfig;
import app.countdown.CountdownList;
import app.countdown.CountdownWidgetConfig;
import detection.DetectionState;
import app.settings.AlarmBundle;
import app.settings.AppSettings;
import app.settings.BaseSettingsFragment;
import app.sound.PlaylistSound;
import app.wakeup.pages.WakeupPageState;
import com.gallatra.gentlewakeup.R;
import com.gallatra.gentlewakeup.SettingsStuff.BaseSettingsActivity;
import com.gallatra.gentlewakeup.SettingsStuff.PremiumPreferenceActivity;
import com.gallatra.gentlewakeup.Tools.SliderPreference;
import com.gallatra.gentlewakeup.alarm.AlarmManagement;
import location.LocationFetcher;
import location.LocationListener;
import location.StoredLocation;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import core.Action;
import core.Alarmable;
import core.AppLog;

public abstract class PreferenceHelper extends AppLog {
    public static boolean active;
    static public int defaultOption = 0;
    /**
     * Passed as the display mode by launchSettingsWithDefaults; createPlayRequest passes
     * defaultOption in the same argument position instead.
     */
    public static int MODE_TIMER= 3;
    static boolean pending;

    /**
     * The dialog cannot be cancelled, so it closes only through one of its three buttons. OK hands
     * the typed text to CityEntryListener. Detect asks the fetcher for a location with the true
     * and false flags shown. Cancel only closes the dialog, because AlertDialog buttons dismiss it
     * on their own.
     */
    public static void showCityEntryDialog(final Context context, final Activity activity, final BaseSettingsFragment fragment, final DetectionState state, final LocationFetcher fetcher, final StoredLocation location, final LocationListener locationListener) {
        final EditText edittext = new EditText(context);
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setCancelable(false);
        alert.setMessage(R.string.enter_city);
        alert.setView(edittext);

        alert.setPositiveButton(R.string.ok, new CityEntryListener(context, edittext, fragment, locationListener));

        alert.setNeutralButton(R.string.detect, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                fetcher.request(locationListener, activity, context, state, location, true, false);
            }
        });

        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        alert.show();
    }

    /**
     * Looks for the group that holds pref anywhere under the fragment's screen and removes pref
     * from that group. A preference that is not on the screen is treated as a programming error
     * and throws instead of being ignored.
     */
    public static void removePreferenceFromScreen(PreferenceFragment fragment, Preference pref) {
        PreferenceGroup group= findParentGroup(fragment.getPreferenceScreen(), pref);
        if(group==null)
            throw new RuntimeException("Couldn't find preference");
        group.removePreference(pref);
    }

    /**
     * Builds a single-countdown list from the widget's countdown with the recent-period and
     * anniversary memorial flags removed, then starts the wakeup show in MODE_TIMER. The removals
     * are made on the clone() result, not on config.countdown directly.
     */
    public static void launchSettingsWithDefaults(BaseSettingsActivity activity, int ireq, AlarmBundle alarmBundle, CountdownWidgetConfig config) {
        CountdownList list= new CountdownList();
        CountdownConfig countdown= config.countdown.clone();
        countdown.removeMemorial(CountdownConfig.FLAG_LAST_MONTH);
        countdown.removeMemorial(CountdownConfig.FLAG_LAST_4_WEEKS);
        countdown.removeMemorial(CountdownConfig.FLAG_LAST_3_WEEKS);
        countdown.removeMemorial(CountdownConfig.FLAG_LAST_2_WEEKS);
        countdown.removeMemorial(CountdownConfig.FLAG_LAST_WEEK);
        countdown.removeMemorial(CountdownConfig.FLAG_LAST_10_DAYS);

        countdown.removeMemorial(CountdownConfig.FLAG_ANNIVERSARIES);
        list.countdowns.add(countdown);

        WakeupPageState page= createDisplayOptions(false, false, 0, false, alarmBundle.appSettings.weatherSettings.forecastResolution,
                false, false, 0, false, "", 0, true, 0, alarmBundle.appSettings.infoAlphaWakeupShow, MODE_TIMER, "", list, false, 0, false);

        startWakeupShow(activity, ireq, alarmBundle.appSettings, page);
    }

    /**
     * FLAG_IMMUTABLE exists only from API 23, so older devices get the flags unchanged. For
     * example, FLAG_UPDATE_CURRENT becomes FLAG_UPDATE_CURRENT|FLAG_IMMUTABLE on API 23 and later.
     */
    public static int withImmutableFlag(int flags) {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return flags;
    }

    /**
     * When b is true the target is cleared first, so it ends up holding exactly the copied
     * entries. Otherwise the copied entries are merged over the existing keys. Everything goes
     * through one editor and one apply, so readers of the target see the change as a single
     * update.
     */
    static public void copyPreferences(SharedPreferences from, SharedPreferences to, boolean b) {
        SharedPreferences.Editor pEdit = to.edit();
        if(b)
            pEdit.clear();
        copyPreferencesToEditor(from, pEdit);
        pEdit.apply();
    }

    public static long maxLong(long a, long b) {
        return Math.max(a, b);
    }

    /**
     * InitialVersion defaults to -1 when absent, so any stored value of zero or more counts as
     * present.
     */
    static public boolean hasInitialVersion(SharedPreferences prefs) {return getInitialVersion(prefs)>=0;}

    /**
     * Same as applyPremiumLockWithFlag with the dynamic-feature flag set to false; the gate is
     * checked against bundle.inAppInfo.
     */
    static public boolean applyPremiumLock(Preference preference, Context context, BaseSettingsActivity activity, final AlarmBundle bundle, final int ireq, Preference.OnPreferenceChangeListener onPreferenceChangeListener, Preference.OnPreferenceClickListener onPreferenceClickListener) {
        return applyPremiumGate(preference, false, context, activity, bundle, bundle.inAppInfo, ireq, onPreferenceChangeListener, onPreferenceClickListener);
    }

    /**
     * With access, the premium entry's title is blanked. Without access, the title shows the
     * free-try text filled in with getRepeatLimit().
     */
    public static void updatePremiumTitle(BaseSettingsFragment fragment, Context context, AlarmBundle bundle) {
        Preference premium= fragment.findPreference("premium");
        if(bundle.appSettings.hasAccess(bundle.inAppInfo.productId, getAppPreferences(context))) {
            premium.setTitle("");
        }
        else
            premium.setTitle(String.format(context.getString(R.string.premium_try_free), PreferenceHelper.getRepeatLimit()));
    }

    /**
     * Not cancellable, so the user must choose between opening the store listing and No.
     */
    static public void showGetFullAppDialog(final Context context, String content) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.get_full_app);
        builder.setMessage(content);
        builder.setIcon(R.drawable.gentle_wakeup);
        builder.setCancelable(false);
        builder.setPositiveButton("Play Store", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                openPlayStoreListing(context);
                // User clicked OK button
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // User cancelled the dialog
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Rebuilds the list in place from its current entries. It runs them through filterEntries, so
     * labels may gain prefixes or a premium note and locked pairs may disappear; the arrays stay
     * index-aligned.
     */
    public static void refreshListPreferenceEntries(ListPreference preference, Context context, AlarmBundle bundle, boolean onlyPersonal) {
        CharSequence[] entryValues= preference.getEntryValues();
        CharSequence[] entries= preference.getEntries();
        ArrayList<String> e_entr = new ArrayList<String>();
        ArrayList<String> e_vals = new ArrayList<String>();

        filterEntries(bundle, entries, entryValues, e_entr, e_vals, onlyPersonal, context);

        preference.setEntries(e_entr.toArray(new CharSequence[e_entr.size()]));
        preference.setEntryValues(e_vals.toArray(new CharSequence[e_vals.size()]));
    }

    /**
     * Reshuffles the intro index before the page state is built, so each play request can start at
     * a different intro item. The mode is defaultOption and introSettings is passed as the
     * content.
     */
    public static WakeupPageState createPlayRequest(AppSettings appSettings) {
        if(appSettings.introSettings!=null)
            appSettings.introSettings.randomizeIndex();

        WakeupPageState cr= PreferenceHelper.createDisplayOptions(false, false, 0, appSettings.weatherSettings.weatherCompactView,
                appSettings.weatherSettings.forecastResolution, appSettings.introSettings.compactView, false,
                0, false, "",
                0,
                true, 0, appSettings.infoAlphaWakeupShow, PreferenceHelper.defaultOption, "", appSettings.introSettings, false, 0, false);
        return cr;
    }

    /**
     * Decodes the input twice, so double-encoded text comes out plain: "a%253D1" becomes "a%3D1"
     * and then "a=1". Each '&' token is split at its first '=', so "k=a=b" maps k to "a=b".
     * LinkedHashMap keeps the order of the keys; a repeated key keeps its first position but takes
     * the last value.
     */
    public static Map parseQueryParams(String rawBase64) throws UnsupportedEncodingException {
        String query= URLDecoder.decode(URLDecoder.decode(rawBase64, "UTF-8"), "UTF-8");

        Map<String,String> map = new LinkedHashMap<>();
        for(String token: query.split("&")) {
            int i= token.indexOf("=");
            map.put(token.substring(0, i), token.substring(i+1));
        }
        return map;
    }

    /**
     * Returns false only while a last version is stored (zero or more) and fewer than days whole
     * days have passed since InitialDate. For days=3, an elapsed 2.9 days truncates to 2 and gives
     * false. A missing InitialDate reads as 0, so the elapsed time is huge and the result is true.
     */
    public static boolean isDueAfterDays(SharedPreferences prefs, int days) {
        long currentTimeMillis= System.currentTimeMillis();

        long initialDate= PreferenceHelper.getInitialDate(prefs);
        if (getLastVersion(prefs)>=0 && TimeUnit.MILLISECONDS.toDays(currentTimeMillis-initialDate)<days)
            return false;
        return true;
    }

    static public boolean applyPremiumLockWithFlag(Preference preference, boolean needsDynamicFeatureInstallation, Context context, BaseSettingsActivity activity, final AlarmBundle bundle, final int ireq, Preference.OnPreferenceChangeListener onPreferenceChangeListener, Preference.OnPreferenceClickListener onPreferenceClickListener) {
        return applyPremiumGate(preference, needsDynamicFeatureInstallation, context, activity, bundle, bundle.inAppInfo, ireq, onPreferenceChangeListener, onPreferenceClickListener);
    }

    /**
     * Drops the pairs whose display entry is "soundPlaylist" or "soundAll"; removeEntryByValue
     * compares entry labels, not values.
     */
    static public EntryData buildSoundEntries(CharSequence[] entries, CharSequence[] entryValues) {
        EntryData data= new EntryData(entries, entryValues);
        removeEntryByValue(data, "soundPlaylist");
        removeEntryByValue(data, "soundAll");
        return data;
    }

    public static void showPremiumNotice(Context context, String videoId, int videoResult) {
        playYoutubeVideo(context, videoId, true, videoResult);
    }

    /**
     * entryValues must be at least as long as entries, because both are indexed by i. Only the
     * label is decorated: "playlist" values gain the playlist prefix and list name, http values
     * gain the radio prefix, and full-app items without access get the premium note. The value is
     * stored unchanged. Full-app items are left out entirely while isPremiumLocked() is true.
     */
    public static void filterEntries(AlarmBundle bundle, CharSequence[] entries, CharSequence[] entryValues, ArrayList<String> e_entr, ArrayList<String> e_vals, boolean forFullAppPromo, Context context) {
        for (int i = 0; i < entries.length; i++) {
            String s_entr= entries[i].toString();
            String s_val= entryValues[i].toString();

            boolean b_partOfFullApp = isNotBuiltInSound(s_val, forFullAppPromo);

            if (s_val.startsWith("playlist")) {
                PlaylistSound playlist = new PlaylistSound(s_val, s_entr, context);
                s_entr= context.getString(R.string.playlist) + " " + s_entr + ": " + playlist.listName;
            }
            if (isHttpUrl(s_val))
                s_entr= context.getString(R.string.radio) + ": " + s_entr;

            if(b_partOfFullApp && !bundle.appSettings.hasAccess(bundle.inAppInfo.productId, getAppPreferences(context)))
                s_entr= s_entr + context.getString(R.string.premiumNote);

            if (!(isPremiumLocked() && b_partOfFullApp)) {
                e_entr.add(s_entr);
                e_vals.add(entryValues[i].toString());
            }
        }
    }

    /**
     * Returns the result of the k7 builder chain, fed with uri, an https address formed from
     * website and a package-style name formed from the same string.
     */
    public static k7.a_2 createShareLink(Uri uri) {
        String website = "sampleapp";

        k7.a_2 shareLink = k7.b_2.c().a()
                .d(uri)
                .c("https://" + website + ".page.example")
                .b(new k7.a_2.b_2.a_3("com.example." + website).a())
                .a();
        return shareLink;
    }

    /**
     * 0 when never stored, which isDueAfterDays treats as a very old install.
     */
    static public long getInitialDate(SharedPreferences prefs) {
        return prefs.getLong("InitialDate", 0);
    }

    /**
     * Stores whole seconds since the epoch as an int, using 0 to mean unset. The first call writes
     * the current time and later calls return that same value, so a stamp that was stored as 0
     * would be overwritten.
     */
    static public int getOrSetTimestamp(SharedPreferences prefs, String param) {
        int time= prefs.getInt(param, 0);
        if(time==0) {
            SharedPreferences.Editor editor = prefs.edit();
            time= (int) (System.currentTimeMillis() / 1000L);
            Log.d("PROMOTION", "Setting " + param + " to now: " + time);
            editor.putInt(param, time);
            editor.apply();
        }
        return time;
    }

    /**
     * Returns false when the user has access, after attaching whichever of the two listeners is
     * non-null. Returns true when the preference is locked; in that case the given listeners are
     * not attached. A preference without an icon gets the lock icon, and one with an icon gets the
     * premium note in its title. The dynamic-feature flag is kept in the extras so the click
     * handler can read it later.
     */
    public static boolean applyPremiumGate(Preference preference, boolean needsDynamicFeatureInstallation, Context context, BaseSettingsActivity activity, final AlarmBundle bundle, final Alarmable target, final int ireq, Preference.OnPreferenceChangeListener onPreferenceChangeListener, Preference.OnPreferenceClickListener onPreferenceClickListener) {
        if(bundle.appSettings.hasAccess(target.productId, getAppPreferences(context))) {
            if(onPreferenceChangeListener!=null)
                bindChangeListener(context, preference, onPreferenceChangeListener);
            if(onPreferenceClickListener!=null)
                bindClickListener(context, preference, onPreferenceClickListener);
            return false;
        }

        if(preference.getIcon()==null) {
            preference.setIcon(R.drawable.lock);
        } else
            preference.setTitle(preference.getTitle()+context.getString(R.string.premiumNote));

        preference.getExtras().putBoolean("needsDynamicFeatureInstallation", needsDynamicFeatureInstallation);
        // Preference.performClick runs the preference's own onClick before this listener, so a
        // dialog preference has already opened its dialog and a switch has already toggled. The
        // handler dismisses that dialog or flips the switch back, so nothing changes.
        preference.setOnPreferenceClickListener(new BasePreferenceClickListener(target) {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                logLockPreference(context, preference);
                logPreferenceClick(context, preference);

                if(preference instanceof ListPreference) {
                    Dialog root = ((ListPreference) preference).getDialog();
                    root.dismiss();
                }
                if(preference instanceof MultiSelectListPreference) {
                    Dialog root = ((MultiSelectListPreference) preference).getDialog();
                    root.dismiss();
                }
                if(preference instanceof EditTextPreference) {
                    Dialog root = ((EditTextPreference) preference).getDialog();
                    root.dismiss();
                }
                if(preference instanceof SliderPreference) {
                    Dialog root = ((SliderPreference) preference).getDialog();
                    root.dismiss();
                }
                if(preference instanceof SwitchPreference) {
                    TwoStatePreference switchPreference = (TwoStatePreference) preference;
                    switchPreference.setChecked(!switchPreference.isChecked());
                }

                // Copies the listener's inAppInfo into the bundle before the premium screen opens.
                bundle.inAppInfo= inAppInfo;

                // When premium is not locked, opens the premium activity and asks for
                // dynamic-feature installation according to the stored flag; otherwise only the
                // full-app dialog is shown.
                if(!isPremiumLocked())
                    activity.fragment.startActivityWithInstall(ireq, PremiumPreferenceActivity.class, preference.getExtras().getBoolean("needsDynamicFeatureInstallation"));
                else
                    showGetFullAppDialog(context, buildFullAppDescription(context));

                return true;
            }
        });
        return true;
    }

    /**
     * Removes every pair whose display entry equals value, not whose entry value does. The arrays
     * are rebuilt in index order, so entries and values stay paired.
     */
    public static void removeEntryByValue(EntryData data, String value) {
        ArrayList<String> e_vals= new ArrayList<String>();
        ArrayList<String> e_entr= new ArrayList<String>();
        for (int i = 0; i < data.entryValues.length; i++) {
            String s_entr= data.entries[i].toString();
            String s_val= data.entryValues[i].toString();
            if (!s_entr.equals(value)) {
                e_vals.add(s_val);
                e_entr.add(s_entr);
            }
        }
        data.entryValues= e_vals.toArray(new CharSequence[e_vals.size()]);
        data.entries= e_entr.toArray(new CharSequence[e_entr.size()]);
    }

    /**
     * The tip appears only if tips are not globally off, this tip's param is unset, and the
     * install either has no InitialVersion or one of 436 or more. Every path runs action exactly
     * once: at once when nothing is shown, otherwise after either button. OK marks only this tip
     * as seen, while No more tips turns all tips off but leaves param unset.
     */
    public static void showTipOnce(Context context, String param, String header, String message, Action action) {
        SharedPreferences preferences= getAppPreferences(context);
        if(!preferences.getBoolean("noMoreTips", false) && !preferences.getBoolean(param, false)
                && (!hasInitialVersion(preferences) || getInitialVersion(preferences)>=436)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(header);
            builder.setMessage(message);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    SharedPreferences.Editor edit = preferences.edit();
                    edit.putBoolean(param, true);
                    edit.apply();
                    action.run();
                }
            });
            builder.setNegativeButton(R.string.no_more_tips, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    SharedPreferences.Editor edit= preferences.edit();
                    edit.putBoolean("noMoreTips", true);
                    edit.apply();
                    action.run();
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
        } else
            action.run();
    }

    /**
     * %3D and %26 are the percent forms of '=' and '&', so the whole utm string stays inside the
     * referrer value. name is appended as given, with no encoding.
     */
    public static String buildReferrerSuffix(String name) {
        return "&referrer=utm_source%3Dar%26utm_campaign%3D"+name;
    }

    /**
     * Integer division truncates toward zero, so for -5:30 the offset is -330 minutes, hours is -5
     * and the absolute remainder is 30, giving "GMT-5:30 text". For +5:45 it gives "GMT+5:45
     * text". %+02d always shows the sign but adds no zero padding to a single digit.
     */
    public static String formatGmtOffset(String tz, String text, long millis) {
        TimeZone timeZone = TimeZone.getTimeZone(tz);
        int offsetMillis = timeZone.getOffset(millis);
        int offsetSeconds = offsetMillis / 1000;
        int offsetMinutes = offsetSeconds / 60;
        int hours = offsetMinutes / 60;
        // the sign is carried by the hours only
        int minutes = Math.abs(offsetMinutes % 60);

        return String.format("GMT%+02d:%02d %s", hours, minutes, text);
    }

    public static int getInitialVersion(SharedPreferences prefs) { return prefs.getInt("InitialVersion", -1);}

    /**
     * Skips installs without InitialVersion, installs with InitialVersion of 671 or more, and
     * installs already marked as checked. The checked flag is written only when no install is
     * needed, so while files are still missing, every call repeats the check and the install
     * request.
     */
    static public void migrateDynamicFeatures(Context context, AlarmManagement alarmManagement, AlarmState alarmState, AppSettings appSettings, boolean carefullyInstall, boolean render) {
        SharedPreferences prefs= PreferenceHelper.getAppPreferences(context);
        if(!hasInitialVersion(prefs) || getInitialVersion(prefs)>=671 ||
                prefs.getBoolean("dynamicFeatureMigrationChecked", false))
            return;
        if(needsDynamicFeatureInstall(context, alarmManagement, alarmState, appSettings)) {
            AppLog.errorLog.log("dynamic", "Installing additional files");
            if(carefullyInstall)
                showDownloadDialog(context);
            else
                initDynamicResources(context, render);
        }
        else {
            SharedPreferences.Editor edit= prefs.edit();
            edit.putBoolean("dynamicFeatureMigrationChecked", true);
            edit.apply();
        }
    }

    /**
     * When the gate locks the preference, a lock overlay is layered over its current icon. Layer
     * 1's left and top insets equal the size difference, which pins the lock to the bottom-right
     * corner: a 48x48 icon with a 16x16 lock gives insets 32,32,0,0.
     */
    public static boolean applyLockedIcon(Preference preference, boolean dynamicFeatureInstallationNeeded, Context context, BaseSettingsActivity act, AlarmBundle alarmBundle, int ireq, String tag, Preference.OnPreferenceChangeListener onPreferenceChangeListener, Preference.OnPreferenceClickListener onPreferenceClickListener) {
        boolean premiumLock= applyPremiumLockWithFlag(preference, dynamicFeatureInstallationNeeded,
                context, act, alarmBundle, ireq, onPreferenceChangeListener, onPreferenceClickListener);
        if(premiumLock) {
            Drawable icon1= preference.getIcon();
            Drawable lockDrawable= ContextCompat.getDrawable(context, R.drawable.lock_overdraw);

            LayerDrawable icon = new LayerDrawable(new Drawable[] {icon1, lockDrawable});
            icon.setLayerInset(0, 0, 0, 0, 0);
            icon.setLayerInset(1, icon1.getIntrinsicWidth()-lockDrawable.getIntrinsicWidth(), icon1.getIntrinsicHeight()-lockDrawable.getIntrinsicHeight(), 0, 0);
            preference.setIcon(icon);
        }
        return premiumLock;
    }
}
