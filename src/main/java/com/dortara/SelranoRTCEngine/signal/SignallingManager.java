/*
 * Builds the JSON signalling messages for a one-to-one call and hands each one, as a string, to
 * EngineManager.INSTANCE.onSendSingleMessage, addressed to the peer JID. callRemote starts a call
 * on a worker thread. It stamps the request with the server's time, sends it, then starts a
 * 60-second Countdown and moves the shared call status to CALLING with the Caller reply status.
 * The SDP and ICE senders read both JIDs from EngineManager at call time, so the current call's
 * JIDs must already be set there. If a put fails, the other senders log it and still send the
 * object as filled so far.
 */
package com.dortara.SelranoRTCEngine.signal;

import com.dortara.SelranoRTCEngine.core.Countdown;
import com.dortara.SelranoRTCEngine.core.EngineManager;
import com.dortara.SelranoRTCEngine.core.StatusObservable;
import com.dortara.SelranoRTCEngine.util.Const;
import com.dortara.SelranoRTCEngine.util.LogUtils;
import com.dortara.SelranoRTCEngine.util.Status;
import com.dortara.SelranoRTCEngine.util.Tool;
import com.dortara.SelranoRTCEngine.util.Type;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

/**
 * A single-constant enum gives one process-wide instance. It holds no fields, so all call state
 * lives in EngineManager.
 */
public enum SignallingManager {
    INSTANCE;

    //发出对话请求
    public void callRemote(final Type.CallType callType, final String mJid, final String peerJid) {
        // A new thread runs for each call, because Tool.getServersTime makes a blocking HTTP
        // request before anything is sent.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A failure from here through the send skips the countdown and the status
                    // changes below. The catch then resets the status to FREE and reports
                    // NetworkError.
                    long serversTime = Tool.getServersTime();
                    JSONObject message = new JSONObject();
                    message.put(Const.XMPP_JID, mJid);
                    message.put(Const.XMPP_PEERJID, peerJid);
                    message.put(Const.XMPP_CALLING_TIME, serversTime);
                    // Only Audio and Video map to a type value. Any other call type sends the
                    // message with no type field.
                    switch (callType) {
                        case Audio:
                            message.put(Const.XMPP_TYPE, Const.XMPP_TYPE_AUDIO_CALL);
                            break;
                        case Video:
                            message.put(Const.XMPP_TYPE, Const.XMPP_TYPE_VIDEO_CALL);
                            break;
                    }
                    // The countdown and status changes run only after the send returns, so a send
                    // that throws leaves the status FREE rather than CALLING.
                    EngineManager.INSTANCE.onSendSingleMessage(message.toString(), peerJid);
                    //开启一分钟倒计时
                    new Countdown(60 * 1000L).startCountdown();
                    //设置当前状态为呼叫中
                    EngineManager.INSTANCE.observable.setMeasurements(StatusObservable.CallStatus.CALLING);
                    EngineManager.INSTANCE.onReplyStatusChange(Status.ReplyStatus.Caller);
                } catch (Exception e) {
                    e.printStackTrace();
                    EngineManager.INSTANCE.observable.setMeasurements(StatusObservable.CallStatus.FREE);
                    EngineManager.INSTANCE.onError(com.dortara.SelranoRTCEngine.util.Error.ErrorType.NetworkError);
                }
            }
        }).start();
    }

    //发送信令
    public void onSendSignallingMessage(String type,
                                        boolean isCaller,
                                        String jid, String peerJid) {
        // Builds a control message with only the two JIDs, the caller flag and the given type
        // string, such as one of the Const.XMPP_TYPE_ values. The recipient is the peerJid
        // argument, not EngineManager's peer.
        JSONObject message = new JSONObject();
        try {
            message.put(Const.XMPP_JID, jid);
            message.put(Const.XMPP_PEERJID, peerJid);
            message.put(Const.XMPP_ISCALLER, isCaller);
            message.put(Const.XMPP_TYPE, type);
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.e(e.toString() + "发送消息失败   type == " + type);
        }
        // The message is sent even after a JSONException, with whatever fields were put before it.
        EngineManager.INSTANCE.onSendSingleMessage(message.toString(), peerJid);
    }

    /**
     * Sends the local SDP text under the offer type. The SessionDescription's own type is not
     * sent; the message type field stands in for it.
     */
    public void sendOfferSdp(SessionDescription sdp) {
        JSONObject json = new JSONObject();
        try {
            json.put(Const.XMPP_TYPE, Const.XMPP_TYPE_OFFER);
            json.put(Const.XMPP_SDP, sdp.description);
            json.put(Const.XMPP_PEERJID, EngineManager.INSTANCE.getPeerJid());
            json.put(Const.XMPP_JID, EngineManager.INSTANCE.getMyJid());
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.e("send offer failed");
        }
        EngineManager.INSTANCE.onSendSingleMessage(json.toString(), EngineManager.INSTANCE.getPeerJid());
    }

    /**
     * Has the same shape as the offer message, with the answer type. The peer JID is read twice:
     * once for the field and once for the recipient.
     */
    public void sendAnswerSdp(SessionDescription sdp) {
        JSONObject json = new JSONObject();
        try {
            json.put(Const.XMPP_TYPE, Const.XMPP_TYPE_ANSWER);
            json.put(Const.XMPP_SDP, sdp.description);
            json.put(Const.XMPP_PEERJID, EngineManager.INSTANCE.getPeerJid());
            json.put(Const.XMPP_JID, EngineManager.INSTANCE.getMyJid());
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.e("send answer failed");
        }
        EngineManager.INSTANCE.onSendSingleMessage(json.toString(), EngineManager.INSTANCE.getPeerJid());
    }

    /**
     * The candidate's sdpMid, sdpMLineIndex and sdp go under the keys id, label and sdp. Those are
     * the three values an IceCandidate is rebuilt from.
     */
    public void sendLocalIceCandidate(IceCandidate candidate) {
        JSONObject json = new JSONObject();
        try {
            json.put(Const.XMPP_TYPE, Const.XMPP_TYPE_CANDIDATE);
            json.put(Const.CANDIDATE_ID, candidate.sdpMid);
            json.put(Const.CANDIDATE_LABEL, candidate.sdpMLineIndex);
            json.put(Const.CANDIDATE_SDP, candidate.sdp);
            json.put(Const.XMPP_JID, EngineManager.INSTANCE.getMyJid());
            json.put(Const.XMPP_PEERJID, EngineManager.INSTANCE.getPeerJid());
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.e("send LocalIceCandidate failed");
        }
        EngineManager.INSTANCE.onSendSingleMessage(json.toString(), EngineManager.INSTANCE.getPeerJid());
    }

    /**
     * Bundles all removed candidates into one message, as an array of id, label and sdp objects
     * under candidates. An empty array sends an empty list.
     */
    public void sendLocalIceCandidateRemovals(IceCandidate[] candidates) {
        JSONObject json = new JSONObject();
        try {
            json.put(Const.XMPP_TYPE,
                    Const.XMPP_TYPE_CANDIDATE_REMOVE);
            JSONArray jsonArray = new JSONArray();
            for (IceCandidate candidate :
                    candidates) {
                JSONObject jsonCandidate = new JSONObject();
                jsonCandidate.put(Const.CANDIDATE_ID, candidate.sdpMid);
                jsonCandidate.put(Const.CANDIDATE_LABEL, candidate.sdpMLineIndex);
                jsonCandidate.put(Const.CANDIDATE_SDP, candidate.sdp);
                jsonArray.put(jsonCandidate);
            }
            json.put(Const.XMPP_PARAMS_CANDIDATES, jsonArray);
            json.put(Const.XMPP_JID, EngineManager.INSTANCE.getMyJid());
            json.put(Const.XMPP_PEERJID, EngineManager.INSTANCE.getPeerJid());
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.e("send LocalIceCandidateRemovals failed");
        }
        EngineManager.INSTANCE.onSendSingleMessage(json.toString(), EngineManager.INSTANCE.getPeerJid());
    }
}
