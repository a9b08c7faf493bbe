package app.api;

/**
 * A CallbackSource. exchangeKey returns a String, and storeKey takes appid and token.
 */
public interface KeyExchangeApi extends CallbackSource {
	public String exchangeKey(String publicSrv, String subscriber, String message);
	public void storeKey(String itemId, String subscriber);
}
