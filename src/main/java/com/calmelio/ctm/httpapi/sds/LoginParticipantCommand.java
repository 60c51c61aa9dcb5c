/*
 * Logs a participant into a meeting without connecting. Access is verified with all three
 * checkMeetingAccess flags false, and only one CUID is allowed per session. The meeting is
 * recorded on Authentication, an optional call-me number is stored, and the policy XML is written
 * before updateSession runs last.
 */
package com.calmelio.ctm.httpapi.sds;

import com.calmelio.ctm.httpapi.Authentication;
import com.calmelio.ctm.httpapi.Parameters;
import com.calmelio.ctm.httpapi.errors.NotAuthorizedException;
import com.calmelio.ctm.meetings.IMeeting;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LoginParticipantCommand extends AbstractLoginMeetingCommand
{
	/**
	 * Performs meeting access verification and generates XML response with retrieved access
	 * policies for the participant (user or guest).
	 */
	@Override
	public void execute(Authentication auth, HttpServletRequest req, HttpServletResponse resp, Parameters params,
			StringBuilder sb) throws Exception
	{
		MeetingInfo meetingInfo = checkMeetingAccess(auth, req, resp, params, false, false, false);

		// only one CUID may be logged in per session
		String sCUID = params.getNotEmptyStringParameter("cuid", null);
		// CUIDs are compared in lower case. After "ABC" is stored, "abc" is accepted and "xyz" is
		// refused. An absent cuid skips the check.
		if (null != sCUID) {
			String sExistingCUID = (String) auth.getAttribute("CUID");
			if (null == sExistingCUID) {
				auth.setAttribute("CUID", sCUID.toLowerCase());
			}
			else if (!sExistingCUID.equals(sCUID.toLowerCase())) {
				throw new NotAuthorizedException("Another participant is already logged in to a meeting, needs to disconnect first");
			}
		}

		IMeeting meeting = meetingInfo.getMeeting();
		String sMeetingID = meeting.getID();

		boolean bOwner = meetingInfo.isOwnedByUser();
		boolean bOperator = meetingInfo.isRequestedByModerator();
		// The owner or a moderator requester gets elevated meeting rights, which also feed the
		// policy flags below.
		auth.setMeeting(sMeetingID, bOwner | bOperator);

		String sCallMe = params.getNotEmptyStringParameter("callme", null);
		if (null != sCallMe) {
			auth.setAttribute("CALLME", sCallMe);
		}

		Helper.buildPoliciesXML(sb, meetingInfo.getUser(),	meeting, 
				auth.getOrganizationID(), bOwner | auth.isValidMeeting(sMeetingID, true), bOwner, bOperator, meetingInfo.isRequestedByMobileGuest());

		updateSession(req, auth);
	}

	@Override
	public int[] getPublicErrorCodes()
	{
		return new int[] { 1070, 3000, 3005 };
	}
}
