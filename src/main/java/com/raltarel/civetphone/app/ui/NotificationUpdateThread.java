/*
 * Applies a group notification switch change off the main thread. When the network is up it asks
 * the server through PairApi, and on success it stores the value in the conference table and in
 * the activity's roomInfo. The outcome goes back to the switch view as NotificationDoneThread at
 * once. If there is no network or the server returns false, NotificationFailThread is posted after
 * 200 ms. Both run on the main thread through View.post.
 */
package com.raltarel.civetphone.app.ui;

import android.util.Log;
import android.view.View;

import api.bridge.PairApi;

import logging.Logger;

import app.api.DefaultResultListener;

import util.StringUtil;
import app.util.SystemUtil;

public class NotificationUpdateThread extends Thread {

	protected final GroupChatSettingActivityBackup activity;
	protected final int enabled;
	protected final View view;
	
	public NotificationUpdateThread(GroupChatSettingActivityBackup activity, int enabled, View view) {
		this.activity = activity;
		this.enabled = enabled;
		this.view = view;
	}
	
	@Override
	public void run() {
		if (SystemUtil.isNetworkAvailable(activity.context)) {
			PairApi api = new PairApi();
			boolean flag = api.updateNotification(new DefaultResultListener(), activity.roomId, StringUtil.toUserJid(activity.getLoginConfig().getUserName().toLowerCase()), enabled);
			Logger.log(Log.DEBUG, "yyh  gca---flag-->" + flag);
			if (flag) {
				//更新conference表
				activity.dataManager.updateIntColumn("is_notification",
						enabled, activity.roomId );
				activity.roomInfo.setIsNotification(enabled);
				Logger.log(Log.DEBUG, "yyh----hasnitification--->" + activity.roomInfo.getIsNotification());
				view.post(new NotificationDoneThread(this));
				return;
			}
		}
		view.postDelayed(new NotificationFailThread(this), 200);
	}

}
