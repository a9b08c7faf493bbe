package com.raltarel.civetphone.model.bean.message;

import app.message.MediaMsg;
import app.message.BaseMsg.MsgType;

/** An image, audio or video body (MediaMsg) under the chat screens' name. */
public class MediaMessage extends MediaMsg {

	private static final long serialVersionUID = 1L;

	public MediaMessage() {
		super();
	}

	public MediaMessage(MsgType type) {
		super(type);
	}

	public boolean hasSize;

	public String getBase64Data() {
		return getBinValue();
	}

	public void setData(String base64Data) {
		setBinValue(base64Data);
	}

	public void setBody(String base64Data) {
		setBinValue(base64Data);
	}

	public String getImageUrl() {
		return getUuid();
	}

	public String getPath() {
		return getFilePath();
	}

	public void setPath(String path) {
		setFilePath(path);
	}

	/** The local file the chat screen sends (its caller passes the picture's or video's path), which the upload reads as the file path. */
	public void setSmallImageSize(String path) {
		setFilePath(path);
	}

	public void setVideoSize(long fileSize) {
		setFileSize(fileSize);
	}

	public boolean isHasSize() {
		return hasSize;
	}

	public void setHasSize(boolean hasSize) {
		this.hasSize = hasSize;
	}

	public int getStatus() {
		return getState();
	}

	public void setStatus(int status) {
		setState(status);
	}

	/** The file's size in bytes (kept as the size text). */
	public void setSize(long size) {
		setSize(String.valueOf(size));
	}
}
