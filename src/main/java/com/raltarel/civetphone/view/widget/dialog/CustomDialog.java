package com.raltarel.civetphone.view.widget.dialog;

import android.content.Context;

import app.ui.view.AlertDialogView;

/**
 * Dialog content view (message, spinner, edit box, buttons) under the name the more page uses.
 */
public class CustomDialog extends AlertDialogView {

    public CustomDialog(Context context) {
        super(context);
    }
}
