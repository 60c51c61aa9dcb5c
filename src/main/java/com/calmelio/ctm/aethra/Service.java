package com.calmelio.ctm.aethra;

/**
 * Data holder. The participant limit reads 0 until set, while the prefix and config read null.
 */
public class Service {
  private String m_sServicePrefix;
  private int m_iMaxParts;
  private Config m_Config;

  /***
   * Property Config Setter
   * @param config
   */
  public void setConfig(Config config) {
    m_Config = config;
  }
  
  /***
   * Property Config Getter
   * @return config Config
   */
  public Config getConfig() {
    return m_Config;
  }
  
  /***
   * Property Maximum Participants Setter
   * @param iMaxParts
   */
  public void setMaxParticipants(int iMaxParts) {
    // Stored as given with no range check; zero and negative values are accepted.
    m_iMaxParts = iMaxParts;
  }
  
  /***
   * Property Maximum Participants Getter
   * @return int iMaxParts
   */
  public int getMaxParticipants() {
    return m_iMaxParts;
  }
  
  /***
   * Service Prefix Setter
   * @param sServicePrefix
   */
  public void setServicePrefix(String sServicePrefix) {
    m_sServicePrefix = sServicePrefix;
  }
  
  /***
   * Service Prefix Getter
   * @return sServicePrefix
   */
  public String getServicePrefix() {
    return m_sServicePrefix;
  }
} // End of class
