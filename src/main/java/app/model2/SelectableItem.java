/*
 * Holds a title, an address, a summary and a checked flag for one choice in a list.
 */
package app.model2;

public class SelectableItem {
	public String title;
	public String url;
	/**
	 * summary has a getter but no setter, so it is written only through the field.
	 */
	public String summary;
	public boolean checked;

	public SelectableItem() {
	}

	public String getTitle() {
		return title;
	}

	public String getSummary() {
		return summary;
	}

	public boolean isChecked() {
		return checked;
	}

	public String getUrl() {
		return url;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
