/*
 * Sends a chat query to the main server and returns the server's raw reply text. The room id, jid
 * and query go into a JSON body that is sent by PUT to "ai/aitest". Transport failures are turned
 * into numeric codes for the listener stored by setListener, so setListener has to run before a
 * failing request reports through errorHandler.
 */
package app.account2;

import android.util.Log;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONObject;

import app.api.CallbackSource.ResultListener;
import app.api.DefaultResultListener;
import app.download.RestClient;
import logging.Logger;

public class AiTestClient implements PublicSrvRequest {

    /**
     * Target of the error codes; holds a non-null listener once setListener has run.
     */
    public ResultListener errorHandler;

    @Override
    public void setListener(ResultListener listener) {
        if (listener != null) {
            this.errorHandler = listener;
        } else {
            this.errorHandler = new DefaultResultListener();
        }
    }

    @Override
    public String sendRequest(String roomId, String jid, String query) {
        JSONObject requestParams;
        // Stays null whenever an exception is caught, so a null return marks a failed request.
        String content = null;
        try {
            requestParams = new JSONObject();
            requestParams.put("roomId", roomId);
            requestParams.put("jid", jid);
            requestParams.put("query", query);
            String requestBody = requestParams.toString();
            Logger.log(Log.DEBUG, "child --aiTest requestBody " + requestParams.toString());
            content = RestClient.putToMain("ai/aitest", requestBody);
            Logger.log(Log.DEBUG, "child --aiTest content " + content);
        } catch (HttpHostConnectException e) {
            errorHandler.onError(1002, null);
            e.printStackTrace();
        } catch (IOException e) {
            // Other I/O failures are sorted by instanceof: protocol errors give 1001, connect
            // timeouts give 1007, and anything else gives 1002.
            if (e instanceof ClientProtocolException) {
                errorHandler.onError(1001, null);
            } else if (e instanceof ConnectTimeoutException) {
                errorHandler.onError(1007, null);
            } else {
                errorHandler.onError(1002, null);
            }
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }
}
