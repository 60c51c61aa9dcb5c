package com.calmelio.ctm.websharing.errors;

/**
 * Will be thrown when a web sharing session cannot start because an existing one is already in progress.
 */
public class WebSharingSessionInProgressException extends WebSharingException {
    private static final long serialVersionUID = -3133088679914616107L;

    /**
     * Unlike the other constructors, this one sets no message or cause, so getMessage() returns
     * null.
     */
    public WebSharingSessionInProgressException() {
    }

    public WebSharingSessionInProgressException(String message) {
        super(message);
    }

    public WebSharingSessionInProgressException(Throwable cause) {
        super(cause);
    }

    public WebSharingSessionInProgressException(String message, Throwable cause) {
        super(message, cause);
    }
}
