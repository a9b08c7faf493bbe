/*
 * Asks the main server for the latest client version with a GET to
 * "clientUpdate/getLatestVersion/" and maps the JSON reply into a ModuleInfo. The mapping reuses
 * fields: version holds the result code, description holds versionContent, enabled holds isForce,
 * url holds the version string and name holds the download url. A transport or parse failure gives
 * null. Most failures are reported to the listener, but a host connection failure is only printed.
 */
package app.account2;

import android.util.Log;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONException;
import org.json.JSONObject;

import app.api.CallbackSource.ResultListener;
import app.api.ContactApi;
import app.api.DefaultResultListener;
import app.download.RestClient;
import logging.Logger;
import app.model2.ModuleInfo;

public class VersionClient implements ContactApi {
    /**
     * Receives error codes; set by setListener before a request can fail.
     */
    public ResultListener errorHandler;
    @Override
    public ModuleInfo getLatestVersion(String query) {
        // Stays null if the request or the parse throws.
        ModuleInfo result = null;
        String content = null;
        try {
            String params = query;
            String action = "clientUpdate/getLatestVersion/";
            content = RestClient.getFromMain(action, params);
            Logger.log(Log.DEBUG, "Content: " + content);
            result = parseVersionInfo (content);

        } catch (HttpHostConnectException e) {
            e.printStackTrace();
        } catch (IOException e) {
            // Protocol errors report 1001, and other I/O errors report 1002.
            if (e instanceof ClientProtocolException) {
                errorHandler.onError(1001, null);
            } else {
                errorHandler.onError(1002, null);
            }
            e.printStackTrace();
        }  catch (Exception e) {
            // Any non-I/O failure is also reported as 1002.
            errorHandler.onError(1002, null);
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Null content returns null, and so does JSON that lacks resultCode or, on a 200 code, lacks a
     * "results" object. Each key inside results is optional and is copied only when present.
     */
    public final ModuleInfo parseVersionInfo(String content) {
        JSONObject jsonObject = null;
        JSONObject jsonResults = null;
        ModuleInfo objVersion = null;
        if (null != content) {
            objVersion = new ModuleInfo();

            try {
                jsonObject = new JSONObject(content);

                int responseCode = jsonObject.getInt("resultCode");
                // The result code goes into the version field, so a value of 200 there marks a
                // successful reply.
                objVersion.setVersion(responseCode);
                if (responseCode == 200) {
                    jsonResults = jsonObject.getJSONObject("results");

                    if (jsonResults.has("versionContent")) {
                        objVersion.setDescription(jsonResults.getString("versionContent"));
                    }

                    if (jsonResults.has("isForce")) {
                        objVersion.setEnabled(jsonResults.getBoolean("isForce"));
                    }

                    if (jsonResults.has("version")) {
                        // The version string is stored through setUrl and the download url through
                        // setName, so readers have to use the swapped getters.
                        objVersion.setUrl(jsonResults.getString("version"));
                    }

                    if (jsonResults.has("url")) {
                        objVersion.setName(jsonResults.getString("url"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Discards the half-filled object so a partial parse cannot be mistaken for a
                // complete one.
                objVersion = null;
            }
        }
        return objVersion;
    }

    @Override
    public void setListener(ResultListener listener) {
        // A null listener is replaced by a DefaultResultListener so onError always has a target.
        if (listener != null) {
            this.errorHandler = listener;
        } else {
            this.errorHandler = new DefaultResultListener();
        }
    }
}
