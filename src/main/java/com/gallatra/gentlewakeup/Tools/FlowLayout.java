package com.gallatra.gentlewakeup.Tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A horizontal flow layout implementation, where UI elements are automatically vertically spaced
 * so that they all fit within the parent's width.
 * It's usable as normal layout, but its lines are centered (not like the layout_gravity),
 * so those lines' left and right margin are the same.
 *
 */
public class FlowLayout extends ViewGroup {

    private int lineHeight;

    /**
     * Constructor needed for inflation from xml.
     */
    public FlowLayout(Context context, AttributeSet attrs)
    {
        super(context,attrs);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p)
    {   //recognizes only FlowParams objects
        if(p instanceof FlowParams)
        { return true; }
        return false;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams()
    {   //called whenever there are no params assigned to a child in the layout
        // Default spacing is 1 px both ways, with a zero width and height that the measure pass
        // never reads.
        return new FlowParams(1,1);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p)
    {   //creates layout params for the parent from the param a child wants
        // Keeps the child's width and height but always replaces its spacing with 1 px.
        return new FlowParams(1,1,p);
    }

    /**
     * Children are placed a line at a time; each line is positioned only once it is known to be
     * full, so it can be centred.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();

        // Uses the width given by the parent up to its right padding; x already includes the
        // left padding.
        int lineWidth=r-l-getPaddingRight(); //line width we can use
        int x = getPaddingLeft(); //actual x position
        int y = getPaddingTop(); //actual y position
        int start=0; //the first child of the current line
        int xSpace=0; //spacing after the previous child
        for (int i = 0; i < count; i++) { //first loop through children
            View child = getChildAt(i);
            if (child.getVisibility()!=GONE)
            {
                int cw= child.getMeasuredWidth(); //width needed for child
                int chh = child.getMeasuredHeight();//height needed for child
                FlowParams fp= (FlowParams) child.getLayoutParams();
                // A child wider than the whole line still wraps, which can leave an empty line
                // when it is the first child.
                if (x+cw>lineWidth){ //cannot add to the line
                    //so add all previous items in this line
                    int lineBegin=getPaddingLeft()+(lineWidth-x+xSpace)/2;
                    x=lineBegin;
                    // Children placed in earlier steps are laid out again here at their centred
                    // positions.
                    for(int j=start;j<i;j++){
                        View child2 = getChildAt(j);
                        int cw2= child2.getMeasuredWidth(); //width needed for child
                        int chh2 = child2.getMeasuredHeight();//height needed for child
                        child2.layout(x,y,x+cw2,y+chh2);
                        FlowParams fp2= (FlowParams) child2.getLayoutParams();
                        x+=cw2+fp2.horizontalSpacing;
                    }
                    x = getPaddingLeft();
                    // Every line advances by the same lineHeight, the value worked out in
                    // onMeasure, not the height of this line.
                    y+=lineHeight;
                    start=i;
                }
                // This position is temporary; it is corrected when its line is centred.
                child.layout(x, y, x+cw, y + chh); //the locaton to display the child
                x+=cw;
                xSpace= fp.horizontalSpacing; //for next child
                x+= xSpace;
            }
        }
        //now finish the last line center alignment
        if (start<count) {
            int lineBegin=getPaddingLeft()+(lineWidth-x+xSpace)/2;
            x=lineBegin;
            for(int j=start;j<count;j++){
                View child2 = getChildAt(j);
                int cw2= child2.getMeasuredWidth(); //width needed for child
                int chh2 = child2.getMeasuredHeight();//height needed for child
                child2.layout(x,y,x+cw2,y+chh2);
                FlowParams fp2= (FlowParams) child2.getLayoutParams();
                x+=cw2+fp2.horizontalSpacing;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Children get this padding-less width; the measured width is the full spec size, whatever the spec mode.
        int widthSize= MeasureSpec.getSize(widthMeasureSpec)-getPaddingLeft()-getPaddingRight();
        int heightSize = MeasureSpec.getSize(heightMeasureSpec)-getPaddingTop()-getPaddingBottom();
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int count = getChildCount();
        int x = getPaddingLeft(); //actual x position
        int y = getPaddingTop(); //actual y position
        int rowHeight=0; //the maximum height in the current row
        int height=MeasureSpec.getSize(heightMeasureSpec); //total height occupied

        int childHeightMS=0; //for children
        // Children get a height limit only under AT_MOST; under EXACTLY or UNSPECIFIED they can
        // ask for any height.
        if (heightMode==MeasureSpec.AT_MOST) {
            childHeightMS=MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.AT_MOST);
        } else {
            childHeightMS=MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        //ask each child about its size
        for (int i = 0; i < count; i++)
        {
            View child = getChildAt(i);
            if (child.getVisibility()!=GONE)
            {
                FlowParams fp= (FlowParams) child.getLayoutParams();
                child.measure(MeasureSpec.makeMeasureSpec(widthSize,MeasureSpec.AT_MOST),childHeightMS);
                int cw = child.getMeasuredWidth(); //width needed for child
                // rowHeight is the largest child height plus spacing across all children, and it
                // never resets per row, so every row is as tall as the tallest.
                rowHeight=Math.max(rowHeight,child.getMeasuredHeight()+fp.verticalSpacing);
                if (x+cw>widthSize) { //cannot add to the row
                    x=getPaddingLeft();
                    y += rowHeight;
                }
                x+=cw+fp.horizontalSpacing;  //for next child
            }
        }
        // Saved for onLayout, which spaces every line by this single value.
        lineHeight=rowHeight;
        //now we know how much total height we need:
        if (MeasureSpec.getMode(heightMeasureSpec)==MeasureSpec.UNSPECIFIED) {
            height=y+rowHeight+getPaddingBottom();
        } else {
            if (MeasureSpec.getMode(heightMeasureSpec)==MeasureSpec.AT_MOST) {
                // Under AT_MOST the height shrinks to the content but never grows past the limit;
                // under EXACTLY it stays heightSize.
                if (y + rowHeight + getPaddingBottom() < height) {
                    height = y + rowHeight + getPaddingBottom();
                }
            }
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);

    }

    /**
     * Nested static class for the layout params FlowLayout accepts
     *
     */
    public static class FlowParams extends LayoutParams
    {
        public final int horizontalSpacing;
        public final int verticalSpacing;

        /**
         * Constructor to create a new FlowParam object with the given values
         *
         * @param horizontalSpacing Pixels between items, horizontally
         * @param verticalSpacing Pixels between items, vertically
         */
        public FlowParams(int horizontalSpacing, int verticalSpacing,LayoutParams p)
        {
            super(p);
            this.horizontalSpacing = horizontalSpacing;
            this.verticalSpacing = verticalSpacing;
        }
        public FlowParams(int horizontalSpacing, int verticalSpacing)
        {
            // A 0x0 base size; FlowLayout measures children from their own content and ignores
            // these.
            super(0,0);
            this.horizontalSpacing = horizontalSpacing;
            this.verticalSpacing = verticalSpacing;
        }
    }
}
