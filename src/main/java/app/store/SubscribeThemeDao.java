/*
 * Caches subscription theme labels in the subscribe_theme table: saveThemes inserts one row per
 * label, getAllThemes reads them back and clearThemes empties the table. saveThemes deletes
 * nothing itself, so replacing the list means calling clearThemes first. The singleton and its
 * database follow the same first-call rule as the other stores, and release drops only the
 * instance.
 */
package app.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.database.DatabaseManager;
import app.database.SQLiteTemplate;
import app.model2.CountedLabel;
import app.util.SelranoUtil;

import com.raltarel.civetphone.util.civetjni.ConfigProperty;

import java.util.ArrayList;
import java.util.List;

public class SubscribeThemeDao {

    public static SubscribeThemeDao instance;
    public static DatabaseManager dbHelper;

    public SubscribeThemeDao(Context context) {
        String jid;
        // the database name carries a prefix for the qa and internal servers
        if (ConfigProperty.resolveWsUrl().toLowerCase().contains("qa")) {
            jid = "ite" + SelranoUtil.getLoginConfig(context).getUsername();
        } else if (ConfigProperty.resolveWsUrl().contains("10.134")) {
            jid = "internal" + SelranoUtil.getLoginConfig(context).getUsername();
        } else {
            jid = SelranoUtil.getLoginConfig(context).getUsername();
        }
        dbHelper = DatabaseManager.getInstance(context, jid);
    }

    public static SubscribeThemeDao getInstance(Context context) {
        if (instance == null) {
            instance = new SubscribeThemeDao(context);
        }
        return instance;
    }

    public void clearThemes() {
        SQLiteTemplate sqliteTemplate = SQLiteTemplate.newInstance(dbHelper, false);
        sqliteTemplate.clearTable("subscribe_theme");
    }

    public void saveThemes(List<CountedLabel> labelList) {
        SQLiteTemplate sqliteTemplate = SQLiteTemplate.newInstance(dbHelper, false);

        List<ContentValues> insertList = new ArrayList<ContentValues>();

        for (CountedLabel label : labelList) {
            ContentValues values = new ContentValues();
            // A label's count becomes sort_id and its text sub_title; _id is not set here and
            // comes back as the label's index.
            values.put("sort_id", label.getCount());
            values.put("sub_title", label.getLabel());

            insertList.add(values);
        }
        sqliteTemplate.insertAll("subscribe_theme", insertList);

    }

    public List<CountedLabel> getAllThemes() {
        SQLiteTemplate sqliteTemplate = SQLiteTemplate.newInstance(dbHelper, false);
        // Each row maps sub_title to the label, _id to its index and sort_id to its count; every
        // option after the table name is null.
        return sqliteTemplate.queryWithOptions(new SQLiteTemplate.RowMapper<CountedLabel>() {
                                                   @Override
                                                   public CountedLabel mapRow(Cursor cursor, int arg1) {
                                                       CountedLabel label = new CountedLabel();
                                                       label.setLabel(cursor.getString(cursor.getColumnIndex("sub_title")));
                                                       label.setIndex(cursor.getInt(cursor.getColumnIndex("_id")));
                                                       label.setCount(cursor.getInt(cursor.getColumnIndex("sort_id")));
                                                       return label;
                                                   }

                                               },
                "subscribe_theme", null, null, null, null, null, null, null);

    }

    public void release() {

        // dbHelper stays set; the next getInstance builds a new instance and reassigns it from the
        // login name at that time.
        instance = null;

    }
}
