/*
 * Drives a verification-code step in which a single button either submits the entered code or,
 * after a 120-second countdown, asks for a new code. canResend selects the mode: the timer's
 * onFinish sets it, and a successful resend clears it and restarts the countdown. Network calls
 * run on a worker thread and report to validateAccountHandler with what=1 for success, what=2 for
 * an accepted code that returned account details, and any other value for failure. Back, from
 * either the title button or the key, asks for confirmation and then returns to RegisterActivity.
 */
package com.raltarel.civetphone.app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.view.widget.NoShareEditText;
import app.util.ToastUtil;

import api.bridge.AccountApi;
import app.dialog.DialogHelper;
import app.api.DefaultResultListener;
import app.model2.OaStringInfo;
import trace.ClickTracer;
import app.util.SystemUtil;

/**
 * 用于输入验证码界面
 */
public class ValidateCodeActivity extends BaseActivity {
	public TextView phoneText;
	public Button submitButton;
	public TextView countDownText;
	public NoShareEditText codeInput;
	/** 加载进度等待提示框 **/
	public DialogHelper progressDialog;
	/**
	 * Read from the "phoneNum" extra. It is displayed on screen and used as the target of a
	 * resend. phone, from the "phone" extra, is only forwarded to the next screen.
	 */
	public String phoneNumber;
	/**
	 * False while the countdown runs, when the button submits the code. True after it expires,
	 * when the button requests a new code.
	 */
	public boolean canResend = false;
	public String phone;
	public String userNo;
	public String password;
	public CountDownTimer countDownTimer;
	public AccountApi accountInfo;
	/**
	 * Written by the worker thread before it posts what=2 and read by the handler to fill the
	 * extras for ValidateExistActivity.
	 */
	public OaStringInfo validateResult;
	/**
	 * The label for a full 120 seconds, restored after a successful resend.
	 */
	public String initialCountDownText = null;
	
	// 验证帐号可监听
	public Handler validateAccountHandler = new Handler() {

		// Runs on the main looper. The progress dialog is dismissed first, whatever the outcome.
		public void handleMessage(Message msg) {

			dismissProgressDialog();
			// what=1 means either a resend succeeded or the code was accepted; canResend tells
			// which of the two it was.
			if (msg.what == 1) {
				if (canResend == true) {
					canResend = false;
					submitButton.setText(getResources().getString(R.string.next_step));
					countDownText.setText(initialCountDownText);
					ValidateCodeActivity.this.CountDown();
				} else {
					Intent intent = new Intent();
					intent.setClass(context, ValidateSuccessActivity.class);
					intent.putExtra("userNo", userNo);
					intent.putExtra("phone", phone);
					intent.putExtra("passWord", password);
					startActivity(intent);
					finish();
				}
			}else if(msg.what == 2){
				// The result's value, id and name are forwarded as headPath, userName and
				// lastUserNo.
				Intent intent = new Intent();
				intent.setClass(context, ValidateExistActivity.class);
				intent.putExtra("userNo", userNo);
				intent.putExtra("phone", phone);
				intent.putExtra("headPath", validateResult.getValue());
				intent.putExtra("userName", validateResult.getId());
				intent.putExtra("lastUserNo", validateResult.getName());
				intent.putExtra("passWord", password);
				startActivity(intent);
				finish();
			}else {
				// The failure toast depends on the mode: a failed send in resend mode, a failed
				// validation otherwise.
				if (canResend == true) {
					ToastUtil.show(getResources().getString(R.string.send_fail));
				} else {
					ToastUtil.show(getResources().getString(R.string.validate_fail));
				}
			}
		}

	};

	public void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
	/**
	 * Must run after setContentView, because it looks up views, and after accountInfo is created,
	 * because the button's thread uses it.
	 */
	public final void init() {
		Intent intent = getIntent();
		phoneNumber = intent.getStringExtra("phoneNum");
		phone = intent.getStringExtra("phone");
		userNo = intent.getStringExtra("userNo");
		password = intent.getStringExtra("passWord");
		phoneText = (TextView) findViewById(R.id.tel_phone);
		phoneText.setText(phoneNumber);
		countDownText = (TextView) findViewById(R.id.count_down);
		initialCountDownText = String.format(getResources().getString(R.string.bind_phone_time_note), 120);
		countDownText.setText(initialCountDownText);
		codeInput = (NoShareEditText) findViewById(R.id.validate_code);
		submitButton = (Button) findViewById(R.id.register_button);
		submitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ClickTracer.onClickStart(v);
				try {
					// In submit mode an empty code is rejected before any network work. Resend
					// mode needs no code.
					if (canResend == false && (codeInput.getText().toString() == null || codeInput.getText().length() <= 0)) {
						ToastUtil.show(getResources().getString(R.string.code_isempty));
					} else {
						showProgressDialog(context.getResources().getString(R.string.processing));
						// When offline, what=-1 is posted directly, which dismisses the dialog and
						// shows the failure toast.
						if (SystemUtil.isNetworkConnected(context)) {
							new Thread() {
								public void run() {
									// canResend is read again here on the worker thread, at the
									// time the thread runs.
									if (canResend == false) {
										if (codeInput.getText().toString() == null || codeInput.getText().toString().trim().equals("")) {
											ToastUtil.show(getResources().getString(R.string.code_isempty));
										} else {
											validateResult = accountInfo.confirmVerificationCode(new DefaultResultListener(), codeInput.getText().toString(), userNo);
											if (null != validateResult) {
												// A result whose name and id are both empty counts
												// as plain success (what=1). Any other non-null
												// result posts what=2, and null posts -1.
												if (validateResult.getName().equals("") && validateResult.getId().equals("")) {
													validateAccountHandler.sendEmptyMessage(1);
												}else{
													validateAccountHandler.sendEmptyMessage(2);
												}
											} else {
												validateAccountHandler.sendEmptyMessage(-1);
											}
										}
									} else {
										boolean isSuccessful = accountInfo.sendCodeToPhoneForRegister(new DefaultResultListener(), phoneNumber, userNo);
										if(isSuccessful){
											validateAccountHandler.sendEmptyMessage(1);
										}else{
											validateAccountHandler.sendEmptyMessage(-1);
										}
									}
								}
							}.start();
						} else {
							validateAccountHandler.sendEmptyMessage(-1);
						}
					}
				} finally {
					ClickTracer.onClickEnd();
				}
			}
		});
		backButton = (ImageButton) findViewById(R.id.title_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ClickTracer.onClickStart(v);
				try {
					showExitConfirm();
				} finally {
					ClickTracer.onClickEnd();
				}
			}
		});

		// The countdown starts as soon as the screen opens, so resend mode is reached only after
		// 120 seconds.
		this.CountDown();
	}

	// 重发验证码倒计时
	public void CountDown() {
		// Cancels the old timer so that two timers never update the label or set canResend at the
		// same time.
		if (this.countDownTimer != null) {
			this.countDownTimer.cancel();
		}
		this.countDownTimer = null;
		int count_down_total_time = 120;
		String time = String.format(getResources().getString(R.string.bind_phone_time_note), count_down_total_time);
		countDownText.setText(time);
		// Runs for 120000 ms with 1000 ms ticks. Each tick subtracts one from counDownTime, which
		// starts at 120, and shows the result. onFinish shows 0 and switches the button to resend
		// mode.
		this.countDownTimer = new CountDownTimer(120000, 1000) {

			public int counDownTime = 120;

			@Override
			public void onFinish() {
				String time = String.format(getResources().getString(R.string.bind_phone_time_note), 0);
				countDownText.setText(time);
				submitButton.setText(getResources().getString(R.string.send_again));
				canResend = true;
			}

			@Override
			public void onTick(long millisUntilFinished) {
				counDownTime = counDownTime - 1;
				String time = String.format(getResources().getString(R.string.bind_phone_time_note), counDownTime);
				countDownText.setText(time);
			}
		};
		this.countDownTimer.start();
	}

	// 点击退屏
	public final void showExitConfirm() {
		// The first listener reopens RegisterActivity and finishes this screen; the second only
		// dismisses the dialog.
		this.progressDialog.showAlertDialog("", getResources().getString(R.string.exit_confim), context.getResources().getString(R.string.cancel), context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.setClass(ValidateCodeActivity.this, RegisterActivity.class);
				startActivity(intent);
				finish();
			}
		}, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				progressDialog.dismiss();
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.validate_code);
		this.initTopBar(getResources().getString(R.string.validate_code));
		progressDialog = new DialogHelper(this);
		accountInfo = new AccountApi(context);
		init();
	}

	// 监听
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back opens the exit confirmation; super.onKeyDown is never called for any key.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			showExitConfirm();
			break;
		}

		return false;
	}

	/**
	 * 加载进度等待提示框
	 * 
	 * @param message
	 */
	public void showProgressDialog(String message) {
		// The true flag makes the dialog cancelable, and the key listener dismisses it on Back and
		// consumes that key.
		progressDialog.showProgressDialogWithKey("", message, new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
				if (arg1 == KeyEvent.KEYCODE_BACK) {
					dismissProgressDialog();
					return true;
				} else {
					return false;
				}
			}
		}, true);
	}
}
