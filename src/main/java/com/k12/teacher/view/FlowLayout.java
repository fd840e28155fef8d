/*
 * Places visible children left to right and wraps to a new row when the next child would pass the
 * inner width. onMeasure and onLayout run the same walk, so they must stay in step, or children
 * would be drawn off the rows they were measured in. A child's margins count toward its slot,
 * which is why every layout param is turned into a MarginLayoutParams.
 */
package com.k12.teacher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/** Lays its children out in rows, starting a new row when one is full. */
public class FlowLayout extends ViewGroup {
    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The inner width is the spec size minus horizontal padding. With an UNSPECIFIED mode
        // nothing ever wraps, so all children share one row.
        int maxW = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            maxW = Integer.MAX_VALUE;
        }
        int x = 0;
        int y = 0;
        int rowH = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            if (c.getVisibility() == GONE) {
                continue;
            }
            // The used size passed is zero, so each child may claim the parent's whole spec, even
            // one wider than the row.
            measureChildWithMargins(c, widthMeasureSpec, 0, heightMeasureSpec, 0);
            // The cast holds because checkLayoutParams accepts only MarginLayoutParams and the
            // generate methods convert anything else.
            MarginLayoutParams lp = (MarginLayoutParams) c.getLayoutParams();
            int w = c.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = c.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // The x > 0 guard puts a child wider than maxW alone on its own row instead of first
            // starting an empty one. For example, with maxW 300 and three 120-wide children, the
            // third finds 240 + 120 = 360 > 300 and starts row two at y equal to the first row's
            // height.
            if (x > 0 && x + w > maxW) {
                y += rowH;
                x = 0;
                rowH = 0;
            }
            x += w;
            rowH = Math.max(rowH, h);
            widest = Math.max(widest, x);
        }
        // The height is the top of the last row plus that row's tallest child, and resolveSize
        // fits both sizes to the parent's specs.
        setMeasuredDimension(resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(y + rowH + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The bounds actually assigned decide the wrapping here. If they differ from the measured
        // width, rows may break in other places than onMeasure expected.
        int maxW = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int rowH = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            if (c.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) c.getLayoutParams();
            int w = c.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = c.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            if (x > 0 && x + w > maxW) {
                y += rowH;
                x = 0;
                rowH = 0;
            }
            // The child's own margins offset it inside its slot, and the padding offsets the whole
            // flow.
            int left = getPaddingLeft() + x + lp.leftMargin;
            int top = getPaddingTop() + y + lp.topMargin;
            c.layout(left, top, left + c.getMeasuredWidth(), top + c.getMeasuredHeight());
            x += w;
            rowH = Math.max(rowH, h);
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        // Foreign params are converted, keeping their margins when they already have them.
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Anything that isn't a MarginLayoutParams is rejected here, and ViewGroup then converts
        // it through generateLayoutParams before the child is added.
        return p instanceof MarginLayoutParams;
    }
}
