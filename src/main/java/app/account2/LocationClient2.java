/*
 * Calls the main server's location endpoints with JSON bodies sent by PUT. These cover greeting a
 * nearby user, accepting a greeting, replying to one, and uploading the current coordinates
 * through two endpoints. Replies are read by parseBooleanResult, which is true only for resultCode
 * 200, or by parseAcceptResult, which gives a MessageItem2 whose flags hold 200, 501 or 500. If a
 * key fails to go into the JSON, the request is still sent with the keys added so far. I/O
 * failures reach the listener stored by setListener as numeric codes.
 */
package app.account2;

import android.util.Log;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

import app.api.CallbackSource.ResultListener;
import app.api.DefaultResultListener;
import app.api.LocationApi;
import app.download.RestClient;
import logging.Logger;
import app.model2.MessageItem2;

public class LocationClient2 implements LocationApi {
    /**
     * Receives error codes; set by setListener before any request can fail.
     */
    public ResultListener errorHandler;

    @Override
    public boolean sayHi(String fromJid, String toJid, String msg, String nickname, String targetName) {
        JSONObject requestParams;
        try {
            requestParams = new JSONObject();
            // The inner try only prints JSON errors, so the body is still sent even if a put
            // fails.
            try {
                requestParams.put("fromJid", fromJid);
                requestParams.put("toJid", toJid);
                requestParams.put("msg", msg);
                requestParams.put("fromName", nickname);
                requestParams.put("toName", targetName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String content = RestClient.putToMain("location/SayHi/", requestParams.toString());
            // A reply that is not JSON or lacks resultCode gives false here rather than an
            // exception.
            return parseBooleanResult(content);
        }  catch (IOException e) {
            // Protocol errors map to 1001, connect timeouts to 1007, and other I/O errors to 1002.
            if (e instanceof ClientProtocolException) {
                errorHandler.onError(1001, null);
            } else if (e instanceof ConnectTimeoutException) {
                errorHandler.onError(1007, null);
            } else {
                errorHandler.onError(1002, null);
            }
            e.printStackTrace();
        }
        // Reached only after an I/O failure, so false covers both a rejected greeting and a
        // transport error.
        return false;
    }

    @Override
    public void uploadCurrentLocation(Double longitude, Double latitude, String account2) {
        JSONObject requestParams;
        try {
            requestParams = new JSONObject();
            try {
                // The account value is sent under the key "selranoNo".
                requestParams.put("selranoNo", account2);
                requestParams.put("longitude", longitude);
                requestParams.put("latitude", latitude);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The server's reply is ignored.
            RestClient.putToMain("location/uploadCurrentLocation/", requestParams.toString());
        } catch (IOException e) {
            if (e instanceof ClientProtocolException) {
                errorHandler.onError(1001, null);
            } else if (e instanceof ConnectTimeoutException) {
                errorHandler.onError(1007, null);
            } else {
                errorHandler.onError(1002, null);
            }
            e.printStackTrace();
        }

    }

    @Override
    public void setListener(ResultListener listener) {
        // A null listener becomes a DefaultResultListener so the catch blocks always have a
        // target.
        if (listener != null) {
            this.errorHandler = listener;
        } else {
            this.errorHandler = new DefaultResultListener();
        }
    }

    @Override
    public void uploadCurrentLocationDirect(Double longitude, Double latitude, String account2) {
        JSONObject requestParams;
        try {
            requestParams = new JSONObject();
            try {
                requestParams.put("selranoNo", account2);
                requestParams.put("longitude", longitude);
                requestParams.put("latitude", latitude);
            } catch (Exception e) {
                e.printStackTrace();
            }
            RestClient.putToMain("location/uploadCurrentLocationDirect/", requestParams.toString());
        } catch (IOException e) {
            if (e instanceof ClientProtocolException) {
                errorHandler.onError(1001, null);

            } else if (e instanceof ConnectTimeoutException) {
                errorHandler.onError(1007, null);
            } else {
                errorHandler.onError(1002, null);
            }
            e.printStackTrace();
        }
    }

    /**
     * The flag starts false and is set only after resultCode is read. For example,
     * {"resultCode":200} gives true, while {"resultCode":404}, invalid JSON or a missing
     * resultCode give false.
     */
    public final boolean parseBooleanResult(String content) {
        boolean resultFlag = false;
        JSONObject jsonResults = null;
        int resultCode = -1;

        try {
            jsonResults = new JSONObject(content);
            resultCode = jsonResults.getInt("resultCode");
            Logger.log(Log.DEBUG, "hmmmmm====say hi to near===" +
                    "VicinityParserImpl===resultCode=" + resultCode);

            if (resultCode == 200) {
                resultFlag = true;
            } else {
                resultFlag = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultFlag;
    }

    /**
     * The item is created before parsing, so it is never null. When the content cannot be parsed,
     * its flags are left unset. For example, a resultCode of 404 gives flags 500.
     */
    public final MessageItem2 parseAcceptResult(String content) {
        int resultCode = -1;
        MessageItem2 item = new MessageItem2();
        JSONObject jsonResults = null;
        try {
            jsonResults = new JSONObject(content);
            resultCode = jsonResults.getInt("resultCode");
            Logger.log(Log.DEBUG, "hmmmmm     通过验证或者接受    resultCode：" +resultCode);

            // 200 and 501 are passed through, every other code becomes 500
            if (resultCode == 200) {
                item.setFlags(resultCode);
            } else if(resultCode == 501) {
                item.setFlags(resultCode);
            } else {
                item.setFlags(500);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    @Override
    public MessageItem2 acceptSayHi(String fromJid, String toJid, String nickname, String targetName) {
        JSONObject requestParams;
        String content;
        try {
            requestParams = new JSONObject();
            try {
                requestParams.put("fromJid", fromJid);
                requestParams.put("toJid", toJid);
                requestParams.put("fromName", nickname);
                requestParams.put("toName", targetName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String requestBody = requestParams.toString();
            // Logs the outgoing body and then the reply, which helps match a request to its server
            // response.
            Logger.log(Log.DEBUG, "hmmmmm"+"     通过验证或者接受    requestBody："+requestBody);
            content = RestClient.putToMain("location/acceptSayHi/", requestBody);
            Logger.log(Log.DEBUG, "hmmmmm"+"     通过验证或者接受    content："+content);
            return parseAcceptResult(content);
        } catch (IOException e) {
            if (e instanceof ClientProtocolException) {
                errorHandler.onError(1001, null);
            } else if (e instanceof ConnectTimeoutException) {
                errorHandler.onError(1007, null);
            } else {
                errorHandler.onError(1002, null);
            }
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean replySayHi(String fromJid, String toJid, String nickname, String message) {
        JSONObject requestParams;
        String content;
        try {
            requestParams = new JSONObject();
            try {
                requestParams.put("fromJid", fromJid);
                requestParams.put("toJid", toJid);
                requestParams.put("fromName", nickname);
                requestParams.put("msg", message);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String requestBody = requestParams.toString();
            content = RestClient.putToMain("location/replySayHi/", requestBody);
            return parseBooleanResult(content);
        } catch (IOException e) {
            if (e instanceof ClientProtocolException) {
                errorHandler.onError(1001, null);

            } else if (e instanceof ConnectTimeoutException) {
                errorHandler.onError(1007, null);
            } else {
                errorHandler.onError(1002, null);
            }
            e.printStackTrace();
        }
       // Reached only when the request threw an IOException.
       return false;
    }

}
