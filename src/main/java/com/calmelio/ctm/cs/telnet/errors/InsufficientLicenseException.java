package com.calmelio.ctm.cs.telnet.errors;

/** 
 * InsufficientLicenseException is thrown in case of an insufficient
 * Conference Server license.
 */
public class InsufficientLicenseException extends TelnetException {

  private static final long serialVersionUID = 1L;


  /** 
   * Creates an InsufficientLicenseException with the specified details message.
   * 
   * @param message  error details
   */
  public InsufficientLicenseException(String message) {
    super(message);
  }


  /** 
   * Creates an InsufficientLicenseException with the specified details message
   * and specified root cause.
   * 
   * @param message error details
   * @param cause underlying cause
   */
  public InsufficientLicenseException(String message, Throwable cause) {
    // The underlying failure stays reachable through getCause.
    super(message, cause);
  }
}
