package com.raltarel.civetphone.app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.raltarel.civetphone.R;
import app.util.ToastUtil;

import api.bridge.AccountApi;
import app.api.DefaultResultListener;
import app.dialog.DialogHelper;
import trace.ClickTracer;
import app.util.FormValidator;
import app.util.SystemUtil;

/**
 * 找回密码
 * 
 */
public class FindValidateActivity extends BaseActivity {
	public ImageButton nextButton;
	public Button resendButton;
	public EditText codeEditText;
	public DialogHelper progressDialog;
	public AccountApi apiClient;
	public String selranoNo="";
	public String code="";

	public OnClickListener nextClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			ClickTracer.onClickEnter(arg0);
			try {
				if (isCodeValid()) {
					showConfirmDialog();
				}
			} finally {
				ClickTracer.onClickExit();
			}
		}
	};

	// 重新发送验证码
	public OnClickListener resendClickListener = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			ClickTracer.onClickEnter(arg0);
			try {
				resendCode();
			} finally {
				ClickTracer.onClickExit();
			}
		}
	};

	/**
	 * msg.what is the sendCodeAccordingToType result. -1 shows a server error and 1 shows the phone dialog
	 * again. The progress dialog closes for any value.
	 */
	public Handler sendHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				ToastUtil.show(getResources().getString(R.string.server_exception));
				break;
			case 1:
				showFindPhoneDialog();
				break;
			}
			dismissProgressDialog();
		}
	};
	/**
	 * Takes a validation result in msg.what. -1 shows an error and 1 shows success and finishes
	 * this screen.
	 */
	public Handler validateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				ToastUtil.show(getResources().getString(R.string.validate_error));
				break;
			case 1:
				ToastUtil.show(getResources().getString(R.string.find_success));
				finish();
				break;
			}
			dismissProgressDialog();
		}
	};

	public DialogInterface.OnClickListener cancelDialogListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			progressDialog.dismiss();
		}
	};

	/**
	 * Confirm button of the dialog from showConfirmDialog. It sends the typed code for checking.
	 */
	public DialogInterface.OnClickListener confirmDialogListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			if (SystemUtil.isNetworkConnected(FindValidateActivity.this.context)) {
				showProgressDialog(getResources().getString(R.string.req_sending));
				// The code is checked for the way it was sent (the "type" the screen was started
				// with: 1 phone, -1 mail); the answer goes to validateHandler.
				new Thread() {
					@Override
					public void run() {
						// 验证验证码
						String answer = apiClient.findPassword(new DefaultResultListener(), getIntent().getIntExtra("type", 0), selranoNo,code);
						Handler handler = validateHandler;
						if (handler != null) {
							handler.sendEmptyMessage("1".equals(answer) ? 1 : -1);
						}
					}
				}.start();
			} else {
				dismissProgressDialog();
				// Show a toast message to alert user when there is no network
				// connection
				ToastUtil.show(getResources().getString(R.string.check_connection));
			}
		}
	};

	/**
	 * Passed next to the cancel label in showConfirmDialog. It only closes the dialog and sends
	 * nothing.
	 */
	public DialogInterface.OnClickListener resendDialogListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			progressDialog.dismiss();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findpd_validate);
		initTopBar(getResources().getString(R.string.find_title));
		// parserIntent also creates progressDialog here. It must run before showFindPhoneDialog
		// and before any listener touches the dialog.
		parserIntent();
		
		apiClient = AccountApi.getInstance(context);
		initView();
		showFindPhoneDialog();
	}
	
	
	@Override
	public void parserIntent() {
		progressDialog = new DialogHelper(this);
		Intent intent=getIntent();
		selranoNo=intent.getStringExtra("selranoNo");
		code=intent.getStringExtra("code");
		super.parserIntent();
	}

	public final void initView() {
		nextButton = (ImageButton) findViewById(R.id.next_btn);
		nextButton.setVisibility(View.VISIBLE);
		nextButton.setOnClickListener(nextClickListener);
		resendButton = (Button) findViewById(R.id.send_again_bnt);
		resendButton.setOnClickListener(resendClickListener);

		codeEditText = (EditText) findViewById(R.id.phone_code_edit);
	}

	public final boolean isCodeValid() {
		// A true result from checkNotBlank is read as "blank", so this returns its negation.
		boolean isCodeEmpty = FormValidator.checkNotBlank(codeEditText, getResources().getString(R.string.code_isempty));
		if (isCodeEmpty) {
			return false;
		} else {
			return true;
		}
	}

	public final void resendCode() {
		// The progress dialog is shown before the network check. The offline branch closes it
		// again.
		showProgressDialog(getResources().getString(R.string.req_sending));
		if (SystemUtil.isNetworkConnected(context)) {
			new Thread() {
				@Override
				public void run() {
					// Fetches the instance again if the field is still null when the thread runs.
					if (apiClient == null) {
						apiClient = AccountApi.getInstance(FindValidateActivity.this.context);
					}
					// 重新发送验证码
					int result = apiClient.sendCodeAccordingToType(new DefaultResultListener(), selranoNo,1);
					Handler handler = sendHandler;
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
	}

	public final void showConfirmDialog() {
		// Overwrites the code taken from the intent. From here on, confirmDialogListener sends the
		// typed value.
		code = codeEditText.getText().toString();
		String message = String.format(getResources().getString(R.string.validate_phone_dialog_msg), code);
		progressDialog.showAlertDialog("", message, context.getResources().getString(R.string.cancel),
				context.getResources().getString(R.string.confirm), confirmDialogListener, resendDialogListener);
	}

	public final void showFindPhoneDialog() {
		String message = getResources().getString(R.string.find_phone_dialog);
		progressDialog.showSingleButtonDialog("", message, context.getResources().getString(R.string.confirm),
				cancelDialogListener);
	}

	public final void showProgressDialog(String message) {
		progressDialog.showProgressDialogWithKey("", message, null, false);
	}

	public final void dismissProgressDialog() {
		progressDialog.dismiss();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		progressDialog = null;
		nextClickListener = null;
		resendClickListener = null;

		sendHandler.removeCallbacksAndMessages(null);
		sendHandler = null;
		validateHandler.removeCallbacksAndMessages(null);
		validateHandler = null;

		cancelDialogListener = null;
		confirmDialogListener = null;
		resendDialogListener = null;
	}

}
