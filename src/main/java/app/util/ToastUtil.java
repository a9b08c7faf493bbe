/*
 * Shows Toasts, moving any call made off the main thread onto the main Looper first. The
 * one-argument methods all go through show(CharSequence) or showLong, which use the
 * application-wide context from AppContext. showToast(Context,int,int) and showText(Context,...)
 * show the Toast on the calling thread, after calling isRunningForeground.
 */
package app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.raltarel.civetphone.app.AppContext;

public class ToastUtil {
	public static void showToast(Context ct, int id,int duration){
		// The cast requires the application object to be an AppContext; any other Application
		// class fails here with a ClassCastException.
		AppContext appContext = ((AppContext) ct.getApplicationContext());
		appContext.isRunningForeground(ct);
		Toast.makeText(ct, id, duration).show();
	}
	
	public static void showText(Context ct, CharSequence text,int duration){
		AppContext appContext = ((AppContext) ct.getApplicationContext());
		appContext.isRunningForeground(ct);
		Toast.makeText(ct, text, duration).show();
	}

	public static void show(final Context ct, final CharSequence text, final int duration) {
		// Comparing loopers tells whether this is the main thread; if not, the Toast is posted to
		// the main Looper.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			showText(ct, text, duration);
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					showText(ct, text, duration);
				}
			});
		}
	}

	public static void show(CharSequence text) {
		// Uses the application context, so callers need no Context of their own.
		show(AppContext.getAppContext(), text, Toast.LENGTH_SHORT);
	}

	public static void showLong(CharSequence text) {
		show(AppContext.getAppContext(), text, Toast.LENGTH_LONG);
	}

	/**
	 * Each method from here to the end forwards unchanged to show or showLong, with the matching
	 * duration.
	 */
	public static void showLongToast(CharSequence text) {
		showLong(text);
	}

	public static void showToast(CharSequence text) {
		show(text);
	}

	public static void showText(CharSequence text) {
		show(text);
	}

	public static void showMessage(CharSequence text) {
		show(text);
	}

	public static void showNewToast(CharSequence text) {
		show(text);
	}

	public static void showInfo(CharSequence text) {
		show(text);
	}

	public static void showNotice(CharSequence text) {
		show(text);
	}

	public static void showTip(CharSequence text) {
		show(text);
	}

	public static void showAlert(CharSequence text) {
		show(text);
	}

	public static void showWarning(CharSequence text) {
		show(text);
	}

	public static void showError(CharSequence text) {
		show(text);
	}

	/** Failure notice. */
	public static void d(CharSequence text) {
		show(text);
	}

	public static void showSuccess(CharSequence text) {
		show(text);
	}

	public static void showSuccessToast(CharSequence text) {
		show(text);
	}

	/** Success notice. */
	public static void g(CharSequence text) {
		show(text);
	}
}
