/*
 * Shows an account that already exists for a verified phone, using the name and avatar passed in
 * the launching intent, and offers two ways on. Continuing registration shows a progress dialog
 * and calls the account API on a worker thread to remove other bindings. The result is posted to
 * continueRegisterHandler, which on success saves the user number, password and phone into the
 * login config and opens the user agreement screen with request code 574. onActivityResult then
 * starts LoginTask if the user agreed. Logging in now opens LoginActivity with the phone number
 * and closes this screen. onCreate must create existCheckService before init, because the click
 * thread reads it through getExistCheckService.
 */
package com.raltarel.civetphone.app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.view.widget.mood.CircleImageView;
import app.util.ToastUtil;

import app.api.DefaultResultListener;
import app.account.LoginTask;
import app.dialog.DialogHelper;
import app.model2.PreferenceConfig;
import app.model2.ValidatePwdResult;
import app.ui.view.AlertDialogView;
import api.bridge.AccountApi;
import app.util.SelranoUtil;
import app.util.ImageUtils;
import util.StringUtil;
import app.util.SystemUtil;
import logging.Logger;
import trace.ClickTracer;

/**
 *  验证后若之前已注册，提示，并提供继续注册及直接登录按钮
 */
public class ValidateExistActivity extends BaseActivity {
    /**
     * These fields are filled from intent extras in init, and any of them is null when its extra
     * is absent.
     */
    public String userNo;// 账号
	public String headPath;// 头像路径
	public String phone;
	public String passWord;
	public String lastUserNo;
	public String userName;// 用户名
	
	public CircleImageView headImage;//登陆用户头像

	public TextView nameText;// 登陆用户名
	public Button continueButton;//继续注册按钮
	public Button loginButton;//直接登陆

	/**
	 * The dialog is replaced on each showProgressDialog call, so dismissProgressDialog closes only
	 * the latest one.
	 */
	public DialogHelper progressDialog;
	public AccountApi existCheckService;
	
	public void dismissProgressDialog() {
		if (progressDialog != null)
			progressDialog.dismiss();
	}


	/**
	 * 初始化
	 */
	public final void init() {
		// This must run after setContentView, because the findViewById calls below depend on the
		// layout being set.
		Intent intent = getIntent();
		userNo = intent.getStringExtra("userNo");
		headPath = intent.getStringExtra("headPath");
		phone = intent.getStringExtra("phone");
		passWord = intent.getStringExtra("passWord");		
        userName = intent.getStringExtra("userName");		
		lastUserNo = intent.getStringExtra("lastUserNo");
		
		loginButton=(Button)findViewById(R.id.login_now);
		headImage = (CircleImageView) findViewById(R.id.validate_exist_image);
		nameText = (TextView) findViewById(R.id.validate_exist_name);
		continueButton = (Button) findViewById(R.id.continue_register);

		// 名字
		nameText.setText(userName);
		
				
		// A null or blank headPath falls back to the bundled no-photo image, which is cropped to a
		// circle here instead of being loaded.
		if(!StringUtil.isBlank(headPath)){
			ImageUtils.loadAvatarForActivity(this, headPath,headImage , R.drawable.selrano_icon1);
		}
		else{
			//默认头像
			Bitmap defaultHead=((BitmapDrawable)getResources().getDrawable(R.drawable.pin_person_nophoto_74)).getBitmap();
			defaultHead =ImageUtils.toCircleBitmap(defaultHead);
			headImage.setImageBitmap(defaultHead);
		}

		// 继续按钮
		continueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					ClickTracer.onClickBegin(v);
					// The dialog is shown before the network check, so the no-network branch also
					// reaches the handler, and the handler dismisses it.
					showProgressDialog(context.getResources().getString(
							R.string.processing));
	                if (SystemUtil.isNetworkConnected(context)) {
	                    // The API call blocks, so it runs off the UI thread and reports back only
	                    // through message 1 (success) or -1 (failure).
	                    Thread thread = new Thread() {

	                        @Override
	                        public void run() {
	                        	
	                            if (getExistCheckService().removeOtherBindingAndActivationAccount(new DefaultResultListener(), getUserNo())) {
	                                continueRegisterHandler.sendEmptyMessage(1);
	                            } else {
	                                continueRegisterHandler.sendEmptyMessage(-1);
	                            }

	                        }
	                    };
	                    thread.start();
	                } else {
	                    // Having no network counts as a failure: the handler closes the dialog and
	                    // shows the register_fail toast.
	                    continueRegisterHandler.sendEmptyMessage(-1);
	                }
				}finally{
					ClickTracer.onClickEnd();
				}
                
			}
		});

		// 登录
		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try{
					ClickTracer.onClickBegin(v);
					Intent intent = new Intent();
					Bundle mBundle = new Bundle();
					intent.setClass(ValidateExistActivity.this,
							LoginActivity.class);
					mBundle.putInt("from", 2);
					// The phone number, not the userName field, is sent under the key "userName".
					mBundle.putString("userName",getPhone());// 注册的手机号

					intent.putExtras(mBundle);
					startActivity(intent);
					// Finishing here removes this screen from the back stack, so pressing back on
					// the login screen does not return to it.
					finish();
				}finally{
					ClickTracer.onClickEnd();
				}
				
			}
		});


	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Logger.log(Log.DEBUG, "identifyActivity.onActivityResult" + requestCode);
		Logger.log(Log.DEBUG, "identifyActivity.onActivityResult" + resultCode);

		// Request code 574 matches the one used by continueRegisterHandler. Login starts only when
		// the result is 745 and the extras carry isAgree=true. This assumes getExtras() is
		// non-null whenever data is non-null.
		if (requestCode == 574 && resultCode == 745) {
			if (data != null) {
				if (data.getExtras().getBoolean("isAgree")) {
					PreferenceConfig config = this.getLoginConfig();

					// The config passed in is the one saved before the agreement screen opened, so
					// it holds this activity's userNo, password and phone.
					LoginTask loginTask = new LoginTask(this, config,
							new ValidatePwdResult(), false, false);
					loginTask.execute();
				}
			}

		}
	}

	/**
	 * 继续注册的handler
	 */
	public Handler continueRegisterHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			dismissProgressDialog();
			if (msg.what == 1) {
				PreferenceConfig loginconfig = ValidateExistActivity.this.getLoginConfig();
				// The fields map as follows: default title is userNo, description is the password,
				// and server is the phone.
				loginconfig.setDefaultTitle(getUserNo());
				Logger.log(Log.DEBUG, "do====checkPsw===before====set====ValidateExistActivity.continueRegisterHandler===passWord==");
				loginconfig.setDescription(getPassWord());
				loginconfig.setServer(getPhone());
				
				SelranoUtil.saveLoginConfig(context, loginconfig);

				Intent intent = new Intent();
				intent.setClass(ValidateExistActivity.this,
						MakeUserAgreementActivity.class);
				ValidateExistActivity.this.startActivityForResult(intent, 574);
			} else {
				String showMsg = getResources().getString(R.string.register_fail);
				ToastUtil.show(showMsg);
			}

		}
	};
	
	// 验证完成
		public Handler validateHander = new Handler() {
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case -1:
					dismissProgressDialog();
					break;
				case 200: // 验证注册成功
					dismissProgressDialog();
					PreferenceConfig config = getLoginConfig();
					String newPsw=getPassWord();
					config.setDescription(newPsw);
					SelranoUtil.savePassword(getApplicationContext(), newPsw);//单独保存密码

					PreferenceConfig loginconfig = ValidateExistActivity.this.getLoginConfig();
					loginconfig.setDefaultTitle(getLastUserNo());
					Logger.log(Log.DEBUG, "do====checkPsw===before====set====ValidateExistActivity.continueRegisterHandler===passWord==");
					loginconfig.setDescription(getPassWord());
					loginconfig.setServer(getPhone());
					SelranoUtil.saveLoginConfig(context, loginconfig);

					LoginTask loginTask = new LoginTask(ValidateExistActivity.this, loginconfig,
							new ValidatePwdResult(), false, false);
					loginTask.execute();

					break;
				default:

					break;
				}
			}
		};
		
		public AccountApi getExistCheckService() {
			return existCheckService;
		}

		public String getUserNo() {
			return userNo;
		}

		public String getPassWord() {
			return passWord;
		}
		
		public String getLastUserNo(){
			return lastUserNo;
		}

		public String getPhone() {
			return phone;
		}
	/**
	 * The order matters: layout, top bar, dialog helper and API client all come before init, which
	 * uses the views and the API.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.validate_exist);
		String title = getResources().getString(R.string.welcome_back);
		initTopBar(title);
		progressDialog=new DialogHelper(ValidateExistActivity.this);
		existCheckService = new AccountApi(context);
		init();
	}
	
	/**
	 * The back key closes the dialog and is consumed (returns true), while other keys fall through
	 * to the default handling.
	 */
	public void showProgressDialog(String showMessage) {
		// 设置全局的dialog
		AlertDialogView alterDialogView = new AlertDialogView(context);
		alterDialogView.setCenterProgressDialog(showMessage);

		progressDialog = new DialogHelper(ValidateExistActivity.this);
		progressDialog.showProgressDialogWithKey("", showMessage,
				new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							dismissProgressDialog();
							return true;
						}
						return false;
					}

				}, true);
	}
	
}
