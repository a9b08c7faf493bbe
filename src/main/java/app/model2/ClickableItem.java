/*
 * Pairs a text label with an Android click listener, so a screen can build a tappable entry.
 * Several alias getters and setters read and write the same two fields.
 */
package app.model2;

import android.view.View;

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

	/*
	 * The menu item names the screens use: the title and text are label, the listener clickListener.
	 */
	public String getTitle() {
		// getTitle, getText and both the title and text setters share label, so setting the text
		// replaces the title.
		return label;
	}

	public void setTitle(String title) {
		this.label = title;
	}

	public String getText() {
		return label;
	}

	public void setText(String text) {
		this.label = text;
	}

	/**
	 * setListener, setOnClickListener and setClickListener write the same field, so the last call
	 * wins.
	 */
	public void setListener(View.OnClickListener listener) {
		this.clickListener = listener;
	}

	public void setOnClickListener(View.OnClickListener listener) {
		this.clickListener = listener;
	}
}
