/*
 * Reads license data from a conference server in the server pool and keeps related settings in
 * line with it. The three setters must run before init, which registers the manager for
 * ServerConnectedNotification events. Each time a CS server connects, the manager sets the
 * "showhttps" setting to the opposite of the no-media-encryption flag. If that flag is set and a
 * stored additional server command mentions https-forward-host, it sends "https-forward-host off"
 * to every CS server. getLicense can also be called directly and throws LicenseException or
 * LicenseNotFoundException when no license is available.
 */
package com.calmelio.ctm.license.sds;

import com.calmelio.ctm.core.events.EventListener;
import com.calmelio.ctm.core.events.EventMgr;
import com.calmelio.ctm.core.settings.ISettingsMgr;
import com.calmelio.ctm.core.settings.ISettingsWriter;
import com.calmelio.ctm.license.ILicense;
import com.calmelio.ctm.license.ILicenseMgr;
import com.calmelio.ctm.license.errors.LicenseException;
import com.calmelio.ctm.license.errors.LicenseNotFoundException;
import com.calmelio.ctm.logging.EnhancedLogging;
import com.calmelio.ctm.servers.IServer;
import com.calmelio.ctm.servers.cs.ICSControl;
import com.calmelio.ctm.servers.cs.ICSLicense;
import com.calmelio.ctm.servers.cs.IConferenceServer;
import com.calmelio.ctm.servers.errors.ServerPoolException;
import com.calmelio.ctm.servers.notifications.ServerConnectedNotification;
import com.calmelio.ctm.servers.sds.IServerPool;
import com.calmelio.ctm.util.DebugHelper;

import java.util.Iterator;

/**
 * @ingroup license
 */
public class LicenseMgr implements ILicenseMgr, EventListener<Object>{

    /**
     * These collaborators are injected through the setters below, and init rejects any that is
     * still null.
     */
    protected IServerPool m_ServerPool;
    protected EventMgr m_EventMgr;
    protected ISettingsMgr m_Settings;

    public void setServerPool(IServerPool serverPool) {
        m_ServerPool = serverPool;
    }
    
    public void setEventMgr(EventMgr eventMgr) {
        m_EventMgr = eventMgr;
    }
    
    public void setSettingMgr(ISettingsMgr settings) {
        m_Settings = settings;
    }
    
    /**
     * Must run after all three setters; the listener is registered only for
     * ServerConnectedNotification, and onEvent relies on that.
     */
    public void init() {
        if (null == m_ServerPool) {
            throw new IllegalStateException("Illegal state: interface to server pool must be set before initialization");
        }
        
        if (null == m_EventMgr) {
            throw new IllegalStateException("Illegal state: interface to event manager must be set before initialization");
        }
        
        if (null == m_Settings) {
            throw new IllegalStateException("Illegal state: interface to setting manager must be set before initialization");
        }
        
        m_EventMgr.addEventListener(this, ServerConnectedNotification.class);
    }
    
    /**
     * Nulls the event manager after unregistering, so a second call does nothing.
     */
    public void cleanup() {
        if (null != m_EventMgr) {
            m_EventMgr.removeEventListener(this);
            m_EventMgr = null;
        }
    }
    
    public void onEvent(Object notification) {
        if (notification instanceof ServerConnectedNotification) {
            onServerConnectedEvent((ServerConnectedNotification)notification);
        }
    }

    /**
     * Connections of any other server type leave the license settings untouched.
     */
    protected void onServerConnectedEvent(ServerConnectedNotification notification) {
        IServer.Type type = notification.getServerType();

        if (type == IServer.Type.CS) {
            updateNoMediaEncryptionLicenseSettings();
        }
    
    }    
    
	/* (non-Javadoc)
	 * @see com.calmelio.ctm.license.ILicenseMgr#getLicense()
	 */
	@Override
	public ILicense getLicense() throws LicenseException {
	    // Stays null when the pool lists no CS server or when the first one returns no license.
	    ICSLicense license = null;
		try {
    		Iterator<IServer> itr = m_ServerPool.listServers(IServer.Type.CS).iterator();
    		// Only the first CS server in the listing is consulted; any others are ignored.
    		if (itr.hasNext()) {
    			IConferenceServer server = (IConferenceServer) itr.next();
    			license = server.getLicense();
    		}
		}
		catch (ServerPoolException ex) {
			// A pool failure is reported as not-found, keeping the pool exception as the cause.
			throw new LicenseNotFoundException("Could not retrieve license information", ex);
		}
		
	    if (license != null) {
	        // The license is retrieved from the Conference Server through SDS
	    	return (ILicense) license;
	    } else {
        	// A reported CS license error produces the general LicenseException with that text;
        	// otherwise the result is LicenseNotFoundException.
        	String licenseError = EnhancedLogging.checkCSLicenseError();
        	if (null != licenseError) {
        		throw new LicenseException("Conference Server license error: " + licenseError);
        	}
        	throw new LicenseNotFoundException("Could not retrieve license information from Conference Server");
	    }


	}
	

	protected void updateNoMediaEncryptionLicenseSettings()
	{
	    try
	    {
    	    // get license settings
    	    boolean bNoMediaEncryption = false;
    	    try 
    	    {
    	        // Both exception types are LicenseException, so a missing CS server or a pool
    	        // error falls back to false, which leads to showhttps being true.
    	        bNoMediaEncryption = getLicense().isNoMediaEncryptionLicense();
    	    }
    	    catch (LicenseException e)
    	    {
    	        bNoMediaEncryption = false;
    	        DebugHelper.writeDebugMessage("LicenseMgr updateNoMediaEncryptionLicenseSettings: error getting no media encryption license. Assuming false"); 
    	    }
    	    
    	    // showhttps must be the opposite of the no media encryption license
    	    if (m_Settings.getPropertyAsBoolean("license","showhttps",false) == bNoMediaEncryption)
    	    {
    	        // A write happens only when the stored value equals the flag. For example, flag
    	        // true with stored true writes "false". If nothing is stored, the default is
    	        // false, so flag false writes "true".
    	        ISettingsWriter writer = m_Settings.getSettingsWriter();
    	        String value = String.valueOf(!bNoMediaEncryption);
    	        writer.setProperty("license","showhttps",value);
    	        writer.commit();
                DebugHelper.writeDebugMessage("LicenseMgr updateNoMediaEncryptionLicenseSettings: setting showhttps to " + value);    	        
    	    }
                
    	    
    	    // If we have no media encryption license we must disable the https forward command in CS
    	    if (bNoMediaEncryption)
    	    {
        	    // The index is pre-incremented, so keys are read as cmd1, cmd2 and so on. The scan
        	    // stops at the first missing key: if cmd3 is absent, cmd4 is never read.
        	    int index = 0;
        	    boolean bDisableHttps = false;
        	    String sCmd = null;
        	    do
        	    {
        	        sCmd = m_Settings.getProperty("additional server commands","cmd" + String.valueOf(++index),null);
        	        if (sCmd == null)
        	        {
        	            break;
        	        }
        	        // A substring match is enough, and the first matching command ends the scan.
        	        if (sCmd.contains("https-forward-host"))
        	        {
        	            bDisableHttps = true;
        	            break;
        	        }
        	        
        	    } while (sCmd != null);
        	    
        	    // If https forward command is in DB disable it in CS
        	    if (bDisableHttps)
        	    {
                    // Unlike getLicense, which reads only the first CS server, this loop sends the
                    // command to every CS server. It assumes each one's control is an ICSControl.
                    for (IServer server : m_ServerPool.listServers(IServer.Type.CS)) 
                    {
                        DebugHelper.writeDebugMessage("LicenseMgr updateNoMediaEncryptionLicenseSettings: No Encryption license - sending https-forward-host off to CS");                        
                        String sMsg = "https-forward-host off";
                        ICSControl control = (ICSControl)server.getServerControl();
                        control.sendCommand(sMsg);
                    }
        	    }
    	    }
	    }
	    catch (Throwable t)
	    {
	        // Catching Throwable keeps any failure here, including from the settings writer or
	        // sendCommand, from propagating out of onEvent; it is only logged.
	        DebugHelper.writeDebugMessage("LicenseMgr updateNoMediaEncryptionLicenseSettings: error in getSettingsWriter");
	    }
	}
}
