package com.raltarel.civetphone.model.bean.message;

import app.message.MergeForwardMsg;

/** A merged-forward body (MergeForwardMsg) under the chat screen's name. */
public class MergeForwardBody extends MergeForwardMsg {

	private static final long serialVersionUID = 1L;

	public MergeForwardBody() {
		super();
	}
}
