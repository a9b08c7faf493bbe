/*
 * Screen where the logged-in user enters a phone number to request a bind verification code. On
 * send, the number is joined to the country code shown on screen and passed to
 * AccountApi.sendBindCode on a background thread. The result comes back as a Message to the
 * main-thread handler. That handler either opens VerifCodeActivity with the full number or shows a
 * toast that matches the returned code. The country code starts from the app language and can be
 * replaced by the value returned from NewCountryCodeActivity. onDestroy clears the handler and the
 * API reference, so a reply that arrives later is dropped.
 */
package com.raltarel.civetphone.app.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import app.util.ToastUtil;

import com.raltarel.civetphone.model.request.RequestParams;

import util.AccountHelper;
import com.raltarel.civetphone.util.NetworkUtil;

import api.bridge.AccountApi;

import model.ApiResponse;

import logging.Logger;

import trace.ClickTrace;

public class BindPhoneActivity extends BaseActivity {
    private LinearLayout countrySelector;
    private EditText phoneInput;
    private TextView countryCodeView,versionView,helpCenterView;
    /**
     * Dialing prefix with a leading plus. It is set from the language default or from
     * NewCountryCodeActivity, and read back from the label on every send.
     */
    private String countryCode;
    private Button sendButton;
    private static BindPhoneActivity instance;
    private int from;
    /**
     * selranoNo is the login username, passed to sendBindCode with the number. phoneNumber holds
     * the trimmed input.
     */
    private String selranoNo = "",phoneNumber="";
    private AccountApi verificationService;
    /**
     * countryCode followed by phoneNumber, e.g. "+81" and "123" give "+81123". It is also passed
     * to VerifCodeActivity.
     */
    private String fullPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bind_phone_by_code);
        BaseActivity.transparentAndCoverStatusBar(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        if (AppContext.themeIndex == 0) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(0);
        }
        Intent intent = getIntent();
        from = intent.getIntExtra("from", 0);
        selranoNo = getLoginConfig().getUsername();
        String message= intent.getStringExtra("identityno");
        String password = intent.getStringExtra("pwd");
        setBackButton();
        verificationService = AccountApi.getInstance(context);
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        setLanguageTxt();
        setLanguageBtn();
        phoneInput = (EditText) findViewById(R.id.honeno_input_ui);
        /**
         * 發送驗證碼按鈕
         */
        sendButton = (Button) findViewById(R.id.verification_send_btn);
        sendButton.setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View v) {
                ClickTrace.onClickStart(v);
                try {
                    // Reading the label picks up the latest choice set in onActivityResult. If the
                    // trimmed number is empty, nothing happens and no message is shown.
                    countryCode=countryCodeView.getText().toString();
                    phoneNumber=phoneInput.getText().toString().trim();
                    Logger.log(Log.DEBUG,"Anwen: 區碼為" + countryCode);
                    Logger.log(Log.DEBUG,"Anwen: 電話號碼碼為" + phoneNumber);
                    if (!phoneNumber.equals("")) {
                        fullPhone = countryCode + phoneNumber;
                        Logger.log(Log.DEBUG,"Anwen: 完整號碼為" + fullPhone);
                        if (NetworkUtil.isNetworkAvailable(context)) {
                            showProgressDialog(getResources().getString(R.string.phone_progress_dialog));
                            // The request runs off the UI thread. The reply is posted as what 1
                            // with the response in obj, or as what 0 when the API returns null.
                            new Thread() {
                                public void run() {
                                    RequestParams params = new RequestParams();
                                    ApiResponse result = verificationService.sendBindCode(params, selranoNo, fullPhone);
                                    Logger.log(Log.DEBUG,"Anwen: selranoNo: " + selranoNo);
                                    Logger.log(Log.DEBUG,"Anwen: phone: " + fullPhone);
                                    Message message = new Message();
                                    if (result != null) {
                                        Logger.log(Log.DEBUG,"Anwen: result: "+result);
                                        message.what = 1;
                                        message.obj = result;
                                    } else {
                                        message.what = 0;
                                    }
                                    // handler is copied to a local variable and checked for null
                                    // because onDestroy sets the field to null. A reply after the
                                    // activity is destroyed is dropped.
                                    Handler resultHandler = handler;
                                    if (resultHandler != null) {
                                        resultHandler.sendMessage(message);
                                    }
                                }
                            }.start();
                        } else {
                            ToastUtil.show(getResources().getString(R.string.check_connection));
                        }
                    }
                } finally {
                    ClickTrace.onClickEnd();
                }
            }
        });

        /**
         * 國碼選擇
         */
        countrySelector=(LinearLayout) findViewById(R.id.select_country);
        countrySelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTrace.onClickStart(v);
                try {
                    Intent intent = new Intent();
                    intent.setClass(context, NewCountryCodeActivity.class);
                    // onActivityResult checks only resultCode, so this request code 0 is not
                    // compared there.
                    startActivityForResult(intent, 0);
                } finally {
                    ClickTrace.onClickEnd();
                }
            }
        });

        /**
         * 依語言預設國碼
         */
        countryCodeView=(TextView)findViewById(R.id.country_code);
        // The language picks the default prefix, and cn or any unmatched language falls back to
        // +86. A switch on a String throws NullPointerException if getLanguage returns null.
        switch (AccountHelper.getLanguage()){
            case "cn":
                countryCode="+86";
                break;
            case "tw":
                countryCode="+886";
                break;
            case "en":
                countryCode="+1";
                break;
            case "ja":
                countryCode="+81";
                break;
            default:
                countryCode="+86";
                break;
        }
        countryCodeView.setText(countryCode);

        /**
         * 版本號
         */
        versionView=(TextView)findViewById(R.id.app_version);
        setVersionName();
        /**
         * 幫助中心
         */
        helpCenterView=(TextView)findViewById(R.id.help_center);
        helpCenterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTrace.onClickStart(v);
                try {
                    Intent intent = new Intent();
                    intent.setClass(context, CustomerCenterActivity.class);
                    startActivity(intent);
                } finally {
                    ClickTrace.onClickEnd();
                }
            }
        });
    }

    /**
     * Shows "Version " plus the package versionName. If the package lookup fails, the label is
     * left unchanged.
     */
    private void setVersionName() {
        PackageManager manager = this.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
            String version=info.versionName;
            String text="Version "+version;
            versionView.setText(text);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, for any request code, and data must then be non-null. The
        // picker's "countryCode" comes without a plus sign, e.g. "852" becomes "+852".
        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            countryCode = "+" + bundle.getString("countryCode");
            Logger.log(Log.DEBUG, "countryCode===================" + countryCode);
            countryCodeView.setText(countryCode);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showProgressDialog(String content) {
        newAlertDialogUtil.showLoading("", content, null, false);
    }

    private void dismissProgressDialog() {
        if (newAlertDialogUtil != null)
            newAlertDialogUtil.dismiss();
    }

    final private View.OnClickListener cancelListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            ClickTrace.onClickStart(view);
            try {
                if (newAlertDialogUtil != null)
                    newAlertDialogUtil.dismiss();
            } finally {
                ClickTrace.onClickEnd();
            }
        }
    };

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // The loading dialog is closed first for every reply.
            dismissProgressDialog();
            // obj is null for what 0, but data is read only in the what 1 branch, where the worker
            // thread always set it.
            ApiResponse data = (ApiResponse) msg.obj;
            if (msg.what == 1) {
                // Code 1 opens VerifCodeActivity with "from" set to "bindphone" and closes this
                // screen. Codes -1, 0 and -3 show their own messages, and any other code shows the
                // connection message.
                if (data.getCode() == 1) {
                    Intent intent = new Intent();
                    intent.putExtra("phone", fullPhone);
                    intent.putExtra("from", "bindphone");
                    intent.setClass(BindPhoneActivity.this, VerifCodeActivity.class);
                    startActivity(intent);
                    finish();
                } else if (data.getCode() == -1) {
                    ToastUtil.show(getResources().getString(R.string.phone_bund_errormsg));
                } else if (data.getCode() == 0) {
                    ToastUtil.show(getResources().getString(R.string.phone_unknow_num));
                }else if (data.getCode() == -3) {
                    ToastUtil.show(getResources().getString(R.string.phone_validate_less_than_one_minute));
                } else {
                    ToastUtil.show(getResources().getString(R.string.check_connection));
                }

            } else {
                ToastUtil.show(getResources().getString(R.string.check_connection));
            }
        }


    };

    public static BindPhoneActivity getInstance() {
        return instance;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending messages are removed, and the field is set to null so the worker thread's null
        // check skips delivery.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        verificationService = null;
        if (newAlertDialogUtil != null) {
            newAlertDialogUtil.dismiss();
            newAlertDialogUtil = null;
        }
    }
}
