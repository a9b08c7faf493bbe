package bean;

import android.view.View;

import app.model2.ClickableItem;

/**
 * One entry of a popup list: its text (title) and what a tap on it does.
 */
public class PopupMenuItem extends ClickableItem {

	public View.OnClickListener getOnClickListener() {
		return getClickListener();
	}
}
