/*
 * Stops a recording by its ID. authorizeRequest uses the same rules as for starting one: after the
 * moderation checks, guests need their organization's start-recording permission, and registered
 * users need a recording policy other than DISABLED.
 */
package com.calmelio.ctm.httpapi.sds;

import com.calmelio.ctm.directory.GlobalSettings;
import com.calmelio.ctm.directory.RecordingPolicy;
import com.calmelio.ctm.directory.User;
import com.calmelio.ctm.directory.errors.DirectoryException;
import com.calmelio.ctm.httpapi.Authentication;
import com.calmelio.ctm.httpapi.Parameters;
import com.calmelio.ctm.httpapi.errors.NotAuthorizedException;
import com.calmelio.ctm.meetings.IMeeting;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class StopRecordingCommand extends AbstractModerationCommand {
	@Override
	public void authorizeRequest(Authentication auth, HttpServletRequest req, HttpServletResponse resp,
			Parameters params) throws Exception {

		// The moderation checks run first; the rules below only narrow them.
		super.authorizeRequest(auth, req, resp, params);

		// In case of valid user, check his "Recording" policy
		if (!auth.isValidUser()) {
			// Check if guests are configured to start recordings
			try {
				// The settings are resolved the same way as for starting: from the pair of the
				// meeting's organization and the guest's organization when both are known, or else
				// from the guest's organization alone.
				GlobalSettings settings = null;
				String orgID = auth.getOrganizationID();
				if (null != orgID) {
					String sMeetingID = auth.getMeetingID();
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
					settings = Helper.Directory.getAuthorizationSettings(orgID);
				}

				// Guests are checked against the same setting that governs starting a recording.
				if (!settings.getAllowGuestsAccessStartRecording()) {
					throw new NotAuthorizedException("Guests are not configured to stop recordings");
				}
			} catch (DirectoryException e) {
				throw new NotAuthorizedException("Could not acquire the authorization settings", e);
			}
		} else {
			try {
				User user = Helper.Directory.getUser(auth.getOrganizationID(), auth.getUserID());
				if (user == null) {
					throw new NotAuthorizedException("Authenticated user not found in the directory: "
							+ auth.getLoginName());
				}
				if (user.getRecordingPolicy() == RecordingPolicy.DISABLED) {
					throw new NotAuthorizedException("User is not configured to stop recordings: "
							+ auth.getLoginName());
				}
			} catch (DirectoryException e) {
				// Directory errors become authorization failures.
				throw new NotAuthorizedException("Could not find the user: " + auth.getLoginName(), e);
			}

		}
	}

	@Override
	public void execute(Authentication auth, HttpServletRequest req, HttpServletResponse resp, Parameters params,
			StringBuilder sb) throws Exception {
		String sRecordingID = params.getNotEmptyStringParameter("recordingid");
		// Only the recording ID is used; "meetingid" is not read here.
		Helper.Tools.getRecordingMgr().stopRecording(sRecordingID);
	}

	@Override
	public int[] getPublicErrorCodes() {
		return new int[] { 1070, 3000, 3005, 3013, 13500, 13501 };
	}

}
