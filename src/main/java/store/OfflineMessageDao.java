package store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.raltarel.civetphone.data.local.UserDatabase;

import java.util.List;

import app.database.SQLiteTemplate;
import app.store.MessageDao;

/**
 * Contact operations made on this device that the other devices and the server learn later
 * (offline_operation: the contact, the operation code, e.g. 5 a removed subscriber, and the time).
 */
public class OfflineMessageDao {

    public static OfflineMessageDao instance;
    public Context context;

    public OfflineMessageDao(Context context) {
        this.context = context;
        template().execute("create table if not exists [offline_operation] ([_id] INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " [jid] NVARCHAR, [operation] INT, [time] NVARCHAR)");
    }

    public static synchronized OfflineMessageDao getInstance(Context context) {
        if (instance == null) {
            instance = new OfflineMessageDao(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public SQLiteTemplate template() {
        return UserDatabase.template(context);
    }

    public long saveOperation(String jid, int operation) {
        ContentValues values = new ContentValues();
        values.put("jid", jid);
        values.put("operation", operation);
        values.put("time", MessageDao.now());
        return template().insert("offline_operation", values);
    }

    /** The contacts with a saved operation of this code, oldest first. */
    public List<String> getOperations(int operation) {
        return template().queryList(new SQLiteTemplate.RowMapper<String>() {
            @Override
            public String mapRow(Cursor c, int rowNum) {
                return c.getString(0);
            }
        }, "select jid from offline_operation where operation = ? order by _id", new String[]{String.valueOf(operation)});
    }

    public int removeOperation(String jid, int operation) {
        return template().deleteWithLog("offline_operation", "jid = ? and operation = ?", new String[]{jid, String.valueOf(operation)});
    }
}
