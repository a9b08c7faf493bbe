package com.raltarel.civetphone.view.widget.dialog;

import android.content.Context;
import android.view.View;

import com.raltarel.civetphone.R;

import app.ui.view.AlertDialogView;

/**
 * Centred dialog content view of the contact and main screens: AlertDialogView's message, spinner,
 * edit box and buttons, plus the icon message and the two-button forms those screens call.
 */
public class CenterProgressDialog extends AlertDialogView {

    public CenterProgressDialog(Context context) {
        super(context);
    }

    /** Two buttons: left text and listener on the negative button, right on the positive one. */
    public void setDialogContent(String left, String right, View.OnClickListener leftListener,
                                 View.OnClickListener rightListener) {
        setButtons(left, right, leftListener, rightListener);
    }

    /** The message beside the dialog's alert icon, in place of the plain message. */
    public void setContentWithIcon(String message) {
        messageView.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);
        editText.setVisibility(View.GONE);
        editLine.setVisibility(View.GONE);
        showIcon(message, R.drawable.alertdialog_iv_icon);
    }

    /** Confirm and cancel buttons with their default texts. */
    public void setButtonListeners(View.OnClickListener confirmListener, View.OnClickListener cancelListener) {
        setButtons(context.getString(R.string.confirm), context.getString(R.string.cancel),
            confirmListener, cancelListener);
    }
}
