package com.raltarel.civetphone.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltarel.civetphone.R;

/**
 * Shows one content view at a time in a dialog (a progress view, a message with buttons, an input
 * view) and dismisses it again. A new show replaces the dialog on screen.
 */
public class ActionSheet {
    private final Context context;
    private Dialog dialog;

    public ActionSheet(Context context) {
        this.context = context;
    }

    public void show(View content) {
        showDialog(content, true);
    }

    public void showDialog(View content) {
        showDialog(content, true);
    }

    /** A progress view the user cannot cancel; dismiss() closes it. */
    public void showProgress(View content) {
        showDialog(content, false);
    }

    /** Closes only by dismiss(), neither by back nor by a touch outside. */
    public void showModalDialog(View content) {
        showDialog(content, false);
    }

    /** A view holding an input field: the soft keyboard opens with it. */
    public void showInput(View content, boolean cancelable) {
        showDialog(content, cancelable);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /** A titled dialog around content with a cancel and an ok button. */
    public void showDialog(String title, View content, View.OnClickListener cancelListener,
                           View.OnClickListener okListener) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(0xFFFFFFFF);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setPadding(30, 30, 30, 30);
        layout.addView(titleView);
        detach(content);
        layout.addView(content);
        LinearLayout buttons = new LinearLayout(context);
        buttons.addView(button(android.R.string.cancel, cancelListener),
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(button(android.R.string.ok, okListener),
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(buttons);
        showDialog(layout, true);
    }

    public void showDialog(View content, boolean cancelable) {
        dismiss();
        detach(content);
        dialog = new Dialog(context, R.style.CustomDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.show();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    public void dismissDialog() {
        dismiss();
    }

    private Button button(int text, View.OnClickListener listener) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }

    private static void detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
