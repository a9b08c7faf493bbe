/*
 * Displays a product list fed first from the local MallStore cache and then from DataGateway, with
 * pull-to-refresh and pull-up paging. RefreshTask fetches the first page, rewrites the matching
 * store rows and replaces the on-screen list. LoadMoreTask fetches the next page from the last
 * item's page cursor and appends it. The fragment owns items, which the adapter renders directly,
 * and both tasks change it only in their main-thread callbacks. onCreateView must set rootView and
 * context, then initRefreshLayout must create items before initViews builds the adapter, or later
 * callbacks hit null fields.
 */
package com.raltarel.civetphone.app.fragment;

import android.annotation.SuppressLint;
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
import com.raltarel.civetphone.app.ui.EmojiPicDetailActivity;
import com.raltarel.view.widget.FriendView.SwipeRefreshAndLoadMoreLayout;
import app.util.ToastUtil;

import app.adapter2.ProductListAdapter;
import app.api.DefaultResultListener;
import model.Product;
import api.bridge.DataGateway;
import app.store.MallStore;
import trace.ClickTracer;
import app.util.SelranoUtil;
import app.util.ImageLoader;
import app.util.SystemUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class EmojiMallFragment extends BaseFragment {

    /**
     * 页面需要设置的view
     */
    public View rootView;
    public SwipeRefreshAndLoadMoreLayout refreshLayout;
    public ListView listView;
    public LinearLayout emptyLayout;
    public ImageView emptyImage;
    public TextView emptyText;
    public RelativeLayout emojiLayout;

    /**
     * Set only by the two-argument constructor; when the no-argument constructor is used it stays
     * null, which onActivityResult checks for.
     */
    public BaseFragmentActivity parentActivity;
    /**
     * Assigned from getActivity() in onCreateView and then used by every task, toast and store
     * lookup.
     */
    public Context context;

    /**
     * 设置adpter需要填充的数据源
     */
    public List<Product> items;
    public ProductListAdapter adapter;

    /**
     * 上拉和下拉操作的异步线程，进行数据的缓存获取
     */
    public RefreshTask refreshTask = null;
    public LoadMoreTask loadMoreTask = null;

    /**
     * 语言英文更换过的标识
     */
    public boolean languageChanged = false;

    public EmojiMallFragment() {}

    public EmojiMallFragment(int flag, BaseFragmentActivity parentActivity) {
        super();
        this.parentActivity = parentActivity;
    }

    /**
     * 刷新页面数据
     */
    public void refreshData() {
        try {
            // Online, the spinner is shown and RefreshTask does the work; offline, the existing
            // list or the empty view is shown, a toast is raised and the spinner is stopped at
            // once. Any exception is only printed, so a failure here never stops the caller.
            if (SystemUtil.isNetworkConnected(context)) {
                refreshLayout.setRefreshing(true);
                refreshTask = new RefreshTask();
                refreshTask.execute();
            } else {
                // With cached items still listed, the list stays visible even though nothing could
                // be fetched.
                if (items != null && items.size() > 0) {
                    emptyLayout.setVisibility(View.GONE);
                    emojiLayout.setVisibility(View.VISIBLE);
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                    emojiLayout.setVisibility(View.GONE);
                    ImageLoader.loadOriginalSize(R.drawable.pic_empty_store_goods, emptyImage, context);
                    emptyText.setText(context.getResources().getString(R.string.no_physical_goods));
                }
                ToastUtil.show(context.getResources().getString(R.string.check_connection));
                refreshLayout.setRefreshing(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onCreateView normally has already set rootView; getView() is the fallback so the
        // findViewById calls below have a root.
        if (rootView == null) {
            rootView = getView();
        }
        //初始化上下拉刷新base布局
        initRefreshLayout();
        //初始化所有view
        initViews();
        //判断语言是否更换过
        String last_language = SelranoUtil.loadUserSettings(AppContext.getAppContext()).getMallLastLanguage();
        // The stored last mall language is compared with the current one; on a mismatch the flag
        // is raised and the new language is saved under "mall_lastime_language", so the next start
        // compares against it.
        if (last_language.equals(SelranoUtil.getLanguageType())) {
            languageChanged = false;
        } else {
            languageChanged = true;
            SelranoUtil.saveUserPreference(AppContext.getAppContext(),
                    "mall_lastime_language", SelranoUtil.getLanguageType());
        }
        //刷新数据
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                refreshData();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1001 is the request code used when a product is opened in EmojiPicDetailActivity; result
        // 512 triggers a fresh reload, while 2002 is passed up to the parent activity as result
        // 4004.
        if (1001 == requestCode && resultCode == 512) {
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                    refreshData();
                }
            });
        } else if (1001 == requestCode && resultCode == 2002) {
            if (parentActivity != null) {
                parentActivity.setResult(4004);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.emoji_mall_fragment, container, false);
        context = getActivity();
        return rootView;
    }

    @Override
    public void onResume() {
        // Redraws the list on return so changes to shared Product objects show up; adapter exists
        // because initViews runs in onActivityCreated, which comes before onResume.
        adapter.notifyDataSetChanged();
        super.onResume();
    }

    public final void initRefreshLayout() {
        refreshLayout = (SwipeRefreshAndLoadMoreLayout) rootView.findViewById(R.id.virtual_refresh_view);
        // items is created here rather than in initViews because initViews and the adapter both
        // need it to already exist.
        items = new ArrayList<>();
    }

    public final void initViews() {
        listView = (ListView) rootView.findViewById(R.id.right_listview);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.empty_show);
        emptyImage = (ImageView) rootView.findViewById(R.id.empty_image);
        emptyText = (TextView) rootView.findViewById(R.id.thost_top);
        emojiLayout = (RelativeLayout) rootView.findViewById(R.id.emoji_show_layout);

        MallStore store = MallStore.getInstance(context);
        // Cached products are shown at once before any network call; 38 is the same first argument
        // both network calls pass to listItemsInRange.
        List<Product> datas = store.getProducts(0, 38, null, 10);
        if (datas != null && datas.size() > 0) {
            items.addAll(datas);
        }
        // The adapter holds the same items list, so every later change to items only needs
        // notifyDataSetChanged to appear.
        adapter = new ProductListAdapter(context, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        //上拉和下拉布局的初始化设置
        refreshLayout.setColorSchemeColors(Color.BLUE, Color.RED, Color.YELLOW,
                Color.GREEN);
        refreshLayout.attachListView(context, listView);
        // Paging starts enabled; only a short page in LoadMoreTask or a full refresh changes this
        // flag.
        refreshLayout.setMoreData(true);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ClickTracer.enterRefresh();try {
                    refreshData();
                } finally {
                    ClickTracer.exitRefresh();
                }
            }
        });
        refreshLayout.setOnLoadListener(new SwipeRefreshAndLoadMoreLayout.LoadMoreListener() {
            @Override
            public void onLoad() {
                try {
                    if (SystemUtil.isNetworkConnected(context)) {
                        // Once a short page has turned hasMoreData off, further pulls just close
                        // the loading footer without starting a task.
                        if (refreshLayout.hasMoreData()) {
                            loadMoreTask = new LoadMoreTask();
                            loadMoreTask.execute();
                        } else {
                            refreshLayout.setLoading(false);
                        }
                    } else {
                        refreshLayout.setLoading(false);
                        ToastUtil.show(getResources().getString(R.string.check_connection));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ClickTracer.enterItemClick(view, position);try {
                Intent intent = new Intent();
                intent.setClass(context, EmojiPicDetailActivity.class);
                // position indexes items directly because the adapter is backed by that same list.
                intent.putExtra("Product", (Serializable) items.get(position));
                startActivityForResult(intent, 1001);
            } finally {
                ClickTracer.exitItemClick();
            }
        }
    };

    /**
     * 下拉刷新，缓存的获取
     */
    public class RefreshTask extends AsyncTask<String, String, String> {

        /**
         * Network source for the first page; paired with productDatabase, which holds the rows
         * shown on the next start.
         */
        public DataGateway productService = null;
        public List<Product> fetchedItems = null;
        /**
         * Filled only on the "success" path and read on the main thread in onPostExecute.
         */
        public List<Product> resultItems = null;//放数据库的更新数据
        public MallStore productDatabase = null;
        /**
         * Ids of the products on screen when the refresh starts, each wrapped as a one-element
         * array because deleteProducts takes a list of String arrays.
         */
        public List<String[]> shownIds = new ArrayList<>();

        public RefreshTask() {
            productDatabase = MallStore.getInstance(context);
            productService = new DataGateway(context);
            resultItems = new ArrayList<>();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The snapshot is taken on the main thread so doInBackground never reads items while
            // the UI may change it.
            if (items != null) {
                for (int i = 0; i < items.size(); i++) {
                    shownIds.add(new String[]{items.get(i).getProductId()});
                }
            }
        }

        @Override
        public String doInBackground(String... params) {
            if (isCancelled()) {
                return null;
            }

            boolean language = languageChanged;
            fetchedItems = productService.listItemsInRange(new DefaultResultListener(),
                    38,
                    1,
                    1,
                    1, 10, "0", "0", SelranoUtil.getLoginConfig(AppContext.getAppContext()).getAccount());
            // A null list means the request failed and an empty list means nothing new; both
            // return before any store deletion, so the cached rows survive.
            if (fetchedItems == null) {
                return "ERROR_NET";
            }
            if (fetchedItems.size() == 0) {
                return "NO_CHANGE";
            }

            // Removes the products shown when the refresh started from the store before the fresh
            // page is written, so stale rows from the previous list do not remain.
            if (shownIds.size() > 0) {
                MallStore.getInstance(context).deleteProducts(shownIds);
            }

            // A single product whose id is "-1" is treated as no products, so resultItems stays
            // empty and onPostExecute leaves items as they were.
            if (fetchedItems.size() == 1 && fetchedItems.get(0).getProductId().equals("-1")) {
                fetchedItems.clear();
            }
            resultItems.addAll(fetchedItems);

            if (fetchedItems != null && fetchedItems.size() > 0) {
                // With 10 or more results their ids are deleted first; each product is then saved
                // when isIntegralAbsent reports it absent and updated otherwise.
                if (fetchedItems.size() >= 10) {
                    List<String[]> ids = new ArrayList<>();
                    for (int i = 0; i < fetchedItems.size(); i++) {
                        ids.add(new String[]{fetchedItems.get(i).getProductId()});
                    }
                    MallStore.getInstance(context).deleteProducts(ids);
                }
                for (int i = 0; i < fetchedItems.size(); i++) {
                    if (productDatabase.isIntegralAbsent(fetchedItems.get(i).getProductId())) {
                        productDatabase.saveProduct(fetchedItems.get(i));
                    } else {
                        productDatabase.updateProduct(fetchedItems.get(i));
                    }
                }
            }
            return "success";
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            if (isCancelled()) {
                return;
            }
            if ("success".equals(result)) {
                // 10 or more results mean a full page, so paging is re-enabled and the list is
                // replaced outright. For example, 10 fetched products become the whole list and
                // the next pull-up asks for the page after them.
                if (resultItems.size() >= 10) {
                    refreshLayout.setMoreData(true);
                    items.clear();
                    items.addAll(resultItems);
                } else if (resultItems.size() > 0) {
                    items.clear();

                    for (int i = resultItems.size() - 1; i >= 0; i--) {
                        for (int j = 0; j < items.size(); j++) {
                            if (items.get(j).getProductId().equals(resultItems.get(i).getProductId())) {
                                resultItems.remove(i);
                                break;
                            }
                        }
                    }

                    items.addAll(0, resultItems);
                }

                adapter.notifyDataSetChanged();
                // The empty view appears only when the list ended up with no items after the
                // update.
                if (items != null && items.size() > 0) {
                    emptyLayout.setVisibility(View.GONE);
                    emojiLayout.setVisibility(View.VISIBLE);
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                    emojiLayout.setVisibility(View.GONE);
                    ImageLoader.loadOriginalSize(R.drawable.pic_empty_store_goods, emptyImage, context);
                    emptyText.setText(context.getResources().getString(R.string.no_physical_goods));
                }
            } else if ("NO_CHANGE".equals(result)) {
            } else if ("ERROR_NET".equals(result)) {
                ToastUtil.show(context.getResources().getString(R.string.io_exception));
            }

            // Runs for every non-cancelled outcome, so the spinner stops on success, no change and
            // error alike.
            refreshLayout.setRefreshing(false);
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }
    }

    /**
     * 上拉加载更多
     */
    public class LoadMoreTask extends AsyncTask<String, String, String> {
        public MallStore productDatabase = null;
        public DataGateway productService = null;
        public List<Product> fetchedItems = null;
        /**
         * When non-empty, used instead of a network fetch; it stays null unless set from outside
         * this class.
         */
        public List<Product> cachedItems = null;
        public List<Product> newItems = null;
        /**
         * Read on the main thread along with cursor so doInBackground depends only on these two
         * values.
         */
        public boolean hasItems = false;
        public String cursor = null;

        public LoadMoreTask() {
            productDatabase = MallStore.getInstance(context);
            productService = new DataGateway(context);
            newItems = new ArrayList<>();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Read here, on the main thread, so the background work never touches items.
            hasItems = items != null && items.size() > 0;
            if (hasItems) {
                // The last shown product's page cursor tells the service where the next page
                // starts.
                cursor = items.get(items.size() - 1).getPageCursor();
            }
        }

        @Override
        public String doInBackground(String... params) {
            if (isCancelled()) {
                return null;
            }
            // With nothing on screen there is no cursor, so null is returned; onPostExecute then
            // adds nothing from the still-empty newItems and just closes the footer.
            if (hasItems) {
                if (cachedItems == null || cachedItems.size() == 0) {
                    if (!SystemUtil.isNetworkConnected(context)) {
                        return "NO_NET";
                    }
                    fetchedItems = productService.listItemsInRange(
                            new DefaultResultListener(),
                            38,
                            1,
                            2,
                            1,
                            10,
                            cursor, "0",SelranoUtil.getLoginConfig(AppContext.getAppContext()).getAccount());
                    if (fetchedItems == null) {
                        return "ERROR_NET";
                    }
                    // Every fetched product is written to the store, saved when isProductAbsent
                    // reports it absent and updated otherwise, so the cache keeps up with the
                    // list.
                    for (int i = 0; i < fetchedItems.size(); i++) {
                        if (productDatabase.isProductAbsent(fetchedItems.get(i).getProductId())) {
                            productDatabase.saveProduct(fetchedItems.get(i));
                        } else {
                            productDatabase.updateProduct(fetchedItems
                                    .get(i));
                        }
                    }
                    newItems = fetchedItems;
                    // A page shorter than 10 is taken as the last page. For example, 7 results
                    // give "NO_DATA", those 7 are appended and paging is switched off.
                    if (newItems.size() < 10) {
                        return "NO_DATA";
                    }
                } else {
                    newItems = cachedItems;
                }
                return "success";
            }
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            if (isCancelled()) {
                return;
            }
            if ("NO_NET".equals(result)) {
                refreshLayout.setLoading(false);
                ToastUtil.show(context.getResources().getString(R.string.no_network_note));
            } else if ("ERROR_NET".equals(result)) {
                refreshLayout.setLoading(false);
                ToastUtil.show(context.getResources().getString(R.string.io_exception));
            } else if ("NO_DATA".equals(result)) {
                for (int i = 0; i < newItems.size(); i++) {
                    // contains relies on Product's equals to skip products already shown, so a
                    // page that overlaps the list does not add them twice.
                    if (!items.contains(newItems.get(i))) {
                        items.add(newItems.get(i));
                    }
                }
                // Turning paging off makes later pull-ups stop at the hasMoreData check in onLoad.
                refreshLayout.setMoreData(false);
                ToastUtil.show(context.getResources().getString(R.string.datas_loaded_over));
            } else {
                for (int i = 0; i < newItems.size(); i++) {
                    if (!items.contains(newItems.get(i))) {
                        items.add(newItems.get(i));
                    }
                }
            }

            // Both error branches already stopped loading; this closing pair redraws the list and
            // closes the footer for every outcome.
            adapter.notifyDataSetChanged();
            refreshLayout.setLoading(false);
        }
    }
}
