/*
 * Lets the user pick one of five report reasons, then either passes it on to an evidence screen or
 * sends the report directly. The "from" extra picks the path. Values 1 and 2 open
 * ReasonEvidenceActivity with the chat id, room id and reason. Value 3 asks for confirmation, then
 * a background thread calls reportClient.report and posts 1 or -1 to handler, which opens
 * ConfirmActivity or shows a server error. The progress dialog and the confirm dialog share the
 * inherited newAlertDialogUtil.
 */
package com.raltarel.civetphone.app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import app.util.ToastUtil;

import api.bridge.CredentialChecker;
import app.api.DefaultResultListener;
import app.dialog.DialogHelper;
import trace.ClickTracer;
import util.StringUtil;
import app.util.SystemUtil;

public class ChooseReasonActivity extends BaseActivity {
	/**
	 * Parallel to imageViews by index: layoutIds[i] is the row whose check mark is imageViews[i].
	 * The stored reason code is i + 1 in this order.
	 */
	public int[] layoutIds = null;
	public ImageView[] imageViews = null;
	public RelativeLayout sexLayout;
	public RelativeLayout advertisementLayout;
	public RelativeLayout polityLayout;
	public RelativeLayout cheatLayout;
	public RelativeLayout cursingLayout;
	public ImageView imageOne;
	public ImageView imageTwo;
	public ImageView imageThree;
	public ImageView imageFour;
	public ImageView imageFive;
	public ImageView imageSix;
	public TextView text_viewreport;
	public String loginToken;
	public Button submitButton;
	public String chatId; // 被举报人CivetId
	public String roomId; // 被举报群聊RoomId
	public String reason; // 举报原因
	public TextView sex;
	public TextView cheat;
	public TextView cursing;
	public TextView advertisement;
	public TextView polity;
	public ChooseReasonActivity activity;
	/**
	 * Read from the "from" extra, with -1 when it is missing. Values other than 1, 2 and 3 make
	 * the submit button do nothing.
	 */
	public int from;
	public TextView[] textViews;
	// 调用服务端接口（举报）
	public CredentialChecker reportClient;

	// 响应负责dialog“确定”按钮点击事件
	public DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			// The confirm dialog is closed first, and then showProgressDialog creates a new helper
			// for the processing spinner.
			dismissProgressDialog();
			showProgressDialog(getResources().getString(R.string.processing));
			if(SystemUtil.isNetworkConnected(context)){
				new Thread(){
					public void run() {
						// Stays false when chatId is null. No request is then made, and the
						// handler shows the server error.
						boolean isSucess = false;
						if (chatId!=null) {
							isSucess = reportClient.report(new DefaultResultListener(), chatId, null, loginToken, null, reason);
						}
						if (isSucess) {
							// The result goes through handler so that the UI work in handleMessage
							// runs on the thread that created the handler. That is the main
							// thread, because the field is set up with the activity.
							handler.sendEmptyMessage(1);
						}else {
							handler.sendEmptyMessage(-1);
						}
					};
				}.start();
			}else{
				// With no network, the progress dialog just shown is closed and a network error
				// toast appears instead.
				dismissProgressDialog();
				ToastUtil.show(getResources().getString(R.string.io_exception));
			}
			
		}
	};

	// 响应负责dialog“取消”按钮点击事件
	public DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			dismissProgressDialog();
		}
	};

	public void init() {
		sexLayout = (RelativeLayout) findViewById(R.id.sex_layout);
		advertisementLayout = (RelativeLayout) findViewById(R.id.advertisement_layout);
		polityLayout = (RelativeLayout) findViewById(R.id.polity_layout);
		cheatLayout = (RelativeLayout) findViewById(R.id.cheat_layout);
		cursingLayout = (RelativeLayout) findViewById(R.id.cursing_layout);
		text_viewreport = (TextView) findViewById(R.id.text_viewreport);
		sex = (TextView) findViewById(R.id.sex);
		cheat = (TextView) findViewById(R.id.cheat);
		cursing = (TextView) findViewById(R.id.cursing);
		advertisement = (TextView) findViewById(R.id.advertisement);
		polity = (TextView) findViewById(R.id.polity);
		imageOne = (ImageView) findViewById(R.id.image_one);
		imageTwo = (ImageView) findViewById(R.id.image_two);
		imageThree = (ImageView) findViewById(R.id.image_three);
		imageFour = (ImageView) findViewById(R.id.image_four);
		imageFive = (ImageView) findViewById(R.id.image_five);

		switch (from) {
		case 1:// 群组聊天界面举报跳转过来的

			break;
		case 2:// 私聊聊天界面举报跳转过来的

			break;
		case 3:// 客服中心跳转过来的

			break;
		}

		sexLayout.setOnClickListener(optionClickListener);
		advertisementLayout.setOnClickListener(optionClickListener);
		polityLayout.setOnClickListener(optionClickListener);
		cheatLayout.setOnClickListener(optionClickListener);
		cursingLayout.setOnClickListener(optionClickListener);
		submitButton = (Button)findViewById(R.id.bund_ignore_btn);
		submitButton.setText(context.getResources().getString(R.string.send_btn));
		imageViews = new ImageView[] { imageOne, imageTwo, imageThree,
				imageFour, imageFive, imageSix };
		layoutIds = new int[] { R.id.sex_layout, R.id.cheat_layout,
				R.id.cursing_layout, R.id.advertisement_layout,
				R.id.polity_layout };
		textViews = new TextView[] { sex, cheat, cursing, advertisement, polity };

		/** 提交按钮点击事件 */
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ClickTracer.begin(v);
				try {
				// Uses a non-short-circuit OR on two booleans, which gives the same result as ||.
				boolean isReport = (from == 1) | (from == 2);
				if (isReport) {
					Intent intent = new Intent(ChooseReasonActivity.this,
							ReasonEvidenceActivity.class);
					intent.putExtra("chatId", chatId);
					intent.putExtra("roomid", roomId);
					intent.putExtra("reason", reason);
					startActivity(intent);
				} else if (from == 3) {
					// 客服中心，弹出dialog提醒
					showSubmitConfirmDialog();
				}
				} finally {
					ClickTracer.end();
				}
			}
		});
	}

	/** 每个选项layout点击事件 */
	public View.OnClickListener optionClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ClickTracer.begin(v);
			try {
				// 遍历所有对号ImageView，设置可见性
				for (int i = 0; i < layoutIds.length; i++) {
					// 点击事件找到所选的layout，显示与其平级的对号
					if (v.getId() == layoutIds[i]) {
						imageViews[i].setVisibility(View.VISIBLE);
						submitButton.setVisibility(View.VISIBLE);
						// The code is the 1-based index. For example, tapping polity_layout (index
						// 4) stores "5", and the last tap wins.
						reason = Integer.toString(i + 1);
					} else {
						imageViews[i].setVisibility(View.GONE);
					}
				}
			} finally {
				ClickTracer.end();
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_reason);
		initTopBar(getResources().getString(R.string.choose_reason));
		// The account with the default domain added, passed as the loginToken argument of the
		// report call.
		loginToken = StringUtil.addDefaultDomain(getLoginConfig().getAccount());
		activity = ChooseReasonActivity.this;
		BaseActivity.activityMap.put("choose", ChooseReasonActivity.this);
		Intent intent = getIntent();
		chatId = intent.getStringExtra("chatid");
		roomId = intent.getStringExtra("roomid");
		// Must be read before init, because init and the submit handler branch on it.
		from = intent.getIntExtra("from", -1);
		init();
		// Created after init, but before any click can reach the report thread in confirmListener.
		reportClient = new CredentialChecker();
	}

	/**
	 * 弹出加载对话框
	 * 
	 */
	public void showProgressDialog(String string) {
		// Replaces newAlertDialogUtil on each call, so later dismiss calls and the confirm dialog
		// act on this latest helper.
		newAlertDialogUtil = new DialogHelper(this);
		newAlertDialogUtil.showProgressDialogWithKey("",
				string,
				new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						// Back closes the progress dialog and consumes the key, while other keys
						// pass through.
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							dismissProgressDialog();
							return true;
						} else {
							return false;
						}
					}
				}, true);
	}

	/**
	 * 取消加载对话框
	 * 
	 */
	public void dismissProgressDialog() {
		if (newAlertDialogUtil != null) {
			newAlertDialogUtil.dismiss();
		}
	}

	public void showSubmitConfirmDialog() {
		// Confirm runs confirmListener, which sends the report, and cancel runs cancelListener.
		// Both use whichever helper was last stored in newAlertDialogUtil.
		newAlertDialogUtil.showAlertDialog("",
				context.getResources().getString(R.string.submit_report_confirm),
				context.getResources().getString(R.string.cancel),
				context.getResources().getString(R.string.confirm), confirmListener,
				cancelListener);
	}

	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			dismissProgressDialog();
			// 1 means the report call returned true. Any other value, including -1, shows the
			// server error toast.
			if (msg.what == 1) {
				Intent intent = new Intent(ChooseReasonActivity.this, ConfirmActivity.class);
				intent.putExtra("reason", reason);
				startActivity(intent);
				// The reason code goes to ConfirmActivity, and this screen closes.
				finish();;
			}else {
				ToastUtil.show(getResources().getString(R.string.server_exception));
			}
		}
	};

}
