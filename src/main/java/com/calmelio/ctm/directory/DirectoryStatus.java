/*
 * Reports directory synchronization as one of four states, with the DirectoryException behind a
 * failure available through a separate getter.
 */
package com.calmelio.ctm.directory;

import com.calmelio.ctm.directory.errors.DirectoryException;

public interface DirectoryStatus {

    public enum SynchronizationState {
        NOT_SYNCHRONIZED,
        SYNCHRONIZING,
        SYNCHRONIZED,
        SYNCHRONIZATION_ERROR
    }

    public SynchronizationState getSynchronizationState();

    public DirectoryException getSynchronizationError();

}
