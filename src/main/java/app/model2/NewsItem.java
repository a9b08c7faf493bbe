/*
 * Carries one news entry: id, title, address, avatar image, time string, status code, body text
 * and author, each with a plain getter and setter.
 */
package app.model2;

public class NewsItem {
	public String id;
	public String title;
	public String url;
	public String avatar;
	/**
	 * time is kept as a String, so any ordering or formatting is left to callers.
	 */
	public String time;
	/**
	 * status defaults to 0 when unset.
	 */
	public int status;
	public String content;
	public String author;

	public String getTime() {
		return time;
	}

	public int getStatus() {
		return status;
	}

	public String getAuthor() {
		return author;
	}

	public String getUrl() {
		return url;
	}

	public String getId() {
		return id;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
