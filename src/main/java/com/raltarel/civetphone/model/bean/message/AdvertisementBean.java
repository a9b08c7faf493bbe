package com.raltarel.civetphone.model.bean.message;

import app.message.BaseMsg.MsgType;

/** An article body under the name the article screen uses. */
public class AdvertisementBean extends AdMessage {

	private static final long serialVersionUID = 1L;

	public AdvertisementBean() {
		super();
	}

	public AdvertisementBean(MsgType type) {
		super(type);
	}
}
