package util;

import android.content.Context;

import app.dialog.DialogHelper;

/** Dialogs under the name AlertDialogHelper; see app.dialog.DialogHelper. */
public class AlertDialogHelper extends DialogHelper {
	public AlertDialogHelper(Context context) {
		super(context);
	}
}
