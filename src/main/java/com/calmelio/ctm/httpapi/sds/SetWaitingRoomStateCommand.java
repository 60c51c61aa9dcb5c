/*
 * Moderator command that turns a meeting's waiting room on or off, through the call-control
 * manager.
 */
package com.calmelio.ctm.httpapi.sds;

import com.calmelio.ctm.httpapi.Authentication;
import com.calmelio.ctm.httpapi.Parameters;
import com.calmelio.ctm.meetings.ICallControlMgr;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SetWaitingRoomStateCommand extends AbstractModerationCommand {

	@Override
	public void execute(Authentication auth, HttpServletRequest req, HttpServletResponse resp, Parameters params,
			StringBuilder sb) throws Exception {
		String sMeetingID = params.getNotEmptyStringParameter("meetingid");
		// Unlike the other boolean reads in these commands, no default is given here, so the
		// request supplies the state.
		boolean bWaiting = params.getBoolParameter("waiting");
		ICallControlMgr callControlMgr = Helper.Tools.getCallControlMgr();
		callControlMgr.setWaitingRoomState(sMeetingID, bWaiting);
	}
}
