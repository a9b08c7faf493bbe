/*
 * Opens a per-user WCDB SQLite database under the app's files directory and keeps one open handle
 * per helper. getWritableDatabase resolves the file through getDatabaseFile, creates or upgrades
 * the schema inside one transaction via the subclass's onCreate and onUpgrade, then calls onOpen
 * and caches the handle in database. getReadableDatabase returns the cached handle, or falls back
 * to a version-checked open when the writable open throws SQLiteException. Both entry points are
 * synchronized and share the opening flag, so a callback that reopens the database during an open
 * gets IllegalStateException instead of recursing.
 */
package app.database;

import android.content.Context;
import android.util.Log;

import com.tencent.wcdb.database.SQLiteClosable;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteException;

import java.io.File;

import logging.Logger;

public abstract class DatabaseHelper {
    public static final String DATABASE_DIR = ".SELRANO" + File.separator + "database";
	/**
	 * Cached handle; each successful getWritableDatabase closes the previous one and replaces it,
	 * and the read-only fallback sets it only after its checks pass.
	 */
	public SQLiteDatabase database = null;
	/**
	 * True only while an open is in progress; every exit path resets it, so a failed open does not
	 * block later calls.
	 */
	public boolean opening = false;
	public final Context context;
	public final String name;
	public final SQLiteDatabase.CursorFactory factory;
	public final int version;

    public abstract void onCreate(SQLiteDatabase db);

    public void onOpen(SQLiteDatabase db) {
    }

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion,
                                   int newVersion);
    
    public DatabaseHelper(Context context, String name,
            SQLiteDatabase.CursorFactory factory, int version) {
        // A stored version of 0 marks a new database in getWritableDatabase, so 0 cannot be a
        // target version.
        if (version < 1)
            throw new IllegalArgumentException("Version must be >= 1, was " + version);

        this.context = context;
        this.name = name;
        this.factory = factory;
        this.version = version;
    }

    /**
     * Resolves files/.SELRANO/database/<userString>; a leftover upper-case file ("ABC" for "abc") is
     * moved to this name, and when both exist the newer one wins.
     */
    public File getDatabaseFile(final String userString){
        String path = context.getFilesDir().getAbsolutePath() + File.separator + DATABASE_DIR;
        if (!"".equals(path)) {
            File dir = new File(path);
            // A directory that has just been created holds no old file, so the migration branch is
            // skipped.
            if (!dir.exists())
                dir.mkdirs();
            else {
                // 旧版本可能留下大写文件名的数据库，迁移到原样的文件名
                File dbFileUpper = new File(path + File.separator + userString.toUpperCase());
                // Names without lower-case letters are skipped because their upper-case form is
                // the same file, which the branches below would delete.
                if (!userString.toUpperCase().equals(userString) && dbFileUpper.exists()) { //大小写不同
                    File dbFileLower = new File(path + File.separator + userString);
                    if (!dbFileLower.exists())
                        dbFileUpper.renameTo(dbFileLower);
                    else if (dbFileUpper.lastModified() > dbFileLower.lastModified()) {
                        dbFileLower.delete();
                        dbFileUpper.renameTo(dbFileLower);
                    } else
                        dbFileUpper.delete();
                }
            }
        }

        return new File(path + File.separator + userString);
    }

    public synchronized SQLiteDatabase getReadableDatabase() {
        // An open handle is returned even when it is read-only.
        if (database != null && database.isOpen())
            return database;

        if (opening)
            throw new IllegalStateException("getReadableDatabase called recursively");

        try {
            // The writable path is tried first, and only SQLiteException reaches the fallback; an
            // in-memory database (null name) has no file to fall back to, so its exception is
            // rethrown.
            return getWritableDatabase();
        } catch (SQLiteException e) {
        	if (name == null)
                throw e;
        	
        	SQLiteDatabase db = null;
        	try {
        		opening = true;
    			String path = getDatabaseFile(name).getPath();
                db = SQLiteDatabase.openDatabase(path, factory, 0);
                // No upgrade runs on this path, so any stored version other than the target is
                // rejected; for example, a file at 69 with a target of 70 throws.
                if (db.getVersion() != version) {
                    throw new SQLiteException("Can't upgrade read-only database from version " +
                            db.getVersion() + " to " + version + ": " + path);
                }

                onOpen(db);
    	        database = db;
        	} finally {
        		opening = false;
        		// Closes the handle whenever it was not stored, that is, after the version check
        		// or onOpen threw.
        		if (db != null && db != database)
        			db.close();
        	}

	        return db;
        }
    }

    public synchronized SQLiteDatabase getWritableDatabase() {
        // A cached read-only handle is not reused here; a new one is opened, and the old one is
        // closed once the new one is ready.
        if (database != null && database.isOpen() && !database.isReadOnly())
            return database;  // The database is already opened for business

        if (opening)
            throw new IllegalStateException("getWritableDatabase called recursively");

        SQLiteDatabase db = null;
        try {
            try {
                opening = true;

                // create(null) gives an in-memory database, so its data lasts only as long as the
                // handle.
                if (name == null) { //数据库名称为空，使用内存数据库
                    db = SQLiteDatabase.create(null);
                } else {
                    String path = getDatabaseFile(name).getPath();
                    db = SQLiteDatabase.openOrCreateDatabase(path, factory);
                }

                // This local shadows the field; this.version is the target.
                int version = db.getVersion();
                if (version != this.version) {
                    Logger.log(Log.DEBUG, "Morgan version : " + version + " , NewVersion: " + this.version);
                    db.beginTransaction();
                    try {
                        // A new file reports version 0, so onCreate builds the schema and
                        // onUpgrade still runs with 0 and the target; both callbacks must cope
                        // with that pairing.
                        if (version == 0) {
                            onCreate(db);
                            onUpgrade(db, version, this.version);
                        } else {
                        	onUpgrade(db, version, this.version);
                        }
                        // The version is set inside the transaction, so a failing callback rolls
                        // back the schema changes and the version together, and the next open
                        // retries from the same old version.
                        db.setVersion(this.version);
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                }

                onOpen(db);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.log(Log.DEBUG, "alexsmith " + " queryForList" + " " + " error" + "  db  Exception " + "  " + e.getMessage());
                throw e;
            }
        } catch (Throwable t) {
            // Any failure clears the flag and closes the partly opened handle before rethrowing,
            // which leaves database unchanged.
            opening = false;
            if (db != null)
                db.close();
            throw t;
        }

        opening = false;

        // Close errors on the previous handle are ignored, so the new handle is still cached and
        // returned.
        SQLiteClosable oldDatabase = database;
        if(oldDatabase != null){
            try{
                oldDatabase.close();
            }catch(Exception e){
                
            }
        }
        database = db;
        return db;
    }
}
