/*
 * Provides a SIP test screen where buttons read the server address, account, password and callee
 * fields, then register, place calls or hang up through the shared CoreManager core and the
 * CallManager singleton. onCreate sets the layout and then calls initView, which binds the views
 * every handler later reads. Each click passes through a static handle*Click wrapper that brackets
 * the private on*Click method with ClickTrace.begin and end before reaching the public action
 * methods. Registration turns the form into a proxy config that becomes the core default, and
 * calling opens SipCallScreenActivity unless AppContext already flags a call.
 */
package com.raltarel.civetphone.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import app.util.ToastUtil;

import util.CallManager;
import util.PermissionUtil;
import util.StringUtil;

import org.linphone.core.Account;
import org.linphone.core.AccountCreator;
import org.linphone.core.Call;
import org.linphone.core.ProxyConfig;
import org.linphone.core.TransportType;

import logging.Logger;

import sipcore.CoreManager;

import trace.ClickTrace;

public class SipCallActivity extends BaseActivity {

    /**
     * These fields are bound in initView, so they stay null until onCreate has called it.
     */
    public EditText ipInput;
    public EditText accountInput;
    public EditText passwordInput;
    public EditText callToNumInput;
    public Button registerButton;
    public Button callButton;
    public Button answerButton;
    public Button hangupButton;

    public final void initView(){
        registerButton = findViewById(R.id.sip_btn_register);
        callButton = findViewById(R.id.sip_btn_call);
        answerButton = findViewById(R.id.sip_btn_answer);
        hangupButton = findViewById(R.id.sip_btn_hangup);

        ipInput = findViewById(R.id.sip_ip_input);
        accountInput = findViewById(R.id.sip_account_input);
        passwordInput = findViewById(R.id.sip_psw_input);
        callToNumInput = findViewById(R.id.sip_callToNum_input);

        // The activity is captured in a local so each lambda can hand it to the matching static
        // wrapper, which then calls the private click method.
        SipCallActivity activity = this;
        registerButton.setOnClickListener(view -> handleRegisterClick(activity, view));

        callButton.setOnClickListener(view -> handleCallClick(activity, view));

        answerButton.setOnClickListener(view -> handleAnswerClick(activity, view));

        hangupButton.setOnClickListener(view -> handleHangupClick(activity, view));
    }

    private void onRegisterClick(View view) {
        registerFromInput();
    }

    private void onCallClick(View view) {
        startCall();
    }

    private void onAnswerClick(View view) {
        answer();
    }

    private void onHangupClick(View view) {
        endCall();
    }

    // Each click is wrapped in begin/end tracing.
    public static void handleRegisterClick(SipCallActivity activity, View view) {
        ClickTrace.begin(view);
        try {
            activity.onRegisterClick(view);
            ClickTrace.end();
        } catch (Throwable e) {
            ClickTrace.end();
            throw e;
        }
    }

    /**
     * Same bracketing as handleRegisterClick, for the call button.
     */
    public static void handleCallClick(SipCallActivity activity, View view) {
        ClickTrace.begin(view);
        try {
            activity.onCallClick(view);
            ClickTrace.end();
        } catch (Throwable e) {
            ClickTrace.end();
            throw e;
        }
    }

    /**
     * Same bracketing, for the answer button.
     */
    public static void handleAnswerClick(SipCallActivity activity, View view) {
        ClickTrace.begin(view);
        try {
            activity.onAnswerClick(view);
            ClickTrace.end();
        } catch (Throwable e) {
            ClickTrace.end();
            throw e;
        }
    }

    /**
     * Same bracketing, for the hangup button.
     */
    public static void handleHangupClick(SipCallActivity activity, View view) {
        ClickTrace.begin(view);
        try {
            activity.onHangupClick(view);
            ClickTrace.end();
        } catch (Throwable e) {
            ClickTrace.end();
            throw e;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sipcall);
        initTopBar(getAppContext().getResources().getString(R.string.believe_sip_title));
        initView();
    }



    // ===============================================接听
    public final void answer() {
    }
    // ===============================================接听


    // ================================================注册
    public final void registerFromInput() {
        // A field is trimmed only when its raw text passes isNotEmpty, otherwise it becomes an
        // empty string; for example " 1001 " becomes "1001".
        String accountName = StringUtil.isNotEmpty(accountInput.getText())
                ?accountInput.getText().toString().trim() : "";
        String accountPwd = StringUtil.isNotEmpty(passwordInput.getText())
                ?passwordInput.getText().toString().trim() : "";
        String ip = StringUtil.isNotEmpty(ipInput.getText())
                ?ipInput.getText().toString().trim() : "";
        // Registration runs only if all three trimmed values pass isNotEmpty, otherwise the click
        // does nothing; the transport code 1 selects UDP in registAccount.
        if(StringUtil.isNotEmpty(accountName) && StringUtil.isNotEmpty(accountPwd)
                && StringUtil.isNotEmpty(ip)){
            registAccount(accountName, accountPwd, ip, 1);
        }
    }

    /**
     * Fills the core's AccountCreator with user name, domain (the server address), password and
     * display name, picks a transport, then builds a proxy config from it. tansProType 0 gives
     * TCP, 1 gives UDP and 2 gives TLS.
     */
    public void registAccount(String name, String pswd, String sipIp, int tansProType){

        Logger.log(Log.DEBUG,
                "zgp0326--registAccount--" +
                        "uid--" + name +
                        "--sipIp--" + sipIp);
        CoreManager.getCore();
        AccountCreator mAccountCreator = CoreManager.getInstance()
                .getAccountCreator();
        mAccountCreator.setUsername(name);
        mAccountCreator.setDomain(sipIp);
        mAccountCreator.setPassword(pswd);
        mAccountCreator.setDisplayName(name);
        // UDP is set before the switch so that any tansProType outside 0 to 2 still leaves a
        // transport chosen.
        mAccountCreator.setTransport(TransportType.Udp);
        switch (tansProType){
            case 0 :
                mAccountCreator.setTransport(TransportType.Tcp);
                break;
            case 1 :
                mAccountCreator.setTransport(TransportType.Udp);
                break;
            case 2 :
                mAccountCreator.setTransport(TransportType.Tls);
                break;
            default:
                break;
        }
        ProxyConfig proxyConfig = mAccountCreator.createProxyConfig();
        CoreManager.getCore().setDefaultProxyConfig(proxyConfig);
        // Every account in the core's list, not just the new one, gets its registration expiry set
        // to 60 seconds; a null list is skipped.
        Account[] accounts = CoreManager.getCore().getAccountList();
        if (accounts != null) {
            for (Account acc : accounts)
                acc.getParams().setExpires(60);
        }
    }
    // ================================================注册


    // ======================================================================
    // ================================================================= 通话
    // ======================================================================
    public final void startCall() {
        String contact = StringUtil.isNotEmpty(callToNumInput.getText())
                ? callToNumInput.getText().toString().trim()
                : "";
        // Without RECORD_AUDIO permission the method returns before anything is prepared or
        // started.
        if (! PermissionUtil.checkPermission(this, "android.permission.RECORD_AUDIO",
                65)) {
            return;
        }
        // An empty callee does nothing; otherwise the call is prepared first, and the call screen
        // opens only when AppContext.isInSiplCall is false, with a toast shown instead when a call
        // is already in progress.
        if(StringUtil.isNotEmpty(contact)){
            CallManager.getInstance().prepareCall(
                    "",
                    false,
                    context, contact
            );

            if(AppContext.isInSiplCall){
                ToastUtil.show(AppContext.getAppContext().getResources()
                        .getString(R.string.has_in_call));
            } else {
                // The extras mark an outgoing call ("from" = "call"), pass an empty userJid and
                // carry the callee as "contact".
                Intent vcomIntent =
                        new Intent(SipCallActivity.this, SipCallScreenActivity.class);
                vcomIntent.putExtra("from", "call");
                vcomIntent.putExtra("userJid", "");
                vcomIntent.putExtra("contact", contact);
                startActivity(vcomIntent);
            }
        }
    }

    /**
     * Delegates to hangUp.
     */
    public final void endCall() {
        hangUp();
    }

    public final void hangUp() {
        // The current call is fetched only for the debug print; the hangup itself is delegated to
        // CallManager.
        Call currentCall = CoreManager.getCore().getCurrentCall();
        System.out.println("zgp1103===hangUp===currentCall===" + currentCall);
        CallManager.getInstance().hangUp();
    }



}
