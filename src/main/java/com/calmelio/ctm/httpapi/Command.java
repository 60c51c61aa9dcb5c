/*
 * Contract for one API command: AbstractCommandProcessor calls authorizeRequest and then execute,
 * which appends XML to the builder; getPublicErrorCodes lists the codes shown to clients, with
 * null meaning none.
 */
package com.calmelio.ctm.httpapi;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface Command
{
    void authorizeRequest(Authentication auth, HttpServletRequest req, HttpServletResponse resp, Parameters params) throws Exception;
    public void execute(Authentication auth, HttpServletRequest req, HttpServletResponse resp, Parameters params, StringBuilder sb) throws Exception;
    public int[] getPublicErrorCodes();
}
