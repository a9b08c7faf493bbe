/*
 * Declares translateText, taking mMenuId, msgBody and proxy and returning a String.
 */
package app.api;

public interface TranslationApi extends CallbackSource {
	public String translateText(String mMenuId, String msgBody, String proxy);
}
