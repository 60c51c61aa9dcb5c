/*
 * Extends the conference-list reply parser so that each conference is an ICM ConferenceInfo, and
 * any MCU element inside it becomes an MCUInfo added to the conference then being parsed. The
 * mcuInfo field is open from an MCU start to its end, and all values in between go to it.
 */
package com.calmelio.ctm.icm.xmlapi;

import com.calmelio.ctm.icm.ConferenceInfo;
import com.calmelio.ctm.icm.MCUInfo;

import java.util.LinkedList;

/**
 * This class represents the ICM reply containing list of conferences.
 * The application shall iterate through the list obtained via {@link #getICMConferenceList()} in order to check 
 * individual conferences. 
 */

public class GetConferenceListResponse extends com.calmelio.ctm.scopia.xmlapi.info.GetConferenceListResponse
{
    private MCUInfo mcuInfo;
    
    /**
     * Returns an empty array, never null, when no list was parsed. Otherwise it returns the map's
     * values in the map's own iteration order.
     */
    public ConferenceInfo[]  getICMConferenceList()
    {
        return null != m_ConferenceList ? m_ConferenceList.values().toArray(new ConferenceInfo[0]) : new ConferenceInfo[0];
    }
    
    @Override
	protected ConferenceInfo createConferenceInfo() 
    {
		return new ConferenceInfo();
	}
	
    @Override
    public void endElement(String sName, LinkedList<String> llSubGroups)
    {
        if (sName.equals("MCU"))
        {
            // The MCU is attached to m_CurrConference at the end element, so it goes to whichever
            // conference is current at that moment.
            if (null != mcuInfo)
            {
                ((ConferenceInfo)m_CurrConference).addMCUInfo(mcuInfo);
                mcuInfo = null;
            }
        }
        else 
            super.endElement(sName, llSubGroups);
    }
    
    @Override
    protected void processResponseNode(String sName, String sValue, LinkedList<String> llSubGroups)
    {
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
            // Outside a conference, the MCU is not opened and its values go to the superclass.
            if (null != m_CurrConference)
                mcuInfo = new MCUInfo();
        }
        else
            super.startElement(sName, llSubGroups);
    }
}
