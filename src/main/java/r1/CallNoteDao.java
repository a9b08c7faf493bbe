package r1;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.raltarel.civetphone.data.local.UserDatabase;

import a2.CallNote;
import app.database.SQLiteTemplate;

/** The user's notes on numbers of the SIP call log (sip_call_note), one a number. */
public class CallNoteDao {

    public static CallNoteDao instance;
    public Context context;

    public CallNoteDao(Context context) {
        this.context = context;
        template().execute("create table if not exists [sip_call_note] ([_id] INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " [note_id] NVARCHAR, [number] NVARCHAR UNIQUE, [note] NVARCHAR)");
    }

    public static synchronized CallNoteDao d(Context context) {
        if (instance == null) {
            instance = new CallNoteDao(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public SQLiteTemplate template() {
        return UserDatabase.template(context);
    }

    /** The note on a number, or null. */
    public CallNote f(String number) {
        return template().rawQueryObject(new SQLiteTemplate.RowMapper<CallNote>() {
            @Override
            public CallNote mapRow(Cursor c, int rowNum) {
                CallNote note = new CallNote();
                note.id = c.getString(c.getColumnIndex("note_id"));
                note.number = c.getString(c.getColumnIndex("number"));
                note.note = c.getString(c.getColumnIndex("note"));
                return note;
            }
        }, "select * from sip_call_note where number = ?", new String[]{number});
    }

    /** The text of the note on a number, or null. */
    public String e(String number) {
        CallNote note = f(number);
        return note == null ? null : note.b();
    }

    /** Keeps the note (replacing the number's earlier one). */
    public void h(CallNote note) {
        ContentValues v = new ContentValues();
        v.put("note_id", note.e());
        v.put("number", note.c());
        v.put("note", note.b());
        template().upsertByKey("sip_call_note", v, "number");
    }
}
