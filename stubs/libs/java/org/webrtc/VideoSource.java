// Stand-in for org.webrtc.VideoSource (WebRTC native library): receives no frames.
package org.webrtc;

public class VideoSource extends MediaSource {
}
