// Stand-in for Tencent WCDB (com.tencent.wcdb, native, not served): database helpers, handed on to Android's own.
package com.tencent.wcdb;

import com.tencent.wcdb.database.SQLiteDatabase;

public class DatabaseUtils {
    public static long queryNumEntries(SQLiteDatabase db, String table, String selection, String[] selectionArgs) {
        return android.database.DatabaseUtils.queryNumEntries(db.unwrap(), table, selection, selectionArgs);
    }
}
