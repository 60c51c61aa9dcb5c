package com.calmelio.ctm.recording.slider.errors;

/**
 * Exception thrown when an attempt is made to set a slide that is invalid.
 * 
 */
public class InvalidSlideException extends SliderException {

  /**
   * Fixed serial version keeps serialized instances readable after this class is recompiled.
   */
  private static final long serialVersionUID = -6557640941921268846L;

  public InvalidSlideException() {
    super();
  }

  public InvalidSlideException(String message, Throwable cause) {
    super(message, cause);
  }

  public InvalidSlideException(String message) {
    super(message);
  }

  public InvalidSlideException(Throwable cause) {
    super(cause);
  }

}
