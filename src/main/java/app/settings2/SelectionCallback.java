/*
 * Single-method callback that receives the selected value as a string.
 */
package app.settings2;

public interface SelectionCallback {
    void onSelected(String value);
}
