/*
 * Reads and writes the emoji tables of a per-login SQLite database: favorite_emoji for saved GIFs,
 * emoji_pkg for packages, and one lookup in product_info. The constructor names the database from
 * the login name and the configured web-service URL, and keeps the DatabaseManager in a static
 * field that every query uses. getAllEmojiPages turns the favourites into one package bean split
 * into pages of eight. getFavoriteConfig and getEmojiPackages repackage the bean results as
 * EmojiConfig objects.
 */
package app.store;

import java.util.ArrayList;
import com.raltarel.civetphone.view.widget.emoji.model.EmojiConfig;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import app.database.DatabaseManager;
import app.database.SQLiteTemplate;
import app.database.SQLiteTemplate.RowMapper;
import logging.Logger;
import app.util.SelranoUtil;
import selrano.emoji.EmojiItem;
import selrano.emoji.EmojiPage;
import selrano.emoji.EmojiPage.EmojiFormat;
import selrano.emoji.EmojiPkgBean;
import com.raltarel.civetphone.util.civetjni.ConfigProperty;

import java.util.List;

public class EmojiDao {
	
	public static DatabaseManager database;
	public static EmojiDao instance;

	public EmojiDao(Context context) {
		
		String dbName = "";
		if(ConfigProperty.resolveWsUrl().toLowerCase().contains("qa")){
			dbName = "ite" + SelranoUtil.getLoginConfig(context).getLoginName();
		}else {
			if(ConfigProperty.resolveWsUrl().contains("10.134")){
				dbName = "internal" + SelranoUtil.getLoginConfig(context).getLoginName();
			}else{
				dbName = SelranoUtil.getLoginConfig(context).getLoginName();
			}
		}
		database = DatabaseManager.getInstance(context, dbName);
	}

	public static EmojiDao getInstance(Context context) {
		if (instance == null) {
			instance = new EmojiDao(context);
		}
		return instance;
	}
	
	/**
	 * Each String[] in the list is one set of bind arguments for gif_uuid=?, so each element
	 * deletes its own matching rows. A null or empty list returns false without a query, and
	 * otherwise the method returns true whatever deleteBatch did.
	 */
	public boolean deleteFavorites(List<String[]> list) {
		
		if (list == null || list.size() == 0) {
			return false;
		}

		SQLiteTemplate.newInstance(database, false).deleteBatch("favorite_emoji", "gif_uuid=?", list);

		return true;
	}
	
	public long deleteEmojiPkgByName(String pkgName){
		return SQLiteTemplate.newInstance(database, false).deleteWithLog("emoji_pkg", "pkgname = ? ", new String[]{pkgName});
	}

	/**
	 * Builds a package named "favorite" from every favorite_emoji row plus a placeholder item with
	 * url "default" in front, split into pages of eight. pageSize is only copied onto each page
	 * and does not change the split. Example: 15 favourites give 16 items, so p = ceil(16/8) = 2
	 * pages covering [0,8) and [8,16). 16 favourites give 17 items and a third page holding only
	 * item 16.
	 */
	public EmojiPkgBean getAllEmojiPages(int pageSize) {

		     SQLiteTemplate dao = SQLiteTemplate.newInstance(database, false);
			 EmojiPkgBean bean = new EmojiPkgBean();
			 bean.setEmojiPkgName("favorite");
			 List<EmojiItem> list= dao.queryList(new RowMapper<EmojiItem>() {
					@Override
					public EmojiItem mapRow(Cursor cursor, int rowNum) {
						EmojiItem item = new EmojiItem(EmojiFormat.gif);
						item.setEmojiPath(cursor.getString(cursor.getColumnIndex("gif_uuid")));
						item.setEmojiUrl(cursor.getString(cursor.getColumnIndex("gif_url")));
						return item;
					}
				}, 
				"select * from favorite_emoji", null);
			 
			 Logger.log(Log.DEBUG, "dev============================getAllEmoji="+list.size());
			 EmojiItem emojiItem = new EmojiItem(EmojiFormat.gif);
			 emojiItem.setEmojiUrl("default");
			 // Because the placeholder is always added, the list is never empty and at least one
			 // page is built.
			 list.add(0, emojiItem);
				// eight emoji per page
				int p = (int) Math.ceil(list.size() / 8d);
				p = p == 0 ? 1 : p;
				Logger.log(Log.DEBUG, "dev============================pageSize="+list.size());
				for (int i = 0; i < p; i++) {
					EmojiPage page = new EmojiPage();
					page.setPageIndex(i);
					page.setPageSize(pageSize);
					page.setPageName("favorite");
					// Each page receives the total page count, the same value on every page.
					page.setPageRank(p);
					int index = (i+1) * 8;
					// The end index is clamped to the list size, so the last page may hold fewer
					// than eight items.
					if(index>list.size())index=list.size();
					int start = i * 8;
					Logger.log(Log.DEBUG, "dev============================subList="+list.subList(start, index).size());
					// subList returns a view over list, so all pages share that one list and break
					// if it is later structurally changed.
					page.setItems(list.subList(start, index));
					bean.getPages().add(page);
				}
			return bean;
		}

	/**
	 * Unlike getAllEmojiPages, this excludes two fixed GIF uuids, stores each row's _id as the
	 * item index and orders by _id ascending. No placeholder item is added.
	 */
	public List<EmojiItem> getFavoriteGifs() {

		SQLiteTemplate dao = SQLiteTemplate.newInstance(database, false);

		List<EmojiItem> list = dao.queryList(new RowMapper<EmojiItem>() {

			@Override
			public EmojiItem mapRow(Cursor cursor, int rowNum) {
				EmojiItem emoji = new EmojiItem(EmojiFormat.gif);
				emoji.setIndex(cursor.getInt(cursor.getColumnIndex("_id")));
				emoji.setEmojiPath(cursor.getString(cursor.getColumnIndex("gif_uuid")));
				emoji.setEmojiUrl(cursor.getString(cursor.getColumnIndex("gif_url")));
				return emoji;
			}
		}, "select * from favorite_emoji where gif_uuid  not in('ffffffff-b2e4-caca-0000-000000000000.gif' ,'ffffffff-b2f2-e24b-0000-000000000000.gif' ) order by _id asc",
				null);

		return list;
	}

	/**
	 * Lists packages except the one named sticker and those whose poor column is -1, ordered by
	 * rank_id. pkgId comes from the rowNum the template passes, not from any column.
	 */
	public List<EmojiPkgBean> getEmojiPkgs() {

		SQLiteTemplate dao = SQLiteTemplate.newInstance(database, false);
		 return dao.queryList(new RowMapper<EmojiPkgBean>() {
				@Override
				public EmojiPkgBean mapRow(Cursor cursor, int rowNum) {
					EmojiPkgBean bean = new EmojiPkgBean();
					bean.setEmojiPkgName(cursor.getString(cursor.getColumnIndex("pkgname")));
					bean.setEmojiUrl(cursor.getString(cursor.getColumnIndex("pkgurl")));
					bean.setEmojiPkgUUID(cursor.getString(cursor.getColumnIndex("pkguuid")));
					bean.setSpoor(cursor.getInt(cursor.getColumnIndex("poor")));
					bean.setPkgId(rowNum);
					return bean;
				}
			},"select * from emoji_pkg where pkgname !='sticker' and poor!=-1 order by rank_id ASC", null);
			
		}

	/**
	 * Uses the same mapping as getEmojiPkgs, but keeps packages whose poor value is -1 and leaves
	 * pkgId unset.
	 */
	public List<EmojiPkgBean> getAllEmojiPkgs() {

		SQLiteTemplate dao = SQLiteTemplate.newInstance(database, false);
		return dao.queryList(new RowMapper<EmojiPkgBean>() {
			@Override
			public EmojiPkgBean mapRow(Cursor cursor, int rowNum) {
				EmojiPkgBean bean = new EmojiPkgBean();
				bean.setEmojiPkgName(cursor.getString(cursor.getColumnIndex("pkgname")));
				bean.setEmojiUrl(cursor.getString(cursor.getColumnIndex("pkgurl")));
				bean.setEmojiPkgUUID(cursor.getString(cursor.getColumnIndex("pkguuid")));
				bean.setSpoor(cursor.getInt(cursor.getColumnIndex("poor")));
				return bean;
			}
		},"select * from emoji_pkg where pkgname !='sticker'  order by rank_id ASC", null);

	}
	
	public String getGifUrl(String uuid) {
		
		SQLiteTemplate dao = SQLiteTemplate.newInstance(database, false);
		
		return dao.rawQueryObject(new RowMapper<String>() {

			@Override
			public String mapRow(Cursor cursor, int rowNum) {
				return cursor.getString(cursor.getColumnIndex("gif_url"));
			}

		}, "select * from favorite_emoji where gif_uuid=?", new String[] { uuid });
	}

	
	/**
	 * Only the name, url and uuid are read. The poor and rank values are left at the bean's
	 * defaults.
	 */
	public EmojiPkgBean getPkgByUuid(String pkguuid){
		
		SQLiteTemplate dao= SQLiteTemplate.newInstance(database, false);
		return dao.rawQueryObject(new RowMapper<EmojiPkgBean>() {

			@Override
			public EmojiPkgBean mapRow(Cursor cursor, int rowNum) {
				EmojiPkgBean emoji = new EmojiPkgBean();
				emoji.setEmojiPkgName(cursor.getString(cursor.getColumnIndex("pkgname")));
				emoji.setEmojiUrl(cursor.getString(cursor.getColumnIndex("pkgurl")));
				emoji.setEmojiPkgUUID(cursor.getString(cursor.getColumnIndex("pkguuid")));
				return emoji;
			}

		}, "select * from emoji_pkg where pkguuid=?", new String[] { pkguuid });
		
	}

	public String getProductName(String productId) {
		SQLiteTemplate dao = SQLiteTemplate.newInstance(database, false);
		return dao.rawQueryObject(new RowMapper<String>() {
									  @Override
									  public String mapRow(Cursor cursor, int rowNum) {
										  return cursor.getString(cursor.getColumnIndex("product_name"));
									  }
								  }, "select product_name from product_info where  product_id =?",
				new String[] { productId });
	}

	
	/**
	 * This and the next two methods test for existence: countRows runs a select 1 query and the
	 * result is true when at least one row matches.
	 */
	public boolean isFavoriteGif(String uuid) {
		
		SQLiteTemplate dao = SQLiteTemplate.newInstance(database, false);
		
		return dao.countRows("select 1 from favorite_emoji where gif_uuid=?", new String[] {uuid}) > 0;
	}
	
	public boolean isFavoriteGifByUrl(String url) {
		
		SQLiteTemplate dao = SQLiteTemplate.newInstance(database, false);
		
		// Only a leading % is added, so this matches rows whose gif_url ends with url. Any % or _
		// inside url also act as LIKE wildcards.
		return dao.countRows("select 1 from favorite_emoji where gif_url like ?", new String[] {"%" + url}) > 0;
	}
	
	public boolean hasEmojiPkg(String pkgName){
		SQLiteTemplate dao = SQLiteTemplate.newInstance(database, false);
		
		return dao.countRows("select 1 from emoji_pkg where pkgname=?", new String[] {pkgName}) > 0;
	}

	
	
	/**
	 * Stores the item's path as gif_uuid and its url as gif_url and returns the insert result. No
	 * duplicate check is made here; isFavoriteGif is the existence test.
	 */
	public long saveFavoriteEmoji(EmojiItem item) {

		SQLiteTemplate dao = SQLiteTemplate.newInstance(database, false);

		ContentValues values = new ContentValues();
		values.put("gif_uuid", item.getEmojiPath());
		values.put("gif_url", item.getEmojiUrl());

		long result = dao.insert("favorite_emoji", values);
		Logger.log(Log.DEBUG, "dev============================saveFavoriteEmoji="+result);
		return result;
	}
	
	public void saveEmojiPkg(EmojiPkgBean bean){
		SQLiteTemplate dao = SQLiteTemplate.newInstance(database, true);
		// INSERT OR REPLACE with positional VALUES, so the five values must match the table's own
		// column order, and a row that clashes on a unique key is replaced. The values are spliced
		// into the SQL text through quote.
		dao.execute("INSERT OR REPLACE INTO emoji_pkg VALUES ('"+quote(bean.getEmojiPkgName())+"','"+quote(bean.getEmojiUrl())+"','"+quote(bean.getEmojiPkgUUID())+"','"+quote(bean.getSpoor())+"','"+quote(bean.getRankId())+"')");
	}

	// escapes single quotes for use inside an SQL string literal
	private static String quote(Object value) {
		// String.valueOf turns null into the text "null" and numbers into decimal text, so poor
		// and rank are inserted as quoted strings.
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * Sets poor on rows with this pkguuid and returns update2's result. Setting it to -1 hides the
	 * package from getEmojiPkgs but not from getAllEmojiPkgs.
	 */
	public int updateEmojiPkgPoor(String uuid, int poor) {

		SQLiteTemplate dao = SQLiteTemplate.newInstance(database, false);

		ContentValues values = new ContentValues();
		values.put("poor", poor);

		int result = dao.update2("emoji_pkg", values, "pkguuid=? ", new String[] { uuid });
		return result;
	}
	
	

	/** The favourite emoji as one package (name "favorite", its pages of eight). */
	public EmojiConfig getFavoriteConfig(int pageSize) {
		EmojiPkgBean bean = getAllEmojiPages(pageSize);
		EmojiConfig config = new EmojiConfig();
		config.name = bean.getEmojiPkgName();
		config.pages = bean.getPages();
		return config;
	}

	/** The shown emoji packages (as getEmojiPkgs) by name; their pages come from each package's XML. */
	public List<EmojiConfig> getEmojiPackages() {
		List<EmojiConfig> configs = new ArrayList<EmojiConfig>();
		for (EmojiPkgBean bean : getEmojiPkgs()) {
			EmojiConfig config = new EmojiConfig();
			// Only the name is filled in; the pages are left as EmojiConfig initialises them.
			config.name = bean.getEmojiPkgName();
			configs.add(config);
		}
		return configs;
	}
}
