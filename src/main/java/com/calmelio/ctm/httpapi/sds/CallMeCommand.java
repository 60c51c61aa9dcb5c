/*
 * Starts a call-me-back call to the address kept in the CALLME session attribute for the cuid
 * participant. It then stores the returned callout ID as CALLMEID, so the status and disconnect
 * commands on the same session can find that call.
 */
package com.calmelio.ctm.httpapi.sds;

import com.calmelio.ctm.conference.IParticipant;
import com.calmelio.ctm.httpapi.Authentication;
import com.calmelio.ctm.httpapi.Parameters;
import com.calmelio.ctm.meetings.ICallControlMgr;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CallMeCommand extends AbstractCallMeCommand {
	public CallMeCommand() {
		// Passes true to the AbstractCallMeCommand constructor, whereas the status and disconnect
		// commands use its no-argument constructor.
		super(true);
	}

	@Override
	public void execute(Authentication auth, HttpServletRequest req, HttpServletResponse resp, Parameters params, StringBuilder sb) throws Exception {
		String sMeetingID = params.getNotEmptyStringParameter("meetingid");
		String sCUID = params.getNotEmptyStringParameter("cuid");
		String sAddress = (String)auth.getAttribute("CALLME");

		ICallControlMgr callControlMgr = Helper.Tools.getCallControlMgr();
		IParticipant participant = callControlMgr.callMeBack(sMeetingID, sAddress, sCUID);
		auth.setAttribute("CALLMEID", participant.getCalloutID());
		// Called after setAttribute so that the session update includes the new CALLMEID.
		updateSession(req, auth);
	}

	@Override
	public int[] getPublicErrorCodes() {
		return new int[] { 1070, 3000, 3005, 4010, 5037 };
	}
}
