/*
 * Abstract base for per-client telnet events, adding the conference id, CUID and client type that
 * the join, leave, media, mute, stream and cascade notifications share.
 */
package com.calmelio.ctm.servers.cs.notifications;

import com.calmelio.ctm.cs.telnet.TelnetEvent;

public abstract class CSClientEventNotification extends CSEventNotification
{
    protected CSClientEventNotification(int iServerID, TelnetEvent event)
    {
        super(iServerID, event);
    }

    /**
     * Gives -1 when ConfId is absent; a non-numeric value throws NumberFormatException.
     */
    public int getConfID()
    {
        String sConfID = this.getParameter("ConfId");

        if (null != sConfID)
            return Integer.parseInt(sConfID);
        else
            return -1;
    }

    public String getCUID()
    {
        return this.getParameter("CUID");
    }

    /**
     * Client type is read from the Type key.
     */
    public String getClientType()
    {
        return this.getParameter("Type");
    }
}
