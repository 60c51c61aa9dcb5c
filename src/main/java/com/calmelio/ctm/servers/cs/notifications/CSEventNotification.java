/*
 * Root of the notification types: copies a received TelnetEvent's id, category, message,
 * parameters, catch-up flag and query id into itself and tags it with the id of the server that
 * sent it.
 */
package com.calmelio.ctm.servers.cs.notifications;

import com.calmelio.ctm.cs.telnet.TelnetEvent;

public class CSEventNotification extends TelnetEvent
{
    protected int m_iServerID;

    public CSEventNotification(int iServerID, TelnetEvent event)
    {
    	super(
    		event.getID(),
    		event.getCategory(),
    		event.getMessage(),
    		event.getParameters(),
    		event.isCatchUp(),
    		event.getQueryID());
    	
		m_iServerID = iServerID;
    }

    public int getServerID()
    {
    	return m_iServerID;
    }    
}
