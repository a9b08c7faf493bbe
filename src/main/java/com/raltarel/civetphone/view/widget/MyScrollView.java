/*
 * A ScrollView that takes over a touch gesture only when it would scroll anyway and the motion is
 * mainly vertical, so mostly horizontal drags stay with its children.
 */
package com.raltarel.civetphone.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {

	private GestureDetector gestureDetector;


	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context,
				new HorizontalScrollDetector());
		/** 关闭渐变 */
		setFadingEdgeLength(0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		/**
		 * 仅在父类要拦截且为纵向滑动时拦截事件
		 * */
		return super.onInterceptTouchEvent(ev)
				&& gestureDetector.onTouchEvent(ev);
	}

	/**
	 * 纵向滑动距离大于横向时返回 true
	 */
	final class HorizontalScrollDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public final boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			// distanceX and distanceY are the movement since the previous scroll event, so 3
			// across and 10 down returns true.
			return Math.abs(distanceY) > Math.abs(distanceX);
		}
	}

}
