/*
 * Fills the MCU details of a conference from XML name/value pairs: address, name, type and
 * version. Element names that are not recognised are silently ignored.
 */
package com.calmelio.ctm.icm;

import com.calmelio.ctm.xmlapi.XMLAPIHelper;

/**
 * This class represents information about MCU used by the particular conference.  
 */

public class MCUInfo extends com.calmelio.ctm.conference.MCUInfo
{
    /**
     * A repeated name overwrites the earlier value; Type is parsed into an MCUType enum value.
     */
    public void setProperty(String sName, String sValue)
    {
        if (sName.equals("IP"))
            setAddress(sValue);
        else if (sName.equals("Name"))
            setName(sValue);
        else if (sName.equals("Type"))
            setType(XMLAPIHelper.parseEnumValue(MCUType.class, sValue));
        else if (sName.equals("Version"))
            setVersion(sValue);
    }
    
}
