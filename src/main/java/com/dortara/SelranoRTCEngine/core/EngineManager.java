/*
 * Holds the state of the single current one-to-one call (both jids, the caller role, call type,
 * streams and connection info) and relays events to the app's IRtcEngineEventHandler. Outgoing
 * calls go through call, which checks the status, SDK level and CPU, stores the call data and
 * launches CallingActivity. Incoming signaling goes through onReceiveSingleMessage, which fills
 * the same fields for a new incoming call and then forwards the message to ReceiveMessage.
 * setEngineHandler must run before any method that reaches engineHandler.
 */
package com.dortara.SelranoRTCEngine.core;

import android.content.Intent;
import android.os.Build;

import com.dortara.SelranoRTCEngine.SelranoRTCEngine;
import com.dortara.SelranoRTCEngine.context.VideoContext;
import com.dortara.SelranoRTCEngine.core.model.SelranoMessage;
import com.dortara.SelranoRTCEngine.core.model.ConnectionInfo;
import com.dortara.SelranoRTCEngine.core.stream.LocalStream;
import com.dortara.SelranoRTCEngine.core.stream.RemoteStream;
import com.dortara.SelranoRTCEngine.signal.ReceiveMessage;
import com.dortara.SelranoRTCEngine.signal.SignallingManager;
import com.dortara.SelranoRTCEngine.util.Status;
import com.dortara.SelranoRTCEngine.util.Tool;
import com.dortara.SelranoRTCEngine.util.Type;
import com.dortara.SelranoRTCEngine.view.CallingActivity;

import org.webrtc.MediaStream;

/**
 * 引擎管理者
 * 保存当前通话的用户 视频源 音频源 和连接信息 以枚举实现单例
 */
public enum EngineManager {
    INSTANCE;
    private String myJid;
    private String peerJid;
    private String headImage;
    private String nickName;
    private boolean isCaller;
    private Type.CallType callType;
    private boolean isVideoConversation;
    private SelranoRTCEngine.WebRTCTheme theme = SelranoRTCEngine.WebRTCTheme.Inati;
    private LocalStream localStream;
    private RemoteStream remoteStream;
    private ConnectionInfo connectionInfo;
    private SelranoRTCEngine.IRtcEngineEventHandler engineHandler;
    private boolean isInterrupted;

    /**
     * observable and callTiming share this one observer, so status changes and elapsed seconds
     * reach the same place.
     */
    public final StatusObserver observer = new StatusObserver();
    public final StatusObservable observable = new StatusObservable(observer);
    public final CallTiming callTiming = new CallTiming(observer);



    public SelranoRTCEngine.WebRTCTheme getTheme() {
        return theme;
    }

    public void setTheme(SelranoRTCEngine.WebRTCTheme theme) {
        this.theme = theme;
    }



    public String getPeerJid() {
        return peerJid;
    }

    public String getMyJid() {
        return myJid;
    }

    public String getHeadImage() {
        return headImage;
    }

    public String getNickName() {
        return nickName;
    }

    public boolean isCaller() {
        return isCaller;
    }

    public Type.CallType getCallType() {
        return callType;
    }

    public LocalStream getLocalStream() {
        return localStream;
    }

    public void setLocalStream(LocalStream localStream) {
        this.localStream = localStream;
    }

    public RemoteStream getRemoteStream() {
        return remoteStream;
    }

    /**
     * Wraps the raw MediaStream in a new RemoteStream on each call, replacing any earlier one.
     */
    public void setRemoteStream(MediaStream mediaStream) {
        this.remoteStream = new RemoteStream(mediaStream);
    }

    public ConnectionInfo getConnectionInfo() {
        return connectionInfo;
    }

    public void setConnectionInfo(ConnectionInfo connectionInfo) {
        this.connectionInfo = connectionInfo;
    }

    public boolean isVideoConversation() {
        return isVideoConversation;
    }

    /**
     * Only clears the flag; call and onReceiveSingleMessage are the places that set it to true for
     * video.
     */
    public void setVideoConversation() {
        isVideoConversation = false;
    }

    public boolean isInterrupted() {
        return isInterrupted;
    }

    public void setInterrupted(boolean interrupted) {
        isInterrupted = interrupted;
    }


    public void setEngineHandler(SelranoRTCEngine.IRtcEngineEventHandler engineHandler) {
        this.engineHandler = engineHandler;
    }

    public boolean isSupportWebRtc() {
        // Requires API level 16 (Jelly Bean) or newer and a CPU that Tool.hasCompatibleCPU
        // accepts.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Tool.hasCompatibleCPU();
    }


    public void call(String myJid, String peerJid, Type.CallType callType, String nickName, String headImage) {
        // A call starts only when the status is FREE or null, where null means no status has been
        // set yet; in any other case it returns silently.
        if (this.observable.getStatus() != StatusObservable.CallStatus.FREE && this.observable.getStatus() != null) {
            return;
        }

        if (Build.VERSION.SDK_INT <  Build.VERSION_CODES.JELLY_BEAN) {
            // An unsupported device is reported to the handler as an error rather than through a
            // status change.
            engineHandler.onError(com.dortara.SelranoRTCEngine.util.Error.ErrorType.SDKNoSupport);
            return;
        }
        if (!Tool.hasCompatibleCPU()) {
            engineHandler.onError(com.dortara.SelranoRTCEngine.util.Error.ErrorType.CPUNoSupport);
            return;
        }

        this.myJid = myJid;
        this.peerJid = peerJid;
        this.headImage = headImage;
        this.nickName = nickName;
        this.isCaller = true;
        this.callType = callType;
        // Derived from the type: Video gives true and Audio gives false.
        this.isVideoConversation = callType == Type.CallType.Video;

        // Clears any interrupted flag left from an earlier call before the calling screen opens.
        INSTANCE.setInterrupted(false);
        // Launching the activity is the last step here; sending the request to the peer is left to
        // callRemote.
        wakeUpActivity(CallingActivity.class);

    }

    /**
     * 向对方 发送 呼叫服务的请求
     */
    public void callRemote() {
        SignallingManager.INSTANCE.callRemote(callType, myJid, peerJid);
    }

    /**
     * 唤醒activity
     * @param targetActivity
     */
    private void wakeUpActivity(Class<?> targetActivity){
        Intent intent = new Intent(VideoContext.INSTANCE.getAndroidContext(), targetActivity);
        // NEW_TASK is needed because the activity is started from the application context rather
        // than from an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        VideoContext.INSTANCE.getAndroidContext().startActivity(intent);
    }

    public void onReplyStatusChange(Status.ReplyStatus replyStatus) {
        engineHandler.onReplyStatusChange(replyStatus);
    }

    public String getServerTimeBaseUrl() {
       return engineHandler.getServerTimeBaseUrl();
    }

    public StatusObservable.CallStatus getStatus(){
        return observable.getStatus();
    }

    /**
     * Takes content first and toUser second, but passes toUser first to the handler.
     */
    public void onSendSingleMessage(String content, String toUser) {
        engineHandler.onSendSingleMessage(toUser,content);
    }

    public void onReplyStatusHangup(int replyStatusHungup) {
        engineHandler.onReplyStausHungup(replyStatusHungup);
    }

    public void onDisconnect(int errorCode) {
        engineHandler.onDisconnect(errorCode);
    }

    public void onError(com.dortara.SelranoRTCEngine.util.Error.ErrorType errorType) {
        engineHandler.onError(errorType);
    }

    public boolean getAnswerRingEnable() {
        return engineHandler.getAnswerRingEnable();
    }

    public void onReceiveSingleMessage(SelranoMessage selranoMessage) {
        String msgType = selranoMessage.getType();
        // 空闲且设备支持时 才接受来电
        if ((msgType.equals("audioCall") || msgType.equals("videoCall"))
                && (this.observable.getStatus() == StatusObservable.CallStatus.FREE || this.observable.getStatus() == null)
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Tool.hasCompatibleCPU()) {
            // A call from the jid already held in peerJid answers Duplicate and sets DUPLICATE
            // without replacing the call data; init resets peerJid to null, which lets that jid
            // call again.
            if (peerJid != null && peerJid.equals(selranoMessage.getFromUser())){
                SignallingManager.INSTANCE.onSendSignallingMessage("Duplicate", false, selranoMessage.getToUser(), selranoMessage.getFromUser());
                observable.setMeasurements(StatusObservable.CallStatus.DUPLICATE);
                return;
            }
            // For an incoming call, the message's receiver is this side and its sender is the
            // peer; the peer's name and image come from the handler, not from the message.
            myJid = selranoMessage.getToUser();
            peerJid = selranoMessage.getFromUser();
            headImage = engineHandler.getHeadImage(peerJid);
            nickName = engineHandler.getNickName(peerJid);
            isCaller = false;
            INSTANCE.setInterrupted(false);
            // Inside this branch, any type other than videoCall can only be audioCall, so the call
            // becomes an audio call.
            if (msgType.equals("videoCall")) {
                callType = Type.CallType.Video;
                isVideoConversation = true;
            }else {
                callType = Type.CallType.Audio;
                isVideoConversation = false;
            }
        }
        // Reached for every message except a duplicate call, which returns above.
        ReceiveMessage.INSTANCE.onReceiveSingleMessage(selranoMessage);
    }

    /**
     * Clears only the two jids; the other call fields keep their values until the next call
     * overwrites them.
     */
    public void init() {
        peerJid = null;
        myJid = null;
    }
}
