package util;

import android.content.Context;

import app.model2.ConfigOptions;
import app.util.SelranoUtil;

/** The signed-in account under the name AccountHelper; see app.util.SelranoUtil. */
public class AccountHelper extends SelranoUtil {
	/** The login settings' preferences. */
	public static final String PREFERENCE_NAME = PREFS_NAME, PREFERENCES_NAME = PREFS_NAME;

	/** "cn", "tw", "en" or "ja". */
	public static String getLanguage() {
		return getLanguageType();
	}

	public static String getLocaleCode() {
		return getLanguageType();
	}

	public static void saveFingerprintLogin(Context context, String userName, String password, boolean useFingerprint, boolean saveLoginTime) {
		saveFingerPrintLogin(context, userName, password, useFingerprint, saveLoginTime);
	}

	/** The user settings, which hold the screen lock. */
	public static ConfigOptions getLockConfig(Context context) {
		return loadUserSettings(context);
	}

	/** A file server path as a full URL. */
	public static String getFullUrl(String path) {
		return compressImagePath(path, false);
	}

	/** A head image path as a full URL of its small copy. */
	public static String getHeadUrl(String path) {
		return completeImagePath(path);
	}

	/** The server's administrator account. */
	public static boolean isAdmin(Context context, String jid) {
		return "admin".equalsIgnoreCase(StringUtil.getUserPart(jid));
	}
}
