/*
 * Unmutes every participant of a meeting: the required meetingid parameter goes directly to
 * unmuteAllParticipants on the call control manager, with no participant selection and no output
 * added to the response buffer.
 */
package com.calmelio.ctm.httpapi.sds;

import com.calmelio.ctm.httpapi.Authentication;
import com.calmelio.ctm.httpapi.Parameters;
import com.calmelio.ctm.meetings.ICallControlMgr;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UnmuteAllCommand extends AbstractModerationCommand {

	public void execute(Authentication auth, HttpServletRequest req, HttpServletResponse resp, Parameters params, StringBuilder sb) throws Exception {
		String sMeetingID = params.getNotEmptyStringParameter("meetingid");
		ICallControlMgr callControlMgr = Helper.Tools.getCallControlMgr();
		callControlMgr.unmuteAllParticipants(sMeetingID);
	}
}
