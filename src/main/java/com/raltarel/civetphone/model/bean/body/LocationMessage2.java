package com.raltarel.civetphone.model.bean.body;

import app.message.ShareLocationMessage;

/** A "sharing my location" body (type sharelocation) with the sharer (the sender). */
public class LocationMessage2 extends ShareLocationMessage {

	private static final long serialVersionUID = 1L;

	public LocationMessage2() {
		super();
	}

	@Override
	public void appendFields(StringBuilder xml) {
		if (sender != null) {
			xml.append("<FROM>").append(sender).append("</FROM>");
		}
	}
}
