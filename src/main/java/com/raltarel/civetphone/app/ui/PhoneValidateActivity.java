/*
 * Confirms binding a phone number with an SMS code: the number comes from the intent, the user
 * types the code, and it can be resent. Both the resend and bind paths run the same way: a confirm
 * dialog, a network check, a progress dialog, then a background thread that calls AccountApi and
 * posts the result to a Handler, which shows a toast and dismisses the progress dialog on the main
 * thread. After a successful bind, the local vCard's contactmobile is updated and its cache entry
 * removed. When flag is "first", the login screen is finished and the main activity started. This
 * activity and the other phone screens then finish.
 */
package com.raltarel.civetphone.app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.fragment.main.SelranoMainActivity;
import app.util.ToastUtil;

import app.api.DefaultResultListener;
import app.dialog.DialogHelper;
import app.model2.Counters;
import app.store.VCardDao;
import app.util.FormValidator;
import util.StringUtil;
import app.util.SystemUtil;
import api.bridge.AccountApi;
import selrano.config.AppConstant;
import trace.ClickTracer;

/**
 * 绑定手机号
 * 
 */
public class PhoneValidateActivity extends BaseActivity{

	/** 输入手机号码 */
	public String phone = "";
	/** 输入的验证码 */
	public String code = "";
	/** 当前用户账号 */
	public String currentPhone = "";
	/** 登陆者账号（带域名） */
	public String loginPhone = " ";
	/** 标志：first-登录完成后，首次绑定手机号码 */
	public String flag = null;
	/** 绑定手机请求服务 */
	public AccountApi requestService;
	/** 重新获取验证码按钮 */
	public Button resendButton;
	/** 手机号码框 */
	public TextView phoneText;
	/** 问题按钮 */
	public TextView problemText;
	/** 验证码框 */
	public EditText codeEdit;
	/** 提交验证码按钮 */
	public Button submitButton;
	/** 对话框 */
	public DialogHelper dialog;
	
	/**
	 * 重新获取验证码事件监听，包括监听点击事件
	 */
	public View.OnClickListener resendClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			ClickTracer.enter(v);
			try {
				// The message is the phone_dialog_msg text followed by the number. Confirm leads
				// to resendConfirmListener and cancel to cancelListener.
				dialog.showAlertDialog("", getResources()
						.getString(R.string.phone_dialog_msg)
						+ phone, context.getResources().getString(
						R.string.cancel), context.getResources().getString(
						R.string.confirm), resendConfirmListener,
						cancelListener);
			} finally {
				ClickTracer.exit();
			}
		}
	
	};
	
	/**
	 * 重新提交手机号码对话框确认事件，重新获取验证码
	 */
	public DialogInterface.OnClickListener resendConfirmListener =  new DialogInterface.OnClickListener() {
		// 重新获取验证码对话框确认事件
		public void onClick(DialogInterface dialog,
				int which) {
			// The parameter hides the DialogHelper field, so this dismisses the alert that was
			// clicked.
			dialog.dismiss();
			if (SystemUtil.isNetworkConnected(context)) {
				showProgressDialog(getResources().getString(R.string.phone_progress_dialog));
				// The request runs off the main thread, and its result goes back through
				// checkHandler so the toasts and dialog calls happen on the main thread.
				new Thread() {
					public void run() {
						Counters result = requestService.resendValidateCode(
								new DefaultResultListener(), currentPhone, phone);
						Message message = new Message();
						// what 1 carries the Counters result. what 0 means no result, and the
						// handler then only closes the progress dialog.
						if (result != null) {
							message.what = 1;
							message.obj = result;
						} else {
							message.what = 0;
						}
						checkHandler.sendMessage(message);

					}
				}.start();
			} else {
				ToastUtil.show(getResources().getString(R.string.check_connection));
			}
		}
	};
	
	/**
	 * 重新获取验证码后，返回处理
	 */
	public Handler checkHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 1){
				Counters result = (Counters)msg.obj;
				// Toasts appear only for code 200 with result 1, -1 or -2. Any other code or
				// result just closes the progress dialog.
				if(result.getCode() == 200){
					if(result.getResult() == 1){
						ToastUtil.show(getResources().getString(R.string.validate_text));
					}else if(result.getResult() == -1){
						ToastUtil.show(getResources().getString(R.string.validate_error));
					}else if(result.getResult() == -2){
						ToastUtil.show(getResources().getString(R.string.phone_unknow_num));
					}
				}
			}
			dismissProgressDialog();
		}
	};
	
	/**
	 * 重新获取验证码，取消事件
	 */
	public DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog,
				int which) {
			dialog.dismiss();
			
		}
	};
	
	/**
	 * 输入验证码完成后点击提交事件监听
	 */
	public View.OnClickListener submitListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			 ClickTracer.enter(v);
			 try {
			 // problemText uses this listener too, but only validate_submit_btn matches a case, so
			 // a click on problemText does nothing beyond tracing.
			 switch(v.getId()){
			 	case R.id.validate_submit_btn:
			 		if(isCodeValid()){
			 			showConfirmDialog();
			 		}
			 		break;
			 }
			 
			 }finally{
				 ClickTracer.exit();
			 }
		}
	};
	
	/**
	 * 提交验证码，绑定手机号码对话框确认事件
	 */
	public DialogInterface.OnClickListener bindConfirmListener =  new DialogInterface.OnClickListener() {
		// 绑定手机号码对话框确认事件
		public void onClick(DialogInterface dialog,
				int which) {
			dialog.dismiss();
			if (SystemUtil.isNetworkConnected(context)) {
				showProgressDialog(getResources().getString(R.string.req_sending));
				new Thread() {
					public void run() {
						// The int result is sent as the message's what value: bindHandler acts on
						// 1, -1 and -2, and any other value only closes the progress dialog.
						int result = requestService.bindPhone(
								new DefaultResultListener(), currentPhone,
								code, phone, false);
						bindHandler.sendEmptyMessage(result);
					}
				}.start();
			} else {
				// Unlike the resend path, having no network here opens the wireless settings
				// instead of showing a toast.
				openWirelessSet();
			}
		}
	};
	public DialogInterface.OnClickListener bindCancelListener =  new DialogInterface.OnClickListener() {
		// 绑定手机号码对话框取消事件
		public void onClick(DialogInterface dialog,
				int which) {
			dialog.dismiss();
		}
	};
	
	/**
	 * 绑定响应回调处理
	 */
	public Handler bindHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// 绑定成功后，更新我的联系人手机号码
				ToastUtil.show(getResources().getString(R.string.phone_bunding_success));
				// The vCard row is keyed by loginPhone, the account with the XMPP domain. Removing
				// the cached entry under that key makes later reads load the new number.
				VCardDao.getInstance(context).updateVCardField("contactmobile",phone, loginPhone);
				VCardDao.vcardCache.remove(loginPhone);// 清除之前的缓存
				if(flag != null){
					if (flag.equals("first")) {
						// Either branch below starts SelranoMainActivity with
						// FLAG_ACTIVITY_NEW_TASK, after the login screen, if it still exists, has
						// been finished.
						if(LoginActivityBase.getInstance()!=null){
							LoginActivityBase.getInstance().finish();
						}
						if (getIntent().getStringExtra("isfirststart")!=null&&getIntent().getStringExtra("isfirststart").equals("firststart")) {
							Intent startIntent = new Intent();
							startIntent.setClass(context, SelranoMainActivity.class);
							startIntent
									.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(startIntent);
						} else {
							Intent startIntent = new Intent();
							startIntent.setClass(context, SelranoMainActivity.class);
							startIntent
									.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(startIntent);
						}
						
					}
				}
				// Finishes this screen and any open PhoneEditActivity and PhoneBundingActivity,
				// which returns the user past the whole binding flow.
				finish();
				if(PhoneEditActivity.getInstance()!=null){
					PhoneEditActivity.getInstance().finish();
				}
				if(PhoneBundingActivity.getInstance()!=null){
					PhoneBundingActivity.getInstance().finish();
				}
				break;
			case -1:
				ToastUtil.show(getResources().getString(R.string.validate_error));
				
				break;
			case -2:
				ToastUtil.show(getResources().getString(R.string.phone_unbunding_fail));
				break;
			}
			dismissProgressDialog();
		};

	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_validate);
		initTopBar(getResources().getString(R.string.phone_title));
		parserIntent();
		initView();
		// currentPhone and loginPhone are set here, after initView, and the bind and resend
		// threads read them when they run.
		requestService = AccountApi.getInstance(context);
		currentPhone = getLoginConfig().getAccount();
		loginPhone = StringUtil.addDomain(currentPhone,AppConstant.xmppServerName);
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		resendClickListener = null;
		resendConfirmListener = null;
		cancelListener = null;
		// Clears any result messages still queued, so the handlers do not run after the activity
		// has been destroyed.
		checkHandler.removeCallbacksAndMessages(null);
		bindHandler.removeCallbacksAndMessages(null);
		submitListener = null;
		bindConfirmListener = null;
	}
	
	/**
	 *  解析传过来的参数
	 */
	@Override
	public void parserIntent() {
		// The DialogHelper is created here, so parserIntent must run before any listener shows a
		// dialog.
		dialog = new DialogHelper(this);
		phone = getIntent().getStringExtra("phone");
		flag = getIntent().getStringExtra("flag");
	}

	/**
	 * 初始化 控件
	 */
	public final void initView() {
		resendButton = (Button) findViewById(R.id.resend_validcode_btn);
		resendButton.setOnClickListener(resendClickListener);
		phoneText = (TextView)findViewById(R.id.validate_phone_text);
		phoneText.setText(phone);
		problemText = (TextView)findViewById(R.id.validate_problem_text);
		problemText.setOnClickListener(submitListener);
		submitButton = (Button)findViewById(R.id.validate_submit_btn);
		submitButton.setOnClickListener(submitListener);
		codeEdit = (EditText) findViewById(R.id.code_edit);
	}
	
	
	/**
	 * 验证验证码是否有效
	 */
	public final boolean isCodeValid() {
		return !FormValidator.checkNotBlank(codeEdit, getResources().getString(R.string.code_isempty));
	}
	
	/**
	 * 显示对话框
	 */
	public final void showConfirmDialog() {
		// The code is captured when the confirm dialog is shown, and the bind thread sends this
		// stored value.
		code = codeEdit.getText().toString();
		String msg = String.format(getResources().getString(R.string.validate_phone_dialog_msg),code);
		dialog.showAlertDialog("", msg ,
				context.getResources().getString(R.string.cancel), context
						.getResources().getString(R.string.confirm),
				bindConfirmListener, bindCancelListener);
	}

	/**
	 * 显示进度框
	 * 
	 * @param text
	 */
	public final void showProgressDialog(String text) {
		dialog.showProgressDialogWithKey("", text, null,false);
	}

	/**
	 * 关闭进度框
	 */
	public final void dismissProgressDialog() {
		dialog.dismiss();
	}
}
