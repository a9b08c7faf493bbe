package com.raltarel.civetphone.data.local;

import android.content.Context;

import app.database.DatabaseManager;
import app.database.SQLiteTemplate;
import app.util.SelranoUtil;
import com.raltarel.civetphone.util.civetjni.ConfigProperty;

/**
 * The signed-in user's database, named as the other stores name it (the account, prefixed "ite"
 * on the QA server and "internal" on the intranet one).
 */
public final class UserDatabase {

    private UserDatabase() {
    }

    public static DatabaseManager open(Context context) {
        String name = SelranoUtil.getLoginConfig(context).getAccountName();
        if (ConfigProperty.resolveWsUrl().toLowerCase().contains("qa")) {
            name = "ite" + name;
        } else if (ConfigProperty.resolveWsUrl().contains("10.134")) {
            name = "internal" + name;
        }
        return DatabaseManager.getInstance(context, name);
    }

    public static SQLiteTemplate template(Context context) {
        return SQLiteTemplate.newInstance(open(context), false);
    }
}
