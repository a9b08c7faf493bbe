package com.raltarel.civetphone.view.widget.dialog;

import android.content.Context;

import app.ui.view.AlertDialogView;

/**
 * A centred progress dialog view: AlertDialogView's spinner with its message (setCenterProgressDialog).
 */
public class ProgressDialogView extends AlertDialogView {

    public ProgressDialogView(Context context) {
        super(context);
    }
}
