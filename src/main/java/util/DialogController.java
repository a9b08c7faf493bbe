package util;

import android.content.Context;

import app.dialog.DialogHelper;

/**
 * The dialog helper (alert, progress and view dialogs, dismissAll) under the name the meeting-in-progress screen
 * uses.
 */
public class DialogController extends DialogHelper {

    public DialogController(Context context) {
        super(context);
    }
}
