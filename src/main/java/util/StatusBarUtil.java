package util;

import android.content.Context;

/** The height of the system status bar in pixels (0 when the system has none). */
public class StatusBarUtil {
	public static int getStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}
}
