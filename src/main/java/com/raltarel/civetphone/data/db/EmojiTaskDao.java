package com.raltarel.civetphone.data.db;

import android.content.ContentValues;
import android.content.Context;

import com.raltarel.civetphone.data.local.UserDatabase;
import com.raltarel.view.widget.emoji.bean.PicInfo;

/**
 * The emoji packages bought and still to be fetched (emoticon_url: the product, the package
 * name and the address it is fetched from).
 */
public class EmojiTaskDao {

    public static EmojiTaskDao instance;
    public Context context;

    public EmojiTaskDao(Context context) {
        this.context = context;
    }

    public static synchronized EmojiTaskDao getInstance(Context context) {
        if (instance == null) {
            instance = new EmojiTaskDao(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    /** Stores a bought package's picture info; the row id. */
    public long insert(PicInfo info) {
        ContentValues values = new ContentValues();
        values.put("product_id", info.getPactId());
        values.put("package_name", info.getPicId());
        values.put("package_url", info.getPicSrc());
        return UserDatabase.template(context).insert("emoticon_url", values);
    }
}
