/*
 * Forwards a JSON object of form fields to an external push-mail endpoint as a form POST and
 * returns the response body. Every key of the input becomes a form field, and the value under
 * "account" is also kept aside. A fresh random guid and a pwdCode built by buildPwdCode from the
 * guid and that account are then appended. I/O failures go to the listener stored by setListener,
 * while invalid input JSON is only printed; both end with a null return.
 */
package app.account2;

import android.util.Log;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.UUID;

import okhttp3.FormBody;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

import app.api.CallbackSource.ResultListener;
import app.api.DefaultResultListener;
import app.api.RemoteIdApi;
import app.download.RestClient;
import logging.Logger;

public class PushMailRequest implements RemoteIdApi {
    // Builds the code from slices of the Base64 form of both values joined together.
    public static String buildPwdCode(String strGivenVal, String strGivenVal2) {
        String str = strGivenVal + strGivenVal2;
        byte[] b = {};
        try {
            b = str.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // NO_WRAP keeps the Base64 text free of line breaks, so the length and the slice positions
        // below depend only on the data.
        String theBase64Result = android.util.Base64.encodeToString(b, android.util.Base64.NO_WRAP);
        int length = theBase64Result.length();
        Logger.log(Log.DEBUG, "dev  theBase64Result---->" + theBase64Result + "   length-->" + length);
        // Gives 8 characters: 3 from just after the start, 3 from just before the end, and 2 from
        // the middle. For a 36-character guid with an empty account, the 36 UTF-8 bytes encode to
        // 48 characters, so the slices are [1,4), [44,47) and [24,26).
        return theBase64Result.substring(1, 4) + theBase64Result.substring(length - 4, length - 1) + theBase64Result.substring(length / 2, length / 2 + 2);
    }

    /**
     * Receives error codes; set by setListener before a request can fail.
     */
    public ResultListener errorHandler;

    @Override
    public String requestData(String params) {
        String remoteID = null;
        // A new guid on each call makes the pwdCode differ from request to request.
        String guid = UUID.randomUUID().toString();
        FormBody.Builder postParams = new FormBody.Builder();
        Iterator<String> iterator;
        // Stays empty when the input has no "account" key, so the code then depends on the guid
        // alone.
        String account = "";
        try {
            JSONObject jObj = new JSONObject(params);
            iterator = jObj.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                try {
                    if (key.equals("account")) {
                        account = jObj.get(key).toString();
                    }
                    // Values are sent as their toString form, so numbers and nested objects go out
                    // as text.
                    postParams.add(key, jObj.get(key).toString());
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
            String code = buildPwdCode(guid, account);
            // Added after the copied fields, so an input key named "guid" or "pwdCode" results in
            // that field being sent twice.
            postParams.add("guid", guid);
            postParams.add("pwdCode", code);
            remoteID = RestClient.postBody("https://pushmail.example", "/Ajax/RequestData.ashx", postParams.build());
        } catch (IOException e) {
            if (e instanceof ClientProtocolException) {
                errorHandler.onError(1001, null);
            } else if (e instanceof ConnectTimeoutException) {
                errorHandler.onError(1007, null);
            } else {
                errorHandler.onError(1002, null);
            }
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return remoteID;
    }

    @Override
    public void setListener(ResultListener listener) {
        if (listener != null) {
            this.errorHandler = listener;
        } else {
            this.errorHandler = new DefaultResultListener();
        }
    }
}
