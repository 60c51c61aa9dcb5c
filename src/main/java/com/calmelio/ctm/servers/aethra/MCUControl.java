/*
 * Drives a video conferencing MCU through an XML request/response API and adapts its conference,
 * participant and license data to the generic conference interfaces. Each operation builds a
 * request object, hands it to the inherited send method and converts the typed response, while the
 * translateError overloads turn MCU return codes into specific ConferenceException subclasses that
 * callers catch selectively. Two volatile caches, the port count and the license list, are filled
 * on connection, refreshed or cleared by keep-alive and license notifications, and re-fetched
 * lazily on demand. Every connection status query re-runs the license check, so an unusable
 * license shows as a disconnected server.
 */
package com.calmelio.ctm.servers.aethra;

import com.calmelio.ctm.aethra.Conference;
import com.calmelio.ctm.aethra.Config;
import com.calmelio.ctm.aethra.Connector;
import com.calmelio.ctm.aethra.InviteParticipantResult;
import com.calmelio.ctm.aethra.License;
import com.calmelio.ctm.aethra.Participant.CallType;
import com.calmelio.ctm.aethra.Participant.ProtocolType;
import com.calmelio.ctm.aethra.xmlapi.XMLAPIConstants.ReturnValue;
import com.calmelio.ctm.aethra.xmlapi.notifications.AbstractConferenceNotification;
import com.calmelio.ctm.aethra.xmlapi.notifications.MCUXMLAPIDemoLicenseNotification;
import com.calmelio.ctm.aethra.xmlapi.notifications.MCUXMLAPILicenseNotification;
import com.calmelio.ctm.aethra.xmlapi.requests.CloseConferenceRequest;
import com.calmelio.ctm.aethra.xmlapi.requests.CreateConferenceRequest;
import com.calmelio.ctm.aethra.xmlapi.requests.CreateConferenceResponse;
import com.calmelio.ctm.aethra.xmlapi.requests.DeleteParticipantRequest;
import com.calmelio.ctm.aethra.xmlapi.requests.FreezeConferenceRequest;
import com.calmelio.ctm.aethra.xmlapi.requests.GetConferenceInfoRequest;
import com.calmelio.ctm.aethra.xmlapi.requests.GetConferenceInfoResponse;
import com.calmelio.ctm.aethra.xmlapi.requests.GetConferenceListRequest;
import com.calmelio.ctm.aethra.xmlapi.requests.GetConferenceListResponse;
import com.calmelio.ctm.aethra.xmlapi.requests.GetConfigRequest;
import com.calmelio.ctm.aethra.xmlapi.requests.GetConfigResponse;
import com.calmelio.ctm.aethra.xmlapi.requests.GetMaxPartNumRequest;
import com.calmelio.ctm.aethra.xmlapi.requests.GetMaxPartNumResponse;
import com.calmelio.ctm.aethra.xmlapi.requests.GetParticipantListRequest;
import com.calmelio.ctm.aethra.xmlapi.requests.GetParticipantListResponse;
import com.calmelio.ctm.aethra.xmlapi.requests.InviteParticipantRequest;
import com.calmelio.ctm.aethra.xmlapi.requests.InviteParticipantResponse;
import com.calmelio.ctm.aethra.xmlapi.requests.MCUXMLAPIInitRequest;
import com.calmelio.ctm.aethra.xmlapi.requests.MCUXMLAPILicenseInfoRequest;
import com.calmelio.ctm.aethra.xmlapi.requests.MCUXMLAPILicenseInfoResponse;
import com.calmelio.ctm.aethra.xmlapi.requests.MCUXMLAPITerminateRequest;
import com.calmelio.ctm.aethra.xmlapi.requests.MuteUnmuteAudioRequest;
import com.calmelio.ctm.aethra.xmlapi.requests.ReleaseConferenceControlRequest;
import com.calmelio.ctm.aethra.xmlapi.requests.TakeConferenceControlRequest;
import com.calmelio.ctm.conference.CallStatus;
import com.calmelio.ctm.conference.Capability;
import com.calmelio.ctm.conference.ICallStatus;
import com.calmelio.ctm.conference.IConference;
import com.calmelio.ctm.conference.IParticipant;
import com.calmelio.ctm.conference.Layout;
import com.calmelio.ctm.conference.Participant;
import com.calmelio.ctm.conference.errors.ConferenceControlNotAvailableException;
import com.calmelio.ctm.conference.errors.ConferenceException;
import com.calmelio.ctm.conference.errors.ConferenceLicenseException;
import com.calmelio.ctm.conference.errors.ConferenceNotFoundException;
import com.calmelio.ctm.conference.errors.ParticipantNotFoundException;
import com.calmelio.ctm.net.ConnectionStatus;
import com.calmelio.ctm.net.NetAddress;
import com.calmelio.ctm.servers.IServer;
import com.calmelio.ctm.servers.IServerConfig;
import com.calmelio.ctm.servers.XMLServerControl;
import com.calmelio.ctm.servers.errors.CommandFailureException;
import com.calmelio.ctm.servers.errors.ConnectionException;
import com.calmelio.ctm.servers.errors.LicenseException;
import com.calmelio.ctm.servers.errors.ServerControlException;
import com.calmelio.ctm.util.DebugHelper;
import com.calmelio.ctm.xmlapi.XMLAPIHandler;
import com.calmelio.ctm.xmlapi.XMLNotification;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class MCUControl extends XMLServerControl implements IMCUControl {
	/**
	 * Placeholder call status given to participants right after an invite is built, before the MCU
	 * reports anything; it carries state Created and no details or disconnect reason.
	 */
	private static final ICallStatus INVITED = new ICallStatus() {
		public String getDetails() {
			return null;
		}

		public String getDisconnectReason() {
			return null;
		}

		public State getState() {
			return State.Created;
		}
	};

	/**
	 * Cached maximum participant count; a value of 0 or less means not yet known, so getPorts
	 * queries the MCU. Volatile so a write by keepAlive or connection setup is seen by readers on
	 * other threads.
	 */
	private volatile int m_iMCUPorts;
	/**
	 * Cached license list, where null means unknown. It is cleared on every new connection and on
	 * license notifications, and refilled by onConnectionEstablished or lazily by getLicenseList.
	 */
	private volatile License[] m_LicenseList;

	/**
	 * Selects between querying real license info and trusting a synthetic single active license;
	 * it also decides which request initDesktopConference sends and whether
	 * terminateDesktopConference sends anything.
	 */
	private boolean useNewLicenseAPIs = true;

	public void setNewLicenseAPIs(boolean bValue) {
		this.useNewLicenseAPIs = bValue;
	}

	@Override
	public ConnectionStatus connect(NetAddress address, String sAccount, char[] pwd) throws ServerControlException {
		throw new ServerControlException("IServerControl#connect(NetAddress, String, char[]) is not implemented in " + getClass().getName());
	}

	@Override
	public void onConnectionEstablished() {
		DebugHelper.writeDebugMessage("MCUControl onConnectionEstablished: resetting license");
		// The cache is cleared before anything else so that a license list from a previous
		// connection is never checked against this one.
		m_LicenseList = null;

		super.onConnectionEstablished();

		try {
			// The port count is fetched first; any failure here lands in the generic catch and
			// drops the connection.
			GetMaxPartNumResponse maxPartResponse = (GetMaxPartNumResponse) send(new GetMaxPartNumRequest());
			m_iMCUPorts = maxPartResponse.getMaxPartNumber();

			if (useNewLicenseAPIs) {
				DebugHelper.writeDebugMessage("MCUControl onConnectionEstablished: requesting license");
				MCUXMLAPILicenseInfoResponse licenseResponse = (MCUXMLAPILicenseInfoResponse) send(new MCUXMLAPILicenseInfoRequest());
				// Because the cache is filled here, the checkLicense call below reads it without a
				// second request, provided the response list is not null.
				m_LicenseList = licenseResponse.getLicenseList();
			}
			else {
				// Legacy mode: one active, non-demo license is assumed, which always passes
				// checkLicense.
				License license = new License();
				license.setActive(true);
				m_LicenseList = new License[] {license};
			}

			checkLicense();
		}
		catch (LicenseException e) {
		}
		catch (Exception e) {
			// Any other failure, such as a failed request or a bad cast of the response, tears the
			// connection down with the cause.
			disconnect(e);
		}
	}

	@Override
	public void configureServer(IServerConfig newConfig, IServerConfig oldConfig) {
	}

	@Override
	public ConnectionStatus getConnectionStatus() {
		// Only a CONNECTED status is re-validated; other states are returned unchanged without
		// contacting the MCU.
		ConnectionStatus status = super.getConnectionStatus();
		if (ConnectionStatus.State.CONNECTED == status.getConnectionState()) {
			try {
				// May send a license request when a license notification has cleared the cache
				// since the last check.
				checkLicense();
			}
			catch (LicenseException e) {
				return new ConnectionStatus(ConnectionStatus.State.DISCONNECTED, e);
			}
		}
		return status;
	}

	@Override
	public MCUConfig getServerConfig() throws ServerControlException {
		GetConfigResponse response = send(new GetConfigRequest(), ServerControlException.class);
		return new MCUConfig((com.calmelio.ctm.aethra.MCUConfig) response.getMCUConfig());
	}

	@Override
	public void configureConference(IConference conference) throws ConferenceException {
		throw new ConferenceException("IConferenceControl#configureConference is not implemented in " + getClass().getName());
	}

	@Override
	public String createConference(IConference conference) throws ConferenceException {
		// The passed conference is not read; an empty create request is sent and only the new
		// conference's GID from the response is returned.
		CreateConferenceResponse response = send(new CreateConferenceRequest(), ConferenceException.class);
		return response.getConfGID();
	}

	@Override
	public IConference getConference(String sConfGID) throws ConferenceException {
		GetConferenceInfoRequest request = new GetConferenceInfoRequest();
		request.setConfGID(sConfGID);
		GetConferenceInfoResponse response = send(request, ConferenceException.class);

		return parseConferenceInfo(response.getConference());
	}

	@Override
	public IConference getConference(String sDialNumber, char[] confPwd) throws ConferenceException {
		// returns the first active conference, regardless of dial number and password
		Iterator<IConference> iterator = listConferences().iterator();
		if (iterator.hasNext()) {
			IConference conf = iterator.next();
			return conf;
		}
		throw new ConferenceNotFoundException("No active MCU conference");
	}

	@Override
	public Layout[] getVideoLayouts(String sConfGID) {
		// The GID is ignored: every conference is reported with the same single default layout in
		// dynamic mode, matching what parseConferenceInfo attaches.
		Layout layout = new Layout();
		layout.setID("default");
		layout.setDynamicMode(Layout.DynamicMode.On);

		return new Layout[] {layout};
	}

	@Override
	public String getConferenceID(String sDialNumber, char[] confPwd) throws ConferenceException {
		// Inherits the behaviour of getConference, so it throws ConferenceNotFoundException when
		// the MCU lists no conference.
		return getConference(sDialNumber, confPwd).getConfGID();
	}

	@Override
	public Collection<IConference> listConferences() throws ConferenceException {
		GetConferenceListResponse response = send(new GetConferenceListRequest(), ConferenceException.class);

		Conference[] conferences = response.getConferenceList();

		ArrayList<IConference> list = new ArrayList<IConference>(conferences.length);

		for (Conference confInfo : conferences) {
			// Each MCU conference is mapped through parseConferenceInfo; an empty list from the
			// MCU yields an empty collection.
			list.add(parseConferenceInfo(confInfo));
		}

		return list;
	}

	@Override
	public void terminateConference(String confGID) throws ConferenceException {
		CloseConferenceRequest request = new CloseConferenceRequest();
		request.setConfGID(confGID);
		try {
			send(request, ConferenceException.class);
		}
		catch (ConferenceNotFoundException ignore) {}
	}

	@Override
	public void lockConference(String confGID) throws ConferenceException {
		FreezeConferenceRequest request = new FreezeConferenceRequest();
		request.setConfGID(confGID);
		// Locking is a freeze; unlike unlockConference, a missing conference is reported to the
		// caller here.
		request.setFreezeOn(true);
		send(request, ConferenceException.class);
	}

	@Override
	public void unlockConference(String confGID) throws ConferenceException {
		FreezeConferenceRequest request = new FreezeConferenceRequest();
		request.setConfGID(confGID);
		request.setFreezeOn(false);
		try {
			send(request, ConferenceException.class);
		}
		catch (ConferenceNotFoundException ignore) {}
	}

	@Override
	public void enableNoSelfSeeLayoutMode(String sConfGID, String sLID, String sPID, boolean bEnable) throws ConferenceException {
		throw new ConferenceException("IConferenceControl#enableNoSelfSeeLayoutMode is not implemented in " + getClass().getName());
	}

	@Override
	public void setDynamicLayoutMode(String sConfGID, String sLID, String sPID, Layout.DynamicMode mode) throws ConferenceException {
		throw new ConferenceException("IConferenceControl#setDynamicLayoutMode is not implemented in " + getClass().getName());
	}

	@Override
	public void setLayoutGeometry(String sConfGID, String sLID, String sPID, int geometryType) throws ConferenceException {
		throw new ConferenceException("IConferenceControl#setLayoutGeometry is not implemented in " + getClass().getName());
	}

	@Override
	public void setParticipantInLayout(String sConfGID, String sLID, String sPID, int srcSubframeIndex, int dstSubframeIndex) throws ConferenceException {
		throw new ConferenceException("IConferenceControl#setParticipantInLayout is not implemented in " + getClass().getName());
	}

	@Override
	public void setParticipantInLayout(String sConfGID, String sLID, String sPID, int[] srcCoordinates, int[] dstCoordinates) throws ConferenceException {
		throw new ConferenceException("IConferenceControl#setParticipantInLayout is not implemented in " + getClass().getName());
	}

	@Override
	public void setParticipantInLayout(String sConfGID, String sLID, String sPID, String sSrcParticipantID, int dstSubframeIndex) throws ConferenceException {
		throw new ConferenceException("IConferenceControl#setParticipantInLayout is not implemented in " + getClass().getName());
	}

	@Override
	public void setParticipantInLayout(String sConfGID, String sLID, String sPID, String sSrcParticipantID, int[] dstCoordinates) throws ConferenceException {
		throw new ConferenceException("IConferenceControl#setParticipantInLayout is not implemented in " + getClass().getName());
	}

	@Override
	public void setWaitingRoomState(String sConfGID, boolean bIsWaiting) throws ConferenceException {
		throw new ConferenceException("IConferenceControl#setWaitingRoomState is not implemented in " + getClass().getName());
	}

	@Override
	public void enableVideoFrameTitle(String sConfGID, String sLayoutID, String sPID, boolean bEnable) throws ConferenceException {
		throw new ConferenceException("IConferenceControl#enableVideoFrameTitle is not implemented in " + getClass().getName());
	}

	@Override
	public IParticipant callParticipant(String confGID, IParticipant participant) throws ConferenceException {
		// Wraps the single participant in a one-element array and returns the matching element of
		// the batch result, so its rules on protocols and errors apply unchanged.
		return callParticipants(confGID, new IParticipant[] {participant})[0];
	}

	@Override
	public IParticipant[] callParticipants(String confGID, IParticipant[] participants) throws ConferenceException {
		InviteParticipantRequest request = new InviteParticipantRequest();
		request.setConfGID(confGID);

		Participant[] resp = new Participant[participants.length];
		for (int i=0; i<participants.length; i++) {
			// The protocol text must be exactly H.323, SIP or H.320; anything else throws here,
			// before the invite request is sent, so none of the batch is invited.
			String sProtocol = participants[i].getProtocol();
			ProtocolType protocol;
			if (sProtocol.equals("H.323")) {
				protocol = ProtocolType.IP_H323;
			}
			else if (sProtocol.equals("SIP")) {
				protocol = ProtocolType.IP_SIP;
			}
			else if (sProtocol.equals("H.320")) {
				protocol = ProtocolType.ISDN;
			}
			else {
				throw new ConferenceException(sProtocol + " protocol is not supported");
			}

			com.calmelio.ctm.aethra.Participant participant = new com.calmelio.ctm.aethra.Participant();
			String sDialString = participants[i].getCallingAddress();
			participant.setDialStr(sDialString);
			participant.setProtocolType(protocol);
			// Every invitation uses the unrestricted call type regardless of the caller's
			// settings.
			participant.setCallType(CallType.UNRESTRICTED);
			request.addParticipant(participant);

			// A caller-supplied Participant instance is reused and mutated in place; any other
			// IParticipant is copied into a new Participant.
			resp[i] = (participants[i] instanceof Participant) ? ((Participant)participants[i]) : (new Participant(participants[i]));
			resp[i].setConfGID(confGID);
			resp[i].setCallStatus(INVITED);
			// The dial string doubles as the callout ID because the MCU assigns no PID until the
			// response arrives.
			resp[i].setCalloutID(sDialString);
		}
		// One request carries the whole batch; the MCU answers with one result per dial string.
		InviteParticipantResponse response = send(request, ConferenceException.class);

		InviteParticipantResult[] results = response.getInviteParticipantResultList();
		for (int i=0; i<results.length; i++) {
			String sDialStr = results[i].getDialStr();
			// Results are matched back by dial string against each participant's calling address.
			// With duplicates, for example two participants both dialling the same address, every
			// matching result lands on the first of them, which gets its PID set twice while the
			// second keeps none.
			for (int j=0; j<resp.length; j++) {
				if (sDialStr.equals(resp[j].getCallingAddress())) {
					ReturnValue returnValue = results[i].getReturnValue();
					switch (returnValue) {
						// Only on success does the participant receive the MCU-assigned PID;
						// results whose dial string matches no participant are skipped.
						case OK: {
							resp[j].setPID(results[i].getPID());
							break;
						}
						case CONFERENCE_NOT_FOUND: {
							// A failing result aborts the whole call, so PIDs already assigned to
							// earlier entries are not returned to the caller.
							throw new ConferenceNotFoundException("Failed to invite participant " + sDialStr + " - no active MCU conference");
						}
						default: {
							throw new ConferenceException("Failed to invite participant " + sDialStr + ": " + returnValue.toString());
						}
					}
					break;
				}
			}
		}

		return resp;
	}

	@Override
	public IParticipant[] callParticipants(String sDialNumber, char[] confPwd, IParticipant[] participants) throws ConferenceException {
		throw new ConferenceException("IConferenceControl#callParticipants(String, char[], IParticipant[]) is not implemented in " + getClass().getName());
	}

	@Override
	public Collection<IParticipant> listParticipants(String confGID) throws ConferenceException {
		GetParticipantListRequest request = new GetParticipantListRequest();
		request.setConfGID(confGID);
		GetParticipantListResponse response = send(request, ConferenceException.class);

		com.calmelio.ctm.aethra.Participant[] participants = response.getParticipantList();

		ArrayList<IParticipant> ret = new ArrayList<IParticipant>(participants.length);
		for (com.calmelio.ctm.aethra.Participant participant: participants) {
			// Only participants the MCU reports as CONNECTED are returned; every other connection
			// status is dropped, which also limits the mute-all and unmute-all loops to connected
			// parties.
			switch (participant.getConnectionStatus()) {
				case CONNECTED: {
					ret.add(parseParticipantInfo(participant));
					break;
				}
			}
		}

		return ret;
	}

	@Override
	public IParticipant getParticipantInfo(String confGID, String pid) throws ConferenceException {
		throw new ConferenceException("IConferenceControl#getParticipantInfo is not implemented in " + getClass().getName());
	}

	@Override
	public Layout getLayoutInfo(String sConfGID, String sLID, String sPID) throws ConferenceException {
		throw new ConferenceException("IConferenceControl#getLayoutInfo is not implemented in " + getClass().getName());
	}

	@Override
	public void dropParticipant(String confGID, IParticipant participant) throws ConferenceException {
		// Delegates to the batch form, so a missing conference or participant is likewise ignored.
		dropParticipants(confGID, new IParticipant[] {participant});
	}

	@Override
	public void dropParticipants(String confGID, IParticipant[] participants) throws ConferenceException {
		DeleteParticipantRequest request = new DeleteParticipantRequest();
		request.setConfGID(confGID);

		for (IParticipant participant: participants) {
			// All PIDs go into one delete request, so the batch succeeds or fails as a whole on
			// the MCU side.
			request.addPID(participant.getPID());
		}
		try {
			send(request, ConferenceException.class);
		}
		catch (ConferenceNotFoundException ignore) {}
		catch (ParticipantNotFoundException ignore) {}
	}

	@Override
	public void muteParticipant(String confGID, IParticipant participant) throws ConferenceException {
		MuteUnmuteAudioRequest request = new MuteUnmuteAudioRequest();
		request.setConfGID(confGID);
		request.setPID(participant.getPID());
		request.setMute(true);
		send(request, ConferenceException.class);
	}

	@Override
	public void muteAllParticipants(String confGID) throws ConferenceException {
		// One mute request is sent per connected participant; if one fails, the loop stops and
		// those already muted stay muted.
		for (IParticipant participant: listParticipants(confGID)) {
			muteParticipant(confGID, participant);
		}
	}

	@Override
	public void unmuteParticipant(String confGID, IParticipant participant) throws ConferenceException {
		MuteUnmuteAudioRequest request = new MuteUnmuteAudioRequest();
		request.setConfGID(confGID);
		request.setPID(participant.getPID());
		request.setMute(false);
		send(request, ConferenceException.class);
	}

	@Override
	public void unmuteAllParticipants(String confGID) throws ConferenceException {
		// Same pattern as muteAllParticipants: a failure part way leaves earlier participants
		// unmuted and later ones unchanged.
		for (IParticipant participant: listParticipants(confGID)) {
			unmuteParticipant(confGID, participant);
		}
	}

	@Override
	public void changeParticipantLayout(String sConfGID, String sParticipantID, Layout layout) throws ConferenceException {
		throw new ConferenceException("IConferenceControl#changeParticipantLayout is not implemented in " + getClass().getName());
	}

	@Override
	public String takeConferenceControl(String sConfGID, char[] moderatorPIN) throws ConferenceException {
		// The moderator PIN is not sent; the request carries only the conference GID.
		TakeConferenceControlRequest request = new TakeConferenceControlRequest();
		request.setConfGID(sConfGID);
		send(request, ConferenceException.class);

		// The MCU hands back no chair ID, so callers always receive null.
		return null;
	}

	@Override
	public void releaseConferenceControl(String confGID, String chairID) throws ConferenceException {
		// The chair ID argument is unused, and releasing control of a conference that no longer
		// exists is ignored.
		ReleaseConferenceControlRequest request = new ReleaseConferenceControlRequest();
		request.setConfGID(confGID);
		try {
			send(request, ConferenceException.class);
		}
		catch (ConferenceNotFoundException ignore) {}
	}

	@Override
	public void blockParticipantVideo(String confGID, IParticipant participant) throws ConferenceException {
		throw new ConferenceException("IConferenceControl#blockParticipantVideo is not implemented in " + getClass().getName());
	}

	@Override
	public void unblockParticipantVideo(String confGID, IParticipant participant) throws ConferenceException {
		throw new ConferenceException("IConferenceControl#unblockParticipantVideo is not implemented in " + getClass().getName());
	}

	@Override
	public void sendFECC(String sConfGID, String sPID, String sAction, String sSensitivity) throws ConferenceException {
		throw new ConferenceException("IConferenceControl#sendFECC is not implemented in " + getClass().getName());
	}

	@Override
	public void sendTextMessage(String sConfGID, String sMessage, String sPID, int iMinTime, int iMaxTime, boolean bIncludeDesktopClients, boolean bScrollingText) throws ConferenceException {
		throw new ConferenceException("IConferenceControl#sendTextMessage is not implemented in " + getClass().getName());
	}

	@Override
	public void setLecturer(String sConfGID, String sPID, boolean bMute) throws ConferenceException
	{
		throw new ConferenceException("IConferenceControl#setLecturer is not implemented in " + getClass().getName());
	}

	@Override
	public void unsetLecturer(String sConfGID) throws ConferenceException
	{
		throw new ConferenceException("IConferenceControl#unsetLecturer is not implemented in " + getClass().getName());
	}

	@Override
	public License[] getLicenseList() throws ServerControlException {
		// The volatile field is read once into a local so the null check and the return use the
		// same array even if a notification clears the field meanwhile.
		License[] list = m_LicenseList;
		if (null != list) {
			return list;
		}

		// Cache miss: the list is fetched and stored; concurrent callers may each send this
		// request, and the last store wins.
		MCUXMLAPILicenseInfoResponse response = (MCUXMLAPILicenseInfoResponse) send(new MCUXMLAPILicenseInfoRequest());
		list = response.getLicenseList();
		m_LicenseList = list;

		return list;
	}

	@Override
	public int getPorts() throws ServerControlException {
		int ports = m_iMCUPorts;
		// Any positive cached count is returned directly; if the MCU itself reports 0, every call
		// sends a new query.
		if (ports > 0) {
			return ports;
		}

		GetMaxPartNumResponse response = (GetMaxPartNumResponse) send(new GetMaxPartNumRequest());
		ports = response.getMaxPartNumber();
		m_iMCUPorts = ports;

		return ports;
	}

	@Override
	public void initDesktopConference() throws ServerControlException {
		if (useNewLicenseAPIs) {
			// New mode uses the dedicated init request; legacy mode creates a conference and
			// discards the response.
			send(new MCUXMLAPIInitRequest());
		}
		else {
			send(new CreateConferenceRequest());
		}
	}

	@Override
	public void terminateDesktopConference() throws ServerControlException {
		// In legacy mode nothing is sent, so the conference created by initDesktopConference is
		// left to other calls such as terminateConference.
		if (useNewLicenseAPIs) {
			send(new MCUXMLAPITerminateRequest());
		}
	}

	@Override
	public void onNotificationReceived(XMLNotification notification) {
		// Both full and demo license notifications invalidate the cache before the notification is
		// passed on, so the next license check fetches fresh data.
		if (notification instanceof MCUXMLAPILicenseNotification || notification instanceof MCUXMLAPIDemoLicenseNotification) {
			DebugHelper.writeDebugMessage("MCUControl onNotificationReceived: resetting license");
			m_LicenseList = null;
		}

		super.onNotificationReceived(notification);
	}

	@Override
	protected XMLAPIHandler createXMLAPIHandler() {
		// The connector receives this instance, which lets it route responses and notifications
		// back here.
		return new Connector(this);
	}

	@Override
	protected IServer.Type getServerType() {
		return IServer.Type.SCOPIA;
	}

	@Override
	protected void keepAlive() throws ServerControlException {
		// Besides keeping the link alive, each probe refreshes the cached port count.
		GetMaxPartNumResponse response = (GetMaxPartNumResponse) send(new GetMaxPartNumRequest());
		m_iMCUPorts = response.getMaxPartNumber();
	}

	@Override
	protected <T> boolean isNotificationAvailable(Class<? extends T> notificationType) {
		// Every conference notification subtype is reported as available; other types fall back to
		// the superclass decision.
		if (AbstractConferenceNotification.class.isAssignableFrom(notificationType)) {
			return true;
		}

		return super.isNotificationAvailable(notificationType);
	}

	@Override
	protected <EXCEPTION extends java.lang.Exception> EXCEPTION translateError(Class<EXCEPTION> exceptionClass, String returnValue, String errorMessage) {
		// The branch applies when the requested class is ConferenceException or one of its
		// supertypes, so casting any ConferenceException subclass to it succeeds; narrower or
		// unrelated classes go to the superclass.
		if (exceptionClass.isAssignableFrom(ConferenceException.class)) {
			Object o = null;
			if (null != returnValue) {
				// Return codes arrive as decimal text and are compared with each enum value's
				// number. For example, when the text equals the conference-not-found code, a
				// ConferenceNotFoundException is returned, which terminateConference and similar
				// methods swallow.
				if (returnValue.equals(String.valueOf(ReturnValue.LICENSE_ERROR.value()))) {
					o = new ConferenceLicenseException(errorMessage);
				}
				else if (returnValue.equals(String.valueOf(ReturnValue.CONFERENCE_NOT_FOUND.value()))) {
					o = new ConferenceNotFoundException(errorMessage);
				}
				else if (returnValue.equals(String.valueOf(ReturnValue.PARTICIPANT_NOT_FOUND.value()))) {
					o = new ParticipantNotFoundException(errorMessage);
				}
			}

			if (null != o) {
				return exceptionClass.cast(o);
			}

			// A null or unrecognised return code yields a plain ConferenceException carrying the
			// MCU's message.
			return exceptionClass.cast(new ConferenceException(errorMessage));
		}

		return super.translateError(exceptionClass, returnValue, errorMessage);
	}

	@Override
	protected <EXCEPTION extends java.lang.Exception> EXCEPTION translateError(Class<EXCEPTION> exceptionClass, Throwable cause) {
		if (exceptionClass.isAssignableFrom(ConferenceException.class)) {
			// A lost connection becomes ConferenceControlNotAvailableException so callers can tell
			// an unreachable MCU from a rejected command.
			if (cause instanceof ConnectionException) {
				return exceptionClass.cast(new ConferenceControlNotAvailableException(cause.getMessage(), cause));
			}
			if (cause instanceof CommandFailureException) {
				// A command failure is routed through the code-based overload so its return code
				// picks the subclass; the original failure is attached as cause only when none is
				// set yet.
				EXCEPTION error = translateError(exceptionClass, ((CommandFailureException)cause).getReturnValue(), cause.getMessage());
				if (null != error) {
					if (null == error.getCause()) {
						error.initCause(cause);
					}
					return error;
				}
			}
			// Any other cause is wrapped in a generic ConferenceException that keeps the original
			// as cause.
			return exceptionClass.cast(new ConferenceException(cause.getMessage(), cause));
		}

		return super.translateError(exceptionClass, cause);
	}

	private void checkLicense() throws LicenseException {
		LicenseException error = null;
		try {
			// May send a license request when the cache is empty; a failed request is reported
			// below as a LicenseException with the cause.
			License[] licenses = getLicenseList();
			if (licenses.length > 0) {
				for (int i=0; i<licenses.length; i++) {
					// The first active non-demo license, or active demo with conferences left,
					// clears any earlier error and ends the scan.
					if (licenses[i].isActive()) {
						if (!licenses[i].isDemo()) {
							error = null;
							break;
						}
						if (licenses[i].getDemoConferenceCount() > 0) {
							error = null;
							break;
						}
						// An exhausted demo overwrites any earlier error. For example, an inactive
						// license followed by an active demo with zero conferences gives Demo
						// license expired.
						error = new LicenseException("Demo license expired");
					}
					else {
						// An inactive license only sets an error when none exists, so with an
						// exhausted active demo followed by an inactive license the demo error is
						// kept.
						if (null == error) {
							error = new LicenseException("No active license found");
						}
					}
				}
			}
			else {
				// An empty list fails immediately; the loop above never runs for it.
				error = new LicenseException("No license configured");
			}
		}
		catch (ServerControlException e) {
			error = new LicenseException("Could not retrieve license info", e);
		}

		if (null == error) {
			return;
		}

		throw error;
	}

	private com.calmelio.ctm.conference.Conference parseConferenceInfo(Conference confInfo) {
		com.calmelio.ctm.conference.Conference conf = new com.calmelio.ctm.conference.Conference();
		conf.setConfGID(confInfo.getConfGID());
		// The server address field is read once into a local; when it is set, its host name serves
		// as the dial number, and otherwise the dial number is left unset.
		NetAddress address = m_ServerAddress;
		if (null != address) {
			conf.setDialNumber(address.getHost());
		}
		conf.setMaxParticipants(confInfo.getMaxParticipants());
		conf.setLocked(confInfo.isFreezeOn());

		Config config = confInfo.getConfig();

		String sCallRate = config.getMode().toString();
		// Modes whose text ends in BK carry no rate and leave the maximum call rate unset.
		// Otherwise the first and last characters are stripped and the rest parsed, so a
		// five-character mode text whose middle three characters are 384 yields 384; a non-numeric
		// middle throws NumberFormatException out of this method.
		if (!sCallRate.endsWith("BK")) {
			int iRate = Integer.parseInt(sCallRate.substring(1, sCallRate.length() - 1));
			conf.setMaxCallRate(iRate);
		}

		conf.setMediaEncrypted(config.getEncryption());

		conf.addCapability(new Capability("audiocodec", config.getAudioCoding().toString()));
		conf.addCapability(new Capability("videocodec", config.getVideoCoding().toString()));
		// H.323 is listed for every conference; the MCU type below can only add protocols.
		conf.addCapability(new Capability("protocol", "H.323"));

		// IP type adds SIP, ISDN type adds H.320, mixed adds both, and any other type leaves H.323
		// as the only protocol.
		switch (config.getMCUType()) {
			case MCU_IP : {
				conf.addCapability(new Capability("protocol", "SIP"));
				break;
			}
			case MCU_ISDN : {
				conf.addCapability(new Capability("protocol", "H.320"));
				break;
			}
			case MCU_MIXED : {
				conf.addCapability(new Capability("protocol", "H.320"));
				conf.addCapability(new Capability("protocol", "SIP"));
				break;
			}
		}
		// Any duo video coding other than NONE adds the content codec name and H.239 as a
		// protocol.
		switch (config.getDuoVideoCoding()) {
			case NONE : {
				break;
			}
			default : {
				conf.addCapability(new Capability("contentcodec", config.getDuoVideoCoding().toString()));
				conf.addCapability(new Capability("protocol", "H.239"));
				break;
			}
		}

		Layout layout = new Layout();
		layout.setID("default");
		layout.setDynamicMode(Layout.DynamicMode.On);
		conf.setVideoLayouts(new Layout[] {layout});

		return conf;
	}

	private Participant parseParticipantInfo(com.calmelio.ctm.aethra.Participant partInfo) {
		Participant participant = new Participant();
		participant.setPID(partInfo.getPID());
		participant.setName(partInfo.getName());
		participant.setIP(partInfo.getIP());
		// Every participant from the MCU is typed as a terminal.
		participant.setType("Terminal");
		participant.setCUID(partInfo.getCUID());

		String sDialStr = partInfo.getDialStr();
		participant.setCallingAddress(sDialStr);

		// Dial-out is set only when the MCU reports true; false or absent leaves the Participant
		// default.
		Boolean bDialOut = partInfo.getDialOut();
		if (null != bDialOut) {
			if (bDialOut.booleanValue() == true) {
				participant.setDialout(true);
			}
		}

		ProtocolType protocol = partInfo.getProtocolType();
		if (null != protocol) {
			// The inverse of the protocol mapping in callParticipants; other protocol types keep
			// their enum name, and a null protocol leaves it unset.
			switch (protocol) {
				case IP_H323: {
					participant.setProtocol("H.323");
					break;
				}
				case IP_SIP: {
					participant.setProtocol("SIP");
					break;
				}
				case ISDN: {
					participant.setProtocol("H.320");
					break;
				}
				default: {
					participant.setProtocol(protocol.toString());
					break;
				}
			}
		}

		// Marked connected unconditionally, which matches listParticipants passing only CONNECTED
		// entries here.
		participant.setCallStatus(new CallStatus(ICallStatus.State.Connected));

		return participant;
	}

	@Override
	public void terminateConferenceByParticipant(String sConfGID, String partName, String PID) throws ConferenceException {
		// Participant name and PID are ignored; the whole conference is closed, with the same
		// not-found tolerance as terminateConference.
		terminateConference(sConfGID);
	}
}
