package api;

import org.json.JSONObject;

import app.api.CallbackSource;
import app.api.OAuthCodeClient;

/** The open SDK's "get code" request for a third-party app (the OAuth code client's request). */
public class ForwardMessageBean {

	public ForwardMessageBean() {
	}

	public JSONObject requestCode(CallbackSource.ResultListener listener, String time, String apiVersion, String apkType, String apkId,
			String service, String androidId, String redirectUrl, String userName, String sign, String userName2) {
		OAuthCodeClient client = new OAuthCodeClient();
		client.setListener(listener);
		return client.requestOAuthCode(time, apiVersion, apkType, apkId, service, androidId, redirectUrl, userName, sign, userName2);
	}
}
