/*
 * Gates moderation requests on meeting access: authorizeRequest simply calls the static
 * checkModeratorAccess, which other commands may also call directly. The check reads the required
 * meetingid parameter and returns at once if auth.isValidMeeting accepts it with the flag true.
 * Otherwise it may refuse guests on mobile devices, then loads the meeting and refuses it if
 * moderator-protected, or if password-protected without a meeting login. Subclasses only supply
 * execute.
 */
package com.calmelio.ctm.httpapi.sds;

import com.calmelio.ctm.httpapi.Authentication;
import com.calmelio.ctm.httpapi.Command;
import com.calmelio.ctm.httpapi.Parameters;
import com.calmelio.ctm.httpapi.errors.HttpAPIException;
import com.calmelio.ctm.httpapi.errors.NotAuthorizedException;
import com.calmelio.ctm.meetings.IMeeting;
import com.calmelio.ctm.meetings.errors.MeetingNotFoundException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class AbstractModerationCommand implements Command {
	protected static void checkModeratorAccess(Authentication auth, HttpServletRequest req, HttpServletResponse resp, Parameters params) throws Exception {
		String sMeetingID = params.getNotEmptyStringParameter("meetingid");
		// Passing here skips every later test, including the mobile-guest setting and both
		// protection checks.
		if (auth.isValidMeeting(sMeetingID, true)) {
			return;
		}

		// Only a request with no valid user that comes from a mobile device reaches the setting.
		// The setting defaults to false, so such guests are refused unless it is enabled.
		if (!auth.isValidUser() && Helper.isMobileRequest(req)) {
			if (!Helper.Tools.getSettingMgr().getPropertyAsBoolean("meetingmgr", "mobileguestscancontrolmeeting", false)) {
				throw new NotAuthorizedException("Requested functionality is not authorized for guests access from mobile devices");
			}
		}

		IMeeting meeting = Helper.Tools.getMeetingMgr().getMeeting(sMeetingID);
		if (null != meeting) {
			// A moderator-protected meeting always fails here with 3013, even with a plain meeting
			// login. Only the earlier check with the flag true can admit it.
			if (meeting.isModeratorProtected()) {
				throw new HttpAPIException(3013, "Moderator priviliges are required to access requested functionality");
			}
			if (meeting.isPasswordProtected() && !auth.isValidMeeting(sMeetingID, false)) {
				throw new HttpAPIException(3005, "Meeting login is required");
			}
		} else {
			throw new MeetingNotFoundException("No meeting with specified ID: " + sMeetingID);
		}
	}

	@Override
	public void authorizeRequest(Authentication auth, HttpServletRequest req, HttpServletResponse resp, Parameters params) throws Exception {
		checkModeratorAccess(auth, req, resp, params);
	}

	@Override
	public int[] getPublicErrorCodes() {
		// Includes 3005 and 3013, which this class throws.
		return new int[] { 1070, 3000, 3005, 3013, 5037 };
	}
}
