package com.calmelio.ctm.directory;

import com.calmelio.ctm.directory.errors.DirectoryException;

/**
 * <code>DirectoryManager</code> is the interface to be implemented by the directory module. It provides
 * access to a directory or address book.
 *
 */
public interface DirectoryManager {

    /**
     * @return A directory-specific agent.
     */
    public DirectoryAgent getDirectoryAgent(String organizationID) throws DirectoryException;

    /**
     * @return Status of directory synchronization operations.
     */
    public DirectoryStatus getDirectoryStatus() throws DirectoryException;

    /**
     * Synchronizes the local directory with the underlying directory service.
     */
    public void synchronizeDirectory() throws DirectoryException;

    /**
     * @return The list of known organizations.
     */
    public Organization[] getOrganizations() throws DirectoryException;

}
