// Stand-in for org.webrtc.MediaSource (WebRTC native library).
package org.webrtc;

public class MediaSource {
    public void dispose() {
    }
}
