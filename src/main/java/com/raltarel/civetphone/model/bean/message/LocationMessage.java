package com.raltarel.civetphone.model.bean.message;

import app.message.MapMsg;

/** A location body (MapMsg) under the chat screen's name. */
public class LocationMessage extends MapMsg {

	private static final long serialVersionUID = 1L;

	public LocationMessage() {
		super();
	}
}
