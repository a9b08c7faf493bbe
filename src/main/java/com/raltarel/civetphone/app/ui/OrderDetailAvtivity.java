/*
 * Loads one order by the id passed in the launching intent, shows its number, date, status,
 * contact fields, item list and totals, and lets the user pay or cancel it. Each network call runs
 * on a new background thread and posts a Message to one of the Handler fields, whose what code
 * picks success or failure; the handler then updates views on the main thread. A single
 * confirmDialog field holds the wait spinner and every confirm, message and password dialog, and
 * it is replaced before most new dialogs, so each dismiss call acts on the latest one. Payment
 * takes one of two paths by price unit: point-priced orders open a web page for result, and the
 * others check the point balance, ask for the login password and pay through the service. After a
 * status change the activity sets result 303 carrying the new status and the order number.
 */
package com.raltarel.civetphone.app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.adapter.shop.OrderAdapter;
import com.raltarel.civetphone.data.db.EmojiTaskDao;
import com.raltarel.civetphone.data.service.AchievementApi;
import logging.Logger;
import com.raltarel.civetphone.model.bean.shop.OrderDetail;
import com.raltarel.civetphone.model.bean.shop.OrderItem;
import app.model.PayResult;
import com.raltarel.civetphone.model.request.RequestParams;
import com.raltarel.civetphone.util.LoginConfigManager;
import com.raltarel.civetphone.util.NetworkUtil;
import com.raltarel.civetphone.util.civetjni.ConfigProperty;
import app.dialog.DialogHelper;
import com.raltarel.view.widget.ToastUtil2;
import com.raltarel.view.widget.dialog.ItemDialogView;
import com.raltarel.view.widget.emoji.bean.PicInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单详情界面
 */
public class OrderDetailAvtivity extends BaseActivity {
	private TextView orderNoText;
	private TextView orderDateText;
	private TextView orderStateText;
	private TextView mustPayTotalText;
	private TextView qtyTotalText;
	private TextView orderUserText;
	private TextView orderPhoneText;
	private TextView orderAddressText;
	private TextView orderUserTitleText;
	private LinearLayout orderUserNameLayout;
	private LinearLayout orderPhoneLayout;
	private LinearLayout orderAddressLayout;
	private ListView productListView;
	private Button payCommitButton;
	private LinearLayout payCommitLayout;
	private Button cancelOrderButton;
	private LinearLayout cancelOrderLayout;
	private LinearLayout orderDetailLayout;
	
	/**
	 * Password entry view built in passwordPromptListener and read back in
	 * passwordConfirmListener.
	 */
	public ItemDialogView textEntryView;
	/**
	 * Shared by showWaitDialog, dismissWaitDialog and all dialogs; a new DialogHelper is assigned
	 * before most dialogs are shown, so a later dismiss closes whichever one is current.
	 */
	private DialogHelper confirmDialog;
	
	private AchievementApi orderService; // 订单服务
	private OrderAdapter orderAdapter; // 订单适配器
	
	/**
	 * Read from the "order_id" extra in loadOrderDetail; it is also the trade number in the
	 * payment URL and in payOrder, and it goes back in every 303 result bundle.
	 */
	private String orderId = null;
	/**
	 * Backs orderAdapter and is indexed by item position in itemClickListener; completeHandler
	 * only appends to it and never clears it.
	 */
	private List<OrderItem> orderItems = null; // 订单项
	/**
	 * Set only by completeHandler on success and null until then, yet the pay and cancel listeners
	 * and onActivityResult all dereference it.
	 */
	private OrderDetail orderDetail = null; // 订单明细
	
	/**
	 * Set by payResultHandler only when the pay result has a non-blank picture URL other than the
	 * text "null"; payDoneListener reads it.
	 */
	private String payPicUrl = null; // 购买点数表情后 返回的表情图片url
	
	/*
	 * 更新订单状态后的返回
	 */
	private Handler detailHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Closes the wait spinner shown in onActivityResult before any status check.
			dismissWaitDialog();
			switch (msg.what) {
			case 0://获取详情失败
				ToastUtil2.show(getResources().getString(R.string.order_update_failed));
				break;
			case 1://获取详情成功
				OrderDetail orderDetail = (OrderDetail) msg.obj;
				// Views change only when the refetched status equals status_complete; any other
				// status just closes the spinner. The local orderDetail shadows the field, which
				// keeps the earlier copy.
				if(orderDetail.getStatus().equals(getResources().getString(R.string.status_complete))){
					payCommitLayout.setVisibility(View.GONE);
					cancelOrderLayout.setVisibility(View.GONE);
					orderStateText.setText(orderDetail.getStatus());
					// arg1 carries the "pointNum" extra from the web page result, 0 when absent.
					int _pointNum = msg.arg1;
					ToastUtil2.show(String.format(context.getResources().getString(R.string.buy_point_seccess), _pointNum));
					/*返回码为303*/
					Intent intent = new Intent(context, OrderListActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("order_status", getResources().getString(R.string.status_complete));
					bundle.putString("order_no", orderId);
					intent.putExtras(bundle);
					// Returns the completed status and order number to the activity that started
					// this one for result.
					setResult(303, intent);
				}
			default:
				break;
			}
		}
	};
	
	/*
	 * 获取用户的当前点数后的返回
	 */
	private Handler pointHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			dismissWaitDialog();
			switch (msg.what) {
			case 0:
				int pointBalance = (Integer)msg.obj;
				confirmDialog = null;
				confirmDialog = new DialogHelper(OrderDetailAvtivity.this);
				//当前点数购买不起随便买一款产品,当前点数大于或等于随便买一款产品
				if(pointBalance < Integer.parseInt(orderDetail.getTotalPrice())){
					String promptMessage = String.format(context.getResources().getString(R.string.point_consume_prompt), 
							orderDetail.getItems().get(0).getProductName(), orderDetail.getTotalPrice());
					confirmDialog.showConfirmDialog("", promptMessage, getResources().getString(R.string.cancel), getResources().getString(R.string.confirm), 
							pointConfirmListener, pointDismissListener);
				}else{
					String promptMessage = String.format(context.getResources().getString(R.string.point_consume_prompt), 
							orderDetail.getItems().get(0).getProductName(), orderDetail.getTotalPrice());
					confirmDialog.showConfirmDialog("", promptMessage, getResources().getString(R.string.cancel), getResources().getString(R.string.confirm), 
							passwordPromptListener, buyFailDismissListener);
				}
				break;
			case 1:
				ToastUtil2.show(getResources().getString(R.string.get_point_failed));
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 获取订单明细
	 */
	private Handler completeHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			dismissWaitDialog();
			switch (msg.what) {
			case 0://获取详情失败
				ToastUtil2.show(getResources().getString(R.string.order_detail_failed));
				break;
			case 1://获取详情成功
				OrderDetail orderDetail = (OrderDetail) msg.obj;
				// Keeps the result in the field so the pay, cancel and result callbacks can use it
				// later.
				OrderDetailAvtivity.this.orderDetail = orderDetail;
				//订单项
				if(orderDetail.getItems() != null && orderDetail.getItems().size() > 0){
					// Appends to the list the adapter already holds, then refreshes it.
					orderItems.addAll(orderDetail.getItems());
					orderAdapter.notifyDataSetChanged();
					//类型为"36"的订单项，去掉点击背景和点击跳转
					if(orderDetail.getItems().get(0).getProductType().equals("36")){
						productListView.setClickable(false);
						productListView.setSelector(android.R.color.transparent);
					}
				}
				//订单编号
				orderNoText.setText(orderDetail.getOrderNo());
				//订单日期
				orderDateText.setText(orderDetail.getOrderDate());
				//订单状态
				orderStateText.setText(orderDetail.getStatus());
				//用户名、电话
				orderUserText.setText(orderDetail.getUserName());
				orderPhoneText.setText(orderDetail.getPhone());
				orderAddressText.setText(orderDetail.getAddress());
				
				//没付款的订单才显示【付款】按钮
				if(orderDetail.getStatus() != null && orderDetail.getStatus().equals(getResources().getString(R.string.status_not_pay))){
					payCommitLayout.setVisibility(View.VISIBLE);
					cancelOrderLayout.setVisibility(View.VISIBLE);
				}else{
					payCommitLayout.setVisibility(View.GONE);
					cancelOrderLayout.setVisibility(View.GONE);
				}
				
				//验证【电话和地址】是否有
				String userName = orderDetail.getUserName();
				String phone = orderDetail.getPhone();
				String address = orderDetail.getAddress();
				
				//设置用户电话地址
				if(userName != null && userName.length() > 0){
					orderUserNameLayout.setVisibility(View.VISIBLE);
					orderUserTitleText.setVisibility(View.VISIBLE);
				}else{
					orderUserNameLayout.setVisibility(View.GONE);
					orderUserTitleText.setVisibility(View.GONE);
				}
				if(phone != null && phone.length() > 0){
					orderPhoneLayout.setVisibility(View.VISIBLE);
					orderUserTitleText.setVisibility(View.VISIBLE);
				}else{
					orderPhoneLayout.setVisibility(View.GONE);
					orderUserTitleText.setVisibility(View.GONE);
				}
				if(address != null && address.length() > 0){
					orderAddressLayout.setVisibility(View.VISIBLE);
					orderUserTitleText.setVisibility(View.VISIBLE);
				}else{
					orderAddressLayout.setVisibility(View.GONE);
					orderUserTitleText.setVisibility(View.GONE);
				}
				// Brings the title back if any one field is shown. Example: a name with no phone
				// or address leaves the title hidden after the address check, and this line shows
				// it again.
				if(orderUserNameLayout.getVisibility() == View.VISIBLE || orderPhoneLayout.getVisibility() == View.VISIBLE || orderAddressLayout.getVisibility() == View.VISIBLE){
					orderUserTitleText.setVisibility(View.VISIBLE);
				}
				
				//总额、总件数
				if(orderDetail.getPriceUnit().equals(getResources().getString(R.string.point_price_unit))){
					double pointTotal = 0;
					int qtyTotal = 0;
					for(int inx = 0; inx < orderDetail.getItems().size(); inx++){
						double price = Double.parseDouble(orderDetail.getItems().get(inx).getPrice());
						int qty = orderDetail.getItems().get(inx).getQuantity();
						pointTotal = pointTotal + price * qty;
						qtyTotal = qtyTotal + qty;
					}
					mustPayTotalText.setText(Double.toString(pointTotal) + orderDetail.getPriceUnit());
					qtyTotalText.setText(Integer.toString(qtyTotal));
				}else{
					int pointTotal = 0;
					int qtyTotal = 0;
					for(int inx = 0; inx < orderDetail.getItems().size(); inx++){
						// Each price is cut to an int before it is multiplied, so "2.5" with
						// quantity 3 adds 2 × 3 = 6.
						int price=(int)Double.parseDouble(orderDetail.getItems().get(inx).getPrice());
						int qty = orderDetail.getItems().get(inx).getQuantity();
						pointTotal = pointTotal + price * qty;
						qtyTotal = qtyTotal + qty;
					}
					mustPayTotalText.setText(Integer.toString(pointTotal) + orderDetail.getPriceUnit());
					qtyTotalText.setText(Integer.toString(qtyTotal));
				}
				
				
				// The detail layout is made visible only at the end of the success path.
				orderDetailLayout.setVisibility(View.VISIBLE);
			default:
				break;
			}
		}
	};
	
	/**
	 * 取消订单
	 */
	private View.OnClickListener cancelOrderListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(NetworkUtil.isNetworkAvailable(context)){
				showWaitDialog(getResources().getString(R.string.canceling_order));
				new Thread(){
					public void run(){
						super.run();
						boolean success = orderService.updateOrderStatus(new RequestParams(),
															orderDetail.getOrderNo(), "canceled");
						Message msg = new Message();
						if(success){
							msg.what = 1;
						}else{
							msg.what = 0;
						}
						cancelHandler.sendMessage(msg);
					}
				}.start();
			}else{
				ToastUtil2.show(getResources().getString(R.string.check_connection));
			}
		}
	};
	
	/**
	 * 取消订单后的返回
	 */
	private Handler cancelHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			dismissWaitDialog();
			switch (msg.what) {
			case 0://订单取消失败
				ToastUtil2.show(getResources().getString(R.string.cancel_order_failed));
				break;
			case 1://订单取消成功
				// The status text is set locally from resources and the order is not refetched.
				orderStateText.setText(getResources().getString(R.string.status_canceled));
				cancelOrderLayout.setVisibility(View.GONE);
				payCommitLayout.setVisibility(View.GONE);
				/*返回码为303*/
				Intent intent = new Intent(context, OrderListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("order_status", getResources().getString(R.string.status_canceled));
				bundle.putString("order_no", orderId);
				intent.putExtras(bundle);
				// Returns the canceled status and order number to the starting activity.
				setResult(303, intent);
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * 提交付款
	 */
	private View.OnClickListener payOrderListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(NetworkUtil.isNetworkAvailable(context)){
				//根据订单的价格单位进行判断
				if(orderDetail.getPriceUnit().equals(getResources().getString(R.string.point_price_unit))){
					String strPromptMessage = getResources().getString(R.string.point_buy_note)
							+ (int)Double.parseDouble(orderDetail.getTotalPrice())
							+ orderDetail.getPriceUnit();
					confirmDialog = null;
					confirmDialog = new DialogHelper(OrderDetailAvtivity.this);
					confirmDialog.showConfirmDialog("", strPromptMessage, getResources().getString(R.string.cancel), getResources().getString(R.string.pay_ok), payPointListener, payCancelListener);
				}else{
					showWaitDialog(getResources().getString(R.string.wait));
					new Thread(){
						public void run(){
							super.run();
							//获取用户的当前点数
							int pointNum = orderService.getPoint(new RequestParams(), getLoginConfig().getSelranoNo(), 1, "2013-10-10 15:15:15 000");
							Message msg = new Message();
							if(pointNum != -1){//获取点数成功
								msg.what = 0;//获取点数成功
								msg.obj = pointNum;
							}else{
								msg.what = 1;//获取点数失败
							}
							pointHandler.sendMessage(msg);
						}
					}.start();
				}
			}else{
				ToastUtil2.show(getResources().getString(R.string.check_connection));
			}
		}
	};
	
	/*
	 * 购买点数--确定
	 */
	private DialogInterface.OnClickListener payPointListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			Intent intent = new Intent(OrderDetailAvtivity.this, WebViewActivity.class);
			// The URL carries orderId as tradeno and the account number as civetno; request code
			// 507 routes the page's result to onActivityResult.
			String url = "http://"+ConfigProperty.getMallHostName(1)+"/selrano2016/paySelranoCheck.php?tradeno="+orderId+"&civetno="+LoginConfigManager.getLoginConfig(OrderDetailAvtivity.this.context).getSelranoNo();
			Logger.log(Log.DEBUG, new Object[]{"do====OrderDetailActivity.enterPayPointButtonListener.mall Host:"+ConfigProperty.getMallHostName(1)+"/selrano2016/paySelranoCheck.php?tradeno="+orderId});
			intent.putExtra("url.key", url);
			intent.putExtra("flag", "OrderListActivity");
			OrderDetailAvtivity.this.startActivityForResult(intent, 507);
		}
	};
	
	/*
	 * 购买点数--取消
	 */
	private DialogInterface.OnClickListener payCancelListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Dismisses the web payment confirm and leaves the order unpaid.
			confirmDialog.dismiss();
		}
	};
	
	/*
	 * 确定前往积分兑换界面购买商品
	 */
	private DialogInterface.OnClickListener pointConfirmListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// 关闭对话框
			confirmDialog.dismiss();
			/*
			 * 跳转到积分兑换界面购买商品
			 */
			Intent intent = new Intent();
			intent.setClass(context, ProductListActivity.class);
			//默认显示【积分兑换】界面
			intent.putExtra("showType", 1);
			startActivity(intent);
		}
	};
	
	/*
	 * 取消购买积分兑换界面购买商品
	 */
	private DialogInterface.OnClickListener pointDismissListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			confirmDialog.dismiss();
		}
	};
	
	/*
	 * 确认付款后显示输入密码的弹框
	 */
	private DialogInterface.OnClickListener passwordPromptListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Closes the balance confirm, then replaces confirmDialog with a custom dialog that
			// hosts the password field.
			confirmDialog.dismiss();
			confirmDialog = null;
			confirmDialog = new DialogHelper(OrderDetailAvtivity.this);
			textEntryView = new ItemDialogView(context);
			textEntryView.setTitle(getResources().getString(R.string.verify_identity_password));
			textEntryView.setCenterBack("havetitle");
			// The field starts empty each time the prompt opens.
			textEntryView.setEditText("");
			textEntryView.showEditText();
			textEntryView.setButtons(context.getResources().getString(R.string.cancel),
					context.getResources().getString(R.string.confirm),
					passwordCancelListener, passwordConfirmListener);
			confirmDialog.showCustomDialog(textEntryView, true);
		}
	};
	
	/*
	 * 显示输入密码的弹框--确定
	 */
	private View.OnClickListener passwordConfirmListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String userPwd = textEntryView.getEditText();
			//对比登录者的原始Civet密码是否正确
			if(!LoginConfigManager.getLoginConfig(OrderDetailAvtivity.this.context).getPassword().equals(userPwd)){
				ToastUtil2.show(getResources().getString(R.string.error_password));
				return;
			}else{
				confirmDialog.dismiss();
				//用户购买点数开始
				showWaitDialog(getResources().getString(R.string.paying));
				new Thread(){
					public void run(){
						super.run();
						//用户购买点数
						PayResult payResult = orderService.payOrder(new RequestParams(), 
								getLoginConfig().getSelranoNo(), Integer.parseInt(orderDetail.getTotalPrice()), orderId);
						Message msg = new Message();
						// Result code 1 counts as paid, and only then is the balance refetched.
						// what 1 holds the balance in arg1, 2 means paid without a balance, and 0
						// means payment failed; obj always holds the PayResult.
						if(payResult.getResultCode() == 1){
							//用户购买点数成功后才获取用户的当前点数
							int pointNum = orderService.getPoint(new RequestParams(), getLoginConfig().getSelranoNo(), 1, "2013-10-10 15:15:15 000");
							if(pointNum != -1){//获取点数成功
								msg.what = 1;//购买点数成功，获取点数成功
								msg.obj = payResult;
								msg.arg1 = pointNum;
							}else{//获取点数失败
								msg.what = 2;//购买点数成功，获取点数失败
								msg.obj = payResult;
							}
						}else{
							msg.what = 0;//购买点数失败
							msg.obj = payResult;
						}
						payResultHandler.sendMessage(msg);
					}
				}.start();
			}
		}
	};
	
	/*
	 * 显示输入密码的弹框--取消
	 */
	private View.OnClickListener passwordCancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Closes the password dialog without paying.
			confirmDialog.dismiss();
		}
	};
	
	/*
	 * 购买点数返回的处理
	 */
	private Handler payResultHandler = new Handler(){
		public void handleMessage(Message msg) {
			dismissWaitDialog();
			
			// Replaces the dialog after the spinner closes so the result message gets a fresh
			// helper.
			confirmDialog = null;
			confirmDialog = new DialogHelper(OrderDetailAvtivity.this);
			PayResult payResult = (PayResult) msg.obj;
			switch (msg.what) {
			case 0: //购买点数失败
				// Failure shows the server's message, and its button only dismisses.
				confirmDialog.showMessageDialog("", payResult.getMessage(), context.getResources().getString(R.string.confirm),pointDismissListener);
				break;
			case 1: //购买点数成功，获取点数成功
				String picUrl = payResult.getPicUrl();
				// The default text uses the total and the new balance, but a non-empty description
				// from the server replaces it.
				String promptMessage = String.format(context.getResources().getString(R.string.buy_seccess_prompt), orderDetail.getTotalPrice(),msg.arg1);
				if(payResult.getDescription() != null && !payResult.getDescription().isEmpty()){
					promptMessage = payResult.getDescription();
				}
				confirmDialog.showMessageDialog("", promptMessage, getResources().getString(R.string.confirm), payDoneListener);
				// Status and buttons change locally without a refetch; the status becomes
				// status_wait_deliver.
				orderStateText.setText(getResources().getString(R.string.status_wait_deliver));
				payCommitLayout.setVisibility(View.GONE);
				cancelOrderLayout.setVisibility(View.GONE);
				/*返回码为303*/
				Intent intent = new Intent(context, OrderListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("order_status", getResources().getString(R.string.status_wait_deliver));
				bundle.putString("order_no", orderId);
				intent.putExtras(bundle);
				setResult(303, intent);
				// Stores the picture URL for payDoneListener only when it is non-null, not the
				// text "null", and not blank.
				if(picUrl != null && !"null".equals(picUrl) && !picUrl.trim().isEmpty()){
					payPicUrl = picUrl;
				}
				break;
			case 2: //购买点数成功，获取点数失败
				picUrl = payResult.getPicUrl();
				// Same as the case above, except this message omits the balance because that fetch
				// failed.
				promptMessage = String.format(context.getResources().getString(R.string.buy_seccess_prompt_ii), orderDetail.getTotalPrice());
				if(payResult.getDescription() != null && !payResult.getDescription().isEmpty()){
					promptMessage = payResult.getDescription();
				}
				confirmDialog.showMessageDialog("", promptMessage, getResources().getString(R.string.confirm), payDoneListener);
				orderStateText.setText(getResources().getString(R.string.status_wait_deliver));
				payCommitLayout.setVisibility(View.GONE);
				cancelOrderLayout.setVisibility(View.GONE);
				/*返回码为303*/
				intent = new Intent(context, OrderListActivity.class);
				bundle = new Bundle();
				bundle.putString("order_status", getResources().getString(R.string.status_wait_deliver));
				bundle.putString("order_no", orderId);
				intent.putExtras(bundle);
				setResult(303, intent);
				if(picUrl != null && !"null".equals(picUrl) && !picUrl.trim().isEmpty()){
					payPicUrl = picUrl;
				}
				break;
			default:
				break;
			}
		}
	};
	
	/*
	 * 用户购买点数后返回的自定义处理:
	 * 1.对于表情订单而言，点击【确定】，就直接跳转到【表情详情】界面
	 * 2.对于表情订单或其他订单两者而言，点击【确定】，就是简单地关闭提示的对话框
	 */
	private DialogInterface.OnClickListener payDoneListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			//点击【确定】按钮前,表情图片Url必须已经获取且订单项数量大于0
			if(payPicUrl != null && !"null".equals(payPicUrl) && orderItems.size() > 0){
				PicInfo picInfo;
				OrderItem orderIem_E = orderItems.get(0);
				String pactId = orderIem_E.getProductId();
				// The URL needs a '.' after its last '/'. Example: "x/y/z/p1.png" gives picId
				// "p1", then "x/y/z" is trimmed at its last '/' to picSrc "x/y", dropping the last
				// two path parts.
				int firstPos = payPicUrl.lastIndexOf("/");
				int lastPos = payPicUrl.lastIndexOf(".");
				String picId = payPicUrl.substring(firstPos + 1, lastPos);
				String substring = payPicUrl.substring(0, firstPos);
				int start = substring.lastIndexOf("/");
				String picSrc = substring.substring(0, start);
				//构造表情图片信息，插入表情任务信息的数据表
				picInfo = new PicInfo();
				picInfo.setPicId(picId);
				picInfo.setPicSrc(picSrc);
				picInfo.setPactId(pactId);
				// The record is written to the emoji task table before the detail screen opens for
				// the first item.
				EmojiTaskDao.getInstance(context).insert(picInfo);
				//跳转到表情产品的详情界面
		 		Intent _intent = new Intent();
		 		_intent.setClass(context, EmojiPicDetailActivity.class);
		 		_intent.putExtra("Product",orderIem_E);
				startActivity(_intent);
			}
			//设置【确定】后的默动作--取消对话框
			confirmDialog.dismiss();
		}
	};
	
	/*
	 * 确认付款对话框--取消
	 */
	private DialogInterface.OnClickListener buyFailDismissListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			// Closes the payment confirm shown by pointHandler when the balance is enough.
			confirmDialog.dismiss();
		}
	};
	
	
	/*
	 * 点击订单项的处理
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// position indexes orderItems directly, because the adapter was built on this same
			// list.
			if (orderItems != null && orderItems.size() > 0) {
				OrderItem orderItem = orderItems.get(position);
				// Items of type "36" do nothing, "38" opens EmojiPicDetailActivity with the whole
				// item, and any other type opens ProductDetailActivity with only the product id.
				if (!orderItem.getProductType().equals("36"))
				{
					// 类型为"38"时进入表情详情界面
					if (orderItem.getProductType().equals("38")) {
						Intent intent = new Intent();
						intent.setClass(context, EmojiPicDetailActivity.class);
						// 将产品的相关属性传给表情详情界面
						intent.putExtra("Product", orderItem);
						// 启动该跳转进入下一个界面
						startActivity(intent);
					} else {
						Intent intent = new Intent();
						intent.setClass(context,
								ProductDetailActivity.class);
						// 将产品编号传给产品详情界面
						intent.putExtra(
								"productId",
								orderItem.getProductId());
						// 启动该跳转进入下一个界面
						startActivity(intent);
					}
				}
			}
		}
	};
	
	
	/*
	 * 初始化相关属性
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail);
		initTopBar(getResources().getString(R.string.order_detail));
		// initViews must run first because loadOrderDetail uses productListView, orderService and
		// the dialog helper it creates.
		initViews();
		loadOrderDetail();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 507, the web payment, is handled here. Result 509 refetches the order by
		// the loaded number and passes pointNum through arg1 to detailHandler; data must be
		// non-null in both branches.
		if(509 == resultCode && requestCode == 507){
			final int pointNum = data.getExtras().getInt("pointNum", 0);
			if (NetworkUtil.isNetworkAvailable(context)) {
				showWaitDialog(getResources().getString(R.string.wait));
				new Thread() {
					public void run() {
						super.run();
						OrderDetail orderDetail = orderService.getOrderDetail(
								new RequestParams(), OrderDetailAvtivity.this.orderDetail.getOrderNo());
						Message msg = new Message();
						if (orderDetail != null) {
							msg.what = 1;
							msg.obj = orderDetail;
							msg.arg1 = pointNum;
						} else {
							msg.what = 0;
						}
						detailHandler.sendMessage(msg);
					}
				}.start();
			} else {
				ToastUtil2.show(getResources().getString(
						R.string.check_connection));
			}
		}else if(590 == resultCode && requestCode == 507){
			// Result 590 reports failure and shows the pay and cancel buttons again so the user
			// can retry.
			Bundle bundle = data.getExtras();
			ToastUtil2.show(getResources().getString(R.string.pay_failed));
			payCommitLayout.setVisibility(View.VISIBLE);
			cancelOrderLayout.setVisibility(View.VISIBLE);
		}
		// The base class is called for every result, handled or not.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 
	 * 初始化界面
	 */
	private void initViews() {
		// Creates the dialog helper first, since every handler closes a dialog through it.
		confirmDialog = new DialogHelper(OrderDetailAvtivity.this);
		// This service is used by every fetch, status update and payment call in the activity.
		orderService = new AchievementApi(context);
		orderNoText = (TextView) findViewById(R.id.order_no_tv);
		orderDateText = (TextView) findViewById(R.id.order_date_tv);
		orderStateText = (TextView) findViewById(R.id.order_state_tv);
		productListView = (ListView) findViewById(R.id.product_listview_lstv);
		mustPayTotalText = (TextView) findViewById(R.id.must_pay_total);
		qtyTotalText = (TextView) findViewById(R.id.qty_total);
		payCommitButton = (Button) findViewById(R.id.pay_commit_btn);
		payCommitLayout = (LinearLayout) findViewById(R.id.pay_commit_layout);
		cancelOrderButton = (Button) findViewById(R.id.cancel_order_btn);
		cancelOrderLayout = (LinearLayout) findViewById(R.id.cancel_order_layout);
		orderDetailLayout = (LinearLayout) findViewById(R.id.order_detail_layout);
		orderUserText = (TextView) findViewById(R.id.order_user_tv);
		orderPhoneText = (TextView) findViewById(R.id.order_phone_tv);
		orderAddressText = (TextView) findViewById(R.id.order_address_tv);
		orderUserTitleText = (TextView) findViewById(R.id.order_user_title_tv);
		orderUserNameLayout = (LinearLayout) findViewById(R.id.order_user_name_layout);
		orderPhoneLayout = (LinearLayout) findViewById(R.id.order_phone_layout);
		orderAddressLayout = (LinearLayout) findViewById(R.id.order_address_layout);
		
		// The listeners are bound here, so clicks before the fetch completes would reach a null
		// orderDetail.
		payCommitButton.setOnClickListener(payOrderListener);
		cancelOrderButton.setOnClickListener(cancelOrderListener);
	}
	
	/**
	 * 初始化数据
	 */
	private void loadOrderDetail() {
		// A fresh list is bound to the adapter before the fetch so completeHandler can append to
		// it and refresh.
		orderItems = new ArrayList<OrderItem>();
		orderId = getIntent().getStringExtra("order_id");
		orderAdapter = new OrderAdapter(OrderDetailAvtivity.this, orderItems);
		productListView.setAdapter(orderAdapter);
		productListView.setOnItemClickListener(itemClickListener);
		
		// With no network the activity only shows a toast; no fetch is started and orderDetail
		// stays null.
		if(NetworkUtil.isNetworkAvailable(context)){
			showWaitDialog(getResources().getString(R.string.wait));
			new Thread(){
				public void run(){
					super.run();
					// A null return is sent to completeHandler as what 0.
					OrderDetail orderDetail = orderService.getOrderDetail(new RequestParams(), orderId);
					Message msg = new Message();
					if(orderDetail != null){
						msg.what = 1;
						msg.obj = orderDetail;
					}else{
						msg.what = 0;
					}
					completeHandler.sendMessage(msg);
				}
			}.start();
		}else{
			ToastUtil2.show(getResources().getString(R.string.check_connection));
		}
	}
	
	/**
	 * 关闭等待对话框
	 */
	private void dismissWaitDialog(){
		// Closes whatever the helper currently holds, the spinner or a dialog that replaced it.
		confirmDialog.dismiss();
	}
	
	/**
	 * 显示等待对话框
	 * @param strMessage 等待信息
	 */
	private void showWaitDialog(String strMessage){
		// The wait spinner shares the helper with all other dialogs.
		confirmDialog.showProgressDialog("", strMessage, null, false);
	}
}
