package app.calendarview;

import android.graphics.drawable.Drawable;

import java.util.Calendar;

/**
 * Visual settings for one calendar day. Colors and sizes are boxed Integers, so an implementation
 * can return null.
 */
public abstract class DayAppearance {
    /**
     * This method returns the {@link Calendar} instance that represents the date.
     */
    public abstract Calendar getDay();

    /**
     * This method returns the {@link Drawable} label that this day displays.
     */
    public abstract Drawable getBadge();

    /**
     * This method returns the {@link Drawable} image that this day displays.
     */
    public abstract Drawable getIcon();

    /**
     * This method returns the label color that this day displays.
     */
    public abstract Integer getLabelColor();

    /**
     * This method returns the sublabel color that this day displays.
     */
    public abstract Integer getSubLabelColor();
    /**
     * Color and size of the day's marker; no doc is given for them, so units are whatever the
     * renderer expects.
     */
    public abstract Integer getMarkerColor();
    public abstract Integer getMarkerSize();

    /**
     * This method returns the background {@link Drawable} that this day displays.
     */
    public abstract Drawable getBackground();

    /**
     * This method returns the color of date-number that this day displays.
     */
    public abstract Integer getTextColor();
}
