package com.calmelio.ctm.recording.slider.errors;

/**
 * Exception thrown on attempts to perform operations on a slider session that does not exist.
 * 
 */
public class SliderSessionNotFoundException extends SliderException {

  /**
   * Fixed serial version; changing it breaks deserialization of instances written with the current
   * value.
   */
  private static final long serialVersionUID = -7308666205492107716L;

  public SliderSessionNotFoundException() {
    super();
  }

  public SliderSessionNotFoundException(String message, Throwable cause) {
    super(message, cause);
  }

  public SliderSessionNotFoundException(String message) {
    super(message);
  }

  public SliderSessionNotFoundException(Throwable cause) {
    super(cause);
  }

}
