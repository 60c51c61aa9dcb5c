/*
 * Abstract base for conference-scoped events that adds only the conference id accessor.
 */
package com.calmelio.ctm.servers.cs.notifications;

import com.calmelio.ctm.cs.telnet.TelnetEvent;

public abstract class CSConferenceEventNotification extends CSEventNotification
{
    protected CSConferenceEventNotification(int iServerID, TelnetEvent event)
    {
        super(iServerID, event);
    }

    /**
     * Yields -1 if ConfId is absent; ConfId "7" returns 7, and non-numeric text throws
     * NumberFormatException.
     */
    public int getConfID()
    {
        String sConfID = this.getParameter("ConfId");

        if (null != sConfID)
            return Integer.parseInt(sConfID);
        else
            return -1;
    }
}
