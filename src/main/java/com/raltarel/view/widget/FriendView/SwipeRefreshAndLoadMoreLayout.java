package com.raltarel.view.widget.FriendView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull-to-refresh layout that also loads more: once the attached list is scrolled to its last
 * row, while loading more is enabled, more data is expected and no load runs, it shows a footer
 * spinner and calls the load listener. The screen ends the load with setLoading(false) and says
 * whether more pages exist with setMoreData. It also remembers the list's first visible row and
 * that row's top (-1 until the list scrolls).
 */
public class SwipeRefreshAndLoadMoreLayout extends SwipeRefreshLayout {

    /** Called when the list reaches its end; implement whichever of the two the screen names. */
    public interface LoadMoreListener {
        default void onLoad() {
        }

        default void onLoadMore() {
        }
    }

    public interface OnLoadListener extends LoadMoreListener {
    }

    public interface OnLoadMoreListener extends LoadMoreListener {
    }

    private AbsListView listView;
    private View footerView;
    private LoadMoreListener loadListener;
    private boolean loading;
    private boolean moreData = true;
    private boolean loadMoreEnabled = true;
    private int scrollYPosition = -1;
    private int childTop = -1;

    public SwipeRefreshAndLoadMoreLayout(Context context) {
        super(context);
    }

    public SwipeRefreshAndLoadMoreLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Watches the scrolling of the list (the view itself or the first list inside it). */
    public void attachListView(Context context, View view) {
        listView = findList(view);
        if (listView == null) {
            return;
        }
        footerView = new ProgressBar(context);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (view.getChildCount() > 0) {
                    scrollYPosition = firstVisibleItem;
                    childTop = view.getChildAt(0).getTop();
                }
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadMore();
                }
            }
        });
    }

    public void bindListView(Context context, View view) {
        attachListView(context, view);
    }

    public void setListView(Context context, View view) {
        attachListView(context, view);
    }

    public void init(Context context, View view) {
        attachListView(context, view);
    }

    public void setup(Context context, View view) {
        attachListView(context, view);
    }

    public void setupLoadMore(Context context, View view) {
        attachListView(context, view);
    }

    public void initLoadMore(Context context, View view) {
        attachListView(context, view);
    }

    public void attachTo(Context context, View view) {
        attachListView(context, view);
    }

    private static AbsListView findList(View view) {
        if (view instanceof AbsListView) {
            return (AbsListView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                AbsListView list = findList(group.getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    private void loadMore() {
        if (loading || !moreData || !loadMoreEnabled || loadListener == null || isRefreshing()) {
            return;
        }
        setLoading(true);
        loadListener.onLoad();
        loadListener.onLoadMore();
    }

    public void setOnLoadListener(LoadMoreListener listener) {
        loadListener = listener;
    }

    public void setOnLoadMoreListener(LoadMoreListener listener) {
        loadListener = listener;
    }

    /** Shows or removes the footer spinner of a running load. */
    public void setLoading(boolean loading) {
        this.loading = loading;
        if (listView instanceof ListView && footerView != null) {
            ListView list = (ListView) listView;
            list.removeFooterView(footerView);
            if (loading) {
                list.addFooterView(footerView, null, false);
            }
        }
    }

    public void setLoadingMore(boolean loading) {
        setLoading(loading);
    }

    public boolean isLoading() {
        return loading;
    }

    public void setMoreData(boolean moreData) {
        this.moreData = moreData;
    }

    public void setHasMore(boolean moreData) {
        setMoreData(moreData);
    }

    public boolean hasMoreData() {
        return moreData;
    }

    public boolean hasMore() {
        return moreData;
    }

    public boolean isMoreData() {
        return moreData;
    }

    public boolean canLoadMore() {
        return moreData;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    public boolean isLoadMoreEnabled() {
        return loadMoreEnabled;
    }

    /** Ends any load and expects more data again. */
    public void reset() {
        setLoading(false);
        moreData = true;
    }

    public int getScrollYPosition() {
        return scrollYPosition;
    }

    public int getChildTop() {
        return childTop;
    }

    public void setLoadView(View view) {
        attachListView(getContext(), view);
    }
}
