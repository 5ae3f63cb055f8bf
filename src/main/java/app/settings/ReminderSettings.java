/*
 * Holds the colours, alphas and flags of one theme and moves them to and from SharedPreferences.
 * The constructor sets defaults, with higher alphas when SettingsUtils.isFreeBuild() is true. load
 * reads each key with the current field as fallback, so a missing key keeps that default. save
 * writes the same keys to an editor and leaves committing it to the caller, and applyBackground
 * paints a view with the two gradient colours.
 */
package app.settings;

import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import java.io.Serializable;

import app.settings2.SettingsUtils;

public class ReminderSettings implements Serializable {

	public String themeKey;
	public boolean enabled;
	public boolean locked;
	public int primaryColor;
	public int secondaryColor;
	public int textColor;
	public int accentColor;
	public float infoAlpha;
	public float offAlpha;

	public ReminderSettings() {
		themeKey = "sunrise";
		enabled = false;
		locked = false;
		primaryColor = 0xffffdd00;
		secondaryColor = 0xffe8c900;
		textColor = 0xffff5050;
		accentColor = 0xff707070;
		infoAlpha = 0.5f;
		offAlpha = 0.5f;
		if (SettingsUtils.isFreeBuild()) {
			offAlpha = 1f;
			infoAlpha = 0.8f;
		}
	}

	public void load(SharedPreferences p) {
		infoAlpha = p.getFloat("infoAlpha", infoAlpha);
		offAlpha = p.getFloat("offAlpha", offAlpha);
		themeKey = p.getString("themeBackground", themeKey);
		// Preference keys do not follow field names: enabled lives under themeWhiteIcons and
		// locked under themeClockWhiteBack, so changing a key string stops earlier stored values
		// from loading.
		enabled = p.getBoolean("themeWhiteIcons", enabled);
		locked = p
				.getBoolean("themeClockWhiteBack", locked);
		primaryColor = p.getInt("themeShowStartColor", primaryColor);
		secondaryColor = p.getInt("themeShowEndColor", secondaryColor);
		textColor = p.getInt("themeShowTextColor", textColor);
		accentColor = p.getInt("themeSecondTextColor", accentColor);
	}

	public void save(SharedPreferences.Editor e) {
		e.putFloat("infoAlpha", infoAlpha);
		e.putFloat("offAlpha", offAlpha);
		e.putString("themeBackground", themeKey);
		e.putBoolean("themeWhiteIcons", enabled);
		e.putBoolean("themeClockWhiteBack", locked);
		e.putInt("themeShowStartColor", primaryColor);
		e.putInt("themeShowEndColor", secondaryColor);
		e.putInt("themeShowTextColor", textColor);
		e.putInt("themeSecondTextColor", accentColor);
	}

	/**
	 * The view's background must already be a GradientDrawable or the cast throws; primaryColor
	 * becomes the first gradient stop and secondaryColor the second.
	 */
	public void applyBackground(final View v) {
		GradientDrawable grad = (GradientDrawable) v
				.getBackground();
		grad.setColors(new int[]{primaryColor, secondaryColor});
		v.setBackground(grad);
	}

	/**
	 * A null themeKey counts as not sunrise.
	 */
	public boolean isSunrise() {
		return "sunrise".equals(themeKey);
	}

	@Override
	public String toString() {
		return ", infoAlpha=" + infoAlpha + ", offAlpha=" + offAlpha + ", themeBackground=" + themeKey;
	}
}
