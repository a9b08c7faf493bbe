package com.raltarel.civetphone.view.widget;

import android.content.Context;

import app.ui.view.AlertDialogView;

/**
 * Dialog content view of the screens' confirm, edit and progress dialogs: the AlertDialogView
 * body (title, message, spinner, edit box, buttons) under the name the screens use.
 */
public class ProgressDialog2 extends AlertDialogView {

    public ProgressDialog2(Context context) {
        super(context);
    }
}
