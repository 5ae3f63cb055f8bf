/*
 * Notifications that a page or sub show sends to its host: setup done, sub-show progress, title
 * and error text, hiding buttons, taps, countdown edits, opening settings and running an Action.
 */
package app.pager;

import core.Action;
import core.Alarmable;

/**
 * Receives notifications from a wakeup show page or sub show.
 */
public interface PageCallbacks {
    /**
     * AppState.setReady(true) calls this, and the default AppState.start makes that call once per
     * start.
     */
    public void onInitFinished();
    public void onSubShowEnd(int nextSubAnimation);
    public void onSubShowPrepareEnd();
    public void showTitle(String title);
    public void showError(String error);
    public boolean isFirstShow();
    public void hideButtons();
    public void onTapped();
    public void addCountdown();
    public void editCountdown(int index);
    public void openSettings(Alarmable alarmable);
    public void runWithAd(Action action);
}
