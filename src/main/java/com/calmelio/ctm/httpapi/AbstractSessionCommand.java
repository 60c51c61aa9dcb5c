/*
 * Helpers for commands that manage the HTTP session: they create or invalidate it and store the
 * Authentication under the attribute name AbstractCommandProcessor reads, so the next request sees
 * it.
 */
package com.calmelio.ctm.httpapi;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public abstract class AbstractSessionCommand extends AbstractPublicCommand
{
    private static final String AUTH_ATTR = Authentication.class.getName();

    protected void createSession(HttpServletRequest request) throws Exception
    {
        Helper.createSession(request);
    }

    protected void deleteSession(HttpServletRequest request)
    {
        HttpSession session = request.getSession(false);
        if (null != session)
        {
            session.invalidate();
        }
    }

    /**
     * Writes the attribute only when there is no session or it holds a different object;
     * Authentication does not override equals, so this is an identity check.
     */
    protected void ensureSession(HttpServletRequest request, Authentication auth) throws Exception
    {
        HttpSession session = request.getSession(false);
        if (null == session)
        {
            session = Helper.createSession(request);
            session.setAttribute(AUTH_ATTR, auth);
        }
        else if (!auth.equals(session.getAttribute(AUTH_ATTR)))
        {
            session.setAttribute(AUTH_ATTR, auth);
        }
    }

    /**
     * Unlike ensureSession, this always stores auth and replaces whatever the session held.
     */
    protected void updateSession(HttpServletRequest request, Authentication auth) throws Exception
    {
        HttpSession session = request.getSession(false);
        if (null == session)
        {
            session = Helper.createSession(request);
        }
        session.setAttribute(AUTH_ATTR, auth);
    }
}
