/*
 * Holds a media stream and renders its first video track into views. attach/detach and
 * groupAttach/groupDetach each use their own renderer, so one track can feed two views. The
 * toggles enable or disable every audio or video track in the stream. A stream must be set, by the
 * constructor or by setMediaStream, before any other call.
 */
package com.dortara.SelranoRTCEngine.core.stream;

import com.dortara.SelranoRTCEngine.view.SelranoVideoView;

import java.util.LinkedList;

import org.webrtc.AudioTrack;
import org.webrtc.MediaStream;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoTrack;

public class Stream {

    private MediaStream mediaStream;

    /**
     * Cached reference to the stream's video track list, read by attach.
     */
    private LinkedList videoTracks;

    private VideoTrack videoTrack;

    private VideoRenderer videoRenderer;

    private VideoRenderer bigVideoRenderer;

    public Stream(MediaStream mediaStream) {
        this.mediaStream = mediaStream;
        videoTracks = this.mediaStream.videoTracks;
    }

    public Stream() {

    }

    public void setMediaStream(MediaStream mediaStream) {
        this.mediaStream = mediaStream;
        videoTracks = this.mediaStream.videoTracks;
    }

    /**
     * Detaches any earlier renderer first, so only one view renderer from this method is active at
     * a time. If the stream has no video tracks, nothing is attached and videoTrack keeps its
     * earlier value.
     */
    public void attach(SelranoVideoView view) {
        detach();
        if (videoTracks != null && videoTracks.size() > 0) {
            videoTrack = (VideoTrack) videoTracks.getFirst();
            videoRenderer = new VideoRenderer(view);
            videoTrack.addRenderer(videoRenderer);
        }
    }

    public void detach() {
        if (videoRenderer != null && videoTrack != null) {
            videoTrack.removeRenderer(videoRenderer);
            videoRenderer.dispose();
            videoRenderer = null;
        }
    }

    /**
     * Uses the track picked by the last attach, so attach must have found a video track before
     * this is called.
     */
    public void groupAttach(SelranoVideoView surfaceViewRenderer) {
        groupDetach();
        bigVideoRenderer = new VideoRenderer(surfaceViewRenderer);
        videoTrack.addRenderer(bigVideoRenderer);
    }

    public void groupDetach() {
        if (bigVideoRenderer != null && videoTrack != null) {
            videoTrack.removeRenderer(bigVideoRenderer);
            bigVideoRenderer = null;
        }
    }


    public MediaStream getMediaStream() {
        return mediaStream;
    }

    /**
     * 是否启用音频
     */
    public void enableAudio(boolean isEnable) {
        LinkedList audioTracks = mediaStream.audioTracks;
        for (int i = 0; i < audioTracks.size(); i++) {
            ((AudioTrack) audioTracks.get(i)).setEnabled(isEnable);
        }
    }

    /**
     * Has the same effect as enableVideo(false): the tracks stay in the stream but are disabled.
     */
    public void removeVideoStream() {
        LinkedList videoTracks = mediaStream.videoTracks;
        for (int i = 0; i < videoTracks.size(); i++) {
            ((VideoTrack)videoTracks.get(i)).setEnabled(false);
        }
    }

    public void enableVideo(boolean isEnable) {
        LinkedList videoTracks = mediaStream.videoTracks;
        for (int i = 0; i < videoTracks.size(); i++) {
            ((VideoTrack)videoTracks.get(i)).setEnabled(isEnable);
        }
    }

}
