package com.calmelio.ctm.recording.slider.impl;

import com.calmelio.ctm.recording.slider.ISliderConfig;

import java.util.Arrays;

/**
 * Provides an implementation of {@link ISliderConfig} and associated mutator methods.
 * 
 */
public class SliderConfig implements ISliderConfig {

  private String[] contentCodecs;
  private String mcuAddress;

  /*
   * (non-Javadoc)
   * 
   * @see com.calmelio.ctm.recording.slider.ISliderConfig#getContentCodecs()
   */
  @Override
  public String[] getContentCodecs() {
    String[] returnValue;
    if (contentCodecs != null) {
      // Returns a copy so callers cannot alter the stored codec array.
      returnValue = Arrays.copyOf(contentCodecs, contentCodecs.length);
    } else {
      // Never returns null: an unset codec list yields an empty array.
      returnValue = new String[0];
    }

    return returnValue;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.calmelio.ctm.recording.slider.ISliderConfig#getMCUAddress()
   */
  @Override
  public String getMCUAddress() {
    return mcuAddress;
  }

  /**
   * @param contentCodecs
   *          the codecs in use by content for this configuration
   */
  public void setContentCodecs(String[] contentCodecs) {
    // A null argument is ignored and leaves earlier codecs in place rather than clearing them.
    if (contentCodecs != null) {
      this.contentCodecs = Arrays.copyOf(contentCodecs, contentCodecs.length);
    }
  }

  /**
   * @param mcuAddress
   *          the address of the MCU to use for this configuration
   */
  public void setMCUAddress(String mcuAddress) {
    this.mcuAddress = mcuAddress;
  }

}
