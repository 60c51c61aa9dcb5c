/*
 * Authorizes participant-level session commands in two stages: first the meeting, then an optional
 * match between the session's CUID attribute and the participant named by the request. The
 * constructor flag turns the second stage on. Subclasses choose which parameter names the
 * participant by overriding getParticipantID, which both authorizeRequest and their execute code
 * can call.
 */
package com.calmelio.ctm.httpapi.sds;

import com.calmelio.ctm.httpapi.AbstractSessionCommand;
import com.calmelio.ctm.httpapi.Authentication;
import com.calmelio.ctm.httpapi.Parameters;
import com.calmelio.ctm.httpapi.errors.HttpAPIException;
import com.calmelio.ctm.httpapi.errors.NotAuthorizedException;
import com.calmelio.ctm.meetings.IMeeting;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class AbstractParticipantCommand extends AbstractSessionCommand {
	/**
	 * Fixed per instance; when true, a CUID session attribute is required and must match the
	 * participant ID.
	 */
	private final boolean m_bCheckCUID;
	
	protected AbstractParticipantCommand(boolean bCheckCUID) {
		m_bCheckCUID = bCheckCUID;
	}

	@Override
	public void authorizeRequest(Authentication auth, HttpServletRequest req, HttpServletResponse resp, Parameters params) throws Exception {
		String sMeetingID = params.getNotEmptyStringParameter("meetingid");
		// Without a meeting login the request still passes if the meeting exists and has no
		// password. An unknown ID gives 3000.
		if (!auth.isValidMeeting(sMeetingID, false)) {
			IMeeting meeting = Helper.Tools.getMeetingMgr().getMeeting(sMeetingID);
			if (null == meeting) {
				throw new HttpAPIException(3000, "No meeting with specified ID: " + sMeetingID);
			}
			if (meeting.isPasswordProtected()) {
				throw new HttpAPIException(3005, "Meeting login is required");
			}
		}
		if (m_bCheckCUID) {
			String sExistingCUID = (String)auth.getAttribute("CUID");
			if (null == sExistingCUID) {
				throw new HttpAPIException(3005, "Participant login is required");
			}
			// The match ignores case, so a stored CUID of ABC matches a request value of abc.
			if (!sExistingCUID.equalsIgnoreCase(getParticipantID(params))) {
				throw new NotAuthorizedException("Another participant is already logged in to a meeting");
			}
		}
	}

	@Override
	public int[] getPublicErrorCodes() {
		return new int[] { 1070, 3000, 3005, 5037 };
	}
	
	/**
	 * Reads the required cuid parameter. Overriding it changes both the authorization match and
	 * the participant that execute targets.
	 */
	protected String getParticipantID(Parameters params) throws Exception {
		return params.getNotEmptyStringParameter("cuid");
	}
}
