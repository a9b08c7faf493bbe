/*
 * Settings screen with a switch for the suspended ball and two rows that open
 * OaInfoBackUpAndRestoreActivity and NFCActivity. The switch state is stored under the key
 * "show_ball_switch", where 0 means on and 1 means off. Each toggle writes that value and then
 * calls BaseActivity.openSuspendedBall or closeSuspendedBall. Static fields expose the live
 * instance, the switch and a handler, so closeSlipButton can turn the switch off from elsewhere;
 * onDestroy clears them.
 */
package com.raltarel.civetphone.app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.raltarel.civetphone.R;

import trace.ClickTracer;

public class MoreFunctionActivity extends BaseActivity{
	public RelativeLayout oaBackupLayout;

	public RelativeLayout nfcLayout;
	public RelativeLayout suspendedBallLayout;
	public TextView suspendedBallText;
	/**
	 * Set in init and cleared in onDestroy; closeSlipButton posts to the handler only while this
	 * is non-null.
	 */
	public static MoreFunctionActivity activityInstance;
	public static Switch suspendedBallSwitch;//悬浮球开关
	public SharedPreferences ballPreferences;//悬浮球sp
	public static Handler uiHandler;
	public static Switch getSuspendedBallSwitch() {
		return suspendedBallSwitch;
	}
	public static SharedPreferences getBallPreferences (MoreFunctionActivity moreFunctionActivity){
			return  moreFunctionActivity.ballPreferences;
	}
	public final void init(){
		activityInstance=this;
		getSliptSwitch();
		suspendedBallLayout=(RelativeLayout) findViewById(R.id.rl_suspended_ball);
		suspendedBallText=(TextView)findViewById(R.id.tv_suspended_ball);
		suspendedBallLayout.setVisibility(View.VISIBLE);
		suspendedBallText.setVisibility(View.VISIBLE);

		LinearLayout ballFunctionLayout = (LinearLayout)findViewById (R.id.ball_function_layout);

		// Opened lazily; the preferences file name and the key inside it are both
		// "show_ball_switch".
		if (ballPreferences == null){
			ballPreferences = context.getSharedPreferences ("show_ball_switch", Context.MODE_PRIVATE);
		}
		suspendedBallSwitch = (Switch)findViewById (R.id.suspended_ball);
		// Registered before the stored state is applied below, so if that state differs from the
		// switch's current one, this listener runs and repeats the open or close call.
		suspendedBallSwitch.setOnCheckedChangeListener (new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
				if (isChecked){
					// apply updates the in-memory value at once, so the read-back sees 0 and
					// openSuspendedBall runs; the off branch mirrors this with 1 and
					// closeSuspendedBall.
					getBallPreferences(MoreFunctionActivity.this).edit ().putInt ("show_ball_switch", 0).apply ();
					if (getBallPreferences(MoreFunctionActivity.this).getInt ("show_ball_switch", 0) == 0){
						BaseActivity.openSuspendedBall ();
					}
				}else{
					getBallPreferences(MoreFunctionActivity.this).edit ().putInt ("show_ball_switch", 1).apply ();
					if (getBallPreferences(MoreFunctionActivity.this).getInt ("show_ball_switch", 0) == 1){
						BaseActivity.closeSuspendedBall ();
					}
				}
			}
		});
		// A missing key reads as 0, so the ball counts as on until the user turns it off.
		if (ballPreferences.getInt ("show_ball_switch", 0) == 0) {
				suspendedBallSwitch.setChecked (true);
		}else{
				suspendedBallSwitch.setChecked (false);
		}
		oaBackupLayout=(RelativeLayout) findViewById(R.id.oa_backup_restore);
		oaBackupLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ClickTracer.onClickStart(v);
				try {
					Intent intent = new Intent();
					intent.setClass(context, OaInfoBackUpAndRestoreActivity.class);
					startActivity(intent);
				} finally {
					ClickTracer.onClickEnd();
				}
			}
		});
		// Message 1 unchecks the switch, which goes through the listener above, stores 1 and calls
		// closeSuspendedBall.
		uiHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what==1){
					suspendedBallSwitch.setChecked(false);
				}
			}
		};
		nfcLayout=(RelativeLayout) findViewById(R.id.rl_nfc);
		nfcLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ClickTracer.onClickStart(v);
				try {
					Intent intent=new Intent(MoreFunctionActivity.this,NFCActivity.class);
					startActivity(intent);
				} finally {
					ClickTracer.onClickEnd();
				}
			}
		});

	}
	/**
	 * Sends message 1 instead of touching the switch directly, so the change runs on the thread
	 * that created uiHandler during onCreate.
	 */
	public static void closeSlipButton(){
		if (activityInstance!=null){
			uiHandler.sendEmptyMessage(1);
		}
	}
	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_function_setting);
		initTopBar(getResources().getString(R.string.more_function));
		getSliptSwitch();
		init();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// With the statics cleared, closeSlipButton no longer reaches this destroyed screen, and
		// any pending message 1 is removed before the handler is dropped.
		suspendedBallSwitch = null;
		activityInstance=null;
		if (uiHandler != null) {
			uiHandler.removeMessages(1);
		}
		uiHandler=null;
	}

}
