/*
 * Shows one weather forecast page of the wakeup screen: a card with temperatures, weather, wind
 * and humidity icons, a row of clothing icons, a warnings banner and a list of the sibling weather
 * pages. initialize must run before onCreateView. It stores the forecast, error flags and
 * location, and computes the clothing flags into iconSet from ForecastStyler. onCreateView then
 * inflates the layout and returns early on location or forecast errors. Otherwise it binds
 * viewHolder through bindActionButtons and refreshWeatherCard. The dialogs write the user's choice
 * into the shared page state, save settings only when state.requestCode is 4, and then call
 * callbacks.onSubShowEnd(0).
 */
package app.weather2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gallatra.gentlewakeup.R;
import com.gallatra.gentlewakeup.SettingsStuff.PremiumPreferenceActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

import logging.AppLog;
import app.pager.AppState;
import app.pager.PageCallbacks;
import app.settings.AlarmBundle;
import app.settings.AppSettings;
import app.settings.BaseSettingsFragment;
import app.settings2.SettingsUtils;
import app.wakeup.pages.WakeupPageFragment;
import app.wakeup.pages.WakeupPageState;
import app.weather.DayFlagsPair;
import app.weather.ForecastEntry;
import app.weather.ForecastPeriod;
import app.weather.ForecastStyler;
import location.StoredLocation;
import weather.WeatherSettings;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class WeatherFragment2 extends WakeupPageFragment implements WeatherPage {

/**
 * Holds the card's views once bindViews runs in onCreateView; every bind method and tooltip
 * listener reads its views, so none of them may run before that call.
 */
WeatherViewHolder viewHolder = new WeatherViewHolder();

/**
 * Forecast values shown on the card and read by the tooltip listeners; set in initialize and may
 * be null when forecastError is true.
 */
ForecastPeriod weatherData;
String locationName;
/**
 * Passed to bindWeatherCard as its multipleDays flag, so it also decides whether the minimum
 * temperature is shown.
 */
boolean showApparentTemp;
/**
 * Active warnings for the banner and the detail dialogs; null or empty means no banner is shown.
 */
ForecastEntry[] forecastWarnings;
boolean locationError;
boolean forecastError;
/**
 * Supplies the title text and the name shown in the forecast error summary, so onCreateView needs
 * it non-null unless locationError is set.
 */
StoredLocation locationInfo;
/**
 * Cast to WeatherFragment in onCreateView to count pages and fetch the sibling fragments for the
 * list adapter.
 */
AppState pageList;
boolean premiumUser;

final int defaultIndex = 0;
final int fixedHeight = 4;

/**
 * Clothing flags read by bindIconViews through today.flags; it stays at its default when
 * initialize skips buildFlags because of an error.
 */
DayFlagsPair iconSet= new DayFlagsPair();
/**
 * Computes the clothing flags, the weather icon file name and the wind, rain, snow and
 * temperature-range checks used by bindWeatherCard.
 */
ForecastStyler iconResolver = new ForecastStyler();


/**
 * View references filled in onCreateView; they stay null before it runs, and showWarningSummary
 * needs titleText and titleTextLayout.
 */
TextView titleText;
LinearLayout titleTextLayout;
TextView warningText;
View timeOfDayFrame, timeOfDayMainFrame,warningFrame;
RecyclerView recyclerView;
ForecastAdapter forecastAdapter;
SwipeRefreshLayout swipeRefresh;



/**
 * Sets each garment icon's visibility from iconSet, then shows or hides the clothes symbol group,
 * and labels it with the selected activity.
 */
private void bindWeatherItem(WeatherViewHolder dst, ForecastPeriod forecast) {
    bindIconViews(dst);
    SettingsUtils.setViewShown(dst.clothesSymbols, this.state.showClothesSymbols);
    // With symbols hidden, the early return leaves the activity label as it was, because the group
    // holding it is not visible.
    if (!this.state.showClothesSymbols)
        return;
    // state.clothIndex must be a valid index into clothingSettings; the activity dialog in
    // onRefresh only ever stores values taken from WeatherSettings.activityOrder.
    dst.clothingName.setText(this.settings.weatherSettings.clothingSettings[this.state.clothIndex].activityName);
}

/**
 * Every garment view shares buttonClickListener, which tells them apart by view id. A new garment
 * needs a line here, a flag line in bindIconViews and a case in that listener's switch.
 */
private void bindClickListeners(WeatherViewHolder dst) {
    dst.boots.setOnClickListener(this.buttonClickListener);
    dst.cap.setOnClickListener(this.buttonClickListener);
    dst.gloves.setOnClickListener(this.buttonClickListener);
    dst.glovesThin.setOnClickListener(this.buttonClickListener);
    dst.jacket.setOnClickListener(this.buttonClickListener);
    dst.pants.setOnClickListener(this.buttonClickListener);
    dst.raincoat.setOnClickListener(this.buttonClickListener);
    dst.rubberBoots.setOnClickListener(this.buttonClickListener);
    dst.sandals.setOnClickListener(this.buttonClickListener);
    dst.scarf.setOnClickListener(this.buttonClickListener);
    dst.shirt.setOnClickListener(this.buttonClickListener);
    dst.winterSweater.setOnClickListener(this.buttonClickListener);
    dst.shoes.setOnClickListener(this.buttonClickListener);
    dst.shorts.setOnClickListener(this.buttonClickListener);
    dst.snowBoots.setOnClickListener(this.buttonClickListener);
    dst.sunCream.setOnClickListener(this.buttonClickListener);
    dst.sunCreamHigh.setOnClickListener(this.buttonClickListener);
    dst.sunCreamLow.setOnClickListener(this.buttonClickListener);
    dst.sunglasses.setOnClickListener(this.buttonClickListener);
    dst.sweater.setOnClickListener(this.buttonClickListener);
    dst.thinJacket.setOnClickListener(this.buttonClickListener);
    dst.thinShoes.setOnClickListener(this.buttonClickListener);
    dst.umbrella.setOnClickListener(this.buttonClickListener);
    dst.winterCap.setOnClickListener(this.buttonClickListener);
    dst.winterGloves.setOnClickListener(this.buttonClickListener);
    dst.winterJacket.setOnClickListener(this.buttonClickListener);
    dst.winterPants.setOnClickListener(this.buttonClickListener);
}


/**
 * Flag indices do not follow view order; for example, raincoat uses 0 and sunglasses uses 25. Each
 * index must match the slot that ForecastStyler.computeFlags sets for that garment, so change both
 * sides together.
 */
private void bindIconViews(WeatherViewHolder dst) {
    SettingsUtils.setViewShown(dst.boots, this.iconSet.today.flags[18]);
    SettingsUtils.setViewShown(dst.cap, this.iconSet.today.flags[3]);
    SettingsUtils.setViewShown(dst.gloves, this.iconSet.today.flags[11]);
    SettingsUtils.setViewShown(dst.glovesThin, this.iconSet.today.flags[12]);
    SettingsUtils.setViewShown(dst.jacket, this.iconSet.today.flags[6]);
    SettingsUtils.setViewShown(dst.pants, this.iconSet.today.flags[14]);
    SettingsUtils.setViewShown(dst.raincoat, this.iconSet.today.flags[0]);
    SettingsUtils.setViewShown(dst.rubberBoots, this.iconSet.today.flags[17]);
    SettingsUtils.setViewShown(dst.sandals, this.iconSet.today.flags[21]);
    SettingsUtils.setViewShown(dst.scarf, this.iconSet.today.flags[4]);
    SettingsUtils.setViewShown(dst.shirt, this.iconSet.today.flags[9]);
    SettingsUtils.setViewShown(dst.shoes, this.iconSet.today.flags[19]);
    SettingsUtils.setViewShown(dst.shorts, this.iconSet.today.flags[15]);
    SettingsUtils.setViewShown(dst.snowBoots, this.iconSet.today.flags[16]);
    SettingsUtils.setViewShown(dst.sunCream, this.iconSet.today.flags[22]);
    SettingsUtils.setViewShown(dst.sunCreamHigh, this.iconSet.today.flags[24]);
    SettingsUtils.setViewShown(dst.sunCreamLow, this.iconSet.today.flags[23]);
    SettingsUtils.setViewShown(dst.sunglasses, this.iconSet.today.flags[25]);
    SettingsUtils.setViewShown(dst.sweater, this.iconSet.today.flags[8]);
    SettingsUtils.setViewShown(dst.thinJacket, this.iconSet.today.flags[7]);
    SettingsUtils.setViewShown(dst.thinShoes, this.iconSet.today.flags[20]);
    SettingsUtils.setViewShown(dst.umbrella, this.iconSet.today.flags[1]);
    SettingsUtils.setViewShown(dst.winterCap, this.iconSet.today.flags[2]);
    SettingsUtils.setViewShown(dst.winterGloves, this.iconSet.today.flags[10]);
    SettingsUtils.setViewShown(dst.winterJacket, this.iconSet.today.flags[5]);
    SettingsUtils.setViewShown(dst.winterPants, this.iconSet.today.flags[13]);
    // Uses the same setting that bindWeatherItem checks, so the label and the symbol group are
    // shown or hidden together.
    SettingsUtils.setViewShown(dst.clothingName, this.state.showClothesSymbols);
}

@Override
public int getPresentDuration() {
    // The duration comes from the page state.
    return this.state.weatherDuration;
}

@Override
public boolean isTimedMode() {
    // Timed mode follows whether clothing symbols are shown; no separate setting is read.
    return this.state.showClothesSymbols;
}

@Override
public boolean hasTimer() {
    return true;
}

@Override
public boolean hasDivider() {
    // A divider is requested only while SettingsUtils.enabled is false.
    return (!SettingsUtils.enabled);
}


/**
 * Opens the outdoor activity picker. Items are listed in WeatherSettings.activityOrder order, so
 * the dialog position is mapped back through the same array to a clothingSettings index. For
 * example, if activityOrder[2] is 5, tapping the third item stores clothIndex 5.
 */
@Override
public void onRefresh() {
    AppLog.errorLog.log("ShowWeather", "activityButton clicked");
    this.callbacks.onTapped();
    CharSequence[] activityNames = new CharSequence[(this.settings.weatherSettings.clothingSettings.length)];
    // activityOrder must have at least as many entries as clothingSettings, and each entry must be
    // a valid clothingSettings index, or this loop and the dialog lookup go out of bounds.
    for (int i = 0; i < (this.settings.weatherSettings.clothingSettings).length; i++)
        activityNames[i] = this.settings.weatherSettings.clothingSettings[WeatherSettings.activityOrder[i]].activityName;
    AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
    builder.setTitle(R.string.select_outdoor_activity);
    builder.setCancelable(true);
    builder.setItems(activityNames, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            int selection = WeatherSettings.activityOrder[which];
            WeatherFragment2.this.state.clothIndex = selection;
            // The choice is always kept in the page state for this showing, and it is written to
            // saved settings only when requestCode is 4.
            if (WeatherFragment2.this.state.requestCode == 4) {
                WeatherFragment2.this.settings.weatherSettings.clothIndex = selection;
                SettingsUtils.saveAppSettings(WeatherFragment2.this.context, WeatherFragment2.this.settings);
            }
            // iconSet is built from state.clothIndex only in initialize, so the new activity
            // affects the clothing icons only after the page is set up again.
            WeatherFragment2.this.callbacks.onSubShowEnd(0);
        }
    });
    AlertDialog dialog = builder.create();
    dialog.show();
}


@Override
public void onCompactToggle() {
    super.onCompactToggle();
    AppLog.errorLog.log("ShowWeather", "compactButton clicked");
    this.callbacks.onSubShowPrepareEnd();
    // onCreateView reads this flag to choose between timeOfDayFrame and the recycler list, so the
    // new value shows once the view is created again.
    this.state.weatherCompactView = !this.state.weatherCompactView;
    // As with the other dialogs, the setting is saved only when requestCode is 4; otherwise it
    // lasts only for this page state.
    if (this.state.requestCode == 4) {
        this.settings.weatherSettings.weatherCompactView = this.state.weatherCompactView;
        SettingsUtils.saveAppSettings(this.context, this.settings);
    }
    this.callbacks.onSubShowEnd(0);
}


/**
 * Shared by all garment icons. It looks up the garment's display name by view id and shows it as a
 * toast beside the tapped icon. A view id with no case leaves the text empty, so an empty toast is
 * shown.
 */
View.OnClickListener buttonClickListener = new View.OnClickListener() {
    public void onClick(View v) {
        String locationLabel = "";
        switch (v.getId()) {
            case R.id.boots:
                locationLabel = WeatherFragment2.this.context.getString(R.string.boots);
                break;
            case R.id.cap:
                locationLabel = WeatherFragment2.this.context.getString(R.string.cap);
                break;
            case R.id.gloves:
                locationLabel = WeatherFragment2.this.context.getString(R.string.gloves);
                break;
            case R.id.glovesthin:
                locationLabel = WeatherFragment2.this.context.getString(R.string.thin_gloves);
                break;
            case R.id.jacket:
                locationLabel = WeatherFragment2.this.context.getString(R.string.jacket);
                break;
            case R.id.pants:
                locationLabel = WeatherFragment2.this.context.getString(R.string.pants);
                break;
            case R.id.raincoat:
                locationLabel = WeatherFragment2.this.context.getString(R.string.raincoat);
                break;
            case R.id.rubberboots:
                locationLabel = WeatherFragment2.this.context.getString(R.string.rubber_boots);
                break;
            case R.id.sandals:
                locationLabel = WeatherFragment2.this.context.getString(R.string.sandals);
                break;
            case R.id.scarf:
                locationLabel = WeatherFragment2.this.context.getString(R.string.scarf);
                break;
            case R.id.shirt:
                locationLabel = WeatherFragment2.this.context.getString(R.string.shirt);
                break;
            case R.id.shoes:
                locationLabel = WeatherFragment2.this.context.getString(R.string.shoes);
                break;
            case R.id.shorts:
                locationLabel = WeatherFragment2.this.context.getString(R.string.shorts);
                break;
            case R.id.snowboots:
                locationLabel = WeatherFragment2.this.context.getString(R.string.snow_boots);
                break;
            case R.id.suncream:
                locationLabel = WeatherFragment2.this.context.getString(R.string.sun_cream_medium);
                break;
            case R.id.suncreamh:
                locationLabel = WeatherFragment2.this.context.getString(R.string.sun_cream_high);
                break;
            case R.id.suncreaml:
                locationLabel = WeatherFragment2.this.context.getString(R.string.sun_cream_low);
                break;
            case R.id.sunglasses:
                locationLabel = WeatherFragment2.this.context.getString(R.string.sunglasses);
                break;
            case R.id.sweater:
                locationLabel = WeatherFragment2.this.context.getString(R.string.sweater);
                break;
            case R.id.thinjacket:
                locationLabel = WeatherFragment2.this.context.getString(R.string.thinjacket);
                break;
            case R.id.thinshoes:
                locationLabel = WeatherFragment2.this.context.getString(R.string.thin_shoes);
                break;
            case R.id.umbrella:
                locationLabel = WeatherFragment2.this.context.getString(R.string.umbrella);
                break;
            case R.id.wintercap:
                locationLabel = WeatherFragment2.this.context.getString(R.string.winter_cap);
                break;
            case R.id.wintergloves:
                locationLabel = WeatherFragment2.this.context.getString(R.string.mittens);
                break;
            case R.id.winterjacket:
                locationLabel = WeatherFragment2.this.context.getString(R.string.winter_jacket);
                break;
            case R.id.winterpants:
                locationLabel = WeatherFragment2.this.context.getString(R.string.winter_pants);
                break;
            case R.id.wintersweater:
                locationLabel = WeatherFragment2.this.context.getString(R.string.winter_sweater);
                break;
        }
        // The negative x offset of one view width places the toast to the left of the tapped icon.
        SettingsUtils.showToastAtView(WeatherFragment2.this.context, v, locationLabel, Toast.LENGTH_SHORT, -v.getWidth());
        // Reports the tap to the page callbacks after the toast, as the other tooltip listeners
        // do.
        WeatherFragment2.this.callbacks.onTapped();
    }
};


@Override
public void bindActionButton(Button button) {
    AppLog.errorLog.log("ShowWeather", "periodButton clicked");
    this.callbacks.onTapped();
    ArrayList<String> items = SettingsUtils.toStringList(getResources().getStringArray(R.array.weatherTimePeriodEntries));
    final int entryCount = items.size();
    for (int j = 0; j < entryCount; j++) {
        // When premiumUser is true, periods for which isNonZero(j) holds get the premium note; the
        // click handler routes the same periods to the premium branch.
        if (this.premiumUser && SettingsUtils.isNonZero(j))
            items.set(j, items.get(j) + this.context.getString(R.string.premiumNote));
    }
    // The header goes in after the note loop, so j in that loop still equals the period index; the
    // click handler undoes the shift by subtracting 1.
    items.add(0,
            "─── " + this.context.getString(R.string.choose_time_steps) + " ───");
    // The location header is added only when locations exist, and locationIndex assumes that
    // exactly one header sits between the periods and the locations.
    if (this.settings.soundSettings.locations.size() > 0) {
        items.add("─── " + this.context.getString(R.string.your_location) + " ───");
        for (int k = 0; k < this.settings.soundSettings.locations.size(); k++) {
            String locationLabel = ((StoredLocation) this.settings.soundSettings.locations.get(k)).displayName;
            if (this.premiumUser)
                locationLabel = locationLabel + this.context.getString(R.string.premiumNote);
            items.add(locationLabel);
        }
    }
    CharSequence[] selection = items.<CharSequence>toArray(new CharSequence[items.size()]);
    AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
    builder.setItems(selection, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            // Item 0 is the periods header; the locations follow the periods and their own header.
            int periodIndex = which - 1;
            // Subtracting entryCount + 2 skips the period header, all the periods and the location
            // header. With 4 periods, position 6 gives 0, and any position up to 5 gives a
            // negative value.
            final int locationIndex = which - entryCount - 2;
            // Premium path: it opens the premium settings screen or the full-app dialog and logs
            // an event instead of applying the choice. Header taps fall through to the else
            // branch. Position 0 gives periodIndex -1, and the location header gives periodIndex
            // equal to entryCount, so neither bound check passes and nothing is saved.
            if (WeatherFragment2.this.premiumUser && (locationIndex >= 0 || (periodIndex >= 0 && SettingsUtils.isNonZero(periodIndex)))) {
                AlarmBundle bundle = new AlarmBundle();
                bundle.appSettings = WeatherFragment2.this.settings;
                bundle.inAppInfo = WeatherFragment2.this.settings.weatherFeature;
                // When isPremiumLocked is false, PremiumPreferenceActivity is started with the
                // settings bundle; otherwise the full-app dialog is shown.
                if (!SettingsUtils.isPremiumLocked()) {
                    BaseSettingsFragment.startSettingsActivity(WeatherFragment2.this.activity, bundle, 0, PremiumPreferenceActivity.class);
                } else {
                    SettingsUtils.showGetFullAppDialog(WeatherFragment2.this.activity, SettingsUtils.buildTestPremiumMessage(WeatherFragment2.this.activity));
                }
                // The analytics event is logged with the install bundle plus the preference key,
                // whichever of the two premium screens opened.
                Bundle eventBundle = SettingsUtils.createInstallBundle(WeatherFragment2.this.context);
                eventBundle.putString("preference_key", "wakeupShowWeather");
                FirebaseAnalytics.getInstance(WeatherFragment2.this.context).logEvent("my_lock", eventBundle);
            } else {
                // Prepare and end callbacks bracket every non-premium choice, including header
                // taps that change nothing.
                WeatherFragment2.this.callbacks.onSubShowPrepareEnd();
                if (periodIndex >= 0 && periodIndex < entryCount) {
                    // The resolution is stored as the zero-based period index, which matches the
                    // position in weatherTimePeriodEntries.
                    WeatherFragment2.this.state.forecastResolution = periodIndex;
                    if (WeatherFragment2.this.state.requestCode == 4) {
                        WeatherFragment2.this.settings.weatherSettings.forecastResolution = periodIndex;
                        SettingsUtils.saveAppSettings(WeatherFragment2.this.context, WeatherFragment2.this.settings);
                    }
                } else if (locationIndex >= 0) {
                    // A chosen location is always saved, whatever requestCode is, unlike the
                    // period choice above.
                    WeatherFragment2.this.settings.soundSettings.currentIndex = locationIndex;
                    SettingsUtils.saveAppSettings(WeatherFragment2.this.context, WeatherFragment2.this.settings);
                }
                WeatherFragment2.this.callbacks.onSubShowEnd(0);
            }
        }
    });
    AlertDialog dialog = builder.create();
    dialog.show();
}



@Override
public void onActionPressed() {
    // Opens the settings for this page's feature through the page callbacks.
    this.callbacks.openSettings(this.settings.weatherFeature);
}



/**
 * Must be called before onCreateView. super.setup runs first, because buildFlags below reads
 * this.settings, this.context and state.
 */
public void initialize(SharedPreferences prefs, Activity activity, Context context, AppSettings settings, PageCallbacks callbacks, WakeupPageState state, ForecastPeriod weatherData, String locationName, boolean showApparentTemp, ForecastEntry[] forecastWarnings, boolean forecastError, boolean locationError, StoredLocation locationInfo, DisplayMetrics displayMetrics, int pageCode, AppState pageList, boolean premiumUser) {
    super.setup(prefs, activity, context, settings, callbacks, state, displayMetrics, pageCode);
    this.weatherData = weatherData;
    this.locationName = locationName;
    this.showApparentTemp = showApparentTemp;
    this.forecastWarnings = forecastWarnings;
    this.locationError = locationError;
    this.forecastError = forecastError;
    this.locationInfo = locationInfo;
    this.pageList = pageList;
    this.premiumUser = premiumUser;
    // Flags are built when there is no location error and either no forecast error or some
    // forecast data. For example, forecastError with non-null weatherData still gets flags,
    // matching onCreateView, which keeps rendering in that case.
    if (!locationError && (!forecastError || weatherData != null)) {
        // The current set is cleared before the reference is replaced by the buildFlags result for
        // the selected activity.
        this.iconSet.reset();
        this.iconSet = this.iconResolver.buildFlags(weatherData, this.settings.weatherSettings, state.clothIndex, this.context);
    }
}


/**
 * Attaches tooltip toasts to the wind, humidity, weather icon and temperature views, then the
 * garment listeners, and finally fills the card through refreshWeatherCard. viewHolder.bindViews
 * must already have run.
 */
public void bindActionButtons(WeatherViewHolder dst) {
    dst.windIcon.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
            SettingsUtils.showToastAtView(WeatherFragment2.this.context, v, WeatherFragment2.this.buildCoordinatesText(), 0, 0);
            WeatherFragment2.this.callbacks.onTapped();
        }
    });
    dst.humidityIcon.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
            SettingsUtils.showToastAtView(WeatherFragment2.this.context, v, WeatherFragment2.this.formatHumidity(), 0, 0);
            WeatherFragment2.this.callbacks.onTapped();
        }
    });
    dst.weatherIcon.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
            // Builds a tooltip with the precipitation amount, the chance as a percentage when
            // intensity is non-zero, and the UV index. A chance of 0.37 shows as "(37%)".
            double pop = WeatherFragment2.this.weatherData.precipitationChance;
            String precipText = WeatherFragment2.this.context.getString(R.string.precipitation) + ": " +
                    WeatherSettings.formatRainVolume(WeatherFragment2.this.weatherData.precipitationIntensity, WeatherFragment2.this.settings.weatherSettings.rainVolumeUnit);
            if (WeatherFragment2.this.weatherData.precipitationIntensity != 0.0D)
                precipText = precipText + " (" + String.format("%d%%", Long.valueOf(Math.round(pop * 100.0D))) + ") ";
            precipText = precipText + "\n";
            precipText = precipText + WeatherFragment2.this.context.getString(R.string.uvindex) + ": " + WeatherFragment2.this.weatherData.uvIndexMax;
            // The minimum UV value is added after a slash only when it differs from the maximum,
            // so an equal pair shows a single number.
            if (WeatherFragment2.this.weatherData.uvIndexMin != WeatherFragment2.this.weatherData.uvIndexMax)
                precipText = precipText + " / " + WeatherFragment2.this.weatherData.uvIndexMin;
            precipText = precipText + "\n";
            SettingsUtils.showToastAtView(WeatherFragment2.this.context, v, precipText, 0, 0);
            WeatherFragment2.this.callbacks.onTapped();
        }
    });
    dst.temperatureMaxText.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
            // The tooltip is built at tap time from the texts on screen, so it shows whatever
            // bindWeatherCard last wrote.
            SettingsUtils.showToastAtView(WeatherFragment2.this.context, v, WeatherFragment2.this.buildTemperatureDescription(dst), 0, 0);
            WeatherFragment2.this.callbacks.onTapped();
        }
    });
    dst.temperatureMinText.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
            SettingsUtils.showToastAtView(WeatherFragment2.this.context, v, WeatherFragment2.this.buildTemperatureDescription(dst), 0, 0);
            WeatherFragment2.this.callbacks.onTapped();
        }
    });
    bindClickListeners(dst);
    refreshWeatherCard(dst);
}

/**
 * Fills the card from one forecast period. The icon name from ForecastStyler is looked up as a
 * drawable by name in the app package.
 */
void bindWeatherCard(WeatherViewHolder dst, ForecastPeriod weatherData, String locationName, boolean multipleDays) {
    String fileName = this.iconResolver.iconName(weatherData, this.settings.weatherSettings);
    int resId = this.activity.getResources().getIdentifier(fileName, "drawable", this.activity.getPackageName());
    // getIdentifier returns 0 when no drawable has that name, so the weather icon is hidden
    // instead of showing a wrong image.
    if (resId > 0) {
        dst.weatherIcon.setImageResource(resId);
        SettingsUtils.setVisibleOrHidden(dst.weatherIcon, true);
    } else {
        SettingsUtils.setVisibleOrHidden(dst.weatherIcon, false);
    }
    dst.description.setText(locationName);
    dst.description.setTextColor(this.settings.reminderSettings.textColor);
    dst.temperatureMaxText.setText(
            WeatherSettings.formatTemperatureWithUnit(weatherData.temperatureMax, this.settings.weatherSettings.temperatureUnit, true));
    dst.temperatureMaxText.setTextColor(this.settings.reminderSettings.textColor);
    dst.temperatureMinText.setText(
            WeatherSettings.formatTemperatureWithUnit(weatherData.temperatureMin, this.settings.weatherSettings.temperatureUnit, true));
    dst.temperatureMinText.setTextColor(this.settings.reminderSettings.textColor);
    // The minimum temperature appears only in multi-day mode; single-day mode shows just the
    // maximum.
    if (multipleDays) {
        SettingsUtils.setVisibleOrHidden(dst.temperatureMinText, true);
    } else {
        SettingsUtils.setVisibleOrHidden(dst.temperatureMinText, false);
        if (this.state.weatherCompactView)
            SettingsUtils.setViewShown(dst.wideRangeIcon, false);
    }
    String apparentString = WeatherSettings.formatTemperatureWithUnit(weatherData.apparentTemperatureMax, this.settings.weatherSettings.temperatureUnit, true);
    // In multi-day mode the feels-like text becomes "max / min", matching the two temperature
    // fields above.
    if (multipleDays)
        apparentString = apparentString + " / " + WeatherSettings.formatTemperatureWithUnit(weatherData.apparentTemperatureMin, this.settings.weatherSettings.temperatureUnit, true);
    dst.apparentTempText.setText(apparentString);
    dst.apparentTempText.setTextColor(this.settings.reminderSettings.textColor);
    dst.temperatureLabel.setTextColor(this.settings.reminderSettings.textColor);
    boolean wideRange = this.iconResolver.hasWideRange(weatherData, this.settings.weatherSettings);
    SettingsUtils.setVisibleOrHidden(dst.wideRangeIcon, wideRange);
    if (this.state.weatherCompactView)
        SettingsUtils.setViewShown(dst.wideRangeIcon, wideRange);
    // Strong wind is checked before high wind, so when both hold, the stronger wind icon wins.
    if (this.iconResolver.hasStrongWind(weatherData, this.settings.weatherSettings)) {
        dst.windIcon.setImageResource(R.drawable.w_windy2);
        SettingsUtils.setVisibleOrHidden(dst.windIcon, true);
    } else if (this.iconResolver.hasHighWind(weatherData, this.settings.weatherSettings)) {
        dst.windIcon.setImageResource(R.drawable.w_windy_sign);
        SettingsUtils.setVisibleOrHidden(dst.windIcon, true);
    } else {
        SettingsUtils.setVisibleOrHidden(dst.windIcon, false);
    }
    boolean rainy = this.iconResolver.isRainy(weatherData, this.settings.weatherSettings);
    // Snow is checked before rain, so a period that is both snowy and rainy shows the snow
    // humidity icon.
    if (this.iconResolver.isSnowy(weatherData, this.settings.weatherSettings)) {
        dst.humidityIcon.setImageResource(R.drawable.w_humidity2);
        SettingsUtils.setVisibleOrHidden(dst.humidityIcon, true);
    } else if (rainy) {
        dst.humidityIcon.setImageResource(R.drawable.w_humidity);
        SettingsUtils.setVisibleOrHidden(dst.humidityIcon, true);
    } else {
        SettingsUtils.setVisibleOrHidden(dst.humidityIcon, false);
    }
    // The garment icons and the activity label are bound last, from iconSet and the page state.
    bindWeatherItem(dst, weatherData);
}


String formatHumidity() {
    // Formats the humidity value with a percent sign; 80 becomes "80 %".
    return String.format("%d %%", Integer.valueOf(this.weatherData.humidity));
}


/**
 * Joins the temperatures currently on screen with the feels-like text. The minimum is added only
 * when showApparentTemp is true, which is the same flag that makes bindWeatherCard show the
 * minimum.
 */
String buildTemperatureDescription(WeatherViewHolder holder) {
    String tooltip = this.context.getString(R.string.temperature) + ": " + holder.temperatureMaxText.getText();
    if (this.showApparentTemp)
        tooltip = tooltip + " / " + holder.temperatureMinText.getText();
    tooltip = tooltip + "\n";
    tooltip = tooltip + this.context.getString(R.string.feels_like) + " " + holder.apparentTempText.getText() + "\n";
    return tooltip;
}


String buildCoordinatesText() {
    // Returns the wind speed followed by the gust speed in parentheses, both formatted in the
    // configured wind unit.
    String windMax = WeatherSettings.formatWindSpeed(this.weatherData.windSpeed, this.settings.weatherSettings.windSpeedUnit);
    String windGust = WeatherSettings.formatWindSpeed(this.weatherData.windGust, this.settings.weatherSettings.windSpeedUnit);
    String description = String.format("%s (%s)", new Object[] {windMax, windGust});
    return description;
}




void refreshWeatherCard(WeatherViewHolder holder) {
    AppLog.errorLog.log("ShowWeather", "setWeatherAnimation");
    // Passes showApparentTemp as the multipleDays flag, so one setting controls the minimum
    // temperature, the feels-like range and the temperature tooltip.
    bindWeatherCard(holder, this.weatherData, this.locationName, this.showApparentTemp);
}


/**
 * Shows an error or warning text in the title. It removes the line limit (Integer.MAX_VALUE) and
 * triples the title layout's weight so the text gets more room. Each call multiplies the weight
 * again, so a weight of 1 becomes 3 and then 9. onCreateView calls it at most once per created
 * view.
 */
public void showWarningSummary(String summary) {
    this.titleText.setMaxLines(2147483647);
    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)this.titleTextLayout.getLayoutParams();
    params.weight *= 3.0F;
    this.titleTextLayout.setLayoutParams(params);
    this.titleText.setText(summary);
}


/**
 * Shows one warning in a dialog: its summary, its start and expiry times from the sunrise and
 * sunset fields, its tags joined by commas, and its iconUrl text. index must lie within
 * forecastWarnings.
 */
public void showWarningDetails(final int index) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
    Calendar cal = Calendar.getInstance();
    String msg = this.forecastWarnings[index].summary + "\n";
    cal.setTimeInMillis(this.forecastWarnings[index].sunrise);
    // The default pattern and locale are used; format receives the epoch milliseconds as a Long.
    SimpleDateFormat format = new SimpleDateFormat();
    msg = msg + this.context.getString(R.string.timedd) + " " + format.format(Long.valueOf(this.forecastWarnings[index].sunrise)) + "\n";
    msg = msg + this.context.getString(R.string.expiresdd) + " " + format.format(Long.valueOf(this.forecastWarnings[index].sunset)) + "\n";
    if (this.forecastWarnings[index].tags != null && this.forecastWarnings[index].tags.length > 0) {
        msg = msg + this.context.getString(R.string.regionsdd) + " ";
        for (int j = 0; j < this.forecastWarnings[index].tags.length; j++) {
            if (j > 0)
                msg = msg + ", ";
            msg = msg + this.forecastWarnings[index].tags[j];
        }
    }
    msg = msg + "\n\n";
    msg = msg + this.forecastWarnings[index].iconUrl;
    builder.setMessage(msg);
    // A Next button is added only when more warnings follow. With 3 warnings, indices 0 and 1 get
    // one and index 2 does not, so the chain ends at the last warning.
    if (index + 1 < this.forecastWarnings.length)
        builder.setNeutralButton(R.string.next, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                WeatherFragment2.this.showWarningDetails(index + 1);
            }
        });
    builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {}
    });
    // A website button is added only for a non-empty description, and it opens that text as the
    // address.
    final String description = this.forecastWarnings[index].description;
    if (description != null && description.length() > 0)
        builder.setPositiveButton(R.string.website, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                SettingsUtils.openWebsite(WeatherFragment2.this.context, WeatherFragment2.this.forecastWarnings[index].description);
            }
        });
    AlertDialog dialog = builder.create();
    dialog.show();
}


@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    ViewGroup rootView = (ViewGroup)inflater.inflate(R.layout.wakeupshow_weather_viewpager, container, false);
    if (this.activity == null)
        return rootView;
    this.titleText = (TextView)rootView.findViewById(R.id.titleText);
    this.titleTextLayout = (LinearLayout)rootView.findViewById(R.id.titleTextLayout);
    this.timeOfDayMainFrame = rootView.findViewById(R.id.timeOfDayMainFrame);
    this.warningText = (TextView)rootView.findViewById(R.id.warning);
    this.warningFrame = rootView.findViewById(R.id.warningFrame);
    this.swipeRefresh = (SwipeRefreshLayout)rootView.findViewById(R.id.pullToRefresh);
    this.timeOfDayFrame = rootView.findViewById(R.id.timeOfDayFrame);
    this.titleText.setTextColor(this.settings.reminderSettings.textColor);
    this.warningText.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
            if (WeatherFragment2.this.forecastWarnings != null && WeatherFragment2.this.forecastWarnings.length > 0) {
                WeatherFragment2.this.showWarningDetails(0);
                WeatherFragment2.this.callbacks.onTapped();
            }
        }
    });
    // With no location, or a forecast error and no data, the card frame is hidden and the page
    // buttons are hidden through the callbacks.
    if (this.locationError || (this.forecastError && this.weatherData == null)) {
        SettingsUtils.setVisibleOrHidden(this.timeOfDayFrame, false);
        this.callbacks.hideButtons();
    }
    if (this.locationError) {
        // A location error shows its message and stops here, so no views are bound and no list is
        // set up.
        showWarningSummary(String.format(this.context.getString(R.string.could_not_detect), new Object[0]));
        return rootView;
    }
    if (this.forecastError) {
        // A forecast error with data still present shows the message together with the location
        // name and then keeps rendering the available data.
        showWarningSummary(String.format(this.context.getString(R.string.could_not_retrieve_forecast), new Object[0]) + " (" + this.locationInfo.displayName + ")");
        if (this.weatherData == null)
            return rootView;
    }
    // Banner text is a marker plus the first summary cut to 28 characters with an ellipsis, plus
    // the count of further warnings. Three warnings with a 40-character first summary give its
    // first 28 characters, "…" and " +2".
    if (this.forecastWarnings != null && this.forecastWarnings.length > 0) {
        SettingsUtils.setViewShown(this.warningFrame, true);
        String warningsText = "☛ ";
        String summary = this.forecastWarnings[0].summary;
        if (summary.length() > 28)
            summary = summary.substring(0, 28) + "…";
        warningsText = warningsText + summary;
        if (this.forecastWarnings.length > 1)
            warningsText = warningsText + " +" + String.valueOf(this.forecastWarnings.length - 1);
        warningsText = warningsText + " ";
        this.warningText.setText(warningsText);
    }
    // The location name goes in the title only without a forecast error, because the error path
    // already put its message there.
    if (!this.forecastError)
        this.titleText.setText(this.locationInfo.displayName);
    // The views must be bound before bindActionButtons, which attaches listeners to them and fills
    // them.
    this.viewHolder.bindViews(rootView);
    bindActionButtons(this.viewHolder);
    // Compact view hides the card frame and shows the list; full view does the opposite.
    SettingsUtils.setViewShown(this.timeOfDayFrame, !this.state.weatherCompactView);
    this.recyclerView = (RecyclerView)rootView.findViewById(R.id.recycler_view);
    this.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    SettingsUtils.setViewShown(this.recyclerView, this.state.weatherCompactView);
    this.forecastAdapter = new ForecastAdapter(this, this.displayMetrics, this.settings.weatherSettings.weatherShowCurrent, this.settings.reminderSettings);
    // The page list must be a WeatherFragment, and every fragment at indices below its page count
    // must be a WeatherFragment2, or these casts throw ClassCastException. A count of 0 leaves the
    // adapter empty.
    int n = ((WeatherFragment)this.pageList).computePageCount();
    this.forecastAdapter.items = new ArrayList<WeatherFragment2>(n);
    for (int i = 0; i < n; i++)
        this.forecastAdapter.items.add((WeatherFragment2)this.pageList.getFragment(i));
    this.recyclerView.setAdapter(this.forecastAdapter);
    // Any change of scroll state is reported as a tap before the default handling runs.
    this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
        public void onScrollStateChanged(RecyclerView view, int newState) {
            WeatherFragment2.this.callbacks.onTapped();
            super.onScrollStateChanged(view, newState);
        }
    });
    // Pull-to-refresh posts onSubShowEnd(0) through a Handler on the current thread's looper, so
    // it runs after the refresh callback has returned.
    if (this.swipeRefresh != null)
        this.swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                (new Handler()).post(new Runnable() {
                    public void run() {
                        WeatherFragment2.this.callbacks.onSubShowEnd(0);
                    }
                });
            }
        });
    // Scaling runs last, after the card views are filled, using a factor computed from the display
    // metrics.
    SettingsUtils.scaleViewTree(this.timeOfDayMainFrame, SettingsUtils.computeScaleFactor(this.displayMetrics));
    return rootView;
}
}
