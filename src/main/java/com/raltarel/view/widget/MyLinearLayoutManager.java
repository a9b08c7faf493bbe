/*
 * Sizes a RecyclerView from a fixed per-item size multiplied by the item count, instead of
 * measuring children, when that total fits inside the spec sizes. Horizontal lists add item widths
 * and take one item's height, and vertical lists do the reverse. Callers must fill itemSize before
 * layout, or every total is 0.
 */
package com.raltarel.view.widget;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

public class MyLinearLayoutManager extends LinearLayoutManager {

    /**
     * {width, height} in pixels of each item, applied to every position alike.
     */
    public int[] itemSize = new int[2];

    public MyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }


    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);
        int width = 0;
        int height = 0;
        // With three 200 x 100 items in a horizontal list this gives 600 x 100; with no items both
        // stay 0.
        for (int i = 0; i < getItemCount(); i++) {
            setAutoMeasureEnabled(true);
            if (this.getOrientation() == OrientationHelper.HORIZONTAL) {
                //水平滚动
                width = width + itemSize[0];
                if (i == 0) {
                    height = itemSize[1];
                }
            } else {
                //垂直滚动
                height = height + itemSize[1];
                if (i == 0) {
                    width = itemSize[0];
                }
            }
        }
        // Only a total smaller than both spec sizes is used, and an EXACTLY mode keeps the spec
        // size; a 600 px total against a 500 px limit, or any spec size of 0, falls back to the
        // default measure.
        if (width < widthSize && height < heightSize) {
            setMeasuredDimension(widthMode == View.MeasureSpec.EXACTLY ? widthSize : width, heightMode == View.MeasureSpec.EXACTLY ? heightSize : height);
        } else {
            super.onMeasure(recycler, state, widthSpec, heightSpec);
        }
    }
}
