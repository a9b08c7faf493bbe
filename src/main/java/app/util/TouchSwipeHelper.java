package app.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Swipe back: a drag that starts at the left edge moves the screen right over the background
 * picture; released beyond a third of the width it closes the activity, else it springs back.
 */
public class TouchSwipeHelper {
	private final Window window;
	private Bitmap background;
	private float downX, dx;
	private boolean dragging;

	public TouchSwipeHelper(Window window) {
		this.window = window;
	}

	public void setBackgroundBitmap(Bitmap bitmap) {
		background = bitmap;
	}

	/** True when the event belongs to a swipe and must not reach the views. */
	public boolean handleTouchEvent(MotionEvent ev) {
		View decor = window.getDecorView();
		View content = ((ViewGroup) decor).getChildAt(0);
		if (content == null) return false;
		int slop = ViewConfiguration.get(decor.getContext()).getScaledTouchSlop();
		float edge = 20 * decor.getResources().getDisplayMetrics().density;
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				dragging = ev.getRawX() < edge;
				downX = ev.getRawX();
				dx = 0;
				if (dragging && background != null) decor.setBackground(new BitmapDrawable(decor.getResources(), background));
				return false;
			case MotionEvent.ACTION_MOVE:
				if (!dragging) return false;
				dx = Math.max(0, ev.getRawX() - downX);
				content.setTranslationX(dx);
				return dx > slop;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (!dragging) return false;
				dragging = false;
				boolean swiped = dx > slop;
				if (dx > decor.getWidth() / 3f && window.getContext() instanceof Activity) {
					((Activity) window.getContext()).finish();
				} else {
					content.setTranslationX(0);
				}
				return swiped;
			default:
				return false;
		}
	}
}
