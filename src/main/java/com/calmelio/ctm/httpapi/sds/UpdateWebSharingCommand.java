/*
 * Updates an existing web sharing session of a meeting to a new URL, reading three required
 * parameters and handing them to the web sharing manager looked up by name.
 */
package com.calmelio.ctm.httpapi.sds;

import com.calmelio.ctm.core.tools.ObjectFactory;
import com.calmelio.ctm.httpapi.Authentication;
import com.calmelio.ctm.httpapi.Parameters;
import com.calmelio.ctm.websharing.WebSharingManager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UpdateWebSharingCommand extends AbstractParticipantCommand {

	public UpdateWebSharingCommand() {
		super(true);
	}

	public void execute(Authentication auth, HttpServletRequest req, HttpServletResponse resp, Parameters params, StringBuilder sb) throws Exception {
		String sMeetingID = params.getNotEmptyStringParameter("meetingid");
		String sSessionID = params.getNotEmptyStringParameter("sessionid");
		String sURL = params.getNotEmptyStringParameter("url");
		
		((WebSharingManager)ObjectFactory.getObject("websharingmgr"))
			.updateWebSharingSession(sMeetingID, sSessionID, sURL);
	}

	public int[] getPublicErrorCodes() {
		return new int[] { 1070, 3000, 3005, 5037, 13900, 13902 };
	}

}
