package app.util;

import android.app.Activity;
import android.view.ViewGroup;

/** Lays the signed-in user's watermark over a screen that shows shared content. */
public class ActivityHelper {
	private final Activity activity;

	public ActivityHelper(Activity activity) {
		this.activity = activity;
		SelranoUtil.addWindowView(activity, SelranoUtil.createSelfCard(activity), (ViewGroup) activity.getWindow().getDecorView());
	}
}
