package app.api;

import org.json.JSONObject;

/**
 * A CallbackSource that asks the API server for an OAuth code for this app.
 */
public interface OAuthCodeApi extends CallbackSource {
	public JSONObject requestOAuthCode(String time, String apiVersion, String apdType, String apkId, String service,
			String androidId, String redirectUrl, String userName, String sign, String username2);
}
