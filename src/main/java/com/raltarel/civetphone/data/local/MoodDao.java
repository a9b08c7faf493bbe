package com.raltarel.civetphone.data.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.raltarel.civetphone.model.bean.mood.MoodComment;
import com.raltarel.civetphone.model.bean.mood.MoodItem;

import java.util.List;

import app.database.SQLiteTemplate;

/**
 * The moods and comments waiting to go to the server (see MoodDatabase for the tables): a mood or
 * comment in state 0 is still to be sent, in state 3 still to be deleted there.
 */
public class MoodDao {

	public static MoodDao instance;
	public MoodDatabase moods;

	public MoodDao(Context context) {
		moods = MoodDatabase.getInstance(context);
	}

	public static synchronized MoodDao getInstance(Context context) {
		if (instance == null) {
			instance = new MoodDao(context);
		}
		return instance;
	}

	/** Stores a mood the user wrote. */
	public void save(MoodItem mood) {
		moods.save(mood, true);
	}

	public MoodItem getMoodItem(String moodId) {
		return moods.getMood(moodId);
	}

	public void deleteMood(String moodId) {
		moods.delete(moodId);
	}

	public void updateMoodStatus(String moodId, int status) {
		moods.updateStatus(moodId, status);
	}

	/** The ids of the own moods in a state (3: to be deleted on the server). */
	public List<String> getMoodsByStatus(int status) {
		return moods.template().queryList(new SQLiteTemplate.RowMapper<String>() {
			@Override
			public String mapRow(Cursor c, int rowNum) {
				return c.getString(0);
			}
		}, "select mood_id from mood where self = 1 and status = ?", new String[]{String.valueOf(status)});
	}

	/** The comments in a state (0 to be sent, 3 to be deleted). */
	public List<MoodComment> queryMoodsByStatus(int state) {
		return moods.template().queryList(MoodDatabase.COMMENT, "select * from mood_comment where state = ?",
				new String[]{String.valueOf(state)});
	}

	public void insertRevert(MoodComment comment) {
		moods.saveComment(comment);
	}

	public void updateRevertsState(List<MoodComment> comments, int state) {
		for (MoodComment comment : comments) {
			ContentValues v = new ContentValues();
			v.put("state", state);
			moods.template().update2("mood_comment", v, "comment_id = ?", new String[]{comment.getCommentId()});
		}
	}

	public void updateMoodStatus(List<MoodComment> comments, int state) {
		updateRevertsState(comments, state);
	}

	public void deleteReverts(List<MoodComment> comments) {
		for (MoodComment comment : comments) {
			moods.template().delete("mood_comment", "comment_id = ?", new String[]{comment.getCommentId()});
		}
	}

	public void deleteMoods(List<MoodComment> comments) {
		deleteReverts(comments);
	}

	/** Stores a mood's send state (its status: e.g. 2 while sending, 0 failed). */
	public void updateSendState(String moodId, int state) {
		moods.updateStatus(moodId, state);
	}
}
