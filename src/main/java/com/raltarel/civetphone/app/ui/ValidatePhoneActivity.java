/*
 * Collects a phone number, either to bind it or (when started with from=1) to activate an account,
 * and asks the server to send a verification code to it. The send button joins the chosen country
 * code with the typed digits. A worker thread then calls checkPhone and, unless that returns 500
 * or 503, calls sendVerifyCode. The reply goes to messageHandler on the main thread, which either
 * opens VerifCodeActivity or shows an error dialog. The country code starts from the app language
 * and can be replaced by the result from NewCountryCodeActivity, while onDestroy clears the
 * handler, the API and the dialog helper, which the thread and handler check for null.
 */
package com.raltarel.civetphone.app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;

import com.raltarel.civetphone.model.request.RequestParams;

import util.AccountHelper;

import com.raltarel.civetphone.util.NetworkUtil;

import api.bridge.AccountApi;

import logging.Logger;

import model.ApiResponse;

/**
 * Uses the inherited fields context and newAlertDialogUtil for starting activities, reading
 * resources and showing every dialog.
 */
public class ValidatePhoneActivity extends BaseActivity{

    private static ValidatePhoneActivity instance;
    
    //数字键盘输入框
    private EditText phoneInput;
    //手机下划线
    private View phoneUnderline;
    //电话区域码
    private TextView countryCodeText;
    //选择国家区号的按钮
    private LinearLayout countryCodeLayout;
    //发送按钮
    private Button sendButton;
    //帮助中心
    private TextView helpCenterText;
    //版本号
    private TextView versionText;
    //返回按钮
    private ImageButton backButton;
    //标题
    private TextView titleText;
    /**
     * Full number sent to the server: the country code followed by the trimmed input, e.g. "+86"
     * and " 12345 " give "+8612345". It is set on each send press and read by the worker thread
     * through getPhone().
     */
    private String phone = "";
    // 返回时携带的标示符，从哪里跳转过来
    private int fromType = 0;
    //电话区域码
    private String countryCode;
    /**
     * Read from the launching intent in onCreate and passed unchanged to checkPhone,
     * sendVerifyCode and VerifCodeActivity. getStringExtra replaces the empty default with null
     * when the extra is absent.
     */
    private String selranoNo = "";
    /**
     * Set once in onCreate and nulled in onDestroy; the worker thread reads it through
     * getAccountApi() and stops when it is null.
     */
    private AccountApi accountApi;
    
    //用户名口令
    private String identityNo = "";
    //用户名密码
    private String pwd = "";
    
    /**
     * Built with the no-argument constructor while the activity is constructed on the main thread,
     * so handleMessage runs on the main looper. Message what 1 carries a non-null ApiResponse from
     * sendVerifyCode; what 0 means that call returned null.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // For what 0, obj is null; the cast still succeeds, and response is only dereferenced
            // in case 1.
            ApiResponse response = (ApiResponse) msg.obj;
            // Once onDestroy has nulled the dialog helper no dialog can be shown, so the message
            // is dropped.
            if (newAlertDialogUtil == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    // Code 1 opens code entry and passes on selranoNo, the full number with its
                    // country code, identityNo and pwd.
                    if (response.getCode() == 1) {
                        dismissProgressDialog();
                        Intent intent = new Intent(context, VerifCodeActivity.class);
                        intent.putExtra("from", "isfirst");
                        intent.putExtra("type", 1);
                        intent.putExtra("selranoNo", selranoNo);

                        intent.putExtra("phone", phone);

                        intent.putExtra("identityno", identityNo);
                        intent.putExtra("pwd", pwd);
                        startActivity(intent);
                    }else if (response.getCode() == -1) {
                        //手机号码已被绑定
                        dismissProgressDialog();
                        // A -1 code shows the already-bound message and keeps the user on this
                        // screen; dismissListener only closes the dialog.
                        newAlertDialogUtil.showAlertDialog(context, dismissListener, 
                                context.getResources().getString(R.string.phone_bund_errormsg),
                                context.getResources().getString(R.string.account_activate_error_bottom),
                                context.getResources().getString(R.string.btn_back));
                        
                    }else if(response.getCode() == 0){
                        // Codes 0 and -3 give the same generic send-failure dialog as the default
                        // branch below.
                        dismissProgressDialog();
                        newAlertDialogUtil.showAlertDialog(context, dismissListener, 
                                context.getResources().getString(R.string.code_send_error_text),
                                context.getResources().getString(R.string.account_activate_error_bottom),
                                context.getResources().getString(R.string.btn_back));
                    }else if(response.getCode() == -3){
                        dismissProgressDialog();
                        newAlertDialogUtil.showAlertDialog(context, dismissListener, 
                                context.getResources().getString(R.string.code_send_error_text),
                                context.getResources().getString(R.string.account_activate_error_bottom),
                                context.getResources().getString(R.string.btn_back));
                    }else{
                        dismissProgressDialog();
                        // Any other code keeps the send-failure title but swaps the second text
                        // for the phone_no_correct message.
                        newAlertDialogUtil.showAlertDialog(context, dismissListener, 
                                context.getResources().getString(R.string.code_send_error_text),
                                context.getResources().getString(R.string.phone_no_correct),
                                context.getResources().getString(R.string.btn_back));
                    }
                    break;
                // Reached for what 0, that is when sendVerifyCode returned null.
                default:
                    //服务请求错误
                    dismissProgressDialog();
                    newAlertDialogUtil.showAlertDialog(context, dismissListener, 
                            context.getResources().getString(R.string.code_send_error_text),
                            context.getResources().getString(R.string.account_activate_error_bottom),
                            context.getResources().getString(R.string.btn_back));
                    break;
            }
        }

    };
    
    private void showProgressDialog(String msg) {

        newAlertDialogUtil.showProgressDialog("", msg, null, false);

    }
    
    /**
     * Checks for null because onDestroy clears the helper and callbacks on the main thread can
     * still call this afterwards.
     */
    private void dismissProgressDialog(){
        if(newAlertDialogUtil != null){
            newAlertDialogUtil.dismiss();
        }
    }
    
    /**
     * Shared by every error dialog here: its button just closes the dialog and leaves the typed
     * number in the input.
     */
    private View.OnClickListener dismissListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // 未知原因有可能为空
            if (newAlertDialogUtil != null) {
                newAlertDialogUtil.dismiss();
            }
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_code_by_phone);
        transparentAndCoverStatusBar(this);
        // 允许窗口布局延伸到屏幕边界之外
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        // Index 0 is the light theme and gets dark status bar text; any other value clears the
        // flag for light text.
        if (AppContext.themeIndex == 0) {
            // 浅色设置状态栏字体颜色为深色
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            // 深色为白色
            getWindow().getDecorView().setSystemUiVisibility(0);
        }
        Intent intent = getIntent();
        // A value of 1 marks the activation flow, which hides the back arrow, changes the title
        // and swallows the back key. A missing extra gives 0, the bind-phone flow.
        fromType = intent.getIntExtra("from", 0);
        selranoNo = intent.getStringExtra("selranoNo");
        identityNo = intent.getStringExtra("identityno");
        pwd = intent.getStringExtra("pwd");
        setBackButton();
        accountApi = AccountApi.getInstance(context);
        // Must run after fromType is read, since init() picks the title and back-arrow visibility
        // from it.
        init();
    }

    
    private void init(){
        setLanguageTxt();
        setLanguageBtn();
        phoneUnderline = this.findViewById(R.id.phone_uder);
        
        //标题
        titleText = (TextView) findViewById(R.id.title_text);
        //返回按钮
        if(fromType == 1){
            // In the activation flow the back arrow is made INVISIBLE, not GONE, so it keeps its
            // space in the title bar.
            backButton = (ImageButton) findViewById(R.id.title_back);
            backButton.setVisibility(View.INVISIBLE);
            titleText.setText(getResources().getString(R.string.Activate_account));
        }else{
            titleText.setText(getResources().getString(R.string.bind_phone_new));
        }
        
        //手机号码输入框
        phoneInput = (EditText)findViewById(R.id.ui_phoneno_input);
        // The underline colour follows focus. While focused it uses the theme's active colour. On
        // losing focus it returns to the hint colour only if the trimmed text is empty, so a
        // filled field keeps the active colour. Theme values other than 0 and 1 leave it unchanged
        // on blur.
        phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    if(AppContext.themeIndex == 1 && TextUtils.isEmpty(phoneInput.getText().toString().trim())){
                        getPhoneUnderline().setBackgroundColor(getResources().getColor(R.color.under_line_dark_hint));
                    }else if(AppContext.themeIndex == 0 && TextUtils.isEmpty(phoneInput.getText().toString().trim())){
                        getPhoneUnderline().setBackgroundColor(getResources().getColor(R.color.under_line_light_hint));
                    }
                }else{
                    if(AppContext.themeIndex == 1){
                        getPhoneUnderline().setBackgroundColor(getResources().getColor(R.color.edit_txt_color));
                    }else{
                        getPhoneUnderline().setBackgroundColor(getResources().getColor(R.color.login_button));
                    }
                }
            }
        });
        // Any edit, even deleting to empty, sets the active colour; only the focus listener brings
        // back the hint colour.
        phoneInput.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                if(AppContext.themeIndex == 0){
                    // 浅色
                    getPhoneUnderline().setBackgroundColor(
                            getResources().getColor(R.color.login_button));
                }else{
                    // 深色
                    getPhoneUnderline().setBackgroundColor(
                            getResources().getColor(R.color.edit_txt_color));
                }   
            }
        });
        
        sendButton = (Button)findViewById(R.id.send_btn);
        sendButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                // Hides the soft keyboard before the progress dialog appears.
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // With no network nothing is sent and the send-failure dialog is shown straight
                // away; no progress dialog is up yet on that path.
                if(NetworkUtil.isNetworkAvailable(context)){
                    // Uses whatever country code is current at press time, e.g. "+81" and "12345"
                    // give "+8112345".
                    setPhone(getCountryCode() + phoneInput.getText().toString().trim());
                    ValidatePhoneActivity.this.showProgressDialog(ValidatePhoneActivity.this.getResources().getString(
                            R.string.phone_progress_dialog));
                    // Network calls run on a plain background thread; results reach the UI only
                    // through runOnUiThread or messageHandler.
                    new Thread(){
                        @Override
                        public void run() {
                            
                            AccountApi api = getAccountApi();
                            // After onDestroy the API is null and the thread ends with no reply;
                            // onDestroy dismisses the dialog itself.
                            if (api == null) {
                                return;
                            }
                            // A pre-check in which only 500 and 503 stop the flow; every other
                            // result goes on to request the code.
                            int mark = api.checkPhone(new RequestParams(),
                                    getPhone(),selranoNo);
                            if(mark == 500 || mark == 503){
                                // This failure is shown from a Runnable rather than through
                                // messageHandler, with the activation-error title and a re-enter
                                // button.
                                runOnUiThread(new Runnable() {
                                    
                                    @Override
                                    public void run() {
                                        ValidatePhoneActivity.this.dismissProgressDialog();  
                                        if (newAlertDialogUtil != null)
                                        newAlertDialogUtil.showAlertDialog(context, dismissListener, 
                                                context.getResources().getString(R.string.account_activate_error_top),
                                                context.getResources().getString(R.string.account_activate_error_bottom),
                                                context.getResources().getString(R.string.re_enter));
                                    }
                                });
                                
                            }else{
                                ApiResponse response = api.sendVerifyCode(
                                        new RequestParams(), selranoNo,getPhone());
                                // In handleMessage, what 1 with the response is sorted by the
                                // response's code, and what 0 falls to the default branch.
                                Message msg = new Message();
                                if (response != null) {
                                    msg.what = 1;
                                    msg.obj = response;
                                } else {
                                    msg.what = 0;
                                }

                                // Reads the field once into a local so the null check and the send
                                // use the same reference while onDestroy may clear the field on
                                // the main thread.
                                Handler handler = messageHandler;
                                if (handler != null) {
                                    handler.sendMessage(msg);
                                }
                                
                            }
                        }
                    }.start();
                    
                    
                }else{
                    ValidatePhoneActivity.this.dismissProgressDialog();
                    newAlertDialogUtil.showAlertDialog(context, dismissListener, 
                            context.getResources().getString(R.string.code_send_error_text),
                            context.getResources().getString(R.string.account_activate_error_bottom),
                            context.getResources().getString(R.string.btn_back));
                }
            }
        });
        //选择国家或地区区号
        countryCodeLayout = (LinearLayout)findViewById(R.id.countrycode);
        // Uses request code 0, which onActivityResult does not check; any RESULT_OK reply sets the
        // code.
        countryCodeLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, NewCountryCodeActivity.class);
                startActivityForResult(intent, 0);
            }
        });
        
        countryCodeText = (TextView)findViewById(R.id.code);
        // Default code by app language: tw gives +886, cn +86, en +1, ja +81, and anything else
        // +86. A null language would throw NullPointerException at this String switch.
        switch(AccountHelper.getLanguage()){
        case "tw":
            countryCode = "+886";
            break;
        case "cn":
            countryCode = "+86";
            break;
        case "en":
            countryCode = "+1";
            break;
        case "ja":
            countryCode = "+81";
            break;
        default:
            countryCode = "+86";
            break;
        }
        countryCodeText.setText(countryCode);
        versionText = (TextView)findViewById(R.id.app_version);
        setVersionName();
        
        helpCenterText = (TextView)findViewById(R.id.help_center);
        helpCenterText.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, CustomerCenterActivity.class);
                startActivity(intent);
            }
        });
        
    }
    
    /*
     * 重写返回结果  
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        //RESULT_OK，判断另外一个activity已经结束数据输入功能，Standard activity result:
        if (RESULT_OK == resultCode) {
            // The picker returns the code without the plus sign, which is added here, e.g. "44"
            // becomes "+44". The new code only affects the next send press, not a number already
            // stored in phone.
            countryCode = "+"+intent.getExtras().getString("countryCode");
            Logger.log(Log.DEBUG, "countryCode==================="+countryCode);
            countryCodeText.setText(countryCode);
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }
    
    /**
     * Shows "Version " plus versionName; if the package lookup fails, the label keeps its layout
     * text.
     */
    private void setVersionName(){
        try {
            PackageManager packageManager = this.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            String version = packageInfo.versionName;
            versionText.setText("Version "+version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
    
    public static ValidatePhoneActivity getInstance(){
        return instance;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        // Pending messages are removed before the handler is nulled, so none reaches handleMessage
        // after this; a worker thread still running then sees the null field and skips sending.
        messageHandler.removeCallbacksAndMessages(null);
        messageHandler = null;
        accountApi = null;
        if(newAlertDialogUtil != null){
            newAlertDialogUtil.dismiss();
            // Nulling the helper also makes handleMessage and the error Runnable skip their
            // dialogs.
            newAlertDialogUtil = null;
        }
    }
    
    
    /*
     * fromType 为 1 时，按下返回键不响应
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key in the activation flow keeps the user on this screen; other keys,
        // and the bind flow, get the default handling.
        if((keyCode == KeyEvent.KEYCODE_BACK) && (fromType == 1 ))   {
            //返回true，禁用返回键
            return true;
        }  

        return super.onKeyDown(keyCode, event);
    }

    public View getPhoneUnderline() {
        return phoneUnderline;
    }



    public String getPhone() {
        return phone;
    }



    /**
     * Returns the value it stores so callers can use it inline.
     */
    public String setPhone(String phone) {
        this.phone = phone;
        return phone;
    }



    /**
     * Includes the leading plus, e.g. "+86".
     */
    public String getCountryCode() {
        return countryCode;
    }



    public AccountApi getAccountApi() {
        return accountApi;
    }

}
