/*
 * Parses the notification listing a conference's changed MCUs into its ConfGID and an array of
 * MCUInfo. Each MCU start element adds a new MCUInfo, and processResponseNode fills the newest
 * one, so the array keeps document order. If no MCU element arrives, getMCUInfo returns null.
 */
package com.calmelio.ctm.icm.xmlapi;

import com.calmelio.ctm.icm.MCUInfo;
import com.calmelio.ctm.scopia.Notification;

import java.util.LinkedList;

/**
 * This class represents 'Structure updated' notification received by the ICM client after one or more conference's MCUs were 
 * added/updated/deleted.
 * @see MCUInfo
 */

public class ConferenceStructureUpdatedNotification extends Notification
{
    private String confGID;
    private MCUInfo[] mcuInfo;
    
    public String getConfGID()
    {
        return confGID;
    }
    
    public MCUInfo[] getMCUInfo()
    {
        return mcuInfo;
    }
    
    @Override
    public void startElement(String sName, LinkedList<String> llSubGroups)
    {
        // The array grows by one on each MCU element: the first gives length 1, and a second
        // copies that entry into a length-2 array.
        if (sName.equals("MCU"))
        {
            if (null == mcuInfo)
                mcuInfo = new MCUInfo[] { new MCUInfo() };
            else
            {
                int count = mcuInfo.length;
                MCUInfo[] tmp = new MCUInfo[count + 1];
                System.arraycopy(mcuInfo, 0, tmp, 0, count);
                tmp[count] = new MCUInfo();
                mcuInfo = tmp;
            }
        }
        else
            super.startElement(sName, llSubGroups);
    }

    protected void processResponseNode(String sName, String sValue, LinkedList<String> llSubGroups)
    {
        // Values inside an MCU group go to the last-added MCUInfo, and values in other groups are
        // dropped. Only a top-level ConfGID is kept; other top-level names are ignored.
        if (llSubGroups.size() > 0)
        {
            if (null != mcuInfo && llSubGroups.getLast().equals("MCU"))
                mcuInfo[mcuInfo.length - 1].setProperty(sName, sValue);
        }
        else if (sName.equals("ConfGID"))
            confGID = sValue;
    }
    

}
