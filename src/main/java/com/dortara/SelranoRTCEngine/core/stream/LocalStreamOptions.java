/*
 * Immutable capture settings made with a builder: whether to capture video and audio, the frame
 * size and the maximum frame rate. The builder starts from defaults, and build copies its current
 * values into a new options object.
 */
package com.dortara.SelranoRTCEngine.core.stream;

public class LocalStreamOptions {

    private final boolean enableVideo;
    private final boolean enableAudio;
    private final Dimension dimension;
    private final int maxFps;

    /**
     * Copies each builder field, so changes made to the builder afterwards do not affect this
     * instance.
     */
    private LocalStreamOptions(Builder builder) {
        enableVideo = builder.enableVideo;
        enableAudio = builder.enableAudio;
        dimension = builder.dimension;
        maxFps = builder.maxFps;
    }

    public boolean captureVideo() {
        return enableVideo;
    }

    public boolean captureAudio() {
        return enableAudio;
    }

    public Dimension getDimension() {
        return dimension;
    }

    public int getMaxFps() {
        return maxFps;
    }

    public static class Builder {

        private boolean enableVideo;
        private boolean enableAudio;
        private Dimension dimension;
        private int maxFps;

        /**
         * These defaults apply to any setter that is not called. For example, a bare new
         * Builder().build() gives video and audio on, 640x480 and 15 fps.
         */
        public Builder() {
            this.enableVideo = true;
            this.enableAudio = true;
            this.dimension = Dimension.DIMENSION_480P;
            this.maxFps = 15;
        }

        public Builder captureVideo(boolean enable) {
            this.enableVideo = enable;
            return this;
        }

        public Builder captureAudio(boolean enable) {
            this.enableAudio = enable;
            return this;
        }

        public Builder dimension(Dimension dimension) {
            this.dimension = dimension;
            return this;
        }

        public void maxFps(int maxFps) {
            this.maxFps = maxFps;
        }

        public LocalStreamOptions build() {
            return new LocalStreamOptions(this);
        }
    }

    /**
     * Preset capture sizes given as width and height in pixels. They are passed to the camera
     * capturer as the requested dimensions.
     */
    public enum Dimension {
        DIMENSION_360P(480, 360),
        DIMENSION_480P(640, 480),
        DIMENSION_720P(1280, 720),
        DIMENSION_1080P(1920, 1080);

        private int width;
        private int height;

        Dimension(int width, int height) {
            this.width = width;
            this.height = height;
        }


        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
