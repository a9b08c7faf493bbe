/*
 * Lets the user set a first password, change the current one, or reset a forgotten one, and also
 * starts the forgot-password lookup. The "flag", "isReset" and "isResetAndLogin" intent extras
 * pick the mode, which decides the layout, the title, whether the old-password row shows and which
 * checks run. A submit from the button or the keyboard's send action runs checkData and then
 * changePassword. That method calls the account API on a worker thread and posts an integer result
 * code to PasswordResultHandler, which saves the new password and moves the user on. The
 * forgot-password path is findPassWordCheck, then findPwdHandler's chooser dialog, then
 * findPwdByType, then validateCodeHandler; all of them share selranoNo, accountManager and the two
 * dialog helpers.
 */
package com.raltarel.civetphone.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.model.bean.VCardInfo;
import com.raltarel.view.widget.FindPasswordView;
import app.util.ToastUtil;

import app.account.LoginTask;
import app.account.LoginValidateTask;
import app.api.DefaultResultListener;
import api.bridge.AccountApi;
import selrano.config.AppConstant;
import app.dialog.DialogHelper;
import logging.Logger;
import app.model2.PreferenceConfig;
import app.model2.ValidatePwdResult;
import app.store.VCardDao;
import trace.ClickTracer;
import app.ui.view.AlertDialogView;
import app.util.SelranoUtil;
import util.DialogManager;
import app.util.FormValidator;
import util.StringUtil;
import app.util.SystemUtil;
import util.ToastHelper;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class ChangePasswordActivity extends BaseActivity{
    /**
     * Fetched in init. The worker threads in findPassWordCheck and findPwdByType fetch it again if
     * it is still null when they run.
     */
    public AccountApi accountManager;

    public LinearLayout oldPwdLayout,forgetPwdLayout,bottomLayout;
    public View oldPwdBoundLine, newPwdLine,againLine;

    /**
     * Account number passed to every account API call and to every follow-up activity. init fills
     * it from the "civetno" extra, which may be absent and leave it null. The forgot-password
     * click then overwrites it with the login config's default title.
     */
    public String selranoNo="";
    public TextView mustTxt, noMatchTxt,oldTxt,confirmPwdLabel,newPwdLabel;

    public ImageView titleBack;
    public DialogHelper newAlertDialogUtil;
    public EditText oldPwdEt,newPwdEt,confirmPwdEt;
    public VCardInfo vCardInfo;
    public ImageView oldPwdEye,newPwdEye,confirmPwdEye;
    public Button confirmBtn,modifyBtn;
    /**
     * Read from the "isPassword" extra, defaulting to true. When false on the standard layout,
     * init shows the forgot-password link.
     */
    public boolean isPassword;

    {
        new Timer().cancel();
        new TimerTask() {

            @Override
            public void run() {
            }
        };
    }
    /**
     * Static handle that other screens reach through getInstance. onCreate sets it and onDestroy
     * clears it only if it still points at this object, so a newer instance is not wiped by an
     * older one being destroyed.
     */
    public static ChangePasswordActivity instance;

    /**
     * Verification codes from the "mailcode" and "phonecode" extras. They are sent with the reset
     * call in changePassword and may be null when the screen is opened to change a password.
     */
    public String mailCode="";
    public String phoneCode="";
    /**
     * Filled by onActivityResult and read later by loginListener when the user confirms a forced
     * login.
     */
    public ValidatePwdResult validatePwdResult;
    /**
     * The value "first" selects the first-time flow: its own layout, no back arrow, modifyBtn
     * instead of confirmBtn, and double-back to log out.
     */
    public String flag=null;
    /**
     * Both flags stay false unless the intent carries an extras bundle. Either one being true
     * turns on the reset path in checkData and changePassword.
     */
    public Boolean isReset = false;
    public Boolean isResetAndLogin = false;// 设置新密码后，要进行登录操作，跟isReset等同对待
    public boolean isLogin;
    public DialogManager dialogManager;

    /**
     * Time in milliseconds of the last back press in the first-time flow; onKeyDown compares
     * against it to detect a second press within one second.
     */
    public long lastBackPressTime=0;

    /**
     * Returns null before any onCreate has run or after the current instance has been destroyed.
     */
    public static ChangePasswordActivity getInstance() {
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance=this;
        // Created before any layout is set so that showProgressDialog and dismissProgressDialog
        // have a helper to use from the start.
        newAlertDialogUtil = new DialogHelper(ChangePasswordActivity.this);
        Intent bean = getIntent();

        flag=bean.getStringExtra("flag");
        bean.getStringExtra("from");
        // forgetPwdLayout is assigned only in the else branch, so in the first-time flow it stays
        // null. That is why init touches it only outside the "first" branch.
        if((flag!=null)&&(flag.equals("first"))){
            setContentView(R.layout.layout_password_first);

        }else {
            setContentView(R.layout.layout_password);
            forgetPwdLayout=(LinearLayout)this.findViewById(R.id.forget_password_tv);

            forgetPwdLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    ClickTracer.enter(v);
                    try {
                        // Takes the account number from the stored login config at click time,
                        // overriding the value init read from the intent.
                        selranoNo = getLoginConfig().getDefaultTitle();
                        Logger.log(Log.DEBUG,"ChangePasswordActivity.dnd.selranoNo ======="+selranoNo);
                        findPassWordCheck();
                    } finally {
                        ClickTracer.exit();
                    }
                }
            });

        }
        // The title may be set up to three times here, and the last call wins. With flag "first"
        // and isReset both set, the reset title is the one shown.
        initTopBar(getResources().getString(R.string.zentaria_pwd));
        newPwdLabel= (TextView)this.findViewById(R.id.newpassword_tv);
        confirmPwdLabel= (TextView)this.findViewById(R.id.confirmpassword_tv);
        if((flag!=null)&&(flag.equals("first"))){
            titleBack = (ImageView) findViewById(R.id.title_back);
            titleBack.setVisibility(View.GONE);
            initTopBar(getResources().getString(R.string.setpassword_title));
            newPwdLabel.setText(getResources().getString(R.string.password_set));
            confirmPwdLabel.setText(getResources().getString(R.string.password_confirm));

        }
        // Without an extras bundle, both reset flags keep their false defaults.
        if(getIntent().getExtras()!=null){
            isReset = getIntent().getExtras().getBoolean("isReset",false);
            isResetAndLogin = getIntent().getExtras().getBoolean("isResetAndLogin",false);
        }
        if(isReset || isResetAndLogin)
            initTopBar(getResources().getString(R.string.resetpassword_title));


        // Must run after setContentView and after the reset flags are read, because init looks up
        // views in the chosen layout and hides the old-password row based on those flags.
        init();

        // Only a warning toast; the screen still opens, and each network action checks again or
        // simply fails later.
        if(!SystemUtil.isNetworkConnected(context))
            ToastHelper.show(ChangePasswordActivity.this, R.string.no_network_connect, 0);
    }
    /**
     * Binds views, reads the remaining intent extras, installs the watchers, the 32-character
     * limit and the submit wiring. It relies on the flag and reset fields being set first.
     */
    public final void init(){

        newPwdLine= findViewById(R.id.new_pwd_line);
        againLine= findViewById(R.id.again_line);
        mustTxt= (TextView) findViewById(R.id.must_txt);
        noMatchTxt= (TextView) findViewById(R.id.no_match_txt);
        oldTxt=(TextView)findViewById(R.id.old_txt);
        // Builds the full account ID by adding the server domain to the default title. vCardInfo
        // stays null if this is empty, and the success handler checks for null before reading the
        // mobile number from it.
        String account = StringUtil.addDomain(getLoginConfig().getDefaultTitle(), AppConstant.xmppServerName);
        if (account != null && !account.isEmpty()) {
            VCardDao cardDao = VCardDao.getInstance(context);
            vCardInfo = cardDao.getVCardInfo(account);
        }

        final Intent bean = getIntent();
        selranoNo=bean.getStringExtra("civetno");

        phoneCode=bean.getStringExtra("phonecode");
        mailCode=bean.getStringExtra("mailcode");
        isPassword=bean.getBooleanExtra("isPassword",true);
        accountManager = AccountApi.getInstance(context);
        oldPwdLayout = (LinearLayout)this.findViewById(R.id.oldpwdlayout);
        oldPwdBoundLine = findViewById(R.id.oldpwd_bound_line);

        LinearLayout newPwdLayout = (LinearLayout)this.findViewById(R.id.newpwdlayout);
        // Reset flows check no old password, so the whole old-password row and its underline are
        // hidden.
        if ( isReset  || isResetAndLogin)  {
            oldPwdLayout.setVisibility(View.GONE);
            oldPwdBoundLine.setVisibility(View.GONE);

        }

        oldPwdEye=(ImageView)this.findViewById(R.id.eye_idEt1);
        newPwdEye=(ImageView)this.findViewById(R.id.eye_idEt2);
        confirmPwdEye=(ImageView)this.findViewById(R.id.eye_idEt3);

        oldPwdEye.setOnClickListener(eyeClickListener);
        newPwdEye.setOnClickListener(eyeClickListener);
        confirmPwdEye.setOnClickListener(eyeClickListener);

        oldPwdEt=(EditText)this.findViewById(R.id.oldpwd);
        oldPwdEt.setOnFocusChangeListener(focusChangeListener);

        oldPwdEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {   //改变后，以字符为单位，后面替换之前的字符

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {   //改变前的状态
                //s代表改变之前的内容，（start，start + count）一般指s里面的索引范围。

            }

            @Override
            public void afterTextChanged(Editable s) {   //改变后的状态
                //s代表改变后的内容
                oldPwdBoundLine.setBackgroundColor(getResources().getColor(R.color.text_active_new));
                oldTxt.setVisibility(View.INVISIBLE);
                if(StringUtil.isBlank(s.toString().trim())){
                    oldPwdEye.setVisibility(View.GONE);
                    oldPwdVisible=false;
                    oldPwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    oldPwdEye.setImageResource(R.drawable.icon_eye);

                }else {
                    oldPwdEye.setVisibility(View.VISIBLE);
                }
            }
        });

        // In the first-time flow, if the stored password equals the default_pwd resource, the old
        // field is prefilled with that value and hidden. checkData's old-password checks then pass
        // against the stored description without the user typing it.
        if((flag!=null)&&(flag.equals("first"))) {
            if (SelranoUtil.getLoginConfig(context).getDescription().equals(getResources().getString(R.string.default_pwd))){
                oldPwdEt.setText(getResources().getString(R.string.default_pwd));
                oldPwdEt.setTextColor(Color.GRAY);
                oldPwdEt.setEnabled(false);
                oldPwdLayout.setVisibility(View.GONE);
                oldPwdBoundLine.setVisibility(View.GONE);
            }
        }

        newPwdEt=(EditText)this.findViewById(R.id.pwdfirst);
        confirmPwdEt=(EditText)this.findViewById(R.id.pwdsecond);
        newPwdEt.setOnFocusChangeListener(focusChangeListener);
        confirmPwdEt.setOnFocusChangeListener(focusChangeListener);

        newPwdEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {   //改变后，以字符为单位，后面替换之前的字符

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                            int after) {   //改变前的状态
                //s代表改变之前的内容，（start，start + count）一般指s里面的索引范围。
            }

            @Override
            public void afterTextChanged(Editable s) {   //改变后的状态
                //s代表改变后的内容
                newPwdLine.setBackgroundColor(getResources().getColor(R.color.text_active_new));
                mustTxt.setVisibility(View.INVISIBLE);

                if(StringUtil.isBlank(s.toString().trim())){
                    newPwdEye.setVisibility(View.GONE);
                    newPwdVisible=false;
                    newPwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    newPwdEye.setImageResource(R.drawable.icon_eye);

                }else {
                    newPwdEye.setVisibility(View.VISIBLE);
                }
            }
        });


        confirmPwdEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {   //改变后，以字符为单位，后面替换之前的字符

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {   //改变前的状态
                //s代表改变之前的内容，（start，start + count）一般指s里面的索引范围。

            }

            @Override
            public void afterTextChanged(Editable s) {   //改变后的状态
                //s代表改变后的内容
                noMatchTxt.setVisibility(View.INVISIBLE);
                againLine.setBackgroundColor(getResources().getColor(R.color.text_active_new));

                if(StringUtil.isBlank(s.toString().trim())){
                    confirmPwdEye.setVisibility(View.GONE);
                    confirmPwdVisible=false;
                    confirmPwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    confirmPwdEye.setImageResource(R.drawable.icon_eye);

                }else {
                    confirmPwdEye.setVisibility(View.VISIBLE);
                }
            }
        });

        // Each field is capped at 32 characters. A longer paste is cut to the first 32 before any
        // check sees it.
        InputFilter[] filters= { new InputFilter.LengthFilter(32)};
        oldPwdEt.setFilters(filters);
        newPwdEt.setFilters(filters);
        confirmPwdEt.setFilters(filters);
        LinearLayout errorLayout = (LinearLayout)this.findViewById(R.id.errorll);
        confirmBtn =(Button) this.findViewById(R.id.confirm_btn);
        // The first-time layout submits through modifyBtn inside bottom_layout, and the standard
        // layout through confirmBtn. Both share submitListener, so validation is the same for
        // either.
        if((flag!=null)&&(flag.equals("first"))){
            modifyBtn =(Button) this.findViewById(R.id.modyBtn);
            bottomLayout =(LinearLayout) this.findViewById(R.id.bottom_layout);
            modifyBtn.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            modifyBtn.setOnClickListener(submitListener);
        }else{
            if(isPassword==false){
                forgetPwdLayout.setVisibility(View.VISIBLE);
            }
            confirmBtn.setVisibility(View.VISIBLE);
            confirmBtn.setOnClickListener(submitListener);
        }
        // The keyboard's send action on the confirm field submits as well; see
        // editorActionListener.
        confirmPwdEt.setOnEditorActionListener(editorActionListener);

    }



    /**
     * Shows progress, then calls the account API off the main thread and hands the outcome to
     * handler as a message code. Reset mode sends 1 or 2 on success and 0 on failure. Change mode
     * sends 200 on success and -1 on failure.
     */
    public final void changePassword(){
        Logger.log(Log.DEBUG,"ChangePasswordActivity.changePwd----isReset-->"+isReset+",  isResetAndLogin-->"+isResetAndLogin);
        if(isReset || isResetAndLogin){
            this.showProgressDialog("");
            new Thread(){
                @Override
                public void run(){
                    // The reset call carries the account number, the new password and the mail or
                    // phone verification code.
                    boolean success = accountManager.changePassword(new DefaultResultListener(), selranoNo, newPwdEt.getText().toString(), mailCode, phoneCode);
                    int what = 0;
                    if(success){
                        Intent bean = getIntent();
                        // Defaults to true when the extra is missing, which gives code 1. An
                        // explicit false gives code 2.
                        isLogin=bean.getBooleanExtra("isLogin",true);
                        Logger.log(Log.DEBUG,"ChangePasswordActivity.changePwd----isLogin-->"+isLogin);
                        if(isLogin){
                            what=1;
                        }else{
                            what=2;
                        }
                    }
                    // Sending through handler moves the result back to the main thread, where
                    // views may be touched.
                    handler.sendEmptyMessage(what);
                }
            }.start();
        }else{
            this.showProgressDialog("");
            try {
                // The password is read on the calling thread before the worker starts, and the
                // call targets the account currently stored as the default title.
                final String pwd=newPwdEt.getText().toString();
                new Thread(){
                    @Override
                    public void run(){
                        boolean success = accountManager.resetPwd(new DefaultResultListener(), getLoginConfig().getDefaultTitle(),pwd );
                        int what = 0;
                        if(success){
                            what = 200;
                        }else{
                            what = -1;
                        }
                        handler.sendEmptyMessage(what);
                    }
                }.start();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Created as a field initializer, so it is built during construction on the main thread and
     * binds to the main looper.
     */
    public final PasswordResultHandler handler = new PasswordResultHandler(this);

    /**
     * Turns the codes from changePassword into UI outcomes. -1 shows a connection-failure toast, 0
     * a validation-error toast, and 200 saves the password after a change. 1 and 2 save it after a
     * reset, with 1 possibly logging in and 2 closing the settings screens.
     */
    public class PasswordResultHandler extends Handler {

        public WeakReference<ChangePasswordActivity> activityRef;

        public PasswordResultHandler(ChangePasswordActivity a) {
            activityRef = new WeakReference<ChangePasswordActivity>(a);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            // If the activity has already been collected, the message is dropped without any
            // saving.
            final ChangePasswordActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            PreferenceConfig config = activity.getLoginConfig();
            // The new password is read from the field when the message is handled. Cases 1 and 2
            // save this value.
            String confirmPassword = activity.newPwdEt.getText().toString();
            // Dismissed before the switch, so every case starts with the progress dialog closed.
            activity.dismissProgressDialog();
            switch (msg.what) {
                case -1://修改失败
                    activity.dismissProgressDialog();
                    activity.showToast(activity.context.getResources().getString(R.string.connection_failed));
                    break;
                case 200://修改成功
                    // A successful change updates three places: the login config description, the
                    // saved password, and the fingerprint login entry when fingerprint login is
                    // on.
                    PreferenceConfig loginConfig = activity.getLoginConfig();
                    String newPsw = activity.newPwdEt.getText().toString();
                    loginConfig.setDescription(newPsw);
                    SelranoUtil.savePassword(activity.getApplicationContext(), newPsw);

                    saveFingerprintPassword(newPsw);
                    // First-time flow: after the toast, a non-default server goes on to
                    // PhoneBundingActivity, while the default server only shows a not-available
                    // toast. Either way this screen finishes.
                    if(activity.flag!=null&&activity.flag.equals("first")){

                        ToastUtil.showToast(activity.context.getResources()
                                .getString(R.string.modify_psw_seccess));
                        if (!StringUtil.isDefaultServer()) {//不连接默认服务器
                            Intent intent = new Intent(activity.context,
                                    PhoneBundingActivity.class);
                            if(activity.vCardInfo!=null) {
                                intent.putExtra("phone", activity.vCardInfo.getContactMobile());
                            }
                            intent.putExtra("type", "default");
                            intent.putExtra("flag", activity.flag);
                            intent.putExtra("isfirststart", "firststart");
                            if(activity.getIntent().getStringExtra("isfirststart")!=null){
                                if(activity.getIntent().getStringExtra("isfirststart").equals("firststart")){
                                    intent.putExtra("isfirststart", "firststart");
                                }
                            }
                            activity.startActivity(intent);
                        } else {
                            ToastUtil.showNewToast(activity.context.getResources()
                                    .getString(R.string.function_not_addin));
                        }
                        activity.dismissProgressDialog();
                        activity.finish();
                    }else{
                        // Standard change flow: a dialog whose title and message are both the
                        // success string. Its button closes progress and finishes the screen.
                        newAlertDialogUtil.showMessageDialog(getResources().getString(
                                        R.string.modify_psw_seccess),
                                getResources().getString(R.string.modify_psw_seccess),
                                new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        ClickTracer.enter(v);
                                        try {
                                            activity.dismissProgressDialog();
                                            activity.finish();
                                        } finally {
                                            ClickTracer.exit();
                                        }
                                    }
                                });
                    }
                    break;
                // The reset call returned false.
                case 0:
                    ToastUtil.showToast(activity.context.getResources().getString(R.string.validate_error));
                    break;
                // Reset succeeded with isLogin true. The password is saved, and
                // FindChooseStyleActivity is closed through its static reference if it is still
                // alive.
                case 1://重置密码
                    ToastUtil.showToast(activity.context.getResources().getString(R.string.reset_psw_seccess));

                    config.setDescription(confirmPassword);
                    SelranoUtil.savePassword(activity.getApplicationContext(), confirmPassword);

                    saveFingerprintPassword(confirmPassword);
                    if(FindChooseStyleActivity.findChooseStyleActivity!=null){
                        FindChooseStyleActivity.findChooseStyleActivity.finish();
                    }
                    // With isResetAndLogin, the server and default title are switched to the reset
                    // account and saved before validateLogin, so the login uses the new account
                    // and password.
                    if(activity.isResetAndLogin){  //设置新密码 自动登录
                        config.setServer(activity.selranoNo);
                        config.setDefaultTitle(activity.selranoNo);
                        SelranoUtil.saveLoginConfig(activity.context,config);
                        activity.validateLogin(config);
                    }else{
                        activity.finish();
                    }
                    break;
                // Reset succeeded with isLogin false. After saving, this screen and any open
                // account-settings and settings screens are finished through their static
                // instances.
                case 2:
                    ToastUtil.showToast(activity.context.getResources().getString(R.string.reset_psw_seccess));
                    config.setDescription(confirmPassword);
                    SelranoUtil.savePassword(activity.getApplicationContext(), confirmPassword);

                    saveFingerprintPassword(confirmPassword);
                    activity.finish();
                    //重置密码成功后 关闭账号设置界面
                    if(SettingsAccountActivity.getInstance()!=null){
                        SettingsAccountActivity.getInstance().finish();
                    }
                    //重置密码成功后 关闭设置界面
                    if(SettingsSetActivity.getInstance()!=null){
                        SettingsSetActivity.getInstance().finish();
                    }
                    break;
            }
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * Shows a non-cancelable logging-in progress dialog, then starts LoginValidateTask with the
     * just-saved config and mode argument 1.
     */
    public final void validateLogin(PreferenceConfig config) {

        newAlertDialogUtil.showProgress("", context.getResources()
                .getString(R.string.just_logining), null, false); // 提示框

        LoginValidateTask vtask = new LoginValidateTask(ChangePasswordActivity.this, config,1);
        vtask.execute(new String[0]);

    }

    /**
     * Runs when the user accepts a forced login. It logs in with the result kept by
     * onActivityResult, then dismisses and drops the helper. A later showProgressDialog builds a
     * fresh one because the field is null.
     */
    public DialogInterface.OnClickListener loginListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            newAlertDialogUtil.showProgress("", context.getResources().getString(R.string.just_logining),null, false);
            login(validatePwdResult, false);
            newAlertDialogUtil.dismiss();
            newAlertDialogUtil = null;
        }
    };

    /**
     * Declining a forced login closes the dialog and leaves the screen.
     */
    public DialogInterface.OnClickListener exitListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            newAlertDialogUtil.dismiss();
            finish();
        }
    };

    /**
     * Choice dialog with the force_login text. It wires loginListener and exitListener, in that
     * order, to its two buttons.
     */
    public final void showForceLoginDialog() {

        newAlertDialogUtil.showChoiceDialog("",
                getResources().getString(R.string.force_login), context
                        .getResources().getString(R.string.cancel),context.getResources().getString(R.string.confirm),
                loginListener, exitListener);

    }

    /**
     * 保存指纹密码
     * @param password
     */
    public final void saveFingerprintPassword(String password) {
        // Only does anything when the "finger_print_key" flag in the "finger_print_login"
        // preferences is true. The password is then stored for whatever account the login config
        // names as default title at the time of the call.
        SharedPreferences sp =  context.getSharedPreferences("finger_print_login", Activity.MODE_PRIVATE);
        boolean isFinger = sp.getBoolean("finger_print_key",false);
        if (isFinger) {
            String defaultTitle = SelranoUtil.getLoginConfig(context).getDefaultTitle();
            String decrypPassword = password;
            SelranoUtil.saveFingerPrintLogin(context, defaultTitle, decrypPassword, true, true);
        }
    }

    /**
     * Button path to a submit: the password change starts only when checkData returns true, and
     * otherwise the failing check has already shown its error.
     */
    public OnClickListener submitListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickTracer.enter(v);
            try {
                if(checkData()){
                    changePassword();
                }
            } finally {
                ClickTracer.exit();
            }
        }
    };

    /**
     * Runs the checks in order and stops at the first failure, which shows its own message.
     * Example in change mode: stored "abc123", old field "abc123", new and confirm "abc123". The
     * old checks pass, the first isValidPwd passes if the format is fine, and the second fails
     * with password_no_same_old.
     */
    public final boolean checkData() {////检查新输入的密码的正确性
        boolean validate=false;
        if (!isReset && !isResetAndLogin) { // 修改密码，校验旧密码
            if (!this.isEmpty(oldPwdEt, getResources().getString(R.string.old_psw))&&
                    this.isOldPwdCorrect(oldPwdEt, getLoginConfig().getDescription())) {
                {
                    if(!this.isNewPwdEmpty(newPwdEt))
                    {
                        if (!this.isSecPwdEmpty(confirmPwdEt)&&
                                this.isEqual(newPwdEt, confirmPwdEt)){//是否与确认密码一致，是否为空。是，则密码无效
                            // The first call passes null for the old field, so only the format and
                            // default-password checks run. The second call repeats those and also
                            // rejects a new password equal to the old field.
                            if(isValidPwd(context, null, newPwdEt, getResources().getString(R.string.default_pwd))){
                                if(this.isValidPwd(context, oldPwdEt, newPwdEt, getResources().getString(R.string.default_pwd)))
                                    validate=true;
                            }
                        }
                    }
                }
            }
        }else{//重置密码
            // Reset mode has no old password, so only emptiness, the match and the single
            // isValidPwd call decide the result.
            if(!this.isNewPwdEmpty(newPwdEt))
            {
                if (!this.isSecPwdEmpty(confirmPwdEt))
                if(  this.isEqual(newPwdEt, confirmPwdEt)){//是否与确认密码一致，是否为空。是，则密码无效
                    if(isValidPwd(context, null, newPwdEt, getResources().getString(R.string.default_pwd)))
                        validate=true;

                }
            }

        }

        return validate;
    }
    /**
     * Goes through the shared helper, so it also closes any other dialog that helper is showing.
     */
    public final void dismissProgressDialog(){
        newAlertDialogUtil.dismiss();
    }

    /**
     * Returns true when the field is blank after trimming, the opposite sense from
     * isOldPwdCorrect. On blank it shows the required-field text and turns the underline the error
     * color.
     */
    public boolean isEmpty(TextView tv_oldpwd,String oldPwd) {
        if (StringUtil.isBlank(tv_oldpwd.getText().toString().trim())){
            oldTxt.setVisibility(View.VISIBLE);
            oldTxt.setText(getResources().getString(R.string.required_field));
            oldPwdBoundLine.setBackgroundColor(getResources().getColor(R.color.logout_btn));
            return true;
        }
        return false;
    }
    /**
     * Compares the untrimmed text exactly with the stored description, so a trailing space makes
     * the check fail.
     */
    public boolean isOldPwdCorrect(TextView tv_oldpwd,String oldDescription) {
        if (!tv_oldpwd.getText().toString().equals(oldDescription)){
            oldTxt.setVisibility(View.VISIBLE);
            oldTxt.setText(getResources().getString(R.string.old_password_error));
            oldPwdBoundLine.setBackgroundColor(getResources().getColor(R.color.logout_btn));
            return false;
        }
        return true;
    }
    /**
     * Blank after trimming counts as empty, so a password made only of spaces is reported as
     * required.
     */
    public boolean isNewPwdEmpty(TextView pwdfirst) {
        if (StringUtil.isBlank(pwdfirst.getText().toString().trim())){
            mustTxt.setVisibility(View.VISIBLE);
            mustTxt.setText(getResources().getString(R.string.required_field));
            newPwdLine.setBackgroundColor(getResources().getColor(R.color.logout_btn));
            return true;
        }
        return false;
    }
    public boolean isSecPwdEmpty(TextView pwdsecond) {
        if (StringUtil.isBlank(pwdsecond.getText().toString().trim())){
            noMatchTxt.setVisibility(View.VISIBLE);
            noMatchTxt.setText(getResources().getString(R.string.required_field));
            againLine.setBackgroundColor(getResources().getColor(R.color.logout_btn));
            return true;
        }
        return false;
    }

    /**
     * Exact, untrimmed comparison. A mismatch replaces the confirm field's error text with
     * password_no_match.
     */
    public boolean isEqual(TextView pwdfirst, TextView pwdsecond) {
        if (!pwdfirst.getText().toString().equals(pwdsecond.getText().toString())){
            noMatchTxt.setVisibility(View.VISIBLE);
            noMatchTxt.setText(getResources().getString(R.string.password_no_match));
            againLine.setBackgroundColor(getResources().getColor(R.color.logout_btn));
            return false;
        }
        return true;
    }

    /**
     * Three checks in order, and the first failure writes its message under the new field. The
     * checks are the FormValidator format test, equality with the oldPassword string (callers pass
     * default_pwd), and, when oldpwd is not null, equality with that field's text.
     */
    public boolean isValidPwd(Context context, TextView oldpwd,
                              TextView passwordFirst, String oldPassword) {
        boolean validate = true;
        if (FormValidator.isPasswordFormatInvalid(passwordFirst.getText().toString())){
            mustTxt.setVisibility(View.VISIBLE);
            mustTxt.setText(getResources().getString(R.string.password_length_limit));
            newPwdLine.setBackgroundColor(getResources().getColor(R.color.logout_btn));
            return false;
        }
        if (passwordFirst.getText().toString().equals(oldPassword)){
            mustTxt.setVisibility(View.VISIBLE);
            mustTxt.setText(getResources().getString(R.string.password_no_same));
            newPwdLine.setBackgroundColor(getResources().getColor(R.color.logout_btn));
            return false;
        }
        if(oldpwd!=null){
            if (passwordFirst.getText().toString()
                    .equals(oldpwd.getText().toString())){
                mustTxt.setVisibility(View.VISIBLE);
                mustTxt.setText(getResources().getString(R.string.password_no_same_old));
                newPwdLine.setBackgroundColor(getResources().getColor(R.color.logout_btn));

                return false;
            }
        }

        return validate;
    }
    /**
     * Clears the friends-circle list, its first-load flag and the stored scroll position, so the
     * next account does not start on the old one's feed. It then stores the result's account
     * number and org ID in the login config and runs LoginTask.
     */
    public final void login(ValidatePwdResult validatePwdResult, boolean followLoginState) {
        {
            FriendsCircleActivity.friendInfoList = null;
            //朋友圈滚动量重新置为0
            FriendsCircleActivity.bFirst = true;
            SharedPreferences preferences = context.getSharedPreferences(
                    SelranoUtil.userPrefsName, Context.MODE_PRIVATE);
            // commit writes the preferences synchronously before the login starts.
            preferences.edit()
                    .putInt("friend_scroll_position", 0)
                    .putInt("friend_position_child_top", 0)
                    .commit();
        }

        PreferenceConfig lc = getLoginConfig();
        lc.setDefaultTitle(validatePwdResult.getSelranoNo());
        lc.setNickname(validatePwdResult.getOrgId());

        saveLoginConfig(lc);

        LoginTask task = new LoginTask(ChangePasswordActivity.this, lc,validatePwdResult,
                followLoginState,false);
        task.execute(new String[0]);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request 574 with result 745 is handled; every other request or result code
        // passes through untouched.
        if (requestCode == 574) {
            if (resultCode == 745) {
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    boolean isAgree = bundle.getBoolean("isAgree");
                    ValidatePwdResult result = (ValidatePwdResult) bundle
                            .getSerializable("ValidatePwdResult");
                    validatePwdResult = result;
                    // Without agreement or without a result, the screen simply finishes.
                    if (isAgree && validatePwdResult != null) {

                        //3：用户多终端登录，询问是否用这台设备替换
                        int code = validatePwdResult.getResultCode();
                        if (code == 3) {
                            showForceLoginDialog();
                        } else {
                            newAlertDialogUtil.showProgress("",
                                    context.getResources().getString(R.string.just_logining), null, false); // 提示框

                            login(validatePwdResult,true);
                        }

                    } else {
                        finish();
                    }
                }

            }

        }
    }
    /**
     * Track whether each field currently shows plain text. The text watchers reset them to false
     * whenever a field is cleared.
     */
    public boolean oldPwdVisible=false;
    public boolean newPwdVisible=false;
    public boolean confirmPwdVisible=false;
    /**
     * Each eye icon flips its field between masked and plain text and swaps its icon to match. The
     * cursor is then put back at the end of the text.
     */
    public View.OnClickListener eyeClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickTracer.enter(v);
            try {
                switch (v.getId()){
                    case R.id.eye_idEt1:
                        oldPwdVisible=!oldPwdVisible;

                        System.out.println("dev1===oldpwdIsVisible==="+oldPwdVisible);

                        if(oldPwdVisible){
                            oldPwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                            oldPwdEye.setImageResource(R.drawable.icon_eye_hide);
                        }else {
                            oldPwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                            oldPwdEye.setImageResource(R.drawable.icon_eye);

                        }

                        oldPwdEt.setSelection(oldPwdEt.getText().toString().length());
                        break;
                    case R.id.eye_idEt2:

                        newPwdVisible=!newPwdVisible;

                        System.out.println("dev1===pwdfirstIsVisible==="+newPwdVisible);


                        if(newPwdVisible){
                            newPwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                            newPwdEye.setImageResource(R.drawable.icon_eye_hide);
                        }else {
                            newPwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                            newPwdEye.setImageResource(R.drawable.icon_eye);

                        }
                        newPwdEt.setSelection(newPwdEt.getText().toString().length());
                        break;
                    case R.id.eye_idEt3:

                        confirmPwdVisible=!confirmPwdVisible;

                        System.out.println("dev1===pwdsecondIsVisible==="+confirmPwdVisible);


                        if(confirmPwdVisible){
                            confirmPwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                            confirmPwdEye.setImageResource(R.drawable.icon_eye_hide);
                        }else {
                            confirmPwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                            confirmPwdEye.setImageResource(R.drawable.icon_eye);
                        }
                        confirmPwdEt.setSelection(confirmPwdEt.getText().toString().length());

                        break;
                    default:
                        break;
                }
            } finally {
                ClickTracer.exit();
            }
        }
    };

    public OnFocusChangeListener focusChangeListener=new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            switch (v.getId()) {
                case R.id.oldpwd:
                    if (hasFocus&&StringUtil.isBlank(oldPwdEt.getText().toString().trim())) {

                    }
                    break;
                case R.id.pwdfirst:
                    if (hasFocus&&StringUtil.isBlank(newPwdEt.getText().toString().trim())) {

                    }
                    break;
                case R.id.pwdsecond:
                    if (hasFocus&&StringUtil.isBlank(confirmPwdEt.getText().toString().trim())) {

                    }
                    break;
            }
        }
    };

    /**
     * Only IME_ACTION_SEND is consumed, and it runs the same validate-then-submit as the button.
     * Other editor actions return false and keep their default behavior.
     */
    public TextView.OnEditorActionListener editorActionListener=new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(final TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                if(checkData()){
                    changePassword();
                }
                return true;
            }
            return false;
        }
    };

    /**
     * In the first-time flow, back is not allowed to just close the screen. Example: presses at
     * 5000 ms and 5600 ms give a toast and then loginOut, because 600 is not over 1000. Other
     * flows finish immediately.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        if ( keyCode == KeyEvent.KEYCODE_BACK){
            if(flag!=null&&flag.equals("first")){

                long currentTime = System.currentTimeMillis();
                if (currentTime - lastBackPressTime > 1000){
                    ToastUtil.showToast(context.getResources().getString(R.string.click_again_exit));
                    lastBackPressTime = currentTime;
                }
                else{
                    lastBackPressTime = 0;
                    this.loginOut();
                }
            }else{
                finish();
            }

        }
        return false ;
    }

    /**
     * Handles the code from checkBindWay. Codes 0 to 3 open a FindPasswordView chooser with the
     * code as its style. -1, 5 and 4 show account-not-found, disabled and not-activated toasts.
     * Any other code opens FindPassWordActivity directly.
     */
    public Handler findPwdHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            dismissProgressDialog();
            switch(msg.what){
                case 0:
                case 1:
                case 2:
                case 3:
                    FindPasswordView view = new FindPasswordView(getAppContext(), msg.what, cancelFindListener, phoneFindListener,emailFindListener,identifyListener,dialogManager);
                    if(dialogManager==null){
                        dialogManager=new DialogManager(context);
                    }
                    dialogManager.showEmergencyDialog(view);
                    break;
                case -1://账号不存在
                    ToastUtil.showToast(getResources().getString(R.string.account_not_exist));
                    break;
                case 5://账号停用
                    ToastUtil.showToast(getResources().getString(R.string.disable_account));
                    break;
                case 4://账号未激活
                    ToastUtil.showToast(getResources().getString(R.string.not_active));
                    break;
                default:
                    Intent intent = new Intent();
                    intent.setClass(context,FindPassWordActivity.class);
                    intent.putExtra("selranoNo", selranoNo);
                    startActivity(intent);
                    break;
            }
        }
    };
    /**
     * The clicked view's tag must hold an Integer style. Styles 1 and 3 allow the phone channel
     * and request a code with type 1; any other style shows the no-bindings alert.
     */
    public OnClickListener phoneFindListener =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickTracer.enter(v);
            try {
                newAlertDialogUtil.dismiss();
                if(dialogManager!=null){
                    dialogManager.dismissAll();
                    int style = (Integer)v.getTag();
                    Logger.log(Log.DEBUG,"dev4======phonefind_onClickListener===style======"+style);

                    if(style==1||style==3){
                        findPwdByType(1);
                    }else{
                        newAlertDialogUtil.showAlertDialog("",getResources().getString(R.string.no_bundings), context.getResources().getString(R.string.confirm),
                                dismissListener);

                    }
                }
            } finally {
                ClickTracer.exit();
            }
        }
    };
    /**
     * Styles 2 and 3 allow email and request a code with type -1. Style 3 therefore allows both
     * phone and email.
     */
    public OnClickListener emailFindListener =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickTracer.enter(v);
            try {
                newAlertDialogUtil.dismiss();
                if(dialogManager!=null){
                    dialogManager.dismissAll();
                    int style = (Integer)v.getTag();
                    Logger.log(Log.DEBUG,"dev4======emailfind_onClickListener===style======"+style);

                    if(style==2||style==3){
                        findPwdByType(-1);
                    }else{
                        newAlertDialogUtil.showAlertDialog("",getResources()
                                .getString(R.string.no_bundings), context.getResources().getString(R.string.confirm),
                                dismissListener);

                    }
                }
            } finally {
                ClickTracer.exit();
            }

        }
    };

    public DialogInterface.OnClickListener dismissListener=new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            newAlertDialogUtil.dismiss();
        }
    };
    /**
     * Hands the account to IdentifyFindPwdActivity with isLogin false and closes this screen. It
     * does nothing if no chooser dialog manager exists.
     */
    public OnClickListener identifyListener =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickTracer.enter(v);
            try {
                newAlertDialogUtil.dismiss();

                if(dialogManager!=null) {
                    dialogManager.dismissAll();
                    Intent intent = new Intent();
                    intent.setClass(context, IdentifyFindPwdActivity.class);
                    intent.putExtra("civetno", selranoNo);
                    intent.putExtra("isLogin", false);
                    Logger.log(Log.DEBUG,"dev3====================="+selranoNo);
                    startActivity(intent);
                    ChangePasswordActivity.this.finish();
                    Logger.log(Log.DEBUG,"dev2=================\u8eab\u4efd\u8bc1\u9a8c\u8bc1");

                }
            } finally {
                ClickTracer.exit();
            }
        }
    };
    public OnClickListener cancelFindListener =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickTracer.enter(v);
            try {
                newAlertDialogUtil.dismiss();
                if(dialogManager!=null)
                    dialogManager.dismissAll();
            } finally {
                ClickTracer.exit();
            }
        }
    };
    /**
     * Builds a new DialogManager on every call, replacing any earlier one, and shows a titled note
     * with a single acknowledge button.
     */
    public void setNewAlertDialog(String msg){
        dialogManager=new DialogManager(this);

        AlertDialogView dialogView=new AlertDialogView(context);
        dialogView.setTitle(getResources().getString(R.string.note));
        dialogView.setCenterBack("havetitle");
        dialogView.setCenterMessage(msg);
        dialogView.setButton(getResources().getString(R.string.know), okListener);
        dialogManager.showDialog(dialogView);
    }
    public OnClickListener okListener =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickTracer.enter(v);
            try {
                if (dialogManager != null) {
                    dialogManager.dismissAll();
                }
            } finally {
                ClickTracer.exit();
            }

        }
    };



    //忘记密码检查
    public void findPassWordCheck(){
        // Offline, it only shows a toast. Online, it shows progress, asks the server which
        // recovery channels are bound to selranoNo, and posts the resulting number to
        // findPwdHandler.
        if(SystemUtil.isNetworkConnected(context)){
            showProgressDialog(getResources().getString(R.string.check_selrano_dialog));
            new Thread(){
                public void run(){
                    if(accountManager==null){
                        accountManager = AccountApi.getInstance(context);
                    }
                    int num=accountManager.checkBindWay(new DefaultResultListener(), selranoNo);
                    findPwdHandler.sendEmptyMessage(num);
                }
            }.start();

        }else{
            dismissProgressDialog1();
            ToastUtil.showToast(getResources().getString(R.string.check_connection));
        }
    }
    /**
     * Code -1 shows a server-error toast. Code 1 opens FindValidateActivity with the channel type
     * from arg1 (1 for phone, -1 for email). Every code, including unknown ones, closes the
     * progress dialog afterwards.
     */
    public Handler validateCodeHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case -1://服务器异常
                    ToastUtil.showToast(getResources().getString(R.string.server_exception));
                    break;
                case 1:
                    Intent intent = new Intent();
                    intent.setClass(context, FindValidateActivity.class);
                    intent.putExtra("type", msg.arg1);
                    intent.putExtra("selranoNo", selranoNo);
                    intent.putExtra("isLogin", false);
                    startActivity(intent);
                    break;
            }
            dismissProgressDialog();

        }
    };
    //发送短信或邮件
    public final void findPwdByType(final int flag){
        // Progress is shown before the network check, so the offline branch below has to dismiss
        // it again.
        showProgressDialog(getResources().getString(R.string.req_sending));
        if(SystemUtil.isNetworkConnected(context)){
            new Thread(){
                public void run(){
                    if(accountManager==null){
                        accountManager = AccountApi.getInstance(context);
                    }
                    int num=accountManager.sendCodeAccordingToType(new DefaultResultListener(), selranoNo, flag);
                    Logger.log(Log.DEBUG,"dev4================="+num);
                    if(validateCodeHandler!=null){
                        // The channel type travels in arg1 next to the server's result so that the
                        // handler can pass it on to FindValidateActivity.
                        Message msg=new Message();
                        msg.what=num;
                        msg.arg1=flag;
                        validateCodeHandler.sendMessage(msg);
                    }
                }
            }.start();
        }else{
            dismissProgressDialog();
            ToastUtil.showToast(getResources().getString(R.string.check_connection));
        }
    }
    /**
     * Builds a new helper when the field is null, as it is after loginListener runs, and shows a
     * non-cancelable progress dialog with the given message.
     */
    public final void showProgressDialog(String message) {
        if(newAlertDialogUtil==null){
            newAlertDialogUtil = new DialogHelper(ChangePasswordActivity.this);
            newAlertDialogUtil.showProgress("", message, null, false);
        }else{
            newAlertDialogUtil.showProgress("", message, null, false);
        }
    }
}
