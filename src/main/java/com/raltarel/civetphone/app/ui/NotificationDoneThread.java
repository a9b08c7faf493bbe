/*
 * Posted to the switch view after a successful notification update; on the main thread it only
 * closes the progress dialog.
 */
package com.raltarel.civetphone.app.ui;

public class NotificationDoneThread extends Thread {

	private final NotificationUpdateThread parent;
	
	public NotificationDoneThread(NotificationUpdateThread parent) {
		this.parent = parent;
	}
	
	@Override
	public void run() {
		parent.activity.dismissProgressDialog();
	}

}
