/*
 * Conference-terminated event carrying the conference name and the termination reason, both
 * returned as raw strings from the Name and Reason parameters.
 */
package com.calmelio.ctm.servers.cs.notifications;

import com.calmelio.ctm.cs.telnet.TelnetEvent;

public class CSConferenceTerminatedNotification extends CSConferenceEventNotification
{
    public CSConferenceTerminatedNotification(int iServerID, TelnetEvent event)
    {
        super(iServerID, event);
    }

    public String getConfName()
    {
        return this.getParameter("Name");
    }

    public String getReason()
    {
        return this.getParameter("Reason");
    }
}
