/*
 * Builds and shows the app's dialogs from one helper held per screen context. Builder-based alerts
 * go through a single AlertDialog.Builder whose settings pile up across calls until
 * dismissAll(Activity) replaces it, and each shown result lands in alertDialog. Custom-layout
 * dialogs share cusDlg, spinners share progressDialog, and view-hosting dialogs share two lazily
 * built instances, viewAlertDialog and dialog. The many short methods further down only forward to
 * these, so what gets closed depends on whether dismiss, dismissAll(Activity) or dismissAll() is
 * called, since each reaches a different set of these fields.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.raltarel.civetphone.R;

public class DialogHelper implements dialog.DialogListener {
    /**
     * Context used for every dialog built after it is set; dialogs already built keep the context
     * they were made with, as does the builder until dismissAll rebuilds it.
     */
    public Context ctx = null;
    /**
     * Last dialog produced by builder.show(); each builder method overwrites it, so isShowing,
     * setDialogContent and the dismiss methods only reach the newest one.
     */
    public AlertDialog alertDialog;
    /**
     * Shared custom dialog: created once, with the style of whichever cusDlg method runs first,
     * then reused by every later one, each of which loads its own layout into it.
     */
    public Dialog cusDlg;
    /**
     * Latest spinner; showProgressDialog(String) replaces it every time, while
     * showProgressDialogWithKey only replaces it when it is null or no longer showing.
     */
    public ProgressDialog progressDialog = null;
    /**
     * Title, message, view and buttons set on it stay for every later show until dismissAll
     * rebuilds it, which is why most methods set each part, often to null, before showing.
     */
    public AlertDialog.Builder builder;

    public DialogHelper(Context ctx_) {
        this.setContext(ctx_);
        builder = new AlertDialog.Builder(ctx_, R.style.AppCompatAlertDialogStyle);
    }

    /**
     * Precondition: alertDialog must already exist from an earlier builder call. It is shown first
     * because an AlertDialog installs its own content when first shown, so window.setContentView
     * must run afterwards to replace that content with new_alertdialog. cancelView is removed from
     * the view_layout container if it is one of its children, and bottomView is appended;
     * bottomView must have no parent, or addView throws.
     */
    public void setDialogContent(View cancelView,View bottomView){
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.new_alertdialog);

        LinearLayout linearLayout = window.findViewById(R.id.view_layout);
        TableRow.LayoutParams lp = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        linearLayout.setLayoutParams(lp);
        linearLayout.removeView(cancelView);
        linearLayout.addView(bottomView);

        // These act on this dialog instance, not on the builder, so later builder dialogs are
        // unaffected.
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Closes the builder, custom and progress dialogs and resets the builder, but leaves
     * viewAlertDialog and dialog open; dismissAll() closes those too.
     */
    public void dismiss() {
        dismissAll(null);
    }

    /**
     * With an activity, nothing is closed once it is finishing, yet the builder is still reset
     * below. With null, all three dialogs are closed unconditionally. The fields keep their
     * dismissed dialogs, so cusDlg is reused later instead of being rebuilt.
     */
    public void dismissAll(Activity activity) {

        if (activity != null) {
            if (!activity.isFinishing()) {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
                if (cusDlg != null) {
                    cusDlg.dismiss();
                }
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        } else {
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
            if (cusDlg != null) {
                cusDlg.dismiss();
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }

        // A fresh builder drops every title, message, view and button set on the old one, so the
        // next builder dialog starts clean.
        builder = new AlertDialog.Builder(ctx, R.style.AppCompatAlertDialogStyle);
    }

    /**
     * Reports only the builder dialog; custom, progress and view dialogs are not considered, and
     * false also means none was ever shown.
     */
    public boolean isShowing() {
        if (alertDialog != null) {
            return alertDialog.isShowing();
        }
        return false;
    }

    /**
     * The content view is added to the builder's accumulated settings; a message set by an earlier
     * call is not cleared here and appears with it.
     */
    public void showCustomDialog(String title,
                                 View contentView, String cancelButtonTxt, String saveButtonTxt,
                                 DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        builder.setTitle(title).setView(contentView).setPositiveButton(saveButtonTxt, okListener).setNegativeButton(cancelButtonTxt, cancelListener);
        alertDialog = builder.show();
    }

    public void showAlertDialog(String title,
                                String content, String cancelButtonStr, String saveButtonStr,
                                DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {

        // setView(null) drops a view left by showCustomDialog or showViewDialog, so only the
        // title, message and two buttons appear.
        builder.setTitle(title).setMessage(content).setView(null).setPositiveButton(saveButtonStr, okListener).setNegativeButton(cancelButtonStr, cancelListener);
        alertDialog = builder.show();
    }

    public void showAlertDialogNotCancelable(String title,
                                             String content, String cancelButtonStr, String saveButtonStr,
                                             DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {

        builder.setTitle(title).setMessage(content).setView(null).setPositiveButton(saveButtonStr, okListener).setNegativeButton(cancelButtonStr, cancelListener);
        alertDialog = builder.show();
        // Set on the shown dialog after show, so neither back nor outside touches close it, while
        // the builder stays cancelable for later calls.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Loads all_read_dialog into the shared cusDlg, centres it with a transparent, padding-free
     * window at full screen width, then wires both buttons. Back does not close it, and clicks do
     * not dismiss it by themselves, so one of the listeners must call dismiss.
     */
    public void showAllReadDialog(View.OnClickListener cancelListener,View.OnClickListener okListener) {
        if(cusDlg == null){
            // The style is fixed at creation; if another cusDlg method created the dialog first,
            // its style stays.
            cusDlg = new Dialog(ctx, R.style.SuccessDialog);
        }
        cusDlg.setCancelable(false);
        // Each call replaces the whole content, so buttons and texts from an earlier cusDlg use do
        // not carry over.
        cusDlg.setContentView(R.layout.all_read_dialog);
        Window window = cusDlg.getWindow(); // 得到对话框
        window.setGravity(Gravity.CENTER);

        window.setBackgroundDrawableResource(android.R.color.transparent);
        // Removing the decor padding together with the MATCH_PARENT width below lets the layout
        // span the whole screen width.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        // 设置宽
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        ((Button)cusDlg.findViewById(R.id.cancel_btn)).setOnClickListener(cancelListener);
        ((Button)cusDlg.findViewById(R.id.comfirm_btn)).setOnClickListener(okListener);

        cusDlg.show();
    }
    /**
     * ProgressDialog.show already displays it with an empty title. The field is replaced without
     * closing any previous spinner, so dismiss afterwards reaches only this one.
     */
    public void showProgressDialog(String msg) {
        progressDialog = ProgressDialog.show(ctx, "", msg);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCanceledOnTouchOutside(true);

        progressDialog.show();
    }

    /**
     * Buttons set by earlier calls stay on the builder and appear here too. The key listener
     * receives key events, back included; setCancelable(false) keeps back from closing the dialog
     * by itself, which leaves that decision to the listener.
     */
    public void showKeyDialog(String title, String msg, DialogInterface.OnKeyListener dialogKeyListener) {

        builder.setTitle(title).setView(null).setMessage(msg).create();
        alertDialog = builder.show();
        alertDialog.setOnKeyListener(dialogKeyListener);
        alertDialog.setCancelable(false);
    }

    /**
     * Only the view is set, so a title, message and buttons left on the builder by earlier calls
     * appear as well; after dismissAll the view shows alone. The shown dialog is returned so
     * callers can close or adjust it.
     */
    public AlertDialog showViewDialog(View v, boolean cancelable) {
        builder.setView(v);
        alertDialog = builder.show();
        alertDialog.setCancelable(cancelable);
        alertDialog.setCanceledOnTouchOutside(cancelable);
        return alertDialog;
    }
    public void showConfirmDialog(String title,View v,DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {

        // Both button texts come from string resources, and the message is cleared so only the
        // view sits under the title.
        builder.setTitle(title).setView(v).setMessage(null).setPositiveButton(ctx.getResources().getString(R.string.confirm), okListener).setNegativeButton(ctx.getResources().getString(net.belnofen.ysng.R.string.cancel), cancelListener).create();
        alertDialog = builder.show();
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(true);
    }

    /** A titled view with confirm and cancel buttons (see showConfirmDialog(String, View, ...)). */
    public void showViewDialog(String title, View v, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        showConfirmDialog(title, v, okListener, cancelListener);
    }

    public void showViewDialogNoButtons(View v, boolean cancelable) {
        // Clears every part the builder may still hold; null button texts leave the buttons out,
        // so only the view is shown.
        builder.setTitle(null).setMessage(null).setPositiveButton(null, null).setNegativeButton(null, null).setView(v);
        alertDialog = builder.show();
        alertDialog.setCancelable(cancelable);
        alertDialog.setCanceledOnTouchOutside(cancelable);
    }

    /**
     * Unlike the other cusDlg methods, this does not reset the background, padding or width, so
     * window settings applied earlier to the same reused Dialog stay in effect. Back does not
     * close it, so cancelListener has to.
     */
    public void showFingerprintDialog(String txtTip,View.OnClickListener cancelListener){
        if(cusDlg == null){
            cusDlg = new Dialog(ctx, R.style.dialog);
        }
        cusDlg.setCancelable(false);
        cusDlg.setContentView(R.layout.fingerprint_login_dialog);
        Window window = cusDlg.getWindow(); // 得到对话框
        window.setGravity(Gravity.CENTER);
        Button button = (Button)cusDlg.findViewById(R.id.finger_print_cancel);
        TextView textView = (TextView) cusDlg.findViewById(R.id.finger_print_tips_tv);
        textView.setText(txtTip);
        button.setOnClickListener(cancelListener);

        cusDlg.show();
    }

    public void showSingleButtonDialog(String title,
                                       String content, String saveButtonStr,DialogInterface.OnClickListener okListener) {
        // setNegativeButton(null, null) removes a cancel button left on the builder by a
        // two-button call.
        builder.setTitle(title).setView(null).setMessage(content).setPositiveButton(saveButtonStr, okListener).setNegativeButton(null, null).create();
        alertDialog = builder.show();
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(true);
    }

    public void showAlertDialogCancelable(String title,
                                       String content,String saveButtonStr,DialogInterface.OnClickListener okListener,boolean cancelable) {
        builder.setTitle(title).setMessage(content).setView(null).setPositiveButton(saveButtonStr, okListener).setNegativeButton(null, null).create();
        alertDialog = builder.show();
        // The single flag governs both back and touches outside.
        alertDialog.setCancelable(cancelable);
        alertDialog.setCanceledOnTouchOutside(cancelable);
    }

    public void showMessageDialog(String title,
                                       String content,String saveButtonStr,DialogInterface.OnClickListener okListener) {
        builder.setTitle(title).setView(null).setMessage(content).setPositiveButton(saveButtonStr, okListener).setNegativeButton(null, null).create();
        alertDialog = builder.show();
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
    }

    public void showMessageDialogNotCancelable(String title,
                                  String content,String saveButtonStr,DialogInterface.OnClickListener okListener) {
        builder.setTitle(title).setView(null).setMessage(content).setPositiveButton(saveButtonStr, okListener).setNegativeButton(null, null).create();
        alertDialog = builder.show();
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
    }
    /**
     * A new spinner is built only when none is showing, so repeated calls keep one spinner and the
     * first call's title, message, listener and flag stay in effect; after a dismiss, the next
     * call builds a new one.
     */
    public void showProgressDialogWithKey(String title, String msg, DialogInterface.OnKeyListener dialogKeyListener, boolean cancelable) {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(ctx, title, msg);
            progressDialog.setOnKeyListener(dialogKeyListener);
            progressDialog.setCancelable(cancelable);
            progressDialog.setCanceledOnTouchOutside(cancelable);
            progressDialog.show();
        }
    }

    /**
     * Same window setup as showAllReadDialog, but with dialog_success_bind and a confirm button;
     * the layout's cancel button is left as the layout declares it, whereas showTextDialog hides
     * it when there is no cancel listener.
     */
    public void showBindSuccessDialog(String topStr ,String bottomStr ,View.OnClickListener sureListener){
        if(cusDlg == null){
            cusDlg = new Dialog(ctx, R.style.SuccessDialog);
        }
        cusDlg.setCancelable(false);
        cusDlg.setContentView(R.layout.dialog_success_bind);
        Window window = cusDlg.getWindow(); // 得到对话框
        window.setGravity(Gravity.CENTER);

        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        // 设置宽
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        Button sureBtn= ((Button)cusDlg.findViewById(R.id.comfirm));
        TextView top = ((TextView)cusDlg.findViewById(R.id.toptxt));
        TextView bottom = ((TextView)cusDlg.findViewById(R.id.bottomText));
        sureBtn.setOnClickListener(sureListener);
        top.setText(topStr);
        bottom.setText(bottomStr);

        cusDlg.show();
    }

    /**
     * The view dialogs below (picture, rounded, titled, phone meeting...) use their own two
     * dialogs, created on first use: a plain AlertDialog and a Dialog in CustomDialogStyle.
     */
    public android.app.AlertDialog viewAlertDialog;
    /**
     * Hosts the styled view dialogs; viewDialog() builds it lazily with CustomDialogStyle, and
     * every showDialog(View, boolean) call reuses it.
     */
    public Dialog dialog;
    /**
     * Container of the last showPictureDialog view, kept so callers can reach it; null until that
     * method runs.
     */
    public LinearLayout contentLayout;

    /**
     * Built lazily with the default theme and reused; showNonCancelableDialog discards it to get a
     * fresh one.
     */
    private android.app.AlertDialog viewAlertDialog() {
        if (viewAlertDialog == null) viewAlertDialog = new android.app.AlertDialog.Builder(ctx).create();
        return viewAlertDialog;
    }

    private Dialog viewDialog() {
        if (dialog == null) dialog = new Dialog(ctx, R.style.CustomDialogStyle);
        return dialog;
    }

    /** Closes the view dialogs and every dialog dismissAll(Activity) closes. */
    public void dismissAll() {
        if (viewAlertDialog != null) {
            viewAlertDialog.dismiss();
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        // Passing null closes the remaining three dialogs whatever the activity state, and resets
        // the builder.
        dismissAll(null);
    }

    /**
     * Shows first, then replaces the window content with alertdailog_have_title, so each call
     * starts from an empty tvlayout. view must have no parent, because it is added without being
     * detached. The enter and cancel buttons do not close the dialog themselves; their listeners
     * decide.
     */
    public void showTitledDialog(CharSequence title, View view,
                                 View.OnClickListener onOkListener, View.OnClickListener onCancelListener, boolean cancelable) {
        viewAlertDialog().show();
        Window window = viewAlertDialog().getWindow();
        window.setContentView(R.layout.alertdailog_have_title);
        window.findViewById(R.id.title_layout);
        TextView setTitle = (TextView) window.findViewById(R.id.set_title);
        setTitle.setText(title);
        LinearLayout viewLayout = (LinearLayout) window.findViewById(R.id.tvlayout);
        TableRow.LayoutParams params = new TableRow.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, 0, 0);
        view.setLayoutParams(params);
        viewLayout.addView(view);
        Button btnEnter = (Button) window.findViewById(R.id.enter_true);
        Button btnCancel = (Button) window.findViewById(R.id.enter_false);
        btnEnter.setOnClickListener(onOkListener);
        btnCancel.setOnClickListener(onCancelListener);
        viewAlertDialog().setCancelable(cancelable);
        viewAlertDialog().setCanceledOnTouchOutside(cancelable);
    }

    /**
     * The transparent window and container leave only alert_view visible; alert_view must have no
     * parent, and contentLayout keeps its container for callers.
     */
    public void showPictureDialog(View alert_view) {
        viewAlertDialog().show();
        Window dialog_window = viewAlertDialog().getWindow();
        dialog_window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        dialog_window.setContentView(R.layout.alert_picture_dialog);
        contentLayout = (LinearLayout) dialog_window.findViewById(R.id.view_layout);
        contentLayout.setBackgroundColor(ctx.getResources().getColor(com.artifex.R.color.trans));
        contentLayout.addView(alert_view);
        viewAlertDialog().setCancelable(true);
        viewAlertDialog().setCanceledOnTouchOutside(true);
    }

    /**
     * If the view still sits in a container, all of that container's children are removed, not
     * just this view, so addView below does not throw when the same view is shown again.
     */
    public void showRoundedDialog(View alert_view) {
        if (alert_view.getParent() != null) {
            ((ViewGroup) alert_view.getParent()).removeAllViews();
        }
        viewAlertDialog().show();
        Window dialog_window = viewAlertDialog().getWindow();
        dialog_window.setBackgroundDrawable(new ColorDrawable(0));
        dialog_window.setContentView(R.layout.new_alertdialog);
        LinearLayout viewLayout = (LinearLayout) dialog_window.findViewById(R.id.view_layout);
        TableRow.LayoutParams params = new TableRow.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        viewLayout.setLayoutParams(params);
        viewLayout.addView(alert_view);
        viewAlertDialog().setCancelable(true);
        viewAlertDialog().setCanceledOnTouchOutside(true);
    }

    /**
     * A fresh AlertDialog is needed because setView only takes effect when the dialog is first
     * created on show; the shared one may already have been shown with its window content
     * replaced.
     */
    public void showNonCancelableDialog(View alert_view) {
        if (viewAlertDialog != null) {
            viewAlertDialog.dismiss();
            viewAlertDialog = null;
        }
        viewAlertDialog().setView(alert_view);
        viewAlertDialog().show();
        viewAlertDialog().setCancelable(false);
        viewAlertDialog().setCanceledOnTouchOutside(false);
    }

    /**
     * Same steps as showRoundedDialog, with new_alertdialog_mergency as the layout.
     */
    public void showEmergencyDialog(View shown_view) {
        if (shown_view.getParent() != null) {
            ((ViewGroup) shown_view.getParent()).removeAllViews();
        }
        viewAlertDialog().show();
        Window dialog_window = viewAlertDialog().getWindow();
        dialog_window.setBackgroundDrawable(new ColorDrawable(0));
        dialog_window.setContentView(R.layout.new_alertdialog_mergency);
        LinearLayout viewLayout = (LinearLayout) dialog_window.findViewById(R.id.view_layout);
        TableRow.LayoutParams params = new TableRow.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        viewLayout.setLayoutParams(params);
        viewLayout.addView(shown_view);
        viewAlertDialog().setCancelable(true);
        viewAlertDialog().setCanceledOnTouchOutside(true);
    }

    public void showDefaultDialog(View alert_view) {
        // Cancelable, so both back and outside touches close it.
        showDialog(alert_view, true);
    }

    /**
     * Shared path of most view aliases below. On the CustomDialogStyle dialog it detaches the
     * view, shows the dialog, swaps in new_alertdialog with a transparent background, adds the
     * view sized to its content, then applies cancelable to back and outside touches alike. A key
     * listener or soft input mode set on this dialog by other methods stays on it.
     */
    public void showDialog(View alert_view, boolean cancelable) {
        if (alert_view.getParent() != null) {
            ((ViewGroup) alert_view.getParent()).removeAllViews();
        }
        viewDialog().show();
        Window dialog_window = viewDialog().getWindow();
        dialog_window.setBackgroundDrawable(new ColorDrawable(0));
        dialog_window.setContentView(R.layout.new_alertdialog);
        LinearLayout viewLayout = (LinearLayout) dialog_window.findViewById(R.id.view_layout);
        viewLayout.setLayoutParams(new TableRow.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        viewLayout.addView(alert_view);
        viewDialog().setCancelable(cancelable);
        viewDialog().setCanceledOnTouchOutside(cancelable);
    }

    /**
     * Uses the same Dialog as showDialog(View, boolean) but keeps the window background and gives
     * the container no new layout params, so the layout's own sizing holds.
     */
    public void showPhoneMeetingDialog(View alert_view) {
        if (alert_view.getParent() != null) {
            ((ViewGroup) alert_view.getParent()).removeAllViews();
        }
        viewDialog().show();
        Window dialog_window = viewDialog().getWindow();
        dialog_window.setContentView(R.layout.new_phonemeeting_lick_alertdialog);
        LinearLayout viewLayout = (LinearLayout) dialog_window.findViewById(R.id.view_layout);
        viewLayout.addView(alert_view);
        viewDialog().setCancelable(true);
        viewDialog().setCanceledOnTouchOutside(true);
    }


    // ---- the same dialogs under the names other screens call them ----

    /** Two-button alert: title, message, cancel and confirm texts, confirm and cancel listeners. */
    public void showConfirmDialog(String title, String content, String cancelButtonStr, String saveButtonStr,
                                  DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        showAlertDialog(title, content, cancelButtonStr, saveButtonStr, okListener, cancelListener);
    }

    public void showConfirm(String title, String content, String cancelButtonStr, String saveButtonStr,
                            DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        showAlertDialog(title, content, cancelButtonStr, saveButtonStr, okListener, cancelListener);
    }

    public void showChoiceDialog(String title, String content, String cancelButtonStr, String saveButtonStr,
                                 DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        showAlertDialog(title, content, cancelButtonStr, saveButtonStr, okListener, cancelListener);
    }

    public void showOptionDialog(String title, String content, String cancelButtonStr, String saveButtonStr,
                                 DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        showAlertDialog(title, content, cancelButtonStr, saveButtonStr, okListener, cancelListener);
    }

    public void showDialog(String title, String content, String cancelButtonStr, String saveButtonStr,
                           DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        showAlertDialog(title, content, cancelButtonStr, saveButtonStr, okListener, cancelListener);
    }

    public void show(String title, String content, String cancelButtonStr, String saveButtonStr,
                     DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        showAlertDialog(title, content, cancelButtonStr, saveButtonStr, okListener, cancelListener);
    }

    public void showAlertDialogCancelable(String title, String content, String cancelButtonStr, String saveButtonStr,
                                          DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        showAlertDialog(title, content, cancelButtonStr, saveButtonStr, okListener, cancelListener);
    }

    /** One-button alert. */
    public void showAlertDialog(String title, String content, String saveButtonStr, DialogInterface.OnClickListener okListener) {
        showSingleButtonDialog(title, content, saveButtonStr, okListener);
    }

    public void showConfirmDialog(String title, String content, String saveButtonStr, DialogInterface.OnClickListener okListener) {
        showSingleButtonDialog(title, content, saveButtonStr, okListener);
    }

    public void showAlert(String title, String content, String saveButtonStr, DialogInterface.OnClickListener okListener) {
        showSingleButtonDialog(title, content, saveButtonStr, okListener);
    }

    public void showAlertDialog(String title, String content, String saveButtonStr, DialogInterface.OnClickListener okListener, boolean cancelable) {
        showAlertDialogCancelable(title, content, saveButtonStr, okListener, cancelable);
    }

    /** Progress dialog with a key listener; ignored while one is showing. */
    public void showProgressDialog(String title, String msg, DialogInterface.OnKeyListener keyListener, boolean cancelable) {
        showProgressDialogWithKey(title, msg, keyListener, cancelable);
    }

    public void showProgressDialog(String title, String msg, DialogInterface.OnKeyListener keyListener) {
        showProgressDialogWithKey(title, msg, keyListener, true);
    }

    public void showProgress(String title, String msg, DialogInterface.OnKeyListener keyListener, boolean cancelable) {
        showProgressDialogWithKey(title, msg, keyListener, cancelable);
    }

    public void showProgress(String title, String msg, DialogInterface.OnKeyListener keyListener) {
        showProgressDialogWithKey(title, msg, keyListener, true);
    }

    public void showLoading(String title, String msg, DialogInterface.OnKeyListener keyListener, boolean cancelable) {
        showProgressDialogWithKey(title, msg, keyListener, cancelable);
    }

    public void showLoadingDialog(String title, String msg, DialogInterface.OnKeyListener keyListener, boolean cancelable) {
        showProgressDialogWithKey(title, msg, keyListener, cancelable);
    }

    public void show(String title, String msg, DialogInterface.OnKeyListener keyListener, boolean cancelable) {
        showProgressDialogWithKey(title, msg, keyListener, cancelable);
    }

    public void dismissDialog() {
        dismiss();
    }

    /**
     * Goes through dismissAll(), so it also closes viewAlertDialog and dialog, whereas
     * dismissDialog and dismissProgress leave those open.
     */
    public void dismissProgressDialog() {
        dismissAll();
    }

    public void dismissProgress() {
        dismiss();
    }

    /** A view in the styled dialog (see showDialog(View, boolean)). */
    public void show(View view, boolean cancelable) {
        showDialog(view, cancelable);
    }

    public void showView(View view, boolean cancelable) {
        showDialog(view, cancelable);
    }

    public void showPopup(View view, boolean cancelable) {
        showDialog(view, cancelable);
    }

    public void showCustomView(View view, boolean cancelable) {
        showDialog(view, cancelable);
    }

    public void showDialogView(View view, boolean cancelable) {
        showDialog(view, cancelable);
    }

    public void showCustomDialog(View view, boolean cancelable) {
        showDialog(view, cancelable);
    }

    public void showView(View view) {
        showDefaultDialog(view);
    }

    public void showParticipantView(View view) {
        showDefaultDialog(view);
    }

    /** A titled view with confirm and cancel buttons (see showTitledDialog). */
    public void showChooser(String title, View view, View.OnClickListener okListener, View.OnClickListener cancelListener, boolean cancelable) {
        showTitledDialog(title, view, okListener, cancelListener, cancelable);
    }

    public void showAlert(String title, String content, String saveButtonStr, DialogInterface.OnClickListener okListener, boolean cancelable) {
        showAlertDialogCancelable(title, content, saveButtonStr, okListener, cancelable);
    }

    public void showLoadingDialog(View view) {
        showDefaultDialog(view);
    }

    public void showSelectView(View view) {
        showPictureDialog(view);
    }

    /** Shows a dialog of its own; dismissAll closes it. */
    public void showDialog(Dialog dlg) {
        // Stored in cusDlg, so later cusDlg methods load their layouts into this caller's dialog
        // instead of building their own.
        cusDlg = dlg;
        dlg.show();
    }

    /** Puts newView where oldView stands in the shown dialog. */
    public void updateView(View oldView, View newView) {
        // Keeps oldView's slot: with children [a, old, c] the index is 1, removal leaves [a, c],
        // and newView is inserted at 1, giving [a, new, c]. Nothing happens when oldView is not
        // attached or both arguments are the same view.
        ViewGroup parent = (ViewGroup) oldView.getParent();
        if (parent == null || oldView == newView) return;
        int index = parent.indexOfChild(oldView);
        parent.removeView(oldView);
        // newView is detached from any parent first, because addView throws for a view that
        // already has one.
        if (newView.getParent() != null) ((ViewGroup) newView.getParent()).removeView(newView);
        parent.addView(newView, index);
    }

    /** The titled text dialog with one button (see showBindSuccessDialog): top text, bottom text, button text. */
    public void showBindSuccessDialog(String topStr, String bottomStr, String buttonStr, View.OnClickListener listener) {
        // The null cancel listener hides the cancel button, and buttonStr becomes the confirm
        // button's text.
        showTextDialog(null, listener, topStr, bottomStr, null, buttonStr);
    }

    public void showMessageDialog(String topStr, String bottomStr, View.OnClickListener listener) {
        showBindSuccessDialog(topStr, bottomStr, listener);
    }

    public void showAlert(String topStr, String bottomStr, View.OnClickListener listener) {
        showBindSuccessDialog(topStr, bottomStr, listener);
    }

    /** The text dialog with one button: message above, the button's text given. */
    public void showMessageDialog(Context context, View.OnClickListener listener, String message, String buttonStr) {
        // The empty bottom text leaves the lower line blank; the message goes in the top text.
        showTextDialog(null, listener, message, "", null, buttonStr);
    }

    public void showNoticeDialog(String topStr, String bottomStr, View.OnClickListener listener) {
        showBindSuccessDialog(topStr, bottomStr, listener);
    }

    /** The notice dialog with one button whose listener gets the dialog; it closes after the listener. */
    public void showNoticeDialog(String title, String message, String buttonStr, final DialogInterface.OnClickListener listener) {
        showSingleButtonDialog(title, message, buttonStr, listener);
    }

    public void showNoticeDialog(String topStr, String bottomStr, String buttonStr, View.OnClickListener listener) {
        showBindSuccessDialog(topStr, bottomStr, buttonStr, listener);
    }

    public void showAlertDialog(Context context, View.OnClickListener listener, String topStr, String bottomStr, String buttonStr) {
        showTextDialog(null, listener, topStr, bottomStr, null, buttonStr);
    }

    public void showConfirmDialog(Context context, View.OnClickListener listener, String topStr, String bottomStr, String buttonStr) {
        showTextDialog(null, listener, topStr, bottomStr, null, buttonStr);
    }

    public void showSingleButtonDialog(Context context, View.OnClickListener listener, String topStr, String bottomStr, String buttonStr) {
        showTextDialog(null, listener, topStr, bottomStr, null, buttonStr);
    }

    public void showErrorDialog(Context context, View.OnClickListener listener, String topStr, String bottomStr, String buttonStr) {
        showTextDialog(null, listener, topStr, bottomStr, null, buttonStr);
    }

    public void showTipDialog(Context context, View.OnClickListener listener, String topStr, String bottomStr, String buttonStr) {
        showTextDialog(null, listener, topStr, bottomStr, null, buttonStr);
    }

    public void showTitleDialog(Context context, View.OnClickListener listener, String topStr, String bottomStr, String buttonStr) {
        showTextDialog(null, listener, topStr, bottomStr, null, buttonStr);
    }

    /** The titled text dialog with cancel and confirm buttons. */
    public void showConfirmDialog(Context context, View.OnClickListener cancelListener, View.OnClickListener okListener,
                                  String topStr, String bottomStr, String cancelStr, String okStr) {
        // The cancel button is shown only because a cancel listener is given; passing null here
        // would hide it.
        showTextDialog(cancelListener, okListener, topStr, bottomStr, cancelStr, okStr);
    }

    /**
     * Shared body of the text dialogs. It reloads dialog_success_bind into cusDlg, so texts never
     * carry over from an earlier call, and a null okStr or cancelStr keeps the layout's own button
     * text. The cancel button is visible only with a listener; showBindSuccessDialog(top, bottom,
     * "OK", l), for example, passes null for it, which hides that button and labels the confirm
     * button OK. Back is disabled, and neither button closes the dialog unless its listener does.
     */
    private void showTextDialog(View.OnClickListener cancelListener, View.OnClickListener okListener,
                                String topStr, String bottomStr, String cancelStr, String okStr) {
        if (cusDlg == null) {
            cusDlg = new Dialog(ctx, R.style.SuccessDialog);
        }
        cusDlg.setCancelable(false);
        cusDlg.setContentView(R.layout.dialog_success_bind);
        Window window = cusDlg.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        Button sureBtn = (Button) cusDlg.findViewById(R.id.comfirm);
        sureBtn.setOnClickListener(okListener);
        if (okStr != null) sureBtn.setText(okStr);
        Button cancelBtn = (Button) cusDlg.findViewById(R.id.cancel_btn);
        cancelBtn.setVisibility(cancelListener == null ? View.GONE : View.VISIBLE);
        cancelBtn.setOnClickListener(cancelListener);
        if (cancelStr != null) cancelBtn.setText(cancelStr);
        ((TextView) cusDlg.findViewById(R.id.toptxt)).setText(topStr);
        ((TextView) cusDlg.findViewById(R.id.bottomText)).setText(bottomStr);
        cusDlg.show();
    }

    /** A dialog view (message, spinner, buttons) in the styled dialog, cancelable. */
    public void showDialog(View view) {
        showDialog(view, true);
    }

    public void show(View view) {
        showDialog(view, true);
    }

    /** The view in the styled dialog that back and a touch outside leave open. */
    public void showModalDialog(View view) {
        // Closed by dismissAll() or dismissProgressDialog(); dismiss() does not reach this dialog.
        showDialog(view, false);
    }

    /** A progress view that back closes; the key listener hears the keys first. */
    public void showCancelableDialog(View view, DialogInterface.OnKeyListener keyListener) {
        showDialog(view, true);
        // Set after showing, on the shared dialog, so the listener also stays for later showDialog
        // calls until it is replaced.
        viewDialog().setOnKeyListener(keyListener);
    }

    public void showProgressDialog(View view, DialogInterface.OnKeyListener keyListener) {
        showCancelableDialog(view, keyListener);
    }

    public void showDialogWithListener(View view, DialogInterface.OnKeyListener keyListener) {
        showCancelableDialog(view, keyListener);
    }

    /** A progress view that stays until the task ends (dismissAll). */
    public void showProgressDialog(View view) {
        // dismiss() and dismissProgress() do not reach this dialog; dismissProgressDialog() does.
        showDialog(view, false);
    }

    public void showProgress(String msg) {
        // Although the name matches the view overloads, this takes a message and uses the
        // ProgressDialog spinner, not the styled view dialog.
        showProgressDialog(msg);
    }

    public void showProgress(View view) {
        showDialog(view, false);
    }

    /** An edit dialog view; its input gets the keyboard at once. */
    public void showEditDialog(View view, boolean cancelable) {
        showDialog(view, cancelable);
        // Applied after show to the shared window, so the visible-keyboard mode also carries over
        // to later dialogs shown in it.
        viewDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /** A titled view with confirm and cancel buttons (see showTitledDialog). */
    public void showChooseDialog(String title, View view, View.OnClickListener okListener, View.OnClickListener cancelListener, boolean cancelable) {
        showTitledDialog(title, view, okListener, cancelListener, cancelable);
    }

    /**
     * Only ctx changes; the builder picks it up at the next dismissAll, and dialogs already built
     * keep their old context.
     */
    public void setContext(Context ctx_) {
        ctx = ctx_;
    }

}
