package com.calmelio.ctm.conference.errors;

/**
 * Thrown when DnD is not supported by the Endpoint type.
 */
public class DragAndDropNotAvailableException extends ConferenceException {

	/**
	 * Pinned so serialized instances stay readable across builds.
	 */
	private static final long	serialVersionUID	= -3743608111050193602L;

	/**
	 * Constructor for DragAndDropNotAvailableException.
	 */
	public DragAndDropNotAvailableException() {
	}

	/**
	 * Constructor for DragAndDropNotAvailableException.
	 * 
	 * @param message String
	 */
	public DragAndDropNotAvailableException(String message) {
		super(message);
	}

	/**
	 * Constructor for DragAndDropNotAvailableException.
	 * 
	 * @param cause Throwable
	 */
	public DragAndDropNotAvailableException(Throwable cause) {
		// getMessage becomes cause.toString(), while toString uses cause.getMessage(). A null
		// cause gives just the class name.
		super(cause);
	}

	/**
	 * Constructor for DragAndDropNotAvailableException.
	 * 
	 * @param message String
	 * @param cause Throwable
	 */
	public DragAndDropNotAvailableException(String message, Throwable cause) {
		super(message, cause);
	}

}
