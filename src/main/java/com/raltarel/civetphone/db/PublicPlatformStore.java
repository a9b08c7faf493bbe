package com.raltarel.civetphone.db;

import android.content.ContentValues;
import android.content.Context;

import com.raltarel.civetphone.data.local.UserDatabase;

import java.util.ArrayList;
import java.util.List;

import app.database.SQLiteTemplate;
import app.model2.SubscribeMainBean;

/**
 * The public service platforms kept on the device, each under the catalog (sort) it is listed in
 * (public_platform_info of the chat database).
 */
public class PublicPlatformStore {

    public Context context;

    public PublicPlatformStore(Context context) {
        this.context = context;
    }

    /** The signed-in account's database; it drops its old public_platform_info in an upgrade, so the store makes it again in its first shape. */
    public SQLiteTemplate template() {
        UserDatabase.template(context).execute("create table if not exists [public_platform_info]([_id] integer primary key autoincrement,"
                + "[public_id] NVARCHAR, [public_name] NVARCHAR, [public_group_name] NVARCHAR, [public_description] NVARCHAR,"
                + " [public_icon_name] NVARCHAR, [history_message_title] NVARCHAR, [public_organization] NVARCHAR,"
                + "[public_accept_message] INT Default 1)");
        return UserDatabase.template(context);
    }

    /** Keeps the platforms as the server lists them now, grouped by their catalog's name. */
    public void saveAll(List<String> groupNames, List<List<SubscribeMainBean>> groups) {
        template().delete("public_platform_info", null, null);
        List<ContentValues> rows = new ArrayList<ContentValues>();
        for (int i = 0; i < groupNames.size(); i++) {
            for (SubscribeMainBean platform : groups.get(i)) {
                ContentValues row = new ContentValues();
                row.put("public_id", platform.getUserJid());
                row.put("public_name", platform.getSubContent());
                row.put("public_group_name", groupNames.get(i));
                row.put("public_description", platform.getSubSummary());
                row.put("public_icon_name", platform.getImageName());
                row.put("public_organization", platform.getStatus());
                row.put("public_accept_message", platform.getPageSize());
                rows.add(row);
            }
        }
        template().insertAll("public_platform_info", rows);
    }
}
