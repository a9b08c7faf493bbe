/*
 * Posted with a 200 ms delay when the invite update fails; it runs on the main thread to close the
 * dialog, restore the switch and show an I/O error toast.
 */
package com.raltarel.civetphone.app.ui;

import android.widget.Switch;

import com.raltarel.civetphone.R;
import app.util.ToastUtil;

public class InviteRevertThread extends Thread {
    private final InviteSwitchUpdateThread switchThread;

    public InviteRevertThread(InviteSwitchUpdateThread inviteSwitchUpdateThread) {
		this.switchThread = inviteSwitchUpdateThread;
	}

	@Override
    public void run() {
    	switchThread.activity.dismissProgressDialog();
    	// 恢复开关原状态时不触发更新
    	switchThread.activity.initialized = false;
        ((Switch) switchThread.view).setChecked(switchThread.newState == 0);
        switchThread.activity.initialized = true;
        ToastUtil.show(switchThread.activity.getResources().getString(R.string.io_exception));
    }
}
