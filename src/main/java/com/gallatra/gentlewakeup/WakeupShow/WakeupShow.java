/*
 * Runs a full-screen wake-up show made of sub-shows (AppState objects), picked in onCreate from
 * the flags in WakeupPageState. The first time the window gains focus, initViews builds the layout
 * and starts an init chain: each sub-show is initialized in turn, and onInitFinished moves to the
 * next one. After the last sub-show, runShow joins all their pages into one ViewPager with dot
 * indicators and optional auto-advance. Settings and countdown editors are launched with request
 * codes. Their results, and sub-show rebuild requests, go through prepareSubShows, which reruns
 * the chain with start(true). The waitingForInit flag blocks focus handling and new rebuilds while
 * a chain is running.
 */
package com.gallatra.gentlewakeup.WakeupShow;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.gallatra.gentlewakeup.R;
import com.gallatra.gentlewakeup.SettingsStuff.AppSettingsActivity;
import com.gallatra.gentlewakeup.SettingsStuff.Countdown.CountdownChooseActivity;
import com.gallatra.gentlewakeup.SettingsStuff.Countdown.CountdownEasyActivity;
import com.gallatra.gentlewakeup.SettingsStuff.Countdown.CountdownFragmentBase;
import com.gallatra.gentlewakeup.Tools.ViewPagerCustomDuration;
import com.gallatra.gentlewakeup.Workout.WorkoutReminder;

import com.gallatra.gentlewakeup.Tools.PermissionProxyPackage.AppCompatActivityWithPermissionProxy;
import core.Action;
import core.Alarmable;
import logging.AppLog;
import app.countdown.CountdownConfig;
import app.countdown.CountdownList;
import app.countdown.CountdownWidgetConfig;
import extra.ExtraShowPage;
import app.settings.AlarmBundle;
import app.settings.AppSettings;
import app.settings.BaseSettingsFragment;
import app.settings2.AdManager;
import app.settings2.SettingsUtils;
import app.pager.AppState;
import app.pager.PageCallbacks;
import app.wakeup.pages.CountdownPagerAdapter;
import app.wakeup.pages.GoodMorningPagerAdapter;
import app.wakeup.pages.WakeupPageFragment;
import app.wakeup.pages.WakeupPageState;
import app.weather2.WeatherFragment;

import java.util.ArrayList;

public class WakeupShow extends AppCompatActivityWithPermissionProxy implements PageCallbacks {

    /**
     * Sub-shows in display order, each cast to AppState when used; the pager's pages are their
     * pages placed one after another.
     */
    ArrayList subShows;
    /**
     * Position in subShows during an init chain, reset to 0 when the chain ends;
     * onWindowFocusChanged also uses it to choose which sub-show gets the visibility change.
     */
    int subShowIndex;
    Context context;
    AppSettings appSettings;

    public View mainFrame, mainLayout;

    ViewPagerCustomDuration viewPager;
    ViewPager.OnPageChangeListener pageChangeListener;
    Button periodButton;
    ImageView compactImage, activityImage, downloadImage, settingsImage;
    TextView titleText, errorText;
    LinearLayout dotsLayout, taskBar;

    /**
     * Value runShow received, stored on each call.
     */
    public int nextAnimation;
    /**
     * Pager scroll time in milliseconds, set by runShow from weatherSlideDuration seconds and
     * never below 1.
     */
    public int scrollDuration;
    final int defaultDelay = 40;
    /**
     * Set on the first focus gain, so views are built once; onActivityResult ignores results until
     * then.
     */
    boolean windowsFocusCame;

    WakeupPageState showState = new WakeupPageState();
    boolean useAnimation = true;
    boolean hasWindowFocus;
    /**
     * Reported to sub-shows through isFirstShow and cleared once a sub-show ends with a non-zero
     * value.
     */
    boolean firstShow = true;
    /**
     * Flat list of page fragments built by runShow; an index here is both the pager position and
     * the dot's child index.
     */
    ArrayList pages;
    final Activity activity = this;
    AdManager adManager = new AdManager();
    boolean adShown;
    private FrameLayout adContainer;

    DisplayMetrics displayMetrics = new DisplayMetrics();

    boolean pendingRestore;

    public final int initialStartItem = 0;
    /**
     * Pager position runShow selects; it comes from saved state, or from the selected countdown on
     * a fresh launch.
     */
    int startItem;

    /**
     * Set by prepareSubShows so the init chain calls start(true) instead of initialize; cleared
     * when the chain ends.
     */
    boolean needsRestart;
    /**
     * True from startSubShow or resumeSubShow until the last onInitFinished; while true,
     * prepareSubShows does nothing and focus changes are not passed on.
     */
    boolean waitingForInit;
    SharedPreferences prefs;

    /**
     * Packs the current appSettings and the given Alarmable into the AlarmBundle passed to the
     * settings and countdown editor activities.
     */
    private AlarmBundle buildLaunchParams(Alarmable alarmable) {
        AlarmBundle params = new AlarmBundle();
        params.fullscreenSettings = null;
        params.appSettings = appSettings;
        params.fullscreenSettings = null;
        params.inAppInfo = alarmable;

        return params;
    }

    /**
     * Returns true only when none of three checks hits: access to noAdsFeature, an initial version
     * below 485 while not isPremiumLocked, or SettingsUtils.enabled. initViews checks it before
     * creating the ad view, and onActivityResult checks it again after settings return, so the ad
     * can be removed later.
     */
    private boolean shouldShowAd() {
        if (appSettings.hasAccess(appSettings.noAdsFeature.id, prefs)) {
            return false;
        }
        if (SettingsUtils.getInitialVersion(prefs) < 485 &&
                !SettingsUtils.isPremiumLocked()) {
            return false;
        }
        if (SettingsUtils.enabled) {
            return false;
        }

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLog.errorLog.log("show", "onCreate savedInstanceState: " + (Boolean.toString(savedInstanceState != null)));
        super.onCreate(savedInstanceState);

        waitingForInit = false;
        windowsFocusCame = false;
        pendingRestore = false;
        context = this;
        
        Intent intent = getIntent();

        // Settings arrive serialized in the launch intent; when they are missing under
        // isPremiumLocked, they are migrated and loaded from preferences instead, and showState
        // keeps its defaults.
        appSettings = (AppSettings) intent.getSerializableExtra("appSettings");

        if (SettingsUtils.isPremiumLocked() && appSettings == null) {
            SettingsUtils.migrateSettings(context);
            SettingsUtils.recordAppVersion(context, SettingsUtils.getAppPreferences(context));
            appSettings = new AppSettings(this);
            appSettings.load(SettingsUtils.getAppPreferences(context));

            SettingsUtils.invokeCallback(this, this,
                    SettingsUtils.getAppPreferences(context), appSettings, null);
        } else {
            // A fresh launch reads the show flags from the intent; a recreated activity reads the
            // bundle written by onSaveInstanceState.
            if (savedInstanceState == null) {
                showState.readFromIntent(intent, context);
            } else {
                showState.readFromBundle(savedInstanceState);
            }
        }

        prefs = SettingsUtils.getAppPreferences(context);

        // Keeps the screen on, shows the window over the lock screen and dismisses the keyguard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON +
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED +
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        // useAnimation is the inverse of access to weatherFeature and is only passed to
        // WeatherFragment.
        useAnimation = !appSettings.hasAccess(appSettings.weatherFeature.id, prefs);

        // The order of adds fixes the page order: greeting, weather, countdowns, workout. For
        // example, with showGoodMorning and showCountdowns set, the greeting pages come first and
        // the countdown pages follow.
        subShows = new ArrayList();
        FragmentManager supportFragmentManager = getSupportFragmentManager();

        AppLog.errorLog.log("show", "showGoodMorning: " + showState.showGoodMorning + " weatherAnimation:" + showState.weatherAnimation + " showCountdowns: " + showState.showCountdowns );

        // The greeting sub-show is added when showGoodMorning is set and either firstShow holds or
        // no weather, countdown or workout sub-show is enabled.
        if (showState.showGoodMorning && (firstShow || (
                !showState.weatherAnimation && !showState.showCountdowns && !showState.showWorkout))
                ) {
            subShows.add(new GoodMorningPagerAdapter(supportFragmentManager));
        }
        if (showState.weatherAnimation) {
            subShows.add(new WeatherFragment(supportFragmentManager, useAnimation));
        }
        if (showState.showCountdowns) {
            subShows.add(new CountdownPagerAdapter(supportFragmentManager));
        }
        if (showState.showWorkout) {
            subShows.add(new ExtraShowPage(supportFragmentManager));
        }
        subShowIndex = 0;

        startItem = initialStartItem;
        // Recreation restores the saved pager position. Otherwise, if countdowns are shown and a
        // specific countdown is selected (neither defaultOption nor MODE_TIMER), the pager opens
        // at the index CountdownPagerAdapter.findSelectedIndex returns.
        if (savedInstanceState != null) {
            startItem = savedInstanceState.getInt("startItem", 0);
        } else {
            if (showState.showCountdowns &&
                    showState.selectedCountdown != SettingsUtils.defaultOption &&
                    showState.selectedCountdown != SettingsUtils.MODE_TIMER) {
                startItem = CountdownPagerAdapter.findSelectedIndex(showState);
            }
        }

        AppLog.errorLog.log("show", "onCreate finished");
    }

    /**
     * Views are built on the first focus gain rather than in onCreate. Later focus gains, such as
     * returning from an editor, call restartIfAnyReady. Each focus gain also passes adShown to the
     * ad manager and, under isPremiumLocked, shows promotion dialogs.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        AppLog.errorLog.log("show", "onWindowFocusChanged: hasFocus:" + hasFocus + " windowsFocusCame:" + windowsFocusCame);
        super.onWindowFocusChanged(hasFocus);
        hasWindowFocus = hasFocus;

        AppLog.errorLog.log("show", "onWindowFocusChanged: 2");

        // While a chain runs, returning here keeps the sub-show being initialized from getting
        // visibility changes and keeps a rebuild from starting.
        if (waitingForInit) {
            return;
        }

        AppState state = (AppState) subShows.get(subShowIndex);
        state.setUserVisible(hasFocus);
        AppLog.errorLog.log("show", "onWindowFocusChanged: 3");

        if (hasFocus) {
            if (!windowsFocusCame) {
                AppLog.errorLog.log("show", "onWindowFocusChanged: 4");
                windowsFocusCame = true;
                initViews();
            } else {
                restartIfAnyReady();
            }
        }
        AppLog.errorLog.log("show", "onWindowFocusChanged: 5");

        if (hasFocus) {
            adManager.onFocus(adShown);

            if (SettingsUtils.isPremiumLocked()) {
                SettingsUtils.showPromotionDialogs(context,
                        activity, prefs,
                        appSettings, null);
            }
        }
        AppLog.errorLog.log("show", "onWindowFocusChanged: end");

    }

    private void initViews() {
        AppLog.errorLog.log("show", "initShow:");

        // Called only once, guarded by windowsFocusCame, so the layout and listeners are set up a
        // single time.
        setContentView(R.layout.wakeupshow);
        mainFrame = findViewById(R.id.mainFrame);
        mainLayout = findViewById(R.id.mainLayout);
        viewPager = (ViewPagerCustomDuration)findViewById(R.id.viewPager);
        periodButton = (Button)findViewById(R.id.periodButton);
        activityImage = (ImageView)findViewById(R.id.activityImage);
        compactImage = (ImageView)findViewById(R.id.compactImage);
        downloadImage = (ImageView)findViewById(R.id.download);
        settingsImage = (ImageView)findViewById(R.id.settingsImage);
        dotsLayout = (LinearLayout)findViewById(R.id.dotsLayout);
        titleText = (TextView)findViewById(R.id.titleText);
        errorText = (TextView)findViewById(R.id.errorText);
        taskBar = (LinearLayout)findViewById(R.id.taskBar);

        appSettings.reminderSettings.applyBackground(mainLayout);
        titleText.setTextColor(appSettings.reminderSettings.textColor);
        errorText.setTextColor(appSettings.reminderSettings.textColor);

        // The scale factor from display metrics is applied to the whole tree; runShow applies the
        // same factor to each dot it adds.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        SettingsUtils.scaleViewTree(mainFrame, SettingsUtils.computeScaleFactor(displayMetrics));

        // The download icon and its spacer are shown only under isPremiumLocked; the settings icon
        // and its spacer are always shown.
        SettingsUtils.setViewShown(settingsImage, true);
        SettingsUtils.setViewShown(downloadImage, SettingsUtils.isPremiumLocked());
        SettingsUtils.setViewShown(findViewById(R.id.settingsImageSpace), true);
        SettingsUtils.setViewShown(findViewById(R.id.downloadSpace),
                SettingsUtils.isPremiumLocked());

        dotsLayout.removeAllViews();
        // Brightness from showState is applied as the alpha of the main layout.
        mainLayout.setAlpha(showState.brightness);

        downloadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsUtils.showGetFullAppDialog(context,
                        SettingsUtils.buildTestPremiumMessage(context));
            }
        });

        // Each action button acts on the fragment at the pager's current position in pages, so
        // these clicks rely on runShow having filled pages.
        settingsImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WakeupPageFragment fragment = (WakeupPageFragment) pages.get(viewPager.getCurrentItem());
                fragment.onActionPressed();
            }
        });

        compactImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WakeupPageFragment fragment = (WakeupPageFragment) pages.get(viewPager.getCurrentItem());
                fragment.onCompactToggle();
            }
        });
        periodButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WakeupPageFragment fragment = (WakeupPageFragment) pages.get(viewPager.getCurrentItem());
                fragment.bindActionButton(periodButton);
            }
        });
        activityImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WakeupPageFragment fragment = (WakeupPageFragment) pages.get(viewPager.getCurrentItem());
                fragment.onRefresh();
            }
        });

        // The ad view is added only when shouldShowAd and adManager both allow it. showNow, and
        // the adShown flag later passed to runWithAd and onFocus, happen only under
        // isPremiumLocked.
        if (shouldShowAd()) {
            if (adManager.canShowAd(this, prefs, true)) {
                adContainer = (FrameLayout) findViewById(R.id.ad_view_container);
                adContainer.addView(adManager.createView(context, getWindowManager()));
                adContainer.setMinimumHeight(150);

                if (SettingsUtils.isPremiumLocked()) {
                    adShown = true;
                    adManager.showNow();
                }
            }
        }

        // Starts the init chain with sub-show 0.
        startSubShow();
    }

    /**
     * Sets waitingForInit and initializes the current sub-show, passing this activity in several
     * roles; the chain moves on only when onInitFinished is called back.
     */
    private void startSubShow() {
        waitingForInit = true;
        AppState appState = (AppState) subShows.get(subShowIndex);
        appState.initialize(prefs, this, this,
                this, appSettings, this, showState);
    }

    /**
     * Same step as startSubShow, but for sub-shows that are already initialized: start(true)
     * replaces initialize.
     */
    private void resumeSubShow() {
        waitingForInit = true;
        AppState appState = (AppState) subShows.get(subShowIndex);
        appState.start(true);
    }

    /**
     * Does nothing while a chain runs. Otherwise it reloads settings from preferences, shuffles
     * the introSettings index and gives showState a refreshed copy as countdownHandler. It then
     * restarts the chain at sub-show 0 with needsRestart, so every sub-show goes through
     * start(true).
     */
    private void prepareSubShows() {
        if (!waitingForInit) {
            appSettings.load(SettingsUtils.getAppPreferences(context));
            appSettings.introSettings.randomizeIndex();
            showState.countdownHandler = appSettings.introSettings.copy();
            showState.countdownHandler.refresh();

            needsRestart = true;
            subShowIndex = 0;

            resumeSubShow();
        }
    }

    /**
     * Moves the pager forward one page and posts itself again after the scroll time plus the
     * present duration of the page now shown. On the last page it calls onSubShowEnd(-1), which
     * finishes the activity; with 3 pages at item 2, 2+1<3 fails and the show ends.
     */
    public final Runnable autoAdvanceRunnable = new Runnable() {
        @Override
        public void run() {
            AppLog.errorLog.log("show", "Runnable run:");

            try {
                AppLog.errorLog.log("show", "viewPager.getCurrentItem(): " + viewPager.getCurrentItem() +
                        " viewPager.getAdapter().getCount() " + viewPager.getAdapter().getCount());

                if (viewPager.getCurrentItem() + 1 < viewPager.getAdapter().getCount()) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                    // getAutoAdvanceDelay reads the current item after setCurrentItem, so the wait
                    // belongs to the page just shown.
                    handler.postDelayed(autoAdvanceRunnable, scrollDuration + getAutoAdvanceDelay());
                } else {
                    onSubShowEnd(-1);
                }
            } catch (NullPointerException e) {
                AppLog.errorLog.logException(e);
            }
        }
    };

    /**
     * Created with the activity and posts autoAdvanceRunnable on the looper of the thread that
     * created it.
     */
    public Handler handler = new Handler();

    /**
     * Maps forecastResolution 1, 0, 2 and 3 to the days, 6h, 3h and 1h labels; any other value
     * leaves a blank label, and the text is padded with a space on each side.
     */
    private void updatePeriodLabel() {
        int resolution = showState.forecastResolution;
        String period = " ";
        if (resolution == 1) {
            period = context.getString(R.string.days);
        } else if (resolution == 0) {
            period = context.getString(R.string._6h);
        } else if (resolution == 2) {
            period = context.getString(R.string._3h);
        } else if (resolution == 3) {
            period = context.getString(R.string._1h);
        }
        periodButton.setText(" "+period+" ");
    }

    /* implementing appstate callbacks */
    @Override
    public void onInitFinished() {
        // With 3 sub-shows, the index goes from 0 to 1, 2 and then 3; 3 equals the size, so the
        // flags are cleared, the index is reset and runShow(0) builds the pager.
        AppLog.errorLog.log("show", "onInitFinished Implementer:");

        subShowIndex++;
        if (subShowIndex < subShows.size()) {
            if (!needsRestart) {
                startSubShow();
            } else {
                resumeSubShow();
            }
        } else {
            waitingForInit = false;
            needsRestart = false;
            subShowIndex = 0;

            runShow(0);
        }
    }

    @Override
    public void showTitle(String title) {
        // The title and the task bar never show together: a null or empty title hides the title
        // and shows the task bar.
        titleText.setText(title);
        boolean showTitle = title != null && !title.isEmpty();
        SettingsUtils.setViewShown(titleText, showTitle);
        SettingsUtils.setViewShown(taskBar, !showTitle);
    }

    @Override
    public void onSubShowPrepareEnd() {
        // Stops auto-advance and, unless isPremiumLocked, detaches the adapter and clears the
        // pager's child views before a rebuild, a new runShow or finishing.
        AppLog.errorLog.log("show", "onSubShowPrepareEndMultiCall");

        handler.removeCallbacks(autoAdvanceRunnable);
        if (viewPager != null && !SettingsUtils.isPremiumLocked()) {
                viewPager.clearAnimation();
                viewPager.setAdapter(null);
                viewPager.removeAllViews();
        }
    }

    /**
     * If any sub-show reports needsRebuild, the whole chain restarts through prepareSubShows,
     * which is ignored while a chain runs.
     */
    public void restartIfAnyReady() {
        boolean isAnyReady = false;
        for (int i=0; i<subShows.size(); i++) {
            AppState appState = (AppState) subShows.get(i);
            if (appState.needsRebuild()) {
                isAnyReady = true;
            }
        }

        if (isAnyReady) {
            prepareSubShows();
        }
    }

    /**
     * Maps a flat position to a sub-show by subtracting the page counts before it. With counts 2
     * and 3, position 3 fails 3<2, so count becomes 2; it then passes 3<5 and returns
     * createFragment(1) of the second sub-show. Positions past the total return null.
     */
    public Fragment getPageAt(int pos) {
        int count = 0;
        for (int i=0; i<subShows.size(); i++) {
            AppState appState = (AppState) subShows.get(i);
            if (pos < count + appState.getCount()) {
                return appState.createFragment(pos - count);
            }
            count += appState.getCount();
        }
        return null;
    }

    @Override
    public void addCountdown() {
        AppLog.errorLog.log("show", "addCountdown");
        // The editor opens with a blank CountdownConfig and request code 9; on RESULT_OK,
        // onActivityResult inserts the result at the front of introSettings.countdowns.
        runWithAd(new Action() {
            @Override
            public void run() {
                CountdownWidgetConfig config = new CountdownWidgetConfig();
                config.countdown = new CountdownConfig("");

                AlarmBundle params = buildLaunchParams(appSettings.countdownsFeature);
                CountdownFragmentBase.launchFromActivity(activity, params, config,9, CountdownChooseActivity.class);

            }
        });
    }

    /**
     * Converts the current page's present duration from seconds to milliseconds; a duration of 5
     * gives 5000.
     */
    int getAutoAdvanceDelay() {
        WakeupPageFragment fragment = (WakeupPageFragment) pages.get(viewPager.getCurrentItem());
        return fragment.getPresentDuration() * 1000;
    }

    /* paging the individual showlets */
    String lastCountString = "";
    public void runShow(int nextAnimation) {
        AppLog.errorLog.log("show", "runShow:");

        this.nextAnimation = nextAnimation;
        this.scrollDuration = appSettings.weatherSettings.weatherSlideDuration;
        // A slide duration of 2 gives 2000 ms, and 0 gives 1 ms.
        this.scrollDuration = Math.max(scrollDuration * 1000, 1);

        updatePeriodLabel();

        int pageCount = 0;
        // Builds a summary such as "count 1 4" from each sub-show's page count while summing the
        // total.
        String countString = "count";
        for (int i=0; i<subShows.size(); i++) {
            AppState appState = (AppState) subShows.get(i);
            int appStateCount = appState.getCount();
            countString += " "+ appStateCount;
            pageCount += appStateCount;
        }
        if (!countString.equals(lastCountString)) {
            AppLog.errorLog.log("show", countString);
            lastCountString = countString;
        }

        dotsLayout.removeAllViews();
        // Dots are shown only when there is more than one page.
        SettingsUtils.setViewShown(dotsLayout, (pageCount > 1));

        // pages is rebuilt on each run, with one dot per page; the dot's tag holds its position
        // for the click handler.
        pages = new ArrayList();
        for (int i=0; i < pageCount; i++) {
            pages.add(getPageAt(i));

            ImageView dot = new ImageView(context);
            dot.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.dot));
            dotsLayout.addView(dot);

            ViewGroup.LayoutParams layoutParams = dot.getLayoutParams();
            layoutParams.width = 60;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            dot.setLayoutParams(layoutParams);

            SettingsUtils.scaleViewTree(dot, SettingsUtils.computeScaleFactor(displayMetrics));
            dot.setTag(new Integer(i));
            // A dot tap stops auto-advance through onTapped and jumps to that page without
            // animation.
            dot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTapped();
                    viewPager.setCurrentItem((Integer) v.getTag(), false);
                }
            });
        }

        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), 1) {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public Fragment getItem(int position) {
                return (Fragment) pages.get(position);
            }

            // Using the fragment's identity hash as the item id means a rebuilt pages list gets
            // new ids, instead of the adapter reusing fragments it cached by position.
            @Override
            public long getItemId(int position) {
                return System.identityHashCode(pages.get(position));
            }
        });

        viewPager.setScrollDuration(scrollDuration);
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onTapped();
                return false;
            }
        });

        // The previous listener is removed first, so repeated runShow calls do not stack
        // listeners.
        viewPager.removeOnPageChangeListener(pageChangeListener);
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                updatePageIndicators(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        };
        viewPager.addOnPageChangeListener(pageChangeListener);

        viewPager.setCurrentItem(startItem, false);
        // Indicators and button visibility are updated here directly, not only through
        // onPageSelected.
        updatePageIndicators(startItem);

        // Auto-advance starts only when autoSlide is set and either no countdown is selected or
        // countdowns are not shown; the first wait is the page's present duration without scroll
        // time.
        if ( (showState.selectedCountdown == SettingsUtils.defaultOption || !showState.showCountdowns)
                && showState.autoSlide ) {
            handler.postDelayed(autoAdvanceRunnable, getAutoAdvanceDelay());
        }

        AppLog.errorLog.log("show", "runShow end");
    }

    /**
     * Returns early when isDebugDisabled. Otherwise a result is set only when the caller is an
     * activity of the com.gallatra.gentlewakeup package: the launch intent is reused, with
     * showState written into it, and returned as RESULT_OK.
     */
    public void finishWithResult() {
        if (SettingsUtils.isDebugDisabled()) {
            return;
        }

        ComponentName callingActivity = getCallingActivity();
        if (callingActivity != null) {
            if (callingActivity.getPackageName().equals("com.gallatra.gentlewakeup")) {
                Intent data = getIntent();
                showState.writeToIntent(data);
                setResult(RESULT_OK, data);
            }
        }
    }

    /**
     * Gives the selected dot the dot_s drawable and the others dot, so dotsLayout must hold one
     * child per page. The buttons are then shown or hidden by what the current pager page
     * supports.
     */
    public void updatePageIndicators(int i) {
        for (int index=0; index < pages.size(); index++) {
            if (index == i) {
                ((ImageView) dotsLayout.getChildAt(index)).setImageDrawable(
                        ContextCompat.getDrawable(getApplicationContext(), R.drawable.dot_s));
            } else {
                ((ImageView) dotsLayout.getChildAt(index)).setImageDrawable(
                        ContextCompat.getDrawable(getApplicationContext(), R.drawable.dot));
            }
        }

        WakeupPageFragment fragment = (WakeupPageFragment)pages.get(viewPager.getCurrentItem());
        SettingsUtils.setVisibleOrHidden(compactImage, fragment.hasTimer());
        SettingsUtils.setVisibleOrHidden(periodButton, fragment.hasDivider());
        SettingsUtils.setVisibleOrHidden(activityImage, fragment.isTimedMode());
        SettingsUtils.setVisibleOrHidden(settingsImage, fragment.showsTitle());
        activityImage.setImageResource(fragment.getIconRes());
    }

    @Override
    public void showError(String error) {
        errorText.setText(error);
        // The error text is shown only for a non-null, non-empty message.
        SettingsUtils.setViewShown(errorText, (error != null && !error.isEmpty()));
    }

    @Override
    public boolean isFirstShow() {
        return firstShow;
    }

    @Override
    public void hideButtons() {
        SettingsUtils.setVisibleOrHidden(periodButton, false);
        SettingsUtils.setVisibleOrHidden(activityImage, false);
    }

    /**
     * 0 rebuilds every sub-show through prepareSubShows. A positive value clears firstShow and
     * reruns runShow with it. A negative value, such as the -1 from autoAdvanceRunnable, sets the
     * result and finishes.
     */
    @Override
    public void onSubShowEnd(int nextSubAnimation) {
        AppLog.errorLog.log("show", "onSubShowEnd nextSubAnimation:" + nextSubAnimation);

        if (nextSubAnimation == 0) {
            onSubShowPrepareEnd();
            prepareSubShows();
        } else {
            firstShow = false;
            onSubShowPrepareEnd();
            if (nextSubAnimation >= 0) {
                runShow(nextSubAnimation);
            } else {
                finishWithResult();
                finish();
            }
        }
    }

    /**
     * Any touch cancels auto-advance until a later runShow posts it again, and manual scrolling
     * switches to 100 ms.
     */
    @Override
    public void onTapped() {
        AppLog.errorLog.log("show", "onTapped:");
        handler.removeCallbacks(autoAdvanceRunnable);
        viewPager.setScrollDuration(100);
    }

    @Override
    public void openSettings(final Alarmable alarmable) {
        // Opens settings with request code 0; onActivityResult handles that code whatever the
        // result code is, checking the ad again and rebuilding.
        runWithAd(new Action() {
            @Override
            public void run() {
                AlarmBundle params = buildLaunchParams(alarmable);
                BaseSettingsFragment.startSettingsActivity(
                        activity, params, 0, AppSettingsActivity.class);
            }
        });
    }

    @Override
    public void runWithAd(Action action) {
        // The ad manager gets adShown along with the action and decides when the action runs.
        adManager.runWhenReady(adShown, action);
    }

    /**
     * index counts within filterCountdowns and is turned into an index in the full list with
     * indexOf. For example, if the filter keeps B and D from A, B, C, D, index 1 gives D,
     * countsIndex 3 and postFix "countdownListIndex3". That position and postFix find the entry
     * again when request code 1 returns.
     */
    @Override
    public void editCountdown(final int index) {
        runWithAd(new Action() {
            @Override
            public void run() {
                CountdownWidgetConfig config = new CountdownWidgetConfig();
                CountdownList countdowns = appSettings.introSettings;

                int countsIndex =  countdowns.countdowns.indexOf(countdowns.filterCountdowns().get(index));

                config.countdown = (CountdownConfig) appSettings.introSettings.countdowns.get(countsIndex);
                config.postFix = "countdownListIndex" + String.valueOf(countsIndex);
                config.position = countsIndex;

                AlarmBundle params = buildLaunchParams(appSettings.countdownsFeature);
                CountdownFragmentBase.launchFromActivity(
                        activity, params, config, 1, CountdownEasyActivity.class);
            }
        });
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLog.errorLog.log("", "wakeupShow onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode +
                " windowsFocusCame:" + windowsFocusCame
        );

        // Results that arrive before the first focus gain are ignored, since views and sub-shows
        // are not built yet.
        if (!windowsFocusCame) {
            return;
        }

        if (requestCode == 0) {
            // After settings return, the ad container is emptied and dropped, and adShown is
            // cleared, once shouldShowAd turns false.
            if (adContainer != null && !shouldShowAd()) {
                adContainer.removeAllViews();
                adContainer.setMinimumHeight(0);
                adContainer = null;
            }
            if (adShown && !shouldShowAd()) {
                adShown = false;
            }

            prepareSubShows();

        } else if (requestCode == 9) {
            if (resultCode == RESULT_OK) {
                CountdownWidgetConfig config = new CountdownWidgetConfig();
                config.readIntent(data, context);
                // New countdowns go to the front of the list, and settings are saved before the
                // rebuild reads them back from preferences.
                appSettings.introSettings.countdowns.add(0, config.countdown);

                SettingsUtils.saveAppSettings(context, appSettings);
                prepareSubShows();
            }

        } else if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                CountdownWidgetConfig config = new CountdownWidgetConfig();
                config.readIntent(data, context);

                // A non-null countdown has its state reloaded from preferences under its postFix;
                // a null one means the entry at its position is removed.
                if (config.countdown != null) {
                    ((CountdownConfig) appSettings.introSettings.countdowns.get(config.position)).loadState(prefs, config.postFix);
                } else {
                    appSettings.introSettings.countdowns.remove(config.position);
                }
                SettingsUtils.saveAppSettings(context, appSettings);

                prepareSubShows();
            }
        } else if (requestCode == 11 || requestCode == 10) {
            // Reloads settings and reschedules workout reminders without rebuilding the show.
            if (resultCode == RESULT_OK) {
                appSettings.load(SettingsUtils.getAppPreferences(context));
                WorkoutReminder.scheduleRepeating(appSettings, context);
            }
        }
    }

    @Override
    public void onBackPressed() {
        AppLog.errorLog.log("show", "onBackPress:");

        // Stops auto-advance and sets the result before the default back handling finishes the
        // activity.
        onSubShowPrepareEnd();
        finishWithResult();
        super.onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Under isPremiumLocked, a dynamic link is handled and its callback rebuilds the show.
        adManager.start();

        if (SettingsUtils.isPremiumLocked()) {
            SettingsUtils.handleDynamicLink(context, this, appSettings, new Action() {
                @Override
                public void run() {
                    prepareSubShows();
                }
            });
        }
    }

    @Override
    protected void onStop() {
        AppLog.errorLog.log("show", "onStop");
        adManager.stop();
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        AppLog.errorLog.log("show", "onSaveInstanceState waitingForInit:" + waitingForInit);

        if (viewPager != null) {
            // Saves the current page as startItem, which onCreate reads back; showState is written
            // for readFromBundle.
            outState.putInt("startItem", viewPager.getCurrentItem());
        }

        showState.writeToBundle(outState);
    }

    @Override
    public void onPause() {
        // The ad manager's pause, resume, start, stop and destroy calls follow the activity
        // lifecycle.
        adManager.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        adManager.resume();
    }

    @Override
    public void onDestroy() {
        adManager.destroy();
        super.onDestroy();
    }
}
