package app.util;

import android.content.Context;

import app.dialog.DialogHelper;

/** Dialogs under the name PictureDialogHelper; see app.dialog.DialogHelper. */
public class PictureDialogHelper extends DialogHelper {
	public PictureDialogHelper(Context context) {
		super(context);
	}
}
