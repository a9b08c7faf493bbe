/*
 * Shows draw products in a two-column grid with two sort tabs ("1" and "0"), plus a third tab that
 * opens the raffle tickets list. In the production environment it shows only an empty placeholder
 * and never loads. RefreshTask fetches the first page for the current tab and stores it in the
 * static listCache under that tab's sortType, so switching back to a tab can reuse the list
 * without a request. LoadMoreTask adds the next page to that cached list, starting after the last
 * shown item's time. Both tasks capture sortType when they are created and drop results if the
 * user has switched tabs since.
 */
package com.raltarel.civetphone.app.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.ui.RaffleTicketsListActivity;
import com.raltarel.civetphone.app.ui.WebViewActivity;
import com.raltarel.view.widget.FriendView.SwipeRefreshAndLoadMoreLayout;
import app.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import data.ApiClient;

import app.api.DefaultResultListener;
import app.dialog.DialogHelper;
import app.gallery.RaffleProductAdapter;
import app.util.ImageLoader;
import util.StringUtil;
import app.util.SystemUtil;

import selrano.config.AppConstant;

import model.DrawProduct;

import trace.ClickTracer;

public class RaffleMallFragment extends BaseFragment {
    /**
     * Set in onCreateView and returned by getInstance; it stays null until a view has been created
     * and then refers to the most recently created fragment.
     */
    public static RaffleMallFragment instance;
    public RelativeLayout showLayout;
    public LinearLayout kindLayout;
    public LinearLayout emptyLayout;
    public ImageView emptyImage;
    public TextView topText;
    public TextView downText;

    public SwipeRefreshAndLoadMoreLayout refreshLayout;

    public GridView gridView = null;

    /**
     * This is the list bound to the grid; the tasks and tab clicks refill it in place with
     * clear/addAll, so the same list object stays with the adapter.
     */
    public List<DrawProduct> items = new ArrayList<>();

    public RaffleProductAdapter adapter;

    public DialogHelper progressDialog;

    public RefreshTask refreshTask = null;

    public LoadMoreTask loadMoreTask = null;

    public Context context;

    public View rootView;

    /**
     * Static, so it is shared by every instance; it maps a sortType ("1" or "0") to the full list
     * loaded so far for that tab.
     */
    public static HashMap<String, List<DrawProduct>> listCache = new HashMap<>();

    public static RaffleMallFragment getInstance() {
        return instance;
    }

    public RelativeLayout[] menuLayouts = null;
    /**
     * Index into menuLayouts of the highlighted tab; starting at 0 means the newest tab counts as
     * selected before any click.
     */
    public int menuIndex = 0;

    public String sortType = "1";// "1": 最新 (menu_newest)，"0": menu_advance

    public TextView[] menuTexts = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // onCreateView normally sets rootView already; getView is only a fallback.
        if (rootView == null) {
            rootView = getView();
        }

        // Array slots 0, 1 and 2 match the indexes used by selectMenu and the three cases in
        // menuClickListener.
        menuLayouts = new RelativeLayout[3];
        menuLayouts[0] = (RelativeLayout) rootView.findViewById(R.id.menu_newest_layout);
        menuLayouts[1] = (RelativeLayout) rootView.findViewById(R.id.menu_advance_layout);
        menuLayouts[2] = (RelativeLayout) rootView.findViewById(R.id.menu_tickets_layout);
        menuLayouts[0].setOnClickListener(menuClickListener);
        menuLayouts[1].setOnClickListener(menuClickListener);
        menuLayouts[2].setOnClickListener(menuClickListener);

        menuTexts = new TextView[3];
        menuTexts[0] = (TextView) rootView.findViewById(R.id.menu_newest_tv);
        menuTexts[1] = (TextView) rootView.findViewById(R.id.menu_advance_tv);
        menuTexts[2] = (TextView) rootView.findViewById(R.id.menu_tickets_tv);

        refreshLayout = (SwipeRefreshAndLoadMoreLayout) rootView.findViewById(R.id.raffle_refresh_view);

        kindLayout = (LinearLayout) rootView.findViewById(R.id.raffle_kind_layout);
        showLayout = (RelativeLayout) rootView.findViewById(R.id.raffle_show_layout);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.empty_show);
        emptyImage = (ImageView) rootView.findViewById(R.id.empty_image);
        topText = (TextView) rootView.findViewById(R.id.thost_top);
        downText = (TextView) rootView.findViewById(R.id.thost_down);

        // In the production branch, gridView, adapter and progressDialog stay null and no
        // listeners are attached to refreshLayout, so no loading happens from this screen.
        if (StringUtil.isProductionEnv()) {
            emptyLayout.setVisibility(View.VISIBLE);
            ImageLoader.loadOriginalSize(R.drawable.pic_empty_store_lottery, emptyImage, context);
            topText.setText(context.getResources().getString(R.string.draw_lucky_empty));
            showLayout.setVisibility(View.GONE);
            kindLayout.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            showLayout.setVisibility(View.VISIBLE);
            kindLayout.setVisibility(View.VISIBLE);
            gridView = (GridView) rootView.findViewById(R.id.product_grid);
            gridView.setNumColumns(2);
            gridView.setClickable(true);
            gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            gridView.setFocusable(true);
            adapter = new RaffleProductAdapter(context);
            // Emptying the shared cache makes the first visit to each tab go to the network
            // instead of reusing lists from an earlier fragment instance.
            if (listCache != null)
                listCache.clear();
            progressDialog = new DialogHelper(context);
            gridView.setAdapter(adapter);
            // The adapter starts with the empty items list and sortType "1"; the first RefreshTask
            // fills it.
            adapter.updateRaffleItems(items, sortType);

            gridView.setOnItemClickListener(itemClickListener);

            // refreshLayout was already found above, so the setMoreData call inside loadItems
            // works even though init runs afterwards.
            loadItems();

            refreshLayout.setColorSchemeColors(Color.BLUE, Color.RED, Color.YELLOW, Color.GREEN);
            refreshLayout.init(context, gridView);
            refreshLayout.setMoreData(true);
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                @Override
                public void onRefresh() {
                    ClickTracer.onRefreshStart();
                    try {
                        refreshData();
                    } finally {
                        ClickTracer.onRefreshEnd();
                    }
                }
            });

            refreshLayout.setOnLoadListener(new SwipeRefreshAndLoadMoreLayout.LoadMoreListener() {

                @Override
                public void onLoad() {
                    // A new page is requested only when the network is up and the layout still
                    // reports more data; in every other branch setLoading(false) ends the loading
                    // indicator that triggered this callback.
                    if (SystemUtil.isNetworkConnected(context)) {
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
                }

            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.product_raffle, container,
                false);
        context = getActivity();
        instance = this;
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Shows a progress dialog, resets the more-data flag and starts a RefreshTask that reads the
     * current sortType; RefreshTask.onPostExecute dismisses the dialog. Any exception is printed
     * and swallowed.
     */
    public void loadItems() {
        try {
            if (SystemUtil.isNetworkConnected(context)) {
                showProgress(getResources().getString(R.string.wait));
                refreshLayout.setMoreData(true);

                refreshTask = new RefreshTask();
                refreshTask.execute();
            } else {
                ToastUtil.show(getResources().getString(R.string.check_connection));
                refreshLayout.setRefreshing(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Used by pull-to-refresh. Unlike loadItems, it shows no dialog because the swipe indicator is
     * already visible, and it leaves the more-data flag as it is.
     */
    public void refreshData() {
        try {
            if (SystemUtil.isNetworkConnected(context)) {
                refreshTask = new RefreshTask();
                refreshTask.execute();
            } else {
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
            ClickTracer.onItemClickStart(view, position);
            try {
                // position indexes the fragment's items, which must match what the adapter is
                // showing. For an id of "42" the URL becomes activityDetailsUrl + "?id=42".
                String raffleId = items.get(position).getId();
                String url = AppConstant.activityDetailsUrl + "?id=" + raffleId;

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                intent.setClass(context,
                        WebViewActivity.class);
                // WebViewActivity receives the page address under the "url.key" extra.
                bundle.putString("url.key", url);
                intent.putExtras(bundle);
                context.startActivity(intent);
            } finally {
                ClickTracer.onItemClickEnd();
            }
        }
    };

    public View.OnClickListener menuClickListener = new View.OnClickListener() {
        @SuppressLint("ResourceAsColor")
        @Override
        public void onClick(View v) {
            ClickTracer.onClickStart(v);
            try {
                int id = v.getId();
                switch (id) {
                    // sortType is set before loadItems because RefreshTask copies sortType in its
                    // constructor; setting it afterwards would load the old tab.
                    case R.id.menu_newest_layout:
                        refreshLayout.setMoreData(true);
                        RaffleMallFragment.this.selectMenu(0);
                        sortType = "1";
                        // A cached tab is restored with no request. Otherwise the grid is cleared
                        // at once so the old tab's products are not shown while the new page
                        // loads.
                        if (listCache != null && listCache.containsKey(sortType)) {
                            items.clear();
                            items.addAll(listCache.get(sortType));
                            adapter.notifyDataSetChanged();
                        } else {
                            items.clear();
                            loadItems();
                        }
                        break;
                    case R.id.menu_advance_layout:
                        refreshLayout.setMoreData(true);
                        RaffleMallFragment.this.selectMenu(1);
                        sortType = "0";
                        if (listCache != null && listCache.containsKey(sortType)) {
                            items.clear();
                            items.addAll(listCache.get(sortType));
                            adapter.notifyDataSetChanged();
                        } else {
                            items.clear();
                            loadItems();
                        }
                        break;
                    // The tickets tab opens another activity and leaves sortType and items
                    // unchanged, but selectMenu(2) still moves the highlight to this tab.
                    case R.id.menu_tickets_layout:
                        RaffleMallFragment.this.selectMenu(2);
                        Intent intent = new Intent();
                        intent.setClass(context, RaffleTicketsListActivity.class);
                        RaffleMallFragment.this.startActivity(intent);
                        break;
                }
            } finally {
                ClickTracer.onClickEnd();
            }
        }
    };

    /**
     * Does nothing when the index is already selected; otherwise it resets the old tab's
     * background and highlights the new one. index must be 0 to 2, matching menuLayouts.
     */
    public final void selectMenu(int index) {
        if (index != menuIndex) {
            menuLayouts[menuIndex].setBackgroundResource(R.color.raffle_normal_bg);


            menuLayouts[index].setBackgroundResource(R.color.menu_normal);

            menuIndex = index;
        }
    }

    public final void showProgress(String message) {
        // The title is empty; the other two arguments are passed to DialogHelper as they are.
        progressDialog.show("", message, null, false);
    }

    public final void dismissProgress() {
        progressDialog.dismiss();
    }

    /**
     * Collects results in its own items list, not the fragment's list, so doInBackground never
     * touches the list that the grid is showing.
     */
    public class RefreshTask extends AsyncTask<String, String, String> {

        public ApiClient api = null;
        public List<DrawProduct> items = null;

        // Tab this task loads for, taken when the task is created.
        public String sortType;

        public RefreshTask() {
            sortType = RaffleMallFragment.this.sortType;
            api = new ApiClient(context);
            items = new ArrayList<DrawProduct>();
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
            // The host activity must be a BaseFragmentActivity, or the cast throws
            // ClassCastException. The request asks for page size 4 with mode "1" and a fixed start
            // time, for the tab captured in sortType.
            List<DrawProduct> list = api.getDrawProducts(new DefaultResultListener(),
                    ((BaseFragmentActivity) context).getLoginConfig().getUserId(), 4, "1",
                    "1997-10-10 00:00:00", sortType);
            // A null reply is reported as a network error; an empty list still counts as
            // "success".
            if (list != null) {
                items.addAll(list);
                return "success";
            } else {
                return "ERROR_NET";
            }
        }

        @Override
        public void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            // Cancelled tasks leave the dialog and refresh indicator as they are.
            if (isCancelled()) {
                return;
            }

            if ("success".equals(result) && sortType.equals(RaffleMallFragment.this.sortType)) {
                // sortType is the tab this task was created for; a reply for a tab that is no
                // longer selected is dropped. If that key was already cached, the
                // shown list is cleared first; an empty reply then leaves the grid empty.
                if (listCache != null && listCache.containsKey(sortType)) {
                    refreshLayout.setMoreData(true);
                    listCache.remove(sortType);
                    RaffleMallFragment.this.items.clear();
                }
                // The task's own list becomes the cache entry, so later LoadMoreTask pages are
                // appended to this same list object.
                if (listCache.containsKey(sortType)) {
                    listCache.remove(sortType);
                    listCache.put(sortType, items);
                } else {
                    listCache.put(sortType, items);
                }
                // Only a non-empty reply replaces the shown list. For example, clicking tab "0",
                // which clears items, and then getting an empty reply leaves the grid empty.
                if (listCache.containsKey(sortType) && listCache.get(sortType) != null && listCache.get(sortType).size() > 0) {
                    refreshLayout.setMoreData(true);
                    RaffleMallFragment.this.items.clear();
                    RaffleMallFragment.this.items.addAll(listCache.get(sortType));
                }
                adapter.updateRaffleItems(RaffleMallFragment.this.items, sortType);
            } else if ("ERROR_NET".equals(result)) {
                ToastUtil.show(context.getResources().getString(R.string.io_exception));
            }

            // These run for every non-cancelled result, including a stale tab, so the dialog and
            // the swipe indicator never stay on after a reply.
            dismissProgress();
            refreshLayout.setRefreshing(false);
            adapter.notifyDataSetChanged();
        }


    }

    public class LoadMoreTask extends AsyncTask<String, String, String> {

        public ApiClient api = null;

        public List<DrawProduct> loadedItems = null;

        public List<DrawProduct> items = null;

        // Copy of the shown list, taken on the UI thread when the task is created.
        private List<DrawProduct> shownItems = null;

        // Tab this task loads for, taken when the task is created.
        public String sortType;

        public LoadMoreTask() {
            sortType = RaffleMallFragment.this.sortType;
            // The copy is taken on the UI thread because doInBackground runs on a worker thread
            // while the fragment's list may be cleared or refilled.
            shownItems = new ArrayList<DrawProduct>(RaffleMallFragment.this.items);
            api = new ApiClient(context);
            items = new ArrayList<DrawProduct>();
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

            String result = null;

            List<DrawProduct> shownItems = this.shownItems;
            // With nothing shown there is no last time to continue from, so result stays null;
            // onPostExecute then takes the final branch with an empty items list and only stops
            // the loading indicator.
            if (null != shownItems && shownItems.size() > 0) {
                // the last shown item marks where the next page starts
                String lastTime = shownItems.get(shownItems.size() - 1).getTime();
                // The network is checked again here because it may have dropped since onLoad
                // checked it.
                if (SystemUtil.isNetworkConnected(context)) {
                    loadedItems = api.getDrawProducts(new DefaultResultListener(), ((BaseFragmentActivity) context).getLoginConfig().getUserId(), 4, "2", lastTime, sortType);
                    if (loadedItems == null) {
                        result = "ERROR_NET";
                    } else if (loadedItems.size() < 4) {
                        items = loadedItems;
                        result = "NO_DATA";
                    } else {
                        items = loadedItems;
                        result = "success";
                    }
                } else {
                    result = "NO_NET";
                }
            }

            return result;

        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);


            if (isCancelled()) {
                return;
            }
            // A page for a tab that is no longer selected is dropped.
            if (!sortType.equals(RaffleMallFragment.this.sortType)) {
                refreshLayout.setLoading(false);
                return;
            }

            if ("NO_NET".equals(result)) {
                refreshLayout.setLoading(false);
                ToastUtil.show(context.getResources().getString(R.string.no_network_note));
                return;
            }

            if ("ERROR_NET".equals(result)) {
                refreshLayout.setLoading(false);
                ToastUtil.show(context.getResources().getString(R.string.io_exception));
                return;
            }

            if ("NO_DATA".equals(result)) {
                // Products are appended only when the tab already has a non-empty cached list, and
                // any product the list already contains (by equals) is skipped, so overlapping
                // pages add no duplicates.
                for (int i = 0; i < items.size(); i++) {
                    if (listCache.containsKey(sortType) && listCache.get(sortType) != null && listCache.get(sortType).size() > 0 && !listCache.get(sortType).contains(items.get(i))) {
                        listCache.get(sortType).add(items.get(i));
                    }
                }
                // Turning off more-data makes later onLoad calls stop at once instead of sending
                // requests.
                refreshLayout.setMoreData(false);
                ToastUtil.show(context.getResources().getString(R.string.datas_loaded_over));
            } else {
                for (int i = 0; i < items.size(); i++) {
                    if (listCache.containsKey(sortType) && listCache.get(sortType) != null && listCache.get(sortType).size() > 0 && !listCache.get(sortType).contains(items.get(i))) {
                        listCache.get(sortType).add(items.get(i));
                    }
                }
            }

            // The shown list is rebuilt from the cache so that the grid and the cache hold the
            // same products in the same order.
            if (listCache.containsKey(sortType) && listCache.get(sortType) != null && listCache.get(sortType).size() > 0) {
                RaffleMallFragment.this.items.clear();
                RaffleMallFragment.this.items.addAll(listCache.get(sortType));
            }

            adapter.notifyDataSetChanged();
            refreshLayout.setLoading(false);
        }
    }

}
