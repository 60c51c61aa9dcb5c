/*
 * Looks up one scheduled meeting by the required "scheduleid" parameter within the caller's
 * organization and writes it as schedule-list XML.
 */
package com.calmelio.ctm.httpapi.sds;

import com.calmelio.ctm.httpapi.AbstractUserCommand;
import com.calmelio.ctm.httpapi.Authentication;
import com.calmelio.ctm.httpapi.Parameters;
import com.calmelio.ctm.schedule.ScheduledMeeting;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GetScheduleInfo extends AbstractUserCommand
{

	@Override
	public void execute(Authentication auth, HttpServletRequest req, HttpServletResponse resp, Parameters params,
			StringBuilder sb) throws Exception
	{
		String id = params.getNotEmptyStringParameter("scheduleid");

		ScheduledMeeting schedule = Helper.Tools.getScheduleMgr().getScheduledMeetingInfo(id, auth.getOrganizationID());

		// The meeting is wrapped in a one-element array so the list builder that renders whole
		// schedules can render it too.
		Helper.buildScheduleListXML(sb, new ScheduledMeeting[] { schedule }, req.getLocales());
	}

}
