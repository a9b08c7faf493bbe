/*
 * Shows a burn-after-reading image with a countdown and a watermark overlay, and closes as soon as
 * the finger lifts. parserIntent reads the image path, the countdown value and the message, and
 * onCreate adds a PictureView built from them to the container. The static instance points at the
 * live screen. The overlay is added only while the app runs in the foreground, and it is removed
 * in onDestroy.
 */
package com.raltarel.civetphone.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.model.bean.IMMessage;
import com.raltarel.view.widget.WatermarkView;

import app.ui.view.PictureView;
import logging.Logger;
import app.util.SelranoUtil;

/**
 * 阅后即焚图片查看界面
 * 
 */
public class ChatSecurityImageActivity extends BaseActivity {

	public PictureView secureImageView;
	public String imagePath;
	public IMMessage message;
	public int countdownTime;
	public LinearLayout container;
	
	 public static ChatSecurityImageActivity instance = null;
    public WatermarkView overlay;
    public ViewGroup rootView;
	
    
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.chat_image_activity);
		instance = this;
		container = (LinearLayout) findViewById(R.id.chat_image_activity);
		parserIntent();
		// parserIntent must have run first, because the view is built from imagePath,
		// countdownTime and message.
		secureImageView = new PictureView(this, imagePath, countdownTime, message);
		container.addView(secureImageView);
		
		rootView = getRootview();
		if (overlay==null&&getAppContext().isRunningForeground(context)) {
			overlay = SelranoUtil.createSelfCard(context);
			SelranoUtil.addWindowView(getApplicationContext(), overlay, rootView);
		}
		
		// The overlay was just added under the opposite condition, so this removal only happens if
		// the foreground check gives a different answer between the two calls.
		if ((overlay!=null && !getAppContext().isRunningForeground(context))) {
			SelranoUtil.removeWindowView(getApplicationContext(), overlay, rootView);
			overlay = null;
		}
	}
	
	@Override
	public void parserIntent() {
		Intent intent = getIntent();
		imagePath = intent.getStringExtra("imagefilePath");
		// A missing extra gives a countdown of 0.
		countdownTime = intent.getIntExtra("counttime", 0);
		message= intent.getParcelableExtra("msg");
		Logger.log(Log.DEBUG, "ChatSecurityImageActivity.parserIntent----------message:" + message);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// A newer screen may already have replaced the static reference. Clearing it only when it
		// still points here keeps that newer screen reachable.
		if (instance == this) {
			instance = null;
		}
		if (overlay!=null) {
			SelranoUtil.removeWindowView(getApplicationContext(), overlay, rootView);
			overlay = null;
		}
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent event) {
        Logger.log(Log.DEBUG, "sz---------event.getAction()----------------" + event.getAction());
        // Lifting or cancelling the touch ends viewing: result code 1227 goes back to the caller
        // and the screen closes.
        if(event.getAction()==MotionEvent.ACTION_CANCEL||event.getAction()==MotionEvent.ACTION_UP){
        	setResult(1227);
            finish();
        }
        return super.onTouchEvent(event);
    }
	
}
