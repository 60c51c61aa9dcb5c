package com.calmelio.ctm.icm.xmlapi;

import com.calmelio.ctm.scopia.Notification;

import java.util.LinkedList;

/**
 * This class represents the ICM notification informing that conference termination time was changed. The method 
 * {@link #getEndTimeString()} returns the new termination time as received in text form while the method 
 * {@link #getEndTime()} returns the new universal termination time. 
 */

public class ConferenceExtendedNotification extends Notification
{	
    private String  m_sConfGID;
    private String  m_sEndTime;
    private long    m_lEndTS;
    private long    m_lExtended;
    
    public String getConfGID()
    {
    	return m_sConfGID;
    }
    
    public String getEndTimeString()
    {
        return m_sEndTime;
    }
    
    public long getEndTime()
    {
    	return m_lEndTS;
    }

    public long getExtendedTime()
    {
    	return m_lExtended;
    }
    
    /**
     * Only these four names are read, with no nesting check. Other elements are ignored.
     */
    protected void processResponseNode(String sName, String sValue, LinkedList<String> llSubGroups)
    {
        if (sName.equals("ConfGID"))
            m_sConfGID = sValue;
        else if (sName.equals("NewEndTime"))
            m_sEndTime = sValue;
        else if (sName.equals("NewUniversalEndTime"))
            m_lEndTS = Long.parseLong(sValue);
        else if (sName.equals("ExtendedTime"))
            m_lExtended = Long.parseLong(sValue);
    }
}
