/*
 * Holds three fixed integer identifiers as static constants in an abstract class.
 */
package app.calendarview;

public abstract class ColorRes {
    public static final int colorText = 2131099714;
    public static final int colorAccent = 2131099717;
    public static final int colorPrimary = 2131099743;
}
