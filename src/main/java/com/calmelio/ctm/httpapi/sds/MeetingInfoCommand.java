package com.calmelio.ctm.httpapi.sds;

import com.calmelio.ctm.conference.ICallStatus;
import com.calmelio.ctm.conference.IParticipant;
import com.calmelio.ctm.httpapi.Authentication;
import com.calmelio.ctm.httpapi.Parameters;
import com.calmelio.ctm.meetings.IMeeting;
import com.calmelio.ctm.meetings.errors.MeetingNotFoundException;
import com.calmelio.ctm.meetings.sds.CallStatus;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Used to retrieve all connectivity information needed for successful connection (meeting/conference status, and
 * gateway information) for a meeting over the HTTP API.
 */
public class MeetingInfoCommand
		extends AbstractParticipantCommand
{
	public MeetingInfoCommand()
	{
		super(false);
	}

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

		IMeeting meeting = Helper.Tools.getMeetingMgr().getMeeting(sMeetingID);
		if (null != meeting)
		{
			boolean bIncludePersonalLayout = false;
			// Optional. Personal layout is included only for a participant whose call is connected
			// to the master MCU.
			String sParticipant = params.getNotEmptyStringParameter("cuid", null);
			if (null != sParticipant)
			{
				// participant is logged in, check if connected to MCU to determine personal layout inclusion
				IParticipant participant = Helper.buildParticipantList(sParticipant, false, false)[0];
				IParticipant paricipantInfo = Helper.Tools.getCallControlMgr().getParticipantInfo(sMeetingID, participant, false);

				// A participant unknown to call control just leaves personal layout off.
				if (null != paricipantInfo)
				{
					ICallStatus status = paricipantInfo.getCallStatus();
					// The cast requires the call status to be a CallStatus; any other
					// implementation throws ClassCastException.
					bIncludePersonalLayout = ((CallStatus)status).isConnectedToMasterMCU();
				}
			}

			// The mobile-guest flag is set only for non-users on mobile requests. Operator mode is
			// on whenever "operator" is present, whatever its value.
			Helper.buildMeetingInfoXML(sb, meeting, auth.getOrganizationID(), null, false, true, bIncludePersonalLayout, !auth.isValidUser() && Helper.isMobileRequest(req), null != params.getStringParameter("operator", null));
		}
		else
		{
			throw new MeetingNotFoundException("No meeting with specified ID: " + sMeetingID);
		}
	}
}
