package com.calmelio.ctm.icm;

/**
 * This enum describes server edition for the one currently associated with the ICM connection. 
 */

public enum ServerEdition
{
    /**
     * Declaration order fixes ordinal(), so reordering the constants changes their ordinal values.
     */
    ENTERPRISE,
    MULTI_TENANT,
}
