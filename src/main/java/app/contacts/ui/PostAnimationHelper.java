package app.contacts.ui;

import android.annotation.TargetApi;
import android.view.View;

// uses methods not available pre-JellyBean
@TargetApi(16)
public class PostAnimationHelper {
	/**
	 * rootView must not be null; postOnAnimation exists only from API 16.
	 */
	public static void post(View rootView, Runnable r) {
		rootView.postOnAnimation(r);
	}
}
