package com.calmelio.ctm.directory;

import java.io.Serializable;

/**
 * Represents an arbitrary entity with a unique identifier.
 *
 */
public interface Entity extends Serializable {

    /**
     * @return The unique identifier (may be <code>null</code>).
     */
    public String getID();

}
