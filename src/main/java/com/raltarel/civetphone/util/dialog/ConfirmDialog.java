package com.raltarel.civetphone.util.dialog;

import android.content.Context;

import app.dialog.DialogHelper;

/**
 * The dialog helper under the name the mood screens use for their delete confirmation
 * (show(title, message, cancel, confirm, okListener, cancelListener), dismiss).
 */
public class ConfirmDialog extends DialogHelper {

    public ConfirmDialog(Context context) {
        super(context);
    }
}
