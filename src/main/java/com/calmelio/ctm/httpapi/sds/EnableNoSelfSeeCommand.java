/*
 * Moderator command that switches no-self-see mode for a named meeting layout. It passes
 * meetingid, layoutid and the boolean enable value straight to call control with no participant.
 * Unlike the per-participant variant, it checks neither that the meeting exists nor that personal
 * layouts are supported.
 */
package com.calmelio.ctm.httpapi.sds;

import com.calmelio.ctm.httpapi.Authentication;
import com.calmelio.ctm.httpapi.Parameters;
import com.calmelio.ctm.meetings.ICallControlMgr;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Implements the "enable no-self-see layout mode" command of HttpAPI.
 */
public class EnableNoSelfSeeCommand extends AbstractModerationCommand {
	public void execute(Authentication auth, HttpServletRequest req, HttpServletResponse resp, Parameters params, StringBuilder sb) throws Exception {
		String meetingID = params.getNotEmptyStringParameter("meetingid");
		String layoutID = params.getNotEmptyStringParameter("layoutid");
		boolean enable = params.getBoolParameter("enable");

		ICallControlMgr mgr = Helper.Tools.getCallControlMgr();

		mgr.enableNoSelfSeeLayoutMode(meetingID, layoutID, null, enable);
	}
}
