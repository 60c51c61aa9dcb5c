/*
 * Answers schedule queries (one meeting by ID, or a terminal's or user's meetings in a time
 * window) by building a RetrieveScheduleRequest and sending it through the current ICM server
 * control. The control reference is set and cleared by ICM connect and disconnect notifications
 * under the write lock, while queries use it under the read lock. setEventMgr must be called
 * before init, which registers this object as listener; cleanup unregisters it and drops the
 * control. Any query made while no ICM control is held fails with ScheduleException.
 */
package com.calmelio.ctm.schedule.sds;

import com.calmelio.ctm.core.events.EventListener;
import com.calmelio.ctm.core.events.EventMgr;
import com.calmelio.ctm.icm.xmlapi.schedule.RetrieveScheduleRequest;
import com.calmelio.ctm.icm.xmlapi.schedule.RetrieveScheduleResponse;
import com.calmelio.ctm.icm.xmlapi.schedule.XMLAPIConstants;
import com.calmelio.ctm.schedule.ScheduleManager;
import com.calmelio.ctm.schedule.ScheduledMeeting;
import com.calmelio.ctm.schedule.errors.ScheduleException;
import com.calmelio.ctm.servers.IServer;
import com.calmelio.ctm.servers.errors.ServerControlException;
import com.calmelio.ctm.servers.icm.ICMControl;
import com.calmelio.ctm.servers.notifications.ServerConnectedNotification;
import com.calmelio.ctm.servers.notifications.ServerControlNotification;
import com.calmelio.ctm.servers.notifications.ServerDisconnectedNotification;
import com.calmelio.ctm.util.Lockable;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * SDS scheduler.
 * Requires ICM server.
 *
 */
public class ICMScheduleMgr extends Lockable implements ScheduleManager, EventListener<ServerControlNotification> {
	/* interface objects */
	private EventMgr eventMgr;
	/* server objects */
	private ICMControl icmControl;
	
	/**
	 * {@inheritDoc} 
	 */ 
	public void cleanup() {
		// remove listener
		if (null != eventMgr) {
			eventMgr.removeEventListener(this);
		}	
		
		// Taking the write lock waits for any request still holding the read lock, so the control
		// is not dropped mid-send.
		m_WriteLock.lock();
		try {
			this.icmControl = null;			
		} finally {
			m_WriteLock.unlock();
		}
	}

	/**
	 * Retrieves scheduled meeting info by ID. 
	 * If no meeting is found returns null.
	 */
	public ScheduledMeeting getScheduledMeetingInfo(String meetingID, String orgID) throws ScheduleException {
		RetrieveScheduleRequest request = new RetrieveScheduleRequest();
		request.setEntityType(XMLAPIConstants.EntityType.Meeting);
		request.setEntityID(meetingID);
		request.setOrganization(orgID);		
		ScheduledMeeting[] meetings = sendScheduleRequest(request).getMeetings();
		// Zero matches and several matches both give null; a meeting is returned only when exactly
		// one comes back.
		return (1 == meetings.length) ? meetings[0] : null; 
	}

	/**
	 * Terminal and user queries differ only in entity type; start and end are passed through
	 * unchanged as the time window.
	 */
	public ScheduledMeeting[] getTerminalSchedule(String terminalID, String orgID, long start, long end) throws ScheduleException {
		RetrieveScheduleRequest request = new RetrieveScheduleRequest();
		request.setEntityType(XMLAPIConstants.EntityType.Terminal);
		request.setEntityID(terminalID);
		request.setOrganization(orgID);
		request.setStartTime(start);
		request.setEndTime(end);
		return sendScheduleRequest(request).getMeetings();
	}

	public ScheduledMeeting[] getUserSchedule(String userID, String orgID, long start, long end) throws ScheduleException {
		RetrieveScheduleRequest request = new RetrieveScheduleRequest();
		request.setEntityType(XMLAPIConstants.EntityType.User);
		request.setEntityID(userID);
		request.setOrganization(orgID);
		request.setStartTime(start);
		request.setEndTime(end);
		return sendScheduleRequest(request).getMeetings();
	}

	/**
	 * {@inheritDoc} 
	 */ 
	public void init() throws ScheduleException {
		// Registering needs the event manager, so calling init before setEventMgr is rejected
		// outright.
		if (null == eventMgr) {
			throw new IllegalStateException("Illegal state: interface to event manager must be set before initialization");
		}

		// listen to server control notifications
		try {
			// Every failure while registering, unchecked errors included, is wrapped so callers
			// only see ScheduleException.
			this.eventMgr.addEventListener(this, ServerControlNotification.class);
		} catch (Throwable e) {
			throw new ScheduleException("Could not initialize schedule manager", e);
		}
	}

	/**
	 * {@inheritDoc} 
	 */ 
	public void onEvent(ServerControlNotification notification) {
		// Notifications for other server types are ignored without taking the lock.
		if (IServer.Type.ICM == notification.getServerType()) {
			m_WriteLock.lock();
			try {
				if (notification instanceof ServerConnectedNotification) {
					// A control that is not an ICMControl fails this cast; the error is logged
					// below and the previous control stays in place.
					this.icmControl = (ICMControl) ((ServerConnectedNotification) notification).getServerControl();
				} else if (notification instanceof ServerDisconnectedNotification) {
					this.icmControl = null;
				}				
			} catch (Throwable e) {
				// Errors are logged rather than rethrown, so onEvent always returns normally and
				// the lock is still released.
				Logger.getLogger(this.getClass().getPackage().getName()).log(
						Level.SEVERE,
                        "Error while processing ICM server control notification",
                        e);
			} finally {
				m_WriteLock.unlock();	
			}
		}		
	}
	
	/*
	 * Sets interface to event manager.
	 */
	public void setEventMgr(EventMgr eventMgr) {
		this.eventMgr = eventMgr;
	}
	
	/*
	 * Sends schedule request to ICM.
	 * Throws ScheduleException if the ICM is not available or an ICM error occurred. 
	 */
	private RetrieveScheduleResponse sendScheduleRequest(RetrieveScheduleRequest request) throws ScheduleException {
		// The read lock lets several queries share the control at once while keeping connect and
		// disconnect updates out until the send finishes.
		m_ReadLock.lock();
		try {
			if (null != icmControl) {
				// The reply is cast on the assumption that a RetrieveScheduleRequest is always
				// answered with a RetrieveScheduleResponse.
				return (RetrieveScheduleResponse) icmControl.send(request);
			} 
			
		} catch (ServerControlException e) {
			throw new ScheduleException("Could not retrieve schedule info", e);
			
		} finally {
			m_ReadLock.unlock();	
		}

		// Reached only when icmControl was null: no ICM connected yet, or after a disconnect or
		// cleanup.
		throw new ScheduleException("Scheduler is not available");
	}
}
