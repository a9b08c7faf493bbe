/*
 * A GridLayoutManager built from context and spanCount alone; measuring defers entirely to
 * GridLayoutManager.
 */
package com.raltarel.view.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class AutoGridLayoutManager extends GridLayoutManager {

	public AutoGridLayoutManager(Context context, AttributeSet attrs,
			int spanCount, int defStyleAttr) {
		// The attrs and defStyleAttr arguments are not forwarded.
		super(context, spanCount);
	}

	@Override
	public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
		super.onMeasure(recycler, state, widthSpec, heightSpec);
	}
}
