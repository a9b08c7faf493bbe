/*
 * Background worker that applies one contact setting for the chat in the activity. It sends the
 * setting to the remote IM service and, if the service accepts it, writes it to the local database
 * and to the activity's cached conferenceInfo. It reports back by posting one of two runnables to
 * the view's UI thread, and both read this object's public fields. DismissProgressThread is posted
 * on success, and RevertSwitchThread is posted when there is no service, the service returns
 * false, or a RemoteException is thrown.
 */
package com.raltarel.civetphone.app.ui;

import android.os.RemoteException;
import android.view.View;

import com.raltarel.civetphone.app.service.openfire.ContactBean;
import com.raltarel.civetphone.app.service.openfire.ContactBean.ContactAction;
import com.raltarel.civetphone.app.service.openfire.IMConnection;
import com.raltarel.civetphone.app.service.openfire.NotifyService;

import java.util.Date;

import util.DateUtil;

public class SettingUpdateThread extends Thread {
	public final SingleChatsetActivity activity;
	public final ContactAction action;
	public final int status;
	public final View view;
	
	public SettingUpdateThread(SingleChatsetActivity activity, ContactAction action, int status, View view) {
		this.activity = activity;
		this.action = action;
		this.status = status;
		this.view = view;
	}
	
	@Override
	public void run() {
		IMConnection netService = NotifyService.getRemoteService(activity.context);
		if(netService != null) {
			try {
				ContactBean bean = new ContactBean(action);
				bean.setUserJid(activity.friendJid);
				bean.setStatus(status);
				if(netService.execute(bean)) {
					// The notification action updates only the is_notification column. Every other
					// action is stored as the pin-to-top flag, together with the current formatted
					// time.
					if (action == ContactBean.ContactAction.notification) {
						activity.dbManager.updateConfIntColumn("is_notification", status, activity.friendJid);
						activity.conferenceInfo.setHasNotification(status);
					} else {
						String time = DateUtil.formatDateDefault(new Date());
						activity.dbManager.updateTimeAndTop(time, status, activity.friendJid);
						activity.conferenceInfo.setToTop(status);
					}
					view.post(new DismissProgressThread(this));
					// This return stops the revert runnable below from also being posted after a
					// success.
					return;
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		
		view.post(new RevertSwitchThread(this));
	}
}
