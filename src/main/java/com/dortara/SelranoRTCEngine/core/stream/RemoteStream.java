/*
 * Wraps an existing media stream so it gets the shared Stream rendering and track controls.
 */
package com.dortara.SelranoRTCEngine.core.stream;

import org.webrtc.MediaStream;

public class RemoteStream extends Stream {

    public RemoteStream(MediaStream mediaStream) {
        super(mediaStream);
    }

}
