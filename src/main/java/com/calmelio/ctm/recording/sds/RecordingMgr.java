package com.calmelio.ctm.recording.sds;

import com.calmelio.ctm.core.events.EventListener;
import com.calmelio.ctm.core.events.EventMgr;
import com.calmelio.ctm.core.timer.TimedObject;
import com.calmelio.ctm.core.timer.Timer;
import com.calmelio.ctm.core.timer.TimerService;
import com.calmelio.ctm.recording.IRecordedMeeting;
import com.calmelio.ctm.recording.IRecordingControl;
import com.calmelio.ctm.recording.IRecordingMgr;
import com.calmelio.ctm.recording.RecordedMeeting;
import com.calmelio.ctm.recording.RecordingRate;
import com.calmelio.ctm.recording.errors.RecordedMeetingException;
import com.calmelio.ctm.recording.errors.RecordedMeetingNotFoundException;
import com.calmelio.ctm.recording.errors.RecorderNotAvailableException;
import com.calmelio.ctm.recording.errors.RecordingAlreadyInProgressException;
import com.calmelio.ctm.recording.xmlapi.RecordingNotification;
import com.calmelio.ctm.recording.xmlapi.client.notifications.RecorderConfigChangedNotification;
import com.calmelio.ctm.recording.xmlapi.client.notifications.RecordingCategoriesChangedNotification;
import com.calmelio.ctm.recording.xmlapi.client.notifications.RecordingDeletedNotification;
import com.calmelio.ctm.recording.xmlapi.client.notifications.RecordingFailedNotification;
import com.calmelio.ctm.recording.xmlapi.client.notifications.RecordingFinishedNotification;
import com.calmelio.ctm.recording.xmlapi.client.notifications.RecordingStartedNotification;
import com.calmelio.ctm.recording.xmlapi.client.notifications.RecordingUpdatedNotification;
import com.calmelio.ctm.servers.IServer;
import com.calmelio.ctm.servers.IServerControl;
import com.calmelio.ctm.servers.errors.ServerPoolException;
import com.calmelio.ctm.servers.notifications.ServerConnectedNotification;
import com.calmelio.ctm.servers.notifications.ServerControlNotification;
import com.calmelio.ctm.servers.notifications.ServerDisconnectedNotification;
import com.calmelio.ctm.servers.notifications.ServerPoolNotification;
import com.calmelio.ctm.servers.notifications.ServerRemovedNotification;
import com.calmelio.ctm.servers.recording.RecordingServer;
import com.calmelio.ctm.servers.sds.IServerPool;
import com.calmelio.ctm.util.DebugHelper;
import com.calmelio.ctm.util.FutureCompletion;
import com.calmelio.ctm.util.Lockable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Recording manager implementation
 */
public class RecordingMgr extends Lockable implements IRecordingMgr, EventListener<Object>, TimedObject {

    /**
     * Servers interface
     */
    private IServerPool m_ServerPool;
    /**
     * Events interface
     */
    private EventMgr m_EventMgr;
    /**
     * Timer service
     */
    private TimerService m_TimerService;
    /**
     * Recording control interface
     */
    private IRecordingControl m_RecordingControl;
    /**
     * All recorded meeting categories
     */
    private TreeSet<String> m_Categories;
    /**
     * All recordings map [RecordingID, RecordingInfo]
     */
    private TreeMap<String, IRecordedMeeting> m_Recordings;
    /**
     * [RecordingID, TimeToExpire] IDs of recordings that are expected to disappear
     */
    private HashMap<String, Long> m_DeletedRecordings;
    /**
     * Ids of meetings that have pending recording start
     */
    private HashSet<String> m_PendingMeetings;
    /**
     * Recording completion service
     */
    private FutureCompletion<String, IRecordedMeeting> m_CompletionService;
    /**
     * Processing timeout
     */
    private int m_iTimeout = 60000;

    /**
     * constructor
     */
    public RecordingMgr() {
        // Category names are compared ignoring case, so "Sales" and "sales" share one entry, and
        // lookups or removals match either spelling.
        m_Categories = new TreeSet<String>(new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareToIgnoreCase(o2);
            }
        });
        m_Recordings = new TreeMap<String, IRecordedMeeting>();
        m_PendingMeetings = new HashSet<String>(4);
        // Initial capacity 4 with load factor 1.0 holds four deleted IDs before the table grows.
        m_DeletedRecordings = new HashMap<String, Long>(4, 1.0f);
        m_CompletionService = new FutureCompletion<String, IRecordedMeeting>();
    }

    /**
     * Initialize
     * 
     * @throws RecordedMeetingException
     *             if initialization failed
     */
    public void init() throws RecordedMeetingException {
        // All three dependencies are checked before any listener is registered, so a failed init
        // leaves no subscription behind.
        if (null == m_ServerPool) {
            throw new RecordedMeetingException("Illegal state: interface to server pool must be set before initialization");
        }

        if (null == m_TimerService) {
            throw new RecordedMeetingException("Illegal state: interface to timer service must be set before initialization");
        }

        if (null == m_EventMgr) {
            throw new RecordedMeetingException("Illegal state: interface to event manager must be set before initialization");
        }

        // Recording events feed the cache and complete waiting starts. Server pool and control
        // events track which recording server is connected.
        m_EventMgr.addEventListener(this, RecordingNotification.class);
        m_EventMgr.addEventListener(this, ServerPoolNotification.class);
        m_EventMgr.addEventListener(this, ServerControlNotification.class);
    }

    /**
     * Clear resources and internal data
     */
    public void cleanup() {
        // The listener is removed first, so no event can touch the maps or the completion service
        // while they are torn down.
        if (null != m_EventMgr) {
            m_EventMgr.removeEventListener(this);
            m_EventMgr = null;
        }

        if (null != m_CompletionService) {
            m_CompletionService.cancel();
            m_CompletionService = null;
        }

        if (null != m_TimerService) {
            // Only timers owned by this object are cancelled, which stops the deleted-ID sweep.
            for (Timer timer : m_TimerService.getTimers(this)) {
                timer.cancel();
            }
            m_TimerService = null;
        }

        m_WriteLock.lock();
        try {
            m_Categories.clear();
            m_Recordings.clear();
            m_RecordingControl = null;
            m_PendingMeetings.clear();
            m_DeletedRecordings.clear();
        } finally {
            m_WriteLock.unlock();
        }

        m_ServerPool = null;
    }

    /**
     * Set events mgr.
     * 
     * @param eventMgr
     *            Event manager interface
     */
    public void setEventMgr(EventMgr eventMgr) {
        m_EventMgr = eventMgr;
    }

    /**
     * Set server pool.
     * 
     * @param serverPool
     *            Server pool interface
     */
    public void setServerPool(IServerPool serverPool) {
        m_ServerPool = serverPool;
    }

    /**
     * Set timer service.
     * 
     * @param timerService
     *            Timer service interface
     */
    public void setTimerService(TimerService timerService) {
        m_TimerService = timerService;
    }

    /**
     * Set recording processing timeout.
     * 
     * @param iSeconds
     *            Timeout in seconds
     */
    public void setTimeout(int iSeconds) {
        // For example, 30 becomes 30000 ms. Zero or a negative value falls back to 60000 ms, the
        // same as the field's initial value.
        m_iTimeout = (iSeconds > 0) ?
        		iSeconds * 1000 //convert to millis 
        		: 60 * 1000; //default timeout if not specified
    }

    // ///////////////////////////////////////////////////////////////////////
    // Recording Manager Interface
    // ///////////////////////////////////////////////////////////////////////

    @Override
    public void addCategory(String category) throws RecordedMeetingException {
        getRecordingControl().addCategory(category);
    }

    @Override
    public void deleteCategories(String[] categories) throws RecordedMeetingException {
        getRecordingControl().deleteCategories(categories);
    }

    @Override
    public void deleteCategory(String category) throws RecordedMeetingException {
        deleteCategories(new String[] { category });
    }

    @Override
    public String[] listCategories() {
        m_ReadLock.lock();
        try {
            return m_Categories.toArray(new String[0]);
        } finally {
            m_ReadLock.unlock();
        }
    }

    @Override
    public void renameCategory(String oldCategory, String newCategory) throws RecordedMeetingException {
        getRecordingControl().renameCategory(oldCategory, newCategory);
    }

    @Override
    public void assignCategories(String[] recordingIDs, String[] categories) throws RecordedMeetingException {
        getRecordingControl().assignCategories(recordingIDs, categories);
    }

    @Override
    public void deleteRecording(String recordingID) throws RecordedMeetingException {
        // The server call comes first; if it throws, the cache is left untouched. After it
        // returns, the ID is removed and remembered as deleted, so late events for it are ignored
        // for about a minute.
        getRecordingControl().deleteRecording(recordingID);

        //remove recording info from the cache immediately
        removeRecordingInfo(recordingID, null, true);
    }

    @Override
    public void deleteRecordings(String[] recordingIDs) throws RecordedMeetingException {
        // All IDs go to the server in one call. Only after it returns is each one removed from the
        // cache and remembered as deleted.
        getRecordingControl().deleteRecordings(recordingIDs);

        //remove recording info from the cache immediately
        for (String sRecordingID : recordingIDs) {
            removeRecordingInfo(sRecordingID, null, true);
        }
    }

    @Override
    public IRecordedMeeting getRecordingInfo(String ID) {
        m_ReadLock.lock();
        try {
            return m_Recordings.get(ID);
        } finally {
            m_ReadLock.unlock();
        }
    }

    @Override
    public IRecordedMeeting[] listRecordingInfo() {
        m_ReadLock.lock();
        try {
            return m_Recordings.values().toArray(new IRecordedMeeting[0]);
        } finally {
            m_ReadLock.unlock();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public IRecordedMeeting startRecording(String meetingID,
            String displayMeetingID,
            String name,
            String description,
            String organization,
            String owner,
            int maxDuration,
            RecordingRate rate,
            IRecordedMeeting.RecordingVisibility visibility,
            String[] categories,
            char[] accessPIN,
            char[] ownerPIN,
            char[] meetingPIN)
            throws RecordedMeetingException {
        // Marks the meeting pending and returns a stub from the server. Throws if a start for this
        // meeting is already pending, or if a cached recording for it is RECORDING or STOPPING.
        IRecordedMeeting pending = internalStartRecording(meetingID,
                displayMeetingID,
                name,
                description,
                organization,
                owner,
                maxDuration,
                rate,
                visibility,
                categories,
                accessPIN,
                ownerPIN,
                meetingPIN);

        String sRecordingID = pending.getID();
        // The future is registered before the write lock is taken, so a started event arriving
        // from here on completes it. An event that arrived earlier is caught by the check below.
        Future<IRecordedMeeting> future = m_CompletionService.submit(sRecordingID);

        //release the pending meeting and add recording to cache atomically
        m_WriteLock.lock();
        try {
            m_PendingMeetings.remove(meetingID);
            // A started event that beat this lock has already stored the server's recording under
            // this ID, so that value is returned without waiting.
            if (m_Recordings.containsKey(sRecordingID)) {
                //recording event arrived before this code acquired write lock
                m_CompletionService.complete(sRecordingID, m_Recordings.get(sRecordingID));
                return m_Recordings.get(sRecordingID);
            }

            //add the pending recording reference to recordings map
            //this allows retrieval of the recording id of started recordings
            m_Recordings.put(sRecordingID, pending);
        } finally {
            m_WriteLock.unlock();
        }

        //the reply will be returned once the event is received
        try {
            // Blocks for at most m_iTimeout ms (60000 by default). The meeting has already left
            // the pending set above, whatever the outcome here.
            return future.get(m_iTimeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            throw new RecordedMeetingException("Interrupted while waiting for result of start recording request for meeting "
                    + meetingID, e);
        } catch (TimeoutException e) {
            throw new RecordedMeetingException("Timed out while waiting for result of start recording request for meeting "
                    + meetingID, e);
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            if (null != cause) {
                // RecordedMeetingException subtypes such as RecorderNotAvailableException reach
                // the caller unchanged; other causes are wrapped with the meeting ID.
                if (cause instanceof RecordedMeetingException) {
                    throw (RecordedMeetingException) cause;
                }
                throw new RecordedMeetingException("Failed to start recording for meeting " + meetingID, cause);
            }
            throw new RecordedMeetingException("Failed to start recording for meeting " + meetingID, e);
        }
    }

    @Override
    public void stopRecording(String recordingID) throws RecordedMeetingException {
        m_ReadLock.lock();
        try {
            // Unknown IDs fail here without contacting the server.
            if (!m_Recordings.containsKey(recordingID)) {
                throw new RecordedMeetingNotFoundException("No recording with specified ID: " + recordingID);
            }
        } finally {
            m_ReadLock.unlock();
        }

        // The server call runs outside any lock, so the entry is looked up again afterwards; it
        // may have finished or been deleted meanwhile.
        getRecordingControl().stopRecording(recordingID);

        //set stopping status immediately
        m_WriteLock.lock();
        try {
            IRecordedMeeting recording = m_Recordings.get(recordingID);
            // Only an entry still RECORDING moves to STOPPING. A new RecordedMeeting built from
            // the cached one takes its place; the cached instance itself is not modified.
            if (null != recording && recording.getRecordingStatus() == IRecordedMeeting.RecordingStatus.RECORDING) {
                //recording did not stop before we managed to acquire cache lock
                RecordedMeeting updated = new RecordedMeeting(recording);
                updated.setRecordingStatus(IRecordedMeeting.RecordingStatus.STOPPING);
                m_Recordings.put(recordingID, updated);
            }
        } finally {
            m_WriteLock.unlock();
        }
    }

    @Override
    public void stopRecordings(String[] recordingIDs) throws RecordedMeetingException {
        m_ReadLock.lock();
        try {
            // Every ID is checked before any is stopped. One unknown ID fails the whole call and
            // nothing is sent to the server.
            for (String sRecordingID : recordingIDs) {
                if (!m_Recordings.containsKey(sRecordingID)) {
                    throw new RecordedMeetingNotFoundException("No recording with specified ID: " + sRecordingID);
                }
            }
        } finally {
            m_ReadLock.unlock();
        }

        getRecordingControl().stopRecordings(recordingIDs);

        //set stopping status immediately
        m_WriteLock.lock();
        try {
            for (String sRecordingID : recordingIDs) {
                IRecordedMeeting recording = m_Recordings.get(sRecordingID);
                if (null != recording && recording.getRecordingStatus() == IRecordedMeeting.RecordingStatus.RECORDING) {
                    RecordedMeeting updated = new RecordedMeeting(recording);
                    updated.setRecordingStatus(IRecordedMeeting.RecordingStatus.STOPPING);
                    m_Recordings.put(sRecordingID, updated);
                }
            }
        } finally {
            m_WriteLock.unlock();
        }
    }

    @Override
    public String generateTicket(String recordingID) throws RecordedMeetingException {
        return getRecordingControl().generateTicket(recordingID);
    }

    @Override
    public void unassignCategories(String[] recordingIDs, String[] categories) throws RecordedMeetingException {
        getRecordingControl().unassignCategories(recordingIDs, categories);

        //update cache immediately
        m_WriteLock.lock();
        try {
            for (String sRecordingID : recordingIDs) {
                IRecordedMeeting recording = m_Recordings.get(sRecordingID);
                if (null != recording) {
                    RecordedMeeting updatedRecording = null;
                    // The new RecordedMeeting is created only once a category the recording
                    // actually has is found. Recordings with none of the categories keep their
                    // cached instance, and IDs not in the cache are skipped.
                    for (String sCategory : categories) {
                        if (recording.hasCategory(sCategory)) {
                            if (null == updatedRecording) {
                                updatedRecording = new RecordedMeeting(recording);
                            }
                            updatedRecording.removeCategory(sCategory);
                        }
                    }
                    if (null != updatedRecording) {
                        m_Recordings.put(sRecordingID, updatedRecording);
                    }
                }
            }
        } finally {
            m_WriteLock.unlock();
        }
    }

    @Override
    public void updateRecording(IRecordedMeeting recording) throws RecordedMeetingException {
        String sRecordingID = recording.getID();
        // An ID not in the cache throws RecordedMeetingNotFoundException without contacting the
        // server.
        if (null != getRecordingInfo(sRecordingID)) {
            getRecordingControl().updateRecording(recording);
        } else {
            throw new RecordedMeetingNotFoundException("No recording with specified ID: " + sRecordingID);
        }
    }

    // ///////////////////////////////////////////////////////////////////////
    // Event Listener Interface
    // ///////////////////////////////////////////////////////////////////////

    @Override
    public void onEvent(Object notification) {
        //common events
        if (notification instanceof RecordingStartedNotification) {
            // Notification types not listed here are ignored.
            onRecordingStartedEvent((RecordingStartedNotification) notification);
        } else if (notification instanceof RecordingFinishedNotification) {
            onRecordingFinishedEvent((RecordingFinishedNotification) notification);
        } else if (notification instanceof RecordingUpdatedNotification) {
            onRecordingUpdatedEvent((RecordingUpdatedNotification) notification);
        } else if (notification instanceof RecordingDeletedNotification) {
            onRecordingDeletedEvent((RecordingDeletedNotification) notification);
        } else if (notification instanceof RecordingFailedNotification) {
            onRecordingFailedEvent((RecordingFailedNotification) notification);
        }
        //server control events
        else if (notification instanceof ServerConnectedNotification) {
            onServerConnectedEvent((ServerConnectedNotification) notification);
        } else if (notification instanceof ServerDisconnectedNotification) {
            onServerDisconnectedEvent((ServerDisconnectedNotification) notification);
        }
        //server pool events
        else if (notification instanceof ServerRemovedNotification) {
            onServerRemovedEvent((ServerRemovedNotification) notification);
        } else if (notification instanceof RecorderConfigChangedNotification) {
            onRecorderConfigChangedEvent((RecorderConfigChangedNotification) notification);
        } else if (notification instanceof RecordingCategoriesChangedNotification) {
            onRecordingCategoriesChangedEvent((RecordingCategoriesChangedNotification) notification);
        }
    }

    // ///////////////////////////////////////////////////////////////////////
    // Timed Object Interface
    // ///////////////////////////////////////////////////////////////////////

    @Override
    public void onTimeout(Timer timer) {
        ArrayList<String> expired = new ArrayList<String>();
        m_ReadLock.lock();
        try {
            Iterator<Map.Entry<String, Long>> iter = m_DeletedRecordings.entrySet().iterator();
            // An entry expires only when its deadline is strictly before now. With a deletion at
            // t=0 (deadline 60000) and a timer created then, the sweep at about 60000 keeps it and
            // the next one at about 120000 drops it. An ID can therefore stay in the map for up to
            // two timer periods.
            long current = System.currentTimeMillis();
            for (Map.Entry<String, Long> entry = null; iter.hasNext();) {
                entry = iter.next();
                if (entry.getValue().longValue() < current) {
                    expired.add(entry.getKey());
                }
            }

            // Example: 3 entries with 1 expired leaves 2, so another 60 second timer is scheduled.
            // When all expire, no timer is made, and the next deletion starts a new one.
            if (m_DeletedRecordings.size() > expired.size()) {
                //there will be something left in the map - create a timer again
                m_TimerService.createTimer(this, 60000L, null);
            }
        } finally {
            m_ReadLock.unlock();
        }

        if (!expired.isEmpty()) {
            // Expired keys are collected under the read lock and removed under a separate write
            // lock; removing keys that are already gone has no effect.
            m_WriteLock.lock();
            try {
                m_DeletedRecordings.keySet().removeAll(expired);
            } finally {
                m_WriteLock.unlock();
            }
        }
    }

    // ///////////////////////////////////////////////////////////////////////
    // Internal Methods
    // ///////////////////////////////////////////////////////////////////////

    /**
     * Retrieve recording control interface
     * 
     * @return Recording control interface
     * @throws RecordedMeetingException
     *             if no recording server is configured or connection has not been established
     */
    private IRecordingControl getRecordingControl() throws RecordedMeetingException {
        // A connected control is returned as is. Otherwise the exception distinguishes "no
        // recording server configured" from "not connected", and pool lookup failures are wrapped.
        m_ReadLock.lock();
        try {
            if (null != m_RecordingControl) {
                return m_RecordingControl;
            }
        } finally {
            m_ReadLock.unlock();
        }

        try {
            if (m_ServerPool.listServers(IServer.Type.RECORDING).isEmpty()) {
                throw new RecorderNotAvailableException("No recording server configured");
            }
        } catch (ServerPoolException e) {
            throw new RecordedMeetingException("Could not retrieve recording server", e);
        }

        throw new RecorderNotAvailableException("Recording control is not connected");
    }

    /**
     * Performs basic tests to see if the specified meeting can be recorded. If the recording is allowed then stub
     * recording info returned
     * to serialize start operation for meeting.
     * 
     * @throws RecordedMeetingException
     *             if recording cannot be started for the specified meeting
     * 
     * @param meetingID
     *            Meeting ID
     * @param displayMeetingID
     *            Display meeting ID
     * @param name
     *            recording name
     * @param description
     *            recording description
     * @param organization
     *            meeting organization (domain)
     * @param owner
     *            meeting owner
     * @param maxDuration
     *            recording max duration
     * @param rate
     *            recording rate
     * @param visibility
     * 			  Recording visibility
     * @param categories
     *            categories to assign recording to
     * @param accessPIN
     *            recording access PIN
     * @param ownerPIN
     *            recording owner PIN
     * @param meetingPIN
     *            meeting PIN
     * @return A stub IRecordedMeeting object
     */
    private IRecordedMeeting internalStartRecording(String meetingID,
            String displayMeetingID,
            String name,
            String description,
            String organization,
            String owner,
            int maxDuration,
            RecordingRate rate,
            IRecordedMeeting.RecordingVisibility visibility,
            String[] categories,
            char[] accessPIN,
            char[] ownerPIN,
            char[] meetingPIN)
            throws RecordedMeetingException {
        // The pending check, the scan for active recordings and the pending mark all happen under
        // one write lock, so two concurrent starts for the same meeting cannot both pass.
        m_WriteLock.lock();
        try {
            //check for pending meeting
            if (m_PendingMeetings.contains(meetingID)) {
                throw new RecordingAlreadyInProgressException("This is already recording request pending for meeting " + meetingID);
            }

            //check for recordings in progress
            for (IRecordedMeeting recording : m_Recordings.values()) {
                // Only RECORDING and STOPPING block a new start; finished recordings of the same
                // meeting do not.
                if ((recording.getRecordingStatus() == IRecordedMeeting.RecordingStatus.RECORDING || recording.getRecordingStatus() == IRecordedMeeting.RecordingStatus.STOPPING)
                        && recording.getMeetingID().equals(meetingID)) {
                    throw new RecordingAlreadyInProgressException("This is already recording in progress for meeting " + meetingID);
                }
            }

            //all clear - add to list of pending meetings
            m_PendingMeetings.add(meetingID);
        } finally {
            m_WriteLock.unlock();
        }

        try {
            // The server call runs outside the lock. The pending mark stays until startRecording
            // releases it or the catch below does.
            return getRecordingControl().startRecording(meetingID,
                    displayMeetingID,
                    name,
                    description,
                    organization,
                    owner,
                    maxDuration,
                    rate,
                    visibility,
                    categories,
                    accessPIN,
                    ownerPIN,
                    meetingPIN);
        } catch (Throwable e) {
            //remove meeting ID from pending list, so the client can try again
            m_WriteLock.lock();
            try {
                // Any Throwable, including a missing connection reported by getRecordingControl,
                // releases the pending mark.
                m_PendingMeetings.remove(meetingID);
            } finally {
                m_WriteLock.unlock();
            }
            // Throwables that are not RecordedMeetingException, Errors included, are wrapped with
            // the meeting ID.
            throw (e instanceof RecordedMeetingException) ?
            		(RecordedMeetingException) e
            		: new RecordedMeetingException("Failed to start recording for meeting " + meetingID, e);
        }
    }

    /**
     * On recorder config changed event update local recording server proxy configuration
     * 
     * @param notification
     *            Recorder config changed notification containing updated recorder configuration
     */
    private void onRecorderConfigChangedEvent(RecorderConfigChangedNotification notification) {
        //update local copy of the configuration
        try {
            // Only the first recording server returned by the pool receives the configuration;
            // with none configured, the event has no effect. Any failure, including a failed cast
            // to RecordingServer, is logged and swallowed.
            Collection<IServer> servers = m_ServerPool.listServers(IServer.Type.RECORDING);
            if (servers.size() > 0) {
                RecordingServer server = (RecordingServer) servers.iterator().next();
                server.setRecorderConfig(notification.getRecorderConfig());
            }
        } catch (Throwable t) {
            Logger.getLogger(getClass().getPackage().getName())
                    .log(	Level.SEVERE,
                    		"Error while processing config changed event",
                    		t);
        }
    }

    /**
     * Updates available recording categories. Called when categories are added or removed
     * 
     * @param notification
     *            Recording categories updated event
     */
    private void onRecordingCategoriesChangedEvent(RecordingCategoriesChangedNotification notification) {
        m_WriteLock.lock();
        try {
            // Removals are applied before additions, so a name in both lists ends up present.
            for (String category : notification.getRemovedCategories()) {
                m_Categories.remove(category);
            }

            for (String category : notification.getAddedCategories()) {
                // Because the set ignores case, an added name that differs only in case from an
                // existing one leaves the existing spelling in place.
                if (!m_Categories.contains(category)) {
                    m_Categories.add(category);
                }
            }
        } finally {
            m_WriteLock.unlock();
        }
    }

    /**
     * Remove recording info from the cache
     * 
     * @param notification
     *            Recording deleted notification containing the ID of the deleted recording
     */
    private void onRecordingDeletedEvent(RecordingDeletedNotification notification) {
        try {
            String sRecordingID = notification.getRecordingID();
            DebugHelper.writeDebugMessage("[Recording] - onRecordingDeletedEvent: RECORDING DELETED ID = " + sRecordingID);
            // Remembering the ID as deleted makes started, updated or finished events for it that
            // arrive later be ignored for about a minute.
            removeRecordingInfo(sRecordingID, null, true);
        } catch (Throwable e) {
            Logger.getLogger(getClass().getPackage().getName())
                    .log(	Level.SEVERE,
                    		"Error while processing recording deleted event",
                    		e);
        }
    }

    /**
     * Remove the failed recording from the recording list and fail any waiting start operation
     * 
     * @param notification
     *            Recording failed notification containing the description of the error that occurred
     */
    private void onRecordingFailedEvent(RecordingFailedNotification notification) {
        try {
            String sRecordingID = notification.getRecordingID();
            String sReason = notification.getReason();
            String sDetails = notification.getDetails();
            DebugHelper.writeDebugMessage("[Recording] MeetingID=" + notification.getMeetingID()
                    + " - onRecordingFailedEvent: "
                    + "RECORDING FAILED ID = "
                    + sRecordingID
                    + " Reason = "
                    + sReason
                    + " Details = "
                    + sDetails);

            RecordedMeetingException e;

            Throwable error = notification.getCause();
            // A RecordedMeetingException cause is passed on unchanged. Otherwise a message like
            // "Failed to start recording R1. Reason: X. Details: Y" is built, with the details
            // part only when they are not null.
            if (null != error && error instanceof RecordedMeetingException) {
                e = (RecordedMeetingException) error;
            } else {
                StringBuilder sb = new StringBuilder("Failed to start recording ");
                sb.append(sRecordingID);
                sb.append(". Reason: ");
                sb.append(sReason);
                if (null != sDetails) {
                    sb.append(". Details: ");
                    sb.append(sDetails);
                }
                if (null == error) {
                    e = new RecordedMeetingException(sb.toString());
                } else {
                    e = new RecordedMeetingException(sb.toString(), error);
                }
            }
            // This error completes any start waiting on this ID. The ID is also remembered as
            // deleted, so late events cannot bring the recording back.
            removeRecordingInfo(sRecordingID, e, true);
        } catch (Throwable e) {
            Logger.getLogger(getClass().getPackage().getName())
                    .log(	Level.SEVERE,
                    		"Error while processing recording failed event",
                    		e);
        }
    }

    /**
     * Store the finished recording in the recording list
     * 
     * @param notification
     *            Recording finished notification containing new details of the recording that stopped
     */
    private void onRecordingFinishedEvent(RecordingFinishedNotification notification) {
        IRecordedMeeting recording = notification.getRecordingInfo();
        String sRecordingID = recording.getID();
        DebugHelper.writeDebugMessage("[Recording] MeetingID=" + recording.getMeetingID()
                + " - onRecordingFinishedEvent: "
                + "RECORDING FINISHED name = "
                + recording.getName()
                + " ID = "
                + sRecordingID);
        m_WriteLock.lock();
        try {
            // An ID already in the cache is always updated. An ID not in the cache is added only
            // if it was not deleted within roughly the last minute.
            if (m_Recordings.containsKey(sRecordingID) || !m_DeletedRecordings.containsKey(sRecordingID)) {
                //if recording was not deleted, or it exists in the recordings collection - update its value
                m_Recordings.put(sRecordingID, recording);
            }
        } catch (Throwable e) {
            Logger.getLogger(getClass().getPackage().getName())
                    .log(	Level.SEVERE,
                    		"Error while processing recording finished event",
                    		e);
       } finally {
            m_WriteLock.unlock();
        }
    }

    /**
     * Insert recording into the recording list
     * 
     * @param notification
     *            Recording started notification containing details of the recording that has started
     */
    private void onRecordingStartedEvent(RecordingStartedNotification notification) {
        // The waiting start is completed after the lock is released. This happens even when the
        // event was dropped because its ID was recently deleted, or when storing it failed.
        IRecordedMeeting recording = notification.getRecordingInfo();
        String sRecordingID = recording.getID();
        m_WriteLock.lock();
        try {
            // Same rule as for finished events.
            if (m_Recordings.containsKey(sRecordingID) || !m_DeletedRecordings.containsKey(sRecordingID)) {
                //if recording was not deleted, or it exists in the recordings collection - update its value
                DebugHelper.writeDebugMessage("[Recording] MeetingID=" + recording.getMeetingID()
                        + " - onRecordingStartedEvent: "
                        + "RECORDING STARTED name = "
                        + recording.getName()
                        + " ID = "
                        + sRecordingID);
                m_Recordings.put(sRecordingID, recording);
            }
        } catch (Throwable e) {
            Logger.getLogger(getClass().getPackage().getName())
                    .log(	Level.SEVERE,
                    		"Error while processing recording started event",
                    		e);
        } finally {
            m_WriteLock.unlock();
        }

        //notify the thread that waits for start recording confirmation
        m_CompletionService.complete(sRecordingID, recording);
    }

    /**
     * Store the updated recording in the recording list
     * 
     * @param notification
     *            Recording updated notification containing the new details of the updated recording
     */
    private void onRecordingUpdatedEvent(RecordingUpdatedNotification notification) {
        IRecordedMeeting recording = notification.getRecordingInfo();
        String sRecordingID = recording.getID();
        m_WriteLock.lock();
        try {
            if (m_Recordings.containsKey(sRecordingID) || !m_DeletedRecordings.containsKey(sRecordingID)) {
                m_Recordings.put(sRecordingID, recording);
                DebugHelper.writeDebugMessage("[Recording] MeetingID=" + recording.getMeetingID()
                        + " - onRecordingUpdartedEvent: "
                        + "RECORDING UPDATED name = "
                        + recording.getName()
                        + " ID = "
                        + sRecordingID);
            }
        } catch (Throwable e) {
            Logger.getLogger(getClass().getPackage().getName())
                    .log(	Level.SEVERE,
                    		"Error while processing recording updated event",
                    		e);
        } finally {
            m_WriteLock.unlock();
        }
    }

    /**
     * Connect to recording server
     * 
     * @param notification
     *            Server connected notification indicating which server has connected
     */
    private void onServerConnectedEvent(ServerConnectedNotification notification) {
        // Only connections of recording servers matter here.
        if (notification.getServerType() == IServer.Type.RECORDING) {
            m_WriteLock.lock();
            try {
                // The server must be a RecordingServer and its control an IRecordingControl;
                // otherwise the cast fails and the event is only logged. The whole cache is
                // rebuilt under the write lock, so readers block while listRecordingInfo and
                // listCategories run. Deleted IDs are forgotten as well, so events for them are
                // accepted again; pending meetings are left as they are.
                IServer server = m_ServerPool.getServer(notification.getServerID());
                if (null != server) {
                    // update server configuration
                    IServerControl control = server.getServerControl();
                    ((RecordingServer) server).setServerConfig(control.getServerConfig());
                    //update recording control interface
                    m_RecordingControl = (IRecordingControl) control;
                    //retrieve recordings and categories
                    IRecordedMeeting[] recordings = m_RecordingControl.listRecordingInfo();
                    String[] categories = m_RecordingControl.listCategories();
                    //update internal cache
                    m_Recordings.clear();
                    m_DeletedRecordings.clear();
                    for (IRecordedMeeting recording : recordings) {
                        m_Recordings.put(recording.getID(), recording);
                    }
                    m_Categories.clear();
                    for (String sCategory : categories) {
                        m_Categories.add(sCategory);
                    }
                }
            } catch (Throwable e) {
                Logger.getLogger(getClass().getPackage().getName())
                        .log(	Level.SEVERE,
                        		"Error while processing server connected event",
                        		e);
            } finally {
                m_WriteLock.unlock();
            }
        }
    }

    /**
     * disconnect recording control
     * 
     * @param notification
     *            Server disconnected notification indicating which server has disconnected
     */
    private void onServerDisconnectedEvent(ServerDisconnectedNotification notification) {
        if (notification.getServerType() == IServer.Type.RECORDING) {
            m_WriteLock.lock();
            try {
                // The control is dropped first, so new requests fail with "Recording control is
                // not connected". The cached recordings and categories are kept.
                m_RecordingControl = null;
            } finally {
                m_WriteLock.unlock();
            }
            try {
            	//get cause or generate a generic exception
                Throwable error = notification.getCause();
                if (null == error) {
                    error = new RecordedMeetingException("Connection to recording server has been lost");
                }
                //complete all pending (start recording) requests waiting for a reply
                m_CompletionService.error(error);
            } catch (Throwable e) {
                Logger.getLogger(getClass().getPackage().getName())
                        .log(	Level.SEVERE,
                        		"Error while processing server disconnected event",
                        		e);
            }
        }
    }

    /**
     * Complete all pending recording related operations that reference the removed server
     * 
     * @param notification
     *            Server removed notification indicating what server was removed
     */
    private void onServerRemovedEvent(ServerRemovedNotification notification) {
        if (notification.getServerType() == IServer.Type.RECORDING) {
            try {
                String[] recordingIDs;
                m_WriteLock.lock();
                try {
                    // State is reset and the IDs are snapshotted under one lock. Each recording is
                    // then removed individually, so stubs still PENDING complete their waiting
                    // starts with an error. Passing false records no deleted IDs and starts no
                    // timer.
                    m_Categories.clear();
                    m_PendingMeetings.clear();
                    m_DeletedRecordings.clear();
                    recordingIDs = m_Recordings.keySet().toArray(new String[0]);
                } finally {
                    m_WriteLock.unlock();
                }
                //iterate over all recordings in the cache and remove them one by one
                //without keeping their IDs in the deleted recordings map
                for (String sRecordingID : recordingIDs) {
                    removeRecordingInfo(sRecordingID, null, false);
                }
            } catch (Throwable e) {
                Logger.getLogger(getClass().getPackage().getName())
                        .log(	Level.SEVERE,
                        		"Error while processing server removed event",
                        		e);
            }
        }
    }

    /**
     * Remove recording info object, optionally adding its ID to the deleted recording IDs cache. Any
     * waiting recording
     * operation will be completed with specified error
     * 
     * @param recordingID
     *            Recording ID to remove
     * @param error
     *            Exception to use to complete any waiting recording operation. If <code>null</code> only the operation
     *            of a still pending recording is completed
     * @param bKeepDeletedRecordingID
     *            TRUE - add the recording to the pending removal map. FALSE - do not add it to the map
     * @return The removed recording if such existed
     */
    private IRecordedMeeting removeRecordingInfo(String recordingID, RecordedMeetingException error, boolean bKeepDeletedRecordingID) {
        IRecordedMeeting recording;
        m_WriteLock.lock();
        try {
            // Returns null when the ID was not cached; even then the ID is remembered as deleted
            // if requested. Deleting the same ID again moves its deadline forward.
            recording = m_Recordings.remove(recordingID);
            if (bKeepDeletedRecordingID) {
                //add the recording id to pending for remove map - this will prevent additions of late events
                boolean bNewTimer = m_DeletedRecordings.isEmpty();
                m_DeletedRecordings.put(recordingID, new Long(System.currentTimeMillis()
                        + 60000L));
                if (bNewTimer) {
                    m_TimerService.createTimer(this, 60000L, null);
                }
            }
        } finally {
            m_WriteLock.unlock();
        }

        IRecordedMeeting.RecordingStatus status = (null != recording) ? recording.getRecordingStatus() : null;
        // An explicit error always wins. Without one, only a recording whose cached status was
        // PENDING gets the generic error; any other status leaves waiting starts untouched.
        if (null != error) {
            //complete completion service operation with specified exception
            m_CompletionService.error(recordingID, error);
        } else if (null != status && status == IRecordedMeeting.RecordingStatus.PENDING) {
            //recording was still pending when removed - must have been deleted by another thread
            m_CompletionService.error(recordingID,
                    new RecordedMeetingException("Recording was deleted by another thread"));
        }
        return recording;
    }
}
