/*
 * Caches public-account menus in the action_menu table of a per-account SQLite database and
 * rebuilds them as a two-level tree. The constructor names the database after the login account,
 * with a prefix when the service URL points at a QA or internal environment. It stores the manager
 * in a static field that every method reads. Writes flatten top-level menus and their direct
 * children into rows, delete the account's old rows, then batch-upsert the new ones. Reads map
 * rows back and hang each child under the top-level menu whose index equals its parent index.
 */
package app.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.database.DatabaseManager;
import app.database.SQLiteTemplate;
import app.database.SQLiteTemplate.RowMapper;
import menu.PublicSrvMenu;
import app.model2.SubscribeMainBean;
import app.util.SelranoUtil;
import util.StringUtil;
import com.raltarel.civetphone.util.civetjni.ConfigProperty;

import java.util.ArrayList;
import java.util.List;

public class MenuCache {

	/**
	 * Static and reassigned by every constructor call, so all instances share whichever database
	 * was chosen last.
	 */
	public static DatabaseManager database;
	public static MenuCache instance = null;

	/**
	 * Builds the instance on the first call only; later calls ignore their context, so the
	 * database stays tied to the account logged in at that time.
	 */
	public static MenuCache getInstance(Context context) {
		if (instance == null) {
			instance = new MenuCache(context);
		}
		return instance;
	}

	/**
	 * The service URL is read twice: the QA test lowercases it first, the internal-address test
	 * matches it as is.
	 */
	public MenuCache(Context context) {
		// 如果是QA或者内网环境，在数据库中的用户名加个标识
		if (ConfigProperty.resolveWsUrl().toLowerCase().contains("qa")) {
			// QA环境下用户名前加ite
			database = DatabaseManager.getInstance(context, "ite"
					+ SelranoUtil.getLoginConfig(context).getAccountName());
		} else if (ConfigProperty.resolveWsUrl().contains("10.134")) {
			// 公司内网账号用户名前增加internal
			database = DatabaseManager.getInstance(context, "internal"
					+ SelranoUtil.getLoginConfig(context).getAccountName());
		} else {
			database = DatabaseManager.getInstance(context, SelranoUtil
					.getLoginConfig(context).getAccountName());
		}
	}

	/**
	 * 通过公共号ID删除菜单数据库表数据
	 */
	public int deleteMenusByPublicId(String publicId) {
		// A blank id deletes nothing and reports 0 without touching the database.
		if (StringUtil.isBlank(publicId)) {
			return 0;
		}
		SQLiteTemplate st = SQLiteTemplate.newInstance(database, false);
		int result = st.deleteWithLog("action_menu", "public_id= ?",
				new String[] { publicId + "" });
		return result;
	}

	/**
	 * 按公共号ID查询数据库
	 */
	public List<PublicSrvMenu> queryMenus(String publicId) {
		SQLiteTemplate st = SQLiteTemplate.newInstance(database, false);
		List<PublicSrvMenu> resultFillData = new ArrayList<PublicSrvMenu>();

		// Reads all columns of action_menu for the id with no ordering, so children are attached
		// in the order the rows come back.
		List<PublicSrvMenu> result = st
				.queryWithOptions(new RowMapper<PublicSrvMenu>() {

					@Override
					public PublicSrvMenu mapRow(Cursor cursor, int rowNum) {
						PublicSrvMenu menu = new PublicSrvMenu();
						menu.setAction(cursor.getString(cursor
								.getColumnIndex("menu_action")));
						menu.setCode(cursor.getString(cursor
								.getColumnIndex("menu_code")));
						menu.setPublicId(cursor.getString(cursor
								.getColumnIndex("public_id")));
						// Indexes are read as floats, so the tree matching below compares Float
						// values.
						menu.setIndex(cursor.getFloat(cursor
								.getColumnIndex("menu_index")));
						menu.setParentIndex(cursor.getFloat(cursor
								.getColumnIndex("parent_index")));
						menu.setName(cursor.getString(cursor
								.getColumnIndex("menu_name")));
						menu.setUrl(cursor.getString(cursor
								.getColumnIndex("menu_url")));
						menu.setUpdateTime(cursor.getString(cursor
								.getColumnIndex("menu_update_time")));
						return menu;
					}
				}, "action_menu", null, "public_id=?",
						new String[] { publicId }, null, null, null, null);

		if (result != null) {
			for (PublicSrvMenu menu : result) {
				// Menus whose parent index is below 1, for example 0, count as top level and get a
				// fresh child list.
				if (menu.getParentIndex() < 1) {
					menu.setChildren(new ArrayList<PublicSrvMenu>());
					resultFillData.add(menu);
				}
			}
			for (PublicSrvMenu menu : result) {
				// 最外层menu在resultFillData中，把剩余的menu都放到对应的父级menu的子列表中
				if (menu.getParentIndex() != null) {
					// A child goes under the first top-level menu whose index equals its parent
					// index. For example, parent_index 2.0 attaches to menu_index 2.0. A child
					// with no match appears nowhere in the result.
					for (PublicSrvMenu parentMenu : resultFillData) {
						if (parentMenu.getIndex().equals(menu.getParentIndex())) {
							parentMenu.getChildren().add(menu);
							break;
						}
					}
				}
			}
		}
		// Only top-level menus are returned; children are reached through getChildren.
		return resultFillData;
	}

	/**
	 * 储存公共号菜单
	 */
	public int saveMenus(List<PublicSrvMenu> savePubPublicSrvMenus,
			SubscribeMainBean publicSrv) {
		SQLiteTemplate st = SQLiteTemplate.newInstance(database, false);
		// Copies the caller's list so that appending children leaves it unchanged. Only one level
		// of children is flattened, matching the two-level tree queryMenus builds.
		List<PublicSrvMenu> publicSrvMenus = new ArrayList<PublicSrvMenu>();
		publicSrvMenus.addAll(savePubPublicSrvMenus);
		// Every row gets the first menu's update time; no empty check precedes this read, so the
		// list must hold at least one menu.
		String updateTime = savePubPublicSrvMenus.get(0).getUpdateTime();
		for (PublicSrvMenu publicSrvMenu : savePubPublicSrvMenus) {
			if (publicSrvMenu.getChildren() != null) {
				publicSrvMenus.addAll(publicSrvMenu.getChildren());
			}
		}

		List<ContentValues> menus = new ArrayList<ContentValues>();
		ContentValues menu = null;
		// Without an update time nothing is deleted or written and 0 is returned.
		if (updateTime != null) {
			for (PublicSrvMenu topMenu : publicSrvMenus) {
				menu = new ContentValues();
				menu.put("menu_code", topMenu.getCode());
				menu.put("menu_action", topMenu.getAction());
				menu.put("menu_index", topMenu.getIndex());
				menu.put("parent_index", topMenu.getParentIndex());
				// The public id comes from the subscription bean's JID.
				menu.put("public_id", publicSrv.getUserJid());
				menu.put("menu_name", topMenu.getName());
				menu.put("menu_url", topMenu.getUrl());
				menu.put("menu_update_time", updateTime);
				menus.add(menu);
			}
			// Old rows are removed first so menus absent from the new list do not survive; the
			// upsert then keys each row on menu_index and public_id.
			deleteMenusByPublicId(publicSrv.getUserJid());
			return st.upsertBatch("action_menu", menus, "menu_index=?  and public_id=?",
					new String[] { "menu_index", "public_id" });
		}
		return 0;
	}

	/**
	 * 更新公共号菜单
	 */
	public int replaceMenus(List<PublicSrvMenu> savePubPublicSrvMenus,
			String publicId) {

		// Null or empty input returns 0 and leaves the stored rows in place.
		if (savePubPublicSrvMenus == null
				|| savePubPublicSrvMenus.size() == 0) {
			return 0;
		}

		SQLiteTemplate st = SQLiteTemplate.newInstance(database, false);
		List<PublicSrvMenu> publicSrvMenus = new ArrayList<PublicSrvMenu>();
		publicSrvMenus.addAll(savePubPublicSrvMenus);
		String updateTime = savePubPublicSrvMenus.get(0).getUpdateTime();
		for (PublicSrvMenu publicSrvMenu : savePubPublicSrvMenus) {
			if (publicSrvMenu.getChildren() != null) {
				publicSrvMenus.addAll(publicSrvMenu.getChildren());
			}
		}

		List<ContentValues> menus = new ArrayList<ContentValues>();
		ContentValues menu = null;
		for (PublicSrvMenu topMenu : publicSrvMenus) {
			menu = new ContentValues();
			menu.put("menu_code", topMenu.getCode());
			menu.put("menu_action", topMenu.getAction());
			menu.put("menu_index", topMenu.getIndex());
			menu.put("parent_index", topMenu.getParentIndex());
			menu.put("public_id", publicId);
			menu.put("menu_name", topMenu.getName());
			menu.put("menu_url", topMenu.getUrl());
			menu.put("menu_update_time", updateTime);
			menus.add(menu);
		}
		// Same delete-then-upsert order as saveMenus, but using the id passed in.
		deleteMenusByPublicId(publicId);
		return st.upsertBatch("action_menu", menus, "menu_index=?  and public_id=?",
				new String[] { "menu_index", "public_id" });
	}

}
