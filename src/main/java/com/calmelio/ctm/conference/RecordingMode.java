package com.calmelio.ctm.conference;

/**
 * Availability and start behaviour of the record function for a conference.
 */
public enum RecordingMode
{
    /// <summary>
    /// Record function not available
    /// </summary>
    NOT_ALLOWED,

    /// <summary>
    /// Record enabled
    /// </summary>
    ENABLED,

    /// <summary>
    /// Record enabled and auto start
    /// </summary>
    ENABLED_WITH_AUTOSTART,

    /// <summary>
    /// Allow the record function in conference and disable the manual record function by default.
    /// </summary>
    DISABLED
}
