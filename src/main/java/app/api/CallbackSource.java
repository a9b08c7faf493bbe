package app.api;

import java.util.EventListener;

public interface CallbackSource {

	/**
	 * Receives result and error codes. Network failures in this package report 1001, 1002 or 1007.
	 */
	public static interface ResultListener extends EventListener {
		public void onResponse(int code, String msg);
		public void onError(int code, String msg);

		/**
		 * The conference client reports its network failures under this name.
		 */
		public default void onResult(int code, String msg) {
			onError(code, msg);
		}
	}

	public void setListener(ResultListener listener);

}
