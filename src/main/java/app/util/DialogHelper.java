/*
 * Shows popup dialogs that wrap a view supplied by the caller. Two dialog objects live in fields:
 * an AlertDialog used by the titled, picture, rounded, emergency and non-cancelable variants, and
 * a Dialog styled with CustomDialogStyle used by showDialog, showDefaultDialog and
 * showPhoneMeetingDialog. Apart from showNonCancelableDialog, each show method first shows its
 * dialog, then loads a layout into the window, finds a LinearLayout container in it and adds the
 * caller's view, and last sets whether the back key and outside touches cancel it. The context
 * field feeds resource lookups and the AlertDialog that showNonCancelableDialog builds.
 */
package app.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.raltarel.civetphone.R;

@SuppressLint("ResourceAsColor")
public class DialogHelper {

    /**
     * Because showNonCancelableDialog swaps in a new instance, a reference copied from this field
     * earlier keeps pointing at the old dialog.
     */
    public AlertDialog alertDialog;
    public Dialog dialog;
    /**
     * Assigned only by showPictureDialog, so it stays null until that method has run and then
     * holds the container of the latest picture layout.
     */
    public LinearLayout contentLayout;
    public Context context;

    /**
     * Both dialogs are created here and reused by the show methods, and each call replaces the
     * window's content view; showNonCancelableDialog replaces alertDialog with a new one.
     * dismissAll closes both of them.
     */
    public DialogHelper(Context context) {
        setContext(context);
        alertDialog = new AlertDialog.Builder(context).create();
        dialog = new Dialog(context,R.style.CustomDialogStyle);
    }

    public void dismissAll() {
        // The fields are public and can be reassigned by callers, so each is checked for null
        // before dismiss.
        if(alertDialog!=null){
            alertDialog.dismiss();
        }
        if(dialog!=null){
            dialog.dismiss();
        }
    }

    public void showTitledDialog(CharSequence title, View view,
                                 View.OnClickListener onOkListener, View.OnClickListener onCancelListener, boolean cancelable) {
        // show() comes before setContentView because AlertDialog installs its own layout when it
        // is first created, which would replace any content set earlier.
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.alertdailog_have_title);
        window.findViewById(R.id.title_layout);
        TextView setTitle = (TextView) window.findViewById(R.id.set_title);
        setTitle.setText(title);
        LinearLayout viewLayout = (LinearLayout) window.findViewById(R.id.tvlayout);
        // TableRow.LayoutParams extends LinearLayout.LayoutParams, so it suits the LinearLayout
        // container; MATCH_PARENT on both axes with zero margins makes the caller's view fill it.
        TableRow.LayoutParams params = new TableRow.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, 0, 0);
        view.setLayoutParams(params);
        // The view must not have a parent here: nothing detaches it first, and addView throws
        // IllegalStateException for a view that is still attached.
        viewLayout.addView(view);
        Button btnEnter = (Button) window.findViewById(R.id.enter_true);
        Button btnCancel = (Button) window.findViewById(R.id.enter_false);
        btnEnter.setOnClickListener(onOkListener);
        btnCancel.setOnClickListener(onCancelListener);
        alertDialog.setCancelable(cancelable);
        alertDialog.setCanceledOnTouchOutside(cancelable);
    }

    public void showPictureDialog(View alert_view) {
        alertDialog.show();
        Window dialog_window = alertDialog.getWindow();
        dialog_window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        dialog_window.setContentView(R.layout.alert_picture_dialog);
        contentLayout = (LinearLayout) dialog_window.findViewById(R.id.view_layout);
        contentLayout.setBackgroundColor(context.getResources().getColor(com.artifex.R.color.trans));
        contentLayout.addView(alert_view);
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(true);
    }

    public void showRoundedDialog(View alert_view) {
        // removeAllViews empties the whole old parent, not only this view, so a view already shown
        // in an earlier container can be added again below without IllegalStateException.
        if (alert_view.getParent() != null) {
            ((ViewGroup) alert_view.getParent()).removeAllViews();
        }
        alertDialog.show();
        Window dialog_window = alertDialog.getWindow();
        dialog_window.setBackgroundDrawable(new ColorDrawable(0));
        dialog_window.setContentView(R.layout.new_alertdialog);
        LinearLayout viewLayout = (LinearLayout) dialog_window.findViewById(R.id.view_layout);
        TableRow.LayoutParams params = new TableRow.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The WRAP_CONTENT params go on the container itself, so it sizes to the caller's view.
        viewLayout.setLayoutParams(params);
        viewLayout.addView(alert_view);
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(true);
    }

    public void showNonCancelableDialog(View alert_view) {
        // The current alertDialog is closed before the field is overwritten, since afterwards this
        // class holds no reference to dismiss it by.
        alertDialog.dismiss();
        if (alert_view.getParent() != null) {
            ((ViewGroup) alert_view.getParent()).removeView(alert_view);
        }
        alertDialog = new AlertDialog.Builder(context).create();
        // setView before show() places the view in the AlertDialog's own frame when it builds its
        // layout, so no window content is replaced here.
        alertDialog.setView(alert_view);
        alertDialog.show();
        // With both flags false, neither the back key nor an outside touch closes it; dismissAll
        // or a direct dismiss() does.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
    }

    public void showEmergencyDialog(View shown_view) {
        if (shown_view.getParent() != null) {
            ((ViewGroup) shown_view.getParent()).removeAllViews();
        }
        alertDialog.show();
        Window dialog_window = alertDialog.getWindow();
        dialog_window.setBackgroundDrawable(new ColorDrawable(0));
        dialog_window.setContentView(R.layout.new_alertdialog_mergency);
        LinearLayout viewLayout = (LinearLayout) dialog_window.findViewById(R.id.view_layout);
        TableRow.LayoutParams params = new TableRow.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        viewLayout.setLayoutParams(params);
        viewLayout.addView(shown_view);
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(true);
    }

    public void showDefaultDialog(View alert_view) {
        showDialog(alert_view, true);
    }

    public void showDialog(View alert_view, boolean cancelable) {
        if (alert_view.getParent() != null) {
            ((ViewGroup) alert_view.getParent()).removeAllViews();
        }
        // Works on the styled Dialog, so a call here leaves alertDialog's content and visibility
        // unchanged.
        dialog.show();
        Window dialog_window = dialog.getWindow();
        dialog_window.setBackgroundDrawable(new ColorDrawable(0));
        dialog_window.setContentView(R.layout.new_alertdialog);
        LinearLayout viewLayout = (LinearLayout) dialog_window.findViewById(R.id.view_layout);
        viewLayout.setLayoutParams(new TableRow.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        viewLayout.addView(alert_view);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
    }

    public void showPhoneMeetingDialog(View alert_view) {
        if (alert_view.getParent() != null) {
            ((ViewGroup) alert_view.getParent()).removeAllViews();
        }
        // No background drawable or container params are set here, so both come from
        // CustomDialogStyle and the layout.
        dialog.show();
        Window dialog_window = dialog.getWindow();
        dialog_window.setContentView(R.layout.new_phonemeeting_lick_alertdialog);
        LinearLayout viewLayout = (LinearLayout) dialog_window.findViewById(R.id.view_layout);
        viewLayout.addView(alert_view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Only the field changes: dialogs already built keep the context they were created with, while
     * showPictureDialog's resource lookup and the AlertDialog that showNonCancelableDialog builds
     * use the new one.
     */
    public void setContext(Context context) {
        this.context = context;
    }
}
