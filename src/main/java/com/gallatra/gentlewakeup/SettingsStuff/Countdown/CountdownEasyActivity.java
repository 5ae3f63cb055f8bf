/*
 * Shows a simple editing screen for one countdown. A preference fragment displays the countdown's
 * text, date and icon, and offers actions to change them, open the full settings, preview, share
 * as a link or image, pin a shortcut or delete it. Most click handlers go through runAfterAd,
 * which hands the action to the ad helper together with showPending, so that a requested ad can
 * come first. Edits are written straight into data.countdown, and refreshUi reads that object back
 * into the preference summaries. The ad helper is started and stopped with the fragment's onStart
 * and onStop.
 */
package com.gallatra.gentlewakeup.SettingsStuff.Countdown;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.view.View;
import android.widget.DatePicker;

import com.gallatra.gentlewakeup.R;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.countdown.CountdownConfig;
import app.settings.AppSettings;
import app.settings2.AddAlarmPreference;
import app.settings2.AdManager;
import app.settings2.BitmapCallback;
import app.settings2.SettingsUtils;

import java.util.Calendar;

import core.Action;
import logging.AppLog;

public class CountdownEasyActivity extends CountdownBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLog.ErrorLog.log("", "CountdownEasyActivity savedInstanceState" + (savedInstanceState != null));

    	easyFragment = new CountdownEasyFragment();
		// easyFragment.data is read right after this call, so it must be available by the time
		// setupFragment returns.
		setupFragment(easyFragment, savedInstanceState);

		// With a nonzero widget id, the launcher's settings are reloaded from app preferences and
		// its in-app info is pointed at the countdowns feature. With id zero, the launcher keeps
		// whatever settings it already holds.
		if (easyFragment.data.appWidgetId != 0) {
			SharedPreferences prefs = SettingsUtils.getAppPreferences(this);
			easyFragment.activityLauncher.appSettings = new AppSettings(this);
			easyFragment.activityLauncher.appSettings.load(prefs);
			easyFragment.activityLauncher.inAppInfo = easyFragment.activityLauncher.appSettings.countdownsFeature;
		}
	}
	CountdownEasyFragment easyFragment;
	
	/**
	 * Every edit goes straight into data.countdown; nothing here saves it.
	 */
	public static class CountdownEasyFragment extends CountdownFragmentBase {
		
		EditTextPreference textPref;
        Preference datePref, changePref;
		Preference shareLinkPref, sharePref;
		SharedPreferences prefs;
		/**
		 * Set to true in onCreate only when an ad was actually requested, then passed to
		 * runWhenReady for every guarded action.
		 */
		boolean showPending;
		AdManager purchaseHelper  = new AdManager();
		FirebaseAnalytics analytics;
		
		@Override
		public void refreshUi() {
			textPref.setEnabled(view != null && view.findViewById(R.id.countdownText) != null);
			textPref.setSummary(data.countdown.countdownText);

			Calendar c = Calendar.getInstance();
			datePref.setSummary(data.countdown.formatDate(appContext, c));

			changePref.setIcon(SettingsUtils.getDrawableId(appContext, data.countdown.iconFile));
			
			super.refreshUi();
		}

		private boolean onSettingsClick(Preference preference) {
			// The click is reported as handled at once, but openSettings may run only after the ad
			// helper lets it through.
			runAfterAd( () -> {
				openSettings();
			});
			return true;
		}

		private boolean onPreviewClick(Preference preference) {
			runAfterAd( () -> {
				launchPreview();
			});
			return true;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			// The preferences must be inflated before any of the findPreference calls below.
			addPreferencesFromResource(R.xml.pref_countdown_easy);
			prefs = SettingsUtils.getAppPreferences(appContext);

			// An ad is requested only for a nonzero widget id, without no-ads access, and when
			// canShowAd allows it. Otherwise showPending stays false.
			if (data.appWidgetId != 0 && !activityLauncher.appSettings.hasAccess(activityLauncher.appSettings.noAdsFeature.id, prefs)) {
				if (purchaseHelper.canShowAd(settingsActivity, prefs, true)) {
					showPending = true;
					purchaseHelper.loadAd();
				}
			}
			
			analytics = FirebaseAnalytics.getInstance(appContext);
			
			textPref = (EditTextPreference) findPreference("countdownText");
			textPref.setText(data.countdown.countdownText);
			SettingsUtils.bindChangeListener(appContext, textPref, (pref, value) -> {
				return onTextChanged(pref, value);
			});

			datePref = findPreference("countdownDate");
			SettingsUtils.bindClickListener(appContext, datePref, (pref) -> {
				return onDateClick(pref);
			});

			changePref =  findPreference("change");
			SettingsUtils.bindClickListener(appContext, changePref, (pref) -> {
				return onChangeClick(pref);
			});

			SettingsUtils.bindClickListener(appContext, findPreference("settings"), (pref) -> {
				return onSettingsClick(pref);
			});

			SettingsUtils.bindClickListener(appContext, findPreference("preview"), (pref) -> {
				return onPreviewClick(pref);
			});

			Preference removeAds = findPreference("removeAds");
			// The remove-ads entry is hidden for users with no-ads access or for widget id zero.
			// In all other cases it is gated behind the no-ads feature with request code 901.
			if (activityLauncher.appSettings.hasAccess(activityLauncher.appSettings.noAdsFeature.id, SettingsUtils.getAppPreferences(appContext)) || data.appWidgetId == 0) {
				SettingsUtils.removePreferenceFromScreen(this, removeAds);
			} else {
				SettingsUtils.applyPremiumGate(removeAds, false, appContext, settingsActivity, activityLauncher, activityLauncher.appSettings.noAdsFeature, 901, null, null);
			}

			shareLinkPref = findPreference("shareCountdownLink");
			SettingsUtils.bindClickListener(appContext, shareLinkPref, (pref) -> {
				return onShareLinkClick(pref);
			});

			sharePref = findPreference("shareCountdown");
			SettingsUtils.bindClickListener(appContext, sharePref, (pref) -> {
				return onShareImageClick(pref);
			});

			SettingsUtils.bindClickListener(appContext, findPreference("article"), (pref) -> {
				return onArticleClick(pref);
			});

			// The delete entry exists only for widget id zero.
			if (data.appWidgetId == 0) {
				Preference deleteButton = new AddAlarmPreference(appContext, appContext.getString(R.string.remove), false, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
						builder.setMessage(R.string.sureDelete);
						builder.setCancelable(true);
						builder.setPositiveButton(
								R.string.yes,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
										// Clearing the countdown leaves the shared data with none.
										// The list screen removes the entry at its position when
										// the config it gets back carries no countdown.
										data.countdown = null;
										settingsActivity.onBackPressed();
									}
								});

						builder.setNegativeButton(
								R.string.no,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
									}
								});

						AlertDialog alert11 = builder.create();
						alert11.show();
					}
				});
				getPreferenceScreen().addPreference(deleteButton);
			}

			Preference shortcut = findPreference("shortcut");
			// The shortcut entry is removed when premium is locked or the launcher cannot pin
			// shortcuts.
			if (SettingsUtils.isPremiumLocked() || !SettingsUtils.canPinShortcut(appContext)) {
				SettingsUtils.removePreferenceFromScreen(this, shortcut);
			} else {
				SettingsUtils.bindClickListener(appContext, shortcut, (pref) -> {
					return onShortcutClick(pref);
				});
			}
			
			if (SettingsUtils.isReminderBlocked(appContext, data.countdown)) {
				SettingsUtils.showDownloadDialog(appContext);
			}

			// refreshUi dereferences textPref, datePref and changePref, so it can only run after
			// all three are assigned above.
			refreshUi();
		}

		@Override
		public void onStop() {
			purchaseHelper.stop();
	    	super.onStop();
		}

		private boolean onShortcutClick(Preference preference) {
			// Pinning the shortcut is not ad-gated and runs at once.
			SettingsUtils.requestPinShortcut2(appContext, "CountdownsShortcut", R.drawable.countdowns, R.string.countdowns, R.string.countdowns, "startCountdowns");
			return true;
		}

		private boolean onDateClick(Preference preference) {
			runAfterAd( () -> {
				showDatePicker();
			});
			return true;
		}

		private boolean onChangeClick(Preference preference) {
			runAfterAd( () -> {
				openChooser();
			});
			return true;
		}

		private boolean onShareImageClick(Preference preference) {
			runAfterAd( () -> {
				shareCountdownImage();
			});
			return true;
		}

		private boolean onShareLinkClick(Preference preference) {
			runAfterAd( () -> {
				shareCountdownText();
			});
			return true;
		}

		private boolean onArticleClick(Preference preference) {
			runAfterAd(new Action() {
				@Override
				public void run() {
					SettingsUtils.logArticleOpened(appContext, "countdown");
					SettingsUtils.openWebsite(appContext, "http://vendor.example/articles/improve-your-morning-with-beautiful-countdowns-for-your-special-days/");
				}
			});
			return true;
		}

		private boolean onTextChanged(Preference preference, Object newValue) {
			runAfterAd(new Action() {
				@Override
				public void run() {
					data.countdown.countdownText = (String) newValue;
					refreshUi();    
				}
			});
			// Returning true lets the preference keep the new text at once. data.countdown is
			// updated only when the deferred action runs, so until then it still holds the old
			// text.
			return true;
		}

		private void openChooser() {
			// Uses request code 9, the same code the list screen uses when it opens the chooser
			// for a new countdown.
			launchFromFragment(settingsActivity.fragment, activityLauncher, data, 9, CountdownChooseActivity.class);
		}

		private void shareCountdownText() {
			String text = buildShareText();
			SettingsUtils.shareText(appContext, text, appContext.getString(R.string.share), "Shared countdown for you");

			logShareEvent();
		}

		private void shareCountdownImage() {
			Calendar c = Calendar.getInstance();
			// The bitmap is taken from the return value, and the callback is left empty. The last
			// boolean is true for widget id zero.
			Bitmap countdownBitmap = SettingsUtils.renderCountdown(appContext, c, data.countdown, data.appWidgetId, data.appWidgetId == 0, SettingsUtils.defaultOption, new BitmapCallback() {
				@Override
				public void onBitmapReady(int option, Bitmap b) {
				}

				@Override
				public void onDurationChanged(long repetition) {
				}
			});

			// When no bitmap is returned, nothing is shared and no analytics event is logged.
			if (countdownBitmap != null) {
				SettingsUtils.shareImage(appContext, buildShareText(), countdownBitmap, appContext.getString(R.string.share), "Shared countdown for you");

				logShareEvent();
			}
		}

		private void logShareEvent() {
			Bundle payload = new Bundle();
			payload.putString("countdownStyle", data.countdown.countdownStyle);
			analytics.logEvent("my_share_countdown", payload);
		}

		/**
		 * The text is the app's share prefix followed by the countdown's share URL.
		 */
		private String buildShareText() {
			String text = SettingsUtils.buildCountdownShareText(appContext);
			text += SettingsUtils.buildShareUrl(data.countdown);
			return text;
		}

		private void launchPreview() {
			SettingsUtils.launchSettingsWithDefaults(settingsActivity, 1, activityLauncher, data);
		}

		private void showDatePicker() {
			final CountdownConfig config = data.countdown;

			// The picker opens on the stored start date. Months are zero-based, as in Calendar, so
			// January is 0.
			Dialog spinner = new DatePickerDialog(appContext,
			        new DatePickerDialog.OnDateSetListener() {
			            public void onDateSet(DatePicker view, int year, 
			                                  int monthOfYear, int dayOfMonth) {
							Calendar cal = Calendar.getInstance();
							cal.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
							// data.countdown is re-read here instead of using the captured config,
							// so the date goes to whatever countdown the data holds when the user
							// confirms.
							CountdownConfig current = data.countdown;
							current.repeatStartYear = year;
							current.repeatStartMonth = monthOfYear;
							current.repeatStartDay = dayOfMonth;
							refreshUi();
			            }
			        }, config.repeatStartYear, config.repeatStartMonth,config.repeatStartDay);
			// Not cancelable, so the back key and outside taps do not dismiss the picker.
			spinner.setCancelable(false);
			spinner.show();
		}

		private void runAfterAd(Action action) {
			purchaseHelper.runWhenReady(showPending, action);
		}

		private void openSettings() {
			launchFromFragment(settingsActivity.fragment, activityLauncher, data, 0, CountdownSettingsActivity.class);
		}

		@Override
		public void onStart() {
	    	super.onStart();
			// The ad helper starts after the fragment has started. onStop stops it before the
			// fragment stops, which mirrors this order.
			purchaseHelper.start();
		}
	}
}
