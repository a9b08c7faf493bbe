/*
 * Posted to the UI thread when a device-verification request fails: dismisses the progress dialog,
 * flips the switch back and shows an I/O error toast.
 */
package com.raltarel.civetphone.app.ui;

import android.widget.Switch;

import com.raltarel.civetphone.R;
import app.util.ToastUtil;

public class DeviceVerifyFailureThread extends Thread {

	public final DeviceVerifyThread verifyThread;

	public DeviceVerifyFailureThread(DeviceVerifyThread verifyThread) {
		super();
		this.verifyThread = verifyThread;
	}

	@Override
	public void run() {
		SettingsAccountActivity.dismissProgressOf(verifyThread.activity);
		// Clearing initialized keeps the switch listener from sending a new request for this
		// reset.
		SettingsAccountActivity.setInitialized(verifyThread.activity, false);
		((Switch) verifyThread.view).setChecked(verifyThread.previous == 0);
		SettingsAccountActivity.setInitialized(verifyThread.activity, true);
		ToastUtil.show(verifyThread.activity.getResources().getString(R.string.io_exception));
	}

}
