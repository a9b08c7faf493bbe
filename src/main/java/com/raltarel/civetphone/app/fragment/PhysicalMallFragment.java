/*
 * Shows a product list with pull-to-refresh and load-more on scroll, kept in one shared
 * productList that the adapter also displays. After the activity is created, the views are found
 * and bound, and a first refresh is posted. RefreshTask fetches the first page in the background
 * and replaces the list on the main thread. LoadMoreTask fetches the page after the last item's
 * page key and appends only items not already present. A page shorter than 10 items turns off
 * further loading. Tapping an item opens the detail screen with request code 501, and a 502 result
 * triggers a refresh.
 */
package com.raltarel.civetphone.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.ui.ProductDetailActivity;
import com.raltarel.view.widget.FriendView.SwipeRefreshAndLoadMoreLayout;
import app.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import api.bridge.DataGateway;

import trace.ClickTracer;

import app.api.DefaultResultListener;

import app.adapter2.ProductListAdapter;

import app.util.SelranoUtil;
import app.util.SystemUtil;
import app.util.ImageLoader;

import model.Product;

public class PhysicalMallFragment extends BaseFragment {

    public View rootView;
    public Context context;

    public ListView listView;

    /**
     * listview 数据适配器
     */
    public ProductListAdapter adapter;

    /**
     * 数据集合
     */
    public List<Product> productList;
    /**
     * Placeholder views shown instead of contentLayout whenever there are no products to display.
     */
    public LinearLayout emptyLayout;
    public ImageView emptyImage;
    public TextView emptyTextTop;
    public TextView emptyTextDown;
    public RelativeLayout contentLayout;

    /**
     * 下拉刷新控件
     */
    public SwipeRefreshAndLoadMoreLayout refreshLayout;

    /**
     * 刷新控件刷新线程
     */
    public RefreshTask refreshTask = null;

    /**
     * 上拉加载线程
     */
    public LoadMoreTask loadMoreTask = null;

    /**
     * initRefreshView must run before initListView, because it creates productList, which the
     * adapter is built on, and sets refreshLayout, which initListView configures.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // Falls back to the fragment's view if onCreateView did not set rootView.
        if (rootView == null) {
            rootView = getView();
        }

        initRefreshView();

        initListView();

        // Posted to the view's message queue so the spinner and first query start after the
        // current layout work, once the refresh view is attached.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                refreshProducts();
            }
        });
    }

    /**
     * 501 matches the request code used by the item click listener; only that request combined
     * with a 502 result reloads the list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 商品详情页返回指定结果时刷新列表
        if (501 == requestCode &&
                resultCode == 502) {
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                    refreshProducts();
                }
            });

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Not attached to the container here; the fragment machinery adds the returned view
        // itself.
        rootView = inflater.inflate(R.layout.physical_mall_fragment, container, false);
        // Kept as the host activity; both tasks and the click handler use it later for resources,
        // network checks and intents.
        context = getActivity();
        return rootView;
    }

    public final void initRefreshView() {

        refreshLayout = (SwipeRefreshAndLoadMoreLayout) rootView.findViewById(R.id.physic_refresh_view);
        // The list object is created once and never replaced; every later update mutates it in
        // place so the adapter keeps showing the same instance.
        productList = new ArrayList<>();
    }

    public final void initListView() {
        listView = (ListView) rootView.findViewById(R.id.right_listview);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.empty_show);
        emptyImage = (ImageView) rootView.findViewById(R.id.empty_image);
        emptyTextTop = (TextView) rootView.findViewById(R.id.thost_top);
        emptyTextDown = (TextView) rootView.findViewById(R.id.thost_down);
        contentLayout = (RelativeLayout) rootView.findViewById(R.id.physic_show_layout);
        adapter = new ProductListAdapter(context, productList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        refreshLayout.setColorSchemeColors(Color.BLUE, Color.RED, Color.YELLOW, Color.GREEN);
        refreshLayout.bindListView(context, listView);
        // Starts with load-more enabled; only a short page turns it off, and a successful refresh
        // turns it back on.
        refreshLayout.setMoreData(true);

        //设置下拉刷新监听
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The exit call sits in finally so the tracer is closed even when refreshProducts
                // throws.
                ClickTracer.enterRefresh();
                try {
                    refreshProducts();
                } finally {
                    ClickTracer.exitRefresh();
                }
            }
        });

        //设置上拉加载监听
        refreshLayout.setOnLoadListener(new SwipeRefreshAndLoadMoreLayout.LoadMoreListener() {
            @Override
            public void onLoad() {
                // Every branch that does not start a task clears the loading indicator here; when
                // a task is started, its onPostExecute clears it instead.
                if (SystemUtil.isNetworkConnected(context)) {
                    if (refreshLayout.hasMoreData()) {
                        // A fresh task is built for each load because an AsyncTask instance can
                        // execute only once.
                        loadMoreTask = new LoadMoreTask();
                        loadMoreTask.execute();
                    } else {
                        refreshLayout.setLoading(false);
                    }
                } else {
                    refreshLayout.setLoading(false);
                    ToastUtil.show(getResources().getString(R.string.check_connection));
                }
            }
        });

    }

    /**
     * 下拉刷新查询最新数据
     */
    public void refreshProducts() {
        // When online, the spinner is left on and cleared by RefreshTask.onPostExecute. When
        // offline, the current list is kept: the empty placeholder is shown only if nothing has
        // loaded yet, and a toast is shown either way. Exceptions are printed and not rethrown.
        try {
            if (SystemUtil.isNetworkConnected(context)) {
                refreshLayout.setRefreshing(true);
                refreshTask = new RefreshTask();
                refreshTask.execute();
            } else {
                if (productList == null || productList.size() <= 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    contentLayout.setVisibility(View.GONE);
                    ImageLoader.loadOriginalSize(R.drawable.pic_empty_store_goods, emptyImage, context);
                    emptyTextTop.setText(context.getResources().getString(R.string.no_physical_goods));
                } else {
                    emptyLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                }
                ToastUtil.show(context.getResources().getString(R.string.check_connection));
                refreshLayout.setRefreshing(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // The tracer calls bracket the whole handler, and finally guarantees the exit call.
            ClickTracer.enterItemClick(view, position);
            try {

                Intent intent = new Intent();
                intent.setClass(context, ProductDetailActivity.class);
                // position indexes productList directly, which works because the adapter was built
                // on the same list.
                intent.putExtra("productId", productList.get(position).getProductId());
                startActivityForResult(intent, 501);
            } finally {
                ClickTracer.exitItemClick();
            }
        }
    };


    /**
     * Fetches the page that follows the current last item. Its state is captured in the
     * constructor on the main thread, and the result is merged into productList in onPostExecute.
     */
    public class LoadMoreTask extends AsyncTask<String, String, String> {

        public DataGateway productApi = null;
        public List<Product> lastResult = null;
        public List<Product> newItems = null;
        /**
         * hasItems and pageKey are read once at construction; items that a refresh adds later do
         * not change which page this task asks for.
         */
        private boolean hasItems = false;
        private String pageKey = null;

        public LoadMoreTask() {
            productApi = new DataGateway(context);
            newItems = new ArrayList<>();
            // Read on the main thread so the background work never touches the shared list.
            hasItems = productList != null && productList.size() > 0;
            if (hasItems) {
                // For example, with 10 items loaded, the key of the item at index 9 becomes the
                // paging anchor.
                pageKey = productList.get(productList.size() - 1).getPageKey();
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public String doInBackground(String... params) {

            if (isCancelled()) {
                return null;
            }

            // With no items there is no anchor, so null is returned. onPostExecute then takes its
            // final branch, adds nothing from the empty newItems and clears the loading state.
            if (!hasItems) {
                return null;
            } else {
                // 以当前最后一条数据作为分页依据
                String producId = pageKey;

                if (SystemUtil.isNetworkConnected(context)) {
                    // Differs from the RefreshTask query in the third argument, which is 2 instead
                    // of 1, and passes the page key where the refresh passes "0".
                    lastResult = productApi.queryProducts(new DefaultResultListener(),
                            37,
                            2,
                            2,
                            1,
                            10,
                            producId,
                            "0",
                            SelranoUtil.getInstance(AppContext.getAppContext()).getUserId());
                    if (lastResult == null) {
                        return "ERROR_NET";
                    } else {
                        newItems = lastResult;
                        // Compared against the same 10 passed to the query. For example, 7 items
                        // give NO_DATA, so they are appended and load-more stops. Exactly 10 give
                        // success; if the next call returns an empty list, it yields NO_DATA.
                        if (newItems.size() < 10) {
                            return "NO_DATA";
                        } else {
                            return "success";
                        }
                    }

                } else {
                    return "NO_NET";
                }

            }


        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            // A page from a task that RefreshTask has cancelled is not merged into the freshly
            // replaced list.
            if (isCancelled()) {
                return;
            }
            if ("NO_NET".equals(result)) {
                refreshLayout.setLoading(false);
                ToastUtil.show(context.getResources().getString(R.string.no_network_note));
                return;
            } else if ("ERROR_NET".equals(result)) {
                refreshLayout.setLoading(false);
                ToastUtil.show(context.getResources().getString(R.string.io_exception));
                return;
            } else if ("NO_DATA".equals(result)) {


                for (int i = 0; i < newItems.size(); i++) {
                    // contains relies on Product.equals, so items already present, for example
                    // from overlapping pages, are not added twice.
                    if (!productList.contains(newItems.get(i))) {
                        productList.add(newItems.get(i));
                    }
                }
                // Further onLoad calls only clear the indicator until a successful refresh sets
                // this back to true.
                refreshLayout.setMoreData(false);
                ToastUtil.show(context.getResources().getString(R.string.datas_loaded_over));

            } else {
                for (int i = 0; i < newItems.size(); i++) {
                    if (!productList.contains(newItems.get(i))) {
                        productList.add(newItems.get(i));
                    }
                }
            }
            adapter.notifyDataSetChanged();
            refreshLayout.setLoading(false);
        }

    }

    /**
     * Replaces the whole list with the first page. It is the only path that re-enables load-more
     * and cancels an outstanding load-more.
     */
    public class RefreshTask extends AsyncTask<String, String, String> {

        public DataGateway productApi = null;
        public List<Product> results = null;

        public RefreshTask() {
            productApi = new DataGateway(context);
            results = new ArrayList<Product>();
        }


        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public String doInBackground(String... params) {

            if (isCancelled()) {
                return null;
            }

            // "0" in the page key position asks for the start of the list rather than a page after
            // an anchor.
            List<Product> infoList = productApi.queryProducts(new DefaultResultListener(),
                    37,
                    2,
                    1,
                    1,
                    10,
                    "0",
                    "0",
                    SelranoUtil.getInstance(AppContext.getAppContext()).getUserId());
            // Only a null result counts as an error; an empty list is a success and leads to the
            // empty placeholder.
            if (null == infoList) {
                return "ERROR_NET";
            }
            results.addAll(infoList);
            return "success";
        }

        @Override
        public void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            if (isCancelled()) {
                return;
            }
            if ("success".equals(result)) {
                refreshLayout.setMoreData(true);
                // cancel(false) does not interrupt a query already running, but a cancelled
                // AsyncTask does not get onPostExecute, so its older page cannot be appended after
                // the replacement. Its loading indicator is cleared here instead.
                if (loadMoreTask != null) {
                    loadMoreTask.cancel(false);
                    refreshLayout.setLoading(false);
                }
                // Cleared and refilled in place because the adapter holds this exact list
                // reference.
                productList.clear();
                productList.addAll(results);
                adapter.notifyDataSetChanged();
                if (productList == null || productList.size() <= 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    contentLayout.setVisibility(View.GONE);
                    ImageLoader.loadOriginalSize(R.drawable.pic_empty_store_goods, emptyImage, context);
                    emptyTextTop.setText(context.getResources().getString(R.string.no_physical_goods));
                } else {
                    emptyLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                }
            } else if ("ERROR_NET".equals(result)) {
                ToastUtil.show(context.getResources().getString(R.string.io_exception));
            }
            // Runs for every result, so the spinner stops even on ERROR_NET, and the previous list
            // stays on screen.
            refreshLayout.setRefreshing(false);
            adapter.notifyDataSetChanged();

        }

    }

}
