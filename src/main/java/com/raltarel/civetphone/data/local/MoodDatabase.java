package com.raltarel.civetphone.data.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.raltarel.civetphone.model.bean.Mood;
import com.raltarel.civetphone.model.bean.mood.MoodBean;
import com.raltarel.civetphone.model.bean.mood.MoodComment;
import com.raltarel.civetphone.model.bean.mood.MoodImage;
import com.raltarel.civetphone.model.bean.mood.MoodItem;
import com.raltarel.civetphone.util.civetjni.ConfigProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.database.DatabaseManager;
import app.database.SQLiteTemplate;
import app.util.SelranoUtil;

/**
 * The moods of the account and its friends and their comments, in the signed-in user's database
 * (tables mood and mood_comment, made on first use). Own moods have self = 1.
 */
public class MoodDatabase {

	public static MoodDatabase instance;
	public DatabaseManager database;
	public String account;

	public MoodDatabase(Context context) {
		account = SelranoUtil.getLoginConfig(context).getUsername();
		String name = account;
		if (ConfigProperty.resolveWsUrl().toLowerCase().contains("qa")) {
			name = "ite" + name;
		} else if (ConfigProperty.resolveWsUrl().contains("10.134")) {
			name = "internal" + name;
		}
		database = DatabaseManager.getInstance(context, name);
		SQLiteTemplate st = template();
		st.execute("create table if not exists [mood] ([mood_id] NVARCHAR NOT NULL PRIMARY KEY, [user_jid] NVARCHAR, [user_name] NVARCHAR,"
				+ " [content] NVARCHAR, [post_time] NVARCHAR, [face] INT, [face_type] INT, [image_index] INT, [sex] INT, [status] INT,"
				+ " [comment_count] INT, [self] INT, [images] NVARCHAR)");
		st.execute("create table if not exists [mood_comment] ([comment_id] NVARCHAR NOT NULL PRIMARY KEY, [mood_id] NVARCHAR,"
				+ " [user_id] NVARCHAR, [user_name] NVARCHAR, [avatar_url] NVARCHAR, [content] NVARCHAR, [time] NVARCHAR, [state] INT,"
				+ " [reply_to_id] NVARCHAR, [reply_to_name] NVARCHAR)");
	}

	public static synchronized MoodDatabase getInstance(Context context) {
		if (instance == null) {
			instance = new MoodDatabase(context);
		}
		return instance;
	}

	public SQLiteTemplate template() {
		return SQLiteTemplate.newInstance(database, false);
	}

	private final SQLiteTemplate.RowMapper<MoodBean> moodMapper = new SQLiteTemplate.RowMapper<MoodBean>() {
		@Override
		public MoodBean mapRow(Cursor c, int rowNum) {
			MoodBean mood = new Mood();
			mood.setId(c.getString(c.getColumnIndex("mood_id")));
			mood.setJid(c.getString(c.getColumnIndex("user_jid")));
			mood.setUserName(c.getString(c.getColumnIndex("user_name")));
			mood.setContent(c.getString(c.getColumnIndex("content")));
			mood.setTime(c.getString(c.getColumnIndex("post_time")));
			mood.setFace(c.getInt(c.getColumnIndex("face")));
			mood.setFaceType(c.getInt(c.getColumnIndex("face_type")));
			mood.setImageIndex(c.getInt(c.getColumnIndex("image_index")));
			mood.setSex(c.getInt(c.getColumnIndex("sex")));
			mood.setStatus(c.getInt(c.getColumnIndex("status")));
			mood.setCommentCount(c.getInt(c.getColumnIndex("comment_count")));
			readImages(mood, c.getString(c.getColumnIndex("images")));
			mood.setComments(getComments(mood.getId()));
			return mood;
		}
	};

	public static final SQLiteTemplate.RowMapper<MoodComment> COMMENT = new SQLiteTemplate.RowMapper<MoodComment>() {
		@Override
		public MoodComment mapRow(Cursor c, int rowNum) {
			MoodComment comment = new MoodComment();
			comment.setCommentId(c.getString(c.getColumnIndex("comment_id")));
			comment.setMoodId(c.getString(c.getColumnIndex("mood_id")));
			comment.setUserId(c.getString(c.getColumnIndex("user_id")));
			comment.setUserName(c.getString(c.getColumnIndex("user_name")));
			comment.setAvatarUrl(c.getString(c.getColumnIndex("avatar_url")));
			comment.setContent(c.getString(c.getColumnIndex("content")));
			comment.setTime(c.getString(c.getColumnIndex("time")));
			comment.setState(c.getInt(c.getColumnIndex("state")));
			comment.setReplyToId(c.getString(c.getColumnIndex("reply_to_id")));
			comment.setReplyToName(c.getString(c.getColumnIndex("reply_to_name")));
			return comment;
		}
	};

	private static void readImages(MoodItem mood, String json) {
		if (json == null || json.length() == 0) {
			return;
		}
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				MoodImage image = new MoodImage();
				image.setImageId(o.optString("id"));
				image.setIndex(o.optInt("index"));
				image.setPath(o.optString("path", null));
				image.setImageUrl(o.optString("url", null));
				image.setText(o.optString("text"));
				image.setType(o.optString("type", "1"));
				mood.addMoodImage(image);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static String writeImages(MoodItem mood) {
		JSONArray array = new JSONArray();
		try {
			for (MoodImage image : mood.getImages()) {
				JSONObject o = new JSONObject();
				o.put("id", image.getImageId());
				o.put("index", image.getIndex());
				o.put("path", image.getPath());
				o.put("url", image.imageUrl);
				o.put("text", image.getText());
				o.put("type", image.getType());
				array.put(o);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return array.toString();
	}

	private ContentValues values(MoodItem mood, boolean self) {
		ContentValues v = new ContentValues();
		v.put("mood_id", mood.getId());
		v.put("user_jid", mood.getJid());
		v.put("user_name", mood.getUserName());
		v.put("content", mood.getContent());
		v.put("post_time", mood.getTime());
		v.put("face", mood.getFace());
		v.put("face_type", mood.getFaceType());
		v.put("image_index", mood.getImageIndex());
		v.put("sex", mood.getSex());
		v.put("status", mood.getStatus());
		v.put("comment_count", mood.getCommentCount());
		v.put("self", self ? 1 : 0);
		v.put("images", writeImages(mood));
		return v;
	}

	private boolean isOwn(MoodItem mood) {
		return mood.getJid() != null && account != null && mood.getJid().toLowerCase().startsWith(account.toLowerCase() + "@");
	}

	/** Stores (or replaces) moods and their comments. */
	public void saveMoods(List<? extends MoodItem> moods) {
		if (moods == null) {
			return;
		}
		for (MoodItem mood : moods) {
			save(mood, isOwn(mood));
		}
	}

	public void save(MoodItem mood, boolean self) {
		SQLiteTemplate st = template();
		st.delete("mood", "mood_id = ?", new String[]{mood.getId()});
		st.insert("mood", values(mood, self));
		if (mood.getComments() != null) {
			for (MoodComment comment : mood.getComments()) {
				saveComment(comment);
			}
		}
	}

	public void saveComment(MoodComment comment) {
		ContentValues v = new ContentValues();
		v.put("comment_id", comment.getCommentId());
		v.put("mood_id", comment.getMoodId());
		v.put("user_id", comment.getUserId());
		v.put("user_name", comment.getUserName());
		v.put("avatar_url", comment.getAvatarUrl());
		v.put("content", comment.getContent());
		v.put("time", comment.getTime());
		v.put("state", comment.getState());
		v.put("reply_to_id", comment.getReplyToId());
		v.put("reply_to_name", comment.getReplyToName());
		SQLiteTemplate st = template();
		st.delete("mood_comment", "comment_id = ?", new String[]{comment.getCommentId()});
		st.insert("mood_comment", v);
	}

	public List<MoodComment> getComments(String moodId) {
		return template().queryList(COMMENT, "select * from mood_comment where mood_id = ? order by time", new String[]{moodId});
	}

	public MoodBean getMood(String moodId) {
		return template().rawQueryObject(moodMapper, "select * from mood where mood_id = ?", new String[]{moodId});
	}

	/** Moods (own when self) posted before the key, newest first; a null key: the newest. */
	public List<MoodBean> queryMoods(String beforeKey, int limit, boolean self) {
		String own = self ? "1" : "0";
		if (beforeKey == null) {
			return template().queryList(moodMapper, "select * from mood where self = ? order by post_time desc limit ?",
					new String[]{own, String.valueOf(limit)});
		}
		return template().queryList(moodMapper, "select * from mood where self = ? and post_time < ? order by post_time desc limit ?",
				new String[]{own, beforeKey, String.valueOf(limit)});
	}

	public List<MoodBean> getMoods(String beforeKey, int limit, boolean self) {
		return queryMoods(beforeKey, limit, self);
	}

	/** The newest post time stored (own moods when self), or null. */
	public String getLatestTime(boolean self) {
		return template().rawQueryObject(new SQLiteTemplate.RowMapper<String>() {
			@Override
			public String mapRow(Cursor c, int rowNum) {
				return c.getString(0);
			}
		}, "select max(post_time) from mood where self = ?", new String[]{self ? "1" : "0"});
	}

	/** The oldest post time stored (own moods when self): the key of the next older page. */
	public String queryLastKey(boolean self) {
		return template().rawQueryObject(new SQLiteTemplate.RowMapper<String>() {
			@Override
			public String mapRow(Cursor c, int rowNum) {
				return c.getString(0);
			}
		}, "select min(post_time) from mood where self = ?", new String[]{self ? "1" : "0"});
	}

	public void updateStatus(String moodId, int status) {
		ContentValues v = new ContentValues();
		v.put("status", status);
		template().update2("mood", v, "mood_id = ?", new String[]{moodId});
	}

	public void delete(String moodId) {
		SQLiteTemplate st = template();
		st.delete("mood", "mood_id = ?", new String[]{moodId});
		st.delete("mood_comment", "mood_id = ?", new String[]{moodId});
	}

	public void insertMoods(List<? extends MoodItem> moods) {
		saveMoods(moods);
	}

	public void updateMoods(List<? extends MoodItem> moods) {
		saveMoods(moods);
	}

	public MoodBean queryMood(String moodId) {
		return getMood(moodId);
	}

	public void deleteMoods(List<String> moodIds) {
		if (moodIds == null) {
			return;
		}
		for (String id : moodIds) {
			delete(id);
		}
	}
}
