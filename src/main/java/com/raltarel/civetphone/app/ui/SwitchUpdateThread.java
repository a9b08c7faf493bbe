/*
 * Sends one room switch change as a MultiBean over the activity's service binding, on its own
 * thread. A true reply stores the value locally and posts SwitchDoneThread to the switch view. A
 * missing binding, a false reply or a RemoteException posts SwitchFailThread after 200 ms instead.
 */
package com.raltarel.civetphone.app.ui;

import android.os.RemoteException;
import android.view.View;

import com.raltarel.civetphone.app.service.openfire.MultiBean;
import com.raltarel.civetphone.app.service.openfire.MultiBean.GroupAction;

import java.util.Date;

import util.DateUtil;
import util.StringUtil;

public class SwitchUpdateThread extends Thread {

	protected final GroupChatSettingActivityBackup activity;
	protected final MultiBean.GroupAction action;
	protected final int value;
	protected final View view;
	

	public SwitchUpdateThread(GroupChatSettingActivityBackup activity, GroupAction action, int value, View view) {
		this.activity = activity;
		this.action = action;
		this.value = value;
		this.view = view;
	}

	@Override
	public void run() {
		if (activity.mConnection != null) {
			try {
				MultiBean bean = new MultiBean(action);
				bean.setRoomJid(activity.roomId);
				bean.setUserJid(StringUtil.toUserJid(activity.getLoginConfig().getUserName().toLowerCase()));
				bean.setValue(value);
				boolean flag = activity.mConnection.handleMultiBean(bean);
				if (flag) {
					// Notification and showNick each update their own column. Any other action is
					// treated as the top flag and is stored with the current formatted date.
					// Example: showNick with value 1 writes 1 to show_nickname and to roomInfo.
					if (action == GroupAction.notification) {
						activity.dataManager.updateIntColumn("is_notification", value, activity.roomId);
						activity.roomInfo.setIsNotification(value);
					} else if (action == GroupAction.showNick) {
						activity.dataManager.updateIntColumn("show_nickname", value, activity.roomId );
						activity.roomInfo.setShowNickname(value);
					} else {
						String saveTime = DateUtil.formatDate(new Date());
						activity.dataManager.updateTopState(saveTime, value,	activity.roomId);
						activity.roomInfo.setIsTop(value);
					}
					view.post(new SwitchDoneThread(this));
					return;
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		view.postDelayed(new SwitchFailThread(this), 200);
	}

}
