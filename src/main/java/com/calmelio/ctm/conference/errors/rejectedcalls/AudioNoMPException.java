package com.calmelio.ctm.conference.errors.rejectedcalls;

/**
 * The MCU could not create the conference since there are no audio MPs available
 */
public class AudioNoMPException extends RejectedCallException {
	/**
	 * Keep this value fixed so serialized instances stay readable.
	 */
	private static final long	serialVersionUID	= -1566959219250235259L;

	public AudioNoMPException() {
		super();
	}

	public AudioNoMPException(String message) {
		super(message);
	}

	public AudioNoMPException(Throwable cause) {
		super(cause);
	}

	public AudioNoMPException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Returns fixed text whatever message was passed in, so text given to a constructor, or a
	 * cause's text, never appears here.
	 */
	@Override
	public String getMessage() {
		return "The MCU could not create the conference because there are no audio media processors available";
	}

}
