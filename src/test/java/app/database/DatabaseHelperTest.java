package app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    /** Records the schema hooks the helper calls, and keeps one table as the schema. */
    static class Helper extends DatabaseHelper {
        final List<String> calls = new ArrayList<>();

        Helper(String name, int version) {
            super(RuntimeEnvironment.getApplication(), name, null, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            calls.add("create");
            db.execSQL("CREATE TABLE note (text TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            calls.add("upgrade " + oldVersion + "->" + newVersion);
        }
    }

    private static int notes(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM note", null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    @Test
    public void accountDatabaseIsCreatedOnceAndUpgradedLater() {
        Helper first = new Helper("al", 3);
        SQLiteDatabase db = first.getWritableDatabase();
        db.execSQL("INSERT INTO note VALUES ('kept')");
        assertEquals(3, db.getVersion());
        assertEquals("[create, upgrade 0->3]", first.calls.toString());
        assertTrue(first.getDatabaseFile("al").exists());
        db.close();

        Helper next = new Helper("al", 5);
        db = next.getWritableDatabase();
        assertEquals("[upgrade 3->5]", next.calls.toString());
        assertEquals(5, db.getVersion());
        assertEquals(1, notes(db));
        db.close();
    }

    @Test
    public void upperCaseFileOfAnOldVersionBecomesTheAccountsDatabase() {
        Helper old = new Helper("ALICE", 3);
        SQLiteDatabase db = old.getWritableDatabase();
        db.execSQL("INSERT INTO note VALUES ('old')");
        db.close();

        Helper current = new Helper("alice", 3);
        db = current.getWritableDatabase();
        assertEquals("[]", current.calls.toString());
        assertEquals(1, notes(db));
        File dir = current.getDatabaseFile("alice").getParentFile();
        assertFalse(new File(dir, "ALICE").exists());
        db.close();
    }

    @Test
    public void databaseNamedWithoutLettersIsKeptWhenOpenedAgain() {
        SQLiteDatabase db = new Helper("+8613800000001", 3).getWritableDatabase();
        db.execSQL("INSERT INTO note VALUES ('kept')");
        db.close();
        db = new Helper("+8613800000001", 3).getWritableDatabase();
        assertEquals(1, notes(db));
        db.close();
    }

    @Test
    public void batchDeleteOnABusyDatabaseReturnsToItsCaller() {
        SQLiteDatabase other = new Helper("busy", 1).getWritableDatabase();
        DatabaseManager store = new DatabaseManager(RuntimeEnvironment.getApplication()) {
            @Override
            public SQLiteDatabase getDatabase() {
                SQLiteDatabase db = new Helper("busy", 1).getWritableDatabase();
                // another connection writes once this one is open, longer than SQLite waits for it
                other.beginTransaction();
                other.execSQL("INSERT INTO note VALUES ('other')");
                return db;
            }
        };
        assertEquals(0, new SQLiteTemplate(store, false).deleteBatch("note", "", new ArrayList<>()));
        other.setTransactionSuccessful();
        other.endTransaction();
        assertEquals(1, notes(other));
        other.close();
    }
}
