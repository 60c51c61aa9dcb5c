/*
 * Process-wide registry that creates, wires and tears down named service objects, with a status
 * lifecycle guarded by one static lock. init starts a background thread that builds the settings
 * manager, runs the upgrade step, creates the timer service and every enabled singleton section,
 * and then publishes RUNNING or INITIALIZATION_ERROR to registered listeners. getObject resolves a
 * name to a class through the section's class setting or a built-in default table. It creates the
 * object with its bean properties injected, dependencies recursively and plain values from
 * settings, and runs init on dependencies before the objects that hold them. Singletons are cached
 * by class name and cleaned up in reverse order by destroy, and settings changes are pushed into
 * matching singleton properties.
 */
package com.calmelio.ctm.core.tools;

import com.calmelio.ctm.core.file.WatchServiceProvider;
import com.calmelio.ctm.core.settings.ISettingsChangeListener;
import com.calmelio.ctm.core.settings.ISettingsMgr;
import com.calmelio.ctm.core.settings.SettingsMgr;
import com.calmelio.ctm.core.settings.errors.SettingsException;
import com.calmelio.ctm.core.tools.errors.ObjectFactoryException;
import com.calmelio.ctm.util.BeanUtils;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ObjectFactory 
	implements ISettingsChangeListener
{
	/**
	 * Object factory status change listener
	 * 
	 * Gets notified about object factory status changes during its
	 * initialization and cleanup.
	 *
	 */
	public static interface IStatusChangeListener
	{
		/**
		 * Called when object factory changed status
		 * @param status - new status information
		 */
		public void onStatusChange(ObjectFactory.Status status);
	}

	/**
	 * Object factory and manager status
	 * 
	 * Defines object factory and manager status during their
	 * initialization and cleanup.
	 *
	 */
	public static class Status
	{
		/**
		 * Holds one of the status constants below; starts as NOT_INITIALIZED.
		 */
		public int status;
		/**
		 * Cause attached to an error status; updateStatus overwrites it on every change, so a
		 * transition set there without an error leaves it null.
		 */
		public Throwable error;
		
		public Status()
		{
			status = NOT_INITIALIZED;
			error = null;
		}
	}
	
	
	/**
	 * Values of Status.status. The code moves from INITIALIZING to RUNNING or
	 * INITIALIZATION_ERROR, and later from DESTROYING to DESTROYED; getObject treats
	 * CONFIGURATION_ERROR like INITIALIZATION_ERROR.
	 */
	public static final int NOT_INITIALIZED = 0;
	public static final int INITIALIZING = 1;
	public static final int INITIALIZATION_ERROR = 2;
	public static final int RUNNING = 3;
	public static final int DESTROYING = 4;
	public static final int DESTROYED = 5;
	public static final int CONFIGURATION_ERROR = 6;
	/**
	 * Object names. Lowercased, they key the default class table built in the constructor, and a
	 * settings section of the same name may give a class property that takes precedence. Names
	 * with no default entry, such as UpgradeMgr, need that property or resolution fails.
	 */
	public static final String TOOL_SETTINGS = "SettingMgr";
	public static final String TOOL_EVENTS = "EventMgr";
	public static final String TOOL_DBPOOL = "DBConnectionMgr";
	public static final String TOOL_SERVERPOOL = "ServerPool";
	public static final String TOOL_DIRECTORY = "DirectoryMgr";
	public static final String TOOL_MEETINGS = "MeetingMgr";
	public static final String TOOL_BILLING = "BillingMgr";
	public static final String TOOL_TASK = "TaskMgr";
	public static final String TOOL_PROFILER = "Profiler";
	public static final String TOOL_UPGRADE = "UpgradeMgr";
	public static final String TOOL_ENCRYPTION = "Encryptor";
	public static final String TOOL_DBMGR = "DBMgr";
	public static final String TOOL_MAILER = "Mailer";
	public static final String TOOL_XPENGINE = "XPEngine";
	public static final String TOOL_UPLOADENGINE = "UploadEngine";
	public static final String TOOL_MAINTENANCE = "MaintenanceMgr";
	public static final String TOOL_TIMER_SERVICE = "TimerService";
	public static final String TOOL_CA = "CertificateAuthority";
	public static final String TOOL_CALLCONTROL = "CallControlMgr";
	public static final String TOOL_PRESENCEMGR = "PresenceMgr";
	public static final String TOOL_TENANTS = "TenantMgr";
	public static final String TOOL_CONFERENCEMGR = "ConferenceMgr";
	public static final String TOOL_RESOURCEMGR = "ResourceMgr";
	public static final String TOOL_ECSEXTERNALAPIHANDLER = "ECSExternalAPIHandler";
	public static final String TOOL_ALERTMGR = "AlertMgr";
	public static final String TOOL_AUTHENTICATION = "AuthenticationMgr";
	public static final String TOOL_LOCALIZATION = "LocalizationMgr";
	public static final String TOOL_STREAMING = "StreamingMgr";
	public static final String TOOL_STATISTICSMANAGER = "StatisticsManager";
	
	
	/**
	 * Global section: the fallback source for plain property values in createObject, and changes
	 * to it reach every singleton in onSettingsChange.
	 */
	public static final String SECTION_SETTINGS = "settings";
    /**
     * Per-section key naming the implementing class; it is checked before the default table.
     */
    public static final String PROPERTY_CLASS = "class";
    
    /**
     * Name of the initialization thread; getObject and destroy compare the current thread's name
     * against it to let that thread through while the status is INITIALIZING.
     */
    protected static final String THREAD_INITIALIZATION = "CTM-ObjectFactory$Initialization";
    
    
    //============================================================================

    protected static final ObjectFactory s_this = new ObjectFactory();
    /**
     * Shared status record. It is also the monitor that serializes lifecycle transitions and on
     * which destroy waits for initialization to end.
     */
    private static final Status s_status = new Status();
    /**
     * Registered status listeners, guarded by their own lock; emptied after destruction.
     */
    private static final List<IStatusChangeListener> s_listeners = new ArrayList<IStatusChangeListener>();
    
    /**
     * An object instantiated in the current thread's creation tree but not yet initialized; clazz
     * is the resolved class name, used to find singletons still being built.
     */
    private static class TmpObj
    {
    	String name;
    	String clazz;
    	Object obj;
    	boolean isSingleton;
    	
    	TmpObj(String name, String clazz, Object obj, boolean isSingleton)
    	{
    		this.name = name;
    		this.clazz = clazz;
    		this.obj = obj;
    		this.isSingleton = isSingleton;
    	}
    }
    
    /**
     * Per-thread list of TmpObj entries for the creation in progress, in creation order, so a
     * requested object precedes the dependencies created for it. It is null while no creation runs
     * on the thread.
     */
    private static final ThreadLocal<List<TmpObj>> s_threadLocal = new ThreadLocal<List<TmpObj>>();

	
	/**
	 * Default class names keyed by lowercased object name.
	 */
	private Map<String, String> m_classes;    
    /**
     * Initialized singletons keyed by class name, so names resolving to the same class share one
     * instance. Insertion order follows initialization order, which clear reverses. This map is
     * also the lock for all creation and cleanup.
     */
    private Map<String, Object> m_singletons;
    /**
     * Settings manager; null before internalInit creates it and after clear.
     */
    private ISettingsMgr m_settings;

    
    //============================================================================
    
    
    private static class Initialization
    	extends Thread
    {
    	Initialization()
    	{
    		// The fixed name is what marks this thread as the initializer for getObject and
    		// destroy.
    		super(THREAD_INITIALIZATION);
    	}
    	
		public void run()
		{
			try 
			{
				// internalInit publishes its own success or error status before throwing, so the
				// exception needs no further handling here.
				s_this.internalInit();
			} 
			catch (ObjectFactoryException e) 
			{
			}
		}
    	
    }
    
    
	//============================================================================
    
    
    /**
     * Initializes object factory and creates default set of the objects.
     * @param lsnr - object to notify when default set of the objects gets initialized
     */
    public static void init(IStatusChangeListener lsnr)
    {
    	// A listener is added once even if init is called repeatedly, and it stays registered
    	// until internalCleanup.
    	if (null != lsnr)
    	{
    		synchronized (s_listeners)
    		{
    			if (!s_listeners.contains(lsnr))
    				s_listeners.add(lsnr);
    		}
    	}
    	
    	synchronized (s_status)
    	{
    		switch (s_status.status)
    		{
    		// Already starting or running: no second thread is started, and the listener just gets
    		// a copy of the current status.
    		case INITIALIZING:
    		case RUNNING:
        		if (null != lsnr)
        		{
        			Status tmp = new Status();
        			tmp.status = s_status.status;
        			lsnr.onStatusChange(tmp);
        		}
        		return;
    		// A failed start may be retried; the old cause is dropped first.
    		case INITIALIZATION_ERROR:
    			s_status.error = null;
    			break;
			// The remaining states, including DESTROYED, also start a fresh initialization.
			default:
				break;
    		}
    		
    		// The status is set before the thread starts, so from the first moment calls from
    		// other threads are rejected and the new thread is let through.
    		ObjectFactory.updateStatus(INITIALIZING, null);
    		
    		new Initialization().start();
    	}
    	
    }
    
    /**
     * Destroys all managers and clears object factory
     */
    public static void destroy()
    {
    	synchronized (s_status)
    	{
    		// Wait until a running initialization finishes. wait() releases s_status, so the
    		// initialization thread can still obtain objects and publish its final status.
    		boolean bInterrupted = false;
    		// The initialization thread itself skips the wait, since it would be waiting for its
    		// own completion.
    		while ((INITIALIZING == s_status.status) && !THREAD_INITIALIZATION.equals(Thread.currentThread().getName()))
    		{
    			// An interrupt does not end the wait; it is remembered and restored on the thread
    			// afterwards.
    			try { s_status.wait(); } catch (InterruptedException e) { bInterrupted = true; }
    		}
    		if (bInterrupted)
    			Thread.currentThread().interrupt();
    		
    		switch (s_status.status)
    		{
    		// Falls through: an errored start is still torn down, clearing whatever singletons and
    		// settings manager remain. Other states (not started, DESTROYING, DESTROYED,
    		// CONFIGURATION_ERROR) are left untouched.
    		case INITIALIZATION_ERROR:
    			s_status.error = null;
    		case INITIALIZING:
    		case RUNNING:
    			// DESTROYING lets getObject keep returning existing singletons to objects that
    			// look each other up during cleanup, while refusing to create new ones.
    			ObjectFactory.updateStatus(DESTROYING, null);
    			s_this.internalCleanup();
    			break;
    		}
    	}
    }
    
	/**
	 * Gets object factory and it's managers current status 
	 * 
	 * @return current status with the information about errors if any 
	 */
	public static Status getStatus()
	{
		// Returns the shared record itself, not a copy, so its fields reflect later changes; the
		// lock only orders this read.
		synchronized (s_status)
		{
			return s_status;
		}
	}
	
    /**
     * Gets an instance of the object with specified name
     * @param sName - name of the object instance to get
     * @return Object instance or null when no instances found
     * @throws ObjectFactoryException when object or objects are not initialized yet or failed to instantiate object 
     */
    public static Object getObject(String sName) throws ObjectFactoryException
    {
        // Null or empty names are rejected before the state is checked.
        if ((null == sName) || (0 == sName.length()))
            throw new ObjectFactoryException("No object name specified");
        
        // The status lock is held through the whole lookup or creation, so lifecycle transitions
        // cannot interleave with it.
        synchronized (s_status)
        {
        	Object obj;

        	switch (s_status.status)
        	{
        	// During startup only the initialization thread, which runs the init methods of new
        	// objects, may get objects; it creates them as in RUNNING.
        	case ObjectFactory.INITIALIZING:
        		if (ObjectFactory.THREAD_INITIALIZATION.equals(Thread.currentThread().getName()))
        			obj = s_this.internalGetInstance(sName, true);
        		else
        			throw new ObjectFactoryException("Object factory has not been initialized yet");
        		break;
        	case ObjectFactory.INITIALIZATION_ERROR:
        	case ObjectFactory.CONFIGURATION_ERROR:
        		// Both error states fail every call, passing on the recorded cause when there is
        		// one.
        		if (null == s_status.error)
        			throw new ObjectFactoryException("Object factory initialization error");
        		else
        			throw new ObjectFactoryException("Object factory initialization error", s_status.error);
        	case ObjectFactory.RUNNING:
        		obj = s_this.internalGetInstance(sName, true);
        		break;
        	case ObjectFactory.DESTROYING:
        		// No new objects while destroying: only cached singletons, the settings manager or
        		// the factory itself are returned, and a miss becomes an error instead of null.
        		obj = s_this.internalGetInstance(sName, false);
        		if (null == obj)
        			throw new ObjectFactoryException("Object factory is being destroyed");
    			break;
        	case ObjectFactory.DESTROYED:
        		throw new ObjectFactoryException("Object factory has been destroyed");
        	default:
        		throw new ObjectFactoryException("Object factory has not been initialized");
        	}

        	return obj;
        }
    }

    /**
     * Sets the shared record, then tells each listener, then wakes waiters.
     */
    public static void updateStatus(int newStatus, Throwable error)
    {
		synchronized (s_status)
		{
			s_status.status = newStatus;
			s_status.error = error;
		}

		synchronized (s_listeners)
		{
			int iSize = s_listeners.size();

			if (iSize > 0)
			{
				// Every listener gets the same fresh copy, never the shared record.
				Status tmp = new Status();
				
				tmp.status = newStatus;
				tmp.error = error;

				for (int i = 0; i < iSize; i++)
				{
					// A throwing listener is ignored so that the rest are still notified.
					try
					{
						s_listeners.get(i).onStatusChange(tmp);
					}
					catch (Throwable e)
					{
					}
				}
			}
		}

		// A destroy waiting for the initialization wakes only after the listeners were told, so
		// it never holds s_status while a listener that calls getObject holds s_listeners.
		synchronized (s_status)
		{
			s_status.notifyAll();
		}
    }

    
    //============================================================================
    

    /**
     * Gets an instance of the object with specified name.
     * 
     * @param sName - name of the object instance to get
     * @return Object instance or null when no instances found
     * @see #getObject(String)
     */
    public Object getObjectInstance(String sName) throws ObjectFactoryException
    {
    	// Instance form of getObject, usable by objects that received the factory itself as an
    	// injected dependency.
    	return getObject(sName);
    }
 
    
    //============================================================================
    
    
	public void onSettingsChange(String sSection, String sName, String sValue) 
	{
		boolean bAll;
		String sClass;
		
		// A change in the global settings section goes to every singleton whose own section does
		// not define that key. A change in any other section goes only to singletons of that
		// section's class. Property names match case-insensitively.
		if (sSection.equalsIgnoreCase(SECTION_SETTINGS))
		{
			bAll = true;
			sClass = null;
		}
		else
		{
			bAll = false;
			// The section's class comes from its class property, else from the default table by
			// lowercased section name; an unknown section yields null, which matches no cache key,
			// so nothing is updated.
			sClass = m_settings.getProperty(sSection, PROPERTY_CLASS, null);
			if (null == sClass)
				sClass = m_classes.get(sSection.toLowerCase());
		}
		
		synchronized (m_singletons)
		{
			// Only cached singletons are reached; non-singleton objects are not tracked and keep
			// their old values.
			for (Map.Entry<String, Object> entry : m_singletons.entrySet())
			{
				if (bAll ? !isSetInOwnSection(entry.getKey(), sName) : entry.getKey().equals(sClass))
				{
					Object obj = entry.getValue();
	 
		    		for (PropertyDescriptor descriptor : BeanUtils.listPropertyDescriptors(obj.getClass(), true))
		    		{
		    			// Every bean property whose name equals the setting key, ignoring case,
		    			// receives the new value through BeanUtils.setProperty.
		    			if (sName.equalsIgnoreCase(descriptor.getName()))
		    			{
		    				BeanUtils.setProperty(obj, descriptor, sValue);
		    			}
		    		}
				}
			}
		}
	}

	/**
	 * Reports whether any settings section resolving to class sClass defines key sName itself; a
	 * SettingsException while listing sections counts as not defined. Example: a global change to
	 * timeout skips the Mailer singleton when the Mailer section has its own timeout.
	 */
	private boolean isSetInOwnSection(String sClass, String sName)
	{
		try
		{
			for (Enumeration<String> sections = m_settings.sectionNames(); sections.hasMoreElements();)
			{
				String sSection = sections.nextElement();
				String sSectionClass = m_settings.getProperty(sSection, PROPERTY_CLASS, null);
				if (null == sSectionClass)
					sSectionClass = m_classes.get(sSection.toLowerCase());
				if (sClass.equals(sSectionClass) && (null != m_settings.getProperty(sSection, sName, null)))
					return true;
			}
		}
		catch (SettingsException e)
		{
		}
		return false;
	}

	
    //============================================================================

    
    /**
     * Initializes object factory 
     * @throws ObjectFactoryException 
     */
    protected void internalInit() throws ObjectFactoryException
    {
        Throwable error = null;
        
        // Creation runs under the singleton lock, and any failure tears everything down with clear
        // before the status is published.
        synchronized (m_singletons)
        {
        	try
        	{
        		// The settings manager must exist first, because every later class lookup reads
        		// it.
        		createSettingsManager();
				// The upgrade step runs before any other service is created; its class must be
				// configured, since the default table has no entry for it.
				UpgradeManager upgradeMgr = (UpgradeManager)internalGetInstance(TOOL_UPGRADE, true);
				upgradeMgr.upgrade();
				                		
				//Initialize timer service first
				internalGetInstance(TOOL_TIMER_SERVICE, true);
				
				// Only sections that explicitly set singleton=true are created here; the default
				// is false, unlike internalGetInstance where it is true, and enabled defaults to
				// true. Each created section also subscribes the factory to its own changes.
				for (Enumeration<String> sections = m_settings.sectionNames(); sections.hasMoreElements();)
				{
					final String sSection = sections.nextElement();
					if (m_settings.getPropertyAsBoolean(sSection, "singleton", false) && 
						m_settings.getPropertyAsBoolean(sSection, "enabled", true))
					{
						internalGetInstance(sSection, true);
						m_settings.addSettingsChangeListener(this, sSection);
					}
				}
				
				((SettingsMgr)m_settings).setWatchService((WatchServiceProvider)internalGetInstance("watchservice", true));
				
				// The global section is subscribed last, after the watch service has been attached
				// to the settings manager.
				m_settings.addSettingsChangeListener(this, SECTION_SETTINGS);
            }
        	catch (Throwable t)
        	{
        		error = t;
        		Logger.getLogger(getClass().getPackage().getName()).log(Level.SEVERE, "Could not initialize object factory", error);
        		// Singletons created so far are cleaned up in reverse order and the settings
        		// manager is dropped, so a retry starts from nothing.
        		clear();
        	}
        }
        
		if (null == error)
		{
			Logger.getLogger(getClass().getPackage().getName()).info("ObjectFactory has been initialized");
			// The status is published outside the singleton lock.
			ObjectFactory.updateStatus(RUNNING, null);
		}
      	else
      	{
    		ObjectFactory.updateStatus(INITIALIZATION_ERROR, error);
    		
      		// The cause is rethrown unchanged if it is already an ObjectFactoryException;
      		// otherwise it is wrapped.
      		if (error instanceof ObjectFactoryException)
      			throw (ObjectFactoryException)error;
      		else
      			throw new ObjectFactoryException("Could not initialize object factory", error);
   		}
    }
    
    /**
     * Gets an instance of the object with specified name
     * @param sName - name of the object instance to get
     * @param bCreateIfNotExists - instantiate object if it does not exists in object factory
     * @return Object instance or null when no instances found
     * @throws ObjectFactoryException when failed to instantiate object 
     */
    private Object internalGetInstance(String sName, boolean bCreateIfNotExists) throws ObjectFactoryException
    {
    	Object obj = null;
    	
    	synchronized (m_singletons)
    	{
	        // The settings manager name, in any case, returns it directly. Other names resolve to
	        // a class through their section's class property, then through the default table.
	        if (sName.equalsIgnoreCase(TOOL_SETTINGS))
	        {
	        	obj = m_settings;
	        }
	        else
	        {
	            String sClass = m_settings.getProperty(sName, PROPERTY_CLASS, null);
	            
	            if (null == sClass)
	            	sClass = m_classes.get(sName.toLowerCase());
	            
	            if (null == sClass)
	            	throw new ObjectFactoryException("Could not find name of the class that implements " + sName);
	            
	            // A name resolving to this factory's own class returns the singleton factory,
	            // never a new instance.
	            if (sClass.equals(ObjectFactory.class.getName()))
	            	return s_this;
	            
	            if (bCreateIfNotExists)
	            {
		            // Both flags are read from the section named after the requested object;
		            // singleton defaults to true here.
		            boolean bEnabled = m_settings.getPropertyAsBoolean(sName, "enabled", true);
		            
		            if (!bEnabled)
		            	throw new ObjectFactoryException("Could not create " + sName + " - it is disabled in this configuration");
		            
		            boolean bSingleton = m_settings.getPropertyAsBoolean(sName, "singleton", true);
		            
		            if (bSingleton)
		            {
		            	// Cached singletons are reused without touching the creation list.
		            	obj = m_singletons.get(sClass);
		            	if (null != obj)
		            		return obj;
		            }
	            	
	            	List<TmpObj> tmpObjects;
	            	
	            	// Inside a nested call on this thread, a singleton of the same class that is
	            	// still under construction is returned uninitialized, which breaks dependency
	            	// cycles.
	            	tmpObjects = s_threadLocal.get();
	            	if (null != tmpObjects)
	            	{
	            		//Check if we trying to create the same object again inside of the current tree
		            	for (Iterator<TmpObj> iter = tmpObjects.iterator(); iter.hasNext();)
		            	{
		            		TmpObj tmp = iter.next();
		            		if (tmp.isSingleton && tmp.clazz.equals(sClass))
		            			return tmp.obj;
		            	}
	            	}
	            	else
	            	{
		            	// Top-level call on this thread: a new list is installed for createObject
		            	// to append to.
		            	tmpObjects = new LinkedList<TmpObj>();
		            	s_threadLocal.set(tmpObjects);
	            	}
	            	
	            	// Appends the requested object and, recursively, any dependencies that had to
	            	// be created for it.
	            	createObject(sName, sClass, bSingleton);
	            	
	            	ObjectFactoryException error = null;
	            	int failed = -1;
	            	int ind;
	            	int count;
	            	
	            	//Initialize objects in the reverse order 
	            	for (count = tmpObjects.size(), ind = count; ind > 0;)
	            	{
	            		ind--;
	            		TmpObj tmp = tmpObjects.get(ind);
	            		
	            		if (null == error)
	            		{
		            		try
		            		{
		            			initializeObject(tmp.obj);
		            			
		            			if (tmp.isSingleton)
		            				m_singletons.put(tmp.clazz, tmp.obj);
		            		} 
		            		catch (ObjectFactoryException e) 
		            		{
		            			error = e;
		            			failed = ind;
		            		}
	            		}
	            		
	            		if (tmp.name.equals(sName))
	            		{
	            			obj = tmp.obj;
	            			break;
	            		}
	            	}
	            	
	            	//Cleanup objects up to the index where we broke above
	            	while (count > ind)
	            	{
	            		count--;
	            		
	            		TmpObj tmp = tmpObjects.remove(count);
	            		
	            		if (null != error)
	            		{
			            	if (tmp.isSingleton)
			            		m_singletons.remove(tmp.clazz);
			
			            	//Cleanup all initialized objects; the failed one was cleaned up by initializeObject
			            	if (count > failed)
			            	{
				            	try 
				            	{ 
				            		tmp.obj.getClass().getMethod("cleanup").invoke(tmp.obj);
				            	} 
				            	catch (Throwable t) 
				            	{ 
				            	}
			            	}
	            		}
	            	}
	            	
	        		// Resetting to null marks the thread as idle, so the next request starts a new
	        		// tree.
	        		if (tmpObjects.isEmpty())
	        			s_threadLocal.set(null);
	        		
	        		if (null != error)
	        			throw error;
	            }
	            else
	            {
	            	// Lookup only: returns the cached singleton or null and never creates.
	            	obj = m_singletons.get(sClass);
	            }
	        }
		}

        return obj;
    }

    /**
     * Clears under the singleton lock, then publishes DESTROYED, then drops all listeners, so a
     * later init must register its listener again.
     */
    protected void internalCleanup()
    {
    	synchronized (m_singletons)
    	{
    		clear();
    	}
    	ObjectFactory.updateStatus(DESTROYED, null);
    	synchronized (s_listeners)
    	{
    		s_listeners.clear();
    	}
    }

    
    //============================================================================
    

    private ObjectFactory()
    {
    	// Only the entries below are built in; other names need a class property in their settings
    	// section. The settings entry is what lets a bean property named settingmgr be recognised
    	// as a dependency and receive the settings manager.
    	m_classes = new HashMap<String, String>(32);
        m_singletons = new LinkedHashMap<String, Object>(32);
        //Default set of tools
        m_classes.put(TOOL_SETTINGS.toLowerCase(), "com.calmelio.ctm.core.settings.SettingsMgr");
        m_classes.put(TOOL_EVENTS.toLowerCase(), "com.calmelio.ctm.core.events.EventMgrImpl");
        m_classes.put(TOOL_TIMER_SERVICE.toLowerCase(), "com.calmelio.ctm.core.timer.SimpleTimerServiceImpl");
        m_classes.put(TOOL_ENCRYPTION.toLowerCase(), "com.calmelio.ctm.encryption.BlowfishEncryptor");
        m_classes.put(TOOL_DBMGR.toLowerCase(), "com.calmelio.ctm.tools.db.firebird.DBMgr");
        m_classes.put(TOOL_DBPOOL.toLowerCase(), "com.calmelio.ctm.tools.db.DBConnectionMgr");
        m_classes.put(TOOL_SERVERPOOL.toLowerCase(), "com.calmelio.ctm.servers.sds.ServerPool");

        m_classes.put(TOOL_CONFERENCEMGR.toLowerCase(), "com.calmelio.ctm.conference.sds.ConferenceMgr");
        m_classes.put(TOOL_RESOURCEMGR.toLowerCase(), "com.calmelio.ctm.resources.ResourceMgr");
        m_classes.put(TOOL_MAILER.toLowerCase(), "com.calmelio.ctm.tools.email.smtp.Mailer");
        m_classes.put(TOOL_DIRECTORY.toLowerCase(), "com.calmelio.ctm.directory.sds.DualDirectoryManager");
        m_classes.put(TOOL_MEETINGS.toLowerCase(), "com.calmelio.ctm.meetings.sds.MeetingMgr");
        m_classes.put(TOOL_BILLING.toLowerCase(), "com.calmelio.ctm.tools.billing.SqlBillingMgr");
        m_classes.put(TOOL_TASK.toLowerCase(), "com.calmelio.ctm.tools.tasks.TaskMgr");
        m_classes.put(TOOL_PROFILER.toLowerCase(), "com.calmelio.ctm.tools.profiler.Profiler");
        m_classes.put(TOOL_XPENGINE.toLowerCase(), "com.calmelio.ctm.xplugins.XPEngine");
        m_classes.put(TOOL_UPLOADENGINE.toLowerCase(), "com.calmelio.ctm.tools.fileupload.UploadEngine");
        m_classes.put(TOOL_MAINTENANCE.toLowerCase(), "com.calmelio.ctm.tools.maintenance.MaintenanceMgr");
        m_classes.put(TOOL_CA.toLowerCase(), "com.calmelio.ctm.tools.ca.CertificateAuthority");
        m_classes.put(TOOL_CALLCONTROL.toLowerCase(), "com.calmelio.ctm.meetings.sds.CallControlMgr");
        m_classes.put(TOOL_PRESENCEMGR.toLowerCase(), "com.calmelio.ctm.presence.PresenceMgr");
        m_classes.put(TOOL_TENANTS.toLowerCase(), "com.calmelio.ctm.tools.tenant.SingleTenantMgr");
        m_classes.put(TOOL_ALERTMGR.toLowerCase(), "com.calmelio.ctm.alerts.EmailAlertMgr");
        m_classes.put(TOOL_AUTHENTICATION.toLowerCase(), "com.calmelio.ctm.authentication.AuthenticationMgr");
        m_classes.put(TOOL_LOCALIZATION.toLowerCase(), "com.calmelio.ctm.localization.LocalizationMgr");
    }

    /**
     * Creates Settings Manager instance.
     * 
     * Uses the class named by the system property ctm.settings.class
     * when it is set, SettingsMgr otherwise, and initializes it.
     * @throws ObjectFactoryException
     */
    private void createSettingsManager()
    	throws ObjectFactoryException
    {
    	// Any failure, including one from the new manager's own init, is wrapped in a single
    	// ObjectFactoryException.
    	try
    	{
    		String sClass = System.getProperty("ctm.settings.class");
    		if (null == sClass)
    			m_settings = new SettingsMgr();
    		else
    		{
    			Class<?> objClass = Class.forName(sClass);
    			m_settings = (ISettingsMgr)(objClass.newInstance());
    		}
    		// Its init runs at once and outside the creation list, so settings are usable before
    		// any other object is created.
    		initializeObject(m_settings);
    	}
		catch (Throwable t) 
		{
			throw new ObjectFactoryException("Could not create settings manager", t);
		}
    }
    
    /**
     * Creates an object with given class and injects its dependencies and settings into its properties
     * @param sName - name of the object to create
     * @param sClass - class name of the object
     * @param bSingleton - whether the object is a singleton
     * @return an object instance
     */
    private Object createObject(String sName, String sClass, boolean bSingleton)
    	throws ObjectFactoryException
    {
        Class<?> objClass = null;
        Object obj = null;
    	
    	try 
    	{
    		// Requires a public no-argument constructor; instantiation errors surface before the
    		// object joins the creation list.
    		objClass = Class.forName(sClass);
            obj = objClass.newInstance();
		} 
    	catch (Throwable t) 
    	{
    		throw new ObjectFactoryException("Could not instantiate " + sName, t);
		}
    	
        // Precondition: internalGetInstance has installed this thread's list. The entry is added
        // before properties are injected, so a dependency that refers back to this singleton class
        // finds it instead of recursing without end.
        List<TmpObj> dependencies = s_threadLocal.get();
    	
        dependencies.add(new TmpObj(sName, sClass, obj, bSingleton));
        
        for (PropertyDescriptor descriptor : BeanUtils.listPropertyDescriptors(objClass, true))
		{
            // Each bean property name, lowercased, is tried as an object name: if a class is known
            // for it the property is a dependency, otherwise it is a plain setting.
            String property = descriptor.getName().toLowerCase();
            
            String sDependencyClass = m_settings.getProperty(property, PROPERTY_CLASS, null);
            if (null == sDependencyClass)
            	sDependencyClass = m_classes.get(property);

            Object value;
            
            if (null != sDependencyClass)
            {
                // Dependency lookup order: the settings manager, this factory, an initialized
                // singleton, a singleton still being built on this thread, and finally a new
                // object created recursively with its own singleton flag, which defaults to true.
                if (property.equalsIgnoreCase(TOOL_SETTINGS))
                	value = m_settings;
                else if (sDependencyClass.equals(ObjectFactory.class.getName()))
                	value = s_this;
                else
                {
	            	value = m_singletons.get(sDependencyClass);

	            	if (null == value)
	            	{
	            		for (Iterator<TmpObj> iter = dependencies.iterator(); iter.hasNext();)
	            		{
	            			TmpObj tmp = iter.next();
	            			if (tmp.isSingleton && tmp.clazz.equals(sDependencyClass))
	            			{
	            				value = tmp.obj;
	            				break;
	            			}
	            		}
	            		
	            		if (null == value)
	            		{
		                    value = createObject(property, sDependencyClass, m_settings.getPropertyAsBoolean(property, "singleton", true));
	            		}
	            	}
                }
            }
            else
            {
            	// Plain values come from the object's own section first, then from the global
            	// settings section; if neither has one, the property keeps its default. Example:
            	// for a Mailer with a port property, Mailer/port wins over settings/port.
            	value = m_settings.getProperty(sName, property, null);
            	if (null == value)
            		value = m_settings.getProperty(SECTION_SETTINGS, property, null);
            }

		    if (null != value) 
            {
		        BeanUtils.setProperty(obj, descriptor, value);
            }
		}
        
       	return obj;
    }
	
    private void initializeObject(Object obj)
    	throws ObjectFactoryException	
    {
    	try 
    	{ 
    		// init and cleanup are looked up by name as public no-argument methods. An object
    		// without init is left as is. Any other failure, including an exception thrown by init
    		// and wrapped by reflection, runs that object's own cleanup before the error is
    		// raised.
    		obj.getClass().getMethod("init").invoke(obj);
    	} 
    	catch (Throwable t) 
    	{
    		if (!(t instanceof NoSuchMethodException))
    		{
		        //Cleanup all initialized objects
		        try 
		        { 
		        	obj.getClass().getMethod("cleanup").invoke(obj);
		        } 
		        catch (Throwable t2) 
		        {
		        }

    			throw new ObjectFactoryException("Could not initialize " + obj.getClass().getName(), t);
    		}
    	}
    }
    
    /**
     * Removes all created singletons and settings instance
     */
    private void clear()
    {
    	// Works on a copy of the values; cleanup runs in reverse initialization order, so
    	// dependents go before the services they use.
    	List<Object> objects = new ArrayList<Object>(m_singletons.values());
    	
    	//Cleanup objects in the exact reverse order 
    	for (int i = objects.size(); i > 0;)
    	{
    		i--;

    		Object obj = objects.get(i);
    		
            try { obj.getClass().getMethod("cleanup").invoke(obj); } catch (Throwable t) { }
    	}

    	m_singletons.clear();
		
    	// The settings manager is cleaned up last, after every object that may read it, and is
    	// then dropped.
    	if (null != m_settings)
		{
			try { m_settings.getClass().getMethod("cleanup").invoke(m_settings); } catch (Throwable t) {};
			m_settings = null;
		}
    }
}
