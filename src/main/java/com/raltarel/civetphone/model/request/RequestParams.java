package com.raltarel.civetphone.model.request;

import app.api.DefaultResultListener;

/**
 * The result listener the account, mood and call-note screens hand to the web-service calls; it
 * reports like DefaultResultListener.
 */
public class RequestParams extends DefaultResultListener implements BaseRequest.Params, Request.Params {

	public RequestParams() {
	}

	public RequestParams(boolean showMessages) {
		super(showMessages);
	}
}
