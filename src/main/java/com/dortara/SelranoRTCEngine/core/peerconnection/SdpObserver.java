/*
 * Drives the offer and answer exchange for the engine's current peer connection. Each created
 * description is set as local on that connection, and onSetSuccess chooses the next step from
 * which descriptions already exist. A caller sends its offer once it is set locally, then adds the
 * stored candidates after the remote answer is set. A callee answers after the remote offer is
 * set, then sends that answer and adds the stored candidates once the answer is set locally.
 */
package com.dortara.SelranoRTCEngine.core.peerconnection;

import com.dortara.SelranoRTCEngine.core.EngineManager;
import com.dortara.SelranoRTCEngine.core.factory.PeerConnectionFactoryHolder;
import com.dortara.SelranoRTCEngine.signal.SignallingManager;
import com.dortara.SelranoRTCEngine.util.LogUtils;

import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

public class SdpObserver implements org.webrtc.SdpObserver {

    /**
     * Read once when the observer is constructed, so EngineManager must already hold a
     * ConnectionInfo with a peer connection.
     */
    private PeerConnection peerConnection = EngineManager.INSTANCE.getConnectionInfo().getPeerConnection();
    /**
     * 是否为呼叫方
     */
    private boolean isCaller = false;

    public SdpObserver(boolean isCaller) {
        this.isCaller = isCaller;
    }

    @Override
    public void onCreateSuccess(SessionDescription sessionDescription) {
        LogUtils.d("createSuccess");
        // Passing this observer means the set result comes back to onSetSuccess or onSetFailure of
        // the same instance.
        peerConnection.setLocalDescription(this, sessionDescription);
    }

    @Override
    public void onSetSuccess() {
        LogUtils.d("onSetSuccess");
        if (isCaller) {//呼叫方
            if (peerConnection.getRemoteDescription() == null) {
                SignallingManager.INSTANCE.sendOfferSdp(peerConnection.getLocalDescription());
            } else {
                // Candidates collected in ConnectionInfo before the remote description existed are
                // applied now that it does.
                for (IceCandidate iceCandidate : EngineManager.INSTANCE.getConnectionInfo().getIceCandidates()) {
                    peerConnection.addIceCandidate(iceCandidate);
                }
            }
        } else {
            if (peerConnection.getLocalDescription() == null) {
                // The answer uses the constraints from the most recent createPeerConnection call,
                // and its new observer sets the answer locally, which leads to the branch below.
                peerConnection.createAnswer(new SdpObserver(false), PeerConnectionFactoryHolder.INSTANCE.getPcConstraints());
            } else {
                SignallingManager.INSTANCE.sendAnswerSdp(peerConnection.getLocalDescription());
                for (IceCandidate iceCandidate : EngineManager.INSTANCE.getConnectionInfo().getIceCandidates()) {
                    peerConnection.addIceCandidate(iceCandidate);
                }
            }
        }
    }

    @Override
    public void onCreateFailure(String s) {
        LogUtils.e("onCreateFailure  " + s);
    }

    @Override
    public void onSetFailure(String s) {
        LogUtils.e("onSetFailure  " + s);
    }

}
