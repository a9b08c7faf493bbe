// Stand-in for Tencent WCDB (com.tencent.wcdb, native, not served): something that holds the database open.
package com.tencent.wcdb.database;

public abstract class SQLiteClosable {
    public abstract void close();
}
