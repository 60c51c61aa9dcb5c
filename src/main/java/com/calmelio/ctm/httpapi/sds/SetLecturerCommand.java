/*
 * Moderator command that makes one participant the lecturer of a meeting, optionally muting,
 * through the call-control manager.
 */
package com.calmelio.ctm.httpapi.sds;

import com.calmelio.ctm.httpapi.Authentication;
import com.calmelio.ctm.httpapi.Parameters;
import com.calmelio.ctm.meetings.ICallControlMgr;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SetLecturerCommand extends AbstractModerationCommand {

	@Override
	public void execute(Authentication auth, HttpServletRequest req, HttpServletResponse resp, Parameters params,
			StringBuilder sb) throws Exception {
		String sMeetingID = params.getNotEmptyStringParameter("meetingid");
		String sParticipant = params.getNotEmptyStringParameter("participant");
		// Muting is on unless the request sets "mute".
		boolean bMute = params.getBoolParameter("mute", true);
		ICallControlMgr callControlMgr = Helper.Tools.getCallControlMgr();
		// The participant string goes through buildParticipantList with both flags false, and only
		// the first entry of the result is used.
		callControlMgr.setLecturer(sMeetingID, Helper.buildParticipantList(sParticipant, false, false)[0], bMute);
	}

	@Override
	public int[] getPublicErrorCodes() {
		return new int[] { 3000, 3005, 3013, 5037, 5082, 6000 };
	}
}
