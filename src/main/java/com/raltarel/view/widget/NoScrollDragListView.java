/*
 * Lets a DragListView be measured to full height when nested in a scrolling parent, by giving it a
 * very large AT_MOST height instead of the parent's limit.
 */
package com.raltarel.view.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.woxthebox.draglistview.DragListView;

public class NoScrollDragListView extends DragListView {
    public NoScrollDragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec keeps the mode in the top two bits, so the size is shifted right by 2 to fit
        // in the remaining 30.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
