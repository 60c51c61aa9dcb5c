/*
 * Typed view of a callout status-change telnet event; each getter reads one named parameter, and
 * only the conference id is converted to a number.
 */
package com.calmelio.ctm.servers.cs.notifications;

import com.calmelio.ctm.cs.telnet.TelnetEvent;

public class CSCalloutStatusChangedNotification extends CSEventNotification
{
    public CSCalloutStatusChangedNotification(int iServerID, TelnetEvent event)
    {
        super(iServerID, event);
    }

    /**
     * Returns -1 when getParameter gives null for ConfId; "12" yields 12, and a present but
     * non-numeric value makes Integer.parseInt throw NumberFormatException.
     */
    public int getConfID()
    {
        String sConfID = this.getParameter("ConfId");

        if (null != sConfID)
            return Integer.parseInt(sConfID);
        else
            return -1;
    }

    /**
     * This and the remaining getters return the parameter text as received, with no parsing or
     * defaults.
     */
    public String getAddress()
    {
        return this.getParameter("Addr");
    }

    public String getCalloutID()
    {
        return this.getParameter("CalloutId");
    }

    public String getType()
    {
        return this.getParameter("Type");
    }

    public String getCUID()
    {
        return this.getParameter("CUID");
    }

    public String getStatus()
    {
        return this.getParameter("Status");
    }

    public String getMode()
    {
        return this.getParameter("Mode");
    }

    public String getReason()
    {
        return this.getParameter("Reason");
    }

    public String getUserID()
    {
        return this.getParameter("UserId");
    }
}
