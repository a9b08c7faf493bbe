/*
 * Keeps friend_access_denied_info rows, each linking my_civetid to my_denied_civetid with a
 * denied_type and a type, in a per-login SQLite database named in the constructor from the login
 * name and the configured web-service URL. Rows go in through saveDeniedAccessInfo from
 * PagedItemInfo objects and come back through getDeniedAccessInfo, which reuses that class's
 * generic fields for the columns. The other methods delete rows or list denied ids. Integer
 * filters are bound as decimal strings.
 */
package app.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import app.database.DatabaseManager;
import app.database.SQLiteTemplate;
import app.database.SQLiteTemplate.RowMapper;
import logging.Logger;
import app.model2.PagedItemInfo;
import app.util.SelranoUtil;
import util.StringUtil;
import com.raltarel.civetphone.util.civetjni.ConfigProperty;

import java.util.ArrayList;
import java.util.List;

public class FriendAccessDao {

	public static DatabaseManager database;
	public static FriendAccessDao instance;

	public FriendAccessDao(Context context) {

		String dbName = "";
		if (ConfigProperty.resolveWsUrl().toLowerCase().toLowerCase().contains("qa")) {
			dbName = "ite" + SelranoUtil.getLoginConfig(context).getLoginName();
		} else {
			if (ConfigProperty.resolveWsUrl().contains("10.134")) {
				dbName = "internal" + SelranoUtil.getLoginConfig(context).getLoginName();
			} else {
				dbName = SelranoUtil.getLoginConfig(context).getLoginName();
			}
		}
		database = DatabaseManager.getInstance(context, dbName);

	}

	public static FriendAccessDao getInstance(Context context) {
		// Logs the context on every call, before the instance check.
		Logger.log(Log.DEBUG, "getInstance===" + context);
		if (instance == null) {
			instance = new FriendAccessDao(context);
		}

		return instance;
	}

	/**
	 * Removes the rows matching mySelranoId in my_denied_civetid plus deniedType and type, and
	 * returns what deleteWithLog reports. A blank id returns 0 without touching the table. Int
	 * arguments are bound as their decimal strings.
	 */
	public int countDeniedAccess(int type, int deniedType, String mySelranoId) {

		if (StringUtil.isBlank(mySelranoId)) {
			return 0;
		}
		// The id is matched against my_denied_civetid here, while the query methods below match
		// my_civetid.
		return SQLiteTemplate.newInstance(database, false).deleteWithLog("friend_access_denied_info",
				"my_denied_civetid=? and denied_type=? and type=?", new String[] { mySelranoId, deniedType + "",type + "" });
	}

	public boolean deleteDeniedAccess(int type, int deniedType) {

		if (StringUtil.isBlank(deniedType)) {
			return false;
		}
		// Removes every row with this type and denied type for all my_civetid values. True is
		// returned whatever deleteWithLog reports.
		SQLiteTemplate.newInstance(database, false).deleteWithLog("friend_access_denied_info",
				"type=? and denied_type=?", new String[] { type + "", deniedType + "" });

		return true;
	}

	public List<String> getDeniedSelranoIds(int deniedType, String mySelranoId, int type) {

		SQLiteTemplate dao = SQLiteTemplate.newInstance(database, false);

		// Returns only the my_denied_civetid column. The bind arguments follow the placeholder
		// order: denied_type, my_civetid, type.
		List<String> result = dao.queryWithOptions(new RowMapper<String>() {

			@Override
			public String mapRow(Cursor cursor, int rowNum) {

				int columnIndex = cursor.getColumnIndex("my_denied_civetid");
				return cursor.getString(columnIndex);
			}
		}, "friend_access_denied_info", new String[] { "my_denied_civetid" },
				"denied_type = ? and my_civetid=? and type=?", new String[] { deniedType + "", mySelranoId, type + "" },
				null, null, null, null);

		return result;
	}

	public List<PagedItemInfo> getDeniedAccessInfo(int type, int deniedType, String mySelranoId, String deniedSelranoId) {

		SQLiteTemplate dao = SQLiteTemplate.newInstance(database, false);

		// Column-to-field mapping: my_civetid goes to title, my_denied_civetid to url, denied_type
		// to level and type to count, and _id is handed to onDismissed. saveDeniedAccessInfo
		// writes the same mapping back without _id.
		List<PagedItemInfo> result = dao.queryWithOptions(new RowMapper<PagedItemInfo>() {

			@Override
			public PagedItemInfo mapRow(Cursor cursor, int rowNum) {

				PagedItemInfo info = new PagedItemInfo();
				int columnIndex = cursor.getColumnIndex("_id");
				info.onDismissed(cursor.getInt(columnIndex));

				columnIndex = cursor.getColumnIndex("my_civetid");
				info.setTitle(cursor.getString(columnIndex));

				columnIndex = cursor.getColumnIndex("my_denied_civetid");
				info.setUrl(cursor.getString(columnIndex));

				columnIndex = cursor.getColumnIndex("denied_type");
				info.setLevel(cursor.getInt(columnIndex));

				columnIndex = cursor.getColumnIndex("type");
				info.setCount(cursor.getInt(columnIndex));

				return info;
			}

		}, "friend_access_denied_info", null, "denied_type = ? and my_civetid=? and type=?",
				new String[] { deniedType + "", mySelranoId, type + "" }, null, null, null, null);

		return result;
	}

	/**
	 * Builds one ContentValues per item, in list order, and hands them all to insertAll. An empty
	 * list passes an empty batch, and a null list throws NullPointerException at size().
	 */
	public void saveDeniedAccessInfo(List<PagedItemInfo> list) {

		SQLiteTemplate dao = SQLiteTemplate.newInstance(database, false);

		List<ContentValues> result = new ArrayList<ContentValues>();

		for (int i = 0; i < list.size(); i++) {
			ContentValues values = new ContentValues();
			values.put("denied_type", list.get(i).getLevel());
			values.put("my_civetid", list.get(i).getTitle());
			values.put("my_denied_civetid", list.get(i).getUrl());
			values.put("type", list.get(i).getCount());
			result.add(values);
		}

		dao.insertAll("friend_access_denied_info", result);
	}

}
