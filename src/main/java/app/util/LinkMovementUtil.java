package app.util;

import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;

/** The one link movement method that text views with clickable spans share. */
public class LinkMovementUtil {
	public static MovementMethod getInstance() {
		return LinkMovementMethod.getInstance();
	}
}
