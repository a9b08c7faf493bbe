/*
 * Shows purchasable virtual goods in a spinner, keeps them in sync between the server and the
 * local MallStore cache, and starts an order for the chosen item. onCreateView inflates the layout
 * and captures the activity context, then onActivityCreated builds the shared goodsList, binds
 * views, attaches the adapter and posts a first load. With network, loadGoods runs GoodsLoadTask,
 * which rewrites the cache and then refills goodsList from it on the main thread; offline it reads
 * the cache directly. A confirmed buy creates the order on a worker thread, hands it to
 * resultHandler, and opens OrderConfirmActivity with request code 521; a 522 result triggers a
 * reload.
 */
package com.raltarel.civetphone.app.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import data.ApiClient;
import app.api.DefaultResultListener;
import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.ui.OrderConfirmActivity;
import com.raltarel.view.widget.FriendView.SwipeRefreshAndLoadMoreLayout;
import app.util.ToastUtil;
import app.dialog.DialogHelper;
import model.Order;
import model.Product;
import app.store.MallStore;
import trace.ClickTracer;
import app.util.SelranoUtil;
import app.util.ImageLoader;
import app.util.SystemUtil;
import app.ui.view.AlertDialogView;

import java.util.ArrayList;
import java.util.List;

/**
 * The lint check is suppressed because of the non-default constructor; its int argument is
 * ignored.
 */
@SuppressLint("ValidFragment")
public class VirtualMallFragment extends BaseFragment {

	/**
	 * Inflated in onCreateView; onActivityCreated falls back to getView() only if this is still
	 * null.
	 */
	public View rootView;
	/**
	 * Assigned in onCreateView, so every later step depends on that call running first. Order
	 * creation casts it to BaseFragmentActivity, so the host must be of that type.
	 */
	public Context activityContext;
	/**
	 * Created in bindViews; used from the order thread and from GoodsLoadTask.doInBackground.
	 */
	public ApiClient dataService;
	/** the buy button **/
	public Button commitButton;

	/** the drop down list of all goods **/
	public Spinner quantitySpinner;

	/** the view displays the total price **/
	public TextView totalPriceView;

	/**
	 * The same list instance is handed to GoodsAdapter, so it is only changed in place with
	 * clear/addAll and then notifyDataSetChanged; assigning a new list would leave the adapter
	 * showing the old one.
	 */
	public List<Product> goodsList;

	/**
	 * Stays null until a product is selected or loaded; while null the buy button does nothing.
	 */
	public Product selectedGoods = null;

	public LinearLayout emptyLayout;
	public LinearLayout contentLayout;
	public ImageView emptyImage;
	public TextView emptyTopTextView;
	public TextView emptyBottomTextView;

	public SwipeRefreshAndLoadMoreLayout refreshLayout;

	// data adapter for list update
	public GoodsAdapter adapter;

	/**
	 * One helper shows both the buy confirmation and the order progress, so either dismiss closes
	 * whichever is showing.
	 */
	public DialogHelper loadingDialog;

	/**
	 * The price string is parsed with Double.parseDouble, so a non-numeric price throws
	 * NumberFormatException out of onClick after the finally runs. A price of "5" gives 5.0 and
	 * opens the prompt; "0.01" or "0" shows nothing at all.
	 */
	public View.OnClickListener buyClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ClickTracer.trackClickStart(v);
			// The finally keeps trackClickEnd paired with trackClickStart even when parsing
			// throws.
			try {
				double ceviPoint = 0.0;
				if(selectedGoods != null) {
					ceviPoint=Double.parseDouble(selectedGoods.getPrice());
					if(SystemUtil.isNetworkConnected(activityContext)) {
						if(ceviPoint > 0.01) {
							String buyPromptString = String.format(activityContext.getResources().getString(R.string.buy_point_prompt),
									selectedGoods.getPrice());
							loadingDialog
									.showAlertDialog(
											"",
											buyPromptString,
											activityContext.getResources()
													.getString(R.string.cancel),
											activityContext.getResources()
													.getString(R.string.confirm),
											createOrderListener, cancelOrderListener);
						}
					}else{
						ToastUtil.show(activityContext.getResources().getString(R.string.check_connection));
					}

				}
			} finally {
				ClickTracer.trackClickEnd();
			}
		}
	};

	/**
	 * Closes the confirmation without creating an order.
	 */
	public DialogInterface.OnClickListener cancelOrderListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			loadingDialog.dismiss();
		}
	};

	/**
	 * Shows progress on the UI thread, then calls fetchRecord on a new thread with the user id,
	 * the selected product id and 1. The result returns as a Message: what 1 carries the order in
	 * obj, and what 0 means fetchRecord returned null.
	 */
	public DialogInterface.OnClickListener createOrderListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			showProgress(activityContext.getResources().getString(
					R.string.creating_order));
			new Thread() {
				@Override
				public void run() {
					super.run();
					// selectedGoods is read when the thread runs, not when the dialog was
					// confirmed.
					Order order = dataService.fetchRecord(
							new DefaultResultListener(),
							((BaseFragmentActivity) activityContext)
									.getLoginConfig().getUserId(),
							selectedGoods.getId(), 1, null);
					Message msg = new Message();
					if (order != null) {
						msg.what = 1;
						msg.obj = order;
					} else {
						msg.what = 0;
					}
					// The Handler was created without a Looper, so it is bound to the looper of
					// the thread that constructed the fragment, and handleMessage runs there.
					resultHandler.sendMessage(msg);
				}
			}.start();

		}
	};

	public VirtualMallFragment() {
	}

	public VirtualMallFragment(int type) {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Normally already set by onCreateView.
		if (this.rootView == null) {
			this.rootView = getView();
		}
		// Must be created before setupSpinner, which gives this exact list to the adapter.
		goodsList = new ArrayList<Product>();
		this.loadingDialog = new DialogHelper(activityContext);
		bindViews();
		setupSpinner();
		// Posting delays the refresh indicator and the first load until the layout is attached.
		refreshLayout.post(new Runnable() {
			@Override
			public void run() {
				refreshLayout.setRefreshing(true);
				loadGoods();
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 521 is the request code used when launching OrderConfirmActivity. The reload happens
		// only for result 522 and only while a network is available.
		if (requestCode == 521 && resultCode == 522
				&& SystemUtil.isNetworkConnected(activityContext)) {
			refreshLayout.post(new Runnable() {
				@Override
				public void run() {
					refreshLayout.setRefreshing(true);
					loadGoods();
				}
			});
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * For case 1, an order whose paid flag is exactly "false" is launched from the fragment, so
	 * its result reaches onActivityResult here. Any other flag, including null, launches from the
	 * host activity only when orderId is non-null, and that result goes to the activity's
	 * onActivityResult. Case 0 shows a failure toast.
	 */
	public Handler resultHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Order order = (Order) msg.obj;
				if(order != null && order.getPaidFlag() != null && order.getPaidFlag().equals("false")) {
					Intent o = new Intent();
					o.setClass(activityContext, OrderConfirmActivity.class);
					o.putExtra("Order", order);
					startActivityForResult(o, 521);
				} else {
					// order is never null here, because what 1 is only sent with a non-null order.
					if(order.getOrderId() != null) {
						Intent o = new Intent();
						o.setClass(activityContext, OrderConfirmActivity.class);
						o.putExtra("Order", order);
						getActivity().startActivityForResult(o, 521);
					}

				}
				break;
			case 0:
				ToastUtil.show(activityContext.getResources().getString(
						R.string.creating_order_failed));
				break;
			}
			// Runs for every message, including unknown what values, so the progress dialog always
			// closes.
			hideProgress();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		rootView = inflater.inflate(R.layout.virtual_mall_fragment, container,
				false);
		this.activityContext = getActivity();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Shown before order creation. hideProgress dismisses the same helper once resultHandler
	 * finishes.
	 */
	public final void showProgress(String msg) {
		AlertDialogView dialogView = new AlertDialogView(activityContext);
		dialogView.setCenterProgressDialog(msg);
		loadingDialog.showProgressDialogWithKey("", msg, null, false);
	}

	public final void hideProgress() {
		loadingDialog.dismiss();
	}

	/**
	 * When online, GoodsLoadTask.onPostExecute turns the refresh indicator off. When offline, this
	 * branch does so itself and always shows the connection toast.
	 */
	public void loadGoods() {
		if (SystemUtil.isNetworkConnected(activityContext)) {
			refreshLayout.setRefreshing(true);
			GoodsLoadTask loader = new GoodsLoadTask();
			loader.execute();
		} else {
			List<Product> result = MallStore.getInstance(activityContext)
					.getProducts(0, 36, null, 100);
			// An empty or null cache leaves goodsList unchanged, so the items already shown stay
			// in place.
			if (result != null && result.size() > 0) {
				goodsList.clear();
				goodsList.addAll(result);
			}
			if (goodsList != null && goodsList.size() > 0) {
				emptyLayout.setVisibility(View.GONE);
				contentLayout.setVisibility(View.VISIBLE);
			} else {
				// no goods shown
				emptyLayout.setVisibility(View.VISIBLE);
				contentLayout.setVisibility(View.GONE);
				ImageLoader.loadOriginalSize(R.drawable.pic_empty_store_goods,
						emptyImage, activityContext);
				emptyTopTextView.setText(activityContext.getResources()
						.getString(R.string.no_selrano_commodity));
			}
			ToastUtil.show(activityContext.getResources().getString(
					R.string.check_connection));
			refreshLayout.setRefreshing(false);
		}
	}

	/**
	 * Needs rootView and activityContext to be set. Besides finding the views, it creates
	 * dataService and routes pull-to-refresh into loadGoods.
	 */
	public final void bindViews() {
		emptyLayout = (LinearLayout) rootView.findViewById(R.id.empty_show);
		emptyImage = (ImageView) rootView.findViewById(R.id.empty_image);
		emptyTopTextView = (TextView) rootView.findViewById(R.id.thost_top);
		emptyBottomTextView = (TextView) rootView.findViewById(R.id.thost_down);
		contentLayout = (LinearLayout) rootView
				.findViewById(R.id.virtual_show_layout);
		this.quantitySpinner = (Spinner) rootView
				.findViewById(R.id.spinner_qty);
		this.totalPriceView = (TextView) rootView
				.findViewById(R.id.pay_total_price);
		this.commitButton = (Button) rootView.findViewById(R.id.buy_commit);
		commitButton.setOnClickListener(buyClickListener);
		dataService = new ApiClient(activityContext);
		this.refreshLayout = (SwipeRefreshAndLoadMoreLayout) rootView
				.findViewById(R.id.physic_refresh_view);
		refreshLayout.setColorSchemeColors(Color.BLUE, Color.RED,
				Color.YELLOW, Color.GREEN);
		refreshLayout.initLoadMore(activityContext, rootView);
		refreshLayout.setMoreData(false);
		refreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						ClickTracer.trackRefreshStart();
						try {
							loadGoods();
						} finally {
							ClickTracer.trackRefreshEnd();
						}
					}
				});

	}

	/**
	 * When called from onActivityCreated goodsList is still empty, so the initial-selection branch
	 * is skipped; GoodsLoadTask sets the first selection later.
	 */
	public final void setupSpinner() {
		adapter = new GoodsAdapter(goodsList, activityContext);
		quantitySpinner.setAdapter(adapter);

		if (goodsList != null && goodsList.size() > 0) {
			quantitySpinner.setSelection(0, true);
			selectedGoods = goodsList.get(0);
			totalPriceView.setText(goodsList.get(0).getPrice()
					+ goodsList.get(0).getPriceUnit());
		}
		// Each selection updates selectedGoods and shows price and unit joined together, e.g.
		// "100" followed by the unit text.
		quantitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				ClickTracer.trackItemSelectedStart(arg1, position);
				try {
					arg0.setVisibility(View.VISIBLE);
					arg0.getItemAtPosition(position).toString();
					Product selectedGoogs = (Product) quantitySpinner.getItemAtPosition(position);
					if (selectedGoogs != null) {
						selectedGoods = selectedGoogs;
						totalPriceView.setText(selectedGoogs.getPrice()
								+ selectedGoogs.getPriceUnit());
					}
				} finally {
					ClickTracer.trackItemSelectedEnd();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				return;
			}
		});
	}

	/**
	 * doInBackground reports its outcome as one of three strings, "ERROR_NET", "NO_CHANGE" or
	 * "success", and onPostExecute branches on them.
	 */
	public class GoodsLoadTask extends AsyncTask<String, String, String> {

		// final goods result list for this task
		public List<Product> resultGoods = null;

		// goods db operation object
		public MallStore goodsDao = null;

		public GoodsLoadTask() {
			super();
			this.resultGoods = new ArrayList<Product>();
			goodsDao = MallStore.getInstance(activityContext);
		}

		@Override
		public String doInBackground(String... params) {

			// The syncId of the first cached product is sent to the server as lastid; with an
			// empty cache it is "0".
			MallStore masDao = MallStore
					.getInstance(activityContext);

			List<Product> localStorageForGoods = masDao
					.getProducts(0, 36, null, 100);

			String lastid  ="0";

			if(localStorageForGoods != null && localStorageForGoods.size() > 0){
				lastid= localStorageForGoods.get(0).getSyncId();
			}

			List<Product> resultForGoods = dataService
					.listItemsInRange(
							new DefaultResultListener(),
							36,
							0,
							1,
							1,
							100,
							"0",
							lastid,
							SelranoUtil.getLoginConfig(AppContext.getAppContext()).getUserId());

			// A null response means the request failed, and an empty one means nothing changed.
			// Both return before the cache is touched.
			if (resultForGoods == null) {
				return "ERROR_NET";
			} else if (resultForGoods.size() == 0) {
				return "NO_CHANGE";
			}

			// Every cached row is deleted by id, each as a one-element argument array, before the
			// server list is stored.
			if (localStorageForGoods != null && localStorageForGoods.size() > 0) {
				List<String[]> deletargs = new ArrayList<String[]>();
				for (int i = 0; i < localStorageForGoods.size(); i++) {
					String s[] = new String[1];
					s[0] = localStorageForGoods.get(i).getId();
					deletargs.add(s);
				}
				MallStore.getInstance(activityContext).deleteProducts(deletargs);
			}
			

			// A lone product with id "-1" becomes an empty list, so the cache ends up empty and
			// onPostExecute shows the empty state.
			if (resultForGoods.size() == 1
					&& resultForGoods.get(0).getId().equals("-1")) {
				resultForGoods.clear();
			}

			resultGoods.addAll(resultForGoods);
			if (resultForGoods != null && resultForGoods.size() > 0) {
				for (int i = 0; i < resultForGoods.size(); i++) {
					// Inserts when isIntegralAbsent reports the id as absent, and updates the
					// existing row otherwise.
					if (goodsDao.isIntegralAbsent(resultForGoods.get(i)
							.getId())) {
						goodsDao.saveProduct(resultForGoods.get(i));
					} else {
						goodsDao.updateProduct(resultForGoods.get(i));
					}
				}
			}


			return "success";
		}

		/**
		 * Runs on the main thread and rereads the store rather than using resultGoods. Only
		 * "success" resets the selection to the first item. "ERROR_NET" keeps the current
		 * visibility and shows an I/O toast. For every outcome the refresh indicator is stopped at
		 * the end.
		 */
		@Override
		public void onPostExecute(String result) {
			super.onPostExecute(result);
			if (this.isCancelled()) {
				return;
			}
			if ("success".equals(result)) {
				List<Product> tmp = MallStore.getInstance(
						activityContext).getProducts(0, 36, null, 100);

				// An empty store keeps the previous goodsList, so the visibility check below
				// follows the old contents.
				if (tmp != null && tmp.size() > 0) {
					goodsList.clear();
					goodsList.addAll(tmp);
					adapter.notifyDataSetChanged();
					if (goodsList != null && goodsList.size() > 0) {
						quantitySpinner.setSelection(0, true);
						selectedGoods = goodsList.get(0);
						totalPriceView.setText(goodsList.get(0).getPrice()
								+ goodsList.get(0)
										.getPriceUnit());
					}
				}
				if (goodsList != null && goodsList.size() > 0) {
					emptyLayout.setVisibility(View.GONE);
					contentLayout.setVisibility(View.VISIBLE);
				} else {
					// no goods shown
					emptyLayout.setVisibility(View.VISIBLE);
					contentLayout.setVisibility(View.GONE);
					ImageLoader.loadOriginalSize(
							R.drawable.pic_empty_store_goods, emptyImage,
							activityContext);
					emptyTopTextView.setText(activityContext.getResources()
							.getString(R.string.no_selrano_commodity));
				}
			} else if ("NO_CHANGE".equals(result)) {
				List<Product> tmp = MallStore.getInstance(
						activityContext).getProducts(0, 36, null, 100);

				if (tmp != null && tmp.size() > 0) {
					goodsList.clear();
					goodsList.addAll(tmp);
					adapter.notifyDataSetChanged();
				}
				if (goodsList != null && goodsList.size() > 0) {
					emptyLayout.setVisibility(View.GONE);
					contentLayout.setVisibility(View.VISIBLE);
				} else {
					// no goods shown
					emptyLayout.setVisibility(View.VISIBLE);
					contentLayout.setVisibility(View.GONE);
					ImageLoader.loadOriginalSize(
							R.drawable.pic_empty_store_goods, emptyImage,
							activityContext);
					emptyTopTextView.setText(activityContext.getResources()
							.getString(R.string.no_selrano_commodity));
				}
			} else if ("ERROR_NET".equals(result)) {
				List<Product> tmp = MallStore.getInstance(
						activityContext).getProducts(0, 36, null, 100);

				if (tmp != null && tmp.size() > 0) {
					goodsList.clear();
					goodsList.addAll(tmp);
					adapter.notifyDataSetChanged();
				}
				ToastUtil.show(activityContext.getResources()
						.getString(R.string.io_exception));
			}
			refreshLayout.setRefreshing(false);
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

	}

	/**
	 * virtual goods spinner adapter
	 * 
	 */
	public class GoodsAdapter extends BaseAdapter {

		/**
		 * This is the fragment's goodsList, so in-place changes show after notifyDataSetChanged.
		 * getItemId simply returns the position.
		 */
		public List<Product> goods;
		public LayoutInflater inflater;

		public GoodsAdapter(List<Product> goods, Context context) {
			super();
			this.goods = goods;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return goods.size();
		}

		@Override
		public Object getItem(int position) {
			return goods.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView through the ViewHolder2 tag and shows only the product name.
		 * BaseAdapter's default getDropDownView calls this method, so the drop-down rows look the
		 * same.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup container) {
			View view = convertView;

			ViewHolder2 viewHolder2 = null;
			if (view == null) {
				viewHolder2 = new ViewHolder2();
				view = inflater.inflate(R.layout.spinner_frame_item, null);
				viewHolder2.nameView = (TextView) view
						.findViewById(R.id.selected_item);
				view.setTag(viewHolder2);
			} else {
				viewHolder2 = (ViewHolder2) view.getTag();
			}
			viewHolder2.nameView.setText(goods.get(position).getName());
			return view;
		}

		public class ViewHolder2 {

			public TextView nameView;

		}
	}
}
