package store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.raltarel.civetphone.data.local.UserDatabase;

import java.util.List;

import app.database.SQLiteTemplate;
import model.ChannelInfo;

/** The service channels (public services) last synced, in the user's database (channel_info). */
public class ChannelDao {

    public static ChannelDao instance;
    public Context context;

    public ChannelDao(Context context) {
        this.context = context;
        template().execute("create table if not exists [channel_info] ([jid] NVARCHAR NOT NULL PRIMARY KEY,"
                + " [name] NVARCHAR, [icon] NVARCHAR, [show_in_more] NVARCHAR)");
    }

    public static synchronized ChannelDao getInstance(Context context) {
        if (instance == null) {
            instance = new ChannelDao(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public SQLiteTemplate template() {
        return UserDatabase.template(context);
    }

    public void clear() {
        template().execute("delete from channel_info");
    }

    public void saveChannels(List<ChannelInfo> channels) {
        if (channels == null) {
            return;
        }
        SQLiteTemplate st = template();
        for (ChannelInfo channel : channels) {
            ContentValues values = new ContentValues();
            values.put("jid", channel.getJid());
            values.put("name", channel.getName());
            values.put("icon", channel.getIcon());
            values.put("show_in_more", channel.getShowInMore());
            st.upsertByKey("channel_info", values, "jid");
        }
    }

    public List<ChannelInfo> getChannels() {
        return template().queryList(new SQLiteTemplate.RowMapper<ChannelInfo>() {
            @Override
            public ChannelInfo mapRow(Cursor c, int rowNum) {
                ChannelInfo channel = new ChannelInfo();
                channel.setJid(c.getString(c.getColumnIndex("jid")));
                channel.setName(c.getString(c.getColumnIndex("name")));
                channel.setIcon(c.getString(c.getColumnIndex("icon")));
                channel.setShowInMore(c.getString(c.getColumnIndex("show_in_more")));
                return channel;
            }
        }, "select * from channel_info", null);
    }
}
