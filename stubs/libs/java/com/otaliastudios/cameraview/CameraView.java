// Stand-in for CameraView 1.x (com.otaliastudios.cameraview, not served): the camera preview; there is no camera device here, so it stays empty, never opens and takes no picture.
package com.otaliastudios.cameraview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.List;

public class CameraView extends FrameLayout {
    private final List<CameraListener> listeners = new ArrayList<>();
    private Facing facing = Facing.BACK;

    public CameraView(Context context) {
        super(context);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLifecycleOwner(LifecycleOwner owner) {
    }

    /** addCameraListener under the library's obfuscated name. */
    public void l(CameraListener listener) {
        listeners.add(listener);
    }

    public void setFacing(Facing facing) {
        this.facing = facing;
    }

    /** getFacing under the library's obfuscated name. */
    public Facing D() {
        return facing;
    }

    public void start() {
    }

    public void stop() {
    }

    /** capturePicture under the library's obfuscated name: without a camera no picture comes. */
    public void m() {
    }

    public void destroy() {
        listeners.clear();
    }
}
