/*
 * Notification that a server's control connection was lost, carrying the error involved.
 */
package com.calmelio.ctm.servers.notifications;

import com.calmelio.ctm.net.NetAddress;
import com.calmelio.ctm.servers.IServer;

public class ServerDisconnectedNotification extends ServerControlNotification {

    /**
     * Stored as passed, so it is null if the caller supplies none.
     */
    private Throwable m_Error;

    public ServerDisconnectedNotification(int serverID, NetAddress address, IServer.Type type, Throwable e) {
        super(serverID, address, type);
        m_Error = e;
    }

    public Throwable getCause() {
        return m_Error;
    }
}
