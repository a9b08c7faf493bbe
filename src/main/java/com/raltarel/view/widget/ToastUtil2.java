package com.raltarel.view.widget;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import com.raltarel.civetphone.app.AppContext;

import app.util.ToastUtil;

/** Toasts under the name ToastUtil2; showCenter puts the toast in the middle of the screen. */
public class ToastUtil2 extends ToastUtil {
	public static void showCenter(final CharSequence text) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Toast toast = Toast.makeText(AppContext.getAppContext(), text, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		});
	}
}
