/*
 * Signals a call rejected because the management system only permits connecting to a virtual room,
 * so direct calls between endpoints are refused.
 */
package com.calmelio.ctm.conference.errors.rejectedcalls;

/**
 * Direct calls between endpoints are disabled
 */
public final class DisallowInitiateNonVirtualRoomMeetingException extends RejectedCallException 
{
	private static final long serialVersionUID = 1298552995971403578L;

	public DisallowInitiateNonVirtualRoomMeetingException() {
		super();
	}

	public DisallowInitiateNonVirtualRoomMeetingException(String message) {
		super(message);
	}

	public DisallowInitiateNonVirtualRoomMeetingException(Throwable cause) {
		super(cause);
	}

	public DisallowInitiateNonVirtualRoomMeetingException(String message, Throwable cause) {
		super(message, cause);
	}
	
	/**
	 * The text is fixed, so a message passed to a constructor never reaches getMessage.
	 */
	@Override
	public String getMessage(){
		return "The management system is configured so that you can only connect to a virtual room";
	}
}
