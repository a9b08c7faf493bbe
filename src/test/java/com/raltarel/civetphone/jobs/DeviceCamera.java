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

import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.RealObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/**
 * Stand-in for the device's camera (Robolectric's takes empty pictures): the back camera sees the
 * picture file the run holds in front of it ({@link #sees}), and a picture taken is that file's JPEG;
 * while its preview runs, the preview callback gets that picture as the camera's frames.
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

    /** The preview's callback and whether it takes one frame only. */
    private Camera.PreviewCallback preview;
    private boolean oneShot;
    /** How many frames the camera has handed over. */
    static volatile int framesHanded;

    @Implementation
    @Override
    protected void setPreviewCallback(Camera.PreviewCallback callback) {
        super.setPreviewCallback(callback);
        frames(callback, false);
    }

    @Implementation
    @Override
    protected void setOneShotPreviewCallback(Camera.PreviewCallback callback) {
        super.setOneShotPreviewCallback(callback);
        frames(callback, true);
    }

    /**
     * While the preview runs, the camera hands the callback a frame of the picture it sees every
     * 1/30 s (once for a one-shot callback), on the looper of the thread that set it, as the
     * device's camera does.
     */
    private void frames(Camera.PreviewCallback callback, boolean once) {
        preview = callback;
        oneShot = once;
        if (callback == null || Looper.myLooper() == null) {
            return;
        }
        Handler looper = new Handler(Looper.myLooper());
        looper.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (preview != callback || !isPreviewing() || isReleased()) {
                    return;
                }
                Camera.Size size = camera.getParameters().getPreviewSize();
                if (oneShot) {
                    preview = null;
                    DeviceCamera.super.setOneShotPreviewCallback(null);
                } else {
                    looper.postDelayed(this, 33);
                }
                callback.onPreviewFrame(nv21(size.width, size.height), camera);
                framesHanded++;
            }
        }, 33);
    }

    @RealObject
    private Camera camera;
    /** The last frame made, of which picture: the camera sees the same picture until the run changes it. */
    private static byte[] seen, seenFrame;

    /**
     * The picture seen, fit into a white preview frame of that size, as the camera's NV21 frame:
     * the luminance of each pixel, then the colour planes at their middle value.
     */
    private static synchronized byte[] nv21(int width, int height) {
        if (seen == frame && seenFrame.length == width * height * 3 / 2) {
            return seenFrame;
        }
        byte[] out = new byte[width * height * 3 / 2];
        java.util.Arrays.fill(out, (byte) 128);
        BufferedImage scene = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D pen = scene.createGraphics();
        pen.setColor(java.awt.Color.WHITE);
        pen.fillRect(0, 0, width, height);
        try {
            BufferedImage picture = ImageIO.read(new ByteArrayInputStream(frame));
            if (picture != null) {
                double scale = Math.min((double) width / picture.getWidth(), (double) height / picture.getHeight());
                int w = (int) (picture.getWidth() * scale), h = (int) (picture.getHeight() * scale);
                pen.drawImage(picture, (width - w) / 2, (height - h) / 2, w, h, null);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        pen.dispose();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int rgb = scene.getRGB(x, y);
                int r = rgb >> 16 & 0xff, g = rgb >> 8 & 0xff, b = rgb & 0xff;
                out[y * width + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
            }
        }
        seen = frame;
        seenFrame = out;
        return out;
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
