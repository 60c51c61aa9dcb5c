package com.calmelio.ctm.httpapi.sds;

import com.calmelio.ctm.httpapi.AbstractUserCommand;
import com.calmelio.ctm.httpapi.Authentication;
import com.calmelio.ctm.httpapi.Parameters;
import com.calmelio.ctm.util.ListUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Used to perform a search in the contact list from the current user custom directory, using a specified filter.
 * If no filter is specified, a list of all contacts is returned.
 */
public class SearchContactsCommand
		extends AbstractUserCommand
{
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.calmelio.ctm.httpapi.ICommand#execute(com.calmelio.ctm.httpapi
	 * .Authentication, javax.servlet.http.HttpServletRequest,
	 * javax.servlet.http.HttpServletResponse, com.calmelio.ctm.httpapi.Parameters,
	 * java.lang.StringBuilder)
	 */
	public void execute(Authentication auth, HttpServletRequest req, HttpServletResponse resp, Parameters params, StringBuilder sb) throws Exception
	{
		// Filter string to search the directory.
		String filter = params.getStringParameter("filter", "");
		// Set if only a certain amount of results are required.
		int maxResults = params.getIntParameter("maxresults", 0);
		// Whether XMPP users are included in the search.
		boolean xmppUsers = true;
		// With a positive maxresults, XMPP users are included only for a non-empty filter and when
		// the invitation setting is enabled. A zero or negative value uses the configured limit
		// (default 50) and always includes XMPP users.
		if (maxResults > 0)
		{
			// If users wants to get participants from xmpp only when types a filter and the maxResults > 0
			// and the "invitation" configuration is enabled.
			xmppUsers = filter.length() > 0 && Helper.Tools.getSettingMgr().getPropertyAsBoolean("invitation", "enablemobileusers", false);
		}
		else
		{
			maxResults = Helper.Tools.getSettingMgr().getPropertyAsInteger("directorymgr", "httpsearchmaxresults", 50);
		}

		final ListUtils.PagedList<?> contacts = Helper.getContactList(auth.getOrganizationID(), filter, xmppUsers, true, maxResults);
		// Gets total number of results.
		int count = contacts.getTotalCount();
		// Checks if number of results is higher than maximum results.
		boolean exceededMax = (count > maxResults);
		// -1 means the result was not truncated. For example, 120 total results with a limit of 50
		// passes 50.
		Helper.buildContactListXML(sb, contacts, (exceededMax ? maxResults : -1), req.getLocales());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.calmelio.ctm.httpapi.ICommand#getPublicErrorCodes()
	 */
	public int[] getPublicErrorCodes()
	{
		return new int[] {1060, 1102};
	}
}
