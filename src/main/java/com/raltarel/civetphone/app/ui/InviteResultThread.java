/*
 * Posted to the switch's view after a successful invite update, so run executes on the main
 * thread: it closes the progress dialog and sets result 1473 with the new needAuth value, without
 * finishing the activity.
 */
package com.raltarel.civetphone.app.ui;

import android.content.Intent;

public class InviteResultThread extends Thread {
    private final InviteSwitchUpdateThread switchThread;

    public InviteResultThread(InviteSwitchUpdateThread inviteSwitchUpdateThread) {
		this.switchThread = inviteSwitchUpdateThread;
	}

	@Override
    public void run() {
        getActivity().dismissProgressDialog();
        Intent intent = new Intent();
		intent.putExtra("needAuth", switchThread.newState);
        getActivity().setResult(1473, intent);
    }

	private GroupChatManagerActivity getActivity() {
		return switchThread.activity;
	}
}
