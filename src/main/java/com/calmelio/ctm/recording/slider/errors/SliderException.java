package com.calmelio.ctm.recording.slider.errors;

/**
 * Base class for all exceptions thrown by the Slider interface.
 * 
 */
public class SliderException extends Exception {

  /**
   * Slider errors extend this checked type, so one catch of SliderException covers every slider
   * failure.
   */
  private static final long serialVersionUID = 5147156169958727570L;

  public SliderException() {
    super();
  }

  public SliderException(String message, Throwable cause) {
    super(message, cause);
  }

  public SliderException(String message) {
    super(message);
  }

  public SliderException(Throwable cause) {
    super(cause);
  }

}
