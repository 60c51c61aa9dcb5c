/*
 * Requires a logged-in user. A request without one is rejected as a session timeout when it names
 * a session that no longer exists or differs from the current one, and as not authenticated
 * otherwise.
 */
package com.calmelio.ctm.httpapi;

import com.calmelio.ctm.httpapi.errors.NotAuthenticatedException;
import com.calmelio.ctm.httpapi.errors.SessionTimeoutException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public abstract class AbstractUserCommand implements Command
{
    @Override
    public void authorizeRequest(Authentication auth, HttpServletRequest req, HttpServletResponse resp, Parameters params) throws Exception
    {
        if (auth.isValidUser())
        {
            return;
        }

        String sRequestedSessionID = req.getRequestedSessionId();
        if (null != sRequestedSessionID)
        {
            HttpSession session = req.getSession(false);
            if (null == session || !sRequestedSessionID.equals(session.getId()))
            {
                throw new SessionTimeoutException();
            }
        }

        throw new NotAuthenticatedException("User login is required to access requested functionality");
    }

    @Override
    public int[] getPublicErrorCodes()
    {
        // A new array is returned on each call; code 1060 is passed to the client when
        // findErrorCode reports it.
        return new int[] { 1060 };
    }
}
