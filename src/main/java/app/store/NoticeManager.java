/*
 * Stores and queries app notices in the im_notice table of a per-user, per-environment SQLite
 * database, reached through a lazily created static instance. The constructor picks the database
 * name from the web-service URL and the logged-in user, and each method opens a fresh
 * SQLiteTemplate over that shared database. Records travel as TimestampedRecord: title, content,
 * sender, type and status map to its title, subtitle, summary, priority and unreadCount. Writes
 * that replace a notice first delete older rows of the same kind and then insert. clearInstance,
 * release or reset drop the instance, so the next getInstance rebuilds it for the current login.
 */
package app.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.raltarel.civetphone.util.civetjni.ConfigProperty;

import java.util.List;

import app.database.DatabaseManager;
import app.database.SQLiteTemplate;
import app.model2.TimestampedRecord;
import app.util.SelranoUtil;
import util.StringUtil;

public class NoticeManager {
    /**
     * Static, so each new instance repoints every user of this class at the database it opened.
     * clearInstance leaves it set.
     */
    public static DatabaseManager database;
    /**
     * Set by getInstance on its first call and cleared only by clearInstance, release or reset.
     */
    public static NoticeManager instance;

    public NoticeManager(Context context) {
        String dbName;
        // each server environment gets its own database for the logged-in user
        if (ConfigProperty.resolveWsUrl().toLowerCase().contains("qa")) {
            dbName = "ite" + SelranoUtil.getLoginConfig(context).getUsername();
        } else if (!ConfigProperty.resolveWsUrl().contains("10.134")) {
            dbName = SelranoUtil.getLoginConfig(context).getUsername();
        } else {
            dbName = "internal" + SelranoUtil.getLoginConfig(context).getUsername();
        }
        database = DatabaseManager.getInstance(context, dbName);
    }

    public static NoticeManager getInstance(Context context) {
        if (instance == null)
            instance = new NoticeManager(context);
        return instance;
    }

    public void deleteNotice(String _id) {
        SQLiteTemplate st = SQLiteTemplate.newInstance(database, false);
        // Deletes the one row whose _id matches, through the template's id-based delete.
        st.deleteById("im_notice", _id);
    }

    public void deleteByType(int type) {
        SQLiteTemplate st = SQLiteTemplate.newInstance(database, false);
        // Removes every notice of the given type, with the int bound as its decimal string.
        st.deleteWithLog("im_notice", "notice_type=?", new String[]{type+""});
    }

    public int countBySender(String noticeSender) {
        // A blank sender returns 0 before any database work.
        if(StringUtil.isBlank(noticeSender))
            return 0;
        SQLiteTemplate st = SQLiteTemplate.newInstance(database, false);
        // Rows are deleted here and deleteWithLog's result is returned. A conference sender may
        // match anywhere in notice_sender, so "c1" also removes rows whose sender is "xc1y".
        if(StringUtil.isConference(noticeSender)) {
            return st.deleteWithLog("im_notice", "notice_sender like ?", new String[]{"%" + noticeSender + "%"});
        }
        // Any other sender must match notice_sender exactly.
        return st.deleteWithLog("im_notice", "notice_sender=?", new String[]{noticeSender+""});
    }

    public Integer getUnreadCount(String confId, String httpHost) {
        return 1;
    }

    public void deleteBySender(String noticeSender) {
        // Only the root that getPathRoot returns is matched, and it may appear anywhere in
        // notice_sender. Only type-3 notices are removed.
        noticeSender = StringUtil.getPathRoot(noticeSender);
        SQLiteTemplate st = SQLiteTemplate.newInstance(database, false);
        st.deleteWithLog("im_notice", "notice_sender like ? and notice_type = 3", new String[]{"%" + noticeSender + "%"});
    }

    public void clearInstance() {
        // Only the reference is cleared. The static database stays in place until the next
        // constructor replaces it.
        instance = null;
    }

    public Integer getIdByType(int noticeType) {
        SQLiteTemplate st = SQLiteTemplate.newInstance(database, false);
        String sql = "select _id from im_notice where notice_type=?";
        // The result is whatever countRows gives for the selected _id rows of that type, not an id
        // itself.
        return st.countRows(sql, new String[]{noticeType + ""});
    }

    public TimestampedRecord getNoticeById(String _id) {
        SQLiteTemplate st = SQLiteTemplate.newInstance(database, false);
        String sql = "select * from im_notice where _id=?";
        // The mapper reverses insertNotice's mapping: _id to ownerId, content to subtitle,
        // notice_title to title, notice_sender to summary, notice_type to priority and status to
        // unreadCount.
        return st.rawQueryObject(new SQLiteTemplate.RowMapper<TimestampedRecord>() {
            @Override
            public TimestampedRecord mapRow(Cursor cursor, int rowNum) {
                TimestampedRecord ti = new TimestampedRecord();
                ti.setOwnerId(cursor.getString(cursor.getColumnIndex("_id")));
                ti.setSubtitle(cursor.getString(cursor.getColumnIndex("content")));
                ti.setTitle(cursor.getString(cursor.getColumnIndex("notice_title")));
                ti.setSummary(cursor.getString(cursor.getColumnIndex("notice_sender")));
                ti.setPriority(cursor.getInt(cursor.getColumnIndex("notice_type")));
                ti.setUnreadCount(cursor.getInt(cursor.getColumnIndex("status")));
                return ti;
            }
        }, sql, new String[]{_id});
    }

    public List<TimestampedRecord> getNoticeList(int status) {
        SQLiteTemplate st = SQLiteTemplate.newInstance(database, false);
        StringBuilder sql = new StringBuilder();
        // Only notice types 2 and 4 are listed.
        sql.append("select * from im_notice where  notice_type in(2,4)");
        String[] params = null;
        // A status of 0 or 1 adds a bound filter. Any other value, such as -1, lists every status
        // and leaves params null.
        if (1 == status || status == 0) {
            params = new String[]{status + ""};
            sql.append(" and status=? ");
        }
        // Newest first, by the notice_time string that insertNotice stores.
        sql.append(" order by notice_time desc");
        return st.queryList(new SQLiteTemplate.RowMapper<TimestampedRecord>() {
            @Override
            public TimestampedRecord mapRow(Cursor cursor, int rowNum) {
                TimestampedRecord ti = new TimestampedRecord();
                ti.setOwnerId(cursor.getString(cursor.getColumnIndex("_id")));
                ti.setSubtitle(cursor.getString(cursor.getColumnIndex("content")));
                ti.setTitle(cursor.getString(cursor.getColumnIndex("notice_title")));
                ti.setSummary(cursor.getString(cursor.getColumnIndex("notice_sender")));
                ti.setPriority(cursor.getInt(cursor.getColumnIndex("notice_type")));
                ti.setUnreadCount(cursor.getInt(cursor.getColumnIndex("status")));
                // Unlike getNoticeById, this mapper also copies notice_time.
                ti.setTime(cursor.getString(cursor.getColumnIndex("notice_time")));
                return ti;
            }
        }, sql.toString(), params);
    }

    public int getSenderType(String sender) {
        int sendType = 0;
        // Conference is tested first, so a sender that also passes isSubscribe still gets 2, and a
        // sender matching neither gets 0. The value is stored as notice_sender_type, which
        // getSenderNames filters on.
        if(StringUtil.isConference(sender)) {
            sendType = 2;
        } else if(StringUtil.isSubscribe(sender)) {
            sendType = 1;
        }
        return sendType;
    }



    public Integer getIdByStatusAndType(int type) {
        String sql = "select _id from im_notice where status=? and notice_type=?";
        SQLiteTemplate st = SQLiteTemplate.newInstance(database, false);
        // Status is fixed at 1 and only the type comes from the caller.
        return st.countRows(sql, new String[]{1 + "", type + ""});
    }

    public Integer countUnreadBySender(String noticeSender) {
        String sql = "select _id from im_notice where status=? and notice_type=? and notice_sender like ?";
        SQLiteTemplate st = SQLiteTemplate.newInstance(database, false);
        // A null sender concatenates into the pattern "%null%". countRowsSafe's result is narrowed
        // with intValue.
        return st.countRowsSafe(sql, new String[]{1 + "", 3+"", "%" + noticeSender + "%"}).intValue();
    }

    /**
     * 查询 noticeType = 3 状态为1
     */
    public List<String> getSenderNames(int accessViewId) {
        // The left join gives a notice with no conf_info row a hidden value of 0, so it always
        // passes the accessViewId test. With accessViewId 0, a conference whose ishidden is 1 is
        // dropped. Sender types 0 and 2 always pass, while type 1 passes only if the sender
        // appears in already_sub.selranoID. accessViewId is an int, so concatenating it adds only
        // digits.
        String sql = "select notice_sender, ifnull(c.ishidden,0) hidden from im_notice n left join conf_info c on n.notice_sender = c.confId " +
                " where n.status=? and n.notice_type=? " +
                " and ifnull(c.ishidden,0) <= " + accessViewId +
                "  and (n.notice_sender_type = 2 or n.notice_sender_type = 0 " +
                "or (n.notice_sender_type=1 and n.notice_sender in(select selranoID from already_sub)) ) ";

        SQLiteTemplate st = SQLiteTemplate.newInstance(database, false);
        return st.queryList(new SQLiteTemplate.RowMapper<String>() {
            @Override
            public String mapRow(Cursor cursor, int rowNum) {
                return cursor.getString(cursor.getColumnIndex("notice_sender"));
            }
        }, sql, new String[]{1+"", 3+""});
    }

    public long insertNotice(TimestampedRecord ti) {
        SQLiteTemplate st = SQLiteTemplate.newInstance(database, false);
        // Each insert first removes all type-5 notices with status 0, whatever type is being
        // inserted.
        st.deleteWithLog("im_notice", "notice_type=5 and status=0", null);
        ContentValues cv = new ContentValues();
        // A blank title, content or sender leaves its column out of the row, so the table's
        // default applies to it.
        if (StringUtil.hasValue(ti.getTitle()))
            cv.put("notice_title", StringUtil.trimOrEmpty(ti.getTitle()));
        if (StringUtil.hasValue(ti.getSubtitle()))
            cv.put("content", StringUtil.trimOrEmpty(ti.getSubtitle()));
        StringUtil.hasValue(ti.getExtra());
        if (StringUtil.hasValue(ti.getSummary())) {
            cv.put("notice_sender", StringUtil.trimOrEmpty(ti.getSummary()));
            cv.put("notice_sender_type", getSenderType(ti.getSummary()));
        }
        // Type, status and time are always written, even when zero or null.
        cv.put("notice_type", ti.getPriority());
        cv.put("status", ti.getUnreadCount());
        cv.put("notice_time", ti.getTime());
        return st.insert("im_notice", cv);
    }

    public long updateNotice(TimestampedRecord ti) {
        SQLiteTemplate st = SQLiteTemplate.newInstance(database, false);
        // Every row of this notice's type is deleted first, so after the insert the table holds
        // only this row for that type, under a new _id.
        st.deleteWithLog("im_notice", "notice_type=?", new String[]{ti.getPriority()+""});
        ContentValues cv = new ContentValues();
        if (StringUtil.hasValue(ti.getTitle()))
            cv.put("notice_title", StringUtil.trimOrEmpty(ti.getTitle()));
        if (StringUtil.hasValue(ti.getSubtitle()))
            cv.put("content", StringUtil.trimOrEmpty(ti.getSubtitle()));
        StringUtil.hasValue(ti.getExtra());
        if (StringUtil.hasValue(ti.getSummary())) {
            cv.put("notice_sender", StringUtil.trimOrEmpty(ti.getSummary()));
            cv.put("notice_sender_type", getSenderType(ti.getSummary()));
        }
        cv.put("notice_type", ti.getPriority());
        cv.put("status", ti.getUnreadCount());
        cv.put("notice_time", ti.getTime());
        return st.insert("im_notice", cv);
    }

    public void updateStatus(String id, Integer noticeStatus) {
        SQLiteTemplate st = SQLiteTemplate.newInstance(database, false);
        ContentValues cv = new ContentValues();
        cv.put("status", noticeStatus);
        // Writes only the status column of the row with this _id.
        st.updateById("im_notice", id, cv);
    }

    public int updateStatusByType(int type, Integer noticeStatus) {
        SQLiteTemplate st = SQLiteTemplate.newInstance(database, false);
        ContentValues cv = new ContentValues();
        cv.put("status", noticeStatus);
        // Sets status on all notices of the type and returns update2's result.
        return  st.update2("im_notice", cv, "notice_type = ? ", new String[]{type+""});
    }

    public void deleteNotices(String sender) {

        // Behaves the same as deleteBySender, including the getPathRoot step and the type-3
        // restriction.
        deleteBySender(sender);

    }

    public void updateCount(int type, int status) {

        // updateStatusByType's result is dropped.
        updateStatusByType(type, status);

    }

    public void release() {

        // Only the singleton reference is cleared.
        clearInstance();

    }

    public void reset() {

        // Same effect as release.
        clearInstance();

    }
}
