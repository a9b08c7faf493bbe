package com.raltarel.civetphone.data.loader;

import android.util.Log;
import com.raltarel.civetphone.model.bean.MusicInfo;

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

/**
 * The most collected music, a page at a time (music/getMusicRank/{page}/{pageSize}): an answer
 * {resultCode, results:{musics:[{jid, title, url}]}}.
 */
public class MusicRankLoader {

    /** The page's music, or null when the request fails. */
    public List<MusicInfo> load(CallbackSource.ResultListener listener, int page, int pageSize) {
        if (listener == null) {
            listener = new DefaultResultListener();
        }
        try {
            String content = RestClient.getFromMain("music/getMusicRank/", page + "/" + pageSize);
            Logger.log(Log.DEBUG, "MusicRankLoader.load content: " + content);
            JSONObject reply = new JSONObject(content);
            if (reply.getInt("resultCode") != 200) {
                return null;
            }
            JSONArray array = reply.getJSONObject("results").optJSONArray("musics");
            List<MusicInfo> list = new ArrayList<MusicInfo>();
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                MusicInfo music = new MusicInfo();
                music.setJid(o.optString("jid"));
                music.setTitle(o.optString("title"));
                music.setUrl(o.optString("url"));
                list.add(music);
            }
            return list;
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
}
