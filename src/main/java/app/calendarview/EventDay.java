package app.calendarview;

import java.util.Calendar;
import java.util.Objects;

import util.CalendarUtils;
import util.EventImage;

public final class EventDay {

    private final Calendar calendar;
    private EventImage label;
    private boolean selected;
    private int count;

    /**
     * Creates an event day for the given date with an empty label.
     */
    public EventDay(Calendar calendar) {
        // The caller's Calendar is stored, not copied, and then normalized in place, so the
        // caller's instance changes too.
        this.calendar = calendar;
        this.label = EventImage.Empty.INSTANCE;
        CalendarUtils.normalize(calendar);
    }

    /**
     * This method returns the {@link Calendar} instance that represents the date.
     */
    public final Calendar getCalendar() {
        return calendar;
    }

    /**
     * This method returns the label of the calendar instance that represents the date.
     */
    public final EventImage getLabel() {
        return label;
    }

    public final int getCount() {
        return count;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;

    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof EventDay)) {
            return false;
        }

        EventDay that = (EventDay) o;

        // Equality and hashCode use only the date; label, selection and count are ignored, so two
        // days with different labels collide in sets and maps.
        if (!Objects.equals(this.calendar, that.calendar)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return this.calendar.hashCode();
    }

    @Override
    public String toString() {
        return "EventDay(calendar=" + this.calendar + ")";
    }

    /**
     * Replaces the empty label set by the single-argument constructor with a drawable resource
     * label.
     */
    public EventDay(Calendar day, int drawable) {
        this(day);
        label = new EventImage.Resource(drawable);
    }
}
