/*
 * Immutable media settings for a peer connection: video size, frame rate, bitrate and codec, the
 * audio codec and processing switches, and the data channel settings. It is built with the nested
 * Builder. The builder's constructor takes the values that have no default, chained setters
 * override the rest, and build() copies everything into a new instance.
 */
package com.dortara.SelranoRTCEngine.core.config;

public class PeerConnectionParameters {
  private final boolean videoCallEnabled;
  private final boolean loopback;
  private final boolean tracing;
  private final int videoWidth;
  private final int videoHeight;
  private final int videoFps;
  private final int videoMaxBitrate;
  private final String videoCodec;
  private final boolean videoFlexfecEnabled;
  private final boolean videoCodecHwAcceleration;
  private final int audioStartBitrate;
  private final String audioCodec;
  private final boolean noAudioProcessing;
  private final boolean aecDump;
  private final boolean useOpenSLES;
  private final boolean disableBuiltInAEC;
  private final boolean disableBuiltInAGC;
  private final boolean disableBuiltInNS;
  private final boolean enableLevelControl;
  private final DataChannelParameters dataChannelParameters;

  /**
   * Copies every builder field one to one. The DataChannelParameters reference is shared with the
   * builder; that type exposes no setters once built.
   */
  private PeerConnectionParameters(Builder builder) {
    this.videoCallEnabled = builder.videoCallEnabled;
    this.loopback = builder.loopback;
    this.tracing = builder.tracing;
    this.videoWidth = builder.videoWidth;
    this.videoHeight = builder.videoHeight;
    this.videoFps = builder.videoFps;
    this.videoMaxBitrate = builder.videoMaxBitrate;
    this.videoCodec = builder.videoCodec;
    this.videoFlexfecEnabled = builder.videoFlexfecEnabled;
    this.videoCodecHwAcceleration = builder.videoCodecHwAcceleration;
    this.audioStartBitrate = builder.audioStartBitrate;
    this.audioCodec = builder.audioCodec;
    this.noAudioProcessing = builder.noAudioProcessing;
    this.aecDump = builder.aecDump;
    this.useOpenSLES = builder.useOpenSLES;
    this.disableBuiltInAEC = builder.disableBuiltInAEC;
    this.disableBuiltInAGC = builder.disableBuiltInAGC;
    this.disableBuiltInNS = builder.disableBuiltInNS;
    this.enableLevelControl = builder.enableLevelControl;
    this.dataChannelParameters = builder.dataChannelParameters;
  }

  /**
   * Returns the loopback flag as set on the builder, which is false unless loopback(true) was
   * called.
   */
  public boolean getLoopback() {
    return loopback;
  }

  public static class Builder {
    /**
     * Defaults are video on at 30 fps, a max bitrate of 1700, and VP8 with hardware acceleration
     * and no FlexFEC. Audio defaults to OPUS starting at 32. Every audio switch starts false:
     * noAudioProcessing, aecDump, useOpenSLES, the three disableBuiltIn flags and
     * enableLevelControl.
     */
    private boolean videoCallEnabled = true;
    private boolean loopback = false;
    private boolean tracing = false;
    /**
     * Width, height and data channel settings are final and set only through the constructor, so
     * every instance carries them. No range check is made, so zero or negative sizes pass straight
     * through.
     */
    private final int videoWidth;
    private final int videoHeight;
    private int videoFps = 30;
    private int videoMaxBitrate = 1700;
    private String videoCodec = "VP8";
    private boolean videoCodecHwAcceleration = true;
    private boolean videoFlexfecEnabled = false;
    private int audioStartBitrate = 32;
    private String audioCodec = "OPUS";
    private boolean noAudioProcessing = false;
    private boolean aecDump = false;
    private boolean useOpenSLES = false;
    private boolean disableBuiltInAEC = false;
    private boolean disableBuiltInAGC = false;
    private boolean disableBuiltInNS = false;
    private boolean enableLevelControl = false;
    private final DataChannelParameters dataChannelParameters;

    /**
     * No null check is made on dataChannelParameters; a null is carried into the built object as
     * is.
     */
    public Builder(DataChannelParameters dataChannelParameters, int videoWidth, int videoHeight) {
      this.dataChannelParameters = dataChannelParameters;
      this.videoWidth = videoWidth;
      this.videoHeight = videoHeight;
    }

    /**
     * Like every setter here, this stores the value and returns the builder so calls can chain.
     * Calling a setter twice keeps the last value.
     */
    public Builder videoCallEnabled(boolean videoCallEnabled) {
      this.videoCallEnabled = videoCallEnabled;
      return this;
    }

    public Builder loopback(boolean loopback) {
      this.loopback = loopback;
      return this;
    }

    public Builder tracing(boolean tracing) {
      this.tracing = tracing;
      return this;
    }

    public Builder videoFps(int videoFps) {
      this.videoFps = videoFps;
      return this;
    }

    public Builder videoMaxBitrate(int videoMaxBitrate) {
      this.videoMaxBitrate = videoMaxBitrate;
      return this;
    }

    /**
     * Codec names are stored exactly as given, with no check against supported codecs or letter
     * case.
     */
    public Builder videoCodec(String videoCodec) {
      this.videoCodec = videoCodec;
      return this;
    }

    public Builder videoCodecHwAcceleration(boolean videoCodecHwAcceleration) {
      this.videoCodecHwAcceleration = videoCodecHwAcceleration;
      return this;
    }

    public Builder videoFlexfecEnabled(boolean videoFlexfecEnabled) {
      this.videoFlexfecEnabled = videoFlexfecEnabled;
      return this;
    }

    public Builder audioStartBitrate(int audioStartBitrate) {
      this.audioStartBitrate = audioStartBitrate;
      return this;
    }

    public Builder audioCodec(String audioCodec) {
      this.audioCodec = audioCodec;
      return this;
    }

    public Builder noAudioProcessing(boolean noAudioProcessing) {
      this.noAudioProcessing = noAudioProcessing;
      return this;
    }

    public Builder aecDump(boolean aecDump) {
      this.aecDump = aecDump;
      return this;
    }

    public Builder useOpenSLES(boolean useOpenSLES) {
      this.useOpenSLES = useOpenSLES;
      return this;
    }

    public Builder disableBuiltInAEC(boolean disableBuiltInAEC) {
      this.disableBuiltInAEC = disableBuiltInAEC;
      return this;
    }

    public Builder disableBuiltInAGC(boolean disableBuiltInAGC) {
      this.disableBuiltInAGC = disableBuiltInAGC;
      return this;
    }

    public Builder disableBuiltInNS(boolean disableBuiltInNS) {
      this.disableBuiltInNS = disableBuiltInNS;
      return this;
    }

    public Builder enableLevelControl(boolean enableLevelControl) {
      this.enableLevelControl = enableLevelControl;
      return this;
    }

    /**
     * Can be called more than once; each call snapshots the builder's current values into a new
     * object.
     */
    public PeerConnectionParameters build() {
      return new PeerConnectionParameters(this);
    }
  }
}
