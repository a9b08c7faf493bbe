package com.raltarel.civetphone.util;

import android.content.Context;

import app.util.SelranoUtil;

/** The signed-in account and the user's preferences under the name AccountUtils; see AccountUtil. */
public class AccountUtils extends AccountUtil {
	/** The user's own preferences file, known once getValue or saveValue has read it. */
	public static String prefsName;

	public static <E> E getValue(Context context, String key, Class<E> type) {
		E value = SelranoUtil.getPreferenceValue(context, key, type);
		prefsName = SelranoUtil.userPrefsName;
		return value;
	}

	public static boolean saveValue(Context context, String key, Object value) {
		boolean saved = SelranoUtil.saveUserPreference(context, key, value);
		prefsName = SelranoUtil.userPrefsName;
		return saved;
	}
}
