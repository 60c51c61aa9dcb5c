package com.calmelio.ctm.httpapi.sds;

import com.calmelio.ctm.conference.IConferenceControl;
import com.calmelio.ctm.httpapi.AbstractSessionCommand;
import com.calmelio.ctm.httpapi.Authentication;
import com.calmelio.ctm.httpapi.Parameters;
import com.calmelio.ctm.httpapi.errors.HttpAPIException;
import com.calmelio.ctm.httpapi.errors.InternalServerErrorException;
import com.calmelio.ctm.httpapi.errors.NotAuthorizedException;
import com.calmelio.ctm.meetings.IMeeting;
import com.calmelio.ctm.meetings.errors.MeetingNotFoundException;
import com.calmelio.ctm.meetings.sds.Meeting;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p>
 * Validates the provided moderator PIN and, if successful, fills the
 * <code>Authentication</code> structure with moderator access rights for the
 * corresponding meeting.
 * </p>
 */
public class LoginModeratorCommand extends AbstractSessionCommand
{
	/**
	 * Only guests on mobile devices are restricted here; users and other guests pass without
	 * checks.
	 */
	@Override
	public void authorizeRequest(Authentication auth, HttpServletRequest req, HttpServletResponse resp, Parameters params) throws Exception
	{
		if (!auth.isValidUser() && Helper.isMobileRequest(req)) {
			if (!Helper.Tools.getSettingMgr().getPropertyAsBoolean("meetingmgr", "mobileguestscancontrolmeeting", false)) {
				throw new NotAuthorizedException("Requested functionality is not authorized for guests access from mobile devices");
			}
		}
	}

	/**
	 * Validates the moderator PIN. If successful, Authentication structure is updated with necessary
	 * operator access rights and information about the corresponding meeting.
	 */
	@Override
	public void execute(Authentication auth, HttpServletRequest req, HttpServletResponse resp, Parameters params,
			StringBuilder sb) throws Exception
	{
		String sMeetingID = params.getNotEmptyStringParameter("meetingid");
		String sEncryptedPIN = params.getNotEmptyStringParameter("pin");

		// The PIN is decrypted with the requested session ID as the key, so a request without one
		// can't be handled.
		String sKey = req.getRequestedSessionId();
		if (null == sKey) {
			throw new InternalServerErrorException("HTTP session is required");
		}

		char[] pin = Helper.Tools.getEncryptor().decryptToCharArray(sKey, sEncryptedPIN);

		IMeeting meeting = Helper.Tools.getMeetingMgr().getMeeting(sMeetingID);
		if (null != meeting) {
			// leader PIN not known yet: verify it against the conference control server
			if (meeting.isLeaderPIN(null)) {
				String sConfGID = meeting.getConfGID();
				if (null != sConfGID && meeting.isModeratorProtected()) {
					IConferenceControl confControl = Helper.Tools.getServerPool().getConferenceControl();
					if (null == confControl) {
						throw new InternalServerErrorException("Requested command is not implemented for this type of deployment (no meeting control server configured)");
					}

					// The PIN is stored only if taking control with it returns without throwing;
					// control is released right after.
					String sControlID = confControl.takeConferenceControl(sConfGID, pin);
					((Meeting)meeting).setLeaderPIN(pin);
					confControl.releaseConferenceControl(sConfGID, sControlID);
				}
			}

			// This runs after the step above, so a PIN stored there passes here.
			if (!meeting.isLeaderPIN(pin)) {
				throw new HttpAPIException(3013, "Invalid moderator PIN");
			}

			// moderator has completely administrative access within the meeting
			auth.setMeeting(sMeetingID, true);

			// The session gets moderator rights only after the PIN has been accepted.
			updateSession(req, auth);
		}
		else {
			throw new MeetingNotFoundException("No meeting with specified ID: " + sMeetingID);
		}
	}

	@Override
	public int[] getPublicErrorCodes()
	{
		return new int[] { 1070, 3000, 3013, 5037 };
	}
}
