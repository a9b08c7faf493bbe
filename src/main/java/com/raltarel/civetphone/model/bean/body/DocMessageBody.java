package com.raltarel.civetphone.model.bean.body;

import app.message.DocMsg;

/** A document body (DocMsg) under the chat screen's name. */
public class DocMessageBody extends DocMsg {

	private static final long serialVersionUID = 1L;

	public DocMessageBody() {
		super();
	}

	public String getFileName() {
		return getTitle();
	}

	public void setFileName(String fileName) {
		setTitle(fileName);
	}

	/** The document's path on the file server (its uuid). */
	public String getUrl() {
		return getUuid();
	}

	public void setUrl(String url) {
		setUuid(url);
	}
}
