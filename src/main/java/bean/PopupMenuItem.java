package bean;

import android.view.View;

/**
 * One entry of a popup list: its text and what a tap on it does.
 */
public class PopupMenuItem {
	public String title;
	public View.OnClickListener onClickListener;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public View.OnClickListener getOnClickListener() {
		return onClickListener;
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}
}
