/*
 * Wraps a WCDB SQLiteDatabase, obtained from a DatabaseManager, with helpers for insert, update,
 * upsert, delete, count and query. Most operations catch their own exceptions and report failure
 * as 0, null or a partial list instead of throwing. Each operation stores the handle it gets in
 * the shared database field and, unless keepOpen is set, closes it in its finally block through
 * closeResources, so by default each call opens and closes the database by itself. Batch writes
 * run inside one transaction that is ended in finally, and queries turn cursor rows into objects
 * through a caller-supplied RowMapper. The short methods at the end forward to the main ones under
 * other names.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.wcdb.DatabaseUtils;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import selrano.config.AppConstant;
import app.file.FileUtil;
import logging.Logger;

public class SQLiteTemplate {
    /**
     * Set only by newInstance, so it holds whichever template was created last; templates built
     * with the constructor directly are not stored here.
     */
    public static SQLiteTemplate instance = null;
    /**
     * Column matched by updateById and deleteById; it is public and mutable, so changing it
     * redirects both methods.
     */
    public String idColumn = BaseColumns._ID;
    /**
     * When false, each operation closes the database handle after its work; when true, only
     * cursors are closed and the handle stays open for later calls.
     */
    public boolean keepOpen = false;
    /**
     * Shared by all methods and overwritten at the start of most operations, so it always refers
     * to the handle obtained by the latest call, and closeResources closes that one.
     */
    public SQLiteDatabase database = null;

    public DatabaseManager provider = null;

    public SQLiteTemplate(DatabaseManager dbProvider, boolean keepOpen) {
        this.provider = dbProvider;
        this.keepOpen = keepOpen;
    }

    /**
     * Each call replaces the static instance; a template created earlier stays usable by whoever
     * still holds it.
     */
    public static SQLiteTemplate newInstance(DatabaseManager dbProvider, boolean keepOpen) {
        instance = new SQLiteTemplate(dbProvider, keepOpen);
        return instance;
    }

    /**
     * For each row, counts existing rows matching whereUniqueSelection, with its placeholders
     * bound to the row's uniqueColumns values in order, then updates on a match or inserts
     * otherwise. Example: selection "uid=? AND room=?" with uniqueColumns {"uid","room"} and a row
     * holding uid 7 and room "a" binds {"7","a"}. The number of placeholders must equal
     * uniqueColumns.length. Returns the number of rows written.
     */
    public int upsertBatch(String table, List<ContentValues> batch, String whereUniqueSelection, String[] uniqueColumns) {
        // uniqueColumns：从每条记录中取出唯一条件的参数值
        int affected = 0;
        // Table and selection are concatenated into the SQL text; only the per-row values are
        // bound as arguments.
        String queryUnique = "SELECT COUNT(*) FROM " + table + " WHERE " + whereUniqueSelection;
        String[] uniqueValues = null;
        if (uniqueColumns != null) {
            // One array is reused for every row; each loop pass overwrites all of its slots before
            // the lookup.
            uniqueValues = new String[uniqueColumns.length];
        }

        Cursor cursor = null;
        // One transaction wraps the loop: a failure rolls back rows written before it, and the
        // method returns 0.
        try {

            database = provider.getDatabase();
            database.beginTransaction();
            for (ContentValues values : batch) {
                for (int i = 0; i < uniqueValues.length; i++) {
                    // String concatenation turns a missing or null column into the text "null",
                    // which is then bound as that literal string.
                    uniqueValues[i] = "" + values.get(uniqueColumns[i]);
                }

                cursor = database.rawQuery(queryUnique, uniqueValues);
                // COUNT(*) always yields one row, so moveToFirst succeeds and the count alone
                // decides update or insert.
                if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
                    // Local Cache Exist.
                    database.update(table, values, whereUniqueSelection, uniqueValues);
                    // Counted without checking how many rows the update changed.
                    affected++;
                } else {
                    // Insert Data.
                    long insertId = database.insertOrThrow(table, null, values);
                    if (insertId != -1) {
                        affected++;
                    }
                }
                // Closed on each pass because the variable is reassigned by the next lookup; the
                // close in finally covers the cursor still open when an exception ends the loop.
                cursor.close();
            }
            database.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
            // The extra file log is written only once AppConstant.resetDone is true; the stack
            // trace is printed either way.
            if (AppConstant.resetDone) {
                FileUtil.logException("Roster", e);
            }
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // endTransaction without a prior setTransactionSuccessful rolls back; the checks skip
            // it when no transaction is active on the stored handle.
            if (database != null && database.isOpen() && database.inTransaction()) {
                database.endTransaction();
            }
            // Runs after endTransaction, so the handle is never closed while its transaction is
            // still open.
            if (!keepOpen) {
                this.closeResources(null);
            }
        }

        return affected;
    }

    /**
     * 处理冲突
     */
    public int upsert(String table, ContentValues values, String condition) {
        int affected = 0;
        // condition is a single column name; both the lookup and the update match that column
        // against the row's own value for it.
        String sql = "SELECT COUNT(*) FROM " + table + " WHERE " + condition + "=?";

        String whereClause = condition + "=?";

        Cursor cursor = null;
        try {
            database = this.provider.getDatabase();
            // 键值为空时直接插入
            if (values.getAsString(condition) == null) {
                database.insert(table, null, values);
            } else {
                // The key is bound as its string form, so a numeric key such as 42 is compared as
                // "42".
                cursor = database.rawQuery(sql, new String[]{values.getAsString(condition)});
                if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
                    // Local Cache Exist.
                    database.update(table, values, whereClause, new String[]{values.getAsString(condition)});

                } else {

                    // Insert Data.
                    database.insert(table, null, values);

                }
            }

            // Closed here and again in finally; the finally close covers the case where update or
            // insert throws after the lookup.
            if (cursor != null) {
                cursor.close();
            }

            // Returns the number of columns in values, not a row count: a row with 5 columns
            // returns 5 whether it was inserted or updated.
            affected = values.size();


        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (!keepOpen) {
                this.closeResources(null);
            }
        }

        return affected;
    }


    /**
     * Returns the number of rows the update changed, or 0 when an exception was caught.
     */
    public int update2(String table, ContentValues values, String whereClause, String[] args) {
        int affected = 0;
        try {
            database = this.provider.getDatabase();
            affected = database.update(table, values, whereClause, args);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (!keepOpen) {
                this.closeResources(null);
            }

        }
        return affected;
    }

    /**
     * Applies the same values once per argument set; there is no transaction, so a failure leaves
     * earlier updates in place and skips the rest, and nothing is reported to the caller.
     */
    public void updateAll(String table, ContentValues values, String whereClause, List<String[]> whereArgs) {
        try {
            database = this.provider.getDatabase();
            for (String[] whereArg : whereArgs) {
                database.update(table, values, whereClause, whereArg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (!keepOpen) {
                this.closeResources(null);
            }
        }
    }

    public int updateById(String table, String id, ContentValues values) {
        int affected = 0;
        try {
            database = this.provider.getDatabase();
            // Matches the configured idColumn, by default BaseColumns._ID.
            String whereRecord = this.idColumn + "=?";
            String[] uniqueValues = {id};
            affected = database.update(table, values, whereRecord, uniqueValues);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (!keepOpen) {
                this.closeResources(null);
            }
        }
        return affected;
    }

    /**
     * 获取聊天记录中最新的 _id
     */
    public int getLastId(String roomId) {
        Cursor cursor = null;
        try {
            database = this.provider.getDatabase();
            String sql = "im_msg_his";
            // Selects every im_msg_his row of the room ordered by _id descending, so the first row
            // holds the largest _id.
            cursor = database.query(sql, null, "room_id = ?", new String[]{roomId}
                    , null, null, "_id DESC");
            if (cursor.moveToNext()) {
                // Returns 0 when the room has no rows or the query failed, so a stored _id of 0
                // cannot be told apart from no result.
                return cursor.getInt(cursor.getColumnIndex("_id"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (!keepOpen) {
                // closeResources closes both the database and the cursor; with keepOpen set only
                // the cursor is closed.
                this.closeResources(cursor);
            } else if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * 清空表
     *
     * @param table
     */
    public void clearTable(String table) {
        try {
            database = this.provider.getDatabase();
            //raw   sql清空table
            String sql = "DELETE FROM " + table + ";";
            // DELETE without a WHERE clause removes every row; resetSequence then obtains its own
            // handle and applies keepOpen to it before this method's finally runs.
            database.execSQL(sql);
            // resetting PK
            this.resetSequence(table);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (!keepOpen) {
                this.closeResources(null);
            }
        }
    }

    /**
     * Accepts a null cursor; it closes whatever handle the shared database field currently holds,
     * which may have been stored by another call.
     */
    public void closeResources(Cursor cursor) {
        if (database != null) {
            database.close();
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    public int deleteBatch(String table, String whereClause, List<String[]> whereArgs) {
        int affected = 0;
        try {
            database = this.provider.getDatabase();
            database.beginTransaction();
            // An empty or null whereClause first deletes every row of the table inside the same
            // transaction.
            if (TextUtils.isEmpty(whereClause)) {
                affected = database.delete(table, null, null);
            }
            for (String[] args : whereArgs) {
                // affected is overwritten on each pass, so the result is the count from the last
                // argument set only: sets deleting 3, 2 and 4 rows return 4. An empty list returns
                // the delete-all count or 0.
                affected = database.delete(table, whereClause, args);
            }

            // Reached only when every delete succeeded; otherwise the finally block rolls back all
            // of them.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null && database.isOpen() && database.inTransaction()) {
                database.endTransaction();
            }
            if (!keepOpen) {
                this.closeResources(null);
            }
        }
        return affected;
    }

    public int deleteWithLog(String table, String whereClause, String[] whereArgs) {
        int affected = 0;
        try {
            database = this.provider.getDatabase();


            Logger.debug("LocalDB:: ", "table: " + table);
            Logger.debug("LocalDB:: ", "whereClause: " + whereClause);
            if (whereArgs != null) {
                int index = 0;
                for (String arg : whereArgs) {
                    // Post-increment labels the first argument whereArgs0, the second whereArgs1,
                    // and so on.
                    Logger.debug("LocalDB:: ", "whereArgs" + index++ + " : " + arg);

                }
            }
            // Returns the number of rows removed, or 0 when an exception was caught.
            affected = database.delete(table, whereClause, whereArgs);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            if (!keepOpen) {
                this.closeResources(null);
            }
        }
        return affected;
    }

    public int deleteByColumn(String table, String column, String value) {
        int affected = 0;
        try {
            database = this.provider.getDatabase();
            // The column name is concatenated into the clause; only the value is bound.
            String whereRecord = column + "=?";
            String[] uniqueValues = {value};
            affected = database.delete(table, whereRecord, uniqueValues);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (!keepOpen) {
                this.closeResources(null);
            }
        }
        return affected;
    }

    public int deleteById(String table, String id) {
        int affected = 0;
        try {
            database = this.provider.getDatabase();
            // deleteByColumn obtains its own handle and applies keepOpen itself, so the handle
            // fetched on the line above is replaced before it is used.
            affected = this.deleteByColumn(table, idColumn, id);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (!keepOpen) {
                this.closeResources(null);
            }
        }
        return affected;
    }

    public void execute(String sql) {
        try {
            database = this.provider.getDatabase();
            // execSQL runs statements that return no rows; exceptions are printed and swallowed,
            // so callers cannot tell whether it ran.
            database.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (!keepOpen) {
                this.closeResources(null);
            }
        }
    }

    public void executeWithArgs(String sql, Object[] args) {
        try {
            database = this.provider.getDatabase();
            // Each element of args is bound to the next ? placeholder in sql.
            database.execSQL(sql, args);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (!keepOpen) {
                this.closeResources(null);
            }
        }
    }

    public Integer countEntries(String table, String whereClause, String[] whereArgs) {
        try {
            database = this.provider.getDatabase();
            // queryNumEntries counts rows of table matching whereClause; the long count is
            // narrowed to int, and 0 is returned on failure.
            return (int) DatabaseUtils.queryNumEntries(database, table, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (!keepOpen) {
                this.closeResources(null);
            }
        }
        return 0;
    }


    public Integer countRows(String sql, String[] args) {
        Cursor cursor = null;
        String query;
        try {
            database = this.provider.getDatabase();
            // Wraps any query as a subselect so its rows can be counted: "select * from t where
            // a=?" becomes "select count(*) from (select * from t where a=?)", with args still
            // bound inside.
            query = "select count(*) from (" + sql + ")";
            cursor = database.rawQuery(query, args);
            if (cursor.moveToNext()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (!keepOpen) {
                this.closeResources(cursor);
            } else if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    public Integer countRowsSafe(String sql, String[] args) {
        Cursor cursor = null;
        try {

            // Reuses the stored handle while it is open and fetches a new one only when it is null
            // or closed.
            if (database == null || !database.isOpen()) {
                database = this.provider.getDatabase();
            }
            String query = "select count(*) from (" + sql + ")";
            cursor = database.rawQuery(query, args);
            if (cursor.moveToNext()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Only the cursor is closed here; the database handle stays open whatever keepOpen is
            // set to.
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * 插入数据
     */
    public long insert(String table, ContentValues values) {
        // Stays 0 when insertOrThrow throws, so 0 means failure and any other value is the new row
        // id.
        long insertId = 0;
        try {
            database = this.provider.getDatabase();
            insertId = database.insertOrThrow(table, null, values);
        } catch (Exception e) {
            FileUtil.ignore("SQLiteTemplate.catchException.e.toString()===", e.toString());
            e.printStackTrace();
        } finally {
            if (!keepOpen) {
                this.closeResources(null);
            }
        }
        return insertId;
    }

    public void insertAll(String table, List<ContentValues> values) {

        try {
            database = this.provider.getDatabase();
            // One transaction covers the whole list, so an exception rolls back every row inserted
            // before it.
            database.beginTransaction();
            for (ContentValues value : values) {
                // insert, unlike insertOrThrow, reports a failed row as -1 instead of throwing, so
                // such a row does not end the loop or roll back the others.
                database.insert(table, null, value);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null && database.isOpen() && database.inTransaction()) {
                database.endTransaction();
            }
            if (!keepOpen) {
                this.closeResources(null);
            }
        }
    }

    public void insertInChunks(String table, List<ContentValues> values, int chunkSize) {
        int iterations;
        // iterations is the ceiling of size divided by chunkSize: 25 rows in chunks of 10 give 25
        // % 10 = 5, so 2 + 1 = 3 passes; 20 rows give 2. An empty list gives 0 passes, and a
        // chunkSize of 0 throws ArithmeticException here, outside any try.
        if (values.size() % chunkSize == 0) {
            iterations = values.size() / chunkSize;
        } else {
            iterations = (values.size() / chunkSize) + 1;
        }
        for (int i = 1; i <= iterations; i++) {
            List<ContentValues> chunk = new ArrayList<ContentValues>();
            if (i == iterations) {
                // The last pass takes everything from (iterations - 1) * chunkSize to the end:
                // with 25 rows and size 10, indices 20 to 24. When the size divides evenly this is
                // a full chunk.
                for (int j = ((iterations - 1) * chunkSize); j < values.size(); j++) {
                    chunk.add(values.get(j));
                }
            } else {
                for (int j = ((i - 1) * chunkSize); j < (chunkSize * i); j++) {
                    chunk.add(values.get(j));
                }
            }
            // Each chunk is its own transaction in insertAll, so a failure rolls back only that
            // chunk and later chunks still run.
            this.insertAll(table, chunk);
        }
    }

    public <T> List<T> queryList(RowMapper<T> rowMapper, String query, String[] args) {

        // Created before the query, so a failure returns the rows mapped so far, or an empty list,
        // rather than null.
        List<T> list = new ArrayList<T>();
        Cursor cursor = null;
        try {
            database = this.provider.getDatabase();
            cursor = database.rawQuery(query, args);
            while (cursor.moveToNext()) {
                // The mapper receives the cursor already on the current row, along with that row's
                // 0-based position.
                list.add(rowMapper.mapRow(cursor, cursor.getPosition()));
            }
        } catch (Exception e) {
            Logger.log(Log.DEBUG, "sql -queryForList  Exception : " + e.getMessage());
        } finally {
            if (!keepOpen) {
                this.closeResources(cursor);
            } else if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    public <T> List<T> queryWithOptions(RowMapper<T> rowMapper, String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        List<T> list = null;
        Cursor cursor = null;

        try {
            database = this.provider.getDatabase();
            cursor = database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
            // The list is created only after the query succeeds, so a failed query returns null,
            // and so does a failure during mapping.
            list = new ArrayList<T>();
            while (cursor.moveToNext()) {
                list.add(rowMapper.mapRow(cursor, cursor.getPosition()));
            }
        } catch (Exception e) {
            Logger.log(Log.DEBUG, "sql -queryWithOptions  Exception : " + e.getMessage());
            list = null;
        } finally {
            if (!keepOpen) {
                this.closeResources(cursor);
            } else if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    public <T> List<T> queryDistinct(RowMapper<T> rowMapper, boolean distinct, String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        List<T> list = null;
        Cursor cursor = null;

        try {
            database = this.provider.getDatabase();
            // The list is created only after the query succeeds and is not cleared in catch, so a
            // failed query returns null while a failure during mapping returns the rows mapped so
            // far.
            cursor = database.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
            list = new ArrayList<T>();
            while (cursor.moveToNext()) {
                list.add(rowMapper.mapRow(cursor, cursor.getPosition()));
            }
        } catch (Exception e) {
        } finally {
            if (!keepOpen) {
                this.closeResources(cursor);
            } else if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }


    public <T> List<T> rawQueryList(RowMapper<T> rowMapper, String query, String[] args) {
        List<T> list = null;
        Cursor cursor = null;
        try {
            // Like countRowsSafe, reuses an open handle and never closes the database, only the
            // cursor.
            if (database == null || !database.isOpen()) {
                database = this.provider.getDatabase();
            }
            cursor = database.rawQuery(query, args);
            // A failed query leaves list null; a failure during mapping returns the rows mapped
            // before it.
            list = new ArrayList<T>();
            while (cursor.moveToNext()) {
                list.add(rowMapper.mapRow(cursor, cursor.getPosition()));
            }

        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    public <T> T rawQueryObject(RowMapper<T> rowMapper, String query, String[] args) {
        T object = null;
        Cursor cursor = null;
        try {
            database = this.provider.getDatabase();
            // A null handle from the provider returns null instead of throwing on the query.
            if (database == null) {
                return null;
            }
            cursor = database.rawQuery(query, args);
            if (cursor.moveToFirst()) {
                // Only the first row is mapped, and rowNum receives the total row count rather
                // than a position: three matching rows call mapRow(cursor, 3).
                object = rowMapper.mapRow(cursor, cursor.getCount());
            }
        } catch (Exception e) {
            Logger.log(Log.DEBUG, "liangsql ------------ queryForObject " + e.getMessage());
        } finally {
            if (!keepOpen) {
                this.closeResources(cursor);
            } else if (cursor != null) {
                cursor.close();
            }
        }
        return object;
    }

    public <T> T queryObject(RowMapper<T> rowMapper, String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        T object = null;
        Cursor cursor = null;
        try {
            database = this.provider.getDatabase();
            if (database == null) {
                return null;
            }
            cursor = database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
            // Returns null when no row matches, when the handle is null, or when an exception was
            // caught; only the first row is mapped.
            if (cursor.moveToFirst()) {
                object = rowMapper.mapRow(cursor, cursor.getCount());
            }
        } catch (Exception e) {
        } finally {
            if (!keepOpen) {
                this.closeResources(cursor);
            } else if (cursor != null) {
                cursor.close();
            }
        }
        return object;
    }

    /**
     * Reset ID PK on SQLite
     *
     * @param table Tablename to reset index.
     */
    public final void resetSequence(String table) {
        try {
            // sqlite_sequence holds the counters of AUTOINCREMENT tables; setting seq to 0 makes
            // the next generated id 1. A table without AUTOINCREMENT has no row there, so nothing
            // changes.
            String sql = "update sqlite_sequence set seq=0 where name=?";
            database = this.provider.getDatabase();
            database.execSQL(sql, new Object[]{table});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (!keepOpen) {
                this.closeResources(null);
            }
        }
    }

    public interface RowMapper<T> {
        /**
         * rs is already positioned on the row to map; rowNum is the row position in the list
         * methods and the total row count in rawQueryObject and queryObject.
         */
        T mapRow(Cursor rs, int rowNum);
    }

    public int upsertByKey(String table, ContentValues values, String keyField) {
        int affected = 0;
        // Unlike upsert, there is no shortcut for a null key; the key's string form is always
        // bound to the lookup.
        String sql = "SELECT COUNT(*) FROM " + table + " WHERE " + keyField + "=?";
        String where = keyField + "=?";

        Cursor c = null;
        try {
            database = this.provider.getDatabase();
            c = database.rawQuery(sql, new String[]{values.getAsString(keyField)});
            if (c.moveToFirst() && c.getInt(0) > 0) {
                database.update(table, values, where, new String[]{values.getAsString(keyField)});
            } else {
                database.insert(table, null, values);
            }
            c.close();
            // Returns the column count of values, as upsert does, whichever branch ran.
            affected = values.size();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
            if (!keepOpen) {
                this.closeResources(null);
            }
        }
        return affected;
    }

    public int upsertAllByKey(String table, List<ContentValues> values, String keyField) {
        String sql = "SELECT COUNT(*) FROM " + table + " WHERE " + keyField + "=?";
        String where = keyField + "=?";
        Cursor c = null;
        try {
            database = this.provider.getDatabase();
            database.beginTransaction();
            for (ContentValues value : values) {
                c = database.rawQuery(sql, new String[]{value.getAsString(keyField)});
                if (c.moveToFirst() && c.getInt(0) > 0) {
                    database.update(table, value, where, new String[]{value.getAsString(keyField)});
                } else {
                    database.insert(table, null, value);
                }
                // Closed on each pass because the next lookup reassigns c; finally closes the one
                // still open if an exception interrupts the loop.
                c.close();
            }
            database.setTransactionSuccessful();
            // Returns the list size on success whether rows were inserted or updated, and 0 after
            // a rollback.
            return values.size();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            if (c != null) {
                c.close();
            }
            if (database != null && database.isOpen() && database.inTransaction()) {
                database.endTransaction();
            }
            if (!keepOpen) {
                this.closeResources(null);
            }
        }
    }

    public int upsertAllConditional(String table, List<ContentValues> values, String keyField, boolean updateExisting) {
        String sql = "SELECT COUNT(*) FROM " + table + " WHERE " + keyField + "=?";
        String where = keyField + "=?";
        Cursor c = null;
        try {
            database = this.provider.getDatabase();
            database.beginTransaction();
            for (ContentValues value : values) {
                c = database.rawQuery(sql, new String[]{value.getAsString(keyField)});
                if (c.moveToFirst() && c.getInt(0) > 0) {
                    // With updateExisting false, rows whose key already exists are left untouched
                    // and only new keys are inserted.
                    if (updateExisting) {
                        database.update(table, value, where, new String[]{value.getAsString(keyField)});
                    }
                } else {
                    database.insert(table, null, value);
                }
                c.close();
            }
            database.setTransactionSuccessful();
            // Counts skipped rows too: 5 rows with 2 existing keys and updateExisting false insert
            // 3 rows and return 5.
            return values.size();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            if (c != null) {
                c.close();
            }
            if (database != null && database.isOpen() && database.inTransaction()) {
                database.endTransaction();
            }
            if (!keepOpen) {
                this.closeResources(null);
            }
        }
    }

    /*
     * The same operations under the names the friend-circle and group DAOs call them by.
     */
    public int update(String table, ContentValues values, String whereClause, String[] args) {
        return update2(table, values, whereClause, args);
    }

    public void batchUpdate(String table, ContentValues values, String whereClause, List<String[]> whereArgs) {
        updateAll(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        // Routes through deleteWithLog, so every delete made under this name is also logged.
        return deleteWithLog(table, whereClause, whereArgs);
    }

    public int batchDelete(String table, String whereClause, List<String[]> whereArgs) {
        // Returns the count from the last argument set, as deleteBatch does.
        return deleteBatch(table, whereClause, whereArgs);
    }

    public void insertBatch(String table, List<ContentValues> values) {
        insertAll(table, values);
    }

    public void batchInsert(String table, List<ContentValues> values, int chunkSize) {
        // chunkSize must be greater than 0, since insertInChunks divides by it outside any try.
        insertInChunks(table, values, chunkSize);
    }

    public Integer getCount(String table, String whereClause, String[] whereArgs) {
        return countEntries(table, whereClause, whereArgs);
    }

    public <T> List<T> queryForList(RowMapper<T> rowMapper, String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        return queryWithOptions(rowMapper, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    public <T> List<T> queryForDistinctList(RowMapper<T> rowMapper, boolean distinct, String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        return queryDistinct(rowMapper, distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    public <T> T queryForObject(RowMapper<T> rowMapper, String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        return queryObject(rowMapper, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }
}
