/*
 * Searches the terminals of the caller's organization with an optional filter and writes the
 * results as XML, capped by a configured limit. It also signals when more terminals matched than
 * the limit allows.
 */
package com.calmelio.ctm.httpapi.sds;

import com.calmelio.ctm.core.settings.ISettingsMgr;
import com.calmelio.ctm.directory.Terminal;
import com.calmelio.ctm.httpapi.Authentication;
import com.calmelio.ctm.httpapi.Parameters;
import com.calmelio.ctm.util.ListUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ListTerminalsCommand extends AbstractModerationCommand
{
	private static final String PARAMETER_FILTER = "filter";
	/**
	 * Used when the "directorymgr" setting "httpsearchmaxresults" is not set.
	 */
	private static final int DEFAULT_MAX_RESULTS = 50;
	
	@Override
	public void authorizeRequest(Authentication auth, HttpServletRequest req, HttpServletResponse resp,
			Parameters params) throws Exception
	{
		// Authenticated users may search without moderation rights
		if (!auth.isValidUser()) super.authorizeRequest(auth, req, resp, params);
	}

	@Override
	public void execute(Authentication auth, HttpServletRequest req, HttpServletResponse resp, Parameters params,
			StringBuilder sb) throws Exception
	{
		// A missing filter becomes an empty string rather than null.
		String filter = params.getStringParameter(PARAMETER_FILTER, "");

		ISettingsMgr settings = Helper.Tools.getSettingMgr();
		int maxResults = settings.getPropertyAsInteger("directorymgr", "httpsearchmaxresults", DEFAULT_MAX_RESULTS);
		
		ListUtils.PagedList<Terminal> terminals = Helper.getTerminalList(auth.getOrganizationID(), filter, maxResults);
		int terminalCount = terminals.getTotalCount();

		// The builder receives the limit only when the total exceeds it, and -1 otherwise. For
		// example, 120 matches with a limit of 50 pass 50, while 30 matches pass -1.
		boolean exceededMax = terminalCount > maxResults;
		Helper.buildTerminalsListXML(sb, terminals, exceededMax ? maxResults : -1);
	}

	@Override
	public int[] getPublicErrorCodes()
	{
		return new int[] { 1102, 3005, 3013, 5037 };
	}
}
