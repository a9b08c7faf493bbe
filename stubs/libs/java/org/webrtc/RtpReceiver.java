// Stand-in for org.webrtc.RtpReceiver (WebRTC native library).
package org.webrtc;

public class RtpReceiver {
}
