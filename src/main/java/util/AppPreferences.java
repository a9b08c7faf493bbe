package util;

import android.content.Context;
import android.content.SharedPreferences;

/** The login settings' preferences as the token code reads them (see ActionSheetItem). */
public class AppPreferences extends ActionSheetItem {

	public AppPreferences(SharedPreferences prefs) {
		super(prefs);
	}

	public static AppPreferences getInstance(Context context) {
		return new AppPreferences(context.getSharedPreferences(AccountHelper.PREFS_NAME, Context.MODE_MULTI_PROCESS));
	}
}
