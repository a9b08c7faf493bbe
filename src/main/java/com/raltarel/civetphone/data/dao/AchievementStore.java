package com.raltarel.civetphone.data.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.raltarel.civetphone.model.bean.AchievedStar;
import com.raltarel.civetphone.model.bean.Achievement;
import com.raltarel.civetphone.model.bean.IntegralRecord;
import com.raltarel.civetphone.util.civetjni.ConfigProperty;

import java.util.ArrayList;
import java.util.List;

import app.database.DatabaseManager;
import app.database.SQLiteTemplate;
import app.util.SelranoUtil;

/**
 * The account's achievements (achievement_info), their stars (tasklist_info) and its points
 * history (integral_info), in the signed-in user's database.
 */
public class AchievementStore {

	public static AchievementStore instance;
	public static DatabaseManager database;

	public AchievementStore(Context context) {
		String name = SelranoUtil.getLoginConfig(context).getUsername();
		if (ConfigProperty.resolveWsUrl().toLowerCase().contains("qa")) {
			name = "ite" + name;
		} else if (ConfigProperty.resolveWsUrl().contains("10.134")) {
			name = "internal" + name;
		}
		database = DatabaseManager.getInstance(context, name);
	}

	public static AchievementStore getInstance(Context context) {
		if (instance == null) {
			instance = new AchievementStore(context);
		}
		return instance;
	}

	private SQLiteTemplate template() {
		return SQLiteTemplate.newInstance(database, false);
	}

	private static final SQLiteTemplate.RowMapper<Achievement> ACHIEVEMENT = new SQLiteTemplate.RowMapper<Achievement>() {
		@Override
		public Achievement mapRow(Cursor c, int rowNum) {
			Achievement a = new Achievement();
			a.setId(c.getInt(c.getColumnIndex("_id")));
			a.setCode(c.getString(c.getColumnIndex("achievement_id")));
			a.setCurrentScore(c.getInt(c.getColumnIndex("current_value")));
			a.setHighestScore(c.getInt(c.getColumnIndex("max_value")));
			a.setStarRate(c.getInt(c.getColumnIndex("finish_state")));
			a.setCustomRule(c.getString(c.getColumnIndex("activity_name")));
			return a;
		}
	};

	private static final SQLiteTemplate.RowMapper<AchievedStar> STAR = new SQLiteTemplate.RowMapper<AchievedStar>() {
		@Override
		public AchievedStar mapRow(Cursor c, int rowNum) {
			AchievedStar s = new AchievedStar();
			s.setId(c.getInt(c.getColumnIndex("vertion_no")));
			s.setAchievementCode(c.getString(c.getColumnIndex("achievement_id")));
			s.setTitle(c.getString(c.getColumnIndex("achievement_title")));
			s.setRule(c.getString(c.getColumnIndex("sub_task_desc1")));
			s.setTarget(c.getInt(c.getColumnIndex("sub_task_target")));
			s.setReward(c.getInt(c.getColumnIndex("sub_task_points")));
			return s;
		}
	};

	private static ContentValues values(Achievement a) {
		ContentValues v = new ContentValues();
		v.put("achievement_id", a.getCode());
		v.put("current_value", a.getCurrentScore());
		v.put("max_value", a.getHighestScore());
		v.put("finish_state", a.getStarRate());
		v.put("activity_name", a.getCustomRule() == null ? "" : a.getCustomRule());
		return v;
	}

	public List<Achievement> getAchievements() {
		return template().queryList(ACHIEVEMENT, "select * from achievement_info order by _id", null);
	}

	public void saveAchievements(List<Achievement> achievements) {
		List<ContentValues> rows = new ArrayList<ContentValues>();
		for (Achievement a : achievements) {
			rows.add(values(a));
		}
		template().insertAll("achievement_info", rows);
	}

	/** Stores an achievement's new state (its claimed stars, scores) by its code. */
	public void save(Achievement achievement) {
		template().update2("achievement_info", values(achievement), "achievement_id = ?", new String[]{achievement.getCode()});
	}

	public void clearAchievements() {
		template().execute("delete from achievement_info");
	}

	/** The stars claimed of an achievement. */
	public int getStarRate(String code) {
		Integer rate = template().rawQueryObject(new SQLiteTemplate.RowMapper<Integer>() {
			@Override
			public Integer mapRow(Cursor c, int rowNum) {
				return c.getInt(0);
			}
		}, "select finish_state from achievement_info where achievement_id = ?", new String[]{code});
		return rate == null ? 0 : rate;
	}

	public List<AchievedStar> getStars() {
		return template().queryList(STAR, "select * from tasklist_info order by achievement_id, sub_task_target", null);
	}

	/** The stars of one achievement, lowest target first. */
	public List<AchievedStar> getStarsFor(Achievement achievement) {
		return template().queryList(STAR, "select * from tasklist_info where achievement_id = ? order by sub_task_target",
				new String[]{achievement.getCode()});
	}

	public void saveStars(List<AchievedStar> stars) {
		List<ContentValues> rows = new ArrayList<ContentValues>();
		for (AchievedStar s : stars) {
			ContentValues v = new ContentValues();
			v.put("vertion_no", s.getId());
			v.put("achievement_id", s.getAchievementCode());
			v.put("achievement_title", s.getTitle());
			v.put("sub_task_desc1", s.getRule());
			v.put("sub_task_target", s.getTarget());
			v.put("sub_task_points", s.getReward());
			rows.add(v);
		}
		template().insertAll("tasklist_info", rows);
	}

	public void clearStars() {
		template().execute("delete from tasklist_info");
	}

	/** Points records older than the given one (by their time id), newest first; null: the newest. */
	public List<IntegralRecord> queryIntegrals(String beforeId, int limit) {
		SQLiteTemplate.RowMapper<IntegralRecord> mapper = new SQLiteTemplate.RowMapper<IntegralRecord>() {
			@Override
			public IntegralRecord mapRow(Cursor c, int rowNum) {
				IntegralRecord r = new IntegralRecord();
				r.setRecordId(c.getString(c.getColumnIndex("integral_date")));
				r.setAction(c.getString(c.getColumnIndex("integral_action")));
				r.setScore(c.getInt(c.getColumnIndex("integral_score")));
				r.setTotal(c.getString(c.getColumnIndex("total_score")));
				return r;
			}
		};
		if (beforeId == null) {
			return template().queryList(mapper, "select * from integral_info order by integral_date desc limit ?",
					new String[]{String.valueOf(limit)});
		}
		return template().queryList(mapper, "select * from integral_info where integral_date < ? order by integral_date desc limit ?",
				new String[]{beforeId, String.valueOf(limit)});
	}

	public boolean isNew(String recordId) {
		return template().countRows("select _id from integral_info where integral_date = ?", new String[]{recordId}) == 0;
	}

	public long insert(IntegralRecord record) {
		ContentValues v = new ContentValues();
		v.put("integral_date", record.getRecordId());
		v.put("integral_action", record.getAction());
		v.put("integral_score", record.getScore());
		v.put("total_score", record.getTotal());
		return template().insert("integral_info", v);
	}

	/** Empties the points history. */
	public void clearAll() {
		template().execute("delete from integral_info");
	}

	public List<AchievedStar> getStars(Achievement achievement) {

		return getStarsFor(achievement);

	}
}
