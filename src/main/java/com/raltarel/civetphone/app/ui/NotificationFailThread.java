/*
 * Posted after a failed notification update. On the main thread it closes the progress dialog,
 * sets the switch to the opposite of the requested value while switchReady is false, and shows an
 * error toast.
 */
package com.raltarel.civetphone.app.ui;

import android.widget.Switch;

import com.raltarel.civetphone.R;
import app.util.ToastUtil;

public class NotificationFailThread extends Thread {

	private final NotificationUpdateThread parent;
	
	public NotificationFailThread(NotificationUpdateThread parent) {
		this.parent = parent;
	}
	
	@Override
	public void run() {
		parent.activity.dismissProgressDialog();
		parent.activity.switchReady = false;
		((Switch)parent.view).setChecked(parent.enabled == 0);
		parent.activity.switchReady = true;
		ToastUtil.show(parent.activity.getResources().getString(R.string.io_exception));
	}

}
