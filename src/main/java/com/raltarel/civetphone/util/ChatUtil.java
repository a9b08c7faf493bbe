package com.raltarel.civetphone.util;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.raltarel.civetphone.R;

/** The bar at the bottom of a chat while messages are being selected: collect, forward, delete. */
public class ChatUtil {
	private final Activity activity;
	private final PopupWindow popup;
	public final Button collectButton, forwardButton, deleteButton;

	public ChatUtil(Activity activity) {
		this.activity = activity;
		LinearLayout bar = new LinearLayout(activity);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setBackgroundColor(0xFFF5F5F5);
		collectButton = button(bar, R.string.collect);
		forwardButton = button(bar, R.string.transmit);
		deleteButton = button(bar, R.string.delete);
		popup = new PopupWindow(bar, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	private Button button(LinearLayout bar, int text) {
		Button b = new Button(activity);
		b.setText(text);
		bar.addView(b, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		return b;
	}

	public void show() {
		if (!popup.isShowing() && !activity.isFinishing()) {
			popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		}
	}

	public void dismiss() {
		if (popup.isShowing()) popup.dismiss();
	}
}
