/*
 * Accepts a public request and writes nothing, since reaching the server is its only effect. Its
 * list of error codes is null rather than an array.
 */
package com.calmelio.ctm.httpapi.sds;

import com.calmelio.ctm.httpapi.AbstractPublicCommand;
import com.calmelio.ctm.httpapi.Authentication;
import com.calmelio.ctm.httpapi.Parameters;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class KeepAliveCommand extends AbstractPublicCommand
{
	@Override
	public void execute(Authentication auth, HttpServletRequest req, HttpServletResponse resp, Parameters params,
			StringBuilder sb) throws Exception
	{
		// just to keep the session alive
	}
	
	@Override
	public int[] getPublicErrorCodes()
	{
		return null;
	}
}
