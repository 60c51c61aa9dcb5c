package com.calmelio.ctm.directory.errors;

/**
 * Thrown by an operation that uses an organization identifier
 * when the organization identifier is missing.
 *
 */
public class OrganizationRequiredException extends DirectoryException {

    /**
     * Keep this value fixed. As a DirectoryException, it can pass through the throws clauses of
     * DirectoryAgent and DirectoryManager.
     */
    private static final long serialVersionUID = 7073541253446106346L;

    public OrganizationRequiredException() {
        super();
    }

    public OrganizationRequiredException(String message, Throwable cause) {
        super(message, cause);
    }

    public OrganizationRequiredException(String message) {
        super(message);
    }

    public OrganizationRequiredException(Throwable cause) {
        super(cause);
    }

}
