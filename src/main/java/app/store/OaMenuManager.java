/*
 * Keeps a per-user local store of advertisement entries and translates their menu labels into the
 * current display language. The constructor chooses a per-environment database key from the
 * service URL and the logged-in staff number, and stores the result in the static database field
 * that every query here uses. Ad rows are read into ContactInfo objects with their fields reused,
 * and each label id is resolved through getMenuNameByName. That lookup tries the language table by
 * message id, then an in-memory cache, then a match on any translation.
 */
package app.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import app.database.DatabaseManager;
import app.database.SQLiteTemplate;
import logging.Logger;
import app.model2.ContactInfo;
import app.model2.LanguageEntry;
import app.util.SelranoUtil;

import com.raltarel.civetphone.util.civetjni.ConfigProperty;

import java.util.ArrayList;
import java.util.List;

public class OaMenuManager {

	public static OaMenuManager instance = null;
	public static DatabaseManager database;

	/**
	 * The staff number is prefixed by environment: with staff number 123, a URL containing "QA"
	 * gives "ite123", a URL containing "10.134" but not "qa" gives "internal123", and any other
	 * URL gives "123". The "qa" test runs first and ignores case, so a URL with both substrings
	 * takes the "ite" branch.
	 */
	public OaMenuManager(Context context) {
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
	 * Created lazily on first use, so only the first caller's context picks the database; contexts
	 * passed on later calls are ignored until instance is set back to null.
	 */
	public static OaMenuManager getInstance(Context context) {
		if (instance == null) {
			instance = new OaMenuManager(context);
		}
		return instance;
	}
	
	/**
	 * Columns are loaded into ContactInfo fields whose names do not match them: img_url goes to
	 * nickname, action_uri to phone, oa_ad_id to avatar URL, and _id goes through refresh.
	 */
	public List<ContactInfo> getOaAdList() {
		SQLiteTemplate template = SQLiteTemplate.newInstance(database, false);
		List<ContactInfo> list = template.queryList(new SQLiteTemplate.RowMapper<ContactInfo>() {
			@Override
			public ContactInfo mapRow(Cursor rs, int num) {
				ContactInfo contactInfo = new ContactInfo();
				contactInfo.setNickname(rs.getString(rs.getColumnIndex("img_url")));
				contactInfo.setPhone(rs.getString(rs.getColumnIndex("action_uri")));
				contactInfo.refresh(rs.getString(rs.getColumnIndex("_id")));
				contactInfo.setAvatarUrl(rs.getString(rs.getColumnIndex("oa_ad_id")));
				// The stored name_id is not kept as it is; the remark receives the translated
				// label, or an empty string when no translation is found.
				contactInfo.setRemark(getMenuNameFor(OaMenuManager.this, rs.getString(rs.getColumnIndex("name_id"))));
				return contactInfo;
			}
		}, "SELECT * FROM oa_ad ", null);
		Logger.log(Log.DEBUG, "do===oa=====query oabean==" + list.size());
		return list;
	}
	
	/**
	 * Static bridge that lets the anonymous row mapper in getOaAdList reach the enclosing
	 * instance's lookup.
	 */
	public static String getMenuNameFor(OaMenuManager oaMenuManager, String name) {
		return oaMenuManager.getMenuNameByName(name);
	}

	/**
	 * Resolution order is a database match on msgId, then OaMenuManager2.languageCache keyed by
	 * the same name, then a database row where any translation equals the name. The first entry
	 * found is rendered for the current language type.
	 */
	public final String getMenuNameByName(String name) {
		Logger.log(Log.DEBUG, "OaMenuManager.getMenuNameByName-----name" + name);
		LanguageEntry en = findLanguageByMsgId(name);
		if (en == null) {
			en = OaMenuManager2.languageCache.get(name);
		}
		if (en != null) {
			Logger.log(Log.DEBUG, "OaMenuManager.getMenuNameByName-----language" + SelranoUtil.getLanguageType());
			if (SelranoUtil.getLanguageType().equals("cn")) {
				return en.getCn();
			}	
			if (SelranoUtil.getLanguageType().equals("tw")) {
				return en.getTw();
			}	
			if (SelranoUtil.getLanguageType().equals("en")) {
				return en.getEn();
			}	
			if (SelranoUtil.getLanguageType().equals("ja")) {
				return en.getJp();
			}	
			// A language type other than cn, tw, en or ja falls back to the simplified Chinese
			// text; for example "fr" returns getCn().
			return en.getCn();
		}
		Logger.log(Log.DEBUG, "OaMenuManager.getMenuNameByName-----return===" + name);
		// Reached only when neither the msgId lookup nor the cache produced an entry, so the name
		// is treated as text that is already translated.
		en = findLanguageByAnyName(name);
		if (en != null) {
			if (SelranoUtil.getLanguageType().equals("cn")) {
				return en.getCn();
			}	
			if (SelranoUtil.getLanguageType().equals("tw")) {
				return en.getTw();
			}	
			if (SelranoUtil.getLanguageType().equals("en")) {
				return en.getEn();
			}	
			if (SelranoUtil.getLanguageType().equals("ja")) {
				return en.getJp();
			}	
			return en.getCn();
		}
		// Empty string, not null, when nothing matches, so callers can assign the result directly.
		return "";
	}


	/**
	 * Returns the row with the lowest _id when several rows share the msgId, and null when none
	 * does.
	 */
	public LanguageEntry findLanguageByMsgId(String msgId) {
		SQLiteTemplate template = SQLiteTemplate.newInstance(database, false);
		String sql = "select * from language_list where msgId = ? order by _id ";
		List<LanguageEntry> list = template.queryList(new SQLiteTemplate.RowMapper<LanguageEntry>() {
			@Override
			public LanguageEntry mapRow(Cursor rs, int num) {
				LanguageEntry entity = new LanguageEntry();
				entity.notifyChanged(rs.getInt(rs.getColumnIndex("_id")));
				entity.setMsgId(rs.getString(rs.getColumnIndex("msgId")));
				entity.setCn(rs.getString(rs.getColumnIndex("zh-cn")));
				entity.setEn(rs.getString(rs.getColumnIndex("en")));
				entity.setTw(rs.getString(rs.getColumnIndex("zh-tw")));
				entity.setJp(rs.getString(rs.getColumnIndex("jp")));
				entity.setUpdateTime(rs.getString(rs.getColumnIndex("updateTime")));
				return entity;
			}
		}, sql, new String[]{msgId});
		if ((list != null) && (list.size() > 0)) {
			return list.get(0);
		}
		return null;
	}
	
	public LanguageEntry findLanguageByAnyName(String name) {
		SQLiteTemplate template = SQLiteTemplate.newInstance(database, false);
		// The hyphenated column names must be bracket-quoted here, or SQLite would read zh-cn as
		// zh minus cn. One value is bound to each of the four placeholders.
		String sql = "select * from language_list where [zh-cn] = ? or en = ? or [zh-tw] = ? or jp = ? order by _id ";
		List<LanguageEntry> list = template.queryList(new SQLiteTemplate.RowMapper<LanguageEntry>() {
			@Override
			public LanguageEntry mapRow(Cursor rs, int num) {
				LanguageEntry entity = new LanguageEntry();
				entity.notifyChanged(rs.getInt(rs.getColumnIndex("_id")));
				entity.setMsgId(rs.getString(rs.getColumnIndex("msgId")));
				entity.setCn(rs.getString(rs.getColumnIndex("zh-cn")));
				entity.setEn(rs.getString(rs.getColumnIndex("en")));
				entity.setTw(rs.getString(rs.getColumnIndex("zh-tw")));
				entity.setJp(rs.getString(rs.getColumnIndex("jp")));
				entity.setUpdateTime(rs.getString(rs.getColumnIndex("updateTime")));
				return entity;
			}
		}, sql, new String[]{name, name, name, name});
		if ((list != null) && (list.size() > 0)) {
			return list.get(0);
		}
		return null;
	}

	/**
	 * Replaces the stored ads with the given list. A null or empty list does nothing, so the
	 * existing ads stay in place instead of being wiped.
	 */
	public void saveOaAds(List<ContactInfo> list) {
		if ((list != null) && (list.size() > 0)) {
			SQLiteTemplate template = SQLiteTemplate.newInstance(database, false);
			List<ContentValues> contentValues = new ArrayList<>();
			for (ContactInfo bean : list) {
				ContentValues values = new ContentValues();
				values.put("action_uri", bean.getPhone());
				values.put("img_url", bean.getNickname());
				values.put("oa_ad_id", bean.getAvatarUrl());
				// Remark is written back as name_id; on read, name_id is translated into remark by
				// getMenuNameFor.
				values.put("name_id", bean.getRemark());
				contentValues.add(values);
			}
			// An empty where clause and no arguments apply the delete to every row of oa_ad before
			// the new rows are inserted.
			int deleteCount = template.deleteBatch("oa_ad", "", new ArrayList<>());
			Logger.log(Log.DEBUG, "do========delete adBean===number==" + String.valueOf(deleteCount));
			template.insertAll("oa_ad", contentValues);
		}
	}

}
