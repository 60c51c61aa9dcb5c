/*
 * Starts recording a meeting and writes the new recording's XML to the response. authorizeRequest
 * first runs the moderation checks, then admits guests only if their organization's settings allow
 * it, and registered users only if their recording policy is not DISABLED. execute then resolves
 * visibility, categories and the optional PINs. It picks the organization and user to own the
 * recording from the meeting and the caller, and hands all of this to the recording manager.
 */
package com.calmelio.ctm.httpapi.sds;

import com.calmelio.ctm.directory.GlobalSettings;
import com.calmelio.ctm.directory.RecordingPolicy;
import com.calmelio.ctm.directory.User;
import com.calmelio.ctm.directory.errors.DirectoryException;
import com.calmelio.ctm.encryption.IEncryptor;
import com.calmelio.ctm.httpapi.Authentication;
import com.calmelio.ctm.httpapi.Parameters;
import com.calmelio.ctm.httpapi.errors.InternalServerErrorException;
import com.calmelio.ctm.httpapi.errors.NotAuthenticatedException;
import com.calmelio.ctm.httpapi.errors.NotAuthorizedException;
import com.calmelio.ctm.meetings.IMeeting;
import com.calmelio.ctm.meetings.errors.MeetingNotFoundException;
import com.calmelio.ctm.recording.IRecordedMeeting;
import com.calmelio.ctm.recording.RecordingRate;
import com.calmelio.ctm.recording.errors.RecordingDisabledException;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class StartRecordingCommand extends AbstractModerationCommand {

	@Override
	public void authorizeRequest(Authentication auth, HttpServletRequest req, HttpServletResponse resp,
			Parameters params) throws Exception {

		// The moderation checks run first; the recording rules below only narrow what they already
		// allowed.
		super.authorizeRequest(auth, req, resp, params);

		// In case of valid user, check his "Recording" policy
		if (!auth.isValidUser()) {
			// Check if guests are configured to start recordings
			try {
				// For a guest in a known meeting, settings come from the pair of the meeting's
				// organization and the guest's own organization; in every other case they come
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

				if (!settings.getAllowGuestsAccessStartRecording()) {
					throw new NotAuthorizedException("Guests are not configured to start recordings");
				}
			} catch (DirectoryException e) {
				// Directory failures are reported as authorization failures, so the caller sees a
				// refusal rather than a server error.
				throw new NotAuthorizedException("Could not acquire the authorization settings", e);
			}
		} else {
			try {
				User user = Helper.Directory.getUser(auth.getOrganizationID(), auth.getUserID());
				if (user == null) {
					throw new NotAuthorizedException("Authenticated user not found in the directory: "
							+ auth.getLoginName());
				}
				// Any policy other than DISABLED lets the user start a recording.
				if (user.getRecordingPolicy() == RecordingPolicy.DISABLED)
					throw new NotAuthorizedException("User is not configured to start recordings: "
							+ auth.getLoginName());
			} catch (DirectoryException e) {
				throw new NotAuthorizedException("Could not find the user: " + auth.getLoginName(), e);
			}

		}
	}

	@Override
	public void execute(Authentication auth, HttpServletRequest req, HttpServletResponse resp, Parameters params,
			StringBuilder sb) throws Exception {
		String sMeetingID = params.getNotEmptyStringParameter("meetingid");
		String sDisplayMeetingID = params.getNotEmptyStringParameter("dialnumber", null);
		String sName = params.getNotEmptyStringParameter("name", null);
		String sDescription = params.getNotEmptyStringParameter("description", null);
		IRecordedMeeting.RecordingVisibility recordingVisibility = params.getEnumParameter(
				IRecordedMeeting.RecordingVisibility.class, "visibility", null);

		if (recordingVisibility == null) {
			// With no "visibility" parameter, the "recording.recordingprivatebydefault" setting
			// decides; when the setting is absent it falls back to false, which gives PUBLIC.
			boolean bRecordingPrivate = Helper.Tools.getSettingMgr().getPropertyAsBoolean("recording",
					"recordingprivatebydefault", false);
			recordingVisibility = bRecordingPrivate ? IRecordedMeeting.RecordingVisibility.PRIVATE
					: IRecordedMeeting.RecordingVisibility.PUBLIC;
		}

		String[] categories = null;
		String sCategories = params.getNotEmptyStringParameter("category", null);
		if (null != sCategories) {
			// Both ';' and ',' separate categories, and StringTokenizer skips empty tokens, so "a;
			// b,,c" gives ["a", "b", "c"].
			StringTokenizer tz = new StringTokenizer(sCategories, ";,");

			int count = tz.countTokens();
			categories = new String[count];

			for (int i = 0; i < count; ++i) {
				categories[i] = tz.nextToken().trim();
			}
		}

		String sAccessPIN = params.getNotEmptyStringParameter("accesspin", null);
		String sOwnerPIN = params.getNotEmptyStringParameter("ownerpin", null);

		// 'ownerpin' parameter can be specified without user being authenticated; otherwise user login is required
		char[] ownerPIN;
		char[] accessPIN;

		// A request without an owner PIN must come from a logged-in user; a guest can proceed only
		// by supplying one.
		if (null == sOwnerPIN && !auth.isValidUser())
			throw new NotAuthenticatedException("User login is required to access requested functionality");

		if (null == sOwnerPIN && null == sAccessPIN) {
			accessPIN = null;
			ownerPIN = null;
		} else {
			// The PINs arrive encrypted, and the requested session ID is the decryption key, so a
			// request carrying either PIN must include a session ID that matches the one used to
			// encrypt them.
			String sKey = req.getRequestedSessionId();
			if (null == sKey) {
				throw new InternalServerErrorException("HTTP session is required");
			}

			IEncryptor encryptor = Helper.Tools.getEncryptor();
			ownerPIN = null != sOwnerPIN ? encryptor.decryptToCharArray(sKey, sOwnerPIN) : null;
			accessPIN = null != sAccessPIN ? encryptor.decryptToCharArray(sKey, sAccessPIN) : null;
		}

		IMeeting meeting = Helper.Tools.getMeetingMgr().getMeeting(sMeetingID);
		if (null != meeting) {
			if (meeting.isRecordingAllowed()) {
				// The name falls back from the request, to the meeting name, to the meeting ID.
				if (null == sName) {
					sName = meeting.getName();
					if (null == sName) {
						sName = meeting.getID();
					}
				}
				String sOrganizationID = meeting.getOrganizationID();
				String sUserID;
				// When the meeting has no organization, the recording belongs to the caller's
				// organization and user.
				if (null == sOrganizationID) {
					sOrganizationID = auth.getOrganizationID();
					sUserID = auth.getUserID();
				} else {
					String sUserOrgID = auth.getOrganizationID();
					// For a caller from another organization, an owner PIN marks a guest-started
					// recording with no user; otherwise the meeting owner becomes the user, and a
					// meeting without an owner is refused.
					if (null != sUserOrgID && !sOrganizationID.equals(sUserOrgID)) {
						if (null != ownerPIN) {
							// Recording is started by a guest
							sUserID = null;
						} else {
							sUserID = meeting.getOwnerID();
							if (null == sUserID) {
								throw new NotAuthorizedException(
										"Cannot start recording - meeting belongs to a different organization");
							}
						}
					} else {
						// This also covers callers whose organization is null.
						sUserID = auth.getUserID();
					}
				}

				// Duration limit, rate and participant PIN come from the meeting itself, not from
				// the request.
				IRecordedMeeting recording = Helper.Tools.getRecordingMgr().startRecording(sMeetingID, sDisplayMeetingID,
						sName, sDescription, sOrganizationID, sUserID, meeting.getMaxRecordingDuration(),
						RecordingRate.getByRateInt(meeting.getRecordingRate()), recordingVisibility, categories,
						accessPIN, ownerPIN, meeting.getParticipantPIN());
				Helper.buildRecordingInfoXML(sb, recording, null, false);
			} else {
				throw new RecordingDisabledException("Recording functionality is not allowed for this meeting");
			}
		} else {
			throw new MeetingNotFoundException("No meeting with specified ID: " + sMeetingID);
		}
	}

	@Override
	public int[] getPublicErrorCodes() {
		return new int[] { 1070, 3000, 3005, 3013, 13500, 13503, 13504, 13517, 13513, 13511, 13512, 13514, 13510 };
	}
}
