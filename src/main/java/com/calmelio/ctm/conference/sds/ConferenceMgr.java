/*
 * Keeps the table of Conference Server (CS) conferences owned by this system and handles every
 * request on it: creating and deleting conferences, with optional H.323 cascade or streaming
 * gateways, admitting callers against port and license limits, pushing configuration and herald
 * messages to clients, and rebuilding the table when a CS reconnects. Public requests and CS
 * notifications, which arrive through onEvent, share one map guarded by a read/write lock. Methods
 * that change the map downgrade to the read lock before they dispatch ConferenceNotification
 * events to listeners. The setters for settings, license, event manager, server pool and system ID
 * must run before init, which subscribes to server events. Callers that need a cascade channel
 * block on the conference object until a callout or join event stores its status.
 */
package com.calmelio.ctm.conference.sds;

import com.calmelio.ctm.conference.CallStatus;
import com.calmelio.ctm.conference.CallType;
import com.calmelio.ctm.conference.Capability;
import com.calmelio.ctm.conference.ICallStatus;
import com.calmelio.ctm.conference.ICapabilities;
import com.calmelio.ctm.conference.ICapability;
import com.calmelio.ctm.conference.IConference;
import com.calmelio.ctm.conference.IConferenceControl;
import com.calmelio.ctm.conference.IConferenceMgr;
import com.calmelio.ctm.conference.IParticipant;
import com.calmelio.ctm.conference.Participant;
import com.calmelio.ctm.conference.VendorInfo;
import com.calmelio.ctm.conference.errors.ConferenceAlreadyExistException;
import com.calmelio.ctm.conference.errors.ConferenceCascadeFailedException;
import com.calmelio.ctm.conference.errors.ConferenceException;
import com.calmelio.ctm.conference.errors.ConferenceLicenseExceededException;
import com.calmelio.ctm.conference.errors.ConferenceNotFoundException;
import com.calmelio.ctm.conference.errors.ConferenceTypeException;
import com.calmelio.ctm.conference.errors.MCUVersionNotSupportedException;
import com.calmelio.ctm.conference.errors.PortsLimitException;
import com.calmelio.ctm.conference.notifications.ConferenceCascadeEmptyNotification;
import com.calmelio.ctm.conference.notifications.ConferenceCascadedNotification;
import com.calmelio.ctm.conference.notifications.ConferenceEmptyNotification;
import com.calmelio.ctm.conference.notifications.ConferenceNotification;
import com.calmelio.ctm.conference.notifications.ConferenceStartedNotification;
import com.calmelio.ctm.conference.notifications.ConferenceStoppedNotification;
import com.calmelio.ctm.core.events.AbstractEventSource;
import com.calmelio.ctm.core.events.EventListener;
import com.calmelio.ctm.core.events.EventMgr;
import com.calmelio.ctm.core.settings.ISettingsMgr;
import com.calmelio.ctm.cs.telnet.TelnetCommands;
import com.calmelio.ctm.cs.telnet.TelnetResponses;
import com.calmelio.ctm.license.ILicenseMgr;
import com.calmelio.ctm.license.errors.LicenseException;
import com.calmelio.ctm.net.NetAddress;
import com.calmelio.ctm.servers.IServer;
import com.calmelio.ctm.servers.IServerControl;
import com.calmelio.ctm.servers.IServerPool;
import com.calmelio.ctm.servers.cs.CSUtils;
import com.calmelio.ctm.servers.cs.ICSControl;
import com.calmelio.ctm.servers.cs.IConferenceServer;
import com.calmelio.ctm.servers.cs.notifications.CSCalloutStatusChangedNotification;
import com.calmelio.ctm.servers.cs.notifications.CSClientEventNotification;
import com.calmelio.ctm.servers.cs.notifications.CSClientJoinedNotification;
import com.calmelio.ctm.servers.cs.notifications.CSClientLeftNotification;
import com.calmelio.ctm.servers.cs.notifications.CSClientMediaCapabilitiesNotification;
import com.calmelio.ctm.servers.cs.notifications.CSClientMediaEnabledNotification;
import com.calmelio.ctm.servers.cs.notifications.CSConferenceCascadedNotification;
import com.calmelio.ctm.servers.cs.notifications.CSConferenceEventNotification;
import com.calmelio.ctm.servers.cs.notifications.CSConferenceTerminatedNotification;
import com.calmelio.ctm.servers.errors.ServerControlException;
import com.calmelio.ctm.servers.errors.ServerPoolException;
import com.calmelio.ctm.servers.notifications.ServerConnectedNotification;
import com.calmelio.ctm.streaming.IStreamMedia;
import com.calmelio.ctm.streaming.StreamMedia;
import com.calmelio.ctm.util.ConferenceHelper;
import com.calmelio.ctm.util.StringUtils;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Conference manager
 */
public class ConferenceMgr extends AbstractEventSource implements IConferenceMgr, EventListener<Object> {
    /**
     * The logger is named after the package, not the class. Only the notification handlers use it,
     * because they log their errors instead of throwing them back to the event manager.
     */
    private final Logger LOGGER = Logger.getLogger(this.getClass().getPackage().getName());
    
    private ISettingsMgr                    m_Settings;
    private EventMgr                        m_EventMgr;
    private ILicenseMgr                     m_LicenseMgr;
    private IServerPool                     m_ServerPool;
    /**
     * Conference table keyed by conference ID. It holds the conferences this manager created or
     * adopted from a reconnected CS. Entries are added and removed only while m_WriteLock is held,
     * and reads take m_ReadLock. The paired HTTP streaming conference made in createConference is
     * never stored here.
     */
    private Map<Integer, ConferenceInfo>    m_Conferences;
    /**
     * Suffix that isOurConference looks for in CS conference names when a server reconnects. init
     * rejects a null value.
     */
    private String                          m_sSystemID;
    /**
     * Lowest cascaded MCU version allowed for "MobileClient" callers in dialInRequest. A null
     * value turns the check off.
     */
    private String                          m_sMinMCUVersionForMobile = "7.5";
    /**
     * Last ID returned by getNextConferenceID. It starts at 0, so the first ID is 1.
     * onServerConnectedEvent raises it past adopted IDs, so new conferences continue above them.
     */
    private int                             m_iLastConferenceID;
    /**
     * Wait for a cascade channel, in milliseconds (30000 is 30 seconds). Zero turns off both the
     * wait in checkCascadeChannel and the callout-status subscription in init.
     */
    private int                             m_iTimeout = 30000;
    
    /**
     * Both views come from one ReentrantReadWriteLock. The dispatch code relies on its downgrade
     * rule: a thread holding the write lock may take the read lock and then drop the write lock. A
     * thread that holds only the read lock can never acquire the write lock.
     */
    private final ReentrantReadWriteLock.ReadLock   m_ReadLock;
    private final ReentrantReadWriteLock.WriteLock  m_WriteLock;
    
    /**
     * When true, a dial number that StringUtils.isValidIP accepts becomes the H.323 destination of
     * an MCU conference as is, with no gatekeeper or MCU prefix.
     */
    private boolean                         m_bAllowIPCalls;
    /**
     * Turns on codec and rate selection for the gateway in createConference, is passed to
     * activateGatewayMode, and, with a positive timeout, turns on the cascade wait in
     * checkCascadeChannel.
     */
    private boolean                         m_bCascade = true;
    private boolean                         m_bCascadeXML = true;
    /**
     * When on, createConference passes m_iMagicPortCallRate to the gateway and turns off
     * high-definition cascade for conferences that are not streaming-only.
     */
    private boolean                         m_bMagicPort = true;
    private int                             m_iMagicPortCallRate = 384;
    
    /**
     * IDs of the live conference and of its paired HTTP streaming conference; -1 means no pair.
     * createConference builds a pair only while the second ID is negative, so at most one pair
     * exists at a time.
     */
    private int                             m_iHTTPStreamConfID1 = -1;
    private int                             m_iHTTPStreamConfID2 = -1;
    /**
     * Read from settings in init. Null means no HTTP streaming pair is ever created.
     */
    private String                          m_sHTTPStreamingServer;

    /**
     * Default constructor
     */
    public ConferenceMgr() {
        ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
        m_ReadLock = lock.readLock();
        m_WriteLock = lock.writeLock();

        // A plain HashMap with no synchronization of its own, so every access to it below happens
        // under m_ReadLock or m_WriteLock.
        m_Conferences = new HashMap<Integer, ConferenceInfo>();
    }


    /**
     * Sets interface to settings manager
     *
     * @param settings interface to settings manager
     */
    public void setSettingMgr(ISettingsMgr settings) {
        m_Settings = settings;
    }

    /**
     * Sets interface to license manager
     *
     * @param licenseMgr interface to license manager
     */
    public void setLicenseMgr(ILicenseMgr licenseMgr) {
        m_LicenseMgr = licenseMgr;
    }

    /**
     * Sets interface to event manager
     *
     * @param eventMgr interface to event manager
     */
    public void setEventMgr(EventMgr eventMgr) {
        m_EventMgr = eventMgr;
    }

    /**
     * Sets interface to server pool
     *
     * @param serverPool interface to server pool
     */
    public void setServerPool(IServerPool serverPool) {
        m_ServerPool = serverPool;
    }

    /**
     * Sets system ID used to recognize conferences owned by this object
     *
     * @param sSystemID system ID
     */
    public void setSystemID(String sSystemID) {
        m_sSystemID = sSystemID;
    }

    /**
     * Sets cascade channel timeout in seconds
     *
     * @param iSeconds timeout in seconds
     */
    public void setTimeout(int iSeconds) {
        // Converts seconds to milliseconds: 45 gives 45000, and 0 or a negative value gives 0,
        // which turns off the cascade wait. init reads this value to decide its subscriptions, so
        // set it first.
        m_iTimeout = iSeconds > 0 ? iSeconds * 1000 : 0;
    }

    /**
     * Allow IP calls
     *
     * @param bAllow true to allow IP calls
     */
    public void setAllowIPCalls(boolean bAllow) {
        m_bAllowIPCalls = bAllow;
    }

    /**
     * Enables cascade mode for MCU calls
     *
     * @param bCascade true to cascade MCU calls, false otherwise
     */
    public void setCascade(boolean bCascade) {
        m_bCascade = bCascade;
    }

    /**
     * Sets XML flag passed on cascade channel activation
     *
     * @param bCascadeXML true to enable XML for cascade channel, false otherwise
     */
    public void setCascadeXML(boolean bCascadeXML) {
        m_bCascadeXML = bCascadeXML;
    }

    /**
     * Enables "magic port" mode for cascade channel
     *
     * @param bMagicPort true to enable "magic port" mode, false otherwise
     */
    public void setMagicPort(boolean bMagicPort) {
        m_bMagicPort = bMagicPort;
    }

    /**
     * Sets call rate for "magic port" cascade channel in Kbps
     *
     * @param iKbps call rate in Kbps
     */
    public void setMagicPortCallRate(int iKbps) {
        // A non-positive rate falls back to the 384 Kbps default: 0 gives 384, while 512 is kept.
        m_iMagicPortCallRate = iKbps > 0 ? iKbps : 384;
    }

    /**
     * Sets minimal MCU version for mobile calls
     *
     * @param sVersion MCU version
     */
    public void setMinMCUVersionForMobile(String sVersion) {
        m_sMinMCUVersionForMobile = sVersion;
    }

    /**
     * Conference manager initialization
     *
     * @throws ConferenceException if event subscription fails
     */
    public void init() throws ConferenceException {
        // Each dependency is checked in turn. A missing one raises an unchecked
        // IllegalStateException rather than a ConferenceException, and it is raised before any
        // subscription is made.
        if (null == m_Settings) {
            throw new IllegalStateException("Illegal state: interface to setting manager must be set before initialization"); 
        }
        if (null == m_LicenseMgr) {
            throw new IllegalStateException("Illegal state: interface to license manager must be set before initialization"); 
        }
        if (null == m_EventMgr) {
            throw new IllegalStateException("Illegal state: interface to event manager must be set before initialization"); 
        }
        if (null == m_ServerPool) {
            throw new IllegalStateException("Illegal state: interface to server pool must be set before initialization"); 
        }
        if (null == m_sSystemID) {
            throw new IllegalStateException("Illegal state: system ID must be set before initialization"); 
        }

        try {
            m_EventMgr.addEventListener(this, ServerConnectedNotification.class);

            m_EventMgr.addEventListener(this, CSConferenceEventNotification.class);
            m_EventMgr.addEventListener(this, CSClientEventNotification.class);

            // Callout status events only feed the cascade wait, so they are subscribed only when
            // cascading is on and a timeout exists. Changing setCascade or setTimeout after init
            // neither adds nor drops this subscription.
            if (m_bCascade && m_iTimeout > 0) {
                m_EventMgr.addEventListener(this, CSCalloutStatusChangedNotification.class);
            }

            // Registering as a source lets other components subscribe to the
            // ConferenceNotification types that isNotificationAvailable accepts. On such a
            // subscription, onEventListenerAdded replays the current conferences.
            m_EventMgr.addEventSource(this);
        }
        catch (Throwable e) {
            throw new ConferenceException("Could not initialize conference manager", e);
        }

        // Read once. A later change to this setting takes effect only if init runs again.
        m_sHTTPStreamingServer = m_Settings.getProperty("streamingmgr", "httpstreamingserver", null);
    }

    /**
     * Conference manager cleanup
     */
    public void cleanup() {
        // The null check lets cleanup run twice or before init. Setting m_EventMgr to null makes a
        // second call skip unsubscription.
        if (null != m_EventMgr) {
            m_EventMgr.removeEventListener(this);
            m_EventMgr.removeEventSource(this);
            removeAllEventListeners();
            m_EventMgr = null;
        }

        // The table is emptied without dispatching ConferenceStoppedNotification and without
        // terminating the conferences on the CS.
        m_WriteLock.lock();
        try {
            m_Conferences.clear();
        }
        finally {
            m_WriteLock.unlock();
        }
    }

    /**
     * Sends updated conference configuration to Conference Server
     *
     * @param iConfID conference ID
     * @param newConfig conference configuration
     *
     * @throws ConferenceException on Conference Server request errors
     */
    public void configureConference(int iConfID, IConferenceInfo newConfig) throws ConferenceException {
        // Works in two phases. Under the write lock it compares newConfig with the stored
        // conference, updates the stored copy, and sends Telnet custom commands for streaming and
        // recording changes. After the lock is released it sends one herald message for each
        // changed setting, and only when the conference has participants. The Dirty flags and the
        // captured values carry results from the first phase to the second.
        int iCSID = 0;
        ICSControl csControl = null;

        String sRecordingID = null;
        String sRecordingFinishedReason = null;
        String sLecturer = null;
        String sLectureModeUnsetReason = null;

        boolean bStreaming = false;
        boolean bWaitingRoom = false;
        boolean bLectureMode = false;
        
        boolean bStreamingDirty = false;
        boolean bWaitingRoomDirty = false;
        boolean bRecordingDirty = false;
        boolean bLectureModeDirty = false;
        boolean bLecturerDirty = false;
        
        boolean bSendMessage = false;
        
        m_WriteLock.lock();
        try {
            ConferenceInfo conference = m_Conferences.get(iConfID);
            if (null == conference) {
                throw new ConferenceNotFoundException("Could not update conference - no conference with specified ID: " + iConfID);
            }
            iCSID = conference.getServerID();
            
            ArrayList<String> commands = null;

            // A streaming change replaces the "streaming" capability. Disabling only removes it.
            // For example, going from enabled to disabled removes the capability and sends the
            // custom command streaming=false.
            bStreaming = isStreamingEnabled(newConfig);
            boolean bOldStreaming = isStreamingEnabled(conference);
            if (bStreaming != bOldStreaming) {
                bStreamingDirty = true;
                conference.removeCapability("streaming");
                if (bStreaming) {
                    conference.addCapability(new Capability("streaming", "enabled"));
                }
                commands = new ArrayList<String>(3);
                commands.add(TelnetCommands.confCustomCmd(iConfID, "streaming", String.valueOf(bStreaming)));
            }

            // A waiting-room change updates only the stored flag and the later herald message. No
            // Telnet command is sent for it.
            bWaitingRoom = newConfig.isWaitingRoom();
            if (bWaitingRoom != conference.isWaitingRoom()) {
                bWaitingRoomDirty = true;
                conference.setWaitingRoom(bWaitingRoom);
            }

            // Only the presence of the "LectureMode" capability is compared. Gaining it adds the
            // capability, losing it removes it, and either change marks it dirty. bLectureMode
            // holds the new value for the message.
            if (isLectureModeAvailable(newConfig)) {
                bLectureMode = true;
                if (!isLectureModeAvailable(conference)) {
                    conference.addCapability(new Capability("LectureMode"));
                    bLectureModeDirty = true;
                }
            }
            else {
                if (isLectureModeAvailable(conference)) {
                    conference.removeCapability("LectureMode");
                    bLectureModeDirty = true;
                }
            }

            // StringUtils.compare decides whether the lecturer changed. When the lecturer is
            // cleared to null, the reason comes from the "LectureModeUnsetReason" custom entry. If
            // newConfig has no custom data, the reason stays null.
            sLecturer = newConfig.getLecturer();
            if (!StringUtils.compare(sLecturer, conference.getLecturer())) {
                bLecturerDirty = true;
                conference.setLecturer(sLecturer);
                if (null == sLecturer) {
                    Map<String, String> customData = newConfig.getCustomData();
                    if (null != customData) {
                        sLectureModeUnsetReason = customData.get("LectureModeUnsetReason");
                    }
                }
            }
            
            // A recording change always sends a "Recording" custom command, with a null ID when
            // recording stops. The list is created here if streaming did not change. A stop also
            // reads "RecordingFinishedReason" for the finished message.
            sRecordingID = newConfig.getRecordingID();
            if (!StringUtils.compare(sRecordingID, conference.getRecordingID())) {
                bRecordingDirty = true;
                conference.setRecordingID(sRecordingID);
                
                if (null == commands) {
                    commands = new ArrayList<String>(2);
                }
                commands.add(TelnetCommands.confCustomCmd(iConfID, "Recording", sRecordingID));
                
                if (null == sRecordingID) {
                    Map<String, String> customData = newConfig.getCustomData();
                    if (null != customData) {
                        sRecordingFinishedReason = customData.get("RecordingFinishedReason");
                    }
                }
            }

            // Commands are sent while the write lock is held, so the stored state and the CS state
            // change together with respect to other writers. A missing server is skipped silently
            // here and leaves csControl null, so the second phase looks it up again.
            if (null != commands) {
                try {
                    IConferenceServer server = (IConferenceServer)m_ServerPool.getServer(iCSID);
                    if (null != server) {
                        csControl = (ICSControl)server.getServerControl();
                        csControl.sendCommands(commands);
                    }
                }
                catch (ServerControlException ex) {
                    throw new ConferenceException("Couild not update conference", ex);
                }
                catch (ServerPoolException ex) {
                    throw new ConferenceException("Couild not update conference", ex);
                }
            }
            
            // Counted under the lock. With no participants, no messages are sent, though the
            // stored changes and commands stand.
            bSendMessage = conference.getParticipantCount() > 0;
        }
        finally {
            m_WriteLock.unlock();
        }
        
        if (bSendMessage) {
            // This lookup runs only when no command was sent in the first phase. It happens
            // outside the lock, and a missing server now throws.
            if (null == csControl) {
                try {
                    IConferenceServer server = (IConferenceServer)m_ServerPool.getServer(iCSID);
                    if (null != server) {
                        csControl = (ICSControl)server.getServerControl();
                    }
                    else {
                        throw new ConferenceException("Could not send client messages - no server with specified ID: " + iCSID); 
                    }
                }
                catch (ServerPoolException ex) {
                    throw new ConferenceException("Could not send client event messages", ex);
                }
            }
            
            // Messages go out in a fixed order: streaming, waiting room, recording, lecture mode,
            // then lecturer. A null CUID broadcasts to the whole conference.
            if (bStreamingDirty) {
                sendStreamingEnabledMessage(csControl, iConfID, null, bStreaming);
            }
            if (bWaitingRoomDirty) {
                sendWaitingRoomMessage(csControl, iConfID, null, bWaitingRoom);
            }
            // A non-null recording ID announces a start with that ID. Null announces the finish
            // with the reason captured under the lock.
            if (bRecordingDirty) {
                if (null != sRecordingID) {
                    sendRecordingStartedMessage(csControl, iConfID, null, sRecordingID);
                }
                else {
                    sendRecordingFinishedMessage(csControl, iConfID, sRecordingFinishedReason);
                }
            }
            if (bLectureModeDirty) {
                sendLectureModeAvailableMessage(csControl, iConfID, null, bLectureMode);
            }
            if (bLecturerDirty) {
                if (null != sLecturer) {
                    sendNewLecturerMessage(csControl, iConfID, null, sLecturer);
                }
                else {
                    sendLecturerUnsetMessage(csControl, iConfID, sLectureModeUnsetReason);
                }
            }
        }
    }

    /**
     * Creates conference
     *
     * @param conference conference parameters
     * @return conference ID
     *
     * @throws ConferenceException on Conference Server request errors
     */
    public int createConference(IConferenceInfo conference) throws ConferenceException {
        // The scan keeps one server of each type, the CS, the SCOPIA-type MCU and the gatekeeper.
        // If several of a type are listed, the last one wins. With no CS the method falls through
        // to the final throw.
        IConferenceServer cs = null;
        IServer           mcu = null;
        boolean           bGatekeeper = false;

        try {
            for (IServer server: m_ServerPool.listServers()) {
                switch (server.getServerType()) {
                    case CS:
                        cs = (IConferenceServer)server;
                        break;
                    case SCOPIA:
                        mcu = server;
                        break;
                    case GATEKEEPER:
                        bGatekeeper = true;
                        break;
                }
            }
        }
        catch (ServerPoolException ex) {
            throw new ConferenceException("Could not retrieve Conference Server object", ex);
        }
        
        if (null != cs) {
            String sH323Address = null;
            int    iLicensedSeats = 0;

            // Only MCU conferences need a cascade destination, and they require a positive number
            // of H.323 seats. The destination is the dial number itself when IP calls are allowed
            // and it is a valid IP. Otherwise it is "TEL:" plus the number when a gatekeeper
            // exists, or else the MCU IP, a comma and "TEL:" plus the number. For example, dial
            // 5001 with only an MCU gives its IP followed by ",TEL:5001".
            CallType type = conference.getType();
            if (type == CallType.MCU) {
                try {
                    iLicensedSeats = m_LicenseMgr.getLicense().getH323Seats();
                    if (iLicensedSeats > 0) {
                        String sDialNumber = conference.getDialNumber();
                        if (null != sDialNumber) {
                            if (m_bAllowIPCalls && StringUtils.isValidIP(sDialNumber)) {
                                sH323Address = sDialNumber;
                            }
                            else if (bGatekeeper) {
                                sH323Address = "TEL:" + sDialNumber;
                            }
                            else if (null != mcu) {
                                // The MCU's private address is preferred and the public one is the
                                // fallback. getIP may raise UnknownHostException, which is turned
                                // into a ConferenceException below.
                                NetAddress mcuAddress = mcu.getPrivateAddress();
                                if (null == mcuAddress) {
                                    mcuAddress = mcu.getPublicAddress();
                                }
                                sH323Address = mcuAddress.getIP() + "," + "TEL:" + sDialNumber;
                            }
                            else {
                                throw new ConferenceException("Could not establish cascade channel - neither gatekeeper, nor MCU address is specified");
                            }
                        }
                        else {
                            throw new ConferenceException("Could not establish cascade channel - no destination address specified");
                        }
                    }
                    else {
                        throw new ConferenceTypeException("Conference Server is not licensed for " + type + " calls");
                    }
                }
                catch (LicenseException ex) {
                    throw new ConferenceException("Could not retrieve license", ex);
                }
                catch (UnknownHostException ex) {
                    throw new ConferenceException("Could not resolve MCU address: " + ex.getMessage(), ex);
                }
            }
            else if (type == CallType.P2P_TURN) {
                // P2P_TURN conferences need TURN enabled on the CS. Other non-MCU types pass
                // without any check.
                if (!cs.isTURNEnabled()) {
                    throw new ConferenceTypeException(CallType.P2P_TURN + " calls are not allowed");
                }
            }
            
            ConferenceInfo     confInfo;
            
            // When the caller passes a ConferenceInfo, that same object is stored and mutated (ID,
            // rates, server ID). Any other IConferenceInfo is first wrapped in a new
            // ConferenceInfo.
            if (conference instanceof ConferenceInfo) {
                confInfo = (ConferenceInfo)conference;
            }
            else {
                confInfo = new ConferenceInfo(conference);
            }
            
            boolean bStreamingOnly = conference.isStreamingOnly();
            // High-definition cascade is forced off when magic port is on and the conference is
            // not streaming-only. Otherwise it follows the highdefinitionenabled setting. For
            // example, magic port on and streaming-only false gives false. Magic port off with the
            // setting true gives true.
            boolean bHighDefCascade = (m_bMagicPort && !bStreamingOnly ? false : m_Settings.getPropertyAsBoolean("streamingmgr", "highdefinitionenabled", false));
            
            // These rates are read for every conference. The HD rate is 0 unless high-definition
            // cascade is on, and the rates also feed the cascade-rate fallback below.
            int iStreamingRate = m_Settings.getPropertyAsInteger("streamingmgr", "rate", 0);
            int iStreamingRateHD = bHighDefCascade ? m_Settings.getPropertyAsInteger("streamingmgr", "highdefinitionmaxbitrate", 0) : 0;
            int iStreamingContentRate = m_Settings.getPropertyAsInteger("streamingmgr", "maxcontentrate", 0);
            
            // Streaming-only conferences get their send, receive, HD and content rate limits from
            // the streaming settings. Other conferences are only flagged as streamed, and only
            // when their custom data has a "streamed" entry that parses as true.
            if (bStreamingOnly) {
                confInfo.setMaxSendRate(iStreamingRate);
                confInfo.setMaxReceiveRate(iStreamingRate);
                confInfo.setMaxSendRateHD(iStreamingRateHD);
                confInfo.setMaxContentRate(iStreamingContentRate);
            }
            else {
                Map<String, String> custom = conference.getCustomData();
                if (null != custom) {
                    String sStreamed = custom.get("streamed");
                    if (null != sStreamed && StringUtils.getBooleanFromString(sStreamed, false)) {
                        confInfo.setStreamed(true);
                    }
                }
            }

            ConferenceStartedNotification notification = null;
            
            m_WriteLock.lock();
            try {
                // The ID is unique only within the local table, so the CS may still report it as
                // existing. The retry loop handles that case. Each retry also advances
                // m_iLastConferenceID.
                int       iConfID = getNextConferenceID();
                confInfo.setConferenceID(iConfID);

                ICSControl control = (ICSControl)cs.getServerControl();

                // The counter allows 100 retries. n-- > 0 is true for n = 100 down to 1, so the CS
                // gets 101 attempts in all before a ConferenceException ends the loop.
                for (int n = 100;;) {
                    try { 
                        control.createConference(confInfo);
                        break;
                    }
                    catch (ConferenceAlreadyExistException ex) {
                        if (n-- > 0) {
                            iConfID = getNextConferenceID();
                            confInfo.setConferenceID(iConfID);
                        }
                        else {
                            throw new ConferenceException("Could not create unique ID for CS conference - given ID range is full");
                        }
                    }
                }
     
                int iConfID2 = -1;
                // The HTTP streaming pair is built only for conferences that are not
                // streaming-only, when a streaming server is configured and no pair exists. It
                // copies confInfo under a new ID. Its failures, whether IDs run out or any other
                // error, are swallowed, leaving m_iHTTPStreamConfID2 at -1.
                if (!bStreamingOnly && null != m_sHTTPStreamingServer) {
                    if (m_iHTTPStreamConfID2 < 0) {
                        ConferenceInfo config = new ConferenceInfo(confInfo); 
                        iConfID2 = getNextConferenceID();
                        config.setConferenceID(iConfID2);
                        config.setName("HTTP STREAMING DEMO CONFERENCE");

                        for (int n = 100;;) {
                            try { 
                                control.createConference(config);
                                m_iHTTPStreamConfID1 = iConfID;
                                m_iHTTPStreamConfID2 = iConfID2;
                                break;
                            }
                            catch (ConferenceAlreadyExistException ex) {
                                if (n-- > 0) {
                                    iConfID2 = getNextConferenceID();
                                    config.setConferenceID(iConfID2);
                                }
                                else {
                                    break;
                                }
                            }
                            catch (Throwable ex) {
                                ex.printStackTrace();
                                break;
                            }
                        }

                        // Takes the stored ID, which is -1 if the paired conference could not be
                        // created. This value decides whether a second gateway is activated below.
                        iConfID2 = m_iHTTPStreamConfID2;
                    }
                }
                
                // sH323Address is set only for MCU conferences. All other types skip the gateway
                // and go straight to registration.
                if (null != sH323Address) {
                    String     sAudioCodec = null;
                    String     sVideoCodec = null;
                    String     sCallRate = null;
                    String[]   contentCodecs = null;

                    // Codecs and call rate are chosen only in cascade mode. Without it they stay
                    // null in the gateway call.
                    if (m_bCascade) {
                        sAudioCodec = m_Settings.getProperty("streamingmgr", "audiocodec", null);
                        sVideoCodec = m_Settings.getProperty("streamingmgr", bHighDefCascade ? "highdefinitionvideocodec" : "videocodec", null);
                        
                        // Content codecs are offered only when the conference has the protocol
                        // H.239 capability. The setting is split on commas and semicolons and each
                        // token is trimmed, so "H264.L31; H263+.XGA" gives two entries.
                        // StringTokenizer drops empty tokens.
                        boolean bContent = conference.getCapabilities().hasCapability("protocol", "H.239"); 
                        if (bContent) {
                            String sCodecs = m_Settings.getProperty("streamingmgr", "contentcodec", null);
                            if (null != sCodecs) {
                                StringTokenizer tz = new StringTokenizer(sCodecs, ",;");
                                int iCount = tz.countTokens();
                                contentCodecs = new String[iCount];
                                for (int i = 0; i < iCount; i++) {
                                    contentCodecs[i] = tz.nextToken().trim();
                                }
                            }
                        }
                        
                        // A non-positive rate on the conference falls back to the HD or normal
                        // streaming rate. For example, 0 with non-HD cascade and rate 512 gives
                        // call rate "512", which is also stored on confInfo. If every rate is 0,
                        // the call rate stays null and the stored rate is unchanged.
                        int iCascadeRate = conference.getCascadeRate();
                        if (iCascadeRate <= 0) {
                            iCascadeRate = bHighDefCascade ? iStreamingRateHD : iStreamingRate; 
                        }
                        if (iCascadeRate > 0) {
                            sCallRate = String.valueOf(iCascadeRate);
                            confInfo.setCascadeRate(iCascadeRate);
                        }
                    }

                    try {
                        // Media uses the CS private address when it has one, and management always
                        // uses the public address. Without a private address both use the public
                        // IP.
                        NetAddress privateNIC = cs.getPrivateAddress();
                        String     sMediaNIC;
                        String     sMgmtNIC;
                        if (null == privateNIC) {
                            sMediaNIC = sMgmtNIC = cs.getPublicAddress().getIP();
                        }
                        else {
                            sMediaNIC = privateNIC.getIP();
                            sMgmtNIC = cs.getPublicAddress().getIP();
                        }
                        
                        String sOrganization = conference.getOrganization();
                        
                        // One of three gateway variants is used. A normal conference gets the
                        // cascade gateway with the cascade, XML and magic-port options, plus the
                        // streaming gateway for a new pair. A streaming-only conference gets only
                        // the "stream" gateway, with cascade forced on and XML off. A non-null
                        // organization becomes a "DesktopServer@" or "DesktopStreaming@" suffix.
                        if (!bStreamingOnly) {
                            control.activateGatewayMode(
                                    iConfID,
                                    sH323Address,
                                    conference.getPassword(),
                                    null,
                                    sAudioCodec,
                                    sVideoCodec,
                                    contentCodecs, 
                                    sCallRate,
                                    sMediaNIC,
                                    sMgmtNIC,
                                    null,
                                    m_bCascade,
                                    m_bCascadeXML,
                                    m_bMagicPort ? String.valueOf(m_iMagicPortCallRate) : null,
                                    null != sOrganization ? "DesktopServer@" + sOrganization : null);

                            // The paired conference gets a "stream" gateway to the same H.323
                            // destination. When HD is enabled but the main cascade is not HD, for
                            // example because magic port is on, the HD codec and the HD max
                            // bitrate string replace the normal ones.
                            if (iConfID2 >= 0) {
                                boolean bHighDef = m_Settings.getPropertyAsBoolean("streamingmgr", "highdefinitionenabled", false);
                                if (bHighDef && !bHighDefCascade) {
                                    sVideoCodec = m_Settings.getProperty("streamingmgr", "highdefinitionvideocodec", null);
                                    sCallRate = m_Settings.getProperty("streamingmgr", "highdefinitionmaxbitrate", null);
                                }
                                
                                control.activateGatewayMode(
                                        iConfID2,
                                        sH323Address,
                                        conference.getPassword(),
                                        null,
                                        sAudioCodec,
                                        sVideoCodec,
                                        contentCodecs, 
                                        sCallRate,
                                        sMediaNIC,
                                        sMgmtNIC,
                                        "stream",
                                        true,
                                        false,
                                        null,
                                        null);
                            }
                        }
                        else {
                            control.activateGatewayMode(
                                    iConfID,
                                    sH323Address,
                                    conference.getPassword(),
                                    null,
                                    sAudioCodec,
                                    sVideoCodec,
                                    contentCodecs, 
                                    sCallRate,
                                    sMediaNIC,
                                    sMgmtNIC,
                                    "stream",
                                    true,
                                    false,
                                    null,
                                    null != sOrganization ? "DesktopStreaming@" + sOrganization : null);
                        }
                    }
                    catch (ConferenceException ex) {
                        // On a gateway failure the new CS conference is terminated, and errors
                        // from that termination are ignored. It has not yet been put in the table,
                        // so nothing local needs undoing. The finally block then only releases the
                        // write lock.
                        try {
                            control.terminateConference(String.valueOf(iConfID));
                        }
                        catch (ConferenceException e) {}
                        throw new ConferenceException("Could not establish cascade channel", ex);
                    }
                    catch (UnknownHostException ex) {
                        try {
                            control.terminateConference(String.valueOf(iConfID));
                        }
                        catch (ConferenceException e) {}
                        throw new ConferenceException("Could not resolve CS host address: " + ex.getMessage(), ex);
                    }
                }

                // Registration happens last, after every CS call has succeeded. Building the
                // notification here tells the finally block to dispatch it.
                confInfo.setServerID(cs.getID());
                m_Conferences.put(iConfID, confInfo);
                
                notification = new ConferenceStartedNotification(iConfID, conference, false);
                
                return iConfID;
            }
            finally {
                // The read lock is taken before the write lock is dropped. This stops any writer
                // from changing the table between registration and dispatch, while listeners can
                // still call methods that take the read lock. A listener must not call a method
                // that takes the write lock from this thread, since a read lock cannot be
                // upgraded. The same downgrade is used wherever a notification follows a change.
                if (null != notification) {
                    m_ReadLock.lock();
                    try {
                        m_WriteLock.unlock();
                        dispatchNotification(notification);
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
        
        // Reached only when the server pool listed no CS.
        throw new ConferenceException("No Conference Server configured");
    }

    /**
     * Deletes conference
     *
     * @param iConfID conference ID
     *
     * @throws ConferenceException on Conference Server request errors
     */
    public void deleteConference(int iConfID) throws ConferenceException {
        ConferenceStoppedNotification notification = null;

        // The ID is boxed once, and that one key is used for lookup, removal and the command
        // string.
        Integer iConfKey = iConfID;
        
        m_WriteLock.lock();
        try {
            ConferenceInfo conference = m_Conferences.get(iConfKey);
            // An unknown ID does nothing and raises no error.
            if (null != conference) {
                try {
                    IServer server = m_ServerPool.getServer(conference.getServerID());
                    if (null != server && server instanceof IConferenceServer) {
                        IServerControl serverControl = server.getServerControl();
                        // The CS is asked to terminate only while its control is connected. A
                        // disconnected server, a missing server or a server that is not a CS still
                        // lets the local entry be removed and the stopped notification go out. A
                        // ServerPoolException leaves the entry in place.
                        if (((IServerControl)serverControl).getConnectionStatus().isConnected()) {
                            ((IConferenceControl)serverControl).terminateConference(String.valueOf(iConfKey));
                        }
                    }
                }
                catch (ServerPoolException ex) {
                    throw new ConferenceException("Could not delete CS conference", ex);
                }
                
                m_Conferences.remove(iConfKey);
                notification = new ConferenceStoppedNotification(iConfID, conference);
            }
        }
        finally {
            if (null != notification) {
                m_ReadLock.lock();
                try {
                    m_WriteLock.unlock();
                    dispatchNotification(notification);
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

    /**
     * Adds caller to the given conference after checking ports and license
     * limits
     *
     * @param iConfID conference ID
     * @param participant caller info
     * @return caller info bound to the conference
     *
     * @throws ConferenceException on Conference Server request errors
     */
    public IParticipant dialInRequest(int iConfID, IParticipant participant) throws ConferenceException {
        // For MCU-type conferences, findConference first waits for the cascade channel, and it may
        // delete the conference and throw. The lock is not held during that wait, so the entry is
        // looked up again under the write lock further down.
        ConferenceInfo conference = findConference(iConfID, true);
        if (null != conference) {
            int iServerID = conference.getServerID();
            IConferenceServer   server;
            int                 iLicensedSeats;

            try {
                server = (IConferenceServer)m_ServerPool.getServer(iServerID);
                if (null == server) {
                    throw new ConferenceException("No Conference Server configured");
                }
                
                // The license is read for every conference type, although only MCU conferences
                // compare against it.
                iLicensedSeats = m_LicenseMgr.getLicense().getH323Seats();
            }
            catch (ServerPoolException ex) {
                throw new ConferenceException("Could not retrieve Conference Server object", ex);
            }
            catch (LicenseException ex) {
                throw new ConferenceException("Could not retrieve license", ex);
            }

            // A passed Participant is reused and mutated. Any other IParticipant is copied. The
            // server address is the virtual address when set, otherwise the public host name.
            Participant caller;
            if (participant instanceof Participant) {
                caller = (Participant)participant;
            }
            else {
                caller = new Participant(participant);
            }
            caller.setConferenceID(iConfID);
            caller.setServerID(iServerID);
                
            String sServerAddress = server.getVirtualAddress();
            if (null == sServerAddress) {
                sServerAddress = server.getPublicAddress().getHost();
            }
            caller.setServerAddress(sServerAddress);
            
            m_WriteLock.lock();
            try {
                // The entry may have been removed since the first lookup. In that case the method
                // falls through to the not-found exception.
                conference = m_Conferences.get(iConfID);
                if (null != conference) {
                    // The mobile check runs only when the cascade status already carries vendor
                    // info. It throws when StringUtils.compareVersions returns a negative value
                    // for the MCU version against m_sMinMCUVersionForMobile.
                    if ("MobileClient".equals(participant.getType())) {
                        if (null != m_sMinMCUVersionForMobile) {
                            CascadeCallStatus cascadeStatus = conference.getCascadeStatus();
                            VendorInfo vendorInfo = null != cascadeStatus ? cascadeStatus.getVendorInfo() : null;
                            if (null != vendorInfo) {
                                String sVersion = vendorInfo.getVersionID();
                                if (StringUtils.compareVersions(sVersion, m_sMinMCUVersionForMobile) < 0) {
                                    throw new MCUVersionNotSupportedException("Attempt to connect to MCU " + sVersion + ", while min required version for mobile calls is " + m_sMinMCUVersionForMobile);
                                }
                            }
                        }
                    }
                    
                    // A configured limit of zero or more wins. A negative limit means the server's
                    // maximum port count is used.
                    int iPortsLimit = server.getPortsLimit();
                    int iMaxPorts = iPortsLimit >= 0 ? iPortsLimit : server.getMaxPorts();
                    
                    // Counts cover every conference in the table, whatever its server.
                    // Participants of other P2P_TURN conferences count once, and the joining
                    // conference is skipped if it is TURN. Every participant of a non-TURN
                    // conference counts in iMCUCount, whatever its exact type.
                    int iTURNCount = 0;
                    int iMCUCount = 0;
                    for (ConferenceInfo conf : m_Conferences.values()) {
                        if (conf.getType() == CallType.P2P_TURN) {
                            if (conf.getConferenceID() != iConfID) {
                                iTURNCount += conf.getParticipantCount(); 
                            }
                        }
                        else {
                            iMCUCount += conf.getParticipantCount();
                        }
                    }
                    
                    // Each non-TURN participant is weighted as two ports. For example, with a
                    // limit of 10, a TURN count of 2 and a non-TURN count of 3, the total is 2 + 6
                    // = 8 and the caller is admitted. With a non-TURN count of 4 the total is 10,
                    // which is not below 10, so PortsLimitException is thrown. MCU conferences
                    // also need more seats than the non-TURN count: 4 seats with 4 counted fails.
                    if (iMaxPorts > iTURNCount + 2 * iMCUCount) {
                        if (conference.getType() != CallType.MCU || iLicensedSeats > iMCUCount) {
                            conference.addParticipant(caller);
                            return caller;
                        }
                        else {
                            throw new ConferenceLicenseExceededException("Conference Server has reached licensed number of MCU calls: " + iLicensedSeats);
                        }
                    }
                    else {
                        throw new PortsLimitException("Conference Server ports limit has been reached: " + iMaxPorts);
                    }
                }
            }
            finally {
                m_WriteLock.unlock();
            }
        }
        
        throw new ConferenceNotFoundException("No conference with specified ID: " + iConfID);
    }

    /**
     * Locks conference not to allow additional calls to be accepted
     *
     * @param iConfID conference ID
     *
     * @throws ConferenceException on Conference Server request errors
     */
    public void lockConference(int iConfID) throws ConferenceException {
        // The read lock is held across the CS command. There is no cascade wait here, unlike
        // dialInRequest. A missing server and a missing conference each raise their own exception.
        m_ReadLock.lock();
        try {
            ConferenceInfo conference = m_Conferences.get(iConfID);
            if (null != conference) {
                try {
                    IConferenceServer server = (IConferenceServer)m_ServerPool.getServer(conference.getServerID());
                    if (null != server) {
                        ((ICSControl)server.getServerControl()).lockConference(String.valueOf(iConfID));
                        return;
                    }
                }
                catch (ServerPoolException ex) {
                    throw new ConferenceException("Could not lock CS conference", ex);
                }

                throw new ConferenceException("Could not lock CS conference - no server with specified ID: " + conference.getServerID());
            }
        }
        finally {
            m_ReadLock.unlock();
        }
        
        throw new ConferenceNotFoundException("Could not lock CS conference - no conference with specified ID: " + iConfID);
    }

    /**
     * Starts streaming of the given conference
     *
     * @param iLiveConfID ID of live conference
     * @param iStreamConfID ID of streamed conference
     * @param stream stream description
     *
     * @throws ConferenceException on Conference Server request errors
     */
    public void startStreaming(int iLiveConfID, int iStreamConfID, IStreamMedia stream) throws ConferenceException {
        // Waits for the stream conference's cascade channel first, then looks it up again under
        // the read lock. A live ID equal to the stream ID sends the "streaming started" herald to
        // everyone. Another non-negative live ID marks that conference streamed and sends it a
        // custom command plus the herald. A negative live ID updates nothing further.
        ConferenceInfo conference = findConference(iStreamConfID, true);
        if (null != conference) {
            m_ReadLock.lock();
            try {
                conference = m_Conferences.get(iStreamConfID);
                if (null != conference) {
                    try {
                        int iServerID = conference.getServerID();
                        IConferenceServer server = (IConferenceServer)m_ServerPool.getServer(iServerID);
                        if (null != server) {
                            ICSControl csControl = (ICSControl)server.getServerControl();
                            csControl.startStreaming(iStreamConfID, stream, stream.getSourceAddress());
                            // The streamed flags are set only after the CS accepted the start
                            // request. If the live conference is unknown, it is skipped without
                            // error.
                            conference.setStreamed(true);
                            
                            if (iStreamConfID == iLiveConfID) {
                                sendStreamingStartedMessage(csControl, iStreamConfID, null);
                            }
                            else if (iLiveConfID >= 0) {
                                conference = m_Conferences.get(iLiveConfID);
                                if (null != conference) {
                                    conference.setStreamed(true);
                                    ArrayList<String> cmds = new ArrayList<String>(2);
                                    cmds.add(TelnetCommands.confCustomCmd(iLiveConfID, "streamed", "true"));
                                    cmds.add(TelnetCommands.heraldCmd(iLiveConfID, CSUtils.HeraldMessages.streamingStarted()));
                                    int iServerID2 = conference.getServerID();
                                    // The control is looked up again only when the live conference
                                    // sits on a different CS than the stream conference.
                                    if (iServerID2 != iServerID) {
                                        server = (IConferenceServer)m_ServerPool.getServer(iServerID2);
                                        if (null != server) {
                                            csControl = (ICSControl)server.getServerControl();
                                        }
                                        else {
                                            throw new ConferenceException("Could not update CS conference with streaming started message - no server with specified ID: " + iServerID2);
                                        }
                                    }
                                    csControl.sendCommands(cmds);
                                }
                            }
                            
                            return;
                        }
                    }
                    catch (ServerPoolException ex) {
                        throw new ConferenceException("Error while trying to start streaming CS conference", ex);
                    }
                    catch (ServerControlException ex) {
                        throw new ConferenceException("Error while trying to update CS conference with streaming started message", ex);
                    }

                    throw new ConferenceException("Could not start streaming CS conference - no server with specified ID: " + conference.getServerID());
                }
            }
            finally {
                m_ReadLock.unlock();
            }
        }
        
        throw new ConferenceNotFoundException("Could not start streaming CS conference - no conference with specified ID: " + iStreamConfID);
    }

    /**
     * Stops streaming of the given conference
     *
     * @param iLiveConfID ID of live conference
     * @param iStreamConfID ID of streamed conference
     * @param stream stream description
     *
     * @throws ConferenceException on Conference Server request errors
     */
    public void stopStreaming(int iLiveConfID, int iStreamConfID, IStreamMedia stream) throws ConferenceException {
        // There is no cascade wait here. If the stream conference is unknown, or the CS answers
        // with ConferenceNotFoundException, the live conference is still marked unstreamed and
        // notified.
        ICSControl csControl = null;
        
        m_ReadLock.lock();
        try {
            ConferenceInfo conference = m_Conferences.get(iStreamConfID);
            if (null != conference) {
                IConferenceServer server = (IConferenceServer)m_ServerPool.getServer(conference.getServerID());
                if (null != server) {
                    csControl = (ICSControl)server.getServerControl();
                }
                else {
                    throw new ConferenceException("Could not stop streaming CS conference - no server with specified ID: " + conference.getServerID());
                }
                
                try {
                    csControl.stopStreaming(iStreamConfID, stream, stream.getSourceAddress());
                    conference.setStreamed(false);

                    if (iStreamConfID == iLiveConfID) {
                        sendStreamingStoppedMessage(csControl, iStreamConfID);
                    }
                }
                catch (ConferenceNotFoundException ex) {}
            }
            
            if (iLiveConfID != iStreamConfID && iLiveConfID >= 0) {
                conference = m_Conferences.get(iLiveConfID);
                if (null != conference) {
                    conference.setStreamed(false);
                    ArrayList<String> cmds = new ArrayList<String>(2);
                    cmds.add(TelnetCommands.confCustomCmd(iLiveConfID, "streamed", "false"));
                    cmds.add(TelnetCommands.heraldCmd(iLiveConfID, CSUtils.HeraldMessages.streamingStopped()));
                    int iServerID = conference.getServerID();
                    // The control obtained for the stream conference is reused when it belongs to
                    // the live conference's server. It is null when the stream conference was
                    // unknown, which forces a lookup.
                    if (null == csControl || csControl.getServerID() != iServerID) {
                        IConferenceServer server = (IConferenceServer)m_ServerPool.getServer(iServerID);
                        if (null != server) {
                            csControl = (ICSControl)server.getServerControl();
                        }
                        else {
                            throw new ConferenceException("Could not update CS conference with streaming stopped message - no server with specified ID: " + iServerID);
                        }
                    }
                    csControl.sendCommands(cmds);
                }
            }
        }
        catch (ServerPoolException ex) {
            throw new ConferenceException("Could not stop streaming CS conference", ex);
        }
        catch (ServerControlException ex) {
            throw new ConferenceException("Could not update CS conference with streaming stopped message", ex);
        }
        finally {
            m_ReadLock.unlock();
        }
    }

    /**
     * Unlocks conference and allows additional calls to be accepted
     *
     * @param iConfID conference ID
     *
     * @throws ConferenceException on Conference Server request errors
     */
    public void unlockConference(int iConfID) throws ConferenceException {
        // An unknown conference ID returns silently, and so does a CS that reports the conference
        // as not found. This differs from lockConference, which throws in both cases.
        m_ReadLock.lock();
        try {
            try {
                ConferenceInfo conference = m_Conferences.get(iConfID);
                if (null != conference) {
                    IConferenceServer server = (IConferenceServer)m_ServerPool.getServer(conference.getServerID());
                    if (null != server) {
                        ((ICSControl)server.getServerControl()).unlockConference(String.valueOf(iConfID));
                        return;
                    }
                    else {
                        throw new ConferenceException("Could not unlock CS conference - no server with specified ID: " + conference.getServerID());
                    }
                }
            }
            catch (ServerPoolException ex) {
                throw new ConferenceException("Could not unlock CS conference", ex);
            }
        }
        catch (ConferenceNotFoundException ex) {
            
        }
        finally {
            m_ReadLock.unlock();
        }
    }

    /**
     * Returns conference info
     *
     * @param iConfID conference ID
     * @return conference info for the given conference ID
     *
     * @throws ConferenceException on Conference Server request errors
     */
    public IConferenceInfo getConference(int iConfID) throws ConferenceException {
        // Goes through findConference with the cascade check, so this call may block up to the
        // timeout, or delete an MCU conference whose cascade failed.
        return findConference(iConfID, true);
    }
    
    /**
     * Returns number of participants of given conference
     *
     * @param iConfID conference ID
     * @return number of participants
     */
    public int getParticipantCount(int iConfID) {
        m_ReadLock.lock();
        try {
            ConferenceInfo conference = m_Conferences.get(iConfID);
            if (null == conference) {
                // Unknown IDs give 0 rather than an error, so callers cannot tell an empty
                // conference from a missing one.
                return 0;
            }
            return conference.getParticipantCount();
        }
        finally {
            m_ReadLock.unlock();
        }
    }

    /**
     * Sends chat message to the given participant
     *
     * @param iConfID conference ID
     * @param sSrcCUID caller CUID
     * @param sDstCUID callee CUID
     * @param sChatMsg chat message
     *
     * @throws ConferenceException on Conference Server request errors
     */
    public void sendChatMessage(int iConfID, String sSrcCUID, String sDstCUID, String sChatMsg) throws ConferenceException {
        m_ReadLock.lock();
        try {
            ConferenceInfo conference = m_Conferences.get(iConfID);
            if (null != conference) {
                // A null source sends the message as the conference's cascade client CUID. An
                // unknown conference returns silently.
                String sFrom;
                if (null != sSrcCUID) {
                    sFrom = sSrcCUID;
                }
                else {
                    sFrom = conference.getCascadeCUID();
                }
                
                try {
                    IConferenceServer server = (IConferenceServer)m_ServerPool.getServer(conference.getServerID());
                    if (null != server) {
                        ((ICSControl)server.getServerControl()).sendChatMessage(iConfID, sFrom, sDstCUID, sChatMsg);
                        return;
                    }

                    throw new ConferenceException("Could not send chat message to CS - no server with specified ID: " + conference.getServerID());
                }
                catch (ServerPoolException ex) {
                    throw new ConferenceException("Could not send chat message to CS", ex);
                }
            }
        }
        finally {
            m_ReadLock.unlock();
        }
    }

    /**
     * Sends customized message to all endpoints in the conference
     *
     * @param iConfID conference ID
     * @param sMessage message
     * @param sStateID message identifier
     *
     * @throws ConferenceException on Conference Server request errors
     */
    public void sendClientMessage(int iConfID, String sMessage, String sStateID) throws ConferenceException {
        ConferenceInfo conference = findConference(iConfID, false);
        if (null != conference) {
            IConferenceServer server = null;
            
            // With a state ID the message is stored under the key "herald:" plus the ID, both on
            // the CS as a custom value and locally as custom data. onCSClientMediaEnabledEvent
            // then replays it to clients that join later, and onServerConnectedEvent restores it
            // from the CS. For example, state "banner" gives the key "herald:banner". The write
            // lock is needed because addCustomData changes the stored conference.
            if (null != sStateID) {
                m_WriteLock.lock();
                try {
                    conference = m_Conferences.get(iConfID);
                    if (null != conference) {
                        server = (IConferenceServer)m_ServerPool.getServer(conference.getServerID());
                        if (null == server) {
                            throw new ConferenceException("No server with specified ID: " + conference.getServerID());
                        }
                        String sKey = "herald:" + sStateID; 
                        String sCmd = TelnetCommands.confCustomCmd(iConfID, sKey, sMessage);
                        ((ICSControl)server.getServerControl()).sendCommand(sCmd);
                        conference.addCustomData(sKey, sMessage);
                    }
                }
                catch (ServerControlException ex) {
                    throw new ConferenceException("Could not send client message", ex);
                }
                catch (ServerPoolException ex) {
                    throw new ConferenceException("Could not send client message", ex);
                }
                finally {
                    m_WriteLock.unlock();
                }
            }
            else {
                m_ReadLock.lock();
                try {
                    conference = m_Conferences.get(iConfID);
                    if (null != conference) {
                        server = (IConferenceServer)m_ServerPool.getServer(conference.getServerID());
                        if (null == server) {
                            throw new ConferenceException("No server with specified ID: " + conference.getServerID());
                        }
                    }
                }
                catch (ServerPoolException ex) {
                    throw new ConferenceException("Could not send client message", ex);
                }
                finally {
                    m_ReadLock.unlock();
                }
            }
            
            // In both branches the broadcast happens after the lock is released. server is null
            // only if the conference vanished between lookups, which ends in the not-found
            // exception.
            if (null != server) {
                ((ICSControl)server.getServerControl()).sendClientMessage(iConfID, new String[]{sMessage});
                return;
            }
        }
        
        throw new ConferenceNotFoundException("Could not send client message - no conference with specified ID: " + iConfID);
    }
    
    /**
     * Sends customized message to all endpoints in the conference or to 
     * particular client
     *
     * @param iConfID conference ID
     * @param sCUID client ID
     * @param messages text messages to display
     *
     * @throws ConferenceException on Conference Server request errors
     */
    public void sendClientMessages(int iConfID, String sCUID, String[] messages) throws ConferenceException {
        ConferenceInfo conference = findConference(iConfID, false);
        if (null != conference) {
            IConferenceServer server = null;
            
            m_ReadLock.lock();
            try {
                conference = m_Conferences.get(iConfID);
                if (null != conference) {
                    server = (IConferenceServer)m_ServerPool.getServer(conference.getServerID());
                    if (null == server) {
                        throw new ConferenceException("No server with specified ID: " + conference.getServerID());
                    }
                }
            }
            catch (ServerPoolException ex) {
                throw new ConferenceException("Could not send client message", ex);
            }
            finally {
                m_ReadLock.unlock();
            }
            
            if (null != server) {
                ICSControl csControl = (ICSControl)server.getServerControl();
                
                // Each message is a separate CS call. A non-null CUID targets that one client, and
                // null broadcasts to the conference.
                for (String sMessage: messages) {
                    if (null != sCUID) {
                        csControl.sendClientMessage(sCUID, new String[]{sMessage});
                    }
                    else {
                        csControl.sendClientMessage(iConfID, new String[]{sMessage});
                    }
                }
                
                return;
            }
        }
        
        throw new ConferenceNotFoundException("Could not send client message - no conference with specified ID: " + iConfID);
    }
    
    /**
     * Sets local mute state of the specified participant
     *
     * @param iConfID conference ID
     * @param sCUID participant ID
     * @param bLocalMute true to mute, false otherwise
     *
     * @throws ConferenceException on Conference Server request errors
     */
    public void setMuteState(int iConfID, String sCUID, boolean bLocalMute) throws ConferenceException {
        // An unknown conference returns silently. A missing server, or a pool error, raises a
        // ConferenceException.
        m_ReadLock.lock();
        try {
            ConferenceInfo conference = m_Conferences.get(iConfID);
            if (null != conference) {
                IConferenceServer server = (IConferenceServer)m_ServerPool.getServer(conference.getServerID());
                if (null != server) {
                    ((ICSControl)server.getServerControl()).setMuteState(iConfID, sCUID, bLocalMute);
                }
                else {
                    throw new ConferenceException("Could not send set mute state command to CS - no server with specified ID: " + conference.getServerID());
                }
            }
        }
        catch (ServerPoolException ex) {
            throw new ConferenceException("Could not send set mute state command to CS", ex);
        }
        finally {
            m_ReadLock.unlock();
        }
    }
    
    /**
     * Returns last access timestamp of the given conference
     *
     * @param iConfID conference ID
     * @return last access timestamp, 0 if no such conference
     */
    public long getLastAccessTS(int iConfID) {
        m_ReadLock.lock();
        try {
            ConferenceInfo conference = m_Conferences.get(iConfID);
            if (null == conference) {
                return 0;
            }
            return conference.getLastAccessTS();
        }
        finally {
            m_ReadLock.unlock();
        }
    }
    
    /**
     * Returns number of remote participants of given conference
     *
     * @param iConfID conference ID
     * @return number of remote participants
     */
    public int getRemoteParticipantCount(int iConfID) {
        m_ReadLock.lock();
        try {
            ConferenceInfo conference = m_Conferences.get(iConfID);
            if (null == conference) {
                return 0;
            }
            return conference.getRemoteParticipantCount();
        }
        finally {
            m_ReadLock.unlock();
        }
    }
    
    /**
     * Checks if the given conference is streamed
     *
     * @param iConfID conference ID
     * @return true if conference is streamed, false otherwise
     */
    public boolean isStreamed(int iConfID) {
        m_ReadLock.lock();
        try {
            ConferenceInfo conference = m_Conferences.get(iConfID);
            if (null == conference) {
                return false;
            }
            return conference.isStreamed();
        }
        finally {
            m_ReadLock.unlock();
        }
    }
    
    /**
     * Returns number of participants in all MCU conferences
     *
     * @return number of MCU participants
     */
    public int getTotalParticipantCount() {
        int iCount = 0;
        
        m_ReadLock.lock();
        try {
            // Only CallType.MCU conferences are counted here. dialInRequest counts every non-TURN
            // conference instead.
            for (ConferenceInfo conference: m_Conferences.values()) {
                if (CallType.MCU == conference.getType()) {
                    iCount += conference.getParticipantCount();
                }
            }
        }
        finally {
            m_ReadLock.unlock();
        }
        
        return iCount;
    }

    /**
     * Returns number of P2P_TURN conferences with two participants
     *
     * @return number of P2P_TURN conferences
     */
    public int getTURNCallCount() {
        int iCount = 0;
        
        m_ReadLock.lock();
        try {
            for (ConferenceInfo conference: m_Conferences.values()) {
                // Only TURN conferences with exactly two participants are counted. Conferences
                // with 0, 1 or 3 participants are not.
                if (CallType.P2P_TURN == conference.getType() && 2 == conference.getParticipantCount()) {
                    iCount++;
                }
            }
        }
        finally {
            m_ReadLock.unlock();
        }
        
        return iCount;
    }

    /**
     * Retrieves SDP format parameters for the given conference
     *
     * @param iConfID conference ID
     * @return SDP format parameters
     *
     * @throws ConferenceException if no conference with given ID was found or
     *         on Conference Server request errors
     */
    public String getSDPFormatParameters(int iConfID) throws ConferenceException {
        // The cascade wait runs first. The entry is then looked up again under the read lock, and
        // the CS is asked for the SDP parameters of the cascade client's CUID.
        ConferenceInfo conference = findConference(iConfID, true);
        if (null != conference) {
            m_ReadLock.lock();
            try {
                conference = m_Conferences.get(iConfID);
                if (null != conference) {
                    try {
                        IConferenceServer server = (IConferenceServer)m_ServerPool.getServer(conference.getServerID());
                        if (null != server) {
                            return ((ICSControl)server.getServerControl()).getSDPFormatParameters(conference.getCascadeCUID());
                        }
                        
                        throw new ConferenceException("No server with specified ID: " + conference.getServerID());
                    }
                    catch (ServerPoolException ex) {
                        throw new ConferenceException("Could not retrieve SDP format parameters", ex);
                    }
                }
            }
            finally {
                m_ReadLock.unlock();
            }
        }
        
        throw new ConferenceNotFoundException("No conference with specified ID: " + iConfID);
    }
    
    
    //
    // EventSource and EventListener implementation
    //

    /**
     * Called to notify when event happens on event objects, which the listener
     * is subscribed too
     *
     * @param notification received notification
     */
    public void onEvent(Object notification) {
        // Routes each notification by its runtime class. Types not listed are ignored. Every
        // handler catches Throwable and logs it, so event delivery never sees an exception from
        // them.
        if (notification instanceof CSCalloutStatusChangedNotification) {
            onCSCalloutStatusChangedEvent((CSCalloutStatusChangedNotification)notification);
        }
        else if (notification instanceof CSClientJoinedNotification) {
            onCSClientJoinedEvent((CSClientJoinedNotification)notification);
        }
        else if (notification instanceof CSClientMediaEnabledNotification) {
            onCSClientMediaEnabledEvent((CSClientMediaEnabledNotification)notification);
        }
        else if (notification instanceof CSClientMediaCapabilitiesNotification) {
            onCSClientMediaCapabilitiesEvent((CSClientMediaCapabilitiesNotification)notification);
        }
        else if (notification instanceof CSClientLeftNotification) {
            onCSClientLeftEvent((CSClientLeftNotification)notification);
        }
        else if (notification instanceof CSConferenceCascadedNotification) {
            onCSConferenceCascadedEvent((CSConferenceCascadedNotification)notification);
        }
        else if (notification instanceof CSConferenceTerminatedNotification) {
            onCSConferenceTerminatedEvent((CSConferenceTerminatedNotification)notification);
        }
        else if (notification instanceof ServerConnectedNotification) {
            onServerConnectedEvent((ServerConnectedNotification)notification);
        }
    }

    /**
     * Verifies whether notification type is supported by this implementation of 
     * event listener framework
     *
     * @param <T> event object parameterization type
     * @param notificationType notification class
     * @return true if notification type is supported by this implementation, false
     *         otherwise
     */
    @SuppressWarnings("unchecked")
    protected <T> boolean isNotificationAvailable(Class<? extends T> notificationType) {
        // Accepts subscriptions to ConferenceNotification and any of its subclasses, and nothing
        // else.
        if (ConferenceNotification.class.isAssignableFrom(notificationType)) {
            return true;
        }
        return false;
    }

    /**
     * Called when new listener is added to implementation of listener
     * framework. Notification instance should be created and passed to the 
     * given listener
     * 
     * @param <T> event object parameterization type
     * @param listener added listener
     * @param notificationType notification class
     */
    @SuppressWarnings("unchecked")
    protected <T> void onEventListenerAdded(EventListener<T> listener, Class<? extends T> notificationType) {
        // A listener subscribing to ConferenceStartedNotification, or to a supertype such as
        // ConferenceNotification, at once receives one started notification, with the flag true,
        // for each conference in the table. The read lock keeps the table fixed during this
        // replay.
        if (notificationType.isAssignableFrom(ConferenceStartedNotification.class)) {
            m_ReadLock.lock();
            try {
                for (Map.Entry<Integer, ConferenceInfo> entry: m_Conferences.entrySet()) {
                    dispatchNotification(new ConferenceStartedNotification(entry.getKey(), entry.getValue(), true), (EventListener<ConferenceNotification>)listener);
                }
            }
            finally {
                m_ReadLock.unlock();
            }
        }
    }


    //
    // Notification handlers
    //

    private void onCSCalloutStatusChangedEvent(CSCalloutStatusChangedNotification notification) {
        try {
            String sUserID = notification.getUserID();
            // Only callouts whose user ID is "Desktop Server" or "Desktop Streaming" are handled.
            // Statuses other than Connected, Disconnected and Failed leave status null and are
            // ignored.
            if ("Desktop Server".equals(sUserID) || "Desktop Streaming".equals(sUserID)) {
                String sStatus = notification.getStatus();
                if (null != sStatus) {
                    CascadeCallStatus status = null;
                    String            sCUID = null;
                    
                    if (sStatus.equals("Connected")) {
                        status = new CascadeCallStatus(ICallStatus.State.Connected); 
                        sCUID = notification.getCUID();
                    }
                    else if (sStatus.equals("Disconnected")) {
                        status = new CascadeCallStatus(ICallStatus.State.Disconnected);
                        status.setDisconnectReason(notification.getMode());
                        status.setDetails(notification.getReason());
                    }
                    else if (sStatus.equals("Failed")) {
                        status = new CascadeCallStatus(ICallStatus.State.Failed);
                        status.setDisconnectReason(notification.getMode());
                        status.setDetails(notification.getReason());
                    }
                    
                    if (null != status) {
                        int iConfID = notification.getConfID();
                        ConferenceInfo conference = findConference(iConfID, false);
                        if (null != conference) {
                            // Setting the status under the conference's monitor and calling
                            // notifyAll wakes any checkCascadeChannel waiter. For Disconnected or
                            // Failed the CUID is stored as null.
                            synchronized (conference) {
                                conference.setCascadeStatus(status);
                                conference.setCascadeCUID(sCUID);
                                conference.notifyAll();
                            }
                        }
                        else {
                            // An unknown ID may be the paired HTTP streaming conference, which is
                            // never in the table. The write lock guards the pair fields.
                            m_WriteLock.lock();
                            try {
                                if (iConfID == m_iHTTPStreamConfID2) {
                                    if (sStatus.equals("Connected")) {
                                        final int id = iConfID;
                                        // HTTP streaming starts on a new thread, so the event
                                        // thread returns at once and the CS request runs without
                                        // this lock.
                                        new Thread(new Runnable() {
                                            public void run() {
                                                startHTTPStreaming(id);
                                            }
                                        }).start();
                                    }
                                    else if (sStatus.equals("Disconnected") || sStatus.equals("Failed")) {
                                        // When the paired conference's callout drops, the pair ID
                                        // is cleared and the conference is terminated on the first
                                        // CS the pool lists.
                                        m_iHTTPStreamConfID2 = -1;
                                        
                                        Iterator serverIterator = m_ServerPool.listServers(IServer.Type.CS).iterator();
                                        if (serverIterator.hasNext()) {
                                            IServer server = (IServer)serverIterator.next();
                                            ((ICSControl)server.getServerControl()).terminateConference(String.valueOf(iConfID));
                                        }
                                    }
                                }
                            }
                            finally {
                                m_WriteLock.unlock();
                            }
                        }
                    }
                }
            }
        }
        catch (Throwable th) {
            LOGGER.log(Level.SEVERE, "Error while processing Callout Status Changed event", th);
        }
    }
    
    /**
     * Sends the conference's stream to the configured HTTP streaming server on video port 6000,
     * with the HD or normal video codec from settings. It uses the first CS the pool lists and no
     * lock. Failures are printed, not thrown.
     */
    void startHTTPStreaming(int iConfID) {
        try {
            StreamMedia stream = new StreamMedia();
            stream.setAddress(m_sHTTPStreamingServer);
            stream.setVideoPort(6000);
            if (m_Settings.getPropertyAsBoolean("streamingmgr", "highdefinitionenabled", false)) {
                stream.setVideoCodec(m_Settings.getProperty("streamingmgr", "highdefinitionvideocodec"));
            }
            else {
                stream.setVideoCodec(m_Settings.getProperty("streamingmgr", "videocodec"));
            }
            
            Iterator serverIterator = m_ServerPool.listServers(IServer.Type.CS).iterator();
            if (serverIterator.hasNext()) {
                IServer server = (IServer)serverIterator.next();
                ((ICSControl)server.getServerControl()).startStreaming(iConfID, stream, null);
            }
        }
        catch (Throwable th) {
            th.printStackTrace();
        }
    }
    
    private void onCSClientMediaEnabledEvent(CSClientMediaEnabledNotification notification) {
        try {
            String sType = notification.getClientType();
            // When a local media client gets media, the conference's current state is replayed to
            // that client alone. The state is gathered under the write lock, and the messages are
            // sent after it is released.
            if (CSUtils.isLocalMediaClient(sType)) {
                int iConfID = notification.getConfID();
                if (null != findConference(iConfID, false)) {
                    String sCUID = notification.getCUID();
                    
                    int    iCSID = 0;
                    String sRecordingID = null;
                    String sLecturer = null;
                    

                    boolean      bUpdateLectureMode = false;
                    boolean      bUpdateStreamingEnabled = false;
                    boolean      bUpdateStreamingStarted = false;
                    boolean      bUpdateWaitingRoom = false;
                    
                    boolean                     bSendEvents = false;
                    Collection<String>          customMessages = null;

                    m_WriteLock.lock();
                    try {
                        ConferenceInfo conference = m_Conferences.get(iConfID);
                        if (null != conference) {
                            iCSID = conference.getServerID();

                            Participant participant = conference.getParticipant(sCUID);
                            if (null != participant) {
                                // These participant properties act as one-shot flags, cleared on
                                // first use. Waiting-room release is sent only if the conference
                                // is no longer in waiting room. Lecture mode is sent only if it is
                                // available.
                                if (null != participant.getProperty("UPDATEWAITINGROOM")) {
                                    participant.setProperty("UPDATEWAITINGROOM", null); 
                                    bUpdateWaitingRoom = !conference.isWaitingRoom();
                                    bSendEvents |= bUpdateWaitingRoom;
                                }
                                if (null != participant.getProperty("UPDATELECTUREMODE")) {
                                    participant.setProperty("UPDATELECTUREMODE", null); 
                                    bUpdateLectureMode = isLectureModeAvailable(conference);
                                    bSendEvents |= bUpdateLectureMode;
                                }
                            }
                            
                            // Streaming, streamed, lecturer and recording state are checked for
                            // every such client, not only flagged ones. Any one of them being set
                            // makes bSendEvents true.
                            bUpdateStreamingEnabled = isStreamingEnabled(conference);
                            bSendEvents |= bUpdateStreamingEnabled;
                            
                            bUpdateStreamingStarted = conference.isStreamed();
                            bSendEvents |= bUpdateStreamingStarted;
                            
                            sLecturer = conference.getLecturer();
                            bSendEvents |= null != sLecturer;
                            
                            sRecordingID = conference.getRecordingID();
                            bSendEvents |= null != sRecordingID;

                            Map<String, String> custom = conference.getCustomData();
                            if (null != custom) {
                                for (Map.Entry<String, String> customEntry: custom.entrySet()) {
                                    String sKey = customEntry.getKey();
                                    // Each custom entry whose key starts with "herald:" is a
                                    // stored client message from sendClientMessage. Their values
                                    // are sent to the client in one call.
                                    if (sKey.startsWith("herald:")) {
                                        if (null == customMessages) {
                                            customMessages = new ArrayList<String>(custom.size());
                                        }
                                        customMessages.add(customEntry.getValue());
                                        bSendEvents = true;
                                    }
                                }
                            }
                        }
                    }
                    finally {
                        m_WriteLock.unlock();
                    }
                    
                    // Messages go out in a fixed order after the lock is released. A missing
                    // server is only logged.
                    if (bSendEvents) {
                        IConferenceServer server = (IConferenceServer)m_ServerPool.getServer(iCSID);
                        if (null != server) {
                            ICSControl csControl = (ICSControl)server.getServerControl();
                            
                            if (bUpdateStreamingEnabled) {
                                sendStreamingEnabledMessage(csControl, iConfID, sCUID, true);
                            }
                            
                            if (bUpdateStreamingStarted) {
                                sendStreamingStartedMessage(csControl, iConfID, sCUID);
                            }
                            
                            if (bUpdateWaitingRoom) {
                                sendWaitingRoomMessage(csControl, iConfID, sCUID, false);
                            }
    
                            if (bUpdateLectureMode) {
                                sendLectureModeAvailableMessage(csControl, iConfID, sCUID, true);
                            }
    
                            if (null != sRecordingID) {
                                sendRecordingStartedMessage(csControl, iConfID, sCUID, sRecordingID);
                            }
                            
                            if (null != sLecturer) {
                                sendNewLecturerMessage(csControl, iConfID, sCUID, sLecturer);
                            }
                            
                            if (null != customMessages) {
                                csControl.sendClientMessage(sCUID, customMessages.toArray(new String[customMessages.size()]));
                            }
                        }
                        else {
                            LOGGER.log(Level.SEVERE, "Could not send client event messages -  no server with specified ID: " + iCSID);
                        }
                    }
                }
            }
        }
        catch (Throwable th) {
            LOGGER.log(Level.SEVERE, "Error while processing Client Media Enabled event", th);
        }
    }

    private void onCSClientMediaCapabilitiesEvent(CSClientMediaCapabilitiesNotification notification) {
        try {
            String sType = notification.getClientType();
            // Only the cascade client's capabilities narrow the conference's capabilities and set
            // its cascade rate.
            if (sType.equals("UC_SCOPIACASCADE")) {
                int iConfID = notification.getConfID();
                ConferenceInfo conference = findConference(iConfID, false);
                if (null != conference) {
                    synchronized (conference) {
                        boolean bAudio = true;
                        
                        // A missing audio or video capability set removes that capability from the
                        // conference. Missing audio also stops the 64 Kbps audio allowance from
                        // being added to the rate below.
                        if (null == notification.getAudioCapabilities()) {
                            conference.removeCapability("audio");
                            bAudio = false;
                        }
                        if (null == notification.getVideoCapabilities()) {
                            conference.removeCapability("video");
                        }
                        
                        String sContent = notification.getContentCapabilities();
                        if (null == sContent) {
                            conference.removeCapability(new Capability("protocol", "H.239"));
                        }
                        else {
                            // Codec families are found by substring. H.264 takes precedence over
                            // H.263, and otherwise the raw content string must appear in the codec
                            // name.
                            boolean bH264 = sContent.indexOf("264") >= 0;
                            boolean bH263 = sContent.indexOf("263") >= 0;
                            
                            ICapabilities capabilities = conference.getCapabilities();
                            ICapability capability = capabilities.getCapability("contentcodec");
                            if (null != capability) {
                                Collection<String> values = capability.getValues();
                                if (null != values) {
                                    for (String sCodec: values.toArray(new String[0])) {
                                        // Removes every offered content codec outside the chosen
                                        // family. For example, content "H.264" with offered
                                        // {"H264.L31", "H263+.XGA"} removes "H263+.XGA". Iterating
                                        // over an array copy keeps the removal from disturbing the
                                        // collection being read.
                                        if (bH264 ? sCodec.indexOf("264") < 0 : (bH263 ? sCodec.indexOf("263") < 0 : sCodec.indexOf(sContent) < 0)) {
                                            conference.removeCapability(new Capability("contentcodec", sCodec));
                                        }
                                    }
                                }
                            }
                            else {
                                // With no content codec capability yet, one default codec is added
                                // for each family found.
                                if (bH264) {
                                    conference.addCapability(new Capability("contentcodec", "H264.L31"));
                                }
                                if (bH263) {
                                    conference.addCapability(new Capability("contentcodec", "H263+.XGA"));
                                }
                            }
                        }
                        
                        String sRate = notification.getCallRate();
                        if (null != sRate) {
                            // The rate from the notification is decimal Kbps and gains 64 when
                            // audio is present: "320" becomes 384. A non-numeric value throws, and
                            // the outer handler logs it.
                            int iRate = Integer.parseInt(sRate);
                            if (bAudio) {
                                iRate += 64;
                            }
                            conference.setCascadeRate(iRate);
                        }
                    }
                }
            }
        }
        catch (Throwable th) {
            LOGGER.log(Level.SEVERE, "Error while processing Client Media Capabilities event", th);
        }
    }

    private void onCSClientJoinedEvent(CSClientJoinedNotification notification) {
        try {
            String sType = notification.getClientType();
            // A remote client (UC_SCOPIACLIENT) is stored with server ID -1. Local media clients
            // keep the server ID from the notification.
            boolean bRemote = sType.equals("UC_SCOPIACLIENT");
            if (bRemote || CSUtils.isLocalMediaClient(sType)) {
                int iConfID = notification.getConfID();
                int iServerID = bRemote ? -1 : notification.getServerID();
                
                String  sCUID = notification.getCUID();
                String  sCallingAddress = notification.getCallingAddress();
                String  sProtocol = notification.getProtocol();
                String  sName = notification.getClientName();
                String  sIP = notification.getClientIP();
                
                m_WriteLock.lock();
                try {
                    ConferenceInfo conference = m_Conferences.get(iConfID);
                    if (null != conference) {
                        Participant participant = conference.getParticipant(sCUID);
                        // A participant already added, for example by dialInRequest, is updated in
                        // place rather than duplicated.
                        if (null == participant) {
                            participant = new Participant();
                            participant.setType(sType);
                            participant.setCUID(sCUID);
                            participant.setConferenceID(iConfID);
                            participant.setServerID(iServerID);
                            conference.addParticipant(participant);
                        }

                        participant.setName(sName);
                        participant.setIP(sIP);
                        participant.setCallingAddress(sCallingAddress);
                        // A calling address marks the participant as dialed out.
                        participant.setDialout(null != sCallingAddress);
                        if (null != sProtocol) {
                            // Protocol names are normalized: CUSM and CuData become CUWEB, H323
                            // becomes H.323, T120 becomes T.120. Any other name is kept as is.
                            if (sProtocol.equals("CUSM") || sProtocol.equals("CuData")) {
                                participant.setProtocol("CUWEB");
                            }
                            else
                            if (sProtocol.equals("H323")) {
                                participant.setProtocol("H.323");
                            }
                            else if (sProtocol.equals("T120")) {
                                participant.setProtocol("T.120");
                            }
                            else {
                                participant.setProtocol(sProtocol);
                            }
                        }
                        participant.setCallStatus(new CallStatus(ICallStatus.State.Connected));
                    }
                }
                finally {
                    m_WriteLock.unlock();
                }
            }
            else if (sType.equals("UC_SCOPIACASCADE")) {
                // A catch-up join of the cascade client also counts as a connected cascade, and it
                // wakes checkCascadeChannel waiters in the same way as a callout event.
                if (notification.isCatchUp()) {
                    int iConfID = notification.getConfID();
    
                    String sCUID = notification.getCUID();
                    ConferenceInfo conference = findConference(iConfID, false);
                    if (null != conference) {
                        CascadeCallStatus status = new CascadeCallStatus(ICallStatus.State.Connected);
                        synchronized (conference) {
                            conference.setCascadeStatus(status);
                            conference.setCascadeCUID(sCUID);
                            conference.notifyAll();
                        }
                    }
                }
            }
        }
        catch (Throwable th) {
            LOGGER.log(Level.SEVERE, "Error while processing Client Joined event", th);
        }
    }

    private void onCSClientLeftEvent(CSClientLeftNotification notification) {
        try {
            String sType = notification.getClientType();
            boolean bRemote = sType.equals("UC_SCOPIACLIENT");
            if (bRemote || CSUtils.isLocalMediaClient(sType)) {
                Integer iConfKey = notification.getConfID();
                ConferenceNotification conferenceEmptyNotification = null;
    
                m_WriteLock.lock();
                try {
                    ConferenceInfo conference = m_Conferences.get(iConfKey);
                    if (null != conference) {
                        // Only a participant that was actually removed can trigger an empty
                        // notification. A leave caused by "confDeleteAllClients" never does.
                        if (null != conference.removeParticipant(notification.getCUID())) {
                            String sReason = notification.getReason();
                            if (!StringUtils.compare(sReason, "confDeleteAllClients")) {
                                if (bRemote) {
                                    if (conference.getRemoteParticipantCount() == 0) {
                                        // When the last remote participant leaves, a cascade-empty
                                        // notification is sent. When a local client leaves the
                                        // conference with no participants, a conference-empty
                                        // notification is sent. Both are dispatched after the lock
                                        // downgrade.
                                        conferenceEmptyNotification = new ConferenceCascadeEmptyNotification(iConfKey, conference);
                                    }
                                }
                                else if (conference.getParticipantCount() == 0) {
                                    conferenceEmptyNotification = new ConferenceEmptyNotification(iConfKey, conference);
                                }
                            }
                        }
                    }
                }
                finally {
                    if (null != conferenceEmptyNotification) {
                        m_ReadLock.lock();
                        try {
                            m_WriteLock.unlock();
                            dispatchNotification(conferenceEmptyNotification);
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
            else if (sType.equals("UC_SCOPIACASCADE")) {
                // When the cascade client leaves for any reason other than confDeleteAllClients,
                // the whole conference is deleted through deleteConference. That also terminates
                // it on the CS and sends ConferenceStoppedNotification.
                String sReason = notification.getReason();
                if (!StringUtils.compare(sReason, "confDeleteAllClients")) {
                    int iConfID = notification.getConfID();
                    ConferenceInfo conference = findConference(iConfID, false);
                    if (null != conference) {
                        deleteConference(iConfID);
                    }
                }
            }
        }
        catch (Throwable th) {
            LOGGER.log(Level.SEVERE, "Error while processing Client Left event", th);
        }
    }

    private void onCSConferenceCascadedEvent(CSConferenceCascadedNotification notification) {
        try {
            int iConfID = notification.getConfID();
            if (null != findConference(iConfID, false)) {
                ConferenceInfo conference = null;
                
                m_WriteLock.lock();
                try {
                    conference = m_Conferences.get(iConfID);
                    if (null != conference) {
                        // Stores the global conference ID and the MCU vendor info. It creates a
                        // Connected cascade status if none exists yet, and dialInRequest later
                        // reads that vendor info for its mobile version check.
                        conference.setConfGID(notification.getConfGID());
                        
                        CascadeCallStatus callStatus = conference.getCascadeStatus();
                        if (null == callStatus) {
                            callStatus = new CascadeCallStatus(ICallStatus.State.Connected); 
                            conference.setCascadeStatus(callStatus);
                        }
                        callStatus.setVendorInfo(new VendorInfo(notification.getManufacturerCode(), notification.getProductID(), notification.getVersionID()));
                    }
                }
                finally {
                    // A ConferenceCascadedNotification is dispatched whenever the conference was
                    // found, after the lock downgrade.
                    if (null != conference) {
                        m_ReadLock.lock();
                        try {
                            m_WriteLock.unlock();
                            dispatchNotification(new ConferenceCascadedNotification(iConfID, conference));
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
        catch (Throwable th) {
            LOGGER.log(Level.SEVERE, "Error while processing Conference Cascaded event");
        }
    }

    private void onCSConferenceTerminatedEvent(CSConferenceTerminatedNotification notification) {
        try {
            int iConfID = notification.getConfID();
            // Removes the conference without calling the CS back, since the CS has already ended
            // it.
            if (null != findConference(iConfID, false)) {
                ConferenceInfo conference = null;
                
                m_WriteLock.lock();
                try {
                    conference = m_Conferences.remove(iConfID);
                }
                finally {
                    if (null != conference) {
                        m_ReadLock.lock();
                        try {
                            m_WriteLock.unlock();
                            dispatchNotification(new ConferenceStoppedNotification(iConfID, conference));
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
            
            // Checked once without the lock and again under it. When the live half of the HTTP
            // pair ends, the paired conference is terminated on the first CS listed and both pair
            // fields are reset.
            if (iConfID == m_iHTTPStreamConfID1) {
                m_WriteLock.lock();
                try {
                    if (iConfID == m_iHTTPStreamConfID1) {
                        m_iHTTPStreamConfID1 = -1;
                        if (m_iHTTPStreamConfID2 >= 0) {
                            Iterator serverIterator = m_ServerPool.listServers(IServer.Type.CS).iterator();
                            if (serverIterator.hasNext()) {
                                IServer server = (IServer)serverIterator.next();
                                ((ICSControl)server.getServerControl()).terminateConference(String.valueOf(m_iHTTPStreamConfID2));
                                m_iHTTPStreamConfID2 = -1;
                            }
                        }
                    }
                }
                finally {
                    m_WriteLock.unlock();
                }
            }
        }
        catch (Throwable th) {
            LOGGER.log(Level.SEVERE, "Error while processing Conference Destroyed event");
        }
    }

    private void onServerConnectedEvent(ServerConnectedNotification notification) {
        try {
            // Only CS reconnects are handled. The whole reconciliation, CS queries included, runs
            // under the write lock so no other change interleaves with it.
            if (IServer.Type.CS.equals(notification.getServerType())) {
                int iServerID = notification.getServerID();
                IServer server = m_ServerPool.getServer(iServerID);
                if (null != server) {
                    ICSControl control = (ICSControl)((IConferenceServer)server).getServerControl();
                    
                    LinkedList<ConferenceNotification> notificationList = new LinkedList<ConferenceNotification>();

                    m_WriteLock.lock();
                    try {
                        Collection<IConference> confList = control.listConferences();

                        // Reconciles the local map with the conferences reported by a reconnected
                        // Conference Server. A matched entry is removed from confList so the
                        // second loop sees only conferences unknown locally. Local conferences of
                        // this server missing from it, or whose name is not ours, are dropped and
                        // reported as stopped.
                        for (Iterator<Map.Entry<Integer, ConferenceInfo>> it=m_Conferences.entrySet().iterator(); it.hasNext();) {
                            Map.Entry<Integer, ConferenceInfo> entry = it.next();
                            
                            int                      iConfID = entry.getKey();
                            ConferenceInfo           confInfo = entry.getValue();
                            if (confInfo.getServerID() != iServerID) {
                                continue;
                            }
                            
                            IConference conference = null;
                            for (Iterator<IConference> tmpIt=confList.iterator(); tmpIt.hasNext();) {
                                conference = tmpIt.next();
                                if (((IConferenceInfo)conference).getConferenceID() == iConfID) {
                                    tmpIt.remove();
                                    break;
                                }
                                conference = null;
                            }
                            
                            if (null != conference && isOurConference(conference.getName())) {
                                // A matched conference is kept with an empty participant list.
                                // onCSClientJoinedEvent adds participants again as join events
                                // arrive.
                                confInfo.clearParticipants();
                            }
                            else {
                                it.remove();
                                notificationList.add(new ConferenceStoppedNotification(iConfID, confInfo));
                            }
                        }
                        
                        // The remaining conferences are unknown locally. Ones whose names are not
                        // ours are left untouched.
                        for (IConference conference: confList) {
                            String sConfName = conference.getName();
                            if (isOurConference(sConfName)) {
                                ConferenceInfo confInfo;
                                if (conference instanceof ConferenceInfo) {
                                    confInfo = (ConferenceInfo)conference;
                                }
                                else {
                                    confInfo = new ConferenceInfo((IConferenceInfo)conference);
                                }
                                
                                int iConfID = confInfo.getConferenceID();
                                
                                // Conferences of ours that still have participants are adopted.
                                // Ones that are empty are terminated on the CS.
                                if (control.getParticipantCount(iConfID, true) > 0) {
                                    boolean bIsStreamed = false;
                                    
                                    ArrayList<String> cmds = new ArrayList<String>(2);
                                    // Two queries, the custom values and the RTP forwarding state,
                                    // are sent together. The answers come back in the same order,
                                    // and their positions are used below.
                                    cmds.add(TelnetCommands.confCustomQCmd(iConfID, null));
                                    cmds.add(TelnetCommands.forwardRtpQCmd(iConfID));
                                    List<String> resps = control.sendCommands(cmds);
                                    String sCustom = (String)resps.get(0);
                                    Map<String, String> custom = TelnetResponses.confCustomQuery(sCustom);
                                    if (null != custom) {
                                        for (Map.Entry<String, String> customEntry: custom.entrySet()) {
                                            String sKey = customEntry.getKey();
                                            String sValue = customEntry.getValue();
                                            
                                            // Custom keys rebuild state, compared without case:
                                            // pin becomes the password, streaming becomes the
                                            // capability, streamed sets the streamed flag, and
                                            // Recording becomes the recording ID. Any other key,
                                            // herald entries included, is kept as custom data.
                                            if (sKey.equalsIgnoreCase("pin")) {
                                                confInfo.setPassword(sValue);
                                            }
                                            else if (sKey.equalsIgnoreCase("streaming")) {
                                                if (null != sValue && StringUtils.getBooleanFromString(sValue, false)) {
                                                    confInfo.addCapability(new Capability("streaming", "enabled"));
                                                }
                                            }
                                            else if (sKey.equalsIgnoreCase("streamed")) {
                                                if (null != sValue && StringUtils.getBooleanFromString(sValue, false)) {
                                                    bIsStreamed = true;
                                                }
                                            }
                                            else if (sKey.equalsIgnoreCase("Recording")) {
                                                confInfo.setRecordingID(sValue);
                                            }
                                            else {
                                                confInfo.addCustomData(sKey, sValue);
                                            }
                                        }
                                    }
                                    // A conference not marked streamed still counts as streamed
                                    // when RTP forwarding reports "StreamMedia".
                                    if (!bIsStreamed) {
                                        String sForwardRTP = (String)resps.get(1);
                                        if (null != sForwardRTP && sForwardRTP.startsWith("StreamMedia")) {
                                            bIsStreamed = true;
                                        }
                                    }
                                    confInfo.setStreamed(bIsStreamed);
                                    confInfo.setServerID(iServerID);
                                    
                                    // The type is inferred from the name: a name starting with the
                                    // P2P type name becomes P2P_TURN, and one starting with
                                    // "STREAM" becomes streaming-only.
                                    if (sConfName.startsWith(CallType.P2P.toString())) {
                                        confInfo.setType(CallType.P2P_TURN);
                                    }
                                    else if (sConfName.startsWith("STREAM")) {
                                        confInfo.setStreamingOnly(true);
                                    }
                            
                                    m_Conferences.put(iConfID, confInfo);
                                    
                                    // Keeps getNextConferenceID above adopted IDs. For example,
                                    // adopting ID 120 when the last ID was 40 makes the next new
                                    // ID 121.
                                    if (iConfID > m_iLastConferenceID) {
                                        m_iLastConferenceID = iConfID;
                                    }
                                    
                                    notificationList.add(new ConferenceStartedNotification(iConfID, confInfo, true));
                                }
                                else {
                                    control.terminateConference(String.valueOf(iConfID));
                                }
                            }
                        }
                    }
                    finally {
                        // All stopped and started notifications gathered during reconciliation are
                        // dispatched in order, after one lock downgrade.
                        if (notificationList.size() > 0) {
                            m_ReadLock.lock();
                            try {
                                m_WriteLock.unlock();
                                for (ConferenceNotification confNotification: notificationList) {
                                    dispatchNotification(confNotification);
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
        }
        catch (Throwable th) {
            LOGGER.log(Level.SEVERE, "Error while processing Server Connected event", th);
        }
    }


    //
    // Auxiliary routines
    //
    
    private int getNextConferenceID() throws ConferenceException {
        // IDs cycle through 1 to 65534 and skip those in the table. For example, a last ID of
        // 65534 gives 1 next. Reaching the starting value again means every ID was tried, and an
        // exception is thrown. The caller must hold the write lock, because this changes
        // m_iLastConferenceID and reads the table.
        int iStart = m_iLastConferenceID;
        do {
            if (m_iLastConferenceID < 65534) {
                m_iLastConferenceID++;
            }
            else {
                m_iLastConferenceID = 1;
            }
            
            if (!m_Conferences.containsKey(m_iLastConferenceID)) {
               return m_iLastConferenceID; 
            }
        }
        while (iStart != m_iLastConferenceID);
        
        throw new ConferenceException("Could not generate next conference ID: all values from 1 to 65534 are in use");
    }

    private void checkCascadeChannel(int iConfID, ConferenceInfo conference) throws ConferenceException {
        // The wait applies only to MCU and MCU_CLIENT_ROUTED_MEDIA conferences while cascading is
        // on and the timeout is positive. Other types return at once.
        if (m_bCascade && m_iTimeout > 0) {
            switch (conference.getType()) {
                case MCU:
                case MCU_CLIENT_ROUTED_MEDIA:
                    ICallStatus status;
                    
                    synchronized (conference) {
                        status = conference.getCascadeStatus();
                        // Waits on the conference monitor that the callout and join handlers
                        // notify. The loop recomputes the time left after each wake-up, so an
                        // early wake-up still waits the full timeout in total.
                        if (null == status) {
                            long timeout = m_iTimeout;
                            long until = System.currentTimeMillis() + timeout;
                            do {
                                try {
                                    conference.wait(timeout);
                                }
                                catch (InterruptedException ex) {
                                    // An interrupt is cleared and the wait goes on. It does not
                                    // end early.
                                    Thread.interrupted();
                                }
                                
                                status = conference.getCascadeStatus();
                                if (null != status) {
                                    break;
                                }
                                
                                timeout = until - System.currentTimeMillis();
                            }
                            while (timeout > 0);
                        }
                    }
                    
                    if (null != status) {
                        // Any status other than Connected deletes the conference and throws the
                        // error that ConferenceHelper builds from the dial number and status. No
                        // status within the timeout throws ConferenceCascadeFailedException but
                        // keeps the conference.
                        if (status.getState() != ICallStatus.State.Connected) {
                            deleteConference(iConfID);
                            throw ConferenceHelper.composeError(conference.getDialNumber(), status);
                        }
                    }
                    else {
                        throw new ConferenceCascadeFailedException("Timed out while waiting for cascade channel");
                    }
                    break;
            }
        }
    }

    private void sendStreamingEnabledMessage(ICSControl csControl, int iConfID, String sCUID, boolean bEnabled) throws ConferenceException {
        try {
            // The streaming message is sent only when the pool lists at least one streaming
            // server. Otherwise the call does nothing.
            Collection<? extends IServer> servers = m_ServerPool.listServers(IServer.Type.STREAMING);
            if (null != servers && !servers.isEmpty()) {
                String sMsg;
                if (bEnabled) {
                    sMsg = CSUtils.HeraldMessages.streamingEnabled();
                }
                else {
                    sMsg = CSUtils.HeraldMessages.streamingDisabled();
                }
                
                if (null != sCUID) {
                    csControl.sendClientMessage(sCUID, new String[]{sMsg});
                }
                else {
                    csControl.sendClientMessage(iConfID, new String[]{sMsg});
                }
            }
        }
        catch (ServerPoolException ex) {
            throw new ConferenceException("Could not send streaming enabled message", ex);
        }
    }
    
    private void sendWaitingRoomMessage(ICSControl csControl, int iConfID, String sCUID, boolean bEnabled) throws ConferenceException {
        String sMsg;
        if (bEnabled) {
            sMsg = CSUtils.HeraldMessages.enterWaitingRoom();
        }
        else {
            sMsg = CSUtils.HeraldMessages.leaveWaitingRoom();
        }
        
        // A non-null CUID sends only to that client, and null broadcasts to the conference. The
        // other CUID-taking helpers below follow the same rule.
        if (null != sCUID) {
            csControl.sendClientMessage(sCUID, new String[]{sMsg});
        }
        else {
            csControl.sendClientMessage(iConfID, new String[]{sMsg});
        }
    }
    
    private void sendRecordingStartedMessage(ICSControl csControl, int iConfID, String sCUID, String sRecordingID) throws ConferenceException {
        String sMsg = CSUtils.HeraldMessages.recordingStarted(sRecordingID);
        
        if (null != sCUID) {
            csControl.sendClientMessage(sCUID, new String[]{sMsg});
        }
        else {
            csControl.sendClientMessage(iConfID, new String[]{sMsg});
        }
    }
    
    /**
     * Finished messages are always broadcast, since configureConference sends them only to the
     * whole conference.
     */
    private void sendRecordingFinishedMessage(ICSControl csControl, int iConfID, String sReason) throws ConferenceException {
        String sMsg = CSUtils.HeraldMessages.recordingFinished(sReason);
        csControl.sendClientMessage(iConfID, new String[]{sMsg});
    }
    
    private void sendStreamingStartedMessage(ICSControl csControl, int iConfID, String sCUID) throws ConferenceException {
        String sMsg = CSUtils.HeraldMessages.streamingStarted();
        
        if (null != sCUID) {
            csControl.sendClientMessage(sCUID, new String[]{sMsg});
        }
        else {
            csControl.sendClientMessage(iConfID, new String[]{sMsg});
        }
    }
    
    private void sendStreamingStoppedMessage(ICSControl csControl, int iConfID) throws ConferenceException {
        String sMsg = CSUtils.HeraldMessages.streamingStopped();
        csControl.sendClientMessage(iConfID, new String[]{sMsg});
    }
    
    private void sendLectureModeAvailableMessage(ICSControl csControl, int iConfID, String sCUID, boolean bAvailable) throws ConferenceException {
        String sMsg = bAvailable ? CSUtils.HeraldMessages.lectureModeAvailable() : CSUtils.HeraldMessages.lectureModeNotAvailable();
        
        if (null != sCUID) {
            csControl.sendClientMessage(sCUID, new String[]{sMsg});
        }
        else {
            csControl.sendClientMessage(iConfID, new String[]{sMsg});
        }
    }
    
    private void sendNewLecturerMessage(ICSControl csControl, int iConfID, String sCUID, String sLecturer) throws ConferenceException {
        String sMsg = CSUtils.HeraldMessages.newLecturer(sLecturer);
        
        if (null != sCUID) {
            csControl.sendClientMessage(sCUID, new String[]{sMsg});
        }
        else {
            csControl.sendClientMessage(iConfID, new String[]{sMsg});
        }
    }
    
    private void sendLecturerUnsetMessage(ICSControl csControl, int iConfID, String sReason) throws ConferenceException {
        String sMsg = CSUtils.HeraldMessages.lecturerUnset(sReason);
        csControl.sendClientMessage(iConfID, new String[]{sMsg});
    }
    
    private boolean isOurConference(String sConfName) {
        if (null != sConfName) {
            // A name ending in the system ID is ours. For example, with system ID "SYS42", a name
            // ending in "SYS42" matches at once. A 50-character name ending in " SYS4" matches
            // too, because "SYS4" is a prefix of the ID.
            if (sConfName.endsWith(m_sSystemID)) {
                return true;
            }
            // a 50-character name may hold a truncated system ID after the first space
            if (sConfName.length() == 50) {
                int ind = sConfName.indexOf(' ');
                if (ind > 0) {
                    ind++;
                    String sSystemID = sConfName.substring(ind);
                    if (sSystemID.length() > 0 && m_sSystemID.startsWith(sSystemID)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private ConferenceInfo findConference(int iConfID, boolean bCheckCascadeChannel) throws ConferenceException {
        // The lock is held only for the map read. It is released before checkCascadeChannel, whose
        // wait may last the whole timeout and may call deleteConference, which needs the write
        // lock.
        m_ReadLock.lock();
        ConferenceInfo conference;
        try {
            conference = m_Conferences.get(iConfID);
        }
        finally {
            m_ReadLock.unlock();
        }

        if (null != conference && bCheckCascadeChannel) {
            checkCascadeChannel(iConfID, conference);
        }
        
        return conference;
    }

    private boolean isStreamingEnabled(IConference confConfig) {
        // A missing capability set, capability or value all count as disabled. A present value is
        // parsed by StringUtils.getBooleanFromString.
        ICapabilities capabilities = confConfig.getCapabilities();
        if (null != capabilities) {
            ICapability capability = capabilities.getCapability("streaming");
            if (null != capability) {
                String sValue = capability.getValue();
                if (null != sValue) {
                    return StringUtils.getBooleanFromString(sValue);
                }
            }
        }
        return false;
    }
    
    private boolean isLectureModeAvailable(IConference confConfig) {
        // Availability means only that a "LectureMode" capability is present, whatever its value.
        ICapabilities capabilities = confConfig.getCapabilities();
        if (null != capabilities) {
            return capabilities.hasCapability("LectureMode");
        }
        return false;
    }
}
