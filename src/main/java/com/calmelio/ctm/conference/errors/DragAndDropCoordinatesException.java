package com.calmelio.ctm.conference.errors;

/**
 * This exception occurs when there is a server error during DnD calculation
 */
public class DragAndDropCoordinatesException extends ConferenceException {

	/**
	 * Pinned so earlier serialized instances keep deserializing.
	 */
	private static final long	serialVersionUID	= 8508448699680657483L;

	/**
	 * Constructor for DragAndDropCoordinatesException.
	 */
	public DragAndDropCoordinatesException() {
	}

	/**
	 * Constructor for DragAndDropCoordinatesException.
	 * 
	 * @param message String
	 */
	public DragAndDropCoordinatesException(String message) {
		super(message);
	}

	/**
	 * Constructor for DragAndDropCoordinatesException.
	 * 
	 * @param cause Throwable
	 */
	public DragAndDropCoordinatesException(Throwable cause) {
		// Here getMessage is cause.toString() and toString shows cause.getMessage(). With a null
		// cause only the class name is printed.
		super(cause);
	}

	/**
	 * Constructor for DragAndDropCoordinatesException.
	 * 
	 * @param message String
	 * @param cause Throwable
	 */
	public DragAndDropCoordinatesException(String message, Throwable cause) {
		super(message, cause);
	}

}
