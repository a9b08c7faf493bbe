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

    public static synchronized CallNoteDao getInstance(Context context) {
        if (instance == null) {
            instance = new CallNoteDao(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public SQLiteTemplate template() {
        return UserDatabase.template(context);
    }

    /** The note on a number, or null. */
    public CallNote getCallNote(String number) {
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
    public String getNoteText(String number) {
        CallNote note = getCallNote(number);
        return note == null ? null : note.getNote();
    }

    /** Keeps the note (replacing the number's earlier one). */
    public void saveNote(CallNote note) {
        ContentValues v = new ContentValues();
        v.put("note_id", note.getId());
        v.put("number", note.getNumber());
        v.put("note", note.getNote());
        template().upsertByKey("sip_call_note", v, "number");
    }
}
