/*
 * Shows and changes the email address bound to a user's number. On start it queries the server on
 * a background thread, and bindHandler lays the screen out as unbound, awaiting verification or
 * verified. Submitting an address calls bindEmail off the UI thread, and validateHandler switches
 * to the awaiting-verification layout and caches the address with a "/verfying" suffix; confirming
 * the unbind dialog calls unbindEmail, and unbindHandler resets the form. While polling is true, a
 * TimerTask started in onResume re-queries every five seconds, and pollHandler or a local
 * "action_email_validate" broadcast flips the screen to verified. Worker threads only post codes
 * or results to handlers, which change the views on the main thread.
 */
package com.zentaria.ess;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.adapter.EmailSuffixAdapter;
import com.raltarel.civetphone.app.ui.BaseActivity;
import com.raltarel.civetphone.config.AppConstants;
import com.raltarel.civetphone.data.dao.VCardManager;
import com.raltarel.civetphone.dao.remote.ContactDataManager;
import com.raltarel.civetphone.dao.remote.EmailService;
import com.raltarel.civetphone.model.bean.EmailBindResult;
import com.raltarel.civetphone.model.request.BaseRequest;
import com.raltarel.civetphone.model.request.RequestParams;
import com.raltarel.civetphone.util.InputValidator;
import com.raltarel.civetphone.util.NetworkUtil;
import util.StringUtil;
import app.dialog.DialogHelper;
import com.raltarel.view.widget.ToastUtil2;
import com.raltarel.view.widget.dialog.ItemDialogView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ZSFEmailBundingActivity extends BaseActivity{
	//emailing binding status
	private String email ="";//users current email address	
	private TextView bundingStatusText;//binding status text
	private AutoCompleteTextView emailEdit;//binding email input box
	private Button unbindButton;//the button to unbinding 
	private ImageButton confirmButton;//the button to binding 
	private Button sendAgainButton;//the button to sendAgain 
	private ImageButton settingsButton;//the button to settings 
	private DialogHelper dialogHelper;//dialog
	private String selranoNumber = "";//send message to server that user selrano number
	private String userKey = " ";//key of the user's cached vcard
	private EmailValidateReceiver emailReceiver = null;//when page is no destory, but open email  validate page
	/**
	 * Suffixes for the autocomplete adapter; parserIntent fills the list, so it must run before
	 * initView builds the adapter.
	 */
	private ArrayList<String> emailSuffixes = new ArrayList<String>();
	/**
	 * Created in onCreate and cancelled in onDestroy; a cancelled java.util.Timer cannot schedule
	 * again, so one Timer serves one activity instance.
	 */
	Timer timer = null;
	PollTask pollTask = null;
	/**
	 * Written by the startup query thread before it posts to bindHandler, which reads it only for
	 * message 1, when the thread has already found it non-null with code 200.
	 */
	private EmailBindResult bindResult;
	private ContactDataManager contactDataManager;//the data management for email binding or unbinding
	private EmailService emailService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zsf_email_bunding);
		initTopBar(getResources().getString(R.string.my_email_title));//init the titlebar
		parserIntent();//receive the information for current emial address
		// The timer and task are only created here; nothing is scheduled until onResume.
		timer = new Timer();
		pollTask = new PollTask();
		// Must follow parserIntent, which sets selranoNumber from the intent; the key names this
		// user's cached vcard.
		userKey = StringUtil.combine(selranoNumber, AppConstants.keySuffix);
		emailReceiver = new EmailValidateReceiver();//broadcast for email validate
		contactDataManager = ContactDataManager.getInstance(context);
		emailService = new EmailService();
		initView();
		if(NetworkUtil.isConnected(context)){
			showProgress(getResources().getString(R.string.check_selrano_dialog));
			// The query runs off the UI thread. Only code 200 (sends 1) or code 500 with error
			// code 1 (sends -1) reach bindHandler as results; a null or any other result sends 0.
			new Thread(){
				public void run(){
					bindResult = emailService.queryEmail(new RequestParams(), selranoNumber);
					if(bindResult != null && bindResult.getCode() == 200){
						bindHandler.sendEmptyMessage(1);
					}else if(bindResult != null && bindResult.getCode() == 500 && bindResult.getErrorCode() == 1){
						bindHandler.sendEmptyMessage(-1);
					}else{
						bindHandler.sendEmptyMessage(0);
					}
				}
			}.start();
		}else{
			dismissProgress();
			ToastUtil2.show(getResources().getString(R.string.check_connection));
		}
	}
	
	@Override
	protected void parserIntent() {
		emailSuffixes.add("@company.example");
		emailSuffixes.add("@mail.company.example");
		emailSuffixes.add("@qq.com");
		emailSuffixes.add("@gmail.com");
		emailSuffixes.add("@163.com");
		emailSuffixes.add("@sina.com");
		// Created here because showProgress, called later in onCreate, needs a DialogHelper.
		dialogHelper = new DialogHelper(this);
		Intent intent = getIntent();
		// getStringExtra returns null for a missing extra, and selranoNumber is used as read, both
		// in userKey and in every server request.
		email = intent.getStringExtra("email");
		selranoNumber = intent.getStringExtra("selranoNo");
	}
	@Override
	protected void onResume() {
		// Registered on each resume and unregistered in onPause, so the broadcast only updates the
		// screen while the activity is in the foreground.
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_email_validate");
		AppContext.getLocalBroadcastManager().registerReceiver(emailReceiver, filter);
		super.onResume();
		// polling starts true, so the first resume starts polling at once (delay 0) and then every
		// 5000 ms; only pollHandler clears it, after which resumes schedule nothing new.
		if(polling){
			// a TimerTask can only be scheduled once
			pollTask.cancel();
			pollTask = new PollTask();
			timer.schedule(pollTask, 0, 5000);
		}
	}
	private void initView(){
		bundingStatusText = (TextView)findViewById(R.id.bunding_email_text);
		emailEdit = (AutoCompleteTextView)findViewById(R.id.email_edit);
		unbindButton = (Button)findViewById(R.id.unbunding_email_btn);
		confirmButton = (ImageButton)findViewById(R.id.confirmBtn);
		sendAgainButton = (Button)findViewById(R.id.send_again_btn);
		settingsButton = (ImageButton)findViewById(R.id.settings_btn);
		unbindButton.setOnClickListener(unbindClickListener);
		confirmButton.setOnClickListener(confirmClickListener);
		settingsButton.setOnClickListener(settingsClickListener);
		sendAgainButton.setOnClickListener(resendClickListener);
		EmailSuffixAdapter adapter=new EmailSuffixAdapter(this,emailSuffixes,10);
		// A threshold of 1 makes the suffix dropdown appear after the first typed character.
		emailEdit.setThreshold(1);
		emailEdit.setAdapter(adapter);
	}
	private View.OnClickListener unbindClickListener = new View.OnClickListener(){
		public void onClick(View v) {
			showUnbindDialog();
		}
	};
	private View.OnClickListener confirmClickListener = new View.OnClickListener(){
		public void onClick(View v) {
			submitEmail();
		}
	};
	private View.OnClickListener settingsClickListener = new View.OnClickListener(){
		public void onClick(View v) {
			// Turns the screen back into the bind form so a different address can be entered:
			// editing is enabled, confirm is shown, and resend and settings are hidden.
			emailEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			emailEdit.setEnabled(true);
			emailEdit.setFocusable(true);
			emailEdit.requestFocus();
			settingsButton.setVisibility(View.GONE);
			sendAgainButton.setVisibility(View.GONE);
			confirmButton.setVisibility(View.VISIBLE);
			String status = context.getResources().getString(R.string.email_bund_text);
			bundingStatusText.setText(status);
		}
	};
	private View.OnClickListener resendClickListener = new View.OnClickListener(){
		public void onClick(View v) {
			// Resend reuses submitEmail, so it sends bindEmail again with whatever text is in the
			// box.
			submitEmail();
		}
	};
	/**
	 * Receives bindEmail's return code: 1 switches to awaiting verification, -1 shows the
	 * already-exists toast, and any other code only closes the progress dialog.
	 */
	private Handler validateHandler = new Handler(){
		public void handleMessage(Message msg) {
			dismissProgress();
			switch (msg.what) {
			case 1:
				emailEdit.setEnabled(false);
				confirmButton.setVisibility(View.GONE);
				settingsButton.setVisibility(View.VISIBLE);
				sendAgainButton.setVisibility(View.VISIBLE);
				String status = context.getResources().getString(R.string.email_validate_text);
				bundingStatusText.setText(status);
				showSendDialog();
				//Cache containing the current page state measures
				VCardManager.getInstance(context).updateField("contactemail", email + "/verfying", userKey);
				//remove cacheVcards
				VCardManager.cacheVcards.remove(userKey);
				break;
			case -1:
				ToastUtil2.show(getResources().getString(R.string.save_email_exist_toast));
				break;
			}
		}
	};
	/**
	 * Message 1 comes with a code-200 bindResult; -1 means code 500 with error code 1; 0 covers a
	 * null result or any other code and only closes the progress dialog.
	 */
	private Handler bindHandler = new Handler(){
		public void handleMessage(Message msg) {
			dismissProgress();
			if (msg.what == 1) {
				if(StringUtil.isEmpty(bindResult.getEmail())){//No binding the mail
					emailEdit.setEnabled(true);
					confirmButton.setVisibility(View.VISIBLE);
					bundingStatusText.setText(R.string.email_bund_text);
					emailEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				}else{//binding the email account
					email = bindResult.getEmail();
					emailEdit.setInputType(InputType.TYPE_NULL);
					if(email.endsWith("/verfying")){//email validating
						// The pattern holds no regex metacharacters, so it removes every literal
						// "/verfying" from the address.
						email = email.replaceAll("/verfying", "");
						settingsButton.setVisibility(View.VISIBLE);
						sendAgainButton.setVisibility(View.VISIBLE);
						String bundingStatus = context.getResources().getString(R.string.email_validate_text);
						bundingStatusText.setText(bundingStatus);						
					}else{//email already validate
						ZSFWebViewActivity.email = bindResult.getEmail();
						unbindButton.setVisibility(View.VISIBLE);
						bundingStatusText.setText(R.string.email_unbund_text);
					}
					emailEdit.setText(email);
					emailEdit.setEnabled(false);
					emailEdit.dismissDropDown();					
				}
			} else if (msg.what == -1) {
				// server validate error
				emailEdit.setEnabled(false);
				ToastUtil2.show(getResources().getString(R.string.account_err));				
			}
			//back event
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if(ZSFWebViewActivity.getInstance() != null)
						ZSFWebViewActivity.getInstance().updateUIHandler.sendEmptyMessage(29);
					finish();
				}
			});

		}
	};
	/**
	 * Runs on the timer thread, so it only posts to pollHandler and never touches views; it
	 * passes its result in the message.
	 */
	public class PollTask extends TimerTask{

		@Override
		public void run() {
			// A null result posts nothing, so a failed request just waits for the next tick five
			// seconds later.
			EmailBindResult result = emailService.queryEmail(new RequestParams(), selranoNumber);
			if(result != null){
				pollHandler.obtainMessage(1, result).sendToTarget();
			}
		}
		
	}
	/**
	 * Read in onResume to decide whether to reschedule the poll; set false only in pollHandler
	 * once a verified address arrives.
	 */
	private boolean polling = true;
	private Handler pollHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Only PollTask posts what 1, always with an EmailBindResult as obj, so the cast below
			// holds.
			if (msg.what == 1) {
				String polledEmail = ((EmailBindResult) msg.obj).getEmail();
				// Only a non-empty address without the "/verfying" suffix counts as bound.
				if(!StringUtil.isEmpty(polledEmail) && !polledEmail.endsWith("/verfying")){//Binding the email account
					email = polledEmail;
					bundingStatusText.setText(R.string.email_unbund_text);
					unbindButton.setVisibility(View.VISIBLE);						
					confirmButton.setVisibility(View.GONE);
					sendAgainButton.setVisibility(View.GONE);
					settingsButton.setVisibility(View.GONE);
					emailEdit.setText(email);
					emailEdit.setEnabled(false);
					ZSFWebViewActivity.email = email;
					polling = false;
					if(ZSFWebViewActivity.getInstance() != null)
						ZSFWebViewActivity.getInstance().updateUIHandler.sendEmptyMessage(29);
				}
			}
		}
		
	};
	//Send email validation
	private View.OnClickListener sendDialogListener = new View.OnClickListener() {
		public void onClick(View v) {
			dialogHelper.dismiss();//Close the dialog box
		}
	};
	private void showSendDialog(){
		String string = context.getResources().getString(R.string.send_dialog_msg);
		// A fresh DialogHelper replaces the one whose progress dialog validateHandler just
		// dismissed; later dismiss calls, including sendDialogListener's, act on this new one.
		dialogHelper = null;
		dialogHelper = new DialogHelper(this);
		ItemDialogView itemDialog = new ItemDialogView(context);
		// The message format takes the address, here the trimmed input that was just submitted.
		itemDialog.setContent(String.format(string, email),
				context.getResources().getString(R.string.email_validate_note));
		itemDialog.setCenterBack("notitle");  
		itemDialog.setConfirmButton(context.getResources().getString(R.string.confirm), sendDialogListener);
		dialogHelper.showCustomDialog(itemDialog, false);
	}
	//Result of unbinding the email
	private Handler unbindHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				ZSFWebViewActivity.email = "";
				ToastUtil2.show(getResources().getString(R.string.unbund_success_toast));
				emailEdit.setText("");
				emailEdit.setEnabled(true);
				emailEdit.setFocusable(true);
				unbindButton.setVisibility(View.GONE);
				confirmButton.setVisibility(View.VISIBLE);
				bundingStatusText.setText(context.getResources().getString(R.string.email_bund_text));
				emailEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				break;
			case -1:
				ToastUtil2.show(getResources().getString(R.string.unbund_error_toast));
				break;
			}
			dismissProgress();
		}
	};
	private void showUnbindDialog(){
		dialogHelper.showConfirmDialog("", getResources().getString(R.string.unbund_email_dialog_msg), context.getResources().getString(net.belnofen.ysng.R.string.cancel), context.getResources().getString(R.string.confirm), unbindDialogListener,
				cancelDialogListener);
	}
	//Sure to unbind
	private DialogInterface.OnClickListener unbindDialogListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			dialogHelper.dismiss();
			if (NetworkUtil.isConnected(context)) {
				showProgress(context.getResources().getString(R.string.email_unbunding));
				new Thread() {
					public void run() {
						int unbindResult = contactDataManager.unbindEmail((BaseRequest.Params) new RequestParams(), selranoNumber, -1);
						// The cached vcard is cleared on this worker thread before the handler is
						// told, so the cache already holds "" when the form resets.
						if(unbindResult == 1){
							//Cache containing the current page state measures
							VCardManager.getInstance(context).updateField("contactemail", "", userKey);
							//remove cacheVcards
							VCardManager.cacheVcards.remove(userKey);
						}
						// Copied to a local and null-checked because onDestroy sets unbindHandler
						// to null while this thread may still be running; the result is then
						// dropped.
						Handler handler = unbindHandler;
						if (handler != null){
							handler.sendEmptyMessage(unbindResult);
						}
					}
				}.start();
			} else {
				// Without a network no request is made.
				openWirelessSet();
			}
		}
	};
	private DialogInterface.OnClickListener cancelDialogListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			dialogHelper.dismiss();
		}
	};
	/**
	 * Non-cancelable progress dialog with an empty title; the startup query, submit and unbind
	 * each open one before starting their thread.
	 */
	private void showProgress(String message){
		dialogHelper.showProgressDialog("", message, null , false);
	}
	/**
	 * Each handler calls this for every code, including ones that carry no result, so the progress
	 * dialog closes whatever the server answered.
	 */
	private void dismissProgress(){	
		dialogHelper.dismiss();
	}
	@Override
	protected void onPause() {
		super.onPause();
		AppContext.getLocalBroadcastManager().unregisterReceiver(emailReceiver);
	}
	/**
	 * True only when InputValidator finds the box non-empty and in email form; on false
	 * submitEmail sends nothing.
	 */
	private boolean checkEmail(){
        boolean result =false;
        if(!InputValidator.isEmpty(emailEdit,getResources().getString(R.string.email))&&InputValidator.isEmail(emailEdit))
            result = true;
        return result;
    }
	/**
	 * The intent's email extra is taken as a verified address and shown with only the unbind
	 * button; the web view activity gets the address and message 29.
	 */
	private class EmailValidateReceiver extends BroadcastReceiver{
		public void onReceive(Context context, Intent intent) {
			email = intent.getStringExtra("email");
			bundingStatusText.setText(R.string.email_unbund_text);
			unbindButton.setVisibility(View.VISIBLE);						
			confirmButton.setVisibility(View.GONE);
			sendAgainButton.setVisibility(View.GONE);
			settingsButton.setVisibility(View.GONE);
			emailEdit.setText(email);
			emailEdit.setEnabled(false);
			ZSFWebViewActivity.email = email;
			if(ZSFWebViewActivity.getInstance() != null)
				ZSFWebViewActivity.getInstance().updateUIHandler.sendEmptyMessage(29);
		}
	}
	
	private void submitEmail(){
		email = emailEdit.getText().toString();
           if(checkEmail()){
           	//judge e-mail is right
           	email=emailEdit.getText().toString().trim();
               if(NetworkUtil.isConnected(context)){//Judge whether the network connection
                   showProgress("");
                   new Thread(){
                       public void run() {
                       	// Re-fetched here if null, so the worker thread always has a manager to
                       	// call bindEmail on.
                       	if(contactDataManager == null){
                       		contactDataManager = ContactDataManager.getInstance(context);
                       	}
                       	int validateResult = contactDataManager.bindEmail((BaseRequest.Params) new RequestParams(), selranoNumber, email);
                       	// Copied to a local and null-checked because onDestroy sets
                       	// validateHandler to null; a late bindEmail result is then dropped.
                       	Handler handler = validateHandler;
                       	if (handler != null) {
                       		handler.sendEmptyMessage(validateResult);
                       	}
                       }
                   }.start();
               }else{
                   openWirelessSet();
               }
           }
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the timer stops the scheduled PollTask; validateHandler and unbindHandler are
		// cleared and nulled so the worker threads that null-check them post nothing afterwards.
		timer.cancel();
		dialogHelper = null;
		unbindClickListener = null;
		confirmClickListener = null;
		settingsClickListener = null;
		resendClickListener = null ;
		bindHandler.removeCallbacksAndMessages(null);
		validateHandler.removeCallbacksAndMessages(null);
		validateHandler = null;
		unbindHandler.removeCallbacksAndMessages(null);
		unbindHandler = null;
		unbindDialogListener = null;
		cancelDialogListener = null;
		sendDialogListener = null;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is acted on, by notifying the web view activity and finishing; false
		// is returned for every key.
		switch (keyCode) {
		// back pressed
		case KeyEvent.KEYCODE_BACK:
			if(ZSFWebViewActivity.getInstance() != null)
				ZSFWebViewActivity.getInstance().updateUIHandler.sendEmptyMessage(29);
			finish();
			break;
		default:
			break;
		}
		return false;
	}
	
}
