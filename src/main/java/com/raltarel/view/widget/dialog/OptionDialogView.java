package com.raltarel.view.widget.dialog;

import android.content.Context;

import app.ui.view.AlertDialogView;

/**
 * Dialog content view of the chat screen's two-option dialogs (send or not, photo or album):
 * the AlertDialogView body with its buttons.
 */
public class OptionDialogView extends AlertDialogView {

    public OptionDialogView(Context context) {
        super(context);
    }
}
