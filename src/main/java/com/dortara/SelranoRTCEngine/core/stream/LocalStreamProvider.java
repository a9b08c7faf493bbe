/*
 * Creates the local camera and microphone tracks and keeps the capturer and sources in fields
 * until dispose. createLocalStream picks a camera, front-facing first, and builds one media stream
 * from the shared peer connection factory. It adds a video track when video is requested and a
 * camera was found, and an audio track when audio is requested. switchCamera and dispose work on
 * the fields that createLocalStream filled.
 */
package com.dortara.SelranoRTCEngine.core.stream;

import com.dortara.SelranoRTCEngine.core.factory.PeerConnectionFactoryHolder;
import com.dortara.SelranoRTCEngine.util.LogUtils;
import com.dortara.SelranoRTCEngine.util.ToastUtil;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.Camera1Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

public class LocalStreamProvider {

    private MediaStream mediaStream;

    private VideoCapturer videoCapturer;
    private VideoSource videoSource;
    private VideoTrack videoTrack;
    private AudioSource audioSource;
    private AudioTrack audioTrack;

    public MediaStream createLocalStream(LocalStreamOptions streamOptions) {
        // The capturer is created even when video is off. If no camera is found it is null, the
        // video branch is skipped and the stream carries audio only.
        videoCapturer = createCameraCapture(new Camera1Enumerator(false));
        PeerConnectionFactory factory = PeerConnectionFactoryHolder.INSTANCE.getPeerConnectionFactory();
        mediaStream = factory.createLocalMediaStream("ARDAMS");
        if (streamOptions.captureVideo() && videoCapturer != null) {
            videoSource = factory.createVideoSource(videoCapturer);
            LocalStreamOptions.Dimension dimension = streamOptions.getDimension();
            // Starts capture at the requested size and rate. For example, DIMENSION_720P with the
            // default rate gives 1280x720 at 15 fps.
            videoCapturer.startCapture(dimension.getWidth(), dimension.getHeight(), streamOptions.getMaxFps());
            videoTrack = factory.createVideoTrack("ARDAMSv0", videoSource);
            videoTrack.setEnabled(true);
            mediaStream.addTrack(videoTrack);
        }

        if (streamOptions.captureAudio()) {
            // The mandatory constraints turn off echo cancellation, auto gain, the high-pass
            // filter and noise suppression, and set googDAEchoCancellation to true.
            MediaConstraints audioConstraints = new MediaConstraints();

            audioConstraints.mandatory.add(
                    new MediaConstraints.KeyValuePair("googEchoCancellation", "false"));
            audioConstraints.mandatory.add(
                    new MediaConstraints.KeyValuePair("googAutoGainControl", "false"));
            audioConstraints.mandatory.add(
                    new MediaConstraints.KeyValuePair("googHighpassFilter", "false"));
            audioConstraints.mandatory.add(
                    new MediaConstraints.KeyValuePair("googNoiseSuppression", "false"));
            audioConstraints.mandatory.add(
                    new MediaConstraints.KeyValuePair("googDAEchoCancellation", "true"));
            audioSource = factory.createAudioSource(audioConstraints);
            audioTrack = factory.createAudioTrack("ARDAMSa0", audioSource);
            audioTrack.setEnabled(true);
            mediaStream.addTrack(audioTrack);

        }
        return mediaStream;
    }

    /**
     * Only a camera capturer can switch. Its result comes back through the handler, which only
     * logs it. When the capturer is null or of another kind, a short toast is shown instead.
     */
    public void switchCamera() {
        if (videoCapturer instanceof CameraVideoCapturer) {
            CameraVideoCapturer capturer = (CameraVideoCapturer) videoCapturer;
            capturer.switchCamera(new CameraVideoCapturer.CameraSwitchHandler() {
                @Override
                public void onCameraSwitchDone(boolean b) {
                    LogUtils.d("切换摄像头 -- " + b);
                }

                @Override
                public void onCameraSwitchError(String s) {
                    LogUtils.e("切换摄像头 -- " + s);
                }
            });
        } else {
            ToastUtil.makeToastShort("您的设备暂时不支持切换摄像头");
        }
    }

    /**
     * Capture is stopped before the sources and the capturer are disposed. An InterruptedException
     * from stopCapture is printed and the teardown goes on. Each field is set to null after
     * disposal, so a second call skips it.
     */
    public void dispose() {
        try {
            if (videoCapturer != null) {
                videoCapturer.stopCapture();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (videoSource != null) {
            videoSource.dispose();
            videoSource = null;
        }
        if (audioSource != null) {
            audioSource.dispose();
            audioSource = null;
        }
        if (videoCapturer != null) {
            videoCapturer.dispose();
            videoCapturer = null;
        }
    }

    /**
     * 优先打开前置摄像头，没有则打开其他摄像头
     */
    private VideoCapturer createCameraCapture(CameraEnumerator enumerator) {
        // Works in two passes. The first returns the first front-facing device whose capturer can
        // be created, and the second tries the other devices. With only a back camera, the first
        // loop finds nothing and the second returns it. Returns null when no device gives a
        // capturer, including when the device list is empty.
        final String[] deviceNames = enumerator.getDeviceNames();
        for (String deviceName : deviceNames) {
            if (enumerator.isFrontFacing(deviceName)) {
                VideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);
                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }
        for (String deviceName : deviceNames) {
            if (!enumerator.isFrontFacing(deviceName)) {
                VideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);
                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }
        LogUtils.e("Camera not found.");
        return null;
    }
}
