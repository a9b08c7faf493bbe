package util;

import android.content.Context;

import app.dialog.DialogHelper;

/**
 * The dialog helper (alert, progress and view dialogs, dismissAll) under the name the meeting screens' phone-number choice (showChooseDialog)
 * uses.
 */
public class ChooseDialog extends DialogHelper {

    public ChooseDialog(Context context) {
        super(context);
    }
}
