package app.settings;

import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import java.io.Serializable;

import app.settings2.SettingsUtils;

/**
 * Theme colours and alpha values; Serializable, so it can be stored with Java serialization.
 */
public class SoundPreset implements Serializable {

	public String themeBackground;
	public boolean whiteIcons;
	public boolean clockWhiteBack;
	public int showStartColor;
	public int showEndColor;
	public int showTextColor;
	public int secondTextColor;
	public float infoAlpha;
	public float offAlpha;

	public SoundPreset() {
		themeBackground = "sunrise";
		whiteIcons = false;
		clockWhiteBack = false;
		showStartColor = 0xffffdd00;
		showEndColor = 0xffe8c900;
		showTextColor = 0xffff5050;
		secondTextColor = 0xff707070;
		infoAlpha = 0.5f;
		offAlpha = 0.5f;
		// Free builds raise the alphas: off becomes fully opaque, info becomes 0.8.
		if (SettingsUtils.isFreeBuild()) {
			offAlpha = 1f;
			infoAlpha = 0.8f;
		}
	}

	/**
	 * Each key falls back to the current field value, so missing keys keep the constructor
	 * defaults.
	 */
	public void load(SharedPreferences p) {
		infoAlpha = p.getFloat("infoAlpha", infoAlpha);
		offAlpha = p.getFloat("offAlpha", offAlpha);
		themeBackground = p.getString("themeBackground", themeBackground);
		whiteIcons = p.getBoolean("themeWhiteIcons", whiteIcons);
		clockWhiteBack = p
				.getBoolean("themeClockWhiteBack", clockWhiteBack);
		showStartColor = p.getInt("themeShowStartColor", showStartColor);
		showEndColor = p.getInt("themeShowEndColor", showEndColor);
		showTextColor = p.getInt("themeShowTextColor", showTextColor);
		secondTextColor = p.getInt("themeSecondTextColor", secondTextColor);
	}

	/**
	 * Keys must match those read in load. This does not commit; the caller must apply or commit
	 * the editor.
	 */
	public void save(SharedPreferences.Editor e) {
		e.putFloat("infoAlpha", infoAlpha);
		e.putFloat("offAlpha", offAlpha);
		e.putString("themeBackground", themeBackground);
		e.putBoolean("themeWhiteIcons", whiteIcons);
		e.putBoolean("themeClockWhiteBack", clockWhiteBack);
		e.putInt("themeShowStartColor", showStartColor);
		e.putInt("themeShowEndColor", showEndColor);
		e.putInt("themeShowTextColor", showTextColor);
		e.putInt("themeSecondTextColor", secondTextColor);
	}

	/**
	 * The view background must be a GradientDrawable, or the cast throws.
	 */
	public void applyBackground(final View v) {
		GradientDrawable grad = (GradientDrawable) v
				.getBackground();
		grad.setColors(new int[]{showStartColor, showEndColor});
		v.setBackground(grad);
	}

	/**
	 * A null themeBackground counts as not sunrise.
	 */
	public boolean isSunrise() {
		return "sunrise".equals(themeBackground);
	}

	@Override
	public String toString() {
		return ", infoAlpha=" + infoAlpha + ", offAlpha=" + offAlpha + ", themeBackground=" + themeBackground;
	}
}
