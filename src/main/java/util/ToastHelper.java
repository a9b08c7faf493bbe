package util;

import android.content.Context;

import app.util.ToastUtil;

/** Toasts under the name ToastHelper; see app.util.ToastUtil. */
public class ToastHelper extends ToastUtil {
	public static void showToast(Context context, CharSequence text, int duration) {
		show(context, text, duration);
	}

	public static void show(Context context, int resId, int duration) {
		show(context, context.getString(resId), duration);
	}
}
