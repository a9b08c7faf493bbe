/*
 * Keeps OA menu data in three tables of the same per-user, per-environment database the notice
 * store uses: functions in oa_func, their groups in oa_func_Group and translated labels in
 * language_list. Save methods look a row up by its key and then either update or insert it, while
 * removal methods delete by function id, module or msgId. getMenuName resolves labels in three
 * steps: a msgId lookup in the database, then the static languageCache filled by getLanguages and
 * saveLanguage, then a search of every translation column. It returns the column that matches
 * SelranoUtil.getLanguageType. Access goes through a lazily created static instance whose
 * constructor sets the shared static database.
 */
package app.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.raltarel.civetphone.util.civetjni.ConfigProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.database.DatabaseManager;
import app.database.SQLiteTemplate;
import logging.Logger;
import app.model2.LanguageEntry;
import app.model2.MenuItemInfo;
import app.model2.Module;
import app.util.SelranoUtil;
import util.StringUtil;

public class OaMenuManager2 {
    /**
     * Keyed by msgId and filled from every row getLanguages reads and from each saveLanguage call.
     * This class never empties it.
     */
    public static Map<String, LanguageEntry> languageCache = new HashMap<String, LanguageEntry>();
    public static OaMenuManager2 instance = null;
    /**
     * Static and replaced by each constructor call. Every method reads it when building its
     * SQLiteTemplate.
     */
    public static DatabaseManager database = null;

    public OaMenuManager2(Context mContext) {
        Logger.log(Log.DEBUG, "OaMenuManager------------getWSURL:" + ConfigProperty.resolveWsUrl().toLowerCase());
        String dbName;
        // each server environment gets its own database for the logged-in user
        if (ConfigProperty.resolveWsUrl().toLowerCase().contains("qa")) {
            dbName = "ite" + SelranoUtil.getLoginConfig(mContext).getUsername();
        } else if (!ConfigProperty.resolveWsUrl().contains("10.134")) {
            dbName = SelranoUtil.getLoginConfig(mContext).getUsername();
        } else {
            dbName = "internal" + SelranoUtil.getLoginConfig(mContext).getUsername();
        }
        Logger.log(Log.DEBUG, "OaMenuManager------------databaseName:" + dbName);
        database = DatabaseManager.getInstance(mContext, dbName);
    }

    public static OaMenuManager2 getInstance(Context context) {
        if (instance == null)
            instance = new OaMenuManager2(context);
        return instance;
    }

    /**
     * delete all common used oa function.
     */
    public boolean clearFuncs() {
        SQLiteTemplate st = SQLiteTemplate.newInstance(database, false);
        // Deletes every row with no condition, and true is returned whatever execute does.
        st.execute("delete from oa_func");
        return true;
    }

    public boolean clearGroups() {
        SQLiteTemplate st = SQLiteTemplate.newInstance(database, false);
        // As in clearFuncs, every group row is deleted and the result is always true.
        st.execute("delete from oa_func_Group");
        return true;
    }

    public int deleteLanguage(String msgId) {
        SQLiteTemplate st = SQLiteTemplate.newInstance(database, false);
        // Removes only the database rows. languageCache keeps the entry, so getMenuName can still
        // resolve that msgId from memory.
        return st.deleteWithLog("language_list", "msgId = ? ", new String[]{msgId});
    }

    /**
     * delete common used oa function by id.
     */
    public int countFuncs(String id, String moduleId) {
        // Rows are deleted here. A blank id returns 0 without touching the database. Otherwise the
        // rows with both this id and this module are removed and deleteWithLog's result is
        // returned.
        if (StringUtil.isBlank(id))
            return 0;
        SQLiteTemplate st = SQLiteTemplate.newInstance(database, false);
        return st.deleteWithLog("oa_func", "oa_func_id = ? and moduleId = ? ", new String[]{id, moduleId});
    }

    public int countFuncsByModule(String moduleId) {
        if (StringUtil.isBlank(moduleId))
            return 0;
        SQLiteTemplate st = SQLiteTemplate.newInstance(database, false);
        // Removes every function of the module, after a blank module has already returned 0.
        return st.deleteWithLog("oa_func", "moduleId = ? ", new String[]{moduleId});
    }



    public List<Module> getFuncGroups() {
        SQLiteTemplate st = SQLiteTemplate.newInstance(database, false);
        String sql = "select * from oa_func_Group order by _id ";

        List<Module> ms = st.queryList(new SQLiteTemplate.RowMapper<Module>() {
            @Override
            public Module mapRow(Cursor cursor, int rowNum) {
                Module m = new Module();
                m.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                m.setModuleId(cursor.getString(cursor.getColumnIndex("moduleId")));
                m.setTitleId(cursor.getString(cursor.getColumnIndex("titleId")));
                m.setRows(cursor.getInt(cursor.getColumnIndex("rows")));
                return m;
            }
        }, sql, null);
        return ms;
    }
    public List<LanguageEntry> getLanguages() {
        SQLiteTemplate st = SQLiteTemplate.newInstance(database, false);
        String sql = "select * from language_list order by _id ";

        List<LanguageEntry> ms = st.queryList(new SQLiteTemplate.RowMapper<LanguageEntry>() {
            @Override
            public LanguageEntry mapRow(Cursor cursor, int rowNum) {
                LanguageEntry entry = new LanguageEntry();
                entry.notifyChanged(cursor.getInt(cursor.getColumnIndex("_id")));
                entry.setMsgId(cursor.getString(cursor.getColumnIndex("msgId")));

                // msgId is read a second time to serve as the cache key.
                String msgId = cursor.getString(cursor.getColumnIndex("msgId"));
                entry.setCn(cursor.getString(cursor.getColumnIndex("zh-cn")));
                entry.setTw(cursor.getString(cursor.getColumnIndex("zh-tw")));
                entry.setEn(cursor.getString(cursor.getColumnIndex("en")));
                entry.setJp(cursor.getString(cursor.getColumnIndex("jp")));
                entry.setUpdateTime(cursor.getString(cursor.getColumnIndex("updateTime")));
                // Rows arrive ordered by _id, so when msgIds repeat the cache ends with the
                // highest-_id row while the list keeps all of them.
                languageCache.put(msgId, entry);
                return entry;
            }
        }, sql, null);
        return ms;
    }
    /**
     * 获取子列表的所有功能
     */
    public List<MenuItemInfo> getFuncs() {
        SQLiteTemplate st = SQLiteTemplate.newInstance(database, false);
        // Only the ChannelService module is read, with names left as stored. getFuncsByModule is
        // the variant that localizes names.
        String sql = "select * from oa_func where moduleId = 'ChannelService' order by id ";
        List<MenuItemInfo> funcs = st.queryList(new SQLiteTemplate.RowMapper<MenuItemInfo>() {
            @Override
            public MenuItemInfo mapRow(Cursor cursor, int rowNum) {
                MenuItemInfo info = new MenuItemInfo();
                info.setId(cursor.getInt(cursor.getColumnIndex("id")));
                info.setOaFuncId(cursor.getString(cursor.getColumnIndex("oa_func_id")));
                info.setName(cursor.getString(cursor.getColumnIndex("display_name")));
                info.setImageUrl(cursor.getString(cursor.getColumnIndex("img_url")));
                info.setActionUrl(cursor.getString(cursor.getColumnIndex("action_uri")));
                info.setLabel(cursor.getInt(cursor.getColumnIndex("label")));
                info.setExpireDate(cursor.getString(cursor.getColumnIndex("expireDate")));
                info.setModuleId(cursor.getString(cursor.getColumnIndex("moduleId")));
                return info;
            }
        }, sql, null);
        return funcs;
    }

    public static String localizeName(OaMenuManager2 manager, String name) {
        // Static entry point used by the row mapper in getFuncsByModule, which passes
        // OaMenuManager2.this.
        return manager.getMenuName(name);
    }

    public final String getMenuName(String name) {
        Logger.log(Log.DEBUG, "OaMenuManager.getMenuNameByName-----name" + name);
        // name is first tried as a msgId in language_list. The cache is consulted only when the
        // database has no row.
        LanguageEntry languageEntry = getLanguageByMsgId(name);
        if (languageEntry == null) {
            languageEntry = languageCache.get(name);
        }
        if (languageEntry != null) {
            Logger.log(Log.DEBUG, "OaMenuManager.getMenuNameByName-----language" + SelranoUtil.getLanguageType());
            // The language codes cn, tw, en and ja pick the zh-cn, zh-tw, en and jp columns, and
            // any other code falls back to zh-cn. A null column value is returned as null.
            if (SelranoUtil.getLanguageType().equals("cn"))
                return languageEntry.getCn();
            else if (SelranoUtil.getLanguageType().equals("tw"))
                return languageEntry.getTw();
            else if (SelranoUtil.getLanguageType().equals("en"))
                return languageEntry.getEn();
            else if (SelranoUtil.getLanguageType().equals("ja"))
                return languageEntry.getJp();
            else
                return languageEntry.getCn();
        }
        Logger.log(Log.DEBUG, "OaMenuManager.getMenuNameByName-----return===" + name);
        // Reached when name is no known msgId, so it is treated as text in some language and
        // translated. If name equals a row's en text and the language type is cn, that row's zh-cn
        // text is returned. With no match, name comes back unchanged.
        LanguageEntry lg = findLanguageByAnyName(name);
        if (lg != null) {
            if (SelranoUtil.getLanguageType().equals("cn"))
                name = lg.getCn();
            else if (SelranoUtil.getLanguageType().equals("tw"))
                name = lg.getTw();
            else if (SelranoUtil.getLanguageType().equals("en"))
                name = lg.getEn();
            else if (SelranoUtil.getLanguageType().equals("ja"))
                name = lg.getJp();
            else
                name = lg.getCn();
        }
        return name;
    }

    public LanguageEntry getLanguageByMsgId(String msgId) {

        SQLiteTemplate st = SQLiteTemplate.newInstance(database, false);
        // When one msgId has several rows, the lowest _id is the one returned.
        String sql = "select * from language_list where msgId = ? order by _id ";
        List<LanguageEntry> entries = st.queryList(new SQLiteTemplate.RowMapper<LanguageEntry>() {
            @Override
            public LanguageEntry mapRow(Cursor cursor, int rowNum) {
                LanguageEntry entry = new LanguageEntry();
                entry.notifyChanged(cursor.getInt(cursor.getColumnIndex("_id")));
                entry.setMsgId(cursor.getString(cursor.getColumnIndex("msgId")));
                entry.setCn(cursor.getString(cursor.getColumnIndex("zh-cn")));
                entry.setEn(cursor.getString(cursor.getColumnIndex("en")));
                entry.setTw(cursor.getString(cursor.getColumnIndex("zh-tw")));
                entry.setJp(cursor.getString(cursor.getColumnIndex("jp")));
                entry.setUpdateTime(cursor.getString(cursor.getColumnIndex("updateTime")));
                return entry;
            }
        }, sql, new String[]{msgId});
        // A null or empty list gives null.
        if (entries != null && entries.size() > 0)
            return entries.get(0);
        return null;
    }

    public LanguageEntry findLanguageByAnyName(String name) {

        SQLiteTemplate st = SQLiteTemplate.newInstance(database, false);
        // The hyphenated column names are bracket-quoted so SQLite does not parse them as
        // subtractions. The same name is bound to all four placeholders, and the first match by
        // _id wins.
        String sql = "select * from language_list where [zh-cn] = ? or en = ? or [zh-tw] = ? or jp = ? order by _id ";
        List<LanguageEntry> entries = st.queryList(new SQLiteTemplate.RowMapper<LanguageEntry>() {
            @Override
            public LanguageEntry mapRow(Cursor cursor, int rowNum) {
                LanguageEntry entry = new LanguageEntry();
                entry.notifyChanged(cursor.getInt(cursor.getColumnIndex("_id")));
                entry.setMsgId(cursor.getString(cursor.getColumnIndex("msgId")));
                entry.setCn(cursor.getString(cursor.getColumnIndex("zh-cn")));
                entry.setEn(cursor.getString(cursor.getColumnIndex("en")));
                entry.setTw(cursor.getString(cursor.getColumnIndex("zh-tw")));
                entry.setJp(cursor.getString(cursor.getColumnIndex("jp")));
                entry.setUpdateTime(cursor.getString(cursor.getColumnIndex("updateTime")));
                return entry;
            }
        }, sql, new String[]{name, name, name, name});
        if (entries != null && entries.size() > 0)
            return entries.get(0);
        return null;
    }

    public MenuItemInfo getFuncById(String oaFuncId) {
        SQLiteTemplate st = SQLiteTemplate.newInstance(database, false);
        // The module is fixed to ChannelService, so the caller chooses only the function id.
        String sql = "select * from oa_func where moduleId = ? and oa_func_id = ?";
        return st.rawQueryObject(new SQLiteTemplate.RowMapper<MenuItemInfo>() {
            @Override
            public MenuItemInfo mapRow(Cursor cursor, int rowNum) {
                MenuItemInfo info = new MenuItemInfo();
                info.setId(cursor.getInt(cursor.getColumnIndex("id")));
                info.setOaFuncId(cursor.getString(cursor.getColumnIndex("oa_func_id")));
                info.setName(cursor.getString(cursor.getColumnIndex("display_name")));
                info.setImageUrl(cursor.getString(cursor.getColumnIndex("img_url")));
                info.setActionUrl(cursor.getString(cursor.getColumnIndex("action_uri")));
                info.setLabel(cursor.getInt(cursor.getColumnIndex("label")));
                info.setExpireDate(cursor.getString(cursor.getColumnIndex("expireDate")));
                info.setModuleId(cursor.getString(cursor.getColumnIndex("moduleId")));
                return info;
            }
        }, sql, new String[]{"ChannelService", oaFuncId});
    }

    public List<MenuItemInfo> getFuncsByModule(String moduleId) {
        SQLiteTemplate st = SQLiteTemplate.newInstance(database, false);
        String sql = "select * from oa_func where moduleId = ? order by id  ";
        return st.queryList(new SQLiteTemplate.RowMapper<MenuItemInfo>() {
            @Override
            public MenuItemInfo mapRow(Cursor cursor, int rowNum) {
                MenuItemInfo info = new MenuItemInfo();
                info.setId(cursor.getInt(cursor.getColumnIndex("id")));
                info.setOaFuncId(cursor.getString(cursor.getColumnIndex("oa_func_id")));
                // Each row's display_name is localized through getMenuName, which can run up to
                // two more language_list queries per row while this cursor is open.
                info.setName(OaMenuManager2.localizeName(OaMenuManager2.this, cursor.getString(cursor.getColumnIndex("display_name"))));
                info.setImageUrl(cursor.getString(cursor.getColumnIndex("img_url")));
                info.setActionUrl(cursor.getString(cursor.getColumnIndex("action_uri")));
                info.setLabel(cursor.getInt(cursor.getColumnIndex("label")));
                info.setExpireDate(cursor.getString(cursor.getColumnIndex("expireDate")));
                info.setModuleId(cursor.getString(cursor.getColumnIndex("moduleId")));
                return info;
            }
        }, sql, new String[]{moduleId});
    }

    public boolean funcExists(String oafuncId, String moduleId) {
        SQLiteTemplate st = SQLiteTemplate.newInstance(database, false);
        String sql = "select id  from oa_func where oa_func_id= ? and moduleId = ?";
        // A count above zero means the id and module pair is present.
        return st.countRows(sql, new String[]{oafuncId, moduleId}) > 0;
    }

    public final boolean groupExists(String moduleId) {
        SQLiteTemplate st = SQLiteTemplate.newInstance(database, false);
        String sql = "select moduleId  from oa_func_Group where moduleId= ? ";
        return st.countRows(sql, new String[]{moduleId}) > 0;
    }

    public boolean languageExists(String msgId) {
        SQLiteTemplate st = SQLiteTemplate.newInstance(database, false);
        String sql = "select msgId  from language_list where msgId= ? ";
        return st.countRows(sql, new String[]{msgId}) > 0;
    }

    public long saveFunc(MenuItemInfo item) {
        SQLiteTemplate st = SQLiteTemplate.newInstance(database, false);
        // The existence test and the write are separate statements, keyed on oa_func_id plus
        // moduleId. The update path returns update2's int widened to long, and the insert path
        // returns the insert result.
        if (funcExists(item.getOaFuncId(), item.getModuleId())) {
            ContentValues cv = new ContentValues();
            cv.put("oa_func_id", item.getOaFuncId());
            cv.put("display_name", item.getName());
            cv.put("img_url", item.getImageUrl());
            cv.put("action_uri", item.getActionUrl());
            cv.put("label", item.getLabel());
            cv.put("expireDate", item.getExpireDate());
            cv.put("moduleId", item.getModuleId());
            return st.update2("oa_func", cv, "oa_func_id = ? and moduleId = ?", new String[]{item.getOaFuncId(), item.getModuleId()});
        } else {
            ContentValues cv = new ContentValues();
            cv.put("oa_func_id", item.getOaFuncId());
            cv.put("display_name", item.getName());
            cv.put("img_url", item.getImageUrl());
            cv.put("action_uri", item.getActionUrl());
            cv.put("label", item.getLabel());
            cv.put("expireDate", item.getExpireDate());
            cv.put("moduleId", item.getModuleId());
            return st.insert("oa_func", cv);
        }
    }

    public long saveFuncGroup(Module group) {
        SQLiteTemplate st = SQLiteTemplate.newInstance(database, false);
        // Groups are keyed on moduleId alone.
        if (groupExists(group.getModuleId())) {
            ContentValues cv = new ContentValues();
            cv.put("moduleId", group.getModuleId());
            cv.put("titleId", group.getTitleId());
            cv.put("rows", group.getRows());
            return st.update2("oa_func_Group", cv, "moduleId = ? ", new String[]{group.getModuleId()});
        } else {
            ContentValues cv = new ContentValues();
            cv.put("moduleId", group.getModuleId());
            cv.put("titleId", group.getTitleId());
            cv.put("rows", group.getRows());
            return st.insert("oa_func_Group", cv);
        }
    }

    public long saveLanguage(LanguageEntry entry) {
        SQLiteTemplate st = SQLiteTemplate.newInstance(database, false);
        // Language rows are keyed on msgId.
        if (languageExists(entry.getMsgId())) {
            ContentValues cv = new ContentValues();
            cv.put("msgId", entry.getMsgId());
            // The brackets quote the hyphenated column names, as in findLanguageByAnyName.
            cv.put("[zh-cn]", entry.getCn());
            cv.put("en", entry.getEn());
            cv.put("[zh-tw]", entry.getTw());
            cv.put("jp", entry.getJp());
            cv.put("updateTime", entry.getUpdateTime());
            // The cache is updated before the write, whatever the write's result.
            languageCache.put(entry.getMsgId(), entry);
            return st.update2("language_list", cv, "msgId = ? ", new String[]{entry.getMsgId()});
        } else {
            ContentValues cv = new ContentValues();
            cv.put("msgId", entry.getMsgId());
            cv.put("[zh-cn]", entry.getCn());
            cv.put("en", entry.getEn());
            cv.put("[zh-tw]", entry.getTw());
            cv.put("jp", entry.getJp());
            cv.put("updateTime", entry.getUpdateTime());
            languageCache.put(entry.getMsgId(), entry);
            return st.insert("language_list", cv);
        }
    }

    public int saveFuncs(List<MenuItemInfo> items) {
        SQLiteTemplate st = SQLiteTemplate.newInstance(database, false);
        List<ContentValues> cvs = new ArrayList<>();
        // One ContentValues is built per item, in list order. An empty list passes an empty batch.
        for (MenuItemInfo item : items) {
            ContentValues cv = new ContentValues();
            cv.put("oa_func_id", item.getOaFuncId());
            cv.put("display_name", item.getName());
            cv.put("img_url", item.getImageUrl());
            cv.put("action_uri", item.getActionUrl());
            cv.put("label", item.getLabel());
            cv.put("expireDate", item.getExpireDate());
            cv.put("moduleId", item.getModuleId());
            cvs.add(cv);
        }
        // The where clause binds oa_func_id and fixes moduleId to ChannelService, whatever
        // moduleId each item carries. oa_func_id is named as the key column.
        return st.upsertBatch("oa_func", cvs, "oa_func_id=? and moduleId = 'ChannelService'", new String[]{"oa_func_id"});
    }

    public List<MenuItemInfo> getMenuItems() {

        // Returns getFuncs' ChannelService list, with names left unlocalized.
        return getFuncs();

    }

    public int saveMenuItems(List<MenuItemInfo> items) {

        // Passes the items to saveFuncs' batch upsert and returns its count.
        return saveFuncs(items);

    }

    /** Removes the functions of one block (module). */

    public int removeBlock(String moduleId) {

        // Runs the same delete as countFuncsByModule but with no blank check, so the moduleId is
        // always bound.
        return SQLiteTemplate.newInstance(database, false).deleteWithLog("oa_func", "moduleId = ?", new String[]{moduleId});

    }
}
