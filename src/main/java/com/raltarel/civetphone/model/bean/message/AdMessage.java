package com.raltarel.civetphone.model.bean.message;

import com.raltarel.civetphone.model.bean.body.AdvertisementMessageBody;
import app.message.BaseMsg.MsgType;

/** An article body under the name the SIP contact picker uses. */
public class AdMessage extends AdvertisementMessageBody {

	private static final long serialVersionUID = 1L;

	public AdMessage() {
		super();
	}

	public AdMessage(MsgType type) {
		super(type);
	}
}
