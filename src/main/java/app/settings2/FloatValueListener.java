/*
 * Single-method callback that receives one float value each time it is called.
 */
package app.settings2;

public interface FloatValueListener {
    void onValue(float value);
}
