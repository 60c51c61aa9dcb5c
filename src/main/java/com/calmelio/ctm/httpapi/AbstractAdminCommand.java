/*
 * Restricts a command to administrators: the inherited user check runs first, so its session and
 * login errors take priority, and a valid user who is not an admin then gets
 * NotAuthorizedException.
 */
package com.calmelio.ctm.httpapi;

import com.calmelio.ctm.httpapi.errors.NotAuthorizedException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class AbstractAdminCommand extends AbstractUserCommand
{
    @Override
    public void authorizeRequest(Authentication auth, HttpServletRequest req, HttpServletResponse resp, Parameters params) throws Exception
    {
        super.authorizeRequest(auth, req, resp, params);
        if (auth.isValidAdmin())
        {
            return;
        }
        throw new NotAuthorizedException();
    }
}
