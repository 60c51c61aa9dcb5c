/*
 * Locks the participant list of the meeting named by the required meetingid parameter, through the
 * call control manager. Authorization is inherited from AbstractModerationCommand, and nothing is
 * appended to the response buffer.
 */
package com.calmelio.ctm.httpapi.sds;

import com.calmelio.ctm.httpapi.Authentication;
import com.calmelio.ctm.httpapi.Parameters;
import com.calmelio.ctm.meetings.ICallControlMgr;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Locks the participant list of the meeting.
 */
public class LockCommand extends AbstractModerationCommand
{
	/**
	 * Locks the participant list.
	 */
	@Override
	public void execute(Authentication auth, HttpServletRequest req, HttpServletResponse resp, Parameters params,
			StringBuilder sb) throws Exception
	{
		String sMeetingID = params.getNotEmptyStringParameter("meetingid");

		ICallControlMgr callControlMgr = Helper.Tools.getCallControlMgr();
		callControlMgr.lockParticipantList(sMeetingID);
	}
}
