/*
 * Switches one participant of a running conference to a fixed video codec, keeping the audio and
 * content codecs from the meeting-manager settings. The change is sent to the first CS server in
 * the pool.
 */
package com.calmelio.ctm.httpapi.sds;

import com.calmelio.ctm.conference.errors.ConferenceNotFoundException;
import com.calmelio.ctm.core.settings.ISettingsMgr;
import com.calmelio.ctm.httpapi.Authentication;
import com.calmelio.ctm.httpapi.Parameters;
import com.calmelio.ctm.meetings.IMeeting;
import com.calmelio.ctm.meetings.errors.MeetingNotFoundException;
import com.calmelio.ctm.servers.IServer;
import com.calmelio.ctm.servers.cs.ICSControl;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SwitchToSDVideoCommand extends AbstractParticipantCommand {

	public SwitchToSDVideoCommand() {
		super(true);
	}

	@Override
	public void execute(Authentication auth, HttpServletRequest req, HttpServletResponse resp, Parameters params,
			StringBuilder sb) throws Exception {
		String sMeetingID = params.getNotEmptyStringParameter("meetingid");
		// The CUID is lowercased before it is passed to setClientCodecs.
		String sCUID = params.getNotEmptyStringParameter("cuid").toLowerCase();
		IMeeting meeting = Helper.Tools.getMeetingMgr().getMeeting(sMeetingID);
		if (null != meeting) {
			int iConfID = meeting.getConfID();
			// A negative conference ID means the meeting has no CS conference, which is reported
			// as an error.
			if (iConfID >= 0) {
				ISettingsMgr settings = Helper.Tools.getSettingMgr();
				String sAudioCodec = settings.getProperty("meetingmgr", "audiocodec");
				String sContentCodec = settings.getProperty("meetingmgr", "contentcodec");
				// A fixed value is used for video; only the audio and content codecs come from
				// settings.
				String sVideoCodec = "H264.L13";
				// The first CS is needed
				Iterator iterator = Helper.Tools.getServerPool().listServers(IServer.Type.CS).iterator();
				// Only the first CS server is used; with none in the pool, the command returns
				// without an error or any change.
				if (iterator.hasNext()) {
					IServer server = (IServer) iterator.next();
					((ICSControl) server.getServerControl()).setClientCodecs(iConfID, sCUID, sAudioCodec, sContentCodec,
							sVideoCodec);
				}
			} else {
				throw new ConferenceNotFoundException("Meeting " + sMeetingID + " has no CS conference running");
			}
		} else {
			throw new MeetingNotFoundException("No meeting with specified ID: " + sMeetingID);
		}
	}
}
