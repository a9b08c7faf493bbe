package com.raltarel.civetphone.model.bean.body;

import app.message.ReplyMsg;

/** A reply-to-message body (ReplyMsg, type replymsg) under the chat screen's name. */
public class MessageText extends ReplyMsg {

	private static final long serialVersionUID = 1L;

	public MessageText() {
		super();
	}

	public String getText() {
		return getContent();
	}

	public void setText(String text) {
		setContent(text);
	}
}
