/*
 * Holds one process-wide WebRTC PeerConnectionFactory and builds per-peer connections from it.
 * init must run before createPeerConnection, because that method uses both the Android context and
 * the factory that init sets up. Each createPeerConnection call sizes the connection parameters
 * from the default display and replaces the shared pcConstraints. It then configures STUN and TURN
 * servers, attaches the given local stream, opens a data channel and returns the pieces bundled in
 * a ConnectionInfo. release disposes the factory, while pcConstraints stays readable for
 * SdpObserver when it creates answers.
 */
package com.dortara.SelranoRTCEngine.core.factory;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

import com.dortara.SelranoRTCEngine.context.VideoContext;
import com.dortara.SelranoRTCEngine.core.config.DataChannelParameters;
import com.dortara.SelranoRTCEngine.core.config.PeerConnectionParameters;
import com.dortara.SelranoRTCEngine.core.model.ConnectionInfo;
import com.dortara.SelranoRTCEngine.core.peerconnection.PeerConnectionObserver;

import java.util.ArrayList;
import java.util.LinkedList;

import org.webrtc.DataChannel;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;

/**
 * The single enum constant keeps an Android Context in a field for the life of the process, which
 * lint reports as a static field leak; the annotation silences that report.
 */
@SuppressLint("StaticFieldLeak")
public enum PeerConnectionFactoryHolder {
    INSTANCE;
    private PeerConnectionFactory peerConnectionFactory;
    /**
     * Null until the first createPeerConnection call, then replaced by each later call, so it
     * always holds the constraints of the most recent connection.
     */
    private MediaConstraints pcConstraints;
    private Context context;

    public PeerConnectionFactory getPeerConnectionFactory() {
        return peerConnectionFactory;
    }

    public MediaConstraints getPcConstraints() {
        return pcConstraints;
    }

    public void init() {
        context = VideoContext.INSTANCE.getAndroidContext();
        // Global initialization must happen before the factory is constructed on the next lines.
        PeerConnectionFactory.initializeAndroidGlobals(context, true);
        PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();
        peerConnectionFactory = new PeerConnectionFactory(options);
    }

    /**
     * The null check lets release be called more than once; after it, init must run again before
     * createPeerConnection can use the factory.
     */
    public void release() {
        if (peerConnectionFactory != null) {
            peerConnectionFactory.dispose();
            peerConnectionFactory = null;
        }
    }

    public ConnectionInfo createPeerConnection(MediaStream mediaStream, String peerJid) {
        ConnectionInfo newPeer = new ConnectionInfo();


        // Reads the default display size in pixels, for example a 1080 by 1920 screen gives width
        // 1080 and height 1920, which go into the parameter builder below.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        wm.getDefaultDisplay().getSize(point);
        int width = point.x;
        int height = point.y;


        DataChannelParameters dataChannelParameters = new DataChannelParameters.Builder()
                .build();
        PeerConnectionParameters peerConnectionParameters = new PeerConnectionParameters.Builder(dataChannelParameters, width, height).build();


        // A fresh constraints object per call, so options from an earlier connection do not pile
        // up.
        pcConstraints = new MediaConstraints();
        // Loopback turns DTLS-SRTP key agreement off; every other connection asks for it to be on.
        if (peerConnectionParameters.getLoopback()) {
            pcConstraints.optional.add(new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "false"));
        } else {
            pcConstraints.optional.add(new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "true"));
        }

        // Two servers: a STUN server for discovering public addresses and a TURN server over TCP,
        // with credentials, for relaying when no direct path works.
        LinkedList<PeerConnection.IceServer> iceServers = new LinkedList<>();
        iceServers.add(PeerConnection.IceServer.builder("stun:ice.example").createIceServer());
        iceServers.add(PeerConnection.IceServer.builder("turn:ice.example:8080?transport=tcp").setUsername("test").setPassword("YOUR_TURN_PASSWORD").createIceServer());
        PeerConnection.RTCConfiguration rtcConfig = new PeerConnection.RTCConfiguration(iceServers);
        // The observer is tied to this peer's jid and receives all state, candidate and stream
        // callbacks for the new connection.
        PeerConnection peerConnection = peerConnectionFactory.createPeerConnection(rtcConfig, pcConstraints, new PeerConnectionObserver(peerJid));
        peerConnection.addStream(mediaStream);
        // Copies each data channel option from the default DataChannelParameters built above.
        DataChannel.Init init = new DataChannel.Init();
        init.ordered = dataChannelParameters.isOrdered();
        init.negotiated = dataChannelParameters.isNegotiated();
        init.maxRetransmits = dataChannelParameters.getMaxRetransmits();
        init.maxRetransmitTimeMs = dataChannelParameters.getMaxRetransmitTimeMs();
        init.id = dataChannelParameters.getId();
        init.protocol = dataChannelParameters.getProtocol();

        DataChannel dataChannel = peerConnection.createDataChannel("test", init);


        newPeer.setPeerConnection(peerConnection);
        newPeer.setDataChannel(dataChannel);
        // Starts with an empty candidate list that SdpObserver walks once the session descriptions
        // are set.
        newPeer.setIceCandidates(new ArrayList<>());
        return newPeer;
    }
}
