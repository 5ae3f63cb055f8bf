/*
 * Callback contract that delivers one EventDay result through onResult.
 */
package app.callback;

import app.calendarview.EventDay;

public interface ResultListener {
    void onResult(EventDay eventDay);
}
