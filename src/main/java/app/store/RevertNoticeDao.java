/*
 * Stores friend-circle reply notices in friend_comment_notice and maps each row onto
 * AccountSession: username=revert_id, refreshToken=revert_date, lifetime=read_state,
 * accessToken=revert_content, password=ifriend_circle_id, version=revert_type,
 * email=revert_selrano_account. The constructor resolves the environment-prefixed database name
 * and keeps the DatabaseManager in a static field that each method wraps in a new SQLiteTemplate.
 * Queries list unread or paged read notices, ids in date order, and accounts per circle. Deletes
 * and read-state updates select rows by revert_id, and every such statement also matches all rows
 * whose revert_type is 3. Later methods are other names that delegate to these.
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
import app.model2.AccountSession;
import app.model2.UserProfile;
import app.util.SelranoUtil;
import util.StringUtil;

public class RevertNoticeDao {
	public static RevertNoticeDao instance;
	/**
	 * Shared by every instance; replaced each time the constructor runs.
	 */
	public static DatabaseManager database;
	
	public RevertNoticeDao(Context context){
		String internal = "";
		String dbName = "";
		
		// The file name is an environment prefix plus the login config's db name, so each
		// environment keeps its own database. With dbName "selrano" a url containing "qa" gives
		// "itecivet".
		String url = ConfigProperty.resolveWsUrl();
		if(url.toLowerCase().contains("qa")){
			//如果是测试环境 
			internal = "ite";
			dbName = SelranoUtil.getLoginConfig(context).getDbName();
			
		}else if(url.contains("10.134")){
            //如果是内网环境
            internal = "internal";
            dbName = SelranoUtil.getLoginConfig(context).getDbName();
        }else{
        		internal = "";
        		dbName = SelranoUtil.getLoginConfig(context).getDbName();
        }
        
        database = DatabaseManager.getInstance(context, internal + dbName);
	}
	
	/**
	 * 
	 * 单例
	 * */
	public static RevertNoticeDao getInstance(Context context){
		if(instance == null){
			instance = new RevertNoticeDao(context);
		}
		return instance;
	}
	
	
	
	/**
	 * 
	 * 如果指定账号组的指定圈子的评论或点赞都被删除，则需删除此组评论
	 * 
	 * **/
	public boolean deleteByAccountAndCircle(String account, String circleId){
		// Both values must be non-blank; otherwise nothing is deleted and false is returned.
		if(StringUtil.isBlank(circleId) || StringUtil.isBlank(account)){
			return false;
		}
		
		String table = "friend_comment_notice";
		// 针对某个账号的某个朋友圈的评论，如某个朋友圈消息被删除
		String whereClauseCircle = "revert_selrano_account=? and ifriend_circle_id=?";
		String[] whereArgsCircle = {account,circleId};
		
		SQLiteTemplate st = SQLiteTemplate.newInstance(database, false);
		
		//删除item event,如被人删除
		st.delete(table, whereClauseCircle, whereArgsCircle);
		
		return true;
	}
	
	
	/**
	 * 
	 * 指定的回复删除
	 * 
	 * */
	public boolean deleteByRevertIds(List<String[]> list){
		if(list == null || list.size() == 0){
			return false;
		}
		
		// The "or revert_type =3" term matches regardless of the id, so any non-empty batch also
		// removes every type-3 notice.
		String whereClause = "revert_id = ? or revert_type =3";
		
		SQLiteTemplate st = SQLiteTemplate.newInstance(database, false);
		// Each String[] supplies the single "?" for one pass, for example [["r1"],["r2"]] runs two
		// deletes.
		st.deleteBatch("friend_comment_notice", whereClause, list);
		return true;
	}
	
	/**
	 * 
	 * 获取所有回复id，并且根据回复的时间排序
	 * 
	 * **/
	public List<String> getRevertIds(){
		SQLiteTemplate st = SQLiteTemplate.newInstance(database, false);
		// Returns ids in ascending revert_date order with no filter, so read and unread notices
		// are mixed.
		List<String> ids = st.queryForList(new RowMapper<String>(){
			@Override
			public String mapRow(Cursor cursor, int num) {
				return cursor.getString(cursor.getColumnIndex("revert_id"));
			}
			
		},"friend_comment_notice", null, null, null, null, null, "revert_date", null);
		
		return ids;
	}
	
	
	/**
	 * 
	 * 根据圈子获取对应的账户
	 * **/
	public List<String> getAccountsByCircle(String circleId){
		// A blank id yields null rather than an empty list.
		if(StringUtil.isBlank(circleId))
			return null;
		
		String whereClause = "ifriend_circle_id=?";
		String[] whereArgs = {circleId};
		
		SQLiteTemplate st = SQLiteTemplate.newInstance(database, false);
		// Not distinct: an account with several notices on the circle appears once per notice.
		List<String> cis = st.queryForList(new RowMapper<String>(){
			@Override
			public String mapRow(Cursor cursor, int num) {
				return cursor.getString(cursor.getColumnIndex("revert_selrano_account"));
			}
			
		},"friend_comment_notice", null, whereClause, whereArgs, null, null, "revert_date", null);
		
		return cis;
	}
	
	
	/**
	 * 
	 * 查询已读回复，limit 为 "page,pageCount"，按时间倒序
	 * **/
	public List<AccountSession> getNoticesPage(int page, int pageCount){
		SQLiteTemplate st = SQLiteTemplate.newInstance(database, false);
		
		String selectionArgs2 = "read_state=?";
		// Only rows whose read_state is 1 are paged.
		String[] selectionArgs = {"1"};
		StringBuilder sb = new StringBuilder();
		// The string "page,pageCount" is passed as the query's limit, which SQLite reads as offset
		// then count. So page=20, pageCount=10 returns the 21st to 30th newest rows, and page is a
		// row offset, not a page number.
		sb.append(page).append(",").append(pageCount);
		
		List<AccountSession> sessions = st.queryForList(new RowMapper<AccountSession>(){

			@Override
			public AccountSession mapRow(Cursor cursor, int num) {
				// Column-to-field mapping: username=revert_id, refreshToken=revert_date,
				// lifetime=read_state, accessToken=revert_content, password=ifriend_circle_id,
				// version=revert_type, email=revert_selrano_account. It must stay in step with
				// insertNotice.
				AccountSession as = new AccountSession();
				as.setUsername(cursor.getString(cursor.getColumnIndex("revert_id")));
				as.setRefreshToken(cursor.getString(cursor.getColumnIndex("revert_date")));
				as.setLifetime(cursor.getInt(cursor.getColumnIndex("read_state")));
				as.setAccessToken(cursor.getString(cursor.getColumnIndex("revert_content")));
				as.setPassword(cursor.getString(cursor.getColumnIndex("ifriend_circle_id")));
				as.setVersion(cursor.getInt(cursor.getColumnIndex("revert_type")));
				as.setEmail(cursor.getString(cursor.getColumnIndex("revert_selrano_account")));
				return as;
			}
			
		}, "friend_comment_notice", null, selectionArgs2, selectionArgs, null, null, "revert_date DESC", sb.toString());
		
		
		return sessions;
	}
	
	
	/**
	 * 
	 * 根据回复的id,获取评论的人员、评论的内容
	 * **/
	public UserProfile getCommentById(String revert_id){
		SQLiteTemplate st = SQLiteTemplate.newInstance(database, false);
		
		String whereClause = "revert_id = ?";
		String[] whereArgs = {revert_id};
		
		// Reads from friend_comment, not friend_comment_notice like the other methods, and maps
		// the first matching row.
		UserProfile user = st.queryForObject(new RowMapper<UserProfile>(){

			@Override
			public UserProfile mapRow(Cursor cursor, int num) {
				// Field mapping: userId=revert_type, birthday=revert_content, city=revert_date,
				// phone=revert_selrano_account, nickname=revert_id, gender=ifriend_circle_id.
				UserProfile user = new UserProfile();
				
				//type
				Integer type = cursor.getInt(cursor.getColumnIndex("revert_type"));
				//content
				String content = cursor.getString(cursor.getColumnIndex("revert_content"));
				// 评论发表时间
				String date = cursor.getString(cursor.getColumnIndex("revert_date"));
				String account = cursor.getString(cursor.getColumnIndex("revert_selrano_account"));
				String nick = cursor.getString(cursor.getColumnIndex("revert_id"));
				// 评论的朋友圈在服务器中的id
				String groupId = cursor.getString(cursor.getColumnIndex("ifriend_circle_id"));
				//set
				user.setUserId(type);
				user.setBirthday(content);
				user.setCity(date);
				user.setPhone(account);
				user.setNickname(nick);
				user.setGender(groupId);
				return user;
			}
			
		}, "friend_comment", null,whereClause, whereArgs, null, null, "revert_date", null);
		
		return user;
	}
	
	/**
	 * 
	 * 寻找未读的回复
	 * **/
	public List<AccountSession> getUnreadNotices(){
		SQLiteTemplate st = SQLiteTemplate.newInstance(database, false);
		// Logs the template object on each call.
		Logger.d(Log.DEBUG, "abc===============st=" + st);
		String whereClause = "read_state = ?";
		String[] whereArgs = {"0"};
		// Returns null instead of a list when no template is obtained.
		if(st != null) {
		List<AccountSession> sessions = st.queryForList(new RowMapper<AccountSession>(){

			@Override
			public AccountSession mapRow(Cursor cursor, int num) {
				AccountSession as = new AccountSession();
				as.setUsername(cursor.getString(cursor.getColumnIndex("revert_id")));
				as.setRefreshToken(cursor.getString(cursor.getColumnIndex("revert_date")));
				as.setLifetime(cursor.getInt(cursor.getColumnIndex("read_state")));
				as.setAccessToken(cursor.getString(cursor.getColumnIndex("revert_content")));
				as.setPassword(cursor.getString(cursor.getColumnIndex("ifriend_circle_id")));
				as.setVersion(cursor.getInt(cursor.getColumnIndex("revert_type")));
				as.setEmail(cursor.getString(cursor.getColumnIndex("revert_selrano_account")));
				return as;
			}
			
		}, "friend_comment_notice", null, whereClause, whereArgs, null, null, "revert_date DESC", null);
		
		return sessions;
		} else {
			return null;
		}
	} 
	
	
	public int getUnreadCount(){
		// The empty list is replaced at once; the count loads every unread notice and takes its
		// size, giving 0 when the load returns null.
		List<AccountSession> as = new ArrayList<AccountSession>();
		as = getUnreadNotices();
		return as != null ? as.size()	:	0;
	}
	
	/**
	 * 
	 * 是否未回复
	 * **/
	public boolean isNotRevertedYet(String accountSelranoId, String groupId){
		SQLiteTemplate st = SQLiteTemplate.newInstance(database, false);
		String table = "friend_comment_notice";
		String whereClause = "revert_selrano_account=? and ifriend_circle_id=? and revert_type=? ";
		String[] whereArgs = {accountSelranoId, groupId, "0"};
		// True when this account has no type-0 notice on the circle.
		if(st.getCount(table, whereClause, whereArgs).intValue() == 0){
			return true;
		}
		return false;
	}
	

	
	/**
	 * 
	 * 插入新的回复
	 * **/
	public long insertNotice(AccountSession session){
		SQLiteTemplate st = SQLiteTemplate.newInstance(database, false);
		ContentValues values = new ContentValues();
		values.put("revert_id", session.getUsername());
		values.put("revert_date", session.getRefreshToken());
		// read_state comes from lifetime, so 0 marks the notice unread and 1 marks it read for the
		// queries above.
		values.put("read_state", session.getLifetime());
		values.put("revert_content", session.getAccessToken());
		values.put("ifriend_circle_id", session.getPassword());
		values.put("revert_type", Integer.valueOf(session.getVersion()));
		values.put("revert_selrano_account", session.getEmail());
		// Returns the id from SQLiteTemplate.insert for the new row.
		long id = st.insert("friend_comment_notice", values);
		return id;
	}
	
	
	/**
	 * 
	 * 更新已读标志
	 * **/
	public long updateReadState(String id, int new_state){
		SQLiteTemplate st = SQLiteTemplate.newInstance(database, false);
		String table = "friend_comment_notice";
		ContentValues values = new ContentValues();
		// Besides the row with this revert_id, every type-3 notice also receives the new state.
		String whereClause = "revert_id =? or revert_type =3";
		String[] whereArgs = {id};
		values.put("read_state", Integer.valueOf(new_state));
		long cRow = st.update(table, values, whereClause, whereArgs);
		// Number of rows updated, which counts the type-3 rows too.
		return cRow;
	}
	

	/*
	 * The names the friend-circle notice screens use.
	 */
	public List<AccountSession> getNotices() {

		// Returns only unread notices, newest first.
		return getUnreadNotices();

	}

	public List<AccountSession> getNotices(int page, int pageCount) {

		// page is a row offset, as in getNoticesPage.
		return getNoticesPage(page, pageCount);

	}

	public List<String> getNoticeIds() {

		return getRevertIds();

	}

	public UserProfile getRevertInfo(String revertId) {

		return getCommentById(revertId);

	}

	public boolean deleteNotices(List<String[]> revertIds) {

		return deleteByRevertIds(revertIds);

	}

	/** Deletes the notice of one comment on a post. */

	public boolean deleteNotice(String revertId, String circleId) {

		// circleId is not part of the delete; only revertId and the type-3 clause select rows.
		List<String[]> ids = new ArrayList<String[]>();

		ids.add(new String[]{revertId});

		return deleteByRevertIds(ids);

	}
}
