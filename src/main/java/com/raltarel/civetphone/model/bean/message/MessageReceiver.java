package com.raltarel.civetphone.model.bean.message;

import app.message.ReplyMessage;

/** The read receipt of a message: a reply body for the message key, naming the reader. */
public class MessageReceiver extends ReplyMessage {

	private static final long serialVersionUID = 1L;

	public void setXmlId(String xmlId) {
		setMsgKey(xmlId);
		setReply(true);
	}

	public String getXmlId() {
		return getMsgKey();
	}

	public void setNickName(String nickName) {
		setReplyTo(nickName);
	}

	public String getNickName() {
		return getReplyTo();
	}

	/** The reader's account (the receipt row's selrano_no). */
	public void setUserId(String userId) {
		setSender(userId);
	}

	public void setName(String name) {
		setExtra(name);
	}

	public String getName() {
		return getExtra();
	}
}
