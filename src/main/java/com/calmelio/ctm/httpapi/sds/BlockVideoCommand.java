/*
 * Blocks video for one or more meeting participants after the inherited moderator access check,
 * passing the meeting ID and the built participant array to the call control manager.
 */
package com.calmelio.ctm.httpapi.sds;

import com.calmelio.ctm.conference.IParticipant;
import com.calmelio.ctm.httpapi.Authentication;
import com.calmelio.ctm.httpapi.Parameters;
import com.calmelio.ctm.meetings.ICallControlMgr;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BlockVideoCommand extends AbstractModerationCommand {
	@Override
	public void execute(Authentication auth, HttpServletRequest req, HttpServletResponse resp, Parameters params, StringBuilder sb) throws Exception {
		String sMeetingID = params.getNotEmptyStringParameter("meetingid");
		String sParticipants = params.getNotEmptyStringParameter("participants", null);
		boolean bList;
		// The participants parameter wins when present. Only if it is absent is the single
		// participant parameter read, and then it is required. bList records which one supplied
		// the string.
		if (null != sParticipants) {
			bList = true;
		} else {
			sParticipants = params.getNotEmptyStringParameter("participant");
			bList = false;
		}

		ICallControlMgr callControlMgr = Helper.Tools.getCallControlMgr();
		// The second argument is false here, while the disconnect and call status commands pass
		// true for invitee IDs.
		IParticipant[] participants = Helper.buildParticipantList(sParticipants, false, bList);
		callControlMgr.blockParticipantVideo(sMeetingID, participants);
	}
}
