/*
 * Holds the address, entity ID, H.323 ID and name of an SDS, filled one XML name/value pair at a
 * time through setProperty and read back through the getters.
 */
package com.calmelio.ctm.icm;

import com.calmelio.ctm.util.DebugHelper;

/**
 * This class represents information about SDS associated with particular conference.
 */

public class SDSInfo
{
    private String address;
    private String id;
    private String h323id;
    private String name;
    
    public String getAddress()
    {
        return address;
    }
    public String getEntityID()
    {
        return id;
    }
    public String getH323ID()
    {
        return h323id;
    }
    
    public String getName()
    {
        return name;
    }
            
    /**
     * Each recognised name overwrites its field, and EntityID is stored in id. Unknown names are
     * only logged as a warning, so fields never reported stay null.
     */
    public void setProperty(String sName, String sValue)
    {
        if (sName.equals("IPAddress"))
            address = sValue;
        else if (sName.equals("Name"))
            name = sValue;
        else if (sName.equals("EntityID"))
            id = sValue;
        else if (sName.equals("H323ID"))
            h323id = sValue;
        else
            DebugHelper.logger.warning("Unknown property: " + sName);
    }
    
}
