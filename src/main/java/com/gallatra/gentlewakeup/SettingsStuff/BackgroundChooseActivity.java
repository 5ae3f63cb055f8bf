/*
 * Shows a screen of background themes and, once the user confirms one, stores it as the app's
 * reminder settings and closes the screen. BackgroundChooseActivity only hosts
 * BackgroundChooseFragment. The fragment's onCreate asks createThemeConfig for one new
 * ReminderSettings per theme and passes it to an apply method. That method fills in the theme key,
 * colors and flags, then wires the matching preference: its icon gets a badge tinted with the
 * theme's text color, and a click runs onThemeSelected. onThemeSelected either shows a download
 * dialog or asks for confirmation, and a yes writes the captured config into
 * activityLauncher.appSettings and finishes with a result.
 */
package com.gallatra.gentlewakeup.SettingsStuff;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.preference.Preference;

import com.gallatra.gentlewakeup.R;

import app.settings.BaseSettingsFragment;
import app.settings.ReminderSettings;
import app.settings.ResultListener;

import app.settings2.SettingsUtils;
import com.gallatra.gentlewakeup.Tools.TintedBitmapDrawable;

import core.Action;

public class BackgroundChooseActivity extends BaseSettingsActivity {


    @Override
    public void onBackPressed() {
        super.superBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showFragment(new BackgroundChooseFragment(), savedInstanceState);
    }


    /**
     * Each theme lives only in the ReminderSettings instance captured by its click lambda. The
     * apply methods set fields and bind the preference; they never store the config anywhere else.
     */
    public static class BackgroundChooseFragment extends BaseSettingsFragment {


        /**
         * Calls applyDefaultBackgroundColors before its own assignments, so its accentColor of
         * 0xffd0d0d0 replaces the default 0xffa0a0a0 instead of being overwritten by it.
         */
        private void applyEasterTheme(ReminderSettings config) {
            config.themeKey = "theme_easter";
            applyDefaultBackgroundColors(config);
            config.primaryColor = 0xff74af21;
            config.secondaryColor = 0xff95af24;
            config.accentColor = 0xffd0d0d0;
            applyThemeToPreference(config, findPreference(config.themeKey));
        }

        /**
         * Skips the default colors, so accentColor keeps whatever the new ReminderSettings holds.
         * secondaryColor is the primary with its HSV value lowered by 0.1: the largest channel is
         * 0xff, so the value goes from 1.0 to 0.9.
         */
        private void applyRamadanTheme(ReminderSettings config) {
            config.themeKey = "theme_ramadan";
            config.infoAlpha = .8f;
            config.primaryColor = 0xffa8e4ff;
            config.secondaryColor = darkenColor(0xffa8e4ff, .1f);
            config.textColor = 0xff009300;
            applyThemeToPreference(config, findPreference(config.themeKey));
        }

        private void applyMountainLakeTheme(ReminderSettings config) {
            config.themeKey = "theme_mountain_lake";
            applyDefaultBackgroundColors(config);
            config.primaryColor = 0xff0085a9;
            config.secondaryColor = 0xff318631;
            applyThemeToPreference(config, findPreference(config.themeKey));
        }

        private void applyAuroraTheme(ReminderSettings config) {
            config.themeKey = "theme_aurora";
            applyDefaultBackgroundColors(config);
            config.primaryColor = 0xff086cbc;
            config.secondaryColor = 0xff0abc74;
            applyThemeToPreference(config, findPreference(config.themeKey));
        }

        private void applyStarsTheme(ReminderSettings config) {
            config.themeKey = "theme_stars";
            applyDefaultBackgroundColors(config);
            config.primaryColor = 0xff1f3e7e;
            config.secondaryColor = 0xff335e88;
            config.accentColor = 0xffd0d0d0;
            applyThemeToPreference(config, findPreference(config.themeKey));
        }

        private void applySeaTreeTheme(ReminderSettings config) {
            config.themeKey = "theme_sea_tree";
            applyDefaultBackgroundColors(config);
            config.primaryColor = 0xff654c86;
            config.secondaryColor = 0xfff7cbb4;
            applyThemeToPreference(config, findPreference(config.themeKey));
        }

        /**
         * Looks up the preference by a literal equal to themeKey, so the key and the literal must
         * be changed together.
         */
        private void applyPalmBeachTheme(ReminderSettings config) {
            config.themeKey = "theme_palm_beach";
            config.textColor = 0xff864b31;
            config.primaryColor = 0xff46a6cc;
            config.secondaryColor = 0xffd9c483;
            applyThemeToPreference(config, findPreference("theme_palm_beach"));
        }

        private void applyDesertTheme(ReminderSettings config) {
            config.themeKey = "theme_desert";
            applyDefaultBackgroundColors(config);
            config.primaryColor = 0xff4ca6e5;
            config.secondaryColor = 0xfff3c178;
            config.textColor = 0xff4d2c43;
            applyThemeToPreference(config, findPreference(config.themeKey));
        }

        /**
         * Sets enabled to false, replacing the true that createThemeConfig set.
         */
        private void applyMeadowTheme(ReminderSettings config) {
            config.themeKey = "theme_meadow";
            config.enabled = false;
            config.primaryColor = 0xffffff8e;
            config.secondaryColor = 0xff648931;
            config.textColor = 0xff120a34;
            config.accentColor = 0xff434343;
            applyThemeToPreference(config, findPreference("theme_meadow"));
        }

        private void applyHillsTheme(ReminderSettings config) {
            config.themeKey = "theme_hills";
            applyDefaultBackgroundColors(config);
            config.primaryColor = 0xff737492;
            config.secondaryColor = 0xff6ab45f;
            applyThemeToPreference(config, findPreference(config.themeKey));
        }

        private void applyForestTheme(ReminderSettings config) {
            config.themeKey = "theme_forest";
            applyDefaultBackgroundColors(config);
            config.primaryColor = 0xff8eb13b;
            config.secondaryColor = 0xffb2813b;
            config.accentColor = 0xffd0d0d0;
            applyThemeToPreference(config, findPreference(config.themeKey));
        }

        private void applyAutumnTheme(ReminderSettings config) {
            config.themeKey = "theme_autumn";
            applyDefaultBackgroundColors(config);
            config.enabled = false;
            config.primaryColor = 0xffde3b1c;
            config.secondaryColor = 0xffde791f;
            config.accentColor = 0xffd0d0d0;
            applyThemeToPreference(config, findPreference(config.themeKey));
        }

        /**
         * Binds the preference keyed sunriseContrast but sets themeKey to sunrise, the same
         * themeKey applySunriseDawnTheme uses. Binding goes through setupThemePreference, so
         * unlike the applyThemeToPreference path, no hasDrawableFor flag is passed to the binding.
         */
        private void applySunriseTheme(ReminderSettings config) {
            config.themeKey = "sunrise";
            config.enabled = false;
            setupThemePreference(appContext, "sunriseContrast", config,
                    pref -> onSunriseClicked(config, pref));
        }

        /**
         * Ignores pref and defers to onThemeSelected; its false return reports the click as not
         * consumed.
         */
        private boolean onSunriseClicked(ReminderSettings config, Preference pref) {
            return onThemeSelected(config);
        }

        /**
         * As with Ramadan, 0xff93dbff has its largest channel at 0xff, so darkening by 0.1 takes
         * the HSV value from 1.0 to 0.9 for the secondary color.
         */
        private void applyBlueTheme(ReminderSettings config) {
            config.themeKey = "theme_blue";
            config.primaryColor = 0xff93dbff;
            config.secondaryColor = darkenColor(0xff93dbff, .1f);
            config.textColor = 0xff0067b2;
            setupThemePreference(appContext, config.themeKey, config,
                    pref -> onBlueThemeClicked(config, pref));
        }

        private boolean onBlueThemeClicked(ReminderSettings config, Preference pref) {
            return onThemeSelected(config);
        }

        private void applyRiverTheme(ReminderSettings config) {
            config.themeKey = "theme_river";
            applyDefaultBackgroundColors(config);
            config.primaryColor = 0xff00a7d3;
            config.secondaryColor = 0xffd3aa00;
            applyThemeToPreference(config, findPreference(config.themeKey));
        }

        private void applyOceanTheme(ReminderSettings config) {
            config.themeKey = "theme_ocean";
            config.primaryColor = 0xff0086d3;
            config.secondaryColor = 0xff008ed3;
            config.textColor = 0xffdee548;
            config.accentColor = 0xffa0a0a0;
            applyThemeToPreference(config, findPreference("theme_ocean"));
        }

        private void applyChristmasTheme(ReminderSettings config) {
            config.themeKey = "theme_christmas";
            applyDefaultBackgroundColors(config);
            config.primaryColor = 0xffbc7450;
            config.secondaryColor = 0xff43833b;
            applyThemeToPreference(config, findPreference(config.themeKey));
        }

        private void applyChristmas2Theme(ReminderSettings config) {
            config.themeKey = "theme_christmas2";
            config.enabled = false;
            config.primaryColor = 0xff2b5994;
            config.secondaryColor = 0xffc4cedb;
            config.textColor = 0xff5f1f1f;
            config.accentColor = 0xff707070;
            applyThemeToPreference(config, findPreference("theme_christmas2"));
        }

        /**
         * Halves both alphas from the 1.0 that createThemeConfig sets, and binds the preference
         * keyed sunrise.
         */
        private void applySunriseDawnTheme(ReminderSettings config) {
            config.themeKey = "sunrise";
            config.enabled = false;
            config.infoAlpha = .5f;
            config.offAlpha = .5f;
            setupThemePreference(appContext, "sunrise", config,
                    pref -> onDawnClicked(config, pref));
        }

        private boolean onDawnClicked(ReminderSettings config, Preference pref) {
            return onThemeSelected(config);
        }

        /**
         * Has no body, so the call at the end of onCreate changes nothing on this screen.
         */
        @Override
        public void refreshUi() {

        }

        /**
         * Hands SettingsUtils.bindPreference the hasDrawableFor result for this config, the
         * activity, the launcher, request code 901 and a click handler tied to this config, then
         * adds the tinted badge. pref must not be null, so every key used here has to exist in
         * pref_choose_background.
         */
        void applyThemeToPreference(ReminderSettings config, Preference pref) {
            SettingsUtils.bindPreference(
                    pref,
                    SettingsUtils.hasDrawableFor(appContext, config),
                    appContext,
                    settingsActivity,
                    activityLauncher,
                    901,
                    null,
                    p -> onThemeItemClicked(config, p));
            decorateIcon(config, pref);
        }

        /**
         * Sets enabled on, locked off and both alphas to 1.0, then hands the config to the
         * listener synchronously before returning; with a null listener the config is dropped.
         * Each call makes its own instance, so a field set for one theme never carries into
         * another.
         */
        void createThemeConfig(ResultListener resultListener) {
            ReminderSettings config = new ReminderSettings();
            config.enabled = true;
            config.locked = false;
            config.infoAlpha = 1.0f;
            config.offAlpha = 1.0f;
            if (resultListener != null) {
                resultListener.onResultAvailable(config);
            }
        }

        /**
         * Lowers only the HSV value component by amount, treating a negative amount as 0. Hue and
         * saturation go back unchanged. Example: 0xffa8e4ff has value 1.0, so an amount of 0.1
         * yields 0.9.
         */
        private int darkenColor(int color, float amount) {
            float[] hsv = new float[3];
            Color.colorToHSV(color, hsv);
            hsv[2] -= Math.max(amount, 0.0f);
            return Color.HSVToColor(hsv);
        }

        /**
         * The appContext parameter shadows the fragment field of the same name and is what gets
         * passed to bindClickListener. The icon is decorated before the listener is bound.
         */
        private void setupThemePreference(Context appContext, String key,
                                          ReminderSettings config,
                                          Preference.OnPreferenceClickListener listener){
            Preference pref = findPreference(key);
            decorateIcon(config, pref);
            SettingsUtils.bindClickListener(appContext, pref, listener);
        }

        /**
         * Any later assignment in the calling theme overwrites these, so callers run this first.
         * For example, applyDesertTheme's textColor 0xff4d2c43 survives only because it is
         * assigned afterwards.
         */
        private void applyDefaultBackgroundColors(ReminderSettings config) {
            config.textColor = 0xfffafafa;
            config.accentColor = 0xffa0a0a0;
        }

        /**
         * Stacks a badge over the preference's current icon: the badge is R.drawable.two tinted
         * with config.textColor, combined in a LayerDrawable. Preferences without an icon are left
         * as they are. Because it wraps whatever getIcon returns, decorating the same preference
         * again would add a second badge on top of the first.
         */
        private void decorateIcon(ReminderSettings config, Preference pref) {
            Drawable origIcon = pref.getIcon();
            if (origIcon == null) return;
            Bitmap origBit = BitmapFactory.decodeResource(appContext.getResources(),
                    R.drawable.two);
            Bitmap newBit = SettingsUtils.tintBitmap(config.textColor, origBit);
            Drawable newIcon = new TintedBitmapDrawable(newBit);
            Drawable[] drawables = new Drawable[]{origIcon, newIcon};
            LayerDrawable layerDrawable = new LayerDrawable(drawables);
            // Layer 0, the original icon, fills the whole bounds with no insets.
            layerDrawable.setLayerInset(0, 0, 0, 0,
                    0);
            // Insets the badge from the top by the height difference and from the right by the
            // width difference. Example: a 96px icon and a 32px badge give a top inset of 64. This
            // anchors the badge at the bottom-left corner.
            layerDrawable.setLayerInset(1, 0, origIcon.getIntrinsicHeight() - newIcon.getIntrinsicHeight(),
                    origIcon.getIntrinsicWidth() - newIcon.getIntrinsicWidth(), 0);
            pref.setIcon(layerDrawable);
        }

        /**
         * addPreferencesFromResource must run first because every apply method calls
         * findPreference. Themes are wired one by one in the listed order. applySunriseDawnTheme
         * and applySunriseTheme both set themeKey to sunrise, so two preferences hold separate
         * configs that share that key.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_choose_background);

            createThemeConfig(config -> applySunriseDawnTheme(config));
            createThemeConfig(config -> applySunriseTheme(config));
            createThemeConfig(config -> applyBlueTheme(config));
            createThemeConfig(config -> applyRiverTheme(config));
            createThemeConfig(config -> applyOceanTheme(config));
            createThemeConfig(config -> applyChristmasTheme(config));
            createThemeConfig(config -> applyChristmas2Theme(config));
            createThemeConfig(config -> applyEasterTheme(config));
            createThemeConfig(config -> applyRamadanTheme(config));
            createThemeConfig(config -> applyMountainLakeTheme(config));
            createThemeConfig(config -> applyAuroraTheme(config));
            createThemeConfig(config -> applyStarsTheme(config));
            createThemeConfig(config -> applySeaTreeTheme(config));
            createThemeConfig(config -> applyPalmBeachTheme(config));
            createThemeConfig(config -> applyDesertTheme(config));
            createThemeConfig(config -> applyMeadowTheme(config));
            createThemeConfig(config -> applyHillsTheme(config));
            createThemeConfig(config -> applyForestTheme(config));
            createThemeConfig(config -> applyAutumnTheme(config));
            SettingsUtils.updatePremiumTitle(this, appContext, activityLauncher);
            refreshUi();
        }

        /**
         * Only the yes button runs action; the cancel button, or backing out since the dialog is
         * cancelable, just closes it with nothing applied.
         */
        void showSetThemeDialog(Action action) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(appContext);
            dialogBuilder.setMessage(R.string.set_new_theme);
            dialogBuilder.setCancelable(true);
            dialogBuilder.setPositiveButton(
                    R.string.yes,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            action.run();
                        }
                    }
            );
            dialogBuilder.setNegativeButton(
                    R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    }
            );
            AlertDialog alertDialog = dialogBuilder.create();
            alertDialog.show();
        }


        /**
         * When hasDrawableFor is true, the download dialog is shown instead of the confirmation,
         * and the theme is not applied on this click. Otherwise a yes applies config. Always
         * returns false, which tells the preference framework the click was not consumed.
         */
        public boolean onThemeSelected(ReminderSettings config) {
            if (SettingsUtils.hasDrawableFor(appContext, config)) {
                SettingsUtils.showDownloadDialog(appContext);
            } else {
                showSetThemeDialog(() -> applyThemeSelection(config));
            }
            return false;
        }

        private boolean onThemeItemClicked(ReminderSettings config, Preference p) {
            return onThemeSelected(config);
        }

        /**
         * Replaces the whole reminderSettings object with this theme's instance rather than
         * copying fields, then closes through finishWithResult with an empty string.
         */
        private void applyThemeSelection(ReminderSettings config) {
            activityLauncher.appSettings.reminderSettings = config;
            finishWithResult("");
        }

    }
}
