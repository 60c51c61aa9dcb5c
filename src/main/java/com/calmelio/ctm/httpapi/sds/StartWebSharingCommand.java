/*
 * Starts a web-sharing session in a meeting for the participant named by "cuid", showing the given
 * URL. It returns the new session ID in the response so that a later stop request can name it.
 */
package com.calmelio.ctm.httpapi.sds;

import com.calmelio.ctm.core.tools.ObjectFactory;
import com.calmelio.ctm.httpapi.Authentication;
import com.calmelio.ctm.httpapi.Parameters;
import com.calmelio.ctm.httpapi.XmlTags;
import com.calmelio.ctm.websharing.WebSharingManager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Its constructor passes true to the participant-command base.
 */
public class StartWebSharingCommand extends AbstractParticipantCommand {

	public StartWebSharingCommand() {
		super(true);
	}

	@Override
	public void execute(Authentication auth, HttpServletRequest req, HttpServletResponse resp, Parameters params,
			StringBuilder sb) throws Exception {
		String sMeetingID = params.getNotEmptyStringParameter("meetingid");
		String sCUID = params.getNotEmptyStringParameter("cuid");
		String sURL = params.getNotEmptyStringParameter("url");
		// The manager is looked up by name from the object factory on every call, and the result
		// is cast.
		WebSharingManager manager = (WebSharingManager) ObjectFactory.getObject("websharingmgr");
		// The CUID is lowercased before use, as the other participant commands in this package do.
		String sSessionID = manager.startWebSharingSession(sMeetingID, sURL, sCUID.toLowerCase());
		XmlTags.addTextNode(sb, "sessionid", sSessionID);
	}

	@Override
	public int[] getPublicErrorCodes() {
		return new int[] { 1070, 3000, 3005, 5037, 13901 };
	}

}
