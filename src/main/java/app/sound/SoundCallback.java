/*
 * Callback with no arguments that signals a change, giving no detail of what changed.
 */
package app.sound;

public interface SoundCallback {
    void onChanged();
}
