/*
 * Writes the participants of a known meeting as XML. It fails with error 3000 when the meeting
 * manager has no meeting with the given "meetingid".
 */
package com.calmelio.ctm.httpapi.sds;

import com.calmelio.ctm.conference.IParticipant;
import com.calmelio.ctm.conference.errors.ConferenceNotFoundException;
import com.calmelio.ctm.conference.errors.ConferenceNotStartedException;
import com.calmelio.ctm.httpapi.Authentication;
import com.calmelio.ctm.httpapi.Parameters;
import com.calmelio.ctm.httpapi.errors.HttpAPIException;
import com.calmelio.ctm.meetings.IMeeting;
import com.calmelio.ctm.meetings.errors.MeetingNotRunningException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ListParticipantsCommand extends AbstractParticipantCommand
{
	public ListParticipantsCommand()
	{
		super(false);
	}

	@Override
	public void execute(Authentication auth, HttpServletRequest req, HttpServletResponse resp, Parameters params,
			StringBuilder sb) throws Exception
	{
		String sMeetingID = params.getNotEmptyStringParameter("meetingid");

		// The meeting is fetched first for two reasons: to tell an unknown ID apart, and because
		// the XML builder needs it alongside the participant array.
		IMeeting meeting = Helper.Tools.getMeetingMgr().getMeeting(sMeetingID);
		if (null != meeting) {
			// If the conference is not found, has not started, or the meeting is not running, the
			// exception is absorbed and the response stays empty, so an idle known meeting is not
			// an error.
			try {
				IParticipant[] participants = Helper.Tools.getCallControlMgr().listParticipants(sMeetingID);
				Helper.buildParticipantListXML(sb, participants, meeting);
			} catch (ConferenceNotFoundException e) {
			} catch (ConferenceNotStartedException e) {
			} catch (MeetingNotRunningException e) {
			}
		}
		else
			throw new HttpAPIException(3000, "No meeting with specified ID: "
					+ sMeetingID);
	}
}
