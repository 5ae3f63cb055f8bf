/*
 * Single-method callback that receives the new boolean state of a toggle.
 */
package app.settings2;

public interface AlarmCheckCallback {
    void onToggled(boolean value);
}
