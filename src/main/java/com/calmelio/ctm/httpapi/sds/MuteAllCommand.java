/*
 * Mutes every participant of the meeting named by the meetingid parameter by passing that ID to
 * the call control manager. No participant list is built and nothing is written to the response.
 */
package com.calmelio.ctm.httpapi.sds;

import com.calmelio.ctm.httpapi.Authentication;
import com.calmelio.ctm.httpapi.Parameters;
import com.calmelio.ctm.meetings.ICallControlMgr;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Used to mute all the participants over the HTTP API.
 * 
 */
public class MuteAllCommand
		extends AbstractModerationCommand
{
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.calmelio.ctm.httpapi.ICommand#execute(com.calmelio.ctm.httpapi
	 * .Authentication, javax.servlet.http.HttpServletRequest,
	 * javax.servlet.http.HttpServletResponse, com.calmelio.ctm.httpapi.Parameters,
	 * java.lang.StringBuilder)
	 */
	public void execute(Authentication auth, HttpServletRequest req, HttpServletResponse resp, Parameters params,
			StringBuilder sb) throws Exception
	{
		String sMeetingID = params.getNotEmptyStringParameter("meetingid");
		ICallControlMgr callControlMgr = Helper.Tools.getCallControlMgr();
		callControlMgr.muteAllParticipants(sMeetingID);
	}
}
