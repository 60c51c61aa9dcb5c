/*
 * Serializable, read-only set of flags for guest access, user authentication and invitations, plus
 * the offered meeting types and the default one.
 */
package com.calmelio.ctm.directory;

import java.io.Serializable;

/**
 * Represents global directory settings.
 *
 */
public interface GlobalSettings extends Serializable {

    public boolean getAllowGuestsAccessMeeting();

    public boolean getAllowGuestsAccessStartRecording();

    public boolean getAllowGuestsAccessWatchRecording();

    public boolean getAllowGuestsAccessWebcasts();

    public MeetingType[] getAvailableMeetingTypes();

    public MeetingType getDefaultMeetingType();

    public boolean getEnableUserAuthentication();

    /**
     * Bandwidth is kept as a String, not as a number.
     */
    public String getMaxBandwidth();

    public boolean getOnlyAuthenticatedUserCanInvite();

}
