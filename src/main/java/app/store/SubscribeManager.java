/*
 * Keeps subscribed public accounts in the already_sub table and per-account counters in the
 * subscribe_record table of a per-login SQLite database. A lazily created static instance picks
 * the database from the web-service URL and login username, and keeps its context so that
 * saveRecord and saveAll can read the login domain when they build the selranoID column.
 * already_sub rows are keyed by userJID: saveRecord and saveAll upsert on that key with is_sub set
 * to 1, readers map the columns back to SubscribeMainBean fields, and deleteAll removes subscribed
 * rows. saveSubscribeRecord counts calls per subscribeId, and getTopTenRecords joins the two
 * tables to list accounts with the newest records.
 */
package app.store;

import app.model2.PreferenceConfig;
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
import app.model2.SubscribeMainBean;
import app.util.SelranoUtil;
import util.DateUtil;
import util.StringUtil;

/**
 * Handles the lifecycle of subscriptions, including message records
 * and public service.
 * 
 */
public class SubscribeManager {

	public static SubscribeManager instance;
	/**
	 * This is the context from the first construction, kept so that each save can read the login
	 * domain.
	 */
	public Context context;
	/**
	 * Static and shared by every caller; each construction reassigns it.
	 */
	public static DatabaseManager database;

	public SubscribeManager(Context context) {
		String databaseName = "";
		// Uses the same naming rule as the other managers: "ite" plus the username for a URL
		// containing "qa" in any case, "internal" plus the username for one containing "10.134",
		// and otherwise the bare username.
		if (ConfigProperty.resolveWsUrl().toLowerCase().contains("qa")) {
			databaseName = "ite" + SelranoUtil.getLoginConfig(context).getUsername();
		} else if (ConfigProperty.resolveWsUrl().contains("10.134")) {
			databaseName = "internal" + SelranoUtil.getLoginConfig(context).getUsername();
		} else {
			databaseName = SelranoUtil.getLoginConfig(context).getUsername();
		}
		this.context = context;

		database = DatabaseManager.getInstance(context, databaseName);
	}

	/**
	 * Returns the single instance of this class
	 * 
	 * @param context
	 * @return SubscribeManager
	 */
	public static SubscribeManager getInstance(Context context) {
		// The first call fixes both the database and the context. release clears instance, so the
		// next call rebuilds both.
		if (instance == null) {
			instance = new SubscribeManager(context);
		}
		return instance;
	}

	/**
	 * 新增一条订阅号
	 * 
	 * @param info
	 */
	public void save(SubscribeMainBean info) {
		// Delegates to saveRecord, which upserts on userJID, so saving an account that is already
		// stored overwrites it.
		saveRecord(info);
	}

	/**
	 * 删除已订阅号.
	 * 
	 * @return true
	 */
	public boolean deleteAll() {
		SQLiteTemplate sqlTemplate = SQLiteTemplate.newInstance(database, false);
		// Removes only rows with is_sub=1 and ignores the deleteWithLog count, so the result is
		// true whatever was deleted.
		sqlTemplate.deleteWithLog("already_sub", "is_sub=1",
				null);
		return true;
	}

	/**
	 * Deletes the subscription for the given userJid.
	 */
	public int deleteByUser(String userJid) {
		// A blank id returns 0 without opening a template.
		if (StringUtil.isBlank(userJid)) {
			return 0;
		}
		SQLiteTemplate sqlTemplate = SQLiteTemplate.newInstance(database, false);
		// Matches userJID exactly and case-sensitively, unlike the lower() lookups in getByUser.
		return sqlTemplate.deleteWithLog("already_sub", "userJID= ?",
				new String[] { userJid });
	}

	public boolean hasSubscribeRecord(String subscribeId) {
		Logger.log(Log.DEBUG, "do====findSubscribeRecord====subscribeId=="
				+ subscribeId);
		SQLiteTemplate sqlTemplate = SQLiteTemplate.newInstance(database, false);
		// Queries subscribe_record, not already_sub, and returns true when countRows reports any
		// row for the id.
		String sql = "select * from subscribe_record where subscribeId = ?";
		return sqlTemplate
				.countRows(sql, new String[] { subscribeId }).intValue() == 0 ? false
				: true;

	}

	public List<SubscribeMainBean> getAllSubscribed() {
		SQLiteTemplate sqlTemplate = SQLiteTemplate.newInstance(database, false);
		// Columns map to fields that are not named alike: _id to number, is_sub to pageIndex,
		// is_propelling to pageSize, update_time to subscribeCode, auto_create_shortcut to
		// subscribeTitle, selranoID to subscribeName, platform_organ to status. This must stay the
		// inverse of saveRecord and saveAll, and it is repeated in getByUser and getBySelranoId.
		RowMapper<SubscribeMainBean> mapper = new RowMapper<SubscribeMainBean>() {
			@Override
			public SubscribeMainBean mapRow(Cursor c, int num) {
				SubscribeMainBean info = new SubscribeMainBean();
				info.setImageName(c.getString(c.getColumnIndex("sub_imagename")));
				info.setSubContent(c.getString(c.getColumnIndex("sub_content")));
				info.setSubSummary(c.getString(c.getColumnIndex("sub_summary")));
				info.setNumber(c.getInt(c.getColumnIndex("_id")));
				info.setPageIndex(c.getInt(c.getColumnIndex("is_sub")));
				info.setUserJid(c.getString(c.getColumnIndex("userJID")));
				info.setSubscribeName(c.getString(c.getColumnIndex("selranoID")));
				info.setPageSize(c.getInt(c.getColumnIndex("is_propelling")));
				info.setSubscribeCode(c.getString(c.getColumnIndex("update_time")));
				info.setDialogUrl(c.getString(c.getColumnIndex("dia_home_url")));
				info.setSubscribeTitle(c.getString(c.getColumnIndex("auto_create_shortcut")));
				info.setStatus(c.getString(c.getColumnIndex("platform_organ")));
				return info;
			}
		};
		// Returns only subscribed rows; the null arguments request every column, with no grouping,
		// ordering or limit.
		String wherePhrase = "is_sub=1";
		List<SubscribeMainBean> infos = sqlTemplate.queryWithOptions(mapper,
				"already_sub", null, wherePhrase, null,
				null, null, null, null);
		return infos;
	}

	/**
	 * 根据userJid查询订阅号.
	 * 
	 * @param userJid
	 * @return SubscribeMainBean 订阅号对象
	 */
	public SubscribeMainBean getByUser(String userJid) {
		SQLiteTemplate sqlTemplate = SQLiteTemplate.newInstance(database, false);
		RowMapper<SubscribeMainBean> mapper = new RowMapper<SubscribeMainBean>() {
			@Override
			public SubscribeMainBean mapRow(Cursor c, int num) {
				SubscribeMainBean info = new SubscribeMainBean();
				info.setImageName(c.getString(c.getColumnIndex("sub_imagename")));
				info.setSubContent(c.getString(c.getColumnIndex("sub_content")));
				info.setSubSummary(c.getString(c.getColumnIndex("sub_summary")));
				info.setNumber(c.getInt(c.getColumnIndex("_id")));
				info.setPageIndex(c.getInt(c.getColumnIndex("is_sub")));
				info.setUserJid(c.getString(c.getColumnIndex("userJID")));
				info.setSubscribeName(c.getString(c.getColumnIndex("selranoID")));
				info.setPageSize(c.getInt(c.getColumnIndex("is_propelling")));
				info.setSubscribeCode(c.getString(c.getColumnIndex("update_time")));
				info.setDialogUrl(c.getString(c.getColumnIndex("dia_home_url")));
				info.setSubscribeTitle(c.getString(c.getColumnIndex("auto_create_shortcut")));
				info.setStatus(c.getString(c.getColumnIndex("platform_organ")));
				return info;
			}
		};

		// Both sides are lowered, so "A@x" matches "a@x".
		String wherePhrase = "lower(userJID)=lower(?)";
		String[] whereArgs = new String[] { userJid };
		SubscribeMainBean info = sqlTemplate.queryObject(mapper,
				"already_sub", null, wherePhrase, whereArgs,
				null, null, null, null);
		return info;
	}

	/**
	 * 根据civetId查询订阅号.
	 * 
	 * @param selranoId
	 * @return SubscribeMainBean 订阅号对象
	 */
	public SubscribeMainBean getBySelranoId(String selranoId) {
		SQLiteTemplate sqlTemplate = SQLiteTemplate.newInstance(database, false);
		RowMapper<SubscribeMainBean> mapper = new RowMapper<SubscribeMainBean>() {
			@Override
			public SubscribeMainBean mapRow(Cursor c, int num) {
				SubscribeMainBean info = new SubscribeMainBean();
				info.setImageName(c.getString(c.getColumnIndex("sub_imagename")));
				info.setSubContent(c.getString(c.getColumnIndex("sub_content")));
				info.setSubSummary(c.getString(c.getColumnIndex("sub_summary")));
				info.setNumber(c.getInt(c.getColumnIndex("_id")));
				info.setPageIndex(c.getInt(c.getColumnIndex("is_sub")));
				info.setUserJid(c.getString(c.getColumnIndex("userJID")));
				info.setSubscribeName(c.getString(c.getColumnIndex("selranoID")));
				info.setPageSize(c.getInt(c.getColumnIndex("is_propelling")));
				info.setSubscribeCode(c.getString(c.getColumnIndex("update_time")));
				info.setDialogUrl(c.getString(c.getColumnIndex("dia_home_url")));
				info.setSubscribeTitle(c.getString(c.getColumnIndex("auto_create_shortcut")));
				info.setStatus(c.getString(c.getColumnIndex("platform_organ")));
				return info;
			}
		};

		// Case-insensitive like getByUser. The stored selranoID is the "public_" value built in
		// saveRecord and saveAll.
		String wherePhrase = "lower(selranoID)=lower(?)";
		String[] whereArgs = new String[] { selranoId };
		SubscribeMainBean info = sqlTemplate.queryObject(mapper,
				"already_sub", null, wherePhrase, whereArgs,
				null, null, null, null);
		return info;
	}

	/**
	 * 查询订阅号列表按照更新时间倒序排序，返回前面10条记录.
	 * 
	 * @return List<SubscribeMainBean> 订阅号列表
	 */
	public List<SubscribeMainBean> getTopTenRecords() {
		Logger.log(Log.DEBUG, "do====getTopTenSubscribeRecord====");
		List<SubscribeMainBean> pushs = new ArrayList<SubscribeMainBean>();

		SQLiteTemplate sqlTemplate = SQLiteTemplate.newInstance(database, false);
		RowMapper<SubscribeMainBean> rowMapper = new RowMapper<SubscribeMainBean>() {
			@Override
			public SubscribeMainBean mapRow(Cursor cursor, int arg1) {
				SubscribeMainBean info = new SubscribeMainBean();
				// Logs columns from both tables, but only image name, content, is_sub and userJID
				// reach the bean, so number, name and the record columns stay unset.
				Logger.log(Log.DEBUG,
						"do====text====="
								+ "sub_imagename===" + cursor.getString(cursor
										.getColumnIndex("sub_imagename")));
				Logger.log(Log.DEBUG,
						"do====text====="
								+ "sub_content===" + cursor.getString(cursor
										.getColumnIndex("sub_content")));
				Logger.log(Log.DEBUG,
						"do====text====="
								+ "userJID===" + cursor.getString(cursor.getColumnIndex("userJID")));
				Logger.log(Log.DEBUG,
						"do====text====="
								+ "dia_home_url===" + cursor.getInt(cursor.getColumnIndex("is_sub")));
				Logger.log(Log.DEBUG,
						"do====text====="
								+ "subscribeId===" + cursor.getString(cursor.getColumnIndex("subscribeId")));
				Logger.log(Log.DEBUG,
						"do====text====="
								+ "recordTime===" + cursor.getString(cursor.getColumnIndex("recordTime")));
				Logger.log(Log.DEBUG,
						"do====text====="
								+ "recordCount===" + cursor.getInt(cursor.getColumnIndex("recordCount")));
				info.setImageName(cursor.getString(cursor.getColumnIndex("sub_imagename")));
				info.setSubContent(cursor.getString(cursor.getColumnIndex("sub_content")));
				info.setPageIndex(cursor.getInt(cursor.getColumnIndex("is_sub")));
				info.setUserJid(cursor.getString(cursor.getColumnIndex("userJID")));
				return info;
			}
		};
		// The left join combined with "b.subscribeId is not null" keeps only accounts that have a
		// record. Rows match case-insensitively on userJID = subscribeId and must have
		// subscribeType 0. Results run from newest recordTime, with ties broken by a._id, and at
		// most ten are returned. recordTime holds the text DateUtil.currentTimestamp produced, so
		// rows are ordered by that text.
		String sql = "select a._id,"
				+ "a.userJID,"
				+ "a.sub_imagename,"
				+ "a.sub_content,"
				+ "a.is_sub,"
				+ "b.subscribeId,"
				+ "b.recordTime, b.recordCount, b.subscribeType, b.orderId "
				+ "from already_sub a left join subscribe_record b on lower(a.userJID)=lower(b.subscribeId) where b.subscribeId is not null and b.subscribeType=0 order by b.recordTime desc,a._id asc LIMIT 10";
		pushs = sqlTemplate.queryList(rowMapper, sql, null);
		// Ensures a non-null list is returned even when queryList gives null.
		if (null == pushs) {
			pushs = new ArrayList<SubscribeMainBean>();
		}

		return pushs;
	}

	public boolean hasUser(String userJid) {
		SQLiteTemplate sqlTemplate = SQLiteTemplate.newInstance(database, false);
		// Matches userJID exactly, whatever the is_sub value.
		String wherePhrase = "userJID=? ";
		String[] whereArgs = new String[] { userJid };
		return sqlTemplate.countEntries("already_sub", wherePhrase,
				whereArgs).intValue() > 0;
	}

	public boolean isSubscribed(String userJid) {
		SQLiteTemplate sqlTemplate = SQLiteTemplate.newInstance(database, false);
		// Requires an exact match and is_sub=1, so a row with is_sub 0 or NULL counts for hasUser
		// but not here.
		String wherePhrase = "userJID=? and "
				+ "is_sub=1";
		String[] whereArgs = new String[] { userJid };
		return sqlTemplate.countEntries("already_sub", wherePhrase,
				whereArgs).intValue() > 0;
	}

	public int getSubState(String userJid) {
		SQLiteTemplate sqlTemplate = SQLiteTemplate.newInstance(database, false);
		RowMapper<Integer> rowMapper = new RowMapper<Integer>() {
			@Override
			public Integer mapRow(Cursor c, int arg1) {
				int cnt = c.getInt(c.getColumnIndex("sub"));
				return cnt;
			}
		};
		// ifnull turns a NULL is_sub into 1, and the alias sub is the name the mapper reads.
		String selectColumn = "ifnull(is_sub,1) sub";
		String wherePhrase = "userJID=?";
		String[] whereArgs = new String[] { userJid };

		Integer result = sqlTemplate.queryObject(rowMapper,
				"already_sub", new String[] { selectColumn }, wherePhrase,
				whereArgs, null, null, null, null);
		// With no row the result is 0; a row with NULL is_sub gives 1.
		return result != null ? result.intValue() : 0;
	}

	/**
	 * infolist must not be null. Every row is written with is_sub=1 and keyed on userJID. selranoID
	 * is derived, never taken from info.
	 */
	public void saveAll(List<SubscribeMainBean> infolist) {
		SQLiteTemplate sqlTemplate = SQLiteTemplate.newInstance(database, false);
		// Builds one ContentValues per bean with the same columns as saveRecord, then writes them
		// all in a single upsertAllConditional call.
		List<ContentValues> values = new ArrayList<ContentValues>();
		ContentValues cv;
		for(SubscribeMainBean info : infolist){
			cv= new ContentValues();
			cv.put("sub_imagename", info.getImageName());
			cv.put("update_time", info.getSubscribeCode());
			cv.put("is_propelling", info.getPageSize());
			cv.put("sub_content", info.getSubContent());
			cv.put("userJID", info.getUserJid());
			cv.put("auto_create_shortcut", info.getSubscribeTitle());
			cv.put("dia_home_url", info.getDialogUrl());
			// Always set to 1, whatever pageIndex holds, even though readers map is_sub back into
			// pageIndex.
			cv.put("is_sub", 1);
			cv.put("sub_summary", info.getSubSummary());
			// selranoID is "public_" plus userJid, with the login domain added by
			// StringUtil.addDomain. getBySelranoId looks rows up by this value.
			cv.put("selranoID", StringUtil.addDomain(
					"public_" + info.getUserJid(),
					SelranoUtil.getLoginConfig(context).getDomain()));
			cv.put("platform_organ", info.getStatus());
			values.add(cv);
		}
		
		// userJID is the key column for every row; the false argument is passed through to
		// SQLiteTemplate.
		sqlTemplate.upsertAllConditional("already_sub", values, "userJID", false);
	}

	public void saveRecord(SubscribeMainBean info) {
		Logger.log(Log.DEBUG, "zqw   sub   savebean--->" + info);
		SQLiteTemplate sqlTemplate = SQLiteTemplate.newInstance(database, false);
		
		ContentValues cv = new ContentValues();
		cv.put("sub_imagename", info.getImageName());
		cv.put("is_propelling", info.getPageSize());
		cv.put("update_time", info.getSubscribeCode());
		cv.put("sub_content", info.getSubContent());
		cv.put("userJID", info.getUserJid());
		cv.put("auto_create_shortcut", info.getSubscribeTitle());
		cv.put("dia_home_url", info.getDialogUrl());
		// Always set to 1, so saving an account that was stored with 0 marks it subscribed again.
		cv.put("is_sub", 1);
		cv.put("sub_summary", info.getSubSummary());
		// Follows the same selranoID rule as saveAll, which getBySelranoId and findByName depend
		// on.
		cv.put("selranoID", StringUtil.addDomain(
						"public_" + info.getUserJid(),
						SelranoUtil.getLoginConfig(context).getDomain()));
		cv.put("platform_organ", info.getStatus());
		
		// Inserts the row, or replaces the one that has the same userJID.
		sqlTemplate.upsertByKey("already_sub", cv, "userJID");
	}

	public void saveSubscribeRecord(String subscribeId, int subscribeType) {
		Logger.log(Log.DEBUG, "do====saveSubscribeRecord====subscribeId=="
				+ subscribeId);

		SQLiteTemplate sqlTemplate = SQLiteTemplate.newInstance(database, false);
		// For an existing id this refreshes recordTime and adds 1 to recordCount, and
		// subscribeType stays as first stored. A new id starts with count 1, orderId 0 and the
		// given type. For example, three calls for one id leave recordCount at 3.
		if (hasSubscribeRecord(subscribeId)) {
			sqlTemplate
					.executeWithArgs(
							"update subscribe_record set recordTime =?,recordCount = recordCount+1 where  subscribeId=?;",
							new String[] { DateUtil.currentTimestamp(), subscribeId });
		} else {
			ContentValues cv = new ContentValues();
			cv.put("subscribeId", subscribeId);
			cv.put("recordTime", DateUtil.currentTimestamp());
			cv.put("recordCount", 1);
			cv.put("subscribeType", subscribeType);
			cv.put("orderId", 0);

			sqlTemplate.insert("subscribe_record", cv);
		}
	}

	public void updatePropelling(SubscribeMainBean info, int pageSize) {
		SQLiteTemplate sqlTemplate = SQLiteTemplate.newInstance(database, false);
		
		ContentValues values = new ContentValues();
		// Changes only is_propelling. info supplies just the userJid key, and readers map this
		// column back into pageSize.
		values.put("is_propelling", pageSize);
		
		String whereClause = "userJID=? ";
		String[] whereArgs = new String[] { info.getUserJid() };
		sqlTemplate.update2("already_sub", values, whereClause, whereArgs);
	}

	/** The subscribed public account with this name, or null. */

	public SubscribeMainBean findByName(String name) {

		// Scans the subscribed rows in order and compares the name with subscribeName, which
		// readers fill from selranoID, so the name must be the full "public_" value with the
		// domain. A null name returns null.
		for (SubscribeMainBean bean : getAllSubscribed()) {

			if (name != null && name.equals(bean.getSubscribeName())) {

				return bean;

			}

		}

		return null;

	}

	/** The instance (the login config is the one the first call's context gives; see getInstance(Context)). */
	public static SubscribeManager getInstance(Context context, PreferenceConfig config) {
		// Ignores config and delegates to the single-argument form.
		return getInstance(context);
	}

	/** Drops the instance, so the next getInstance opens the then signed-in user's database. */
	public void release() {
		// Clears only instance; the static database keeps its value until the next constructor
		// replaces it.
		instance = null;
	}
}
