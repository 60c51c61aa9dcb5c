/*
 * Lets a participant show or hide video frame titles in their personal layout. It follows the same
 * gate as the no-self-see command: the meeting must exist (else 3000) and support personal layouts
 * (else 5080) before call control is asked to apply the flag to the participant built from
 * getParticipantID.
 */
package com.calmelio.ctm.httpapi.sds;

import com.calmelio.ctm.conference.IParticipant;
import com.calmelio.ctm.httpapi.Authentication;
import com.calmelio.ctm.httpapi.Parameters;
import com.calmelio.ctm.httpapi.errors.HttpAPIException;
import com.calmelio.ctm.meetings.IMeeting;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Implements the "enable the video frame title display for the participant layout" request of the HttpAPI.
 */
public class EnableMyVideoFrameTitlesCommand extends AbstractParticipantCommand {
	public EnableMyVideoFrameTitlesCommand() {
		super(true);
	}
	
	public void execute(Authentication auth, HttpServletRequest req, HttpServletResponse resp, Parameters params, StringBuilder sb) throws Exception {
		String sParticipant = getParticipantID(params);
		String sMeetingID = params.getNotEmptyStringParameter("meetingid");
		// Parsed before the meeting is fetched, so a bad boolean is rejected ahead of any meeting
		// or layout error.
		boolean bEnable = params.getBoolParameter("enable");
		
		IMeeting meeting = Helper.Tools.getMeetingMgr().getMeeting(sMeetingID);
		if (null != meeting) {
			if (meeting.isLPPOn()) {
				//participant address or identifier is obligatory
				IParticipant participant = Helper.buildParticipantList(sParticipant, false, false)[0];
				// A null layout ID is passed together with the participant, matching the other
				// per-participant layout commands.
				Helper.Tools.getCallControlMgr().enableVideoFrameTitle(sMeetingID, null, participant, bEnable);
			} else {
				throw new HttpAPIException(5080,
						"Personal layouts are not available for this meeting");
			}
		} else {
			throw new HttpAPIException(3000, "No meeting with specified ID" + sMeetingID);
		}
	}

	public int[] getPublicErrorCodes() {
		return new int[] {
				1070,
				3000,
				3005,
				5037,
				5080
		};
	}
}
