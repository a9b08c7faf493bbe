/*
 * Stores and reads broadcast messages in a per-account SQLite database. Each broadcast is one row
 * in im_msg_his with room_type 3, and its recipients are rows in im_brocast_user whose msg_id
 * equals that row's message_id. insertBroadcastMsg writes both kinds of row. getAllBroadcastMsgs
 * reads the messages and calls queryBroadcastUsers once per message to fetch its recipients. The
 * delete methods remove both kinds of row by the same id, and a lazily created singleton shares a
 * static database helper that each construction overwrites.
 */
package app.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.raltarel.civetphone.util.civetjni.ConfigProperty;

import java.util.List;
import java.util.UUID;

import app.database.DatabaseManager;
import app.database.SQLiteTemplate;
import app.database.SQLiteTemplate.RowMapper;
import logging.Logger;
import app.model2.ContentItem;
import app.util.SelranoUtil;
import util.StringUtil;

public class BroadcastManager {

	/**
	 * Created by the first getInstance call, with no locking; later calls return it even when
	 * given a different Context.
	 */
	public static BroadcastManager instance;
	/**
	 * Static, so each construction replaces the helper used by every method of the class.
	 */
	public static DatabaseManager dbHelper;
	public Context context;
	public static BroadcastManager getInstance(Context context) {
		if (instance == null) {
			instance = new BroadcastManager(context);
		}
		return instance;
	}

	public BroadcastManager(Context context) {
		// The database name is the login account, prefixed with "ite" when the lower-cased service
		// URL contains "qa", otherwise with "internal" when the URL contains "10.134"; only the
		// first test ignores case.
		if (ConfigProperty.resolveWsUrl().toLowerCase().contains("qa")) {
			dbHelper = DatabaseManager.getInstance(context, "ite" + SelranoUtil.getLoginConfig(context).getUserAccount());
		} else {
			if (ConfigProperty.resolveWsUrl().contains("10.134"))
				dbHelper = DatabaseManager.getInstance(context, "internal" + SelranoUtil.getLoginConfig(context).getUserAccount());
			else
				dbHelper = DatabaseManager.getInstance(context, SelranoUtil.getLoginConfig(context).getUserAccount());
		}
		// Kept for insertBroadcastMsg, which looks up recipient display names through
		// ContacterManager.
		this.context = context;
	}
    public void clearAll(){
		SQLiteTemplate st = SQLiteTemplate.newInstance(dbHelper,false);
		// Two separate statements clear every recipient row and every room_type 3 message, with no
		// transaction around them.
		st.execute("delete from im_brocast_user");
		st.execute("delete  from  im_msg_his where room_type = 3;");
	}
	public void deleteBroadcastMsg(String msgId) {
		SQLiteTemplate st = SQLiteTemplate.newInstance(dbHelper,false);

		// Recipients are deleted first, then the message; one id serves both because
		// insertBroadcastMsg stores message_id as the recipients' msg_id.
		st.deleteWithLog("im_brocast_user", "msg_id = ?", new String[]{msgId});
		st.deleteWithLog("im_msg_his", "room_type = 3 and message_id = ?", new String[]{msgId});
	}

	public List<ContentItem> getAllBroadcastMsgs(){
		SQLiteTemplate st = SQLiteTemplate.newInstance(dbHelper, false);
		// Oldest first, ordered by msg_time as stored.
		String sql = "select * from im_msg_his  where room_type =3 order by msg_time";
		return st.queryList(new RowMapper<ContentItem>() {

			@Override
			public ContentItem mapRow(Cursor rs, int rowNum) {
				// Fields are reused: title holds the content, author the send time, count the
				// content type, summary the message id, and tags the recipient accounts.
				ContentItem item = new ContentItem();
				item.setTitle(rs.getString(rs.getColumnIndex("content")));//广播发送的内容
				item.setAuthor(rs.getString(rs.getColumnIndex("msg_time")));//发送的时间
				item.setCount(rs.getInt(rs.getColumnIndex("content_type")));//广播发送的消息类型
				item.setSummary(rs.getString(rs.getColumnIndex("message_id")));
				String messageId = rs.getString(rs.getColumnIndex("message_id"));
				// Adds one query per message row, so N broadcasts cost N+1 queries.
				item.setTags(listBroadcastUsers(BroadcastManager.this,messageId));
				return item;
			}
		}, sql, null);
	}

	public static List<String> listBroadcastUsers(BroadcastManager broadcastManager, String messageId) {
		return broadcastManager.queryBroadcastUsers(messageId);
	}


	/**
	 *
	 * 通过不同的广播id取到不同的联系人
	 */
    public final List<String> queryBroadcastUsers(String msgId) {

        SQLiteTemplate st = SQLiteTemplate.newInstance(dbHelper,false);
        String sql = "select * from im_brocast_user  where msg_id =?";
        return st.queryList(new RowMapper<String>() {
            @Override
            public String mapRow(Cursor rs, int rowNum) {
                // One entry per recipient row, so a user inserted twice for the same message
                // appears twice.
                return rs.getString(rs.getColumnIndex("user_selrano_no"));
            }
        }, sql, new String[]{msgId});

    }

	public String getUserName(String msgId,String user_selrano_no){
       SQLiteTemplate st = SQLiteTemplate.newInstance(dbHelper,false);
	   return st.rawQueryObject(new RowMapper<String>() {
		   @Override
		   public String mapRow(Cursor rs, int rowNum) {
			   return rs.getString(rs.getColumnIndex("user_name"));
		   }
	   },"select user_name from im_brocast_user  where msg_id =? and user_selrano_no =?",new String[]{msgId,user_selrano_no});
	}

	/**
	 * 获取最新的广播时间
	 */
	public String getLastBroadcastTime(){
		SQLiteTemplate st = SQLiteTemplate.newInstance(dbHelper,false);
		// With max() as the aggregate, SQLite takes the bare msg_time column from the room_type 3
		// row holding the largest _id.
		String sql = "select max(_id),bro.msg_time from im_msg_his  as  bro where bro.room_type = 3 order by bro.msg_time";
		return st.rawQueryObject(new RowMapper<String>() {
			@Override
			public String mapRow(Cursor cursor, int i) {
				return cursor.getString(cursor.getColumnIndex("msg_time"));
			}
		},sql,null);
	}
	/**
	 * 插入广播消息
	 *
	 */
	public String insertBroadcastMsg(String content,int contentType,List<String> broUserList,String msgTime) {
		SQLiteTemplate st = SQLiteTemplate.newInstance(dbHelper, false);
		ContentValues values = new ContentValues();
		// All broadcasts share room_id "brocast" and room_type 3, which the read and delete
		// queries filter on.
		String room_id = "brocast";
		values.put("room_id", room_id);
		values.put("room_type", 3);
		values.put("content", content);
		values.put("msg_time", msgTime);
		values.put("msg_type", 1);
		values.put("content_type", contentType);
		// A random UUID is both the id returned to the caller and the key that ties recipients to
		// this message.
		String message_id = UUID.randomUUID().toString();
		values.put("message_id", message_id);
		long i = st.insert("im_msg_his", values);//插入数据库之后就将联系人给插入到im_brocast_user.表中
		// Recipient rows are written only when the message insert returned non-zero; the new id is
		// returned either way.
		if (i != 0) {
			for (int broIndex = 0; broIndex < broUserList.size(); broIndex++) {
				ContentValues values1 = new ContentValues();
				values1.put("msg_id", message_id);
				// The account column gets StringUtil.getUserPart of the entry, while the full
				// entry goes to ContacterManager for the display name.
				values1.put("user_selrano_no", StringUtil.getUserPart(broUserList.get(broIndex)));
				values1.put("user_name", ContacterManager.getInstance(context).getDisplayName(broUserList.get(broIndex)));
				st.insert("im_brocast_user", values1);
			}
		}
		Logger.log(Log.DEBUG,"qiang   i===>>>    "+i);
		return message_id;

	}

}
