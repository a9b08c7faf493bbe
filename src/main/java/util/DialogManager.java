package util;

import android.content.Context;

import app.dialog.DialogHelper;

/**
 * The dialog helper (alert, progress and view dialogs, dismissAll) under the name the password, sign-in and invite screens
 * uses.
 */
public class DialogManager extends DialogHelper {

    public DialogManager(Context context) {
        super(context);
    }
}
