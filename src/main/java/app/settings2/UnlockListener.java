/*
 * Callback with no arguments that signals an unlock and carries no data.
 */
package app.settings2;

public interface UnlockListener {
    void onUnlocked();
}
