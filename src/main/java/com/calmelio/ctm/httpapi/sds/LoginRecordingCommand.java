/*
 * Grants access to a recorded meeting. authorizeRequest runs the inherited checks, requires a
 * configured server and applies the guest policy for recordings. execute looks up the recording,
 * enforces its access PIN for anyone but the owner and requires a completed recording. It then
 * issues a ticket and writes the recording XML. An unknown ID is reported as missing recording
 * support when no recording server exists, and as not found otherwise.
 */
package com.calmelio.ctm.httpapi.sds;

import com.calmelio.ctm.directory.GlobalSettings;
import com.calmelio.ctm.httpapi.AbstractSessionCommand;
import com.calmelio.ctm.httpapi.Authentication;
import com.calmelio.ctm.httpapi.Parameters;
import com.calmelio.ctm.httpapi.errors.ConfigurationException;
import com.calmelio.ctm.httpapi.errors.HttpAPIException;
import com.calmelio.ctm.httpapi.errors.InternalServerErrorException;
import com.calmelio.ctm.httpapi.errors.NotAuthenticatedException;
import com.calmelio.ctm.recording.IRecordedMeeting;
import com.calmelio.ctm.recording.errors.RecordedMeetingNotFoundException;
import com.calmelio.ctm.recording.errors.RecorderNotAvailableException;
import com.calmelio.ctm.recording.errors.RecordingNotCompletedException;
import com.calmelio.ctm.servers.IServer;
import com.calmelio.ctm.util.StringUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LoginRecordingCommand extends AbstractSessionCommand
{
	@Override
	public void authorizeRequest(Authentication auth, HttpServletRequest req, HttpServletResponse resp, Parameters params)
			throws Exception
	{
		super.authorizeRequest(auth, req, resp, params);

		// settings/configured defaults to false, so a server without it rejects every request.
		if (!Helper.Tools.getSettingMgr().getPropertyAsBoolean("settings", "configured", false)) {
			throw new ConfigurationException("Server has not been properly configured yet");
		}

		if (!auth.isValidUser()) {
			// need to check server settings to see if guests are supported
			GlobalSettings settings = Helper.Directory.getAuthorizationSettings(auth.getOrganizationID());
			if (!settings.getAllowGuestsAccessWatchRecording()) {
				throw new NotAuthenticatedException("Guests are not configured to watch recordings");
			}
		}
	}

	@Override
	public void execute(Authentication auth, HttpServletRequest req, HttpServletResponse resp, Parameters params,
			StringBuilder sb) throws Exception
	{
		String sRecordingID = params.getNotEmptyStringParameter("recordingid");
		IRecordedMeeting recording = Helper.Tools.getRecordingMgr().getRecordingInfo(sRecordingID);
		if (null != recording) {
			String sPIN = recording.getAccessPIN();
			// A recording with no PIN, or a request from its owner, skips the PIN check.
			if (null != sPIN) {
				String ownerID = recording.getOwnerID();
				if (null == ownerID || !ownerID.equals(auth.getUserID())) {
					String sAccessPIN = params.getStringParameter("accesspin", null);
					// The PIN arrives encrypted with the requested session ID as key. Without a
					// session ID, a session is ensured before the request fails.
					if (null != sAccessPIN) {
						// decrypt the access PIN, using the session ID specific to this
						// request
						String sKey = req.getRequestedSessionId();
						if (null == sKey) {
							ensureSession(req, auth);
							throw new InternalServerErrorException("HTTP session is required");
						}
						sAccessPIN = Helper.Tools.getEncryptor().decrypt(sKey, sAccessPIN);
					}

					// On a mismatch, a session is ensured and the request fails with 13502.
					if (!StringUtils.compare(sAccessPIN, sPIN)) {
						ensureSession(req, auth);
						throw new HttpAPIException(13502, "Invalid recording access PIN");
					}
				}
			}

			// The PIN check runs first, so an unfinished recording with a wrong PIN still reports
			// 13502.
			if (recording.getRecordingStatus() != IRecordedMeeting.RecordingStatus.COMPLETED) {
				throw new RecordingNotCompletedException("Recording is not completed yet");
			}

			String ticket = Helper.Tools.getRecordingMgr().generateTicket(sRecordingID);
			Helper.buildRecordingInfoXML(sb, recording, ticket, true);

			// After success, a session is dropped when Authentication reports that it holds
			// nothing.
			if (auth.isEmpty()) {
				deleteSession(req);
			}
		}
		else {
			if (Helper.Tools.getServerPool().listServers(IServer.Type.RECORDING).isEmpty()) {
				throw new RecorderNotAvailableException("Recording is not configured");
			}
			else {
				throw new RecordedMeetingNotFoundException("No recording with specified ID: " + sRecordingID);
			}
		}
	}

	@Override
	public int[] getPublicErrorCodes()
	{
		return new int[] { 907, 1060, 1070, 1100, 1101, 13502, 13500, 13501, 13507 };
	}
}
