/*
 * Optional extra meeting data: access info, invitees, location and zone prefix.
 */
package com.calmelio.ctm.schedule;

public interface ScheduledMeetingDetails {
    MeetingAccess getAccessInfo();
    MeetingInvitee[] getInvitees();
    String getLocation();
    String getZonePrefix();
}
