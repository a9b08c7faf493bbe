package app.model2;

import android.view.View;

/**
 * Pairs a label with the listener to run on click; both stay null until set.
 */
public class ClickableItem {

	public String label;
	public View.OnClickListener clickListener;

	public ClickableItem() {}

	public String getLabel() {
		return this.label;
	}

	public View.OnClickListener getClickListener() {
		return this.clickListener;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}
}
