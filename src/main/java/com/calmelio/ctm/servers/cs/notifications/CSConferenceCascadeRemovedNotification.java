/*
 * Wraps a conference cascade-removed event received from a numbered server, exposing its "GID" and
 * "Reason" values through the inherited parameter lookup.
 */
package com.calmelio.ctm.servers.cs.notifications;

import com.calmelio.ctm.cs.telnet.TelnetEvent;

/**
 * Cascade-removed event; the conference GID comes from the "GID" parameter.
 */
public class CSConferenceCascadeRemovedNotification extends CSConferenceEventNotification
{
    public CSConferenceCascadeRemovedNotification(int iServerID, TelnetEvent event)
    {
        super(iServerID, event);
    }

    public String getConfGID()
    {
        return this.getParameter("GID");
    }

    public String getReason()
    {
        // The reason is looked up the same way as the GID, by name in the event's parameters.
        return this.getParameter("Reason");
    }
}
