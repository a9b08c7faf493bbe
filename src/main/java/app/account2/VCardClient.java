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
import app.api.VCardApi;
import app.download.RestClient;
import logging.Logger;
import app.model2.ChatRecord;

/**
 * Client of the collection (favourites) service: collections changed since a time, an older page
 * of a room's collections, and uploading local collections. A collection travels as JSON with
 * favoriteId, content, from, to, msgType, msgTime, collectTime, roomId and state (-1 = deleted);
 * on a ChatRecord these are hash, key, code, tag, flags, id, name, extra and count, as CollectDao
 * stores them.
 */
public class VCardClient implements VCardApi {
    public ResultListener errorHandler;

    @Override
    public List<ChatRecord> getCollectList(String userName, String since) {
        return fetch("collect/getCollectList/", userName + "/" + since);
    }

    @Override
    public List<ChatRecord> getCollectPage(String roomId, String before, int pageSize) {
        return fetch("collect/getCollectPage/", roomId + "/" + before + "/" + pageSize);
    }

    /**
     * Uploads the given collections (new ones and those deleted) of the account userName names, as
     * getCollectList's does. Returns the server time of the sync, or null when it failed.
     */
    @Override
    public String syncCollect(List<ChatRecord> records, String userName) {
        try {
            JSONArray array = new JSONArray();
            for (ChatRecord record : records) {
                array.put(toJson(record));
            }
            JSONObject body = new JSONObject();
            body.put("collects", array);
            String content = RestClient.putToMain("collect/syncCollect/" + userName, body.toString());
            Logger.log(Log.DEBUG, "VCardClient.buildVCard content: " + content);
            JSONObject json = new JSONObject(content);
            if (json.getInt("resultCode") == 200) {
                return json.getJSONObject("results").optString("time", null);
            }
        } catch (IOException e) {
            reportError(e);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public final List<ChatRecord> fetch(String action, String params) {
        try {
            String content = RestClient.getFromMain(action, params);
            Logger.log(Log.DEBUG, "VCardClient " + action + " content: " + content);
            return parseCollects(content);
        } catch (IOException e) {
            reportError(e);
        }
        return null;
    }

    /** Null for a malformed reply or a result code other than 200. */
    public final List<ChatRecord> parseCollects(String content) {
        try {
            JSONObject json = new JSONObject(content);
            if (json.getInt("resultCode") != 200) {
                return null;
            }
            JSONArray array = json.getJSONObject("results").getJSONArray("collects");
            List<ChatRecord> list = new ArrayList<ChatRecord>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                ChatRecord record = new ChatRecord();
                record.hash = item.getString("favoriteId");
                record.key = item.optString("content", null);
                record.code = item.optString("from", null);
                record.tag = item.optString("to", null);
                record.flags = item.optInt("msgType", 0);
                record.id = item.optString("msgTime", null);
                record.name = item.optString("collectTime", null);
                record.extra = item.optString("roomId", "");
                record.count = item.optInt("state", 1);
                list.add(record);
            }
            return list;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public final JSONObject toJson(ChatRecord record) throws JSONException {
        JSONObject item = new JSONObject();
        item.put("favoriteId", record.getHash());
        item.put("content", record.getKey());
        item.put("from", record.getCode());
        item.put("to", record.tag);
        item.put("msgType", record.flags);
        item.put("msgTime", record.getId());
        item.put("collectTime", record.getName());
        item.put("roomId", record.extra);
        item.put("state", record.count);
        return item;
    }

    public final void reportError(IOException e) {
        if (e instanceof ClientProtocolException) {
            errorHandler.onError(1001, null);
        } else if (e instanceof ConnectTimeoutException) {
            errorHandler.onError(1007, null);
        } else {
            errorHandler.onError(1002, null);
        }
        e.printStackTrace();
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
