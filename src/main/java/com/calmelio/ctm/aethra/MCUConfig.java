/*
 * Holds six on/off flags for audio, video, dual-video and encryption as a mutable value object,
 * read through getters and written through setters, with a copy constructor that takes a separate
 * snapshot of another instance.
 */
package com.calmelio.ctm.aethra;

public class MCUConfig {
  /**
   * Each flag is a Boolean wrapper, so it stays null until its setter runs, and unboxing a getter
   * result before then throws NullPointerException.
   */
  private Boolean m_bAudioG7221Enabled;
  private Boolean m_bDuoVideoH239Enabled;
  private Boolean m_bDuoVideoH264Enabled;
  private Boolean m_bEncryptionEnabled;
  private Boolean m_bVideo720pEnabled;
  private Boolean m_bVideoH264Enabled;
  
  /* Default constructor */
  public MCUConfig() {
  }

  /* Copy constructor */
  public MCUConfig(MCUConfig config) {
    // Copies through the getters, so flags never set on the source stay null here, and a null
    // argument throws NullPointerException.
    m_bAudioG7221Enabled = config.getAudioG7221Enabled();
    m_bDuoVideoH239Enabled = config.getDuoVideoH239Enabled();
    m_bDuoVideoH264Enabled = config.getDuoVideoH264Enabled();
    m_bEncryptionEnabled = config.getEncryptionEnabled();
    m_bVideo720pEnabled = config.getVideo720pEnabled();
    m_bVideoH264Enabled = config.getVideoH264Enabled();
  }
  
  public Boolean getAudioG7221Enabled() {
    return m_bAudioG7221Enabled;
  }

  public Boolean getDuoVideoH239Enabled() {
    return m_bDuoVideoH239Enabled;
  }

  public Boolean getDuoVideoH264Enabled() {
    return m_bDuoVideoH264Enabled;
  }

  public Boolean getEncryptionEnabled() {
    return m_bEncryptionEnabled;
  }

  public Boolean getVideo720pEnabled() {
    return m_bVideo720pEnabled;
  }

  public Boolean getVideoH264Enabled() {
    return m_bVideoH264Enabled;
  }

  /**
   * The primitive parameter is autoboxed, so once any setter has run, its flag can no longer be
   * null.
   */
  public void setAudioG7221Enabled(boolean bEnabled) {
    m_bAudioG7221Enabled = bEnabled;
  }

  public void setDuoVideoH239Enabled(boolean bEnabled) {
    m_bDuoVideoH239Enabled = bEnabled;
  }

  public void setDuoVideoH264Enabled(boolean bEnabled) {
    m_bDuoVideoH264Enabled = bEnabled;
  }

  public void setEncryptionEnabled(boolean bEnabled) {
    m_bEncryptionEnabled = bEnabled;
  }

  public void setVideo720pEnabled(boolean bEnabled) {
    m_bVideo720pEnabled = bEnabled;
  }

  public void setVideoH264Enabled(boolean bEnabled) {
    m_bVideoH264Enabled = bEnabled;
  }
} // End of class
