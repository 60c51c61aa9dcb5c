/*
 * Drives an ICM server on top of the SCOPIA control by building XML API requests (create
 * conference, invite participant, retrieve conference, set recording status, retrieve server
 * version), sending them through the inherited send method and mapping the replies back into
 * participant and conference objects. Outgoing participant protocols pass through
 * normalizeProtocol before a request is built, and server replies are matched back to the caller's
 * participants by calling address in buildInvitedParticipantList. Server error codes are turned
 * into the exception type a caller asks for by the two translateError overrides.
 * checkServerVersion records the server's version and edition and rejects the server when a
 * minimum version is set and not met.
 */
package com.calmelio.ctm.servers.icm;

import com.calmelio.ctm.authentication.errors.AccountNotLicensedException;
import com.calmelio.ctm.conference.Alias;
import com.calmelio.ctm.conference.Capability;
import com.calmelio.ctm.conference.Conference;
import com.calmelio.ctm.conference.IAlias;
import com.calmelio.ctm.conference.ICallStatus;
import com.calmelio.ctm.conference.ICapabilities;
import com.calmelio.ctm.conference.ICapability;
import com.calmelio.ctm.conference.IConference;
import com.calmelio.ctm.conference.IParticipant;
import com.calmelio.ctm.conference.Layout;
import com.calmelio.ctm.conference.Participant;
import com.calmelio.ctm.conference.errors.ConferenceDialNumberUnknownException;
import com.calmelio.ctm.conference.errors.ConferenceException;
import com.calmelio.ctm.conference.errors.ConferenceNotFoundException;
import com.calmelio.ctm.conference.errors.ConferenceNotStartedException;
import com.calmelio.ctm.conference.errors.MeetingTypeMismatchException;
import com.calmelio.ctm.conference.errors.NoDefaultMeetingTypeException;
import com.calmelio.ctm.conference.errors.ScheduleConflictException;
import com.calmelio.ctm.conference.errors.VirtualRoomMeetingTypeInvalidException;
import com.calmelio.ctm.directory.errors.DirectoryAccessException;
import com.calmelio.ctm.directory.errors.DirectoryException;
import com.calmelio.ctm.directory.errors.OrganizationNotFoundException;
import com.calmelio.ctm.directory.errors.UserNotFoundException;
import com.calmelio.ctm.icm.ICMConferenceInfo;
import com.calmelio.ctm.icm.ICMConnector;
import com.calmelio.ctm.icm.ServerEdition;
import com.calmelio.ctm.icm.xmlapi.CreateConferenceRequest;
import com.calmelio.ctm.icm.xmlapi.CreateConferenceResponse;
import com.calmelio.ctm.icm.xmlapi.InviteParticipantResponse;
import com.calmelio.ctm.icm.xmlapi.RetrieveConferenceRequest;
import com.calmelio.ctm.icm.xmlapi.RetrieveConferenceResponse;
import com.calmelio.ctm.icm.xmlapi.RetrieveServerVersionRequest;
import com.calmelio.ctm.icm.xmlapi.RetrieveServerVersionResponse;
import com.calmelio.ctm.icm.xmlapi.SDSNotification;
import com.calmelio.ctm.icm.xmlapi.SDSUpdatedNotification;
import com.calmelio.ctm.icm.xmlapi.SetRecordingStatusRequest;
import com.calmelio.ctm.icm.xmlapi.XMLAPIConstants;
import com.calmelio.ctm.icm.xmlapi.directory.DirectoryNotification;
import com.calmelio.ctm.scopia.ConferenceInfo;
import com.calmelio.ctm.scopia.ParticipantInfo;
import com.calmelio.ctm.scopia.xmlapi.actions.InviteParticipantRequest;
import com.calmelio.ctm.servers.IServer;
import com.calmelio.ctm.servers.errors.CommandFailureException;
import com.calmelio.ctm.servers.errors.ConnectionException;
import com.calmelio.ctm.servers.errors.ServerControlException;
import com.calmelio.ctm.servers.errors.ServerVersionException;
import com.calmelio.ctm.servers.scopia.SCOPIAControl;
import com.calmelio.ctm.util.StringUtils;
import com.calmelio.ctm.xmlapi.XMLAPIHandler;

import javax.security.auth.login.AccountLockedException;
import javax.security.auth.login.AccountNotFoundException;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;

/**
 * ICM server implementation.
 */
@SuppressWarnings("deprecation")
public class ICMControl extends SCOPIAControl implements IICMServerControl {

	/**
	 * Minimum server version checked by checkServerVersion; null skips the check entirely.
	 */
	private String			m_sMinVersion;
	/**
	 * Filled in only by checkServerVersion, so it stays null until a version check has succeeded.
	 */
	private ServerEdition	m_ServerEdition;
	/**
	 * Read only by normalizeProtocol for SIP participants; false by default, which leaves SIP
	 * protocols unchanged.
	 */
	private boolean			m_bURIDialing;

	/**
	 * Dynamic call status for use with participants.
	 */
	private final static class CallStatus implements ICallStatus {

		private ICallStatus.State		state;
		/**
		 * getDetails and getDisconnectReason both return this same text;
		 * buildInvitedParticipantList passes null here for successfully created calls and the
		 * server's status text for failed ones.
		 */
		private String	reason;

		CallStatus(ICallStatus.State state, String reason) {
			this.state = state;
			this.reason = reason;
		}

		@Override
		public String getDetails() {
			return reason;
		}

		@Override
		public String getDisconnectReason() {
			return reason;
		}

		@Override
		public ICallStatus.State getState() {
			return state;
		}

	}

	/**
	 * Sets minimum (inclusive) supported server version (i.e. we don't allow
	 * older versions to be connected).
	 * 
	 * @param sVersion
	 *            minimum supported server version or <code>null</code> if no
	 *            min limit is set
	 */
	public void setMinVersion(String sVersion) {
		m_sMinVersion = sVersion;
	}

	/**
	 * Sets whether <code>SIP</code> calls to URI (<code>user@host</code>) dial
	 * strings without a <code>sip:</code> prefix are placed with the
	 * <code>Auto</code> protocol.
	 * 
	 * @param bURIDialing
	 *            <code>true</code> to use the <code>Auto</code> protocol for
	 *            such dial strings
	 */
	public void setURIDialing(boolean bURIDialing) {
		m_bURIDialing = bURIDialing;
	}

	/**
	 * Provides server's edition. It becomes available only after server
	 * connection is successfully established.
	 * 
	 * @return server edition or <code>null</code> if the server was not
	 *         connected yet
	 */
	@Override
	public ServerEdition getServerEdition() {
		return m_ServerEdition;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IParticipant[] callParticipants(String sDialNumber, char[] confPwd, IParticipant[] participants)
			throws ConferenceException {

		// Create conference

		CreateConferenceRequest request = new CreateConferenceRequest();
		// The dial number becomes the conference name, and the participants are attached to the
		// same create request, so one round trip both creates the conference and carries the
		// invitations.
		request.setConfName(sDialNumber);
		if (null != confPwd) {
			request.setConfPassword(confPwd);
		}

		for (IParticipant participant : participants) {
			String sProtocol = participant.getProtocol();
			// normalizeProtocol throws for any protocol other than "H.323" or "SIP", so one
			// unsupported participant aborts the whole call before any request is sent.
			String sNormalized = normalizeProtocol(sProtocol, participant.getCallingAddress());
			if (sNormalized.equals(sProtocol)) {
				// No normalization is required
				request.addParticipant(participant);
			} else {
				Participant updated;
				// A Participant instance is updated in place, so the caller's own object sees the
				// new protocol (for example "Auto"); any other IParticipant implementation is
				// copied first.
				if (participant instanceof Participant) {
					updated = (Participant) participant;
				} else {
					updated = new Participant(participant);
				}
				updated.setProtocol(sNormalized);
				request.addParticipant(updated);
			}
		}

		CreateConferenceResponse response = (CreateConferenceResponse) send(request, ConferenceException.class);

		String sConfGID = response.getConfGID();

		// The server's reply is matched to the input participants by calling address; see
		// buildInvitedParticipantList for how statuses are assigned.
		return buildInvitedParticipantList(sConfGID, participants,
				response.getParticipants());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IParticipant[] callParticipants(String sConfGID, IParticipant[] participants) throws ConferenceException {

		InviteParticipantRequest request = new InviteParticipantRequest();
		request.setConfGID(sConfGID);

		for (int i = 0; i < participants.length; i++) {
			String sDialString = participants[i].getCallingAddress();
			// The dial string is passed along so that SIP URIs can be switched to the Auto
			// protocol when URI dialing is on.
			String sProtocol = normalizeProtocol(participants[i].getProtocol(), sDialString);
			request.setDialString(sDialString);
			request.setProtocol(sProtocol);
			String sCallRate = participants[i].getCallRate();
			// A preferred call rate is only set when the participant has one; otherwise the
			// request carries none.
			if (sCallRate != null) {
				request.setPrefCallRate(sCallRate);
			}
		}

		InviteParticipantResponse response = (InviteParticipantResponse) send(request, ConferenceException.class);

		return buildInvitedParticipantList(sConfGID, participants,
				response.getParticipants());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String createConference(IConference conference) throws ConferenceException {
		CreateConferenceRequest request = new CreateConferenceRequest();

		// As in callParticipants, the conference's dial number is used as the conference name.
		request.setConfName(conference.getDialNumber());

		// A null password leaves the request without one; otherwise it is passed as a character
		// array, the form the request accepts.
		String confPwd = conference.getPassword();
		if (null != confPwd) {
			request.setConfPassword(confPwd.toCharArray());
		}

		String orgID = conference.getOrganizationID();
		if (null != orgID) {
			request.setOrganization(orgID);
		}

		ICapabilities capabilities = conference.getCapabilities();
		if (null != capabilities) {
			// An H323ID capability is passed on as the conference's source address
			ICapability capability = capabilities.getCapability(IAlias.Type.H323ID.toString());
			if (null != capability) {
				request.addSourceAddress(new Alias(IAlias.Type.H323ID, capability.getValue()));
			}
		}

		CreateConferenceResponse response = (CreateConferenceResponse) send(request, ConferenceException.class);
		// The returned GID is the identifier the other methods here take as sConfGID.
		return response.getConfGID();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IConference getConference(String sDialNumber, char[] confPwd) throws ConferenceException {
		RetrieveConferenceRequest retrieveConferenceRequest = new RetrieveConferenceRequest();
		// Only the dial number identifies the conference here; the reply's conference info is
		// wrapped in a new ICMConference.
		retrieveConferenceRequest.setDialNumber(sDialNumber);

		RetrieveConferenceResponse retrieveConferenceResponse = (RetrieveConferenceResponse) send(
				retrieveConferenceRequest, ConferenceException.class);

		ICMConferenceInfo confInfo = retrieveConferenceResponse.getConferenceInfo();

		return new ICMConference(confInfo);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Layout[] getVideoLayouts(String sDialNumber) throws ConferenceException {
		RetrieveConferenceRequest retrieveConferenceRequest = new RetrieveConferenceRequest();
		retrieveConferenceRequest.setDialNumber(sDialNumber);
		// Full layout data is requested only here, because this caller needs the layouts and
		// getConference does not.
		retrieveConferenceRequest.setFullLayoutDataRequired(true);

		RetrieveConferenceResponse retrieveConferenceResponse = (RetrieveConferenceResponse) send(
				retrieveConferenceRequest, ConferenceException.class);

		ICMConferenceInfo confInfo = retrieveConferenceResponse.getConferenceInfo();

		// Layouts are returned only for a conference in session; any other status is reported as
		// ConferenceNotFoundException, even though the conference exists.
		if (confInfo.getStatus() == ICMConferenceInfo.ConferenceStatus.IN_SESSION) {
			return confInfo.getLayouts();
		}
		throw new ConferenceNotFoundException("No conference session for " + sDialNumber);
	}

	/**
	 * Returns null as the control ID, which releaseConferenceControl accepts since it does
	 * nothing.
	 */
	@Override
	public String takeConferenceControl(String sConfGID, char[] moderatorPWD)  {
		// Conference control is not taken for ICM
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void releaseConferenceControl(String sConfGID, String sControlID) {
		// Nothing to release for ICM
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void sendSetRecordingStatusRequest(String sDialNumber, String sConfGID, String sOrgID,
			XMLAPIConstants.RecordingStatusCode statusCode, String sDetails) throws ConferenceException {

		SetRecordingStatusRequest request = new SetRecordingStatusRequest();

		request.setDialNumber(sDialNumber);
		request.setConfGID(sConfGID);
		request.setOrganization(sOrgID);
		request.setStatus(statusCode);

		// The details text is added as a single request parameter only when present.
		if (null != sDetails) {
			request.addParameter(sDetails);
		}

		// Only ConferenceNotFoundException is swallowed; any other ConferenceException from the
		// request still reaches the caller.
		try {
			send(request, ConferenceException.class);
		} catch (ConferenceNotFoundException cnfe) {
			// a missing conference is ignored
		}
	}

	@Override
	protected XMLAPIHandler createXMLAPIHandler() {
		// ICMListenerControl overrides this to use an ICM listener instead of a connector.
		return new ICMConnector(this);
	}

	@Override
	protected IServer.Type getServerType() {
		return IServer.Type.ICM;
	}

	@Override
	protected <T> boolean isNotificationAvailable(Class<? extends T> notificationType) {
		// Directory and SDS notifications are always available on ICM; every other notification
		// type is decided by the SCOPIA rules.
		if ((DirectoryNotification.class.isAssignableFrom(notificationType))
				|| (SDSNotification.class.isAssignableFrom(notificationType))
				|| (SDSUpdatedNotification.class.isAssignableFrom(notificationType))) {
			return true;
		} else {
			return super.isNotificationAvailable(notificationType);
		}
	}

	@Override
	protected Conference createConferenceInfo() {
		// parseConferenceInfo casts its superclass result to ICMConference, so this factory must
		// keep returning that type.
		return new ICMConference();
	}

	@Override
	protected Conference parseConferenceInfo(ConferenceInfo confInfo) {
		ICMConference conference = (ICMConference) super.parseConferenceInfo(confInfo);
		// The cast requires the ICM ConferenceInfo subtype; any other ConferenceInfo fails with
		// ClassCastException.
		com.calmelio.ctm.icm.ConferenceInfo icmConfInfo = (com.calmelio.ctm.icm.ConferenceInfo) confInfo;

		// Three outcomes: allowed and enabled adds a "streaming"=enabled capability, allowed but
		// disabled leaves capabilities as parsed, and not allowed removes any streaming
		// capability.
		if (icmConfInfo.isStreamingAllowed()) {
			if (icmConfInfo.isStreamingEnabled()) {
				conference.addCapability(new Capability("streaming", "enabled"));
			}
		} else {
			conference.removeCapability("streaming");
		}

		// Waiting room is only ever switched on here, never cleared.
		if (icmConfInfo.isWaitingRoom()) {
			conference.setWaitingRoom(true);
		}
		// Passwords are copied only when the server marks them as protected, so unprotected
		// conferences keep whatever the superclass parse set.
		if (icmConfInfo.isPasswordProtected()) {
			conference.setPassword(icmConfInfo.getPassword());
		}
		if (icmConfInfo.isChairPasswordProtected()) {
			conference.setModeratorPIN(icmConfInfo.getChairPassword());
		}
		// Recording duration and rate are copied only when recording is allowed; otherwise the
		// "Recording" capability is removed, with that exact capitalisation.
		if (icmConfInfo.isRecordingAllowed()) {
			conference.setRecordingDuration(icmConfInfo.getRecordingDuration());
			conference.setRecordingRate(icmConfInfo.getRecordingRate());
		} else {
			conference.removeCapability("Recording");
		}
		// Organization, owner, bandwidth and MCU details are copied unconditionally, including
		// null values.
		conference.setOrganizationID(icmConfInfo.getOrganizationID());
		conference.setOwnerID(icmConfInfo.getUserID());
		conference.setMaxBandwidth(icmConfInfo.getMaxBandwidth());
		conference.setMCUInfo(icmConfInfo.getMCUInfo());
		return conference;
	}

	@Override
	protected Participant parseParticipantInfo(ParticipantInfo partInfo) {
		Participant participant = super.parseParticipantInfo(partInfo);
		// The cast requires the ICM ParticipantInfo subtype; the SCOPIA PID, dial string prefix
		// and GUCID are each stored only when the server supplied them.
		com.calmelio.ctm.icm.ParticipantInfo icmPartInfo = (com.calmelio.ctm.icm.ParticipantInfo) partInfo;
		String sSCOPIAPID = icmPartInfo.getSCOPIAPID();
		if (null != sSCOPIAPID) {
			participant.setProperty("SCOPIAPID", sSCOPIAPID);
		}
		String sDialStrPrefix = icmPartInfo.getDialStrPrefix();
		if (null != sDialStrPrefix) {
			participant.setDialStringPrefix(sDialStrPrefix);
		}
		String sGUCID = icmPartInfo.getGUCID();
		if (null != sGUCID) {
			participant.setProperty("GUCID", sGUCID);
		}
		return participant;
	}

	@Override
	@SuppressWarnings("deprecation")
	protected <EXCEPTION extends Exception> EXCEPTION translateError(Class<EXCEPTION> exceptionClass, String returnValue,
			String errorMessage) {

		// Holds the candidate exception; it stays null when the code is unknown or no candidate
		// fits the requested class.
		Exception o = null;

		if (null != returnValue) {
			try {
				// valueOf throws IllegalArgumentException for a return value that is not a known
				// constant name, which the catch below turns into the fallback path.
				switch (com.calmelio.ctm.icm.xmlapi.directory.XMLAPIConstants.OperationResultType.valueOf(returnValue)) {
					case ERC_CONFERENCE_UPCOMING_CONFERENCE:
						// Each case creates its exception only when the requested class is a
						// supertype of it; asking for Exception.class therefore accepts every
						// candidate, while an unrelated class leaves o null.
						if (exceptionClass.isAssignableFrom(ConferenceNotStartedException.class)) {
							o = new ConferenceNotStartedException(errorMessage);
						}
						break;

					case ERC_CONFERENCE_UPCOMING_CONFERENCE_CONFLICT:
						if (exceptionClass.isAssignableFrom(ScheduleConflictException.class)) {
							o = new ScheduleConflictException(errorMessage);
						}
						break;

					case ERC_CONFERENCE_CONFERENCE_NOT_FOUND:
					case ERC_CONFERENCE_INVALID_ARGUMENT:
						if (exceptionClass.isAssignableFrom(ConferenceDialNumberUnknownException.class)) {
							o = new ConferenceDialNumberUnknownException(errorMessage);
						}
						break;

					case ERC_CONFERENCE_NO_DEFAULT_MEETING_TYPE:
						if (exceptionClass.isAssignableFrom(NoDefaultMeetingTypeException.class)) {
							o = new NoDefaultMeetingTypeException(errorMessage);
						}
						break;

					case ERC_CONFERENCE_MEETING_TYPE_MISMATCH:
						if (exceptionClass.isAssignableFrom(MeetingTypeMismatchException.class)) {
							o = new MeetingTypeMismatchException(errorMessage);
						}
						break;

					case ERC_VIRTUAL_ROOM_MEETING_TYPE_INVALID:
						if (exceptionClass.isAssignableFrom(VirtualRoomMeetingTypeInvalidException.class)) {
							o = new VirtualRoomMeetingTypeInvalidException(errorMessage);
						}
						break;

					case ERC_ORG_NOT_EXISTED:
						if (exceptionClass.isAssignableFrom(OrganizationNotFoundException.class)) {
							o = new OrganizationNotFoundException(errorMessage);
						}
						break;

					case ERC_USER_NOT_EXISTED:
						// The first fitting check wins: UserNotFoundException is preferred, and
						// AccountNotFoundException (a JDK LoginException subtype) is used only
						// when the former does not fit the requested class.
						if (exceptionClass.isAssignableFrom(UserNotFoundException.class)) {
							o = new UserNotFoundException(errorMessage);
						} else if (exceptionClass.isAssignableFrom(AccountNotFoundException.class)) {
							o = new AccountNotFoundException("Unknown user");
						}
						break;

					case ERC_AUTH_USER_NAME:
						if (exceptionClass.isAssignableFrom(AccountNotFoundException.class)) {
							o = new AccountNotFoundException("Unknown user");
						}
						break;

					case ERC_AUTH_USER_LOGINID_DUPLICATE:
						if (exceptionClass.isAssignableFrom(AccountNotFoundException.class)) {
							o = new AccountNotFoundException("Duplicate login ID");
						}
						break;

					case ERC_AUTH_USER_PASSWORD:
						// FailedLoginException, AccountLockedException and
						// AccountNotFoundException all extend the JDK LoginException, so a
						// LoginException request receives these specific subtypes for the
						// authentication codes.
						if (exceptionClass.isAssignableFrom(FailedLoginException.class)) {
							o = new FailedLoginException("Invalid password");
						}
						break;

					case ERC_USER_LOGIN_NOT_ALLOWED:
						if (exceptionClass.isAssignableFrom(AccountNotLicensedException.class)) {
							o = new AccountNotLicensedException("Login is not allowed for this user account");
						}
						break;

					case ERC_USER_ACCOUNT_DISABLED:
						if (exceptionClass.isAssignableFrom(AccountLockedException.class)) {
							o = new AccountLockedException("User account is disabled");
						}
						break;

					default:
						// Known codes without a dedicated mapping become a plain
						// DirectoryException or LoginException, depending on which one the
						// requested class accepts.
						if (exceptionClass.isAssignableFrom(DirectoryException.class)) {
							o = new DirectoryException(errorMessage);
						} else if (exceptionClass.isAssignableFrom(LoginException.class)) {
							o = new LoginException(errorMessage);
						}
				}
			} catch (IllegalArgumentException e) {
				// not handled codes are ignored
			}
		}

		// The unchecked cast holds because every candidate was created only after an
		// isAssignableFrom check against exceptionClass.
		if (null != o) {
			@SuppressWarnings("unchecked")
			EXCEPTION e = (EXCEPTION) o;
			return e;
		}
		// Reached with a null or unknown return value or an unfitting candidate; directory callers
		// get DirectoryAccessException, login callers a plain LoginException, and everyone else
		// the SCOPIA translation.
		if (exceptionClass.isAssignableFrom(DirectoryAccessException.class)) {
			return exceptionClass.cast(new DirectoryAccessException(errorMessage));
		} else if (exceptionClass.isAssignableFrom(LoginException.class)) {
			return exceptionClass.cast(new LoginException(errorMessage));
		}
		return super.translateError(exceptionClass, returnValue, errorMessage);
	}

	@Override
	protected <EXCEPTION extends Exception> EXCEPTION translateError(Class<EXCEPTION> exceptionClass, Throwable cause) {

		if (cause instanceof CommandFailureException) {

			// Command failures carry a server return code, so they are routed through the
			// code-based translation above first.
			final EXCEPTION error = translateError(exceptionClass,
					((CommandFailureException) cause).getReturnValue(),
					cause.getMessage());

			if (null != error) {
				// initCause throws IllegalStateException when a cause is already set, so the
				// failure is attached only to exceptions that have none yet.
				if (null == error.getCause()) {
					error.initCause(cause);
				}
				return error;
			}
		}

		if (exceptionClass.isAssignableFrom(DirectoryException.class)) {
			// Connection problems become DirectoryAccessException, and any other failure becomes a
			// DirectoryException, both keeping the original cause.
			if (cause instanceof ConnectionException) {
				return exceptionClass.cast(new DirectoryAccessException(cause.getMessage(), cause));
			} else {
				return exceptionClass.cast(new DirectoryException(cause.getMessage(), cause));
			}
		} else if (exceptionClass.isAssignableFrom(LoginException.class)) {
			// LoginException has no constructor that takes a cause, so the cause is attached
			// afterwards with initCause.
			final EXCEPTION error = exceptionClass.cast(new LoginException(cause.getMessage()));
			error.initCause(cause);
			return error;
		}

		// default handling
		return super.translateError(exceptionClass, cause);
	}

	@Override
	protected void checkServerVersion() throws ServerControlException {

		try {
			// Sent without an exception class, so failures surface as the CommandFailureException
			// caught below.
			final RetrieveServerVersionResponse response = (RetrieveServerVersionResponse) send(new RetrieveServerVersionRequest());

			String version = response.getServerVersion();

			// The version is always taken from the reply; the condition only skips assigning an
			// equal value.
			if (null == m_sServerVersion || !m_sServerVersion.equals(version)) {
				m_sServerVersion = version;
			}

			ServerEdition edition = response.getServerEdition();

			// The edition is stored on every successful check and is what getServerEdition
			// returns.
			if (null == m_ServerEdition || m_ServerEdition != edition) {
				m_ServerEdition = edition;
			}

			if (null != m_sMinVersion) {
				// Only a negative comparison rejects the server; an equal version passes, matching
				// the inclusive minimum described on setMinVersion.
				if (StringUtils.compareVersions(m_sServerVersion, m_sMinVersion) < 0) {
					throw new ServerVersionException("Incompatible meeting control server version at " +
							m_ServerAddress +
							" (Server version is: " + m_sServerVersion +
							"; minimum required version is: " + m_sMinVersion + ")");
				}
			}

		} catch (CommandFailureException e) {

			// an unknown request means the server is too old to report its version
			if (null != m_sMinVersion) {
				String returnValue = e.getReturnValue();
				if (returnValue.equals("XMLUnknownRequest")) {
					throw new ServerVersionException("Incompatible meeting control server version at " +
							m_ServerAddress + " (Server version is less than 7.0 - Retrieve_Server_Version_Request" +
							" is not supported; minimum required version is: " + m_sMinVersion + ")");
				}
			}
			// Without a minimum version, or for any other return code, the original failure
			// propagates unchanged.
			throw e;
		}
	}

	private IParticipant[] buildInvitedParticipantList(String sConfGID, IParticipant[] participants,
			ParticipantInfo[] invitedParticipants) {

		// The result has the same length and order as the input; each entry gets the conference
		// GID whether or not the server reported it.
		Participant[] resp = new Participant[participants.length];
		for (int i = 0; i < participants.length; i++) {
			Participant ret;
			ret = (participants[i] instanceof Participant ? (Participant)participants[i] : new Participant(participants[i]));
			ret.setConfGID(sConfGID);
			String sDialString = ret.getCallingAddress();
			for (ParticipantInfo invited : invitedParticipants) {
				// Matching uses exact string equality on calling addresses and stops at the first
				// hit; an unmatched participant keeps its previous PID and call status.
				if (sDialString.equals(invited.getCallingAddress())) {
					ret.setPID(invited.getPID());
					String sStatus = invited.getConnectionStatus();
					// A null or "OK" status gives Created with no reason; any other text, for
					// example "Busy", gives Failed with that text as the reason.
					if (null != sStatus && !sStatus.equals("OK")) {
						ret.setCallStatus(new CallStatus(ICallStatus.State.Failed, sStatus));
					} else {
						ret.setCallStatus(new CallStatus(ICallStatus.State.Created, null));
					}
					break;
				}
			}
			resp[i] = ret;
		}
		return resp;
	}

	private String normalizeProtocol(String sProtocol, String sDialString) throws ConferenceException {
		// Only the exact strings "H.323" and "SIP" are accepted; comparison is case-sensitive.
		if (sProtocol.equals("H.323")) {
			return sProtocol;
		} else if (sProtocol.equals("SIP")) {

			if (m_bURIDialing) {
				// Use the Auto protocol if "@" is present in the dial string
				// and it has no "sip:" prefix
				int ind = sDialString.indexOf(':');
				if (ind <= 0 || !sDialString.substring(0, ind).equalsIgnoreCase("sip")) {
					if (sDialString.indexOf('@') > 0) {
						return "Auto";
					}
				}
			}
			return sProtocol;
		} else {
			throw new ConferenceException(sProtocol + " protocol is not supported");
		}
	}

}
