/*
 * Wraps OverScroller behind an abstract API: create always returns ScrollerCompatImpl, whose
 * methods forward unchanged to the one OverScroller it owns. A caller starts a fling, then on each
 * frame calls computeScrollOffset and reads getCurrX and getCurrY until it returns false, or stops
 * early with forceFinished.
 */
package app.contacts.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.widget.OverScroller;

public abstract class ScrollerCompat {
	public static ScrollerCompat create(Context context) {
		return new ScrollerCompatImpl(context);
	}

	public abstract boolean computeScrollOffset();
	/**
	 * overflowX and overflowY give how far past the min and max bounds the fling may travel.
	 */
	public abstract void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overflowX, int overflowY);
	public abstract void forceFinished(boolean finished);
	public abstract int getCurrX();
	public abstract int getCurrY();

	@TargetApi(9)
	public static class ScrollerCompatImpl extends ScrollerCompat {
		public OverScroller scroller;

		public ScrollerCompatImpl(Context context) {
			scroller = new OverScroller(context);
		}

		@Override
		public boolean computeScrollOffset() {
			return scroller.computeScrollOffset();
		}
		@Override
		public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overflowX, int overflowY) {
			scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, overflowX, overflowY);
		}
		@Override
		public void forceFinished(boolean finished) {
			scroller.forceFinished(finished);
		}
		@Override
		public int getCurrX() {
			return scroller.getCurrX();
		}
		@Override
		public int getCurrY() {
			return scroller.getCurrY();
		}
	}
}
