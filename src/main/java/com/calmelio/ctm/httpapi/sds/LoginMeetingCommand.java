/*
 * Logs a user or guest into a meeting and answers with meeting, user, policy and optional
 * redundancy XML. authorizeRequest runs the inherited checks, the guest policy of the organization
 * and a minimum mobile client version. execute verifies access through checkMeetingAccess and
 * checks the CONFSESSIONID cookie against the meeting ID. It can demand a client retry in a
 * load-balanced setup without clustering. It then records the meeting on Authentication, stores
 * connect-time attributes and writes the XML. updateSession runs last, so a failure at any earlier
 * step leaves the session unchanged.
 */
package com.calmelio.ctm.httpapi.sds;

import com.calmelio.ctm.conference.MCUInfo;
import com.calmelio.ctm.core.settings.ISettingsMgr;
import com.calmelio.ctm.directory.GlobalSettings;
import com.calmelio.ctm.directory.User;
import com.calmelio.ctm.httpapi.Authentication;
import com.calmelio.ctm.httpapi.Parameters;
import com.calmelio.ctm.httpapi.errors.HttpAPIException;
import com.calmelio.ctm.httpapi.errors.NotAuthenticatedException;
import com.calmelio.ctm.meetings.IMeeting;
import com.calmelio.ctm.meetings.IMeetingMgr;
import com.calmelio.ctm.util.DebugHelper;
import com.calmelio.ctm.util.StringUtils;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class LoginMeetingCommand extends AbstractLoginMeetingCommand
{
	/*
	 * A session ID passed in the URL is sent back to the client as a JSESSIONID cookie before
	 * the regular authorization and the mobile client version check.
	 */
	@Override
	public void authorizeRequest(Authentication auth, HttpServletRequest req, HttpServletResponse resp, Parameters params) throws Exception
	{
		// Only a URL session ID that matches the live session is copied into a cookie, scoped to
		// the context path.
		if (req.isRequestedSessionIdFromURL()) {
            HttpSession session = req.getSession(false);
            if (null != session) {
            	String sSessionID = session.getId();
            	if (sSessionID.equals(req.getRequestedSessionId())) {
	                Cookie cookie = new Cookie("JSESSIONID", sSessionID);
	                cookie.setPath(req.getContextPath());
	                resp.addCookie(cookie);
	            }
            }
        }

		super.authorizeRequest(auth, req, resp, params);
		// A caller without a valid user is a guest and is admitted only if the organization allows
		// guests in meetings.
		if (!auth.isValidUser()) {
			// need to check server settings to see if guests are supported
			GlobalSettings settings = Helper.Directory.getAuthorizationSettings(auth.getOrganizationID());
			if (!settings.getAllowGuestsAccessMeeting()) {
				throw new NotAuthenticatedException("Guests are not configured to join meetings");
			}
		}
		
		String minReqMobileVersion = Helper.Tools.getSettingMgr().getProperty("meetingmgr", "minmobileclientversion", null);
		// No configured minimum skips the check. Only user agents with the iPhone or Android
		// client prefix are compared, and a negative compareVersions result against the minimum
		// fails with 5012.
		if (null != minReqMobileVersion) {
			String userAgent = req.getHeader("User-Agent");
			if (null != userAgent) {
				String version = null;
				if (userAgent.startsWith("Scopia Mobile iPhone v")) {
					version = userAgent.substring("Scopia Mobile iPhone v".length());
				}
				else if (userAgent.startsWith("Scopia Mobile Android v")) {
					version = userAgent.substring("Scopia Mobile Android v".length());
				}
				if (null != version && StringUtils.compareVersions(version, minReqMobileVersion) < 0) {
					throw new HttpAPIException(5012, "Incompatible version - in order to connect to this server, version " + minReqMobileVersion + " of mobile client is required");
				}
			}
		}
	}

	/**
	 * Performs meeting access verification and generates XML response with retrieved information
	 * about meeting and related access policies for the user or guest. If (and only if) the verification
	 * process succeeds, session is updated to include meeting ID. User with moderator privileges
	 * receive moderator rights for the currently connected meeting.
	 */
	@Override
	public void execute(Authentication auth, HttpServletRequest req, HttpServletResponse resp, Parameters params,
			StringBuilder sb) throws Exception
	{
		boolean bConnect = params.getBoolParameter("connect", true);
		// connect and randompin both default to true when absent.
		MeetingInfo meetingInfo = checkMeetingAccess(auth, req, resp, params, bConnect, false, params.getBoolParameter("randompin", true));
		
		IMeeting meeting = meetingInfo.getMeeting();
		String sMeetingID = meeting.getID();

		// Cookie must be set BEFORE updateSession() is called
		boolean bCookieValueCorrect = false;
		// Stays 0 unless the cookie carries a numeric attempt suffix.
		int attempt = 0;
		Cookie[] cookies = req.getCookies();
		if (null != cookies) {
			for (Cookie cookie : cookies) {
				// Only the first CONFSESSIONID cookie is examined, because of the break below.
				if ("CONFSESSIONID".equals(cookie.getName())) {
					String sCookieValue = cookie.getValue();
					if (sCookieValue != null) {
						// An exact match, or the meeting ID followed by '#' and an integer, counts
						// as correct; e.g. "M1#2" for meeting M1 gives attempt 2.
						if (sCookieValue.equals(sMeetingID)) {
							bCookieValueCorrect = true;
						}
						else if (sCookieValue.startsWith(sMeetingID)) {
							// cookie value may carry the attempt number after '#'
							int ind = sCookieValue.indexOf('#');
							if (ind > 0) {
								try {
									ind++;
									attempt = Integer.parseInt(sCookieValue.substring(ind));
									bCookieValueCorrect = true;
								}
								catch (NumberFormatException e) {
								}
							}
						}
					}
					DebugHelper.writeDebugMessage("Login Meeting: found CONFSESSIONID cookie with value " + sCookieValue + ". MeetingId = " + sMeetingID);
					break;
				}
			}
		}
		ISettingsMgr settings = Helper.Tools.getSettingMgr();
		// The replacement cookie holds the bare meeting ID. Its path always ends in '/', and
		// maxAge -1 makes it last only for the browser session.
		if (!bCookieValueCorrect) {
			DebugHelper.writeDebugMessage("Login Meeting: incorrect or unavialable CONFSESSIONID cookie. Setting new cookie with value " + sMeetingID);
			Cookie cookie = new Cookie("CONFSESSIONID", sMeetingID);
			String sPath = req.getContextPath();
			cookie.setPath(sPath.endsWith("/") ? sPath : (sPath + "/"));
			cookie.setMaxAge(-1);
			if (settings.getPropertyAsBoolean("redundancy", "httponly", false)) {
				cookie.setHttpOnly(true);
			}
			resp.addCookie(cookie);
			boolean bLoadBalancer = settings.getPropertyAsBoolean("redundancy", "loadbalancerenabled", false);
			// With a load balancer but no clustering, the request is refused with 3001 so that the
			// client retries.
			if (bLoadBalancer && !settings.getPropertyAsBoolean("redundancy", "clusteringenabled", false)) {
				boolean retry = true;
				// iPhone clients older than redundancy/minmobileclientversion (default "3.1") get
				// no retry error and continue with the login.
				if (Helper.isMobileRequest(req)) {
					String userAgent = req.getHeader("User-Agent");
					if (null != userAgent && userAgent.startsWith("Scopia Mobile iPhone v")) {
						String version = userAgent.substring("Scopia Mobile iPhone v".length());
						if (StringUtils.compareVersions(version, settings.getProperty("redundancy", "minmobileclientversion", "3.1")) < 0) {
							DebugHelper.writeDebugMessage("Login Meeting: Clustering disabled. Call from mobile v3.0 client - NOT sending retry response");
							retry = false;
						}
					}
				}
				if (retry) {
					DebugHelper.writeDebugMessage("Login Meeting: Clustering disabled - send retry response");
					throw new HttpAPIException(3001, "Missing or incorrect CONFSESSIONID cookie in load-balanced deployment. If possible, client should re-try request.");
				}
			}
		}
		
		boolean bOwner = meetingInfo.isOwnedByUser();
		boolean bOperator = meetingInfo.isRequestedByModerator();
		// The meeting owner, or a caller who requested it as moderator, gets elevated rights in
		// the meeting.
		auth.setMeeting(sMeetingID, bOwner | bOperator);
		
		IMeetingMgr meetingMgr = Helper.Tools.getMeetingMgr();
		meetingMgr.enableFastSlideDownload(sMeetingID, true);

		String sCallMe = params.getNotEmptyStringParameter("callme", null);
		if (null != sCallMe) {
			auth.setAttribute("CALLME", sCallMe);
		}

		// These flags are stored only when the caller connects: waiting-room updates, and lecture
		// mode when the meeting has no MCU.
		if (bConnect) {
			if (meeting.isWaitingRoom()) {
				auth.setAttribute("UPDATEWAITINGROOM", Boolean.TRUE);
			}
			
			// if we don't have an MCU, set lecture mode only
			MCUInfo[] mcuInfo = meeting.getMCUInfo();
			if (null == mcuInfo || mcuInfo.length == 0) {
				auth.setAttribute("UPDATELECTUREMODE", Boolean.TRUE);
			}
		}

		User userInfo = meetingInfo.getUser();
		boolean bMobileGuest = meetingInfo.isRequestedByMobileGuest();
		String orgID = auth.getOrganizationID();
		Helper.buildMeetingInfoXML(sb, meeting, orgID, meetingInfo.getDialNumber(), true, false, false, bMobileGuest, null != params.getStringParameter("operator", null));

		// Policies use the user from the access check, which may be null. The user XML may instead
		// fall back to a directory lookup of the logged-in user.
		User userPolicies = userInfo; // remember user before assigning default user for XML serialize
		if (null == userInfo && null != orgID) {
			String userID = auth.getUserID();
			if (null != userID) {
				userInfo = Helper.Directory.getUser(auth.getUserOrganization(), userID);
			}
		}
		
		Helper.buildUserXML(sb, userInfo, auth, false, req.getLocales());
		
		Helper.buildPoliciesXML(sb, userPolicies, meeting, orgID, bOwner | auth.isValidMeeting(sMeetingID, true), bOwner, bOperator, bMobileGuest);

		if (settings.getPropertyAsBoolean("redundancy", "redirectenabled", false)) {
			// The attempt is increased before output: no suffix gives 1, and "M1#2" gives 3.
			attempt++;
			Helper.buildRedundancyXML(sb, req, sMeetingID, orgID, attempt);
		}
		
		updateSession(req, auth);
	}

	@Override
	public int[] getPublicErrorCodes()
	{
		return new int[] {907, 1060, 1070, 1100, 1101, 3000, 3001, 3005, 4010, 5036, 3003, 5029, 5012, 5013, 5048, 5050,
				5051, 5055, 5056, 5120, 5121, 5133 };
	}
}
