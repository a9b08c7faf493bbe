/*
 * Shows an order passed in through the launching intent and drives its payment. Point-priced
 * orders get a confirmation dialog that starts a PayCheckTask. Other orders first fetch the user's
 * point balance on a worker thread, then show a consume prompt, a password dialog and a payOrder
 * call; the background work posts a Message to a Handler that updates the UI on the main thread. A
 * single dialogHelper field is shared by the progress and alert dialogs and is often replaced.
 * onActivityResult refreshes the order after a payment result, and a successful payment with a pay
 * URL saves an emoji package record before closing.
 */
package com.raltarel.civetphone.app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import app.util.ToastUtil;

import app.store.EmojiDao;

import app.dialog.DialogHelper;

import selrano.emoji.EmojiPkgBean;

import api.bridge.DataGateway;

import java.io.Serializable;

import app.api.DefaultResultListener;

import model.Order;
import app.model.PayResult;
import model.Product;

import app.contact.PayCheckTask;

import trace.ClickTracer;

import app.util.SelranoUtil;
import app.util.SystemUtil;

import app.ui.view.AlertDialogView;

public class OrderConfirmActivity extends BaseActivity {
	public TextView orderNoView;
	public TextView orderTotalView;
	public TextView orderPromptView;
	public DataGateway orderService;
	public Button payCommitButton;
	public Button lookOrderListButton;
	public LinearLayout statusLayout;
	public DialogHelper dialogHelper;
	public LinearLayout orderConfirmLayout;
	public TextView goodsOffshelfPrompt;
	/**
	 * Read from the intent extra "Order" in initView and must be non-null, since every later step
	 * dereferences it.
	 */
	public Order order=null;
	public Product product = null;
	public AlertDialogView textEntryView;
	/**
	 * Set only by payResultHandler, and only when the pay URL is non-null, not the text "null" and
	 * not blank; finishListener checks it to decide whether to save an emoji package.
	 */
	public String imagePath = null;
	
	/**
	 * Set in onCreate to the most recently created instance; retryListener passes it to
	 * PayCheckTask.
	 */
	public static OrderConfirmActivity instance;
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_order);
		initTopBar(getResources().getString(R.string.order_info));
		instance = this;
		// initView must run before init, because it looks up the views and the order that the
		// listeners use.
		initView();
		init();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	public final void initView(){
		dialogHelper = new DialogHelper(this);
		orderService = new DataGateway(context);
		payCommitButton = (Button)findViewById(R.id.pay_commit_btn);
		orderPromptView = (TextView)findViewById(R.id.order_prompt);
		orderNoView = (TextView)findViewById(R.id.order_no);
		orderTotalView = (TextView)findViewById(R.id.order_total);
		lookOrderListButton = (Button)findViewById(R.id.look_order_list);
		statusLayout = (LinearLayout)findViewById(R.id.status_layout);
		orderConfirmLayout = (LinearLayout)findViewById(R.id.order_confirm_layout);
		goodsOffshelfPrompt = (TextView)findViewById(R.id.goods_offshelf_prompt);//商品下架
		
		// 获得intent传递过来的订单
		order = (Order) getIntent().getSerializableExtra("Order");
		product = (Product) getIntent().getSerializableExtra("Product");
		orderNoView.setText(order.getOrderNo());
		
		// getOnShelf is compared with the text "false", so any other value, including a different
		// case, keeps the confirm layout visible; a null value throws here.
		if(order.getOnShelf().equals("false")){//商品下架
			goodsOffshelfPrompt.setVisibility(View.VISIBLE);
			orderConfirmLayout.setVisibility(View.GONE);
			
			// Result code 522 is only recorded here while the activity stays open; the caller
			// receives it when the activity finishes.
			setResult(522, new Intent());
		}else{
			goodsOffshelfPrompt.setVisibility(View.GONE);
			orderConfirmLayout.setVisibility(View.VISIBLE);
		}
		
		// Price and unit are joined with no separator, e.g. "10" followed directly by the unit
		// text.
		orderTotalView.setText(order.getPrice()+order.getUnit());
		payCommitButton.setOnClickListener(payClickListener);
	}
	
	public final void init() {
		lookOrderListButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ClickTracer.enterClick(v);
				try {
					finish();
				} finally {
					ClickTracer.exitClick();
				}
			}

			
		});
	}

	/** 处理订单更新结果 */
	public Handler orderUpdateHandler = new Handler() {

		// what 0 means the order query failed; what 1 carries the refreshed Order in obj and the
		// point count in arg1, the opposite numbering from pointQueryHandler.
		@Override
		public void handleMessage(Message msg) {
			// Closes the wait dialog opened in onActivityResult before any toast appears.
			dismissProgressDialog();
			switch (msg.what) {
			case 0:
				ToastUtil.show(getResources().getString(R.string.order_update_failed));
				break;
			case 1:
				Order order = (Order) msg.obj;
				// Only a status equal to the status_complete string changes the UI; any other
				// status leaves the pay button shown and shows no toast.
				if (order.getStatus().equals(getResources().getString(R.string.status_complete))) {
					payCommitButton.setVisibility(View.GONE);
					statusLayout.setVisibility(View.VISIBLE);
					orderPromptView.setText(getResources().getString(R.string.order_pay_prompt));
					int pointNum = msg.arg1;
					ToastUtil.show(String.format(
							context.getResources().getString(R.string.buy_point_seccess),pointNum));
				}
				break;
			}

		}
	};

	/** 重新获取订单并更新订单 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		// Only request 507 is handled: result 509 triggers a fresh order query and result 590
		// restores the pay button; for 509, data and its extras must be non-null.
		if (509 == resultCode
				&& 507 == requestCode) {
			Bundle mbudle = data.getExtras();
			// Defaults to 0 when the extra is absent.
			final int pointNum = mbudle.getInt("pointNum",0);
			if (SystemUtil.isNetworkConnected(context)) {
				// 显示等待提示
				showProgressDialog(getResources().getString(R.string.wait));
				// The network query runs off the main thread and hands its result to
				// orderUpdateHandler, which was created with the activity and so touches views on
				// the main thread.
				new Thread() {
					public void run() {
						super.run();
						Order tempOrder = orderService.queryOrder(
								new DefaultResultListener(), order.getOrderNo());
						Message msg = new Message();
						if (tempOrder != null) {
							msg.what = 1;
							msg.obj = tempOrder;
							msg.arg1 = pointNum;
						} else {
							msg.what = 0;
						}
						orderUpdateHandler.sendMessage(msg);
					}
				}.start();
			} else {
				ToastUtil.show(getResources().getString(
						R.string.check_connection));
			}
		}
		if(590 == resultCode &&
				507 == requestCode){
			data.getExtras();
			ToastUtil.show(getResources().getString(R.string.pay_failed));
			// Shows the pay button again and hides the status area, undoing what
			// orderUpdateHandler shows on completion.
			payCommitButton.setVisibility(View.VISIBLE);
			statusLayout.setVisibility(View.GONE);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 点击支付完成订单
	 */
	public View.OnClickListener payClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			ClickTracer.enterClick(v);
			try {
				if (SystemUtil.isNetworkConnected(context)) {
					// Orders whose unit equals the point_price_unit string take the
					// confirm-then-PayCheckTask path, where retryListener starts the task; all
					// other orders go through the point balance check.
					if(order.getUnit().equals(getResources().getString(R.string.point_price_unit))){
						// The price is parsed as a double and truncated for display, e.g. "12.8"
						// shows as 12.
						String messageString = getResources().getString(R.string.point_buy_note)
								+(int)Double.parseDouble(order.getPrice())+order.getUnit();
						dialogHelper = null;
						dialogHelper = new DialogHelper(OrderConfirmActivity.this);
						
						dialogHelper.showAlertDialog("", messageString,
								getResources().getString(R.string.cancel), getResources().getString(R.string.confirm), 
								retryListener, dismissListener);
					}else{
						showProgressDialog(getResources().getString(R.string.wait));
						new Thread() {
							public void run() {
								super.run();
								// A return of -1 is treated as failure.
								int point = orderService.queryPoints(new DefaultResultListener(),
										getLoginConfig().getUserId(),1,"2013-10-10 15:15:15 000");
								Message msg = new Message();
								if (point != -1) {
									// Here what 0 is success with the balance in obj, and what 1
									// is failure.
									msg.what = 0;
									msg.obj = point;
								} else {
									msg.what = 1;
								}
								pointQueryHandler.sendMessage(msg);
								
							}
						}.start();
					}
				} else {
					ToastUtil.show(getResources().getString(R.string.check_connection));
				}
			} finally {
				ClickTracer.exitClick();
			}
		}
	};
	
	public Handler pointQueryHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Closes the wait dialog opened by payClickListener.
			dismissProgressDialog();
			switch (msg.what) {
			case 0:
				dialogHelper = null;
				dialogHelper = new DialogHelper(OrderConfirmActivity.this);
				
				int point = (Integer) msg.obj;
				// The price must be an integer string, because Integer.parseInt throws on a value
				// such as "12.8". Both branches show the same prompt and differ only in their
				// listeners. For example, balance 5 against price 10 uses the product-list pair,
				// while balance 10 or more uses the password pair.
				if (point < Integer.parseInt(order.getPrice())) {
					String messageString = String.format(OrderConfirmActivity.this.context.getResources().
							getString(R.string.point_consume_prompt),product.getName(),order.getPrice());
					dialogHelper.showAlertDialog("", messageString,
							getResources().getString(R.string.cancel), getResources().getString(R.string.confirm), 
							goToProductListListener, cancelListener);
				} else {
					String messageString = String.format(OrderConfirmActivity.this.context.getResources()
							.getString(R.string.point_consume_prompt),product.getName(),order.getPrice());
					dialogHelper.showAlertDialog("", messageString,
							getResources().getString(R.string.cancel), getResources().getString(R.string.confirm), 
							verifyPasswordListener, closeListener);
				}
				break;
			case 1:
				ToastUtil.show(getResources().getString(
						R.string.get_point_failed));
				break;
			}
		}
	};
	public DialogInterface.OnClickListener goToProductListListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Opens ProductListActivity with showType 1 and leaves this activity open.
			dialogHelper.dismiss();
			Intent intent = new Intent();
			intent.setClass(context, ProductListActivity.class);
			intent.putExtra("showType", 1);
			startActivity(intent);
		}
	};
	
	public DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialogHelper.dismiss();
		}
	};
	
	public DialogInterface.OnClickListener retryListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Uses the static instance rather than this, so it targets the most recently created
			// activity.
			new PayCheckTask(order, instance).execute();
			dialogHelper.dismiss();
		}
	};
	
	public DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialogHelper.dismiss();
		}
	};
	
	public DialogInterface.OnClickListener verifyPasswordListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The consume prompt is closed and a new helper is made for the password dialog; that
			// dialog's confirm button calls btnClickListener with a null dialog and 0, and its
			// cancel button uses dismissClickListener.
			dialogHelper.dismiss();
			dialogHelper = null;
			dialogHelper = new DialogHelper(OrderConfirmActivity.this);
			textEntryView = new AlertDialogView(context);
			textEntryView.setTitle(getResources().getString(R.string.verify_identity_password));
			textEntryView.setCenterBack("havetitle");
			textEntryView.setEditText("");
			textEntryView.setPasswordInput();
			textEntryView.showDialogButtons(
					context.getResources().getString(R.string.cancel),
					context.getResources().getString(R.string.confirm),
					dismissClickListener, new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							ClickTracer.enterClick(v);
							try {
								// 校验密码并支付
								btnClickListener.onClick(null, 0);
							} finally {
								ClickTracer.exitClick();
							}
						}
					});
			
			// The text entry view carries its own buttons, so the helper shows it without adding
			// any.
			dialogHelper.showViewDialogNoButtons(textEntryView,true);
		}
	};
	
	public View.OnClickListener dismissClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ClickTracer.enterClick(v);
			try {
				dialogHelper.dismiss();
			} finally {
				ClickTracer.exitClick();
			}
		}
	};
	
	private android.content.DialogInterface.OnClickListener btnClickListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			// The typed text is compared locally with the stored login password; on a mismatch a
			// toast appears and the password dialog stays open for another try.
			String passwordString = textEntryView.getEditText();
			if (!SelranoUtil.getLoginConfig(context).getPassword().equals(passwordString)) {
				ToastUtil.show(getResources().getString(
						R.string.error_password));
				return;
			}
			// The password dialog is dismissed before the progress dialog is shown, since both go
			// through the same dialogHelper.
			dialogHelper.dismiss();
			showProgressDialog(getResources().getString(R.string.paying));
			new Thread() {
				public void run() {
					super.run();
					// The price must parse as an integer. A result code of 1 means paid, and the
					// balance is then queried again so the success prompt can show it.
					PayResult result = orderService.payOrder(new DefaultResultListener(),
							getLoginConfig().getUserId(), Integer.parseInt(order.getPrice()),
							order.getOrderNo());

					Message msg = new Message();
					if (result.getCode() == 1) {
						int pointNum = orderService.queryPoints(new DefaultResultListener(),
								getLoginConfig().getUserId(),1,"2013-10-10 15:15:15 000");
						if (pointNum != -1) {
							msg.what = 1;
							msg.obj = result;
							msg.arg1 = pointNum;
						} else {
							// Payment succeeded but the balance query returned -1, so what 2
							// carries no point count.
							msg.what = 2;
							msg.obj = result;
						}
						
					} else {
						msg.what = 0;
						msg.obj = result;
					}
					payResultHandler.sendMessage(msg);
				}
			}.start();
		}
	};
	
	public Handler payResultHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			dismissProgressDialog();
			dialogHelper = null;
			dialogHelper = new DialogHelper(OrderConfirmActivity.this);
			// Starts as the text "null", the same value a missing URL is checked against below.
			String payUrl = "null";
			PayResult payResult = (PayResult) msg.obj;
			switch (msg.what) {
			case 0:
				// On failure the dialog shows the server's error text and only closes on confirm,
				// leaving this activity open.
				dialogHelper.showSingleButtonDialog("", payResult.getErrorMessage(),
						context.getResources().getString(R.string.confirm), cancelListener); 
				break;
			case 1:
				payUrl = payResult.getPayUrl();
				String promptMsg = String.format(OrderConfirmActivity.this.context.getResources()
						.getString(R.string.buy_seccess_prompt), order.getPrice(),msg.arg1);
				// A non-empty prompt from the server replaces the formatted text; otherwise, for
				// example, price 10 and balance 40 are filled into buy_seccess_prompt.
				if(payResult.getPromptMessage()!=null && !payResult.getPromptMessage().isEmpty()){
					promptMsg = payResult.getPromptMessage();
				}
				dialogHelper.showSingleButtonDialog("", promptMsg,
						getResources().getString(R.string.confirm), finishListener);
				// Only a URL that is non-null, not "null" and not blank is kept for
				// finishListener.
				if(payUrl!=null && !payUrl.equals("null") && !payUrl.trim().isEmpty()){
					imagePath = payUrl;
				}
				
				break;
			case 2:
				payUrl = payResult.getPayUrl();
				String promptMsgII = String.format(OrderConfirmActivity.this.context.getResources()
						.getString(R.string.buy_seccess_prompt_ii), order.getPrice());
				if(payResult.getPromptMessage()!=null && !payResult.getPromptMessage().isEmpty()){
					promptMsgII = payResult.getPromptMessage();
				}
				dialogHelper.showSingleButtonDialog("", promptMsgII,
						getResources().getString(R.string.confirm), finishListener);
				if(payUrl!=null && !payUrl.equals("null") && !payUrl.trim().isEmpty()){
					imagePath = payUrl;
				}
				
				break;
			}
		}		
	};
	
	public DialogInterface.OnClickListener finishListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The path needs a dot after its last slash and at least one more slash before that
			// slash. For "a/b/c/pic.png", bigpic is "pic", emojiFile is "a/b/c" and dir is "a/b".
			if(imagePath!=null && imagePath!="null"){
				Intent intent = new Intent();
				intent.setClass(context, EmojiPicDetailActivity.class);
				// The order's first product is both shown in EmojiPicDetailActivity and used for
				// the package uuid, so the product list must not be empty.
				intent.putExtra("Product", (Serializable) order.getProducts().get(0));
				startActivity(intent);
				String pkuuid = order.getProducts().get(0).getUuid();
				int i = imagePath.lastIndexOf("/");
				int last = imagePath.lastIndexOf(".");
				String bigpic = imagePath.substring(i+1, last);
				
				String emojiFile = imagePath.substring(0, i);
				int file = emojiFile.lastIndexOf("/");
				String dir = emojiFile.substring(0, file);
				EmojiPkgBean pkg = new EmojiPkgBean();
				pkg.setBigPic(bigpic);
				pkg.setDir(dir);
				pkg.setUuid(pkuuid);
				EmojiDao.getInstance(context).saveEmojiPkg(pkg);
			}
			// Finishes the activity whether or not a package was saved.
			finish();
			dialogHelper.dismiss();
		}
	};
	
	public DialogInterface.OnClickListener closeListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialogHelper.dismiss();
		}
	};
	
	public final void showProgressDialog(String message) {
		// Goes through whatever helper the field holds at the time, which is why the handlers call
		// dismissProgressDialog before replacing dialogHelper.
		dialogHelper.showProgressDialogWithKey("", message, null, false);
	}

	public final void dismissProgressDialog() {
		dialogHelper.dismiss();
	}
	
}
