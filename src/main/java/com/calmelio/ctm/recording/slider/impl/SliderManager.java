/*
 * Manages slide-capture sessions for meetings on a conference server that it drives through text
 * commands sent over a CSConnection. init reads a properties file, loads the sessions saved as XML
 * under the slides directory, reconciles them with the sessions the server reports, and schedules
 * a repeating resync plus a sweep of leftover conferences. startSliderSession creates a session
 * directory, a server conference and a gateway call; server events then move the session through
 * STARTING, STARTED and STOPPED and add slides, and each change is written back to the session's
 * XML file. sessionMap is shared by callers, event-handler threads and the scheduler, so status
 * changes and saves happen inside a lock on the session object itself, and listener callbacks run
 * under the read half of eventListenerLock. init must run before any other method, because it sets
 * the connection, the base directory and the executors that the rest of the class uses.
 */
package com.calmelio.ctm.recording.slider.impl;

import com.calmelio.ctm.conference.CallStatus;
import com.calmelio.ctm.conference.ICallStatus;
import com.calmelio.ctm.conference.ICallStatus.State;
import com.calmelio.ctm.conference.errors.ConferenceException;
import com.calmelio.ctm.cs.telnet.ITelnetEventHandler.ITelnetEventConsumer;
import com.calmelio.ctm.cs.telnet.TelnetCommands;
import com.calmelio.ctm.cs.telnet.TelnetEvent;
import com.calmelio.ctm.cs.telnet.TelnetResponses;
import com.calmelio.ctm.cs.telnet.TelnetResponses.ConfInfo;
import com.calmelio.ctm.cs.telnet.errors.CommandFailureException;
import com.calmelio.ctm.recording.ConferenceIDGenerator;
import com.calmelio.ctm.recording.cs.CSConnection;
import com.calmelio.ctm.recording.cs.CSConnectionListener;
import com.calmelio.ctm.recording.cs.errors.CSCommandFailedException;
import com.calmelio.ctm.recording.cs.errors.CSConnectionException;
import com.calmelio.ctm.recording.slider.ISlide;
import com.calmelio.ctm.recording.slider.ISliderConfig;
import com.calmelio.ctm.recording.slider.ISliderEventListener;
import com.calmelio.ctm.recording.slider.ISliderManager;
import com.calmelio.ctm.recording.slider.ISliderSession;
import com.calmelio.ctm.recording.slider.ISliderSession.Status;
import com.calmelio.ctm.recording.slider.errors.InvalidSlideException;
import com.calmelio.ctm.recording.slider.errors.SliderException;
import com.calmelio.ctm.recording.slider.errors.SliderSessionAlreadyInProgressException;
import com.calmelio.ctm.recording.slider.errors.SliderSessionNotFoundException;
import com.calmelio.ctm.util.ConferenceHelper;
import com.calmelio.ctm.util.DebugHelper;
import com.calmelio.ctm.util.NamedThreadFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * A process-wide singleton reached through getInstance. Its public entry points either run on the
 * manager's own monitor (init, destroy, start, stop, delete) or rely on the concurrent map and the
 * per-session locks. That lets them run alongside server events, which arrive on thread-pool
 * threads.
 */
public class SliderManager implements ISliderManager {

/**
 * Created eagerly when the class loads. The constructor is protected, so subclasses can exist, but
 * this accessor always hands out this one object.
 */
private static final ISliderManager INSTANCE = new SliderManager();

/**
 * The logger is named after the interface's package, not this class, so it shares log settings
 * with the rest of the slider package.
 */
protected static final Logger LOGGER = Logger.getLogger( ISliderManager.class.getPackage().getName() );

protected static final String DEFAULT_CONFIG_FILE = "csagent.properties";
/**
 * Every session directory holds one file with this name, written by saveSliderSession. On reload,
 * loadSlideSessions takes the first ".xml" file it finds in each presenter directory.
 */
private static final String META_DATA_FILE_NAME = "slider_session.xml";
/**
 * The interval is in seconds. It is used when the properties file has no value, a non-numeric
 * value, or a value of zero or less.
 */
private static final int DEFAULT_SYNCHRONIZATION_INTERVAL = 60;

/**
 * There is at most one listener. Notifications hold the read lock while calling it, and set or
 * remove take the write lock, so replacing the listener waits until callbacks already running have
 * returned.
 */
protected ISliderEventListener eventListener;
protected final ReentrantReadWriteLock eventListenerLock = new ReentrantReadWriteLock();

/**
 * Keyed by session ID: a random UUID for new sessions, or the "id" attribute read back from XML.
 * Several loops here change the map while iterating over it, which ConcurrentHashMap iterators
 * tolerate.
 */
private final ConcurrentHashMap<String, ISliderSession> sessionMap = new ConcurrentHashMap<String, ISliderSession>();

/**
 * Set by init to the dssFolder property plus "slides". Sessions live two levels below it, at
 * baseDir/meetingID_timestamp/presenterID_timestamp.
 */
protected String baseDir;
/**
 * Blocks a second init until destroy resets it.
 */
protected boolean initialized = false;

// values specified in init(Map) method...
private CSConnection connection;
/**
 * The connection that already carries the reconnect listener, so a later init does not add another.
 */
private CSConnection listenedConnection;
/**
 * Supplies candidate conference IDs. createConference keeps calling nextID until the server
 * accepts one, so IDs the server already uses are skipped.
 */
private ConferenceIDGenerator currentConfID = new ConferenceIDGenerator();
/**
 * Null when the profile property is unset, the file is missing, or parsing fails. In that case the
 * start command is built with null options.
 */
private SliderProfile sliderProfile;

// configuration that may change at runtime...
private ISliderConfig sliderConfig;
/**
 * Guards sliderConfig, which setSliderConfig can replace at any time while callGateway reads it.
 */
private ReentrantReadWriteLock configLock = new ReentrantReadWriteLock();
private ReentrantReadWriteLock.ReadLock configReadLock = configLock.readLock();
private ReentrantReadWriteLock.WriteLock configWriteLock = configLock.writeLock();

// values calculated or retrieved during init...
private String localBindAddress;
/**
 * Starts as "***" and is replaced by the PIN delimiter property when that property is non-empty.
 * callGateway puts it between the meeting ID and the PIN in the dial destination.
 */
private String pinDelimiter = "***";
/**
 * Null when the property is absent or blank. When it is set, callGateway adds a content-rates
 * command and passes the value as the call rate.
 */
private String magicPortRate;

/**
 * Either supplied through the init map or created by init. destroy shuts it down with shutdownNow
 * either way.
 */
protected ExecutorService threadPool;
protected ScheduledExecutorService scheduler;


/** The data directory property. */
public static final String PROPERTY_DATA_DIRECTORY = "slider.data.dir";
/** The configuration file name property. */
public static final String PROPERTY_CONFIG_FILE_NAME = "slider.config.file.name";
/** The connection to the conference server. */
public static final String PROPERTY_CONFERENCE_SERVER_CONNECTION = "slider.conference.server.connection";
/** The local bind address property. */
public static final String PROPERTY_LOCAL_BIND_ADDRESS = "slider.local.bind.address";
/** The thread pool property. */
public static final String PROPERTY_THREAD_POOL = "slider.thread.pool";
/** The scheduler property. */
public static final String PROPERTY_SCHEDULER = "slider.scheduler";


public static ISliderManager getInstance() {
return INSTANCE;
}

protected SliderManager() {
super();
}


/**
 * Clears sessions and the listener and stops both executors, interrupting running tasks, so that
 * init can run again. The connection and listenedConnection fields are kept, so re-initialising
 * with the same connection does not register a second reconnect listener.
 */
public synchronized void destroy() {
sessionMap.clear();
setSliderEventListener( null );
baseDir = null;
initialized = false;

if ( threadPool != null ) {
    threadPool.shutdownNow();
    threadPool = null;
}

if ( scheduler != null ) {
    scheduler.shutdownNow();
    scheduler = null;
}
}

/**
 * Runs only while not initialized. It reads the injected objects first, then loads the properties
 * file, derives the settings, loads saved sessions, resyncs with the server, hooks reconnects and
 * starts the periodic task. It throws SliderException when no data directory can be found or the
 * properties file cannot be read.
 */
public synchronized void init(Map<String, Object> initMap) throws SliderException {
if( !initialized ) {
    // This must be a non-null CSConnection, because the resync at the end of init already sends
    // commands through it.
    connection = (CSConnection)initMap.get( PROPERTY_CONFERENCE_SERVER_CONNECTION );

    localBindAddress = (String)initMap.get( PROPERTY_LOCAL_BIND_ADDRESS );
    // An empty bind address is turned into null, so callGateway passes no local address rather
    // than an empty one.
    if( localBindAddress != null && localBindAddress.length() == 0 ) {
        localBindAddress = null;
    }

    // The pool runs each incoming server event on its own task; see getEventConsumer.
    threadPool = (ExecutorService)initMap.get( PROPERTY_THREAD_POOL );
    if ( threadPool == null ) {
        threadPool = Executors.newCachedThreadPool( NamedThreadFactory.getNamedThreadFactory( "SliderManager" ) );
    }

    scheduler = (ScheduledExecutorService)initMap.get( PROPERTY_SCHEDULER );
    if ( scheduler == null ) {
        scheduler = Executors.newSingleThreadScheduledExecutor( NamedThreadFactory.getNamedThreadFactory( "SliderManagerScheduler" ) );
    }

    String dir = (String)initMap.get( PROPERTY_DATA_DIRECTORY );

    // If the map gives no directory, getDefaultDataDirectory falls back through system properties.
    // Failing only when all of them are missing is what makes this exception reachable.
    if( dir == null ) {
        dir = getDefaultDataDirectory();
        if( dir == null ) {
            throw new SliderException( "Unable to determine the data directory" );
        }
    }

    String configFile = (String)initMap.get( PROPERTY_CONFIG_FILE_NAME );

    if( configFile == null ) {
        configFile = DEFAULT_CONFIG_FILE;
    }

    // For example, dir "/opt/data" with the default name gives "/opt/data/csagent.properties".
    String propFile = dir + File.separatorChar + configFile;
    Properties properties = new Properties();
    FileReader fileReader = null;
    try {
        fileReader = new FileReader( propFile );
        properties.load( fileReader );
    } catch( IOException e ) {
        LOGGER.log( Level.SEVERE, "Error loading properties", e );
        throw new SliderException( e );
    } finally {
        if( fileReader != null ) {
            try {
                fileReader.close();
            } catch( IOException e ) {
                LOGGER.log( Level.WARNING, "Unable to close the properties FileReader", e );
            }
        }
    }

    String tmpPINDelimiter = properties.getProperty( "com.calmelio.ctm.recorder.recorded.meetings.pindelimiter" );
    if( tmpPINDelimiter != null && tmpPINDelimiter.length() > 0 ) {
        pinDelimiter = tmpPINDelimiter;
    }

    // For example, a dssFolder value of "/srv/dss" makes baseDir "/srv/dss/slides".
    baseDir = (String)properties.get( "com.calmelio.ctm.csagent.dssFolder" ) +
        File.separatorChar +
        "slides";

    magicPortRate = (String)properties.get( "com.calmelio.ctm.slider.magic.port.rate" );
    if( magicPortRate != null && magicPortRate.trim().length() == 0 ) {
        magicPortRate = null;
    }

    String profileXML = (String)properties.get( "com.calmelio.ctm.slider.profile" );
    if( profileXML != null ) {
        // The profile file name is resolved against the data directory, not the slides directory.
        File profileFile = new File( dir + File.separatorChar + profileXML );
        if ( profileFile.exists() ) {
            sliderProfile = loadSliderProfile( profileFile );
        } else {
            LOGGER.warning( "Slider profile file does not exist: " + profileFile.getAbsolutePath() );
        }
    }

    int synchronizationInterval;
    String syncString = (String)properties.get( "com.calmelio.ctm.slider.synchronization.interval" );
    try {
        // parseInt also throws NumberFormatException for a missing (null) value, so a missing
        // property lands in this catch as well. For example, "abc" or no value gives 60, "-5"
        // gives 60 through the check below, and "30" gives 30 seconds.
        synchronizationInterval = Integer.parseInt( syncString );
    } catch( NumberFormatException e ) {
        LOGGER.log( Level.WARNING, "Synchronization interval is not an integer, defaulting to " +
                DEFAULT_SYNCHRONIZATION_INTERVAL + ", value: " + syncString, e );
        synchronizationInterval = DEFAULT_SYNCHRONIZATION_INTERVAL;
    }
    if ( synchronizationInterval <= 0 ) {
        LOGGER.warning( "Synchronization interval cannot be less than or equal to 0, " +
                "defaulting to " + DEFAULT_SYNCHRONIZATION_INTERVAL + ", " +
                "value: " + synchronizationInterval );
        synchronizationInterval = DEFAULT_SYNCHRONIZATION_INTERVAL;
    }

    // Saved sessions must be in the map before the first resync. Otherwise every session the
    // server reports would look unknown, and resync would stop it and delete its directory.
    loadSlideSessions( baseDir, sessionMap );
    resyncWithServer();

    // Each connection object gets the reconnect listener only once. After a reconnect, the
    // listener triggers a full resync that also stops STARTING sessions the server does not
    // report.
    if ( connection != listenedConnection ) {
        connection.addCSConnectionListener( new CSConnectionListener() {

            @Override
            public void reconnected() {
                resyncWithServer();
            }

        } );
        listenedConnection = connection;
    }

    // The periodic task resyncs with keepStarting set, then sweeps orphaned conferences. Catching
    // Throwable matters, because scheduleWithFixedDelay cancels all later runs once a run throws.
    Runnable synchronizationThread = new Runnable() {

        @Override
        public void run() {
            try {
                resyncWithServer( true );
                reaper();
            } catch( Throwable t ) {
                LOGGER.log( Level.SEVERE, "Unexpected exception in the slider synchronization thread", t );
            }
        }

    };
    // The first run comes one full interval after init, and later runs start an interval after the
    // previous one ends, so runs never overlap.
    scheduler.scheduleWithFixedDelay( synchronizationThread, synchronizationInterval, synchronizationInterval, TimeUnit.SECONDS );

    initialized = true;
}
}

/**
 * Deletes server conferences whose name starts with "SLIDER" and whose numeric ID matches no
 * SliderSession in the map. These are conferences this manager created but no longer tracks. If
 * listing fails, the sweep is skipped and the failure is logged only when it was not a command
 * failure.
 */
protected void reaper() {
LOGGER.finest( getClass().getName() + ".reaper ENTER" );
String response;
try {
    response = sendCommand( TelnetCommands.confListQCmd() );
} catch( SliderException e ) {
    if ( !(e.getCause() instanceof CSCommandFailedException) ) {
        LOGGER.log( Level.SEVERE, "Error retrieving active slider sessions from the conference server", e );
    }
    response = null;
}

List<ConfInfo> confs;
if ( response != null ) {
    // The listing response is parsed into conference entries. A null response, from a failed
    // listing, becomes an empty list, so the loop below does nothing.
    confs = TelnetResponses.confQuery( response );
} else {
    confs = Collections.emptyList();
}
for( ConfInfo conf : confs ) {
    // Only names with the "SLIDER" prefix are considered, the same prefix createConference puts
    // before the meeting ID.
    if ( !conf.name.startsWith( "SLIDER" ) ) {
        continue;
    }

    int confID;
    try {
        confID = Integer.parseInt( conf.id );
    } catch ( NumberFormatException e ) {
        LOGGER.log( Level.WARNING, "Conference ID is not an int: " + conf.id, e );
        continue;
    }

    SliderSession session = null;
    for ( ISliderSession sliderSession : sessionMap.values() ) {
        if ( !(sliderSession instanceof SliderSession) ) {
            continue;
        }

        SliderSession tmp = (SliderSession)sliderSession;
        if ( confID == tmp.getConferenceID() ) {
            session = tmp;
            break;
        }
    }

    if ( session == null ) {
        try {
            sendCommand( TelnetCommands.confDeleteCmd( confID ) );
        } catch( SliderException e ) {
            // sendCommands wraps a CSCommandFailedException or CSConnectionException, and the
            // server's own CommandFailureException sits one level further down. This
            // unwrap-and-match pattern repeats in every cleanup path below.
            Throwable t = e.getCause();
            if ( t instanceof CSCommandFailedException || t instanceof CSConnectionException ) {
                t = t.getCause();
            }

            if ( t instanceof CommandFailureException ) {
                CommandFailureException cfe = (CommandFailureException)t;
                String err = cfe.getFirstError();
                // A delete that fails with the bad-conference-id error is skipped without logging.
                // Any other failure is logged and the sweep moves on to the next conference.
                if ( err != null && err.indexOf( "ERROR 65: bad conference id" ) != -1 ) {
                    continue;
                }
            }

            LOGGER.log( Level.SEVERE, "Error deleting the slider conference from the conference server", e );
            continue;
        }

        LOGGER.fine( "Reaped zombie slider conference with conference ID " + confID );
    }
}

LOGGER.finest( getClass().getName() + ".reaper RETURN" );
}

/**
 * Returns the file for one slide of a STARTED session, checking in turn the session, its state,
 * the slide count, the index, the slide entry and the file on disk. Every failure is logged and
 * thrown as a SliderException subtype.
 */
@Override
public File getSlide( String sliderSessionID, int index ) throws SliderException {
ISliderSession session = getSliderSession( sliderSessionID );

if ( session == null || session.getStatus() != ISliderSession.Status.STARTED ) {
    throw logException( new SliderSessionNotFoundException( "Slide session not found: " + sliderSessionID ) );
}

int slideCount = session.getSlideCount();
if ( slideCount == 0 ) {
    throw logException( new InvalidSlideException( "There are no slides for this session" ) );
}

ISlide slide;
try {
    slide = session.getSlide( index );
} catch( IndexOutOfBoundsException e ) {
    throw logException( new InvalidSlideException( "Slide outside range 0-" + ( slideCount - 1 ) + ": " + index, e ) );
}

if ( slide == null ) {
    throw logException( new InvalidSlideException( "Slide missing at index: " + index ) );
}

// get the location
File slideFile = new File( ( (SliderSession)session ).getLocation() + File.separatorChar + slide.getFileName() );

if ( !slideFile.exists() ) {
    throw logException( new InvalidSlideException( "Slide file not found: " + slideFile.getAbsolutePath() ) );
}

return slideFile;
}

@Override
public ISliderSession getSliderSession( String sliderSessionID ) throws SliderException {
if ( sliderSessionID == null ) {
    throw logException( new SliderException( "Slider session ID cannot be null" ) );
}

ISliderSession session = sessionMap.get( sliderSessionID );
if ( session == null ) {
    throw logException( new SliderSessionNotFoundException( "No slider session with ID: " + sliderSessionID ) );
}

return session;
}

@Override
public ISliderSession[] getSliderSessions() {
// Returns a snapshot array. Later map changes do not affect it.
return sessionMap.values().toArray( new ISliderSession[ 0 ] );
}

@Override
public void deleteSlideSet( String sliderSessionID ) throws SliderException {
if ( sliderSessionID == null ) {
    throw logException( new SliderException( "Slider session ID cannot be null" ) );
}

ISliderSession session = sessionMap.get( sliderSessionID );
if ( session == null ) {
    return;
}

deleteSlideSet( session );
}

/**
 * Sessions that are not running (not STARTING or STARTED) are removed right away: files deleted,
 * map entry dropped, listener told. A running session is marked DELETING, saved and stopped
 * instead. The stop ends in sliderSessionStopped, which sees DELETING and calls back in here,
 * where the first branch finishes the removal.
 */
private synchronized void deleteSlideSet( ISliderSession sliderSession ) throws SliderException {
if ( !(sliderSession instanceof SliderSession) ) {
    return;
}

SliderSession session = (SliderSession)sliderSession;

if ( !( ( session.getStatus() == ISliderSession.Status.STARTING ) || ( session.getStatus() == ISliderSession.Status.STARTED ) ) ) {
    String location = session.getLocation();

    if ( !deleteFiles( location ) ) {
        LOGGER.warning( "Unable to delete all files: " + location );
    }

    // The two-argument remove drops the entry only if the ID still maps to this same session
    // object.
    sessionMap.remove( session.getID(), session );

    eventListenerLock.readLock().lock();
    try {
        if ( eventListener != null ) {
            eventListener.onSliderSetDeleted( sliderSession );
        }
    } finally {
        eventListenerLock.readLock().unlock();
    }
} else {
    // the session is in one of the started states so perform the stop while setting the status to DELETING
    synchronized( session ) {
        // DELETING is saved to disk before stopping. If the process restarts before the stop
        // completes, the reloaded session is still deleted by the next resync.
        session.setStatus( ISliderSession.Status.DELETING );
        try {
            saveSliderSession( session );
        } catch( SliderException e ) {
            LOGGER.log( Level.SEVERE, "Unable to save slider session: " + sliderSession.getID(), e );
        }
    }
    stopSliderSession( session );
}
}

@Override
public void removeSliderEventListener( ISliderEventListener listener ) {
eventListenerLock.writeLock().lock();
try {
    // Clears the listener only if it is the one passed in, so an older listener cannot unregister
    // its replacement.
    if ( eventListener == listener ) {
        eventListener = null;
    }
} finally {
    eventListenerLock.writeLock().unlock();
}
}

@Override
public void setSliderEventListener( ISliderEventListener listener ) {
eventListenerLock.writeLock().lock();
try {
    eventListener = listener;
} finally {
    eventListenerLock.writeLock().unlock();
}
}

@Override
public synchronized ISliderSession startSliderSession( String meetingID, char[] meetingPIN, String presenterID ) throws SliderException {
for ( ISliderSession sliderSession : sessionMap.values() ) {
    if ( !meetingID.equals( sliderSession.getMeetingID() ) ) {
        continue;
    }

    // Any session for the same meeting that is still live (STARTING, STARTED or UNKNOWN) blocks a
    // new start. Sessions that are stopping, stopped or being deleted do not.
    switch ( sliderSession.getStatus() ) {
        case STOPPING:
        case STOPPED:
        case DELETING:
            continue;
        default:
            throw logException( new SliderSessionAlreadyInProgressException( "A slider session is already in progress for meeting: " + meetingID ) );
    }
}

try {
    // The connection is checked before any directory or conference is created, so a dead
    // connection leaves nothing behind.
    connection.ensureConnection( SliderException.class );
} catch( SliderException e ) {
    throw logException( e );
}

long meetingTimestamp = System.currentTimeMillis();
long presenterTimestamp = System.currentTimeMillis();
// For example, baseDir "/srv/dss/slides", meeting "123", presenter "p1" and times 1000 and 1001
// give "/srv/dss/slides/123_1000/p1_1001". deleteFiles later removes this directory and tries its
// parent, the meeting directory.
String slideDir = baseDir +
    File.separatorChar +
    meetingID +
    '_' +
    meetingTimestamp +
    File.separatorChar +
    presenterID +
    '_' +
    presenterTimestamp;

File folder = new File( slideDir );

if ( folder.exists() ) {
    throw logException( new SliderException( "Slide directory already exists: " + slideDir ) );
}

if ( !folder.mkdirs() ) {
    throw logException( new SliderException( "Unable to create slider directory: " + slideDir ) );
}

SliderSession session = new SliderSession();

// The session starts as STARTING. It becomes STARTED only when the server's recording-started
// event arrives, or when resync finds it on the server.
session.setStatus( ISliderSession.Status.STARTING );
session.setMeetingID( meetingID );
session.setMeetingTimestamp( meetingTimestamp );
session.setPresenterID( presenterID );
session.setPresenterTimestamp( presenterTimestamp );
session.setLocation( slideDir );
session.setID( generateSessionID() );

// -1 marks that no conference exists yet, so the catch below deletes a conference only if
// createConference succeeded.
int conferenceID = -1;

try {
    conferenceID = createConference( meetingID );
    session.setConferenceID( conferenceID );

    saveSliderSession( session );
} catch( SliderException e ) {
    if ( conferenceID != -1 ) {
        try {
            sendCommand( TelnetCommands.confDeleteCmd( conferenceID ) );
        } catch( SliderException deleteException ) {
            // A failed cleanup delete is logged unless it is the bad-conference-id error. Either
            // way, the original failure from creation or saving is what gets thrown.
            SliderException reportedException = deleteException;

            Throwable t = reportedException.getCause();
            if ( t instanceof CSCommandFailedException || t instanceof CSConnectionException ) {
                t = t.getCause();
            }

            if ( t instanceof CommandFailureException ) {
                CommandFailureException cfe = (CommandFailureException)t;
                String err = cfe.getFirstError();
                if ( err != null && err.indexOf( "ERROR 65: bad conference id" ) != -1 ) {
                    reportedException = null;
                }
            }

            if ( reportedException != null ) {
                logException( reportedException );
            }
        }
    }

    throw logException( e );
}

// If the generated ID already exists, the new conference is deleted and the start is rejected. The
// existing session under that ID is left untouched.
if( sessionMap.putIfAbsent( session.getID(), session ) != null ) {
    // this should really never happen because session IDs are unique
    try {
        sendCommand( TelnetCommands.confDeleteCmd( conferenceID ) );
    } catch( SliderException e ) {
        SliderException reportedException = e;

        Throwable t = reportedException.getCause();
        if ( t instanceof CSCommandFailedException || t instanceof CSConnectionException ) {
            t = t.getCause();
        }

        if ( t instanceof CommandFailureException ) {
            CommandFailureException cfe = (CommandFailureException)t;
            String err = cfe.getFirstError();
            if ( err != null && err.indexOf( "ERROR 65: bad conference id" ) != -1 ) {
                reportedException = null;
            }
        }

        if ( reportedException != null ) {
            logException( reportedException );
        }
    }

    throw logException( new SliderSessionAlreadyInProgressException( "Session already started with session ID: " + session.getID() ) );
}

try {
    callGateway( meetingID, meetingPIN, conferenceID );
} catch( SliderException e ) {
    // callGateway has already deleted the conference on failure. deleteSlideSet then sees
    // STARTING, marks the session DELETING and stops it. The stop tolerates the missing
    // conference, and sliderSessionStopped completes the removal of files and the map entry.
    deleteSlideSet( session );
    throw logException( e );
}

return session;
}

private String generateSessionID() {
UUID sessionID = UUID.randomUUID();
return sessionID.toString();
}

/**
 * Keeps trying IDs from currentConfID until the add command succeeds, naming the conference
 * "SLIDER" plus the meeting ID. Any error other than the bad-conference-id one is rethrown
 * unchanged.
 */
private int createConference( String meetingID ) throws SliderException {
int confID = currentConfID.nextID();

// this loop will always halt when a number is found with no associated conference, or
// a SliderException is caught that is not a "bad conference ID" error type...
while ( true ) {
    try {
        sendCommand( TelnetCommands.confAddCmd( confID, "SLIDER" + meetingID, true ) );
        break;
    } catch( SliderException e ) {
        Throwable t = e.getCause();
        if ( t instanceof CSCommandFailedException || t instanceof CSConnectionException ) {
            t = t.getCause();
        }

        if ( t instanceof CommandFailureException ) {
            CommandFailureException cfe = (CommandFailureException)t;
            String err = cfe.getFirstError();
            if ( err != null && err.indexOf( "ERROR 65: bad conference id" ) != -1 ) {
                // the conference ID exists on this server; iterate through the conference
                // IDs until the next available one is found
                confID = currentConfID.nextID();
                continue;
            }
        }

        throw e;
    }
}

return confID;
}

/**
 * First sends the conference setup commands as one batch: protocol, people-and-content, an
 * optional content rate, then turning the conference on. It then reads the codecs and MCU address
 * from the current config, builds the dial destination and sends the gateway call. On any
 * Throwable the conference is deleted and the error rethrown as a SliderException.
 */
private void callGateway( String meetingID, char[] meetingPIN, int localConfID ) throws SliderException {
try {
    List<String> commands = new ArrayList<String>( 4 );

    commands.add( TelnetCommands.h323Cmd( localConfID, true ) );
    commands.add( TelnetCommands.peopleAndContentCmd( localConfID, true ) );

    String callRate = magicPortRate != null ? magicPortRate : null;

    if ( callRate != null ) {
        commands.add( TelnetCommands.contentRatesCmd( localConfID, callRate ) );
    }

    commands.add( TelnetCommands.confOnCmd( localConfID ) );

    sendCommands( commands );

    String[] contentCodecs;
    String mcuAddress;
    // The config is read once under the read lock and copied into locals. setSliderConfig must
    // have supplied a config before any session starts, because it is dereferenced here.
    configReadLock.lock();
    try {
        contentCodecs = sliderConfig.getContentCodecs();
        mcuAddress = sliderConfig.getMCUAddress();
    } finally {
        configReadLock.unlock();
    }

    int confID = localConfID;

    // For example, meeting "123", PIN "45", the default delimiter and MCU address "mcu" give
    // "mcu,TEL:123***45". Without a PIN or MCU address it is just "TEL:123".
    StringBuilder sb = new StringBuilder( "TEL:" );
    sb.append( meetingID );
    if ( meetingPIN != null ) {
        sb.append( pinDelimiter );
        sb.append( meetingPIN );
    }

    if ( mcuAddress != null ) {
        sb.insert( 0, ',' );
        sb.insert( 0, mcuAddress );
    }
    String destination = sb.toString();

    sb = new StringBuilder();
    // The codecs are joined with a space after each one. For example, {"A","B"} gives "A B ", and
    // an empty array gives "".
    for ( String contentCodec : contentCodecs ) {
        sb.append( contentCodec );
        sb.append( ' ' );

    }
    String contentCodec = sb.toString();

    String clientType = "slider";
    // The PIN is sent both inside the destination and as its own argument. The call rate, possibly
    // null, is passed in two argument positions.
    String responseString = sendCommand( TelnetCommands.callGatewayCmd( confID,
                                                                        destination,
                                                                        meetingPIN != null ? new String( meetingPIN ) : null,
                                                                        null,
                                                                        "711U.64K",
                                                                        "H264.L21",
                                                                        contentCodec,
                                                                        callRate,
                                                                        localBindAddress,
                                                                        null,
                                                                        true,
                                                                        false,
                                                                        clientType,
                                                                        false,
                                                                        callRate,
                                                                        null
                                                                        ) );
    try {
        // The gateway command can return an error text in its response instead of throwing, so the
        // response is checked explicitly.
        TelnetResponses.checkForErrors( Collections.singletonList( responseString ) );
    } catch( CommandFailureException e ) {
        throw mapException( e, "call-gateway" );
    }
} catch( Throwable t ) {
    try {
        sendCommand( TelnetCommands.confDeleteCmd( localConfID ) );
    } catch( SliderException e ) {
        SliderException reportedException = e;

        Throwable t1 = reportedException.getCause();
        if ( t1 instanceof CSCommandFailedException || t1 instanceof CSConnectionException ) {
            t1 = t1.getCause();
        }

        if ( t1 instanceof CommandFailureException ) {
            CommandFailureException cfe = (CommandFailureException)t1;
            String err = cfe.getFirstError();
            if ( err != null && err.indexOf( "ERROR 65: bad conference id" ) != -1 ) {
                reportedException = null;
            }
        }

        if ( reportedException != null ) {
            logException( reportedException );
        }
    }

    // SliderExceptions pass through as they are. Anything else, including runtime errors, is
    // wrapped, so callers see only SliderException.
    if ( t instanceof SliderException ) {
        throw (SliderException)t;
    } else {
        throw new SliderException( "Unexpected error", t );
    }
}
}

@Override
public void stopSliderSession( String sliderSessionID ) throws SliderException {
if ( sliderSessionID == null ) {
    throw logException( new SliderException( "Slider session ID cannot be null" ) );
}

ISliderSession session = sessionMap.get( sliderSessionID );
if ( session == null ) {
    return;
}

stopSliderSession( session );
}

/**
 * Stops a STARTED or DELETING session. STOPPED returns at once, and any other status only logs a
 * warning. A non-DELETING session is first saved as STOPPING, then the stop and conference-delete
 * commands are sent together. The finally block always runs sliderSessionStopped, so local state
 * moves on even when the server commands fail.
 */
private synchronized void stopSliderSession( ISliderSession sliderSession ) throws SliderException {
Status status = sliderSession.getStatus();

if ( status == Status.STOPPED ) {
    // do nothing because the session has already been stopped
    return;
}

try {
    // The connection check comes before the status check, so a dead connection throws even for a
    // session that would only have been warned about.
    connection.ensureConnection( SliderException.class );
} catch( SliderException e ) {
    throw logException( e );
}

if ( status != Status.STARTED && status != Status.DELETING ) {
    LOGGER.warning( "Cannot stop the slider session \"" + sliderSession.getID() + "\", status is not STARTED (status=" + status.toString() + ')' );
    return;
}

if ( !(sliderSession instanceof SliderSession) ) {
    return;
}

SliderSession session = (SliderSession)sliderSession;

// DELETING is kept rather than overwritten with STOPPING, so that sliderSessionStopped later still
// sees DELETING and removes the files.
if ( session.getStatus() != Status.DELETING ) {
    synchronized( session ) {
        session.setStatus( Status.STOPPING );
        try {
            saveSliderSession( session );
        } catch( SliderException e ) {
            LOGGER.log( Level.SEVERE, "Unable to save slider session: " + sliderSession.getID(), e );
        }
    }
}

try {
    int confID = session.getConferenceID();
    String location = session.getLocation();

    List<String> commands = Arrays.asList(
        TelnetCommands.stopSliderSessionCmd( confID, location ),
        TelnetCommands.confDeleteCmd( confID )
    );

    sendCommands( commands );
} catch( SliderException e ) {
    SliderException reportedException = e;

    Throwable t = reportedException.getCause();
    if ( t instanceof CSCommandFailedException || t instanceof CSConnectionException ) {
        t = t.getCause();
    }

    if ( t instanceof CommandFailureException ) {
        CommandFailureException cfe = (CommandFailureException)t;
        String err = cfe.getFirstError();
        // A bad-conference-id error means the conference is already gone, so it is not thrown.
        // Other failures are thrown, but only after the finally block has marked the session
        // stopped.
        if ( err != null && err.indexOf( "ERROR 65: bad conference id" ) != -1 ) {
            reportedException = null;
        }
    }

    if ( reportedException != null ) {
        throw logException( reportedException );
    }
} finally {
    sliderSessionStopped( session, false );
}
}

@Override
public void setSliderConfig( ISliderConfig sliderConfig ) {
configWriteLock.lock();
try {
    this.sliderConfig = sliderConfig;
} finally {
    configWriteLock.unlock();
}
}

@Override
public ISliderConfig getSliderConfig() {
configReadLock.lock();
try {
    return sliderConfig;
} finally {
    configReadLock.unlock();
}
}

/**
 * Builds a new array on each call, so callers may change it without affecting later calls.
 */
public int[] getEventCategories() {
return new int[] {
    8,
    1024,
    4096
};
}

/**
 * Returns a new consumer on each call. Each event is handed to threadPool, so the thread
 * delivering events is not blocked by server commands. It also means handlers for the same session
 * can run at once, which is why session updates lock the session. threadPool is read when each
 * event arrives, so events must only be delivered between init and destroy.
 */
public ITelnetEventConsumer getEventConsumer() {
return new ITelnetEventConsumer() {

    public void onEventHandlerConnected() {
        // do nothing
    }

    public void onEventHandlerDisconnected( Throwable error ) {
        // do nothing
    }

    public void onEventReceived( final TelnetEvent event ) {
        threadPool.execute( new Runnable() {

            public void run() {
                // Each handled event ID maps to one handler method. Any other ID is dropped.
                switch( event.getID() ) {
                    case 4005:
                        handleClientMediaCapabilitiesEvent( event );
                        break;
                    case 11004:
                        handleCalloutStatusChangedEvent( event );
                        break;
                    case 13006:
                        handleVideoRecordingSliderFrameEvent( event );
                        break;
                    case 13008:
                        handleVideoRecordingStartedEvent( event );
                        break;
                    case 13010:
                        handleVideoRecordingStoppedEvent( event );
                        break;
                    default:
                        // nothing currently done for other event IDs
                }
            }
        } );
    }

};
}

/**
 * Only writes a debug line with the conference ID and negotiated content codec, and only for
 * events of the checked type. Session state is not touched.
 */
protected void handleClientMediaCapabilitiesEvent( TelnetEvent event ) {
Map<String, Object> parameters = event.getParameters();

if ( !"UC_SCOPIACASCADE".equals( parameters.get( "Type" ) ) ) {
    return;
}

// log the negotiated content codec for the specified conference
String contentCodec = (String)parameters.get( "Content" );
DebugHelper.writeDebugMessage( "[Slider] confID = " + (String)parameters.get( "ConfId" ) + " codec = " + ( null != contentCodec ? contentCodec : "unknown" ) );
}

/**
 * Finds the session whose conference ID matches the event's ConfId, then acts on Status.
 * "Connected" sends the start command with the profile options. "Failed" fails the session.
 * "Disconnected" fails a STARTING session but deletes a STARTED one. Events with no matching
 * session are ignored.
 */
protected void handleCalloutStatusChangedEvent( TelnetEvent event ) {
Map<String, Object> parameters = event.getParameters();

Object o = parameters.get( "ConfId" );
if ( !(o instanceof String) ) {
    return;
}

String confID = (String)o;

SliderSession session = null;
for ( ISliderSession sliderSession : sessionMap.values() ) {
    if ( !(sliderSession instanceof SliderSession) ) {
        continue;
    }

    SliderSession tmp = (SliderSession)sliderSession;
    // The comparison is on the decimal text, so ConfId "42" matches conference 42 but "042" does
    // not.
    if ( confID.equals( Integer.toString( tmp.getConferenceID() ) ) ) {
        session = tmp;
        break;
    }
}

o = parameters.get( "Status" );
if ( o instanceof String ) {
    String statusString = (String)o;

    if ( "Connected".equals( statusString ) ) {
        if ( session != null ) {
            // After this command the session stays STARTING. It turns STARTED only through the
            // recording-started event.
            String startSliderSessionCommand = TelnetCommands.startSliderSessionCmd( session.getConferenceID(), session.getLocation(), sliderProfile != null ? sliderProfile.getOptionMap() : null );
            try {
                sendCommand( startSliderSessionCommand );
            } catch( SliderException e ) {
                sliderSessionFailed( session, confID, e );
            } catch( Throwable t ) {
                LOGGER.log( Level.SEVERE, "An unknown error has occurred while starting the recording: " + session.getID(), t );
            }
        }
    } else if ( "Failed".equals( statusString ) ) {
        if ( session != null ) {
            o = parameters.get( "Reason" );

            String reason = o instanceof String ? (String)o : null;

            o = parameters.get( "Mode" );
            String mode = o instanceof String ? (String)o : null;

            LOGGER.warning( "Call gateway failed, Mode: " + mode + ", Reason: " + reason );

            // getCallStatus stores the event's Reason as details and its Mode as the disconnect
            // reason. ConferenceHelper then turns that status into the error passed to the
            // listener.
            ConferenceException e = ConferenceHelper.composeError( session.getMeetingID(), getCallStatus( State.Failed, mode, reason ) );
            sliderSessionFailed( session, confID, new SliderException( "Slider session failed: " + e.getMessage(), e ) );
        }
    } else if ( "Disconnected".equals( statusString ) ) {
        if ( session != null ) {
            o = parameters.get( "Reason" );

            String reason = o instanceof String ? (String)o : null;

            switch( session.getStatus() ) {
                case STARTING:
                    o = parameters.get( "Mode" );
                    String mode = o instanceof String ? (String)o : null;

                    LOGGER.warning( "Call gateway disconnected, Mode: " + mode + ", Reason: " + reason );

                    ConferenceException ce = ConferenceHelper.composeError( session.getMeetingID(), getCallStatus( State.Disconnected, mode, reason ) );
                    sliderSessionFailed( session, confID, new SliderException( "Slider session disconnected: " + ce.getMessage(), ce ) );
                    break;
                case STARTED:
                    try {
                        // A disconnect of a running recording is handled as a delete.
                        // deleteSlideSet marks the session DELETING and stops it, and the stop
                        // path removes its files.
                        deleteSlideSet( session );
                    } catch( SliderException e ) {
                        LOGGER.log( Level.WARNING, "Unable to access the recorded meeting", e );
                    } catch( Throwable t ) {
                        LOGGER.log( Level.SEVERE, "An unknown error has occurred while stopping the recording: " + session.getID(), t );
                    }
                    break;
                default:
                    // nothing to do
            }
        }
    }
}
}

private ICallStatus getCallStatus( State state, String mode, String reason ) {
CallStatus status = new CallStatus( state );
status.setDetails( reason );
status.setDisconnectReason( mode );

return status;
}

/**
 * Slide-error events are only logged. Otherwise Data carries the server session ID set by the
 * recording-started event, and FileName names the new slide in the session directory. The slide
 * gets the index parsed from that name and the file's modification time, which File.lastModified
 * returns as 0 if the file is absent.
 */
protected void handleVideoRecordingSliderFrameEvent( TelnetEvent event ) {
Map<String, Object> parameters = event.getParameters();

if ( "Video Recording Slider Error".equals( event.getMessage() ) ) {
    // this is a failure notification
    LOGGER.warning( getLogEventMessage( "Slide generation failed", parameters ) );
    return;
}

Object o = parameters.get( "Data" );
if ( !(o instanceof String) ) {
    LOGGER.warning( getLogEventMessage( "The \"Data\" parameter is not a String.", parameters ) );
    return;
}

String csSessionID = (String)o;

o = parameters.get( "FileName" );
if ( !(o instanceof String) ) {
    LOGGER.warning( getLogEventMessage( "The \"FileName\" parameter is not a String.", parameters ) );
    return;
}

String slideFile = (String)o;

SliderSession session = null;
for ( ISliderSession sliderSession : sessionMap.values() ) {
    if ( !(sliderSession instanceof SliderSession) ) {
        continue;
    }

    SliderSession ss = (SliderSession)sliderSession;
    if ( csSessionID.equals( ss.getConferenceSessionID() ) ) {
        session = ss;
        break;
    }
}

if ( session == null ) {
    LOGGER.severe( getLogEventMessage( "A slider session was not found for this event.", parameters ) );
    return;
}

// An index of -1 from an unparsable name is passed along, and sliderSessionNewSlide then drops the
// slide.
int index = getIndexFromFile( slideFile );
File f = new File( session.getLocation() + File.separatorChar + slideFile );
ISlide s = new Slide( index, slideFile, f.lastModified() );

sliderSessionNewSlide( session, s );
}

/**
 * Matches the session by conference ID, records the server's session ID and marks the session
 * STARTED. That ID is how later slide and stop events find the session. A reported path that
 * differs from the stored one, ignoring case, is only warned about.
 */
protected void handleVideoRecordingStartedEvent( TelnetEvent event ) {
Map<String, Object> parameters = event.getParameters();

Object o = parameters.get( "ConfId" );
if ( !(o instanceof String) ) {
    LOGGER.warning( getLogEventMessage( "The \"ConfId\" parameter is not a String.", parameters ) );
    return;
}

String confID = (String)o;

o = parameters.get( "Data" );
if ( !(o instanceof String) ) {
    LOGGER.warning( getLogEventMessage( "The \"Data\" parameter is not a String.", parameters ) );
    return;
}

String csSessionID = (String)o;

o = parameters.get( "Filename" );
if ( !(o instanceof String) ) {
    LOGGER.warning( getLogEventMessage( "The \"Filename\" parameter is not a String.", parameters ) );
    return;
}

String path = (String)o;

SliderSession session = null;
for ( ISliderSession sliderSession : sessionMap.values() ) {
    if ( !(sliderSession instanceof SliderSession) ) {
        continue;
    }

    SliderSession tmp = (SliderSession)sliderSession;
    if ( confID.equals( Integer.toString( tmp.getConferenceID() ) ) ) {
        session = tmp;
        break;
    }
}

if ( session == null ) {
    LOGGER.warning( getLogEventMessage( "A slider session was not found for this event.", parameters ) );
    return;
}

if ( !path.equalsIgnoreCase( session.getLocation() ) ) {
    LOGGER.warning( getLogEventMessage( "The path parameter does not match the stored path, slides may not be found." +
            " [Stored path:  " + session.getLocation() + ']', parameters ) );
}

sliderSessionStarted( session, csSessionID );
}

/**
 * Matches the session by the server session ID in Data and finishes the stop with cleanup, which
 * also deletes the conference if it still exists. A path mismatch is only logged.
 */
protected void handleVideoRecordingStoppedEvent( TelnetEvent event ) {
Map<String, Object> parameters = event.getParameters();

Object o = parameters.get( "Data" );
if ( !(o instanceof String) ) {
    LOGGER.warning( getLogEventMessage( "The \"Data\" parameter is not a String.", parameters ) );
    return;
}

String csSessionID = (String)o;

o = parameters.get( "Filename" );
if ( !(o instanceof String ) ) {
    LOGGER.warning( getLogEventMessage( "The \"Filename\" parameter is not a String.", parameters ) );
    return;
}

String path = (String)o;

SliderSession session = null;
for ( ISliderSession sliderSession : sessionMap.values() ) {
    if ( !(sliderSession instanceof SliderSession) ) {
        continue;
    }

    SliderSession ss = (SliderSession)sliderSession;
    if ( csSessionID.equals( ss.getConferenceSessionID() ) ) {
        session = ss;
        break;
    }
}

if ( session == null ) {
    LOGGER.warning( getLogEventMessage( "A slider session was not found for this event.", parameters ) );
    return;
}

if ( !path.equalsIgnoreCase( session.getLocation() ) ) {
    LOGGER.warning( getLogEventMessage( "The path parameter does not match the stored path." +
            " [Stored path:  " + session.getLocation() + ']', parameters ) );
}

sliderSessionStopped( session, true /*cleanup*/ );
}

/**
 * Slides are accepted only while the session is STARTED, so slides arriving after a stop began are
 * ignored. The slide is stored at its own index and the whole session file is rewritten inside the
 * session lock. The listener is called after the lock is released.
 */
private void sliderSessionNewSlide( SliderSession sliderSession, ISlide slide ) {
int index = slide.getIndex();

if ( index == -1 ) {
    return;
}

synchronized( sliderSession ) {
    if ( sliderSession.getStatus() != ISliderSession.Status.STARTED ) {
        LOGGER.warning( "Received a slide for a session that is not STARTED, ignoring. Status: " + sliderSession.getStatus() );
        return;
    }

    sliderSession.setSlide( slide, index );

    try {
        saveSliderSession( sliderSession );
    } catch( SliderException e ) {
        LOGGER.log( Level.SEVERE, "Unable to save slider session: " + sliderSession.getID(), e );
    }
}

eventListenerLock.readLock().lock();
try {
    if ( eventListener != null ) {
        eventListener.onNewSlide( sliderSession );
    }
} finally {
    eventListenerLock.readLock().unlock();
}
}

/**
 * Appends every event parameter as key=value;. For example, "msg" with {a=1} gives "msg [Event:
 * a=1;]", while null or empty parameters leave the message unchanged.
 */
private String getLogEventMessage( String message, Map<String, Object> parameters ) {
StringBuilder sb = new StringBuilder( message );

if ( parameters != null && !parameters.isEmpty() ) {
    sb.append( " [Event: " );
    for ( String key : parameters.keySet() ) {
        sb.append( key + '=' + parameters.get( key ) + ';' );
    }
    sb.append( ']' );
}

return sb.toString();
}

/**
 * The index is the text between the last '_' (or the start of the name) and the last '.'. For
 * example, "slide_12.jpg" gives 12 and "12.jpg" gives 12. "a.b_c" gives -1 because the '_' comes
 * after the '.', and "noext" and "slide_x.jpg" also give -1.
 */
private int getIndexFromFile( String fileName ) {
int extensionIndex = fileName.lastIndexOf( '.' );

if ( extensionIndex == -1 ) {
    LOGGER.fine( "File name does not contain an extension: " + fileName );
    return -1;
}

int prefixIndex = fileName.lastIndexOf( '_' );
if ( ( prefixIndex != -1 ) && ( prefixIndex > extensionIndex ) ) {
    LOGGER.fine( "The prefix index \"" + prefixIndex + "\" is greater than the extension index \"" + extensionIndex + "\"" );
    return -1;
}

String indexString = fileName.substring( prefixIndex == -1 ? 0 : prefixIndex + 1, extensionIndex );
try {
    return Integer.parseInt( indexString );
} catch( NumberFormatException e ) {
    LOGGER.log( Level.FINE, "File name does not contain a valid index: " + fileName, e );
    return -1;
}
}

/**
 * Sets the server session ID and STARTED together under the session lock, so event handlers
 * matching on that ID never see one without the other. The listener is told afterwards, outside
 * the lock.
 */
private void sliderSessionStarted( SliderSession sliderSession, String csSessionID ) {
synchronized( sliderSession ) {
    sliderSession.setConferenceSessionID( csSessionID );
    sliderSession.setStatus( ISliderSession.Status.STARTED );

    try {
        saveSliderSession( sliderSession );
    } catch( SliderException e ) {
        LOGGER.log( Level.SEVERE, "Unable to save slider session: " + sliderSession.getID(), e );
    }
}

eventListenerLock.readLock().lock();
try {
    if ( eventListener != null ) {
        eventListener.onSliderSessionStarted( sliderSession );
    }
} finally {
    eventListenerLock.readLock().unlock();
}
}

/**
 * A session that is not DELETING is saved as STOPPED, and the listener is told in both cases. With
 * cleanup, the conference is queried and deleted only if its name still starts with "SLIDER".
 * Finally, a DELETING session goes to deleteSlideSet, which removes its files and map entry
 * because DELETING is not a running state.
 */
private void sliderSessionStopped( SliderSession sliderSession, boolean cleanup ) {
try {
    if( sliderSession.getStatus() != ISliderSession.Status.DELETING ) {
        synchronized( sliderSession ) {
            sliderSession.setStatus( ISliderSession.Status.STOPPED );

            try {
                saveSliderSession( sliderSession );
            } catch( SliderException e ) {
                LOGGER.log( Level.SEVERE, "Unable to save slider session: " + sliderSession.getID(), e );
            }
        }
    }

    eventListenerLock.readLock().lock();
    try {
        if ( eventListener != null ) {
            eventListener.onSliderSessionStopped( sliderSession );
        }
    } finally {
        eventListenerLock.readLock().unlock();
    }
} finally {
    if ( cleanup ) {
        int confID = sliderSession.getConferenceID();

        try {
            List<ConfInfo> results = TelnetResponses.confQuery( sendCommand( TelnetCommands.confQCmd( confID ) ) );
            // The name check keeps cleanup from deleting a conference that now carries this ID but
            // was not created for slides.
            if ( results != null && results.size() > 0 ) {
                ConfInfo info = results.get( 0 );

                if ( info.name != null && info.name.startsWith( "SLIDER" ) ) {
                    sendCommand( TelnetCommands.confDeleteCmd( confID ) );
                }
            }
        } catch( SliderException e ) {
            SliderException reportedException = e;

            Throwable t = reportedException.getCause();
            if ( t instanceof CSCommandFailedException || t instanceof CSConnectionException ) {
                t = t.getCause();
            }

            if ( t instanceof CommandFailureException ) {
                CommandFailureException cfe = (CommandFailureException)t;
                String err = cfe.getFirstError();
                if ( err != null && err.indexOf( "ERROR 65: bad conference id" ) != -1 ) {
                    reportedException = null;
                }
            }

            if ( reportedException != null ) {
                LOGGER.log( Level.WARNING, "The conference could not be deleted: " + confID, reportedException );
            }
        } catch( Throwable t ) {
            LOGGER.log( Level.SEVERE, "An unknown error has occurred while deleting the conference: " + confID, t );
        }
    }
}

if( sliderSession.getStatus() == ISliderSession.Status.DELETING ) {
    try {
        deleteSlideSet( sliderSession );
    } catch( SliderException e ) {
        LOGGER.log( Level.WARNING, "The slider session could not be deleted: " + sliderSession.getLocation(), e );
    }
}
}

/**
 * Deletes the conference whose text ID came from the event, then deletes the session directory.
 * The session leaves the map only if every file, the directory and its parent were deleted. Its
 * status is not changed. The listener always receives the supplied exception, whatever the cleanup
 * did.
 */
private void sliderSessionFailed( ISliderSession sliderSession, String confID, SliderException exception ) {
try {
    sendCommand( TelnetCommands.confDeleteCmd( Integer.parseInt( confID ) ) );
} catch( SliderException e ) {
    SliderException reportedException = e;

    Throwable t = reportedException.getCause();
    if ( t instanceof CSCommandFailedException || t instanceof CSConnectionException ) {
        t = t.getCause();
    }

    if ( t instanceof CommandFailureException ) {
        CommandFailureException cfe = (CommandFailureException)t;
        String err = cfe.getFirstError();
        if ( err != null && err.indexOf( "ERROR 65: bad conference id" ) != -1 ) {
            reportedException = null;
        }
    }

    if ( reportedException != null ) {
        LOGGER.log( Level.WARNING, "The conference could not be deleted: " + confID, reportedException );
    }
} catch ( NumberFormatException e ) {
    LOGGER.log( Level.WARNING, "Conference ID is not a number: " + confID, e );
} catch( Throwable t ) {
    LOGGER.log( Level.SEVERE, "An unknown error has occurred while deleting the conference: " + confID, t );
} finally {
    String location = ( (SliderSession)sliderSession ).getLocation();
    if ( deleteFiles( location ) ) {
        sessionMap.remove( sliderSession.getID(), sliderSession );
    }

    eventListenerLock.readLock().lock();
    try {
        if ( eventListener != null ) {
            eventListener.onSliderSessionFailed( sliderSession, exception );
        }
    } finally {
        eventListenerLock.readLock().unlock();
    }
}
}

/**
 * Deletes the files directly inside the session directory, then the directory, then its parent
 * meeting directory. Anything that cannot be deleted is scheduled for deleteOnExit and makes the
 * result false. Subdirectories are not descended into, and a non-empty parent fails the way any
 * File.delete on a non-empty directory does. A path that does not exist counts as success.
 */
private boolean deleteFiles( String path ) {
File dir = new File( path );
if ( dir.exists() ) {
    File parent = dir.getParentFile();
    File[] files = dir.listFiles();
    boolean success = true;

    if( files != null && files.length > 0 ) {
        for( File f : files ) {
            if( !f.delete() ) {
                LOGGER.warning( "Unable to delete " + f.getAbsolutePath() + ". Scheduling to delete on exit..." );
                success = false;
                f.deleteOnExit();
            }
        }
    }

    if( !dir.delete() ) {
        LOGGER.warning( "Unable to delete " + dir.getAbsolutePath() + ". Scheduling to delete on exit..." );
        success = false;
        dir.deleteOnExit();
    }

    // The parent is the meeting-level directory from startSliderSession's layout. For example, for
    // ".../123_1000/p1_1001" it is ".../123_1000".
    if( !parent.delete() ) {
        LOGGER.warning( "Unable to delete " + parent.getAbsolutePath() + ". Scheduling to delete on exit..." );
        success = false;
        parent.deleteOnExit();
    }

    return success;
}

return true;
}

/**
 * Walks baseDirectory/meeting/presenter and loads one session per presenter directory from its
 * first ".xml" file, in whatever order listFiles returns. Presenter directories with no XML are
 * deleted. If two files share an ID, putIfAbsent keeps whichever was loaded first.
 */
protected void loadSlideSessions( String baseDirectory, ConcurrentHashMap<String, ISliderSession> sessions ) {
File base = new File( baseDirectory );
File[] meetings = base.listFiles();

if ( meetings == null ) {
    return;
}

for( File meeting : meetings ) {
    File[] presenters = meeting.listFiles();

    // Empty meeting directories are deleted here. So is any plain file directly under the base
    // directory, because listFiles returns null for it.
    if( presenters == null || presenters.length == 0 ) {
        if( !meeting.delete() ) {
            meeting.deleteOnExit();
        }
        continue;
    }

    for( File presenter : presenters ) {
        File[] xml = presenter.listFiles( new FilenameFilter() {

            @Override
            public boolean accept( File dir, String name ) {
                return name.endsWith( ".xml" );
            }

        } );

        if( xml != null && xml.length > 0 ) {
            ISliderSession session = loadSliderSession( xml[0] );
            if( session != null ) {
                sessions.putIfAbsent( session.getID(), session );
            }
        } else {
            deleteFiles( presenter.getPath() );
        }
    }
}
}

/**
 * Rebuilds a session from the layout saveSliderSession writes. The location is the XML file's own
 * directory rather than a stored value. A missing or unknown status becomes UNKNOWN and bad
 * timestamps become 0. Parser or I/O errors are logged and return null, so that file is skipped.
 */
private ISliderSession loadSliderSession( File xml ) {
DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();

try {
    // reject DOCTYPE declarations to prevent external entity resolution
    f.setFeature( "http://apache.org/xml/features/disallow-doctype-decl", true );
    DocumentBuilder builder = f.newDocumentBuilder();
    Document document = builder.parse( xml );
    Element e = document.getDocumentElement();

    String name = e.getNodeName();

    if ( !"sliderSession".equals( name ) ) {
        LOGGER.warning( "Invalid slider session XML: " + xml.getAbsolutePath() );
        return null;
    }

    NamedNodeMap attributes = e.getAttributes();
    // A missing id attribute yields null from getAttribute, while an id with no text yields "".
    String id = getAttribute( attributes, "id" );

    SliderSession session = new SliderSession();
    session.setLocation( xml.getParent() );
    session.setID( id );
    String csSessionID = getAttribute( attributes, "csSessionID" );
    session.setConferenceSessionID( csSessionID );
    String statusString = getAttribute( attributes, "status" );
    Status status;

    if( statusString != null ) {
        try {
            status = Status.valueOf( statusString );
        } catch ( IllegalArgumentException iae ) {
            LOGGER.log( Level.FINE, "Illegal status \"" + statusString + "\" in file: " + xml.getName(), iae );
            status = Status.UNKNOWN;
        }
    } else {
        status = Status.UNKNOWN;
    }

    session.setStatus( status );

    NodeList children = e.getChildNodes();

    for ( int i = 0; i < children.getLength(); i++ ) {
        Node n = children.item( i );
        name = n.getNodeName();

        if ( "meeting".equals( name ) ) {
            NamedNodeMap meetingAttributes = n.getAttributes();
            String meetingID = getAttribute( meetingAttributes, "id" );

            String timestamp = getAttribute( meetingAttributes, "timestamp" );
            long meetingTimestamp;
            try {
                meetingTimestamp = Long.parseLong( timestamp );
            } catch ( NumberFormatException nfe ) {
                LOGGER.warning( "Meeting timestamp is not a long: " + timestamp );
                meetingTimestamp = 0;
            }

            session.setMeetingID( meetingID );
            session.setMeetingTimestamp( meetingTimestamp );
        } else if( "presenter".equals( name ) ) {
            NamedNodeMap presenterAttributes = n.getAttributes();
            String presenterID = getAttribute( presenterAttributes, "id" );

            String timestamp = getAttribute( presenterAttributes, "timestamp" );
            long presenterTimestamp;
            try {
                presenterTimestamp = Long.parseLong( timestamp );
            } catch ( NumberFormatException nfe ) {
                LOGGER.warning( "Presenter timestamp is not a long: " + timestamp );
                presenterTimestamp = 0;
            }

            session.setPresenterID( presenterID );
            session.setPresenterTimestamp( presenterTimestamp );
        } else if( "slides".equals( name ) ){
            NodeList slidesNode = n.getChildNodes();
            List<ISlide> slides = new ArrayList<ISlide>();

            for( int index = 0; index < slidesNode.getLength(); index++ ) {
                Node slideNode = slidesNode.item( index );
                if ( "slide".equals( slideNode.getNodeName() ) ) {
                    NamedNodeMap slideAttributes = slideNode.getAttributes();
                    String slideFile = getAttribute( slideAttributes, "file" );

                    String indexString = getAttribute( slideAttributes, "index" );
                    int slideIndex;
                    try {
                        // NumberFormatException is an IllegalArgumentException, so a missing or
                        // non-numeric index lands here. The index then falls back to
                        // getIndexFromFile, and the slide is skipped if that also gives -1.
                        slideIndex = Integer.parseInt( indexString );
                    } catch ( IllegalArgumentException iae ) {
                        LOGGER.fine( "Slide index is not an int: " + indexString );
                        slideIndex = getIndexFromFile( slideFile );
                        if ( slideIndex == -1 ) {
                            LOGGER.fine( "Unable to determine the slide index, skipping" );
                            continue;
                        }
                    }

                    String timestamp = getAttribute( slideAttributes, "timestamp" );
                    long slideTimestamp;
                    try {
                        slideTimestamp = Long.parseLong( timestamp );
                    } catch ( NumberFormatException nfe ) {
                        LOGGER.fine( "Slide timestamp is not a long: " + timestamp );
                        slideTimestamp = 0;
                    }

                    Slide slide = new Slide();
                    slide.setFileName( slideFile );
                    slide.setTimestamp( slideTimestamp );
                    slide.setIndex( slideIndex );
                    slides.add( slide );
                }
            }

            // Slides keep document order, and the count is the number actually kept after skips.
            session.setSlides( slides.toArray( new ISlide[ slides.size() ] ) );
            session.setSlideCount( slides.size() );
        }
    }

    return session;
} catch (ParserConfigurationException pce) {
    LOGGER.log( Level.WARNING, pce.getLocalizedMessage(), pce );
} catch( SAXException saxe ) {
    LOGGER.log( Level.WARNING, saxe.getLocalizedMessage(), saxe );
} catch( IOException ioe ) {
    LOGGER.log( Level.WARNING, ioe.getLocalizedMessage(), ioe );
}

return null;
}

/**
 * Rewrites the whole metadata file on each call, since FileOutputStream truncates it. Line breaks
 * (CRLF) and indentation are written as character data so the file stays readable. The csSessionID
 * attribute and the slides element appear only when there is something to write, and
 * loadSliderSession reads both back as optional. getSlides must not return null.
 */
private void saveSliderSession( SliderSession sliderSession ) throws SliderException {
String location = sliderSession.getLocation();
location += File.separatorChar + META_DATA_FILE_NAME;

XMLOutputFactory outputFactory = null;
Writer writer = null;
XMLStreamWriter xml = null;

String NL = "\r\n",
    NL_INDENT = NL + "    ",
    NL_INDENT_INDENT = NL + "        ";
try {
    outputFactory = XMLOutputFactory.newInstance();
    writer = new OutputStreamWriter( new FileOutputStream( location ), "UTF-8" );
    xml = outputFactory.createXMLStreamWriter( writer );

    xml.writeStartDocument( "UTF-8", "1.0" );
    xml.writeCharacters( NL );
    xml.writeStartElement( "sliderSession" );

    xml.writeAttribute( "id", sliderSession.getID() );
    String csSessionID = sliderSession.getConferenceSessionID();
    if ( csSessionID != null ) {
        xml.writeAttribute( "csSessionID", sliderSession.getConferenceSessionID() );
    }
    xml.writeAttribute( "status", sliderSession.getStatus().toString() );
    xml.writeCharacters( NL_INDENT );
    xml.writeEmptyElement( "meeting" );
    xml.writeAttribute( "id", sliderSession.getMeetingID() );
    xml.writeAttribute( "timestamp", Long.toString( sliderSession.getMeetingTimestamp() ) );

    xml.writeCharacters( NL_INDENT );
    xml.writeEmptyElement( "presenter" );
    xml.writeAttribute( "id", sliderSession.getPresenterID() );
    xml.writeAttribute( "timestamp", Long.toString( sliderSession.getPresenterTimestamp() ) );

    xml.writeCharacters( NL_INDENT );
    ISlide[] slides = sliderSession.getSlides();
    if ( slides.length > 0 ) {
        xml.writeStartElement( "slides" );
        for ( ISlide slide : slides ) {
            xml.writeCharacters( NL_INDENT_INDENT );
            xml.writeEmptyElement( "slide" );
            xml.writeAttribute( "index", Integer.toString( slide.getIndex() ) );
            xml.writeAttribute( "file", slide.getFileName() );
            xml.writeAttribute( "timestamp", Long.toString( slide.getTimestamp() ) );
        }
        xml.writeCharacters( NL_INDENT );
        xml.writeEndElement();
    }
    xml.writeCharacters( NL );
    xml.writeEndElement();
    xml.writeEndDocument();
    xml.flush();
    writer.flush();
} catch( IOException ioe ) {
    throw new SliderException( "Error saving the slider session meta-data", ioe );
} catch( XMLStreamException se ) {
    throw new SliderException( "Error saving the slider session meta-data", se );
} finally {
    // Both the stream writer and the underlying writer are flushed and closed even after a
    // failure. Close errors are only logged, so they cannot hide the exception thrown above.
    if ( xml != null ) {
        try {
            xml.flush();
            xml.close();
        } catch( XMLStreamException e ) {
            LOGGER.log( Level.WARNING, "Error closing the slider session meta-data", e );
        }
    }
    if ( writer != null ) {
        try {
            writer.flush();
            writer.close();
        } catch( IOException e ) {
            LOGGER.log( Level.WARNING, "Error closing the slider session meta-data", e );
        }
    }
}
}

/**
 * Returns null when the attribute is absent, "" when it has no text node, and otherwise the
 * trimmed value. For example, " 42 " gives "42".
 */
private String getAttribute( NamedNodeMap attributes, String name ) {
Node node = attributes.getNamedItem( name );
if ( node == null ) {
    return null;
}

Node firstChild = node.getFirstChild();
if ( firstChild != null ) {
    String value = firstChild.getNodeValue();
    if ( value != null ) {
        return value.trim();
    }
}
return "";
}

/**
 * Tries two system properties in turn, then falls back to the working directory plus "data". For
 * example, user.dir "/app" gives "/app/data". The result is null only when all three are unset.
 */
protected String getDefaultDataDirectory() {
String dataDirectory = System.getProperty( "com.calmelio.ctm.csagent.data.dir" );
if( dataDirectory == null ) {
    dataDirectory = System.getProperty( "ctm.data.dir" );
    if( dataDirectory == null ) {
        dataDirectory = System.getProperty( "user.dir" );
        if( dataDirectory != null ) {
            dataDirectory = dataDirectory + File.separatorChar + "data";
        }
    }
}

return dataDirectory;
}

/**
 * A null or empty command is not sent and yields null. Otherwise the command goes out as a
 * one-element batch and only the first response is returned, or null if there is none.
 */
protected String sendCommand( String command ) throws SliderException {
if ( command == null || command.length() <= 0 ) {
    return null;
}

List<String> responses = sendCommands( Collections.singletonList( command ) );
Iterator responseIterator = responses.iterator();
if ( responseIterator.hasNext() ) {
    String response = (String)responseIterator.next();
    return response;
}

return null;
}

/**
 * Every failure comes out as a SliderException whose cause is the original connection exception.
 * The cleanup code elsewhere relies on that when it unwraps causes to look for the
 * bad-conference-id error.
 */
protected List<String> sendCommands( List<String> commands ) throws SliderException {
try {
    return connection.sendCommands( commands );
} catch( CSCommandFailedException e ) {
    throw mapException( e, e.getCommand() );
} catch( CSConnectionException e ) {
    throw new SliderException( e.getMessage(), e );
}
}

/**
 * The command is unused here, but subclasses overriding this hook receive it.
 */
protected SliderException mapException( Exception e, String command ) {
return new SliderException( e.getMessage(), e );
}

/**
 * Logs at SEVERE and returns the same exception, so call sites can write throw logException(...).
 */
protected SliderException logException( SliderException exception ) {
LOGGER.log( Level.SEVERE, exception.getMessage(), exception );
return exception;
}

protected void resyncWithServer() {
// Event-driven and reconnect resyncs pass false, so unreported STARTING sessions are marked
// stopped.
resyncWithServer( false );
}

/**
 * With keepStarting, unreported STARTING sessions are left as they are: the periodic run passes
 * true, because it can meet a session whose start is still in progress.
 */
protected void resyncWithServer( boolean keepStarting ) {
String response;
try {
    response = sendCommand( TelnetCommands.sliderSessionQCmd() );
} catch( SliderException e ) {
    if ( !(e.getCause() instanceof CSCommandFailedException) ) {
        LOGGER.log( Level.SEVERE, "Error retrieving active slider sessions from the conference server", e );
    }
    response = null;
}

// A failed or empty query leaves local state untouched, so a temporary server problem never stops
// local sessions.
if ( response == null ) {
    return;
}

// Each line must have exactly four comma-separated fields. For example, "x 42, n, /a/b, r abc"
// gives conference ID 42 (text after the last space of the first field), location "/a/b" (trimmed
// third field) and server session ID "abc" (text after the first space of the trimmed fourth
// field).
StringTokenizer lines = new StringTokenizer( response, "\r\n" );
// Collects every local session the server reported, so the second loop can treat the rest as no
// longer recording.
List<SliderSession> checked = new ArrayList<SliderSession>( lines.countTokens() );

for( ; lines.hasMoreTokens(); ) {
    String line = lines.nextToken();
    StringTokenizer tokenizer = new StringTokenizer( line, "," );

    if( tokenizer.countTokens() != 4 ) {
        continue;
    }

    // ID
    String tok = tokenizer.nextToken();
    int index = tok.lastIndexOf( ' ' );
    if( index == -1 ) {
        LOGGER.warning( "Error parsing slider-record response: " + line );
        continue;
    }
    String confID = tok.substring( index + 1 );
    int conferenceID;

    try {
        conferenceID = Integer.parseInt( confID );
    } catch( NumberFormatException e ) {
        LOGGER.warning( "Conference ID is not a number: " + line );
        continue;
    }

    // Name
    tokenizer.nextToken();

    // Location
    String location = tokenizer.nextToken().trim();

    // Resource ID
    tok = tokenizer.nextToken().trim();
    index = tok.indexOf( ' ' );

    if( index == -1 ) {
        LOGGER.warning( "Error parsing slider-record response: " + line );
        continue;
    }

    String csSessionID = tok.substring( index + 1 );

    boolean found = false;
for ( ISliderSession session : sessionMap.values() ) {
    // A session with no stored server ID is matched by its location instead. This is how a session
    // whose started event was missed gets recognised. The cast expects every map value to be a
    // SliderSession.
    SliderSession s1 = (SliderSession)session;

    String id = s1.getConferenceSessionID();
    if ( id == null ) {
        String loc = s1.getLocation();
        if ( loc.equals( location ) ) {
            id = csSessionID;
        }
    }

    if ( !csSessionID.equals( id ) ) {
        continue;
    }
    found = true;
    checked.add( s1 );

    synchronized( s1 ) {
        // The conference ID is refreshed from the server's report, so later commands use the
        // server's current value.
        s1.setConferenceID( conferenceID );
    }

    Status status = s1.getStatus();
    // Sessions already stopping locally are told to stop again on the server, and their status is
    // left as it is. STARTING or UNKNOWN sessions are marked STARTED and then fall through to the
    // slide sync.
    switch( status ) {
        case STOPPING:
        case STOPPED:
        case DELETING:
            try {
                sendCommand( TelnetCommands.stopSliderSessionCmd( conferenceID, location ) );
            } catch( SliderException e ) {
                LOGGER.log( Level.SEVERE, "Unable to stop slider session: " + session.getID(), e );
            }
            continue;
        case STARTING:
        case UNKNOWN:
            sliderSessionStarted( s1, csSessionID );
            // otherwise the session has already started so synchronize slides
        case STARTED:
            syncSlides( s1 );
            break;
        default:
            continue;
    }

}

// A server session that matches nothing local is stopped, and the directory it reports is deleted.
if ( !found ) {
    try {
        sendCommand( TelnetCommands.stopSliderSessionCmd( conferenceID, location ) );
    } catch( SliderException e ) {
        LOGGER.log( Level.SEVERE, "Unable to stop unknown slider session with location: " + location, e );
    }
    deleteFiles( location );
}
}

// Sessions the server did not report are treated as no longer recording. DELETING ones are
// deleted; STOPPED ones, and STARTING ones with keepStarting, are left as they are; all others are
// marked STOPPED without contacting the server. Changing sessionMap inside
// this loop is allowed because ConcurrentHashMap iterators never throw
// ConcurrentModificationException.
for ( ISliderSession session : sessionMap.values() ) {
// Uses List.contains, so a session counts as reported when it equals one that was matched above.
if ( checked.contains( session ) ) {
    continue;
}

Status status = session.getStatus();
switch( status ) {
    case STARTING:
        if ( keepStarting ) {
            break;
        }
    case STOPPING:
    case STARTED:
    case UNKNOWN:
        sliderSessionStopped( (SliderSession)session, false );
        break;
    case STOPPED:
        break;
    case DELETING:
        try {
            deleteSlideSet( session );
        } catch( SliderException e ) {
            LOGGER.log( Level.SEVERE, "Error synchronizing with the conference server", e );
        }
        break;
    default:
        // cannot happen -- ignore
}
}
}

/**
 * Rebuilds the slide list from the ".jpg" files in the session directory, in listFiles order,
 * timestamped by modification time. It compares only counts: when the file count equals the stored
 * count, the stored list and file are left unchanged. Unlike the new-slide path, names that give
 * index -1 are kept here.
 */
private void syncSlides( SliderSession session ) {
String location = session.getLocation();
File slideDir = new File( location );
if ( !slideDir.exists() ) {
    return;
}

File[] slides = slideDir.listFiles( new FilenameFilter() {

    public boolean accept( File dir, String name ) {
        return name.endsWith( ".jpg" );
    }

} );

if( slides == null ) {
    return;
}

List<ISlide> slideList = new ArrayList<ISlide>( slides.length );

for( File slide : slides ) {
    String name = slide.getName();
    int index = getIndexFromFile( name );
    long timestamp = slide.lastModified();
    ISlide s = new Slide( index, name, timestamp );
    slideList.add( s );
}

synchronized( session ) {
    int size = slideList.size();

    if ( session.getSlideCount() != size ) {
        session.setSlideCount( size );
        session.setSlides( slideList.toArray( new ISlide[ size ] ) );

        try {
            saveSliderSession( session );
        } catch( SliderException e ) {
            LOGGER.log( Level.SEVERE, "Unable to save slider session: " + session.getID(), e );
        }
    }
}
}

/**
 * Reads tuning values from a file whose root element must be slider_profile, otherwise null is
 * returned. Each recognised child element sets one value, and unrecognised elements are ignored.
 * Missing numbers stay -1, non-integers become -1, and the booleans are true only for the text
 * "true", ignoring case.
 */
private SliderProfile loadSliderProfile( File profileFile ) {
DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();

try {
    // reject DOCTYPE declarations to prevent external entity resolution
    f.setFeature( "http://apache.org/xml/features/disallow-doctype-decl", true );
    DocumentBuilder builder = f.newDocumentBuilder();
    Document document = builder.parse( profileFile );
    Element e = document.getDocumentElement();

    String nodeName = e.getNodeName();

    if ( !"slider_profile".equals( nodeName ) ) {
        return null;
    }

    NamedNodeMap attributes = e.getAttributes();
    String name = getAttribute( attributes, "name" );

    int slideLastTime = -1;
    int stableSlideTime = -1;
    int checkStep = -1;
    int minSigDiff = -1;
    int avgSigDiff = -1;
    int samePercent = -1;
    int diffPercent = -1;
    int smallDiffValue = -1;
    int rmsContrastThreshold = -1;
    int transitionPercent = -1;
    int minPicDiff = -1;
    boolean smallChangeOption = false;
    int constantChangeTime = -1;
    int noChangeTime = -1;
    boolean yuvOption = false;
    int jpegQuality = -1;
    int maxSameFrameDiff = -1;
    int forceSlideTime = -1;

    NodeList children = e.getChildNodes();
    for ( int i = 0; i < children.getLength(); i++ ) {
        Node n = children.item( i );
        nodeName = n.getNodeName();

        if ( "slideLastTime".equals( nodeName ) ) {
            slideLastTime = getIntegerValue( n );
        } else if ( "stableSlideTime".equals( nodeName ) ) {
            stableSlideTime = getIntegerValue( n );
        } else if ( "checkStep".equals( nodeName ) ) {
            checkStep = getIntegerValue( n );
        } else if ( "minSigDiff".equals( nodeName ) ) {
            minSigDiff = getIntegerValue( n );
        } else if ( "avgSigDiff".equals( nodeName ) ) {
            avgSigDiff = getIntegerValue( n );
        } else if ( "samePercent".equals( nodeName ) ) {
            samePercent = getIntegerValue( n );
        } else if ( "diffPercent".equals( nodeName ) ) {
            diffPercent = getIntegerValue( n );
        } else if ( "smallDiffValue".equals( nodeName ) ) {
            smallDiffValue = getIntegerValue( n );
        } else if ( "rmsContrastThreshold".equals( nodeName ) ) {
            rmsContrastThreshold = getIntegerValue( n );
        } else if ( "transitionPercent".equals( nodeName ) ) {
            transitionPercent = getIntegerValue( n );
        } else if ( "minPicDiff".equals( nodeName ) ) {
            minPicDiff = getIntegerValue( n );
        } else if ( "smallChangeOption".equals( nodeName ) ) {
            smallChangeOption = Boolean.parseBoolean( getFirstValue( n ) );
        } else if ( "constantChangeTime".equals( nodeName ) ) {
            constantChangeTime = getIntegerValue( n );
        } else if ( "noChangeTime".equals( nodeName ) ) {
            noChangeTime = getIntegerValue( n );
        } else if ( "yuvOption".equals( nodeName ) ) {
            yuvOption = Boolean.parseBoolean( getFirstValue( n ) );
        } else if ( "jpegQuality".equals( nodeName ) ) {
            jpegQuality = getIntegerValue( n );
        } else if ( "maxSameFrameDiff".equals( nodeName ) ) {
            maxSameFrameDiff = getIntegerValue( n );
        } else if ( "forceSlideTime".equals( nodeName ) ) {
            forceSlideTime = getIntegerValue( n );
        }
    }

    return new SliderProfile( name, slideLastTime, stableSlideTime, checkStep, minSigDiff, avgSigDiff, samePercent, diffPercent,
                              smallDiffValue, rmsContrastThreshold, transitionPercent, minPicDiff, smallChangeOption, constantChangeTime,
                              noChangeTime, yuvOption, jpegQuality, maxSameFrameDiff, forceSlideTime );
} catch (ParserConfigurationException pce) {
    LOGGER.log( Level.WARNING, pce.getLocalizedMessage(), pce );
} catch( SAXException saxe ) {
    LOGGER.log( Level.WARNING, saxe.getLocalizedMessage(), saxe );
} catch( IOException ioe ) {
    LOGGER.log( Level.WARNING, ioe.getLocalizedMessage(), ioe );
}

return null;
}

/**
 * For example, "<checkStep> 5 </checkStep>" gives 5. An empty element gives "", which fails to
 * parse and returns -1 with a warning.
 */
private int getIntegerValue( Node n ) {
String value = getFirstValue( n );
int result;

try {
    result = Integer.parseInt( value );
} catch( NumberFormatException nfe ) {
    LOGGER.log( Level.WARNING, n.getNodeName() + " is not an int: " + value, nfe );
    result = -1;
}

return result;
}

/**
 * Only the first child node is read. Text that follows a nested comment or element is ignored, and
 * the result is "" when there is no such child.
 */
private String getFirstValue( Node n ) {
Node firstChild = n.getFirstChild();
if ( firstChild != null ) {
    String value = firstChild.getNodeValue();
    if ( value != null ) {
        return value.trim();
    }
}

return "";
}

/**
 * Holds a profile's name and an option map whose keys are exactly the element names read by
 * loadSliderProfile. The ints and booleans are boxed as Integer and Boolean values. Unset options
 * are stored as -1 or false rather than left out, so every key is always present.
 */
private class SliderProfile {

final String name;
final Map<String, Object> optionMap;

public SliderProfile( String name,
                      int slideLastTime,
                      int stableSlideTime,
                      int checkStep,
                      int minSigDiff,
                      int avgSigDiff,
                      int samePercent,
                      int diffPercent,
                      int smallDiffValue,
                      int rmsContrastThreshold,
                      int transitionPercent,
                      int minPicDiff,
                      boolean smallChangeOption,
                      int constantChangeTime,
                      int noChangeTime,
                      boolean yuvOption,
                      int jpegQuality,
                      int maxSameFrameDiff,
                      int forceSlideTime ) {
    this.name = name;
    Map<String, Object> map = new HashMap<String, Object>();
    map.put( "slideLastTime", slideLastTime );
    map.put( "stableSlideTime", stableSlideTime );
    map.put( "checkStep", checkStep );
    map.put( "minSigDiff", minSigDiff );
    map.put( "avgSigDiff", avgSigDiff );
    map.put( "samePercent", samePercent );
    map.put( "diffPercent", diffPercent );
    map.put( "smallDiffValue", smallDiffValue );
    map.put( "rmsContrastThreshold", rmsContrastThreshold );
    map.put( "transitionPercent", transitionPercent );
    map.put( "minPicDiff", minPicDiff );
    map.put( "smallChangeOption", smallChangeOption );
    map.put( "constantChangeTime", constantChangeTime );
    map.put( "noChangeTime", noChangeTime );
    map.put( "yuvOption", yuvOption );
    map.put( "jpegQuality", jpegQuality );
    map.put( "maxSameFrameDiff", maxSameFrameDiff );
    map.put( "forceSlideTime", forceSlideTime );
    // The map is built once and exposed only through an unmodifiable view, so the options handed
    // to every start command cannot be changed through getOptionMap.
    this.optionMap = Collections.unmodifiableMap( map );
}

public String getName() {
    return name;
}

public Map<String, Object> getOptionMap() {
    return optionMap;
}

}

}
