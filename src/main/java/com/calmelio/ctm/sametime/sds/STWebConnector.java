/*
 * Logs in to a Sametime community as a server application, attaches its own activity type to
 * meeting places, and publishes conference settings as attributes on that activity so clients in
 * the place can read them. Once init has run, Sametime callbacks drive the flow. A created place
 * gets the base activity. A requested activity is accepted and its place is watched. An added base
 * activity gets a conference ID, either from a time-based counter or from the meeting creator's
 * first virtual room, found through an HTTP lookup, a name resolve and a directory query. Three
 * maps shared by all callbacks link place names, conference IDs, chair IDs and activities, and
 * chair changes are sent to conference clients as XML messages. A lost login is retried by a
 * 30-second timer, and directory lookups that fail are replayed when an ICM server connects.
 */
package com.calmelio.ctm.sametime.sds;

import com.lotus.sametime.community.LoginEvent;
import com.lotus.sametime.community.LoginListener;
import com.lotus.sametime.community.ServerAppService;
import com.lotus.sametime.core.comparch.DuplicateObjectException;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.constants.STError;
import com.lotus.sametime.core.types.STAttribute;
import com.lotus.sametime.core.types.STObject;
import com.lotus.sametime.core.types.STUser;
import com.lotus.sametime.core.util.connection.Connection;
import com.lotus.sametime.core.util.connection.SocketConnection;
import com.lotus.sametime.lookupsa.LookupSAService;
import com.lotus.sametime.lookupsa.SAResolveEvent;
import com.lotus.sametime.lookupsa.SAResolveListener;
import com.lotus.sametime.lookupsa.SAResolver;
import com.lotus.sametime.placessa.Activity;
import com.lotus.sametime.placessa.ActivityListener;
import com.lotus.sametime.placessa.ActivityService;
import com.lotus.sametime.placessa.ActivityServiceEvent;
import com.lotus.sametime.placessa.ActivityServiceListener;
import com.lotus.sametime.placessa.IncomingMessageListener;
import com.lotus.sametime.placessa.MessageEvent;
import com.lotus.sametime.placessa.MyActivity;
import com.lotus.sametime.placessa.PlaceAdapter;
import com.lotus.sametime.placessa.PlaceEvent;
import com.lotus.sametime.placessa.PlaceInfo;
import com.lotus.sametime.placessa.PlaceMemberEvent;
import com.lotus.sametime.placessa.PlacesAdminAdapter;
import com.lotus.sametime.placessa.PlacesAdminEvent;
import com.lotus.sametime.placessa.PlacesAdminService;
import com.lotus.sametime.placessa.PlacesDirectoryEvent;
import com.lotus.sametime.placessa.PlacesDirectoryListener;
import com.lotus.sametime.placessa.SectionAdapter;
import com.lotus.sametime.placessa.SectionEvent;
import com.lotus.sametime.placessa.UserInPlace;
import com.lotus.sametime.placessa.UserInPlaceEvent;
import com.lotus.sametime.placessa.UserInPlaceListener;
import com.calmelio.ctm.conference.IConferenceMgr;
import com.calmelio.ctm.conference.errors.ConferenceException;
import com.calmelio.ctm.conference.notifications.ConferenceStartedNotification;
import com.calmelio.ctm.core.events.EventListener;
import com.calmelio.ctm.core.events.EventMgr;
import com.calmelio.ctm.directory.DirectoryAgent;
import com.calmelio.ctm.directory.DirectoryManager;
import com.calmelio.ctm.directory.User;
import com.calmelio.ctm.directory.VirtualRoom;
import com.calmelio.ctm.directory.errors.DirectoryAccessException;
import com.calmelio.ctm.meetings.IMeeting;
import com.calmelio.ctm.meetings.IMeetingMgr;
import com.calmelio.ctm.net.ConnectionStatus;
import com.calmelio.ctm.servers.IServer;
import com.calmelio.ctm.servers.notifications.ServerConnectedNotification;
import com.calmelio.ctm.util.HTTPCommunicate;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Registered with Sametime as login, places directory, activity service and resolve listener, and
 * with the event manager for conference notifications; every one of those callbacks reads or
 * writes the shared maps declared below, so they all see one set of state.
 */
@SuppressWarnings("deprecation")
public class STWebConnector implements EventListener<Object>, LoginListener, PlacesDirectoryListener, ActivityServiceListener, SAResolveListener 
{
  /**
   * Named after the package rather than the class, so every class in this package that does the
   * same logs through one shared logger.
   */
  protected Logger LOGGER = Logger.getLogger(getClass().getPackage().getName());
  
  private IConferenceMgr                     m_ConferenceMgr;
  private EventMgr                           m_EventMgr;
  protected IMeetingMgr                      m_MeetingMgr;
  
  /**
   * Passed to loginAsServerApp and used as the host for the HTTP meeting lookup; init does not
   * check it, so it must be set before init for the first login to reach a server.
   */
  private String                             m_sServerAddress;
  public static final int DEFAULT_PORT = 1516;
  private int                                m_iServerPort = DEFAULT_PORT;
  /**
   * Two activity types are registered at login: this value and this value plus one. The base type
   * carries the conference attributes, and the second type is used as a marker in a place.
   */
  protected Integer                          m_iBaseActivityType = 138000;
  
  /**
   * Set only as the last step of init; setters read it to decide whether a change must trigger a
   * reconnect or be pushed into live activities.
   */
  private boolean                            m_bInitializationComplete = false;
  private STSession                          m_STSession = null;
  /**
   * Last numeric ID handed out by addAttributes; it keeps generated conference IDs rising even
   * when two are requested within the same second.
   */
  private long                               m_lLastConferenceID = 0;
  
  /**
   * Written by STLogin, STReconnect and the login callbacks; STReconnect acts only in the
   * CONNECTED and DISCONNECTED states, and placeLeft keeps the lookup tables whenever the state is
   * anything but CONNECTED.
   */
  protected ConnectionStatus.State           m_connectionState = ConnectionStatus.State.DISCONNECTED;
  /**
   * Reason code from the most recent logout, kept for logging.
   */
  private int                                m_iConnectionErrorReason = 0;
  
  protected String                           m_sMeetingPrefix = "";
  protected boolean                          m_bAudioEnabled = false;
  private String                             m_sCustomURL = "";
  private String                             m_sInitialVideo = "";
  private boolean                            m_bChairToAddVideo = false;
  protected boolean                          m_bChairToModerate = false;
  protected boolean                          m_bUseDynamicMeetingIDs = false;
  
  private DirectoryManager                   m_DirectoryMgr;
  private LookupSAService                    m_lookupSAService;
  private SAResolver                         m_saResolver;
  /**
   * Resolve events whose directory lookup failed; created lazily on the first failure and drained
   * by processServerConnectedNotification.
   */
  private LinkedList<SAResolveEvent>         m_llSAResolveEvents = null;
  private String                             m_sSDExternalName = "";
  
  /**
   * With a place "p1", conference "SD1001" and chair "u7", the map holds "SD1001"->"p1" and
   * "p1"->"u7", so processConferenceStartedEvent reaches the chair in two lookups.
   */
  protected HashMap<String,String>           m_hmChairLookup = new HashMap<String,String>();                    // Maps ST meeting IDs to chair IDs and SD meeting IDs to ST meeting IDs
  /**
   * Sametime place name to conference ID; the inverse of the conference-ID entries in
   * m_hmChairLookup, and the two are updated together.
   */
  protected HashMap<String,String>           m_hmSDMeetingIdLookup = new HashMap<String,String>();
  /**
   * Keyed by place name for an active base activity (a one-element list from activityAdded), or by
   * a creator's name for activities waiting for a resolve; the setters push attributes to the
   * first element of every entry.
   */
  protected HashMap<String,LinkedList<Activity>> m_hmSTActivityLookup = new HashMap<String,LinkedList<Activity>>();
  /**
   * Pending one-shot retry; null when no retry is scheduled, which is how loggedOut avoids
   * scheduling a second one.
   */
  protected Timer                            m_reconnectTimer = null;
  
  /**
   * Keys of the attributes written on the base activity; clients in the place read them, and
   * myActivityListener watches key 1 to pick up an existing conference ID.
   */
  public static final int                                     ATTRIBUTE_SDCONFID            = 1;
  public static final int                                     ATTRIBUTE_SDBASEURL           = 2;
  public static final int                                     ATTRIBUTE_SDCUSTOMURL         = 3;
  public static final int                                     ATTRIBUTE_SDINITIALVIDEO      = 4;
  public static final int                                     ATTRIBUTE_SDAUDIOENABLED      = 5;
  public static final int                                     ATTRIBUTE_SDCHAIRTOADDVIDEO   = 6;
  public static final int                                     ATTRIBUTE_SDCHAIRTOMODERATE   = 7;
  public static final int                                     ATTRIBUTE_SDCHAIRVIDEOSTATE   = 8;

  private ActivityService m_activityService;
  protected PlacesAdminService m_placesAdminService;
  
  public void setConferenceMgr(IConferenceMgr conferenceMgr) {
    m_ConferenceMgr = conferenceMgr;
  }

  public void setEventMgr(EventMgr eventMgr) {
    m_EventMgr = eventMgr;
  }
  
  public void setMeetingMgr(IMeetingMgr meetingMgr) {
    this.m_MeetingMgr = meetingMgr;
  }

  /**
   * Rejects null or empty input before storing it; once init has run, a new address forces a
   * logout and login through STReconnect even when the value is unchanged.
   */
  public void setServerAddress(String sAddress) {
    if (null == sAddress || sAddress.length() <= 0)
      throw new IllegalArgumentException("Invalid server address: " + sAddress);
    m_sServerAddress = sAddress;
    
    // If we are already initialized, reconnect so the new address is used.
    if (m_bInitializationComplete) {
      STReconnect();
    }
  }
  
  /**
   * Accepts 1 to 65535 (1 << 16 is 65536); only a changed value is stored, and only a changed
   * value after init triggers a reconnect.
   */
  public void setServerPort(int iPort) {
    if (iPort <= 0 || iPort >= (1 << 16))
      throw new IllegalArgumentException("Invalid server port value: " + iPort + " (must be between 0 and 65535)");
    
    if (m_iServerPort != iPort) {
      m_iServerPort = iPort;
      if (m_bInitializationComplete) {
        STReconnect();
      }
    }
  }

  /**
   * Only values above 100000 are accepted, e.g. 100001 is stored and 100000 throws; after init the
   * login is redone so the new type and its successor are the ones registered.
   */
  public void setBaseActivityType(Integer baseActivityType) {
    if (baseActivityType > 100000) {
      m_iBaseActivityType = baseActivityType;
    } else {
      throw new IllegalArgumentException("Invalid base activity type: " + baseActivityType + " (must be > 100000)");
    }
    
    if(m_bInitializationComplete)
      STReconnect();
  }
  
  public void setMeetingPrefix(String sMeetingPrefix) {
    // Activities are rewritten only after init, and only while the IDs are dynamic ones, which
    // carry the prefix (a virtual room number does not). A null prefix skips the rewrite but is
    // still stored below.
    if (m_bInitializationComplete && null != sMeetingPrefix && m_bUseDynamicMeetingIDs) {

      if (m_hmSTActivityLookup.size() > 0) {    
        // Loop through all current ST meetings and their base activities
        Iterator<Map.Entry<String, LinkedList<Activity>>> myIterator = m_hmSTActivityLookup.entrySet().iterator();
        while (myIterator.hasNext()) {
          Map.Entry<String,LinkedList<Activity>> myEntry = myIterator.next();
          String sdConfId = m_hmSDMeetingIdLookup.get(myEntry.getKey());
          // For example, with old prefix "A", new prefix "B" and stored ID "A1700", the old
          // prefix's length is cut off and the new ID is "B1700"; the old conference-ID key in
          // m_hmChairLookup is replaced so the two-way mapping stays consistent.
          if (null != sdConfId) {
            
            // Replace the old prefix with our new prefix
            String newConfId = sMeetingPrefix + sdConfId.substring(m_sMeetingPrefix.length());
            
            // Remember the new value
            m_hmSDMeetingIdLookup.put(myEntry.getKey(), newConfId);
            m_hmChairLookup.remove(sdConfId);
            m_hmChairLookup.put(newConfId, myEntry.getKey());
             
            // Change the existing activity's conference ID
            Activity a = myEntry.getValue().getFirst();
            // Putting the attribute on the live activity republishes the renamed ID to clients
            // already in the place.
            STAttribute sta = new STAttribute(ATTRIBUTE_SDCONFID, newConfId);
            a.putAttribute(sta);
            LOGGER.log(Level.INFO, "Modified ATTRIBUTE_SDCONFID = " + newConfId + " for ST meeting = " + myEntry.getKey());
          }
        }
      }
    }
    
    // Store the new prefix for future use
    m_sMeetingPrefix = sMeetingPrefix;
  }
  
  /**
   * Before init the flag is only stored; after init it is also written as "true" or "false" into
   * the base activity of every tracked entry.
   */
  public void setAudioEnabled(boolean bAudioEnabled) {
    if (m_bInitializationComplete) {
      if (m_hmSTActivityLookup.size() > 0) {
        Iterator<Map.Entry<String, LinkedList<Activity>>> myIterator = m_hmSTActivityLookup.entrySet().iterator();
        while (myIterator.hasNext()) {
          Map.Entry<String,LinkedList<Activity>> myEntry = myIterator.next();
          
          // getFirst takes the base activity stored by activityAdded, or the first queued activity
          // for a creator-keyed entry.
          Activity a = myEntry.getValue().getFirst(); 
          STAttribute sta = new STAttribute(ATTRIBUTE_SDAUDIOENABLED, Boolean.valueOf(bAudioEnabled).toString());
          a.putAttribute(sta);
          LOGGER.log(Level.INFO, "Modified ATTRIBUTE_SDAUDIOENABLED for ST meeting = " + myEntry.getKey());
        }
      }
    }
    m_bAudioEnabled = bAudioEnabled;
  }
  
  /**
   * Unlike setAudioEnabled, this pushes to whatever entries exist regardless of the init flag,
   * then stores the value for activities set up later by addAttributes.
   */
  public void setCustomURL(String sCustomURL) {
    if (m_hmSTActivityLookup.size() > 0) {
      Iterator<Map.Entry<String, LinkedList<Activity>>> myIterator = m_hmSTActivityLookup.entrySet().iterator();
      while (myIterator.hasNext()) {
        Map.Entry<String,LinkedList<Activity>> myEntry = myIterator.next();
        
        Activity a = myEntry.getValue().getFirst();
        STAttribute sta = new STAttribute(ATTRIBUTE_SDCUSTOMURL, sCustomURL);
        a.putAttribute(sta);
        LOGGER.log(Level.INFO, "Modified ATTRIBUTE_SDCUSTOMURL for ST meeting = " + myEntry.getKey());
      }
    }
    m_sCustomURL = sCustomURL;
  }
  
  /**
   * Only "1" or "2" are kept; anything else, including null or "3", becomes the empty string, and
   * that normalized value is what is pushed to live activities and used by addAttributes.
   */
  public void setInitialView(String initialVideo) {
    if (initialVideo != null && (initialVideo.compareTo("1") == 0 || initialVideo.compareTo("2") == 0)) {
      m_sInitialVideo = initialVideo;
    } else {
      m_sInitialVideo = "";
    }    
    
    if (m_hmSTActivityLookup.size() > 0) {
      Iterator<Map.Entry<String, LinkedList<Activity>>> myIterator = m_hmSTActivityLookup.entrySet().iterator();
      while (myIterator.hasNext()) {
        Map.Entry<String,LinkedList<Activity>> myEntry = myIterator.next();
        
        Activity a = myEntry.getValue().getFirst();
        STAttribute sta = new STAttribute(ATTRIBUTE_SDINITIALVIDEO, m_sInitialVideo);
        a.putAttribute(sta);
        LOGGER.log(Level.INFO, "Modified ATTRIBUTE_SDINITIALVIDEO for ST meeting = " + myEntry.getKey());
      }
    }
    
  }
  
  /**
   * The new flag is pushed as "true" or "false" to every tracked base activity and stored for
   * later activities.
   */
  public void setChairToAddVideo(boolean bChairToAddVideo) {    
    if (m_hmSTActivityLookup.size() > 0) {
      Iterator<Map.Entry<String, LinkedList<Activity>>> myIterator = m_hmSTActivityLookup.entrySet().iterator();
      while (myIterator.hasNext()) {
        Map.Entry<String,LinkedList<Activity>> myEntry = myIterator.next();
        
        Activity a = myEntry.getValue().getFirst();
        STAttribute sta = new STAttribute(ATTRIBUTE_SDCHAIRTOADDVIDEO, Boolean.valueOf(bChairToAddVideo).toString());
        a.putAttribute(sta);
        LOGGER.log(Level.INFO, "Modified ATTRIBUTE_SDCHAIRTOADDVIDEO for ST meeting = " + myEntry.getKey());
      }
    }
    m_bChairToAddVideo = bChairToAddVideo;
  }
  
  /**
   * Besides being published to clients, this flag decides in mySectionHandler and
   * processConferenceStartedEvent whether a real chair ID or "allChairs" is sent.
   */
  public void setChairToModerate(boolean bChairToModerate) {    
    if (m_hmSTActivityLookup.size() > 0) {
      Iterator<Map.Entry<String, LinkedList<Activity>>> myIterator = m_hmSTActivityLookup.entrySet().iterator();
      while (myIterator.hasNext()) {
        Map.Entry<String,LinkedList<Activity>> myEntry = myIterator.next();

        Activity a = myEntry.getValue().getFirst();
        STAttribute sta = new STAttribute(ATTRIBUTE_SDCHAIRTOMODERATE, Boolean.valueOf(bChairToModerate).toString());
        a.putAttribute(sta);
        LOGGER.log(Level.INFO, "Modified ATTRIBUTE_SDCHAIRTOMODERATE for ST meeting = " + myEntry.getKey());
      }
    }
    
    m_bChairToModerate = bChairToModerate;
  }

  /**
   * init refuses to run while this is null or empty; addAttributes appends "mini" to it, so
   * "host/" becomes "host/mini" in ATTRIBUTE_SDBASEURL.
   */
  public void setExternalName(String externalname) {
    m_sSDExternalName = externalname;
  }
    
  /**
   * When true, addAttributes generates time-based IDs and setMeetingPrefix rewrites them; when
   * false, IDs come from the creator's virtual room number.
   */
  public void setDynamicMeetingIDs(boolean dynamicmeetingids) {
    m_bUseDynamicMeetingIDs = dynamicmeetingids;
  }
  
  public void setDirectoryMgr(DirectoryManager directoryMgr) {
    m_DirectoryMgr = directoryMgr;
  }  
  
  
  /**
   * The checks throw for the first missing dependency, in the order conference, event, meeting and
   * directory manager, then external name.
   */
  public void init() throws Exception {
    // Ensure that required services have been linked
    if (null == m_ConferenceMgr)
      throw new IllegalStateException("Illegal state: interface to conference manager must be set before initialization");
    else if (null == m_EventMgr)
      throw new IllegalStateException("Illegal state: interface to event manager must be set before initialization");
    else if (null == m_MeetingMgr)
      throw new IllegalStateException("Illegal state: interface to meeting manager must be set before initialization");
    else if (null == m_DirectoryMgr)
      throw new IllegalStateException("Illegal state: interface to directory manager must be set before initialization");
    else if (null == m_sSDExternalName || m_sSDExternalName.isEmpty()) {
      throw new IllegalStateException("Illegal state: External name must be set before initialization");
    }
    
    // Create a Sametime session
    try {
      // Components must be loaded before start, and getCompApi below only returns services for the
      // component names loaded here.
      m_STSession = new STSession("SCOPIA Desktop");
      
      // Load the Sametime components
      String[] compNames = {"com.lotus.sametime.community.STBase", //Server/App Service component
                            "com.lotus.sametime.placessa.ActivityComp",
                            "com.lotus.sametime.placessa.PlacesAdminComp",
                            "com.lotus.sametime.lookupsa.LookupSAComp"};      
      m_STSession.loadComponents(compNames);
      // Start the session
      m_STSession.start();

    }catch (DuplicateObjectException e) {
      e.printStackTrace();
      // The original exception is printed and a new one with a fixed message is thrown, so init
      // stops before any listener is registered and the init flag stays false.
      throw new DuplicateObjectException("DuplicateObjectException: Sametime server reported a duplicate object exception");
    }
    if (null != m_STSession) {
      m_activityService = (ActivityService) (m_STSession.getCompApi("com.lotus.sametime.placessa.ActivityComp"));
      m_activityService.addActivityServiceListener(this); // We need to know when our defined activity is requested

      m_placesAdminService = (PlacesAdminService) (m_STSession.getCompApi("com.lotus.sametime.placessa.PlacesAdminComp"));
      m_placesAdminService.addPlacesDirectoryListener(this); // We need notification if the place changes.
      m_placesAdminService.addPlacesAdminListener(new myAdminHandler());
      
      m_lookupSAService = (LookupSAService) (m_STSession.getCompApi("com.lotus.sametime.lookupsa.LookupSAComp"));
      // This one resolver serves every creator lookup in addAttributes, and its results come back
      // to this object through resolved, resolveConflict or resolveFailed.
      m_saResolver = m_lookupSAService.createResolver("myResolver", false, true, true, false);
      m_saResolver.addSAResolveListener(this);

      // The login is asynchronous; loggedIn or loggedOut reports the result later.
      STLogin(false);   
    }
    // Register to receive notifications through the event service
    m_EventMgr.addEventListener(this, ConferenceStartedNotification.class);
    // Only these two notification types reach onEvent.
    m_EventMgr.addEventListener(this, ServerConnectedNotification.class);    
    
    // Set last so that setters called while init runs only store values and do not try to
    // reconnect on a half-built session.
    m_bInitializationComplete = true;
  }

  
  /**
   * The login listener is added only on the first login, so reconnects do not register this object
   * a second time and receive each login event twice.
   */
  private void STLogin(boolean reconnecting) {
    ServerAppService saService = (ServerAppService) m_STSession.getCompApi("com.lotus.sametime.community.STBase");

    // configure the login.
    short loginType = 8192;
    // Both the base type and base plus one are declared as supported services, so activity
    // requests for either type are routed to activityRequested.
    int[] supportedServices = { m_iBaseActivityType, m_iBaseActivityType+1 }; //This is an array so can define more activities this way
    Connection[] connections = { new SocketConnection(m_iServerPort, 17000) };

    saService.setConnectivity(connections);

    // now log in.
    if (!reconnecting)
      saService.addLoginListener(this);

    // The state becomes CONNECTING after the request is issued; loggedIn later moves it to
    // CONNECTED.
    saService.loginAsServerApp(m_sServerAddress, loginType, "SCOPIADesktop", supportedServices);
    m_connectionState = ConnectionStatus.State.CONNECTING;
  }
  
  /**
   * Any pending retry timer is cancelled first, so a retry in flight and a manual reconnect do not
   * both log in.
   */
  protected void STReconnect() {
    if (m_reconnectTimer != null) {
      m_reconnectTimer.cancel();
      m_reconnectTimer = null;
    }
    
    // In CONNECTING or DISCONNECTING nothing is done, because a login or logout is already under
    // way.
    if (m_connectionState == ConnectionStatus.State.DISCONNECTED) 
    {
      STLogin(true);
      
    } else if (m_connectionState == ConnectionStatus.State.CONNECTED) 
    {
      ServerAppService saService = (ServerAppService) m_STSession.getCompApi("com.lotus.sametime.community.STBase");

      // End the existing login before logging in again
      m_connectionState = ConnectionStatus.State.DISCONNECTING;
      // The state is set to DISCONNECTED right after logout so STLogin starts from a consistent
      // state.
      saService.logout();
      m_connectionState = ConnectionStatus.State.DISCONNECTED;
     
      STLogin(true);
    }
  }
  
  // Sametime: LoginListener just logged us in
  public void loggedIn(LoginEvent event) {
    LOGGER.log(Level.INFO, "SCOPIADesktop: LoggedIn to Sametime server");
    // A retry timer still pending at this point finds CONNECTED when it fires and cancels itself.
    m_connectionState = ConnectionStatus.State.CONNECTED;    
  }

  // Sametime: LoginListener just logged us out.  Schedule a reconnect.
  public void loggedOut(LoginEvent event) {
    // The reason is kept so the log line can turn it into text with STError.
    m_connectionState = ConnectionStatus.State.DISCONNECTED;
    m_iConnectionErrorReason = event.getReason();

    LOGGER.log(Level.INFO, "SCOPIADesktop: LoggedOut of Sametime server.  Reason: " + STError.getMessageString(m_iConnectionErrorReason));

    // Only one retry is scheduled at a time; a further logout while one is pending does not add
    // another.
    if (m_reconnectTimer == null) {
      m_reconnectTimer = new Timer();
      // 30000 ms, so the first retry runs 30 seconds after the logout.
      m_reconnectTimer.schedule(new myTimerTask(), 30000);
    }    
  }

  // Sametime: PlacesDirectoryListener--places (conferences) have been created.
  public void placesCreated(PlacesDirectoryEvent event) {
    PlaceInfo[] pi = event.getCreatedPlaces();

    // Each created place gets the base activity, with the type's decimal text as its data, e.g.
    // 138000 becomes the bytes of "138000"; a failure here comes back through
    // myAdminHandler.addActivityFailed.
    for (int i = 0; i < pi.length; i++) {
      LOGGER.log(Level.INFO, "Conference '" + pi[i].getName() + " - " + pi[i].getDisplayName() + "' created, Place Type = " + pi[i].getPlaceType());
      
      // Add our base activity to the new place
      m_placesAdminService.addActivity(pi[i].getName(), pi[i].getPlaceType(), "", m_iBaseActivityType, String.valueOf(m_iBaseActivityType).getBytes());
      LOGGER.log(Level.INFO, "Activity " + m_iBaseActivityType + " added");
    }
  }

  // Sametime: PlacesDirectoryListener--the place (conference) has been destroyed.
  public void placeDestroyed(PlacesDirectoryEvent event) {
    // can only see the real name (not the "Display Name") of the destroyed place.
    LOGGER.log(Level.INFO, "Conference '" + event.getDestroyedPlaceName() + "' destroyed");
  }

  // Sametime: PlacesDirectoryListener--nothing handled here
  public void placeUpdated(PlacesDirectoryEvent event) {
  }
  
  // Sametime: ActivityServiceListener--an activity has been requested.  Accept it.
  public void activityRequested(ActivityServiceEvent event) {
    // Every requested activity is accepted, whatever its type; only the two types registered at
    // login get listeners.
    MyActivity activity = event.getMyActivity();
    int activityType = activity.getActivityType();
    LOGGER.log(Level.INFO, "ActivityId=" + activityType);
    
    m_activityService.acceptActivity(activity, null);
    // For our own activities, listen to events of the place they are in
    if (activityType == m_iBaseActivityType || activityType == (m_iBaseActivityType+1)) {
      // The handler registers itself on the activity's place in its constructor, so the new object
      // needs no reference kept here.
      new myPlaceHandler(activity);
      if (activityType == m_iBaseActivityType) {
        // Only the base activity takes client text, which it turns into the chair video state
        // attribute.
        activity.addIncomingMessageListener(new myIncomingMessageListener(activity));
      }
    }
  }

  // Sametime: IncomingMessageListener to process the incoming text messages from the browser.
  class myIncomingMessageListener implements IncomingMessageListener {
    /**
     * Stays null when the constructor gets null.
     */
    private MyActivity m_activity = null;
    public myIncomingMessageListener(MyActivity myActivity) {
      if (myActivity != null)
        m_activity = myActivity;
    }
    // Sametime: IncomingMessageListener - Text received.  Share it as the chair video state attribute.
    public void textReceived(MessageEvent event) {
      // The text is stored as it arrives, with no parsing, so clients decide what the state value
      // means.
      String action = event.getText();
      LOGGER.log(Level.INFO, "Received text: *" + action + "* from client");
      // Set attribute to share with other clients.
      STAttribute sta1 = new STAttribute(ATTRIBUTE_SDCHAIRVIDEOSTATE, action);
      // Writing the attribute on the shared activity is what makes the value visible to every
      // other client in the place.
      m_activity.putAttribute(sta1);
    }
    // Sametime: IncomingMessageListener - not handled
    public void dataReceived(MessageEvent event) {
    }
  }

  // Save off the SD Conference ID in an attribute for future reference
  protected void addAttributes(Activity activity, String sPassedIDData) {
    // A non-null argument is a virtual room number from useVirtualRoom and skips ID creation; null
    // means this call must find or create an ID.
    String sIDData = sPassedIDData;
    String stMeetingId = activity.getPlace().getName();
    
    if (null == sIDData) {          
      // Create a new ID
      if (m_bUseDynamicMeetingIDs) {
        // Use the number of seconds since midnight 1/1/70 in conjunction with our prefix
        long mylong = (System.currentTimeMillis() / 1000);
        
        // For example, if the clock gives 1000 seconds and 1000 was the last ID, the counter moves
        // to 1001 and that is used, so two requests in the same second still get different IDs.
        if (mylong <= m_lLastConferenceID) {
          // Keep IDs unique by incrementing the one we used last
          m_lLastConferenceID += 1;
          mylong = m_lLastConferenceID;
        }
        
        m_lLastConferenceID = mylong;
        
        // With prefix "SD" and 1001 seconds this gives "SD1001".
        sIDData = m_sMeetingPrefix + Integer.toString((int)mylong);
        // A place already mapped keeps its old ID; the counter has still advanced, so the number
        // just built is dropped.
        if (m_hmSDMeetingIdLookup.containsKey(stMeetingId)) {
          // Retrieve the existing id
          sIDData = m_hmSDMeetingIdLookup.get(stMeetingId);
        } else {
          // Save off the newly created ID for future reference
          m_hmSDMeetingIdLookup.put(stMeetingId, sIDData);
          m_hmChairLookup.put(sIDData, stMeetingId);
        }
        
      } else {        
        // Ask the server over HTTP for the creator of the meeting
        String targetMeeting = "servlet/meeting/" + stMeetingId;
        // Fetches the meeting record for this place name from the configured server and reads the
        // creator from it.
        HTTPCommunicate httpCom = new HTTPCommunicate(m_sServerAddress, targetMeeting);
        String searchName = null;

        try {    
          // The parser is set not to fetch or expand external entities in the server response.
          DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
          dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
          dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
          dbf.setExpandEntityReferences(false);
          DocumentBuilder xmlBuilder = dbf.newDocumentBuilder();        
          Document xmlData = xmlBuilder.parse(httpCom.sendAndGetResponseAsStream());

          Element rootElement = xmlData.getDocumentElement();
          // Only response/meeting/creator elements are read; if several creators appear, the last
          // one wins.
          if (rootElement.getTagName().equals("response")) {
            final NodeList rootNodes = rootElement.getChildNodes();
            for (int i = 0; i < rootNodes.getLength(); i++) {
              final Node meetingNode = rootNodes.item(i);
              if (meetingNode.getNodeName().equals("meeting")) {
                final NodeList meetingNodes = meetingNode.getChildNodes();

                for (int j = 0; j < meetingNodes.getLength(); j++) {
                  final Node itemNode = meetingNodes.item(j);
                  
                  if (itemNode.getNodeName().equals("creator")) {
                    // Any failure in the request or the parse is logged below and leaves
                    // searchName null, so no ID is assigned and the activity is not queued.
                    searchName = itemNode.getTextContent();
                  }
                }
              }
            }
          }          
        } catch (Exception e) {
          LOGGER.log(Level.INFO, "Unable to find ST Meeting creator!");
          e.printStackTrace();
        }
       
        // The resolve is asynchronous: the ID is assigned later, in useVirtualRoom, once Sametime
        // answers.
        if (null != searchName) {
          LOGGER.log(Level.INFO, "Resolving " + searchName);
          // Initiate a Resolve of the conference creator.
          m_saResolver.resolve(searchName);
          
          // Store off info about this meeting so when we get the resolve event from
          // Sametime we know what to do with the rest of the data
          LinkedList<Activity> llActivity = m_hmSTActivityLookup.get(searchName);
          // Several places created by the same person queue under one name and all get the same
          // virtual room number.
          if (null == llActivity) {
            llActivity = new LinkedList<Activity>();
            m_hmSTActivityLookup.put(searchName, llActivity);
          }
          llActivity.add(activity);                  
        }                       
      }
    }
    
    // See if we've found the name of the meeting
    if (null != sIDData) {
      // Keep both directions of the ID mapping for chair updates
      m_hmSDMeetingIdLookup.put(stMeetingId, sIDData);
      // Writing both directions again is harmless for IDs already stored and needed for a virtual
      // room number, which is not mapped anywhere else.
      m_hmChairLookup.put(sIDData, stMeetingId);
      // Save off the Conference ID
      STAttribute sta1 = new STAttribute(ATTRIBUTE_SDCONFID, sIDData);
      // ATTRIBUTE_SDCONFID is written first; the remaining attributes copy the connector's current
      // settings, so later setter calls must push changes into live activities themselves.
      activity.putAttribute(sta1);
      LOGGER.log(Level.INFO, "Added ATTRIBUTE_SDCONFID to activity " + m_iBaseActivityType + ": Data: " + sIDData);

      // Store the "mini" base URL of this server to attribute channel for reference
      String sdBaseURL = m_sSDExternalName + "mini";
      // Built from the external name set before init.
      STAttribute sta2 = new STAttribute(ATTRIBUTE_SDBASEURL, sdBaseURL);
      activity.putAttribute(sta2);
      LOGGER.log(Level.INFO, "Added ATTRIBUTE_SDBASEURL to activity " + m_iBaseActivityType + ": Data: " + sdBaseURL);  
      
      // Set the active video options
      STAttribute sta3 = new STAttribute(ATTRIBUTE_SDCUSTOMURL, m_sCustomURL);
      activity.putAttribute(sta3);  
      LOGGER.log(Level.INFO, "Added ATTRIBUTE_SDCUSTOMURL to activity " + m_iBaseActivityType + ": Data: " + m_sCustomURL);  
      
      STAttribute sta4 = new STAttribute(ATTRIBUTE_SDINITIALVIDEO, m_sInitialVideo);
      activity.putAttribute(sta4);  
      LOGGER.log(Level.INFO, "Added ATTRIBUTE_SDINITIALVIDEO to activity " + m_iBaseActivityType + ": Data: " + m_sInitialVideo);  
      
      // Set the audio enabled options      
      STAttribute sta5 = new STAttribute(ATTRIBUTE_SDAUDIOENABLED, Boolean.valueOf(m_bAudioEnabled).toString());
      activity.putAttribute(sta5);  
      LOGGER.log(Level.INFO, "Added ATTRIBUTE_SDAUDIOENABLED to activity " + m_iBaseActivityType + ": Data: " + Boolean.valueOf(m_bAudioEnabled));  

      STAttribute sta6 = new STAttribute(ATTRIBUTE_SDCHAIRTOADDVIDEO, Boolean.valueOf(m_bChairToAddVideo).toString());
      activity.putAttribute(sta6);  
      LOGGER.log(Level.INFO, "Added ATTRIBUTE_SDCHAIRTOADDVIDEO to activity " + m_iBaseActivityType + ": Data: " + Boolean.valueOf(m_bChairToAddVideo));  
      
      STAttribute sta7 = new STAttribute(ATTRIBUTE_SDCHAIRTOMODERATE, Boolean.valueOf(m_bChairToModerate).toString());
      activity.putAttribute(sta7);  
      LOGGER.log(Level.INFO, "Added ATTRIBUTE_SDCHAIRTOMODERATE to activity " + m_iBaseActivityType + ": Data: " + Boolean.valueOf(m_bChairToModerate));       
    }
  }
  
  // This class handles the responses from Sametime to activity adds & removes
  // and logs their success or failure.
  class myAdminHandler extends PlacesAdminAdapter {
    // Sametime: PlacesAdminListener--administration service available.
    public void serviceAvailable(PlacesAdminEvent event) {
      // These callbacks only log, except addActivityFailed, which adds base plus one for one
      // specific reason code.
      LOGGER.log(Level.INFO, "PlacesAdminAdapter service available");
    }
    
    // Sametime: PlacesAdminListener--administration service unavailable.
    public void serviceUnavailable(PlacesAdminEvent event) {
      LOGGER.log(Level.INFO, "PlacesAdminAdapter service unavailable: Reason: " + STError.getMessageString(event.getReason()));
    }
    
    // Sametime: PlacesAdminListener--an activity could not be added
    public void addActivityFailed(PlacesAdminEvent event){
      int type = event.getActivityType();
      LOGGER.log(Level.INFO, "Activity = " + type + ", Error = " + STError.getMessageString(event.getReason()));
      if(event.getReason() == -2130313216){
        LOGGER.log(Level.INFO, "Handling if already exists");
        // When the base type is refused for that reason, base plus one is added with no data;
        // activityAdded then removes it again, and its brief presence is what activityAdded checks
        // before querying for an existing ID.
        if(type == m_iBaseActivityType){
          //If the base activity already exist we'll only add the activity with the m_iBaseActivityType+1
          m_placesAdminService.addActivity(event.getPlaceName(), event.getPlaceType(), event.getOrganizationName(), type+1, null);
          LOGGER.log(Level.INFO, "Activity " + String.valueOf(type+1) + " added");
        }
      }
    }
    
    // Sametime: PlacesAdminListener--an activity was not removed
    public void removeActivityFailed(PlacesAdminEvent event) {
      LOGGER.log(Level.INFO,  "Reason: " + STError.getMessageString(event.getReason()));
    }
    
    // Sametime: PlacesAdminListener--an activity was just removed
    public void activityRemoved(PlacesAdminEvent event) {
      LOGGER.log(Level.INFO,  "Activity removed = " + Integer.valueOf(event.getActivityType()));
    }      
  }  
  
  // Sametime: PlaceListener
  //  to handle certain events about the place (virtual meeting room)
  class myPlaceHandler extends PlaceAdapter{
    /**
     * Registers on the place of the accepted activity; one handler is created per accepted
     * activity of either registered type.
     */
    public myPlaceHandler(MyActivity activity){
      activity.getPlace().addPlaceListener(this);
    }
    
    // Sametime: PlaceListener--place left.  delete place details from our collection of places.
    public void placeLeft(PlaceEvent event) {
      // Lists of queued activities are always dropped, but the ID maps are removed only while
      // connected.
      String placeName = event.getPlace().getName();
      
      LOGGER.log(Level.INFO, "Place destroyed " + placeName);
      m_hmSTActivityLookup.remove(placeName);
      
      // If there was a loss of connectivity, we don't want to clean up 
      // information we'll need on reconnect.
      if (m_connectionState != ConnectionStatus.State.CONNECTED) {
        LOGGER.log(Level.INFO, "Not currently connected.  Saving lookup tables.");
      } else {        
        // Only the conference-ID entry, the place-name entry in the chair map and the place-name
        // entry in the ID map are removed; with no known conference ID the chair entry for the
        // place stays.
        String sdConfId = m_hmSDMeetingIdLookup.get(placeName);
        if (null != sdConfId) {
          m_hmSDMeetingIdLookup.remove(placeName);
          m_hmChairLookup.remove(sdConfId);
          m_hmChairLookup.remove(placeName);
        }
      }
    }
    
    /**
     * Picks up a conference ID already stored on a place's base activity and detaches itself after
     * the first answer on that key.
     */
    class myActivityListener implements ActivityListener {
      private Activity m_parentActivity = null; 
      
      public myActivityListener(Activity activity) {
        // The activity whose place name is used as the map key and which gets new attributes if
        // the query fails.
        m_parentActivity = activity;
      }
      
      @Override
      public void putAttributeFailed(PlaceMemberEvent event) {
        LOGGER.log(Level.INFO, "Put Attribute Failed");
      }
      
      @Override
      public void attributeChanged(PlaceMemberEvent event) {         
        // Other keys are ignored, so the listener stays attached until the conference ID is
        // reported or its query fails.
        if (event.getAttributeKey() == ATTRIBUTE_SDCONFID) {
          
          String sdConfId = event.getAttribute().getString();
          String stMeetingId = m_parentActivity.getPlace().getName();
          m_hmChairLookup.put(sdConfId, stMeetingId);
          m_hmSDMeetingIdLookup.put(stMeetingId, sdConfId);
          // The place-name entry in the chair map is cleared, so a chair recorded before the ID
          // was known is not used; a new chair event fills it again.
          m_hmChairLookup.remove(stMeetingId);

          LOGGER.log(Level.INFO, "Found an existing ATTRIBUTE_SDCONFID = " + sdConfId + " for conference " + stMeetingId);
          m_parentActivity.removeActivityListener(this);
        }        
      }

      @Override
      public void removeAttributeFailed(PlaceMemberEvent event) {
        LOGGER.log(Level.INFO, "removeAttributeFailed");        
      }

      @Override
      public void sendFailed(PlaceMemberEvent event) {
        LOGGER.log(Level.INFO, "sendFailed");
      }

      @Override
      public void attributeRemoved(PlaceMemberEvent event) {
        LOGGER.log(Level.INFO, "attributeRemoved");
      }

      @Override
      public void queryAttributeFailed(PlaceMemberEvent event) {
        if (event.getAttributeKey() == ATTRIBUTE_SDCONFID) {
          LOGGER.log(Level.INFO, "Unable to query ATTRIBUTE_SDCONFID");
          // When the existing ID cannot be read, a new one is created exactly as if the place had
          // no marker activity.
          addAttributes(m_parentActivity, null);
          m_parentActivity.removeActivityListener(this);
        }        
      }      
    }

    // Sametime: PlaceListener--activity addition notification received.
    public void activityAdded(PlaceEvent event) {
      // Handles base activity and base plus one; other types are ignored.
      Activity activity = event.getActivity();
      int type = event.getActivityType();
      
     
      // For the base type the place's entry is replaced with a fresh one-element list; for base
      // plus one the activity is removed from the place again through the admin service.
      if(m_iBaseActivityType == type){
        LOGGER.log(Level.INFO, "Type=" + Integer.toString(type) + ", activity meeting=" + activity.getPlace().getName());
        
        // Store off the ID's of the currently active meetings.
        LinkedList<Activity> llActivity = new LinkedList<Activity>();
        llActivity.add(activity);
        m_hmSTActivityLookup.put(activity.getPlace().getName(), llActivity);
        
        // A connector activity of type base plus one in the place means the base activity may
        // already carry an ID, so it is queried instead of being overwritten.
        MyActivity myActivity =  activity.getPlace().getMyActivity(m_iBaseActivityType+1);
        if(myActivity != null){
          LOGGER.log(Level.INFO, "Base Activity ALREADY EXIST");
          //That Activity already exist so the attribute may already contain the values
          //Query ATTRIBUTE_SDCONFID to find out.
          activity.addActivityListener(new myActivityListener(activity));
          // The answer arrives through myActivityListener as attributeChanged or
          // queryAttributeFailed.
          activity.queryAttribute(ATTRIBUTE_SDCONFID);
        }else    
          addAttributes(activity, null);
        
      } else if(m_iBaseActivityType + 1 == type){
        //Remove it so ST doesn't care about it
        m_placesAdminService.removeActivity(event.getPlace().getName(), event.getPlace().getType(), "", type);
        LOGGER.log(Level.INFO,  "Removed activity " + type);
      }
    }
    
    // Sametime: PlaceListener--section addition notification received.  handle this by adding the section
    // handler to listen to messages from people joining/leaving this section.    
    public void sectionAdded(PlaceEvent event) {
      // Each section gets its own handler instance, which in turn subscribes to every user who
      // enters.
      LOGGER.log(Level.INFO, "Section String = " + event.getSection().toString());
      LOGGER.log(Level.INFO, "Adding the SectionListener");
      event.getSection().addSectionListener(new mySectionHandler());
    }   
    
    public void attributeChanged(PlaceMemberEvent event) {
    }

    public void activityRemoved(PlaceEvent event) {
      LOGGER.log(Level.INFO, "Activity removed = " + Integer.valueOf(event.getActivityType()) + " from meeting " + event.getPlace().getName());
      // Any activity type removed from the place drops that place's entry, so the setters stop
      // updating it.
      m_hmSTActivityLookup.remove(event.getPlace().getName());
    }

    public void attributeRemoved(PlaceMemberEvent event) {
      LOGGER.log(Level.INFO, "PlaceAdapter");
    }

    public void putAttributeFailed(PlaceMemberEvent event) {
      LOGGER.log(Level.INFO, "PlaceAdapter");
    }

    public void removeAttributeFailed(PlaceMemberEvent event) {
      LOGGER.log(Level.INFO, "PlaceAdapter");
    }
  }
  
  /**
   * Follows users in each section and treats a change of attribute 3 on a user as a new chair for
   * that place.
   */
  class mySectionHandler extends SectionAdapter implements UserInPlaceListener {
    // Sametime: SectionListener--place join notification received.
    public void usersEntered(SectionEvent event) {
      UserInPlace[] users = event.getEnteredUsers();

      // just log the user name when people join the conference
      for (int i = 0; i < users.length; i++) {
        // Subscribing to the user is what makes attributeChanged below fire for that user's
        // attribute changes.
        users[i].addUserInPlaceListener(this);     
        LOGGER.log(Level.INFO, "Name=" + users[i].getDisplayName());
      }
    }

    // Sametime: UserInPlaceListener--notified when a user's attribute changes
    public void attributeChanged(PlaceMemberEvent event) {
      // Attribute key 3 carries the chair info
      if (3 != event.getAttributeKey())
        return;     

      // Save off the chair ID
      String chairId = ((UserInPlace) event.getSource()).getId().toString();
      // Drops the first character and the last two; a 10-character ID string keeps characters 1 to
      // 7.
      chairId = chairId.substring(1, chairId.length() - 2);

      // The chair is recorded even when the place has no conference ID yet, so
      // processConferenceStartedEvent can use it later.
      String stConfId = event.getPlaceMember().getPlace().getName();
      
      LOGGER.log(Level.INFO, "New chair {" + ((UserInPlace) event.getSource()).getDisplayName() + "} for conference " + 
                             stConfId + " chairId = " + chairId);
      
      // Remember the chair of this ST conference
      m_hmChairLookup.put(stConfId, chairId);
      
      // A message is sent only when the place has a conference ID and the meeting manager knows
      // that meeting.
      String sSDConfId = m_hmSDMeetingIdLookup.get(stConfId);
      if (null != sSDConfId) {
        try {
          IMeeting meeting = m_MeetingMgr.getMeeting(sSDConfId);
          if (null != meeting) {
            if (m_bChairToModerate) {
              // The conference number comes from the meeting, not from the Sametime place.
              sendChairUpdateMessage(meeting.getConfID(), chairId);
            } else {
              // Any user can enter the call
              sendChairUpdateMessage(meeting.getConfID(), "allChairs");
            }
          }
        } catch (Throwable e) {
          LOGGER.log(Level.SEVERE, "Error while processing conference started event", e);
        }
      }
    } 
    
    @Override
    public void addAllowedUsersFailed(SectionEvent event) {
      LOGGER.log(Level.INFO, "SectionAdapter");
    }
    @Override
    public void allowedUsersAdded(SectionEvent event) {
      LOGGER.log(Level.INFO, "SectionAdapter");
    }
    @Override
    public void sendFailed(PlaceMemberEvent event) {
      LOGGER.log(Level.INFO, "SectionAdapter");
    }
    @Override
    public void attributeRemoved(PlaceMemberEvent event) {
      LOGGER.log(Level.INFO, "SectionAdapter");
    }
    @Override
    public void removeAttributeFailed(PlaceMemberEvent event) {
      LOGGER.log(Level.INFO, "SectionAdapter");
    }
    @Override
    public void allowedUsersRemoved(SectionEvent event) {
      LOGGER.log(Level.INFO, "SectionAdapter");      
    }
    @Override
    public void queryAttributeFailed(PlaceMemberEvent event) {
      LOGGER.log(Level.INFO, "SectionAdapter");      
    }
    @Override
    public void setCapacityFailed(SectionEvent event) {
      LOGGER.log(Level.INFO, "SectionAdapter");      
    }
    @Override
    public void userLeft(SectionEvent event) {
      LOGGER.log(Level.INFO, "SectionAdapter");
    }
    @Override
    public void putAttributeFailed(PlaceMemberEvent event) {

      LOGGER.log(Level.INFO, "SectionAdapter");
      
    }
    @Override
    public void removeAllowedUsersFailed(SectionEvent event) {
      LOGGER.log(Level.INFO, "SectionAdapter");      
    }
    @Override
    public void capacitySet(SectionEvent event) {
      LOGGER.log(Level.INFO, "SectionAdapter");
    }
    @Override
    public void moveToSectionFailed(UserInPlaceEvent event) {
      
    }
    @Override
    public void movedToSection(UserInPlaceEvent event) {
      
    }
  }
  
  /**
   * Cancels any retry first, so a timer cannot start a login on the session being stopped here.
   */
  public void cleanup() {
    if (m_reconnectTimer != null) {
      m_reconnectTimer.cancel();
      m_reconnectTimer = null;
    }
    if (null != m_STSession) {
      // Stop the Sametime session
      m_STSession.stop();
      // The session is stopped and unloaded but the field keeps its reference.
      m_STSession.unloadSession();
    }
  }
  
  /**
   * Notifications of other types are ignored.
   */
  public void onEvent(Object notification) {
    if (notification instanceof ConferenceStartedNotification) {
      processConferenceStartedEvent((ConferenceStartedNotification)notification);
    } else if (notification instanceof ServerConnectedNotification) {
      processServerConnectedNotification((ServerConnectedNotification)notification);
    }
  }

  private void processConferenceStartedEvent(
      ConferenceStartedNotification notification) {
    // Throwables are caught so a failure in lookup or sending stays inside this handler and is
    // only logged.
    try {
      // Determine the chairs of this conference and tell the clients
      int iConfID = notification.getConferenceID();
      // Maps the numeric conference ID to the meeting whose string ID keys m_hmChairLookup.
      IMeeting meeting = m_MeetingMgr.getMeetingByConfID(iConfID);
      if (null != meeting) {
        String sMeetingID = meeting.getID();
        String stConfId = m_hmChairLookup.get(sMeetingID);
        if (null != stConfId) {
          // Second hop: the place name gives the chair recorded by mySectionHandler.
          String sChairID = m_hmChairLookup.get(stConfId);
          // A real chair ID is sent only when one is known and moderation by the chair is on;
          // otherwise "allChairs" is sent, and nothing is sent if the meeting has no place
          // mapping.
          if (null != sChairID && m_bChairToModerate) {
            sendChairUpdateMessage(iConfID, sChairID);            
          } else {
             // Any user can enter the call
            sendChairUpdateMessage(iConfID, "allChairs");
          }
        }
      }        
    } catch (Throwable e) {
      LOGGER.log(Level.SEVERE,  "Error while processing conference started event", e);
    }
  }  
  
  private void processServerConnectedNotification(
      ServerConnectedNotification notification) {
    // Only ICM connections replay pending work; other server types are ignored.
    if(notification.getServerType() == IServer.Type.ICM) {
      LOGGER.log(Level.INFO, "iView has reconnected.  Processing outstanding requests");

      // Work on the requests that were waiting for iView to be alive
      if (null != m_llSAResolveEvents) {
        // The pending list is copied and cleared first because useVirtualRoom re-adds an event
        // whose lookup fails again, and it must not be processed twice in this pass.
        LinkedList<SAResolveEvent> llPending = new LinkedList<SAResolveEvent>(m_llSAResolveEvents);
        m_llSAResolveEvents.clear();
        for (int i = 0; i < llPending.size(); i++) {
          useVirtualRoom(llPending.get(i));
        }
      }        
    }
  }  

  /**
   * Failures from the conference manager are logged and not passed on to the caller.
   */
  protected void sendChairUpdateMessage(int iConfID, String sChairID) {     
    // With chair "u7" the message is <xml event='SametimeChair' id='u7'/>.
    String sMessage = "<xml event='SametimeChair' id='" + sChairID + "'/>";
    
    try {
      // Notify all clients about the new chair
      m_ConferenceMgr.sendClientMessage(iConfID, sMessage, "SametimeChair");
      LOGGER.log(Level.INFO, "ConfID = " + iConfID + ", chairID=" + sChairID);
    } catch (ConferenceException e) {
      LOGGER.log(Level.SEVERE, "Error while sending chair update message", e);
    }
  }
  
  public ConnectionStatus getConnectionStatus() {
    // Returns a new object built from the current state each time.
    return new ConnectionStatus( m_connectionState );
  }
      
  /**
   * One-shot task scheduled by loggedOut.
   */
  protected class myTimerTask extends TimerTask
  {
    @Override
    public void run() 
    {
      // If a login already succeeded, the timer is cancelled and cleared so a later logout can
      // schedule a new retry.
      if (m_connectionState == ConnectionStatus.State.CONNECTED) {
        // Already logged in again, so this retry is no longer needed
        Timer timer = m_reconnectTimer;
        if (timer != null) {
          timer.cancel();
        }
        m_reconnectTimer = null;
      } else {
        // STReconnect cancels and clears this same timer before logging in, so a failed retry
        // makes loggedOut schedule a fresh one.
        STWebConnector.this.STReconnect();
      }
    }
  }
  
  /**
   * Turns a resolved creator name into a virtual room number and writes it as the conference ID of
   * every activity queued under that name.
   */
  protected void useVirtualRoom(SAResolveEvent event) {
    String searchedName = event.getName();
    String stLoginName = null;
    // The entry is removed up front, so a second result for the same name finds nothing queued and
    // does nothing.
    LinkedList<Activity> llActivity = m_hmSTActivityLookup.get(searchedName);
    m_hmSTActivityLookup.remove(searchedName);
    
    // We've been called, so find the login name
    STUser stUser = (STUser)event.getResolved();
    // A single resolved user is used directly; otherwise the first entry in the resolved list
    // whose display name equals the searched name is used.
    if (null != stUser) {
      stLoginName = stUser.getName();
    } else {
      // Just use the first thing that displays the correct name
      STObject[] stUserList = event.getResolvedList();
      
      // The loop stops at the first match; with no match the login name stays null and nothing
      // more is done.
      for (int i = 0; i < stUserList.length && null == stLoginName; i++) {
        stUser = (STUser)stUserList[i];
        
        if (stUser.getDisplayName().equals(searchedName)) {
          stLoginName = stUser.getName();
        }
          
      }
    }
     
    // If the queue was already taken or no login name was found, the event is dropped.
    if (null != stLoginName && null != llActivity) {      
      try {
        // The directory agent is requested with a null argument.
        DirectoryAgent directoryAgent = m_DirectoryMgr.getDirectoryAgent(null);
        User user = directoryAgent.getUserByLoginName(stLoginName);
        
        if (null != user) {        
          // Grab their default virtual room
          VirtualRoom[] virtualRooms = user.getVirtualRooms();          
          
          // Only the first virtual room is used; a user with no rooms leaves the activities
          // without a conference ID.
          if (virtualRooms.length > 0) {
            // Use the virtual room as the ID
            for (int i=0; i<llActivity.size(); i++) {
              addAttributes(llActivity.get(i), virtualRooms[0].getNumber());
            }
          }
        }          
      } catch (DirectoryAccessException e) {
        // A directory access failure puts the queue back and saves the event for
        // processServerConnectedNotification; other errors are only logged, and the queue is lost.
        LOGGER.log(Level.INFO, "iView is not connected.  Save outstanding request");
        // Looks like iView isn't online. We'll have to wait for it.
        m_hmSTActivityLookup.put(searchedName, llActivity);
        
        if (null == m_llSAResolveEvents) {
          m_llSAResolveEvents = new LinkedList<SAResolveEvent>();
        }
        m_llSAResolveEvents.add(event);
        
      } catch (Throwable e) {
        LOGGER.log(Level.SEVERE, "ERROR looking up the user's virtual room", e);
      }
    }
  }
  
  /**
   * A conflict is handled like a success: useVirtualRoom falls back to matching the display name
   * in the resolved list.
   */
  public void resolveConflict(SAResolveEvent event) {
    LOGGER.log(Level.INFO, "resolveConflict called");
    useVirtualRoom(event);
  }
  
  /**
   * Passes the result to useVirtualRoom, which assigns the conference ID to the waiting
   * activities.
   */
  public void resolved(SAResolveEvent event) {
    LOGGER.log(Level.INFO, "resolved called :: Result = " + event.getReason());
    useVirtualRoom(event);
  }
  
  /**
   * The activities queued under this name are dropped, so those places never get a conference ID
   * from this lookup.
   */
  public void resolveFailed(SAResolveEvent event) {
    LOGGER.log(Level.INFO, "Unable to resolve the Sametime lookup of the user = " + event.getName() + " :: Failed Reason = " + event.getReason());
    m_hmSTActivityLookup.remove(event.getName());
  }  
}
