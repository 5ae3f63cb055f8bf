/*
 * Draws a half-transparent black frame: a thick stroked rectangle along the view's edges, then a
 * filled right triangle inside each of the four corners. The stroke is 15 dp converted to pixels
 * when the view is built. onDraw draws the border first, then shrinks the rectangle to the
 * border's inner edge and passes it to drawCorners.
 */
package com.gallatra.gentlewakeup.Tools;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class ExteriorWindow extends View {

    Paint paint;
    /**
     * Field initializers run after the View constructor has set the context, so getResources()
     * works here. The inset is half the stroke, so the stroke's outer edge lies on the view's
     * border.
     */
    float strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
    float inset = strokeWidth/2;

    public ExteriorWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    void drawCorners(Canvas canvas, RectF rect) {
        paint.setStyle(Paint.Style.FILL);
        // Each triangle's legs are three stroke widths long, which is 45 dp from the corner with
        // the 15 dp stroke.
        float length = strokeWidth*3;
        Path corner = new Path();
        corner.moveTo(rect.left, rect.top);
        corner.lineTo(rect.left+length, rect.top);
        corner.lineTo(rect.left, rect.top+length);
        corner.close();
        canvas.drawPath(corner, paint);

        // reset clears the previous triangle so that one Path object serves all four corners.
        corner.reset();
        corner.moveTo(rect.left, rect.bottom -length);
        corner.lineTo(rect.left, rect.bottom);
        corner.lineTo(rect.left+length, rect.bottom);
        corner.lineTo(rect.left, rect.bottom -length);
        corner.close();
        canvas.drawPath(corner, paint);

        corner.reset();
        corner.moveTo(rect.right, rect.bottom -length);
        corner.lineTo(rect.right, rect.bottom);
        corner.lineTo(rect.right-length, rect.bottom);
        corner.lineTo(rect.right, rect.bottom -length);
        corner.close();
        canvas.drawPath(corner, paint);

        corner.reset();
        corner.moveTo(rect.right, rect.top+length);
        corner.lineTo(rect.right, rect.top);
        corner.lineTo(rect.right-length, rect.top);
        corner.lineTo(rect.right, rect.top+length);
        corner.close();
        canvas.drawPath(corner, paint);
    }


    public void initPaint() {
        paint = new Paint(0);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(strokeWidth);
        // The alpha is set after the color because setColor also replaces the alpha; 128 of 255 is
        // about half opacity.
        paint.setAlpha(128);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        int min = Math.min(width, height);
        RectF rect;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            rect = new RectF(inset, inset, width -inset, height -inset);
        } else {
            rect = new RectF(inset, inset, width -inset, height -inset);
        }
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(rect, paint);
        // Moving each side in by another half stroke puts the rectangle on the stroke's inner
        // edge, so the triangles start inside the border.
        rect.left += inset;
        rect.top += inset;
        rect.right -= inset;
        rect.bottom -= inset;
        drawCorners(canvas, rect);
    }

}
