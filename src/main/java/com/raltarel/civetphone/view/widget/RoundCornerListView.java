/*
 * List view that picks a rounded-corner selector on each touch down to match where the touched row
 * sits. The first and last rows get rounded top or bottom highlights, and middle rows get the
 * medium one.
 */
package com.raltarel.civetphone.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.raltarel.civetphone.R;

public class RoundCornerListView extends ListView {

	public RoundCornerListView(Context context) {
		super(context);
	}
	
	public RoundCornerListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public RoundCornerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			
			// -1 means the touch hit no row, and the selector is left as it was.
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (position != -1) {
				// Example with 3 rows: row 0 gets the top selector, row 1 the medium one and row 2
				// the bottom one. A one-row list gets the fully rounded selector.
				if (position == 0) {
					if (position == this.getAdapter().getCount() - 1) {
						this.setSelector(R.drawable.listview_round_corner_selector);
					} else {
						this.setSelector(R.drawable.listview_round_corner_top_selector);						
					}
				} else if (position == this.getAdapter().getCount() - 1) {
					this.setSelector(R.drawable.listview_round_corner_bottom_selector);
				} else {
					this.setSelector(R.drawable.listview_round_corner_medium_selector);
				}
			}
			break;
		default:
			break;
		}
		// Choosing a selector never changes interception; that decision is left to ListView.
		return super.onInterceptTouchEvent(ev);
	}

}
