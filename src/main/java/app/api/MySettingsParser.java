/*
 * Sends the user name and update time as a JSON body through RestClient.putToMain under the
 * getSysInfo action and returns the raw reply unparsed. I/O failures go to the ResultListener as
 * 1001, 1007 or 1002 and yield null. setListener must run before any failure, because the error
 * path calls the listener field directly.
 */
package app.api;

import android.util.Log;
import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

import app.download.RestClient;
import logging.Logger;

public class MySettingsParser implements MySettingsApi {

	private ResultListener listener;

	@Override
	public void setListener(ResultListener listener) {
		// A null argument installs a DefaultResultListener, so the field is never null after the
		// first call.
		if (listener != null)
			this.listener = listener;
		else
			this.listener = new DefaultResultListener();
	}

	@Override
	public String getSysInfo(String userName, String updateTime) {
		String result = null;
		try {
			JSONObject rootObj = new JSONObject();
			// userName is sent as "username" and updateTime as "updateTime". A put failure is only
			// printed.
			try {
				rootObj.put("username", userName);
				rootObj.put("updateTime", updateTime);

			} catch (Exception e2) {
				e2.printStackTrace();
			}
			


			String requestBody = rootObj.toString();
			Logger.log(Log.DEBUG, "MyseetingParserImpl.myseetingInfo------requestBody =========" + requestBody);

			result = RestClient.putToMain("getSysInfo", requestBody);
			Logger.log(Log.DEBUG, "MyseetingParserImpl.myseetingInfo------content =========" + result);

		}  catch (IOException ex) {
			if (ex instanceof ClientProtocolException) {
				listener.onError(1001, null); // Data exception, error request
			} else if (ex instanceof ConnectTimeoutException) {
				listener.onError(1007, null); // time out
			} else {
				listener.onError(1002, null); // Network error
			}
			ex.printStackTrace();
		} 
		return result;
	}

}
