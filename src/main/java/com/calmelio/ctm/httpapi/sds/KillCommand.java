/*
 * Drops one or more participants from the meeting named by "meetingid" and writes nothing to the
 * response.
 */
package com.calmelio.ctm.httpapi.sds;

import com.calmelio.ctm.conference.IParticipant;
import com.calmelio.ctm.httpapi.Authentication;
import com.calmelio.ctm.httpapi.Parameters;
import com.calmelio.ctm.meetings.ICallControlMgr;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class KillCommand extends AbstractModerationCommand
{
	@Override
	public void execute(Authentication auth, HttpServletRequest req, HttpServletResponse resp, Parameters params,
			StringBuilder sb) throws Exception
	{
		String sMeetingID = params.getNotEmptyStringParameter("meetingid");
		// The optional "participants" value is treated as a list. The required single
		// "participant" applies only when that value is absent, so a request carrying both uses
		// the list.
		String sParticipants = params.getNotEmptyStringParameter("participants", null);
		boolean bList;
		if (null != sParticipants) bList = true;
		else {
			sParticipants = params.getNotEmptyStringParameter("participant");
			bList = false;
		}

		ICallControlMgr callControlMgr = Helper.Tools.getCallControlMgr();
		IParticipant[] participants = Helper.buildParticipantList(sParticipants, false, bList);

		callControlMgr.dropParticipants(sMeetingID, participants);
	}
}
