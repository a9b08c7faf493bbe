/*
 * After a failed binder update it closes the progress dialog on the main thread, sets the switch
 * to the opposite of the requested value while switchReady is false, and shows an error toast.
 */
package com.raltarel.civetphone.app.ui;

import android.widget.Switch;

import com.raltarel.civetphone.R;
import app.util.ToastUtil;

public class SwitchFailThread extends Thread {

	private final SwitchUpdateThread parent;
	
	public SwitchFailThread(SwitchUpdateThread parent) {
		this.parent = parent;
	}
	
	@Override
	public void run() {
		parent.activity.dismissProgressDialog();
		parent.activity.switchReady = false;
		((Switch)parent.view).setChecked(parent.value == 0);
		parent.activity.switchReady = true;
		ToastUtil.show(parent.activity.getResources().getString(R.string.io_exception));
	}

}
