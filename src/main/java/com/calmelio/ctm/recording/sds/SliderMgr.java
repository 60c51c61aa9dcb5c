/*
 * Tracks slider sessions for meetings and mediates between callers, the recording server's slider
 * control, conference clients and other servers. Start, stop and delete requests go to the slider
 * control; the caller then waits on a future, keyed by session id, that the matching notification
 * handler completes, fails, or lets time out. Event handlers keep m_SlideSets up to date with
 * local sessions and RemoteSliderSession entries learned from other servers' messages. They also
 * push herald messages to conference clients and broadcast SliderSessionInProgress state messages
 * through the message exchange. Slide images are fetched from recording servers, optionally
 * scaled, and cached by session, index and size. All setters must run before init, and the read
 * and write locks inherited from Lockable guard the shared maps and the cache.
 */
package com.calmelio.ctm.recording.sds;

import com.calmelio.ctm.cache.Cache;
import com.calmelio.ctm.cache.CacheManager;
import com.calmelio.ctm.cache.errors.CacheException;
import com.calmelio.ctm.cache.errors.CacheNotFoundException;
import com.calmelio.ctm.conference.IConferenceMgr;
import com.calmelio.ctm.conference.errors.ConferenceException;
import com.calmelio.ctm.conference.errors.ConferenceNotFoundException;
import com.calmelio.ctm.core.events.EventListener;
import com.calmelio.ctm.core.events.EventMgr;
import com.calmelio.ctm.core.tools.ObjectFactory;
import com.calmelio.ctm.core.tools.errors.ObjectFactoryException;
import com.calmelio.ctm.meetings.ICallControlMgr;
import com.calmelio.ctm.meetings.IMeeting;
import com.calmelio.ctm.meetings.IMeetingMgr;
import com.calmelio.ctm.meetings.errors.MeetingException;
import com.calmelio.ctm.messaging.MessageScope;
import com.calmelio.ctm.messaging.MessageState;
import com.calmelio.ctm.messaging.ServerMessage;
import com.calmelio.ctm.messaging.ServerMessageExchangeMgr;
import com.calmelio.ctm.messaging.ServerMessageHelper;
import com.calmelio.ctm.messaging.errors.MessageExchangeException;
import com.calmelio.ctm.messaging.messages.SliderSessionMessage;
import com.calmelio.ctm.messaging.notifications.MessageExchangeAvailableNotification;
import com.calmelio.ctm.messaging.notifications.MessageExchangeNotAvailableNotification;
import com.calmelio.ctm.messaging.notifications.MessageExchangeNotification;
import com.calmelio.ctm.net.ConnectionStatus;
import com.calmelio.ctm.net.NetAddress;
import com.calmelio.ctm.problems.IProblem;
import com.calmelio.ctm.problems.IProblemManager;
import com.calmelio.ctm.recording.slider.ISlide;
import com.calmelio.ctm.recording.slider.ISliderControl;
import com.calmelio.ctm.recording.slider.ISliderMgr;
import com.calmelio.ctm.recording.slider.ISliderProblem;
import com.calmelio.ctm.recording.slider.ISliderSession;
import com.calmelio.ctm.recording.slider.ISliderStatus;
import com.calmelio.ctm.recording.slider.errors.InvalidSlideException;
import com.calmelio.ctm.recording.slider.errors.SliderException;
import com.calmelio.ctm.recording.slider.errors.SliderNotAvailableException;
import com.calmelio.ctm.recording.slider.errors.SliderSessionAlreadyInProgressException;
import com.calmelio.ctm.recording.slider.impl.Slide;
import com.calmelio.ctm.recording.slider.impl.SliderSession;
import com.calmelio.ctm.recording.slider.xmlapi.SliderNotification;
import com.calmelio.ctm.recording.slider.xmlapi.client.notifications.NewSlideNotification;
import com.calmelio.ctm.recording.slider.xmlapi.client.notifications.SliderSessionDeletedNotification;
import com.calmelio.ctm.recording.slider.xmlapi.client.notifications.SliderSessionFailedNotification;
import com.calmelio.ctm.recording.slider.xmlapi.client.notifications.SliderSessionStartedNotification;
import com.calmelio.ctm.recording.slider.xmlapi.client.notifications.SliderSessionStoppedNotification;
import com.calmelio.ctm.servers.IServer;
import com.calmelio.ctm.servers.IServerControl;
import com.calmelio.ctm.servers.cs.CSUtils;
import com.calmelio.ctm.servers.cs.notifications.CSClientMediaEnabledNotification;
import com.calmelio.ctm.servers.errors.ServerPoolException;
import com.calmelio.ctm.servers.notifications.ServerConnectedNotification;
import com.calmelio.ctm.servers.notifications.ServerControlNotification;
import com.calmelio.ctm.servers.notifications.ServerDisconnectedNotification;
import com.calmelio.ctm.servers.notifications.ServerPoolNotification;
import com.calmelio.ctm.servers.notifications.ServerRemovedNotification;
import com.calmelio.ctm.servers.recording.IRecordingServer;
import com.calmelio.ctm.servers.recording.slider.ISliderPlaybackControl;
import com.calmelio.ctm.servers.sds.IServerPool;
import com.calmelio.ctm.util.DebugHelper;
import com.calmelio.ctm.util.FutureCompletion;
import com.calmelio.ctm.util.Lockable;
import com.calmelio.ctm.util.NamedThreadFactory;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.MemoryCacheImageOutputStream;

/**
 * Receives notifications through onEvent and uses the m_ReadLock and m_WriteLock inherited from
 * Lockable; m_WriteLock is the write half of a ReentrantReadWriteLock, so a thread that holds it
 * may also take the read lock.
 */
public class SliderMgr extends Lockable implements ISliderMgr, EventListener<Object> {
	/**
	 * Holds the last state message built for a session and whether it still has to go out. pending
	 * starts as true and is cleared only after the message is handed to the exchange, so states
	 * created while the exchange is down are resent when it comes back.
	 */
	private static class SliderSessionState {
		final ServerMessage message;
		/**
		 * Volatile because it is written by whichever thread sends the message and read by the
		 * resend loop in onMessageExchangeAvailableEvent, which may run on another thread.
		 */
		volatile boolean pending;

		SliderSessionState(ServerMessage message) {
			this.message = message;
			this.pending = true;
		}
	}

	/**
	 * One logger per package, shared by every instance.
	 */
	protected static final Logger LOGGER = Logger.getLogger(SliderMgr.class.getPackage().getName());

	//cache key: session id, slide index and optional size (see getKey)
	//entry in the cache: the slide bytes

	private static final String SLIDER_CACHE_NAME = "Slider";

	/**
	 * Maps session id to (state id to last state). Every message here comes from
	 * createSliderSessionMessage and uses the single state id "SliderSessionInProgress", so each
	 * inner map holds at most one entry. Entries for sessions that have left m_SlideSets are
	 * dropped by the zombie cleaner.
	 */
	private Map<String, Map<String, SliderSessionState>> m_CachedStates;
	private IServerPool m_ServerPool;
	private EventMgr m_EventMgr;
	private ISliderControl m_SliderControl;
	private ServerMessageExchangeMgr m_MessageExchangeMgr;
	private String m_sSystemID;
	/**
	 * Holds both sessions reported by the local slider control and RemoteSliderSession entries
	 * owned by other servers; deleteSlideSet, stopSliderSession and downloadSlide branch on that
	 * type.
	 */
	private HashMap<String, ISliderSession> m_SlideSets; //map (seesionID -> session)
	/**
	 * Meetings with a start request in flight, added and removed under the write lock.
	 * startSliderSession rejects a second concurrent start for the same meeting.
	 */
	private HashSet<String> m_PendingMeetings;
	/**
	 * Futures are keyed by the session id for start, by id + "_STOP" for stop, and by id +
	 * "_DELETE" for delete; the event handlers complete or fail them under those same keys.
	 */
	private FutureCompletion<String, ISliderSession> m_CompletionService;
	/**
	 * The wait limit applies to each start, stop or delete request; setTimeout converts seconds
	 * into this value.
	 */
	private int m_iTimeout; //in milliseconds
	private CacheManager m_CacheMgr;
	private Cache<String, byte[]> m_SlideCache; //slide byte array caching, indexed by slide key
	private IMeetingMgr m_MeetingMgr;
	private IConferenceMgr m_ConferenceMgr;
	private ICallControlMgr m_CallControlMgr;
	private IProblemManager m_ProblemMgr;
	/**
	 * Both flags must be true for isActive to report true; nothing else in this class reads them.
	 */
	private boolean m_bActive = true;
	private boolean m_bEnabled = true;
	/**
	 * Becomes true once a recording server has connected and its session list has been loaded, and
	 * false on disconnect. While false, incoming SliderSessionMessages are queued rather than
	 * handled.
	 */
	protected volatile boolean m_bConnected;
	/**
	 * Queue of messages received while disconnected, holding at most one message per slider
	 * session id because a newer message replaces an older one. It is accessed under the write
	 * lock and set to null once drained.
	 */
	List<SliderSessionMessage> m_CachedMessages;
	/**
	 * The single polling thread that drains m_CachedMessages after connection; it is null when no
	 * drain is pending.
	 */
	Thread m_CachedMessageHandler;
	/**
	 * Gates sendSliderSessionStateMessage; while false, state messages stay pending.
	 */
	private volatile boolean m_bMessageExchangeAvailable = false;

	/**
	 * Created lazily when a recording server connects; it runs the zombie cleaner and is shut down
	 * on disconnect or cleanup.
	 */
	protected ScheduledExecutorService m_Scheduler;
	/**
	 * Non-null only while the periodic cleaner is scheduled, so a second connect event does not
	 * schedule it twice.
	 */
	protected ScheduledFuture<?> m_ZSSCleanerFuture;

	/**
	 * Created on first use by fastSlideDownload to prepare thumbnails in the background.
	 */
	ExecutorService m_ThreadPool;

	/**
	 * Sets a 60 second default timeout. Collaborators are injected through the setters, and init
	 * must be called before use.
	 */
	public SliderMgr() {
		m_iTimeout = 60 * 1000;
		m_SlideSets = new HashMap<>();
		m_PendingMeetings = new HashSet<>(4);
		m_CompletionService = new FutureCompletion<>();
		m_CachedStates = new HashMap<>();
	}

	/**
	 * Fails fast with IllegalStateException when any of the nine required collaborators or the
	 * system ID is missing. It then opens or creates the slide cache, and only after that
	 * registers for the six notification families that onEvent dispatches.
	 */
	public void init() throws SliderException {
		if (null == m_CacheMgr) {
			throw new IllegalStateException("Illegal state: interface to cache manager must be set before initialization");
		}
		if (null == m_ServerPool) {
			throw new IllegalStateException("Illegal state: interface to server pool must be set before initialization");
		}
		if (null == m_EventMgr) {
			throw new IllegalStateException("Illegal state: interface to event manager must be set before initialization");
		}
		if (null == m_ConferenceMgr) {
			throw new IllegalStateException("Illegal state: interface to conference manager must be set before initialization");
		}
		if (null == m_CallControlMgr) {
			throw new IllegalStateException("Illegal state: interface to call control manager must be set before initialization");
		}
		if (null == m_MeetingMgr) {
			throw new IllegalStateException("Illegal state: interface to meeting manager must be set before initialization");
		}
		if (null == m_MessageExchangeMgr) {
			throw new IllegalStateException("Illegal state: interface to message exchange manager must be set before initialization");
		}
		if (null == m_ProblemMgr) {
			throw new IllegalStateException("Illegal state: interface to problem manager must be set before initialization");
		}
		if (null == m_sSystemID) {
			throw new IllegalStateException("Illegal state: system ID must be set before initialization");
		}
		// The cache is assigned before any listener is registered because the handlers read
		// m_SlideCache.
		m_WriteLock.lock();
		try {
			m_SlideCache = getCache();
		} finally {
			m_WriteLock.unlock();
		}
		m_EventMgr.addEventListener(this, SliderNotification.class);
		m_EventMgr.addEventListener(this, ServerPoolNotification.class);
		m_EventMgr.addEventListener(this, ServerControlNotification.class);
		m_EventMgr.addEventListener(this, CSClientMediaEnabledNotification.class);
		m_EventMgr.addEventListener(this, SliderSessionMessage.class);
		m_EventMgr.addEventListener(this, MessageExchangeNotification.class);
	}

	/**
	 * Unregisters first so no new events arrive during teardown, then cancels every waiting future
	 * so blocked callers return. It then stops the cleaner and the download pool and forgets all
	 * sessions, pending meetings and cached states.
	 */
	public void cleanup() {
		if (null != m_EventMgr) {
			m_EventMgr.removeEventListener(this);
			m_EventMgr = null;
		}
		if (null != m_CompletionService) {
			m_CompletionService.cancel();
			m_CompletionService = null;
		}
		// The scheduler, thread pool and maps are also touched by the connect handler's thread, so
		// they are torn down under the write lock.
		m_WriteLock.lock();
		try {
			if (m_ZSSCleanerFuture != null) {
				m_ZSSCleanerFuture.cancel(true);
				m_ZSSCleanerFuture = null;
			}
			if (m_ThreadPool != null) {
				m_ThreadPool.shutdownNow();
				m_ThreadPool = null;
			}
			if (m_Scheduler != null) {
				m_Scheduler.shutdownNow();
				m_Scheduler = null;
			}
			m_SlideSets.clear();
			m_SliderControl = null;
			m_PendingMeetings.clear();
			m_PendingMeetings = null;
			m_CachedStates.clear();
		} finally {
			m_WriteLock.unlock();
		}
		m_ServerPool = null;
	}

	public void setCacheMgr(CacheManager cacheMgr) {
		this.m_CacheMgr = cacheMgr;
	}

	public void setConferenceMgr(IConferenceMgr conferenceMgr) {
		this.m_ConferenceMgr = conferenceMgr;
	}

	public void setCallControlMgr(ICallControlMgr callControlMgr) {
		this.m_CallControlMgr = callControlMgr;
	}

	public void setEventMgr(EventMgr eventMgr) {
		this.m_EventMgr = eventMgr;
	}

	public void setMeetingMgr(IMeetingMgr meetingMgr) {
		this.m_MeetingMgr = meetingMgr;
	}

	public void setProblemMgr(IProblemManager problemMgr) {
		this.m_ProblemMgr = problemMgr;
	}

	public void setServerPool(IServerPool serverPool) {
		this.m_ServerPool = serverPool;
	}

	public void setServerMessageExchangeMgr(ServerMessageExchangeMgr messageExchangeMgr) {
		this.m_MessageExchangeMgr = messageExchangeMgr;
	}

	public void setSystemID(String sSystemID) {
		this.m_sSystemID = sSystemID;
	}

	/**
	 * Converts seconds to milliseconds; zero or negative input falls back to the default. For
	 * example, 30 becomes 30000 and 0 becomes 60000.
	 */
	public void setTimeout(int iSeconds) {
		m_iTimeout = iSeconds > 0 ? iSeconds * 1000 : 60000;
	}

	public void setActive(boolean bActive) {
		this.m_bActive = bActive;
	}

	public void setEnabled(boolean bEnabled) {
		this.m_bEnabled = bEnabled;
	}

	public boolean isActive() {
		if (m_bEnabled && m_bActive) {
			return true;
		}
		return false;
	}

	/**
	 * Deletes a slide set and waits for confirmation. An unknown id returns quietly. A remote
	 * session is only forgotten locally and its clients are told it stopped, with no request sent
	 * to the slider control. A local session is deleted through the control, and the method then
	 * blocks until the deleted event, a failure or the timeout.
	 */
	@Override
	public void deleteSlideSet(String sSessionID) throws SliderException {
		m_ReadLock.lock();
		ISliderSession session;
		{
			try {
				session = m_SlideSets.get(sSessionID);
			} finally {
				m_ReadLock.unlock();
			}
		}
		// The lock is released before this point, so the session may already be gone again; the
		// checks below tolerate that.
		if (session == null) {
			return;
		}
		//========================================================================
		//If this is remote (not owned by this recorder) then delete it locally
		//========================================================================
		if (session instanceof RemoteSliderSession) {
			// cleanUpSliderSession returns true only for the caller that actually removed the
			// entry, so clients get a single stop message even if several paths race.
			if (cleanUpSliderSession(sSessionID)) {
				try {
					String meetingID = session.getMeetingID();
					IMeeting meeting = m_MeetingMgr.getMeeting(meetingID);
					if (meeting != null) {
						int iConfID = meeting.getConfID();
						sendClientMessage(meetingID, iConfID, CSUtils.HeraldMessages.sliderSessionStopped(sSessionID));
					}
				} catch (ConferenceException e) {
					reportProblem(session.getMeetingID(), e);
					LOGGER.log(Level.SEVERE, "Error sending the client a message.", e);
				} catch (MeetingException e) {
					reportProblem(session.getMeetingID(), e);
					LOGGER.log(Level.SEVERE, "Error retrieving the meeting.", e);
				}
			}
			return;
		}
		// getSliderControl throws when no recording server is connected, so nothing is submitted
		// in that case.
		getSliderControl().deleteSlideSet(sSessionID);
		// The future is registered after the request has been sent, so the deleted event may
		// already have arrived; the check below covers that case.
		Future<ISliderSession> future = m_CompletionService.submit(sSessionID + "_DELETE");
		m_ReadLock.lock();
		try {
			// The deleted event has already removed the session, so nobody would ever complete
			// this future; cancel it and return success instead of waiting for the timeout.
			if (!m_SlideSets.containsKey(sSessionID)) {
				m_CompletionService.cancel(sSessionID + "_DELETE");
				return;
			}
		} finally {
			m_ReadLock.unlock();
		}
		try {
			// The value is ignored because the deleted event completes this key with null; only
			// success or failure matters here.
			future.get(this.m_iTimeout, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			SliderException exception = new SliderException("Interrupted while waiting for the result of delete slider session request for id " + sSessionID, e);
			reportProblem(session.getMeetingID(), exception);
			throw exception;
		} catch (TimeoutException e) {
			SliderException exception = new SliderException("Timed out while waiting for the result of delete slider session request for id " + sSessionID, e);
			reportProblem(session.getMeetingID(), exception);
			throw exception;
		} catch (ExecutionException e) {
			// Failures delivered by onSliderSessionFailedEvent arrive wrapped in
			// ExecutionException, and the original SliderException is rethrown unchanged.
			Throwable cause = e.getCause();
			if (cause instanceof SliderException) {
				reportProblem(session.getMeetingID(), (SliderException) cause);
				throw (SliderException) cause;
			}
			SliderException exception = new SliderException("Failed to delete slider session for id: " + sSessionID, null == cause ? e : cause);
			reportProblem(session.getMeetingID(), exception);
			throw exception;
		}
	}

	/**
	 * Returns null for an unknown id; the returned object is the live map entry.
	 */
	@Override
	public ISliderSession getSlideSetInfo(String sSessionID) {
		m_ReadLock.lock();
		try {
			return m_SlideSets.get(sSessionID);
		} finally {
			m_ReadLock.unlock();
		}
	}

	/**
	 * Returns a snapshot array, so callers can iterate it without holding the lock.
	 */
	@Override
	public ISliderSession[] listSlideSetInfo() {
		m_ReadLock.lock();
		try {
			Collection<ISliderSession> sessions = m_SlideSets.values();
			return sessions.toArray(new ISliderSession[sessions.size()]);
		} finally {
			m_ReadLock.unlock();
		}
	}

	/**
	 * Starts a session for a meeting, or reuses one. The duplicate checks and the pending mark
	 * happen under one write lock, so two callers cannot both pass them. The slider control is
	 * then called without any lock held. The method returns once the started event delivers the
	 * session, or throws on failure or timeout.
	 */
	@Override
	public String startSliderSession(String sMeetingID, char[] meetingPIN, String sPresenterID) throws SliderException {
		m_WriteLock.lock();
		try {
			// A start for this meeting is still in flight, so a second one is refused rather than
			// queued.
			if (m_PendingMeetings.contains(sMeetingID)) {
				SliderSessionAlreadyInProgressException e = new SliderSessionAlreadyInProgressException("There is already a slider session request pending for meeting " + sMeetingID);
				reportProblem(sMeetingID, e);
				throw e;
			}
			// Only sessions still active count. A session of this meeting that is STOPPING,
			// STOPPED or DELETING is skipped, so a new session can be started beside it.
			for (ISliderSession session : m_SlideSets.values()) {
				if (session.getMeetingID().equals(sMeetingID)) {
					// There is no default branch: any other status falls through to the presenter
					// check below.
					switch (session.getStatus()) {
						case STOPPING:
						case STOPPED:
						case DELETING:
							continue;
					}
					if (!session.getPresenterID().equals(sPresenterID)) {
						SliderSessionAlreadyInProgressException e = new SliderSessionAlreadyInProgressException("There is already a slider session in progress for meeting " + sMeetingID);
						reportProblem(sMeetingID, e);
						throw e;
					}
					// The same presenter asking again receives the existing session id, and no
					// second session is created.
					return session.getID();
				}
			}
			// Marks the meeting as pending before the lock is released, so the slow request below
			// runs unlocked while still blocking concurrent starts for the same meeting.
			m_PendingMeetings.add(sMeetingID);
		} finally {
			m_WriteLock.unlock();
		}
		String id;
		try {
			id = getSliderControl().startSliderSession(sMeetingID, meetingPIN, sPresenterID);
		} catch (Throwable t) {
			m_WriteLock.lock();
			try {
				m_PendingMeetings.remove(sMeetingID);
			} finally {
				m_WriteLock.unlock();
			}
			if (t instanceof SliderException) {
				reportProblem(sMeetingID, (SliderException) t);
				throw (SliderException) t;
			}
			SliderException e = new SliderException("Failed to start a slider session for meeting: " + sMeetingID, t);
			reportProblem(sMeetingID, e);
			throw e;
		}
		// Registered only after the control has returned the new id, because the id is the
		// future's key.
		Future<ISliderSession> future = m_CompletionService.submit(id);
		m_WriteLock.lock();
		try {
			m_PendingMeetings.remove(sMeetingID);
			// The started event may have come in before the future existed; in that case it
			// completed nothing, so cancel it and return the id straight away.
			if (m_SlideSets.containsKey(id)) {
				ISliderSession session = m_SlideSets.get(id);
				if (session.getStatus() == ISliderSession.Status.STARTED) {
					m_CompletionService.cancel(id);
					return id;
				}
			}
		} finally {
			m_WriteLock.unlock();
		}
		try {
			// Completed with the session by onSliderSessionStartedEvent, or failed by the failed
			// or disconnected handlers.
			ISliderSession session = future.get(this.m_iTimeout, TimeUnit.MILLISECONDS);
			return session.getID();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			SliderException exception = new SliderException("Interrupted while waiting for the result of start slider session request for meeting " + sMeetingID, e);
			reportProblem(sMeetingID, exception);
			throw exception;
		} catch (TimeoutException e) {
			SliderException exception = new SliderException("Timed out while waiting for the result of start slider session request for meeting " + sMeetingID, e);
			reportProblem(sMeetingID, exception);
			throw exception;
		} catch (ExecutionException e) {
			// A SliderException cause is rethrown as is; any other cause is wrapped, reported and
			// thrown.
			Throwable cause = e.getCause();
			if (cause instanceof SliderException) {
				throw (SliderException) cause;
			}
			SliderException exception = new SliderException("Failed to start a slider session for meeting: " + sMeetingID, null == cause ? e : cause);
			reportProblem(sMeetingID, exception);
			throw exception;
		}
	}

	/**
	 * Stops a session and waits for the stopped event. It returns quietly for an unknown id, for a
	 * session already STOPPED, and for a remote session, which this server does not own.
	 */
	@Override
	public void stopSliderSession(String sSessionID) throws SliderException {
		m_ReadLock.lock();
		try {
			ISliderSession session = m_SlideSets.get(sSessionID);
			if (session == null || session.getStatus() == ISliderSession.Status.STOPPED) {
				return;
			}
			if (session instanceof RemoteSliderSession) {
				return;
			}
		} finally {
			m_ReadLock.unlock();
		}
		// Runs without holding a lock; a missing control throws here before any future is
		// registered.
		getSliderControl().stopSliderSession(sSessionID);
		// The key is registered after the request, so the re-check below handles a stopped event
		// that has already been processed.
		Future<ISliderSession> future = m_CompletionService.submit(sSessionID + "_STOP");
		m_WriteLock.lock();
		try {
			// Already STOPPED means onSliderSessionStoppedEvent ran before the future existed, so
			// waiting would only time out.
			if (m_SlideSets.containsKey(sSessionID)) {
				ISliderSession session = m_SlideSets.get(sSessionID);
				if (session.getStatus() == ISliderSession.Status.STOPPED) {
					m_CompletionService.cancel(sSessionID + "_STOP");
					return;
				}
			}
		} finally {
			m_WriteLock.unlock();
		}
		try {
			future.get(this.m_iTimeout, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			SliderException exception = new SliderException("Interrupted while waiting for the result of stop slider session request for id " + sSessionID, e);
			reportProblem(getMeetingIDFromSession(sSessionID), exception);
			throw exception;
		} catch (TimeoutException e) {
			SliderException exception = new SliderException("Timed out while waiting for the result of stop slider session request for id " + sSessionID, e);
			reportProblem(getMeetingIDFromSession(sSessionID), exception);
			throw exception;
		} catch (ExecutionException e) {
			Throwable cause = e.getCause();
			if (cause instanceof SliderException) {
				reportProblem(getMeetingIDFromSession(sSessionID), (SliderException) cause);
				throw (SliderException) cause;
			}
			SliderException exception = new SliderException("Failed to stop slider session for id: " + sSessionID, null == cause ? e : cause);
			reportProblem(getMeetingIDFromSession(sSessionID), exception);
			throw exception;
		}
	}

	/**
	 * Requests the full-size image: a width and height of -1 mean no scaling and select the
	 * unsized cache key.
	 */
	@Override
	public byte[] downloadSlide(String sSessionID, int ind) throws SliderException {
		return downloadSlide(sSessionID, ind, -1, -1);
	}

	/**
	 * Returns null when the session is unknown, which happens when it was removed while a request
	 * was running. Problem reports then carry no meeting id.
	 */
	private String getMeetingIDFromSession(String sessionID) {
		m_ReadLock.lock();
		try {
			ISliderSession session = m_SlideSets.get(sessionID);
			return session != null ? session.getMeetingID() : null;
		} finally {
			m_ReadLock.unlock();
		}
	}

	/**
	 * Returns slide bytes, scaled to width x height unless both are -1. It tries the exact cache
	 * key, then the full-size key, then each recording server in turn. The full image is cached
	 * under the full-size key and the scaled one under the sized key. For session "s1", slide 3
	 * and 240x180, the keys are "s1-3-240-180" and then "s1-3".
	 */
	@Override
	public byte[] downloadSlide(String sSessionID, int ind, int width, int height) throws SliderException {
		//=====================================================================
		//Find out if we already have the slide in cache
		//=====================================================================
		ISlide slide;
		// The write lock is needed because a placeholder slide may be stored into the session.
		m_WriteLock.lock();
		try {
			ISliderSession session = m_SlideSets.get(sSessionID);
			if (session == null) {
				throw new SliderException("Slider session not found: " + sSessionID);
			}
			try {
				slide = session.getSlide(ind);
			} catch (IndexOutOfBoundsException e) {
				slide = null;
			}
			// A missing or out-of-range slide is replaced by a placeholder with no content. For
			// SliderSession instances, RemoteSliderSession included, it is stored so later callers
			// lock on the same object.
			if (slide == null) {
				slide = new Slide(ind, null, System.currentTimeMillis());
				if (session instanceof SliderSession) {
					((SliderSession) session).setSlide(slide, ind);
				}
			}
		} finally {
			m_WriteLock.unlock();
		}
		// Serialises concurrent downloads of the same slide, so only one thread fetches and scales
		// it while the others then find it in the cache.
		synchronized (slide) {
			String key = getKey(sSessionID, ind, width, height);
			byte[] slideBytes = getCachedBytes(key);
			if (slideBytes != null) {
				return slideBytes;
			}
			// On a miss for a sized image, falls back to the full-size image. key now holds the
			// full-size key, and the store below uses it.
			if (width != -1 && height != -1) {
				//No need to synchronized again here
				key = getKey(sSessionID, ind, -1, -1);
				slideBytes = getCachedBytes(key);
			}
			IServerPool pool;
			String address = null;
			if (slideBytes == null) {
				try {
					// The pool is looked up through ObjectFactory under the name "ServerPool"
					// rather than taken from m_ServerPool.
					pool = (IServerPool) ObjectFactory.getObject("ServerPool");
				} catch (ObjectFactoryException e) {
					SliderException exception = new SliderException(e.getMessage(), e);
					reportProblem(address, getMeetingIDFromSession(sSessionID), exception);
					throw exception;
				}
				Collection<IServer> servers;
				try {
					servers = pool.listServers(IServer.Type.RECORDING);
				} catch (ServerPoolException e) {
					SliderException exception = new SliderException(e.getMessage(), e);
					reportProblem(address, getMeetingIDFromSession(sSessionID), exception);
					throw exception;
				}
				// An empty server list is reported and thrown as a SliderException.
				if (servers.size() == 0) {
					SliderException exception = new SliderException("No recording server");
					reportProblem(address, getMeetingIDFromSession(sSessionID), exception);
					throw exception;
				}
				// Each recording server is asked in turn. A null result moves on to the next
				// server, while a SliderException from any server aborts the whole download.
				for (IServer server : servers) {
					String controlAddress;
					// The session is read again for each server because the lock is not held
					// across downloads, and the session may have been added or removed in the
					// meantime.
					m_ReadLock.lock();
					try {
						ISliderSession session = m_SlideSets.get(sSessionID);
						if (session instanceof RemoteSliderSession) {
							RemoteSliderSession rss = (RemoteSliderSession) session;
							address = controlAddress = rss.getAddress();
							int port = rss.getPort();
							// A remote session's slider server is addressed as host:port when the
							// port is zero or more; for example, host A with port 9000 gives
							// "A:9000", and a negative port leaves just "A".
							if (port >= 0) {
								controlAddress += ':' + Integer.toString(port);
							}
						} else {
							// A null control address is what local sessions pass to
							// getSliderPlaybackControl.
							address = controlAddress = null;
						}
					} finally {
						m_ReadLock.unlock();
					}
					ISliderPlaybackControl control = ((IRecordingServer) server).getSliderPlaybackControl(controlAddress);
					try {
						slideBytes = control.downloadSlide(sSessionID, ind);
					} catch (SliderException e) {
						reportProblem(address, getMeetingIDFromSession(sSessionID), e);
						throw e;
					}
					if (slideBytes != null) {
						break;
					}
				}
				// No server returned bytes, so the slide is reported as invalid.
				if (slideBytes == null) {
					InvalidSlideException e = new InvalidSlideException("Unable to load slide: " + ind + ", session: " + sSessionID);
					reportProblem(address, getMeetingIDFromSession(sSessionID), e);
					throw e;
				}
				// The check and the put run under one write lock, so two threads cannot store
				// different arrays for one key. getCachedBytes may take the read lock while this
				// thread holds the write lock.
				m_WriteLock.lock();
				try {
					//=====================================================================
					//The slide may have already been put in cache by now
					//by another invocation for the same slide
					//=====================================================================
					byte[] b = getCachedBytes(key);
					if (b == null) {
						// The cache keeps its own copy. A cache write failure is reported and
						// logged, but the download still succeeds with the fetched bytes.
						m_SlideCache.put(key, Arrays.copyOf(slideBytes, slideBytes.length));
					} else {
						slideBytes = b;
					}
				} catch (CacheException e) {
					reportProblem(address, getMeetingIDFromSession(sSessionID), e);
					LOGGER.log(Level.SEVERE, "Error writing to the cache", e);
				} finally {
					m_WriteLock.unlock();
				}
			}
			//=====================================================================
			//Need to generate a width X height version of the slide
			//=====================================================================
			if (width != -1 && height != -1) {
				// Scaling always starts from the full-size bytes, whether they came from the cache
				// or from a server.
				try {
					slideBytes = scaleImage(slideBytes, width, height);
				} catch (IOException e) {
					InvalidSlideException e1 = new InvalidSlideException("Cannot generate a thumbnail for slide: " + ind + ", session: " + sSessionID, e);
					reportProblem(address, getMeetingIDFromSession(sSessionID), e1);
					throw e1;
				}
				// key was switched to the full-size key above, so the sized key is rebuilt before
				// the scaled image is stored.
				key = getKey(sSessionID, ind, width, height);
				m_WriteLock.lock();
				try {
					byte[] b = getCachedBytes(key);
					if (b == null) {
						m_SlideCache.put(key, slideBytes);
					} else {
						slideBytes = b;
					}
				} catch (CacheException e) {
					reportProblem(address, getMeetingIDFromSession(sSessionID), e);
					LOGGER.log(Level.SEVERE, "Error writing to the cache", e);
				} finally {
					m_WriteLock.unlock();
				}
			}
			// This is reached with null only if neither the cache nor the scaling step produced
			// bytes.
			if (slideBytes == null) {
				InvalidSlideException e = new InvalidSlideException("Unable to load slide: " + ind + ", session: " + sSessionID);
				reportProblem(address, getMeetingIDFromSession(sSessionID), e);
				throw e;
			}
			// A copy is returned so callers can never change the array held in the cache.
			return Arrays.copyOf(slideBytes, slideBytes.length);
		}
	}

	/**
	 * Scales by repeated bilinear passes. Each pass halves a dimension that is still larger than
	 * its target, clamping it at the target, and jumps straight up to the target when the
	 * dimension is smaller. 1920x1080 to 240x180 runs 960x540, then 480x270, then 240x180 (270/2 =
	 * 135 is clamped to 180); 100x80 to 240x180 needs one pass. The result is encoded as JPEG.
	 */
	private byte[] scaleImage(byte[] slideBytes, int scaledWidth, int scaledHeight) throws IOException {
		//Reads the image from slideBytes
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(slideBytes));
		// The image type of the decoded slide is reused for every intermediate image.
		int type = image.getType();
		int width = image.getWidth();
		int height = image.getHeight();
		// Ends only when both dimensions equal their targets, which the clamping guarantees within
		// a few passes.
		for (;;) {
			if (width > scaledWidth) {
				width /= 2;
				if (width < scaledWidth) {
					width = scaledWidth;
				}
			} else if (width < scaledWidth) {
				width = scaledWidth;
			}
			if (height > scaledHeight) {
				height /= 2;
				if (height < scaledHeight) {
					height = scaledHeight;
				}
			} else if (height < scaledHeight) {
				height = scaledHeight;
			}
			BufferedImage scaledImage = new BufferedImage(width, height, type);
			Graphics2D graphics2D = scaledImage.createGraphics();
			graphics2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			graphics2D.drawImage(image, 0, 0, width, height, null);
			graphics2D.dispose();
			image = scaledImage;
			if (width == scaledWidth && height == scaledHeight) {
				break;
			}
		}
		// Encode the image as jpeg byte array
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Takes the first JPEG writer ImageIO offers.
		ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
		// Set the quality
		ImageWriteParam param = writer.getDefaultWriteParam();
		// Explicit mode is required before setCompressionQuality takes effect; 1.0 asks for the
		// highest quality.
		param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		param.setCompressionQuality(1.0f);
		writer.setOutput(new MemoryCacheImageOutputStream(baos));
		writer.write(null, new IIOImage(image, null, null), param);
		writer.dispose();
		return baos.toByteArray();
	}

	/**
	 * Reads one cache entry under the read lock. It returns null on a miss or a cache error;
	 * errors are reported and logged, never thrown, so callers treat them as misses.
	 */
	private byte[] getCachedBytes(String key) {
		try {
			//=====================================================================
			//Fetch it here from cache
			//=====================================================================
			byte[] slideBytes;
			{
				m_ReadLock.lock();
				try {
					slideBytes = m_SlideCache.getValue(key);
				} finally {
					m_ReadLock.unlock();
				}
			}
			if (slideBytes != null) {
				return slideBytes;
			}
			// Misses are only written as debug messages.
			DebugHelper.writeDebugMessage("Requested slide not in cache: " + key);
		} catch (CacheException e) {
			reportProblem(e);
			LOGGER.log(Level.SEVERE, "Error reading the cache", e);
		}
		return null;
	}

	/**
	 * Builds "id-index", adding "-width-height" only when both sizes are given. ("s1", 3, -1, -1)
	 * gives "s1-3", and ("s1", 3, 240, 180) gives "s1-3-240-180". cleanUpSliderSession relies on
	 * every key starting with the session id.
	 */
	private String getKey(String sSessionID, int ind, int width, int height) {
		StringBuilder sb = new StringBuilder(sSessionID);
		sb.append('-');
		sb.append(ind);
		if (width != -1 && height != -1) {
			sb.append('-');
			sb.append(width);
			sb.append('-');
			sb.append(height);
		}
		return sb.toString();
	}

	/**
	 * Opens the named slide cache, or creates it when getCache reports it does not exist. Any
	 * other cache failure, including a failed create, is reported and thrown as a SliderException,
	 * which makes init fail.
	 */
	private Cache<String, byte[]> getCache() throws SliderException {
		Cache<String, byte[]> cache;
		try {
			cache = m_CacheMgr.getCache(SLIDER_CACHE_NAME, String.class, byte[].class);
		} catch (CacheNotFoundException e) {
			try {
				cache = m_CacheMgr.createCache(SLIDER_CACHE_NAME, String.class, byte[].class);
			} catch (CacheException ce) {
				SliderException exception = new SliderException(ce.getMessage(), ce);
				reportProblem(exception);
				throw exception;
			}
		} catch (CacheException e) {
			SliderException exception = new SliderException(e.getMessage(), e);
			reportProblem(exception);
			throw exception;
		}
		return cache;
	}

	/**
	 * When the meeting enables it, prepares a 240x180 version of the given slide on a background
	 * pool. A later request for that size is then served from the cache. Failures are reported and
	 * logged on the pool thread, never thrown to the caller.
	 */
	private void fastSlideDownload(final IMeeting meeting, final String id, final int index) {
		if (meeting.isFastSlideDownloadEnabled()) {
			if (m_ThreadPool == null) {
				m_ThreadPool = Executors.newCachedThreadPool(NamedThreadFactory.getNamedDaemonThreadFactory("FastSlideDownload"));
			}
			// The size is fixed here, so only 240x180 requests benefit from the prefetch.
			final int width = 240;
			final int height = 180;
			m_ThreadPool.execute(new Runnable() {
				@Override
				public void run() {
					try {
						downloadSlide(id, index, width, height);
					} catch (SliderException e) {
						reportProblem(meeting.getID(), new SliderException("Failed to download the slide number '" + index + "' for meeting: " + meeting.getID(), e));
						LOGGER.log(Level.WARNING, "Failed to download the slide number '" + index + "' for meeting: " + meeting.getID(), e);
					}
				}
			});
		}
	}

	/**
	 * Returns the control installed by loadSliderSessionList. When there is none, it reports and
	 * throws the most specific reason: no recording server configured, the server list could not
	 * be read, or the server is simply not connected.
	 */
	private ISliderControl getSliderControl() throws SliderException {
		m_ReadLock.lock();
		try {
			if (null != m_SliderControl) {
				return m_SliderControl;
			}
		} finally {
			m_ReadLock.unlock();
		}
		// The three cases are checked in order, and the first one that applies decides the
		// exception.
		Exception e = null;
		try {
			if (m_ServerPool.listServers(IServer.Type.RECORDING).isEmpty()) {
				e = new SliderNotAvailableException("No slider server configured");
			}
		} catch (ServerPoolException pe) {
			e = new SliderException("Could not retrieve slider server", pe);
		}
		if (e == null) {
			e = new SliderNotAvailableException("Slider control is not connected");
		}
		reportProblem(e);
		// rethrow throws e without a checked-exception declaration; the throw keyword only tells
		// the compiler the method ends here.
		throw rethrow(e);
	}

	/**
	 * Dispatches on the runtime class; the first matching branch handles the event, and objects of
	 * any other type are ignored.
	 */
	public void onEvent(Object notification) {
		if (notification instanceof SliderSessionStartedNotification) {
			onSliderSessionStartedEvent((SliderSessionStartedNotification) notification);
		} else
			if (notification instanceof SliderSessionStoppedNotification) {
				onSliderSessionStoppedEvent((SliderSessionStoppedNotification) notification);
			} else
				if (notification instanceof NewSlideNotification) {
					onNewSlideEvent((NewSlideNotification) notification);
				} else
					if (notification instanceof SliderSessionDeletedNotification) {
						onSliderSessionDeletedEvent((SliderSessionDeletedNotification) notification);
					} else
						if (notification instanceof SliderSessionFailedNotification) {
							onSliderSessionFailedEvent((SliderSessionFailedNotification) notification);
						} else
							if (notification instanceof CSClientMediaEnabledNotification) {
								onCSClientMediaEnabledEvent((CSClientMediaEnabledNotification) notification);
							} else
								if (notification instanceof ServerConnectedNotification) {
									onServerConnectedEvent((ServerConnectedNotification) notification);
								} else
									if (notification instanceof ServerDisconnectedNotification) {
										onServerDisconnectedEvent((ServerDisconnectedNotification) notification);
									} else
										if (notification instanceof ServerRemovedNotification) {
											onServerRemovedEvent((ServerRemovedNotification) notification);
										} else
											if (notification instanceof SliderSessionMessage) {
												onSliderSessionMessage((SliderSessionMessage) notification);
											} else
												if (notification instanceof MessageExchangeAvailableNotification) {
													onMessageExchangeAvailableEvent((MessageExchangeAvailableNotification) notification);
												} else
													if (notification instanceof MessageExchangeNotAvailableNotification) {
														onMessageExchangeNotAvailableEvent((MessageExchangeNotAvailableNotification) notification);
													}
	}

	/**
	 * Records a newly started local session, tells the meeting's clients, broadcasts an
	 * in-progress state, and then completes the start future. The session is added only if it is
	 * new and STARTED; otherwise clients are not told again.
	 */
	private void onSliderSessionStartedEvent(SliderSessionStartedNotification notification) {
		ISliderSession session = notification.getSliderSession();
		String id = session.getID();
		boolean notify = true;
		m_WriteLock.lock();
		try {
			if (!m_SlideSets.containsKey(id) && session.getStatus() == ISliderSession.Status.STARTED) {
				m_SlideSets.put(id, session);
			} else {
				notify = false;
			}
		} finally {
			m_WriteLock.unlock();
		}
		// Meeting lookups and client messages run after the lock is released; only the state cache
		// update below takes it again.
		if (notify) {
			try {
				String meetingID = session.getMeetingID();
				{
					DebugHelper.writeDebugMessage("[Slider] MeetingID=" + meetingID + " - onSliderSessionStartedEvent - SLIDER STARTED: id = " + id);
				}
				IMeeting meeting = m_MeetingMgr.getMeeting(meetingID);
				if (meeting != null) {
					int iConfID = meeting.getConfID();
					sendClientMessage(meetingID, iConfID, CSUtils.HeraldMessages.sliderSessionStarted(id));
					int slideCount = session.getSlideCount();
					if (slideCount > 0) {
						sendClientMessage(meetingID, iConfID, CSUtils.HeraldMessages.sliderSessionUpdated(id, slideCount));
					}
					// slideCount is included so receivers can show the current number of slides
					// straight away.
					SliderSessionMessage message = createSliderSessionMessage(id, meeting.getConfGID(), meeting.getID(), session.getPresenterID(), slideCount, true);
					SliderSessionState state = null;
					m_WriteLock.lock();
					try {
						// A null result means the cached state has the same or a newer timestamp.
						// If that cached state says "not in progress", this start must still win,
						// so it is stored with the cached timestamp plus one. For example, a
						// cached stop at 1000 and this start at 990 gives 1001. If the cached
						// state already says in progress, nothing is sent.
						if ((state = addSliderSessionState(id, message, true)) == null) {
							SliderSessionMessage m = getSliderSessionState(id, "SliderSessionInProgress");
							if (!m.isSliderSessionInProgress()) {
								message.setTimestamp(m.getTimestamp() + 1);
								state = addSliderSessionState(id, message, false);
							}
						}
					} finally {
						m_WriteLock.unlock();
					}
					if (state != null) {
						sendSliderSessionStateMessage(state);
					}
				}
			} catch (MeetingException e) {
				reportProblem(session.getMeetingID(), e);
				LOGGER.log(Level.SEVERE, "Error retrieving the meeting", e);
			} catch (ConferenceException e) {
				reportProblem(session.getMeetingID(), e);
				LOGGER.log(Level.SEVERE, "Error sending the client message", e);
			}
		}
		// Runs even when the session was not added, so a caller blocked in startSliderSession is
		// released.
		m_CompletionService.complete(id, session);
	}

	/**
	 * Replaces the stored entry with the stopped session, but only for a known session that is now
	 * STOPPED or DELETING. It then tells clients and broadcasts a not-in-progress state, and
	 * completes the stop future in every case.
	 */
	private void onSliderSessionStoppedEvent(SliderSessionStoppedNotification notification) {
		ISliderSession session = notification.getSliderSession();
		String id = session.getID();
		boolean notify = true;
		m_WriteLock.lock();
		try {
			if (m_SlideSets.containsKey(id) && (session.getStatus() == ISliderSession.Status.STOPPED || session.getStatus() == ISliderSession.Status.DELETING)) {
				m_SlideSets.put(id, session);
			} else {
				notify = false;
			}
		} finally {
			m_WriteLock.unlock();
		}
		if (notify) {
			try {
				String meetingID = session.getMeetingID();
				{
					DebugHelper.writeDebugMessage("[Slider] MeetingID=" + meetingID + " - onSliderSessionStoppedEvent - SLIDER STOPPED: id = " + id);
				}
				IMeeting meeting = m_MeetingMgr.getMeeting(meetingID);
				if (meeting != null) {
					int iConfID = meeting.getConfID();
					sendClientMessage(meetingID, iConfID, CSUtils.HeraldMessages.sliderSessionStopped(id));
					SliderSessionMessage message = createSliderSessionMessage(id, meeting.getConfGID(), meetingID, session.getPresenterID(), 0, false);
					SliderSessionState state = null;
					m_WriteLock.lock();
					try {
						// This mirrors the start handler: a rejected stop is forced through with a
						// bumped timestamp only if the cached state still says in progress.
						if ((state = addSliderSessionState(id, message, true)) == null) {
							SliderSessionMessage m = getSliderSessionState(id, "SliderSessionInProgress");
							if (m.isSliderSessionInProgress()) {
								message.setTimestamp(m.getTimestamp() + 1);
								state = addSliderSessionState(id, message, false);
							}
						}
					} finally {
						m_WriteLock.unlock();
					}
					if (state != null) {
						sendSliderSessionStateMessage(state);
					}
				}
			} catch (MeetingException e) {
				reportProblem(session.getMeetingID(), e);
				LOGGER.log(Level.SEVERE, "Error retrieving the meeting", e);
			} catch (ConferenceException e) {
				reportProblem(session.getMeetingID(), e);
				LOGGER.log(Level.SEVERE, "Error sending the client message", e);
			}
		}
		// Completed even when nothing changed, so stopSliderSession does not wait for its timeout.
		m_CompletionService.complete(id + "_STOP", session);
	}

	/**
	 * Updates the slide count of a started, known session. It prefetches the newest slide, tells
	 * clients the new count, and broadcasts the state. The whole body runs under the write lock,
	 * including the meeting lookup and the client messages.
	 */
	private void onNewSlideEvent(NewSlideNotification notification) {
		ISliderSession session = notification.getSliderSession();
		String id = session.getID();
		m_WriteLock.lock();
		try {
			if (!m_SlideSets.containsKey(id) || session.getStatus() != ISliderSession.Status.STARTED) {
				return;
			}
			ISliderSession currentSession = m_SlideSets.get(id);
			// The count is copied onto the object already stored in m_SlideSets, and that stored
			// object is cast to SliderSession.
			int iCount = session.getSlideCount();
			((SliderSession) currentSession).setSlideCount(iCount);
			try {
				String meetingID = session.getMeetingID();
				IMeeting meeting = m_MeetingMgr.getMeeting(meetingID);
				if (meeting != null) {
					// The newest slide has index count - 1; a count of 5 prefetches slide 4.
					fastSlideDownload(meeting, id, iCount - 1);
					int iConfID = meeting.getConfID();
					sendClientMessage(meetingID, iConfID, CSUtils.HeraldMessages.sliderSessionUpdated(id, iCount));
					SliderSessionMessage message = createSliderSessionMessage(id, meeting.getConfGID(), meetingID, session.getPresenterID(), iCount, true);
					SliderSessionState state = null;
					// Unlike the start and stop handlers, a rejected state is always forced
					// through with the cached timestamp plus one, whatever that state says.
					if ((state = addSliderSessionState(id, message, true)) == null) {
						SliderSessionMessage m = getSliderSessionState(id, "SliderSessionInProgress");
						message.setTimestamp(m.getTimestamp() + 1);
						state = addSliderSessionState(id, message, false);
					}
					if (state != null) {
						sendSliderSessionStateMessage(state);
					}
				} else {
					// A slide for a meeting that is no longer known is reported as a problem, and
					// the clients get no update.
					reportProblem(session.getMeetingID(), new SliderException("Received a slide for a meeting that is no longer active: " + meetingID));
					LOGGER.log(Level.WARNING, "Received a slide for a meeting that is no longer active: " + meetingID);
				}
			} catch (MeetingException e) {
				reportProblem(session.getMeetingID(), e);
				LOGGER.log(Level.SEVERE, "Error retrieving the meeting", e);
			} catch (ConferenceException e) {
				reportProblem(session.getMeetingID(), e);
				LOGGER.log(Level.SEVERE, "Error sending the client message", e);
			}
		} finally {
			m_WriteLock.unlock();
		}
	}

	/**
	 * Removes the session and its cached slides, then releases any caller waiting in
	 * deleteSlideSet.
	 */
	private void onSliderSessionDeletedEvent(SliderSessionDeletedNotification notification) {
		String id = notification.getSessionID();
		{
			DebugHelper.writeDebugMessage("[Slider] - onSliderSessionDeletedEvent - SLIDER DELETED: id = " + id);
		}
		cleanUpSliderSession(id);
		// Completed with null because deleteSlideSet only checks that the wait succeeded.
		m_CompletionService.complete(id + "_DELETE", null);
	}

	/**
	 * Removes a session and every cache entry whose key starts with its id. It returns false when
	 * the id was not present, so callers send their stop message only once. A cache failure is
	 * reported, but the session still counts as removed.
	 */
	private boolean cleanUpSliderSession(String id) {
		m_WriteLock.lock();
		try {
			ISliderSession session = m_SlideSets.remove(id);
			if (session == null) {
				return false;
			}
			try {
				Collection<String> keys = m_SlideCache.getKeys();
				for (String key : keys) {
					if (key.startsWith(id)) {
						m_SlideCache.remove(key);
					}
				}
			} catch (CacheException e) {
				reportProblem(session.getMeetingID(), e);
				LOGGER.log(Level.SEVERE, "Error updating the cache", e);
			}
			return true;
		} finally {
			m_WriteLock.unlock();
		}
	}

	/**
	 * Handles a failed start, stop or delete. When the notification carries no session id, the
	 * first session of the notified meeting is used instead. The session's cache entries are
	 * purged, its clients are told it stopped and a not-in-progress state is broadcast. Whichever
	 * request is waiting on that session is then failed.
	 */
	private void onSliderSessionFailedEvent(SliderSessionFailedNotification notification) {
		String id = notification.getSessionID();
		String meetingID = null;
		if (id == null || id.length() == 0) {
			meetingID = notification.getMeetingID();
		}
		m_WriteLock.lock();
		try {
			ISliderSession session;
			// A null or empty id is not a key in m_SlideSets in the shown code, so that case falls
			// through to the meeting search.
			if (m_SlideSets.containsKey(id)) {
				session = m_SlideSets.remove(id);
			} else
				if (meetingID != null) {
					session = null;
					for (ISliderSession s : m_SlideSets.values()) {
						if (meetingID.equals(s.getMeetingID())) {
							id = s.getID();
							session = m_SlideSets.remove(id);
							break;
						}
					}
				} else {
					session = null;
				}
			// When no session matched, only the error report and the future failures below take
			// place.
			if (session != null) {
				try {
					Collection<String> keys = m_SlideCache.getKeys();
					for (String key : keys) {
						if (key.startsWith(id)) {
							m_SlideCache.remove(key);
						}
					}
				} catch (CacheException e) {
					reportProblem(session.getMeetingID(), e);
					LOGGER.log(Level.SEVERE, "Error updating the cache", e);
				}
				try {
					meetingID = session.getMeetingID();
					IMeeting meeting = m_MeetingMgr.getMeeting(meetingID);
					if (meeting != null) {
						int iConfID = meeting.getConfID();
						sendClientMessage(meetingID, iConfID, CSUtils.HeraldMessages.sliderSessionStopped(id));
						SliderSessionMessage message = createSliderSessionMessage(id, meeting.getConfGID(), meeting.getID(), session.getPresenterID(), 0, false);
						SliderSessionState state = null;
						if ((state = addSliderSessionState(id, message, true)) == null) {
							SliderSessionMessage m = getSliderSessionState(id, "SliderSessionInProgress");
							message.setTimestamp(m.getTimestamp() + 1);
							state = addSliderSessionState(id, message, false);
						}
						if (state != null) {
							sendSliderSessionStateMessage(state);
						}
					}
				} catch (MeetingException e) {
					reportProblem(session.getMeetingID(), e);
					LOGGER.log(Level.SEVERE, "Error retrieving the meeting", e);
				} catch (ConferenceException e) {
					reportProblem(session.getMeetingID(), e);
					LOGGER.log(Level.SEVERE, "Error sending the client message", e);
				}
			}
			// The message is "reason: details" when both are present, for example "Encoder failed:
			// timeout", just the reason without details, and "Unknown error" without a reason.
			String message;
			String reason = notification.getReason();
			if (reason != null) {
				StringBuilder sb = new StringBuilder(reason);
				String details = notification.getDetails();
				if (details != null) {
					sb.append(": ");
					sb.append(details);
				}
				message = sb.toString();
			} else {
				message = "Unknown error";
			}
			Exception e = new SliderException(message);
			reportProblem(session != null ? session.getMeetingID() : null, e);
			// All three keys are failed, so a waiting start, stop or delete request ends with this
			// error instead of timing out.
			m_CompletionService.error(id, e);
			m_CompletionService.error(id + "_STOP", e);
			m_CompletionService.error(id + "_DELETE", e);
		} finally {
			m_WriteLock.unlock();
		}
	}

	/**
	 * When a conference client enables media, replays the started and slide-count messages for
	 * every slider session of its meeting to that client alone (the CUID). A conference that no
	 * longer exists is ignored; any other failure is reported once.
	 */
	private void onCSClientMediaEnabledEvent(CSClientMediaEnabledNotification notification) {
		String meetingID = null;
		try {
			int iConfID = notification.getConfID();
			IMeeting meeting = m_MeetingMgr.getMeetingByConfID(iConfID);
			if (null != meeting) {
				meetingID = meeting.getID();
				String sConfGID = meeting.getConfGID();
				if (null != sConfGID) {
					String sCUID = notification.getCUID();
					m_ReadLock.lock();
					try {
						// Sessions are read under the read lock while the messages are sent, so
						// the set cannot change mid-loop.
						for (ISliderSession sliderSession : m_SlideSets.values()) {
							if (sliderSession.getMeetingID().equals(meeting.getID())) {
								{
									int iCount = sliderSession.getSlideCount();
									String[] messages = { CSUtils.HeraldMessages.sliderSessionStarted(sliderSession.getID()), CSUtils.HeraldMessages.sliderSessionUpdated(sliderSession.getID(), iCount) };
									//Ignore the error if the conference is not found
									try {
										m_ConferenceMgr.sendClientMessages(iConfID, sCUID, messages);
									} catch (ConferenceNotFoundException e) {
									}
								}
							}
						}
					} finally {
						m_ReadLock.unlock();
					}
				}
			}
		} catch (Throwable e) {
			reportProblem(meetingID != null ? meetingID : null, new SliderException("Error while processing CS client media enabled event", e));
			LOGGER.log(Level.SEVERE, "Error while processing CS client media enabled event", e);
		}
	}

	/**
	 * Reacts only to recording servers. A new thread waits half a second, loads the server's
	 * session list, marks the manager connected, and in the finally block schedules the cleaner
	 * once a minute if it is not already scheduled. An interrupt during the wait skips all of
	 * this.
	 */
	private void onServerConnectedEvent(final ServerConnectedNotification notification) {
		if (notification.getServerType() == IServer.Type.RECORDING) {
			// The write lock is captured in a final local for use inside the anonymous thread.
			final ReentrantReadWriteLock.WriteLock lock = m_WriteLock;
			Thread t = new Thread() {
				@Override
				public void run() {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						return;
					}
					try {
						loadSliderSessionList(notification);
						// loadSliderSessionList catches its own errors, so this flag is set even
						// after a failed load; setting it lets the queued-message thread drain its
						// queue.
						m_bConnected = true;
					} finally {
						lock.lock();
						try {
							// Checked under the lock so repeated connect events do not start a
							// second cleaner.
							if (m_ZSSCleanerFuture == null) {
								if (m_Scheduler == null) {
									m_Scheduler = Executors.newSingleThreadScheduledExecutor(NamedThreadFactory.getNamedDaemonThreadFactory("Zombie SliderSession Cleaner"));
								}
								Runnable r = new Runnable() {
									@Override
									public void run() {
										try {
											zombieSliderSessionCleaner();
										} catch (Throwable throwable) {
											LOGGER.log(Level.SEVERE, "Unexpected exception in slider zombie session cleaner thread", throwable);
										}
									}
								};
								// Starts at once and repeats every minute. The wrapper above
								// catches every Throwable, because an escaping exception would
								// cancel later runs of a fixed-rate task.
								m_ZSSCleanerFuture = m_Scheduler.scheduleAtFixedRate(r, 0, 1, TimeUnit.MINUTES);
							}
						} finally {
							lock.unlock();
						}
					}
				}
			};
			t.start();
		}
	}

	/**
	 * Installs the connected server's slider control and replaces m_SlideSets with that server's
	 * current session list, which also drops remote entries. It empties the slide cache. Errors
	 * are reported and logged, not thrown.
	 */
	protected void loadSliderSessionList(ServerConnectedNotification notification) {
		m_WriteLock.lock();
		try {
			IServer server = m_ServerPool.getServer(notification.getServerID());
			if (null != server) {
				m_SliderControl = (ISliderControl) server.getServerControl();
				// The list is fetched before anything is cleared, so a failing call leaves the old
				// sessions in place.
				ISliderSession[] slideSets = m_SliderControl.listSlideSetInfo();
				m_SlideSets.clear();
				//=====================================================================
				//The cached values must be removed just in case if they
				//were left around inside the disk cache storage
				//=====================================================================
				m_SlideCache.removeAll();
				// Sessions are keyed by their own id, so duplicate ids keep the last one listed.
				for (ISliderSession slideSet : slideSets) {
					m_SlideSets.put(slideSet.getID(), slideSet);
				}
			}
		} catch (Throwable e) {
			reportProblem(new SliderException("Error while processing server connected event", e));
			LOGGER.log(Level.SEVERE, "Error while processing server connected event", e);
		} finally {
			m_WriteLock.unlock();
		}
	}

	/**
	 * Reacts only to recording servers. It marks the manager disconnected, so new session messages
	 * are queued, drops the slider control, stops the cleaner, and fails every waiting future with
	 * the disconnect cause.
	 */
	private void onServerDisconnectedEvent(ServerDisconnectedNotification notification) {
		if (notification.getServerType() == IServer.Type.RECORDING) {
			m_bConnected = false;
			m_WriteLock.lock();
			try {
				m_SliderControl = null;
				if (m_ZSSCleanerFuture != null) {
					m_ZSSCleanerFuture.cancel(true);
					m_ZSSCleanerFuture = null;
				}
				if (m_Scheduler != null) {
					m_Scheduler.shutdownNow();
					m_Scheduler = null;
				}
			} finally {
				m_WriteLock.unlock();
			}
			try {
				// A problem is reported only when the notification has no cause of its own.
				Throwable error = notification.getCause();
				if (null == error) {
					error = new SliderException("Connection to slider server has been lost");
					NetAddress address = notification.getServerAddress();
					String host = address == null ? null : address.getHost();
					reportProblem(host, null, (SliderException) error);
				}
				// This overload fails every registered future, so start, stop and delete callers
				// all return with this error.
				m_CompletionService.error(error);
			} catch (Throwable e) {
				NetAddress address = notification.getServerAddress();
				String host = address == null ? null : address.getHost();
				reportProblem(host, null, new SliderException("Error while processing server disconnected event", e));
				LOGGER.log(Level.SEVERE, "Error while processing server disconnected event", e);
			}
		}
	}

	/**
	 * When the recording server is removed, forgets all sessions and pending starts and empties
	 * the slide cache. The control and the connected flag are left to the disconnect handler.
	 */
	private void onServerRemovedEvent(ServerRemovedNotification notification) {
		if (notification.getServerType() == IServer.Type.RECORDING) {
			try {
				m_WriteLock.lock();
				try {
					m_SlideSets.clear();
					m_PendingMeetings.clear();
					//=====================================================================
					//The cached values must be removed just in case if they
					//were left around inside the disk cache storage
					//=====================================================================
					m_SlideCache.removeAll();
				} finally {
					m_WriteLock.unlock();
				}
			} catch (Throwable e) {
				reportProblem(new SliderException("Error while processing server removed event", e));
				LOGGER.log(Level.SEVERE, "Error while processing server removed event", e);
			}
		}
	}

	/**
	 * Runs once a minute. Under the read lock it collects sessions that are STOPPED, and sessions
	 * whose meeting has no participants or no presenter. It also collects sessions whose meeting
	 * is unknown, unless a conference control exists and is disconnected. It then stops and
	 * deletes local ones, forgets remote ones, and drops cached states whose session is gone.
	 */
	protected void zombieSliderSessionCleaner() {
		List<ISliderSession> zombieSliderSessions = null;
		// Find zombie slider sessions
		m_ReadLock.lock();
		try {
			for (ISliderSession slideSet : m_SlideSets.values()) {
				// STOPPED sessions are collected without looking up their meeting.
				if (slideSet.getStatus() == ISliderSession.Status.STOPPED) {
					if (zombieSliderSessions == null) {
						zombieSliderSessions = new ArrayList<>();
					}
					zombieSliderSessions.add(slideSet);
					continue;
				}
				try {
					IMeeting meeting = m_MeetingMgr.getMeeting(slideSet.getMeetingID());
					if (meeting != null) {
						// A session survives only while its meeting has participants and a
						// presenter.
						if (m_CallControlMgr.getParticipantCount(meeting.getID()) != 0 && meeting.getPresenter() != null) {
							continue;
						}
						if (zombieSliderSessions == null) {
							zombieSliderSessions = new ArrayList<>();
						}
						zombieSliderSessions.add(slideSet);
					} else {
						IServerControl confControl = (IServerControl) m_ServerPool.getConferenceControl();
						if (null != confControl) {
							// An unknown meeting does not mark the session while the conference
							// control is disconnected; it is kept and checked again next minute.
							if (!confControl.getConnectionStatus().isConnected()) {
								continue;
							}
						}
						if (zombieSliderSessions == null) {
							zombieSliderSessions = new ArrayList<>();
						}
						zombieSliderSessions.add(slideSet);
					}
				} catch (MeetingException e) {
					reportProblem(slideSet.getMeetingID(), e);
					LOGGER.log(Level.SEVERE, "Error retrieving the meeting while cleaning zombie slider sessions", e);
				} catch (ConferenceException e) {
					reportProblem(slideSet.getMeetingID(), e);
					LOGGER.log(Level.SEVERE, "Error retrieving the meeting while cleaning zombie slider sessions", e);
				}
			}
		} catch (Throwable e) {
			reportProblem(new SliderException("Error while cleaning zombie slider sessions", e));
			LOGGER.log(Level.SEVERE, "Error while cleaning zombie slider sessions", e);
		} finally {
			m_ReadLock.unlock();
		}
		// Clean-up the zombie slider sessions
		if (zombieSliderSessions != null) {
			// This runs after the read lock is released because stopSliderSession and
			// deleteSlideSet take the write lock, and a ReentrantReadWriteLock cannot upgrade a
			// held read lock to a write lock.
			for (ISliderSession session : zombieSliderSessions) {
				String sSessionID = session.getID();
				// Remote sessions are owned by another server, so they are only removed locally.
				if (session instanceof RemoteSliderSession) {
					cleanUpSliderSession(sSessionID);
					continue;
				}
				try {
					// A stop failure is reported but does not prevent the delete attempt below;
					// for an already STOPPED session the stop returns at once.
					stopSliderSession(sSessionID);
				} catch (SliderException e) {
					reportProblem(e);
					LOGGER.log(Level.SEVERE, "Error stopping slider session: " + sSessionID, e);
				}
				try {
					deleteSlideSet(sSessionID);
				} catch (SliderException e) {
					reportProblem(e);
					LOGGER.log(Level.SEVERE, "Error deleting slider session: " + sSessionID, e);
				}
			}
		}
		// Remove the cached states for the slider sessions which no longer exist
		m_WriteLock.lock();
		try {
			// The keys are copied to an array first because clearSliderSessionStates removes
			// entries from the same map.
			String[] ids = m_CachedStates.keySet().toArray(new String[0]);
			for (String id : ids) {
				if (!m_SlideSets.containsKey(id)) {
					clearSliderSessionStates(id);
				}
			}
		} finally {
			m_WriteLock.unlock();
		}
	}

	/**
	 * Receives another server's session message. When connected, it is handled at once. Otherwise
	 * it is queued, replacing any older message for the same session, and a daemon thread polls
	 * every 100 ms until connected, then handles the queue in order under the write lock.
	 */
	private void onSliderSessionMessage(final SliderSessionMessage message) {
		if (!m_bConnected) {
			final Lock lock = m_WriteLock;
			lock.lock();
			try {
				if (m_CachedMessages == null) {
					m_CachedMessages = new ArrayList<>();
				}
				// Older queued messages for the same session are removed, so only the newest state
				// is replayed.
				for (Iterator<SliderSessionMessage> i = m_CachedMessages.iterator(); i.hasNext();) {
					SliderSessionMessage cachedMessage = i.next();
					if (message.getSliderSessionID().equals(cachedMessage.getSliderSessionID())) {
						i.remove();
					}
				}
				m_CachedMessages.add(message);
			} finally {
				lock.unlock();
			}
			// Only one drain thread is created; later messages join the queue it will process.
			if (m_CachedMessageHandler == null) {
				m_CachedMessageHandler = new Thread("Cached Message Handler Thread") {
					@Override
					public void run() {
						// An interrupt ends the thread without draining the queue.
						for (;;) {
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								return;
							}
							if (m_bConnected) {
								break;
							}
						}
						// Draining under the write lock keeps new messages from joining the list
						// while it is replayed; the handler's own lock calls are reentrant.
						lock.lock();
						try {
							if (m_CachedMessages == null) {
								return;
							}
							for (SliderSessionMessage m : m_CachedMessages) {
								handleSliderSessionMessage(m);
							}
							m_CachedMessages.clear();
							m_CachedMessages = null;
							m_CachedMessageHandler = null;
						} finally {
							lock.unlock();
						}
					}
				};
				m_CachedMessageHandler.setDaemon(true);
				m_CachedMessageHandler.start();
			}
		} else {
			handleSliderSessionMessage(message);
		}
	}

	/**
	 * Applies another server's session message. A not-in-progress message for an unknown session
	 * is ignored. An unknown in-progress session is recorded as a RemoteSliderSession built from
	 * the message. A changed slide count is applied to remote sessions. Clients then get started,
	 * updated or stopped messages as needed.
	 */
	protected void handleSliderSessionMessage(SliderSessionMessage message) {
		String sliderSessionID = message.getSliderSessionID();
		int slideCount = message.getSlideCount();
		Object slideSetInfo = getSlideSetInfo(sliderSessionID);
		boolean inProgress = message.isSliderSessionInProgress();
		// Nothing to stop for a session that is not known here.
		if (!inProgress) {
			if (slideSetInfo == null) {
				return;
			}
		}
		boolean notify = false;
		// The message's slider server address and port are stored so downloadSlide can reach the
		// server that owns the session.
		if (slideSetInfo == null) {
			RemoteSliderSession rss = new RemoteSliderSession();
			rss.setAddress(message.getSliderServerAddress());
			rss.setPort(message.getSliderServerPort());
			rss.setMeetingID(message.getMeetingID());
			rss.setID(message.getSliderSessionID());
			rss.setPresenterID(message.getPresenterID());
			slideSetInfo = rss;
			m_WriteLock.lock();
			try {
				// notify is true only if no other thread added the id since the lookup above, so
				// clients get one started message.
				notify = !m_SlideSets.containsKey(sliderSessionID);
				if (notify) {
					{
						DebugHelper.writeDebugMessage("[Slider] MeetingID=" + ((ISliderSession) slideSetInfo).getMeetingID() +
								" handleSliderSessionMessage - adding to m_SlideSets remote session: id = " + sliderSessionID + " presenter = " + ((ISliderSession) slideSetInfo).getPresenterID());
					}
					m_SlideSets.put(sliderSessionID, (ISliderSession) slideSetInfo);
				}
			} finally {
				m_WriteLock.unlock();
			}
		}
		boolean notifySlideCount = false;
		// For example, a stored count of 3 and a message count of 5 sets 5, prefetches slide 4 and
		// sends updated(id, 5); an equal count sends nothing.
		if (slideSetInfo instanceof RemoteSliderSession && inProgress) {
			RemoteSliderSession rss = (RemoteSliderSession) slideSetInfo;
			if (slideCount != rss.getSlideCount()) {
				rss.setSlideCount(slideCount);
				notifySlideCount = true;
			}
		}
		// Not-in-progress messages always go through here; the stopped message is sent only if
		// cleanUpSliderSession removed the entry.
		if (notify || notifySlideCount || !inProgress) {
			try {
				String meetingID = ((ISliderSession) slideSetInfo).getMeetingID();
				IMeeting meeting = m_MeetingMgr.getMeeting(meetingID);
				if (meeting != null) {
					int iConfID = meeting.getConfID();
					if (inProgress) {
						if (notify) {
							sendClientMessage(meetingID, iConfID, CSUtils.HeraldMessages.sliderSessionStarted(sliderSessionID));
						}
						if (slideCount > 0) {
							if (notifySlideCount) {
								fastSlideDownload(meeting, sliderSessionID, slideCount - 1);
								sendClientMessage(meetingID, iConfID, CSUtils.HeraldMessages.sliderSessionUpdated(sliderSessionID, slideCount));
							}
						}
					} else {
						if (cleanUpSliderSession(sliderSessionID)) {
							sendClientMessage(meetingID, iConfID, CSUtils.HeraldMessages.sliderSessionStopped(sliderSessionID));
						}
					}
				}
			} catch (MeetingException e) {
				reportProblem(((ISliderSession) slideSetInfo).getMeetingID(), e);
				LOGGER.log(Level.SEVERE, "Error retrieving the meeting", e);
			} catch (ConferenceException e) {
				reportProblem(((ISliderSession) slideSetInfo).getMeetingID(), e);
				LOGGER.log(Level.SEVERE, "Error sending the client message", e);
			}
		}
	}

	/**
	 * Sends every state still pending from while the exchange was down. The maps are read under
	 * the read lock, and send failures are logged by the sender, so one failure does not stop the
	 * others.
	 */
	private void onMessageExchangeAvailableEvent(MessageExchangeAvailableNotification notification) {
		m_bMessageExchangeAvailable = true;
		m_ReadLock.lock();
		try {
			for (Map<String, SliderSessionState> states : m_CachedStates.values()) {
				for (SliderSessionState state : states.values()) {
					if (state.pending) {
						sendSliderSessionStateMessage(state);
					}
				}
			}
		} catch (Throwable e) {
			LOGGER.log(Level.SEVERE, "Error while processing message exchange available notification", e);
		} finally {
			m_ReadLock.unlock();
		}
	}

	/**
	 * Later state messages stay pending until the exchange becomes available again.
	 */
	private void onMessageExchangeNotAvailableEvent(MessageExchangeNotAvailableNotification notification) {
		m_bMessageExchangeAvailable = false;
	}

	/**
	 * Stores a message as the latest state for its state id and returns it, already pending, for
	 * sending. With bCheckTimestamp, a message whose timestamp is not newer than the stored one
	 * returns null and leaves the store unchanged; 1000 against a stored 1000 is rejected, 1001 is
	 * accepted. All callers hold the write lock.
	 */
	private SliderSessionState addSliderSessionState(String sSliderSessionID, ServerMessage message, boolean bCheckTimestamp) {
		String sStateID = message.getState().getID();
		Map<String, SliderSessionState> states = m_CachedStates.get(sSliderSessionID);
		if (null != states) {
			// Without the check, as used for the timestamp-bumped retries, the message replaces
			// the stored state unconditionally.
			if (bCheckTimestamp) {
				SliderSessionState old = states.get(sStateID);
				if (null != old) {
					//Do not allow sending messages out of order
					if (message.getTimestamp() <= old.message.getTimestamp()) {
						return null;
					}
				}
			}
		} else {
			states = new HashMap<>();
			m_CachedStates.put(sSliderSessionID, states);
		}
		SliderSessionState state = new SliderSessionState(message);
		states.put(sStateID, state);
		return state;
	}

	/**
	 * Returns the stored message cast to whatever type the caller expects, or null when no state
	 * exists. The cast is unchecked, and callers here use SliderSessionMessage.
	 */
	private <V extends ServerMessage> V getSliderSessionState(String sliderSessionID, String stateID) {
		Map<String, SliderSessionState> states = m_CachedStates.get(sliderSessionID);
		if (null != states) {
			SliderSessionState state = states.get(stateID);
			if (null != state) {
				return (V) state.message;
			}
		}
		return null;
	}

	/**
	 * Called from the zombie cleaner under the write lock.
	 */
	private void clearSliderSessionStates(String sliderSessionID) {
		m_CachedStates.remove(sliderSessionID);
	}

	/**
	 * Hands a state to the message exchange only while it is available. On failure or
	 * unavailability pending stays true, so onMessageExchangeAvailableEvent resends it later;
	 * every error is logged and swallowed.
	 */
	private void sendSliderSessionStateMessage(SliderSessionState state) {
		try {
			if (m_bMessageExchangeAvailable) {
				m_MessageExchangeMgr.sendMessage(state.message);
				// Cleared only after sendMessage returned without throwing.
				state.pending = false;
			}
		} catch (Throwable e) {
			LOGGER.log(Level.SEVERE, "Could not send server-to-server slider session message", e);
		}
	}

	/**
	 * Builds the SliderSessionInProgress broadcast, scoped to the meeting's conference and stamped
	 * with the exchange clock. It carries the local recording server's host and port so receivers
	 * know where to download slides. It returns null after reporting when the control, its address
	 * or the message cannot be obtained.
	 */
	private SliderSessionMessage createSliderSessionMessage(String id, String confGID, String sMeetingID, String pid, int slideCount, boolean inProgress) {
		IServerControl control = getServerControl();
		if (control == null) {
			reportProblem(sMeetingID, new SliderException("Cannot determine recorder server control address."));
			LOGGER.severe("Cannot determine recorder server control address.");
			return null;
		}
		NetAddress address = control.getServerAddress();
		if (address == null) {
			reportProblem(sMeetingID, new SliderException("Cannot determine recorder server control address."));
			LOGGER.severe("Cannot determine recorder server control address.");
			return null;
		}
		try {
			SliderSessionMessage message = ServerMessageHelper.createMessage(SliderSessionMessage.class);
			message.setSource(m_sSystemID);
			message.setScope(new MessageScope("CONFERENCE", confGID));
			message.setState(new MessageState("SliderSessionInProgress"));
			// The exchange clock, not the local clock, is used so timestamps from different
			// servers can be ordered by addSliderSessionState.
			message.setTimestamp(m_MessageExchangeMgr.getCurrentTime());
			message.setMeetingID(sMeetingID);
			message.setPresenterID(pid);
			message.setSliderSessionID(id);
			message.setSliderSessionInProgress(inProgress);
			message.setSlideCount(slideCount);
			message.setSliderServerAddress(address.getHost());
			message.setSliderServerPort(address.getPort());
			return message;
		} catch (MessageExchangeException e) {
			reportProblem(sMeetingID, e);
			LOGGER.log(Level.SEVERE, "Unable to create the SliderSessionInProgress message.", e);
			return null;
		}
	}

	/**
	 * A session owned by another server, built from that server's state message. The stored
	 * address and port are used by downloadSlide to reach the owner and by the status methods to
	 * count sessions per host.
	 */
	private class RemoteSliderSession extends SliderSession {
		private String address;
		private int port;

		public RemoteSliderSession() {
		}

		public String getAddress() {
			return address;
		}

		public int getPort() {
			return port;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public void setPort(int port) {
			this.port = port;
		}
	}

	/**
	 * Value holder for one server's status; its fields are set only by the constructor.
	 */
	private class SliderStatus implements ISliderStatus {
		String address;
		ConnectionStatus connectionStatus;
		int problemCount;
		int sliderSessionCount;

		public SliderStatus(String address, ConnectionStatus connectionStatus, int problemCount, int sliderSessionCount) {
			this.address = address;
			this.connectionStatus = connectionStatus;
			this.problemCount = problemCount;
			this.sliderSessionCount = sliderSessionCount;
		}

		@Override
		public String getAddress() {
			return address;
		}

		@Override
		public ConnectionStatus getConnectionStatus() {
			return connectionStatus;
		}

		@Override
		public int getProblemCount() {
			return problemCount;
		}

		@Override
		public int getSliderSessionCount() {
			return sliderSessionCount;
		}
	}

	/**
	 * Collects the problems of every problem source belonging to this manager, meaning every
	 * source name starting with the prefix from getCacheName(""). It concatenates them and sorts
	 * newest first. It returns an empty array when there are none.
	 */
	@Override
	public ISliderProblem[] listAllProblems() {
		String[] servers = m_ProblemMgr.getAllSources();
		ISliderProblem[] results = null;
		String cachePrefix = getCacheName("");
		for (String server : servers) {
			// A source "SliderMgr_hostA" yields the address "hostA", which listProblemsByServer
			// maps back to the same source.
			if (server.startsWith(cachePrefix)) {
				String address = server.substring(cachePrefix.length());
				ISliderProblem[] problems = listProblemsByServer(address);
				int problemsLength = problems.length;
				if (problemsLength > 0) {
					if (results == null) {
						results = problems;
					} else {
						int endPosition = results.length;
						// The array is grown to the combined length and the new problems are
						// copied into the tail.
						results = Arrays.copyOf(results, endPosition + problemsLength);
						System.arraycopy(problems, 0, results, endPosition, problemsLength);
					}
				}
			}
		}
		if (results == null) {
			results = new ISliderProblem[0];
		} else {
			Arrays.sort(results, PROBLEM_COMPARATOR);
		}
		return results;
	}

	/**
	 * Returns the problems stored for one address, newest first. Arrays.copyOf succeeds only if
	 * every element is already an ISliderProblem. Otherwise ArrayStoreException is thrown and each
	 * foreign problem is wrapped in a ProblemDecorator carrying the address.
	 */
	@Override
	public ISliderProblem[] listProblemsByServer(String address) {
		IProblem[] problems = m_ProblemMgr.listProblemsBySource(getCacheName(address));
		ISliderProblem[] results;
		try {
			results = Arrays.copyOf(problems, problems.length, ISliderProblem[].class);
		} catch (ArrayStoreException e) {
			results = new ISliderProblem[problems.length];
			for (int i = 0; i < problems.length; i++) {
				if (problems[i] instanceof ISliderProblem) {
					results[i] = (ISliderProblem) problems[i];
				} else {
					results[i] = new ProblemDecorator(problems[i], address);
				}
			}
		}
		Arrays.sort(results, PROBLEM_COMPARATOR);
		return results;
	}

	/**
	 * Problems that are not ISliderProblem instances are wrapped with the queried address as their
	 * server.
	 */
	@Override
	public ISliderProblem getProblemByServer(String address, String problemID) {
		IProblem problem = m_ProblemMgr.getProblemBySource(getCacheName(address), problemID);
		if (problem instanceof ISliderProblem) {
			return (ISliderProblem) problem;
		}
		return new ProblemDecorator(problem, address);
	}

	/**
	 * Builds a map from host to connection status. It holds the local recording server, with the
	 * status of the playback control on the same host, then every playback control host, every
	 * host with stored problems and every remote session host. It returns a status only for hosts
	 * with a connection status, a session or a problem.
	 */
	@Override
	public ISliderStatus[] listSliderStatuses() {
		List<ISliderStatus> statuses = new ArrayList<>();
		String recorderServerAddress = getRecordingServerAddress();
		if (recorderServerAddress == null) {
			// An unknown local address becomes "", so map lookups never use null.
			recorderServerAddress = "";
		}
		Map<String, ConnectionStatus> statusMap = new HashMap<>();
		ISliderPlaybackControl[] controls = getSliderPlaybackControls();
		IServerControl localControl = getServerControl();
		// Entries are added in order, and containsKey checks below keep the first status found for
		// a host.
		if (localControl != null) {
			ConnectionStatus status = null;
			for (ISliderPlaybackControl control : controls) {
				if (recorderServerAddress.equals(control.getServerAddress().getHost())) {
					status = control.getConnectionStatus();
					break;
				}
			}
			statusMap.put(recorderServerAddress, status);
		}
		for (ISliderPlaybackControl control : controls) {
			String host = control.getServerAddress().getHost();
			if (!statusMap.containsKey(host)) {
				statusMap.put(host, control.getConnectionStatus());
			}
		}
		String cachePrefix = getCacheName("");
		String[] cacheNames = m_ProblemMgr.getAllSources();
		for (String cacheName : cacheNames) {
			if (cacheName.startsWith(cachePrefix)) {
				String address = cacheName.substring(cachePrefix.length());
				if (!statusMap.containsKey(address)) {
					statusMap.put(address, null);
				}
			}
		}
		for (ISliderSession session : listSlideSetInfo()) {
			if (session instanceof RemoteSliderSession) {
				RemoteSliderSession rss = (RemoteSliderSession) session;
				String address = rss.getAddress();
				if (!statusMap.containsKey(address)) {
					statusMap.put(address, null);
				}
			}
		}
		for (String server : statusMap.keySet()) {
			ConnectionStatus status = statusMap.get(server);
			ISliderStatus sliderStatus = getSliderStatus(server, status);
			if (sliderStatus.getConnectionStatus() != null || sliderStatus.getSliderSessionCount() != 0 || sliderStatus.getProblemCount() != 0) {
				statuses.add(sliderStatus);
			}
		}
		return statuses.toArray(new ISliderStatus[statuses.size()]);
	}

	/**
	 * Uses the local server control when the address is the local recording server, otherwise the
	 * playback control for that host. When neither exists, it returns a status with the problem
	 * count, no connection status and zero sessions.
	 */
	@Override
	public ISliderStatus getSliderStatusByServer(String address) {
		String recorderServerAddress = getRecordingServerAddress();
		IServerControl serverControl = (recorderServerAddress != null && recorderServerAddress.equals(address)) ?
				getServerControl() :
				null;
		ISliderPlaybackControl sliderPlaybackControl = getSliderPlaybackControl(address);
		if (serverControl == null) {
			serverControl = (IServerControl) sliderPlaybackControl;
		}
		ISliderStatus status;
		if (serverControl != null) {
			status = getSliderStatus(serverControl.getServerAddress().getHost(), sliderPlaybackControl == null ? null : sliderPlaybackControl.getConnectionStatus());
		} else {
			int count = m_ProblemMgr.getProblemCountBySource(getCacheName(address));
			status = new SliderStatus(address, null, count, 0);
		}
		return status;
	}

	/**
	 * Counts the sessions attributed to a host: remote sessions whose address equals the host,
	 * plus every non-remote session when the host is the local recording server. With local host
	 * h1, two local sessions and one remote on h2, h1 gets 2 and h2 gets 1.
	 */
	private ISliderStatus getSliderStatus(String host, ConnectionStatus connectionStatus) {
		int problems = m_ProblemMgr.getProblemCountBySource(getCacheName(host));
		ISliderSession[] sessions = listSlideSetInfo();
		int sliderSessionCount = 0;
		String recorderServerAddress = getRecordingServerAddress();
		boolean localServer = (recorderServerAddress != null && recorderServerAddress.equals(host));
		for (ISliderSession session : sessions) {
			if (session instanceof RemoteSliderSession) {
				RemoteSliderSession rss = (RemoteSliderSession) session;
				if (host.equals(rss.getAddress())) {
					++sliderSessionCount;
				}
			} else
				if (localServer) {
					++sliderSessionCount;
				}
		}
		return new SliderStatus(host, connectionStatus, problems, sliderSessionCount);
	}

	/**
	 * Removes problems only from sources with this manager's prefix; other components' sources are
	 * untouched.
	 */
	@Override
	public void removeAllProblems() {
		String[] sources = m_ProblemMgr.getAllSources();
		String cachePrefix = getCacheName("");
		for (String source : sources) {
			if (source.startsWith(cachePrefix)) {
				m_ProblemMgr.removeAllProblemsBySource(source);
			}
		}
	}

	@Override
	public void removeAllProblemsByServer(String address) {
		m_ProblemMgr.removeAllProblemsBySource(getCacheName(address));
	}

	@Override
	public void removeProblemByServer(String address, String problemID) {
		m_ProblemMgr.removeProblemBySource(getCacheName(address), problemID);
	}

	@Override
	public void removeProblemsByServer(String address, Iterable<String> problemIDs) {
		m_ProblemMgr.removeProblemsBySource(getCacheName(address), problemIDs);
	}

	/**
	 * Lists the slider playback controls of the first recording server, or an empty array when
	 * there is none.
	 */
	private ISliderPlaybackControl[] getSliderPlaybackControls() {
		IRecordingServer server = (IRecordingServer) getRecordingServer();
		ISliderPlaybackControl[] controls;
		if (server != null) {
			controls = server.listSliderPlaybackControl();
		} else {
			controls = new ISliderPlaybackControl[0];
		}
		return controls;
	}

	/**
	 * Returns the first control whose host equals address, or null; address must not be null
	 * because equals is called on it.
	 */
	private ISliderPlaybackControl getSliderPlaybackControl(String address) {
		ISliderPlaybackControl[] controls = getSliderPlaybackControls();
		for (ISliderPlaybackControl control : controls) {
			if (address.equals(control.getServerAddress().getHost())) {
				return control;
			}
		}
		return null;
	}

	/**
	 * Reports against the local recording server with no meeting id.
	 */
	protected void reportProblem(Exception e) {
		reportProblem(null, e);
	}

	protected void reportProblem(String meetingID, Exception e) {
		String address = getRecordingServerAddress();
		reportProblem(address, meetingID, e);
	}

	/**
	 * Wraps an exception as a SliderProblem stamped with the current time. When no address is
	 * given, the local recording server's address is filled in; if that is unknown too, addr stays
	 * null, and string concatenation in getCacheName turns it into the source "SliderMgr_null".
	 */
	private void reportProblem(String address, String meetingID, Exception e) {
		SliderProblem problem = new SliderProblem();
		problem.setDescription(e.getMessage());
		problem.setException(e);
		problem.setTimestamp(System.currentTimeMillis());
		String addr = (address == null ? getRecordingServerAddress() : address);
		problem.setServer(addr);
		problem.setMeetingID(meetingID);
		reportProblem(addr, problem);
	}

	private void reportProblem(String address, ISliderProblem problem) {
		m_ProblemMgr.reportProblem(getCacheName(address), problem);
	}

	/**
	 * Host of the first recording server's control, or null after logging when there is no server,
	 * control or address.
	 */
	private String getRecordingServerAddress() {
		IServerControl control = getServerControl();
		NetAddress address = null;
		if (control != null) {
			address = control.getServerAddress();
		}
		if (address == null) {
			LOGGER.severe("Cannot determine slider control address.");
			return null;
		}
		return address.getHost();
	}

	/**
	 * Returns the first server in the listing's iteration order, or null after logging when
	 * listing fails or finds none.
	 */
	private IServer getRecordingServer() {
		Collection<IServer> servers;
		try {
			servers = m_ServerPool.listServers(IServer.Type.RECORDING);
		} catch (ServerPoolException e) {
			LOGGER.log(Level.SEVERE, "Unable to retrieve the recording server.", e);
			return null;
		}
		if (servers.size() == 0) {
			LOGGER.severe("Recording server not found.");
			return null;
		}
		for (IServer server : servers) {
			return server;
		}
		return null;
	}

	private IServerControl getServerControl() {
		IServer server = getRecordingServer();
		if (server != null) {
			return server.getServerControl();
		}
		return null;
	}

	/**
	 * Builds the problem source name, not the slide cache name. "hostA" gives "SliderMgr_hostA",
	 * and "" gives the prefix used to find this manager's sources.
	 */
	private String getCacheName(String address) {
		return SLIDER_CACHE_NAME + "Mgr_" + address;
	}

	/**
	 * Orders problems newest first. It compares the timestamps rather than subtracting them, so a
	 * large difference between two longs can never overflow an int result.
	 */
	private static final Comparator<IProblem> PROBLEM_COMPARATOR = new Comparator<IProblem>() {
		@Override
		public int compare(IProblem o1, IProblem o2) {
			long t1 = o1.getTimestamp();
			long t2 = o2.getTimestamp();
			if (t1 > t2) {
				return -1;
			}
			if (t1 < t2) {
				return 1;
			}
			return 0;
		}

	};

	/**
	 * Adapts a generic IProblem to ISliderProblem. It delegates every field except the server,
	 * which reports the address it was created with, and the meeting id, which is null.
	 */
	private class ProblemDecorator implements ISliderProblem {
		private static final long serialVersionUID = 1L;
		private final IProblem problem;
		private final String address;

		public ProblemDecorator(IProblem problem, String address) {
			this.problem = problem;
			this.address = address;
		}

		@Override
		public String getID() {
			return problem.getID();
		}

		@Override
		public String getCategory() {
			return problem.getCategory();
		}

		@Override
		public String getDescription() {
			return problem.getDescription();
		}

		@Override
		public String getDetails() {
			return problem.getDetails();
		}

		@Override
		public long getTimestamp() {
			return problem.getTimestamp();
		}

		@Override
		public Exception getException() {
			return problem.getException();
		}

		@Override
		public String getServer() {
			return address;
		}

		@Override
		public String getMeetingID() {
			return null;
		}

	}

	/**
	 * Broadcasts a herald message to all clients of a conference; negative conference IDs are
	 * skipped. A conference that no longer exists is ignored silently, while other conference
	 * errors are reported and logged, not thrown.
	 */
	private void sendClientMessage(String meetingID, int confID, String msg) {
		if (confID >= 0) {
			try {
				m_ConferenceMgr.sendClientMessage(confID, msg, null);
			} catch (ConferenceNotFoundException e) {
				// The conference no longer exists; nothing to notify
			} catch (ConferenceException e) {
				reportProblem(meetingID, e);
				LOGGER.log(Level.SEVERE, "Error sending the client message", e);
			}
		}
	}

	// Throws the given exception without requiring it to be declared
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so nothing is checked at run time and the
		// original exception object propagates. The RuntimeException return type exists only so
		// callers can write throw rethrow(e), which tells the compiler that control ends there.
		throw (T) thrown;
	}
}
