package util;

import android.content.Context;

import app.dialog.DialogHelper;

/** Dialogs under the name PopupHelper; see app.dialog.DialogHelper. */
public class PopupHelper extends DialogHelper {
	public PopupHelper(Context context) {
		super(context);
	}
}
