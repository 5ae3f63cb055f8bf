/*
 * Holds a single fixed integer identifier as a static constant.
 */
package app.calendarview;

public abstract class DimenRes {

    public static final int dimenPadding = 2131165184;
}
