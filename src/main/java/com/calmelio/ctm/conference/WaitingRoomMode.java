package com.calmelio.ctm.conference;

/**
 * Whether a conference uses a waiting room; there are only two states.
 */
public enum WaitingRoomMode
{

    /// <summary>
    /// enable waiting room
    /// </summary>
    ENABLED,

    /// <summary>
    /// Disable waiting room
    /// </summary>
    DISABLED
}
