/*
 * Drives the countdown screens under Robolectric, starting from the app's "startCountdowns"
 * launch. Each test follows the chain of started Intents by building the activity each one names,
 * then acts through view clicks, dialog buttons and preference listeners. Activity results go back
 * to the caller with receiveResult, paired with the Intent that opened the callee. After every
 * step the helpers idle the main looper, so posted work has run before an assertion reads texts,
 * summaries or saved settings. The widget test also uses the shadow widget and alarm managers to
 * look at drawn pictures and scheduled redraws.
 */
package com.gallatra.gentlewakeup;

import static com.gallatra.gentlewakeup.WakeupShowJobsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.gallatra.gentlewakeup.SettingsStuff.Countdown.CountdownChooseActivity;
import com.gallatra.gentlewakeup.SettingsStuff.Countdown.CountdownEasyActivity;

@RunWith(RobolectricTestRunner.class)
public class CountdownJobsTest {

    /**
     * Each call consumes one recorded Intent. It looks first at what the activity started, then at
     * what the application started, and returns null when neither has one.
     */
    static Intent started(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent != null ? intent : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Needs an Intent with an explicit component; with none waiting, the null Intent fails here.
     * setup() takes the activity through create, start, resume and visible, and the focus change
     * follows, before the looper is idled.
     */
    static Activity next(Activity from) {
        Intent intent = started(from);
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity a = Robolectric.buildActivity(cls, intent).setup().windowFocusChanged(true).get();
            idle();
            return a;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs only the tasks already due; the main looper's clock is not moved on.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Before sorting, "Holiday trip" is listed above "Match"; after one press of the sort button
     * the order is Match, Holiday trip, Birthday.
     */
    @Test
    public void listSortsFiltersAndTransfers() {
        Activity list = next(AppHost.start("startCountdowns").activity);
        String t = texts(list);
        assertTrue(t, t.indexOf("Holiday trip") < t.indexOf("Match"));
        click(list, R.id.sortButton);
        t = texts(list);
        assertTrue(t, t.indexOf("Match") < t.indexOf("Holiday trip") && t.indexOf("Holiday trip") < t.indexOf("Birthday"));

        click(list, R.id.extraButton);
        // Picks the second entry of the list dialog the extra button opened, which puts the list
        // into the mode shown as "Mode: Next".
        shadowOf(dialog()).clickOnItem(1);
        idle();
        assertTrue(texts(list), texts(list).contains("Mode: Next"));

        click(list, R.id.extraButton2);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The started Intent is a chooser; the send Intent with the text sits inside it as
        // EXTRA_INTENT.
        Intent share = started(list).getParcelableExtra(Intent.EXTRA_INTENT);
        String links = share.getStringExtra(Intent.EXTRA_TEXT);
        assertEquals(links, 7, links.split("https://").length - 1);

        ((ClipboardManager) list.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", links));
        // The links just shared are put on the clipboard first, so the import path behind the
        // neutral button has them to read. Its confirmation dialog is then accepted, and "Match"
        // must still be listed.
        click(list, R.id.extraButton2);
        dialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        t = texts(list);
        assertTrue(t, t.contains("Match"));

        click(list, R.id.addListButton);
        // Only the Intents are checked here; neither the chooser nor the editor is built.
        assertEquals(CountdownChooseActivity.class.getName(), started(list).getComponent().getClassName());
        ((View) list.findViewById(R.id.text).getParent()).performClick();
        assertEquals(CountdownEasyActivity.class.getName(), started(list).getComponent().getClassName());
    }

    /**
     * Works only for screens built on BaseSettingsActivity; any other activity fails the cast. The
     * lookup uses the framework's android.preference classes.
     */
    static android.preference.Preference pref(Activity screen, String key) {
        return ((com.gallatra.gentlewakeup.SettingsStuff.BaseSettingsActivity) screen).fragment.findPreference(key);
    }

    /**
     * Calls the click listener directly rather than clicking the preference, so a preference
     * without a listener fails with a null pointer.
     */
    static void tap(Activity screen, String key) {
        android.preference.Preference p = pref(screen, key);
        p.getOnPreferenceClickListener().onPreferenceClick(p);
        idle();
    }

    /**
     * The listener's return value is ignored, so a change the listener refuses does not fail here.
     */
    static void change(Activity screen, String key, Object value) {
        android.preference.Preference p = pref(screen, key);
        p.getOnPreferenceChangeListener().onPreferenceChange(p, value);
        idle();
    }

    /**
     * Reads whatever result the activity set while handling the back press; this is null if it set
     * none.
     */
    static Intent back(Activity screen) {
        screen.onBackPressed();
        idle();
        return shadowOf(screen).getResultIntent();
    }

    @Test
    public void editorSavesTextDateAndSharesLinkAndImage() {
        // Installed before the start, so every text view inflated from here on is recorded.
        java.util.List<android.widget.TextView> kept = keepTexts(RuntimeEnvironment.getApplication());
        Activity list = next(AppHost.start("startCountdowns").activity);
        ((View) list.findViewById(R.id.text).getParent()).performClick();
        // Peeking leaves the Intent queued for next(list) and keeps it to pair with the editor's
        // result later.
        Intent open = shadowOf(list).peekNextStartedActivity();
        Activity easy = next(list);
        change(easy, "countdownText", "Exam");
        // The date dialog's month is zero-based, so updateDate(2031, 2, 4) is March 4, 2031, the
        // date the list must show at the end.
        tap(easy, "countdownDate");
        ((android.app.DatePickerDialog) ShadowAlertDialog.getLatestDialog()).updateDate(2031, 2, 4);
        ((android.app.DatePickerDialog) ShadowAlertDialog.getLatestDialog()).getButton(android.app.DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Exam", pref(easy, "countdownText").getSummary());
        assertTrue(String.valueOf(pref(easy, "countdownDate").getSummary()), pref(easy, "countdownDate").getSummary().toString().contains("2031"));

        // The link must carry the new text as te=Exam.
        tap(easy, "shareCountdownLink");
        Intent link = (Intent) started(easy).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(link.getStringExtra(Intent.EXTRA_TEXT), link.getStringExtra(Intent.EXTRA_TEXT).matches("(?s).*https://\\S*te=Exam.*"));
        tap(easy, "shareCountdown");
        Intent image = (Intent) started(easy).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(String.valueOf(image.getExtras()), String.valueOf(image.getParcelableExtra(Intent.EXTRA_STREAM)).startsWith("content://com.gallatra.gentlewakeup.provider/"));
        // The shared picture is drawn with the long unit names.
        assertTrue(shownUnits(kept), shownUnits(kept).matches(LONG_UNITS));

        // Returns the editor's back-press result to the list under the Intent that opened the
        // editor.
        shadowOf(list).receiveResult(open, Activity.RESULT_OK, back(easy));
        idle();
        assertTrue(texts(list), texts(list).contains("Exam - March 4, 2031"));
    }

    /**
     * Wraps the link in other words, so the chooser must find the URL inside the pasted text.
     * Returns "" when no new dialog replaced the input dialog, otherwise the new dialog's message.
     */
    static String paste(Activity chooser, String link) {
        tap(chooser, "get_shared_countdown");
        AlertDialog dialog = dialog();
        ((android.widget.EditText) shadowOf(dialog).getView()).setText("Look: " + link + " !");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        android.app.Dialog shown = ShadowAlertDialog.getLatestDialog();
        return shown == dialog ? "" : String.valueOf(shadowOf((AlertDialog) shown).getMessage());
    }

    @Test
    public void pastedLinkFillsACountdownAndAWrongChecksumIsRefused() {
        Activity list = next(AppHost.start("startCountdowns").activity);
        click(list, R.id.addListButton);
        Intent open = shadowOf(list).peekNextStartedActivity();
        Activity chooser = next(list);
        // Months are zero-based here as well: month 5 with day 20 is listed as June 20, 2030.
        app.countdown.CountdownConfig shared = new app.countdown.CountdownConfig("");
        shared.countdownText = "Wedding";
        shared.repeatStartYear = 2030;
        shared.repeatStartMonth = 5;
        shared.repeatStartDay = 20;
        String link = app.settings2.SettingsUtils.buildShareUrl(shared);

        // The text changes while the checksum stays the same, which must be refused.
        assertEquals("The countdown link is not valid.", paste(chooser, link.replace("te=Wedding", "te=Wedlock")));
        // The regex keeps the separator before c and replaces only its value, e.g. "&c=abc&"
        // becomes "&c=x&".
        assertEquals("The countdown link is not valid.", paste(chooser, link.replaceFirst("([?&])c=[^&]*", "$1c=x")));
        assertTrue(!chooser.isFinishing());
        paste(chooser, link);
        assertTrue(chooser.isFinishing());
        // The chooser's own result code and Intent go back to the list under the Intent that
        // opened it.
        shadowOf(list).receiveResult(open, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        idle();
        Activity easy = next(list);
        assertEquals("Wedding", pref(easy, "countdownText").getSummary());
        assertTrue(texts(list), texts(list).contains("Wedding - June 20, 2030"));
    }

    /** From here on keeps every text view the application inflates, such as those a countdown picture is drawn from. */
    static java.util.List<android.widget.TextView> keepTexts(Context context) {
        java.util.List<android.widget.TextView> kept = new java.util.ArrayList<>();
        // The framework lets an inflater take a factory only once, so calling this twice on the
        // same application throws.
        android.view.LayoutInflater.from(context.getApplicationContext()).setFactory2(new android.view.LayoutInflater.Factory2() {
            public View onCreateView(View parent, String name, Context c, android.util.AttributeSet attrs) {
                // The parent is not needed, so this form hands off to the three-argument one.
                return onCreateView(name, c, attrs);
            }

            public View onCreateView(String name, Context c, android.util.AttributeSet attrs) {
                // Matches the exact tag name only; any other view gets null, and the inflater then
                // creates it in its usual way.
                if (!name.equals("TextView")) return null;
                android.widget.TextView view = new android.widget.TextView(c, attrs);
                kept.add(view);
                return view;
            }
        });
        return kept;
    }

    /** The numbers and unit names the last kept countdown picture shows, in order, e.g. "6 D 3 h 5 m ". */
    static String shownUnits(java.util.List<android.widget.TextView> kept) {
        android.view.ViewGroup row = null;
        // The last view with the years id wins, so the row comes from the most recent picture.
        // With none kept, row stays null and the loop below fails.
        for (android.widget.TextView view : kept) if (view.getId() == R.id.years) row = (android.view.ViewGroup) view.getParent();
        String shown = "";
        for (int i = 0; i < row.getChildCount(); i++) {
            View view = row.getChildAt(i);
            // The arrow and hidden views are skipped. Each shown text is followed by one space,
            // which the unit patterns expect.
            if (view.getId() != R.id.countdownArrow && view.getVisibility() == View.VISIBLE) shown += ((android.widget.TextView) view).getText() + " ";
        }
        return shown;
    }

    /**
     * Every unit is optional but their order is fixed. The lookahead demands a digit first, so "6
     * D 3 h 5 m " matches while an empty string or "3 h 6 D " does not.
     */
    static final String SHORT_UNITS = "(?=\\d)(\\d+ Y )?(\\d+ M )?(\\d+ W )?(\\d+ D )?(\\d+ h )?(\\d+ m )?(\\d+ s )?";
    static final String LONG_UNITS = "(?=\\d)(\\d+ Years )?(\\d+ Months )?(\\d+ Weeks )?(\\d+ Days )?(\\d+ Hours )?(\\d+ Minutes )?(\\d+ Seconds )?";

    /**
     * The image is read from the view the shadow manager built for this widget. It must be a
     * BitmapDrawable, or the cast fails.
     */
    static android.graphics.Bitmap widgetImage(android.appwidget.AppWidgetManager widgets, int id) {
        android.widget.ImageView image = (android.widget.ImageView) shadowOf(widgets).getViewFor(id).findViewById(R.id.countdownImageFit);
        return ((android.graphics.drawable.BitmapDrawable) image.getDrawable()).getBitmap();
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void widgetDrawsRedrawsAndOpensItsEditor() {
        Context context = RuntimeEnvironment.getApplication();
        android.appwidget.AppWidgetManager widgets = android.appwidget.AppWidgetManager.getInstance(context);
        android.app.AlarmManager alarms = (android.app.AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        java.util.List<android.widget.TextView> kept = keepTexts(context);
        // Creating the widget inflates its layout and has the provider draw it, which fills the
        // kept text views.
        int id = shadowOf(widgets).createWidget(com.gallatra.gentlewakeup.widgets.CountdownWidget_2_1.class, R.layout.image_countdown);
        assertTrue(shownUnits(kept), shownUnits(kept).matches(SHORT_UNITS));
        android.graphics.Bitmap first = widgetImage(widgets, id);
        // This pops the scheduled alarm, so finding one again after the broadcast below shows a
        // new one was set.
        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm redraw = shadowOf(alarms).getNextScheduledAlarm();
        java.util.Calendar midnight = java.util.Calendar.getInstance();
        midnight.add(java.util.Calendar.DATE, 1);
        // Tomorrow at 00:00:00 local time; the milliseconds are left as they were, which is why
        // the times are compared in whole seconds.
        midnight.set(midnight.get(java.util.Calendar.YEAR), midnight.get(java.util.Calendar.MONTH), midnight.get(java.util.Calendar.DATE), 0, 0, 0);
        assertEquals(midnight.getTimeInMillis() / 1000, redraw.triggerAtTime / 1000);
        context.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED).setClass(context, com.gallatra.gentlewakeup.widgets.CountdownWidget_2_1.class));
        idle();
        assertTrue(shadowOf(alarms).peekNextScheduledAlarm() != null);

        // The click on the widget starts the editor through the application, with the widget's id
        // as an extra.
        shadowOf(widgets).getViewFor(id).findViewById(R.id.countdownLayout).performClick();
        Intent edit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(id, edit.getIntExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        Activity easy = Robolectric.buildActivity(CountdownEasyActivity.class, edit).setup().get();
        change(easy, "countdownText", "Exam");
        // Editing the text alone must change the widget's picture.
        assertTrue(!widgetImage(widgets, id).sameAs(first));
        tap(easy, "settings");
        Activity settings = next(easy);
        tap(settings, "appearance");
        // With units turned off, only the numbers remain, e.g. "6 3 5 ".
        change(next(settings), "countdownShowUnits", false);
        assertTrue(shownUnits(kept), shownUnits(kept).matches("(\\d+ )+"));
        shadowOf(widgets).createWidget(com.gallatra.gentlewakeup.widgets.CountdownWidget_3_1.class, R.layout.image_countdown);
        // A second, wider widget is drawn with the long unit names.
        assertTrue(shownUnits(kept), shownUnits(kept).matches(LONG_UNITS));
    }

    @Test
    public void chooserPreviewsTemplateCandidatesAndReturnsThePickedOne() {
        Activity list = next(AppHost.start("startCountdowns").activity);
        click(list, R.id.addListButton);
        Intent open = shadowOf(list).peekNextStartedActivity();
        Activity chooser = next(list);
        tap(chooser, "month_countdown");
        Intent preview = shadowOf(chooser).peekNextStartedActivity();
        Activity show = next(chooser);
        // The preview shows candidates as views tagged by number; the one tagged 1 is picked.
        assertTrue(show.getWindow().getDecorView().findViewWithTag(3) != null);
        show.getWindow().getDecorView().findViewWithTag(1).performClick();
        idle();
        // The preview's result returns to the chooser, which turns it into its own result for the
        // list.
        shadowOf(chooser).receiveResult(preview, shadowOf(show).getResultCode(), shadowOf(show).getResultIntent());
        idle();
        app.countdown.CountdownWidgetConfig picked = new app.countdown.CountdownWidgetConfig();
        picked.readIntent(shadowOf(chooser).getResultIntent(), chooser);
        assertEquals("countdown_cupcake_2_1", picked.countdown.countdownStyle);
        assertEquals("month_countdown", picked.countdown.iconFile);
        shadowOf(list).receiveResult(open, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        idle();
        assertEquals(CountdownEasyActivity.class.getName(), started(list).getComponent().getClassName());
    }

    @Test
    public void settingsAndAppearanceAreSavedIntoTheCountdown() {
        Context context = RuntimeEnvironment.getApplication();
        // The countdowns feature is saved as unlocked before the app starts.
        android.content.SharedPreferences.Editor bought = app.settings2.SettingsUtils.getAppPreferences(context).edit();
        new app.settings.AppSettings(context).saveUnlocked(new app.settings.AppSettings(context).countdownsFeature.id, bought, true);
        bought.commit();
        Activity list = next(AppHost.start("startCountdowns").activity);
        ((View) list.findViewById(R.id.text).getParent()).performClick();
        Activity easy = next(list);
        tap(easy, "settings");
        Activity settings = next(easy);
        tap(settings, "countdownTime");
        android.app.TimePickerDialog time = (android.app.TimePickerDialog) ShadowAlertDialog.getLatestDialog();
        // Sets 18:30; only the hour is checked at the end.
        time.updateTime(18, 30);
        time.getButton(android.app.TimePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
        change(settings, "countdownRepeat", "yearly");
        // The anniversaries preference takes a set of values, here just monthly.
        change(settings, "countdownAnniversaries", new java.util.HashSet<>(java.util.Arrays.asList("monthly")));
        tap(settings, "appearance");
        Activity look = next(settings);
        change(look, "countdownShowZeros", true);
        change(look, "countdownMultiUnit", new java.util.HashSet<>(java.util.Arrays.asList("days", "hours")));

        app.countdown.CountdownConfig saved = new app.countdown.CountdownConfig("");
        // The edited countdown is the first in the list, which is stored under
        // countdownListIndex0.
        saved.loadState(app.settings2.SettingsUtils.getAppPreferences(list), "countdownListIndex0");
        assertEquals(18, saved.wakeUpHour);
        assertEquals("yearly", saved.repeat);
        assertTrue(saved.isMemorialSet(app.countdown.CountdownConfig.FLAG_MONTHLY));
        assertTrue(saved.showZeros);
        // Only days and hours were chosen, so hours must be set and years must not.
        assertTrue(saved.isUnitSet(app.countdown.CountdownConfig.UNIT_HOURS) && !saved.isUnitSet(app.countdown.CountdownConfig.UNIT_YEARS));
    }
}
