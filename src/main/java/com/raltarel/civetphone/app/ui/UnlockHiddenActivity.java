/*
 * Asks the user to draw the hidden-mode pattern and checks it against the "hidden_pwd" preference.
 * On a match it calls AppContext.setHidden(false), sets result 1 and finishes. On a mismatch it
 * finishes without setting a result. The forgot-password text opens SettingsHiddenLockActivity in
 * place of this screen. onPause closes the screen whenever the loaded settings are visible and
 * have a non-empty tag.
 */
package com.raltarel.civetphone.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.view.widget.LockView;

import app.dialog.DialogHelper;
import app.model2.ConfigOptions;
import trace.ClickTracer;
import app.util.SelranoUtil;

public class UnlockHiddenActivity extends BaseActivity implements View.OnClickListener {
	public LockView lockView;
	public TextView scoreText, forgetPasswordText;
	public String hiddenPassword = "";
	public int unlockType = 0;
	/**头像*/
	public ImageView headImage;


	@Override
	public void onClick(View v) {
		ClickTracer.onClickStart(v);
		try {
			switch (v.getId()) {
				case R.id.lock_forget_psw:
					Intent intent = new Intent();
					intent.setClass(this, SettingsHiddenLockActivity.class);
					startActivity(intent);
					finish();
					break;
				default:
					break;
			}
		} finally {
			ClickTracer.onClickEnd();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unlock_layout);
		
		newAlertDialogUtil = new DialogHelper(this);
		
		lockView = (LockView) findViewById(R.id.lock_view);
		forgetPasswordText = (TextView) findViewById(R.id.lock_forget_psw);
		forgetPasswordText.setOnClickListener(this);
		forgetPasswordText.setText(R.string.hidden_mode_hint);
		scoreText = (TextView) findViewById(R.id.lock_count_tv);
		headImage = (ImageView) findViewById(R.id.head_iv);
		
		headImage.setImageResource(R.drawable.lock_hidden);
		
		parserIntent();
		
		lockView.setMainColor("#718cc3");
		
		lockView.setOnCompleteListener(new LockView.OnCompleteListener() {

			@Override
			public boolean verify(String pwd) {
				// Both outcomes return true and close the screen. A wrong pattern therefore gives
				// the caller the default canceled result instead of 1.
				if (hiddenPassword != null && hiddenPassword.equals(pwd)) {
					AppContext.setHidden(false);
					setResult(1);
					finish();
					return true;
				} else {
					finish();
				}
				return true;
			}
		});
	}
	
	@Override
	public void onPause() {
		super.onPause();
		ConfigOptions configOptions = SelranoUtil.loadUserSettings(UnlockHiddenActivity.this);
		// The settings are reloaded on every pause. When isVisible is true and the tag is
		// non-empty, the screen finishes.
		boolean tempHidden = configOptions.isVisible() && !TextUtils.isEmpty(configOptions.getTag());
		if(tempHidden){
			finish();
		}
	}
	
	@Override
	public void parserIntent() {
		super.parserIntent();
		// The stored pattern may be null, which verify guards against. A "type" extra of 1 selects
		// the old-pattern prompt, and any other value selects the normal one.
		hiddenPassword = SelranoUtil.getPreferenceValue(getApplicationContext(), "hidden_pwd", String.class);
		unlockType = getIntent().getIntExtra("type", 0);
		if(unlockType == 1){
			scoreText.setText(R.string.hidden_draw_oldpattern);
		}else{
			scoreText.setText(R.string.hidden_draw_pattern);
		}
		
	}
	
}
