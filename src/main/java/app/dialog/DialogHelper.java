package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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

/**
 * Holds one shared builder and the last alert, custom and progress dialog it showed, so dismissAll
 * can close them.
 */
public class DialogHelper {
    public Context ctx = null;
    public AlertDialog alertDialog;
    public Dialog cusDlg;
    public ProgressDialog progressDialog = null;
    public AlertDialog.Builder builder;

    /**
     * The builder keeps the context given here; a later setContext reaches it only when dismissAll
     * rebuilds it.
     */
    public DialogHelper(Context ctx_) {
        this.setContext(ctx_);
        builder = new AlertDialog.Builder(ctx_, R.style.AppCompatAlertDialogStyle);
    }

    /**
     * alertDialog must already exist. It is shown before its window content is replaced, and
     * bottomView must have no parent or addView throws.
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

        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(true);
    }

    public void dismiss() {
        dismissAll(null);
    }

    public void dismissAll(Activity activity) {

        // When an activity is given, the dialogs are closed only while it is not finishing.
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

        // Builder settings outlive each show, so a fresh builder keeps an old title, buttons or
        // view out of the next dialog.
        builder = new AlertDialog.Builder(ctx, R.style.AppCompatAlertDialogStyle);
    }

    public boolean isShowing() {
        if (alertDialog != null) {
            return alertDialog.isShowing();
        }
        return false;
    }

    public void showCustomDialog(String title,
                                 View contentView, String cancelButtonTxt, String saveButtonTxt,
                                 DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        builder.setTitle(title).setView(contentView).setPositiveButton(saveButtonTxt, okListener).setNegativeButton(cancelButtonTxt, cancelListener);
        alertDialog = builder.show();
    }

    public void showAlertDialog(String title,
                                String content, String cancelButtonStr, String saveButtonStr,
                                DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {

        // Clears any view left on the shared builder by showCustomDialog.
        builder.setTitle(title).setMessage(content).setView(null).setPositiveButton(saveButtonStr, okListener).setNegativeButton(cancelButtonStr, cancelListener);
        alertDialog = builder.show();
    }

    public void showAlertDialogNotCancelable(String title,
                                             String content, String cancelButtonStr, String saveButtonStr,
                                             DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {

        builder.setTitle(title).setMessage(content).setView(null).setPositiveButton(saveButtonStr, okListener).setNegativeButton(cancelButtonStr, cancelListener);
        alertDialog = builder.show();
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
    }

    public void showAllReadDialog(View.OnClickListener cancelListener,View.OnClickListener okListener) {
        // cusDlg is reused by all custom dialogs, so the style of whichever method created it
        // first stays.
        if(cusDlg == null){
            cusDlg = new Dialog(ctx, R.style.SuccessDialog);
        }
        cusDlg.setCancelable(false);
        cusDlg.setContentView(R.layout.all_read_dialog);
        Window window = cusDlg.getWindow(); // 得到对话框
        window.setGravity(Gravity.CENTER);

        // The transparent background and zero padding let the layout fill the width set below.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        // 设置宽
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        ((Button)cusDlg.findViewById(R.id.cancel_btn)).setOnClickListener(cancelListener);
        ((Button)cusDlg.findViewById(R.id.comfirm_btn)).setOnClickListener(okListener);

        cusDlg.show();
    }
    public void showProgressDialog(String msg) {
        // ProgressDialog.show already displays it. Each call replaces the tracked reference, so
        // only the newest one is closed by dismissAll.
        progressDialog = ProgressDialog.show(ctx, "", msg);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCanceledOnTouchOutside(true);

        progressDialog.show();
    }

    public void showKeyDialog(String title, String msg, DialogInterface.OnKeyListener dialogKeyListener) {

        // The create() result is unused, and buttons from earlier calls stay on the builder.
        builder.setTitle(title).setView(null).setMessage(msg).create();
        alertDialog = builder.show();
        alertDialog.setOnKeyListener(dialogKeyListener);
        // Back does not cancel it, but the key listener still receives the keys.
        alertDialog.setCancelable(false);
    }

    public AlertDialog showViewDialog(View v, boolean cancelable) {
        // Only the view is set, so a title, message or buttons from earlier calls still appear.
        builder.setView(v);
        alertDialog = builder.show();
        alertDialog.setCancelable(cancelable);
        alertDialog.setCanceledOnTouchOutside(cancelable);
        return alertDialog;
    }
    public void showConfirmDialog(String title,View v,DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {

        builder.setTitle(title).setView(v).setMessage(null).setPositiveButton(ctx.getResources().getString(R.string.confirm), okListener).setNegativeButton(ctx.getResources().getString(net.belnofen.ysng.R.string.cancel), cancelListener).create();
        alertDialog = builder.show();
        alertDialog.setCancelable(false);
        // In Dialog, turning touch-outside cancel on also makes it cancelable again, so back
        // cancels as well.
        alertDialog.setCanceledOnTouchOutside(true);
    }

    public void showViewDialogNoButtons(View v, boolean cancelable) {
        builder.setView(v);
        alertDialog = builder.show();
        alertDialog.setCancelable(cancelable);
        alertDialog.setCanceledOnTouchOutside(cancelable);
    }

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
        builder.setTitle(title).setView(null).setMessage(content).setPositiveButton(saveButtonStr, okListener).create();
        alertDialog = builder.show();
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(true);
    }

    public void showAlertDialogCancelable(String title,
                                       String content,String saveButtonStr,DialogInterface.OnClickListener okListener,boolean cancelable) {
        builder.setTitle(title).setMessage(content).setView(null).setPositiveButton(saveButtonStr, okListener).create();
        alertDialog = builder.show();
        alertDialog.setCancelable(cancelable);
        alertDialog.setCanceledOnTouchOutside(cancelable);
    }

    public void showMessageDialog(String title,
                                       String content,String saveButtonStr,DialogInterface.OnClickListener okListener) {
        builder.setTitle(title).setView(null).setMessage(content).setPositiveButton(saveButtonStr, okListener).create();
        alertDialog = builder.show();
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
    }

    public void showMessageDialogNotCancelable(String title,
                                  String content,String saveButtonStr,DialogInterface.OnClickListener okListener) {
        builder.setTitle(title).setView(null).setMessage(content).setPositiveButton(saveButtonStr, okListener).create();
        alertDialog = builder.show();
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
    }
    public void showProgressDialogWithKey(String title, String msg, DialogInterface.OnKeyListener dialogKeyListener, boolean cancelable) {
        // While a progress dialog is showing, the call is ignored, including its title, message
        // and listener.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(ctx, title, msg);
            progressDialog.setOnKeyListener(dialogKeyListener);
            progressDialog.setCancelable(cancelable);
            progressDialog.setCanceledOnTouchOutside(cancelable);
            progressDialog.show();
        }
    }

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
     * Custom and progress dialogs use the new context at once; builder dialogs use it after
     * dismissAll.
     */
    public void setContext(Context ctx_) {
        ctx = ctx_;
    }

}
