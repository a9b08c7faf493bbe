/*
 * Builds the local media stream through a LocalStreamProvider and adds camera switching and
 * teardown on top of the shared Stream rendering logic. init must run first, because it creates
 * the provider that switchCamera and dispose call into.
 */
package com.dortara.SelranoRTCEngine.core.stream;

import com.dortara.SelranoRTCEngine.core.EngineManager;

import org.webrtc.MediaStream;

public class LocalStream extends Stream {

    private LocalStreamProvider localStreamProvider;

    public LocalStream() {

    }

    /**
     * 初始化
     */
    public void init() {
        setMediaStream(createLocalStream());
    }

    /**
     * 摄像头前后切换
     */
    public void switchCamera() {
        localStreamProvider.switchCamera();
    }

    /**
     * 清除摄像头对象
     */
    public void dispose() {
        localStreamProvider.dispose();
    }

    /**
     * Video at 720p is requested only when the engine reports a video conversation, and audio is
     * always requested. The frame rate keeps the builder default of 15.
     */
    private MediaStream createLocalStream() {
        localStreamProvider = new LocalStreamProvider();
        LocalStreamOptions streamOptions = new LocalStreamOptions.Builder()
                .dimension(LocalStreamOptions.Dimension.DIMENSION_720P)
                .captureVideo(EngineManager.INSTANCE.isVideoConversation())
                .captureAudio(true)
                .build();
        return localStreamProvider.createLocalStream(streamOptions);
    }
}
