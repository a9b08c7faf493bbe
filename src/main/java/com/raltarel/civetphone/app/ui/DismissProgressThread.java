/*
 * Runnable posted to the UI thread after a successful setting update; it only closes the
 * activity's progress dialog.
 */
package com.raltarel.civetphone.app.ui;

public class DismissProgressThread extends Thread {
	public final SettingUpdateThread settingThread;
	
	public DismissProgressThread(SettingUpdateThread settingThread) {
		this.settingThread = settingThread;
	}
	
	@Override
	public void run() {
		settingThread.activity.dismissProgressDialog();
	}
}
