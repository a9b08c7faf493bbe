package app.api;

import app.model2.CodeTitleInfo;

/**
 * A CallbackSource. findAccountInfo returns a CodeTitleInfo for icon_name.
 */
public interface AccountApi extends CallbackSource {
	public CodeTitleInfo findAccountInfo(String icon_name);
}
