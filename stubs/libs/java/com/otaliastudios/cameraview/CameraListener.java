// Stand-in for CameraView 1.x (com.otaliastudios.cameraview, not served): camera events (the library's obfuscated names: c = camera opened, h = picture taken).
package com.otaliastudios.cameraview;

public abstract class CameraListener {
    public void c(CameraOptions options) {
    }

    public void h(byte[] jpeg) {
    }
}
