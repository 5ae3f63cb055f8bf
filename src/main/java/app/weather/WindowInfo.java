package app.weather;

public class WindowInfo {
    public int startHour;
    public int endHour;
    public boolean night;
    public boolean enabled;

    // Constructor to initialize the fields
    public WindowInfo(int startHour, int endHour, boolean night, boolean enabled) {
        // The constructor stores each value as given, with no check on the hour range.
        this.startHour = startHour;
        this.endHour = endHour;
        this.night = night;
        this.enabled = enabled;
    }
}
