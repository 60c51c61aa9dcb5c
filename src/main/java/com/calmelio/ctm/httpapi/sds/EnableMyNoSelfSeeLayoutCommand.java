/*
 * Lets a participant switch no-self-see mode in their own personal layout. The meeting is looked
 * up first, and the change is applied only when the meeting exists and has personal layouts turned
 * on (isLPPOn). Otherwise error 3000 or 5080 is thrown. The participant comes from
 * getParticipantID, and the layout ID passed to call control is null.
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
 * Implements the "enable no-self-see layout mode for user" command of HttpAPI.
 */
public class EnableMyNoSelfSeeLayoutCommand extends AbstractParticipantCommand {
	public EnableMyNoSelfSeeLayoutCommand() {
		super(true);
	}
	
	public void execute(Authentication auth, HttpServletRequest req, HttpServletResponse resp, Parameters params, StringBuilder sb) throws Exception {
		String sParticipant = getParticipantID(params);
		String sMeetingID = params.getNotEmptyStringParameter("meetingid");
		// All three parameters are read before the meeting lookup, so a malformed "enable" value
		// fails the request even when the meeting ID is unknown.
		boolean bEnable = params.getBoolParameter("enable");
		
		IMeeting meeting = Helper.Tools.getMeetingMgr().getMeeting(sMeetingID);
		if (null != meeting) {
			if (meeting.isLPPOn()) {
				//participant address or identifier is obligatory
				IParticipant participant = Helper.buildParticipantList(sParticipant, false, false)[0];
				Helper.Tools.getCallControlMgr().enableNoSelfSeeLayoutMode(sMeetingID, null, participant, bEnable);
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
