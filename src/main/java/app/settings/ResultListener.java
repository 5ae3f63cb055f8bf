/*
 * Callback that receives a ReminderSettings result once it is available.
 */
package app.settings;

public interface ResultListener {
	public abstract void onResultAvailable(ReminderSettings sound);
}
