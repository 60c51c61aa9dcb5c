/*
 * Checked exception extending RecordedMeetingException that adds no state; its four constructors
 * simply pass message and cause on to the superclass.
 */
package com.calmelio.ctm.recording.errors;

public class RecorderLicenseMissingException
	extends RecordedMeetingException
{
	private static final long serialVersionUID = 8921752057038901640L;

	public RecorderLicenseMissingException() {
		super();
	}

	public RecorderLicenseMissingException(String message, Throwable cause) {
		super(message, cause);
	}

	public RecorderLicenseMissingException(String message) {
		super(message);
	}

	public RecorderLicenseMissingException(Throwable cause) {
		super(cause);
	}
}
