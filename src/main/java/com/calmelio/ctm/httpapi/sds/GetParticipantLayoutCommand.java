/*
 * Reports the personal layout a participant currently sees. The meeting must exist (else 3000) and
 * support personal layouts (else 5080). Call control then returns the participant's layout, which
 * is accepted as personal if its ID matches none of the meeting's own video layouts, or if it is
 * the main layout while forcemainlayout is on. An accepted layout is marked Personal and written
 * as XML; any other layout raises error 5080.
 */
package com.calmelio.ctm.httpapi.sds;

import com.calmelio.ctm.conference.IParticipant;
import com.calmelio.ctm.conference.Layout;
import com.calmelio.ctm.httpapi.Authentication;
import com.calmelio.ctm.httpapi.Parameters;
import com.calmelio.ctm.httpapi.errors.HttpAPIException;
import com.calmelio.ctm.meetings.ICallControlMgr;
import com.calmelio.ctm.meetings.IMeeting;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Implements the "getparticipantlayout" command of HttpAPI. The participant is
 * referenced by the <code>cuid</code> parameter if present, otherwise by the
 * <code>participant</code> parameter.
 */
public class GetParticipantLayoutCommand extends AbstractParticipantCommand {
	public GetParticipantLayoutCommand() {
		super(false);
	}

	public void execute(Authentication auth, HttpServletRequest req, HttpServletResponse resp, Parameters params, StringBuilder sb) throws Exception {
		String sMeetingID = params.getNotEmptyStringParameter("meetingid");
		// The null default makes cuid optional; when it is present, it wins and the participant
		// parameter is never read.
		String sCUID = params.getNotEmptyStringParameter("cuid", null);

		// participant address or identifier is obligatory
		String sParticipant = (null != sCUID ? sCUID : params.getNotEmptyStringParameter("participant"));

		IMeeting meeting = Helper.Tools.getMeetingMgr().getMeeting(sMeetingID);
		if (null != meeting) {
			if (meeting.isLPPOn()) {
				IParticipant participant = Helper.buildParticipantList(sParticipant, false, false)[0];

				ICallControlMgr callControlMgr = Helper.Tools.getCallControlMgr();
				Layout layout = callControlMgr.getParticipantLayout(sMeetingID, participant);
				// The check below relies on && binding tighter than ||: the layout passes if the
				// meeting has no video layout with this ID, or if the ID equals the main layout
				// and forcemainlayout is true.
				String sLayoutID = layout.getID();
				
				// check whether the layout is personal
				if (null == meeting.getVideoLayout(sLayoutID)
						|| Layout.MAIN_VIDEO_LAYOUT.equals(sLayoutID) 
							&& Helper.Tools.getSettingMgr().getPropertyAsBoolean("callcontrolmgr", "forcemainlayout", false)) {
					// The role is set on the layout returned by call control before the XML is
					// built from it, so the output reports the Personal role.
					layout.setVideoRole(Layout.VideoRole.Personal);

					// A cuid-based request reports the layout under the fixed name "personal",
					// while a participant-based one uses the layout's own ID.
					if (null != sCUID) {
						Helper.buildLayoutInfoXML(sb, "personal", layout);
					} else {
						Helper.buildLayoutInfoXML(sb, layout.getID(), layout);
					}
				} else {
					throw new HttpAPIException(5080,
							"Participant is not in a personal layout");
				}
			} else {
				throw new HttpAPIException(5080,
						"Personal layouts are not available for meeting " + sMeetingID);
			}
		} else {
			throw new HttpAPIException(3000, "No meeting with specified ID: " + sMeetingID);
		}
	}

	public int[] getPublicErrorCodes() {
		return new int[] {
				3000,
				3005,
				5037,
				5080,
				6000
		};
	}
}
