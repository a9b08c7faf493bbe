/*
 * Renders WebRTC video frames into this surface view. It sets itself up at construction with its
 * own EGL context and a listener that logs render events under the view's tag text. Release frees
 * the renderer before its EGL context.
 */
package com.dortara.SelranoRTCEngine.view;

import android.content.Context;
import android.util.AttributeSet;

import com.dortara.SelranoRTCEngine.util.LogUtils;

import org.webrtc.EglBase;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;

public class SelranoVideoView extends SurfaceViewRenderer {
    private EglBase eglBase;
    private Renderer renderer;

    public SelranoVideoView(Context context) {
        super(context);
        init();
    }

    public SelranoVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Each view owns a separate EGL context, which only release frees.
        eglBase = EglBase.create();
        // The tag is read only here, during construction; without a tag, logs use "defaultJid".
        if (getTag() != null)
            renderer = new Renderer(getTag().toString());
        else
            renderer = new Renderer();
        this.init(eglBase.getEglBaseContext(), renderer);
    }

    @Override
    public void release() {
        super.release();
        this.renderer = null;
        // super.release() runs first so rendering stops before its context is freed.
        eglBase.release();
    }


    class Renderer implements RendererCommon.RendererEvents {
        String jid = "defaultJid";

        private Renderer() {
        }

        private Renderer(String jid) {
            this.jid = jid;
        }

        @Override
        public void onFirstFrameRendered() {

            LogUtils.d("onFirstFrameRendered  "+jid);
        }

        @Override
        public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {
            // Width, height and rotation are each logged on a separate line.
            LogUtils.d("onFrameResolutionChanged "+jid+" i === "+videoWidth);
            LogUtils.d("onFrameResolutionChanged "+jid+" i1 ==="+videoHeight);
            LogUtils.d("onFrameResolutionChanged "+jid+" i2 ==="+rotation);
        }
    }


}
