/*
 * Lists all saved countdowns sorted by next occurrence, with a filter mode and a transfer dialog.
 * The transfer dialog exports every countdown as a share link or imports links from the clipboard.
 * Tapping an item opens the easy editing screen with request code 1, and adding one opens the
 * chooser with code 9. onActivityResult merges the results back: code 1 reloads or removes the
 * edited entry, and code 9 appends the new countdown and opens it for editing at once.
 * activeCountdowns caches the filtered set used to mark entries inactive, and is refreshed on
 * creation, on item changes and on a filter change.
 */
package com.gallatra.gentlewakeup.SettingsStuff.Countdown;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.gallatra.gentlewakeup.R;
import com.gallatra.gentlewakeup.SettingsStuff.BaseSettingsActivity;

import app.countdown.CountdownConfig;
import app.countdown.CountdownWidgetConfig;
import app.list.BaseListFragment;
import app.settings2.SettingsUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import logging.AppLog;

public class CountdownListActivity extends BaseSettingsActivity {
	@Override
	public void onBackPressed() {
		listFragment.reloadSettings();
		super.onBackPressed();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
    	// These list options must be set before showFragment: name editing and shuffle are off,
    	// while both extra buttons and sorting are on.
    	listFragment = new CountdownListFragment();
		listFragment.nameEnabled = false;
		listFragment.shuffleEnabled = false;
		listFragment.extraEnabled = true;
		listFragment.extraButton2Enabled = true;
		listFragment.sortEnabled = true;
		showFragment(listFragment, savedInstanceState);
	}
	CountdownListFragment listFragment;
	
        
	public static class CountdownListFragment extends BaseListFragment {

		/**
		 * Request code for the new-countdown chooser; edits of existing items use the literal 1.
		 * The requestCode parameter of onActivityResult shadows this field.
		 */
		final int requestCode = 9;

		@Override
		public List getItems() {
			// Returns the settings' live list, not a copy, so the item changes below alter the
			// stored countdowns directly.
			return activityLauncher.appSettings.introSettings.countdowns;
		}

		@Override
		public String getListName() {
			return "Countdowns";
		}

		@Override 
		public void renameList(String newName) {
		}

		@Override
		public void onAddClicked() {
			// A new countdown starts with empty text and is handed to the chooser.
			CountdownWidgetConfig config = new CountdownWidgetConfig();
			config.countdown = new CountdownConfig("");
			
			CountdownFragmentBase.launchFromFragment(this, activityLauncher, config, requestCode, CountdownChooseActivity.class);
		}

		@Override
		public void onExtraClicked() {
			final String[] entries = getResources().getStringArray(R.array.countdownModeEntries);
			// entries and values are parallel arrays: the tapped index picks the filter value at
			// the same position.
			final CharSequence[] values = getResources().getStringArray(R.array.countdownModeValues);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
			builder.setTitle(R.string.countdown_present);
			builder.setItems(entries, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
			    	activityLauncher.appSettings.introSettings.filter = values[which].toString();
			    	
			    	// After the filter changes, the active set is recomputed before the list is
			    	// rebuilt, so the inactive marks match the new mode. updateButtons refreshes
			    	// the mode label.
			    	activeCountdowns = activityLauncher.appSettings.introSettings.getActiveCountdowns();
			    	
			    	resetList();
			    	reloadSettings();
			    	updateButtons();
			    }
			});
			builder.create().show();
		}

		@Override 
		public String getExtraLabel() {
			String result = appContext.getString(R.string.mode) + ": ";
			// Appends the short entry whose value matches the current filter.
			result += SettingsUtils.lookupEntryLabel(activityLauncher.appSettings.introSettings.filter, getResources().getStringArray(R.array.countdownModeShortEntries),
					getResources().getStringArray(R.array.countdownModeValues));
			return result;
		}

		@Override 
		public String getExtra2Label() {
			return appContext.getString(R.string.transfer);
		}

		@Override
		public void onExtra2Clicked() {
			AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
			builder.setTitle(R.string.transfer_countdowns);
			builder.setMessage(R.string.transfer_desc);
			builder.setPositiveButton(R.string.export, (dialog, id) -> {
				exportCountdowns(dialog, id);				
			});
			builder.setNeutralButton(R.string.import_string, (dialog, id) -> {
				importFromClipboard(dialog, id);				
			});
			builder.setNegativeButton(R.string.cancel, (dialog, id) -> {
				onCancelClick(dialog, id);				
			});

			builder.create().show();
		}

		private void exportCountdowns(DialogInterface dialog, int id) {
			String text = appContext.getString(R.string.transfer_desc) + "\n\n";
			for (int a = 0; a < activityLauncher.appSettings.introSettings.countdowns.size(); a++) {
				CountdownConfig config = (CountdownConfig) activityLauncher.appSettings.introSettings.countdowns.get(a);
				// Each link is followed by " & " and a newline. For two countdowns the text is the
				// description, a blank line, then "URL1 & " and "URL2 & " on separate lines.
				// Import joins the lines into "URL1 & URL2 & ", and the space stops each https
				// match.
				text += SettingsUtils.buildShareUrl(config) + " & \n";
			}

			SettingsUtils.shareText(appContext, text, appContext.getString(R.string.share), appContext.getString(R.string.transfer_countdowns));
		}

		final private static void onCancelClick(DialogInterface dialog, int id) {
		}

		/**
		 * Checked before every match; reset to false at the start of each import.
		 */
		boolean stopImport;

		private void importFromClipboard(DialogInterface dialog, int id) {
			ClipboardManager clipboard = (ClipboardManager) appContext.getSystemService(Context.CLIPBOARD_SERVICE);

			if (clipboard.hasPrimaryClip()) {
				ClipData abc = clipboard.getPrimaryClip();
				// Only the first clip item is read.
				ClipData.Item item = abc.getItemAt(0);
				String text = item.coerceToText(appContext).toString();

				try {
					// Newlines are removed so that links split across lines rejoin. Each token
					// starting with https and running to the next whitespace is tried as a link.
					text = text.trim().replace("\n", "").replace("\r", "");
					Pattern domainPattern = Pattern.compile("\\bhttps\\S*");
					Matcher matcher = domainPattern.matcher(text);

					stopImport = false;
					int count = 0;
					while (!stopImport && matcher.find()) {
						String share = matcher.group();
						Uri shareUri = Uri.parse(share);

						CountdownConfig config = new CountdownConfig("");
						// Each link gets a fresh config, and only links that apply successfully
						// are added and counted.
						if (SettingsUtils.applyCountdownLink(appContext, 0, config, shareUri, false)) {
							addItem(config, false);
							count++;
						}
					}

					// More items than were imported means older countdowns remain. For example,
					// with 3 existing and 2 imported, 5 > 2, so the user is asked whether to
					// delete the rest.
					if (getItems().size() > count) {
						AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
						builder.setMessage(R.string.delete_previous_countdowns);
						final int importedCount = count;
						builder.setPositiveButton(R.string.yes, (dialog2, id2) -> {
							removeExtraCountdowns(importedCount, dialog2, id2);				
						});
						builder.setNegativeButton(R.string.no, (dialog2, id2) -> {
							onKeepExistingClick(dialog2, id2);				
						});
						builder.create().show();
					} else {
						reloadSettings();
					}
				} catch (Exception e) {
					AppLog.ErrorLog.log("Error", e.getMessage());
				}
			}
		}

		private void onKeepExistingClick(DialogInterface dialog2, int id2) {
			reloadSettings();
		}

		private void removeExtraCountdowns(int count, DialogInterface dialog2, int id2) {
			// Removes items from the front until only count remain. This depends on removeItem
			// shrinking the live list.
			while (getItems().size() > count) {
				removeItem(0);
			}
			reloadSettings();
		}

		ArrayList activeCountdowns;

		@Override
		public void onItemsChanged() {
			activeCountdowns = activityLauncher.appSettings.introSettings.getActiveCountdowns();
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			activeCountdowns = activityLauncher.appSettings.introSettings.getActiveCountdowns();
		}

		@Override
		public String getItemLabel(int a){
			// getItemLabel needs activeCountdowns, which onCreate fills. The time is formatted
			// against now, and entries outside the active set get an "inactive" suffix.
			Calendar c = Calendar.getInstance();
			CountdownConfig config = (CountdownConfig) activityLauncher.appSettings.introSettings.countdowns.get(a);
			String result = config.countdownText + " - " + config.formatTime(appContext, c, false);
			if (!activeCountdowns.contains(config)) {
				result += " (" + settingsActivity.getString(R.string.inactive) + ")";
			}

			return result;
		}
		
		@Override
		public void onItemChecked(int i, boolean startActivity) {
			CountdownWidgetConfig config = new CountdownWidgetConfig();
			config.countdown = (CountdownConfig) activityLauncher.appSettings.introSettings.countdowns.get(i);
			// position and postFix let onActivityResult find this entry and its saved state when
			// the editor returns.
			config.postFix = "countdownListIndex" + String.valueOf(i);
			config.position = i;

			CountdownFragmentBase.launchFromFragment(this, activityLauncher, config, 1, CountdownEasyActivity.class);
		}
		
		@Override
		public int compareItems(Object i1, Object i2) {
			Calendar today = Calendar.getInstance();

			// Orders countdowns by their next occurrence from now, earliest first. Comparing the
			// longs directly avoids overflow from subtracting them into an int.
			long value1 = ((CountdownConfig) i1).nextOccurrence(today).getTimeInMillis();
			long value2 = ((CountdownConfig) i2).nextOccurrence(today).getTimeInMillis();
			
			if (value1 < value2)
				return -1;
			if (value1 > value2)
				return 1;
			return 0;
		}
		
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			if (resultCode == Activity.RESULT_OK) {
				if (requestCode == 1) {
					CountdownWidgetConfig config = new CountdownWidgetConfig();
					config.readIntent(data, appContext);

					// A returned countdown means it was edited, so its state is reloaded from
					// preferences under its postFix. No countdown means it was deleted, so the
					// entry at its position is removed.
					if (config.countdown != null) {
						((CountdownConfig) (activityLauncher.appSettings.introSettings.countdowns.get(config.position))).loadState(SettingsUtils.getAppPreferences(appContext), config.postFix);
					} else {
						activityLauncher.appSettings.introSettings.countdowns.remove(config.position);
					}
					
					onItemsChanged();
					
					resetList();
					
					reloadSettings();
				} else if (requestCode == 9) {
					CountdownWidgetConfig config = new CountdownWidgetConfig();
					config.readIntent(data, appContext);
					
					// The chosen countdown is added and opened at once as if it had been tapped,
					// which leads to request code 1 on return.
					int index = addItem(config.countdown, false);
		            onItemChecked(index, true);
				}
			}

			// These run for every result, including cancelled ones.
			refreshUi();
			updateButtons();
		}

	}

}
