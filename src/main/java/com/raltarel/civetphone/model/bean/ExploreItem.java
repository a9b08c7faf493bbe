package com.raltarel.civetphone.model.bean;

/** An entry of the explore page: its title and icon; one without a title is a separator. */
public class ExploreItem {

	public String title;
	public int iconRes;

	public ExploreItem() {
	}

	public ExploreItem(String title, int iconRes) {
		this.title = title;
		this.iconRes = iconRes;
	}

	public String getTitle() {
		return title;
	}

	public int getIconRes() {
		return iconRes;
	}

	public int getIcon() {
		return iconRes;
	}

	public boolean isSeparator() {
		return title == null;
	}
}
