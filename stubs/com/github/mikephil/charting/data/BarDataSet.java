// Stand-in for MPAndroidChart's BarDataSet (not served here): entries and the gradient colour of each stack slot.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.model.GradientColor;

import java.util.ArrayList;
import java.util.List;

public class BarDataSet {
    private final List<BarEntry> entries;
    private List<GradientColor> gradientColors = new ArrayList<>();

    /**
     * Ignores the label, which MPAndroidChart keeps, and works out no y range from the entries.
     */
    public BarDataSet(List<BarEntry> entries, String label) {
        this.entries = entries;
    }

    public int getEntryCount() {
        return entries.size();
    }

    public BarEntry getEntryForIndex(int index) {
        return entries.get(index);
    }

    public void setGradientColors(List<GradientColor> colors) {
        gradientColors = colors;
    }

    public GradientColor getGradientColor(int index) {
        if (gradientColors.isEmpty())
            return new GradientColor(Color.rgb(140, 234, 255), Color.rgb(140, 234, 255));
        return gradientColors.get(index % gradientColors.size());
    }
}
