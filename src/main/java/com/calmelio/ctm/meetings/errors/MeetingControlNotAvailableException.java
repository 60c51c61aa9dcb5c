/*
 * A checked subtype of MeetingException whose four constructors pass message and cause straight to
 * the superclass, so any handler catching MeetingException also catches it.
 */
package com.calmelio.ctm.meetings.errors;

public class MeetingControlNotAvailableException extends MeetingException {
	
	/**
	 * A fixed serialVersionUID keeps the serialized form stable; changing it stops earlier
	 * serialized instances from deserializing.
	 */
	private static final long	serialVersionUID	= 2777999020959867483L;
	
	public MeetingControlNotAvailableException() {
		super();
	}
	
	public MeetingControlNotAvailableException(String message) {
		super(message);
	}
	
	public MeetingControlNotAvailableException(Throwable cause) {
		super(cause);
	}
	
	public MeetingControlNotAvailableException(String message, Throwable cause) {
		super(message, cause);
	}
}
