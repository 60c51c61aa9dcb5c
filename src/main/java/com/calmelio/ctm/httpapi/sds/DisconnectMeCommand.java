/*
 * Hangs up the session's own call-me-back call, finding the party the same way CallMeStatusCommand
 * does, and drops it through the call control manager.
 */
package com.calmelio.ctm.httpapi.sds;

import com.calmelio.ctm.conference.IParticipant;
import com.calmelio.ctm.httpapi.Authentication;
import com.calmelio.ctm.httpapi.Parameters;
import com.calmelio.ctm.meetings.ICallControlMgr;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DisconnectMeCommand extends AbstractCallMeCommand {
	@Override
	public void execute(Authentication auth, HttpServletRequest req, HttpServletResponse resp, Parameters params, StringBuilder sb) throws Exception {
		String sMeetingID = params.getNotEmptyStringParameter("meetingid");
		// Prefers CALLMEID, which CallMeCommand saves once the call starts. Without it, the CALLME
		// address serves as the identifier.
		String sInviteeID = (String)auth.getAttribute("CALLMEID");
		if (null == sInviteeID) {
			sInviteeID = (String)auth.getAttribute("CALLME");
		}

		ICallControlMgr callControlMgr = Helper.Tools.getCallControlMgr();
		IParticipant participant = Helper.buildParticipantList(sInviteeID, true, false)[0];
		// The same dropParticipant call as the moderator DisconnectCommand, but the party comes
		// from session attributes, not a request parameter.
		callControlMgr.dropParticipant(sMeetingID, participant);
	}
}
