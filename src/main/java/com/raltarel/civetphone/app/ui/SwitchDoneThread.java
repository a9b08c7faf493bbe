/*
 * Posted to the switch view after a successful binder update; on the main thread it only closes
 * the progress dialog.
 */
package com.raltarel.civetphone.app.ui;

public class SwitchDoneThread extends Thread {

	private final SwitchUpdateThread parent;
	
	public SwitchDoneThread(SwitchUpdateThread parent) {
		this.parent = parent;
	}
	
	@Override
	public void run() {
		parent.activity.dismissProgressDialog();
	}

}
