package util;

import android.content.Context;

import app.dialog.DialogHelper;

/**
 * The dialog helper (alert, progress and view dialogs, dismissAll) under the name the about screen's update notice
 * uses.
 */
public class CustomDialog extends DialogHelper {

    public CustomDialog(Context context) {
        super(context);
    }
}
