/*
 * Callback with one method for each outcome: accepted, declined or dismissed.
 */
package app.settings2;

public interface ConsentListener {
    void onAccepted();

    void onDeclined();

    void onDismissed();
}
