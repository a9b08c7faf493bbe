/*
 * Stores say-hi messages in the msg_from_near table of a per-login SQLite database, which a lazily
 * created static instance picks once in the same way as the other store classes. Each row holds
 * sender and receiver jids, nicknames, content, msg_type, sayhi_action, reply time, head url and
 * sex. These columns are copied to and from MessageItem2 fields whose names do not match them.
 * msg_type steers the queries: countSayHiSenders counts type 1 rows, markAsRead turns them into
 * type 2, and the list queries skip type 3. countNear and countChats delete rows and return what
 * deleteWithLog returns.
 */
package app.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.raltarel.civetphone.util.civetjni.ConfigProperty;

import java.util.List;

import app.database.DatabaseManager;
import app.database.SQLiteTemplate;
import app.database.SQLiteTemplate.RowMapper;
import logging.Logger;
import app.model2.MessageItem2;
import app.util.SelranoUtil;

/**
 * Stores say-hi messages exchanged with nearby users.
 * 
 */
public class SayHiManager {

	public static SayHiManager instance;
	/**
	 * Static and shared by every caller; each construction replaces it.
	 */
	public static DatabaseManager database;
	
	/**
	 * Initialize this class to perform database operations.
	 * 
	 * @param context
	 */
	public SayHiManager(Context context) {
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

		database = DatabaseManager.getInstance(context, databaseName);
	}

	/**
	 * Returns the single instance of this class
	 * 
	 * @param context
	 * @return SayHiManager
	 */
	public static SayHiManager getInstance(Context context) {
		// Only the first call constructs the instance, so its context and login fix the database
		// from then on.
		if (instance == null) {
			instance = new SayHiManager(context);
		}
		return instance;
	}

	/**
	 * 删除附近人记录.
	 * 
	 * @return affected rows
	 */
	public long countNear() {
		SQLiteTemplate template = SQLiteTemplate.newInstance(database, false);
		// Matches every row whose _id is not -1, so this clears the table and returns the
		// deleteWithLog result widened to long.
		String selection = "_id!=-1 ";
		return template.deleteWithLog("msg_from_near", selection, null);
	}

	public long countChats(String userJid) {
		SQLiteTemplate template = SQLiteTemplate.newInstance(database, false);
		// Deletes each row in which the user is either the sender or the receiver.
		String selection = "from_jid = ?  or to_jid= ? ";
		String[] args = new String[] { userJid, userJid };
		return template.deleteWithLog("msg_from_near", selection, args);
	}

	public List<MessageItem2> getRecentSayHis(String userJid) {
		SQLiteTemplate sqlTemplate = SQLiteTemplate.newInstance(database, false);
		// This mapping is shared by all three readers and is the inverse of insertSayHi:
		// msg_content to summary, from_jid to subject, to_jid to sender, _id to width, to_nickname
		// to timestamp, msg_type to index, from_nickname to body, sayhi_action to rowId,
		// reply_time to icon, head_url to footer and sex to link.
		RowMapper<MessageItem2> mapper = new RowMapper<MessageItem2>() {
			@Override
			public MessageItem2 mapRow(Cursor cursor, int num) {
				MessageItem2 repay = new MessageItem2();
				repay.setSummary(cursor.getString(cursor.getColumnIndex("msg_content")));
				repay.setSubject( cursor.getString(cursor.getColumnIndex("from_jid")));
				repay.setSender(cursor.getString(cursor.getColumnIndex("to_jid")));
				repay.setWidth(cursor.getInt(cursor.getColumnIndex("_id")));
				repay.setTimestamp( cursor.getString(cursor.getColumnIndex("to_nickname")));
				repay.setIndex( cursor.getInt(cursor.getColumnIndex("msg_type")));
				repay.setBody(cursor.getString(cursor.getColumnIndex("from_nickname")));
				repay.setRowId( cursor.getInt(cursor.getColumnIndex("sayhi_action")));
				repay.setIcon(cursor.getString(cursor.getColumnIndex("reply_time")));
				repay.setFooter(cursor.getString(cursor.getColumnIndex("head_url")));
				repay.setLink(cursor.getString(cursor.getColumnIndex("sex")));
				return repay;
			}
		};

		// The subquery takes the highest _id per sender over the whole table, before the to_jid
		// and type filters. A sender is therefore listed only when their newest row overall was
		// sent to this user and is not type 3. For example, if sender A has row 5 sent to this
		// user and row 9 sent to someone else, A is left out.
		String sql = "select * from msg_from_near where _id in(select max(_id) from msg_from_near group by from_jid)and to_jid=? and msg_type!=3";
		return sqlTemplate.queryList(mapper, sql,
				new String[] { userJid });
	}
	
	public List<MessageItem2> getRecentMessages(String userJid) {
		SQLiteTemplate sqlTemplate = SQLiteTemplate.newInstance(database, false);
		RowMapper<MessageItem2> mapper = new RowMapper<MessageItem2>() {
			@Override
			public MessageItem2 mapRow(Cursor cursor, int num) {
				MessageItem2 repay = new MessageItem2();
				repay.setSummary(cursor.getString(cursor.getColumnIndex("msg_content")));
				repay.setSubject(cursor.getString(cursor.getColumnIndex("from_jid")));
				repay.setSender(cursor.getString(cursor.getColumnIndex("to_jid")));
				repay.setWidth(cursor.getInt(cursor.getColumnIndex("_id")));
				repay.setTimestamp( cursor.getString(cursor.getColumnIndex("to_nickname")));
				repay.setIndex( cursor.getInt(cursor.getColumnIndex("msg_type")));
				repay.setBody(cursor.getString(cursor.getColumnIndex("from_nickname")));
				repay.setIcon(cursor.getString(cursor.getColumnIndex("reply_time")));
				repay.setRowId( cursor.getInt(cursor.getColumnIndex("sayhi_action")));
				repay.setFooter( cursor.getString(cursor.getColumnIndex("head_url")));
				repay.setLink(cursor.getString(cursor.getColumnIndex("sex")));
				return repay;
			}
		};

		// Returns the newest three rows by _id in which the user is sender or receiver, leaving
		// out type 3; "limit 0,3" means offset 0 and count 3.
		String sql = "select * from msg_from_near where (to_jid=?  or from_jid =?)   and msg_type!=3  order by _id desc limit 0,3";
		return sqlTemplate.queryList(mapper, sql,
				new String[] { userJid, userJid });
	}

	public MessageItem2 getLatestMessage(String userJid) {
		SQLiteTemplate sqlTemplate = SQLiteTemplate.newInstance(database, false);
		RowMapper<MessageItem2> mapper = new RowMapper<MessageItem2>() {
			@Override
			public MessageItem2 mapRow(Cursor cursor, int num) {
				MessageItem2 messageItem = new MessageItem2();
				messageItem.setSummary(cursor.getString(cursor.getColumnIndex("msg_content")));
				messageItem.setSubject(cursor.getString(cursor.getColumnIndex("from_jid")));
				messageItem.setSender(cursor.getString(cursor.getColumnIndex("to_jid")));
				messageItem.setWidth(cursor.getInt(cursor.getColumnIndex("_id")));
				messageItem.setTimestamp(cursor.getString(cursor.getColumnIndex("to_nickname")));
				messageItem.setIndex(cursor.getInt(cursor.getColumnIndex("msg_type")));
				messageItem.setBody(cursor.getString(cursor.getColumnIndex("from_nickname")));
				messageItem.setIcon(cursor.getString(cursor.getColumnIndex("reply_time")));
				messageItem.setRowId(cursor.getInt(cursor.getColumnIndex("sayhi_action")));
				messageItem.setFooter(cursor.getString(cursor.getColumnIndex("head_url")));
				messageItem.setLink(cursor.getString(cursor.getColumnIndex("sex")));
				return messageItem;
			}
		};

		// SQLite fills the bare d.* columns of a max() query from the row that holds the maximum,
		// so this returns the newest row sent by the user. The order by acts on that single result
		// row.
		String sql = "select  max(_id) ,d.*   from msg_from_near  as d  where  from_jid =?  order by _id desc  ";
		return sqlTemplate.rawQueryObject(mapper, sql, new String[] { userJid });
	}

	public Integer countSayHiSenders(String userJid) {
		SQLiteTemplate sqlTemplate = SQLiteTemplate.newInstance(database, false);
		// Counts the distinct senders of type 1 rows sent to this user, given that countRows
		// counts the query's rows. Once markAsRead has run, this yields 0.
		String sql = "select  distinct (from_jid) from msg_from_near  where  msg_type=1 and  to_jid= ?";
		String[] args = new String[] { userJid };

		return sqlTemplate.countRows(sql, args);
	}

	public long insertSayHi(MessageItem2 msg) {
		Logger.log(Log.DEBUG, "hm12----SayHiManager----insertSayHi   start");
		SQLiteTemplate sqlTemplate = SQLiteTemplate.newInstance(database, false);
		ContentValues cv = new ContentValues();
		cv.put("from_jid", msg.getSubject());
		cv.put("to_jid", msg.getSender());
		cv.put("to_nickname", msg.getTimestamp());
		cv.put("from_nickname", msg.getBody());
		cv.put("msg_content", msg.getSummary());
		cv.put("msg_type", msg.getIndex());
		cv.put("sex", msg.getLink());
		// head_url is left unset for type -1 rows, so those rows keep the column's default value.
		if (msg.getIndex() != -1) {
			cv.put("head_url", msg.getFooter());
		}
		cv.put("sayhi_action", msg.getRowId());
		cv.put("reply_time", msg.getIcon());
		// The insert result is boxed and then unboxed to the long return type.
		return Long
				.valueOf(sqlTemplate.insert("msg_from_near", cv));
	}

	public int updateSayHiAction(String fromJid, String toJid, int action) {
		SQLiteTemplate sqlTemplate = SQLiteTemplate.newInstance(database, false);
		ContentValues values = new ContentValues();
		values.put("sayhi_action", action);
		// Changes every row sent from fromJid to toJid, and only in that direction.
		String wherePhrase = "from_jid = ? and to_jid= ? ";
		String[] whereArgs = new String[] { fromJid, toJid };
		return sqlTemplate.update2("msg_from_near", values, wherePhrase,
				whereArgs);
	}

	public int markAsRead(String userJid) {
		SQLiteTemplate sqlTemplate = SQLiteTemplate.newInstance(database, false);
		ContentValues values = new ContentValues();
		// Turns every type 1 row addressed to the user into type 2, which stops countSayHiSenders
		// from counting them, and returns the number of rows changed.
		values.put("msg_type", 2);

		String wherePhrase = "msg_type = 1 and to_jid=? ";
		String[] whereArgs = new String[] { userJid};
		return sqlTemplate.update2("msg_from_near", values, wherePhrase,
				whereArgs);
	}
}
