/*
 * Extends the conference-info reply parser so that MCU elements become MCUInfo objects on the ICM
 * ConferenceInfo, which createConferenceInfo supplies. The mcuInfo field is open between an MCU
 * start and end element, and while it is open all values go to it instead of the superclass.
 */
package com.calmelio.ctm.icm.xmlapi;

import com.calmelio.ctm.icm.ConferenceInfo;
import com.calmelio.ctm.icm.MCUInfo;

import java.util.LinkedList;

/**
 * This class represents the ICM reply containing information about particular conference.
 */

public class GetConferenceInfoResponse extends com.calmelio.ctm.scopia.xmlapi.info.GetConferenceInfoResponse 
{
    private MCUInfo mcuInfo;
    
    public ConferenceInfo getICMConferenceInfo()
    {
        return (ConferenceInfo)m_Conference;
    }
    
    @Override
	protected ConferenceInfo createConferenceInfo() 
    {
		return new ConferenceInfo();
	}
	
    /**
     * The finished MCUInfo is added to the conference, and clearing the field sends later values
     * back to the superclass.
     */
    @Override
    public void endElement(String sName, LinkedList<String> llSubGroups)
    {
        if (sName.equals("MCU"))
        {
            if (null != mcuInfo)
            {
                ((ConferenceInfo)m_Conference).addMCUInfo(mcuInfo);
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
        // If no conference has been created yet, the MCU is skipped and its values reach the
        // superclass.
        if (sName.equals("MCU"))
        {
            if (null != m_Conference)
                mcuInfo = new MCUInfo();
        }
        else
            super.startElement(sName, llSubGroups);
    }
}
