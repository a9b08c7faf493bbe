/*
 * Runs a screen where the user types a six-digit verification code or asks for a resend, and the
 * "from" extra picks which server call each button makes: activation, login by code, a phone check
 * for a reset, phone binding, or a reset code. Each call runs on a worker thread and posts its
 * result as a Message to a Handler field, whose handleMessage runs on the main thread and opens
 * the next screen or shows a dialog. The code-login path goes on through bindVerifyHandler,
 * onActivityResult, the confirm listeners and loginResultHandler into login(). onCreate reads the
 * extras before init() wires the buttons, and onDestroy clears most handlers so late results are
 * dropped.
 */
package com.raltarel.civetphone.app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import app.util.ToastUtil;
import com.raltarel.view.widget.VerifyEditText;

import api.bridge.AccountApi;

import com.raltarel.civetphone.config.AppConfig;

import dialog.AlertDialogUtil;

import com.raltarel.civetphone.model.request.RequestParams;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import logging.Logger;

import model.ApiResponse;
import model.BindDeviceBean;
import app.model2.PreferenceConfig;
import model.ValidateResult;

import store.LoginStore;

import app.account.LoginTask;
import app.account.LoginValidateTask;

import trace.ClickTrace;

import util.AccountHelper;
import com.raltarel.civetphone.util.NetworkUtil;
import util.StringUtil;

/**
 * State lives in public fields shared between the click listeners, the worker threads they start
 * and the handlers that receive the results. Worker threads write fields such as sendResult and
 * apiClient that main-thread handlers later read.
 */
public class VerifCodeActivity extends BaseActivity
{
    /**
     * Holds the text of the six-box input as of the last press of the send button; the success
     * handlers forward it as the "phonecode" extra.
     */
    public String verifyCode = "";
    /**
     * phoneCode and mailCode are filled only by verifyResultHandler, one of them chosen by type;
     * the other keeps its initial value, and both are passed on to the reset-password screen.
     */
    public String phoneCode = "";
    public String mailCode = "";
    public String phoneNumber = "";
    public String mailAddress = "";
    /**
     * Read from the "type" extra, which falls back to 1 when the extras exist but lack that key,
     * and stays 0 when there are no extras at all. A value of 1 starts mailTimer and -1 starts
     * phoneTimer; -1 also switches the hint to the masked mail address. It is passed as is to
     * verifyResetCode and sendResetCode.
     */
    public int type = 0;
    /**
     * Filled from the "selranoNo" extra and sent as the account argument in the activation, phone
     * and reset calls, and as the "civetno" extra to the reset-password screen.
     */
    public String selranoNumber = "";
    public SharedPreferences preferences;
    /**
     * Starts true and is not reassigned in this class; it is sent as the "isLogin" extra each time
     * the reset-password screen is opened.
     */
    public boolean loginFlag = true;

    public VerifyEditText codeEditText;

    public TextView hintText;

    /**
     * Only one countdown per type is kept: mailTimerHandler cancels the current timer before it
     * builds a new one, so a resend restarts the count instead of running a second timer in
     * parallel.
     */
    public CountDownTimer mailTimer;

    public TextView resendText;

    /**
     * Set in onCreate and set to null in onDestroy. Because of that, the login, phone and reset
     * resend threads fetch the instance again when they find it null.
     */
    public AccountApi apiClient;

    public LinearLayout resendLayout;

    public LinearLayout codeAskLayout;

    /**
     * Routing key from the "from" extra. The send and resend listeners compare it against
     * "isfirst", "login", "" and "bindphone"; null or any other value, "find" included, falls
     * through to the reset-code branch. A null value skips every equals test because each test
     * checks for null first.
     */
    public String fromPage = "";

    public LinearLayout topLayout;

    public TextView titleText;

    public View headView;

    public ImageButton backButton;

    /**
     * Sent with the login and phone resend calls, and stored as the server in the login config
     * when a code login returns a password.
     */
    public String identityNumber = "";

    /**
     * sendButton and resendButton start as null and get their views in init(), so nothing may
     * touch them before init() has run.
     */
    public Button sendButton = null;

    public TextView resendButton = null;

    /**
     * Looks up the views and attaches every listener, so onCreate must call it only after
     * fromPage, type and the other extras are set, because the listeners read those fields when
     * clicked.
     */
    public final void init()
    {
        // Stored here, and again on demand in login(), so that login() still works if it runs
        // before this line.
        preferences = context.getSharedPreferences(AccountHelper.PREFERENCE_NAME, Context.MODE_PRIVATE);
        setLanguageTxt();
        setLanguageBtn();
        // The bindphone branches read the account from loginConfig and bindVerifyHandler writes
        // the password into it, so this assignment has to happen before either button can be
        // pressed.
        loginConfig = getLoginConfig();
        hintText = (TextView) findViewById(R.id.verify_code_hint);
        codeEditText = (VerifyEditText) findViewById(R.id.vet2);
        sendButton = (Button) findViewById(R.id.ui_send_btn);

        // This queues the first countdown as soon as the screen opens. resendText and resendLayout
        // are only found further down in this method, but the message is handled after the main
        // thread goes back to its queue, by which time they are set.
        if (mailTimerHandler != null)
            mailTimerHandler.sendEmptyMessage(1);
        sendButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Each listener in this class pairs onClickStart with onClickEnd in a finally
                // block, so the end call runs even when the click code throws.
                ClickTrace.onClickStart(v);
                try
                {
                    // The keyboard is hidden before the code is checked. peekDecorView returns
                    // null when no decor view exists yet, and then the hide step is skipped.
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    View bindView = getWindow().peekDecorView();
                    if (bindView != null)
                    {
                        imm.hideSoftInputFromWindow(bindView.getWindowToken(), 0);
                    }
                    // With no network the click only dismisses any progress dialog and shows a
                    // toast, and no code is read.
                    if (NetworkUtil.isNetworkAvailable(context))
                    {
                        // Empty input opens the error dialog in the outer else branch. Any length
                        // other than 6, for example a 4-digit entry, only shows a toast and sends
                        // no request.
                        verifyCode = codeEditText.getContent();
                        if (!verifyCode.isEmpty())
                        {
                            if (verifyCode.length() != 6)
                            {
                                ToastUtil.show(VerifCodeActivity.this.getResources().getString(R.string.verify_code_need_full));
                            }
                            else
                            {
                                Logger.log(Log.DEBUG, "");
                                // Five routes share one check of the code; each starts its own
                                // thread because the api calls block, and the result reaches the
                                // main thread through a different handler per route.
                                if (fromPage != null && fromPage.equals("isfirst"))
                                {
                                    new Thread()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            // The server's integer result becomes msg.what on
                                            // phoneVerifyHandler, where 1 means success and -1, -2
                                            // or -10 mean rejection.
                                            int reg = apiClient.verifyActivateCode(new RequestParams(), selranoNumber, verifyCode, phoneNumber, false);
                                            if (phoneVerifyHandler != null)
                                                phoneVerifyHandler.sendEmptyMessage(reg);
                                        }
                                    }.start();
                                }
                                else if (fromPage != null && fromPage.equals("login"))
                                {
                                    new Thread()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            // A code login also sends the device id. A null result
                                            // posts nothing at all, so the screen stays as it is
                                            // without any dialog.
                                            ValidateResult validateResult = apiClient.loginByCode(new RequestParams(), StringUtil.getDeviceId(context), phoneNumber, verifyCode);
                                            Logger.log(Log.DEBUG, "" + (validateResult != null));
                                            if (validateResult != null)
                                            {
                                                Message msg = Message.obtain();
                                                msg.obj = validateResult;
                                                // The message carries the ValidateResult as obj, so
                                                // bindVerifyHandler can cast it without a null
                                                // check: this post happens only when the result is
                                                // non-null.
                                                bindVerifyHandler.sendMessage(msg);
                                            }
                                        }
                                    }.start();
                                }
                                else if (fromPage != null && fromPage.equals(""))
                                {
                                    new Thread()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            // For the "" route the account is selranoNumber, while
                                            // the bindphone route below sends the logged-in
                                            // account from loginConfig instead.
                                            int reg = apiClient.verifyPhoneCode(new RequestParams(), selranoNumber, verifyCode, phoneNumber, false);
                                            if (resetVerifyHandler != null)
                                                resetVerifyHandler.sendEmptyMessage(reg);
                                        }
                                    }.start();
                                }
                                else if (fromPage != null && fromPage.equals("bindphone"))
                                {
                                    // The network was already checked at the top of the listener;
                                    // here it is checked again before starting the thread.
                                    if (NetworkUtil.isNetworkAvailable(context))
                                    {
                                        new Thread()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                int reg = apiClient.verifyPhoneCode(new RequestParams(), loginConfig.getAccount(),
                                                        verifyCode, phoneNumber, false);
                                                // This post has no null check, unlike the other
                                                // routes.
                                                bindPhoneVerifyHandler.sendEmptyMessage(reg);
                                            }

                                        }.start();
                                    }
                                }
                                else
                                {
                                    new Thread()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            Logger.log(Log.DEBUG, "");
                                            // The reset route sends type together with the code
                                            // and gets the result back as a string. parseInt
                                            // throws on text that is not an integer, and then this
                                            // worker thread ends without posting.
                                            String result = apiClient.verifyResetCode(new RequestParams(), type, selranoNumber, verifyCode);
                                            Message msg = new Message();
                                            msg.what = Integer.parseInt(result);
                                            if (verifyResultHandler != null)
                                            {
                                                verifyResultHandler.sendMessage(msg);
                                            }
                                        }
                                    }.start();
                                }

                            }
                        }
                        else
                        {
                            Logger.log(Log.DEBUG, "");
                            // retryClickListener clears the input and closes this dialog, so the
                            // user can type the code again.
                            newAlertDialogUtil.showTitleDialog(VerifCodeActivity.this, retryClickListener,
                                    context.getResources().getString(R.string.verify_code_is_error),
                                    context.getResources().getString(R.string.validate_fail_code_txt),
                                    context.getResources().getString(R.string.re_enter));
                        }
                    }
                    else
                    {
                        dismissProgressDialog();
                        ToastUtil.show(getResources().getString(R.string.check_connection));
                    }
                }
                finally
                {
                    ClickTrace.onClickEnd();
                }
            }

        });
        resendButton = (TextView) findViewById(R.id.resnd_btn);
        resendButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ClickTrace.onClickStart(v);
                try
                {
                    if (NetworkUtil.isNetworkAvailable(context))
                    {
                        // Each resend route shows this progress dialog first; the handler that
                        // gets the result dismisses it.
                        showProgressDialog(getResources().getString(R.string.phone_progress_dialog));
                        if (fromPage != null && fromPage.equals("isfirst"))
                        {
                            new Thread()
                            {
                                @Override
                                public void run()
                                {
                                    // A null response posts what=0 with no obj, and a non-null one
                                    // posts what=1 with the response attached. sendCodeHandler
                                    // then reads the status from inside the response.
                                    ApiResponse response = apiClient.sendActivateCode(new RequestParams(), selranoNumber, phoneNumber);
                                    Message msg = new Message();
                                    if (response != null)
                                    {
                                        msg.what = 1;
                                        msg.obj = response;
                                    }
                                    else
                                    {
                                        msg.what = 0;
                                    }
                                    if (sendCodeHandler != null)
                                        sendCodeHandler.sendMessage(msg);
                                }

                            }.start();
                        }
                        else if (fromPage != null && fromPage.equals("login"))
                        {
                            new Thread()
                            {
                                @Override
                                public void run()
                                {
                                    if (apiClient == null)
                                    {
                                        apiClient = AccountApi.getInstance(context);
                                    }
                                    // The login resend posts the raw integer, and
                                    // mailResendHandler treats only 1 as sent.
                                    int reg = apiClient.sendLoginCode(new RequestParams(), phoneNumber, identityNumber);
                                    if (mailResendHandler != null)
                                        mailResendHandler.sendEmptyMessage(reg);
                                }

                            }.start();
                        }
                        else if (fromPage != null && fromPage.equals(""))
                        {
                            new Thread()
                            {
                                @Override
                                public void run()
                                {
                                    if (apiClient == null)
                                    {
                                        apiClient = AccountApi.getInstance(context);
                                    }
                                    // This call reports success as 200 and a wrong number as 205,
                                    // so its handler tests those codes rather than 1.
                                    int reg = apiClient.sendPhoneCode(new RequestParams(), selranoNumber, identityNumber, phoneNumber);
                                    if (resendPhoneHandler != null)
                                        resendPhoneHandler.sendEmptyMessage(reg);
                                }

                            }.start();
                        }
                        else if (fromPage != null && fromPage.equals("bindphone"))
                        {
                            new Thread()
                            {
                                @Override
                                public void run()
                                {
                                    // Wrapped in the same what=1/obj or what=0 way as the
                                    // activation resend, and posted without a null check.
                                    ApiResponse response = apiClient.sendBindPhoneCode(new RequestParams(), loginConfig.getAccount(), phoneNumber);
                                    Message msg = new Message();
                                    if (response != null)
                                    {
                                        msg.what = 1;
                                        msg.obj = response;
                                    }
                                    else
                                    {
                                        msg.what = 0;
                                    }
                                    bindPhoneHandler.sendMessage(msg);
                                }

                            }.start();
                        }
                        else
                        {
                            new Thread()
                            {
                                @Override
                                public void run()
                                {
                                    if (apiClient == null)
                                    {
                                        apiClient = AccountApi.getInstance(context);
                                    }
                                    // The reset resend passes type, so the server can tell a phone
                                    // request from a mail request.
                                    int reg = apiClient.sendResetCode(new RequestParams(), selranoNumber, type);
                                    if (resendHandler != null)
                                        resendHandler.sendEmptyMessage(reg);
                                }
                            }.start();
                        }
                    }
                    else
                    {
                        ToastUtil.show(getResources().getString(R.string.check_connection));
                    }
                }
                finally
                {
                    ClickTrace.onClickEnd();
                }
            }
        });
        // The watcher's three callbacks have empty bodies, so typing itself triggers nothing; a
        // request is only made when the send button is pressed.
        codeEditText.getmEditText().addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after)
            {


            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }

        });

        resendText = (TextView) findViewById(R.id.resnd_txt);
        resendLayout = (LinearLayout) findViewById(R.id.resend_sec);
        codeAskLayout = (LinearLayout) findViewById(R.id.code_ask);
        versionText = (TextView) findViewById(R.id.app_version);
        // setVersionName writes into versionText, so it has to run after the lookup on the line
        // above.
        setVersionName();
        helpCenterText = (TextView) findViewById(R.id.help_center);
        helpCenterText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ClickTrace.onClickStart(v);
                try
                {
                    // Opens the customer center on top of this screen without finishing it, so
                    // back returns here.
                    Intent intent = new Intent();
                    intent.setClass(context, CustomerCenterActivity.class);
                    startActivity(intent);
                }
                finally
                {
                    ClickTrace.onClickEnd();
                }
            }
        });
    }

    /**
     * @see android.app.Activity#onCreate(Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verifcode);

        // Created before the extras are read; the worker threads started by the buttons use this
        // instance.
        apiClient = AccountApi.getInstance(context);
        StringUtil.prepare(selranoNumber, AppConfig.ACCOUNT_KEY);
        // The extras are read only when a bundle is present. Without one, every field keeps its
        // initial value, for example type 0 and fromPage "".
        if (getIntent().getExtras() != null)
        {

            type = getIntent().getIntExtra("type", 1);
            selranoNumber = getIntent().getStringExtra("selranoNo");
            phoneNumber = getIntent().getStringExtra("phone");
            mailAddress = getIntent().getStringExtra("mail");
            // getStringExtra returns null for a missing key, which is why every later comparison
            // on fromPage checks for null first.
            fromPage = getIntent().getStringExtra("from");
            identityNumber = getIntent().getStringExtra("identityno");
            getIntent().getStringExtra("");
            // extraValue is passed on to LoginValidateTask when a code login returns a password.
            extraValue = getIntent().getStringExtra("");
        }

        headView = findViewById(R.id.main_head);
        topLayout = (LinearLayout) findViewById(R.id.top_layout);
        titleText = (TextView) findViewById(R.id.title);
        // Every known route hides the main header and shows the top bar, and only some of them set
        // a title; a null or unknown fromPage shows the main header instead.
        if (fromPage != null)
        {
            if (fromPage.equals("login"))
            {
                headView.setVisibility(View.GONE);
                topLayout.setVisibility(View.VISIBLE);
                titleText.setText(context.getResources().getString(R.string.login_by_phoneno));
            }
            else if (fromPage.equals("") || fromPage.equals("find"))
            {
                headView.setVisibility(View.GONE);
                topLayout.setVisibility(View.VISIBLE);
            }
            else if (fromPage.equals("isfirst"))
            {
                // INVISIBLE hides the back button but keeps its space in the layout. Together with
                // onKeyDown, this leaves the activation screen with no way back.
                backButton = (ImageButton) findViewById(R.id.title_back);
                backButton.setVisibility(View.INVISIBLE);
                headView.setVisibility(View.GONE);
                topLayout.setVisibility(View.VISIBLE);
                titleText.setText(context.getResources().getString(R.string.Activate_account));
            }
            else if (fromPage.equals("bindphone"))
            {
                headView.setVisibility(View.GONE);
                topLayout.setVisibility(View.VISIBLE);
                titleText.setText(context.getResources().getString(R.string.bind_phone_new));
            }
            else
            {
                headView.setVisibility(View.VISIBLE);
                topLayout.setVisibility(View.GONE);
            }
        }
        else
        {
            headView.setVisibility(View.VISIBLE);
            topLayout.setVisibility(View.GONE);
        }

        // init must come after the header setup and the extras, because its listeners and first
        // countdown read fromPage and type.
        init();
        setBackButton();
        // Any type other than -1 shows the phone hint, including 0 when the screen was opened
        // without extras.
        if (type != -1)
        {
            String hidePho = "";
            if (phoneNumber.length() >= 10)
            {
                // Keeps characters 0 to 6, writes four asterisks, then adds everything from index
                // 10 on. For "13812345678" this gives "1381234" + "****" + "8", which is
                // "1381234****8".
                hidePho = phoneNumber.substring(0, 7) + "****" + phoneNumber.substring(10);
            }
            else
            {
                // Numbers shorter than 10 characters are shown unmasked.
                hidePho = phoneNumber;
            }
            String phoneString = context.getResources().getString(R.string.verificaion_phone_code_sent, hidePho);
            hintText.setText(phoneString);
        }
        else
        {
            // The mail hint uses the same string resource as the phone hint, with the address
            // masked by maskEmail.
            String maiString = context.getResources().getString(R.string.verificaion_phone_code_sent,
                    maskEmail(mailAddress));
            hintText.setText(maiString);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The resend threads check apiClient for null for this reason; the send threads and the
        // bind-phone resend thread do not.
        apiClient = null;

        if (newAlertDialogUtil != null)
        {
            newAlertDialogUtil.dismiss();
            newAlertDialogUtil = null;
        }
        // removeCallbacksAndMessages(null) drops every message still queued. Setting the field to
        // null afterwards makes the workers' null checks skip their posts, so no result arrives
        // after the screen is gone.
        verifyResultHandler.removeCallbacksAndMessages(null);
        verifyResultHandler = null;

        phoneVerifyHandler.removeCallbacksAndMessages(null);
        phoneVerifyHandler = null;

        if (resetVerifyHandler != null)
        {
            resetVerifyHandler.removeCallbacksAndMessages(null);
            resetVerifyHandler = null;
        }

        if (mailTimerHandler != null)
        {
            mailTimerHandler.removeCallbacksAndMessages(null);
            mailTimerHandler = null;
        }

        if (mailResendHandler != null)
        {
            mailResendHandler.removeCallbacksAndMessages(null);
            mailResendHandler = null;
        }

        if (sendCodeHandler != null)
        {
            sendCodeHandler.removeCallbacksAndMessages(null);
            sendCodeHandler = null;
        }

        if (resendHandler != null)
        {
            resendHandler.removeCallbacksAndMessages(null);
            resendHandler = null;
        }

        if (resendPhoneHandler != null)
        {
            resendPhoneHandler.removeCallbacksAndMessages(null);
            resendPhoneHandler = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // On the activation route the back key is consumed by returning true; every other key, and
        // back on other routes, goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && "isfirst".equals(fromPage))
        {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 验证码校验结果
     */
    public Handler verifyResultHandler = new Handler()
    {
        // Like the other handlers built with no looper argument, this one is bound to the looper
        // of the thread that creates the activity, so handleMessage runs there and not on the
        // workers that post to it.
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1:
                    // Any reset-password screen still open is finished first, so only the new one
                    // is left after this one finishes.
                    if (ResetPwdActivity.getInstance() != null)
                    {
                        ResetPwdActivity.getInstance().finish();
                    }
                    // With type 1 the code is sent as "phonecode", and with any other type as
                    // "mailcode"; the other extra gets the field's initial value.
                    if (type == 1)
                    {
                        phoneCode = verifyCode;
                    }
                    else
                    {
                        mailCode = verifyCode;
                    }
                    Intent intent = new Intent();
                    intent.setClass(context, ResetPwdActivity.class);
                    intent.putExtra("isLogin", loginFlag);
                    intent.putExtra("isResetAndLogin", true);
                    intent.putExtra("civetno", selranoNumber);
                    intent.putExtra("mailcode", mailCode);
                    intent.putExtra("phonecode", phoneCode);
                    intent.putExtra("from", fromPage);
                    Logger.log(Log.DEBUG, "" + selranoNumber);
                    Logger.log(Log.DEBUG, "" + loginFlag);
                    startActivity(intent);
                    // Finishing here removes the code screen from the back stack once the code has
                    // been accepted.
                    finish();
                    break;
                case -1:
                case 0:
                case -10:
                    dismissProgressDialog();
                    // Codes -1 and -10 show the overtime dialog. Code 0 shows the wrong-code
                    // dialog. Any other code only dismisses the progress dialog.
                    if (msg.what == -1 || msg.what == -10)
                    {
                        newAlertDialogUtil.showTitleDialog(context, retryClickListener,
                                context.getResources()
                                        .getString(R.string.code_overtime_top),
                                context.getResources().getString(R.string.code_overtime_text),
                                context.getResources().getString(R.string.btn_back));
                    }
                    else
                    {
                        newAlertDialogUtil.showTitleDialog(context, retryClickListener,
                                context.getResources().getString(R.string.verify_code_is_error),
                                context.getResources().getString(R.string.validate_fail_code_txt),
                                context.getResources().getString(R.string.re_enter));
                    }
                    break;
                default:
                    dismissProgressDialog();
                    break;
            }

        }
    };

    /**
     * 登录时重发验证码
     */

    public Handler mailResendHandler = new Handler()
    {
        // Result of the login-route resend: 1 switches from the ask layout to the countdown and
        // restarts the timer, and any other value shows the send-error dialog.
        @Override
        public void handleMessage(Message msg)
        {
            // dismissProgressDialog1 runs for every result before the switch; the default branch
            // also calls dismissProgressDialog.
            dismissProgressDialog1();
            switch (msg.what)
            {
                case 1:
                    codeAskLayout.setVisibility(View.GONE);
                    resendLayout.setVisibility(View.VISIBLE);
                    if (mailTimerHandler != null)
                        mailTimerHandler.sendEmptyMessage(1);
                    break;
                default:
                    dismissProgressDialog();
                    newAlertDialogUtil.showMessageDialog(context, retryClickListener,
                            context.getResources().getString(R.string.code_send_error_text),
                            context.getResources().getString(R.string.btn_back));
                    break;
            }
        }
    };

    /**
     * 激活账号时手机验证
     */

    public Handler phoneVerifyHandler = new Handler()
    {
        // Result of the activation check. On success the input is read again, and verifyCode is
        // updated, when the "phonecode" extra is built.
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1:
                    Intent intent = new Intent();
                    intent.setClass(context, ResetPwdActivity.class);
                    intent.putExtra("isLogin", loginFlag);
                    intent.putExtra("isResetAndLogin", true);
                    intent.putExtra("civetno", selranoNumber);
                    intent.putExtra("mailcode", mailCode);
                    intent.putExtra("phonecode", verifyCode = codeEditText.getContent());
                    intent.putExtra("from", fromPage);
                    Logger.log(Log.DEBUG, "" + selranoNumber);
                    Logger.log(Log.DEBUG, "" + loginFlag);
                    startActivity(intent);
                    finish();
                    break;
                case -1:
                case -2:
                case -10:
                    dismissProgressDialog();
                    newAlertDialogUtil.showTitleDialog(context, retryClickListener,
                            context.getResources().getString(R.string.verify_code_is_error),
                            context.getResources().getString(R.string.validate_fail_code_txt),
                            context.getResources().getString(R.string.re_enter));
                    break;
                // Any code not listed leaves the screen unchanged and shows no message.
                default:

                    break;
            }

        }
    };

    /**
     * 手机号重发
     */

    public Handler resendPhoneHandler = new Handler()
    {
        // Result of the "" route resend: 200 starts the countdown, 205 shows a wrong-number toast
        // and keeps the current layout, and anything else shows the send-error dialog.
        @Override
        public void handleMessage(Message msg)
        {
            dismissProgressDialog1();
            switch (msg.what)
            {
                case 200:
                    codeAskLayout.setVisibility(View.GONE);
                    resendLayout.setVisibility(View.VISIBLE);
                    if (mailTimerHandler != null)
                        mailTimerHandler.sendEmptyMessage(1);
                    break;
                case 205:
                    ToastUtil.show(getResources().getString(R.string.phone_num_is_wrong));
                    break;
                default:
                    dismissProgressDialog();
                    newAlertDialogUtil.showMessageDialog(context, retryClickListener,
                            context.getResources().getString(R.string.code_send_error_text),
                            context.getResources().getString(R.string.btn_back));
                    break;
            }
        }
    };

    /**
     * Result of the bind-phone resend, with what set to 1 when the response was non-null and 0
     * otherwise. The response in obj is not read here.
     */
    public Handler bindPhoneHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            dismissProgressDialog1();
            switch (msg.what)
            {
                case 1:
                    codeAskLayout.setVisibility(View.GONE);
                    resendLayout.setVisibility(View.VISIBLE);
                    if (mailTimerHandler != null)
                        mailTimerHandler.sendEmptyMessage(1);
                    break;
                // Case -1 has no break, so after its toast it goes on into the default branch and
                // the send-error dialog is shown as well.
                case -1:
                    ToastUtil.show(getResources().getString(R.string.phone_bund_errormsg));
                default:
                    dismissProgressDialog();
                    newAlertDialogUtil.showMessageDialog(context, retryClickListener,
                            context.getResources().getString(R.string.code_send_error_text),
                            context.getResources().getString(R.string.btn_back));
                    break;
            }
        }
    };

    /**
     * 绑定手机时验证码校验结果
     */
    public Handler bindPhoneVerifyHandler = new Handler()
    {
        // Result of checking a bind-phone code: -10 shows a toast, 1 shows a notice whose button
        // finishes this screen, -1 and -2 show the wrong-code dialog, and other values do nothing.
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case -10:
                    ToastUtil.show(getResources().getString(R.string.validate_fail));
                    break;
                case 1:
                    newAlertDialogUtil.showNoticeDialog(getResources().getString(R.string.phone_has_been_bound),
                            getResources().getString(R.string.phone_has_been_bound), new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            ClickTrace.onClickStart(v);
                            try
                            {
                                // The notice's click dismisses the dialog and then finishes the
                                // screen, so it only closes after the user has seen the message.
                                dismissProgressDialog();
                                finish();
                            }
                            finally
                            {
                                ClickTrace.onClickEnd();
                            }
                        }
                    });
                    break;
                case -2:
                case -1:
                    dismissProgressDialog();
                    newAlertDialogUtil.showTitleDialog(context, retryClickListener,
                            context.getResources().getString(R.string.verify_code_is_error),
                            context.getResources().getString(R.string.validate_fail_code_txt),
                            context.getResources().getString(R.string.re_enter));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 找回密码时重发验证码
     */

    public Handler resendHandler = new Handler()
    {
        // Result of the reset-route resend; it handles codes the same way as mailResendHandler,
        // with 1 meaning sent.
        @Override
        public void handleMessage(Message msg)
        {
            dismissProgressDialog1();
            switch (msg.what)
            {
                case 1:
                    codeAskLayout.setVisibility(View.GONE);
                    resendLayout.setVisibility(View.VISIBLE);
                    if (mailTimerHandler != null)
                        mailTimerHandler.sendEmptyMessage(1);
                    break;
                default:
                    dismissProgressDialog();
                    newAlertDialogUtil.showMessageDialog(context, retryClickListener,
                            context.getResources().getString(R.string.code_send_error_text),
                            context.getResources().getString(R.string.btn_back));
                    break;
            }
        }
    };

    /**
     * 手机验证码校验结果
     */
    public Handler resetVerifyHandler = new Handler()
    {
        // Result of the "" route check. Only 1 counts as success; every other value, unknown codes
        // included, shows the wrong-code dialog.
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what != 1)
            {
                dismissProgressDialog();
                newAlertDialogUtil.showTitleDialog(context, retryClickListener,
                        context.getResources().getString(R.string.verify_code_is_error),
                        context.getResources().getString(R.string.validate_fail_code_txt),
                        context.getResources().getString(R.string.re_enter));
            }
            else
            {
                // Same hand-off as verifyResultHandler's success branch, except that here the code
                // always goes into "phonecode" and no "from" extra is added.
                if (ResetPwdActivity.getInstance() != null)
                {
                    ResetPwdActivity.getInstance().finish();
                }
                Intent intent = new Intent();
                intent.setClass(context, ResetPwdActivity.class);
                intent.putExtra("isLogin", loginFlag);
                intent.putExtra("isResetAndLogin", true);
                intent.putExtra("civetno", selranoNumber);
                intent.putExtra("mailcode", mailCode);
                intent.putExtra("phonecode", verifyCode);
                Logger.log(Log.DEBUG, "" + selranoNumber);
                Logger.log(Log.DEBUG, "" + loginFlag);
                startActivity(intent);
                finish();
            }
            // Runs on both paths, after any dialog or navigation set up above.
            dismissProgressDialog();
        }
    };

    /**
     * Result of the activation resend. With what=1 the response status is read: 1 starts the
     * countdown, -1, 0 and -3 show the plain send-error dialog, and any other status shows the
     * dialog that says the phone number is wrong.
     */
    public Handler sendCodeHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // For what=0 obj is null, and the switch has no case for 0, so nothing further runs
            // for that message.
            ApiResponse response = (ApiResponse) msg.obj;
            switch (msg.what)
            {
                case 1:
                    if (response.getStatus() == 1)
                    {
                        dismissProgressDialog();
                        codeAskLayout.setVisibility(View.GONE);
                        resendLayout.setVisibility(View.VISIBLE);
                        if (mailTimerHandler != null)
                            mailTimerHandler.sendEmptyMessage(1);
                    }
                    else if (response.getStatus() == -1)
                    {
                        dismissProgressDialog();
                        newAlertDialogUtil.showMessageDialog(context, retryClickListener,
                                context.getResources().getString(R.string.code_send_error_text),
                                context.getResources().getString(R.string.btn_back));
                    }
                    else if (response.getStatus() == 0)
                    {
                        dismissProgressDialog();
                        newAlertDialogUtil.showMessageDialog(context, retryClickListener,
                                context.getResources().getString(R.string.code_send_error_text),
                                context.getResources().getString(R.string.btn_back));
                    }
                    else if (response.getStatus() == -3)
                    {
                        dismissProgressDialog();
                        newAlertDialogUtil.showMessageDialog(context, retryClickListener,
                                context.getResources().getString(R.string.code_send_error_text),
                                context.getResources().getString(R.string.btn_back));
                    }
                    else
                    {
                        dismissProgressDialog();
                        newAlertDialogUtil.showTitleDialog(context, retryClickListener,
                                context.getResources().getString(R.string.code_send_error_text),
                                context.getResources().getString(R.string.phone_no_correct),
                                context.getResources().getString(R.string.btn_back));
                    }
            }

        }
    };

    /**
     * 重发倒计时
     */
    public Handler mailTimerHandler = new Handler()
    {
        // Only what=1 starts a countdown. Type 1 drives mailTimer and type -1 drives phoneTimer;
        // for any other type the message is accepted and nothing happens.
        public void handleMessage(android.os.Message msg)
        {
            if (msg.what != 1)
            {
                return;
            }

            if (type == 1)
            {
                if (mailTimer != null)
                {
                    mailTimer.cancel();
                }
                // The field is cleared right before the null check, so the check always passes and
                // every message builds and starts a new 60-second timer.
                mailTimer = null;
                if (mailTimer == null)
                {
                    String format = getResources().getString(R.string.get_ver_mail_again);
                    // The label shows 60 before the timer starts. count starts at 60 and drops by
                    // one before each tick's text is set, so the first tick shows 59.
                    format = String.format(format, 60);
                    resendText.setText(format);
                    resendLayout.setVisibility(View.VISIBLE);
                    codeAskLayout.setVisibility(View.GONE);
                    mailTimer = new CountDownTimer(60000, 1000)
                    {
                        int count = 60;

                        public void onTick(long millisUntilFinished)
                        {
                            count--;
                            String format = getResources().getString(R.string.get_ver_mail_again);
                            format = String.format(format, count);
                            resendText.setText(format);
                        }

                        public void onFinish()
                        {
                            // When the countdown ends, the resend prompt returns in place of the
                            // countdown text.
                            resendLayout.setVisibility(View.GONE);
                            codeAskLayout.setVisibility(View.VISIBLE);
                        }
                    };

                    mailTimer.start();
                }
            }
            else if (type == -1)
            {
                if (phoneTimer != null)
                {
                    phoneTimer.cancel();
                }
                phoneTimer = null;
                if (phoneTimer == null)
                {
                    String format = getResources().getString(R.string.get_ver_mail_again);
                    format = String.format(format, 60);
                    resendText.setText(format);
                    // Unlike the mail branch, this branch switches the two layouts inside onTick,
                    // so the countdown layout appears on the first tick and not when the timer is
                    // built.
                    phoneTimer = new CountDownTimer(60000, 1000)
                    {
                        int count = 60;

                        public void onTick(long millisUntilFinished)
                        {
                            resendLayout.setVisibility(View.VISIBLE);
                            codeAskLayout.setVisibility(View.GONE);
                            count--;
                            String format = getResources().getString(R.string.get_ver_mail_again);
                            format = String.format(format, count);
                            resendText.setText(format);
                        }

                        public void onFinish()
                        {
                            resendLayout.setVisibility(View.GONE);
                            codeAskLayout.setVisibility(View.VISIBLE);
                        }
                    };

                    phoneTimer.start();
                }
            }

        }
    };

    /**
     * Second countdown, used when type is -1. It is never cancelled in onDestroy, unlike the
     * handlers.
     */
    public CountDownTimer phoneTimer;

    /**
     * Set by bindVerifyHandler from the code-login result; onActivityResult later passes it to
     * login() when no extra confirmation is needed.
     */
    public ValidateResult loginInfo;

    public LoginValidateTask validateTask;

    public String extraValue = "";

    /**
     * Written by a bind-device worker thread and read by loginResultHandler, which only reaches it
     * after the worker posts what=1 for a non-null value.
     */
    public BindDeviceBean sendResult;

    public PreferenceConfig loginConfig;

    public TextView helpCenterText;

    public TextView versionText;

    /**
     * Filled from the "ValidatePwdResult" extra in onActivityResult. The confirm listeners and
     * validateResultHandler read it, so they rely on that result having arrived first.
     */
    public ValidateResult validateResult;

    public final void setVersionName()
    {
        PackageManager pm = getPackageManager();

        PackageInfo pi;

        try
        {
            // The app asks for its own package, and a NameNotFoundException only prints a stack
            // trace and leaves versionText unchanged.
            pi = pm.getPackageInfo(getPackageName(), 0);

            String versionName = pi.versionName;

            versionText.setText("Version " + versionName);
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

    }

    /**
     * 手机号登录验证结果
     */
    public Handler bindVerifyHandler = new Handler(Looper.getMainLooper())
    {
        // Created on the main looper explicitly. A returned password means the code login went
        // through: it is encoded into the config, the server is set to identityNumber, and
        // LoginValidateTask continues the login. A null password shows the wrong-code dialog.
        @Override
        public void handleMessage(Message msg)
        {
            loginInfo = (ValidateResult) msg.obj;
            if (loginInfo.getPassword() != null)
            {
                loginConfig.setPassword(StringUtil.encode(loginInfo.getPassword()));
                loginConfig.setServer(identityNumber);
                validateTask = new LoginValidateTask(VerifCodeActivity.this, loginConfig, true, extraValue, loginInfo);
                validateTask.execute();
            }
            else
            {
                newAlertDialogUtil.showTitleDialog(context, retryClickListener, context.getResources().getString(R.string.verify_code_is_error), context.getResources().getString(R.string.validate_fail_code_txt), context.getResources().getString(R.string.re_enter));
            }
        }
    };

    /**
     * 取消监听器
     */
    public View.OnClickListener cancelClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Only closes the dialog; no other state is changed.
            ClickTrace.onClickStart(v);
            try
            {
                if (newAlertDialogUtil != null)
                {
                    newAlertDialogUtil.dismiss();
                }
            }
            finally
            {
                ClickTrace.onClickEnd();
            }
        }
    };

    /**
     * 确认监听器
     */
    public View.OnClickListener confirmClickListener = new View.OnClickListener()
    {
        // Confirm button of the force-login dialog that onActivityResult shows. Login mode 0 binds
        // the device and reports to loginResultHandler; mode 1 checks the account and reports to
        // validateResultHandler. Any other mode does nothing.
        @Override
        public void onClick(View v)
        {
            ClickTrace.onClickStart(v);
            try
            {
                if (validateResult.getLoginMode() == 0)
                {
                    if (NetworkUtil.isNetworkAvailable(context))
                    {
                        new Thread()
                        {
                            public void run()
                            {
                                // A non-null result posts 1 and a null one posts 0;
                                // loginResultHandler then checks the code inside sendResult.
                                sendResult = AccountApi.getInstance(context).bindDevice(new RequestParams(), validateResult.getAccount());
                                if (sendResult != null)
                                    loginResultHandler.sendEmptyMessage(1);
                                else
                                    loginResultHandler.sendEmptyMessage(0);
                            }
                        }.start();
                    }
                    else
                    {
                        ToastUtil.show(getResources().getString(R.string.check_connection));
                    }

                }
                else if (validateResult.getLoginMode() == 1)
                {
                    if (NetworkUtil.isNetworkAvailable(context))
                    {
                        showProgressDialog(context.getResources().getString(R.string.check_selrano_dialog));
                        new Thread(new Runnable()
                        {

                            @Override
                            public void run()
                            {

                                // The raw integer from checkAccount goes straight into msg.what,
                                // and validateResultHandler maps it to a screen or a toast.
                                int result = AccountApi.getInstance(context).checkAccount(new RequestParams(), validateResult.getAccount());
                                validateResultHandler.sendEmptyMessage(result);
                            }
                        }).start();

                    }
                    else
                    {
                        ToastUtil.show(getResources().getString(R.string.check_connection));
                    }
                }
            }
            finally
            {
                ClickTrace.onClickEnd();
            }
        }
    };

    /**
     * 重新输入监听器
     */
    public View.OnClickListener retryClickListener = new View.OnClickListener()
    {
        // Used by most error dialogs in this class: it empties the code boxes before closing the
        // dialog, so the next attempt starts blank.
        @Override
        public void onClick(View arg0)
        {
            ClickTrace.onClickStart(arg0);
            try
            {
                codeEditText.clearContent();
                if (newAlertDialogUtil != null)
                {
                    newAlertDialogUtil.dismiss();
                }
            }
            finally
            {
                ClickTrace.onClickEnd();
            }
        }
    };

    /**
     * 确认按钮监听器
     */
    public DialogInterface.OnClickListener dialogConfirmListener = new DialogInterface.OnClickListener()
    {
        // Same two login-mode branches as confirmClickListener, but for the DialogInterface button
        // of the choice dialog that showDialog builds.
        @Override
        public void onClick(DialogInterface arg0, int arg1)
        {
            if (validateResult.getLoginMode() == 0)
            {
                if (NetworkUtil.isNetworkAvailable(context))
                {
                    new Thread()
                    {
                        public void run()
                        {
                            sendResult = AccountApi.getInstance(context).bindDevice(new RequestParams(), validateResult.getAccount());
                            if (sendResult != null)
                                loginResultHandler.sendEmptyMessage(1);
                            else
                                loginResultHandler.sendEmptyMessage(0);
                        }
                    }.start();
                }
                else
                {
                    ToastUtil.show(getResources().getString(R.string.check_connection));
                }

            }
            else if (validateResult.getLoginMode() == 1)
            {
                if (NetworkUtil.isNetworkAvailable(context))
                {
                    showProgressDialog(context.getResources().getString(R.string.check_selrano_dialog));
                    new Thread(new Runnable()
                    {

                        @Override
                        public void run()
                        {

                            int result = AccountApi.getInstance(context).checkAccount(new RequestParams(), validateResult.getAccount());
                            validateResultHandler.sendEmptyMessage(result);
                        }
                    }).start();

                }
                else
                {
                    ToastUtil.show(getResources().getString(R.string.check_connection));
                }
            }
        }
    };

    /**
     * 取消按钮监听器
     */
    public DialogInterface.OnClickListener dialogCancelListener = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface arg0, int arg1)
        {
            // Unlike cancelClickListener, this listener calls dismiss without a null check.
            newAlertDialogUtil.dismiss();
        }
    };

    public Handler validateResultHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Codes 0 to 3 open the login-verify screen, with the code as "style" and the stored
            // result attached, and then finish this screen. -1, 4, 5 and -2 each show a toast, and
            // any other code does nothing.
            dismissProgressDialog1();
            switch (msg.what)
            {
                case 0:
                case 1:
                case 2:
                case 3:
                    Intent intent = new Intent(context, LoginVerifyActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("style", msg.what);
                    bundle.putSerializable("validateResult", validateResult);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                    finish();
                    break;
                case -1: // 用户不存在
                    ToastUtil.show(context.getResources().getString(R.string.account_not_exist));
                    break;
                case 4: // 未激活
                    ToastUtil.show(context.getResources().getString(R.string.not_active));
                    break;
                case 5: // 禁用
                    ToastUtil.show(context.getResources().getString(R.string.disable_account));
                    break;
                case -2:
                    ToastUtil.show(context.getResources().getString(R.string.io_exception));
                    break;

            }
        }
    };


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only this one request and result code pair is handled, and only when an Intent came
        // back; any other result only reaches the superclass.
        if (requestCode == 574 && resultCode == 745 && intent != null)
        {
            Bundle bundle = intent.getExtras();
            boolean isAgree = bundle.getBoolean("isAgree");
            validateResult = (ValidateResult) bundle.getSerializable("ValidatePwdResult");
            // If the user did not agree, or no result came back, the dialog is dismissed and the
            // login stops.
            if (isAgree && validateResult != null)
            {
                // Result code 3 needs an extra step: login mode 0 asks to force the login, mode 1
                // asks for the safe-login choice. Any other code logs in at once.
                if (validateResult.getResultCode() == 3)
                {
                    if (validateResult.getLoginMode() == 0)
                    {
                        // runOnUiThread makes sure the dialog is shown from the main thread.
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                newAlertDialogUtil.showConfirmDialog(context, cancelClickListener, confirmClickListener, context.getResources().getString(R.string.new_force_login_title), context.getResources().getString(R.string.new_force_login), context.getResources().getString(R.string.cancel), context.getResources().getString(R.string.confirm_btn));
                            }

                        });
                    }
                    else if (validateResult.getLoginMode() == 1)
                    {
                        showDialog(getResources().getString(R.string.safe_login));
                    }
                }
                else
                {
                    newAlertDialogUtil.showProgress("", context.getResources().getString(R.string.just_logining), null, false);
                    // This passes loginInfo, the result saved by bindVerifyHandler, and not the
                    // validateResult just read from the extras, with isLoginAgain set to true.
                    login(loginInfo, true);
                }
            }
            else
                newAlertDialogUtil.dismiss();
        }
    }

    public Handler loginResultHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1:
                    // A post of 1 only means the bind call returned something; the login goes
                    // ahead only when that response's code is 200, and any other code shows the
                    // login-failed toast.
                    if (sendResult.getCode() == 200)
                    {
                        newAlertDialogUtil.showProgress("", context.getResources().getString(R.string.just_logining), null, false);
                        login(validateResult, false);
                        newAlertDialogUtil.dismiss();
                        // The dialog helper is cleared after the login task has started, so later
                        // code in this class that uses it without a null check would fail.
                        newAlertDialogUtil = null;
                    }
                    else
                        ToastUtil.show(context.getResources().getString(R.string.login_failed));
                    break;
                default:
                    ToastUtil.show(context.getResources().getString(R.string.login_failed));
                    break;

            }
        }
    };

    /**
     * 登录执行方法
     */
    public final void login(ValidateResult validateResult, boolean isLoginAgain)
    {
        // Resets the static friends-circle list and the first-load flag, together with the saved
        // scroll offsets below, so the next account starts with a fresh feed.
        FriendsCircleActivity.friendInfoList = null;
        FriendsCircleActivity.bFirst = true;
        // 登录时初始化朋友圈偏移量，和刷新标志
        if (preferences == null)
            preferences = context.getSharedPreferences(AccountHelper.PREFERENCE_NAME, Context.MODE_PRIVATE);
        // commit writes synchronously, so the zeroed offsets are stored before LoginTask starts.
        preferences.edit().putInt("friend_scroll_position", 0).putInt("friend_position_child_top", 0).commit();
        Logger.log(Log.DEBUG, "" + validateResult.getLoginMode());
        // This local config hides the loginConfig field; account and user id are written into a
        // newly loaded config and saved before the task reads it.
        PreferenceConfig loginConfig = getLoginConfig();
        loginConfig.setAccount(validateResult.getAccount());
        loginConfig.setUserId(validateResult.getUserId());
        saveLoginConfig(loginConfig);
        LoginStore.getInstance(context).setLoginMode(validateResult.getLoginMode());
        // Login
        new LoginTask(this, loginConfig, validateResult, isLoginAgain, false).execute();
    }

    /**
     * Replaces the shared dialog helper with a new one bound to this activity, then shows a
     * cancel/confirm choice wired to the DialogInterface listeners.
     */
    public final void showDialog(String hint)
    {
        newAlertDialogUtil = new AlertDialogUtil(this);
        newAlertDialogUtil.showChoiceDialog("", hint, context.getResources().getString(R.string.cancel), context.getResources().getString(R.string.confirm), dialogConfirmListener, dialogCancelListener);

    }

    /**
     * Reuses the shared dialog helper, so it shows in whatever dialog object showDialog or an
     * earlier step left there.
     */
    public final void showProgressDialog(String msg)
    {
        newAlertDialogUtil.showProgress("", msg, null, false);
    }

    public String maskEmail(String email)
    {
        // Addresses with fewer than four characters before the @, or with no @ at all (indexOf
        // gives -1), are returned unchanged.
        int atIndex = email.indexOf('@');
        if (atIndex < 4)
        {
            return email;
        }
        else
        {
            String visiblePart = email.substring(0, 4);
            String hiddenPart = email.substring(4, atIndex).replaceAll(".", "*");
            String domainPart = email.substring(atIndex);

            return visiblePart + hiddenPart + domainPart;
        }
    }

    public static String getDynamicPassword(String inputString)
    {
        // Scans the text for runs of digits and dots, and keeps the last run that is exactly four
        // characters long. "code 5821 valid 10 min" gives "5821"; text with no such run gives "".
        Pattern pattern = Pattern.compile("[0-9\\.]+");
        Matcher matcher = pattern.matcher(inputString);
        String returnStr = "";

        while (matcher.find())
        {
            if (matcher.group().length() == 4)
            {
                returnStr = matcher.group();
            }
        }
        return returnStr;
    }

    /**
     * Null-guarded, so the handlers can call it safely after onDestroy or loginResultHandler has
     * cleared the helper.
     */
    public final void dismissProgressDialog()
    {
        if (newAlertDialogUtil != null)
        {
            newAlertDialogUtil.dismiss();
        }
    }
}
