/*
 * Turns conference, directory, recording, streaming and schedule objects into the XML fragments
 * that the HTTP API sends back. Each build method appends elements to a StringBuilder the caller
 * passes in, using the statically imported attribute and text-node helpers, so the caller decides
 * the order and the enclosing element. The nested types do the lookups: Tools fetches managers
 * from ObjectFactory by string key, Directory resolves organization-scoped directory data,
 * ClientProperties gathers connection settings for a signed-in user, and UserInviteInfo changes
 * how a user is invited. listDirectoryObjects runs tokenized directory searches and merges the
 * paged results that getContactList, getTerminalList and getUserList return. Helper keeps no
 * mutable state of its own, and every call reads settings and servers again.
 */
package com.calmelio.ctm.httpapi.sds;

import static com.calmelio.ctm.httpapi.XmlTags.*;
import static com.calmelio.ctm.util.ListUtils.sort;

import com.calmelio.ctm.conference.ICallStatus;
import com.calmelio.ctm.conference.IMediaChannel;
import com.calmelio.ctm.conference.IParticipant;
import com.calmelio.ctm.conference.Layout;
import com.calmelio.ctm.conference.MCUInfo;
import com.calmelio.ctm.conference.Participant;
import com.calmelio.ctm.core.settings.ISettingsMgr;
import com.calmelio.ctm.core.tools.ObjectFactory;
import com.calmelio.ctm.directory.AccountStatus;
import com.calmelio.ctm.directory.AddressBookItem;
import com.calmelio.ctm.directory.DirectoryAgent;
import com.calmelio.ctm.directory.DirectoryAttribute;
import com.calmelio.ctm.directory.DirectoryManager;
import com.calmelio.ctm.directory.GlobalSettings;
import com.calmelio.ctm.directory.Location;
import com.calmelio.ctm.directory.MeetingType;
import com.calmelio.ctm.directory.Organization;
import com.calmelio.ctm.directory.RecordingPolicy;
import com.calmelio.ctm.directory.Terminal;
import com.calmelio.ctm.directory.TerminalType;
import com.calmelio.ctm.directory.User;
import com.calmelio.ctm.directory.UserRole;
import com.calmelio.ctm.directory.VirtualRoom;
import com.calmelio.ctm.directory.errors.OrganizationRequiredException;
import com.calmelio.ctm.directory.errors.TerminalNotFoundException;
import com.calmelio.ctm.encryption.IEncryptor;
import com.calmelio.ctm.httpapi.Authentication;
import com.calmelio.ctm.httpapi.errors.InvalidParameterException;
import com.calmelio.ctm.httpapi.errors.VirtualRoomNotSpecifiedException;
import com.calmelio.ctm.localization.ILocalizationMgr;
import com.calmelio.ctm.meetings.ICallControlMgr;
import com.calmelio.ctm.meetings.IMeeting;
import com.calmelio.ctm.meetings.IMeetingMgr;
import com.calmelio.ctm.meetings.sds.CallStatus;
import com.calmelio.ctm.recording.IRecordedMeeting;
import com.calmelio.ctm.recording.IRecorderConfig;
import com.calmelio.ctm.recording.IRecorderLicense;
import com.calmelio.ctm.recording.IRecordingMgr;
import com.calmelio.ctm.recording.slider.ISliderMgr;
import com.calmelio.ctm.recording.slider.ISliderSession;
import com.calmelio.ctm.schedule.MeetingAccess;
import com.calmelio.ctm.schedule.MeetingInvitee;
import com.calmelio.ctm.schedule.ScheduleManager;
import com.calmelio.ctm.schedule.ScheduledMeeting;
import com.calmelio.ctm.schedule.ScheduledMeetingDetails;
import com.calmelio.ctm.servers.IServer;
import com.calmelio.ctm.servers.cs.CSUtils;
import com.calmelio.ctm.servers.cs.IConferenceServer;
import com.calmelio.ctm.servers.errors.ServerControlException;
import com.calmelio.ctm.servers.recording.IRecordingServerControl;
import com.calmelio.ctm.servers.sds.DeploymentType;
import com.calmelio.ctm.servers.sds.IServerPool;
import com.calmelio.ctm.streaming.IStreamMedia;
import com.calmelio.ctm.streaming.IStreamingLicense;
import com.calmelio.ctm.streaming.sds.IStreamingMgr;
import com.calmelio.ctm.util.DebugHelper;
import com.calmelio.ctm.util.Guid;
import com.calmelio.ctm.util.ListUtils;
import com.calmelio.ctm.util.ListUtils.Filter;
import com.calmelio.ctm.util.ListUtils.Filter.ChainCondition;
import com.calmelio.ctm.util.ListUtils.MultiFieldSorter;
import com.calmelio.ctm.util.ListUtils.PagedArrayList;
import com.calmelio.ctm.util.ListUtils.PagedList;
import com.calmelio.ctm.util.ListUtils.Sorter;
import com.calmelio.ctm.util.ListUtils.TokenizedMultiFieldFilter;
import com.calmelio.ctm.util.StringUtils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class Helper
{
	/**
	 * Collects the values that buildClientProperties writes out. Every field starts as an empty
	 * string or false and keeps that value unless init sets it, so the getters return those
	 * defaults for guests and for users who may not log in.
	 */
	public static class ClientProperties
	{
		public boolean getAllowGroupCalls()
		{
			return m_bAllowGroupCalls;
		}

		public String getMainURL()
		{
			return m_sMainUrl;
		}

		public String getP2PURL()
		{
			return m_sP2PUrl;
		}

		public String getSTUNServer()
		{
			return m_sSTUNServer;
		}

		public String getUserName()
		{
			return m_sUserName;
		}

		public String getVirtualRoomNumber()
		{
			return m_sVirtualRoomNumber;
		}

		public String getXMPPDomain()
		{
			return m_sXMPPDomain;
		}

		public String getXMPPGateway()
		{
			return m_sXMPPGateway;
		}

		public String getXMPPServer()
		{
			return m_sXMPPServer;
		}

		public String getXMPPUserName()
		{
			return m_sXMPPUserName;
		}

		/**
		 * Builds the main URL from the request, then fills the user-specific fields only for a
		 * valid user whose directory entry allows login. Any exception from the directory,
		 * settings or server pool propagates to the caller.
		 */
		public void init(HttpServletRequest request, Authentication auth) throws Exception
		{
			StringBuffer sURL = request.getRequestURL();
			sURL.delete(sURL.indexOf(request.getServletPath()) + 1, sURL.length());
			ISettingsMgr settings = Tools.getSettingMgr();

			String sOrg = auth.getOrganizationAlias();
			if (null != sOrg)
				sURL.append("mt/" + sOrg + "/");
			m_sMainUrl = sURL.toString();

			if (auth.isValidUser())
			{
				User user = Directory.getUser(auth.getOrganizationID(), auth.getUserID());
				if (null != user && user.getAllowLogin())
				{
					m_sUserName = auth.getLoginName();
					String sXMPPLoginName = user.getXMPPUserName();
					if (sXMPPLoginName == null)
						sXMPPLoginName = "";
					int iEndIndex = sXMPPLoginName.indexOf('@');
					if (iEndIndex > 0)
					{
						m_sXMPPUserName = sXMPPLoginName.substring(0, iEndIndex);
						m_sXMPPDomain = sXMPPLoginName.substring(iEndIndex + 1);
					}
					VirtualRoom[] virtualRooms = user.getVirtualRooms();
					// Only the first virtual room is published. Group calls are allowed only when
					// the user has a room and the deployment type setting is ADVANCED, and a
					// missing setting counts as DEFAULT.
					if (null != virtualRooms && virtualRooms.length != 0)
					{
						m_sVirtualRoomNumber = virtualRooms[0].getNumber();
						DeploymentType deploymentType = settings.getPropertyAsEnum(DeploymentType.class, "settings", "deploymenttype", DeploymentType.DEFAULT);
						m_bAllowGroupCalls = (DeploymentType.ADVANCED == deploymentType);
					}
						
					m_sSTUNServer = settings.getProperty("servers", "stun", "");

					IServerPool serverPool = Tools.getServerPool();
					// Takes the host of whichever XMPP server the pool's collection yields first.
					// When there is no XMPP server the field stays empty.
					Collection<IServer> servers = serverPool.listServers(IServer.Type.XMPP);
					if (null != servers && !servers.isEmpty())
					{
						IServer server = servers.iterator().next();
						m_sXMPPServer = server.getPublicAddress().getHost();
					}

					servers = serverPool.listServers(IServer.Type.CS);
					// The first conference server is cast to IConferenceServer, so the pool must
					// return that type for Type.CS. Its virtual address becomes the gateway only
					// when it is not null.
					if (null != servers && !servers.isEmpty())
					{
						IConferenceServer server = (IConferenceServer) servers.iterator().next();
						String sVirtualAddress = server.getVirtualAddress();
						if (null != sVirtualAddress)
							m_sXMPPGateway = sVirtualAddress;
					}
					
					String sP2PServer = settings.getProperty("servers", "turn", "");
					if (sP2PServer.length() != 0)
					{
						boolean secure = sP2PServer.endsWith(":443") || sP2PServer.endsWith(":8443");
						StringBuilder sb = new StringBuilder(secure ? "https://" : "http://");
						
						sb.append(sP2PServer);
						sb.append(request.getContextPath());
						if (null != sOrg)
						{
							sb.append("/mt/");
							sb.append(sOrg);
						}
						sb.append("/confroom/connect.jsp");
						m_sP2PUrl = sb.toString();
					}
					else
						m_sP2PUrl = m_sMainUrl + "confroom/connect.jsp";
				}
			}
		}

		private boolean m_bAllowGroupCalls = false;
		private String m_sSTUNServer = "";
		private String m_sXMPPServer = "";
		private String m_sXMPPDomain = "";
		private String m_sXMPPGateway = "";
		private String m_sXMPPUserName = "";
		private String m_sVirtualRoomNumber = "";
		private String m_sMainUrl = "";
		private String m_sP2PUrl = "";
		private String m_sUserName = "";
	}

	/**
	 * Directory utility functions
	 */
	public static class Directory
	{
		/**
		 * Resolves which of the user's virtual rooms a request means. A user with no rooms gets
		 * null. With a meeting ID, an exact room number match wins, then a match of service prefix
		 * plus number, and no match gives null. With no meeting ID, a single room is chosen and
		 * several rooms raise VirtualRoomNotSpecifiedException, which carries the room list as
		 * XML.
		 */
		public static VirtualRoom getVirtualRoom(User user, String orgID, String meetingID) throws Exception
		{
			VirtualRoom virtualRoom = null;
			VirtualRoom[] virtualRooms = user.getVirtualRooms();

			if(null != virtualRooms && virtualRooms.length > 0)
			{
				if (null != meetingID)
				{
					for(VirtualRoom room : virtualRooms)
						if (meetingID.equals(room.getNumber()))
						{
							virtualRoom = room;
							break;
						}
					
					if (null == virtualRoom)
					{
						// Maps each meeting type ID to its dial prefix. The default type is stored
						// under the null key, which HashMap allows, so rooms with no meeting type
						// ID use the default prefix. For example, prefix "8" and room "1000" match
						// meeting ID "81000".
						GlobalSettings settings = getAuthorizationSettings(orgID);
						MeetingType meetingTypes[] = settings.getAvailableMeetingTypes();
						HashMap<String, String> servicePrefixes = new HashMap<String, String>();
						for (MeetingType type : meetingTypes)
							servicePrefixes.put(type.getID(), type.getServicePrefix());
						MeetingType defaultType = settings.getDefaultMeetingType();
						if (null != defaultType)
							servicePrefixes.put(null, defaultType.getServicePrefix());
						
						for(VirtualRoom room : virtualRooms)
						{
							String sServicePrefix = servicePrefixes.get(room.getMeetingTypeID());
							if (null != sServicePrefix)
							{
								if (meetingID.equals(sServicePrefix + room.getNumber()))
								{
									virtualRoom = room;
									break;
								}
							}
						}
					}
				}
				else if(virtualRooms.length == 1)
					virtualRoom = virtualRooms[0];
				else
				{
					StringBuilder list = new StringBuilder();
					buildVirtualRoomList(list, virtualRooms);
					throw new VirtualRoomNotSpecifiedException("Multiple virtual rooms are available", list.toString());
				}
			}
			return(virtualRoom);
		}

		public static DirectoryAgent getDirectoryAgent(String orgID) throws Exception
		{
			DirectoryManager directoryManager = Helper.Tools.getDirectoryMgr();
			return(directoryManager.getDirectoryAgent(orgID));
		}

    /**
     * Issues one case-insensitive dial-string filter per address, chained with OR, so any of the
     * addresses may match. The result is the terminal when exactly one entry matches, null when
     * none match, and a TerminalNotFoundException naming all addresses when several match.
     */
    public static Terminal getTerminalByAddress(String orgID, String[] addresses) throws Exception
    {
			DirectoryAgent directoryAgent = getDirectoryAgent(orgID);
			ListUtils.Filter[] filters = new ListUtils.Filter[addresses.length];
			for (int i=0; i<addresses.length; ++i)
				filters[i] = new ListUtils.Filter("dialstring", ListUtils.Filter.SearchCondition.EQUAL_IGNORE_CASE, addresses[i], ChainCondition.OR);

			List<Terminal> terminals = directoryAgent.getTerminalList(filters, null, 0, 0);

			// now, if there is acual terminal entry 
			int count = terminals.size();
			if (count == 1)
				return terminals.get(0);
			else if (count == 0)
				return null;
			else
			{ 
				// just warn and don't use any terminal at all
				throw new TerminalNotFoundException("Ambiguous search result for terminal address: "+StringUtils.arrayToString(addresses, " | ")+" (more than one result found)");
			}
    }
		
		public static User getUser(String orgID, String userID) throws Exception
		{
			DirectoryAgent directoryAgent = getDirectoryAgent(orgID);
			return(directoryAgent.getUser(userID));
		}

		/**
		 * First asks for the directory agent with no organization. Only when the manager rejects
		 * that with OrganizationRequiredException does it fall back to the given organization's
		 * agent, so owners are looked up globally wherever the manager allows it.
		 */
		public static User getRecordingOwner(String orgID, String ownerID) throws Exception
		{
			DirectoryManager directoryMgr = Tools.getDirectoryMgr();
			DirectoryAgent directoryAgent;
			try
			{
				directoryAgent = directoryMgr.getDirectoryAgent(null);
			}
			catch (OrganizationRequiredException ex)
			{
				directoryAgent = directoryMgr.getDirectoryAgent(orgID);
			}

			return(directoryAgent.getUser(ownerID));
		}

		public static GlobalSettings getAuthorizationSettings(String orgID) throws Exception
		{
			DirectoryAgent directoryAgent = getDirectoryAgent(orgID);
			return(directoryAgent.getGlobalSettings());
		}

		/**
		 * Chooses whose authorization settings apply. A meeting with no organization uses the
		 * user's organization. Otherwise the organization-less agent is tried first, and the
		 * meeting's organization is used only when an organization is required.
		 */
		public static GlobalSettings getAuthorizationSettings(String meetingOrgID, String userOrgID) throws Exception
		{
			DirectoryManager directoryMgr = Tools.getDirectoryMgr();
			if(null == meetingOrgID)
				return(directoryMgr.getDirectoryAgent(userOrgID).getGlobalSettings());
			else
			{
				try
				{
					return(directoryMgr.getDirectoryAgent(null).getGlobalSettings());
				}
				catch (OrganizationRequiredException ex)
				{
					return(directoryMgr.getDirectoryAgent(meetingOrgID).getGlobalSettings());
				}
			}
		}

		/**
		 * Linear search over all organizations by ID. The result is null when the manager has no
		 * organization list or when nothing matches, including a null orgID, because equals(null)
		 * is false.
		 */
		public static Organization getOrganization(String orgID) throws Exception
		{
			DirectoryManager directoryMgr = Tools.getDirectoryMgr();
			Organization[] organizations = directoryMgr.getOrganizations();
			if (null != organizations)
				for (Organization organization: organizations)
					if (organization.getID().equals(orgID))
						return(organization);
			return(null);
			
			
		}

		/**
		 * Treats the deployment as multi-tenant exactly when the directory manager returns an
		 * organization array, even an empty one.
		 */
		public static boolean isMultitenant() throws Exception
		{
			DirectoryManager directoryManager = Helper.Tools.getDirectoryMgr();
			return(null != directoryManager.getOrganizations());
		}
	}

	/**
	 * Service locator convenience methods.
	 */
	public static class Tools
	{
		public static ICallControlMgr getCallControlMgr() throws Exception
		{
			return((ICallControlMgr) ObjectFactory.getObject("callcontrolmgr"));
		}

		public static IEncryptor getEncryptor() throws Exception
		{
			return((IEncryptor) ObjectFactory.getObject("encryptor"));
		}

		public static IMeetingMgr getMeetingMgr() throws Exception
		{
			return((IMeetingMgr) ObjectFactory.getObject("meetingmgr"));
		}

		public static IServerPool getServerPool() throws Exception
		{
			return((IServerPool) ObjectFactory.getObject("serverpool"));
		}

		public static ISettingsMgr getSettingMgr() throws Exception
		{
			return((ISettingsMgr) ObjectFactory.getObject("settingmgr"));
		}

		public static IStreamingMgr getStreamingMgr() throws Exception
		{
			return((IStreamingMgr) ObjectFactory.getObject("streamingmgr"));
		}

		public static IRecordingMgr getRecordingMgr() throws Exception
		{
			return((IRecordingMgr) ObjectFactory.getObject("recordingmgr"));
		}

		public static DirectoryManager getDirectoryMgr() throws Exception
		{
			return((DirectoryManager) ObjectFactory.getObject("directorymgr"));
		}

		public static ILocalizationMgr getLocalizationMgr() throws Exception
		{
			return((ILocalizationMgr) ObjectFactory.getObject("localizationmgr"));
		}

		public static ISliderMgr getSliderMgr() throws Exception
		{
			return((ISliderMgr) ObjectFactory.getObject("slidermgr"));
		}

		public static ScheduleManager getScheduleMgr() throws Exception
		{
			return((ScheduleManager) ObjectFactory.getObject("schedulemgr"));
		}
	}

	/**
	 * Wraps a User and forwards every User method to it, except getXMPPUserName.
	 * listDirectoryObjects wraps users found by SIP URI with type "server", so the contact XML
	 * then offers them by SIP address.
	 */
	public static class UserInviteInfo implements User
	{
		private static final long serialVersionUID = -6731523527649271617L;
		
		UserInviteInfo(User user, String inviteType)
		{
			this.user = user;
			this.inviteType = inviteType;
		}

		
		//	overrides
		@Override
		public String getEmailAddress()
		{
			return(user.getEmailAddress());
		}

		@Override
		public String getFirstName()
		{
			return(user.getFirstName());
		}

		@Override
		public String getLastName()
		{
			return(user.getLastName());
		}

		@Override
		public String getID()
		{
			return(user.getID());
		}

		@Override
		public AccountStatus getAccountStatus()
		{
			return(user.getAccountStatus());
		}

		@Override
		public AddressBookItem[] getAddressBook()
		{
			return(user.getAddressBook());
		}

		@Override
		public String[] getAllowedMeetingTypeIDs()
		{
			return(user.getAllowedMeetingTypeIDs());
		}

		@Override
		public boolean getAllowLogin()
		{
			return(user.getAllowLogin());
		}

		@Override
		public boolean getAllowMobileLogin()
		{
			return(user.getAllowMobileLogin());
		}

		@Override
		public DirectoryAttribute[] getAlternativeLoginIDs()
		{
			return(user.getAlternativeLoginIDs());
		}

		@Override
		public String getDirectoryID()
		{
			return(user.getDirectoryID());
		}

		@Override
		public String getDN()
		{
			return(user.getDN());
		}

		@Override
		public long getLastModified()
		{
			return(user.getLastModified());
		}

		@Override
		public String getLoginName()
		{
			return(user.getLoginName());
		}

		@Override
		public String getMaxBandwidth()
		{
			return(user.getMaxBandwidth());
		}

		@Override
		public String getMobilePhone()
		{
			return(user.getMobilePhone());
		}

		@Override
		public String getOfficePhone()
		{
			return(user.getOfficePhone());
		}

		@Override
		public RecordingPolicy getRecordingPolicy()
		{
			return(user.getRecordingPolicy());
		}

		@Override
		public UserRole getRole()
		{
			return(user.getRole());
		}

		@Override
		public String getSIPURI()
		{
			return(user.getSIPURI());
		}

		@Override
		public Terminal getTerminal()
		{
			return(user.getTerminal());
		}

		@Override
		public String getTimeZone()
		{
			return(user.getTimeZone());
		}

		@Override
		public VirtualRoom[] getVirtualRooms()
		{
			return(user.getVirtualRooms());
		}

		@Override
		public String getXMPPUserName()
		{
			// Hides the XMPP name only for the "server" invite type. A "server" wrapper returns
			// null, and any other type, including null, returns the wrapped user's name.
			// buildContactListXML then takes the SIP branch whenever a SIP URI exists.
			return(null != inviteType && inviteType.equals("server") ? null : user.getXMPPUserName());
		}

		@Override
		public boolean getAllowBasicSchedule() {
	  	return user.getAllowBasicSchedule();
		}


		@Override
		public boolean getAllowAdvancedSchedule() {
	  	return user.getAllowAdvancedSchedule();
		}


		@Override
		public boolean getAllowStreamMeeting() {
	  	return user.getAllowStreamMeeting();
		}


		@Override
		public boolean getAllowAccessAdminPortal() {
	  	return user.getAllowAccessAdminPortal();
		}


		@Override
		public boolean getAllowWriteInAdminPortal() {
	  	return user.getAllowWriteInAdminPortal();
		}

		@Override
		public boolean getAllowViewAllMeetingsInUserPortal() {
	  	return user.getAllowViewAllMeetingsInUserPortal();
		}

		@Override
		public boolean getAllowUseOthersVirtualRoom() {
	  	return user.getAllowUseOthersVirtualRoom();
		}

		@Override
		public boolean getSystemAdmin()
		{
			
			 return user.getSystemAdmin();
		}

		String getInviteType() { return(inviteType); }

		private User user;
		private String inviteType;

	}

	/**
	 * Turns a request parameter into participants. In list mode the string is split on commas and
	 * semicolons and each token is trimmed; StringTokenizer skips empty pieces, so "a, b;;c" gives
	 * three participants. In list mode sParticipants must not be null. Otherwise the whole string
	 * is one participant.
	 */
	public static IParticipant[] buildParticipantList(String sParticipants, boolean bInvitation, boolean bList)
	{
		IParticipant[] participants;

		if(bList)
		{
			StringTokenizer tz = new StringTokenizer(sParticipants, ",;");
			int count = tz.countTokens();
			participants = new Participant[count];

			for(int i = 0; i < count; i++)
			{
				String sParticipant = tz.nextToken().trim();
				participants[i] = parseParticipant(sParticipant, bInvitation);
			}
		}
		else
		{
			participants = new IParticipant[]{parseParticipant(sParticipants, bInvitation)};
		}

		return(participants);
	}

	/**
	 * For invitations the text is a calling address to dial. Otherwise it names an existing
	 * participant: text that Guid accepts becomes a lower-cased CUID, and text that throws any
	 * exception is stored unchanged as a PID.
	 */
	public static IParticipant parseParticipant(String sParticipant, boolean bInvitation)
	{
		Participant participants = new Participant();
		if(bInvitation)
		{
			participants.setCallingAddress(sParticipant);
		}
		else
		{
			try
			{
				participants.setCUID(new Guid(sParticipant).toString().toLowerCase());
			}
			catch (Exception e)
			{
				participants.setPID(sParticipant);
			}
		}
		return(participants);
	}

	/**
	 * Writes one meeting element. Its attributes combine meeting flags, settings and what the
	 * server pool can offer the caller; the children are layouts, MCUs and slider sessions.
	 * Settings manager, server pool and the encryptor are fetched here, and their failures
	 * propagate.
	 */
	public static void buildMeetingInfoXML(StringBuilder sb, IMeeting meeting, String orgID, String sDialNumber, boolean bIncludeMeetingPIN, boolean bIncludeMeetingLayout, boolean bIncludePersonalLayout, boolean bMobileGuest, boolean bOperatorMode) throws Exception
	{
		sb.append("<meeting");

		String sMeetingID = meeting.getID();

		addAttribute(sb, "id", sMeetingID);
		addAttribute(sb, "name", meeting.getName());
		addAttribute(sb, "dialnumber", sDialNumber);
		addAttribute(sb, "audio", meeting.isAudioEnabled());
		addAttribute(sb, "video", meeting.isVideoEnabled());
		addAttribute(sb, "content", meeting.isContentEnabled());
		// The participant PIN is sent only when the caller asks for it and the meeting has a
		// password. It is encrypted with the meeting ID as the key string.
		if(bIncludeMeetingPIN && meeting.isPasswordProtected())
		{
			String pin = Tools.getEncryptor().encryptWithString(sMeetingID, new String(meeting.getParticipantPIN()));
			addAttribute(sb, "pin", pin);
		}

		addAttribute(sb, "hasmoderatorpin", meeting.isModeratorProtected());
		
		ISettingsMgr settingsMgr = Tools.getSettingMgr();
		IServerPool serverPool = Tools.getServerPool();

		String sStreamingID = null;
		String sRecordingID = null;

		boolean bControl;
		
		// Slider defaults to on, but it is cleared below whenever no recording server is
		// installed, because slider sessions rely on that server type here.
		boolean bSlider = settingsMgr.getPropertyAsBoolean("slidermgr", "active", true);
		
		// Mobile guests lose every control feature unless the meetingmgr setting explicitly lets
		// them control meetings.
		boolean bDisableControl = bMobileGuest && !settingsMgr.getPropertyAsBoolean("meetingmgr", "mobileguestscancontrolmeeting", false);
		
		boolean bStreaming;
		boolean bRecording;
		// Streaming, recording and the control flag are worked out only for callers allowed
		// control, and only outside service preservation mode. In the else branch all three are
		// false.
		if(!bDisableControl && !meeting.isServicePreservationMode())
		{
			bStreaming = meeting.isStreamingAllowed();
			if (bStreaming)
			{
				// Streaming also needs at least one streaming server and a valid license. The
				// streaming ID is sent only when streaming is currently enabled, so a client can
				// tell "may stream" from "is streaming".
				Collection<? extends IServer> servers = serverPool.listServers(IServer.Type.STREAMING);
				if (null != servers && !servers.isEmpty())
				{
					// if we have streaming server(s) installed check if streaming licensed
					IStreamingLicense streamingLicense = Tools.getStreamingMgr().getStreamingLicense();
					bStreaming = (streamingLicense != null && streamingLicense.isValid());
					if (bStreaming)
					{
						if (meeting.isStreamingEnabled())
							sStreamingID = sMeetingID;
					}
				}
				else
					bStreaming = false;
			}
			
			// Participants may record only when the meeting allows it and the confroom setting
			// turns participant recording on.
			bRecording = meeting.isRecordingAllowed() && settingsMgr.getPropertyAsBoolean("confroom", "participantrecordingallowed", false);
			
			if (bRecording || bSlider)
			{
				Collection<? extends IServer> servers = serverPool.listServers(IServer.Type.RECORDING);
				// With no recording server, both recording and slider are switched off. Otherwise
				// the first server's recorder license must allow at least one recording. A
				// ServerControlException is swallowed, and bRecording keeps the value it had
				// before the license check.
				if (null != servers && !servers.isEmpty())
				{
					if (bRecording)
					{
						try
						{
							IRecordingServerControl control = (IRecordingServerControl)servers.iterator().next().getServerControl();
							IRecorderLicense license = control.getRecorderLicense();
							
							bRecording = (license.getMaxRecordings() > 0);
						}
						catch (ServerControlException e)
						{
						}
						if(bRecording)
							sRecordingID = meeting.getRecordingID();
					}
				}
				else
					bRecording = bSlider = false;
			}
			
			// Meeting control is offered whenever the server pool has a conference control object.
			bControl = null != Tools.getServerPool().getConferenceControl();
		}
		else
		{
			bStreaming = false;
			bRecording = false;
			bControl = false;
			
			if (bSlider)
			{
				Collection<? extends IServer> servers = serverPool.listServers(IServer.Type.RECORDING);
				if (null == servers || servers.isEmpty())
					bSlider = false;
			}
		}
		
		addAttribute(sb, "streaming", bStreaming);
		if (null != sStreamingID)
			addAttribute(sb, "streamingid", sStreamingID);
		addAttribute(sb, "recording", bRecording);
		if (null != sRecordingID)
			addAttribute(sb, "recordingid", sRecordingID);
		addAttribute(sb, "control", bControl);
		addAttribute(sb, "locked", meeting.isLocked());
		addAttribute(sb, "waitingroom", meeting.isWaitingRoom());
		addAttribute(sb, "chat", meeting.isChatEnabled());
		addAttribute(sb, "raisehand", meeting.isRaiseHandEnabled());
		String meetingOrgID = meeting.getOrganizationID();
		// Authentication settings are resolved with the meeting's organization ahead of the
		// caller's. User invitations additionally need an XMPP server in the pool.
		if (Directory.getAuthorizationSettings(meetingOrgID, orgID).getEnableUserAuthentication())
		{
			addAttribute(sb, "authentication", true);
			Collection<? extends IServer> servers = serverPool.listServers(IServer.Type.XMPP);
			if (null != servers && !servers.isEmpty())
				addAttribute(sb, "userinvitations", true);
			else
				addAttribute(sb, "userinvitations", false);
			addAttribute(sb, "integratewindowsauth", settingsMgr.getPropertyAsBoolean("authentication", "integratewindowsauth", false));
		}
		else
		{
			addAttribute(sb, "authentication", false);
			addAttribute(sb, "userinvitations", false);
			addAttribute(sb, "integratewindowsauth", false);
		}

		addAttribute(sb, "moderatetopresent", settingsMgr.getPropertyAsBoolean("confroom", "moderatetopresent", false));
		addAttribute(sb, "pushtotalk", settingsMgr.getPropertyAsBoolean("confroom", "pushtotalk", false));

		// Operator mode always joins muted with the camera blocked, whatever the confroom settings
		// say.
		if (bOperatorMode)
		{
			addAttribute(sb, "micmutedonjoin", true);
			addAttribute(sb, "blockcameraonjoin", true);
		}
		else
		{
			addAttribute(sb, "micmutedonjoin", settingsMgr.getPropertyAsBoolean("confroom", "micmutedonjoin", false));
			addAttribute(sb, "blockcameraonjoin", settingsMgr.getPropertyAsBoolean("confroom", "blockcameraonjoin", false));
		}
		
		String sCustomPanel = settingsMgr.getProperty("confroom", "custompanelurl", null);
		if(null != sCustomPanel)
		{
			addAttribute(sb, "custompanelurl", sCustomPanel);
		}

		if (settingsMgr.getPropertyAsBoolean("confroom", "debug", false))
		{
			addAttribute(sb, "debug", true);
		}
		
		addAttribute(sb, "layouts", settingsMgr.getPropertyAsBoolean("confroom", "layouts", true));
		addAttribute(sb, "draganddrop", meeting.isDragAndDropAvailable());
		addAttribute(sb, "lecturemode", meeting.isLectureModeAvailable());

		int iMaxBW = meeting.getMaxCallRate();
		if(iMaxBW > 0)
			addAttribute(sb, "maxbw", iMaxBW);
		addAttribute(sb, "slider", bSlider);
		addAttribute(sb, "phonedialin",  settingsMgr.getPropertyAsBoolean("invitation", "phoneaccessenabled", false));
		addAttribute(sb, "phonedialout", settingsMgr.getPropertyAsBoolean("settings",   "callbackenabled", false));
		
		String sHttpStreamingURL = settingsMgr.getProperty("streamingmgr", "httpstreaming", null);
		if(null != sHttpStreamingURL)
		{
			addAttribute(sb, "httpstreaming", true);
			addAttribute(sb, "httpstreamingurl", sHttpStreamingURL);
		}

		if (settingsMgr.getPropertyAsBoolean("callcontrolmgr", "forcemainlayout", false))
			addAttribute(sb, "moderatetolayout", true);
			
		// A meeting that belongs to an organization reports it only if that organization exists.
		// Only a meeting with no organization falls back to the caller's orgID, so an unknown
		// meeting organization leaves orgid out.
		if (null != meetingOrgID)
		{
			Organization org = Directory.getOrganization(meetingOrgID);
			if (null != org)
				addAttribute(sb, "orgid", meetingOrgID);
		}
		else
		if (null != orgID)
			addAttribute(sb, "orgid", orgID);

		addAttribute(sb, "fecc", settingsMgr.getPropertyAsBoolean("confroom", "fecc", true));
		
		if (settingsMgr.getPropertyAsBoolean("confroom", "hidedtmf", false))
			addAttribute(sb, "hidedtmf", true);

		if (settingsMgr.getPropertyAsBoolean("confroom", "hideinvite", false))
			addAttribute(sb, "hideinvite", true);

		if (settingsMgr.getPropertyAsBoolean("recording", "recordingprivatebydefault", false))
			addAttribute(sb, "recordingprivatebydefault", true);

		
		// Ends the start tag; the children follow. The layouts element is always written, and it
		// stays empty when neither layout kind is requested or the meeting has no layouts.
		sb.append(">\r\n");
		addBeginTextNode(sb, "layouts");

		if (bIncludeMeetingLayout ||
			bIncludePersonalLayout)
		{
			Layout[] layouts = meeting.getDesktopVideoLayouts();
			if (null != layouts)
			{
				for (Layout layout : layouts)
				{
					// Live layouts keep their own IDs, while a personal layout is always written
					// under the ID "personal". Other video roles are skipped.
					switch (layout.getVideoRole())
					{
						case Live:
							if (bIncludeMeetingLayout)
								buildLayoutInfoXML(sb, layout.getID(), layout);
							break;
		
						case Personal:
							if (bIncludePersonalLayout)
								buildLayoutInfoXML(sb, "personal", layout);
							break;
							
						default:
							break;
					}
				}
			}
		}
			
		addEndTextNode(sb, "layouts");

		MCUInfo[] mcuInfoList = meeting.getMCUInfo();
		if (null != mcuInfoList)
		{
			addBeginTextNode(sb, "mcus");
			for (MCUInfo mcuInfo : mcuInfoList)
				buildMCUInfoXML(sb, mcuInfo);
			addEndTextNode(sb, "mcus");
		}

		// Slider sessions for this meeting are appended only when the slider survived the
		// recording-server check above.
		if (bSlider)
			buildSliderSessionListXML(sb, sMeetingID);

		addEndTextNode(sb, "meeting");
	}

	/**
	 * Delegates to the conference-server message helper, asking for double-quoted attributes and
	 * CRLF line ends.
	 */
	public static void buildLayoutInfoXML(StringBuilder sb, String sLID, Layout layout)
	{
		CSUtils.HeraldMessages.addLayout(sb, sLID, layout, '"', "\r\n");
	}

	/**
	 * Writes the invitation texts for a meeting. Each configured template is unescaped, and its
	 * <E164> placeholder is replaced by the meeting ID followed by the literal
	 * <PIN_DELIMITER><PIN> markers, which stay in the output for the client to fill.
	 */
	public static void buildMeetingAccessInfoXML(StringBuilder sb, String sMeetingID, String sOrganizationAlias) throws Exception
	{
		addBeginTextNode(sb, "meeting_access");

		String sE164 = sMeetingID+ "<PIN_DELIMITER><PIN>";
		ISettingsMgr settings = Tools.getSettingMgr();
		String sMsg = settings.getProperty("invitation", "desktop", null);

		if(null != sMsg)
		{
			sMsg = StringUtils.unescape(sMsg);
			sMsg = sMsg.replace("<E164>", sE164);
			
			if (null != sOrganizationAlias)
			{
				// insert organization alias into access URL's
				String webapp = settings.getProperty("settings", "webapp", "scopia");
				String updatedWebapp = webapp + "/mt/"+sOrganizationAlias;
				
				StringTokenizer tz = new StringTokenizer(sMsg);
				while (tz.hasMoreTokens())
				{
					String token = tz.nextToken();
					if (token.startsWith("http://") || token.startsWith("https://"))
					{
						int len = token.length();
						int start = token.indexOf('/') + 1;
						
						while (start < len && token.charAt(start) == '/')
							start++;
						
						// pass protocol name
						if (start < len)
						{
							// pass host name
							start = token.indexOf('/', start) + 1;
							
							//special case for host URL
							// https://127.0.0.1/
							if (start > 0)
							{
								while (start < len && token.charAt(start) == '/')
									start++;
								
								if (start < len)
								{
									// find application name
									int end = token.indexOf('/', start);
									// The segment ends at the next '/', or failing that at '?', or
									// else at the end of the token. All copies of the matching
									// token in the message are rewritten; the tokenizer still
									// walks the original text.
									if (end < 0)
										end = token.indexOf('?', start);
									// scopia//,...
									String s = end > 0 ? token.substring(start, end) : token.substring(start);
									if (s.equals(webapp))
									{
										// modify webapp URL by adding organization alias
										sMsg = sMsg.replace(token, token.substring(0, start) + updatedWebapp + (end > 0 ? token.substring(end) : ""));
									}
								}
							}
						}
					}
				}
			}
			
			addTextNode(sb, "desktop", sMsg);
		}

		// The phone text is sent only when phone access is enabled, while the h323 text below
		// depends only on its template being set.
		if(settings.getPropertyAsBoolean("invitation", "phoneaccessenabled", false))
		{
			sMsg = settings.getProperty("invitation", "phone", null);
			if(null != sMsg)
			{
				sMsg = StringUtils.unescape(sMsg);
				sMsg = sMsg.replace("<E164>", sE164);
				addTextNode(sb, "phone", sMsg);
			}
		}

		sMsg = settings.getProperty("invitation", "h323", null);
		if(null != sMsg)
		{
			sMsg = StringUtils.unescape(sMsg);
			sMsg = sMsg.replace("<E164>", sE164);
			addTextNode(sb, "h323", sMsg);
		}

		addTextNode(sb, "pin_delimiter", settings.getProperty("settings", "pindelimiter", "***"));

		// Add URL element if External name is defined in Global Settings
		String sUrl = settings.getProperty("settings","externalname", null);
		if(null!=sUrl)
		{
			if(null == sOrganizationAlias)
				addTextNode(sb, "url", sUrl.substring(0, sUrl.length() - 1) + "?ID=" + sMeetingID);
			else
			{
				addTextNode(sb, "url", sUrl + "mt/" + sOrganizationAlias + "?ID=" + sMeetingID);
			}
		}

		// Unlike the access texts, the header is written as stored, with no unescaping.
		String sHeader = settings.getProperty("invitation", "header", null);
		if(null != sHeader)
		{
			addTextNode(sb, "header", sHeader);
		}

		addEndTextNode(sb, "meeting_access");
	}

	/**
	 * The participant's call status and its state must not be null, because the state is converted
	 * with toString.
	 */
	public static void buildCallStatusXML(StringBuilder sb, IParticipant participant)
	{
		sb.append("<callstatus");

		addAttribute(sb, "protocol", participant.getProtocol());
		ICallStatus status = participant.getCallStatus();
		addAttribute(sb, "state", status.getState().toString());
		addAttribute(sb, "reason", status.getDisconnectReason());
		addAttribute(sb, "details", status.getDetails());

		sb.append("/>\r\n");
	}

	public static void buildInviteeXML(StringBuilder sb, IParticipant participant)
	{
		sb.append("<invitee");

		// The invitee is identified by its callout ID if it has one, then by its calling address,
		// and finally by its CUID.
		String sInviteeID = participant.getCalloutID();
		if (null == sInviteeID)
			sInviteeID = participant.getCallingAddress();
		if(null == sInviteeID)
		{
			sInviteeID = participant.getCUID();
		}

		addAttribute(sb, "id", sInviteeID);
		sb.append("/>\r\n");
	}

	/**
	 * Audio, video and content are each reported as present when the stream has a URL for them.
	 * Video dimensions come from the call rate and the meeting's MCUs, and content dimensions come
	 * from the data codec.
	 */
	public static void buildStreamingInfoXML(StringBuilder sb, IStreamMedia streamingInfo, MCUInfo[] mcuInfo) throws Exception
	{
		sb.append("<streaming");
		String sMeetingID = streamingInfo.getMeetingID();
		addAttribute(sb, "id", sMeetingID);
		String sStreamingURL = "../webcast/" + sMeetingID + ".mov";
		addAttribute(sb, "url", sStreamingURL);

		boolean bAudio = (streamingInfo.getAudioStreamURL() != null);
		addAttribute(sb, "audio", bAudio);

		boolean bVideo = (streamingInfo.getVideoStreamURL() != null);
		addAttribute(sb, "video", bVideo);
		if (bVideo)
		{
			int size[] = findMaxVideoSize(streamingInfo.getCallRate(), mcuInfo);
			addAttribute(sb, "videowidth", size[0]);
			addAttribute(sb, "videoheight", size[1]);
		}

		boolean bContent = (streamingInfo.getDataStreamURL() != null);
		addAttribute(sb, "content", bContent);
		if (bContent)
		{
			int size[] = findMaxContentSize(streamingInfo.getDataCodec());
			addAttribute(sb, "contentwidth", size[0]);
			addAttribute(sb, "contentheight", size[1]);
		}

		sb.append("/>\r\n");
	}

	/**
	 * With playback info, writes a playback link that carries the caller's ticket, together with
	 * media details and time offsets. Without it, only the evaluation duration limit is written,
	 * and only when it is positive.
	 */
	public static void buildRecordingInfoXML(StringBuilder sb, IRecordedMeeting recordingInfo, String ticket, boolean bPlayBackInfo) throws Exception
	{
		sb.append("<recording");
		String sRecordingID = recordingInfo.getID();
		addAttribute(sb, "id", sRecordingID);

		if (bPlayBackInfo)
		{
			String sPlaybackUrl = buildPlaybackURL()+"?id="+sRecordingID+"&ticket="+ticket;
			addAttribute(sb, "url", sPlaybackUrl);
			addAttribute(sb, "name", recordingInfo.getName());
			addAttribute(sb, "meetingid", recordingInfo.getMeetingID());
			
			addAttribute(sb, "audio", recordingInfo.isAudio());

			boolean bVideo = recordingInfo.isVideo();
			addAttribute(sb, "video", bVideo);
			if (bVideo)
			{
				addAttribute(sb, "videowidth", recordingInfo.getVideoWidth());
				addAttribute(sb, "videoheight", recordingInfo.getVideoHeight());
			}
			
			boolean bContent = recordingInfo.isContent();
			addAttribute(sb, "content", bContent);
			if (bContent)
			{
				addAttribute(sb, "contentwidth", recordingInfo.getContentWidth());
				addAttribute(sb, "contentheight", recordingInfo.getContentHeight());
			}
			
			ISettingsMgr settingMgr = Tools.getSettingMgr();
			boolean trimEnabled = settingMgr.getPropertyAsBoolean("recording", "enabletrimmingfeature", false);
			long startTimeOffset;
			long stopTimeOffset;
			// When trimming is disabled, the offsets always cover the whole recording: 0 to
			// getDuration(). When it is enabled, the recording's stored trim offsets are sent.
			if (trimEnabled)
			{
				startTimeOffset = recordingInfo.getStartTimeOffset();
				stopTimeOffset = recordingInfo.getStopTimeOffset();				
			}
			else
			{
				startTimeOffset = 0;
				stopTimeOffset = recordingInfo.getDuration();
			}
			addAttribute(sb, "starttimeoffset", String.valueOf(startTimeOffset));
			addAttribute(sb, "stoptimeoffset", String.valueOf(stopTimeOffset));
			Date date = recordingInfo.getStartDateAndTime();
			// The start time is sent as milliseconds since the epoch and left out when unknown.
			// The dial number prefers the display meeting ID over the raw meeting ID.
			if (date != null)
				addAttribute(sb, "startdateandtime", String.valueOf(date.getTime()));
			
			String value = recordingInfo.getDisplayMeetingID();
			if (value == null)
				value = recordingInfo.getMeetingID();
			addAttribute(sb, "dialnumber", value);
		}
		else
		{
			int iEvaluationMaxDuration = recordingInfo.getEvaluationMaxDuration();
			if (iEvaluationMaxDuration > 0)
				addAttribute(sb, "evaluationmaxduration", String.valueOf(iEvaluationMaxDuration));
		}
		
		sb.append("/>\r\n");
	}

	/**
	 * Returns the playback base URL of the first recording server, or null when there is no
	 * recording server or no address can be found. The configured playback address is preferred
	 * over the server's public host.
	 */
	public static String buildPlaybackURL() throws Exception
	{
		IServerPool serverPool = Tools.getServerPool();
		IServer recordingServer = null;

		Iterator<? extends IServer> serverIterator = serverPool.listServers(IServer.Type.RECORDING).iterator();
		if (serverIterator.hasNext())
		{
			IServer server = serverIterator.next();
			recordingServer = server;
		}

		if (recordingServer != null)
		{
			IRecorderConfig config = (IRecorderConfig)recordingServer.getServerConfig();
			String sAddress = config.getPlaybackAddress();	// get optional playback address of the recording server
			if (null == sAddress || 0 == sAddress.length())
				sAddress = recordingServer.getPublicAddress().getHost();
			if (null != sAddress && 0 < sAddress.length())
			{
				// use the playback HTTP port rather than the port of the recording server public address
				int iPort = config.getPlaybackPort();	// get optional playback HTTP port
				// With no playback port configured, an address that belongs to a local network
				// interface uses the tomcatport setting. If that setting is also 0, the port is
				// left out of the URL. Only an unresolvable host is caught and logged; other
				// exceptions from the interface lookup propagate.
				if (iPort <= 0)
				{
					try
					{
						// resolve address
						InetAddress ia = InetAddress.getByName(sAddress);
						// check if address is local
						NetworkInterface ni = NetworkInterface.getByInetAddress(ia);
						if (ni != null)
						{
							ISettingsMgr settingMgr = Tools.getSettingMgr();
							// get configured from settings, otherwise, keep empty (as default HTTP port)
							iPort = settingMgr.getPropertyAsInteger("settings", "tomcatport", 0);
						}
					}
					catch (UnknownHostException e)
					{
						Logger.getLogger(Helper.class.getPackage().getName()).log(Level.WARNING, "Could not resolve recording server public address - assuming default HTTP port for playback URL", e);
					}
				}
				
				boolean secure = (iPort == 443 || iPort == 8443);
				StringBuilder sb = new StringBuilder(secure ? "https://" : "http://");
				
				sb.append(sAddress);
				if (iPort > 0)
				{
					sb.append(':');
					sb.append(iPort);
				}
				sb.append("/recording/playback");
				return(sb.toString());
			}
		}
		
		return(null);
	}

	/**
	 * Any maxResults other than -1 adds an exceededmaxresults marker with that value before the
	 * contacts. Each entry is a User or is cast to Terminal, so another type throws
	 * ClassCastException.
	 */
	public static void buildContactListXML(StringBuilder sb, List<?> contacts, int maxResults, Enumeration<?> locales) throws Exception
	{
		if(maxResults != -1)
		{
			sb.append("<exceededmaxresults");
			addAttribute(sb, "max", maxResults);
			sb.append("/>");
		}

		String sNameOrder = findNameOrder(locales);
		for(Object contact : contacts)
		{
			sb.append("<");
			sb.append("contact");
			if(contact instanceof User)
			{
				addAttribute(sb, "type", "user");
				User user = (User) contact;
				addAttribute(sb, "name", com.calmelio.ctm.httpapi.Helper.buildDisplayName(user.getFirstName(), user.getLastName(), sNameOrder));

				String sipURI = user.getSIPURI();
				String xmppUserName = user.getXMPPUserName();

				// A user is offered by SIP, invited by the server, only when they have a SIP URI
				// and no XMPP name, which includes UserInviteInfo wrappers of type "server".
				// Otherwise the XMPP name is the address and the client sends the invitation.
				if(null != sipURI && null == xmppUserName)
				{
					addAttribute(sb, "address", sipURI);
					addAttribute(sb, "invitetype", "server");
					addAttribute(sb, "protocol", "sip");
				}
				else
				{
					addAttribute(sb, "address", xmppUserName);
					addAttribute(sb, "invitetype", "client");
				}
				addAttribute(sb, "enabled", (user.getAllowLogin() && user.getAccountStatus() == AccountStatus.ENABLED));
			}
			else
			{
				addAttribute(sb, "type", "terminal");
				Terminal terminal = (Terminal) contact;
				addAttribute(sb, "name", terminal.getName());
				addAttribute(sb, "address", terminal.getDialString());
				addAttribute(sb, "invitetype", "server");

				if(TerminalType.SIP == terminal.getType())
					addAttribute(sb, "protocol", "sip");

				// Terminals are always reported as enabled. Users are enabled only when login is
				// allowed and the account status is ENABLED.
				addAttribute(sb, "enabled", "true");
			}
			sb.append("/");
			sb.append(">\r\n");
		}
	}

	/**
	 * Uses the same -1 convention for the limit marker as the contact list, then writes one
	 * terminal element per entry.
	 */
	public static void buildTerminalsListXML(StringBuilder sb, List<Terminal> terminals, int maxResults)
	{
		if (maxResults != -1)
		{
			sb.append("<exceededmaxresults");
			addAttribute(sb, "max", maxResults);
			sb.append("/>");
		}

		for (Terminal terminal : terminals)
			buildTerminalXML(sb, terminal);
	}

	/**
	 * Location, telepresence and SIP protocol are written only when present or true; a non-SIP
	 * terminal gets no protocol attribute.
	 */
	public static void buildTerminalXML(StringBuilder sb, Terminal terminal)
	{
		sb.append("<");
		sb.append("terminal");
		addAttribute(sb, "name", terminal.getName());
		addAttribute(sb, "address", terminal.getDialString());
		Location location = terminal.getLocation();
		if(null != location)
			addAttribute(sb, "location", location.getName());
		if (terminal.isTelepresence())
			addAttribute(sb, "telepresence", true);
		if (TerminalType.SIP == terminal.getType())
			addAttribute(sb, "protocol", "sip");
		sb.append("/");
		sb.append(">\r\n");
	}

	/**
	 * Uses the same address and invite-type rule as the user branch of buildContactListXML, with
	 * the same -1 convention for the limit marker.
	 */
	public static void buildUsersListXML(StringBuilder sb, List<User> users, int maxResults, Enumeration<?> locales) throws Exception
	{
		if(maxResults != -1)
		{
			sb.append("<exceededmaxresults");
			addAttribute(sb, "max", maxResults);
			sb.append("/>");
		}

		String sNameOrder = findNameOrder(locales);
		for(User user : users)
		{
			sb.append("<");
			sb.append("user");
			addAttribute(sb, "name", com.calmelio.ctm.httpapi.Helper.buildDisplayName(user.getFirstName(), user.getLastName(), sNameOrder));

			String sipURI = user.getSIPURI();
			String xmppUserName = user.getXMPPUserName();

			if(null != sipURI && null == xmppUserName)
			{
				addAttribute(sb, "address", sipURI);
				addAttribute(sb, "invitetype", "server");
				addAttribute(sb, "protocol", "sip");
			}
			else
			{
				addAttribute(sb, "address", xmppUserName);
				addAttribute(sb, "invitetype", "client");
			}
			addAttribute(sb, "enabled", (user.getAllowLogin() && user.getAccountStatus() == AccountStatus.ENABLED));
			sb.append("/");
			sb.append(">\r\n");
		}
	}

	/**
	 * For a known user, the login name from the authentication takes priority over the directory
	 * login name, and the feature flags are written only when true. With no user, only the
	 * organization ID from the authentication is written.
	 */
	public static void buildUserXML(StringBuilder sb, User u, Authentication auth, boolean bSSO, Enumeration<?> locales) throws Exception
	{
		sb.append("<user");
		if (null != u)
		{
			addAttribute(sb, "displayname", com.calmelio.ctm.httpapi.Helper.buildDisplayName(u.getFirstName(), u.getLastName(), findNameOrder(locales)));
			String loginName = auth.getLoginName();
			addAttribute(sb, "loginname", null != loginName ? loginName : u.getLoginName());
			String org = auth.getUserOrganization();
			if (null != org)
				addAttribute(sb, "orgid", org);
			VirtualRoom virtualRooms[] = u.getVirtualRooms();
			if (null != virtualRooms && virtualRooms.length > 0)
				addAttribute(sb, "virtualroom", true);
			if(bSSO)
				addAttribute(sb, "sso", true);
			if(u.getAllowLogin())
				addAttribute(sb, "pro", true);
			if (u.getAllowMobileLogin())
			  addAttribute(sb, "mobile", true);
		}
		else
		{
			String org = auth.getOrganizationID();
			if (null != org)
				addAttribute(sb, "orgid", org);
		}
		
		sb.append("/>\r\n");
	}

	public static void buildPoliciesXML(StringBuilder sb, User user, IMeeting meeting, String orgID, boolean bModerator, boolean bOwner, boolean bOperator, boolean bMobileGuest) throws Exception
	{
		boolean bCanModerate;
		boolean bCanParticipate;
		boolean bCanTerminate;
		boolean bCanInvite;
		boolean bCanRecord;
		
    // Computes the caller's rights and writes them as one policies element. Mobile guests are
    // limited unless the meetingmgr setting lets them control meetings.
    boolean bDisableGuestControl = bMobileGuest && !Tools.getSettingMgr().getPropertyAsBoolean("meetingmgr", "mobileguestscancontrolmeeting", false);

		String meetingOrgID = meeting.getOrganizationID();
		// The caller is treated as a guest when there is no user, or when both organization IDs
		// are known and differ. A user from another organization therefore gets guest rights.
		if (null == user ||
			  (null != orgID && null != meetingOrgID && !meetingOrgID.equals(orgID)) )
		{
			if (bDisableGuestControl)
			{
				// A restricted mobile guest may only join, and only when the meeting has no
				// password.
				bCanModerate = false;
				bCanParticipate = !meeting.isPasswordProtected();
				bCanTerminate = false;
				bCanInvite = false;
				bCanRecord = false;
			}
			else
			{
				GlobalSettings globalSettings = Directory.getAuthorizationSettings(meetingOrgID, orgID);
				// Other guests may moderate if they are operators or the meeting has no moderator
				// PIN. Terminating follows the moderator flag, and inviting and recording follow
				// the organization's authorization settings.
				bCanModerate = (bOperator || !meeting.isModeratorProtected());
				bCanParticipate = !meeting.isPasswordProtected();
				bCanTerminate = bModerator;
				bCanInvite = !globalSettings.getOnlyAuthenticatedUserCanInvite();
				bCanRecord = globalSettings.getAllowGuestsAccessStartRecording();
			}
		}
		else
		{
			// The owner always gets moderate, participate and terminate. Other users depend on the
			// meeting's PINs and the moderator flag. Every authenticated user may invite, and
			// recording follows the user's recording policy (ENABLED_FULL or ENABLED_SD).
			if (bOwner)
			{
				bCanModerate = true;
				bCanParticipate = true;
				bCanTerminate = true;
			}
			else
			{
				bCanModerate = !meeting.isModeratorProtected();
				bCanParticipate = !meeting.isPasswordProtected();
				bCanTerminate = bModerator;
			}
			bCanInvite = true;
			RecordingPolicy recordingPolicy = user.getRecordingPolicy();
			bCanRecord = (recordingPolicy == RecordingPolicy.ENABLED_FULL || recordingPolicy == RecordingPolicy.ENABLED_SD);
		}
		sb.append("<policies");
		addAttribute(sb, "canmoderate", bCanModerate);
		addAttribute(sb, "canparticipate", bCanParticipate);
		
		addAttribute(sb, "caninvite", bCanInvite);
		// The per-source invite flags are read from settings, defaulting to true, only when
		// inviting is allowed at all. Otherwise all three are false.
		if(bCanInvite)
		{
			ISettingsMgr settings = Tools.getSettingMgr();
			
			addAttribute(sb, "caninvitefavorites", settings.getPropertyAsBoolean("invitation", "enablefavorites", true));
			addAttribute(sb, "caninviteterminals", settings.getPropertyAsBoolean("invitation", "enableterminals", true));
			addAttribute(sb, "caninviteusers", settings.getPropertyAsBoolean("invitation", "enableusers", true));
		}
		else
		{
			addAttribute(sb, "caninvitefavorites", false);
			addAttribute(sb, "caninviteterminals", false);
			addAttribute(sb, "caninviteusers", false);
		}

		addAttribute(sb, "canterminate", bCanTerminate);
		addAttribute(sb, "canrecord", bCanRecord);

		sb.append("/>\r\n");
	}

	/**
	 * Tells the client where and how to retry after a failure. The redirect address, the cookie
	 * name and value, and the attempt limit (default 0) come from the redundancy settings.
	 */
	public static void buildRedundancyXML(StringBuilder sb, HttpServletRequest req, String meetingId, String orgID, int attempt) throws Exception
	{
		ISettingsMgr settings = Tools.getSettingMgr();
		String sRedirectAddr = settings.getProperty("redundancy", "address", null);
		String sRedirectCookie = settings.getProperty("redundancy", "cookiename", null);
		String sRedirectCookieValue = settings.getProperty("redundancy", "cookievalue", null);
		int maxAttempts = settings.getPropertyAsInteger("redundancy", "maxattempts", 0);
		boolean bIncrementCookie = true;

		sb.append("<redundancy");

		if(sRedirectAddr != null)
		{
			StringBuilder redirectUrl = new StringBuilder();
      String sContextPath = req.getContextPath();
      boolean isRequestSecured = req.isSecure();
      // The request counts as secure when it already is, or when it arrived on local port 443 or
      // 8443.
      if (!isRequestSecured)
      {
      	int iPort = req.getLocalPort();
      	if (iPort == 443 || iPort == 8443)
      		isRequestSecured = true;
      }
      String sProtocol = isRequestSecured ? "https://" : "http://";
			DebugHelper.writeDebugMessage("buildRedundancyXML - context="+sContextPath+" protocol="+sProtocol);
			redirectUrl.append(sProtocol).append(sRedirectAddr).append(sContextPath).append("/");
    	if (orgID != null)
        redirectUrl.append("/mt/").append(orgID).append("/");
			addAttribute(sb, "address", redirectUrl.toString());
			bIncrementCookie = false;
		}
		if(sRedirectCookie != null && sRedirectCookieValue != null)
		{
			addAttribute(sb, "cookiename", sRedirectCookie);
			addAttribute(sb, "cookievalue", sRedirectCookieValue);
			bIncrementCookie = false;
		}
		// A configured redirect address or cookie pair stops the fallback cookie. Only when
		// neither is set is CONFSESSIONID sent with the meeting ID and attempt number, for example
		// "1234#2".
		if(bIncrementCookie)
		{
			addAttribute(sb, "cookiename", "CONFSESSIONID");
			addAttribute(sb, "cookievalue", meetingId + "#" + attempt);
		}
		addAttribute(sb, "maxattempts", maxAttempts);
		sb.append("/>\r\n");
	}

	/**
	 * Searches terminals, plus XMPP users and/or SIP users as requested, and returns them as one
	 * list.
	 */
	public static PagedList<?> getContactList(String orgID, String filter, boolean xmppUsers, boolean sipUsers, int maxResults) throws Exception
	{
		return listDirectoryObjects(orgID, true, false, xmppUsers, sipUsers, filter, maxResults);
	}
	
	/**
	 * Searches terminals only.
	 */
	public static PagedList<Terminal> getTerminalList(String orgID, String filter, int maxResults) throws Exception
	{
		return listDirectoryObjects(orgID, true, false, false, false, filter, maxResults);
	}
	
	/**
	 * Searches users only; allUsers adds the slot that matches on login name.
	 */
	public static PagedList<User> getUserList(String orgID, String filter, boolean allUsers, boolean xmppUsers, boolean sipUsers, int maxResults) throws Exception
	{
		return listDirectoryObjects(orgID, false, allUsers, xmppUsers, sipUsers, filter, maxResults);
	}
	
	/**
	 * Writes a virtualrooms wrapper holding one entry per room. getVirtualRoom uses it for the
	 * detail text of its exception.
	 */
	public static void buildVirtualRoomList(StringBuilder sb, VirtualRoom[] virtualRooms)
	{
		sb.append("<virtualrooms>\r\n");
		for(VirtualRoom virtualRoom : virtualRooms)
		{
			sb.append("<virtualroom");
			addAttribute(sb, "id", virtualRoom.getNumber());
			addAttribute(sb, "name", virtualRoom.getName());
			sb.append("/>\r\n");
		}
		sb.append("</virtualrooms>\r\n");
	}

	/**
	 * Runs ClientProperties.init for this request and writes every value it collected as
	 * attributes of one element. The client version and branding come from settings, and the SIP
	 * port is added only when it is positive.
	 */
	public static void buildClientProperties(StringBuilder sb, HttpServletRequest request, Authentication auth) throws Exception
	{
		ClientProperties properties = new ClientProperties();
		properties.init(request, auth);

		sb.append("<clientproperties");
		addAttribute(sb, "allowgroupcalls", properties.getAllowGroupCalls());
		addAttribute(sb, "mainurl", properties.getMainURL());
		addAttribute(sb, "p2purl", properties.getP2PURL());
		addAttribute(sb, "stunserver", properties.getSTUNServer());
		addAttribute(sb, "username", properties.getUserName());
		addAttribute(sb, "virtualroomnumber", properties.getVirtualRoomNumber());
		addAttribute(sb, "xmppdomain", properties.getXMPPDomain());
		addAttribute(sb, "xmppgateway", properties.getXMPPGateway());
		addAttribute(sb, "xmppserver", properties.getXMPPServer());
		addAttribute(sb, "xmppusername", properties.getXMPPUserName());

		ISettingsMgr settings = Helper.Tools.getSettingMgr();
		addAttribute(sb, "ccltversion", settings.getProperty("cclt", "version", null));
		addAttribute(sb, "branded", settings.getPropertyAsBoolean("confroom", "branded", false));

		int iSIPPort = settings.getPropertyAsInteger("contactlist", "sipport", 0);
		if (iSIPPort > 0)
			addAttribute(sb, "sipport", iSIPPort);
		
		sb.append("/>\r\n");
	}

	public static void buildParticipantInfoXML(StringBuilder sb, IParticipant participant, IMeeting meeting, boolean bIncludeContentChannel, boolean bForcedMainLayout)
	{
		sb.append("<participant");

		addNotNullAttribute(sb, "pid", participant.getPID());
		addNotNullAttribute(sb, "cuid", participant.getCUID());
		
		addNotNullAttribute(sb, "name", participant.getName());
		addNotNullAttribute(sb, "address", participant.getCallingAddress());

		if (participant.isLecturer())
			addAttribute(sb, "lecturer", true);
		if (participant.isPresenter())
			addAttribute(sb, "presenter", true);

		if (participant.isFECCEnabled())
			addAttribute(sb, "fecc", true);

		// The drag-and-drop and personal-layout hints apply only when LPP is on and the
		// participant is connected to the master MCU. Here the call status must be the CallStatus
		// implementation, because it is cast.
		if (meeting.isLPPOn())
		{
			ICallStatus status = participant.getCallStatus();
			if (((CallStatus)status).isConnectedToMasterMCU())
			{
				// Drag and drop is offered only to participants without a TPID.
				if (meeting.isDragAndDropAvailable() && null == participant.getTPID())
					addAttribute(sb, "draganddrop", true);
				
				String sLayoutID = participant.getLayoutID();
				// A layout counts as personal when its ID is not one of the meeting's video
				// layouts, or when the main layout is forced and the participant is on it.
				if (null != sLayoutID && (null == meeting.getVideoLayout(sLayoutID) || (bForcedMainLayout && Layout.MAIN_VIDEO_LAYOUT.equals(sLayoutID))))
					addAttribute(sb, "personallayout", true);
			}
		}
		
		sb.append(">\r\n");
		
		// The audio and video wrappers are always written, even when the participant has no
		// channel in either direction. The content wrapper depends on the caller's flag.
		sb.append("<audio>\r\n");
		buildMediaChannelXML(sb, participant.getMediaChannel(IMediaChannel.Type.Audio, IMediaChannel.Direction.In));
		buildMediaChannelXML(sb, participant.getMediaChannel(IMediaChannel.Type.Audio, IMediaChannel.Direction.Out));
		sb.append("</audio>\r\n");

		sb.append("<video>\r\n");
		buildMediaChannelXML(sb, participant.getMediaChannel(IMediaChannel.Type.Video, IMediaChannel.Direction.In));
		buildMediaChannelXML(sb, participant.getMediaChannel(IMediaChannel.Type.Video, IMediaChannel.Direction.Out));
		sb.append("</video>\r\n");

		if (bIncludeContentChannel)
		{
			sb.append("<content>\r\n");
			buildMediaChannelXML(sb, participant.getMediaChannel(IMediaChannel.Type.Content, IMediaChannel.Direction.In));
			buildMediaChannelXML(sb, participant.getMediaChannel(IMediaChannel.Type.Content, IMediaChannel.Direction.Out));
			sb.append("</content>\r\n");
		}
		
		buildMCUInfoXML(sb, participant.getMCUInfo());

		sb.append("</participant>\r\n");
	}
	
	public static void buildParticipantListXML(StringBuilder sb, IParticipant[] participants, IMeeting meeting) throws Exception
	{
		/**
		 * There is one master presenter and/or one master spoken at any given time.
		 * Therefore, there can be at most two media channels of type 'content' 
		 * (one in and one out) which belong to these participants.
		 * In a non-presentation meeting, both master presenter and master spoken parties
		 * will be null.
		 */
		boolean bIncludeContentChannel = null != meeting.getPresenter();
		boolean bForcedMainLayout = Helper.Tools.getSettingMgr().getPropertyAsBoolean("callcontrolmgr", "forcemainlayout", false);
		
		for(IParticipant participant : participants)
		{
			String sVisibility = participant.getVisibility();
			// Participants whose visibility is exactly "None" are left out; a null visibility is
			// shown.
			if (null == sVisibility || !sVisibility.equals("None"))
				buildParticipantInfoXML(sb, participant, meeting, bIncludeContentChannel, bForcedMainLayout);
		}
	}

	public static void buildRecordingCategoriesXML(StringBuilder sb, String[] categories)
	{
		for(String category : categories)
		{
			sb.append("<category");
			addAttribute(sb, "name", category);
			sb.append("/>\r\n");
		}
	}

	public static void buildSliderSessionInfoXML(StringBuilder sb, ISliderSession[] sessions)
	{
		for(ISliderSession session : sessions)
		{
			String sessionID = session.getID();
			int slideCount = session.getSlideCount();
			sb.append("<slidersession");
			addAttribute(sb, "id", sessionID);
			addAttribute(sb, "count", slideCount);
			sb.append("/>\r\n");
		}
	}

	/**
	 * Filters all slide sets down to this meeting's. When none match, nothing is written.
	 * meetingID must not be null.
	 */
	public static void buildSliderSessionListXML(StringBuilder sb, String meetingID) throws Exception
	{
		ISliderMgr sliderManager = Tools.getSliderMgr();
		ISliderSession[] sessions = sliderManager.listSlideSetInfo();
		List<ISliderSession> results = new ArrayList<ISliderSession>();
		for(ISliderSession session: sessions)
			if(meetingID.equals(session.getMeetingID()))
				results.add(session);

		int size = results.size();
		if(size > 0)
		{
			buildSliderSessionInfoXML(sb, results.toArray(new ISliderSession[size]));
		}
	}

	public static void buildScheduleInfoXML(StringBuilder sb, ScheduledMeeting scheduledMeeting, Enumeration<?> locales) throws Exception
	{
		sb.append("<scheduledmeeting");
		addAttribute(sb, "scheduleid", scheduledMeeting.getID());
		addAttribute(sb, "dialnumber", scheduledMeeting.getDialNumber());
		addAttribute(sb, "subject", scheduledMeeting.getSubject());
		addAttribute(sb, "starttime", scheduledMeeting.getStartTime());
		addAttribute(sb, "duration", scheduledMeeting.getDuration());
		ScheduledMeetingDetails details = scheduledMeeting.getDetails();
		// Without details the element is self-closed. With details it gets a details child,
		// optional access links, and an invitee child per invitee, with names ordered for the
		// caller's locales.
		if(null == details)
			sb.append("/>\r\n");
		else
		{
			sb.append(">\r\n");
			sb.append("<details");
			addAttribute(sb, "location", details.getLocation());
			addAttribute(sb, "zonePrefix", details.getZonePrefix());
			sb.append("/>\r\n");

			MeetingAccess accessInfo = details.getAccessInfo();
			if(null != accessInfo)
			{
				sb.append("<accessinfo>\r\n");

				for(String s : accessInfo.getDesktopAccessLinks())
					addTextNode(sb, "desktop", s);

				for(String s : accessInfo.getPhoneAccessNumbers())
					addTextNode(sb, "phone", s);

				for(String s : accessInfo.getIPTerminalAccessNumbers())
					addTextNode(sb, "h323", s);

				sb.append("</accessinfo>\r\n");
			}

			MeetingInvitee[] invitees = details.getInvitees();
			if(null != invitees)
			{
				String nameOrder = findNameOrder(locales);

				for(MeetingInvitee invitee : invitees)
				{
					sb.append("<invitee");
					addAttribute(sb, "id", invitee.getID());
					MeetingInvitee.Type type = invitee.getInviteeType();
					addAttribute(sb, "type", type.toString());

					switch(invitee.getInviteeType())
					{
						case User:
							MeetingInvitee.UserDetails user = invitee.getUserDetails();
							// Users get a display name in the locale's name order and an owner
							// flag. Terminals get their plain name, and any other invitee type
							// gets only its ID and type.
							addAttribute(sb, "name", com.calmelio.ctm.httpapi.Helper.buildDisplayName(user.getFirstName(), user.getLastName(), nameOrder));
							if(user.isOwner())
								addAttribute(sb, "owner", true);
							break;

						case Terminal:
							MeetingInvitee.TerminalDetails terminal = invitee.getTerminalDetails();
							addAttribute(sb, "name", terminal.getName());
							break;

						default:
							break;
					}
					sb.append("/>\r\n");
				}
			}

			sb.append("</scheduledmeeting>\r\n");
		}
	}

	public static void buildScheduleListXML(StringBuilder sb, ScheduledMeeting[] scheduledMeetings, Enumeration<?> locales) throws Exception
	{
		for(ScheduledMeeting scheduledMeeting : scheduledMeetings)
			buildScheduleInfoXML(sb, scheduledMeeting, locales);
	}

	/**
	 * Reads the "nameorder" attribute of the language map for the request locales. The result is
	 * "western" when there is no map or no such attribute.
	 */
	public final static String findNameOrder(Enumeration<?> locales) throws Exception
	{
		ILocalizationMgr localizationMgr = Helper.Tools.getLocalizationMgr();
		Map<String, String> languageAttributes = localizationMgr.getLanguageMap(locales);
		String sNameOrder = null != languageAttributes ? languageAttributes.get("nameorder") : null;
		return(null != sNameOrder ? sNameOrder : "western");
	}

	public final static String findNameOrder(Locale locale) throws Exception
	{
		ILocalizationMgr localizationMgr = Helper.Tools.getLocalizationMgr();
		Map<String, String> languageAttributes = localizationMgr.getLanguageMap(locale);
		String sNameOrder = null != languageAttributes ? languageAttributes.get("nameorder") : null;
		return(null != sNameOrder ? sNameOrder : "western");
	}

	/**
	 * Codec names containing "264" get 1280x768 as the largest content size; any other or null
	 * codec gets 1024x768.
	 */
	public static int[] findMaxContentSize(String sCodec)
	{
		int width;
		int height;

    if(sCodec != null && sCodec.indexOf("264") >= 0)
		{
			width = 1280;
			height = 768;
		}
		else
		{
			width = 1024;
			height = 768;
		}
		return(new int[]{width, height});
	}

	/**
	 * Picks the largest video size from the call rate. 768 and above give 1280x720, 512 and above
	 * give 848x480, and below 384 gives 384x288. For example, 600 gives 848x480.
	 */
	public static int[] findMaxVideoSize(int iCallRate, MCUInfo[] mcuInfo)
	{
		int width;
		int height;

		if(iCallRate >= 768)
		{
			width = 1280;
			height = 720;
		}
		else if(iCallRate >= 512)
		{
			width = 848;
			height = 480;
		}
		else if(iCallRate >= 384)
		{
			// Between 384 and 511 the size depends on the master MCU version. A single MCU is
			// taken as the master, otherwise the first one of type MASTER is used. Version 7.0 or
			// later gives 624x352, and anything else gives 384x288.
			String sMasterVersion = null;
			if(null != mcuInfo)
			{
				if(mcuInfo.length == 1)
					sMasterVersion = mcuInfo[0].getVersion();
				else
					for(int i = 0; i < mcuInfo.length; i++)
						if(mcuInfo[i].getType() == MCUInfo.MCUType.MASTER)
						{
							sMasterVersion = mcuInfo[i].getVersion();
							break;
						}
			}

			if(StringUtils.compareVersions(sMasterVersion, "7.0") >= 0)
			{
				width = 624;
				height = 352;
			}
			else
			{
				width = 384;
				height = 288;
			}
		}
		else
		{
			width = 384;
			height = 288;
		}
		return(new int[]{width, height});
	}

	/**
	 * A request counts as mobile only when its lower-cased User-Agent contains "mobile" and also
	 * one of the two further markers checked below. A missing header counts as not mobile.
	 */
	public static boolean isMobileRequest(HttpServletRequest req)
	{
		String userAgent = req.getHeader("User-Agent");
		if (null != userAgent)
		{
			userAgent = userAgent.toLowerCase();
			if (userAgent.indexOf("mobile") >= 0)
				return (userAgent.indexOf("scopia") >= 0 || userAgent.indexOf("applewebkit") >= 0);
		}
		return (false);
	}

	
	/**
	 * Splits the search text on whitespace. Several words give one prefix filter each, chained
	 * with AND: "john sm" must match "john" and "sm". Zero or one word gives a single filter on
	 * the whole text. Each required field adds a filter that the field is not null.
	 */
	private static Filter[] buildFilters(String filter, String[] fields, String[] requiredFields)
	{
		StringTokenizer tz = new StringTokenizer(filter);
		int count = tz.countTokens();
		if(0 == count)
			count = 1;

		Filter[] filters = null == requiredFields ? new Filter[count] : new Filter[count + requiredFields.length];
		if(count > 1)
			for(int i = 0; i < count; i++)
				filters[i] = new TokenizedMultiFieldFilter(fields, Filter.SearchCondition.STARTING_WITH, tz.nextToken(), ChainCondition.AND);
		else
			filters[0] = new TokenizedMultiFieldFilter(fields, Filter.SearchCondition.STARTING_WITH, filter);

		if (null != requiredFields)
		{
			for (int i=0; i<requiredFields.length; ++i)
				filters[count+i] = new Filter(requiredFields[i], Filter.SearchCondition.NOT_EQUAL, null);
		}
		return(filters);
	}

	@SuppressWarnings("unchecked")
	private static <T> PagedList<T> listDirectoryObjects(String orgID, boolean terminals, boolean users, boolean xmppUsers, boolean sipUsers, String filter, int maxResults) throws Exception
	{
		// Four search slots share these arrays by index: 0 for terminals, 1 for users by login
		// name, 2 for users by XMPP name, and 3 for users by SIP URI. A slot runs only when its
		// fields array is set.
		final int n = 4;
		String[][] fields = new String[n][];
		String[][] required = new String[n][];
		Sorter[][] sorters = new Sorter[n][];
		boolean[] results = {false, false, false, false};

		if (terminals)
		{
			fields[0] = new String[]{"name", "dialstring"};
			sorters[0] = new Sorter[]{new MultiFieldSorter(fields[0])};
		}
		if (users)
		{
			fields[1] = new String[]{"firstname", "lastname", "loginname"};
			sorters[1] = new Sorter[]{new MultiFieldSorter(fields[1])};
		}
		if (xmppUsers)
		{
			fields[2] = new String[]{"firstname", "lastname", "xmppusername"};
			sorters[2] = new Sorter[]{new MultiFieldSorter(fields[2])};
		}
		if (sipUsers)
		{
			fields[3] = new String[]{"firstname", "lastname", "sipuri"};
			required[3] = new String[]{"sipuri"};
			sorters[3] = new Sorter[]{new MultiFieldSorter(fields[3])};
		}

		// The filter is split on commas and semicolons into distinct non-empty tokens, and each
		// token is searched separately. HashSet gives them no fixed order, so only the final merge
		// sort fixes the result order.
		StringTokenizer tz = new StringTokenizer(filter.trim(), ",;");
		int tokenCount = tz.countTokens();
		HashSet<String> tokens = new HashSet<String>(tokenCount, 1.0f);

		for (int i=0; i<tokenCount; ++i)
		{
			String token = tz.nextToken().trim();
			if (token.length() > 0)
				tokens.add(token);
		}

		// An empty search is rejected when user or XMPP slots are requested. Otherwise a single
		// empty token searches terminals and SIP users.
		if (tokens.isEmpty())
		{
			if (users || xmppUsers)
				throw new InvalidParameterException("filter", "invalid search string: " + filter);
			tokens.add("");
		}

		DirectoryAgent directory = Directory.getDirectoryAgent(orgID);
		ArrayList<PagedList<T>> lists = new ArrayList<PagedList<T>>();

		for (String token : tokens)
		{
			for (int i=0; i<n; ++i)
			{
				if (null != fields[i])
				{
					Filter[] filters = buildFilters(token, fields[i], required[i]);
					PagedList<T> list;
					// Slots 1 to 3 query users and slot 0 queries terminals. SIP users are wrapped
					// as "server" invitees, so their XMPP name is hidden from the contact XML.
					if (i > 0)
					{ 
						list = (PagedList<T>)directory.getUserList(filters, sorters[i], 0, maxResults);
						if (i == 3)
						{
							// List of users with SIP address, get it special treatment.
							int userCount = list.size();
							for (int ind=0; ind<userCount; ++ind)
								list.set(ind, (T)new UserInviteInfo((User)list.get(ind), "server"));
						}
					}
					else
						list = (PagedList<T>)directory.getTerminalList(filters, sorters[i], 0, maxResults);
					// Only non-empty result lists are kept, and results[i] records which slots
					// produced any. The combined sort below uses those slots' fields.
					if (list.size() > 0)
					{
						lists.add(list);
						results[i] = true;
					}
				}
			}
		}

		int size = lists.size();

		// With no results an empty list is returned, and a single list is returned unchanged.
		// Otherwise the lists are concatenated and their total counts summed, then the items are
		// sorted by the union of the matching slots' fields and trimmed to maxResults.
		if (0 == size)
			return(new PagedArrayList<T>(0));
		else if (1 == size)
			return(lists.get(0));
		else
		{
			PagedArrayList<T> result = new PagedArrayList<T>();
			int totalCount = 0;

			for (int i=0; i<size; ++i)
			{
				PagedList<T> list = lists.get(i);

				result.addAll(list);
				totalCount += list.getTotalCount();
			}

			LinkedHashSet<String> combinedFields = new LinkedHashSet<String>();

			for (int i=0; i<n; ++i)
				if (results[i])
					for (String f : fields[i])
						combinedFields.add(f);
      
			sort(result, new Sorter[]{new MultiFieldSorter(combinedFields.toArray(new String[0]))});
			result.setTotalCount(totalCount);
			result.trimToSize(maxResults);
			return(result);
		}
	}
	
	/**
	 * Writes a channel as an element named after its direction in lower case, such as "in". A null
	 * channel writes nothing. A channel with extended info gets a channelstatus child, and other
	 * channels are self-closed.
	 */
	private static void buildMediaChannelXML(StringBuilder sb, IMediaChannel channel)
	{
		if (null != channel)
		{
			String direction = channel.getDirection().toString().toLowerCase();
			sb.append("<").append(direction);
			if (channel.isMuted())
				addAttribute(sb, "muted", true);
			IMediaChannel.ExtendedInfo extendedInfo = channel.getExtendedInfo();
			if (null != extendedInfo)
			{
				sb.append(">\r\n");
				sb.append("<channelstatus");
				addNotNullAttribute(sb, "codec", extendedInfo.getCodec());
				addNotZeroAttribute(sb, "bandwidth", extendedInfo.getBandwidth());
				addNotZeroAttribute(sb, "maxbandwidth", extendedInfo.getMaxBandwidth());
				int packets = extendedInfo.getTotalPacketCount();
				// Packet and lost-packet counts appear together, and only when some packets have
				// been counted. The other statistics are each left out when zero or null.
				if (packets > 0)
				{
					addAttribute(sb, "packets", packets);
					addAttribute(sb, "lostpackets", extendedInfo.getLostPacketCount());
				}
				addNotZeroAttribute(sb, "outoforderpackets", extendedInfo.getOutOfOrderPacketCount());
				addNotZeroAttribute(sb, "framerate", extendedInfo.getFrameRate());
				addNotNullAttribute(sb, "videosize", extendedInfo.getVideoSize());
				sb.append("/>\r\n");
				sb.append("</").append(direction).append(">\r\n");
			}
			else
				sb.append("/>\r\n");
		}
	}
	
	/**
	 * A null MCU writes nothing. The name falls back to the address, and the type is written in
	 * lower case when known.
	 */
	private static void buildMCUInfoXML(StringBuilder sb, MCUInfo mcuInfo)
	{
		if(null != mcuInfo)
		{
			sb.append("<mcu");

			String address = mcuInfo.getAddress();
			addAttribute(sb, "address", address);

			String name = mcuInfo.getName();
			addAttribute(sb, "name", null != name ? name : address);

			MCUInfo.MCUType type = mcuInfo.getType();
			if(null != type)
				addAttribute(sb, "type", type.toString().toLowerCase());

			String version = mcuInfo.getVersion();
			if(null != version)
				addAttribute(sb, "version", mcuInfo.getVersion());

			sb.append("/>\r\n");
		}
	}
}
