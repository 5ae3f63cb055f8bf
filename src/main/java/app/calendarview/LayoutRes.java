/*
 * Holds four fixed integer identifiers as static constants in an abstract class that cannot be
 * instantiated directly.
 */
package app.calendarview;

public abstract class LayoutRes {
    public static final int layoutMonth = 2131558432;
    public static final int layoutDay = 2131558433;
    public static final int layoutYear = 2131558434;
    public static final int layoutWeek = 2131558435;
}
