/*
 * Shown once verification succeeds, and takes userNo, passWord and phone from the launching
 * intent. The login button writes these into the login config, saves it, and opens the user
 * agreement screen with request code 574. When that screen returns result 745 with isAgree=true,
 * onActivityResult runs LoginTask using the saved config. The top-bar back button is hidden and
 * onBackPressed does nothing, so this button is the way forward from this screen.
 */
package com.raltarel.civetphone.app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.raltarel.civetphone.R;

import app.dialog.DialogHelper;
import app.account.LoginTask;
import app.model2.PreferenceConfig;
import app.model2.ValidatePwdResult;
import app.ui.view.AlertDialogView;
import app.util.SelranoUtil;
import logging.Logger;
import trace.ClickTracer;

/**
 * 验证成功
 * 
 */
public class ValidateSuccessActivity extends BaseActivity {
	public String userNo;// 登陆用户名
	public String passWord;
	public String phone;

	public Button loginButton;
	public DialogHelper progressDialog;

	public void dismissProgressDialog() {
		if (progressDialog != null)
			progressDialog.dismiss();
	}

	/**
	 * 初始化
	 */
	public final void init() {
		// The returned config is discarded here, and the click handler fetches it again when the
		// user taps login.
		this.getLoginConfig();

		Intent intent = getIntent();
		userNo = intent.getStringExtra("userNo");
		passWord = intent.getStringExtra("passWord");
		phone = intent.getStringExtra("phone");

		loginButton = (Button) findViewById(R.id.login_bt);

		// 登陆按钮的监听
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					ClickTracer.onClickBegin(v);
					
					PreferenceConfig loginconfig = ValidateSuccessActivity.this.getLoginConfig();
					// The fields map as follows: default title is userNo, description is the
					// password, and server is the phone, the same layout LoginTask reads later.
					loginconfig.setDefaultTitle(getUserNo());
					Logger.log(Log.DEBUG, "do====checkPsw===before====set====ValidateSuccessActivity.init.onclick===passWord==");
					loginconfig.setDescription(getPassWord());
					loginconfig.setServer(getPhone());
					
					// The config must be saved before the agreement screen opens, because
					// onActivityResult rebuilds the login from getLoginConfig.
					SelranoUtil.saveLoginConfig(context, loginconfig);

					Intent intent = new Intent();
					intent.setClass(ValidateSuccessActivity.this,
							MakeUserAgreementActivity.class);
					ValidateSuccessActivity.this.startActivityForResult(intent,
							574);
					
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

		// 574 pairs this result with the request above. A result without isAgree=true leaves the
		// user on this screen.
		if (requestCode == 574 && resultCode == 745) {
			if (data != null) {
				if (data.getExtras().getBoolean("isAgree")) {
					PreferenceConfig config = this.getLoginConfig();

					LoginTask loginTask = new LoginTask(this, config,
							new ValidatePwdResult(), false, false);
					loginTask.execute();
				}
			}
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.validate_success);
		String title = getResources().getString(R.string.validate_success);
		initTopBar(title);
		progressDialog = new DialogHelper(ValidateSuccessActivity.this);
		init();
		// The top bar's back button is looked up after initTopBar and hidden, so neither it nor
		// the system back key can leave the screen.
		ImageButton back = (ImageButton) findViewById(R.id.title_back);
		back.setVisibility(View.GONE);
	}

	public String getUserNo() {
		return userNo;
	}

	public String getPassWord() {
		return passWord;
	}

	public String getPhone() {
		return phone;
	}

	/**
	 * The back key closes the dialog and is consumed, while other keys are left to the default
	 * handling.
	 */
	public void showProgressDialog(String showMessage) {
		// 设置全局的dialog
		AlertDialogView alterDialogView = new AlertDialogView(context);
		alterDialogView.setCenterProgressDialog(showMessage);

		progressDialog = new DialogHelper(ValidateSuccessActivity.this);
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
	/*
	 * 禁用返回键
	 */
	@Override
	public void onBackPressed() {
	}

}
