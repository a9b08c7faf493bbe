/*
 * Lets the logged-in user bind an email address to the account, resend its verification, or unbind
 * it, with one button whose label, look and click listener change with the state. onCreate runs
 * parserIntent, then initView, which picks the starting state from the passed-in email. Save
 * clicks validate the field, call bindEmail on a worker thread and start a 60-second resend
 * countdown, and the result codes come back through bindHandler on the main looper. Seconds left
 * are kept in MMKV under "email_t", and onPause stamps "email_time" so onResume can restart the
 * countdown minus the time away. A local "action_email_validate" broadcast, listened for only
 * between onResume and onPause, switches the screen to the unbind state.
 */
package com.raltarel.civetphone.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import app.util.ToastUtil;
import com.tencent.mmkv.MMKV;

import app.store.VCardDao;

import java.util.Timer;
import java.util.TimerTask;

import trace.ClickTracer;

import app.api.DefaultResultListener;

import util.StringUtil;
import app.util.SystemUtil;
import app.util.FormValidator;

import api.bridge.AccountApi;
import app.dialog.DialogHelper;
import app.autocomplete.EmailAutoCompleteAdapter;
import selrano.config.AppConstant;

public class EmailBindingNewActivity extends BaseActivity {
    public TextView bindHintText;//绑定公司邮箱提示
    public android.widget.AutoCompleteTextView emailEdit;//邮箱输入框
    public ImageView clearButton;//清除按钮
    public Button operateButton;
    public AccountApi accountApi;
    public DialogHelper dialogHelper;
    /**
     * Holds only the Timer most recently started by startCountDown; onPause and cancelCountDown
     * cancel that one.
     */
    public Timer countDownTimer;
    /**
     * Replaced by the intent extra in parserIntent, then by the trimmed field text in submitEmail,
     * and by the broadcast's address in EmailValidateReceiver.
     */
    public String email = "";
    public String userName = "";
    /**
     * The user name with the XMPP server domain added in onCreate; used as the key for every vCard
     * update and cache eviction here.
     */
    public String userJid = " ";
    /**
     * Default MMKV instance; "email_t" holds countdown seconds left and "email_time" the
     * millisecond time of the last onPause.
     */
    public MMKV mmkv;
    public EmailValidateReceiver emailValidateReceiver = null;
    /**
     * Filled in parserIntent before initView hands it to the autocomplete adapter.
     */
    public java.util.ArrayList<String> emailSuffixes = new java.util.ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mmkv = MMKV.defaultMMKV();

        setContentView(R.layout.email_bunding_new);
        initTopBar(getResources().getString(R.string.my_email_title));
        // parserIntent must run before initView: it fills the suffix list, creates dialogHelper
        // and loads email, and initView reads all three to build the adapter and choose the
        // starting state.
        this.parserIntent();
        this.initView();

        // Only created here; registration happens in onResume so broadcasts reach the screen only
        // while it is in the foreground.
        this.emailValidateReceiver = new EmailValidateReceiver();
        this.accountApi = AccountApi.getInstance(this.context);
        this.userName = this.getLoginConfig().getUserName();
        this.userJid = StringUtil.addDomain(this.userName, AppConstant.xmppServerName);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        this.newAlertDialogUtil = null;
        this.dialogHelper = null;
        this.unbindClickListener = null;
        this.saveClickListener = null;
        // Queued messages are dropped before the handlers are nulled, and the worker threads check
        // for null before posting, so a server reply that arrives after destruction is discarded.
        this.bindHandler.removeCallbacksAndMessages(null);
        this.bindHandler = null;
        this.unbindHandler.removeCallbacksAndMessages(null);
        this.unbindHandler = null;
        this.unbindConfirmListener = null;
        this.unbindCancelListener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Balances the registration done in onResume.
        AppContext.getLocalBroadcastManager().unregisterReceiver(this.emailValidateReceiver);
        if (this.countDownTimer != null) {
            // Each tick has already saved its seconds to "email_t", so stopping here loses nothing
            // that onResume needs.
            this.countDownTimer.cancel();
        }
        System.out.println("TopSea:::arg1 " + this.countDownHandler.obtainMessage().arg1);
        // Example: paused with "email_t" at 40 and resumed 15 seconds later, onResume calls
        // startCountDown(40 - 15 = 25). Resumed after 50 seconds, it passes -10 and the first tick
        // restores the button at once.
        mmkv.encode("email_time", System.currentTimeMillis());
    }

    @Override
    public void onResume() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_email_validate");
        AppContext.getLocalBroadcastManager().registerReceiver(this.emailValidateReceiver, intentFilter);
        long email_time = mmkv.decodeLong("email_time", 0);
        int email_t = mmkv.decodeInt("email_t", 0);
        long cu_time = System.currentTimeMillis();
        // A stored value of 0 means no countdown is running; the end of a countdown and
        // showUnboundState both write 0.
        if (email_t > 0) {
            this.startCountDown(email_t - (int) ((cu_time - email_time) / 1000));
        }
        super.onResume();
    }

    public final void initView() {
        this.bindHintText = findViewById(R.id.bunding_email_text);
        this.emailEdit = findViewById(R.id.email_edit);
        this.clearButton = findViewById(R.id.clear_selranoIdEt);
        this.operateButton = findViewById(R.id.btn_operate);
        View line = findViewById(R.id.edt_line);

        this.clearButton.setOnClickListener(this.clearClickListener);
        // Only the underline colour follows focus: dark while focused, light otherwise.
        this.emailEdit.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                line.setBackgroundColor(Color.parseColor("#585C69"));
            } else {
                line.setBackgroundColor(Color.parseColor("#D7D8DE"));
            }
        });

        this.emailEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is visible and clickable only while the field has text.
                if (s.length() <= 0) {
                    EmailBindingNewActivity.this.clearButton.setClickable(false);
                    EmailBindingNewActivity.this.clearButton.setVisibility(View.INVISIBLE);
                } else {
                    EmailBindingNewActivity.this.clearButton.setClickable(true);
                    EmailBindingNewActivity.this.clearButton.setVisibility(View.VISIBLE);
                }

            }
        });
        EmailAutoCompleteAdapter emailAutoCompleteAdapter = new EmailAutoCompleteAdapter(this, this.emailSuffixes, 10);
        // A threshold of 1 opens suggestions from the suffix list after the first typed character.
        this.emailEdit.setThreshold(1);
        this.emailEdit.setAdapter(emailAutoCompleteAdapter);

        // No stored email gives the save state; a value carrying the "/verfying" marker gives the
        // verifying state with the marker stripped; anything else is treated as bound and shows
        // the unbind button.
        if (StringUtil.isBlank(this.email)) {
            this.showSaveState();
            System.out.println("TopSea:::1 ");
        } else {
            // a stored email ending in "/verfying" is still awaiting verification
            if (this.email.endsWith("/verfying")) {
                this.email = this.email.replaceAll("/verfying", "");
                this.showVerifyingState();
                System.out.println("TopSea:::2 ");
            } else {
                System.out.println("TopSea:::3 ");
                this.showUnboundState();
            }
            this.emailEdit.setText(this.email);
            // Setting the text can start autocomplete filtering, so the dropdown is closed to keep
            // suggestions from covering a prefilled address.
            this.emailEdit.dismissDropDown();
        }
        // The setText above fires the watcher, which shows the clear button for non-empty text;
        // this hides it again for the first display.
        this.clearButton.setVisibility(View.GONE);
    }

    /**
     * Editable field, focused, with the button wired to saveClickListener.
     */
    public final void showSaveState() {
        this.operateButton.setOnClickListener(this.saveClickListener);
        this.operateButton.setText(R.string.save);
        this.operateButton.setTextColor(Color.WHITE);
        this.operateButton.setBackgroundResource(R.drawable.btn_show_qrcode);
        this.bindHintText.setText(this.getString(R.string.email_bund_text));
        this.bindHintText.setTextColor(Color.parseColor("#3C4045"));

        this.emailEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        this.emailEdit.setFocusable(true);
        this.emailEdit.requestFocus();
        this.emailEdit.setEnabled(true);
    }

    public final void showUnboundState() {
        // Clears any stored countdown so onResume will not restart a resend timer on a bound
        // account.
        mmkv.encode("email_t", 0);
        this.operateButton.setOnClickListener(this.unbindClickListener);
        this.operateButton.setText(R.string.email_unbind);
        this.operateButton.setTextColor(Color.parseColor("#4D59E8"));
        this.operateButton.setBackgroundResource(R.drawable.all_round_8dp_e1e3f8);
        this.bindHintText.setText(getString(R.string.email_unbund_text, getString(R.string.selrano)));
        this.bindHintText.setTextColor(Color.parseColor("#3C4045"));

        // TYPE_NULL together with setEnabled(false) keeps the bound address from being edited or
        // raising the keyboard.
        this.emailEdit.setInputType(InputType.TYPE_NULL);
        this.emailEdit.setEnabled(false);
    }

    /**
     * Keeps the field editable so the user can correct the address before resending; the button
     * uses the same save path as a first bind.
     */
    public final void showVerifyingState() {
        this.operateButton.setOnClickListener(this.saveClickListener);
        this.operateButton.setClickable(true);
        this.operateButton.setText(R.string.email_again_btn);
        this.operateButton.setBackgroundResource(R.drawable.btn_show_qrcode);
        this.bindHintText.setText(this.getString(R.string.email_validate_compain));
        this.bindHintText.setTextColor(Color.parseColor("#E54522"));

        this.emailEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        this.emailEdit.setFocusable(true);
        this.emailEdit.requestFocus();
        this.emailEdit.setEnabled(true);
    }


    /**
     * Counts down from timeStamp on a Timer thread, ticking at once and then every second. Example
     * with 60: the first run decrements to 59 and sends what=1, arg1=59; the sixtieth sends
     * arg1=0; the sixty-first sees 0, cancels the timer and sends -1. A one-element array holds
     * the count because the anonymous task can only capture final locals.
     */
    public final void startCountDown(final int timeStamp) {

        final int[] cTime = {timeStamp};

        final Timer timer = new Timer();
        this.countDownTimer = timer;
        TimerTask task = new TimerTask() {
            public void run() {
                Message message = new Message();
                if (cTime[0] <= 0) {
                    timer.cancel();
                    message.what = -1;

                } else {
                    // Decrementing before sending makes the first label read one less than the
                    // starting value.
                    cTime[0]--;
                    message.what = 1;
                    message.arg1 = cTime[0];
                }
                // handleMessage is called directly on the Timer thread, not posted through the
                // queue, which is why countDownHandler wraps its UI work in runOnUiThread.
                EmailBindingNewActivity.this.countDownHandler.handleMessage(message);
            }
        };

        this.countDownTimer.schedule(task, 0, 1000);//every second
    }

    /**
     * Case 1 saves the seconds left to "email_t" on every tick and shows them on a greyed,
     * unclickable button; case -1 writes 0 and restores the clickable resend button.
     */
    public final Handler countDownHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case -1:
                    mmkv.encode("email_t", 0);
                    runOnUiThread(() -> {
                        EmailBindingNewActivity.this.operateButton.setClickable(true);
                        EmailBindingNewActivity.this.operateButton.setText(R.string.email_again_btn);
                        EmailBindingNewActivity.this.operateButton.setBackgroundResource(R.drawable.btn_show_qrcode);
                        EmailBindingNewActivity.this.operateButton.setTextColor(Color.WHITE);
                    });
                    break;

                case 1:
                    System.out.println("TopSea:::sec " + msg.arg1);
                    mmkv.encode("email_t", msg.arg1);
                    runOnUiThread(() -> {
                        EmailBindingNewActivity.this.operateButton.setClickable(false);
                        EmailBindingNewActivity.this.operateButton.setText(EmailBindingNewActivity.this.getString(R.string.email_again_btn_time, "" + msg.arg1));
                        EmailBindingNewActivity.this.operateButton.setBackgroundResource(R.drawable.all_round_8dp_d7d8de);
                        EmailBindingNewActivity.this.operateButton.setTextColor(Color.parseColor("#9DA2BB"));
                    });
                    break;
            }
            return;
        }
    };


    public android.view.View.OnClickListener clearClickListener = new android.view.View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // onClickEnd sits in finally so it runs even when the click body throws.
            ClickTracer.onClickStart(v);
            try {
                EmailBindingNewActivity.this.emailEdit.setText("");
            } finally {
                ClickTracer.onClickEnd();
            }
        }
    };
    public android.view.View.OnClickListener unbindClickListener = new android.view.View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickTracer.onClickStart(v);
            try {
                EmailBindingNewActivity.this.showUnbindDialog();
            } finally {
                ClickTracer.onClickEnd();
            }
        }
    };

    /**
     * Unbinds without the confirmation dialog or a progress dialog; otherwise it runs the same
     * network check, worker thread and result handling as unbindConfirmListener.
     */
    private android.view.View.OnClickListener directUnbindClickListener = new android.view.View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickTracer.onClickStart(v);
            try {
                if (SystemUtil.isNetworkConnected(EmailBindingNewActivity.this.context)) {
                    new Thread() {
                        @Override
                        public void run() {
                            int result = EmailBindingNewActivity.this.accountApi.unbindEmail(new DefaultResultListener(), EmailBindingNewActivity.this.userName, -1);
                            // On success the contact email in the local vCard is cleared and the
                            // cached vCard evicted, so the next lookup rereads the stored record.
                            if (result == 1) {
                                VCardDao.getInstance(EmailBindingNewActivity.this.context).updateVCardField("contactemail", "", EmailBindingNewActivity.this.userJid);
                                VCardDao.vcardCache.remove(EmailBindingNewActivity.this.userJid);
                            }
                            Handler handler = EmailBindingNewActivity.this.unbindHandler;
                            if (handler == null) {
                                return;
                            }
                            if (result == 1) {
                                // Success is sent as message 2, which unbindHandler turns into an
                                // empty field and the save state.
                                handler.sendEmptyMessage(2);
                            } else {
                                handler.sendEmptyMessage(result);
                            }
                        }
                    }.start();
                } else {
                    EmailBindingNewActivity.this.openWirelessSet();
                }
            } finally {
                ClickTracer.onClickEnd();
            }
        }
    };
    public android.view.View.OnClickListener saveClickListener = new android.view.View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickTracer.onClickStart(v);
            try {
                // The countdown starts as soon as submitEmail returns, before bindHandler receives
                // the server result.
                if (EmailBindingNewActivity.this.isEmailValid()) {
                    EmailBindingNewActivity.this.submitEmail();
                    EmailBindingNewActivity.this.startCountDown(60);
                } else {
                    // An invalid address leaves the error on the field; clearErrorLater removes it
                    // two seconds later.
                    EmailBindingNewActivity.this.clearErrorLater();
                }
            } finally {
                ClickTracer.onClickEnd();
            }
        }
    };

    public final boolean isEmailValid() {
        boolean valid;
        String charSequence = getResources().getString(R.string.email);
        // A true result from checkNotBlank makes the field invalid; validateEmail is consulted
        // only when that check returned false.
        if (FormValidator.checkNotBlank(this.emailEdit, charSequence)) {
            valid = false;
        } else {
            valid = true;
        }
        if (valid && !FormValidator.validateEmail(this.emailEdit)) {
            valid = false;
        }
        return valid;
    }

    /**
     * Hides the clear button while the error shows, then after 2000 ms clears the error on the UI
     * thread and shows the button again if the field still has text. The timer fires once and
     * cancels itself.
     */
    public final void clearErrorLater() {
        this.clearButton.setVisibility(View.GONE);
        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            public void run() {
                EmailBindingNewActivity.this.runOnUiThread(() -> {
                    EmailBindingNewActivity.this.emailEdit.setError(null);

                    if (EmailBindingNewActivity.this.emailEdit.length() > 0) {
                        EmailBindingNewActivity.this.clearButton.setVisibility(View.VISIBLE);
                    }
                });
                timer.cancel();
            }
        };

        timer.schedule(task, 2000);
    }


    /**
     * Does nothing if no countdown was ever started; otherwise stops it and runs the -1 path
     * directly, which writes 0 to "email_t" and re-enables the button.
     */
    public final void cancelCountDown() {
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
            Message message = new Message();
            message.what = -1;
            countDownHandler.handleMessage(message);
        }
    }

    public final void submitEmail() {
        // Copied before the thread starts so bindEmail and bindHandler's vCard write use the same
        // trimmed value.
        this.email = this.emailEdit.getText().toString().trim();
        if (SystemUtil.isNetworkConnected(this.context)) {
            showProgressDialog(getResources().getString(R.string.wait_for_moment));
            new Thread() {
                @Override
                public void run() {
                    // accountApi is fetched again if it is null when the thread runs.
                    if (EmailBindingNewActivity.this.accountApi == null) {
                        EmailBindingNewActivity.this.accountApi = AccountApi.getInstance(EmailBindingNewActivity.this.context);
                    }
                    int result = EmailBindingNewActivity.this.accountApi.bindEmail(new DefaultResultListener(), EmailBindingNewActivity.this.userName, EmailBindingNewActivity.this.email);
                    // Read into a local once; onDestroy sets the field to null, and the reply is
                    // then dropped.
                    Handler handler = EmailBindingNewActivity.this.bindHandler;
                    if (handler != null) {
                        handler.sendEmptyMessage(result);
                    }
                }
            }.start();
        } else {
            openWirelessSet();
        }
    }

    /**
     * Every reply first dismisses the progress dialog. -10 shows a verification warning, -1 says
     * the address is already in use, 1 switches to the verifying state, shows the sent notice and
     * stores the address with the "/verfying" marker that initView recognises, and 10 submits
     * again, showing a new progress dialog. Other codes only close the dialog.
     */
    public Handler bindHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(android.os.Message message) {
            EmailBindingNewActivity.this.dismissProgressDialog();
            switch (message.what) {
                case -10://验证
                    ToastUtil.showWarning(EmailBindingNewActivity.this.getResources().getString(R.string.validate_fail));
                    break;
                case -1://账号邮箱存在
                    ToastUtil.show(EmailBindingNewActivity.this.getResources().getString(R.string.save_email_exist_toast));
                    break;
                case 1://OK
                    EmailBindingNewActivity.this.showVerifyingState();
                    EmailBindingNewActivity.this.showWarnDialog();
                    // The vCard value gets the "/verfying" suffix, and the cached entry is evicted
                    // so the new value is reread.
                    VCardDao.getInstance(EmailBindingNewActivity.this.context).updateVCardField("contactemail", EmailBindingNewActivity.this.email + "/verfying", EmailBindingNewActivity.this.userJid);
                    VCardDao.vcardCache.remove(EmailBindingNewActivity.this.userJid);
                    break;
                case 10:
                    EmailBindingNewActivity.this.submitEmail();
                    return;
            }
        }
    };


    public final void showUnbindDialog() {
        // The cancel label goes in the third argument and the confirm label in the fourth.
        this.dialogHelper.showAlertDialog("", getResources().getString(R.string.unbund_email_dialog_msg), context.getResources().getString(R.string.cancel), context.getResources().getString(R.string.confirm), this.unbindConfirmListener, this.unbindCancelListener);

    }

    /**
     * Closes the dialog, then unbinds on a worker thread behind a progress dialog; with no network
     * it opens the wireless settings instead.
     */
    public DialogInterface.OnClickListener unbindConfirmListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            EmailBindingNewActivity.this.dialogHelper.dismiss();
            if (SystemUtil.isNetworkConnected(EmailBindingNewActivity.this.context)) {
                EmailBindingNewActivity.this.showProgressDialog(EmailBindingNewActivity.this.context.getResources().getString(R.string.email_unbunding));
                new Thread() {
                    @Override
                    public void run() {
                        int result = EmailBindingNewActivity.this.accountApi.unbindEmail(new DefaultResultListener(), EmailBindingNewActivity.this.userName, -1);
                        if (result == 1) {
                            VCardDao.getInstance(EmailBindingNewActivity.this.context).updateVCardField("contactemail", "", EmailBindingNewActivity.this.userJid);
                            VCardDao.vcardCache.remove(EmailBindingNewActivity.this.userJid);
                        }
                        Handler handler = EmailBindingNewActivity.this.unbindHandler;
                        if (handler == null) {
                            return;
                        }
                        if (result == 1) {
                            handler.sendEmptyMessage(2);
                        } else {
                            handler.sendEmptyMessage(result);
                        }
                    }
                }.start();
            } else {
                EmailBindingNewActivity.this.openWirelessSet();
            }
        }
    };
    public DialogInterface.OnClickListener unbindCancelListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            EmailBindingNewActivity.this.dialogHelper.dismiss();
        }
    };
    /**
     * Message 2 is the success code the unbind threads send: it empties the field and shows the
     * save state. 1 shows a success toast and the save state, -1 an error toast. The progress
     * dialog is dismissed for every code, including unknown ones.
     */
    public Handler unbindHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(android.os.Message message) {
            switch (message.what) {
                case 2:
                    EmailBindingNewActivity.this.emailEdit.setText("");
                    EmailBindingNewActivity.this.showSaveState();
                    break;
                case 1://OK
                    ToastUtil.show(EmailBindingNewActivity.this.getResources().getString(R.string.unbund_success_toast));
                    EmailBindingNewActivity.this.showSaveState();
                    break;
                case -1:
                    ToastUtil.show(EmailBindingNewActivity.this.getResources().getString(R.string.unbund_error_toast));
                    break;
            }
            EmailBindingNewActivity.this.dismissProgressDialog();
        }
    };


    /**
     * Closes both the progress helper made by showProgressDialog and the shared dialogHelper,
     * since either may be on screen.
     */
    public final void dismissProgressDialog() {
        this.newAlertDialogUtil.dismiss();
        this.dialogHelper.dismiss();
    }

    /**
     * Shows a notice built from the first message string, the field's text in bold and the second
     * message string. The bold span covers the whole text because both ends come from the same
     * field. The window background is made transparent so only the inflated layout is drawn.
     */
    public final void showWarnDialog() {
        android.widget.TextView textView;
        ImageView imageView;
        Button button;
        android.view.LayoutInflater inflater = getLayoutInflater();
        android.view.View Layout = android.view.LayoutInflater.from(this).inflate(R.layout.binding_email_warn_dialog, null);
        button = Layout.findViewById(R.id.button_confirm);
        textView = Layout.findViewById(R.id.txt_email_warn);
        imageView = Layout.findViewById(R.id.imageView6);
        imageView.setImageResource(R.drawable.ic_warning);

        SpannableString spanString = new SpannableString(this.emailEdit.getText().toString());
        StyleSpan span = new StyleSpan(Typeface.BOLD);
        spanString.setSpan(span, 0, this.emailEdit.getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        textView.setText(getResources().getString(R.string.send_dialog_msg1));
        textView.append(spanString);
        textView.append(getResources().getString(R.string.send_dialog_msg2));

        final AlertDialog builder = new AlertDialog.Builder(this).create();
        builder.setView(Layout);
        Window window = builder.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        builder.show();
        button.setOnClickListener(v -> {
            ClickTracer.onClickStart(v);
            try {
                builder.dismiss();
            } finally {
                ClickTracer.onClickEnd();
            }
        });
    }


    /**
     * Each call creates a new DialogHelper and replaces the reference, so dismissProgressDialog
     * only acts on the most recent one.
     */
    public final void showProgressDialog(String attention) {
        this.newAlertDialogUtil = null;
        this.newAlertDialogUtil = new DialogHelper(this);
        this.newAlertDialogUtil.showProgressDialogWithKey("", attention, null, false);
    }


    @Override
    public void parserIntent() {

        // Suggestions offered after the first typed character through the adapter built in
        // initView.
        this.emailSuffixes.add("@company.example");
        this.emailSuffixes.add("@mail.company.example");
        this.emailSuffixes.add("@qq.com");
        this.emailSuffixes.add("@163.com");
        this.emailSuffixes.add("@sina.com");
        this.emailSuffixes.add("@gmail.com");

        this.dialogHelper = new DialogHelper(this);
        // This field drives the state initView picks first.
        this.email = this.getIntent().getStringExtra("email");
    }

    /**
     * Receives the verified address, puts it in the field, hides the clear button, stops any
     * countdown and switches to the unbind state.
     */
    public class EmailValidateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            EmailBindingNewActivity.this.email = intent.getStringExtra("email");
            EmailBindingNewActivity.this.bindHintText.setText(String.format(EmailBindingNewActivity.this.getResources().getString(R.string.email_unbund_text), EmailBindingNewActivity.this.getResources().getString(R.string.selrano)));
            EmailBindingNewActivity.this.emailEdit.setText(EmailBindingNewActivity.this.email);
            EmailBindingNewActivity.this.clearButton.setVisibility(View.GONE);
            // Runs before showUnboundState: when it runs on the main thread, its reset gives the
            // button the resend look, which showUnboundState then replaces with the unbind look.
            cancelCountDown();
            EmailBindingNewActivity.this.showUnboundState();
        }
    }


}
