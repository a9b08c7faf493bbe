/*
 * Shared constants for the RTC engine. They cover the JSON keys and type values of the signalling
 * messages SignallingManager builds, WebRTC constraint, codec, stream and track names, video sizes
 * and view placement values. Most are compile-time constants, which Java copies into each class
 * that reads them. CACHE_PATH is the exception: it is computed when Const itself is first
 * initialised.
 */
package com.dortara.SelranoRTCEngine.util;

import android.os.Environment;

public class Const {

    /**
     * Placement values, named for the local view in the connected and connecting states and for
     * the remote view.
     */
    public static final int LOCAL_X_CONNECTED = 72;
    public static final int LOCAL_Y_CONNECTED = 0;
    public static final int LOCAL_WIDTH_CONNECTED = 25;
    public static final int LOCAL_HEIGHT_CONNECTED = 25;
    public static final int REMOTE_HEIGHT = 100;
    public static final int REMOTE_WIDTH = 100;
    public static final int REMOTE_X = 0;
    public static final int REMOTE_Y = 0;
    public static final int LOCAL_X_CONNECTING = 0;
    public static final int LOCAL_Y_CONNECTING = 0;
    public static final int LOCAL_WIDTH_CONNECTING = 100;
    public static final int LOCAL_HEIGHT_CONNECTING = 100;

    /**
     * Read through Environment when Const is initialised, so it holds the external storage
     * directory at that moment. The folder name is appended with a leading slash and no trailing
     * one.
     */
    public static final String CACHE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WebRtCHeadImg";

    public static final String REOPEN_RTC_ACTIVITY = "reopenRTCActivity";
    /**
     * Names of WebRTC audio media constraints. The values are the keys the library matches on, so
     * their spelling must stay as is.
     */
    public static final String AUDIO_HIGH_PASS_FILTER_CONSTRAINT = "googHighpassFilter";
    public static final String VIDEO_TRACK_ID = "ARDAMSv0";
    /**
     * A codec parameter key and the codec names VP8, VP9 and H264 as they are spelled in SDP.
     */
    public static final String VIDEO_CODEC_PARAM_START_BITRATE = "x-google-start-bitrate";
    public static final String VIDEO_CODEC_VP8 = "VP8";
    public static final String VIDEO_CODEC_VP9 = "VP9";
    public static final String VIDEO_CODEC_H264 = "H264";
    /**
     * Keys for one ICE candidate. id and sdp are the same strings as XMPP_ID and XMPP_SDP, so a
     * receiver must read the type field first to tell a candidate from an offer or answer.
     */
    public static final String CANDIDATE_ID = "id";
    public static final String CANDIDATE_LABEL = "label";
    public static final String CANDIDATE_SDP = "sdp";
    public final static String IS_FROM = "isfrom";
    public static final int HD_VIDEO_HEIGHT = 720;
    public static final int HD_VIDEO_WIDTH = 1280;
    public static final String AUDIO_AUTO_GAIN_CONTROL_CONSTRAINT = "googAutoGainControl";
    public static final String AUDIO_ECHO_CANCELLATION_CONSTRAINT = "googEchoCancellation";
    public static final String XMPP_TIME = "time";
    public static final String XMPP_ISCALLER = "isCaller";
    public static final String XMPP_PEERJID = "peerJid";
    public static final String XMPP_CALLING_TIME = "callingTime";
    public static final String STREAM_ID = "ARDAMS";
    public static final String AUDIO_TRACK_ID = "ARDAMSa0";
    public static final String AUDIO_CODEC_PARAM_BITRATE = "maxaveragebitrate";
    public static final String AUDIO_ECHO2_CANCELLATION_CONSTRAINT = "googEchoCancellation2";
    public static final String AUDIO_DAE_ECHO_CANCELLATION_CONSTRAINT = "googDAEchoCancellation";
    public static final String AUDIO_NOISE_SUPPRESSION_CONSTRAINT = "googNoiseSuppression";
    //消息字段
    public static final String XMPP_TYPE = "type";
    public static final String XMPP_NICKNAME = "nickname";
    public static final String XMPP_PEERJIDS = "peerJids";
    public static final String XMPP_JID = "jid";
    public static final String XMPP_SDP = "sdp";
    public static final String XMPP_ID = "id";
    public static final String XMPP_LABEL = "label";
    //发送到服务端的类型
    public static final String XMPP_TYPE_AUDIO_CALL = "audioCall";
    public static final String XMPP_TYPE_VIDEO_CALL = "videoCall";
    public static final String XMPP_TYPE_OFFER = "offer";
    public static final String XMPP_TYPE_AUDIO_ACCEPTCALL = "acceptAudioCall";
    public static final String XMPP_TYPE_VIDEO_ACCEPTCALL = "acceptVideoCall";
    public static final String XMPP_TYPE_OPEN_VIDEO = "openVideo";
    public static final String XMPP_TYPE_OPEN_VIDEO_SUCCESS = "openVideoSuccess";
    public static final String XMPP_TYPE_CLOSE_VIDEO = "closeVideo";
    public static final String XMPP_TYPE_CLOSE_VIDEO_SUCCESS = "closeVideoSuccess";
    public static final String XMPP_TYPE_FRONTCAMERA = "frontCamera";
    public static final String XMPP_TYPE_BACKCAMERA = "backCamera";
    public static final String XMPP_TYPE_HUNGUP = "hungup";
    public static final String XMPP_TYPE_BUSY = "busy";
    public static final String XMPP_TYPE_DUPLICATE = "Duplicate";
    public static final String XMPP_TYPE_CANCELCALL = "cancelCall";
    public static final String XMPP_TYPE_REJECT = "reject";
    public static final String XMPP_REMOTE_SDK_NOSUPPORT = "RemoteSDKNoSupport";
    public static final String XMPP_REMOTE_CPU_NOSUPPORT = "RemoteCPUNoSupport";
    public static final String XMPP_PARAMS_CANDIDATES = "candidates";
    public static final String XMPP_TYPE_CANDIDATE_REMOVE = "candidateRemove";
    public static final String XMPP_TYPE_CANDIDATE = "candidate";
    public static final String XMPP_TYPE_ANSWER = "answer";

    // 群对话所用  发送类型
    public static final String XMPP_TYPE__GROUP_OFFER = "groupOffer";
    public static final String XMPP_TYPE__GROUP_ANSWER = "groupAnswer";
    public static final String XMPP_TYPE_GROUP_CANDIDATE = "groupCandidate";
    // 在群聊中  群组状态
    public static final String XMPP_EXTRA_GROUP_CALLING_TIME = "groupCallingTime";// 群对话请求
    public static final String XMPP_EXTRA_GROUP_CALLING = "groupCalling";// 群对话中
    public static final String XMPP_EXTRA_GROUP_HANG_UP = "groupHangup";// 挂断
    public static final String XMPP_EXTRA_GROUP_REJECT = "groupReject"; // 拒绝群对话
    public static final String XMPP_EXTRA_GROUP_OPEN_VIDEO = "groupOpenVideo"; // 开启视频
    public static final String XMPP_EXTRA_GROUP_CLOSE_VIDEO = "groupCloseVideo";// 关闭视频
    public static final String XMPP_EXTRA_GROUP_ACCEPT = "groupAcceptCall"; // 接收群对话


    /**
     * XMPP_EXTRA_VIDEO_CALL, XMPP_EXTRA_AUDIO_CALL and XMPP_EXTRA_AUDIO_ACCEPT hold the same
     * strings as the matching XMPP_TYPE_ constants. XMPP_EXTRA_VIDEO_ACCEPT is videoaccept, not
     * acceptVideoCall.
     */
    public static final String XMPP_EXTRA_VIDEO_CALL = "videoCall"; //単对话
    public static final String XMPP_EXTRA_AUDIO_CALL = "audioCall";
    public static final String XMPP_EXTRA_VIDEO_ACCEPT = "videoaccept"; //　接收単対話
    public static final String XMPP_EXTRA_AUDIO_ACCEPT = "acceptAudioCall";


}
