package api.bridge;

import android.util.Log;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import app.api.CallbackSource;
import app.api.DefaultResultListener;
import app.download.RestClient;
import location.AttendanceResult;
import logging.Logger;

/**
 * Check-ins at the attendance service of the user's company (its address comes with the check-in
 * screen): attendance/sign with the user, device, position, the face check's result and uuid
 * (when the company asks for one), the time stamp and the request's signature. The answer
 * {resultCode, results:{positionName, signTime}, message} gives the check-in point and time, or
 * the reason it was refused (errorMessage).
 */
public class AttendanceApi {

    /** The check-in result, or null when the service could not be reached. */
    public AttendanceResult sign(CallbackSource.ResultListener listener, String selranoNo, String deviceId, String osName,
                                 String latitude, String longitude, String faceResult, String faceUuid,
                                 String timestamp, String signature, String domainUrl) {
        if (listener == null) {
            listener = new DefaultResultListener();
        }
        try {
            JSONObject body = new JSONObject();
            body.put("civetno", selranoNo);
            body.put("device_id", deviceId);
            body.put("os_name", osName);
            body.put("latitude", latitude);
            body.put("longitude", longitude);
            if (faceResult != null) {
                body.put("face_result", faceResult);
                body.put("face_uuid", faceUuid);
            }
            body.put("timestamp", timestamp);
            body.put("signature", signature);
            String content = RestClient.put2(domainUrl, "attendance/sign", body.toString());
            Logger.log(Log.DEBUG, "AttendanceApi.sign content: " + content);
            return parseResult(content);
        } catch (IOException e) {
            if (e instanceof ClientProtocolException) {
                listener.onError(1001, null);
            } else if (e instanceof ConnectTimeoutException) {
                listener.onError(1007, null);
            } else {
                listener.onError(1002, null);
            }
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public AttendanceResult submitAttendance(CallbackSource.ResultListener listener, String selranoNo, String deviceId, String osName,
                                             String latitude, String longitude, String faceResult, String faceUuid,
                                             String timestamp, String signature, String domainUrl) {
        return sign(listener, selranoNo, deviceId, osName, latitude, longitude, faceResult, faceUuid, timestamp, signature, domainUrl);
    }

    /** Code 200: the check-in point and time; otherwise the server's message as the error. */
    public static AttendanceResult parseResult(String content) {
        if (content == null) {
            return null;
        }
        AttendanceResult result = new AttendanceResult();
        try {
            JSONObject json = new JSONObject(content);
            if (json.optInt("resultCode") == 200) {
                JSONObject results = json.optJSONObject("results");
                if (results != null) {
                    result.setPositionName(results.optString("positionName", ""));
                    result.setSignTime(results.optString("signTime", ""));
                }
            } else {
                result.setErrorMessage(json.optString("message", String.valueOf(json.optInt("resultCode"))));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            result.setErrorMessage(content);
        }
        return result;
    }
}
