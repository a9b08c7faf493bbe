/*
 * Opens the login's database under an environment-specific file name and keeps one shared holder
 * for it. The name is a prefix chosen from the web-service URL plus the login config's database
 * name. close() clears TaskCache and drops the cached holder, so the next getInstance builds a new
 * one and resolves the name again.
 */
package app.store;

import android.content.Context;

import com.raltarel.civetphone.util.civetjni.ConfigProperty;

import app.database.DatabaseManager;
import app.download.TaskCache;
import app.util.SelranoUtil;

/**
 * 
 * DbHolder.getInstance(context).close() 关闭
 * 
 * */
public class DbHolder {
	/**
	 * Null until the first getInstance call and again after close(); every caller shares it.
	 */
	public static DbHolder instance;
	
	public DbHolder(Context context){
		String internal = "";
		String dbName = "";
		
		// "qa" anywhere in the URL, in any case, gives the "ite" prefix. "10.134" gives
		// "internal", and any other URL gives no prefix.
		String url = ConfigProperty.resolveWsUrl();
		if(url.toLowerCase().contains("qa")){
			//如果是测试环境 
			internal = "ite";
			dbName = SelranoUtil.getLoginConfig(context).getDbName();
			
		}else if(url.contains("10.134")){
            //如果是内网环境
            internal = "internal";
            dbName = SelranoUtil.getLoginConfig(context).getDbName();
        }else{
        		internal = "";
        		dbName = SelranoUtil.getLoginConfig(context).getDbName();
        }
        
        // The returned manager is not stored; the call is made so that DatabaseManager opens the
        // database under this name.
        DatabaseManager.getInstance(context, internal + dbName);
	}
	
	
	public static DbHolder getInstance(Context context){
		if(instance == null){
			instance = new DbHolder(context);
		}
		return instance;
	}
	

	/**
	 * 清空任务并重置实例
	 * **/
	public void close(){
		TaskCache.clearTasks();
		// Once this is null, getInstance constructs a new holder and re-reads the login config's
		// database name.
		instance = null;
	}
	

	/**
	 * Same effect as close().
	 */
	public void release() {

		close();

	}

	/**
	 * Same effect as close().
	 */
	public void reset() {

		close();

	}
}
