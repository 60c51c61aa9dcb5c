/*
 * Lists recording categories as XML, but only when the server pool holds at least one recording
 * server. With none, it fails with error 13500.
 */
package com.calmelio.ctm.httpapi.sds;

import com.calmelio.ctm.httpapi.Authentication;
import com.calmelio.ctm.httpapi.Parameters;
import com.calmelio.ctm.httpapi.errors.HttpAPIException;
import com.calmelio.ctm.servers.IServer;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ListRecordingCategoriesCommand extends AbstractModerationCommand
{
	@Override
	public void execute(Authentication auth, HttpServletRequest req, HttpServletResponse resp, Parameters params,
			StringBuilder sb) throws Exception
	{
		Collection<IServer> servers = Helper.Tools.getServerPool().listServers(IServer.Type.RECORDING);
		// A null server collection and an empty one both count as having no recording server.
		if (null != servers && servers.size() > 0) {
			String[] categories = Helper.Tools.getRecordingMgr().listCategories();
			// A null or empty category array writes nothing and leaves an empty, successful
			// response.
			if (null != categories && categories.length > 0) Helper.buildRecordingCategoriesXML(sb, categories);
		}
		else
			throw new HttpAPIException(13500,
					"No recording server configured");
	}

	@Override
	public int[] getPublicErrorCodes()
	{		
		return new int[] { 3000, 3005, 3013, 5037, 13500 };
	}
}
