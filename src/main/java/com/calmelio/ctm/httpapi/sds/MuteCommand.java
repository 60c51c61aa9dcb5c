package com.calmelio.ctm.httpapi.sds;

import com.calmelio.ctm.conference.IParticipant;
import com.calmelio.ctm.httpapi.Authentication;
import com.calmelio.ctm.httpapi.Parameters;
import com.calmelio.ctm.meetings.ICallControlMgr;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Used to mute one or many participants over the HTTP API.
 * Two parameters are possible: either a single participant or a participants list (with a parameter list).
 * 
 */
public class MuteCommand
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
		// "participants" takes priority, and "participant" is read only when it is absent.
		String sParticipants = params.getNotEmptyStringParameter("participants", null);
		boolean bList;
		if (null != sParticipants)
		{
			bList = true;
		}
		else
		{
			sParticipants = params.getNotEmptyStringParameter("participant");
			bList = false;
		}
		ICallControlMgr callControlMgr = Helper.Tools.getCallControlMgr();
		// bList tells the parser whether the string holds a list or a single participant.
		IParticipant[] participants = Helper.buildParticipantList(sParticipants, false, bList);
		callControlMgr.muteParticipants(sMeetingID, participants);
	}
}
