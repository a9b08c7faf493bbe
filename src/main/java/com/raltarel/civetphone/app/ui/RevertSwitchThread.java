/*
 * Runnable posted to the UI thread when a setting update fails: it closes the progress dialog,
 * flips the switch back to its earlier state and shows an I/O error toast.
 */
package com.raltarel.civetphone.app.ui;

import android.widget.Switch;

import com.raltarel.civetphone.R;
import app.util.ToastUtil;

public class RevertSwitchThread extends Thread {
	public final SettingUpdateThread settingThread;
	
	public RevertSwitchThread(SettingUpdateThread settingThread) {
		this.settingThread = settingThread;
	}
	
	@Override
	public void run() {
		settingThread.activity.dismissProgressDialog();
		// 回滚开关状态时不再触发修改
		settingThread.activity.canModify = false;
		((Switch)settingThread.view).setChecked(settingThread.status == 0);
		settingThread.activity.canModify = true;
		ToastUtil.show(settingThread.activity.getResources().getString(R.string.io_exception));
	}
}
