package request;

import app.api.DefaultResultListener;

/**
 * The result listener the OA and blacklist screens hand to the web-service calls; it reports like
 * DefaultResultListener.
 */
public class AddressRequest extends DefaultResultListener {
}
