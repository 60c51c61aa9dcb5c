/*
 * Client media-disabled event whose only addition is the raw Flags parameter, left unparsed for
 * the caller to interpret.
 */
package com.calmelio.ctm.servers.cs.notifications;

import com.calmelio.ctm.cs.telnet.TelnetEvent;

public class CSClientMediaDisabledNotification extends CSClientEventNotification
{
    public CSClientMediaDisabledNotification(int iServerID, TelnetEvent event)
    {
        super(iServerID, event);
    }

    public String getFlags()
    {
        return this.getParameter("Flags");
    }
}
