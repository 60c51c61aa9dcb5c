/*
 * Answers a user directory search for a logged-in caller. authorizeRequest rejects any request
 * without a user ID. execute then reads the required filter, caps the search at a configured
 * maximum and appends the matching users as XML to the response buffer.
 */
package com.calmelio.ctm.httpapi.sds;

import com.calmelio.ctm.core.settings.ISettingsMgr;
import com.calmelio.ctm.directory.User;
import com.calmelio.ctm.httpapi.Authentication;
import com.calmelio.ctm.httpapi.Command;
import com.calmelio.ctm.httpapi.Parameters;
import com.calmelio.ctm.httpapi.errors.NotAuthenticatedException;
import com.calmelio.ctm.httpapi.errors.SessionTimeoutException;
import com.calmelio.ctm.util.ListUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ListUsersCommand implements Command
{
	private static final String PARAMETER_FILTER = "filter";

	/**
	 * Used when the directorymgr/httpsearchmaxresults setting is absent.
	 */
	private static final int DEFAULT_MAX_RESULTS = 50;

	@Override
	public void authorizeRequest(Authentication auth, HttpServletRequest req, HttpServletResponse resp, Parameters params) throws Exception
	{
		// A caller with a user ID passes; every other path below ends in an exception.
		if (null != auth.getUserID()) {
			return;
		}

		// a requested session that no longer exists is reported as a session timeout
		String sRequestedSessionID = req.getRequestedSessionId();
		if (null != sRequestedSessionID) {
			HttpSession session = req.getSession(false);
			// A missing session, or one whose ID differs from the requested one, reports a timeout
			// instead of a plain login-required error.
			if (null == session || !sRequestedSessionID.equals(session.getId())) {
				throw new SessionTimeoutException();
			}
		}

		throw new NotAuthenticatedException("User login is required to access requested functionality");
	}

	@Override
	public void execute(Authentication auth, HttpServletRequest req, HttpServletResponse resp, Parameters params,
			StringBuilder sb) throws Exception
	{
		String filter = params.getNotEmptyStringParameter(PARAMETER_FILTER);
		ISettingsMgr settings = Helper.Tools.getSettingMgr();
		int maxResults = settings.getPropertyAsInteger("directorymgr", "httpsearchmaxresults", DEFAULT_MAX_RESULTS);
		ListUtils.PagedList<User> users = Helper.getUserList(auth.getUserOrganization(), filter, false, true, true, maxResults);
		int totalCount = users.getTotalCount();
		// -1 means there is no cap to report; e.g. 120 matches with a maximum of 50 passes 50.
		int clientMax = -1;
		boolean exceededMax = totalCount > maxResults;
		if (exceededMax) {
			clientMax = maxResults;
		}
		Helper.buildUsersListXML(sb, users, clientMax, req.getLocales());
	}

	@Override
	public int[] getPublicErrorCodes()
	{
		return new int[] { 1060, 1102 };
	}
}
