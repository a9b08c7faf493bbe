package com.raltarel.civetphone.model.bean.message;

import com.raltarel.civetphone.model.bean.body.DocMessageBody;

/** A document body under the name the SIP contact picker uses. */
public class FileMessage extends DocMessageBody {

	private static final long serialVersionUID = 1L;

	public FileMessage() {
		super();
	}
}
