package com.raltarel.civetphone.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.hardware.Camera;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Stand-in for the device's camera (Robolectric's takes empty pictures): the back camera sees the
 * picture file the run holds in front of it ({@link #sees}), and a picture taken is that file's JPEG.
 */
@Implements(Camera.class)
public class DeviceCamera extends ShadowCamera {

    static byte[] frame = new byte[0];

    /** The device has a back camera, which sees the picture. */
    static void sees(File jpeg) throws IOException {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        frame = Files.readAllBytes(jpeg.toPath());
    }

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        if (shutter != null) {
            shutter.onShutter();
        }
        if (jpeg != null) {
            jpeg.onPictureTaken(frame.clone(), null);
        }
    }
}
