/*
 * Client-left event adding the calling address and the leave reason to the common client fields,
 * both returned as raw parameter strings.
 */
package com.calmelio.ctm.servers.cs.notifications;

import com.calmelio.ctm.cs.telnet.TelnetEvent;

public class CSClientLeftNotification extends CSClientEventNotification
{
    public CSClientLeftNotification(int iServerID, TelnetEvent event)
    {
        super(iServerID, event);
    }

    public String getCallingAddress()
    {
        return this.getParameter("CallingAddress");
    }

    public String getReason()
    {
        return this.getParameter("Reason");
    }
}
