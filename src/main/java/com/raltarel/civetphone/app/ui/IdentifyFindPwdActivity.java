/*
 * Password recovery screen that checks the entered ID and bound phone number, then asks the server
 * to send a verification code. Input is gathered by the text watchers and the country picker,
 * checkPhoneInput builds fullPhone, and a confirm dialog hands off to a background thread that
 * calls findPasswordByBindPhone. The thread posts its result to sendCodeResultHandler on the main
 * thread, which opens VerifCodeActivity on status 200. A second path takes a typed code through
 * showValidateDialog to validatePhoneCode, and bindResultHandler then updates the stored vcard and
 * restarts ChangePasswordActivity. The listeners, worker threads and handlers share fullPhone,
 * validateCode and selranoNo through fields, and one DialogHelper serves as both the alert and the
 * progress dialog.
 */
package com.raltarel.civetphone.app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.view.widget.SearchEditText;
import app.util.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import api.bridge.AccountApi;
import app.api.DefaultResultListener;
import selrano.config.AppConstant;
import app.dialog.DialogHelper;
import logging.Logger;
import app.model2.Counters;
import app.store.VCardDao;
import trace.ClickTracer;
import app.util.FormValidator;
import util.StringUtil;
import app.util.SystemUtil;

/**
 * 验证：根据用户CivetNO和绑定号码验证手机号码
 *
 */
@SuppressLint("NewApi")
public class IdentifyFindPwdActivity extends BaseActivity {

    /**
     * 国家编码
     */
    public String countryCode;

    /**
     * 国家名称
     */
    public String countryName;

    /**
     * 显示国家名称
     */
    public TextView areaText;

    /**
     * 显示国家编码
     */
    public TextView prefixText;

    /**
     * 找回密码操作提示内容
     */
    public TextView findTimeNote;

    /**
     * 国家选择布局
     */
    public RelativeLayout areaLayout;

    /**
     * ID field; its text is sent with the phone to findPasswordByBindPhone and forwarded to
     * VerifCodeActivity as "idET".
     */
    public SearchEditText idEdit;
    /**
     * Starts GONE, is shown or hidden by idTextWatcher, and clears idEdit when tapped.
     */
    public ImageView clearIdIcon;
    /**
     * 绑定进度对话框
     */
    public DialogHelper newAlertDialogUtil;

    /**
     * 手机号码
     */
    public SearchEditText phoneEdit;

    /**
     * 验证码发送按钮
     */
    public Button sendCodeButton;

    /**
     * 验证码
     */
    public SearchEditText codeEdit;

    /**
     * 验证手机号码按钮
     */
    public Button nextButton;

    /**
     * 用户CIVETID
     */
    public String selranoNo;

    /**
     * 用户登录还是修改密码
     */
    public boolean isLogin = true;

    /**
     * 完整手机号码（包括国家编码）
     */
    public String fullPhone = "";

    /**
     * 手机号码(不包括国家编码)
     */
    public String phoneDigits = "";

    /**
     * 国家编码
     */
    public String phonePrefix = "";

    /**
     * 输入验证码
     */
    public String validateCode = "";

    /**
     * Snapshot of idEdit taken by checkPhoneInput, used only for the blank check.
     */
    public String idInput = "";

    /**
     * Assigned in onCreate after initView and initData; the worker threads that use it start from
     * dialog buttons pressed after onCreate returns.
     */
    public AccountApi apiClient;

    /**
     * 清除id输入流
     */
    public View.OnClickListener clearIdListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The enter/exit calls are paired in try/finally so the exit is recorded even if the
            // body throws.
            ClickTracer.onClickEnter(v);
            try {
                // Emptying the field fires idTextWatcher, which makes the clear icon INVISIBLE.
                idEdit.setText("");
            } finally {
                ClickTracer.onClickExit();
            }
        }
    };
    /**
     * 验证码确认对话框关闭
     */
    public android.content.DialogInterface.OnClickListener dismissListener = new android.content.DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Goes through dismissProgressDialog, which null-checks the shared DialogHelper before
            // dismissing.
            dismissProgressDialog();
        }
    };

    /**
     * 验证码确认事件
     */
    public android.content.DialogInterface.OnClickListener resendConfirmListener = new android.content.DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The alert and the progress dialog share one DialogHelper, so the alert is closed
            // before the progress dialog is opened.
            dismissProgressDialog();
            if (SystemUtil.isNetworkConnected(context)) {
                showProgressDialog(getResources().getString(R.string.req_sending));
                // The network call runs off the main thread, and its int result is passed as
                // msg.what to bindResultHandler so the UI work runs on the main thread.
                new Thread() {
                    public void run() {
                        int result = apiClient.validatePhoneCode(new DefaultResultListener(),selranoNo, validateCode,
                                fullPhone, true); //发送更新用户手机接口
                        bindResultHandler.sendEmptyMessage(result);
                    }
                }.start();
            } else {
                // Without a network connection, the wireless settings are opened instead of
                // sending.
                openWirelessSet();
            }
        }
    };

    /**
     * 请求更新手机号异步处理
     */
    public Handler bindResultHandler = new Handler() {
        // Created during field initialisation on the activity's thread, so handleMessage runs
        // there; result codes -2, 1 and -1 each get a toast.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -2:
                    ToastUtil.show(getResources().getString(R.string.phone_unbunding_fail));
                    break;
                case 1:
                    ToastUtil.show(getResources().getString(R.string.phone_bunding_success));
                    // The jid (selranoNo plus the XMPP server domain) is the key for both the
                    // vcard row and its cache entry, so both use the same value.
                    String jid = StringUtil.addDomain(selranoNo, AppConstant.xmppServerName);
                    //更新手机号码
                    VCardDao.getInstance(context).updateVCardField("contactmobile", fullPhone, jid);
                    //清除手机号码缓存
                    VCardDao.vcardCache.remove(jid);
                    //结束修改密码界面
                    if (ChangePasswordActivity.getInstance() != null) {
                        // Any open ChangePasswordActivity is finished before a new one starts, so
                        // only the fresh instance remains.
                        ChangePasswordActivity.getInstance().finish();
                    }
                    // Opens ChangePasswordActivity in reset mode with the account number and
                    // isLogin, then closes this screen.
                    Intent intent = new Intent();
                    intent.setClass(context, ChangePasswordActivity.class);
                    intent.putExtra("isResetAndLogin", true);
                    intent.putExtra("civetno", selranoNo);
                    intent.putExtra("isLogin", isLogin);
                    startActivity(intent);
                    finish();
                    break;
                case -1:
                    ToastUtil.show(getResources().getString(R.string.validate_error));
                    break;
                // Any other code, such as 0, only closes the progress dialog.
                default:
                    break;
            }
            // Runs for every result code, so the progress dialog never stays open after a reply.
            dismissProgressDialog();
        }
    };

    /**
     * 请求发送验证码异步处理事件
     */
    public Handler sendCodeResultHandler = new Handler() {
        // what 1 carries the Counters object returned by findPasswordByBindPhone; what 0 means the
        // call returned null.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Counters counters = (Counters) msg.obj;
                    // getMin() holds the server status: 200 moves on to code entry; 204, 206, 210,
                    // 212 and 501 each show their own toast; any other value shows nothing.
                    if (counters.getMin() == 200) {
                        Intent intent = new Intent();
                        intent.setClass(context, VerifCodeActivity.class);
                        // Passes selranoNo and isLogin on so the next screen can return to the same
                        // flow.
                        intent.putExtra("type", 2);
                        intent.putExtra("phone", fullPhone);
                        // The ID is read again from idEdit here, not from the idInput snapshot.
                        intent.putExtra("idET",idEdit.getText().toString());
                        intent.putExtra("selranoNo", selranoNo);
                        intent.putExtra("isLogin", isLogin);
                        startActivity(intent);
                        // This screen is finished so that Back from the code screen does not
                        // return here.
                        finish();
                    } else if (counters.getMin() == 204) {
                        ToastUtil.show(getResources().getString(R.string.identify_id_incorrect));
                    } else if (counters.getMin() == 206) {
                        ToastUtil.show(getResources().getString(R.string.identify_unknown_error));
                    } else if (counters.getMin() == 210) {
                        ToastUtil.show(getResources().getString(R.string.identify_error_sending));
                    } else if (counters.getMin() == 212) {
                        ToastUtil.show(getResources().getString(R.string.identify_error_number));
                    } else if (counters.getMin() == 501) {
                        ToastUtil.show(getResources().getString(R.string.identify_error_server));
                    }
                    break;
                // A null API result (what 0) only closes the progress dialog, with no message.
                default:
                    break;
            }
            dismissProgressDialog();
        }
    };
    /**
     * 关闭确认对话框按钮事件
     */
    public android.content.DialogInterface.OnClickListener cancelDialogListener = new android.content.DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Cancelling only closes the dialog; fullPhone keeps the value built by
            // checkPhoneInput.
            newAlertDialogUtil.dismiss();
        }
    };

    /**
     * 触发发送验证码按钮事件
     */
    public View.OnClickListener sendCodeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickTracer.onClickEnter(v);
            try {
                // checkPhoneInput must run first because it builds fullPhone, which
                // showConfirmDialog puts into its message.
                if (checkPhoneInput()) {
                    showConfirmDialog();
                }
            } finally {
                ClickTracer.onClickExit();
            }
        }
    };

    /**
     * 国家选择逻辑准备
     */
    public View.OnClickListener countryPickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickTracer.onClickEnter(v);
            try {
                // Request code 0 with "from"="register"; the chosen country comes back in
                // onActivityResult.
                Intent intent = new Intent(context, CountryCodeActivity.class);
                intent.putExtra("from", "register");
                startActivityForResult(intent, 0);
            } finally {
                ClickTracer.onClickExit();
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK updates the country; a cancelled pick keeps the previous values, and data
        // is read without a null check.
        if (resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            countryCode = bundle.getString("countryCode");
            countryName = bundle.getString("countryName");
            Logger.log(Log.DEBUG, "countryName===================" + countryName);
            Logger.log(Log.DEBUG, "countryCode===================" + countryCode);
            // checkPhoneInput later reads this text as the prefix; a code of 886 becomes "+886",
            // which turns on the leading-digit check there.
            prefixText.setText("+" + countryCode);
            areaText.setText(countryName);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 发送验证码确认对话框
     */
    public android.content.DialogInterface.OnClickListener sendCodeConfirmListener = new android.content.DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            newAlertDialogUtil.dismiss();
            // With no network, this path shows a toast, whereas the validate path opens the
            // wireless settings.
            if (SystemUtil.isNetworkConnected(context)) {
                showProgressDialog(getResources().getString(R.string.phone_progress_dialog));
                new Thread() {
                    public void run() {
                        // Sends the current ID text, the account number and fullPhone; a null
                        // result becomes message what 0.
                        Counters counters = apiClient.findPasswordByBindPhone(new DefaultResultListener(),idEdit.getText().toString(), selranoNo, fullPhone);
                        Message message = new Message();
                        if (counters != null) {
                            message.what = 1;
                            message.obj = counters;
                        } else {
                            message.what = 0;
                        }
                        //将事件发送到 sendCodeResultHandler
                        sendCodeResultHandler.sendMessage(message);
                    }
                }.start();
            } else {
                ToastUtil.show(getResources().getString(R.string.check_connection));
            }
        }
    };

    /**
     * 触发验证手机按钮事件
     */
    public View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickTracer.onClickEnter(v);
            try {
                // The network check comes before the empty-code check, so offline users go to the
                // settings even with an empty code.
                if (SystemUtil.isNetworkConnected(context)) {
                    //验证验证码是否为空
                    if (isCodeFilled()) {
                        showValidateDialog();
                    }
                } else {
                    openWirelessSet();
                }
            } finally {
                ClickTracer.onClickExit();
            }
        }
    };

    /**
     * 弹出验证手机对话框
     */
    public final void showValidateDialog() {
        // The code is captured here and read later by the worker thread in resendConfirmListener,
        // so the value shown in the dialog is the one submitted.
        validateCode = codeEdit.getText().toString();
        // The typed code is inserted into the dialog text through the format placeholder of the
        // string resource.
        String msg = String.format(getResources().getString(R.string.validate_phone_dialog_msg), validateCode);
        // resendConfirmListener and dismissListener are passed as the two button handlers for the
        // cancel and confirm labels.
        newAlertDialogUtil.showAlertDialog("", msg, context.getResources()
                        .getString(R.string.cancel),
                context.getResources().getString(R.string.confirm), resendConfirmListener,
                dismissListener);
    }


    /**
     * 身份证号输入事件监控
     */
    public TextWatcher idTextWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable arg0) {
            // An empty field hides the icon with INVISIBLE, unlike the GONE set in initView, so
            // the layout keeps its space.
            if (arg0.length() <= 0) {
                clearIdIcon.setVisibility(View.INVISIBLE);
            } else {
                clearIdIcon.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        }

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        }
    };
    /**
     * 验证码输入事件监控
     */
    public TextWatcher codeTextWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable arg0) {
            // Non-empty text makes the button clickable and themes it: theme indexes 0, 1 and 2
            // pick their own drawables, and any other index keeps the current background.
            if (arg0.length() > 0) {
                nextButton.setClickable(true);
                if (AppContext.themeIndex ==0) {  //紫色主题
                    nextButton.setBackgroundResource(R.drawable.btn_long_purple_bg);
                } else if (AppContext.themeIndex ==1) { //黄绿主题
                    nextButton.setBackgroundResource(R.drawable.btn_long_yellow_bg);
                }else if (AppContext.themeIndex ==2) {
                    nextButton.setBackgroundResource(R.drawable.btn_update_version_normal);
                }
            } else {
                // Empty text makes the button unclickable and gives it the inactive background.
                nextButton.setClickable(false);
                nextButton.setBackgroundResource(R.drawable.btn_update_version_normal_inactive);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        }

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        }
    };
    /**
     * 手机号输入事件监控
     */
    public TextWatcher phoneTextWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable arg0) {
            // Same rule as codeTextWatcher, applied to the send-code button and driven by the
            // phone field.
            if (arg0.length() > 0) {
                sendCodeButton.setClickable(true);
                if (AppContext.themeIndex ==0) {  //紫色主题
                    sendCodeButton.setBackgroundResource(R.drawable.btn_long_purple_bg);
                } else if (AppContext.themeIndex ==1) { //黄绿主题
                    sendCodeButton.setBackgroundResource(R.drawable.btn_long_yellow_bg);
                }else if (AppContext.themeIndex ==2) {
                    sendCodeButton.setBackgroundResource(R.drawable.btn_update_version_normal);
                }
            } else {
                sendCodeButton.setClickable(false);
                sendCodeButton.setBackgroundResource(R.drawable.btn_update_version_normal_inactive);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        }

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        }
    };

    /**
     * 验证输入条件并组合完整手机号码
     */
    public final Boolean checkPhoneInput() {
        // All three inputs are re-read on each call, so the latest text and the latest picked
        // prefix are used.
        phoneDigits = phoneEdit.getText().toString();
        phonePrefix = prefixText.getText().toString();
        idInput = idEdit.getText().toString();
        // Only an exactly empty string is rejected; an ID of spaces passes.
        if(idInput !=null && idInput.equals("")){
            ToastUtil.show(getResources().getString(R.string.identify_id_be_blank));
            return false;
        }
        if (phoneDigits !=null&& phoneDigits.equals("")) {
            ToastUtil.show(getResources().getString(R.string.identify_phone_be_blank));
            return false;
        }
        // The digit rule applies only to prefix "+886": "912345678" passes, while "0912345678"
        // fails on its leading zero; other prefixes are not checked.
        if (phonePrefix.equals("+886") && !phoneDigits.matches("^[1-9]\\d*$")) {
            ToastUtil.show(getResources().getString(R.string.phone_eidt_errormsg));
            return false;
        }
        // With prefix "+886" and digits "912345678", fullPhone becomes "+886912345678"; the prefix
        // is whatever prefixText shows, including the default from initData.
        fullPhone = phonePrefix + phoneDigits;
        return true;
    }

    /**
     * 检测验证码是否为空
     */
    public final boolean isCodeFilled() {
        // The result of FormValidator.checkNotBlank is negated, and the message passed is the one
        // shown for an empty code.
        return !FormValidator.checkNotBlank(codeEdit,
                getResources().getString(R.string.code_isempty));
    }

    /**
     * 弹出发送验证码对话框
     */
    public final void showConfirmDialog() {
        // The message ends with fullPhone, so this depends on checkPhoneInput having just
        // succeeded.
        String msg = getResources().getString(R.string.phone_dialog_msg) + fullPhone;
        newAlertDialogUtil.showAlertDialog("", msg, context.getResources()
                        .getString(R.string.cancel),
                context.getResources().getString(R.string.confirm), sendCodeConfirmListener,
                cancelDialogListener);
    }

    /**
     * 弹出等待对话框
     */
    public final void showProgressDialog(String msg) {
        // Moves focus to the code field before showing the progress dialog through the shared
        // helper.
        codeEdit.requestFocus();
        newAlertDialogUtil.showProgressDialogWithKey("", msg, null, false);
    }

    public final void dismissProgressDialog() {
        // Guards against calls made before initView creates the helper.
        if (newAlertDialogUtil != null) {
            newAlertDialogUtil.dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_identify_findpwd);
        // initView must run before initData, because initData reads phoneEdit and prefixText.
        initView();
        initData();
        apiClient = AccountApi.getInstance(context);
    }

    /**
     * 界面组件初始化
     */
    public final void initView() {
        newAlertDialogUtil = new DialogHelper(
                IdentifyFindPwdActivity.this);

        initTopBar(getResources().getString(R.string.identify_title));
        //areaText显示国家名称
        areaText = (TextView) findViewById(R.id.phone_area_text);
        //prefixText显示国家编码
        prefixText = (TextView) findViewById(R.id.phone_prefix_text);
        findTimeNote = (TextView) findViewById(R.id.phone_find_time_note);
        //初始化返回按钮
        backButton = (ImageButton) findViewById(R.id.title_back);

        idEdit = (SearchEditText) findViewById(R.id.idET);
        idEdit.addTextChangedListener(idTextWatcher);
        idEdit.setEnabled(true);

        //初始化输入手机号码的EditText
        phoneEdit = (SearchEditText) findViewById(R.id.phone_edit);
        phoneEdit.setEnabled(true);
        //添加文本改变监听器
        phoneEdit.addTextChangedListener(phoneTextWatcher);

        //初始化验证码EditText
        codeEdit = (SearchEditText) findViewById(R.id.code_edit);
        // The code field starts disabled.
        codeEdit.setEnabled(false);
        codeEdit.addTextChangedListener(codeTextWatcher);

        clearIdIcon = (ImageView) findViewById(R.id.clear_idEt);
        clearIdIcon.setOnClickListener(clearIdListener);
        // Starts GONE; after that, idTextWatcher switches between VISIBLE and INVISIBLE.
        clearIdIcon.setVisibility(View.GONE);
        //初始化发送验证码按钮
        sendCodeButton = (Button) findViewById(R.id.send_code_to_phone);
        sendCodeButton.setClickable(false);
        sendCodeButton.setOnClickListener(sendCodeListener);

        nextButton = (Button) findViewById(R.id.nextBtn);
        nextButton.setClickable(false);
        // Starts with the inactive background; codeTextWatcher swaps in a themed one once a code
        // is typed.
        nextButton.setBackgroundResource(R.drawable.btn_update_version_normal_inactive);
        nextButton.setOnClickListener(nextClickListener);
        areaLayout = (RelativeLayout) findViewById(R.id.phone_area_layout);
        areaLayout.setOnClickListener(countryPickListener);
        //默认可以点击国家选择布局
        areaLayout.setEnabled(true);
    }

    /**
     * 初始化显示国家名称，国家编码以及界面相关组件显示提示
     */
    public final void initData() {
        phoneDigits = phoneEdit.getText().toString();
        phonePrefix = prefixText.getText().toString();
        // The account number comes from the caller's "civetno" extra; isLogin defaults to true
        // when the extra is absent.
        selranoNo = getIntent().getStringExtra("civetno");
        isLogin = getIntent().getBooleanExtra("isLogin", true);
        // The default country name and code come from string resources; the code is shown without
        // a "+".
        countryName = getResources().getString(R.string.country_normal_name);
        countryCode = getResources().getString(R.string.country_normal_code);
        areaText.setText(countryName);
        prefixText.setText(countryCode);
    }

    @Override
    public void onDestroy() {
        // Only delegates to the superclass; no threads or dialogs are released here.
        super.onDestroy();
    }


    /**
     * 取得动态密码
     */
    public static String getDynamicPassword(String str) {
        // Scans runs of digits and dots and returns the last run that is exactly four characters
        // long, or "" if there is none; in "12.3 then 4567" both runs qualify and "4567" wins.
        Pattern p = Pattern.compile("[0-9\\.]+");
        Matcher m = p.matcher(str);
        String reslut = "";
        while (m.find()) {
            if (m.group().length() == 4) {
                reslut = m.group();
            }
        }
        return reslut;
    }


}
