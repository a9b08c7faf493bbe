/*
 * Posted to the UI thread after the server accepts a device-verification change: stores the new
 * value in SafeLoginStore, then dismisses the activity's progress dialog.
 */
package com.raltarel.civetphone.app.ui;

import app.store.SafeLoginStore;

public class DeviceVerifySuccessThread extends Thread {

	public final DeviceVerifyThread verifyThread;

	public DeviceVerifySuccessThread(DeviceVerifyThread verifyThread) {
		super();
		this.verifyThread = verifyThread;
	}

	@Override
	public void run() {
		SafeLoginStore.getInstance(verifyThread.activity.context)
				.saveNeedSafeLogin(verifyThread.value);

		SettingsAccountActivity.dismissProgressOf(verifyThread.activity);
	}

}
