/*
 * Checked base exception for web sharing; the session exceptions extend it, so catching it covers
 * them, and each constructor passes its arguments to Exception.
 */
package com.calmelio.ctm.websharing.errors;

public class WebSharingException extends Exception {
    private static final long serialVersionUID = 5052308334619804512L;

    public WebSharingException() {
    }

    public WebSharingException(String message) {
        super(message);
    }

    public WebSharingException(Throwable cause) {
        super(cause);
    }

    public WebSharingException(String message, Throwable cause) {
        super(message, cause);
    }
}
