/*
 * Base for commands open to every caller: authorizeRequest accepts any request and leaves execute
 * and getPublicErrorCodes to subclasses.
 */
package com.calmelio.ctm.httpapi;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class AbstractPublicCommand implements Command
{
    @Override
    public void authorizeRequest(Authentication auth, HttpServletRequest req, HttpServletResponse resp, Parameters params) throws Exception
    {
        // everything is allowed
    }
}
