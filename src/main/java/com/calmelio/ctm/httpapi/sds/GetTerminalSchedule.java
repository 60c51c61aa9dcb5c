/*
 * Resolves a terminal from its "address" values, then writes that terminal's scheduled meetings
 * between "starttime" and "endtime" as schedule-list XML. It fails with TerminalNotFoundException
 * when no terminal matches.
 */
package com.calmelio.ctm.httpapi.sds;

import com.calmelio.ctm.directory.Terminal;
import com.calmelio.ctm.directory.errors.TerminalNotFoundException;
import com.calmelio.ctm.httpapi.AbstractUserCommand;
import com.calmelio.ctm.httpapi.Authentication;
import com.calmelio.ctm.httpapi.Parameters;
import com.calmelio.ctm.schedule.ScheduledMeeting;
import com.calmelio.ctm.util.StringUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GetTerminalSchedule extends AbstractUserCommand
{
	@Override
	public void execute(Authentication auth, HttpServletRequest req, HttpServletResponse resp, Parameters params,
			StringBuilder sb) throws Exception
	{
		String[] addresses = params.getStringParameters("address");

		// Both bounds are read with no default and passed to the schedule manager unchanged, which
		// decides their unit and whether the range is inclusive.
		long startTime = params.getLongParameter("starttime");
		long endTime = params.getLongParameter("endtime");
		
		Terminal terminal = Helper.Directory.getTerminalByAddress(auth.getOrganizationID(), addresses);

		if (null != terminal) {

			// The schedule is fetched by the terminal's own ID, not by the addresses, together
			// with the caller's organization.
			ScheduledMeeting[] scheduledMeetings = Helper.Tools.getScheduleMgr().getTerminalSchedule(terminal.getID(), auth.getOrganizationID(), startTime, endTime);

            Helper.buildScheduleListXML(sb, scheduledMeetings, req.getLocales());
		}
		else
			throw new TerminalNotFoundException("No results for terminal address: "
					+ StringUtils.arrayToString(addresses, " | "));
	}

	@Override
	public int[] getPublicErrorCodes()
	{		
		return new int[] { 1060, 1102, 1103 };
	}
}
