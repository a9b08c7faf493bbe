package com.raltarel.view.widget;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scroller whose startScroll durations are multiplied by scaleFactor, e.g. 250 ms × 2.0 gives 500
 * ms.
 */
public class ScaledScroller extends Scroller {
	
	public double scaleFactor = 1.0;
	
	/**
	 * 构造函数
	 * @param context 上下文
	 * @param interpolate 插值器
	 */
	public ScaledScroller(Context context, Interpolator interpolate) {
		
		super(context, interpolate);
	}
	
	/**
	 * @param scaleFactor 滚动时长倍数
	 */
	public void setScaleFactor(double scaleFactor) {
		
		this.scaleFactor = scaleFactor;
	}
	
	/* (non-Javadoc)
	 * @see android.widget.Scroller#startScroll(int, int, int, int, int)
	 */
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		
		// The cast truncates, so 250 × 1.3 gives 325 and 333 × 1.5 gives 499.
		super.startScroll(startX, startY, dx, dy, (int) (duration * scaleFactor));
	}
}
