package com.raltarel.civetphone.app.ui;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.view.widget.NoShareEditText;
import app.util.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.account.LoginTask;
import app.api.DefaultResultListener;
import app.dialog.DialogHelper;
import logging.Logger;
import app.model2.CheckResult;
import app.model2.PreferenceConfig;
import app.model2.ValidatePwdResult;
import app.store.SafeLoginStore;
import trace.ClickTracer;
import app.util.SelranoUtil;
import util.PermissionUtil;
import util.StringUtil;
import app.util.SystemUtil;
import api.bridge.AccountApi;

public class LoginVerifyActivity extends BaseActivity {

    public static LoginVerifyActivity instance;

    public Button phoneBtn; //手机
    public Button emailBtn; //邮箱

    public Button selranoBtn; //Civet号
    public Button confirmBtn; //通过验证
    public NoShareEditText codeEdit;

    public AccountApi requestManager;

    /**
     * Stays 3 until parserIntent overwrites it from the intent.
     */
    public int style = 3;

    public ValidatePwdResult validateResult;
    public DialogHelper progressDialog;

    public SharedPreferences prefs;

    public long startTime;
    public long lastTickTime;
    /**
     * Stays 0 until a method button is pressed. It is then 1 for phone, 2 for email and 3 for
     * selrano.
     */
    public int verifyType = 0;
    public String phoneNumber = "";

    public TextView phoneTimeNote; //手机
    public TextView emailTimeNote; //邮箱
    public TextView selranoTimeNote; //civet号

    public CountDownTimer phoneTimer;//手机倒计时器
    public CountDownTimer emailTimer;//邮箱倒计时器

    public CountDownTimer selranoTimer;//civet倒计时
    /**
     * Set by every onResume and cleared by the first countdown tick that reads it.
     */
    public boolean resumed = false;
    public CheckResult bindResult;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_verify);
        initTopBar(getResources().getString(R.string.login_identify));
        instance = this;
        parserIntent();
        initView();
        requestManager = AccountApi.getInstance(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
        if (phoneTimer != null) {
            phoneTimer.cancel();
        }
        if (emailTimer != null) {
            emailTimer.cancel();
        }
        if (selranoTimer != null) {
            selranoTimer.cancel();
        }
        progressDialog = null;
        confirmClickListener = null;
        resendClickListener = null;
        emailDismissListener = null;
        emailClickListener = null;
        cancelDialogListener = null;
        phoneClickListener = null;
        sendResultHandler.removeCallbacksAndMessages(null);
        // The worker threads check sendResultHandler and validateHandler for null before posting,
        // so clearing them here drops results that arrive after destroy.
        sendResultHandler = null;
        loginHandler.removeCallbacksAndMessages(null);
        loginHandler = null;
        validateHandler.removeCallbacksAndMessages(null);
        validateHandler = null;
        if (smsObserver != null) {
            getContentResolver().unregisterContentObserver(smsObserver);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    /**
     * 找回方式
     */
    @Override
    public void parserIntent() {
        progressDialog = new DialogHelper(LoginVerifyActivity.this);
        Bundle bundle = this.getIntent().getExtras();
        // style sets which methods are offered: 0 is selrano only, 1 is phone, 2 is email, 3 is
        // phone and email. It is 0 when the extra is missing.
        style = bundle.getInt("style", 0);
        validateResult = (ValidatePwdResult) bundle.getSerializable("validateResult");
        super.parserIntent();
    }

    public final void initView() {
        phoneTimeNote = (TextView) findViewById(R.id.phone_identify_time_note);
        String note = String.format(getResources().getString(R.string.bind_phone_time_note), 0);
        phoneTimeNote.setText(note);
        emailTimeNote = (TextView) findViewById(R.id.email_identify_time_note);
        String emailnote = String.format(getResources().getString(R.string.bind_phone_time_note), 0);
        emailTimeNote.setText(emailnote);

        selranoTimeNote = (TextView) findViewById(R.id.selrano_identify_time_note);
        String civetnote = String.format(getResources().getString(R.string.bind_phone_time_note), 0);
        selranoTimeNote.setText(civetnote);
        codeEdit = (NoShareEditText) findViewById(R.id.edit_verify_code);
        // Stays disabled until a code has been sent successfully.
        codeEdit.setEnabled(false);

        h_addWatcher();

        confirmBtn = (Button) findViewById(R.id.con_btn);
        // Stays unclickable until the text watcher sees input.
        confirmBtn.setClickable(false);
        confirmBtn.setOnClickListener(confirmClickListener);

        phoneBtn = (Button) findViewById(R.id.phone_identify_bnt);
        emailBtn = (Button) findViewById(R.id.email_identify_bnt);
        selranoBtn = (Button) findViewById(R.id.selrano_identify_bnt);

        selranoBtn.setVisibility(View.VISIBLE);
        selranoBtn.setOnClickListener(selranoClickListener);

        /**
         * 设置UI显示
         */
        switch (style) {
            // With style 0 only the selrano button works, and phone and email are shown inactive.
            case 0:
                phoneBtn.setClickable(false);
                phoneBtn.setBackgroundResource(R.drawable.btn_update_version_normal_inactive);
                emailBtn.setClickable(false);
                emailBtn.setBackgroundResource(R.drawable.btn_update_version_normal_inactive);

                confirmBtn.setClickable(false);
                confirmBtn.setBackgroundResource(R.drawable.btn_update_version_normal_inactive);
                break;
            case 1:  //手机认证
                phoneBtn.setVisibility(View.VISIBLE);
                codeEdit.setVisibility(View.VISIBLE);

                phoneBtn.setOnClickListener(phoneClickListener);
                phoneBtn.setClickable(true);
                int theme = AppContext.themeIndex;
                if (theme == 0) {

                    phoneBtn.setBackgroundResource(R.drawable.btn_long_purple_bg);
                } else if (theme == 1) {
                    phoneBtn.setBackgroundResource(R.drawable.btn_long_yellow_bg);
                } else if (theme == 2) {
                    phoneBtn.setBackgroundResource(R.drawable.btn_update_version_normal);
                }
                emailBtn.setClickable(false);
                emailBtn.setBackgroundResource(R.drawable.btn_update_version_normal_inactive);

                confirmBtn.setClickable(false);
                confirmBtn.setBackgroundResource(R.drawable.btn_update_version_normal_inactive);
                break;
            case 2:  //邮箱认证
                emailBtn.setVisibility(View.VISIBLE);
                codeEdit.setVisibility(View.VISIBLE);

                emailBtn.setOnClickListener(emailClickListener);
                phoneBtn.setClickable(false);
                phoneBtn.setBackgroundResource(R.drawable.btn_update_version_normal_inactive);
                emailBtn.setClickable(true);
                int theme1 = AppContext.themeIndex;
                if (theme1 == 0) {
                    emailBtn.setBackgroundResource(R.drawable.btn_long_purple_bg);
                } else if (theme1 == 1) {
                    emailBtn.setBackgroundResource(R.drawable.btn_long_yellow_bg);
                } else if (theme1 == 2) {
                    emailBtn.setBackgroundResource(R.drawable.btn_update_version_normal);
                }

                confirmBtn.setClickable(false);
                confirmBtn.setBackgroundResource(R.drawable.btn_update_version_normal_inactive);
                break;
            case 3:  //所有认证
                phoneBtn.setVisibility(View.VISIBLE);
                emailBtn.setVisibility(View.VISIBLE);
                codeEdit.setVisibility(View.VISIBLE);

                // Both listeners are attached and both buttons are clickable for style 3.
                phoneBtn.setOnClickListener(phoneClickListener);
                emailBtn.setOnClickListener(emailClickListener);
                phoneBtn.setClickable(true);

                int theme2 = AppContext.themeIndex;
                if (theme2 == 0) {
                    emailBtn.setBackgroundResource(R.drawable.btn_long_purple_bg);
                } else if (theme2 == 1) {
                    emailBtn.setBackgroundResource(R.drawable.btn_long_yellow_bg);
                } else if (theme2 == 2) {
                    emailBtn.setBackgroundResource(R.drawable.btn_update_version_normal);
                }
                int theme3 = AppContext.themeIndex;
                if (theme3 == 0) {

                    phoneBtn.setBackgroundResource(R.drawable.btn_long_purple_bg);
                } else if (theme3 == 1) {
                    phoneBtn.setBackgroundResource(R.drawable.btn_long_yellow_bg);
                } else if (theme3 == 2) {
                    phoneBtn.setBackgroundResource(R.drawable.btn_update_version_normal);
                }
                emailBtn.setClickable(true);
                confirmBtn.setClickable(false);
                confirmBtn.setBackgroundResource(R.drawable.btn_update_version_normal_inactive);
                break;
            default:
                break;
        }
    }

    // 验证码输入框有内容时才允许点击确认按钮
    private void h_addWatcher() {
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text enables confirm, even whitespace. isCodeFilled then trims and
                // rejects blank input with a toast.
                if (s.length() > 0) {

                    confirmBtn.setClickable(true);
                    int theme = AppContext.themeIndex;
                    if (theme == 0) {
                        confirmBtn.setBackgroundResource(R.drawable.btn_long_purple_bg);
                    } else if (theme == 1) {
                        confirmBtn.setBackgroundResource(R.drawable.btn_long_yellow_bg);
                    } else if (theme == 2) {
                        confirmBtn.setBackgroundResource(R.drawable.btn_update_version_normal);
                    }
                } else {
                    confirmBtn.setClickable(false);
                    confirmBtn.setBackgroundResource(R.drawable.btn_update_version_normal_inactive);
                }
            }
        });
    }

    /**
     * 通过civet按钮监听器
     */
    public View.OnClickListener selranoClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ClickTracer.onClickStart(v);
            try {
                confirmBtn.setVisibility(View.VISIBLE);
                codeEdit.setText("");
                // Selrano verification is allowed for every style, so no style check is made here.
                verifyType = 3;
                requestVerifyCode(verifyType);
            } finally {
                ClickTracer.onClickEnd();
            }
        }
    };

    /**
     * 确定按钮监听器
     */
    public View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickTracer.onClickStart(v);
            try {
                if (isCodeFilled()) {
                    showConfirmDialogMessage();
                }
            } finally {
                ClickTracer.onClickEnd();
            }
        }
    };

    public DialogInterface.OnClickListener resendClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (SystemUtil.isNetworkConnected(context)) {
                showProgressDialog(getResources().getString(R.string.req_sending));
                new Thread() {
                    @Override
                    public void run() {
                        // phoneNumber holds the text typed into the code box, which
                        // showConfirmDialogMessage stores just before this dialog is shown.
                        int code = requestManager.checkValidResult(new DefaultResultListener(), verifyType, validateResult.getSelranoNo(), phoneNumber);
                        if (validateHandler != null) {

                            validateHandler.sendEmptyMessage(code);
                        }
                    }
                }.start();
            } else {
                ToastUtil.show(getResources().getString(R.string.check_connection));
            }
        }
    };
    /**
     * Receives the validation result code. 1 goes on to look up the binding, -1 and 500 show an
     * error, and any other code only closes the progress dialog.
     */
    public Handler validateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dismissProgressDialog();


            switch (msg.what) {
                case -1:
                    ToastUtil.show(getResources().getString(R.string.validate_error));
                    break;
                case 1:  //验证成功
                    if (SystemUtil.isNetworkConnected(context)) {
                        new Thread() {
                            @Override
                            public void run() {
                                // A null result posts 0, which loginHandler reports as a login
                                // failure.
                                bindResult = AccountApi.getInstance(context).bindAccountDevice(new DefaultResultListener(), validateResult.getSelranoNo());
                                Handler handler = loginHandler;
                                if (handler == null) {
                                    return;
                                }
                                if (bindResult != null) {
                                    handler.sendEmptyMessage(1);
                                } else {
                                    handler.sendEmptyMessage(0);
                                }
                            }
                        }.start();
                    } else {
                        ToastUtil.show(context.getResources().getString(R.string.check_connection));
                    }
                    break;
                case 500:
                    ToastUtil.show(getResources().getString(R.string.validate_error));
                    break;
            }
        }
    };
    /**
     * 邮箱认证发送邮件监听器
     */
    public View.OnClickListener emailClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ClickTracer.onClickStart(v);
            try {
                confirmBtn.setVisibility(View.VISIBLE);
                codeEdit.setText("");
                Logger.log(Log.DEBUG, "ping===============" + style);
                // Email verification is allowed only for style 2 or 3. Otherwise a not-bound alert
                // is shown.
                if (style == 2 || style == 3) {
                    verifyType = 2;
                    requestVerifyCode(verifyType);
                } else {
                    progressDialog.showAlert("", getResources().getString(R.string.no_bundings), context.getResources().getString(R.string.confirm), cancelDialogListener);
                }
            } finally {
                ClickTracer.onClickEnd();
            }
        }
    };
    public DialogInterface.OnClickListener cancelDialogListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            progressDialog.dismiss();
        }
    };

    public View.OnClickListener phoneClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ClickTracer.onClickStart(v);
            try {
                confirmBtn.setVisibility(View.VISIBLE);
                codeEdit.setText("");
                // Phone verification is allowed only for style 1 or 3. Otherwise a not-bound alert
                // is shown.
                if (style == 1 || style == 3) {
                    verifyType = 1;
                    requestVerifyCode(verifyType);
                } else {
                    progressDialog.showAlert("", getResources().getString(R.string.no_bundings), context.getResources().getString(R.string.confirm), cancelDialogListener);
                }
            } finally {
                ClickTracer.onClickEnd();
            }
        }
    };

    public DialogInterface.OnClickListener emailDismissListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            progressDialog.dismiss();
        }
    };

    public Handler loginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Login goes ahead only when the lookup returned code 200. Any other code shows a
                // failure toast.
                if (bindResult.getCode() == 200) {
                    progressDialog.showProgress("", context.getResources().getString(R.string.just_logining), null, false);
                    // The login task is started with quick login off.
                    login(validateResult, false);
                    progressDialog.dismiss();
                } else {
                    ToastUtil.show(context.getResources().getString(R.string.login_failed));
                }
            } else {
                ToastUtil.show(context.getResources().getString(R.string.login_failed));
            }
        }
    };
    /**
     * Receives the code from the send request. 1 means the code was sent, 501 means it cannot be
     * sent again yet, and -1 and 500 mean an unknown user.
     */
    public Handler sendResultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case -1:

                    ToastUtil.show(getResources().getString(R.string.phone_unknow_num));
                    break;
                case 1: //验证码发送成功

                    // verifyType chooses which button, note and timer the successful send applies
                    // to: 1 is phone, 2 is email, 3 is selrano.
                    if (verifyType == 1) {

                        if (smsObserver != null) {
                            context.getContentResolver().unregisterContentObserver(smsObserver);
                        }
                        smsObserver = new SmsObserver(new Handler());

                        if (PermissionUtil.checkPermission(LoginVerifyActivity.this, "android.permission.READ_SMS", 59)) {
                            context.getContentResolver().
                                    registerContentObserver(Uri.parse("content://sms/")
                                            , true, smsObserver);
                        }

                        // All method buttons stay disabled until the countdown ends and
                        // applyButtonTheme turns them back on.
                        disableButtonsInactive();
                        phoneBtn.setText(R.string.send_verifycode_seccess);
                        // Code entry is possible only after a code has been sent.
                        codeEdit.setEnabled(true);
                        // Any running countdown of the same kind is cancelled first, so sending
                        // again restarts from 300 instead of running two timers against one note.
                        if (phoneTimer != null) {
                            phoneTimer.cancel();
                            phoneTimer = null;
                        }
                        if (phoneTimer == null) {
                            // startTime is one field shared by the phone, email and selrano timers,
                            // so it always holds the start of the most recently started countdown.
                            startTime = System.currentTimeMillis();
                            String note = String.format(getResources().getString(R.string.bind_phone_time_note), 300);
                            phoneTimeNote.setText(note);
                            phoneTimeNote.setVisibility(View.VISIBLE);
                            // 300000 ms with a 1000 ms interval is a 300-second countdown,
                            // matching the starting value of time and the 300 shown in the note.
                            phoneTimer = new CountDownTimer(300000L, 1000L) {

                                public int time = 300;

                                @Override
                                public void onTick(long millisUntilFinished) {
                                    // On the first tick after onResume, the count is recomputed
                                    // from the wall clock instead of decremented, so it re-syncs
                                    // with real time after the screen was away. The resumed flag
                                    // is shared by all three timers, so only whichever timer ticks
                                    // first consumes it.
                                    if (resumed) {
                                        lastTickTime = System.currentTimeMillis();
                                        // The cast binds before the division, so the elapsed
                                        // milliseconds become an int and are then divided by 1000.
                                        // For example, resuming 42,500 ms after startTime gives
                                        // 42500 / 1000 = 42, so time becomes 300 - 42 = 258.
                                        time = 300 - (int) (lastTickTime - startTime) / 1000;
                                        resumed = false;
                                    } else {
                                        // The first tick arrives right after start(), so the first
                                        // value shown is 299.
                                        time--;
                                    }

                                    String mText = String.format(getResources().getString(R.string.bind_phone_time_note), time);
                                    phoneTimeNote.setText(mText);
                                }

                                @Override
                                public void onFinish() {
                                    String endNote = String.format(getResources().getString(R.string.bind_phone_time_note), 0);
                                    phoneTimeNote.setText(endNote);
                                    phoneTimeNote.setVisibility(View.INVISIBLE);
                                    applyButtonTheme();
                                    phoneBtn.setText(R.string.findpsw_byphone_note);
                                    // The phone countdown also locks the code box when it ends.
                                    codeEdit.setEnabled(false);
                                }
                            };
                            phoneTimer.start();
                        }
                    } else if (verifyType == 2) {
                        //邮箱认证
                        disableButtonsInactive();
                        emailBtn.setText(R.string.find_email_toast);
                        codeEdit.setEnabled(true);
                        if (emailTimer != null) {
                            emailTimer.cancel();
                            emailTimer = null;
                        }
                        if (emailTimer == null) {
                            startTime = System.currentTimeMillis();
                            String note = String.format(getResources().getString(R.string.bind_phone_time_note), 300);
                            emailTimeNote.setText(note);
                            emailTimeNote.setVisibility(View.VISIBLE);
                            emailTimer = new CountDownTimer(300000L, 1000L) {
                                public int time = 300;

                                @Override
                                public void onTick(long millisUntilFinished) {

                                    if (resumed) {
                                        lastTickTime = System.currentTimeMillis();
                                        time = 300 - (int) (lastTickTime - startTime) / 1000;
                                        resumed = false;
                                    } else {
                                        time--;
                                    }

                                    String mText = String.format(getResources().getString(R.string.bind_phone_time_note), time);
                                    emailTimeNote.setText(mText);
                                }

                                @Override
                                public void onFinish() {
                                    String endNote = String.format(getResources().getString(R.string.bind_phone_time_note), 0);
                                    emailTimeNote.setText(endNote);
                                    emailTimeNote.setVisibility(View.INVISIBLE);
                                    applyButtonTheme();
                                    emailBtn.setText(R.string.findpsw_bymail_note);
                                }
                            };
                            emailTimer.start();
                        }
                    } else if (verifyType == 3) {
                        disableButtonsInactive();
                        selranoBtn.setText(R.string.find_selrano_toast);
                        codeEdit.setEnabled(true);

                        if (selranoTimer != null) {
                            selranoTimer.cancel();
                            selranoTimer = null;
                        }
                        if (selranoTimer == null) {
                            startTime = System.currentTimeMillis();
                            String note = String.format(getResources().getString(R.string.bind_phone_time_note), 300);
                            selranoTimeNote.setText(note);
                            selranoTimeNote.setVisibility(View.VISIBLE);
                            selranoTimer = new CountDownTimer(300000L, 1000L) {
                                public int time = 300;

                                @Override
                                public void onTick(long millisUntilFinished) {

                                    if (resumed) {
                                        lastTickTime = System.currentTimeMillis();
                                        time = 300 - (int) (lastTickTime - startTime) / 1000;
                                        resumed = false;
                                    } else {
                                        time--;
                                    }

                                    String mText = String.format(getResources().getString(R.string.bind_phone_time_note), time);
                                    selranoTimeNote.setText(mText);
                                }

                                @Override
                                public void onFinish() {
                                    String endNote = String.format(getResources().getString(R.string.bind_phone_time_note), 0);
                                    selranoTimeNote.setText(endNote);
                                    selranoTimeNote.setVisibility(View.INVISIBLE);
                                    applyButtonTheme();
                                    selranoBtn.setText(R.string.login_identify_tocivet);
                                }
                            };
                            selranoTimer.start();
                        }

                    }
                    break;
                case 501:
                    ToastUtil.show(getResources().getString(R.string.no_send_again));
                    break;
                case 500: //未知用户
                    ToastUtil.show(getResources().getString(R.string.phone_unknow_num));
                    break;
            }
            // The progress dialog from requestVerifyCode is closed for every result code,
            // including ones no case handles.
            dismissProgressDialog();
        }
    };

    /**
     * 请求发送验证码
     */
    public final void requestVerifyCode(final int type) {
        // The progress dialog is shown before the network check, so the offline branch closes it
        // itself.
        showProgressDialog(getResources().getString(R.string.req_sending));
        if (SystemUtil.isNetworkConnected(context)) {
            new Thread() {
                @Override
                public void run() {
                    // requestManager is assigned at the end of onCreate. It is fetched again here
                    // if it is still null.
                    if (requestManager == null) {
                        requestManager = AccountApi.getInstance(context);
                    }
                    // openBindWithCivetno is the send request here. It receives the selrano number and the
                    // chosen method type, and its int result goes to sendResultHandler.
                    int code = requestManager.openBindWithCivetno(new DefaultResultListener(), validateResult.getSelranoNo(), type);
                    Logger.log(Log.DEBUG, "ping=================" + code);
                    if (sendResultHandler != null) {
                        sendResultHandler.sendEmptyMessage(code);
                    }
                }
            }.start();
        } else {
            // The progress dialog was already shown above, so it has to be closed again when there
            // is no network.
            dismissProgressDialog();

            ToastUtil.show(getResources().getString(R.string.check_connection));
        }
    }

    public final void login(ValidatePwdResult bindResult, boolean isQuickLogin) {
        // Clears the friends-circle static state and its saved scroll position, so the session
        // after login starts from the top.
        FriendsCircleActivity.friendInfoList = null;
        FriendsCircleActivity.bFirst = true;
        if (prefs == null) {
            prefs = context.getSharedPreferences(SelranoUtil.userPrefsName, Context.MODE_PRIVATE);
        }
        // commit writes synchronously, so the reset is stored before the login task starts.
        prefs.edit().putInt("friend_scroll_position", 0).putInt("friend_position_child_top", 0).commit();
        PreferenceConfig loginConfig = getLoginConfig();
        loginConfig.setDefaultTitle(bindResult.getSelranoNo());
        loginConfig.setNickname(bindResult.getOrgId());

        saveLoginConfig(loginConfig);
        SafeLoginStore.getInstance(context).saveNeedSafeLogin(bindResult.getAttempts());

        new LoginTask(this, loginConfig, bindResult, isQuickLogin, false).execute();

    }

    /**
     * Turns back on the buttons allowed by style after a countdown ends. The selrano button is
     * enabled for every style, and the default branch matches style 0.
     */
    public final void applyButtonTheme() {
        switch (style) {
            case 0:
                selranoBtn.setClickable(true);

                // Theme indexes 0, 1 and 2 each pick a background. Any other value leaves the
                // inactive background in place while the button is still made clickable.
                int theme = AppContext.themeIndex;
                if (theme == 0) {

                    selranoBtn.setBackgroundResource(R.drawable.btn_long_purple_bg);
                } else if (theme == 1) {
                    selranoBtn.setBackgroundResource(R.drawable.btn_long_yellow_bg);
                } else if (theme == 2) {
                    selranoBtn.setBackgroundResource(R.drawable.btn_update_version_normal);
                }
                break;
            case 1:
                phoneBtn.setClickable(true);
                selranoBtn.setClickable(true);
                int theme1 = AppContext.themeIndex;
                if (theme1 == 0) {

                    phoneBtn.setBackgroundResource(R.drawable.btn_long_purple_bg);
                    selranoBtn.setBackgroundResource(R.drawable.btn_long_purple_bg);
                } else if (theme1 == 1) {
                    phoneBtn.setBackgroundResource(R.drawable.btn_long_yellow_bg);
                    selranoBtn.setBackgroundResource(R.drawable.btn_long_yellow_bg);
                } else if (theme1 == 2) {
                    phoneBtn.setBackgroundResource(R.drawable.btn_update_version_normal);
                    selranoBtn.setBackgroundResource(R.drawable.btn_update_version_normal);
                }
                break;
            case 2:
                emailBtn.setClickable(true);
                selranoBtn.setClickable(true);
                int theme2 = AppContext.themeIndex;
                if (theme2 == 0) {
                    emailBtn.setBackgroundResource(R.drawable.btn_long_purple_bg);
                    selranoBtn.setBackgroundResource(R.drawable.btn_long_purple_bg);
                } else if (theme2 == 1) {
                    emailBtn.setBackgroundResource(R.drawable.btn_long_yellow_bg);
                    selranoBtn.setBackgroundResource(R.drawable.btn_long_yellow_bg);
                } else if (theme2 == 2) {
                    emailBtn.setBackgroundResource(R.drawable.btn_update_version_normal);
                    selranoBtn.setBackgroundResource(R.drawable.btn_update_version_normal);
                }
                break;
            case 3:
                phoneBtn.setClickable(true);
                emailBtn.setClickable(true);
                selranoBtn.setClickable(true);

                int theme3 = AppContext.themeIndex;
                if (theme3 == 0) {
                    phoneBtn.setBackgroundResource(R.drawable.btn_long_purple_bg);
                    emailBtn.setBackgroundResource(R.drawable.btn_long_purple_bg);
                    selranoBtn.setBackgroundResource(R.drawable.btn_long_purple_bg);
                } else if (theme3 == 1) {
                    phoneBtn.setBackgroundResource(R.drawable.btn_long_yellow_bg);
                    emailBtn.setBackgroundResource(R.drawable.btn_long_yellow_bg);
                    selranoBtn.setBackgroundResource(R.drawable.btn_long_yellow_bg);
                } else if (theme3 == 2) {
                    phoneBtn.setBackgroundResource(R.drawable.btn_update_version_normal);
                    emailBtn.setBackgroundResource(R.drawable.btn_update_version_normal);
                    selranoBtn.setBackgroundResource(R.drawable.btn_update_version_normal);
                }
                break;
            default:
                selranoBtn.setClickable(true);

                int theme4 = AppContext.themeIndex;
                if (theme4 == 0) {

                    selranoBtn.setBackgroundResource(R.drawable.btn_long_purple_bg);
                } else if (theme4 == 1) {
                    selranoBtn.setBackgroundResource(R.drawable.btn_long_yellow_bg);
                } else if (theme4 == 2) {
                    selranoBtn.setBackgroundResource(R.drawable.btn_update_version_normal);
                }
                break;
        }
    }

    /**
     * Returns the last run of digits and dots that is exactly 6 characters long, or "" if there is
     * none. For "Use 482913, valid 5.0 min" the runs are "482913" and "5.0", so the result is
     * "482913". A run like "1.2345" also counts, because dots are part of the class.
     */
    public static String getDynamicPassword(String input) {
        String regex;
        String code = "";
        regex = "[0-9\\.]+";
        Matcher matcher = Pattern.compile(regex).matcher(input);
        // Every match is checked and a later 6-character run overwrites an earlier one, so the
        // last qualifying run wins.
        while (matcher.find()) {
            if (matcher.group().length() == 6) {
                code = matcher.group();
            }
        }
        return code;
    }

    public final void disableButtonsInactive() {
        emailBtn.setClickable(false);
        emailBtn.setBackgroundResource(R.drawable.btn_update_version_normal_inactive);
        phoneBtn.setClickable(false);
        phoneBtn.setBackgroundResource(R.drawable.btn_update_version_normal_inactive);

        selranoBtn.setClickable(false);
        selranoBtn.setBackgroundResource(R.drawable.btn_update_version_normal_inactive);
    }

    /**
     * Trims before checking, so input made only of spaces counts as empty.
     */
    public final boolean isCodeFilled() {
        String code = codeEdit.getText().toString().trim();
        boolean filled = true;
        if (StringUtil.isEmpty(code)) {
            ToastUtil.show(getResources().getString(R.string.code_isempty));
            filled = false;
        }
        return filled;
    }

    public final void showConfirmDialogMessage() {
        String phoneNum = codeEdit.getText().toString();
        // The typed code is kept in phoneNumber for resendClickListener to send with the
        // validation request.
        phoneNumber = phoneNum;
        String message = String.format(getResources().getString(R.string.validate_phone_dialog_msg), phoneNum);
        progressDialog.showConfirm("", message, context.getResources().getString(R.string.cancel), context.getResources().getString(R.string.confirm), resendClickListener, emailDismissListener);
    }

    public final void dismissProgressDialog() {
        progressDialog.dismiss();
    }

    public final void showProgressDialog(String message) {
        progressDialog.showProgress("", message, null, false);
    }

    public SmsObserver smsObserver;

    /**
     * Watches the SMS provider while a phone code is pending and copies the code from the newest
     * unread inbox message into the input box.
     */
    public class SmsObserver extends ContentObserver {

        public Cursor cursor = null;

        /**
         * The Handler passed in is created on the main thread, so onChange runs there and can
         * touch codeEdit directly.
         */
        public SmsObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean self, Uri uri) {
            super.onChange(self);
            if (uri != null && !uri.toString().equals("") && (uri.toString().contains("content://sms/raw") || uri.toString().equals("content://sms/raw"))) {
                return;
            }
            Uri inboxUri = Uri.parse("content://sms/inbox");
            try {
                // Only unread messages are read, newest _id first, so the first row is the latest
                // unread message.
                cursor = managedQuery(inboxUri, new String[]{"_id", "address", "read", "body"}, " read=?", new String[]{"0"}, "_id desc");
                if (cursor != null && cursor.getCount() > 0) {
                    ContentValues values = new ContentValues();
                    values.put("read", "1");
                    // The cursor starts before the first row, so this single move lands on the
                    // newest message.
                    cursor.moveToNext();
                    int smsBodyColumn = cursor.getColumnIndex("body");
                    String smsBody = cursor.getString(smsBodyColumn);//获取短信消息内容
                    Logger.log(Log.DEBUG, "yydd========smsBody received");
                    // If no 6-character code is found, the box is set to "", which also makes the
                    // confirm button unclickable again through the text watcher.
                    codeEdit.setText(getDynamicPassword(smsBody));//显示验证码
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
