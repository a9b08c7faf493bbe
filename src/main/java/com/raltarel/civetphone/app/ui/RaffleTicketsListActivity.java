/*
 * Shows the user's raffle tickets in a list with five status tabs, pull-to-refresh and pull-up
 * paging. Each tab maps to a filter key, and fetched tickets are kept per key in the static
 * bufferOrderList map. The adapter's backing list tickets is cleared and refilled from that map
 * rather than replaced. A tab tap shows the cached list if one exists, otherwise it runs
 * RefreshTicketsTask for a first page of ten; pulling up runs LoadMoreTicketsTask, which appends
 * the next page to the same cache entry. Both tasks fetch through DataGateway off the main thread
 * and touch views only in onPostExecute, which returns early once onDestroy has cancelled the
 * task.
 */
package com.raltarel.civetphone.app.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.raltarel.civetphone.R;
import com.raltarel.view.widget.FriendView.SwipeRefreshAndLoadMoreLayout;
import app.util.ToastUtil;

import app.api.DefaultResultListener;
import app.adapter2.RaffleTicketAdapter;
import app.dialog.DialogHelper;
import app.util.SystemUtil;

import api.bridge.DataGateway;

import model.Ticket;

import trace.ClickTracer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RaffleTicketsListActivity extends BaseActivity{
	public SwipeRefreshAndLoadMoreLayout refreshLayout;

	/**
	 * Backing list handed to the adapter; it is only changed in place with clear and addAll, so
	 * the adapter keeps seeing the same instance.
	 */
	public List<Ticket> tickets;
	public RaffleTicketAdapter adapter;

	public ListView listView;

	/**
	 * Static, so it outlives a single activity instance; onCreate clears it so each opening starts
	 * with no cached tickets. Keys are filterType strings, and each value is the full list shown
	 * for that tab.
	 */
	public static HashMap<String, List<Ticket>> bufferOrderList = new HashMap<String, List<Ticket>>();

	public RefreshTicketsTask refreshTask = null;

	public LoadMoreTicketsTask loadMoreTask = null;

	public RelativeLayout[] menuLayouts = null;

	/**
	 * Index into menuLayouts and menuTextViews of the highlighted tab; it starts at 0, the "all"
	 * tab, matching the initial ticketStatus.
	 */
	public int selectedMenu = 0;

	public DialogHelper progressHelper;

	public int pageNum = 1;

	public int pageDataNum = 10;

	/**
	 * Current cache key and request filter; the tab handler sets it to "all", "2", "0", "1" or
	 * "3".
	 */
	public String filterType = "all";

	public TextView[] menuTextViews = null;

	public static final int NEW_REQUEST_CODE = 333;

	public enum TicketStatus {ALLTICKETS,WAITRESULT,NOT_WIN,WON_AWARD,RECEIVED_AWARD};

	public TicketStatus ticketStatus;

	public LinearLayout wholeLayout,netLayout;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.raffle_tickets_list);
		initTopBar(getResources().getString(R.string.raffle_list));
		if(bufferOrderList!=null){
			bufferOrderList.clear();
		}
		// initView must run before init, because it creates tickets and finds listView and
		// refreshLayout, which init hands to the adapter and binds.
		initView();
		init();

	}

	@Override
	public void onResume(){
		super.onResume();
	}

	@Override
	public void onDestroy(){
		// Cancelling makes isCancelled() true, so the tasks return before touching views of the
		// destroyed activity; the dialog is dismissed here because a cancelled refresh never
		// reaches its own dismiss call.
		if (refreshTask != null) {
			refreshTask.cancel(true);
		}
		if (loadMoreTask != null) {
			loadMoreTask.cancel(true);
		}
		dismissProgressDialog();
		super.onDestroy();
	}

	/**
	 * Pull-to-refresh path. Unlike loadTickets, it shows no progress dialog. Like loadTickets, it
	 * resets the more-data flag.
	 */
	public void headRefresh() {
		try {
            if (SystemUtil.isNetworkConnected(context)) {
                //调用刷新数据方法
                refreshLayout.setMoreData(true);
                refreshTask = new RefreshTicketsTask(ticketStatus);
				refreshTask.execute();
            } else {
                ToastUtil.showToast(getResources().getString(R.string.goods_error));
                // No task will run, so the swipe spinner has to be stopped here.
                refreshLayout.setRefreshing(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
	}


	public final void init(){
		//界面加载后，立即刷新数据
		ticketStatus = TicketStatus.ALLTICKETS;
		// The adapter gets the same list instance that all later code clears and refills.
		adapter = new RaffleTicketAdapter(this, tickets);
        listView.setAdapter(adapter);
		// The first load starts before the listeners are attached and uses the ALLTICKETS status
		// and "all" filter.
		loadTickets();
		//设置刷新颜色
		refreshLayout.setColorSchemeColors(Color.BLUE, Color.RED, Color.YELLOW, Color.GREEN);
		refreshLayout.bindListView(context,listView);
		refreshLayout.setMoreData(true);

		//下拉刷新
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				ClickTracer.onRefreshStart();
				try {
					headRefresh();
				} finally {
					ClickTracer.onRefreshEnd();
				}
			}
		});
		//上拉加载更多
		refreshLayout.setOnLoadListener(new SwipeRefreshAndLoadMoreLayout.LoadMoreListener() {
			@Override
			public void onLoadMore() {
                // Every branch either starts LoadMoreTicketsTask, whose onPostExecute stops
                // loading, or stops the loading indicator directly.
                if (SystemUtil.isNetworkConnected(context)) {
                    // Once a short page has set more-data to false, pulls only stop the indicator
                    // until a refresh sets it back.
                    if (refreshLayout.hasMoreData()) {
                        loadMoreTask = new LoadMoreTicketsTask();
                        loadMoreTask.execute();
                    } else {
                        refreshLayout.setLoading(false);
                    }
                } else {
                    refreshLayout.setLoading(false);
                    ToastUtil.showToast(getResources().getString(R.string.check_connection));
                }
			}
		});

		listView.setOnItemClickListener(itemClickListener);
	}

	public final void initView(){
		progressHelper = new DialogHelper(RaffleTicketsListActivity.this);
		refreshLayout = (SwipeRefreshAndLoadMoreLayout) findViewById(R.id.order_refresh_view);
		tickets = new ArrayList<Ticket>();

        listView = (ListView)findViewById(R.id.raffle_listview);
		netLayout = (LinearLayout) findViewById(R.id.net_layout);
		wholeLayout = (LinearLayout) findViewById(R.id.whole_layout);

		// Chooses between the content layout and the no-network layout once, at creation only.
		if(SystemUtil.isNetworkConnected(context)){
				wholeLayout.setVisibility(View.VISIBLE);
				netLayout.setVisibility(View.GONE);
		}else{
			wholeLayout.setVisibility(View.GONE);
			netLayout.setVisibility(View.VISIBLE);
		}

		// Order matters: index i of menuLayouts and menuTextViews is the same tab, and selectMenu
		// indexes both arrays with the tab position.
		menuLayouts = new RelativeLayout[5];
		menuLayouts[0] = (RelativeLayout)findViewById(R.id.menu_allorder_layout);
		menuLayouts[1] = (RelativeLayout)findViewById(R.id.menu_unpay_layout);
		menuLayouts[2] = (RelativeLayout)findViewById(R.id.menu_payed_layout);
		menuLayouts[3] = (RelativeLayout)findViewById(R.id.menu_reciece_layout);
		menuLayouts[4] = (RelativeLayout)findViewById(R.id.menu_retreat_layout);

		menuLayouts[0].setOnClickListener(menuClickListener);
		menuLayouts[1].setOnClickListener(menuClickListener);
		menuLayouts[2].setOnClickListener(menuClickListener);
		menuLayouts[3].setOnClickListener(menuClickListener);
		menuLayouts[4].setOnClickListener(menuClickListener);

		menuTextViews = new TextView[5];
		menuTextViews[0] = (TextView)findViewById(R.id.menu_all_tv);
		menuTextViews[1] = (TextView)findViewById(R.id.menu_pay_tv);
		menuTextViews[2] = (TextView)findViewById(R.id.menu_send_tv);
		menuTextViews[3] = (TextView)findViewById(R.id.menu_recieve_tv);
		menuTextViews[4] = (TextView)findViewById(R.id.menu_retreat_tv);
	}

	public OnClickListener menuClickListener = new OnClickListener() {

		@SuppressLint("ResourceAsColor")
		@Override
		public void onClick(View v) {
			ClickTracer.onClickStart(v);
			try {
				switch (v.getId()) {
					// 全部
					case R.id.menu_allorder_layout: {
						// Each case follows the same steps: start the spinner, highlight the tab,
						// set the status and filter key, then either show the cached list for that
						// key or clear the list and fetch. For example, opening "2" for the first
						// time finds no entry, so the list is emptied and loadTickets runs;
						// tapping "2" again after that refresh has stored a list copies it in and
						// stops the spinner with no request.
						refreshLayout.setRefreshing(true);
						selectMenu(0);
						ticketStatus = TicketStatus.ALLTICKETS;
						filterType = "all";
						// On a cache hit the case breaks out early, so no request is made.
						if ((bufferOrderList != null)
								&& bufferOrderList
								.containsKey(filterType)) {
							tickets.clear();
							tickets.addAll(bufferOrderList
									.get(filterType));
							adapter.notifyDataSetChanged();
							refreshLayout.setRefreshing(false);
							break;
						}
						tickets.clear();
						loadTickets();
						break;
					}
					// 等待开奖
					case R.id.menu_unpay_layout: {
						refreshLayout.setRefreshing(true);
						selectMenu(1);
						ticketStatus = TicketStatus.WAITRESULT;
						filterType = "2";
						if ((bufferOrderList != null)
								&& bufferOrderList
								.containsKey(filterType)) {
							tickets.clear();
							tickets.addAll(bufferOrderList
									.get(filterType));
							adapter.notifyDataSetChanged();
							refreshLayout.setRefreshing(false);
							break;
						}
						tickets.clear();
						loadTickets();
						break;
					}
					// 未中奖
					case R.id.menu_payed_layout: {
						refreshLayout.setRefreshing(true);
						selectMenu(2);
						ticketStatus = TicketStatus.NOT_WIN;
						filterType = "0";
						if ((bufferOrderList != null)
								&& bufferOrderList
								.containsKey(filterType)) {
							tickets.clear();
							tickets.addAll(bufferOrderList
									.get(filterType));
							adapter.notifyDataSetChanged();
							refreshLayout.setRefreshing(false);
							break;
						}
						tickets.clear();
						loadTickets();
						break;
					}
					// 已中奖
					case R.id.menu_reciece_layout: {
						refreshLayout.setRefreshing(true);
						selectMenu(3);
						ticketStatus = TicketStatus.WON_AWARD;
						filterType = "1";
						if ((bufferOrderList != null)
								&& bufferOrderList
								.containsKey(filterType)) {
							tickets.clear();
							tickets.addAll(bufferOrderList
									.get(filterType));
							adapter.notifyDataSetChanged();
							refreshLayout.setRefreshing(false);
							break;
						}
						tickets.clear();
						loadTickets();
						break;
					}

					// 已领奖
					case R.id.menu_retreat_layout: {
						refreshLayout.setRefreshing(true);
						selectMenu(4);
						ticketStatus = TicketStatus.RECEIVED_AWARD;
						filterType = "3";
						if ((bufferOrderList != null)
								&& bufferOrderList
								.containsKey(filterType)) {
							tickets.clear();
							tickets.addAll(bufferOrderList
									.get(filterType));
							adapter.notifyDataSetChanged();
							refreshLayout.setRefreshing(false);
							break;
						}
						tickets.clear();
						loadTickets();
						break;
					}
				}
			} finally {
				ClickTracer.onClickEnd();
			}
		}
	};

	/**
	 * Restores the old tab's text colour and background, then shows the new tab in white on the
	 * pressed background. Tapping the tab that is already selected changes nothing.
	 */
	public final void selectMenu(int position) {

		if (position != selectedMenu) {
			menuTextViews[selectedMenu].setTextColor(getResources()
					.getColorStateList(R.drawable.menu_mall_color));
			menuLayouts[selectedMenu]
					.setBackgroundResource(R.color.mall_normal_bg);
			menuLayouts[position]
					.setBackgroundResource(R.color.mall_pressed_bg);
			menuTextViews[position].setTextColor(Color.WHITE);
			selectedMenu = position;
		}
	}

	public OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
			ClickTracer.onItemClickStart(view, position);
			try {
				Intent intent = new Intent();
				intent.setClass(RaffleTicketsListActivity.this.context, RaffleTicketDetailActivity.class);
				// The row position is looked up in the cached list for the current filter, not in
				// tickets. The two line up because tickets is refilled as a copy of that cached
				// list before the adapter is notified.
				intent.putExtra("ticket_id", bufferOrderList.get(filterType).get(position).getTicketId());
				startActivity(intent);
			} finally {
				ClickTracer.onItemClickEnd();
			}
		}
	};

	public final void showProgressDialog(String message) {
		progressHelper.showProgressDialogWithKey("", message, null, false);
	}

	public final void dismissProgressDialog() {
		progressHelper.dismiss();
	}

	public final void loadTickets() {
        try {
            if (SystemUtil.isNetworkConnected(context)) {
                // The dialog opened here is closed by RefreshTicketsTask.onPostExecute, or by
                // onDestroy if the activity goes away first.
                showProgressDialog(getResources().getString(R.string.wait));
                refreshLayout.setMoreData(true);
                refreshTask = new RefreshTicketsTask(ticketStatus);
				refreshTask.execute();
            } else {
                ToastUtil.showToast(getResources().getString(R.string.check_connection));
                refreshLayout.setRefreshing(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
	}


	public class RefreshTicketsTask extends AsyncTask<String, String, String> {
		public DataGateway api = null;

		/**
		 * Copied when the task is created, so a result that arrives after the user has switched
		 * tabs is still stored under the tab it was requested for.
		 */
		private final String filterType = RaffleTicketsListActivity.this.filterType;

		public List<Ticket> tickets = null;



		public RefreshTicketsTask(TicketStatus ticketStatus) {
			super();
			api = new DataGateway(context);
			tickets = new ArrayList<Ticket>();

		}

		public void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Runs off the main thread and asks for page 1 with ten rows. It returns null if cancelled
		 * before starting, ERROR_NET when the gateway returns null, and otherwise success with
		 * tickets filled.
		 */
		public String doInBackground(String... params) {
			if (isCancelled()) {
				return null;
			}
			List<Ticket> tmp = api.listSummaries(
					new DefaultResultListener(),"",getLoginConfig().getUserId(),filterType,1, 10,"1","1997-10-10 00:00:00");
			if (tmp ==null) {
				return "ERROR_NET";
			}
			tickets.addAll(tmp);

			return "success";
		}

		public void onPostExecute(String result) {
			super.onPostExecute(result);
			if (isCancelled()) {
				return;
			}
			if ("success".equals(result)) {

				// Removing the old entry means the freshly fetched page replaces, rather than
				// merges into, the cached list for this filter. The visible list is cleared only
				// if the user is still on that filter.
				if (bufferOrderList != null
						&& bufferOrderList.containsKey(filterType)) {
					bufferOrderList.remove(filterType);
					if (filterType.equals(RaffleTicketsListActivity.this.filterType)) {
						RaffleTicketsListActivity.this.tickets.clear();
					}
				}
				if (tickets.size()>=10) {
					if (bufferOrderList.containsKey(filterType)) {
						bufferOrderList.remove(filterType);
						bufferOrderList.put(filterType, tickets);
					} else {
						bufferOrderList.put(filterType, tickets);
					}
				} else if(tickets.size()>0){
					if (bufferOrderList.containsKey(filterType) && bufferOrderList.get(filterType)!=null && bufferOrderList.get(filterType).size()>0) {
						//数据不足10个的时候，需要去除重复的项
						for (int k = tickets.size()-1; k >= 0; k--) {
							for (int i=0; i<bufferOrderList.get(filterType).size(); i++) {
								if (bufferOrderList.get(filterType).get(i).getTicketId().equals(tickets.get(k).getTicketId())) {
									tickets.remove(k);
									break;
								}
							}
						}
					}
					if (bufferOrderList.containsKey(filterType) && bufferOrderList.get(filterType)!=null && bufferOrderList.get(filterType).size()>0) {
						bufferOrderList.get(filterType).addAll(0, tickets);
					}
					if (bufferOrderList.containsKey(filterType)) {
						bufferOrderList.get(filterType).addAll(0, tickets);
					}else{
						bufferOrderList.put(filterType,tickets);
					}
				}else{
					if (bufferOrderList.containsKey(filterType)) {
						bufferOrderList.get(filterType).addAll(0, tickets);
					}else{
						bufferOrderList.put(filterType,tickets);
					}
				}

				// The visible list is refilled only when the user is still on this filter and the
				// cache entry is non-empty. For example, a refresh for "0" that returns no tickets
				// leaves the list cleared, so the tab shows empty.
				if (filterType.equals(RaffleTicketsListActivity.this.filterType) && bufferOrderList.containsKey(filterType) && bufferOrderList.get(filterType)!=null && bufferOrderList.get(filterType).size()>0) {
					RaffleTicketsListActivity.this.tickets.clear();
					RaffleTicketsListActivity.this.tickets.addAll(bufferOrderList.get(filterType));
				}
				adapter.notifyDataSetChanged();
			} else if ("ERROR_NET".equals(result)) {
				// On a gateway failure the cache and the list stay as they were and only a toast
				// is shown.
				ToastUtil.showToast(getResources().getString(R.string.io_exception));
			}
			// The dialog and the spinner are stopped on every outcome that gets this far,
			// including a null result.
			dismissProgressDialog();
            refreshLayout.setRefreshing(false);
		}

		public void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}
	}



	public class LoadMoreTicketsTask extends
			AsyncTask<String, String, String> {
		public DataGateway api = null;

		public List<Ticket> tickets = null;


		/**
		 * Snapshot of the visible list, taken on the main thread when the task is built, so
		 * doInBackground can read its last ticket without touching the list the UI may change.
		 */
		private List<Ticket> shown = null;

		public LoadMoreTicketsTask() {
			super();
			api = new DataGateway(context);
			tickets = new ArrayList<Ticket>();
			if (RaffleTicketsListActivity.this.tickets != null) {
				shown = new ArrayList<Ticket>(RaffleTicketsListActivity.this.tickets);
			}
		}

		public void onPreExecute() {
			super.onPreExecute();
		}

		public String doInBackground(String... params) {
			if (isCancelled()) {
				return null;
			}
			if(shown!=null&&shown.size()>0) {
				// The last shown ticket's sort key is sent together with "2", where the refresh
				// sends a fixed timestamp with "1". Unlike RefreshTicketsTask, filterType here is
				// the activity's field read at run time. A reply of fewer than ten rows is
				// reported as NO_DATA.
				String sort = shown.get(shown.size() - 1).getSortKey();
				if (SystemUtil.isNetworkConnected(context)) {
					tickets = api.listSummaries(
							new DefaultResultListener(), "",getLoginConfig().getUserId(),filterType,1, 10,"2",sort);
					if(tickets==null){
						return "ERROR_NET";
					}
					if (tickets.size() < 10) {
						return "NO_DATA";
					} else {
						return "success";
					}
				} else {
					return "NO_NET";
				}
			}
			// With nothing on screen there is no sort key, so null is returned. onPostExecute then
			// takes the final branch with the empty list from the constructor, adds nothing, and
			// only stops the loading indicator.
			return null;
		}

		public void onPostExecute(String result) {
			super.onPostExecute(result);
			if (isCancelled()) {
				return;
			}
			if ("NO_NET".equals(result)) {
                // On NO_NET and ERROR_NET the indicator is stopped and nothing is appended.
                refreshLayout.setLoading(false);
				ToastUtil.showToast(getResources().getString(R.string.no_network_note));
				return;
			} else if ("ERROR_NET".equals(result)) {
                refreshLayout.setLoading(false);
				ToastUtil.showToast(getResources().getString(R.string.io_exception));
				return;
			} else if ("NO_DATA".equals(result)) {
				// New tickets are appended only when the filter already has a non-empty cache
				// entry, and contains() skips tickets already held, which relies on Ticket's
				// equality. For example, a cache of A, B, C and a reply of C, D adds only D if the
				// two C tickets compare equal.
				for (int k = 0; k < tickets.size(); k++) {

					if (bufferOrderList.containsKey(filterType) && bufferOrderList.get(filterType)!=null && bufferOrderList.get(filterType).size()>0) {
						if(!bufferOrderList.get(filterType).contains(tickets.get(k))) {
							bufferOrderList.get(filterType).add(
									tickets.get(k));
						}
					}
				}
                // Later pull-ups stop at hasMoreData(); loadTickets and headRefresh set it back to true.
                refreshLayout.setMoreData(false);
				ToastUtil.showToast(getResources().getString(R.string.datas_loaded_over));
			} else {
				// A full page is appended the same way, but more-data stays true so later pulls
				// keep fetching.
				for (int k = 0; k < tickets.size(); k++) {
					if (bufferOrderList.containsKey(filterType) && bufferOrderList.get(filterType)!=null && bufferOrderList.get(filterType).size()>0) {
						if(!bufferOrderList.get(filterType).contains(tickets.get(k))) {
							bufferOrderList.get(filterType).add(
									tickets.get(k));
						}
					}
				}

			}
			// Copies the cache back into the visible list so that item clicks, which index the
			// cache, match the rows on screen.
			if (bufferOrderList.containsKey(filterType) && bufferOrderList.get(filterType)!=null && bufferOrderList.get(filterType).size()>0) {
				RaffleTicketsListActivity.this.tickets.clear();
				RaffleTicketsListActivity.this.tickets.addAll(bufferOrderList.get(filterType));
			}
			adapter.notifyDataSetChanged();
            refreshLayout.setLoading(false);
		}

	}


}
