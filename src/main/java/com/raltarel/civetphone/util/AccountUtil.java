package com.raltarel.civetphone.util;

import android.content.Context;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.List;

import com.raltarel.civetphone.model.bean.AccountBean;
import com.raltarel.civetphone.model.bean.User;

import app.model2.ConfigOptions;
import app.model2.PreferenceConfig;
import app.store.ContacterManager;
import app.util.SelranoUtil;
import selrano.config.AppConstant;
import util.StringUtil;

/**
 * A snapshot of the signed-in account with the display settings that lists use; read from the
 * login config (SelranoUtil) and the screen. initState is -1 once the user has logged out. As the
 * chat list's AccountBean it carries when the hidden chats show again.
 */
public class AccountUtil extends AccountBean {
	public String account, userName, userId, loginId, jid, selranoNo, domain, server;
	/** listTextSize: list text size in sp for the font size level (small 0 .. largest 4). */
	public int initState, fontSizeLevel, screenWidth, screenHeight, listTextSize;

	public static AccountUtil getInstance(Context context) {
		return getConfig(context, false);
	}

	/** reload reads the login config again from the preferences. */
	public static AccountUtil getConfig(Context context, boolean reload) {
		PreferenceConfig c = SelranoUtil.loadLoginConfig(context, reload);
		AccountUtil a = new AccountUtil();
		a.account = c.getAccount();
		a.userName = c.getUserName();
		a.userId = c.getUserId();
		a.loginId = c.getLoginId();
		a.jid = c.getJid();
		a.selranoNo = c.getSelranoNo();
		a.domain = AppConstant.xmppServerName;
		a.server = AppConstant.xmppServerName;
		a.initState = c.getMode();
		String prefs = SelranoUtil.userPrefsName != null ? SelranoUtil.userPrefsName : "fsc_login_set";
		a.fontSizeLevel = Math.max(0, Math.min(4, context.getSharedPreferences(prefs, Context.MODE_PRIVATE).getInt("font_size_level", 1)));
		a.listTextSize = 14 + 2 * a.fontSizeLevel;
		a.hiddenResetTime = context.getSharedPreferences(prefs, Context.MODE_PRIVATE).getLong("hidden_reset_time", 0L);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		a.screenWidth = dm.widthPixels;
		a.screenHeight = dm.heightPixels;
		return a;
	}

	public static AccountUtil getConfig(Context context) {
		return getConfig(context, false);
	}

	public static AccountUtil getAccount(Context context, boolean reload) {
		return getConfig(context, reload);
	}

	public static AccountUtil getLoginConfig(Context context, boolean reload) {
		return getConfig(context, reload);
	}

	/** The login config itself. */
	public static PreferenceConfig getLoginConfig(Context context) {
		return SelranoUtil.getLoginConfig(context);
	}

	public static AccountUtil getAccountBean(Context context) {
		return getConfig(context, false);
	}

	public static AccountUtil getAccountBean(Context context, boolean reload) {
		return getConfig(context, reload);
	}

	public static AccountUtil getCurrentUser(Context context) {
		return getConfig(context, false);
	}

	public static AccountUtil getLoginInfo(Context context) {
		return getConfig(context, false);
	}

	public static ConfigOptions getUserSettings(Context context) {
		return SelranoUtil.loadUserSettings(context);
	}

	public static boolean putValue(Context context, String key, Object value) {
		return SelranoUtil.saveUserPreference(context, key, value);
	}

	public static String toAccount(String jid) {
		return StringUtil.getUserPart(jid);
	}

	/** The stored contact of the jid, or null. */
	public static User getUser(Context context, String jid) {
		return ContacterManager.getInstance(context).getUser(jid);
	}

	public static User findUser(Context context, String jid) {
		return getUser(context, jid);
	}

	/** The one-to-one contacts of the list (users or jids): no groups, public accounts or broadcasts. */
	public static List<Object> filterContacts(List<?> list) {
		List<Object> out = new ArrayList<>();
		for (Object o : list) {
			String jid = o instanceof User ? ((User) o).getJid() : String.valueOf(o);
			if (StringUtil.getChatType(jid) == AppConstant.ChatType.single) out.add(o);
		}
		return out;
	}

	public String getAccount() {
		return account;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserId() {
		return userId;
	}

	public String getJid() {
		return jid;
	}

	public String getSelranoNo() {
		return selranoNo;
	}
}
