/*
 * Keeps a per-conference roster of call legs (conference GID to Participant list) and serves
 * call-control requests against it: invite, drop, mute, layout, lecturer, raise hand, chat and
 * far-end camera control. Each request resolves a meeting ID to a conference GID through the
 * meeting manager. It then matches the participant in the roster and forwards the operation to the
 * conference control taken from the server pool. The roster is fed by MCU notifications,
 * conference-server client events and a full resync when the control server connects, all routed
 * through onEvent. Per-client layout, MCU-info and call-back messages go out through the
 * conference manager, and raise-hand, chat and local-mute changes are mirrored to other servers
 * over message exchange. One read/write lock guards the roster and the presenter map; all setters
 * must run before init, and cleanup undoes its registrations and cancels its timers.
 */
package com.calmelio.ctm.meetings.sds;

import com.calmelio.ctm.conference.CallType;
import com.calmelio.ctm.conference.ICallStatus;
import com.calmelio.ctm.conference.IConference;
import com.calmelio.ctm.conference.IConferenceControl;
import com.calmelio.ctm.conference.IConferenceMgr;
import com.calmelio.ctm.conference.IMediaChannel;
import com.calmelio.ctm.conference.IParticipant;
import com.calmelio.ctm.conference.Layout;
import com.calmelio.ctm.conference.Layout.DynamicMode;
import com.calmelio.ctm.conference.Layout.FrameTitleState;
import com.calmelio.ctm.conference.Layout.NoSelfSeeMode;
import com.calmelio.ctm.conference.MCUInfo;
import com.calmelio.ctm.conference.MediaChannel;
import com.calmelio.ctm.conference.Participant;
import com.calmelio.ctm.conference.errors.ConferenceException;
import com.calmelio.ctm.conference.errors.ConferenceNotFoundException;
import com.calmelio.ctm.conference.errors.ConferencePasswordException;
import com.calmelio.ctm.conference.errors.DragAndDropNotAvailableException;
import com.calmelio.ctm.conference.errors.LectureModeNotAvailableException;
import com.calmelio.ctm.conference.errors.ParticipantNotFoundException;
import com.calmelio.ctm.conference.errors.PersonalLayoutNotAvailableException;
import com.calmelio.ctm.core.events.AbstractEventSource;
import com.calmelio.ctm.core.events.EventListener;
import com.calmelio.ctm.core.events.EventMgr;
import com.calmelio.ctm.core.timer.TimedObject;
import com.calmelio.ctm.core.timer.Timer;
import com.calmelio.ctm.core.timer.TimerService;
import com.calmelio.ctm.dialstring.IDialStringManipulatorManager;
import com.calmelio.ctm.meetings.ICallControlMgr;
import com.calmelio.ctm.meetings.IMeeting;
import com.calmelio.ctm.meetings.IMeetingMgr;
import com.calmelio.ctm.meetings.errors.MeetingControlNotAvailableException;
import com.calmelio.ctm.meetings.errors.MeetingException;
import com.calmelio.ctm.meetings.errors.MeetingLockedException;
import com.calmelio.ctm.meetings.errors.MeetingNotFoundException;
import com.calmelio.ctm.meetings.errors.MeetingNotRunningException;
import com.calmelio.ctm.meetings.notifications.EmptyMeetingNotification;
import com.calmelio.ctm.meetings.sds.CallStatus.LocalMuteState;
import com.calmelio.ctm.messaging.MessageScope;
import com.calmelio.ctm.messaging.ServerMessageExchangeMgr;
import com.calmelio.ctm.messaging.ServerMessageHelper;
import com.calmelio.ctm.messaging.errors.MessageExchangeException;
import com.calmelio.ctm.messaging.messages.ChatMessage;
import com.calmelio.ctm.messaging.messages.LocalMuteMessage;
import com.calmelio.ctm.messaging.messages.RaiseHandMessage;
import com.calmelio.ctm.messaging.notifications.MessageExchangeAvailableNotification;
import com.calmelio.ctm.messaging.notifications.MessageExchangeNotAvailableNotification;
import com.calmelio.ctm.messaging.notifications.MessageExchangeNotification;
import com.calmelio.ctm.net.ConnectionStatus;
import com.calmelio.ctm.scopia.Notification;
import com.calmelio.ctm.scopia.ParticipantInfo;
import com.calmelio.ctm.scopia.ParticipantInfo.ConfType;
import com.calmelio.ctm.scopia.xmlapi.notifications.CallAlertingNotification;
import com.calmelio.ctm.scopia.xmlapi.notifications.ChannelStatusNotification;
import com.calmelio.ctm.scopia.xmlapi.notifications.ConferenceTerminatedNotification;
import com.calmelio.ctm.scopia.xmlapi.notifications.FailedCallNotification;
import com.calmelio.ctm.scopia.xmlapi.notifications.LayoutParamsSetNotification;
import com.calmelio.ctm.scopia.xmlapi.notifications.LecturerUnsetNotification;
import com.calmelio.ctm.scopia.xmlapi.notifications.NewLecturerNotification;
import com.calmelio.ctm.scopia.xmlapi.notifications.NewParticipantNotification;
import com.calmelio.ctm.scopia.xmlapi.notifications.NewPresenterNotification;
import com.calmelio.ctm.scopia.xmlapi.notifications.ParticipantDeletedNotification;
import com.calmelio.ctm.scopia.xmlapi.notifications.ParticipantDisconnectedNotification;
import com.calmelio.ctm.scopia.xmlapi.notifications.ParticipantMediaMutedUnmutedNotification;
import com.calmelio.ctm.scopia.xmlapi.notifications.ParticipantOutputLayoutSetNotification;
import com.calmelio.ctm.scopia.xmlapi.notifications.TOLStateChangedNotification;
import com.calmelio.ctm.scopia.xmlapi.notifications.TpModeStateChangedNotification;
import com.calmelio.ctm.servers.IServerControl;
import com.calmelio.ctm.servers.cs.CSUtils;
import com.calmelio.ctm.servers.cs.notifications.CSChatMessageReceivedNotification;
import com.calmelio.ctm.servers.cs.notifications.CSClientEventNotification;
import com.calmelio.ctm.servers.cs.notifications.CSClientJoinedNotification;
import com.calmelio.ctm.servers.cs.notifications.CSClientLeftNotification;
import com.calmelio.ctm.servers.cs.notifications.CSClientMediaEnabledNotification;
import com.calmelio.ctm.servers.cs.notifications.CSClientMuteStateChangedNotification;
import com.calmelio.ctm.servers.icm.IICMServerControl;
import com.calmelio.ctm.servers.notifications.ServerConnectedNotification;
import com.calmelio.ctm.servers.scopia.ISCOPIAControl;
import com.calmelio.ctm.servers.sds.IServerPool;
import com.calmelio.ctm.util.DebugHelper;
import com.calmelio.ctm.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock.ReadLock;
import java.util.concurrent.locks.ReentrantReadWriteLock.WriteLock;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implementation of ICallControlMgr for Scopia integration
 * 
 */
public class CallControlMgr extends AbstractEventSource implements ICallControlMgr, EventListener<Object>, TimedObject
{
	/**
	 * The logger is named after the package of the runtime class, so a subclass in another package
	 * logs under its own package rather than this one.
	 */
	protected final Logger LOGGER = Logger.getLogger(this.getClass().getPackage().getName());

	//
	// Base dependencies
	//
	protected EventMgr m_EventMgr;
	/**
	 * Collaborators are injected through the setters below. init refuses to run while any of them
	 * is null, and cleanup nulls the event manager, timer service and meeting manager after
	 * tearing them down.
	 */
	private IMeetingMgr m_MeetingMgr;
	private IConferenceMgr m_ConferenceMgr;
	private IDialStringManipulatorManager m_DialStringMgr;
	private IServerPool m_ServerPool;
	private ServerMessageExchangeMgr m_MessageExchangeMgr;
	protected TimerService m_TimerService;
	
	//
	// Internal members
	//
	private Map<String,Collection<Participant>> m_Participants = new HashMap<String,Collection<Participant>>();
	/**
	 * Maps a conference GID to the PID currently recorded as presenting content. updatePresenter
	 * reads and changes it under the write lock, and the entry is dropped on conference
	 * termination, resync and presenter removal. The roster map declared just above holds
	 * Participant objects whose getCallStatus result is cast to CallStatus everywhere, so every
	 * entry stored there must carry a CallStatus.
	 */
	private Map<String,String> m_Presenters = new HashMap<String,String>();
	/**
	 * When set, updateCurrentLayout asks the MCU to put a client's leg into a personal layout
	 * after reporting its layout. This applies only if force-main-layout is off and there is no
	 * lecturer, or the client is the lecturer.
	 */
	private boolean m_bEnsurePersonalLayout;
	/**
	 * When set, mobile clients outside slave conferences get no-self-see turned off as part of the
	 * personal-layout switch.
	 */
	private boolean m_bEnsureSelfSeeForMobile;
	/**
	 * When set, the main video layout stands in for a participant's personal layout. Clients are
	 * told "personal" for it, findParticipantID addresses it by the main layout ID, and
	 * changeParticipantLayout sets geometry or dynamic mode on it directly.
	 */
	private boolean m_bForceMainLayout;
	/**
	 * When set, ensurePersonalLayout always turns no-self-see off; together with force-main-layout
	 * it also turns it off on the main layout when a cascade leg joins live.
	 */
	private boolean m_bForceSelfSee;
	/**
	 * Starts false so the first server-connected notification always resyncs. Once set, catch-up
	 * notifications skip the resync while live ones still run it; it is volatile because event
	 * threads read it.
	 */
	private volatile boolean m_bSkipCatchUpSync;
	/**
	 * Toggled only by the message-exchange availability notifications, and checked before every
	 * server-to-server send (raise hand, chat, local mute).
	 */
	private volatile boolean m_bMessageExchangeAvailable;
	
	/**
	 * Both views come from one ReentrantReadWriteLock made in the constructor and guard the roster
	 * map, the presenter map and the Participant objects inside them. Being reentrant, a thread
	 * holding the write lock may also take the read lock, which onLocalMuteMessage relies on to
	 * downgrade.
	 */
	private final ReadLock m_ReadLock;
	private final WriteLock m_WriteLock;

	/**
	 * These settings shape the text overlays sent to the MCU, and only
	 * processSendTextMessageRequest reads them. Their setters swap non-positive input for a
	 * default.
	 */
	private boolean m_bTextMsgEnabled = true;
	private boolean m_bTextMsgScrolling = false;
	private int m_iTextMsgMaxLength = 256;
	private int m_iTextMsgMaxTime = 5;
	private int m_iTextMsgMinTime = 0;

	public CallControlMgr()
	{
		// A single lock instance backs both views, so readers exclude writers and vice versa.
		ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
		m_ReadLock = lock.readLock();
		m_WriteLock = lock.writeLock();
	}

	//
	// Base dependencies management
	//
	
	public void setConferenceMgr(IConferenceMgr conferenceMgr)
	{
		// Plain setter, like the six below it. Calling any of them after init does not re-register
		// listeners.
		m_ConferenceMgr = conferenceMgr;
	}

	public void setDialStringMgr(IDialStringManipulatorManager dialStringMgr)
	{
		m_DialStringMgr = dialStringMgr;
	}

	public void setEventMgr(EventMgr eventMgr)
	{
		m_EventMgr = eventMgr;
	}

	public void setMeetingMgr(IMeetingMgr meetingMgr)
	{
		m_MeetingMgr = meetingMgr;
	}

	public void setServerMessageExchangeMgr(ServerMessageExchangeMgr messageExchangeMgr)
	{
		m_MessageExchangeMgr = messageExchangeMgr;
	}

	public void setServerPool(IServerPool serverPool)
	{
		m_ServerPool = serverPool;
	}

	public void setTimerService(TimerService timerService)
	{
		m_TimerService = timerService;
	}
	
	//
	// Configuration
	//
	
	public void setEnsurePersonalLayout(boolean bEnsurePersonalLayout)
	{
		m_bEnsurePersonalLayout = bEnsurePersonalLayout;
	}
	
	public void setForceMainLayout(boolean bForceMainLayout)
	{
		m_bForceMainLayout = bForceMainLayout;
	}
	
	public void setForceSelfSee(boolean bForceSelfSee)
	{
		m_bForceSelfSee = bForceSelfSee;
	}
	
	public void setSelfSeeForMobile(boolean bSelfSeeForMobile)
	{
		m_bEnsureSelfSeeForMobile = bSelfSeeForMobile;
	}

	public void setTextMsgEnabled(boolean bEnabled)
	{
		m_bTextMsgEnabled = bEnabled;
	}

	public void setTextMsgScrolling(boolean bScrolling)
	{
		m_bTextMsgScrolling = bScrolling;
	}

	/**
	 * Zero or negative input falls back to 256. The limit applies to the MCU text after the
	 * sender-name prefix has been added.
	 */
	public void setTextMsgMaxLength(int iValue)
	{
		m_iTextMsgMaxLength = ((iValue > 0) ? iValue : 256);
	}

	public void setTextMsgMaxTime(int iSeconds)
	{
		// Zero or negative input falls back to 5 seconds; the value is passed to the MCU as the
		// maximum display time.
		m_iTextMsgMaxTime = ((iSeconds > 0) ? iSeconds : 5);
	}

	public void setTextMsgMinTime(int iSeconds)
	{
		// Negative input is clamped to 0, so the minimum display time handed to the MCU is never
		// negative.
		m_iTextMsgMinTime = ((iSeconds > 0) ? iSeconds : 0);
	}

	//
	// Initialization
	//
	
	public void init() throws MeetingException
	{
		// Every dependency is checked before any listener is registered, so a failing init leaves
		// no subscription behind.
		if (null == m_ConferenceMgr)
			throw new IllegalStateException("Illegal state: interface to conference manager must be set before initialization");
		if (null == m_DialStringMgr)
			throw new IllegalStateException("Illegal state: interface to dial string manager must be set before initialization");
		if (null == m_EventMgr)
			throw new IllegalStateException("Illegal state: interface to event manager must be set before initialization");
		if (null == m_MeetingMgr)
			throw new IllegalStateException("Illegal state: interface to meeting manager must be set before initialization");
		if (null == m_MessageExchangeMgr)
			throw new IllegalStateException("Illegal state: interface to message exchange manager must be set before initialization");
		if (null == m_ServerPool)
			throw new IllegalStateException("Illegal state: interface to server pool must be set before initialization");
		if (null == m_TimerService)
			throw new IllegalStateException("Illegal state: interface to timer service must be set before initialization");
		// Subscribes to MCU notifications (Notification subtypes), server connection,
		// message-exchange availability, the three server-to-server message types and
		// conference-server chat. The other conference-server client events are subscribed later,
		// in the finally block of onServerConnectedEvent, so they start flowing only after a
		// resync attempt.
		m_EventMgr.addEventListener(this, Notification.class);
		m_EventMgr.addEventListener(this, ServerConnectedNotification.class);
		m_EventMgr.addEventListener(this, MessageExchangeNotification.class);
		m_EventMgr.addEventListener(this, RaiseHandMessage.class);
		m_EventMgr.addEventListener(this, ChatMessage.class);
		m_EventMgr.addEventListener(this, LocalMuteMessage.class);
		m_EventMgr.addEventListener(this, CSChatMessageReceivedNotification.class);
		// Registering as a source lets other components subscribe to the EmptyMeetingNotification
		// this class dispatches.
		m_EventMgr.addEventSource(this);
	}

	public void cleanup()
	{
		// Each dependency is nulled after teardown, so a second cleanup call finds nothing left to
		// undo.
		if (null != m_EventMgr)
		{
			m_EventMgr.removeEventListener(this);
			m_EventMgr.removeEventSource(this);
			removeAllEventListeners();
			m_EventMgr = null;
		}
		if (null != m_TimerService)
		{
			// Cancels any pending join retries and delayed personal-layout syncs that this object
			// scheduled.
			for (Timer timer : m_TimerService.getTimers(this))
				timer.cancel();
			m_TimerService = null;
		}
		if (null != m_MeetingMgr)
			m_MeetingMgr = null;
	}

	//
	// Participant call establishment
	//

	/* (non-Javadoc)
	 * @see com.calmelio.ctm.meetings.ICallControlMgr#callParticipant(java.lang.String, java.lang.String)
	 */
	public IParticipant callParticipant(String sMeetingID, String sAddress) throws MeetingException, ConferenceException
	{
		// Wraps the single address in a one-element array and returns element 0 of whatever array
		// performInvite returns.
		return performInvite(sMeetingID, new String[] {sAddress}, null)[0];
	}

	/* (non-Javadoc)
	 * @see com.calmelio.ctm.meetings.ICallControlMgr#callParticipants(java.lang.String, java.lang.String[])
	 */
	public IParticipant[] callParticipants(String sMeetingID, String[] addresses) throws MeetingException, ConferenceException
	{
		// Passes a null call-back owner, so these dial-outs never trigger a call-back-connected
		// message.
		return performInvite(sMeetingID, addresses, null);
	}

	/* (non-Javadoc)
	 * @see com.calmelio.ctm.meetings.ICallControlMgr#getCallStatus(java.lang.String, com.calmelio.ctm.conference.IParticipant)
	 */
	public IParticipant getCallStatus(String sMeetingID, IParticipant participant) throws MeetingException, ConferenceException
	{
		// Validate MCU connection status
		getConferenceControl();
		
		// Find conference GID
		String sConfGID = findConfGID(sMeetingID, false, false);
		
		// Look for the participant object in our internal DB
		String sCUID = participant.getCUID();
		String sCallingAddress = participant.getCallingAddress();
		// The match key is the CUID when the caller gives one, otherwise the calling address; a
		// participant with neither makes the address comparison fail on null.
		m_ReadLock.lock();
		try
		{
			Collection<Participant> cachedParticipants = m_Participants.get(sConfGID);
			if (null != cachedParticipants)
			{
				for (Participant cached : cachedParticipants)
				{
					boolean match;
					if (null != sCUID)
						match = sCUID.equals(cached.getCUID());
					else
						match = sCallingAddress.equals(cached.getCallingAddress());
					if (match)
					{
						// A caller's Participant object is filled in place with the cached status,
						// and with the cached CUID when it had none. Other IParticipant types are
						// copied into a new Participant first.
						Participant ret = (participant instanceof Participant ? (Participant) participant : new Participant(
								participant));
						ret.setCallStatus(cached.getCallStatus());
						if (null == sCUID)
							ret.setCUID(cached.getCUID());
						return ret;
					}
				}
			}
		}
		finally
		{
			m_ReadLock.unlock();
		}

		// If not found - raise an exception
		if (null != sCUID)
			throw new ParticipantNotFoundException("No participant with specified call GUID: " + sCUID);
		else
			throw new ParticipantNotFoundException("No participant with specified calling address: " + sCallingAddress);
	}

	/* (non-Javadoc)
	 * @see com.calmelio.ctm.meetings.ICallControlMgr#dialInRequest(java.lang.String, com.calmelio.ctm.conference.IParticipant, com.calmelio.ctm.conference.CallType)
	 */
	public IParticipant dialInRequest(String sMeetingID, IParticipant participant, CallType callType) throws MeetingException, ConferenceException
	{
		// At most two passes. A meeting that disappears while being started, or whose conference
		// is missing on the conference server, gets one fresh lookup. The error from the last
		// failed pass is then thrown.
		int attempts = 2;
		String sDialString = null;
		String sOrganization = null;
		if (null != participant)
		{
			sDialString = participant.getDialInString();
			sOrganization = participant.getOrganization();
		}
		// With no participant, or no dial-in string on it, the meeting ID itself serves as the
		// dial string.
		if (null == sDialString)
			sDialString = sMeetingID;
		MeetingException error = null;
		do
		{
			IMeeting meeting;
			// MCU call types first look the meeting up by ID and fall back to resolving the dial
			// string within the participant's organization. P2P_TURN resolves the meeting ID that
			// way directly, and any other call type is rejected.
			switch (callType)
			{
			case MCU:
			case MCU_CLIENT_ROUTED_MEDIA:
				meeting = m_MeetingMgr.getMeeting(sMeetingID);
				if (null == meeting)
					meeting = m_MeetingMgr.getMeeting(sDialString, sOrganization, callType, false, false, true);
				break;
				
			case P2P_TURN:
				meeting = m_MeetingMgr.getMeeting(sMeetingID, sOrganization, callType, false, false, true);
				break;
				
			default:
				throw new MeetingException("Unsupported call type: " + callType);
			}
			
			if (null == meeting)
				throw new MeetingNotFoundException("No meeting with specified ID: " + sMeetingID);
			
			int iConfID = meeting.getConfID();
			// A negative conference ID means no conference-server session exists yet. The meeting
			// is then started on demand, and the returned ID is used for the dial-in.
			if (iConfID < 0)
			{
				try
				{
					iConfID = m_MeetingMgr.startMeeting(sMeetingID, participant, false);
				}
				catch (MeetingNotFoundException e)
				{
					error = e;
					// In a do-while, continue jumps to the while test, so this consumes one
					// attempt. With attempts starting at 2, a second failure exits the loop.
					continue;
				}
			}
			
			try
			{
				return m_ConferenceMgr.dialInRequest(iConfID, participant);
			}
			catch (ConferenceNotFoundException e)
			{
				// Recorded rather than thrown so the next pass can look the meeting up again. If
				// this was the second pass, it becomes the exception thrown below.
				error = new MeetingNotRunningException("No CS conference for meeting " + sMeetingID, e);
			}
			
		} while (--attempts > 0);

		// Reached only after both passes failed. Every pass that does not return or throw sets
		// error, so it is never null here.
		throw error;
	}

	/* (non-Javadoc)
	 * @see com.calmelio.ctm.meetings.ICallControlMgr#dropParticipant(java.lang.String, com.calmelio.ctm.conference.IParticipant)
	 */
	public void dropParticipant(String sMeetingID, IParticipant participant) throws MeetingException, ConferenceException
	{
		dropParticipants(sMeetingID, new IParticipant[] { participant });
	}

	/* (non-Javadoc)
	 * @see com.calmelio.ctm.meetings.ICallControlMgr#dropParticipants(java.lang.String, com.calmelio.ctm.conference.IParticipant[])
	 */
	public void dropParticipants(String sMeetingID, IParticipant[] participants) throws MeetingException, ConferenceException
	{
		// The connection check comes first, so an unreachable control server fails before any
		// meeting or roster lookup.
		IConferenceControl confControl = getConferenceControl();
		
		// Find conference GID and participant ID
		String sConfGID = findConfGID(sMeetingID, false, false);
		// Every entry is resolved against the roster before anything is sent. One unknown
		// participant throws ParticipantNotFoundException and nobody is dropped.
		participants = normalizeParticipants(sConfGID, participants, false, false, false);
		
		// Perform drop operation
		dropMCUParticipants(confControl, sConfGID, participants);
	}

	/* (non-Javadoc)
	 * @see com.calmelio.ctm.meetings.ICallControlMgr#lockParticipantList(java.lang.String)
	 */
	public void lockParticipantList(String sMeetingID) throws MeetingException, ConferenceException
	{
		// Conference-wide operations need only the conference GID, with no roster lookup.
		IConferenceControl confControl = getConferenceControl();
		String sConfGID = findConfGID(sMeetingID, false, false);
		confControl.lockConference(sConfGID);
	}

	/* (non-Javadoc)
	 * @see com.calmelio.ctm.meetings.ICallControlMgr#muteAllParticipants(java.lang.String)
	 */
	public void muteAllParticipants(String sMeetingID) throws MeetingException,	ConferenceException
	{
		IConferenceControl confControl = getConferenceControl();
		String sConfGID = findConfGID(sMeetingID, false, false);
		confControl.muteAllParticipants(sConfGID);
	}

	/* (non-Javadoc)
	 * @see com.calmelio.ctm.meetings.ICallControlMgr#muteParticipant(java.lang.String, com.calmelio.ctm.conference.IParticipant)
	 */
	public void muteParticipant(String sMeetingID, IParticipant participant) throws MeetingException, ConferenceException
	{
		muteParticipants(sMeetingID, new IParticipant[] { participant });
	}

	/* (non-Javadoc)
	 * @see com.calmelio.ctm.meetings.ICallControlMgr#muteParticipants(java.lang.String, com.calmelio.ctm.conference.IParticipant[])
	 */
	public void muteParticipants(String sMeetingID, IParticipant[] participants) throws MeetingException, ConferenceException
	{
		IConferenceControl confControl = getConferenceControl();
		
		// Find conference GID and participant ID
		String sConfGID = findConfGID(sMeetingID, false, false);
		// All entries are resolved before the first mute is sent. The mutes then go out one by
		// one, so an exception partway leaves the earlier ones applied.
		participants = normalizeParticipants(sConfGID, participants, false, false, false);
		
		// Perform mute operation
		for (IParticipant participant : participants)
			confControl.muteParticipant(sConfGID, participant);
	}

	/* (non-Javadoc)
	 * @see com.calmelio.ctm.meetings.ICallControlMgr#unlockParticipantList(java.lang.String)
	 */
	public void unlockParticipantList(String sMeetingID) throws MeetingException, ConferenceException
	{
		IConferenceControl confControl = getConferenceControl();
		String sConfGID = findConfGID(sMeetingID, false, false);
		confControl.unlockConference(sConfGID);
	}

	/* (non-Javadoc)
	 * @see com.calmelio.ctm.meetings.ICallControlMgr#unmuteAllParticipants(java.lang.String)
	 */
	public void unmuteAllParticipants(String sMeetingID) throws MeetingException, ConferenceException
	{
		IConferenceControl confControl = getConferenceControl();
		String sConfGID = findConfGID(sMeetingID, false, false);
		confControl.unmuteAllParticipants(sConfGID);
	}

	/* (non-Javadoc)
	 * @see com.calmelio.ctm.meetings.ICallControlMgr#unmuteParticipant(java.lang.String, com.calmelio.ctm.conference.IParticipant)
	 */
	public void unmuteParticipant(String sMeetingID, IParticipant participant) throws MeetingException, ConferenceException
	{
		unmuteParticipants(sMeetingID, new IParticipant[] { participant });
	}

	/* (non-Javadoc)
	 * @see com.calmelio.ctm.meetings.ICallControlMgr#unmuteParticipants(java.lang.String, com.calmelio.ctm.conference.IParticipant[])
	 */
	public void unmuteParticipants(String sMeetingID, IParticipant[] participants) throws MeetingException, ConferenceException
	{
		IConferenceControl confControl = getConferenceControl();
		
		// Find conference GID and participant ID
		String sConfGID = findConfGID(sMeetingID, false, false);
		// Same shape as muting: resolve all entries first, then unmute one by one.
		participants = normalizeParticipants(sConfGID, participants, false, false, false);
		
		// Perform unmute operation
		for (IParticipant participant : participants)
			confControl.unmuteParticipant(sConfGID, participant);
	}

	/* (non-Javadoc)
	 * @see com.calmelio.ctm.meetings.ICallControlMgr#setWaitingRoomState(java.lang.String, boolean)
	 */
	public void setWaitingRoomState(String sMeetingID, boolean bWaiting) throws MeetingException, ConferenceException
	{
		// Only the conference GID is needed; the waiting-room flag is passed through unchanged.
		IConferenceControl confControl = getConferenceControl();
		String sConfGID = findConfGID(sMeetingID, false, false);
		confControl.setWaitingRoomState(sConfGID, bWaiting);
	}

	/* (non-Javadoc)
	 * @see com.calmelio.ctm.meetings.ICallControlMgr#blockParticipantVideo(java.lang.String, com.calmelio.ctm.conference.IParticipant[])
	 */
	public void blockParticipantVideo(String sMeetingID, IParticipant[] participants) throws MeetingException, ConferenceException
	{
		IConferenceControl confControl = getConferenceControl();
		
		// Find conference GID and participant ID
		String sConfGID = findConfGID(sMeetingID, false, false);
		// Resolution fills in missing PIDs from the roster, so callers may identify participants
		// by CUID or calling address.
		participants = normalizeParticipants(sConfGID, participants, false, false, false);
		
		// Perform block operation
		for (IParticipant participant : participants)
			confControl.blockParticipantVideo(sConfGID, participant);
	}

	/* (non-Javadoc)
	 * @see com.calmelio.ctm.meetings.ICallControlMgr#unblockParticipantVideo(java.lang.String, com.calmelio.ctm.conference.IParticipant[])
	 */
	public void unblockParticipantVideo(String sMeetingID, IParticipant[] participants) throws MeetingException, ConferenceException
	{
		IConferenceControl confControl = getConferenceControl();

		// Find conference GID and participant ID
		String sConfGID = findConfGID(sMeetingID, false, false);
		participants = normalizeParticipants(sConfGID, participants, false, false, false);
		
		// Perform unblock operation
		for (IParticipant participant : participants)
			confControl.unblockParticipantVideo(sConfGID, participant);
	}

	/* (non-Javadoc)
	 * @see com.calmelio.ctm.meetings.ICallControlMgr#getParticipantCount(java.lang.String)
	 */
	public int getParticipantCount(String sMeetingID)
	{
		// Counts connected, non-cascade roster entries. It returns 0 instead of throwing when the
		// meeting is unknown or has no conference session.
		int count = 0;
		try
		{
			String sConfGID = findConfGID(sMeetingID, false, false);
			m_ReadLock.lock();
			try
			{
				Collection<Participant> participants = m_Participants.get(sConfGID);
				if (null != participants)
				{
					for (Participant participant : participants)
					{
						CallStatus status = (CallStatus) participant.getCallStatus();
						// Cascade legs and dial-outs that are not connected are skipped. For
						// example, two connected clients plus a connected recorder leg give a
						// count of 2.
						if (status.state == ICallStatus.State.Connected && !status.cascade)
							++count;
					}
				}
			}
			finally
			{
				m_ReadLock.unlock();
			}
		}
		catch (ConferenceException ignored)
		{
		}
		catch (MeetingException ignored)
		{
		}
		return count;
	}

	/* (non-Javadoc)
	 * @see com.calmelio.ctm.meetings.ICallControlMgr#getParticipantInfo(java.lang.String, com.calmelio.ctm.conference.IParticipant, boolean)
	 */
	public IParticipant getParticipantInfo(String sMeetingID, IParticipant participant, boolean bExtendedInfo) throws MeetingException,
			ConferenceException
	{
		// Find conference GID and participant ID
		String sConfGID = findConfGID(sMeetingID, false, false);

		// The lookup key is chosen by priority: PID, then CUID, then calling address.
		String sPID = participant.getPID();
		String sCUID = participant.getCUID();
		String sCallingAddress = participant.getCallingAddress();
		Participant cachedParticipant = null;

		// First - look for the participant object in our internal DB
		m_ReadLock.lock();
		try
		{
			Collection<Participant> cachedParticipants = m_Participants.get(sConfGID);
			if (null != cachedParticipants)
			{
				for (Participant cached : cachedParticipants)
				{
					boolean match;
					if (null != sPID)
						match = sPID.equals(cached.getPID());
					else if (null != sCUID)
						match = sCUID.equals(cached.getCUID());
					else
						match = sCallingAddress.equals(cached.getCallingAddress());
					if (match)
					{
						cachedParticipant = cached;
						break;
					}
				}
			}
		}
		finally
		{
			m_ReadLock.unlock();
		}

		if (null != cachedParticipant)
		{
			// Without extended info, the live roster object itself is returned, and event handlers
			// keep changing it under the write lock.
			if (!bExtendedInfo)
			{
				// If found in our DB - return the temporary object "as is"
				return cachedParticipant;
			}
			
			// Otherwise - query the MCU
			IConferenceControl confControl = getConferenceControl();
			// Extended details are fetched from the MCU by the cached PID. The roster's call
			// status is then copied onto the result.
			IParticipant extended = confControl.getParticipantInfo(sConfGID, cachedParticipant.getPID());
			Participant extendedParticipant = (extended instanceof Participant ? (Participant) extended : new Participant(extended));
			extendedParticipant.setCallStatus(cachedParticipant.getCallStatus());
			return extendedParticipant;
		}

		// Finally - raise an exception if no such participant
		if (null != sPID)
			throw new ParticipantNotFoundException("No MCU participant with specified ID: " + sPID);
		else if (null != sCUID)
			throw new ParticipantNotFoundException("No MCU participant ID for CUID " + sCUID);
		else
			throw new ParticipantNotFoundException("No MCU participant ID for calling address " + sCallingAddress);
	}

	/* (non-Javadoc)
	 * @see com.calmelio.ctm.meetings.ICallControlMgr#getParticipantLayout(java.lang.String, com.calmelio.ctm.conference.IParticipant)
	 */
	public Layout getParticipantLayout(String sMeetingID, IParticipant participant) throws MeetingException, ConferenceException
	{
		// Find conference GID and participant ID
		String sConfGID = findConfGID(sMeetingID, true, false);
		// Here findConfGID also requires drag and drop, and the participant must be allowed
		// personal layouts. ids[0] is the PID; ids[1] is null unless force-main-layout redirects
		// to the main layout.
		String[] ids = findParticipantID(sConfGID, null, participant, true, false, false);
		
		// Get participant layout from MCU
		ISCOPIAControl confControl = (ISCOPIAControl) getConferenceControl();
		return confControl.getLayoutInfo(sConfGID, ids[1], ids[0]);
	}

	/* (non-Javadoc)
	 * @see com.calmelio.ctm.meetings.ICallControlMgr#listParticipants(java.lang.String)
	 */
	public IParticipant[] listParticipants(String sMeetingID) throws MeetingException, ConferenceException
	{
		// Validate MCU connection status
		getConferenceControl();
		
		// Find conference GID and participant ID
		String sConfGID = findConfGID(sMeetingID, false, false);
		
		// Retrieve participant list from cache
		IParticipant[] list;
		// The array is sized to the whole roster under the lock and trimmed afterwards. For
		// example, 5 cached entries with 3 connected non-cascade ones give a 5-slot array copied
		// down to 3.
		int count = 0;
		m_ReadLock.lock();
		try
		{
			Collection<Participant> participants = m_Participants.get(sConfGID);
			if (null != participants)
			{
				list = new IParticipant[participants.size()];
				for (Participant participant : participants)
				{
					CallStatus status = (CallStatus) participant.getCallStatus();
					if (status.state == ICallStatus.State.Connected && !status.cascade)
						list[count++] = participant;
				}
			}
			else
			{
				list = new IParticipant[0];
			}
		}
		finally
		{
			m_ReadLock.unlock();
		}
		
		// Return result
		if (count < list.length)
		{
			IParticipant[] tmp = new IParticipant[count];
			System.arraycopy(list, 0, tmp, 0, count);
			list = tmp;
		}
		return list;
	}

	/* (non-Javadoc)
	 * @see com.calmelio.ctm.meetings.ICallControlMgr#changeParticipantLayout(java.lang.String, com.calmelio.ctm.conference.IParticipant, com.calmelio.ctm.conference.Layout)
	 */
	public void changeParticipantLayout(String sMeetingID, IParticipant participant, Layout layout) throws MeetingException, ConferenceException
	{
		ISCOPIAControl confControl = (ISCOPIAControl) getConferenceControl();
		
		// Find conference GID and participant ID
		String sConfGID = findConfGID(sMeetingID, false, false);
		// For a personal-layout request, resolution also rejects participants connected through a
		// slave conference.
		IParticipant[] normalized = normalizeParticipants(sConfGID, new IParticipant[] { participant }, layout.getVideoRole() == Layout.VideoRole.Personal, false, false);
		// With force-main-layout, a participant whose roster layout is the main layout is treated
		// as already in its personal layout. A fixed request sets the geometry, a dynamic one
		// switches dynamic mode on, and the general change call is skipped.
		if (m_bForceMainLayout && layout.getVideoRole() == Layout.VideoRole.Personal)
		{
			String sLID = normalized[0].getLayoutID();
			if (Layout.MAIN_VIDEO_LAYOUT.equals(sLID))
			{
				if (layout.getDynamicMode() == Layout.DynamicMode.Off)
					confControl.setLayoutGeometry(sConfGID, sLID, normalized[0].getPID(), layout.getCurrentVideoGeometry());
				else
					confControl.setDynamicLayoutMode(sConfGID, sLID, normalized[0].getPID(), Layout.DynamicMode.On);
				return;
			}
		}
		
		// Perform layout change operation
		confControl.changeParticipantLayout(sConfGID, normalized[0].getPID(), layout);
	}

	/* (non-Javadoc)
	 * @see com.calmelio.ctm.meetings.ICallControlMgr#enableVideoFrameTitle(java.lang.String, java.lang.String, com.calmelio.ctm.conference.IParticipant, boolean)
	 */
	public void enableVideoFrameTitle(String sMeetingID, String sLID, IParticipant participant, boolean bEnable) throws MeetingException, ConferenceException
	{
		// Find conference GID and participant ID or validate layout ID
		String sConfGID = findConfGID(sMeetingID, false, false);
		// The personal-layout check applies only when no layout ID is given, meaning the
		// participant's own layout is targeted. With a layout ID the participant may be null, and
		// ids[0] is then null.
		String[] ids = findParticipantID(sConfGID, sLID, participant, (null == sLID), false, false);
		
		// Perform operation
		ISCOPIAControl confControl = (ISCOPIAControl) getConferenceControl();
		confControl.enableVideoFrameTitle(sConfGID, ids[1], ids[0], bEnable);
	}

	/* (non-Javadoc)
	 * @see com.calmelio.ctm.meetings.ICallControlMgr#enableNoSelfSeeLayoutMode(java.lang.String, java.lang.String, com.calmelio.ctm.conference.IParticipant, boolean)
	 */
	public void enableNoSelfSeeLayoutMode(String sMeetingID, String sLID, IParticipant participant, boolean bEnable)
			throws MeetingException, ConferenceException
	{
		// Find conference GID and participant ID or validate layout ID
		String sConfGID = findConfGID(sMeetingID, false, false);
		// Same resolution as the frame-title call: an explicit layout ID targets that layout, none
		// targets the participant's own.
		String[] ids = findParticipantID(sConfGID, sLID, participant, (null == sLID), false, false);
		
		// Perform operation
		ISCOPIAControl confControl = (ISCOPIAControl) getConferenceControl();
		confControl.enableNoSelfSeeLayoutMode(sConfGID, ids[1], ids[0], bEnable);
	}

	/* (non-Javadoc)
	 * @see com.calmelio.ctm.meetings.ICallControlMgr#setDynamicLayoutMode(java.lang.String, java.lang.String, com.calmelio.ctm.conference.IParticipant, com.calmelio.ctm.conference.Layout.DynamicMode)
	 */
	public void setDynamicLayoutMode(String sMeetingID, String sLID, IParticipant participant, DynamicMode mode) throws MeetingException, ConferenceException
	{
		// Find conference GID and participant ID or validate layout ID
		String sConfGID = findConfGID(sMeetingID, false, false);
		// The mode is passed through as given; with force-main-layout and no layout ID, a
		// participant on the main layout is addressed through the main layout ID.
		String[] ids = findParticipantID(sConfGID, sLID, participant, (null == sLID), false, false);
		
		// Perform operation
		ISCOPIAControl confControl = (ISCOPIAControl) getConferenceControl();
		confControl.setDynamicLayoutMode(sConfGID, ids[1], ids[0], mode);
	}

	/* (non-Javadoc)
	 * @see com.calmelio.ctm.meetings.ICallControlMgr#setLayoutGeometry(java.lang.String, java.lang.String, com.calmelio.ctm.conference.IParticipant, int)
	 */
	public void setLayoutGeometry(String sMeetingID, String sLID, IParticipant participant, int geometryType) throws MeetingException, ConferenceException
	{
		// Resolves the meeting inline instead of through findConfGID because the meeting's
		// drag-and-drop flag is needed below. Its exceptions match findConfGID's.
		IMeeting meeting = m_MeetingMgr.getMeeting(sMeetingID);
		if (null != meeting)
		{
			String sConfGID = meeting.getConfGID();
			if (null != sConfGID)
			{
				// Find conference GID, participant ID and layout ID
				String[] ids = findParticipantID(sConfGID, sLID, participant, (null == sLID), false, false);
				String sPID = ids[0];
				String sLayoutID = ids[1];
				
				// Perform operation
				ISCOPIAControl confControl = (ISCOPIAControl) getConferenceControl();
				// When the meeting lacks drag and drop, dynamic mode is switched off before the
				// geometry is set; with drag and drop, only the geometry call is made.
				if (!meeting.isDragAndDropAvailable())
					confControl.setDynamicLayoutMode(sConfGID, sLayoutID, sPID, Layout.DynamicMode.Off);
				confControl.setLayoutGeometry(sConfGID, sLayoutID, sPID, geometryType);
			}
			else
			{
				throw new MeetingNotRunningException("No conference session for meeting " + sMeetingID);
			}
		}
		else
		{
			throw new MeetingNotFoundException("No meeting with specified ID: " + sMeetingID);
		}
	}

	/* (non-Javadoc)
	 * @see com.calmelio.ctm.meetings.ICallControlMgr#setParticipantInLayout(java.lang.String, java.lang.String, com.calmelio.ctm.conference.IParticipant, int, int)
	 */
	public void setParticipantInLayout(String sMeetingID, String sLID, IParticipant participant, int srcSubframeIndex, int dstSubframeIndex)
			throws MeetingException, ConferenceException
	{
		// Find conference GID and participant ID
		String sConfGID = findConfGID(sMeetingID, true, false);
		// Drag and drop must be available for the meeting, and the participant must not be in a
		// slave conference, otherwise DragAndDropNotAvailableException is thrown.
		String[] ids = findParticipantID(sConfGID, sLID, participant, false, false, true);
		
		// Perform operation
		ISCOPIAControl confControl = (ISCOPIAControl) getConferenceControl();
		confControl.setParticipantInLayout(sConfGID, ids[1], ids[0], srcSubframeIndex, dstSubframeIndex);
	}

	/* (non-Javadoc)
	 * @see com.calmelio.ctm.meetings.ICallControlMgr#setParticipantInLayout(java.lang.String, java.lang.String, com.calmelio.ctm.conference.IParticipant, int[], int[])
	 */
	public void setParticipantInLayout(String sMeetingID, String sLID, IParticipant participant, int[] srcCoordinates, int[] dstCoordinates)
			throws MeetingException, ConferenceException
	{
		// Find conference GID and participant ID
		String sConfGID = findConfGID(sMeetingID, true, false);
		String[] ids = findParticipantID(sConfGID, sLID, participant, false, false, true);
		
		// Perform operation
		ISCOPIAControl confControl = (ISCOPIAControl) getConferenceControl();
		confControl.setParticipantInLayout(sConfGID, ids[1], ids[0], srcCoordinates, dstCoordinates);
	}

	/* (non-Javadoc)
	 * @see com.calmelio.ctm.meetings.ICallControlMgr#setParticipantInLayout(java.lang.String, java.lang.String, com.calmelio.ctm.conference.IParticipant, com.calmelio.ctm.conference.IParticipant, int)
	 */
	public void setParticipantInLayout(String sMeetingID, String sLID, IParticipant participant, IParticipant srcParticipant, int dstSubframeIndex)
			throws MeetingException, ConferenceException
	{
		// Find conference GID and participant ID
		String sConfGID = findConfGID(sMeetingID, true, false);
		String[] ids = findParticipantID(sConfGID, sLID, participant, false, false, true);
		// The source participant is resolved in the same conference, and only its PID is passed
		// on.
		String sSrcParticipantID = findParticipantID(sConfGID, sLID, srcParticipant, false, false, true)[0];
		
		// Perform operation
		ISCOPIAControl confControl = (ISCOPIAControl) getConferenceControl();
		confControl.setParticipantInLayout(sConfGID, ids[1], ids[0], sSrcParticipantID, dstSubframeIndex);
	}

	/* (non-Javadoc)
	 * @see com.calmelio.ctm.meetings.ICallControlMgr#setParticipantInLayout(java.lang.String, java.lang.String, com.calmelio.ctm.conference.IParticipant, com.calmelio.ctm.conference.IParticipant, int[])
	 */
	public void setParticipantInLayout(String sMeetingID, String sLID, IParticipant participant, IParticipant srcParticipant, int[] dstCoordinates)
			throws MeetingException, ConferenceException
	{
		// Find conference GID and participant ID
		String sConfGID = findConfGID(sMeetingID, true, false);
		String[] ids = findParticipantID(sConfGID, sLID, participant, false, false, true);
		// Both the target and source participants go through the same drag-and-drop checks before
		// the move is sent.
		String sSrcParticipantID = findParticipantID(sConfGID, sLID, srcParticipant, false, false, true)[0];
		
		// Perform operation
		ISCOPIAControl confControl = (ISCOPIAControl) getConferenceControl();
		confControl.setParticipantInLayout(sConfGID, ids[1], ids[0], sSrcParticipantID, dstCoordinates);
	}

	/* (non-Javadoc)
	 * @see com.calmelio.ctm.meetings.ICallControlMgr#setLecturer(java.lang.String, com.calmelio.ctm.conference.IParticipant, boolean)
	 */
	public void setLecturer(String sMeetingID, IParticipant participant, boolean bMute) throws MeetingException, ConferenceException
	{
		// Find conference GID and participant ID
		String sConfGID = findConfGID(sMeetingID, false, true);
		// Lecture mode is checked for the meeting and then for the participant; a slave-conference
		// participant raises LectureModeNotAvailableException.
		String sPID = findParticipantID(sConfGID, null, participant, false, true, false)[0];
		
		// Perform operation
		ISCOPIAControl confControl = (ISCOPIAControl) getConferenceControl();
		confControl.setLecturer(sConfGID, sPID, bMute);
	}

	/* (non-Javadoc)
	 * @see com.calmelio.ctm.meetings.ICallControlMgr#unsetLecturer(java.lang.String)
	 */
	public void unsetLecturer(String sMeetingID) throws MeetingException, ConferenceException
	{
		// Find conference GID
		String sConfGID = findConfGID(sMeetingID, false, true);
		
		// Perform operation
		ISCOPIAControl confControl = (ISCOPIAControl) getConferenceControl();
		// Only the meeting-level lecture-mode check applies, since no participant is involved.
		confControl.unsetLecturer(sConfGID);
	}

	/* (non-Javadoc)
	 * @see com.calmelio.ctm.meetings.ICallControlMgr#raiseHand(java.lang.String, com.calmelio.ctm.conference.IParticipant, boolean)
	 */
	public void raiseHand(String sMeetingID, IParticipant participant, boolean bRaise) throws MeetingException, ConferenceException
	{
		// true marks the request as local, so it is also forwarded to other servers when message
		// exchange is available.
		processRaiseHandRequest(sMeetingID, participant, bRaise, true);
	}

	/* (non-Javadoc)
	 * @see com.calmelio.ctm.meetings.ICallControlMgr#callMeBack(java.lang.String, java.lang.String, java.lang.String)
	 */
	public IParticipant callMeBack(String sMeetingID, String sAddress, String sCallBackOwner) throws MeetingException, ConferenceException
	{
		// The owner CUID is stored as callBackOwner on the invited leg's status. When that
		// dial-out later connects, the owner receives a call-back-connected message naming the new
		// leg.
		return performInvite(sMeetingID, new String[] { sAddress }, sCallBackOwner)[0];
	}

	/* (non-Javadoc)
	 * @see com.calmelio.ctm.meetings.ICallControlMgr#sendTextMessage(java.lang.String, java.lang.String, com.calmelio.ctm.conference.IParticipant, com.calmelio.ctm.conference.IParticipant)
	 */
	public void sendTextMessage(String sMeetingID, String sMessage, IParticipant from, IParticipant to)
			throws MeetingException, ConferenceException
	{
		IMeeting meeting = m_MeetingMgr.getMeeting(sMeetingID);
		if (null != meeting)
		{
			String sConfGID = meeting.getConfGID();
			if (null != sConfGID)
			{
				// The real conference ID lets the chat reach the conference server, and local
				// origin enables MCU and server-to-server delivery.
				processSendTextMessageRequest(sMeetingID, sConfGID, meeting.getConfID(), from, to, sMessage, true);
			}
			else
			{
				throw new MeetingNotRunningException("No conference session for meeting " + sMeetingID);
			}
		}
		else
		{
			throw new MeetingNotFoundException("No meeting with specified ID: " + sMeetingID);
		}
	}

	/* (non-Javadoc)
	 * @see com.calmelio.ctm.meetings.ICallControlMgr#sendFECC(java.lang.String, com.calmelio.ctm.conference.IParticipant, java.lang.String, java.lang.String)
	 */
	public void sendFECC(String sMeetingID, IParticipant target, String sAction, String sSensitivity) throws MeetingException, ConferenceException
	{
		// Find conference GID and participant ID
		String sConfGID = findConfGID(sMeetingID, false, false);
		// No capability checks apply; the target only needs to be in the roster.
		String sPID = findParticipantID(sConfGID, null, target, false, false, false)[0];
		
		// Perform operation
		ISCOPIAControl confControl = (ISCOPIAControl) getConferenceControl();
		confControl.sendFECC(sConfGID, sPID, sAction, sSensitivity);
	}
	
	//
	// Event handling
	//
	
	/* (non-Javadoc)
	 * @see com.calmelio.ctm.core.events.EventListener#onEvent(java.lang.Object)
	 */
	public void onEvent(Object notification)
	{
		// The first matching instanceof branch wins, and notifications of any other type are
		// ignored.
		if (notification instanceof NewParticipantNotification)
		{
			onNewParticipantEvent((NewParticipantNotification) notification);
		}
		else if (notification instanceof ParticipantDeletedNotification)
		{
			onParticipantDeletedEvent((ParticipantDeletedNotification) notification);
		}
		else if (notification instanceof ParticipantDisconnectedNotification)
		{
			onParticipantDisconnectedEvent((ParticipantDisconnectedNotification) notification);
		}
		else if (notification instanceof CallAlertingNotification)
		{
			onCallAlertingEvent((CallAlertingNotification) notification);
		}
		else if (notification instanceof FailedCallNotification)
		{
			onCallFailedEvent((FailedCallNotification) notification);
		}
		else if (notification instanceof ChannelStatusNotification)
		{
			onChannelStatusEvent((ChannelStatusNotification) notification);
		}
		else if (notification instanceof ParticipantMediaMutedUnmutedNotification)
		{
			onParticipantMediaMutedUnmutedEvent((ParticipantMediaMutedUnmutedNotification) notification);
		}
		else if (notification instanceof ParticipantOutputLayoutSetNotification)
		{
			onParticipantOutputLayoutSetEvent((ParticipantOutputLayoutSetNotification) notification);
		}
		else if (notification instanceof LayoutParamsSetNotification)
		{
			onLayoutParamsSetEvent((LayoutParamsSetNotification) notification);
		}
		else if (notification instanceof TOLStateChangedNotification)
		{
			onTOLStateChangedEvent((TOLStateChangedNotification) notification);
		}
		else if (notification instanceof TpModeStateChangedNotification)
		{
			onTPModeStateChangedEvent((TpModeStateChangedNotification) notification);
		}
		else if (notification instanceof NewPresenterNotification)
		{
			onNewPresenterEvent((NewPresenterNotification) notification);
		}
		else if (notification instanceof NewLecturerNotification)
		{
			onNewLecturerEvent((NewLecturerNotification) notification);
		}
		else if (notification instanceof LecturerUnsetNotification)
		{
			onLecturerUnsetEvent((LecturerUnsetNotification) notification);
		}
		else if (notification instanceof ConferenceTerminatedNotification)
		{
			onConferenceTerminatedEvent((ConferenceTerminatedNotification) notification);
		}
		else if (notification instanceof CSClientJoinedNotification)
		{
			// Live join notifications start at attempt 0; retries arrive from onTimeout with
			// higher counts.
			onCSClientJoinedEvent((CSClientJoinedNotification) notification, 0);
		}
		else if (notification instanceof CSClientMediaEnabledNotification)
		{
			onCSClientMediaEnabledEvent((CSClientMediaEnabledNotification) notification);
		}
		else if (notification instanceof CSClientMuteStateChangedNotification)
		{
			onCSClientMuteStateChangedEvent((CSClientMuteStateChangedNotification) notification);
		}
		else if (notification instanceof CSClientLeftNotification)
		{
			onCSClientLeftEvent((CSClientLeftNotification) notification);
		}
		else if (notification instanceof CSChatMessageReceivedNotification)
		{
			onCSChatMessageReceivedEvent((CSChatMessageReceivedNotification) notification);
		}
		else if (notification instanceof ServerConnectedNotification)
		{
			onServerConnectedEvent((ServerConnectedNotification) notification);
		}
		else if (notification instanceof MessageExchangeAvailableNotification)
		{
			onMessageExchangeAvailableEvent((MessageExchangeAvailableNotification) notification);
		}
		else if (notification instanceof MessageExchangeNotAvailableNotification)
		{
			onMessageExchangeNotAvailableEvent((MessageExchangeNotAvailableNotification) notification);
		}
		else if (notification instanceof RaiseHandMessage)
		{
			onRaiseHandMessage((RaiseHandMessage) notification);
		}
		else if (notification instanceof ChatMessage)
		{
			onChatMessage((ChatMessage) notification);
		}
		else if (notification instanceof LocalMuteMessage)
		{
			onLocalMuteMessage((LocalMuteMessage) notification);
		}
	}

	//
	// Timer callback
	//
	
	private static class PendingCSClientJoinedNotification implements Serializable
	{
		private static final long serialVersionUID = -1587286374788729587L;
		
		/**
		 * Timer payload for re-processing a catch-up join whose meeting was not yet known.
		 * attempts is the count already made, and onTimeout adds one before retrying.
		 */
		final CSClientJoinedNotification notification;
		final int attempts;
		
		PendingCSClientJoinedNotification(CSClientJoinedNotification notification, int attempts)
		{
			this.notification = notification;
			this.attempts = attempts;
		}
	}

	private static class PendingPersonalLayoutsSynchronization implements Serializable
	{
		private static final long serialVersionUID = -889132734920096053L;

		/**
		 * Maps a conference GID to the PIDs whose personal layout parameters must be re-read. It
		 * stays null until the first add.
		 */
		Map<String,Collection<String>> participants;

		PendingPersonalLayoutsSynchronization() {}

		/**
		 * Appends without checking for duplicates, so a PID added twice is synced twice.
		 */
		void add(String sConfGID, String sPID)
		{
			Collection<String> ids;
			if (null == participants)
			{
				participants = new HashMap<String, Collection<String>>();
				ids = null;
			}
			else
			{
				ids = participants.get(sConfGID);
			}
			if (null == ids)
			{
				ids = new ArrayList<String>();
				participants.put(sConfGID, ids);
			}
			ids.add(sPID);
		}
	}

	/* (non-Javadoc)
	 * @see com.calmelio.ctm.core.timer.TimedObject#onTimeout(com.calmelio.ctm.core.timer.Timer)
	 */
	public void onTimeout(Timer timer)
	{
		try
		{
			// Timer info is the Serializable payload given at creation; a null payload or an
			// unknown type is ignored.
			Serializable info = timer.getInfo();
			if (null != info)
			{
				if (info instanceof PendingCSClientJoinedNotification)
				{
					PendingCSClientJoinedNotification pendingNotification = (PendingCSClientJoinedNotification) info;
					// Each timer bumps the count by one. onCSClientJoinedEvent stops scheduling at
					// 3, so a catch-up join is tried with attempts 0, 1, 2 and 3, four tries in
					// all.
					onCSClientJoinedEvent(pendingNotification.notification, pendingNotification.attempts + 1);
				}
				else if (info instanceof PendingPersonalLayoutsSynchronization)
				{
					PendingPersonalLayoutsSynchronization pendingSynchronization = (PendingPersonalLayoutsSynchronization) info;
					syncPersonalLayoutParameters(pendingSynchronization.participants);
				}
			}
		}
		catch (Throwable e)
		{
			// Catches every throwable so a failing callback never propagates into the timer
			// service.
			LOGGER.log(Level.SEVERE, "Error while processing timer callback", e);
		}
	}	

	//
	// AbstractEventSource extensions
	//

	/* (non-Javadoc)
	 * @see com.calmelio.ctm.core.events.AbstractEventSource#isNotificationAvailable(java.lang.Class)
	 */
	@Override
	protected <T> boolean isNotificationAvailable(java.lang.Class<? extends T> notificationType)
	{
		// Only EmptyMeetingNotification and its subclasses can be subscribed to from this source.
		return EmptyMeetingNotification.class.isAssignableFrom(notificationType);
	}

	/* (non-Javadoc)
	 * @see com.calmelio.ctm.core.events.AbstractEventSource#onEventListenerAdded(com.calmelio.ctm.core.events.EventListener, java.lang.Class)
	 */
	@Override
	protected <T> void onEventListenerAdded(EventListener<T> listener, Class<? extends T> notificationType)
	{
		// Nothing to do here
	}
	
	//
	// Helper methods
	//
		
	/**
	 * Caches the participant object representing a MCU conference participant in our internal DB
	 */
	protected void cacheMCUParticipant(boolean bLockParticipantList, String sConfGID,
			String sPID, String sName, String sType, String sDialString, String sMCUPID, String sGUCID, String sCUID,
			String sTPID, String sVisibility, String sDialStrPrefix, ICallStatus.State state, boolean bDialOut, boolean bSlaveConference, boolean bFECCEnabled,
			IMediaChannel[] mediaChannels, MCUInfo mcuInfo, IParticipant partObj)
	{
		// If this is a non-connected dial-in participant - gracefully ignore it
		boolean bCascade = false;
		// Only a connected leg can be marked cascade or queue a call-back notice, and the notice
		// needs a dial-out with a CUID. For example, a ringing dial-in returns just below without
		// touching the roster.
		boolean bUpdateCallBackStatus = false;
		if (state == ICallStatus.State.Connected)
		{
			if (isCascadeCall(sType))
				bCascade = true;
			bUpdateCallBackStatus = bDialOut && (null != sCUID);
		}
		else if (!bDialOut)
		{
			return;
		}
		
		// Look for corresponding participant object in our DB
		String sMeetingID = null;
		String sLayoutID = null;
		String sCallBackOwner = null;
		boolean bUpdateLayouts = false;
		boolean bMobile = false;
		boolean bUpdateMCUInfo = false;
		// The resync in onServerConnectedEvent already holds the write lock and passes false;
		// event handlers pass true.
		WriteLock lock = bLockParticipantList ? m_WriteLock : null;
		if (null != lock)
			lock.lock();
		try
		{
			Participant participant = null;
			Collection<Participant> participants = m_Participants.get(sConfGID);
			if (null != participants)
			{
				// Each entry is tested in order: same PID, PID equal to the supplied MCU PID, same
				// CUID, or, for CUID-less updates, the same calling address on an entry with no
				// PID yet. The first entry matching any rule is taken.
				for (Participant cached : participants)
				{
					String sCachedPID = cached.getPID();
					if (null != sCachedPID)
					{
						if (sPID.equals(sCachedPID))
						{
							participant = cached;
							break;
						}
						if (null != sMCUPID && sMCUPID.equals(sCachedPID))
						{
							participant = cached;
							break;
						}
					}
					if (null != sCUID)
					{
						if (sCUID.equals(cached.getCUID()))
						{
							// A CUID match inherits the cached cascade flag, so a leg marked
							// cascade by a conference-server join stays cascade after the MCU
							// update.
							if (!bCascade)
								bCascade = ((CallStatus) cached.getCallStatus()).cascade;
							participant = cached;
							break;
						}
					}
					else if (sDialString.equals(cached.getCallingAddress()) && null == sCachedPID)
					{
						participant = cached;
						break;
					}
				}
			}
			else
			{
				// The first participant of a conference creates its list, which the new entry
				// below is added to.
				participants = new ArrayList<Participant>();
				m_Participants.put(sConfGID, participants);
			}
			
			CallStatus callStatus;
			boolean bNewParticipant = false;
			if (null != participant)
			{
				callStatus = (CallStatus) participant.getCallStatus();
				// Layouts are sent once per participant. If the conference server already reported
				// media ready but layouts were not sent, this update claims the job by setting
				// layoutsUpdated. The messages themselves go out after the lock is released.
				if (callStatus.mediaReady && !callStatus.layoutsUpdated)
				{
					sMeetingID = callStatus.meetingID;
					sLayoutID = participant.getLayoutID();
					bUpdateLayouts = true;
					callStatus.layoutsUpdated = true;
					if (callStatus.cascade)
						bCascade = true;
					bUpdateMCUInfo = true;
				}
				// An object passed in by the resync refreshes the lecturer and presenter flags of
				// an existing entry.
				if (null != partObj)
				{
					participant.setLecturer(partObj.isLecturer());
					participant.setPresenter(partObj.isPresenter());
				}
			}
			else
			{
				// A new entry reuses the passed-in Participant when it is one, so during resync
				// the MCU's object becomes the cached one.
				if (null == partObj)
					participant = new Participant();
				else if (partObj instanceof Participant)
					participant = (Participant) partObj;
				else
					participant = new Participant(partObj);
				callStatus = new CallStatus();
				participant.setCallStatus(callStatus);
				participants.add(participant);
				bNewParticipant = true;
			}

			// PID, name, type, dial-out and FECC flags are overwritten on every update, whether
			// the entry is new or existing.
			participant.setPID(sPID); // Always update PID
			participant.setName(sName);
			participant.setType(sType);
			participant.setDialout(bDialOut);
			participant.setFECCEnabled(bFECCEnabled);
			// A CUID is set only if the entry has none, so a later update cannot replace it. The
			// calling address is filled only for CUID-less legs that lack one.
			if (null != sCUID)
			{
				if (null == participant.getCUID()) // Set CUID only once
					participant.setCUID(sCUID);
			}
			else if (null == participant.getCallingAddress())
			{
				participant.setCallingAddress(sDialString);
			}
			
			// The MCU PID and GUCID are stored as properties; a null value leaves the previous one
			// in place.
			if (null != sMCUPID)
				participant.setProperty("SCOPIAPID", sMCUPID);
			
			if (null != sGUCID)	// Refresh GUCID on every update
				participant.setProperty("GUCID", sGUCID);

			DebugHelper.writeDebugMessage("[Participants DB] ConfGID="  + sConfGID + " - cacheMCUParticipant: " +
					(bNewParticipant? "ADDING" : "UPDATING") + " participant: PID = " + sPID + " CUID = " +  sCUID + " Name = " + sName + " MCUPID = " + sMCUPID + " GUCID = " + sGUCID + " CallingAddress= " + participant.getCallingAddress());
			
			if (null != sTPID)
				participant.setTPID(sTPID);
			if (null != sVisibility)
				participant.setVisibility(sVisibility);
			if (null != sDialStrPrefix)
				participant.setDialStringPrefix(sDialStrPrefix);
			// A non-empty channel list replaces all cached channels; null or empty leaves the
			// existing channels untouched.
			if (null != mediaChannels && mediaChannels.length > 0)
			{
				participant.resetMediaChannels();
				for (IMediaChannel channel : mediaChannels)
					participant.addOrUpdateMediaChannel(channel);
			}
			if (null != mcuInfo)
				participant.setMCUInfo(mcuInfo);
			
			// Cascade, slave and state are overwritten on every update, including for legs that
			// are no longer connected.
			callStatus.cascade = bCascade;
			callStatus.slaveConf = bSlaveConference;
			callStatus.state = state;
			
			// A presenter is registered in the presenter map, which also updates content channels.
			// A desktop client arriving while someone presents gets an incoming content channel if
			// it lacks one.
			if (participant.isPresenter())
			{
				updatePresenter(sConfGID, sPID, true);
			}
			else if (participant.isDesktopClient() && m_Presenters.containsKey(sConfGID) &&
					null == participant.getMediaChannel(IMediaChannel.Type.Content, IMediaChannel.Direction.In))
			{
				participant.addOrUpdateMediaChannel(new MediaChannel(IMediaChannel.Type.Content, IMediaChannel.Direction.In));
			}
			
			if (bUpdateLayouts)
				bMobile = participant.isMobileClient();
			
			// The call-back notice goes out only when the status carries a callBackOwner, which
			// performInvite records for callMeBack.
			if (bUpdateCallBackStatus)
			{
				sCallBackOwner = callStatus.callBackOwner;
				sMeetingID = callStatus.meetingID;
				if (null == sCallBackOwner)
					bUpdateCallBackStatus = false;
			}
		}
		finally
		{
			if (null != lock)
				lock.unlock();
		}
		
		// If newly connected participant is not cascade call - update available layouts
		if (bUpdateLayouts || bUpdateMCUInfo || bUpdateCallBackStatus)
		{
			// Client messages are sent after the lock is released. The meeting ID comes from the
			// cached status, which a conference-server join or an invite filled in.
			try
			{
				IMeeting meeting = m_MeetingMgr.getMeeting(sMeetingID);
				if (null != meeting)
				{
					int iConfID = meeting.getConfID();
					// This requires a non-negative conference ID; a negative ID skips all
					// three updates.
					if (iConfID >= 0)
					{
						if (bUpdateLayouts)
						{
							// Slave-conference participants are offered only the live layout and
							// get no self-see enforcement.
							boolean bIncludePersonal = !bSlaveConference;
							boolean bEnsureSelfSee = bIncludePersonal && bMobile && m_bEnsureSelfSeeForMobile;
							updateAvailableLayouts(iConfID, sConfGID, sCUID, sPID, sLayoutID, meeting, bIncludePersonal, bEnsureSelfSee);
						}
						// The meeting's MCU list and this leg's MCU info go to the client's CUID.
						if (bUpdateMCUInfo)
							updateMCUInfo(iConfID, sCUID, meeting.getMCUInfo(), mcuInfo);
						if (bUpdateCallBackStatus)
							updateCallBackStatus(iConfID, sCallBackOwner, sDialString, sCUID);
					}
				}
			}
			catch (Throwable e)
			{
				Logger.getLogger(this.getClass().getPackage().getName()).log(Level.SEVERE, "Error while updating participant layout list", e);
			}
		}
	}

	/**
	 * Creates a stub a participant object representing a dial-out participant (designated by the specified address)
	 */
	protected Participant createDialoutParticipant(String address)
	{
		// The dial-out flag makes later disconnects and deletes keep this entry with a status
		// instead of removing it.
		Participant participant = new Participant();
		participant.setCallingAddress(address);
		participant.setDialout(true);
		return participant;
	}

	/**
	 * Drops MCU conference participants
	 */
	protected void dropMCUParticipants(IConferenceControl confControl, String sConfGID, IParticipant[] participants)
			throws ConferenceException
	{
		// Receives participants that are already resolved; subclasses can change how the drop is
		// sent.
		confControl.dropParticipants(sConfGID, participants);
	}

	/**
	 * Processes call failed notification sent by MCU
	 */
	protected void processCallFailedNotification(String sConfGID, String sPID, String sReason)
	{
		// Marks the first entry with this PID as Failed and keeps it with the reason, so status
		// queries report the failure. An unknown PID changes nothing.
		m_WriteLock.lock();
		try
		{
			Collection<Participant> participants = m_Participants.get(sConfGID);
			if (null != participants)
			{
				for (Participant participant : participants)
				{
					if (sPID.equals(participant.getPID()))
					{
						CallStatus callStatus = (CallStatus) participant.getCallStatus();
						callStatus.state = ICallStatus.State.Failed;
						callStatus.reason = sReason;
						break;
					}
				}
			}
		}
		finally
		{
			m_WriteLock.unlock();
		}
	}

	/**
	 * Processes conference terminated notification sent by MCU
	 */
	protected void processConferenceTerminatedNotification(String sConfGID)
	{
		m_WriteLock.lock();
		try
		{
			DebugHelper.writeDebugMessage("[Participants DB] ConfGID="  + sConfGID + " - processConferenceTerminatedNotification: REMOVING any leftover participants for this conference");
			// Drops the conference's whole roster and presenter entry; no EmptyMeetingNotification
			// is sent from this path.
			m_Participants.remove(sConfGID);
			m_Presenters.remove(sConfGID);
		}
		finally
		{
			m_WriteLock.unlock();
		}
	}

	/**
	 * Processes participant disconnected notification sent by the MCU
	 */
	protected void processParticipantDisconnectedNotification(String sConfGID, String sPID, String sReason, String sNewPID)
		throws MeetingException, ConferenceException
	{
		// With bDeleted false, dial-outs stay as Disconnected and take the new PID, while other
		// legs are removed.
		removeCachedMCUParticipant(sConfGID, sPID, null, sReason, sNewPID, false);
	}

	//
	// Private helper methods
	//
	
	private void onNewParticipantEvent(NewParticipantNotification notification)
	{
		try
		{
			ParticipantInfo participantInfo = notification.getParticipantInfo();
			ConfType confType = participantInfo.getConfType();
			String sSCOPIAPID = null;
			String sDialStrPrefix = null;
			String sGUCID = null;
			MCUInfo info = null;
			// Extended info from the icm ParticipantInfo subclass adds the MCU PID, GUCID, dial
			// prefix and MCU info. Plain info leaves them null.
			if (participantInfo instanceof com.calmelio.ctm.icm.ParticipantInfo)
			{
				com.calmelio.ctm.icm.ParticipantInfo icmPartInfo = (com.calmelio.ctm.icm.ParticipantInfo) participantInfo;
				sSCOPIAPID = icmPartInfo.getSCOPIAPID();
				sGUCID = icmPartInfo.getGUCID();
				sDialStrPrefix = icmPartInfo.getDialStrPrefix();
				info = icmPartInfo.getMCUInfo();
			}
			// isInvited serves as the dial-out flag, a SLAVE conference type sets the slave flag,
			// and no participant object is passed.
			cacheMCUParticipant(true, participantInfo.getConfGID(), participantInfo.getPID(),
					participantInfo.getName(), participantInfo.getType(),
					participantInfo.getCallingAddress(), sSCOPIAPID, sGUCID, participantInfo.getCUID(),
					participantInfo.getTPID(), participantInfo.getVisibility(),
					sDialStrPrefix, participantInfo.getCallState(), participantInfo.isInvited(),
					(null != confType && confType == ConfType.SLAVE), participantInfo.isFECCEnabled(),
					participantInfo.getMediaChannels(), info, null);
		}
		catch (Throwable e)
		{
			LOGGER.log(Level.SEVERE, "Error while processing MCU new participant notification", e);
		}
	}

	private void onParticipantDisconnectedEvent(ParticipantDisconnectedNotification notification)
	{
		try
		{
			processParticipantDisconnectedNotification(notification.getConfGID(), notification.getPID(), notification.getDiscReason(), notification.getNewPID());
		}
		catch (Throwable e)
		{
			LOGGER.log(Level.SEVERE, "Error while processing MCU participant disconnected notification", e);
		}
	}

	private void onParticipantDeletedEvent(ParticipantDeletedNotification notification)
	{
		try
		{
			removeCachedMCUParticipant(notification.getConfGID(), notification.getPID(), null, null, null, true);
		}
		catch (Throwable e)
		{
			LOGGER.log(Level.SEVERE, "Error while processing MCU participant deleted notification", e);
		}
	}

	private void onCallAlertingEvent(CallAlertingNotification notification)
	{
		String sConfGID = notification.getConfGID();
		String sDialString = notification.getDialString();
		String sPID = notification.getPID();
		
		m_WriteLock.lock();
		try
		{
			Collection<Participant> participants = m_Participants.get(sConfGID);
			if (null != participants)
			{
				for (Participant participant : participants)
				{
					// Alerting is matched by dial string because an invited leg may not yet have a
					// PID. The first address match takes the notification's PID and moves to
					// RingBack.
					if (sDialString.equals(participant.getCallingAddress()))
					{
						CallStatus callStatus = (CallStatus) participant.getCallStatus();
						callStatus.state = ICallStatus.State.RingBack;
						participant.setPID(sPID);
						break;
					}
				}
			}
		}
		catch (Throwable e)
		{
			LOGGER.log(Level.SEVERE, "Error while processing MCU call alerting notification", e);
		}
		finally
		{
			m_WriteLock.unlock();
		}
	}

	private void onCallFailedEvent(FailedCallNotification notification)
	{
		try
		{
			processCallFailedNotification(notification.getConfGID(), notification.getPID(), notification.getDiscRsn());
		}
		catch (Throwable e)
		{
			LOGGER.log(Level.SEVERE, "Error while processing MCU failed call notification", e);
		}
	}

	private void onChannelStatusEvent(ChannelStatusNotification notification)
	{
		try
		{
			boolean bFECC = false;
			String sType = notification.getChannelMediaType();
			String sDirection = notification.getChannelDirection();
			String sCodec = notification.getChannelCodec();
			IMediaChannel.Type type = parseMediaChannelType(sType);
			// A Data channel is tracked only as the FECC flag, and only when its codec is H224FECC
			// and its direction Out. Other unparsed types are ignored.
			if (null == type && "Data".equals(sType) && "H224FECC".equals(sCodec) && "Out".equals(sDirection)) // FECC
				bFECC = true;
			if (null != type || bFECC)
			{
				String sConfGID = notification.getConfGID();
				String sPID = notification.getPID();
				// The direction is inverted before use, so an In channel in the notification is
				// stored as Out and vice versa; an unknown direction name throws and is logged
				// below.
				IMediaChannel.Direction direction = IMediaChannel.Direction.valueOf(sDirection);
				if (direction == IMediaChannel.Direction.In)
					direction = IMediaChannel.Direction.Out;
				else
					direction = IMediaChannel.Direction.In;
				
				if (type == IMediaChannel.Type.Video)
				{
					String sVideoRole = notification.getVideoRole();
					if (null != sVideoRole)
					{
						try
						{
							// Video with a presentation or StandartLive role is recorded as
							// Content. Live stays Video, and unknown roles are logged at FINE and
							// kept as Video.
							switch (Layout.VideoRole.valueOf(sVideoRole))
							{
								case Live:
									break;
									
								case StandartLive:
								case Presentation:
								case StandartPresentation:
									type = IMediaChannel.Type.Content;
									break;
							}
						}
						catch (IllegalArgumentException e)
						{
							LOGGER.log(Level.FINE, "Unsupported video role while processing MCU channel status notification: " + sVideoRole, e);
						}
					}
				}
				
				m_WriteLock.lock();
				try
				{
					Collection<Participant> participants = m_Participants.get(sConfGID);
					if (null != participants)
					{
						for (Participant participant : participants)
						{
							if (sPID.equals(participant.getPID()))
							{
								if (notification.isActive())
								{
									if (null != type)
									{
										// A MediaChannel copied from the cached one, or a new one,
										// gets the codec and is handed back through
										// addOrUpdateMediaChannel.
										IMediaChannel cached = participant.getMediaChannel(type, direction);
										MediaChannel channel;
										if (null == cached)
											channel = new MediaChannel(type, direction);
										else
											channel = new MediaChannel(cached);
										channel.setCodec(sCodec);
										participant.addOrUpdateMediaChannel(channel);
									}
									else if (bFECC)
									{
										participant.setFECCEnabled(true);
									}
								}
								else
								{
									// An inactive channel is removed; an inactive FECC channel
									// clears the flag.
									if (null != type)
										participant.removeMediaChannel(type, direction);
									else if (bFECC)
										participant.setFECCEnabled(false);
								}
								break;
							}
						}
					}
				}
				finally
				{
					m_WriteLock.unlock();
				}
			}
		}
		catch (Throwable e)
		{
			LOGGER.log(Level.SEVERE, "Error while processing MCU channel status notification", e);
		}
	}

	private void onParticipantMediaMutedUnmutedEvent(ParticipantMediaMutedUnmutedNotification notification)
	{
		try
		{
			String sConfGID = notification.getConfGID();
			String sPID = notification.getPID();
			IMediaChannel.Type type = parseMediaChannelType(notification.getChannelMediaType());
			if (null != type)
			{
				// Same direction inversion as for channel status. Only an already cached channel
				// is updated, and a null mute flag counts as unmuted.
				IMediaChannel.Direction direction = IMediaChannel.Direction.valueOf(notification.getChannelDirection());
				if (direction == IMediaChannel.Direction.In)
					direction = IMediaChannel.Direction.Out;
				else
					direction = IMediaChannel.Direction.In;
				
				m_WriteLock.lock();
				try
				{
					Collection<Participant> participants = m_Participants.get(sConfGID);
					if (null != participants)
					{
						for (Participant participant : participants)
						{
							if (sPID.equals(participant.getPID()))
							{
								IMediaChannel cached = participant.getMediaChannel(type, direction);
								if (null != cached)
								{
									MediaChannel channel = new MediaChannel(cached);
									Boolean muted = notification.getMuteOn();
									channel.setMuted(null != muted && muted);
									participant.addOrUpdateMediaChannel(channel);
								}
								break;
							}
						}
					}
				}
				finally
				{
					m_WriteLock.unlock();
				}
			}
		}
		catch (Throwable e)
		{
			LOGGER.log(Level.SEVERE, "Error while processing MCU participant media muted/unmuted notification", e);
		}
	}

	private void onNewPresenterEvent(NewPresenterNotification notification)
	{
		try
		{
			String sConfGID = notification.getConfGID();
			String sPID = notification.getPID();
			boolean bPresenting = notification.isPresenting();
			IParticipant presenter;
			m_WriteLock.lock();
			try
			{
				// updatePresenter changes the presenter map and channels, so it runs under the
				// write lock.
				presenter = updatePresenter(sConfGID, sPID, bPresenting);
			}
			finally
			{
				m_WriteLock.unlock();
			}
			
			// Update presenter in meeting
			if (null != presenter)
			{
				// presenter is null when the PID is not in the roster, or when a stop arrives for
				// someone not recorded as presenter; the meeting is left unchanged then.
				IMeeting meeting = m_MeetingMgr.getMeetingByConfGID(sConfGID); 
				if (null != meeting)
					m_MeetingMgr.updatePresenter(meeting.getID(), (bPresenting ? presenter : null));
			}
		}
		catch (Throwable e)
		{
			LOGGER.log(Level.SEVERE, "Error while processing MCU new presenter notification", e);
		}
	}

	private void onParticipantOutputLayoutSetEvent(ParticipantOutputLayoutSetNotification notification)
	{
		try
		{
			String sConfGID = notification.getConfGID();
			String sPID = notification.getPID();
			String sLID = notification.getLID();
			String sCUID = null;
			boolean bEnsurePersonal = false;
			boolean bEnsureSelfSee = false;
	
			m_WriteLock.lock();
			try
			{
				Collection<Participant> participants = m_Participants.get(sConfGID);
				if (null != participants)
				{
					for (Participant participant : participants)
					{
						if (sPID.equals(participant.getPID()))
						{
							// Acts only on a real layout change, for a non-cascade leg whose
							// layouts were already sent. For example, a repeated notification with
							// the same layout ID does nothing.
							if (!sLID.equals(participant.getLayoutID()))
							{
								participant.setLayoutID(sLID);
								CallStatus callStatus = (CallStatus) participant.getCallStatus();
								if (callStatus.layoutsUpdated && !callStatus.cascade)
								{
									sCUID = participant.getCUID();
									if (!callStatus.slaveConf)
									{
										bEnsurePersonal = true;
										if (m_bEnsureSelfSeeForMobile && participant.isMobileClient())
											bEnsureSelfSee = true;
									}
								}
							}
							break;
						}
					}
				}
			}
			finally
			{
				m_WriteLock.unlock();
			}
			
			// If the updated participant is not cascade call - update layout for it
			if (null != sCUID)
			{
				// sCUID doubles as the trigger because it is set only in the qualifying branch, so
				// a qualifying leg without a CUID is skipped.
				IMeeting meeting = m_MeetingMgr.getMeetingByConfGID(sConfGID); 
				if (null != meeting)
				{
					int iConfID = meeting.getConfID();
					if (iConfID >= 0)
						updateCurrentLayout(iConfID, sConfGID, sCUID, sPID, sLID, meeting, bEnsurePersonal, bEnsureSelfSee);
				}
			}
		}
		catch (Throwable e)
		{
			LOGGER.log(Level.SEVERE, "Error while processing MCU participant output layout set notification", e);
		}
	}

	private void onTOLStateChangedEvent(TOLStateChangedNotification notification)
	{
		try
		{
			// Only the frame-title state is reported to clients; the other layout parameters are
			// passed as null.
			processLayoutParametersChange(notification.getConfGID(), notification.getParticipantID(), notification.getLayoutID(),
					null, null, notification.getState(), null);
		}
		catch (Throwable e)
		{
			LOGGER.log(Level.SEVERE, "Error while processing MCU TOL state changed notification", e);
		}
	}

	private void onNewLecturerEvent(NewLecturerNotification notification)
	{
		try
		{
			String sConfGID = notification.getConfGID();
			String sPID = notification.getPID();
			IParticipant lecturer = null;
			
			// Collects the CUIDs of media-ready non-lecturers, who are then told drag and drop is
			// unavailable.
			ArrayList<String> cuids = new ArrayList<String>();
			m_WriteLock.lock();
			try
			{
				Collection<Participant> participants = m_Participants.get(sConfGID);
				if (null != participants)
				{
					for (Participant participant : participants)
					{
						// The loop has no break, so every other entry is checked and any old
						// lecturer flag is cleared.
						if (sPID.equals(participant.getPID()))
						{
							participant.setLecturer(true);
							lecturer = participant;
						}
						else
						{
							if (participant.isLecturer())
								participant.setLecturer(false);
							CallStatus status = (CallStatus) participant.getCallStatus();
							if (status.mediaReady)
								cuids.add(participant.getCUID());
						}
					}
				}
			}
			finally
			{
				m_WriteLock.unlock();
			}

			IMeeting meeting = m_MeetingMgr.getMeetingByConfGID(sConfGID);
			if (null != meeting)
			{
				m_MeetingMgr.updateLecturer(meeting.getID(), lecturer, null);
				if (cuids.size() > 0)
				{
					int iConfID = meeting.getConfID();
					if (iConfID >= 0)
					{
						String[] msg = new String[] { CSUtils.HeraldMessages.dragAndDropNotAvailable() };
						for (String cuid : cuids)
						{
							try
							{
								// Each client gets its own message; a failure for one client is
								// logged and the next is tried.
								m_ConferenceMgr.sendClientMessages(iConfID, cuid, msg);
							}
							catch (ConferenceNotFoundException e)
							{
								// All clients share this conference ID, so once it is gone the
								// remaining sends are abandoned.
								return;
							}
							catch (Throwable e)
							{
								LOGGER.log(Level.SEVERE, "Could not disable grag-and-drop for non-lecturer: " + cuid, e);
							}
						}
					}
				}
			}
		}
		catch (Throwable e)
		{
			LOGGER.log(Level.SEVERE, "Error while processing MCU new lecturer notification", e);
		}
	}

	private void onLecturerUnsetEvent(LecturerUnsetNotification notification)
	{
		try
		{
			String sConfGID = notification.getConfGID();
	        String sPID = notification.getPID();
	        String sReason = notification.getReason();
	    	
			m_WriteLock.lock();
			try
			{
				Collection<Participant> participants = m_Participants.get(sConfGID);
				if (null != participants)
				{
					for (Participant participant : participants)
					{
						if (sPID.equals(participant.getPID()))
						{
							participant.setLecturer(false);
							break;
						}
					}
				}
			}
			finally
			{
				m_WriteLock.unlock();
			}
			
			IMeeting meeting = m_MeetingMgr.getMeetingByConfGID(sConfGID);
			if (null != meeting)
				m_MeetingMgr.updateLecturer(meeting.getID(), null, sReason);
		}
		catch (Throwable e)
		{
			LOGGER.log(Level.SEVERE, "Error while processing MCU lecturer removed notification", e);
		}
	}

	private void onTPModeStateChangedEvent(TpModeStateChangedNotification notification)
	{
		try
		{
			String sConfGID = notification.getConfGID();
			String sMeetingID = null;
			
			IMeeting meeting = m_MeetingMgr.getMeetingByConfGID(sConfGID);
			if (null != meeting)
			{
				sMeetingID = meeting.getID();
				Layout.AvailableVideoGeometriesMode mode = notification.getAvailableVideoGeometriesMode();
				// The meeting's available-geometries mode is updated first; the meeting is then
				// fetched again by ID, and that object supplies layouts below.
				m_MeetingMgr.updateAvailableVideoGeometriesMode(sMeetingID, mode);
			}
			
			if (null != sMeetingID)
			{
				meeting = m_MeetingMgr.getMeeting(sMeetingID);
				if (null != meeting)
				{
					int iConfID = meeting.getConfID();
					if (iConfID >= 0)
					{
						// Unlike the other handlers, client messages here are sent while the write
						// lock is held.
						m_WriteLock.lock();
						try
						{
							Collection<Participant> participants = m_Participants.get(sConfGID);
							if (null != participants)
							{
								for (Participant participant : participants)
								{
									boolean bUpdateCurrent = false;
									// Every entry is moved to the main layout in the roster. Local
									// media-ready clients get the layout list again, and the
									// current-layout message too if their layout actually changed.
									if (!Layout.MAIN_VIDEO_LAYOUT.equals(participant.getLayoutID()))
									{
										participant.setLayoutID(Layout.MAIN_VIDEO_LAYOUT);
										bUpdateCurrent = true;
									}
									if (participant.isLocal())
									{
										CallStatus status = (CallStatus) participant.getCallStatus();
										if (status.mediaReady)
										{
											String sCUID = participant.getCUID();
											String sPID = participant.getPID();
											boolean bPersonal = false;
											boolean bSelfSee = false;
											if (!status.slaveConf)
											{
												bPersonal = true;
												if (m_bEnsureSelfSeeForMobile && participant.isMobileClient())
													bSelfSee = true;
											}
											updateAvailableLayouts(iConfID, sConfGID, sCUID, sPID, null, meeting, bPersonal, bSelfSee);
											if (bUpdateCurrent)
												updateCurrentLayout(iConfID, sConfGID, sCUID, sPID, Layout.MAIN_VIDEO_LAYOUT, meeting, bPersonal, bSelfSee);
										}
									}
								}
							}
						}
						finally
						{
							m_WriteLock.unlock();
						}
					}
				}
			}
		}
		catch (Throwable e)
		{
			LOGGER.log(Level.SEVERE, "Error while processing MCU telepresence mode state changed notification", e);
		}
	}

	private void onConferenceTerminatedEvent(ConferenceTerminatedNotification notification)
	{
		try
		{
			processConferenceTerminatedNotification(notification.getConfGID());
		}
		catch (Throwable e)
		{
			LOGGER.log(Level.SEVERE, "Error while processing MCU conference terminated notification", e);
		}
	}

	private void onCSClientJoinedEvent(CSClientJoinedNotification notification, int attempts)
	{
		try
		{
			// Retrieve current participant CUID and PID from the notification
			String sCUID = null;
			String sPID = null;
			boolean bLocal = false;
			boolean bCascade = false;
			String sType = notification.getClientType();
			// The client type decides which CUID identifies the leg. Desktop and mobile clients
			// are local and use their own CUID; the MCU-client type also brings a PID parameter;
			// the gateway type uses AssocCUID; the cascade type is marked cascade. Other types
			// leave sCUID null and are ignored.
			if (sType.equals("UC_CLIENT") || sType.equals("UC_CUDATAONLYCLIENT") || sType.equals("UC_MOBILECLIENT") || sType.equals("UC_DATA_MOBILECLIENT"))
			{
				sCUID = notification.getCUID();
				bLocal = true;
			}
			else if (sType.equals("UC_SCOPIACLIENT"))
			{
				sCUID = notification.getCUID();
				sPID = notification.getParameter("PID");
			}
			else if (sType.equals("UC_SCOPIAGATEWAY"))
			{
				sCUID = notification.getParameter("AssocCUID");
			}
			else if (sType.equals("UC_SCOPIACASCADE"))
			{
				sCUID = notification.getCUID();
				bCascade = true;
			}
			
			// If the new client is not in the list of supported - ignore
			if (null != sCUID)
			{
				int iConfID = notification.getConfID();
				// The join names a conference-server conference ID, which is mapped to a meeting
				// and from there to the MCU conference GID.
				IMeeting meeting = m_MeetingMgr.getMeetingByConfID(iConfID);
				if (null != meeting)
				{
					String sMeetingID = meeting.getID();
					String sConfGID = meeting.getConfGID();
					if (null != sConfGID)
					{
						Participant participant = null;
						String sLayoutID = null;
						String sCallBackAddress = null;
						String sCallBackOwnerCUID = null;
						boolean bUpdateLayouts = false;
						boolean bIncludePersonal = false;
						boolean bEnsureSelfSee = false;
						boolean bUpdateMCUInfo = false;
						boolean bLecturer = false;
						boolean bPresenter = false;
						boolean bUpdateCallBackStatus = false;
						LocalMuteState localMute = CallStatus.LocalMuteState.UNKNOWN;
						MCUInfo[] mcuList = null;
						MCUInfo mcuInfo = null;
						
						// Look for corresponding participant object in our DB
						m_WriteLock.lock();
						try
						{
							Collection<Participant> participants = m_Participants.get(sConfGID);
							if (null != participants)
							{
								for (Participant cached : participants)
								{
									// Matches by CUID first, filling a missing PID. Otherwise it
									// matches by PID against either the PID or the stored MCU PID
									// property; that leg adopts the CUID and, if it is a dial-out,
									// queues the call-back notice.
									if (sCUID.equals(cached.getCUID()))
									{
										if (null != sPID && null == cached.getPID())
											cached.setPID(sPID);
										participant = cached;
										break;
									}
									else if (null != sPID && (sPID.equals(cached.getPID()) || sPID.equals(cached.getProperty("SCOPIAPID"))))
									{
										cached.setCUID(sCUID);
										participant = cached;
										bUpdateCallBackStatus = participant.isDialout();
										break;
									}
								}
							}
							else
							{
								participants = new ArrayList<Participant>();
								m_Participants.put(sConfGID, participants);
							}
							
							CallStatus callStatus;
							boolean bNewParticipant = false;
							if (null != participant)
							{
								callStatus = (CallStatus) participant.getCallStatus();
							}
							else
							{
								// An unknown client gets a new entry with its CUID, type and PID
								// (possibly null), and a fresh CallStatus.
								callStatus = new CallStatus();
								participant = new Participant();
								participant.setCUID(sCUID);
								participant.setPID(sPID);
								participant.setType(sType);
								participant.setCallStatus(callStatus);
								participants.add(participant);
								bNewParticipant = true;
							}
							DebugHelper.writeDebugMessage("[Participants DB] ConfGID="  + sConfGID + " - onCSClientJoinedEvent: " +
									(bNewParticipant? "ADDING" : "UPDATING") + " participant: PID = " + participant.getPID() + " CUID = " +  participant.getCUID() + " Name = " + participant.getName() + " MCUPID = " + participant.getProperty("SCOPIAPID") + " GUCID = " + participant.getProperty("GUCID")+ " CallingAddress= " + participant.getCallingAddress());

							// Marks the leg as known to the local conference server.
							// onLocalMuteMessage applies remote mute changes only to such legs.
							callStatus.isInLocalRoster = true;
							
							// The first meeting ID recorded is kept.
							if (null == callStatus.meetingID)
								callStatus.meetingID = sMeetingID;
							if (bCascade)
							{
								callStatus.cascade = true;
							}
							else
							{
								if (bLocal)
									participant.setLocal(true);
								
								if (notification.isCatchUp())
								{
									// Only catch-up joins whose Flags parameter contains 'U' are
									// treated as media ready here; live joins learn this from the
									// media-enabled event.
									String sFlags = notification.getParameter("Flags");
									if (null != sFlags && sFlags.indexOf('U') >= 0)
									{
										callStatus.mediaReady = true;
										// Layouts are sent once, and only for a leg the MCU
										// reports as connected. If the MCU has not reported yet,
										// cacheMCUParticipant sends them when it sees media ready.
										if (!callStatus.layoutsUpdated && (callStatus.state == ICallStatus.State.Connected))
										{
											sLayoutID = participant.getLayoutID();
											bUpdateLayouts = true;
											callStatus.layoutsUpdated = true;
											
											bLecturer = participant.isLecturer();
											bPresenter = participant.isPresenter();

											if (!callStatus.slaveConf)
											{
												bIncludePersonal = true;
												if (m_bEnsureSelfSeeForMobile && participant.isMobileClient())
													bEnsureSelfSee = true;
											}
											
											mcuList = meeting.getMCUInfo();
											mcuInfo = participant.getMCUInfo();
											bUpdateMCUInfo = true;
										}
									}
								}
							}
							
							// The call-back owner is notified with the dial-out's calling address;
							// without an owner the notice is dropped.
							if (bUpdateCallBackStatus)
							{
								sCallBackOwnerCUID = callStatus.callBackOwner;
								if (null != sCallBackOwnerCUID)
									sCallBackAddress = participant.getCallingAddress();
								else
									bUpdateCallBackStatus = false;
							}
							
							// Copies the mute state while still holding the lock, so it can be
							// applied after release.
							localMute = callStatus.localMute;
						}
						finally
						{
							m_WriteLock.unlock();
						}
						
						try
						{
							// The lecturer and presenter of a freshly synced leg are pushed to the
							// meeting; failures are only logged.
							if (bLecturer)
								m_MeetingMgr.updateLecturer(sMeetingID, participant, null);
							if (bPresenter)
								m_MeetingMgr.updatePresenter(sMeetingID, participant);
						}
						catch (Throwable e)
						{
							LOGGER.log(Level.SEVERE, "Error while update meeting info with lecturer/presenter ID(s)", e);
						}
						
						if (bUpdateLayouts)
						{
							updateAvailableLayouts(iConfID, sConfGID, sCUID, sPID, sLayoutID, meeting, bIncludePersonal, bEnsureSelfSee);
						}
						else if (bCascade && m_bForceMainLayout && m_bForceSelfSee && !notification.isCatchUp())
						{
							// A live cascade join with both force flags set turns no-self-see off
							// on the main layout for the whole conference (null PID).
							try
							{
								ISCOPIAControl confControl = (ISCOPIAControl) getConferenceControl();
								confControl.enableNoSelfSeeLayoutMode(sConfGID, Layout.MAIN_VIDEO_LAYOUT, null, false);
							}
							catch (Throwable e)
							{
								LOGGER.log(Level.SEVERE, "Could not turn no-self-see mode off", e);
							}
						}
						if (bUpdateMCUInfo)
							updateMCUInfo(iConfID, sCUID, mcuList, mcuInfo);
						if (bUpdateCallBackStatus)
							updateCallBackStatus(iConfID, sCallBackOwnerCUID, sCallBackAddress, sCUID);
						// A mute state received earlier from another server is applied now that
						// the client's CUID is known.
						if (localMute != CallStatus.LocalMuteState.UNKNOWN)
							updateLocalMuteState(iConfID, sCUID, localMute == LocalMuteState.ON);
					}
				} // if null != meeting
				else if (notification.isCatchUp() && attempts < 3)
				{
					// Catch-up joins may arrive before the meeting manager knows the conference.
					// They are retried after one second, at most three times.
					m_TimerService.createTimer(this, 1000,
							new PendingCSClientJoinedNotification(notification, attempts));
				}
			}
		}
		catch (Throwable e)
		{
			LOGGER.log(Level.SEVERE, "Error while processing CS client joined event", e);
		}
	}

	private void onCSClientLeftEvent(CSClientLeftNotification notification)
	{
		try
		{
			String sType = notification.getClientType();
			// Removal here is by CUID with bDeleted true, so dial-outs become Deleted and other
			// legs are removed. The gateway type is not in this list.
			if (sType.equals("UC_CLIENT") || sType.equals("UC_CUDATAONLYCLIENT") || sType.equals("UC_MOBILECLIENT") || sType.equals("UC_DATA_MOBILECLIENT")
					|| sType.equals("UC_SCOPIACLIENT") || sType.equals("UC_SCOPIACASCADE"))
			{
				int iConfID = notification.getConfID();
				IMeeting meeting = m_MeetingMgr.getMeetingByConfID(iConfID);
				if (null != meeting)
				{
					String sConfGID = meeting.getConfGID();
					// removeCachedMCUParticipant may dispatch EmptyMeetingNotification when the
					// last regular participant leaves.
					if (null != sConfGID)
						removeCachedMCUParticipant(sConfGID, null, notification.getCUID(), notification.getReason(), null, true);
				}
			}
		}
		catch (Throwable e)
		{
			LOGGER.log(Level.SEVERE, "Error while processing CS client left event", e);
		}
	}

	private void onCSClientMediaEnabledEvent(CSClientMediaEnabledNotification notification)
	{
		try
		{
			int iConfID = notification.getConfID();
			IMeeting meeting = m_MeetingMgr.getMeetingByConfID(iConfID);
			if (null != meeting)
			{
				String sConfGID = meeting.getConfGID();
				if (null != sConfGID)
				{
					String sCUID = notification.getCUID();
					String sLayoutID = null;
					String sPID = null;
					MCUInfo[] mcuList = null;
					MCUInfo mcuInfo = null;
					boolean bUpdateLayouts = false;
					boolean bIncludePersonal = false;
					boolean bEnsureSelfSee = false;
					boolean bUpdateMCUInfo = false;
					
					m_WriteLock.lock();
					try
					{
						Collection<Participant> participants = m_Participants.get(sConfGID);
						if (null != participants)
						{
							// Walks a counted number of entries with an explicit iterator and
							// stops at the first CUID match.
							int count = participants.size();
							if (count > 0)
							{
								Iterator<Participant> it = participants.iterator();
								for (int i = 0; i < count; ++i)
								{
									Participant participant = it.next();
									if (sCUID.equals(participant.getCUID()))
									{
										CallStatus callStatus = (CallStatus) participant.getCallStatus();
										// Media readiness is recorded even before the MCU reports
										// the leg as connected, so cacheMCUParticipant can send
										// layouts later.
										callStatus.mediaReady = true;
										if (!callStatus.layoutsUpdated && (callStatus.state == ICallStatus.State.Connected))
										{
											sLayoutID = participant.getLayoutID();
											sPID = participant.getPID();
											bUpdateLayouts = true;
											callStatus.layoutsUpdated = true;
											bIncludePersonal = !callStatus.slaveConf;
											if (bIncludePersonal && m_bEnsureSelfSeeForMobile && participant.isMobileClient())
												bEnsureSelfSee = true;
											mcuList = meeting.getMCUInfo();
											mcuInfo = participant.getMCUInfo();
											bUpdateMCUInfo = true;
										}
										break;
									}
								}
							}
						}
					}
					finally
					{
						m_WriteLock.unlock();
					}
					
					if (bUpdateLayouts)
						updateAvailableLayouts(iConfID, sConfGID, sCUID, sPID, sLayoutID, meeting, bIncludePersonal, bEnsureSelfSee);
					if (bUpdateMCUInfo)
						updateMCUInfo(iConfID, sCUID, mcuList, mcuInfo);
				}
			}
		}
		catch (Throwable e)
		{
			LOGGER.log(Level.SEVERE, "Error while processing CS client media enabled event", e);
		}
	}
	
	private void onCSChatMessageReceivedEvent(CSChatMessageReceivedNotification notification)
	{
		try
		{
			// Only chats that originate from a client are relayed; other origins are ignored.
			if ("CLIENT".equals(notification.getOrigin()))
			{
				String sMessage = notification.getChatMsg();
				if (null != sMessage)
				{
					int iConfID = notification.getConfID();
					IMeeting meeting = m_MeetingMgr.getMeetingByConfID(iConfID);
					if (null != meeting)
					{
						String sConfGID = meeting.getConfGID();
						if (null != sConfGID)
						{
							Participant source = new Participant();
							source.setCUID(notification.getSrcCUID());
							source.setIP(notification.getSrcIP());
							source.setName(notification.getSrcClient());
							source.setType(notification.getSrcType());
							Participant dest = null;
							if (notification.isPrivate())
							{
								String sDestCUID = notification.getDstCUID();
								if (null == sDestCUID)
								{
									LOGGER.log(Level.SEVERE, "Could not send private chat message - destination CUID is not specified");
									return;
								}
								dest = new Participant();
								dest.setCUID(sDestCUID);
								dest.setIP(notification.getDstIP());
								dest.setName(notification.getDstClient());
								dest.setType(notification.getDstType());
							}
							// Passing -1 as the conference ID keeps the chat from going back to
							// the conference server. As a local message it still goes to the MCU
							// and to other servers.
							processSendTextMessageRequest(meeting.getID(), sConfGID, -1, source, dest, sMessage, true);
						}
						else
						{
							LOGGER.log(Level.WARNING, "Could not send chat message - no conference session for meeting " + meeting.getID());
						}
					}
					else
					{
						LOGGER.log(Level.WARNING, "Could not send chat message - no meeting for confID " + iConfID);
					}
				}
			}
		}
		catch (Throwable e)
		{
			LOGGER.log(Level.SEVERE, "Error while processing CS chat message received event", e);
		}
	}
	
	private void onCSClientMuteStateChangedEvent(CSClientMuteStateChangedNotification notification)
	{
		try
		{
			if ("CLIENT".equals(notification.getOrigin()))
			{
				int iConfID = notification.getConfID();
				IMeeting meeting = m_MeetingMgr.getMeetingByConfID(iConfID);
				if (null != meeting)
				{
					String sConfGID = meeting.getConfGID();
					if (null != sConfGID)
					{
						Participant participant = new Participant();
						participant.setCUID(notification.getCUID());
						// The client is resolved by CUID to get the PID other servers use to find
						// it; an unknown CUID throws and is logged.
						IParticipant normalized = normalizeParticipants(sConfGID, new IParticipant[] { participant } , false, false, false)[0];
						boolean bLocalMute = notification.getLocalMute();
						// The change is only forwarded to other servers; nothing is stored or
						// applied locally here.
						if (m_bMessageExchangeAvailable)
						{
							try
							{
								LocalMuteMessage message = ServerMessageHelper.createMessage(LocalMuteMessage.class);
								message.setScope(new MessageScope("CONFERENCE", sConfGID));
								message.setTimestamp(m_MessageExchangeMgr.getCurrentTime());
								message.setMeetingID(meeting.getID());
								message.setParticipantID(normalized.getPID());
								message.setLocalMute(bLocalMute);
								m_MessageExchangeMgr.sendMessage(message);
							}
							catch (MessageExchangeException e)
							{
								LOGGER.log(Level.SEVERE, "Error while sending server-to-server client mute state message", e);
							}
						}
					}
					else
					{
						LOGGER.log(Level.WARNING, "Could not send server-to-server client mute state message - no conference session for meeting " + meeting.getID());
					}
				}
				else
				{
					LOGGER.log(Level.WARNING, "Could not send server-to-server client mute state message - no meeting for confID " + iConfID);
				}
			}
		}
		catch (Throwable e)
		{
			LOGGER.log(Level.SEVERE, "Error while processing CS client mute state changed event", e);
		}
	}
	
	private void onLayoutParamsSetEvent(LayoutParamsSetNotification notification)
	{
		try
		{
			// Dynamic mode, no-self-see and geometry are reported; the frame-title state is left
			// null.
			processLayoutParametersChange(notification.getConfGID(), notification.getParticipantID(), notification.getLayoutID(),
					notification.getDynamicMode(), notification.getNoSelfSeeMode(), null, notification.getVideoGeometryPresetType());
		}
		catch (Throwable e)
		{
			LOGGER.log(Level.SEVERE, "Error while processing MCU layout parameters set notification", e);
		}
	}

	private void onServerConnectedEvent(ServerConnectedNotification notification)
	{
		try
		{
			// Connections of any server other than the pool's current conference control are
			// ignored.
			IConferenceControl confControl = m_ServerPool.getConferenceControl();
			if (null == confControl)
				return;
			if (((IServerControl) confControl).getServerID() != notification.getServerID())
				return;
			// The first notification always resyncs. Later ones resync only when live, so replayed
			// catch-up notifications do not rebuild the roster again.
			if (!notification.isCatchUp() || !m_bSkipCatchUpSync)
			{
				m_bSkipCatchUpSync = true;
				Collection<IConference> confList = confControl.listConferences();
				Collection<String> confGIDs = new ArrayList<String>();
				Collection<String> pids = new ArrayList<String>();
				PendingPersonalLayoutsSynchronization pendingSynchronization = null;
				for (IConference conf : confList)
				{
					IMeeting meeting = null;
					try
					{
						// A failed meeting lookup is logged and the conference is still resynced;
						// only the lecturer and presenter update needs the meeting.
						meeting = m_MeetingMgr.getMeeting(conf.getDialNumber(), conf.getOrganizationID(), CallType.MCU, false, false, false);
					}
					catch (ConferencePasswordException e)
					{
						LOGGER.log(Level.FINE, "Could not retrieve conference info (MCU conference is password protected))", e);
					}
					catch (Exception e)
					{
						LOGGER.log(Level.SEVERE, "Could not retrieve meeting info", e);
					}
					
					String sConfGID = conf.getConfGID();
					IParticipant lecturer = null;
					IParticipant presenter = null;
					// The write lock is held across the MCU participant listing, so locked event
					// handlers wait until this conference's rebuild is done.
					m_WriteLock.lock();
					try
					{
						// The presenter entry is cleared first, so cacheMCUParticipant
						// re-registers whoever the MCU still reports as presenting.
						m_Presenters.remove(sConfGID);
						Collection<IParticipant> participants = confControl.listParticipants(sConfGID);
						if (null != participants)
						{
							for (IParticipant participant : participants)
							{
								String sPID = participant.getPID();
								String sCUID = participant.getCUID(); // The participant may have no client CUID
								String sType = participant.getType();
								// false because the write lock is already held. The MCU object is
								// passed in, so it can become the cached entry.
								cacheMCUParticipant(false, sConfGID, sPID,
										participant.getName(), sType, participant.getCallingAddress(),
										participant.getProperty("SCOPIAPID"), participant.getProperty("GUCID"), sCUID,
										participant.getTPID(), participant.getVisibility(),
										participant.getDialStringPrefix(),
										participant.getCallStatus().getState(),
										participant.isDialout(), StringUtils.compare(participant.getProperty("CONFTYPE"), ConfType.SLAVE.toString()) == true, participant.isFECCEnabled(),
										participant.listMediaChannels(), participant.getMCUInfo(), participant);
								pids.add(sPID);
								if (participant.isLecturer())
									lecturer = participant;
								if (participant.isPresenter())
									presenter = participant;
								// Non-cascade legs with a CUID sitting in a non-main layout are
								// queued for a delayed re-read of their personal layout
								// parameters.
								if (null != sCUID && !isCascadeCall(sType))
								{
									String sLID = participant.getLayoutID();
									if (null != sLID && !sLID.equals(Layout.MAIN_VIDEO_LAYOUT))
									{
										// Synchronize the personal layout parameters later
										if (null == pendingSynchronization)
											pendingSynchronization = new PendingPersonalLayoutsSynchronization();
										pendingSynchronization.add(sConfGID, sPID);
									}
								}
							}
						}
						
						// Remove participants which are no longer in the MCU conference
						Collection<Participant> cached = m_Participants.get(sConfGID);
						// Entries whose PID the MCU no longer lists are reconciled. Dial-outs
						// stay, with their PID cleared and their state set to Deleted unless it is
						// already Deleted or Failed; other legs are removed through the iterator.
						if (null != cached)
						{
							int count = cached.size();
							if (count > 0)
							{
								Iterator<Participant> it = cached.iterator();
								for (int i = 0; i < count; ++i)
								{
									Participant participant = it.next();
									String sPID = participant.getPID();
									if (null == sPID || !pids.contains(sPID))
									{
										if (participant.isDialout())
										{
											participant.setPID(null);
											
											CallStatus callStatus = (CallStatus) participant.getCallStatus();
											if (callStatus.state != ICallStatus.State.Deleted && callStatus.state != ICallStatus.State.Failed)
											{
												callStatus.state = ICallStatus.State.Deleted;
												callStatus.reason = null;
											}
										}
										else
										{
											it.remove();
										}
									}
								}
							}
						}
					}
					catch (ConferenceNotFoundException ignored)
					{
					}
					finally
					{
						m_WriteLock.unlock();
					}
					// pids is reused for each conference, so it is cleared before the next
					// conference.
					confGIDs.add(sConfGID);
					pids.clear();
					
					if (null != meeting)
					{
						String sMeeting = meeting.getID();
						try
						{
							m_MeetingMgr.updateLecturer(sMeeting, lecturer, null);
							m_MeetingMgr.updatePresenter(sMeeting, presenter);
						}
						catch (Exception e)
						{
							LOGGER.log(Level.SEVERE, "Error while update meeting info with lecturer/presenter ID(s)", e);
						}
					}
				}
				
				// Remove conferences that are no longer available
				String[] keys;
				m_ReadLock.lock();
				try
				{
					// Keys are copied under the read lock so the MCU can be queried below without
					// holding the lock.
					keys = (String[]) m_Participants.keySet().toArray(new String[0]);
				}
				finally
				{
					m_ReadLock.unlock();
				}
				for (String key : keys)
				{
					if (!confGIDs.contains(key))
					{
						try
						{
							// A conference missing from the listing is dropped only if a direct
							// lookup also reports it not found. Other exceptions end the resync
							// through the outer handler. Queued personal-layout syncs run on a
							// timer 3 seconds later.
							confControl.getConference(key);
						}
						catch (ConferenceNotFoundException e)
						{
							m_WriteLock.lock();
							try
							{
								m_Participants.remove(key);
								m_Presenters.remove(key);
							}
							finally
							{
								m_WriteLock.unlock();
							}
						}
					}
				}
				
				// Synchronize the personal layout parameters in a separate timer task
				if (null != pendingSynchronization)
					m_TimerService.createTimer(this, 3000, pendingSynchronization);
			}
		}
		catch (Throwable e)
		{
			LOGGER.log(Level.SEVERE, "Error while processing server connected event", e);
		}
		finally
		{
			// Subscribes to conference-server client events in finally, so they are enabled after
			// the first connect even if the resync failed. Each later connect calls
			// addEventListener again.
			m_EventMgr.addEventListener(this, CSClientEventNotification.class);
		}
	}

	private void onMessageExchangeAvailableEvent(MessageExchangeAvailableNotification notification)
	{
		// Enables forwarding of raise-hand, chat and mute changes to other servers.
		m_bMessageExchangeAvailable = true;
	}
	
	private void onMessageExchangeNotAvailableEvent(MessageExchangeNotAvailableNotification notification)
	{
		m_bMessageExchangeAvailable = false;
	}
	
	private void onRaiseHandMessage(RaiseHandMessage message)
	{
		try
		{
			String sMeetingID = message.getMeetingID();
			Participant participant = new Participant();
			// Remote requests identify the participant by PID, and false stops the request from
			// being forwarded again.
			participant.setPID(message.getParticipantID());
			boolean bRaise = message.getRaiseHand();
			processRaiseHandRequest(sMeetingID, participant, bRaise, false);
		}
		catch (Throwable e)
		{
			LOGGER.log(Level.SEVERE, "Error while processing raise hand message", e);
		}
	}
	
	private void onChatMessage(ChatMessage message)
	{
		try
		{
			String sMeetingID = message.getMeetingID();
			IMeeting meeting = m_MeetingMgr.getMeeting(sMeetingID);
			if (null != meeting)
			{
				String sConfGID = meeting.getConfGID();
				if (null != sConfGID)
				{
					// With no source PID the source stays null, so an MCU text would carry no name
					// prefix.
					Participant source = null;
					String sPID = message.getSourcePID();
					if (null != sPID)
					{
						source = new Participant();
						source.setPID(sPID);
					}
					
					Participant dest = null;
					if (message.isPrivate())
					{
						sPID = message.getDestinationPID();
						if (null == sPID)
						{
							LOGGER.log(Level.WARNING, "Cannot process server-to-server chat message - message is marked as private, but has no target participant ID");
							return;
						}
						dest = new Participant();
						dest.setPID(sPID);
					}

					String sChat = message.getChat();
					if (null != sChat)
					{
						// bLocal false confines delivery to the local conference server, with no
						// MCU text and no forwarding back to other servers.
						processSendTextMessageRequest(sMeetingID, sConfGID, meeting.getConfID(), source, dest, sChat, false);
					}
					else
					{
						LOGGER.log(Level.WARNING, "Cannot process server-to-server chat message - message is empty");
					}
				}
				else
				{
					LOGGER.log(Level.WARNING, "Cannot process server-to-server chat message - no conference session for meeting " + sMeetingID);
				}
			}
			else
			{
				LOGGER.log(Level.WARNING, "Cannot process server-to-server chat message - no meeting with specified ID: " + sMeetingID);
			}
		}
		catch (Throwable e)
		{
			LOGGER.log(Level.SEVERE, "Error while processing server-to-server chat message", e);
		}
	}
	
	private void onLocalMuteMessage(LocalMuteMessage message)
	{
		try
		{
			String sMeetingID = message.getMeetingID();
			IMeeting meeting = m_MeetingMgr.getMeeting(sMeetingID);
			if (null != meeting)
			{
				String sConfGID = meeting.getConfGID();
				if (null != sConfGID)
				{
					String sPID = message.getParticipantID();
					// The mute state is stored under the write lock. To apply it to a locally
					// joined client, the lock is downgraded: the read lock is taken while still
					// holding the write lock, then the write lock is released. bWriteLockActive
					// tells the finally block whether the write lock still needs releasing.
					boolean bWriteLockActive = true;
					m_WriteLock.lock();
					try
					{
						Participant participant = null;
						Collection<Participant> cachedParticipants = m_Participants.get(sConfGID);
						if (null != cachedParticipants)
						{
							for (Participant tmp : cachedParticipants)
							{
								if (sPID.equals(tmp.getPID()))
								{
									participant = tmp;
									break;
								}
							}
						}
						if (null != participant)
						{
							CallStatus status = (CallStatus) participant.getCallStatus();
							boolean bLocalMuteState = message.getLocalMute();
							// The state is stored even for clients not yet joined locally;
							// onCSClientJoinedEvent applies it when they join.
							status.localMute = (bLocalMuteState ? LocalMuteState.ON : LocalMuteState.OFF);
							if (status.isInLocalRoster)
							{
								m_ReadLock.lock();
								try
								{
									m_WriteLock.unlock();
									bWriteLockActive = false;
									updateLocalMuteState(meeting.getConfID(), participant.getCUID(), bLocalMuteState);
								}
								finally
								{
									m_ReadLock.unlock();
								}
							}
						}
					}
					finally
					{
						if (bWriteLockActive)
							m_WriteLock.unlock();
					}
				}
				else
				{
					LOGGER.log(Level.WARNING, "Cannot process server-to-server local mute message - no conference session for meeting " + sMeetingID);
				}
			}
			else
			{
				LOGGER.log(Level.WARNING, "Cannot process server-to-server local mute message - no meeting with specified ID: " + sMeetingID);
			}
		}
		catch (Throwable e)
		{
			LOGGER.log(Level.SEVERE, "Error while processing server-to-server local mute message", e);
		}
	}

	private IParticipant[] normalizeParticipants(String sConfGID, IParticipant[] participants, boolean bCheckPersonalLayout, boolean bCheckLectureMode, boolean bCheckDragAndDrop) throws ParticipantNotFoundException, PersonalLayoutNotAvailableException,
			LectureModeNotAvailableException, DragAndDropNotAvailableException
	{
		// Returns a parallel array. Each input is matched against the roster by PID, else CUID,
		// else calling address, and the first unknown entry throws after the roster is dumped to
		// the debug log.
		IParticipant[] normalized = new IParticipant[participants.length];
		for (int i = 0; i < participants.length; ++i)
		{
			String sPID = participants[i].getPID();
			String sCUID = participants[i].getCUID();
			String sCallingAddress = participants[i].getCallingAddress();
			Participant found = null;
			
			m_ReadLock.lock();
			try
			{
				Collection<Participant> cachedParticipants = m_Participants.get(sConfGID);
				if (null != cachedParticipants)
				{
					for (Participant participant : cachedParticipants)
					{
						boolean match;
						if (null != sPID)
							match = sPID.equals(participant.getPID());
						else if (null != sCUID)
							match = sCUID.equals(participant.getCUID());
						else
							match = sCallingAddress.equals(participant.getCallingAddress());
						if (match)
						{
							// A slave-conference participant is rejected when any capability check
							// is requested. The exception type follows lecture mode first, then
							// drag and drop, then personal layout.
							if (bCheckPersonalLayout || bCheckLectureMode || bCheckDragAndDrop)
							{
								CallStatus callStatus = (CallStatus) participant.getCallStatus();
								if (callStatus.slaveConf)
									if (bCheckLectureMode)
										throw new LectureModeNotAvailableException("Lecture mode is not available - participant is connected to a slave conference");
									else if (bCheckDragAndDrop)
										throw new DragAndDropNotAvailableException("Drag and drop is not available - participant is connected to a slave conference");
									else
										throw new PersonalLayoutNotAvailableException("Personal layouts are not available - participant is connected to a slave conference");
							}
							found = participant;
							break;
						}
					}
				}
			}
			finally
			{
				m_ReadLock.unlock();
			}
			
			if (null != found)
			{
				// A caller's Participant is filled in place. The roster's layout, local flag, name
				// and type always overwrite it, while PID and CUID are filled only when missing.
				Participant partObj = (participants[i] instanceof Participant ? (Participant) participants[i] : new Participant(
						participants[i]));
				if (null == sPID)
					partObj.setPID(found.getPID());
				if (null == sCUID)
					partObj.setCUID(found.getCUID());
				partObj.setLayoutID(found.getLayoutID());
				partObj.setLocal(found.isLocal());
				partObj.setName(found.getName());
				partObj.setType(found.getType());
				normalized[i] = partObj;
			}
			else if (null != sPID)
			{
				printParticipantsDB(sConfGID);
				throw new ParticipantNotFoundException("No MCU participant with specified ID: " + sPID);
			}
			else if (null != sCUID)
			{
				printParticipantsDB(sConfGID);
				throw new ParticipantNotFoundException("No MCU participant ID for CUID " + sCUID);
			}
			else
			{
				printParticipantsDB(sConfGID);
				throw new ParticipantNotFoundException("No MCU participant ID for calling address " + sCallingAddress);
			}
		}
		return normalized;
	}

	private void printParticipantsDB(String sConfGID)
	{
		try
		{
			// Reads the roster without taking the lock; normalizeParticipants calls this after
			// releasing its read lock.
			Collection<Participant> cachedParticipants = m_Participants.get(sConfGID);
			if (null != cachedParticipants)
			{
				DebugHelper.writeDebugMessage("Printing Participants Data base for ConfGID " + sConfGID + " Number of participants = " + cachedParticipants.size());
				for (Participant participant : cachedParticipants)
				{
					DebugHelper.writeDebugMessage("Participant: CUID = " + participant.getCUID() + " PID = " + participant.getPID() + " Name = "
							+ participant.getName() + " MCUPID = " + participant.getProperty("SCOPIAPID") + " CallingAddress= " + participant.getCallingAddress());
				}
			}
		}
		catch (Throwable e)
		{
			DebugHelper.writeDebugMessage("printParticipantsDB - Error while printing participants DB");
		}
	}
	
	private IConferenceControl getConferenceControl() throws MeetingException
	{
		// MeetingControlNotAvailableException covers three cases: no control configured,
		// disconnected with a recorded error (attached as the cause), and disconnected without
		// one.
		IConferenceControl confControl = m_ServerPool.getConferenceControl();
		if (null != confControl)
		{
			ConnectionStatus status = ((IServerControl) confControl).getConnectionStatus();
			if (status.isConnected())
				return confControl;
			Throwable error = status.getConnectionError();
			if (null != error)
			{
				throw new MeetingControlNotAvailableException("No connection to meeting control server", error);
			}
			throw new MeetingControlNotAvailableException("No connection to meeting control server");
		}
		throw new MeetingControlNotAvailableException("No meeting control server configured");
	}
	
	private void updateAvailableLayouts(int iConfID, String sConfGID, String sCUID, String sPID,
			String sCurrentLID, IMeeting meeting, boolean bIncludePersonal, boolean bEnsureSelfSee)
	{
		boolean bPersonal = bIncludePersonal;
		// Nothing is sent when the meeting has no desktop layouts.
		Layout[] layouts = meeting.getDesktopVideoLayouts();
		if (null != layouts && layouts.length > 0)
		{
			String sNewLayoutsMessage = null;
			// Participants without personal layouts get only the first Live layout when several
			// are configured. With one layout, or with personal layouts allowed, the full list
			// goes out. Several layouts with no Live one send nothing.
			if (!bIncludePersonal && layouts.length != 1)
			{
				for (Layout layout : layouts)
				{
					if (layout.getVideoRole() == Layout.VideoRole.Live)
					{
						sNewLayoutsMessage = CSUtils.HeraldMessages.newLayouts(new Layout[] { layout });
						break;
					}
				}
			}
			else
			{
				sNewLayoutsMessage = CSUtils.HeraldMessages.newLayouts(layouts);
			}
			
			if (null != sNewLayoutsMessage)
			{
				try
				{
					m_ConferenceMgr.sendClientMessages(iConfID, sCUID, new String[] { sNewLayoutsMessage });
					// The current-layout message follows only after the layout list was sent
					// successfully.
					if (null != sCurrentLID)
						updateCurrentLayout(iConfID, sConfGID, sCUID, sPID, sCurrentLID, meeting, bPersonal, bEnsureSelfSee);
				}
				catch (ConferenceNotFoundException ignored)
				{
				}
				catch (Throwable e)
				{
					LOGGER.log(Level.SEVERE, "Error while sending new layouts message to the participant " + sCUID, e);
				}
			}
		}
	}
	
	private void updateCurrentLayout(int iConfID, String sConfGID, String sCUID, String sPID, String sLayoutID, IMeeting meeting, boolean bEnsurePersonal, boolean bEnsureSelfSee)
	{
		String[] messages = null;
		boolean bPersonal = false;
		boolean bSwitchToPersonal = false;
		// A layout ID the meeting does not know is taken as the client's personal layout.
		Layout layout = meeting.getVideoLayout(sLayoutID);
		if (null != layout)
		{
			// A Custom layout with exactly one geometry, equal to 10, is reported as personal with
			// drag and drop unavailable, but only when isLPPOn() is false.
			if (layout.getVideoRole() == Layout.VideoRole.Custom && !meeting.isLPPOn())
			{
				// Custom layout with a single emulated geometry - report it as the personal layout
				int[] geometries = layout.getAvailableVideoGeometries();
				if (geometries.length == 1 && geometries[0] == 10)
					messages = new String[] { CSUtils.HeraldMessages.currentLayoutChanged("personal"),
												CSUtils.HeraldMessages.dragAndDropNotAvailable() };
			}
			if (null == messages)
			{
				// With force-main-layout, a client allowed personal layouts that sits on the main
				// layout is told it is in its personal layout; otherwise the layout ID itself is
				// reported.
				if (bEnsurePersonal && m_bForceMainLayout && Layout.MAIN_VIDEO_LAYOUT.equals(sLayoutID))
					bPersonal = true;
				else
					messages = new String[] { CSUtils.HeraldMessages.currentLayoutChanged(sLayoutID),
											CSUtils.HeraldMessages.dragAndDropNotAvailable() };
				// The MCU leg is switched to a personal layout only if ensure-personal is on,
				// force-main is off, and there is no lecturer or this client is the lecturer.
				if (bEnsurePersonal)
				{
					IParticipant lecturer = meeting.getLecturer();
					if (null == lecturer || sCUID.equals(lecturer.getCUID()))
						if (m_bEnsurePersonalLayout && !m_bForceMainLayout)
							bSwitchToPersonal = true;
				}
			}
		}
		else
		{
			// The main layout supplies the frame-title and self-see values reported for the
			// personal layout.
			bPersonal = true;
			layout = meeting.getVideoLayout(Layout.MAIN_VIDEO_LAYOUT);
		}

		if (bPersonal)
		{
			// In personal mode, drag and drop is offered only if the meeting allows it and no
			// other client is lecturer.
			boolean bDragAndDrop = meeting.isDragAndDropAvailable();
			if (bDragAndDrop)
			{
				IParticipant lecturer = meeting.getLecturer();
				if (null != lecturer && !sCUID.equals(lecturer.getCUID()))
					bDragAndDrop = false;
			}
			if (null != layout)
				messages = new String[] { CSUtils.HeraldMessages.frameTitleStateChanged("personal", layout.getFrameTitleState()),
											CSUtils.HeraldMessages.noSelfSeeModeChanged("personal", layout.getNoSelfSeeMode()),
											CSUtils.HeraldMessages.currentLayoutChanged("personal"),
											(bDragAndDrop ? CSUtils.HeraldMessages.dragAndDropAvailable() : CSUtils.HeraldMessages.dragAndDropNotAvailable()) };
			else
				messages = new String[] { CSUtils.HeraldMessages.currentLayoutChanged("personal"),
											(bDragAndDrop ? CSUtils.HeraldMessages.dragAndDropAvailable() : CSUtils.HeraldMessages.dragAndDropNotAvailable()) };
		}
		
		try
		{
			try
			{
				m_ConferenceMgr.sendClientMessages(iConfID, sCUID, messages);
			}
			catch (ConferenceNotFoundException ignored)
			{
				// A missing conference-server conference also cancels the personal-layout switch.
				// Other send errors are logged, and the switch still runs in finally.
				bSwitchToPersonal = false;
			}
			catch (Throwable e)
			{
				LOGGER.log(Level.SEVERE, "Error while sending current layout update message to participant " + sCUID, e);
			}
		}
		finally
		{
			if (bSwitchToPersonal)
			{
				try
				{
					ensurePersonalLayout(sConfGID, sPID, meeting, bEnsureSelfSee);
				}
				catch (Throwable e)
				{
					LOGGER.log(Level.SEVERE, "Error while trying to ensure personal layout for participant " + sCUID, e);
				}
			}
		}
	}
	
	private IParticipant updatePresenter(String sConfGID, String sPID, boolean bPresenting)
	{
		// The caller must hold the write lock. A new presenter PID gets an outgoing content
		// channel while desktop clients get an incoming one; stopping the recorded presenter
		// removes both. Returns the roster entry with the PID, or null.
		boolean bUpdateParticipants;
		IParticipant presenter = null;
		if (bPresenting)
		{
			if (!(sPID.equals(m_Presenters.get(sConfGID))))
			{
				m_Presenters.put(sConfGID, sPID);
				bUpdateParticipants = true;
			}
			else
			{
				bUpdateParticipants = false;
			}
		}
		else
		{
			if (sPID.equals(m_Presenters.get(sConfGID)))
			{
				m_Presenters.remove(sConfGID);
				bUpdateParticipants = true;
			}
			else
			{
				bUpdateParticipants = false;
			}
		}

		if (bUpdateParticipants)
		{
			Collection<Participant> participants = m_Participants.get(sConfGID);
			if (null != participants)
			{
				for (Participant participant : participants)
				{
					if (sPID.equals(participant.getPID()))
					{
						participant.setPresenter(bPresenting);
						if (bPresenting)
						{
							if (null == participant.getMediaChannel(IMediaChannel.Type.Content, IMediaChannel.Direction.Out))
								participant.addOrUpdateMediaChannel(new MediaChannel(IMediaChannel.Type.Content, IMediaChannel.Direction.Out));
						}
						else
						{
							participant.removeMediaChannel(IMediaChannel.Type.Content, IMediaChannel.Direction.Out);
						}
						presenter = participant;
					}
					else if (participant.isDesktopClient())
					{
						if (bPresenting)
						{
							if (null == participant.getMediaChannel(IMediaChannel.Type.Content, IMediaChannel.Direction.In))
								participant.addOrUpdateMediaChannel(new MediaChannel(IMediaChannel.Type.Content, IMediaChannel.Direction.In));
						}
						else
						{
							participant.removeMediaChannel(IMediaChannel.Type.Content, IMediaChannel.Direction.In);
						}
					}
				}
			}
		}
		else if (bPresenting)
		{
			// Repeating the current presenter only looks up the entry, without touching any
			// channels.
			Collection<Participant> participants = m_Participants.get(sConfGID);
			if (null != participants)
			{
				for (Participant participant : participants)
				{
					if (sPID.equals(participant.getPID()))
					{
						presenter = participant;
						break;
					}
				}
			}
		}
		
		return presenter;
	}
	
	private String findConfGID(String sMeetingID, boolean bCheckDragAndDrop, boolean bCheckLectureMode) throws MeetingException, ConferenceException
	{
		// Errors come in order: unknown meeting, no conference session, then drag and drop or
		// lecture mode unavailable.
		IMeeting meeting = m_MeetingMgr.getMeeting(sMeetingID);
		if (null != meeting)
		{
			String sConfGID = meeting.getConfGID();
			if (null != sConfGID)
			{
				if (bCheckDragAndDrop && !meeting.isDragAndDropAvailable())
					throw new DragAndDropNotAvailableException("Drag and drop feature is not available for meeting " + sMeetingID);
				if (bCheckLectureMode && !meeting.isLectureModeAvailable())
					throw new LectureModeNotAvailableException("Lecture mode is not available for meeting " + sMeetingID);
				return sConfGID;
			}
			throw new MeetingNotRunningException("No conference session for meeting " + sMeetingID);
		}
		throw new MeetingNotFoundException("No meeting with specified ID: " + sMeetingID);
	}
	
	private String[] findParticipantID(String sConfGID, String sLID, IParticipant participant, boolean bCheckPersonalLayout, boolean bCheckLectureMode, boolean bCheckDragAndDrop)
			throws ParticipantNotFoundException, PersonalLayoutNotAvailableException, LectureModeNotAvailableException,
				DragAndDropNotAvailableException
	{
		// Returns {PID, layout ID}; with no participant the PID is null and the layout ID passes
		// through.
		if (null != participant)
		{
			IParticipant normalized = normalizeParticipants(sConfGID, new IParticipant[] { participant }, bCheckPersonalLayout, bCheckLectureMode, bCheckDragAndDrop)[0];
			// With force-main-layout and no layout ID, a participant on the main layout is
			// addressed through the main layout ID instead of its own.
			if (null == sLID &&
				m_bForceMainLayout &&
				Layout.MAIN_VIDEO_LAYOUT.equals(normalized.getLayoutID()))
				return new String[] { normalized.getPID(), Layout.MAIN_VIDEO_LAYOUT };
			return new String[] { normalized.getPID(), sLID };
		}
		return new String[] { null, sLID };
	}
	
	private Collection<String> findParticipantsByLayout(String sConfGID, String sPID, String sLID)
	{
		ArrayList<String> cuids = null;
		m_ReadLock.lock();
		try
		{
			Collection<Participant> participants = m_Participants.get(sConfGID);
			if (null != participants)
			{
				for (Participant participant : participants)
				{
					// With a PID, only that participant is considered; otherwise, with a layout
					// ID, only participants on that layout; with neither, everyone. Only entries
					// whose layouts were sent and that are neither cascade nor slave are
					// collected.
					if (null != sPID ? !sPID.equals(participant.getPID()) : (null != sLID && !sLID.equals(participant.getLayoutID())))
						continue;
					CallStatus callStatus = (CallStatus) participant.getCallStatus();
					if (callStatus.layoutsUpdated && !callStatus.cascade && !callStatus.slaveConf)
					{
						if (null == cuids)
							cuids = new ArrayList<String>();
						cuids.add(participant.getCUID());
					}
					// In PID mode the loop stops at the first PID match, whether or not it
					// qualified.
					if (null != sPID)
						break;
				}
			}
		}
		finally
		{
			m_ReadLock.unlock();
		}
		// Returns null rather than an empty collection when nothing qualifies.
		return cuids;
	}
	
	private void ensurePersonalLayout(String sConfGID, String sPID, IMeeting meeting, boolean bEnsureSelfSee)
	{
		// Does nothing without a PID or when isLPPOn() is false.
		if (null != sPID && meeting.isLPPOn())
		{
			try
			{
				ISCOPIAControl confControl = (ISCOPIAControl) getConferenceControl();
				boolean bDynamic = true;
				// Only the first Live layout is consulted. If its dynamic mode is off and its
				// current geometry is positive, that geometry is applied to the participant's own
				// layout; otherwise dynamic mode is turned on. For example, a Live layout fixed at
				// geometry 4 sets 4, while geometry 0 falls back to dynamic.
				for (Layout layout : meeting.getDesktopVideoLayouts())
				{
					if (layout.getVideoRole() != Layout.VideoRole.Live)
						continue;
					if (layout.getDynamicMode() == Layout.DynamicMode.Off)
					{
						int geometry = layout.getCurrentVideoGeometry();
						if (geometry > 0)
						{
							try
							{
								confControl.setLayoutGeometry(sConfGID, null, sPID, geometry);
								bDynamic = false;
							}
							catch (ConferenceException ignored)
							{
							}
						}
					}
					break;
				}
				if (bDynamic)
					confControl.setDynamicLayoutMode(sConfGID, null, sPID, Layout.DynamicMode.On);
				// No-self-see is turned off for mobile clients that need it, or for everyone when
				// force-self-see is set.
				if (bEnsureSelfSee || m_bForceSelfSee)
					confControl.enableNoSelfSeeLayoutMode(sConfGID, null, sPID, false);
			}
			catch (Throwable e)
			{
				LOGGER.log(Level.SEVERE, "Could not switch participant to a personal layout", e);
			}
		}
	}
	
	private IMediaChannel.Type parseMediaChannelType(String sType)
	{
		// Only exactly "Audio" and "Video" are recognised; anything else, including null, gives
		// null, and callers then skip the channel.
		if (null != sType)
		{
			if (sType.equals("Audio"))
				return IMediaChannel.Type.Audio;
			if (sType.equals("Video"))
				return IMediaChannel.Type.Video;
		}
		return null;
	}
	
	private void processLayoutParametersChange(String sConfGID, String sPID, String sLID,
			DynamicMode dynamicMode, NoSelfSeeMode noSelfSeeMode, FrameTitleState frameTitleState, Integer geometryType)
	{
		try
		{
			IMeeting meeting = m_MeetingMgr.getMeetingByConfGID(sConfGID);
			if (null != meeting)
			{
				int iConfID = meeting.getConfID();
				if (iConfID >= 0)
				{
					Collection<String> cuids = findParticipantsByLayout(sConfGID, sPID, sLID);
					if (null != cuids)
					{
						String sLayout;
						// Clients are told "personal" when a participant is targeted, when
						// force-main applies to the main layout, or when the meeting does not know
						// the layout ID. Otherwise the layout ID itself is reported.
						if (null != sPID)
							sLayout = "personal";
						else if (m_bForceMainLayout && Layout.MAIN_VIDEO_LAYOUT.equals(sLID))
							sLayout = "personal";
						else if (null == meeting.getVideoLayout(sLID))
							sLayout = "personal";
						else
							sLayout = sLID;
						ArrayList<String> messages = new ArrayList<String>(4);
						if (null != dynamicMode)
							messages.add(CSUtils.HeraldMessages.dynamicModeChanged(sLayout, dynamicMode));
						if (null != noSelfSeeMode)
							messages.add(CSUtils.HeraldMessages.noSelfSeeModeChanged(sLayout, noSelfSeeMode));
						if (null != frameTitleState)
							messages.add(CSUtils.HeraldMessages.frameTitleStateChanged(sLayout, frameTitleState));
						// A non-positive geometry is logged and left out of the messages.
						if (null != geometryType)
						{
							int value = geometryType.intValue(); 
							if (value > 0)
								messages.add(CSUtils.HeraldMessages.currentGeometryChanged(sLayout, value));
							else
								LOGGER.log(Level.WARNING, "Received invalid video layout geometry preset type from MCU: " + value);
						}
						// Each eligible client gets all collected messages in one batch; if no
						// parameter was set, nothing is sent.
						if (messages.size() > 0)
						{
							for (String cuid : cuids)
								m_ConferenceMgr.sendClientMessages(iConfID, cuid, messages.toArray(new String[0]));
						}
					}
				}
			}
		}
		catch (ConferenceNotFoundException ignored)
		{
		}
		catch (ConferenceException e)
		{
			LOGGER.log(Level.SEVERE, "Error while updating layout parameters", e);
		}
		catch (MeetingException e)
		{
			LOGGER.log(Level.SEVERE, "Error while updating layout parameters", e);
		}
	}
	
	private void processRaiseHandRequest(String sMeetingID, IParticipant participant, boolean bRaise, boolean bSendServerToServerMessage)
			throws MeetingException, ConferenceException
	{
		IMeeting meeting = m_MeetingMgr.getMeeting(sMeetingID);
		if (null != meeting)
		{
			if (meeting.isRaiseHandEnabled())
			{
				String sConfGID = meeting.getConfGID();
				if (null != sConfGID)
				{
					IParticipant normalized = normalizeParticipants(sConfGID, new IParticipant[] { participant }, false, false, false)[0];
					int iConfID = meeting.getConfID();
					// The conference-server broadcast needs a conference ID. A negative one skips
					// it, but the request can still be forwarded to other servers.
					if (iConfID >= 0)
					{
						String sCUID = normalized.getCUID();
						String sMsg = (bRaise ? CSUtils.HeraldMessages.raiseHand(sCUID) : CSUtils.HeraldMessages.lowerHand(sCUID));
						// Broadcast to the whole conference (null target), naming the
						// participant's CUID.
						m_ConferenceMgr.sendClientMessage(iConfID, sMsg, null);
					}
					// Forwarded only for local requests, with the participant identified by PID
					// for the receiving server.
					if (bSendServerToServerMessage && m_bMessageExchangeAvailable)
					{
						try
						{
							RaiseHandMessage message = ServerMessageHelper.createMessage(RaiseHandMessage.class);
							message.setScope(new MessageScope("CONFERENCE", sConfGID));
							message.setTimestamp(m_MessageExchangeMgr.getCurrentTime());
							message.setMeetingID(sMeetingID);
							message.setParticipantID(normalized.getPID());
							message.setRaiseHand(bRaise);
							m_MessageExchangeMgr.sendMessage(message);
						}
						catch (MessageExchangeException e)
						{
							LOGGER.log(Level.SEVERE, "Could not send server-to-server message", e);
						}
					}
				}
				else
					throw new MeetingNotRunningException("No conference session for meeting " + sMeetingID);
			}
			else
				throw new MeetingException("Raise hand feature is disabled");
		}
		else
			throw new MeetingNotFoundException("No meeting with specified ID: " + sMeetingID);
	}

	private void processSendTextMessageRequest(String sMeetingID, String sConfGID, int iConfID,
											   IParticipant from, IParticipant to, String sMessage, boolean bLocal)
			throws MeetingException, ConferenceException
	{
		// Local messages go to other servers, a non-negative conference ID allows the conference
		// server, and the MCU gets local messages only while text messages are enabled.
		boolean bSendServerToServer = bLocal;
		boolean bSendToCS = (iConfID >= 0);
		boolean bSendToMCU = (bLocal && m_bTextMsgEnabled);

		String sSourceCUID = null;
		String sSourcePID = null;

		String sSourceName = null;
		if (null != from)
		{
			IParticipant source = normalizeParticipants(sConfGID, new IParticipant[] { from }, false, false, false)[0];
			sSourceCUID = source.getCUID();
			sSourcePID = source.getPID();
			sSourceName = source.getName();
		}
		
		String sDestCUID = null;
		String sDestPID = null;
		if (null != to)
		{
			IParticipant destination = normalizeParticipants(sConfGID, new IParticipant[] { to }, false, false, false)[0];
			// A desktop destination is reached through the conference server if local, or through
			// other servers if not, and never through the MCU. A non-desktop destination can be
			// reached only through the MCU.
			if (destination.isDesktopClient())
			{
				bSendToMCU = false;
				boolean isLocalClient = destination.isLocal();
				bSendToCS &= isLocalClient;
				bSendServerToServer &= !isLocalClient;
			}
			else
			{
				bSendServerToServer = false;
				bSendToCS = false;
			}
			sDestCUID = destination.getCUID();
			sDestPID = destination.getPID();
		}
		
		try
		{
			// A conference-server failure is held until the MCU send has been tried, then
			// rethrown.
			ConferenceException error = null;
			if (bSendToCS)
			{
				try
				{
					m_ConferenceMgr.sendChatMessage(iConfID, sSourceCUID, sDestCUID, sMessage);
				}
				catch (ConferenceException e)
				{
					error = e;
				}
			}
			
			if (bSendToMCU)
			{
				String sNormalizedMessage;
				// For example, sender name "Desk1" and text "hi" give "Desk1: hi".
				if (null != sSourceName)
					sNormalizedMessage = sSourceName + ": " + sMessage;
				else
					sNormalizedMessage = sMessage;
				// With the default limit of 256, a 300-character result is cut to its first 256
				// characters.
				if (sNormalizedMessage.length() > m_iTextMsgMaxLength)
					sNormalizedMessage = sNormalizedMessage.substring(0, m_iTextMsgMaxLength);
				ISCOPIAControl confControl = (ISCOPIAControl) getConferenceControl();
				confControl.sendTextMessage(sConfGID, sNormalizedMessage, sDestPID, m_iTextMsgMinTime, m_iTextMsgMaxTime, false, m_bTextMsgScrolling);
			}
			
			if (null != error)
				throw error;
		}
		finally
		{
			// Forwarding runs in finally, so it happens even when the conference-server or MCU
			// send failed.
			if (bSendServerToServer && m_bMessageExchangeAvailable)
			{
				try
				{
					ChatMessage message = ServerMessageHelper.createMessage(ChatMessage.class);
					message.setScope(new MessageScope("CONFERENCE", sConfGID));
					message.setTimestamp(m_MessageExchangeMgr.getCurrentTime());
					message.setMeetingID(sMeetingID);
					message.setPrivate(null != to);
					if (null != sSourcePID)
						message.setSourcePID(sSourcePID);
					if (null != sDestPID)
						message.setDestinationPID(sDestPID);
					message.setChat(sMessage);
					m_MessageExchangeMgr.sendMessage(message);
				}
				catch (MessageExchangeException e)
				{
					LOGGER.log(Level.SEVERE, "Could not send server-to-server chat message", e);
				}
			}
		}
	}
	
	private void removeCachedMCUParticipant(String sConfGID, String sPID, String sCUID, String sReason, String sNewPID, boolean bDeleted) throws MeetingException, ConferenceException
	{
		boolean bEvent = false;
		boolean bFound = false;
		boolean bLecturer = false;
		boolean bPresenter = false;
		boolean bRecorder = false;
		boolean bSlider = false;
		boolean bStreaming = false;
		// Starts as the given PID; CUID-only removals take it from the removed entry if that entry
		// was presenting.
		String sPresenterID = sPID;
		m_WriteLock.lock();
		try
		{
			Collection<Participant> participants = m_Participants.get(sConfGID);
			if (null != participants)
			{
				int count = participants.size();
				if (count > 0)
				{
					int i;
					// bEmpty stays true until another connected regular participant is seen.
					// bEvent copies it when the leaving leg was connected and non-cascade, so the
					// empty-meeting event fires only for the last regular participant. For
					// example, the last client leaving while only a recorder remains gives bEvent
					// and bRecorder both true.
					boolean bEmpty = true;
					Iterator<Participant> it = participants.iterator();
					for (i = 0; i < count; ++i)
					{
						Participant participant = it.next();
						if ((null != sPID && sPID.equals(participant.getPID())) ||
							(null != sCUID && sCUID.equals(participant.getCUID()))) // Remove the party that is disconnecting
						{
							bFound = true;
							CallStatus callStatus = (CallStatus) participant.getCallStatus();
							if (callStatus.state == ICallStatus.State.Connected && !callStatus.cascade)
								bEvent = bEmpty;
							// Dial-outs keep their entry for status reporting. A disconnect clears
							// the CUID and MCU properties and takes the new PID; a delete marks
							// the leg Deleted unless it is Failed, and clears its PID.
							if (participant.isDialout())
							{
								if (!bDeleted)
								{
									callStatus.state = ICallStatus.State.Disconnected;
									callStatus.reason = sReason;
									participant.setCUID(null);
									participant.setPID(sNewPID);
									
									// cleaning the props if Disconnected
									participant.setProperty("SCOPIAPID", null);
									participant.setProperty("GUCID", null);
								}
								else
								{
									if (callStatus.state != ICallStatus.State.Failed)
									{
										callStatus.state = ICallStatus.State.Deleted;
										callStatus.reason = null;
									}
									participant.setPID(null);
								}
							}
							else
							{
								DebugHelper.writeDebugMessage("[Participants DB] ConfGID="  + sConfGID + " - removeCachedMCUParticipant: REMOVING participant: PID = " + participant.getPID() + " CUID = " +  participant.getCUID() + " Name = " + participant.getName() + " MCUPID = " + participant.getProperty("SCOPIAPID") + " GUCID = " + participant.getProperty("GUCID") + " CallingAddress= " + participant.getCallingAddress() + " Reason = " + sReason);
								it.remove();
							}
							bLecturer = participant.isLecturer();
							bPresenter = participant.isPresenter();
							if (bPresenter && null == sPresenterID)
								sPresenterID = participant.getPID();
						}
						else
						{
							// Otherwise - check if this participant is not recorder/slider/streaming
							String sType = participant.getType();
							// Recorder, slider and streaming legs do not keep the meeting
							// non-empty; their presence is reported in the event instead.
							if ("DesktopRecorder".equals(sType))
							{
								bRecorder = true;
							}
							else if ("DesktopSlider".equals(sType))
							{
								bSlider = true;
							}
							else if ("DesktopStreaming".equals(sType))
							{
								bStreaming = true;							
							}
							else if (!"DesktopServer".equals(sType) &&  // Ignore desktop servers
									 !"CascConference".equals(sType) &&  // Ignore cascading conferences
									 ((CallStatus) participant.getCallStatus()).state == ICallStatus.State.Connected) // Ignore non-connected call legs
							{
								bEmpty = false;
								bEvent = false; // Don't send the event if we have a regular participant connected
							}
						}
						// Once the leaving leg is found and the event is ruled out, the scan
						// stops. While bEvent is still true, the remaining participants are
						// checked.
						if (bFound && !bEvent)
						{
							// If we already got the lecturer status and know we won't send the event -
							// no need to check other participants
							break;
						}
					}
				}
			}
			// Presenter cleanup counts only if the leaving leg was the presenter recorded in the
			// map; updatePresenter then removes the content channels.
			if (bPresenter)
			{
				if (null != sPresenterID)
				{
					bPresenter = (sPresenterID.equals(m_Presenters.get(sConfGID)));
					updatePresenter(sConfGID, sPresenterID, false);
				}
				else
				{
					bPresenter = false;
				}
			}
		}
		finally
		{
			m_WriteLock.unlock();
		}

		// If there are no more real participants in the conference - notify session owner
		if (bEvent || bLecturer || bPresenter)
		{
			// Meeting-level updates and the event go out after the lock is released.
			IMeeting meeting = m_MeetingMgr.getMeetingByConfGID(sConfGID);
			if (null != meeting)
			{
				String sMeetingID = meeting.getID();
				if (bLecturer)
				{
					try
					{
						m_MeetingMgr.updateLecturer(sMeetingID, null, null);
					}
					catch (Exception e)
					{
						LOGGER.log(Level.SEVERE, "Could not update current lecturer", e);
					}
				}
				if (bPresenter)
				{
					try
					{
						m_MeetingMgr.updatePresenter(sMeetingID, null);
					}
					catch (Exception e)
					{
						LOGGER.log(Level.SEVERE, "Could not update current presenter", e);
					}
				}
				if (bEvent)
					dispatchNotification(new EmptyMeetingNotification(meeting, bRecorder, bSlider, bStreaming));
			}
		}
	}

	private void syncPersonalLayoutParameters(Map<String,Collection<String>> participants)
	{
		try
		{
			ISCOPIAControl confControl = (ISCOPIAControl) getConferenceControl();
			for (Map.Entry<String, Collection<String>> entry : participants.entrySet())
			{
				String sConfGID = entry.getKey();
				for (String sPID : entry.getValue())
				{
					try
					{
						// Re-reads each queued participant's own layout and reports only those
						// still personal. Geometry is included only when dynamic mode is off.
						Layout layout = confControl.getLayoutInfo(sConfGID, null, sPID);
						if (layout.getVideoRole() == Layout.VideoRole.Personal)
						{
							// A participant or conference that vanished since being queued is
							// skipped silently.
							DynamicMode dynamicMode = layout.getDynamicMode();
							processLayoutParametersChange(sConfGID, sPID, null, dynamicMode, layout.getNoSelfSeeMode(), layout.getFrameTitleState(),
									(Layout.DynamicMode.Off == dynamicMode ?
											Integer.valueOf(layout.getCurrentVideoGeometry()) : null));
						}
					}
					catch (ConferenceNotFoundException ignored)
					{
					}
					catch (ParticipantNotFoundException ignored)
					{
					}
					catch (ConferenceException e)
					{
						LOGGER.log(Level.FINE, "Error while retrieving personal layout info", e);
					}
				}
			}
		}
		catch (Throwable e)
		{
			LOGGER.log(Level.SEVERE, "Error while synchronizing personal layout parameters", e);		
		}
	}
	
	private IParticipant[] performInvite(String sMeetingID, String[] addresses, String sOwnerCUID)
			throws MeetingException, ConferenceException
	{
		// Validate MCU connection
		IConferenceControl confControl = getConferenceControl();
		
		// If the meeting is locked - throw an exception
		IMeeting meeting = m_MeetingMgr.getMeeting(sMeetingID);
		if (null != meeting)
		{
			if (!meeting.isLocked())
			{
				String sConfGID = meeting.getConfGID();
				boolean bInviteByMeetingID = false;
				// With no conference session, an IICMServerControl can still invite by meeting ID
				// and PIN, provided the meeting has no conference ID.
				if (null == sConfGID && meeting.getConfID() < 0 && confControl instanceof IICMServerControl)
					bInviteByMeetingID = true;
				if (null != sConfGID || bInviteByMeetingID)
				{
					// Manipulate the calling addresses for local server nodes
					IParticipant[] participants = new IParticipant[addresses.length];
					for (int i = 0; i < addresses.length; ++i)
					{
						// Each address goes through the dial-string manipulator before the
						// dial-out stub is made.
						String address = m_DialStringMgr.manipulateDialString(addresses[i]);
						participants[i] = createDialoutParticipant(address);
					}
					
					// Perform invite operation and add new participants to our DB
					m_WriteLock.lock();
					try
					{
						if (null != sConfGID)
							participants = confControl.callParticipants(sConfGID, participants);
						else // No conference session - invite by meeting ID
							participants = confControl.callParticipants(sMeetingID, meeting.getParticipantPIN(), participants);
						
						Collection<Participant> list = null;
						for (int i = 0; i < participants.length; ++i)
						{
							// Inviting by meeting ID learns the conference GID from the first
							// returned participant.
							if (null == sConfGID)
								sConfGID = participants[i].getConfGID();   // Take conference GID from the invited participant
							if (null == list)
							{
								list = m_Participants.get(sConfGID);
								if (null == list)
								{
									list = new ArrayList<Participant>();
									m_Participants.put(sConfGID, list);
								}
							}
							
							// Search for the participant object with the same calling address in the DB
							String sDialStr = participants[i].getCallingAddress();
							boolean bFound = false;
							// An entry with the same calling address is re-armed with the new
							// status if its old call is Unknown, Disconnected, Deleted or Failed,
							// or if the new attempt failed. A still-active call keeps its status
							// and only takes the new call-back owner.
							for (Participant participant : list)
							{
								if (sDialStr.equals(participant.getCallingAddress()))
								{
									bFound = true;
									ICallStatus oldCallStatus = participant.getCallStatus();
									ICallStatus newCallStatus = participants[i].getCallStatus();
									ICallStatus.State state = oldCallStatus.getState(); 
									if (state == ICallStatus.State.Unknown ||
										state == ICallStatus.State.Disconnected ||
										state == ICallStatus.State.Deleted ||
										state == ICallStatus.State.Failed || 
										newCallStatus.getState() == ICallStatus.State.Failed)
									{
										CallStatus callStatus = new CallStatus(newCallStatus);
										callStatus.meetingID = sMeetingID;
										callStatus.callBackOwner = sOwnerCUID;
										participant.setCallStatus(callStatus);
										participant.setPID(participants[i].getPID());
									}
									else
									{
										if (null != sOwnerCUID)
											((CallStatus) oldCallStatus).callBackOwner = sOwnerCUID;
									}
									if (!participant.isDialout())
										participant.setDialout(true);
									break;
								}
							}
							
							// If not found - create and store a new participant object 
							if (!bFound)
							{
								// New entries reuse the returned object when it is a Participant,
								// so the caller then holds the roster object.
								Participant participant = (participants[i] instanceof Participant ?
										(Participant) participants[i] : new Participant(participants[i]));
                                CallStatus callStatus = new CallStatus(participants[i].getCallStatus());
								callStatus.meetingID = sMeetingID;
								callStatus.callBackOwner = sOwnerCUID;
                                participant.setCallStatus(callStatus);
								list.add(participant);
								DebugHelper.writeDebugMessage("[Participants DB] ConfGID="  + sConfGID + " - performInvite: ADDING participant with DialString= " + participant.getCallingAddress());
							}
						}
					}
					finally
					{
						m_WriteLock.unlock();
					}
					// The array returned is the one from the conference control, not the stubs
					// built above.
					return participants;
				}
				throw new MeetingNotRunningException("No conference session for meeting " + sMeetingID);
			}
			throw new MeetingLockedException("Meeting " + sMeetingID + " is locked");
		}
		throw new MeetingNotFoundException("No meeting with specified ID: " + sMeetingID);
	}
	
	private void updateCallBackStatus(int iConfID, String sCUID, String sCallbackAddress, String sCallbackCUID)
	{
		try
		{
			// Tells the call-back owner (sCUID) that the call to the address connected, naming the
			// new leg's CUID.
			m_ConferenceMgr.sendClientMessages(iConfID, sCUID, new String[] { CSUtils.HeraldMessages.callBackConnected(sCallbackAddress, sCallbackCUID) });
		}
		catch (ConferenceNotFoundException ignored)
		{
		}
		catch (Throwable e)
		{
			LOGGER.log(Level.SEVERE, "Error while sending CallBackConnected message to the participant " + sCUID, e);
		}
	}
	
	private void updateMCUInfo(int iConfID, String sCUID, MCUInfo[] list, MCUInfo target)
	{
		// Sends the meeting's MCU list, the leg's own MCU info, or both; nothing is sent when both
		// are null.
		String[] messages = null; 
		if (null != list)
		{
			if (null != target)
				messages = new String[] { CSUtils.HeraldMessages.mcuList(list), CSUtils.HeraldMessages.mcuInfo(target) };
			else
				messages = new String[] { CSUtils.HeraldMessages.mcuList(list) };
		}
		else if (null != target)
		{
			messages = new String[] { CSUtils.HeraldMessages.mcuInfo(target) };
		}
		if (null != messages)
		{
			try
			{
				m_ConferenceMgr.sendClientMessages(iConfID, sCUID, messages);
			}
			catch (ConferenceNotFoundException ignored)
			{
			}
			catch (Throwable e)
			{
				LOGGER.log(Level.SEVERE, "Error while sending MCU info message to the participant " + sCUID, e);
			}
		}
	}
	
	private boolean isCascadeCall(String sType)
	{
		// Legs of these types are marked cascade when connected, which excludes them from
		// participant counts and listings.
		return ("DesktopServer".equals(sType) || "DesktopSlider".equals(sType) || "DesktopRecorder".equals(sType) || "DesktopStreaming".equals(sType) || "CascConference".equals(sType));
	}

	private void updateLocalMuteState(int iConfID, String sCUID, boolean bLocalMute)
	{
		try
		{
			// Applies the mute on the conference server; a vanished conference is ignored.
			m_ConferenceMgr.setMuteState(iConfID, sCUID, bLocalMute);
		}
		catch (ConferenceNotFoundException ignored)
		{
		}
		catch (Throwable e)
		{
			LOGGER.log(Level.SEVERE, "Error while updating local mute state for participant with CUID " + sCUID, e);
		}
	}
}
