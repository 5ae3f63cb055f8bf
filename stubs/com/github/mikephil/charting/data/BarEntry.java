// Stand-in for MPAndroidChart's BarEntry (not served here): an x position with stacked values.
package com.github.mikephil.charting.data;

public class BarEntry {
    private final float x;
    private float[] vals;

    public BarEntry(float x, float[] vals) {
        this.x = x;
        this.vals = vals;
    }

    public float getX() {
        return x;
    }

    public float[] getYVals() {
        return vals;
    }

    public void setVals(float[] vals) {
        this.vals = vals;
    }
}
