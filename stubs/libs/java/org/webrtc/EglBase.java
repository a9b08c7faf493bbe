// Stand-in for org.webrtc.EglBase (WebRTC native library): no EGL context is made.
package org.webrtc;

public class EglBase {
    public interface Context {
    }

    public static EglBase create() {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return new Context() {
        };
    }

    public void release() {
    }
}
