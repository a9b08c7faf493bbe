/*
 * Runs r on the view's next animation frame via PostAnimationHelper.
 */
package app.contacts.ui;

import android.view.View;

public class AnimationCompat {
	public static void post(View rootView, Runnable r) {
		PostAnimationHelper.post(rootView, r);
	}
}
