/*
 * Sets a new password for the account number passed in the intent, in one of two modes chosen by
 * the "from" extra: "isfirst" calls AccountApi.setInitialPwd and locks the back key, while any
 * other value calls resetPwdByCode with the mail and phone codes. A submit click validates both
 * fields, then a worker thread makes the server call and posts 0, 1 or 2 to ResetPwdHandler on the
 * main thread. On success the handler stores the new password in the login config, through
 * AccountHelper and in fingerprint login data when enabled. It then logs in with LoginValidateTask
 * or finishes, straight away in "isfirst" mode and otherwise after a confirm dialog. Text watchers
 * recolour three rule icons as the user types, and a static field exposes the live instance.
 */
package com.raltarel.civetphone.app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import app.util.ToastUtil;

import com.raltarel.civetphone.model.request.RequestParams;

import util.AccountHelper;
import util.StringUtil;

import java.lang.ref.WeakReference;

import org.apache.commons.lang.StringUtils;

import com.raltarel.civetphone.config.Constants;

import com.raltarel.civetphone.data.dao.VCardManager;

import app.model2.PreferenceConfig;

import trace.ClickTrace;

import api.bridge.AccountApi;
import logging.Logger;
import app.account.LoginValidateTask;

/**
 * 新账号密码页
 *
 */
public class ResetPwdActivity extends BaseActivity {
    private Button sendButton = null;
    /**
     * Read from the "isResetAndLogin" extra in onCreate and false when absent; when true, success
     * saves the config under the intent's account number and starts a login instead of finishing.
     */
    private Boolean isResetAndLogin = false;
    /**
     * Taken from the "civetno" extra and sent to both server calls; in reset-and-login it becomes
     * both the account and selranoNo of the saved config.
     */
    private String selranoNo = "";// 账号
    /**
     * The mail and phone codes are sent only by activateAccount, through resetPwdByCode; the
     * "isfirst" path does not use them.
     */
    private String mailCode = "";// 邮箱验证码
    private String phoneCode = "";// 手机验证码
    private AccountApi dataManager;
    private EditText pwdInput;// 第一个密码框
    private EditText confirmPwdInput;// 确认密码框
    private ImageView clearPwdIcon, clearConfirmIcon;
    private TextView stepTitle;
    /**
     * Recomputed by both text watchers as whether the first field holds 6 to 32 characters.
     */
    private boolean pwdValid = false;
    private TextView hintCheck1, hintCheck2, hintCheck3, pwdHint, versionText, helpCenterText;
    private ImageView pwdCheck1Icon, pwdCheck2Icon, pwdCheck3Icon,pwdEyeIcon,confirmEyeIcon;
    private View pwdDivider,checkDivider;

    private ImageButton titleBackButton;

    /**
     * Written by the worker threads from the "isLogin" extra, default true, and used only to pick
     * message 1 or 2.
     */
    private boolean isLogin;// 是否为登录状态
    /**
     * Built as a field initializer, so the handler is bound to the looper of the thread
     * constructing the activity, the main thread, and handleMessage runs there.
     */
    private ResetPwdHandler handler = new ResetPwdHandler(this);
    /**
     * Both activity and config are assigned inside handleMessage; dialogClickListener reads them,
     * which works because its dialog is only shown from handleMessage after both are set.
     */
    private ResetPwdActivity activity;
    private PreferenceConfig config;
    /**
     * While a flag is true, the next tap on its eye icon shows plain text and clears the flag;
     * while false, the tap masks the text again and sets it. Both flags start true.
     */
    private boolean pwdVisible = true,confirmVisible = true;
    /**
     * Set in onCreate, cleared in onDestroy only if it still points to this instance, and returned
     * by getInstance.
     */
    private static ResetPwdActivity currentInstance;
    //区分是重置密码进入还是激活账号进入
    private String fromSource = "";
    //确认按钮监听
    private android.view.View.OnClickListener sendClickListener = new android.view.View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ClickTrace.begin(v);
            try {
                InputMethodManager im = (InputMethodManager) ResetPwdActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                // peekDecorView returns null while the window has no decor view yet, so the
                // keyboard is hidden only when there is a view to take the window token from.
                View view = ResetPwdActivity.this.getWindow().peekDecorView();
                if (view != null) {
                    im.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                // The && chain stops at the first failed check, so only one toast shows. For
                // example, an empty first field is reported before the confirm field is looked at,
                // and matching is tested only after both fields pass the rules on their own.
                if (validatePwdInput() && validateConfirmInput() && validateConfirmMatch()) {
                    // "isfirst" leads to resetPassword (setInitialPwd, no codes); any other value,
                    // null included, leads to activateAccount (resetPwdByCode with the codes).
                    if (fromSource != null && fromSource.equals("isfirst")) {
                        //激活账号进入
                        ResetPwdActivity.this.resetPassword();
                    } else {
                        ResetPwdActivity.this.activateAccount();
                    }
                }
            }finally {
                // Ending the trace in finally closes it even if a validation step or a thread
                // start throws.
                ClickTrace.end();
            }
        }
    };

    //服务器交互线程的消息handler机制
    class ResetPwdHandler extends Handler {
        private WeakReference<ResetPwdActivity> activityRef;

        ResetPwdHandler(ResetPwdActivity act) {
            activityRef = new WeakReference<ResetPwdActivity>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The handler holds the activity weakly, so a reply that arrives after the activity is
            // collected or finishing is dropped instead of touching dead views.
            activity = activityRef.get();
            if (activity == null || activity.isFinishing())
                return;
            // The stored login config is fetched again for every message, so the success path
            // edits the config as it is at reply time.
            config =  activity.getLoginConfig();
            // The password is read from the field when the reply is handled, not when the request
            // was sent.
            final String newPwd = pwdInput.getText().toString();
            // The worker threads send 0 when the server call returns false and 1 or 2 on success;
            // -1 is handled as a connection failure.
            switch (msg.what) {
                case -1:
                    activity.dismissProgressDialog();
                    activity.showToast(activity.context.getResources().getString(R.string.connection_failed));
                    break;
                // A failed call only shows the validation error toast; the screen stays open so
                // the user can try again.
                case 0:
                    ToastUtil.showError(activity.context.getResources().getString(R.string.validate_error));
                    break;
                // Codes 1 and 2 share one path, so the isLogin value that picked between them
                // changes nothing here.
                case 1:
                case 2:
                    activity.dismissProgressDialog();
                    //更新config内的密码
                    config.setPassword(newPwd);
                    // The new password is kept in three places: the config object,
                    // AccountHelper.savePassword and, when fingerprint login is on, the
                    // fingerprint data.
                    AccountHelper.savePassword(activity.getApplicationContext(), newPwd);
                    ResetPwdActivity.this.updateFingerprintPwd(newPwd);
                    // In "isfirst" mode a success toast is shown and the screen logs in or
                    // finishes at once. Otherwise a confirm dialog appears and its listener makes
                    // the same choice.
                    if (fromSource != null && fromSource.equals("isfirst")) {
                        //激活账号进入
                    	ToastUtil.showSuccess(context.getResources().getString(R.string.account_activate_success));
                    	//需要重置后直接登录
                    	if(activity.isResetAndLogin){
  	        				 // Account and selranoNo are both set to the number from the intent
  	        				 // before saving, so ValidateTask logs in with the account whose
  	        				 // password was just set.
  	        				 config.setAccount(activity.selranoNo);
  	        				config.setSelranoNo(activity.selranoNo);
							AccountHelper.saveLoginConfig(activity.context, config);
							// 重置并登录完成后，做登录操作
                    		activity.loginWithConfigTask(config);
                    	}else{
                    		// Without reset-and-login the screen just closes; the config was not
                    		// saved again on this branch.
                    		activity.finish();
                    	}
                    	
                    } else {
                        // The dialog's confirm button runs dialogClickListener, which decides
                        // between login and finish.
                        newAlertDialogUtil.showConfirmDialog(context, dialogClickListener, context.getResources().getString(R.string.pwd_set_success), context.getResources().getString(R.string.pwd_set_success_bottom), context.getResources().getString(R.string.account_activate_confirm));
                    }
            }
        }
    }

    //弹窗监听
    private android.view.View.OnClickListener dialogClickListener = new android.view.View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ClickTrace.begin(v);
            try {
                // The dialog helper is dismissed before this screen is left or a login is started.
                dismissProgressDialog();
                // NewFindChooseStyleActivity exposes a static instance; when one is still alive it
                // is finished too, so it does not stay open behind this screen.
                if (NewFindChooseStyleActivity.newFindChooseStyleActivity != null) {
                    NewFindChooseStyleActivity.newFindChooseStyleActivity.finish();
                }
                // Same rule as the handler's "isfirst" branch: the intent's number is saved as
                // account and selranoNo before logging in, so the login uses the account whose
                // password was just set.
                if(activity.isResetAndLogin){
  					   config.setAccount(activity.selranoNo);
  					   config.setSelranoNo(activity.selranoNo);
                    	AccountHelper.saveLoginConfig(activity.context, config);
                		 activity.loginWithConfigTask(config);
 				}else{
 					activity.finish();
 				}
                
            }finally {
                ClickTrace.end();
            }
        }
    };

    /**
     * Runs resetPwdByCode on a new thread so the server call stays off the main thread, then hands
     * the result to the handler.
     */
    private void activateAccount() {
        new Thread() {
            public void run() {
                // Starts as 0, so a false result is sent as the failure code.
                int success = 0;
                boolean result = dataManager.resetPwdByCode(new RequestParams(), selranoNo, pwdInput.getText().toString(), mailCode, phoneCode);
                if (result) {
                    // getIntent here returns the intent that started this activity, the same one
                    // init read its extras from.
                    Intent intent = getIntent();
                    //是否登录状态
                    isLogin = intent.getBooleanExtra("isLogin", true);
                    Logger.log(Log.DEBUG, "ChangePasswordActivity.changePwd----isLogin-->" + isLogin);
                    // For example, with no "isLogin" extra the default true gives message 1; an
                    // explicit false gives 2.
                    success = isLogin ? 1 : 2;
                }
                // Posting through the handler moves the result back to the main thread, where
                // handleMessage touches views and dialogs.
                handler.sendEmptyMessage(success);
            }
        }.start();
    }
    //校验确认密码输入框
    private boolean validateConfirmInput(){
        // Applies the same rules as validatePwdInput to the confirm field, in the same order
        // (empty, length, pattern, application name), but with its own messages.
        if(confirmPwdInput.getText().toString().isEmpty()){
            ToastUtil.showError(context.getResources().getString(R.string.pwd_input_again_isEmpey));
            return false;
        }else if(confirmPwdInput.getText().toString().length()<6||confirmPwdInput.getText().toString().length()>32){
            // Length counts UTF-16 chars and must be 6 to 32 inclusive; "Ab1" (3) or a
            // 33-character entry stops here.
            ToastUtil.showError(context.getResources().getString(R.string.confirm_pwd_length_error));
            return false;
        }else if(!confirmPwdInput.getText().toString().matches("^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z]).+$")){
            // The lookaheads need at least one ASCII digit, lowercase and uppercase letter
            // anywhere; "abc123" fails (no uppercase) and "Abc123" passes. A failure reuses the
            // length message.
            ToastUtil.showError(context.getResources().getString(R.string.confirm_pwd_length_error));
            return false;
        }else if(StringUtils.containsIgnoreCase(confirmPwdInput.getText().toString(), context.getResources().getString(R.string.application)))  {
            // The check ignores case, so the R.string.application text in any case anywhere in the
            // entry rejects it.
            ToastUtil.showError(context.getResources().getString(R.string.password_security_note));
            return false;
        }
        return true;
    }

    /**
     * Exact, case-sensitive String.equals, so "Abc123" and "abc123" do not match; runs only after
     * both fields passed their own checks.
     */
    private boolean validateConfirmMatch(){
        if(confirmPwdInput.getText().toString().equals(pwdInput.getText().toString())){
            return true;
        }else{
            ToastUtil.showError(context.getResources().getString(R.string.pwd_different_txt));
        }
        return false;
    }


    /**
     * Rules for the first field, in order: not empty, 6 to 32 chars, one digit plus one lowercase
     * and one uppercase letter, no application name in any case; the first failure shows its toast
     * and returns false.
     */
    private boolean validatePwdInput(){
        String password = pwdInput.getText().toString();
        if(password.isEmpty()){
            ToastUtil.showError(context.getResources().getString(R.string.pwd_input_isEmpey));
            return false;
        } else if(password.length()<6||password.length()>32){
            ToastUtil.showError(context.getResources().getString(R.string.pwd_length_error));
            return false;
        }else if(!password.matches("^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z]).+$")){
            // Same pattern as the live check icon, so a password that turns icon two blue passes
            // this step; failure reuses the length message.
            ToastUtil.showError(context.getResources().getString(R.string.pwd_length_error));
            return false;
        }else if(StringUtils.containsIgnoreCase(password, context.getResources().getString(R.string.application)))
        {
            // Same case-insensitive test as the confirm field and as the third live check icon.
            ToastUtil.showError(context.getResources().getString(R.string.password_security_note));
            return false;
        }
        return true;
    }
    /************************************
     * 帐号密码校验成功后进行登录
     *
     */
    private void loginWithConfigTask(PreferenceConfig config) {
        // The task gets this activity and the config that was just saved; the third argument is
        // passed through as is.
        new LoginValidateTask(this, config, 1).execute();
    }

    /**
     * Used by the "isfirst" path: sends only the account number and new password through
     * setInitialPwd, on a new thread, and reports back as activateAccount does.
     */
    private void resetPassword() {
        new Thread() {
            public void run() {
                int success = 0;
                // The password is read from the field on the worker thread when the thread starts
                // running.
                boolean result = dataManager.setInitialPwd(new RequestParams(), selranoNo, pwdInput.getText().toString());
                if (result) {
                    Intent intent = getIntent();
                    //是否登录状态
                    isLogin = intent.getBooleanExtra("isLogin", true);
                    Logger.log(Log.DEBUG, "ChangePasswordActivity.changePwd----isLogin-->" + isLogin);
                    success = isLogin ? 1 : 2;
                }
                handler.sendEmptyMessage(success);
            }
        }.start();
    }

    /**
     * Changes only the fingerprint login data, and only when the "finger_print_key" flag in the
     * "finger_print_login" preferences (mode 0, private) is true.
     */
    private void updateFingerprintPwd(String pwd) {
        // 获取指纹登录信息
        SharedPreferences spf = context.getSharedPreferences("finger_print_login", 0);
        boolean enabled = spf.getBoolean("finger_print_key", false);
        if (!enabled)
            return;

        // The account comes from the login config already saved. In the reset-and-login branch the
        // new config is saved only after this call, so the earlier account is used. This local
        // shadows the selranoNo field.
        String selranoNo = AccountHelper.getLoginConfig(context).getAccount();
        // The encoded form of the new password is stored, not the plain text.
        String encodePwd = StringUtil.encodePassword(pwd);

        AccountHelper.saveFingerprintLogin(context, selranoNo, encodePwd, true, true);
    }

    public void checkpwd() {
        String pass = pwdInput.getText().toString();
        for (int i = 0; i < pwdInput.getText().length(); i++) {
            Character.isDigit(pass.charAt(i));
            Character.isUpperCase(pass.charAt(i));
            Character.isLowerCase(pass.charAt(i));
        }
    }

    /**
     * newAlertDialogUtil is not declared here; the null check matters because onDestroy sets it to
     * null.
     */
    private void dismissProgressDialog() {
        if (newAlertDialogUtil != null) {
            newAlertDialogUtil.dismiss();
        }
    }

    /**
     * Finds views, reads the extras, sets up the "isfirst" mode, attaches the watchers and click
     * listeners, and creates dataManager last; all of this runs from onCreate before the user can
     * tap submit.
     */
    private void init() {

        pwdDivider = findViewById(R.id.password_div_h);
        checkDivider = findViewById(R.id.password_check_div_h);
        clearPwdIcon = (ImageView) findViewById(R.id.clear_password);
        clearConfirmIcon = (ImageView) findViewById(R.id.clear_confirm_pwd);
        stepTitle = (TextView) findViewById(R.id.step_title);
        hintCheck1 = (TextView) findViewById(R.id.hint_check1);
        hintCheck2 = (TextView) findViewById(R.id.hint_check2);
        hintCheck3 = (TextView) findViewById(R.id.hint_check3);

        setLanguageTxt();
        setLanguageBtn();
        // getStringExtra returns null for a missing extra, so these fields can become null in
        // place of their "" defaults; the "from" checks test for null first.
        Intent intent = getIntent();
        //账号
        selranoNo = intent.getStringExtra("civetno");
        // 验证码
        phoneCode = intent.getStringExtra("phonecode");
        mailCode = intent.getStringExtra("mailcode");
        //是否从激活账号进入
        fromSource = intent.getStringExtra("from");
        // The title back button is made INVISIBLE, which keeps its layout space, and onKeyDown
        // also swallows the back key, so an "isfirst" user cannot leave before setting a password.
        if (fromSource != null && fromSource.equals("isfirst")) {
            //激活账号进入
            titleBackButton = (ImageButton) findViewById(R.id.title_back);
            titleBackButton.setVisibility(View.INVISIBLE);
            stepTitle.setText(context.getResources().getString(R.string.Activate_account));
        }
        pwdCheck1Icon = (ImageView) findViewById(R.id.ic_check1);
        pwdCheck2Icon = (ImageView) findViewById(R.id.ic_check2);
        pwdCheck3Icon = (ImageView) findViewById(R.id.ic_check3);

        // The watcher updates the clear icon, the three rule icons, the divider colour and
        // pwdValid after each edit.
        pwdInput = (EditText) findViewById(R.id.set_pwd_input);
        // 新增 监听器:已输入密码、确定密码
        pwdInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                // The clear icon shows only while there is text to clear.
                if (s.length() > 0) {
                    clearPwdIcon.setVisibility(View.VISIBLE);

                } else {
                    clearPwdIcon.setVisibility(View.INVISIBLE);

                }
                //密码规则校验
                if (str.length() >= 6 && str.length() <= 32) {
                    // Check 1 is length: 6 to 32 characters inclusive turns it blue, e.g. "Abc123"
                    // (6) yes, "Abc12" (5) no.
                    pwdCheck1Icon.setImageResource(R.drawable.icon_blue_check);
                    hintCheck1.setTextColor(ContextCompat.getColor(context, R.color.light_main_txt_color));
                } else {
                    pwdCheck1Icon.setImageResource(R.drawable.icon_check);
                    hintCheck1.setTextColor(ContextCompat.getColor(context, R.color.login_select_oterway_txtcolor));
                }

                // Check 2 uses the same digit, lowercase and uppercase pattern as the submit
                // validation.
                if (str.matches("^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z]).+$")) {
                    pwdCheck2Icon.setImageResource(R.drawable.icon_blue_check);
                    hintCheck2.setTextColor(ContextCompat.getColor(context, R.color.light_main_txt_color));
                } else {
                    pwdCheck2Icon.setImageResource(R.drawable.icon_check);
                    hintCheck2.setTextColor(ContextCompat.getColor(context, R.color.login_select_oterway_txtcolor));
                }

                // Check 3 turns blue only when StringUtil.isValidPasswordChars accepts the text
                // and the application name is absent in any case.
                if (!StringUtil.isValidPasswordChars(str) || StringUtils.containsIgnoreCase(str, context.getResources().getString(R.string.application))) {
                    pwdCheck3Icon.setImageResource(R.drawable.icon_check);
                    hintCheck3.setTextColor(ContextCompat.getColor(context, R.color.login_select_oterway_txtcolor));
                } else {
                    pwdCheck3Icon.setImageResource(R.drawable.icon_blue_check);
                    hintCheck3.setTextColor(ContextCompat.getColor(context, R.color.light_main_txt_color));
                }
                // While typing, the divider takes the focused colour for the theme, the same
                // colours the focus listener uses.
                if(AppContext.themeIndex == 0){
                    pwdDivider.setBackgroundColor(getResources().getColor(R.color.login_button));
                }else{
                    pwdDivider.setBackgroundColor(getResources().getColor(R.color.edit_txt_color));
                }
                // pwdInput.length() is the field's text length, the same value as str.length().
                pwdValid = pwdInput.length() >= 6 && pwdInput.length() <= 32;
                checkpwd();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
        pwdInput.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                // On losing focus the divider goes back to the hint colour only if the trimmed
                // text is empty, so a filled field keeps its highlight; a theme index other than 0
                // or 1 leaves the colour unchanged.
                if (!hasFocus)
                {
                    // 此处为失去焦点时的处理内容
                    if((AppContext.themeIndex == 1)&&(TextUtils.isEmpty(pwdInput.getText().toString().trim()))){
                        pwdDivider.setBackgroundColor(getResources().getColor(R.color.under_line_dark_hint));
                    }else if((AppContext.themeIndex == 0)&&(TextUtils.isEmpty(pwdInput.getText().toString().trim()))){
                        pwdDivider.setBackgroundColor(getResources().getColor(R.color.under_line_light_hint));
                    }
                }
                else
                {
                    // 此处为得到焦点时的处理内容
                    if(AppContext.themeIndex == 1){
                        pwdDivider.setBackgroundColor(getResources().getColor(R.color.edit_txt_color));
                    }else{
                        pwdDivider.setBackgroundColor(getResources().getColor(R.color.login_button));
                    }
                }
            }

        });
        // Clearing fires afterTextChanged with empty text, which hides the icon and greys check 1
        // and check 2.
        clearPwdIcon.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ClickTrace.begin(v);
                try {
                    pwdInput.setText("");
                } finally {
                    ClickTrace.end();
                }
            }
        });
        // The listener reads confirmPwdInput when it is clicked, so assigning that field a few
        // lines below still works.
        clearConfirmIcon.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ClickTrace.begin(v);
                try {
                    confirmPwdInput.setText("");
                } finally {
                    ClickTrace.end();
                }
            }
        });
        confirmPwdInput = (EditText) findViewById(R.id.check_pwd_input);
        pwdEyeIcon = findViewById(R.id.hide_password2);
        confirmEyeIcon = findViewById(R.id.check_password2);

        // The starting eye icon follows the theme index: theme 0 gets the light icon, any other
        // value the dark one.
        if(AppContext.themeIndex == 0) {
            pwdEyeIcon.setBackgroundResource(R.drawable.icon_eye_hide);
            confirmEyeIcon.setBackgroundResource(R.drawable.icon_eye_hide);
        }else{
            pwdEyeIcon.setBackgroundResource(R.drawable.icon_open_eye_dark);
            confirmEyeIcon.setBackgroundResource(R.drawable.icon_open_eye_dark);

        }
        confirmEyeIcon.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ClickTrace.begin(v);
                try {
                    if(confirmVisible){
                        if(AppContext.themeIndex == 0){
                            confirmEyeIcon.setBackgroundResource(R.drawable.icon_eye);
                        }else {
                            confirmEyeIcon.setBackgroundResource(R.drawable.icon_eye_close_dark);

                        }
                        // HideReturnsTransformationMethod shows the characters as plain text;
                        // PasswordTransformationMethod masks them again.
                        confirmPwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        // The cursor is set back to the end of the text after the display mode
                        // changes.
                        confirmPwdInput.setSelection(confirmPwdInput.getText().length());
                        confirmVisible = false;
                    }else{
                        confirmPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        confirmPwdInput.setSelection(confirmPwdInput.getText().length());
                        if(AppContext.themeIndex == 0){
                            confirmEyeIcon.setBackgroundResource(R.drawable.icon_eye_close);
                        }else {
                            confirmEyeIcon.setBackgroundResource(R.drawable.icon_open_eye_dark);

                        }

                        confirmVisible = true;
                    }
                } finally {
                    ClickTrace.end();
                }
            }
        });
        // Same reveal-and-mask toggle as the confirm field, driven by pwdVisible.
        pwdEyeIcon.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ClickTrace.begin(v);
                try {
                    if(pwdVisible){
                        if(AppContext.themeIndex == 0){
                            pwdEyeIcon.setBackgroundResource(R.drawable.icon_eye);
                        }else {
                            pwdEyeIcon.setBackgroundResource(R.drawable.icon_eye_close_dark);
                        }
                        pwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        pwdInput.setSelection(pwdInput.getText().length());
                        pwdVisible = false;
                    }else{
                        pwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        pwdInput.setSelection(pwdInput.getText().length());
                        if(AppContext.themeIndex == 0){
                            pwdEyeIcon.setBackgroundResource(R.drawable.icon_eye_close);
                        }else {
                            pwdEyeIcon.setBackgroundResource(R.drawable.icon_open_eye_dark);

                        }
                        pwdVisible = true;
                    }
                } finally {
                    ClickTrace.end();
                }
            }
        });
        pwdHint = (TextView) findViewById(R.id.hint_for_pwd);
        sendButton = (Button) findViewById(R.id.send_btn);
        // 确认按钮功能
        sendButton.setOnClickListener(sendClickListener);

        ImageView lockChecktIcon = (ImageView) findViewById(R.id.ic_lock);

        // For the confirm field only the clear icon, pwdValid (taken from the first field) and the
        // divider change; the rule icons follow the first field alone.
        confirmPwdInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    clearConfirmIcon.setVisibility(View.VISIBLE);
                } else {
                    clearConfirmIcon.setVisibility(View.INVISIBLE);
                }
                if (pwdInput.length() >= 6 && pwdInput.length() <= 32) {
                    pwdValid = true;
                } else {
                    pwdValid = false;

                }
                if(AppContext.themeIndex == 0){
                    checkDivider.setBackgroundColor(getResources().getColor(R.color.login_button));
                }else{
                    checkDivider.setBackgroundColor(getResources().getColor(R.color.edit_txt_color));
                }
                checkpwd();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
        // Same divider rules as the first field's focus listener, applied to checkDivider.
        confirmPwdInput.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (!hasFocus)
                {
                    // 此处为失去焦点时的处理内容
                    if((AppContext.themeIndex == 1)&&(TextUtils.isEmpty(confirmPwdInput.getText().toString().trim()))){
                        checkDivider.setBackgroundColor(getResources().getColor(R.color.under_line_dark_hint));
                    }else if((AppContext.themeIndex == 0)&&(TextUtils.isEmpty(confirmPwdInput.getText().toString().trim()))){
                        checkDivider.setBackgroundColor(getResources().getColor(R.color.under_line_light_hint));
                    }
                }
                else
                {
                    // 此处为得到焦点时的处理内容
                    if(AppContext.themeIndex == 1){
                        checkDivider.setBackgroundColor(getResources().getColor(R.color.edit_txt_color));
                    }else {
                        checkDivider.setBackgroundColor(getResources().getColor(R.color.login_button));
                    }
                }
            }
        });

        //初始化dataManager
        dataManager = AccountApi.getInstance(context);
        // The current login account is encrypted with Constants.ACCOUNT_KEY; the local named pwd
        // holds that encrypted account, and VCardManager gets it only when it is non-null and
        // non-empty.
        String pwd =  StringUtil.encrypt(getLoginConfig().getAccount(), Constants.ACCOUNT_KEY);
        if (pwd != null && !pwd.isEmpty()) {
            VCardManager.getInstance(context).updateAccount(pwd);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView has to come before findViewById and init, which would otherwise find no
        // views.
        setContentView(R.layout.activity_reset_pwd);
        currentInstance = this;
        transparentAndCoverStatusBar(this);
        // getExtras is null when the intent has no extras; then isResetAndLogin keeps its false
        // default.
        Bundle bun = getIntent().getExtras();
        if (bun != null) {
            boolean isReset = bun.getBoolean("isReset", false);
            isResetAndLogin = bun.getBoolean("isResetAndLogin", false);
        }

        // FLAG_LAYOUT_NO_LIMITS lets the window draw beyond the screen and status bar area.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        // The light theme (index 0) gets a light status bar with dark icons; any other theme
        // resets the flags to the default.
        if(AppContext.themeIndex == 0 ){
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
        String callfrom = getIntent().getStringExtra("flag");
        versionText = (TextView) findViewById(R.id.app_version);
        setVersionName();
        helpCenterText = (TextView) findViewById(R.id.help_center);
        // The help link opens CustomerCenterActivity on top; this screen stays open beneath it.
        helpCenterText.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ClickTrace.begin(v);
                try {
                    Intent intent = new Intent();
                    intent.setClass(context, CustomerCenterActivity.class);
                    startActivity(intent);
                } finally {
                    ClickTrace.end();
                }
            }
        });

        //初始化控件
        init();
        //设置返回按钮事件
        setBackButton();
    }

    //清空对象、控件
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The API reference is dropped together with the view references when the activity ends.
        dataManager=null;
        // The field is cleared only if it still points here, so a newer instance whose onCreate
        // already replaced it stays registered.
        if (currentInstance == this) {
            currentInstance = null;
        }
        // The dialog is dismissed so it is not left attached to a window that is gone.
        if(null != newAlertDialogUtil ) {
            newAlertDialogUtil.dismiss();
            newAlertDialogUtil = null;
        }
    }

    //禁用返回按钮
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // fromSource is tested for null before equals; returning true consumes the back key so the
        // screen cannot be left in "isfirst" mode.
        if (fromSource != null && keyCode == KeyEvent.KEYCODE_BACK && fromSource.equals("isfirst")) {
            //激活账号进入时屏蔽返回键
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void setVersionName() {
        String versionName = null;
        try {
            // Reads this package's own versionName; if the lookup fails, the trace is printed and
            // the text keeps its layout value.
            versionName = getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
            versionText.setText("Version " + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null before any onCreate and after the registered instance has been destroyed.
     */
    public static ResetPwdActivity getInstance() {
        return currentInstance;
    }

}
