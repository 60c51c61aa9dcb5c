/*
 * Mutes one media channel of one participant by sending a MuteParticipantRequest directly to the
 * conference control server, rather than through the call control manager. execute passes true to
 * performMute, whose mute flag lets the same path send an unmute. The request combines the
 * meeting's conference GID, the participant's PID and the channel type. It also carries a channel
 * direction that is the reverse of the one requested.
 */
package com.calmelio.ctm.httpapi.sds;

import com.calmelio.ctm.conference.IMediaChannel;
import com.calmelio.ctm.conference.IParticipant;
import com.calmelio.ctm.conference.errors.ConferenceException;
import com.calmelio.ctm.httpapi.Authentication;
import com.calmelio.ctm.httpapi.Parameters;
import com.calmelio.ctm.httpapi.errors.InvalidParameterException;
import com.calmelio.ctm.meetings.ICallControlMgr;
import com.calmelio.ctm.meetings.IMeeting;
import com.calmelio.ctm.meetings.errors.MeetingNotFoundException;
import com.calmelio.ctm.meetings.errors.MeetingNotRunningException;
import com.calmelio.ctm.scopia.xmlapi.actions.MuteParticipantRequest;
import com.calmelio.ctm.servers.XMLServerControl;
import com.calmelio.ctm.servers.sds.ServerPool;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Used to mute a particular media channel over the HTTP API.
 * 
 */
public class MuteMediaChannelCommand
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
		performMute(params, true);
	}

	protected void performMute(Parameters params, boolean mute)
		throws Exception
	{
		String sMeetingID = params.getNotEmptyStringParameter("meetingid");
		String sParticipant = params.getNotEmptyStringParameter("participant");
		String sChannel = params.getNotEmptyStringParameter("channel");
		String sDirection = params.getNotEmptyStringParameter("direction");

		ICallControlMgr callControlMgr = Helper.Tools.getCallControlMgr();
		IParticipant[] participants = Helper.buildParticipantList(sParticipant, false, false);
		// The meeting must exist and must have a conference GID, meaning a live conference
		// session; otherwise MeetingNotFoundException or MeetingNotRunningException is thrown.
		IMeeting meeting = Helper.Tools.getMeetingMgr().getMeeting(sMeetingID);
		if (null != meeting)
		{
			String sConfGID = meeting.getConfGID();
			if (null != sConfGID)
			{
				// The participant's PID, which identifies the participant in the mute request,
				// comes from the call control manager's participant info.
				IParticipant participant = callControlMgr.getParticipantInfo(sMeetingID, participants[0], false);
				final MuteParticipantRequest request = new MuteParticipantRequest();
				request.setConfGID(sConfGID);
				request.setPID(participant.getPID());
				request.setChannelMediaType(sChannel);
				// The requested direction is from the participant's side, the MCU channel direction is the opposite
				if (sDirection.equalsIgnoreCase("in"))
				{
					request.setChannelDirection(IMediaChannel.Direction.Out.toString());
				}
				else if (sDirection.equalsIgnoreCase("out"))
				{
					request.setChannelDirection(IMediaChannel.Direction.In.toString());
				}
				else
				{
					// Any direction other than in or out, compared ignoring case, is rejected;
					// this check runs only after the meeting and participant lookups.
					throw new InvalidParameterException("direction");
				}
				request.setMute(mute);
				// Both casts require the concrete ServerPool and XMLServerControl types; any other
				// implementation would fail with ClassCastException.
				ServerPool serverPool = (ServerPool)Helper.Tools.getServerPool();
				XMLServerControl serverControl = (XMLServerControl)serverPool.getConferenceControl();
				serverControl.send(request, ConferenceException.class);
			}
			else
			{
				throw new MeetingNotRunningException("No conference session for meeting " + sMeetingID);
			}
		}
		else
		{
			throw new MeetingNotFoundException("No meeting with specified ID: " + sMeetingID);
		}
	}
}
