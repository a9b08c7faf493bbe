package r1;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.raltarel.civetphone.data.local.UserDatabase;

import java.util.ArrayList;
import java.util.List;

import a2.CallRecord;
import a2.CallRecordItem;
import app.database.SQLiteTemplate;

/**
 * The SIP call log (sip_call_record): each call with the other side's number and user, newest
 * first. The call record screen reads a number's calls (or, for one-time numbers, a user's), the
 * numbers the server is told to delete, and the rows it then deletes here.
 */
public class CallRecordDao {

    public static CallRecordDao instance;
    public Context context;

    public CallRecordDao(Context context) {
        this.context = context;
        template().execute("create table if not exists [sip_call_record] ([_id] INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " [number] NVARCHAR, [user] NVARCHAR, [is_dynamic] INTEGER, [outgoing] INTEGER, [start_time] NVARCHAR,"
                + " [end_time] NVARCHAR, [duration] INTEGER, [result] INTEGER, [call_type] INTEGER)");
    }

    public static synchronized CallRecordDao getInstance(Context context) {
        if (instance == null) {
            instance = new CallRecordDao(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public SQLiteTemplate template() {
        return UserDatabase.template(context);
    }

    /** Logs a call: number and user are the other side's; calls out have a result below 300. */
    public long save(String number, String user, boolean dynamic, String startTime, String endTime, int duration, int result, int callType) {
        ContentValues v = new ContentValues();
        v.put("number", number == null ? "" : number);
        v.put("user", user == null ? "" : user);
        v.put("is_dynamic", dynamic ? 1 : 0);
        v.put("outgoing", result < 300 ? 1 : 0);
        v.put("start_time", startTime);
        v.put("end_time", endTime);
        v.put("duration", duration);
        v.put("result", result);
        v.put("call_type", callType);
        return template().insert("sip_call_record", v);
    }

    public static final SQLiteTemplate.RowMapper<CallRecord> RECORD = new SQLiteTemplate.RowMapper<CallRecord>() {
        @Override
        public CallRecord mapRow(Cursor c, int rowNum) {
            CallRecord r = new CallRecord();
            r.id = c.getString(c.getColumnIndex("_id"));
            r.number = c.getString(c.getColumnIndex("number"));
            r.user = c.getString(c.getColumnIndex("user"));
            r.outgoing = c.getInt(c.getColumnIndex("outgoing")) == 1;
            r.startTime = c.getString(c.getColumnIndex("start_time"));
            r.endTime = c.getString(c.getColumnIndex("end_time"));
            r.duration = c.getInt(c.getColumnIndex("duration"));
            r.result = c.getInt(c.getColumnIndex("result"));
            r.callType = c.getInt(c.getColumnIndex("call_type"));
            return r;
        }
    };

    /** The other side of the logged call with this key, or null. */
    public CallRecordItem getRecordItem(String id) {
        return template().rawQueryObject(new SQLiteTemplate.RowMapper<CallRecordItem>() {
            @Override
            public CallRecordItem mapRow(Cursor c, int rowNum) {
                CallRecordItem item = new CallRecordItem();
                item.number = c.getString(c.getColumnIndex("number"));
                item.user = c.getString(c.getColumnIndex("user"));
                item.dynamic = c.getInt(c.getColumnIndex("is_dynamic"));
                return item;
            }
        }, "select number, user, is_dynamic from sip_call_record where _id = ?", new String[]{id});
    }

    /** The calls with a number, newest first. */
    public List<CallRecord> getRecordsByNumber(String number) {
        return calls("number", number);
    }

    /** The calls with a user, newest first. */
    public List<CallRecord> getRecordsByUser(String user) {
        return calls("user", user);
    }

    private List<CallRecord> calls(String column, String value) {
        return template().queryList(RECORD, "select * from sip_call_record where " + column + " = ? order by start_time desc, _id desc",
                new String[]{value});
    }

    /** The numbers logged for a number: the server deletes the account's calls with them. */
    public List<String> getNumbersByNumber(String number) {
        return numbers("number", number);
    }

    /** The numbers logged for a user. */
    public List<String> getNumbersByUser(String user) {
        return numbers("user", user);
    }

    private List<String> numbers(String column, String value) {
        List<String> numbers = new ArrayList<String>();
        for (CallRecord r : calls(column, value)) {
            if (!numbers.contains(r.number)) {
                numbers.add(r.number);
            }
        }
        return numbers;
    }

    /** The keys of the calls with a number, for deleteRecords(). */
    public List<String[]> getRecordKeysByNumber(String number) {
        return keys(calls("number", number));
    }

    /** The keys of the calls with a user, for deleteRecords(). */
    public List<String[]> getRecordKeysByUser(String user) {
        return keys(calls("user", user));
    }

    private static List<String[]> keys(List<CallRecord> records) {
        List<String[]> keys = new ArrayList<String[]>();
        for (CallRecord r : records) {
            keys.add(new String[]{r.id});
        }
        return keys;
    }

    /** Deletes the calls of these keys. */
    public void deleteRecords(List<String[]> keys) {
        template().deleteBatch("sip_call_record", "_id = ?", keys);
    }
}
