/*
 * Keeps the user's collected messages in the im_collect table of a database named after the login
 * name, and reads one row of the already_sub table. Three add paths turn an IMMessage, a
 * ChatMessage or a ChatRecord into a row keyed by favorite_id. Each first asks existsByFavoriteId,
 * so a repeat returns 0 without writing. The type column carries each row's state: local adds
 * write 0 or the caller's flag, saveCollects and updateCollectTime write 1, and records whose
 * count is -1 are deleted by saveCollects and syncCollects. The list, page and search queries
 * filter and order on that column.
 */
package app.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import app.database.DatabaseManager;
import app.database.SQLiteTemplate;
import logging.Logger;
import app.contact.MessageParser;
import app.model2.ChatMessage;
import app.model2.ChatRecord;
import app.model2.AccountHolder;
import app.model2.SortableEntry;
import app.util.SelranoUtil;
import util.DateUtil;
import util.StringUtil;

import com.raltarel.civetphone.model.bean.IMMessage;
import com.raltarel.civetphone.util.civetjni.ConfigProperty;

import java.util.ArrayList;
import java.util.List;

public class CollectDao {

    /**
     * Set by the first getInstance call and never cleared here, so the first context decides which
     * database every later caller uses.
     */
    public static CollectDao instance;
    /**
     * Static, so constructing another CollectDao directly switches the database that every
     * existing instance uses.
     */
    public static DatabaseManager dbHelper;
    /**
     * Written by the constructor; addFromIMMessage reads it for the login name and the
     * ConferenceDao lookup.
     */
    public static Context appContext;

    public CollectDao(Context appContext) {
        String jid;
        // the database name carries a prefix for the qa and internal servers
        if (ConfigProperty.resolveWsUrl().toLowerCase().contains("qa")) {
            jid = "ite" + SelranoUtil.getLoginConfig(appContext).getUsername();
        } else if (ConfigProperty.resolveWsUrl().contains("10.134")) {
            jid = "internal" + SelranoUtil.getLoginConfig(appContext).getUsername();
        } else {
            jid = SelranoUtil.getLoginConfig(appContext).getUsername();
        }
        // A URL containing "qa" in any letter case takes the first branch even if it also contains
        // "10.134"; the login config must already hold a user name here, since it names the
        // database.
        dbHelper = DatabaseManager.getInstance(appContext, jid);
        this.appContext = appContext;

    }

    /**
     * Returns the cached instance; the context matters only on the first call.
     */
    public static CollectDao getInstance(Context context) {
        if (instance == null) {
            instance = new CollectDao(context);
        }
        return instance;
    }

    /**
     * Collects an IMMessage and returns the insert result, or 0 when its favorite_id is already
     * stored; the flag makes the logged-in user the sender instead of the message nickname.
     */
    public long addFromIMMessage(IMMessage item, String msgId, boolean isGroupOrSingleForRoomDetail) {
        String fromJid = StringUtil.addDefaultDomain(item.getNickname());
        if (isGroupOrSingleForRoomDetail) {
            fromJid = StringUtil.addDefaultDomain(SelranoUtil.getLoginConfig(appContext).getUsername());
        }
        // Checked after the flag, so a receiver that isGroupChat accepts and that has a "/" part
        // overrides both earlier choices; e.g. a receiver "x/y" splits into two parts and becomes
        // fromJid.
        if (StringUtil.isGroupChat(item.getReceiver()) && item.getReceiver().split("/").length > 1) {
            fromJid = item.getReceiver();
        }
        Logger.log(Log.DEBUG, "tom=================item=    fromJID  " + fromJid);
        // Derived before the group suffix below is appended, so for group chats the stored
        // msg_from differs from the fromJid that went into the id.
        String favoriteId = StringUtil.uuidFromStrings(fromJid + item.getSender(), msgId);

        if (existsByFavoriteId(favoriteId)) {
            return 0;
        }

        SQLiteTemplate sqliteTemplate = SQLiteTemplate.newInstance(dbHelper, false);
        ContentValues values = new ContentValues();
        // Blank content leaves the column out of the insert; the page and room queries skip rows
        // whose content is null.
        if (StringUtil.hasValue(item.getContent())) {
            values.put("content", StringUtil.trimOrEmpty(item.getContent()));
        }
        // For a group sender the stored msg_from becomes fromJid/display name/nickname, with the
        // display name taken from ConferenceDao's occupant data, or from the nickname's user part
        // when that is blank.
        if (StringUtil.isGroupChat(fromJid)) {
            String nickname_ge = ConferenceDao.getInstance(appContext).getOccupantNickname(StringUtil.getUserPart(fromJid), item.getNickname());
            if (StringUtil.isBlank(nickname_ge)) {
                nickname_ge = StringUtil.getUserPart(item.getNickname());
            }
            fromJid = fromJid + "/" + nickname_ge + "/" + item.getNickname();
        }
        values.put("msg_from", fromJid);
        // States 0 and 1 both become msg_type 1; any other state is stored unchanged, e.g. 3 stays
        // 3.
        if (item.getState() == 0 || item.getState() == 1) {
            values.put("msg_type", 1);
        } else {
            values.put("msg_type", item.getState());
        }
        values.put("favorite_id", favoriteId);
        values.put("room_id", item.getPhoneticName());
        values.put("msg_time", item.getSender());

        // Type 0 rows are listed by getCollects, ignored by getLatestCollectTime and put first by
        // the type-ordered queries.
        values.put("type", 0);
        // The fixed-width, zero-padded pattern makes the text sort in time order, which every
        // collect_time desc ordering relies on; e.g. "09:05:01 007" sorts before "10:00:00 000".
        values.put("collect_time", DateUtil.currentTime("yyyy-MM-dd HH:mm:ss SSS"));
        return sqliteTemplate.insert("im_collect", values);
    }

    /**
     * Collects a ChatMessage under the id userPart(messageId) + "_" + reply, returning 0 when that
     * id is already stored; getSenderAvatar() must be non-null, since contains is called on it.
     */
    public long addFromMessage(final ChatMessage msg, String groupJid) {
        String id = StringUtil.getUserPart(msg.getMessageId()) + "_" + msg.getReply();

        if (existsByFavoriteId(id)) {
            return 0;
        }

        SQLiteTemplate sqliteTemplate = SQLiteTemplate.newInstance(dbHelper, false);
        ContentValues values = new ContentValues();
        String body = msg.getSenderAvatar();
        Logger.log(Log.DEBUG, "ann======escapejava===>" + body);

        String msgBody = "";
        // For an article body the parsed account id is tested instead of the raw text, but this
        // only decides whether content is written; the stored content is always built by buildXml
        // from the unescaped getSenderAvatar() and the id.
        if (body.contains("<Article><comment>")) {
            AccountHolder info = MessageParser.parseArticleXml(body);
            msgBody = info.getAccountId();
        } else {
            msgBody = body;
        }
        if (StringUtil.hasValue(msgBody)) {
            values.put("content", StringUtil.trimOrEmpty(msg.buildXml(StringUtil.unescapeJava(msg.getSenderAvatar()), id)));
        }
        values.put("msg_from", msg.getMessageId());
        // msg_type is always 1 and type always 0 here, and no room_id is written.
        values.put("msg_type", 1);
        values.put("favorite_id", id);
        values.put("msg_time", msg.getSendTime());
        values.put("type", 0);
        values.put("collect_time", DateUtil.currentTime("yyyy-MM-dd HH:mm:ss SSS"));
        return sqliteTemplate.insert("im_collect", values);
    }

    /**
     * Copies a ChatRecord into the columns the mappers read back: key to content, code to
     * msg_from, tag to msg_to, flags to msg_type, id to msg_time, hash to favorite_id, extra to
     * room_id; type takes flag and collect_time the current time. Returns 0 when the hash is
     * already stored.
     */
    public long addCollect(ChatRecord collect, int flag) {
        if (existsByFavoriteId(collect.getHash())) {
            return 0;
        }

        SQLiteTemplate sqliteTemplate = SQLiteTemplate.newInstance(dbHelper, false);
        ContentValues values = new ContentValues();
        values.put("content", collect.getKey());
        values.put("msg_from", collect.getCode());
        Logger.log(Log.DEBUG, "collect=================detail=    fromJID  " + collect.getCode());
        values.put("msg_to", collect.getTag());
        values.put("msg_type", collect.getFlags());
        values.put("msg_time", collect.getId());
        values.put("type", flag);
        values.put("collect_time", DateUtil.currentTime("yyyy-MM-dd HH:mm:ss SSS"));
        values.put("favorite_id", collect.getHash());
        values.put("room_id", collect.getExtra());
        return sqliteTemplate.insert("im_collect", values);
    }

    /**
     * Returns what deleteByColumn reports; a favorite_id that is not stored deletes nothing.
     */
    public long deleteByFavoriteId(String favoriteId) {
        SQLiteTemplate sqliteTemplate = SQLiteTemplate.newInstance(dbHelper, false);
        return sqliteTemplate.deleteByColumn("im_collect", "favorite_id", favoriteId);
    }

    /**
     * The int argument becomes the row's type; e.g. passing -1 hides the row from the page, room
     * and search queries.
     */
    public long updateType(String favoriteId, int len) {
        SQLiteTemplate sqliteTemplate = SQLiteTemplate.newInstance(dbHelper, false);
        ContentValues values = new ContentValues();
        values.put("type", len);
        return sqliteTemplate.update2("im_collect", values, "favorite_id =?", new String[]{favoriteId});
    }

    /**
     * Deletes every im_collect row and returns 1 whatever the row count was.
     */
    public long clearAll() {
        SQLiteTemplate.newInstance(dbHelper, false).execute("delete from im_collect");
        return 1;
    }

    /**
     * Besides storing the string as collect_time, sets type to 1, which drops the row from
     * getCollects and makes it visible to getLatestCollectTime; syncCollects calls this for
     * records whose count is 0.
     */
    public long updateCollectTime(String favoriteId, String len) {
        SQLiteTemplate sqliteTemplate = SQLiteTemplate.newInstance(dbHelper, false);
        ContentValues values = new ContentValues();
        values.put("type", 1);
        values.put("collect_time", len);
        return sqliteTemplate.update2("im_collect", values, "favorite_id = ? ", new String[]{favoriteId});
    }

    /**
     * Replaces only the content column of the matching row.
     */
    public long updateContent(String favoriteId, String productAll) {
        SQLiteTemplate sqliteTemplate = SQLiteTemplate.newInstance(dbHelper, false);
        ContentValues values = new ContentValues();
        values.put("content", productAll);
        return sqliteTemplate.update2("im_collect", values, "favorite_id = ? ", new String[]{favoriteId});
    }

    /**
     * Any count above zero means collected; the three add methods use this to refuse duplicates.
     */
    public boolean existsByFavoriteId(String favoriteId) {
        SQLiteTemplate sqliteTemplate = SQLiteTemplate.newInstance(dbHelper, false);
        return sqliteTemplate.countRows("select _id  from im_collect where favorite_id = ? ", new String[]{favoriteId}) > 0;
    }

    /**
     * Returns every row whose type is not 1, so type 0 and type -1 rows both come back, with no
     * ordering requested.
     */
    public List<ChatRecord> getCollects() {
        SQLiteTemplate sqliteTemplate = SQLiteTemplate.newInstance(dbHelper, false);
        return sqliteTemplate.queryList(new SQLiteTemplate.RowMapper<ChatRecord>() {
                                            @Override
                                            public ChatRecord mapRow(Cursor cursor, int arg1) {
                                                ChatRecord r = new ChatRecord();
                                                // Every column read here must be in the select list,
                                                // since an absent name gives getColumnIndex -1; rank
                                                // takes _id, name takes collect_time and count takes
                                                // type, the rest mirror addCollect.
                                                r.setRank(cursor.getInt(cursor.getColumnIndex("_id")));
                                                r.setKey(cursor.getString(cursor.getColumnIndex("content")));
                                                r.setCode(cursor.getString(cursor.getColumnIndex("msg_from")));
                                                r.setTag(cursor.getString(cursor.getColumnIndex("msg_to")));
                                                r.setId(cursor.getString(cursor.getColumnIndex("msg_time")));
                                                r.setName(cursor.getString(cursor.getColumnIndex("collect_time")));
                                                r.setFlags(cursor.getInt(cursor.getColumnIndex("msg_type")));
                                                r.setCount(cursor.getInt(cursor.getColumnIndex("type")));
                                                r.setHash(cursor.getString(cursor.getColumnIndex("favorite_id")));
                                                r.setExtra(cursor.getString(cursor.getColumnIndex("room_id")));
                                                return r;
                                            }

                                        },
                "select _id , content,msg_from ,msg_to, msg_type,msg_time,collect_time,type,favorite_id,room_id from im_collect  where type  != 1"
                , null);
    }

    /**
     * Searches collected rows by text, optionally within one room; type -1 rows are excluded and
     * results come type ascending, then newest collect_time first.
     */
    public List<ChatRecord> searchCollects(String searchKey, String roomJid) {
        SQLiteTemplate sqliteTemplate = SQLiteTemplate.newInstance(dbHelper, false);

        // "/" is replaced first. Otherwise the slashes added before "%" and "_" would be doubled
        // again. Example: "a_b/c" becomes "a/_b//c". Each LIKE below declares ESCAPE '/', so these
        // slashes make the key's "%", "_" and "/" match only themselves, and a "/" of the pattern
        // itself is written "//".
        searchKey = searchKey.replace("/", "//")
                .replace("%", "/%")
                .replace("_", "/_");
        // The escaped key is also tried in the forms returned by toSimplifiedChinese and
        // toTraditionalChinese, so each test below runs with the key and both converted forms.
        String enforsearchKey = StringUtil.toSimplifiedChinese(searchKey);
        String chsearchKey = StringUtil.toTraditionalChinese(searchKey);
        // The keys are bound in the order of the "?" marks below.
        String[] whereArgs = new String[]{searchKey.toLowerCase(), chsearchKey, enforsearchKey, searchKey, chsearchKey, enforsearchKey, searchKey, enforsearchKey, chsearchKey, searchKey};
        // The first branch matches any substring, but only for rows whose whole content is not
        // wrapped as <content>...</content>; the second, for every row, looks for the key inside a
        // string, TITLE or ADDRESS CDATA block. Its ten marks take three plain keys, three string
        // keys, three TITLE keys and one ADDRESS key, and only the first plain test receives the
        // lower-cased key.
        String sql = "select _id , content,msg_from ,msg_to,favorite_id,room_id, msg_type,msg_time,collect_time,type from im_collect "
                + " where type  != -1 and (" +
                " (lower(content) not like '<content>%</content>' and (lower(content)  like " +
                "'%' || ? || '%' escape '/' or lower(content)  like '%' || ? || '%' escape '/' or lower(content)  like '%' || ? || '%' escape '/'))"
                + " or " +
                "(lower(content) like '%<string><![cdata[%' || ? || '%]]><//string>%' escape '/' or lower(content) like '%<string><![cdata[%' || ? || '%]]><//string>%' escape '/'" +
                " or lower(content) like '%<string><![cdata[%' || ? || '%]]><//string>%' escape '/'"
                + " or lower(content) like '%<TITLE><![CDATA[%' || ? || '%]]><//TITLE>%' escape '/' or lower(content) like '%<TITLE><![CDATA[%' || ? || '%]]><//TITLE>%' escape '/' or lower(content) like '%<TITLE><![CDATA[%' || ? || '%]]><//TITLE>%' escape '/' or lower(content) like '%<ADDRESS><![CDATA[%' || ? || '%]]><//ADDRESS>%' escape '/')"
                + " ) order by type asc,collect_time desc";

        // This is the same query plus "room_id = ?", bound first. The two SQL strings must be kept
        // in step.
        if (!StringUtil.isBlank(roomJid)) {
            sql = "select _id , content,msg_from ,msg_to,favorite_id,room_id, msg_type,msg_time,collect_time,type from im_collect  where room_id = ? and type  != -1 and ( (lower(content) not like '<content>%</content>' and (lower(content)  like '%' || ? || '%' escape '/' or lower(content)  like '%' || ? || '%' escape '/' or lower(content)  like '%' || ? || '%' escape '/')) or (lower(content) like '%<string><![cdata[%' || ? || '%]]><//string>%' escape '/' or lower(content) like '%<string><![cdata[%' || ? || '%]]><//string>%' escape '/' or lower(content) like '%<string><![cdata[%' || ? || '%]]><//string>%' escape '/' or lower(content) like '%<TITLE><![CDATA[%' || ? || '%]]><//TITLE>%' escape '/' or lower(content) like '%<TITLE><![CDATA[%' || ? || '%]]><//TITLE>%' escape '/' or lower(content) like '%<TITLE><![CDATA[%' || ? || '%]]><//TITLE>%' escape '/' or lower(content) like '%<ADDRESS><![CDATA[%' || ? || '%]]><//ADDRESS>%' escape '/') ) order by type asc,collect_time desc";
            // Eleven values: the room, then the ten keys in the order used by the query without a
            // room.
            whereArgs = new String[]{roomJid, searchKey.toLowerCase(), chsearchKey, enforsearchKey, searchKey, chsearchKey, enforsearchKey, searchKey, enforsearchKey, chsearchKey, searchKey};
        }

        // Same mapping as getCollects; the select list must keep naming all ten columns.
        return sqliteTemplate.queryList(new SQLiteTemplate.RowMapper<ChatRecord>() {
                                            @Override
                                            public ChatRecord mapRow(Cursor cursor, int arg1) {
                                                ChatRecord r = new ChatRecord();
                                                r.setRank(cursor.getInt(cursor.getColumnIndex("_id")));
                                                r.setKey(cursor.getString(cursor.getColumnIndex("content")));
                                                r.setCode(cursor.getString(cursor.getColumnIndex("msg_from")));
                                                r.setTag(cursor.getString(cursor.getColumnIndex("msg_to")));
                                                r.setId(cursor.getString(cursor.getColumnIndex("msg_time")));
                                                r.setName(cursor.getString(cursor.getColumnIndex("collect_time")));
                                                r.setFlags(cursor.getInt(cursor.getColumnIndex("msg_type")));
                                                r.setCount(cursor.getInt(cursor.getColumnIndex("type")));
                                                r.setHash(cursor.getString(cursor.getColumnIndex("favorite_id")));
                                                r.setExtra(cursor.getString(cursor.getColumnIndex("room_id")));
                                                return r;
                                            }

                                        },
                sql, whereArgs);
    }

    /**
     * i is the row offset and len the row count, since SQLite reads "limit ?, ?" as offset then
     * count: i = 20, len = 10 returns the 21st to 30th rows. Rows whose msg_from is NULL or the
     * text 'null', whose type is -1 or whose content is NULL are left out.
     */
    public List<ChatRecord> getCollectsPage(int i, int len, String roomJid) {
        SQLiteTemplate sqliteTemplate = SQLiteTemplate.newInstance(dbHelper, false);
        String[] whereArgs = new String[]{i + "", len + ""};
        String sql = "select _id , content,msg_from ,msg_to,favorite_id,room_id, msg_type,msg_time,collect_time,type from im_collect where msg_from != 'null' and type != -1 and content is not null  order by type asc,collect_time desc limit ? , ? ";
        if (!StringUtil.isBlank(roomJid)) {
            sql = "select _id , content,msg_from ,msg_to,favorite_id,room_id, msg_type,msg_time,collect_time,type from im_collect where msg_from != 'null' and type != -1 and content is not null and room_id =? order by type asc,collect_time desc limit ? , ? ";
            whereArgs = new String[]{roomJid, i + "", len + ""};
        }
        return sqliteTemplate.queryList(new SQLiteTemplate.RowMapper<ChatRecord>() {
                                            @Override
                                            public ChatRecord mapRow(Cursor cursor, int arg1) {
                                                ChatRecord r = new ChatRecord();
                                                r.setRank(cursor.getInt(cursor.getColumnIndex("_id")));
                                                r.setKey(cursor.getString(cursor.getColumnIndex("content")));
                                                r.setCode(cursor.getString(cursor.getColumnIndex("msg_from")));
                                                r.setTag(cursor.getString(cursor.getColumnIndex("msg_to")));
                                                r.setId(cursor.getString(cursor.getColumnIndex("msg_time")));
                                                r.setName(cursor.getString(cursor.getColumnIndex("collect_time")));
                                                r.setFlags(cursor.getInt(cursor.getColumnIndex("msg_type")));
                                                r.setCount(cursor.getInt(cursor.getColumnIndex("type")));
                                                r.setHash(cursor.getString(cursor.getColumnIndex("favorite_id")));
                                                r.setExtra(cursor.getString(cursor.getColumnIndex("room_id")));
                                                // The mapper does not set data, so this branch only
                                                // logs what the new ChatRecord holds.
                                                if (r.getData() == null) {
                                                    Logger.log(Log.ERROR, "do====CollectManager.getCollectList msgb = null");
                                                } else {
                                                    Logger.log(Log.ERROR, "do====CollectManager.getCollectList msgb !!");
                                                }
                                                return r;
                                            }

                                        },
                sql, whereArgs);
    }

    /**
     * Like getCollectsPage but unpaged and ordered only by collect_time, newest first, so type 0
     * and type 1 rows interleave; a blank roomJid returns rows from every room.
     */
    public List<ChatRecord> getCollectsByRoom(String roomJid) {
        SQLiteTemplate sqliteTemplate = SQLiteTemplate.newInstance(dbHelper, false);
        String sql = "select _id , content,msg_from ,msg_to,favorite_id,room_id, msg_type,msg_time,collect_time,type from im_collect " +
                "where msg_from != 'null' and type != -1 and content is not null  order by collect_time desc ";
        if (!StringUtil.isBlank(roomJid)) {
            sql = "select _id , content,msg_from ,msg_to,favorite_id,room_id, msg_type,msg_time,collect_time,type from im_collect " +
                    "where msg_from != 'null' and type != -1 and content is not null and room_id =? order by collect_time desc ";
            return sqliteTemplate.queryList(new SQLiteTemplate.RowMapper<ChatRecord>() {
                                                @Override
                                                public ChatRecord mapRow(Cursor cursor, int arg1) {
                                                    ChatRecord r = new ChatRecord();
                                                    r.setRank(cursor.getInt(cursor.getColumnIndex("_id")));
                                                    r.setKey(cursor.getString(cursor.getColumnIndex("content")));
                                                    r.setCode(cursor.getString(cursor.getColumnIndex("msg_from")));
                                                    r.setTag(cursor.getString(cursor.getColumnIndex("msg_to")));
                                                    r.setId(cursor.getString(cursor.getColumnIndex("msg_time")));
                                                    r.setName(cursor.getString(cursor.getColumnIndex("collect_time")));
                                                    r.setFlags(cursor.getInt(cursor.getColumnIndex("msg_type")));
                                                    r.setCount(cursor.getInt(cursor.getColumnIndex("type")));
                                                    r.setHash(cursor.getString(cursor.getColumnIndex("favorite_id")));
                                                    r.setExtra(cursor.getString(cursor.getColumnIndex("room_id")));
                                                    if (r.getData() == null) {
                                                        Logger.log(Log.ERROR, "do====CollectManager.getCollectList msgb = null");
                                                    } else {
                                                        Logger.log(Log.ERROR, "do====CollectManager.getCollectList msgb !!");
                                                    }
                                                    return r;
                                                }

                                            },
                    sql, new String[]{roomJid});
        } else {
            return sqliteTemplate.queryList(new SQLiteTemplate.RowMapper<ChatRecord>() {
                                                @Override
                                                public ChatRecord mapRow(Cursor cursor, int arg1) {
                                                    ChatRecord r = new ChatRecord();
                                                    r.setRank(cursor.getInt(cursor.getColumnIndex("_id")));
                                                    r.setKey(cursor.getString(cursor.getColumnIndex("content")));
                                                    r.setCode(cursor.getString(cursor.getColumnIndex("msg_from")));
                                                    r.setTag(cursor.getString(cursor.getColumnIndex("msg_to")));
                                                    r.setId(cursor.getString(cursor.getColumnIndex("msg_time")));
                                                    r.setName(cursor.getString(cursor.getColumnIndex("collect_time")));
                                                    r.setFlags(cursor.getInt(cursor.getColumnIndex("msg_type")));
                                                    r.setCount(cursor.getInt(cursor.getColumnIndex("type")));
                                                    r.setHash(cursor.getString(cursor.getColumnIndex("favorite_id")));
                                                    r.setExtra(cursor.getString(cursor.getColumnIndex("room_id")));
                                                    if (r.getData() == null) {
                                                        Logger.log(Log.ERROR, "do====CollectManager.getCollectList msgb = null");
                                                    } else {
                                                        Logger.log(Log.ERROR, "do====CollectManager.getCollectList msgb !!");
                                                    }
                                                    return r;
                                                }

                                            },
                    sql, null);
        }
    }

    /**
     * Newest collect_time among rows whose type is not 0; because the stored format sorts as text,
     * "desc limit 0,1" picks the latest.
     */
    public String getLatestCollectTime() {
        SQLiteTemplate sqliteTemplate = SQLiteTemplate.newInstance(dbHelper, false);
        String sql = "select collect_time from im_collect where type !=0" +
                " order by collect_time desc limit 0,1";
        return sqliteTemplate.rawQueryObject(new SQLiteTemplate.RowMapper<String>() {
                                                 @Override
                                                 public String mapRow(Cursor cursor, int arg1) {
                                                     return cursor.getString(cursor.getColumnIndex("collect_time"));
                                                 }

                                             },
                sql, null);
    }

    /**
     * Applies a record list: records with count -1 are deleted by favorite_id, and all others are
     * written with type 1 and their name as collect_time. Deletes run first, then
     * upsertAllConditional, keyed on favorite_id, handles the rest.
     */
    public void saveCollects(List<ChatRecord> list) {
        SQLiteTemplate sqliteTemplate = SQLiteTemplate.newInstance(dbHelper, false);

        List<String[]> deleteBindArgsList = new ArrayList<String[]>();
        List<ContentValues> insertList = new ArrayList<ContentValues>();

        for (ChatRecord collectinfo : list) {
            if (collectinfo.getCount() == -1) {
                deleteBindArgsList.add(new String[]{collectinfo.getHash()});
            } else {
                ContentValues values = new ContentValues();
                // Blank keys leave content out of the values, as addFromIMMessage does.
                if (StringUtil.hasValue(collectinfo.getKey())) {
                    values.put("content", StringUtil.trimOrEmpty(collectinfo.getKey()));
                }
                values.put("msg_from", collectinfo.getCode());
                values.put("msg_to", collectinfo.getTag());
                values.put("msg_type", collectinfo.getFlags());
                values.put("msg_time", collectinfo.getId());
                values.put("type", 1);
                values.put("collect_time", collectinfo.getName());
                values.put("favorite_id", collectinfo.getHash());
                values.put("room_id", collectinfo.getExtra());
                insertList.add(values);
            }
        }

        // Skipped when no record has count -1.
        if (!deleteBindArgsList.isEmpty()) {
            sqliteTemplate.deleteBatch("im_collect", "favorite_id =?", deleteBindArgsList);
        }

        sqliteTemplate.upsertAllConditional("im_collect", insertList, "favorite_id", false);

    }

    /**
     * Applies record states to existing rows: count 0 gets type 1 and currentTime through
     * updateCollectTime, count -1 deletes the row, and any other count changes nothing. A null
     * getData() is only logged.
     */
    public void syncCollects(List<ChatRecord> collectinfoList, String currentTime) {
        for (ChatRecord collectinfo : collectinfoList) {
            if (collectinfo.getCount() == 0) {
                updateCollectTime(collectinfo.getHash(), currentTime);
            } else if (collectinfo.getCount() == -1) {
                deleteByFavoriteId(collectinfo.getHash());
            }
            if (collectinfo.getData() == null) {
                Logger.log(Log.ERROR, "do====CollectManager updateDB collectinfo.msgBean == null");
            }
        }
    }

    /**
     * Reads the already_sub row for selranoID; the mapper fills summary from sub_imagename,
     * aliased path, and name from sub_content, aliased name.
     */
    public SortableEntry getSubscription(String resourceCode) {
        SQLiteTemplate sqliteTemplate = SQLiteTemplate.newInstance(dbHelper, false);
        String sql = "select selranoID jid ,sub_content name,sub_imagename path from already_sub "
                + "where selranoID = ? ";
        return sqliteTemplate.rawQueryObject(new SQLiteTemplate.RowMapper<SortableEntry>() {
                                                 @Override
                                                 public SortableEntry mapRow(Cursor cursor, int arg1) {
                                                     SortableEntry info = new SortableEntry();
                                                     info.setSummary(cursor.getString(cursor.getColumnIndex("path")));
                                                     info.setName(cursor.getString(cursor.getColumnIndex("name")));
                                                     return info;
                                                 }

                                             },
                sql, new String[]{resourceCode});
    }

    /**
     * Alias of addCollect(ChatRecord, int), with the same duplicate check and return value.
     */
    public long insert(ChatRecord collect, int flag) {

        return addCollect(collect, flag);

    }

    /**
     * Another alias of addCollect(ChatRecord, int).
     */
    public long insertCollect(ChatRecord collect, int flag) {

        return addCollect(collect, flag);

    }

    /** Collects a chat message (its id is the packet id); 0 when it is already collected. */

    public long addCollect(IMMessage message, String owner) {

        // Passes false, so the sender is the nickname unless the receiver is a group chat with a
        // "/" part; the id comes from the message's own getMsgId().
        return addFromIMMessage(message, message.getMsgId(), false);

    }
}
