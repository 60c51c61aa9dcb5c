package com.calmelio.ctm.schedule;

import com.calmelio.ctm.schedule.errors.ScheduleException;

/**
 * Every lookup takes the caller's sessionId first and may report failure as ScheduleException.
 */
public interface ScheduleManager {
	
	ScheduledMeeting[] getTerminalSchedule(String sessionId, String terminalId, long startTime, long endTime)
                    throws ScheduleException;

	ScheduledMeeting[] getUserSchedule(String sessionId, String userId, long startTime, long endTime)
                    throws ScheduleException;

	ScheduledMeeting getScheduledMeetingInfo(String sessionId, String meetingId)
	                throws ScheduleException;    
}
