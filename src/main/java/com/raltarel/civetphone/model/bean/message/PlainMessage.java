package com.raltarel.civetphone.model.bean.message;


/** A plain text body under the name the friend-circle link view uses. */
public class PlainMessage extends TextMessage {

	private static final long serialVersionUID = 1L;

	public PlainMessage() {
		super();
	}
}
