package com.calmelio.ctm.httpapi.sds;

import com.calmelio.ctm.conference.IParticipant;
import com.calmelio.ctm.httpapi.AbstractUserCommand;
import com.calmelio.ctm.httpapi.Authentication;
import com.calmelio.ctm.httpapi.Parameters;
import com.calmelio.ctm.httpapi.XmlTags;
import com.calmelio.ctm.meetings.ICallControlMgr;
import com.calmelio.ctm.meetings.IMeeting;
import com.calmelio.ctm.meetings.IMeetingMgr;
import com.calmelio.ctm.meetings.errors.MeetingNotFoundException;
import com.calmelio.ctm.meetings.errors.MeetingNotRunningException;
import com.calmelio.ctm.util.StringUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Implements the "find meeting" HttpAPI command that searches for meetings by
 * participant addresses. The search can take a while with a lot of active
 * conferences, because it separately calls every meeting to enumerate all the
 * participants for each one.
 */
public class FindMeetingByParticipantCommand extends AbstractUserCommand {
	/**
	 * Scans every meeting's participants for a calling address equal to any requested address,
	 * with or without the participant's dial-string prefix. An empty address list never matches
	 * and ends in MeetingNotFoundException.
	 */
	public void execute(Authentication auth, HttpServletRequest req, HttpServletResponse resp, Parameters params, StringBuilder sb) throws Exception {
		String[] addresses = params.getStringParameters("address");
		String meetingID = null;
		boolean ambiguous = false;
		ICallControlMgr callControlMgr = Helper.Tools.getCallControlMgr();
		IMeetingMgr meetingMgr = Helper.Tools.getMeetingMgr();
		for (String id: meetingMgr.listMeetingIDs()) {
			// MeetingNotFoundException or MeetingNotRunningException from this meeting skips only
			// this meeting, not the whole search.
			try {
				for (IParticipant participant: callControlMgr.listParticipants(id)) {
					// test whether the calling ID matches any of the addresses
					String callingAddress = participant.getCallingAddress();
					// Participants without a calling address are never matched.
					if (null != callingAddress) {
						// check also without dial-string prefix
						String shortAddress = null;
						String dialStrPrefix = participant.getDialStringPrefix();
						if (null != dialStrPrefix && callingAddress.startsWith(dialStrPrefix)) {
							// Example: prefix "9" and calling address "9123" also match the
							// requested address "123".
							shortAddress = callingAddress.substring(dialStrPrefix.length());
						}
						
						for (String address: addresses) {
							if (address.equals(callingAddress) || null != shortAddress && address.equals(shortAddress)) {
								// ambiguous result?
								if (null != meetingID && !meetingID.equals(id)) {
									ambiguous = true;
									throw new MeetingNotFoundException("Ambiguous search result for participant address: "
																	+ StringUtils.arrayToString(addresses, " | ")
																	+ " (more than one result found)");
								}
								// otherwise we have a valid result for now
								meetingID = id;
							}
						}
					}
				}
			} catch (MeetingNotFoundException e) {
				if (ambiguous) {
					throw e;
				}
				//silently proceed to the next meeting
			} catch (MeetingNotRunningException e) {
				//silently proceed to next meeting
			}
		}

		// A match whose meeting can no longer be fetched is reported the same as no match.
		if (null != meetingID) {
			IMeeting meeting = meetingMgr.getMeeting(meetingID);
			if (null != meeting) {
				sb.append("<meeting");
				XmlTags.addAttribute(sb, "id", meeting.getID());
				String name = meeting.getName();
				// The name attribute is omitted when the meeting has no name.
				if (null != name) {
					XmlTags.addAttribute(sb, "name", meeting.getName());
				}
				sb.append("/>\r\n");
				return;
			}
		}

		throw new MeetingNotFoundException("No results for participant address: "
										+ StringUtils.arrayToString(addresses, " | "));
	}

	public int[] getPublicErrorCodes() {
		return new int[] {
				1060,
				3000
		};
	}
}
