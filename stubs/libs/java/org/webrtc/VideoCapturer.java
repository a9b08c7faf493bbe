// Stand-in for org.webrtc.VideoCapturer (WebRTC native library).
package org.webrtc;

public interface VideoCapturer {
    void startCapture(int width, int height, int framerate);

    void stopCapture() throws InterruptedException;

    void dispose();
}
