package com.raltarel.civetphone.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import app.util.ToastUtil;

import api.bridge.AccountApi;
import app.api.DefaultResultListener;
import app.dialog.DialogHelper;
import trace.ClickTracer;
import app.util.SystemUtil;

/**
 * Last step of password recovery: shows the phone number the reset went to. The confirm button and
 * the underlined "send again" text both send the same sendPasswordToPhone request, using selranoNo and code
 * from the intent.
 */
public class FindPassWordCheckActivity extends BaseActivity{

	public TextView phoneNumberView;
	public TextView sendAgainView;
	public Button confirmButton;
	public Button backLoginButton;
	public DialogHelper progressDialog;
	public AccountApi apiClient;
	public String selranoNo="";
	public String code="";
	public String phoneNum="";
	
	
	//发送手机代码
	public OnClickListener confirmClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			ClickTracer.onClickEnter(arg0);
			try {
				if (SystemUtil.isNetworkConnected(FindPassWordCheckActivity.this.context)) {
					showProgressDialog(getResources().getString(R.string.req_sending));
					new Thread() {
						@Override
						public void run() {
							// Runs off the main thread. The int result is posted unchanged as
							// msg.what to messageHandler.
							int result = apiClient.sendPasswordToPhone(new DefaultResultListener(), selranoNo, code);
							Handler handler = messageHandler;
							if (handler != null) {
								handler.sendEmptyMessage(result);
							}
						}
					}.start();
				} else {
					// No request is started here. This closes any progress dialog still open from
					// an earlier tap.
					dismissProgressDialog();
					// Show a toast message to alert user when there is no network
					// connection
					ToastUtil.show(getResources().getString(R.string.check_connection));
				}
			} finally {
				ClickTracer.onClickExit();
			}
		}
	};
	
	
	public OnClickListener backClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			ClickTracer.onClickEnter(arg0);
			try {
				// Also finishes the earlier choose-style screen through its static reference, so
				// leaving skips the whole recovery flow. When that reference is null, only this
				// screen closes.
				Activity findChooseStyleActivity = FindChooseStyleActivity.findChooseStyleActivity;
				if (findChooseStyleActivity != null) {
					findChooseStyleActivity.finish();
				}
				finish();
			} finally {
				ClickTracer.onClickExit();
			}
		}
	};
	

	public Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.what is the sendPasswordToPhone result. Only 1 (success) and -1 (validation error) show a
			// toast.
			switch (msg.what) {
			case 1:
				ToastUtil.show(getResources().getString(R.string.find_success));
				break;
			case -1:
				ToastUtil.show(getResources().getString(R.string.validate_error));
				break;
			}
			// Runs for every result, including values with no toast, so the dialog never stays
			// open after a reply.
			dismissProgressDialog();
		}
	};
	
	//等待过程中重新发送一遍
	public OnClickListener sendAgainClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			ClickTracer.onClickEnter(arg0);
			try {
				if (SystemUtil.isNetworkConnected(FindPassWordCheckActivity.this.context)) {
					showProgressDialog(getResources().getString(R.string.req_sending));
					new Thread() {
						@Override
						public void run() {
							int result = apiClient.sendPasswordToPhone(new DefaultResultListener(), selranoNo, code);
							Handler handler = messageHandler;
							if (handler != null) {
								handler.sendEmptyMessage(result);
							}
						}
					}.start();
				} else {
					dismissProgressDialog();
					// Show a toast message to alert user when there is no network
					// connection
					ToastUtil.show(getResources().getString(R.string.check_connection));
				}
			} finally {
				ClickTracer.onClickExit();
			}
		}
	};
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findpd_check);
		initTopBar(getResources().getString(R.string.find_title));
		apiClient = AccountApi.getInstance(context);
		progressDialog = new DialogHelper(this);
		
		// Must run before initView, which writes phoneNum into the text view.
		parserIntent();
		initView();
		
	}
	
	public final void initView(){
		phoneNumberView = (TextView)findViewById(R.id.phone_number_tv);
		phoneNumberView.setText(phoneNum);
		
		sendAgainView = (TextView)findViewById(R.id.send_again_tv);
		//设置下划线
		sendAgainView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		sendAgainView.getPaint().setAntiAlias(true);
		sendAgainView.setOnClickListener(sendAgainClickListener);
		
		confirmButton = (Button)findViewById(R.id.send_confirm_btn);
		confirmButton.setOnClickListener(confirmClickListener);
		backLoginButton = (Button)findViewById(R.id.back_login_bnt);
		backLoginButton.setOnClickListener(backClickListener);
		
	}
	
	
	@Override
	public void parserIntent() {
		Intent intent=getIntent();
		// getStringExtra returns null for a missing extra, which replaces the "" defaults.
		this.selranoNo=intent.getStringExtra("selranoNo");
		this.code=intent.getStringExtra("code");
		this.phoneNum=intent.getStringExtra("phoneNum");
		super.parserIntent();
	}
	
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		confirmClickListener = null;
		backClickListener = null;
		sendAgainClickListener = null;
		
		messageHandler.removeCallbacksAndMessages(null);
		messageHandler = null;
	}

	public final void showProgressDialog(String message) {
		progressDialog.showProgressDialogWithKey("", message, null, false);
	}

	public final void dismissProgressDialog() {
		progressDialog.dismiss();
	}


}
