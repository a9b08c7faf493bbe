/*
 * Holds a notice's title, content and a count, set and read through plain accessors; count starts
 * at 0.
 */
package app.model2;

public class NoticeInfo {

	public String title;
	public int count;
	public String content;
	public String getContent() {
		return content;
	}
	public String getTitle() {
		return title;
	}
	public int getCount() {
		return count;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setCount(int count) {
		this.count = count;
	}
}
