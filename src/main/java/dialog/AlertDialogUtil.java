package dialog;

import android.content.Context;

import app.dialog.DialogHelper;

/** Dialogs under the name AlertDialogUtil; see app.dialog.DialogHelper. */
public class AlertDialogUtil extends DialogHelper {
	public AlertDialogUtil(Context context) {
		super(context);
	}
}
