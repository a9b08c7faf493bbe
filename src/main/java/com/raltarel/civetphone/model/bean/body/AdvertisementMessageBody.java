package com.raltarel.civetphone.model.bean.body;

import app.message.AdvertisementMsg;
import app.message.BaseMsg.MsgType;

/** An article (advertisement or case study) body (AdvertisementMsg) under the chat screen's name. */
public class AdvertisementMessageBody extends AdvertisementMsg {

	private static final long serialVersionUID = 1L;

	public AdvertisementMessageBody() {
		super(MsgType.advertisement);
	}

	public AdvertisementMessageBody(MsgType type) {
		super(type);
	}

}
