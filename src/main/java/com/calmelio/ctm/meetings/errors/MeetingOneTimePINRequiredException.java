/*
 * A checked MeetingException subtype whose constructors only delegate to the superclass.
 */
package com.calmelio.ctm.meetings.errors;

public class MeetingOneTimePINRequiredException extends MeetingException {
	
    /**
     * An explicit serialVersionUID keeps the serialized form stable; changing it breaks
     * deserializing earlier instances.
     */
    private static final long	serialVersionUID	= 8236304073108224904L;
    
	public MeetingOneTimePINRequiredException() {
        super();
	}
	
	public MeetingOneTimePINRequiredException(String message) {
		super(message);
	}
	
	public MeetingOneTimePINRequiredException(Throwable cause) {
		super(cause);
	}
	
	public MeetingOneTimePINRequiredException(String message, Throwable cause) {
		super(message, cause);
	}
}
