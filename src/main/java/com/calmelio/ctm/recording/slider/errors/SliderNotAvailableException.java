package com.calmelio.ctm.recording.slider.errors;

/**
 * Exception thrown when an attempt is made to use the Slider module before it has been initialized.
 * 
 */
public class SliderNotAvailableException extends SliderException {

  /**
   * Explicit serial version keeps serialized forms readable after recompiling; each exception
   * subclass declares its own value.
   */
  private static final long serialVersionUID = -3543086765073437987L;

  public SliderNotAvailableException() {
    super();
  }

  public SliderNotAvailableException(String message, Throwable cause) {
    super(message, cause);
  }

  public SliderNotAvailableException(String message) {
    super(message);
  }

  public SliderNotAvailableException(Throwable cause) {
    super(cause);
  }

}
