/*
 * A checked WebSharingException subtype with no state of its own; callers can catch it apart from
 * other web sharing failures, and every constructor passes its arguments unchanged to the parent.
 */
package com.calmelio.ctm.websharing.errors;

public class WebSharingSessionNotFoundException extends WebSharingException {
    private static final long serialVersionUID = -7816164822801698511L;

    public WebSharingSessionNotFoundException() {
        super();
    }

    public WebSharingSessionNotFoundException(String message) {
        super(message);
    }

    public WebSharingSessionNotFoundException(Throwable cause) {
        super(cause);
    }

    public WebSharingSessionNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
