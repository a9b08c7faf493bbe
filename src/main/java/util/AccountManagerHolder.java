package util;

import android.content.Context;

import app.model2.PreferenceConfig;
import app.util.SelranoUtil;

/** The signed-in account's stored login settings (account, password, ...); see SelranoUtil.getLoginConfig. */
public class AccountManagerHolder {

    public static PreferenceConfig get(Context context) {
        return SelranoUtil.getLoginConfig(context);
    }
}
