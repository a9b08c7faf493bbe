package com.raltarel.civetphone.view.widget.FriendView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * Grid meant to sit inside a scrolling parent, laying out every row at full height.
 */
@SuppressLint("Instantiatable")
public class NoScrollGridView extends GridView {
	public NoScrollGridView(Context context) {
		super(context);
	}

	public NoScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// Measure with an unbounded height so the grid shows all rows and never scrolls itself
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a very large size lets the grid report its whole content height.
		super.onMeasure(
				widthMeasureSpec,
				View.MeasureSpec.makeMeasureSpec(536870911,
						MeasureSpec.AT_MOST));
	}
}
