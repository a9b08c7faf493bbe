package com.raltarel.civetphone.model.bean;

import android.content.Context;

import app.util.SelranoUtil;

/**
 * The signed-in account's settings under the name the sign-in and service code uses; the stored
 * settings (app.model2.PreferenceConfig) are one. The fields mirror what the setters of
 * PreferenceConfig store.
 */
public abstract class LoginConfig {

	public String username = "";
	public String loginId = "";
	public String password = "";
	public String domain = "";
	public boolean autoLogin;
	/** True after an explicit sign-out, until the next sign-in (the "first start" flag). */
	public boolean loggedOut = true;

	/** The settings of the signed-in account. */
	public static LoginConfig getInstance(Context context) {
		return SelranoUtil.getLoginConfig(context);
	}

	public abstract String getUsername();

	public abstract String getUserName();

	public abstract String getUserId();

	public abstract String getAccount();

	public abstract String getJid();

	public abstract String getPassword();

	public abstract boolean isAutoLogin();

	public abstract boolean isFirstStart();

	public abstract void setAccount(String account);

	public abstract void setUserId(String userId);

	public abstract void setSelranoNo(String selranoNo);

	public abstract void setPassword(String password);

	/** No sign-in since the first start or the last sign-out: the user has to sign in. */
	public boolean needsLogin() {
		return isFirstStart();
	}
}
