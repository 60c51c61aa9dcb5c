/*
 * Cascade ready-to-listen event with no fields of its own; conference id, CUID and client type
 * come from CSClientEventNotification.
 */
package com.calmelio.ctm.servers.cs.notifications;

import com.calmelio.ctm.cs.telnet.TelnetEvent;

public class CSCascadeReadyToListenNotification extends CSClientEventNotification
{
    public CSCascadeReadyToListenNotification(int iServerID, TelnetEvent event)
    {
        super(iServerID, event);
    }
}
