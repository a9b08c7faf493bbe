/*
 * Runs a two-column subscription browser: the left list holds categories and the right list holds
 * the public accounts of the chosen category, where the key "-1" stands for the user's subscribed
 * list. Worker threads call BookingGateway or GroupQueryApi and store the result in a field. Each
 * then sends a what code to one of four handlers on the main thread: 1 for data, 0 for an empty
 * list and 2 for a null result. The handlers merge that field into currentList, put it back into
 * ListCache.cache under the category key, and refresh the adapters, the load-more footer and the
 * empty view. The static currentLabel and selectedNames outlive a fragment instance until
 * exitSubscription clears them.
 */
package com.raltarel.civetphone.app.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.fragment.main.MainBaseFragment;
import com.raltarel.civetphone.app.ui.ChatActivity;
import com.raltarel.civetphone.app.ui.SubscribeDetailActivity;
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

public class SubscriptionPlatformFragment extends MainBaseFragment {
    public ListView leftListView;
    public ListView rightListView;
    public View rootView;
    /**
     * Categories for the left column. The worker in loadSubscriptions replaces this list, and
     * initHandler then swaps it for the copy read back from SubscribeThemeDao.
     */
    public List<CountedLabel> leftItems = new ArrayList<CountedLabel>();
    public TextView emptyText;
    public ImageView emptyImage;
    public LinearLayout emptyLayout;
    /**
     * The list shown on the right. After each append it is put back into ListCache.cache under its
     * category key, so a later getCachedList for that key returns the merged rows.
     */
    public List<SubscribeMainBean> currentList;
    /**
     * Raw load-more page from the loadPage worker. loadMoreHandler drops its duplicates and then
     * merges it.
     */
    public List<SubscribeMainBean> platformList;
    public SubscriptionListAdapter leftAdapter;
    public SubscriptionAdapter rightAdapter;
    public ProgressBar leftProgressBar;
    public ProgressBar rightProgressBar;
    /**
     * Labels whose list has already been fetched once in this session. A left tap goes to the
     * network only for a label not yet in here. Because the field is static it survives a new
     * fragment instance, and only exitSubscription and initHandler reset it.
     */
    public static List<String> selectedNames = new ArrayList<String>();
    /**
     * Rows per catalog request. The subscribed-list request in loadSubscriptions passes 0 instead.
     */
    public int pageSize = 10;
    /**
     * Page number for the next load-more request. loadPage derives it from the size of
     * currentList.
     */
    public int pageCount = 0;
    /**
     * Key of the list on the right: "-1" for the subscribed list, otherwise the selected label's
     * count as text. It is handed to rightAdapter together with the list.
     */
    public String currentId = null;
    /**
     * The tapped category, or null while the subscribed list is shown. Worker threads and onResume
     * read it, so clearing it in onDestroy and in exitSubscription makes the next screen start on
     * the subscribed list.
     */
    public static CountedLabel currentLabel;
    public ImageButton backButton;
    public SwipeRefreshAndLoadMoreLayout refreshLayout;
    public BookingGateway apiClient;
    public GroupQueryApi dataSource;
    public ProgressDialog progressDialog;
    /**
     * Set false in onPause and true in onResume. initHandler checks it before pushing data into
     * the adapters.
     */
    public boolean isResumed = true;
    /**
     * Page-2 result of a category, written by the worker started in moreHandler and appended by
     * refreshHandler.
     */
    public List<SubscribeMainBean> loadedList;
    public Context context;
    /**
     * Page-1 result of a category, written by the left-tap worker and consumed by moreHandler.
     */
    public List<SubscribeMainBean> moreList;
    public SubscribeMainBean selectedItem;
    /**
     * Sent as the "recall" extra when a chat opens. Nothing in this class sets it to true.
     */
    public boolean recallEnabled = false;

    /**
     * Handles the reply of loadPage. Like the other handlers, it is created with no Looper
     * argument, so it runs on the looper of the thread that builds the fragment.
     */
    public Handler loadMoreHandler = new Handler() {

        public void handleMessage(Message message) {
            if (message.what==1) {
                // drop entries that are already in the current list
                List<SubscribeMainBean> mainBeans = new ArrayList<SubscribeMainBean>();
                // Rows are matched by getSubContent. For example, platformList [A, B] and
                // currentList [B] collect [B], and after removeAll only [A] is left. Duplicate
                // matches are harmless because removeAll removes every equal entry.
                for (int lefGr = 0; lefGr < platformList.size(); lefGr++) {
                    for (int rightIn = 0; rightIn < currentList.size(); rightIn++) {
                        if (platformList.get(lefGr).getSubContent().equals(currentList.get(rightIn).getSubContent())) {
                            mainBeans.add(platformList.get(lefGr));
                        }
                    }
                }
                platformList.removeAll(mainBeans);
                // A real category (count not -1) appends the new rows and re-caches them. The
                // subscribed list instead saves them through SubscribeManager, drops the "-1"
                // cache entry and reloads everything that has been saved.
                if (currentLabel!=null && currentLabel.getCount()!=-1) {
                    currentId = currentLabel.getCount() + "";
                    currentList.addAll(platformList);
                    ListCache.cache.remove(currentLabel.getCount() + "");
                    ListCache.cache.put(currentLabel.getCount() + "", currentList);
                } else {
                    currentId = "-1";
                    SubscribeManager.getInstance(context).saveAll(platformList);
                    ListCache.cache.remove("-1");
                    currentList = SubscribeManager.getInstance(context).getAllSubscribed();
                }
                rightAdapter.setCategoryItems(currentList, currentId);
                // There are three outcomes. If new rows survived, more data may follow. If nothing
                // new arrived but the list has rows, loading stops. If the list is empty, the
                // empty view is shown with the message that matches the adapter's filter.
                if (platformList != null && platformList.size() > 0) {
                    emptyLayout.setVisibility(View.GONE);
                    refreshLayout.setLoading(false);
                    refreshLayout.setMoreData(true);
                } else {
                    if (currentList != null && currentList.size() > 0) {
                        emptyLayout.setVisibility(View.GONE);
                        refreshLayout.setLoading(false);
                        refreshLayout.setMoreData(false);
                    } else {
                        emptyLayout.setVisibility(View.VISIBLE);
                        if ("already".equals(rightAdapter.getFilter())) {
                            ImageLoader.loadOriginalSize(R.drawable.pic_empty, emptyImage, context);
                            emptyText.setText(context.getResources().getString(R.string.no_subscribe));
                        } else {
                            ImageLoader.loadOriginalSize(R.drawable.pic_empty, emptyImage, context);
                            emptyText.setText(context.getResources().getString(R.string.subscription_no_class));
                        }
                        refreshLayout.setLoading(false);
                        refreshLayout.setMoreData(false);
                    }
                }
            } else if (message.what==0) {
                // An empty page means the end of the list: the footer is turned off and a toast
                // says so.
                refreshLayout.setMoreData(false);
                refreshLayout.setLoading(false);
                ToastUtil.show(getResources().getString(R.string.no_more_data));
                hideProgressDialog();
            } else {
                // A null result, such as a failed request, only stops the footer, without a toast.
                refreshLayout.setMoreData(false);
                refreshLayout.setLoading(false);
                hideProgressDialog();
            }
        }
    };

    /**
     * Handles the reply of loadSubscriptions. It hides the left spinner on every code.
     */
    public Handler initHandler = new Handler() {

        public void handleMessage(Message msg) {
            leftProgressBar.setVisibility(View.GONE);
            // While the subscribed list is shown, it is read again as the worker stored it.
            if ("-1".equals(currentId))
                currentList = ListCache.getInstance(context).getCachedList("-1", context);
            // The right side is labelled as the subscribed list whatever category was tapped while
            // the request ran.
            currentId = "-1";
            if (msg.what==1) {
                // The stored themes are replaced wholesale by the fetched ones. leftItems is then
                // read back from the DAO, so the adapter shows the stored copy.
                SubscribeThemeDao.getInstance(context).clearThemes();
                SubscribeThemeDao.getInstance(context).saveThemes(leftItems);
                leftItems = SubscribeThemeDao.getInstance(context).getAllThemes();
                // Only the first category counts as loaded, because its rows come from the
                // subscribed list that the worker has just refreshed.
                selectedNames.clear();
                if (!leftItems.isEmpty())
                    selectedNames.add(leftItems.get(0).getLabel());
                // The adapters are updated only while the fragment is resumed. onResume reloads
                // the right list from the cache when the fragment returns.
                if (leftAdapter != null && isResumed) {
                    leftAdapter.setSubscriptions(leftItems);
                }
                if (currentList != null && currentList.size() != 0) {
                    emptyLayout.setVisibility(View.GONE);
                } else {
                    updateEmptyState();
                }
                if (currentList != null && isResumed) {
                    rightAdapter.setCategoryItems(currentList, currentId);
                }
            } else if (msg.what==0) {
                // Code 0 means the theme list came back empty. Code 2 (null themes) does nothing
                // beyond hiding the spinner.
                ToastUtil.show(getResources().getString(R.string.no_sub));
            }
        }
    };

    /**
     * Handles page 2 of a category, which moreHandler starts. It hides the right spinner on every
     * code.
     */
    public Handler refreshHandler = new Handler() {

        public void handleMessage(Message msg) {
            rightProgressBar.setVisibility(View.GONE);
            if (msg.what==1) {
                // Page 2 is appended after page 1. The list is re-cached only when a category is
                // selected, since it is keyed by that label's count.
                currentList.addAll(loadedList);
                if (currentLabel!=null) {
                    ListCache.cache.remove(currentLabel.getCount() + "");
                    ListCache.cache.put(currentLabel.getCount() + "", currentList);
                }
                rightAdapter.setCategoryItems(currentList, currentId);
                if (currentList != null && currentList.size() > 0) {
                    emptyLayout.setVisibility(View.GONE);
                    refreshLayout.setLoading(false);
                    refreshLayout.setMoreData(true);
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                    refreshLayout.setMoreData(false);
                    refreshLayout.setLoading(false);
                    if ("already".equals(rightAdapter.getFilter())) {
                        ImageLoader.loadOriginalSize(R.drawable.pic_empty, emptyImage, context);
                        emptyText.setText(context.getResources().getString(R.string.no_subscribe));
                    } else {
                        ImageLoader.loadOriginalSize(R.drawable.pic_empty, emptyImage, context);
                        emptyText.setText(context.getResources().getString(R.string.subscription_no_class));
                    }
                }
            } else if (msg.what==0) {
                // Codes 0 and 2 both end loading and turn off more data. Neither shows a message.
                hideProgressDialog();
                refreshLayout.setMoreData(false);
                refreshLayout.setLoading(false);
            } else {
                hideProgressDialog();
                refreshLayout.setMoreData(false);
                refreshLayout.setLoading(false);
            }
        }
    };

    /**
     * Handles page 1 of a category fetched after a first left tap.
     */
    public Handler moreHandler = new Handler() {
        public void handleMessage(Message msg) {

            if (msg.what==1) {
                // The worker sends 1 only after checking that currentLabel is not null, so the
                // cache key can be built from it here.
                currentList.addAll(moreList);
                ListCache.cache.remove(currentLabel.getCount() + "");
                ListCache.cache.put(currentLabel.getCount() + "", currentList);
                rightAdapter.setCategoryItems(currentList, currentId);
                if (currentList != null && currentList.size() > 0) {
                    emptyLayout.setVisibility(View.GONE);
                    refreshLayout.setLoading(false);
                    refreshLayout.setMoreData(true);
                } else {

                    emptyLayout.setVisibility(View.VISIBLE);

                    refreshLayout.setMoreData(false);
                    refreshLayout.setLoading(false);

                    if ("already".equals(rightAdapter.getFilter())) {
                        ImageLoader.loadOriginalSize(R.drawable.pic_empty, emptyImage, context);

                        emptyText.setText(context.getResources().getString(R.string.no_subscribe));
                    } else {
                        ImageLoader.loadOriginalSize(R.drawable.pic_empty, emptyImage, context);
                        emptyText.setText(context.getResources().getString(R.string.subscription_no_class));
                    }
                }

                // a full first page means there may be a second one
                if (moreList == null || moreList.size() <= 9) {
                    // With pageSize 10, a page of 9 or fewer rows is the last one. For example, 7
                    // rows stop loading here, while 10 rows start the page-2 request below.
                    rightProgressBar.setVisibility(View.GONE);
                    refreshLayout.setLoading(false);

                    refreshLayout.setMoreData(false);
                } else {
                    // Page 2 goes into loadedList for the same label and is handed to
                    // refreshHandler with the same 1, 0 or 2 codes.
                    if (SystemUtil.isNetworkConnected(context)) {
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                if (apiClient != null) {
                                    loadedList = apiClient.getPublicSrvByCatalog(
                                            new DefaultResultListener(),
                                            SelranoUtil.getLoginConfig(context).getAccount(),
                                            currentLabel.getCount(), pageSize, 2);

                                    if (refreshHandler != null) {
                                        if (loadedList != null && loadedList.size() != 0) {
                                            refreshHandler.sendEmptyMessage(1);
                                        } else if (loadedList != null && loadedList.size() == 0) {
                                            refreshHandler.sendEmptyMessage(0);
                                        } else {
                                            refreshHandler.sendEmptyMessage(2);
                                        }
                                    }
                                }
                            }
                        }).start();
                    } else {

                        // Offline: the rows already shown stay. The empty view appears only when
                        // there are none.
                        rightProgressBar.setVisibility(View.GONE);
                        refreshLayout.setLoading(false);
                        ToastUtil.show(getResources().getString(R.string.check_connection));
                        if (currentList != null && currentList.size() > 0) {
                            emptyLayout.setVisibility(View.GONE);
                        } else {

                            emptyLayout.setVisibility(View.VISIBLE);

                            if ("already".equals(rightAdapter.getFilter())) {
                                ImageLoader.loadOriginalSize(R.drawable.pic_empty, emptyImage, context);
                                emptyText.setText(context.getResources().getString(R.string.no_subscribe));
                            } else {
                                ImageLoader.loadOriginalSize(R.drawable.pic_empty, emptyImage, context);
                                emptyText.setText(context.getResources().getString(R.string.subscription_no_class));
                            }
                        }
                    }
                }
            } else {
                if (msg.what==0) {
                    // An empty page 1 clears whatever the cache held for the category and shows
                    // the empty view.
                    rightProgressBar.setVisibility(View.GONE);
                    refreshLayout.setLoading(false);
                    refreshLayout.setMoreData(false);
                    currentList.clear();
                    rightAdapter.setCategoryItems(currentList, currentId);
                    emptyLayout.setVisibility(View.VISIBLE);
                    if ("already".equals(rightAdapter.getFilter())) {
                        ImageLoader.loadOriginalSize(R.drawable.pic_empty, emptyImage, context);
                        emptyText.setText(context.getResources().getString(R.string.no_subscribe));
                    } else {
                        ImageLoader.loadOriginalSize(R.drawable.pic_empty, emptyImage, context);
                        emptyText.setText(context.getResources().getString(R.string.subscription_no_class));
                    }

                } else {
                    // A null page 1 (code 2) also empties the list and shows the empty view, so
                    // stale cached rows are not left on screen.
                    if (currentList != null && currentList.size() > 0) {
                        currentList.clear();
                    }
                    rightAdapter.setCategoryItems(currentList, currentId);
                    rightProgressBar.setVisibility(View.GONE);
                    refreshLayout.setLoading(false);
                    refreshLayout.setMoreData(false);
                    emptyLayout.setVisibility(View.VISIBLE);

                    if ("already".equals(rightAdapter.getFilter())) {
                        ImageLoader.loadOriginalSize(R.drawable.pic_empty, emptyImage, context);
                        emptyText.setText(context.getResources().getString(R.string.no_subscribe));
                    } else {
                        ImageLoader.loadOriginalSize(R.drawable.pic_empty, emptyImage, context);
                        emptyText.setText(context.getResources().getString(R.string.subscription_no_class));
                    }
                }
            }
        }
    };


    /**
     * Switches the right list to the tapped category. The first visit in a session fetches page 1,
     * and later visits read only the cache.
     */
    public AdapterView.OnItemClickListener leftItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view,
                                int position, long id) {
            ClickTracer.onItemClickEnter(view, position);
            try {
                // The label comes from the tag of the row's R.id.left_test child, so the adapter
                // must set that tag on each row.
                currentLabel = (CountedLabel) view.findViewById(R.id.left_test).getTag();
                String temp = currentLabel.getLabel();
                currentId = currentLabel.getCount() + "";
                // A label not in selectedNames has not been fetched yet. Adding it first means a
                // second tap before the reply takes the cache path.
                if (!selectedNames.contains(temp)) {
                    selectedNames.add(temp);

                    // Position 0 is served from the cache with the "already" filter and no
                    // request. That filter later picks the no_subscribe message for the empty
                    // view.
                    if (position == 0) {
                        currentList = ListCache.getInstance(context).getCachedList(currentId, context);
                        rightAdapter.setFilter("already");
                    } else {
                        rightAdapter.setFilter("other");
                        currentList = ListCache.getInstance(context).getCachedList(currentId, context);
                        // Any other position shows its cached rows, turns on the spinner and asks
                        // for page 1 on a worker thread.
                        rightProgressBar.setVisibility(View.VISIBLE);

                        if (SystemUtil.isNetworkConnected(context)) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    if (apiClient != null) {
                                        moreList = apiClient.getPublicSrvByCatalog(new DefaultResultListener(), SelranoUtil.getLoginConfig(context).getAccount(),
                                                currentLabel.getCount(), pageSize, 1);

                                        // After onDestroy the handler field is null, and a late
                                        // reply is dropped here.
                                        if (moreHandler == null) {
                                            return;
                                        }
                                        // The reply is mapped to a code: an empty list gives 0,
                                        // null gives 2, and rows give 1.
                                        if (moreList == null || moreList.size() == 0) {
                                            if (moreList != null && moreList.size() == 0) {
                                                moreHandler.sendEmptyMessage(0);
                                            } else {
                                                moreHandler.sendEmptyMessage(2);
                                            }
                                        } else {
                                            if (currentLabel != null)
                                                moreHandler.sendEmptyMessage(1);
                                        }
                                    }
                                }

                            }).start();
                        } else {
                            // Offline on a first visit: the cached rows stay if there are any,
                            // otherwise the list is cleared and the empty view is shown.
                            rightProgressBar.setVisibility(View.GONE);
                            refreshLayout.setLoading(false);
                            ToastUtil.show(getResources().getString(R.string.check_connection));
                            if (currentList != null && currentList.size() > 0) {
                                emptyLayout.setVisibility(View.GONE);
                            } else {
                                currentList.clear();
                                rightAdapter.setCategoryItems(currentList, temp);
                                emptyLayout.setVisibility(View.VISIBLE);
                                if ("already".equals(rightAdapter.getFilter())) {
                                    ImageLoader.loadOriginalSize(R.drawable.pic_empty, emptyImage, context);
                                    emptyText.setText(context.getResources().getString(R.string.no_subscribe));
                                } else {
                                    ImageLoader.loadOriginalSize(R.drawable.pic_empty, emptyImage, context);
                                    emptyText.setText(context.getResources().getString(R.string.subscription_no_class));
                                }

                            }
                        }
                    }

                    // This runs as soon as the thread has started, so the cached rows are shown
                    // until moreHandler appends page 1.
                    rightAdapter.setCategoryItems(currentList, currentId);
                    leftAdapter.notifyDataSetChanged();
                } else {
                    // Repeat visit: the list comes from the cache only, and the footer is left on
                    // when rows exist so that load-more can ask for further pages.
                    currentList = ListCache.getInstance(context).getCachedList(currentId, context);
                    if (position == 0) {
                        rightAdapter.setFilter("already");
                    } else {
                        rightAdapter.setFilter("other");
                    }
                    leftAdapter.notifyDataSetChanged();
                    rightAdapter.setCategoryItems(currentList, currentId);
                    if (currentList != null && currentList.size() > 0) {
                        emptyLayout.setVisibility(View.GONE);
                        refreshLayout.setLoading(false);
                        refreshLayout.setMoreData(true);
                    } else {
                        emptyLayout.setVisibility(View.VISIBLE);
                        refreshLayout.setMoreData(false);
                        refreshLayout.setLoading(false);

                        if ("already".equals(rightAdapter.getFilter())) {
                            ImageLoader.loadOriginalSize(R.drawable.pic_empty, emptyImage, context);
                            emptyText.setText(context.getResources().getString(R.string.no_subscribe));
                        } else {
                            ImageLoader.loadOriginalSize(R.drawable.pic_empty, emptyImage, context);
                            emptyText.setText(context.getResources().getString(R.string.subscription_no_class));
                        }
                    }
                    leftAdapter.notifyDataSetChanged();
                }
            } finally {
                ClickTracer.onItemClickExit();
            }
        }
    };

    /**
     * Opens the tapped account. The row's R.id.right_test child must carry the SubscribeMainBean
     * as its tag.
     */
    public AdapterView.OnItemClickListener rightItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View v,
                                int position, long id) {
            ClickTracer.onItemClickEnter(v, position);
            try {
                selectedItem = (SubscribeMainBean) v.findViewById(R.id.right_test).getTag();
                Intent intent = new Intent();
                Bundle bundle = new Bundle();

                // Page index 0 opens SubscribeDetailActivity with the account's user JID. Page
                // index 1 opens ChatActivity with that JID turned into an address on
                // AppConstant.xmppServerName.
                if (selectedItem.getPageIndex() == 0) {
                    intent.setClass(context, SubscribeDetailActivity.class);
                    bundle.putString("sourcefrom", AppConstant.normalTypeName);
                    bundle.putString("fromActivity", "subPlat");
                    bundle.putString("public_id", selectedItem.getUserJid());
                } else if (selectedItem.getPageIndex() == 1) {
                    String to = StringUtil.toPublicId(selectedItem.getUserJid(), AppConstant.xmppServerName);
                    bundle.putString("sourcefrom", AppConstant.normalTypeName);
                    bundle.putString("to", to);
                    bundle.putString("public_id_to_web", selectedItem.getUserJid());
                    bundle.putBoolean("recall", recallEnabled);
                    bundle.putString("checkImage", "nocheckImage");
                    intent.setClass(context, ChatActivity.class);
                }

                intent.putExtras(bundle);
                startActivity(intent);
            } finally {
                ClickTracer.onItemClickExit();
            }
        }
    };

    /**
     * The back button in the title bar leaves the screen through exitSubscription.
     */
    public View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ClickTracer.onClickEnter(v);
            try {
                if (v.getId() == R.id.title_back) {
                    exitSubscription();
                }
            } finally {
                ClickTracer.onClickExit();
            }
        }
    };

    /**
     * Resets the static selection and the shared list cache before finishing the host activity, so
     * the next screen starts again from the subscribed list.
     */
    public void exitSubscription() {
        currentLabel = null;
        selectedNames.clear();
        ListCache.cache.clear();
        getActivity().finish();

    }

    /**
     * Safe to call when no dialog was ever created, because of the null check.
     */
    public final void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Loads the categories and the subscribed list on a worker thread, then hands the result to
     * initHandler. Offline, it only shows what is cached.
     */
    public final void loadSubscriptions() {
        // When cached subscriptions exist but no categories are stored yet, a placeholder label
        // "-1" is added so the left column has a row.
        if (currentList != null && currentList.size() != 0 && leftItems != null && leftItems.size() == 0) {
            CountedLabel countedLabel = new CountedLabel();
            countedLabel.setLabel("-1");
            leftItems.add(countedLabel);
            leftAdapter.setSubscriptions(leftItems);
        }
        dataSource = new GroupQueryApi();
        if (SystemUtil.isNetworkConnected(context)) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // leftItems is replaced on this worker thread, and initHandler reads it once
                    // its message arrives. The subscribed list is only stored here; currentList,
                    // which a category tap sets meanwhile, is left to the main thread.
                    leftItems = dataSource.fetchThemes(new DefaultResultListener());
                    // Catalog -1 with page size 0 and page 1 requests the user's subscribed
                    // accounts.
                    List<SubscribeMainBean> subscribed = apiClient.getPublicSrvByCatalog(new DefaultResultListener(),
                            SelranoUtil.getLoginConfig(context).getAccount(), -1, 0, 1);
                    if (subscribed != null) {
                        // Any non-null reply, even an empty one, stores 0 as the "sub_type"
                        // preference.
                        SelranoUtil.saveUserPreference(context, "sub_type", 0);
                    }
                    if (subscribed != null && subscribed.size() != 0) {
                        // The stored subscriptions are replaced in full. The "-1" cache entry is
                        // removed so it is not served stale.
                        SubscribeManager.getInstance(context).deleteAll();
                        if (ListCache.cache.containsKey("-1")) {
                            ListCache.cache.remove("-1");
                        }
                        SubscribeManager.getInstance(context).saveAll(subscribed);
                        List<SubscribeMainBean> subscribeMainBeans = new ArrayList<SubscribeMainBean>();
                        subscribeMainBeans.addAll(subscribed);
                        boolean haveMenu = false;
                        // Accounts whose subscribe title equals "true", ignoring case, are also
                        // saved as menu entries with status 2 and count 0. Any such entry triggers
                        // one local "action_more_app_change" broadcast after the loop.
                        for (SubscribeMainBean arrayBean : subscribeMainBeans) {
                            if (arrayBean.getSubscribeTitle() != null && arrayBean.getSubscribeTitle().equalsIgnoreCase("true")) {
                                KeyedEntry keyedEntry = new KeyedEntry();
                                keyedEntry.setCode(SelranoUtil.completeImagePath(arrayBean.getImageName()));
                                keyedEntry.setName(arrayBean.getSubContent());
                                keyedEntry.setKey(arrayBean.getUserJid());
                                keyedEntry.setStatus(2);
                                keyedEntry.setCount(0);
                                AppMenuManager.getInstance(context).saveMenu(keyedEntry);
                                haveMenu = true;
                            }
                        }
                        if (haveMenu) {
                            Intent i = new Intent("action_more_app_change");
                            AppContext.getLocalBroadcastManager().sendBroadcast(i);
                        }
                    }
                    if (initHandler != null) {
                        // Themes with rows send 1, null themes send 2 and an empty list sends 0.
                        if (leftItems != null && leftItems.size() != 0) {
                            initHandler.sendEmptyMessage(1);
                        } else {
                            if (leftItems == null || leftItems.size() != 0) {
                                initHandler.sendEmptyMessage(2);
                            } else {
                                initHandler.sendEmptyMessage(0);
                            }
                        }
                    }

                }
            }).start();
        } else {
            // Offline: the spinner stops, a toast asks for a connection, and the empty view
            // follows the cached list.
            leftProgressBar.setVisibility(View.GONE);
            ToastUtil.show(getResources().getString(R.string.check_connection));
            if (currentList != null && currentList.size() > 0) {
                emptyLayout.setVisibility(View.GONE);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                if ("already".equals(rightAdapter.getFilter())) {
                    ImageLoader.loadOriginalSize(R.drawable.pic_empty, emptyImage, context);
                    emptyText.setText(context.getResources().getString(R.string.no_subscribe));
                } else {
                    ImageLoader.loadOriginalSize(R.drawable.pic_empty, emptyImage, context);
                    emptyText.setText(context.getResources().getString(R.string.subscription_no_class));
                }
            }
        }
    }

    /**
     * Binds the views and adapters, starts the first load and sets up load-more. It needs rootView
     * and context, and apiClient for the worker.
     */
    public final void initViews() {
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.empty_show);
        emptyImage = (ImageView) rootView.findViewById(R.id.empty_image);
        emptyText = (TextView) rootView.findViewById(R.id.thost_top);

        // Stored themes fill the left column at once. The first label counts as already loaded
        // because its rows are the cached subscribed list.
        leftItems = SubscribeThemeDao.getInstance(context).getAllThemes();
        if (!leftItems.isEmpty()) {
            selectedNames.add(leftItems.get(0).getLabel());
        }
        leftListView = (ListView) rootView.findViewById(R.id.left_listview);
        rightListView = (ListView) rootView.findViewById(R.id.right_listview);
        rightProgressBar = (ProgressBar) rootView.findViewById(R.id.right_bar);
        leftProgressBar = (ProgressBar) rootView.findViewById(R.id.left_view);

        leftAdapter = new SubscriptionListAdapter(context, leftItems);
        currentList = ListCache.getInstance(context).getCachedList("-1", context);
        currentId = "-1";
        rightAdapter = new SubscriptionAdapter(context, currentList, currentId);
        leftListView.setAdapter(leftAdapter);
        rightListView.setAdapter(rightAdapter);

        // This call must come after the adapters, the progress bars and the empty views are bound,
        // because both its offline branch and initHandler use them.
        loadSubscriptions();

        leftListView.setOnItemClickListener(leftItemClickListener);
        rightListView.setOnItemClickListener(rightItemClickListener);

        backButton = (ImageButton) rootView.findViewById(R.id.title_back);
        if (backButton != null) {
            backButton.setOnClickListener(backClickListener);
        }

        refreshLayout = (SwipeRefreshAndLoadMoreLayout) rootView.findViewById(R.id.sub_refresh_view);
        refreshLayout.setColorSchemeColors(Color.BLUE, Color.RED, Color.YELLOW, Color.GREEN);
        refreshLayout.bindListView(context, rightListView);
        refreshLayout.setMoreData(true);
        // Swipe-to-refresh is disabled, so the layout only reports load-more at the end of the
        // right list.
        refreshLayout.setEnabled(false);

        refreshLayout.setOnLoadListener(new SwipeRefreshAndLoadMoreLayout.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                refreshLayout.setMoreData(true);
                // With no category selected, the next page comes from catalog -1, the subscribed
                // list.
                int cata = 0;
                if (currentLabel == null) {
                    cata = -1;
                } else {
                    cata = currentLabel.getCount();
                }
                loadPage(cata);
            }
        });
    }

    /**
     * Fetches the next page of a catalog on a worker thread and reports to loadMoreHandler.
     */
    public final void loadPage(int cata) {
        if (currentList != null) {
            // The next page follows the rows already shown. For example, 23 rows with pageSize 10
            // give 23 / 10 + 1 = 3. A null currentList keeps the previous pageCount.
            pageCount = currentList.size() / pageSize + 1;
        }
        if (SystemUtil.isNetworkConnected(context)) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    if (apiClient != null) {
                        platformList = apiClient.getPublicSrvByCatalog(
                                new DefaultResultListener(),
                                SelranoUtil.getLoginConfig(context).getAccount(),
                                cata, pageSize, pageCount);
                        if (loadMoreHandler != null) {
                            if (platformList != null && platformList.size() != 0) {
                                loadMoreHandler.sendEmptyMessage(1);
                            } else if (platformList != null && platformList.size() == 0) {
                                // An empty page steps pageCount back by one before code 0 is sent.
                                pageCount--;
                                loadMoreHandler.sendEmptyMessage(0);
                            } else {
                                loadMoreHandler.sendEmptyMessage(2);
                            }
                        }
                    }
                }

            }).start();
        } else {
            // Offline: the footer stops and a toast asks for a connection. No request is made.
            hideProgressDialog();
            refreshLayout.setLoading(false);
            ToastUtil.show(getResources().getString(R.string.check_connection));
        }
    }

    /**
     * Decides the empty view from the cached subscribed list ("-1") only, whatever is currently
     * shown, and always uses the no_subscribe message.
     */
    public void updateEmptyState() {
        List<SubscribeMainBean> subscribeBeans = ListCache.getInstance(this.context).getCachedList("-1", this.context);
        if (subscribeBeans != null && subscribeBeans.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            ImageLoader.loadOriginalSize(R.drawable.pic_empty, emptyImage, context);
            emptyText.setText(context.getResources().getString(R.string.no_subscribe));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_subscription_platform, container, false);
        // apiClient and context are set before initViews, because the worker started there uses
        // both.
        apiClient = new BookingGateway();
        context = this.getContext();
        // recallEnabled stays false: a public account's chat opens without recall, as from
        // SubscriptionPlatformActivity and the search (SearchMainAdapter).
        SelranoUtil.loadUserSettings(this.context).isRecallEnabled();
        initViews();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        currentLabel = null;
        // The handlers are emptied and set to null. Workers check for null before sending, so a
        // reply that arrives after destruction is dropped.
        initHandler.removeCallbacksAndMessages(null);
        initHandler = null;
        loadMoreHandler.removeCallbacksAndMessages(null);
        loadMoreHandler = null;
        refreshHandler.removeCallbacksAndMessages(null);
        refreshHandler = null;
        moreHandler.removeCallbacksAndMessages(null);
        moreHandler = null;
        hideProgressDialog();
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
        // The right list is reloaded from the cache for the remembered category, or for "-1" when
        // none is set, so rows merged while paused are shown.
        if (currentLabel != null) {
            currentId = currentLabel.getCount() + "";
            currentList = ListCache.getInstance(context).getCachedList(currentLabel.getCount() + "", context);
        } else {
            currentId = "-1";
            currentList = ListCache.getInstance(context).getCachedList("-1", context);
        }

        rightAdapter.setCategoryItems(currentList, currentId);
        if (currentList != null && currentList.size() > 0) {
            refreshLayout.setLoading(false);

        } else {
            refreshLayout.setLoading(false);

            // Only the empty image and text change here, with different pictures from the other
            // empty cases. The empty view's visibility is left as it was.
            if ("already".equals(rightAdapter.getFilter())) {
                ImageLoader.loadOriginalSize(R.drawable.pic_empty_life_index, emptyImage, context);
                emptyText.setText(context.getResources().getString(R.string.no_subscribe));
            } else {
                ImageLoader.loadOriginalSize(R.drawable.pic_empty_life_category, emptyImage, context);
                emptyText.setText(context.getResources().getString(R.string.subscription_no_class));
            }

        }
    }
}
