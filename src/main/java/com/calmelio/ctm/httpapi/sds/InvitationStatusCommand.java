/*
 * Reports the call status of one invitee in a meeting as XML, from the required "meetingid" and
 * "inviteeid" parameters.
 */
package com.calmelio.ctm.httpapi.sds;

import com.calmelio.ctm.conference.IParticipant;
import com.calmelio.ctm.httpapi.Authentication;
import com.calmelio.ctm.httpapi.Parameters;
import com.calmelio.ctm.meetings.ICallControlMgr;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class InvitationStatusCommand extends AbstractModerationCommand
{
	@Override
	public void execute(Authentication auth, HttpServletRequest req, HttpServletResponse resp, Parameters params,
			StringBuilder sb) throws Exception
	{
		String sMeetingID = params.getNotEmptyStringParameter("meetingid");
		String sInviteeID = params.getNotEmptyStringParameter("inviteeid");

		ICallControlMgr callControlMgr = Helper.Tools.getCallControlMgr();
		// The participant list is built with its last flag false, so the invitee ID is treated as
		// a single entry, and only the first resulting participant is queried.
		IParticipant participant = callControlMgr.getCallStatus(sMeetingID, Helper.buildParticipantList(sInviteeID, true, false)[0]);
		Helper.buildCallStatusXML(sb, participant);
	}
	
	@Override
	public int[] getPublicErrorCodes()
	{
		return new int[] { 3000, 3005, 3013, 5037, 6000 };
	}
}
