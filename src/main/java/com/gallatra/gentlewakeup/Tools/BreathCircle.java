/*
 * Custom view that draws one black filled circle centred in its bounds, whose radius follows a
 * percentage; setPercentage can be called from any thread because it uses postInvalidate.
 */
package com.gallatra.gentlewakeup.Tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class BreathCircle extends View {
    int percentage=100;
    Paint paint;


    public BreathCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public void initPaint() {
        paint = new Paint(0);
        paint.setColor(Color.BLACK);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The radius runs from 40% to 90% of half the smaller side as percentage goes from 0 to
        // 100. For example, a 200x300 view at 100 gives (40+50)*200/2/100 = 90 px.
        int r = (40+percentage/2) * Math.min(getWidth(), getHeight()) / 2 / 100;
        canvas.drawCircle(getWidth()/2, getHeight()/2, r, paint);
    }

    public void setPercentage(int p) {
        percentage = p;
        postInvalidate();
    }

}
