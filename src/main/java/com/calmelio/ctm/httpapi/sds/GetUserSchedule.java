/*
 * Writes the authenticated user's scheduled meetings between "starttime" and "endtime" as
 * schedule-list XML.
 */
package com.calmelio.ctm.httpapi.sds;

import com.calmelio.ctm.httpapi.AbstractUserCommand;
import com.calmelio.ctm.httpapi.Authentication;
import com.calmelio.ctm.httpapi.Parameters;
import com.calmelio.ctm.schedule.ScheduledMeeting;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GetUserSchedule extends AbstractUserCommand
{
	@Override
	public void execute(Authentication auth, HttpServletRequest req, HttpServletResponse resp, Parameters params,
			StringBuilder sb) throws Exception
	{
		long startTime = params.getLongParameter("starttime");
		long endTime = params.getLongParameter("endtime");
		
		String userID = auth.getUserID();
		String orgID = auth.getUserOrganization();
		// The user's own organization takes precedence. The authentication's organization is used
		// only when that value is null, so the schedule lookup always receives one of the two.
		if (null == orgID) orgID = auth.getOrganizationID();

		ScheduledMeeting[] scheduledMeetings = Helper.Tools.getScheduleMgr().getUserSchedule(userID, orgID, startTime, endTime);

        Helper.buildScheduleListXML(sb, scheduledMeetings, req.getLocales());
	}
}
