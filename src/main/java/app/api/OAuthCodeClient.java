/*
 * Builds a JSON request from ten String arguments, sends it with RestClient.put2 to the GetCode
 * path on AppConstant.apiBaseUrl, and returns the parsed reply only when its code is 200. I/O
 * failures go to the ResultListener, which setListener must have set first; every other failure
 * returns null with no callback.
 */
package app.api;

import android.util.Log;
import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

import app.download.RestClient;
import selrano.config.AppConstant;
import logging.Logger;

public class OAuthCodeClient implements OAuthCodeApi {
	private ResultListener listener;
	private String serverAddress = AppConstant.apiBaseUrl;

	@Override
	public void setListener(ResultListener listener) {
		if (listener != null)
			this.listener = listener;
		else
			this.listener = new DefaultResultListener();
	}

	@Override
	public JSONObject requestOAuthCode(String time, String apiVersion, String apdType, String apkId, String service,
			String androidId, String redirectUrl, String userName, String sign, String username2) {
		String content = null;
		try {
			JSONObject jsonObject = new JSONObject();
			// Arguments map to keys by position, not by name: apiVersion goes to appid,
			// redirectUrl to lang and sign to civetno. sign is put twice and JSONObject.put
			// replaces the value, so username2 is sent and userName is dropped.
			try {
				jsonObject.put("time", time);
				jsonObject.put("appid", apiVersion);
				jsonObject.put("apk_type", apdType);
				jsonObject.put("apk_id", apkId);
				jsonObject.put("scope", service);
				jsonObject.put("android_sign", androidId);
				jsonObject.put("lang", redirectUrl);
				jsonObject.put("sign", userName);
				jsonObject.put("civetno", sign);
				jsonObject.put("sign", username2);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String strjson = jsonObject.toString();
			content = RestClient.put2(this.serverAddress, "/Interface/OAuth2/GetCode", strjson);
		} catch (IOException ex) {

			if (ex instanceof ClientProtocolException) {
				listener.onError(1001, null); // Data exception, error request
			} else if (ex instanceof ConnectTimeoutException) {
				listener.onError(1007, null); // time out
			} else {
				listener.onError(1002, null); // Network error
			}
			ex.printStackTrace();
		}
		if (content != null) {
			try {
				Logger.log(Log.DEBUG, "devtrace----getCode----content---" + content);

				JSONObject jsonObj = new JSONObject(content);
				int code = jsonObj.getInt("code");
				Logger.log(Log.DEBUG, "devtrace----getCode----code---" + code);

				// A code of 200 returns the whole reply, not only data; if data is missing or not
				// an object, the log line throws JSONException and the method returns null. Any
				// other code also returns null.
				if (code == 200) {
					Logger.log(Log.DEBUG, "devtrace----getCode----jsonObj.getJSONObject(\"data\")---"
							+ jsonObj.getJSONObject("data"));
					return jsonObj;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
