/*
 * Declares the callbacks a one-to-one call needs from the WebRTC layer: ICE candidates and ICE
 * state changes, the local session description, the data channel, remote streams being added or
 * removed, and hang-up.
 */
package com.dortara.SelranoRTCEngine.command;

import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.SessionDescription;

public interface ISelranoCommandHandler {
    void onIceCandidate(IceCandidate candidate);

    void onIceCandidatesRemoved(final IceCandidate[] candidates);


    /**
     * 添加 候选Addcandidate
     */
    void drainCandidates();


    /**
     * 添加 视频源或者音频源
     * @param mediaStream 视频源或者音频源
     */
    void onAddRemoteStream(final MediaStream mediaStream);

    void setLocalSessionDescription(SessionDescription sdp);

    void onDataChannel(DataChannel dataChannel);


    void onIceConnected();



    void onIceChecking();


    void onIceDisconnected();

    /**
     * 取消 或者挂断 视频源或者音频源 都是移除
     * @param stream
     */

    void onRemoveRemoteStream(MediaStream stream);

    /**
     * Kept apart from onRemoveRemoteStream, which reports only the stream going away; this reports
     * the hang-up itself.
     */
    void onHangup();

    void onIceFailed();

    void onIceClosed();
}
