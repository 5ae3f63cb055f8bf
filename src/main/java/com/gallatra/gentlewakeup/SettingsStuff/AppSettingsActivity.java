/*
 * Shows the app's main settings screen. It is a preference list whose entries are pruned by the
 * premium lock, the build flavor and the feature mode held in activityLauncher.inAppInfo, plus an
 * alarm list rebuilt from the alarm manager. Clicks launch sub-screens under request codes, and
 * onActivityResult reads each result back into the shared activityLauncher state before reloading
 * the screen. runWithTemporaryMode swaps inAppInfo around each launch or result read. Alongside
 * this, a billing client connects in onCreate and walks a chain of asynchronous queries that ends
 * on the UI thread, where purchases are acknowledged and expired subscriptions are reported.
 */
package com.gallatra.gentlewakeup.SettingsStuff;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.gallatra.gentlewakeup.R;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.AlarmChooseActivity;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.AlarmEasyActivity;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.AlarmNoTimeEasyActivity;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.AlarmSettings;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.AlarmSettingsFragment;
import com.gallatra.gentlewakeup.SettingsStuff.Countdown.CountdownListActivity;
import com.gallatra.gentlewakeup.SettingsStuff.Workouts.WorkoutsSettingsActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.PurchasesUpdatedListener;

import core.Action;
import core.Alarmable;
import logging.AppLog;

import app.settings2.AddAlarmPreference;
import app.settings2.AlarmPreference;
import app.settings2.SettingsUtils;
import app.settings2.UnlockListener;

import breath.AlarmProfileIntent;

import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.AlarmEditRequest;

import app.settings.AlarmBundle;
import app.settings.AppSettings;
import app.settings.BaseSettingsFragment;

import app.weather2.LocationFinder;

import java.util.ArrayList;
import java.util.List;

public class AppSettingsActivity extends BaseSettingsActivity {

    /**
     * Set on every onCreate, including re-creation, and handed to showFragment together with the
     * saved state.
     */
    SettingsFragment settingsFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLog.logger.log("", "AppSettingsActivity OnCreate Start");

        super.onCreate(savedInstanceState);

        settingsFragment = new SettingsFragment();

        showFragment(settingsFragment, savedInstanceState);

        AppLog.logger.log("", "AppSettingsActivity OnCreate End");
    }

    /**
     * Acts as both the purchase-update listener and the connection-state listener for the billing
     * client it builds itself in onCreate.
     */
    public static class SettingsFragment extends BaseSettingsFragment implements PurchasesUpdatedListener, BillingClientStateListener
    {
        /**
         * Looked up by key in onCreate; entries are removed from these categories when a feature
         * is locked or outside the current mode.
         */
        PreferenceCategory settingsCategory;
        PreferenceCategory aboutCategory;
        PreferenceCategory alarmsCategory;
        PreferenceCategory askLikeCategory;

        Preference getGentleWakeupPreference;

        Preference unlockPreference;

        FirebaseAnalytics analytics;

        /**
         * Created with the fragment; no shown method reads it.
         */
        LocationFinder purchaseHelper=new LocationFinder();

        /**
         * Built and connected in onCreate, and closed in onDestroy only if it reports ready.
         */
        BillingClient billingClient;

        /**
         * Holds the inAppInfo value that runWithTemporaryMode restores. Because it is a single
         * field, one swap must finish before the next begins.
         */
        Alarmable savedMode;

        /**
         * Kept as fields because they are looked up once in onCreate and then either bound or
         * removed.
         */
        Preference voitePreference;
        Preference weatherAlexaPreference;

        /**
         * Packs the alarm, its position in alarmManagement.alarmSettings and the added flag into a
         * request. It then launches the easy alarm editor under code 2 with the alarms feature as
         * the temporary mode.
         */
        public void openAlarmEditor(AlarmSettings alarm, int indexOfAlarm, boolean added)
        {
            AlarmEditRequest alarmRequest=new AlarmEditRequest();
            alarmRequest.alarm =alarm;
            alarmRequest.index =indexOfAlarm;
            alarmRequest.added=added;
            runWithTemporaryMode(activityLauncher.appSettings.alarmsFeature, ()->launchAlarmEditor(alarmRequest));
        }

        /**
         * Rebuilds the alarm category from scratch: one checkable row per alarm, in
         * getSortedAlarms order, followed by the add button when the premium lock is off. Rows
         * keep a reference to their alarm, so clicks and toggles later find its index by identity
         * in the unsorted list.
         */
        public void updateAlarmList()
        {
            AppLog.logger.log("","updateAlarmList Begin, alarms!=null "+(alarmsCategory!=null));

            // Clearing first keeps repeated calls, after each editor result, from duplicating
            // rows.
            alarmsCategory.removeAll();
            ArrayList<AlarmSettings> alarms=activityLauncher.alarmManagement.getSortedAlarms();

            for(int i=0;i<alarms.size();i++){
                AlarmSettings alarm=alarms.get(i);

                AlarmPreference alarmPreference=new AlarmPreference(appContext);

                // The title is the short alarm description. The summary combines the repeat
                // description with the other details.
                String summary=SettingsUtils.describeAlarm(appContext, alarm, activityLauncher.appSettings);

                alarmPreference.setTitle(summary);

                String repeatDescription = SettingsUtils.describeRepeat(appContext, alarm);

                String alarmString=SettingsUtils.buildAlarmDetailsText(appContext, activityLauncher.appSettings, alarm, repeatDescription);

                alarmPreference.setSummary(alarmString);

                alarmPreference.alarm =alarm;
                // The checkbox mirrors alarmActive; toggles go through onAlarmPreferenceChange,
                // which may revert this.
                alarmPreference.setChecked(alarm.alarmActive);

                SettingsUtils.bindChangeListener(appContext, alarmPreference, (p, o) -> onAlarmPreferenceChange(p, o));

                alarmPreference.clickListener = (c) -> onAlarmClick(c);
                alarmsCategory.addPreference(alarmPreference);
            }

            // Built on every call but added only when unlocked. A locked free build therefore
            // lists existing alarms with no way to add one.
            AddAlarmPreference addPreference=new AddAlarmPreference(appContext, "+", true, (v) -> onAddAlarmClick(v));

            boolean showAddAlarmButton=!SettingsUtils.isPremiumLocked();
            if(showAddAlarmButton)alarmsCategory.addPreference(addPreference);

            AppLog.logger.log("","updateAlarmList End");
        }

        @Override
        public void refreshUi() {
            String displayName=SettingsUtils.getDisplayName(appContext, true, activityLauncher.appSettings);
            // The category title is the localized About text, a space, and the display name.
            aboutCategory.setTitle(appContext.getString(R.string.About)+" "+displayName);
        }

        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List list)
        {
            // Billing callbacks can arrive while the fragment is paused or gone, so updates are
            // dropped unless it is resumed.
            if (!isResumed()) return;

            onPurchasesUpdated( billingResult,  list,  billingClient, analytics);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data){
            AppLog.logger.log("", "SettingsFragment onActivityResult requestCode: "+requestCode+" resultCode: "+resultCode+" data != null "+(data!=null));
            // -1 is Activity.RESULT_OK, so cancelled or failed sub-screens leave all state
            // untouched.
            if(resultCode!=-1)return;

            // Code 4 comes from the alarm chooser. The chosen alarm is appended, so with 3 alarms
            // stored it gets index 3, and the editor then opens on it with added set to true.
            if (requestCode == 4) {

                AlarmEditRequest alarmRequest=new AlarmEditRequest();
                // The mode is set to the current inAppInfo, so the intent is read with the mode
                // unchanged.
                runWithTemporaryMode(activityLauncher.inAppInfo, () -> applyAlarmIntent(alarmRequest, data));
                // The alarm is added before the index is taken, so size()-1 points at the new
                // entry.
                activityLauncher.alarmManagement.alarmSettings.add(alarmRequest.alarm);
                alarmRequest.index =activityLauncher.alarmManagement.alarmSettings.size()-1;

                SettingsUtils.updateAlarmSettings(appContext, activityLauncher, alarmRequest);

                openAlarmEditor(alarmRequest.alarm,activityLauncher.alarmManagement.alarmSettings.size()-1, true);

            } else if (requestCode == 2) {

                // Code 2 comes from the alarm editor. The whole launcher state is read back from
                // the intent, then the list and screen are redrawn.
                runWithTemporaryMode(activityLauncher.inAppInfo, () -> applyManagementIntent(data));

                updateAlarmList();

                reloadSettings();
            }
            else if (requestCode == 0) {
                // Code 0 is shared by every plain sub-screen opened through
                // startActivityWithRequest. Each returns the full settings object, which replaces
                // the current one.
                activityLauncher.appSettings = (AppSettings) data.getSerializableExtra("appSettings");

                reloadSettings();
            }
            else if (requestCode == 3) {
                // Only the sleep timer sound is taken from a code 3 result; the rest of
                // appSettings stays as it was.
                AlarmProfileIntent result=new AlarmProfileIntent();
                runWithTemporaryMode(activityLauncher.inAppInfo, () -> applySettingsIntent(result, data));
                activityLauncher.appSettings.sleepTimerSound = result.breath;

                reloadSettings();
            } else if (requestCode == 5) {
                AlarmEditRequest alarmRequest=new AlarmEditRequest();
                AlarmBundle result=new AlarmBundle();

                runWithTemporaryMode(activityLauncher.inAppInfo, () -> applyAlarmAndSettingsIntent(alarmRequest,data,result));

                activityLauncher.appSettings = result.appSettings;
                activityLauncher.appSettings.manualSunriseAlarmSettings = alarmRequest.alarm;

                reloadSettings();
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            AppLog.logger.log("", "SettingsFragment OnCreate Start");

            super.onCreate(savedInstanceState);

            // The analytics instance is created before any billing work, because acknowledgement
            // and purchase handling receive it.
            analytics = FirebaseAnalytics.getInstance(appContext);

            // Every findPreference below depends on the keys in this resource; a missing key gives
            // null to the following calls.
            addPreferencesFromResource(R.xml.pref_settings);

            aboutCategory = (PreferenceCategory) findPreference("about");
            askLikeCategory = (PreferenceCategory) findPreference("askLike");
            settingsCategory = (PreferenceCategory) findPreference("settings");
            alarmsCategory = (PreferenceCategory) findPreference("alarms");

            // General settings are hidden only in countdowns mode; in every other mode, including
            // none, they open under the no-ads feature.
            Preference generalSettingsPreference = findPreference("generalSettings");
            if (activityLauncher.inAppInfo != null && activityLauncher.inAppInfo.id.equalsIgnoreCase(activityLauncher.appSettings.countdownsFeature.id)) {
                SettingsUtils.removePreferenceFromScreen(this, generalSettingsPreference);
            } else {
                SettingsUtils.bindClickListener(appContext, generalSettingsPreference, (g) -> onGeneralSettingsClick(g));
            }

            Preference backgroundPreference = findPreference("backgroundSettings");
            // Each feature row from here to the night mode row is shown only when unlocked and no
            // feature mode is active. The background row is the only one removed from the screen
            // as a whole; the others are removed from the settings category.
            if(!SettingsUtils.isPremiumLocked() && activityLauncher.inAppInfo==null) {
                SettingsUtils.bindClickListener(appContext, backgroundPreference, (b) -> onBackgroundClick(b));
            } else {
                SettingsUtils.removePreferenceFromScreen(this, backgroundPreference);
            }

            Preference powerNapPreference = findPreference("powerNapSettings");
            if(SettingsUtils.isPremiumLocked() || activityLauncher.inAppInfo!=null) {
                settingsCategory.removePreference(powerNapPreference);
            } else {
                SettingsUtils.bindClickListener(appContext, powerNapPreference, (p) -> onPowerNapClick(p));
            }

            Preference sleepTimerPreference = findPreference("sleepTimerSettings");
            if(SettingsUtils.isPremiumLocked() || activityLauncher.inAppInfo!=null) {
                settingsCategory.removePreference(sleepTimerPreference);
            } else {
                SettingsUtils.bindClickListener(appContext, sleepTimerPreference, (s) -> onSleepTimerClick(s));
            }

            Preference lampPreference = findPreference("lampSettings");
            if(SettingsUtils.isPremiumLocked() || activityLauncher.inAppInfo!=null) {
                settingsCategory.removePreference(lampPreference);
            } else {
                SettingsUtils.bindClickListener(appContext, lampPreference, (l) -> onLampClick(l));
            }

            Preference manualSunrisePreference = findPreference("manualSunriseSettings");
            if(SettingsUtils.isPremiumLocked() || activityLauncher.inAppInfo!=null) {
                settingsCategory.removePreference(manualSunrisePreference);
            } else {
                SettingsUtils.bindClickListener(appContext, manualSunrisePreference, (m) -> onManualSunriseClick(m));
            }

            Preference nightModePreference = findPreference("nightModeSettings");
            if(SettingsUtils.isPremiumLocked() || activityLauncher.inAppInfo!=null) {
                settingsCategory.removePreference(nightModePreference);
            } else {
                SettingsUtils.bindClickListener(appContext, nightModePreference, (n) -> onNightModeClick(n));
            }

            // Weather, workouts and countdown rows follow the opposite rule: each appears only
            // when inAppInfo's id matches that feature's id, compared ignoring case.
            Preference weatherPreference = findPreference("weatherSettings");
            if (activityLauncher.inAppInfo != null && activityLauncher.inAppInfo.id.equalsIgnoreCase(activityLauncher.appSettings.weatherFeature.id)) {
                SettingsUtils.bindClickListener(appContext, weatherPreference, (w) -> onWeatherClick(w));
            } else {
                settingsCategory.removePreference(weatherPreference);
            }

            Preference workoutsPreference = findPreference("workoutSettings");
            if (activityLauncher.inAppInfo != null && activityLauncher.inAppInfo.id.equalsIgnoreCase(activityLauncher.appSettings.workoutsFeature.id)) {
                SettingsUtils.bindClickListener(appContext, workoutsPreference, (w) -> onWorkoutsClick(w));
            } else {
                settingsCategory.removePreference(workoutsPreference);
            }

            Preference countdownPreference = findPreference("countdownSettings");
            if (activityLauncher.inAppInfo != null && activityLauncher.inAppInfo.id.equalsIgnoreCase(activityLauncher.appSettings.countdownsFeature.id)) {
                SettingsUtils.bindClickListener(appContext, countdownPreference, (c) -> onCountdownClick(c));
            } else {
                settingsCategory.removePreference(countdownPreference);
            }

            // The summary is set before the lock check, so it is in place only when the row stays,
            // which is when the app is locked.
            getGentleWakeupPreference = (Preference) findPreference("getGentleWakeup");
            getGentleWakeupPreference.setSummary(SettingsUtils.buildTestPremiumMessage(appContext));

            if(!SettingsUtils.isPremiumLocked()) {
                SettingsUtils.removePreferenceFromScreen(this, getGentleWakeupPreference);
            } else {
                SettingsUtils.bindClickListener(appContext, getGentleWakeupPreference, (g) -> onGetGentleWakeupClick(g));
            }

            weatherAlexaPreference = (Preference) findPreference("weatherAlexa");
            if (activityLauncher.inAppInfo != null && activityLauncher.inAppInfo.id.equalsIgnoreCase(activityLauncher.appSettings.weatherFeature.id)) {
                SettingsUtils.bindClickListener(appContext, weatherAlexaPreference, (w) -> onWeatherAlexaClick(w));
            } else {
                SettingsUtils.removePreferenceFromScreen(this, weatherAlexaPreference);
            }

            SettingsUtils.bindClickListener(appContext, (Preference) findPreference("facebook"), (f) -> onFacebookClick(f));

            Preference videoDemoPreference = (Preference) findPreference("videoDemo");
            if(SettingsUtils.isPremiumLocked()) {
                aboutCategory.removePreference(videoDemoPreference);
            } else {
                SettingsUtils.bindClickListener(appContext, videoDemoPreference, (v) -> onVideoDemoClick(v));
            }

            Preference buyPremiumPreference = (Preference) findPreference("buyPremium");
            if(SettingsUtils.isPremiumLocked()) {
                askLikeCategory.removePreference(buyPremiumPreference);
            } else {
                SettingsUtils.bindClickListener(appContext, buyPremiumPreference, (b) -> onBuyPremiumClick(b));
            }

            // The noShowTextExtension flag is written by the unlock dialog callback, and here it
            // hides the unlock row once set.
            SharedPreferences p = SettingsUtils.getAppPreferences(appContext);

            boolean noTextExtension = p.getBoolean("noShowTextExtension", false);

            SettingsUtils.bindClickListener(appContext, findPreference("moreApps"), (m) -> onMoreAppsClick(m));
            SettingsUtils.bindClickListener(appContext, findPreference("share"), (s) -> onShareClick(s));
            SettingsUtils.bindClickListener(appContext, findPreference("fiveStarRating"), (s) -> onFiveStarRatingClick(s));
            SettingsUtils.bindClickListener(appContext, findPreference("article"), (s) -> onArticleClick(s));

            Preference feedbackPreference = (Preference) findPreference("feedback");
            // Feedback is available when unlocked, or in the free build even when locked.
            if (!SettingsUtils.isPremiumLocked() || SettingsUtils.isFreeBuild()) {
                SettingsUtils.bindClickListener(appContext, feedbackPreference, (f) -> onFeedbackClick(f));
            } else {
                SettingsUtils.removePreferenceFromScreen(this, feedbackPreference);
            }

            voitePreference=(Preference) findPreference("vote");
            // The vote row depends on a static flag in SettingsUtils, read once here; later
            // changes to it need a new onCreate.
            if (SettingsUtils.pendingChoice) {
                SettingsUtils.bindClickListener(appContext, voitePreference, (v) -> onVoteClick(v));
            } else {
                askLikeCategory.removePreference(voitePreference);
            }

            SettingsUtils.bindAlarmKillerPreference(this, appContext, "translation", (PreferenceGroup) findPreference("askLike"));
            SettingsUtils.bindClickListener(appContext, (Preference) findPreference("troubleshooting"), (t) -> onTroubleshootingClick(t));

            unlockPreference=(Preference)findPreference("unlock");
            if(SettingsUtils.isPremiumLocked() && !noTextExtension){
                SettingsUtils.bindClickListener(appContext, unlockPreference, (u) -> onUnlockClick(u));
            }else{
                SettingsUtils.removePreferenceFromScreen(this, unlockPreference);
            }

            // Must follow every binding and removal, and must come before the alarm list, so the
            // screen is filled from the current appSettings.
            reloadSettings();

            // For example, a locked paid build or any feature mode drops the alarm category. A
            // free build keeps it whatever the lock or mode.
            boolean disabledAlarmsScreen= (SettingsUtils.isPremiumLocked() || activityLauncher.inAppInfo!=null) && !SettingsUtils.isFreeBuild();
            if(disabledAlarmsScreen){
                getPreferenceScreen().removePreference(alarmsCategory);
            }else{
                updateAlarmList();
            }

            // The fragment itself receives purchase updates, and pending purchases are enabled
            // before build.
            BillingClient.Builder builder=BillingClient.newBuilder(appContext);
            billingClient = builder.setListener(this).enablePendingPurchases().build();

            // Connection is asynchronous. All purchase checking starts from
            // onBillingSetupFinished, not from here.
            billingClient.startConnection(this);

            // Runs last, after the screen is built and billing has started connecting.
            SettingsUtils.migrateDynamicFeatures(appContext, activityLauncher.alarmManagement, activityLauncher.fullscreenSettings, activityLauncher.appSettings, true, false);

            AppLog.logger.log("", "SettingsFragment OnCreate End");
        }

        // Runs the action with the given feature as the current mode, then restores the previous mode.
        void runWithTemporaryMode(Alarmable mode, Action action){
            // The action sees the given feature as activityLauncher.inAppInfo while it runs, and
            // the earlier value comes back only after it returns. Passing null clears the mode for
            // the duration.
            savedMode=activityLauncher.inAppInfo;
            activityLauncher.inAppInfo=mode;

            action.run();

            activityLauncher.inAppInfo =savedMode;
        }

        /**
         * Asks first, then emails the log only if the positive button is pressed. The dialog
         * cannot be dismissed by tapping outside it.
         */
        private boolean onFeedbackClick(Preference preference){
            AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
            builder.setTitle(R.string.feedback);

            builder.setMessage(appContext.getString(R.string.askSendFeedback)
                    +"\n\n"+appContext.getString(R.string.send_gmail));

            builder.setCancelable(false);
            builder.setPositiveButton(R.string.sendFeedback,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            SettingsUtils.sendLogByEmail(appContext, activityLauncher.alarmManagement, activityLauncher.appSettings);
                        }
                    });

            builder.setNegativeButton(R.string.cancel,
                    null);

            AlertDialog alert = builder.create();
            alert.show();
            return true;
        }

        private boolean onVoteClick(Preference preference){
            SettingsUtils.openFeedbackForm(appContext);
            return true;
        }

        private boolean onTroubleshootingClick(Preference preference){
            SettingsUtils.openWebsite(appContext, "http://vendor.example/app/app-support");
            return true;
        }

        private boolean onUnlockClick(Preference preference)
        {
            AppSettings settings=activityLauncher.appSettings;

            // The dialog is scoped to the no-ads feature id. The callback runs only on unlock, so
            // cancelling leaves the row and the flag unchanged.
            SettingsUtils.showUnlockDialog(settings.noAdsFeature.id, appContext, settings, new UnlockListener(){

                        @Override
                        public void onUnlocked() {
                            AppLog.logger.log("", "onUnlocked: "+activityLauncher.appSettings.toString());
                            SharedPreferences.Editor e = SettingsUtils.getAppPreferences(appContext).edit();

                            // Persisting the flag makes the next onCreate remove the unlock row.
                            // reloadSettings then refreshes the current screen.
                            e.putBoolean("noShowTextExtension", true);
                            e.apply();

                            reloadSettings();
                        }

                    }
            );
            return true;
        }

        /**
         * The toggle is decided by checkAlarmAndRun. When its callback gives false, the new
         * checked state is stored and the alarm settings are updated. Otherwise the checkbox is
         * reset to the alarm's stored state, undoing the tap. Returning true lets the preference
         * keep whichever state it then holds.
         */
        private boolean onAlarmPreferenceChange(final Preference p, final Object newValue) {
            SettingsUtils.checkAlarmAndRun(appContext, activityLauncher.alarmManagement, activityLauncher.appSettings, settingsActivity, settingsActivity, () -> reloadSettings(), (isChecked) -> {
                if(!isChecked) {
                    AlarmPreference alarmPreference=(AlarmPreference)p;
                    // Saving goes through the manager's full alarm list, so the change is written
                    // for every alarm at once.
                    alarmPreference.alarm.alarmActive=(Boolean)newValue;
                    SharedPreferences.Editor editor=SettingsUtils.getAppPreferences(appContext).edit();
                    activityLauncher.alarmManagement.saveAlarms(editor);
                    editor.apply();

                    AlarmEditRequest alarmRequest=new AlarmEditRequest();
                    alarmRequest.alarm =alarmPreference.alarm;
                    // The index comes from identity in the unsorted list, not from the row's
                    // position on screen.
                    alarmRequest.index =activityLauncher.alarmManagement.alarmSettings.indexOf(alarmRequest.alarm);

                    SettingsUtils.updateAlarmSettings(appContext, activityLauncher, alarmRequest);
                } else {
                    ((AlarmPreference)p).setChecked(((AlarmPreference) p).alarm.alarmActive);
                }
            });

            return true;
        }

        private void onAddAlarmClick(View v) {
            AlarmEditRequest request=new AlarmEditRequest();
            // The chooser returns under code 4, where the alarm is added and then opened for
            // editing.
            runWithTemporaryMode(activityLauncher.appSettings.alarmsFeature, () -> this.openAlarmChooser(request));
        }

        private void onAlarmClick(AlarmPreference preference) {
            // Existing alarms open with added set to false, unlike the chooser path.
            openAlarmEditor(preference.alarm,activityLauncher.alarmManagement.alarmSettings.indexOf(preference.alarm), false);
        }

        private void launchAlarmEditor(AlarmEditRequest request) {
            // Code 2 results are read back in onActivityResult and redraw both the list and the
            // settings.
            AlarmSettingsFragment.startSettingsActivity(this, activityLauncher, request, 2, AlarmEasyActivity.class);
        }

        private void openAlarmChooser(AlarmEditRequest request) {
            // Started through the activity's fragment rather than this one, under code 4.
            AlarmSettingsFragment.startSettingsActivity(settingsActivity.fragment, activityLauncher, request, 4, AlarmChooseActivity.class);
        }

        private void openNoTimeAlarmEditor(AlarmEditRequest request) {
            AlarmSettingsFragment.startSettingsActivity(this, activityLauncher, request, 5, AlarmNoTimeEasyActivity.class);
        }

        /**
         * These readers run inside runWithTemporaryMode, so they parse the intent while the chosen
         * mode is set.
         */
        private static void applyAlarmIntent(AlarmEditRequest alarmRequest, Intent data) {
            alarmRequest.readFromIntent(data);
        }

        private void applyManagementIntent(Intent data) {
            activityLauncher.readFromIntent(data, appContext);
        }

        private static void applySettingsIntent(AlarmProfileIntent result, Intent data) {
            result.readFromIntent(data);
        }

        /**
         * Both objects read the same result intent; the alarm supplies manualSunriseAlarmSettings
         * and the bundle supplies appSettings.
         */
        private void applyAlarmAndSettingsIntent(AlarmEditRequest alarmRequest, Intent data, AlarmBundle result) {
            alarmRequest.readFromIntent(data);
            result.readFromIntent(data, appContext);
        }

        private boolean onManualSunriseClick(Preference p) {
            AlarmEditRequest alarmRequest=new AlarmEditRequest();
            alarmRequest.alarm=activityLauncher.appSettings.manualSunriseAlarmSettings;
            // The manual sunrise alarm lives in appSettings, not in the alarm list, so it has no
            // list index. Its result returns under code 5 instead of code 2.
            alarmRequest.index=-1;
            runWithTemporaryMode(activityLauncher.appSettings.alarmsFeature,() -> openNoTimeAlarmEditor(alarmRequest));
            return true;
        }

        /**
         * Final step of the billing chain, run on the UI thread. It acknowledges both owned lists,
         * logs their product ids and checks the stored subscriptions against the owned ones and
         * the purchase history.
         */
        private void handleOwnedPurchases(final List ownedProducts, final List ownedSubscriptions, final List purchaseHistoryRecords) {
            acknowledgePurchases(ownedProducts, billingClient, analytics);
            acknowledgePurchases(ownedSubscriptions, billingClient, analytics);

            String debug;

            debug = SettingsUtils.collectProductIds(ownedSubscriptions).toString();
            AppLog.logger.log("InApp", "ownedSubscriptions: " + debug);

            debug = SettingsUtils.collectProductIds(ownedProducts).toString();
            AppLog.logger.log("InApp", "ownedProducts: " + debug);

            SharedPreferences prefs = SettingsUtils.getAppPreferences(appContext);

            // The returned text lists purchases found expired; empty means none.
            String expiredPurchases = SettingsUtils.acknowledgePurchases(activityLauncher, prefs, activityLauncher.appSettings.subscriptions, SettingsUtils.collectProductIds(ownedSubscriptions), purchaseHistoryRecords);

            // The dialog shows the expired purchases between the expired and renew messages; OK
            // only dismisses it.
            if (!expiredPurchases.isEmpty()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
                String message;
                message = appContext.getString(R.string.expired_purchase) + "\n" + expiredPurchases + "\n" + appContext.getString(R.string.renew_purchase);
                AppLog.logger.log("InApp", message);

                builder.setMessage(message);
                builder.setPositiveButton(R.string.ok, (DialogInterface d, int w) -> {
                });

                AlertDialog alert = builder.create();
                alert.show();
            }

            // A final purchase query runs whether or not anything expired.
            SettingsUtils.queryPurchases(billingClient, activityLauncher.appSettings, appContext, settingsActivity, null);
        }

        private void onPurchasesQueried(List ownedSubscriptions, List purchaseHistoryRecords, BillingResult billingResult, List ownedProducts) {
            // Query callbacks may arrive off the main thread, and the dialog and preferences must
            // be touched on the UI thread.
            settingsActivity.runOnUiThread(() -> handleOwnedPurchases(ownedProducts, ownedSubscriptions, purchaseHistoryRecords));
        }

        /**
         * Third step: with subscriptions in hand, queries in-app products, carrying the history
         * and subscriptions forward.
         */
        private void onSubscriptionsQueried(List purchaseHistoryRecords, BillingResult billingResult, List ownedSubscriptions) {
            SettingsUtils.queryInAppProducts(billingClient, (result, products) -> onPurchasesQueried(ownedSubscriptions, purchaseHistoryRecords, result, products));
        }

        /**
         * Second step: stops unless the response code is 0, the billing OK code, then queries
         * subscriptions. The details list passed in is not read.
         */
        private void onProductsQueried(List purchaseHistoryRecords, BillingResult billingResult, List purchaseHistoryRecordList) {
            int responseCode;
            responseCode = billingResult.getResponseCode();
            if (responseCode != 0)
                return;
            SettingsUtils.querySubscriptions(billingClient, (result, subscriptions) -> onSubscriptionsQueried(purchaseHistoryRecords, result, subscriptions));
        }

        /**
         * First step after setup: on a 0 response, queries product details, keeping the history
         * for the last step.
         */
        private void onPurchaseHistoryLoaded(BillingResult billingResult, List purchaseHistoryRecords) {
            int responseCode;
            responseCode = billingResult.getResponseCode();
            if (responseCode != 0)
                return;
            SettingsUtils.queryInAppDetails(billingClient, activityLauncher.appSettings, (result, details) -> onProductsQueried(purchaseHistoryRecords, result, details));
        }

        @Override
        public void onDestroy() {
            super.onDestroy();

            // Skipped when the client is null or not ready, for example if setup never finished.
            if(billingClient!=null && billingClient.isReady()){
                billingClient.endConnection();
            }
        }

        @Override
        public void onStop() {
            super.onStop();
        }

        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            AppLog.logger.log("InApp", "onBillingSetupFinished");

            // Setup can finish after the activity is gone, and then the chain is not started.
            if(SettingsUtils.isActivityGone(settingsActivity))return;

            int responseCode=billingResult.getResponseCode();
            // Any response but 0 ends the chain here, so no purchase checks or dialogs happen
            // without a working connection.
            if(responseCode!= 0){
                return;
            }
            SettingsUtils.querySubscriptionDetails(billingClient, activityLauncher.appSettings, (result, history) -> onPurchaseHistoryLoaded(result, history));
        }

        @Override
        public void onBillingServiceDisconnected() {

        }

        /**
         * Each plain sub-screen uses code 0, whose result replaces appSettings in
         * onActivityResult.
         */
        private void openGeneralSettings() {
            startActivityWithRequest(0, GeneralSettingsActivity.class);
        }

        private void openCountdownSettings() {
            startActivityWithRequest(0, CountdownListActivity.class);
        }

        private void openWorkoutsSettings() {
            startActivityWithRequest(0, WorkoutsSettingsActivity.class);
        }

        private void openWeatherSettings() {
            startActivityWithRequest(0, WeatherEasyActivity.class);
        }

        private void openNightModeSettings() {
            startActivityWithRequest(0, NightModeEasyActivity.class);
        }

        private void openSleepTimerSettings() {
            startActivityWithRequest(0, SleepTimerEasyActivity.class);
        }

        private void openPowerNapSettings() {
            startActivityWithRequest(0, PowerNapEasyActivity.class);
        }

        private void openLampSettings() {
            startActivityWithRequest(0, LampSettingsActivity.class);
        }

        private void openBackgroundSettings() {
            startActivityWithRequest(0, BackgroundChooseActivity.class);
        }

        /**
         * Code 901 has no branch in onActivityResult here, so its result changes nothing in this
         * fragment.
         */
        private void openPremiumSettings() {
            settingsActivity.fragment.startActivityWithRequest(901, PremiumPreferenceActivity.class);
        }

        /**
         * Each click handler sets the matching feature as the mode while its sub-screen is
         * launched, and returns true to mark the click handled.
         */
        private boolean onGeneralSettingsClick(Preference p) {
            runWithTemporaryMode(activityLauncher.appSettings.noAdsFeature, () -> openGeneralSettings());
            return true;
        }

        private boolean onCountdownClick(Preference p) {
            runWithTemporaryMode(activityLauncher.appSettings.countdownsFeature, () -> openCountdownSettings());
            return true;
        }

        private boolean onWorkoutsClick(Preference p) {
            runWithTemporaryMode(activityLauncher.appSettings.workoutsFeature, () -> openWorkoutsSettings());
            return true;
        }

        private boolean onWeatherClick(Preference p) {
            runWithTemporaryMode(activityLauncher.appSettings.weatherFeature, () -> openWeatherSettings());
            return true;
        }

        private boolean onNightModeClick(Preference p) {
            runWithTemporaryMode(activityLauncher.appSettings.nightModeFeature, () -> openNightModeSettings());
            return true;
        }

        private boolean onSleepTimerClick(Preference p) {
            runWithTemporaryMode(activityLauncher.appSettings.sleepTimerFeature, () -> openSleepTimerSettings());
            return true;
        }

        private boolean onPowerNapClick(Preference p) {
            runWithTemporaryMode(activityLauncher.appSettings.powerNapFeature, () -> openPowerNapSettings());
            return true;
        }

        private boolean onLampClick(Preference p) {
            runWithTemporaryMode(activityLauncher.appSettings.softLightFeature, () -> openLampSettings());
            return true;
        }

        private boolean onBackgroundClick(Preference p) {
            runWithTemporaryMode(activityLauncher.appSettings.themesFeature, () -> openBackgroundSettings());
            return true;
        }

        private boolean onBuyPremiumClick(Preference p){
            SettingsUtils.logPreferenceClick(appContext, p);
            // The premium screen is opened with no feature mode set.
            runWithTemporaryMode(null, () -> openPremiumSettings());
            return true;
        }

        private boolean onWeatherAlexaClick(final Preference p) {
            SettingsUtils.openAmazonStore(appContext);
            return true;
        }

        private boolean onMoreAppsClick(final Preference p) {
            SettingsUtils.openDeveloperMarket(appContext);
            return true;
        }

        private boolean onShareClick(final Preference p) {
            SettingsUtils.shareApp(appContext);
            return true;
        }

        private boolean onFiveStarRatingClick(final Preference p) {
            SettingsUtils.openPlayStore(appContext);
            return true;
        }

        private boolean onGetGentleWakeupClick(final Preference p) {
            SettingsUtils.openPlayStoreListing(appContext);
            return true;
        }

        private boolean onArticleClick(final Preference p) {
            SettingsUtils.openSpreadsheetLink(appContext);
            return true;
        }

        private boolean onVideoDemoClick(final Preference p) {
            SettingsUtils.openArticles(appContext);
            return true;
        }

        private boolean onFacebookClick(final Preference p) {
            SettingsUtils.openWebsite(appContext, "http://facebook.com/example.apps");
            return true;
        }
    }
}
