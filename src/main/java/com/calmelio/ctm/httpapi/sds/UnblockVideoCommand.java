/*
 * Unblocks video for meeting participants on an HTTP moderation request: the meeting ID and
 * participant string are read from the parameters, turned into participant objects and handed to
 * the call control manager in one call.
 */
package com.calmelio.ctm.httpapi.sds;

import com.calmelio.ctm.conference.IParticipant;
import com.calmelio.ctm.httpapi.Authentication;
import com.calmelio.ctm.httpapi.Parameters;
import com.calmelio.ctm.meetings.ICallControlMgr;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UnblockVideoCommand extends AbstractModerationCommand {

	public void execute(Authentication auth, HttpServletRequest req, HttpServletResponse resp, Parameters params, StringBuilder sb) throws Exception {
		String sMeetingID = params.getNotEmptyStringParameter("meetingid");
		// A null default makes participants optional; when it is absent the required single
		// participant parameter is read instead, and bList tells buildParticipantList which form
		// to parse.
		String sParticipants = params.getNotEmptyStringParameter("participants", null);
		boolean bList;
		if (null != sParticipants)
			bList = true;
		else {
			sParticipants = params.getNotEmptyStringParameter("participant");
			bList = false;
		}
		ICallControlMgr callControlMgr = Helper.Tools.getCallControlMgr();
		IParticipant participants[] = Helper.buildParticipantList(sParticipants, false, bList);
		
		// unblock
		callControlMgr.unblockParticipantVideo(sMeetingID, participants);
	}
}
