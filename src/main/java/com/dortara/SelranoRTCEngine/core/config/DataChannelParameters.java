/*
 * Immutable settings for a data channel. They are assembled with the nested Builder, which starts
 * from defaults and copies its current values into a new instance on build().
 */
package com.dortara.SelranoRTCEngine.core.config;

public class DataChannelParameters {
  private final boolean ordered;
  private final int maxRetransmitTimeMs;
  private final int maxRetransmits;
  private final String protocol;
  private final boolean negotiated;
  private final int id;

  private DataChannelParameters(Builder builder) {
    this.ordered = builder.ordered;
    this.maxRetransmitTimeMs = builder.maxRetransmitTimeMs;
    this.maxRetransmits = builder.maxRetransmits;
    this.protocol = builder.protocol;
    this.negotiated = builder.negotiated;
    this.id = builder.id;
  }

  public boolean isOrdered() {
    return ordered;
  }

  public int getMaxRetransmitTimeMs() {
    return maxRetransmitTimeMs;
  }

  public int getMaxRetransmits() {
    return maxRetransmits;
  }

  public String getProtocol() {
    return protocol;
  }

  public boolean isNegotiated() {
    return negotiated;
  }

  public int getId() {
    return id;
  }

  /**
   * Each setter returns the builder so calls can chain, and setting an option twice keeps the last
   * value. Unset options keep the defaults below: ordered delivery, not negotiated, and -1 for
   * both retransmit limits and the id.
   */
  public static class Builder {
    private boolean ordered = true;
    private int maxRetransmitTimeMs = -1;
    private int maxRetransmits = -1;
    private String protocol = "false";
    private boolean negotiated = false;
    private int id = -1;

    public Builder(){

    }

    public Builder ordered(boolean ordered) {
      this.ordered = ordered;
      return this;
    }

    public Builder maxRetransmitTimeMs(int maxRetransmitTimeMs) {
      this.maxRetransmitTimeMs = maxRetransmitTimeMs;
      return this;
    }

    public Builder maxRetransmits(int maxRetransmits) {
      this.maxRetransmits = maxRetransmits;
      return this;
    }

    public Builder protocol(String protocol) {
      this.protocol = protocol;
      return this;
    }

    public Builder negotiated(boolean negotiated) {
      this.negotiated = negotiated;
      return this;
    }

    public Builder id(int id) {
      this.id = id;
      return this;
    }

    /**
     * Values are copied at build time, so changing or reusing the builder afterwards does not
     * alter objects already built.
     */
    public DataChannelParameters build() {
      return new DataChannelParameters(this);
    }
  }

}
