/*
 * Validates a login off the main thread, then routes the user by the server's result code. The
 * user goes straight into LoginTask, to the identity or user-agreement screen, to a confirm dialog
 * offering forced or safe login, or to an error toast. doInBackground calls validate, which stores
 * its answer in the result field that onPostExecute, handleResult, the dialog listeners and both
 * Handlers read later. retryListener runs its network calls on worker threads and posts the
 * outcome to resultHandler or statusHandler, which finish the work on the main thread. applyResult
 * nulls context and activity after starting LoginTask, so no step of this task may use them
 * afterwards.
 */
package app.account;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.raltarel.civetphone.R;
import api.bridge.AccountApi;
import app.api.DefaultResultListener;
import app.dialog.DialogHelper;
import app.model2.CheckResult;
import app.model2.PreferenceConfig;
import app.model2.ValidatePwdResult;
import app.store.SafeLoginStore;
import com.raltarel.civetphone.app.ui.BaseActivity;
import com.raltarel.civetphone.app.ui.ChangePasswordActivity;
import com.raltarel.civetphone.app.ui.FriendsCircleActivity;
import com.raltarel.civetphone.app.ui.IdentifyActivity;
import com.raltarel.civetphone.app.ui.LoginActivity;
import com.raltarel.civetphone.app.ui.LoginVerifyActivity;
import com.raltarel.civetphone.app.ui.MakeUserAgreementActivity;
import app.util.SelranoUtil;
import util.StringUtil;
import app.util.SystemUtil;
import logging.Logger;
import app.util.ToastUtil;

public class LoginValidateTask extends AsyncTask<String, Integer, ValidatePwdResult> {
    /**
     * Replaced by showConfirmDialog and set to null after dismissal in resultHandler and
     * cancelListener; statusHandler checks it for null, the other users do not.
     */
    public DialogHelper dialogHelper;
    /**
     * When true, applyResult skips its progress dialog; applyResult is the only reader.
     */
    public boolean silent = false;
    /**
     * Opened lazily by applyResult from the file named by SelranoUtil.userPrefsName.
     */
    public SharedPreferences prefs;
    
    /**
     * Mode 1 makes handleResult and retryListener take the forced-login path whatever the attempt
     * count; only the four-argument int constructor sets it.
     */
    public int mode = 0;
    public PreferenceConfig loginConfig;
    public BaseActivity activity;
    public Context context;
    /**
     * Set by onPostExecute for code 3 and for unknown codes; handleResult shows the confirm dialog
     * instead of logging in only when it is true.
     */
    public boolean hasError = false;
    /**
     * Empty by default; applyResult passes it to LoginTask only when StringUtil.hasValue accepts
     * it.
     */
    public String token = "";
    
    /**
     * The context is taken from the activity, and every constructor builds its own DialogHelper on
     * that activity.
     */
    public LoginValidateTask(BaseActivity activity, PreferenceConfig loginConfig) {
        this.activity = activity;
        this.context = activity.getContext();
        this.loginConfig = loginConfig;
        this.dialogHelper = new DialogHelper(this.activity);
    }

    /**
     * Same as the two-argument form but lets the caller suppress applyResult's progress dialog.
     */
    public LoginValidateTask(BaseActivity activity, PreferenceConfig loginConfig, boolean silent) {
        this.activity = activity;
        this.context = activity.getContext();
        this.loginConfig = loginConfig;
        this.silent = silent;
        this.dialogHelper = new DialogHelper(this.activity);
    }

    /**
     * The token, if non-empty, is handed on to LoginTask by applyResult.
     */
    public LoginValidateTask(BaseActivity activity, PreferenceConfig loginConfig, boolean silent, String token) {
        this.activity = activity;
        this.context = activity.getContext();
        this.loginConfig = loginConfig;
        this.silent = silent;
        this.token = token;
        this.dialogHelper = new DialogHelper(this.activity);
    }
    
    /**
     * Here silent stays false and token stays empty.
     */
    public LoginValidateTask(BaseActivity activity, PreferenceConfig loginConfig, int mode) {
        this.activity = activity;
        this.context = activity.getContext();
        this.loginConfig = loginConfig;
        this.mode = mode;
        this.dialogHelper = new DialogHelper(this.activity);
    }

    /**
     * A result the caller already has (e.g. from an SMS-code check) stands for the server's
     * answer, so validate() does not ask again.
     */
    public ValidatePwdResult preValidated;

    /**
     * Delegates to the token constructor, then records the result that validate will use in place
     * of a server call.
     */
    public LoginValidateTask(BaseActivity activity, PreferenceConfig loginConfig, boolean silent, String token, ValidatePwdResult preValidated) {
        this(activity, loginConfig, silent, token);
        this.preValidated = preValidated;
    }

    /**
     * Static accessors give outside code direct read and write access to the task's fields; the
     * setters return the value they store.
     */
    public static CheckResult getResponse(LoginValidateTask task) {
        return task.response;
    }

    public static CheckResult setResponse(LoginValidateTask task, CheckResult response) {
        task.response = response;
        return response;
    }

    public static BaseActivity getActivity(LoginValidateTask task) {
        return task.activity;
    }

    public static Context getContext(LoginValidateTask task) {
        return task.context;
    }

    public static DialogHelper getDialogHelper(LoginValidateTask task) {
        return task.dialogHelper;
    }

    public static DialogHelper setDialogHelper(LoginValidateTask task, DialogHelper dialogHelper) {
        task.dialogHelper = dialogHelper;
        return dialogHelper;
    }

    public static ValidatePwdResult getResult(LoginValidateTask task) {
        return task.result;
    }

    /**
     * Forwards to applyResult with the same effects, including clearing context and activity.
     */
    public static void applyValidateResult(LoginValidateTask task, ValidatePwdResult validateResult, boolean flag) {
        task.applyResult(validateResult, flag);
    }

    /**
     * Assigned by validate on the worker thread and read afterwards on the main thread by
     * onPostExecute, handleResult, the listeners and the Handlers.
     */
    public ValidatePwdResult result;
    /**
     * Written by retryListener's worker thread before it posts to resultHandler, so the handler
     * reads the fresh value.
     */
    public CheckResult response;
    /**
     * A no-argument Handler binds to the looper of the thread that creates the task, so the task
     * must be created on the main thread. what 1 means bindAccountDevice returned a response and what 0
     * means it returned null.
     */
    public Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Code 200 means the device binding succeeded, and login proceeds; any other code
                // only shows the failure toast.
                if (response.getCode() == 200) {
                    if ((activity != null) && (!activity.isFinishing())
                            && (!activity.isFinishing())) {
                        dialogHelper.showProgressDialogWithKey("", context.getResources().getString(R.string.just_logining), null, false);
                    }

                    // flag false here, whereas the normal path from handleResult passes true.
                    applyResult(result, false);
                    // Dismissed right after applyResult has started LoginTask; the helper is
                    // nulled, so a later dialog needs a new DialogHelper.
                    dialogHelper.dismiss();
                    dialogHelper = null;
                } else {
                    ToastUtil.show(context.getResources().getString(R.string.login_failed));
                }
            } else {
                ToastUtil.show(context.getResources().getString(R.string.login_failed));
            }
        }
    };

    /**
     * msg.what is the status code returned by checkBindWay. Codes 4, 5, -1 and -2 only show a toast.
     * Codes 0 to 3 store the account flags and open LoginVerifyActivity with the code as "style".
     * Any other code only dismisses the dialog.
     */
    public Handler statusHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The check-bind progress dialog shown by retryListener is closed first, whatever
            // status arrives.
            if (dialogHelper != null)
                dialogHelper.dismiss();

            switch (msg.what) {
                case 4:
                    ToastUtil.show(context.getResources().getString(R.string.not_active));
                    break;
                case 5:
                    ToastUtil.show(context.getResources().getString(R.string.disable_account));
                    break;
                case -1:
                    ToastUtil.show(context.getResources().getString(R.string.account_not_exist));
                    break;
                case -2:
                    ToastUtil.show(context.getResources().getString(R.string.io_exception));
                    break;
                case 0:
                case 1:
                case 2:
                case 3:
                    // Stores the same subset of account fields that handleResult stores before the
                    // agreement screen, so the verify screen starts from a saved config.
                    loginConfig.setDefaultTitle(result.getSelranoNo());
                    loginConfig.setDebug(result.isBgLocation());
                    loginConfig.setStrict(result.isSipEnabled());
                    loginConfig.setInRushHour(result.isInRushHour());
                    loginConfig.setTheme(result.getFqqLink());
                    activity.saveLoginConfig(loginConfig);

                    Intent intent = new Intent(context, LoginVerifyActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("style", msg.what);
                    bundle.putSerializable("validateResult", result);
                    intent.putExtras(bundle);
                    context.startActivity(intent);

                default:
                    break;
            }
        }
    };

    /**
     * Confirm button of the dialog from showConfirmDialog. Zero attempts or mode 1 takes the
     * forced path through bindAccountDevice. Exactly one attempt takes the safe path through checkBindWay.
     * Other attempt counts do nothing. This mirrors the message chosen in handleResult.
     */
    public DialogInterface.OnClickListener retryListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (result.getAttempts() != 0 && mode != 1) {
                if (result.getAttempts() == 1) {
                    if (SystemUtil.isNetworkConnected(context)) {
                        if (activity != null && (!activity.isFinishing())) {
                            dialogHelper.showProgressDialogWithKey("", context.getResources().getString(R.string.check_selrano_dialog), null, false);
                        }

                        // checkBindWay is a blocking network call, so it runs on its own thread;
                        // the status goes back through statusHandler to reach the main thread for
                        // UI work.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                int status = AccountApi.getInstance(context).checkBindWay(new DefaultResultListener(), result.getSelranoNo());
                                statusHandler.sendEmptyMessage(status);
                            }
                        }).start();
                    } else {
                        ToastUtil.show(context.getResources().getString(R.string.check_connection));
                    }
                }
            } else {
                if (SystemUtil.isNetworkConnected(context)) {
                    // bindAccountDevice also runs off the main thread; response is assigned before
                    // the message is sent, and message 0 covers a null response.
                    new Thread() {
                        @Override
                        public void run() {
                            response = AccountApi.getInstance(activity).bindAccountDevice(new DefaultResultListener(), result.getSelranoNo());
                            if (response != null) {
                                resultHandler.sendEmptyMessage(1);
                            } else {
                                resultHandler.sendEmptyMessage(0);
                            }
                        }
                    }.start();
                } else {
                    ToastUtil.show(context.getResources().getString(R.string.check_connection));
                }
            }
        }
    };

    /**
     * Cancel closes the confirm dialog without logging in, and finishes ChangePasswordActivity
     * when an instance is registered.
     */
    public DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialogHelper.dismiss();
            dialogHelper = null;
            if (ChangePasswordActivity.getInstance() != null) {
                ChangePasswordActivity.getInstance().finish();
            }
        }
    };

    /**
     * Runs on the AsyncTask worker thread; the params are ignored.
     */
    @Override
    public ValidatePwdResult doInBackground(String... params) {
        return validate();
    }

    /**
     * Copies the validated account into loginConfig, persists it, stores the attempt count as the
     * safe-login setting, and starts LoginTask. flag is passed to LoginTask unchanged.
     */
    public final void applyResult(ValidatePwdResult validateResult, boolean flag) {
        if (!this.silent && this.activity != null && !this.activity.isFinishing()) {
            this.dialogHelper.showProgressDialogWithKey("", this.context.getResources().getString(R.string.just_logining), null, false);
        }

        // Resets FriendsCircleActivity's static list and first-time flag, and below the saved
        // scroll position, before the account data is replaced.
        FriendsCircleActivity.friendInfoList = null;
        FriendsCircleActivity.bFirst = true;
        // commit() below writes synchronously on the calling thread, so both scroll values are
        // zero before LoginTask starts.
        if (this.prefs == null) {
            this.prefs = this.context.getSharedPreferences(SelranoUtil.userPrefsName, Activity.MODE_PRIVATE);
        }
        this.prefs.edit()
                .putInt("friend_scroll_position", 0)
                .putInt("friend_position_child_top", 0)
                .commit();
        // Default title and user name both receive the Selrano number; the remaining setters copy
        // the SIP and org fields as they stand.
        this.loginConfig.setDefaultTitle(validateResult.getSelranoNo());
        this.loginConfig.setUserName(validateResult.getSelranoNo());
        this.loginConfig.setNickname(validateResult.getOrgId());
        this.loginConfig.setLabel(validateResult.getSipNum());
        this.loginConfig.setLanguage(validateResult.getSipPwd());
        this.loginConfig.setVersion(validateResult.getSipIp());
        this.loginConfig.setLevel(validateResult.getSipPort());
        this.loginConfig.setDebug(validateResult.isBgLocation());
        this.loginConfig.setStrict(validateResult.isSipEnabled());
        this.loginConfig.setInRushHour(validateResult.isInRushHour());
        this.loginConfig.setTheme(validateResult.getFqqLink());
        this.activity.saveLoginConfig(this.loginConfig);
        // The attempt count becomes the stored safe-login value.
        SafeLoginStore.getInstance(this.context).saveNeedSafeLogin(validateResult.getAttempts());

        AsyncTask<String,Integer,Integer> loginTask = new LoginTask(this.activity, this.loginConfig, validateResult, flag, false);
        if (StringUtil.hasValue(this.token)) {  // a given token is passed on to the login task
            loginTask = new LoginTask(this.activity, this.loginConfig, validateResult, flag, false, this.token);
        }
        loginTask.execute();
        // Cleared once LoginTask is running, so applyResult must be the last step that touches
        // activity or context.
        this.context = null;
        this.activity = null;
    }

    /**
     * Runs on the main thread with validate's return value, which validate never leaves null
     * because it substitutes an empty result.
     */
    @Override
    public void onPostExecute(ValidatePwdResult result) {
        super.onPostExecute(result);
        if (result != null) {
            Logger.debug("dev","ValidateTask  result : " + result);
            // An error message containing this text stops the flow with a toast before any result
            // code is examined.
            if (StringUtil.hasValue(result.getErrorMsg()) && result.getErrorMsg().contains("Cache Access Denied")) {
                ToastUtil.show(context.getResources().getString(R.string.cache_access_denied));
                return;
            }
            // -3 opens IdentifyActivity, -1, -2 and -5 show the wrong-password toast, -4 the
            // disabled-account toast, and 0 only closes dialogs. 1, 2 and 4 go to handleResult, 3
            // goes there with hasError set, and any other code shows the server-error toast.
            switch (result.getResultCode()) {
                case -3:
                    // Saves the Selrano number and org id from the result field so
                    // IdentifyActivity starts from a stored config.
                    loginConfig.setDefaultTitle(this.result.getSelranoNo());
                    loginConfig.setNickname(this.result.getOrgId());
                    activity.saveLoginConfig(loginConfig);
                    Intent intent = new Intent();
                    intent.setClass(this.context, IdentifyActivity.class);
                    this.activity.startActivity(intent);
                    if ((activity.newAlertDialogUtil != null)) {
                        activity.newAlertDialogUtil.dismiss();
                    }
                    if (this.activity.getClass().equals("com.raltarel.civetphone.app.ui.LoginActivity")) {
                        ((LoginActivity) this.activity).newAlertDialogUtil.dismiss();
                    } else if (this.activity.getClass().equals("com.raltarel.civetphone.app.ui.ChangePasswordActivity")) {
                        ((ChangePasswordActivity) this.activity).newAlertDialogUtil.dismiss();
                    }

                    // The terminal cases clear context and activity here, while the cases that
                    // call handleResult keep them because handleResult still needs the activity.
                    this.context = null;
                    this.activity = null;
                    break;
                case -1:
                case -2:
                case -5:
                    if ((activity.newAlertDialogUtil != null)) {
                        activity.newAlertDialogUtil.dismiss();
                    }
                    if (this.activity.getClass().equals("com.raltarel.civetphone.app.ui.LoginActivity")) {
                        ((LoginActivity) this.activity).newAlertDialogUtil.dismiss();
                    } else if (this.activity.getClass().equals("com.raltarel.civetphone.app.ui.ChangePasswordActivity")) {
                        ((ChangePasswordActivity) this.activity).newAlertDialogUtil.dismiss();
                    }
                    activity.showToast(context.getResources().getString(R.string.validate_error_psw));
                    this.context = null;
                    this.activity = null;
                    break;
                case -4:
                    if ((activity.newAlertDialogUtil != null)) {
                        activity.newAlertDialogUtil.dismiss();
                    }
                    if (this.activity.getClass().equals("com.raltarel.civetphone.app.ui.LoginActivity")) {
                        if (!((LoginActivity) this.activity).isFinishing()) {
                            ((LoginActivity) this.activity).newAlertDialogUtil.dismiss();
                        }
                    } else if (this.activity.getClass().equals("com.raltarel.civetphone.app.ui.ChangePasswordActivity")) {
                        if (!((ChangePasswordActivity) this.activity).isFinishing()) {
                            ((ChangePasswordActivity) this.activity).newAlertDialogUtil.dismiss();
                        }
                    }

                    ToastUtil.show(this.context.getResources().getString(R.string.disable_account));
                    this.context = null;
                    this.activity = null;
                    break;
                case 0:
                    if ((activity.newAlertDialogUtil != null)) {
                        activity.newAlertDialogUtil.dismiss();
                    }

                    if (this.activity.getClass().equals("com.raltarel.civetphone.app.ui.LoginActivity")) {
                        ((LoginActivity) this.activity).newAlertDialogUtil.dismiss();
                    } else if (this.activity.getClass().equals("com.raltarel.civetphone.app.ui.ChangePasswordActivity")) {
                        ((ChangePasswordActivity) this.activity).newAlertDialogUtil.dismiss();
                    }

                    this.context = null;
                    this.activity = null;
                    break;
                case 1:
                case 2:
                case 4:
                    handleResult(result);
                    break;
                case 3:
                    if ((activity.newAlertDialogUtil != null)) {
                        activity.newAlertDialogUtil.dismiss();
                    }

                    if (this.activity.getClass().equals("com.raltarel.civetphone.app.ui.LoginActivity")) {
                        ((LoginActivity) this.activity).newAlertDialogUtil.dismiss();
                    } else if (this.activity.getClass().equals("com.raltarel.civetphone.app.ui.ChangePasswordActivity")) {
                        ((ChangePasswordActivity) this.activity).newAlertDialogUtil.dismiss();
                    }

                    // hasError must be set before handleResult runs, because handleResult reads it
                    // to choose the confirm dialog over applyResult.
                    this.hasError = true;
                    handleResult(result);
                    break;
                default:
                    if ((activity.newAlertDialogUtil != null)) {
                        activity.newAlertDialogUtil.dismiss();
                    }

                    if (this.activity.getClass().equals("com.raltarel.civetphone.app.ui.LoginActivity")) {
                        ((LoginActivity) this.activity).newAlertDialogUtil.dismiss();
                    } else if (this.activity.getClass().equals("com.raltarel.civetphone.app.ui.ChangePasswordActivity")) {
                        ((ChangePasswordActivity) this.activity).newAlertDialogUtil.dismiss();
                    }

                    // hasError is set here too, but nothing in this branch reads it afterwards.
                    this.hasError = true;
                    ToastUtil.show(this.context.getResources().getString(R.string.connect_server_error));
            }
        }
    }

    /**
     * The new DialogHelper replaces the current one, so the listeners act on this dialog; cancel
     * is the first button with cancelListener, confirm the second with retryListener.
     */
    public final void showConfirmDialog(String message) {
        this.dialogHelper = new DialogHelper(this.activity);
        this.dialogHelper.showAlertDialog("", message, this.context.getResources().getString(net.belnofen.ysng.R.string.cancel), this.context.getResources().getString(R.string.confirm), this.retryListener, this.cancelListener);
    }

    public final void handleResult(ValidatePwdResult obj) {
        Intent intent;
        // A pending user agreement takes precedence over hasError. The account flags are saved and
        // MakeUserAgreementActivity is started with request code 574 and the result under key
        // "ValidatePwdResult".
        if (obj.isNeedAgree()) {
            this.loginConfig.setDefaultTitle(obj.getSelranoNo());
            this.loginConfig.setDebug(obj.isBgLocation());
            this.loginConfig.setStrict(obj.isSipEnabled());
            this.loginConfig.setInRushHour(obj.isInRushHour());
            this.loginConfig.setTheme(obj.getFqqLink());
            this.activity.saveLoginConfig(this.loginConfig);
            intent = new Intent();
            intent.setClass(this.context, MakeUserAgreementActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("ValidatePwdResult", obj);
            intent.putExtras(bundle);
            this.activity.startActivityForResult(intent, 574);

            if ((this.activity.newAlertDialogUtil != null) && (!this.activity.isFinishing())) {
                this.activity.newAlertDialogUtil.dismiss();
            }

            if (this.activity.getClass().equals("com.raltarel.civetphone.app.ui.LoginActivity")) {
                ((LoginActivity) this.activity).newAlertDialogUtil.dismiss();
            } else if (this.activity.getClass().equals("com.raltarel.civetphone.app.ui.ChangePasswordActivity")) {
                ((ChangePasswordActivity) this.activity).newAlertDialogUtil.dismiss();
            }
        } else {
            // The attempt count comes from the result field. With 0 attempts or mode 1 the
            // force_login message is shown, and with 1 attempt the safe_login message. Any other
            // count, for example 2 with mode 0, shows no dialog and does not log in.
            if (this.hasError) {
                if (result.getAttempts() == 0 || mode == 1) {
                    showConfirmDialog(this.activity.getResources().getString(R.string.force_login));
                } else if (this.result.getAttempts() == 1) {
                    showConfirmDialog(this.activity.getResources().getString(R.string.safe_login));
                }
            } else {
                // Without an error, login proceeds directly with flag true.
                applyResult(this.result, true);
            }
        }

    }

    /**
     * A non-null preValidated replaces the loginAuthentication request entirely. A null answer
     * from that request is replaced by an empty ValidatePwdResult, so the caller always gets an
     * object.
     */
    public final ValidatePwdResult validate() {
        this.result = this.preValidated != null ? this.preValidated
                : AccountApi.getInstance(this.activity).loginAuthentication(new DefaultResultListener(), this.loginConfig);
        if (this.result != null) {
            return this.result;
        }

        return new ValidatePwdResult();
    }

    /**
     * No setup before the background work and no progress reporting are needed.
     */
    @Override
    public void onPreExecute() {}

    @Override
    public void onProgressUpdate(Integer... values) {}
}
