package com.calmelio.ctm.schedule;

import com.calmelio.ctm.schedule.errors.ScheduleException;

/**
 * Every lookup takes the ID of what it looks up, then the organization's ID, and may report
 * failure as ScheduleException.
 */
public interface ScheduleManager {
	
	ScheduledMeeting[] getTerminalSchedule(String terminalId, String orgId, long startTime, long endTime)
                    throws ScheduleException;

	ScheduledMeeting[] getUserSchedule(String userId, String orgId, long startTime, long endTime)
                    throws ScheduleException;

	ScheduledMeeting getScheduledMeetingInfo(String meetingId, String orgId)
	                throws ScheduleException;    
}
