package com.raltarel.civetphone.util;

import android.content.Context;

import app.dialog.DialogHelper;

/** Dialogs under the name LoadingHelper; see app.dialog.DialogHelper. */
public class LoadingHelper extends DialogHelper {
	public LoadingHelper(Context context) {
		super(context);
	}
}
