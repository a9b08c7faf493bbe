package request;

import android.content.Context;

import app.api.DefaultResultListener;

/**
 * The result listener the OA and blacklist screens hand to the web-service calls; it reports like
 * DefaultResultListener.
 */
public class AddressRequest extends DefaultResultListener {

	public static AddressRequest instance;

	public static AddressRequest getInstance(Context context) {
		if (instance == null) {
			instance = new AddressRequest();
		}
		return instance;
	}

	/**
	 * The device's advertising id. The advertising services are not part of this build, so there is
	 * none (null).
	 */
	public String getAdvertisingId() {
		return null;
	}
}
