package com.raltarel.civetphone.view.widget;

import android.content.Context;

import app.ui.view.AlertDialogView;

/**
 * A message dialog view: AlertDialogView's title, message and buttons.
 */
public class MessageDialog extends AlertDialogView {

    public MessageDialog(Context context) {
        super(context);
    }
}
