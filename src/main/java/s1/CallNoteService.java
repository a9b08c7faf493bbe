package s1;

import android.content.Context;
import android.util.Log;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.api.CallbackSource;
import app.api.DefaultResultListener;
import app.download.RestClient;
import logging.Logger;
import x1.FactoryServiceBean;

/**
 * The SIP call web service: the factory service lines the SIP call screens offer
 * (sip/getFactoryServices/: {resultCode, services:[{factoryCode, tel, areaCn, areaTw, areaEn, areaJa,
 * factoryCn, ..., windowJa}]}), the account's call log (sip/saveCallRecord/, sip/deleteCallRecords/)
 * and its notes on numbers (sip/saveCallNote/); these answer {resultCode}.
 */
public class CallNoteService {

    public Context context;

    public CallNoteService(Context context) {
        this.context = context;
    }

    /** The service lines, or null when the request fails. */
    public List<FactoryServiceBean> getFactoryServices(CallbackSource.ResultListener listener) {
        if (listener == null) {
            listener = new DefaultResultListener();
        }
        try {
            String content = RestClient.getFromMain("sip/getFactoryServices/", "");
            Logger.log(Log.DEBUG, "CallNoteService.getFactoryServices content==>" + content);
            return parseFactoryServices(content);
        } catch (IOException e) {
            if (e instanceof ClientProtocolException) {
                listener.onError(1001, null);
            } else if (e instanceof ConnectTimeoutException) {
                listener.onError(1007, null);
            } else {
                listener.onError(1002, null);
            }
            e.printStackTrace();
        }
        return null;
    }

    public static List<FactoryServiceBean> parseFactoryServices(String content) {
        if (content == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(content);
            if (json.optInt("resultCode", 200) != 200) {
                return null;
            }
            JSONArray array = json.optJSONArray("services");
            List<FactoryServiceBean> beans = new ArrayList<FactoryServiceBean>();
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                FactoryServiceBean bean = new FactoryServiceBean();
                bean.factoryCode = o.optString("factoryCode");
                bean.tel = o.optString("tel");
                bean.areaCn = o.optString("areaCn");
                bean.areaTw = o.optString("areaTw");
                bean.areaEn = o.optString("areaEn");
                bean.areaJa = o.optString("areaJa");
                bean.factoryCn = o.optString("factoryCn");
                bean.factoryTw = o.optString("factoryTw");
                bean.factoryEn = o.optString("factoryEn");
                bean.factoryJa = o.optString("factoryJa");
                bean.windowCn = o.optString("windowCn");
                bean.windowTw = o.optString("windowTw");
                bean.windowEn = o.optString("windowEn");
                bean.windowJa = o.optString("windowJa");
                beans.add(bean);
            }
            return beans;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /** Keeps a logged call on the server; true when it was kept. */
    public boolean saveCallRecord(String user, String number, String otherUser, boolean outgoing, String startTime, String endTime,
            int duration, int result, int callType) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("civetno", user);
            jo.put("number", number);
            jo.put("user", otherUser);
            jo.put("outgoing", outgoing);
            jo.put("startTime", startTime);
            jo.put("endTime", endTime);
            jo.put("duration", duration);
            jo.put("result", result);
            jo.put("callType", callType);
            return ok(RestClient.putToMain("sip/saveCallRecord/", jo.toString()));
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /** Deletes the account's logged calls with these numbers; true when the server did. */
    public boolean deleteCallRecords(CallbackSource.ResultListener listener, String user, List<String> numbers) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("civetno", user);
            jo.put("numbers", new JSONArray(numbers));
            return ok(RestClient.putToMain("sip/deleteCallRecords/", jo.toString()));
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /** Keeps the account's note (id, when it has one) on a number; true when the server did. */
    public boolean saveCallNote(CallbackSource.ResultListener listener, String user, String id, String number, String note) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("civetno", user);
            jo.put("id", id == null ? "" : id);
            jo.put("number", number);
            jo.put("note", note);
            return ok(RestClient.putToMain("sip/saveCallNote/", jo.toString()));
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    private static boolean ok(String content) throws JSONException {
        return content != null && new JSONObject(content).optInt("resultCode") == 200;
    }
}
