/*
 * Helpers for RecyclerView grids. bindSpanSize forwards the attach call to the adapter. For a
 * GridLayoutManager it then routes every span-size query through a callback that also receives the
 * lookup installed before, so the callback can defer to it. setFullSpan2 makes one item span all
 * columns of a staggered grid.
 */
package com.raltarel.civetphone.app.adapter.recycler;

import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class RecyclerUtils {
    /**
     * Gets the grid's manager and its previous lookup along with the position. An implementation
     * can return layoutManager.getSpanCount() to fill a row, and oldLookup.getSpanSize(position)
     * otherwise.
     */
    public interface SpanSizeCallback {
        int getSpanSize(GridLayoutManager layoutManager, GridLayoutManager.SpanSizeLookup oldLookup, int position);
    }

    public static void bindSpanSize(RecyclerView.Adapter adapter, RecyclerView recyclerView, SpanSizeCallback callback) {
        adapter.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager)layoutManager;
            // Captured before it is replaced, because the new lookup hands it to the callback
            // rather than dropping it.
            final GridLayoutManager.SpanSizeLookup spanSizeLookup = gridLayoutManager.getSpanSizeLookup();
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                public int getSpanSize(int position) {
                    return callback.getSpanSize(gridLayoutManager, spanSizeLookup, position);
                }
            });
            gridLayoutManager.setSpanCount(gridLayoutManager.getSpanCount());
        }
    }

    public static void setFullSpan2(RecyclerView.ViewHolder holder) {
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        // Only staggered-grid layout params carry a full-span flag, so items under any other
        // layout manager, or with no params yet, are left unchanged.
        if (lp == null || !(lp instanceof StaggeredGridLayoutManager.LayoutParams))
            return;
        StaggeredGridLayoutManager.LayoutParams sp = (StaggeredGridLayoutManager.LayoutParams)lp;
        sp.setFullSpan(true);
    }
}
