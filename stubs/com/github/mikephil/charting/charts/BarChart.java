// Stand-in for MPAndroidChart's BarChart (not served here): a plain View drawing the first data set's stacked bars, the left axis' limit lines and the x labels.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.model.GradientColor;

/**
 * Only the first data set, the left axis' limit lines and the x labels are drawn; legend,
 * description, right axis and gridlines are stored but never drawn, unlike the library's chart.
 */
public class BarChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BarData data;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public BarData getBarData() {
        return data;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    /**
     * Ignored; the library's chart turns touch gestures on or off.
     */
    public void setTouchEnabled(boolean enabled) {
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getDataSets().isEmpty()) return;
        BarDataSet set = data.getDataSets().get(0);
        int n = set.getEntryCount();
        float density = getResources().getDisplayMetrics().density;
        float textPx = xAxis.getTextSize() * density;
        boolean labels = xAxis.isEnabled() && xAxis.getValueFormatter() != null;
        float top = textPx / 2, bottom = getHeight() - (labels ? textPx * 2.5f : 0), width = getWidth();
        float xMin = xAxis.isAxisMinCustom() ? xAxis.getAxisMinimum() : -0.5f;
        float xMax = xAxis.isAxisMaxCustom() ? xAxis.getAxisMaximum() : n - 0.5f;
        float yMin = axisLeft.isAxisMinCustom() ? axisLeft.getAxisMinimum() : 0f;
        // Without a custom maximum, the top is the largest positive stack sum, at least 1, with
        // none of the library's extra headroom.
        float yMax = 1f;
        if (axisLeft.isAxisMaxCustom()) yMax = axisLeft.getAxisMaximum();
        else for (int i = 0; i < n; i++) {
            float sum = 0;
            for (float v : set.getEntryForIndex(i).getYVals()) sum += Math.max(v, 0);
            yMax = Math.max(yMax, sum);
        }
        float xScale = width / (xMax - xMin), yScale = (bottom - top) / (yMax - yMin);

        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < n; i++) {
            BarEntry entry = set.getEntryForIndex(i);
            // Bars are always 0.85 x units wide, the library's default width; any other bar width
            // is not honoured.
            float left = (entry.getX() - 0.425f - xMin) * xScale, right = (entry.getX() + 0.425f - xMin) * xScale;
            float pos = 0, neg = 0;
            float[] vals = entry.getYVals();
            for (int k = 0; k < vals.length; k++) {
                float from = vals[k] >= 0 ? pos : neg, to = from + vals[k];
                if (vals[k] >= 0) pos = to; else neg = to;
                float y0 = bottom - (from - yMin) * yScale, y1 = bottom - (to - yMin) * yScale;
                GradientColor color = set.getGradientColor(i * vals.length + k);
                paint.setShader(new LinearGradient(left, y0, left, y1, color.getStartColor(), color.getEndColor(), Shader.TileMode.MIRROR));
                canvas.drawRect(left, Math.min(y0, y1), right, Math.max(y0, y1), paint);
            }
        }
        paint.setShader(null);

        paint.setStyle(Paint.Style.STROKE);
        for (LimitLine line : axisLeft.getLimitLines()) {
            float y = bottom - (line.getLimit() - yMin) * yScale;
            paint.setColor(line.getLineColor());
            paint.setStrokeWidth(line.getLineWidth() * density);
            canvas.drawLine(0, y, width, y, paint);
        }

        if (labels) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(xAxis.getTextColor());
            paint.setTextSize(textPx);
            paint.setTextAlign(xAxis.getLabelRotationAngle() < 0 ? Paint.Align.RIGHT : Paint.Align.CENTER);
            for (int i = 0; i < n; i++) {
                float x = set.getEntryForIndex(i).getX();
                float cx = (x - xMin) * xScale, cy = bottom + textPx * 1.2f;
                canvas.save();
                canvas.rotate(xAxis.getLabelRotationAngle(), cx, cy);
                canvas.drawText(xAxis.getValueFormatter().getAxisLabel(x, xAxis), cx, cy, paint);
                canvas.restore();
            }
        }
    }
}
