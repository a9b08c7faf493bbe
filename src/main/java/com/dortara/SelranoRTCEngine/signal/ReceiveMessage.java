/*
 * Dispatches signalling messages pushed by the other party, switching on the message type and
 * parsing the JSON body. A call request is checked against the local SDK level, the CPU and the
 * current call state. It then either gets an error or busy reply, or starts ringing with a
 * countdown. Accept, reject, cancel, busy, hang-up and similar types become call-status changes on
 * the engine's observable. Offer, answer and candidate messages are applied to the current peer
 * connection only when one exists.
 */
package com.dortara.SelranoRTCEngine.signal;

import android.os.Build;

import com.dortara.SelranoRTCEngine.core.Countdown;
import com.dortara.SelranoRTCEngine.core.EngineManager;
import com.dortara.SelranoRTCEngine.core.StatusObservable;
import com.dortara.SelranoRTCEngine.core.model.SelranoMessage;
import com.dortara.SelranoRTCEngine.core.peerconnection.SdpObserver;
import com.dortara.SelranoRTCEngine.util.LogUtils;
import com.dortara.SelranoRTCEngine.util.Status;
import com.dortara.SelranoRTCEngine.util.Tool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

public enum ReceiveMessage {
    INSTANCE;

    /**
     * Ring time left, in milliseconds, for the latest incoming call. It is written on the worker
     * thread.
     */
    private long countDownTime;

    public void onReceiveSingleMessage(SelranoMessage userMessage) {
        LogUtils.d(userMessage.toString());
        String type = userMessage.getType();
        // Replies pass toUser and then fromUser exactly as they were received. What each position
        // means is up to SignallingManager.
        final String toUser = userMessage.getToUser();
        String fromUser = userMessage.getFromUser();
        try {
            // The body is parsed before the type switch. If it is not valid JSON, every message
            // type is dropped, including types that read no fields.
            final JSONObject obj = new JSONObject(userMessage.getBody());

            /**
             * 此处解析的消息是由对方推送来的
             */
            switch (type) {
                case "audioCall":
                case "videoCall":
                    // The checks run in order: SDK level below 16 first, then the CPU. Each
                    // failure sends a matching signalling reply and reports a local error, and
                    // nothing rings.
                    if (Build.VERSION.SDK_INT < 16) {
                        //本机Android SDK版本低于16
                        SignallingManager.INSTANCE.onSendSignallingMessage("RemoteSDKNoSupport", false, toUser, fromUser);
                        EngineManager.INSTANCE.onError(com.dortara.SelranoRTCEngine.util.Error.ErrorType.SDKNoSupport);
                    } else if (!Tool.hasCompatibleCPU()) {
                        //本机CPU不符合
                        SignallingManager.INSTANCE.onSendSignallingMessage("RemoteCPUNoSupport", false, toUser, fromUser);
                        EngineManager.INSTANCE.onError(com.dortara.SelranoRTCEngine.util.Error.ErrorType.CPUNoSupport);
                    } else {
                        //判断当前对象是否空闲
                        if (EngineManager.INSTANCE.observable.getStatus() == StatusObservable.CallStatus.FREE || EngineManager.INSTANCE.observable.getStatus() == null) {
                            // The server time is fetched on a separate thread, so the status
                            // changes below run on that thread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        long serversTime = Tool.getServersTime();
                                        // The ring time is 60 s minus the time since callingTime
                                        // by the server clock. For example, a call placed 15000 ms
                                        // earlier gives 45000 ms. Calls older than 60 s, or
                                        // stamped later than the server time, fail the range check
                                        // and are silently ignored.
                                        countDownTime = 60000 - (serversTime - obj.getLong("callingTime"));
                                        if (countDownTime > 0 && countDownTime <= 60000) {
                                            Countdown countdown = new Countdown(countDownTime);
                                            countdown.startCountdown();
                                            EngineManager.INSTANCE.observable.setMeasurements(StatusObservable.CallStatus.CALLED);
                                            EngineManager.INSTANCE.onReplyStatusChange(Status.ReplyStatus.Called);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        EngineManager.INSTANCE.onReplyStatusChange(Status.ReplyStatus.InvalidCall);
                                    }
                                }
                            }).start();
                        } else {
                            // Any status other than FREE or null means this side is occupied, so
                            // the requester gets a busy reply.
                            SignallingManager.INSTANCE.onSendSignallingMessage("busy", false, toUser, fromUser);
                        }
                    }
                    break;
                case "acceptVideoCall":
                    // An acceptance that arrives while this side is FREE is ignored.
                    // acceptAudioCall has no such check.
                    if (EngineManager.INSTANCE.observable.getStatus() == StatusObservable.CallStatus.FREE) {
                        return;
                    }
                    EngineManager.INSTANCE.observable.setMeasurements(StatusObservable.CallStatus.VIDEO_CONNECTING);
                    break;
                case "acceptAudioCall":
                    EngineManager.INSTANCE.observable.setMeasurements(StatusObservable.CallStatus.AUDIO_CONNECTING);
                    break;
                case "busy":
                    EngineManager.INSTANCE.observable.setMeasurements(StatusObservable.CallStatus.BUSY_FAILED);
                    break;
                case "reject":
                    EngineManager.INSTANCE.onReplyStatusChange(Status.ReplyStatus.Rejected);
                    EngineManager.INSTANCE.observable.setMeasurements(StatusObservable.CallStatus.REJECT_FAILED);
                    break;
                case "cancelCall":
                    EngineManager.INSTANCE.onReplyStatusChange(Status.ReplyStatus.Canceled);
                    EngineManager.INSTANCE.observable.setMeasurements(StatusObservable.CallStatus.CANCEL_FREE);
                    break;
                case "RemoteSDKNoSupport":
                    EngineManager.INSTANCE.observable.setMeasurements(StatusObservable.CallStatus.SDK_FAILED);
                    EngineManager.INSTANCE.onError(com.dortara.SelranoRTCEngine.util.Error.ErrorType.RemoteSDKNoSupport);
                    break;
                case "RemoteCPUNoSupport":
                    EngineManager.INSTANCE.observable.setMeasurements(StatusObservable.CallStatus.CPU_FAILED);
                    EngineManager.INSTANCE.onError(com.dortara.SelranoRTCEngine.util.Error.ErrorType.RemoteCPUNoSupport);
                    break;
                // The remote offer is applied with an SdpObserver built from whether this side is
                // the caller. Without a peer connection the offer is dropped.
                case "offer": {
                    String sdp = obj.getString("sdp");
                    if (EngineManager.INSTANCE.getConnectionInfo() != null && EngineManager.INSTANCE.getConnectionInfo().getPeerConnection() != null) {
                        EngineManager.INSTANCE.getConnectionInfo().getPeerConnection().setRemoteDescription(new SdpObserver(EngineManager.INSTANCE.isCaller()), new SessionDescription(SessionDescription.Type.OFFER, sdp));
                    }
                }

                break;
                case "answer": {
                    String sdp = obj.getString("sdp");
                    if (EngineManager.INSTANCE.getConnectionInfo() != null && EngineManager.INSTANCE.getConnectionInfo().getPeerConnection() != null) {
                        EngineManager.INSTANCE.getConnectionInfo().getPeerConnection().setRemoteDescription(new SdpObserver(EngineManager.INSTANCE.isCaller()), new SessionDescription(SessionDescription.Type.ANSWER, sdp));
                    }
                }
                break;
                case "candidate": {
                    // The candidate is built before the peer-connection check. A message missing
                    // id, label or sdp therefore throws JSONException to the outer handler even
                    // when no connection exists.
                    IceCandidate candidate = new IceCandidate(obj.getString("id"), obj.getInt("label"), obj.getString("sdp"));
                    if (EngineManager.INSTANCE.getConnectionInfo() != null && EngineManager.INSTANCE.getConnectionInfo().getPeerConnection() != null) {
                        EngineManager.INSTANCE.getConnectionInfo().getPeerConnection().addIceCandidate(candidate);
                    }
                }
                break;
                case "candidateRemove":
                    // Parse errors here are caught and logged locally. If any entry fails, the
                    // whole removal is skipped, because the array is used only after the loop
                    // finishes.
                    try {
                        JSONArray jsonArray = obj.getJSONArray("candidates");
                        IceCandidate[] candidates = new IceCandidate[jsonArray.length()];
                        // Each entry needs id, label and sdp, the same fields as a single
                        // candidate message.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject item = jsonArray.getJSONObject(i);
                            candidates[i] = new IceCandidate(item.getString("id"), item.getInt("label"), item.getString("sdp"));
                        }
                        if (EngineManager.INSTANCE.getConnectionInfo() != null && EngineManager.INSTANCE.getConnectionInfo().getPeerConnection() != null) {
                            EngineManager.INSTANCE.getConnectionInfo().getPeerConnection().removeIceCandidates(candidates);
                        }

                    } catch (JSONException e) {
                        LogUtils.e(e.toString());
                    }

                    break;
                case "closeVideo":
                    EngineManager.INSTANCE.observable.setMeasurements(StatusObservable.CallStatus.REMOTE_VOICE_CHAT);
                    break;
                case "hungup":
                    EngineManager.INSTANCE.observable.setMeasurements(StatusObservable.CallStatus.REMOTE_HANG_UP);
                    break;
                case "Duplicate":
                    EngineManager.INSTANCE.observable.setMeasurements(StatusObservable.CallStatus.DUPLICATE);
                    break;
                // Unrecognized types are only logged, and the call status stays as it is.
                default:
                    LogUtils.e("the type of the received message is Unrecognized  收到的消息类型无法识别");
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.e(e.toString());
        }
    }

}
