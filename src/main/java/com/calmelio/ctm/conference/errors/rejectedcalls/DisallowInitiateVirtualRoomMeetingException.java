/*
 * Signals a call rejected because virtual room meetings are disabled in the management system, the
 * converse of DisallowInitiateNonVirtualRoomMeetingException. getMessage always yields one
 * constant.
 */
package com.calmelio.ctm.conference.errors.rejectedcalls;

public final class DisallowInitiateVirtualRoomMeetingException extends RejectedCallException 
{
	private static final long serialVersionUID = 8814450507122899345L;

	public DisallowInitiateVirtualRoomMeetingException() {
		super();
	}

	public DisallowInitiateVirtualRoomMeetingException(String message) {
		super(message);
	}

	public DisallowInitiateVirtualRoomMeetingException(Throwable cause) {
		super(cause);
	}

	public DisallowInitiateVirtualRoomMeetingException(String message, Throwable cause) {
		super(message, cause);
	}
	
	@Override
	public String getMessage(){
		return "Virtual room meetings are disabled in the management system";
	}
}
