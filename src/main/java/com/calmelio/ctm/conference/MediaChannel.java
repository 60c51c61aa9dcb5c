package com.calmelio.ctm.conference;

/**
 * A media channel described by its type and direction, muted state and extended information.
 */
public class MediaChannel implements IMediaChannel, IMediaChannel.ExtendedInfo {

  /**
   * Type and direction are final, so the Audio checks in setFrameRate and setVideoSize always see
   * the type given at construction.
   */
  private final Type type;
  private final Direction direction;
  private boolean muted;

  /**
   * Extended values stay 0 or null until a setter or the copy constructor assigns them.
   */
  private int bandwidth;
  private int frameRate;
  private int lostPacketCount;
  private int maxBandwidth;
  private int outOfOrderPacketCount;
  private int totalPacketCount;
  private String codec;
  private String videoSize;

  /**
   * Constructs a media channel with a given type and direction.
   *
   * @param ctype Channel type.
   * @param cdir Channel direction.
   */
  public MediaChannel (Type ctype, Direction cdir) {
    type = ctype;
    direction = cdir;
  }

  /**
   * Constructs a media channel from an existing instance of IMediaChannel.
   *
   * @param channel Existing instance.
   */
  public MediaChannel (IMediaChannel channel) {
    type = channel.getType();
    direction = channel.getDirection();
    muted = channel.isMuted();
    // A source without extended information leaves every extended field at 0 or null.
    ExtendedInfo info = channel.getExtendedInfo();
    if (null != info) {
      bandwidth = info.getBandwidth();
      // These fields are assigned directly, without the Audio check in the setters, so a copied
      // audio channel keeps whatever frame rate and video size the source reported.
      frameRate = info.getFrameRate();
      lostPacketCount = info.getLostPacketCount();
      maxBandwidth = info.getMaxBandwidth();
      outOfOrderPacketCount = info.getOutOfOrderPacketCount();
      totalPacketCount = info.getTotalPacketCount();
      codec = info.getCodec();
      videoSize = info.getVideoSize();
    }
  }

  @Override
  public Type getType() {
    return type;
  }

  @Override
  public Direction getDirection() {
    return direction;
  }

  @Override
  public boolean isMuted() {
    return muted;
  }

  @Override
  public ExtendedInfo getExtendedInfo() {
    // This object serves as its own extended information, so the returned view is live and later
    // setter calls show through it.
    return this;
  }

  @Override
  public int getBandwidth() {
    return bandwidth;
  }

  @Override
  public String getCodec() {
    return codec;
  }

  @Override
  public int getFrameRate() {
    return frameRate;
  }

  @Override
  public int getLostPacketCount() {
    return lostPacketCount;
  }

  @Override
  public int getMaxBandwidth() {
    return maxBandwidth;
  }

  @Override
  public int getTotalPacketCount() {
    return totalPacketCount;
  }

  @Override
  public int getOutOfOrderPacketCount() {
    return outOfOrderPacketCount;
  }

  @Override
  public String getVideoSize() {
    return videoSize;
  }

  /**
   * Sets the muted state for the channel.
   *
   * @param cmuted The new muted state.
   */
  public void setMuted (boolean cmuted) {
    muted = cmuted;
  }

  /**
   * Sets the effective bandwidth for the channel.
   *
   * @param cbandwidth The new bandwidth.
   */
  public void setBandwidth (int cbandwidth) {
    bandwidth = cbandwidth;
  }

  /**
   * Sets the frame rate for a video channel.
   *
   * @param cframeRate The new frame rate.
   * @throws IllegalArgumentException If this is an audio channel.
   */
  public void setFrameRate (int cframeRate) {
    // Every type other than Audio is accepted; only Audio is rejected.
    if (type != Type.Audio) {
      frameRate = cframeRate;
    }
    else {
      throw new java.lang.IllegalArgumentException("Cannot set frame rate for audio channel");
    }
  }

  /**
   * Sets the number of lost packets for the channel.
   *
   * @param clostPacketCount The new number of lost packets.
   */
  public void setLostPacketCount (int clostPacketCount) {
    lostPacketCount = clostPacketCount;
  }

  /**
   * Sets the maximum effective bandwidth for the channel.
   *
   * @param cmaxBandwidth The new maximum effective bandwidth.
   */
  public void setMaxBandwidth (int cmaxBandwidth) {
    maxBandwidth = cmaxBandwidth;
  }

  /**
   * Sets the total number of packets for the channel.
   *
   * @param ctotalPacketCount The new total number of packets.
   */
  public void setTotalPacketCount (int ctotalPacketCount) {
    totalPacketCount = ctotalPacketCount;
  }

  /**
   * Sets the number of out of order packets for the channel.
   *
   * @param coutOfOrderPacketCount The new number of out of order packets.
   */
  public void setOutOfOrderPacketCount (int coutOfOrderPacketCount) {
    outOfOrderPacketCount = coutOfOrderPacketCount;
  }

  /**
   * Sets the codec in use for the channel.
   *
   * @param ccodec The name of the new codec.
   */
  public void setCodec (String ccodec) {
    codec = ccodec;
  }

  /**
   * Sets the video size for a video channel.
   *
   * @param cvideoSize New video size expressed as a string.
   * @throws IllegalArgumentException If this is an audio channel.
   */
  public void setVideoSize (String cvideoSize) {
    // Same rule as the frame rate: every type but Audio may carry a video size.
    if (type != Type.Audio) {
      videoSize = cvideoSize;
    }
    else {
      throw new java.lang.IllegalArgumentException("Cannot set video size for audio channel");
    }
  }

}
