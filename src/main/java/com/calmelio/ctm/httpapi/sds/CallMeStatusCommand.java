/*
 * Looks up the status of the session's call-me-back call and appends it as XML to the response
 * buffer through Helper.buildCallStatusXML.
 */
package com.calmelio.ctm.httpapi.sds;

import com.calmelio.ctm.conference.IParticipant;
import com.calmelio.ctm.httpapi.Authentication;
import com.calmelio.ctm.httpapi.Parameters;
import com.calmelio.ctm.meetings.ICallControlMgr;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CallMeStatusCommand extends AbstractCallMeCommand {
	@Override
	public void execute(Authentication auth, HttpServletRequest req, HttpServletResponse resp, Parameters params, StringBuilder sb) throws Exception {
		String sMeetingID = params.getNotEmptyStringParameter("meetingid");
		// Prefers the callout ID saved by CallMeCommand. Before one exists it falls back to the
		// CALLME address.
		String sInviteeID = (String)auth.getAttribute("CALLMEID");
		if (null == sInviteeID) {
			sInviteeID = (String)auth.getAttribute("CALLME");
		}

		ICallControlMgr callControlMgr = Helper.Tools.getCallControlMgr();
		// Either form is built with true, and only element 0 of the resulting list is queried.
		IParticipant participant = callControlMgr.getCallStatus(sMeetingID, Helper.buildParticipantList(sInviteeID, true, false)[0]);
		Helper.buildCallStatusXML(sb, participant);
	}
}
