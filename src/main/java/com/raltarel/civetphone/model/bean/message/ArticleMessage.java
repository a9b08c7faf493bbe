package com.raltarel.civetphone.model.bean.message;

import app.message.BaseMsg.MsgType;

/** An article body under the name the friend-circle views use. */
public class ArticleMessage extends AdvertisementBean {

	private static final long serialVersionUID = 1L;

	public ArticleMessage() {
		super();
	}

	public ArticleMessage(MsgType type) {
		super(type);
	}
}
