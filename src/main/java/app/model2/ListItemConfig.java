/*
 * Describes one list entry: title, subtitle, description, icon and target addresses, a numeric
 * type, a sort order and a free extra string.
 */
package app.model2;

public class ListItemConfig {
	public String title;
	public String subtitle;
	public String desc;
	public String iconUrl;
	public String url;
	/**
	 * type starts at 1, not 0, so an entry that was never set still reports type 1.
	 */
	public int type = 1;
	public int sortOrder;
	public String extra;
	public String getSubtitle() {
		return subtitle;
	}

	public String getTitle() {
		return title;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getUrl() {
		return url;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public String getDesc() {
		return desc;
	}

	public int getType() {
		return type;
	}

	public String getExtra() {
		return extra;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	/**
	 * Returns title; there is no separate large-name field.
	 */
	public String getLargeName() {
		return title;
	}

	/** The large picture's address (bg_path_large, the server's original). */
	public String getLargeUrl() {
		// The same iconUrl that getIconUrl returns.
		return iconUrl;
	}
}
