/*
 * Logs a user in through NTLM, or reuses a session that already holds a valid user, then appends
 * that user's XML to the response buffer. If the session names a meeting, it also appends that
 * meeting's policy XML. When no user results, the command returns without writing XML, replacing
 * the session or setting the cookie. Otherwise the session is replaced and a long-lived SSO cookie
 * is added.
 */
package com.calmelio.ctm.httpapi.ntlm;

import com.calmelio.ctm.directory.User;
import com.calmelio.ctm.directory.VirtualRoom;
import com.calmelio.ctm.httpapi.AbstractSessionCommand;
import com.calmelio.ctm.httpapi.Authentication;
import com.calmelio.ctm.httpapi.Parameters;
import com.calmelio.ctm.httpapi.sds.Helper;
import com.calmelio.ctm.meetings.IMeeting;
import com.calmelio.ctm.sso.ntlm.NTLM;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LoginUserNTLMCommand extends AbstractSessionCommand
{
	/* (non-Javadoc)
	 * @see com.calmelio.ctm.httpapi.AbstractSessionCommand#execute(com.calmelio.ctm.httpapi.Authentication, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, com.calmelio.ctm.httpapi.Parameters, java.lang.StringBuilder)
	 */
	@Override
	public void execute(Authentication authentication, HttpServletRequest req, HttpServletResponse resp, Parameters parameters, StringBuilder xml) throws Exception
	{
		User user;
		// Negotiation runs only when the session has no valid user; an authenticated session just
		// reloads the user from the directory.
		if (!authentication.isValidUser())
		{
			user = NTLM.getInstance().negotiate(req, resp, authentication);
			if (user != null)
			{
				resp.setHeader("Connection", "close");
			}
		}
		else
		{
			user = Helper.Directory.getUser(authentication.getOrganizationID(), authentication.getUserID());
		}

		if (user == null)
		{
			return;
		}

		Helper.buildUserXML(xml, user, authentication, true, req.getLocales());

		String meetingid = authentication.getMeetingID();
		if (null != meetingid)
		{
			IMeeting meeting = Helper.Tools.getMeetingMgr().getMeeting(meetingid);
			if (null != meeting)
			{
				boolean registered = authentication.isValidUser();
				// The mobile check is made only for sessions without a valid user; registered
				// users never count as mobile guests.
				boolean mobileGuest = registered ? false : Helper.isMobileRequest(req);

				String orgID = authentication.getOrganizationID();
				VirtualRoom vr = Helper.Directory.getVirtualRoom(user, orgID, meetingid);

				// A virtual room matching the meeting ID means this user owns the meeting. The
				// session is marked valid for it, and policies are built with both grant flags
				// true. Otherwise meeting validity comes from what the session already holds.
				if (null != vr)
				{
					// This meeting belongs to this user
					 authentication.setMeeting(meetingid, true); // Yes, set valid meeting on behalf of login
					Helper.buildPoliciesXML(xml, registered ? user : null, meeting, orgID, true, true, false, mobileGuest);
				}
				else
				{
					Helper.buildPoliciesXML(xml, registered ? user : null, meeting, orgID, authentication.isValidMeeting(meetingid, true), false, false, mobileGuest);
				}
			}
			else
			{
				// A meeting ID that no longer resolves is dropped from the session.
				authentication.removeMeeting();
			}
		}

		// replace the session
		updateSession(req, authentication);

		// Add SSO cookie
		Cookie cookie = new Cookie("SSO", "1");
		// A max age of Integer.MAX_VALUE seconds keeps the cookie effectively permanent, scoped to
		// this application's context path.
		cookie.setMaxAge(Integer.MAX_VALUE);
		cookie.setPath(req.getContextPath());
		resp.addCookie(cookie);
	}

	@Override
	public int[] getPublicErrorCodes()
	{
		// Only error 1080 may reach the client with its own code; NTLMLoginServlet turns any other
		// mapped code into an internal server error.
		return new int[] { 1080 };
	}
}
