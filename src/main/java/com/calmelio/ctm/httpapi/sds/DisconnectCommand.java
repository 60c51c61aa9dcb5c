/*
 * Drops one invited party, named by the required inviteeid parameter, from a meeting. It is
 * authorized through AbstractModerationCommand's moderator check.
 */
package com.calmelio.ctm.httpapi.sds;

import com.calmelio.ctm.conference.IParticipant;
import com.calmelio.ctm.httpapi.Authentication;
import com.calmelio.ctm.httpapi.Parameters;
import com.calmelio.ctm.meetings.ICallControlMgr;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DisconnectCommand extends AbstractModerationCommand {
	@Override
	public void execute(Authentication auth, HttpServletRequest req, HttpServletResponse resp, Parameters params, StringBuilder sb) throws Exception {
		String sMeetingID = params.getNotEmptyStringParameter("meetingid");
		String sInviteeID = params.getNotEmptyStringParameter("inviteeid");

		ICallControlMgr callControlMgr = Helper.Tools.getCallControlMgr();
		// The invitee ID is built with true, as for call-me IDs, and only element 0 of the list is
		// dropped.
		IParticipant participant = Helper.buildParticipantList(sInviteeID, true, false)[0];
		callControlMgr.dropParticipant(sMeetingID, participant);
	}
}
