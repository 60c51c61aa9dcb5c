/*
 * Shared access check for commands that log a caller into a meeting. checkMeetingAccess turns
 * request parameters and the session into a resolved meeting: it decrypts or extracts a PIN and
 * decides whether a virtual room is meant. It then fetches the meeting from the meeting manager,
 * enforces PIN, streaming, start and lock rules, and may start the meeting. Finally it stores the
 * dial string in the session and returns a MeetingInfo summary. authorizeRequest refuses every
 * request until the server is marked configured, and failures surface as HttpAPIException codes,
 * several after ensureSession.
 */
package com.calmelio.ctm.httpapi.sds;

import com.calmelio.ctm.conference.CallType;
import com.calmelio.ctm.conference.IAlias;
import com.calmelio.ctm.conference.Participant;
import com.calmelio.ctm.core.settings.ISettingsMgr;
import com.calmelio.ctm.directory.User;
import com.calmelio.ctm.directory.VirtualRoom;
import com.calmelio.ctm.encryption.IEncryptor;
import com.calmelio.ctm.httpapi.AbstractSessionCommand;
import com.calmelio.ctm.httpapi.Authentication;
import com.calmelio.ctm.httpapi.Parameters;
import com.calmelio.ctm.httpapi.errors.ConfigurationException;
import com.calmelio.ctm.httpapi.errors.HttpAPIException;
import com.calmelio.ctm.httpapi.errors.InternalServerErrorException;
import com.calmelio.ctm.httpapi.errors.MissingParameterException;
import com.calmelio.ctm.httpapi.errors.NotAuthenticatedException;
import com.calmelio.ctm.meetings.ICallControlMgr;
import com.calmelio.ctm.meetings.IMeeting;
import com.calmelio.ctm.meetings.IMeetingMgr;
import com.calmelio.ctm.meetings.errors.MeetingOneTimePINRequiredException;
import com.calmelio.ctm.meetings.errors.MeetingPasswordException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class AbstractLoginMeetingCommand extends AbstractSessionCommand
{
	/**
	 * Result of checkMeetingAccess: the dial number as requested, the resolved meeting, the
	 * registered user or null, and flags for virtual room, mobile guest and moderator.
	 */
	public static class MeetingInfo
	{
		String getDialNumber()
		{
			return dialNumber;
		}
		
		/**
		 * A virtual room always counts as owned. Otherwise the user's ID must equal the meeting's
		 * owner ID, and a guest (null user) never owns.
		 */
		boolean isOwnedByUser()
		{
			if (isVirtualRoom)
			{
				return true;
			}
			
			if (null != user)
			{
				return user.getID().equals(meeting.getOwnerID());
			}
			
			return false;
		}
		
		boolean isRequestedByMobileGuest()
		{
			return isMobileGuest;
		}

		boolean isRequestedByModerator()
		{
			return isModerator;
		}

		IMeeting getMeeting()
		{
			return meeting;
		}

		User getUser()
		{
			return user;
		}

		MeetingInfo(String dialNumber, IMeeting meeting, User user, boolean isVirtualRoom, boolean isMobileGuest, boolean isModerator)
		{
			this.dialNumber = dialNumber;
			this.meeting = meeting;
			this.user = user;
			this.isVirtualRoom	= isVirtualRoom;
			this.isMobileGuest = isMobileGuest;
			this.isModerator = isModerator;
		}

		String dialNumber;
		
		private boolean isMobileGuest;
		private boolean isModerator;
		private boolean isVirtualRoom;
		private IMeeting meeting;
		private User user;
	}
	
    /* (non-Javadoc)
     * @see com.calmelio.ctm.httpapi.AbstractSessionCommand#authorizeRequest(com.calmelio.ctm.httpapi.Authentication, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, com.calmelio.ctm.httpapi.Parameters)
     */
    @Override
    public void authorizeRequest(Authentication authentication, HttpServletRequest req, HttpServletResponse resp, Parameters parameters) throws Exception
    {
    	super.authorizeRequest(authentication, req, resp, parameters);
    	ISettingsMgr settings = Helper.Tools.getSettingMgr();
		// The property defaults to false, so an unconfigured server rejects every login command
		// with a ConfigurationException.
		if (!settings.getPropertyAsBoolean("settings", "configured", false))
		{
			throw new ConfigurationException("Server has not been properly configured yet");
		}
    }

	
    /**
     * bCheckConference passes a conference check to the meeting manager and, on success, applies
     * the lock check, may start the meeting and stores the E164 attribute. bCheckStreaming
     * requires streaming to be enabled and the meeting to be running or startable. bRandomPIN is
     * passed through to the manager. The method returns a MeetingInfo or throws.
     */
    protected MeetingInfo checkMeetingAccess(Authentication authentication, HttpServletRequest req, HttpServletResponse resp, Parameters parameters, boolean bCheckConference, boolean bCheckStreaming, boolean bRandomPIN) throws Exception
	{
		// See if the meeting is password-protected
		String sEncryptedPIN = parameters.getNotEmptyStringParameter("pin", null);
		String sPIN = null;
		
		IEncryptor encryptor = Helper.Tools.getEncryptor();
		
		if (null != sEncryptedPIN)
		{
			// The PIN arrives encrypted with the requested session ID as key, so it cannot be
			// decrypted without a session cookie.
			String sKey = req.getRequestedSessionId();
			if (null == sKey)
			{
				throw new InternalServerErrorException("HTTP session is required");
			}

			sPIN = encryptor.decrypt(sKey, sEncryptedPIN);
		}

		ISettingsMgr settings = Helper.Tools.getSettingMgr();
		String sPinDelimiter = settings.getProperty("settings", "pindelimiter", "***");

		// Parse meeting ID
		String sDialNumber = parameters.getNotEmptyStringParameter("meetingid", null);
		String sMeetingID = null;
		String sExtra = null;
		String sExtraPIN = null;
		// The number splits before its first * or #. With the default delimiter ***,
		// "1234***9876#" gives meeting ID 1234 and extra "***9876#". The text after the delimiter
		// is then cut at the next * or #, giving extra PIN 9876. An explicitly sent encrypted PIN
		// takes precedence over it.
		if (null != sDialNumber)
		{
			final String[] splitted = sDialNumber.split("(?=[*#])", 2);
			sDialNumber = sMeetingID = splitted[0];
			if (splitted.length > 1)
			{
				sExtra = splitted[1];
				int ind = sExtra.indexOf(sPinDelimiter);
				if (ind >= 0)
				{
					sExtraPIN = sExtra.substring(ind + sPinDelimiter.length());
					sExtraPIN = sExtraPIN.split("(?=[*#])", 2)[0];
					if (null == sPIN)
					{
						sPIN = sExtraPIN;
					}
				}
			}
		}
		
		// Operator PIN and leader PIN strings.
		String sOperatorPIN = null;
		String sLeaderPIN = null;

		// See if we have requested a virtual room
		String orgID = authentication.getOrganizationID();
		// A registered user is loaded only for sessions with a valid user; guests stay null.
		User user;
		if (authentication.isValidUser())
		{
			user = Helper.Directory.getUser(orgID, authentication.getUserID());
		}
		else
		{
			user = null;
		}
		
		boolean bVR = parameters.getBoolParameter("virtualroom", false);
		if (bVR)
		{
			// Virtual rooms are only reachable by a logged-in owner. Any user data is cleared and
			// a session ensured before the 401-style error.
			if (null == user)
			{ // virtual room is only accessible for the owner
				authentication.removeUser(); // being here means the user has no authorization, so the session should not have user data
				ensureSession(req, authentication);
				throw new NotAuthenticatedException("Login is required in order to access requested functionality");
			}

			// try to find the user's virtual room
			VirtualRoom vr = Helper.Directory.getVirtualRoom(user, orgID, sMeetingID);
			if (null == vr)
			{
				if (null != sMeetingID)
				{
					throw new HttpAPIException(3000, "Could not find virtual room with requested ID: " + sMeetingID);
				}
				throw new HttpAPIException(3000, "User has no virtual room configured");
			}

			// When no ID was dialed, the found room supplies the meeting ID and dial number. Its
			// PIN is used only if none came from the request.
			if (null == sMeetingID)
			{
				sMeetingID = vr.getNumber();
				sDialNumber = sMeetingID;
			}
			if (null == sPIN)
			{
				sPIN = vr.getMeetingPIN();
			}
		}
		else if (null != sMeetingID)
		{
			// If not requested explicitly, check that the meeting ID is not actually the ID of a virtual room
			if (null != user)
			{
				// An ID that matches one of the user's rooms is treated as a virtual room even
				// without the virtualroom flag.
				VirtualRoom vr = Helper.Directory.getVirtualRoom(user, orgID, sMeetingID);
				if (null != vr)
				{
					bVR = true;
					if (null == sPIN)
					{
						sPIN = vr.getMeetingPIN();
					}
				}
			}
			else
			{
				String sOperator = parameters.getStringParameter("operator", null);
				if (null != sOperator)
				{
					// Only guests get this parsing. "x; 1111 ;2222" yields operator PIN 1111 and
					// leader PIN 2222, because case 3 falls through into case 2. "x;;2222" yields
					// only the leader PIN, and a value without semicolons yields neither. Blank
					// parts become null.
					String[] operatorArray = sOperator.split(";", 3);
					switch (operatorArray.length)
					{
					case 3:
						sLeaderPIN = operatorArray[2].trim();
						if (0 == sLeaderPIN.length())
						{
							sLeaderPIN = null;
						}
					case 2:
						sOperatorPIN = operatorArray[1].trim();
						if (0 == sOperatorPIN.length())
						{
							sOperatorPIN = null;
						}
					}
				}
			}
		}
		else
		{
			throw new MissingParameterException("meetingid");			
		}
		
		IMeetingMgr meetingMgr = Helper.Tools.getMeetingMgr();

		IMeeting meeting = null;
		// With a PIN, the lookup string joins ID, delimiter and PIN, e.g. 1234 + *** + 9876 gives
		// "1234***9876".
		String sE164 = (null == sPIN) ? sMeetingID : (sMeetingID + sPinDelimiter + sPIN);
		String sOrganization = authentication.getOrganizationAlias();

		boolean mobileGuest = null == user && Helper.isMobileRequest(req);
		// A guest on a mobile device may start a meeting only when
		// meetingmgr.mobileguestscanstartmeeting is true.
		boolean mobileGuestCannotStart = mobileGuest && !settings.getPropertyAsBoolean("meetingmgr", "mobileguestscanstartmeeting", false);
		try
		{
			// The manager's conference check is switched off for mobile guests who may not start
			// meetings and for callers who supplied an operator PIN.
			meeting = meetingMgr.getMeeting(sE164, sOrganization, CallType.MCU, bVR, bRandomPIN, bCheckConference && !mobileGuestCannotStart && null == sOperatorPIN);
		}
		catch (MeetingPasswordException e)
		{
			Exception error = e;
			
			// A retry happens only when no PIN came from any request source. If a registered
			// non-virtual-room caller turns out to be the owner and the meeting has a participant
			// PIN, the meeting is fetched again with that PIN and the error is cleared. Any
			// remaining error, including one from the retry, is rethrown after ensuring a session.
			if (null == sEncryptedPIN && null == sExtraPIN && null == sOperatorPIN)
			{ // no password provided
				try
				{
					if (null != user && null == sPIN && !bVR)
					{ // Meeting owner may connect without providing a password
						meeting = meetingMgr.getMeeting(sE164, sOrganization, CallType.MCU, bVR, bRandomPIN, false);
						if (user.getID().equals(meeting.getOwnerID()))
						{
							char[] chPin = meeting.getParticipantPIN();
							if (null != chPin)
							{
								sPIN = new String(chPin);
								sE164 = sMeetingID + sPinDelimiter + sPIN;
								meeting = meetingMgr.getMeeting(sE164, sOrganization, CallType.MCU, bVR, bRandomPIN, true);
								error = null;
							}
						}
					}
				}
				catch (Exception e2)
				{
					error = e2;
				}
				finally
				{
					if (null != error)
					{ // JSESSIONID should be returned
						ensureSession(req, authentication);
					}
				}
			}
			if (null != error)
			{
				throw error;
			}
		}
		catch (MeetingOneTimePINRequiredException e)
		{
			// For streaming this reads as "not started". Guests must log in (5056). A virtual room
			// rethrows the original exception, and other registered users get 5133.
			if (bCheckStreaming)
			{
				throw new HttpAPIException(3003, "Meeting " + sMeetingID + " has not started yet");
			}
			if (null == user)
			{
				ensureSession(req, authentication);
				throw new HttpAPIException(5056, "User login is required to access meeting configured for one-time PIN", e);
			}
			if (bVR)
			{ // we have a virtual room
				throw e;
			}
			throw new HttpAPIException(5133, "Requested meeting requires one-time PIN. Meeting owner has to connect first and start a meeting", e);
		}		
		
		if (null != meeting)
		{
			String sConfGID = meeting.getConfGID();
			
			// A negative conference ID means the meeting is not running. Streaming then still
			// proceeds when a conference GID exists and at least one participant is connected.
			if (bCheckStreaming)
			{ // Check that streaming is enabled and the meeting is in progress
				if (meeting.isStreamingEnabled())
				{
					if (meeting.getConfID() < 0)
					{ // meeting is not in progress yet
						if (null == sConfGID)
						{
							throw new HttpAPIException(3003, "Meeting " + sMeetingID + " has not started yet");
						}
						
						ICallControlMgr ccMgr = Helper.Tools.getCallControlMgr();
						
						int count = ccMgr.getParticipantCount(meeting.getID());
						
						if (0 == count)
						{
							throw new HttpAPIException(3003, "Meeting " + sMeetingID + " has no participants connected yet");
						}
					}
				}
				else
				{
					throw new HttpAPIException(13001, "Streaming is disabled for meeting " + sMeetingID);
				}
			}
			else if (mobileGuestCannotStart)
			{
				if (null == sConfGID)
				{
					throw new HttpAPIException(3003, "Meeting " + sMeetingID + " has not started yet");
				}
			}
			
			if (meeting.isPasswordProtected())
			{ // if meeting is protected, check the password
				boolean bCheckPIN = true;
				// Without a PIN, a virtual room or the owner adopts the meeting's own participant
				// PIN and skips verification. A guest with an operator PIN has it decrypted with
				// the conference GID as key, and the result is then verified.
				if (null == sPIN)
				{
					if (bVR || (null != user && user.getID().equals(meeting.getOwnerID())))
					{ // owner does not have to provide PIN explicitly
						char[] chPin = meeting.getParticipantPIN();
						if (null != chPin)
						{
							sPIN = new String(chPin);
							bCheckPIN = false;
							sE164 = sMeetingID + sPinDelimiter + sPIN;
						}
					}
					else if (null != sOperatorPIN)
					{
						if (null != sConfGID)
						{
							sPIN = encryptor.decryptFromStorage(sConfGID, sOperatorPIN);
							sE164 = sMeetingID + sPinDelimiter + sPIN;
						}
					}
				}
				if (bCheckPIN)
				{
					if (null == sPIN || !meeting.isParticipantPIN(sPIN.toCharArray()))
					{
						// The message depends on whether the PIN was explicitly supplied. Only the
						// "required" case ensures a session, so the client can retry with a PIN.
						if (null != sEncryptedPIN || null != sExtraPIN)
						{ // the PIN was provided
							throw new HttpAPIException(3005, "Invalid meeting PIN");
						}
						ensureSession(req, authentication);
						throw new HttpAPIException(3005, "Meeting PIN is required");
					}
				}
			}
			
			String sNormalizedMeetingID = meeting.getID();
			if (bCheckConference || bCheckStreaming)
			{ // Check that the meeting is not locked and is in progress
				if (meeting.isLocked())
				{
					throw new HttpAPIException(4010, "Meeting " + sMeetingID + " is locked");
				}

				// meeting is not in progress yet - start it on behalf of the organization
				int iConfID = (bCheckStreaming) ? meeting.getStreamConfID() : meeting.getConfID();
				if (iConfID < 0)
				{
					Participant caller = new Participant();
					caller.setDialString(sE164);
					caller.setOrganization(sOrganization);

					meetingMgr.startMeeting(sNormalizedMeetingID, caller, bCheckStreaming);
				}
			}
			if (bCheckConference)
			{
				// Extras are kept after the normalized meeting ID, with their PIN corrected. If
				// the dialed extra was "***0000#" and the PIN in use is 9876, the stored value is
				// ID + "***9876#". An extra "#55" without a PIN becomes "#55***9876".
				if (null != sExtra)
				{ // there may be extra parameters in the call string
					if (null != sExtraPIN)
					{ // if there was extra PIN prefix
						if (!sExtraPIN.equals(sPIN))
						{ // prefix does not match the PIN specified - replace
							sExtra = sExtra.replace(sPinDelimiter + sExtraPIN, sPinDelimiter + sPIN);
						}
					}
					else if (null != sPIN)
					{ // There was no extra PIN in the URL but a valid PIN exists
						sExtra += sPinDelimiter + sPIN;
					}

					authentication.setAttribute(IAlias.Type.E164.toString(), sNormalizedMeetingID + sExtra);
				}
				else
				{
					authentication.setAttribute(IAlias.Type.E164.toString(), sE164);
				}
			}
			
			boolean isModerator = false;
			// Only guests can hold a leader PIN here. It grants moderator status when the meeting
			// is moderator-protected, a conference GID exists, and the PIN decrypted with that GID
			// matches the leader PIN.
			if (meeting.isModeratorProtected() && null != sLeaderPIN)
			{
				if (null != sConfGID)
				{
					char[] chPIN = encryptor.decryptFromStorageToCharArray(sConfGID, sLeaderPIN);
					if (meeting.isLeaderPIN(chPIN))
					{
						isModerator = true;
					}
				}
			}
			
			return new MeetingInfo(sDialNumber, meeting, user, bVR, mobileGuest, isModerator);
		}
		// Reached when the meeting manager returned no meeting for the lookup string.
		throw new HttpAPIException(3000, "No meeting with specified ID: " + sMeetingID);
	}
}
