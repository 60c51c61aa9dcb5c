/*
 * Calls the call control manager's video-frame-title switch with false for the meeting and layout
 * named by the required "meetingid" and "layout" parameters. Nothing is written to the response.
 */
package com.calmelio.ctm.httpapi.sds;

import com.calmelio.ctm.httpapi.Authentication;
import com.calmelio.ctm.httpapi.Parameters;
import com.calmelio.ctm.meetings.ICallControlMgr;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HideVideoFrameTitleCommand extends AbstractModerationCommand
{
	@Override
	public void execute(Authentication auth, HttpServletRequest req, HttpServletResponse resp, Parameters params,
			StringBuilder sb) throws Exception
	{
		String sMeetingID = params.getNotEmptyStringParameter("meetingid");
		String sLayout = params.getNotEmptyStringParameter("layout");

		ICallControlMgr callControlMgr = Helper.Tools.getCallControlMgr();
		callControlMgr.enableVideoFrameTitle(sMeetingID, sLayout, null, false);
	}
}
