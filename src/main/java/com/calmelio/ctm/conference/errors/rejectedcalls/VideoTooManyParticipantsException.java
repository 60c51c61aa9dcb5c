package com.calmelio.ctm.conference.errors.rejectedcalls;

/**
 * One of a family of exceptions that are thrown to explain the cause of a rejected call. This specific exception is
 * thrown when the MCU could not create the conference because the number of video participants cannot be supported in
 * the conference.
 * 
 */

public class VideoTooManyParticipantsException extends RejectedCallException
{
	private static final long	serialVersionUID	= -8748346245069514404L;

	public VideoTooManyParticipantsException()
	{
		super();
	}

	public VideoTooManyParticipantsException(String message)
	{
		super(message);
	}

	public VideoTooManyParticipantsException(Throwable cause)
	{
		super(cause);
	}

	public VideoTooManyParticipantsException(String message, Throwable cause)
	{
		super(message, cause);
	}

	/**
	 * Always this text; the constructor's message is ignored, so the participant count that could
	 * not be supported is not reported.
	 */
	@Override
    public String getMessage()
	{
		return "The MCU could not create the conference because the number of video participants cannot be supported in the conference";
	}
}
