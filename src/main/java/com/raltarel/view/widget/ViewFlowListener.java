/*
 * Scroll listener for a ViewFlow that is given the view through setViewFlow and receives the new
 * and old offsets.
 */
package com.raltarel.view.widget;

public interface ViewFlowListener extends ViewFlow.ScrollListener {
	void setViewFlow(ViewFlow view);
	void onScrolled(int horizontalOffset, int verticalOffset, int oldHorizontalOffset, int oldVerticalOffset);
}
