package app.api;

/**
 * A CallbackSource. getRemoteId maps one String to another.
 */
public interface RemoteIdApi extends CallbackSource {
	public String getRemoteId(String params);
}
