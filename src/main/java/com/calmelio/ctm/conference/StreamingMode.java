package com.calmelio.ctm.conference;

/**
 * Availability of the streaming function in a conference.
 */
public enum StreamingMode
{
    /// <summary>
    /// Streaming function not available
    /// </summary>
    NOT_ALLOWED,

    /// <summary>
    /// Streaming enabled
    /// </summary>
    ENABLED,

    /// <summary>
    /// Disable the streaming function in conference
    /// </summary>
    DISABLED
}
