package util;

import android.content.Context;

import app.util.ToastUtil;

/** Short messages to the user (toasts); see app.util.ToastUtil. */
public class MessageUtil extends ToastUtil {
	public static void showMessage(Context context, CharSequence text, int duration) {
		show(context, text, duration);
	}
}
