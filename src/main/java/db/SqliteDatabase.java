/*
 * Minimal database abstraction covering updates, raw-SQL queries, deletes, inserts, statement
 * execution, schema version and open state, so callers need no concrete SQLite API.
 */
package db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

public interface SqliteDatabase {
    int update(String table, ContentValues values, String whereClause, String[] whereArgs);

    Cursor query(String sql, String[] selectionArgs);

    int delete(String table, String whereClause, String[] whereArgs);

    long insert(String table, String nullColumnHack, ContentValues values);

    void execSQL(String sql) throws SQLException;

    int getVersion();

    boolean isOpen();

    void close();
}
