/*
 * A subtype of WebSharingException, so callers can catch a concurrent update on its own or through
 * the base type; every constructor hands its arguments unchanged to the parent.
 */
package com.calmelio.ctm.websharing.errors;

/**
 * Will be thrown when a concurrent update has been identified.
 */
public class WebSharingSessionConcurrentUpdateException extends WebSharingException {
    private static final long serialVersionUID = -4216638713748591209L;

    public WebSharingSessionConcurrentUpdateException() {
        super();
    }

    public WebSharingSessionConcurrentUpdateException(String message) {
        super(message);
    }

    public WebSharingSessionConcurrentUpdateException(Throwable cause) {
        super(cause);
    }

    public WebSharingSessionConcurrentUpdateException(String message, Throwable cause) {
        super(message, cause);
    }
}
