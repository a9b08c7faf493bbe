package com.raltarel.civetphone.model.bean.mood;

import java.io.Serializable;

/** A picture of a mood: its id, position, local path or server url, caption and kind ("1" a picture). */
public class MoodImage implements Serializable {

	private static final long serialVersionUID = 1L;

	public String imageId;
	public int index;
	public String path;
	public String imageUrl;
	public String text;
	public String type = "1";

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/** The picture's url on the file server, else its local path. */
	public String getImageUrl() {
		return imageUrl != null ? imageUrl : path;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
