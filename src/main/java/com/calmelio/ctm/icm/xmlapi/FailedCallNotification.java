package com.calmelio.ctm.icm.xmlapi;

import java.util.LinkedList;

/**
 * This class represents the ICM reply containing information about failed call in response to dial out request. 
 * Compared to its SCOPIA super class it also provides the dial string prefix of the participant.
 */

public class FailedCallNotification extends com.calmelio.ctm.scopia.xmlapi.notifications.FailedCallNotification
{

    /**
     * Stays null until a DialStrPrefix element is parsed.
     */
    private String dialStrPrefix;
    
    /**
     * @return dial string prefix used to invite this participant into a conference or null if it wasn't reported. 
     */

    public String getDialStrPrefix()
    {
        return dialStrPrefix;
    }
    
    @Override
    protected void processResponseNode(String sName, String sValue, LinkedList<String> llSubGroups)
    {
        // The element name alone decides, with no nesting check. All other values go to the super
        // class.
        if (sName.equals("DialStrPrefix"))
            dialStrPrefix = sValue;
        else
            super.processResponseNode(sName, sValue, llSubGroups);
    }
}
