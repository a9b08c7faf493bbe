/*
 * Runs as a sticky Android service that sets up the Linphone SIP core with coreListener as its
 * listener. It turns the core's registration and call-state callbacks into local broadcasts,
 * incoming-call notifications or a directly started call screen, missed-call notifications and
 * saved call messages. onCreate registers actionReceiver for the notification's accept, decline
 * and force-logout actions and ringerReceiver for ringer-mode changes, then initialises the core,
 * and only after that publishes the instance that getInstance returns. Call progress lives in
 * static flags shared with other classes and in per-instance fields reached through static getter
 * and setter pairs. The caller identity comes from the "sip_calling_fromUser" preference, and
 * main-looper handlers poll it once a second while it is still empty.
 */
package com.raltarel.civetphone.app.service;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.fragment.main.SelranoMainActivity;
import com.raltarel.civetphone.app.ui.ChatActivity;
import com.raltarel.civetphone.app.ui.SipCallScreenActivity;
import com.raltarel.civetphone.model.bean.IMMessage;
import com.raltarel.civetphone.model.bean.User;
import com.raltarel.civetphone.model.bean.VCardInfo;
import app.util.ToastUtil;

import record.SipCallRecord;

import util.CallManager;
import util.AccountHelper;
import util.StringUtil;
import util.DateUtil;
import app.util.ImageLoader;
import util.UserHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.core.Account;
import org.linphone.core.AccountParams;
import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.CoreException;
import org.linphone.core.CoreListenerStub;
import org.linphone.core.Factory;
import org.linphone.core.LogCollectionState;
import org.linphone.core.LogLevel;
import org.linphone.core.LoggingService;
import org.linphone.core.LoggingServiceListenerStub;
import org.linphone.core.RegistrationState;

import q1.CallNotifier;

import app.store.NotificationHelper;
import manager.UserDao;
import com.raltarel.civetphone.data.dao.VCardManager;
import manager.ChatManager;
import manager.RosterManager;

import logging.Logger;

import x1.ChatInfo;

import sipcore.CoreManager;
import sip.LinphoneHolder;

import com.raltarel.civetphone.config.MessageType;
import com.raltarel.civetphone.model.bean.message.WebRtcMessage;

import z4.LinphoneSettings;

public final class LinphoneService extends Service {

    /**
     * Caller identity copied from the "sip_calling_fromUser" preference at every call-state
     * change; the Connected state copies it again if it is still empty, and rejectPendingCall uses
     * it for the notification's nickname and jid.
     */
    private String callingUser;

    /**
     * Set when the foreground branch of IncomingReceived starts the call screen itself instead of
     * posting a notification.
     */
    private boolean startedCallScreen;

    /**
     * Intent given by setPendingIntent and broadcast locally once a connected call is Released;
     * while it is null at that moment, the release path checks again once a second, at most five
     * more times.
     */
    private Intent pendingIntent;

    // 通话是否已接通
    private boolean callAnswered = false;

    /**
     * Set true once the background, unlocked branch has posted the custom incoming-call
     * notification; this class never sets it back to false.
     */
    public static boolean incomingCallNotified = false;
    /**
     * True from IncomingReceived until Connected, End or Released; while it is true, a ringer-mode
     * change asks CallNotifier to ring again.
     */
    public static boolean incomingCallActive = false;

    /**
     * Seconds read from the call screen's chronometer when a connected call ends, passed as the
     * duration to saveFinalwebRTCSIPMessage.
     */
    public static int callDuration = 0;

    /**
     * Set at Connected and cleared only in hangUp; at Released it picks between the missed-call
     * branch and the connected-call cleanup, and in onTaskRemoved it picks which message is saved.
     */
    public static boolean callConnected = false;
    /**
     * Peer for the final "hungup_fromself" message; it is read here but not written, and while it
     * is empty that message is not saved.
     */
    public static String remoteJid = "";

    /**
     * Peer for the "reject_fromself" message saved by onTaskRemoved when no call is connected;
     * while it is empty the save is skipped.
     */
    private String rejectedJid = "";
    /**
     * These two flags record whether each receiver is registered, so the unregister code calls
     * unregisterReceiver at most once per registration.
     */
    private boolean actionReceiverRegistered = false;
    private boolean ringerReceiverRegistered = false;

    /**
     * Assigned at the end of onCreate, after both receivers and the core are set up; getInstance
     * throws until then.
     */
    public static LinphoneService instance;

    /** False while the call screen is in front, so it shows no "the other side hung up" toast itself. */
    public static boolean showHangUpToast = true;

    /** Sends the intent to the app's own receivers (the local broadcasts). */
    public void sendLocalBroadcast(Intent intent) {
        AppContext.getLocalBroadcastManager().sendBroadcast(intent);
    }

    {
        new LoggingServiceListenerStub() {
            @Override
            public void onLogMessageWritten(LoggingService logService, String domain, LogLevel level, String message) {
                Log.i("LinphoneService", "Logging>>>>>>domain:" + domain + ", level:" + level + ", message:" + message);
            }
        };
    }

    // 来电方尚未取得时，稍后再更新来电通知
    private boolean callNoticePending = false;


    /**
     * The static accessors take the service explicitly so the anonymous listener and runnables,
     * and other classes, can read and write the private flag; each setter returns the value it
     * stored.
     */
    public static boolean isCallNoticePending(LinphoneService service){
        return service.callNoticePending;
    }
    public static boolean setCallNoticePending(LinphoneService service,boolean value){
        service.callNoticePending=value;
        return  value;
    }

    /**
     * Same pattern for callingUser: setCallingUser stores the string and hands it back, so a call
     * can store and use it in one expression.
     */
    public static String getCallingUser(LinphoneService service){
        return  service.callingUser;
    }
    public static String  setCallingUser(LinphoneService service,String value){
        service.callingUser=value;
        return  value;
    }

    public static boolean isCallAnswered(LinphoneService service){
        return service.callAnswered;
    }
    public static boolean setCallAnswered(LinphoneService service,boolean value){
        service.callAnswered=value;
        return value;
    }

    /**
     * True once the missed-call notification for the ended call has been shown; false while the
     * caller is still unknown and the polling runnable has to retry.
     */
    private boolean missedCallHandled = false;


    public static boolean  isMissedCallHandled(LinphoneService service){  return   service.missedCallHandled;}
    public static boolean  setMissedCallHandled(LinphoneService service,boolean value){
        service.missedCallHandled=value;
        return value;
    }


    /**
     * Passed to CoreManager.setup in initLinphone, so every registration and call-state event of
     * the core arrives through these two callbacks.
     */
    private CoreListenerStub coreListener = new CoreListenerStub() {
        @Override
        public void onAccountRegistrationStateChanged(
                Core core, Account account, RegistrationState state,
                String message) {
            // Each registration change, whatever its state, is first broadcast locally as
            // "sip.registerStateChanged" with the state name; only RegistrationState.Ok changes
            // the account.
            Intent intent = new Intent("sip.registerStateChanged");
            intent.putExtra("state",state.toString());
            AppContext.getLocalBroadcastManager().sendBroadcast(intent);
            if (state == RegistrationState.Ok) {
                Logger.log(Log.DEBUG, "zgpsip===RegistrationState===" + state);
                Log.i("LinphoneService", "registrationState -> RegistrationOk");
                // On a successful registration the expiry is set on a clone of the account params,
                // which is then passed back to setParams: 60 seconds when a non-empty username is
                // stored, auto-login is on and login is not disabled, otherwise 0, which in SIP
                // asks the registrar to drop the registration. Example: a stored username "" leads
                // to the else branch and expires 0.
                if(AccountHelper.getInstance(AppContext.getAppContext()).getUsername() != null && !AccountHelper.getInstance(AppContext.getAppContext()).getUsername().equals("")
                        && AccountHelper.getInstance(AppContext.getAppContext()).isAutoLogin() && !AccountHelper.getInstance(AppContext.getAppContext()).isLoginDisabled()) {
                    AccountParams clone = account.getParams().clone();
                    clone.setExpires(60);
                    account.setParams(clone);
                    Logger.log(Log.DEBUG,"zgpsip===registrationState====autologin==setExpires 60==");
                }else {
                    AccountParams clone = account.getParams().clone();
                    clone.setExpires(0);
                    account.setParams(clone);
                    Logger.log(Log.DEBUG,"zgpsip===registrationState===not autologin==setExpires 0==");
                }
            } else if (state == RegistrationState.Failed) {
                Log.i("LinphoneService", "registrationState -> RegistrationFailed:"+message);
            } else if (state == RegistrationState.None) {
                Log.i("LinphoneService", "registrationState -> RegistrationNone");
            } else if (state == RegistrationState.Cleared) {
                Log.i("LinphoneService", "registrationState -> RegistrationCleared");
            } else if (state == RegistrationState.Progress) {
                Log.i("LinphoneService", "registrationState -> RegistrationProgress");
            }
        }

        @Override
        public void onCallStateChanged(Core core, @NonNull Call call, Call.State state, String message) {
            // Handle call state changes

            Log.e("zss","---- 通话状态00  [ 状态："+state+"  ；消息：  "+message+" ]");
            Logger.log(Log.DEBUG, "zgpsip===通话状态===" + state+"=="+"消息=="+message);
            // The "sip.callStateChanged" broadcast carries the state name and goes out before any
            // state-specific handling, so listeners see every state, including the ones handled
            // with no code here.
            Intent intent = new Intent("sip.callStateChanged");
            intent.putExtra("state", state.toString());
            // OthersPhone is overwritten with the call's display name on every state change; the
            // decline path later passes it into the call record and then clears it.
            AppContext.OthersPhone = CallManager.getInstance().getDisplayName(call);
            CallManager callManager = CallManager.getInstance();

            final SharedPreferences prefs = AppContext.getAppContext().getSharedPreferences(AccountHelper.PREFS_NAME, 0);

            // The preference is read on each event; when it is not yet written, callingUser
            // becomes "" and the branches below fall back to placeholder text or to polling.
            setCallingUser(LinphoneService.this,prefs.getString("sip_calling_fromUser",""));

            AppContext.getLocalBroadcastManager().sendBroadcast(intent);
            KeyguardManager keyguardManager = (KeyguardManager) AppContext.getAppContext()
                    .getSystemService(Context.KEYGUARD_SERVICE);
            // isLocked together with isAppInForeground chooses among three IncomingReceived
            // branches: background and locked gets a full-screen notification, background and
            // unlocked gets a custom notification with accept and reject buttons, and foreground
            // starts the call screen at once.
            boolean isLocked = keyguardManager.inKeyguardRestrictedInputMode();
            if (state == Call.State.IncomingReceived) {//invite
                LinphoneService.incomingCallActive = true;
                AppContext.userjid = getCallingUser(LinphoneService.this);
                if (!isAppInForeground(AppContext.getAppContext()) && isLocked) {
                    Logger.log(Log.DEBUG, "app在後台sip通話鎖屏");
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(AppContext.getAppContext(),"incoming_call_channel")
                            .setLargeIcon(getLargeIcon(R.drawable.notification_icon))
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setContentTitle(AppContext.getAppContext().getString(R.string.voice_call))
                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                            .setCategory(NotificationCompat.CATEGORY_CALL)
                            .setAutoCancel(true);

                    // With a known user part the text reads "caller：[voice call]"; otherwise it is
                    // only "[voice call]" and callNoticePending is set, so the runnable below
                    // later hands the caller to the call screen.
                    if (StringUtil.isNotEmpty(StringUtil.getUserPart(getCallingUser(LinphoneService.this)))) {

                        builder.setContentText(StringUtil.getUserPart(getCallingUser(LinphoneService.this)) + "：[" + AppContext.getAppContext().getResources().getString(R.string.voice_call) + "]");
                    }else {
                        setCallNoticePending(LinphoneService.this, true);
                        builder.setContentText("[" + AppContext.getAppContext().getResources().getString(R.string.voice_call) + "]");
                    }
                    Intent from = new Intent(AppContext.getAppContext(), SipCallScreenActivity.class);

                    from.putExtra("from", "inComing");
                    from.putExtra("displayName",CallManager.getInstance().getDisplayName(call));
                    from.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    from.putExtra("needRing", true);
                    // TaskStackBuilder puts SipCallScreenActivity's declared parent stack under
                    // the call screen, so going back from it lands inside the app.
                    TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(AppContext.getAppContext());

                    taskStackBuilder.addParentStack(SipCallScreenActivity.class);
                    taskStackBuilder.addNextIntent(from);

                    // FLAG_CANCEL_CURRENT drops any earlier pending intent with request code 0, so
                    // this call's extras replace stale ones; FLAG_IMMUTABLE satisfies the
                    // mutability flag that newer Android releases demand.
                    PendingIntent resultPendingIntent = taskStackBuilder.getPendingIntent(
                            0,
                            PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    builder.setContentIntent(resultPendingIntent);
                    // The same pending intent serves as the full-screen intent, which lets the
                    // system open the call screen over the lock screen for this high-priority call
                    // notification.
                    builder.setFullScreenIntent(resultPendingIntent,true);
                    Notification notification = builder.build();
                    notification.flags=Notification.FLAG_AUTO_CANCEL;
                    NotificationManager notifManager = (NotificationManager) AppContext.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);

                    if (notifManager != null) {
                        // The incoming-call notification reuses the chat notification id, so
                        // cancelling and then notifying replaces whatever chat notification was
                        // shown under that id.
                        notifManager.cancel(NotificationHelper.Type.chat.ordinal());
                    }
                     notifManager.notify(NotificationHelper.Type.chat.ordinal(), notification);

                    // The runnable checks the preference once a second on the main looper; when a
                    // caller with a non-empty user part appears, it passes it to the call screen
                    // if one exists and clears callNoticePending, otherwise it reschedules itself
                    // with no limit on attempts.
                    final Handler handler = new Handler(Looper.getMainLooper());
                    Runnable updateRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if(StringUtil.isNotEmpty(StringUtil.getUserPart(prefs.getString("sip_calling_fromUser","")))) {
                                if (SipCallScreenActivity.getInstance()!=null){
                                    SipCallScreenActivity.getInstance().updateUserJidAndHead(prefs.getString("sip_calling_fromUser",""));
                                }
                                setCallNoticePending(LinphoneService.this, false);
                            }else {
                                handler.postDelayed(this, 1000);
                            }
                        }
                    };
                    // Polling starts only when the caller was unknown at the moment the
                    // notification was posted.
                    if (isCallNoticePending(LinphoneService.this)) {
                        handler.postDelayed(updateRunnable,1000);
                    }

                } else if (!isAppInForeground(AppContext.getAppContext())&&!isLocked){//不在前台,且不鎖屏

                    // isNeedShow stays true until End or Released sets it back to false.
                    AppContext.isNeedShow =true;
                    Logger.log(Log.DEBUG, "app在後台sip通話不鎖屏");
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(AppContext.getAppContext(),"incoming_call_channel")
                            .setLargeIcon(getLargeIcon(R.drawable.notification_icon))
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setContentTitle(AppContext.getAppContext().getString(R.string.voice_call))
                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                            .setCategory(NotificationCompat.CATEGORY_CALL)
                            .setAutoCancel(true);

                    Intent normal = new Intent(AppContext.getAppContext(), SipCallScreenActivity.class);
                    normal.putExtra("needNotice", false);
                    normal.putExtra("from", "inComing");
                    normal.putExtra("needCancel", true);
                    normal.putExtra("needRing",true);
                    normal.putExtra("appInBackground", true);
                    normal.putExtra("displayName",CallManager.getInstance().getDisplayName(call));
                    normal.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    TaskStackBuilder normalTaskStackBuilder = TaskStackBuilder.create(AppContext.getAppContext());

                    normalTaskStackBuilder.addParentStack(SipCallScreenActivity.class);
                    normalTaskStackBuilder.addNextIntent(normal);

                    // Two pending intents with request codes 0 and 1: code 0 opens a ringing call
                    // screen on body tap or full screen, code 1 is for the accept button with
                    // InCall true and needRing false. Distinct request codes keep the system from
                    // treating them as one pending intent, since intent matching ignores extras.
                    PendingIntent normalResultPendingIntent = normalTaskStackBuilder.getPendingIntent(
                            0,
                            PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                    // 接听按钮打开的通话页
                    Intent inCall = new Intent(AppContext.getAppContext(), SipCallScreenActivity.class);
                    inCall.putExtra("needNotice", false);
                    inCall.putExtra("from", "inComing");
                    inCall.putExtra("needCancel", true);
                    inCall.putExtra("needRing",false);
                    inCall.putExtra("displayName",CallManager.getInstance().getDisplayName(call));
                    inCall.putExtra("InCall", true);
                    inCall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    TaskStackBuilder inCallTaskStackBuilder = TaskStackBuilder.create(AppContext.getAppContext());

                    inCallTaskStackBuilder.addParentStack(SipCallScreenActivity.class);
                    inCallTaskStackBuilder.addNextIntent(inCall);

                    PendingIntent inCallResultPendingIntent = inCallTaskStackBuilder.getPendingIntent(
                            1,
                            PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                    builder.setContentIntent(normalResultPendingIntent);
                    builder.setFullScreenIntent(normalResultPendingIntent,true);
                    Notification notification = builder.build();

                    // 创建一个包含布局的 RemoteViews 对象
                    RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.call_from_others);

                    String fromName = "";

                    String displayName = CallManager.getInstance().getDisplayName(call);

                    if (StringUtil.isNotEmpty(displayName)) {
                         fromName = StringUtil.getContactName(AppContext.getAppContext(),displayName);
                    }

                    // Name order for FromName: when another call is current with a different
                    // display name that is a key of sipAudioCallList, that current call's nickname
                    // or display name is shown; otherwise the contact name for this call;
                    // otherwise the nickname for the preference's user part; otherwise the raw
                    // display name. Example: current call "1001" listed, incoming "1002" shows the
                    // name for "1001".
                    boolean needRemoteFrom = true;


                    if(CoreManager.getCore() != null && CoreManager.getCore().getCurrentCall() != null) {
                        Call coreCurrentCall = CoreManager.getCore().getCurrentCall();
                        String currentCallDisplayName = CallManager.getInstance().getDisplayName(coreCurrentCall);
                        if (StringUtil.isNotEmpty( currentCallDisplayName ) &&
                                StringUtil.isNotEmpty(displayName) && !currentCallDisplayName.equals(displayName)
                                && AppContext.sipAudioCallList != null && AppContext.sipAudioCallList.size() > 0 && AppContext.sipAudioCallList.containsKey(currentCallDisplayName)) {
                            // If the list entry for the current call has a user part, the stored
                            // nickname for it is shown; otherwise the current call's display name
                            // itself.
                            if (StringUtil.isNotEmpty(StringUtil.getUserPart(StringUtil.getUserPart(AppContext.sipAudioCallList.get(currentCallDisplayName))))) {
                                remoteViews.setTextViewText(R.id.FromName, UserDao.getInstance(AppContext.getAppContext()).getNickname(StringUtil.getUserPart(AppContext.sipAudioCallList.get(currentCallDisplayName))));
                            } else {
                                remoteViews.setTextViewText(R.id.FromName, currentCallDisplayName);
                            }
                            needRemoteFrom = false;
                        }
                    }

                    if (needRemoteFrom) {
                        if (StringUtil.isNotEmpty(fromName)) {
                            remoteViews.setTextViewText(R.id.FromName, fromName);
                        } else {
                            if (StringUtil.isNotEmpty(StringUtil.getUserPart(prefs.getString("sip_calling_fromUser", "")))) {
                                remoteViews.setTextViewText(R.id.FromName, UserDao.getInstance(AppContext.getAppContext()).getNickname(StringUtil.getUserPart(prefs.getString("sip_calling_fromUser", ""))));
                            } else {
                                remoteViews.setTextViewText(R.id.FromName, CallManager.getInstance().getDisplayName(call));
                            }
                        }
                    }

                    remoteViews.setOnClickPendingIntent(R.id.acceptbtn, inCallResultPendingIntent);
                    // The reject button sends "action.decline", which actionReceiver handles by
                    // recording the call, rejecting it and hanging up.
                    Intent declineIntent =new Intent("action.decline");
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(AppContext.getAppContext(), 0, declineIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                    remoteViews.setOnClickPendingIntent(R.id.rejectbtn, pendingIntent);
                    notification.flags = Notification.FLAG_AUTO_CANCEL;
                    notification.contentView = remoteViews;

                    NotificationManager notifManager = (NotificationManager) AppContext.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);

                    if (notifManager != null) {
                        notifManager.cancel(NotificationHelper.Type.chat.ordinal());
                    }
                    notifManager.notify(NotificationHelper.Type.chat.ordinal(), notification);

                    // This branch opens no call screen, so CallNotifier is asked to ring here.
                    CallNotifier.getInstance(getApplicationContext()).setRinging(true);

                    incomingCallNotified = true;

                } else {
                    ActivityManager activityManager = (ActivityManager) AppContext.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
                    List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(1);
                    if (!runningTasks.isEmpty()) {
                        ComponentName topActivity = runningTasks.get(0).topActivity;
                    }
                    Intent from = new Intent();

                    from.setClass(AppContext.getAppContext(), SipCallScreenActivity.class);
                    from.putExtra("from", "inComing");
                    from.putExtra("needRing", true);
                    startedCallScreen = true;
                    from.putExtra("needNotice", true);
                    from.putExtra("displayName",CallManager.getInstance().getDisplayName(call));
                    from.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Starting an activity from a service needs FLAG_ACTIVITY_NEW_TASK, set on the
                    // intent above; needNotice true is passed only on this foreground path.
                    startActivity(from);

                }


            } else if (state == Call.State.Idle || state == Call.State.OutgoingProgress) {

            } else if (state == Call.State.Pausing){
                // Pausing is delegated to CallManager.onPausing; Idle, OutgoingProgress, Paused,
                // Resuming, Updating and Error get only the broadcast sent above.
                callManager.onPausing();

            } else if (state == Call.State.Paused) {

            } else if (state == Call.State.Resuming) {

            } else if (state == Call.State.Connected) {
                // Connected marks the call answered, stops ringing, sets callConnected and clears
                // incomingCallActive; these flags decide which End and Released steps run later.
                setCallAnswered(LinphoneService.this,true);
                Logger.log(Log.DEBUG, "zgpsip====Connected===isCallAnswerd=="+isCallAnswered(LinphoneService.this)+"==AppContext.isAppOnPaused==" + AppContext.isAppOnPaused);
                CallNotifier.getInstance(AppContext.getAppContext()).stopRinging();
                callConnected = true;
                LinphoneService.incomingCallActive = false;
                AppContext.isConnected =true;
                AppContext.needNotic = true;
                if (getCallingUser(LinphoneService.this).equals("")){
                    setCallingUser(LinphoneService.this,prefs.getString("sip_calling_fromUser",""));
                }
            } else if (state == Call.State.Updating) {
            } else if (state == Call.State.Error) {
            } else if (state == Call.State.End||state == Call.State.Released) {

                // End and Released both enter this block, so everything outside the Released
                // checks runs twice per call; the missed-call and connected-call steps test for
                // Released and so run once.
                Logger.log(Log.DEBUG, "zgpsip===isCallAnswerd=="+isCallAnswered(LinphoneService.this)+"==AppContext.isAppOnPaused==" + AppContext.isAppOnPaused);
                // callAnswered is read here before it is cleared below; because End clears it, the
                // Released event that follows always sees it false.
                if(!isCallAnswered(LinphoneService.this) && AppContext.isAppOnPaused) {
                    Logger.log(Log.DEBUG, "zgpsip===setSipExpires==*********===0==");
                    callManager.setSipExpires(0);
                }

                if (isCallAnswered(LinphoneService.this)) {
                    setCallAnswered(LinphoneService.this,false);
                }
                // Only Released releases CallManager's resources; a CoreException from that is
                // printed and otherwise ignored.
                if (state == Call.State.Released){
                    try {
                        callManager.release();
                    } catch (CoreException e) {
                        e.printStackTrace();
                    }
                }
                LinphoneService.incomingCallActive = false;

                // Ringing is stopped and the incoming-call notice cancelled on both End and
                // Released, whichever branch set them up.
                CallNotifier.getInstance(AppContext.getAppContext()).stopRinging();

                CallNotifier.getInstance(AppContext.getAppContext()).cancelIncoming();

                AppContext.isNeedShow = false;

                Log.i("zss","---- 通话状态00  [ 状态："+state+"  ；call："+"  "+call+" ]");
                if (call != null){
                    call.terminate();
                }

                Logger.log(Log.DEBUG, "lsh===isConnect-" + callConnected + "  userjid  "+ remoteJid);

                // Missed-call handling runs once, at Released, only for a call that never connected
                // while the app was in the background. callConnected is cleared only by hangUp
                // after this block, so a connected call never reaches this block.
                if (state == Call.State.Released && !callConnected && !isAppInForeground(AppContext.getAppContext())) {
                    // cancelAll removes every notification of the app, including the incoming-call
                    // one, before the missed-call notification is posted.
                    NotificationManager notifManager = (NotificationManager) AppContext.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);

                    if (notifManager != null) {
                        notifManager.cancelAll();
                    }
                    // missedCallHandled records whether the caller is already known: false sends
                    // the work to the polling runnable, true shows the notification at once.
                    if (prefs.getString("sip_calling_fromUser","").equals("")||prefs.getString("sip_calling_fromUser", "")==null) {
                        setMissedCallHandled(LinphoneService.this,false);

                    } else {
                        setMissedCallHandled(LinphoneService.this,true);

                    }

                    // The runnable checks the preference once a second; on each miss count rises,
                    // and rescheduling stops when count reaches 5, so there are at most five
                    // checks. When the caller appears it builds the missed-call message, shows the
                    // notification and saves a "hungup_fromself" message with duration 0.
                    final Handler unasnwerdHandler = new Handler(Looper.getMainLooper());
                    Runnable unanswerdRunnable = new Runnable() {
                        private int count = 0;
                        @Override
                        public void run() {

                            if(StringUtil.isNotEmpty(StringUtil.getUserPart(prefs.getString("sip_calling_fromUser","")))) {
                                Logger.log(Log.DEBUG, "rrt有JID");

                                IMMessage imMessage = new IMMessage();
                                imMessage.setType(0);
                                String fromName = "";
                                String displayName = CallManager.getInstance().getDisplayName(call);
                                if (StringUtil.isNotEmpty(displayName)) {
                                    // The nickname comes from the contact name for the display
                                    // name, falling back to the stored nickname for the
                                    // preference's display part.
                                    fromName = StringUtil.getContactName(AppContext.getAppContext(),displayName);
                                }

                                if (StringUtil.isNotEmpty(fromName)) {
                                    imMessage.setNickname(fromName);
                                } else {
                                    imMessage.setNickname(UserDao.getInstance(AppContext.getAppContext()).getNickname(StringUtil.toDisplayPart(prefs.getString("sip_calling_fromUser",""))));
                                }
                                imMessage.setJid(prefs.getString("sip_calling_fromUser",""));
                                imMessage.setFromUser(StringUtil.getUserPart(prefs.getString("sip_calling_fromUser","")));
                                imMessage.setTime(DateUtil.nowTimeString());

                                ChatInfo chat = ChatManager.getInstance(AppContext.getAppContext()).getChatInfo(prefs.getString("sip_calling_fromUser",""));
                                Integer rosterId = RosterManager.getInstance(AppContext.getAppContext()).getRosterId(prefs.getString("sip_calling_fromUser",""));
                                NotificationHelper.getInstance(AppContext.getAppContext()).showCallNotification(R.drawable.notification_icon, R.mipmap.ic_launcher,
                                        AppContext.getAppContext().getString(R.string.unresponse_phone), AppContext.getAppContext().getString(R.string.unresponse_phone_call),
                                        ChatActivity.class,prefs.getString("sip_calling_fromUser",""), NotificationHelper.Type.chat,rosterId,imMessage,chat);
                                ((AppContext)getApplication()).saveFinalwebRTCSIPMessage(prefs.getString("sip_calling_fromUser",""), "hungup_fromself", 0, 2);
                                setMissedCallHandled(LinphoneService.this,true);
                            }else {
                                count++;
                                if (count < 5) {
                                  unasnwerdHandler.postDelayed(this, 1000);
                                } else {
                                    Log.d("Runnable", "Reached maximum check count (5)");
                                }
                            }
                        }
                    };
                    // The immediate path shows the same notification as the runnable but does not
                    // save the final call message.
                    if (!isMissedCallHandled(LinphoneService.this)) {
                        unasnwerdHandler.postDelayed(unanswerdRunnable, 1000);
                    } else {
                        IMMessage imMessage = new IMMessage();
                        imMessage.setType(0);
                        String fromName = "";
                        String displayName = CallManager.getInstance().getDisplayName(call);
                        if (StringUtil.isNotEmpty(displayName)) {
                            fromName = StringUtil.getContactName(AppContext.getAppContext(),displayName);
                        }

                        if (StringUtil.isNotEmpty(fromName)) {
                            imMessage.setNickname(fromName);
                        } else {
                            imMessage.setNickname(UserDao.getInstance(AppContext.getAppContext()).getNickname(StringUtil.toDisplayPart(prefs.getString("sip_calling_fromUser",""))));
                        }
                        imMessage.setJid(prefs.getString("sip_calling_fromUser",""));
                        imMessage.setFromUser(StringUtil.getUserPart(prefs.getString("sip_calling_fromUser","")));
                        imMessage.setTime(DateUtil.nowTimeString());
                        ChatInfo chat = ChatManager.getInstance(AppContext.getAppContext()).getChatInfo(prefs.getString("sip_calling_fromUser",""));
                        Integer rosterId = RosterManager.getInstance(AppContext.getAppContext()).getRosterId(prefs.getString("sip_calling_fromUser",""));
                        NotificationHelper.getInstance(AppContext.getAppContext()).showCallNotification(R.drawable.notification_icon, R.mipmap.ic_launcher,
                                AppContext.getAppContext().getString(R.string.unresponse_phone), AppContext.getAppContext().getString(R.string.unresponse_phone_call),
                                ChatActivity.class, prefs.getString("sip_calling_fromUser",""),NotificationHelper.Type.chat,rosterId,imMessage,chat);
                    }

                    if (state == Call.State.Released){
                        final Handler h = new Handler();
                        // The call screen, if still present, is finished three seconds after
                        // Released.
                        h.postDelayed(new Runnable() {

                            @Override

                            public void run() {

                                if (SipCallScreenActivity.getInstance() != null) {

                                    SipCallScreenActivity.getInstance().finish();

                                }

                            }

                        }, 3000);
                    }


                }

                // At Released a connected call stops the chronometer, stores its seconds, saves
                // the final message and calls hangUp, which clears callConnected, so this block
                // runs once per call.
                if (callConnected) {
                    if (state == Call.State.Released){
                        if (SipCallScreenActivity.getInstance() != null) {
                            SipCallScreenActivity.mElapsedTime.stop();
                            callDuration = SipCallScreenActivity.getChronometerSeconds(SipCallScreenActivity.mElapsedTime);
                        }


                        if (StringUtil.isNotEmpty(remoteJid)) {

                            ((AppContext) getApplication()).saveFinalwebRTCSIPMessage(remoteJid, "hungup_fromself", callDuration, 2);

                        }
                        hangUp();
                        final Handler h = new Handler(Looper.getMainLooper());

                        // Same retry scheme as the missed-call runnable: up to five further
                        // checks, one second apart, until a pending intent has been set.
                        Runnable runnable = new Runnable() {
                            private int count = 0;
                            @Override
                            public void run() {

                                if (getPendingIntent(LinphoneService.this) != null) {
                                    AppContext.getLocalBroadcastManager().sendBroadcast(getPendingIntent(LinphoneService.this));

                                } else {
                                    count++;
                                    if (count < 5) {
                                        h.postDelayed(this, 1000);
                                    } else {
                                        Log.d("Runnable", "Reached maximum check count (5)");
                                    }
                                }
                            }
                        };

                        // A pending intent already set is broadcast at once; otherwise the retry
                        // runnable is scheduled.
                        if (getPendingIntent(LinphoneService.this) != null) {

                            AppContext.getLocalBroadcastManager().sendBroadcast(getPendingIntent(LinphoneService.this));

                        } else {

                            h.postDelayed(runnable, 1000);

                        }
                    }
                }


            }

        }

    };

    /**
     * Throws RuntimeException until onCreate has finished; callers can test isInstantiated first.
     */
    public static LinphoneService getInstance() {
        if (!isInstantiated())
            throw new RuntimeException("LinphoneService not instantiated yet");
        return instance;
    }

    public static boolean isInstantiated() {
        return instance != null;
    }


    /**
     * Registered on the application context with RECEIVER_NOT_EXPORTED, so only broadcasts from
     * this app reach it; onDestroy unregisters it from the same context.
     */
    private void registerActionReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.accept");
        intentFilter.addAction("action.decline");
        intentFilter.addAction("action.force.logout");
        AppContext.getAppContext().registerReceiver(actionReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        actionReceiverRegistered = true;
    }

    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.log(Log.DEBUG, "lsh==action==" + action);

            // Decline flow: save a call record with the reject status, reset the AppContext call
            // fields, send the reject message and notifications, stop ringing, then hang up.
            if (action.equals("action.decline")) {

                AppContext.isCancelBySelf = true;
                Logger.log(Log.DEBUG, "背景未接來電記錄儲存");

                String account = AccountHelper.getInstance(context).getJid();
                String nick = StringUtil.toNumber(account);

                VCardInfo myInfo = VCardManager.getInstance(AppContext.getAppContext()).getVCard(nick);
                // DynamicPhone wins over the phone from the user's own vCard whenever it is
                // non-empty.
                String to_phone = !AppContext.DynamicPhone.isEmpty() ? AppContext.DynamicPhone : myInfo.getPhone();
                Logger.log(Log.DEBUG, "lsh==to_phone"+to_phone);
                String from_phone = StringUtil.formatNumber(AccountHelper.getInstance(AppContext.getAppContext()).getJid());

                // Start and end are formatted from the same instant and the duration is 0, since a
                // declined call has no talk time.
                Date curDate = new Date(System.currentTimeMillis());//获取当前时间
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String call_start = formatter.format(curDate);

                String call_end = formatter.format(curDate);
                int call_type = 1;
                int call_duration = 0;
                int call_result = 0;
                // isCancelBySelf was set true at the start of this branch, so call_result here is
                // the reject status.
                if (AppContext.isCancelBySelf) {
                    call_result = SipCallRecord.Status.SipCallRecordStatusCallInReject_302.getValue();
                } else {
                    call_result = SipCallRecord.Status.SipCallRecordStatusCallInRemotCancel_301.getValue();
                }
                AppContext.getAppContext().getSharedPreferences(AccountHelper.PREFS_NAME, 0);

                ((AppContext) getApplication()).saveSipCallRecordAndUploadToServer(AppContext.isDynamicWhenBack, from_phone, StringUtil.getUserPart(AppContext.remoteFrom), AppContext.OthersPhone, AccountHelper.getInstance(AppContext.getAppContext()).getJid().toLowerCase(Locale.ENGLISH),"", call_start, call_end, call_duration, call_result, call_type);
                // The AppContext call fields are cleared only after the record is saved, because
                // the save reads them.
                AppContext.isDynamicWhenBack = false;
                AppContext.OthersPhone = "";
                AppContext.remoteFrom = "";
                AppContext.DynamicPhone = "";
                AppContext.isCancelBySelf = false;
                // rejectCall sends the reject message and notifications first; ringing is then
                // stopped and hangUp ends the call and clears callConnected.
                rejectCall();

                CallNotifier.getInstance(getApplicationContext()).stopRinging();
                hangUp();

            }  else if (action.equals("action.force.logout")) {
                // Force logout acts only while a call screen exists: it marks the screen, stops
                // its chronometer, saves the final message with that duration and hangs up;
                // without a screen nothing happens.
                if (SipCallScreenActivity.getInstance() != null) {
                    SipCallScreenActivity.getInstance().isforcelogout = true;
                    SipCallScreenActivity.mElapsedTime.stop();
                    callDuration = SipCallScreenActivity.getChronometerSeconds(SipCallScreenActivity.mElapsedTime);

                    if (StringUtil.isNotEmpty(remoteJid)) {
                        ((AppContext) getApplication()).saveFinalwebRTCSIPMessage(remoteJid, "hungup_fromself", callDuration, 2);
                    }
                    hangUp();
                }
            }

        }
    };

    /**
     * True once the reject message and notification have been handled for a known caller; false
     * while the polling runnable still has to wait for the caller.
     */
    private boolean rejectHandled = false;

    public static  boolean setRejectHandled (LinphoneService service,boolean value){service.rejectHandled = value; return  value;}

    /**
     * Cancels all notifications, then with a known caller sends a "reject" message, saves
     * "reject_fromself" and shows the missed-call notification at once; with an unknown caller it
     * polls up to five times a second apart and, on success, saves the message and shows the
     * notification.
     */
    private void rejectPendingCall() {
        final SharedPreferences prefs = AppContext.getAppContext().getSharedPreferences(AccountHelper.PREFS_NAME, 0);

        NotificationManager notifManager = (NotificationManager) AppContext.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);

        if (notifManager != null) {
            notifManager.cancelAll();
        }

        final Handler unasnwerdHandler = new Handler(Looper.getMainLooper());
        Runnable unanswerdRunnable = new Runnable() {
            private int count = 0;
            @Override
            public void run() {

                if(StringUtil.isNotEmpty(StringUtil.getUserPart(prefs.getString("sip_calling_fromUser","")))) {
                    Logger.log(Log.DEBUG, "rrt有JID");

                    ((AppContext) getApplication()).saveFinalwebRTCSIPMessage(prefs.getString("sip_calling_fromUser",""), "reject_fromself", 0, 2);
                    IMMessage imMessage = new IMMessage();
                    imMessage.setType(0);
                    // Nickname and jid come from callingUser, while fromUser and the chat and
                    // roster lookups use the preference.
                    imMessage.setNickname(UserDao.getInstance(AppContext.getAppContext()).getNickname(StringUtil.toDisplayPart(getCallingUser(LinphoneService.this))));
                    imMessage.setJid(getCallingUser(LinphoneService.this));
                    imMessage.setFromUser(StringUtil.getUserPart(prefs.getString("sip_calling_fromUser","")));
                    imMessage.setTime(DateUtil.nowTimeString());
                    ChatInfo chat = ChatManager.getInstance(AppContext.getAppContext()).getChatInfo(prefs.getString("sip_calling_fromUser",""));
                    Integer rosterId = RosterManager.getInstance(AppContext.getAppContext()).getRosterId(prefs.getString("sip_calling_fromUser",""));

                    NotificationHelper.getInstance(AppContext.getAppContext()).showCallNotification(R.drawable.notification_icon, R.mipmap.ic_launcher,
                            AppContext.getAppContext().getString(R.string.unresponse_phone), AppContext.getAppContext().getString(R.string.unresponse_phone_call),
                            ChatActivity.class,  prefs.getString("sip_calling_fromUser",""), NotificationHelper.Type.chat,rosterId,imMessage,chat);
                    setRejectHandled(LinphoneService.this,true);
                }else {
                    count++;
                    if (count < 5) {
                      unasnwerdHandler.postDelayed(this, 1000);
                    } else {
                        Log.d("Runnable", "Reached maximum check count (5)");
                    }
                }
            }
        };

        // StringUtil.isNotEmpty is applied to the whole preference value here, while the runnable
        // tests its user part.
        if (StringUtil.isNotEmpty(prefs.getString("sip_calling_fromUser",""))) {
            sendCallMessage("reject", prefs.getString("sip_calling_fromUser",""), "sip");
            ((AppContext) getApplication()).saveFinalwebRTCSIPMessage(prefs.getString("sip_calling_fromUser",""), "reject_fromself", 0, 2);
            rejectHandled = true;
        }else {
            rejectHandled = false;

        }

        if (!rejectHandled) {
            unasnwerdHandler.postDelayed(unanswerdRunnable, 1000);
        } else {
            IMMessage imMessage = new IMMessage();
            imMessage.setType(0);
            imMessage.setNickname(UserDao.getInstance(AppContext.getAppContext()).getNickname(StringUtil.toDisplayPart(getCallingUser(LinphoneService.this))));
            imMessage.setJid(getCallingUser(LinphoneService.this));
            imMessage.setFromUser(StringUtil.getUserPart(prefs.getString("sip_calling_fromUser","")));
            imMessage.setTime(DateUtil.nowTimeString());
            ChatInfo chat = ChatManager.getInstance(AppContext.getAppContext()).getChatInfo(prefs.getString("sip_calling_fromUser",""));
            Integer rosterId = RosterManager.getInstance(AppContext.getAppContext()).getRosterId(prefs.getString("sip_calling_fromUser",""));
            NotificationHelper.getInstance(AppContext.getAppContext()).showCallNotification(R.drawable.notification_icon, R.mipmap.ic_launcher,
                    AppContext.getAppContext().getString(R.string.unresponse_phone), AppContext.getAppContext().getString(R.string.unresponse_phone_call),
                    ChatActivity.class, prefs.getString("sip_calling_fromUser",""),NotificationHelper.Type.chat,rosterId,imMessage,chat);
        }

    }

    /**
     * Loads the drawable at the system's notification large-icon size through ImageLoader; on a
     * null result or any exception it decodes the resource at full size instead.
     */
    public Bitmap getLargeIcon(int id) {
        int largeIconHeight = (int) AppContext.getAppContext().getResources().getDimension(android.R.dimen.notification_large_icon_height);
        int largeIconWidth = (int) AppContext.getAppContext().getResources().getDimension(android.R.dimen.notification_large_icon_width);

        try {
            if (ImageLoader.loadBitmap(AppContext.getAppContext(), id, largeIconWidth, largeIconHeight) !=null) {
                return ImageLoader.loadBitmap(AppContext.getAppContext(), id, largeIconWidth, largeIconHeight);
            } else {
                return BitmapFactory.decodeResource(AppContext.getAppContext().getResources(), id);
            }
        } catch (Exception ex) {
            return BitmapFactory.decodeResource(AppContext.getAppContext().getResources(), id);
        }
    }

    /**
     * Hangs up through CallManager only when a core exists, but clears callConnected in every
     * case, which ends the connected-call handling at Released.
     */
    private void hangUp() {
        Core core = CoreManager.getCore();
        if (core != null) {
            Call call = core.getCurrentCall();
            System.out.println("zgp1103===hangUp===currentCall===" + call);
            CallManager.getInstance().hangUpCall();
        }

        callConnected = false;

    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("LinphoneService", "********** onCreate **********");
        // Receivers are registered and the core is built before instance is set, so getInstance
        // never returns a service whose listener is missing.
        registerActionReceiver();
        initLinphone(AppContext.getAppContext(),false);
        registerRingerReceiver();

        instance = this;

    }

    @Override
    public void onDestroy() {
        // The receiver is unregistered under the service's monitor and its flag is checked again
        // inside; an IllegalArgumentException from unregisterReceiver is logged instead of thrown.
        synchronized (this) {
            Log.i("LinphoneService", "********** onDestroy **********");

            super.onDestroy();

            if (actionReceiver != null && actionReceiverRegistered) {

                synchronized (this) {
                    if (actionReceiverRegistered) {
                        try {
                            AppContext.getAppContext().unregisterReceiver(actionReceiver);
                        } catch (IllegalArgumentException e) {
                            Log.w("LinphoneService", "Receiver not registered", e);
                        }
                        actionReceiverRegistered = false;
                    }
                }
            }

            unregisterRingerReceiver();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after killing it; the intent is not
        // read, so a null intent on restart does no harm here.
        return Service.START_STICKY;
    }

    @Override
    @TargetApi(14)
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);

        Logger.log(Log.DEBUG, "zlt ---onTaskRemoved---LinphoneService--app滑掉走這裡");
        if (callConnected) {
            if (SipCallScreenActivity.getInstance() != null) {
                SipCallScreenActivity.mElapsedTime.stop();
                callDuration = SipCallScreenActivity.getChronometerSeconds(SipCallScreenActivity.mElapsedTime);
            }
            Logger.log(Log.DEBUG, "lsh====LinphoneService.onTaskRemoved" + remoteJid + "    " + callDuration);
            if (StringUtil.isNotEmpty(remoteJid)) {
                ((AppContext) getApplication()).saveFinalwebRTCSIPMessage(remoteJid, "hungup_fromself", callDuration, 2);
            }

            hangUp();

        } else {
            if (StringUtil.isNotEmpty(rejectedJid)) {
                ((AppContext) getApplication()).saveFinalwebRTCSIPMessage(rejectedJid, "reject_fromself", 0, 2);
            }
            hangUp();
        }
    }


    /**
     * Builds the Linphone core through LinphoneHolder and CoreManager.setup with coreListener and
     * then applies settings: no app ringtone path, echo cancellation on, video off, ringer on,
     * logcat and log collection off, and calls not paused on audio-focus loss. The incoming
     * timeout of 65 seconds is set only when setup produced a core.
     */
    public void initLinphone(Context context, boolean mPush) {
        Log.i("LinphoneService", "********** initLinphone **********");
        // 初始化
        LinphoneHolder linphoneHolder = new LinphoneHolder(context);
        linphoneHolder.init(false);
        //创建 core
        CoreManager.getInstance().setup(mPush, coreListener);

        LinphoneSettings linPhoneSettings = LinphoneSettings.getInstance();
        linPhoneSettings.getConfig().setString("app","ringtone",null);
        linPhoneSettings.setEchoCancellation(true);
        linPhoneSettings.setVideoEnabled(false);
        linPhoneSettings.setRingerEnabled(true);
        Factory.instance().enableLogcatLogs(false);
        Factory.instance().enableLogCollection(LogCollectionState.Disabled);
        // 失去音频焦点时不暂停通话
        linPhoneSettings.getConfig().setBool("audio", "android_pause_calls_when_audio_focus_lost", false);

        if (CoreManager.getCore() != null) {
            // 来电超时时间
            CoreManager.getCore().setIncTimeout(65);
        }

    }


    /**
     * Scans the running processes for one named after the app's package whose importance is
     * IMPORTANCE_FOREGROUND; a null context or no match gives false.
     */
    public boolean isAppInForeground(Context context) {
        if (context != null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.processName.equals(context.getPackageName())) {
                    if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        return true;
                    }
                }
            }
            return false;
        }

        return false;
    }

    /**
     * Listens for ringer-mode changes on the application context; registration sets the flag that
     * unregisterRingerReceiver checks.
     */
    private void registerRingerReceiver() {
        IntentFilter intentFilter = new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION);
        AppContext.getAppContext().registerReceiver(ringerReceiver, intentFilter);
        ringerReceiverRegistered = true;
    }

    private BroadcastReceiver ringerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction() == null) {
                return;
            }

            if (intent.getAction().equals(AudioManager.RINGER_MODE_CHANGED_ACTION)) {
                // A ringer-mode change during an unanswered incoming call makes CallNotifier ring
                // again; at any other time the broadcast is ignored.
                if (incomingCallActive) {
                    CallNotifier.getInstance(getApplicationContext()).setRinging(true);
                }
            }
        }
    };

    /**
     * Builds a call-signal chat message and sends it through SelranoMainActivity after one second.
     * It returns early for callType "sip_audioCall" and when jid equals the user's own number,
     * which shows a toast. The JSON holds type, callingTime in milliseconds and voiptype, plus
     * callout for "reject" or "hungup" when webRTCMessageFrom is set.
     */
    public void sendCallMessage(String callType, String jid, String voipType) {
        SharedPreferences prefs = AppContext.getAppContext().getSharedPreferences(AccountHelper.PREFS_NAME, Context.MODE_MULTI_PROCESS);

        String webRTCMessageFrom = prefs.getString("webRTCMessageFrom","");

        if (callType.equals("sip_audioCall")) {
            return;
        }

        Logger.log(Log.DEBUG, "lsh=====LinphoneService" + jid);
        String myNum = StringUtil.formatNumber(AccountHelper.getInstance(this).getJid().toLowerCase(Locale.ENGLISH));
        String jidNumber = StringUtil.toNumber(myNum);
        UserDao.getInstance(LinphoneService.this).getNickname(jid);

        boolean isNumber = false;
        boolean isJid = false;
        // Calling one's own number is refused here, before any message is built.
        if (jidNumber != null && jidNumber.equals(jid)) {
            ToastUtil.show(getResources().getString(R.string.not_support_self_call));
            return;
        }
        if (StringUtil.isNotEmpty(jid)) {
            if (StringUtil.isDigits(jid)) {
                isNumber = true;

            } else if (StringUtil.isValidJid(jid.toLowerCase(Locale.ENGLISH))) {
                isJid = true;
            }
        }

        // When jid is neither all digits nor a valid JID, the stored user's head image is looked
        // up and logged.
        if (!isNumber && !isJid) {
            String haedImage = "";
            User user = UserHelper.findUser(LinphoneService.this, jid);
            if (user != null) {
                haedImage = user.getHeadImage();
            }
            Logger.log(Log.DEBUG, "LinphoneService.parserIntent video call  head : " + jid);
            Logger.log(Log.DEBUG, "LinphoneService.parserIntent video call  head : " + haedImage);
        }


        JSONObject json = new JSONObject();

        WebRtcMessage webRTCMsgBean = new WebRtcMessage();
        try {

            json.put("type", callType);
            json.put("callingTime", Calendar.getInstance().getTimeInMillis());
            json.put("voiptype",voipType);

            // callout is the user part of the stored webRTCMessageFrom; it is added only for
            // "reject" and "hungup", so "accept" or other types never carry it.
            if (StringUtil.isNotEmpty(webRTCMessageFrom) && (callType.equals("reject")||callType.equals("hungup"))) {


                json.put("callout", StringUtil.getUserPart(webRTCMessageFrom));
            }

            webRTCMsgBean.setJson(json.toString());
            // The wrapper type is always "sip_audioCall", which is why this method returns at once
            // when asked to send that type itself.
            webRTCMsgBean.setType("sip_audioCall");
            webRTCMsgBean.setFrom(StringUtil.formatNumber(AccountHelper.getInstance(this).getJid()));
            webRTCMsgBean.setVersion(0);
            webRTCMsgBean.setOffline(false);
            // 时间
            String sendTime = DateUtil.formatDate(Calendar.getInstance(), "yyyy-MM-dd HH:mm:ss SSS");
            final IMMessage msg = new IMMessage();
            msg.setJid(jid);

            msg.setFromUser(StringUtil.formatNumber(AccountHelper.getInstance(this).getJid().toLowerCase(Locale.ENGLISH)));

            msg.setNickname(StringUtil.formatNumber(AccountHelper.getInstance(this).getAccount()));
            Logger.log(Log.DEBUG, "zgp1015----webRTCMsgBean.toXml()-->" + webRTCMsgBean.toXml());

            msg.setXml(webRTCMsgBean.toXml());
            msg.setTime(sendTime);
            // Theme-kind messages are stored with type 5 and all others with type 1; direction 1
            // marks the message as outgoing from this user.
            if (webRTCMsgBean.getMessageKind() == MessageType.Kind.theme)
                msg.setType(5);
            else
                msg.setType(1);
            msg.setDirection(1);
            msg.setExtraInfo(webRTCMsgBean.getExtra());



            // The message is sent one second later and only if the main activity instance exists
            // at that moment; otherwise it is dropped.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (SelranoMainActivity.getInstance() != null) {
                        SelranoMainActivity.getInstance().sendMsg(msg);
                    }
                }
            }, 1000);

        } catch (JSONException e) {
            Logger.log(Log.DEBUG, "ChatActivity.videoCall imageClick  error e-->" + e.toString());
            e.printStackTrace();
        }
    }



    /**
     * Same guarded pattern as for actionReceiver; the field is then set to null, so this instance
     * cannot register the ringer receiver again.
     */
    private void unregisterRingerReceiver() {
        synchronized (this) {
            if (ringerReceiver != null && ringerReceiverRegistered) {

                synchronized (this) {
                    if (ringerReceiverRegistered) {
                        try {
                            AppContext.getAppContext().unregisterReceiver(ringerReceiver);
                        } catch (IllegalArgumentException e) {
                            Log.w("LinphoneService", "BellChangeReceiver not registered", e);
                        }
                        ringerReceiver = null;
                        ringerReceiverRegistered = false;
                    }
                }
            }
        }
    }

    /**
     * Stores the intent that the Released handling of a connected call broadcasts; the release
     * path polls for it when it is still null.
     */
    public void setPendingIntent(Intent pendingIntent) {
        this.pendingIntent = pendingIntent;
    }

    public static Intent getPendingIntent(LinphoneService service) {
        return service.pendingIntent;
    }

    /**
     * Runs the reject handling: the message, the saved record and the notification for the pending
     * call.
     */
    private void rejectCall() {
        rejectPendingCall();
    }
}
