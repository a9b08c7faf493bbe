package com.raltarel.civetphone.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.raltarel.civetphone.R;

import app.account.LoginValidateTask;
import app.model2.PreferenceConfig;
import app.model2.ValidatePwdResult;
import app.util.SelranoUtil;
import app.util.SystemUtil;
import app.util.ToastUtil;
import trace.ClickTracer;

/**
 * The sign-in screen: account and password are checked by the web service (LoginValidateTask),
 * which goes on to the chat sign-in (LoginTask) and the main screen, or says what is wrong while
 * the screen stays.
 */
public class LoginActivityBase extends BaseActivity {

    /** Set by the web pages when a sign-in comes from them ("zsf"). */
    public static String from_zsf = "";

    private static LoginActivityBase instance;

    public EditText usernameInput;
    public EditText passwordInput;
    public Button loginButton;
    public LoginValidateTask validateTask;

    public static LoginActivityBase getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_login);
        setLanguageTxt();
        setLanguageBtn();

        usernameInput = (EditText) findViewById(R.id.ui_username_input);
        passwordInput = (EditText) findViewById(R.id.ui_password_input);
        loginButton = (Button) findViewById(R.id.login_button);
        loginButton.setOnClickListener(loginListener);
        View byPhone = findViewById(R.id.login_by_phone);
        if (byPhone != null) {
            byPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(LoginActivityBase.this, LoginByPhoneActivity.class));
                }
            });
        }
        TextView versionText = (TextView) findViewById(R.id.app_version);
        if (versionText != null) {
            try {
                versionText.setText("Version " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The last account is offered again; a screen that sends the user here may pass another.
        String userName = getIntent().getStringExtra("userName");
        if (TextUtils.isEmpty(userName)) {
            userName = getLoginConfig().getServer();
        }
        if (!TextUtils.isEmpty(userName)) {
            usernameInput.setText(userName);
        }
    }

    public View.OnClickListener loginListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickTracer.onClickStart(v);
            try {
                login();
            } finally {
                ClickTracer.onClickEnd();
            }
        }
    };

    /** Checks the input, then asks the web service whether account and password are right. */
    public void login() {
        String account = usernameInput.getText().toString().trim();
        String password = passwordInput.getText().toString();
        if (account.isEmpty()) {
            ToastUtil.show(getString(R.string.account_cannot_be_empty));
            return;
        }
        if (password.isEmpty()) {
            ToastUtil.show(getString(R.string.password_cannot_be_empty));
            return;
        }
        if (!SystemUtil.isNetworkConnected(this)) {
            openWirelessSet();
            return;
        }
        closeInput(passwordInput);
        // A copy of the stored settings: they keep this input only once the server took it.
        // The account typed (number, phone...) goes as the login account; the server answers
        // with the user's number.
        PreferenceConfig config = SelranoUtil.loadLoginConfig(this, true);
        config.setServer(account);
        config.setDescription(password);
        newAlertDialogUtil.showProgressDialogWithKey("", getString(R.string.just_logining), null, false);
        validateTask = new LoginValidateTask(this, config);
        validateTask.execute();
    }

    /** The user agreement screen (opened by LoginValidateTask, request 574) answers 745. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 574 && resultCode == 745 && data != null && validateTask != null) {
            ValidatePwdResult result = (ValidatePwdResult) data.getSerializableExtra("ValidatePwdResult");
            if (data.getBooleanExtra("isAgree", false) && result != null) {
                if (result.getResultCode() == 3) {
                    validateTask.showConfirmDialog(getString(R.string.force_login));
                } else {
                    LoginValidateTask.applyValidateResult(validateTask, result, true);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }
}
