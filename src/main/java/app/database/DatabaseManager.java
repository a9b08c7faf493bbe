/*
 * Hands out per-user chat databases through a process-wide singleton. getInstance stores the
 * lower-cased user name, and each getDatabase call builds a new ChatDatabaseHelper at schema
 * version 70 for that name and returns its writable database.
 */
package app.database;

import android.content.Context;

import com.tencent.wcdb.database.SQLiteDatabase;

public class DatabaseManager {
    public static DatabaseManager instance;
	public String dbName;
	public Context context = null;

    
    public static DatabaseManager getInstance(Context context,String userName){
        // Only the first call's context is kept; later calls only change dbName on the shared
        // instance.
        if(instance == null){
            instance = new DatabaseManager(context);
        }
        if(userName != null){
            userName = userName.toLowerCase();
        }
        instance.dbName = userName;
        return instance;
    }

    public DatabaseManager(Context context)
    {
        this.context = context;
    }

    public ChatDatabaseHelper createHelper()
    {
        ChatDatabaseHelper chathelp = new ChatDatabaseHelper(context , dbName , null , 70);
        return chathelp;
    }

    public SQLiteDatabase getDatabase()
    {
    	SQLiteDatabase db = createHelper().getWritableDatabase();
        return db;
    }

    public int getVersion(){
        // Must equal the version passed in createHelper.
        return 70;
    }
}
