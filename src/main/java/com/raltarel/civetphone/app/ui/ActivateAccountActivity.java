/*
 * Runs the account activation screen, where the user types a selrano number and an ID number and
 * ticks one agreement box before submitting. onCreate sets up the window and calls init, which
 * looks up the views and wires the field listeners, the agreement links and the next button. On
 * submit, activateAccount checks the account on a worker thread and posts the returned code to
 * handler. For code 0, handler runs a second worker thread that verifies the identity and then
 * opens either the phone validation screen or the password reset screen. Other codes close the
 * progress dialog and show a toast or a dialog.
 */
package com.raltarel.civetphone.app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import app.util.ToastUtil;

import com.raltarel.civetphone.model.request.RequestParams;

import util.AccountHelper;
import com.raltarel.civetphone.util.NetworkUtil;
import util.StringUtil;

import dialog.AlertDialogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import api.bridge.AccountApi;

import logging.Logger;

import model.ValidateResult;

import trace.ClickTrace;

/**
 * Activation screen: the user enters a selrano number and an ID number, accepts the agreement, then
 * the account is checked on a worker thread and the result code is handled by the handler below.
 */
public class ActivateAccountActivity extends BaseActivity {
   /**
    * Country from the most recent account query, overwritten in activateAccount's worker thread;
    * case 0 of handler reads it to choose the next screen, so it starts as "CN" only until the
    * first query returns.
    */
   public String countryCode = "CN";
   /**
    * Set in onCreate before init runs, and cleared in onDestroy only when it still points at this
    * activity, so a newer instance is never cleared by an older one finishing.
    */
   public static ActivateAccountActivity instance;
   public AccountApi accountService;

    public LinearLayout tipLayout, tipTopLayout;
    public TextView appVersionView,hintForPwdView;
    public TextView helpCenterView;
    public boolean tipExpanded = false;
    public EditText idEditText, usernameEditText;
    public ImageView idCheckIcon, civetnoCheckIcon;
    public Button nextButton = null;

    public View idUnderline;

    public AlertDialog alertDialog;
    public View usernameDivider;

    public  ImageView agreementIcon;
    /**
     * The agreement icon handler always sets this flag and agreeChecked together, so both are true
     * or both are false; the next button and checkagree require both.
     */
    public  boolean privacyAgreed=false;
    public  boolean agreeChecked=false;
    public TextView userAgreementView,privacyPolicyView;
    /**
     * Built in init from a fixed base plus a language query parameter, then handed to
     * showprivacydialog when the matching link text is tapped.
     */
    public String agreementUrl;
    public String privacyUrl;

    public static ActivateAccountActivity getInstance() {
        return instance;
    }

    /**
     * Redraws the agreement icon from the two flags: the theme-specific ticked image when both are
     * set (blue when themeIndex is 0, dark otherwise), the plain box otherwise. The image drawable
     * is cleared first so only the background resource shows.
     */
    public void checkagree() {
        Logger.log(Log.DEBUG, "abc agree" + agreeChecked + "  " + privacyAgreed);
        if (agreeChecked && privacyAgreed) {
            agreementIcon.setImageDrawable(null);
            if(AppContext.themeIndex == 0){
                agreementIcon.setBackgroundResource(R.drawable.icon_blue_check);
            }else {
                agreementIcon.setBackgroundResource(R.drawable.icon_check_dark);
            }
        } else {
            agreementIcon.setImageDrawable(null);
            agreementIcon.setBackgroundResource(R.drawable.icon_check);
        }
    }

    /**
     * The window is set to draw edge to edge, with dark status bar icons on the light theme
     * (themeIndex 0) and the default icons on other themes; init must run after setContentView
     * because it looks up the views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activate_account);
        BaseActivity.transparentAndCoverStatusBar(this);
        Window window = ActivateAccountActivity.this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        if (AppContext.themeIndex == 0) {
            ActivateAccountActivity.this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        } else {
            ActivateAccountActivity.this.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_VISIBLE);
        }
        setBackButton();
        // Assigned before init so getInstance already returns this activity while the listeners
        // are being wired.
        instance = this;
        init();
        // The grey hint color is applied only when a field is still empty once init has finished.
        if (usernameEditText.length() == 0) {
            usernameEditText.setHintTextColor(Color.parseColor("#969BAC"));
        }
        if (idEditText.length() == 0) {
            idEditText.setHintTextColor(Color.parseColor("#969BAC"));
        }
    }

    /**
     * Looks up every view, then attaches the listeners; the two check icons are looked up last,
     * which works because the watchers and the button that use them only run after init returns.
     */
    public void init() {
    	
     // For mutliple language  
        setLanguageTxt();
        // 设置语言按钮 
        setLanguageBtn();  
    	// Cached here, set to null in onDestroy; the worker threads fetch it again when they find
    	// it null.
    	accountService = AccountApi.getInstance(context);
    	idEditText = (EditText) findViewById(R.id.ui_id_input);
    	usernameEditText = (EditText) findViewById(R.id.ui_username_input);

        agreementIcon = (ImageView) findViewById(R.id.agreement_icon);
    	hintForPwdView = (TextView) findViewById(R.id.hint_for_pwd);
        appVersionView = (TextView) findViewById(R.id.app_version);
        
    	setVersionName();
    	
        helpCenterView = (TextView) findViewById(R.id.help_center);
        helpCenterView.setOnClickListener(new OnClickListener() {
            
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
        usernameDivider = findViewById(R.id.username_div_h);
        idUnderline = findViewById(R.id.id_under);


        // When focus leaves an empty field, the underline falls back to the theme's hint color; a
        // field left with text keeps its current color. Gaining focus always sets the active color
        // for the theme.
        usernameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus) {
                    // themeIndex 1 is treated as the dark theme and 0 as the light one; any other
                    // value leaves the underline unchanged when focus leaves.
                    if(AppContext.themeIndex == 1 && TextUtils.isEmpty(usernameEditText.getText().toString().trim())){
                        usernameDivider.setBackgroundColor(getResources().getColor(R.color.under_line_dark_hint));
                    }else if(AppContext.themeIndex == 0 && TextUtils.isEmpty(usernameEditText.getText().toString().trim())){
                        usernameDivider.setBackgroundColor(getResources().getColor(R.color.under_line_light_hint));
                    }
                } else {
                    if(AppContext.themeIndex == 1){
                        usernameDivider.setBackgroundColor(getResources().getColor(R.color.edit_txt_color));
                    }else {
                        usernameDivider.setBackgroundColor(getResources().getColor(R.color.login_button));
                    }
                }
            }
        });
        // Any edit sets the underline to the active color, so a field that has been typed in stays
        // highlighted, even after its text is deleted, until it loses focus while empty.
        usernameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(AppContext.themeIndex == 0){
                    usernameDivider.setBackgroundColor(getResources().getColor(R.color.login_button));
                }else {
                    usernameDivider.setBackgroundColor(getResources().getColor(R.color.edit_txt_color));
                }
            }
        });
        // Same focus rule as the username field, applied to the ID field's underline.
        idEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if(AppContext.themeIndex == 1 && TextUtils.isEmpty(idEditText.getText().toString().trim())){
                        idUnderline.setBackgroundColor(getResources().getColor(R.color.under_line_dark_hint));
                    }else if(AppContext.themeIndex == 0 && TextUtils.isEmpty(idEditText.getText().toString().trim())){
                        idUnderline.setBackgroundColor(getResources().getColor(R.color.under_line_light_hint));
                    }
                } else {
                    if(AppContext.themeIndex == 1) {
                        idUnderline.setBackgroundColor(getResources().getColor(R.color.edit_txt_color));
                    }else {
                        idUnderline.setBackgroundColor(getResources().getColor(R.color.login_button));
                    }
                }
            }
        });
        idEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(AppContext.themeIndex == 0){
                    idUnderline.setBackgroundColor(getResources().getColor(R.color.login_button));
                }else {
                    idUnderline.setBackgroundColor(getResources().getColor(R.color.edit_txt_color));

                }
            }
        });
    	
        tipLayout = (LinearLayout) findViewById(R.id.tip_layout);
        tipTopLayout = (LinearLayout) findViewById(R.id.tip_top_layout);
        // Each tap flips tipExpanded and shows or hides the tip panel to match; the panel's
        // starting visibility comes from the layout, while the flag starts as false.
        tipTopLayout.setOnClickListener(new OnClickListener() {
            
            public void onClick(View v) {
                ClickTrace.onClickStart(v);
                try {
                    if (tipExpanded) {
                        tipLayout.setVisibility(View.GONE);
                        tipExpanded = false;
                    } else {
                        tipLayout.setVisibility(View.VISIBLE);
                        tipExpanded = true;
                    }
                } finally {
                    ClickTrace.onClickEnd();
                }
            }
        });
        
        // A second watcher on the ID field hides the error icon as soon as the text changes, so
        // the icon marking a bad entry disappears once the user starts correcting it.
        idEditText.addTextChangedListener(new TextWatcher() {
            
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                idCheckIcon.setVisibility(View.INVISIBLE);
            }
            
            public void afterTextChanged(Editable s) {
                
            }
            
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }
        });
        

        // Does the same for the selrano number field and its icon.
        usernameEditText.addTextChangedListener(new TextWatcher() {

            
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                civetnoCheckIcon.setVisibility(View.INVISIBLE);
            }
            
            public void afterTextChanged(Editable s) {
                
            }
            
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }
        });
        // The app language code picks the lang parameter added to both agreement addresses; both
        // addresses always get the same value.
        String locale = AccountHelper.getLanguage();
        agreementUrl = "https://portal.example/agreement/latest/";
        privacyUrl = "https://portal.example/privacy/latest/";

        switch (locale) {
            case "cn":
                agreementUrl += "?lang=cn";
                privacyUrl += "?lang=cn";
                break;
            case "en":
                agreementUrl += "?lang=en";
                privacyUrl += "?lang=en";
                break;
            case "tw":
                agreementUrl += "?lang=tw";
                privacyUrl += "?lang=tw";
                break;
            // The app code "ja" maps to the parameter "jp", unlike the other cases, where the code
            // is passed through unchanged.
            case "ja":
                agreementUrl += "?lang=jp";
                privacyUrl += "?lang=jp";
                break;
            // Any language not listed above falls back to the same parameter as "cn".
            default:
                agreementUrl += "?lang=cn";
                privacyUrl += "?lang=cn";
                break;


        }
        nextButton = (Button) findViewById(R.id.ui_next_btn);
        // Hides the keyboard, then refuses to continue until the agreement is ticked. It then
        // checks that both fields are non-empty before calling activateAccount.
        nextButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                ClickTrace.onClickStart(v);
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    View view = getWindow().peekDecorView();
                    // peekDecorView returns null when the window has no decor view yet, so the
                    // keyboard is hidden only when there is a window token to pass.
                    if (view != null) {
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    if (agreeChecked && privacyAgreed) {
                        // The username field holds the selrano number and idEditText holds the ID
                        // number. Only an empty string counts as missing, so whitespace-only input
                        // is passed through.
                        String id = usernameEditText.getText().toString();
                        String idNo = idEditText.getText().toString();
                        // Exactly one branch runs. Both empty marks both icons, one empty marks
                        // only that field's icon, and only when both fields have text is the
                        // request started.
                        if (id.isEmpty() && idNo.isEmpty()) {
                            ToastUtil.show(context.getResources().getString(R.string.both_side_are_empty));
                            civetnoCheckIcon.setVisibility(View.VISIBLE);
                            civetnoCheckIcon.setBackground(ContextCompat.getDrawable(context, R.drawable.new_ic_cleaner));
                            idCheckIcon.setVisibility(View.VISIBLE);
                            idCheckIcon.setBackground(ContextCompat.getDrawable(context, R.drawable.new_ic_cleaner));
                        } else if (id.isEmpty()) {
                            //请输入工号
                            ToastUtil.show(context.getResources().getString(R.string.job_id_number_is_wrong));
                            civetnoCheckIcon.setVisibility(View.VISIBLE);
                            civetnoCheckIcon.setBackground(ContextCompat.getDrawable(context, R.drawable.new_ic_cleaner));
                        } else if (idNo.isEmpty()) {
                            idCheckIcon.setVisibility(View.VISIBLE);
                            idCheckIcon.setBackground(ContextCompat.getDrawable(context, R.drawable.new_ic_cleaner));
                            ToastUtil.show(context.getResources().getString(R.string.id_number_is_wrong));

                        } else {

                         // The selrano number goes in as id and the ID number as psd;
                         // activateAccount itself sends only id to the account query, and the ID
                         // number is read back from the field later in handler.
                         activateAccount(id,idNo);
                        }



                    }else {



                        // Shown instead of any field check, so empty fields are not reported while
                        // the agreement is unticked.
                        ToastUtil.show(context.getResources().getString(R.string.privacy_agree_text));

                    }
                } finally {
                    ClickTrace.onClickEnd();
                }


            }
        });
        // Both link texts open the same bottom web dialog, differing only in the address passed.
        userAgreementView = (TextView) findViewById(R.id.User_Agreement);//用户协议
        userAgreementView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTrace.onClickStart(v);
                try {
                    showprivacydialog(agreementUrl);
                } finally {
                    ClickTrace.onClickEnd();
                }
            }
        });

        privacyPolicyView = (TextView) findViewById(R.id.Privacy_Policy);//隐私政策
        privacyPolicyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTrace.onClickStart(v);
                try {
                    showprivacydialog(privacyUrl);
                } finally {
                    ClickTrace.onClickEnd();
                }

            }
        });
        // One tap sets or clears both agreement flags at once and redraws the icon the same way
        // checkagree does.
        agreementIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTrace.onClickStart(v);
                try {
                    if (agreeChecked && privacyAgreed) {
                        agreementIcon.setImageDrawable(null);
                        agreementIcon.setBackgroundResource(R.drawable.icon_check);
                        agreeChecked = false;
                        privacyAgreed = false;
                    } else {
                        agreementIcon.setImageDrawable(null);
                        if(AppContext.themeIndex == 0){
                            agreementIcon.setBackgroundResource(R.drawable.icon_blue_check);
                        }else {
                            agreementIcon.setBackgroundResource(R.drawable.icon_check_dark);
                        }
                        agreeChecked = true;
                        privacyAgreed = true;
                    }
                } finally {
                    ClickTrace.onClickEnd();
                }
            }
        });
        civetnoCheckIcon = (ImageView) findViewById(R.id.civetno_check_icon);
        idCheckIcon = (ImageView) findViewById(R.id.id_check_icon);
    }

    /**
     * Shows "Version " followed by the package's versionName; if the package lookup fails, the
     * text view keeps its layout text.
     */
    public final void setVersionName() {
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(),0);
            String version = pi.versionName;
            appVersionView.setText("Version " + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called at the start of activateAccount with the sending message, passing an empty title and
     * the message as the hint.
     */
    public final void showProgressDialog(String msg) {
            String title = "";
        String hint = msg;
         newAlertDialogUtil.showProgress(title,hint, null,false);
    }
    
    /**
     * Copies the inherited dialog field into a local before the null check, since onDestroy can
     * set that field to null.
     */
    public final void dismissProgressDialog(){
        app.dialog.DialogHelper newAlertDialogUtil = this.newAlertDialogUtil;
        if (null != newAlertDialogUtil) {
            newAlertDialogUtil.dismiss();
        }
    }
    
    /**
     * Releases everything the screen holds, in order: the service, the web dialog, the progress
     * dialog and then the handler.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (accountService != null) {
            accountService = null;
        }
        if(alertDialog != null) {
            alertDialog.dismiss();
        }

        if (newAlertDialogUtil != null) {
            newAlertDialogUtil.dismiss();
            newAlertDialogUtil = null;
        }
        // Queued result messages are removed, then the field is set to null; the worker thread in
        // activateAccount copies handler and checks for null, so a result that arrives after
        // destroy is dropped.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        // Only clears the static reference when it still points at this activity.
        if (instance == this) {
            instance = null;
        }
    }


    
    /**
     * Shows progress, then either starts the account query on a new thread or, with no network,
     * closes progress and asks the user to check the connection. The query's code becomes the
     * message's what value, which handler switches on.
     */
    public final void activateAccount(final String id,final String psd) {
        showProgressDialog(getResources().getString(R.string.req_sending));
        if (NetworkUtil.isNetworkAvailable(context)) {
            new Thread() {
                public void run() {
                    // onDestroy may have set the service to null, so it is fetched again before
                    // use.
                    if (accountService == null) {
                        accountService = AccountApi.getInstance(context);
                    }
                    ValidateResult result = queryAccount(id);
                    int what = result.getCode();
                    // Written off the main thread before the message is sent, so handler sees this
                    // value when it handles the message.
                    countryCode = result.getCountry();
                    Handler h = handler;
                    if (h != null) {
                        h.sendEmptyMessage(what);
                    }
                }
            }.start();
        } else {
            dismissProgressDialog();
            ToastUtil.show(getResources().getString(R.string.check_connection));
        }
    }
    
    /**
     * Sends only the selrano number plus the client info string, with empty request params. A null
     * response is replaced by a new default ValidateResult so that getCode and getCountry in
     * activateAccount always have an object to read.
     */
    public final ValidateResult queryAccount(String id) {
        RequestParams requestParam = new RequestParams();
        
        ValidateResult vResult = accountService.validateAccount(requestParam, id,
                StringUtil.getClientInfo(context));
        if (vResult == null) {
            vResult = new ValidateResult();
        }
        
        return vResult;
    }

    {
        new OnClickListener() {

            public void onClick(View v) {
                ClickTrace.onClickStart(v);
                try {
                    if (newAlertDialogUtil != null) {
                        newAlertDialogUtil.dismiss();
                    }
                } finally {
                    ClickTrace.onClickEnd();
                }
            }
        };
        new OnClickListener() {

            public void onClick(View v) {
                ClickTrace.onClickStart(v);
                try {
                    if (newAlertDialogUtil != null) {
                        newAlertDialogUtil.dismiss();
                    }
                    finish();
                } finally {
                    ClickTrace.onClickEnd();
                }
            }
        };
    }
    
    /**
     * Handles the code from activateAccount on the thread that created it. Code 0 moves on to
     * identity verification; -1, -2, 1, 2 and 500 each close progress and tell the user why
     * activation stopped; any other code shows the general I/O error toast.
     */
    public Handler handler = new Handler() {
        
        public void handleMessage(Message msg) {
            dismissProgressDialog1();
            switch (msg.what) {
            // Code 0 means the account check passed; the ID number then still has to be verified,
            // which needs another network call and so runs on a separate thread.
            case 0:

                new Thread() {
                    public void run() {
                        AccountApi api = accountService;
                        if (api == null) {
                            api = AccountApi.getInstance(context);
                        }
                        // Reads both fields again at this point, so the numbers verified are
                        // whatever the fields hold now, not the ones checked in activateAccount.
                        String result = api.verifyIdentity(new RequestParams(), usernameEditText.getText().toString(), idEditText.getText().toString(), "", "台灣", "");
                        try {
                            JSONObject j = new JSONObject(result);
                            // A resultCode of 200 means the identity matched. Any other code marks
                            // the ID field and shows the wrong-ID toast. Without a resultCode key,
                            // getInt throws JSONException and the catch below only logs it.
                            if (j.getInt("resultCode")==200){
                                // Accounts whose country is "TW" or "CN" continue to phone
                                // validation with the trimmed ID number; every other country goes
                                // straight to setting a password.
                                if (countryCode.equals("TW") || countryCode.equals("CN")) {
                                    String idNo = idEditText.getText().toString().trim();


                                    Intent validateIntent = new Intent(context, ValidatePhoneActivity.class);
                                    validateIntent.putExtra("from",1);
                                    validateIntent.putExtra("selranoNo",usernameEditText.getText().toString());
                                    validateIntent.putExtra("identityno",idNo);
                                    startActivity(validateIntent);


                                } else {
                                    // Marked as a first-time reset that logs in afterwards, and
                                    // passed the selrano number under the "civetno" key.
                                    Intent intent = new Intent(context, ResetPwdActivity.class);

                                    intent.putExtra("from", "isfirst");
                                    intent.putExtra("isResetAndLogin", true);
                                    intent.putExtra("civetno",usernameEditText.getText().toString());
                                    startActivity(intent);
                                }

                            }else{
                                // The icon and toast changes touch views, so they are posted to
                                // the UI thread from this worker thread.
                                dismissProgressDialog();
                                //身分证号码有误，请重新确认
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        idCheckIcon.setVisibility(View.VISIBLE);
                                        idCheckIcon.setBackground(ContextCompat.getDrawable(context, R.drawable.new_ic_cleaner));
                                        ToastUtil.show(context.getResources().getString(R.string.the_id_number_is_wrong));

                                    }
                                });

                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }.start();
                break;
            // -1 means the account does not exist; only a toast is shown, so the user stays on the
            // screen to try again.
            case -1:
                dismissProgressDialog();
                ToastUtil.show(getResources().getString(R.string.id_no_exist));
                break;
            // -2 shows the disabled-account error dialog, whose button uses finishClickListener
            // and therefore closes this screen.
            case -2:
                dismissProgressDialog();
                newAlertDialogUtil.showErrorDialog(context,finishClickListener,context.getResources().getString(R.string.disable_account),context.getResources().getString(R.string.account_activate_error_bottom),context.getResources().getString(R.string.btn_back));
                break;
            // Codes 1 and 2 are handled the same way: a tip dialog saying the account is already
            // active, with a button that leads back to login by finishing this screen.
            case 1:
            case 2:
                dismissProgressDialog();
                newAlertDialogUtil.showTipDialog(context,finishClickListener,context.getResources().getString(R.string.account_not_use_first),context.getResources().getString(R.string.new_has_active_txt),context.getResources().getString(R.string.go_to_login_btn));
                break;
            // 500 means both entered numbers are wrong.
            case 500:
                dismissProgressDialog();
                ToastUtil.show(getResources().getString(R.string.activate_both_are_wrong));
                break;
            // Unlike the other cases, this one does not call dismissProgressDialog before the
            // toast.
            default:
                ToastUtil.show(getResources().getString(R.string.io_exception));
            }
        }
        
    };
    /**
     * Shared by the result dialogs: dismisses the dialog if one is still held, then finishes the
     * activity.
     */
    public OnClickListener finishClickListener = new OnClickListener() {

        
        public void onClick(View v) {
            ClickTrace.onClickStart(v);
            try {
                if (newAlertDialogUtil != null) {
                    newAlertDialogUtil.dismiss();
                }
                finish();
            } finally {
                ClickTrace.onClickEnd();
            }
        }
    };
    
 

    /**
     * Builds a new dialog around a WebView that loads url, docked to the bottom at full width, and
     * stores it in alertDialog so the close button and onDestroy can dismiss it. Each call
     * replaces the stored dialog.
     */
    public void showprivacydialog(String url){

        AlertDialog.Builder builder = new AlertDialog.Builder(ActivateAccountActivity.this);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_webview, null);



        TextView close = (TextView) dialogView.findViewById(R.id.close_btn);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTrace.onClickStart(v);
                try {
                    if (alertDialog != null && alertDialog.isShowing()) {
                        alertDialog.dismiss();
                    }
                } finally {
                    ClickTrace.onClickEnd();
                }

            }
        });
        WebView webView = (WebView) dialogView.findViewById(R.id.webpage);
        // With a plain WebViewClient set, links followed inside the page load in this WebView
        // instead of being handed to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);




        builder.setView(dialogView);

        alertDialog = builder.create();


        // getWindow can be null before the dialog is shown, so width, gravity, transparent
        // background and a white navigation bar are set only when a window exists.
        Window dialogWindow = alertDialog.getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = new  WindowManager.LayoutParams();
            lp.copyFrom(dialogWindow.getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.BOTTOM;
            dialogWindow.setAttributes(lp);
            dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
            dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            dialogWindow.setNavigationBarColor(ContextCompat.getColor(ActivateAccountActivity.this, R.color.white));
        }


        alertDialog.show();
        // The width and gravity are set again after show(), because the shown window's attributes
        // are the ones that decide where the dialog appears.
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = new  WindowManager.LayoutParams();
            lp.copyFrom(dialogWindow.getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.BOTTOM;
            dialogWindow.setAttributes(lp);
            dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        }

        // Final size: full screen width, and height taken from the content.
        alertDialog.getWindow().setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);





    }
}
