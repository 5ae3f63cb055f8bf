/*
 * Pairs two flag arrays, today and tomorrow, and reset clears both in place.
 */
package app.weather;

public class DayFlagsPair {
    public FlagArray today = new FlagArray();
    public FlagArray tomorrow = new FlagArray();

    public void reset() {
        tomorrow.clear();
        today.clear();
    }

}
