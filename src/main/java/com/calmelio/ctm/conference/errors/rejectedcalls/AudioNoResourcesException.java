package com.calmelio.ctm.conference.errors.rejectedcalls;

/**
 * The MCU could not create the conference because there are not enough audio processing resources
 */
public class AudioNoResourcesException extends RejectedCallException {
	/**
	 * Fixed serial version; changing it breaks reading instances serialized earlier.
	 */
	private static final long	serialVersionUID	= 8802181196963002992L;

	public AudioNoResourcesException() {
		super();
	}

	public AudioNoResourcesException(String message) {
		super(message);
	}

	public AudioNoResourcesException(Throwable cause) {
		super(cause);
	}

	public AudioNoResourcesException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Overrides the message with a constant, so text given to a constructor is never returned by
	 * this method.
	 */
	@Override
	public String getMessage() {
		return "The MCU could not create the conference because there are no audio processing resources available";
	}
}
