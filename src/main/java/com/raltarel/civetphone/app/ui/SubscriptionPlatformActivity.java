/*
 * Shows a two-pane subscription browser, with category labels (CountedLabel) on the left and
 * subscription entries (SubscribeMainBean) on the right. Setup binds the right pane to the cached
 * "-1" list, then loadData fetches the themes and the full list on a worker thread and reports to
 * subscribeHandler. A category tap fetches page 1 on its first visit through pageHandler, and
 * bottom-of-list load-more goes through loadPage and listHandler. All handlers run on the main
 * looper and share currentSubscribes, cachedList, the static bufferSubscribeThemeBean and
 * selectedNames, and ListCache.cache, which is keyed by a label's count as a string. back() clears
 * that static state before finishing.
 */
package com.raltarel.civetphone.app.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.view.widget.FriendView.SwipeRefreshAndLoadMoreLayout;
import app.util.ToastUtil;

import app.adapter2.SubscriptionAdapter;
import app.adapter2.SubscriptionListAdapter;
import api.bridge.BookingGateway;
import api.bridge.GroupQueryApi;
import app.api.DefaultResultListener;
import selrano.config.AppConstant;
import app.model2.CountedLabel;
import app.model2.KeyedEntry;
import app.model2.SubscribeMainBean;
import app.store.AppMenuManager;
import app.store.ListCache;
import app.store.SubscribeManager;
import app.store.SubscribeThemeDao;
import trace.ClickTracer;
import app.util.SelranoUtil;
import app.util.ImageLoader;
import util.StringUtil;
import app.util.SystemUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity holds all browser state in public fields, and several of them are written by worker
 * threads and read later by the handlers.
 */
public class SubscriptionPlatformActivity extends BaseActivity {

    public ImageButton titleBackButton;
    public ListView leftListView;
    public ListView rightListView;
    /**
     * Left-pane data. init reads it from SubscribeThemeDao, the loadData worker overwrites it with
     * the fetched themes, and subscribeHandler then re-reads it from the DAO after saving.
     */
    public List<CountedLabel> categories = new ArrayList<CountedLabel>();
    /**
     * Labels of categories already visited. Membership decides whether a left tap fetches a first
     * page or only reads the cache. It is static, so it outlives this instance until back() or
     * subscribeHandler clears it.
     */
    public static List<String> selectedNames = new ArrayList<String>();
    /**
     * Static handle returned by getInstance. It is set in onCreate and cleared in onDestroy only
     * while it still points at this activity.
     */
    public static SubscriptionPlatformActivity instance;
    public SubscriptionListAdapter categoryAdapter;
    public SubscriptionAdapter subscribeAdapter;
    public ProgressBar leftProgressBar;

    /**
     * Page size for category requests. loadPage also divides the shown list's size by it to choose
     * the next page number.
     */
    public int pageSize = 10;
    /**
     * Page number sent by loadPage. The worker thread reads it after the main thread sets it, and
     * decrements it when a page comes back empty.
     */
    public int pageIndex = 0;
    /**
     * The selected label's count as a string, or "-1" for the default list. It is passed to the
     * adapter together with the list it belongs to.
     */
    public String currentCategoryId = null;

    public ProgressBar rightProgressBar;
    public GroupQueryApi repository;

    public LinearLayout while_empty;
    public ImageView searchButton;

    public ProgressDialog progressDialog;

    public BookingGateway subscribeService;
    // 上拉刷新
    public SwipeRefreshAndLoadMoreLayout refreshLayout;
    // Empty View 图片
    public ImageView emptyImageView;
    public TextView emptyTextView;
    /**
     * True between onResume and onPause. subscribeHandler pushes new categories and items into the
     * adapters only while it is set.
     */
    public boolean resumed = true;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.subscription_platform);
        initTopBar(getResources().getString(R.string.chat_public));

        subscribeService = new BookingGateway();
        getSliptSwitch().reset();

        // Published before init, so getInstance already returns this activity while the rest of
        // setup runs.
        instance = this;
        init();
    }

    /**
     * The order matters. loadData's offline branch uses while_empty, the empty image and text,
     * leftProgressBar and subscribeAdapter, so all of them are bound before it is called.
     * refreshLayout is set up after, because only the load-more path uses it.
     */
    public final void init() {
        while_empty = (LinearLayout) this.findViewById(R.id.empty_show);
        emptyImageView = (ImageView) this.findViewById(R.id.empty_image);
        emptyTextView = (TextView) this.findViewById(R.id.thost_top);
        searchButton = (ImageView) this.findViewById(R.id.sub_search);
        searchButton.setVisibility(View.VISIBLE);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracer.onClickStart(v);
                try {
                    Intent intent = new Intent();
                    intent.setClass(context, SearchSubscribeActivity.class);
                    startActivity(intent);
                } finally {
                    ClickTracer.onClickEnd();
                }
            }
        });
        // Cached themes let the left pane show something before the network reply arrives.
        categories = SubscribeThemeDao.getInstance(context).getAllThemes();
        // The first label counts as visited, so a tap on it takes the cached-list branch of
        // leftItemClickListener. A null or empty theme list adds nothing.
        if (categories != null && !categories.isEmpty()) {
            selectedNames.add(categories.get(0).getLabel());
        }

        leftListView = (ListView) this.findViewById(R.id.left_listview);
        rightListView = (ListView) this.findViewById(R.id.right_listview);
        rightProgressBar = (ProgressBar) findViewById(R.id.right_bar);
        leftProgressBar = (ProgressBar) this.findViewById(R.id.left_view);
        categoryAdapter = new SubscriptionListAdapter(this, categories);
        // The right pane starts on the "-1" entry of ListCache, matching currentCategoryId on the
        // next line.
        currentSubscribes = ListCache.getInstance(context).getCachedList("-1", context);
        currentCategoryId = "-1";

        subscribeAdapter = new SubscriptionAdapter(this, currentSubscribes, currentCategoryId);

        leftListView.setAdapter(categoryAdapter);
        rightListView.setAdapter(subscribeAdapter);

        // 加载默认全部
        loadData();
        leftListView.setOnItemClickListener(leftItemClickListener);
        rightListView.setOnItemClickListener(rightItemClickListener);

        titleBackButton = (ImageButton) this.findViewById(R.id.title_back);

        if (titleBackButton != null) {
            titleBackButton.setOnClickListener(backClickListener);
        }
        refreshLayout = (SwipeRefreshAndLoadMoreLayout) findViewById(R.id.sub_refresh_view);
        refreshLayout.setColorSchemeColors(android.graphics.Color.BLUE, android.graphics.Color.RED,
                android.graphics.Color.YELLOW, android.graphics.Color.GREEN);
        // Load-more is tied to rightListView, and more data is assumed until a handler reports an
        // empty or failed page.
        refreshLayout.setupLoadMore(context, rightListView);
        refreshLayout.setMoreData(true);
        refreshLayout.setEnabled(false);
        refreshLayout.setOnLoadListener(new SwipeRefreshAndLoadMoreLayout.LoadMoreListener() {

            @Override
            public void onLoadMore() { // 到了最底部的监听
                refreshLayout.setMoreData(true);
                // The category id sent is the selected label's count, or -1 when nothing is
                // selected. For example, a selected label with count 7 requests loadPage(7).
                int categoryId = (bufferSubscribeThemeBean == null) ? -1 : bufferSubscribeThemeBean.getCount();
                loadPage(categoryId);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();

        resumed = true;

        if (bufferSubscribeThemeBean != null) {
            currentCategoryId = "" + bufferSubscribeThemeBean.getCount();
            currentSubscribes = ListCache.getInstance(context).getCachedList("" + bufferSubscribeThemeBean.getCount(), context);
        } else {
            currentCategoryId = "-1";
            currentSubscribes = ListCache.getInstance(context).getCachedList("-1", context);
        }

        subscribeAdapter.setCategoryItems(currentSubscribes, currentCategoryId);

        // Both branches only stop the loading indicator. The empty branch also picks the empty
        // image and text by the adapter's filter, but leaves while_empty's visibility as it is.
        if (currentSubscribes != null && currentSubscribes.size() > 0) {
            refreshLayout.setLoading(false);
        } else {
            refreshLayout.setLoading(false);
            if ("already".equals(subscribeAdapter.getFilter())) { // 全部 ->已关注
                ImageLoader.loadOriginalSize(com.raltarel.civetphone.R.drawable.pic_empty_life_index, emptyImageView, context);
                emptyTextView.setText(context.getResources().getString(R.string.no_subscribe));
            } else {
                ImageLoader.loadOriginalSize(com.raltarel.civetphone.R.drawable.pic_empty_life_category, emptyImageView, context);
                emptyTextView.setText(context.getResources().getString(R.string.subscription_no_class));
            }

        }

    }

    /**
     * Receives loadPage results: what 1 means cachedList is non-empty, 0 means it is empty, and 2
     * means the request returned null.
     */
    public Handler listHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 1) {

                // 去重
                List<SubscribeMainBean> pendingList = new ArrayList<SubscribeMainBean>();
                // Drops each fetched item whose getSubContent equals that of an item already
                // shown. For example, shown A,B and fetched B,C leaves cachedList as C. When
                // nothing is shown, nothing is dropped.
                for (int i = 0; i < cachedList.size(); i++) {
                    if (currentSubscribes != null && currentSubscribes.size() > 0) {
                        for (int j = 0; j < currentSubscribes.size(); j++) {
                            if (cachedList.get(i).getSubContent().equals(currentSubscribes.get(j).getSubContent())) {
                                pendingList.add(cachedList.get(i));

                            }
                        }

                    }

                }
                cachedList.removeAll(pendingList);

                // With a real category selected, the new items are appended to the shown list, and
                // that list is stored again under the category's key.
                if (bufferSubscribeThemeBean != null && bufferSubscribeThemeBean.getCount() != -1) {

                    currentCategoryId = "" + bufferSubscribeThemeBean.getCount();
                    currentSubscribes.addAll(cachedList);
                    ListCache.cache.remove("" + bufferSubscribeThemeBean.getCount());
                    ListCache.cache.put("" + bufferSubscribeThemeBean.getCount(), currentSubscribes);
                } else {
                    // With no category, or the -1 label, the new items are persisted through
                    // SubscribeManager and the shown list is re-read from getAllSubscribed. The
                    // "-1" cache entry is dropped.
                    currentCategoryId = "-1";

                    SubscribeManager.getInstance(context).saveAll(cachedList);
                    ListCache.cache.remove("-1");
                    currentSubscribes = SubscribeManager.getInstance(context).getAllSubscribed();
                }

                subscribeAdapter.setCategoryItems(currentSubscribes, currentCategoryId);

                // cachedList now holds only new items. If a page held nothing but duplicates, it
                // is empty here and load-more is switched off even though the server sent items.
                if (cachedList != null && cachedList.size() > 0) {
                    while_empty.setVisibility(View.GONE);
                    refreshLayout.setLoading(false);
                    refreshLayout.setMoreData(true);
                } else {
                    if (currentSubscribes != null && currentSubscribes.size() > 0) {
                        while_empty.setVisibility(View.GONE);
                        refreshLayout.setLoading(false);
                        refreshLayout.setMoreData(false);
                    } else {
                        while_empty.setVisibility(View.VISIBLE);
                        if ("already".equals(subscribeAdapter.getFilter())) { // 全部 ->已关注

                            ImageLoader.loadOriginalSize(com.raltarel.civetphone.R.drawable.pic_empty_life_index,
                                    emptyImageView, context);
                            emptyTextView.setText(context.getResources().getString(R.string.no_subscribe));
                        } else {
                            ImageLoader.loadOriginalSize(com.raltarel.civetphone.R.drawable.pic_empty, emptyImageView,
                                    context);
                            emptyTextView.setText(context.getResources().getString(R.string.subscription_no_class));
                        }

                        refreshLayout.setLoading(false);
                        refreshLayout.setMoreData(false);

                    }

                }

            } else if (msg.what == 0) {

                refreshLayout.setMoreData(false);
                refreshLayout.setLoading(false);

                ToastUtil.show(getResources().getString(R.string.no_more_data));
                dismissProgressDialog();
            } else {

                refreshLayout.setMoreData(false);
                refreshLayout.setLoading(false);
                dismissProgressDialog();
            }

        }

    };

    /**
     * Receives loadData's outcome, chosen by the themes result: 1 for non-empty, 0 for empty, 2
     * for null. Every outcome hides leftProgressBar and resets the selection id to "-1".
     */
    public Handler subscribeHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            leftProgressBar.setVisibility(View.GONE);
            currentCategoryId = "-1";
            if (msg.what == 1) {
                // Replaces the stored themes with the fetched ones, then reads them back, so the
                // left pane shows what the DAO returns rather than the raw reply.
                SubscribeThemeDao.getInstance(context).clearThemes();
                SubscribeThemeDao.getInstance(context).saveThemes(categories);
                categories = SubscribeThemeDao.getInstance(context).getAllThemes();
                // Visited labels restart from the first label only, so every other category
                // fetches its first page again on the next tap.
                selectedNames.clear();
                if (categories != null && !categories.isEmpty()) {
                    selectedNames.add(categories.get(0).getLabel());
                }
                if (categoryAdapter != null && resumed) {
                    categoryAdapter.setSubscriptions(categories);
                }

                // With nothing shown, the empty view is chosen from the "-1" cache through
                // setAlreadySubDataRefresh.
                if (currentSubscribes == null || currentSubscribes.size() == 0) {
                    setAlreadySubDataRefresh();
                } else {
                    while_empty.setVisibility(View.GONE);
                }

                if (currentSubscribes != null && resumed) {
                    subscribeAdapter.setCategoryItems(currentSubscribes, currentCategoryId);
                }

            } else if (msg.what == 0) { // 暂无关注
                ToastUtil.show(getResources().getString(R.string.no_sub));
            }

        }
    };

    /** 更多 **/
    public Handler moreHandler = new Handler(Looper.getMainLooper()) {

        // what 1 appends pendingList to the shown list, stores it under the selected label's key
        // when there is one, and shows the list or the empty view. Other values only stop the
        // indicators.
        @Override
        public void handleMessage(Message msg) {

            rightProgressBar.setVisibility(View.GONE);
            if (msg.what == 1) {

                currentSubscribes.addAll(pendingList);

                if (bufferSubscribeThemeBean != null) {
                    ListCache.cache.remove("" + bufferSubscribeThemeBean.getCount());
                    ListCache.cache.put("" + bufferSubscribeThemeBean.getCount(), currentSubscribes);
                }

                subscribeAdapter.setCategoryItems(currentSubscribes, currentCategoryId);

                if (currentSubscribes != null && currentSubscribes.size() > 0) {
                    while_empty.setVisibility(View.GONE);
                    refreshLayout.setLoading(false);
                    refreshLayout.setMoreData(true);
                } else {
                    while_empty.setVisibility(View.VISIBLE);
                    refreshLayout.setMoreData(false);
                    refreshLayout.setLoading(false);
                    if ("already".equals(subscribeAdapter.getFilter())) { // 全部 ->已关注
                        ImageLoader.loadOriginalSize(com.raltarel.civetphone.R.drawable.pic_empty_life_index,
                                emptyImageView, context);
                        emptyTextView.setText(context.getResources().getString(R.string.no_subscribe));
                    } else {
                        ImageLoader
                                .loadOriginalSize(com.raltarel.civetphone.R.drawable.pic_empty, emptyImageView, context);
                        emptyTextView.setText(context.getResources().getString(R.string.subscription_no_class));
                    }
                }

            }else if (msg.what == 0) {
                dismissProgressDialog();

                refreshLayout.setMoreData(false);
                refreshLayout.setLoading(false);
            }
            else {

                dismissProgressDialog();
                refreshLayout.setMoreData(false);
                refreshLayout.setLoading(false);
            }

        }
    };
    /**
     * Receives first-page results from leftItemClickListener: 1 for items, 0 for an empty page, 2
     * for a null result. The Pair's second element is null for 2.
     */
    public Handler pageHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            // The payload pairs the requested category with its first page.
            @SuppressWarnings("unchecked")
            Pair<CountedLabel, List<SubscribeMainBean>> reply = (Pair<CountedLabel, List<SubscribeMainBean>>) msg.obj;
            if (msg.what == 2) {
                // A failed first page leaves the category unvisited, so the next tap asks again.
                selectedNames.remove(reply.first.getLabel());
            }
            // With no category selected, for example after back(), the reply is dropped. The label
            // removal above has already happened by then.
            if (bufferSubscribeThemeBean == null) {
                return;
            }
            if (reply.first.getCount() != bufferSubscribeThemeBean.getCount()) {
                // Another category is selected now. A page for the earlier one is only cached.
                if (msg.what == 1) {
                    // The earlier category's page is stored under that category's own count key,
                    // replacing its entry, so a later tap on it reads these items from the cache.
                    ListCache.cache.put("" + reply.first.getCount(), reply.second);
                }
                return;
            }
            if (msg.what == 1) {
                if (currentSubscribes != null) {
                    // The first page is appended to the list read from the cache when the label
                    // was tapped.
                    currentSubscribes.addAll(reply.second);
                }
                // getCount is reached only while the selected category matches this reply.
                ListCache.cache.remove("" + bufferSubscribeThemeBean.getCount());
                ListCache.cache.put("" + bufferSubscribeThemeBean.getCount(), currentSubscribes);

                subscribeAdapter.setCategoryItems(currentSubscribes, currentCategoryId);

                if (currentSubscribes != null && currentSubscribes.size() > 0) {
                    while_empty.setVisibility(View.GONE);
                    refreshLayout.setLoading(false);
                    refreshLayout.setMoreData(true);
                } else {
                    while_empty.setVisibility(View.VISIBLE);
                    refreshLayout.setMoreData(false);
                    refreshLayout.setLoading(false);
                    if ("already".equals(subscribeAdapter.getFilter())) { // 全部 ->已关注
                        ImageLoader.loadOriginalSize(com.raltarel.civetphone.R.drawable.pic_empty_life_index,
                                emptyImageView, context);
                        emptyTextView.setText(context.getResources().getString(R.string.no_subscribe));
                    } else {
                        ImageLoader
                                .loadOriginalSize(com.raltarel.civetphone.R.drawable.pic_empty, emptyImageView, context);
                        emptyTextView.setText(context.getResources().getString(R.string.subscription_no_class));
                    }
                }

                // These run last, so after a first page load-more stays on only while the list
                // has items.
                rightProgressBar.setVisibility(View.GONE);
                refreshLayout.setLoading(false);
                refreshLayout.setMoreData(currentSubscribes != null && currentSubscribes.size() > 0);

            } else if (msg.what == 0) {

                rightProgressBar.setVisibility(View.GONE);
                refreshLayout.setLoading(false);
                refreshLayout.setMoreData(false);
                if (currentSubscribes != null) {
                    currentSubscribes.clear();
                }
                subscribeAdapter.setCategoryItems(currentSubscribes, currentCategoryId);
                while_empty.setVisibility(View.VISIBLE);
                if ("already".equals(subscribeAdapter.getFilter())) { // 全部 ->已关注
                    ImageLoader.loadOriginalSize(com.raltarel.civetphone.R.drawable.pic_empty_life_index, emptyImageView,
                            context);
                    emptyTextView.setText(context.getResources().getString(R.string.no_subscribe));
                } else {
                    ImageLoader.loadOriginalSize(com.raltarel.civetphone.R.drawable.pic_empty, emptyImageView, context);
                    emptyTextView.setText(context.getResources().getString(R.string.subscription_no_class));
                }

            } else {

                if (currentSubscribes != null && currentSubscribes.size() > 0) {
                    currentSubscribes.clear();
                }

                subscribeAdapter.setCategoryItems(currentSubscribes, currentCategoryId);
                rightProgressBar.setVisibility(View.GONE);
                refreshLayout.setLoading(false);
                refreshLayout.setMoreData(false);
                while_empty.setVisibility(View.VISIBLE);
                if ("already".equals(subscribeAdapter.getFilter())) { // 全部 ->已关注
                    ImageLoader.loadOriginalSize(com.raltarel.civetphone.R.drawable.pic_empty_life_index, emptyImageView,
                            context);
                    emptyTextView.setText(context.getResources().getString(R.string.no_subscribe));
                } else {
                    ImageLoader.loadOriginalSize(com.raltarel.civetphone.R.drawable.pic_empty, emptyImageView, context);
                    emptyTextView.setText(context.getResources().getString(R.string.subscription_no_class));
                }
            }

        }
    };

    /**
     * Passed to ChatActivity as the "recall" extra.
     */
    public boolean recall = false;

    public AdapterView.OnItemClickListener rightItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            ClickTracer.onItemClickStart(arg1, arg2);
            try {
                // The tapped entry is read from the tag on the row's R.id.right_test view.
                subscribe = (SubscribeMainBean) arg1.findViewById(R.id.right_test).getTag();

                // 0-菜单 1-聊天
                Intent intent = new Intent();
                Bundle bundle = new Bundle();

                // getPageIndex picks the target: 0 opens SubscribeDetailActivity and 1 opens
                // ChatActivity. Other values give the intent no class.
                if (subscribe.getPageIndex() == 0) { // 菜单
                    intent.setClass(context, SubscribeDetailActivity.class);
                    bundle.putString("sourcefrom", AppConstant.normalTypeName);
                    bundle.putString("fromActivity", "subPlat");
                    bundle.putString("public_id", subscribe.getUserJid());

                } else if (subscribe.getPageIndex() == 1) { // 聊天

                    // The chat address is built from the entry's user jid and
                    // AppConstant.xmppServerName.
                    String to = StringUtil.toPublicId(subscribe.getUserJid(), AppConstant.xmppServerName);
                    bundle.putString("sourcefrom", AppConstant.normalTypeName);
                    bundle.putString("to", to);
                    bundle.putString("public_id_to_web", subscribe.getUserJid());
                    bundle.putBoolean("recall", recall);
                    bundle.putString("checkImage", "nocheckImage");
                    intent.setClass(context, ChatActivity.class);
                }

                intent.putExtras(bundle);

                startActivity(intent);
            } finally {
                ClickTracer.onItemClickEnd();
            }

        }
    };

    /**
     * The selected left label, or null for the default list. It is static, read from worker
     * threads, and cleared by back() and onDestroy.
     */
    public static CountedLabel bufferSubscribeThemeBean;
    public AdapterView.OnItemClickListener leftItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            ClickTracer.onItemClickStart(arg1, arg2);
            try {
                // The tapped label comes from the tag on the row's R.id.left_test view.
                bufferSubscribeThemeBean = (CountedLabel) arg1.findViewById(R.id.left_test).getTag();
                String themeBeanLabel = bufferSubscribeThemeBean.getLabel();
                currentCategoryId = "" + bufferSubscribeThemeBean.getCount();
                // First visit: fetch page 1 when needed. A revisit goes to the else branch and
                // uses the cache only.
                if (!selectedNames.contains(themeBeanLabel)) {
                    selectedNames.add(themeBeanLabel);

                    // Position 0 is the followed list. It uses the "already" filter and makes no
                    // network request.
                    if (arg2 == 0) {
                        currentSubscribes = ListCache.getInstance(context).getCachedList(currentCategoryId, context);
                        subscribeAdapter.setFilter("already"); // 已关注
                    } else {
                        subscribeAdapter.setFilter("other");
                        currentSubscribes = ListCache.getInstance(context).getCachedList(currentCategoryId, context);
                        rightProgressBar.setVisibility(View.VISIBLE);
                        if (SystemUtil.isNetworkConnected(context)) {
                            // The requested label is captured so the reply names it, even if the
                            // user taps another category before it arrives.
                            final CountedLabel requestedTheme = bufferSubscribeThemeBean;
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    if (subscribeService != null) {
                                        // Fetches page 1 with pageSize items for the requested
                                        // label's count.
                                        List<SubscribeMainBean> page = subscribeService.getPublicSrvByCatalog(new DefaultResultListener(), getLoginConfig().getUsername(),
                                                requestedTheme.getCount(), pageSize, 1);

                                        // A non-empty result is posted only while a category is
                                        // still selected. pageHandler also checks the selection.
                                        if (page != null && page.size() != 0) {
                                            if (bufferSubscribeThemeBean != null) {
                                                pageHandler.sendMessage(pageHandler.obtainMessage(1, Pair.create(requestedTheme, page)));
                                            }
                                        } else if (page != null && page.size() == 0) {
                                            pageHandler.sendMessage(pageHandler.obtainMessage(0, Pair.create(requestedTheme, page)));
                                        } else {
                                            pageHandler.sendMessage(pageHandler.obtainMessage(2, Pair.create(requestedTheme, page)));
                                        }
                                    }

                                }
                            }).start();
                        } else {

                            // Offline: the label is un-marked so the next tap tries again, and the
                            // empty view reflects whatever the cache holds.
                            rightProgressBar.setVisibility(View.GONE);
                            refreshLayout.setLoading(false);
                            selectedNames.remove(themeBeanLabel);
                            ToastUtil.show(getResources().getString(R.string.check_connection));
                            if (currentSubscribes != null && currentSubscribes.size() > 0) {
                                while_empty.setVisibility(View.GONE);
                            } else {
                                if (currentSubscribes != null) {
                                    currentSubscribes.clear();
                                }
                                subscribeAdapter.setCategoryItems(currentSubscribes, themeBeanLabel);
                                while_empty.setVisibility(View.VISIBLE);
                                if ("already".equals(subscribeAdapter.getFilter())) { // 全部 ->已关注
                                    ImageLoader.loadOriginalSize(com.raltarel.civetphone.R.drawable.pic_empty_life_index,
                                            emptyImageView, context);
                                    emptyTextView.setText(context.getResources().getString(R.string.no_subscribe));
                                } else {
                                    ImageLoader.loadOriginalSize(com.raltarel.civetphone.R.drawable.pic_empty, emptyImageView,
                                            context);
                                    emptyTextView.setText(context.getResources().getString(R.string.subscription_no_class));
                                }
                            }

                        }
                    }

                    // Runs right after the worker starts, so the cached items show until
                    // pageHandler appends the first page.
                    subscribeAdapter.setCategoryItems(currentSubscribes, currentCategoryId);
                    categoryAdapter.notifyDataSetChanged();

                } else {

                    // On a revisit the cache is the only source, and the empty view and load-more
                    // follow its size.
                    currentSubscribes = ListCache.getInstance(context).getCachedList(currentCategoryId, context);

                    if (arg2 == 0) {
                        subscribeAdapter.setFilter("already"); // 已关注
                    } else {
                        subscribeAdapter.setFilter("other");
                    }
                    categoryAdapter.notifyDataSetChanged();
                    subscribeAdapter.setCategoryItems(currentSubscribes, currentCategoryId);

                    if (currentSubscribes != null && currentSubscribes.size() > 0) {
                        while_empty.setVisibility(View.GONE);
                        refreshLayout.setLoading(false);
                        refreshLayout.setMoreData(true);
                    } else {
                        while_empty.setVisibility(View.VISIBLE);
                        refreshLayout.setMoreData(false);
                        refreshLayout.setLoading(false);
                        if ("already".equals(subscribeAdapter.getFilter())) { // 全部 ->已关注
                            ImageLoader.loadOriginalSize(com.raltarel.civetphone.R.drawable.pic_empty_life_index,
                                    emptyImageView, context);
                            emptyTextView.setText(context.getResources().getString(R.string.no_subscribe));
                        } else {
                            ImageLoader
                                    .loadOriginalSize(com.raltarel.civetphone.R.drawable.pic_empty, emptyImageView, context);
                            emptyTextView.setText(context.getResources().getString(R.string.subscription_no_class));
                        }
                    }

                    categoryAdapter.notifyDataSetChanged();

                }
            } finally {
                ClickTracer.onItemClickEnd();
            }

        }
    };

    /**
     * List in the right pane. It is replaced on the main thread by taps and resumes, and on the
     * loadData worker thread.
     */
    public List<SubscribeMainBean> currentSubscribes;
    /**
     * Load-more page written by loadPage's worker. listHandler reads it and leaves only the new
     * items in it.
     */
    public List<SubscribeMainBean> cachedList;
    public SubscribeMainBean subscribe;
    public List<SubscribeMainBean> pendingList;

    /**
     * If a cached list exists but no categories are known, a placeholder label "-1" is added so
     * the left pane is not empty. Then the themes and the full list are fetched in the background.
     */
    public final void loadData() {
        if (currentSubscribes != null && currentSubscribes.size() != 0) {
            if (categories != null && categories.size() == 0) {
                CountedLabel cb = new CountedLabel();
                cb.setLabel("-1");
                categories.add(cb);
                categoryAdapter.setSubscriptions(categories);
            }

        }

        repository = new GroupQueryApi();
        // 加载默认“-1” 全部
        if (SystemUtil.isNetworkConnected(context)) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    categories = repository.getThemes(new DefaultResultListener());
                    // Catalog -1 with page size 0 and page 1 requests the default full list. The
                    // result becomes the shown list directly, off the main thread.
                    List<SubscribeMainBean> allSubscribes = subscribeService.getPublicSrvByCatalog(new DefaultResultListener(),getLoginConfig().getUsername(), -1, 0, 1);
                    currentSubscribes = allSubscribes;
                    // Any non-null reply, even an empty one, stores 0 as the "sub_type" user
                    // preference.
                    if (allSubscribes != null) {
                        SelranoUtil.saveUserPreference(context, "sub_type", 0);
                    }

                    if (allSubscribes != null && allSubscribes.size() != 0) {
                        // A non-empty reply replaces the stored subscriptions and drops the stale
                        // "-1" cache entry.
                        SubscribeManager.getInstance(context).deleteAll(); // 删除
                        if (ListCache.cache.containsKey("-1")) {
                            ListCache.cache.remove("-1");
                        }

                        SubscribeManager.getInstance(context).saveAll(allSubscribes);
                        boolean changed = false;
                        // Iterates over a copy, so later changes to the shared list do not affect
                        // this loop.
                        List<SubscribeMainBean> snapshot = new ArrayList<SubscribeMainBean>();
                        snapshot.addAll(allSubscribes);
                        for (SubscribeMainBean item : snapshot) {
                            // Entries whose getSubscribeTitle is "true", ignoring case, are saved
                            // as menu entries with status 2 and count 0, keyed by user jid.
                            if (item.getSubscribeTitle() != null
                                    && item.getSubscribeTitle().equalsIgnoreCase("true")) {
                                KeyedEntry entry = new KeyedEntry();
                                entry.setCode(SelranoUtil.completeImagePath(item
                                        .getImageName()));
                                entry.setName(item.getSubContent());
                                entry.setKey(item.getUserJid());
                                entry.setStatus(2);
                                entry.setCount(0);
                                AppMenuManager.getInstance(context).saveMenu(entry);
                                changed = true;
                            }

                        }

                        // One local broadcast after the loop, sent only if at least one menu entry
                        // was saved.
                        if (changed) {
                            Intent intent = new Intent("action_more_app_change");
                            AppContext.getLocalBroadcastManager().sendBroadcast(intent);
                        }

                    }

                    // The handler field is read once. onDestroy sets it to null, so a worker that
                    // finishes after that skips the post.
                    final Handler handler = subscribeHandler;
                    if (handler != null) {
                        // The message code depends on the themes result, not on the subscription
                        // list.
                        if (categories != null && categories.size() != 0) {
                            handler.sendEmptyMessage(1);
                        } else if (categories != null && categories.size() == 0) {
                            handler.sendEmptyMessage(0);
                        } else {
                            handler.sendEmptyMessage(2);
                        }
                    }

                }
            }).start();
        } else {

            // Offline: the cached list stays, and the toast plus the empty view tell the user.
            leftProgressBar.setVisibility(View.GONE);
            ToastUtil.show(getResources().getString(R.string.check_connection));
            if (currentSubscribes != null && currentSubscribes.size() > 0) {
                while_empty.setVisibility(View.GONE);

            } else {
                while_empty.setVisibility(View.VISIBLE);
                if ("already".equals(subscribeAdapter.getFilter())) { // 全部 ->已关注
                    ImageLoader.loadOriginalSize(com.raltarel.civetphone.R.drawable.pic_empty_life_index, emptyImageView,
                            context);
                    emptyTextView.setText(context.getResources().getString(R.string.no_subscribe));
                } else {
                    ImageLoader.loadOriginalSize(com.raltarel.civetphone.R.drawable.pic_empty, emptyImageView, context);
                    emptyTextView.setText(context.getResources().getString(R.string.subscription_no_class));
                }

            }

        }
    }

    /**
     * Asks for the page after the items shown: size / pageSize + 1. For example, 23 items with
     * pageSize 10 give 2 + 1 = 3. When no list is shown, the previous pageIndex is reused.
     */
    public final void loadPage(final int catagoryId) {

        if (currentSubscribes != null) {
            pageIndex = currentSubscribes.size() / pageSize;
            pageIndex = pageIndex + 1;
        }

        if (SystemUtil.isNetworkConnected(context)) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    if (subscribeService != null) {
                        // The result lands in the shared cachedList field before the message is
                        // posted, and listHandler reads it from there.
                        cachedList = subscribeService.getPublicSrvByCatalog(new DefaultResultListener(),getLoginConfig().getUsername(),
                                catagoryId, pageSize, pageIndex);
                        // listHandler is null after onDestroy, so a late reply is not posted.
                        if (listHandler != null) {
                            if (cachedList != null && cachedList.size() != 0) {
                                listHandler.sendEmptyMessage(1);
                            } else if (cachedList != null && cachedList.size() == 0) {
                                pageIndex--;
                                listHandler.sendEmptyMessage(0);
                            } else {
                                listHandler.sendEmptyMessage(2);
                            }
                        }
                    }
                }
            }).start();
        } else {
            dismissProgressDialog();

            refreshLayout.setLoading(false);

            ToastUtil.show(getResources().getString(R.string.check_connection));
        }

    }

    public final void dismissProgressDialog() {
        // Safe to call when no dialog was ever created.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickTracer.onClickStart(v);
            try {
                // Only R.id.title_back triggers back().
                if (v.getId() == R.id.title_back) {
                    back();
                }
            } finally {
                ClickTracer.onClickEnd();
            }
        }
    };

    @Override
    public void onBackPressed() {
        back();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first press of back is consumed, and it routes through back(). Repeated key
        // events go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Clears the static selection, visited labels and the whole ListCache map, so the next
     * instance starts on the default list with no cached category pages.
     */
    public void back() {
        bufferSubscribeThemeBean = null;
        selectedNames.clear();
        ListCache.cache.clear();
        this.finish();
    }

    @Override
    public void onPause() {
        super.onPause();

        resumed = false;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The static selection is cleared here too, so a new instance does not inherit it even
        // when the activity ends without back().
        bufferSubscribeThemeBean = null;
        if (instance == this) {
            instance = null;
        }
        // Pending messages are removed so no handler touches this activity's views after destroy.
        // Setting three of the handlers to null makes their worker threads skip posting.
        subscribeHandler.removeCallbacksAndMessages(null);
        subscribeHandler = null;
        listHandler.removeCallbacksAndMessages(null);
        listHandler = null;
        moreHandler.removeCallbacksAndMessages(null);
        moreHandler = null;
        pageHandler.removeCallbacksAndMessages(null);
        dismissProgressDialog();
    }



    /**
     * Only sets the empty view from the "-1" cache. It neither rebinds the adapter nor changes the
     * shown list.
     */
    public void setAlreadySubDataRefresh() { // 已关注数据刷新

        List<SubscribeMainBean> alreadyList = ListCache.getInstance(context).getCachedList("-1", context);

        if (alreadyList != null && alreadyList.size() > 0) {
            while_empty.setVisibility(View.GONE);

        } else {
            while_empty.setVisibility(View.VISIBLE);
            ImageLoader.loadOriginalSize(com.raltarel.civetphone.R.drawable.pic_empty, emptyImageView, context);
            emptyTextView.setText(context.getResources().getString(R.string.no_subscribe));
        }

    }

    /**
     * Returns the live static list itself, not a copy, so changes made by callers affect the
     * visited check.
     */
    public static List<String> getSelectedNames() {
        return selectedNames;
    }

    /**
     * May return null once the activity has been destroyed.
     */
    public static SubscriptionPlatformActivity getInstance() {
        return instance;
    }

}
