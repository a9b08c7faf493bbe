package com.raltarel.civetphone.util;

import android.app.Dialog;
import android.content.Context;

/**
 * The progress dialog a list or menu shows while it loads its data: at most one at a time,
 * dismissed when the data is there or the screen goes away.
 */
public class DynamicDataManager {

	public Context context;
	public Dialog dialog;

	public DynamicDataManager(Context context) {
		this.context = context;
	}

	public void showDialog(Dialog dialog) {
		dismissDialog();
		this.dialog = dialog;
		dialog.show();
	}

	public void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
	}

	public void release() {
		dismissDialog();
		context = null;
	}
}
