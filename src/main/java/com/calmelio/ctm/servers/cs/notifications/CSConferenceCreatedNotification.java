/*
 * Conference-created event adding the conference name, read from the Name parameter, to the
 * conference id of its base.
 */
package com.calmelio.ctm.servers.cs.notifications;

import com.calmelio.ctm.cs.telnet.TelnetEvent;

public class CSConferenceCreatedNotification extends CSConferenceEventNotification
{
    public CSConferenceCreatedNotification(int iServerID, TelnetEvent event)
    {
        super(iServerID, event);
    }

    public String getConfName()
    {
        return this.getParameter("Name");
    }
}
