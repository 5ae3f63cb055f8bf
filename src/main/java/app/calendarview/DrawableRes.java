/*
 * Holds two fixed integer identifiers as static constants in an abstract class.
 */
package app.calendarview;

public abstract class DrawableRes {
    public static final int drawableBackground = 2131230839;
    public static final int drawableIcon = 2131230841;
}
