/*
 * Keeps the group chat tables of a per-user SQLite database: conf_info holds one row per room or
 * chat with its settings, conf_occupants holds room members with an is_enable flag, and vcard_info
 * supplies member display fields. Members are joined to vcard_info by their stored user_jid plus
 * "@" and the XMPP server name. getInstance creates one shared instance on demand, and clearCache
 * drops it so the next call reopens the database. Most methods run one statement through a fresh
 * SQLiteTemplate, while insertOccupantsBatch, upsertConfAndOccupants and batchUpdateNotification
 * work on the raw database inside one transaction. Room titles come from the subject column or,
 * when it is empty, from member names, and non-empty subjects are memoized in titleCache; most of
 * the short methods near the end forward to the longer ones under other names.
 */
package app.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.util.civetjni.ConfigProperty;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.xmpp.StringUtils;

import app.database.DatabaseManager;
import app.database.SQLiteTemplate;
import app.database.SQLiteTemplate.RowMapper;
import logging.Logger;
import app.message.ReplyMessage;
import app.message.ScreenshotMessage;
import com.raltarel.civetphone.model.bean.IMMessage;
import app.model2.ConferenceInfo2;
import app.model2.SortableItem;
import app.util.SelranoPhoneUtil;
import util.DateUtil;
import app.util.GroupNameUtil;
import util.StringUtil;
import selrano.config.AppConstant;

public class ConferenceDao {
    /**
     * Created by the first getInstance call and returned by every later call until clearCache sets
     * it back to null.
     */
    public static ConferenceDao instance = null;
    public Context context;
    /**
     * Static and reassigned by every constructor call, so it always holds the helper of the most
     * recently built instance; every query and write in this class goes through it.
     */
    public static DatabaseManager dbHelper = null;
    /**
     * Maps a room id to its subject. Only non-empty subjects are put here (by getConfTitle,
     * loadConfTitleAsync and updateSubject), so titles built from member names are recomputed on
     * every call; the synchronized wrapper lets the background title thread and its callers share
     * the map.
     */
    public static Map<String, String> titleCache = Collections.synchronizedMap(new HashMap<String, String>());


    /**
     * Derives the database name from the login username and the web service URL, so each user and
     * each server family keep separate data: for a username u1, a URL containing "qa" in any case
     * gives "iteu1", a URL containing "10.134" gives "internalu1", and any other URL gives "u1".
     */
    public ConferenceDao(Context context) {
        String name;
        // The "qa" test comes first and lowercases the URL, so a URL that contains both "qa" and
        // "10.134" still gets the "ite" prefix; the "10.134" test is case-sensitive.
        if (ConfigProperty.resolveWsUrl().toLowerCase().contains("qa")) {
            name = "ite" + SelranoPhoneUtil.getLoginConfig(context).getUsername();
        } else if (!ConfigProperty.resolveWsUrl().contains("10.134")) {
            name = SelranoPhoneUtil.getLoginConfig(context).getUsername();
        } else {
            name = "internal" + SelranoPhoneUtil.getLoginConfig(context).getUsername();
        }
        this.context = context;
        dbHelper = DatabaseManager
                .getInstance(context, name);
    }

    /**
     * The Context passed on the first call decides which user's database is opened; the Context of
     * later calls is ignored until clearCache drops the instance.
     */
    public static ConferenceDao getInstance(Context context) {
        if (instance == null) {
            instance = new ConferenceDao(context);
        }
        return instance;
    }

    /**
     * Lists the enabled members of a room with their vcard display fields, leaving out myJID
     * unless includeSelf is set. Because vcard_info is joined with a left join, a member stored as
     * "u1" matches a vcard row whose JID is "u1@" plus the server name, and a member with no vcard
     * row still appears, with null firstname and head_url.
     */
    public List<SortableItem> getOtherOccupants(String conID, String myJID, boolean includeSelf) {
        String sql;

        // The exclusion compares user_jid exactly, with no LOWER, so myJID has to be in the same
        // case and form as the stored value or the current user is returned as well.
        if (!includeSelf) {
            sql = "select o.user_jid , o.nickname ,o.job_status ,v.firstname,v.head_url from  "
                    + "conf_occupants o left join vcard_info v on o.user_jid||? = v.JID"
                    + " where confId=? and is_enable =1 and user_jid != ? ";
        } else {
            sql = "select o.user_jid , o.nickname ,o.job_status ,v.firstname,v.head_url from  "
                    + "conf_occupants o left join vcard_info v on o.user_jid||? = v.JID"
                    + " where confId=? and is_enable =1 ";
        }

        SQLiteTemplate st = SQLiteTemplate.newInstance(dbHelper, false);
        RowMapper<SortableItem> rowMapper = new RowMapper<SortableItem>() {
            @Override
            public SortableItem mapRow(Cursor rs, int rowNum) {
                SortableItem moUser = new SortableItem();

                String userJid = rs.getString(rs
                        .getColumnIndex("user_jid"));

                moUser.setId(userJid);

                String nickName = rs.getString(rs
                        .getColumnIndex("nickname"));

                moUser.setName(StringUtil.stripNickPrefix(userJid, nickName));

                String firstname = rs.getString(rs
                        .getColumnIndex("firstname"));

                // firstname is carried in the avatar field and head_url in the remark field; the
                // other readers in this class use the same mapping, and insertOccupantsBatch and
                // upsertConfAndOccupants write those fields back to vcard_info the same way.
                moUser.setAvatar(firstname);

                String headUrL = rs.getString(rs
                        .getColumnIndex("head_url"));

                moUser.setRemark(headUrL);

                String job_status = rs.getString(rs
                        .getColumnIndex("job_status"));
                Logger.log(Log.DEBUG, "ruvo----getOtherOccupants---job_status---" + job_status + "----jid---" + userJid);
                // job_status travels in the group field, which insertOccupant, replaceOccupants
                // and the batch writers store back into job_status.
                moUser.setGroup(job_status);

                return moUser;
            }
        };
        // Bound as the first parameter, the suffix that turns the stored user_jid into the JID
        // form the vcard_info join compares against.
        String account = "@" + AppConstant.xmppServerName;
        // the query that includes the current user has no placeholder for myJID
        List<SortableItem> list = st.queryList(rowMapper, sql,
                includeSelf ? new String[]{account, conID} : new String[]{account, conID, myJID});

        return list;

    }


    /**
     * Finds every room the given user has a member row in, with each room's settings and full
     * member list. The outer query does not test is_enable, so rooms where the user's row is
     * disabled are listed too. Each returned row also runs getOccupants for that room, so one call
     * issues the outer query plus one query per room.
     */
    public List<ConferenceInfo2> getSameGroups(String jid) {

        // Reduced to the user part to match the domain-less form of user_jid that the vcard joins
        // in this class assume.
        jid = StringUtil.getUserPart(jid);
        Logger.log(Log.DEBUG, "do====getSameGroups:jid:" + jid);

        SQLiteTemplate st = SQLiteTemplate.newInstance(dbHelper, false);

        String sql = "select * from conf_occupants o left join conf_info c "
                + "on o.confId = c.confId where o.user_jid = ?";
        RowMapper<ConferenceInfo2> rowMapper = new RowMapper<ConferenceInfo2>() {
            @Override
            public ConferenceInfo2 mapRow(Cursor rs, int rowNum) {
                // getPathRoot is applied to the stored id before it becomes the room id, and
                // getOccupants below receives that processed id rather than the raw column value.
                String confId = StringUtil.getPathRoot(rs.getString(rs
                        .getColumnIndex("confId")));
                ConferenceInfo2 conferenceInfo = new ConferenceInfo2();
                conferenceInfo.setId(confId);
                String subject = rs.getString(rs
                        .getColumnIndex("subject"));
                conferenceInfo.setAnnounceDescription(rs.getString(rs
                        .getColumnIndex("announce_description")));
                conferenceInfo.setToTop(rs.getInt(rs
                        .getColumnIndex("set_to_top")));
                conferenceInfo.setHasNotification(rs.getInt(rs
                        .getColumnIndex("is_notification")));
                conferenceInfo.setSaveToContacts(rs.getInt(rs
                        .getColumnIndex("save_to_contacts")));
                conferenceInfo.setNickname(rs.getString(rs
                        .getColumnIndex("nickname")));
                conferenceInfo.setShowNickname(rs
                        .getInt(rs.getColumnIndex("show_nickname")));
                conferenceInfo.setFlags(rs.getInt(rs
                        .getColumnIndex("needAuth")));
                conferenceInfo.setChatBg(rs.getString(rs
                        .getColumnIndex("chat_bg")));
                conferenceInfo.setSettingTime(rs.getString(rs.getColumnIndex("update_time")));
                conferenceInfo.setIsAdmin(rs.getInt(rs.getColumnIndex("is_admin")));
                conferenceInfo.setIsUsed(rs.getInt(rs.getColumnIndex("is_used")));
                conferenceInfo.setNote(rs.getString(rs.getColumnIndex("save_contact_time")));
                List<SortableItem> members = getOccupants(conferenceInfo.getId());
                conferenceInfo.setOccupants(members);
                StringBuffer sb = new StringBuffer();
                Logger.log(Log.DEBUG, "MultiUserChatManager.getsameGroups.subject==" + subject);
                // With no subject, the title becomes every member's name joined by commas plus
                // "...", e.g. members A and B give "A,B..."; unlike getConfTitle this uses all
                // members rather than the first three, and the result is not put in titleCache.
                if (TextUtils.isEmpty(subject)) {
                    for (SortableItem member : members) {
                        sb.append(
                                StringUtil.stripNickPrefixAlt(member.getId(),
                                        member.getName()) + ",");

                    }
                    // With no members the buffer stays empty and subject keeps its null or empty
                    // value.
                    if (sb.length() > 0) {
                        sb.deleteCharAt(sb.length() - 1).append("...");
                        subject = sb.toString();
                        sb.setLength(0);
                        sb = null;
                    }
                }
                Logger.log(Log.DEBUG, "MultiUserChatManager.getsameGroups.subject buffer==" + subject);
                conferenceInfo.setSubject(subject);

                return conferenceInfo;

            }
        };
        List<ConferenceInfo2> list = st
                .queryList(rowMapper, sql, new String[]{jid});

        return list;

    }

    /**
     * 添加ConfInfo
     */
    public void insertConfInfo(ConferenceInfo2 subscription) {
        // Writes a full conf_info row from the bean, pairing save_contact_time with getNote and
        // needAuth with getFlags, the same pairing the readers use. There is no existence check
        // here; saveConfInfo chooses between this and updateConfInfo through hasConfInfo.
        SQLiteTemplate st = SQLiteTemplate.newInstance(dbHelper, false);
        ContentValues args = new ContentValues();
        args.put("confId", subscription.getId());
        args.put("subject", subscription.getSubject());
        args.put("room_limit", subscription.getRoomOccLimit());
        args.put("set_to_top", subscription.getToTop());
        args.put("is_notification", subscription.getHasNotification());
        args.put("nickname", subscription.getNickname());
        args.put("show_nickname", subscription.getShowNickname());

        args.put("needAuth", subscription.getFlags());
        args.put("chat_bg", subscription.getChatBg());
        args.put("update_time", subscription.getSettingTime());
        args.put("is_admin", subscription.getIsAdmin());
        args.put("is_used", subscription.getIsUsed());
        args.put("display_type", subscription.getDisplayType());
        args.put("admin", subscription.getAdmin());
        args.put("save_contact_time", subscription.getNote());
        args.put("announce_description", subscription.getAnnounceDescription());
        st.insert("conf_info", args);
    }

    /**
     * 添加ConfOccupants
     */
    public void insertOccupant(String conID, SortableItem occupant) {
        // Inserts one member row marked enabled, with the name as nickname and the group as
        // job_status; it does not remove an existing row for the same member, which saveOccupant
        // does first.
        SQLiteTemplate st = SQLiteTemplate.newInstance(dbHelper, false);
        ContentValues args = new ContentValues();

        args.put("confId", conID);
        args.put("user_jid", occupant.getId());

        args.put("nickname", occupant.getName());
        args.put("is_enable", 1);
        args.put("job_status", occupant.getGroup());
        st.insert("conf_occupants", args);
    }

    /**
     * True only when a row for confId exists with is_used set to 1; a missing row gives a count of
     * zero and false, and any exception during the count is printed and also yields false.
     */
    public boolean isConfUsed(String confId) {
        boolean flag = false;

        SQLiteTemplate st = SQLiteTemplate.newInstance(dbHelper, false);
        try {
            Integer size = st.rawQueryObject(new RowMapper<Integer>() {
                @Override
                public Integer mapRow(Cursor rs, int rowNum) {
                    return rs.getInt(rs.getColumnIndex("co"));
                }
            }, "select count(*) as co from conf_info where " +
                    "confId= ? and  is_used=1 ", new String[]{confId});
            if (size.intValue() > 0) {
                flag = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return flag;
    }

    /**
     * 判断confid是否存在记录
     *
     * @param conferenceId
     * @return
     */
    public boolean confExists(String conferenceId) {
        // Performs the same check as hasConfInfo: whether any conf_info row carries this id,
        // whatever its other columns hold.
        int size = SQLiteTemplate
                .newInstance(dbHelper, false)
                .countRows(
                        "select confId  from conf_info where confId=?",
                        new String[]{conferenceId});

        return size > 0;
    }

    /**
     * 当前是否在会议里
     *
     * @param confId
     * @return
     */
    public boolean isCurrentUserInConf(String confId) {
        boolean isExist = false;
        // The signed-in username is lowercased in SQL while user_jid is compared as stored, so a
        // member row saved in mixed case does not match; rows with is_enable 0 do not count
        // either.
        int size = SQLiteTemplate.newInstance(dbHelper, false).countRows("select * from conf_occupants where confId = ? " +
                "and user_jid =LOWER(?) and is_enable =1", new String[]{confId, SelranoPhoneUtil.getLoginConfig(context).getUsername()});
        if (size != 0)
            isExist = true;
        return isExist;
    }

    /**
     * 保存 conf_info 和 conf_occupants
     */
    public void saveConfInfo(ConferenceInfo2 conferenceInfo) {
        // Upserts the room row, then saves each listed member through saveOccupant, which costs
        // one delete and one insert per member, each as its own statement outside any transaction.
        // Members missing from the list are left as they are, and a null or empty list touches no
        // member rows.
        SQLiteTemplate st = SQLiteTemplate.newInstance(dbHelper, false);
        boolean b = hasConfInfo(conferenceInfo.getId());
        if (b)
            updateConfInfo(conferenceInfo);
        else
            insertConfInfo(conferenceInfo);
        List<SortableItem> moList = conferenceInfo.getOccupants();
        if (moList != null && moList.size() > 0) {
            Iterator<SortableItem> it = moList.iterator();
            while (it.hasNext()) {
                SortableItem model = it.next();
                saveOccupant(conferenceInfo.getId(), model);
            }
        }
    }

    /**
     * 保存 conf_occupants
     */
    public void saveOccupant(String confID, SortableItem occupant) {
        // Delete-then-insert leaves one fresh row for this room and member and re-enables the
        // member; inserting first would let the delete remove the new row as well.
        SQLiteTemplate st = SQLiteTemplate.newInstance(dbHelper, false);

        deleteOccupant(confID, occupant);
        insertOccupant(confID, occupant);

    }

    public void replaceOccupants(final String confID, List<SortableItem> Occupants) {

        // Same outcome as calling saveOccupant for each member, but batched: every (confId,
        // user_jid) pair is deleted first and then all new rows are inserted, in that order so the
        // inserts survive. Rows for members absent from the list stay, and a null list throws
        // NullPointerException at the loop.
        SQLiteTemplate st = SQLiteTemplate.newInstance(dbHelper, false);

        List<String[]> waitToDeleteList = new ArrayList<String[]>();
        List<ContentValues> list = new ArrayList<ContentValues>();
        for (SortableItem model : Occupants) {

            waitToDeleteList.add(new String[]{confID, model.getId()});

            ContentValues args = new ContentValues();
            args.put("confId", confID);
            args.put("user_jid", model.getId());
            args.put("nickname", model.getName());
            args.put("is_enable", 1);
            args.put("job_status", model.getGroup());
            list.add(args);
        }

        st.deleteBatch("conf_occupants", "confId = ? and user_jid = ?", waitToDeleteList);

        st.insertAll("conf_occupants", list);


    }

    /**
     * Writes members and their vcard fields in one transaction on the raw database, returning at
     * once for a null or empty list. For each member the occupant row is inserted with
     * CONFLICT_REPLACE, so a row that breaks a uniqueness constraint on conf_occupants is
     * replaced, and vcard_info is then updated or inserted depending on whether a row for the
     * member's full JID already exists.
     */
    public void insertOccupantsBatch(String confID, List<SortableItem> Occupants) {
        if (Occupants == null || Occupants.size() == 0) {
            return;
        }
        SQLiteDatabase db = dbHelper.getDatabase();
        try {
            db.beginTransaction();

            String selectVcard = "select 1 from vcard_info where JID = ?";

            for (SortableItem model : Occupants) {

                ContentValues insValue = new ContentValues();
                insValue.put("confId", confID);
                insValue.put("user_jid", model.getId());
                insValue.put("nickname", model.getName());
                insValue.put("is_enable", 1);
                insValue.put("job_status", model.getGroup());
                db.insertWithOnConflict("conf_occupants", null, insValue, SQLiteDatabase.CONFLICT_REPLACE);


                // vcard_info is looked up by full JID, so the member id gets the default domain
                // added before the existence check and the write.
                String cJid = StringUtil.addDefaultDomain(model.getId());
                String[] queryParams = new String[]{cJid};
                Cursor sCursor = db.rawQuery(selectVcard, queryParams);
                int count = sCursor.getCount();

                ContentValues cValues = new ContentValues();
                cValues.put("JID", cJid);

                // A null avatar or remark leaves the existing vcard column untouched on update and
                // simply absent on insert, so partial member data never blanks stored display
                // fields.
                if (model.getAvatar() != null)
                    cValues.put("firstname", model.getAvatar());
                if (model.getRemark() != null)
                    cValues.put("head_url", model.getRemark());

                if (count == 0) {
                    db.insert("vcard_info", null, cValues);
                } else {
                    db.update("vcard_info", cValues, "JID = ? ", queryParams);
                }
                if (sCursor != null) {
                    sCursor.close();
                }

            }
            // Reached only when every member was written; an exception skips it, so endTransaction
            // rolls back all members of this call instead of keeping some of them.
            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The handle from getDatabase is closed right after the transaction ends, on success
            // and on failure alike.
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }


    }


    /**
     * Writes only the ID, pin, notification and background columns, updating an existing row or
     * inserting a new one.
     */
    public long updateConfSettings(ConferenceInfo2 conferenceInfo) {
        SQLiteTemplate st = SQLiteTemplate.newInstance(dbHelper, false);
        ContentValues args = new ContentValues();
        args.put("confId", conferenceInfo.getId());
        args.put("set_to_top", conferenceInfo.getToTop());
        args.put("is_notification", conferenceInfo.getHasNotification());
        args.put("chat_bg", conferenceInfo.getChatBg());

        // Returns the update2 result when the row exists and the insert result otherwise; in the
        // insert case every column other than these four gets its table default.
        if (hasConfInfo(conferenceInfo.getId())) {
            return st.update2("conf_info", args, "confId = ?",
                    new String[]{conferenceInfo.getId()});
        }
        return st.insert("conf_info", args);
    }

    /**
     * 更新ConfInfo
     */
    public void updateConfInfo(ConferenceInfo2 conferenceInfo) {
        // Rewrites every column insertConfInfo writes for the row with this id; when no such row
        // exists the update matches nothing and no row is created.
        SQLiteTemplate st = SQLiteTemplate.newInstance(dbHelper, false);
        ContentValues args = new ContentValues();
        args.put("confId", conferenceInfo.getId());
        args.put("subject", conferenceInfo.getSubject());
        args.put("room_limit", conferenceInfo.getRoomOccLimit());
        args.put("set_to_top", conferenceInfo.getToTop());
        args.put("is_notification", conferenceInfo.getHasNotification());
        args.put("nickname", conferenceInfo.getNickname());
        args.put("show_nickname", conferenceInfo.getShowNickname());
        args.put("needAuth", conferenceInfo.getFlags());
        args.put("chat_bg", conferenceInfo.getChatBg());
        args.put("update_time", conferenceInfo.getSettingTime());
        args.put("is_admin", conferenceInfo.getIsAdmin());
        args.put("is_used", conferenceInfo.getIsUsed());
        args.put("display_type", conferenceInfo.getDisplayType());
        args.put("admin", conferenceInfo.getAdmin());
        args.put("save_contact_time", conferenceInfo.getNote());
        args.put("announce_description", conferenceInfo.getAnnounceDescription());
        st.update2("conf_info", args, "confId = ?",
                new String[]{conferenceInfo.getId()});
    }


    public void upsertConfAndOccupants(ConferenceInfo2 info) {

        // Does in one transaction what saveConfInfo does piecewise, but treats the member list as
        // the complete roster: all members of the room are first disabled, then each listed member
        // is inserted or replaced as enabled. Someone missing from the list therefore ends with
        // is_enable 0 rather than being deleted, and readers that filter on is_enable stop
        // returning them.
        SQLiteDatabase db = dbHelper.getDatabase();
        try {
            db.beginTransaction();


            // Only the presence of a row matters, so the cursor's row count picks between
            // insertOrThrow and update below.
            String querySql = "select 1 from conf_info where confId = ?";
            Cursor cursor = db.rawQuery(querySql, new String[]{info.getId()});
            int count = cursor.getCount();
            cursor.close();
            // set_to_top is not among these columns, so updating an existing room keeps its pin
            // state and a new room gets the column default.
            ContentValues cValues = new ContentValues();
            cValues.put("confId", info.getId());
            cValues.put("subject", info.getSubject());
            cValues.put("room_limit", info.getRoomOccLimit());
            cValues.put("is_notification", info.getHasNotification());
            cValues.put("nickname", info.getNickname());
            cValues.put("show_nickname", info.getShowNickname());
            cValues.put("needAuth", info.getFlags());
            cValues.put("chat_bg", info.getChatBg());
            cValues.put("update_time", info.getSettingTime());
            cValues.put("is_admin", info.getIsAdmin());
            cValues.put("is_used", info.getIsUsed());
            cValues.put("display_type", info.getDisplayType());
            cValues.put("admin", info.getAdmin());
            cValues.put("save_contact_time", info.getNote());
            cValues.put("announce_description", info.getAnnounceDescription());
            if (count == 0) {
                db.insertOrThrow("conf_info", null, cValues);
            } else {
                db.update("conf_info", cValues, "confId = ?", new String[]{info.getId()});
            }


            List<SortableItem> moList = info.getOccupants();
            // With a null or empty list the roster is left untouched, so an empty list never
            // disables the existing members.
            if (moList != null && moList.size() > 0) {
                ContentValues delValues = new ContentValues();
                delValues.put("is_enable", 0);
                db.update("conf_occupants", delValues, "confId=? ", new String[]{info.getId()});

                for (SortableItem model : moList) {
                    ContentValues args = new ContentValues();
                    args.put("confId", info.getId());
                    args.put("user_jid", model.getId());
                    args.put("nickname", model.getName());
                    args.put("is_enable", 1);
                    args.put("job_status", model.getGroup());
                    Logger.log(Log.DEBUG, "ruvo----updateGroupChat---insertWithOnConflict---user_jid---" + model.getId() + "===nickname===" + model.getName() + "====job_status====" + model.getGroup());
                    db.insertWithOnConflict("conf_occupants", null, args, SQLiteDatabase.CONFLICT_REPLACE);

                    String cJid = StringUtil.addDefaultDomain(model.getId());
                    String[] queryParams = new String[]{cJid};
                    Cursor cursor1 = db.rawQuery("select 1 from vcard_info where JID = ?", queryParams);
                    int count1 = cursor1.getCount();
                    cursor1.close();

                    ContentValues cValues1 = new ContentValues();
                    cValues1.put("JID", cJid);

                    if (model.getAvatar() != null)
                        cValues1.put("firstname", model.getAvatar());
                    if (model.getRemark() != null)
                        cValues1.put("head_url", model.getRemark());
                    // Unlike insertOccupantsBatch, a non-null job_status is also copied into
                    // vcard_info here.
                    if (model.getGroup() != null)
                        cValues1.put("job_status", model.getGroup());

                    if (count1 == 0) {
                        db.insert("vcard_info", null, cValues1);
                    } else {
                        db.update("vcard_info", cValues1, "JID = ? ", queryParams);
                    }
                }

            }
            // Any exception before this line leaves the transaction unmarked, so the room row and
            // all member and vcard changes are rolled back together.
            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }

        }
    }

    /**
     * The column name is used as given as the key of the update, so it has to name a conf_info
     * column; when no row has this confId nothing changes.
     */
    public void updateConfIntColumn(String columnName, int value,
                                    String confId) {
        SQLiteTemplate st = SQLiteTemplate.newInstance(dbHelper, false);
        ContentValues args = new ContentValues();
        args.put(columnName, value);
        st.update2("conf_info", args, "confId=?",
                new String[]{confId});

    }

    /**
     * 更新置顶状态
     *
     * @param set_to_top
     * @param confId
     */
    public void updateSetToTop(int set_to_top, String confId) {
        // Stamps update_time with the current time together with the pin flag, as text from
        // DateUtil.formatDateDefault.
        String currentDateStr = DateUtil.formatDateDefault(new Date());
        SQLiteTemplate st = SQLiteTemplate.newInstance(dbHelper, false);
        // For an id StringUtil.isConference accepts, only an update is tried, so a room without a
        // row stays without one; any other id gets a row created when missing.
        if (StringUtil.isConference(confId)) {
            ContentValues args = new ContentValues();
            args.put("update_time", currentDateStr);
            args.put("set_to_top", set_to_top);
            st.update2("conf_info", args, "confId=?",
                    new String[]{confId});
        } else {
            if (confExists(confId)) {
                ContentValues args = new ContentValues();
                args.put("update_time", currentDateStr);
                args.put("set_to_top", set_to_top);
                st.update2("conf_info", args, "confId=?",
                        new String[]{confId});
            } else {
                // A newly created row also gets notifications on (is_notification 1); its other
                // columns take their table defaults.
                ContentValues args = new ContentValues();
                args.put("confId", confId);
                args.put("update_time", currentDateStr);
                args.put("set_to_top", set_to_top);
                args.put("is_notification", 1);
                st.insert("conf_info", args);
            }
        }

    }

    /**
     * Unlike updateSetToTop, the caller supplies the time string and a missing row is not created.
     */
    public void updateTimeAndTop(String updateTime, int set_to_top,
                                 String confId) {
        SQLiteTemplate st = SQLiteTemplate.newInstance(dbHelper, false);
        ContentValues args = new ContentValues();
        args.put("update_time", updateTime);
        args.put("set_to_top", set_to_top);
        st.update2("conf_info", args, "confId=?",
                new String[]{confId});

    }

    /**
     * 更新成员权限
     *
     * @param roomJid
     * @param jid
     * @param sharelocation
     */
    public void updateShareLocation(String roomJid, String jid, int sharelocation) {
        // Does nothing when jid's user part equals the signed-in username. A roomJid containing
        // "@conference" updates that member's row in conf_occupants, keyed by the room and the
        // user part; otherwise the flag is stored on the conf_info row whose id is jid itself. The
        // affected-row count is only logged.
        SQLiteTemplate st = SQLiteTemplate.newInstance(dbHelper, false);
        ContentValues flagValues = new ContentValues();
        flagValues.put("sharelocation", sharelocation);
        String userPart = StringUtil.getUserPart(jid);
        if (!userPart.equals(SelranoPhoneUtil.getLoginConfig(context).getUsername())) {
            int flag;
            if (roomJid.contains("@conference")) {
                flag = st.update2("conf_occupants", flagValues, "confId=? and user_jid=?",
                        new String[]{roomJid, userPart});
                Logger.log(Log.DEBUG, "tam==============map==群聊 updateShareStatus ====== ==flagflag =" + flag);
            } else {
                flag = st.update2("conf_info", flagValues, "confId=? ",
                        new String[]{jid});
                Logger.log(Log.DEBUG, "tam==============map==单聊 updateShareStatus ====== ==flagflag =" + flag);
            }
        }
    }

    /**
     * Upserts is_notification for each room in one transaction. Returns true for null or empty
     * input without opening the database, true after a commit, and false when anything throws, in
     * which case none of the rooms are changed.
     */
    public boolean batchUpdateNotification(List<ConferenceInfo2> conferenceList) {
        if (conferenceList == null || conferenceList.isEmpty()) {
            return true;
        }

        SQLiteDatabase db = null;
        try {
            db = dbHelper.getDatabase();
            db.beginTransaction();
            for (ConferenceInfo2 conferenceInfo : conferenceList) {
                ContentValues args = new ContentValues();
                args.put("confId", conferenceInfo.getId());
                args.put("is_notification", conferenceInfo.getHasNotification());
                Cursor cursor = db.rawQuery("select count(1) from conf_info where confId = ? ;", new String[]{conferenceInfo.getId()});
                // count(1) always yields one row, so moveToFirst succeeds and the count alone
                // decides between update and insert; a new row gets only confId and
                // is_notification.
                if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
                    db.update("conf_info", args, "confId = ?", new String[]{conferenceInfo.getId()});
                } else {
                    db.insert("conf_info", null, args);
                }
                cursor.close();
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
    }

    /**
     * String twin of updateConfIntColumn: the value is stored as text in the named column of the
     * one matching row.
     */
    public void updateConfColumn(String columnName, String values,
                                 String confId) {
        Logger.log(Log.DEBUG, "pim====update--column==>" + columnName + "  value==>" + values + "  confId==>" + confId);
        SQLiteTemplate st = SQLiteTemplate.newInstance(dbHelper, false);
        ContentValues args = new ContentValues();
        args.put(columnName, values);
        st.update2("conf_info", args, "confId=?",
                new String[]{confId});

    }

    /**
     * The null where clause updates every conf_info row, rooms and single chats alike.
     */
    public void updateAllConfColumn(String columnName, String values) {
        SQLiteTemplate st = SQLiteTemplate.newInstance(dbHelper, false);
        ContentValues args = new ContentValues();
        args.put(columnName, values);
        st.update2("conf_info", args, null,
                null);

    }

    /***
     * 更新公告内容
     *
     * @param conferenceID
     * @param announcement
     */
    public void updateAnnouncement(String conferenceID, String announcement) {
        SQLiteTemplate st = SQLiteTemplate.newInstance(dbHelper, false);
        ContentValues args = new ContentValues();
        args.put("announce_description", announcement);
        st.update2("conf_info", args, "confId=?",
                new String[]{conferenceID});
    }

    /**
     * Pairs names and values by index in a single update: values must be at least as long as
     * conlumNames or the loop throws ArrayIndexOutOfBoundsException, and extra values are ignored.
     * A repeated name keeps the later value.
     */
    public void updateConfColumns(String confId, String[] conlumNames,
                                  String[] values) {
        SQLiteTemplate st = SQLiteTemplate.newInstance(dbHelper, false);

        ContentValues args = new ContentValues();
        for (int i = 0; i < conlumNames.length; i++) {

            args.put(conlumNames[i], values[i]);

        }
        st.update2("conf_info", args, "confId=?",
                new String[]{confId});
    }

    /***
     * 更新群标题
     *
     * @param confId
     * @param subject
     */
    public void updateSubject(String confId, String subject) {
        SQLiteTemplate st = SQLiteTemplate.newInstance(dbHelper, false);
        ContentValues args = new ContentValues();
        args.put("subject", subject);
        st.update2("conf_info", args, "confId=?",
                new String[]{confId});

        // Keeps the title cache in step with the new subject; a null or empty one is dropped so
        // the member-name title is used.
        if (TextUtils.isEmpty(subject)) {
            titleCache.remove(confId);
        } else {
            titleCache.put(confId, subject);
        }

    }

    /**
     * Sets nickname to the empty string, not null, on every conf_info row at once.
     */
    public void clearAllNicknames() {
        SQLiteTemplate st = SQLiteTemplate.newInstance(dbHelper, false);
        ContentValues args = new ContentValues();
        args.put("nickname", "");
        st.update2("conf_info", args, null,
                null);
    }

    /***
     * 删除群成员信息
     *
     * @param confID
     * @return
     */
    public int deleteOccupants(String confID) {
        // Removes every member row of the room outright, enabled or disabled, instead of flipping
        // is_enable as upsertConfAndOccupants and disableOccupantByNickname do.
        SQLiteTemplate st = SQLiteTemplate.newInstance(dbHelper, false);
        int id = st.deleteWithLog("conf_occupants", "confId=? ",
                new String[]{confID});
        return id;
    }

    /***
     * 删除群信息
     *
     * @param confID
     * @return
     */
    public int deleteConf(String confID) {
        // A blank id returns 0 before any database access, which keeps an empty argument from
        // reaching the delete.
        if (StringUtil.isBlank(confID)) {
            return 0;
        }
        SQLiteTemplate st = SQLiteTemplate.newInstance(dbHelper, false);
        // Only the conf_info row goes; member rows stay until deleteOccupants removes them.
        int id = st.deleteWithLog("conf_info", "confId=?",
                new String[]{confID});
        return id;
    }

    /**
     * 禁用成员 by nickname
     *
     * @param conId
     * @param nickname
     * @return
     */
    public int disableOccupantByNickname(String conId, String nickname) {
        // Soft removal: sets is_enable to 0 on rows matching the nickname exactly, which disables
        // every member of the room who shares that nickname. Returns the count update2 reports.
        SQLiteTemplate st = SQLiteTemplate.newInstance(dbHelper, false);
        ContentValues args = new ContentValues();
        args.put("is_enable", 0);

        int i = st.update2("conf_occupants", args, "confId = ? and nickname=? ",
                new String[]{conId, nickname});

        return i;
    }

    /**
     * 删除成员
     *
     * @param confId
     * @param occupant
     */
    public void deleteOccupant(String confId, SortableItem occupant) {
        // Hard delete of the exact (confId, user_jid) pair; saveOccupant relies on it to clear the
        // way for its insert.
        SQLiteTemplate st = SQLiteTemplate.newInstance(dbHelper, false);
        String sql = "confId = ? and user_jid = ?";
        int i = st.deleteWithLog("conf_occupants", sql,
                new String[]{confId, occupant.getId()});
    }


    /**
     * dbHelper is not reset here; the next getInstance builds a new instance whose constructor
     * replaces it with the helper for the then signed-in user.
     */
    public void clearCache() {
        instance = null;
        titleCache.clear();

    }

    public boolean hasConfInfo(String confId) {
        int size = SQLiteTemplate.newInstance(dbHelper, false)
                .countRows("select * from conf_info where confId = ?",
                        new String[]{confId});

        // A count of zero means no row; any other value means at least one row exists.
        return size != 0 ? true : false;
    }

    /**
     * 获取群组信息
     *
     * @param confId
     * @return
     */
    public ConferenceInfo2 getConfInfo(String confId) {

        // Reads one room row into a bean, or whatever rawQueryObject yields when no row matches.
        // Each mapped row also runs getLastMsgTime with the raw confId argument, while the bean's
        // id is the getPathRoot form of the stored value.
        SQLiteTemplate st = SQLiteTemplate.newInstance(dbHelper, false);
        String sql = "select * from conf_info where confId=?";
        RowMapper<ConferenceInfo2> rowMapper = new RowMapper<ConferenceInfo2>() {
            @Override
            public ConferenceInfo2 mapRow(Cursor rs, int rowNum) {
                ConferenceInfo2 subscription = new ConferenceInfo2();

                subscription.setId(StringUtil.getPathRoot(rs.getString(rs
                        .getColumnIndex("confId"))));
                subscription.setSubject(rs
                        .getString(rs.getColumnIndex("subject")));

                subscription.setRoomOccLimit(rs.getInt(rs
                        .getColumnIndex("room_limit")));
                subscription.setAnnounceDescription(rs.getString(rs
                        .getColumnIndex("announce_description")));
                subscription.setToTop(rs.getInt(rs
                        .getColumnIndex("set_to_top")));
                subscription.setHasNotification(rs.getInt(rs
                        .getColumnIndex("is_notification")));
                subscription.setSaveToContacts(rs.getInt(rs
                        .getColumnIndex("save_to_contacts")));
                subscription.setNickname(rs.getString(rs
                        .getColumnIndex("nickname")));
                subscription.setShowNickname(rs
                        .getInt(rs.getColumnIndex("show_nickname")));
                subscription.setChatBg(rs.getString(rs
                        .getColumnIndex("chat_bg")));

                subscription.setSettingTime(rs.getString(rs
                        .getColumnIndex("update_time")));

                subscription
                        .setLastMsgTime(getLastMsgTime(confId));
                subscription.setIsAdmin(rs.getInt(rs.getColumnIndex("is_admin")));
                subscription.setIsUsed(rs.getInt(rs.getColumnIndex("is_used")));
                subscription.setDisplayType(rs.getInt(rs.getColumnIndex("display_type")));
                subscription.setAdmin(rs.getString(rs.getColumnIndex("admin")));
                subscription.setNote(rs.getString(rs.getColumnIndex("save_contact_time")));
                // The ishidden column is carried in the bean's unread field.
                subscription.setUnread(rs.getInt(rs.getColumnIndex("ishidden")));
                subscription.setFlags(rs.getInt(rs
                        .getColumnIndex("needAuth")));
                return subscription;

            }
        };
        ConferenceInfo2 info = st.rawQueryObject(rowMapper, sql,
                new String[]{confId});

        return info;

    }

    /**
     * Aggregate query returning the newest msg_time among messages of type 0 or -1 in this room.
     * Without a GROUP BY it returns exactly one row even when nothing matches, and in that case
     * time is null.
     */
    public String getLastMsgTime(String confId) {

        SQLiteTemplate st = SQLiteTemplate.newInstance(dbHelper, false);
        String sql = "select room_id,max(msg_time) as time from im_msg_his where room_id = ? " +
                "and msg_type in (0,-1)";
        RowMapper<String> rowMapper = new RowMapper<String>() {
            @Override
            public String mapRow(Cursor rs, int rowNum) {

                String time = rs.getString(rs
                        .getColumnIndex("time"));

                return time;
            }
        };
        String time = st.rawQueryObject(rowMapper, sql,
                new String[]{confId});
        return time;
    }

    /**
     * 根据confid查成员昵称
     *
     * @param confId
     * @param jid
     * @return
     */
    public String getOccupantNickname(String confId, final String jid) {

        // Lowercases jid in SQL for the match, then strips the nick prefix using jid as passed.
        // is_enable is not checked, so a disabled member's nickname is still found.
        SQLiteTemplate st = SQLiteTemplate.newInstance(dbHelper, false);
        String sql = "select nickname from conf_occupants where confId= ? and user_jid= LOWER(?) ";
        RowMapper<String> rowMapper = new RowMapper<String>() {
            @Override
            public String mapRow(Cursor rs, int rowNum) {

                String nickname = rs.getString(rs
                        .getColumnIndex("nickname"));
                String output = StringUtil.stripNickPrefix(jid, nickname);
                return output;
            }
        };

        String occupantNickname = st.rawQueryObject(
                rowMapper, sql, new String[]{confId, jid});

        return occupantNickname;
    }

    /**
     * Returns the cached subject when present. Otherwise a non-empty subject is returned and
     * cached; an empty one is replaced by up to three XML-unescaped member names joined by commas
     * plus "...", e.g. members A, B, C, D give "A,B,C...", and a room with no enabled members gets
     * the no_title string. Member-derived titles are not cached, so they follow roster changes.
     */
    public String getConfTitle(String confId, Context context) {

        // A cached entry is never empty, since only non-empty subjects are put in the map, so a
        // hit skips the database.
        if (titleCache.containsKey(confId)) {
            String cache = titleCache.get(confId);

            cache = titleCache.get(confId);

            return titleCache.get(confId);
        }

        String confName = "";

        ConferenceInfo2 info = getConfInfo(confId);

        if (info == null || info.getSubject() == null || "".equals(info.getSubject())) {

            // Read through getInstance(context), which returns this instance unless it has been
            // cleared; both share the static dbHelper.
            List<SortableItem> occupants = getInstance(context)
                    .getOccupants(confId);
            if (occupants != null && occupants.size() != 0) {
                if (occupants.size() > 0) {
                    int max = occupants.size() > 3 ? 3 : occupants.size();
                    for (int i = 0; i < max; i++) {
                        confName += StringUtils.unescapeFromXMLForNickName(StringUtil.stripNickPrefixAlt(
                                occupants.get(i).getId(),
                                occupants.get(i).getName())) + ",";

                    }

                    // Drops the trailing comma before appending "..."; the list is non-empty here,
                    // so there is always a comma to remove.
                    confName = confName
                            .substring(0, confName.length() - 1)
                            + "...";
                } else {
                    confName = context.getResources().getString(
                            R.string.no_title);
                }
            } else {
                confName = context.getResources().getString(
                        R.string.no_title);
            }

        } else {
            confName = info.getSubject();
            titleCache.put(confId, confName);

        }

        return confName;
    }

    /**
     * Same title rules as getConfTitle, but the database work runs on a new thread. A cache hit
     * sets the TextView directly and returns the title; otherwise the method returns null at once
     * and the title arrives later through callback.applyTitle.
     */
    public String loadConfTitleAsync(final String confId, final TextView textView, final TitleCallback callback, final Context context) {

        if (titleCache.containsKey(confId)) {
            String cache = titleCache.get(confId);

            textView.setText(cache);

            return titleCache.get(confId);
        }

        // The no-argument Handler binds to the calling thread's Looper, so this method must be
        // called from a thread that has one, normally the main thread; the callback and the
        // TextView are then used on that thread only.
        final Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                callback.applyTitle((String) msg.obj, textView);
            }
        };

        // A new thread is started for every uncached call, even when an earlier call for the same
        // room is still running.
        new Thread() {

            @Override
            public void run() {

                String confName = "";

                ConferenceInfo2 info = getConfInfo(confId);

                if (info == null || info.getSubject() == null || "".equals(info.getSubject())) {

                    List<SortableItem> occupants = getInstance(context)
                            .getOccupants(confId);
                    if (occupants != null && occupants.size() != 0) {
                        if (occupants.size() > 0) {
                            int max = occupants.size() > 3 ? 3 : occupants.size();
                            for (int i = 0; i < max; i++) {
                                confName += StringUtils.unescapeFromXMLForNickName(StringUtil.stripNickPrefixAlt(
                                        occupants.get(i).getId(),
                                        occupants.get(i).getName())) + ",";

                            }

                            confName = confName
                                    .substring(0, confName.length() - 1)
                                    + "...";
                        } else {
                            confName = context.getResources().getString(
                                    R.string.no_title);
                        }
                    } else {
                        confName = context.getResources().getString(
                                R.string.no_title);
                    }
                    // Both branches post the title through the handler; only the subject branch
                    // also caches it.
                    Message msg = new Message();

                    msg.obj = confName;

                    handler.sendMessage(msg);

                } else {

                    confName = info.getSubject();
                    titleCache.put(confId, confName);

                    Message msg = new Message();

                    msg.obj = confName;

                    handler.sendMessage(msg);

                }

            }

        }.start();

        return null;
    }

    /**
     * 根据昵称查询jid
     *
     * @param confId
     * @param nickname
     * @return
     */
    public String getJidByNickname(String confId, final String nickname) {

        // Matches the nickname exactly, without lowercasing and without testing is_enable, and
        // returns the stored user_jid or whatever rawQueryObject yields when none matches.
        SQLiteTemplate st = SQLiteTemplate.newInstance(dbHelper, false);
        String sql = "select user_jid from conf_occupants where confId= ? and nickname= ? ";
        RowMapper<String> rowMapper = new RowMapper<String>() {
            @Override
            public String mapRow(Cursor rs, int rowNum) {

                String nickname = rs.getString(rs
                        .getColumnIndex("user_jid"));

                return nickname;
            }
        };

        String occupantNickname = st.rawQueryObject(
                rowMapper, sql, new String[]{confId, nickname});

        return occupantNickname;
    }


    /**
     * 获取最后的群存档时间
     *
     * @return
     */
    public String getLatestSaveContactTime() {
        // Sorts all rooms by save_contact_time descending and keeps only the first value; with no
        // rows it returns null. SQLite puts NULLs last in a descending sort, so null comes back
        // only when every row lacks a value.
        SQLiteTemplate st = SQLiteTemplate.newInstance(dbHelper, false);
        String sql = "select save_contact_time from conf_info order by save_contact_time  desc";
        RowMapper<String> rowMapper = new RowMapper<String>() {
            @Override
            public String mapRow(Cursor rs, int rowNum) {

                String nickname = rs.getString(0);

                return nickname;
            }
        };

        List<String> list = st.queryList(rowMapper, sql, null);
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * 获取有效的群
     *
     * @return
     */
    public List<ConferenceInfo2> getActiveConfs() {
        // Lists rooms whose id contains "conference", that have is_used set to 1 and that have
        // either no member rows at all or only disabled ones.
        SQLiteTemplate st = SQLiteTemplate.newInstance(dbHelper, false);
        // SQLite's LIKE ignores ASCII case, so "Conference" ids match too; the HAVING clause
        // counts enabled rows and keeps the room only when that count is zero.
        String sql = "select * from conf_info a where a.confid like '%conference%' " +
                "and is_used = 1 and (not exists (select null from conf_occupants b where" +
                " a.confid = b.confid) or exists " +
                "(select null from conf_occupants c where a.confid= c.confid " +
                "group by c.confid " +
                "having count(case when c.is_enable = 1 then 1 end) = 0))";
        RowMapper<ConferenceInfo2> rowMapper = new RowMapper<ConferenceInfo2>() {
            @Override
            public ConferenceInfo2 mapRow(Cursor rs, int rowNum) {
                String confId = StringUtil.getPathRoot(rs.getString(rs
                        .getColumnIndex("confId")));
                ConferenceInfo2 conferenceInfo = new ConferenceInfo2();
                conferenceInfo.setId(confId);
                conferenceInfo.setSubject(rs
                        .getString(rs.getColumnIndex("subject")));
                conferenceInfo.setAnnounceDescription(rs.getString(rs
                        .getColumnIndex("announce_description")));
                conferenceInfo.setToTop(rs.getInt(rs
                        .getColumnIndex("set_to_top")));
                conferenceInfo.setHasNotification(rs.getInt(rs
                        .getColumnIndex("is_notification")));
                conferenceInfo.setSaveToContacts(rs.getInt(rs
                        .getColumnIndex("save_to_contacts")));
                conferenceInfo.setNickname(rs.getString(rs
                        .getColumnIndex("nickname")));
                conferenceInfo.setShowNickname(rs
                        .getInt(rs.getColumnIndex("show_nickname")));
                conferenceInfo.setFlags(rs.getInt(rs
                        .getColumnIndex("needAuth")));
                conferenceInfo.setChatBg(rs.getString(rs
                        .getColumnIndex("chat_bg")));
                conferenceInfo.setSettingTime(rs.getString(rs.getColumnIndex("update_time")));
                conferenceInfo.setIsAdmin(rs.getInt(rs.getColumnIndex("is_admin")));
                conferenceInfo.setIsUsed(rs.getInt(rs.getColumnIndex("is_used")));
                conferenceInfo.setNote(rs.getString(rs.getColumnIndex("save_contact_time")));
                return conferenceInfo;
            }
        };
        return st
                .queryList(rowMapper, sql, null);
    }

    /**
     * 获取回复成员
     *
     * @param confId
     * @return
     */
    public List<ReplyMessage> getReplyMessages(String confId) {
        // Enabled members except the signed-in user, compared exactly as stored.
        SQLiteTemplate st = SQLiteTemplate.newInstance(dbHelper, false);
        String sql = "select user_jid , nickname from  conf_occupants where confId=? " +
                "and is_enable =1 and user_jid != ? ";
        RowMapper<ReplyMessage> rowMapper = new RowMapper<ReplyMessage>() {
            @Override
            public ReplyMessage mapRow(Cursor rs, int rowNum) {
                ReplyMessage addressee = new ReplyMessage();
                // Columns are read by position: user_jid goes into extra and nickname into sender.
                addressee.setExtra(rs.getString(0));
                addressee.setSender(rs.getString(1));
                return addressee;
            }
        };
        return st
                .queryList(rowMapper, sql,
                        new String[]{confId, SelranoPhoneUtil.getLoginConfig(context).getUsername()});
    }

    /**
     * One enabled member with vcard fields and the sharelocation flag carried in priority; jid is
     * compared exactly, with no lowercasing. Unlike getOtherOccupants, the nickname is returned
     * without stripNickPrefix.
     */
    public SortableItem getOccupant(final String confId, final String jid) {
        SQLiteTemplate st = SQLiteTemplate.newInstance(dbHelper, false);
        String sql = "select o.user_jid , o.nickname ,o.job_status ," +
                "v.firstname,v.head_url,o.sharelocation from  conf_occupants o " +
                "left join vcard_info v on o.user_jid||? = v.JID"
                + " where confId=? and user_jid=? and is_enable =1";

        RowMapper<SortableItem> rowMapper = new RowMapper<SortableItem>() {
            @Override
            public SortableItem mapRow(Cursor rs, int rowNum) {
                SortableItem occupant = new SortableItem();
                occupant.setId(rs.getString(rs.getColumnIndex("user_jid")));
                String nickName = rs.getString(rs.getColumnIndex("nickname"));
                occupant.setName(nickName);

                Logger.log(Log.DEBUG, "kel  kick nickname--->" + nickName);

                String firstname = rs.getString(rs.getColumnIndex("firstname"));

                occupant.setAvatar(firstname);

                String headUrL = rs.getString(rs.getColumnIndex("head_url"));

                occupant.setRemark(headUrL);

                int sharelocation = rs.getInt(rs.getColumnIndex("sharelocation"));

                occupant.setPriority(sharelocation);

                String job_status = rs.getString(rs.getColumnIndex("job_status"));
                occupant.setGroup(job_status);

                return occupant;

            }
        };

        String account = "@" + AppConstant.xmppServerName;
        return st.rawQueryObject(rowMapper, sql,
                new String[]{account, confId, jid});

    }

    /**
     * Every enabled member of the room with the same fields as getOccupant, in no set order;
     * getConfTitle and getSameGroups build their fallback titles from this list.
     */
    public List<SortableItem> getOccupants(String conID) {
        SQLiteTemplate st = SQLiteTemplate.newInstance(dbHelper, false);
        String sql = "select o.user_jid , o.nickname ,o.job_status ,v.firstname,v.head_url,o.sharelocation from  "
                + "conf_occupants o left join vcard_info v on o.user_jid||? = v.JID"
                + " where confId=? and is_enable =1";

        RowMapper<SortableItem> rowMapper = new RowMapper<SortableItem>() {
            @Override
            public SortableItem mapRow(Cursor rs, int rowNum) {
                SortableItem moUser = new SortableItem();

                moUser.setId(rs.getString(rs.getColumnIndex("user_jid")));
                String nickName = rs.getString(rs.getColumnIndex("nickname"));
                moUser.setName(nickName);

                Logger.log(Log.DEBUG, "kel  kick nickname--->" + nickName);

                String firstname = rs.getString(rs.getColumnIndex("firstname"));

                moUser.setAvatar(firstname);

                String headUrL = rs.getString(rs.getColumnIndex("head_url"));

                moUser.setRemark(headUrL);

                int sharelocation = rs.getInt(rs.getColumnIndex("sharelocation"));

                moUser.setPriority(sharelocation);

                String job_status = rs.getString(rs.getColumnIndex("job_status"));
                moUser.setGroup(job_status);

                return moUser;

            }
        };

        String account = "@" + AppConstant.xmppServerName;
        List<SortableItem> list = st.queryList(rowMapper, sql,
                new String[]{account, conID});

        return list;

    }

    /**
     * Returns enabled members with the default domain added to each id. The row whose stored
     * user_jid equals myJID ignoring case gets the room's is_admin as its status, and its nickname
     * is written into conferenceInfo as a side effect.
     */
    public List<SortableItem> getOccupantsWithStatus(String conID, final ConferenceInfo2 conferenceInfo, final String myJID) {
        SQLiteTemplate st = SQLiteTemplate.newInstance(dbHelper, false);

        // The CASE puts the row matching the third parameter first; the remaining rows follow in
        // no set order.
        String sql = "select o.user_jid , o.nickname ,o.job_status ,v.firstname,v.head_url,o.sharelocation from  "
                + "conf_occupants o left join vcard_info v on o.user_jid||? = v.JID"
                + " where confId=? and is_enable =1 ORDER BY  case when user_jid= LOWER(?) then 0 " +
                " else 1 end asc";

        RowMapper<SortableItem> rowMapper = new RowMapper<SortableItem>() {
            @Override
            public SortableItem mapRow(Cursor rs, int rowNum) {
                SortableItem moUser = new SortableItem();

                String ojid = rs.getString(rs.getColumnIndex("user_jid"));
                moUser.setId(StringUtil.addDefaultDomain(ojid));
                String nickName = rs.getString(rs.getColumnIndex("nickname"));
                moUser.setName(nickName);

                Logger.log(Log.DEBUG, "kel  kick nickname--->" + nickName);

                String firstname = rs.getString(rs.getColumnIndex("firstname"));

                moUser.setAvatar(firstname);

                String headUrL = rs.getString(rs.getColumnIndex("head_url"));

                moUser.setRemark(headUrL);

                int sharelocation = rs.getInt(rs.getColumnIndex("sharelocation"));

                moUser.setPriority(sharelocation);

                String job_status = rs.getString(rs.getColumnIndex("job_status"));
                moUser.setGroup(job_status);

                Logger.log(Log.DEBUG, "ruvo    " + "occupants-nickname-->" + nickName + "   jid--->" + ojid);

                Logger.log(Log.DEBUG, "do====GroupSettingsLoadingTask---nickname-->" + nickName + "   jid--->" + ojid);
                if (ojid.equalsIgnoreCase(myJID)) {

                    int isAdmin = conferenceInfo.getIsAdmin();

                    moUser.setStatus(isAdmin);

                    conferenceInfo.setNickname(nickName);

                    Logger.log(Log.DEBUG, "do====GroupSettingsLoadingTask----occupant.setStatus()---" + isAdmin);
                    Logger.log(Log.DEBUG, "do====GroupSettingsLoadingTask---confInfo.setNickname()----" + nickName);

                }

                return moUser;
            }
        };
        String account = "@" + AppConstant.xmppServerName;

        // The third parameter is conferenceInfo.getAdmin(), lowercased in SQL, so the admin's row
        // sorts to the top.
        List<SortableItem> list = st.queryList(rowMapper, sql,
                new String[]{account, conID, conferenceInfo.getAdmin()});

        return list;

    }

    /**
     * At most four enabled members (limit 0,4), ordered by job_status ascending and then head_url
     * descending; only id, remark and group are filled.
     */
    public List<SortableItem> getTopOccupants(String conID) {
        SQLiteTemplate st = SQLiteTemplate.newInstance(dbHelper, false);
        String sql = "select o.user_jid ,o.job_status ,v.head_url from  "
                + "conf_occupants o left join vcard_info v on o.user_jid||? = v.JID"
                + " where confId=? and is_enable =1 order by o.job_status,v.head_url desc limit 0,4 ";

        RowMapper<SortableItem> rowMapper = new RowMapper<SortableItem>() {
            @Override
            public SortableItem mapRow(Cursor rs, int rowNum) {
                SortableItem occupant = new SortableItem();

                occupant.setId(rs.getString(rs.getColumnIndex("user_jid")));

                String headUrL = rs.getString(rs.getColumnIndex("head_url"));

                occupant.setRemark(headUrL);

                String job_status = rs.getString(rs.getColumnIndex("job_status"));
                occupant.setGroup(job_status);
                Logger.log(Log.DEBUG, "kel  job_status --->" + job_status);

                return occupant;

            }
        };
        String account = "@" + AppConstant.xmppServerName;
        List<SortableItem> list = st.queryList(rowMapper, sql,
                new String[]{account, conID});

        return list;

    }

    /**
     * 获取群内在群聊中的成员
     *
     * @param conID
     * @return
     */
    public List<String> getActiveJids(String conID) {
        // Returns the stored user_jid values as they are, without the domain added.
        SQLiteTemplate st = SQLiteTemplate.newInstance(dbHelper, false);
        String sql = "select user_jid from  conf_occupants where confId=? and is_enable = 1";
        RowMapper<String> rowMapper = new RowMapper<String>() {
            @Override
            public String mapRow(Cursor rs, int rowNum) {
                String user_jid = rs.getString(rs.getColumnIndex("user_jid"));
                return user_jid;
            }
        };
        List<String> list = st.queryList(rowMapper, sql, new String[]{conID});
        return list;

    }


    /**
     * Like getOccupants, but also fills a sort key from the XML-unescaped nickname through
     * GroupNameUtil.toSortKey.
     */
    public List<SortableItem> getFilteredOccupants(String conID) {
        SQLiteTemplate st = SQLiteTemplate.newInstance(dbHelper, false);
        // Leaves out members whose job_status equals either of the two literal values; a null
        // job_status makes both tests unknown in SQL, so such members are left out too.
        String sql = "select o.user_jid , o.nickname ,o.job_status ,v.firstname,v.head_url,o.sharelocation from  "
                + "conf_occupants o left join vcard_info v on o.user_jid||? = v.JID"
                + " where confId=? and is_enable =1 and o.job_status!='離職' and o.job_status!='离职'";

        RowMapper<SortableItem> rowMapper = new RowMapper<SortableItem>() {
            @Override
            public SortableItem mapRow(Cursor rs, int rowNum) {
                SortableItem moUser = new SortableItem();

                moUser.setId(rs.getString(rs.getColumnIndex("user_jid")));
                String nickName = rs.getString(rs.getColumnIndex("nickname"));
                moUser.setName(nickName);

                Logger.log(Log.DEBUG, "kel  kick nickname--->" + nickName);

                String firstname = rs.getString(rs.getColumnIndex("firstname"));

                moUser.setAvatar(firstname);

                String headUrL = rs.getString(rs.getColumnIndex("head_url"));

                moUser.setRemark(headUrL);

                int sharelocation = rs.getInt(rs.getColumnIndex("sharelocation"));

                moUser.setPriority(sharelocation);

                String job_status = rs.getString(rs.getColumnIndex("job_status"));
                moUser.setSortKey(GroupNameUtil.toSortKey(StringUtils.unescapeFromXMLForNickName(moUser.getName())));
                moUser.setGroup(job_status);

                return moUser;

            }
        };
        String account = "@" + AppConstant.xmppServerName;
        List<SortableItem> list = st.queryList(rowMapper, sql,
                new String[]{account, conID});

        return list;

    }

    /**
     * Receives the title together with the TextView passed to loadConfTitleAsync, on the thread
     * whose Looper the Handler was bound to.
     */
    public interface TitleCallback {

        public void applyTitle(String title, TextView textView);
    }

    /*
     * The names the group chat screens and services use.
     */
    public ConferenceInfo2 getConference(String confId) {

        return getConfInfo(confId);

    }

    public int deleteConference(String confId) {

        return deleteConf(confId);

    }

    public int deleteParticipants(String confId) {

        return deleteOccupants(confId);

    }

    /**
     * Same lowercased match and prefix stripping as getOccupantNickname.
     */
    public String getNickname(String confId, String jid) {

        return getOccupantNickname(confId, jid);

    }

    /** The members of a room as receipt targets (for the read receipts of a message). */

    public List<ReplyMessage> getOccupantNames(String confId) {

        return getReplyMessages(confId);

    }

    /** Whether the signed-in user is a member of the room. */

    public boolean isMember(String confId) {

        return isCurrentUserInConf(confId);

    }

    public void updateIntColumn(String columnName, int value, String confId) {

        updateConfIntColumn(columnName, value, confId);

    }

    public void updateStringColumn(String columnName, String value, String confId) {

        updateConfColumn(columnName, value, confId);

    }

    public void updateTopState(String updateTime, int setToTop, String confId) {

        updateTimeAndTop(updateTime, setToTop, confId);

    }

    /** Forgets the cached room titles. */

    public void clearGroupCache() {

        // Unlike clearCache, the instance is kept, so the database stays open and only titles are
        // recomputed.
        titleCache.clear();

    }

    /** Drops the instance, so the next getInstance opens the then signed-in user's database. */

    public void release() {

        // release and reset both do exactly what clearCache does.
        clearCache();

    }

    public void reset() {

        clearCache();

    }

    /** Records in the room's history that the user took a screenshot of the chat. */

    public void saveScreenshotRecord(String confId, String user) {

        // Builds a ScreenshotMessage from user to the room and wraps it in an IMMessage with
        // direction 2, the notice's XML as content and MessageDao.now() in the sender field, then
        // stores it through MessageDao.
        ScreenshotMessage notice = new ScreenshotMessage();

        notice.setMsgFrom(user);

        notice.setMsgTo(confId);

        IMMessage record = new IMMessage();

        record.setReceiver(confId);

        // Each record gets its own random UUID in the subject field.
        record.setSubject(java.util.UUID.randomUUID().toString());

        record.setNickname(user);

        record.setSender(MessageDao.now());

        record.setDirection(2);

        record.setParsedContent(notice);

        record.setContent(notice.toXml());

        MessageDao.getInstance(context).insertMessage(record);

    }

    /**
     * Overloads the one-argument getOccupants; with includeSelf false the member myJID is left
     * out.
     */
    public List<SortableItem> getOccupants(String confId, String myJid, boolean includeSelf) {

        return getOtherOccupants(confId, myJid, includeSelf);

    }

    /** Stores the notification and top flags of these rooms (as batchUpdateNotification). */

    public boolean replaceOccupants(List<ConferenceInfo2> conferences) {

        // Only confId and is_notification are written for each room; no occupant rows are touched.
        return batchUpdateNotification(conferences);

    }
}
