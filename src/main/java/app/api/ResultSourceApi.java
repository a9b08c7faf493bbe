/*
 * Declares getFileSize and its own setListener, without extending CallbackSource.
 */
package app.api;

import app.model2.LongValue;

public interface ResultSourceApi {
	public void setListener(CallbackSource.ResultListener listener);
	public LongValue getFileSize(String strUrl);
}
