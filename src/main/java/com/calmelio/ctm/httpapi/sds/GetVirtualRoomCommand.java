/*
 * Lists the authenticated user's virtual rooms as self-closing virtualroom elements, one per room,
 * each ending in CRLF. Attributes are appended in a fixed order, and optional ones are skipped
 * when their value is null. The service prefix comes from the organization's available meeting
 * types. The meeting and moderator PINs pass through the shared encryptor together with the
 * request's session ID before output. A user missing from the directory fails with error 1104.
 */
package com.calmelio.ctm.httpapi.sds;

import com.calmelio.ctm.conference.RecordingMode;
import com.calmelio.ctm.conference.StreamingMode;
import com.calmelio.ctm.conference.WaitingRoomMode;
import com.calmelio.ctm.directory.DirectoryAgent;
import com.calmelio.ctm.directory.MeetingType;
import com.calmelio.ctm.directory.User;
import com.calmelio.ctm.directory.VirtualRoom;
import com.calmelio.ctm.httpapi.AbstractUserCommand;
import com.calmelio.ctm.httpapi.Authentication;
import com.calmelio.ctm.httpapi.Parameters;
import com.calmelio.ctm.httpapi.XmlTags;
import com.calmelio.ctm.httpapi.errors.HttpAPIException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GetVirtualRoomCommand extends AbstractUserCommand
{
	@Override
	public void execute(Authentication auth, HttpServletRequest req, HttpServletResponse resp, Parameters params,
			StringBuilder sb) throws Exception
	{
		// The directory agent is kept in a local because it serves both the user lookup and the
		// global meeting-type settings read inside the loop.
		DirectoryAgent directoryAgent = Helper.Tools.getDirectoryMgr().getDirectoryAgent(auth.getOrganizationID());
		
		User user = directoryAgent.getUser(auth.getUserID());
		if (null != user) {

			VirtualRoom[] virtualRooms = user.getVirtualRooms();

			// A user whose room array is null gets an empty response rather than an error.
			if (null != virtualRooms) {

				for (VirtualRoom virtualRoom : virtualRooms) {

					sb.append("<virtualroom");

					XmlTags.addAttribute(sb, "id", virtualRoom.getNumber());
					XmlTags.addAttribute(sb, "name", virtualRoom.getName());
					
					String attr = virtualRoom.getMeetingTypeID();
					if (null != attr) {
						
						// Only the first meeting type whose ID equals the room's meeting type ID
						// adds a prefix. An ID that matches none adds no serviceprefix attribute.
						MeetingType[] meetingTypes = directoryAgent.getGlobalSettings().getAvailableMeetingTypes();

						if (null != meetingTypes) {
							for (MeetingType meetingType : meetingTypes) {
								if (attr.equals(meetingType.getID())) {
									XmlTags.addAttribute(sb, "serviceprefix", meetingType.getServicePrefix());
									break;
								}
							}
						}
					}

					attr = virtualRoom.getDescription();
					if (null != attr) XmlTags.addAttribute(sb, "description", attr);
						
					// When a one-time PIN is required, the fixed meeting PIN is withheld, so a
					// room carries either onetimepinrequired or pin, never both.
					if (virtualRoom.isOneTimePINRequired()) XmlTags.addAttribute(sb, "onetimepinrequired", "true");
					else {
						
						attr = virtualRoom.getMeetingPIN();
						if (null != attr)
                            XmlTags.addAttribute(sb, "pin", Helper.Tools.getEncryptor().encrypt(req.getRequestedSessionId(), attr));
					}

					// The moderator PIN is written whether or not a one-time PIN is required.
					attr = virtualRoom.getModeratorPIN();
					if (null != attr)
                        XmlTags.addAttribute(sb, "moderatorpin", Helper.Tools.getEncryptor().encrypt(req.getRequestedSessionId(), attr));
											
					RecordingMode recordingMode = virtualRoom.getRecordingMode();
					if (null != recordingMode) XmlTags.addAttribute(sb, "recordingmode", recordingMode.toString());
					
					StreamingMode streamingMode = virtualRoom.getStreamingMode();
					if (null != streamingMode) XmlTags.addAttribute(sb, "streamingmode", streamingMode.toString());
					
					WaitingRoomMode waitingRoomMode = virtualRoom.getWaitingRoomMode();
					if (null != waitingRoomMode) XmlTags.addAttribute(sb, "waitingroommode", waitingRoomMode.toString());

					sb.append("/>\r\n");
				}
			}
		}
		else
			throw new HttpAPIException(1104, "Cannot find user " + auth.getLoginName()
					+ " in the directory");
	}
	
	@Override
	public int[] getPublicErrorCodes()
	{
		return new int[] { 1060, 1102, 1104 };
	}
}
