package com.raltarel.civetphone.model.bean.message;

import app.message.BaseMsg.MsgType;

/** A video body under the name the friend-circle link view uses. */
public class VideoMessage extends MediaMessage {

	private static final long serialVersionUID = 1L;

	public VideoMessage() {
		super(MsgType.video);
	}

	public VideoMessage(MsgType type) {
		super(type);
	}

	public String getVideoPath() {
		return getFilePath();
	}

	public String getVideoUrl() {
		return getUuid();
	}
}
