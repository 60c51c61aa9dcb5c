package com.calmelio.ctm.directory.errors;

/**
 * Thrown whenever directory information cannot be accessed, e.g. because
 * the directory is temporarily unavailable.
 *
 */
public class DirectoryNotAvailableException extends DirectoryException {

    /**
     * Fixed serialVersionUID; changing it breaks deserialization of instances serialized with the
     * current value.
     */
    private static final long serialVersionUID = -8207403750927371063L;

    public DirectoryNotAvailableException() {
        super();
    }

    public DirectoryNotAvailableException(String message) {
        super(message);
    }

    public DirectoryNotAvailableException(Throwable cause) {
        super(cause);
    }

    public DirectoryNotAvailableException(String message, Throwable cause) {
        super(message, cause);
    }

}
