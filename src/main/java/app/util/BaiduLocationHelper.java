package app.util;

import android.content.Context;

public class BaiduLocationHelper {
	private final Context context;

	public BaiduLocationHelper(Context context) {
		this.context = context;
	}
}
