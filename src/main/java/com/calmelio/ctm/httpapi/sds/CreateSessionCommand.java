/*
 * Creates a session for the request through the inherited createSession and writes nothing to the
 * response buffer.
 */
package com.calmelio.ctm.httpapi.sds;

import com.calmelio.ctm.httpapi.AbstractSessionCommand;
import com.calmelio.ctm.httpapi.Authentication;
import com.calmelio.ctm.httpapi.Parameters;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CreateSessionCommand extends AbstractSessionCommand {
	@Override
	public void execute(Authentication auth, HttpServletRequest req, HttpServletResponse resp, Parameters params, StringBuilder sb) throws Exception {
		createSession(req);
	}

	@Override
	public int[] getPublicErrorCodes() {
		// Returns null rather than an empty array, so code that reads public error codes must
		// accept null.
		return null;
	}
}
