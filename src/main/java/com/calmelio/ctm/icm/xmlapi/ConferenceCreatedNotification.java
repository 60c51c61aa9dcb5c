/*
 * Extends the conference-created notification parser so that MCU elements go into MCUInfo objects
 * attached to the ICM ConferenceInfo. startElement opens an MCUInfo, processResponseNode routes
 * values into it while it is open, and endElement adds it to the conference and closes it. The
 * shared mcuInfo field is the only state, so these calls must arrive in document order.
 */
package com.calmelio.ctm.icm.xmlapi;

import com.calmelio.ctm.icm.ConferenceInfo;
import com.calmelio.ctm.icm.MCUInfo;

import java.util.LinkedList;

/**
 * This class represents the ICM notification about a created conference, including the MCUs it uses.
 */

public class ConferenceCreatedNotification extends com.calmelio.ctm.scopia.xmlapi.notifications.ConferenceCreatedNotification
{
    private MCUInfo    mcuInfo;
    
    public ConferenceInfo getICMConferenceInfo()
    {
        return (ConferenceInfo)m_ConferenceInfo;
    }
    
    @Override
    protected ConferenceInfo createConferenceInfo() 
    {
        return new ConferenceInfo();
    }
    
    @Override
    public void endElement(String sName, LinkedList<String> llSubGroups)
    {
        // Closing an MCU element adds the finished MCUInfo to the conference and clears the field,
        // so later values go back to the superclass.
        if (sName.equals("MCU"))
        {
            if (null != mcuInfo)
            {
                ((ConferenceInfo)m_ConferenceInfo).addMCUInfo(mcuInfo);
                mcuInfo = null;
            }
        }
        else 
            super.endElement(sName, llSubGroups);
    }
    
    @Override
    protected void processResponseNode(String sName, String sValue, LinkedList<String> llSubGroups)
    {
        // While an MCU element is open, every value goes to the MCUInfo, including names the
        // superclass would otherwise handle.
        if (null != mcuInfo)
            mcuInfo.setProperty(sName, sValue);
        else
            super.processResponseNode(sName, sValue, llSubGroups);
    }
    
    @Override
    public void startElement(String sName, LinkedList<String> llSubGroups)
    {
        if (sName.equals("MCU"))
        {
            // With no conference yet, no MCUInfo is opened, and that MCU's values fall through to
            // the superclass.
            if (null != m_ConferenceInfo)
                mcuInfo = new MCUInfo();
        }
        else
            super.startElement(sName, llSubGroups);
    }
}
