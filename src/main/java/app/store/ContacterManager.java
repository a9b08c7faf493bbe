/*
 * Keeps the local contact store in step with the XMPP roster and the organisation directory, and
 * answers contact lookups from it. Two kinds of rows share the contacter_info table: isprivate = 0
 * for organisation members, written by saveOrUpdateFrameworkFriends, and isprivate = 1 for roster
 * contacts, written by updatePrivateFriends and updateRoster. All three writers also upsert avatar
 * data into vcard_info by JID. Reads come either straight from the database through
 * SQLiteTemplate, or through a content provider for the list screens. One manager is shared
 * through getInstance, and the database helper and user cache are static, so building or clearing
 * the manager affects every caller.
 */
package app.store;

import roster.CivetRoster;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import app.database.DatabaseManager;
import app.database.SQLiteTemplate;
import logging.Logger;
import app.model2.CategoryInfo;
import app.model2.UserGroup;
import app.util.SelranoUtil;
import app.util.GroupNameUtil;
import util.StringUtil;

import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.ui.FriendsCircleActivity;
import com.raltarel.civetphone.model.bean.User;
import com.raltarel.civetphone.util.civetjni.ConfigProperty;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteStatement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smack.packet.RosterPacket.ItemType;

public class ContacterManager {
	
	/**
	 * Lazily created by getInstance and set back to null by clearCache. The next getInstance then
	 * builds a new manager, with a fresh database helper and an empty cache.
	 */
	public static ContacterManager instance;
	/**
	 * Static, so each constructor call replaces the helper for every caller. All queries below go
	 * through it.
	 */
	public static DatabaseManager dbHelper;
	public Context context;//上下文对象
	/**
	 * Shared JID-to-User cache, filled by getUser and getDisplayName. It is null after clearCache,
	 * so readers copy the reference into a local and recreate the map when it is missing.
	 */
	public static Map<String, User> userCache;
	
	public ContacterManager(Context context){
		String username="";
		// The database is chosen per account. The login username gets a prefix picked by
		// substrings of the resolved web-service URL, and the result is the name passed to
		// DatabaseManager.getInstance. For a login user u1, a URL containing qa in any case yields
		// iteu1. The 10.134 test is case-sensitive and only applies when the first test failed.
		if(ConfigProperty.resolveWsUrl().toLowerCase().contains("qa")){
			username = "ite"+SelranoUtil.getLoginConfig(context).getUsername();
		}else if(ConfigProperty.resolveWsUrl().contains("10.134")){
			username = "internal"+SelranoUtil.getLoginConfig(context).getUsername();
		}else
			username = SelranoUtil.getLoginConfig(context).getUsername();
		StringUtil.addDomain(username,SelranoUtil.getLoginConfig(context).getDomain());
	 dbHelper = DatabaseManager
				.getInstance(context, username);
		this.context = context;
		// A new manager always starts with an empty cache, which drops anything a previous
		// instance had collected.
		userCache = new HashMap<String, User>();
		
	}

	/**
	 * 将User从RosterEntity里面提取出来
	 *
	 * @param entry
	 *            Roster里面包含的User
	 * @return 提取的User
	 */
	public static User userFromRosterEntry(RosterEntry entry,
			Roster roster) {
		// Turns a roster entry plus its current presence into a User. A null entry yields an
		// otherwise empty User of type none, which the save methods treat as a contact to drop.
		User user = new User();
		// 如果entry为空
		if (entry == null) {
			user.setItemType(RosterPacket.ItemType.none);
			return user;
		}
		user.setName(entry.getName());
		// The group comes from the entry's display name, not from its roster groups. Only the
		// number of roster groups is kept, in size.
		user.setGroupName(GroupNameUtil.getGroupName(entry.getName()));
		// Avatar carries the entry's fn value and remark its head value. The save methods write
		// them back as vcard_info firstname and head_url, in the same pairing.
		user.setAvatar(CivetRoster.getFn(entry));
		user.setRemark(CivetRoster.getHead(entry));
		user.setJid(entry.getUser());
		// Presence is looked up by the entry's JID, and its getters are read without a null check.
		Presence presence = roster.getPresence(entry.getUser());
		user.setFrom(presence.getFrom());
		user.setStatus(presence.getStatus());
		user.setSize(entry.getGroups().size());
		user.setAvailable(presence.isAvailable());
		user.setItemType(entry.getType());

		return user;
	}
	

	/**
	 * Creates the shared manager on first use. Later calls ignore their context argument and
	 * return the existing manager until clearCache, release or reset runs.
	 */
	public static ContacterManager getInstance(Context context) {
		if (instance == null) {
			instance = new ContacterManager(context);
		}
		return instance;
	}
	
	/**
	 * 更新拉取状态字段
	 */
	public void setPullback(String jid,int pbk){
		// Sets the pullback flag on every contacter_info row with this JID, private and
		// organisation rows alike.
		SQLiteTemplate st=SQLiteTemplate.newInstance(dbHelper,false);
		ContentValues values = new ContentValues();
		values.put("pullback", pbk);
		st.update2("contacter_info", values,"JID=?", new String[]{jid});
	}
	
	/**
	 * Writes one batch of the organisation tree into contacter_info as isprivate = 0 rows and
	 * upserts each member's vcard_info, all in one transaction. Any exception returns false;
	 * endTransaction then runs without setTransactionSuccessful, so the whole batch is rolled
	 * back.
	 */
	public boolean saveOrUpdateFrameworkFriends(CategoryInfo catInfo) {
		SQLiteDatabase db = null;
		try {
			SQLiteStatement insert = null;
			SQLiteStatement update = null;
			SQLiteStatement delete = null;
			
			db = dbHelper.getDatabase();
			// The three statements are compiled once and rebound for each user, so every bind
			// below must set all placeholders of its statement.
			insert = db.compileStatement("insert into contacter_info(name,JID,groupName,isprivate) values(?,?,?,?)");
			update = db.compileStatement("update  contacter_info set name = ? , JID = ? , groupName = ? where  JID = ? and isprivate = 0 and groupName = ?");
			delete = db.compileStatement("delete from contacter_info where JID = ? and isprivate = ? and groupName = ? ");
			db.beginTransaction();
			// When the category reports a count of 1, all organisation rows are removed first, so
			// that batch replaces the stored tree. Any other count merges into what is already
			// stored.
			if (catInfo.getCount()==1)
				db.delete("contacter_info", "isprivate = 0",null);

			// 批量保存开始
			for (UserGroup group : catInfo.getItems()) {
				String groupName = group.getName();
				Logger.write(Log.DEBUG,
						"qvd-----saveOrUpdateFrameworkFriends-----groupName----"
								+ groupName);
				for (User user : group.getUsers()) {
					// Organisation JIDs are stored lowercased with an English locale, so lookups
					// against these rows need a lowercase JID as well.
					String jid = user.getJid().toLowerCase(Locale.ENGLISH);
					// A user of type none is removed from this group only. Rows for the same JID
					// in other groups remain.
					if (user.getItemType() == ItemType.none) {
						delete.bindString(1, jid);
						delete.bindLong(2, 0);
						delete.bindString(3, groupName);
						delete.executeUpdateDelete();
						continue;
					}
					String sql = "select msg_id, user_selrano_no from im_brocast_user where user_selrano_no like '%/%';";
					db.rawQuery(sql, null).close();
					// The existence check is per JID and group, so one person can hold a row in
					// several groups. The update then rewrites only the matching row.
					Cursor cursor = db
							.rawQuery(
									"select 1 from contacter_info where JID = ? and groupName = ? and isprivate = 0 ",
									new String[] { jid , groupName});
					if (cursor.getCount() == 0) {
						insert.bindString(1, user.getName());
						insert.bindString(2, jid);
						insert.bindString(3, groupName);
						insert.bindLong(4, 0);
						insert.executeInsert();
					} else {
						update.bindString(1, user.getName());
						update.bindString(2, jid);
						update.bindString(3, groupName);
						update.bindString(4, jid);
						update.bindString(5, groupName);
						update.executeUpdateDelete();
					}

					cursor.close();
					cursor = db
							.rawQuery(
									"select 1 from vcard_info where JID = ? ",
									new String[] { jid});
					// vcard_info is keyed by the JID as given, without the lowercasing used for
					// contacter_info. It receives the avatar as firstname and the remark as
					// head_url.
					ContentValues values = new ContentValues();
					values.put("JID",
							user.getJid());
					values.put("firstname",
							user.getAvatar());
					values.put("head_url",
							user.getRemark());
					Boolean isExisted = false;
					if (cursor.getCount() != 0) {
						isExisted = true;
					}
					cursor.close();
					if (isExisted) {
						db.update("vcard_info", values, "JID = ? ",
								new String[] { user.getJid() });
					} else {
						db.insert("vcard_info", null, values);
					}

				}
				
			}
			// Marks success only after every group is written. The statements are closed before
			// the finally block ends the transaction and closes the database.
			db.setTransactionSuccessful();
			insert.close();
			update.close();
			delete.close();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
		return true;
	}
	
	/**
	 * 指定某些联系人拉取资料
	 * @param argsList 拉取资料的联系人列表
	 */
	public void resetPullbackByJids(List<String[]> argsList){
		SQLiteTemplate st=SQLiteTemplate.newInstance(dbHelper,false);
		ContentValues values = new ContentValues();
		values.put("pullback", 0);
		// Each String[] in argsList is one argument for the JID=? clause, so the same update runs
		// once per entry.
		st.updateAll("contacter_info", values, "JID=?", argsList);
	}
	/**
	 * 重置所有好友拉取资料
	 */
	public void resetAllPullback(){
		SQLiteTemplate st=SQLiteTemplate.newInstance(dbHelper,false);
		ContentValues values = new ContentValues();
		values.put("pullback", 1);
		// Moves every row with pullback 0 to 1, whatever its isprivate value. Rows holding any
		// other value are left alone.
		st.update2("contacter_info", values,"pullback=0", null);
	}
	
	/*更新用户字段*/
	public void updatePrivateIntField(String columnName, int status, String jid){
		SQLiteTemplate st=SQLiteTemplate.newInstance(dbHelper,false);
		ContentValues values = new ContentValues();
		
		// columnName is used as a contacter_info column name, so it must name an existing column.
		// Only this JID's private rows (isprivate = 1) change.
		values.put(columnName, status);
		st.update2("contacter_info", values, "JID=? and isprivate = 1 ", new String[] { jid });
	}
	
	public void updatePrivateStringField(String columnName, String status, String jid) {
		SQLiteTemplate st=SQLiteTemplate.newInstance(dbHelper,false);
		ContentValues values = new ContentValues();
		
		// Same rule as the integer variant: columnName must be a real column, and only private
		// rows of this JID are changed.
		values.put(columnName, status);
		st.update2("contacter_info", values, "JID=? and isprivate = 1 ", new String[] { jid });
		
	}
	
	/**
	 * 更新联系人
	 */
	public void updatePrivateContact(User user){
		SQLiteTemplate st=SQLiteTemplate.newInstance(dbHelper,false);
		ContentValues values = new ContentValues();
		values.put("name", user.getName());
		values.put("JID", user.getJid());
		values.put("type", user
				.getItemType().toString());
		values.put("status", user
				.getStatus());
		values.put("userfrom", user
				.getFrom());

		values.put("imgId", user
				.getImgId());
		values.put("size", user.getSize());
		// groupName is recomputed from the display name with GroupNameUtil, the same rule
		// userFromRosterEntry uses, instead of taking user.getGroupName().
		values.put("groupName",GroupNameUtil.getGroupName(user.getName()));

		values.put("available", user
				.isAvailable() ? 1 : 0);
		// A null or empty job status leaves the stored one untouched rather than clearing it.
		if(user.getJobStatus()!=null && !user.getJobStatus().isEmpty())
			values.put("job_status",
				user.getJobStatus());
		st.update2("contacter_info", values, "JID=? and isprivate=?", new String[]{user.getJid(),"1"});
	}
	
	/**
	 * 更新联系人类型状态
	 */
	public void updateContactType(String jid,ItemType type){
		SQLiteTemplate st=SQLiteTemplate.newInstance(dbHelper,false);
		ContentValues values = new ContentValues();
		values.put("type", type
				.toString());
		st.update2("contacter_info", values, "JID=?", new String[]{jid});
	}
	
	/**
	 * 把用户表的联系人更新到本地
	 * @param users
	 * @return 处理的联系人数
	 */
	public int updatePrivateFriends(List<User> users) {
		// Counts the users written. It stays 0 for a null or empty list, and is set back to 0 when
		// any row fails, since the transaction is then rolled back.
		int updatedCount = 0;
		SQLiteDatabase db = dbHelper.getDatabase();
		if (users != null&&users.size() > 0) {
			try {
				db.beginTransaction();
				for (User user : users) {
					//先根据id判断是否存在该联系人，如果存在就update，否则insert
					Cursor cursor =db.rawQuery("select 1 from contacter_info where  JID=? and isprivate= 1", new String[]{user.getJid()});
					int count = cursor.getCount();
					cursor.close();
					ContentValues values = new ContentValues();
					values.put("name", user.getName());
					values.put("JID", user.getJid());
					values.put("type", user
							.getItemType().toString());
					values.put("status", user
							.getStatus());
					values.put("groupName",user.getGroupName());

					values.put("isprivate", 1);
					values.put("name_type", user.getNameType());
					values.put("has_ptt", user.getSortType());
					if(user.getJobStatus()!=null && !user.getJobStatus().isEmpty())
						values.put("job_status",
							user.getJobStatus());
					
					if(count>0){
						int a = db.update("contacter_info", values, " JID=? and isprivate= 1",new String[]{user.getJid()});
						Logger.write(android.util.Log.DEBUG, "yx ----->ContacterManager   p1639 updatePrivateFriends  a = "+a);
					} else {
						// insertOrThrow makes a failed insert raise, which sends control to the
						// catch and rolls back the whole list. The plain insert used for
						// vcard_info instead reports failure by returning -1.
						long a = db.insertOrThrow("contacter_info",
								null, values);
						Logger.write(android.util.Log.DEBUG, "yx ----->ContacterManager   p1639 updatePrivateFriends  a = "+a);
					}
					Cursor cursor2 = db.rawQuery("select 1 from vcard_info where JID = ?", new String[]{user.getJid()});
					int count2 = cursor2.getCount();
					cursor2.close();
					ContentValues value = new ContentValues();
					value.put("JID", user.getJid());
					value.put("firstname", user.getAvatar());
					value.put("head_url", user.getRemark());
					value.put("has_ptt", user.getSortType());
					if(user.getJobStatus()!=null && !user.getJobStatus().isEmpty())
						value.put("job_status",
							user.getJobStatus());
					
					long b = -1;
					if (count2 > 0) {
						b = db.update("vcard_info", value, "JID = ? ", new String[]{user.getJid()});
					} else {
						b = db.insert("vcard_info", null, value);
					}
					updatedCount++;
					Logger.write(android.util.Log.DEBUG, "yx ----->ContacterManager  p1657 updatePrivateFriends  b = "+b);
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				Logger.write(android.util.Log.DEBUG, "yx ----->ContacterManager  p1661  updatePrivateFriends  "+e.getLocalizedMessage());
				updatedCount = 0;
			} finally{
				if (db != null) {
					db.endTransaction();
					db.close();
				}
			}
		}
		return updatedCount;
	}
	
	/**
	 * 根据响应联系人的roster包，更新用户的联系人数据
	 * @param users 解析响应报文的联系人结果数据
	 */
	public boolean updateRoster(List<User> users) {
		// Applies a parsed roster response. Two-way contacts (both) are upserted as private rows
		// with their vcard; every other type is demoted. Returns false, with everything rolled
		// back, if any statement throws.
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getDatabase();
			
			// The signed-in account with its domain. It is used to skip the user's own entry when
			// that entry arrives with a one-way type.
			String selfAccount = StringUtil.addDomain(SelranoUtil.getLoginConfig(context).getUsername(),SelranoUtil.getLoginConfig(context).getDomain());
			
			db.beginTransaction();
			for (User user : users) {
				if (user.getItemType() == ItemType.both) {
					//先根据id判断是否存在该联系人，如果存在就update，否则insert
					Cursor cursor =db.rawQuery("select 1 from contacter_info where  JID=? and isprivate= 1", new String[]{user.getJid()});
					int count = cursor.getCount();
					cursor.close();
					
					ContentValues values = new ContentValues();
					values.put("name", user.getName());
					values.put("JID", user.getJid());
					values.put("type", user
							.getItemType().toString());
					values.put("status", user
							.getStatus());
					values.put("groupName",user.getGroupName());

					values.put("isprivate", 1);
					
					values.put("name_type", user.getNameType());
					values.put("has_ptt", user.getSortType());
					// Unlike updatePrivateFriends, job_status is written even when null or empty,
					// so the roster response replaces whatever was stored.
					values.put("job_status",
							user.getJobStatus());
					
					Logger.write(Log.DEBUG, "--tmw11--ContacterManager--updateRoster--contentValues--user:"+user.getName()+",jobstatus:"+user.getJobStatus());
					
					if(count>0){
						db.update("contacter_info", values, " JID=? and isprivate= 1",new String[]{user.getJid()});
					} else {
						db.insertOrThrow("contacter_info",
								null, values);
					}
					
					Cursor cursor2 = db.rawQuery("select 1 from vcard_info where JID = ?", new String[]{user.getJid()});
					int count2 = cursor2.getCount();
					cursor2.close();
					ContentValues value = new ContentValues();
					value.put("JID", user.getJid());
					value.put("firstname", user.getAvatar());
					value.put("head_url", user.getRemark());
					value.put("has_ptt", user.getSortType());
					value.put("job_status",
							user.getJobStatus());
					
					Logger.write(Log.DEBUG, "--tmw11--ContacterManager--updateRoster--vcardValues--user:"+user.getName()+",jobstatus:"+user.getJobStatus());
					
					if (count2 > 0) {
						db.update("vcard_info", value, "JID = ? ", new String[]{user.getJid()});
					} else {
						db.insert("vcard_info", null, value);
					}
				}else{
					if(user.getJid().equals(selfAccount)){
						continue;
					}else{
						//联系人不是双向好友时，把相关的好友动态都隐藏，类型为none时删除子信息，类型更新为none
						ContentValues values = new ContentValues();
						// display_type -1 is written to the four friend-circle tables for this
						// account.
						values.put("display_type", -1);
						String args[] = new String[] { user.getJid() };
						//隐藏好友动态
						db.update("friend_record", values, "selrano_account = ? ", args);
						db.update("friend_comment", values, "revert_selrano_account =?", args);
						//隐藏个人信息相关的动态
						db.update("friend_personal_record",values,"selrano_account =?", args);
						db.update("friend_personal_comment",values,"revert_selrano_account =?",args);
						// Static flag on the friend-circle screen, raised for each demoted
						// contact. It is set before the transaction commits.
						FriendsCircleActivity.bChange = true;
						
						//子信息删除
						if(user.getItemType() == ItemType.none){
							// sub_info rows are deleted only for type none. Contacts of type from
							// or to keep theirs, but still have their type set to none below.
							db.delete("sub_info","jid = ? ",args);
						}
						//更新类型
						ContentValues values2 = new ContentValues();
						values2.put("type", "none");
						// Only the private row is demoted. An organisation row with the same JID
						// stays as it is.
						db.update("contacter_info", values2, "isprivate = 1 and JID = ? ", args);
						
					}
				}
			}
			
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally{
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
		return true;
	}
	
	/**
	 * 判断该好友(非名片好友)是否存在
	 * 
	 * @param jid
	 * @return
	 */
	public boolean isFriendExist(String jid) {
		SQLiteDatabase db = dbHelper.getDatabase();
		int count = 0;
		// Matches an organisation row of any type, or a private row only when it is two-way. LOWER
		// is applied to the stored JID but not to the argument, so the caller must pass a
		// lowercase JID.
		Cursor cursor = db.rawQuery("select 1 from contacter_info where (isprivate = 0 and LOWER(JID)= ?)  "
				+ "or (isprivate = 1 and LOWER(JID)= ? and type= 'both') ", new String[] { jid,jid });
		count = cursor.getCount();
		cursor.close();
		db.close();

		return count == 0 ? false : true;
	}
	
	/**
	 * 计算公共通信录中人数
	 * @return
	 */
	public int countPublicContacts(){
		SQLiteTemplate st=SQLiteTemplate.newInstance(dbHelper,false);		
	    // countRows counts the returned rows; select 1 just yields one row per match.
	    int count =  st.countRows("select 1 from contacter_info where isprivate = ?", new String[] { "0" });
		return count;
	}
	
	/**
	 * 删除私人联系人
	 * @return
	 */
	public int deletePrivateContacts(List<String> jids){
		
		int count = 0;
		// An empty list returns 0 without opening the database. A null list throws here.
		if(jids.size()==0)return count;
		SQLiteTemplate st=SQLiteTemplate.newInstance(dbHelper,false);
		List<String[]> argsList= new ArrayList<String[]>();
		// Wraps each JID in its own one-element argument array, the shape deleteBatch takes for a
		// repeated JID=? clause.
		for (int i = 0; i < jids.size(); i++) {
			String[] arg = new String[]{jids.get(i)};
			argsList.add(arg);
		}
		count =  st.deleteBatch("contacter_info", "JID=? and isprivate = 1", argsList);
		
		return count;
	}
	/**
	 * 删除某一联系人
	 * @param jid
	 * @return
	 */
	public int deleteContacterByJid(String jid){
		int count=0;
		SQLiteTemplate st=SQLiteTemplate.newInstance(dbHelper,false);
		// Removes only the private row; an organisation row for the same JID stays. The returned
		// count is the number of rows deleted.
		count=st.deleteWithLog("contacter_info", "JID=? and isprivate = 1", new String[]{jid});
		
		Logger.write(Log.DEBUG,"ContactManager.deleteContacterByJid.Jid="+jid+",,,,,,,result = "+count);
		return count;
	}
	//从Roster中删除联系人
	public void deleteRoster(String jid,XMPPConnection connection)
			throws XMPPException, IllegalStateException {
		// When the roster has no cached entry for the JID, the removal falls back to
		// CivetRoster.removeEntry on the connection. Either path can pass an XMPPException to the
		// caller.
		Roster roster = connection.getRoster();
		RosterEntry entry = roster.getEntry(jid);
		
		Logger.write(Log.DEBUG, "rkf   deleteRoster   entry  = "+entry);
		if (entry != null) {
			roster.removeEntry(entry);
		} else {
			CivetRoster.removeEntry(connection, jid);
		}
	}

	public void clearCache() {
		// Dropping both references makes the next getInstance build a new manager, whose
		// constructor also replaces the static dbHelper and the cache.
		userCache = null;
		instance = null;
	}

	/**
	 * 获取本地存储的所有联系人信息，以组织机构来分类
	 * 
	 * @return 所有联系人列表
	 */
	public ArrayList<UserGroup> getAllOrgContacts() {
		ArrayList<UserGroup> orgContacts = new ArrayList<UserGroup>();
		Map<String, List<User>> resultMap = new HashMap<String, List<User>>();
		// The provider's group URI returns organisation rows in _id order. From it, only the order
		// in which group names first appear is used.
		Uri uri = Uri.parse("content://com.raltarel.civetphone.app.contentprovider/group");
		ArrayList<String> initList = new ArrayList<String>();
		ContentResolver cr = context.getContentResolver();
		String sortOrder = "_id asc";
		Cursor c = cr.query(uri, null, null,null, sortOrder);
		if (c != null) {
			
			// 获取字段的顺序位置
			int nameIndex = c
					.getColumnIndex("name");
			int jidIndex = c
					.getColumnIndex("JID");
			int groupNameIndex = c
					.getColumnIndex("groupName");
			int headUrlIndex = c.getColumnIndex("head_url");
			while (c.moveToNext()) {
				User user = new User();
				
				user.setName(c.getString(nameIndex));
				user.setJid(c.getString(jidIndex));
				user.setGroupName(c.getString(groupNameIndex));
				user.setRemark(c.getString(headUrlIndex));
				Logger.write(Log.DEBUG,"qvd-----getAllOrgContacts-----groupName----"
						+ user.getGroupName());
				// initList keeps each group name once, in first-seen order. resultMap is what
				// tells whether a name has been seen.
				if (!resultMap.containsKey(user.getGroupName())) {
					initList.add(user.getGroupName());
					List<User> userList = new ArrayList<User>();
					userList.add(user);
					resultMap.put(user.getGroupName(), userList);
				} else {
					List<User> userList = resultMap.get(user.getGroupName());
					userList.add(user);
				}

			}
			c.close();
		}
		
		for (String name : initList) {
			Logger.write(Log.DEBUG,"qvd-----getAllOrgContacts----resultMap.keySet-----groupName----"
					+ name);
			// Members are read again per group through getContactsByGroup with isNoHide false,
			// which closes the database after each group. They come back in that method's JID
			// order.
			List<User> list = getContactsByGroup(name, false);
			UserGroup userGroup = new UserGroup(name);
			userGroup.getUsers().addAll(list);
			orgContacts.add(userGroup);
		}
		return orgContacts;
	}
	
	/**
	 * 获取本地存储的所有联系人信息
	 * 
	 * @return 所有联系人列表
	 */
	public ArrayList<User> getAllOrgContactList() {
		ArrayList<User> orgContacts = new ArrayList<User>();
		Map<String, List<User>> resultMap = new HashMap<String, List<User>>();
		// Same scan as getAllOrgContacts, but the members are joined into one flat list, group by
		// group in first-seen order.
		Uri uri = Uri.parse("content://com.raltarel.civetphone.app.contentprovider/group");
		ArrayList<String> initList = new ArrayList<String>();
		ContentResolver cr = context.getContentResolver();
		String sortOrder = "_id asc";
		Cursor c = cr.query(uri, null, null,null, sortOrder);
		if (c != null) {
			// 获取字段的顺序位置
			int nameIndex = c
					.getColumnIndex("name");
			int jidIndex = c
					.getColumnIndex("JID");
			int groupNameIndex = c
					.getColumnIndex("groupName");
			int headUrlIndex = c.getColumnIndex("head_url");
			while (c.moveToNext()) {
				User user = new User();
				
				user.setName(c.getString(nameIndex));
				user.setJid(c.getString(jidIndex));
				user.setGroupName(c.getString(groupNameIndex));
				user.setRemark(c.getString(headUrlIndex));
				Logger.write(Log.DEBUG,"qvd-----getAllOrgContacts-----groupName----"
						+ user.getGroupName());
				if (!resultMap.containsKey(user.getGroupName())) {
					initList.add(user.getGroupName());
					List<User> userList = new ArrayList<User>();
					userList.add(user);
					resultMap.put(user.getGroupName(), userList);
				} else {
					List<User> userList = resultMap.get(user.getGroupName());
					userList.add(user);
				}

			}
			c.close();
		}
		
		for (String name : initList) {
			Logger.write(Log.DEBUG,"qvd-----getAllOrgContacts----resultMap.keySet-----groupName----"
					+ name);
			List<User> userList = getContactsByGroup(name, false);
			if(userList!=null && userList.size()>0)
				orgContacts.addAll(userList);
		}
		return orgContacts;
	}

	/**
	 * 获取私人联系人
	 * @return
	 */
	public ArrayList<User> getAllPrivateContacts() {
		// Returns every private row the provider yields, including resigned staff and the user's
		// own entry.
		return queryPrivateContacts(false, false);
	}
	
	/**
	 * 联系人列表
	 * @param excludeResigned - 是否排除离职人员
	 * @param excludeMyself - 是否排除自己
	 * @return
	 */
	public ArrayList<User> queryPrivateContacts(boolean excludeResigned, boolean excludeMyself) {

		ArrayList<User> privateContacts = new ArrayList<User>();
		String selfAccount = StringUtil.addDomain(SelranoUtil.getLoginConfig(context).getUsername(),SelranoUtil.getLoginConfig(context).getDomain());
				
		// The private URI is queried with the hidden status as its only selection argument. Rows
		// are sorted by group, then name, and the group-start flag below relies on that order.
		Uri uri = Uri.parse("content://com.raltarel.civetphone.app.contentprovider/private");
		ContentResolver cr = context.getContentResolver();
		String sortOrder = "groupName asc,name asc";
		Cursor c = cr.query(uri, null, null,
				new String[] { "" + AppContext.getHiddenStatus() }, sortOrder);
		if (c != null) {
			// 获取字段的顺序位置
			int nameIndex = c
					.getColumnIndex("name");
			int jidIndex = c
					.getColumnIndex("JID");
			int groupNameIndex = c
					.getColumnIndex("groupName");
			int nameTypeIndex = c.getColumnIndex("name_type");
			int jobStatusIndex = c.getColumnIndex("job_status");
			int headUrlIndex = c.getColumnIndex("head_url");
			String lastGroupName = "";
			while (c.moveToNext()) {
				User user = new User();
				user.setName(c.getString(nameIndex));
				
				String jid = c.getString(jidIndex);
				user.setJid(jid);
				String jobStatus = c.getString(jobStatusIndex);
				user.setJobStatus(jobStatus);
				Logger.write(Log.DEBUG, "--tmw--ContacterManager--getAllPrivateContacts--name:"+user.getName()+",job_status"+user.getJobStatus());

				String groupName = c.getString(groupNameIndex);
				user.setGroupName(groupName);
				
				//增加分组标志位
				if (!lastGroupName.equalsIgnoreCase(groupName)) {
					user.unsorted = true;
					lastGroupName = groupName == null ? "" : groupName;
				} else {
					user.unsorted = false;
				}
				user.setNameType(c.getInt(nameTypeIndex));
				user.setRemark(c.getString(headUrlIndex));
				if (excludeResigned) {
					//  排除离职人员
					String status = user.getJobStatus();
					// A row counts as resigned when job_status equals one of the two spellings
					// checked here; a null status never does. Self is found by adding the default
					// domain to the stored JID and comparing it to the signed-in account.
					if((status == null || (!status.equals("離職") && !status.equals("离职"))) &&
							(!excludeMyself || !selfAccount.equals(StringUtil.addDefaultDomain(jid)))) {
						privateContacts.add(user);
					}
				} else if (!excludeMyself || !selfAccount.equals(StringUtil.addDefaultDomain(jid))) {
					// 不排除离职人员
					privateContacts.add(user);
				} 
			}
			c.close();
		}
		return privateContacts;
	}

	/**
	 * 获取在职的双向私人联系人（pullback=1）
	 */
	public List<User> getPullbackPrivateContacts() {
		// Returns two-way private rows with pullback 1 and has_changed 0 or 3, minus resigned
		// staff. The mapper keeps only name and JID. ifnull lets rows with no job status pass the
		// two inequality tests, which would otherwise evaluate to null and drop the row.
		List<User> contactList = SQLiteTemplate
				.newInstance(dbHelper,false)
				.queryList(
						new SQLiteTemplate.RowMapper<User>() {
							@Override
							public User mapRow(Cursor cursor, int rowNum) {
								User user = new User();
								user.setName(cursor
										.getString(cursor
												.getColumnIndex("name")));
								user.setJid(cursor
										.getString(cursor
												.getColumnIndex("JID")));
								return user;
							}
						},
						"select * from contacter_info where  isprivate=1 and ifnull(job_status,'') != '離職' and ifnull(job_status,'') != '离职' and type='both' and pullback=1 and (has_changed=0 or has_changed=3) "
								+ "order by name", null);
		return contactList;
	}
	
	/**
	 * 获取所有双向好友
	 */
	public List<User> getPendingBothContacts() {
		// Same filter as getPullbackPrivateContacts without the job-status test, so resigned
		// contacts are included.
		List<User> contactList = SQLiteTemplate
				.newInstance(dbHelper,false)
				.queryList(
						new SQLiteTemplate.RowMapper<User>() {
							@Override
							public User mapRow(Cursor cursor, int rowNum) {
								User user = new User();
								user.setName(cursor
										.getString(cursor
												.getColumnIndex("name")));
								user.setJid(cursor
										.getString(cursor
												.getColumnIndex("JID")));
								return user;
							}
						},
						"select * from contacter_info where  isprivate=1 and type='both' and pullback=1 and (has_changed=0 or has_changed=3) "
								+ "order by name", null);
		return contactList;
	}
	
	/**
	 * 获取不完整的联系人
	 */
	public List<User> getNotPullbackContacts() {
		// Covers private and organisation rows alike, since isprivate is not tested.
		List<User> pbkContactList = SQLiteTemplate
				.newInstance(dbHelper,false)
				.queryList(new SQLiteTemplate.RowMapper<User>() {
							@Override
							public User mapRow(Cursor cursor, int rowNum) {
								User user = new User();
								user.setName(cursor
										.getString(cursor
												.getColumnIndex("name")));
								user.setJid(cursor
										.getString(cursor
												.getColumnIndex("JID")));
								return user;
							}
						},"select * from contacter_info where pullback=0 and type = 'both'", null);
		// An empty result comes back as null, not an empty list, so callers must check for null.
		if(pbkContactList!=null && pbkContactList.size()>0)
			return pbkContactList;
		else
			return null;
	}
	
	/**
	 * 查询一个公共通信录联系人
	 * @param jid
	 * @return
	 */
	public User getPublicContact(final String jid){
		// The argument gets the default domain and is lowercased in SQL. Mixed-case input
		// therefore still matches the lowercased JIDs stored by saveOrUpdateFrameworkFriends.
		User user = SQLiteTemplate
				.newInstance(dbHelper,false)
				.rawQueryObject(
						new SQLiteTemplate.RowMapper<User>() {
							@Override
							public User mapRow(Cursor cursor, int rowNum) {
								User user = new User();
								user.setName(cursor
										.getString(cursor
												.getColumnIndex("name")));
								user.setJid(cursor
										.getString(cursor
												.getColumnIndex("JID")));
								user.setGroupName(cursor.getString(cursor
										.getColumnIndex("groupName")));
								return user;
							}
						},
						"select * from contacter_info where JID= LOWER(?) and isprivate = 0" ,  new String[] {StringUtil.addDefaultDomain(jid) });
		return user;
	}
	
	/**
	 * 获取用户资料已更改的用户jid列表
	 * @return
	 */
	public List<String> getChangedJids(String jid)
	{
		// Lists the JIDs of private rows with has_changed = 1. Returns null rather than an empty
		// list when there are none.
		List<String> userList = SQLiteTemplate.newInstance(dbHelper,false)
				.queryList(new SQLiteTemplate.RowMapper<String>() {
							@Override
							public String mapRow(Cursor cursor, int rowNum) {
								return cursor
										.getString(cursor
												.getColumnIndex("JID"));
							}
						},"select JID from contacter_info where isprivate = 1 and has_changed=1",
						null);
		if(userList!=null && userList.size()>0)
			return userList;
		else
			return null;
	}

	/**
	 * 根据群组信息查询用户列表
	 * 
	 * @param groupName
	 *            组名
	 * @return 用户列表
	 */
	public List<User> getContactsByGroup(String groupName,boolean isNoHide) {
		List<User> resultCursor = new ArrayList<User>();
		SQLiteDatabase db=null;
		try {
			db=dbHelper.getDatabase();
			try {
				// The sort pads each JID on the left with zeros and keeps its last 55 characters,
				// so shorter numeric account names sort first: 9@x comes before 10@x, where plain
				// text order would put 10@x first. JIDs longer than 55 characters compare by their
				// last 55 only. Rows with JID TBA are skipped, and head_url comes from the joined
				// vcard_info.
				String sql = "select a.*,b.head_url  from contacter_info a left join vcard_info b on a.JID = b.JID  where a.isprivate=0 and a.JID !='TBA' and a.groupName=? order by "
						+ " substr('0000000000000000000000000000000000000000000000000000000'||a.JID,-55) ";
				Cursor c = db.rawQuery(sql,
						new String[] { groupName });
				if (c != null) {
					int nameIndex = c.getColumnIndex("name");
					int jidIndex = c.getColumnIndex("JID");
					int groupNameIndex = c.getColumnIndex("groupName");
					int headUrlIndex = c.getColumnIndex("head_url");
					String lastGroupName = "";
					while (c.moveToNext()) {
						User user = new User();
						user.setName(c.getString(nameIndex));
						user.setJid(c.getString(jidIndex));
						user.setGroupName(c.getString(groupNameIndex));
						
						//增加分组标志位
						if (!lastGroupName.equalsIgnoreCase(groupName)) {
							user.unsorted = true;
							lastGroupName = groupName == null ? "" : groupName;
						} else {
							user.unsorted = false;
						}
						
						user.setRemark(c.getString(headUrlIndex));
						Logger.write(Log.DEBUG,"qvd-----getAllOrgContacts-----groupName----"
								+ user.getGroupName());
						resultCursor.add(user);

					}
					c.close();
				} 
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if(!isNoHide&&db!=null)
				{
					db.close();
				}
			}
		} finally {
			// db is closed by the inner finally unless isNoHide is set
		}

		return resultCursor;
	}
	
	/**
	 * 查询某一个私人联系人
	 */
	public User getPrivateContact(final String jid) {
		// Looks up the private row for the JID, with the default domain added and lowercased in
		// SQL, joined with its vcard_info row. Returns null when there is no private row.
		final User user = SQLiteTemplate
				.newInstance(dbHelper,false)
				.rawQueryObject(
						new SQLiteTemplate.RowMapper<User>() {
							@Override
							public User mapRow(Cursor cursor, int rowNum) {
								User user = new User();
								user.setName(cursor
										.getString(cursor
												.getColumnIndex("name")));
								user.setJid(cursor
										.getString(cursor
												.getColumnIndex("JID")));
								// type must hold an ItemType name as written by
								// getItemType().toString(), or the literal none that updateRoster
								// writes. valueOf rejects any other value.
								user.setItemType(ItemType.valueOf(cursor.getString(cursor
										.getColumnIndex("type"))));
								user.setStatus(cursor
										.getString(cursor
												.getColumnIndex("status")));
								// A missing userfrom becomes an empty string. The other text
								// fields can stay null.
								user.setFrom(cursor.getString(cursor
										.getColumnIndex("userfrom")) == null ? ""
										: cursor.getString(cursor
												.getColumnIndex("userfrom")));
								user.setGroupName(cursor.getString(cursor
										.getColumnIndex("groupName")));
								user.setImgId(cursor
										.getInt(cursor
												.getColumnIndex("imgId")));
								user.setSize(cursor
										.getInt(cursor
												.getColumnIndex("size")));
								user.setAvailable( (cursor
										.getInt(cursor
												.getColumnIndex("available")) ==1? true : false) );
								user.setNameType(cursor.getInt(cursor
										.getColumnIndex("name_type")));
								user.setSortType(cursor.getInt(cursor
										.getColumnIndex("has_ptt")));
								user.setJobStatus(cursor.getString(cursor
										.getColumnIndex("job_status")));
								
								// head and fn are the joined vcard_info head_url and firstname.
								// They map back to remark and avatar in the same pairing the save
								// methods use.
								user.setRemark(cursor.getString(cursor
										.getColumnIndex("head")));
								user.setAvatar(cursor.getString(cursor
										.getColumnIndex("fn")));
								return user;
							}
						},"select c.*, v.head_url head, v.firstname fn from contacter_info c "
								+"left join vcard_info v on c.JID = v.JID where "
								+ "c.JID= LOWER(?) and isprivate = 1 ", new String[] {StringUtil.addDefaultDomain(jid) });
		return user;
	}
	
	/**
	 * 通过jid查询联系人信息，优先返回双向私人联系人，否则返回公共通信录中的联系人
	 * 
	 */
	public User getContactByJid(String jid) {
		// Sorting by isprivate descending with limit 1 makes a two-way private row win over an
		// organisation row for the same JID. Private rows of other types are excluded. The
		// argument is compared with LOWER(c.JID) as passed, so it must already be lowercase.
		User user = SQLiteTemplate
				.newInstance(dbHelper,false)
				.rawQueryObject(
						new SQLiteTemplate.RowMapper<User>() {
							@Override
							public User mapRow(Cursor cursor, int rowNum) {
								User user = new User();
								user.setName(cursor.getString(cursor
										.getColumnIndex("name")));
								user.setJid(cursor.getString(cursor
										.getColumnIndex("JID")));
								user.setNameType(cursor.getInt(cursor
										.getColumnIndex("name_type")));
								user.setSortType(cursor.getInt(cursor
										.getColumnIndex("has_ptt")));
								user.setJobStatus(cursor.getString(cursor
										.getColumnIndex("job_status")));
								// friendType gets the raw isprivate value: 1 for the private
								// match, 0 for an organisation row.
								user.setFriendType(cursor.getInt(cursor
										.getColumnIndex("isprivate")));		
								user.setRemark(cursor.getString(cursor
										.getColumnIndex("head")));
								return user;
							}
						},"select c.*,v.head_url head from contacter_info c " 
						+"left join vcard_info v on c.JID = v.JID where "
								+ " (c.isprivate = 0 or (c.isprivate = 1 and c.type = ? )) and LOWER(c.JID)= ? order by c.isprivate desc limit 0,1", new String[] { RosterPacket.ItemType.both.toString(),jid });
		return user;
	}

	/**
	 * 通过jid查询出联系人
	 * 
	 * @param jid
	 * @return
	 */
	public User getUser(String jid) {
		User user;
		Map<String, User> cache = userCache;
		if (cache == null) {
			userCache = cache = new HashMap<String, User>();
		}
		// The cache is keyed by the jid exactly as passed. Misses are not recorded, so a JID found
		// in neither table is queried again on every call.
		if (!cache.containsKey(jid)) {
			// Private rows take precedence, whatever their type. Only when none exists is the
			// organisation row used.
			user = getPrivateContact(jid);
			if (user != null) {
				cache.put(jid, user);
			}else {
				user = getPublicContact(StringUtil.addDefaultDomain(jid));
				if (user != null) {
					cache.put(jid, user);
				}	
			}
		} else {
			user = cache.get(jid);
		}
		return user;
	}

	/**
	 * 通过jid查询出用户显示的名字
	 * 
	 * @param jid
	 * @return
	 */
	public String getDisplayName(String jid) {
		// This method keys the shared cache by addDefaultDomain(jid), whereas getUser keys it by
		// the raw jid. The same contact can therefore occupy two entries. The cache is read once:
		// other threads (the sign-in's roster setup, vCard and roster updates) may empty it meanwhile.
		Map<String, User> cache = userCache;
		User user = cache == null ? null : cache.get(StringUtil.addDefaultDomain(jid));
		if (user != null) {
			Log.d("ferlin", "user:"+user.toString());
			// A cached user with a blank name falls back to the user part of the JID.
			return StringUtil.isBlank(user.getName()) ? StringUtil
					.getUserPart(jid) : user.getName();
		}
		
		if(cache==null)
			userCache = cache = new HashMap<String, User>();
		
		// A private hit is cached under the domain-completed JID. Its name is returned as stored,
		// without the blank check used for cached users.
		user = getPrivateContact(StringUtil.addDefaultDomain(jid));
		if (user!=null){
			cache.put(StringUtil.addDefaultDomain(jid), user);
			return user.getName();
		}
				
		// Organisation hits are not cached, so they are looked up again on each call. With no row
		// at all, the user part of the JID becomes the name.
		user=getPublicContact(StringUtil.addDefaultDomain(jid));
		if (user!=null)
			return user.getName();
		
		return StringUtil.getUserPart(jid);
	}
	
	/**
	 * 获取员工姓名
	 * @param jid
	 * @return
	 */
	public String getNameByJid(String jid,int isPrivate){

		// isPrivate is written into the SQL as a number, while the JID is bound. The JID is
		// lowercased with an English locale, so device-locale case rules cannot change the bound
		// value.
		String sql="select name from contacter_info where JID= ? and isprivate = "+isPrivate;
		String name = SQLiteTemplate
				.newInstance(dbHelper,false)
				.rawQueryObject(
						new SQLiteTemplate.RowMapper<String>() {
							@Override
							public String mapRow(Cursor cursor, int rowNum) {
								return cursor.getString(cursor
										.getColumnIndex("name"));
							}
						}, sql, new String[] { jid.toLowerCase(Locale.ENGLISH) });
		return name;
		
		
	}
	
	/**
	 * 查询联系人拉取状态，是否未完全拉取
	 * @param jid
	 * @return
	 */
	public boolean isPullback(String jid){
		Integer pullbackString = SQLiteTemplate
				.newInstance(dbHelper,false)
				.rawQueryObject(
						new SQLiteTemplate.RowMapper<Integer>() {
							@Override
							public Integer mapRow(Cursor cursor, int rowNum) {
								return cursor.getInt(cursor
										.getColumnIndex("pullback"));
							}
						},
						"select pullback  from contacter_info where JID=? and isprivate=1",new String[]{jid});
		
		
		// A missing private row (null) and a stored 0 both give false; any other value gives true.
		if (pullbackString != null && pullbackString != 0)
			return true;
		else
			return false;
	}
	
	/**
	 * 联系人是否存在
	 * @param jid
	 * @return
	 */
	public boolean isBothPrivateContact(String jid){
		int count = 0;
		// Exact JID match with no lowercasing, limited to private rows of type both.
		count = SQLiteTemplate
				.newInstance(dbHelper,false)
				.countRows(
						"select 1 from contacter_info where isprivate = 1 and JID=? and type =? ",
						new String[] { jid, RosterPacket.ItemType.both.toString() });
		return count > 0;
	}

	/**
	 * 是否包含某一客户(双向的，好友权限未拉取)
	 * @param username
	 * @return
	 */
	public boolean hasPullbackBothContact(String username){
		
		String jid = username;
		// Only whether any row matches is used; the mapped values are ignored. The JID match is
		// exact and covers private and organisation rows.
		List<User> list = SQLiteTemplate
				.newInstance(dbHelper,false)
				.queryList(
						new SQLiteTemplate.RowMapper<User>() {
							@Override
							public User mapRow(Cursor cursor, int rowNum) {
								return null;
							}
						},"SELECT * from contacter_info where JID=? and pullback=0 and type='both'", new String[]{jid});
		
		if(list==null||list.isEmpty()) return false;
		
		return true;
	}
	
	/**
	 * 联系人是否存在
	 * @param jid
	 * @return
	 */
	public boolean hasPrivateContact(String jid){
		int count = 0;
		// An organisation row also counts here, while a private row counts only when it is
		// two-way. The JID must match exactly.
		count = SQLiteTemplate
				.newInstance(dbHelper,false)
				.countRows(
						"select 1 from contacter_info where ((isprivate=1 and type='both') or isprivate = 0 ) and JID=? ",
						new String[] { jid });
		
		return count > 0;
	}
	
	/**
	 * 联系人是否在公共联系人存在
	 * @param jid
	 * @return
	 */
	public boolean hasPublicContact(String jid){
		// The argument is compared with the lowercased stored JID, so only a lowercase argument
		// can match.
		List<User> list = 
				SQLiteTemplate
						.newInstance(dbHelper,false)
						.queryList(
						new SQLiteTemplate.RowMapper<User>() {
							@Override
							public User mapRow(Cursor cursor, int rowNum) {
								User user = new User();
								user.setName(cursor
										.getString(cursor
												.getColumnIndex("name")));
								user.setJid(cursor
										.getString(cursor
												.getColumnIndex("JID")));
								user.setGroupName(cursor.getString(cursor
										.getColumnIndex("groupName")));
								return user;
							}
						}, "select * from contacter_info where "
								+ "isprivate = 0" + " and " + "LOWER(JID)= ? " ,
						new String[] { jid });
		return list != null && list.size() > 0;
	}

	/*
	 * The names the contact, friend-circle and group screens use.
	 */
	public User findUser(String jid) {

		// Uses getUser's cache, keyed by the raw jid.
		return getUser(jid);

	}

	public String getContactName(String jid) {

		// These three name getters all go through getDisplayName. They share its cache entries and
		// its fallback to the JID's user part.
		return getDisplayName(jid);

	}

	public String getNickName(String jid) {

		return getDisplayName(jid);

	}

	public String getUserName(String jid) {

		return getDisplayName(jid);

	}

	public String getHead(String jid) {

		// Null when neither a private nor an organisation row exists for the JID.
		User user = getUser(jid);

		return user == null ? null : user.getHeadUrl();

	}

	public ArrayList<User> getFriendUsers(boolean excludeResigned, boolean excludeMyself) {

		// Passes both filters unchanged to the provider-backed private query.
		return queryPrivateContacts(excludeResigned, excludeMyself);

	}

	public ArrayList<User> getOrgUsers() {

		return getAllOrgContactList();

	}

	/** A private (roster) contact or a member of the organisation. */

	public boolean isContact(String jid) {

		// hasPrivateContact already counts organisation rows on an exact JID match.
		// hasPublicContact adds the case where a lowercase argument matches a mixed-case stored
		// JID.
		return hasPrivateContact(jid) || hasPublicContact(jid);

	}

	/** A friend both ways on the roster. */

	public boolean isFriend(String jid) {

		return isBothPrivateContact(jid);

	}

	/** Removes the organisation's contacts (the non-private rows), before the tree is fetched anew. */

	public void clearOrganizations() {

		// Only organisation rows are removed; private roster rows and vcard_info stay.
		SQLiteTemplate.newInstance(dbHelper, false).delete("contacter_info", "isprivate = ?", new String[]{"0"});

		// the cached users go, the cache stays for this manager (roster pushes put users in it)
		if (userCache != null) {
			userCache.clear();
		}

	}

	public void release() {

		// release and reset both just drop the shared instance and cache. The static database
		// helper stays assigned until a new manager is built.
		clearCache();

	}

	public void reset() {

		clearCache();

	}
}
