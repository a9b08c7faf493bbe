/*
 * Reads and writes the default_background table of chat backgrounds in a per-login SQLite
 * database. A lazily created static instance picks that database once, from the web-service URL
 * and the login username, and every method then opens a SQLiteTemplate on the shared static
 * database. Rows are keyed by bg_name_small: existsBackground tests a name, insertBackground adds
 * a row and updateBackground rewrites the row with that name. getBackgrounds and getLastUpdateTime
 * read only rows whose is_activite is 1.
 */
package app.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.raltarel.civetphone.util.civetjni.ConfigProperty;

import java.util.List;

import app.database.DatabaseManager;
import app.database.SQLiteTemplate;
import app.database.SQLiteTemplate.RowMapper;
import app.model2.ListItemConfig;
import app.util.SelranoUtil;

/**
 * Stores the default chat backgrounds.
 * 
 */
public class BackgroundManager {

	public static BackgroundManager instance;
	/**
	 * Static, so it is shared by every caller, and each constructor call replaces it.
	 */
	public static DatabaseManager database;

	/**
	 * Initialize this class to perform database operations.
	 * 
	 * @param context
	 */
	public BackgroundManager(Context context) {
		String databaseName = "";
		// Chooses the database name: a URL containing "qa" in any case gives "ite" plus the
		// username, one containing "10.134" gives "internal" plus it, and any other gives the bare
		// username. For username u1 on a qa URL the name is "iteu1". The qa test runs first, so a
		// URL matching both tests gets the "ite" prefix.
		if (ConfigProperty.resolveWsUrl().toLowerCase().contains("qa")) {
			databaseName = "ite" + SelranoUtil.getLoginConfig(context).getUsername();
		} else if (ConfigProperty.resolveWsUrl().contains("10.134")) {
			databaseName = "internal" + SelranoUtil.getLoginConfig(context).getUsername();
		} else {
			databaseName = SelranoUtil.getLoginConfig(context).getUsername();
		}

		database = DatabaseManager.getInstance(context, databaseName);
	}

	/**
	 * Returns the single instance of this class
	 * 
	 * @param context
	 * @return BackgroundManager
	 */
	public static BackgroundManager getInstance(Context context) {
		// The instance is built only on the first call, so the context and login at that moment
		// fix the database for all later calls.
		if (instance == null) {
			instance = new BackgroundManager(context);
		}
		return instance;
	}

	public List<ListItemConfig> getBackgrounds() {
		SQLiteTemplate sqlTemplate = SQLiteTemplate.newInstance(database, false);
		// Column names differ from field names: small name to title, large name to subtitle, small
		// path to url, large path to iconUrl, suffix to desc and bg_state to sortOrder.
		// insertBackground and updateBackground write the inverse of this mapping.
		RowMapper<ListItemConfig> mapper = new RowMapper<ListItemConfig>() {
			@Override
			public ListItemConfig mapRow(Cursor c, int num) {
				ListItemConfig config = new ListItemConfig();
				config.setTitle(c.getString(c.getColumnIndex("bg_name_small")));
				config.setSubtitle(c.getString(c.getColumnIndex("bg_name_large")));
				config.setUrl(c.getString(c.getColumnIndex("bg_path_small")));
				config.setIconUrl(c.getString(c.getColumnIndex("bg_path_large")));
				config.setDesc(c.getString(c.getColumnIndex("bg_suffix")));
				config.setSortOrder(c.getInt(c.getColumnIndex("bg_state")));
				return config;
			}
		};

		// Returns only active rows, leaving out the two built-in images named in the query.
		String query = "select * from default_background  where is_activite = 1 and bg_name_small != 'default_one.png' and bg_name_small != 'default_two.png' ";
		return sqlTemplate.queryList(mapper, query, null);
	}

	public String getLastUpdateTime() {
		SQLiteTemplate sqlTemplate = SQLiteTemplate.newInstance(database, false);
		RowMapper<String> mapper = new RowMapper<String>() {
			@Override
			public String mapRow(Cursor c, int num) {
				String temp = c.getString(c.getColumnIndex("lasttime"));
				return temp;
			}
		};

		// The aggregate yields a single row even when no active row exists, and lasttime is then
		// NULL.
		String sql = "select max(last_time) as lasttime  from default_background  where is_activite = 1";
		return sqlTemplate.rawQueryObject(mapper, sql, null);
	}

	public boolean existsBackground(String title) {
		SQLiteTemplate sqlTemplate = SQLiteTemplate.newInstance(database, false);

		String sql = "select 1  from default_background where bg_name_small = ?";
		String[] args = new String[] { title };

		// Counts the rows the query returns for this name, whether they are active or not.
		Integer value = sqlTemplate.countRows(sql, args);
		return value.intValue() > 0 ? true : false;
	}

	/**
	 * 新增主题背景.
	 * 
	 * @param config
	 * @return 新记录的行ID
	 */
	public long insertBackground(ListItemConfig config) {
		SQLiteTemplate sqlTemplate = SQLiteTemplate.newInstance(database, false);

		ContentValues cv = new ContentValues();
		cv.put("bg_name_small", config.getTitle());
		cv.put("bg_name_large", config.getSubtitle());
		cv.put("bg_path_small", config.getUrl());
		cv.put("bg_path_large", config.getIconUrl());
		cv.put("bg_suffix", config.getDesc());
		cv.put("bg_state", config.getSortOrder());
		// is_activite is taken from type and last_time from extra, so getBackgrounds lists a
		// background only when its type was 1.
		cv.put("is_activite", config.getType());
		cv.put("last_time", config.getExtra());
		return sqlTemplate.insert("default_background", cv);
	}

	/**
	 * 更新主题背景.
	 * 
	 * @param config
	 * @return 受影响的行数
	 */
	public long updateBackground(ListItemConfig config) {
		SQLiteTemplate sqlTemplate = SQLiteTemplate.newInstance(database, false);

		ContentValues cv = new ContentValues();
		cv.put("bg_name_small", config.getTitle());
		cv.put("bg_name_large", config.getSubtitle());
		cv.put("bg_path_small", config.getUrl());
		cv.put("bg_path_large", config.getIconUrl());
		cv.put("bg_suffix", config.getDesc());
		cv.put("bg_state", config.getSortOrder());
		cv.put("is_activite", config.getType());
		cv.put("last_time", config.getExtra());

		// The title is both a written value and the key, so this cannot rename a background, and a
		// title with no row updates nothing.
		String wherePhrase = " bg_name_small =? ";
		String[] whereArgs = new String[] { config.getTitle() };
		return sqlTemplate.update2("default_background", cv, wherePhrase, whereArgs);
	}
}
