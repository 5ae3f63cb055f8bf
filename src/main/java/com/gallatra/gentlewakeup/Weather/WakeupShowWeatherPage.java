/*
 * Shows one weather forecast period as a page of the wakeup show: the location title, an icon,
 * temperatures, the felt temperature, wind and humidity icons, clothing symbols and a banner for
 * weather alerts. init must run before onCreateView, because view creation reads the activity, the
 * period, the failure flags, the alerts and the location that init stores. onCreateView either
 * puts an error message in the title or fills the detail layout through createViewForPageIds,
 * setWeatherAnimation, forecastToUI and clothesToUI. It also builds a RecyclerView adapter over
 * every page of the owning WakeupShowWeather for the compact view. The period, activity and
 * compact choices are written into the shared wakeupShowData and reported with
 * onSubShowEnd(SHOW_SETTINGS).
 */
package com.gallatra.gentlewakeup.Weather;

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
import com.gallatra.gentlewakeup.SettingsStuff.AppSettings;
import com.gallatra.gentlewakeup.SettingsStuff.BaseSettingsData;
import com.gallatra.gentlewakeup.SettingsStuff.BaseSettingsFragment;
import com.gallatra.gentlewakeup.SettingsStuff.PremiumPreferenceActivity;
import com.gallatra.gentlewakeup.SettingsStuff.WeatherSettingsHandlerPackage.WeatherSettingsHandler;
import com.gallatra.gentlewakeup.Tools.Tools;
import com.gallatra.gentlewakeup.WakeupShow.Handler.WakeupShowCallback;
import com.gallatra.gentlewakeup.WakeupShow.Handler.WakeupShowImplementer;
import com.gallatra.gentlewakeup.WakeupShow.WakeupShowBasePage;
import com.gallatra.gentlewakeup.WakeupShow.WakeupShowData;
import com.gallatra.gentlewakeup.Weather.Handler.ClothesToWear;
import com.gallatra.gentlewakeup.Weather.Handler.WakeupShowWeatherPageHandler;
import com.gallatra.gentlewakeup.Weather.Handler.WeatherAlert;
import com.gallatra.gentlewakeup.Weather.Handler.WeatherForecastPeriod;
import com.gallatra.gentlewakeup.Weather.LocationProvider.LocationWithName;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class WakeupShowWeatherPage extends WakeupShowBasePage implements WeatherCompactListInterface {
    /**
     * Code passed to onSubShowEnd after the user changes the period, activity or compact view, or
     * pulls to refresh, and passed to openSubSettings when the premium screen opens.
     */
    @SuppressWarnings("FieldCanBeLocal")
    final int SHOW_SETTINGS = 0;
    final int SINGLE_SHOW = 4;

    TextView titleText;
    LinearLayout titleTextLayout;
    View timeOfDayMainFrame;
    TextView warning;
    View warningFrame;
    SwipeRefreshLayout pullToRefresh;
    /**
     * Created in the constructor, so forecastToUI and clothesToUI can use it even before init; it
     * picks the icon name, the wind, humidity and feels-like visibility, and the clothing set.
     */
    WakeupShowWeatherPageHandler wakeupShowWeatherPageHandler;

    /**
     * Forecast data for this page; read by forecastToUI and again by the weather-icon, wind and
     * humidity toasts at tap time.
     */
    WeatherForecastPeriod period;
    View timeOfDayFrame;
    String timeOfDayContent;
    /**
     * Controls whether the minimum temperature is shown and whether it appears in the temperature
     * toast.
     */
    boolean minTempVisible;
    /**
     * When set, onCreateView shows a "could not detect" message instead of the forecast; it is
     * checked before the retrieval flag, so it wins when both are true.
     */
    boolean mCouldNotDetectLocation;
    boolean mCouldNotRetrieveWeatherForecast;
    LocationWithName weatherLocation;
    /**
     * Alerts for this location; the first one fills the banner and showWarning pages through them
     * by index.
     */
    WeatherAlert[] mWeatherAlerts;
    WakeupShowImplementer wakeupShowImplementer;
    /**
     * When true, premium time periods are marked in the period dialog, and choosing one opens the
     * premium path instead of changing the resolution.
     */
    boolean isWeatherLocked;
    /**
     * Holder for the detail layout's views; filled by getPageIds in onCreateView before any
     * listener or value is set on them.
     */
    WeatherPageIds detailPageIds = new WeatherPageIds();

    /**
     * Replaced in clothesToUI by the handler's result and reset by clearClothesSymbols;
     * updateClothesSymbols reads its visible array.
     */
    ClothesToWear clothesToWear = new ClothesToWear();

    RecyclerView recyclerView;
    /**
     * Shown only in compact view; it lists every page of the implementer, not just this one.
     */
    WeatherRecyclerListAdapter adapter;

    /**
     * One listener is shared by all clothing icons; it picks the label by view id and shows it as
     * a toast next to the tapped icon.
     */
    View.OnClickListener onClothTap = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // An id with no case leaves the text empty, so the toast still appears, but blank.
            String txt = "";
            switch (v.getId()) {
                case R.id.umbrella: txt = mContext.getString(R.string.umbrella); break;
                case R.id.shorts: txt = mContext.getString(R.string.shorts); break;
                case R.id.pants: txt = mContext.getString(R.string.pants); break;
                case R.id.winterpants: txt = mContext.getString(R.string.winter_pants); break;
                case R.id.shoes: txt = mContext.getString(R.string.shoes); break;
                case R.id.sandals: txt = mContext.getString(R.string.sandals); break;
                case R.id.shirt: txt = mContext.getString(R.string.shirt); break;
                case R.id.sweater: txt = mContext.getString(R.string.sweater); break;
                case R.id.jacket: txt = mContext.getString(R.string.jacket); break;
                case R.id.raincoat: txt = mContext.getString(R.string.raincoat); break;
                case R.id.suncream: txt = mContext.getString(R.string.sun_cream_medium); break;
                case R.id.suncreaml: txt = mContext.getString(R.string.sun_cream_low); break;
                case R.id.suncreamh: txt = mContext.getString(R.string.sun_cream_high); break;
                case R.id.sunglasses: txt = mContext.getString(R.string.sunglasses); break;
                case R.id.boots: txt = mContext.getString(R.string.boots); break;
                case R.id.rubberboots: txt = mContext.getString(R.string.rubber_boots); break;
                case R.id.snowboots: txt = mContext.getString(R.string.snow_boots); break;
                case R.id.wintercap: txt = mContext.getString(R.string.winter_cap); break;
                case R.id.cap: txt = mContext.getString(R.string.cap); break;
                case R.id.wintergloves: txt = mContext.getString(R.string.mittens); break;
                case R.id.gloves: txt = mContext.getString(R.string.gloves); break;
                case R.id.glovesthin: txt = mContext.getString(R.string.thin_gloves); break;
                case R.id.scarf: txt = mContext.getString(R.string.scarf); break;
                case R.id.winterjacket: txt = mContext.getString(R.string.winter_jacket); break;
                case R.id.wintersweater: txt = mContext.getString(R.string.winter_sweater); break;
            }
            // Passes the negative view width as the last argument, where the other icon toasts in
            // this class pass 0.
            Tools.showToastRelView(mContext, v, txt, Toast.LENGTH_SHORT, -v.getWidth());
            // Every clothing tap is reported as user interaction to the show callback.
            mWakeupShowCallback.onTapped();
        }
    };

    /**
     * Only the handler is set here; every other field stays at its default until init runs.
     */
    public WakeupShowWeatherPage() {
        wakeupShowWeatherPageHandler = new WakeupShowWeatherPageHandler();
    }

    /**
     * Hands the shared show state to the base class, then keeps the forecast-specific values that
     * onCreateView and the tap handlers read later.
     */
    public void init(SharedPreferences prefs,
                        Activity activity,
                        Context context,
                        AppSettings appSettings,
                        WakeupShowCallback wakeupShowCallback,
                        WakeupShowData wakeupShowData,
                        WeatherForecastPeriod weatherForecastPeriod,
                        String timeOfDayContent,
                        boolean minTempVisible,
                        WeatherAlert[] weatherAlerts,
                        boolean couldNotRetrieveWeatherForecast,
                        boolean couldNotDetectLocation,
                        LocationWithName weatherLocation,
                        DisplayMetrics displayMetrics,
                        int requestCode,
                        WakeupShowImplementer wakeupShowImplementer,
                        boolean isWeatherLocked) {
        super.init(prefs,
                activity,
                context,
                appSettings,
                wakeupShowCallback,
                wakeupShowData,
                displayMetrics,
                requestCode);
        this.period = weatherForecastPeriod;
        this.timeOfDayContent = timeOfDayContent;
        this.minTempVisible = minTempVisible;
        this.mWeatherAlerts = weatherAlerts;
        this.mCouldNotDetectLocation = couldNotDetectLocation;
        this.mCouldNotRetrieveWeatherForecast = couldNotRetrieveWeatherForecast;
        this.weatherLocation = weatherLocation;
        this.wakeupShowImplementer = wakeupShowImplementer;
        this.isWeatherLocked = isWeatherLocked;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.wakeupshow_weather_viewpager, container, false);

        // Without an activity from init, the bare layout is returned with no views bound and no
        // listeners attached.
        if (mActivity==null)
            return rootView;

        titleText = rootView.findViewById(R.id.titleText);
        titleTextLayout = rootView.findViewById(R.id.titleTextLayout);
        timeOfDayMainFrame = rootView.findViewById(R.id.timeOfDayMainFrame);
        warning = rootView.findViewById(R.id.warning);
        warningFrame = rootView.findViewById(R.id.warningFrame);
        pullToRefresh = rootView.findViewById(R.id.pullToRefresh);
        timeOfDayFrame = rootView.findViewById(R.id.timeOfDayFrame);

        // The banner opens the alert dialog at the first alert only while alerts exist; otherwise
        // the tap is ignored and not reported.
        warning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((mWeatherAlerts != null) && (mWeatherAlerts.length > 0)) {
                    showWarning(0);
                    mWakeupShowCallback.onTapped();
                }
            }
        });

        // Either failure hides the time-of-day frame and tells the callback that weather failed,
        // before the matching message replaces the title.
        if (mCouldNotDetectLocation || mCouldNotRetrieveWeatherForecast) {
            Tools.setVisibility(timeOfDayFrame, false);
            mWakeupShowCallback.weatherFailed();
        }

        // Returns before the alerts, the location name or the detail views are touched, so none of
        // them are needed on the failure paths.
        if (mCouldNotDetectLocation) {
            showMessageInTitle(String.format(mContext.getString(R.string.could_not_detect)));
            return rootView;
        }
        if (mCouldNotRetrieveWeatherForecast) {
            showMessageInTitle(String.format(mContext.getString(R.string.could_not_retrieve_forecast)));
            return rootView;
        }

        // ************ warning
        if ((mWeatherAlerts!=null) && (mWeatherAlerts.length > 0)) {
            // The banner shows the first alert's title, cut to 28 characters plus an ellipsis and
            // preceded by a pointer sign, with a count of the extra alerts. For example, 3 alerts
            // with a 40-character first title give the first 28 characters, then "…", then " +2"
            // and a trailing space.
            Tools.setExistence(warningFrame, true);
            String title = mWeatherAlerts[0].title;
            if (title.length() > 28) {
                title = title.substring(0, 28) + "…";
            }
            String msg = "☛ " + title;
            if (mWeatherAlerts.length > 1) {
                msg += " +" + String.valueOf(mWeatherAlerts.length-1);
            }
            msg = msg + " ";
            warning.setText(msg);
        }

        // The title shows the location's display name; this is reached only when the location was
        // detected.
        titleText.setText(weatherLocation.locationDisplayName);

        // Views must be bound before createViewForPageIds, which attaches listeners to them and
        // fills them from the period.
        detailPageIds.getPageIds(rootView);
        createViewForPageIds(detailPageIds);

        // The detail frame exists only outside compact view, and the recycler list exists only in
        // compact view, so just one of them is laid out at a time.
        Tools.setExistence(timeOfDayFrame, !(wakeupShowData.weatherCompactView));

        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getLifecycleActivity()));
        Tools.setExistence(recyclerView, wakeupShowData.weatherCompactView);
        adapter = new WeatherRecyclerListAdapter(this, metrics);

        // The cast assumes the implementer is a WakeupShowWeather whose items are
        // WakeupShowWeatherPage objects; any other type throws ClassCastException. The list is
        // built in item order, so its rows follow the show's pages.
        adapter.wakeupShowWeatherPages = new ArrayList<> (((WakeupShowWeather)wakeupShowImplementer).getItemCount());
        for (int i = 0; i < ((WakeupShowWeather)wakeupShowImplementer).getItemCount(); i++) {
            adapter.wakeupShowWeatherPages.add((WakeupShowWeatherPage) wakeupShowImplementer.getItem(i));
        }
        recyclerView.setAdapter(adapter);

        // Any change of scroll state, including the start of a drag, counts as a tap for the show
        // callback.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                mWakeupShowCallback.onTapped();
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        // The refresh end is posted to a Handler, so onSubShowEnd runs after the refresh listener
        // has returned instead of inside the SwipeRefreshLayout callback.
        if (pullToRefresh!=null) {
            pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            mWakeupShowCallback.onSubShowEnd(SHOW_SETTINGS);
                        }
                    });
                }
            });
        }

        // Scales the time-of-day frame and its children by a factor derived from the display
        // metrics supplied to init.
        Tools.scaleViewAndChildren(timeOfDayMainFrame, Tools.scaleFraction(metrics));
        return rootView;
    }

    /**
     * Offers the forecast time steps from a string array. When weather is locked, premium entries
     * get a note appended and only lead to the premium screen. Any other choice becomes the new
     * forecast resolution, and the sub-show is ended so it can be shown again with it.
     */
    @Override
    public void onPeriodButtonClicked(Button period) {
        Tools.debugLogger.addLog("ShowWeather", "periodButton clicked");
        mWakeupShowCallback.onTapped();

        ArrayList<String> listArray;
        listArray = Tools.charSequencesToArrayList(this.getResources().getStringArray(R.array.weatherTimePeriodEntries));

        for (int i = 0; i < listArray.size(); i++) {
            // Each index for which isPremiumTimePeriod is true gets the premium note appended to
            // its label, so the dialog position still equals the resolution value stored on
            // selection.
            if (isWeatherLocked) {
                if (Tools.isPremiumTimePeriod(i)) {
                    String msg = listArray.get(i);
                    msg += mContext.getString(R.string.premiumNote);
                    listArray.set(i, msg);
                }
            }
        }

        CharSequence[] timeString = listArray.toArray(
                new CharSequence[listArray.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.choose_time_steps);
        builder.setItems(timeString, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (isWeatherLocked) {
                    if (Tools.isPremiumTimePeriod(item)) {
                        BaseSettingsData baseSettingsData = new BaseSettingsData();
                        baseSettingsData.mAppSettings = mAppSettings;
                        baseSettingsData.mInAppInfo = mAppSettings.PRODUCT_WEATHER;
                        // A separate app build cannot open the premium settings, so it shows a
                        // dialog about downloading the full app instead.
                        if (!Tools.isSeperateApp()) {
                            BaseSettingsFragment.openSubSettings(mActivity, baseSettingsData, SHOW_SETTINGS, PremiumPreferenceActivity.class);
                        }
                        else {
                            Tools.showDownloadFullAppDialog(mActivity, Tools.getMsgTestPremiumDownloadFullApp(mActivity));
                        }

                        // Logs the lock event with the days-since-installation bundle plus the key
                        // of this screen. The early return leaves the resolution and the running
                        // show unchanged.
                        Bundle bundle = Tools.getBundleDaysSinceInstallation(mContext);
                        bundle.putString("preference_key", "wakeupShowWeather");
                        FirebaseAnalytics.getInstance(mContext).logEvent("my_lock", bundle);

                        return;
                    }
                }
                // Called before the data changes and before onSubShowEnd, just as in
                // onCompactButtonClicked.
                mWakeupShowCallback.onSubShowPrepareEndMultiCall();
                wakeupShowData.forecastResolution = item;
                // Only when the request code is 4, the same value as SINGLE_SHOW, is the choice
                // also written into the app settings and saved; otherwise it changes this show's
                // data only.
                if (wakeupShowData.requestCode == 4) {
                    mAppSettings.weatherSettingsHandler.forecastResolution = wakeupShowData.forecastResolution;
                    Tools.saveAppSettings(mContext, mAppSettings);
                }
                mWakeupShowCallback.onSubShowEnd(SHOW_SETTINGS);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Lists the outdoor activity names from the cloth settings in array order, so the chosen
     * dialog position is stored directly as clothIndex. The index is persisted only when the
     * request code is 4, and the sub-show is then ended so the clothes are computed again.
     */
    @Override
    public void onActivityButtonClicked() {
        Tools.debugLogger.addLog("ShowWeather", "activityButton clicked");
        mWakeupShowCallback.onTapped();

        CharSequence[] clothSettings = new CharSequence[mAppSettings.weatherSettingsHandler.clothSettingsHandler.length];
        for (int i = 0; i < mAppSettings.weatherSettingsHandler.clothSettingsHandler.length; i++) {
            clothSettings[i] = mAppSettings.weatherSettingsHandler.clothSettingsHandler[i].weatherActivity;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.select_outdoor_activity);
        builder.setCancelable(true);
        builder.setItems(clothSettings, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                wakeupShowData.clothIndex = item;
                if (wakeupShowData.requestCode == 4) {
                    mAppSettings.weatherSettingsHandler.clothIndex = wakeupShowData.clothIndex;
                    Tools.saveAppSettings(mContext, mAppSettings);
                }
                mWakeupShowCallback.onSubShowEnd(SHOW_SETTINGS);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Attaches the tap toasts to the icons and temperatures. It then clears the clothing symbols,
     * registers the shared clothing listener and fills every view from this page's period.
     * Clearing comes first so that no symbols from earlier data stay visible.
     */
    @Override
    public void createViewForPageIds(final WeatherPageIds pageIds) {
        pageIds.windyIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = getWindText();
                Tools.showToastRelView(mContext, v, msg, Toast.LENGTH_SHORT, 0);
                mWakeupShowCallback.onTapped();
            }
        });

        pageIds.humidIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = getHumidText();
                Tools.showToastRelView(mContext, v, msg, Toast.LENGTH_SHORT, 0);
                mWakeupShowCallback.onTapped();
            }
        });

        // The toast shows the precipitation in the configured unit, with a percentage only when
        // the intensity is non-zero. For example, a probability of 0.35 becomes "(35%)". The
        // maximum UV index follows, plus " / min" when the two UV values differ.
        pageIds.weatherIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double probability = period.precipProbability;
                String msg = mContext.getString(R.string.precipitation) + ": ";
                msg += WeatherSettingsHandler.formatRainOrSnowIntensity(period.precipIntensity , mAppSettings.weatherSettingsHandler.rainVolumeUnit);
                if (period.precipIntensity != 0) {
                    msg += " (" + String.format("%d%%", Math.round(probability * 100)) + ") ";
                }
                msg += "\n";
                msg += mContext.getString(R.string.uvindex) + ": " + period.maxUvIndex;
                if (period.minUvIndex != period.maxUvIndex) {
                    msg += " / " + period.minUvIndex;
                }
                msg += "\n";

                Tools.showToastRelView(mContext, v, msg, Toast.LENGTH_SHORT, 0);
                mWakeupShowCallback.onTapped();
            }
        });

        // Both temperature texts show the same toast, built from the texts forecastToUI has
        // already set.
        pageIds.maxTempText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = getTempAndFeltText(pageIds);
                Tools.showToastRelView(mContext, v, msg, Toast.LENGTH_SHORT, 0);
                mWakeupShowCallback.onTapped();
            }
        });

        pageIds.minTempText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = getTempAndFeltText(pageIds);
                Tools.showToastRelView(mContext, v, msg, Toast.LENGTH_SHORT, 0);
                mWakeupShowCallback.onTapped();
            }
        });

        clearClothesSymbols(pageIds);
        setOnClothTap(pageIds);
        setWeatherAnimation(pageIds);
    }

    /**
     * Reads the displayed texts, not the period, so it relies on forecastToUI having run. For
     * example, "Temperature: 12° / 5°" when the minimum is visible, then "Feels like" followed by
     * the felt text, with each part ending in a newline.
     */
    String getTempAndFeltText(WeatherPageIds pageIds) {
        String msg = mContext.getString(R.string.temperature) + ": " + pageIds.maxTempText.getText();
        if (minTempVisible) {
            msg = msg + " / " + pageIds.minTempText.getText();
        }
        msg += "\n";
        msg += mContext.getString(R.string.feels_like) + " " + pageIds.feelsLikeText.getText() + "\n";
        return msg;
    }

    /**
     * Formats wind speed and gust in the configured unit as "speed (gust)".
     */
    String getWindText() {
        return String.format("%s (%s)",
                WeatherSettingsHandler.formatWindSpeed(period.windSpeed, mAppSettings.weatherSettingsHandler.windSpeedUnit),
                WeatherSettingsHandler.formatWindSpeed(period.windGust, mAppSettings.weatherSettingsHandler.windSpeedUnit));
    }

    /**
     * The humidity goes through %d, so it must be an integral type; the percent sign is passed as
     * an argument, giving for example "65 %".
     */
    String getHumidText() {
        return String.format("%d %s", period.humidity, "%");
    }

    /**
     * Lets the title wrap without a line limit and multiplies the layout weight by 3 to give the
     * message room. Each call multiplies the weight again, and a weight of 0 stays 0. The cast
     * assumes the parent is a LinearLayout.
     */
    public void showMessageInTitle(String msg) {
        titleText.setMaxLines(Integer.MAX_VALUE);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleTextLayout.getLayoutParams();
        layoutParams.weight *= 3;
        titleTextLayout.setLayoutParams(layoutParams);
        titleText.setText(msg);
    }

    /**
     * Builds one dialog per alert: title, start and expiry times, the regions and the description.
     * The Next button opens a new dialog for index + 1, so with 3 alerts, indexes 0 and 1 get Next
     * and index 2 does not. The index must lie within the alert array.
     */
    public void showWarning(final int index) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        Calendar cal = Calendar.getInstance();
        String msg = mWeatherAlerts[index].title + "\n";
        cal.setTimeInMillis(mWeatherAlerts[index].time);
        // SimpleDateFormat with no pattern uses the default locale's short pattern; format(Object)
        // accepts the epoch-millisecond number stored in the alert.
        DateFormat df = new SimpleDateFormat();
        msg += mContext.getString(R.string.timedd) + " " + df.format(mWeatherAlerts[index].time) + "\n";
        msg += mContext.getString(R.string.expiresdd) + " " + df.format(mWeatherAlerts[index].expires) + "\n";
        // Regions are joined with ", " and the line is left out when the list is null or empty.
        if ((mWeatherAlerts[index].regions != null) && (mWeatherAlerts[index].regions.length > 0)) {
            msg += mContext.getString(R.string.regionsdd) + " ";
            for (int i = 0; i < mWeatherAlerts[index].regions.length; i++) {
                if (i>0) {
                    msg += ", ";
                }
                msg += mWeatherAlerts[index].regions[i];
            }
        }
        msg += "\n\n";

        msg += mWeatherAlerts[index].description;
        builder.setMessage(msg);
        if (index+1 < mWeatherAlerts.length)
            builder.setNeutralButton(R.string.next, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    WakeupShowWeatherPage.this.showWarning(index+1);
                }
            });

        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                return;
            }
        });

        // A Website button is added only for a non-empty URI, which is opened in the context when
        // tapped.
        if ((mWeatherAlerts[index].uri!=null) && (mWeatherAlerts[index].uri.length() > 0)) {
            builder.setPositiveButton(R.string.website, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Tools.openURL(mContext, mWeatherAlerts[index].uri);
                    return;
                }
            });
        }


        builder.create().show();
    }

    /**
     * Fills one set of page views from a forecast period. The icon is looked up by resource name;
     * getIdentifier returns 0 for an unknown name, and the icon is then hidden. In compact view,
     * views that are not shown are removed with setExistence instead of only being hidden with
     * setVisibility. Clothes are applied last.
     */
    void forecastToUI(WeatherPageIds pageIds, WeatherForecastPeriod f, String timeOfDay, boolean addMinTemp) {
        String resourceName = wakeupShowWeatherPageHandler.getIconResourceName(f, mAppSettings.weatherSettingsHandler);
        int resId = mActivity.getResources().getIdentifier(resourceName, "drawable", mActivity.getPackageName());
        if (resId>0) {
            pageIds.weatherIcon.setImageResource(resId);
            Tools.setVisibility(pageIds.weatherIcon, true);
        }
        else {
            Tools.setVisibility(pageIds.weatherIcon, false);
        }
        pageIds.timeOfDayText.setText(timeOfDay);

        pageIds.maxTempText.setText(WeatherSettingsHandler.formatTemperature(f.maxTemp, mAppSettings.weatherSettingsHandler.temperatureUnit, true));
        pageIds.minTempText.setText(WeatherSettingsHandler.formatTemperature(f.minTemp, mAppSettings.weatherSettingsHandler.temperatureUnit, true));

        if (addMinTemp) {
            Tools.setVisibility(pageIds.minTempText, true);
        }
        else {
            Tools.setVisibility(pageIds.minTempText, false);
            if (wakeupShowData.weatherCompactView) {
                Tools.setExistence(pageIds.feelsLikeLayout, false);
            }
        }

        // The felt text is the felt maximum alone, or "max / min" when the minimum temperature is
        // shown.
        String feltText = WeatherSettingsHandler.formatTemperature(f.maxTempFelt, mAppSettings.weatherSettingsHandler.temperatureUnit, true);
        if (addMinTemp)
            feltText += " / " + WeatherSettingsHandler.formatTemperature(f.minTempFelt, mAppSettings.weatherSettingsHandler.temperatureUnit, true);
        pageIds.feelsLikeText.setText(feltText);

        // Visibility always follows the handler, and compact view also sets the existence of the
        // layout from the same result.
        boolean isFeltVisible = wakeupShowWeatherPageHandler.isFeelsLikeVisible(f, mAppSettings.weatherSettingsHandler);
        Tools.setVisibility(pageIds.feelsLikeLayout, isFeltVisible);
        if (wakeupShowData.weatherCompactView) {
            Tools.setExistence(pageIds.feelsLikeLayout, isFeltVisible);
        }


        // A wind warning takes priority over wind info and uses the second icon; with neither, the
        // icon is hidden. Humidity below follows the same order.
        if (wakeupShowWeatherPageHandler.windWarning(f, mAppSettings.weatherSettingsHandler)) {
            pageIds.windyIcon.setImageResource(R.drawable.w_windy2);
            Tools.setVisibility(pageIds.windyIcon, true);
        } else if (wakeupShowWeatherPageHandler.windInfo(f, mAppSettings.weatherSettingsHandler)) {
            pageIds.windyIcon.setImageResource(R.drawable.w_windy);
            Tools.setVisibility(pageIds.windyIcon, true);
        } else {
            Tools.setVisibility(pageIds.windyIcon, false);
        }

        boolean showHumid = wakeupShowWeatherPageHandler.humidInfo(f, mAppSettings.weatherSettingsHandler);
        if (wakeupShowWeatherPageHandler.humidWarning(f, mAppSettings.weatherSettingsHandler)) {
            pageIds.humidIcon.setImageResource(R.drawable.w_humidity2);
            Tools.setVisibility(pageIds.humidIcon, true);
        } else if (showHumid) {
            pageIds.humidIcon.setImageResource(R.drawable.w_humidity);
            Tools.setVisibility(pageIds.humidIcon, true);
        } else {
            Tools.setVisibility(pageIds.humidIcon, false);
        }
        clothesToUI(pageIds, f);
    }

    /**
     * Fills the page from this page's stored period, time-of-day label and minimum-temperature
     * flag by delegating to forecastToUI.
     */
    void setWeatherAnimation(WeatherPageIds pageIds) {
        Tools.debugLogger.addLog("ShowWeather", "setWeatherAnimation");
        forecastToUI(pageIds, period, timeOfDayContent, minTempVisible);
    }

    /**
     * Maps the indexes of the visible array to icons; the indexes do not follow the order of the
     * calls. For example, index 0 controls the raincoat and index 1 the umbrella. The activity
     * label exists only while clothing symbols are enabled.
     */
    private void updateClothesSymbols(WeatherPageIds pageIds) {
        Tools.setExistence(pageIds.umbrella, clothesToWear.clothesToWearMinTemp.visible[1]);
        Tools.setExistence(pageIds.wintercap, clothesToWear.clothesToWearMinTemp.visible[2]);
        Tools.setExistence(pageIds.cap, clothesToWear.clothesToWearMinTemp.visible[3]);
        Tools.setExistence(pageIds.scarf, clothesToWear.clothesToWearMinTemp.visible[4]);
        Tools.setExistence(pageIds.winterjacket, clothesToWear.clothesToWearMinTemp.visible[5]);
        Tools.setExistence(pageIds.raincoat, clothesToWear.clothesToWearMinTemp.visible[0]);
        Tools.setExistence(pageIds.jacket, clothesToWear.clothesToWearMinTemp.visible[6]);
        Tools.setExistence(pageIds.wintergloves, clothesToWear.clothesToWearMinTemp.visible[9]);
        Tools.setExistence(pageIds.gloves, clothesToWear.clothesToWearMinTemp.visible[10]);
        Tools.setExistence(pageIds.glovesthin, clothesToWear.clothesToWearMinTemp.visible[11]);
        Tools.setExistence(pageIds.sweater, clothesToWear.clothesToWearMinTemp.visible[7]);
        Tools.setExistence(pageIds.shirt, clothesToWear.clothesToWearMinTemp.visible[8]);
        Tools.setExistence(pageIds.winterpants, clothesToWear.clothesToWearMinTemp.visible[12]);
        Tools.setExistence(pageIds.pants, clothesToWear.clothesToWearMinTemp.visible[13]);
        Tools.setExistence(pageIds.shorts, clothesToWear.clothesToWearMinTemp.visible[14]);
        Tools.setExistence(pageIds.snowboots, clothesToWear.clothesToWearMinTemp.visible[15]);
        Tools.setExistence(pageIds.boots, clothesToWear.clothesToWearMinTemp.visible[17]);
        Tools.setExistence(pageIds.rubberboots, clothesToWear.clothesToWearMinTemp.visible[16]);
        Tools.setExistence(pageIds.shoes, clothesToWear.clothesToWearMinTemp.visible[18]);
        Tools.setExistence(pageIds.sandals, clothesToWear.clothesToWearMinTemp.visible[19]);
        Tools.setExistence(pageIds.suncreaml, clothesToWear.clothesToWearMinTemp.visible[21]);
        Tools.setExistence(pageIds.suncream, clothesToWear.clothesToWearMinTemp.visible[20]);
        Tools.setExistence(pageIds.suncreamh, clothesToWear.clothesToWearMinTemp.visible[22]);
        Tools.setExistence(pageIds.sunglasses, clothesToWear.clothesToWearMinTemp.visible[23]);
        Tools.setExistence(pageIds.weatherActivity, wakeupShowData.showClothesSymbols);
    }

    /**
     * Resets the stored clothing values and applies them to the icons at once, so the views match
     * the reset state.
     */
    void clearClothesSymbols(WeatherPageIds pageIds) {
        clothesToWear.clearClotheSymbolValues();
        updateClothesSymbols(pageIds);
    }

    /**
     * Every clothing icon shares onClothTap, which tells them apart by view id.
     */
    private void setOnClothTap(WeatherPageIds pageIds) {
        pageIds.umbrella.setOnClickListener(onClothTap);
        pageIds.wintercap.setOnClickListener(onClothTap);
        pageIds.cap.setOnClickListener(onClothTap);
        pageIds.scarf.setOnClickListener(onClothTap);
        pageIds.winterjacket.setOnClickListener(onClothTap);
        pageIds.raincoat.setOnClickListener(onClothTap);
        pageIds.jacket.setOnClickListener(onClothTap);
        pageIds.wintergloves.setOnClickListener(onClothTap);
        pageIds.gloves.setOnClickListener(onClothTap);
        pageIds.glovesthin.setOnClickListener(onClothTap);
        pageIds.wintersweater.setOnClickListener(onClothTap);
        pageIds.sweater.setOnClickListener(onClothTap);
        pageIds.shirt.setOnClickListener(onClothTap);
        pageIds.winterpants.setOnClickListener(onClothTap);
        pageIds.pants.setOnClickListener(onClothTap);
        pageIds.shorts.setOnClickListener(onClothTap);
        pageIds.snowboots.setOnClickListener(onClothTap);
        pageIds.boots.setOnClickListener(onClothTap);
        pageIds.rubberboots.setOnClickListener(onClothTap);
        pageIds.shoes.setOnClickListener(onClothTap);
        pageIds.sandals.setOnClickListener(onClothTap);
        pageIds.suncreaml.setOnClickListener(onClothTap);
        pageIds.suncream.setOnClickListener(onClothTap);
        pageIds.suncreamh.setOnClickListener(onClothTap);
        pageIds.sunglasses.setOnClickListener(onClothTap);
    }

    /**
     * Always clears first, so turning the symbols off removes earlier ones. When symbols are
     * disabled, compact view also removes the clothes layout. Otherwise the handler computes a new
     * set for the current activity, and clothIndex must be a valid index into clothSettingsHandler
     * for the label lookup.
     */
    private void clothesToUI(WeatherPageIds pageIds, WeatherForecastPeriod f) {
        clearClothesSymbols(pageIds);
        if (!wakeupShowData.showClothesSymbols) {
            if (wakeupShowData.weatherCompactView) {
                Tools.setExistence(pageIds.clothesLayout, false);
            }
            return;
        }

        clothesToWear = wakeupShowWeatherPageHandler.calcClothesVisible(f, mAppSettings.weatherSettingsHandler, wakeupShowData.clothIndex);
        updateClothesSymbols(pageIds);
        pageIds.weatherActivity.setText(mAppSettings.weatherSettingsHandler.clothSettingsHandler[wakeupShowData.clothIndex].weatherActivity);
    }

    /**
     * How long this page is presented comes from the shared show data.
     */
    @Override
    public int getPresentationTime() {
        return wakeupShowData.weatherPresentDuration;
    }

    /**
     * Flips the compact view for this show and saves it to the settings only when the request code
     * is 4. It then ends the sub-show with SHOW_SETTINGS.
     */
    @Override
    public void onCompactButtonClicked() {
        super.onCompactButtonClicked();

        Tools.debugLogger.addLog("ShowWeather", "compactButton clicked");
        mWakeupShowCallback.onSubShowPrepareEndMultiCall();
        wakeupShowData.weatherCompactView = !wakeupShowData.weatherCompactView;
        if (wakeupShowData.requestCode == 4) {
            mAppSettings.weatherSettingsHandler.weatherCompactView = wakeupShowData.weatherCompactView;
            Tools.saveAppSettings(mContext, mAppSettings);
        }
        mWakeupShowCallback.onSubShowEnd(SHOW_SETTINGS);
    }

    /**
     * No period button is offered while Tools.SCREENSHOT is set.
     */
    @Override
    public boolean hasPeriodButton() {
        return !Tools.SCREENSHOT;
    }

    /**
     * The activity button appears only when clothing symbols are shown, since the activity chooses
     * which clothes are computed.
     */
    @Override
    public boolean hasActivityButton() {
        return wakeupShowData.showClothesSymbols;
    }

    @Override
    public boolean hasCompactButton() {
        return true;
    }

}
