package com.calmelio.ctm.icm;

import java.util.LinkedList;

/**
 * This class represents information about participant in the particular conference.
 * Compared to its Scopia super class it also provides SCOPIA partipant ID
 */

public class ParticipantInfo extends com.calmelio.ctm.scopia.ParticipantInfo
{
    private String  m_sDialStrPrefix;
    private String  m_sSCOPIAPID;
    /**
     * Holds the "GUCID" element value. It stays null if the element was not reported.
     */
    private String  m_sGucid;
    private MCUInfo m_MCUInfo;
    
    /**
     * @return dial string prefix used to invite this participant into a conference or null if it wasn't reported. 
     */

    public String getDialStrPrefix()
    {
        return m_sDialStrPrefix;
    }
    
    public MCUInfo getMCUInfo()
    {
        return m_MCUInfo;
    }
    
    /** 
     * @return SCOPIA PID of this conference participant 
     */

    public String getSCOPIAPID()
    {
        return m_sSCOPIAPID;
    }
    
    /**
     * @return the Globally Unique Connection Identifier (GUCID) of this participant
     */
	
    public String getGUCID() 
    {
    	return m_sGucid;
    }

	@Override
	public void setProperty(String sName, String sValue, LinkedList<String> llParents) 
	{
		// The parent test runs before any name test. Every element whose innermost parent is "MCU"
		// goes to a lazily created MCUInfo, even shared names such as "Name", and never reaches
		// the super class.
		if (null != llParents && llParents.size() > 0 && llParents.getLast().equals("MCU"))
        {
            if (null == m_MCUInfo)
                m_MCUInfo = new MCUInfo();
            m_MCUInfo.setProperty(sName, sValue);
        }
        else if (sName.equals("SCOPIAPID"))
        	m_sSCOPIAPID = sValue;
        else if (sName.equals("DialStrPrefix"))
            m_sDialStrPrefix = sValue;
        else if (sName.equals("GUCID"))
        	m_sGucid = sValue;
		else
			super.setProperty(sName, sValue, llParents);
	}

}
