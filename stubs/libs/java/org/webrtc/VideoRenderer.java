// Stand-in for org.webrtc.VideoRenderer (WebRTC native library): hands frames to its callbacks; none arrive here.
package org.webrtc;

public class VideoRenderer {
    public interface Callbacks {
    }

    private Callbacks callbacks;

    public VideoRenderer(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void dispose() {
        callbacks = null;
    }
}
