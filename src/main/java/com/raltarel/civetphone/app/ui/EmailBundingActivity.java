/*
 * Lets the signed-in user bind an email address to the account, then verify or unbind it. The
 * intent's "email" extra picks one of three screens: blank means enter an address, a value ending
 * in "/verfying" means waiting for verification, and anything else means already bound. Button
 * listeners call AccountApi on worker threads and post integer result codes to validateHandler or
 * unbindHandler, which update the views on the main thread. A local broadcast received while the
 * screen is in the foreground switches it to the bound state. The handlers also write the contact
 * email field into the VCardDao store and clear its cache entry.
 */
package com.raltarel.civetphone.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import app.util.ToastUtil;

import api.bridge.AccountApi;
import app.ui.view.AlertDialogView;
import app.autocomplete.EmailAutoCompleteAdapter;
import selrano.config.AppConstant;
import app.dialog.DialogHelper;
import app.api.DefaultResultListener;
import app.store.VCardDao;
import trace.ClickTracer;
import app.util.FormValidator;
import util.StringUtil;
import app.util.SystemUtil;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Views, dialogs and state are public fields that the listeners and handlers below share, so their
 * field initializers run before onCreate calls initView.
 */
public class EmailBundingActivity extends BaseActivity {
	public TextView emailText;
	public AutoCompleteTextView emailEdit;
	public ImageView clearButton;
	public Button unbindButton, completeButton, resetButton, sendAgainButton;
	public DialogHelper validateDialog, unbindDialog;
	public AccountApi bindService;
	/**
	 * email holds the address being shown or sent, and emailKey is set in onCreate as the key used
	 * for this user's VCardDao record and cache entry.
	 */
	public String email = "", userId = "",emailKey = " ";
	public EmailBindReceiver emailReceiver = null;
	/**
	 * Domain suffixes offered by the autocomplete adapter, filled in parserIntent before initView
	 * builds the adapter.
	 */
	public ArrayList<String> emailSuffixes = new ArrayList<String>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.email_bunding);
		initTopBar(getResources().getString(R.string.my_email_title));
		// parserIntent must run before initView because initView reads email and emailSuffixes,
		// which parserIntent fills.
		parserIntent();
		initView();
		emailReceiver = new EmailBindReceiver();
		bindService = AccountApi.getInstance(context);
		userId = getLoginConfig().getUserId();
		// userId and emailKey are set only after initView, so any click handling relies on them
		// being ready by the time the user can tap.
		emailKey = StringUtil.addDomain(userId, AppConstant.xmppServerName);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		validateDialog = null;
		unbindDialog = null;
		unbindListener = null;
		validateListener = null;
		resetBindingListener = null;
		sendAgainListener = null;
		// The worker threads copy the handler field into a local and null-check it, so clearing
		// the handlers here makes results that arrive after destruction get dropped instead of
		// touching dead views.
		validateHandler.removeCallbacksAndMessages(null);
		validateHandler = null;
		unbindHandler.removeCallbacksAndMessages(null);
		unbindHandler = null;
		unbindConfirmListener = null;
		cancelListener = null;
		cancelValidateListener = null;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the registration in onResume, so verification broadcasts only update this
		// screen while it is in the foreground.
		AppContext.getLocalBroadcastManager().unregisterReceiver(emailReceiver);
	}
	
	@Override
	public void onResume() {
		IntentFilter filter = new IntentFilter();
		// Only this action is handled, and EmailBindReceiver reads the confirmed address from its
		// "email" extra.
		filter.addAction("action_email_validate");
		AppContext.getLocalBroadcastManager().registerReceiver(emailReceiver, filter);
		super.onResume();
	}

	@Override
	public void parserIntent() {
		emailSuffixes.add("@company.example");
		emailSuffixes.add("@mail.company.example");
		emailSuffixes.add("@qq.com");
		emailSuffixes.add("@163.com");
		emailSuffixes.add("@sina.com");
		emailSuffixes.add("@gmail.com");
		// Both dialog helpers are created here and replaced later: showValidateDialog and
		// showProgressDialog swap in a new validateDialog each time they run.
		validateDialog = new DialogHelper(this);
		unbindDialog = new DialogHelper(this);
		// May be null or blank, and initView treats that as the unbound state through
		// StringUtil.isBlank.
		email = getIntent().getStringExtra("email");
	}
	
	public final void initView(){
		emailText = (TextView) findViewById(R.id.bunding_email_text);
		emailEdit = (AutoCompleteTextView) findViewById(R.id.email_edit);
		clearButton = (ImageView) findViewById(R.id.clear_selranoIdEt);
		clearButton.setOnClickListener(clearListener);
		// The clear icon appears only while the field has text, and it is not clickable when
		// hidden.
		emailEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					clearButton.setClickable(true);
					clearButton.setVisibility(View.VISIBLE);
				} else {
					clearButton.setClickable(false);
					clearButton.setVisibility(View.INVISIBLE);
				}
			}
		});
		unbindButton = (Button) findViewById(R.id.unbunding_email_btn);
		completeButton = (Button) findViewById(R.id.bund_ignore_btn);
		completeButton.setText(context.getResources().getString(R.string.complete));
		sendAgainButton = (Button) findViewById(R.id.send_again_btn);
		resetButton = (Button) findViewById(R.id.confirmPicBtn);
		resetButton.setText(context.getResources().getString(R.string.reset_btn));
		unbindButton.setOnClickListener(unbindListener);
		completeButton.setOnClickListener(validateListener);
		resetButton.setOnClickListener(resetBindingListener);
		sendAgainButton.setOnClickListener(sendAgainListener);
		EmailAutoCompleteAdapter adapter=new EmailAutoCompleteAdapter(EmailBundingActivity.this, emailSuffixes, 10);
		emailEdit.setThreshold(1);//输入1个字母后就会提示
		emailEdit.setAdapter(adapter);
		// Three states. A blank email lets the user type and shows the complete button. Otherwise
		// the field is read-only and shows either the verifying buttons (reset, send again) or the
		// unbind button.
		if(StringUtil.isBlank(email)){
			emailEdit.setEnabled(true);
			completeButton.setVisibility(View.VISIBLE);
			emailText.setText(String.format(getResources().getString(R.string.email_bund_text)));
			emailEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		}
		else{
			// TYPE_NULL plus setEnabled(false) below keeps the keyboard and edits away from an
			// address that is already bound or pending.
			emailEdit.setInputType(InputType.TYPE_NULL);
			if (email.endsWith("/verfying")) {
				email = email.replaceAll("/verfying", "");
				resetButton.setVisibility(View.VISIBLE);
				sendAgainButton.setVisibility(View.VISIBLE);
				String validateText = context.getResources().getString(R.string.email_validate_text);
				emailText.setText(validateText);
			} else {
				unbindButton.setVisibility(View.VISIBLE);
				emailText.setText(String.format(getResources().getString(R.string.email_unbund_text),getResources().getString(R.string.selrano)));
			}
			emailEdit.setText(email);
			emailEdit.setEnabled(false);
			emailEdit.dismissDropDown();
		}
		// Runs after every branch, so the clear icon starts hidden even though setText above fires
		// the text watcher.
		clearButton.setVisibility(View.GONE);
	}
	
	public View.OnClickListener clearListener = new  View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ClickTracer.trackClickStart(v);
			try {
				emailEdit.setText("");
				emailEdit.setText("");
			} finally {
				ClickTracer.trackClickEnd();
			}
		}
	};
	
	public View.OnClickListener unbindListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ClickTracer.trackClickStart(v);
			try {
				showUnbindDialog();
			} finally {
				ClickTracer.trackClickEnd();
			}
		}
	};
	
	/**
	 * Sends the verification mail only when isEmailValid passes. Otherwise it schedules the inline
	 * error to clear.
	 */
	public View.OnClickListener validateListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ClickTracer.trackClickStart(v);
			try {
				if (isEmailValid()) {
					sendValidateEmail();
				} else {
					hideErrorLater();
				}
			} finally {
				ClickTracer.trackClickEnd();
			}
		}
	};
	/**
	 * Drops the pending binding so the user can enter a different address. No progress dialog is
	 * shown for this request.
	 */
	public View.OnClickListener resetBindingListener = new View.OnClickListener() {// 重新绑定
		@Override
		public void onClick(View v) {
			ClickTracer.trackClickStart(v);
			try {
				if (SystemUtil.isNetworkConnected(context)) {
					new Thread() {
						public void run() { 
							int result = bindService.unbindEmail(new DefaultResultListener(), userId, -1);
							// On success the stored contact email is blanked and the cached VCard
							// is dropped so later reads go back to the store.
							if(result == 1){
								VCardDao.getInstance(context).updateVCardField("contactemail", "",emailKey);
								VCardDao.vcardCache.remove(emailKey); //更新绑定的电子邮件
							}
							Handler handler = unbindHandler;
							if (handler != null) {
								// Success is remapped to 2 so unbindHandler restores the input
								// form instead of showing the unbind-success toast. Failure codes
								// pass through, so -1 shows the unbind error toast.
								if(result == 1) handler.sendEmptyMessage(2);
								else handler.sendEmptyMessage(result);
							}
						}
					}.start();
				} else
					openWirelessSet();
			} finally {
				ClickTracer.trackClickEnd();
			}
		}
	};

	public View.OnClickListener sendAgainListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ClickTracer.trackClickStart(v);
			try {
				sendValidateEmail();
			} finally {
				ClickTracer.trackClickEnd();
			}
		}
	};
	
	public final void sendValidateEmail(){
		email = emailEdit.getText().toString();
		email = emailEdit.getText().toString().trim();
		if (SystemUtil.isNetworkConnected(context)) {
			showProgressDialog(getResources().getString(R.string.wait_for_moment));
			new Thread() {
				public void run() {
					// Recreates the API client if it is missing when the thread runs.
					if (bindService == null) {
						bindService = AccountApi.getInstance(context);
					}
					// bindEmail blocks, which is why it runs off the main thread. Its integer
					// result becomes the message code below.
					int result = bindService.bindEmail(new DefaultResultListener(), userId, email);
					Handler handler = validateHandler;
					if (handler != null) {
						handler.sendEmptyMessage(result);
					}
				}
			}.start();
		} else {
			openWirelessSet();
		}
	}
	
	/**
	 * Runs on the main thread because it was created there. It closes the progress dialog first,
	 * then maps bindEmail's result codes to UI changes.
	 */
	public Handler validateHandler = new Handler() {

		public void handleMessage(Message msg) {

			dismissProgressDialog();
			switch (msg.what) {
			case 1: // 发送成功
				emailEdit.setEnabled(false);
				completeButton.setVisibility(View.GONE);
				resetButton.setVisibility(View.VISIBLE);
				resetButton.setText(context.getResources().getString(R.string.reset_btn));
				sendAgainButton.setVisibility(View.VISIBLE);
				String validateText = context.getResources().getString(R.string.email_validate_text);
				emailText.setText(validateText);
				showValidateDialog();
				// Saves the address with the "/verfying" suffix, the same marker initView checks
				// to reopen this screen in the verifying state.
				VCardDao.getInstance(context).updateVCardField("contactemail", email + "/verfying",emailKey);
				VCardDao.vcardCache.remove(emailKey);
				break;
			case -1: // 电子邮件已绑定
				ToastUtil.show(getResources().getString(R.string.save_email_exist_toast));
				break;
			case -10:// 绑定请求失败，请重新尝试
				ToastUtil.showError(getResources().getString(R.string.validate_fail));
				break;
			case 10: // 重新发送
				// Code 10 triggers another bindEmail call with the current field text.
				sendValidateEmail();
				break;
			default:
				break;
			}
		}
	};
	
	
	/**
	 * Handles results from both unbind paths. Code 1 comes only from unbindConfirmListener, and
	 * code 2 is produced by resetBindingListener's remapping.
	 */
	public Handler unbindHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1: // 解绑失败
				ToastUtil.show(getResources().getString(R.string.unbund_error_toast));
				break;
			case 1: // 解绑成功
				ToastUtil.show(getResources().getString(R.string.unbund_success_toast));
				emailEdit.setText("");
				emailEdit.setEnabled(true);
				emailEdit.setFocusable(true);
				unbindButton.setVisibility(View.GONE);
				completeButton.setVisibility(View.VISIBLE);
				emailText.setText(String.format(getResources().getString(R.string.email_bund_text),getResources().getString(R.string.selrano)));
				emailEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				break;
			case 2: // 恢复到之前的输入或绑定邮件的界面
				emailEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				emailEdit.setEnabled(true);
				emailEdit.setFocusable(true);
				emailEdit.requestFocus();
				emailEdit.setText("");
				resetButton.setVisibility(View.GONE);
				sendAgainButton.setVisibility(View.GONE);
				completeButton.setVisibility(View.VISIBLE);
				emailText.setText(String.format(getResources().getString(R.string.email_bund_text),getResources().getString(R.string.selrano)));
				break;
			default:
				break;
			}
			// Dismisses both dialogs whatever the code, including when no progress dialog was
			// shown, as on the reset path.
			dismissProgressDialog();
		}
	};
	
	/**
	 * Positive button of the unbind confirmation: closes it, shows progress and unbinds on a
	 * worker thread, or opens wireless settings when offline.
	 */
	public DialogInterface.OnClickListener unbindConfirmListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialogInterface, int which) {
			unbindDialog.dismiss();
			if (SystemUtil.isNetworkConnected(context)) {
				showProgressDialog(context.getResources().getString(R.string.email_unbunding));
				new Thread() {
					public void run() { 
						int result = bindService.unbindEmail(new DefaultResultListener(), userId, -1);
						if(result == 1){
							VCardDao.getInstance(context).updateVCardField("contactemail", "",emailKey);
							VCardDao.vcardCache.remove(emailKey); //更新绑定的电子邮件
						}
						Handler handler = unbindHandler;
						// Passes the raw result, so success (1) puts the screen back into the
						// empty, editable bind state.
						if (handler != null) handler.sendEmptyMessage(result);
					}
				}.start();
			} else openWirelessSet();
		}
	};
	
	public DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialogInterface, int which) {
			unbindDialog.dismiss();
		}
	};
	
	public final void showValidateDialog() {
		String msg = context.getResources().getString(R.string.send_dialog_msg);
		// A fresh DialogHelper is built for each prompt, which replaces the progress helper that
		// showProgressDialog stored in the same field.
		validateDialog = null;
		validateDialog = new DialogHelper(EmailBundingActivity.this);
		AlertDialogView view = new AlertDialogView(context);
		view.showMessage(String.format(msg,email), context.getResources().getString(R.string.email_validate_note));
		view.setCenterBack("notitle");
		view.showSingleButton(context.getResources().getString(R.string.confirm), cancelValidateListener);
		validateDialog.showViewDialogNoButtons(view, false);
	}
	
	public View.OnClickListener cancelValidateListener = new View.OnClickListener() {
		// 关闭验证提示对话框
		@Override
		public void onClick(View v) {
			ClickTracer.trackClickStart(v);
			try {
				validateDialog.dismiss();
			} finally {
				ClickTracer.trackClickEnd();
			}
		}
	};
	
	
	public final void showUnbindDialog() {
		unbindDialog.showAlertDialog("", getResources().getString(R.string.unbund_email_dialog_msg),
				context.getResources().getString(R.string.cancel),context.getResources().getString(R.string.confirm), unbindConfirmListener,cancelListener);
	}
	
	/**
	 * Stores the progress dialog in validateDialog, so dismissProgressDialog closes it through
	 * that field.
	 */
	public final void showProgressDialog(String msg) {
		validateDialog = null;
		validateDialog = new DialogHelper(EmailBundingActivity.this);
		validateDialog.showProgressDialogWithKey("", msg, null, false);
	}
	
	public final void dismissProgressDialog() {
		validateDialog.dismiss();
		unbindDialog.dismiss();
	}
	
	/**
	 * 电子邮箱的验证
	 */
	public final boolean isEmailValid(){
		// Negates checkNotBlank's result, then ANDs it with validateEmail. The && short-circuits,
		// so the format check runs only when the first test yields true.
		boolean valid = true;
		valid = !FormValidator.checkNotBlank(emailEdit, getResources().getString(R.string.email));
		valid = valid && FormValidator.validateEmail(emailEdit);
		return valid;
	}
	
	/**
	 * 两秒后清除错误提示
	 */
	public final void hideErrorLater() {
		clearButton.setVisibility(View.GONE);
		// Timer runs its task on its own thread, so the view updates are posted back with
		// runOnUiThread.
		final Timer timer = new Timer();
		final TimerTask updateClear = new TimerTask() {
			private void updateClearButton() {
				emailEdit.setError(null);
				if (emailEdit.length() > 0)
					clearButton.setVisibility(View.VISIBLE);
			}

			public void run() {
				runOnUiThread(() -> updateClearButton());
				// Cancelling after the single run ends the timer's thread instead of leaving it
				// idle.
				timer.cancel();
			}
		};
		// The 2000 ms delay is how long the error and the hidden clear icon stay before being
		// restored.
		timer.schedule(updateClear, 2000);
	}
	
	/**
	 * On the verification broadcast, shows the address from the intent as bound. Only unbind stays
	 * visible, and the field is locked.
	 */
	public class EmailBindReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			email = intent.getStringExtra("email");
			emailText.setText(String.format(getResources().getString(R.string.email_unbund_text),getResources().getString(R.string.selrano)));
			unbindButton.setVisibility(View.VISIBLE);
			completeButton.setVisibility(View.GONE);
			sendAgainButton.setVisibility(View.GONE);
			resetButton.setVisibility(View.GONE);
			emailEdit.setText(email);
			emailEdit.setEnabled(false);
			clearButton.setVisibility(View.GONE);
		}
	}
}
