package app.util;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

/**
 * Draws the given view once on the next draw pass, then drops it.
 */
public class OneShotView extends View {
	public View child;
	
	public OneShotView(Context context) {
		super(context);
	}

	public void setChild(View view) {
		child = view;
		invalidate();
	}
	
	/**
	 * The child is drawn on one pass only, then released; later passes draw nothing until setChild
	 * is called again.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		if (child != null) {
			child.draw(canvas);
			child = null;
		}
	}
}
