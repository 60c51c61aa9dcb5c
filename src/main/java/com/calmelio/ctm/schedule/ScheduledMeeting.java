/*
 * One scheduled meeting: ID, recurrence ID, subject, start time, duration and dial number, plus
 * optional details.
 */
package com.calmelio.ctm.schedule;

public interface ScheduledMeeting {
    ScheduledMeetingDetails getDetails();
    String getDialNumber();
    int getDuration();
    String getID();
    String getRecurrenceID();
    long getStartTime();
    String getSubject();
}
