package com.calmelio.ctm.conference.errors;

/**
 * This Exception indicates that the meeting type of the virtual room was not configured
 */
public class VirtualRoomMeetingTypeInvalidException extends ConferenceException {

	/**
	 * Pinned so serialized instances keep deserializing.
	 */
	private static final long	serialVersionUID	= 4298124818172701781L;

	/**
	 * Constructor for VirtualRoomMeetingTypeInvalidException.
	 */
	public VirtualRoomMeetingTypeInvalidException() {
	}

	/**
	 * Constructor for VirtualRoomMeetingTypeInvalidException.
	 * 
	 * @param message String
	 */
	public VirtualRoomMeetingTypeInvalidException(String message) {
		super(message);
	}

	/**
	 * Constructor for VirtualRoomMeetingTypeInvalidException.
	 * 
	 * @param cause Throwable
	 */
	public VirtualRoomMeetingTypeInvalidException(Throwable cause) {
		super(cause);
	}

	/**
	 * Constructor for VirtualRoomMeetingTypeInvalidException.
	 * 
	 * @param message String
	 * @param cause Throwable
	 */
	public VirtualRoomMeetingTypeInvalidException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Constant text for all constructors, so a supplied message never reaches getMessage callers.
	 * toString shows that message instead when given, falling back to this text when none was
	 * stored.
	 */
	@Override
	public String getMessage() {
		return "Meeting type has not been configured for the virtual room";
	}
}
