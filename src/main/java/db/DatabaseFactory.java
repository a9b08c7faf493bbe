/*
 * Creates a SqliteDatabase for a given context, database name and path.
 */
package db;

import android.content.Context;

public interface DatabaseFactory {
    SqliteDatabase create(Context context, String dbName, String dbPath);
}
