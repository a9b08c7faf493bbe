package com.raltarel.civetphone.app.service;

import android.app.Service;

import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.model.bean.LoginConfig;
import com.raltarel.civetphone.util.AccountUtil;
import com.raltarel.civetphone.util.LoginConfigManager;

/**
 * Base of the chat services that SelranoUtil.startService starts after sign-in: they work on the
 * shared chat connection for the signed-in account.
 */
public abstract class BaseChatService extends Service {

    public AppContext appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = (AppContext) getApplication();
    }

    /** The stored sign-in settings (account, password, auto-login). */
    public LoginConfig getLoginConfig() {
        return LoginConfigManager.getLoginConfig(this);
    }

    /** The signed-in account (its jid, user name, domain). */
    public AccountUtil getAccount() {
        return AccountUtil.getInstance(this);
    }
}
