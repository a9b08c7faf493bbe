package app.util;

import android.app.Activity;

public class NfcHelper {
	private final Activity activity;

	public NfcHelper(Activity activity) {
		this.activity = activity;
	}
}
