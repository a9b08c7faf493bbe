package app.api;

import app.model2.CodeTitleInfo;

/**
 * A CallbackSource. findAccountInfo returns a CodeTitleInfo for userId.
 */
public interface AccountApi extends CallbackSource {
	public CodeTitleInfo findAccountInfo(String userId);
}
