/*
 * Sends free-text messages and menu clicks from a subscriber to a public account through
 * RestClient.postToSecondary. Both calls report network failures to errorListener with the same
 * numeric codes. setListener must run first, because the catch blocks call errorListener directly.
 */
package app.account2;

import android.util.Log;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

import app.api.CallbackSource.ResultListener;
import app.api.DefaultResultListener;
import app.api.KeyExchangeApi;
import app.download.RestClient;
import util.StringUtil;

import logging.Logger;

public class PublicSrvMessageApi implements KeyExchangeApi {

    /**
     * Stays null until setListener runs; after that call it is never null.
     */
    public ResultListener errorListener;

    /**
     * Returns the raw server reply, or null when the request throws. Only the message is wrapped
     * in CDATA; publicSrv and subscriber are inserted as they are.
     */
    @Override
    public String sendMsgToPublicSrv(String publicSrv, String subscriber, String message) {
        new ArrayList<>();
        String response = null;

        try {
            // 发起请求
            String requestData = "<xml><subscriber>" + subscriber + "</subscriber>" + "<publicsrv>" + publicSrv
                    + "</publicsrv>" + "<msg>" + StringUtil.wrapCdata(message) + "</msg></xml>";
            Logger.log(Log.DEBUG, "Arlo :::: requestBody :  " + requestData);
            response = RestClient.postToSecondary("SendMsgToPublicSrv", requestData);
        } catch (HttpHostConnectException e) {
            errorListener.onError(1002, null);
            e.printStackTrace();
        } catch (IOException e) {
            if (e instanceof ClientProtocolException) {
                errorListener.onError(1001, null);
            } else if (e instanceof ConnectTimeoutException) {
                errorListener.onError(1007, null);
            } else {
                errorListener.onError(1002, null);
            }
            e.printStackTrace();
        }

        return response;
    }

    /**
     * Reports a menu press for a subscriber. The server's reply is read but not used, so callers
     * learn of failures only through the listener.
     */
    @Override
    public void clickMenu(String menuCode, String subscriber) {
        new ArrayList<>();

        try {
            // 发起请求
            String requestData = "<xml><MenuCode>" + menuCode + "</MenuCode>" + "<Subscriber>" + subscriber
                    + "</Subscriber>" + "</xml>";
            String response = RestClient.postToSecondary("ClickMenu", requestData);
        } catch (HttpHostConnectException e) {
            errorListener.onError(1002, null);
            e.printStackTrace();
        } catch (IOException e) {
            if (e instanceof ClientProtocolException) {
                errorListener.onError(1001, null);
            } else if (e instanceof ConnectTimeoutException) {
                errorListener.onError(1007, null);
            } else {
                errorListener.onError(1002, null);
            }
            e.printStackTrace();
        }
    }

    @Override
    public void setListener(ResultListener listener) {
        if (listener != null) {
            errorListener = listener;
        } else {
            errorListener = new DefaultResultListener();
        }
    }

}
