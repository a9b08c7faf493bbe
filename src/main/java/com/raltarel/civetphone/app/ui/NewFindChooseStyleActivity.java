/*
 * Screen in the password recovery flow where the user asks for a verification code by phone or by
 * mail. onCreate sets the status bar style from the theme. It then calls parserIntent to read the
 * account number, style and contact details, and init to build the views, mask the phone and mail,
 * and wire the clicks. A tap calls findPwdByType, which shows a progress dialog and requests the
 * code on a worker thread. On success it opens VerifCodeActivity and finishes; otherwise it shows
 * a toast or an error dialog on the UI thread.
 */
package com.raltarel.civetphone.app.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import app.util.ToastUtil;

import com.raltarel.civetphone.model.request.RequestParams;

import com.raltarel.civetphone.util.NetworkUtil;

import dialog.AlertDialogUtil;

import api.bridge.AccountApi;

import logging.Logger;

import trace.ClickTrace;

/**
 * 找回密码选择方式
 */

public class NewFindChooseStyleActivity extends BaseActivity {
    public static NewFindChooseStyleActivity newFindChooseStyleActivity;
    // 手机或者邮箱找回
    public LinearLayout sendPhoneLayout,sendMailLayout;

    /**
     * Sent as-is to requestVerifyCode and forwarded unmasked to the next screen.
     */
    public String selranoNo;
    public String mail;
    public String phone;
    public TextView mailText,phoneText,helpCenterView,versionText;
    /**
     * 1 hides the mail option, 2 hides the phone option, and any other value, including the
     * default 0, shows both.
     */
    public int style = 0;
    /**
     * Cleared in onDestroy, so the worker thread falls back to AccountApi.getInstance when it
     * finds null here.
     */
    public AccountApi service;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.findpd_choose_new);
        transparentAndCoverStatusBar(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        // Theme index 0 gets the light-status-bar flag, which draws dark status bar icons; other
        // themes clear that flag.
        if(AppContext.themeIndex == 0){
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }else{
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
        service = AccountApi.getInstance(context);
        // Must run before init, because init masks the phone and mail read here and every dialog
        // call needs the helper created here.
        parserIntent();
        init();
        setBackButton();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        sendPhoneLayout = null;
        sendMailLayout = null;
        service = null;
        // Closes any open dialog so it does not outlive the activity window, and nulls it so late
        // worker callbacks skip it.
        if (newAlertDialogUtil != null) {
            newAlertDialogUtil.dismiss();
            newAlertDialogUtil = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // When the SMS permission result arrives, a grant retries the phone route (type 1), and a
        // denial shows an explanation dialog instead.
        if (requestCode == 59){//CODE_READ_SMS
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                findPwdByType(1);
            }else{
                showPermissionDialog(context.getResources().getString(R.string.read_sms_permission));
            }
        }
    }

    /**
     * Only hides the dialog and keeps the helper for reuse; the null check lets late callbacks run
     * after onDestroy.
     */
    public final void dismissProgressDialog() {
        if (newAlertDialogUtil != null) {
            newAlertDialogUtil.dismiss();
        }
    }

    /**
     * type is 1 for phone and -1 for mail; it goes to requestVerifyCode and is forwarded as the
     * "type" extra.
     */
    public final void findPwdByType(final int type){
        showProgressDialog(getResources().getString(R.string.req_sending));
        if(NetworkUtil.isNetworkAvailable(context)){
            Thread thread = new Thread() {
                @Override
                public void run() {
                    // Reads the field once into a local, since onDestroy may null it while this
                    // thread is running.
                    AccountApi api = service;
                    if (api == null) {
                        api = AccountApi.getInstance(context);
                    }
                    // Blocking network call, which is why it runs off the main thread.
                    final int  result = api.requestVerifyCode(new RequestParams(),selranoNo,type);
                    Logger.log(Log.DEBUG, "ping=================" + result);
                    // Result 1 means the code was sent. The next screen gets the unmasked selranoNo
                    // plus the phone and mail already masked by init(). This activity then
                    // finishes so back does not return here.
                    if (result == 1) {

                        Intent intent = new Intent();
                        intent.putExtra("type", type);
                        intent.putExtra("selranoNo", selranoNo);
                        intent.putExtra("phone", phone);
                        intent.putExtra("mail", mail);
                        intent.putExtra("from","find");
                        intent.setClass(NewFindChooseStyleActivity.this, VerifCodeActivity.class);
                        startActivity(intent);
                        dismissProgressDialog1();
                        finish();
                    } else if (result == 402) {//短信发送过于频繁
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                ToastUtil.showText(getResources().getString(R.string.repeatedly_in_a_short_period));
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                // The activity may have been destroyed while the request ran, and
                                // onDestroy clears the helper.
                                if (newAlertDialogUtil != null) {
                                    newAlertDialogUtil.showSingleButtonDialog(context, dismissDialogListener, context.getResources().getString(R.string.code_send_error_text), context.getResources().getString(R.string.account_activate_error_bottom), context.getResources().getString(R.string.btn_back));
                                }
                            }
                        });
                    }
                }
            };
            thread.start();
        }else{
            // Offline, the dialog shown a few lines above is closed at once and only a toast
            // appears.
            dismissProgressDialog();
            ToastUtil.showText(getResources().getString(R.string.check_connection));
        }
    }

    public final void init() {
        setLanguageTxt();
        setLanguageBtn();
        sendPhoneLayout= (LinearLayout) findViewById(R.id.send_tophone);
        sendPhoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Enter and exit are paired in try/finally so the trace is closed even if the
                // handler throws.
                ClickTrace.onClickEnter(v);
                try {
                    findPwdByType(1);
                } finally {
                    ClickTrace.onClickExit();
                }
            }
        });
        sendMailLayout = (LinearLayout) findViewById(R.id.send_tomail);
        sendMailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTrace.onClickEnter(v);
                try {
                    findPwdByType(-1);
                } finally {
                    ClickTrace.onClickExit();
                }
            }
        });
        if(style == 1){
            sendMailLayout.setVisibility(View.GONE);
        }else if(style ==2){
            sendPhoneLayout.setVisibility(View.GONE);
        }

        mailText = (TextView) findViewById(R.id.setmail);
        phoneText = (TextView) findViewById(R.id.setphone);
        if (!phone.isEmpty()) {
            // Keeps all but the last six digits, then "****", then the last two. For example,
            // "13812345678" (length 11) becomes "13812" + "****" + "78". A number of exactly six
            // digits becomes "****" plus its last two, and one shorter than six is shown unmasked.
            // The field itself is overwritten, so the masked value is what gets forwarded later.
            if (phone.length() >= 6) {
                phone = phone.substring(0, phone.length() - 6) + "****"
                        + phone.substring(phone.length() - 2, phone.length());
            }
            phoneText.setText(phone);
        }

        if (!mail.equals("")) {
            int i = mail.indexOf('@');
            if (i != -1) {
                if (i > 4) {
                    // The regex "." matches every character, so each character from index 4 up to
                    // '@' becomes '*'. For example, "abcdefgh@mail" has i=8 and becomes
                    // "abcd****@mail". A local part of four characters or fewer, or an address
                    // with no '@', is left unchanged.
                    mail = mail.substring(0, 4) + mail.substring(4, i).replaceAll(".", "*") + mail.substring(i);
                }
            }
            mailText.setText(mail);
        }


        versionText = (TextView) findViewById(R.id.app_version);
        // versionText must be assigned first, because setVersionName writes into it.
        setVersionName();


        helpCenterView = (TextView) findViewById(R.id.help_center);
        helpCenterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTrace.onClickEnter(v);
                try {
                    Intent intent = new Intent();
                    intent.setClass(context,CustomerCenterActivity.class);
                    startActivity(intent);
                } finally {
                    ClickTrace.onClickExit();
                }
            }
        });

    }

    /**
     * Reads this app's own versionName. If the package lookup fails, the trace is printed and the
     * text keeps its layout default.
     */
    public final void setVersionName(){
        try {
            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            String version = pi.versionName;
            versionText.setText("Version "+version);


        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }



    public final void showProgressDialog(String content) {
        // Depends on newAlertDialogUtil, which parserIntent creates.
        newAlertDialogUtil.showProgress("", content, null, false);
    }

        /**
         * 解析Intent
         */
        @Override
        public void parserIntent() {
            // Created here rather than in init, so it exists before any code can show or dismiss a
            // dialog.
            newAlertDialogUtil = new AlertDialogUtil(this);
            Intent intent = getIntent();
            selranoNo = intent.getStringExtra("selranoNo");
            // A missing extra falls back to 0, which shows both recovery options.
            style = intent.getIntExtra("style", 0);
            phone = intent.getStringExtra("phone");
            mail = intent.getStringExtra("mail");
            Logger.log(Log.DEBUG, "lsh phone" + phone + mail);

        }


    /**
     * Used as the single button handler of the send-error dialog; it only closes the dialog so the
     * user can pick a route again.
     */
    public View.OnClickListener dismissDialogListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ClickTrace.onClickEnter(v);
            try {
                if (newAlertDialogUtil != null) {
                    newAlertDialogUtil.dismiss();
                }
            } finally {
                ClickTrace.onClickExit();
            }
        }

    };
}
