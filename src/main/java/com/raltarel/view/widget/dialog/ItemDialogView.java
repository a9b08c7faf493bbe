package com.raltarel.view.widget.dialog;

import android.content.Context;

import app.ui.view.AlertDialogView;

/**
 * Dialog content view: the AlertDialogView body (title, message, spinner, edit box, buttons or a
 * list of clickable items) under the name the screens use.
 */
public class ItemDialogView extends AlertDialogView {

    public ItemDialogView(Context context) {
        super(context);
    }
}
