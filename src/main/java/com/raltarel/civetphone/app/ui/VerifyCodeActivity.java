package com.raltarel.civetphone.app.ui;

import android.Manifest;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import app.util.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import api.bridge.AccountApi;
import app.dialog.DialogHelper;
import app.api.DefaultResultListener;
import app.model2.Counters;
import trace.ClickTracer;
import util.PermissionUtil;
import app.util.SystemUtil;

/**
 * Screen for binding a phone number. It masks the number, counts down before a resend is allowed,
 * fills in the code from an incoming SMS and binds the number once the user confirms.
 */
public class VerifyCodeActivity extends BaseActivity {
    /**
     * 自动验证短信观察者
     */
    public SmsObserver smsObserver;

    /**
     * 注册手机
     */
    public AccountApi phoneManager;

    /**
     * dialog
     */
    public DialogHelper newAlertDialogUtil;
    /**
     * loginAccount
     */
    public String loginAccount = "";

    /**
     * 发送验证码的手机号码
     */
    public String phone;

    /**
     * 验证码；
     */
    public String code = "";

    public EditText codeEdit;

    public TextView topText;

    public TextView resentText;

    public Button sendButton;

    public ImageView resentImage;

    public CountDownTimer countDownTimer;

    /**
     * resend按钮
     */
    public LinearLayout resendButton;

    /**
     * 提示信息
     */
    public TextView warnText;
    /**
     * 分割线
     */
    public View divLine;
    /**
     * Only what == 1 is acted on. Each such message registers a new SMS observer and restarts the
     * 60 second countdown.
     */
    public Handler resendHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (smsObserver != null)
                    context.getContentResolver().unregisterContentObserver(smsObserver);
                smsObserver = new SmsObserver(new Handler());
                context.getContentResolver()
                        .registerContentObserver(
                                Uri.parse("content://sms/"), true,
                                smsObserver);
                // Any running countdown is cancelled first, so two timers never write to the
                // resend label at the same time.
                if (countDownTimer != null)
                    countDownTimer.cancel();
                countDownTimer = null;
                if (countDownTimer == null) {
                    String s = String.format(getResources()
                            .getString(R.string.send_code_again), 60);
                    resentText.setText(s);
                    // Runs 60000 ms in total and ticks every 1000 ms.
                    countDownTimer = new CountDownTimer(60000, 1000) {
                        // Counts ticks rather than reading millisUntilFinished. The label shows
                        // 59, 58 and so on after each tick.
                        public int i = 60;

                        public void onTick(long millisUntilFinished) {
                            i--;
                            String s = String.format(getResources()
                                    .getString(R.string.send_code_again), i);
                            resentText.setText(s);
                        }

                        // The label is briefly set to 0 and then replaced by the finish text.
                        // Resend is enabled again here, or when a send does not go through.
                        public void onFinish() {
                            String s = String.format(getResources()
                                    .getString(R.string.send_code_again), 0);
                            resentText.setText(s);
                            enableResend();
                            resentText
                                    .setText(R.string.Resend_verification_code_finish);
                        }
                    };
                    countDownTimer.start();
                }
            }
        }
    };

    /**
     * 自动填写验证码的短信观察者
     */
    public class SmsObserver extends ContentObserver {
        public Cursor lastCursor = null;
        /**
         * The handler picks the thread that onChange runs on. resendHandler passes one created on
         * its own thread.
         */
        public SmsObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange);
            if (uri == null || uri.toString().equals("")
                    || (uri.toString().indexOf("content://sms/raw") < 0 && !uri
                    .toString().equals("content://sms/raw"))) {
                try {
                    // Selects unread inbox messages, newest first, so the first row is the latest
                    // unread SMS.
                    lastCursor = managedQuery(
                            Uri.parse("content://sms/inbox"), new String[] {
                                    "_id", "address", "read", "body" },
                            " read=?", new String[] { "0" }, "_id desc");
                    if (lastCursor != null && lastCursor.getCount() > 0) {
                        ContentValues values = new ContentValues();
                        values.put("read", "1");
                        // Moves from before the first row onto the newest unread message.
                        lastCursor.moveToNext();
                        int phoneColumn = lastCursor.getColumnIndex("body");
                        String smsbody = lastCursor.getString(phoneColumn);
                        // When the body holds no 4-character run, this returns "" and the code
                        // field is cleared.
                        String authCode = getDynamicPassword(smsbody);
                        codeEdit.setText(authCode);
                    }
                } catch(Exception e) {
                    // Query and cursor errors are swallowed, including a missing READ_SMS
                    // permission, so an SMS change cannot crash the screen.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the last run of digits and dots that is exactly 4 characters long, or "" if there is
     * none. Example: "code 1234, ref 98765" gives the runs "1234" and "98765", so the result is
     * "1234". Dots count toward the length, so "12.5" would also match.
     */
    public static String getDynamicPassword(String str) {
        Pattern continuousNumberPattern = Pattern.compile("[0-9\\.]+");
        Matcher m = continuousNumberPattern.matcher(str);
        String s = "";
        while (m.find()) {
            if (m.group().length() == 4) {
                s = m.group();
            }
        }
        return s;
    }

    public DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            newAlertDialogUtil.dismiss();
            if (SystemUtil.isNetworkConnected(context)) {
                showProgressDialog(getResources().getString(R.string.req_sending));
                new Thread() {
                    int result;

                    public void run() {
                        // A blocking network call, so it runs off the main thread. It sends the
                        // code captured in showConfirmDialog.
                        result = phoneManager
                                .bindPhone(new DefaultResultListener(),
                                        loginAccount, code, phone, false);
                        // The result code becomes msg.what. bindResultHandler handles only -1, 1,
                        // -2 and -10 and ignores any other value.
                        bindResultHandler.sendEmptyMessage(result);
                    }
                }.start();
            } else {
                openWirelessSet();

            }
        }
    };

    public DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            newAlertDialogUtil.dismiss();
        }
    };
    public Handler bindResultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dismissProgressDialog();
            switch (msg.what) {
                // Rejected code: the entry is cleared and the divider turns red with the warning
                // shown.
                case -1:
                    codeEdit.setText("");
                    divLine.setBackgroundColor(getResources().getColor(R.color.logout_btn));
                    warnText.setVisibility(View.VISIBLE);
                    break;
                case 1: //成功返回
                    if (newAlertDialogUtil == null) break;
                    newAlertDialogUtil.showAlert(
                            getResources().getString(R.string.phone_has_been_bound),
                            getResources().getString(R.string.phone_has_been_bound),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    ClickTracer.onClickBegin(view);
                                    try {
                                        dismissProgressDialog();// 关闭处理框
                                        // Also closes the earlier phone-edit screens, if they
                                        // still exist, so the user returns past the whole binding
                                        // flow.
                                        finish();
                                        if (NewPhoneEditActivity.getInstance() != null) {
                                            NewPhoneEditActivity.getInstance().finish();
                                        }
                                        if (PhoneEditActivity.getInstance() != null) {
                                            PhoneEditActivity.getInstance().finish();
                                        }
                                    } finally {
                                        ClickTracer.onClickEnd();
                                    }
                                }
                            });
                    break;
                case -2:
                    ToastUtil
                            .show(getResources().getString(R.string.phone_unbunding_fail));// 解绑失败，请重试！
                    break;
                case -10:
                    ToastUtil.showError(getResources().getString(R.string.validate_fail));// 验证失败
                    break;

            }
        }
    };

    public final void showConfirmDialog() {// 显示提示对话框
        // The entered text is stored here because confirmListener sends this field rather than
        // reading the edit box.
        code = codeEdit.getText().toString();
        String message = String.format(
                getResources()
                        .getString(R.string.validate_phone_dialog_msg), code);
        newAlertDialogUtil.showConfirm("", message,
                context.getResources().getString(R.string.cancel),
                context.getResources().getString(R.string.confirm),
                confirmListener, cancelListener);
    }

    /**
     * 处理发送验证码结果
     */
    public Handler sendCodeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // obj is set only when what is 1. With what 0 it is null, and the switch never reaches
            // the dereference.
            Counters counters = (Counters) msg.obj;
            switch (msg.what) {
                case 1:
                    // Result 1 means the code was sent: resend is locked and the countdown
                    // restarts. -1 means the number is already bound, 0 means the number is
                    // unknown, and -3 means the last send was under a minute ago.
                    if (counters.getResult() == 1) {
                        resendButton.setEnabled(false);
                        resentText.setTextColor(getResources()
                                .getColor(R.color.menu_text_color));
                        resentImage
                                .setImageDrawable(getResources()
                                        .getDrawable(
                                                R.drawable.ic_24_resendmsg_disabled));
                        // resendHandler is null after onDestroy, so a late reply does not restart
                        // the countdown.
                        if (resendHandler != null)
                            resendHandler.sendEmptyMessage(counters.getResult());
                    } else if (counters.getResult() == -1) {
                        // 手机号码已经绑定！
                        ToastUtil
                                .show(getResources()
                                        .getString(R.string.phone_bund_errormsg));
                    } else if (counters.getResult() == 0) {
                        // 未知手机号码！
                        ToastUtil
                                .show(getResources()
                                        .getString(R.string.phone_unknow_num));
                    } else if (counters.getResult() == -3) {
                        ToastUtil
                                .show(getResources()
                                        .getString(R.string.phone_validate_less_than_one_minute));
                    }
                    if (counters.getResult() != 1) enableResend();
                    dismissProgressDialog();// 关闭处理框
                    break;
                case 0:
                    enableResend();
                    dismissProgressDialog();// 关闭处理框
                    break;
            }
        }
    };

    /**
     * Resend starts disabled. The final message starts the countdown and the SMS observer as soon
     * as the screen opens, without sending a code from here.
     */
    public final void init() {
        divLine = this.findViewById(R.id.divLine);
        warnText = (TextView) findViewById(R.id.warntxt);
        codeEdit = (EditText) findViewById(R.id.codeEdit);
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The condition always holds, so any edit, including clearing the field, restores
                // the active divider and hides the warning.
                if (editable.length() >= 0) {
                    divLine.setBackgroundColor(getResources().getColor(R.color.text_active_new));
                    // 恢复原来的提示内容提示语
                    warnText.setVisibility(View.INVISIBLE);
                }
            }
        });

        resentText = (TextView) findViewById(R.id.resentTxt);
        resentImage = (ImageView) findViewById(R.id.resentImg);
        resendButton = (LinearLayout) findViewById(R.id.resend_btn);
        resendButton.setEnabled(false);
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracer.onClickBegin(v);
                try {
                    // Locked before the request to block repeated taps. The countdown's
                    // onFinish unlocks it, as does a send that does not go through.
                    resendButton.setEnabled(false);
                    if (SystemUtil.isNetworkConnected(context)) {
                        // The code is sent only when checkPermission returns true. 59 is the
                        // request code passed with it.
                        if (PermissionUtil.checkPermission(VerifyCodeActivity.this, Manifest.permission.READ_SMS, 59)) {
                            showProgressDialog(getResources().getString(
                                    R.string.phone_progress_dialog));
                            new Thread() {
                                public void run() {
                                    // A null result becomes what 0, which sendCodeHandler handles
                                    // without reading obj.
                                    Counters isSuccess = phoneManager.sendVerifyCode(new DefaultResultListener(), loginAccount, phone);
                                    Message msg = new Message();
                                    if (isSuccess != null) {
                                        msg.what = 1;
                                        msg.obj = isSuccess;
                                    } else {
                                        msg.what = 0;
                                    }
                                    sendCodeHandler.sendMessage(msg);
                                }
                            }.start();
                        } else {
                            enableResend();
                        }

                    } else {
                        enableResend();
                        ToastUtil.show(getResources().getString(
                                R.string.check_connection));
                    }
                } finally {
                    ClickTracer.onClickEnd();
                }
            }
        });
        sendButton = (Button) findViewById(R.id.sendBtn);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracer.onClickBegin(v);
                try {
                    // An empty entry shows the warning instead of the confirm dialog.
                    if (codeEdit.getText().toString().isEmpty() || codeEdit.getText().equals("")) {
                        divLine.setBackgroundColor(getResources().getColor(R.color.logout_btn));
                        warnText.setVisibility(View.VISIBLE);
                    } else {
                        showConfirmDialog();
                    }
                } finally {
                    ClickTracer.onClickEnd();
                }
            }
        });
        if (resendHandler != null)
            resendHandler.sendEmptyMessage(1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verifycode);
        initTopBar(getResources().getString(R.string.phone_title));
        newAlertDialogUtil = new DialogHelper(this);
        loginAccount = getLoginConfig()
                .getAccount();
        // phone must arrive as the "phone" extra, because initPhoneHint dereferences it right
        // after.
        if (getIntent().getExtras() != null)
            phone = getIntent().getStringExtra("phone");
        topText = (TextView) findViewById(R.id.TopText);
        initPhoneHint();
        // Created before init, whose resend click uses it.
        phoneManager = AccountApi.getInstance(context);
        init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops inbox callbacks from reaching the destroyed screen.
        if (smsObserver != null) {
            getContentResolver().unregisterContentObserver(
                    smsObserver);
        }
        if (newAlertDialogUtil != null) {
            newAlertDialogUtil.dismiss();
            newAlertDialogUtil = null;
        }
        if (countDownTimer != null)
            countDownTimer.cancel();
        resendHandler.removeCallbacksAndMessages(null);
        // Nulling this makes the guarded calls in sendCodeHandler and init skip the countdown.
        resendHandler = null;
    }

    /**
     * 取消进度对话框
     */
    public final void dismissProgressDialog() {
        if (newAlertDialogUtil != null) {
            newAlertDialogUtil.dismiss();
        }
    }

    public static VerifyCodeActivity instance = null;

    public final void showProgressDialog(String message) {
        newAlertDialogUtil.showProgress("", message, null, false);
    }

    public static VerifyCodeActivity getInstance() {
        return instance;
    }

    /**
     * Reverses the disabled colour and icon that sendCodeHandler set when the code was sent.
     */
    public final void enableResend() {
        resendButton.setEnabled(true);
        resentText.setTextColor(getResources().getColor(R.color.text_main_color));
        resentImage.setImageDrawable(getResources().getDrawable(
                R.drawable.ic_24_resendmsg_primary));
    }

    /**
     * 初始化显示手机号码
     */
    public final void initPhoneHint() {
        // Shows only the last 3 characters. For example, "12345678901" is shown as "********901".
        // A number shorter than 3 characters throws here.
        String prePhone = phone.substring(0, phone.length() - 3);
        String postPhone = phone.substring(phone.length() - 3);
        String s = "";
        for (int i = 0; i < prePhone.length(); i++) {
            s += "*";
        }
        postPhone = s + postPhone;
        topText.setText(getResources().getString(R.string.code_sent_text) + postPhone);
    }
}
