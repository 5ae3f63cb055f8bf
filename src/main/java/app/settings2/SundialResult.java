package app.settings2;

/**
 * Where the sun stands for the night clock: its phase and a dimming level from 0 (day) to 39 (night).
 */
public class SundialResult {
    public enum SundialPhase { Day, Twilight, Night }

    public SundialPhase phase;
    public int level;
}
