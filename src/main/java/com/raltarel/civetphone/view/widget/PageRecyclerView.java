/*
 * Shows a RecyclerView's items as horizontal pages of rowCount by columnCount cells and snaps to a
 * whole page when a touch ends. PageAdapter pads its count up to whole pages. In the 3x3 grid it
 * also transposes each page's positions to data indexes, and it hides the padding cells. The pager
 * and the adapter each keep a copy of the grid size, so applyGridLayout and setAdapter push the
 * pager's values into the adapter. setAdapter also links the adapter back through its pager field,
 * so setItems and removeItem can recount pages and report them to a PageChangeListener.
 */
package com.raltarel.civetphone.view.widget;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import logging.Logger;

import java.util.List;

public class PageRecyclerView extends RecyclerView {

    private Context context = null;

    private PageAdapter<?> adapter = null;

    private PageChangeListener pageListener;

    /** 翻页手势判断的滑动距离阈值，测量时设为控件宽度的 1/3 */
    private int slideThreshold = 100;

    /**
     * The default grid is 1 row by 3 columns, in which toItemIndex leaves positions unchanged;
     * applyGridLayout switches to 3x3.
     */
    private int rowCount = 1;

    private int columnCount = 3;

    /** 总页数 */
    private int pageCount = 0;

    /** 当前页 */
    private int currentPage = 0;

    private int lastScrollX = 0;

    private int pageMargin = 0;

    private int lastSettledPage = 0;
    private int lastAdapterCount = 0;

    public PageRecyclerView(Context context) {
        this(context, null);
    }

    public PageRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // Starts with a single-row layout manager; applyGridLayout replaces it when the grid
        // changes.
        setLayoutManager(new PageLayoutManager(rowCount));
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        setOnScrollListener(new PageScrollListener(this));
    }

    public final void applyGridLayout() {
        // Fixed at 3x3, the only grid size in which PageAdapter.toItemIndex reorders positions.
        this.rowCount = 3;
        this.columnCount = 3;
        setLayoutManager(new PageLayoutManager(rowCount));

        // The adapter keeps its own grid size for padding and index mapping, so it must be updated
        // here; an adapter attached later gets the size in setAdapter.
        if (this.adapter != null) {
            adapter.setGridSize(rowCount, columnCount);
        }
    }

    public void setPageMargin(int margin) {
        pageMargin = margin;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A release must travel a third of the width to turn the page, e.g. 300 px on a 900 px
        // wide view.
        slideThreshold = getMeasuredWidth() / 3;
        // When the view is taller than wide, bottom padding of the difference leaves a square
        // content area; setPadding also zeroes the other three sides.
        int space = getMeasuredHeight() - getMeasuredWidth();
        if (space >= 0) {
            setPadding(0, 0, 0, space);
        }

        // Density times 160 gives the screen dpi; at 240 or below (density 1.5 or less) the bottom
        // padding becomes a fixed 100 px, replacing the square padding set above.
        float dpiX = getResources().getDisplayMetrics().density * 160.0f;
        if ((int) dpiX <= 240) {
            setPadding(0, 0, 0, 100);
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);

        // Only a PageAdapter can be attached: any other adapter fails this cast; null detaches it,
        // and the detached adapter no longer counts this pager's pages.
        if (adapter == null && this.adapter != null) {
            this.adapter.pager = null;
        }
        this.adapter = (PageAdapter<?>) adapter;
        if (this.adapter == null) {
            return;
        }
        // Linking back lets setItems and removeItem call updatePageCount on this pager.
        this.adapter.pager = this;
        // The grid size must be set before counting pages, since the adapter pads its count to
        // whole pages of this size.
        this.adapter.setGridSize(rowCount, columnCount);

        updatePageCount();
    }

    /** 翻页时，滚动偏移量 */
    float slideDistance = 0f;

    /**
     * Package-visible like slideDistance; this class only reads it, subtracting it from the target
     * page's left edge on release, while slideDistance is reset to 0 after each release.
     */
    float pageOffset = 0f;

    /**
     * Uses the padded adapter count, so the division is exact: 10 items in a 3x3 grid pad to 18,
     * giving 2 pages. On a change the listener hears the new count first and then the selected
     * page, and pageCount is updated last, so the shrink check still compares against the old
     * count.
     */
    private void updatePageCount() {
        int pc = (int) Math.ceil((double) adapter.getItemCount() / (rowCount * columnCount));
        if (pc != pageCount) {
            if (pageListener != null) {
                pageListener.onPageCountChanged(pc);
            }

            // If the last page disappeared while it was shown, step back one page and scroll left
            // by one view width; on any earlier page currentPage is kept.
            if (pc < pageCount && currentPage == pageCount - 1) {
                currentPage = pc - 1;
                smoothScrollBy(-getWidth(), 0);
            }

            if (pageListener != null) {
                pageListener.onPageSelected(currentPage);
            }

            pageCount = pc;
        }
    }

    public void setOnPagerChangeListener(PageChangeListener listener) {
        this.pageListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        final int action = e.getAction();

        boolean ret = false;

        // Only release and cancel are handled here; every other action goes to RecyclerView
        // unchanged.
        switch (action) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                boolean notify = false;
                int lastPage = currentPage;

                // A negative slideDistance moves back a page and a positive one moves forward,
                // each clamped to 0..pageCount-1; within the threshold the page stays, so the view
                // snaps back to it.
                if (slideDistance < -slideThreshold) {
                    currentPage--;
                    currentPage = currentPage < 0 ? 0 : currentPage;
                    if (lastPage != currentPage) {
                        notify = true;
                    }
                } else if (slideDistance > slideThreshold) {
                    currentPage++;
                    currentPage = currentPage > pageCount - 1 ? pageCount - 1 : currentPage;
                    if (lastPage != currentPage) {
                        notify = true;
                    }
                }

                if (notify && pageListener != null) {
                    pageListener.onPageSelected(currentPage);
                }

                Logger.log(Log.DEBUG, "mercer -------slideDistance : " + slideDistance);
                // Distance from the scroll position to the chosen page's left edge: width 900,
                // page 2 and pageOffset 1250 give dx 1800 - 1250 = 550.
                int dx = (int) ((currentPage * getWidth()) - pageOffset);
                // Already aligned, so RecyclerView finishes the gesture normally.
                if (dx == 0) {
                    slideDistance = 0f;
                    return super.onTouchEvent(e);
                }
                else {
                    slideDistance = 0f;
                    // This release is not passed to RecyclerView, so its own handling of the
                    // release is skipped and only this snap scroll runs.
                    smoothScrollBy(dx, 0);
                    ret = true;
                }
            }
                break;
            default:
                ret = super.onTouchEvent(e);
                break;
        }
        return ret;
    }

    /**
     * 该监听器接收 PageRecyclerView 的翻页事件
     */
    public interface PageChangeListener {
        /**
         * Called with the page index after a swipe changes the page and whenever the page count
         * changes.
         */
        void onPageSelected(int page);

        /**
         * Called with the new count before the pager records it.
         */
        void onPageCountChanged(int pageCount);
    }

    /**
     * 用于 PageRecyclerView 数据的 RecyclerView.Adapter
     */
    public static abstract class PageAdapter<E> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Held by reference, so removeItem also removes from the caller's list.
         */
        private List<E> items = null;

        private LayoutInflater inflater;

        /**
         * Cell width, computed on the first view holder creation and reused for all later cells.
         */
        private int itemWidth = 0;

        /**
         * Real item count cached by getItemCount; toItemIndex reads this cache, so until
         * getItemCount has run every position maps to -1.
         */
        private int itemCount = 0;

        private int itemMargin = 0;

        /**
         * Set by PageRecyclerView.setAdapter and cleared when the pager's adapter is set to null.
         */
        PageRecyclerView pager;

        /**
         * 数据映射在页面上的行数
         */
        private int rowCount = 1;

        /**
         * 数据映射在页面上的列数
         */
        private int columnCount = 3;

        /**
         * 设置列表项数据
         * 
         * @param items 列表项数据
         */
        public final void setItems(List<E> items) {
            this.items = items;
            notifyDataSetChanged();

            // Views are refreshed first, then an attached pager recounts pages; a detached adapter
            // only refreshes.
            if (pager != null) {
                pager.updatePageCount();
            }
        }

        /**
         * Only records the values; they must be set before counting or binding, as setAdapter
         * does.
         */
        public final void setGridSize(int rowCount, int columnCount) {
            this.rowCount = rowCount;
            this.columnCount = columnCount;
        }

        /**
         * 获得指定位置的列表项数据，这里必须把位置索引转换为数据索引
         */
        public final E getItem(int position) {
            // Padding positions map to -1 and return null.
            int index = toItemIndex(position);
            return index == -1 ? null : items.get(index);
        }

        /**
         * 构造 itemView 和 ViewHolder，请通过重载 createItemView 方法来创建列表项视图，不能重载此方法。
         */
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (itemWidth == 0 && parent instanceof PageRecyclerView) {
                // Parent width minus a margin on each side, split evenly: 1080 px and 3 columns
                // give 360 px per cell.
                itemWidth = (parent.getWidth() - itemMargin * 2) / columnCount;
            }
            if (inflater == null) {
                inflater = LayoutInflater.from(parent.getContext());
            }
            RecyclerView.ViewHolder holder = createItemView(inflater, parent, viewType);
            // Every cell gets this width, whatever width the subclass layout declares.
            holder.itemView.getLayoutParams().width = itemWidth;
            return holder;
        }

        /**
         * 绑定列表项数据和 UI 视图，请通过重载 bindItemView 方法来修改列表项的数据和显示，不能重载此方法。
         */
        @SuppressWarnings("unchecked")
        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int index) {

            // With a margin, the first rowCount positions of each page are widened with left
            // padding and the last rowCount with right padding; in 3x3, positions 0-2 pad left,
            // 6-8 pad right and 3-5 stay plain.
            if (itemMargin > 0) {

                // A single column pads both sides of every cell.
                if (columnCount == 1) {
                    holder.itemView.getLayoutParams().width = itemWidth + itemMargin * 2;
                    holder.itemView.setPadding(itemMargin, 0, itemMargin, 0);
                } else {
                    int p = index % (rowCount * columnCount);
                    if (p < rowCount) {
                        holder.itemView.getLayoutParams().width = itemWidth + itemMargin;
                        holder.itemView.setPadding(itemMargin, 0, 0, 0);
                    } else if (p >= (rowCount * columnCount) - rowCount) {
                        holder.itemView.getLayoutParams().width = itemWidth + itemMargin;
                        holder.itemView.setPadding(0, 0, itemMargin, 0);
                    } else {
                        holder.itemView.getLayoutParams().width = itemWidth;
                        holder.itemView.setPadding(0, 0, 0, 0);
                    }
                }
            }

            int idx = toItemIndex(index);
            // The tag holds the data index, or -1 for a padding cell.
            holder.itemView.setTag(idx);

            if (idx == -1) {
                // Padding cells stay in the layout but hidden, so a partly filled last page keeps
                // its grid shape.
                holder.itemView.setVisibility(View.INVISIBLE);
                return;
            } else {
                holder.itemView.setVisibility(View.VISIBLE);
                bindItemView(holder, (E) items.get(idx));
            }
        }

        /**
         * 返回补齐到整页的条目数，不能重载此方法。
         */
        @Override
        public final int getItemCount() {
            // Also refreshes the itemCount cache used by toItemIndex.
            itemCount = items == null ? 0 : items.size();

            // Rounds up to a whole page: 10 items in a 3x3 grid leave 1 over, so 10 + 9 - 1 = 18
            // is returned.
            int ic = itemCount % (rowCount * columnCount);
            if (ic == 0) {
                return itemCount;
            } else {
                return itemCount + (rowCount * columnCount) - ic;
            }
        }

        /**
         * 从位置索引获得数据索引。 
         * 页内位置 0~8 依次对应数据索引 0、3、6、1、4、7、2、5、8，这样就可以实现 Pager 功能。
         */
        private int toItemIndex(int position) {
            // Only the 3x3 grid is remapped; any other size switches on 0 and leaves the position
            // unchanged. The mapping transposes each page, so in-page position row*3+col becomes
            // col*3+row; e.g. position 10 (page 1, in-page 1) becomes 12.
            switch (rowCount == 3 && columnCount == 3 ? position % (rowCount * columnCount) : 0) {
                case 1:
                case 5:
                    position = position + 2;
                    break;
                case 2:
                    position = position + 4;
                    break;
                case 3:
                case 7:
                    position = position - 2;
                    break;
                case 6:
                    position = position - 4;
                    break;
                default:
                    break;
            }
            // Positions past the real count are padding cells and map to -1.
            return position < itemCount ? position : -1;
        }

        /**
         * 删除指定位置的列表项，如果位置索引无效，则直接忽略。
         */
        public final void removeItem(int position) {
            int index = toItemIndex(position);
            // Padding or out-of-range positions are ignored.
            if (index != -1) {
                items.remove(index);
                // Keeps the cache in step before notifying; getItemCount below recomputes it
                // anyway.
                itemCount--;

                notifyItemRemoved(position);

                notifyDataSetChanged();
                int count = getItemCount();
                // Rebinds from the removed position onward, because one removal shifts the data
                // index shown by every later transposed cell.
                notifyItemRangeChanged(position, count);

                // Expects the adapter to be attached, since pager is used here without a null
                // check.
                pager.updatePageCount();
            }
        }

        /**
         * 创建列表项视图，*已经*处理了位置索引和数据索引的映射关系，子类只需要关注具体的视图生成即可。
         * 
         * @param inflater LayoutInflater对象。
         * @param parent 列表项容器，用于生成 ViewHolder。
         */
        public abstract RecyclerView.ViewHolder createItemView(LayoutInflater inflater, ViewGroup parent, int index);

        /**
         * 更新列表项视图。
         * 
         * @param holder ViewHolder 对象。列表项需要绑定的视图，可以在此对象中找到。
         * @param item 列表项数据。
         */
        public abstract void bindItemView(ViewHolder holder, E item);
    }
}
