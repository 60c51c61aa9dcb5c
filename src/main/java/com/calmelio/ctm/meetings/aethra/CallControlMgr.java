/*
 * Adapts the generic call control manager to an MCU that reports call events as XML API
 * notifications. init registers this object for every AbstractConferenceNotification, and onEvent
 * sends new-participant, disconnect, failed-call and conference-terminated notifications to
 * private handlers. Those handlers feed the inherited cache and process methods, and any other
 * event goes to the base class. Dial-in requests and participant drops are checked first, by
 * license and by PID, before the base class acts. setLicenseMgr must be called before init, or
 * init throws IllegalStateException.
 */
package com.calmelio.ctm.meetings.aethra;

import com.calmelio.ctm.aethra.xmlapi.notifications.AbstractConferenceNotification;
import com.calmelio.ctm.aethra.xmlapi.notifications.ConferenceTerminatedNotification;
import com.calmelio.ctm.aethra.xmlapi.notifications.FailedCallNotification;
import com.calmelio.ctm.aethra.xmlapi.notifications.NewParticipantNotification;
import com.calmelio.ctm.aethra.xmlapi.notifications.ParticipantDisconnectedNotification;
import com.calmelio.ctm.conference.CallType;
import com.calmelio.ctm.conference.ICallStatus;
import com.calmelio.ctm.conference.IConferenceControl;
import com.calmelio.ctm.conference.IParticipant;
import com.calmelio.ctm.conference.Participant;
import com.calmelio.ctm.conference.errors.ConferenceException;
import com.calmelio.ctm.conference.errors.ConferenceLicenseException;
import com.calmelio.ctm.conference.errors.ParticipantNotFoundException;
import com.calmelio.ctm.license.ILicenseMgr;
import com.calmelio.ctm.license.errors.LicenseException;
import com.calmelio.ctm.meetings.errors.MeetingException;

import java.util.logging.Level;

/**
 * CallControlMgr
 */
public class CallControlMgr extends com.calmelio.ctm.meetings.sds.CallControlMgr {

	/**
	 * Source of the license checked on every dial-in request; it stays null until setLicenseMgr is
	 * called.
	 */
	private ILicenseMgr licenseMgr;
	
	/**
	 * Optional dial-out prefix; a null or empty value turns the prefix handling in
	 * createDialoutParticipant off.
	 */
	private String isdnPrefix;

	/**
	 * Default C'tor
	 */
	public CallControlMgr () {
		super();
	}

	@Override
	public void init() throws MeetingException {
		super.init();
		
		// The check runs after the base class has initialized, so a missing license manager is
		// reported only once the inherited setup is done.
		if (null == licenseMgr)
			throw new IllegalStateException("Illegal state: interface to license manager must be set before initialization");	
		
		// Registering for the abstract notification type lets one listener receive all four
		// concrete MCU notifications that onEvent tests for.
		m_EventMgr.addEventListener(this, AbstractConferenceNotification.class);
	}

	@Override
	public IParticipant dialInRequest (String sMeetingID, IParticipant participant, CallType callType) throws MeetingException, ConferenceException {
		
		try {
			// The license is requested before the base class handles the request, so a
			// LicenseException stops the dial-in before any participant work happens and reaches
			// callers as ConferenceLicenseException.
			licenseMgr.getLicense();
		} catch (LicenseException e) {
			throw new ConferenceLicenseException ("Insufficient license", e);
		}
		
		return super.dialInRequest (sMeetingID, participant, callType);
	}

	
	@Override
	public void onEvent (Object notification) {
		
		// The instanceof chain decides the handler; each handler catches and logs its own errors,
		// so one bad notification does not reach the event manager.
		if (notification instanceof NewParticipantNotification)
			onMCUNewParticipantEvent ((NewParticipantNotification)notification);

		else if (notification instanceof ParticipantDisconnectedNotification)
			onMCUParticipantDisconnectedEvent ((ParticipantDisconnectedNotification)notification);

		else if (notification instanceof FailedCallNotification)
			onMCUCallFailedEvent ((FailedCallNotification)notification);

		else if (notification instanceof ConferenceTerminatedNotification)
			onMCUConferenceTerminatedEvent ((ConferenceTerminatedNotification)notification);
		
		else
			super.onEvent (notification);
	}

	/**
	 * Set the interface to the license manager
	 * @param licenseMgr
	 */
	public void setLicenseMgr (ILicenseMgr licenseMgr) {
		this.licenseMgr = licenseMgr;
	}
	
	/**
	 * Sets ISDN prefix
	 * @param isdnPrefix
	 */
	public void setISDNPrefix (String isdnPrefix) {
		this.isdnPrefix = isdnPrefix;
	}
	
	protected Participant createDialoutParticipant (String address) {
		
		// A new Participant is built for every call; no state is kept between dial-outs.
		Participant participantObj = new Participant();
		
		// Check if address is isdn and match to isdn prefix
		if (null != isdnPrefix && isdnPrefix.length() > 0 && address.startsWith(isdnPrefix)) {
			// The prefix is removed before the address is stored. For example, prefix "8" and
			// address "81234" give calling address "1234" with protocol H.320, while "71234" is
			// kept as it is with no protocol set.
			participantObj.setCallingAddress(address.substring(isdnPrefix.length()));
			participantObj.setProtocol("H.320");
		} else {
			participantObj.setCallingAddress(address);
		}
		
		participantObj.setDialout (true);
		return participantObj;
	}

	@Override
	protected void dropMCUParticipants (IConferenceControl confControl, String sConfGID, IParticipant[] participants) throws ConferenceException {
		
		// Every participant is validated before the base drop runs, so one bad entry rejects the
		// whole batch and nothing is dropped. An empty array goes straight to the base class.
		for (IParticipant participant : participants) {

			String pid = participant.getPID(); 
			if (null == pid)
				throw new ParticipantNotFoundException ("No MCU participant for " + participant.getCallingAddress ());

			// PID "0" is the local MCU participant
			if (pid.equals ("0"))
				throw new ConferenceException ("Local MCU participant (" + participant.getCallingAddress () + ") cannot be dropped from a conference");
		}
		
		super.dropMCUParticipants (confControl, sConfGID, participants);
	}

	private void onMCUCallFailedEvent (FailedCallNotification notfn) {
		
		try {
			// A missing disconnect reason is passed on as null rather than as the text "null".
			com.calmelio.ctm.aethra.Participant.DisconnectReason reason = notfn.getDisconnectReason();
			processCallFailedNotification (notfn.getConfGID(), notfn.getPID(), null != reason ? reason.toString() : null);
		} catch (Throwable e) {
			LOGGER.log (Level.SEVERE, "Error while processing MCU failed call notification", e);	
		}
	}

	private void onMCUConferenceTerminatedEvent (ConferenceTerminatedNotification notfn) {
		
		try {
			processConferenceTerminatedNotification (notfn.getConfGID());
		} catch (Throwable e) {
			LOGGER.log (Level.SEVERE, "Error while processing MCU conference terminated notification", e);	
		}
	}

	private void onMCUNewParticipantEvent (NewParticipantNotification notfn) {
		
		try {
			
			com.calmelio.ctm.aethra.Participant participant = notfn.getParticipant();
			// The dial-out flag is a Boolean that may be absent; null is treated as false when the
			// participant is cached.
			Boolean bDialOutObj = participant.getDialOut();
			
			// The participant is cached as Connected with the fixed type "Terminal"; the dial
			// string from the MCU becomes its address.
			cacheMCUParticipant (
				true,
				notfn.getConfGID(), 
				participant.getPID(), 
				participant.getName(), 
				"Terminal",
				participant.getDialStr(), 
				null, null,
				participant.getCUID(),
				null, null, null,
				ICallStatus.State.Connected,
				null != bDialOutObj ? bDialOutObj.booleanValue() : false,
				false, false, null, null, null);
			
		} catch (Throwable e) {
			LOGGER.log (Level.SEVERE, "Error while processing MCU new participant notification", e);	
		}
	}

	private void onMCUParticipantDisconnectedEvent (ParticipantDisconnectedNotification notfn) {
		
		try {
			// The disconnect notification carries no reason, so both trailing arguments are null.
			processParticipantDisconnectedNotification (notfn.getConfGID(), notfn.getPID(), null, null);
		} catch (Throwable e) {
			LOGGER.log (Level.SEVERE, "Error while processing MCU participant disconnected notification", e);	
		}
	}
}
