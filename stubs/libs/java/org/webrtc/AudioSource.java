// Stand-in for org.webrtc.AudioSource (WebRTC native library): no microphone is opened.
package org.webrtc;

public class AudioSource extends MediaSource {
}
