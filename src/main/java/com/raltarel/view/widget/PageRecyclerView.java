/*
 * Pages a grid of items horizontally, one screen-wide page at a time. initView sets a horizontal
 * GridLayoutManager, and setAdapter requires a PageAdapter, gives it this view's grid size and
 * counts pages. The adapter pads the item count to whole pages and maps each layout position to a
 * data index, so pages read row by row although the grid fills column by column. A scroll listener
 * accumulates scrollOffset and slideDistance, and onTouchEvent uses them on up or cancel to turn
 * at most one page and snap to it, telling pageChangeListener.
 */
package com.raltarel.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import logging.Logger;

/**
 * <p>RecyclerView实现分页效果</p>
 */
public class PageRecyclerView extends RecyclerView {

    public Context context = null;
    public PageAdapter<?> adapter = null;

    public PageChangeListener pageChangeListener;//页面滚动监听器

    /**
     * Pixels slideDistance must exceed, in either direction, to turn a page on release.
     */
    public int swipeThreshold = 100;
    /**
     * Sum of dx while the finger drags; reset to 0 on each up or cancel.
     */
    public float slideDistance = 0;//滑动距离
    /**
     * Sum of every dx since creation, including snaps and flings, so it tracks the horizontal
     * scroll position.
     */
    public float scrollOffset = 0;//滚动偏移量

    /**
     * Used as the span count of the horizontal grid, so it is the number of items stacked in each
     * layout column; pageRows items fit across, making pageColumns * pageRows items per page.
     */
    public int pageColumns = 2;
    public int pageRows = 4;

    public int pageCount = 0;
    public int currentPage = 0;

    public PageRecyclerView(Context context) {
        this(context, null);
    }

    public PageRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);

        setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // scrollOffset grows with every scroll, while slideDistance counts only finger
                // drags, so a snap does not count as a new swipe.
                scrollOffset += dx;
                if (getScrollState() == SCROLL_STATE_DRAGGING) {
                    slideDistance += dx;
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    public final void initView(Context context) {
        this.context = context;
        //默认样式，横向排列，Item滚动
        GridLayoutManager layoutManager = new GridLayoutManager(context, pageColumns, GridLayoutManager.HORIZONTAL, false);
        setLayoutManager(layoutManager);
        //删除overscroll特效
        setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    public void setPageMargin(int value) {
    }

    public final void updatePageCount() {

        // Divides by the page size of this view, not the adapter's: 16 padded items at 2 x 4 give
        // 2 pages.
        int pageCount = (int) Math.ceil((double) adapter.getItemCount() / (pageColumns * pageRows));
        if (pageCount != this.pageCount) {
            if (pageChangeListener != null) {
                pageChangeListener.onPageCountChanged(pageCount);
            }
            // When pages shrink while the last page is shown, the view moves to the new last page
            // and scrolls back one width: from page 2 of 3 to page 1 of 2.
            if (pageCount < this.pageCount) {
                if (currentPage == this.pageCount - 1) {
                    currentPage = pageCount - 1;
                    smoothScrollBy(-this.getWidth(), 0);
                }
            }
            // Both callbacks run before this.pageCount is updated, so a listener reading it still
            // sees the old count.
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(currentPage);
            }
            this.pageCount = pageCount;
        }
    }

    /**
     * Base adapter for PageRecyclerView: subclasses create and bind item views, and this class
     * pads positions to whole pages, maps them to data indexes and sets item widths. items holds
     * the data; positions with no data are bound as invisible cells.
     */
    public static abstract class PageAdapter<E> extends RecyclerView.Adapter<ViewHolder> {
        public List<E> items = null;
        public LayoutInflater inflater;

        public int itemWidth = 0;
        public int dataCount = 0;
        public int padding = 0;

        public int pageColumns = 2;
        public int pageRows = 4;

        public abstract ViewHolder createItemView(LayoutInflater inflater, ViewGroup parent, int viewType);

        public abstract void bindItem(ViewHolder holder, E item);

        public void setPageGrid(int pageColumns, int pageRows) {
            this.pageColumns = pageColumns;
            this.pageRows = pageRows;
        }

        /**
         * The switch key is the caller's pageColumns; each table reorders one page so that, with
         * four items across, each layout column takes one item from each row. Other values use the
         * five-row table.
         */
        public final int mapPosition(int position, int pageNumber) {
            switch (pageNumber) {
                case 2:
                    return mapPositionMode2(position);
                case 3:
                    return mapPositionMode3(position);
                case 4:
                    return mapPositionMode4(position);
                case 5:
                    return mapPositionMode5(position);

            }
            return mapPositionMode5(position);
        }

        public final int mapPositionMode5(int position) {
            switch (position % (pageColumns * pageRows)) {
                case 1:
                    position = position + 3;
                    break;
                case 2:
                    position = position + 6;
                    break;
                case 3:
                    position = position + 9;
                    break;
                case 4:
                    position = position + 12;
                    break;
                case 5:
                    position = position - 4;
                    break;
                case 6:
                    position = position - 1;
                    break;
                case 7:
                    position = position + 2;
                    break;
                case 8:
                    position = position + 5;
                    break;
                case 9:
                    position = position + 8;
                    break;
                case 10:
                    position = position - 8;
                    break;
                case 11:
                    position = position - 5;
                    break;
                case 12:
                    position = position - 2;
                    break;
                case 13:
                    position = position + 1;
                    break;
                case 14:
                    position = position + 4;
                    break;
                case 15:
                    position = position - 12;
                    break;
                case 16:
                    position = position - 9;
                    break;
                case 17:
                    position = position - 6;
                    break;
                case 18:
                    position = position - 3;
                    break;
                default:
                    break;
            }
            // Positions past the data are padding cells and map to -1.
            if (position >= dataCount) {
                position = -1;
            }
            return position;
        }

        public final int mapPositionMode4(int position) {
            switch (position % (pageColumns * pageRows)) {
                case 1:
                    position = position + 3;
                    break;
                case 2:
                    position = position + 6;
                    break;
                case 3:
                    position = position + 9;
                    break;
                case 4:
                    position = position - 3;
                    break;
                case 6:
                    position = position + 3;
                    break;
                case 7:
                    position = position + 6;
                    break;
                case 8:
                    position = position - 6;
                    break;
                case 9:
                    position = position - 3;
                    break;
                case 11:
                    position = position + 3;
                    break;
                case 12:
                    position = position - 9;
                    break;
                case 13:
                    position = position - 6;
                    break;
                case 14:
                    position = position - 3;
                    break;
                default:
                    break;
            }
            if (position >= dataCount) {
                position = -1;
            }
            return position;
        }

        public final int mapPositionMode3(int position) {
            switch (position % (pageColumns * pageRows)) {
                case 1:
                    position = position + 3;
                    break;
                case 2:
                    position = position + 6;
                    break;
                case 3:
                    position = position - 2;
                    break;
                case 4:
                    position = position + 1;
                    break;
                case 5:
                    position = position + 4;
                    break;
                case 6:
                    position = position - 4;
                    break;
                case 7:
                    position = position - 1;
                    break;
                case 8:
                    position = position + 2;
                    break;
                case 9:
                    position = position - 6;
                    break;
                case 10:
                    position = position - 3;
                    break;
                default:
                    break;
            }
            if (position >= dataCount) {
                position = -1;
            }
            return position;
        }

        /**
         * With a page of 8, offsets send 0..7 to 0,4,1,5,2,6,3,7: layout column 0 shows data 0
         * over 4, column 1 shows 1 over 5, so the top row reads 0..3. Offsets add to the absolute
         * position, so page 1 maps 9 to 12.
         */
        public final int mapPositionMode2(int position) {
            switch (position % (pageColumns * pageRows)) {
                case 1:
                    position = position + 3;
                    break;
                case 2:
                    position = position - 1;
                    break;
                case 3:
                    position = position + 2;
                    break;
                case 4:
                    position = position - 2;
                    break;
                case 5:
                    position = position + 1;
                    break;
                case 6:
                    position = position - 3;
                    break;
                default:
                    break;
            }
            // With 10 items, position 10 maps to 9 and is shown, while 11 maps to 13 and becomes
            // -1.
            if (position >= dataCount) {
                position = -1;
            }
            return position;
        }

        @Override
        public int getItemCount() {
            // dataCount is refreshed here and the map methods read it, so it reflects items as of
            // the last call to this method.
            dataCount = (items == null) ? 0 : items.size();
            int extCount = dataCount % (pageColumns * pageRows);
            if (extCount != 0) {
                // Pads to a multiple of the page size: 10 items at 8 per page give 10 + 8 - 2 = 16
                // positions.
                return dataCount + (pageRows * pageColumns) - extCount;
            }
            return dataCount;
        }


        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            // Layout positions below pageColumns in a page form its left column and the last
            // pageColumns form its right one, so only page edges get padding; with a 1080 px view
            // and 20 px padding, items are 260 px and edges 280 px, adding to 1080.
            if (padding > 0) {
                if (pageRows == 1) {
                    //每页只有一列
                    holder.itemView.getLayoutParams().width = itemWidth + padding * 2;
                    holder.itemView.setPadding(padding, 0, padding, 0);
                } else if (position % (pageColumns * pageRows) < pageColumns) {
                    //每页第一列
                    holder.itemView.getLayoutParams().width = itemWidth + padding;
                    holder.itemView.setPadding(padding, 0, 0, 0);
                } else if (position % (pageColumns * pageRows) >= (pageRows
                        * pageColumns) - pageColumns) {
                    //每页最后一列
                    holder.itemView.getLayoutParams().width = itemWidth + padding;
                    holder.itemView.setPadding(0, 0, padding, 0);
                } else {
                    //中间列
                    holder.itemView.getLayoutParams().width = itemWidth;
                    holder.itemView.setPadding(0, 0, 0, 0);
                }
            }

            //利用Tag来读取当前Bind的对象位置
            int itemPosition = mapPosition(position, pageColumns);
            // The tag holds the data index, or -1 for a padding cell.
            holder.itemView.setTag(itemPosition);

            if (itemPosition != -1) {
                holder.itemView.setVisibility(View.VISIBLE);
                // The view is bound from items, so items must be non-null whenever positions map
                // to data.
                E item = items.get(itemPosition);
                bindItem(holder, item);
            } else {
                holder.itemView.setVisibility(View.INVISIBLE);
            }
        }

        public final void attachToPager(PageRecyclerView pager) {
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Computed once, from the first parent width seen, as (width - 2 * padding) /
            // pageRows.
            if (this.itemWidth == 0 && parent instanceof PageRecyclerView) {
                itemWidth = (parent.getWidth() - padding * 2) / pageRows;
            }
            if (inflater == null) {
                inflater = LayoutInflater.from(parent.getContext());
            }
            ViewHolder holder = createItemView(inflater, parent, viewType);
            //要为每个Item指定宽度
            holder.itemView.getLayoutParams().width = itemWidth;
            return holder;
        }

        /**
         * 自动绑定Pager
         *
         * @param adapter Adapter
         * @param pager   Pager
         */
        public static void attachAdapter(PageRecyclerView.PageAdapter adapter, PageRecyclerView pager) {
            adapter.attachToPager(pager);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                int previousPage = currentPage;

                // A finger dragged left scrolls content right and makes slideDistance positive,
                // which turns to the next page; a rightward drag beyond -100 turns back. Both are
                // clamped to existing pages.
                boolean deltaXBelowNegativeThreshold = slideDistance < -swipeThreshold;
                boolean deltaXAboveThreshold = slideDistance > swipeThreshold;

                if (deltaXBelowNegativeThreshold) {
                    // 向前翻页
                    currentPage--;
                    if (currentPage < 0) {
                        currentPage = 0;
                    }
                } else if (deltaXAboveThreshold) {
                    // 向后翻页
                    currentPage++;
                    if (currentPage > (pageCount - 1)) {
                        currentPage = pageCount - 1;
                    }
                }

                if (previousPage != currentPage) {
                    if (pageChangeListener != null) {
                        pageChangeListener.onPageSelected(currentPage);
                    }
                }
                Logger.log(Log.DEBUG, "tao -------slideDistance : " + slideDistance);
                // Distance from the current scroll to the chosen page's start: on page 1 of a 1080
                // px view with scrollOffset 1230 this is -150; a 60 px drag that turns no page
                // gives -60, snapping back.
                int moveOffset = (int) (currentPage * getWidth() - scrollOffset);
                if (moveOffset == 0) {
                    // Already aligned: only the drag sum is cleared and RecyclerView handles the
                    // release normally.
                    slideDistance = 0;
                    return super.onTouchEvent(event);
                }
                slideDistance = 0;
                smoothScrollBy(moveOffset, 0);
                // Super never sees this up or cancel, so RecyclerView does not handle it itself;
                // the snap scroll alone settles the page.
                return true;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        // The adapter must be a PageAdapter, or null to detach it. This view's grid values then
        // overwrite the adapter's own before the page count is taken.
        this.adapter = (PageAdapter) adapter;
        if (this.adapter == null) {
            return;
        }
        PageAdapter.attachAdapter(this.adapter, this);
        //告诉adapter我们的RowCol状态
        this.adapter.setPageGrid(pageColumns, pageRows);
        updatePageCount();
    }

    public void setOnPagerChangeListener(PageChangeListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }

    /**
     * onPageCountChanged receives the new page count; onPageSelected receives the zero-based page
     * now shown.
     */
    public interface PageChangeListener {
        void onPageSelected(int pageNumber);

        void onPageCountChanged(int pageNumber);
    }

}
