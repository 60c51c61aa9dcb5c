/*
 * Signals a call rejected because its dialed meeting ID conflicts with a meeting scheduled to
 * begin soon.
 */
package com.calmelio.ctm.conference.errors.rejectedcalls;

public final class DialingNumberConflictWithOtherMeetingException extends RejectedCallException
{
	private static final long serialVersionUID = 8131814496754022106L;

	public DialingNumberConflictWithOtherMeetingException() {
		super();
	}

	public DialingNumberConflictWithOtherMeetingException(String message) {
		super(message);
	}

	public DialingNumberConflictWithOtherMeetingException(Throwable cause) {
		super(cause);
	}

	public DialingNumberConflictWithOtherMeetingException(String message, Throwable cause) {
		super(message, cause);
	}
	
	/**
	 * The fixed text tells the caller to retry later or use another ID for an ad-hoc meeting. It
	 * replaces any message given to a constructor.
	 */
	@Override
	public String getMessage(){
		return "The specified meeting is scheduled to begin soon, try again later. To connect to an ad-hoc meeting, use a different meeting ID";
	}
}
