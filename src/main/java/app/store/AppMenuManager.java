package app.store;

import android.content.ContentValues;
import android.content.Context;

import com.raltarel.civetphone.util.civetjni.ConfigProperty;

import app.database.DatabaseManager;
import app.database.SQLiteTemplate;
import app.model2.KeyedEntry;
import app.model2.MenuItemInfo;
import com.raltarel.civetphone.app.AppContext;
import java.util.List;
import app.util.SelranoUtil;
import util.StringUtil;

/**
 * Provides service in once persistent method to get or save the info of menu
 * 
 */
public class AppMenuManager {

	public static AppMenuManager instance;
	public static DatabaseManager database;

	/**
	 * Initialize this class to perform database operations.
	 * 
	 * @param context
	 */
	public AppMenuManager(Context context) {
		String databaseName = "";
		if (ConfigProperty.resolveWsUrl().toLowerCase().contains("qa")) {
			databaseName = "ite" + SelranoUtil.getLoginConfig(context).getUsername();
		} else if (ConfigProperty.resolveWsUrl().contains("10.134")) {
			databaseName = "internal" + SelranoUtil.getLoginConfig(context).getUsername();
		} else {
			databaseName = SelranoUtil.getLoginConfig(context).getUsername();
		}

		database =  DatabaseManager.getInstance(context, databaseName);
	}

	/**
	 * Returns the single instance of this class
	 * 
	 * @param context
	 * @return AppMenuManager
	 */
	public static AppMenuManager getInstance(Context context) {
		if (instance == null) {
			instance = new AppMenuManager(context);
		}
		return instance;
	}

	/**
	 * 根据应用包名删除应用.
	 * 
	 * @param packageName 应用包名
	 * @return affected rows
	 */
	public int deleteByPackage(String packageName) {
		// Blank names return 0 without touching the database.
		if (StringUtil.isBlank(packageName)) {
			return 0;
		}
		SQLiteTemplate template = SQLiteTemplate.newInstance(database, false);
		return template.deleteWithLog("app_menu", "app_package = ? ", new String[] { packageName });
	}

	/**
	 * 查询应用菜单数量.
	 * 
	 * @return 数量
	 */
	public int countMenus() {
		SQLiteTemplate template = SQLiteTemplate.newInstance(database, false);
		return template.countRows("app_menu", null);
	}
	
	public boolean existsPackage(String packageName) {
		// Exact package match. Any row found counts as existing.
		String sql = "select _id  from app_menu where app_package= ? ";
		SQLiteTemplate template = SQLiteTemplate.newInstance(database, false);
		return template.countRows(sql, new String[] { packageName }).intValue() > 0;
	}

	public long saveMenu(KeyedEntry entry) {
		// Ranking is the current menu count plus one, so 4 menus give a new entry 5. It is written
		// only on insert, so an update keeps the stored ranking.
		int ranking = countMenus() + 1;
		SQLiteTemplate template = SQLiteTemplate.newInstance(database, false);

		ContentValues values;
		// This branch returns the updated row count. The insert branch returns the new row ID.
		if (existsPackage(entry.getKey())) {
			values = new ContentValues();
			values.put("app_name", entry.getName());
			values.put("app_image", entry.getCode());
			values.put("app_type", entry.getStatus());
			values.put("app_package", entry.getKey());
			return template.update2("app_menu", values, "app_package = ? ",
					new String[] { entry.getKey() });
		} else {
			values = new ContentValues();
			values.put("app_name", entry.getName());
			values.put("app_image", entry.getCode());
			values.put("ranking", ranking);
			values.put("app_type", entry.getStatus());
			values.put("app_package", entry.getKey());
			return template.insert("app_menu", values);
		}
	}

	/** The functions of one kind (e.g. "ChannelService") as menu items. */

	public List<MenuItemInfo> getMenus(String moduleId) {

		return OaMenuManager2.getInstance(AppContext.getAppContext()).getFuncsByModule(moduleId);

	}

	public int deleteMenu(String menuId, String moduleId) {

		return OaMenuManager2.getInstance(AppContext.getAppContext()).countFuncs(menuId, moduleId);

	}

	/** Stores a function of a kind (its menu id, title and kind) among the menu functions. */

	public long saveMenu(MenuItemInfo item) {

		return OaMenuManager2.getInstance(AppContext.getAppContext()).saveFunc(item);

	}

	/** The stored function with this menu id, or null. */
	public MenuItemInfo findMenu(String menuId) {
		return OaMenuManager2.getInstance(AppContext.getAppContext()).getFuncById(menuId);
	}
}
