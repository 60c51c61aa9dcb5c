/*
 * Turns streaming on or off for a meeting after checks that run in a fixed order. When enabling, a
 * streaming server must be configured and the first one listed must be connected. In both
 * directions, a streaming license must be installed and valid. When enabling under a demo license,
 * its watcher limit must lie in 1..15. Only then is the meeting manager called, and for an enabled
 * demo license the response gains a streaming element carrying that limit.
 */
package com.calmelio.ctm.httpapi.sds;

import com.calmelio.ctm.httpapi.Authentication;
import com.calmelio.ctm.httpapi.Parameters;
import com.calmelio.ctm.meetings.IMeetingMgr;
import com.calmelio.ctm.servers.IServer;
import com.calmelio.ctm.servers.sds.IServerPool;
import com.calmelio.ctm.streaming.IStreamingLicense;
import com.calmelio.ctm.streaming.errors.StreamingLicenseNotFoundException;
import com.calmelio.ctm.streaming.errors.StreamingNotAvailableException;
import com.calmelio.ctm.streaming.sds.IStreamingMgr;

import java.util.Collection;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Processes <code>enablestreaming</code> requests.
 */
public class EnableStreamingCommand extends AbstractModerationCommand {
	public void execute(Authentication auth, HttpServletRequest req, HttpServletResponse resp, Parameters params, StringBuilder sb) throws Exception {
		String sMeetingID = params.getNotEmptyStringParameter("meetingid");
		boolean bEnable = params.getBoolParameter("enable");

		// check for the presence of any streaming server 
		if (bEnable) {
			IServerPool serverPool = Helper.Tools.getServerPool();
			Collection<? extends IServer> servers = serverPool.listServers(IServer.Type.STREAMING);
			if (null == servers || servers.isEmpty()) {
				throw new StreamingNotAvailableException("No streaming server configured");
			} else {
				// only the first configured server is checked for a connection
				Iterator<? extends IServer> iterator = servers.iterator();
				if (iterator.hasNext()) {
					IServer server = iterator.next();
					// A disconnected first server aborts the request before any license check, and
					// the message names that server's public address.
					if (!server.getServerControl().getConnectionStatus().isConnected()) {
						throw new StreamingNotAvailableException("No connection to streaming server at "
								+ server.getPublicAddress());
					}
				}
			}
		}
		
		// check for valid streaming license
		IStreamingMgr streamingMgr = Helper.Tools.getStreamingMgr();
		IStreamingLicense license = streamingMgr.getStreamingLicense();
		// The license checks run even when disabling, so streaming cannot be switched off without
		// an installed, valid license.
		if (license == null) {
			throw new StreamingLicenseNotFoundException("The streaming license is not installed");
		}
		if (!license.isValid()) {
			throw new StreamingLicenseNotFoundException("The streaming license is invalid");
		}
		
		// validate the maximum number of watchers
		if (bEnable && license.isDemo()) {
			int iPorts = license.getMaxWatchers();
			// For example, a demo license with 0 or 16 maximum watchers is rejected, while 1 and
			// 15 pass.
			if (iPorts < 1
				|| iPorts > 15) {
				throw new StreamingLicenseNotFoundException("The streaming license has an invalid number of maximum watchers: "
						+ iPorts);
			}
		}

		IMeetingMgr meetingMgr = Helper.Tools.getMeetingMgr();
		// Reached only after every check above has passed, so a request that fails a check never
		// reaches the meeting manager.
		meetingMgr.enableStreaming(sMeetingID, bEnable);
		
		// complete evaluation license info in the response
		if (bEnable && license.isDemo()) {
			// For example, a demo license allowing 10 watchers appends <streaming
			// evaluationmaxwatchers='10'/> after the enable call has succeeded.
			sb.append("<streaming evaluationmaxwatchers='");
			sb.append(license.getMaxWatchers());
			sb.append("'/>");
		}
	}

	public int[] getPublicErrorCodes() {
		return new int[] {
				3000,
				3005,
				3013,
				5037,
				13000,
				13004
		};
	}
}
