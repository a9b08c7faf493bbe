/*
 * Reads and writes friend_divide_group_info, where each row ties one member_cicetid to a
 * group_name and group_id, so a group spans one row per member. Rows map onto AddressTriple as
 * code=_id, province=group_name, district=member_cicetid and city=group_id; insertGroups writes
 * the same fields back. The constructor resolves the environment-prefixed database name and stores
 * the DatabaseManager in a static field that every method reads through a fresh SQLiteTemplate.
 * Methods near the end are other names that delegate to the core queries.
 */
package app.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.raltarel.civetphone.util.civetjni.ConfigProperty;

import java.util.ArrayList;
import java.util.List;

import app.database.DatabaseManager;
import app.database.SQLiteTemplate;
import app.database.SQLiteTemplate.RowMapper;
import logging.Logger;
import app.model2.AddressTriple;

import app.util.SelranoUtil;
import util.StringUtil;

public class GroupInfoDao {
	public static GroupInfoDao instance;

	/**
	 * Set only by the constructor and replaced by each construction, so getInstance must run
	 * before any query method.
	 */
	public static DatabaseManager database;

	public GroupInfoDao(Context context) {
		String internal = "";

		String dbName = "";

		String url = ConfigProperty.resolveWsUrl();
		if (url.toLowerCase().contains("qa")) {
			// 如果是测试环境
			internal = "ite";
			dbName = SelranoUtil.getLoginConfig(context).getDbName();

		} else if (url.contains("10.134")) {
			// 如果是内网环境
			internal = "internal";
			dbName = SelranoUtil.getLoginConfig(context).getDbName();
		} else {
			internal = "";
			dbName = SelranoUtil.getLoginConfig(context).getDbName();
		}

		database = DatabaseManager.getInstance(context, internal + dbName);
	}

	public static GroupInfoDao getInstance(Context context) {
		// Logs the passed context on every call, including calls that return the cached instance.
		Logger.d(Log.DEBUG, "getInstance===" + context);
		if (instance == null) {
			// A later call with a different context still gets this first instance and its
			// database.
			instance = new GroupInfoDao(context);
		}
		return instance;
	}

	/**
	 * 
	 * 删除无效群组
	 * 
	 */
	public boolean deleteGroups(List<String> ids) {
		// No database access happens when StringUtil.isEmpty rejects the list.
		if (StringUtil.isEmpty(ids)) {
			return false;
		}
		SQLiteTemplate st = SQLiteTemplate.newInstance(database, false);
		List<String[]> wheresArgsList = new ArrayList<String[]>();
		for (int i = 0; i < ids.size(); i++) {
			// Each id becomes its own one-element argument array, so deleteBatch applies
			// "group_id=?" once per id; ["a","b"] gives [["a"],["b"]].
			wheresArgsList.add(new String[] { ids.get(i) });
		}
		if (!wheresArgsList.isEmpty())
			st.deleteBatch("friend_divide_group_info", "group_id=?", wheresArgsList);
		// True means the deletes were issued, not that any row matched.
		return true;
	}

	/**
	 * 
	 * 删除单个数据
	 * **/
	public boolean deleteGroup(String id) {
		if (StringUtil.isBlank(id)) {
			return false;
		}

		SQLiteTemplate st = SQLiteTemplate.newInstance(database, false);
		// Removes every member row of the group, since the group has one row per member.
		st.delete("friend_divide_group_info", "group_id=?", new String[] { id });
		return true;
	}

	/**
	 * 
	 * 获取所有群组id
	 * **/
	public List<String> getGroupIds() {
		SQLiteTemplate st = SQLiteTemplate.newInstance(database, false);

		final String columns[] = { "group_id" };
		// Passing true requests DISTINCT, so a group with three member rows yields its id once.
		List<String> groupID = st.queryForDistinctList(new RowMapper<String>() {

			@Override
			public String mapRow(Cursor cursor, int arg1) {
				String gp = cursor.getString(cursor
						.getColumnIndex("group_id"));
				return gp;
			}

		}, true, "friend_divide_group_info", columns, null, null, null, null,
				null, null);
		return groupID;

	}
	
	/**
	 * 
	 * 获取所有群组name
	 * **/
	public List<String> getGroupNames() {
		SQLiteTemplate st = SQLiteTemplate.newInstance(database, false);

		final String columns[] = { "group_name" };
		// Same distinct query as getGroupIds, over group_name.
		List<String> groupName = st.queryForDistinctList(new RowMapper<String>() {

			@Override
			public String mapRow(Cursor cursor, int arg1) {
				String gp = cursor.getString(cursor
						.getColumnIndex("group_name"));
				return gp;
			}

		}, true, "friend_divide_group_info", columns, null, null, null, null,
				null, null);
		return groupName;

	}

	/**
	 * 
	 * 获取群组名为name的群组信息
	 * 
	 */
	public List<AddressTriple> getGroupsByName(String group_name) {
		SQLiteTemplate st = SQLiteTemplate.newInstance(database, false);

		String whereClause = "group_name=?";
		String[] whereArgs = new String[] { group_name };
		// Null columns select all of them, so the mapper can read _id; the list holds one entry
		// per member of the named group.
		List<AddressTriple> groupMsg = st.queryForList(new RowMapper<AddressTriple>() {

			@Override
			public AddressTriple mapRow(Cursor cursor, int arg1) {
				AddressTriple as = new AddressTriple();

				as.setCode(cursor.getInt(cursor.getColumnIndex("_id")));
				as.setProvince(cursor.getString(cursor.getColumnIndex("group_name")));
				as.setDistrict(cursor.getString(cursor
						.getColumnIndex("member_cicetid")));
				as.setCity(cursor.getString(cursor.getColumnIndex("group_id")));

				return as;
			}

		}, "friend_divide_group_info", null, whereClause, whereArgs, null, null,
				null, null);
		return groupMsg;
	}

	/**
	 * 
	 * 寻找群组名为name时的id值
	 */
	public String getGroupIdByName(String name) {
		SQLiteTemplate st = SQLiteTemplate.newInstance(database, false);

		String whereClause = "group_name=?";
		String[] whereArgs = new String[] { name };
		List<AddressTriple> groupMsg = st.queryForList(new RowMapper<AddressTriple>() {

			@Override
			public AddressTriple mapRow(Cursor cursor, int arg1) {
				AddressTriple as = new AddressTriple();

				as.setCode(cursor.getInt(cursor.getColumnIndex("_id")));
				as.setProvince(cursor.getString(cursor.getColumnIndex("group_name")));
				as.setDistrict(cursor.getString(cursor
						.getColumnIndex("member_cicetid")));
				as.setCity(cursor.getString(cursor.getColumnIndex("group_id")));
				return as;
			}

		}, "friend_divide_group_info", null, whereClause, whereArgs, null, null,
				null, null);

		// Returns the group_id of the first matching row, or null when no row has this name.
		return groupMsg.size() > 0 ? groupMsg.get(0).getCity() : null;
	}

	/**
	 * 
	 * 插入群组信息
	 */

	public void insertGroups(List<AddressTriple> groupMsg) {
		SQLiteTemplate st = SQLiteTemplate.newInstance(database, false);
		List<ContentValues> valuesList = new ArrayList<ContentValues>();
		// The list must be non-null. Each AddressTriple's code is not written, so _id is left to
		// the database.
		for (int i = 0; i < groupMsg.size(); i++) {
			ContentValues values = new ContentValues();
			values.put("group_name", groupMsg.get(i).getProvince());
			values.put("member_cicetid", groupMsg.get(i).getDistrict());
			values.put("group_id", groupMsg.get(i).getCity());
			valuesList.add(values);
		}

		// One row is inserted per triple, so a group of three members needs three triples sharing
		// its name and id.
		st.insertBatch(
				"friend_divide_group_info",
				valuesList);
	}

	public void renameGroup(String groupname, String newName) {
		SQLiteTemplate st = SQLiteTemplate.newInstance(database, false);
		ContentValues values = new ContentValues();
		String whereClause = "group_name=?";
		String[] whereArgs = {groupname};
		
		values.put("group_name", newName);
		
		Logger.d(Log.DEBUG, "xyz   update groupname--->"+newName);
		// Every row carrying the old name is updated. If newName is already in use, both groups
		// then answer to the same name in getGroupsByName and getGroupIdByName.
		st.update("friend_divide_group_info", values, whereClause, whereArgs);
	}

	/*
	 * The names the friend-group screens use.
	 */
	public List<String> getAllMembers() {

		// Returns distinct group ids, not member ids.
		return getGroupIds();

	}

	public boolean deleteMembers(List<String> ids) {

		// Deletes whole groups by group id.
		return deleteGroups(ids);

	}

	public String getGroupId(String groupName) {

		return getGroupIdByName(groupName);

	}

	public List<AddressTriple> getMembers(String groupName) {

		return getGroupsByName(groupName);

	}

	public List<AddressTriple> getGroupMembers(String groupName) {

		return getGroupsByName(groupName);

	}

	public void saveMembers(List<AddressTriple> members) {

		insertGroups(members);

	}

	/** Takes a user out of every friend group. */

	public int deleteMember(String jid) {

		// Returns the number of rows removed, one for each group the member belonged to.
		return SQLiteTemplate.newInstance(database, false).delete("friend_divide_group_info", "member_cicetid = ?", new String[]{jid});

	}
}
