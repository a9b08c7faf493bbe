// Stand-in for org.webrtc.PeerConnection (WebRTC native library): no media engine here, so offers and answers fail and ICE never connects:
// the connection reports its ICE connection failed to its observer, from a thread of its own as WebRTC's signalling thread does.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class PeerConnection {
    static final String UNAVAILABLE = "WebRTC media engine is not available";

    public enum IceGatheringState { NEW, GATHERING, COMPLETE }

    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams);
    }

    public static class IceServer {
        public final String uri;
        public final String username;
        public final String password;

        IceServer(String uri, String username, String password) {
            this.uri = uri;
            this.username = username;
            this.password = password;
        }

        public static Builder builder(String uri) {
            return new Builder(uri);
        }

        public static class Builder {
            private final String uri;
            private String username = "";
            private String password = "";

            Builder(String uri) {
                this.uri = uri;
            }

            public Builder setUsername(String username) {
                this.username = username;
                return this;
            }

            public Builder setPassword(String password) {
                this.password = password;
                return this;
            }

            public IceServer createIceServer() {
                return new IceServer(uri, username, password);
            }
        }
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    private final List<MediaStream> localStreams = new ArrayList<>();
    private final Observer observer;
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private boolean failed;

    PeerConnection(Observer observer) {
        this.observer = observer;
    }

    /** The session cannot be negotiated without the media engine: ICE fails, once. */
    private synchronized void fail() {
        if (!failed) {
            failed = true;
            new Thread(() -> observer.onIceConnectionChange(IceConnectionState.FAILED), "webrtc-signalling").start();
        }
    }

    public SessionDescription getLocalDescription() {
        return localDescription;
    }

    public SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    public DataChannel createDataChannel(String label, DataChannel.Init init) {
        return new DataChannel(label);
    }

    public void createOffer(SdpObserver observer, MediaConstraints constraints) {
        observer.onCreateFailure(UNAVAILABLE);
        fail();
    }

    public void createAnswer(SdpObserver observer, MediaConstraints constraints) {
        observer.onCreateFailure(UNAVAILABLE);
        fail();
    }

    public void setLocalDescription(SdpObserver observer, SessionDescription sdp) {
        observer.onSetFailure(UNAVAILABLE);
        fail();
    }

    public void setRemoteDescription(SdpObserver observer, SessionDescription sdp) {
        observer.onSetFailure(UNAVAILABLE);
        fail();
    }

    public boolean addIceCandidate(IceCandidate candidate) {
        return false;
    }

    public boolean removeIceCandidates(IceCandidate[] candidates) {
        return false;
    }

    public boolean addStream(MediaStream stream) {
        return localStreams.add(stream);
    }
}
