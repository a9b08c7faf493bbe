/*
 * Adapts an androidx SupportSQLiteDatabase to the SqliteDatabase interface by forwarding most
 * calls to the wrapped instance, which is exposed in the public database field.
 */
package db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import androidx.sqlite.db.SupportSQLiteDatabase;

public class SupportSqliteWrapper implements SqliteDatabase {

    public final SupportSQLiteDatabase database;

    public SupportSqliteWrapper(SupportSQLiteDatabase supportSQLiteDatabase) {
        this.database = supportSQLiteDatabase;
    }

    @Override
    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        // The support API takes a conflict algorithm between table and values; 0 is
        // SQLiteDatabase.CONFLICT_NONE, so no ON CONFLICT clause is applied.
        return database.update(table, 0, values, whereClause, whereArgs);
    }

    @Override
    public Cursor query(String sql, String[] selectionArgs) {
        // Raw SQL and positional bind arguments pass straight through; the returned Cursor is the
        // caller's to close.
        return database.query(sql, selectionArgs);
    }

    @Override
    public int delete(String table, String whereClause, String[] whereArgs) {
        return database.delete(table, whereClause, whereArgs);
    }

    @Override
    public long insert(String table, String nullColumnHack, ContentValues values) {
        // The conflict algorithm is 0 (CONFLICT_NONE) here as well, the same as in update.
        return database.insert(table, 0, values);
    }

    @Override
    public void execSQL(String sql) throws SQLException {
        database.execSQL(sql);
    }

    @Override
    public int getVersion() {
        return database.getVersion();
    }

    @Override
    public boolean isOpen() {
        return database.isOpen();
    }

    @Override
    public void close() {

    }
}
