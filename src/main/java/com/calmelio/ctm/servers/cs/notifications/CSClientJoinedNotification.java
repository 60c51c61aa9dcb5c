/*
 * Client-joined event adding the calling address, client name, protocol and IP to the common
 * client fields, each taken verbatim from one parameter.
 */
package com.calmelio.ctm.servers.cs.notifications;

import com.calmelio.ctm.cs.telnet.TelnetEvent;

public class CSClientJoinedNotification extends CSClientEventNotification
{
    public CSClientJoinedNotification(int iServerID, TelnetEvent event)
    {
        super(iServerID, event);
    }

    public String getCallingAddress()
    {
        return this.getParameter("CallingAddress");
    }

    public String getClientName()
    {
        return this.getParameter("Name");
    }

    /**
     * Protocol comes from the Prot key, just as the name comes from Name and the IP from IP.
     */
    public String getProtocol()
    {
        return this.getParameter("Prot");
    }

    public String getClientIP()
    {
        return this.getParameter("IP");
    }
}
