/*
 * Text view that measures itself wider than normal by one eighth of its text size and keeps the
 * normal height; with 32 px text, the width grows by 4 px.
 */
package com.gallatra.gentlewakeup.Tools;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TextViewCurvedFont extends AppCompatTextView {

    public TextViewCurvedFont(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth()
                + (int)(getTextSize()/8), getMeasuredHeight());
    }
}
