package com.raltarel.civetphone.model.bean.body;

import app.message.UnreadTitleMessage;

/** The "unread messages below" divider body (UnreadTitleMessage) under the chat screen's name. */
public class MessageBody extends UnreadTitleMessage {

	private static final long serialVersionUID = 1L;

	public MessageBody() {
		super();
	}
}
