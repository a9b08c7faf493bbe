package app.api;

/**
 * A CallbackSource. exchangeKey returns a String, and storeKey takes appid and token.
 */
public interface KeyExchangeApi extends CallbackSource {
	public String exchangeKey(String pubkey, String appid, String tag);
	public void storeKey(String appid, String token);
}
