/*
 * Text field that clears its content when a touch is released over its right compound drawable,
 * recording the last non-null right drawable passed to setCompoundDrawables.
 */
package com.raltarel.civetphone.view.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

public class SearchEditText extends EditText {
	private Drawable icon;// 删除按钮

	private Rect bounds;// 删除按钮所在的区域
	

	public SearchEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SearchEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SearchEditText(Context context) {
		super(context);
	}

	@Override
	public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
		if (right != null) {
			icon = right;
		}
		super.setCompoundDrawables(left, top, right, bottom);
	}
	
	/**
	 * 根据点击的位置，判断是否点击了自定义的清除按钮
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		if (event.getAction() == MotionEvent.ACTION_UP) {
			
			if (icon != null) {
				bounds = icon.getBounds();
				int x = (int) event.getX();
				int y = (int) event.getY();
				// The hit area is the icon's width measured in from the right padding edge, over
				// the full height between top and bottom padding: width 600, right padding 20 and
				// a 48 px icon give x from 532 to 580.
				int drawableBottom = getHeight() - getPaddingBottom(); // drawable底边纵坐标
				int drawableRight = getWidth() - getPaddingRight(); // drawable右边横坐标
				int drawableLeft = drawableRight - bounds.width(); // drawable左边横坐标
				int drawableTop = getPaddingTop(); // drawable的上边纵坐标
				//对点击区域进行判断
				if ((x >= drawableLeft) && (x <= drawableRight) && (y >= drawableTop)
						&& (y <= drawableBottom)) {
					
								setText("");
								// Passed on as a cancel, so EditText treats the touch as a
								// cancelled gesture rather than a tap.
								event.setAction(MotionEvent.ACTION_CANCEL);

					
				}
			}
		}

		return super.onTouchEvent(event);
	}
	
	@Override
	protected void finalize() throws Throwable {
		icon= null;
		bounds=null;
		super.finalize();
	}
}
