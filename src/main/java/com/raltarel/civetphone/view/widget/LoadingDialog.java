package com.raltarel.civetphone.view.widget;

import android.content.Context;

import app.ui.view.AlertDialogView;

/**
 * A centred progress dialog view: AlertDialogView's spinner with its message (setCenterProgressDialog).
 */
public class LoadingDialog extends AlertDialogView {

    public LoadingDialog(Context context) {
        super(context);
    }
}
