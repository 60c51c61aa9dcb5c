/*
 * A checked MeetingException subtype; all four constructors forward to the parent, so Throwable
 * stores and reports the message and cause in the usual way.
 */
package com.calmelio.ctm.meetings.errors;

public class MeetingPasswordException extends MeetingException {

    /**
     * Generated serial version
     */
    private static final long serialVersionUID = -1860112108903930207L;

    public MeetingPasswordException() {
        super();
    }

    public MeetingPasswordException(String message) {
        super(message);
    }

    public MeetingPasswordException(Throwable cause) {
        super(cause);
    }

    public MeetingPasswordException(String message, Throwable cause) {
        super(message, cause);
    }
}
