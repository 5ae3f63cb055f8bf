/*
 * Single-method callback that receives one int value each time it is called.
 */
package app.settings2;

public interface IntCallback {
    void onIntValue(int value);
}
