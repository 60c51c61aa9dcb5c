/*
 * DirectoryException subtype for the synchronization case. Each constructor passes its message,
 * its cause, both or neither straight to the superclass.
 */
package com.calmelio.ctm.directory.errors;

/**
 * Raised whenever the directory is synchronized with another directory source.
 *
 */
public class SynchronizationInProgressException extends DirectoryException {

    /**
     * Fixed serialization version; changing it prevents reading instances serialized earlier.
     */
    private static final long serialVersionUID = 2004614778927777525L;

    public SynchronizationInProgressException() {
        super();
    }

    public SynchronizationInProgressException(String message, Throwable cause) {
        super(message, cause);
    }

    public SynchronizationInProgressException(String message) {
        super(message);
    }

    public SynchronizationInProgressException(Throwable cause) {
        super(cause);
    }

}
