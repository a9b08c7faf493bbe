package app.util;

import android.app.Dialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The dialogs a screen shows during one task, closed together when the task ends.
 */
public class DialogGroup {
	public final List<Dialog> dialogs = new ArrayList<Dialog>();

	public void dismissAll() {
		for (Dialog dialog : dialogs) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}
		dialogs.clear();
	}
}
