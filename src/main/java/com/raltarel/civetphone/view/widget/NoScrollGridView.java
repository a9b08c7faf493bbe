/*
 * A GridView measured to the full height of its rows, so it doesn't scroll itself and can sit
 * inside a scrolling parent.
 */
package com.raltarel.civetphone.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class NoScrollGridView extends GridView {

	public NoScrollGridView(Context context) {
		super(context);
	}

	/**
	 * 设置不滚动
	 */
	public NoScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 测量  高度不受限，展开全部内容
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// MeasureSpec keeps the mode in the top two bits, so shifting right by 2 gives the largest
		// size that fits, and AT_MOST lets GridView size itself to all its rows.
		int expandSpec = View.MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2,
				View.MeasureSpec.AT_MOST);

		super.onMeasure(widthMeasureSpec, expandSpec);

	}

}
