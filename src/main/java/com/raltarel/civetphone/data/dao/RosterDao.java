package com.raltarel.civetphone.data.dao;

import android.content.Context;

import com.raltarel.civetphone.data.local.MoodDatabase;
import com.raltarel.civetphone.model.bean.User;
import com.raltarel.civetphone.model.bean.mood.MoodBean;

import java.util.List;

import app.store.ContacterManager;

/** The user's roster (friends) in contacter_info, see ContacterManager. */
public class RosterDao {

    public static RosterDao instance;
    public Context context;

    public RosterDao(Context context) {
        this.context = context;
    }

    public static synchronized RosterDao getInstance(Context context) {
        if (instance == null) {
            instance = new RosterDao(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public static ContacterManager contacts() {
        return ContacterManager.getInstance(instance.context);
    }

    /** The friends. */
    public List<User> getRosterList() {
        return contacts().getAllPrivateContacts();
    }

    /** The own moods older than the mood of that id (null: the newest), newest first. */
    public List<MoodBean> getMoods(String beforeMoodId, int limit) {
        MoodDatabase moods = MoodDatabase.getInstance(context);
        MoodBean before = beforeMoodId == null ? null : moods.getMood(beforeMoodId);
        return moods.getMoods(before == null ? null : before.getTime(), limit, true);
    }

    /** The count of the own moods stored (call getInstance first). */
    public static int getMoodCount(String identity) {
        return MoodDatabase.getInstance(instance.context).getMoods(null, Integer.MAX_VALUE, true).size();
    }

    /** Removes a contact's row (call getInstance first). */
    public static int delete(String jid) {
        return contacts().deleteContacterByJid(jid);
    }

    public static int deleteRoster(String jid) {
        return delete(jid);
    }
}
