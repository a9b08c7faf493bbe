/*
 * Stores, per user, the device phone contacts and the recommended friends in a local database
 * selected from the service URL and the logged-in staff number. Phone contacts go into
 * phone_contact, keyed by phone number and stamped with update_time, which getLastUpdateTime and
 * getContactsUpdatedAfter read for incremental queries. Recommended friends go into
 * recommend_info, where one JID may have several rows; getRecommendFriends reads only the newest
 * row per JID and joins it with vcard_info for avatars. All methods share the static database
 * field, which the constructor must have set before any query runs, including the static
 * getLastUpdateTime.
 */
package app.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import app.database.DatabaseManager;
import app.database.SQLiteTemplate;
import logging.Logger;
import app.model2.ContactDetail;
import app.util.SelranoUtil;
import util.StringUtil;

import com.raltarel.civetphone.util.civetjni.ConfigProperty;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RecommendManager {

	public static RecommendManager instance = null;
	public static DatabaseManager database;

	/**
	 * The database key uses the same environment rule as the other store managers: an "ite" prefix
	 * for a URL containing qa, an "internal" prefix for one containing 10.134, and the bare staff
	 * number otherwise.
	 */
	public RecommendManager(Context context) {
		String staffNo = "";
		if (ConfigProperty.resolveWsUrl().toLowerCase().contains("qa")) { // 测试环境
			staffNo = "ite" + SelranoUtil.getLoginConfig(context).getStaffNo();
		} else if (!ConfigProperty.resolveWsUrl().contains("10.134")) { // 正式环境
			staffNo = SelranoUtil.getLoginConfig(context).getStaffNo();
		} else { // 内网环境
			staffNo = "internal" + SelranoUtil.getLoginConfig(context).getStaffNo();
		}
		database = DatabaseManager.getInstance(context, staffNo);
	}

	/**
	 * Lazily created; the first caller's context fixes the database until resetInstance, release
	 * or reset clears instance.
	 */
	public static RecommendManager getInstance(Context context) {
		if (instance == null) {
			instance = new RecommendManager(context);
		}
		return instance;
	}

	/**
	 * Static, yet it depends on database having been set by a constructor. max() always yields
	 * exactly one row, and its value is null when phone_contact is empty.
	 */
	public static String getLastUpdateTime() {
		SQLiteTemplate template = SQLiteTemplate.newInstance(database, false);
		return template.rawQueryObject(new SQLiteTemplate.RowMapper<String>() {
			@Override
			public String mapRow(Cursor rs, int num) {
				return rs.getString(rs.getColumnIndex("update_time"));
			}
		}, "select max(update_time) as update_time from phone_contact order by update_time desc", null);
	}

	/**
	 * Deletes every recommended friend, whatever its JID or status.
	 */
	public void clearRecommendFriends() {
		String sql = "delete from recommend_info";
		SQLiteTemplate template = SQLiteTemplate.newInstance(database, false);
		template.execute(sql);
		Logger.log(Log.DEBUG, "RecommendManager-----deleteAllRecommendFriends----result=");
	}

	/**
	 * Removes every phone_contact row with this phone number, so duplicates are cleared together;
	 * the deleted row count is returned.
	 */
	public int deleteContact(ContactDetail contact) {
		String where = "phone_num = ? ";
		String[] wheres = new String[]{contact.getPhoneNumber()};
		SQLiteTemplate template = SQLiteTemplate.newInstance(database, false);
		return template.deleteWithLog("phone_contact", where, wheres);
	}

	/**
	 * Clears only the cached instance; the static database stays set until the next constructor
	 * call replaces it.
	 */
	public void resetInstance() {
		instance = null;
	}

	public List<ContactDetail> getPhoneContacts() {
		SQLiteTemplate template = SQLiteTemplate.newInstance(database, false);
		List<ContactDetail> list = template.queryList(new SQLiteTemplate.RowMapper<ContactDetail>() {
			@Override
			public ContactDetail mapRow(Cursor rs, int num) {
				ContactDetail contact = new ContactDetail();
				contact.setPhoneNumber(rs.getString(rs.getColumnIndex("phone_num")));
				contact.setNickname(rs.getString(rs.getColumnIndex("name")));
				return contact;
			}
		}, "select phone_num,name from phone_contact ", null);
		return list;
	}

	public List<ContactDetail> getRecommendFriends(String jid) {
		// The inner query keeps, for each JID, only its row with the highest _id, then drops rows
		// with user_status 3 and the caller's own JID. A left join keeps friends that have no
		// vcard_info row, and the newest rows come first.
		String sql = "select a.*,b.head_url as headurl from (select * from recommend_info where _id in (select max(_id) from recommend_info group by JID)  and user_status !=3 and JID != ?) a left join vcard_info b on a.JID = b.JID order by a._id desc;";
		Logger.log(Log.DEBUG, "dev sql ==>" + sql);
		SQLiteTemplate template = SQLiteTemplate.newInstance(database, false);
		List<ContactDetail> list = template.queryList(new SQLiteTemplate.RowMapper<ContactDetail>() {
			@Override
			public ContactDetail mapRow(Cursor rs, int num) {
				ContactDetail contact = new ContactDetail();
				contact.setNickname(rs.getString(rs.getColumnIndex("phonename")));
				String url = rs.getString(rs.getColumnIndex("headurl"));
				// The vcard avatar wins when present; a null or blank head_url falls back to the
				// head value stored with the recommendation.
				if (StringUtil.isBlank(url)) {
					contact.setDepartment(rs.getString(rs.getColumnIndex("head")));
				} else {
					contact.setDepartment(url);
				}
				contact.setEmailAddress(rs.getString(rs.getColumnIndex("JID")));
				contact.setPriority(rs.getInt(rs.getColumnIndex("user_status")));
				contact.setJobTitle(rs.getString(rs.getColumnIndex("title_type")));
				contact.setAddress(rs.getString(rs.getColumnIndex("title_content")));
				contact.setWebsite(rs.getString(rs.getColumnIndex("subtitle_type")));
				contact.setNote(rs.getString(rs.getColumnIndex("subtitle_content")));
				return contact;
			}
		}, sql, new String[]{String.valueOf(jid)});
		if (list != null) {
			return list;
		}
		return null;
	}

	/**
	 * A null or empty lastTime returns every phone contact. Otherwise only rows whose update_time
	 * is greater than lastTime are returned, for example those after the value from
	 * getLastUpdateTime.
	 */
	public List<ContactDetail> getContactsUpdatedAfter(String lastTime) {
		String sql = "select phone_num,name from phone_contact ";
		String[] wheres = null;
		boolean reset = false;
		if (!TextUtils.isEmpty(lastTime)) {
			reset = true;
		}
		if (reset) {
			wheres = new String[]{lastTime};
			sql += " where update_time > ? ";
		}
		SQLiteTemplate template = SQLiteTemplate.newInstance(database, false);
		List<ContactDetail> list = template.queryList(new SQLiteTemplate.RowMapper<ContactDetail>() {
			@Override
			public ContactDetail mapRow(Cursor rs, int num) {
				ContactDetail contact = new ContactDetail();
				contact.setPhoneNumber(rs.getString(rs.getColumnIndex("phone_num")));
				contact.setNickname(rs.getString(rs.getColumnIndex("name")));
				return contact;
			}
		}, sql, wheres);
		return list;
	}

	/**
	 * The insert runs in a transaction that is marked successful only after it completes. If
	 * anything throws, false is returned, but the finally block still runs first and ends the
	 * transaction without the success mark, so it rolls back.
	 */
	public boolean saveContact(ContactDetail contact) {
		SQLiteDatabase db = null;
		try{
			db = database.getDatabase();
			db.beginTransaction();
			ContentValues values = new ContentValues();
			values.put("phone_num", contact.getPhoneNumber());
			values.put("name", contact.getNickname());
			db.insert("phone_contact", null, values);
			db.setTransactionSuccessful();
		} catch (Exception e){
			return false;
		} finally {
			if ((db != null) && (db.isOpen())) {
				if (db.inTransaction()) {
					db.endTransaction();
				}
				// The database handle is closed after every call, on success and on failure.
				db.close();
			}
		}
		return true;
	}

	/**
	 * Matches on the nickname stored as phonename, not on JID.
	 */
	public boolean hasRecommendFriend(ContactDetail recommendFriend) {
		String sql = "select 1 from recommend_info where phonename=?";
		SQLiteTemplate template = SQLiteTemplate.newInstance(database, false);
		Integer result = template.countRows(sql, new String[]{recommendFriend.getNickname()});
		return result > 0;
	}

	/**
	 * The email address is stored as the JID, lowercased with Locale.ENGLISH so that the stored
	 * value does not depend on the device locale. A null address throws NullPointerException.
	 */
	public long insertRecommendFriend(ContactDetail recommendFriend) {
		SQLiteTemplate template = SQLiteTemplate.newInstance(database, false);
		ContentValues values = new ContentValues();
		values.put("phonename", recommendFriend.getNickname());
		values.put("JID", recommendFriend.getEmailAddress().toLowerCase(Locale.ENGLISH));
		values.put("head", recommendFriend.getDepartment());
		values.put("title_type", recommendFriend.getJobTitle());
		values.put("title_content", recommendFriend.getAddress());
		values.put("subtitle_type", recommendFriend.getWebsite());
		values.put("subtitle_content", recommendFriend.getNote());
		return template.insert("recommend_info", values);
	}

	/**
	 * Rows are keyed on JID through the " JID=?" clause and the JID key column. Unlike
	 * updateRecommendFriend, user_status is not written, so existing statuses are not changed.
	 */
	public int updateRecommendFriends(List<ContactDetail> list) {
		SQLiteTemplate template = SQLiteTemplate.newInstance(database, false);
		List<ContentValues> cols = new ArrayList<>();
		for (ContactDetail recommend : list) {
			ContentValues values = new ContentValues();
			values.put("phonename", recommend.getNickname());
			values.put("JID", recommend.getEmailAddress().toLowerCase(Locale.ENGLISH));
			values.put("title_type", recommend.getJobTitle());
			values.put("title_content", recommend.getAddress());
			values.put("subtitle_type", recommend.getWebsite());
			values.put("subtitle_content", recommend.getNote());
			values.put("head", recommend.getDepartment());
			cols.add(values);
		}
		int updateRows = template.upsertBatch("recommend_info", cols, " JID=?", new String[]{"JID"});
		return updateRows;
	}

	/**
	 * Each contact replaces any stored row with the same phone number: the delete runs first, then
	 * the insert. A failed insert is not reported to the caller.
	 */
	public void saveContacts(List<ContactDetail> ContactList) {
		for (ContactDetail contactDetail : ContactList) {
			deleteContact(contactDetail);
			saveContact(contactDetail);
		}
	}

	/**
	 * Matches rows by phonename rather than JID and resets user_status to 0, so a friend hidden by
	 * status 3 appears again in getRecommendFriends.
	 */
	public long updateRecommendFriend(ContactDetail recommendFriend) {
		SQLiteTemplate template = SQLiteTemplate.newInstance(database, false);
		ContentValues values = new ContentValues();
		values.put("phonename", recommendFriend.getNickname());
		values.put("JID", recommendFriend.getEmailAddress().toLowerCase(Locale.ENGLISH));
		values.put("head", recommendFriend.getDepartment());
		values.put("user_status", 0);
		values.put("title_type", recommendFriend.getJobTitle());
		values.put("title_content", recommendFriend.getAddress());
		values.put("subtitle_type", recommendFriend.getWebsite());
		values.put("subtitle_content", recommendFriend.getNote());
		String where = "phonename = ? ";
		String[] wheres = new String[]{recommendFriend.getNickname()};
		long updateCount = template.update2("recommend_info", values, where, wheres);
		return updateCount;
	}

	/**
	 * The jid is compared as given, while the insert and update methods here store JIDs
	 * lowercased.
	 */
	public void updateUserStatus(int status, String jid) {
		SQLiteTemplate template = SQLiteTemplate.newInstance(database, false);
		ContentValues values = new ContentValues();
		values.put("user_status", status);
		String where = "JID=?";
		String[] wheres = new String[]{jid};
		template.update2("recommend_info", values, where, wheres);
	}

	/**
	 * Same effect as reset: only the cached instance is cleared, and the next getInstance builds a
	 * new manager that reads the login config again.
	 */
	public void release() {

		resetInstance();

	}

	public void reset() {

		resetInstance();

	}
}
