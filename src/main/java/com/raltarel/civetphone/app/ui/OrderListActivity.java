/*
 * Shows the signed-in account's orders in a list with five status tabs, fetching pages in
 * background tasks from DataGateway and caching each tab's orders in a static map keyed by a
 * status string. onCreate clears that cache, initView finds the views, and init attaches the
 * adapter and starts the first fetch for the "all" key. A tab click sets statusKey and orderStatus
 * together, then either copies the cached entry into orderList or clears the list and fetches.
 * LoadOrdersTask merges a first page into the cache and LoadMoreTask appends later pages; both
 * then refill orderList from the entry for statusKey. A 303 result from the detail screen edits
 * the cached orders in place.
 */
package com.raltarel.civetphone.app.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.view.widget.FriendView.SwipeRefreshAndLoadMoreLayout;
import app.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.adapter2.OrderListAdapter;
import api.bridge.DataGateway;
import app.dialog.DialogHelper;
import app.api.DefaultResultListener;
import model.Order;
import trace.ClickTracer;
import app.util.ImageLoader;
import app.util.SystemUtil;

public class OrderListActivity extends BaseActivity{
	
	/**
	 * Order lists keyed by the statusKey values "all", "pending", "processing", "waitrecieve" and
	 * "returned". It is static, so it outlives the activity instance, which is why onCreate clears
	 * it. A key that is present counts as cached even when its list is empty, and tab clicks then
	 * skip the server.
	 */
	public static HashMap<String, List<Order>> bufferOrderList = new HashMap<String, List<Order>>();
	public ListView listView;
	public LinearLayout wholeLayout;
	public LinearLayout netLayout;
	public LoadOrdersTask loadTask = null;
	public LoadMoreTask loadMoreTask = null;
	
	/**
	 * Passed to startActivityForResult when opening an order; onActivityResult acts only when this
	 * code comes back with result code 303.
	 */
	public  static final int NEW_REQUEST_CODE=333;
	public DialogHelper loadingDialog;
	/**
	 * Read from the "order_id" intent extra in init.
	 */
	public String orderId = null;
	
	/**
	 * Backing list handed to OrderListAdapter in init. Every refresh uses clear and addAll instead
	 * of assigning a new list, so the instance given to the adapter stays the one being changed.
	 */
	public List<Order> orderList;
	public SwipeRefreshAndLoadMoreLayout refreshLayout;//下拉刷新视图
	public OrderListAdapter adapter;
	
	public LinearLayout emptyLayout;
	public TextView emptyTextTop;
	public TextView emptyTextDown;
	public ImageView emptyImage;
	public Button retryButton;
	
	/**
	 * Indices 0 to 4 follow the tab order all, unpaid, paid, receive, returned; updateTabSelection
	 * indexes this array and menuTexts by the same tab number.
	 */
	public RelativeLayout[] menuLayouts = null; // 选项卡 对应布局
	/**
	 * Starts at 0 so the "all" tab counts as selected; a first updateTabSelection(0) changes
	 * nothing.
	 */
	public int currentTab = 0; // 当前选项卡

	public int pageNum = 1; // 第一页
	public int pageDataNum =10; // 每页条数
	/**
	 * orderStatus only picks the empty-state text and button, while statusKey is both the server
	 * filter and the cache key; the tab listener always sets the two as a pair.
	 */
	public OrderStatus orderStatus; // 订单列表状态
	public String statusKey = "all";
	
	//定义订单列表的状态
	public enum OrderStatus{
		/**
		 * Tab mapping used by menuClickListener: ALLORDER to "all", WAITPAY to "pending", WAITSEND
		 * to "processing", WAITRECIEVE to "waitrecieve", RETREAT to "returned".
		 */
		ALLORDER, WAITPAY, WAITSEND, WAITRECIEVE, RETREAT
	}
	
	public TextView[] menuTexts = null; // 标题对应的选项卡
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.orderlist);
		initTopBar(getResources().getString(R.string.order_list));
		// Without this clear, a new instance would show the previous instance's lists and tab
		// clicks would treat those keys as already loaded.
		if(bufferOrderList!=null){
			
			bufferOrderList.clear();
		}
		
		// initView must run first because init uses listView and refreshLayout, and loadOrders
		// inside init calls refreshLayout.
		initView();
		init();
	}

	
	public final void initView(){
        loadingDialog = new DialogHelper(this);
		refreshLayout = (SwipeRefreshAndLoadMoreLayout) findViewById(R.id.order_refresh_view);
		emptyLayout = (LinearLayout) findViewById(R.id.empty_show);
		emptyImage = (ImageView) findViewById(R.id.empty_image);
		emptyTextTop = (TextView) findViewById(R.id.thost_top);
		emptyTextDown = (TextView) findViewById(R.id.thost_down);
		retryButton = (Button) findViewById(R.id.btn_try_do);
		orderList = new ArrayList<Order>();
		
		listView = (ListView) findViewById(R.id.order_listview);
		netLayout = (LinearLayout) findViewById(R.id.net_layout);
		wholeLayout = (LinearLayout) findViewById(R.id.whole_layout);
		// The network is checked once here to choose between the content layout and the no-network
		// layout; nothing in this class switches them back later.
		if (SystemUtil.isNetworkConnected(OrderListActivity.this.context)) {
			wholeLayout.setVisibility(View.VISIBLE);
			netLayout.setVisibility(View.GONE);
		} else {
			wholeLayout.setVisibility(View.GONE);
			netLayout.setVisibility(View.VISIBLE);
		}

		// All five tab layouts share menuClickListener, which tells them apart by view id.
		menuLayouts = new RelativeLayout[5];
		menuLayouts[0] = (RelativeLayout) findViewById(R.id.menu_allorder_layout);
		menuLayouts[1] = (RelativeLayout) findViewById(R.id.menu_unpay_layout);
		menuLayouts[2] = (RelativeLayout) findViewById(R.id.menu_payed_layout);
		menuLayouts[3] = (RelativeLayout) findViewById(R.id.menu_reciece_layout);
		menuLayouts[4] = (RelativeLayout) findViewById(R.id.menu_retreat_layout);
		menuLayouts[0].setOnClickListener(menuClickListener);
		menuLayouts[1].setOnClickListener(menuClickListener);
		menuLayouts[2].setOnClickListener(menuClickListener);
		menuLayouts[3].setOnClickListener(menuClickListener);
		menuLayouts[4].setOnClickListener(menuClickListener);
		
		menuTexts = new TextView[5];
		menuTexts[0] = (TextView) findViewById(R.id.menu_all_tv);
		menuTexts[1] = (TextView) findViewById(R.id.menu_pay_tv);
		menuTexts[2] = (TextView) findViewById(R.id.menu_send_tv);
		menuTexts[3] = (TextView) findViewById(R.id.menu_recieve_tv);
		menuTexts[4] = (TextView) findViewById(R.id.menu_retreat_tv);

	}
	
	public final void init(){
		orderStatus = OrderStatus.ALLORDER;
		orderId = getIntent().getStringExtra("order_id");
		adapter = new OrderListAdapter(this,orderList);
		listView.setAdapter(adapter);
		// Starts the first fetch for ALLORDER with the default statusKey "all", before the refresh
		// layout's listeners are attached below.
		loadOrders();
		refreshLayout.setColorSchemeColors(Color.BLUE, Color.RED, Color.YELLOW, Color.GREEN);
		refreshLayout.bindListView(OrderListActivity.this.context,listView);
		refreshLayout.setMoreData(true);
		refreshLayout.setEnabled(false);
		refreshLayout.setOnLoadListener(new SwipeRefreshAndLoadMoreLayout.LoadMoreListener() {
			
			@Override
			public void onLoadMore() {
			// Each branch that does not start a LoadMoreTask clears the loading state itself; a
			// started task clears it in onPostExecute.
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
		listView.setOnItemClickListener(itemClickListener);
		
	}
	
	/**
	 * Reads the clicked order from the cache entry for statusKey instead of orderList; the two
	 * match because orderList is refilled from that entry. The try/finally pairs ClickTracer's end
	 * call with its start even if starting the activity throws.
	 */
	public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			ClickTracer.onItemClickStart(view, position);
			try {
				Intent intent = new Intent(context, OrderDetailAvtivity.class);
				intent.putExtra("order_id", bufferOrderList.get(statusKey).get(position).getOrderId());
				startActivityForResult(intent, NEW_REQUEST_CODE);
			} finally {
				ClickTracer.onItemClickEnd();
			}
		}
	};
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// The detail screen returns the order's new status under "order_status" and its id under
		// "order_no".
		if (resultCode == 303 && requestCode == NEW_REQUEST_CODE) {
			Bundle bundle = intent.getExtras();
			
			String order_status = bundle.getString("order_status");
			String order_no = bundle.getString("order_no");
			Order order = null;
			// Looks up the returned order in the current tab's cache by comparing order ids.
			if (bufferOrderList != null && bufferOrderList.containsKey(statusKey)) {
				for (int i = 0; i < bufferOrderList.get(statusKey).size(); i++) {
					if (bufferOrderList.get(statusKey).get(i).getOrderId().equals(order_no)) {
						order = bufferOrderList.get(statusKey).get(i);
						break;
					}
				}
			}
			// Runs only when the status changed. The order is then removed from "pending", the
			// matching "all" entry gets the new status, and that object is put at the front of
			// "processing". For example, an order paid from the pending tab leaves pending, and if
			// "processing" is loaded it appears at its top.
			if (order != null && !order_status.equals(order.getStatus())) {
				
				// 修改待付款订单 改变状态
				if (bufferOrderList != null && bufferOrderList.containsKey("pending")) {
					for (int i = 0; i < bufferOrderList.get("pending").size(); i++) {
						if (bufferOrderList.get("pending").get(i).getOrderId().equals(order_no)) {
							order = bufferOrderList.get("pending").get(i);
							bufferOrderList.get("pending").remove(order);
							break;
						}
					}
				}
				// 修改全部订单 改变状态
				if (bufferOrderList != null && bufferOrderList.containsKey("all")) {
					for (int i = 0; i < bufferOrderList.get("all").size(); i++) {
						if (bufferOrderList.get("all").get(i).getOrderId().equals(order_no)) {
							order = bufferOrderList.get("all")
									.get(i);
							order.setStatus(order_status);
							break;
						}
					}
				}
				// 修改已付款订单 改变状态
				if (order != null) {
					if (!order_status
							.endsWith(getResources().getString(R.string.status_canceled))) {
						// An absent or empty "processing" entry is left untouched. A status ending
						// in the canceled text is never added.
						if (bufferOrderList != null && bufferOrderList.get("processing") != null && bufferOrderList.get("processing").size() > 0) {
							bufferOrderList.get("processing").add(0, order);
						}
					}
				}
				if (orderId != null) {
					// 比较结果未被使用
					orderId.equals(order.getOrderId());
				}
				// Refills the visible list from the current tab's cache so it shows the edits made
				// above.
				if (bufferOrderList.containsKey(statusKey) && bufferOrderList.get(statusKey) != null) {
					orderList.clear();
					orderList.addAll(bufferOrderList.get(statusKey));
				}
				adapter.notifyDataSetChanged();
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Nulling adapter makes any task still running return early from onPostExecute through its
		// adapter == null check. LoadMoreTask also checks orderList for null before using it.
		if(loadingDialog!=null){
			loadingDialog.dismiss();
		}
		loadingDialog = null;
		adapter = null;
		orderList = null;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Shows the wait dialog, resets the has-more flag and fetches the first page for the current
	 * orderStatus. The task reads statusKey from the field rather than taking it as an argument.
	 * Without network it only shows a toast and stops the refresh indicator.
	 */
	public final void loadOrders() {
		try {
			if (SystemUtil.isNetworkConnected(OrderListActivity.this.context)) {
				showProgressDialog(getResources().getString(R.string.wait));
				refreshLayout.setMoreData(true);
				loadTask = new LoadOrdersTask(orderStatus);
				loadTask.execute();
			} else {
				ToastUtil.show(getResources().getString(R.string.check_connection));
				refreshLayout.setRefreshing(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Loads the first page of up to 10 orders for statusKey and merges it into the cache. In
	 * onPostExecute it rebuilds orderList and shows either the list or a per-status empty view.
	 */
	public class LoadOrdersTask extends AsyncTask<String, String, String> {
		public DataGateway api = null;
		public List<Order> results = null;
		/**
		 * Captured when the task is created and used only for the empty-state text. statusKey is
		 * read from the activity field each time doInBackground and onPostExecute run.
		 */
		public OrderStatus status;

		public LoadOrdersTask(OrderStatus status) {
			api = new DataGateway(OrderListActivity.this.context);
			results = new ArrayList<Order>();
			this.status = status;
		}
		
		/**
		 * Returns "ERROR_NET" when the gateway returns null and "success" otherwise, or null if
		 * already cancelled. It asks for page 1 of size 10 with empty trailing arguments, where
		 * LoadMoreTask passes "1" and a page key.
		 */
		public String doInBackground(String... p) {
			if (isCancelled()) {
				return null;
			}

				List<Order> orderList = null;
				DefaultResultListener listener = new DefaultResultListener();
				orderList = api.listEntriesFiltered(listener, "", getLoginConfig().getAccount(), statusKey, 1, 10, "", "");
				if (orderList == null) {
					return "ERROR_NET";
				} else {
					results.addAll(orderList);
				}
			return "success";
		}
		
		@Override
		public void onPostExecute(String result) {
			super.onPostExecute(result);
			
			if (isCancelled()) {
				return;
			}
			if (adapter==null) {
				return;
			}
			// Merge rules by page size. A full page of 10 or more replaces the cache entry,
			// dropping any pages appended earlier; for example, 25 cached orders become the 10
			// just fetched. With 1 to 9 results, orders whose id is already cached are dropped and
			// the rest go to the front. With 0 results an empty list is stored, so the key now
			// counts as cached.
			if("success".equals(result)){
				if (results.size() >= 10) {
					if (bufferOrderList.containsKey(statusKey)) {
						bufferOrderList.remove(statusKey);
						bufferOrderList.put(statusKey, results);
					} else {
						bufferOrderList.put(statusKey, results);
					}
				} else if (results.size()> 0){
					if (bufferOrderList.containsKey(statusKey) && bufferOrderList.get(statusKey) != null && bufferOrderList.get(statusKey).size() > 0) {
						// Walks results backwards so results.remove(i) cannot shift an element
						// that has not been checked yet.
						for (int i = results.size() - 1; i >= 0; i--) {
							for (int j = 0; j < bufferOrderList.get(statusKey).size(); j++) {
								if (bufferOrderList.get(statusKey).get(j).getOrderId().equals(results.get(i).getOrderId())) {
									results.remove(i);
									break;
								}
							}
						}
					}
					// When the key exists, the new orders go to the front of its list; otherwise
					// the results list itself becomes the entry.
					if (bufferOrderList.containsKey(statusKey) && bufferOrderList.get(statusKey) != null && bufferOrderList.get(statusKey).size() > 0) {
						bufferOrderList.get(statusKey).addAll(0, results);
					} else if (bufferOrderList.containsKey(statusKey)) {
						bufferOrderList.get(statusKey).addAll(0, results);
					} else {
						bufferOrderList.put(statusKey, results);
					}
				} else {
					if (bufferOrderList.containsKey(statusKey)) {
						bufferOrderList.get(statusKey).addAll(0, results);
					} else {
						bufferOrderList.put(statusKey, results);
					}
				}
				
				// orderList is refilled only from a non-empty entry. After a tab switch it was
				// already cleared before loadOrders, so an empty result leaves it empty and the
				// empty view is shown.
				if(bufferOrderList.containsKey(statusKey) && bufferOrderList.get(statusKey) != null && bufferOrderList.get(statusKey).size() > 0) {
					orderList.clear();
					orderList.addAll(bufferOrderList.get(statusKey));
				}
				
				adapter.notifyDataSetChanged();
				if (orderList != null && orderList.size() > 0) {
					emptyLayout.setVisibility(View.GONE);
					refreshLayout.setVisibility(View.VISIBLE);
				} else {
					emptyLayout.setVisibility(View.VISIBLE);
					refreshLayout.setVisibility(View.GONE);
					// Stays -1 when the theme index is outside 0 to 2 and is passed to ImageLoader
					// unchanged.
					int drawable = -1;
					String text = "";
					if ((AppContext.themeIndex == 0) ||(AppContext.themeIndex == 1 )||(AppContext.themeIndex == 2)) {
						drawable = R.drawable.pic_empty;
					} 
					
					
					// Only the all-orders tab shows retryButton, labelled with the look text; each
					// other tab hides it and sets its own message.
					switch (status) {
					case ALLORDER:
							text = OrderListActivity.this.context.getResources().getString(R.string.no_any_order);
							retryButton.setVisibility(View.VISIBLE);
							retryButton.setText(R.string.look);
						break;
					case WAITPAY:
						
						
						text = OrderListActivity.this.context.getResources().getString(R.string.no_waitpay_order);
						retryButton.setVisibility(View.GONE);
						break;
					case WAITSEND:
						
						
						text = OrderListActivity.this.context.getResources().getString(R.string.no_waitdeliver_order);
						retryButton.setVisibility(View.GONE);
						break;
					case WAITRECIEVE:

						
						text = OrderListActivity.this.context.getResources().getString(R.string.no_waitrecieve_order);
						retryButton.setVisibility(View.GONE);
						break;
					case RETREAT:
						
						
						text = OrderListActivity.this.context.getResources().getString(R.string.no_retreat_order);
						retryButton.setVisibility(View.GONE);
						break;
					default:
						break;			
					}
					ImageLoader.loadOriginalSize(drawable, emptyImage, OrderListActivity.this.context);
					emptyTextTop.setText(text);
				}
			}else if("ERROR_NET".equals(result)){
					ToastUtil.show(getResources().getString(R.string.io_exception));
			}
			// Reached on both the success and "ERROR_NET" paths; the early returns above skip it.
			dismissProgressDialog();
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		public void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);

		}
	}
	
	/**
	 * Fetches the next page after the last order currently in orderList, using that order's page
	 * key, and appends it to the cache entry for statusKey.
	 */
	public class LoadMoreTask extends AsyncTask<String, String, String> {

		public DataGateway api = null;
		public List<Order> results = null;
		
		public LoadMoreTask() {
			api = new DataGateway(OrderListActivity.this.context);
			results = new ArrayList<Order>();
		}
		
		@Override
		public String doInBackground(String... p) {
			if (isCancelled()) {
				return null;
			}
			
			// With an empty or null orderList nothing is fetched and null is returned.
			// onPostExecute then takes its last branch with no results and only clears the loading
			// state.
			if (orderList != null&& orderList.size() > 0) {
				String lastId = orderList.get(orderList.size() - 1).getPageKey();
				if (SystemUtil.isNetworkConnected(OrderListActivity.this.context)) {
					// A page shorter than 10 returns "NO_DATA", which marks the last page. The
					// network is checked again here because it can drop after onLoadMore started
					// the task.
					List<Order>	orderList=api.listEntriesFiltered(new DefaultResultListener(), "", getLoginConfig().getAccount(), statusKey, 1, 10, "1", lastId);
					if (orderList == null) {
						return "ERROR_NET";
					} else {
						results = orderList;
						if (results.size() < 10) {
							return "NO_DATA";
						}
					}
				} else {
					return "NO_NET";
				}
			}else {
				return null;
			}
			
			return "success";
		}
		@Override
		public void onPostExecute(String result) {
			super.onPostExecute(result);
			if (isCancelled()) {
				return;
			}
			if (adapter == null) {
				return;
			}
			if ("NO_NET".equals(result)) {
				refreshLayout.setLoading(false);
				ToastUtil.show(getResources().getString(R.string.no_network_note));
				return;
			} else if ("ERROR_NET".equals(result)) {
				refreshLayout.setLoading(false);
				ToastUtil.show(getResources().getString(R.string.io_exception));
				return;
			}else if ("NO_DATA".equals(result)) {
				// A short last page is still appended, and setMoreData(false) then stops
				// onLoadMore from starting tasks until a tab click or loadOrders sets it back to
				// true.
				for (int i = 0; i < results.size(); i++) {
					// Appends only to an existing, non-empty entry. It uses List.contains, so
					// duplicates are judged by Order.equals, unlike the order-id comparison in
					// LoadOrdersTask.
					if (bufferOrderList != null && bufferOrderList.containsKey(statusKey) && bufferOrderList.get(statusKey) != null && bufferOrderList.get(statusKey).size() > 0&&!bufferOrderList.get(statusKey).contains(results.get(i))) {
						bufferOrderList.get(statusKey).add(results.get(i));
					}
				}
				refreshLayout.setMoreData(false);
				ToastUtil.show(getResources().getString(R.string.datas_loaded_over));
			} else {
				for (int i = 0; i < results.size(); i++) {
					if (bufferOrderList != null && bufferOrderList.containsKey(statusKey) && bufferOrderList.get(statusKey) != null && bufferOrderList.get(statusKey).size() > 0&&!bufferOrderList.get(statusKey).contains(results.get(i))) {
						bufferOrderList.get(statusKey).add(results.get(i));
					}
				}
			}
			
			
			// Refills the visible list from the grown cache entry, then clears the loading state
			// on every path that reaches this point.
			if (bufferOrderList != null && bufferOrderList.containsKey(statusKey) && bufferOrderList.get(statusKey) != null && bufferOrderList.get(statusKey).size() > 0) {
				orderList.clear();
				orderList.addAll(bufferOrderList.get(statusKey));
			}
			adapter.notifyDataSetChanged();
			refreshLayout.setLoading(false);
		}
		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}
	}
	
	/**
	 * Each case resets the has-more flag, highlights its tab and sets orderStatus and statusKey.
	 * It then shows the cached entry if the key exists, even if that entry is empty, or clears the
	 * list and calls loadOrders. getData is true only on the cached path, because after a fetch
	 * LoadOrdersTask updates the empty view itself.
	 */
	public View.OnClickListener menuClickListener = new View.OnClickListener() {
		@SuppressLint("ResourceAsColor")
		public void onClick(View view) {
			ClickTracer.onClickStart(view);
			try {
			boolean getData = false; // 默认不获取数据
			
			switch (view.getId()) {
			case R.id.menu_allorder_layout: // 全部			
				refreshLayout.setMoreData(true);
				updateTabSelection(0);
				orderStatus = OrderStatus.ALLORDER;
				statusKey = "all";
				// 有缓存
				if (bufferOrderList != null && bufferOrderList.containsKey(statusKey)) {
					getData = true;
					orderList.clear();
					orderList.addAll(bufferOrderList.get(statusKey));
					adapter.notifyDataSetChanged();
				// 无缓存 从服务器获取
				} else {
					
					orderList.clear();
					adapter.notifyDataSetChanged();
					loadOrders();
				} 
				break;
			case R.id.menu_unpay_layout: // 待付款
				refreshLayout.setMoreData(true);
				updateTabSelection(1);
				orderStatus = OrderStatus.WAITPAY;
				statusKey = "pending";
				if (bufferOrderList != null && bufferOrderList.containsKey(statusKey)) {
					getData = true;
					orderList.clear();
					orderList.addAll(bufferOrderList.get(statusKey));
					adapter.notifyDataSetChanged();	
				// 无缓存 从服务器获取
				} else {
					
					orderList.clear();
					adapter.notifyDataSetChanged();
					loadOrders();
				}
				break;
			case R.id.menu_payed_layout: // 已付款
				refreshLayout.setMoreData(true);
				updateTabSelection(2);
				orderStatus = OrderStatus.WAITSEND;
				statusKey = "processing";
				// 有缓存
				if (bufferOrderList != null && bufferOrderList.containsKey(statusKey)) {
					getData = true;
					orderList.clear();
					orderList.addAll(bufferOrderList.get(statusKey));
					adapter.notifyDataSetChanged();
				// 无缓存 从服务器获取
				} else {
					
					orderList.clear();
					adapter.notifyDataSetChanged();
					loadOrders();
					
				}
				break;
			case R.id.menu_reciece_layout: // 待收货
				refreshLayout.setMoreData(true);
				updateTabSelection(3);
				orderStatus = OrderStatus.WAITRECIEVE;
				statusKey = "waitrecieve";
				// 有缓存
				if (bufferOrderList != null && bufferOrderList.containsKey(statusKey)) {
					getData = true;
					orderList.clear();
					orderList.addAll(bufferOrderList.get(statusKey));
					adapter.notifyDataSetChanged();
				// 无缓存 从服务器获取
				} else {
					
					orderList.clear();
					adapter.notifyDataSetChanged();
					loadOrders();
				
				}
				break;
			case R.id.menu_retreat_layout: // 退订
				refreshLayout.setMoreData(true);
				updateTabSelection(4);
				orderStatus = OrderStatus.RETREAT;
				statusKey = "returned";
				// 有缓存
				if (bufferOrderList != null && bufferOrderList.containsKey(statusKey)) {
					getData = true;
					orderList.clear();
					orderList.addAll(bufferOrderList.get(statusKey));
					adapter.notifyDataSetChanged();
				// 无缓存 从服务器获取
				} else {
					
					orderList.clear();
					adapter.notifyDataSetChanged();
					loadOrders();
					
				}
				break;
			}
			// Same empty-state choice as LoadOrdersTask.onPostExecute, but keyed by the
			// orderStatus just set, because no task runs on the cached path.
			if (getData) {
				if (orderList != null && orderList.size() > 0) {
					emptyLayout.setVisibility(View.GONE);
					refreshLayout.setVisibility(View.VISIBLE);
				} else {
					emptyLayout.setVisibility(View.VISIBLE);
					refreshLayout.setVisibility(View.GONE);
					int drawable = -1;
					String text = "";
					  if ((AppContext.themeIndex == 0)||(AppContext.themeIndex == 1)||(AppContext.themeIndex == 2)){
						drawable = R.drawable.pic_empty;
					} 
					switch (orderStatus) {
					case ALLORDER:
							text = OrderListActivity.this.context.getResources().getString(R.string.no_any_order);
							retryButton.setVisibility(View.VISIBLE);
							retryButton.setText(R.string.look);
						break;
					case WAITPAY:
						text = OrderListActivity.this.context.getResources().getString(R.string.no_waitpay_order);
						retryButton.setVisibility(View.GONE);
						break;
					case WAITSEND:
						text = OrderListActivity.this.context.getResources().getString(R.string.no_waitdeliver_order);
						retryButton.setVisibility(View.GONE);
						break;
					case WAITRECIEVE:
						text = OrderListActivity.this.context.getResources().getString(R.string.no_waitrecieve_order);
						retryButton.setVisibility(View.GONE);
						break;
					case RETREAT:
						text = OrderListActivity.this.context.getResources().getString(R.string.no_retreat_order);
						retryButton.setVisibility(View.GONE);
						break;
					default:
						break;			
					}
					ImageLoader.loadOriginalSize(drawable, emptyImage, OrderListActivity.this.context);
					emptyTextTop.setText(text);
				}
			}
			} finally {
				ClickTracer.onClickEnd();
			}
		}
	};
	
	/**
	 * Does nothing when nextTab is already selected. Theme indices 0, 1 and 2 apply the same
	 * colors, moving the highlight from the old tab to the new one; any other theme index changes
	 * no colors, but currentTab is still updated.
	 */
	public final void updateTabSelection(int nextTab) {
		if(nextTab != currentTab) {
			if (AppContext.themeIndex==0) {
				menuTexts[currentTab].setTextColor(getResources().getColor(R.color.text_main_color));
				menuLayouts[currentTab].setBackgroundResource(R.color.assist_divide_line_color);
				menuLayouts[nextTab].setBackgroundResource(R.color.main_color_two);
				menuTexts[nextTab].setTextColor(getResources().getColor(R.color.white));
			}else if (AppContext.themeIndex==1) {
				menuTexts[currentTab].setTextColor(getResources().getColor(R.color.text_main_color));
				menuLayouts[currentTab].setBackgroundResource(R.color.assist_divide_line_color);
				menuLayouts[nextTab].setBackgroundResource(R.color.main_color_two);
				menuTexts[nextTab].setTextColor(getResources().getColor(R.color.white));
			}else if (AppContext.themeIndex==2) {
				menuTexts[currentTab].setTextColor(getResources().getColor(R.color.text_main_color));
				menuLayouts[currentTab].setBackgroundResource(R.color.assist_divide_line_color);
				menuLayouts[nextTab].setBackgroundResource(R.color.main_color_two);
				menuTexts[nextTab].setTextColor(getResources().getColor(R.color.white));
			}
			
			
			currentTab = nextTab;
		}
	}
	
	/**
	 * loadingDialog is created in initView and set to null in onDestroy, so these two helpers work
	 * only between those calls.
	 */
	public final void showProgressDialog(String message) {
		loadingDialog.showProgressDialogWithKey("", message, null,false);
	}

	public final void dismissProgressDialog() {
		loadingDialog.dismiss();
	}
}
