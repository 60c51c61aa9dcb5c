package com.calmelio.ctm.recording.slider.errors;

/**
 * Exception thrown when an attempt is made to start a slider session for a meeting where a slider session is already in
 * progress.
 * 
 */
public class SliderSessionAlreadyInProgressException extends SliderException {

  /**
   * Callers catching SliderException also receive this subtype, so catch it first when it needs
   * separate handling.
   */
  private static final long serialVersionUID = -4039425054775887664L;

  public SliderSessionAlreadyInProgressException() {
    super();
  }

  public SliderSessionAlreadyInProgressException(String message, Throwable cause) {
    super(message, cause);
  }

  public SliderSessionAlreadyInProgressException(String message) {
    super(message);
  }

  public SliderSessionAlreadyInProgressException(Throwable cause) {
    super(cause);
  }

}
