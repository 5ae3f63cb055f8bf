/*
 * Holds two fixed integer identifiers as static constants in an abstract class that cannot be
 * instantiated directly.
 */
package app.calendarview;

public abstract class AttrRes {
    public static final int attrSelector = 2130903060;
    public static final int attrTint = 2130903061;
}
