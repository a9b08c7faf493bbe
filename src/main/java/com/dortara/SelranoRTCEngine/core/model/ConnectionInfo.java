/*
 * Bundles the state of one peer: its peer connection, its data channel and a list of ICE
 * candidates. PeerConnectionFactoryHolder fills all three and starts the list empty. SdpObserver
 * reads the list after a description is set and adds each stored candidate to the connection.
 */
package com.dortara.SelranoRTCEngine.core.model;

import java.io.Serializable;
import java.util.List;

import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;

public class ConnectionInfo implements Serializable {
    /**
     * 对等连接
     */
    private PeerConnection peerConnection;
    /**
     * 数据通道
     */
    private DataChannel dataChannel;
    private List<IceCandidate> iceCandidates;

    public PeerConnection getPeerConnection() {
        return peerConnection;
    }

    public void setPeerConnection(PeerConnection peerConnection) {
        this.peerConnection = peerConnection;
    }

    public DataChannel getDataChannel() {
        return dataChannel;
    }

    public void setDataChannel(DataChannel dataChannel) {
        this.dataChannel = dataChannel;
    }

    public List<IceCandidate> getIceCandidates() {
        return iceCandidates;
    }

    public void setIceCandidates(List<IceCandidate> iceCandidates) {
        this.iceCandidates = iceCandidates;
    }
}
