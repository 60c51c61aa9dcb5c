package com.calmelio.ctm.conference;

/**
 * Vendor information.
 */
public class VendorInfo {

  /**
   * The manufacturer of the client.
   */
  private String manufacturerCode;
  
  /**
   * Product ID.
   */
  private String productID;
  
  /**
   * Version ID.
   */
  private String versionID;

  /**
   * Empty constructor.
   */
  public VendorInfo() {
  }

  /**
   * Constructor.
   * @param manufacturerCode The manufacturer of the client.
   * @param productID Product ID.
   * @param versionID Version ID.
   */
  public VendorInfo(String manufacturerCode, String productID, String versionID) {
    // Values are stored as given, null included; nothing is checked or trimmed, and the empty
    // constructor leaves all three fields null.
    this.manufacturerCode = manufacturerCode;
    this.productID = productID;
    this.versionID = versionID;
  }

  /**
   * @return the manufacturerCode
   */
  public String getManufacturerCode() {
    return manufacturerCode;
  }

  /**
   * @return the productID
   */
  public String getProductID() {
    return productID;
  }

  /**
   * @return the versionID
   */
  public String getVersionID() {
    return versionID;
  }

  /**
   * @param manufacturerCode the manufacturerCode to set
   */
  public void setManufacturerCode(String manufacturerCode) {
    // Setters replace the value without checks, so any field may become null again.
    this.manufacturerCode = manufacturerCode;
  }

  /**
   * @param productID the productID to set
   */
  public void setProductID(String productID) {
    this.productID = productID;
  }

  /**
   * @param versionID the versionID to set
   */
  public void setVersionID(String versionID) {
    this.versionID = versionID;
  }

}
