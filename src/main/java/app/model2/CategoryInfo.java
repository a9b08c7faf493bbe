/*
 * Carries a category's id, title, a count and its list of UserGroup items, set and read through
 * plain getters and setters.
 */
package app.model2;

import java.util.List;

public class CategoryInfo {
	public String id;
	public String title;
	/**
	 * Starts at 0 and is set apart from items, so it need not equal the list's size.
	 */
	public int count = 0;
	public List<UserGroup> items;

	public CategoryInfo() {}

	public int getCount() {
		return this.count;
	}

	public String getId() {
		return this.id;
	}

	public List<UserGroup> getItems() {
		return this.items;
	}

	public String getTitle() {
		return this.title;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setItems(List<UserGroup> items) {
		this.items = items;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
