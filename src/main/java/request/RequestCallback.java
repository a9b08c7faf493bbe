package request;

import app.api.DefaultResultListener;

/**
 * The result listener the application's background calls use; it reports like
 * DefaultResultListener.
 */
public class RequestCallback extends DefaultResultListener {

	public RequestCallback() {
	}

	public RequestCallback(boolean showMessages) {
		super(showMessages);
	}
}
