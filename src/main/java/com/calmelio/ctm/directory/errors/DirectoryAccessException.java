package com.calmelio.ctm.directory.errors;

/**
 * Thrown whenever directory information cannot be accessed, e.g. because
 * the directory is temporarily unavailable.
 *
 */
public class DirectoryAccessException extends DirectoryException {

    /**
     * Keep this value fixed so that serialized instances of this class stay readable.
     */
    private static final long serialVersionUID = 2557082527922217330L;

    public DirectoryAccessException() {
        super();
    }

    public DirectoryAccessException(String message, Throwable cause) {
        super(message, cause);
    }

    public DirectoryAccessException(String message) {
        super(message);
    }

    public DirectoryAccessException(Throwable cause) {
        super(cause);
    }

}
