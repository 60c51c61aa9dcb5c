/*
 * Specializes the meeting manager for an MCU that emits XML API conference notifications and
 * supports a desktop conference mode. After init it listens both for conference notifications and
 * for changes to the meeting PIN setting, and it keeps every meeting's participant PIN in step
 * with that encrypted setting. MCU configuration is cached in a volatile field on server connect
 * and patched on config-change notifications. The content (H.239) capability read from that cache
 * decides whether meetings keep content enabled. Starting a conference checks the license and
 * enables desktop mode; deleting a meeting for a terminated conference disables it again.
 * setEncryptor must be called before init.
 */
package com.calmelio.ctm.meetings.aethra;

import com.calmelio.ctm.aethra.Conference;
import com.calmelio.ctm.aethra.Config;
import com.calmelio.ctm.aethra.xmlapi.notifications.AbstractConferenceNotification;
import com.calmelio.ctm.aethra.xmlapi.notifications.ConferenceCreatedNotification;
import com.calmelio.ctm.aethra.xmlapi.notifications.ConferenceFreezeUnfreezeNotification;
import com.calmelio.ctm.aethra.xmlapi.notifications.ConferenceTerminatedNotification;
import com.calmelio.ctm.aethra.xmlapi.notifications.ConferenceUpdatedNotification;
import com.calmelio.ctm.aethra.xmlapi.notifications.ConfigChangedNotification;
import com.calmelio.ctm.conference.CallType;
import com.calmelio.ctm.conference.IConference;
import com.calmelio.ctm.conference.IConferenceControl;
import com.calmelio.ctm.conference.IParticipant;
import com.calmelio.ctm.conference.MCUInfo;
import com.calmelio.ctm.conference.errors.ConferenceControlNotAvailableException;
import com.calmelio.ctm.conference.errors.ConferenceException;
import com.calmelio.ctm.conference.errors.ConferenceLicenseException;
import com.calmelio.ctm.conference.notifications.ConferenceCascadedNotification;
import com.calmelio.ctm.conference.sds.ConferenceInfo;
import com.calmelio.ctm.core.settings.ISettingsChangeListener;
import com.calmelio.ctm.core.settings.errors.SettingsException;
import com.calmelio.ctm.encryption.IEncryptor;
import com.calmelio.ctm.license.errors.LicenseException;
import com.calmelio.ctm.meetings.IMeeting;
import com.calmelio.ctm.meetings.errors.MeetingException;
import com.calmelio.ctm.meetings.sds.Meeting;
import com.calmelio.ctm.servers.IServerControl;
import com.calmelio.ctm.servers.aethra.IMCUControl;
import com.calmelio.ctm.servers.aethra.MCUConfig;
import com.calmelio.ctm.servers.aethra.MCUControl;
import com.calmelio.ctm.servers.errors.ServerControlException;
import com.calmelio.ctm.servers.notifications.ServerConnectedNotification;

import java.util.Iterator;
import java.util.logging.Level;

/**
 * MeetingMgr
 */
public class MeetingMgr extends com.calmelio.ctm.meetings.sds.MeetingMgr implements ISettingsChangeListener {

	/**
	 * Decrypts the stored meeting PIN; init refuses to run while it is null.
	 */
	private IEncryptor m_Encryptor;
	/**
	 * A single volatile reference that is only replaced whole, so readers always see a complete
	 * configuration, never a half-patched one.
	 */
	private volatile MCUConfig m_MCUConfig;		// cached MCU configuration

	/**
	 * Default C'tor
	 */
	public MeetingMgr () {
		super();

		// Zero is passed for the standard send rate, while HD starts at 1024;
		// createConferenceConfig later caps the cascade rate using the HD value.
		setMaxSendRate (0);
		setMaxSendRateHD (1024);
	}

	@Override
	public void cleanup () {
		
		// Removes the listener that init added, so settings changes stop reaching a cleaned-up
		// manager.
		if (null != m_Settings)
			m_Settings.removeSettingsChangeListener (this);
		
		super.cleanup ();
	}
	
	@Override
	public void init() throws MeetingException {
	
		// The encryptor is checked before super.init, unlike the license check in CallControlMgr,
		// so a missing encryptor fails before any inherited setup runs.
		if (null == m_Encryptor)
			throw new IllegalStateException("Illegal state: interface to entryption manager must be set before initialization");	

		super.init();
		
		try {
			// Only the "meetingpin" key in section "xt1000" triggers onSettingsChange; a
			// registration failure aborts init as a MeetingException.
			m_Settings.addSettingsChangeListener (this, "xt1000", "meetingpin");
		} catch (SettingsException e) {
			throw new MeetingException ("Error while initializing meeting manager", e);
		}
		
		m_EventMgr.addEventListener(this, AbstractConferenceNotification.class);
	}

	@Override
	public void onEvent (Object notification) {
		
		// The cascaded notification is tested first; the remaining branches cover MCU conference
		// and configuration events, and anything unmatched goes to the base class.
		if (notification instanceof ConferenceCascadedNotification)
			onCSConferenceCascadedEvent ((ConferenceCascadedNotification)notification);
		
		else if (notification instanceof ConferenceCreatedNotification)
			onMCUConferenceCreatedEvent ((ConferenceCreatedNotification)notification);
		
		else if (notification instanceof ConferenceTerminatedNotification)
			onMCUConferenceTerminatedEvent ((ConferenceTerminatedNotification)notification);
		
		else if (notification instanceof ConferenceFreezeUnfreezeNotification)
			onMCUConferenceFrozenEvent ((ConferenceFreezeUnfreezeNotification)notification);
		
		else if (notification instanceof ConferenceUpdatedNotification)
			onMCUConferenceUpdatedEvent ((ConferenceUpdatedNotification)notification);
		
		else if (notification instanceof ConfigChangedNotification)
			onMCUConfigChangedEvent ((ConfigChangedNotification)notification);
		
		else
			super.onEvent (notification);
	}
	
	/**
	 * Set the interface to the encryption manager
	 * @param encryptor
	 */
	public void setEncryptor (IEncryptor encryptor) {
		this.m_Encryptor = encryptor;		
	}
	
	@Override
	public void onSettingsChange (String section, String name, String value) {

		// Any other section or key is ignored. A null value decrypts to a null PIN, which clears
		// the PIN on every current meeting.
		if (section.equals("xt1000") && name.equals("meetingpin")) {
			
			char[] pin = parseMeetingPIN (value);
			IMeeting[] meetings = super.listMeetings();
			for (IMeeting meeting : meetings)
				((Meeting)meeting).setParticipantPIN (pin);
		}
	}

	@Override
	protected ConferenceInfo createConferenceConfig (IMeeting meeting, CallType type, String sE164, String sOrganization, boolean bForStreaming) {
		
		// The base configuration is adjusted in three ways: the meeting ID becomes the dial
		// number, the password is cleared and the cascade rate is bounded.
		ConferenceInfo config = super.createConferenceConfig (meeting, type, sE164, sOrganization, bForStreaming);
		
		// Add the meeting ID as a dial number to the conference
		config.setDialNumber (meeting.getID());
		
		// Clear conference password copied from meeting
		config.setPassword(null);
		
		// The cascade rate follows the HD send rate but never exceeds 767: for example 1024 gives
		// 767, 512 gives 512, and 0 or less leaves the cascade rate unset.
		int rate = config.getMaxSendRateHD();
		if (rate > 0)
			config.setCascadeRate (rate < 768 ? rate : 767); // cap cascade rate at 767
		
		return config;
	}
	
	/**
	 * Create MCU meeting object
	 * @param type meeting call type
	 * @param sMeetingID Meeting unique identifier
	 * @param sMeetingPwd Meeting password for joining participants, null = no password
	 * @param iConfID a unique id for this meeting server
	 * @param bStreaming true to stream the meeting, false otherwise
	 * @param bIgnoreError ignore errors, or throw an exception if one occurs
	 * @throws ConferenceException, MeetingException
	 */
	@Override
	protected Meeting createMeetingObject (CallType type, String sMeetingID, String sMeetingPwd, int iConfID, boolean bStreaming, boolean bIgnoreError) throws ConferenceException, MeetingException {
		
		// The base class builds the meeting first; the checks below can still reject it or change
		// it before it is returned.
		Meeting meeting = super.createMeetingObject (type, sMeetingID, sMeetingPwd, iConfID, bStreaming, bIgnoreError);
		
		// Check service preservation mode
		if (meeting.isServicePreservationMode()) {
			// In service preservation mode this method throws on every path, attaching the
			// connection error as cause when the control reports one.
			IServerControl control = (IServerControl)m_ServerPool.getConferenceControl();
			if (null != control) {
				Throwable error = control.getConnectionStatus().getConnectionError();
				if (null != error)
					throw new ConferenceControlNotAvailableException ("No connection to MCU", error);
			}
			
			throw new ConferenceControlNotAvailableException ("No connection to MCU");
		}
		
		// keep content enabled only if the MCU supports it
		if (meeting.isContentEnabled())
			meeting.setContentEnabled (retrieveContentCapability());

		// add meeting PIN to object from settings
		meeting.setParticipantPIN (readMeetingPIN());
		
		return meeting;
	}
	
	@Override
	protected void deleteEmptyMeeting (String sMeetingID, int iTerminatedConfID, String sTerminatedConfGID) throws ConferenceException, MeetingException {
		
		// Only for a terminated conference with a valid ID
		if (iTerminatedConfID >= 0) {
			
			// disable desktop conference on MCU
			try {
				((IMCUControl)m_ServerPool.getConferenceControl()).terminateDesktopConference();
				
			} catch (Throwable e) {
				// Failures are logged rather than rethrown so the base deletion below still runs.
				LOGGER.log (Level.SEVERE, "Error while terminating desktop conference mode on MCU", e);
			}
		}
		
		super.deleteEmptyMeeting (sMeetingID, iTerminatedConfID, sTerminatedConfGID);
	}

	@Override
	protected void processServerConnectedNotification (ServerConnectedNotification notification) throws ConferenceException, MeetingException {

		// The MCU resync sits in finally, so it runs even when the base handling throws; that
		// exception still propagates afterwards.
		try {
			super.processServerConnectedNotification (notification);
		
		} finally {
	
			IConferenceControl control = m_ServerPool.getConferenceControl();
			// Only a connect event from the server that currently provides conference control
			// refreshes the cache.
			if (null != control && ((IServerControl)control).getServerID() == notification.getServerID()) {

				MCUControl mcuControl = ((MCUControl)control);
				
				try {
					// On failure m_MCUConfig keeps its previous value, and
					// retrieveContentCapability will query the server directly while it is null.
					m_MCUConfig = mcuControl.getServerConfig();
				} catch (ServerControlException e) {
					LOGGER.log (Level.SEVERE, "Could not retrieve MCU config", e);
				}
	
				// cache the first existing MCU conference, so the DB will be in sync with the MCU
				String sMCUIP = mcuControl.getServerAddress().getHost();
				IConference conference = null;
				Iterator iterator = control.listConferences().iterator();
				// Only the first conference listed is cached; any further MCU conferences are not
				// looked at.
				if (iterator.hasNext()) {
					IConference conf = (IConference)iterator.next();
					conference = conf;
				}
				
				if (null != conference) {
					
					// meeting was found on MCU, complete MCU parameters
					char[] pin = readMeetingPIN();
					// The conference lock state goes into the same argument slot that the
					// created-event handler fills with the freeze flag.
					cacheMCUConference (
						conference.getConfGID(),
						sMCUIP,
						null, null,
						conference.getName(),
						null, null, 
						true, true, 
						retrieveContentCapability(),
						conference.isLocked(),
						false, false, false, false, false,
						0, 0, 
						conference.getMaxCallRate(),
						null != pin, pin, 
						false, null, 
						new MCUInfo[] { new MCUInfo(sMCUIP) });
					
				} else {
					
					// no meeting on MCU, delete from DB if needed
					IMeeting meeting = getMeeting (sMCUIP);
					if (null != meeting)
						deleteEmptyMeeting (sMCUIP, -1, meeting.getConfGID());
				}

			}
		}
	}
	
	/**
	 * Returns null without contacting the MCU.
	 */
	protected IConference retrieveMCUConferenceConfig (IConferenceControl confControl, String sConfGID, Meeting meeting, boolean bOnCreate) throws ConferenceException {
		
		// conference information is not retrieved from the MCU
		return null;
	}
	
	@Override
	protected int startCSConference (Meeting meeting, IParticipant caller, boolean bStreaming) throws ConferenceException {
		
		// Validate license is available and enable desktop conference mode on MCU 
		try {
			// The license is requested before desktop mode is enabled, so a license failure leaves
			// the MCU untouched; either failure stops the base start from running.
			m_LicenseMgr.getLicense();
			((IMCUControl)m_ServerPool.getConferenceControl()).initDesktopConference();
			
		} catch (LicenseException e) {
			throw new ConferenceLicenseException ("Insufficient license", e);
			
		} catch (ServerControlException e) {
			throw new ConferenceException ("Error while initializing desktop conference mode on MCU", e);
		}
		
		return super.startCSConference (meeting, caller, bStreaming);
	}

	/**
	 * Performs no MCU action and reports false.
	 */
	protected boolean terminateEmptyMCUConference (String sConfGID) throws ConferenceException {

		// No need to do anything
		return false;
	}
	
	private void onMCUConferenceCreatedEvent (ConferenceCreatedNotification notfn) {
		
		try {
			
			Conference conference = notfn.getConference();
			String sMCUIP = ((IServerControl)m_ServerPool.getConferenceControl()).getServerAddress().getHost();
			// Stays 0 when the conference has no config or mode, or when the mode text ends with
			// "BK".
			int iCallRate = 0;
			Config config = conference.getConfig();
			if (null != config) {
				Config.Mode mode = config.getMode();
				if (null != mode) {
					String sCallRate = config.getMode().toString();
					if (!sCallRate.endsWith ("BK"))
						iCallRate = Integer.parseInt (sCallRate.substring(1, sCallRate.length()-1));
				}
			}
			
			char[] pin = readMeetingPIN();
			cacheMCUConference (
				conference.getConfGID(),
				sMCUIP, 
				null, null,
				null,
				null, null,
				true, true, retrieveContentCapability(),
				conference.isFreezeOn(),
				false, false, false, false, false,
				0, 0, 
				iCallRate,
				null != pin, pin, 
				false, null, 
				new MCUInfo[] { new MCUInfo(sMCUIP) });
			
		} catch (Throwable e) {
			LOGGER.log (Level.SEVERE, "Error while processing MCU conference created notification", e);	
		}
	}

	private void onMCUConferenceFrozenEvent (ConferenceFreezeUnfreezeNotification notfn) {
		
		try {
			// The freeze flag from the MCU is reported as the conference's locked state.
			processConferenceLockedNotification (notfn.getConfGID(), notfn.getFreezeOn());
		} catch (Throwable e) {
			LOGGER.log (Level.SEVERE, "Error while processing MCU conference frozen notification", e);	
		}
	}

	private void onMCUConferenceTerminatedEvent (ConferenceTerminatedNotification notfn) {
		
		try {
			processConferenceTerminatedNotification (notfn.getConfGID());
		} catch (Throwable e) {
			LOGGER.log (Level.SEVERE, "Error while processing MCU conference terminated notification", e);	
		}
	}

	private void onMCUConferenceUpdatedEvent (ConferenceUpdatedNotification notfn) {

		try {
			// Exactly one remaining participant counts as empty; counts of 0 or of 2 and more do
			// nothing here.
			if (1 == notfn.getCurrentParticipants())
				processConferenceEmptyNotification (notfn.getConfGID());
		} catch (Throwable e) {
			LOGGER.log (Level.SEVERE, "Error while processing MCU conference updated notification", e);	
		}
	}

	private void onMCUConfigChangedEvent (ConfigChangedNotification notfn) {
		
		try {
			
			// Changes that arrive before any configuration has been cached are dropped, because
			// there is nothing to patch.
			if (null != m_MCUConfig) {
				
				// Patching a copy and then swapping the reference keeps readers of the volatile
				// field from seeing partial updates.
				MCUConfig config = new MCUConfig (m_MCUConfig);
				com.calmelio.ctm.aethra.MCUConfig updated = notfn.getMCUConfig();
				
				// Each flag is copied only when the notification carries it; a null Boolean keeps
				// the cached value.
				Boolean bValue = updated.getAudioG7221Enabled();
				if (null != bValue)
					config.setAudioG7221Enabled (bValue.booleanValue());
				
				bValue = updated.getDuoVideoH239Enabled();
				if (null != bValue)
					config.setDuoVideoH239Enabled (bValue.booleanValue());
				
				bValue = updated.getDuoVideoH264Enabled();
				if (null != bValue)
					config.setDuoVideoH264Enabled (bValue.booleanValue());
				
				bValue = updated.getEncryptionEnabled();
				if (null != bValue)
					config.setEncryptionEnabled (bValue.booleanValue());
				
				bValue = updated.getVideo720pEnabled();
				if (null != bValue)
					config.setVideo720pEnabled (bValue.booleanValue());
				
				bValue = updated.getVideoH264Enabled();
				if (null != bValue)
					config.setVideoH264Enabled (bValue.booleanValue());

				m_MCUConfig = config;
			}
			
		} catch (Throwable e) {
			LOGGER.log (Level.SEVERE, "Error while processing MCU config changed notification", e);	
		}
	}

	private void onCSConferenceCascadedEvent (ConferenceCascadedNotification notfn) {
		
		try {
			
			// only conferences with a known GID are handled
			IConference conf = notfn.getConferenceInfo();
			// The GID is assigned only when the meeting has none yet, so a later cascade event
			// never overwrites an existing GID.
			if (null != conf) {
				
				String sConfGID = conf.getConfGID();
				if (null != sConfGID) {
					
					// get conference name
					String sName = notfn.getConferenceInfo().getName();
					
					// get meeting ID
					String sMeetingID = extractMeetingID (sName, false);
					if (null != sMeetingID) {
					
						// set the conference GID for the meeting
						Meeting meeting = (Meeting)getMeeting (sMeetingID);
						if (null != meeting && null == meeting.getConfGID())
							meeting.setConfGID (sConfGID);
					}
				}
			}
			
		} catch (Throwable e) {
			LOGGER.log (Level.SEVERE, "Error while processing conference cascaded notification", e);	
		}
	}
	
	private char[] parseMeetingPIN (String pin) {
		
		if (null != pin)
		
			try {
				// The key for decryption is the "admin.login" property in the "authorization"
				// section.
				String key = m_Settings.getProperty("authorization", "admin.login");
				return m_Encryptor.decryptFromStorageToCharArray(key, pin);
				
			} catch (Throwable e) {
				// Any decryption or settings failure is logged and the method falls through to
				// return null, so callers get no PIN rather than an exception.
				LOGGER.log (Level.SEVERE, "Cannot set meeting access PIN", e);	
			}
		
		return null;
	}
	
	private char[] readMeetingPIN () {
		return parseMeetingPIN (m_Settings.getProperty("xt1000", "meetingpin", null));
	}
	
	private boolean retrieveContentCapability () {
		
		// The volatile field is read once into a local so the null check and the use see the same
		// object.
		MCUConfig mcuConfig = m_MCUConfig;
		
		if (null == mcuConfig)
			try {
				// A configuration fetched here is not stored in m_MCUConfig, so the server is
				// queried again on each call until a connect event fills the cache.
				mcuConfig = ((MCUControl)m_ServerPool.getConferenceControl()).getServerConfig();
			} catch (ServerControlException e) {
				LOGGER.log (Level.SEVERE, "Could not retrieve MCU config", e);
			}
		
		// A missing configuration or a missing H.239 flag both mean no content capability.
		Boolean bContent = null != mcuConfig ? mcuConfig.getDuoVideoH239Enabled() : null;
		return null != bContent ? bContent.booleanValue() : false;
	}
}
