/*
 * Builds and migrates the chat app's SQLite schema. onCreate makes the two oldest tables.
 * onUpgrade then runs every block whose version threshold is above the stored version: it adds
 * columns, creates tables, and rebuilds tables by filling a _tmp copy and renaming it over the old
 * name. Within this class, each public helper is called from a single upgrade step, which uses it
 * to seed or repair rows. Menu names come from the stored Context's resources and the logged-in
 * account from its login config. Reply and broadcast rows point at chat history by integer _id
 * until the version-44 step re-keys them to message_id text.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import app.model2.ContactInfo;
import app.model2.KeyedEntry;
import app.model2.MenuItemInfo;

import selrano.config.AppConstant;

import logging.Logger;

import app.pref.UpdateTimePrefs;

import app.util.SelranoUtil;
import util.StringUtil;

/**
 * Adds no state beyond the Context; DatabaseHelper is given the name, factory and version
 * unchanged and decides when these callbacks run.
 */
public class ChatDatabaseHelper extends DatabaseHelper
{
  /**
   * With an old version of 0, every block in onUpgrade runs, since the lowest threshold there is
   * 2.
   */
  public static final int DEFAULT_VERSION = 0;
  /**
   * Read by insertDefaultAppMenus and insertOaFuncs for localized names, and by the version-20
   * step for the logged-in account's number and name.
   */
  public Context context;

  public ChatDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
  {
    super(context, name, factory, version);
    this.context = context;
  }

  /**
   * Only called from the version-20 upgrade step. At that point im_brocast_user.msg_id still holds
   * im_msg_his._id as an integer; from version 44 it holds message_id text instead. It turns a row
   * whose user_selrano_no holds several numbers joined by '/' into one row per number, each with a
   * contact name.
   */
  public void fixBrocastUsers(SQLiteDatabase db){
    // Only rows whose recipient field still contains a '/' are changed; single-recipient rows keep
    // the 'DEFAULT' name the version-20 step gave them.
    Cursor cursor = db.rawQuery("select msg_id, user_selrano_no from im_brocast_user where user_selrano_no like '%/%';",null);
    List<String> selranoNos = new ArrayList<String>();
    List<Integer> msgIds = new ArrayList<Integer>();
    // All pairs are read into memory and the cursor is closed before any delete or insert, so the
    // scan never meets rows this method writes.
    while(cursor.moveToNext()){
      msgIds.add(cursor.getInt(0));
      selranoNos.add(cursor.getString(1));
    }
    cursor.close();
    for(int i = 0 ; i < msgIds.size() ; i++){
      int msgId = msgIds.get(i);
      String selranoNoList = selranoNos.get(i);
      // Removes every row of this message, not only the combined one, before the per-number rows
      // go in. The id is written as a quoted literal, and the column's integer affinity turns it
      // back into a number for the comparison.
      db.execSQL("delete from im_brocast_user where msg_id = '" + msgId + "'");

      // The list is split once for the count and again for each element; both splits give the same
      // array. For example, "1001/1002@host" gives two parts, "1001" and "1002@host".
      int length = selranoNoList.split("/").length;
      for(int j = 0 ; j < length ; j ++){
        String selranoNo = selranoNoList.split("/")[j];
        // Keeps only the text before the first '@', so "1002@host" becomes "1002"; a part without
        // '@' is used unchanged.
        if(selranoNo.split("@").length > 1){
          selranoNo = selranoNo.split("@")[0];
        }
        // The number is matched as a JID prefix through LIKE with a trailing '%'. The first
        // matching contact's name is used, and the number itself when nothing matches, so the NOT
        // NULL user_name always gets a value.
        Cursor nameCursor = db.rawQuery("select name from contacter_info where JID like ?;", new String[]{selranoNo + "%"});
        String userName = selranoNo;
        if(nameCursor.moveToNext()){
          userName =  nameCursor.getString(0);
        }
        nameCursor.close();
        String sql = "insert into im_brocast_user(msg_id, user_selrano_no, user_name) values (?,?,?) ;";
        // msg_id and user_selrano_no form the primary key. If the same number appears twice in one
        // list, execSQL throws here and the exception leaves the upgrade.
        db.execSQL(sql, new Object[]{String.valueOf(msgId), selranoNo, String.valueOf(userName)});
      }
    }
  }
  public void insertStickerEmoji(SQLiteDatabase db) {
    // The mall-based URL is used only when StringUtil.isDefaultServer() returns false; otherwise
    // the media base URL plus "Emoji" is stored.
    String emojipath = AppConstant.MALL_BASE_URL + "selrano2016/media/catalog/product/faceimage";
    // The insert has no column list, so its three values fill pkgname, pkgurl and pkguuid by
    // position. That fits emoji_pkg only as it stands right after the version-10 step adds
    // pkguuid, before the version-19 step adds poor and rank_id. pkgname is the primary key, so OR
    // REPLACE overwrites an earlier 'sticker' row. The version-37 step deletes rows by the pkguuid
    // value given here.
    String sql = "INSERT OR REPLACE INTO emoji_pkg VALUES ('sticker','" + (StringUtil.isDefaultServer() ?
            AppConstant.MEDIA_BASE_URL + "Emoji" : emojipath) + "','246')";
    db.execSQL(sql);
  }

  public void insertDefaultAppMenus(SQLiteDatabase db){
    // Twelve entries with names from the context's string resources. Every entry has 0 as its
    // third argument, and the fourth runs from 1 to 12 in list order.
    List<KeyedEntry> list = new ArrayList<KeyedEntry>();
    list.add(new KeyedEntry(context.getResources().getString(R.string.icon_setting_btn), "icon_more_set", 0, 1));
    list.add(new KeyedEntry(context.getResources().getString(R.string.font_more_myself), "icon_more_myself", 0, 2));
    list.add(new KeyedEntry(context.getResources().getString(R.string.my_collect_title), "icon_more_collect", 0, 3));
    list.add(new KeyedEntry(context.getResources().getString(R.string.myalbum_title), "icon_more_album", 0, 4));
    list.add(new KeyedEntry(context.getResources().getString(R.string.supernotes), "icon_more_supernotes", 0, 5));
    list.add(new KeyedEntry(context.getResources().getString(R.string.font_more_music), "icon_more_music", 0, 6));
    list.add(new KeyedEntry(context.getResources().getString(R.string.font_more_app), "icon_more_app", 0, 7));
    list.add(new KeyedEntry(context.getResources().getString(R.string.font_more_sso), "icon_more_sso", 0, 8));
    list.add(new KeyedEntry(context.getResources().getString(R.string.icon_integral), "icon_more_beans", 0, 9));
    list.add(new KeyedEntry(context.getResources().getString(R.string.icon_achievement), "icon_more_award", 0, 10));
    list.add(new KeyedEntry(context.getResources().getString(R.string.icon_order), "icon_more_list", 0, 11));
    list.add(new KeyedEntry(context.getResources().getString(R.string.icon_mall), "icon_more_shop", 0, 12));
    for(KeyedEntry entry : list){
      // app_menu's only key is the autoincrement _id, which this insert does not supply, so OR
      // REPLACE finds no conflict and every call adds twelve rows. String.valueOf stores a null
      // field as the text "null" rather than SQL NULL.
      String sql = "INSERT OR REPLACE INTO app_menu(app_name,app_image,app_package,ranking,app_type) VALUES (?,?,?,?,?);";
      db.execSQL(sql, new Object[]{String.valueOf(entry.getName()), String.valueOf(entry.getCode()), String.valueOf(entry.getKey()),
              entry.getCount(), entry.getStatus()});
    }
  }

  public void insertOaAd(SQLiteDatabase db){
    // The ContactInfo is only a holder. Its avatar URL becomes oa_ad_id, getAlias() becomes
    // img_url and its phone becomes action_uri, all quoted straight into the SQL text.
    ContactInfo oa = new ContactInfo();
    oa.setPhone("");
    oa.setAvatarUrl("159741");
    oa.setNickname("");
    // oa_ad is keyed only on its autoincrement _id, so each call adds a row. The version-46 step
    // calls this once, right after creating the table.
    String sql = "INSERT OR REPLACE INTO oa_ad(oa_ad_id,img_url,action_uri) VALUES ('"+oa.getAvatarUrl()+"','"+oa.getAlias()+"','"+oa.getPhone()+"')";
    db.execSQL(sql);
  }


  public void insertOaFuncs(SQLiteDatabase db){
    List<MenuItemInfo> list = new ArrayList<MenuItemInfo>();

    // Eleven entries are built. The insert below reads them back through getOaFuncId, getName,
    // getImageUrl and getActionUrl, so the constructor must fill those four values.
    list.add(new MenuItemInfo("phonemetting", context.getResources().getString(R.string.phonemetting),
            "http://media.example/icon/iSelranoPhone1.png", "func://phonemetting"));

    list.add(new MenuItemInfo("zsf_cardlist", context.getResources().getString(R.string.oa_func_zsf_cardlist),
            "http://media.example/icon/cardlist.png", "file://ZSFHtml/cardlist_selrano.htm"));

    list.add(new MenuItemInfo("zsf_OverTimeRecord", context.getResources().getString(R.string.oa_func_zsf_overTimerecord),
            "http://media.example/icon/OverTimeRecord.png", "file://ZSFHtml/EduTraining/OverTimeRecord_selrano.htm"));

    list.add(new MenuItemInfo("zsf_consumption", context.getResources().getString(R.string.oa_func_zsf_consumption),
            "http://media.example/icon/consumption.png", "file://ZSFHtml/consumption_selrano.htm"));

    list.add(new MenuItemInfo("zsf_dorm", context.getResources().getString(R.string.oa_func_zsf_dorm),
            "http://media.example/icon/dorm.png", "file://ZSFHtml/dorm_selrano.htm"));

    list.add(new MenuItemInfo("zsf_GetLeaveInfo", context.getResources().getString(R.string.oa_func_zsf_getleaveinfo),
            "http://media.example/icon/GetLeaveInfo.png", "file://ZSFHtml/Reward/GetLeaveInfo_selrano.htm"));

    list.add(new MenuItemInfo("zsf_cardlost", context.getResources().getString(R.string.oa_func_zsf_cardlost),
            "http://media.example/icon/cardlostcheck.png", "file://ZSFHtml/cardlost_selrano.htm"));

    list.add(new MenuItemInfo("zsf_EduTraining", context.getResources().getString(R.string.oa_func_zsf_edutraining),
            "http://media.example/icon/EduTraining.png", "file://ZSFHtml/EduTraining/TotalTraining_selrano.htm"));

    list.add(new MenuItemInfo("zsf_workclass", context.getResources().getString(R.string.oa_func_zsf_workclass),
            "http://media.example/icon/workclass.png", "file://ZSFHtml/workclass_selrano.htm"));

    list.add(new MenuItemInfo("zsf_RewardInfo", context.getResources().getString(R.string.oa_func_zsf_rewardinfo),
            "http://media.example/icon/RewardInfo.png", "file://ZSFHtml/Reward/RewardInfo_selrano.htm"));

    list.add(new MenuItemInfo("zsf_Guide", context.getResources().getString(R.string.oa_func_zsf_guide),
            "http://media.example/icon/Guide.png", "file://ZSFHtml/Guide/GuideTypeList_selrano.htm"));

    // oa_func's only key is its autoincrement id, so each call appends eleven rows. The version-54
    // step later deletes every row of oa_func.
    for(MenuItemInfo menuItem : list){
      String sql = "INSERT OR REPLACE INTO oa_func(oa_func_id,display_name,img_url,action_uri) VALUES (?,?,?,?)";
      db.execSQL(sql, new Object[]{String.valueOf(menuItem.getOaFuncId()), String.valueOf(menuItem.getName()),
              String.valueOf(menuItem.getImageUrl()), String.valueOf(menuItem.getActionUrl())});
    }

  }

  // Rewrites text and vcard message contents that still hold escaped unicode sequences
  public final void decodeEscapedContents(SQLiteDatabase db){
    String table = "im_msg_his";
    String[] columns = new String[]{"_id","content"};
    // By the mapping in the version-20 step, types 1 and 6 are normal and vcard messages, and 101
    // and 106 are the same types wrapped in a security-time element. The Java "\\" is a single
    // backslash, and with no ESCAPE clause LIKE treats it literally. LIKE also ignores ASCII case,
    // so content holding "\U" matches too.
    String selection = " content_type in (1,6,101,106) and content like '%\\u%'";
    Cursor cursor = null;
    try {
      cursor = db.query(table, columns, selection, null, null, null, null);
      int pkColIndex = cursor.getColumnIndex("_id");
      int contentColIndex = cursor.getColumnIndex("content");
      // Each matching row is rewritten on its own, by _id, through StringUtil.unescapeJava, while
      // the cursor is still open.
      while(cursor.moveToNext())
      {
        int id = cursor.getInt(pkColIndex);
        String content = cursor.getString(contentColIndex);
        ContentValues values = new ContentValues();
        values.put("content", StringUtil.unescapeJava(content));
        db.update("im_msg_his", values, "_id = ? ",new String[]{String.valueOf(id)});
      }
    } catch (Exception e){
      // Any exception ends the loop and is only printed. Rows already rewritten stay rewritten,
      // and the version-36 step carries on with the rest of the upgrade.
      e.printStackTrace();
    } finally {
      // The cursor is null only when the query itself threw.
      if(cursor!=null)
        cursor.close();
    }
  }
  @Override
  public void onCreate(SQLiteDatabase db)
  {
    // Only the chat history and notice tables are made, in their earliest column layout. The
    // upgrade blocks that alter, copy and rename these two tables expect exactly these columns.
    db.execSQL("CREATE TABLE if not exists [im_msg_his] ([_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, [content] NVARCHAR, [msg_from] NVARCHAR, [msg_to] NVARCHAR, [msg_time] TEXT, [msg_type] INTEGER);");
    db.execSQL("CREATE TABLE if not exists [im_notice]  ([_id] INTEGER NOT NULL  PRIMARY KEY AUTOINCREMENT, [type] INTEGER, [title] NVARCHAR, [content] NVARCHAR, [notice_from] NVARCHAR, [notice_to] NVARCHAR, [notice_time] TEXT, [status] INTEGER);");
  }

  @Override
  public void onOpen(SQLiteDatabase db)
  {
    super.onOpen(db);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
  {
    // Both lines go through Logger at debug level and change nothing in the database.
    Logger.log(Log.DEBUG, "-------- DataBaseHelper : onUpgrade ---------------");
    Logger.log(Log.DEBUG, oldVersion + " , " + newVersion);
    // newVersion is only logged. Every block whose threshold is above
    // the old version runs, in the order written. Later blocks rely on tables and columns created
    // by earlier ones; line 214, for example, drops friend_comment without IF EXISTS.
    if (oldVersion < 2)
      db.execSQL("CREATE TABLE if not exists [gameapk_info]  ([_id] INTEGER NOT NULL  PRIMARY KEY AUTOINCREMENT, [fileSize] INTEGER,[completeSize] INTEGER ,[url] NVARCHAR, [apkname] NVARCHAR, [apktitle] NVARCHAR);");
    // conf_info's first layout, with occupants kept as text; the version-5 step drops the table
    // without copying and moves occupants into conf_occupants.
    if (oldVersion < 3)
    {
      db.execSQL("CREATE TABLE if not exists [game_info]  ([_id] INTEGER NOT NULL  PRIMARY KEY AUTOINCREMENT, [gamename] NVARCHAR,[apkname] NVARCHAR ,[pkgname] NVARCHAR, [imgname] NVARCHAR, [url] NVARCHAR,[gamedesc] NVARCHAR);");
      db.execSQL("CREATE TABLE if not exists [conf_info]  ([confId] NVARCHAR NOT NULL PRIMARY KEY ,[subject] NVARCHAR ,[occupants] TEXT);");
    }
    if (oldVersion < 4)
    {
      db.execSQL("CREATE TABLE  IF NOT EXISTS  [music_info]  ([_id] INTEGER NOT NULL  PRIMARY KEY AUTOINCREMENT,[userJID] NVARCHAR, [musicName] NVARCHAR,[collectTime]NVARCHAR,[musicPath] NVARCHAR);");
      // contacter_info is the name source for later steps: the version-20 migration and
      // fixBrocastUsers both map names and JIDs through it. Later blocks add pullback,
      // has_changed, isprivate, name_type, has_ptt and job_status.
      db.execSQL("CREATE TABLE IF NOT EXISTS  [contacter_info]  ([_id] INTEGER NOT NULL  PRIMARY KEY AUTOINCREMENT, [name] NVARCHAR,[JID] NVARCHAR ,[type] NVARCHAR, [status] NVARCHAR, [userfrom] NVARCHAR,[groupName] NVARCHAR,[imgId] INT,[size] INT,[available] INT);");
      db.execSQL("create table if not exists [friend_record]([id] integer primary key autoincrement, [selrano_account] varchar, [content] varchar, [date] varchar, [open_area] varchar, [place] varchar, [ifriend_circle_id] varchar)");
      db.execSQL("create table if not exists [friend_resource]([id] integer primary key autoincrement, [file_type] varchar, [file_path]  varchar, [ifriend_circle_id] varchar, [friend_record_id]  long )");
      // friend_comment's first layout; the version-5 step drops it unconditionally, which needs
      // this table to exist.
      db.execSQL("create table if not exists [friend_comment]([id] integer primary key autoincrement, [revert_type] integer, [revert_content] varchar, [revert_date]  varchar, [revert_place] varchar,  [revert_selrano_account] varchar, [revert_id] integer, [ifriend_circle_id] varchar, [friend_record_id]  long )");
      db.execSQL("CREATE TABLE IF NOT EXISTS [recommend_info]  ([_id] INTEGER NOT NULL  PRIMARY KEY AUTOINCREMENT, [phonename] NVARCHAR,[phonenum] NVARCHAR ,[JID] NVARCHAR,[user_status] INTEGER Default 0);");
    }
    if (oldVersion < 5)
    {
      db.execSQL("CREATE TABLE  IF NOT EXISTS  [friend_access_denied_info]  ([_id] INTEGER NOT NULL  PRIMARY KEY AUTOINCREMENT,[denied_type] integer, [my_civetid] NVARCHAR, [my_denied_civetid] NVARCHAR, [denied_date] NVARCHAR, [denied_isactive] integer,[type] integer)");
      db.execSQL("DROP TABLE  [friend_comment]");
      // The recreated table adds display_type and makes revert_id text. Rows from the dropped
      // table are not carried over.
      db.execSQL("create table if not exists [friend_comment]([id] integer primary key autoincrement, [revert_type] integer, [revert_content] varchar, [revert_date]  varchar, [display_type] INT Default  1, [revert_place] varchar,  [revert_selrano_account] varchar, [revert_id] varchar, [ifriend_circle_id] varchar, [friend_record_id]  long )");
      db.execSQL("CREATE TABLE if not exists [vcard_info]  ([_id] INTEGER NOT NULL  PRIMARY KEY AUTOINCREMENT,[JID] NVARCHAR, [organization] NVARCHAR,[organizationunit] NVARCHAR ,[introduction] NVARCHAR,[firstname] NVARCHAR,[nickname] NVARCHAR,[sex] NVARCHAR,[area] NVARCHAR,[contactmobile] NVARCHAR,[contactemail] NVARCHAR,[supernotesemail] NVARCHAR,[points] INT Default 0);");
      db.execSQL("CREATE TABLE if not exists [im_collect]([_id] integer primary key autoincrement, [content] NVARCHAR, [msg_from] NVARCHAR, [msg_to] NVARCHAR, [msg_time] TEXT, [collect_time] TEXT, [msg_type] INTEGER ,[type] INTEGER );");
      db.execSQL("CREATE TABLE if not exists [set_chatvalue]  ([_id] INTEGER NOT NULL  PRIMARY KEY AUTOINCREMENT,[hostJID] NVARCHAR,[talkedJID] NVARCHAR,[room_limit] INT Default 30,[contenttotop] INT Default 0,[getnewmessage] INT Default 0,[saveincontact] INT Default 0,[mynameinroom] NVARCHAR,[showfriendname] INT Default 0,[chatbackground] NVARCHAR,[updatetime] NVARCHAR);");
      // Removes every stored message whose sender contains 'conference' before the group tables
      // are rebuilt below.
      db.execSQL("DELETE FROM [im_msg_his] WHERE msg_from like '%conference%';");
      db.execSQL("DROP TABLE if exists [conf_info];");
      // Rebuilt empty; occupants now live in conf_occupants, whose composite key (confId,
      // user_jid) lists each user once per room.
      db.execSQL("CREATE TABLE if not exists [conf_info]  ([confId] NVARCHAR NOT NULL PRIMARY KEY ,[subject] NVARCHAR ,[room_limit] INT Default 30,[set_to_top] INT Default 0,[is_notification] INT Default 1,[save_to_contacts] INT Default 0,[nickname] NVARCHAR,[show_nickname] INT Default 0,[chat_bg] NVARCHAR,[update_time] NVARCHAR,[is_admin] INT Default 0,[is_used] INT Default 1);");
      db.execSQL("CREATE TABLE if not exists [conf_occupants] ([confId] NVARCHAR NOT NULL, [user_jid] NVARCHAR, [nickname] NVARCHAR, PRIMARY KEY (confId, user_jid));");
      // SQLite's ALTER TABLE ADD fails when the column already exists, so each of these adds can
      // run only once per database.
      db.execSQL("alter table contacter_info add pullback INT Default  1");
      db.execSQL("alter table contacter_info add has_changed INT Default  0");
      db.execSQL("alter table contacter_info add isprivate INT Default  0");
      db.execSQL("CREATE TABLE  IF NOT EXISTS  [friend_divide_group_info]  ([_id] INTEGER NOT NULL  PRIMARY KEY AUTOINCREMENT, [group_name] NVARCHAR ,[member_cicetid] NVARCHAR)");
      db.execSQL("alter table music_info add type INT Default  1");
      db.execSQL("create table if not exists [friend_background]([id] integer primary key autoincrement, [selrano_account] varchar, [background_filetype] varchar,[background_filename] varchar, [date] varchar)");
      db.execSQL("alter table friend_record add display_type INT Default  1");
      db.execSQL("create table if not exists [friend_personal_record]([id] integer primary key autoincrement, [selrano_account] varchar, [content] varchar, [date] varchar, [display_type] INT Default  1, [place] varchar, [ifriend_circle_id] varchar)");
      db.execSQL("create table if not exists [friend_personal_comment]([id] integer primary key autoincrement, [revert_type] integer, [revert_content] varchar, [revert_date]  varchar,[display_type] INT Default  1, [revert_place] varchar,  [revert_selrano_account] varchar, [revert_id] varchar, [ifriend_circle_id] varchar )");
    }
    if (oldVersion < 6)
    {
      db.execSQL("create table if not exists [subscribe_theme] ([_id]  integer primary key autoincrement,[sort_id] INT Default  0,[sub_title] NVARCHAR )");
      db.execSQL("alter table conf_info add display_type INT Default  1");
      db.execSQL("create table if not exists [subscribe_main] ([_id]  integer primary key autoincrement,[theme_id] INT Default  0,[userJID] NVARCHAR,[is_sub] INT Default  0,[is_propelling] INT Default  1,[sub_imagename] NVARCHAR,[sub_content] NVARCHAR,[theme_name] NVARCHAR,[sub_summary] NVARCHAR)");
      db.execSQL("create table if not exists [already_sub] ([_id]  integer primary key autoincrement,[userJID] NVARCHAR,[for_sort] NVARCHAR,[is_propelling] INT Default  1,[is_sub] INT Default  1,[sub_imagename] NVARCHAR,[sub_content] NVARCHAR,[sub_summary] NVARCHAR,[selranoID] NVARCHAR,[update_time] NVARCHAR)");
      db.execSQL("CREATE TABLE if not exists [action_menu]  ([_id] INTEGER NOT NULL  PRIMARY KEY AUTOINCREMENT, [menu_name] NVARCHAR,[menu_action] NVARCHAR, [menu_index] FLOAT, [menu_code] NVARCHAR,[public_id] NVARCHAR, [parent_index] FLOAT Default  0)");
      // Must stay before insertDefaultAppMenus below, which writes into this table.
      db.execSQL("CREATE TABLE if not exists [app_menu]  ([_id] INTEGER NOT NULL  PRIMARY KEY AUTOINCREMENT, [app_name] NVARCHAR,[app_image] NVARCHAR,[app_package] NVARCHAR, [ranking] INT Default 0, [app_type] INT Default  0)");
      // Drops the download table the version-2 step made; down_load_info, keyed on downId,
      // replaces it.
      db.execSQL("DROP TABLE if exists [gameapk_info];");
      db.execSQL("CREATE TABLE if not exists [down_load_info]  ([downId] NVARCHAR NOT NULL PRIMARY KEY , [fileSize] INTEGER,[completeSize] INTEGER ,[type] INT Default 0);");
      db.execSQL("create table if not exists [app_advertisement_info]([_id] integer primary key autoincrement,[ad_image_name] NVARCHAR,[ad_url] NVARCHAR,[ad_type] INT Default 0 ,[ad_flag] INT Default 0)");
      db.execSQL("create table if not exists [app_detail_resource]([_id] integer primary key autoincrement,[detail_image_name] NVARCHAR,[app_id] NVARCHAR)");
      // Drops game_info without IF EXISTS, which relies on the version-3 step having created it.
      db.execSQL("drop table  [game_info]");
      db.execSQL("create table if not exists [app_info]  ([pkg_name] NVARCHAR NOT NULL PRIMARY KEY , [app_type] INT Default 0, [app_name] NVARCHAR, [apk_name] NVARCHAR, [app_icon_image_name] NVARCHAR, [app_url] NVARCHAR, [app_introduction] NVARCHAR,[app_date] NVARCHAR, [app_download_state] INT Default 0, [app_newest] int default 1,[play_count] int default 0)");
      // Seeds the default app menu rows into the app_menu table created a few statements above.
      insertDefaultAppMenus(db);
      db.execSQL("alter table conf_info add admin NVARCHAR ");
      // app_info is created earlier in this same block, so this add runs on an empty table.
      db.execSQL("alter table app_info add app_id NVARCHAR ");
      db.execSQL("create table if not exists [public_platform_info]([_id] integer primary key autoincrement,[public_id] NVARCHAR, [public_name] NVARCHAR, [public_group_name] NVARCHAR, [public_description] NVARCHAR, [public_icon_name] NVARCHAR, [history_message_title] NVARCHAR, [public_organization] NVARCHAR,[public_accept_message] INT Default 1)");
      db.execSQL("create table if not exists [friend_comment_notice]([_id] integer primary key autoincrement,[revert_id] NVARCHAR, [revert_date] NVARCHAR, [read_state] INT Default 0, [revert_content] NVARCHAR, [ifriendcircle_id] NVARCHAR, [revert_civetno] NVARCHAR, [revert_type] INT)");
      db.execSQL("alter table friend_divide_group_info add group_id NVARCHAR ");
    }
    if (oldVersion < 7)
    {
      db.execSQL("alter table subscribe_main add [update_time]  NVARCHAR ");
      db.execSQL("alter table action_menu add [menu_update_time] NVARCHAR ");
      db.execSQL("alter table public_platform_info add [public_sub_updateTime] NVARCHAR ");
      // Existing history rows get msg_state 1 from the default.
      db.execSQL("alter table im_msg_his add msg_state INTEGER  Default  1");
      db.execSQL("CREATE TABLE  IF NOT EXISTS  [im_reply]  ([_id] INTEGER NOT NULL  PRIMARY KEY AUTOINCREMENT,[msg_id] INTEGER , [read_time] NVARCHAR)");
      // Deletes a history row's replies just before the row itself is deleted.
      db.execSQL("CREATE TRIGGER fkd_delete_msg BEFORE DELETE ON im_msg_his FOR EACH ROW BEGIN DELETE from im_reply WHERE msg_id = OLD._id;END;");
      // Aborts with ROLLBACK any reply insert whose msg_id has no matching history _id, so every
      // reply points at an existing message.
      db.execSQL("CREATE TRIGGER fkd_insert_msg BEFORE INSERT ON im_reply FOR EACH ROW BEGIN SELECT RAISE(ROLLBACK, 'insert error') WHERE  (SELECT _id FROM im_msg_his WHERE _id = NEW.msg_id) IS NULL;END;");
      db.execSQL("alter table friend_personal_record add open_area NVARCHAR");
      db.execSQL("alter table action_menu add menu_url NVARCHAR");
    }
    if (oldVersion < 8)
    {
      // One draft per conversation, keyed by confId.
      db.execSQL("CREATE TABLE  IF NOT EXISTS  [im_draft]  ([confId] NVARCHAR NOT NULL PRIMARY KEY, [content] NVARCHAR)");
      db.execSQL("create table if not exists [integral_total]([total_score] integer primary key autoincrement)");
      db.execSQL("create table if not exists [integral_info]([_id] integer primary key autoincrement, [total_score] NVARCHAR, [integral_action] NVARCHAR, [integral_date] NVARCHAR, [integral_score] INT)");
      db.execSQL("alter table app_advertisement_info add [ad_date] NVARCHAR");
      db.execSQL("alter table app_detail_resource add [detail_date] NVARCHAR");
    }
    if (oldVersion < 9)
    {
      db.execSQL("create table if not exists [default_background]([_id] integer primary key autoincrement, [bg_name_small] NVARCHAR,[bg_name_large] NVARCHAR,[bg_path_small] NVARCHAR, [bg_path_large] NVARCHAR,[bg_suffix] NVARCHAR, [bg_state] INT)");
      // pkgname is the key that insertStickerEmoji's OR REPLACE overwrites on; pkguuid is added in
      // the version-10 step.
      db.execSQL("CREATE TABLE  IF NOT EXISTS  [emoji_pkg] ([pkgname] NVARCHAR NOT NULL  PRIMARY KEY ,[pkgurl] NVARCHAR)");
    }
    if (oldVersion < 10) {
      db.execSQL("alter table down_load_info add apkname NVARCHAR");
      db.execSQL("alter table down_load_info add apklocalpath NVARCHAR");
      db.execSQL("alter table down_load_info add apkurl NVARCHAR");
      // Rows are found by app_image, the fixed key insertDefaultAppMenus writes, so localized
      // names do not affect the match.
      db.execSQL("update app_menu set app_package='com.zentaria.snpm' where app_image='icon_more_supernotes' ");
      db.execSQL("update app_menu set app_package='org.sipdroid.sipua' where app_image='icon_more_sip' ");
      db.execSQL("create table if not exists [all_contact_way]([_id] integer primary key autoincrement, [jid] NVARCHAR,[contact_name] NVARCHAR,[contact_type] NVARCHAR,[country_code] NVARCHAR,[contact_num] NVARCHAR, [contact_state] INT,[contact_isshow] INT,[rankId] INT,[contact_time] NVARCHAR,[contact_area] NVARCHAR)");
      db.execSQL("create table if not exists [achievement_info]([_id] integer primary key autoincrement, [achievement_id] NVARCHAR, [action_type] NVARCHAR, [current_value] INT, [finish_state] INT)");
      db.execSQL("create table if not exists [tasklist_info]([_id] integer primary key autoincrement, [vertion_no] INT, [achievement_id] NVARCHAR, [achievement_title] NVARCHAR, [sub_task_desc1] NVARCHAR, [sub_task_desc2] NVARCHAR, [sub_task_desc3] NVARCHAR, [sub_task_target] INT, [sub_task_points] INT)");
      db.execSQL("create table if not exists [product_info]([_id] integer primary key autoincrement, [product_id] NVARCHAR, [product_name] NVARCHAR, [product_description] NVARCHAR, [product_price] NVARCHAR, [product_image_url] NVARCHAR, [product_qty] INT, [sell_amount] INT, [product_type] INT, [price_unit] NVARCHAR, [product_categoryid] NVARCHAR, [detail_desc] NVARCHAR,[newest_date] NVARCHAR)");
      db.execSQL("create table if not exists [product_pictrues]([id] integer primary key autoincrement, [file_path]  NVARCHAR, [product_id] NVARCHAR)");
      db.execSQL("create table if not exists [order_info]([_id] integer primary key autoincrement, [order_no] NVARCHAR, [order_date] NVARCHAR, [order_status] NVARCHAR, [order_total] NVARCHAR, [order_priceunit] NVARCHAR, [newest_date] NVARCHAR)");
      db.execSQL("create table if not exists [order_product]([id] integer primary key autoincrement, [product_id] NVARCHAR, [product_name] NVARCHAR, [product_description] NVARCHAR, [product_price] NVARCHAR, [product_image_url] NVARCHAR, [product_qty] INT, [product_type] INT, [price_unit] NVARCHAR, [product_categoryid] NVARCHAR, [order_no] NVARCHAR)");
      db.execSQL("create table if not exists [emoticon_url]([_id] integer primary key autoincrement,[product_id] NVARCHAR, [package_name]  NVARCHAR, [package_url]  NVARCHAR)");
      db.execSQL("alter table emoji_pkg add pkguuid NVARCHAR");
      // Must follow the pkguuid add just above, because its insert without a column list expects
      // exactly three columns.
      insertStickerEmoji(db);
      db.execSQL("create table if not exists [mall_address]([_id] integer primary key autoincrement,[address_id] NVARCHAR, [init_flag] INT, [address_province] NVARCHAR, [address_city], [address_county] NVARCHAR, [address_street] NVARCHAR,[user_name]  NVARCHAR, [phone_num]  NVARCHAR, [post_code]  NVARCHAR)");
      db.execSQL("create table if not exists [district_info]([_id] integer primary key autoincrement,[district_code] NVARCHAR, [district_name]  NVARCHAR, [parent_code]  NVARCHAR, [district_type]  INT, [factory_flag]  NVARCHAR)");
      db.execSQL("alter table conf_info add kiccTime NVARCHAR");
    }
    if (oldVersion < 11)
    {
      db.execSQL("create table if not exists [new_conference]([_id] integer primary key autoincrement,[odd_num] NVARCHAR, [status]  NVARCHAR, [confid]  NVARCHAR)");
    }
    if (oldVersion < 12)
    {
      db.execSQL("alter table conf_info add welcomecontent text");
      db.execSQL("alter table product_info add lastupdate_date NVARCHAR");
      // im_collect is dropped and rebuilt without copying, so favorites saved before this step are
      // discarded. The new layout adds favorite_id and stores times as text.
      db.execSQL("drop table  [im_collect]");
      db.execSQL("CREATE TABLE if not exists [im_collect]([_id] integer primary key autoincrement, [content] NVARCHAR, [msg_from] NVARCHAR, [msg_to] NVARCHAR, [msg_time] NVARCHAR, [collect_time] NVARCHAR, [msg_type] INTEGER ,[type] INTEGER,[favorite_id] NVARCHAR );");
    }
    if (oldVersion < 13)
    {
      db.execSQL("CREATE TABLE if not exists [msg_from_near]([_id] integer primary key autoincrement, [msg_content] NVARCHAR, [from_jid] NVARCHAR, [to_jid] NVARCHAR,[msg_time] NVARCHAR);");
    }
    if (oldVersion < 14)
    {
      db.execSQL("alter table msg_from_near add to_nickname INTEGER ");
      db.execSQL("alter table msg_from_near add from_nickname INTEGER ");
      db.execSQL("alter table msg_from_near add sayhi_action INTEGER ");
      db.execSQL("alter table msg_from_near add [msg_type] INTEGER ");
      db.execSQL("alter table msg_from_near add reply_time NVARCHAR ");
      db.execSQL("alter table friend_comment add [to_revert_account] varchar");
      db.execSQL("alter table friend_personal_comment add [to_revert_account] varchar");
    }
    if (oldVersion < 15)
    {
      // Rows already present get NULL for these two columns, since neither has a default.
      db.execSQL("alter table default_background add is_activite INTEGER ");
      db.execSQL("alter table default_background add last_time NVARCHAR ");
      db.execSQL("alter table im_msg_his add [msg_owner] varchar");
    }
    if (oldVersion < 16)
    {
      // Before a comment with revert_type 0 is inserted, any earlier type-0 comment by the same
      // account on the same circle entry is deleted. At most one such row per account and entry
      // remains.
      db.execSQL("CREATE TRIGGER tg_insert_revert BEFORE INSERT ON friend_comment FOR EACH ROW WHEN NEW.revert_type = 0  BEGIN DELETE  from friend_comment  WHERE revert_selrano_account = new.revert_selrano_account and revert_type = 0 and ifriend_circle_id = NEW.ifriend_circle_id; END;");
      // The same rule for the personal comment table; SQLite ignores the leading tab in the
      // statement.
      db.execSQL("\tCREATE TRIGGER tg_insert_personal_revert BEFORE INSERT ON friend_personal_comment FOR EACH ROW WHEN NEW.revert_type = 0 BEGIN DELETE  from friend_personal_comment  WHERE revert_selrano_account = new.revert_selrano_account and revert_type = 0 and ifriend_circle_id = NEW.ifriend_circle_id;END;");
    }
    if (oldVersion < 17)
    {
      // The version-15 step already added msg_owner. On a database that ran that step, this ALTER
      // fails with a duplicate column, and the empty catch lets the block go on.
      try{
        db.execSQL("alter table im_msg_his add [msg_owner] varchar");
      } catch (Exception e){}
      //clear orphaned notices
      db.execSQL("delete from im_notice where _id in (select distinct(n._id) from im_notice n left join im_msg_his h on n.notice_from=h.msg_to where n.type=3 and h.content is null)");
    }
    if (oldVersion < 18)
    {
      db.execSQL("alter table vcard_info add is_vip INT Default  0");
      db.execSQL("CREATE TABLE  IF NOT EXISTS  [favorite_emoji] ([_id] integer primary key autoincrement ,[gif_uuid] NVARCHAR,[gif_url] NVARCHAR)");
      // Removes two of the default menu entries that insertDefaultAppMenus wrote at version 6.
      db.execSQL("delete from app_menu where app_image = 'icon_more_supernotes' ");
      db.execSQL("delete from app_menu where app_image = 'icon_more_sso' ");
      db.execSQL("alter table friend_record add [send_state] INTEGER");
      db.execSQL("alter table friend_record add  [group_id] NVARCHAR");
      db.execSQL("alter table friend_personal_record add [send_state] INTEGER");
      db.execSQL("alter table friend_personal_record add [group_id] NVARCHAR");
    }
    if (oldVersion < 19)
    {
      // Both record tables are dropped and rebuilt empty. The columns added in the version-18 step
      // are now part of the create statements, with send_state defaulting to 1.
      db.execSQL("DROP TABLE if exists [friend_record];");
      db.execSQL("create table if not exists [friend_record]([id] integer primary key autoincrement, [selrano_account] varchar, [content] varchar, [date] varchar, [open_area] varchar, [place] varchar, [display_type] INT Default  1, [send_state] INTEGER Default 1, [group_id] NVARCHAR,  [ifriend_circle_id] varchar)");
      db.execSQL("DROP TABLE if exists [friend_personal_record];");
      db.execSQL("create table if not exists [friend_personal_record]([id] integer primary key autoincrement, [selrano_account] varchar, [content] varchar, [date] varchar, [display_type] INT Default  1, [place] varchar, [open_area] NVARCHAR, [send_state] INTEGER Default 1, [group_id] NVARCHAR, [ifriend_circle_id] varchar)");
      // Broadcasts stay here until the version-20 step copies them into im_msg_his; the version-21
      // step drops this table.
      db.execSQL("CREATE TABLE if not exists [brocast_msg] ([_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, [content] NVARCHAR, [msg_to] NVARCHAR, [msg_time] NVARCHAR, [msg_type] NVARCHAR,[show_time] INTEGER);");
      db.execSQL("delete from favorite_emoji");
      db.execSQL("alter table emoji_pkg add [poor] INTEGER Default 0");
      db.execSQL("alter table emoji_pkg add [rank_id] NVARCHAR Default 0");
    }
    if (oldVersion < 20)
    {
      db.execSQL("alter table vcard_info add [head_url] NVARCHAR");

      // Existing occupants become enabled through the default of 1; rows added by the next insert
      // are written with is_enable 0.
      db.execSQL("alter table conf_occupants add is_enable integer not null default 1;");
      // Adds occupants found in old group messages (msg_type 0, target containing 'conference')
      // whose sender nickname is not yet listed for that room. user_jid is the domain-stripped JID
      // of the contact with that name, or the nickname when no contact matches. The outer NOT
      // EXISTS skips pairs already present, so the (confId, user_jid) key holds.
      db.execSQL("insert into conf_occupants (confid,user_jid,nickname,is_enable) select distinct msg_to, jid, msg_owner,is_enable from" +
              "(select a.msg_to, case when b.jid is null then a.msg_owner else b.jid end jid , a.msg_owner,0 is_enable from(select msg_to, msg_owner from im_msg_his where msg_type = 0 and msg_to like '%conference%' and msg_owner not in (select nickname from conf_occupants where msg_to = confid ) ) a left outer join" +
              " (select distinct replace(jid,'@im.example','')  jid,name from contacter_info) b  on a.msg_owner = b.name ) x where not exists (select null from conf_occupants t where t.confid = x.msg_to and t.user_jid = x.jid) ;");

      // _id is a plain integer key here, so copied rows keep their old ids, which im_reply rows
      // still point to. content_type comes from the TYPE tag: normal 1, image 2, up to doc 15, or
      // 0 when no tag matches. Content inside a security-time element adds 100. For example, a
      // wrapped image gives 102 and a bare image gives 2.
      db.execSQL("CREATE TABLE im_msg_his_tmp ( _id integer not null primary key , room_id varchar not null ,room_type integer not null, msg_owner_name varchar, msg_owner_selrano_no varchar,msg_time datetime not null,msg_type integer  not null,content_type integer not null,content text , msg_state integer default 1);");
      // room_type is 1 when the old target starts with 'public', 2 when it contains 'conference',
      // and 0 otherwise. For a type-0 group message, the sender number is the tail after a '/'
      // found in the last 5, 6 or 9 characters of msg_from. For example, ".../1234" yields "1234".
      // A private contact's name wins over a non-private one with the same JID. For group rooms, a
      // matching conf_occupants nickname replaces the owner name.
      db.execSQL("insert into im_msg_his_tmp(_id,room_id,room_type,msg_owner_name,msg_owner_selrano_no , msg_time,msg_type,content_type,content,msg_state)" +
              " select distinct _id, room_id, room_type, case when room_type = 2 and e.nickname is not null then e.nickname else msg_owner_name end msg_owner_name, msg_owner_selrano_no, msg_time, msg_type, content_type, content, msg_state from" +
              "(select  a._id, a.msg_to room_id,case when msg_to like 'public%' then 1 when msg_to like '%conference%' then 2 else 0 end room_type ,case when msg_type in (0,2,3,4,5,6) and msg_to like 'public%' then c.public_name when msg_type in (0,1,2) and msg_owner is not null then msg_owner when msg_type in (0,2) and msg_owner is null then d.name else msg_owner end msg_owner_name, case when msg_to like 'public%'  and msg_type = 1 then replace(b.jid,'@im.example','') when msg_to like 'public%'  then replace(a.msg_to,'@im.example','') when msg_to like '%conference%'  and msg_type=0 then case when substr(msg_from,-5) like '%/%' then substr(msg_from,-4) when substr(msg_from,-6) like '%/%' then substr(msg_from,-5) when substr(msg_from,-9) like '%/%' then substr(msg_from,-8) else  msg_from end when msg_to like '%conference%' and msg_type=1 then replace(b.jid,'@im.example','') when msg_type = 1 then replace(b.jid,'@im.example','') when msg_type = 0 then replace(a.msg_to,'@im.example','') when msg_type in (-2,-1) then null else null end msg_owner_selrano_no ,msg_time, msg_type, case when msg_type in (3,4,5,6) then 0 else msg_type end msg_type ," +
              " case when content like '%<security-time>%</security-time>%' then case when content like '%TYPE>normal</TYPE%' then 101 when content like '%TYPE>image</TYPE%' then 102 when content like '%TYPE>audio</TYPE%' then 103 " +
              "when content like '%TYPE>video</TYPE%' then 104 when content like '%TYPE>emoji</TYPE%' then 105 when content like '%TYPE>vcard</TYPE%' then 106 when content like '%TYPE>gif</TYPE%' then 107 when content like '%TYPE>advertisement</TYPE%' then 108 " +
              "when content like '%TYPE>casestudy</TYPE%' then 109 when content like '%TYPE>map</TYPE%' then 110 when content like '%TYPE>announcement</TYPE%' then 111 when content like '%TYPE>theme</TYPE%' then 112 when content like '%TYPE>screenshot</TYPE%' then 113 " +
              "when content like '%TYPE>warning</TYPE%' then 114 when content like '%TYPE>doc</TYPE%' then 115 else 0 end " +
              "when content like '%TYPE>normal</TYPE%' then 1 when content like '%TYPE>image</TYPE%' then 2 when content like '%TYPE>audio</TYPE%' then 3 when content like '%TYPE>video</TYPE%' then 4 " +
              "when content like '%TYPE>emoji</TYPE%' then 5 when content like '%TYPE>vcard</TYPE%' then 6 when content like '%TYPE>gif</TYPE%' then 7 when content like '%TYPE>advertisement</TYPE%' then 8 " +
              "when content like '%TYPE>casestudy</TYPE%' then 9 when content like '%TYPE>map</TYPE%' then 10 when content like '%TYPE>announcement</TYPE%' then 11 when content like '%TYPE>theme</TYPE%' then 12 when content like '%TYPE>screenshot</TYPE%' then 13 " +
              "when content like '%TYPE>warning</TYPE%' then 14 when content like '%TYPE>doc</TYPE%' then 15 else 0 end content_type , content , msg_state from im_msg_his a  left outer join (select distinct name,jid from contacter_info) b on a.msg_owner = b.name left outer join" +
              " (select name , jid from contacter_info where isprivate = 1 union select name , jid from contacter_info a where isprivate = 0 and not exists (select null from contacter_info b where isprivate=1 and a.jid=b.jid) ) d on a.msg_to = d.jid left outer join (select public_id,public_name from public_platform_info " +
              "union select selranoID,sub_content from already_sub ) c on a.msg_to = c.public_id) x  left outer join  conf_occupants e on x.room_id = e.confId and x.msg_owner_selrano_no = e.user_jid;");
      // The previous table stays as im_msg_his_bak until the version-21 step drops it.
      db.execSQL("alter table im_msg_his rename to im_msg_his_bak;");
      db.execSQL("alter table im_msg_his_tmp rename to im_msg_his;");


      //im_notice
      db.execSQL("create table im_notice_tmp(_id integer not null primary key  ,notice_sender varchar ,notice_time datetime ,notice_sender_type integer ,notice_type integer ,notice_title varchar not null,content_type integer ,content text,status integer not null );");
      // Copies every notice with its _id. notice_sender_type uses the same public/conference test
      // as room_type. content_type uses the plain 1 to 15 scale, with no security-time variants.
      db.execSQL("insert into im_notice_tmp (_id,notice_sender,notice_time,notice_sender_type,notice_type,notice_title,content_type,content,status)" +
              " select * from(select a._id,a.notice_from notice_sender, a.notice_time, case when notice_from like 'public%' then 1 when notice_from like '%conference%' then 2 else 0 end notice_sender_type, a.type notice_type, a.title notice_title," +
              "case when content like '%TYPE>normal</TYPE%' then 1 when content like '%TYPE>image</TYPE%' then 2 when content like '%TYPE>audio</TYPE%' then 3 when content like '%TYPE>video</TYPE%' then 4 " +
              "when content like '%TYPE>emoji</TYPE%' then 5 when content like '%TYPE>vcard</TYPE%' then 6 when content like '%TYPE>gif</TYPE%' then 7 when content like '%TYPE>advertisement</TYPE%' then 8 " +
              "when content like '%TYPE>casestudy</TYPE%' then 9 when content like '%TYPE>map</TYPE%' then 10 when content like '%TYPE>announcement</TYPE%' then 11 when content like '%TYPE>theme</TYPE%' then 12 when content like '%TYPE>screenshot</TYPE%' then 13 " +
              "when content like '%TYPE>warning</TYPE%' then 14 when content like '%TYPE>doc</TYPE%' then 15 else 0 end content_type ," +
              "content,status from im_notice a);");
      // The old notice table stays as im_notice_bak until the version-21 step drops it.
      db.execSQL("alter table im_notice rename to im_notice_bak;");
      db.execSQL("alter table im_notice_tmp rename to im_notice;");


      //brocast_msg
      db.execSQL("create table im_brocast_user(msg_id integer  not null constraint im_brocast_user_fk1 references im_msg_his(_id) on delete cascade, user_selrano_no varchar not null, user_name varchar not null, primary key(msg_id,user_selrano_no));");
      // Moves every brocast_msg row into the new im_msg_his with room_id 'brocast', room_type 3
      // and msg_type 1. The recipient list goes into msg_owner_selrano_no for the moment, with the
      // domain suffix stripped. The text msg_type becomes content_type through the same 1..15
      // scale used below, and unknown values give 0.
      db.execSQL("insert into im_msg_his(room_id,room_type,msg_owner_selrano_no , msg_time,msg_type,content_type,content,msg_state)" +
              " select 'brocast', 3, replace(msg_to,'@im.example',''), msg_time,1,case when msg_type = 'normal' then 1 when msg_type = 'image' then 2 when msg_type = 'audio' then 3 when msg_type = 'video' then 4 " +
              "when msg_type = 'emoji' then 5 when msg_type = 'vcard' then 6 when msg_type = 'gif' then 7 when msg_type = 'advertisement' then 8 " +
              "when msg_type = 'casestudy' then 9 when msg_type = 'map' then 10 when msg_type = 'announcement' then 11 when msg_type = 'theme' then 12 when msg_type = 'screenshot' then 13 " +
              "when msg_type = 'warning' then 14 when msg_type = 'doc' then 15 else 0 end content_type, content, 1 from brocast_msg;");

      // Must run before the update below. Right after the insert above, msg_owner_selrano_no still
      // holds the broadcast recipient, so this copies each recipient into im_brocast_user under
      // the placeholder name 'DEFAULT'. Once line 415 sets the owner to the logged-in user, the
      // recipient is gone.
      db.execSQL("insert into im_brocast_user (msg_id,user_selrano_no, user_name) select _id, msg_owner_selrano_no, 'DEFAULT' from im_msg_his where room_type = 3;");
      // The logged-in account's number and user name, read from the login config reached through
      // the stored context.
      Object[] param = new Object[] {SelranoUtil.getLoginConfig(context).getSelranoNo(),SelranoUtil.getLoginConfig(context).getUserName()};
      // Makes that account the owner of every broadcast row, and of any outgoing row (msg_type 1)
      // the migration left without a sender name.
      db.execSQL("update im_msg_his set msg_owner_selrano_no = ? , msg_owner_name = ?  where room_type = 3 or (msg_type=1 and msg_owner_name is null);",param);
      // Runs after the recipients were copied with the 'DEFAULT' name, and while
      // im_brocast_user.msg_id is still the integer _id that fixBrocastUsers reads.
      fixBrocastUsers(db);

      //im_reply
      db.execSQL("CREATE TABLE im_reply_tmp (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, msg_id INTEGER CONSTRAINT im_reply_fk1 REFERENCES im_msg_his(_id) ON DELETE CASCADE, read_time datetime);");
      // Replies keep their ids, and msg_id still matches im_msg_his._id, because the rebuilt
      // history kept its _id values.
      db.execSQL("insert into im_reply_tmp select _id,msg_id,read_time from im_reply;");
      db.execSQL("alter table im_reply rename to im_reply_bak;");
      db.execSQL("alter table im_reply_tmp rename to im_reply;");


      // Deletes history rows of msg_type -2 only after all copies are done.
      db.execSQL("delete from im_msg_his where msg_type = -2");
      // All three indexes lead with room_id, for per-room lookups by type and for reading a room
      // newest-first by _id.
      db.execSQL("create index im_msg_his_i1 on im_msg_his(room_id,msg_type);");
      db.execSQL("create index im_msg_his_i2 on im_msg_his(room_id,msg_type,room_type,_id desc );");
      db.execSQL("create index im_msg_his_i3 on im_msg_his(room_id,room_type,_id desc);");
      db.execSQL("drop table subscribe_main;");
    }
    if (oldVersion < 21)
    {
      // These four drops have no IF EXISTS. They rely on the version-19 and version-20 steps
      // having created the tables, in this upgrade or an earlier one.
      db.execSQL("drop table im_msg_his_bak;");
      db.execSQL("drop table im_notice_bak;");
      db.execSQL("drop table im_reply_bak;");
      db.execSQL("drop table brocast_msg;");
    }
    if (oldVersion < 22) {
      db.execSQL("alter table friend_resource add [file_local_path] varchar");
    }
    if (oldVersion < 23) {
      // Removes occupant rows whose user_jid is null.
      db.execSQL("delete from  conf_occupants where user_jid is null");
    }
    if (oldVersion < 24) {
      // id is the key; the version-47 step joins participant.conf_uuid to it to find each owner's
      // most recent conference.
      db.execSQL(   "CREATE TABLE phoneConference(id INTEGER NOT NULL,conf_id VARCHAR(25),owner VARCHAR(25) NOT NULL,create_time VARCHAR(25),end_time VARCHAR(25),status VARCHAR(25) DEFAULT 'close' NOT NULL,PRIMARY KEY (id))");
      // The key is (conf_uuid, selrano_no, phone_num). The version-47 step rewrites phone_num, so
      // that rewrite changes key values.
      db.execSQL(    "CREATE TABLE participant(id INTEGER  AUTO_INCREMENT ,conf_uuid VARCHAR(25) NOT NULL,selrano_no VARCHAR(25) NOT NULL,phone_num VARCHAR(25) NOT NULL,status VARCHAR(25),isowner VARCHAR(25),isdisplay INTEGER default 0,participant_type INTEGER default 0,PRIMARY KEY (conf_uuid, selrano_no, phone_num))");
      db.execSQL("alter table public_platform_info add [dia_home_url] varchar");
      db.execSQL("alter table public_platform_info add [auto_create_shortcut] varchar");
      db.execSQL("alter table already_sub add [auto_create_shortcut] varchar");
      db.execSQL("alter table already_sub add [dia_home_url] varchar");
    }
    if(oldVersion < 25){
      db.execSQL("alter table contacter_info add name_type INT Default  1");
      db.execSQL("alter table vcard_info add [selrano_id] NVARCHAR");
      // Removes every app_menu row with app_type 2.
      db.execSQL("delete from  app_menu where app_type = 2");
      db.execSQL("alter table friend_comment add [is_notice] integer not null default 0");
    }
    if(oldVersion <27)
    {
      db.execSQL("alter table friend_background add [background_praise] integer not null default 1");
      db.execSQL("alter table friend_comment_notice add [cover_path] NVARCHAR");
      // The version-31 step copies im_reply by position and needs nickname and selrano_no as its
      // fourth and fifth columns, in this order.
      db.execSQL("alter table im_reply add [nickname] NVARCHAR");
      db.execSQL("alter table im_reply add [selrano_no] NVARCHAR");
      db.execSQL("create table if not exists [friend_comment_offline]([id] integer primary key autoincrement, [revert_type] integer, [revert_content] varchar, [revert_date]  varchar, [revert_place] varchar,  [revert_selrano_account] varchar, [client_id] varchar, [revert_id] varchar, [ifriend_circle_id] varchar, [to_revert_account] varchar)");
      db.execSQL("create table if not exists [personal_comment_offline]([id] integer primary key autoincrement, [revert_type] integer, [revert_content] varchar, [revert_date]  varchar, [revert_place] varchar,  [revert_selrano_account] varchar, [client_id] varchar, [revert_id] varchar, [ifriend_circle_id] varchar, [to_revert_account] varchar)");
    }
    if(oldVersion < 28)
    {
      db.execSQL("create table if not exists [friend_camerist]([id] integer primary key autoincrement, [name] varchar, [date] varchar, [author] varchar, [category] varchar, [type] varchar)");
      db.execSQL("alter table friend_background add [background_state] integer not null default 1");
      db.execSQL("alter table friend_record add  [group_member_id] NVARCHAR");
      db.execSQL("alter table friend_personal_record add  [group_member_id] NVARCHAR");
    }

    if(oldVersion < 29)
    {
        db.execSQL("alter table conf_info add [save_contact_time] NVARCHAR");
        db.execSQL("create table if not exists [device_record]([id] integer primary key autoincrement, [device_name] varchar, [device_time]NVARCHAR, [device_model] varchar )");
    }

    if(oldVersion < 30)
    {
        db.execSQL("alter table friend_record add  [mention_member_id] NVARCHAR");
        db.execSQL("alter table friend_record add  [group_type] integer not null default 1");
        db.execSQL("alter table friend_personal_record add  [mention_member_id] NVARCHAR");
        db.execSQL("alter table friend_personal_record add  [group_type] integer not null default 1");
        db.execSQL("alter table vcard_info add [has_ptt] integer default 0");
        db.execSQL("alter table contacter_info add has_ptt INT Default  0");
        db.execSQL("CREATE TABLE if not exists [phone_contact]  ([phone_num] NVARCHAR NOT NULL ,[name] NVARCHAR, [update_time] datetime default (datetime('now','localtime')),constraint conf_info_pk primary key (phone_num, name ));");
    }
    if(oldVersion < 31)
    {
      // The rebuilt table adds message_id text with a unique (room_id, message_id) constraint.
      // Each old row gets its own _id as message_id, so no copied pair can collide.
      db.execSQL("CREATE TABLE im_msg_his_tmp( _id integer not null primary key autoincrement ,room_id varchar not null ,message_id varchar not null,room_type integer not null,msg_owner_name varchar,msg_owner_selrano_no varchar,msg_time datetime not null,msg_type integer  not null,content_type integer not null,content text ,msg_state integer default 1,constraint im_msg_his_u1 unique (room_id,message_id));");
      // SQLite index names share one namespace per database, so the old indexes must be dropped
      // before the same names are created on the new table.
      db.execSQL("drop index im_msg_his_i1;");
      db.execSQL("drop index im_msg_his_i2;");
      db.execSQL("drop index im_msg_his_i3;");
      db.execSQL("create index im_msg_his_i1 on im_msg_his_tmp(room_id,msg_type);");
      db.execSQL("create index im_msg_his_i2 on im_msg_his_tmp(room_id,msg_type,room_type,_id desc );");
      db.execSQL("create index im_msg_his_i3 on im_msg_his_tmp(room_id,room_type,_id desc);");
      db.execSQL("insert into im_msg_his_tmp(_id,room_id,message_id,room_type,msg_owner_name,msg_owner_selrano_no,msg_time,msg_type,content_type,content,msg_state)" +
              " select _id,room_id,_id,room_type,msg_owner_name,msg_owner_selrano_no,msg_time,msg_type,content_type,content,msg_state from im_msg_his;");
      // The previous table stays as im_msg_his_old.
      db.execSQL("alter table im_msg_his rename to im_msg_his_old;");
      db.execSQL("alter table im_msg_his_tmp rename to im_msg_his;");

      // Both child tables are rebuilt so their references name the new im_msg_his; msg_id is still
      // the integer _id.
      db.execSQL("CREATE TABLE [im_reply_tmp] ([_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,[msg_id] INTEGER CONSTRAINT [im_reply_fk1] REFERENCES [im_msg_his]([_id]) ON DELETE CASCADE,[read_time] datetime,[nickname] NVARCHAR,[selrano_no] NVARCHAR);");
      db.execSQL("CREATE TABLE im_brocast_user_tmp (msg_id integer  not null constraint im_brocast_user_fk1 references im_msg_his(_id) on delete cascade,user_selrano_no varchar not null,user_name varchar not null,primary key(msg_id,user_selrano_no));");

      // "select *" copies by column position. It relies on im_reply holding _id, msg_id,
      // read_time, nickname, selrano_no, and im_brocast_user holding msg_id, user_selrano_no,
      // user_name, in that order.
      db.execSQL("insert into im_reply_tmp select * from im_reply;");
      db.execSQL("insert into im_brocast_user_tmp select * from im_brocast_user;");

      // The old tables are renamed out of the way first, so the _tmp tables can take their names.
      db.execSQL("alter table im_reply rename to im_reply_old;");
      db.execSQL("alter table im_brocast_user rename to im_brocast_user_old;");

      db.execSQL("alter table im_reply_tmp rename to im_reply;");
      db.execSQL("alter table im_brocast_user_tmp rename to im_brocast_user;");
    }
    // Each of the four record and comment tables is rebuilt by copying named columns into a
    // stricter _tmp table. Before the copy, ifriend_circle_id must be unique and non-null in both
    // record tables, and account, date and open_area must be non-null; otherwise the insert
    // throws.
    if (oldVersion < 32) {
      //friend_record transfer starts
      db.execSQL("CREATE TABLE friend_record_tmp( [id] integer not null primary key autoincrement,[selrano_account] varchar not null,[content] varchar,[date] varchar not null,[open_area] varchar not null,[place] varchar,[display_type] integer not null Default  1,[send_state] integer not null Default 1,[ifriend_circle_id] varchar not null,[group_member_id] varchar,[group_type] integer,[mention_member_id] varchar,constraint friend_record_u1 unique (ifriend_circle_id));");
      db.execSQL("insert into friend_record_tmp(id,selrano_account,content,date,open_area,place,display_type,send_state,ifriend_circle_id,group_member_id,group_type,mention_member_id) select id,selrano_account,content,date,open_area,place,display_type,send_state,ifriend_circle_id,group_member_id,group_type,mention_member_id from friend_record;");
      db.execSQL("alter table friend_record rename to friend_record_bak;");
      db.execSQL("alter table friend_record_tmp rename to friend_record;");
      // transfer ends

      //friend_comment transfer starts
      db.execSQL("CREATE TABLE friend_comment_tmp( [id] integer not null primary key autoincrement,[revert_type] integer not null,[revert_content] varchar,[revert_date]  varchar not null,[revert_selrano_account] varchar not null,[revert_send_state] integer not null Default 1,[client_id] varchar not null Default 'WS',[revert_id] varchar not null,[ifriend_circle_id] varchar not null,[display_type] integer not null  Default  1,[to_revert_account] varchar,[is_notice] integer not null default 0,constraint friend_comment_u1 unique (ifriend_circle_id, revert_id, client_id));");
      // client_id and revert_send_state are not copied, so every moved comment gets 'WS' and 1
      // from the defaults. Under the unique key (ifriend_circle_id, revert_id, client_id),
      // revert_id must then be unique per circle entry.
      db.execSQL("insert into friend_comment_tmp(id,revert_type,revert_content,revert_date,revert_selrano_account,revert_id,ifriend_circle_id,display_type,to_revert_account,is_notice) select id,revert_type,revert_content,revert_date,revert_selrano_account,revert_id,ifriend_circle_id,display_type,to_revert_account,is_notice from friend_comment;");
      db.execSQL("alter table friend_comment rename to friend_comment_bak;");
      db.execSQL("alter table friend_comment_tmp rename to friend_comment;");
      // transfer ends

      //friend_personal_record transfer starts
      db.execSQL("CREATE TABLE friend_personal_record_tmp( [id] integer not null primary key autoincrement,[selrano_account] varchar not null,[content] varchar,[date] varchar not null,[open_area] varchar not null,[place] varchar,[display_type] integer not null Default  1,[send_state] integer not null Default 1,[ifriend_circle_id] varchar not null,[group_member_id] varchar,[group_type] integer,[mention_member_id] varchar,constraint friend_personal_record_u1 unique (ifriend_circle_id));");
      // Same copy and constraints as friend_record; the old table stays as
      // friend_personal_record_bak.
      db.execSQL("insert into friend_personal_record_tmp(id,selrano_account,content,date,open_area,place,display_type,send_state,ifriend_circle_id,group_member_id,group_type,mention_member_id) select id,selrano_account,content,date,open_area,place,display_type,send_state,ifriend_circle_id,group_member_id,group_type,mention_member_id from friend_personal_record;");
      db.execSQL("alter table friend_personal_record rename to friend_personal_record_bak;");
      db.execSQL("alter table friend_personal_record_tmp rename to friend_personal_record;");
      // transfer ends

      //friend_personal_comment transfer starts
      db.execSQL("CREATE TABLE friend_personal_comment_tmp( [id] integer not null primary key autoincrement,[revert_type] integer not null,[revert_content] varchar,[revert_date]  varchar not null,[revert_selrano_account] varchar not null,[revert_send_state] integer not null Default 1,[client_id] varchar not null Default 'WS',[revert_id] varchar not null,[ifriend_circle_id] varchar not null,[display_type] integer not null  Default  1,[to_revert_account] varchar,[is_notice] integer not null default 0,constraint friend_personal_comment_u1 unique (ifriend_circle_id, revert_id, client_id));");
      // The personal comment table had no is_notice column, so every copied row gets 0 from the
      // default; client_id again becomes 'WS'.
      db.execSQL("insert into friend_personal_comment_tmp(id,revert_type,revert_content,revert_date,revert_selrano_account,revert_id,ifriend_circle_id,display_type,to_revert_account) select id,revert_type,revert_content,revert_date,revert_selrano_account,revert_id,ifriend_circle_id,display_type,to_revert_account from friend_personal_comment;");
      db.execSQL("alter table friend_personal_comment rename to friend_personal_comment_bak;");
      db.execSQL("alter table friend_personal_comment_tmp rename to friend_personal_comment;");
      // transfer ends

      db.execSQL("drop table if exists friend_comment_notice");
      // Recreated empty. The old ifriendcircle_id and revert_civetno columns become
      // ifriend_circle_id and revert_selrano_account, and each (ifriend_circle_id, revert_id) pair
      // may appear once.
      db.execSQL("CREATE TABLE friend_comment_notice( [id] integer not null primary key autoincrement,[revert_id] varchar,[revert_date] varchar not null,[read_state] integer Default 0,[revert_content] varchar,[ifriend_circle_id] varchar not null,[revert_selrano_account] varchar not null,[revert_type] integer not null,constraint friend_comment_notice_u1 unique (ifriend_circle_id,revert_id));");
      db.execSQL("alter table already_sub add [platform_organ] varchar");
      // The version-20 migration already read public names from this table; already_sub stays as
      // the remaining public account table.
      db.execSQL("drop table if exists public_platform_info");

    }
    if(oldVersion < 33){
      // One subscription row per jid, its primary key.
      db.execSQL("create table sub_info([jid] nvarchar NOT NULL PRIMARY KEY,sub_time datetime , sub_type integer default 0, status integer default 0);");
      db.execSQL("alter table recommend_info add [head] varchar");
      db.execSQL("alter table msg_from_near add [head_url] varchar");
      db.execSQL("alter table msg_from_near add [sex] varchar");
    }

    if(oldVersion < 34 ){
      db.execSQL("alter table conf_info add [ishidden] INT Default 0");
      db.execSQL("alter table friend_comment_notice add display_type integer not null  Default  1");
      db.execSQL("alter table friend_personal_record add is_notice integer not null default 0");
    }
    if(oldVersion < 35 ){
      // Adds the location-sharing flag, default 0, to both occupants and rooms.
      db.execSQL("alter table conf_occupants add sharelocation integer default 0");
      db.execSQL("alter table conf_info add sharelocation integer default 0");
      db.execSQL("alter table vcard_info add updateTime varchar default null");
    }
    if(oldVersion < 36 ){
      //将JID设置为主键，先删除重复数据保证insert成功
      db.execSQL("CREATE TABLE if not exists [vcard_info_tmp]  ( JID NVARCHAR NOT NULL PRIMARY KEY, organization NVARCHAR, organizationunit NVARCHAR , introduction NVARCHAR , firstname NVARCHAR , nickname NVARCHAR, sex NVARCHAR, area NVARCHAR, contactmobile NVARCHAR, contactemail NVARCHAR, supernotesemail NVARCHAR, points INT Default 0, is_vip INT Default  0, head_url NVARCHAR, selrano_id NVARCHAR, has_ptt integer default 0, updateTime varchar default null);");
      // For each JID with more than one row, keeps the row the grouped subquery returns and
      // deletes the others. Three rows sharing a JID leave one, so the copy into the JID-keyed
      // table does not hit the primary key. The old _id column is not carried over.
      db.execSQL("delete  from vcard_info where _id in (  select a._id from  vcard_info a , (select _id , jid   from vcard_info group by jid having count(*) > 1 ) b  where a._id != b._id and a.JID = b.jid )");
      db.execSQL("insert into vcard_info_tmp(JID,organization,organizationunit,introduction,firstname,nickname,sex,area,contactmobile,contactemail,supernotesemail,points,is_vip,head_url,selrano_id,has_ptt,updateTime) select JID,organization,organizationunit,introduction,firstname,nickname,sex,area,contactmobile,contactemail,supernotesemail,points,is_vip,head_url,selrano_id,has_ptt,updateTime from vcard_info;");
      // The old table is dropped outright rather than kept as a backup, and the new one takes its
      // name.
      db.execSQL("drop table if exists vcard_info");
      db.execSQL("alter table vcard_info_tmp rename to vcard_info;");
      //增加会议次数
      db.execSQL("alter table participant add [call_count] integer default 0");
      // Runs after the table rebuilds of this block; an exception inside it is printed and does
      // not stop the upgrade.
      decodeEscapedContents(db);
    }
    if(oldVersion < 37 ){
      // Removes the sticker package row that insertStickerEmoji wrote, found by its pkguuid value.
      db.execSQL("delete from emoji_pkg where pkguuid = '246'");
      Logger.log(Log.DEBUG,"dbupgrade=====vcard_info===add param==");
      // Nine profile columns are added to vcard_info and one to contacter_info, all defaulting to
      // NULL.
      db.execSQL("alter table vcard_info add class varchar default null");
      db.execSQL("alter table vcard_info add title varchar default null");
      db.execSQL("alter table vcard_info add grade varchar default null");
      db.execSQL("alter table vcard_info add suborg varchar default null");
      db.execSQL("alter table vcard_info add job_status varchar default null");
      db.execSQL("alter table vcard_info add hiredate varchar default null");
      db.execSQL("alter table vcard_info add leavedate varchar default null");
      db.execSQL("alter table contacter_info add job_status varchar default null");
      db.execSQL("alter table vcard_info add cost_code varchar default null");
      db.execSQL("alter table vcard_info add grade_depart varchar default null");
      db.execSQL("alter table vcard_info add country varchar default null");

    }
    if(oldVersion < 39 ){
      db.execSQL("alter table conf_occupants add job_status varchar default null");
    }
    if(oldVersion < 40 ) {
      db.execSQL("alter table conf_info add announce_description varchar default null");
    }

    // The unique index on message_id alone gives the references in the rebuilt child tables a
    // unique parent column. It can only be created if no two history rows share a message_id.
    if(oldVersion < 44){
      // im_msg_his
      db.execSQL("create unique index im_msg_his_u1 on im_msg_his(message_id);");

      // im_reply
      db.execSQL("CREATE TABLE [im_reply_tmp] ([_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,[msg_id] varchar CONSTRAINT [im_reply_fk1] REFERENCES [im_msg_his]([message_id]) ON DELETE CASCADE,[read_time] datetime,[nickname] NVARCHAR,[selrano_no] NVARCHAR);");
      // Both child tables now point at im_msg_his(message_id) text instead of the integer _id.
      db.execSQL("CREATE TABLE im_brocast_user_tmp (msg_id varchar  not null constraint im_brocast_user_fk1 references im_msg_his(message_id) on delete cascade,user_selrano_no varchar not null,user_name varchar not null,primary key(msg_id,user_selrano_no));");
      // The inner join copies only replies and broadcast users whose msg_id still has a history
      // row, translating the id along the way. Rows migrated at version 31 have message_id equal
      // to their _id, so a reply to row 42 gets "42".
      db.execSQL("insert into im_reply_tmp (_id,msg_id,read_time,nickname,selrano_no) select a._id, b.message_id , a.read_time,a.nickname,a.selrano_no from im_reply a , im_msg_his b where a.msg_id = b._id;");
      db.execSQL("insert into im_brocast_user_tmp (msg_id,user_selrano_no,user_name) select b.message_id , a.user_selrano_no,a.user_name from im_brocast_user a , im_msg_his b where a.msg_id = b._id;");
      // The _old_tmp names differ from the _old tables the version-31 step left behind, which
      // still exist, so these renames do not collide.
      db.execSQL("alter table im_reply rename to im_reply_old_tmp;");
      db.execSQL("alter table im_brocast_user rename to im_brocast_user_old_tmp;");
      db.execSQL("alter table im_reply_tmp rename to im_reply;");
      db.execSQL("alter table im_brocast_user_tmp rename to im_brocast_user;");

    }
    // The blocks are checked in written order, so on an upgrade from below 45 the oa_ad block runs
    // before the oa_func block; the two touch different tables.
    if(oldVersion < 46){
      // Created without IF NOT EXISTS, so oa_ad must not exist yet; insertOaAd then writes its
      // single row.
      db.execSQL("CREATE TABLE [oa_ad] ([_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,[oa_ad_id] VARCHAR,[img_url] VARCHAR,[action_uri] TEXT);");
      insertOaAd(db);
    }
    if (oldVersion < 45){
      // insertOaFuncs appends its eleven default entries to the table just created.
      db.execSQL("CREATE TABLE if not exists [oa_func] ([id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,[oa_func_id] NVARCHAR,[display_name] NVARCHAR,[img_url] NVARCHAR,[action_uri] NVARCHAR)");
      insertOaFuncs(db);
    }
    if (oldVersion < 47){
      // Applies only to owner rows whose phone_num still equals selrano_no. The first active contact
      // way by rankId is used, as country_code followed by contact_num; for example "+1" and
      // "5550100" give "+15550100". If that lookup yields null, including when either part is
      // null, the owner's number from the most recent conference where it differed from the selrano
      // number is used.
      db.execSQL("update participant set phone_num =  case when (select country_code || contact_num from all_contact_way b where replace(b.jid,'@im.example','') = participant.selrano_no and contact_state = 1 order by rankId limit 1 ) is not null then (select country_code || contact_num from all_contact_way b where replace(b.jid,'@im.example','') = participant.selrano_no and contact_state = 1 order by rankId limit 1 ) else (select d.phone_num from phoneConference c , participant d where c.id = d.conf_uuid and d.isowner = 1 and d.selrano_no != d.phone_num order by c.create_time desc limit 1 ) end where isowner = 1 and selrano_no = phone_num");

    }

    if(oldVersion < 49){
      // Existing recommendation rows get an empty string in each of the four new columns.
      db.execSQL("alter table recommend_info add column title_type NVarchar default ''");
      db.execSQL("alter table recommend_info add column title_content NVarchar default ''");
      db.execSQL("alter table recommend_info add column subtitle_type NVarchar default ''");
      db.execSQL("alter table recommend_info add column subtitle_content NVarchar default ''");
    }
    
    if(oldVersion < 51){
      db.execSQL("CREATE TABLE if not exists phoneConferenceMerge(_id integer PRIMARY KEY AUTOINCREMENT, phoneconference_id nvarchar,title nvarchar,update_time nvarchar,count integer DEFAULT 0)");
    }

    if(oldVersion < 53){
      // status is text defaulting to '0', and relate_conf_id defaults to an empty string.
      db.execSQL("alter table phoneConferenceMerge add status nvarchar default '0' ");
      db.execSQL("alter table phoneConferenceMerge add relate_conf_id nvarchar default '' ");
    }

    if(oldVersion < 54){
      db.execSQL("alter table oa_func add  label integer default 0");
      db.execSQL("alter table oa_func add  expireDate nvarchar default '' ");
      db.execSQL("alter table oa_func add  moduleId nvarchar default '' ");
      db.execSQL("alter table oa_func add  defaultName nvarchar default '' ");
      db.execSQL("CREATE TABLE if not exists oa_func_Group (_id integer PRIMARY KEY AUTOINCREMENT, moduleId nvarchar,titleId nvarchar,defaultTitle nvarchar,rows integer)");
      db.execSQL("CREATE TABLE if not exists language_list (_id integer PRIMARY KEY AUTOINCREMENT, msgId nvarchar,[zh-cn] nvarchar,[zh-tw] nvarchar,en nvarchar,jp nvarchar,updateTime nvarchar)");
      // Empties oa_func, including any rows insertOaFuncs wrote, after its new columns are added.
      db.execSQL("delete from oa_func");
    }

    if(oldVersion < 55){
      // defaultName is left out of the new layout. id is not copied, so rows are renumbered from 1
      // in copy order.
      db.execSQL("CREATE TABLE if not exists [oa_func_tmp] ([id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,[oa_func_id] NVARCHAR,[display_name] NVARCHAR,[img_url] NVARCHAR,[action_uri] NVARCHAR,label integer,expireDate nvarchar,moduleId nvarchar)");
      db.execSQL("insert into oa_func_tmp(oa_func_id, display_name,img_url,action_uri,label,expireDate,moduleId) select oa_func_id, display_name,img_url,action_uri,label,expireDate,moduleId from oa_func;");
      db.execSQL("drop table oa_func;");
      db.execSQL("ALTER TABLE oa_func_tmp RENAME TO oa_func;");
      // The group table is rebuilt the same way, leaving out defaultTitle; its _id values are also
      // renumbered.
      db.execSQL("CREATE TABLE if not exists oa_func_Group_tmp (_id integer PRIMARY KEY AUTOINCREMENT, moduleId nvarchar,titleId nvarchar,rows integer)");
      db.execSQL("insert into oa_func_Group_tmp( moduleId ,titleId ,rows ) select  moduleId ,titleId ,rows  from oa_func_Group;");
      db.execSQL("drop table oa_func_Group;");
      db.execSQL("ALTER TABLE oa_func_Group_tmp RENAME TO oa_func_Group;");

      // Writes an empty string under the 'oamodules' key through UpdateTimePrefs, using the
      // application context from AppContext rather than the stored context field.
      UpdateTimePrefs.putPref(AppContext.getAppContext(),"oamodules","");
    }

    if(oldVersion < 56){
      db.execSQL("alter table participant add column pttname NVarchar default ''");
    }

    if(oldVersion < 57){
      db.execSQL("alter table product_info add status nvarchar default '0' ");
    }
    if(oldVersion < 58){
      db.execSQL("alter table conf_info add column needAuth integer default 0;");
    }
    if(oldVersion < 59){
      // time and uuid are NOT NULL, so every attendance row must carry both.
      db.execSQL("CREATE TABLE if not exists [attendance_record] ([_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,[photo_path] nvarchar,[longitude] double,[latitude] double,[device_id] nvarchar,[selrano_ver] nvarchar,[face_code] integer,[gps_code] integer, [time] datetime not null, [uuid] nvarchar not null,[threshold] double)");
    }
    if(oldVersion<60){
      // The version-61 block repeats this exact statement. IF NOT EXISTS makes the repeat a no-op
      // when this one has already run.
      db.execSQL("CREATE TABLE if not exists [subscribe_record] ([_id] INTEGER PRIMARY KEY AUTOINCREMENT,[subscribeId] nvarchar,[recordTime] datetime,[recordCount] integer)");
    }
    if(oldVersion<61){
      db.execSQL("CREATE TABLE if not exists [subscribe_record] ([_id] INTEGER PRIMARY KEY AUTOINCREMENT,[subscribeId] nvarchar,[recordTime] datetime,[recordCount] integer)");
    }
    if(oldVersion<62){
      // Adds two integer columns, default 0, to the subscribe_record table made by the blocks
      // above.
      db.execSQL("ALTER table subscribe_record add subscribeType integer default 0");
      db.execSQL("ALTER table subscribe_record add orderId integer default 0");
    }
    if(oldVersion<63){
      db.execSQL("CREATE TABLE if not exists [login_set]  ([_id] INTEGER PRIMARY KEY AUTOINCREMENT, [password] NVARCHAR);");
    }
    if(oldVersion<65){
      // Existing favorites get an empty room_id.
      db.execSQL("alter table im_collect add room_id nvarchar default ''");
    }
    if(oldVersion<66){
      // Existing achievements get an empty activity_name and a max_value of 0.
      db.execSQL("alter table achievement_info add activity_name nvarchar default ''");
      db.execSQL("alter table achievement_info add max_value INT default 0");
    }
    if (oldVersion < 67) {
      db.execSQL("CREATE TABLE if not exists [need_safe_login]  ([_id] INTEGER PRIMARY KEY AUTOINCREMENT, [username] NVARCHAR, [needsafelogin] INT default 0);");
    }
    if (oldVersion < 68) {
    // Created without IF NOT EXISTS, so this step assumes the table is absent.
    db.execSQL("CREATE TABLE subscribe_theme_sub (_id integer PRIMARY KEY AUTOINCREMENT DEFAULT NULL,theme_id integer,updatetime Varchar);");
    }
    if (oldVersion < 69) {
      db.execSQL("alter table oa_ad add name_id nvarchar default ''");
    }
    if (oldVersion < 70) {
      // _id is an INTEGER PRIMARY KEY without AUTOINCREMENT, so SQLite may reuse the ids of
      // deleted rows.
      db.execSQL("CREATE TABLE if not exists main_message_readStatus_chat (_id integer PRIMARY KEY, msgID nvarchar, userJID nvarchar, readTime datetime)");
    }
  }
}
