/*
 * Hosts the alarm's sound settings screen. The activity shows a SoundSettingsFragment, gives it a
 * SoundManager for previews, and stops that player when the user goes back or the activity is
 * destroyed. The fragment inflates its preferences, fills them from alarmState.alarm and binds one
 * handler per preference; each handler writes the new value into the alarm and then calls
 * notifyChanged. refreshUi recomputes enabled states and summaries, and channel 1 is enabled only
 * while soundChangeFinal is set. Source changes go through SoundItem.selectSound and are finished
 * by ProviderCallback.
 */
package com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.view.View;
import android.widget.SeekBar;

import com.gallatra.gentlewakeup.R;
import com.gallatra.gentlewakeup.Tools.ListPreferenceCustomInt;
import com.gallatra.gentlewakeup.Tools.SliderPreference;

import app.settings2.SettingsUtils;
import app.settings2.SliderListener;

import app.sound.SoundItem;

import app.alarm.device.SoundManager;

import com.gallatra.gentlewakeup.SettingsStuff.BaseSettingsActivity;

/**
 * Sound-Einstellungen in einem Preference-Screen.
 */
public class SoundSettingsActivity extends BaseSettingsActivity {
	@Override
	public void onBackPressed() {
		// Stops a running preview before leaving, so it does not keep sounding behind the previous
		// screen.
		fragment.player.stop();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Stops a preview that is still playing however the screen is closed.
		fragment.player.stop();
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment = new SoundSettingsFragment();
		showFragment(fragment, savedInstanceState);
		// The helper is set only after showFragment, so fragment callbacks that run before this
		// line see a null player.
		fragment.player = new SoundManager(this);
	}

	/**
	 * Assigned in onCreate. onBackPressed and onDestroy dereference it, so both rely on onCreate
	 * having run.
	 */
	SoundSettingsFragment fragment;

	/**
	 * Settings screen for the sound channels, volumes and speaker output. Every change is written
	 * into alarmState.alarm and then reported through notifyChanged.
	 */
	public static class SoundSettingsFragment extends AlarmSettingsFragment implements SliderListener {
		ListPreferenceCustomInt startMinutesPref;
		/**
		 * Indexed by channel number and sized in onCreate from soundChannels.length. refreshUi and
		 * refreshProviderState address entries 0 and 1 directly.
		 */
		ListPreference[] providerPrefs;
		ListPreference[] categoryPrefs;
		SwitchPreference soundActivePref;
		SwitchPreference changeFinalPref;
		ListPreference rampDurationPref;
		SliderPreference finalVolumePref;
		SliderPreference snoozeVolumePref;
		SwitchPreference forceSpeakersPref;

		/**
		 * Set by the activity after the fragment is shown. Used for every preview, and stopped on
		 * volume commits, slider cancel and provider changes.
		 */
		public SoundManager player;

		private boolean onSoundActiveChanged(Preference preference, Object newValue) {
			alarmState.alarm.soundActive = (boolean) newValue;
			notifyChanged();
			return true;
		}

		private boolean onStartMinutesChanged(Preference preference, Object newValue) {
			// List values arrive as strings and are parsed with Integer.valueOf, so a non-numeric
			// value would throw NumberFormatException.
			alarmState.alarm.soundStartMinutes = Integer.valueOf((String) newValue);
			notifyChanged();
			return true;
		}

		private boolean onRampDurationChanged(Preference preference, Object newValue) {
			alarmState.alarm.soundRampDurationMinutes = Integer.valueOf((String) newValue);
			notifyChanged();
			return true;
		}

		private boolean onCategoryChanged(Preference preference, Object newValue) {
			int spotNumber = -1;
			// Finds which channel's category list fired by comparing it against categoryPrefs.
			// That index then drives the category write and the provider list refresh.
			for (int i = 0; i < alarmState.alarm.soundChannels.length; i++) {
				if (preference.equals(categoryPrefs[i]))
					spotNumber = i;
			}
			alarmState.alarm.soundChannels[spotNumber].category = (String) newValue;
			updateNaturalSleep(spotNumber);
			notifyChanged();
			return true;
		}

		private boolean onFinalVolumeClick(Preference preference) {
			// Tapping the slider previews channel 0 at the saved final volume on the alarm's own
			// stream type, so the user hears the level the alarm will reach.
			// nightModeSoundUseSystemVolume is passed for both of the two following flags.
			player.play(appContext, alarmState.alarm.soundFinalVolume, true,
					activityLauncher.appSettings.nightModeSoundUseSystemVolume, activityLauncher.appSettings.nightModeSoundUseSystemVolume,
					alarmState.alarm.soundChannels[0].createSound(appContext), alarmState.alarm.getAudioStreamType(), true);
			return true;
		}

		private boolean onSnoozeVolumeChanged(Preference preference, Object newValue) {
			alarmState.alarm.soundSnoozeVolume = (float) newValue;
			// Committing a new volume stops the preview. While the user drags, onSliderChanged
			// only adjusts the volume of the preview already playing.
			player.stop();
			notifyChanged();
			return true;
		}

		private boolean onSnoozeVolumeClick(Preference preference) {
			player.play(appContext, alarmState.alarm.soundSnoozeVolume, true,
					activityLauncher.appSettings.nightModeSoundUseSystemVolume, activityLauncher.appSettings.nightModeSoundUseSystemVolume,
					alarmState.alarm.soundChannels[0].createSound(appContext), alarmState.alarm.getAudioStreamType(), true);
			return true;
		}

		private boolean onForceSpeakersChanged(Preference preference, Object newValue) {
			alarmState.alarm.soundForceSpeakers = (boolean) newValue;
			notifyChanged();
			return true;
		}

		int yValue = 0;
		int zValue = 0;

		/**
		 * Maps the changed list back to its channel index, stops any preview, and resolves the
		 * chosen value to a SoundItem. The item then runs its own selection, which reports back
		 * through a ProviderCallback for that channel.
		 */
		private boolean onProviderChanged(Preference preference, Object newValue) {
			int i = -1;

			// herausfinden, welchen erwischt hat
			for (int k = 0; k < alarmState.alarm.soundChannels.length; k++)
				if (preference.equals(providerPrefs[k]))
					i = k;

			player.stop();
			SoundItem item = SettingsUtils.getLanguageSettings(appContext, alarmState.alarm.soundChannels[i], (String) newValue, providerPrefs[i]);

			item.selectSound(settingsActivity, appContext, settingsActivity, new ProviderCallback(this, i, item));

			// Returning false keeps the framework from storing newValue now. The choice is applied
			// by ProviderCallback once the selection reports onChanged.
			return false;
		}

		@Override
		public void refreshUi() {
			AlarmSettings settings = alarmState.alarm;

			// Allgemein
			startMinutesPref.setEnabled(settings.soundActive);
			startMinutesPref.setSummary(String.format(appContext.getString(R.string.increment_gently_time),
					SettingsUtils.describeWakeupOffset(appContext, settings.soundStartMinutes)));
			rampDurationPref.setEnabled(settings.soundActive);
			rampDurationPref.setSummary(
					SettingsUtils.getIncrementText(appContext, settings.soundStartMinutes, settings.soundRampDurationMinutes));

			// Sound-Quellen
			refreshProviderState(0);
			refreshProviderState(1);

			finalVolumePref.setEnabled(settings.soundActive);
			// Volumes are stored as fractions and shown as whole percentages; for example, 0.75 *
			// 100.0 formats as "75 %", where %% gives the literal percent sign.
			finalVolumePref.setSummary(String.format("%.0f %%", settings.soundFinalVolume * 100.0));

			snoozeVolumePref.setEnabled(settings.soundActive);
			snoozeVolumePref.setSummary(String.format("%.0f %%", settings.soundSnoozeVolume * 100.0));

			forceSpeakersPref.setEnabled(settings.soundActive);
			forceSpeakersPref.setChecked(settings.soundForceSpeakers);
		}

		@Override
		public void onSliderChanged(SeekBar seekBar, float progress, boolean isPercent, View fragment) {
			// Changes the volume of the preview that is already playing instead of starting a new
			// one.
			player.setVolume(progress);
		}

		@Override
		public void onSliderCanceled() {
			// A cancelled drag only stops the preview. This handler saves no value.
			player.stop();
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The preference resource must be inflated before any findPreference lookup below.
			addPreferencesFromResource(R.xml.pref_sound);

			providerPrefs = new ListPreference[alarmState.alarm.soundChannels.length];
			categoryPrefs = new ListPreference[alarmState.alarm.soundChannels.length];

			soundActivePref = (SwitchPreference) findPreference("soundActive");
			soundActivePref.setChecked(alarmState.alarm.soundActive);
			SettingsUtils.bindChangeListener(appContext, soundActivePref, this::onSoundActiveChanged);

			startMinutesPref = (ListPreferenceCustomInt) findPreference("soundStartMinutes");
			startMinutesPref.setValue(String.valueOf(alarmState.alarm.soundStartMinutes));
			startMinutesPref.numericInput = true;
			// The change handler is handed to applyPremiumLock instead of being bound directly,
			// unlike the ramp duration handler below.
			SettingsUtils.applyPremiumLock(startMinutesPref, appContext, settingsActivity, activityLauncher,
					901, this::onStartMinutesChanged, null);

			rampDurationPref = (ListPreference) findPreference("soundRampDurationMinutes");
			rampDurationPref.setValue(String.valueOf(alarmState.alarm.soundRampDurationMinutes));
			SettingsUtils.bindChangeListener(appContext, rampDurationPref, this::onRampDurationChanged);

			for (int i = 0; i < alarmState.alarm.soundChannels.length; i++) {
				// Sound-Anbieter
				providerPrefs[i] = (ListPreference) findPreference("soundProvider" + i);
				categoryPrefs[i] = (ListPreference) findPreference("soundCategory" + i);

				// When premium features are locked, both lists of the channel are removed from the
				// screen and no listener is bound for them.
				if (SettingsUtils.isPremiumLocked()) {
					// Gesamtes Element auf dem Screen "verstecken"
					SettingsUtils.removePreferenceFromScreen(this, providerPrefs[i]);
					SettingsUtils.removePreferenceFromScreen(this, categoryPrefs[i]);
				} else {
					categoryPrefs[i].setValue(alarmState.alarm.soundChannels[i].category);
					SettingsUtils.bindChangeListener(appContext, categoryPrefs[i], this::onCategoryChanged);

					// The provider list is filled from the channel's current settings before its
					// change listener is bound.
					updateNaturalSleep(i);
					bindProviderListener(i);
				}
			}

			// Endlautstaerke
			finalVolumePref = (SliderPreference) findPreference("soundFinalVolume");
			finalVolumePref.setCurrentValue(alarmState.alarm.soundFinalVolume);
			finalVolumePref.listener = this;
			// Same order as the snooze slider: store the value, stop the preview, then report the
			// change.
			finalVolumePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					alarmState.alarm.soundFinalVolume = (float) newValue;
					player.stop();
					notifyChanged();
					return true;
				}
			});
			SettingsUtils.bindClickListener(appContext, finalVolumePref, this::onFinalVolumeClick);

			// Schnooze-Lautstaerke
			snoozeVolumePref = (SliderPreference) findPreference("soundSnoozeVolume");
			snoozeVolumePref.setCurrentValue(alarmState.alarm.soundSnoozeVolume);
			snoozeVolumePref.listener = this;
			snoozeVolumePref.setOnPreferenceChangeListener(this::onSnoozeVolumeChanged);
			SettingsUtils.bindClickListener(appContext, snoozeVolumePref, this::onSnoozeVolumeClick);

			// Lautsprecher
			forceSpeakersPref = (SwitchPreference) findPreference("soundForceSpeakers");
			forceSpeakersPref.setChecked(alarmState.alarm.soundForceSpeakers);
			SettingsUtils.bindChangeListener(appContext, forceSpeakersPref, this::onForceSpeakersChanged);

			changeFinalPref = (SwitchPreference) findPreference("soundChangeFinal");
			changeFinalPref.setChecked(alarmState.alarm.soundChangeFinal);
			SettingsUtils.applyPremiumLock(changeFinalPref, appContext, settingsActivity, activityLauncher,
					901,
					new Preference.OnPreferenceChangeListener() {
						@Override
						public boolean onPreferenceChange(Preference preference, Object newValue) {
							Boolean b = (Boolean) newValue;
							// Turning the option on is refused while channel 1's source is active.
							// In that case the download dialog is shown, and returning false
							// leaves the switch off. Turning it off is always stored.
							if (b && SettingsUtils.isSourceActive(appContext, alarmState.alarm.soundChannels[1])) {
								SettingsUtils.showDownloadDialog(appContext);
								return false;
							}
							alarmState.alarm.soundChangeFinal = b;
							notifyChanged();
							return true;
						}
					}, null);

			// Runs last, once every preference field it reads has been looked up and filled.
			refreshUi();
		}

		void bindProviderListener(int index) {
			SettingsUtils.bindChangeListener(appContext, providerPrefs[index], this::onProviderChanged);
		}

		public void updateNaturalSleep(int index) {
			// Refills providerPrefs[index] from that channel's settings. It is called during setup
			// and again after every category change of that channel.
			SettingsUtils.applyListPreference(appContext, alarmState.alarm.soundChannels[index], providerPrefs[index],
					settingsActivity, activityLauncher, true, "soundNaturalSleep");
		}

		void refreshProviderState(int spot) {
			AlarmSettings settings = alarmState.alarm;
			// Channel 0 is always treated as active, and channel 1 only when soundChangeFinal is
			// set. For example, with soundActive true and soundChangeFinal false, spot 1 gives
			// active false, so both of its lists are disabled.
			boolean active = (spot != 1 || settings.soundChangeFinal);
			providerPrefs[spot].setEnabled(settings.soundActive && active);
			// The summary comes from a newly created sound of the channel, passed through
			// labelWithError.
			providerPrefs[spot].setSummary(
					SettingsUtils.labelWithError(appContext, settings.soundChannels[spot].createSound(appContext)));

			categoryPrefs[spot].setEnabled(settings.soundActive && active);
			categoryPrefs[spot].setSummary(
					SettingsUtils.getEntryForValue(settings.soundChannels[spot].category, categoryPrefs[spot]));
		}
	}
}
