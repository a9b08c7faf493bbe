/*
 * Stores and reads the logged-in account's friend-circle data in a per-account SQLite database.
 * The tables hold friends' posts (friend_record), the account's own posts
 * (friend_personal_record), their attachments (friend_resource), comments, backgrounds and a name
 * list (friend_camerist). One instance is reached through getInstance; its constructor opens the
 * database into a static field that every method and row mapper reads through a fresh
 * SQLiteTemplate. Reads map each post row onto a ChatMessage and, inside the row mapper, query
 * that post's attachments and comments; writes use the same ChatMessage and UserProfile getters
 * and mostly delete rows with the same ifriend_circle_id or revert_id before inserting. recordType
 * 1 selects the friends' tables and 2 the account's own.
 */
package app.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.raltarel.civetphone.app.AppContext;
import app.database.DatabaseManager;
import app.database.SQLiteTemplate;
import logging.Logger;
import app.model2.ChatMessage;
import app.model2.MessageRecord;
import app.model2.NameTriple;
import app.model2.TextPair;
import app.model2.UserProfile;
import com.raltarel.civetphone.app.ui.FriendsCircleActivity;
import app.util.SelranoUtil;
import util.StringUtil;
import selrano.config.AppConstant;
import com.raltarel.civetphone.util.civetjni.ConfigProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Every method reads the static database set by the constructor, so getInstance (or the
 * constructor) must have run before any query or write.
 */
public class FriendCircleDao {
	
	/**
	 * Set once by getInstance; the Context passed on later calls is ignored after that.
	 */
	public static FriendCircleDao instance = null;
	
	
	/**
	 * Static and replaced on every constructor call, so a second construction moves all instances
	 * to the newest database, including the nested mappers that reach it through getDatabase.
	 */
	public static DatabaseManager database;
	
	/**
	 * Account-derived database name; updateCommentsWithNotice also joins it with
	 * AppConstant.DOMAIN to compare against comment authors.
	 */
	public  String dbName;
	
	public static DatabaseManager getDatabase() {
		return database;
	}

	/**
	 * The name is the login account with a prefix chosen by the web-service URL. A URL containing
	 * "qa" in any letter case gives "ite", a URL matching the second fragment test gives
	 * "internal", and any other URL gives no prefix. For example, account u1 on a QA URL opens the
	 * database named iteu1.
	 */
	public FriendCircleDao(Context context){
		if(ConfigProperty.resolveWsUrl().toLowerCase().contains("qa")){
			dbName = "ite" + SelranoUtil.getLoginConfig(context).getAccount();
		}else if(ConfigProperty.resolveWsUrl().contains("10.134")){
			dbName =  "internal" + SelranoUtil.getLoginConfig(context).getAccount();
		}else {
			dbName = SelranoUtil.getLoginConfig(context).getAccount();
		}
		database =DatabaseManager.getInstance(context, dbName);
    }
	
	/**
	 * Returns the first instance built, so the database name stays fixed at what the first
	 * caller's login config held.
	 */
	public static FriendCircleDao getInstance(Context context) {
		if (instance == null) {
			instance = new FriendCircleDao(context);
		}
		return instance;
	}

	/**
	 * 获取未读（background_state = 0）的背景
	 */
	 public MessageRecord getUnreadBackground(){
			// queryForObject yields one mapped row among those with background_state 0, the value
			// markBackgroundRead replaces with 1. The praise flag goes into type and the account
			// into title, mirroring the columns saveBackground writes.
			SQLiteTemplate st = SQLiteTemplate.newInstance(database,false);
			
			return st.queryForObject(new SQLiteTemplate.RowMapper<MessageRecord>(){
				@Override
				public MessageRecord mapRow(Cursor cursor, int index) {
					MessageRecord background = new MessageRecord();
					background.setTitle(cursor.getString(cursor.getColumnIndex("selrano_account")));
					background.setContent(cursor.getString(cursor.getColumnIndex("background_filename")));
					background.setTime(cursor.getString(cursor.getColumnIndex("date")));
					background.setType(cursor.getInt(cursor.getColumnIndex("background_praise")));
					return background;
				}
				
			}, "friend_background", null, "background_state = 0", null, null, null, null, null);
		}

	/**
	 * 
	 * @description: 分页获取某账号的非私密个人动态
	 * 
	 * @param account
	 * @param beginDate
	 * @param endDate
	 * @param page
	 * @param limit
	 * @return ArrayList<ChatMessage>
	 */
	 public ArrayList<ChatMessage> getPersonalRecordsPage(String account,String beginDate, String endDate, int page, int limit) {
			// The three locals are filled by exactly one branch below, so the number of
			// placeholders in sql always matches the length of value.
			String[] value = null;
			String limits = null;
			String sql = null;
			// Each branch excludes private posts and notices and keeps only visible (display_type
			// 1) rows of the account. With only endDate, rows must have a date greater than it;
			// with only beginDate, a date less than it; with both, a date between them inclusive.
			if(beginDate == null && endDate == null){
				value = new String[2];
				value[0] = "private";
				value[1] = account;
				// The limit string has SQLite's LIMIT a,b form, where a rows are skipped and b
				// returned, so page is a row offset. For example, page 20 and limit 10 return the
				// 21st to 30th newest rows.
				limits = page+","+limit;
				sql = "display_type = 1 and is_notice = 0 and open_area != ? and selrano_account = ?";
			}else if(beginDate == null && endDate != null){
				value = new String[3];
				value[0] = "private";
				value[1] = account;
				value[2] = endDate;
				limits = page+","+limit;
				sql = "display_type = 1 and is_notice = 0 and open_area != ? and selrano_account = ? and date>?";
			}else if(beginDate != null && endDate == null){
				value = new String[3];
				value[0] = "private";
				value[1] = account;
				value[2] = beginDate;
				limits =  page+","+limit;
				sql = "display_type = 1 and is_notice = 0 and open_area != ?and selrano_account = ?  and date<?";
			}else if(beginDate != null && endDate != null){
				value = new String[4];
				value[0] = "private";
				value[1] = account;
				value[2] = beginDate;
				value[3] = endDate;
				limits = page+","+limit;
				sql = "display_type = 1 and is_notice = 0 and open_area != ? and selrano_account = ?and date between ? and ?  " ;
			}
			SQLiteTemplate st = SQLiteTemplate.newInstance(database,false);
			// Rows come back newest first because of "date DESC"; each row is expanded by the
			// mapper below before the list is returned.
			return (ArrayList<ChatMessage>) st.queryForList(new SQLiteTemplate.RowMapper<ChatMessage>(){
				@Override
				public ChatMessage mapRow(final Cursor cursor, int index) {
					// Runs once per post row and issues four more queries through its own
					// template, so a page of n posts costs 4n extra queries.
					ChatMessage re = new ChatMessage();
					// Columns map into ChatMessage as follows: id to expireTime, selrano_account to
					// messageId, content to senderAvatar, open_area to senderName, place to
					// groupName, send_state to level, group_member_id to mediaUrl,
					// mention_member_id to location, ifriend_circle_id to reply. saveRecord and
					// replaceRecord read the same getters back, so a change here must be mirrored
					// there.
					long expireTime = cursor.getLong(cursor.getColumnIndex("id"));
					// Final so the anonymous mappers below can capture it as their query argument.
					final String circleId = cursor.getString(cursor.getColumnIndex("ifriend_circle_id"));
					re.setExpireTime(expireTime);
					re.setMessageId(cursor.getString(cursor.getColumnIndex("selrano_account")));
					re.setSenderAvatar(cursor.getString(cursor.getColumnIndex("content")));
					re.setSendTime(cursor.getString(cursor.getColumnIndex("date")));
					
					re.setSenderName(cursor.getString(cursor.getColumnIndex("open_area")));
					re.setGroupName(cursor.getString(cursor.getColumnIndex("place")));
					re.setRetry(cursor.getInt(cursor.getColumnIndex("display_type")));
					re.setLevel(cursor.getInt(cursor.getColumnIndex("send_state")));
					re.setMediaUrl(cursor.getString(cursor.getColumnIndex("group_member_id")));
					re.setType(cursor.getInt(cursor.getColumnIndex("group_type")));
					re.setLocation(cursor.getString(cursor.getColumnIndex("mention_member_id")));
					re.setReply(circleId);
					// Sort order 1 is set only by the paged loaders; getPersonalRecords,
					// getRecordsBefore and loadRecordWithComments leave it unset.
					re.setSortOrder(1);
					SQLiteTemplate st = SQLiteTemplate.newInstance(getDatabase(),false);
					// The three friend_resource queries read the same rows one column at a time;
					// getFriendRecords gets all three columns from one query instead.
					List<String> filePath = st.queryForList(new SQLiteTemplate.RowMapper<String>(){

						@Override
						public String mapRow(Cursor cursor, int index) {
							return cursor.getString(cursor.getColumnIndex("file_path"));
						}
						
					}, "friend_resource", new String[]{"file_path"}, "ifriend_circle_id = ?", new String[]{circleId}, null, null, null, null);
					
					List<String> atusers = st.queryForList(new SQLiteTemplate.RowMapper<String>(){
						
						@Override
						public String mapRow(Cursor cursor, int index) {
							return cursor.getString(cursor.getColumnIndex("file_local_path"));
						}
						
					}, "friend_resource", new String[]{"file_local_path"}, "ifriend_circle_id = ?", new String[]{circleId}, null, null, null, null);
					
					List<String> receivers = st.queryForList(new SQLiteTemplate.RowMapper<String>(){
						@Override
						public String mapRow(Cursor cursor, int index) {
							return cursor.getString(cursor.getColumnIndex("file_type"));
						}
					}, "friend_resource", new String[]{"file_type"},"ifriend_circle_id = ?", new String[]{circleId}, null, null, null, null);
					
					// Only visible comments (display_type 1) are loaded, in ascending revert_date
					// order, because orderBy names the column without DESC.
					List<UserProfile> users =  st.queryForList(new SQLiteTemplate.RowMapper<UserProfile>(){
						
						@Override
						public UserProfile mapRow(Cursor cursor, int index) {
							UserProfile user = new UserProfile();
							
							// Comment columns map into UserProfile as follows: revert_type to
							// userId, revert_content to birthday, revert_date to city,
							// revert_selrano_account to phone, revert_id to nickname,
							// to_revert_account to email. The save methods read the same getters,
							// with gender carrying ifriend_circle_id and hometown carrying
							// client_id.
							Integer rType =cursor.getInt(cursor.getColumnIndex("revert_type")); //type
							String rContent =cursor.getString(cursor.getColumnIndex("revert_content")); //Revert Content
							String rDate = cursor.getString(cursor.getColumnIndex("revert_date")); //RevertTime
							String sender = cursor.getString(cursor.getColumnIndex("revert_selrano_account"));
							String rName= cursor.getString(cursor.getColumnIndex("revert_id"));
							String account= cursor.getString(cursor.getColumnIndex("to_revert_account")); //Revert to User
							user.setUserId(rType);
							user.setBirthday(rContent);//revertContent
							user.setCity(rDate);
							user.setPhone(sender); //发送人
							user.setNickname(rName);
							user.setEmail(account);  
							return user;
						}
						
					}, "friend_personal_comment",null,"ifriend_circle_id = ? and display_type = 1", new String[]{circleId},null ,null , "revert_date" ,null);
					
					// Local paths are used only when the first one is non-null, so posts whose
					// resource rows carry no file_local_path leave atUsers unset here.
					if(atusers!=null && atusers.size()>0 && atusers.get(0)!=null){     //本地文件路径
						re.setAtUsers(atusers);
					}
					if(receivers!=null && receivers.size()>0){                 //文件类型
						re.setReceivers(receivers);
					}
					// Finding "/storage" with indexOf means the path has at least eight
					// characters, so substring(1, 8) stays in range and equals "storage" only when
					// the path begins with "/storage". With exactly two paths, where the first is
					// local and the second does not contain "/storage", both go to readers. For
					// example, [/storage/a.jpg, img/a.jpg] becomes the readers list.
					if(filePath!=null&& filePath.size()>0 && filePath.size()==2 && (filePath.get(0)!=null &&  filePath.get(0).indexOf("/storage")>-1 &&  filePath.get(0).substring(1, 8).equals("storage")) && (filePath.get(1)!=null && !filePath.get(1).contains("/storage"))){   //图片路径
						re.setReaders(filePath);
					}else if(filePath!=null&& filePath.size()>0 && (filePath.get(0)!=null &&  filePath.get(0).indexOf("/storage")>-1 &&  filePath.get(0).substring(1, 8).equals("storage"))){    //本地文件路径
						re.setAtUsers(filePath);
					}else if(filePath!=null&& filePath.size()>0 && filePath.get(0)!=null){ 
						re.setReaders(filePath);
					}
					// Copied into a new list so the message always receives a non-null comment
					// list, even when the comment query yields null.
					List<UserProfile> cuspas = new ArrayList<UserProfile>();
					if(users != null){
						cuspas.addAll(users);
					}
					re.setUsers(cuspas);
					return re;
				}
			}, "friend_personal_record", null,sql,value, null, null,  "date DESC",limits);
		}
	
	
	
	/**
	 *
	 * @description: 获取某条个人动态及其评论
	 *
	 * @param circleId
	 * @return ChatMessage
	 */

	public ChatMessage getPersonalRecord(final String circleId) {
		// Reads friend_personal_record and friend_personal_comment through loadRecordWithComments.
		return loadRecordWithComments(circleId, "friend_personal");
	}

	/**
	 * Returns all of an account's own posts newest first, with no paging, each with its
	 * attachments and comments.
	 */
	public List<ChatMessage> getPersonalRecords(final String account) {
		String sql = null;
		String[] value = null;
		// 查看自己的动态时也包括隐藏的内容
		final boolean isSelf = StringUtil.getUserPart(account).equals(SelranoUtil.getLoginConfig(AppContext.getAppContext()).getUserId());
		if(isSelf){
			sql = "selrano_account =? or selrano_account=?";
			value = new String[]{account, StringUtil.getUserPart(account)};
		}else{
			sql = "(selrano_account =? or selrano_account=?) and display_type = 1";
			value = new String[]{account, StringUtil.getUserPart(account)};
		}
		SQLiteTemplate st = SQLiteTemplate.newInstance(database,false);
		return st.queryForList(new SQLiteTemplate.RowMapper<ChatMessage>(){
			@Override
			public ChatMessage mapRow(final Cursor cursor, int index) {
				ChatMessage re = new ChatMessage();
				long expireTime = cursor.getLong(cursor.getColumnIndex("id"));
				final String circleId = cursor.getString(cursor.getColumnIndex("ifriend_circle_id"));
				re.setExpireTime(expireTime);
				re.setMessageId(cursor.getString(cursor.getColumnIndex("selrano_account")));
				re.setSenderAvatar(cursor.getString(cursor.getColumnIndex("content")));
				re.setSendTime(cursor.getString(cursor.getColumnIndex("date")));
				re.setGroupName(cursor.getString(cursor.getColumnIndex("place")));
				re.setRetry(cursor.getInt(cursor.getColumnIndex("display_type")));
				re.setReply(circleId);
				re.setSenderName(cursor.getString(cursor.getColumnIndex("open_area")));
				re.setLevel(cursor.getInt(cursor.getColumnIndex("send_state")));
				re.setMediaUrl(cursor.getString(cursor.getColumnIndex("group_member_id")));
				re.setType(cursor.getInt(cursor.getColumnIndex("group_type")));
				re.setLocation(cursor.getString(cursor.getColumnIndex("mention_member_id")));
				SQLiteTemplate st = SQLiteTemplate.newInstance(getDatabase(),false);
				List<String> filePath = st.queryForList(new SQLiteTemplate.RowMapper<String>(){

					@Override
					public String mapRow(Cursor cursor, int index) {
						return cursor.getString(cursor.getColumnIndex("file_path"));
					}

				}, "friend_resource", new String[]{"file_path"}, "ifriend_circle_id = ?", new String[]{circleId}, null, null, null, null);

				List<String> atusers = st.queryForList(new SQLiteTemplate.RowMapper<String>(){

					@Override
					public String mapRow(Cursor cursor, int index) {
						return cursor.getString(cursor.getColumnIndex("file_local_path"));
					}

				}, "friend_resource", new String[]{"file_local_path"}, "ifriend_circle_id = ?", new String[]{circleId}, null, null, null, null);

				List<String> receivers = st.queryForList(new SQLiteTemplate.RowMapper<String>(){
					@Override
					public String mapRow(Cursor cursor, int index) {
						return cursor.getString(cursor.getColumnIndex("file_type"));
					}
				}, "friend_resource", new String[]{"file_type"},"ifriend_circle_id = ?", new String[]{circleId}, null, null, null, null);

				List<UserProfile> users = st.queryForList(new SQLiteTemplate.RowMapper<UserProfile>(){

					@Override
					public UserProfile mapRow(Cursor cursor, int index) {
						UserProfile user = new UserProfile();

						Integer rType =cursor.getInt(cursor.getColumnIndex("revert_type")); //type
						String rContent =cursor.getString(cursor.getColumnIndex("revert_content")); //Revert Content
						String rDate = cursor.getString(cursor.getColumnIndex("revert_date")); //RevertTime
						String sender = cursor.getString(cursor.getColumnIndex("revert_selrano_account"));
						String rName= cursor.getString(cursor.getColumnIndex("revert_id"));
						String account= cursor.getString(cursor.getColumnIndex("to_revert_account")); //Revert to User
						user.setUserId(rType);
						user.setBirthday(rContent);//revertContent
						user.setCity(rDate);
						user.setPhone(sender); //发送人
						user.setNickname(rName);
						user.setEmail(account);
						return user;
					}

				}, "friend_personal_comment", null, isSelf ? "ifriend_circle_id = ?" : "ifriend_circle_id = ? and display_type = 1", new String[]{circleId}, null, null, "revert_date", null);

				if(atusers!=null && atusers.size()>0 && atusers.get(0)!=null){     //本地文件路径
					re.setAtUsers(atusers);
				}
				if(receivers!=null && receivers.size()>0){                 //文件类型
					re.setReceivers(receivers);
				}
				if(filePath!=null&& filePath.size()>0 && filePath.size()==2 && (filePath.get(0)!=null &&  filePath.get(0).indexOf("/storage")>-1 &&  filePath.get(0).substring(1, 8).equals("storage")) && (filePath.get(1)!=null && !filePath.get(1).contains("/storage"))){   //图片路径
					re.setReaders(filePath);
				}else if(filePath!=null&& filePath.size()>0 && (filePath.get(0)!=null &&  filePath.get(0).indexOf("/storage")>-1 &&  filePath.get(0).substring(1, 8).equals("storage"))){    //本地文件路径
					re.setAtUsers(filePath);
				}else if(filePath!=null&& filePath.size()>0 && filePath.get(0)!=null){
					re.setReaders(filePath);
				}
				// Unlike the paged loaders, the comment list from queryForList is set as returned,
				// without copying into a new list.
				re.setUsers(users);

				return re;
			}
		}, "friend_personal_record", null,sql,value , null, null,  "date DESC", null);
	}
	/**
	 * 
	 * @description: 获取某账号在指定时间之前的个人动态
	 * 
	 * @param account
	 * @param beforeDate
	 * @param limit
	 * @return List<ChatMessage>
	 */
	public List<ChatMessage> getRecordsBefore(final String account,String beforeDate, int limit) {
		// value starts with both arguments and is cut back to the account alone when no date is
		// given, keeping it in step with the chosen SQL.
		String[] value = new String[]{account, beforeDate};
		// The offset is always 0, so the result is the newest limit visible, non-notice posts of
		// the account dated before beforeDate. With no beforeDate it is simply the newest limit
		// posts.
		String limits = 0+","+limit;
		String sql = null;
		if(beforeDate == null || beforeDate.isEmpty()){
			value = new String[]{account};
			sql = "selrano_account =? and display_type = 1 and is_notice = 0";
		}else{
			sql = "selrano_account =? and display_type = 1 and is_notice = 0 and date < ?";
		}
		SQLiteTemplate st = SQLiteTemplate.newInstance(database, false);
		// Loads attachments only; comments are never queried here, so these messages carry no
		// comment list.
		return st.queryForList(new SQLiteTemplate.RowMapper<ChatMessage>() {
			@Override
			public ChatMessage mapRow(final Cursor cursor, int index) {
				ChatMessage re = new ChatMessage();
				long expireTime = cursor.getLong(cursor.getColumnIndex("id"));
				final String circleId = cursor.getString(cursor.getColumnIndex("ifriend_circle_id"));
				re.setExpireTime(expireTime);
				re.setMessageId(cursor.getString(cursor.getColumnIndex("selrano_account")));
				re.setSenderAvatar(cursor.getString(cursor.getColumnIndex("content")));
				re.setSendTime(cursor.getString(cursor.getColumnIndex("date")));
				re.setGroupName(cursor.getString(cursor.getColumnIndex("place")));
				re.setRetry(cursor.getInt(cursor.getColumnIndex("display_type")));
				re.setReply(circleId);
				re.setSenderName(cursor.getString(cursor.getColumnIndex("open_area")));
				re.setLevel(cursor.getInt(cursor.getColumnIndex("send_state")));
				re.setMediaUrl(cursor.getString(cursor.getColumnIndex("group_member_id")));
				re.setType(cursor.getInt(cursor.getColumnIndex("group_type")));
				re.setLocation(cursor.getString(cursor.getColumnIndex("mention_member_id")));
				SQLiteTemplate st = SQLiteTemplate.newInstance(getDatabase(),false);
				List<String> filePath = st.queryForList(new SQLiteTemplate.RowMapper<String>(){

					@Override
					public String mapRow(Cursor cursor, int index) {
						return cursor.getString(cursor.getColumnIndex("file_path"));
					}

				}, "friend_resource", new String[]{"file_path"}, "ifriend_circle_id = ?", new String[]{circleId}, null, null, null, null);

				List<String> atusers = st.queryForList(new SQLiteTemplate.RowMapper<String>(){

					@Override
					public String mapRow(Cursor cursor, int index) {
						return cursor.getString(cursor.getColumnIndex("file_local_path"));
					}

				}, "friend_resource", new String[]{"file_local_path"}, "ifriend_circle_id = ?", new String[]{circleId}, null, null, null, null);

				List<String> receivers = st.queryForList(new SQLiteTemplate.RowMapper<String>(){
					@Override
					public String mapRow(Cursor cursor, int index) {
						return cursor.getString(cursor.getColumnIndex("file_type"));
					}
				}, "friend_resource", new String[]{"file_type"},"ifriend_circle_id = ?", new String[]{circleId}, null, null, null, null);

				if(atusers!=null && atusers.size()>0 && atusers.get(0)!=null){     //本地文件路径
					re.setAtUsers(atusers);
				}
				if(receivers!=null && receivers.size()>0){                 //文件类型
					re.setReceivers(receivers);
				}
				if(filePath!=null&& filePath.size()>0 && filePath.size()==2 && (filePath.get(0)!=null &&  filePath.get(0).indexOf("/storage")>-1 &&  filePath.get(0).substring(1, 8).equals("storage")) && (filePath.get(1)!=null && !filePath.get(1).contains("/storage"))){   //图片路径
					re.setReaders(filePath);
				}else if(filePath!=null&& filePath.size()>0 && (filePath.get(0)!=null &&  filePath.get(0).indexOf("/storage")>-1 &&  filePath.get(0).substring(1, 8).equals("storage"))){    //本地文件路径
					re.setAtUsers(filePath);
				}else if(filePath!=null&& filePath.size()>0 && filePath.get(0)!=null){
					re.setReaders(filePath);
				}
				return re;
			}
		}, "friend_personal_record",null, sql,value, null, null,  "date DESC",limits);
	}
	/**
	 * 
	 * @description: 获取发送未成功的评论
	 * 
	 * @return List<UserProfile>
	 */
	public List<UserProfile> getPendingComments(int recordType){
		// Unlike getCommentsOf, this query has no display_type filter, so hidden comments that are
		// still unsent are returned too.
		SQLiteTemplate st = SQLiteTemplate.newInstance(database, false);
		String tableName = null;
		// Only recordType 1 and 2 choose a table; any other value leaves tableName null.
		if(recordType == 1){
			tableName = "friend_comment";
		}else if(recordType == 2){
			tableName = "friend_personal_comment";
		}
		List<UserProfile> cps = new ArrayList<UserProfile>();
		// Matches comments whose revert_id is still 'local' or whose revert_send_state is 0.
		// getRevertIdsToSync picks the opposite group: state 2 rows with a real id.
		return st.queryForList(new SQLiteTemplate.RowMapper<UserProfile>() {
			@Override
			public UserProfile mapRow(final Cursor cursor, int index) {
				UserProfile re = new UserProfile();
				// String concatenation turns a null ifriend_circle_id into the text "null" rather
				// than null.
				String s = ""+cursor.getString(cursor.getColumnIndex("ifriend_circle_id"));
				re.setGender(s);  
				re.setBirthday(cursor.getString(cursor.getColumnIndex("revert_content")));
				re.setCity(cursor.getString(cursor.getColumnIndex("revert_date")));
				// client_id is carried in hometown, the same field insertComment writes back into
				// client_id.
				re.setHometown(cursor.getString(cursor.getColumnIndex("client_id")));  //这个为clientId
				re.setNickname(cursor.getString(cursor.getColumnIndex("revert_id")));
				re.setPhone(cursor.getString(cursor.getColumnIndex("revert_selrano_account")));
				re.setUserId(cursor.getInt(cursor.getColumnIndex("revert_type")));
				re.setEmail(cursor.getString(cursor.getColumnIndex("to_revert_account"))); //发给某人
				re.setStatus(cursor.getInt(cursor.getColumnIndex("revert_send_state")));
				return re;
			}
			
		}, tableName, null,"revert_id='local' or revert_send_state = 0 ", null, null, null, null, null);
	
	
	}
	
	/**
	 * prefix names the table pair: "friend" reads friend_record and friend_comment, and
	 * "friend_personal" reads friend_personal_record and friend_personal_comment. Attachments
	 * always come from friend_resource.
	 */
	public final ChatMessage loadRecordWithComments(final String recordId, String prefix) {
		SQLiteTemplate st = SQLiteTemplate.newInstance(database, false);
		// queryForObject maps a single post row looked up by recordId; the nested queries then use
		// the id read from that row.
		return st.queryForObject(new SQLiteTemplate.RowMapper<ChatMessage>() {

			@Override
			public ChatMessage mapRow(final Cursor cursor, int index) {
				ChatMessage re = new ChatMessage();
				long expireTime = cursor.getLong(cursor.getColumnIndex("id"));
				final String ifriendCircleId = cursor.getString(cursor.getColumnIndex("ifriend_circle_id"));
				re.setExpireTime(expireTime);
				re.setMessageId(cursor.getString(cursor.getColumnIndex("selrano_account")));
				re.setSenderAvatar(cursor.getString(cursor.getColumnIndex("content")));
				re.setSendTime(cursor.getString(cursor.getColumnIndex("date")));
				re.setGroupName(cursor.getString(cursor.getColumnIndex("place")));
				re.setRetry(cursor.getInt(cursor.getColumnIndex("display_type")));
				re.setSenderName(cursor.getString(cursor.getColumnIndex("open_area")));
				re.setLevel(cursor.getInt(cursor.getColumnIndex("send_state")));
				re.setMediaUrl(cursor.getString(cursor.getColumnIndex("group_member_id")));
				re.setType(cursor.getInt(cursor.getColumnIndex("group_type")));
				re.setLocation(cursor.getString(cursor.getColumnIndex("mention_member_id")));
				re.setReply(ifriendCircleId);
				SQLiteTemplate st = SQLiteTemplate.newInstance(getDatabase(),false);
				List<String> filePath = st.queryForList(new SQLiteTemplate.RowMapper<String>(){

					@Override
					public String mapRow(Cursor cursor, int index) {
						return cursor.getString(cursor.getColumnIndex("file_path"));
					}
					
				}, "friend_resource", new String[]{"file_path"}, "ifriend_circle_id = ?", new String[]{ifriendCircleId}, null, null, null, null);
				
				List<String> atusers = st.queryForList(new SQLiteTemplate.RowMapper<String>(){
					
					@Override
					public String mapRow(Cursor cursor, int index) {
						return cursor.getString(cursor.getColumnIndex("file_local_path"));
					}
					
				}, "friend_resource", new String[]{"file_local_path"}, "ifriend_circle_id = ?", new String[]{ifriendCircleId}, null, null, null, null);
				
				List<String> receivers = st.queryForList(new SQLiteTemplate.RowMapper<String>(){
					@Override
					public String mapRow(Cursor cursor, int index) {
						return cursor.getString(cursor.getColumnIndex("file_type"));
					}
				}, "friend_resource", new String[]{"file_type"},"ifriend_circle_id = ?", new String[]{ifriendCircleId}, null, null, null, null);

				// Comments are limited to visible ones in ascending date order, whoever is
				// viewing, unlike getPersonalRecords.
				List<UserProfile> us = st.queryForList(new SQLiteTemplate.RowMapper<UserProfile>(){

					@Override
					public UserProfile mapRow(Cursor cursor, int index) {
						UserProfile user = new UserProfile();
                       
						Integer rType =cursor.getInt(cursor.getColumnIndex("revert_type")); //type
						String rContent =cursor.getString(cursor.getColumnIndex("revert_content")); //Revert Content
						String rDate = cursor.getString(cursor.getColumnIndex("revert_date")); //RevertTime
						String sender = cursor.getString(cursor.getColumnIndex("revert_selrano_account"));
						String rName= cursor.getString(cursor.getColumnIndex("revert_id"));
						String account= cursor.getString(cursor.getColumnIndex("to_revert_account")); //Revert to User
                        
						user.setUserId(rType);
						user.setBirthday(rContent);//revertContent
						user.setCity(rDate);
						user.setPhone(sender); //发送人
						user.setNickname(rName);
						user.setEmail(account);  
						return user;
					}
					
				}, prefix+"_comment", null, "ifriend_circle_id = ? and display_type = 1", new String[]{ifriendCircleId}, null, null, "revert_date", null);
				if(atusers!=null && atusers.size()>0 && atusers.get(0)!=null){     //本地文件路径
					re.setAtUsers(atusers);
				}
				if(receivers!=null && receivers.size()>0){                 //文件类型
					re.setReceivers(receivers);
				}
				if(filePath!=null&& filePath.size()>0 && filePath.size()==2 && (filePath.get(0)!=null &&  filePath.get(0).indexOf("/storage")>-1 &&  filePath.get(0).substring(1, 8).equals("storage")) && (filePath.get(1)!=null && !filePath.get(1).contains("/storage"))){   //图片路径
					re.setReaders(filePath);
				}else if(filePath!=null&& filePath.size()>0 && (filePath.get(0)!=null &&  filePath.get(0).indexOf("/storage")>-1 &&  filePath.get(0).substring(1, 8).equals("storage"))){    //本地文件路径
					re.setAtUsers(filePath);
				}else if(filePath!=null&& filePath.size()>0 && filePath.get(0)!=null){
					re.setReaders(filePath);
				}
				re.setUsers(us); //comments
				return re;
			}
			
		}, prefix+"_record", null, "ifriend_circle_id = ?", new String[]{recordId}, null, null, null, null);
	}

	/**
	 * Lists one post's visible comments, leaving out those with revert_send_state 2.
	 */
	public List<UserProfile> getCommentsOf(String circleId, int recordType) {
		SQLiteTemplate st = SQLiteTemplate.newInstance(database, false);
		String tableName = null;
		// Only 1 (friend_comment) and 2 (friend_personal_comment) choose a table; other values
		// leave it null.
		if(recordType == 1){
			tableName = "friend_comment";
		}else if(recordType == 2){
			tableName = "friend_personal_comment";
		}
		List<UserProfile> cps = st.queryForList(new SQLiteTemplate.RowMapper<UserProfile>(){
			@Override
			public UserProfile mapRow(final Cursor cursor, int index) {
				UserProfile re = new UserProfile();
				String s = ""+cursor.getString(cursor.getColumnIndex("ifriend_circle_id"));
				re.setGender(s);  
				re.setBirthday(cursor.getString(cursor.getColumnIndex("revert_content")));
				re.setCity(cursor.getString(cursor.getColumnIndex("revert_date")));
    			re.setNickname(cursor.getString(cursor.getColumnIndex("revert_id")));
				re.setPhone(cursor.getString(cursor.getColumnIndex("revert_selrano_account")));
				re.setUserId(cursor.getInt(cursor.getColumnIndex("revert_type")));
				// Level 1 is the only level that updateCommentsWithNotice, saveRecord and
				// saveRecords write back, so comments loaded here survive a round trip through
				// those methods.
				re.setLevel(1);
				re.setEmail(cursor.getString(cursor.getColumnIndex("to_revert_account"))); //发给某人
				re.setStatus(cursor.getInt(cursor.getColumnIndex("revert_send_state")));
				return re;
			
			}
			
		}, tableName,null, "ifriend_circle_id = ? and display_type = 1 and revert_send_state != 2" , new String[]{circleId}, null, null, "revert_send_state DESC, revert_date ASC", null);
		// Copying into a fresh list means callers always get a non-null list, empty when no rows
		// match.
		List<UserProfile> res = new ArrayList<UserProfile>();
		if(cps != null){
			res.addAll(cps);
		}
		return res;
	}



	/**
	 * Replaces every resource row of cm's id with one row per reader URL. Each row takes the first
	 * receiver as its file type, and file_local_path is not written, so stored local paths are
	 * dropped. Receivers must be non-empty whenever readers are.
	 */
	public boolean replaceResources(ChatMessage cm){
		SQLiteTemplate st = SQLiteTemplate.newInstance(database,false);
		List<ContentValues> rvsFile = new ArrayList<ContentValues>();
		List<String> urls = cm.getReaders();
				if(urls != null &&urls.size() > 0){
						for (int j = 0; j < urls.size(); j++) {
								ContentValues cvsFile = new ContentValues();
								cvsFile.put("file_type",cm.getReceivers().get(0));
								cvsFile.put("file_path", urls.get(j));
								cvsFile.put("ifriend_circle_id", cm.getReply());
								rvsFile.add(cvsFile);
					}
				}
		// The delete runs even when readers is empty, which leaves the post with no resource rows
		// at all.
		st.delete("friend_resource", "ifriend_circle_id=?", new String[]{cm.getReply()});
		st.insertAll("friend_resource", rvsFile);
		return true;
	}


	/**保存动态信息或个人动态信息
	 *
	 */
	public void saveRecord(ChatMessage cm, int recordType) {
		// Always writes to friend_personal_record, whatever recordType is. The type only picks
		// which table the stored group and mention values are read from and, when 2, adds the
		// comments.
		SQLiteTemplate st = SQLiteTemplate.newInstance(database, false);
		List<ContentValues> rvsUser = new ArrayList<ContentValues>();
		List<ContentValues> rvsFile = new ArrayList<ContentValues>();

		ContentValues cvsRecord = new ContentValues();
		cvsRecord.put("selrano_account", cm.getMessageId());   //账号
		cvsRecord.put("content", cm.getSenderAvatar());    //内容
		cvsRecord.put("date", cm.getSendTime());
		cvsRecord.put("place", cm.getGroupName());
		cvsRecord.put("ifriend_circle_id", cm.getReply());
		cvsRecord.put("open_area", cm.getSenderName());  //公开范围
		// send_state 1 and, below, is_notice 1 are fixed here regardless of what cm holds.
		cvsRecord.put("send_state", 1); //发送状态
		// Stored group_member_id, group_type and mention_member_id take precedence over cm's
		// values, so a refresh keeps what the table already holds. These lookups must run before
		// the delete below, which would otherwise erase them.
		String test = getGroupMemberId(cm.getReply(), recordType);
		if(test !=null){
			cvsRecord.put("group_member_id", test);
		}else {
			cvsRecord.put("group_member_id",cm.getMediaUrl());
		}
		Integer groupType = getGroupType(cm.getReply(), recordType);
		if(groupType != null){
			cvsRecord.put("group_type", groupType);
		}
		String test2 = getMentionMemberId(cm.getReply(), recordType);
		if(test2 !=null){
			cvsRecord.put("mention_member_id", test2);
		}else{
			cvsRecord.put("mention_member_id",cm.getLocation());
		}
		cvsRecord.put("is_notice", 1);

		// Local paths of the current resource rows, read before they are deleted so they can be
		// carried over onto the new rows by position.
		List<String> titles = st.queryForList(new SQLiteTemplate.RowMapper<String>(){
			@Override
			public String mapRow(Cursor cursor, int index) {
				return cursor.getString(cursor.getColumnIndex("file_local_path"));
			}
		}, "friend_resource", new String[]{"file_local_path"}, "ifriend_circle_id = ?", new String[]{cm.getReply()}, null, null, null, null);

		List<String> urls = cm.getReaders();
		List<String> receivers = cm.getReceivers();
		if(urls != null &&urls.size() > 0){

			for (int j = 0; j < urls.size(); j++) {
				ContentValues cvsFile = new ContentValues();
				// Every file row takes the first receiver as its type, so receivers must be
				// non-empty whenever readers is.
				cvsFile.put("file_type",receivers.get(0));
				cvsFile.put("file_path", urls.get(j));
				cvsFile.put("ifriend_circle_id", cm.getReply());
				// A stored local path is copied to new row j when the stored list has more than j
				// entries and its first entry is non-null. For example, two stored paths and three
				// new URLs give local paths to rows 0 and 1 only.
				if(titles != null &&titles.size() > j && titles.get(0)!=null){
					cvsFile.put("file_local_path", titles.get(j));
				}
				rvsFile.add(cvsFile);
			}
		}
		if(recordType == 2){
			List<UserProfile> user = cm.getUsers();
			if(user != null && user.size() > 0){
				for(int i=0;i<user.size();i++){
					UserProfile purs = user.get(i);
					// Only comments at level 1 are written; the others are dropped from the saved
					// copy.
					if(purs.getLevel() == 1){
						ContentValues cvs = new ContentValues();
						cvs.put("revert_type", purs.getUserId());
						cvs.put("revert_content",purs.getBirthday());  //内容
						cvs.put("revert_date", purs.getCity());
						cvs.put("revert_selrano_account",purs.getPhone());   //评论人
						cvs.put("revert_id", purs.getNickname());
						cvs.put("ifriend_circle_id", cm.getReply());
						cvs.put("to_revert_account", purs.getEmail());
						cvs.put("is_notice", 1);
						rvsUser.add(cvs);
					}

				}
			}
		}
		// The stored row with the same id, and its files when new ones are given, are removed
		// first so the id stays unique.
		st.delete("friend_personal_record", "ifriend_circle_id=?", new String[]{cm.getReply()});
		// Old resource rows are removed only when new files are given, so a post saved without
		// readers keeps its existing attachments.
		if(rvsFile.size() > 0){
			st.delete("friend_resource", "ifriend_circle_id=?", new String[]{cm.getReply()});
		}
		// Inserts run after every delete so that the new rows are not removed by the same-id
		// deletes.
		st.insert("friend_personal_record", cvsRecord);
		st.insertAll("friend_resource", rvsFile);
		st.insertAll("friend_personal_comment", rvsUser);

	}

	/**
	 * 保存动态信息或个人动态信息
	 */
	 public void saveRecords(List<ChatMessage> cms, int recordType) {
	    	// Batch form of saveRecord in which recordType also picks the target tables. Records,
	    	// files and, for type 2, comments are collected for every post; then
	    	// deleteRecordsByIds removes old rows with the same ids before the new ones are
	    	// inserted.
	    	SQLiteTemplate st = SQLiteTemplate.newInstance(database,false);
	    	List<ContentValues> rvsRecord = new ArrayList<ContentValues>();
	    	List<ContentValues> rvsUser = new ArrayList<ContentValues>();
	    	List<ContentValues> rvsFile = new ArrayList<ContentValues>();
	    	List<String[]> temp = new ArrayList<String[]>();
	    	for(int i=0; i<cms.size(); i++){

		    	temp.add((new String[]{cms.get(i).getReply()}));   //先删除相同编号的旧记录，保证编号唯一
		    	ContentValues cvsRecord = new ContentValues();
		    	cvsRecord.put("selrano_account", cms.get(i).getMessageId());
		    	cvsRecord.put("content", cms.get(i).getSenderAvatar());
		    	cvsRecord.put("date", cms.get(i).getSendTime());
		    	cvsRecord.put("place", cms.get(i).getGroupName());
		    	cvsRecord.put("ifriend_circle_id", cms.get(i).getReply());
		    	cvsRecord.put("open_area", cms.get(i).getSenderName());
		    	cvsRecord.put("send_state", 1);
		    	// These per-post lookups and the local-path query below run inside the loop,
		    	// before deleteRecordsByIds clears the rows they read.
		    	String test = getGroupMemberId(cms.get(i).getReply(), recordType);
		    	if(test !=null){
		    		cvsRecord.put("group_member_id", test);
		    	}else {
		    		cvsRecord.put("group_member_id",cms.get(i).getMediaUrl());
				}
		    	Integer groupType = getGroupType(cms.get(i).getReply(), recordType);
		    	if(groupType != null){
		    		cvsRecord.put("group_type", groupType);
		    	}
		    	String test2 = getMentionMemberId(cms.get(i).getReply(), recordType);
		    	if(test2 !=null){
		    		cvsRecord.put("mention_member_id", test2);
				}else{
					cvsRecord.put("mention_member_id",cms.get(i).getLocation());
				}
		    	// Unlike saveRecord, no is_notice value is put on these rows.
		    	rvsRecord.add(cvsRecord);


		    	List<String> titles = st.queryForList(new SQLiteTemplate.RowMapper<String>(){
					@Override
					public String mapRow(Cursor cursor, int index) {
						return cursor.getString(cursor.getColumnIndex("file_local_path"));
					}
		    	}, "friend_resource", new String[]{"file_local_path"}, "ifriend_circle_id = ?", new String[]{cms.get(i).getReply()}, null, null, null, null);

		    	List<String> urls = cms.get(i).getReaders();
		    	List<String> receivers = cms.get(i).getReceivers();
		    	if(urls != null &&urls.size() > 0){

		    		for (int j = 0; j < urls.size(); j++) {
		    			ContentValues cvsFile = new ContentValues();
						// As in saveRecord, every file row takes the first receiver's type, so
						// receivers must be non-empty whenever readers is.
						cvsFile.put("file_type",receivers.get(0));
						cvsFile.put("file_path", urls.get(j));
						cvsFile.put("ifriend_circle_id", cms.get(i).getReply());
						if(titles != null &&titles.size() > j && titles.get(0)!=null){
							cvsFile.put("file_local_path", titles.get(j));
						}
						rvsFile.add(cvsFile);
		    		}
		    	}
		    	// Comments are gathered only for type 2. For type 1, existing friend_comment rows
		    	// remain, because deleteRecordsByIds does not clear that table.
		    	if(recordType == 2){
		    			List<UserProfile> user = cms.get(i).getUsers();
				        if(user != null && user.size() > 0){
				    		for(int j=0; j<user.size(); j++){
				    			UserProfile purs = user.get(j);
				    			if(purs.getLevel() == 1){
				    				ContentValues cvs = new ContentValues();
				    				cvs.put("revert_type", purs.getUserId());
				    				cvs.put("revert_content",purs.getBirthday());  //内容
				    				cvs.put("revert_date", purs.getCity());
				    				cvs.put("revert_selrano_account",purs.getPhone());   //评论人
				    				cvs.put("revert_id", purs.getNickname());
				    				cvs.put("ifriend_circle_id", cms.get(i).getReply());
				    				cvs.put("to_revert_account", purs.getEmail());
									rvsUser.add(cvs);
				    			}


				    		}
				        }
		    	}

	    	}


	    	// An empty cms list makes deleteRecordsByIds return false at once, and the inserts
	    	// then get empty lists. A post with no readers loses its resource rows here and gets
	    	// none back.
	    	deleteRecordsByIds(temp, recordType);
	    	// recordType values other than 1 and 2 insert nothing, after deleteRecordsByIds has
	    	// also removed nothing.
	    	if(recordType == 1){
	    		st.insertAll("friend_record", rvsRecord);
	    		st.insertAll("friend_resource", rvsFile);
	    	}else if(recordType == 2){
	    		st.insertAll("friend_personal_record", rvsRecord);
	    		st.insertAll("friend_resource", rvsFile);
	    		st.insertAll("friend_personal_comment", rvsUser);
	    	}
	    }

	/**
	 * 
	 * @description: 用新内容替换某条动态及其本地资源
	 * 
	 * @param cm
	 * @param recordType
	 */
	public void replaceRecord(ChatMessage cm, int recordType){
		// Unlike saveRecord, every column comes from cm itself, including send_state (taken from
		// level) and group_type. Stored values are not consulted.
		List<ContentValues> rvsFile = new ArrayList<ContentValues>();
		SQLiteTemplate st = SQLiteTemplate.newInstance(database,false);
		String friendsCircleId = cm.getReply();
		ContentValues cvsRecord = new ContentValues();

    	cvsRecord.put("selrano_account", cm.getMessageId());
    	cvsRecord.put("content", cm.getSenderAvatar());
    	cvsRecord.put("date", cm.getSendTime());
    	cvsRecord.put("place", cm.getGroupName());
    	cvsRecord.put("ifriend_circle_id", cm.getReply());
    	cvsRecord.put("open_area", cm.getSenderName());
    	cvsRecord.put("send_state", cm.getLevel());
    	cvsRecord.put("group_member_id", cm.getMediaUrl());
    	cvsRecord.put("group_type", cm.getType());
    	cvsRecord.put("mention_member_id",cm.getLocation());

    	// Files are written from atUsers as local paths, each paired with the receiver at the same
    	// index, so receivers must be at least as long as atUsers. file_path is left unset on
    	// these rows.
    	List<String> atUsers = cm.getAtUsers();
    	if(atUsers!=null&&atUsers.size()>0){
    		for (int i = 0; i < atUsers.size(); i++) {
    			ContentValues cv = new ContentValues();
    			cv.put("file_type", cm.getReceivers().get(i));
    			cv.put("file_local_path", atUsers.get(i));
    			cv.put("ifriend_circle_id", cm.getReply());
    			rvsFile.add(cv);
    		}
    	}

		// Type 1 clears through delete, which also drops the post's friend_comment rows; type 2
		// uses deletePersonalRecord, which drops its friend_personal_comment rows. The record is
		// written back without comments, and any other type writes nothing. With a blank id the
		// delete helpers return false, but the insert still runs.
		if(recordType == 1){
			delete(friendsCircleId);
			st.insert("friend_record", cvsRecord);
			st.insertAll("friend_resource", rvsFile);
		}else if(recordType == 2){
			deletePersonalRecord(friendsCircleId);
			st.insert("friend_personal_record", cvsRecord);
			st.insertAll("friend_resource", rvsFile);
		}
		return;
	}


	/**
	 * 把某条动态的发送状态设为0
	 */
	public boolean markSent(String circleId) {
		// Both record tables are updated because the id may sit in either; in a table without it
		// the update matches no rows. Always returns true.
		SQLiteTemplate st = SQLiteTemplate.newInstance(database,false);
		ContentValues cvs=new ContentValues();
		cvs.put("send_state",0);
		st.update("friend_record",cvs,"ifriend_circle_id =?",new String[]{circleId});
		st.update("friend_personal_record",cvs,"ifriend_circle_id =?",new String[]{circleId});
		return true;
	}

	/**
	 * 把某条动态的发送状态设为2
	 */
	public boolean resetSendState(String circleId) {
		// State 2 is what markSendFailed, setSendFailed and setStateUnsent set through this
		// method.
		SQLiteTemplate st = SQLiteTemplate.newInstance(database,false);
    	ContentValues cvs = new ContentValues();
    	cvs.put("send_state", 2);
    	st.update("friend_record", cvs, "ifriend_circle_id =?", new String[]{circleId});
    	st.update("friend_personal_record", cvs, "ifriend_circle_id =?", new String[]{circleId});
    	return true;
    }

	/**
	 * 把某条动态的公开范围设为公开
	 */
	public boolean makePublic(String circleId) {
		// "public" is compared against "private" in the paged filters, so after this call the post
		// passes them.
		SQLiteTemplate st = SQLiteTemplate.newInstance(database,false);
		ContentValues cvs = new ContentValues();
		cvs.put("open_area", "public");
		st.update("friend_record", cvs, "ifriend_circle_id =?", new String[]{circleId});
		st.update("friend_personal_record", cvs, "ifriend_circle_id =?", new String[]{circleId});
		return true;
	}
	
	/**
	 * 
	 * @description: 隐藏这些账号的动态和评论
	 * 
	 * @param accounts
	 * @return boolean
	 */
	 public boolean hideAccounts(List<String> accounts){
		    // A null or empty list returns false without touching any table.
		    if (StringUtil.isEmpty(accounts)) {
				return false;
			}
			SQLiteTemplate st = SQLiteTemplate.newInstance(database,false);
			// One single-element argument array per account, as batchUpdate takes one argument set
			// per execution.
			List<String[]> uAccounts = new ArrayList<String[]>();
			for (String account : accounts) {
				uAccounts.add(new String[]{account});
			}
			ContentValues cvs = new ContentValues();
			// display_type -1 keeps these rows out of every query above that requires display_type
			// = 1.
			cvs.put("display_type", -1);
			st.batchUpdate("friend_record", cvs, "selrano_account =?", uAccounts);
			st.batchUpdate("friend_comment", cvs, "revert_selrano_account =?", uAccounts);
			st.batchUpdate("friend_personal_record", cvs, "selrano_account =?", uAccounts);
			st.batchUpdate("friend_personal_comment", cvs, "revert_selrano_account =?", uAccounts);
			st.batchUpdate("friend_comment_notice", cvs, "revert_selrano_account =?", uAccounts);
			// Sets the static bChange flag on FriendsCircleActivity after the updates.
			FriendsCircleActivity.bChange = true;
			return true;
		}
	
	 /**
	  * Hides all of the account's posts in both record tables and its comment notices. Comments
	  * are hidden only on posts in friend_record whose author is not the logged-in account, whose
	  * address is built with StringUtil.addDefaultDomain.
	  */
	 public boolean hideAccount(String account){
		SQLiteTemplate st = SQLiteTemplate.newInstance(database, false);
		ContentValues cvs = new ContentValues();
		cvs.put("display_type", -1);
		st.update("friend_record", cvs, "selrano_account =?", new String[]{account});
		// Both comment updates take their post ids from friend_record, including the one for
		// friend_personal_comment.
		st.update("friend_comment", cvs, "revert_selrano_account =?  and ifriend_circle_id in"
				+ "(select ifriend_circle_id from(select ifriend_circle_id,selrano_account from friend_record where selrano_account != ?))",
				new String[]{account, StringUtil.addDefaultDomain(SelranoUtil.getLoginConfig(AppContext.getAppContext()).getAccount())});
		st.update("friend_personal_record", cvs, "selrano_account =?", new String[]{account});
		st.update("friend_personal_comment", cvs, "revert_selrano_account =?  and ifriend_circle_id in"
				+ "(select ifriend_circle_id from(select ifriend_circle_id,selrano_account from friend_record where selrano_account != ?))",
				new String[]{account, StringUtil.addDefaultDomain(SelranoUtil.getLoginConfig(AppContext.getAppContext()).getAccount())});
		st.update("friend_comment_notice", cvs, "revert_selrano_account =?", new String[]{account});
		FriendsCircleActivity.bChange = true;
		return true;
	}
	 
	 /**
	  * Same as updateCommentsWithNotice with is_notice 0.
	  */
	 public void updateComments(List<UserProfile> users, int recordType){
		 updateCommentsWithNotice(users,recordType,0);
	 }
	
	/**
	 * 
	 * @description: 按评论编号替换保存评论
    */
	public void updateCommentsWithNotice(List<UserProfile> users, int recordType, Integer notice){
		// A null or empty list does nothing.
		if(users != null && users.size() > 0){
			SQLiteTemplate st = SQLiteTemplate.newInstance(database, false);
			List<ContentValues> rvsUser = new ArrayList<ContentValues>();
			List<String[]> temp = new ArrayList<String[]>();
			List<String[]> notices = new ArrayList<String[]>();
			String tableName = null;
			if(recordType == 1){
				tableName = "friend_comment";
			}else if(recordType == 2){
				tableName = "friend_personal_comment";
			}
			Logger.debug("friendcircleResfresh", " updateComment size : " +  users.size());

			for(int i=0;i<users.size();i++){
				UserProfile purs = users.get(i);
				// Every entry's revert_id is queued for deletion, but only level-1 entries are
				// reinserted, so passing a comment with any other level removes it. A revert_id
				// listed twice is inserted once for each level-1 entry.
				temp.add(new String[]{purs.getNickname()});
				if(purs.getLevel() == 1){
					if (purs.getPhone().equals(StringUtil.addDomain(dbName, AppConstant.DOMAIN).toLowerCase())){
						notices.add(new String[]{purs.getBirthday(), StringUtil.addDomain(dbName,
								AppConstant.DOMAIN).toLowerCase()});
					}
					ContentValues cvs = new ContentValues();
					cvs.put("revert_type",purs.getUserId());
					cvs.put("revert_content",purs.getBirthday());  //内容
					cvs.put("revert_date", purs.getCity());
					cvs.put("revert_selrano_account",purs.getPhone());   //评论人
					cvs.put("revert_id", purs.getNickname());
					cvs.put("ifriend_circle_id", purs.getGender());
					cvs.put("to_revert_account", purs.getEmail());
					// is_notice comes from the caller: 0 through updateComments, or any other
					// value given here.
					cvs.put("is_notice", notice);
					int isSent = purs.getStatus();
					cvs.put("revert_send_state", isSent);
					rvsUser.add(cvs);
				}

			}
			// Deleting by revert_id before inserting means a comment saved again under the same id
			// replaces its old row.
			st.batchDelete(tableName, "revert_id=?", temp);

			st.batchInsert(tableName, rvsUser, 500);
		}
	}


	/**
	 * Writes a full comment row including client_id, which updateCommentRevertId later matches on;
	 * is_notice is not set here.
	 */
	public void insertComment(UserProfile user, int recordType) {
		SQLiteTemplate st = SQLiteTemplate.newInstance(database, false);
		String tableName = null;
		// As in the other comment helpers, only types 1 and 2 choose a table.
		if(recordType == 1){
			tableName = "friend_comment";
		}else if(recordType == 2){
			tableName = "friend_personal_comment";
		}
		
		ContentValues cvs = new ContentValues();
		cvs.put("revert_type", user.getUserId());
		cvs.put("revert_content",user.getBirthday());  //内容
		cvs.put("revert_date", user.getCity());
		cvs.put("revert_selrano_account",user.getPhone());   //评论人
		cvs.put("client_id" , user.getHometown());  //clientId
		cvs.put("revert_id", user.getNickname());
		cvs.put("ifriend_circle_id", user.getGender());
		cvs.put("to_revert_account", user.getEmail());
		cvs.put("revert_send_state", user.getStatus());
		st.insert(tableName, cvs);
	}

	
	/**
	 * Sets state 2 on the comment with this revert_id. getRevertIdsToSync then lists it, and
	 * getCommentsOf no longer returns it.
	 */
	public void markCommentSent(int recordType, String revertId) {
		SQLiteTemplate st = SQLiteTemplate.newInstance(database, false);
		String tableName = null;
		if(recordType == 1){
			tableName = "friend_comment";
		}else if(recordType == 2){
			tableName = "friend_personal_comment";
		}
		ContentValues cvs = new ContentValues();
		cvs.put("revert_send_state", 2);
		st.update(tableName, cvs, "revert_id =?", new String[]{revertId});
	}

	/**
	 * 
	 * @description: 通过账号对应背景的背景点赞记录，设为0未点过赞
	 * 
	 * @param account
	 * @return boolean
	 */
	 public boolean resetBackgroundPraise(String account) {
		    // A blank account returns false without an update.
		    if (StringUtil.isBlank(account)) {
				return false;
			}
			
			SQLiteTemplate st = SQLiteTemplate.newInstance(database, false);
			ContentValues cvs = new ContentValues();
			cvs.put("background_praise", 0);
			st.update("friend_background", cvs, "selrano_account =?", new String[]{account});
			return true;
		}
	
	/**
	 * 
	 * @description: 保存背景信息，类型，名称，时间，点赞情况，读取情况
	 * 
	 * @param background
	 * @return void
	 */
	 public void saveBackground(MessageRecord background) {
		// Delete followed by insert keeps at most one background row per account, keyed by the
		// title.
		SQLiteTemplate st = SQLiteTemplate.newInstance(database, false);
		st.delete("friend_background", "selrano_account=?", new String[]{background.getTitle()});
		
		ContentValues cvs = new ContentValues();
		cvs.put("selrano_account", background.getTitle());
		// The file type column is always "bgimg"; background_state comes from the record's status,
		// and getUnreadBackground looks for 0 in that column.
		cvs.put("background_filetype", "bgimg");
		cvs.put("background_filename", background.getContent());
		cvs.put("date", background.getTime());
		cvs.put("background_praise", background.getType());
		cvs.put("background_state", background.getStatus());
		st.insert("friend_background", cvs);
	}
	 
	 /**
		 * 
		 * @description: 通过账号对应背景的背景图片的读取情况，设置为1已读
		 * 
		 * @param account
		 * @return boolean
		 */
		 public boolean markBackgroundRead(String account) {
			    // A blank account returns false without an update; otherwise background_state
			    // becomes 1, taking the row out of getUnreadBackground's filter.
			    if (StringUtil.isBlank(account)) {
					return false;
				}
				
				SQLiteTemplate st = SQLiteTemplate.newInstance(database, false);
				ContentValues cvs = new ContentValues();
				cvs.put("background_state", 1);
				st.update("friend_background", cvs, "selrano_account =?", new String[]{account});
				return true;
			}
	 


	/**
	 * 
	 * @description:  按动态编号删除动态或个人动态
	 * 
	 * @param circleIds
	 * @param recordType
	 * @return boolean
	 */
	public boolean deleteRecordsByIds(List<String[]> circleIds, int recordType) {
		// Each element is a single-element argument array holding one post id; a null or empty
		// list returns false.
		if (circleIds==null || circleIds.size()==0) {
			return false;
		}
		
		SQLiteTemplate st = SQLiteTemplate.newInstance(database, false);
		// Type 1 clears records and attachments but keeps friend_comment rows, while type 2 also
		// clears the personal comments. Other types change nothing and still return true.
		if(recordType == 1){
			st.batchDelete("friend_record", "ifriend_circle_id = ? ", circleIds);
			st.batchDelete("friend_resource", "ifriend_circle_id = ? ", circleIds);
		}else if(recordType == 2){
			st.batchDelete("friend_personal_record", "ifriend_circle_id = ? ", circleIds);
			st.batchDelete("friend_resource", "ifriend_circle_id = ? ", circleIds);
			st.batchDelete("friend_personal_comment", "ifriend_circle_id = ? ", circleIds);
		}
		return true;
	}


	/**
	 * Syncs friend_camerist with a new name list. Names from formerShownLabelKeys are removed,
	 * then candidate names found more than once are removed, and finally candidates absent from
	 * the table are inserted with their value as the date.
	 */
	public void updateCameristNames(List<TextPair> candidateUserNicknames, List<TextPair> formerShownLabelKeys) {
    	SQLiteTemplate st = SQLiteTemplate.newInstance(database, false);
    	List<String[]> keys = new ArrayList<String[]>();
    	for (int i=0;i<formerShownLabelKeys.size();i++) {
			keys.add(new String[]{formerShownLabelKeys.get(i).getKey()});
		}
    	// Every row whose name equals a former key is removed first.
    	st.batchDelete("friend_camerist", "name=?", keys);
    	List<String[]> temp = new ArrayList<String[]>();
    	for (int i = 0; i < candidateUserNicknames.size(); i++) {
			TextPair snl = candidateUserNicknames.get(i);
			// A name stored more than once has all its rows deleted here, so the insert step below
			// adds it back once with the candidate's date.
			int count = st.getCount("friend_camerist", "name= ? ", new String[]{snl.getKey()});
			if(count > 1){
				temp.add(new String[]{snl.getKey()});
				st.batchDelete("friend_camerist", "name=?", temp);
			}
		}
    	List<ContentValues> cv = new ArrayList<ContentValues>();
    	if(candidateUserNicknames.size() > 0){
			for(int i = 0; i < candidateUserNicknames.size(); i++){
				// Only absent names are queued. For example, a name stored once keeps its old
				// date, a duplicated name returns once with the new date, and a new name is added.
				// A name listed twice among the candidates and absent from the table is queued
				// twice, because the counts are read before insertAll runs.
				int count = st.getCount("friend_camerist", "name= ? ", new String[]{candidateUserNicknames.get(i).getKey()});
				if(count == 0){
					ContentValues cva = new ContentValues();
					cva.put("name", candidateUserNicknames.get(i).getKey());
					cva.put("date", candidateUserNicknames.get(i).getValue());
					cv.add(cva);
				}
			}
    	}
		st.insertAll("friend_camerist",cv);
	}



	/**
	 * 
	 * @description: 通过id删除动态
	 * 
	 * @param circleId
	 * @return boolean
	 */
	public boolean delete(String circleId) {
		// Removes a friends' post with its attachments and friend_comment rows; a blank id returns
		// false without deleting.
		if (StringUtil.isBlank(circleId)) {
			return false;
		}
		
		SQLiteTemplate st = SQLiteTemplate.newInstance(database, false);
		st.delete("friend_record", "ifriend_circle_id=?", new String[]{""+circleId});
		st.delete("friend_resource", "ifriend_circle_id=?", new String[]{""+circleId});
		st.delete("friend_comment", "ifriend_circle_id=?", new String[]{""+circleId});
		return true;
	}

	/**
	 * Matches the comment by client_id and stores the revert_id given for it, moving it to send
	 * state 1 and is_notice 1.
	 */
	public void updateCommentRevertId(int recordType, String clientId, String revertId) {
		SQLiteTemplate st = SQLiteTemplate.newInstance(database, false);
		String tableName = null;
		if(recordType == 1){
			tableName = "friend_comment";
		}else if(recordType == 2){
			tableName = "friend_personal_comment";
		}
		ContentValues cvs = new ContentValues();
		cvs.put("revert_id", revertId);
		cvs.put("revert_send_state", 1);
		cvs.put("is_notice", 1);
		st.update(tableName, cvs, "client_id =?", new String[]{clientId});
	}


	   /**
	    * Removes the comment from both comment tables, since the same revert_id may be stored in
	    * either.
	    */
	   public void deleteCommentsByRevertId(String revertId){
		   SQLiteTemplate st = SQLiteTemplate.newInstance(database, false);
				st.delete("friend_comment",
				 "revert_id=?",
				   new String[]{revertId});
		   st.delete("friend_personal_comment",
				   "revert_id=?",
				   new String[]{revertId});
	   }

	   /**
	    * Deletes only unsent comments (state 0) on this post whose content equals the text given,
	    * so two identical unsent comments on one post are both removed.
	    */
	   public void deleteUnsentComment(int recordType, String circleId, String content) {
		   SQLiteTemplate st = SQLiteTemplate.newInstance(database, false);
		   String tableName = null;
		   if(recordType == 1){
			   tableName = "friend_comment";
		   }else if(recordType == 2){
			   tableName = "friend_personal_comment";
		   }
			st.delete(tableName,
					"revert_send_state=0 and ifriend_circle_id=? and  revert_content=?",
					new String[]{circleId, content});
	   }

	 /**
	  * Removes posts and their comments from the friends' tables; friend_resource rows are left in
	  * place.
	  */
	 public boolean deleteRecordsAndComments(List<String[]> circleIds) {
		 	SQLiteTemplate st = SQLiteTemplate.newInstance(database, false);
		 	st.batchDelete("friend_record", "ifriend_circle_id = ? ", circleIds);
		 	st.batchDelete("friend_comment", "ifriend_circle_id = ? ", circleIds);
		 	return true;
	 }

	 /**
	  * Same as deleteRecordsAndComments for the account's own tables; attachments are left in
	  * place.
	  */
	 public boolean deletePersonalRecordsAndComments(List<String[]> circleIds) {
		 	SQLiteTemplate st = SQLiteTemplate.newInstance(database, false);
		 	st.batchDelete("friend_personal_record", "ifriend_circle_id = ? ", circleIds);
		 	st.batchDelete("friend_personal_comment", "ifriend_circle_id = ? ", circleIds);
		 	return true;
	 }


    /**
     *
     * @description: 删除某条个人动态
     *
     * @param circleId
     * @return boolean
     */
     public boolean deletePersonalRecord(String circleId) {
		    // Own-post counterpart of delete, clearing record, attachments and personal comments;
		    // a blank id returns false.
		    if (StringUtil.isBlank(circleId)) {
				return false;
			}
			SQLiteTemplate st = SQLiteTemplate.newInstance(database, false);
			st.delete("friend_personal_record", "ifriend_circle_id=?", new String[]{""+circleId});
			st.delete("friend_resource", "ifriend_circle_id=?", new String[]{""+circleId});
			st.delete("friend_personal_comment", "ifriend_circle_id=?", new String[]{""+circleId});
			return true;
	}

     /**
      * 
      * @description: 删除发送状态为1的动态和is_notice为0的评论*/
    public boolean deleteSentRecords() {
    	 	// Applies to the friends' tables only: records with send_state 1 and comments with
    	 	// is_notice 0.
    	 	SQLiteTemplate st = SQLiteTemplate.newInstance(database, false);
			st.delete("friend_record", "send_state = ?", new String[]{"1"});
			st.delete("friend_comment", "is_notice = ?", new String[]{"0"});
			return true;
    }
	
	/**
	 * 
	 * @description: 删除某账号发送状态为1的个人动态及其评论
	 * 
	 * @param account
	 * @return boolean
	 */
	 public boolean deletePersonalRecordsOf(String account) {
	
			// The post ids are read first because, once the records are deleted, their comments
			// could no longer be found through them. Attachments are not removed.
			SQLiteTemplate st = SQLiteTemplate.newInstance(database, false);
			List<String> tempsStrings = st.queryForList(new SQLiteTemplate.RowMapper<String>(){

				@Override
				public String mapRow(Cursor cursor, int index) {
					return cursor.getString(cursor.getColumnIndex("ifriend_circle_id"));
				}
				
			}, "friend_personal_record",new String[]{"ifriend_circle_id"},"selrano_account = ? and send_state = ?" ,new String[]{account, "1"}, null, null, null, null);
			st.delete("friend_personal_record", "send_state = ? and selrano_account = ?", new String[]{"1", account});
			List<String[]> temp = new ArrayList<String[]>();
			for(int i=0; i<tempsStrings.size(); i++){
				temp.add(new String[]{tempsStrings.get(i)});
			}
			st.batchDelete("friend_personal_comment", "ifriend_circle_id = ? ", temp);
			return true;
	}
	 
	 
	/**
	 * 
	 * @description: 全部显示这些帐号的动态和评论
	 * 
	 * @param accounts
	 * @return boolean
	 */
	 public boolean showAccounts(List<String> accounts){
			// A null or empty list returns false. Otherwise display_type is set back to 1 in all
			// five tables, including comments that hideAccount left untouched.
			if (StringUtil.isEmpty(accounts)) {
				return false;
			}
			
			SQLiteTemplate st = SQLiteTemplate.newInstance(database, false);
			List<String[]> uAccounts = new ArrayList<String[]>();
			for (String account : accounts) {
				uAccounts.add(new String[]{account});
			}
			ContentValues cvs = new ContentValues();
			cvs.put("display_type", 1);
			st.batchUpdate("friend_record", cvs, "selrano_account =?", uAccounts);
			st.batchUpdate("friend_comment", cvs, "revert_selrano_account =?", uAccounts);
			st.batchUpdate("friend_personal_record", cvs, "selrano_account =?", uAccounts);
			st.batchUpdate("friend_personal_comment", cvs, "revert_selrano_account =?", uAccounts);
			st.batchUpdate("friend_comment_notice", cvs, "revert_selrano_account =?", uAccounts);
			FriendsCircleActivity.bChange = true;
			return true;
	}

	 /**
	  * Single-account form of showAccounts; it also sets the bChange flag.
	  */
	 public boolean showAccount(String account){
		SQLiteTemplate st = SQLiteTemplate.newInstance(database, false);
		ContentValues cvs = new ContentValues();
		cvs.put("display_type", 1);
		st.update("friend_record", cvs, "selrano_account =?", new String[]{account});
		st.update("friend_comment", cvs, "revert_selrano_account =?", new String[]{account});
		st.update("friend_personal_record", cvs, "selrano_account =?", new String[]{account});
		st.update("friend_personal_comment", cvs, "revert_selrano_account =?", new String[]{account});
		st.update("friend_comment_notice", cvs, "revert_selrano_account =?", new String[]{account});
		FriendsCircleActivity.bChange = true;
		return true;
	}

	/**
	 * Reads MAX(date) from friend_camerist as column 0 of the single aggregate row.
	 */
	public String getLastCameristDate() {
		SQLiteTemplate st = SQLiteTemplate.newInstance(database, false);
		String date = st.queryForObject(new SQLiteTemplate.RowMapper<String>(){
			@Override
			public String mapRow(final Cursor cursor, int index) {
				return cursor.getString(0);
			}
		}, "friend_camerist", new String[]{"MAX(date)"}, null, null, null, null, null, null);
		// An empty table yields null, which is replaced with a fixed early timestamp string so
		// callers always get a date.
		if(date == null){
			date = "2000-01-01 00:00:00";
		}
		return date;
	}

	/**
	 * 
	 * @description: 查找发送状态为2且已有服务器编号的评论编号
	 * 
	 * @return List<String>
	 */
	public List<String> getRevertIdsToSync(int recordType){
		// Lists the revert ids of comments in state 2 whose revert_id is no longer 'local'; only
		// the id is returned, although the state column is also read.
		SQLiteTemplate st = SQLiteTemplate.newInstance(database, false);
		String tableName = null;
		if(recordType == 1){
			tableName = "friend_comment";
		}else if(recordType == 2){
			tableName = "friend_personal_comment";
		}
		List<String> Accounts = new ArrayList<String>();
		return st.queryForList(new SQLiteTemplate.RowMapper<String>(){
			@Override
			public String mapRow(final Cursor cursor, int index) {
				String temp = cursor.getString(cursor.getColumnIndex("revert_id"));
				int status = cursor.getInt(cursor.getColumnIndex("revert_send_state"));

				return temp;
			}
		}, tableName, null, "revert_send_state = 2 and revert_id != 'local'", null, null, null, null, null);
	}


	/**
	 * Latest revert_date among unread friend_comment rows with a real revert_id; it falls back to
	 * the same fixed early timestamp as getLastCameristDate.
	 */
	public String getLastCommentDate() {
		SQLiteTemplate st = SQLiteTemplate.newInstance(database, false);
		String date = st.queryForObject(new SQLiteTemplate.RowMapper<String>(){
			@Override
			public String mapRow(final Cursor cursor, int index) {
				return cursor.getString(0);
			}
			}, "friend_comment", new String[]{"MAX(revert_date)"}, "is_notice = 0 and revert_id!='local'", null, null, null, "revert_date DESC", null);
		if(date == null){
			date = "2000-01-01 00:00:00";
		}
		return date;
	}


	/**
	 * tb must name a table with send_state and date columns. For friend_personal_record, notices
	 * are also excluded.
	 */
	public String getEarliestUnsentDate(String tb){
		SQLiteTemplate st = SQLiteTemplate.newInstance(database, false);
		String date;
		String where;
		if(tb.equals("friend_personal_record")){
			where = "send_state = 1 and is_notice = 0" ;
		}else{
			where = "send_state = 1" ;
		}
		// Unlike the two MAX helpers, there is no fallback here, so an empty match yields whatever
		// the mapper reads from the null aggregate.
		date = st.queryForObject(new SQLiteTemplate.RowMapper<String>(){
			@Override
			public String mapRow(final Cursor cursor, int index) {
				return cursor.getString(0);
			}
		}, tb, new String[]{"MIN(date)"}, where, null, null, null,"date DESC", null);
		return date;
	}



	public List<String> getCameristNames() {
		SQLiteTemplate st = SQLiteTemplate.newInstance(database, false);
		List<String> s = new ArrayList<String>();
		// Returns every stored name in table order, with no sorting.
		return st.queryForList(new SQLiteTemplate.RowMapper<String>(){
			@Override
			public String mapRow(final Cursor cursor, int index) {
				return cursor.getString(cursor.getColumnIndex("name"));

			}
		}, "friend_camerist", new String[]{"name"}, null, null, null, null, null, null);
	}



	public int getCameristCount() {
		SQLiteTemplate st = SQLiteTemplate.newInstance(database, false);
		// Counts all friend_camerist rows, with no filter.
		int count = st.getCount("friend_camerist", null, null);
		return count;
	}


	public int getUnreadCommentCount() {
		SQLiteTemplate st = SQLiteTemplate.newInstance(database, false);
		// Unread friends' comments are the rows with is_notice 0, the same rows getLastCommentDate
		// scans.
		int count = st.getCount("friend_comment", "is_notice = 0",null);
		return count;
	}


	
	 /**
	  *
	  * @description: 获取某条动态及其评论
	  *
	  * @param circleId
	  * @return ChatMessage
	  */

	public ChatMessage getRecord(final String circleId) {
		// Reads friend_record and friend_comment through loadRecordWithComments.
		return loadRecordWithComments(circleId, "friend");
	}

	/**
     * 
     * @description: 分页获取非私密的动态
     * 
     * @param beginDate
     * @param endDate
     * @param page
     * @param limit
     * @return ArrayList<ChatMessage>
     */
     public ArrayList<ChatMessage> getRecordsPage(String beginDate, String endDate, int page, int limit) {
		// Same date branches and limit string as getPersonalRecordsPage, but over friend_record
		// with no account or is_notice filter. Only visible, non-private posts are returned.
		String[] value = null;
		String limits = null;
		String sql = null;
		if(beginDate == null && endDate == null){
			value = new String[1];
			value[0] = "private";
			limits = page+","+limit;
			sql = "display_type = 1 and open_area != ?";
		}else if(beginDate == null && endDate != null){
			value = new String[2];
			value[0] = "private";
			value[1] = endDate;
			limits = page+","+limit;
			sql = "display_type = 1 and open_area != ? and date>?";
		}else if(beginDate != null && endDate == null){
			value = new String[2];
			value[0] = "private";
			value[1] = beginDate;
			limits =  page+","+limit;
			sql = "display_type = 1 and open_area != ? and date<?";
		}else if(beginDate != null && endDate != null){
			value = new String[3];
			value[0] = "private";
			value[1] = beginDate;
			value[2] = endDate;
			limits = page+","+limit;
			sql = "display_type = 1 and open_area != ? and date between ? and ? " ;
		}
		SQLiteTemplate st = SQLiteTemplate.newInstance(database,false);
		// Each row is expanded into attachments and visible comments in the same way as in
		// getPersonalRecordsPage.
		return (ArrayList<ChatMessage>) st.queryForList(new SQLiteTemplate.RowMapper<ChatMessage>(){
			@Override
			public ChatMessage mapRow(final Cursor cursor, int index) {
				ChatMessage re = new ChatMessage();
				long expireTime = cursor.getLong(cursor.getColumnIndex("id"));
				final String circleId = cursor.getString(cursor.getColumnIndex("ifriend_circle_id"));
				re.setExpireTime(expireTime);
				re.setMessageId(cursor.getString(cursor.getColumnIndex("selrano_account")));
				re.setSenderAvatar(cursor.getString(cursor.getColumnIndex("content")));
				re.setSendTime(cursor.getString(cursor.getColumnIndex("date")));
				re.setSenderName(cursor.getString(cursor.getColumnIndex("open_area")));
				re.setGroupName(cursor.getString(cursor.getColumnIndex("place")));
				re.setRetry(cursor.getInt(cursor.getColumnIndex("display_type")));
				re.setLevel(cursor.getInt(cursor.getColumnIndex("send_state")));
				re.setMediaUrl(cursor.getString(cursor.getColumnIndex("group_member_id")));
				re.setType(cursor.getInt(cursor.getColumnIndex("group_type")));
				re.setLocation(cursor.getString(cursor.getColumnIndex("mention_member_id")));
				re.setReply(circleId);
				re.setSortOrder(1);
				SQLiteTemplate st = SQLiteTemplate.newInstance(getDatabase(),false);
				List<String> filePath = st.queryForList(new SQLiteTemplate.RowMapper<String>(){

					@Override
					public String mapRow(Cursor cursor, int index) {
						return cursor.getString(cursor.getColumnIndex("file_path"));
					}

				}, "friend_resource", new String[]{"file_path"}, "ifriend_circle_id = ?", new String[]{circleId}, null, null, null, null);

				List<String> atusers = st.queryForList(new SQLiteTemplate.RowMapper<String>(){

					@Override
					public String mapRow(Cursor cursor, int index) {
						return cursor.getString(cursor.getColumnIndex("file_local_path"));
					}

				}, "friend_resource", new String[]{"file_local_path"}, "ifriend_circle_id = ?", new String[]{circleId}, null, null, null, null);

				List<String> receivers = st.queryForList(new SQLiteTemplate.RowMapper<String>(){
					@Override
					public String mapRow(Cursor cursor, int index) {
						return cursor.getString(cursor.getColumnIndex("file_type"));
					}
				}, "friend_resource", new String[]{"file_type"},"ifriend_circle_id = ?", new String[]{circleId}, null, null, null, null);

				// Comments come from friend_comment, visible ones only, ordered by ascending date.
				List<UserProfile> users =  st.queryForList(new SQLiteTemplate.RowMapper<UserProfile>(){

					@Override
					public UserProfile mapRow(Cursor cursor, int index) {
						UserProfile user = new UserProfile();

						Integer rType =cursor.getInt(cursor.getColumnIndex("revert_type")); //type
						String rContent =cursor.getString(cursor.getColumnIndex("revert_content")); //Revert Content
						String rDate = cursor.getString(cursor.getColumnIndex("revert_date")); //RevertTime
						String sender = cursor.getString(cursor.getColumnIndex("revert_selrano_account"));
						String rName= cursor.getString(cursor.getColumnIndex("revert_id"));
						String account= cursor.getString(cursor.getColumnIndex("to_revert_account")); //Revert to User

						user.setUserId(rType);
						user.setBirthday(rContent);//revertContent
						user.setCity(rDate);
						user.setPhone(sender); //发送人
						user.setNickname(rName);
						user.setEmail(account);
						return user;
					}

				}, "friend_comment",null,"ifriend_circle_id = ? and display_type = 1", new String[]{circleId},null ,null , "revert_date" ,null);

				if(atusers!=null && atusers.size()>0 && atusers.get(0)!=null){     //本地文件路径
					re.setAtUsers(atusers);
				}
				if(receivers!=null && receivers.size()>0){                 //文件类型
					re.setReceivers(receivers);
				}
				// Same path classification as in getPersonalRecordsPage: local first paths go to
				// atUsers unless a two-item local-plus-remote pair sends both to readers.
				if(filePath!=null&& filePath.size()>0 && filePath.size()==2 && (filePath.get(0)!=null &&  filePath.get(0).indexOf("/storage")>-1 &&  filePath.get(0).substring(1, 8).equals("storage")) && (filePath.get(1)!=null && !filePath.get(1).contains("/storage"))){   //图片路径
					re.setReaders(filePath);
				}else if(filePath!=null&& filePath.size()>0 && (filePath.get(0)!=null &&  filePath.get(0).indexOf("/storage")>-1 &&  filePath.get(0).substring(1, 8).equals("storage"))){    //本地文件路径
					re.setAtUsers(filePath);
				}else if(filePath!=null&& filePath.size()>0 && filePath.get(0)!=null){
					re.setReaders(filePath);
				}

				List<UserProfile> cuspas = new ArrayList<UserProfile>();
				if(users != null){
					cuspas.addAll(users);
				}
				re.setUsers(cuspas);
				return re;
			}
		}, "friend_record", null,sql,value, null, null,  "date DESC",limits);
	}

	/**
	 * 获取动态总数
	 */
	public int getRecordCount() {
		// Counts every friends' post, hidden and private ones included.
		SQLiteTemplate st = SQLiteTemplate.newInstance(database,false);
		return st.getCount("friend_record", null, null);
	}

	/**
	 * Returns the stored group_member_id of a post. saveRecord and saveRecords use it when
	 * non-null and otherwise fall back to the incoming value. Types other than 1 and 2 leave
	 * tableName null.
	 */
	public String getGroupMemberId(String circleId, int recordType){
		SQLiteTemplate st = SQLiteTemplate.newInstance(database, false);
		String tableName = null;
		if(recordType == 1){
			tableName = "friend_record";
		}else if(recordType == 2){
			tableName = "friend_personal_record";
		}
		String test = st.queryForObject(new SQLiteTemplate.RowMapper<String>() {
			public String mapRow(Cursor cursor, int index) {
				return cursor.getString(0);
			}
		}, tableName, new String[]{"group_member_id"}, "ifriend_circle_id = ?", new String[]{circleId}, null, null, null, null);

		return test;
	}


	/**
	 * Integer wrapper so that saveRecord and saveRecords can skip the group_type column when this
	 * returns null.
	 */
	public Integer getGroupType(String circleId, int recordType){
		SQLiteTemplate st = SQLiteTemplate.newInstance(database, false);
		String tableName = null;
		if(recordType == 1){
			tableName = "friend_record";
		}else if(recordType == 2){
			tableName = "friend_personal_record";
		}
		Integer test = st.queryForObject(new SQLiteTemplate.RowMapper<Integer>() {
			@Override
			public Integer mapRow(Cursor cursor, int index) {
				return cursor.getInt(0);
			}
		}, tableName, new String[]{"group_type"}, "ifriend_circle_id = ?", new String[]{circleId}, null, null, null, null);
		return test;
	}


	/**
	 * One account's background regardless of its read state, unlike getUnreadBackground.
	 */
	public MessageRecord getBackground(final String accout) {

		SQLiteTemplate st = SQLiteTemplate.newInstance(database, false);
		return st.queryForObject(new SQLiteTemplate.RowMapper<MessageRecord>(){
			@Override
			public MessageRecord mapRow(final Cursor cursor, int index) {
				MessageRecord re = new MessageRecord();
				re.setTitle(cursor.getString(cursor.getColumnIndex("selrano_account"))); //账号
				re.setContent(cursor.getString(cursor.getColumnIndex("background_filename")));
				re.setTime(cursor.getString(cursor.getColumnIndex("date")));
				re.setType(cursor.getInt(cursor.getColumnIndex("background_praise")));
				return re;
			}
		}, "friend_background", null, "selrano_account =? ", new String[]{accout}, null, null, null, null);
	}

	/**
     * 
     * @description: 获取非私密的动态，起止时间都有时按时间段筛选
     * 
     * @param beginDate
     * @param endDate
     * @param page
     * @param limit
     * @return ArrayList<ChatMessage>
     */
     public ArrayList<ChatMessage> getFriendRecords(String beginDate, String endDate, int page, int limit) {
		// value starts with all four arguments and is cut to the first two whenever either date is
		// blank, matching the shorter SQL.
		String[] value = new String[]{"1", "private",
				beginDate, endDate};
		String limits = null;
		String sql = null;
		// Paging applies only when page and limit are both non-zero.
		if(page != 0 && limit != 0){
			limits = page+","+limit;
		}
		// Both dates are needed for a range; if either is blank, all visible, non-private posts
		// are returned.
		if(StringUtil.isBlank(beginDate) || StringUtil.isBlank(endDate)){
			value = new String[]{"1", "private"};
			sql = "display_type = ? and open_area != ?";
		}else{
			sql = "display_type = ? and open_area != ? and date between ? and ? " ;
		}
		// With both dates null, the limit string is built even for zero values. For example, page
		// 0 and limit 0 give "0,0"; page 0 and limit 20 with dates given give no limit.
		if(beginDate == null && endDate == null){
			limits = page+","+limit;
		}
		SQLiteTemplate st = SQLiteTemplate.newInstance(database,false);
		return (ArrayList<ChatMessage>) st.queryForList(new SQLiteTemplate.RowMapper<ChatMessage>(){
			@Override
			public ChatMessage mapRow(final Cursor cursor, int index) {
				ChatMessage re = new ChatMessage();
				long expireTime = cursor.getLong(cursor.getColumnIndex("id"));
				final String circleId = cursor.getString(cursor.getColumnIndex("ifriend_circle_id"));
				re.setExpireTime(expireTime);
				re.setMessageId(cursor.getString(cursor.getColumnIndex("selrano_account")));
				re.setSenderAvatar(cursor.getString(cursor.getColumnIndex("content")));
				re.setSendTime(cursor.getString(cursor.getColumnIndex("date")));
				re.setSenderName(cursor.getString(cursor.getColumnIndex("open_area")));
				re.setGroupName(cursor.getString(cursor.getColumnIndex("place")));
				re.setRetry(cursor.getInt(cursor.getColumnIndex("display_type")));
				re.setLevel(cursor.getInt(cursor.getColumnIndex("send_state")));
				re.setMediaUrl(cursor.getString(cursor.getColumnIndex("group_member_id")));
				re.setType(cursor.getInt(cursor.getColumnIndex("group_type")));
				re.setLocation(cursor.getString(cursor.getColumnIndex("mention_member_id")));
				re.setReply(circleId);
				re.setSortOrder(1);
				SQLiteTemplate st = SQLiteTemplate.newInstance(getDatabase(),false);
				// One query returns every resource row of the post, and the loop splits the rows
				// into three lists whose entries stay aligned by row.
				List<NameTriple> triples= st.queryForList(new SQLiteTemplate.RowMapper<NameTriple>(){

					@Override
					public NameTriple mapRow(Cursor cursor, int index) {
						NameTriple nt = new NameTriple();
						nt.setFirst(cursor.getString(cursor.getColumnIndex("file_path")));
						nt.setSecond(cursor.getString(cursor.getColumnIndex("file_local_path")));
						nt.setThird(cursor.getString(cursor.getColumnIndex("file_type")));
						return nt;
					}

				}, "friend_resource", null, "ifriend_circle_id = ?", new String[]{circleId}, null, null, null, null);

				List<String> filePath = new ArrayList<String>();
				List<String> atusers = new ArrayList<String>();
				List<String> receivers = new ArrayList<String>();
				for (int i = 0; i < triples.size(); i++) {
					filePath.add(triples.get(i).getFirst());
					atusers.add(triples.get(i).getSecond());
					receivers.add(triples.get(i).getThird());
				}


				List<UserProfile> users =  st.queryForList(new SQLiteTemplate.RowMapper<UserProfile>(){

					@Override
					public UserProfile mapRow(Cursor cursor, int index) {
						UserProfile user = new UserProfile();

						Integer rType =cursor.getInt(cursor.getColumnIndex("revert_type")); //type
						String rContent =cursor.getString(cursor.getColumnIndex("revert_content")); //Revert Content
						String rDate = cursor.getString(cursor.getColumnIndex("revert_date")); //RevertTime
						String sender = cursor.getString(cursor.getColumnIndex("revert_selrano_account"));
						String rName= cursor.getString(cursor.getColumnIndex("revert_id"));
						String account= cursor.getString(cursor.getColumnIndex("to_revert_account")); //Revert to User

						user.setUserId(rType);
						user.setBirthday(rContent);//revertContent
						user.setCity(rDate);
						user.setPhone(sender); //发送人
						user.setNickname(rName);
						user.setEmail(account);
						return user;
					}

				}, "friend_comment",null,"ifriend_circle_id = ? and display_type = 1", new String[]{circleId},null ,null , "revert_date" ,null);

				// The lists are never null here, so the checks come down to size and a non-null
				// first entry; a first row without a local path leaves atUsers unset.
				if(atusers!=null && atusers.size()>0 && atusers.get(0)!=null){     //本地文件路径
					re.setAtUsers(atusers);
				}
				if(receivers!=null && receivers.size()>0){                 //文件类型
					re.setReceivers(receivers);
				}
				// Same path classification as in getPersonalRecordsPage, applied to the file_path
				// column.
				if(filePath!=null&& filePath.size()>0 && filePath.size()==2 && (filePath.get(0)!=null &&  filePath.get(0).indexOf("/storage")>-1 &&  filePath.get(0).substring(1, 8).equals("storage")) && (filePath.get(1)!=null && !filePath.get(1).contains("/storage"))){   //图片路径
					re.setReaders(filePath);
				}else if(filePath!=null&& filePath.size()>0 && (filePath.get(0)!=null &&  filePath.get(0).indexOf("/storage")>-1 &&  filePath.get(0).substring(1, 8).equals("storage"))){    //本地文件路径
					re.setAtUsers(filePath);
				}else if(filePath!=null&& filePath.size()>0 && filePath.get(0)!=null){
					re.setReaders(filePath);
				}

				List<UserProfile> cuspas = new ArrayList<UserProfile>();
				if(users != null){
					cuspas.addAll(users);
				}
				re.setUsers(cuspas);
				return re;
			}
		}, "friend_record", null,sql,value, null, null,  "date DESC",limits);
	}


	 /**
	  * Returns the local paths of the post's attachments in table order; entries may be null where
	  * a row has no local path.
	  */
	 public List<String> getResourceLocalPaths(ChatMessage re){
		final String circleId = re.getReply();
		SQLiteTemplate st = SQLiteTemplate.newInstance(getDatabase(), false);
		return st.queryForList(new SQLiteTemplate.RowMapper<String>() {

			@Override
			public String mapRow(Cursor cursor, int index) {
				return cursor.getString(cursor.getColumnIndex("file_local_path"));
			}

		}, "friend_resource", new String[]{"file_local_path"}, "ifriend_circle_id = ?", new String[]{circleId}, null, null, null, null);
	}

	/**
	 * Any recordType other than 2 reads friend_record here, while getGroupMemberId and
	 * getGroupType leave the table unset for other values.
	 */
	public String getMentionMemberId(String circleId, int recordType){
		SQLiteTemplate st = SQLiteTemplate.newInstance(database, false);
		String tableName = recordType == 2 ? "friend_personal_record" : "friend_record";
		String test = st.queryForObject(new SQLiteTemplate.RowMapper<String>() {
			public String mapRow(Cursor cursor, int index) {
				return cursor.getString(0);
			}
		}, tableName, new String[]{"mention_member_id"}, "ifriend_circle_id = ?", new String[]{circleId}, null, null, null, null);
		return test;
	}

	/*
	 * The names the friend-circle screens use (recordType 1: the friends' posts, 2: the account's own).
	 */
	public void deleteArticle(String circleId) {

		// Drops the post from the friends' tables together with its attachments and comments.
		delete(circleId);

	}

	public boolean deleteRecord(String circleId) {

		// The non-short-circuit | runs both deletes. Both return true for any non-blank id, so the
		// result is true exactly when circleId is not blank.
		return delete(circleId) | deletePersonalRecord(circleId);

	}

	public boolean deleteArticles(List<String[]> circleIds, int recordType) {

		// Forwards to deleteRecordsByIds; type 1 keeps friend_comment rows.
		return deleteRecordsByIds(circleIds, recordType);

	}

	/** Removes the comments of a friends' post. */

	public void deleteReverts(String circleId) {

		// Posts and attachments stay in place; only friend_comment rows of this id are removed.
		SQLiteTemplate.newInstance(database, false).delete("friend_comment", "ifriend_circle_id=?", new String[]{circleId});

	}

	public ChatMessage getFriendCircle(String circleId) {

		// Same lookup as getRecord and findFriendCircle.
		return getRecord(circleId);

	}

	public ChatMessage findFriendCircle(String circleId) {

		return getRecord(circleId);

	}

	/** The account's own copy of a post, for when the friends' list does not hold it. */

	public ChatMessage findFriendCircleFallback(String circleId) {

		// Reads friend_personal_record and friend_personal_comment instead of the friends' tables.
		return getPersonalRecord(circleId);

	}

	public int getArticleCount() {

		return getRecordCount();

	}

	/** The ids of the friends' posts, comma separated (for fetching their comments). */

	public String getArticleIds() {

		// Ids are read newest first, so the joined string keeps that order.
		List<String> ids = SQLiteTemplate.newInstance(database, false).queryForList(new SQLiteTemplate.RowMapper<String>() {

			@Override

			public String mapRow(Cursor cursor, int index) {

				return cursor.getString(0);

			}

		}, "friend_record", new String[]{"ifriend_circle_id"}, null, null, null, null, "date DESC", null);

		// Joins with no spaces and no trailing comma: ids a and b give "a,b", and no rows give an
		// empty string.
		StringBuilder joined = new StringBuilder();

		if (ids != null) {

			for (String id : ids) {

				if (joined.length() > 0) {

					joined.append(',');

				}

				joined.append(id);

			}

		}

		return joined.toString();

	}

	public List<String> getImagePaths(ChatMessage record) {

		// Returns the attachments' file_local_path values, not their file_path URLs.
		return getResourceLocalPaths(record);

	}

	public void insertRecords(List<ChatMessage> records, int recordType) {

		// Forwards to saveRecords, which deletes old rows with the same ids before inserting.
		saveRecords(records, recordType);

	}

	/** A post the user made (its local files, its send state) into the friends' list (1) or the account's own (2). */
	public void savePost(ChatMessage record, int recordType) {

		// Forwards to replaceRecord, which writes cm's own values and its local files.
		replaceRecord(record, recordType);

	}

	public void saveReverts(List<UserProfile> comments, int recordType) {

		// Saves with is_notice 0 through updateComments.
		updateComments(comments, recordType);

	}

	public void updateRecord(ChatMessage record) {

		// Always targets the friends' tables (type 1), so the post's friend_comment rows are
		// cleared by the replace.
		replaceRecord(record, 1);

	}

	public ArrayList<ChatMessage> queryFriendInfos(String beginDate, String endDate, int page, int limit) {

		// Forwards to getFriendRecords with the same date and paging rules.
		return getFriendRecords(beginDate, endDate, page, limit);

	}

	public boolean markPublic(String circleId) {

		// Forwards to makePublic, which updates both record tables.
		return makePublic(circleId);

	}

	/** Send state 1: the post is being sent. */

	public boolean markSending(String circleId) {

		// Updates both record tables, since the id may be in either; always returns true.
		SQLiteTemplate st = SQLiteTemplate.newInstance(database, false);

		ContentValues cvs = new ContentValues();

		cvs.put("send_state", 1);

		st.update("friend_record", cvs, "ifriend_circle_id =?", new String[]{circleId});

		st.update("friend_personal_record", cvs, "ifriend_circle_id =?", new String[]{circleId});

		return true;

	}

	public boolean setSending(String circleId) {

		// Forwards to markSending (send state 1).
		return markSending(circleId);

	}

	public boolean setStateSending(String circleId) {

		// Forwards to markSending (send state 1).
		return markSending(circleId);

	}

	public boolean markSendFailed(String circleId) {

		// Forwards to resetSendState (send state 2).
		return resetSendState(circleId);

	}

	public boolean setSendFailed(String circleId) {

		// Forwards to resetSendState (send state 2).
		return resetSendState(circleId);

	}

	public boolean setStateUnsent(String circleId) {

		// Forwards to resetSendState (send state 2).
		return resetSendState(circleId);

	}
}
