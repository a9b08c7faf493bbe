/*
 * Intercepts a touch only when ScrollView's own intercept logic and a GestureDetector both agree,
 * so child views keep events unless the finger is moving more vertically than horizontally. The
 * detector's listener decides on each scroll step.
 */
package com.raltarel.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 仅在上下滑动距离大于左右滑动距离时拦截事件的ScrollView
 */
public class MyScrollView extends ScrollView {

	public GestureDetector myGestureDetor;

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		myGestureDetor = new GestureDetector(context,
				new ScrollGestureListener());
		// A fading edge length of 0 removes the edge fade.
		this.setFadingEdgeLength(0);

	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {

		// With &&, the detector receives an event only when super already wants to intercept it.
		if (super.onInterceptTouchEvent(event)
				&& myGestureDetor.onTouchEvent(event))

			return true;

		return false;

	}

	public class ScrollGestureListener extends
			GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {

			//当上下滑动的距离大于左右滑动的距离时，对事件进行拦截
			if (Math.abs(distanceY) > Math.abs(distanceX)) {
				return true;
			}

			return false;

		}

	}

}
