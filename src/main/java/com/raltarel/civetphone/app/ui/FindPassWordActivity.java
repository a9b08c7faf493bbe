/*
 * Walks a user through recovering a password for an account number. Confirm validates the field,
 * then a background thread asks AccountApi.checkBindWay which recovery ways the account has. It
 * posts the result to resultHandler, which shows a FindPasswordView in a ViewDialog. That view's
 * buttons lead to phone or email code sending, to IdentifyFindPwdActivity, or back out.
 * findPwdByType does the sending: its thread posts to typeHandler, which opens
 * FindValidateActivity on success, and a number passed in the "selranoNo" extra fills the field
 * and starts the lookup at once.
 */
package com.raltarel.civetphone.app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.view.widget.FindPasswordView;
import app.util.ToastUtil;

import trace.ClickTracer;

import app.api.DefaultResultListener;

import app.dialog.DialogHelper;

import api.bridge.AccountApi;

import app.util.FormValidator;
import util.StringUtil;
import app.util.SystemUtil;
import util.ViewDialog;

import logging.Logger;

public class FindPassWordActivity extends BaseActivity {

	public TextView confirmView;

	public EditText accountEdit;

	/**
	 * Account number being recovered; it is read from the field on confirm and forwarded to the
	 * next screens.
	 */
	public String selranoNo = "";

	public ImageView clearView;

	public DialogHelper dialogHelper;

	public AccountApi userManager;

	/**
	 * Created on the first lookup result and then reused; the option listeners act only when it
	 * exists.
	 */
	public ViewDialog requester;

	public View.OnClickListener clearListener = new View.OnClickListener() {
		public void onClick(View v) {
			// try/finally keeps the ClickTracer start and end calls paired even if the handler
			// throws.
			ClickTracer.onClickStart(v);
			try {
				accountEdit.setText("");
			} finally {
				ClickTracer.onClickEnd();
			}
		}

	};

	public View.OnClickListener confirmListener = new View.OnClickListener() {
		public void onClick(View v) {
			ClickTracer.onClickStart(v);
			try {
				findPassWordCheck();
			} finally {
				ClickTracer.onClickEnd();
			}
		}
	};

	// 处理账号查询结果
	public Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.what is the checkBindWay result. -1 means no such account; 0 to 3 is a style
			// passed to FindPasswordView. The phone and email listeners expect it as the view tag:
			// phone is offered for 1 or 3, email for 2 or 3.
			switch (msg.what) {
			case -1:
				ToastUtil.show(getResources().getString(R.string.account_not_exist));
				break;
			case 0:
			case 1:
			case 2:
			case 3: {
				FindPasswordView findPasswordView = new FindPasswordView(getAppContext(), msg.what, backListener, phoneFindListener, emailFindListener, identifyListener, requester);
				if (requester == null)
					requester = new ViewDialog(context);
				requester.show(findPasswordView);
				break;
			}
			default:
				break;

			}
			// Runs for every result, so the progress dialog closes whether or not the account was
			// found.
			dismissProgressDialog();// 去掉加载动画，会话框注销

		}
	};
	public View.OnClickListener backListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ClickTracer.onClickStart(v);
			try {
				dialogHelper.dismiss();
				if (requester != null) {
					requester.dismissAll();
					FindPassWordActivity.this.finish();
				}
			} finally {
				ClickTracer.onClickEnd();
			}

		}
	};
	public View.OnClickListener phoneFindListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ClickTracer.onClickStart(v);
			try {
				dialogHelper.dismiss();
				if (requester != null) {
					requester.dismissAll();

					// The tag carries the style from checkBindWay; the cast expects
					// FindPasswordView to have stored an Integer.
					int style = (Integer) v.getTag();
					Logger.log(Log.DEBUG, "tom======phonefind_onClickListener===style======" + style);
					// The screen is closed by typeHandler once the code has been sent.
					if (style == 1 || style == 3) {
						findPwdByType(1);
					} else { // 尚未绑定手机
						dialogHelper.showSingleButtonDialog("", getResources().getString(R.string.no_bundings), context.getResources().getString(R.string.confirm), noBindingListener);
					}
				}
			} finally {
				ClickTracer.onClickEnd();
			}

		}
	};

	public View.OnClickListener emailFindListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ClickTracer.onClickStart(v);
			try {
				dialogHelper.dismiss();
				if (requester != null) {
					requester.dismissAll();

					int style = (Integer) v.getTag();
					Logger.log(Log.DEBUG, "tom======emailfind_onClickListener===style======" + style);
					if (style == 2 || style == 3) {
						// 邮箱方式以-1请求
						findPwdByType(-1);
					} else { // 尚未绑定邮箱
						dialogHelper.showSingleButtonDialog("", getResources().getString(R.string.no_bundings), context.getResources().getString(R.string.confirm), noBindingListener);
					}
				}
			} finally {
				ClickTracer.onClickEnd();
			}
		}
	};

	public Handler typeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.what is the sendCodeAccordingToType result, and arg1 is the type that was
			// requested: 1 for phone, -1 for email.
			switch (msg.what) {
			case -1:
				ToastUtil.show(getResources().getString(R.string.server_exception));
				break;
			case 1: { // 验证码发送成功
				Intent intent = new Intent();
				intent.setClass(context, FindValidateActivity.class);
				intent.putExtra("type", msg.arg1);
				intent.putExtra("selranoNo", selranoNo);
				intent.putExtra("isLogin", true);
				startActivity(intent);
				FindPassWordActivity.this.finish();
				break;
			}
			default:
				break;

			}
			dismissProgressDialog1();// 去掉加载动画，会话框注销
		}
	};
	public android.content.DialogInterface.OnClickListener noBindingListener = new android.content.DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialogHelper.dismiss();
		}
	};
	public View.OnClickListener identifyListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ClickTracer.onClickStart(v);
			try {
				dialogHelper.dismiss();
				if (requester != null) {
					requester.dismissAll();
					FindPassWordActivity.this.finish();

					Intent intent = new Intent();
					intent.setClass(context, IdentifyFindPwdActivity.class);
					intent.putExtra("civetno", selranoNo);
					intent.putExtra("isLogin", true);
					startActivity(intent);
					FindPassWordActivity.this.finish();
					Logger.log(Log.DEBUG, "kai=================身份证验证");
				}
			} finally {
				ClickTracer.onClickEnd();
			}

		}
	};

	public final void findPassWordCheck() {
		if (checkSelranoNo()) {
			// The field is read only after validation, so an empty value never reaches the
			// request.
			selranoNo = accountEdit.getText().toString();
			if (SystemUtil.isNetworkConnected(context)) {
				showProgressDialog(getResources().getString(R.string.check_selrano_dialog));
				// The account call runs off the main thread, and its result comes back through
				// resultHandler so the UI is touched on the handler's thread.
				new Thread() {
					public void run() {
						// initView can start a lookup before onCreate assigns userManager, so the
						// thread fetches the instance itself when it is still null.
						if (userManager == null)
							userManager = AccountApi.getInstance(context);
						int ret = userManager.checkBindWay(new DefaultResultListener(), selranoNo);
						// A local copy is taken because onDestroy clears resultHandler and its
						// queued messages; a result that arrives after that is dropped.
						Handler handler = resultHandler;
						if (handler != null) {
							handler.sendEmptyMessage(ret);
						}
					}
				}.start();

			} else {
				dismissProgressDialog();
				ToastUtil.show(getResources().getString(R.string.check_connection));
			}
		}
	}

	public final boolean checkSelranoNo() {
		boolean isOk = true;
		// Returns false when FormValidator.isBlank reports the field empty; the message for that
		// case is passed to it.
		if (FormValidator.isBlank(accountEdit, getResources().getString(R.string.edit_is_empty))) {
			isOk = false;
		}
		return isOk;
	}

	public final void initView() {
		clearView = (ImageView) findViewById(R.id.clear_selranoIdEt);
		clearView.setOnClickListener(clearListener);
		accountEdit = (EditText) findViewById(R.id.selrano_edit);
		confirmView = (TextView) findViewById(R.id.confirmTextView);
		confirmView.setVisibility(View.VISIBLE);
		confirmView.setOnClickListener(confirmListener);

		// selranoNo comes from the intent via parserIntent, which onCreate calls before initView. A
		// prefilled number is looked up at once.
		if (StringUtil.hasValue(selranoNo)) {
			accountEdit.setText(selranoNo);
			findPassWordCheck();
		}

		accountEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon is hidden while the field is empty, keeping its space, and shown
				// once there is text.
				if (s.length() <= 0) {

					clearView.setVisibility(View.INVISIBLE);
				} else {
					clearView.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findpd_main);
		initTopBar(getResources().getString(R.string.find_title));
		dialogHelper = new DialogHelper(this);
		parserIntent();
		initView();
		userManager = AccountApi.getInstance(context);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		confirmListener = null;
		// Removing queued messages and then nulling the field stops a late lookup result from
		// reaching the handler after destroy.
		resultHandler.removeCallbacksAndMessages(null);
		resultHandler = null;
	}

	@Override
	public void parserIntent() {

		// Read before super.parserIntent and before initView, which uses the value to prefill the
		// field.
		selranoNo = getIntent().getStringExtra("selranoNo");
		super.parserIntent();
	}

	public final void showProgressDialog(String content) {
		dialogHelper.showProgressDialogWithKey("", content, null, false);
	}

	public final void dismissProgressDialog() {
		dialogHelper.dismiss();
	}

	public final void findPwdByType(final int type) {
		// 取验证码、发密码请求
		showProgressDialog(getResources().getString(R.string.req_sending));

		if (SystemUtil.isNetworkConnected(context)) {
			new Thread() {
				public void run() {
					if (userManager == null)
						userManager = AccountApi.getInstance(context);
					// Runs off the main thread; what and arg1 carry the result and the requested
					// type to typeHandler.
					int ret = userManager.sendCodeAccordingToType(new DefaultResultListener(), selranoNo, type);
					Logger.log(Log.DEBUG, "tom=================" + ret);
					if (typeHandler != null) {
						Message msg = new Message();
						msg.what = ret;
						msg.arg1 = type;
						typeHandler.sendMessage(msg);
					}
				}
			}.start();
		} else {
			dismissProgressDialog1();
			ToastUtil.show(getResources().getString(R.string.check_connection));
		}

	}

}
