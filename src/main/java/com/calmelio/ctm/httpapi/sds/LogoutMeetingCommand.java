package com.calmelio.ctm.httpapi.sds;

import com.calmelio.ctm.httpapi.AbstractSessionCommand;
import com.calmelio.ctm.httpapi.Authentication;
import com.calmelio.ctm.httpapi.Parameters;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Used to end a participant session associated to a specific meeting over the HTTP API.
 * 
 */
public class LogoutMeetingCommand
		extends AbstractSessionCommand
{
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.calmelio.ctm.httpapi.ICommand#execute(com.calmelio.ctm.httpapi
	 * .Authentication, javax.servlet.http.HttpServletRequest,
	 * javax.servlet.http.HttpServletResponse, com.calmelio.ctm.httpapi.Parameters,
	 * java.lang.StringBuilder)
	 */
	public void execute(Authentication auth, HttpServletRequest req, HttpServletResponse resp, Parameters params,
			StringBuilder sb) throws Exception
	{
		// Remove the meeting authentication from the session. If all authentication information has been removed,
		// delete the session
		auth.removeMeeting();
		// Dropping the participant CUID ends the participant login that RaiseHandCommand and
		// SendChatCommand check.
		auth.setAttribute("CUID", null);
		// If a user login is still held, the session is kept and saved instead of being deleted.
		if (auth.isEmpty())
		{
			deleteSession(req);
		}
		else
		{
			// Otherwise, persist the updated session object back in the session
			updateSession(req, auth);
		}
		// remove cookie
		Cookie[] cookies = req.getCookies();
		// With no cookies there is nothing to expire; the session changes above are already done.
		if (null == cookies)
		{
			return;
		}

		for (Cookie cookie : cookies)
		{
			if ("CONFSESSIONID".equals(cookie.getName()))
			{
				// Max age 0 tells the browser to delete the cookie. The path must match the one
				// the cookie was set with, so a trailing slash is added, e.g. "/app" becomes
				// "/app/".
				cookie.setMaxAge(0);
				String sPath = req.getContextPath();
				cookie.setPath(sPath.endsWith("/") ? sPath : sPath + "/");
				resp.addCookie(cookie);
				break;
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.calmelio.ctm.httpapi.ICommand#getPublicErrorCodes()
	 */
	public int[] getPublicErrorCodes()
	{
		return null;
	}
}
