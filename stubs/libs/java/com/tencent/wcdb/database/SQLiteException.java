// Stand-in for Tencent WCDB (com.tencent.wcdb, native, not served): a database error.
package com.tencent.wcdb.database;

public class SQLiteException extends RuntimeException {
    public SQLiteException(String message) {
        super(message);
    }

    SQLiteException(String message, Throwable cause) {
        super(message, cause);
    }
}
