package com.raltarel.civetphone.db;

import android.content.Context;

import com.raltarel.civetphone.data.local.MoodDao;
import com.raltarel.civetphone.data.local.MoodDatabase;
import com.raltarel.civetphone.model.bean.mood.MoodBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The mood grid's store (ShowMoodActivity): the moods MoodDatabase keeps for the signed-in account. */
public class ChatStore {

    public static ChatStore instance;
    public Context context;

    public ChatStore(Context context) {
        this.context = context;
    }

    public static synchronized ChatStore getInstance(Context context) {
        if (instance == null) {
            instance = new ChatStore(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    /** The ids of the own moods not sent yet (status 0). */
    public List<String> getPendingMoods() {
        return MoodDao.getInstance(context).getMoodsByStatus(0);
    }

    /** A page of moods posted before the key (null: the newest), newest first: "all" the account's and its friends', else its own. */
    public List<MoodBean> getMoods(String jid, String beforeKey, int limit, String scope) {
        MoodDatabase store = MoodDatabase.getInstance(context);
        List<MoodBean> moods = new ArrayList<MoodBean>(store.getMoods(beforeKey, limit, true));
        if ("all".equals(scope)) {
            moods.addAll(store.getMoods(beforeKey, limit, false));
            Collections.sort(moods);
        }
        return new ArrayList<MoodBean>(moods.subList(0, Math.min(limit, moods.size())));
    }

    /** The screen is done with the store: the next getInstance makes a new one. */
    public void close() {
        instance = null;
    }
}
