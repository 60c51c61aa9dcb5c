package com.calmelio.ctm.httpapi.sds;

import com.calmelio.ctm.httpapi.AbstractSessionCommand;
import com.calmelio.ctm.httpapi.Authentication;
import com.calmelio.ctm.httpapi.Parameters;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Used to end the current user session over the HTTP API.
 * 
 */
public class LogoutUserCommand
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
		// Remove the user authentication from the session. If all authentication information has been removed, delete
		// the session
		auth.removeUser();
		// A meeting login may still be held; in that case the session survives with only the user
		// part removed.
		if (auth.isEmpty())
		{
			deleteSession(req);
		}
		else
		{
			// Otherwise, persist the updated session object back in the session
			updateSession(req, auth);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.calmelio.ctm.httpapi.ICommand#getPublicErrorCodes()
	 */
	public int[] getPublicErrorCodes()
	{
		// No command-specific public error codes.
		return null;
	}
}
