/*
 * Lays children out left to right in rows, starting a new row when the next child would pass the
 * width. onMeasure measures each visible child, follows the same wrapping to work out its own
 * height, and saves the row pitch in lineHeight. onLayout repeats that wrapping with the measured
 * sizes and the saved pitch, so it depends on onMeasure having run first. Every row is spaced by
 * the tallest child overall plus verticalSpacing, not by the tallest child in that row. GONE
 * children take no space.
 */
package com.raltarel.civetphone.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.raltarel.civetphone.R;

public class FlowLayout extends ViewGroup {

		
		 private int horizontalSpacing;
		 private int verticalSpacing;

		    public FlowLayout(Context context, AttributeSet attrs) {
		        super(context, attrs);
		        // Indexes 0 and 1 of the FlowLayout styleable are read as the horizontal and
		        // vertical spacing in pixels, defaulting to 0. Recycling in finally returns the
		        // array even if a read throws.
		        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout);
		        try {
		            horizontalSpacing = a.getDimensionPixelSize(0, 0);
		            verticalSpacing = a.getDimensionPixelSize(1, 0);
		        } finally {
		            a.recycle();
		        }
		    }

		    @Override
		    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		        assert (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED);
		        final int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		        int height = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
		        final int count = getChildCount();
		        int lineHeight = 0;
		        int xpos = getPaddingLeft();
		        int ypos = getPaddingTop();
		        int childHeightMeasureSpec;
		        // Only an AT_MOST height is passed to children as a limit. EXACTLY and UNSPECIFIED
		        // both measure children with unbounded height.
		        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
		            childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
		        } else {
		            childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		        }
		        for (int i = 0; i < count; i++) {
		            final View child = getChildAt(i);
		            if (child.getVisibility() != GONE) {
		                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), childHeightMeasureSpec);
		                final int childw = child.getMeasuredWidth();
		                lineHeight = Math.max(lineHeight, child.getMeasuredHeight() + verticalSpacing);
		                // Wrap example with no padding, width 300, children 120 wide and spacing
		                // 10: the first child ends at xpos 130. The second fits, since 130 + 120 =
		                // 250. The third wraps, because 260 + 120 = 380, which is over 300.
		                if (xpos + childw > width) {
		                	xpos = getPaddingLeft();
		                    ypos += lineHeight;
		                }
		                // Spacing follows every child, but the wrap test counts only the child's
		                // width.
		                xpos += childw + horizontalSpacing;
		            }
		        }
		        this.lineHeight = lineHeight;
		        int flowlayoutWidth = width, flowlayoutHeight;
		        // UNSPECIFIED reports the content height. AT_MOST reports the smaller of the
		        // content height and the available height. EXACTLY reports the given height less
		        // vertical padding. The width is always the spec width less horizontal padding.
		        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
		        	flowlayoutHeight = ypos + lineHeight;
		        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
		            if (ypos + lineHeight < height) {
		            	flowlayoutHeight = ypos + lineHeight;
		            } else {
		            	flowlayoutHeight = height;
		            }
		        } else {
		        	flowlayoutHeight = height;
		        }
		        setMeasuredDimension(flowlayoutWidth, flowlayoutHeight);
		    }

		    /**
		     * Row pitch, written by onMeasure and read by onLayout.
		     */
		    int lineHeight = 0;

		    @Override
		    protected void onLayout(boolean changed, int l, int t, int r, int b) {
		        final int count = getChildCount();
		        int width = r - l;
		        int xpos = getPaddingLeft();
		        int ypos = getPaddingTop();
		        for (int i = 0; i < count; i++) {
		            final View child = getChildAt(i);
		            if (child.getVisibility() != GONE) {
		                final int childw = child.getMeasuredWidth();
		                final int childh = child.getMeasuredHeight();
		                if (xpos + childw > width) {
		                	xpos = getPaddingLeft();
		                    ypos += lineHeight;
		                }
		                child.layout(xpos, ypos, xpos + childw,ypos + childh);
		                xpos += childw + horizontalSpacing;
		            }

		        }

		    }
		    
		    @Override
		    protected boolean checkLayoutParams(LayoutParams p) {
		        // LayoutParams here is ViewGroup.LayoutParams, so any params pass this check and
		        // no margins are read.
		        return p instanceof LayoutParams;
		    }

		    @Override
		    protected LayoutParams generateDefaultLayoutParams() {
		        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		    }

		    @Override
		    public LayoutParams generateLayoutParams(AttributeSet attrs) {
		        return new LayoutParams(getContext(), attrs);
		    }

		    @Override
		    protected LayoutParams generateLayoutParams(LayoutParams p) {
		        // Copies only the width and height.
		        return new LayoutParams(p.width, p.height);
		    }
	   
}
