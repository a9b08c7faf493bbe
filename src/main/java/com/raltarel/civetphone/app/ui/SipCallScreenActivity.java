/*
 * Runs the full-screen SIP audio call screen for an outgoing ("call") or incoming ("inComing")
 * call, from ringing or dialing through hang-up. onCreate registers receivers, binds the IM notify
 * service, reads the launch intent into fields, finds the views and lets init() choose the
 * outgoing or incoming layout. Two inputs drive the screen after that: callReceiver takes webRTC
 * signalling messages from the IM layer and Linphone call-state broadcasts, and onClick takes
 * button taps. Ending paths send "hungup" or "reject" IM messages, save a call record through
 * saveCallRecord and finish. The static instance and the shared chronometer mElapsedTime, which
 * getChronometerSeconds reads as the call duration, tie these parts together. onDestroy undoes the
 * receivers, timers, handlers and cached caller preferences.
 */
package com.raltarel.civetphone.app.ui;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.airbnb.lottie.LottieAnimationView;
import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.service.LinphoneService;
import com.raltarel.civetphone.app.service.SipFloatService;
import com.raltarel.civetphone.app.service.openfire.OpenService;
import com.raltarel.civetphone.app.service.openfire.IRemoteNotifyService;
import com.raltarel.civetphone.model.bean.IMMessage;
import com.raltarel.civetphone.model.bean.User;
import com.raltarel.civetphone.model.bean.VCardInfo;
import com.raltarel.view.widget.MyChronometer;
import app.util.ToastUtil;
import com.raltarel.view.widget.AudioRouteDialog;
import com.raltarel.view.widget.DialKeyboardDialog;

import com.raltarel.civetphone.model.request.RequestParams;

import util.SharedPrefs;
import util.PermissionUtil;
import util.CallManager;
import util.AccountHelper;
import util.StringUtil;
import com.raltarel.civetphone.util.NetworkUtil;
import util.DateUtil;
import util.UserHelper;
import util.ImageLoader2;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.core.AudioDevice;
import org.linphone.core.Call;
import org.linphone.core.CallStats;
import org.linphone.core.Core;

import app.store.NotificationHelper;
import manager.PhoneContactDao;
import manager.UserDao;
import com.raltarel.civetphone.data.dao.VCardManager;
import app.store.ContactDao;
import manager.ChatManager;
import manager.ConversationDao;
import manager.RosterManager;

import api.VCardService;

import data.HttpResponse;
import data.Conversation;

import voip.LinphoneManager;

import record.SipCallRecord;

import dialog.AlertDialogUtil;

import com.raltarel.civetphone.model.bean.message.MessageTypes;
import com.raltarel.civetphone.model.bean.message.WebRTCMessageBean;

import app.contact.MessageParser;

import media.RingtonePlayer;

import logging.Logger;

/**
 * SIP 通話畫面 (SipCallScreenActivity)
 * 用途：處理外撥或來電時的全螢幕 UI。包含麥克風、擴音、波形動畫、通話狀態與通話網速顯示
 */
public class SipCallScreenActivity extends BaseActivity implements View.OnClickListener {

    // =========================================================================
    // 1. 通话状态与核心数据
    // =========================================================================
    public static MyChronometer mElapsedTime;                                      // 通話計時器
    /**
     * Static so code outside this screen can hand over a caller Jid before the screen resumes;
     * onResume applies it only for incoming calls and then sets it back to null, so each value is
     * used at most once.
     */
    public static String pendingUserJid;                                           // 待更新頭像的來電者 Jid
    /**
     * Assigned in onCreate and cleared in onDestroy; getInstance() returning null is how the
     * delayed retry runnables and the "sip_calling" branch tell that the screen is gone.
     */
    public static SipCallScreenActivity instance;                                  // 當前通話畫面
    public BluetoothHeadset bluetoothHeadset;                                      // 蓝牙耳机
    public String callDirection;                                                   // "call" 外撥 / "inComing" 來電
    public String displayName;                                                     // 來電顯示名稱
    public String userJid;                                                         // 對方 Jid
    public String localUser;                                                       // 本機用戶
    /**
     * Stays -1 until a path picks an explicit SipCallRecord status code. saveCallRecord derives a
     * code from direction and duration while it is still -1. The End/Released handler calls hangUp
     * only while it is -1, so a path that already set a code or saved a record does not save a
     * second one.
     */
    public int recordState = -1;                                                   // 通話記錄狀態，-1 表示尚未決定
    public String contact;                                                         // 外撥號碼
    /**
     * Remaining wait in milliseconds for an outgoing call to connect; startCountdown resets it to
     * 60000 and each timer tick takes 1000 off.
     */
    public long countdownTime = 60000L;                                            // 外撥等待倒數
    /**
     * Filled with the local time when the call reaches Connected; if it is still empty when a
     * record is saved, the end time is copied into it so unanswered calls get a zero-length span.
     */
    public String startTime = "";                                                  // 記錄本次通話的開始時間
    public String endTime = "";                                                    // 記錄本次通話的結束時間
    /**
     * The countdown timer and its task are created lazily by startCountdown and cancelled and
     * nulled on Connected, on timeout and in onDestroy.
     */
    public Timer countdownTimer;                                                   // 計時器
    public TimerTask countdownTask;                                                // 計時器
    /**
     * speedTimer fires speedTask every second, and speedTask only posts to speedHandler, so the
     * stats are read and the text views updated on the main thread.
     */
    public Timer speedTimer;                                                       //负责每秒更新通话速度txt
    public Handler speedHandler;                                                   //负责每秒更新通话速度txt
    /**
     * Fetched in onCreate; onDestroy uses it to put the audio mode back to MODE_NORMAL.
     */
    public AudioManager audioManager = null;

    // =========================================================================
    // 2. 悬浮窗管理 (Floating Window)
    // =========================================================================
    public ImageView floatButton;

    // =========================================================================
    //  UI 顯示元件 (UI Elements)
    // =========================================================================
    public LinearLayout wholeLayout;          // 主要內容佈局
    public TextView contactNameView;          // 號碼顯示文字
    public TextView uploadSpeedView, downloadSpeedView; // 上傳與下載網速的顯示字串
    public TextView promptText;               // 通話提示文字
    public TextView speakerText;              // 底部喇叭按鈕的顯示文字
    public TextView microphoneText;           // 底部麥克風按鈕的顯示文字
    public ImageView speakerIcon;             // 底部喇叭的 Icon
    public ImageView microphoneIcon;          // 底部麥克風的 Icon
    public ImageView avatarView;              // 用戶的大頭照
    public ImageView avatarBackground;        // 用戶大頭照的背景圖
    public TextView userNameView;             // 用戶名稱
    public FrameLayout hangUpButton;          // 通話中掛斷按鈕
    public FrameLayout answerButton;          // 接聽來電按鈕
    public FrameLayout rejectButton;          // 拒絕來電按鈕
    public FrameLayout speakerButton;         // 通話中的喇叭按鈕
    public FrameLayout microphoneButton;      // 通話中的麥克風按鈕
    public LinearLayout inCallLayout;         // 通話進行中狀態 UI
    public LottieAnimationView voiceAnimation; // 波形動畫
    public LinearLayout incomingLayout;       // 來電響鈴等待狀態 UI
    public FrameLayout dialKeyboardButton;    // 撥號鍵盤按鈕
    /**
     * Hold the last values shown in the speed views, already rounded to at most two decimals by
     * speedHandler.
     */
    public float downloadSpeed, uploadSpeed;  // 上傳與下載網速

    // =========================================================================
    // 5. 旗標與控制變數 (Flags & State)
    // =========================================================================
    public boolean needNotice;                            // 是否需要推送通知
    public boolean appInBackground = false;               // App在背景
    /**
     * Built when the activity object is constructed, so isLocked records the keyguard state at
     * that moment and is not refreshed later.
     */
    public KeyguardManager keyguardManager = (KeyguardManager) AppContext.getAppContext().getSystemService(Context.KEYGUARD_SERVICE);
    public boolean isLocked = keyguardManager.inKeyguardRestrictedInputMode(); // 系統是否上鎖
    public boolean isAnswered = false;                    // 是否已接聽
    /**
     * Taken from the "InCall" intent extra; when true, onCreate shows the in-call layout and
     * answers right away instead of showing the answer and reject buttons.
     */
    public boolean inCall = false;                        // 進入畫面時是否已在通話中
    /**
     * From the "needCancel" extra; when true, initView cancels all of the app's notifications and
     * the first onPause skips opening the floating window.
     */
    public boolean needCancel = false;                    // 是否需要清除通知
    public boolean microphoneOn = true;                   // 麥克風狀況
    /**
     * hungUpBySelf is set by every local hang-up or reject path and blocks onPause from opening
     * the floating window; isforcelogout is only read by the End/Released handler, where true
     * skips the toast, the record and the finish.
     */
    public boolean hungUpBySelf = false, isforcelogout = false; // 用戶是否有掛斷電話
    public boolean speakerOn = false;                     // 擴音狀況
    /**
     * Holds the raw "state" extra of the last call-state broadcast; onPause checks it for
     * "Released" or "End" before opening the floating window.
     */
    public String callState = "";                         // 当前通话状态
    /**
     * Set only by the local hang-up paths so the End/Released handler does not show the "other
     * party has hung up" toast for a call the user ended.
     */
    public boolean hungUpLocally = false;                 // 是否本地主動掛斷
    public boolean isRejected = false;                    // 對方是否拒接
    /**
     * Becomes true on Connected; the timeout callback and the outgoing hang-up paths use it to
     * tell whether the call ever connected before writing "canceled_fromself" or "no_response".
     */
    public boolean isConnected = false;                   // 是否开始通话
    /**
     * True once the peer is ringing; the countdown uses it to choose between the "wait for answer"
     * and "retry later" prompt texts.
     */
    public boolean isRinging = false;                     // 對方是否在響鈴
    /**
     * From the "call_type" extra, default 1, and passed unchanged to the uploaded call record.
     */
    public int sipCallType = 1;
    /**
     * Current output route (1 earpiece, 2 speaker, 3 Bluetooth); passed to AudioRouteDialog so the
     * dialog knows the current choice, and updated by audioRouteHandler and the Bluetooth
     * callbacks.
     */
    public int audioRoute = 1;  //1:聽筒  2:擴音   3: 藍芽

    // =========================================================================
    // 3. IM 訊息傳遞 (IM )
    // =========================================================================
    public IRemoteNotifyService notifyService = null;
    /**
     * True once bindService succeeded, so unbindNotifyService unbinds only a connection that was
     * actually made.
     */
    private boolean serviceBound;
    /**
     * Keeps the IM service interface while bound; sendMessage falls back to marking messages as
     * failed whenever notifyService is null.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Turns the binder into the AIDL interface and calls connect() at once; a
            // RemoteException is only printed and the interface is still kept.
            notifyService = IRemoteNotifyService.Stub.asInterface(service);
            try {
                notifyService.connect();
            } catch (RemoteException e1) {
                e1.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            notifyService = null;
        }
    };
    // 權限被拒絕時彈出的對話框 (導向系統設定開啟權限)
    public DialogInterface.OnClickListener settingListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            SipCallScreenActivity.this.dismissProgressDialog1();
            // A "package:" URI makes ACTION_APPLICATION_DETAILS_SETTINGS open this app's own
            // settings page, where the user can grant the microphone.
            Uri packageURI = Uri.parse("package:" + SipCallScreenActivity.this.getPackageName());
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
            SipCallScreenActivity.this.startActivity(intent);
            SipCallScreenActivity.mElapsedTime.setVisibility(View.GONE);
            SipCallScreenActivity.mElapsedTime.stopTimer();
            // Without a caller Jid no reject message can be addressed, so the IM message and the
            // saved "reject_fromself" entry are skipped and only the local record and hang-up
            // follow.
            if (StringUtil.isNotEmpty(userJid)) {
                sendMsgToUser("reject", userJid, "sip");
                ((AppContext) SipCallScreenActivity.this.getApplication()).saveFinalwebRTCSIPMessage(
                        userJid, "reject_fromself", 0, 2);
            }
            //是否在拒绝的时候发送未接来电通知
            if (isLocked || needNotice || !isRunningForeground(AppContext.getAppContext())) {
                IMMessage chatMessage = new IMMessage();
                chatMessage.setType(0);
                chatMessage.setNickName(UserDao.getInstance(context).getNickName(StringUtil.toBareJid(userJid)));
                chatMessage.setJid(userJid);
                chatMessage.setUserName(StringUtil.getUserName(userJid));
                chatMessage.setTime(DateUtil.now());
                Conversation conversation = ConversationDao.getInstance(AppContext.getAppContext())
                        .getConversation(userJid);
                Integer unReadCount = RosterManager.getInstance(AppContext.getAppContext())
                        .getUnreadCount(userJid);
                NotificationHelper.getInstance(AppContext.getAppContext()).postNotification(
                        R.drawable.notification_icon,
                        R.mipmap.ic_launcher,
                        getAppContext().getResources().getString(
                                R.string.unresponse_phone),
                        getAppContext().getResources().getString(
                                R.string.unresponse_phone_call),
                        ChatActivity.class,
                        userJid, NotificationHelper.NotificationType.chat, unReadCount, chatMessage, conversation);
            }
            //結束當前的activity
            recordState = SipCallRecord.Status.SipCallRecordStatusCallInReject_302.getCode();
            hangUp();
            SipCallScreenActivity.this.finish();
        }
    };
    // 權限被拒絕時彈出的對話框 (取消)
    public DialogInterface.OnClickListener cancleListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            SipCallScreenActivity.this.dismissProgressDialog1();
            SipCallScreenActivity.mElapsedTime.setVisibility(View.GONE);
            SipCallScreenActivity.mElapsedTime.stopTimer();
            if (StringUtil.isNotEmpty(userJid)) {
                sendMsgToUser("reject", userJid, "sip");
                ((AppContext) SipCallScreenActivity.this.getApplication()).saveFinalwebRTCSIPMessage(
                        userJid, "reject_fromself", 0, 2);
            }
            //是否在拒绝的时候发送未接来电通知
            if (isLocked || needNotice || !isRunningForeground(AppContext.getAppContext())) {
                IMMessage chatMessage = new IMMessage();
                chatMessage.setType(0);
                chatMessage.setNickName(UserDao.getInstance(context).getNickName(StringUtil.toBareJid(userJid)));
                chatMessage.setJid(userJid);
                chatMessage.setUserName(StringUtil.getUserName(userJid));
                chatMessage.setTime(DateUtil.now());
                Conversation conversation = ConversationDao.getInstance(AppContext.getAppContext())
                        .getConversation(userJid);
                Integer unReadCount = RosterManager.getInstance(AppContext.getAppContext())
                        .getUnreadCount(userJid);
                NotificationHelper.getInstance(AppContext.getAppContext()).postNotification(
                        R.drawable.notification_icon,
                        R.mipmap.ic_launcher,
                        getAppContext().getResources().getString(
                                R.string.unresponse_phone),
                        getAppContext().getResources().getString(
                                R.string.unresponse_phone_call),
                        ChatActivity.class,
                        userJid, NotificationHelper.NotificationType.chat, unReadCount, chatMessage, conversation);
            }
            //結束當前的activity
            recordState = SipCallRecord.Status.SipCallRecordStatusCallInReject_302.getCode();
            hangUp();
            SipCallScreenActivity.this.finish();
        }
    };
    public DialogInterface.OnClickListener cancleListener2 = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            SipCallScreenActivity.this.dismissProgressDialog1();
            SipCallScreenActivity.this.finish();
        }
    };
    // 藍牙服務監聽
    public BluetoothProfile.ServiceListener bluetoothProfileListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            if (profile == BluetoothProfile.HEADSET) {
                bluetoothHeadset = (BluetoothHeadset) proxy;
                if (isBluetoothHeadsetConnected()) {
                    // From API 31 the app needs BLUETOOTH_CONNECT to use headset devices, so it is
                    // requested with code 200, which onRequestPermissionsResult handles.
                    if (Build.VERSION.SDK_INT >= 31) {
                        PermissionUtil.request((Activity) SipCallScreenActivity.this.context,
                                Manifest.permission.BLUETOOTH_CONNECT, 200);
                    }
                    speakerText.setText(getAppContext().getResources().getString(R.string.type_bluetooth));
                    speakerIcon.setImageResource(R.drawable.ic_32_volume_bluetooth);
                    audioRoute = 3;
                    CallManager.getInstance().routeToBluetooth();
                    // The speaker is turned off after routing to Bluetooth so the audio goes out
                    // through the headset only.
                    CallManager.getInstance().setSpeakerEnabled(false);
                }
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
            if (profile == BluetoothProfile.HEADSET) {
                // Cleared when the proxy goes away so isBlueToothHeadsetConnected and onDestroy do
                // not use a dead proxy.
                bluetoothHeadset = null;
            }
        }
    };

    //從這裡點擊彈出撥號鍵盤
    public View.OnClickListener dialKeyboardListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new DialKeyboardDialog(context, hangUpListener).showDialog();
        }
    };
    // 撥號鍵盤上的掛斷
    public View.OnClickListener hangUpListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hungUpBySelf = true;
            hungUpLocally = true;
            mElapsedTime.setVisibility(View.GONE);
            mElapsedTime.stopTimer();
            IMMessage message = null;
            if (StringUtil.isNotEmpty(userJid)) {
                message = sendMsgToUser("hungup", userJid, "sip");
            }
            //在掛斷的時候需要保存sip打電話通訊記錄
            if (StringUtil.isNotEmpty(callDirection) && callDirection.equals("call") && !isConnected) {
                ((AppContext) getApplication()).saveFinalwebRTCSIPMessage(userJid, "canceled_fromself", 0, 2);
            }
            // The evaluation broadcast is keyed by the id of the sent hang-up message; when no
            // message was sent the id is empty.
            String sendIntent = message != null ? MessageParser.parse(message.getContent()).getId() : "";
            setSendIntent(sendIntent);
            hangUp();
            finish();
        }
    };
    /**
     * Bound to the main looper so the route dialog and Bluetooth callbacks can update the speaker
     * button from any thread; what 1 is earpiece, 2 is speaker and any other value is Bluetooth.
     * The reject retry runnables are also scheduled on it.
     */
    public Handler audioRouteHandler = new Handler(Looper.getMainLooper()) {//主線程UI更新使用
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // 听筒模式
                    audioRoute = 1;
                    speakerText.setText(getAppContext().getResources().getString(R.string.type_cellphone));
                    speakerIcon.setImageResource(R.drawable.sip_ear_icon);
                    ToastUtil.showInfo(context.getResources().getString(R.string.sip_volumemode_ear));
                    break;
                case 2:
                    // 扬声器模式
                    audioRoute = 2;
                    speakerText.setText(getAppContext().getResources().getString(R.string.type_speakon));
                    speakerIcon.setImageResource(R.drawable.sip_louder);
                    ToastUtil.showInfo(context.getResources().getString(R.string.sip_volumemode_speakon));
                    break;
                default:
                    audioRoute = 3;
                    speakerText.setText(getAppContext().getResources().getString(R.string.type_bluetooth));
                    speakerIcon.setImageResource(R.drawable.ic_32_volume_bluetooth);
                    ToastUtil.showInfo(context.getResources().getString(R.string.sip_volumemode_bluetooth));
                    break;
            }
        }
    };
    // =========================================================================
    // 8. 廣播接收器管理區 (Broadcast Receivers)
    // 負責監聽通訊狀態改變、藍牙耳機接上拔下、充電狀態
    // =========================================================================
    public boolean rejectSent = false;

    /**
     * 核心 Broadcast Receiver:
     * 1. 處理對方發來的 webRTC 消息 (sip_registe / no_sip / sip_calling / reject / hungup)
     * 2. 處理 Linphone 的通話狀態變化並更新 UI
     */
    public BroadcastReceiver callReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action != null && "roster.newmessage".equals(action)) {
                IMMessage msg = (IMMessage) intent.getParcelableExtra("immessage.key");

                //区分每条消息的类型
                if (MessageParser.parse(msg.getContent()).getMessageType() == MessageTypes.Type.webrtc) {
                    WebRTCMessageBean mWebRTCMsgBean = (WebRTCMessageBean) MessageParser.parse(msg.getContent());
                    String jsonString = mWebRTCMsgBean.getJson();
                    // A message whose JSON does not validate is dropped before any state changes.
                    if (!MessageParser.isJsonValid(jsonString)) {
                        Logger.log(Log.DEBUG, "SipCallScreenActivity.receiver  webRTC  isJsonValid if ");
                        return;
                    }
                    Logger.log(Log.DEBUG, "SipCallScreenActivity.receiver  webRTC  isJsonValid else ");
                    // 解析JSON数据并创建JsonObject对象
                    JSONObject jsonObject;
                    // Stays empty when the JSON has no "type" or fails to parse, and then none of
                    // the type branches below match.
                    String callType = "";
                    try {
                        jsonObject = new JSONObject(jsonString);
                        // 判断是否存在 "type" 字段
                        if (jsonObject.has("type")) {
                            callType = jsonObject.getString("type");
                            Logger.log(Log.DEBUG, "SipCallScreenActivity.receiver  webRTC  callType = " + callType);
                        }
                    } catch (JSONException e) {
                        Logger.log(Log.ERROR, "SipCallScreenActivity.receiver  webRTC  JSONException e-->" + e.toString());
                        e.printStackTrace();
                    }

                    Logger.log(Log.DEBUG, "SipCallScreenActivity.receiver  webRTC  Bean.getCallType-->" + mWebRTCMsgBean.getCallType());

                    //注册sip
                    if (StringUtil.isNotEmpty(callType) && callType.equals("sip_registe")) {
                        isAnswered = true;
                        String toCallNum = "";
                        try {
                            jsonObject = new JSONObject(jsonString);
                            if (jsonObject.has("sipAccount")) {
                                toCallNum = jsonObject.getString("sipAccount");
                                Logger.log(Log.DEBUG, "SipCallScreenActivity.receiver  webRTC  toCallMun = " + toCallNum);
                            }
                        } catch (JSONException e) {
                            Logger.log(Log.ERROR, "SipCallScreenActivity.receiver  webRTC  JSONException e-->" + e.toString());
                            e.printStackTrace();
                        }

                        if (StringUtil.isNotEmpty(callDirection) && callDirection.equals("call") && StringUtil.isNotEmpty(toCallNum)) {
                            promptText.setText(getAppContext().getResources().getString(R.string.is_ringing));
                            isRinging = true;
                            contactNameView.setText(toCallNum);
                            // Numbers that sipAudioCallDynamicList marks true are hidden from the
                            // screen; this same check is repeated wherever the shown number can
                            // change.
                            if (AppContext.sipAudioCallDynamicList.containsKey(contactNameView.getText())) {
                                boolean isDynamic = AppContext.sipAudioCallDynamicList.get(contactNameView.getText());
                                Logger.log(Log.DEBUG, "kqd1012==isDynamic-->" + isDynamic);
                                if (isDynamic) {
                                    contactNameView.setVisibility(View.GONE);
                                }
                            }
                        }

                    } else if (StringUtil.isNotEmpty(callType) && callType.equals("no_sip")) {
                        ToastUtil.show(getAppContext().getResources().getString(R.string.has_no_sip_account));
                        setExclude();
                        finish();
                    } else if (StringUtil.isNotEmpty(callType) && callType.equals("sip_calling")) {
                        String sipCallingFromUserBusy = AppContext.getAppContext().getSharedPreferences(AccountHelper.PREFS_NAME, 0).getString("sip_calling_fromUser_busy", "");
                        Logger.log(Log.DEBUG, "kqdsip==SipCallScreenActivity==--sipCallingFromUserBusy==" + sipCallingFromUserBusy);
                        // 不是忙線時更新來電者資料
                        if (getInstance() == null || !StringUtil.isNotEmpty(sipCallingFromUserBusy)) {
                            String from = StringUtil.toBareJid(msg.getFromSubJid());
                            if (from != null) {
                                from = from.toLowerCase(Locale.ENGLISH);
                            }
                            userJid = from;
                            loadUserInfo(userJid);
                        }
                    } else if (StringUtil.isNotEmpty(callType) && callType.equals("reject")) {
                        isRejected = true;
                        Toast.makeText(getApplicationContext(),
                                getAppContext().getResources().getString(R.string.peer_rejected), Toast.LENGTH_SHORT).show();
                        setExclude();
                        recordState = SipCallRecord.Status.SipCallRecordStatusCallOutReject_2.getCode();
                        saveCallRecord(true);
                    } else if (StringUtil.isNotEmpty(callType) && callType.equals("hungup")) {
                        // 需要通知且尚未接聽時推送未接來電通知
                        if (needNotice && !isAnswered) {
                            IMMessage chatMessage = new IMMessage();
                            chatMessage.setType(0);
                            chatMessage.setNickName(UserDao.getInstance(context).getNickName(StringUtil.toBareJid(userJid)));
                            chatMessage.setJid(userJid);
                            chatMessage.setUserName(StringUtil.getUserName(userJid));
                            chatMessage.setTime(DateUtil.now());
                            Conversation conversation = ConversationDao.getInstance(AppContext.getAppContext())
                                    .getConversation(userJid);
                            Integer unReadCount = RosterManager.getInstance(AppContext.getAppContext())
                                    .getUnreadCount(userJid);
                            NotificationHelper.getInstance(AppContext.getAppContext()).postNotificationIfNeeded(
                                    R.drawable.notification_icon,
                                    R.mipmap.ic_launcher,
                                    getAppContext().getResources().getString(
                                            R.string.unresponse_phone),
                                    getAppContext().getResources().getString(
                                            R.string.unresponse_phone_call),
                                    ChatActivity.class,
                                    userJid, NotificationHelper.NotificationType.chat, unReadCount, chatMessage, conversation, true);
                        }
                        String from = StringUtil.toBareJid(msg.getFromSubJid());
                        if (from != null) {
                            from = from.toLowerCase(Locale.ENGLISH);
                        }
                        Logger.log(Log.DEBUG, "mvt==from here" + userJid + "    message.getFromSubJid()" + msg.getFromSubJid());
                        userJid = from;
                        // The final chat entry is written only when the normalized sender equals
                        // the raw getFromSubJid() value. A positive chronometer gives
                        // "hungup_fromother" with that many seconds, for example 125 for "02:05";
                        // otherwise "canceled_fromother" with 0.
                        if (StringUtil.isNotEmpty(userJid) && userJid.equals(msg.getFromSubJid())) {
                            int chronometerSeconds = getChronometerSeconds(mElapsedTime);
                            if (chronometerSeconds > 0) {
                                hungUpBySelf = true;
                                ((AppContext) getApplication()).saveFinalwebRTCSIPMessage(userJid, "hungup_fromother", chronometerSeconds, 2);
                            } else {
                                hungUpBySelf = true;
                                ((AppContext) getApplication()).saveFinalwebRTCSIPMessage(userJid, "canceled_fromother", 0, 2);
                            }
                        }
                        String sendIntent = MessageParser.parse(msg.getContent()).getId();
                        setSendIntent(sendIntent);
                        hangUp();
                        // When the app is in the foreground the service-side hang-up toast is
                        // turned off, since this screen already handles the hang-up.
                        if (isRunningForeground(AppContext.getAppContext())) {
                            LinphoneService.showHangUpToast = false;
                        }
                    }
                }
            } else if (action != null && "sip.callStateChanged".equals(action)) {
                String state = intent.getStringExtra("state");
                callState = intent.getStringExtra("state");
                Logger.log(Log.DEBUG, "kqd0326--SIP_CALL_STATE_CHANGED--action--" + action + "--state--" + state + "--Call.State.IncomingReceived.toString()--" + Call.State.IncomingReceived.toString());
                // Handles the End and Released states. A peer the user has blocked gets a
                // one-second delay and no record from here. Otherwise the screen is excluded from
                // recents and, unless a forced logout is flagged, shows the toast, sends the
                // evaluation broadcast and finishes.
                if (state == Call.State.End.toString() || state == Call.State.Released.toString()) { //掛斷的時候返回之前的頁面
                    Logger.log(Log.DEBUG, "kqd0708===recordState==00==" + recordState);
                    boolean isBlackBySelf = false;
                    if (StringUtil.isNotEmpty(userJid)) {
                        User chatUser = UserDao.getInstance(getAppContext()).getUser(userJid);
                        isBlackBySelf = chatUser != null && chatUser.getBlockState() == 1;
                    }
                    if (isBlackBySelf) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setExclude();
                                finish();
                            }
                        }, 1000); // 延遲1秒
                    } else {
                        setExclude();
                        if (!isforcelogout) {
                            if (LinphoneService.showHangUpToast && !hungUpLocally) {
                                Toast.makeText(getApplicationContext(),
                                        getAppContext().getResources().getString(R.string.the_other_party_has_hung_up), Toast.LENGTH_SHORT).show();
                            }

                            // For an incoming call the normalized display name becomes the
                            // evaluation call id; setSendIntent falls back to this same value when
                            // it gets no id and no caller Jid.
                            String sendIntent = StringUtil.isNotEmpty(callDirection) && callDirection.equals("inComing") && StringUtil.isNotEmpty(displayName) ? StringUtil.normalize(displayName) : "";
                            setSendIntent(sendIntent);
                            Logger.log(Log.DEBUG, "kqd0708===recordState==" + recordState);
                            // Saves a record only if no other path has already set recordState, so
                            // a call ended from this screen is not recorded twice.
                            if (recordState == -1) {
                                hangUp();
                            }
                            finish();
                        }
                    }
                } else if (state == Call.State.Connected.toString()) {
                    isAnswered = true;
                    IMMessage msg = (IMMessage) intent.getParcelableExtra("immessage.key");
                    if (msg != null) {
                        String sendIntent = MessageParser.parse(msg.getContent()).getId();
                        setSendIntent(sendIntent);
                    }

                    voiceAnimation.setVisibility(View.VISIBLE);
                    mElapsedTime.setVisibility(View.VISIBLE);
                    // The base is set to elapsedRealtime so the chronometer counts from zero at
                    // connect, and getChronometerSeconds then reads the true talk time.
                    mElapsedTime.setBase(SystemClock.elapsedRealtime());
                    mElapsedTime.stopTimer();//先停止計時器
                    mElapsedTime.setFormat("%s");
                    mElapsedTime.startTimer();
                    // startTime uses the same "yyyy-MM-dd HH:mm:ss" pattern as endTime, so both
                    // upload as comparable local timestamps.
                    SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    startTime = sd.format(new Date());
                    isConnected = true;
                    if (countdownTimer != null) {
                        countdownTimer.cancel();
                        countdownTimer = null;
                    }
                    if (countdownTask != null) {
                        countdownTask.cancel();
                        countdownTask = null;
                    }
                    promptText.setVisibility(View.GONE);
                    promptText.setText("");
                    isRinging = false;
                    voiceAnimation.setVisibility(View.VISIBLE);
                } else if (state == Call.State.OutgoingRinging.toString()) {
                    promptText.setText(getAppContext().getResources().getString(R.string.is_ringing));
                    isRinging = true;
                } else if (state == Call.State.StreamsRunning.toString()) {
                    // 通話建立後發送待發的 DTMF
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            sendPendingDtmf();
                        }
                    }).start();
                } else if (state == Call.State.OutgoingProgress.toString()
                        && StringUtil.isNotEmpty(callDirection) && callDirection.equals("call")
                        && StringUtil.isEmpty(contactNameView.getText()) && LinphoneManager.getCore() != null) {
                    // 外撥時若尚未顯示號碼，從當前通話取得
                    Call call = LinphoneManager.getCore().getCurrentCall();
                    if (call != null) {
                        String to = CallManager.getInstance().getRemoteNumber(call);
                        if (StringUtil.isNotEmpty(to)) {
                            contactNameView.setText(to);
                            if (AppContext.sipAudioCallDynamicList.containsKey(contactNameView.getText())) {
                                boolean isDynamic = AppContext.sipAudioCallDynamicList.get(contactNameView.getText());
                                Logger.log(Log.DEBUG, "kqd1012==isDynamic-->" + isDynamic);
                                if (isDynamic) {
                                    contactNameView.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }
            }
        }
    };
    /**
     * Makes the first onPause special: with needCancel set, that first pause only clears this flag
     * and opens no floating window.
     */
    public boolean isFirstPause = true;
    /**
     * Reacts to Bluetooth headset connect and disconnect. A connect routes audio to the headset
     * and relabels the speaker button. A disconnect turns the speaker off, switches to phone mode
     * and asks audioRouteHandler for the earpiece state.
     */
    public BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {
                CallManager callManager = CallManager.getInstance();
                // A missing extra counts as disconnected, so an incomplete broadcast falls back to
                // the earpiece.
                int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, BluetoothHeadset.STATE_DISCONNECTED);
                if (state == BluetoothHeadset.STATE_CONNECTED) {
                    Logger.log(Log.DEBUG, "mvt==\u85cd\u7259\u8033\u6a5f\u5df2\u9023\u63a5");
                    audioRoute = 3;
                    speakerText.setText(getAppContext().getResources().getString(R.string.type_bluetooth));
                    speakerIcon.setImageResource(R.drawable.ic_32_volume_bluetooth);
                    ToastUtil.showInfo(context.getResources().getString(R.string.sip_volumemode_bluetooth));
                    callManager.setAudioMode("ear");
                    callManager.setBluetoothEnabled(true);
                } else if (state == BluetoothHeadset.STATE_DISCONNECTED) {
                    callManager.setSpeakerEnabled(false);
                    callManager.setAudioMode("phone");
                    audioRouteHandler.sendEmptyMessage(1);
                    speakerOn = false;
                }
            }
        }
    };
    //监听系统充电状态
    public BroadcastReceiver powerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals(Intent.ACTION_POWER_CONNECTED)) {
                // 充电中
                Logger.log(Log.DEBUG, "mvt\u5145\u96fb\u4e2d");
            } else if (action != null && action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
                // 停止充电
                Logger.log(Log.DEBUG, "mvt\u505c\u6b62\u5145\u96fb");
            }
        }
    };
    // 每秒觸發一次網速更新
    public TimerTask speedTask = new TimerTask() {
        @Override
        public void run() {
            speedHandler.sendEmptyMessage(0);
        }
    };
    /**
     * Created on the thread that builds the activity; a message with what == 1 makes it send the
     * pending DTMF segments.
     */
    public Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                sendPendingDtmf();
            }
        }
    };

    /**
     * Static so another component can set the caller Jid before this screen resumes.
     */
    public static void setPendingUserJid(String jid) {
        SipCallScreenActivity.pendingUserJid = jid;
    }

    /**
     * The order of steps matters. The window flags come before setContentView so the screen shows
     * over the lock screen, and speedHandler is built before speedTimer starts, since the first
     * tick fires at once. parseIntent runs before initView and init, which read callDirection,
     * contact, userJid and displayName.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs first so a peer-busy code left by the caller ends this screen after a three-second
        // toast.
        otherIsInCall();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        // A global flag that the rest of the app can read while this screen is alive; onDestroy
        // clears it.
        AppContext.isInSiplCall = true;
        setTranslucentStatus();
        // Plays the ringtone only for an active incoming call that the service has not already
        // announced.
        if (LinphoneService.incomingCallActive && !LinphoneService.incomingCallNotified) {
            RingtonePlayer.getInstance(getAppContext().getApplicationContext()).play(true);
        }
        setContentView(R.layout.sip_call_view);
        appContext.registerWebRTCReceiver();
        // Clears the "app_task_removed" preference whenever a call screen opens.
        SharedPrefs.getInstance(context).putBoolean("app_task_removed", false);
        // 取得藍牙裝置代理
        BluetoothAdapter.getDefaultAdapter().getProfileProxy(this, bluetoothProfileListener,
                BluetoothProfile.HEADSET);

        // Request code 65 marks the microphone request; onRequestPermissionsResult shows the
        // settings dialog if it is denied.
        PermissionUtil.request(this, Manifest.permission.RECORD_AUDIO, 65);
        instance = this;
        Intent intent = getIntent(); // 電話通訊資料
        IntentFilter intentFilter = new IntentFilter();
        // This action string is the value of BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED,
        // which bluetoothReceiver compares against.
        intentFilter.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
        registerReceiver(bluetoothReceiver, intentFilter);

        // Formats the bandwidths with "#.##" under Locale.US so Float.parseFloat always sees a '.'
        // decimal point; for example 12.3456 becomes "12.35" and then 12.35. Nothing is updated
        // while there is no current call or no audio stats.
        speedHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                //当前活动通话
                Call call = LinphoneManager.getCore().getCurrentCall();
                if (call != null && call.getAudioStats() != null) {
                    CallStats audioStats = call.getAudioStats();
                    DecimalFormat decimalFormat = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
                    downloadSpeed = Float.parseFloat(decimalFormat.format(audioStats.getDownloadBandwidth()));
                    uploadSpeed = Float.parseFloat(decimalFormat.format(audioStats.getUploadBandwidth()));
                    uploadSpeedView.setText(getAppContext().getResources().getString(R.string.upload_speed) + ":" + uploadSpeed + "KB/s");
                    downloadSpeedView.setText(getAppContext().getResources().getString(R.string.download_speed) + " : " + downloadSpeed + "KB/s");
                }
            }
        };
        speedTimer = new Timer();
        speedTimer.schedule(speedTask, 0, 1000);
        registerCallReceiver();
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        registerHeadsetPlugReceiver();
        bindNotifyService();
        parseIntent(intent);

        initView();
        init();

        // A call already answered elsewhere skips the incoming buttons and is answered right away.
        if (inCall) {
            inCallLayout.setVisibility(View.VISIBLE);
            incomingLayout.setVisibility(View.GONE);
            answerCall();
        }
    }

    /**
     * receiverCode 201 is the peer-busy code that saveCallRecord, the hang-up paths and onDestroy
     * also check; here it closes the screen after a toast.
     */
    public void otherIsInCall() { //被叫方用戶忙線
        if (AppContext.receiverCode == 201) {
            Logger.log(Log.DEBUG, "\u5c0d\u65b9\u901a\u8a71\u4e2d");
            runOnUiThread(() -> showPeerBusyAndFinish());
        }
    }

    /**
     * Used when the system phone is in a call; the work is posted to the UI thread so any thread
     * may call it.
     */
    public void systemPhoneInCall() {
        Logger.log(Log.DEBUG, "\u7cfb\u7d71\u96fb\u8a71\u901a\u8a71\u4e2d");
        runOnUiThread(() -> hangUpForSystemCall());
    }

    /**
     * The toast is shown first and the screen closes three seconds later so the user can read it.
     */
    private void showPeerBusyAndFinish() {
        ToastUtil.show(context.getResources().getString(R.string.The_other_party_is_on_a_call));

        // 設置延遲退出
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 3000); // 3000毫秒 = 3秒
    }

    /**
     * After three seconds, an unanswered incoming call with a zero chronometer is rejected exactly
     * as the reject button does; otherwise the call is hung up like the in-call hang-up button.
     */
    private void hangUpForSystemCall() {
        ToastUtil.show(context.getResources().getString(R.string.The_other_party_is_on_a_call));
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                int chronometerSeconds = getChronometerSeconds(mElapsedTime);
                //來電且尚未接聽：拒接
                if (StringUtil.isNotEmpty(callDirection) && callDirection.equals("inComing") && !isAnswered && chronometerSeconds <= 0) {
                    hungUpBySelf = true;
                    mElapsedTime.setVisibility(View.GONE);
                    mElapsedTime.stopTimer();
                    // Without a Jid the reject cannot be sent yet, so isNeedSave is raised on the
                    // application and the retry runnable below tries again with the cached caller.
                    if (StringUtil.isNotEmpty(userJid)) {
                        sendMsgToUser("reject", userJid, "sip");
                        ((AppContext) getApplication()).saveFinalwebRTCSIPMessage(userJid, "reject_fromself", 0, 2);
                        rejectSent = true;
                    } else {
                        ((AppContext) getApplication()).isNeedSave = true;
                        rejectSent = false;
                    }

                    SharedPreferences preferences = AppContext.getAppContext().getSharedPreferences(AccountHelper.PREFS_NAME,
                            Context.MODE_PRIVATE);
                    // 尚未取得來電者 Jid 時每秒重試，最多 5 次
                    Runnable checkJidRunnable = new Runnable() {
                        public int attemptCount = 0; // 循环计数器

                        @Override
                        public void run() {
                            if (StringUtil.isNotEmpty(StringUtil.getUserName(preferences.getString("sip_calling_fromUser", "")))) {
                                Logger.log(Log.DEBUG, "hwx\u6709JID");
                                userJid = preferences.getString("sip_calling_fromUser", "");

                                sendMsgToUser("reject", userJid, "sip");
                                ((AppContext) getApplication()).saveFinalwebRTCSIPMessage(userJid, "reject_fromself", 0, 2);
                                IMMessage chatMessage = new IMMessage();
                                chatMessage.setType(0);
                                chatMessage.setNickName(UserDao.getInstance(context)
                                        .getNickName(StringUtil.toBareJid(preferences.getString("sip_calling_fromUser", ""))));
                                chatMessage.setJid(preferences.getString("sip_calling_fromUser", ""));
                                chatMessage.setUserName(StringUtil.getUserName(preferences.getString("sip_calling_fromUser", "")));
                                chatMessage.setTime(DateUtil.now());
                                Conversation conversation = ConversationDao.getInstance(AppContext.getAppContext())
                                        .getConversation(preferences.getString("sip_calling_fromUser", ""));
                                Integer unReadCount = RosterManager.getInstance(AppContext.getAppContext())
                                        .getUnreadCount(preferences.getString("sip_calling_fromUser", ""));
                                NotificationHelper.getInstance(AppContext.getAppContext()).postNotification(
                                        R.drawable.notification_icon,
                                        R.mipmap.ic_launcher,
                                        getAppContext().getResources().getString(
                                                R.string.unresponse_phone),
                                        getAppContext().getResources().getString(
                                                R.string.unresponse_phone_call),
                                        ChatActivity.class,
                                        preferences.getString("sip_calling_fromUser", ""), NotificationHelper.NotificationType.chat, unReadCount, chatMessage, conversation);
                                rejectSent = true;
                            } else if (++attemptCount < 5) {
                                // A retry is scheduled only while the screen instance still
                                // exists.
                                if (getInstance() != null) {
                                    audioRouteHandler.postDelayed(this, 1000); // 1000毫秒延迟
                                }
                            } else {
                                // 达到最大尝试次数，退出循环
                                Log.d("Runnable", "Reached maximum check count (5)");
                            }
                        }
                    };

                    //是否在拒绝未接听电话的时候发送未接听消息
                    if (appInBackground || isLocked || needNotice || !isRunningForeground(AppContext.getAppContext())) {
                        if (!rejectSent) {
                            audioRouteHandler.postDelayed(checkJidRunnable, 1000);
                        } else {
                            IMMessage chatMessage = new IMMessage();
                            chatMessage.setType(0);
                            chatMessage.setNickName(UserDao.getInstance(context)
                                    .getNickName(StringUtil.toBareJid(preferences.getString("sip_calling_fromUser", ""))));
                            chatMessage.setJid(preferences.getString("sip_calling_fromUser", ""));
                            chatMessage.setUserName(StringUtil.getUserName(preferences.getString("sip_calling_fromUser", "")));
                            chatMessage.setTime(DateUtil.now());
                            Conversation conversation = ConversationDao.getInstance(AppContext.getAppContext())
                                    .getConversation(preferences.getString("sip_calling_fromUser", ""));
                            Integer unReadCount = RosterManager.getInstance(AppContext.getAppContext())
                                    .getUnreadCount(preferences.getString("sip_calling_fromUser", ""));
                            NotificationHelper.getInstance(AppContext.getAppContext()).postNotification(
                                    R.drawable.notification_icon,
                                    R.mipmap.ic_launcher,
                                    getAppContext().getResources().getString(
                                            R.string.unresponse_phone),
                                    getAppContext().getResources().getString(
                                            R.string.unresponse_phone_call),
                                    ChatActivity.class,
                                    preferences.getString("sip_calling_fromUser", ""), NotificationHelper.NotificationType.chat, unReadCount, chatMessage, conversation);
                        }
                    }
                    // The in-reject code is set before hangUp so the record is not derived from
                    // the duration.
                    recordState = SipCallRecord.Status.SipCallRecordStatusCallInReject_302.getCode();
                    hangUp();
                    finish();
                } else {
                    // 通話中或外撥：掛斷
                    hungUpBySelf = true;
                    hungUpLocally = true;
                    mElapsedTime.setVisibility(View.GONE);
                    mElapsedTime.stopTimer();
                    IMMessage imMsg = null;
                    // When the peer-busy code 201 is set, no "hungup" message is sent, since the
                    // peer never took part in the call.
                    if (StringUtil.isNotEmpty(userJid) && AppContext.receiverCode != 201) {
                        imMsg = sendMsgToUser("hungup", userJid, "sip");
                    }
                    //在掛斷的時候需要保存sip打電話通訊記錄 [外撥通話]
                    if (StringUtil.isNotEmpty(callDirection) && callDirection.equals("call") && !isConnected) {
                        ((AppContext) getApplication()).saveFinalwebRTCSIPMessage(userJid, "canceled_fromself", 0, 2);
                    }
                    String sendIntent = imMsg != null ? MessageParser.parse(imMsg.getContent()).getId() : "";
                    setSendIntent(sendIntent);
                    hangUp();
                    finish();
                }
            }
        }, 3000); // 3000毫秒 = 3秒
    }

    /**
     * Hides the task from recents only when it is this activity's task and the activity's declared
     * taskAffinity is "com.raltarel.civetphone.float". Below Android Q the id comes from
     * RecentTaskInfo.id; from Q on it comes from taskId.
     */
    public void setExclude() {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.AppTask> appTasks = am.getAppTasks();
        for (ActivityManager.AppTask task : appTasks) {//遍历所有存活的 task
            ActivityManager.RecentTaskInfo info = task.getTaskInfo();
            int id = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? info.id : info.taskId;
            if (getTaskId() == id) {//判断当前 task
                try {
                    ActivityInfo activityInfo = getPackageManager().getActivityInfo(getComponentName(),
                            PackageManager.GET_META_DATA);
                    // Only the copy of this activity running under the floating-window task
                    // affinity is hidden from recents; an instance in the normal task stays
                    // listed.
                    if (activityInfo.taskAffinity.equals("com.raltarel.civetphone.float")) {
                        task.setExcludeFromRecents(true);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sets the screen for the call direction. An outgoing call shows the dialed number, or the
     * remote number of Linphone's current call, and starts the 60-second connect countdown. An
     * incoming call shows the display name and the answer and reject buttons.
     */
    public final void init() {
        if (StringUtil.isNotEmpty(callDirection) && callDirection.equals("call")) { // 顯示外撥通話
            if (StringUtil.isNotEmpty(contact)) {
                contactNameView.setText(contact);
                if (AppContext.sipAudioCallDynamicList.containsKey(contactNameView.getText())) {
                    boolean isDynamic = AppContext.sipAudioCallDynamicList.get(contactNameView.getText());
                    Logger.log(Log.DEBUG, "kqd1012==isDynamic-->" + isDynamic);
                    if (isDynamic) {
                        contactNameView.setVisibility(View.GONE);
                    }
                }
                // DTMF segments after ',' or ';' in the dialed string are kept for sendPendingDtmf
                // once media streams run.
                dtmfList = parseDtmfList(contact);
            } else if (LinphoneManager.getCore() != null) {
                Call call = LinphoneManager.getCore().getCurrentCall();
                if (call != null) {
                    String to = CallManager.getInstance().getRemoteNumber(call);
                    if (StringUtil.isNotEmpty(to)) {
                        contactNameView.setText(to);
                        if (AppContext.sipAudioCallDynamicList.containsKey(contactNameView.getText())) {
                            boolean isDynamic = AppContext.sipAudioCallDynamicList.get(contactNameView.getText());
                            Logger.log(Log.DEBUG, "kqd1012==isDynamic-->" + isDynamic);
                            if (isDynamic) {
                                contactNameView.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
            inCallLayout.setVisibility(View.VISIBLE);
            incomingLayout.setVisibility(View.GONE);
            promptText.setVisibility(View.VISIBLE);
            promptText.setText(getAppContext().getResources().getString(R.string.is_connecting));
            // The timeout runs on the Timer thread, so the hang-up work is moved to the UI thread.
            // It only acts if the call never connected: it sends "hungup", saves "no_response",
            // records the not-accepted code, hangs up and finishes.
            startCountdown(new TimeUpCallback() {
                @Override
                public void onTimeUp() {
                    Logger.log(Log.DEBUG, "kqd1212===onTimeUp===");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 倒數結束仍未接通則掛斷並記錄無應答
                            if (!isConnected) {
                                if (StringUtil.isNotEmpty(userJid)) {
                                    sendMsgToUser("hungup", userJid, "sip");
                                    ((AppContext) getApplication()).saveFinalwebRTCSIPMessage(userJid, "no_response", 0, 2);
                                }
                                recordState = SipCallRecord.Status.SipCallRecordStatusCallOutNotAccept_3.getCode();
                                hangUp();
                                finish();
                            }
                        }
                    });
                }
            });
        } else if (StringUtil.isNotEmpty(callDirection) && callDirection.equals("inComing")) { // 顯示來電通話
            if (StringUtil.isNotEmpty(displayName)) {
                contactNameView.setText(displayName);
            }
            inCallLayout.setVisibility(View.GONE);
            incomingLayout.setVisibility(View.VISIBLE);
            promptText.setVisibility(View.VISIBLE);
            promptText.setText(getAppContext().getResources().getString(R.string.invites_you_to_audio_call));
        }

        // Repeats the hidden-number check after the layout is chosen, since either branch may have
        // changed the shown number.
        Map<String, Boolean> sipAudioCallDynamicList = AppContext.sipAudioCallDynamicList;
        if (sipAudioCallDynamicList != null && sipAudioCallDynamicList.size() > 0 && StringUtil.isNotEmpty(contactNameView.getText())
                && AppContext.sipAudioCallDynamicList.containsKey(contactNameView.getText())) {
            boolean isDynamic = AppContext.sipAudioCallDynamicList.get(contactNameView.getText());
            Logger.log(Log.DEBUG, "kqd1012==isDynamic-->" + isDynamic);
            if (isDynamic) {
                contactNameView.setVisibility(View.GONE);
            }
        }
        // Cached so saveCallRecord has the local user even if the account lookup fails later;
        // saveCallRecord reloads it when it is empty.
        localUser = StringUtil.normalize(AccountHelper.getInstance(context).getUserName());
    }

    /**
     * Copies the launch extras into fields; the defaults are call type 1, needNotice true, and
     * false for needCancel, appInBackground and InCall.
     */
    public final void parseIntent(Intent intent) {
        sipCallType = intent.getIntExtra("call_type", 1);
        Logger.log(Log.DEBUG, "kqd0620---call_type---" + sipCallType);
        callDirection = intent.getStringExtra("from");
        contact = intent.getStringExtra("contact");
        needCancel = intent.getBooleanExtra("needCancel", false);
        displayName = intent.getStringExtra("displayName");
        userJid = intent.getStringExtra("userJid");
        //來電只有顯示名稱沒有 Jid 時，從通話清單查找
        if (StringUtil.isEmpty(userJid) && StringUtil.isNotEmpty(displayName) && StringUtil.isNotEmpty(callDirection) && callDirection.equals("inComing")) {
            Map<String, String> sipAudioCallList = AppContext.sipAudioCallList;
            if (sipAudioCallList != null && sipAudioCallList.size() > 0 && AppContext.sipAudioCallList.containsKey(displayName)) {
                userJid = AppContext.sipAudioCallList.get(displayName);
            }
        }
        // Publishes the remote Jid to the service as soon as it is known, even before the call is
        // answered.
        LinphoneService.remoteJid = userJid;
        needNotice = intent.getBooleanExtra("needNotice", true);
        appInBackground = intent.getBooleanExtra("appInBackground", false);
        String sipCallingFromUser = AppContext.getAppContext().getSharedPreferences(AccountHelper.PREFS_NAME, 0)
                .getString("sip_calling_fromUser", "");
        //從通知開啟時未提供 Jid，從 preferences 拿值
        if (StringUtil.isNotEmpty(callDirection) && callDirection.equals("inComing") && StringUtil.isEmpty(userJid) && StringUtil.isNotEmpty(sipCallingFromUser)) {
            userJid = sipCallingFromUser;
        }
        inCall = intent.getBooleanExtra("InCall", false);
        intent.getBooleanExtra("needRing", false);
    }

    /**
     * Parses the chronometer text rather than keeping a clock. Seven characters are read as
     * H:MM:SS, so "1:02:03" gives 3723, and five as MM:SS, so "02:05" gives 125. Any other length
     * gives 0, including an empty text and an eight-character text such as "10:00:00".
     */
    public static int getChronometerSeconds(MyChronometer chronometer) { //获取计时器的秒数
        String chronometerText = chronometer.getText().toString();
        int totalSeconds = 0;
        if (chronometerText.length() == 7) {
            String[] timeElements = chronometerText.split(":");
            int hours = Integer.parseInt(timeElements[0]);
            int minutes = Integer.parseInt(timeElements[1]);
            int seconds = Integer.parseInt(timeElements[2]);

            totalSeconds = hours * 3600 + minutes * 60 + seconds;
        } else if (chronometerText.length() == 5) {
            String[] timeElements = chronometerText.split(":");
            int minutes = Integer.parseInt(timeElements[0]);
            int seconds = Integer.parseInt(timeElements[1]);

            totalSeconds = minutes * 60 + seconds;
        }
        return totalSeconds;
    }

    /**
     * initView 初始化view
     */
    public final void initView() {
        wholeLayout = (LinearLayout) findViewById(R.id.whole_show_layout);
        contactNameView = (TextView) findViewById(R.id.contact_name);
        hangUpButton = (FrameLayout) findViewById(R.id.reject_imageview_incall);
        hangUpButton.setOnClickListener(this);
        answerButton = (FrameLayout) findViewById(R.id.answer_imageview_incoming);
        answerButton.setOnClickListener(this);
        rejectButton = (FrameLayout) findViewById(R.id.reject_imageview_incoming);
        rejectButton.setOnClickListener(this);

        speakerIcon = (ImageView) findViewById(R.id.sip_speaker_img);
        microphoneIcon = (ImageView) findViewById(R.id.sip_micro_img);
        speakerText = (TextView) findViewById(R.id.sip_speaker_txt);
        microphoneText = (TextView) findViewById(R.id.sip_micro_txt);
        speakerButton = (FrameLayout) findViewById(R.id.speaker_imageview_incall);
        speakerButton.setOnClickListener(this);
        microphoneButton = (FrameLayout) findViewById(R.id.macrophone_imageview_incall);
        microphoneButton.setOnClickListener(this);
        incomingLayout = (LinearLayout) findViewById(R.id.show_incoming_btn_layout);
        inCallLayout = (LinearLayout) findViewById(R.id.incall_btn_layout);
        avatarView = (ImageView) findViewById(R.id.usericon);
        userNameView = (TextView) findViewById(R.id.userName);
        avatarBackground = (ImageView) findViewById(R.id.image_bg);
        mElapsedTime = (MyChronometer) findViewById(R.id.elapsedTime);
        promptText = (TextView) findViewById(R.id.invitePromptTv);
        dialKeyboardButton = (FrameLayout) findViewById(R.id.sec_dial_keyboard);
        dialKeyboardButton.setOnClickListener(dialKeyboardListener);

        // Runs as soon as the avatar and name views exist, so the caller shows before the rest of
        // the screen is set up.
        loadUserInfo(userJid);

        voiceAnimation = (LottieAnimationView) findViewById(R.id.voice_image);
        voiceAnimation.playAnimation();
        // Clears every notification of the app, such as the incoming-call notification that opened
        // this screen.
        if (needCancel) {
            NotificationManager someManager = (NotificationManager) AppContext.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (someManager != null) {
                someManager.cancelAll();
            }
        }
        floatButton = (ImageView) findViewById(R.id.float_btn);
        // Without the overlay permission the user is sent to the system page with request code 1,
        // handled in onActivityResult. With it, the Canstartfloat flag is claimed so only one
        // floating window starts, this task moves to the back and SipFloatService shows the call.
        floatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!Settings.canDrawOverlays(context)) {
                    Toast.makeText(context, "\u5f53\u524d\u65e0\u6743\u9650\uff0c\u8bf7\u6388\u6743", Toast.LENGTH_SHORT).show();
                    startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), 1);
                } else if (AppContext.Canstartfloat) {
                    AppContext.Canstartfloat = false;
                    moveTaskToBack(true);
                    Intent intent = new Intent(SipCallScreenActivity.this, SipFloatService.class);
                    intent.putExtra("jid", userJid);
                    startService(intent);
                }
            }
        });
        uploadSpeedView = (TextView) findViewById(R.id.uploadSpeed);
        downloadSpeedView = (TextView) findViewById(R.id.downloadSpeed);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Answering swaps the incoming buttons for the in-call controls and publishes the
            // caller Jid to the service before asking CallManager to answer.
            case R.id.answer_imageview_incoming: //接聽來電
                inCallLayout.setVisibility(View.VISIBLE);
                incomingLayout.setVisibility(View.GONE);
                voiceAnimation.setVisibility(View.VISIBLE);
                LinphoneService.remoteJid = userJid;
                answerCall();
                break;
            // Toggles the microphone. The flag, label and icon change together with CallManager,
            // so the UI and the audio state stay in step.
            case R.id.macrophone_imageview_incall:
                if (microphoneOn) {
                    microphoneOn = false;
                    microphoneText.setText(getAppContext().getResources().getString(R.string.type_mute));
                    microphoneIcon.setImageResource(R.drawable.sip_micro_off);
                    CallManager.getInstance().setMicrophoneEnabled(false);
                } else {
                    microphoneOn = true;
                    microphoneText.setText(getAppContext().getResources().getString(R.string.microphone_on));
                    microphoneIcon.setImageResource(R.drawable.sip_micro);
                    CallManager.getInstance().setMicrophoneEnabled(true);
                }
                break;
            // In-call hang-up, which also cancels an outgoing call. "canceled_fromself" is saved
            // only for an outgoing call that never connected; the record code is derived from
            // direction and duration by saveCallRecord.
            case R.id.reject_imageview_incall: {
                hungUpBySelf = true;
                hungUpLocally = true;
                mElapsedTime.setVisibility(View.GONE);
                mElapsedTime.stopTimer();
                IMMessage imMsg = null;
                if (StringUtil.isNotEmpty(userJid) && AppContext.receiverCode != 201) {
                    imMsg = sendMsgToUser("hungup", userJid, "sip");
                }
                //在掛斷的時候需要保存sip打電話通訊記錄
                if (StringUtil.isNotEmpty(callDirection) && callDirection.equals("call") && !isConnected) {
                    ((AppContext) getApplication()).saveFinalwebRTCSIPMessage(userJid, "canceled_fromself", 0, 2);
                }

                String sendIntent = imMsg != null ? MessageParser.parse(imMsg.getContent()).getId() : "";
                setSendIntent(sendIntent);
                hangUp();
                finish();
                break;
            }
            // Rejects a ringing incoming call. The reject goes out now if the Jid is known;
            // otherwise the cached-caller retry sends it. A missed-call notification may follow,
            // the in-reject record code is set, and the call is hung up and the screen closed.
            case R.id.reject_imageview_incoming: {
                hungUpBySelf = true;
                mElapsedTime.setVisibility(View.GONE);
                mElapsedTime.stopTimer();
                if (StringUtil.isNotEmpty(userJid)) {
                    sendMsgToUser("reject", userJid, "sip");
                    ((AppContext) getApplication()).saveFinalwebRTCSIPMessage(userJid, "reject_fromself", 0, 2);
                    rejectSent = true;
                } else {
                    ((AppContext) getApplication()).isNeedSave = true;
                    rejectSent = false;
                }

                SharedPreferences preferences = AppContext.getAppContext().getSharedPreferences(AccountHelper.PREFS_NAME,
                        Context.MODE_PRIVATE);
                // 尚未取得來電者 Jid 時每秒重試，最多 5 次
                Runnable checkJidRunnable = new Runnable() {
                    public int attemptCount = 0; // 循环计数器

                    @Override
                    public void run() {
                        if (StringUtil.isNotEmpty(StringUtil.getUserName(preferences.getString("sip_calling_fromUser", "")))) {
                            Logger.log(Log.DEBUG, "hwx\u6709JID");
                            userJid = preferences.getString("sip_calling_fromUser", "");
                            sendMsgToUser("reject", userJid, "sip");
                            ((AppContext) getApplication()).saveFinalwebRTCSIPMessage(userJid, "reject_fromself", 0, 2);

                            IMMessage chatMessage = new IMMessage();
                            chatMessage.setType(0);
                            chatMessage.setNickName(UserDao.getInstance(context)
                                    .getNickName(StringUtil.toBareJid(preferences.getString("sip_calling_fromUser", ""))));
                            chatMessage.setJid(preferences.getString("sip_calling_fromUser", ""));
                            chatMessage.setUserName(StringUtil.getUserName(preferences.getString("sip_calling_fromUser", "")));
                            chatMessage.setTime(DateUtil.now());
                            Conversation conversation = ConversationDao.getInstance(AppContext.getAppContext())
                                    .getConversation(preferences.getString("sip_calling_fromUser", ""));
                            Integer unReadCount = RosterManager.getInstance(AppContext.getAppContext())
                                    .getUnreadCount(preferences.getString("sip_calling_fromUser", ""));
                            NotificationHelper.getInstance(AppContext.getAppContext()).postNotification(
                                    R.drawable.notification_icon,
                                    R.mipmap.ic_launcher,
                                    getAppContext().getResources().getString(
                                            R.string.unresponse_phone),
                                    getAppContext().getResources().getString(
                                            R.string.unresponse_phone_call),
                                    ChatActivity.class,
                                    preferences.getString("sip_calling_fromUser", ""), NotificationHelper.NotificationType.chat, unReadCount, chatMessage, conversation);
                            rejectSent = true;
                        } else if (++attemptCount < 5) {
                            if (getInstance() != null) {
                                audioRouteHandler.postDelayed(this, 1000); // 1000毫秒延迟
                            }
                        } else {
                            // 达到最大尝试次数，退出循环
                            Log.d("Runnable", "Reached maximum check count (5)");
                        }
                    }
                };

                //是否在拒绝未接听电话的时候发送未接听消息
                if (appInBackground || isLocked || needNotice || !isRunningForeground(AppContext.getAppContext())) {
                    if (!rejectSent) {
                        audioRouteHandler.postDelayed(checkJidRunnable, 1000);
                    } else {
                        IMMessage chatMessage = new IMMessage();
                        chatMessage.setType(0);
                        chatMessage.setNickName(UserDao.getInstance(context)
                                .getNickName(StringUtil.toBareJid(preferences.getString("sip_calling_fromUser", ""))));
                        chatMessage.setJid(preferences.getString("sip_calling_fromUser", ""));
                        chatMessage.setUserName(StringUtil.getUserName(preferences.getString("sip_calling_fromUser", "")));
                        chatMessage.setTime(DateUtil.now());
                        Conversation conversation = ConversationDao.getInstance(AppContext.getAppContext())
                                .getConversation(preferences.getString("sip_calling_fromUser", ""));
                        Integer unReadCount = RosterManager.getInstance(AppContext.getAppContext())
                                .getUnreadCount(preferences.getString("sip_calling_fromUser", ""));
                        NotificationHelper.getInstance(AppContext.getAppContext()).postNotification(
                                R.drawable.notification_icon,
                                R.mipmap.ic_launcher,
                                getAppContext().getResources().getString(
                                        R.string.unresponse_phone),
                                getAppContext().getResources().getString(
                                        R.string.unresponse_phone_call),
                                ChatActivity.class,
                                preferences.getString("sip_calling_fromUser", ""), NotificationHelper.NotificationType.chat, unReadCount, chatMessage, conversation);
                    }
                }

                recordState = SipCallRecord.Status.SipCallRecordStatusCallInReject_302.getCode();
                hangUp();
                finish();
                break;
            }
            // With a Bluetooth headset the user picks the route in AudioRouteDialog, which reports
            // back through audioRouteHandler. Otherwise the button toggles between speaker
            // (message 2) and earpiece in phone mode (message 1).
            case R.id.speaker_imageview_incall: {
                CallManager callManager = CallManager.getInstance();

                AudioRouteDialog audioRouteDialog = new AudioRouteDialog(this, audioRouteHandler, audioRoute);
                // 有藍牙耳機時讓用戶選擇輸出裝置
                if (isBluetoothHeadsetConnected()) {
                    audioRouteDialog.showDialog();
                    break;
                }
                if (!speakerOn) {
                    callManager.setSpeakerEnabled(true);
                    audioRouteHandler.sendEmptyMessage(2);
                    speakerOn = true;
                } else {
                    callManager.setSpeakerEnabled(false);
                    callManager.setAudioMode("phone");
                    audioRouteHandler.sendEmptyMessage(1);
                    speakerOn = false;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Applies a caller Jid handed over while the screen was paused, stops the floating window now
     * that the full screen is back, and registers the charger receiver.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (StringUtil.isNotEmpty(callDirection) && callDirection.equals("inComing")) {
            String jid = pendingUserJid;
            if (jid != null) {
                updateUserJidAndHead(jid);
                pendingUserJid = null;
            }
        }
        if (SipFloatService.running) {
            Intent intent = new Intent(context, SipFloatService.class);
            context.stopService(intent);
        }
        //充電廣播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        registerReceiver(powerReceiver, intentFilter);
    }

    /**
     * 依序發送 DTMF：',' 開頭直接發送，';' 開頭需用戶確認後再發送
     */
    public final void sendPendingDtmf() {
        synchronized (dtmfList) {
            for (int i = 0; i < dtmfList.size(); i++) {
                String callOutPhoneNum = dtmfList.get(i);
                if (callOutPhoneNum.startsWith(",")) {
                    sendDtmf(callOutPhoneNum.substring(1));
                    dtmfList.remove(i);
                    i--;
                } else if (callOutPhoneNum.startsWith(";")) {
                    String finalCallOutPhoneNum = callOutPhoneNum.substring(1);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new AlertDialogUtil(SipCallScreenActivity.this).showConfirmDialog(
                                    "",
                                    "\u662f\u5426\u53d1\u9001 " + finalCallOutPhoneNum,
                                    context.getResources().getString(R.string.cancel), context.getResources().getString(R.string.confirm), (dialog, which) -> {
                                        // Confirming sends the segment and resumes the scan on a
                                        // new thread, because sendDtmf sleeps. Cancelling only
                                        // dismisses, so the later segments stay in dtmfList until
                                        // sendPendingDtmf runs again.
                                        dialog.dismiss();
                                        new Thread(() -> {
                                            sendDtmf(finalCallOutPhoneNum);
                                            sendPendingDtmf();
                                        }).start();
                                    }, (dialog, which) -> dialog.dismiss()
                            );
                        }
                    });
                    dtmfList.remove(i);
                    return;
                }
            }
        }
    }

    /**
     * Filled by init from the dialed string and emptied by sendPendingDtmf; each entry keeps its
     * leading ',' or ';' to say whether it is sent at once or after confirmation.
     */
    public List<String> dtmfList = new ArrayList<>();

    /**
     * 获取需要发送的DTMF码
     *
     * @param callOutPhoneNum
     */
    public final List<String> parseDtmfList(String callOutPhoneNum) {
        List<String> callOutPhoneNumList = new ArrayList<>();
        if (!StringUtil.isNotEmpty(callOutPhoneNum)) {
            return callOutPhoneNumList;
        }
        Pattern pattern = Pattern.compile("[,;]");
        Matcher matcher = pattern.matcher(callOutPhoneNum);
        int startIndex = 0;
        String lastStr = "";
        while (matcher.find()) {
            // Searching from startIndex finds the separator the matcher just matched, so
            // firstIndex is its position in the string.
            int firstIndex = callOutPhoneNum.indexOf(matcher.group(), startIndex);

            if (startIndex > 0) {
                // 從上一個分隔符號開始截取
                int beginIndex = startIndex - 1;
                if (callOutPhoneNum.substring(beginIndex, firstIndex).length() > 1) {
                    callOutPhoneNumList.add(callOutPhoneNum.substring(beginIndex, firstIndex));
                }
            }
            // startIndex points just past the separator, so beginIndex = startIndex - 1 on the
            // next match puts that separator back at the front of the segment.
            startIndex = firstIndex + 1;
            //防止末端以, ;结尾
            if (StringUtil.isNotEmpty(callOutPhoneNum.substring(startIndex))) {
                lastStr = matcher.group() + callOutPhoneNum.substring(startIndex);
            } else {
                lastStr = "";
            }
        }
        if (StringUtil.isNotEmpty(lastStr)) {
            callOutPhoneNumList.add(lastStr);
            Logger.log(Log.DEBUG, "kqd0915==getSendDTMFList===callOutPhoneNum==L==lastStr==" + lastStr);
        }
        return callOutPhoneNumList;
    }

    /**
     * Sends one digit per call with a 1.1-second sleep after each, so a three-digit segment takes
     * about 3.3 seconds; callers run it off the UI thread, and an interrupted sleep is ignored.
     */
    public final void sendDtmf(String dtmf) {
        for (char digit : dtmf.toCharArray()) {
            Logger.log(Log.DEBUG, "sendDTMF sendStr:" + digit);
            CallManager.getInstance().sendDtmf(AppContext.getAppContext().getContentResolver(), digit);
            try {
                Thread.sleep(1100);
            } catch (Exception e) {
            }
        }
    }

    // 监听物理返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // 返回鍵改為縮小成懸浮窗
        if (!Settings.canDrawOverlays(context)) {
            Toast.makeText(context, "\u5f53\u524d\u65e0\u6743\u9650\uff0c\u8bf7\u6388\u6743", Toast.LENGTH_SHORT).show();
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), 1);
        } else if (AppContext.Canstartfloat) {
            AppContext.Canstartfloat = false;
            moveTaskToBack(true);
            Intent intent = new Intent(this, SipFloatService.class);
            intent.putExtra("jid", userJid);
            startService(intent);
        }
        return true;
    }

    /**
     * Code 65 is the microphone: when granted, audio is routed to a connected Bluetooth headset,
     * and when denied on API 23 or later the settings dialog is shown. Code 200 is
     * BLUETOOTH_CONNECT: when granted with a headset connected, it switches the route and the
     * speaker button to Bluetooth.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 65) {//麦克风录音授权
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (isBluetoothHeadsetConnected()) {
                    if (Build.VERSION.SDK_INT >= 31) {
                        PermissionUtil.request((Activity) context,
                                Manifest.permission.BLUETOOTH_CONNECT, 200);
                    }
                    CallManager.getInstance().routeToBluetooth();
                }
            } else if (Build.VERSION.SDK_INT >= 23) {
                showPermissionDialog(context.getResources().getString(R.string.audio_permission));
            }
        } else if (requestCode == 200) {//藍牙連接授权
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && isBluetoothHeadsetConnected()) {
                speakerText.setText(getAppContext().getResources().getString(R.string.type_bluetooth));
                speakerIcon.setImageResource(R.drawable.ic_32_volume_bluetooth);
                audioRoute = 3;
                CallManager.getInstance().routeToBluetooth();
            }
        }
    }

    /**
     * 注冊廣播：監聽新的 IM 消息與 SIP 通話狀態變化
     */
    public final void registerCallReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("roster.newmessage");
        intentFilter.addAction("sip.callStateChanged");
        AppContext.getLocalBroadcastManager().registerReceiver(callReceiver, intentFilter);
    }

    public static SipCallScreenActivity getInstance() {
        return instance;
    }

    /**
     * Tears the screen down. It restores the microphone and audio mode, clears the peer-busy code,
     * stops the ringtone and floating window, and leaves the Bluetooth proxy. It also unregisters
     * receivers, publishes the duration, clears cached caller data and stops timers and handlers.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        CallManager.getInstance().setMicrophoneEnabled(true);
        SharedPreferences preferences = getAppContext().getSharedPreferences(AccountHelper.PREFS_NAME,
                Context.MODE_PRIVATE);
        // Clears the stored "call_id" and resets receiverCode so the next call does not start with
        // the old peer-busy state.
        if (AppContext.receiverCode == 201) {
            Logger.log(Log.DEBUG, "\u9810\u9632\u4e0b\u6b21\u64a5\u6253\u88ab\u6b78\u9084");
            preferences.edit().putString("call_id", "").apply();
            AppContext.receiverCode = 0;
        }
        setExclude();
        LinphoneService.incomingCallNotified = false;
        RingtonePlayer.getInstance(AppContext.getAppContext()).stop();
        RingtonePlayer.getInstance(AppContext.getAppContext()).release();
        unregisterReceiver(powerReceiver);
        AppContext.isInSiplCall = false;
        // Publishes the final duration to the service before the chronometer view goes away with
        // the activity.
        LinphoneService.callDuration = getChronometerSeconds(mElapsedTime);

        if (SipFloatService.running) {
            Intent intent = new Intent(context, SipFloatService.class);
            context.stopService(intent);
        }
        unregisterReceiver(bluetoothReceiver);
        if (bluetoothHeadset != null) {
            BluetoothAdapter.getDefaultAdapter().closeProfileProxy(BluetoothProfile.HEADSET, bluetoothHeadset);
        }
        Logger.log(Log.DEBUG, "mvt===time==" + getChronometerSeconds(mElapsedTime));
        LinphoneManager.getCore().getCurrentCall();
        unbindNotifyService();
        // Clearing the instance here stops pending retry and delayed-finish runnables that check
        // getInstance() from acting on a destroyed screen.
        instance = null;
        if (callReceiver != null) {
            AppContext.getLocalBroadcastManager().unregisterReceiver(callReceiver);
        }
        callReceiver = null;

        if (headsetPlugReceiver != null) {
            context.unregisterReceiver(headsetPlugReceiver);
        }
        headsetPlugReceiver = null;
        // 清除來電者的缓存
        SharedPreferences sipPreferences = AppContext.getAppContext().getSharedPreferences(AccountHelper.PREFS_NAME, Context.MODE_PRIVATE);
        sipPreferences.edit().putString("sip_calling_fromUser", "").commit();
        sipPreferences.edit().putString("sip_calling_fromUser_busy", "").commit();
        // The static display-name-to-Jid and hidden-number maps belong to this call only and are
        // emptied.
        AppContext.sipAudioCallList.clear();
        AppContext.sipAudioCallDynamicList.clear();

        NotificationManager someManager = (NotificationManager) AppContext.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (someManager != null) {
            Logger.log(Log.DEBUG, "mvt==SipCallScreenActivity=onDestroy\u79fb\u9664\u901a\u77e5");
            // Cancels the notification whose id is the ordinal of the chat notification type.
            someManager.cancel(NotificationHelper.NotificationType.chat.ordinal());
        }
        isAnswered = false;
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
        }
        // Cancelling the timer and task stops the speed ticks; the handler callbacks are removed
        // below so no queued update touches the views.
        if (speedTimer != null) {
            speedTimer.cancel();
            speedTimer = null;
        }
        if (speedTask != null) {
            speedTask.cancel();
            speedTask = null;
        }
        audioManager.setMode(AudioManager.MODE_NORMAL);
        if (speedHandler != null) {
            speedHandler.removeCallbacksAndMessages(null);
            speedHandler = null;
        }
        // Removing the callbacks also drops any pending reject retries before the handler
        // reference is cleared.
        if (audioRouteHandler != null) {
            audioRouteHandler.removeCallbacksAndMessages(null);
            audioRouteHandler = null;
        }
    }

    //接聽來電
    public final void answerCall() {
        CallManager.getInstance().answer(false);
        isAnswered = true;
    }

    public HeadsetPlugReceiver headsetPlugReceiver;

    /**
     * 注冊耳機插拔的廣播
     */
    public final void registerHeadsetPlugReceiver() {
        System.out.println("kqd0103==registerHeadsetPlugReceiver===");
        headsetPlugReceiver = new HeadsetPlugReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(AudioManager.ACTION_HEADSET_PLUG);
        context.registerReceiver(headsetPlugReceiver, filter);
    }

    /**
     * The first tick comes after one second, then one every second. Each tick subtracts 1000 ms.
     * Prompt texts change only while the remaining time is above 0 and under 40000, from the 21st
     * tick (39000 left) on. On the 60th tick it reaches 0, and the task cancels itself, calls the
     * callback and clears the timer and task.
     */
    public final void startCountdown(final TimeUpCallback callback) {
        //外撥等待倒數，一分鐘撥不通就掛斷
        countdownTime = 60 * 1000;
        if (countdownTimer == null) {
            countdownTimer = new Timer();
        }
        if (countdownTask == null) {
            countdownTask = new TimerTask() {
                @Override
                public void run() {
                    countdownTime -= 1000;
                    Log.e("Countdown:::", "countdownTime" + countdownTime);
                    if (countdownTime > 0L && countdownTime < 40000L) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!isRinging) {
                                    promptText.setText(context.getResources().getString(R.string.sipcall_retry_later));
                                } else {
                                    promptText.setText(context.getResources().getString(R.string.sipcall_wait_answer));
                                }
                            }
                        });
                    }
                    if (countdownTime <= 0L) {
                        cancel(); // 取消计时器任务

                        callback.onTimeUp(); // 调用回调方法通知计时器任务完成
                        if (countdownTimer != null) {
                            countdownTimer.cancel();
                            countdownTimer = null;
                        }
                        if (countdownTask != null) {
                            countdownTask.cancel();
                            countdownTask = null;
                        }
                    }
                }
            };
        }
        countdownTimer.schedule(countdownTask, 1000, 1000);
    }

    /**
     * Unbinds only after a successful bind, since unbinding a connection that was never bound
     * throws.
     */
    public void unbindNotifyService() {
        if (serviceBound) {
            Logger.log(Log.DEBUG, "pnf ------------- phone  unbindService ");
            unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    /**
     * Builds a webRTC signalling message and returns it at once, while the real send waits one
     * second. The JSON carries the type, a millisecond timestamp and the voip type, and "callout"
     * for reject or hungup. It is wrapped as "sip_audioCall" XML in an IMMessage. Calling oneself
     * returns null with a warning.
     */
    public IMMessage sendMsgToUser(String callType, String jid, String type) {
        SharedPreferences webRTCPreferences = AppContext.getAppContext().getSharedPreferences(AccountHelper.PREFS_NAME, Context.MODE_MULTI_PROCESS);
        String webRTCMessageFrom = webRTCPreferences.getString("webRTCMessageFrom", "");
        String username = AccountHelper.getInstance(this).getUserName();
        String selfJid = StringUtil.toJid(StringUtil.normalize(username.toLowerCase(Locale.ENGLISH)));
        UserDao.getInstance(this).getNickName(jid);
        if (selfJid != null && selfJid.equals(jid)) {
            ToastUtil.showWarning(getResources().getString(R.string.not_support_self_call));
            return null;
        }
        boolean isPhoneNumberMsg = false;
        boolean isGroupMsg = false;
        if (StringUtil.isNotEmpty(jid)) {
            if (StringUtil.isPhoneNumber(jid)) {
                isPhoneNumberMsg = true;
            } else if (StringUtil.isGroupJid(jid.toLowerCase(Locale.ENGLISH))) {
                isGroupMsg = true;
            }
        }
        if (!isPhoneNumberMsg && !isGroupMsg) {
            User chatUser = UserHelper.getUser(this, jid);
            String url = "";
            if (chatUser != null) {
                url = chatUser.getHeadUrl();
            }
            Logger.log(Log.DEBUG, "SipCallScreenActivity.parserIntent video call  head : " + jid);
            Logger.log(Log.DEBUG, "SipCallScreenActivity.parserIntent video call  head : " + url);
            if (url != null) {
                url.equals("");
            }
        }

        JSONObject jsonMessage = new JSONObject();
        WebRTCMessageBean mWebRTCMsgBean = new WebRTCMessageBean();
        try {
            jsonMessage.put("type", callType);
            jsonMessage.put("callingTime", Calendar.getInstance().getTimeInMillis());
            jsonMessage.put("voiptype", type);

            // "callout" is added only for reject and hangup, and only when the preferences hold a
            // "webRTCMessageFrom" value; it carries the user-name part of that value.
            if (StringUtil.isNotEmpty(webRTCMessageFrom) && (callType.equals("reject") || callType.equals("hungup"))) {
                jsonMessage.put("callout", StringUtil.getUserName(webRTCMessageFrom));
            }

            mWebRTCMsgBean.setJson(jsonMessage.toString());
            mWebRTCMsgBean.setCallType("sip_audioCall");
            mWebRTCMsgBean.setFrom(StringUtil.normalize(AccountHelper.getInstance(this).getUserName()));
            mWebRTCMsgBean.setIndex(0);
            mWebRTCMsgBean.setEncrypted(false);
            String messageTime = DateUtil.format(Calendar.getInstance(), "yyyy-MM-dd HH:mm:ss SSS");
            final IMMessage a = new IMMessage();
            a.setJid(jid);
            a.setUserName(StringUtil.normalize(AccountHelper.getInstance(this).getUserName().toLowerCase(Locale.ENGLISH)));
            a.setNickName(StringUtil.normalize(AccountHelper.getInstance(this).getDisplayName()));
            Logger.log(Log.DEBUG, "kqd1015----webRTCMsgBean.toXml()-->" + mWebRTCMsgBean.toXml());
            a.setContent(mWebRTCMsgBean.toXml());
            a.setTime(messageTime);
            // A theme-type bean gets message type 5; signalling beans get type 1.
            if (mWebRTCMsgBean.getMessageType() == MessageTypes.Type.theme) {
                a.setType(5);
            } else {
                a.setType(1);
            }
            a.setStatus(1);
            a.setMessageId(mWebRTCMsgBean.getId());
            // The one-second delay is the only wait before sending; the new Handler uses the
            // calling thread's looper, so callers must run on a looper thread such as the UI
            // thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendMessage(a);
                }
            }, 1000);
            return a;
        } catch (JSONException e) {
            Logger.log(Log.DEBUG, "SipCallScreenActivity.videoCall imageClick  error e-->" + e.toString());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sends through the bound IM service when there is one; otherwise it marks the message as
     * failed (status -1) and stores that through ChatManager. A RemoteException is only printed,
     * and the message is not marked failed in that case.
     */
    public void sendMessage(IMMessage message) {
        try {
            Logger.log(Log.DEBUG, "SipCallScreenActivity.videoCall mConnection--33>" + notifyService);
            if (notifyService != null) {//在線上
                Logger.log(Log.DEBUG, "SipCallScreenActivity  encrypt--enter clickevent- connection --- >sendMsg() ");
                notifyService.sendMessage(message);
            } else {//不在線上，標記為發送失敗
                Logger.log(Log.DEBUG, "SipCallScreenActivity  encrypt--enter clickevent- connection --- >updateIMMessage() ");
                message.setStatus(-1);
                ChatManager.init(this);
                ChatManager.updateMessage(message);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the avatar and name. With a Jid, it uses the local head URL, else fetches the vCard
     * when online, else the block state or the contact's vCard. Without a Jid, it uses the phone
     * number's contact name, or the display name when no contact number is known.
     */
    public final void loadUserInfo(String jid) {
        Logger.log(Log.DEBUG, "\u901a\u8a71userjid" + jid);
        Logger.log(Log.DEBUG, "\u901a\u8a71contact" + contact);
        userNameView.setVisibility(View.VISIBLE);
        // 沒有 Jid 時改用顯示名稱查找
        boolean useDisplayName;
        if (StringUtil.isNotEmpty(jid)) {
            User user = UserDao.getInstance(context).getUser(jid);
            String imageUrl;
            if (user != null) {
                imageUrl = user.getHeadUrl();
            } else {
                imageUrl = "";
            }
            if (imageUrl != null && !imageUrl.equals("")) {
                String clickUrl = AccountHelper.getFullUrl(imageUrl);
                ImageLoader2.loadAvatar(clickUrl, avatarView);
                ImageLoader2.loadBlurImage(context, clickUrl, avatarBackground, R.drawable.pin_person_nophoto_74);
            } else if (NetworkUtil.isNetworkAvailable(appContext)) {
                // 本地沒有頭像時從伺服器取得名片
                new Thread(new Runnable() {

                    private void showHeadImage(VCardInfo vCardInfo) {
                        String clickUrl = AccountHelper.getFullUrl(vCardInfo.getHead_url());
                        ImageLoader2.loadAvatar(clickUrl, avatarView);
                        Logger.log(Log.DEBUG, "vCardInfo.getHead_url()" + vCardInfo.getHead_url());
                        ImageLoader2.loadBlurImage(context, clickUrl, avatarBackground, R.drawable.pin_person_nophoto_74);
                    }

                    @Override
                    public void run() {
                        HttpResponse<VCardInfo> userInfoResult = new VCardService(SipCallScreenActivity.this.context)
                                .fetchVCard(new RequestParams(), StringUtil.toJid(jid), null, AccountHelper.getInstance(context).getUserName());

                        if (userInfoResult != null && userInfoResult.getCode() == 200) {
                            final VCardInfo vCardInfo = userInfoResult.getData();
                            if (vCardInfo != null) {
                                Logger.log(Log.DEBUG, "vCardInfo.getNickname()" + vCardInfo.getNickname());
                                // The vCard display name wins; an empty display name falls back to
                                // the nickname.
                                if (!vCardInfo.getDisplayName().isEmpty()) {
                                    SipCallScreenActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            userNameView.setText(vCardInfo.getDisplayName());
                                            Map<String, Boolean> sipAudioCallDynamicList = AppContext.sipAudioCallDynamicList;
                                            if (sipAudioCallDynamicList != null && sipAudioCallDynamicList.size() > 0
                                                    && StringUtil.isNotEmpty(contactNameView.getText()) && AppContext.sipAudioCallDynamicList.containsKey(contactNameView.getText())) {
                                                boolean isDynamic = AppContext.sipAudioCallDynamicList.get(contactNameView.getText());
                                                Logger.log(Log.DEBUG, "kqd1012==isDynamic-->" + isDynamic);
                                                if (isDynamic) {
                                                    contactNameView.setVisibility(View.GONE);
                                                }
                                            }
                                        }
                                    });
                                } else {
                                    SipCallScreenActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            userNameView.setText(vCardInfo.getNickname());
                                            Map<String, Boolean> sipAudioCallDynamicList = AppContext.sipAudioCallDynamicList;
                                            if (sipAudioCallDynamicList != null && sipAudioCallDynamicList.size() > 0
                                                    && StringUtil.isNotEmpty(contactNameView.getText()) && AppContext.sipAudioCallDynamicList.containsKey(contactNameView.getText())) {
                                                boolean isDynamic = AppContext.sipAudioCallDynamicList.get(contactNameView.getText());
                                                Logger.log(Log.DEBUG, "kqd1012==isDynamic-->" + isDynamic);
                                                if (isDynamic) {
                                                    contactNameView.setVisibility(View.GONE);
                                                }
                                            }
                                        }
                                    });
                                }
                                // The avatar from the vCard is loaded only when the card has a
                                // nickname.
                                if (StringUtil.isNotEmpty(vCardInfo.getNickname())) {
                                    SipCallScreenActivity.this.runOnUiThread(() -> showHeadImage(vCardInfo));
                                }
                            }
                        }
                    }
                }).start();
                return;
            }
            Logger.log(Log.DEBUG, "\u8d70\u5230\u9019");
            // For a blocked user only the stored nickname is shown and the avatar is left as it
            // is.
            if (user != null && user.getBlockState() == 1) {
                userNameView.setText(UserDao.getInstance(context).getNickName(jid));
                useDisplayName = false;
            } else if (!StringUtil.isNotEmpty(contact)) {
                useDisplayName = true;
            } else {
                VCardInfo info = VCardManager.getInstance(context).getVCardByPhone(contact);
                if (info != null) {
                    if (StringUtil.isNotEmpty(info.getDisplayName())) {
                        userNameView.setText(info.getDisplayName());
                    } else if (StringUtil.isNotEmpty(info.getNickname())) {
                        userNameView.setText(info.getNickname());
                    }
                    if (info.getHead_url() != null && !info.getHead_url().equals("")) {
                        String clickUrl = AccountHelper.getFullUrl(info.getHead_url());
                        ImageLoader2.loadAvatar(clickUrl, avatarView);
                        ImageLoader2.loadBlurImage(context, clickUrl, avatarBackground, R.drawable.pin_person_nophoto_74);
                    }
                }
                useDisplayName = false;
            }
        } else if (!StringUtil.isNotEmpty(contact)) {
            useDisplayName = true;
        } else {//新號碼打進來的
            ImageLoader2.loadAvatarWithDefault(headBitmap, avatarView, R.drawable.nojid_sipcall_nophoto);
            ImageLoader2.loadBlurImage(context, headBitmap, avatarBackground, R.drawable.nojid_sipcall_nophoto);
            String name = PhoneContactDao.getInstance(context).getNameByNumber(contact);
            if (StringUtil.isNotEmpty(name)) {
                userNameView.setText(name);
            } else {
                String webRTCName = ContactDao.getInstance(context).getName(contact);
                if (StringUtil.isNotEmpty(webRTCName)) {
                    userNameView.setText(webRTCName);
                    ImageLoader2.loadBlurImage(context, ContactDao.getInstance(context).getAvatarUrl(contact), avatarBackground,
                            R.drawable.nojid_sipcall_nophoto);
                } else {
                    userNameView.setVisibility(View.GONE);
                }
            }
            useDisplayName = false;
        }

        // Only reached when neither a Jid nor a contact number was given; the display name is then
        // looked up as a phone number, first as a vCard and then in the contact stores.
        if (useDisplayName && StringUtil.isNotEmpty(displayName)) {
            VCardInfo info = VCardManager.getInstance(context).getVCardByPhone(displayName);
            if (info != null) {
                if (StringUtil.isNotEmpty(info.getDisplayName())) {
                    userNameView.setText(info.getDisplayName());
                } else if (StringUtil.isNotEmpty(info.getNickname())) {
                    userNameView.setText(info.getNickname());
                }
                if (info.getHead_url() != null && !info.getHead_url().equals("")) {
                    String clickUrl = AccountHelper.getFullUrl(info.getHead_url());
                    ImageLoader2.loadAvatar(clickUrl, avatarView);
                    ImageLoader2.loadBlurImage(context, clickUrl, avatarBackground, R.drawable.pin_person_nophoto_74);
                }
            } else {
                ImageLoader2.loadAvatarWithDefault(headBitmap, avatarView, R.drawable.nojid_sipcall_nophoto);
                ImageLoader2.loadBlurImage(context, headBitmap, avatarBackground, R.drawable.nojid_sipcall_nophoto);
                String name = PhoneContactDao.getInstance(context).getNameByNumber(displayName);
                if (StringUtil.isNotEmpty(name)) {
                    userNameView.setText(name);
                } else {
                    String webRTCName = ContactDao.getInstance(context).getName(displayName);
                    if (StringUtil.isNotEmpty(webRTCName)) {
                        userNameView.setText(webRTCName);
                        ImageLoader2.loadBlurImage(context, ContactDao.getInstance(context).getAvatarUrl(displayName), avatarBackground,
                                R.drawable.nojid_sipcall_nophoto);
                    } else {
                        userNameView.setVisibility(View.GONE);
                    }
                }
            }
        }
        // Runs after every name source so a hidden-number flag applies whichever branch set the
        // shown number.
        Map<String, Boolean> sipAudioCallDynamicList = AppContext.sipAudioCallDynamicList;
        if (sipAudioCallDynamicList != null && sipAudioCallDynamicList.size() > 0 && StringUtil.isNotEmpty(contactNameView.getText())
                && AppContext.sipAudioCallDynamicList.containsKey(contactNameView.getText())) {
            boolean isDynamic = AppContext.sipAudioCallDynamicList.get(contactNameView.getText());
            Logger.log(Log.DEBUG, "kqd1012==isDynamic-->" + isDynamic);
            if (isDynamic) {
                contactNameView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Called from the countdown's Timer thread when the outgoing wait runs out, so implementations
     * must move UI work to the main thread.
     */
    public interface TimeUpCallback {
        void onTimeUp();
    }

    /**
     * 掛斷並保存通話記錄
     */
    public final void hangUp() {
        saveCallRecord(false);
    }

    /**
     * 保存通話記錄並上傳；keepCall 為 false 時同時掛斷當前通話
     */
    public final void saveCallRecord(boolean keepCall) {
        if (AppContext.receiverCode == 201) {
            return;
        }
        String fromPeerId = StringUtil.toJid(AccountHelper.getInstance(appContext).getUserName());
        VCardInfo vCardInfo = VCardManager.getInstance(AppContext.getAppContext()).getVCard(fromPeerId);
        String myPhone;
        if (vCardInfo != null && StringUtil.isNotEmpty(vCardInfo.getSipAccount())) {
            myPhone = vCardInfo.getSipAccount();
        } else if (vCardInfo != null && StringUtil.isNotEmpty(vCardInfo.getPhone())) {
            myPhone = vCardInfo.getPhone();
        } else {
            myPhone = "";
        }
        String fromPhone;
        String toPhone;
        String fromUsername;
        String toUsername;
        boolean isDynamic;
        // Outgoing: the shown number is the callee and the local user is the caller; the
        // hidden-number flag is looked up by the callee number.
        if (StringUtil.isNotEmpty(callDirection) && callDirection.equals("call")) {
            toPhone = "";
            if (StringUtil.isNotEmpty(contactNameView.getText())) {
                toPhone = contactNameView.getText().toString();
            }
            toUsername = StringUtil.getUserName(userJid);
            fromUsername = AccountHelper.getInstance(context).getUserName();
            fromPhone = myPhone;
            Logger.log(Log.DEBUG, "kqd0926==isDynamic-->AppContext.sipAudioCallDynamicList==1==" + AppContext.sipAudioCallDynamicList
                    + "--to_phone--" + toPhone + "--from_phone--" + fromPhone);
            Map<String, Boolean> sipAudioCallDynamicList = AppContext.sipAudioCallDynamicList;
            if (sipAudioCallDynamicList != null && sipAudioCallDynamicList.size() > 0
                    && AppContext.sipAudioCallDynamicList.containsKey(toPhone)) {
                isDynamic = AppContext.sipAudioCallDynamicList.get(toPhone);
                Logger.log(Log.DEBUG, "kqd0926==isDynamic-->" + isDynamic);
            } else {
                isDynamic = false;
            }
        } else if (StringUtil.isNotEmpty(callDirection) && callDirection.equals("inComing")) {
            fromPhone = StringUtil.isNotEmpty(displayName) ? displayName : "";
            fromUsername = "";
            if (StringUtil.isNotEmpty(userJid)) {
                fromUsername = StringUtil.getUserName(userJid);
            }
            toUsername = AccountHelper.getInstance(context).getUserName();
            toPhone = myPhone;
            Logger.log(Log.DEBUG, "kqd0926==isDynamic-->AppContext.sipAudioCallDynamicList==1==" + AppContext.sipAudioCallDynamicList
                    + "--to_phone--" + toPhone + "--from_phone--" + fromPhone);
            Map<String, Boolean> sipAudioCallDynamicList = AppContext.sipAudioCallDynamicList;
            if (sipAudioCallDynamicList != null && sipAudioCallDynamicList.size() > 0
                    && AppContext.sipAudioCallDynamicList.containsKey(fromPhone)) {
                isDynamic = AppContext.sipAudioCallDynamicList.get(fromPhone);
                Logger.log(Log.DEBUG, "kqd0926==isDynamic-->" + isDynamic);
            } else {
                isDynamic = false;
            }
        } else {
            fromPhone = "";
            toPhone = "";
            fromUsername = "";
            toUsername = "";
            isDynamic = false;
        }
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        endTime = sd.format(new Date());
        if (StringUtil.isEmpty(startTime)) { //如果没有通话则开始时间等于结束时间
            startTime = endTime;
        }
        int mChronometerSeconds = getChronometerSeconds(mElapsedTime);
        Logger.log(Log.DEBUG, "kqd0228----hangUp---sendBroadcast---SHOW_SIP_EVALUATE_DIALOG----");
        Logger.log(Log.DEBUG, "kqd0515===hangUp========from_phone==" + fromPhone + "==to_phone==" + toPhone + "==from_username==" + fromUsername
                + "==to_username==" + toUsername + "==start_time==" + startTime + "==end_time==" + endTime + "===isDynamic===" + isDynamic
                + "==duration==" + mChronometerSeconds + "--recordState--" + recordState);
        // 尚未決定狀態時依方向與通話時長判斷
        if (recordState == -1) {
            if (StringUtil.isNotEmpty(callDirection) && callDirection.equals("call")) {
                if (mChronometerSeconds > 0) {
                    recordState = SipCallRecord.Status.SipCallRecordStatusCallOutAccept_0.getCode();
                } else {
                    recordState = SipCallRecord.Status.SipCallRecordStatusCallOutSelfCancel_1.getCode();
                }
            } else if (StringUtil.isNotEmpty(callDirection) && callDirection.equals("inComing")) {
                if (mChronometerSeconds > 0) {
                    recordState = SipCallRecord.Status.SipCallRecordStatusCallInAccept_300.getCode();
                } else {
                    recordState = SipCallRecord.Status.SipCallRecordStatusCallInRemotCancel_301.getCode();
                }
            }
        }
        if (StringUtil.isEmpty(localUser)) {
            localUser = StringUtil.normalize(AccountHelper.getInstance(context).getUserName());
        }
        ((AppContext) getApplication()).saveSipCallRecordAndUploadToServer(isDynamic, localUser, fromUsername, fromPhone,
                toUsername, toPhone, startTime, endTime, mChronometerSeconds, recordState, sipCallType);
        // The current call is hung up only if a Linphone core exists, and the screen is excluded
        // from recents in both cases.
        if (!keepCall) {
            Core core = LinphoneManager.getCore();
            if (core != null) {
                Logger.log(Log.DEBUG, "kqd1103===hangUp===currentCall===" + core.getCurrentCall());
                CallManager.getInstance().hangUp();
            }
            setExclude();
        }
    }

    /**
     * 離開畫面時，通話仍在進行則開啟懸浮窗
     */
    @Override
    public void onPause() {
        super.onPause();
        Logger.log(Log.DEBUG, "kqd0404---needCancel---" + needCancel + "--isFirstOnpause--" + isFirstPause);

        //第一次 onPause 且需要清除通知時不開啟懸浮窗
        if (isFirstPause) {
            isFirstPause = false;
            if (needCancel) {
                return;
            }
        }

        Logger.log(Log.DEBUG, "mvt==" + callState + "   " + SipFloatService.running + (Settings.canDrawOverlays(context)) + (AppContext.Canstartfloat));
        if (!callState.equals("Released") && !callState.equals("End") && !SipFloatService.running
                && Settings.canDrawOverlays(context) && AppContext.Canstartfloat && !hungUpBySelf && !isRejected) {
            AppContext.Canstartfloat = false;
            Intent intent = new Intent(this, SipFloatService.class);
            intent.putExtra("jid", userJid);
            startService(intent);
        }
    }

    /**
     * 通話結束後發送評價通話的廣播
     */
    public void setSendIntent(String call_id) {
        call_id = StringUtil.isNotEmpty(call_id) ? call_id : "";

        String fromPeerId = StringUtil.toJid(AccountHelper.getInstance(appContext).getUserName());
        VCardInfo vCardInfo = VCardManager.getInstance(AppContext.getAppContext()).getVCard(fromPeerId);
        String myPhone;
        if (vCardInfo != null && StringUtil.isNotEmpty(vCardInfo.getSipAccount())) {
            myPhone = vCardInfo.getSipAccount();
        } else if (vCardInfo != null && StringUtil.isNotEmpty(vCardInfo.getPhone())) {
            myPhone = vCardInfo.getPhone();
        } else {
            myPhone = "";
        }

        String from_phone;
        String to_phone;
        String from_username;
        String to_username;
        if (StringUtil.isNotEmpty(callDirection) && callDirection.equals("call")) {
            to_phone = "";
            if (StringUtil.isNotEmpty(contactNameView.getText())) {
                to_phone = contactNameView.getText().toString();
            }
            from_phone = myPhone;
            to_username = StringUtil.getUserName(userJid);
            from_username = AccountHelper.getInstance(context).getUserName();
        } else if (StringUtil.isNotEmpty(callDirection) && callDirection.equals("inComing")) {
            from_phone = StringUtil.isNotEmpty(displayName) ? displayName : "";
            from_username = "";
            if (StringUtil.isNotEmpty(userJid)) {
                from_username = StringUtil.getUserName(userJid);
            } else if (StringUtil.isEmpty(call_id) && StringUtil.isNotEmpty(displayName)) {
                call_id = StringUtil.normalize(displayName);
            }
            to_username = AccountHelper.getInstance(context).getUserName();
            to_phone = myPhone;
        } else {
            from_phone = "";
            to_phone = "";
            from_username = "";
            to_username = "";
        }

        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        endTime = sd.format(new Date());

        // 通话时长
        int mChronometerSeconds = getChronometerSeconds(mElapsedTime);
        if (mChronometerSeconds > 0) {
            Intent inStent = new Intent("sip_show_evaluate");
            inStent.putExtra("call_id", call_id);
            inStent.putExtra("from_phone", from_phone);
            inStent.putExtra("to_phone", to_phone);
            inStent.putExtra("from_username", from_username);
            inStent.putExtra("to_username", to_username);
            inStent.putExtra("start_time", startTime);
            inStent.putExtra("end_time", endTime);
            inStent.putExtra("duration", mChronometerSeconds);
            LinphoneService.getInstance().sendLocalBroadcast(inStent);
            Logger.log(Log.DEBUG, "kqd0228----hangUp---sendBroadcast---SHOW_SIP_EVALUATE_DIALOG----");
            Logger.log(Log.DEBUG, "kqd0313===hangUp===call_id===" + call_id + "==from_phone==" + from_phone + "==to_phone==" + to_phone + "==from_username==" + from_username + "==to_username==" + to_username + "==start_time==" + startTime + "==end_time==" + endTime + "==duration==" + mChronometerSeconds);
        }
    }

    /**
     * The "state" extra of ACTION_HEADSET_PLUG is 1 when a headset is plugged in; only that case
     * moves the audio to the headset, and unplugging changes nothing here.
     */
    public class HeadsetPlugReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("kqd0103==HeadsetPlugReceiver===onReceive===");
            if (intent.hasExtra("state") && intent.getIntExtra("state", 0) == 1) {
                LinphoneManager.getAudioManager().routeAudioToHeadset();
            }
        }
    }

    /**
     * Draws the layout under a transparent status bar from Lollipop on, and also under the
     * navigation area from M on; older versions only get a translucent status bar.
     */
    public void setTranslucentStatus() {    //透明狀態列
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * The settings button goes to settingListener and the cancel button to cancleListener, and
     * both reject the call after closing the dialog.
     */
    @Override
    public void showPermissionDialog(String message) {
        new AlertDialogUtil(this).showConfirmDialog("", message, context.getResources().getString(R.string.cancel),
                context.getResources().getString(R.string.setting_btn),
                settingListener, cancleListener);
    }

    /**
     * 提示版本過低，3 秒後關閉畫面
     */
    public void showOldToastAndClose() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SipCallScreenActivity.this, SipCallScreenActivity.this.context.getResources().getString(R.string.sip_low_version_txt), Toast.LENGTH_SHORT).show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (SipCallScreenActivity.getInstance() != null) {
                            SipCallScreenActivity.getInstance().finish();
                        }
                    }
                }, 3000); // 3秒后执行
            }
        });
    }

    /**
     * Tells the service about the new caller before updating the field and reloading the avatar
     * and name.
     */
    public void updateUserJidAndHead(String mJid) {
        Logger.log(Log.DEBUG, "\u66f4\u65b0\u982d\u50cf" + mJid);
        LinphoneService.setCallingUser(LinphoneService.getInstance(), mJid);
        userJid = mJid;
        loadUserInfo(mJid);
    }

    public void showWholeLayoutVisible(boolean visibility) {
        wholeLayout.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    /**
     * On API 31 and later, if PermissionUtil.request returns false the result is true without
     * checking devices. Otherwise it is true only if the proxy lists a connected device that
     * CallManager accepts as a headset.
     */
    public boolean isBlueToothHeadsetConnected(Activity activity) {
        // 沒有藍牙連接權限時視為已連接
        boolean noPermission = Build.VERSION.SDK_INT >= 31
                && !PermissionUtil.request((Activity) context, Manifest.permission.BLUETOOTH_CONNECT, 200);
        if (!noPermission && bluetoothHeadset != null) {
            for (BluetoothDevice device : bluetoothHeadset.getConnectedDevices()) {
                if (bluetoothHeadset.getConnectionState(device) == BluetoothProfile.STATE_CONNECTED
                        && CallManager.getInstance().isBluetoothHeadset(device)) {
                    return true;
                }
            }
        }
        return noPermission;
    }

    /**
     * Returns false without a Linphone core. It asks the system headset check only after Linphone
     * reports a Bluetooth device that can play audio.
     */
    public synchronized boolean isBluetoothHeadsetConnected() {
        Core core = LinphoneManager.getCore();
        if (core == null) {
            Logger.log(Log.DEBUG, "LinphoneManager's Core is null");
            return false;
        }
        for (AudioDevice audioDevice : core.getAudioDevices()) {
            if (audioDevice.getType() == AudioDevice.Type.Bluetooth
                    && audioDevice.hasCapability(AudioDevice.Capabilities.CapabilityPlay)) {
                org.linphone.core.tools.Log.i("[Audio Manager] Found bluetooth device: ", audioDevice.getDeviceName(), "/",
                        audioDevice.getType().name());
                return isBlueToothHeadsetConnected(this);
            }
        }
        return false;
    }

    /**
     * Looks at Linphone's extended audio device list and returns true on the first headphone or
     * headset device.
     */
    public synchronized boolean isWiredHeadsetAvailable() {
        for (AudioDevice audioDevice : LinphoneManager.getCore().getExtendedAudioDevices()) {
            if (audioDevice.getType() == AudioDevice.Type.Headphones || audioDevice.getType() == AudioDevice.Type.Headset) {
                org.linphone.core.tools.Log.i("[Audio Manager] Found headset/headphone device: ",
                        audioDevice.getDeviceName(), "/", audioDevice.getType().name());
                return true;
            }
        }
        return false;
    }

    /**
     * True only when this app's own process is listed with foreground importance; a null context
     * gives false.
     */
    public boolean isRunningForeground(Context context) {
        if (context != null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses()) {
                if (process.processName.equals(context.getPackageName())
                        && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Request code 1 is the overlay permission page opened by the float button or the back key;
     * granting it immediately shrinks the call into the floating window if no window has claimed
     * Canstartfloat.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {//悬浮窗口权限
            if (!Settings.canDrawOverlays(this)) {
                Toast.makeText(this, "\u6388\u6743\u5931\u8d25", Toast.LENGTH_SHORT).show();
            } else if (AppContext.Canstartfloat) {
                AppContext.Canstartfloat = false;
                moveTaskToBack(true);
                Intent intent = new Intent(this, SipFloatService.class);
                intent.putExtra("jid", userJid);
                Logger.log(Log.DEBUG, "mvt==jid2" + userJid);
                startService(intent);
            }
        }
    }

    /**
     * Binds the IM service if there is no interface yet; the |= keeps serviceBound true once any
     * bind succeeded. If already connected it only calls connect() again.
     */
    public void bindNotifyService() {
        if (notifyService == null) {
            Intent im = new Intent(this, OpenService.class);
            serviceBound |= bindService(im, serviceConnection, Context.BIND_ABOVE_CLIENT);
        } else {
            try {
                notifyService.connect();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
