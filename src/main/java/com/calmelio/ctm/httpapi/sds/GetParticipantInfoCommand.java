/*
 * Looks up a meeting, resolves the participant named by the "participant" parameter, asks call
 * control for that participant's current details and writes them as participant XML. The presenter
 * flag given to the XML builder is true whenever the meeting has any presenter, and the
 * forcemainlayout setting, which defaults to false, is passed alongside. An unknown meeting yields
 * error 3000.
 */
package com.calmelio.ctm.httpapi.sds;

import com.calmelio.ctm.conference.IParticipant;
import com.calmelio.ctm.httpapi.Authentication;
import com.calmelio.ctm.httpapi.Parameters;
import com.calmelio.ctm.httpapi.errors.HttpAPIException;
import com.calmelio.ctm.meetings.ICallControlMgr;
import com.calmelio.ctm.meetings.IMeeting;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Implements the "getparticipantinfo" command of HttpAPI. The participant is
 * referenced by non-empty "participant" parameter.
 */
public class GetParticipantInfoCommand extends AbstractParticipantCommand {
	public GetParticipantInfoCommand() {
		super(false);
	}

	public void execute(Authentication auth, HttpServletRequest req, HttpServletResponse resp, Parameters params, StringBuilder sb) throws Exception {
		String sMeetingID = params.getNotEmptyStringParameter("meetingid");
		// Read directly instead of through getParticipantID, so this command always identifies the
		// participant by this parameter.
		String sParticipant = params.getNotEmptyStringParameter("participant");

		IMeeting meeting = Helper.Tools.getMeetingMgr().getMeeting(sMeetingID);
		if (null != meeting) {
			ICallControlMgr callControlMgr = Helper.Tools.getCallControlMgr();

			//participant address or identifier is obligatory
			IParticipant participant = Helper.buildParticipantList(sParticipant, false, false)[0];
			
			// The returned object replaces the one built from the request identifier, so the XML
			// is built from call control's participant data.
			participant = callControlMgr.getParticipantInfo(sMeetingID, participant, true);
			
			Helper.buildParticipantInfoXML(sb, participant, meeting, null != meeting.getPresenter(),
					Helper.Tools.getSettingMgr().getPropertyAsBoolean("callcontrolmgr", "forcemainlayout", false));
		} else {
			throw new HttpAPIException(3000, "No meeting with specified ID: " + sMeetingID);
		}
	}

	public int[] getPublicErrorCodes() {
		return new int[] {
				3000,
				3005,
				5037,
				6000
		};
	}
}
