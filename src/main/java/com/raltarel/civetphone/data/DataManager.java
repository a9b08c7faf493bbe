package com.raltarel.civetphone.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.raltarel.civetphone.data.dao.AppInfoDao;
import com.raltarel.civetphone.data.local.UserDatabase;

import java.util.ArrayList;
import java.util.List;

import app.database.SQLiteTemplate;
import app.model2.LabelHolder2;

/**
 * The game zone's stored games and apps (type 1 games, 2 apps; see AppInfoDao) and the banner
 * pictures of each type (the chat database's app_advertisement_info, ad_type = the type).
 */
public class DataManager {

    public static DataManager instance;
    public Context context;

    public DataManager(Context context) {
        this.context = context;
    }

    public static synchronized DataManager getInstance(Context context) {
        if (instance == null) {
            instance = new DataManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    /** The installed ones of the type (the grid at the top). */
    public List getTopItems(int type) {
        return AppInfoDao.getInstance(context).findByType(type, true);
    }

    /** The ones of the type not installed yet (the list). */
    public List getItems(int type) {
        return AppInfoDao.getInstance(context).findByType(type, false);
    }

    public List getPages(int type) {
        return UserDatabase.template(context).rawQueryList(new SQLiteTemplate.RowMapper<LabelHolder2>() {
            @Override
            public LabelHolder2 mapRow(Cursor c, int rowNum) {
                LabelHolder2 page = new LabelHolder2();
                page.label = c.getString(0);
                return page;
            }
        }, "select ad_image_name from app_advertisement_info where ad_type = ? order by _id", new String[]{String.valueOf(type)});
    }

    /** Keeps the type's banner pictures in place of the ones it had. */
    public void savePages(int type, List<String> pictures) {
        SQLiteTemplate template = UserDatabase.template(context);
        template.delete("app_advertisement_info", "ad_type = ?", new String[]{String.valueOf(type)});
        List<ContentValues> rows = new ArrayList<ContentValues>();
        for (String picture : pictures) {
            ContentValues row = new ContentValues();
            row.put("ad_image_name", picture);
            row.put("ad_type", type);
            rows.add(row);
        }
        template.insertAll("app_advertisement_info", rows);
    }

    /** Every stored game, installed or not. */
    public List getGames() {
        List games = getTopItems(1);
        games.addAll(getItems(1));
        return games;
    }
}
