/*
 * Stops a web-sharing session in a meeting. A caller already valid for that meeting skips the
 * participant checks of the base command.
 */
package com.calmelio.ctm.httpapi.sds;

import com.calmelio.ctm.core.tools.ObjectFactory;
import com.calmelio.ctm.httpapi.Authentication;
import com.calmelio.ctm.httpapi.Parameters;
import com.calmelio.ctm.websharing.WebSharingManager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class StopWebSharingCommand extends AbstractParticipantCommand {

	public StopWebSharingCommand() {
		super(true);
	}

	@Override
	public void authorizeRequest(Authentication auth, HttpServletRequest req, HttpServletResponse resp,
			Parameters params) throws Exception {
		String sMeetingID = params.getNotEmptyStringParameter("meetingid");
		// If the authentication passes isValidMeeting for this meeting with true, the base
		// participant authorization is skipped; otherwise it runs as usual.
		if (!auth.isValidMeeting(sMeetingID, true)) {
			super.authorizeRequest(auth, req, resp, params);
		}
	}

	@Override
	public void execute(Authentication auth, HttpServletRequest req, HttpServletResponse resp, Parameters params,
			StringBuilder sb) throws Exception {
		// "meetingid" is read again here because authorizeRequest and execute share no state.
		String sMeetingID = params.getNotEmptyStringParameter("meetingid");
		String sSessionID = params.getNotEmptyStringParameter("sessionid");
		WebSharingManager manager = (WebSharingManager) ObjectFactory.getObject("websharingmgr");
		manager.stopWebSharingSession(sMeetingID, sSessionID);
	}

}
