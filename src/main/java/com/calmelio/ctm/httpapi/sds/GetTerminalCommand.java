/*
 * Finds a terminal in the caller's organization from one or more "address" parameter values and
 * writes it as XML. When no terminal matches, it fails with TerminalNotFoundException.
 */
package com.calmelio.ctm.httpapi.sds;

import com.calmelio.ctm.directory.Terminal;
import com.calmelio.ctm.directory.errors.TerminalNotFoundException;
import com.calmelio.ctm.httpapi.AbstractUserCommand;
import com.calmelio.ctm.httpapi.Authentication;
import com.calmelio.ctm.httpapi.Parameters;
import com.calmelio.ctm.util.StringUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GetTerminalCommand extends AbstractUserCommand
{
	@Override
	public void execute(Authentication auth, HttpServletRequest req, HttpServletResponse resp, Parameters params,
			StringBuilder sb) throws Exception
	{
		String[] addresses = params.getStringParameters("address");
		Terminal terminal = Helper.Directory.getTerminalByAddress(auth.getOrganizationID(), addresses);

		// The exception message lists every queried address joined by " | ", so the addresses a
		// and b appear as "a | b".
		if (null != terminal) Helper.buildTerminalXML(sb, terminal);
		else
			throw new TerminalNotFoundException("No results for terminal address: "
					+ StringUtils.arrayToString(addresses, " | "));
	}
	
	@Override
	public int[] getPublicErrorCodes()
	{
		return new int[] { 1060, 1102, 1103 };
	}
}
