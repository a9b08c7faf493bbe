/*
 * Stores one integer flag per login user in a need_safe_login table. The table lives in a per-user
 * database named with the same environment-prefix scheme that MallStore uses. A lazily created
 * shared instance sets the static database field, and both methods key the row by the current
 * login user name, read from the app-wide context.
 */
package app.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.database.DatabaseManager;
import app.database.SQLiteTemplate;
import app.util.SelranoUtil;

import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.util.civetjni.ConfigProperty;

public class SafeLoginStore {
    public static SafeLoginStore instance = null;
    /**
     * Holds the database name computed by the constructor; the DatabaseManager itself goes into
     * the static field.
     */
    public String dbName=null;
    public static DatabaseManager database = null;

    public SafeLoginStore(Context mContext) {
        if (ConfigProperty.resolveWsUrl().toLowerCase().contains("qa")) {
            dbName = "ite" + SelranoUtil.getLoginConfig(mContext).getUserName();
        } else if(ConfigProperty.resolveWsUrl().contains("10.134")) {
            dbName = "internal"+SelranoUtil.getLoginConfig(mContext).getUserName();
        }else {
            dbName = SelranoUtil.getLoginConfig(mContext).getUserName();
        }

        SafeLoginStore.database = DatabaseManager.getInstance(mContext, dbName);
    }

    /**
     * 获取SafeLoginStore单例
     *
     * @param mContext
     * @return SafeLoginStore
     */
    public static SafeLoginStore getInstance(Context mContext) {
        if (instance == null) {
            instance = new SafeLoginStore(mContext);
        }
        return instance;
    }

    /**
     * Reads needsafelogin for the current user. The mContext argument is not used; the user name
     * comes from AppContext. When no row matches, the result is 0.
     */
    public Integer getNeedSafeLogin(Context mContext) {
        SQLiteTemplate template = SQLiteTemplate.newInstance(database, false);
        String sql = "select * from need_safe_login where username =?";
        String[] selectionArgs = new String[]{(SelranoUtil.getLoginConfig(AppContext.getAppContext()).getUserName())};
        SQLiteTemplate.RowMapper<Integer> rmm = new SQLiteTemplate.RowMapper<Integer>() {
            @Override
            public Integer mapRow(Cursor c, int rowNum) {
                return c.getInt(c.getColumnIndex("needsafelogin"));
            }
        };
        Integer needSafeLogin = template.rawQueryObject(rmm, sql, selectionArgs);
        return (needSafeLogin == null ? 0 : needSafeLogin);
    }

    /**
     * Writes the flag with username as the key column given to upsertByKey, so repeated saves for
     * one user target the same row. The value returned by upsertByKey is passed through unchanged.
     */
    public long saveNeedSafeLogin(int needSafeLogin) {
        SQLiteTemplate template = SQLiteTemplate.newInstance(database, false);
        ContentValues value = new ContentValues();
        value.put("needsafelogin", needSafeLogin);
        value.put("username", (SelranoUtil.getLoginConfig(AppContext.getAppContext()).getUserName()));
        long i = template.upsertByKey("need_safe_login", value, "username");
        return i;
    }

}
