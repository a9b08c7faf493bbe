/*
 * Lays out children left to right and starts a new row when the next child would not fit.
 * onMeasure measures every visible child, counts the rows and stores one shared row height in
 * rowHeight: the tallest child plus verticalSpacing. onLayout then steps down by that value, so it
 * relies on the rowHeight from the latest measure pass. GONE children take no space in either
 * pass.
 */
package com.raltarel.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.raltarel.civetphone.R;

/**
 * 流式布局，自适应布局
 * 
 */
public class FlowLayout extends ViewGroup {
    public int horizontalSpacing;

    public int verticalSpacing;

    public int rowHeight = 0;

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The horizontal and vertical spacing are read from the FlowLayout styleable by index, and
        // each defaults to 0 px when absent.
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.FlowLayout);
        try {
            horizontalSpacing = a.getDimensionPixelSize(0, 0);
            verticalSpacing = a.getDimensionPixelSize(3, 0);
        } finally {
            a.recycle();
        }
    }

    /**
     * LayoutParams here is ViewGroup.LayoutParams, so any non-null params object passes.
     */
    @Override
    public boolean checkLayoutParams(LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    public LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    public void onLayout(boolean sizeChanged, int l, int t, int r, int b) {
        final int count = getChildCount();
        // Wraps against the full width r - l, padding included, while onMeasure wraps against the
        // width inside the padding. Example: width 300, no padding, children 120 wide, spacing 10:
        // children at x 0 and 130 fill the first row, and the third wraps since 260 + 120 exceeds
        // 300.
        int width = r - l;
        int x = getPaddingLeft();
        int y = getPaddingTop();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int childW = child.getMeasuredWidth();
            int childH = child.getMeasuredHeight();
            // A child wider than the row wraps even when it comes first, which leaves the first
            // row empty; onMeasure counts that row too.
            if (x + childW > width) {
                x = getPaddingLeft();
                y = y + rowHeight;
            }
            child.layout(x, y, x + childW, y + childH);
            x = x + childW + horizontalSpacing;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec)
                - getPaddingLeft() - getPaddingRight();
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec)
                - getPaddingTop() - getPaddingBottom();
        final int count = getChildCount();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int childHeight = 0;
        int rows = 0;
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int childHeightMeasureSpec;
        // In EXACTLY or UNSPECIFIED mode children get no height limit; only AT_MOST passes the
        // available inner height down.
        if (heightMode == MeasureSpec.AT_MOST) {
            childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(sizeHeight,
                    MeasureSpec.AT_MOST);
        } else {
            childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        }
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE)
                continue;
            // Each child is offered at most the width inside the padding.
            child.measure(
                    MeasureSpec.makeMeasureSpec(sizeWidth, MeasureSpec.AT_MOST),
                    childHeightMeasureSpec);
            int childW = child.getMeasuredWidth();
            // One row height serves every row: the tallest visible child plus verticalSpacing,
            // even for rows of shorter children.
            childHeight = Math.max(childHeight, child.getMeasuredHeight()
                    + verticalSpacing);
            if (x + childW > sizeWidth) {
                x = getPaddingLeft();
                // rows counts wraps, so the content spans rows + 1 rows; the childHeight added
                // below supplies the last one.
                rows++;
            }
            x = x + childW + horizontalSpacing;
        }
        // Bottom padding is not added. With no visible children, rows and childHeight stay 0, so
        // an unspecified height is just paddingTop.
        y = getPaddingTop() + rows * childHeight;
        rowHeight = childHeight;
        // Example: three rows of height 40 from paddingTop 0 give y 80, so the height is 120.
        // AT_MOST caps this at the available height. EXACTLY keeps the spec height.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            sizeHeight = y + childHeight;
        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            if (y + childHeight < sizeHeight) {
                sizeHeight = y + childHeight;
            }
        }
        // The reported width is always the spec size, whatever the
        // children need.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                heightMode == MeasureSpec.EXACTLY
                        ? MeasureSpec.getSize(heightMeasureSpec) : sizeHeight);
    }

    @Override
    public LayoutParams generateLayoutParams(LayoutParams p) {
        // Copies only width and height; margins or other fields of the given params are dropped.
        return new LayoutParams(p.width, p.height);
    }
}
