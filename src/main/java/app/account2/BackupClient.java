/*
 * Looks up the most recent backup record for a user with a GET to "getLatestBackupMsg/", passing
 * the user id as the parameter. parseBackupMsg turns the JSON reply into a CodeTitleInfo. In that
 * object the sort order carries the status (200 or 500), the title holds the backup url and the
 * code holds its date. I/O failures go to the listener stored by setListener as numeric codes.
 */
package app.account2;

import android.util.Log;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

import app.api.AccountApi;
import app.api.CallbackSource.ResultListener;
import app.api.DefaultResultListener;
import app.download.RestClient;
import logging.Logger;
import app.model2.CodeTitleInfo;

public class BackupClient implements AccountApi {
    /**
     * Receives error codes; set by setListener before a request can fail.
     */
    public ResultListener errorHandler;

    @Override
    public CodeTitleInfo getLatestBackupMsg(String userId) {
        // Stays null when the request throws, so callers can tell a transport failure from a
        // parsed reply.
        CodeTitleInfo lastInfo = null;
        String content = null;
        try {
            String params = userId;
            String action = "getLatestBackupMsg/";
            content = RestClient.getFromMain(action, params);
            lastInfo = parseBackupMsg(content);

        } catch (IOException e) {
            // Protocol errors map to 1001, connect timeouts to 1007, and every other I/O error to
            // 1002.
            if (e instanceof ClientProtocolException) {
                errorHandler.onError(1001, null);
            } else if (e instanceof ConnectTimeoutException) {
                errorHandler.onError(1007, null);
            } else {
                errorHandler.onError(1002, null);
            }
            e.printStackTrace();
        }

        return lastInfo;
    }

    @Override
    public void setListener(ResultListener listener) {
        // A null listener is swapped for a DefaultResultListener so onError always has a target.
        if (listener != null) {
            this.errorHandler = listener;
        } else {
            this.errorHandler = new DefaultResultListener();
        }
    }

    /**
     * Returns null when the content is not a JSON object with an integer resultCode, because the
     * item is only created after that read succeeds. If the code is 200 but "results" is missing,
     * the item already exists and comes back with no fields set.
     */
    public final CodeTitleInfo parseBackupMsg(String content) {
        int resultCode = -1;
        JSONObject jsonObject = null;
        JSONObject jsonResults = null;
        CodeTitleInfo item = null;

        try {
            jsonObject = new JSONObject(content);
            resultCode = jsonObject.getInt("resultCode");

            Logger.log(Log.DEBUG, "tst===========parserLatestBackupMsg============" +
                    "resultCode=" + resultCode);

            item = new CodeTitleInfo();
            // Example: {"resultCode":200,"results":{"url":"u","date":"d"}} gives sortOrder 200,
            // title "u" and code "d". Any other code gives sortOrder 500 and leaves the title and
            // code unset.
            if (resultCode == 200) {
                jsonResults = jsonObject.getJSONObject("results");

                item.setSortOrder(200);
                item.setTitle(jsonResults.getString("url"));
                item.setCode(jsonResults.getString("date"));
            } else {
                item.setSortOrder(500);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }
}
