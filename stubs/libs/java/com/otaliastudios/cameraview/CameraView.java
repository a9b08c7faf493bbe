// Stand-in for CameraView 1.x (com.otaliastudios.cameraview, not served): the camera preview, drawing nothing; like the library's Camera1 engine it opens the device's camera (android.hardware.Camera) of the facing asked for, where the device has one, and hands on the JPEG that camera takes.
package com.otaliastudios.cameraview;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.List;

public class CameraView extends FrameLayout {
    private final List<CameraListener> listeners = new ArrayList<>();
    private Facing facing = Facing.BACK;
    private Camera camera;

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

    /** Opens the device's camera that faces the way asked; with none, nothing opens. */
    public void start() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; camera == null && i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if ((info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) == (facing == Facing.FRONT)) {
                camera = Camera.open(i);
            }
        }
    }

    public void stop() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /** capturePicture under the library's obfuscated name: the open camera's JPEG goes to the listeners; without a camera no picture comes. */
    public void m() {
        if (camera != null) {
            camera.takePicture(null, null, (jpeg, taken) -> post(() -> {
                for (CameraListener listener : new ArrayList<>(listeners)) {
                    listener.h(jpeg);
                }
            }));
        }
    }

    public void destroy() {
        stop();
        listeners.clear();
    }
}
