/*
 * Reads and writes subscription records in the sub_info table of the per-account database, with
 * FunctionRecord as the carrier: code is jid, url is sub_time, level is sub_type and count is
 * status, while title and summary map to the vcard_info firstname and head_url. Reads, counts and
 * updates go through SQLiteTemplate. The insert and save methods open the database directly, run
 * their check-then-write steps in a transaction where one is used, and close the database
 * afterwards. saveOrUpdateAndVCard and saveSubscribe also add a vcard_info row for the jid when
 * none exists, and never overwrite one.
 */
package app.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.raltarel.civetphone.util.civetjni.ConfigProperty;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.List;

import app.download.TaskCache;
import app.database.DatabaseManager;
import app.database.SQLiteTemplate;
import app.database.SQLiteTemplate.RowMapper;
import logging.Logger;
import app.model2.FunctionRecord;
import app.util.SelranoUtil;

public class SubscribeManager2 {

    /**
     * Built by the first getInstance call with no locking and cleared by reset.
     */
    public static SubscribeManager2 instance;
    /**
     * Static, so every construction replaces the helper used by all methods.
     */
    public static DatabaseManager dbHelper;

    public static SubscribeManager2 getInstance(Context context) {
        if (instance == null) {
            instance = new SubscribeManager2(context);
        }
        return instance;
    }

    public SubscribeManager2(Context context) {
        // The database name is the login account, prefixed with "ite" when the lower-cased service
        // URL contains "qa", otherwise with "internal" when the URL contains "10.134".
        if (ConfigProperty.resolveWsUrl().toLowerCase().contains("qa")) {
            dbHelper = DatabaseManager.getInstance(context, "ite" + SelranoUtil.getLoginConfig(context).getUserAccount());
        } else {
            if (ConfigProperty.resolveWsUrl().contains("10.134"))
                dbHelper = DatabaseManager.getInstance(context, "internal" + SelranoUtil.getLoginConfig(context).getUserAccount());
            else
                dbHelper = DatabaseManager.getInstance(context, SelranoUtil.getLoginConfig(context).getUserAccount());
        }
    }

    public void reset() {
        TaskCache.clearTasks();
        // The static dbHelper still points at the old helper until the next getInstance builds a
        // new instance.
        instance = null;
    }

    public List<FunctionRecord> getAllSubscribeBeans() {
        Logger.log(Log.DEBUG,"zlt----SubFriendManager   getAllSubscribeBean");
        // The sub_type != -1 test sits in the join condition, not in a WHERE clause, so rows with
        // sub_type -1 are still listed, only without vcard name and head URL; rows come newest
        // first by sub_time.
        String sql = "select s.* , v.firstname,v.head_url from sub_info s left join vcard_info v on s.jid = v.JID and s.sub_type != -1 order by sub_time desc ";
        SQLiteTemplate st = SQLiteTemplate.newInstance(dbHelper, false);
        return st.queryList(new RowMapper<FunctionRecord>() {

            @Override
            public FunctionRecord mapRow(Cursor rs, int rowNum) {
                FunctionRecord bean = new FunctionRecord();

                bean.setCode(rs.getString(rs.getColumnIndex("jid")));
                bean.setUrl(rs.getString(rs.getColumnIndex("sub_time")));
                bean.setLevel(rs.getInt(rs.getColumnIndex("sub_type")));
                bean.setCount(rs.getInt(rs.getColumnIndex("status")));
                bean.setTitle(rs.getString(rs.getColumnIndex("firstname")));
                bean.setSummary(rs.getString(rs.getColumnIndex("head_url")));

                return bean;
            }
        }, sql, null);
    }

    public int getSubscribeCount() {
        SQLiteTemplate st = SQLiteTemplate.newInstance(dbHelper,false);
        // Counts every row, whatever its status or type.
        return st.countEntries("sub_info", null, null);
    }


    public FunctionRecord getSubscribeBean(String id) {
        Logger.log(Log.DEBUG,"zlt----SubFriendManager   getAllSubscribeBean11");
        String sql = "select * from sub_info  where jid = ?  ";
        SQLiteTemplate st = SQLiteTemplate.newInstance(dbHelper,false);

        // Fills only the sub_info fields; title and summary stay unset because vcard_info is not
        // joined here.
        return st.rawQueryObject(new RowMapper<FunctionRecord>() {

            @Override
            public FunctionRecord mapRow(Cursor rs, int rowNum) {
                FunctionRecord bean = new FunctionRecord();

                bean.setCode(rs.getString(rs.getColumnIndex("jid")));
                bean.setUrl(rs.getString(rs.getColumnIndex("sub_time")));
                bean.setCount(rs.getInt(rs.getColumnIndex("status")));
                bean.setLevel(rs.getInt(rs.getColumnIndex("sub_type")));

                return bean;
            }
        }, sql, new String[]{id});
    }


    public int getUnhandledCount() {
        SQLiteTemplate st = SQLiteTemplate.newInstance(dbHelper,false);
        // Status 0 marks an unhandled record; updateAllStatus can set every row's status at once.
        return st.countEntries("sub_info", "status = ? ", new String[]{"0"});
    }


    public void insertSubscribe(FunctionRecord bean) {
        // Closed in finally, so the database is released even when the insert throws.
        SQLiteDatabase db = dbHelper.getDatabase();
        try {
            try {
                ContentValues values = new ContentValues();
                values.put("jid", bean.getCode());
                values.put("sub_time", bean.getUrl());
                values.put("sub_type", bean.getLevel());
                values.put("status", bean.getCount());
                // CONFLICT_REPLACE overwrites an existing row when a unique or primary key
                // clashes; which columns are keyed is set by the table schema.
                db.insertWithOnConflict("sub_info", null, values,
                        SQLiteDatabase.CONFLICT_REPLACE);
            } catch (Exception e) {
                // The error is printed and swallowed, so callers get no sign of failure.
                e.printStackTrace();
            }
        } finally {
            if (db != null)
                db.close();
        }
    }


    public boolean saveOrUpdateAndVCard(FunctionRecord bean) {
        boolean flag = false;
        Logger.log(Log.DEBUG,"zlt----SubFriendManager  p48  saveOrUpdateAndVCard");
        SQLiteDatabase db = dbHelper.getDatabase();
        try {

            // The existence checks and the writes share one transaction, which finally ends; it
            // commits only if setTransactionSuccessful was reached.
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("jid", bean.getCode());
            values.put("sub_time", bean.getUrl());
            values.put("sub_type", bean.getLevel());
            values.put("status", bean.getCount());
            // Only a row for this jid with sub_type 4 or 1 counts as existing; a row with any
            // other type leads to the insert branch, where CONFLICT_REPLACE decides whether it
            // overwrites.
            Cursor countCursor1 = db.rawQuery("select 1 from sub_info where jid = ? and (sub_type = ? or sub_type = ? )", new String[]{bean.getCode(), 4 + "", 1 + ""});
            int count1 = countCursor1.getCount();
            Logger.log(Log.DEBUG,"hm----SubFriendManager  p60    saveOrUpdateAndVCard  countCursor.getCount()==>"+count1);
            countCursor1.close();
            long result = 0 ;
            int updateCount = 0;
            if (count1 == 0){
                result = db.insertWithOnConflict("sub_info", null, values,
                        SQLiteDatabase.CONFLICT_REPLACE);
            }else{
                // The update targets every row with this jid, whatever its type.
                updateCount = db.updateWithOnConflict("sub_info", values, "jid = ?",
                        new String[]{bean.getCode()}, SQLiteDatabase.CONFLICT_REPLACE);
            }
            Logger.log(Log.DEBUG,"do====SubFriendManager.saveOrUpdateAndVCard updateCount:"+updateCount);
            Cursor countCursor = db.rawQuery("select 1 from vcard_info where JID = ?", new String[]{bean.getCode()});
            int count = countCursor.getCount();
            Logger.log(Log.DEBUG,"hm----SubFriendManager   p68  saveOrUpdateAndVCard  vcardCursor.getCount()==>"+count);
            countCursor.close();
            // An existing vcard row is left as it is; title and summary are written only into a
            // new one.
            if (count == 0){
                ContentValues vcvalue = new ContentValues();
                vcvalue.put("JID", bean.getCode());
                vcvalue.put("firstname", bean.getTitle());
                vcvalue.put("head_url", bean.getSummary());
                db.insert("vcard_info", null, vcvalue);
            }
             db.setTransactionSuccessful();
            // True only when the insert branch ran and returned a positive row id; the update
            // branch leaves result at 0, so the method returns false after updating.
            flag = result > 0;
        } catch (Exception e) {
            e.printStackTrace();
            // This return still runs finally, which ends the transaction without marking it
            // successful, so the writes are rolled back.
            return false;
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
        return flag;
    }

    /***
     * 订阅和已订阅号订阅的狂乱处理
     */
    public void saveSubscribe(FunctionRecord bean) {
        Logger.log(Log.DEBUG,"hm----SubFriendManager   p193   saveSubscribe   subscribeBean:"+ bean.toString());
        SQLiteDatabase db = dbHelper.getDatabase();
        try {
            db.beginTransaction();
            /***
             * 先看看这个号码存不存在
             */
            Cursor countCursor = db.rawQuery("select sub_type from sub_info where jid = ? and sub_type = ? ", new String[]{bean.getCode(), 4 + ""});
            int countTemp = countCursor.getCount();
            countCursor.close();
            if (countTemp == 0) {
                ContentValues values = new ContentValues();
                values.put("jid", bean.getCode());
                values.put("sub_time", bean.getUrl());
                values.put("sub_type", bean.getLevel());
                values.put("status", bean.getCount());
                db.insertWithOnConflict("sub_info", null, values,
                        SQLiteDatabase.CONFLICT_REPLACE);

                countCursor = db.rawQuery("select 1 from vcard_info where JID = ?", new String[]{bean.getCode()});
                int count = countCursor.getCount();
                countCursor.close();
                if (count == 0) {
                    ContentValues vcvalue = new ContentValues();
                    vcvalue.put("JID", bean.getCode());
                    // An empty title or summary is left out of the vcard insert, so those columns
                    // take their defaults.
                    if (!TextUtils.isEmpty(bean.getTitle())) {
                        vcvalue.put("firstname", bean.getTitle());
                    }
                    if (!TextUtils.isEmpty(bean.getSummary())) {
                        vcvalue.put("head_url", bean.getSummary());
                    }
                    db.insert("vcard_info", null, vcvalue);
                }
            }
            // Reached and committed even when the jid already existed and nothing was written.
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


    public int updateAllStatus(int status) {
        SQLiteTemplate st = SQLiteTemplate.newInstance(dbHelper,false);
        ContentValues values = new ContentValues();
        values.put("status", status);
        // A null selection updates every row in sub_info.
        return st.update2("sub_info", values, null, null);
    }


    public int updateTypeByJid(String jid, int type) {
        SQLiteTemplate st = SQLiteTemplate.newInstance(dbHelper,false);
        ContentValues values = new ContentValues();
        values.put("sub_type", type);
        return st.update2("sub_info", values, "jid = ? ", new String[]{jid});
    }

    public void updateTypeByJidRaw(String jid, int type) {
        // quotes are doubled so the jid stays inside the SQL string literal
        String safeJid = String.valueOf(jid).replace("'", "''");
        String sql = "update sub_info set sub_type = " + type + " where jid = '" + safeJid + "'";
        Logger.log(Log.DEBUG, "hl----SubFriendManager----updateTypeByJid----sql--->" + sql);
        SQLiteTemplate st = SQLiteTemplate.newInstance(dbHelper,false);
        st.execute(sql);
    }

    public int deleteByJid(String jid) {
        Logger.log(Log.DEBUG, "zlt   liangRoster   ----------saveOrUpdateAndVCard delete  " + jid);
        SQLiteTemplate st = SQLiteTemplate.newInstance(dbHelper,false);
        // Removes every sub_info row with this jid; vcard_info rows are kept.
        return st.deleteByColumn("sub_info", "jid", jid);
    }

    /** Saves an accepted subscription request; true when it was stored. */

    public boolean insertSubscribeOk(FunctionRecord record) {

        // Passes the record on unchanged, so the result is true only when saveOrUpdateAndVCard
        // inserted a new row.
        return saveOrUpdateAndVCard(record);

    }
}
