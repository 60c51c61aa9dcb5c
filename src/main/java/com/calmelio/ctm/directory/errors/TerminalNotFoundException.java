/*
 * DirectoryException subtype for a missing terminal. Its four constructors forward their message
 * and cause arguments unchanged to the superclass.
 */
package com.calmelio.ctm.directory.errors;

/**
 * Thrown when a referenced terminal cannot be found in the directory.
 *
 */
public class TerminalNotFoundException extends DirectoryException {

    /**
     * Fixed serialization version, kept stable across builds.
     */
    private static final long serialVersionUID = -371704298684701283L;

    public TerminalNotFoundException() {
        super();
    }

    public TerminalNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }

    public TerminalNotFoundException(String message) {
        super(message);
    }

    public TerminalNotFoundException(Throwable cause) {
        super(cause);
    }

}
