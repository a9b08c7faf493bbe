package com.raltarel.civetphone.model.bean.mood;

import java.io.Serializable;

/** The music a mood plays: its title and its path on the file server. */
public class MoodMusic implements Serializable {

	private static final long serialVersionUID = 1L;

	public String title;
	public String url;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
