/*
 * Starts a webcast of a meeting for a user or guest. authorizeRequest applies the guest webcast
 * policy, preferring settings that pair the meeting's organization with the caller's. execute
 * verifies access, requires at least one streaming server, starts streaming under the organization
 * alias and writes the stream XML. An empty Authentication always has its session deleted, even
 * when streaming fails.
 */
package com.calmelio.ctm.httpapi.sds;

import com.calmelio.ctm.directory.GlobalSettings;
import com.calmelio.ctm.httpapi.Authentication;
import com.calmelio.ctm.httpapi.Parameters;
import com.calmelio.ctm.httpapi.errors.NotAuthenticatedException;
import com.calmelio.ctm.meetings.IMeeting;
import com.calmelio.ctm.servers.IServer;
import com.calmelio.ctm.streaming.IStreamMedia;
import com.calmelio.ctm.streaming.errors.StreamingNotAvailableException;
import com.calmelio.ctm.streaming.sds.IStreamingMgr;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LoginStreamingCommand extends AbstractLoginMeetingCommand
{
	@Override
	public void authorizeRequest(Authentication auth, HttpServletRequest req, HttpServletResponse resp, Parameters params) throws Exception
	{
		super.authorizeRequest(auth, req, resp, params);

		if (!auth.isValidUser()) {
			// need to check server settings to see if guests are supported
			GlobalSettings settings = null;
			String orgID = auth.getOrganizationID();
			if (null != orgID) {
				String sMeetingID = auth.getMeetingID();
				// Meeting-specific settings need the caller's organization, a session meeting,
				// that meeting and its organization; if any is missing, the fallback below
				// applies.
				if (null != sMeetingID) {
					IMeeting meeting = Helper.Tools.getMeetingMgr().getMeeting(sMeetingID);
					if (null != meeting) {
						String sMeetingOrgID = meeting.getOrganizationID();
						if (null != sMeetingOrgID) {
							settings = Helper.Directory.getAuthorizationSettings(sMeetingOrgID, orgID);
						}
					}
				}
			}
			if (null == settings) {
				// no meeting-specific settings available
				settings = Helper.Directory.getAuthorizationSettings(orgID);
			}
			if (!settings.getAllowGuestsAccessWebcasts()) {
				throw new NotAuthenticatedException("Guests are not configured to watch webcasts");
			}
		}
	}

	@Override
	public void execute(Authentication auth, HttpServletRequest req, HttpServletResponse resp, Parameters params, StringBuilder sb) throws Exception
	{
		// Unlike the other meeting logins, the sixth argument here is true.
		MeetingInfo meetingInfo = checkMeetingAccess(auth, req, resp, params, false, true, false);

		IStreamMedia streamingInfo;
		IMeeting meeting = meetingInfo.getMeeting();
		try {
			// check for availability of streaming server
			Collection<? extends IServer> servers = Helper.Tools.getServerPool().listServers(IServer.Type.STREAMING);
			// A null or empty server list fails before any streaming starts.
			if (null == servers || servers.isEmpty()) {
				throw new StreamingNotAvailableException("No streaming server configured");
			}

			IStreamingMgr streamingMgr = Helper.Tools.getStreamingMgr();
			streamingInfo = streamingMgr.startStreaming(meeting.getID(), auth.getOrganizationAlias());

			Helper.buildStreamingInfoXML(sb, streamingInfo, meeting.getMCUInfo());
		}
		finally {
			// This runs in finally, so failed attempts also remove sessions that hold nothing.
			if (auth.isEmpty()) {
				deleteSession(req);
			}
		}
	}

	@Override
	public int[] getPublicErrorCodes()
	{
		return new int[] { 907, 1060, 1070, 1100, 1101, 3000, 3005, 4010, 5036, 3003, 5029, 5013, 5050, 13000, 13001,
				13002, 13004, 13003 };
	}
}
