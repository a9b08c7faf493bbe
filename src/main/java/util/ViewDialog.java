package util;

import android.content.Context;

import app.dialog.DialogHelper;

/**
 * The dialog helper (alert, progress and view dialogs, dismissAll) under the name the find-password screen
 * uses.
 */
public class ViewDialog extends DialogHelper {

    public ViewDialog(Context context) {
        super(context);
    }
}
