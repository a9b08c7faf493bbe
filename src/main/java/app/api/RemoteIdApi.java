package app.api;

/**
 * A CallbackSource. requestData posts the fields of a JSON object and returns the reply.
 */
public interface RemoteIdApi extends CallbackSource {
	public String requestData(String params);
}
