/*
 * Reports the session's user as XML, optionally followed by client properties. The user is looked
 * up in the directory only when the authentication carries a user ID; otherwise a null user goes
 * to the builder.
 */
package com.calmelio.ctm.httpapi.sds;

import com.calmelio.ctm.directory.User;
import com.calmelio.ctm.httpapi.AbstractSessionCommand;
import com.calmelio.ctm.httpapi.Authentication;
import com.calmelio.ctm.httpapi.Parameters;
import com.calmelio.ctm.sso.ntlm.NTLM;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class GetSessionAttributesCommand extends AbstractSessionCommand
{
	@Override
	public void execute(Authentication auth, HttpServletRequest req, HttpServletResponse resp, Parameters params,
			StringBuilder sb) throws Exception
	{
		ensureSession(req, auth);

		//user
		User user = null;
		boolean bSSO = false;

		String userID = auth.getUserID();
		if (null != userID)
		{
			String orgID = auth.getOrganizationID();
			user = Helper.Directory.getUser(orgID, userID);
			// getSession(false) never creates a session, so the SSO flag stays false when none
			// exists. The attribute must be the very Boolean.TRUE instance, because == compares
			// references.
			HttpSession session = req.getSession(false);
			bSSO = (session != null && session.getAttribute(NTLM.SSO_LOGIN) == Boolean.TRUE);
		}
		Helper.buildUserXML(sb, user, auth, bSSO, req.getLocales());

		if (params.getBoolParameter("clientproperties", false)) Helper.buildClientProperties(sb, req,
				auth);
	}

	@Override
	public int[] getPublicErrorCodes()
	{
		return null;
	}
}
