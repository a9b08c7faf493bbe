/*
 * Background thread that sends the device-verification setting for the logged-in user to the
 * server and posts the outcome to the switch's view. A non-null reply other than "false" posts
 * DeviceVerifySuccessThread at once. A null or "false" reply, or no network, posts
 * DeviceVerifyFailureThread after 200 ms.
 */
package com.raltarel.civetphone.app.ui;

import android.view.View;

import api.bridge.RecordReader;

import app.api.DefaultResultListener;
import app.util.SystemUtil;

public class DeviceVerifyThread extends Thread {

	public final SettingsAccountActivity activity;
	public final int value;
	public final View view;
	public final int previous;

	public DeviceVerifyThread(SettingsAccountActivity activity,int value, View view, int previous) {
		super();
		this.activity = activity;
		this.value = value;
		this.view = view;
		this.previous = previous;
	}

	@Override
	public void run() {
		if (SystemUtil
				.isNetworkConnected(activity.context)) {
			RecordReader accountApi = new RecordReader(
					activity);
			String version = accountApi.setNeedSafeLogin(new DefaultResultListener(), activity.getLoginConfig().getDefaultTitle(), value);
			if (version != null
					&& !version.equals("false")) {
				view.post(new DeviceVerifySuccessThread(this));
				
			} else {
				view.postDelayed(new DeviceVerifyFailureThread(this), 200);
			}
		} else {
			view.postDelayed(new DeviceVerifyFailureThread(this), 200);
		}
	}
}
