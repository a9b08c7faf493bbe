/*
 * Runs startup checks in onCreate. It fetches an FCM token when none is stored, makes sure
 * LinphoneService and NotifyService are running, and registers the SIP account taken from the
 * logged-in user's vCard. fetchFcmToken saves the token under "fcm_token". For a user with a saved
 * password, auto-login on and first start passed, it also asks the remote NotifyService to update
 * the token. The "ProcessFCM" preference is true while the token request is pending and false once
 * it completes. onStartCommand does no work and returns START_NOT_STICKY, so the system does not
 * recreate the service after killing it.
 */
package com.raltarel.civetphone.app.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.service.openfire.NotifyService;
import com.raltarel.civetphone.app.service.openfire.IRemoteNotifyService;
import com.raltarel.civetphone.model.bean.VCardInfo;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.List;

import util.SharedPrefs;
import util.CallManager;
import util.AccountHelper;
import util.StringUtil;

import prefs.PrefsEditor;

import org.linphone.core.CoreException;

import com.raltarel.civetphone.data.dao.VCardManager;

import com.raltarel.civetphone.model.bean.LoginConfig;

import sip.LinphoneHolder;

import logging.Logger;

/**
 * 檢查開機是否更新fcm token
 */
public class TokenService extends Service {
    /**
     * Login config, read in onCreate and read again inside the token callback just before it is
     * checked.
     */
    private LoginConfig loginConfig;

    public void fetchFcmToken(){
        Logger.log(Log.DEBUG, "Supertmq_TokenService==取token");
        PrefsEditor prefsEditor=SharedPrefs.getInstance(AppContext.getAppContext());
        // Set to true before the asynchronous request and cleared in the completion callback,
        // whether or not the request succeeded.
        prefsEditor.putBoolean("ProcessFCM",true);
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                prefsEditor.putBoolean("ProcessFCM",false);
                Logger.log(Log.DEBUG,"SuperTMQ===task.isSuccessful()"+task.isSuccessful());
                // On failure nothing is stored, so the next onCreate still finds "fcm_token" empty
                // and fetches again.
                if (!task.isSuccessful()) {
                    return;
                }

                // Get new FCM registration token
                String token = task.getResult();
                Logger.log(Log.DEBUG, "SuperTMQ==SplashActivity==FCMtoken==" + token);
                // An empty token is not stored and does not trigger the NotifyService update.
                if (!token.equals("")){
                    prefsEditor.putString("fcm_token",token);
                    //建立NotifyService連線
                    loginConfig = AccountHelper.getLoginConfig(AppContext.getAppContext());
                    Logger.log(Log.DEBUG, "SuperTMQ==loginconfig.getPassword()" + (loginConfig.getPassword() != null ? "******" : null) + "loginconfig.getPassword()" + (loginConfig.getPassword() != null ? "******" : null) + "loginconfig.isAutoLogin()" + loginConfig.isAutoLogin() + "loginconfig.isFirstStart()" + loginConfig.isFirstStart());
                    // Same gate as in registerSipAccount: the token is pushed only when a
                    // non-empty password is saved, auto-login is on and it is not the first start.
                    if (loginConfig.getPassword() != null && !loginConfig.getPassword().equals("") && loginConfig.isAutoLogin() && !loginConfig.isFirstStart()) {
                        IRemoteNotifyService notifyService = null;
                        notifyService = NotifyService.getRemoteService(getApplicationContext());
                        // When the remote NotifyService is not available, the token stays only in
                        // preferences.
                        if (notifyService != null) {
                            try {
                                notifyService.updateToken();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });
    }

    public boolean isLinphoneServiceRunning() {
        boolean isRuning = false;
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for all running services. The loop compares full class names and
        // sets the flag on any match.
        List<ActivityManager.RunningServiceInfo> runningList = manager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo info : runningList) {
            if (info.service.getClassName().equals("com.raltarel.civetphone.app.service.LinphoneService")) {
                isRuning = true;
            }
        }
        if (isRuning) {
            Logger.log(Log.DEBUG, "tmq===linphoneService存活");
            return true;
        } else {
            Logger.log(Log.DEBUG, "tmq===linphoneService掛了");
            return false;
        }
    }
    public boolean isNotifyServiceRunning() {
        boolean isRuning = false;
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningList = manager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo info : runningList) {
            // Same scan as isLinphoneServiceRunning, matched against the NotifyService class name.
            if (info.service.getClassName().equals("com.raltarel.civetphone.app.service.openfire.NotifyService")) {
                isRuning = true;
            }
        }
        if (isRuning) {
            Logger.log(Log.DEBUG, "SuperTmq===linphoneService存活");
            return true;
        } else {
            Logger.log(Log.DEBUG, "SuperTmq===linphoneService掛了");
            return false;
        }
    }
    public void registerSipAccount() {
        LoginConfig user = null;
        user = AccountHelper.getLoginConfig(
                AppContext.getAppContext()
        );
        // The login username is turned into a jid to look up the user's own vCard, which holds the
        // SIP account, password, server IP and port.
        String uriStr = StringUtil.toJid(user.getUsername());
        String toJidStr = uriStr;
        VCardInfo vcard = VCardManager.getInstance(AppContext.getAppContext()).getVCard(toJidStr);
        if (vcard != null) {
            String sipAccount = vcard.getSipAccount();
            String sipPwd = vcard.getSipPassword();
            String sipIp = vcard.getSipIp();
            String sipPort = vcard.getSipPort();
            // Registration needs all four SIP fields to be non-empty, the login gate used in
            // fetchFcmToken, and an existing Linphone core. If any of these is missing, the method
            // returns without registering.
            if (StringUtil.isNotEmpty(sipAccount) && StringUtil.isNotEmpty(sipPwd)&&StringUtil.isNotEmpty(sipIp)&&StringUtil.isNotEmpty(sipPort)) {
                LoginConfig currentConfig = AccountHelper.getLoginConfig(AppContext.getAppContext());
                if (currentConfig.getPassword() != null && !currentConfig.getPassword().equals("") && currentConfig.isAutoLogin() && !currentConfig.isFirstStart()) {
                    try {
                        if (LinphoneHolder.getCore() != null) {
                            Logger.log(Log.DEBUG, "rvnsip--registSipAccount--sipAccount--" + sipAccount + "--sipPwd--******" + "--sipIp--" + sipIp + "--sipPort--" + sipPort);
                            CallManager.getInstance().registerAccount(sipAccount, sipPwd, sipIp, sipIp, sipPort, 1, "60", true);
                        }
                    } catch (CoreException e) {
                        // A CoreException is printed, and the method returns without retrying.
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    private void startLinphoneService() {
        Intent lineIntent = new Intent(AppContext.getAppContext(), LinphoneService.class);
        startService(lineIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("TokenService","oncreate");
        loginConfig = AccountHelper.getLoginConfig(AppContext.getAppContext());
        // A token is fetched only when none is stored. An existing token is not refreshed here.
        if (SharedPrefs.getInstance(AppContext.getAppContext()).getString("fcm_token", "").equals("")) {
            fetchFcmToken();
        }
        // When LinphoneService has to be started, registration is tried again after 5000 ms,
        // because registerSipAccount skips registration while LinphoneHolder.getCore() is still
        // null.
        if (!isLinphoneServiceRunning()){
            //啟動LinphoneService
            startLinphoneService();

            //註冊sip帳號
            new Handler().postDelayed(new Runnable(){
                @Override
                public void run() {
                    registerSipAccount();
                }
            }, 5000);
        }
        // Runs right away in every case. This covers a LinphoneService that was already running;
        // if it was only just started, the core may still be null and this call does nothing.
        registerSipAccount();
        if (!isNotifyServiceRunning()){
            // NotifyService is started only when it is not among the running services.
            Intent NotifyService = new Intent(this,NotifyService.class);
            startService(NotifyService);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("TokenService","onStartCommand");
        return START_NOT_STICKY;
    }
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
