/*
 * Receives WebRTC callbacks for one peer connection and passes them to the rest of the engine. ICE
 * connection changes become call statuses on EngineManager's observable. Locally gathered or
 * removed candidates go to SignallingManager, and a remote stream is handed to EngineManager. Text
 * messages on data channels opened by the remote side are only logged.
 */
package com.dortara.SelranoRTCEngine.core.peerconnection;

import com.dortara.SelranoRTCEngine.core.EngineManager;
import com.dortara.SelranoRTCEngine.core.StatusObservable.CallStatus;
import com.dortara.SelranoRTCEngine.signal.SignallingManager;
import com.dortara.SelranoRTCEngine.util.LogUtils;

import java.nio.ByteBuffer;

import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.RtpReceiver;

public class PeerConnectionObserver implements PeerConnection.Observer {


    private String peerJid;

    public PeerConnectionObserver(String peerJid) {
        this.peerJid = peerJid;
    }

    @Override
    public void onSignalingChange(PeerConnection.SignalingState signalingState) {
        LogUtils.d("系统回调的信令状态 === " + signalingState);
    }

    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
        // Only CONNECTED and FAILED publish a call status; the other states are logged and change
        // nothing.
        switch (iceConnectionState) {
            case CONNECTED:
                LogUtils.e("CONNECTED ");
                EngineManager.INSTANCE.observable.setMeasurements(CallStatus.CONNECTED);
                break;
            case CHECKING:
                LogUtils.e("CHECKING ");
                break;
            case DISCONNECTED:
                LogUtils.e("DISCONNECTED ");
                break;
            case COMPLETED:
                LogUtils.e("COMPLETED ");
                break;
            case CLOSED:
                LogUtils.e("CLOSED ");
                break;
            case FAILED:
                LogUtils.e("FAILED ");
                EngineManager.INSTANCE.observable.setMeasurements(CallStatus.FAILED);
                break;
        }
    }

    @Override
    public void onIceConnectionReceivingChange(boolean receiving) {

    }

    @Override
    public void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState) {

    }

    /**
     * Each candidate is sent as soon as it is gathered, so the remote side receives them one at a
     * time rather than as a batch.
     */
    @Override
    public void onIceCandidate(IceCandidate iceCandidate) {
        SignallingManager.INSTANCE.sendLocalIceCandidate(iceCandidate);
    }

    @Override
    public void onIceCandidatesRemoved(IceCandidate[] iceCandidates) {
        // Removals are forwarded as an array in one call, mirroring the batch the library reports.
        SignallingManager.INSTANCE.sendLocalIceCandidateRemovals(iceCandidates);
    }

    @Override
    public void onAddStream(MediaStream mediaStream) {
        LogUtils.d("onAddStream");
        // The ADD_STREAM status is published before the stream is stored in EngineManager.
        EngineManager.INSTANCE.observable.setMeasurements(CallStatus.ADD_STREAM);
        EngineManager.INSTANCE.setRemoteStream(mediaStream);
    }

    @Override
    public void onRemoveStream(MediaStream mediaStream) {

    }

    /**
     * Called for channels the remote side opens; the channel this side creates in
     * PeerConnectionFactoryHolder does not get this observer.
     */
    @Override
    public void onDataChannel(DataChannel dataChannel) {
        dataChannel.registerObserver(new DataChannel.Observer() {
            @Override
            public void onBufferedAmountChange(long l) {
            }

            @Override
            public void onStateChange() {
            }

            @Override
            public void onMessage(DataChannel.Buffer buffer) {
                // Binary messages are dropped; only text is read.
                if (buffer.binary) {
                    return;
                }
                ByteBuffer data = buffer.data;
                // Copies the remaining bytes out of the buffer and decodes them with the platform
                // default charset, so a five-byte text message yields a five-byte array and a
                // five-character string when each byte is one character.
                byte[] bytes = new byte[data.remaining()];
                data.get(bytes);
                LogUtils.d("got dataChannel === " + new String(bytes));
            }
        });
    }

    @Override
    public void onRenegotiationNeeded() {

    }

    @Override
    public void onAddTrack(RtpReceiver rtpReceiver, MediaStream[] mediaStreams) {

    }
}
