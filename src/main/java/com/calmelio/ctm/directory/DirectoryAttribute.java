package com.calmelio.ctm.directory;

import java.io.Serializable;

/**
 * Represents an attribute (either name-value or just value).
 */
public interface DirectoryAttribute extends Serializable {

    public String getAttributeName();

    /**
     * AlternativeLoginID returns its login ID from here.
     */
    public String getAttributeValue();

}
