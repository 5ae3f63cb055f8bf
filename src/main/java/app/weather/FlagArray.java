/*
 * Holds 26 boolean flags, and clear sets every one back to false.
 */
package app.weather;

public class FlagArray {
    public boolean[] flags = new boolean[26];

    public void clear() {
        for (int i = 0; i < 26; i++) flags[i] = false;
    }
}
