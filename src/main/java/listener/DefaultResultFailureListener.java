package listener;

import app.api.DefaultResultListener;

/**
 * The result listener the OA fragments hand to the web-service calls; it reports like
 * DefaultResultListener.
 */
public class DefaultResultFailureListener extends DefaultResultListener {

	public DefaultResultFailureListener() {
	}

	public DefaultResultFailureListener(boolean showMessages) {
		super(showMessages);
	}
}
