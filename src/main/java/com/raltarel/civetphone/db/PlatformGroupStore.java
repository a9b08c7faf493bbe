package com.raltarel.civetphone.db;

import android.content.Context;
import android.database.Cursor;

import java.util.List;

import app.database.SQLiteTemplate;
import app.model2.SubscribeMainBean;

/** The kept public service platforms by their catalog (see PublicPlatformStore). */
public class PlatformGroupStore extends PublicPlatformStore {

    public static PlatformGroupStore instance;

    public PlatformGroupStore(Context context) {
        super(context);
    }

    public static synchronized PlatformGroupStore getInstance(Context context) {
        if (instance == null) {
            instance = new PlatformGroupStore(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    static final SQLiteTemplate.RowMapper<SubscribeMainBean> PLATFORM_MAPPER = new SQLiteTemplate.RowMapper<SubscribeMainBean>() {
        @Override
        public SubscribeMainBean mapRow(Cursor c, int rowNum) {
            SubscribeMainBean platform = new SubscribeMainBean();
            platform.setUserJid(c.getString(c.getColumnIndex("public_id")));
            platform.setSubContent(c.getString(c.getColumnIndex("public_name")));
            platform.setSubSummary(c.getString(c.getColumnIndex("public_description")));
            platform.setImageName(c.getString(c.getColumnIndex("public_icon_name")));
            platform.setStatus(c.getString(c.getColumnIndex("public_organization")));
            platform.setPageSize(c.getInt(c.getColumnIndex("public_accept_message")));
            return platform;
        }
    };

    /** The catalogs that hold platforms, in the order they were kept. */
    public List getGroupNames() {
        return template().rawQueryList(new SQLiteTemplate.RowMapper<String>() {
            @Override
            public String mapRow(Cursor c, int rowNum) {
                return c.getString(0);
            }
        }, "select public_group_name from public_platform_info group by public_group_name order by min(_id)", null);
    }

    public List getPlatforms(String groupName) {
        return template().rawQueryList(PLATFORM_MAPPER, "select * from public_platform_info where public_group_name = ? order by _id",
                new String[]{groupName});
    }

    public List getAllPlatforms() {
        return template().rawQueryList(PLATFORM_MAPPER, "select * from public_platform_info order by _id", null);
    }
}
