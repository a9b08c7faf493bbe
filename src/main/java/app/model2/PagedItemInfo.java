/*
 * Holds a count, a level, a title and an address. The on* methods are empty and change no field.
 */
package app.model2;

public class PagedItemInfo {
	/**
	 * count and level start at 0 until set.
	 */
	public int count;
	public	int level;
	public String title;
	public String url;
	
	public int getLevel() {
		return level;
	}


	public String getTitle() {
		return title;
	}


	public String getUrl() {
		return url;
	}


	public int getCount() {
		return count;
	}



	public void setLevel(int level) {
		this.level = level;
	}

	public void onSelected(String extra) {}

	public void onDismissed(int status) {}


	public void setTitle(String title) {
		this.title = title;
	}


	public void setUrl(String url) {
		this.url = url;
	}


	public void setCount(int count) {
		this.count = count;
	}

	public void onScrolled(int type) {}

	public void onRefresh(int type) {}
}
