/*
 * Reads the registration result. isRegistered returns true once a Register node parses as true,
 * and false otherwise.
 */
package com.calmelio.ctm.scopia.xmlapi.notifications;

import com.calmelio.ctm.scopia.Response;
import com.calmelio.ctm.util.StringUtils;

import java.util.LinkedList;

public class RegUnregForAllNotificationsResponse extends Response {
	
	private boolean m_bRegistered;
	
    protected void processResponseNode(String name, String value, LinkedList<String> parents)
    {
        
        // The flag is only ever set, never cleared, so a later false Register node does not undo
        // an earlier true one.
        if (name.equals("Register") && StringUtils.getBooleanFromString(value, false)) {
        	m_bRegistered = true;
        }
        
    }
    
    
    public boolean isRegistered() {
    	return m_bRegistered;
    }
}
