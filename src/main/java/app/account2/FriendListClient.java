package app.account2;

import android.util.Log;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.api.CallbackSource.ResultListener;
import app.api.DefaultResultListener;
import app.api.FriendListApi;
import app.download.RestClient;
import location.AttendanceResult;
import logging.Logger;

/**
 * Client of the attendance service of the user's company (its address comes with the check-in
 * screen): the check-in points that apply to the user on a date, each with name, position and
 * radius in km.
 */
public class FriendListClient implements FriendListApi {
    public ResultListener errorHandler;

    @Override
    public List<AttendanceResult> getLocations(String userName, String date, String domainUrl) {
        try {
            String content = RestClient.get(domainUrl, "attendance/getLocations/", userName + "/" + date);
            Logger.log(Log.DEBUG, "FriendListClient.listFriends content: " + content);
            return parseLocations(content);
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

    /** An empty list for a result code other than 200; null for a malformed reply. */
    public final List<AttendanceResult> parseLocations(String content) {
        List<AttendanceResult> list = new ArrayList<AttendanceResult>();
        try {
            JSONObject json = new JSONObject(content);
            if (json.getInt("resultCode") != 200) {
                return list;
            }
            JSONArray array = json.getJSONObject("results").getJSONArray("locations");
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                AttendanceResult location = new AttendanceResult();
                location.setPositionName(item.optString("positionName", ""));
                location.setLatitude(item.getDouble("latitude"));
                location.setLongitude(item.getDouble("longitude"));
                location.setRadiusKm(item.getDouble("radius"));
                list.add(location);
            }
            return list;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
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
