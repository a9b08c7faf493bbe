/*
 * Keeps the last update time as text for each subscribed theme id in the subscribe_theme_sub
 * table; saveTheme writes it and getThemeUpdateTime reads it. It follows the same lazy static
 * singleton pattern as the other stores. releaseInstance and reset both clear the instance, so the
 * next getInstance rebuilds it and re-reads the login config; the static database keeps its last
 * value until then.
 */
package app.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.database.DatabaseManager;
import app.database.SQLiteTemplate;
import app.model2.CountLabel;
import app.util.SelranoUtil;
import com.raltarel.civetphone.util.civetjni.ConfigProperty;

/**
 * 单件模式
 * 功能：订阅主题Dao数据库操作类
 */
public class SubscribeThemeDao2 {

    public static SubscribeThemeDao2 instance;

    public static DatabaseManager database;

    /**
     * 构造方法
     *
     * @param context context
     */
    public SubscribeThemeDao2(Context context) {
        String dbname = "";
        String url = ConfigProperty.resolveWsUrl();
        String url2 = url.toLowerCase();
        if (url2.contains("qa")) {
            dbname = "ite" + SelranoUtil.getLoginConfig(context).getDefaultTitle();
        } else if (ConfigProperty.resolveWsUrl().contains("10.134")) {
            dbname = "internal" + SelranoUtil.getLoginConfig(context).getDefaultTitle();
        } else {
            dbname = SelranoUtil.getLoginConfig(context).getDefaultTitle();
        }
        database = DatabaseManager.getInstance(context, dbname);
    }

    /**
     * 获取订阅主题的实例对象
     *
     * @param context context
     */
    public static SubscribeThemeDao2 getInstance(Context context) {
        if (instance == null) {
            instance = new SubscribeThemeDao2(context);
        }
        return instance;
    }

    /**
     * 释放实例
     */
    public void releaseInstance() {
        instance = null;
    }

    /**
     * 功能：查询订阅主题的更新时间
     *
     * @param catalogID 主题id
     */
    public String getThemeUpdateTime(int catalogID) {
        // All columns are selected but only updatetime is read; the int id is bound as text, so 42
        // becomes "42".
        String sql = "select * from subscribe_theme_sub where theme_id=?";
        return SQLiteTemplate.newInstance(database, false).rawQueryObject(new SQLiteTemplate.RowMapper<String>() {
            @Override
            public String mapRow(Cursor cursor, int rowId) {
                String updateTime = cursor.getString(cursor.getColumnIndex("updatetime"));
                return updateTime;
            }
        }, sql, new String[]{catalogID + ""});
    }

    /**
     * 功能：保存主题id、更新时间到数据库中。
     *
     * @param theme 主题
     */
    public void saveTheme(CountLabel theme) {
        SQLiteTemplate template = SQLiteTemplate.newInstance(database, false);
        ContentValues values = new ContentValues();
        // The count becomes theme_id and the label becomes updatetime; theme_id is given to
        // upsertByKey as the key column.
        values.put("theme_id", theme.getCount());
        values.put("updatetime", theme.getLabel());
        template.upsertByKey("subscribe_theme_sub", values, "theme_id");
    }

    /**
     * Same effect as releaseInstance.
     */
    public void reset() {

        instance = null;

    }
}
