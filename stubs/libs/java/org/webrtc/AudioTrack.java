// Stand-in for org.webrtc.AudioTrack (WebRTC native library): carries no audio.
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {
    AudioTrack(String id) {
        super(id);
    }
}
