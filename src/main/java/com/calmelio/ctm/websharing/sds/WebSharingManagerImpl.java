/*
 * Tracks at most one web sharing session per meeting and keeps local conference clients and peer
 * servers informed about it. Local start/stop/update calls, server-to-server WebSharingMessage
 * events and client-left events all go through updateSessionInfo. That method settles conflicts by
 * timestamp and then by source ID, stores the winner in the shared meeting-keyed map under the
 * write lock, and sends client and/or server messages under the read lock. Every collaborator must
 * be set through the setters before init registers the event listeners, and cleanup unregisters
 * the listener and cancels timers. Server messages for a meeting not yet known locally are retried
 * on one-second timers, at most three times.
 */
package com.calmelio.ctm.websharing.sds;

import com.calmelio.ctm.conference.IConferenceMgr;
import com.calmelio.ctm.conference.IParticipant;
import com.calmelio.ctm.conference.errors.ConferenceException;
import com.calmelio.ctm.conference.errors.ConferenceNotFoundException;
import com.calmelio.ctm.core.events.EventListener;
import com.calmelio.ctm.core.events.EventMgr;
import com.calmelio.ctm.core.timer.TimedObject;
import com.calmelio.ctm.core.timer.Timer;
import com.calmelio.ctm.core.timer.TimerService;
import com.calmelio.ctm.meetings.ICallControlMgr;
import com.calmelio.ctm.meetings.IMeeting;
import com.calmelio.ctm.meetings.IMeetingMgr;
import com.calmelio.ctm.meetings.errors.MeetingException;
import com.calmelio.ctm.messaging.MessageScope;
import com.calmelio.ctm.messaging.MessageState;
import com.calmelio.ctm.messaging.ServerMessageExchangeMgr;
import com.calmelio.ctm.messaging.ServerMessageHelper;
import com.calmelio.ctm.messaging.errors.MessageExchangeException;
import com.calmelio.ctm.messaging.messages.WebSharingMessage;
import com.calmelio.ctm.messaging.notifications.MessageExchangeAvailableNotification;
import com.calmelio.ctm.messaging.notifications.MessageExchangeNotAvailableNotification;
import com.calmelio.ctm.messaging.notifications.MessageExchangeNotification;
import com.calmelio.ctm.scopia.xmlapi.notifications.ConferenceTerminatedNotification;
import com.calmelio.ctm.servers.cs.CSUtils;
import com.calmelio.ctm.servers.cs.notifications.CSClientEventNotification;
import com.calmelio.ctm.servers.cs.notifications.CSClientJoinedNotification;
import com.calmelio.ctm.servers.cs.notifications.CSClientLeftNotification;
import com.calmelio.ctm.servers.cs.notifications.CSClientMediaEnabledNotification;
import com.calmelio.ctm.util.DebugHelper;
import com.calmelio.ctm.util.Guid;
import com.calmelio.ctm.util.Lockable;
import com.calmelio.ctm.websharing.WebSharingManager;
import com.calmelio.ctm.websharing.errors.WebSharingException;
import com.calmelio.ctm.websharing.errors.WebSharingSessionConcurrentUpdateException;
import com.calmelio.ctm.websharing.errors.WebSharingSessionInProgressException;
import com.calmelio.ctm.websharing.errors.WebSharingSessionNotFoundException;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;

/**
 * Uses the m_ReadLock/m_WriteLock pair from Lockable to guard m_Sessions and m_TimerService.
 * Events arrive through onEvent and retry callbacks through onTimeout.
 */
public class WebSharingManagerImpl extends Lockable implements WebSharingManager, EventListener<Object>, TimedObject {
	/**
	 * Serializable payload attached to a retry timer. It carries the message and the attempt
	 * number it will be reprocessed with.
	 */
	private static class PendingWebSharingMessage implements Serializable {
		private static final long serialVersionUID = 8746989368699171896L;
		
		final WebSharingMessage notification;
		/**
		 * The first retry carries 1, because onEvent starts fresh messages at 0; once a message is
		 * processed with 3, it is dropped instead of rescheduled.
		 */
		final int attempts;
		
		PendingWebSharingMessage(WebSharingMessage notification, int attempts) {
			this.notification = notification;
			this.attempts = attempts;
		}
	};

	private ICallControlMgr m_CallControlMgr;
	private IConferenceMgr m_ConferenceMgr;
	private IMeetingMgr m_MeetingMgr;
	private EventMgr m_EventMgr;
	
	private TimerService m_TimerService;
	
	private ServerMessageExchangeMgr m_MessageExchangeMgr;
	
	/**
	 * Keyed by meeting ID, so a new session for a meeting replaces the previous record. Stays null
	 * until the first updateSessionInfo creates it, which is why every reader checks for null.
	 */
	private HashMap<String, WebSharingSession> m_Sessions;
	
	/**
	 * Written from event callbacks without a lock and read in sendServerMessage, hence volatile.
	 * It is false until the first available notification, so no server message goes out before
	 * then.
	 */
	private volatile boolean m_bMessageExchangeAvailable;
	
	/**
	 * Marks sessions that originated on this server. It is compared with getSourceID to tell local
	 * sessions from remote ones, and it takes part in the timestamp tie-break.
	 */
	private String m_sSystemID;
	
	/**
	 * Runs under the write lock because retry scheduling checks m_TimerService under the read
	 * lock. Once the field is nulled, no further retry timer can be created. The null checks make
	 * a second call harmless.
	 */
	public void cleanup() {
		m_WriteLock.lock();
		
		try {
			if (null != m_EventMgr) {
				m_EventMgr.removeEventListener(this);
				m_EventMgr = null;
			}
			
			if (null != m_TimerService) {
				for (Timer timer : m_TimerService.getTimers(this)) {
					timer.cancel();
				}
				
				m_TimerService = null;
			}
		}
		finally {
			m_WriteLock.unlock();
		}
	}
	
	/**
	 * m_sSystemID is not among the checked fields. The listeners are registered last, so events
	 * only arrive once every collaborator is present.
	 */
	public void init() {
		if (null == m_CallControlMgr) {
			throw new IllegalStateException("Illegal state: interface to call control manager must be set before initialization");
		}
		if (null == m_ConferenceMgr) {
			throw new IllegalStateException("Illegal state: interface to conference manager must be set before initialization");
		}
		if (null == m_EventMgr) {
			throw new IllegalStateException("Illegal state: interface to event manager must be set before initialization");
		}
		if (null == m_MeetingMgr) {
			throw new IllegalStateException("Illegal state: interface to meeting manager must be set before initialization");
		}
		if (null == m_MessageExchangeMgr) {
			throw new IllegalStateException("Illegal state: interface to message exchange manager must be set before initialization");
		}
		if (null == m_TimerService) {
			throw new IllegalStateException("Illegal state: interface to timer service must be set before initialization");
		}
		
		// onEvent narrows these registrations to concrete notification classes, and any other
		// subtype is ignored.
		m_EventMgr.addEventListener(this, MessageExchangeNotification.class);
		m_EventMgr.addEventListener(this, WebSharingMessage.class);
		m_EventMgr.addEventListener(this, CSClientEventNotification.class);
		m_EventMgr.addEventListener(this, ConferenceTerminatedNotification.class);
	}

	public void setCallControlMgr(ICallControlMgr callControlMgr) {
		m_CallControlMgr = callControlMgr;
	}
	
	public void setConferenceMgr(IConferenceMgr conferenceMgr) {
		m_ConferenceMgr = conferenceMgr;
	}
	
	public void setEventMgr(EventMgr eventMgr) {
		m_EventMgr = eventMgr;
	}
	
	public void setMeetingMgr(IMeetingMgr meetingMgr) {
		m_MeetingMgr = meetingMgr;
	}
	
	public void setServerMessageExchangeMgr(ServerMessageExchangeMgr messageExchangeMgr) {
		m_MessageExchangeMgr = messageExchangeMgr;
	}
	
	public void setSystemID(String sSystemID) {
		m_sSystemID = sSystemID;
	}
	
	public void setTimerService(TimerService timerService) {
		m_TimerService = timerService;
	}

	@Override
	public void onEvent(Object notification) {
		if (notification instanceof CSClientJoinedNotification) {
			onCSClientJoinedEvent((CSClientJoinedNotification)notification);
		}
		else if (notification instanceof CSClientMediaEnabledNotification) {
			onCSClientMediaEnabledEvent((CSClientMediaEnabledNotification)notification);
		}
		else if (notification instanceof CSClientLeftNotification) {
			onCSClientLeftEvent((CSClientLeftNotification)notification);
		}
		else if (notification instanceof ConferenceTerminatedNotification) {
			onConferenceTerminatedEvent((ConferenceTerminatedNotification)notification);
		}
		else if (notification instanceof WebSharingMessage) {
			// A message arriving from the event manager starts at attempt 0; retries come back
			// through onTimeout with higher counts.
			onWebSharingMessageEvent((WebSharingMessage)notification, 0);
		}
		else if (notification instanceof MessageExchangeAvailableNotification) {
			onMessageExchangeAvailableEvent((MessageExchangeAvailableNotification)notification);
		}
		else if (notification instanceof MessageExchangeNotAvailableNotification) {
			onMessageExchangeNotAvailableEvent((MessageExchangeNotAvailableNotification)notification);
		}
	}

	@Override
	public void onTimeout(Timer timer) {
		// Throwable is caught so a failing retry is only logged. Timer info of any other type is
		// ignored.
		try {
			Serializable info = timer.getInfo();
			if (null != info && info instanceof PendingWebSharingMessage) {
				PendingWebSharingMessage pending = (PendingWebSharingMessage)info;
				onWebSharingMessageEvent(pending.notification, pending.attempts);
			}
		}
		catch (Throwable e) {
			DebugHelper.logger.log(Level.SEVERE, "Error while processing timer callback", e);	
		}
	}

	@Override
	public String startWebSharingSession(String meetingID, String url, String cuid) throws WebSharingException {
		try {
			// The meeting supplies the ConfGID, and findPID maps the caller's CUID to a
			// participant ID. If the owner is not among the listed participants, the session is
			// stored with a null PID.
			IMeeting meeting = m_MeetingMgr.getMeeting(meetingID);
			if (null == meeting) {
				throw new WebSharingException("Cannot start web sharing session - no meeting with specified ID: " + meetingID);
			}
			
			String sessionID = new Guid().toString();
			String confGID = meeting.getConfGID();
			
			WebSharingSession session = new WebSharingSession(
				sessionID,
				meetingID,
				confGID,
				cuid,
				findPID(meetingID, cuid),
				url,
				m_sSystemID,
				WebSharingSession.Status.STARTED,
				getCurrentTime()
			);
			
			// Not flagged as a server message, so the result is announced to clients and peers. If
			// the meeting already has a non-stopped session, this raises
			// WebSharingSessionInProgressException.
			updateSessionInfo(meetingID, session, false);
			
			DebugHelper.logger.log(Level.INFO, "Web sharing session for meeting " + meetingID + " and ConfGID " +
				confGID + " has been started. Session ID: " + sessionID);
			
			return sessionID;
		}
		catch (ConferenceException e) {
			throw new WebSharingException("Error while retrieving conference info", e);
		}
		catch (MeetingException e) {
			throw new WebSharingException("Error while retrieving meeting info", e);
		}
	}

	@Override
	public void stopWebSharingSession(String meetingID, String sessionID) throws WebSharingException {
		// A stop record carries only IDs, source and timestamp. Readers that need the ConfGID or
		// owner fall back to lookups or skip them for STOPPED.
		WebSharingSession session = new WebSharingSession(
			sessionID,
			meetingID,
			null,
			null,
			null,
			null,
			m_sSystemID,
			WebSharingSession.Status.STOPPED,
			getCurrentTime()
		);
		
		// With no previous session the stop is still stored. If a newer active session with
		// another ID is present, it keeps its place.
		updateSessionInfo(meetingID, session, false);
		
		DebugHelper.logger.log(Level.INFO, "Web sharing session " + sessionID + " for meeting " + meetingID + " has been stopped");
	}

	@Override
	public void updateWebSharingSession(String meetingID, String sessionID, String url) throws WebSharingException {
		WebSharingSession session = null;
		
		// Only the read lock is held while copying owner and ConfGID from the existing record. The
		// write happens later in updateSessionInfo, which re-checks the ID and timestamp, so a
		// change made in between surfaces there as an exception.
		m_ReadLock.lock();
		
		try {
			if (null != m_Sessions) {
				WebSharingSession existing = m_Sessions.get(meetingID);
				if (null != existing && sessionID.equals(existing.getID())) {
					session = new WebSharingSession(
						sessionID,
						meetingID,
						existing.getConfGID(),
						existing.getOwnerCUID(),
						existing.getOwnerPID(),
						url,
						m_sSystemID,
						WebSharingSession.Status.UPDATED,
						getCurrentTime()
					);
				}
			}
		}
		finally {
			m_ReadLock.unlock();
		}
		
		if (null != session) {
			updateSessionInfo(meetingID, session, false);
			
			DebugHelper.logger.log(Level.INFO, "Web sharing session " + sessionID + " for meeting " + meetingID + " has been updated");
		}
		else {
			// Reached when there is no map yet, no session for the meeting, or the session ID
			// differs from the current one.
			throw new WebSharingSessionNotFoundException("Could not find web sharing session for meeting " +
				meetingID + " and session ID " + sessionID);
		}
	}

	/**
	 * Returns null both for an unknown meeting and for any lookup error. Callers treat null as
	 * "meeting not known here".
	 */
	private String findConfGID(String meetingID) {
		try {
			IMeeting meeting = m_MeetingMgr.getMeeting(meetingID);
			return (null != meeting ? meeting.getConfGID() : null);
		}
		catch (Throwable e) {
			DebugHelper.logger.log(Level.SEVERE, "Error while retrieving global conference ID", e);
			return null;
		}		
	}
	
	/**
	 * Same contract as findConfGID, with -1 in place of null; sendClientMessage sends nothing for
	 * a negative ID.
	 */
	private int findConfID(String meetingID) {
		try {
			IMeeting meeting = m_MeetingMgr.getMeeting(meetingID);
			return (null != meeting ? meeting.getConfID() : -1);
		}
		catch (Throwable e) {
			DebugHelper.logger.log(Level.SEVERE, "Error while retrieving local conference ID", e);
			return -1;
		}		
	}

	/**
	 * Linear scan of the call-control participant list with an exact PID match. Returns null when
	 * no participant matches.
	 */
	private String findCUID(String meetingID, String pid) {
		try {
			for (IParticipant participant : m_CallControlMgr.listParticipants(meetingID)) {
				if (pid.equals(participant.getPID())) {
					return participant.getCUID();
				}
			}
			
			return null;
		}
		catch (Throwable e) {
			DebugHelper.logger.log(Level.SEVERE, "Error while looking for client CUID by particant ID", e);
			return null;
		}
	}
	
	/**
	 * CUIDs are matched case-insensitively. If cuid is null and at least one participant is
	 * listed, the dereference fails inside the try and the result is null.
	 */
	private String findPID(String meetingID, String cuid) {
		try {
			for (IParticipant participant : m_CallControlMgr.listParticipants(meetingID)) {
				if (cuid.equalsIgnoreCase(participant.getCUID())) {
					return participant.getPID();
				}
			}

			return null;
		}
		catch (Throwable e) {
			DebugHelper.logger.log(Level.SEVERE, "Error while looking for particant ID by client CUID", e);
			return null;
		}
	}
	
	/**
	 * Prefers the message exchange manager's clock for session timestamps and falls back to local
	 * milliseconds if that call throws.
	 */
	private long getCurrentTime() {
		try {
			return m_MessageExchangeMgr.getCurrentTime();
		}
		catch (Throwable e) {
			DebugHelper.logger.log(Level.WARNING, "Could not retrieve time from Message Exchange Manager. Using local system time", e);
			return System.currentTimeMillis();
		}
	}
	
	/**
	 * Removes the matching session without sending any client or server message.
	 */
	private void onConferenceTerminatedEvent(ConferenceTerminatedNotification notification) {
		m_WriteLock.lock();
		
		try {
			if (null != m_Sessions && m_Sessions.size() > 0) {
				String confGID = notification.getConfGID();
				
				// Removal goes through the iterator so the map can be modified while it is being
				// walked.
				Iterator<WebSharingSession> it = m_Sessions.values().iterator();
				while (it.hasNext()) {
					WebSharingSession session = it.next();
					
					String sessionConfGID = session.getConfGID();
					if (null == sessionConfGID) {
						// Stop records have no ConfGID of their own, so the meeting is looked up
						// to find it.
						sessionConfGID = findConfGID(session.getMeetingID());
					}
					
					if (confGID.equals(sessionConfGID)) {
						it.remove();
						
						DebugHelper.logger.log(Level.INFO, "Got conference termninated notification with ConfGID of web sharing session for meeting " +
							session.getMeetingID() + " and ConfGID " + confGID + ". Removing session " + session.getID());
						
						// Only the first session with this ConfGID is removed.
						break;
					}
				}
			}
		}
		finally {
			m_WriteLock.unlock();
		}
	}
	
	/**
	 * Acts only on catch-up joins; ordinary new clients are served from the media-enabled event.
	 * The read lock stays held across updateNewClient because that method reads m_Sessions.
	 */
	private void onCSClientJoinedEvent(CSClientJoinedNotification notification) {
		m_ReadLock.lock();
		
		try {
			if (null != m_Sessions && m_Sessions.size() > 0) {
				if (notification.isCatchUp()) {
					String sFlags = notification.getParameter("Flags");
					// On catch-up, only clients whose flags contain 'U' get the current session state
					if (null != sFlags && sFlags.indexOf(85) >= 0) {
						updateNewClient(notification.getConfID(), notification.getCUID(), notification.getClientType(), true);
					}
				}
			}
		}
		catch (Throwable e) {
			DebugHelper.logger.log(Level.SEVERE, "Error while processing CS client joined event", e);
		}
		finally {
			m_ReadLock.unlock();
		}
	}
	
	/**
	 * Works in two phases: find the departing owner's session under the read lock, then apply the
	 * stop after releasing it, since updateSessionInfo takes the write lock itself.
	 */
	private void onCSClientLeftEvent(CSClientLeftNotification notification) {
		String meetingID = null;
		WebSharingSession stopped = null;
		
		m_ReadLock.lock();
		
		try {
			if (null != m_Sessions && m_Sessions.size() > 0) {
				// Same client type filter as updateNewClient; other client types never stop a
				// session.
				String type = notification.getClientType();
				if (type.equals("UC_CLIENT") || type.equals("UC_CUDATAONLYCLIENT") ||
					type.equals("UC_MOBILECLIENT") || type.equals("UC_DATA_MOBILECLIENT")) {
					
					String cuid = notification.getCUID();
				
					for (WebSharingSession session : m_Sessions.values()) {
						WebSharingSession.Status status = session.getStatus();
						if (status != WebSharingSession.Status.STOPPED) {
							// This is overwritten for each active session checked. Because the
							// loop breaks on a match, it holds the matched session's meeting
							// whenever stopped is set.
							meetingID = session.getMeetingID();
						
							String ownerCUID = session.getOwnerCUID();
							// The owner CUID may be null when the session came from a peer and the
							// PID could not be mapped at that time, so the mapping is tried again
							// here.
							if (null == ownerCUID) {
								String pid = session.getOwnerPID();
								if (null != pid) {
									ownerCUID = findCUID(meetingID, pid);
								}
							}
						
							if (cuid.equalsIgnoreCase(ownerCUID)) {
								String sessionID = session.getID();
								
								stopped = new WebSharingSession(
									sessionID,
									meetingID,
									null,
									null,
									null,
									null,
									m_sSystemID,
									WebSharingSession.Status.STOPPED,
									getCurrentTime()
								);
								
								DebugHelper.logger.log(Level.INFO, "Got client left event with owner CUID of web sharing session for meeting " +
									meetingID + ". Stopping session " + sessionID);
								
								break;
							}
						}
					}
				}
			}
		}
		catch (Throwable e) {
			DebugHelper.logger.log(Level.SEVERE, "Error while processing CS client left event", e);
		}
		finally {
			m_ReadLock.unlock();
		}

		// If owner CUID of active web-sharing session was found, update session status to "stopped" and send server message
		if (null != stopped) {
			try {
				// Treated like a local stop: both clients and peers are told.
				updateSessionInfo(meetingID, stopped, false);
			}
			catch (Throwable e) {
				DebugHelper.logger.log(Level.SEVERE, "Error while processing CS client left event", e);
			}
		}
	}
	
	/**
	 * The client's CUID and conference ID are passed along so that updateNewClient can target just
	 * this client with the current non-stopped session.
	 */
	private void onCSClientMediaEnabledEvent(CSClientMediaEnabledNotification notification) {
		m_ReadLock.lock();
		
		try {
			if (null != m_Sessions && m_Sessions.size() > 0) {
				updateNewClient(notification.getConfID(), notification.getCUID(), notification.getClientType(), false);
			}
		}
		catch (Throwable e) {
			DebugHelper.logger.log(Level.SEVERE, "Error while processing CS client media enabled event", e);
		}
		finally {
			m_ReadLock.unlock();
		}
	}
	
	private void onMessageExchangeAvailableEvent(MessageExchangeAvailableNotification notification) {		
		// Set before the loop so that sendServerMessage inside it really sends.
		m_bMessageExchangeAvailable = true;

		// Maps meeting ID to session ID; the session ID is used only for the log line.
		HashMap<String, String> staleSessions = null;
		
		m_ReadLock.lock();
		
		try {
			if (null != m_Sessions && m_Sessions.size() > 0) {
				for (WebSharingSession session : m_Sessions.values()) {
					String meetingID = session.getMeetingID();
					
					IMeeting meeting = m_MeetingMgr.getMeeting(meetingID);
					if (null != meeting) {
						// Only sessions that originated here are re-sent to peers; remote sessions
						// are left as they are.
						if (session.getSourceID().equals(m_sSystemID)) {
							sendServerMessage(session);
						}
					}
					else {
						if (null == staleSessions) {
							staleSessions = new HashMap<String, String>();
						}
						
						staleSessions.put(meetingID, session.getID());
					}
				}
			}
		}
		catch (Throwable e) {
			DebugHelper.logger.log(Level.SEVERE, "Could not synchronize web sharing session list", e);
		}
		finally {
			m_ReadLock.unlock();
		}

		if (null != staleSessions) {
			m_WriteLock.lock();
			
			try {
				for (Map.Entry<String, String> entry : staleSessions.entrySet()) {
					String meetingID = entry.getKey();
					
					// The meeting is checked again because the read lock was released in between,
					// and it may have appeared since.
					IMeeting meeting = m_MeetingMgr.getMeeting(meetingID);
					if (null == meeting) {
						m_Sessions.remove(meetingID);
						DebugHelper.logger.log(Level.INFO, "Removed stale web sharing session " + entry.getValue() + " for meeting " + meetingID);
					}
				}
			}
			catch (Throwable e) {
				DebugHelper.logger.log(Level.SEVERE, "Could not synchronize web sharing session list", e);
			}
			finally {
				m_WriteLock.unlock();	
			}
		}
	}
	
	private void onMessageExchangeNotAvailableEvent(MessageExchangeNotAvailableNotification notification) {
		m_bMessageExchangeAvailable = false;
	}

	private void onWebSharingMessageEvent(WebSharingMessage notification, int iAttempt) {
		try {
			String sessionID = notification.getState().getID();
			
			// The scope value carries the sender's ConfGID, and it must match the ConfGID this
			// server holds for the meeting.
			String confGID = notification.getScope().getValue();
			String meetingID = notification.getMeetingID();
			
			if (!confGID.equals(findConfGID(meetingID))) {
				// Example: a fresh message (0) schedules attempt 1, then 2, then 3; a message
				// processed with 3 is discarded. That gives four processing tries about one second
				// apart.
				if (iAttempt < 3) {
					// The read lock keeps cleanup from nulling m_TimerService between the check
					// and createTimer.
					m_ReadLock.lock();
					
					try {
						if (null != m_TimerService) {
							m_TimerService.createTimer(this, 1000L, new PendingWebSharingMessage(notification, iAttempt + 1));
						}
					}
					finally {
						m_ReadLock.unlock();
					}
				
					DebugHelper.logger.info("Received web sharing server-to-server message for meeting ID " +
						meetingID + ", ConfGID " + confGID + " and session ID " + sessionID +
						", but cannot find corresponding meeting info. Adding message to the pending messages queue (attempt " +
						String.valueOf(iAttempt + 1) + ")");
				}
				else {
					DebugHelper.logger.warning("Received web sharing server-to-server message for meeting ID " +
						meetingID + " ConfGID " + confGID + ", and session ID " + sessionID +
						", but could not find corresponding meeting info. Discarding message after 3 attempts...");
				}
				
				return;
			}
			
			String ownerPID = notification.getOwnerPID();
			
			// Maps the peer's participant ID to a local CUID, which local clients are told as the
			// owner; this is null when the participant is not listed here.
			String ownerCUID = (null != ownerPID ? findCUID(meetingID, ownerPID) : null);

			String status = notification.getStatus();
			// An unknown status string makes valueOf throw, and the outer catch logs it, so the
			// message is dropped.
			WebSharingSession.Status sessionStatus = WebSharingSession.Status.valueOf(status);
			
			// This only picks the log level; the session is stored even without an owner CUID.
			if (null != ownerCUID || sessionStatus == WebSharingSession.Status.STOPPED) {
				DebugHelper.logger.log(Level.INFO, "Got web sharing session " + status.toLowerCase() + " message for meeting " +
					meetingID + " ConfGID " + confGID + ", and session ID " + sessionID);
			}
			else {
				DebugHelper.logger.log(Level.WARNING, "Got web sharing session message for meeting " + meetingID + " ConfGID " +
					confGID + ", and session ID " + sessionID + ", but could not find session owner CUID for PID " + ownerPID);
			}
			
			// Keeps the peer's timestamp and source ID so the conflict check compares them with
			// the stored record.
			WebSharingSession session = new WebSharingSession(
				sessionID,
				meetingID,
				confGID,
				ownerCUID,
				ownerPID,
				notification.getURL(),
				notification.getSource(),
				sessionStatus,
				notification.getTimestamp()
			);
			
			// As a server message, it is never echoed back to peers. Clients are notified only if
			// the source is another system.
			updateSessionInfo(meetingID, session, true);
		}
		catch (Throwable e) {
			DebugHelper.logger.log(Level.SEVERE, "Error while processing web sharing session server-to-server message", e);
		}
	}
	
	/**
	 * The cuid is passed straight to the conference manager: updateSessionInfo passes null, and
	 * the new-client paths pass the joining client's CUID. A negative confID means "look it up
	 * from the meeting".
	 */
	private void sendClientMessage(WebSharingSession session, WebSharingSession previousSession, String cuid, int confID) {
		if (confID < 0) {
			confID = findConfID(session.getMeetingID());
		}
		
		if (confID >= 0) {
			String sessionID = session.getID();
			
			String ownerCUID = session.getOwnerCUID();
			// Stop messages carry no owner, so the lookup is skipped for STOPPED.
			if (null == ownerCUID && session.getStatus() != WebSharingSession.Status.STOPPED) {
				String pid = session.getOwnerPID();
				if (null != pid) {
					ownerCUID = findCUID(session.getMeetingID(), pid);
				}
			}
			
			try {
				String[] messages = null;
				
				// The previous session decides the sequence. Example: an UPDATED record with ID B
				// replacing active session A yields stopped(A), started(B), updated(B), so a
				// client that never saw B start still receives a start before the update.
				switch (session.getStatus()) {
					case STARTED:
						if (null != previousSession && previousSession.getStatus() != WebSharingSession.Status.STOPPED) {
							messages = new String[] {
								CSUtils.HeraldMessages.webSharingSessionStopped(previousSession.getID()),
								CSUtils.HeraldMessages.webSharingSessionStarted(sessionID, session.getURL(), ownerCUID)
							};
						}
						else {
							messages = new String[] {
								CSUtils.HeraldMessages.webSharingSessionStarted(sessionID, session.getURL(), ownerCUID)
							};
						}
						break;
						
					case STOPPED:
						messages = new String[] {
							CSUtils.HeraldMessages.webSharingSessionStopped(sessionID)
						};
						break;
						
					case UPDATED:
						String url = session.getURL();
						if (null != previousSession && previousSession.getStatus() != WebSharingSession.Status.STOPPED) {
							if (sessionID.equals(previousSession.getID())) {
								messages = new String[] {
									CSUtils.HeraldMessages.webSharingSessionUpdated(sessionID, url, ownerCUID)
								};
							}
							else {
								messages = new String[] {
									CSUtils.HeraldMessages.webSharingSessionStopped(previousSession.getID()),
									CSUtils.HeraldMessages.webSharingSessionStarted(sessionID, url, ownerCUID),
									CSUtils.HeraldMessages.webSharingSessionUpdated(sessionID, url, ownerCUID)
								};
							}
						}
						else {
							messages = new String[] {
								CSUtils.HeraldMessages.webSharingSessionStarted(sessionID, url, ownerCUID),
								CSUtils.HeraldMessages.webSharingSessionUpdated(sessionID, url, ownerCUID)
							};
						}
						break;
				}
				
				if (null != messages) {
					m_ConferenceMgr.sendClientMessages(confID, cuid, messages);
				}
			}
			catch (ConferenceNotFoundException e) {
				// Ignore at this stage
			}
			catch (ConferenceException e) {
				DebugHelper.logger.log(Level.SEVERE, "Could not send web sharing session status message to local clients", e);
			}
		}
	}
	
	/**
	 * Sends nothing while the exchange is unavailable and does not queue. Locally sourced sessions
	 * are re-sent when the available event arrives.
	 */
	private void sendServerMessage(WebSharingSession session) {
		if (m_bMessageExchangeAvailable) {
			String meetingID = session.getMeetingID();
			String confGID = session.getConfGID();
			if (null == confGID) {
				confGID = findConfGID(meetingID);
			}
			
			if (null != confGID) {
				String pid = session.getOwnerPID();
				
				WebSharingSession.Status status = session.getStatus();
				// A stop message needs no PID, so the lookup and the warning apply only to active
				// sessions.
				if (null == pid && status != WebSharingSession.Status.STOPPED) {
					pid = findPID(meetingID, session.getOwnerCUID());
				}

				if (null == pid && status != WebSharingSession.Status.STOPPED) {
					DebugHelper.logger.log(Level.WARNING, "Could not send web sharing session server-to-server message - could not find PID for CUID " +
						session.getOwnerCUID() + " (perhaps session owner disconnected)");
				}
				else {
					try {
						WebSharingMessage message = ServerMessageHelper.createMessage(WebSharingMessage.class);
						// The receiver reads the scope value back as the ConfGID in
						// onWebSharingMessageEvent.
						message.setScope(new MessageScope("CONFERENCE", confGID));
						message.setState(new MessageState(session.getID()));
						message.setTimestamp(session.getTimestamp());
						message.setMeetingID(meetingID);
						message.setStatus(status.toString());
						// Stop messages omit owner PID and URL, which matches the null fields of
						// local stop records.
						if (status != WebSharingSession.Status.STOPPED) {
							message.setOwnerPID(pid);
							message.setURL(session.getURL());
						}
						
						m_MessageExchangeMgr.sendMessage(message);
					}
					catch (MessageExchangeException e) {
						DebugHelper.logger.log(Level.SEVERE, "Could not send web sharing session server-to-server message", e);
					}
				}
			}
			else {
				DebugHelper.logger.log(Level.WARNING, "Could not send web sharing session server-to-server message - could not find ConfGID for meeting " +
					meetingID + " (perhaps conference was terminated)");
			}
		}
	}
	
	/**
	 * Callers check that m_Sessions is non-empty and hold the read lock. On catch-up, only
	 * sessions from other sources are sent, whatever their status, stopped ones included.
	 */
	private void updateNewClient(int confid, String cuid, String type, boolean isCatchUp) {
		if (type.equals("UC_CLIENT") || type.equals("UC_CUDATAONLYCLIENT") ||
			type.equals("UC_MOBILECLIENT") || type.equals("UC_DATA_MOBILECLIENT")) {
		
			try {
				IMeeting meeting = m_MeetingMgr.getMeetingByConfID(confid);
				if (null != meeting) {
					// Sessions are keyed by meeting ID, so the conference ID is first resolved to
					// its meeting.
					WebSharingSession session = m_Sessions.get(meeting.getID());
					if (null != session) {
						if (isCatchUp) {
							if (!session.getSourceID().equals(m_sSystemID)) {
								sendClientMessage(session, null, cuid, confid);
							}
						}
						// Outside catch-up, a new client is only told about sessions that are not stopped
						else if (session.getStatus() != WebSharingSession.Status.STOPPED) {
							sendClientMessage(session, null, cuid, confid);
						}
					}
				}
			}
			catch (Throwable e) {
				DebugHelper.logger.log(Level.SEVERE, "Could not send web sharing message update", e);
			}
		}
	}
	
	/**
	 * Central state transition. It compares the incoming record with the stored one, stores it,
	 * rewrites it or rejects it with an exception, then notifies clients and peers.
	 * bFromServerMessage controls who is notified and relaxes several of the checks meant for
	 * local callers.
	 */
	private void updateSessionInfo(String sMeetingID, WebSharingSession session, boolean bFromServerMessage) throws WebSharingException {
		WebSharingSession newSession = session;
		
		WebSharingSession oldSession = null;
		boolean bSendClientMessage = false;
		boolean bSendServerMessage = false;
		
		m_WriteLock.lock();
		
		try {
			if (null != m_Sessions) {
				oldSession = m_Sessions.get(sMeetingID);
			}
			else {
				// Capacity 1 with load factor 1.0.
				m_Sessions = new HashMap<String, WebSharingSession>(1, 1.0F);
			}
			
			if (null != oldSession) {
				boolean bNewer;
				
				long newTS = newSession.getTimestamp();
				long oldTS = oldSession.getTimestamp();
				// Example: old 1000 vs new 1001 is newer; at 1000 vs 1000, a new source ID "B"
				// beats an old "A". An equal source ID at an equal time is not newer.
				if (newTS > oldTS) {
					bNewer = true;
				}
				else if (newTS == oldTS) {
					// Equal timestamps: conflict is resolved by alphanumerical comparison of source IDs
					bNewer = newSession.getSourceID().compareTo(oldSession.getSourceID()) > 0;
				}
				else {
					bNewer = false;
				}
				
				WebSharingSession.Status oldStatus = oldSession.getStatus();
				
				if (bNewer) {
					// The old session is stopped. A newer record with the same ID cannot revive
					// it, except when a peer's message refers to a session this server stopped. In
					// that case the stop is re-issued to peers.
					if (oldStatus == WebSharingSession.Status.STOPPED) {
						String sessionID = newSession.getID();
						if (sessionID.equals(oldSession.getID())) {
							if (!bFromServerMessage || !oldSession.getSourceID().equals(m_sSystemID)) {
								throw new WebSharingSessionNotFoundException("Web sharing session for meeting " +
									sMeetingID + " and session ID " + sessionID + " has been already stopped");
							}
							else {
								newSession = new WebSharingSession(
									sessionID,
									sMeetingID,
									null,
									null,
									null,
									null,
									m_sSystemID,
									WebSharingSession.Status.STOPPED,
									newSession.getTimestamp() + 1 // Incrementing timestamp so that the re-sent stop is newer
								);
								
								bSendServerMessage = true;
							}
						}
						
						// A newer record with a different ID, meaning a new session after the
						// stopped one, is stored as it is.
						m_Sessions.put(sMeetingID, newSession);
					}
					else {
						// The old session is still active. A local start is rejected, while a
						// remote start replaces it. A stop is applied only to the same session. An
						// update with another ID is accepted only from a peer.
						switch (newSession.getStatus()) {
							case STARTED:
								if (newSession.getSourceID().equals(m_sSystemID)) {
									throw new WebSharingSessionInProgressException("Meeting " + sMeetingID +
										" aleady has web sharing session in progress (session ID: " + oldSession.getID() + ")");
								}
								m_Sessions.put(sMeetingID, newSession);
								break;
								
							case STOPPED:
								if (newSession.getID().equals(oldSession.getID())) {
									m_Sessions.put(sMeetingID, newSession);
								}
								break;
								
							case UPDATED:
								String sessionID = newSession.getID();
								if (sessionID.equals(oldSession.getID())) {
									m_Sessions.put(sMeetingID, newSession);
								}
								else if (newSession.getSourceID().equals(m_sSystemID)) {
									throw new WebSharingSessionNotFoundException("Could not find web sharing session for meeting " +
										sMeetingID + " and session ID " + sessionID);
								}
								else {
									m_Sessions.put(sMeetingID, newSession);
								}
								break;	
						}
					}
				}
				else {
					// The incoming record is not newer. For the same session, start and update
					// lose, but a stop still wins over an active record. For another session ID,
					// start and update are rejected and a stop is ignored.
					if (newSession.getID().equals(oldSession.getID())) {
						switch (newSession.getStatus()) {
							case STARTED:
							case UPDATED:
								if (oldStatus == WebSharingSession.Status.STOPPED) {
									throw new WebSharingSessionNotFoundException("Web sharing session for meeting " +
										sMeetingID + " and session ID " + newSession.getID() + " has been already stopped");
								}
								else {
									throw new WebSharingSessionConcurrentUpdateException("Web sharing session for meeting " +
										sMeetingID + " and session ID " + newSession.getID() +
										" has been already updated with newer timestamp");
								}
						
							case STOPPED:
								if (oldStatus != WebSharingSession.Status.STOPPED) {
									m_Sessions.put(sMeetingID, newSession);
								}
								break;
						}
					}
					else {
						switch (newSession.getStatus()) {
							case STARTED:
							case UPDATED:
								throw new WebSharingSessionNotFoundException("Could not find web sharing session for meeting " +
									sMeetingID + " and session ID " + newSession.getID() + " - perhaps new session has been started");
						}
					}
				}
			}
			else {
				// With nothing stored, only a local update is rejected; any start, any stop and a
				// remote update are stored.
				if (newSession.getStatus() == WebSharingSession.Status.UPDATED && newSession.getSourceID().equals(m_sSystemID)) {
					throw new WebSharingSessionNotFoundException("Could not find web sharing session for meeting " +
						sMeetingID + " and session ID " + newSession.getID());
				}
				else {
					m_Sessions.put(sMeetingID, newSession);
				}
			}
			
			// The flags are set only after every check has passed. When a branch throws, the
			// finally block just releases the write lock and nothing is sent.
			if (bFromServerMessage) {
				// This checks the incoming record's source, not the possibly rewritten newSession,
				// so a re-issued stop still reaches local clients.
				if (!session.getSourceID().equals(m_sSystemID)) {
					bSendClientMessage = true;
				}
			}
			else {
				bSendClientMessage = true;
				bSendServerMessage = true;
			}
		}
		finally {
			if (bSendClientMessage || bSendServerMessage) {
				// The read lock is taken before the write lock is released, so the lock is never
				// fully let go between the map update and the sends, and the messages reflect the
				// state just written.
				m_ReadLock.lock();
				
				try {
					m_WriteLock.unlock();
				
					if (bSendClientMessage) {
						// Passes the replaced record so sendClientMessage can emit a stop for it
						// before the new session's messages.
						sendClientMessage(newSession, oldSession, null, -1);
					}
					if (bSendServerMessage) {
						sendServerMessage(newSession);
					}
				}
				finally {
					m_ReadLock.unlock();
				}
			}
			else {
				m_WriteLock.unlock();
			}
		}
	}
}
