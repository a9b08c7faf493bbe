package app.api;

/**
 * A CallbackSource. sendMsgToPublicSrv returns the reply as a String, and clickMenu sends a menu code.
 */
public interface KeyExchangeApi extends CallbackSource {
	public String sendMsgToPublicSrv(String publicSrv, String subscriber, String message);
	public void clickMenu(String menuCode, String subscriber);
}
