/*
 * Keeps at most one server of each type in a map guarded by a read/write lock, building them from
 * "servers" settings in init and adding, updating or removing them at run time. Every add or
 * update goes through addOrUpdateServer, which assigns IDs, writes changed settings, attaches a
 * factory-made server control and decides whether to connect, reconnect or reconfigure it.
 * Gatekeeper and XMPP changes are pushed into the conference server, and a
 * ServerConnectedNotification for the conference server triggers its configuration. The setters
 * must be called before init, and init before the other methods; a timer callback rechecks
 * connections and reschedules itself until cleanup clears the timer service. Add, update and
 * remove notifications are dispatched only after the write lock is released.
 */
package com.calmelio.ctm.servers.sds;

import com.calmelio.ctm.conference.IAlias;
import com.calmelio.ctm.conference.IConferenceControl;
import com.calmelio.ctm.core.events.AbstractEventSource;
import com.calmelio.ctm.core.events.EventListener;
import com.calmelio.ctm.core.events.EventMgr;
import com.calmelio.ctm.core.settings.ISettingsMgr;
import com.calmelio.ctm.core.settings.ISettingsWriter;
import com.calmelio.ctm.core.settings.errors.SettingsException;
import com.calmelio.ctm.core.timer.TimedObject;
import com.calmelio.ctm.core.timer.Timer;
import com.calmelio.ctm.core.timer.TimerService;
import com.calmelio.ctm.core.tools.ObjectFactory;
import com.calmelio.ctm.core.tools.errors.ObjectFactoryException;
import com.calmelio.ctm.encryption.IEncryptor;
import com.calmelio.ctm.net.NetAddress;
import com.calmelio.ctm.servers.IServer;
import com.calmelio.ctm.servers.IServerConfig;
import com.calmelio.ctm.servers.IServerControl;
import com.calmelio.ctm.servers.Server;
import com.calmelio.ctm.servers.cs.ConferenceServer;
import com.calmelio.ctm.servers.cs.IConferenceServer;
import com.calmelio.ctm.servers.errors.ConnectionException;
import com.calmelio.ctm.servers.errors.ServerControlException;
import com.calmelio.ctm.servers.errors.ServerNotFoundException;
import com.calmelio.ctm.servers.errors.ServerPoolException;
import com.calmelio.ctm.servers.gk.Gatekeeper;
import com.calmelio.ctm.servers.icm.ICMServer;
import com.calmelio.ctm.servers.notifications.ServerAddedNotification;
import com.calmelio.ctm.servers.notifications.ServerConnectedNotification;
import com.calmelio.ctm.servers.notifications.ServerPoolNotification;
import com.calmelio.ctm.servers.notifications.ServerRemovedNotification;
import com.calmelio.ctm.servers.notifications.ServerUpdatedNotification;
import com.calmelio.ctm.servers.recording.RecordingServer;
import com.calmelio.ctm.servers.scopia.SCOPIAServer;
import com.calmelio.ctm.servers.streaming.StreamingServer;
import com.calmelio.ctm.servers.xmpp.XMPPServer;
import com.calmelio.ctm.util.BeanUtils;
import com.calmelio.ctm.util.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ServerPool extends AbstractEventSource implements IServerPool, EventListener<ServerConnectedNotification>, TimedObject {
	/**
	 * One logger, named after the package, shared by every method here.
	 */
	protected static final Logger LOGGER = Logger.getLogger(ServerPool.class.getPackage().getName());

	/**
	 * One entry per type, so the key alone decides whether a second server of a type is a
	 * duplicate; iteration follows the enum's declaration order.
	 */
	private Map<IServer.Type, Server> m_Servers = new EnumMap<IServer.Type, Server>(IServer.Type.class);
	private ISettingsMgr m_Settings;
	/**
	 * Encrypts and decrypts the SCOPIA password for storage in settings, always called together
	 * with the login.
	 */
	private IEncryptor   m_Encryptor;
	private ObjectFactory m_ServerControlFactory;
	private EventMgr m_EventMgr;
	private TimerService m_TimerService;
	/**
	 * Interval in milliseconds between connection checks, 15 seconds by default; init and each
	 * timer callback use it to schedule the next check.
	 */
	private long m_lTimerInterval = 15000;
	/**
	 * Guards m_TimerService between cleanup, which nulls it, and onTimeout, which schedules the
	 * next check only while it is still set.
	 */
	private final Object m_TimerLock = new Object();
	/**
	 * Last ID handed out; it starts at zero so the first added server gets 1, and IDs are never
	 * reused after a removal.
	 */
	private int m_iLastID;

    /**
     * Guards m_Servers; init, cleanup, add, update, remove, setDebug and onEvent take the write
     * lock, while lookups, listings and the timer's connection checks take the read lock.
     */
    private ReadWriteLock m_Lock = new ReentrantReadWriteLock();

	/**
	 * Sets settings manager
	 * 
	 * @param settings
	 */
	public void setSettingMgr(ISettingsMgr settings) {
		m_Settings = settings;
	}

	/**
	 * Sets object factory for server controls
	 * 
	 * @param factory
	 */
	public void setServerControlFactory(ObjectFactory factory) {
		m_ServerControlFactory = factory;
	}

	/**
	 * Sets encryptor
	 * 
	 * @param encryptor
	 */
	public void setEncryptor(IEncryptor encryptor) {
		m_Encryptor = encryptor;
	}

	/**
	 * Sets event manager
	 * 
	 * @param eventMgr
	 */
	public void setEventMgr(EventMgr eventMgr) {
		m_EventMgr = eventMgr;
	}

	/**
	 * Sets timer service
	 * 
	 * @param timerService
	 */
	public void setTimerService(TimerService timerService) {
		m_TimerService = timerService;
	}

	/**
	 * Sets timer interval (in milliseconds) for timer thread
	 * 
	 * A timer thread checks servers' connectivity status.
	 * Setting value between 0 and 5000 (exclusive) is considered
	 * illegal and will cause an exception
	 *
	 * @param milliseconds timer interval
	 */
	public void setTimerInterval(long milliseconds) {
		// Only values from 1 to 4999 are rejected: 3000 throws, while 5000, 0 or a negative value
		// are stored as given.
		if ((milliseconds > 0) && (milliseconds < 5000)) {
			throw new IllegalArgumentException("Illegal timer interval: " + milliseconds);
		}
		else {
			m_lTimerInterval = milliseconds;
		}
	}

	/**
	 * Sets debug flag
	 */
    public void setDebug(boolean bDebug) {
    	Boolean bValue = Boolean.valueOf(bDebug);
	    Lock writeLock = m_Lock.writeLock();
	    writeLock.lock();
	    try {
	    	// Each server control gets the property separately, and a failure is logged so the
	    	// remaining servers are still updated.
	    	for (Server server : m_Servers.values()) {
	    		try {
					BeanUtils.setProperty(server.getServerControl(), "debug", bValue, true);
	    		}
	    		catch (Throwable e) {
	    			LOGGER.log(Level.SEVERE, "Error while setting debug property", e);
	    		}
	    	}
		}
	    finally {
	    	writeLock.unlock();
	    }
    }

	/**
	 * Initializes Server Directory Service
	 * 
	 * <p>
	 * This method must be called after all necessary interfaces were set and before
	 * any invocation of other methods
	 * </p>
	 * 
	 * The following interfaces must be set before invoking this method:
	 * <ul>
	 * 	<li>{@link ISettingsMgr}</li>
	 * 	<li>{@link IEncryptor}</li>
	 * 	<li>{@link EventMgr}</li>
	 * 	<li>{@link TimerService}</li>
	 * 	<li>{@link ObjectFactory}</li>
	 * </ul>
	*/
	public void init() throws ServerPoolException {
		// All five dependencies are checked before anything is registered, so a missing one leaves
		// the pool untouched.
		if (null == m_Settings) {
			throw new ServerPoolException("Illegal state: interface to setting manager must be set before initialization");
		}

		if (null == m_ServerControlFactory) {
			throw new ServerPoolException("Illegal state: interface to server control factory must be set before initialization");
		}

		if (null == m_Encryptor) {
			throw new ServerPoolException("Illegal state: interface to encryption +manager must be set before initialization");
		}
		
		if (null == m_EventMgr) {
			throw new ServerPoolException("Illegal state: interface to event manager must be set before initialization");
		}
		
		if (null == m_TimerService) {
			throw new ServerPoolException("Illegal state: interface to timer service must be set before initialization");
		}
		
		// Registered before any server is added, so connection notifications for the servers
		// started below can reach onEvent.
		m_EventMgr.addEventListener(this, ServerConnectedNotification.class);
		
        Lock writeLock = m_Lock.writeLock();
        writeLock.lock();
        try {
		    String sAddress;
		    
	        // The conference server is built first; each optional setting is applied only when its
	        // key is present, and the other server types below follow the same pattern with their
	        // own keys.
	        sAddress = m_Settings.getProperty("servers", "cs", null);
	        
	        if (null != sAddress) {
    			ConferenceServer server = new ConferenceServer(sAddress);
    			String sProperty = m_Settings.getProperty("servers", "sourcee164", null);
    			if (null != sProperty) {
    				server.setAlias(IAlias.Type.E164, sProperty);
    			}
    			
    			sProperty = m_Settings.getProperty("servers", "sourceh323id", null);
    			if (null != sProperty) {
    				server.setAlias(IAlias.Type.H323ID, sProperty);
    			}
    			
    			sProperty = m_Settings.getProperty("servers", "csvirtualaddress", null);
    			if (null != sProperty) {
    				server.setVirtualAddress(sProperty);
    			}

    			sProperty = m_Settings.getProperty("servers", "csprivateaddress", null);
    			if (null != sProperty) {
					server.setPrivateAddress(new NetAddress(sProperty));
    			}
    			
    			sProperty = m_Settings.getProperty("servers", "csbindaddress", null);
    			if (null != sProperty) {
					server.setLocalBindAddress(new NetAddress(sProperty));
    			}
    			
    			sProperty = m_Settings.getProperty("servers", "csportrange", null);
    			if (null != sProperty) {
    				try {
	    				// Space, comma, semicolon and hyphen all separate the two ports:
	    				// "10000-10100" gives [10000, 10100], while one or three values are only
	    				// logged and no range is set; a non-numeric port is caught and logged as
	    				// well.
	    				StringTokenizer tz = new StringTokenizer(sProperty, " ,;-");
	    				if (tz.countTokens() == 2) {
	    					int iPorts[] = new int[2];
	    					iPorts[0] = Integer.parseInt(tz.nextToken());
	    					iPorts[1] = Integer.parseInt(tz.nextToken());
	    					server.setH323PortsRange(iPorts);
	    				}
	    				else {
	    					LOGGER.log(Level.SEVERE, "Error while loading CS H.323 ports range property: " + sProperty);
	    				}
    				}
    				catch (Throwable e) {
    					LOGGER.log(Level.SEVERE, "Error while loading CS H.323 ports range property: " + sProperty, e);
    				}
    			}

    			sProperty = m_Settings.getProperty("servers", "csmaxports", null);
    			if (null != sProperty) {
    				server.setMaxPorts(Integer.parseInt(sProperty));
    			}

    			sProperty = m_Settings.getProperty("servers", "csportslimit", null);
    			if (null != sProperty) {
    				server.setPortsLimit(Integer.parseInt(sProperty));
    			}

    			sProperty = m_Settings.getProperty("servers", "csturnenabled", null);
    			if (null != sProperty) {
    				server.setTURNEnabled(StringUtils.getBooleanFromString(sProperty));
    			}
    			try {
    				// bStore is false because these values were just read from settings;
    				// addOrUpdateServer still creates the control and connects it. A control error
    				// is only logged so the remaining servers are still loaded.
    				addOrUpdateServer(server, true, false);
    			}
    			catch (ServerControlException e) {
    				LOGGER.log(Level.SEVERE, "Server control error during server pool initialization", e);
    			}
	        }

	        sAddress = m_Settings.getProperty("servers", "gatekeeper", null);
	        if (null != sAddress) {
	    		// The gatekeeper gets no control of its own; adding it hands it to an already
	    		// loaded conference server, which is reconfigured if connected.
	    		Gatekeeper server = new Gatekeeper(sAddress);
	    		try {
    				addOrUpdateServer(server, true, false);
    			}
    			catch (ServerControlException e) {
    				LOGGER.log(Level.SEVERE, "Server control error during server pool initialization", e);
    			}
	        }
	        
	        sAddress = m_Settings.getProperty("servers", "icm", null);
	        if (null != sAddress) {
	        	ICMServer server = new ICMServer(sAddress);

			    sAddress = m_Settings.getProperty("servers", "icmbindaddress", null);
		        if (null != sAddress) {
					server.setLocalBindAddress(new NetAddress(sAddress));
		        }
		        
		        // A missing key reads as false, so force-TLS is always set explicitly on the ICM
		        // server.
		        boolean bForceTLS = m_Settings.getPropertyAsBoolean("servers", "icmforcetls", false);
		        server.setForceTLS(bForceTLS);

	    		try {
    				addOrUpdateServer(server, true, false);
    			}
    			catch (ServerControlException e) {
    				LOGGER.log(Level.SEVERE, "Server control error during server pool initialization", e);
    			}
	        }

	        sAddress = m_Settings.getProperty("servers", "scopia", null);
	        if (null != sAddress) {
	        	SCOPIAServer server = new SCOPIAServer(sAddress);
	        	
	            // The password keys are only looked at when a login is configured.
	            String sLogin = m_Settings.getProperty("servers", "scopialogin", null);
	            if (null != sLogin) {
	            	server.setLogin(sLogin);

	            	String sPwd = m_Settings.getProperty("servers", "scopiapassword", null);
	            	try {
		            	if (null != sPwd) {
		            		// The stored password is decrypted together with the login; any
		            		// failure here, including one from the settings writer below, stops
		            		// init with a ServerPoolException.
		            		sPwd = m_Encryptor.decryptFromStorage(sLogin, sPwd);
		            		server.setPassword(sPwd);
		            	}
		            	else {
		            		// A plain-text setup password is used once and replaced: its encrypted
		            		// form is written under scopiapassword and the setup key removed, so
		            		// the next init takes the decrypt branch.
		            		sPwd = m_Settings.getProperty("servers", "scopiapasswordsetup", null);
		            		if (null != sPwd) {
		            			server.setPassword(sPwd);
		                        ISettingsWriter writer = m_Settings.getSettingsWriter();
		                        writer.setProperty("servers", "scopiapassword", m_Encryptor.encryptForStorage(sLogin, sPwd));
		                        writer.removeProperty("servers", "scopiapasswordsetup");
		                        writer.commit();
		            		}
		            	}
	            	}
	            	catch (Exception e) {
	                	throw new ServerPoolException("Error while decrypting server password", e);
	            	}
	            }
	            
	            sAddress = m_Settings.getProperty("servers", "scopiabindaddress", null);
		        if (null != sAddress) {
		        	server.setLocalBindAddress(new NetAddress(sAddress));
		        }
		        
		        sAddress = m_Settings.getProperty("servers", "scopiaprivateaddress", null);
		        if (null != sAddress) {
		        	server.setPrivateAddress(new NetAddress(sAddress));
		        }
		        
	    		try {
    				addOrUpdateServer(server, true, false);
    			}
    			catch (ServerControlException e) {
    				LOGGER.log(Level.SEVERE, "Server control error during server pool initialization", e);
    			}
	        }

	        sAddress = m_Settings.getProperty("servers", "streaming", null);
	        if (null != sAddress) {
	        	StreamingServer server = new StreamingServer(sAddress);

			    sAddress = m_Settings.getProperty("servers", "streamingprivateaddress", null);
			    if (null != sAddress) {
					server.setPrivateAddress(new NetAddress(sAddress));
				}

				sAddress = m_Settings.getProperty("servers", "streamingvirtualaddress", null);
				if (null != sAddress) {
					server.setVirtualAddress(sAddress);
				}

				sAddress = m_Settings.getProperty("servers", "streamingbindaddress", null);
				if (null != sAddress) {
					server.setLocalBindAddress(new NetAddress(sAddress));
				}
				
				String sPorts = m_Settings.getProperty("servers", "streamingmaxports", null);
				if (null != sPorts) {
					server.setMaxPorts(Integer.parseInt(sPorts));
				}
				
				sPorts = m_Settings.getProperty("servers", "streamingportslimit", null);
				if (null != sPorts) {
					server.setPortsLimit(Integer.parseInt(sPorts));
				}

	    		try {
    				addOrUpdateServer(server, true, false);
    			}
    			catch (ServerControlException e) {
    				LOGGER.log(Level.SEVERE, "Server control error during server pool initialization", e);
    			}
	        }

	        sAddress = m_Settings.getProperty("servers", "recording", null);
	        if (null != sAddress) {
	        	RecordingServer server = new RecordingServer(sAddress);

			    sAddress = m_Settings.getProperty("servers", "recordingbindaddress", null);
		        if (null != sAddress) {
					server.setLocalBindAddress(new NetAddress(sAddress));
		        }

	    		try {
    				addOrUpdateServer(server, true, false);
    			}
    			catch (ServerControlException e) {
    				LOGGER.log(Level.SEVERE, "Server control error during server pool initialization", e);
    			}
	        }

	        // Loaded last; like the gatekeeper it has no control and is only attached to the
	        // conference server when one exists.
	        sAddress = m_Settings.getProperty("servers", "xmpp", null);
	        if (null != sAddress) {
	        	XMPPServer server = new XMPPServer(sAddress);

			    sAddress = m_Settings.getProperty("servers", "xmppbindaddress", null);
		        if (null != sAddress) {
					server.setLocalBindAddress(new NetAddress(sAddress));
		        }

	    		try {
    				addOrUpdateServer(server, true, false);
    			}
    			catch (ServerControlException e) {
    				LOGGER.log(Level.SEVERE, "Server control error during server pool initialization", e);
    			}
	        }
	    	} 
        catch (SettingsException e) {
        	throw new ServerPoolException("Could not initialize server pool", e);
        }
        finally {
            writeLock.unlock();
        }

        // Registered as an event source only after the servers are loaded, so listeners added from
        // now on get the current servers replayed by onEventListenerAdded.
        m_EventMgr.addEventSource(this);

        // Create timer
        if (null != m_TimerService) {
	        // Only this first check is scheduled here; each onTimeout schedules the following one.
	        m_TimerService.createTimer(this, m_lTimerInterval, null);
        }
	}

	/**
	 * Cleanup Server Directory Service
	 */
	public void cleanup() {
		// Listener and event source are unregistered before the servers are torn down, so no
		// connection event or notification arrives while the map is being cleared.
		if (null != m_EventMgr) {
			m_EventMgr.removeEventListener(this);
			m_EventMgr.removeEventSource(this);
			removeAllEventListeners();
			m_EventMgr = null;
		}
		
		TimerService timerService;
		// Swapping the service out under the lock keeps a concurrent onTimeout from creating a new
		// timer after the existing ones are cancelled below.
		synchronized (m_TimerLock) {
			timerService = m_TimerService;
			m_TimerService = null;
		}
		if (null != timerService) {
			java.util.Collection<Timer> timers = timerService.getTimers(this);
			for (Timer timer : timers) {
				timer.cancel();
			}
		}

	    Lock writeLock = m_Lock.writeLock();
	    writeLock.lock();
	    try {
			Collection<? extends IServer> servers = m_Servers.values();
			for (IServer server : servers) {
				IServerControl control = server.getServerControl();
				if (null != control) {
					try {
						// Destroy errors are swallowed so every control gets destroyed and the map
						// is always cleared.
						control.destroy();
					}
					catch (Throwable e) {
					}
				}
			}
			m_Servers.clear();
		}
	    finally {
	    	writeLock.unlock();
	    }
	}

	/**
	 * Adds server to the pool
	 * 
	 * @param serverInfo server information:
	 * a class implementing {@link IServer} interface
	 * 
	 * @return server ID. Server's id is a unique number 
	 * assigned by server pool to all registered servers
	 * 
	 * @throws ServerPoolException
	 */
	public int addServer(IServer serverInfo) throws ServerPoolException {
	    IServer server;
		
	    Lock writeLock = m_Lock.writeLock();
	    writeLock.lock();
	    try {
	    	// bAdd and bStore are both set: the type must be new, a fresh ID is assigned and the
	    	// new values are written to settings.
	    	server = addOrUpdateServer(serverInfo, true, true);
    	} 
	    catch (ServerControlException e) {
	    	// addOrUpdateServer puts the server in the map before connecting, so a control error
	    	// raised from connecting or configuring still counts as a successful add; only when
	    	// nothing of this type was stored is the add reported as failed.
	    	server = m_Servers.get(serverInfo.getServerType());
	    	if (null == server) {
	    		throw new ServerPoolException("Could not add server", e);
	    	}
		} 
	    catch (SettingsException e) {
			throw new ServerPoolException("Could not add server", e);
		}
	    finally {
	    	writeLock.unlock();
	    }

	    // Sent outside the lock with the flag false, whereas the replay in onEventListenerAdded
	    // sends true.
	    dispatchNotification(new ServerAddedNotification(server, false));

		return server.getID();
	}

	/**
	 * Returns server information
	 * 
	 * @param serverID server ID 
	 */
	public IServer getServer(int serverID) {
		Lock readLock = m_Lock.readLock();
		readLock.lock();
		try {
			// A linear scan is enough since the map holds at most one server per type; an unknown
			// ID returns null.
			for (Server server : m_Servers.values()) {
				if (server.getID() == serverID) {
					return server;
				}
			}
		}
		finally {
			readLock.unlock();
		}
		
		return null;
	}

	/**
	 * Returns copy of servers information array
	 */
	public java.util.Collection<IServer> listServers() {
		Lock readLock = m_Lock.readLock();
		readLock.lock();
		try {
			// A new list, so callers can iterate without holding the lock; the server objects in
			// it are the pool's own.
			return new ArrayList<IServer>(m_Servers.values());
		}
		finally {
			readLock.unlock();
		}
	}

	/**
	 * Returns copy of servers information array
	 * 
	 * @param type server type 
	 */
	public java.util.Collection<IServer> listServers(IServer.Type type) {
		Lock readLock = m_Lock.readLock();
		readLock.lock();
		try {
			// With one server per type the result has either zero or one element.
			Server server = m_Servers.get(type);
			if (null != server) {
				ArrayList<IServer> servers = new ArrayList<IServer>(1);
				servers.add(server);
				return servers;
			}
		}
		finally {
			readLock.unlock();
		}
		
		return new ArrayList<IServer>(0);
	}

	/**
	 * Removes server from the pool
	 * 
	 * @param serverID
	 * @throws ServerPoolException
	 */
	@Override
	public void removeServer(int serverID) throws ServerPoolException {
	    IServer.Type type = null;
	    
	    Lock writeLock = m_Lock.writeLock();
	    writeLock.lock();
	    try {
	        // An unknown ID leaves type null, so nothing is removed, no exception is raised and no
	        // notification is sent.
	        Iterator<Server> it = m_Servers.values().iterator();
	        while (it.hasNext()) {
	        	Server server = it.next();
	        	if (server.getID() != serverID) {
	        		continue;
	        	}

	        	type = server.getServerType();
	        	
	        	if (type == IServer.Type.CS) {
	        		// Checked before settings are touched, so a rejected removal changes nothing.
	        		throw new ServerPoolException("Removing Conference Server is not supported");
	        	}

	        	// Every "servers" property whose name starts with the lowercased type name is set
	        	// to an empty string rather than removed.
	        	String sPrefix = type.toString().toLowerCase();
	        	try {
	            	ISettingsWriter settingsWriter = m_Settings.getSettingsWriter();
	            	Enumeration<String> properties = m_Settings.propertyNames("servers");
	            	while (properties.hasMoreElements()) {
	            	    String sProperty = properties.nextElement();
	            	    if (sProperty.startsWith(sPrefix)) {
	            	        settingsWriter.setProperty("servers", sProperty, "");
	            	    }
	            	}
	            	settingsWriter.commit();
	        	}
	        	catch (SettingsException e) {
	        		throw new ServerPoolException("Could not update server info", e);
	        	}
	        	
	        	// The server leaves the map only after the settings commit succeeds; a settings
	        	// error leaves it in the pool.
	        	it.remove();
	        	
	        	// Disconnect server control
				IServerControl serverControl = server.getServerControl();
				if (null != serverControl) {
					// Disconnected after leaving the map; a control error here becomes a
					// ServerPoolException although the server and its settings are already gone.
					server.getServerControl().disconnect();
				}
				
				break;
	        }
	        
	        // The conference server is given null for the removed gatekeeper or XMPP server and
	        // reconfigured; a control error there is thrown after the removal and suppresses the
	        // notification.
	        if (type == IServer.Type.GATEKEEPER) {
	        	onGatekeeperUpdated(null);
	        }
	        else if (type == IServer.Type.XMPP) {
	        	onXMPPServerUpdated(null);
	        }
		} 
	    catch (ServerControlException e) {
	    	throw new ServerPoolException(e.getMessage(), e);
		}
	    finally {
	    	writeLock.unlock();
	    }
	    
	    if (null != type) {
	    	dispatchNotification(new ServerRemovedNotification(serverID, type));
	    }
	}

	/**
	 * Updates server information in the pool
	 * 
	 * @param serverInfo server information:
	 * a class implementing {@link IServer} interface
	 * 
	 * @throws ServerPoolException
	 */
	public void updateServer(IServer serverInfo) throws ServerPoolException {
	    IServer oldServer = null;
	    IServer.Type serverType = serverInfo.getServerType();
	    IServer server;
		
	    Lock writeLock = m_Lock.writeLock();
	    writeLock.lock();
	    // Read under the lock so the identity check below can tell whether addOrUpdateServer got
	    // as far as replacing the entry.
	    oldServer = m_Servers.get(serverType);
	    try {
    		// bAdd false requires an existing server of this type and keeps its ID; bStore writes
    		// only the settings that differ.
    		server = addOrUpdateServer(serverInfo, false, true);
    	} 
	    catch (ServerControlException e) {
	    	server = m_Servers.get(serverType);
	    	// Same identity means the failure happened before the new object was stored, so the
	    	// update is reported as failed; if the caller passed the very instance already in the
	    	// pool, every control error is reported this way.
	    	if (server == oldServer) {
	    		throw new ServerPoolException("Could not update server", e);
	    	}
		} 
	    catch (SettingsException e) {
			throw new ServerPoolException("Could not update server", e);
		}
	    finally {
	    	writeLock.unlock();
	    }

	    dispatchNotification(new ServerUpdatedNotification(server));
	}

	/**
	 * Returns reference to conference control interface of ICM or SCOPIA
	 * server. If both servers are configured, ICM will be used
	 */
	public IConferenceControl getConferenceControl() {
	    Server server;
		Lock readLock = m_Lock.readLock();
		readLock.lock();
		try {
			// ICM is preferred over SCOPIA; with neither present, or with no control attached,
			// null is returned.
			server = m_Servers.get(IServer.Type.ICM);
			if (null == server) {
				server = m_Servers.get(IServer.Type.SCOPIA);
			}
		}
		finally {
			readLock.unlock();
		}
		return (null != server) ? (IConferenceControl)server.getServerControl() : null;
	}

	/* (non-Javadoc)
	 * @see com.calmelio.ctm.core.timer.TimedObject#onTimeout(com.calmelio.ctm.core.timer.Timer)
	 */
	public void onTimeout(Timer timer) {
		try {
			// The list is a snapshot taken under its own read lock; each server is then checked
			// under a separate read lock, so writers can run between checks.
			java.util.Collection<IServer> serverList = listServers();
			for (IServer server : serverList) {
				Lock readLock = m_Lock.readLock();
				readLock.lock();
				try {
					// Only the type is rechecked, so a server removed since the snapshot is
					// skipped; a failing check is logged and the others are still checked.
					if (m_Servers.containsKey(server.getServerType())) {
						IServerControl control = server.getServerControl();
						if (null != control) {
							control.checkConnection();
						}
					}
				}
				catch (Throwable e) {
		    		LOGGER.log(Level.SEVERE, "Error while trying to check server connection status", e);
				}
				finally {
					readLock.unlock();
				}
			}
			
			// Scheduling under m_TimerLock pairs with cleanup: once cleanup has nulled the
			// service, no further timer is created and the chain of checks ends.
			synchronized (m_TimerLock) {
				if (null != m_TimerService) {
					m_TimerService.createTimer(this, m_lTimerInterval, null);
				}
			}
		}
		catch (Throwable e) {
    		LOGGER.log(Level.SEVERE, "Error while processing timer callback", e);
		}
	}

	/* (non-Javadoc)
	 * @see com.calmelio.ctm.core.events.EventListener#onEvent(java.lang.Object)
	 */
	public void onEvent(ServerConnectedNotification notification) {
	    // Write lock because configuring can disconnect the control; only the conference server is
	    // configured here, which is how it receives its configuration after addOrUpdateServer
	    // connects it instead of configuring it.
	    Lock writeLock = m_Lock.writeLock();
	    writeLock.lock();
	    try {
            int iServerID = notification.getServerID();
    		for (Server server : m_Servers.values()) {
    			if (server.getID() == iServerID) {
    				IServer.Type type = server.getServerType();
    				if (type == IServer.Type.CS) {
    					configureServer(server.getServerControl(), server.getServerConfig(), true);
    				}
    				break;
    			}
    		}
		}
    	catch (Throwable e) {
    		LOGGER.log(Level.SEVERE, "Error while processing server connected event", e);
    	}
	    finally {
	    	writeLock.unlock();
	    }
    }

	/* (non-Javadoc)
	 * @see com.calmelio.ctm.core.events.AbstractEventSource#isNotificationAvailable(java.lang.Class)
	 */
	@Override
	protected <T> boolean isNotificationAvailable(Class<? extends T> notificationType) {
	    // Accepts ServerPoolNotification and every subclass of it; any other notification type is
	    // refused.
	    if (ServerPoolNotification.class.isAssignableFrom(notificationType)) {
	        return true;
	    }
	    return false;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected <T> void onEventListenerAdded(EventListener<T> listener, Class<? extends T> notificationType) {
		// True when the listener subscribed to ServerAddedNotification or a supertype of it; the
		// replay gives a late subscriber one notification per current server, flagged true, while
		// holding the read lock.
		if (notificationType.isAssignableFrom(ServerAddedNotification.class)) {
			Lock readLock = m_Lock.readLock();
			readLock.lock();
			try {
				for (Server server : m_Servers.values()) {
					dispatchNotification(new ServerAddedNotification(server, true), (EventListener<ServerAddedNotification>)listener);
				}
			}
			finally {
				readLock.unlock();
			}
		}
	}

	/**
	 * Callers must hold the write lock. bAdd selects adding versus replacing the server of the
	 * same type, bStore whether changed values are written to settings; the stored server is
	 * returned.
	 */
	private IServer addOrUpdateServer(IServer serverInfo, boolean bAdd, boolean bStore) throws ServerPoolException, ServerControlException, SettingsException {
		IServer.Type type = serverInfo.getServerType();

		if (bAdd && m_Servers.containsKey(type)) {
			throw new ServerPoolException("Server pool already contains " + type + " server");
		}
		
		Server server = null;
		String sPrefix = type.toString().toLowerCase();
		// The control is fetched from the factory by the lowercased type plus "control";
		// gatekeeper and XMPP clear the name because they get no control and are never connected
		// or configured.
		String sControl = sPrefix + "control";
		
		// The cast must match the type, and an unlisted type throws before any state changes.
		switch (type) {
			case GATEKEEPER:
				server = (Gatekeeper)serverInfo;
				sControl = null;
				break;
			case XMPP:
				server = (XMPPServer)serverInfo;
				sControl = null;
				break;
			case CS:
				server = (ConferenceServer)serverInfo;
				break;
			case ICM:
				server = (ICMServer)serverInfo;
				// ICM and SCOPIA both provide meeting control and only one may be added; on update
				// the check is skipped since the type is already there.
				if (bAdd && m_Servers.containsKey(IServer.Type.SCOPIA)) {
					throw new ServerPoolException("Server pool already contains meeting control server");
				}
				break;
			case SCOPIA:
				server = (SCOPIAServer)serverInfo;
				if (bAdd && m_Servers.containsKey(IServer.Type.ICM)) {
					throw new ServerPoolException("Server pool already contains meeting control server");
				}
				break;
			case STREAMING:
				server = (StreamingServer)serverInfo;
				break;
			case RECORDING:
				server = (RecordingServer)serverInfo;
				break;
			default:
				throw new ServerPoolException("Unsupported server type: " + serverInfo.getClass().getName());
		}
		
		IServer existingServer = null;
        ISettingsWriter settingsWriter = null;
        
        if (bAdd) {
			// Pre-increment: with m_iLastID at 2, the new server gets ID 3.
			server.setID(++m_iLastID);
			
		}
		else {
	    	existingServer = m_Servers.get(type);
	    	
	    	if (null == existingServer) {
	    		throw new ServerNotFoundException("No " + type + " server configured");
	    	}
		    
	    	// The new object keeps the ID of the one it replaces, so IDs held by callers stay
	    	// valid across updates.
	    	server.setID(existingServer.getID());
		}

		NetAddress address = server.getPublicAddress();
		String sLogin = server.getLogin();
		// A password is only taken when a login exists; otherwise the server connects by address
		// alone.
		String sPwd = (null != sLogin) ? server.getPassword() : null;
		
		// A new server or a changed public address needs a connection; later steps may still force
		// a reconnect when this starts as false.
		boolean bConnect = (null == existingServer) || !address.equals(existingServer.getPublicAddress());
		boolean bConfigure = false;

		if (bStore) {
        	settingsWriter = m_Settings.getSettingsWriter();
			
		    String sNewProperty;
        	String sOldProperty;

        	
        	if (bConnect) {
        		// The public address is written under the bare prefix, and only when it changed.
        		settingsWriter.setProperty("servers", sPrefix, address.toString());
        	}
        	
	        String sPropertyName = sPrefix + "bindaddress";
		    NetAddress localAddress = serverInfo.getLocalBindAddress();
		    sNewProperty = (null == localAddress) ? null : localAddress.getHost();
	        sOldProperty = m_Settings.getProperty("servers", sPropertyName, null);
	        // A changed bind address forces a reconnect; a removed one is stored as an empty
	        // string.
	        if (!StringUtils.compare(sNewProperty, sOldProperty)) {
                settingsWriter.setProperty("servers", sPropertyName, (null != sNewProperty) ? sNewProperty : "");
                bConnect = true;
	        }

	        NetAddress privateAddress;

	        switch (type) {
				case CS:
					// Alias, private address and port range changes only need reconfiguration,
					// never a reconnect.
					bConfigure = storeConferenceServerConfig((IConferenceServer)serverInfo, settingsWriter);
					
					// Attaches an already known gatekeeper and XMPP server to the CS. This runs only when bStore
					// is set, so at init the gatekeeper is attached when it is added after the CS.
					Gatekeeper gatekeeper = (Gatekeeper)m_Servers.get(IServer.Type.GATEKEEPER);
					if (null != gatekeeper) {
						((ConferenceServer)server).setGatekeeper(gatekeeper);
					}
					XMPPServer xmppServer = (XMPPServer)m_Servers.get(IServer.Type.XMPP);
					if (null != xmppServer) {
						((ConferenceServer)server).setXMPPServer(xmppServer);
					}
					break;
				case ICM:
					// A changed force-TLS flag is stored and forces a reconnect.
					boolean bNewProperty = ((ICMServer)server).getForceTLS();
					boolean bOldProperty = m_Settings.getPropertyAsBoolean("servers", "icmforcetls", false);
			        if (bNewProperty != bOldProperty) {
		                settingsWriter.setProperty("servers", "icmforcetls", String.valueOf(bNewProperty));
		                bConnect = true;
			        }
					break;
		        case SCOPIA:
		            // Login and password changes force a reconnect; the password is compared in
		            // its encrypted form with the stored value, and without a login an empty
		            // string is stored.
		            sNewProperty = sLogin;
		            sOldProperty = m_Settings.getProperty("servers", "scopialogin", null);
		            if (!StringUtils.compare(sNewProperty, sOldProperty)) {
		                settingsWriter.setProperty("servers", "scopialogin", (null != sNewProperty) ? sNewProperty : "");
		                bConnect = true;
		            }

		            // Encrypt password if necessary
		            try {
			            if (null != sLogin) {
			            	sNewProperty = m_Encryptor.encryptForStorage(sLogin, (null != sPwd) ? sPwd : "");
			            }
			            else {
			            	sNewProperty = "";
			            }
		            }
		            catch (Exception e) {
		            	throw new ServerPoolException("Could not exncrypt server password", e);
		            }
		            sOldProperty = m_Settings.getProperty("servers", "scopiapassword", null);
		            if (!StringUtils.compare(sNewProperty, sOldProperty)) {
		                settingsWriter.setProperty("servers", "scopiapassword", sNewProperty);
		                bConnect = true;
		            }

			        // The private address is stored but triggers neither reconnect nor
			        // reconfiguration.
			        privateAddress = server.getPrivateAddress();
			        sNewProperty = (null != privateAddress) ? privateAddress.getHost() : "";
			        sOldProperty = m_Settings.getProperty("servers", "scopiaprivateaddress", null);
		            if (!StringUtils.compare(sNewProperty, sOldProperty)) {
		                settingsWriter.setProperty("servers", "scopiaprivateaddress", sNewProperty);
		            }
					break;
				case STREAMING:
					StreamingServer streamingServer = (StreamingServer)serverInfo;
					
					// Streaming values are only stored and trigger neither a reconnect nor a
					// reconfiguration; a negative count, such as -1, is stored as an empty string.
					sNewProperty = streamingServer.getVirtualAddress();
					sOldProperty = m_Settings.getProperty("servers", "streamingvirtualaddress", null);
			        if (!StringUtils.compare(sNewProperty, sOldProperty)) {
		        		settingsWriter.setProperty("servers", "streamingvirtualaddress", (null != sNewProperty) ? sNewProperty : "");
			        }
					
					int iPorts = streamingServer.getMaxPorts();
					sNewProperty = (iPorts >= 0) ? String.valueOf(iPorts) : "";
					sOldProperty = m_Settings.getProperty("servers", "streamingmaxports", null);
			        if (!StringUtils.compare(sNewProperty, sOldProperty)) {
		        		settingsWriter.setProperty("servers", "streamingmaxports", sNewProperty);
			        }

					iPorts = streamingServer.getPortsLimit();
					sNewProperty = (iPorts >= 0) ? String.valueOf(iPorts) : "";
					sOldProperty = m_Settings.getProperty("servers", "streamingportslimit", null);
			        if (!StringUtils.compare(sNewProperty, sOldProperty)) {
		        		settingsWriter.setProperty("servers", "streamingportslimit", sNewProperty);
			        }
					
			        privateAddress = server.getPrivateAddress();
			        sNewProperty = (null != privateAddress) ? privateAddress.getHost() : "";
			        sOldProperty = m_Settings.getProperty("servers", "streamingprivateaddress", null);
		            if (!StringUtils.compare(sNewProperty, sOldProperty)) {
		                settingsWriter.setProperty("servers", "streamingprivateaddress", sNewProperty);
		            }
					break;
	        	case RECORDING:
	        		// A recording server is reconfigured on every stored update, though none of
	        		// its settings are written here.
	        		bConfigure = (!bAdd);
	        		break;
	        }
		}
		
		IServerControl control = server.getServerControl();
		// An update object arriving without a control inherits the existing one, so the live
		// connection is reused instead of a new control being created.
		if (null == control && null != existingServer && null != existingServer.getServerControl()) {
			control = existingServer.getServerControl();
			server.setServerControl(control);
		}
		
		if (null != sControl) {
			if (null == control) {
				try {
					// A control created here is new and therefore always connects.
					control = (IServerControl)m_ServerControlFactory.getObjectInstance(sControl);
				}
				catch (ObjectFactoryException e) {
					throw new ServerPoolException("Could not create server control", e);
				}
	 			server.setServerControl(control);
	 			
	 			bConnect = true;
			}
	 		else {
	 			// A live or pending connection is dropped only when a reconnect is needed; a
	 			// control that is down or going down is reconnected whatever changed.
	 			switch (control.getConnectionStatus().getConnectionState()) {
	 				case CONNECTING:
	 				case CONNECTED:
	 					if (bConnect) {
	 						control.disconnect();
	 					}
	 					break;
	 				case DISCONNECTING:
	 				case DISCONNECTED:
	 					// Connect
	 					bConnect = true;
	 					break;
	 			}
	 		}
		}
		else {
			// No server control is available. No need to connect / configure
			bConnect = false;
			bConfigure = false;
		}
		
        if (null != settingsWriter) {
        	// Settings are committed before the map changes, whenever bStore is set, even if
        	// nothing differed.
        	settingsWriter.commit();
        }
        // The server enters the map before connecting, so an exception from connect still leaves
        // it in the pool; addServer and updateServer rely on this.
        m_Servers.put(type, server);

        if (bConnect) {
        	// New server or address change. Connect now.
        	// Server will be configured upon connection
	        if (null == sLogin) {
	            // Configuration follows once connected, for the conference server through onEvent.
	            control.connect(address);
	        }
	        else {
	            control.connect(address, sLogin, (null != sPwd) ? sPwd.toCharArray() : null);
	        }
        }
        else if (bConfigure) {
            // Without a reconnect, a connected control gets the new configuration, with its
            // current configuration passed as the old one.
            configureServer(control, server.getServerConfig(), true);
        }

        //
        // Handle gatekeeper / XMPP server address change
        //
        if (null == existingServer || !address.equals(existingServer.getPublicAddress())) {
	        if (type == IServer.Type.GATEKEEPER) {
	        	onGatekeeperUpdated((Gatekeeper)server);
	        }
	        else if (type == IServer.Type.XMPP) {
	        	onXMPPServerUpdated((XMPPServer)server);
	        }
        }
        
        return server;
	}
    
    private void configureServer(IServerControl control, IServerConfig newConfig, boolean bRetrieveOldConfig) throws ServerControlException {
		// Controls that are not connected are skipped.
		if (control.getConnectionStatus().isConnected()) {
			try {
				control.configureServer(newConfig, bRetrieveOldConfig ? control.getServerConfig() : null);
			}
			catch (ConnectionException e) {
				// Connection errors are ignored here
			}
			catch (ServerControlException e) {
				// Any control error other than a connection error disconnects the control with
				// that error before rethrowing; connection errors are dropped.
				control.disconnect(e);
				throw e;
			}
		}
    }

	/**
	 * Compares each conference server value with settings and writes those that differ, a null as
	 * an empty string; returns true only if the E.164 alias, H.323 ID, private address or port
	 * range changed, while the virtual address, max ports, ports limit and TURN flag are stored
	 * without asking for reconfiguration.
	 */
	private boolean storeConferenceServerConfig(IConferenceServer cs, ISettingsWriter settingsWriter) throws SettingsException {
		boolean bConfigure = false;

	    String sNewProperty;
    	String sOldProperty;
    	
        //
        // Store changed core server configuration values
        //
        // Store e164 name update
        sNewProperty = cs.getAlias(IAlias.Type.E164);
        sOldProperty = m_Settings.getProperty("servers", "sourcee164", null);
        if (!StringUtils.compare(sNewProperty, sOldProperty)) {
            settingsWriter.setProperty("servers", "sourcee164", (null != sNewProperty) ? sNewProperty : "");
            bConfigure = true;
        }
        
        // Store H.323 ID update
        sNewProperty = cs.getAlias(IAlias.Type.H323ID);
        sOldProperty = m_Settings.getProperty("servers", "sourceh323id", null);
        if (!StringUtils.compare(sNewProperty, sOldProperty)) {
            settingsWriter.setProperty("servers", "sourceh323id", (null != sNewProperty) ? sNewProperty : "");
            bConfigure = true;
        }

        // Store private address update
        NetAddress privateAddress = cs.getPrivateAddress();
        sNewProperty = (null == privateAddress) ? null : privateAddress.getHost();
        sOldProperty = m_Settings.getProperty("servers", "csprivateaddress", null);
        if (!StringUtils.compare(sNewProperty, sOldProperty)) {
            settingsWriter.setProperty("servers", "csprivateaddress", (null != sNewProperty) ? sNewProperty : "");
            bConfigure = true;
        }
        
        // Store H.323 ports range update
        int[] iPortsRange = cs.getH323PortsRange();
        // A range of [10000, 10100] is stored as "10000 10100", which the tokenizer in init splits
        // back into two ports.
        sNewProperty = (null == iPortsRange) ? null : String.valueOf(iPortsRange[0]) + " " + String.valueOf(iPortsRange[1]);
    	sOldProperty = m_Settings.getProperty("servers", "csportrange", null);
        if (!StringUtils.compare(sNewProperty, sOldProperty)) {
            settingsWriter.setProperty("servers", "csportrange", (null != sNewProperty) ? sNewProperty : "");
            bConfigure = true;
        }
        
        // Store virtual address update
        sNewProperty = cs.getVirtualAddress();
    	sOldProperty = m_Settings.getProperty("servers", "csvirtualaddress", null);
        if (!StringUtils.compare(sNewProperty, sOldProperty)) {
            settingsWriter.setProperty("servers", "csvirtualaddress", (null != sNewProperty) ? sNewProperty : "");
        }
        
        // Store max ports update
        int iPorts = cs.getMaxPorts();
        // A negative count is stored as an empty string; zero and above are stored as digits.
        sNewProperty = (iPorts >= 0) ? String.valueOf(iPorts) : "";
        sOldProperty = m_Settings.getProperty("servers", "csmaxports", null);
        if (!StringUtils.compare(sNewProperty, sOldProperty)) {
    		settingsWriter.setProperty("servers", "csmaxports", sNewProperty);
        }

        // Store ports limit update
        iPorts = cs.getPortsLimit();
        sNewProperty = (iPorts >= 0) ? String.valueOf(iPorts) : "";
        sOldProperty = m_Settings.getProperty("servers", "csportslimit", null);
        if (!StringUtils.compare(sNewProperty, sOldProperty)) {
    		settingsWriter.setProperty("servers", "csportslimit", sNewProperty);
        }

        // Store TURN enabled update
        sNewProperty = String.valueOf(cs.isTURNEnabled());
        sOldProperty = m_Settings.getProperty("servers", "csturnenabled", null);
        if (!StringUtils.compare(sNewProperty, sOldProperty)) {
    		settingsWriter.setProperty("servers", "csturnenabled", sNewProperty);
        }

        return bConfigure;
	}
	
    /**
     * Attaches the given gatekeeper, or null on removal, to the conference server and reconfigures
     * it if connected; without a conference server nothing happens, and a configuration error is
     * held and rethrown after the block.
     */
    private void onGatekeeperUpdated(Gatekeeper gk) throws ServerControlException {
    	ServerControlException error = null;
	    ConferenceServer cs = (ConferenceServer)m_Servers.get(IServer.Type.CS);
    	if (null != cs) {
			cs.setGatekeeper(gk);
			
			// Gatekeeper information has changed. Configure server control now
			try {
				configureServer(cs.getServerControl(), cs.getServerConfig(), true);
			}
			catch (ServerControlException e) {
				error = e;
			}
    	}
    	
    	if (null != error) {
    		throw error;
    	}
    }
    
    /**
     * Same as for the gatekeeper, with null on removal; without a conference server nothing
     * happens and a configuration error propagates directly.
     */
    private void onXMPPServerUpdated(XMPPServer server) throws ServerControlException {
	    ConferenceServer cs = (ConferenceServer)m_Servers.get(IServer.Type.CS);
    	if (null != cs) {
			cs.setXMPPServer(server);
			
			// XMPP server address information has changed. Configure server control now
			configureServer(cs.getServerControl(), cs.getServerConfig(), true);
    	}
    }
}
