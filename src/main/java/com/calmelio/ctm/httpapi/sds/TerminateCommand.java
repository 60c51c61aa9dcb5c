/*
 * Ends a meeting, tolerating a meeting that is already gone. If a "cuid" is given, that
 * participant's info is looked up and passed along to stopMeeting.
 */
package com.calmelio.ctm.httpapi.sds;

import com.calmelio.ctm.conference.IParticipant;
import com.calmelio.ctm.conference.Participant;
import com.calmelio.ctm.httpapi.Authentication;
import com.calmelio.ctm.httpapi.Parameters;
import com.calmelio.ctm.meetings.IMeetingMgr;
import com.calmelio.ctm.meetings.errors.MeetingNotFoundException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TerminateCommand extends AbstractModerationCommand {

	@Override
	public void authorizeRequest(Authentication auth, HttpServletRequest req, HttpServletResponse resp,
			Parameters params) throws Exception {

		// A missing meeting during authorization is ignored, so terminating an ended meeting does
		// not fail; any other authorization error still propagates.
		try {
			super.authorizeRequest(auth, req, resp, params);
		} catch (MeetingNotFoundException e) {
			// No existing meeting can be fetched - ignore
		}
	}

	@Override
	public void execute(Authentication auth, HttpServletRequest req, HttpServletResponse resp, Parameters params,
			StringBuilder sb) throws Exception {
		String sMeetingID = params.getNotEmptyStringParameter("meetingid");
		Participant from = null;
		String sCUID = params.getNotEmptyStringParameter("cuid", null);
		IParticipant paricipantInfo = null;
		// Without a CUID, stopMeeting gets null as the participant info.
		if (null != sCUID) {
			from = new Participant();
			from.setCUID(sCUID.toLowerCase());
			paricipantInfo = Helper.Tools.getCallControlMgr().getParticipantInfo(sMeetingID, from, false);
		}

		// The meeting might not exist (anymore) - silently ignore that case
		IMeetingMgr meetingMgr = Helper.Tools.getMeetingMgr();
		try {
			// MeetingNotFoundException is ignored here too, so repeated terminate requests succeed
			// quietly.
			meetingMgr.stopMeeting(sMeetingID, paricipantInfo);
		} catch (MeetingNotFoundException e2) {
			// Ignore
		}
	}
}
