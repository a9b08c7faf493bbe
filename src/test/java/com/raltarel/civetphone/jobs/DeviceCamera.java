package com.raltarel.civetphone.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Stand-in for the device's camera (Robolectric's takes empty pictures): the back camera sees the
 * picture file the run holds in front of it ({@link #sees}), and a picture taken is that file's JPEG.
 * Its {@link Recorder} films the run's video ({@link #films}): the file it writes holds that video,
 * whose first frame and length the device's player and metadata reader then report.
 */
@Implements(Camera.class)
public class DeviceCamera extends ShadowCamera {

    static byte[] frame = new byte[0];
    static byte[] film = new byte[0];
    static Bitmap firstFrame;
    static int filmMillis;

    /** The device has a back camera, which sees the picture. */
    static void sees(File jpeg) throws IOException {
        backCamera();
        frame = Files.readAllBytes(jpeg.toPath());
    }

    private static void backCamera() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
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

    /** The device's back camera records video (QVGA) and films the run's video (none: nothing), of that first frame and length. */
    static void films(File video, Bitmap first, int millis) throws IOException {
        backCamera();
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_QVGA, ShadowCamcorderProfile.createProfile(
                millis / 1000, CamcorderProfile.QUALITY_QVGA, 2, 2, 192000, 15, 320, 240, 3, 12200, 8000, 1));
        film = video.exists() ? Files.readAllBytes(video.toPath()) : new byte[0];
        firstFrame = first;
        filmMillis = millis;
    }

    /** The device's video recorder: a recording stopped leaves the film in its output file. */
    @Implements(MediaRecorder.class)
    public static class Recorder extends ShadowMediaRecorder {

        @Implementation
        @Override
        protected void stop() {
            super.stop();
            try {
                Files.write(new File(getOutputPath()).toPath(), film);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            if (firstFrame != null) {
                ShadowMediaMetadataRetriever.addFrame(getOutputPath(), 0, firstFrame);
            }
            ShadowMediaMetadataRetriever.addMetadata(getOutputPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(filmMillis));
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(getOutputPath()), new ShadowMediaPlayer.MediaInfo(filmMillis, 0));
        }
    }
}
