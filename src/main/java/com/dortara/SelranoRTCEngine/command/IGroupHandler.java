/*
 * Declares the WebRTC peer-connection callbacks for a group call, where ICE candidates, added
 * streams and session descriptions carry the jid of the peer they belong to.
 */
package com.dortara.SelranoRTCEngine.command;

import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.SessionDescription;

public interface IGroupHandler {

    void onIceCandidate(final IceCandidate candidate, String jid);

    void onIceCandidatesRemoved(final IceCandidate[] candidates, String jid);

    void drainCandidates(String jid);

    void onAddRemoteStream(final MediaStream mediaStream, String jid);

    void setLocalSessionDescription(SessionDescription sdp, boolean isCaller, String myJid, String jid);

    /**
     * Unlike the add callback, removal carries no jid, so an implementation has to identify the
     * peer from the stream itself.
     */
    void onRemoveRemoteStream(MediaStream stream);

    void onDataChannel(DataChannel dataChannel);

    void onIceConnected();

    void onIceChecking();

    void onIceDisconnected();

    void onIceFailed();
}
