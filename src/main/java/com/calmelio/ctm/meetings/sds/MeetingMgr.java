/*
 * Keeps an in-memory cache of meetings keyed by meeting ID and links each one to the conferences
 * that carry it: a session in conference control, identified by its GID, a local live conference
 * and an optional separate streaming conference, both identified by integer IDs from the
 * conference manager. Callers reach meetings through getMeeting and the start, stop and update
 * methods, while onEvent routes conference, layout, recording, server and server-to-server
 * notifications to private handlers that reconcile the cached state. The read and write locks
 * inherited from Lockable guard both the meeting map and the per-meeting state map, and most
 * methods build a conference config under the write lock and call the conference manager only
 * after releasing it. A periodic timer sweeps empty meetings through deleteEmptyMeeting, and init
 * must run after every setter and before any other call.
 */
package com.calmelio.ctm.meetings.sds;

import com.calmelio.ctm.conference.CallType;
import com.calmelio.ctm.conference.Capability;
import com.calmelio.ctm.conference.Conference;
import com.calmelio.ctm.conference.IAlias;
import com.calmelio.ctm.conference.ICapabilities;
import com.calmelio.ctm.conference.ICapability;
import com.calmelio.ctm.conference.IConference;
import com.calmelio.ctm.conference.IConferenceControl;
import com.calmelio.ctm.conference.IConferenceMgr;
import com.calmelio.ctm.conference.IParticipant;
import com.calmelio.ctm.conference.Layout;
import com.calmelio.ctm.conference.Layout.DynamicMode;
import com.calmelio.ctm.conference.Layout.FrameTitleState;
import com.calmelio.ctm.conference.Layout.NoSelfSeeMode;
import com.calmelio.ctm.conference.MCUInfo;
import com.calmelio.ctm.conference.Participant;
import com.calmelio.ctm.conference.errors.ConferenceControlNotAvailableException;
import com.calmelio.ctm.conference.errors.ConferenceException;
import com.calmelio.ctm.conference.errors.ConferenceNotFoundException;
import com.calmelio.ctm.conference.notifications.ConferenceCascadeEmptyNotification;
import com.calmelio.ctm.conference.notifications.ConferenceEmptyNotification;
import com.calmelio.ctm.conference.notifications.ConferenceNotification;
import com.calmelio.ctm.conference.notifications.ConferenceStartedNotification;
import com.calmelio.ctm.conference.notifications.ConferenceStoppedNotification;
import com.calmelio.ctm.conference.sds.ConferenceInfo;
import com.calmelio.ctm.conference.sds.IConferenceInfo;
import com.calmelio.ctm.core.events.EventListener;
import com.calmelio.ctm.core.events.EventMgr;
import com.calmelio.ctm.core.settings.ISettingsMgr;
import com.calmelio.ctm.core.timer.TimedObject;
import com.calmelio.ctm.core.timer.Timer;
import com.calmelio.ctm.core.timer.TimerService;
import com.calmelio.ctm.directory.DirectoryManager;
import com.calmelio.ctm.directory.Organization;
import com.calmelio.ctm.directory.errors.DirectoryException;
import com.calmelio.ctm.icm.xmlapi.ConferenceStructureUpdatedNotification;
import com.calmelio.ctm.icm.xmlapi.RecordRequestNotification;
import com.calmelio.ctm.icm.xmlapi.XMLAPIConstants.RecordingStatusCode;
import com.calmelio.ctm.license.ILicenseMgr;
import com.calmelio.ctm.license.errors.LicenseException;
import com.calmelio.ctm.meetings.ICallControlMgr;
import com.calmelio.ctm.meetings.IMeeting;
import com.calmelio.ctm.meetings.IMeetingMgr;
import com.calmelio.ctm.meetings.errors.MeetingControlNotAvailableException;
import com.calmelio.ctm.meetings.errors.MeetingException;
import com.calmelio.ctm.meetings.errors.MeetingNotFoundException;
import com.calmelio.ctm.meetings.errors.MeetingNotRunningException;
import com.calmelio.ctm.meetings.errors.MeetingOneTimePINRequiredException;
import com.calmelio.ctm.meetings.errors.MeetingPasswordException;
import com.calmelio.ctm.meetings.errors.MeetingTypeException;
import com.calmelio.ctm.meetings.notifications.EmptyMeetingNotification;
import com.calmelio.ctm.messaging.MessageScope;
import com.calmelio.ctm.messaging.MessageState;
import com.calmelio.ctm.messaging.ServerMessage;
import com.calmelio.ctm.messaging.ServerMessageExchangeMgr;
import com.calmelio.ctm.messaging.ServerMessageHelper;
import com.calmelio.ctm.messaging.errors.MessageExchangeException;
import com.calmelio.ctm.messaging.messages.SliderSessionStartingMessage;
import com.calmelio.ctm.messaging.messages.StreamingEnabledMessage;
import com.calmelio.ctm.messaging.notifications.MessageExchangeAvailableNotification;
import com.calmelio.ctm.messaging.notifications.MessageExchangeNotAvailableNotification;
import com.calmelio.ctm.messaging.notifications.MessageExchangeNotification;
import com.calmelio.ctm.net.ConnectionStatus;
import com.calmelio.ctm.net.NetAddress;
import com.calmelio.ctm.recording.IRecordedMeeting;
import com.calmelio.ctm.recording.IRecordedMeeting.RecordingStatus;
import com.calmelio.ctm.recording.IRecordedMeeting.RecordingVisibility;
import com.calmelio.ctm.recording.IRecordingMgr;
import com.calmelio.ctm.recording.RecordingRate;
import com.calmelio.ctm.recording.errors.InvalidConferenceIDException;
import com.calmelio.ctm.recording.errors.InvalidConferencePasswordException;
import com.calmelio.ctm.recording.errors.LockedConferenceException;
import com.calmelio.ctm.recording.errors.MaxDiskSpaceReachedException;
import com.calmelio.ctm.recording.errors.NoConferencePortsAvailableException;
import com.calmelio.ctm.recording.errors.NotEnoughDiskSpaceException;
import com.calmelio.ctm.recording.errors.RecordedMeetingException;
import com.calmelio.ctm.recording.errors.RecorderLicenseMissingException;
import com.calmelio.ctm.recording.errors.RecorderNotAvailableException;
import com.calmelio.ctm.recording.errors.RecordingAlreadyInProgressException;
import com.calmelio.ctm.recording.errors.RecordingLimitExceededException;
import com.calmelio.ctm.recording.sds.SliderMgr;
import com.calmelio.ctm.recording.slider.ISliderMgr;
import com.calmelio.ctm.recording.slider.ISliderSession;
import com.calmelio.ctm.recording.slider.errors.SliderException;
import com.calmelio.ctm.recording.xmlapi.RecordingNotification;
import com.calmelio.ctm.recording.xmlapi.client.notifications.RecordingFailedNotification;
import com.calmelio.ctm.recording.xmlapi.client.notifications.RecordingFinishedNotification;
import com.calmelio.ctm.recording.xmlapi.client.notifications.RecordingStartedNotification;
import com.calmelio.ctm.scopia.LayoutInfo;
import com.calmelio.ctm.scopia.Notification;
import com.calmelio.ctm.scopia.xmlapi.notifications.ConferenceCreatedNotification;
import com.calmelio.ctm.scopia.xmlapi.notifications.ConferenceFreezeUnfreezeNotification;
import com.calmelio.ctm.scopia.xmlapi.notifications.ConferenceTerminatedNotification;
import com.calmelio.ctm.scopia.xmlapi.notifications.LayoutDisplayChangedNotification;
import com.calmelio.ctm.scopia.xmlapi.notifications.LayoutParamsSetNotification;
import com.calmelio.ctm.scopia.xmlapi.notifications.TOLStateChangedNotification;
import com.calmelio.ctm.scopia.xmlapi.notifications.WaitingRoomStateChangedNotification;
import com.calmelio.ctm.servers.IServer;
import com.calmelio.ctm.servers.cs.CSUtils.HeraldMessages;
import com.calmelio.ctm.servers.cs.IConferenceServer;
import com.calmelio.ctm.servers.errors.ServerControlException;
import com.calmelio.ctm.servers.errors.ServerPoolException;
import com.calmelio.ctm.servers.icm.ICMConference;
import com.calmelio.ctm.servers.icm.ICMControl;
import com.calmelio.ctm.servers.notifications.ServerConnectedNotification;
import com.calmelio.ctm.servers.scopia.ISCOPIAControl;
import com.calmelio.ctm.servers.sds.DeploymentType;
import com.calmelio.ctm.servers.sds.IServerPool;
import com.calmelio.ctm.streaming.errors.StreamingException;
import com.calmelio.ctm.streaming.sds.IStreamingMgr;
import com.calmelio.ctm.util.DebugHelper;
import com.calmelio.ctm.util.Lockable;
import com.calmelio.ctm.util.StringUtils;

import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantReadWriteLock.WriteLock;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * As a TimedObject it receives both the repeating sweep timer created in init, whose info is null,
 * and the one-shot recording-sync timer created when a recording server connects. As an
 * EventListener it receives every notification class registered in init, and onEvent tells them
 * apart with instanceof checks.
 */
public class MeetingMgr extends Lockable implements IMeetingMgr, EventListener<Object>, TimedObject {
    
    /**
     * Wraps one server-to-server state message cached for a meeting under its state ID. The
     * pending flag stays true from creation until sendMeetingStateMessage delivers the message, or
     * until a handler accepts the state from another server, so onMessageExchangeAvailableEvent
     * resends only the states that other servers have not yet seen.
     */
    private static class MeetingState {
        
        /**
         * The exact message that was built here or received from another server; getMeetingState
         * hands it out, and its timestamp decides which of two competing states wins in
         * addMeetingState.
         */
        final ServerMessage message;
        /**
         * Volatile because sendMeetingStateMessage clears it after the write lock has already been
         * released, while the resend loop reads it holding only the read lock.
         */
        volatile boolean pending;
        
        MeetingState(ServerMessage message) {
            this.message = message;
            pending = true;
        }
    }
    
    /**
     * Named after the package of the runtime class, so a subclass in another package logs under
     * its own package name rather than this one.
     */
    protected final Logger LOGGER = Logger.getLogger(getClass().getPackage().getName());
    
    /**
     * Period of the empty-meeting sweep in milliseconds, 60 s by default. It also sets the grace
     * windows in deleteEmptyMeeting: a local conference accessed, or a meeting created, within
     * twice this value (120 s by default) is kept in place.
     */
    protected long m_lTimerInterval = 60*1000;
    
    /**
     * Collaborators injected through the setters below; init throws IllegalStateException when any
     * of these twelve references is still null, so none of them is checked again on later calls.
     */
    protected TimerService m_TimerService;
    protected EventMgr m_EventMgr;
    protected ILicenseMgr m_LicenseMgr;
    protected ISettingsMgr  m_Settings;
    protected IServerPool m_ServerPool;
    private IConferenceMgr m_ConferenceMgr;
    private IStreamingMgr m_StreamingMgr;
    private IRecordingMgr m_RecordingMgr;
    private ICallControlMgr m_CallControlMgr;
    protected ISliderMgr m_SliderMgr;
    private ServerMessageExchangeMgr m_MessageExchangeMgr;
    private DirectoryManager m_DirectoryMgr;
    
    /**
     * Meetings stored under their current ID. A meeting can also answer to extra dial strings it
     * holds, and lookups by such a string must scan every value. Every access goes through
     * m_ReadLock or m_WriteLock.
     */
    private Map<String, Meeting> m_CachedMeetings;
    /**
     * Server-to-server state per meeting: meeting ID, then state ID such as StreamingEnabled, then
     * the cached message. Entries can be added before the meeting itself is cached, for example by
     * a message from another server, and are dropped only by clearMeetingStates when the meeting
     * is removed, or by cleanup.
     */
    private Map<String, Map<String, MeetingState>> m_CachedStates;
    /**
     * Appended to every conference name that createConferenceConfig builds; extractMeetingID uses
     * it to recognise conferences created by this system, and it is the source stamped on outgoing
     * server messages. init refuses to run without it.
     */
    private String m_sSystemID;
    
    /**
     * Server-wide switches that are copied into new meetings or ANDed with the values reported by
     * conference control, so a capability reaches a meeting only when both sides allow it.
     */
    private boolean m_bAudioEnabled = true;
    private boolean m_bVideoEnabled = true;
    private boolean m_bContentEnabled = true;
    private boolean m_bChatEnabled = true;
    private boolean m_bRaiseHandEnabled = true;
    private boolean m_bRecordingEnabled = true;
    /**
     * When false, auto-record flags carried by conference-created and waiting-room notifications
     * are logged and ignored; explicit record requests from conference control are not affected.
     */
    private boolean m_bAutoRecord = true;
    /**
     * Set and cleared only by the message-exchange availability notifications. While false, state
     * messages stay pending and updatePresenter skips cross-server slider coordination and starts
     * the session locally.
     */
    private volatile boolean m_bMessageExchangeAvailable = false;
    
    /**
     * Requested media encryption; canMediaBeEncrypted returns false regardless of this value when
     * the license reports no media encryption.
     */
    private boolean m_bEncryptMedia = false;
    
    /**
     * Codec lists offered for MCU meetings, one capability per entry; a null list adds no codec
     * capability of that kind. Point-to-point meetings ignore these arrays and get fixed codecs in
     * createConferenceConfig.
     */
    protected String[] m_sAudioCodecs = {"G722.1.24K"};
    protected String[] m_ContentCodecs = {"H263+.XGA"};
    protected String[] m_sVideoCodecs = {"H264.L13"};
    
    /**
     * Separator between meeting ID and PIN in dial strings, as in 1234***5678.
     * createConferenceConfig passes it to the conference only when it differs from the default of
     * three asterisks.
     */
    private String m_sPINDelimiter = "***";
    
    /**
     * Send and receive rate limits copied into every conference config that createConferenceConfig
     * builds, 384 unless set otherwise.
     */
    protected int m_iMaxSend = 384;
    protected int m_iMaxReceive = 384;
    /**
     * HD rate limits; createConferenceConfig copies each one into the config only when it is
     * greater than zero, so the default of zero leaves them unset.
     */
    private int m_iMaxSendHD;
    private int m_iMinSendHD;
    /**
     * Length of PINs generated for one-time-PIN meetings in getMeeting; the setter replaces zero
     * or negative lengths with 4.
     */
    private int m_iRandomPINLength = 4;
    /**
     * When true, startCSConference gives streaming a conference of its own provided the meeting
     * also reports the magic port available; otherwise streaming shares the live conference and
     * its ID.
     */
    private boolean m_bDedicatedStreaming = true;
    /**
     * Single-thread scheduler that runs delayed slider decisions; updatePresenter creates it
     * lazily under synchronized(this) and cleanup shuts it down.
     */
    private ScheduledExecutorService m_Scheduler;
    
    /**
     * Null until setDeploymentType runs. getMeeting refuses MCU meeting types only when this
     * equals P2P_ONLY, so an unset value allows every meeting type.
     */
    private volatile DeploymentType m_DeploymentType;

    /**
     * Best slider-start claim received from any server, keyed as meeting ID, an underscore and
     * presenter ID (meeting 1234 with presenter ABCD gives 1234_ABCD). Created lazily by
     * onSliderSessionStartingMessage and read or removed only under the write lock.
     */
    protected Map<String, SliderSessionStartingMessage> m_SliderStartingMap;
    /**
     * Tie-breaker attached to slider-start messages after the participant count; 0 means
     * updatePresenter leaves the rank unset on the message.
     */
    private int m_iSliderRank = 0;
    /**
     * Milliseconds that updatePresenter waits for rival slider-start messages before deciding
     * whether this server starts the slider session.
     */
    private long m_lSliderMessageCheckDelay = 3000;
    
    /**
     * Content rate cap; applied only to conferences with content enabled and only when above zero.
     */
    protected int m_iMaxContentRate;

    /**
     * Only the two cache maps are created here; every collaborator arrives through a setter and is
     * validated by init before use.
     */
    public MeetingMgr() {
        m_CachedMeetings = new HashMap<String, Meeting>();
        m_CachedStates = new HashMap<String, Map<String, MeetingState>>();
    }
    
    /**
     * Collaborator setters only store the reference; nothing is checked until init, and cleanup
     * later drops some of them again.
     */
    public void setCallControlMgr(ICallControlMgr callControlMgr) {
        m_CallControlMgr = callControlMgr;
    }

    public void setDirectoryMgr(DirectoryManager directoryMgr) {
        m_DirectoryMgr = directoryMgr;
    }

    public void setConferenceMgr(IConferenceMgr conferenceMgr) {
        m_ConferenceMgr = conferenceMgr;
    }
    
    public void setEventMgr(EventMgr eventMgr) {
        m_EventMgr = eventMgr;
    }
    
    public void setLicenseMgr(ILicenseMgr licenseMgr) {
        m_LicenseMgr = licenseMgr;
    }

    public void setSettingMgr(ISettingsMgr settings) {
        m_Settings = settings;
    }

    public void setServerPool(IServerPool serverPool) {
        m_ServerPool = serverPool;
    }

    public void setStreamingMgr(IStreamingMgr streamingMgr) {
        m_StreamingMgr = streamingMgr;
    }

    public void setRecordingMgr(IRecordingMgr recordingMgr) {
        m_RecordingMgr = recordingMgr;
    }

    public void setSliderMgr(ISliderMgr sliderMgr) {
        m_SliderMgr = sliderMgr;
    }

    public void setServerMessageExchangeMgr(ServerMessageExchangeMgr messageExchangeMgr) {
        m_MessageExchangeMgr = messageExchangeMgr;
    }

    public void setTimerService(TimerService timerService) {
        m_TimerService = timerService;
    }

    /**
     * Values from 1 to 29999 ms are rejected. Zero or a negative value is accepted and makes init
     * skip the periodic sweep timer; it also makes the two-interval grace windows in
     * deleteEmptyMeeting too short to keep anything.
     */
    public void setTimerInterval(long milliseconds) {
        if (milliseconds > 0 && milliseconds < 30*1000) {
            throw new IllegalArgumentException("Illegal timer interval: " + milliseconds);
        }
        m_lTimerInterval = milliseconds;
    }
    
    public void setSystemID(String sSystemID) {
        m_sSystemID = sSystemID;
    }
    
    public void setAudioEnabled(boolean bEnabled) {
        m_bAudioEnabled = bEnabled;
    }
    
    /**
     * A null list is stored as null, which removes audio codec capabilities from MCU conference
     * configs; otherwise the list is copied into a new array, so later changes to the list are not
     * seen.
     */
    public void setAudioCodec(List<String> codecs) {
        if (null != codecs) {
            m_sAudioCodecs = codecs.toArray(new String[0]);    
        } else {
            m_sAudioCodecs = null;
        }
    }
    
    public void setVideoEnabled(boolean bEnabled) {
        m_bVideoEnabled = bEnabled;
    }
    
    public void setVideoCodec(List<String> codecs) {
        if (null != codecs) {
            m_sVideoCodecs = codecs.toArray(new String[0]);    
        } else {
            m_sVideoCodecs = null;
        }
    }
    
    public void setContentEnabled(boolean bEnabled) {
        m_bContentEnabled = bEnabled;
    }
    
    public void setContentCodec(List<String> codecs) {
        if (null != codecs) {
            m_ContentCodecs = codecs.toArray(new String[0]);    
        } else {
            m_ContentCodecs = null;
        }
    }
    
    public void setEncryptMedia(boolean bEncrypt){
        m_bEncryptMedia = bEncrypt;
    }
    
    public void setMaxSendRate(int iRate) {
        m_iMaxSend = iRate;
    }
    
    public void setMaxReceiveRate(int iRate) {
        m_iMaxReceive = iRate;
    }
    
    public void setPINDelimiter(String sPINDelimiter) {
        m_sPINDelimiter = sPINDelimiter;
    }
    
    public void setChatEnabled(boolean bEnabled) {
        m_bChatEnabled = bEnabled;
    }
    
    public void setRaiseHandEnabled(boolean bEnabled) {
        m_bRaiseHandEnabled = bEnabled;
    }
    
    public void setRecordingEnabled(boolean bEnabled) {
        m_bRecordingEnabled = bEnabled;
    }
    
    public void setAutoRecord(boolean bEnabled) {
        m_bAutoRecord = bEnabled;
    }
    
    public void setMaxSendRateHD(int iRate) {
        m_iMaxSendHD = iRate;    
    }
    
    public void setMinSendRateHD(int iRate) {
        m_iMinSendHD = iRate;
    }
    
    public void setRandomPINLength(int iLength) {
        m_iRandomPINLength = iLength > 0 ? iLength : 4;    
    }
    
    public void setDedicatedStreaming(boolean bValue) {
        m_bDedicatedStreaming = bValue;
    }
    
    /**
     * Null is replaced by DEFAULT, so once this setter has run the field holds a value and
     * getMeeting's P2P_ONLY check works on it.
     */
    public void setDeploymentType(DeploymentType deploymentType) {
        m_DeploymentType = null != deploymentType ? deploymentType : DeploymentType.DEFAULT;
    }

    public void setSliderRank(int iSliderRank) {
        m_iSliderRank = iSliderRank;
    }

    public void setSliderMessageCheckDelay(long lSliderMessageCheckDelay) {
        m_lSliderMessageCheckDelay = lSliderMessageCheckDelay;
    }

    public void setMaxContentRate(int iMaxContentRate) {
        this.m_iMaxContentRate = iMaxContentRate;
    }

    /**
     * Validates that all necessary set* methods have been called,
     * and then subscribes to conference, recording and server notifications.
     * @throws MeetingException if subscription or timer creation fails
     */
    public void init() throws MeetingException {

        // Each collaborator is checked in turn and the first missing one raises
        // IllegalStateException, so a partially wired manager fails here instead of with a
        // NullPointerException on its first call.
        if (null == m_CallControlMgr) {
            throw new IllegalStateException("Illegal state: interface to call control manager must be set before initialization");
        }

        if (null == m_ConferenceMgr) {
            throw new IllegalStateException("Illegal state: interface to conference manager must be set before initialization");
        }
        
        if (null == m_DirectoryMgr) {
            throw new IllegalStateException("Illegal state: interface to directory manager must be set before initialization");
        }
        
        if (null == m_ServerPool) {
            throw new IllegalStateException("Illegal state: interface to server pool must be set before initialization");
        }

        if (null == m_StreamingMgr) {
            throw new IllegalStateException("Illegal state: interface to streaming manager must be set before initialization");
        }
        
        if (null == m_RecordingMgr) {
            throw new IllegalStateException("Illegal state: interface to recording manager must be set before initialization");
        }
        
        if (null == m_SliderMgr) {
            throw new IllegalStateException("Illegal state: interface to slider manager must be set before initialization");
        }
        
        if (null == m_MessageExchangeMgr) {
            throw new IllegalStateException("Illegal state: interface to message exchange manager must be set before initialization");
        }
        
        if(null == m_EventMgr) {
            throw new IllegalStateException("Illegal state: interface to event manager must be set before initialization");
        }

        if(null == m_LicenseMgr) {
            throw new IllegalStateException("Illegal state: interface to license manager must be set before initialization");
        }
        
        if(null == m_Settings) {
            throw new IllegalStateException("Illegal state: interface to setting manager must be set before initialization");
        }
        
        if (null == m_TimerService) {
            throw new IllegalStateException("Illegal state: interface to timer service must be set before initialization");
        }

        if (null == m_sSystemID) {
            throw new IllegalStateException("Illegal state: system ID must be set before initialization");
        }

        // Any Throwable thrown while subscribing or creating the timer is wrapped in
        // MeetingException; subscriptions already made before that point stay in place.
        try {
            m_EventMgr.addEventListener(this, ConferenceNotification.class);
            m_EventMgr.addEventListener(this, RecordingNotification.class);
            m_EventMgr.addEventListener(this, Notification.class);
            m_EventMgr.addEventListener(this, ServerConnectedNotification.class);
            m_EventMgr.addEventListener(this, MessageExchangeNotification.class);
            m_EventMgr.addEventListener(this, StreamingEnabledMessage.class);
            m_EventMgr.addEventListener(this, EmptyMeetingNotification.class);
            m_EventMgr.addEventListener(this, SliderSessionStartingMessage.class);
            // The repeating timer carries null info, which onTimeout treats as the empty-meeting
            // sweep; with an interval of zero or less no sweep ever runs and empty meetings leave
            // only through notifications or stopMeeting.
            if (m_lTimerInterval > 0) {
                m_TimerService.createTimer(this, m_lTimerInterval, m_lTimerInterval, null);
            }
        }
        catch(Throwable e) {
            throw new MeetingException("Could not initialize meeting manager", e);
        }
        
    }

    /**
     * Unsubscribe from events, cancel timers and clear cached meetings
     */
    public void cleanup() {
        // Event subscriptions, timers and the slider scheduler are torn down before the caches are
        // cleared, and the caches are cleared under the write lock so a handler still running sees
        // either the full map or an empty one.
        if (null != m_EventMgr) {
            m_EventMgr.removeEventListener(this);
            m_EventMgr = null;
        }
        if (null != m_TimerService) {
            for (Timer timer : m_TimerService.getTimers(this)) {
                timer.cancel();
            }
            m_TimerService= null;
        }
        if (null != m_CallControlMgr) {
            m_CallControlMgr = null;
        }
        // shutdownNow drops slider decisions still waiting for their delay, so no session is
        // started by this instance after cleanup.
        if (null != m_Scheduler) {
            m_Scheduler.shutdownNow();
            m_Scheduler = null;
        }
        if (null != m_SliderStartingMap) {
            m_SliderStartingMap.clear();
            m_SliderStartingMap = null;
        }
        m_WriteLock.lock();
        try {
            m_CachedMeetings.clear();
            m_CachedStates.clear();
        } finally {
            m_WriteLock.unlock();
        }
    }
    
    
    
    //-----------------------------------------------------
    //  IMeetingMgr implementation
    //-----------------------------------------------------
    
    public IMeeting getMeeting(String sDialString, String sOrganization, CallType type, boolean bCreate, boolean bRandomPIN, boolean bStart) throws ConferenceException, MeetingException {
        // Resolves a dial string to a cached or newly built meeting and, depending on the flags,
        // creates the control-side conference for one-time-PIN meetings and starts the local
        // conference. Lookups run under the read lock; building a new meeting may contact
        // conference control, so it runs with no lock held, and the write lock is then taken to
        // insert the new object or adopt one that another thread cached meanwhile.
        String sMeetingID;
        String sPIN;
        switch (type) {
            case MCU:
            case MCU_CLIENT_ROUTED_MEDIA:
                if (DeploymentType.P2P_ONLY == m_DeploymentType) {
                    throw new MeetingTypeException("Cannot create " + type + " meeting - only point-to-point calls are supported"); 
                }
                // Splitting before the first * or # keeps the leading part as the meeting ID.
                // Example with delimiter ***: 1234***5678#9 splits into 1234 and ***5678#9, and
                // the PIN is the text after the delimiter up to the next * or #, so 5678. For
                // 1234#9 the remainder has no delimiter and the PIN stays null.
                String[] split = sDialString.split("(?=[*#])", 2);
                sMeetingID = split[0];
                sPIN = null;
                if (split.length > 1) {
                    int ind = split[1].indexOf(m_sPINDelimiter);
                    if (ind >= 0) {
                        sPIN = split[1].substring(ind + m_sPINDelimiter.length());
                        sPIN = sPIN.split("(?=[*#])", 2)[0];
                    }
                }
                break;
            // Point-to-point dial strings are used whole as the meeting ID and never carry a PIN.
            case P2P_TURN:
                sMeetingID = sDialString;
                sPIN = null;
                break;
            default:
                throw new MeetingException("Unsupported meeting type " + type);
        }

        Meeting meeting = null;
        
        m_ReadLock.lock();
        try {
            // First, look the meeting in the list of cached meetings
            meeting = m_CachedMeetings.get(sMeetingID);
            // If not found by meeting ID, we will have to check all meetings to see if
            // requested string is one of the dialable ones
            if (null == meeting) {
                for (Meeting tmp : m_CachedMeetings.values()) {
                    if (tmp.hasDialString(sMeetingID)) {
                        meeting = tmp;
                        break;
                    }
                }
            }
        } finally {
            m_ReadLock.unlock();
        }
        
        // A StreamingEnabled state from another server can exist before this meeting is cached; it
        // seeds the new object's streaming flag so this server does not advertise a different
        // value than the rest of the meeting.
        if (null == meeting) {
            boolean bStreamingEnabled;
            m_ReadLock.lock();
            try {
                StreamingEnabledMessage streamingState = getMeetingState(sMeetingID, "StreamingEnabled");
                bStreamingEnabled = null != streamingState ? streamingState.isStreamingEnabled() : false;
            } finally {
                m_ReadLock.unlock();
            }
            // If not found in the cache, create a new meeting object
            meeting = createMeetingObject(type, sMeetingID, sPIN, -1, bStreamingEnabled, false);
        }
        
        boolean bCached = false;

        m_WriteLock.lock();
        try {
            // The ID is read only now because updateMeetingConfig, run while creating the object,
            // may replace the requested ID with the control server's dial number and keep the
            // requested one as a dial string; the cache key is therefore the final ID.
            String sID = meeting.getID();
            Meeting cached = m_CachedMeetings.get(sID);
            // If already in the cache, use the cached object
            if (null != cached) {
                // A cached meeting with the same ID but a different call type is rejected instead
                // of being reused for the new call.
                if (cached.getType() != type) {
                    throw new MeetingException("Meeting type conflict: there is already " + cached.getType() + 
                            " meeting with ID " + sID);
                }
                meeting = cached;
                bCached = true;
            } else {
                // First time this meeting is created...
                m_CachedMeetings.put(sID, meeting);
                DebugHelper.writeDebugMessage("[Meetings DB] MeetingID=" + meeting.getID() + " - getMeeting: ADDING new created meeting: ConfGID= "+  meeting.getConfGID()+" CsConfID= "+  meeting.getConfID() + " ServicePrefix= "+  meeting.getServicePrefix());
            }
            
            // Null when no conference-control server is configured; cached meetings are then
            // returned without a refresh and one-time-PIN meetings without a GID fail below.
            IConferenceControl control = m_ServerPool.getConferenceControl();
            // If meeting is in the cache, update info from conference control (because it might have changed)
            if (bCached && meeting.isUpdateRequired() && null != control) {
                updateMeetingConfig(control, meeting, false); 
            }
            
            String sUpdatedDialString = null;

            // One-time-PIN meetings have no control-side conference until an owner creates one
            // with a PIN. Without a GID, this requires bCreate and a PIN, generating a random one
            // when bRandomPIN allows. When a GID already exists, a creator who gave no PIN gets
            // the saved PIN written back into the dial string.
            if (meeting.isOneTimePINRequired()) {
                boolean bUpdateDialString = false;
                if (null == meeting.getConfGID()) {
                    // Create a conference in conference control
                    if (null == control) {
                        throw new MeetingControlNotAvailableException("No meeting control server configured");
                    }
                    if (!bCreate) {
                        throw new MeetingOneTimePINRequiredException("Meeting " + sMeetingID + " requires one-time access PIN. Only meeting owner can start this meeting.");
                    }
                    if (null == sPIN && bRandomPIN) {
                        sPIN = StringUtils.generateRandomPIN(m_iRandomPINLength);
                        bUpdateDialString = true;
                    }
                    if (null == sPIN) {
                        throw new MeetingOneTimePINRequiredException("Meeting " + sMeetingID + " requires one-time access PIN.");
                    }
                    Conference conference = new Conference();
                    conference.setDialNumber(sMeetingID);
                    // The organization argument may be an alias, matched ignoring case, or an ID,
                    // matched exactly; the first organization matching either way wins, and with
                    // no match the conference is created without an organization.
                    if (null != sOrganization) {
                        try {
                            Organization[] organizations = m_DirectoryMgr.getOrganizations();
                            if (null != organizations) {
                                for (Organization organization : organizations) {
                                    if (sOrganization.equalsIgnoreCase(organization.getAlias())) {
                                        conference.setOrganizationID(organization.getID());
                                        break;
                                    }
                                    if (sOrganization.equals(organization.getID())) {
                                        conference.setOrganizationID(sOrganization);
                                        break;
                                    }
                                }
                            }        
                        } catch (DirectoryException e) {
                            throw new MeetingException("Could not retrieve organization list", e);
                        }
                    }
                    conference.setPassword(sPIN);
                    // Only the first conference server in the pool is consulted; its H323ID alias,
                    // when present, becomes a capability of the new conference, and other servers
                    // are never looked at.
                    for (IServer server : m_ServerPool.listServers(IServer.Type.CS)) {
                        String h323Id = ((IConferenceServer)server).getAlias(IAlias.Type.H323ID);
                        if (null != h323Id) {
                            conference.addCapability(new Capability(IAlias.Type.H323ID.toString(), h323Id));
                        }
                        break;
                    }
                    String sConfGID = control.createConference(conference);
                    meeting.setConfGID(sConfGID);
                    // The PIN is stored on the meeting so that later creators can reuse it without
                    // supplying it and so that the password check before starting accepts it.
                    meeting.setParticipantPIN(sPIN.toCharArray());
                } else if (bCreate && null == sPIN) {
                    // Even if no PIN was specified, use it if we have valid PIN saved for this meeting
                    char[] pin = meeting.getParticipantPIN();
                    if (null != pin) {
                        sPIN = new String(pin);    
                        bUpdateDialString = true;
                    }
                }
                // Example: dial string 1234#9 for meeting 1234 with PIN 5678 becomes
                // 1234***5678#9, and a bare 1234 becomes 1234***5678. The caller participant
                // created below uses this string instead of the original one.
                if (bUpdateDialString) {
                    // Prepare a new dial string to deliver to caller party
                    if (sDialString.equals(sMeetingID)) {
                        sUpdatedDialString = sMeetingID + m_sPINDelimiter + sPIN;
                    } else {
                        sUpdatedDialString = sMeetingID + m_sPINDelimiter + sPIN + sDialString.substring(sMeetingID.length());
                    }   
                }
            }
            
            // A negative conference ID means no local conference runs yet; only then is the
            // password checked and a conference started, so a caller joining a running meeting is
            // not rechecked here.
            if (bStart && meeting.getConfID() < 0) {
                if (meeting.isPasswordProtected() && (null == sPIN || !meeting.isParticipantPIN(sPIN.toCharArray()))) {
                    throw new MeetingPasswordException("Valid meeting PIN is required to access password protected meetings");
                }
                Participant caller = new Participant();
                caller.setDialString(null == sUpdatedDialString ? sDialString : sUpdatedDialString);
                caller.setOrganization(sOrganization);
                startCSConference(meeting, caller, false);
                DebugHelper.writeDebugMessage("[Meetings DB] MeetingID=" + meeting.getID() + " - getMeeting: UPDATING meeting: ConfGID= "+  meeting.getConfGID()+" CsConfID= "+  meeting.getConfID() + " ServicePrefix= "+  meeting.getServicePrefix());
            }
            
            // Make sure that requested dial string can be returned
            if (!sID.equals(sMeetingID) && !meeting.hasDialString(sMeetingID)) {
                meeting.addDialString(sMeetingID);
                DebugHelper.writeDebugMessage("[Meetings DB] MeetingID=" + meeting.getID() + " - getMeeting: ADDING sMeetingID " + sMeetingID + " as dial string");
            }
        } catch (ServerPoolException e) {
            throw new MeetingException("Error while accessing server pool", e);
        } finally {
            m_WriteLock.unlock();
        }
        
        return meeting;
    }
    
    /**
     * Looks up by exact ID only, not by dial strings, and refreshes from conference control only
     * when the meeting is flagged for update; a failed refresh still returns the cached object.
     */
    public IMeeting getMeeting(String sMeetingID) throws ConferenceException, MeetingException {
        Meeting meeting;
        m_ReadLock.lock();
        try {
            meeting = m_CachedMeetings.get(sMeetingID);
        } finally {
            m_ReadLock.unlock();
        }
        if (null != meeting && meeting.isUpdateRequired()) {
            IConferenceControl control = m_ServerPool.getConferenceControl();
            if (null != control) {
                m_WriteLock.lock();
                try {
                    // Meeting could have been removed before lock was acquired
                    meeting = m_CachedMeetings.get(meeting.getID());
                    if (null != meeting && meeting.isUpdateRequired()) {
                        updateMeetingConfig(control, meeting, false);
                    }
                } catch (ConferenceException e) {
                    // It doesn't matter if this fails - return what we have in the cache
                    return meeting;
                } finally {
                    m_WriteLock.unlock();
                }
            }
        }
        return meeting;
    }
    
    /**
     * Scans for the meeting whose live conference has this ID; streaming conference IDs are not
     * matched. An MCU meeting that still has no control GID is refreshed so the GID can be filled
     * in, re-fetched by ID because the read lock was released before the write lock was taken.
     */
    public IMeeting getMeetingByConfID(int confID) throws ConferenceException, MeetingException { 
        Meeting meeting = null;
        m_ReadLock.lock();
        try {
            for (Meeting cached : m_CachedMeetings.values()) {
                if (cached.getConfID() == confID) {
                    meeting = cached;
                    break;
                }
            }
        } finally {
            m_ReadLock.unlock();
        }
        if (null != meeting && meeting.getType() == CallType.MCU && null == meeting.getConfGID()) {
            IConferenceControl control = m_ServerPool.getConferenceControl();
            if (null != control) {
                m_WriteLock.lock();
                try {
                    // Meeting could have been removed before lock was acquired
                    Meeting cached = m_CachedMeetings.get(meeting.getID());
                    if (null != cached && null == cached.getConfGID()) {
                        updateMeetingConfig(control, cached, false);
                        meeting = cached;
                    }
                } finally {
                    m_WriteLock.unlock();
                }
            }
        }
        return meeting;
    }
    
    /**
     * Both list methods return new arrays, so callers can iterate without holding the lock; the
     * meeting objects inside are the cached ones themselves.
     */
    public String[] listMeetingIDs() {
        m_ReadLock.lock();
        try {
            return m_CachedMeetings.keySet().toArray(new String[0]);
        } finally {
            m_ReadLock.unlock();
        }
    }

    public IMeeting[] listMeetings() {
        m_ReadLock.lock();
        try {
            return m_CachedMeetings.values().toArray(new IMeeting[0]);
        }
        finally {
            m_ReadLock.unlock();
        }
    }

    /**
     * Starts the live conference, or the streaming one when bForStreaming, unless its ID is
     * already non-negative, and returns that ID. The whole method runs under the write lock, so
     * two concurrent starts for one meeting create a single conference.
     */
    public int startMeeting(String sMeetingID, IParticipant caller, boolean bForStreaming) throws ConferenceException, MeetingException {
        m_WriteLock.lock();
        try {
            Meeting meeting = m_CachedMeetings.get(sMeetingID);
            if (null != meeting) {
                int iConfID = bForStreaming ? meeting.getStreamConfID() : meeting.getConfID();
                if (iConfID < 0) {
                    iConfID = startCSConference(meeting, caller, bForStreaming);
                }
                return iConfID;
            }
        } finally {
            m_WriteLock.unlock();
        }
        throw new MeetingNotFoundException("No meeting with specified ID: " + sMeetingID); 
    }

    /**
     * Tears a meeting down in a fixed order: the control-side session, the recording, streaming,
     * the live conference, the streaming conference, then the cache entry and its server states.
     * Conferences already gone are ignored, while a failure to stop the recording throws with the
     * meeting still cached. An unknown meeting ID is silently ignored.
     */
    public void stopMeeting(String sMeetingID, IParticipant stopedByParticipant) throws ConferenceException, MeetingException {
        m_WriteLock.lock();
        try {
            Meeting meeting = m_CachedMeetings.get(sMeetingID);
            if (null != meeting) {
                // The pool's conference control is cast to the richer control interface that can
                // terminate by participant. With no control server the GID is left in place and
                // the local teardown continues.
                ISCOPIAControl confControl = (ISCOPIAControl)m_ServerPool.getConferenceControl();
                String sConfGID = meeting.getConfGID();
                if (null != confControl) {
                    if (null == sConfGID) {
                        throw new MeetingNotRunningException("No conference session for meeting " + sMeetingID);
                    }
                    try {
                        // The stopping participant's PID and name are passed on when known, and
                        // both are null otherwise.
                        String sSourcePID = null;
                        String sSourceName = null;
                        if (stopedByParticipant != null) {
                            sSourcePID = stopedByParticipant.getPID();
                            sSourceName = stopedByParticipant.getName();                            
                        }
                        confControl.terminateConferenceByParticipant(sConfGID, sSourceName, sSourcePID);
                    } catch (ConferenceNotFoundException e) {
                        // Conference has already been terminated - it doesn't matter
                    }
                    meeting.setConfGID(null);
                }
                String sRecordingID = meeting.getRecordingID();
                if (null != sRecordingID) {
                    try {
                        m_RecordingMgr.stopRecording(sRecordingID);
                    } catch (RecordedMeetingException e) {
                        throw new MeetingException("Error when trying to stop recording", e);
                    }
                    meeting.setRecordingID(null);
                }
                int iLiveConfID = meeting.getConfID();
                int iStreamConfID = meeting.getStreamConfID();
                // Streaming is stopped only when it is enabled and a stream conference ID exists;
                // a failure is logged and left for later synchronisation so the rest of the
                // teardown still runs.
                if (meeting.isStreamingEnabled() && iStreamConfID >= 0) {
                    // Terminate streaming if it's enabled for the meeting
                    try {
                        m_StreamingMgr.stopStreaming(sMeetingID, true);
                    } catch (StreamingException e) {
                        LOGGER.log(Level.SEVERE, "Error when trying to stop streaming. Will synchronize later...", e);
                    }

                }
                if (iLiveConfID >= 0) {
                    try {
                        m_ConferenceMgr.deleteConference(iLiveConfID);
                    } catch (ConferenceNotFoundException e) {
                        // Conference has already been terminated - it doesn't matter
                    }
                    meeting.setConfID(-1);
                }
                if (iStreamConfID >= 0) {
                    try {
                        m_ConferenceMgr.deleteConference(iStreamConfID);
                    } catch (ConferenceNotFoundException e) {
                        // Conference has already been terminated - it doesn't matter
                    }
                    meeting.setStreamConfID(-1);
                }
                DebugHelper.writeDebugMessage("[Meetings DB] MeetingID=" + sMeetingID + " - stopMeeting: REMOVING meeting: " + " ConfGID= "+  sConfGID+" CsConfID= "+  iLiveConfID + " ServicePrefix= "+  meeting.getServicePrefix());
                m_CachedMeetings.remove(sMeetingID);
                clearMeetingStates(sMeetingID);
            }
        } finally {
            m_WriteLock.unlock();
        }
    }

    /**
     * Same scan as findMeetingByConfGID; returns null when no cached meeting holds that GID.
     */
    public IMeeting getMeetingByConfGID(String sConfGID) throws ConferenceException, MeetingException {  
        return findMeetingByConfGID(sConfGID);
    }

    /**
     * Throws for an unknown meeting; otherwise only the flag on the cached meeting changes and no
     * conference is reconfigured.
     */
    public void enableFastSlideDownload(String sMeetingID, boolean bEnable) throws MeetingException {
        m_WriteLock.lock();
        try {
            Meeting meeting = m_CachedMeetings.get(sMeetingID);
            if (meeting == null) {
                throw new MeetingNotFoundException("No meeting with specified ID: " + sMeetingID);

            }
            meeting.setFastSlideDownloadEnabled(bEnable);
        } finally {
            m_WriteLock.unlock();
        }
    }

    /**
     * Requires a running control-side session (a GID). Records the change as a StreamingEnabled
     * state for other servers, updates the meeting, and when something runs locally reconfigures
     * the live conference and, on disable, stops streaming. Conference-manager calls happen after
     * the write lock is downgraded, and the state message is sent last, after every lock has been
     * released.
     */
    public void enableStreaming(String sMeetingID, boolean bEnable) throws ConferenceException, MeetingException {
        int iLiveConfID = -1;
        int iStreamConfID = -1;
        ConferenceInfo conf = null;
        MeetingState streamingState = null;
        m_WriteLock.lock();
        try {
            Meeting meeting = m_CachedMeetings.get(sMeetingID);
            if (null != meeting) {
                String sConfGID = meeting.getConfGID();
                if (null != sConfGID) {
                    // Prepare a message to be sent to other servers
                    StreamingEnabledMessage message = ServerMessageHelper.createMessage(StreamingEnabledMessage.class);
                    message.setSource(m_sSystemID);
                    message.setScope(new MessageScope("CONFERENCE", sConfGID));
                    message.setState(new MessageState("StreamingEnabled"));
                    // The exchange manager's clock stamps the state; addMeetingState here and
                    // onStreamingEnabledMessage on other servers compare these stamps to pick the
                    // newer state.
                    message.setTimestamp(m_MessageExchangeMgr.getCurrentTime());
                    message.setMeetingID(sMeetingID);
                    message.setStreamingEnabled(bEnable);
                    
                    // addMeetingState refuses a state whose timestamp is not newer. Example: a
                    // cached state says enabled at 1000 and this call disables at 1000; it is
                    // refused, the values differ, so the message is restamped 1001 and stored
                    // unconditionally, which also makes it newer than the cached copy on other
                    // servers.
                    if (null == (streamingState = addMeetingState(sMeetingID, message, true))) {
                        // The same state already exists for this meeting, check the value
                        StreamingEnabledMessage existingState = getMeetingState(sMeetingID, "StreamingEnabled");
                        if (existingState.isStreamingEnabled() != bEnable) {
                            // Make sure that details of this change will be sent to other servers next time
                            // (existing state may not have been sent to other servers or state has changed again)
                            message.setTimestamp(existingState.getTimestamp() + 1);
                            streamingState = addMeetingState(sMeetingID, message, false);
                        }
                    }
                    
                    // Only a real change causes conference work; otherwise iStreamConfID stays -1
                    // and conf stays null, which selects the plain unlock path in finally.
                    if (bEnable != meeting.isStreamingEnabled()) {
                        meeting.setStreamingEnabled(bEnable);
                        iStreamConfID = meeting.getStreamConfID();
                        iLiveConfID = meeting.getConfID();
                        if (iLiveConfID >= 0) {
                            // Update CS to notify participants
                            conf = createConferenceConfig(meeting, meeting.getType(), null, null, false);
                        }
                    }
                } else {
                    throw new MeetingNotRunningException("No conference for meeting with specified ID: " + sMeetingID); 
                }
            } else {
                throw new MeetingNotFoundException("No meeting with specified ID: " + sMeetingID); 
            }
        } catch(MessageExchangeException e) {
            throw new MeetingException(e);
        } finally {
            // Release the lock before calling CS to prevent a potential deadlock
            // (i.e. CS could callback to meeting manager while waiting for configure conference reply)
            if (iStreamConfID < 0 && null == conf) {
                m_WriteLock.unlock();
                if (null != streamingState) {
                    sendMeetingStateMessage(streamingState);
                }
            } else {
                // The read lock is taken before the write lock is released, a downgrade that
                // ReentrantReadWriteLock permits, so no writer can remove the meeting while
                // streaming is stopped and the conference reconfigured, yet callbacks that only
                // read can still proceed.
                m_ReadLock.lock();
                try {
                    m_WriteLock.unlock();
                    // Streaming is stopped only when the new value is false, and the stream
                    // conference is deleted only when it is separate from the live one.
                    updateStreamingState(sMeetingID, iLiveConfID, conf, iStreamConfID, !bEnable);
                } finally {
                    m_ReadLock.unlock();
                    if (null != streamingState) {
                        sendMeetingStateMessage(streamingState);
                    }
                }
            }
        }
    }

    /**
     * Stores the new lecturer and pushes a new config only when the lecturer really changed: set
     * from none, cleared, or replaced by a participant with a different ID. The config is sent to
     * the conference manager after the write lock is released.
     */
    public void updateLecturer(String sMeetingID, IParticipant lecturer, String sReason) throws ConferenceException, MeetingException {
        int iConfID = -1;
        ConferenceInfo conf = null;
        m_WriteLock.lock();
        try {
            Meeting meeting = m_CachedMeetings.get(sMeetingID);
            if (null == meeting) {
                throw new MeetingNotFoundException("No meeting with specified ID: " + sMeetingID);
            }
            iConfID = meeting.getConfID();
            IParticipant oldLecturer = meeting.getLecturer();
            meeting.setLecturer(lecturer);
            boolean bUpdate;
            if (null != lecturer) {
                if (null == oldLecturer) {
                    bUpdate = true;
                } else {
                    // Check if lecturer changed - compare CUID if available, fall back to PID
                    String sNewID = lecturer.getCUID();
                    if (null == sNewID) {
                        sNewID = lecturer.getPID();
                    }
                    String sOldID = oldLecturer.getCUID();
                    if (null == sOldID) {
                        sOldID = oldLecturer.getPID();
                    }
                    bUpdate = !StringUtils.compare(sNewID, sOldID);
                }
            } else {
                bUpdate = null != oldLecturer;
            }
            if (bUpdate) {
                iConfID = meeting.getConfID();
                if (iConfID >= 0) {
                    conf = createConferenceConfig(meeting, meeting.getType(), null, null, false);
                    // The unset reason travels only when lecture mode is being cleared; a reason
                    // given together with a new lecturer is dropped.
                    if (null == lecturer && null != sReason) {
                        conf.addCustomData("LectureModeUnsetReason", sReason);
                    }
                }
            }
        } finally {
            // Release the lock before calling CS to prevent a potential deadlock
            // (i.e. CS could callback to meeting manager while waiting for configure conference reply)
            m_WriteLock.unlock();
        }
        // conf stays null when nothing changed or no local conference runs, so no
        // conference-manager call is made then.
        if (null != conf) {
            m_ConferenceMgr.configureConference(iConfID, conf);
        }
    }

    /**
     * Records the presenter, then decides where the slider session runs. Meeting data is copied
     * under the read lock and every slider call happens after it is released. A local desktop
     * client starts the session here at once, a remote desktop client leaves it to its own server,
     * and any other presenter is coordinated across servers with a slider-start message and a
     * delayed decision, or started here when message exchange is down. A null presenter stops and
     * deletes any existing session.
     */
    public void updatePresenter(String sMeetingID, IParticipant presenter) throws ConferenceException, MeetingException {
        
        boolean magicPortAvailable;
        char[] meetingPIN;
        String sConfGID;
        int iConfID;
        m_ReadLock.lock();
        try {
            Meeting meeting = m_CachedMeetings.get(sMeetingID);
            if (null == meeting) {
                throw new MeetingNotFoundException("No meeting with specified ID: " + sMeetingID);
            }

            meeting.setPresenter(presenter);
            magicPortAvailable = meeting.isMagicPortAvailable();
            meetingPIN = meeting.getParticipantPIN();

            sConfGID = meeting.getConfGID();
            iConfID = meeting.getConfID();
            
            if (presenter != null && !magicPortAvailable) {
                String msg = "[Slider] MeetingID=" + sMeetingID + " - Slider session will not be started because the magic port feature is not available";
                LOGGER.info(msg);
                DebugHelper.writeDebugMessage(msg);
            }
        }
        finally {
            m_ReadLock.unlock();
        }
        
        ISliderSession session = getExistingSliderSession(sMeetingID);
        if (presenter != null) {
            if (isSliderAvailable() && magicPortAvailable) {
                // The presenter ID is hashed with MD5 and hex-encoded, giving a 32-character ID
                // that keeps slider folder names short; if MD5 is missing, the raw PID bytes are
                // hex-encoded instead, giving twice as many characters as there are bytes.
                byte[] bytes = presenter.getPID().getBytes();
                try {
                    MessageDigest md5 = MessageDigest.getInstance("MD5");
                    bytes = md5.digest(bytes);
                } catch (NoSuchAlgorithmException e) {
                    LOGGER.log(Level.WARNING,"MD5 algorithm not found, slider folder names may be very long", e);
                    DebugHelper.writeDebugMessage("[Slider] MeetingID=" + sMeetingID + " - Warning - MD5 algorithm not found, slider folder names may be very long: " + e.getMessage());
                }
                
                final String pid = toHexString(bytes);
                
                try {
                    // An existing session belonging to another presenter is stopped and its slide
                    // set deleted before a new one starts; each step's failure is only logged so
                    // the other step still runs.
                    if (session != null && !pid.equals(session.getPresenterID())) {
                        try {
                            DebugHelper.writeDebugMessage("[Slider] MeetingID=" + sMeetingID + " - updatePresenter: new presenterID (" + pid + ") is different than session presenterID (" + session.getPresenterID() + "). Calling stopSliderSession for session: " + session.getID());
                            m_SliderMgr.stopSliderSession(session.getID());
                        } catch (SliderException e) {
                            String msg = "[Slider] MeetingID=" + sMeetingID + " - Error stopping the slider session: ";
                            LOGGER.log(Level.SEVERE, msg, e);
                            DebugHelper.writeDebugMessage(msg + e.getMessage());
                        }
                        
                        try {
                            m_SliderMgr.deleteSlideSet(session.getID());
                        } catch (SliderException e) {
                            String msg = "[Slider] MeetingID=" + sMeetingID + " - Error deleting the slider session - ";
                            LOGGER.log(Level.SEVERE, msg, e);
                            DebugHelper.writeDebugMessage(msg + e.getMessage());
                        }
                    }
                    
                    if (presenter.isDesktopClient()) {
                        if (presenter.isLocal()) {
                            // if desktop client is local to us - start the slider session immediately
                            DebugHelper.writeDebugMessage("[Slider] MeetingID=" + sMeetingID + " - updatePresenter: new presenterID (" + pid + ") is local SDC calling startSliderSession");
                            m_SliderMgr.startSliderSession(sMeetingID, meetingPIN, pid);
                        } else {
                            String msg = "[Slider] MeetingID=" + sMeetingID + " - Slider sesssion will not be started on this server (presentation is done by desktop client connected to another server)";
                            LOGGER.info(msg);
                            DebugHelper.writeDebugMessage(msg);
                        }
                    } else {
                        try {
                            // Coordination needs message exchange: this server announces its claim
                            // with its local participant count and rank, then waits
                            // m_lSliderMessageCheckDelay (3000 ms by default) for rival claims
                            // from other servers before deciding.
                            if (m_bMessageExchangeAvailable) {
                                synchronized (this) {
                                    if (m_Scheduler == null) {
                                        m_Scheduler  = Executors.newSingleThreadScheduledExecutor();
                                    }
                                }
                                //if we have a chance of running into another server with a client with slide presentation - let other server know about pending slider session
                                SliderSessionStartingMessage message = ServerMessageHelper.createMessage(SliderSessionStartingMessage.class);
                                message.setSource(m_sSystemID);
                                message.setScope(new MessageScope("CONFERENCE", sConfGID));
                                message.setTimestamp(m_MessageExchangeMgr.getCurrentTime());
                                message.setMeetingID(sMeetingID);
                                message.setPresenterID(pid);
                                // A conference ID of -1 means no local conference exists, and no
                                // participant count is set on the message here.
                                if (iConfID != -1) {
                                    // Only local participants are counted here
                                    message.setLocalParticipants(m_ConferenceMgr.getParticipantCount(iConfID));
                                }
                                if (m_iSliderRank != 0) {
                                    message.setSliderRank(m_iSliderRank);
                                }
                                
                                m_MessageExchangeMgr.sendMessage(message);
                                
                                // The lock reference is captured for the scheduled task, which
                                // runs on the scheduler thread after this method has returned and
                                // must take the write lock itself.
                                final WriteLock lock = m_WriteLock;
                                m_Scheduler.schedule(new Runnable() {
                                    public void run() {
                                        final SliderSessionStartingMessage bestMessage;
                                        lock.lock();
                                        try {
                                            // Removing the stored claim both compares it with ours
                                            // and clears the entry, so a later presenter change
                                            // starts fresh. The session starts here only when
                                            // getBestSliderStartingMessage hands back our own
                                            // message object, compared by identity.
                                            bestMessage = getBestSliderStartingMessage(message, true);
                                        } finally {
                                            lock.unlock();
                                        }
                                        
                                        if (bestMessage == message) {
                                            try {
                                                DebugHelper.writeDebugMessage("[Slider] MeetingID=" + sMeetingID + " - updatePresenter: new presenterID (" + message.getPresenterID() + 
                                                        ") is not an SDC decided to start slider session locally and calling startSliderSession");
                                                m_SliderMgr.startSliderSession(message.getMeetingID(), meetingPIN, message.getPresenterID());
                                            } catch (SliderException e) {
                                                String msg = "[Slider] MeetingID=" + sMeetingID + " - Error starting the slider session: ";
                                                LOGGER.log(Level.SEVERE, msg, e);
                                                DebugHelper.writeDebugMessage(msg + e.getMessage());
                                            }
                                        } else {
                                            DebugHelper.writeDebugMessage("[Slider] MeetingID=" + sMeetingID + " Slider sesssion will not be started on this server " + 
                                                    "(presenter in non SDC and session will be started on other server");
                                        }
                                    }
                                }, m_lSliderMessageCheckDelay, TimeUnit.MILLISECONDS);
                            } else {
                                DebugHelper.writeDebugMessage("[Slider] MeetingID=" + sMeetingID + " - Message exchange is not available, slider session coordination not attempted. Calling startSliderSession");
                                m_SliderMgr.startSliderSession(sMeetingID, meetingPIN, pid);
                            }
                        } catch (MessageExchangeException e) {
                            String msg = "[Slider] MeetingID=" + sMeetingID + " - Error starting coordinating slider session: ";
                            LOGGER.log(Level.SEVERE, msg, e);
                            DebugHelper.writeDebugMessage(msg + e.getMessage());
                        }
                    }
                } catch (SliderException e) {
                    String msg = "[Slider] MeetingID=" + sMeetingID + " - Error starting the slider session: ";
                    LOGGER.log(Level.SEVERE, msg, e);
                    DebugHelper.writeDebugMessage(msg + e.getMessage());
                }
            }
        } else {
            if (session != null) {
                //here we stop the session
                try {
                    DebugHelper.writeDebugMessage("[Slider] MeetingID=" + sMeetingID + " - updatePresenter: presenter is null. Calling stopSliderSession for session: " + session.getID());
                    m_SliderMgr.stopSliderSession(session.getID());
                } catch (SliderException e) {
                    String msg = "[Slider] MeetingID=" + sMeetingID + " - Error stopping the slider session: ";
                    LOGGER.log(Level.SEVERE, msg, e);
                    DebugHelper.writeDebugMessage(msg + e.getMessage());
                }
                try {
                    m_SliderMgr.deleteSlideSet(session.getID());
                } catch (SliderException e) {
                    String msg = "[Slider] MeetingID=" + sMeetingID + " - Error deleting the slider session: ";
                    LOGGER.log(Level.SEVERE, msg, e);
                    DebugHelper.writeDebugMessage(msg + e.getMessage());
                }
            }
        }
    }
        
    /**
     * Upper-case hex digits indexed by nibble value, used by toHexString.
     */
    private static final char[] HEX_CHARS = {'0', '1', '2', '3',
                                             '4', '5', '6', '7',
                                             '8', '9', 'A', 'B',
                                             'C', 'D', 'E', 'F'};
    
    /**
     * Each byte becomes two digits, high nibble first. The 0xf0 mask and unsigned shift keep
     * negative bytes from sign-extending into a bad index: byte -1 (0xFF) gives FF and byte 10
     * gives 0A.
     */
    private String toHexString(byte[] b) {                 
        StringBuilder sb = new StringBuilder(b.length << 1); 
        for (int i = 0; i < b.length; i++) {
            sb.append(HEX_CHARS[(b[i] & 0xf0) >>> 4]);
            sb.append(HEX_CHARS[b[i] & 0xf]);
        }
        return sb.toString();
    }               

    
    
    /**
     * Check if slider is available - both slider enabled and at 
     * least one recording server in the pool
     */
    private boolean isSliderAvailable() {
        // When the slider manager is not the concrete SliderMgr, its active flag cannot be read
        // and it counts as enabled; only the recording-server check below can then turn slider
        // support off.
        boolean sliderActive;
        // First check if slider is enabled on this server
        if (m_SliderMgr instanceof SliderMgr) {
            if (((SliderMgr)m_SliderMgr).isActive()) {
                sliderActive = true;
            } else {
                sliderActive = false;
                String msg = "[Slider] Slider session will not be started - slider is disabled on this server";
                LOGGER.info(msg);
                DebugHelper.writeDebugMessage(msg);
            }
        } else {
            sliderActive = true;
        }
        // If slider is enabled, see if we have a recording server in the pool
        try {
            if (sliderActive && m_ServerPool.listServers(IServer.Type.RECORDING).isEmpty()) {
                sliderActive = false;
                String msg = "[Slider] Slider session will not be started - no recording server in the pool";
                LOGGER.info(msg);
                DebugHelper.writeDebugMessage(msg);
            }
        } catch (ServerPoolException e) {
            sliderActive = false;
            String msg = "[Slider] Slider session will not be started - error while retrieving recording server from the pool";
            LOGGER.log(Level.SEVERE, msg, e);
            DebugHelper.writeDebugMessage(msg + e.getMessage());
        }
        return sliderActive;
    }
    
    /**
     * Stores the mode and pushes a new config only when the change flips the meeting's
     * lecture-mode availability, since that flag is what createConferenceConfig sends. A missing
     * conference is ignored and other conference-manager errors are logged instead of thrown.
     */
    @Override
    public void updateAvailableVideoGeometriesMode(String sMeetingID, Layout.AvailableVideoGeometriesMode mode) {
        int iConfID = -1;
        ConferenceInfo config = null;
        m_WriteLock.lock();
        try {
            Meeting meeting = m_CachedMeetings.get(sMeetingID);
            if (null != meeting) {
                boolean bLectureMode = meeting.isLectureModeAvailable();
                meeting.updateAvailableVideoGeometriesMode(mode);
                if (meeting.isLectureModeAvailable() != bLectureMode) {
                    iConfID = meeting.getConfID();
                    if (iConfID >= 0) {
                        config = createConferenceConfig(meeting, meeting.getType(), null, null, false);
                    }
                }
            }
        } finally {
            m_WriteLock.unlock();
        }
        if (null != config) {
            try {
                m_ConferenceMgr.configureConference(iConfID, config);
            } catch (ConferenceNotFoundException e) {
                // This is not a real error - meeting is not running
            } catch (Throwable e) {
                LOGGER.log(Level.SEVERE, "Error while updating lecture mode available flag ", e);
            }
        }
    }

    /**
     * Compares our claim with the stored one for the same meeting and presenter and returns the
     * winner: more local participants first, then higher slider rank, then earlier timestamp, then
     * lower hash of the source ID; a complete tie or no stored claim returns ours. Example: ours
     * has 5 participants and theirs 3, so ours wins; both have 5 with ranks 0 and 2, so theirs
     * wins.
     */
    protected SliderSessionStartingMessage getBestSliderStartingMessage(SliderSessionStartingMessage message, boolean remove) {
        if (m_SliderStartingMap != null) {
            SliderSessionStartingMessage storedMessage;
            // The delayed decision passes true so the map entry is consumed; incoming messages
            // pass false and only compare before storing.
            if (remove) {
                storedMessage = m_SliderStartingMap.remove(message.getMeetingID() + '_' + message.getPresenterID());
            } else {
                storedMessage = m_SliderStartingMap.get(message.getMeetingID() + '_' + message.getPresenterID());
            }
            
            if (storedMessage != null) {
                int myCount = message.getLocalParticipants();
                int theirCount = storedMessage.getLocalParticipants();
                if (myCount == theirCount) {
                    int myRank = message.getSliderRank();
                    int theirRank = storedMessage.getSliderRank();
                    if (myRank == theirRank) {
                        long myTimestamp = message.getTimestamp();
                        long theirTimestamp = storedMessage.getTimestamp();
                        if (myTimestamp == theirTimestamp) {
                            long myHash = message.getSource().hashCode();
                            long theirHash = storedMessage.getSource().hashCode();
                            if (myHash > theirHash) {
                                return storedMessage;
                            }
                        } else if (myTimestamp > theirTimestamp) {
                            return storedMessage;
                        }
                    } else if (myRank < theirRank) {
                        return storedMessage;
                    }
                } else if (myCount < theirCount) {
                    return storedMessage;
                }
            }
        }
        return message;
    }
    
    /**
     * Returns the first slide set whose meeting ID matches, or null when none matches or the list
     * could not be read; a read error is only logged.
     */
    private ISliderSession getExistingSliderSession(String sMeetingID) {
        try {
            ISliderSession[] sessions = m_SliderMgr.listSlideSetInfo();
            for (ISliderSession session : sessions) {
                if (session.getMeetingID().equals(sMeetingID)) {
                    return session;
                }
            }
        } catch (SliderException e) {
            LOGGER.log(Level.SEVERE, "Error retrieving slider sessions", e);
        }
        
        return null;
    }
    
    //-----------------------------------------------------
    //  TimedObject implementation
    //-----------------------------------------------------

    private static final String SYNC_RECORDING_STATE_TIMER = "SYNC_RECORDING_STATE";
    
    /**
     * Null info marks the periodic sweep, while the recording-sync timer carries
     * SYNC_RECORDING_STATE_TIMER. Empty meetings are collected under the read lock and deleted
     * afterwards, because deleteEmptyMeeting takes the write lock, which cannot be acquired while
     * holding the read lock.
     */
    public void onTimeout(Timer timer) {
        Serializable info = timer.getInfo();
        if (null == info) {
            List<String> emptyMeetings = null;
            m_ReadLock.lock();
            try {
                for (Meeting meeting : m_CachedMeetings.values()) {
                    int iLiveConfID = meeting.getConfID();
                    if (iLiveConfID >= 0 && m_ConferenceMgr.getParticipantCount(iLiveConfID) > 0) {
                        int iStreamConfID = meeting.getStreamConfID();
                        // A meeting counts as busy only when its live conference has local
                        // participants and streaming either has no separate conference, shares the
                        // live one, or is not reported empty. Example: a live conference with 3
                        // participants and a separate stream conference that the streaming manager
                        // reports empty goes to the list, so deleteEmptyMeeting can decide about
                        // the stream.
                        if (iStreamConfID < 0 || iStreamConfID == iLiveConfID ||
                                !m_StreamingMgr.isEmpty(meeting.getID())) {
                            // Live conference has participants and is not streamed separately
                            // or both live and streaming conferences have participants
                            continue;
                        }
                    }
                    // If we get here, meeting is empty - live is empty or streaming is empty
                    if (null == emptyMeetings) {
                        emptyMeetings = new ArrayList<String>();
                    }
                    emptyMeetings.add(meeting.getID());
                }
            } catch (Throwable e) {
                LOGGER.log(Level.SEVERE, "Error while processing timer callback", e);
            } finally {
                m_ReadLock.unlock();
            }
            // Each deletion is tried separately, so one failing meeting does not stop the rest of
            // the sweep.
            if (null != emptyMeetings) {
                for (String sMeetingID : emptyMeetings) {
                    try {
                        deleteEmptyMeeting(sMeetingID, -1, null);
                    } catch (Throwable e) {
                        LOGGER.log(Level.SEVERE, "Error while processing timer callback", e);
                    }
                }
            }
        } else if (info.equals(SYNC_RECORDING_STATE_TIMER)) {
            synchronizeRecordingState();
        }
    }
    
    
    
    //-----------------------------------------------------
    //  EventListener implementation
    //-----------------------------------------------------

    public void onEvent(Object notification) {
        // Process all events in separate private methods
        if (notification instanceof ConferenceStartedNotification) {
            // Dispatch is by the concrete class of the notification; objects of any other class
            // are ignored without logging.
            onCSConferenceStartedEvent((ConferenceStartedNotification)notification);
        } else if (notification instanceof ConferenceStoppedNotification) {
            onCSConferenceStoppedEvent((ConferenceStoppedNotification)notification);
        } else if (notification instanceof ConferenceEmptyNotification) {
            onCSConferenceEmtpyEvent((ConferenceEmptyNotification)notification);
        } else if (notification instanceof ConferenceCascadeEmptyNotification) {
            onCSConferenceCascadeEmtpyEvent((ConferenceCascadeEmptyNotification)notification);
        } else if (notification instanceof ConferenceCreatedNotification) {
            onConferenceCreatedEvent((ConferenceCreatedNotification)notification);
        } else if (notification instanceof ConferenceTerminatedNotification) {
            onConferenceTerminatedEvent((ConferenceTerminatedNotification)notification);
        } else if (notification instanceof ConferenceFreezeUnfreezeNotification) {
            onConferenceFrozenEvent((ConferenceFreezeUnfreezeNotification)notification);
        } else if (notification instanceof WaitingRoomStateChangedNotification) {
            onWaitingRoomStateChangedEvent((WaitingRoomStateChangedNotification)notification);
        } else if (notification instanceof LayoutDisplayChangedNotification) {
            onLayoutDisplayChangedEvent((LayoutDisplayChangedNotification)notification);
        } else if (notification instanceof LayoutParamsSetNotification) {
            onLayoutParamsSetEvent((LayoutParamsSetNotification)notification);
        } else if (notification instanceof TOLStateChangedNotification) {
            onTOLStateChangedEvent((TOLStateChangedNotification)notification);
        } else if (notification instanceof ConferenceStructureUpdatedNotification) {
            onConferenceStructureUpdatedEvent((ConferenceStructureUpdatedNotification)notification);
        } else if (notification instanceof RecordRequestNotification) {
            onRecordRequestEvent((RecordRequestNotification)notification);
        } else if (notification instanceof RecordingStartedNotification) {
            onRecordingStartedEvent((RecordingStartedNotification)notification);
        } else if (notification instanceof RecordingFailedNotification) {
            onRecordingFailedEvent((RecordingFailedNotification)notification);
        } else if (notification instanceof RecordingFinishedNotification) {
            onRecordingFinishedEvent((RecordingFinishedNotification)notification);
        } else if (notification instanceof ServerConnectedNotification) {
            onServerConnectedEvent((ServerConnectedNotification)notification);
        } else if (notification instanceof MessageExchangeAvailableNotification) {
            onMessageExchangeAvailableEvent((MessageExchangeAvailableNotification)notification);
        } else if (notification instanceof MessageExchangeNotAvailableNotification) {
            onMessageExchangeNotAvailableEvent((MessageExchangeNotAvailableNotification)notification);
        } else if (notification instanceof StreamingEnabledMessage) {
            onStreamingEnabledMessage((StreamingEnabledMessage)notification);
        } else if (notification instanceof EmptyMeetingNotification) {
            onEmptyMeetingEvent((EmptyMeetingNotification)notification);
        } else if (notification instanceof SliderSessionStartingMessage) {
            onSliderSessionStartingMessage((SliderSessionStartingMessage)notification);
        }
    }
    
    
    
    //-----------------------------------------------------
    //  Meeting creation and cache-related methods
    //-----------------------------------------------------
    
    protected String cacheMCUConference(String sConfGID, String sFullConfNumber,
            String sServicePrefix, String sShortConfNumber, String sConfName,
            String sOrganizationID, String sOwnerID, boolean bAudio,
            boolean bVideo, boolean bContent, boolean bFrozen, boolean bWaitingRoom, boolean bLPPOn, boolean bStreamingAllowed, boolean bStreamingEnabled,
            boolean bRecordingAllowed, int iMaxRecordingDuration, int iRecordingRate, int iMaxCallRate,
            boolean bPINProtected, char[] pin, boolean bModeratorProtected, char[] moderatorPIN, MCUInfo[] mcuInfo) throws ConferenceException {
        // Adds or refreshes the meeting for a control-side conference and returns its ID, or null
        // when the meeting is PIN-protected with no known PIN or the conference no longer exists
        // in conference control. A read-locked check returns early for an up-to-date match; the
        // same check is repeated under the write lock because the map may change between releasing
        // one lock and taking the other.
        boolean bNew;
        Meeting meeting;
        m_ReadLock.lock();
        try {
            // First, look the meeting in the list of cached meetings
            meeting = m_CachedMeetings.get(sFullConfNumber);
            // If already in the cache, just return its ID (unless update is required)
            if (null != meeting && sConfGID.equals(meeting.getConfGID()) && !meeting.isUpdateRequired()) {
                DebugHelper.writeDebugMessage("[Meetings DB] MeetingID=" + meeting.getID() + " - cacheMCUConference UPDATING meeting: " + " ConfGID= "+  sConfGID+" CsConfID= "+  meeting.getConfID() + " ServicePrefix= "+  sServicePrefix);
                return meeting.getID();
            }
        } finally {
            m_ReadLock.unlock();
        }
        
        m_WriteLock.lock();
        try {
            bNew = false;
            // Check cache again
            meeting = m_CachedMeetings.get(sFullConfNumber);
            // If meeting was not found using ID, see if we can find a meeting for which sFullConfNumber is dialable. 
            // We will have to go through the list and check dial string for each meeting.
            if (null == meeting) {
                // A meeting matches if it holds the full number as a dial string, or holds the
                // short number as a dial string and has the same service prefix. Example: prefix
                // 80 with short number 1234 matches a meeting with prefix 80 and dial string 1234,
                // but not one with prefix 81.
                for (Meeting tmp : m_CachedMeetings.values()) {
                    if (tmp.hasDialString(sFullConfNumber) || 
                            (null != sShortConfNumber && tmp.hasDialString(sShortConfNumber) && null != sServicePrefix && sServicePrefix.equals(tmp.getServicePrefix()))) {
                        meeting = tmp;
                        break;
                    }
                }
            }
            // If not found, create it
            if (null == meeting) {
                if (bPINProtected && null == pin) {
                    // PIN must be known before the meeting can be cached
                    return null;
                }
                meeting = new Meeting();
                meeting.setID(sFullConfNumber);
                if (null != sShortConfNumber) {
                    DebugHelper.writeDebugMessage("[Meetings DB] MeetingID=" + meeting.getID() + " - cacheMCUConference: ADDING sShortConfNumber " + sShortConfNumber + " as dial string");
                    meeting.addDialString(sShortConfNumber);
                }
                meeting.setChatEnabled(m_bChatEnabled);
                meeting.setRaiseHandEnabled(m_bRaiseHandEnabled);
                meeting.setEncrypted(canMediaBeEncrypted());
                bNew = true;
            } else if (sConfGID.equals(meeting.getConfGID()) && !meeting.isUpdateRequired()) {
                // Meeting update was not requested while we were waiting for a lock
                DebugHelper.writeDebugMessage("[Meetings DB] MeetingID=" + meeting.getID() + " - cacheMCUConference UPDATING meeting: " + " ConfGID= "+  sConfGID+" CsConfID= "+  meeting.getConfID() + " ServicePrefix= "+  sServicePrefix);
                return meeting.getID();
            }
            
            Layout[] layouts = null;
            String sUserID = sOwnerID;
            MCUInfo[] mcus = mcuInfo;
            
            // Layouts and owner come from conference control. ICMControl is asked for the
            // conference by full number and PIN and falls back to the number's layout list when
            // the conference has none; other control types are asked by GID and also supply MCU
            // info when the caller gave none.
            ISCOPIAControl control = (ISCOPIAControl)m_ServerPool.getConferenceControl();
            if (null != control) {
                try {
                    if (control instanceof ICMControl) {
                        ICMConference conf = (ICMConference)control.getConference(sFullConfNumber, pin);
                        layouts = conf.getVideoLayouts();
                        if (null == sUserID) {
                            sUserID = conf.getOwnerID();
                        }
                        if (null == layouts || 0 == layouts.length) {
                            layouts = control.getVideoLayouts(sFullConfNumber);    
                        }
                    } else {
                        layouts = control.getVideoLayouts(sConfGID);
                        if (null == mcus) {
                            mcus = buildMCUInfo(control);
                        }
                    }
                } catch (ConferenceNotFoundException e) {
                    // The conference vanished from conference control, so nothing is cached and
                    // null is returned; any other error only loses the layouts and caching
                    // continues.
                    return null;
                } catch (ConferenceException e) {
                    // Layouts are not needed to start the call
                    LOGGER.log(Level.SEVERE, "Could not retrieve conference layouts", e);
                }
            }
        
            meeting.setConfGID(sConfGID);
            meeting.setVideoLayouts(layouts);
            meeting.setServicePrefix(sServicePrefix);
            
            meeting.setName(normalizeConfName(sFullConfNumber, sConfName));
            
            // Each media capability is on only when both the conference and the matching
            // server-wide switch allow it; the same holds for recording below.
            meeting.setAudioEnabled(bAudio & m_bAudioEnabled);
            meeting.setVideoEnabled(bVideo & m_bVideoEnabled);
            meeting.setContentEnabled(bContent & m_bContentEnabled);
            
            meeting.setLocked(bFrozen);
            meeting.setWaitingRoom(bWaitingRoom);
            meeting.setLPPOn(bLPPOn);
            meeting.setMaxCallRate(iMaxCallRate);
            
            meeting.setRecordingAllowed(bRecordingAllowed & m_bRecordingEnabled);
            meeting.setMaxRecordingDuration(iMaxRecordingDuration);
            meeting.setRecordingRate(iRecordingRate);
            
            meeting.setStreamingAllowed(bStreamingAllowed);
            boolean bUpdateStreaming = true;

            String sMeetingID = meeting.getID();
            StreamingEnabledMessage streamingState = getMeetingState(sMeetingID, "StreamingEnabled");
            // Always copy streaming status from the state if it exists! Otherwise, we may send update to CS
            // before streaming is stopped, and other participants may be already receiving the stream
            if (null != streamingState) {
                if (bNew) {
                    meeting.setStreamingEnabled(streamingState.isStreamingEnabled());
                }
                // Streaming state will be updated after conference is started
                bUpdateStreaming = false;
            }

            if (null != sOrganizationID) {
                meeting.setOrganizationID(sOrganizationID);
            }
            
            if (null != sUserID) {
                meeting.setOwnerID(sUserID);
            }
            
            meeting.setPasswordProtected(bPINProtected);
            if (null != pin) {
                meeting.setParticipantPIN(pin);
            }
            meeting.setModeratorProtected(bModeratorProtected);
            if (null != moderatorPIN) {
                meeting.setLeaderPIN(moderatorPIN);
            }

            meeting.setMCUInfo(mcus);
            
            // A new meeting is stored under the full number; an existing one keeps its ID and
            // gains the full and short numbers as dial strings when they are neither its ID nor
            // already known.
            if (bNew) {
                DebugHelper.writeDebugMessage("[Meetings DB] MeetingID=" + meeting.getID() + " - cacheMCUConference ADDING NEW meeting: " + " ConfGID= "+  sConfGID+" ServicePrefix= "+  sServicePrefix);
                m_CachedMeetings.put(sFullConfNumber, meeting);
            } else {
                DebugHelper.writeDebugMessage("[Meetings DB] MeetingID=" + meeting.getID() + " - cacheMCUConference UPDATING meeting: " + " ConfGID= "+  sConfGID+" CsConfID= "+  meeting.getConfID() + " ServicePrefix= "+  sServicePrefix);
                if (!sFullConfNumber.equals(sMeetingID) && !meeting.hasDialString(sFullConfNumber)) {
                    DebugHelper.writeDebugMessage("[Meetings DB] MeetingID=" + meeting.getID() + " - cacheMCUConference: ADDING sFullConfNumber " + sFullConfNumber + " as dial string");
                    meeting.addDialString(sFullConfNumber);
                }
                if (null != sShortConfNumber && !sShortConfNumber.equals(sMeetingID) && !meeting.hasDialString(sShortConfNumber)) {
                    DebugHelper.writeDebugMessage("[Meetings DB] MeetingID=" + meeting.getID() + " - cacheMCUConference: ADDING sShortConfNumber " + sShortConfNumber + " as dial string");
                    meeting.addDialString(sShortConfNumber);
                }
            }
            
            // With no local conference, the streaming flag is taken from the notification unless a
            // StreamingEnabled state overrides it; with one running, the refreshed meeting is
            // pushed to that conference at once, while the write lock is still held.
            int iConfID = meeting.getConfID();
            if (iConfID < 0) {
                if (bUpdateStreaming) {
                    meeting.setStreamingEnabled(bStreamingEnabled);
                }
            } else {
                m_ConferenceMgr.configureConference(iConfID, createConferenceConfig(meeting, meeting.getType(), null, null, false));
            }
            
        } finally {
            m_WriteLock.unlock();
        }

        return meeting.getID();
    }

    /**
     * Builds the config sent to the conference manager from the meeting and server settings.
     * sE164, when given, replaces the meeting's own E164 as dial number. Point-to-point meetings
     * get fixed codecs and at most 2 participants, MCU meetings get the configured codec lists,
     * and the name encodes type, meeting ID and system ID for extractMeetingID.
     */
    protected ConferenceInfo createConferenceConfig(IMeeting meeting, CallType type, String sE164, String sOrganization, boolean bForStreaming) {
        ConferenceInfo config = new ConferenceInfo();
        
        config.setType(type);
        
        String sDialNumber;
        if (null != sE164) {
            sDialNumber = sE164;
        } else {
            sDialNumber = meeting.getE164();
        }
        config.setDialNumber(sDialNumber);
        
        char[] pin = meeting.getParticipantPIN();
        if (null != pin) {
            config.setPassword(new String(pin));
        }
        
        config.addCapability(new Capability("protocol", "H.323"));
        
        config.addCapability("dtmf");
        
        boolean bP2P = CallType.P2P_TURN == type;
        
        if (meeting.isAudioEnabled()) {
            config.addCapability("audio");
            if (bP2P) {
                config.addCapability(new Capability("audiocodec", "G722.1.24K"));
            } else {
                if (null != m_sAudioCodecs) {
                    for (String sCodec : m_sAudioCodecs) {
                        config.addCapability(new Capability("audiocodec", sCodec));
                    }
                }
            }
        }
        
        if (meeting.isVideoEnabled()) {
            config.addCapability("video");
            if (bP2P) {
                config.addCapability(new Capability("videocodec", "H264.L31"));
            } else {
                if (null != m_sVideoCodecs) {
                    for (String sCodec : m_sVideoCodecs) {
                        config.addCapability(new Capability("videocodec", sCodec));
                    }
                }    
            }
        }
        
        if (meeting.isContentEnabled()) {
            config.addCapability(new Capability("protocol", "H.239"));
            if (bP2P) {
                config.addCapability(new Capability("contentcodec", "H264.L31"));
            } else {
                if (null != m_ContentCodecs) {
                    for (String sCodec : m_ContentCodecs) {
                        config.addCapability(new Capability("contentcodec", sCodec));
                    }
                }  
            }

            if (m_iMaxContentRate > 0) {
                config.setMaxContentRate(m_iMaxContentRate);
            }
        }
        
        if (meeting.isStreamingEnabled()) {
            config.addCapability(new Capability("streaming", "enabled"));
        }
        if (meeting.isEncrypted()) {
            config.setMediaEncrypted(true);
        }
        // TLS is flagged only when the license allows encryption and an additional-server-commands
        // setting equals https-forward-host on, as found by canTlsBeEncrypted.
        if (canTlsBeEncrypted()) {
            config.setTlsEncrypted(true);
        }
        if (meeting.isLocked()) {
            config.setLocked(true);
        }
        if (meeting.isWaitingRoom()) {
            config.setWaitingRoom(true);
        }
        config.setMaxSendRate(m_iMaxSend);
        config.setMaxReceiveRate(m_iMaxReceive);
        if(m_iMaxSendHD > 0) {
            config.setMaxSendRateHD(m_iMaxSendHD);
        }
        if(m_iMinSendHD > 0) {
            config.setMinSendRateHD(m_iMinSendHD);
        }
        // The lecturer is identified by CUID, or by PID when the CUID is null, matching the
        // comparison that updateLecturer uses to detect a change.
        if (meeting.isLectureModeAvailable()) {
            config.addCapability(new Capability("LectureMode"));
            IParticipant lecturer = meeting.getLecturer();
            if (null != lecturer) {
                String sLecturerID = lecturer.getCUID();
                if (null == sLecturerID) {
                    sLecturerID = lecturer.getPID();    
                }
                config.setLecturer(sLecturerID);
            }
        }

        // The meeting's recording ID is sent on every build, null included; onRecordingFinished
        // relies on this by clearing the ID before it reconfigures the conference.
        config.setRecordingID(meeting.getRecordingID());
        
        // Send the delimiter only if it differs from the default one
        if (!StringUtils.compare(m_sPINDelimiter, "***")) {
            config.setPasswordDelimiter(m_sPINDelimiter);
        }
        
        if (meeting.isServicePreservationMode()) {
            config.addCustomData("ServicePreservationMode", "true");
        }

        // The name is a type prefix, the meeting ID, a space and the system ID, cut to 50
        // characters. Example: meeting 1234 on system node1 gives CallType.MCU's string followed
        // by 1234 node1, and a streaming config gives STREAM1234 node1. extractMeetingID parses
        // this form back.
        StringBuilder sbName = new StringBuilder(MAX_CONFERENCE_NAME_LENGTH);
        if (bP2P) {
            sbName.append(CallType.P2P.toString());
        }
        else if (bForStreaming) {
            sbName.append(STREAMED_NAME_PREFIX);
        } else {
            sbName.append(CallType.MCU.toString());
        }        
        sbName.append(meeting.getID());
        sbName.append(' ');
        sbName.append(m_sSystemID);
        if (sbName.length() <= MAX_CONFERENCE_NAME_LENGTH) {
            config.setName(sbName.toString());    
        } else {
            config.setName(sbName.substring(0, MAX_CONFERENCE_NAME_LENGTH));
        }
        
        if (bP2P) {
            config.setMaxParticipants(2);
        }
        
        if (bForStreaming) {
            config.setStreamingOnly(true);
        }
        if (null != sOrganization) {
            config.setOrganization(sOrganization);
        }

        return config;
    }
    
    /**
     * Builds an uncached meeting with server defaults. For MCU meetings it also pulls the config
     * from conference control, which may rename the meeting to the control server's dial number.
     * With bIgnoreError any control error is only logged; otherwise an unreachable control flags
     * service-preservation mode and every other control error is rethrown. A negative iConfID
     * leaves the conference ID as the new object has it.
     */
    protected Meeting createMeetingObject(CallType type, String sMeetingID, String sMeetingPwd, int iConfID, boolean bStreaming, boolean bIgnoreError) throws ConferenceException, MeetingException {
        Meeting meeting = new Meeting();
        meeting.setType(type);
        meeting.setID(sMeetingID);
        if (null != sMeetingPwd) {
            meeting.setParticipantPIN(sMeetingPwd.toCharArray());    
        }
        if (iConfID >= 0) {
            meeting.setConfID(iConfID);
        }
        meeting.setStreamingEnabled(bStreaming);
        meeting.setAudioEnabled(m_bAudioEnabled);
        meeting.setVideoEnabled(m_bVideoEnabled);
        meeting.setContentEnabled(m_bContentEnabled);
        meeting.setChatEnabled(m_bChatEnabled);
        meeting.setRaiseHandEnabled(m_bRaiseHandEnabled);
        meeting.setRecordingAllowed(m_bRecordingEnabled);
        meeting.setEncrypted(canMediaBeEncrypted());
        if (CallType.MCU == type) {
            try {
                IConferenceControl control = m_ServerPool.getConferenceControl();
                if (null != control) {
                    updateMeetingConfig(control, meeting, true);
                }
            } catch (ConferenceException e) {
                if (bIgnoreError) {
                    LOGGER.log(Level.WARNING, "Could not update meeting configuration. Will try again later", e);
                } else if (e instanceof ConferenceControlNotAvailableException) {
                    LOGGER.log(Level.WARNING, "Conference  control is not avaialble. Starting meeting in service preservation mode", e);
                    meeting.setServicePreservationMode(true);
                } else {
                    throw e;
                }
            }
        }
        return meeting;
    }

    /**
     * Releases whatever a meeting no longer needs and removes it from the cache once nothing keeps
     * it. iTerminatedConfID names a local conference already gone (-1 for none) and
     * sTerminatedConfGID a control session already gone (null for none); those are cleared without
     * further checks. The whole method runs under the write lock and returns early, leaving the
     * meeting cached, at each keep-alive condition below.
     */
    protected void deleteEmptyMeeting(String sMeetingID, int iTerminatedConfID, String sTerminatedConfGID) throws ConferenceException, MeetingException {
        m_WriteLock.lock();
        try {
            Meeting meeting = m_CachedMeetings.get(sMeetingID);
            if (null != meeting) {
                // Delete streaming first if it is not running on the same conference (in case there are
                // no participants connected on other servers)
                int iLiveConfID = meeting.getConfID();
                int iStreamConfID = meeting.getStreamConfID();
                if (iStreamConfID >= 0 && iStreamConfID != iLiveConfID) {
                    // The stream conference itself was reported gone, so its ID is cleared and
                    // streaming force-stopped without deleting any conference.
                    if (iStreamConfID == iTerminatedConfID) {
                        meeting.setStreamConfID(-1);
                        try {
                            m_StreamingMgr.stopStreaming(sMeetingID, true);
                        } catch (StreamingException e) {
                            LOGGER.log(Level.WARNING, "Error when cleaning up streaming for already terminated conference", e);
                        }
                    } else {
                        // If conference is running and it still has participants, stop streaming
                        // (in case this function was called for the non-streamed conference)
                        boolean bEmpty;
                        // Emptiness is judged from the live conference's local and remote
                        // participant counts when it runs and was not the one terminated;
                        // otherwise from the call-control participant count for the meeting.
                        if (iLiveConfID >= 0 && iLiveConfID != iTerminatedConfID) {
                            if (m_ConferenceMgr.getParticipantCount(iLiveConfID) > 0 || m_ConferenceMgr.getRemoteParticipantCount(iLiveConfID) > 0) {
                                bEmpty = false;
                            } else {
                                bEmpty = true;
                            }
                        } else {
                            bEmpty = m_CallControlMgr.getParticipantCount(sMeetingID) == 0;
                        }
                        // When empty, streaming is force-stopped and the stream conference
                        // deleted; otherwise stopStreaming(false) decides, and only its true
                        // result allows deletion. A streaming error leaves the stream conference
                        // for a later pass.
                        boolean bDelete = false;
                        try {
                            if (bEmpty) {
                                bDelete = true;
                                m_StreamingMgr.stopStreaming(sMeetingID, true);
                            } else {
                                bDelete = m_StreamingMgr.stopStreaming(sMeetingID, false);
                            }
                        } catch (StreamingException e) {
                            LOGGER.log(Level.WARNING, "Error when trying to stop streaming. Will clean up later...", e);
                        }
                        if (bDelete) {
                            try {
                                m_ConferenceMgr.deleteConference(iStreamConfID);
                            } catch (ConferenceNotFoundException e) {
                                // Conference is already gone, it doesn't matter
                            }
                            meeting.setStreamConfID(-1);
                        }
                    }
                }
                // Now delete the the main conference (unless it is still supposed to run - participants
                // can be on other servers, or CS could be rebooting)
                if (iLiveConfID >= 0) {
                    if (iLiveConfID == iTerminatedConfID) {
                        meeting.setConfID(-1);
                        // If stream is running in the same (terminated) conference, release it
                        if (iStreamConfID == iLiveConfID) {
                            try {
                                m_StreamingMgr.stopStreaming(sMeetingID, true);
                            } catch (StreamingException e) {
                                LOGGER.log(Level.WARNING, "Error when cleaning up streaming for already terminated conference", e);
                            }
                        }
                    } else {
                        if (m_ConferenceMgr.getParticipantCount(iLiveConfID) > 0) {
                            // Still has local participants
                            return;
                        }
                        // Example with the default 60 s interval: a conference last accessed 90 s
                        // ago is kept, while one accessed 150 s ago goes on to deletion; a
                        // timestamp of zero or less never keeps it.
                        long timestamp = m_ConferenceMgr.getLastAccessTS(iLiveConfID);
                        if (timestamp > 0 && System.currentTimeMillis() < timestamp + m_lTimerInterval * 2) {
                            // Conference was accessed recently (within two timer intervals)
                            return;
                        }
                        if (iStreamConfID == iLiveConfID && m_ConferenceMgr.isStreamed(iStreamConfID)) {
                            // If this is streamed conference without local participants, we can release it only
                            // if it does not have remote participants (which would indicate pending streaming)
                            if (m_ConferenceMgr.getRemoteParticipantCount(iLiveConfID) > 0) {
                                // If stop streaming returns true, it means that all streaming participants
                                // are on this server, and that requests to deallocate media instances were successful.
                                try {
                                    if (!m_StreamingMgr.stopStreaming(sMeetingID, false)) {
                                        return;
                                    }
                                } catch (StreamingException e) {
                                    LOGGER.log(Level.WARNING, "Error when trying to stop streaming. Will clean up later...", e);
                                    return;
                                }
                            }
                        }
                        try {
                            DebugHelper.writeDebugMessage("[Meetings DB] MeetingID=" + meeting.getID() + " - deleteEmptyMeeting DELETING meeting in CS: ConfID= "+  meeting.getConfID());
                            m_ConferenceMgr.deleteConference(iLiveConfID);
                        } catch (ConferenceNotFoundException e) {
                            // Conference is already gone, it doesn't matter
                        }
                        meeting.setConfID(-1);
                    }
                }
                if (meeting.getStreamConfID() >= 0) {
                    // Keep the meeting until stream is stopped
                    return;
                }
                // These two keep-alive checks apply only when no control session was reported
                // terminated; a terminated session removes the meeting even during recording or
                // right after creation.
                if (null == sTerminatedConfGID) {
                    // Keep the meeting until recording is stopped
                    if (null != meeting.getRecordingID()) {
                        return;
                    }
                    // Keep the meeting in the cache if it was created within timer interval
                    long timestamp = meeting.getCreatedTS();
                    if (timestamp > 0 && System.currentTimeMillis() < timestamp + m_lTimerInterval * 2) {
                        return;
                    }
                }
                // In this class terminateEmptyMCUConference returns false, so a meeting whose
                // control session is still open and was not the terminated one stays cached and
                // only leaves service-preservation mode.
                String sConfGID = meeting.getConfGID();
                if (null != sConfGID && !sConfGID.equals(sTerminatedConfGID)) {
                    // Delete MCU conference session in CS
                    if (!terminateEmptyMCUConference(sConfGID)) {
                        // We didn't terminate MCU sesion - keep the meeting in cache. Next time conference becomes
                        // empty, we will try again...
                        if (meeting.isServicePreservationMode()) {
                            meeting.setServicePreservationMode(false);
                        }
                        return;
                    }
                }
                DebugHelper.writeDebugMessage("[Meetings DB] MeetingID=" + meeting.getID() + " - deleteEmptyMeeting REMOVING meeting: " + " ConfGID= "+  sConfGID+" CsConfID= "+  meeting.getConfID() + " ServicePrefix= "+  meeting.getServicePrefix());
                m_CachedMeetings.remove(sMeetingID);
                clearMeetingStates(sMeetingID);
            }
        } finally {
            m_WriteLock.unlock();
        }
    }

    /**
     * Prefix of streaming conference names; its six characters are what extractMeetingID strips
     * from streaming names.
     */
    private static final String STREAMED_NAME_PREFIX = "STREAM";
    /**
     * Cap on conference names: createConferenceConfig truncates to it, and extractMeetingID treats
     * a name of exactly this length as possibly truncated.
     */
    private static final int MAX_CONFERENCE_NAME_LENGTH = 50;
    
    /**
     * Returns the meeting ID from a conference name built by createConferenceConfig on this
     * system, or null for any other name. The ID is the text between the prefix and the first
     * space, which must sit after index 3. Callers try bForStreaming false first, so the streaming
     * form is parsed only for names that did not match as live. Example: STREAM1234 node1 with
     * bForStreaming gives 1234.
     */
    protected String extractMeetingID(String sConfName, boolean bForStreaming) {
        if (null != sConfName && 
                (sConfName.startsWith(CallType.MCU.toString()) || sConfName.startsWith(CallType.P2P.toString()) || 
                        (bForStreaming && sConfName.startsWith(STREAMED_NAME_PREFIX)))) {
            int ind = sConfName.indexOf(' ');
            if (ind > 3) {
                boolean bOurMeeting;
                if (sConfName.endsWith(m_sSystemID)) {
                    bOurMeeting = true;
                } else if (sConfName.length() == MAX_CONFERENCE_NAME_LENGTH) {
                    // Conference name might have been truncated before matching
                    String sSystemID = sConfName.substring(ind + 1);
                    // Example: a 50-character name whose text after the first space is nod, with
                    // system ID node1, is accepted because node1 starts with nod; an empty
                    // remainder is never accepted.
                    bOurMeeting = sSystemID.length() > 0 && m_sSystemID.startsWith(sSystemID);
                } else {
                    bOurMeeting = false;
                }
                if (bOurMeeting) {
                    // Conference name used in conference control conforms to the specified naming convention 
                    String sMeetingID = sConfName.substring(bForStreaming ? 6 : 3, ind);
                    return sMeetingID;
                }
            }
        }
        return null;
    }

    /**
     * Maps a control-side GID to its meeting and runs the normal empty-meeting cleanup with
     * nothing marked as terminated.
     */
    protected void processConferenceEmptyNotification(String sConfGID) throws ConferenceException, MeetingException {
        Meeting meeting = findMeetingByConfGID(sConfGID); 
        if (null != meeting) {
            deleteEmptyMeeting(meeting.getID(), -1, null);
        }
    }

    /**
     * Mirrors a freeze or unfreeze from conference control onto the meeting and its local
     * conference; the conference manager is called after the write lock is released and only when
     * a local conference runs.
     */
    protected void processConferenceLockedNotification(String sConfGID, boolean bLocked) throws ConferenceException, MeetingException {
        Meeting meeting = findMeetingByConfGID(sConfGID);
        if (null != meeting) {
            int iConfID = -1;
            m_WriteLock.lock();
            try {
                // Meeting could be removed from cache before we could lock it
                meeting = m_CachedMeetings.get(meeting.getID());
                if (null != meeting) {
                    meeting.setLocked(bLocked);
                    iConfID = meeting.getConfID();
                }
            } finally {
                m_WriteLock.unlock();
            }
            if (iConfID >= 0) {
                if (bLocked) {
                    m_ConferenceMgr.lockConference(iConfID);
                } else {
                    m_ConferenceMgr.unlockConference(iConfID);
                }
            }
        }
    }

    /**
     * Passes the GID as terminated, so deleteEmptyMeeting skips the recording and age checks and
     * does not try to terminate that session again, removing the meeting once local and streaming
     * conferences allow it.
     */
    protected void processConferenceTerminatedNotification(String sConfGID) throws ConferenceException, MeetingException {
        Meeting meeting = findMeetingByConfGID(sConfGID);
        if (null != meeting) {
            // Process same as conference empty notification
            deleteEmptyMeeting(meeting.getID(), -1, sConfGID);
        }
    }

    /**
     * Only a recording server connecting matters: if any meetings are cached, a one-shot timer
     * with delay 100 and SYNC_RECORDING_STATE_TIMER as info runs synchronizeRecordingState on the
     * timer thread.
     */
    protected void processServerConnectedNotification(ServerConnectedNotification notification) throws ConferenceException, MeetingException {
        if (notification.getServerType() == IServer.Type.RECORDING) {
            m_ReadLock.lock();
            try {
                if (m_CachedMeetings.size() > 0) {
                    m_TimerService.createTimer(this, 100, SYNC_RECORDING_STATE_TIMER);
                }
            } finally {
                m_ReadLock.unlock();
            }
        }
    }
    
    
    
    //-----------------------------------------------------
    //  CS objects creation methods
    //-----------------------------------------------------
    
    protected IConference retrieveMCUConferenceConfig(IConferenceControl confControl, String sConfGID, Meeting meeting, boolean bOnCreate) throws ConferenceException {
        // With no GID yet, or with ICMControl, the conference is looked up by the meeting's E164
        // number and participant PIN; otherwise by GID. A missing conference yields null, which
        // updateMeetingConfig treats as gone.
        try {
            if (null == sConfGID || confControl instanceof ICMControl) {
                return confControl.getConference(meeting.getE164(), meeting.getParticipantPIN());
            }
            return confControl.getConference(sConfGID);
        } catch (ConferenceNotFoundException e) {
            return null;
        }
    }
    
    /**
     * Refreshes the meeting's encryption flag from the license first. A dedicated streaming
     * conference is created only when streaming is requested, dedicated streaming is on and the
     * meeting has the magic port; otherwise the live conference is reused or created and, for
     * streaming, its ID doubles as the stream ID. Returns the conference ID used. The caller holds
     * the write lock.
     */
    protected int startCSConference(Meeting meeting, IParticipant caller, boolean bStreaming) throws ConferenceException {
        boolean meetingMediaEncryption = canMediaBeEncrypted();
        if (meetingMediaEncryption != meeting.isEncrypted()) {
            meeting.setEncrypted(meetingMediaEncryption);
        }
        int iConfID;
        if (bStreaming && m_bDedicatedStreaming && meeting.isMagicPortAvailable()) {
            iConfID = m_ConferenceMgr.createConference(createConferenceConfig(meeting, meeting.getType(), caller.getDialInString(), caller.getOrganization(), true));
            meeting.setStreamConfID(iConfID);
        } else {
            iConfID = meeting.getConfID();
            if (iConfID < 0) {
                ConferenceInfo config = createConferenceConfig(meeting, meeting.getType(), caller.getDialInString(), caller.getOrganization(), false);
                // A live conference created while a dedicated stream conference already exists is
                // marked as streamed.
                if (!bStreaming && meeting.getStreamConfID() >= 0) {
                    config.addCustomData("streamed", "true");
                }
                iConfID = m_ConferenceMgr.createConference(config);
                meeting.setConfID(iConfID);
            }
            if (bStreaming) {
                meeting.setStreamConfID(iConfID);
            }
        }
        return iConfID; 
    }

    /*
     * Empty MCU conferences are not terminated by default; subclasses may override.
     */ 
    protected boolean terminateEmptyMCUConference(String sConfGID) throws ConferenceException {
        // Returning false makes deleteEmptyMeeting keep any meeting whose control session is still
        // open, except when that session is the one reported terminated.
        return false;
    }
    
    private boolean canMediaBeEncrypted() throws ConferenceException {
        /*
        If the no-media-encryption license is on, media is never encrypted. Otherwise the
        meeting manager media encryption setting is used.
        */
        try{
            if (m_LicenseMgr.getLicense().isNoMediaEncryptionLicense()){
                DebugHelper.writeDebugMessage("MeetingeMgr canMediaBeEncrypted: No Media Encryption License is on, returning false");
                return false;
            }
            return m_bEncryptMedia;
        } catch (LicenseException e) {
            // A license read failure aborts the calling conference operation as a
            // ConferenceException.
            throw new ConferenceException("Could not retrieve license", e);
        }
    }

    /**
     * Reads cmd1, cmd2 and so on under additional server commands until one is missing; TLS counts
     * as enabled only if an entry equals https-forward-host on before that gap. Example: cmd1 set,
     * cmd2 missing and cmd3 equal to https-forward-host on gives false. License errors and a null
     * settings manager also give false.
     */
    private boolean canTlsBeEncrypted() {
        try {
            if (m_LicenseMgr.getLicense().isNoMediaEncryptionLicense()) {
                DebugHelper.writeDebugMessage("MeetingeMgr canTlsBeEncrypted: No Media Encryption License is on, returning false");
                return false;
            }
            if (null != m_Settings) {
                int i = 0;
                String sCmd;
                do {
                    sCmd = m_Settings.getProperty("additional server commands", "cmd" + String.valueOf(++i), null);
                    if (null == sCmd) {
                        return false;
                    }
                } while (!sCmd.equals("https-forward-host on"));
                return true;
            }
        } catch (LicenseException e) {
            return false;
        }
        return false;
    }
    
    //-----------------------------------------------------
    //  Recording-related methods
    //-----------------------------------------------------
    
    /**
     * Clear the recording of the meeting, update the CS conference so that clients are notified,
     * and optionally send the recording status to conference control
     * 
     * @param sMeetingID
     * @param sOrgID
     * @param sReason 
     * @param bNotify
     * @throws ConferenceException 
     */
    private void onRecordingFinished(String sMeetingID, String sOrgID, String sReason, boolean bNotify) throws ConferenceException {
        // Update CS so that other meeting participants could be notified
        ConferenceInfo config = null;
        // Only two exact reason texts map to limit codes; any other reason, or null, gives
        // RECORDING_FINISHED with the reason passed on as details.
        int iConfID = -1;
        String sConfGID = null;
        
        String sDetails = null;
        RecordingStatusCode status = null;
        
        if (null != sReason) {
            if (sReason.equals("Recording time is up.")) {
                status = RecordingStatusCode.ERC_MAX_DURATION_REACHED;
                sDetails = "Max recording duration has been reached";
            } else if (sReason.equals("Reach file size limit.")) {
                status = RecordingStatusCode.ERC_FILE_SIZE_LIMIT_REACHED;
                sDetails = "Max file size for recording has been reached";
            }
        }

        if (null == status) {
            status = RecordingStatusCode.RECORDING_FINISHED;
            sDetails = sReason;
        }

        m_WriteLock.lock();
        try {
            Meeting meeting = m_CachedMeetings.get(sMeetingID);
            if (null != meeting) {
                meeting.setRecordingID(null);
                sConfGID = meeting.getConfGID();
                iConfID = meeting.getConfID();
                // Clients learn of the finish only through a reconfigure of the running local
                // conference, whose config now has no recording ID and, for the two limits, a
                // RecordingFinishedReason entry.
                if (iConfID >= 0) { 
                    config = createConferenceConfig(meeting, meeting.getType(), null, null, false);
                    switch(status) {
                    case ERC_MAX_DURATION_REACHED:
                        config.addCustomData("RecordingFinishedReason", "MaxDuration");
                        break;
                    case ERC_FILE_SIZE_LIMIT_REACHED:
                        config.addCustomData("RecordingFinishedReason", "FileSizeLimit");
                        break;
                    default:
                        break;
                    }
                }
            }
        } finally {
            // Release the lock before calling CS to prevent a potential deadlock
            // (i.e. CS could callback to meeting manager while waiting for configure conference reply)
            m_WriteLock.unlock();
        }
        try {
            if (null != config) {
                m_ConferenceMgr.configureConference(iConfID, config);
            }
        } finally {
            // The status request goes out in finally, so conference control hears about the finish
            // even when reconfiguring the conference throws.
            if (bNotify) {
                sendSetRecordingStatusRequest(sMeetingID, sConfGID, sOrgID, status, sDetails);
            }
        }
    }
    
    //-----------------------------------------------------
    //  Event handlers
    //-----------------------------------------------------
    
    private void onCSConferenceStartedEvent(ConferenceStartedNotification notification) {
        // Only catch-up notifications are handled. The handler links a local conference, live or
        // streaming as told by its name, to its meeting, creating and caching the meeting when
        // needed, then reconciles service-preservation mode, streaming and recording with what the
        // conference reports, reconfiguring the conference when they disagree. Everything runs
        // under the write lock and errors are only logged.
        if (!notification.isCatchUp()){
            return;
        }
        IConferenceInfo conf = (IConferenceInfo)notification.getConferenceInfo();
        String sName = conf.getName();
        int iLiveConfID = -1;
        int iStreamConfID = -1;
        String sMeetingID = extractMeetingID(sName, false);
        if (null != sMeetingID) {
            iLiveConfID = notification.getConferenceID();
        } else {
            sMeetingID = extractMeetingID(sName, true);
            if (null == sMeetingID) {
                // Only process meetings that have ID matching our system ID
                return;
            }
            iStreamConfID = notification.getConferenceID();
        }
        Meeting meeting;
        StreamingEnabledMessage streaming = null;
        boolean bUpdateConference = false;
        m_WriteLock.lock();
        try {
            meeting = m_CachedMeetings.get(sMeetingID);
            // If not found by meeting ID, check if the ID is one of the dial strings
            if (null == meeting) {
                for (Meeting tmp : m_CachedMeetings.values()) {
                    if (tmp.hasDialString(sMeetingID)) {
                        meeting = tmp;
                        break;
                    }
                }
            }
            if (null != meeting) {
                if (iLiveConfID >= 0) {
                    if (meeting.getConfID() == iLiveConfID) {
                        // Conference is already linked to the meeting - make sure that it is fully configured
                        m_ConferenceMgr.configureConference(iLiveConfID, createConferenceConfig(meeting, meeting.getType(), meeting.getE164(), null, false));
                        return;
                    }
                    meeting.setConfID(iLiveConfID);
                    streaming = getMeetingState(sMeetingID, "StreamingEnabled");
                    // Lecture mode settings have to be pushed to the conference
                    if (meeting.isLectureModeAvailable() || (null != meeting.getLecturer())) {
                        bUpdateConference = true;
                    }
                }
            } else {
                // The type follows the name: a P2P prefix gives point-to-point, anything else MCU.
                // Control errors are ignored for this new meeting, since a running conference must
                // be tracked even without its control data.
                CallType type;
                if (sName.startsWith(CallType.P2P.toString())) {
                    type = CallType.P2P_TURN;
                } else {
                    type = CallType.MCU;
                }
                streaming = getMeetingState(sMeetingID, "StreamingEnabled");
                boolean bStreaming = null != streaming ? streaming.isStreamingEnabled() : false;
                meeting = createMeetingObject(type, sMeetingID, conf.getPassword(), iLiveConfID, bStreaming, true);
                m_CachedMeetings.put(sMeetingID, meeting);
            }
            if (iStreamConfID >= 0) {
                // This is just a link to the live conference, no changes have been made to meeting properties
                meeting.setStreamConfID(iStreamConfID);
                return;
            }
            
            Map<String, String> custom = conf.getCustomData();
            if (null != custom) {
                String sValue = custom.get("ServicePreservationMode");
                if (null != sValue && StringUtils.getBooleanFromString(sValue, false)) {
                    meeting.setServicePreservationMode(true);
                }
            }
            
            boolean bStreamingEnabled = false;
            ICapabilities capabilities = conf.getCapabilities();
            if (null != capabilities) {
                // Initial update will already contain streaming enabled attribute, which we have to take into account
                ICapability capability = capabilities.getCapability("streaming");
                if (null != capability) {
                    String sValue = capability.getValue();
                    if (null != sValue) {
                        bStreamingEnabled = StringUtils.getBooleanFromString(sValue, false);
                    }
                }
            }
            
            // If streaming state variable exists and differs from the conference value, update conference
            if (null != streaming && streaming.isStreamingEnabled() != bStreamingEnabled) {
                bUpdateConference = true;
            } else {
                meeting.setStreamingEnabled(bStreamingEnabled);
            }

            // A recording ID from the conference is kept only if the recording is confirmed
            // running, or if some recording server is not connected to confirm it; otherwise the
            // conference is reconfigured from the meeting's own data instead.
            String sRecordingID = conf.getRecordingID();
            if (null != sRecordingID) {
                // If conference control has recording ID specified, we will check the status with recording server
                IRecordedMeeting recording = m_RecordingMgr.getRecordingInfo(sRecordingID);
                boolean bNotConnected = false;
                if (null == recording) {
                    // Since RecordedMeeting could be deleted by user, we need to check if server is connected
                    for (IServer server : m_ServerPool.listServers(IServer.Type.RECORDING)) {
                        if (server.getServerControl().getConnectionStatus().getConnectionState() ==  ConnectionStatus.State.CONNECTED) {
                            recording = m_RecordingMgr.getRecordingInfo(sRecordingID);
                        } else {
                            bNotConnected = true;
                        }
                    }
                }
                if (bNotConnected || (null != recording && recording.getRecordingStatus() == RecordingStatus.RECORDING)) {
                    meeting.setRecordingID(sRecordingID);
                } else {
                    bUpdateConference = true;
                }
            }
            if (bUpdateConference) {
                m_ConferenceMgr.configureConference(iLiveConfID, createConferenceConfig(meeting, meeting.getType(), meeting.getE164(), null, false));
            }
        } catch(Throwable e) {
            LOGGER.log(Level.SEVERE, "Error while processing CS conference started event", e);
        } finally {
            m_WriteLock.unlock();
        }
    }
    
    /**
     * A stopped live conference passes its ID as terminated to deleteEmptyMeeting; a stopped
     * streaming conference only clears the stream ID and leaves the rest of the meeting untouched.
     */
    private void onCSConferenceStoppedEvent(ConferenceStoppedNotification notification) {
        try {
            String sName = notification.getConferenceInfo().getName();
            String sMeetingID = extractMeetingID(sName, false);
            if (null != sMeetingID) {
                // When live CS conference is stopped, we will discard streaming conference if it exists
                deleteEmptyMeeting(sMeetingID, notification.getConferenceID(), null);
            } else {
                sMeetingID = extractMeetingID(sName, true);    
                if (null != sMeetingID) {
                    // If streaming conference is stopped, we need to update the streaming conference ID
                    m_WriteLock.lock();
                    try {
                        Meeting meeting = m_CachedMeetings.get(sMeetingID);
                        if (null != meeting) {
                            meeting.setStreamConfID(-1);
                        }
                    } finally {
                        m_WriteLock.unlock();
                    }
                }
            }
        } catch(Throwable e) {
            LOGGER.log(Level.SEVERE, "Error while processing CS conference stopped event", e);
        }
    }
    
    /**
     * Empty and cascade-empty events both run the normal empty check with nothing terminated;
     * names not created by this system are ignored.
     */
    private void onCSConferenceEmtpyEvent(ConferenceEmptyNotification notification) {
        String sName = notification.getConferenceInfo().getName();
        String sMeetingID = extractMeetingID(sName, false);
        if (null != sMeetingID) {
            try {
                deleteEmptyMeeting(sMeetingID, -1, null);
            } catch(Throwable e) {
                LOGGER.log(Level.SEVERE, "Error while processing CS conference empty event", e);
            }
        }
    }
    
    private void onCSConferenceCascadeEmtpyEvent(ConferenceCascadeEmptyNotification notification) {
        String sName = notification.getConferenceInfo().getName();
        String sMeetingID = extractMeetingID(sName, false);
        if (null != sMeetingID) {
            try {
                deleteEmptyMeeting(sMeetingID, -1, null);
            } catch(Throwable e) {
                LOGGER.log(Level.SEVERE, "Error while processing CS conference cascade empty event", e);
            }
        }
    }
    
    /**
     * ICM conference info supplies PINs, policies, owner and MCU info; other info gets permissive
     * defaults, with streaming and recording allowed and no PINs. The meeting is cached through
     * cacheMCUConference, and auto-recording starts only when both the conference and this server
     * ask for it.
     */
    private void onConferenceCreatedEvent(ConferenceCreatedNotification notification) {
        try {
            com.calmelio.ctm.scopia.ConferenceInfo confInfo = notification.getConferenceInfo();
            String sConfGID = confInfo.getGID();
            String sConfNumber = confInfo.getNumName();
            String sServicePrefix = confInfo.getServicePrefix();

            char[] partPIN;
            char[] chairPIN;
            boolean bStreamingAllowed;
            boolean bRecordingAllowed;
            boolean bStreamingEnabled;
            boolean bStartRecording;
            int iMaxRecordingDuration;
            int iRecordingRate;
            String sShortConfNumber;
            String sOrganizationID;
            String sOwnerID;
            MCUInfo[] mcuInfo;
            if (confInfo instanceof com.calmelio.ctm.icm.ConferenceInfo) {
                com.calmelio.ctm.icm.ConferenceInfo icmConfInfo = (com.calmelio.ctm.icm.ConferenceInfo)confInfo;
                String sPwd = icmConfInfo.getPassword();
                partPIN = null != sPwd ? sPwd.toCharArray() : null;
                sPwd = icmConfInfo.getChairPassword();
                chairPIN = null != sPwd ? sPwd.toCharArray() : null;  
                bStreamingAllowed = icmConfInfo.isStreamingAllowed();
                bRecordingAllowed = icmConfInfo.isRecordingAllowed();
                bStreamingEnabled = icmConfInfo.isStreamingEnabled();
                bStartRecording = icmConfInfo.isRecordingAutoStart();
                iMaxRecordingDuration = icmConfInfo.getRecordingDuration();
                iRecordingRate = icmConfInfo.getRecordingRate();
                sShortConfNumber = null;
                sOrganizationID = icmConfInfo.getOrganizationID(); 
                sOwnerID = icmConfInfo.getUserID();
                mcuInfo = icmConfInfo.getMCUInfo();
            } else {
                partPIN = null;
                chairPIN = null;
                bStreamingAllowed = true;
                bRecordingAllowed = true;
                bStreamingEnabled = false;
                bStartRecording = false;
                iMaxRecordingDuration = 0;
                iRecordingRate = 0;
                sShortConfNumber = null;
                sOrganizationID = null;
                sOwnerID = null;
                mcuInfo = null;
            }
            
            String sMeetingID = cacheMCUConference(sConfGID, sConfNumber, sServicePrefix, sShortConfNumber, 
                    confInfo.getDescription(), sOrganizationID, sOwnerID, 
                    confInfo.isAudioCapable(), confInfo.isVideoCapable(), confInfo.isVideoCapable(), 
                    confInfo.isFrozen(), confInfo.isWaitingRoom(), confInfo.isLPPOn(),
                    bStreamingAllowed, bStreamingEnabled,
                    bRecordingAllowed, iMaxRecordingDuration, iRecordingRate, confInfo.getMaxBandwidth(),
                    confInfo.isPasswordProtected(), partPIN, confInfo.isChairPasswordProtected(), chairPIN, mcuInfo);

            // If caching was refused, the meeting ID is null; startRecording then finds no
            // meeting, reports an invalid conference ID to control and throws, which is logged
            // below.
            if (bStartRecording) {
                if (m_bAutoRecord) {
                    startRecording(sMeetingID, sConfGID, null, null, null, null, true);
                } else {
                    LOGGER.log(Level.WARNING, "Received auto-record flag in MCU conference created notification, " +
                            "but auto-record is disabled for this server. Ignoring auto-record flag from the notification...");    
                }
            }
        } catch(Throwable e) {
            LOGGER.log(Level.SEVERE, "Error while processing MCU conference created notification", e);
        }
    }

    private void onConferenceTerminatedEvent(ConferenceTerminatedNotification notification) {
        try {
            processConferenceTerminatedNotification(notification.getConfGID());
        } catch(Throwable e) {
            LOGGER.log(Level.SEVERE, "Error while processing MCU conference terminated notification", e);
        }
    }

    private void onConferenceFrozenEvent(ConferenceFreezeUnfreezeNotification notification) {
        try {
            processConferenceLockedNotification(notification.getConfGID(), notification.getFreezeOn());
        } catch(Throwable e) {
            LOGGER.log(Level.SEVERE, "Error while processing MCU conference frozen notification", e);
        }
    }

    /**
     * Updates the waiting-room flag and pushes it to a running local conference after the lock is
     * released, then starts auto-recording when the notification asks for it and auto-record is
     * on.
     */
    private void onWaitingRoomStateChangedEvent(WaitingRoomStateChangedNotification notification) {
        try {
            String sConfGID = notification.getConfGID();
            Meeting meeting = findMeetingByConfGID(sConfGID);
            if (null != meeting) {
                boolean bIsWaiting = notification.getIsWaiting();
                // Only the ICM variant of the notification carries a start-recording flag; other
                // variants never start recording here.
                boolean bStartRecording = notification instanceof com.calmelio.ctm.icm.xmlapi.WaitingRoomStateChangedNotification ?
                        ((com.calmelio.ctm.icm.xmlapi.WaitingRoomStateChangedNotification)notification).getStartRecording() : false;
                String sMeetingID = meeting.getID();
                ConferenceInfo config = null;
                int iConfID = -1;
                m_WriteLock.lock();
                try {
                    meeting = m_CachedMeetings.get(sMeetingID);
                    if (null != meeting) {
                        meeting.setWaitingRoom(bIsWaiting);
                        iConfID = meeting.getConfID();
                        if (iConfID >= 0) {
                            // Propagate waiting mode change to all participants
                            config = createConferenceConfig(meeting, meeting.getType(), null, null, false);
                        }
                    }
                } finally {
                    m_WriteLock.unlock();
                }
                if (null != config) {
                    m_ConferenceMgr.configureConference(iConfID, config);
                }
                if (bStartRecording) {
                    if (m_bAutoRecord) {
                        startRecording(sMeetingID, sConfGID, null, null, null, null, true);
                    } else {
                        LOGGER.log(Level.WARNING, "Received auto-record flag in MCU waiting room state changed notification, " +
                        		"but auto-record is disabled for this server. Ignoring auto-record flag from the notification...");    
                    }
                }
            }
        } catch(Throwable e) {
            LOGGER.log(Level.SEVERE, "Error while processing MCU waiting room state changed notification", e);
        }
    }
    
    /**
     * Copies frame-title state, dynamic mode, no-self-see mode and geometry index from the
     * notification onto the matching cached layout. Client messages are built only for a Live
     * layout of a running conference and sent after the write lock is released; an NA no-self-see
     * value is ignored. A conference that is no longer running is silently skipped.
     */
    private void onLayoutDisplayChangedEvent(LayoutDisplayChangedNotification notification) {
        try {
            String sConfGID = notification.getConfGID();
            Meeting meeting = findMeetingByConfGID(sConfGID);
            if (null != meeting) {
                LayoutInfo layoutInfo = notification.getLayoutInfo();
                String sLayoutID = layoutInfo.getID();
                ArrayList<String> messages = null;
                int iConfID = -1;
                m_WriteLock.lock();
                try {
                    meeting = m_CachedMeetings.get(meeting.getID());
                    if (null != meeting) {
                        Layout[] layouts = meeting.getVideoLayouts();
                        if (null != layouts) {
                            for (int i = 0; i < layouts.length; i++) {
                                if (layouts[i].getID().equals(sLayoutID)) {
                                    iConfID = meeting.getConfID();
                                    // Propagate changes to all participants (not just those in the TOL)
                                    boolean bSendMessages = iConfID >= 0 && Layout.VideoRole.Live == layouts[i].getVideoRole();
                                    FrameTitleState frameTitleState = layoutInfo.getFrameTitleState();
                                    if (layouts[i].getFrameTitleState() != frameTitleState) {
                                        layouts[i].setFrameTitleState(frameTitleState);
                                        if (bSendMessages) {
                                            // The capacities only size the list; at most four
                                            // messages can be added, one per property.
                                            messages = new ArrayList<String>(4);
                                            messages.add(HeraldMessages.frameTitleStateChanged(sLayoutID, frameTitleState));
                                        }
                                    }
                                    DynamicMode dynamicMode = layoutInfo.getDynamicMode();
                                    if (layouts[i].getDynamicMode() != dynamicMode) {
                                        layouts[i].setDynamicMode(dynamicMode);
                                        if (bSendMessages) {
                                            if (null == messages) {
                                                messages = new ArrayList<String>(3);
                                            }
                                            messages.add(HeraldMessages.dynamicModeChanged(sLayoutID, dynamicMode));
                                        }
                                    }
                                    NoSelfSeeMode noSelfSeeMode = layoutInfo.getNoSelfSeeMode();
                                    if (NoSelfSeeMode.NA != noSelfSeeMode && layouts[i].getNoSelfSeeMode() != noSelfSeeMode) {
                                        layouts[i].setNoSelfSeeMode(noSelfSeeMode);
                                        if (bSendMessages) {
                                            if (null == messages) {
                                                messages = new ArrayList<String>(2);
                                            }
                                            messages.add(HeraldMessages.noSelfSeeModeChanged(sLayoutID, noSelfSeeMode));
                                        }
                                    }
                                    int iCurrentGeometryIndex = layoutInfo.getCurrentVideoGeometryIndex();
                                    if (layouts[i].getCurrentVideoGeometryIndex() != iCurrentGeometryIndex) {
                                        layouts[i].setCurrentVideoGeometryIndex(iCurrentGeometryIndex);
                                        // The geometry message is sent only when the notified
                                        // dynamic mode is Off, although the new index is stored in
                                        // either case.
                                        if (bSendMessages && DynamicMode.Off == dynamicMode) {
                                            if (null == messages) {
                                                messages = new ArrayList<String>(1);
                                            }
                                            messages.add(HeraldMessages.currentGeometryChanged(sLayoutID, layouts[i].getCurrentVideoGeometry()));
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                    }
                } finally {
                    m_WriteLock.unlock();
                }
                if (null != messages) {
                    m_ConferenceMgr.sendClientMessages(iConfID, null, messages.toArray(new String[0]));
                }
            }
        } catch (ConferenceNotFoundException e) {
            // Just ignore this notification - conference is not running
        } catch (Throwable e) {
            LOGGER.log(Level.SEVERE, "Error while processing MCU layout display changed notification", e);
        }
    }

    /**
     * Notifications carrying a participant ID are ignored. Only the frame-title state of the
     * matching layout is tracked, and the client message is sent after the lock is released.
     */
    private void onTOLStateChangedEvent(TOLStateChangedNotification notification) {
        try {
            if (null == notification.getParticipantID()) {
                String sConfGID = notification.getConfGID();
                Meeting meeting = findMeetingByConfGID(sConfGID);
                if (null != meeting) {
                    String sLayoutID = notification.getLayoutID();
                    String sMessage = null;
                    int iConfID = -1;
                    m_WriteLock.lock();
                    try {
                        meeting = m_CachedMeetings.get(meeting.getID());
                        if (null != meeting) {
                            Layout[] layouts = meeting.getVideoLayouts();
                            if (null != layouts) {
                                for (int i = 0; i < layouts.length; i++) {
                                    if (layouts[i].getID().equals(sLayoutID)) {
                                        iConfID = meeting.getConfID();
                                        // Propagate changes to all participants (not just those in the TOL)
                                        boolean bSendMessages = iConfID >= 0 && Layout.VideoRole.Live == layouts[i].getVideoRole();
                                        FrameTitleState frameTitleState = notification.getState();
                                        if (layouts[i].getFrameTitleState() != frameTitleState) {
                                            layouts[i].setFrameTitleState(frameTitleState);
                                            if (bSendMessages) {
                                                sMessage = HeraldMessages.frameTitleStateChanged(sLayoutID, frameTitleState);
                                            }
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    } finally {
                        m_WriteLock.unlock();
                    }
                    if (null != sMessage) {
                        m_ConferenceMgr.sendClientMessages(iConfID, null, new String[] {sMessage});
                    }
                }
            }
        } catch (ConferenceNotFoundException e) {
            // Just ignore this notification - conference is not running
        } catch(Throwable e) {
            LOGGER.log(Level.SEVERE, "Error while processing MCU TOL state changed notification", e);
        }
    }
    
    /**
     * Handles only notifications without a participant ID. Null fields mean no change. The message
     * list exists only for a Live layout of a running conference, so other layouts are updated
     * without messages. The geometry here is a preset type, stored with setCurrentVideoGeometry
     * rather than as an index.
     */
    private void onLayoutParamsSetEvent(LayoutParamsSetNotification notification) {
        try {
            if (null == notification.getParticipantID()) {
                String sConfGID = notification.getConfGID();
                Meeting meeting = findMeetingByConfGID(sConfGID);
                if (null != meeting) {
                    String sLayoutID = notification.getLayoutID();
                    ArrayList<String> messages = null;
                    int iConfID = -1;
                    m_WriteLock.lock();
                    try {
                        meeting = m_CachedMeetings.get(meeting.getID());
                        if (null != meeting) {
                            Layout[] layouts = meeting.getVideoLayouts();
                            if (null != layouts) {
                                for (int i = 0; i < layouts.length; i++) {
                                    if (layouts[i].getID().equals(sLayoutID)) {
                                        iConfID = meeting.getConfID();
                                        // Propagate changes to all participants (not just those in the TOL)
                                        if (iConfID >= 0 && Layout.VideoRole.Live == layouts[i].getVideoRole()) {
                                            messages = new ArrayList<String>(3);
                                        }
                                        DynamicMode dynamicMode = notification.getDynamicMode();
                                        if (null != dynamicMode && layouts[i].getDynamicMode() != dynamicMode) {
                                            layouts[i].setDynamicMode(dynamicMode);
                                            if (null != messages) {
                                                messages.add(HeraldMessages.dynamicModeChanged(sLayoutID, dynamicMode));
                                            }
                                        }
                                        NoSelfSeeMode noSelfSeeMode = notification.getNoSelfSeeMode();
                                        if (null != noSelfSeeMode && layouts[i].getNoSelfSeeMode() != noSelfSeeMode) {
                                            layouts[i].setNoSelfSeeMode(noSelfSeeMode);
                                            if (null != messages) {
                                                messages.add(HeraldMessages.noSelfSeeModeChanged(sLayoutID, noSelfSeeMode));
                                            }
                                        }
                                        Integer videoGeometry = notification.getVideoGeometryPresetType();
                                        if (null != videoGeometry) {
                                            int iVideoGeometry = videoGeometry;
                                            if (layouts[i].getCurrentVideoGeometry() != iVideoGeometry) {
                                                layouts[i].setCurrentVideoGeometry(iVideoGeometry);
                                                if (null != messages) {
                                                    messages.add(HeraldMessages.currentGeometryChanged(sLayoutID, iVideoGeometry));
                                                }
                                            }
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    } finally {
                        m_WriteLock.unlock();
                    }
                    if (null != messages && messages.size() > 0) {
                        m_ConferenceMgr.sendClientMessages(iConfID, null, messages.toArray(new String[0]));
                    }
                }
            }
        } catch (ConferenceNotFoundException e) {
            // Just ignore this notification - conference is not running
        } catch(Throwable e) {
            LOGGER.log(Level.SEVERE, "Error while processing MCU TOL state changed notification", e);
        }
    }
    
    /**
     * Stores the new MCU list and, when a local conference runs, sends it to clients after the
     * lock is released.
     */
    private void onConferenceStructureUpdatedEvent(ConferenceStructureUpdatedNotification notification) {
        try {
            String sConfGID = notification.getConfGID();
            Meeting meeting = findMeetingByConfGID(sConfGID);
            if (null != meeting) {
                MCUInfo[] mcuInfo = (MCUInfo[])notification.getMCUInfo();
                int iConfID = -1;
                m_WriteLock.lock();
                try {
                    meeting = m_CachedMeetings.get(meeting.getID());
                    if (null != meeting) {                        
                        meeting.setMCUInfo(mcuInfo);
                        iConfID = meeting.getConfID();
                    }
                } finally {
                    m_WriteLock.unlock();
                }
                if (iConfID >= 0) {
                    // Propagate changes to all participants
                    m_ConferenceMgr.sendClientMessages(iConfID, null, new String[] {HeraldMessages.mcuList(mcuInfo)});
                }
            }
        } catch(Throwable e) {
            LOGGER.log(Level.SEVERE, "Error while processing Conference Structure Updated notification", e);
        }
    }
    
    /**
     * Only start and stop actions, in any case, are handled. A start for an unknown GID is
     * reported to control as an invalid conference ID, while a stop for one is only logged.
     * startRecording reports its own failures to control before they are logged here.
     */
    private void onRecordRequestEvent(RecordRequestNotification notification) {
        try {
            String sAction = notification.getRecordingAction();
            boolean bStart;
            if ("start".equalsIgnoreCase(sAction)) {
                bStart = true;
            } else if ("stop".equalsIgnoreCase(sAction)) {
                bStart = false;
            } else {
                // Only expect start and stop
                return;
            }
            String sConfGID = notification.getConfGID();
            IMeeting meeting = findMeetingByConfGID(sConfGID);
            if (null != meeting) {
                if (bStart) {
                    startRecording(meeting.getID(), sConfGID, notification.getOrganizationID(), 
                            notification.getUserID(), notification.getOwnerPIN(), notification.getAccessPIN(), false);
                } else {
                    stopRecording(meeting.getID());
                }
            } else if (bStart) {
                sendSetRecordingStatusRequest(null, sConfGID, notification.getOrganizationID(), RecordingStatusCode.ERC_INVALID_CONFERENCE_ID, "No meeting for requested conference ID");
                LOGGER.log(Level.SEVERE, "Cannot start recording - no meeting for MCU conference ID " + sConfGID);
            } else {
                LOGGER.log(Level.WARNING, "Cannot stop recording - there is no longer meeting for MCU conference ID " + sConfGID);
            }
        }  catch(Throwable e) {
            LOGGER.log(Level.SEVERE, "Error while processing Record Request notification", e);
        }
    }
    
    /**
     * Links the recording ID to the meeting, reconfigures a running conference so clients see the
     * recording, then reports RECORDING_STARTED to control even when the meeting is not cached, in
     * which case the GID is null.
     */
    private void onRecordingStartedEvent(RecordingStartedNotification notification) {
        try {
            IRecordedMeeting recording = notification.getRecordingInfo();
            String sMeetingID = recording.getMeetingID();
            String sConfGID = null;
            ConferenceInfo config = null;
            int iConfID = -1;
            m_WriteLock.lock();
            try {
                Meeting meeting = m_CachedMeetings.get(sMeetingID);
                if (null != meeting) {
                    meeting.setRecordingID(recording.getID());
                    sConfGID = meeting.getConfGID();
                    iConfID = meeting.getConfID();
                    if (iConfID >= 0) {
                        config = createConferenceConfig(meeting, meeting.getType(), null, null, false);
                    }
                }
            } finally {
                m_WriteLock.unlock();
            }
            if (null != config) {
                // Propagate changes to all participants
                try {
                    m_ConferenceMgr.configureConference(iConfID, config);
                } catch (ConferenceException e) {
                    LOGGER.log(Level.SEVERE, "Error while notifiying clients that recording has started", e);
                }
            }
            sendSetRecordingStatusRequest(sMeetingID, sConfGID, recording.getOrganizationID(), RecordingStatusCode.RECORDING_STARTED, null);
        }  catch(Throwable e) {
            LOGGER.log(Level.SEVERE, "Error while processing recording started notification", e);
        }
    }
    
    /**
     * When the notification lacks a meeting ID, the meeting is found by its recording ID; the GID
     * and, if missing, the organization come from that meeting. The reason text maps to a status
     * code by name, falling back to internal error.
     */
    private void onRecordingFailedEvent(RecordingFailedNotification notification) {
        try {
            String sMeetingID = notification.getMeetingID();
            String sOrganizationID = notification.getOrganizationID();
            String sConfGID = null;
            m_ReadLock.lock();
            try {
                Meeting meeting = null;
                if (null == sMeetingID) {
                    String sRecordingID = notification.getRecordingID();
                    for (Meeting tmp : m_CachedMeetings.values()) {
                        if (sRecordingID.equals(tmp.getRecordingID())) {
                            meeting = tmp;
                            break;
                        }
                    }
                } else {
                    meeting = m_CachedMeetings.get(sMeetingID);
                }
                if (null != meeting) {
                    sConfGID = meeting.getConfGID();
                    if (null == sOrganizationID) {
                        sOrganizationID = meeting.getOrganizationID();
                    }
                }
            } finally {
                m_ReadLock.unlock();
            }
            sendSetRecordingStatusRequest(sMeetingID, sConfGID, sOrganizationID, translateRecordingFailureReason(notification.getReason()), notification.getDetails());
        }  catch(Throwable e) {
            LOGGER.log(Level.SEVERE, "Error while processing recording started notification", e);
        }
    }
    
    private void onRecordingFinishedEvent(RecordingFinishedNotification notification) {
        try {
            IRecordedMeeting recording = notification.getRecordingInfo();
            // Finishing always notifies control, unlike the recording sync, which clears the state
            // silently.
            onRecordingFinished(recording.getMeetingID(), recording.getOrganizationID(), recording.getRecordingStatusDetails(), true);
        }  catch(Throwable e) {
            LOGGER.log(Level.SEVERE, "Error while processing recording finished notification", e);
        }
    }
    
    //-----------------------------------------------------
    //  Server notification handlers
    //-----------------------------------------------------

    private void onServerConnectedEvent(ServerConnectedNotification notification) {
        try {
            processServerConnectedNotification(notification);
        } catch(Throwable e) {
            LOGGER.log(Level.SEVERE, "Error while processing server connected event", e);
        }
    }
    
    //-----------------------------------------------------
    //  Server-to-server message handlers
    //-----------------------------------------------------
    
    private void onMessageExchangeAvailableEvent(MessageExchangeAvailableNotification notification) {
        // Marks exchange available first so sendMeetingStateMessage really sends, then resends
        // every state still pending under the read lock.
        m_bMessageExchangeAvailable = true;
        m_ReadLock.lock();
        try {
            for (Map<String, MeetingState> states : m_CachedStates.values()) {
                for (MeetingState state : states.values()) {
                    if (state.pending) {
                        sendMeetingStateMessage(state);
                    }
                }
            }
        } catch(Throwable e) {
            LOGGER.log(Level.SEVERE, "Error while processing message exchange available notification", e);
        } finally {
            m_ReadLock.unlock();
        }
    }
    
    private void onMessageExchangeNotAvailableEvent(MessageExchangeNotAvailableNotification notification) {
        m_bMessageExchangeAvailable = false;
    }
    
    /**
     * Merges a StreamingEnabled state from another server. A strictly newer state replaces ours
     * outright. An equal or older one is ignored when older, from the same source as ours, or
     * carrying the same value; otherwise it is accepted only when it disables streaming that is
     * enabled here. Example: ours enabled at 1000 from server A, theirs disabled at 1000 from
     * server B: accepted.
     */
    private void onStreamingEnabledMessage(StreamingEnabledMessage message) {
        String sMeetingID = message.getMeetingID();
        boolean bStreamingEnabled = message.isStreamingEnabled();
        int iLiveConfID = -1;
        int iStreamConfID = -1;
        ConferenceInfo conf = null;
        m_WriteLock.lock();
        try {
            MeetingState streamingState = addMeetingState(sMeetingID, message, true);
            if (null == streamingState) {
                // The same state already exists for this meeting, check the value
                StreamingEnabledMessage existingState = getMeetingState(sMeetingID, "StreamingEnabled");
                if (existingState.getTimestamp() > message.getTimestamp()) {
                    // New message is old - we have already processed a message with a higher timestamp
                    return;
                }
                if (existingState.getSource().equals(message.getSource())) {
                    // This may be update to state that was created by sender and cached, new state can't be newer...
                    return;
                }
                boolean bExistingValue = existingState.isStreamingEnabled();
                if (bStreamingEnabled == bExistingValue) {
                    // State was updated by other server without actually changing the value
                    return;
                }
                if (bExistingValue) {
                    // Other server disabled streaming that is enabled here - accept its state
                    streamingState = addMeetingState(sMeetingID, message, false);
                } else {
                    return;
                }
            }
            // A state received from another server is not resent, so it is never left pending.
            streamingState.pending = false;
            
            Meeting meeting = m_CachedMeetings.get(sMeetingID);
            if (null != meeting) {
                if (bStreamingEnabled != meeting.isStreamingEnabled()) {
                    meeting.setStreamingEnabled(bStreamingEnabled);
                    iStreamConfID = meeting.getStreamConfID();
                    iLiveConfID = meeting.getConfID();
                    if (iLiveConfID >= 0) {
                        // Update CS to notify participants
                        conf = createConferenceConfig(meeting, meeting.getType(), null, null, false);
                    }
                }
            }
        } catch(Throwable e) {
            LOGGER.log(Level.SEVERE, "Error while processing streaming enabled server-to-server message", e);
        } finally {
            // Release the lock before calling CS to prevent a potential deadlock
            // (i.e. CS could callback to meeting manager while waiting for configure conference reply)
            if (iStreamConfID < 0 && null == conf) {
                m_WriteLock.unlock();
            } else {
                // Same downgrade as in enableStreaming: holding the read lock while releasing the
                // write lock keeps writers from removing the meeting during the streaming stop and
                // reconfigure.
                m_ReadLock.lock();
                try {
                    m_WriteLock.unlock();
                    updateStreamingState(sMeetingID, iLiveConfID, conf, iStreamConfID, !bStreamingEnabled);
                } catch(Throwable e) {
                    LOGGER.log(Level.SEVERE, "Error while processing streaming enabled server-to-server message", e);
                } finally {
                    m_ReadLock.unlock();
                }
            }
        }
    }
    
    /**
     * Each flag in the notification selects one cleanup: stop recording, stop and delete the
     * slider session, or stop streaming and delete a separate stream conference. Each runs
     * independently, failures are only logged, and the meeting itself stays cached.
     */
    private void onEmptyMeetingEvent(EmptyMeetingNotification notification) {
        IMeeting meeting = notification.getMeeting();
        if (meeting != null) {
            String sMeetingID = meeting.getID();
            if (notification.isRecording()) {
                try {
                    stopRecording(sMeetingID);
                } catch (Throwable e) {
                    LOGGER.log(Level.SEVERE, "Error while processing empty meeting notification", e);
                }
            }
            
            if (notification.isSliderSession()) {
                ISliderSession session = getExistingSliderSession(sMeetingID);
                if (session != null) {
                    //here we stop the session
                    try {
                        m_SliderMgr.stopSliderSession(session.getID());
                    } catch (SliderException e) {
                        LOGGER.log(Level.SEVERE, "Error stopping the slider session", e);
                    }
                    try {
                        m_SliderMgr.deleteSlideSet(session.getID());
                    } catch (SliderException e) {
                        LOGGER.log(Level.SEVERE, "Error deleting the slider session", e);
                    }
                }
            }
            
            if (notification.isStreaming()) {
                m_ReadLock.lock();
                try {
                    meeting = m_CachedMeetings.get(sMeetingID);
                    if (null != meeting) {
                        updateStreamingState(sMeetingID, meeting.getConfID(), null, meeting.getStreamConfID(), true);
                    }
                } catch (ConferenceException e) {
                    LOGGER.log(Level.SEVERE, "Error when stopping streaming after empty meeting notification", e);
                } finally {
                    m_ReadLock.unlock();
                }
            }
        } else {
            LOGGER.fine("Recieved EmptyMeetingNotification with no meeting specified");
        }
    }
    
    /**
     * Stores an incoming claim only if it beats the one already stored for the same meeting and
     * presenter, so the map holds the best rival claim for the delayed check in updatePresenter.
     */
    private void onSliderSessionStartingMessage(SliderSessionStartingMessage message) {
        m_WriteLock.lock();
        try {

            if (m_SliderStartingMap == null) {
                m_SliderStartingMap = new HashMap<String, SliderSessionStartingMessage>();
            }

            if (getBestSliderStartingMessage(message, false) == message) {
                DebugHelper.writeDebugMessage("[Slider] MeetingID=" + message.getMeetingID() + " - onSliderSessionStartingMessage - entering best message " + 
                        "to m_SliderStartingMap - count=" + message.getLocalParticipants() + " rank=" + message.getSliderRank() + " timestamp=" + 
                        message.getTimestamp() + " source=" + message.getSource());
                m_SliderStartingMap.put(message.getMeetingID() + '_' + message.getPresenterID(), message);
            }
        } finally {
            m_WriteLock.unlock();
        }
    }
    
    
    
    //-----------------------------------------------------
    //  Helper methods
    //-----------------------------------------------------

    private Meeting findMeetingByConfGID(String sConfGID) {
        // Linear scan for the first meeting whose control GID equals the argument. The result is
        // used after the read lock is released, so callers that change it re-fetch it by ID under
        // the write lock.
        m_ReadLock.lock();
        try {
            for (Meeting meeting : m_CachedMeetings.values()) {
                if (sConfGID.equals(meeting.getConfGID())) {
                    return meeting;
                }
            }
        } finally {
            m_ReadLock.unlock();
        }
        return null;
    }

    /**
     * Refreshes a meeting from conference control. Callers hold the write lock or own a meeting
     * not yet cached, since fields, the ID and the local conference config change here. On create,
     * a differing control dial number becomes the meeting ID and the old ID a dial string; later
     * refreshes only add the number as a dial string. A missing conference outside creation
     * triggers deleteEmptyMeeting with the GID marked terminated.
     */
    private void updateMeetingConfig(IConferenceControl confControl, Meeting meeting, boolean bOnCreate) throws ConferenceException, MeetingException {
        String sMeetingID = meeting.getID();
        String sConfGID = meeting.getConfGID();
        IConference config = retrieveMCUConferenceConfig(confControl, sConfGID, meeting, bOnCreate);
        if (null != config) {
            sConfGID = config.getConfGID();
            meeting.setConfGID(sConfGID); // In case it was NULL
            String sConfNumber = config.getDialNumber();
            // Example on create: asked for 1234, control reports 801234, so the meeting becomes
            // 801234 with 1234 as a dial string, and the cache key used by getMeeting is 801234.
            if (!sConfNumber.equals(sMeetingID)) {
                if (bOnCreate) {
                    meeting.setID(sConfNumber);
                    meeting.addDialString(sMeetingID);
                    DebugHelper.writeDebugMessage("[Meetings DB] MeetingID=" + meeting.getID() + " - updateMeetingConfig: ADDING sMeetingID " + sMeetingID + " as dial string");
                    sMeetingID = sConfNumber;
                } else if (!meeting.hasDialString(sConfNumber)) {
                    meeting.addDialString(sConfNumber);
                    DebugHelper.writeDebugMessage("[Meetings DB] MeetingID=" + meeting.getID() + " - updateMeetingConfig: ADDING sConfNumber " + sConfNumber + " as dial string");
                }
            }
            meeting.setName(normalizeConfName(sConfNumber, config.getName()));
            meeting.setMaxCallRate(config.getMaxCallRate());
            // Protection flags are only raised here; a conference reported without protection
            // leaves earlier flags and PINs in place.
            if (config.isPasswordProtected()) {
                meeting.setPasswordProtected(true);
                String sPwd = config.getPassword();
                if (null != sPwd) {
                    meeting.setParticipantPIN(sPwd.toCharArray());
                }
            }
            if (config.isModeratorProtected()) {
                meeting.setModeratorProtected(true);
                String sPIN = config.getModeratorPIN();
                if (null != sPIN)
                    meeting.setLeaderPIN(sPIN.toCharArray());
            }
            String sServicePrefix = config.getServicePrefix();
            meeting.setServicePrefix(sServicePrefix);
            meeting.setWaitingRoom(config.isWaitingRoom());
            meeting.setLocked(config.isLocked());
            meeting.setVideoLayouts(config.getVideoLayouts());
            meeting.setLPPOn(config.isLPPOn());
            boolean bRecordingAllowed;
            boolean bStreamingAllowed;
            boolean bStreamingEnabled;
            // Recording is allowed when a Recording capability exists; streaming is allowed when a
            // streaming capability exists and enabled when its value reads true. No capabilities
            // at all means neither.
            ICapabilities capabilities = config.getCapabilities();
            if (null != capabilities) {
                ICapability capability = capabilities.getCapability("Recording");
                bRecordingAllowed = null != capability;
                capability = capabilities.getCapability("streaming");
                if (null != capability) {
                    bStreamingAllowed = true;
                    String sValue = capability.getValue();
                    bStreamingEnabled = null != sValue ? StringUtils.getBooleanFromString(sValue) : false;
                } else {
                    bStreamingAllowed = false;
                    bStreamingEnabled = false;
                }
            } else {
                bRecordingAllowed = false;
                bStreamingAllowed = false;
                bStreamingEnabled = false;
            }
            meeting.setRecordingAllowed(bRecordingAllowed & m_bRecordingEnabled);
            meeting.setStreamingAllowed(bStreamingAllowed);
            // If streaming state exists, it takes precedence over the value from conference control
            if (null != getMeetingState(sMeetingID, "StreamingEnabled")) {
                bStreamingEnabled = false;
            }
            if (config instanceof ICMConference) {
                ICMConference icmConf = (ICMConference)config;
                meeting.setOrganizationID(icmConf.getOrganizationID());
                meeting.setOwnerID(icmConf.getOwnerID());
                if (bRecordingAllowed) {
                    meeting.setMaxRecordingDuration(icmConf.getRecordingDuration());
                    meeting.setRecordingRate(icmConf.getRecordingRate());
                }
                meeting.setOneTimePINRequired(icmConf.isOneTimePINRequired());
                meeting.setVirtualRoom(icmConf.isVirtualRoom());
                meeting.setMaxCallRate(icmConf.getMaxBandwidth());
                meeting.setMCUInfo(icmConf.getMCUInfo());
                // An audio-only conference turns content and video off, but nothing here turns
                // them back on.
                if (icmConf.isAudioOnly()) {
                    meeting.setContentEnabled(false);
                    meeting.setVideoEnabled(false);
                }
            } else {
                meeting.setMCUInfo(buildMCUInfo((ISCOPIAControl)confControl));
            }
            int iConfID = meeting.getConfID();
            if (iConfID < 0) {
                if (bStreamingEnabled) {
                    meeting.setStreamingEnabled(true);
                }
            } else {
                m_ConferenceMgr.configureConference(iConfID, createConferenceConfig(meeting, meeting.getType(), meeting.getE164(), null, false));
            }
        } else if (!bOnCreate) {
            deleteEmptyMeeting(sMeetingID, -1, sConfGID);
        }
    }

    /**
     * Returns null for system-generated names, the literal NULL, and names equal to the meeting
     * ID, so startRecording falls back to the meeting ID as recording name.
     */
    private String normalizeConfName(String sMeetingID, String sConfName) {
        // System-created conference names are not used as meeting names
        if (null != sConfName) {
            if (sConfName.equals("Ad hoc meeting") || sConfName.equals("Ad-hoc meeting") || sConfName.startsWith("EP initiated Call") ||
                    sConfName.equals("Ad-hoc conference") || sConfName.equals("NULL") || sConfName.equals(sMeetingID)) {
                sConfName = null;
            }   
        } else {
            sConfName = null;
        }
        return sConfName;
    }
    
    /**
     * Validates and starts a recording; every failure is reported to control through
     * sendSetRecordingStatusRequest and then thrown. The checks run in this order: a recording
     * server exists, the meeting is cached, recording is allowed, and an owner ID or owner PIN is
     * known.
     */
    private void startRecording(String sMeetingID, String sConfGID, String sOrgID, String sUserID, String sOwnerPIN, String sAccessPIN, boolean bStripPrefix) throws MeetingException {
        boolean bHasRecorder;
        try {
            bHasRecorder = !m_ServerPool.listServers(IServer.Type.RECORDING).isEmpty();
        } catch (ServerPoolException e) {
            sendSetRecordingStatusRequest(sMeetingID, sConfGID, sOrgID, RecordingStatusCode.ERC_INTERNAL_ERROR, "Cannot retrieve list of recording servers");
            throw new MeetingException("Cannot retrieve list of recording servers", e);
        }
        if (bHasRecorder) {
            m_ReadLock.lock();
            Meeting meeting;
            try {
                meeting = m_CachedMeetings.get(sMeetingID);
            } finally {
                m_ReadLock.unlock();
            }
            if (null != meeting) {
                if (meeting.isRecordingAllowed()) {
                    String sServicePrefix = meeting.getServicePrefix();
                    String sDisplayMeetingID;
                    // Example with bStripPrefix: meeting 801234 with service prefix 80 is shown as
                    // 1234, while the full ID still addresses the recording.
                    if (bStripPrefix && null != sServicePrefix && sMeetingID.startsWith(sServicePrefix)) {
                        sDisplayMeetingID = sMeetingID.substring(sServicePrefix.length());
                    } else {
                        sDisplayMeetingID = sMeetingID;
                    }
                    String sRecordingName = meeting.getName();
                    if (null == sRecordingName) {
                        sRecordingName = sDisplayMeetingID;
                    }
                    String sOrganizationID = null != sOrgID ? sOrgID : meeting.getOrganizationID();
                    String sOwnerID = null != sUserID ? sUserID : meeting.getOwnerID();
                    char[] accessPIN = null != sAccessPIN ? sAccessPIN.toCharArray() : meeting.getParticipantPIN();
                    char[] ownerPIN = null != sOwnerPIN ? sOwnerPIN.toCharArray() : meeting.getLeaderPIN();
                    // The owner ID falls back to the meeting's owner, but the owner PIN test uses
                    // only the request's value, so a stored leader PIN alone does not satisfy this
                    // check.
                    if (null == sOwnerID && null == sOwnerPIN) {
                        sendSetRecordingStatusRequest(sMeetingID, sConfGID, sOrgID, RecordingStatusCode.ERC_NO_RECORDING_OWNER, "No recording owner information provided in the request");
                        throw new MeetingException("Cannot start recording for meeting " + sMeetingID +  " - no recording owner information provided");
                    }
                    int iMaxRecordingDuration = meeting.getMaxRecordingDuration();
                    int iRecordingRate = meeting.getRecordingRate();
                    // A rate of zero or less means undefined; a positive rate is mapped through
                    // RecordingRate.getByRateInt.
                    RecordingRate recordingRate = iRecordingRate > 0 ? RecordingRate.getByRateInt(iRecordingRate) : RecordingRate.RATE_UNDEFINED;
                    // Visibility comes from the recording section's recordingprivatebydefault
                    // setting and is public when the setting is absent.
                    boolean bRecordingPrivate = m_Settings.getPropertyAsBoolean("recording", "recordingprivatebydefault", false);
                    RecordingVisibility recordingVisibility = bRecordingPrivate ? RecordingVisibility.PRIVATE : RecordingVisibility.PUBLIC;
                    try {
                        DebugHelper.writeDebugMessage("[Recording] MeetingID=" + sMeetingID + " - calling startRecording: " +sRecordingName );
                        m_RecordingMgr.startRecording(sMeetingID, sDisplayMeetingID, sRecordingName, null, 
                                sOrganizationID, sOwnerID, iMaxRecordingDuration, recordingRate, recordingVisibility, 
                                null, accessPIN, ownerPIN, accessPIN);
                    } catch (RecordedMeetingException e) {
                        sendSetRecordingStatusRequest(sMeetingID, sConfGID, sOrganizationID, translateRecordingFailureReason(e), e.getMessage());
                        throw new MeetingException("Error when trying to start recording for meeting " + sMeetingID, e);
                    }
                } else {
                    sendSetRecordingStatusRequest(sMeetingID, sConfGID, sOrgID, RecordingStatusCode.ERC_RECORDING_IS_NOT_ALLOWED, "Recording is not allowed based on user or meeting policies");
                    throw new MeetingException("Cannot start recording - recording is not allowed for meeting " + sMeetingID);
                }
            } else {
                sendSetRecordingStatusRequest(sMeetingID, sConfGID, sOrgID, RecordingStatusCode.ERC_INVALID_CONFERENCE_ID, "No MCU conference for requested meeting");
                throw new MeetingNotFoundException("Cannot start recording - MCU conference for meeting " + sMeetingID +  " is not running");
            }
        } else {
            sendSetRecordingStatusRequest(sMeetingID, sConfGID, sOrgID, RecordingStatusCode.ERC_NO_RECORDER, "No recording server configured");
            throw new MeetingException("Cannot start recording - no recording server configured");
        }
    }
    
    /**
     * Asks the recorder to stop only when it reports the recording as running; a meeting without a
     * recording ID is left alone. The recording ID is not cleared here; onRecordingFinished clears
     * it later.
     */
    private void stopRecording(String sMeetingID) throws MeetingException {
        boolean bHasRecorder;
        try {
            bHasRecorder = !m_ServerPool.listServers(IServer.Type.RECORDING).isEmpty();
        } catch (ServerPoolException e) {
            throw new MeetingException("Error while retrieving recorder info", e);
        }
        if (bHasRecorder) {
            m_ReadLock.lock();
            Meeting meeting;
            try {
                meeting = m_CachedMeetings.get(sMeetingID);
            } finally {
                m_ReadLock.unlock();
            }
            if (null != meeting) {
                String sRecordingID = meeting.getRecordingID();
                if (sRecordingID != null) {
                    try {
                        IRecordedMeeting rm = m_RecordingMgr.getRecordingInfo(sRecordingID);
                        if (rm != null && rm.getRecordingStatus() == RecordingStatus.RECORDING) {
                            m_RecordingMgr.stopRecording(sRecordingID);
                        }
                    } catch (RecordedMeetingException e) {
                        throw new MeetingException("Error when trying to stop recording for meeting " + sMeetingID, e);
                    }
                }
            } else {
                throw new MeetingNotFoundException("Cannot stop recording - MCU conference for meeting " + sMeetingID +  " is not running");
            }
        } else {
            throw new MeetingException("Cannot stop recording - no recording server configured");
        }
    }

    /**
     * Takes a snapshot of the IDs and re-reads each meeting separately, so recording-server calls
     * run without any lock held. A recording unknown to the recorder or no longer RECORDING is
     * closed through onRecordingFinished without notifying control.
     */
    private void synchronizeRecordingState() {
        m_ReadLock.lock();
        ArrayList<String> meetingIDs;
        try {
            meetingIDs = new ArrayList<String>(m_CachedMeetings.keySet());
        } finally {
            m_ReadLock.unlock();
        }
        for (String meetingID : meetingIDs) {
            m_ReadLock.lock();
            Meeting meeting;
            try {
                meeting = m_CachedMeetings.get(meetingID);
            } finally {
                m_ReadLock.unlock();
            }
            // Meeting still exists
            if (null != meeting) {
                String sRecordingID = meeting.getRecordingID();
                if (null != sRecordingID) {
                    try {
                        IRecordedMeeting recording = m_RecordingMgr.getRecordingInfo(sRecordingID);
                        String sOrganizationID = null;
                        String sReason = null;
                        if (null != recording) {
                            if (recording.getRecordingStatus() == RecordingStatus.RECORDING) {
                                // Recording is running, check the next one
                                continue;
                            }
                            sOrganizationID = recording.getOrganizationID();
                            sReason = recording.getRecordingStatusDetails();
                        }
                        onRecordingFinished(meetingID, sOrganizationID, sReason, false);
                    } catch (Throwable e) {
                        LOGGER.log(Level.SEVERE, "Error while synchronizing recording state", e);
                    }
                }
            }
        }
    }
    
    /**
     * Describes the control server itself as a one-entry MCU list: host from its address and
     * version when readable; null when the address is unknown.
     */
    private MCUInfo[] buildMCUInfo(ISCOPIAControl serverControl) {
        NetAddress address = serverControl.getServerAddress();
        if (null != address) {
            MCUInfo mcu = new MCUInfo();
            mcu.setAddress(address.getHost());
            try {
                mcu.setVersion(serverControl.getServerVersion());
            } catch (ServerControlException e) {
                // This is not critical data, so we will just omit it in error case
                LOGGER.log(Level.WARNING, "Could not retrieve server version", e);
            }
            return new MCUInfo[] {mcu};
        }
        return null;
    }

    //--------------------------------------------------------
    //  Server message exchange helper methods
    //--------------------------------------------------------
    
    private MeetingState addMeetingState(String sMeetingID, ServerMessage message, boolean bCheckTimestamp) {
        // Stores the message as the meeting's state under its state ID and returns the new
        // wrapper, which starts pending. With bCheckTimestamp a state not strictly newer than the
        // cached one is refused with null, so a cached 1000 refuses a new 1000; without it the
        // cached state is replaced. Callers hold the write lock.
        String sStateID = message.getState().getID();
        Map<String, MeetingState> states = m_CachedStates.get(sMeetingID);
        if (null != states) {
            if (bCheckTimestamp) {
                MeetingState old = states.get(sStateID);
                if (null != old) {
                    if (message.getTimestamp() > old.message.getTimestamp()) {
                        // Timestamp is newer, we will replace the state below
                    } else {
                        // We shouldn't overwrite newer state or the one that has the same timestamp
                        return null;
                    }
                }    
            }
        } else {
            states = new HashMap<String, MeetingState>();
            m_CachedStates.put(sMeetingID, states);
        }
        MeetingState state = new MeetingState(message);
        states.put(sStateID, state);
        return state;
    }

    /**
     * The cast is unchecked: the caller's target type decides, and a cached message of another
     * class fails with ClassCastException at the caller's assignment.
     */
    @SuppressWarnings("unchecked")
    private <V extends ServerMessage> V getMeetingState(String meetingID, String stateID) {
        Map<String, MeetingState> states = m_CachedStates.get(meetingID);
        if (null != states) {
            MeetingState state = states.get(stateID);
            if (null != state) {
                return (V)state.message;
            }
        }
        return null;
    }

    /**
     * Called with the write lock held, right after the meeting is removed from the cache.
     */
    private void clearMeetingStates(String meetingID) {
        m_CachedStates.remove(meetingID);
    }

    /**
     * Sends only while exchange is available and clears pending only after a successful send;
     * otherwise the state stays pending for onMessageExchangeAvailableEvent. Errors are logged,
     * never thrown.
     */
    private void sendMeetingStateMessage(MeetingState state) {
        try {
            if (m_bMessageExchangeAvailable) {
                m_MessageExchangeMgr.sendMessage(state.message);
                state.pending = false;
            }
        } catch(Throwable e) {
            LOGGER.log(Level.SEVERE, "Could not send server-to-server streaming enabled message", e);
        }
    }
    
    /**
     * On stop, streaming is stopped and a stream conference separate from the live one is deleted,
     * both failures only logged; then the live conference is reconfigured when a config is given,
     * and that failure is thrown to the caller.
     */
    private void updateStreamingState(String sMeetingID, int iLiveConfID, IConferenceInfo conf, int iStreamConfID, boolean bStopStreaming) throws ConferenceException {
        if (bStopStreaming) {
            try {
                m_StreamingMgr.stopStreaming(sMeetingID, true);
            } catch (StreamingException e) {
                LOGGER.log(Level.SEVERE, "Error when trying to stop streaming - probably connection is down. Will synchronize later...", e);
            }
            if (iStreamConfID >= 0 && iStreamConfID != iLiveConfID) {
                try {
                    m_ConferenceMgr.deleteConference(iStreamConfID);
                } catch (ConferenceNotFoundException e) {
                    // Already deleted, it doesn't matter...
                } catch (ConferenceException e) {
                    LOGGER.log(Level.SEVERE, "Error when trying to delete streaming conference. Will synchronize later...", e);
                }
            }
        }
        if (null != conf) {
            m_ConferenceMgr.configureConference(iLiveConfID, conf);
        }
    }
    
    /**
     * Reports recording status only when conference control is an ICMControl; other control types
     * receive nothing. The request runs on a new thread so the caller does not wait; if the thread
     * cannot be started it is sent synchronously. Errors are logged.
     */
    private void sendSetRecordingStatusRequest(final String sMeetingID, final String sConfGID, final String sOrgID, final RecordingStatusCode statusCode, final String sDetails) {
        try {
            final IConferenceControl control = m_ServerPool.getConferenceControl();
            if (null != control && control instanceof ICMControl) {
                try {
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                ((ICMControl)control).sendSetRecordingStatusRequest(sMeetingID, sConfGID, sOrgID, statusCode, sDetails);    
                            } catch (Throwable e) {
                                Logger.getLogger(getClass().getPackage().getName()).log(Level.SEVERE, "Error while sending SetRecordingStatusRequest", e);
                            }
                        }}, "SendSetRecordingStatusRequest").start();
                } catch (RuntimeException e) {
                    // Thread could not be started - send the request synchronously
                    ((ICMControl)control).sendSetRecordingStatusRequest(sMeetingID, sConfGID, sOrgID, statusCode, sDetails);
                }
            }
        } catch (Throwable e) {
            Logger.getLogger(getClass().getPackage().getName()).log(Level.SEVERE, "Error while sending SetRecordingStatusRequest", e);
        }
    }

    /**
     * Maps recorder exceptions to status codes by class; any unlisted class gives
     * ERC_INTERNAL_ERROR.
     */
    private RecordingStatusCode translateRecordingFailureReason(RecordedMeetingException error) {
        if (error instanceof RecorderNotAvailableException) {
            return RecordingStatusCode.ERC_RECORDER_IS_DOWN;
        } else if (error instanceof RecorderLicenseMissingException) {
            return RecordingStatusCode.ERC_NO_RECORDING_LICENSE;
        } else if (error instanceof NotEnoughDiskSpaceException) {
            return RecordingStatusCode.ERC_NOT_ENOUGH_DISK_SPACE;
        } else if (error instanceof MaxDiskSpaceReachedException) {
            return RecordingStatusCode.ERC_STORAGE_CAPACITY_LIMIT_REACHED;
        } else if (error instanceof RecordingLimitExceededException) {
            return RecordingStatusCode.ERC_RECORDINGS_IN_PROGRESS_LIMIT_REACHED;
        } else if (error instanceof NoConferencePortsAvailableException) {
            return RecordingStatusCode.ERC_NO_CONFERENCE_PORTS_AVAILABLE;
        } else if (error instanceof InvalidConferenceIDException) {
            return RecordingStatusCode.ERC_INVALID_CONFERENCE_ID;
        } else if (error instanceof InvalidConferencePasswordException) {
            return RecordingStatusCode.ERC_INVALID_CONFERENCE_PASSWORD;
        } else if (error instanceof LockedConferenceException) {
            return RecordingStatusCode.ERC_CONFERENCE_IS_LOCKED;
        } else if (error instanceof RecordingAlreadyInProgressException) {
            return RecordingStatusCode.ERC_RECORDING_IS_ALREADY_IN_PROGRESS;
        } 
        return RecordingStatusCode.ERC_INTERNAL_ERROR;
    }

    /**
     * Builds the constant name as ERC_ plus the reason, so RECORDER_IS_DOWN gives
     * ERC_RECORDER_IS_DOWN; an unknown reason, or null, which becomes ERC_null, falls back to
     * ERC_INTERNAL_ERROR.
     */
    private RecordingStatusCode translateRecordingFailureReason(String sReason) {
        try {
            return RecordingStatusCode.valueOf("ERC_" + sReason);
        }
        catch (IllegalArgumentException e) {
            return RecordingStatusCode.ERC_INTERNAL_ERROR;
        }
    }
}
