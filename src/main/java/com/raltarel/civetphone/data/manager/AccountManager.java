package com.raltarel.civetphone.data.manager;

import android.content.Context;

import com.raltarel.civetphone.app.AppContext;

import app.model2.PreferenceConfig;
import app.util.SelranoUtil;
import util.StringUtil;

/** The signed-in account: its stored sign-in settings and its jid. */
public class AccountManager {

	public static AccountManager instance;
	public Context context;

	public AccountManager(Context context) {
		this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
	}

	public static AccountManager getInstance(Context context) {
		if (instance == null) {
			instance = new AccountManager(context);
		}
		return instance;
	}

	public static AccountManager getInstance() {
		return getInstance(AppContext.getAppContext());
	}

	/** The signed-in account's settings. */
	public static PreferenceConfig getAccount(Context context) {
		return SelranoUtil.getLoginConfig(context);
	}

	public PreferenceConfig getAccount() {
		return getAccount(context);
	}

	/** The signed-in account's bare jid. */
	public String getCurrentJid() {
		PreferenceConfig config = getAccount(context);
		return StringUtil.buildJid(config.getUsername(), config.getServerName());
	}
}
